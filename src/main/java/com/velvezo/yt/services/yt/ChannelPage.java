/*
 * One page of channels parsed by Gson from the channels_list response: the list key holds the
 * ChannelInfo entries and nextPageToken is a string from the same JSON object.
 */
package com.velvezo.yt.services.yt;

import java.util.List;

public class ChannelPage {

    @com.google.gson.annotations.SerializedName("list")
    private List<ChannelInfo> list;
    @com.google.gson.annotations.SerializedName("nextPageToken")
    private String nextPageToken;

    public List<ChannelInfo> getChannels() {
        return list;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

}
