/*
 * Holds the parameters for fetching a video's index: a required videoId plus six query-marked
 * options. Every option except includeSummarizedInsights starts null, so an unset value can be
 * told apart from false. includeSummarizedInsights starts as false instead.
 */
package com.mirovio.neptune.azurevideoindexer.model.req;

import com.mirovio.neptune.azurevideoindexer.annotation.QueryParam;
import com.mirovio.neptune.azurevideoindexer.annotation.RequiredParam;

public class GetVideoIndexReqParam {

    @RequiredParam
    private String videoId;

    @QueryParam
    private String language;
    @QueryParam
    private Boolean reTranslate;
    @QueryParam
    private Boolean includeStreamingUrls;
    /**
     * The included and excluded insight selections are each held as a single string, not a list.
     */
    @QueryParam
    private String includedInsights;
    @QueryParam
    private String excludedInsights;
    /**
     * This field is initialised to false, so it is null only if a caller passes null to the
     * setter.
     */
    @QueryParam
    private Boolean includeSummarizedInsights = false;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * The flag getters use the is prefix even though they return boxed Booleans, so they can
     * return null.
     */
    public Boolean isReTranslate() {
        return reTranslate;
    }

    public void setReTranslate(Boolean reTranslate) {
        this.reTranslate = reTranslate;
    }

    public Boolean isIncludeStreamingUrls() {
        return includeStreamingUrls;
    }

    public void setIncludeStreamingUrls(Boolean includeStreamingUrls) {
        this.includeStreamingUrls = includeStreamingUrls;
    }

    /**
     * This getter returns the String includedInsights despite its is prefix. The getter for
     * excludedInsights below works the same way.
     */
    public String isIncludedInsights() {
        return includedInsights;
    }

    public void setIncludedInsights(String includedInsights) {
        this.includedInsights = includedInsights;
    }

    public String isExcludedInsights() {
        return excludedInsights;
    }

    public void setExcludedInsights(String excludedInsights) {
        this.excludedInsights = excludedInsights;
    }

    public Boolean isIncludeSummarizedInsights() {
        return includeSummarizedInsights;
    }

    public void setIncludeSummarizedInsights(Boolean includeSummarizedInsights) {
        this.includeSummarizedInsights = includeSummarizedInsights;
    }

}
