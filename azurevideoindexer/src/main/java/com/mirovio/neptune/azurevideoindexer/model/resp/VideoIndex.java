/*
 * Models one video entry of a Get-Video-Index reply. It has getters only, so its fields are filled
 * from outside the class. Callers read the state and progress text while the video processes, the
 * failure message if it fails, and the thumbnail id and insights.
 */
package com.mirovio.neptune.azurevideoindexer.model.resp;

import com.mirovio.neptune.azurevideoindexer.model.resp.enums.VideoState;

/**
 * One entry of the index's videos: its processing state and its insights.
 */
public class VideoIndex {
    private VideoState state;
    private String processingProgress;
    private String failureMessage;
    private String thumbnailId;
    private VideoInsights insights;

    public VideoState getState() {
        return state;
    }

    public String getProcessingProgress() {
        return processingProgress;
    }

    public String getFailureMessage() {
        return failureMessage;
    }

    public String getThumbnailId() {
        return thumbnailId;
    }

    public VideoInsights getInsights() {
        return insights;
    }
}
