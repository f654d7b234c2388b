/*
 * Keeps one shared map from name to Service, reached through getDefault; registering a name again
 * replaces its entry, an unknown name looks up as null, and a null name or service throws
 * NullPointerException, as ConcurrentHashMap rejects nulls.
 */
package com.sysavio.neptune.actionItems.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The services of this node, by name.
 */
public class ServiceRegistry
{
    private static final ServiceRegistry defaultRegistry = new ServiceRegistry();

    private final Map<String, Service> services = new ConcurrentHashMap<String, Service>();

    public static ServiceRegistry getDefault()
    {
        return defaultRegistry;
    }

    public void register(String name, Service service)
    {
        services.put(name, service);
    }

    public Service getService(String name)
    {
        return services.get(name);
    }
}
