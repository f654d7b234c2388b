/*
 * Holds one search match within a video: a start time, a type, the text and the exact text, all as
 * strings. Two matches count as equal when all four of these values are equal.
 */
package com.mirovio.neptune.azurevideoindexer.model.resp;

import java.util.Objects;

public class VideoSearchMatch {

    private String startTime;
    private String type;
    private String text;
    private String exactText;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getExactText() {
        return exactText;
    }

    public void setExactText(String exactText) {
        this.exactText = exactText;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VideoSearchMatch)) {
            return false;
        }
        VideoSearchMatch other = (VideoSearchMatch) obj;
        return Objects.equals(this.startTime, other.startTime) && Objects.equals(this.type, other.type)
            && Objects.equals(this.text, other.text) && Objects.equals(this.exactText, other.exactText);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal matches get the same hash as
        // set entries or map keys.
        return Objects.hash(startTime, type, text, exactText);
    }

}
