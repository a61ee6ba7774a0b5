/*
 * Gson data holder for one video category, filled from the JSON keys id and name.
 */
package com.velvezo.yt.services.yt;

public class Category {

    @com.google.gson.annotations.SerializedName("id")
    private String id;
    @com.google.gson.annotations.SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
