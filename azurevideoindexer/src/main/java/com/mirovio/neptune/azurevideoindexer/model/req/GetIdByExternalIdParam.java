/*
 * Holds the parameter for looking up an id by external id. Its one field is marked both required
 * and a query parameter.
 */
package com.mirovio.neptune.azurevideoindexer.model.req;

import com.mirovio.neptune.azurevideoindexer.annotation.QueryParam;
import com.mirovio.neptune.azurevideoindexer.annotation.RequiredParam;

public class GetIdByExternalIdParam {

    @RequiredParam
    @QueryParam
    private String externalId;

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

}
