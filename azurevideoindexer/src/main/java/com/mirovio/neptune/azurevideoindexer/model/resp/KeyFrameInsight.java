/*
 * Holds one key-frame insight: an id and a list of key-frame instances, a different instance type
 * from the other insight classes.
 */
package com.mirovio.neptune.azurevideoindexer.model.resp;

import java.util.List;

public class KeyFrameInsight {
     /**
      * Reads 0 when unset; instances stays null.
      */
     private int id;
     private List<KeyFrameInsightInstance> instances;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<KeyFrameInsightInstance > getInstances() {
        return instances;
    }

    public void setInstances(List<KeyFrameInsightInstance > instances) {
        this.instances = instances;
    }

}
