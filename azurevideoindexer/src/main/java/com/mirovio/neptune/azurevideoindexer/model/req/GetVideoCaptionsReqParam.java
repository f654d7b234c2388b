/*
 * Holds the parameters for a captions request. videoId is marked required but not as a query
 * parameter, while the other five fields are query-marked. The class checks nothing itself and
 * sets no defaults, so every field stays null until its setter is called.
 */
package com.mirovio.neptune.azurevideoindexer.model.req;

import com.mirovio.neptune.azurevideoindexer.annotation.QueryParam;
import com.mirovio.neptune.azurevideoindexer.annotation.RequiredParam;

public class GetVideoCaptionsReqParam {

    /**
     * Unlike the fields below, this one has no query marker.
     */
    @RequiredParam
    private String videoId;

    @QueryParam
    private String indexId;

    @QueryParam
    private String format;
    @QueryParam
    private String language;
    /**
     * These flags are boxed Booleans, so an unset flag stays null and can be told apart from an
     * explicit false.
     */
    @QueryParam
    private Boolean includeAudioEffects;

    @QueryParam
    private Boolean includeSpeakers;


    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getIndexId() {
        return indexId;
    }

    public void setIndexId(String indexId) {
        this.indexId = indexId;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Boolean getIncludeAudioEffects() {
        return includeAudioEffects;
    }

    public void setIncludeAudioEffects(Boolean includeAudioEffects) {
        this.includeAudioEffects = includeAudioEffects;
    }

    public Boolean getIncludeSpeakers() {
        return includeSpeakers;
    }

    public void setIncludeSpeakers(Boolean includeSpeakers) {
        this.includeSpeakers = includeSpeakers;
    }

}
