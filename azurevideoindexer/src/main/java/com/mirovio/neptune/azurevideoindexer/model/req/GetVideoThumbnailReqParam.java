/*
 * Holds the parameters for fetching one thumbnail of a video: two required ids and an optional,
 * query-marked format.
 */
package com.mirovio.neptune.azurevideoindexer.model.req;

import com.mirovio.neptune.azurevideoindexer.annotation.QueryParam;
import com.mirovio.neptune.azurevideoindexer.annotation.RequiredParam;

public class GetVideoThumbnailReqParam {

    @RequiredParam
    private String videoId;

    /**
     * Both ids are required, and unlike format neither carries a query marker.
     */
    @RequiredParam
    private String thumbnailId;

    /**
     * The format stays null until it is set.
     */
    @QueryParam
    private String format;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getThumbnailId() {
        return thumbnailId;
    }

    public void setThumbnailId(String thumbnailId) {
        this.thumbnailId = thumbnailId;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
