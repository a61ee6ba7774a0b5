package com.velvezo.yt.services.yt;

/**
 * Every field, counts included, is a String kept as received. Any key missing from the JSON leaves
 * its field null.
 */
public class ChannelInfo {
    @com.b.b.a.c(a = "id")
    private String id;
    @com.b.b.a.c(a = "title")
    private String title;
    @com.b.b.a.c(a = "url")
    private String url;
    @com.b.b.a.c(a = "subscriberCount")
    private String subscriberCount;
    @com.b.b.a.c(a = "viewCount")
    private String viewCount;
    @com.b.b.a.c(a = "avatar")
    private String avatar;
    @com.b.b.a.c(a = "annotation")
    private String annotation;
    @com.b.b.a.c(a = "country")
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
