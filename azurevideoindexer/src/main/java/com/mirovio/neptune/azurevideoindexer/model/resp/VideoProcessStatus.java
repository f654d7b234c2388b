/*
 * Holds the processing status of a video: a state value, a progress string and a failure message.
 * The no-argument constructor leaves all three fields null, while the three-argument constructor
 * sets them together.
 */
package com.mirovio.neptune.azurevideoindexer.model.resp;

import com.mirovio.neptune.azurevideoindexer.model.resp.enums.VideoState;

public class VideoProcessStatus {

    private VideoState state;
    /**
     * Progress is kept as text, not as a number, so any numeric use means parsing it first.
     */
    private String processingProgress;

    /**
     * Stays null unless it is given in the constructor or through its setter.
     */
    private String failureMessage;

    public VideoProcessStatus() {
        super();
    }

    public VideoProcessStatus(VideoState state, String processingProgress, String failureMessage) {
        super();
        this.state = state;
        this.processingProgress = processingProgress;
        this.failureMessage = failureMessage;
    }
    
    public VideoState getState() {
        return state;
    }

    public void setState(VideoState state) {
        this.state = state;
    }

    public String getProcessingProgress() {
        return processingProgress;
    }

    public void setProcessingProgress(String processingProgress) {
        this.processingProgress = processingProgress;
    }

    public String getFailureMessage() {
        return failureMessage;
    }

    public void setFailureMessage(String failureMessage) {
        this.failureMessage = failureMessage;
    }
}
