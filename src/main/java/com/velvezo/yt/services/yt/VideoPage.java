package com.velvezo.yt.services.yt;

import java.util.List;

public class VideoPage {

    @com.b.b.a.c(a = "list")
    private List<VideoItem> list;
    @com.b.b.a.c(a = "nextPageToken")
    private String nextPageToken;

    public List<VideoItem> getList() {
        return list;
    }

    /**
     * Null when the response carries no "nextPageToken" key.
     */
    public String getNextPageToken() {
        return nextPageToken;
    }

}
