package com.mirovio.neptune.azurevideoindexer.model.req;

import com.mirovio.neptune.azurevideoindexer.annotation.RequiredParam;

/**
 * A video id to validate. It is part of the path, so it carries no query mark.
 */
public class VideoIdReqParam {

    @RequiredParam
    private String videoId;

    public VideoIdReqParam() {
    }

    public VideoIdReqParam(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
