package com.mirovio.neptune.azurevideoindexer.model.resp;

/**
 * A video as the upload and search replies list it: the service's id and the caller's external id.
 */
public class VideoSearchResultItem {
    private String id;
    private String externalId;

    public String getId() {
        return id;
    }

    public String getExternalId() {
        return externalId;
    }
}
