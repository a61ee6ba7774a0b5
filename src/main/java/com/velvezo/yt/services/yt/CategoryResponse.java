/*
 * Gson wrapper whose data array becomes the Category list that CommonUtils.loadCategories turns
 * into a map.
 */
package com.velvezo.yt.services.yt;

import java.util.List;

/**
 * 视频分类
 */

public class CategoryResponse {
    @com.google.gson.annotations.SerializedName("data")
    List<Category> data;

    public List<Category> getData() {
        return data;
    }
}
