/*
 * Starts or reuses a Hazelcast member for each cluster settings path and hands it out as an
 * IClusterService. Members are cached in a static map, and getService is synchronized so
 * concurrent callers share one lookup. On a miss or a stopped member, it loads the properties
 * file, builds a Hazelcast config from them and initialises the default instance. When the default
 * instance already exists, it wraps that one instead.
 */
package com.ericsson.cms.neptune.cluster;

import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.HazelcastConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Starts this node's member of the Neptune cluster, one per cluster settings file.
 */
public final class Cluster
{
    private static final Logger log = Logger.getLogger(Cluster.class);
    private static final String INSTALL_FOLDER_PROPERTY = "com.sysavio.cms.product.dir";
    /**
     * Keyed by the path exactly as passed, so a relative and an absolute path to the same file
     * make two entries.
     */
    private static final Map<String, IClusterService> services = new HashMap<String, IClusterService>();

    private Cluster()
    {
    }

    /**
     * @param configPath the cluster settings file, relative to the product install directory unless absolute
     * @return the member started with those settings; the first one is also Hazelcast's default instance
     */
    public static synchronized IClusterService getService(String configPath)
    {
        IClusterService service = services.get(configPath);
        // A cached member that has been shut down (for example through stop) is replaced rather
        // than returned.
        if (service == null || !service.getInstance().getLifecycleService().isRunning())
        {
            File file = new File(configPath);
            if (!file.isAbsolute())
            {
                // If the install property is unset, System.getProperty gives null, and File with a
                // null parent treats configPath as a path relative to the working directory.
                file = new File(System.getProperty(INSTALL_FOLDER_PROPERTY), configPath);
            }
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(file))
            {
                properties.load(in);
                log.info("Starting cluster member with " + file);
                service = new HazelcastClusterService(Hazelcast.init(HazelcastConfig.create(properties)));
            }
            catch (IOException e)
            {
                // A missing or unreadable settings file fails the call, and nothing is cached for
                // this path.
                throw new IllegalStateException("cannot read cluster settings " + file, e);
            }
            catch (IllegalStateException e)
            {
                // the default instance is already running: this node has one member
                service = new HazelcastClusterService(Hazelcast.getDefaultInstance());
            }
            // Overwrites any stopped entry for this path; after the fallback above, several paths
            // can map to the same default instance.
            services.put(configPath, service);
        }
        return service;
    }

    private static class HazelcastClusterService implements IClusterService
    {
        private final HazelcastInstance instance;

        HazelcastClusterService(HazelcastInstance instance)
        {
            this.instance = instance;
        }

        public boolean isMaster()
        {
            // Hazelcast lists the oldest member first, so this node is master exactly when that
            // first member is itself.
            return instance.getCluster().getMembers().iterator().next().localMember();
        }

        public HazelcastInstance getInstance()
        {
            return instance;
        }

        public void stop()
        {
            // After shutdown, the instance is no longer running, so the next getService for the
            // same path starts a fresh member.
            instance.getLifecycleService().shutdown();
        }
    }
}
