/*
 * Logs at info level each cluster membership change that Hazelcast reports to this listener: one
 * line when a node joins and one when it leaves. It keeps no state.
 */
package com.ericsson.neptune.clustermgmt;

import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;

import org.apache.log4j.Logger;

/**
 * Logs the nodes that join and leave the cluster.
 */
public class NodeMembershipListener implements MembershipListener
{
    private static final Logger log = Logger.getLogger(NodeMembershipListener.class);

    public void memberAdded(MembershipEvent event)
    {
        log.info("Node joined the cluster: " + event.getMember());
    }

    public void memberRemoved(MembershipEvent event)
    {
        log.info("Node left the cluster: " + event.getMember());
    }
}
