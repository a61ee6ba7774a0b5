/*
 * Gson data holder for an id and name pair; id is a primitive long, so a missing id key reads as
 * 0.
 */
package com.velvezo.yt.services.yt;

public class Item {

    @com.google.gson.annotations.SerializedName("id")
    private long id;
    @com.google.gson.annotations.SerializedName("name")
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
