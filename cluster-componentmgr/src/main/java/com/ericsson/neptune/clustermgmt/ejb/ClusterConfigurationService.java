/*
 * Joins a Hazelcast cluster when the container starts this singleton, and leaves it when the
 * container destroys it. The startup hook gets the cluster service for the configured path, keeps
 * it in a field and registers a membership listener on its cluster. The shutdown hook stops that
 * same stored service. The accessors hand the stored service and its instance to other beans, so
 * they rely on startup having succeeded.
 */
package com.ericsson.neptune.clustermgmt.ejb;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.NodeMembershipListener;
import com.ericsson.neptune.clustermgmt.service.IClusterConfigurationService;
import com.hazelcast.core.HazelcastInstance;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.Local;
import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.apache.log4j.Logger;

@Startup
@Singleton(name = "Neptune:service=com.sysavio.neptune.clustermgmt.service.IClusterConfigurationService")
@Local(IClusterConfigurationService.class)
public class ClusterConfigurationService implements IClusterConfigurationService
{
    private final static Logger log = Logger.getLogger(ClusterConfigurationService.class);
    private IClusterService clusterService; 

    @PostConstruct
    public void create()
    {
        joinCluster();
    }

    @PreDestroy
    public void destroy()
    {
        leaveCluster();
    }

    private void joinCluster()
    {
        try
        {
            log.info("Initializing Hazelcast...");

            // This is a protected factory call, so a subclass can supply another service without
            // changing the join logic.
            clusterService = getClusterService( CLUSTER_CONFIG_PATH );
            clusterService.getInstance().getCluster().addMembershipListener(
                    new NodeMembershipListener());

            log.info("Hazelcast has been initialized.");
        }
        catch (Exception e)
        {
            log.error("Can not join cluster", e);
            // Rethrowing makes bean creation fail, so the container does not keep a singleton
            // whose service was never set.
            throw new IllegalStateException("cannot start Hazelcast", e);
        }
    }

    /**
     * Get Cluster service
     */
    protected IClusterService getClusterService( final String path )
    {
        return Cluster.getService( path );
    }

    private void leaveCluster()
    {
        log.info("Leaving Hazelcast cluster");

        clusterService.stop();

        log.info("Left Hazelcast cluster");
    }
 
    public HazelcastInstance getHazelcastInstance()
    {
        return clusterService.getInstance();
    }

    @Override
    public IClusterService getClusterService() {
        return clusterService;
    }
}
