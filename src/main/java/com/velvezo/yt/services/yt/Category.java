package com.velvezo.yt.services.yt;

/**
 * The id is a string key into the category map; names may repeat.
 */
public class Category {

    @com.b.b.a.c(a = "id")
    private String id;
    @com.b.b.a.c(a = "name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
