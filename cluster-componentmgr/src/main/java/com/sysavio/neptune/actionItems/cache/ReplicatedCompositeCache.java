package com.sysavio.neptune.actionItems.cache;

import com.hazelcast.config.MapConfig;
import com.hazelcast.config.MaxSizeConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.IMap;

/**
 * A cache held in a distributed map of the default Hazelcast member, with a backup on another member, so every
 * node reads the same values. At most {@code size} entries are kept; the least recently used go first.
 */
public class ReplicatedCompositeCache<T> implements ICacheService<T>
{
    private final String name;
    private final int size;
    private IMap<String, T> map;

    public ReplicatedCompositeCache(String name, int size)
    {
        this.name = name;
        this.size = size;
    }

    public String getServiceName()
    {
        return name;
    }

    public void start()
    {
        MapConfig mapConfig = new MapConfig(name);
        mapConfig.setBackupCount(1);
        mapConfig.setEvictionPolicy("LRU");
        mapConfig.setMaxSizeConfig(new MaxSizeConfig().setSize(size));
        Hazelcast.getConfig().addMapConfig(mapConfig);
        map = Hazelcast.getMap(name);
    }

    public T get(String key)
    {
        return map.get(key);
    }

    public void put(String key, T value)
    {
        map.put(key, value);
    }
}
