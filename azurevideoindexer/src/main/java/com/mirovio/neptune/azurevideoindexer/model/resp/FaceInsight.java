package com.mirovio.neptune.azurevideoindexer.model.resp;

/**
 * A face found in the video; unrecognised faces are named "Unknown #n" with confidence 0.
 */
public class FaceInsight {
    private String name;
    private double confidence;

    public String getName() {
        return name;
    }

    public double getConfidence() {
        return confidence;
    }
}
