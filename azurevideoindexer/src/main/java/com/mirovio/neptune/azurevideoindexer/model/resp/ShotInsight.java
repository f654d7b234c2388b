package com.mirovio.neptune.azurevideoindexer.model.resp;

import java.util.List;

/**
 * A shot with its time ranges.
 */
public class ShotInsight {
    private List<InsightInstance> instances;

    public List<InsightInstance> getInstances() {
        return instances;
    }
}
