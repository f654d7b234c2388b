/*
 * Holds one scene with an id, its instances and the shots it contains.
 */
package com.mirovio.neptune.azurevideoindexer.model.resp;

import java.util.ArrayList;
import java.util.List;

public class SceneContentInsight {

    private int id;

    /**
     * Starts as an empty list, so getShots returns a non-null list unless a caller sets it to
     * null.
     */
    private List<ShotInsight> shots = new ArrayList<>();
    /**
     * Unlike shots, this list starts null.
     */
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

    public List<ShotInsight> getShots() {
        return shots;
    }

    public void setShots(List<ShotInsight> shots) {
        this.shots = shots;
    }

}
