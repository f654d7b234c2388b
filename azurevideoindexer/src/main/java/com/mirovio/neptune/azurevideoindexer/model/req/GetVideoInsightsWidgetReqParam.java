/*
 * Holds the parameters for an insights widget request: a required videoId plus two query-marked
 * options, a list of widget types and an allowEdit flag.
 */
package com.mirovio.neptune.azurevideoindexer.model.req;

import com.mirovio.neptune.azurevideoindexer.annotation.QueryParam;
import com.mirovio.neptune.azurevideoindexer.annotation.RequiredParam;

import java.util.List;

public class GetVideoInsightsWidgetReqParam {

    @RequiredParam
    private String videoId;

    /**
     * The list can hold several widget types and stays null until it is set.
     */
    @QueryParam
    private List<String> widgetType;

    /**
     * A primitive boolean, so it is false when unset and can never be null.
     */
    @QueryParam
    private boolean allowEdit;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public List<String> getWidgetType() {
        return widgetType;
    }

    public void setWidgetType(List<String> widgetType) {
        this.widgetType = widgetType;
    }

    public boolean isAllowEdit() {
        return allowEdit;
    }

    public void setAllowEdit(boolean allowEdit) {
        this.allowEdit = allowEdit;
    }

}
