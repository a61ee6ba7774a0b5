package com.velvezo.yt.services.yt;

/**
 * The id is numeric here, unlike Category ids. Missing keys leave 0 or null.
 */
public class Item {

    @com.b.b.a.c(a = "id")
    private long id;
    @com.b.b.a.c(a = "name")
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
