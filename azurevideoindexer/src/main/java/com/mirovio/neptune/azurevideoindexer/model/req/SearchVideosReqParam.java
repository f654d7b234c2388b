package com.mirovio.neptune.azurevideoindexer.model.req;

import com.mirovio.neptune.azurevideoindexer.annotation.QueryParam;

import java.util.List;

/**
 * Search filters; each external id is sent as its own externalId query value.
 */
public class SearchVideosReqParam {

    @QueryParam
    private List<String> externalId;

    public void setExternalId(List<String> externalId) {
        this.externalId = externalId;
    }
}
