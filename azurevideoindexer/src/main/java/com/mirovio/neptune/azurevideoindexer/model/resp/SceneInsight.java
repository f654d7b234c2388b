/*
 * Holds one scene insight: an id and its instances, without the shots list that
 * SceneContentInsight has.
 */
package com.mirovio.neptune.azurevideoindexer.model.resp;

import java.util.List;

public class SceneInsight {
    /**
     * A primitive int, so it reads 0 when unset.
     */
    private int id;
    private List<InsightInstance> instances;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<InsightInstance> getInstances() {
        return instances;
    }

    public void setInstances(List<InsightInstance> instances) {
        this.instances = instances;
    }
}
