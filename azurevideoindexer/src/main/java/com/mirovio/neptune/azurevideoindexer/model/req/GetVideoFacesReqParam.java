/*
 * Holds the parameters for a faces request: a required videoId and an excludeUnknown flag.
 */
package com.mirovio.neptune.azurevideoindexer.model.req;

import com.mirovio.neptune.azurevideoindexer.annotation.RequiredParam;

public class GetVideoFacesReqParam {

    @RequiredParam
    private String videoId;

    /**
     * This flag is a primitive with no annotation. It defaults to false, and unlike the options in
     * the other parameter classes it carries no query marker.
     */
    private boolean excludeUnknown;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public boolean isExcludeUnknown() {
        return excludeUnknown;
    }

    public void setExcludeUnknown(boolean excludeUnknown) {
        this.excludeUnknown = excludeUnknown;
    }
}
