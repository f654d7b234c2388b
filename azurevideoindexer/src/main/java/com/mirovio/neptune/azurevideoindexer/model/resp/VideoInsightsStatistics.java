/*
 * Holds summary statistics for a video: a correspondence count and four per-speaker maps from a
 * String key to a Double value. Every map stays null until it is set, and the count reads 0 when
 * absent.
 */
package com.mirovio.neptune.azurevideoindexer.model.resp;

import java.util.Map;

public class VideoInsightsStatistics {
    private int correspondenceCount;
    /**
     * Values are Doubles even for quantities named as counts, such as the word count and fragment
     * maps.
     */
    private Map<String, Double> speakerTalkToListenRatio;
    private Map<String, Double> speakerLongestMonolog;
    private Map<String, Double> speakerNumberOfFragments;
    private Map<String, Double> speakerWordCount;

// Getters and setters

    public int getCorrespondenceCount() {
        // Returns the primitive count, which is 0 when nothing has been set.
        return correspondenceCount;
    }

    public void setCorrespondenceCount(int correspondenceCount) {
        this.correspondenceCount = correspondenceCount;
    }

    /**
     * The map getters return the stored map itself rather than a copy, so a caller's changes to
     * the map change this object.
     */
    public Map<String, Double> getSpeakerTalkToListenRatio() {
        return speakerTalkToListenRatio;
    }

    public void setSpeakerTalkToListenRatio(Map<String, Double> speakerTalkToListenRatio) {
        this.speakerTalkToListenRatio = speakerTalkToListenRatio;
    }

    public Map<String, Double> getSpeakerLongestMonolog() {
        return speakerLongestMonolog;
    }

    public void setSpeakerLongestMonolog(Map<String, Double> speakerLongestMonolog) {
        this.speakerLongestMonolog = speakerLongestMonolog;
    }

    public Map<String, Double> getSpeakerNumberOfFragments() {
        return speakerNumberOfFragments;
    }

    public void setSpeakerNumberOfFragments(Map<String, Double> speakerNumberOfFragments) {
        this.speakerNumberOfFragments = speakerNumberOfFragments;
    }

    public Map<String, Double> getSpeakerWordCount() {
        return speakerWordCount;
    }

    public void setSpeakerWordCount(Map<String, Double> speakerWordCount) {
        this.speakerWordCount = speakerWordCount;
    }
}
