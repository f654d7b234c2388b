/*
 * Holds one page of search results: the result items plus paging information for the next page.
 */
package com.mirovio.neptune.azurevideoindexer.model.resp;

import java.util.List;

public class VideoSearchResult {
    /**
     * Both fields stay null until they are set.
     */
    private PagingInfo nextPage;
    private List<VideoSearchResultItem> results;

    public PagingInfo getNextPage() {
        return nextPage;
    }

    public void setNextPage(PagingInfo nextPage) {
        this.nextPage = nextPage;
    }

    public List<VideoSearchResultItem> getResults() {
        return results;
    }

    public void setResults(List<VideoSearchResultItem> results) {
        this.results = results;
    }
}
