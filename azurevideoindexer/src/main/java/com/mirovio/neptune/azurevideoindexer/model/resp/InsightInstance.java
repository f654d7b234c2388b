package com.mirovio.neptune.azurevideoindexer.model.resp;

/**
 * Time range of an insight, as the service writes it ("0:00:05.3").
 */
public class InsightInstance {
    private String start;
    private String end;

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
