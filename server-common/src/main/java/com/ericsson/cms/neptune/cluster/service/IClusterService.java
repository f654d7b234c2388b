package com.ericsson.cms.neptune.cluster.service;

import com.hazelcast.core.HazelcastInstance;

/**
 * A running member of the Neptune cluster.
 */
public interface IClusterService
{
    /**
     * @return true when this member is the oldest member of the cluster
     */
    boolean isMaster();

    HazelcastInstance getInstance();

    /**
     * Leaves the cluster.
     */
    void stop();
}
