/*
 * One page of VideoItem entries parsed by Gson from the videos_list response, with the
 * nextPageToken string read from the same JSON object.
 */
package com.velvezo.yt.services.yt;

import java.util.List;

public class VideoPage {

    @com.google.gson.annotations.SerializedName("list")
    private List<VideoItem> list;
    @com.google.gson.annotations.SerializedName("nextPageToken")
    private String nextPageToken;

    public List<VideoItem> getVideos() {
        return list;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

}
