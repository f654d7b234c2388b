package com.sysavio.neptune.actionItems.cache;

import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.Member;
import com.hazelcast.partition.Partition;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>Cluster provides various utility methods and wrappers that depend
 * on the Hazelcast cluster information.  These methods are mostly responsible
 * for determining the current node's state with respect to the cluster.</p>
 */
public final class Cluster {
    /**
     * @param key Key associated with a value in a distributed instance of the cache
     * @return True if the local member owns the data stored under the given key.
     */
    public static boolean owner(Object key) {
        // True only when the partition's owner equals the local member of the default Hazelcast
        // instance.
        return localMember().equals(getPartition(key).getOwner());
    }

    /**
     * @param key Key associated with a value in a distributed instance of the cache
     * @return Partition the given key is stored under
     * @see Partition
     */
    public static Partition getPartition(Object key) {
        return Hazelcast.getPartitionService().getPartition(key);
    }

    /**
     * @param key Key associated with a value in a distributed instance of the cache
     * @return PartitionID the given key is stored under
     * @see Partition
     */
    public static int getPartitionId(Object key) {
    	return getPartition(key).getPartitionId();
    }

    /**
     * @param key Key associated with a value in a distributed instance of the cache
     * @return The name of the host that owns the given key.
     * Typically a host name followed by port number (ie: host:port).
     */
    public static String getMemberName(Object key) {
        return getPartition(key).getOwner().toString();
    }

    /**
     * @return The Hazelcast Member representing the local Item Manager
     */
    public static Member localMember() {
        return Hazelcast.getCluster().getLocalMember();
    }

    /**
     *
     * @return The InetSocketAddress for the local Item Manager
     */
    public static InetSocketAddress localAddress() {
    	return localMember().getInetSocketAddress();
    }

    /**
     * @param address Socket address of a cluster member
     * @return The cluster member with the given address, or null if there is none.
     */
    public static Member memberForAddress(InetSocketAddress address) {
    	// Linear scan over current members; returns the first match, or null.
    	for(Member member : Hazelcast.getCluster().getMembers()) {
    		if (member.getInetSocketAddress().equals(address)) return member;
    	}
    	return null;
    }
    
    /**
     * @return a set of all the members not including the local item manager.
     */
    public static Set<Member> members() {
    	// Copied so removing the local member leaves the cluster's own set untouched; empty on a
    	// single-node cluster.
    	Set<Member> members = new HashSet<Member>(Hazelcast.getCluster().getMembers());
    	members.remove(localMember());
    	return members;
    }

    public static boolean memberForAddressExists(InetSocketAddress address) {
    	return memberForAddress(address) != null;
    }

    public static boolean isLocalMemberAddress(InetSocketAddress address) {
        // Compares socket addresses only, so host and port must both match.
        return localMember().getInetSocketAddress().equals(address);
    }
    
    public static Member masterMember() {
    	// Relies on the member set's iteration order placing the master first; next() throws
    	// NoSuchElementException on an empty set.
    	return Hazelcast.getCluster().getMembers().iterator().next();
    }
    
    public static boolean isMaster() {
    	return masterMember().equals(localMember());
    }

    public static boolean isMember(Member member) {
    	// Checks current membership, so a member that has left returns false.
    	return Hazelcast.getCluster().getMembers().contains(member);
    }

    public static long generateId(String type) {
    	// Callers passing the same type share one cluster-wide sequence.
    	return Hazelcast.getIdGenerator(type).newId();
    }

}
