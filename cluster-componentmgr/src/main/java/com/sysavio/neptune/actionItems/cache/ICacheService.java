package com.sysavio.neptune.actionItems.cache;

/**
 * A cache of values of type T, shared by the members of the cluster.
 */
public interface ICacheService<T> extends Service
{
    T get(String key);

    void put(String key, T value);
}
