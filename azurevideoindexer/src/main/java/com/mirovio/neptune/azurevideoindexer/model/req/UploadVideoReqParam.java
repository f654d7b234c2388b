package com.mirovio.neptune.azurevideoindexer.model.req;

import com.mirovio.neptune.azurevideoindexer.annotation.QueryParam;
import com.mirovio.neptune.azurevideoindexer.annotation.RequiredParam;

/**
 * Upload by URL: the video's name and the URL the service fetches it from are required; the
 * external id is the caller's own id for the video.
 */
public class UploadVideoReqParam {

    @RequiredParam
    @QueryParam
    private String name;

    @RequiredParam
    @QueryParam
    private String videoUrl;

    @QueryParam
    private String externalId;

    public void setName(String name) {
        this.name = name;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }
}
