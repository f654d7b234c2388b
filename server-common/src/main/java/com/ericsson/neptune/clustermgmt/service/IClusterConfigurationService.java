/*
 * Declares a local, JBoss-managed interface for cluster configuration: create and destroy bracket
 * its lifecycle, and getters expose a Hazelcast instance and the cluster service.
 */
package com.ericsson.neptune.clustermgmt.service;

import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.hazelcast.core.HazelcastInstance;

import javax.ejb.Local;

import org.jboss.ejb3.annotation.Management;

@Management @Local
public interface IClusterConfigurationService extends ClusterConstant
{
    /**
     * The package named in this object name differs from this interface's own package.
     */
    public static final String OBJECT_NAME = "Neptune:service=com.sysavio.neptune.clustermgmt.service.IClusterConfigurationService";
    
    void create() throws Exception;
    
    void destroy();
    
    HazelcastInstance getHazelcastInstance();

    IClusterService getClusterService();
}
