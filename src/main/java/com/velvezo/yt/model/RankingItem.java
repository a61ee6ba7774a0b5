package com.velvezo.yt.model;

/**
 * One entry of the ranking menu: its title and icon, the screen it opens (type 0 videos, 1
 * channels) and the country, language and category that screen is opened with.
 */
public class RankingItem {
    private String name;
    private int iconResId;
    private int type;
    private String country;
    private String language;
    private long categoryId;
    private String categoryName;

    public RankingItem(String name, int iconResId, int type, String country, String language,
                       long categoryId, String categoryName) {
        this.name = name;
        this.iconResId = iconResId;
        this.type = type;
        this.country = country;
        this.language = language;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getType() {
        return type;
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
