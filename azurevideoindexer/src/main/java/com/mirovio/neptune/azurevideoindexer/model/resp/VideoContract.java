package com.mirovio.neptune.azurevideoindexer.model.resp;

import java.util.List;

/**
 * The Get-Video-Index reply: the indexed videos, null until parsed.
 */
public class VideoContract {
    private List<VideoIndex> videos;

    public List<VideoIndex> getVideos() {
        return videos;
    }
}
