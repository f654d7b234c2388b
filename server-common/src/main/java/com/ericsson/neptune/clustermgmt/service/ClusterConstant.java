package com.ericsson.neptune.clustermgmt.service;

public interface ClusterConstant
{
    /**
     * The cluster settings, relative to the product install directory.
     */
    String CLUSTER_CONFIG_PATH = "conf/neptune/cluster.properties";
}
