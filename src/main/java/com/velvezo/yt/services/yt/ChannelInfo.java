/*
 * Gson data holder for one channel entry of a ChannelPage; each field takes the JSON key named in
 * its annotation, and the getters return the parsed values as they are.
 */
package com.velvezo.yt.services.yt;

public class ChannelInfo {
    @com.google.gson.annotations.SerializedName("id")
    private String id;
    @com.google.gson.annotations.SerializedName("title")
    private String title;
    @com.google.gson.annotations.SerializedName("url")
    private String url;
    /**
     * Counts are kept as strings, so a missing key gives null rather than 0, and comma-grouped
     * text such as "1,234" can be passed to CommonUtils.addToFormattedNumber.
     */
    @com.google.gson.annotations.SerializedName("subscriberCount")
    private String subscriberCount;
    @com.google.gson.annotations.SerializedName("viewCount")
    private String viewCount;
    @com.google.gson.annotations.SerializedName("avatar")
    private String avatar;
    @com.google.gson.annotations.SerializedName("annotation")
    private String annotation;
    @com.google.gson.annotations.SerializedName("country")
    private String country;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getSubscriberCount() {
        return subscriberCount;
    }

    public String getViewCount() {
        return viewCount;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAnnotation() {
        return annotation;
    }

    public String getCountry() {
        return country;
    }

}
