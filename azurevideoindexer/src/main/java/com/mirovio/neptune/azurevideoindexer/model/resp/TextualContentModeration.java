/*
 * Holds textual content moderation data (an id, a banned-word count and ratio, and a list of
 * insight instances) in a mutable bean whose plain getters and setters do no validation or
 * derivation.
 */
package com.mirovio.neptune.azurevideoindexer.model.resp;

import java.util.List;

/**
 * The number fields read 0 when never set; instances is null until set.
 */
public class TextualContentModeration {
    private int id;
    /**
     * Nothing ties this count to the ratio or to the size of instances, so a caller must set each
     * one to keep them consistent.
     */
    private int bannedWordsCount;
    /**
     * A ratio, so fractional, e.g. 0.25.
     */
    private double bannedWordsRatio;
    private List<InsightInstance> instances;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBannedWordsCount() {
        return bannedWordsCount;
    }

    public void setBannedWordsCount(int bannedWordsCount) {
        this.bannedWordsCount = bannedWordsCount;
    }

    public double getBannedWordsRatio() {
        return bannedWordsRatio;
    }

    public void setBannedWordsRatio(double bannedWordsRatio) {
        this.bannedWordsRatio = bannedWordsRatio;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object.
     */
    public List<InsightInstance> getInstances() {
        return instances;
    }

    /**
     * Keeps the given reference without copying it; passing null puts the field back in its unset
     * state.
     */
    public void setInstances(List<InsightInstance> instances) {
        this.instances = instances;
    }
}
