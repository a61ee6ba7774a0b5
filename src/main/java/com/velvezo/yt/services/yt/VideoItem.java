/*
 * Holds one video's data as Gson fills it from the backend's JSON, each field bound to its JSON
 * key by @SerializedName rather than by its own name. writeToParcel writes every field in one
 * fixed order and the Parcel constructor reads them back in that same order, so CREATOR can
 * rebuild an equal copy on the receiving side. Several getters are aliases that return one field
 * under a second name, and nothing is parsed or checked on the way in or out.
 */
package com.velvezo.yt.services.yt;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video row. Counts are Strings kept as received ("1,234"). Any key missing from the JSON leaves
 * its field null (or 0). Parcelable so the player can get it through the intent extras.
 */
public class VideoItem implements Parcelable {
    @com.google.gson.annotations.SerializedName("id")
    private String id;
    @com.google.gson.annotations.SerializedName("url")
    private String url;
    @com.google.gson.annotations.SerializedName("title")
    private String title;
    /**
     * The JSON key "thumbnail" fills thumbnailUrl; renaming the field changes nothing on the wire,
     * while changing the annotation value changes which key is read.
     */
    @com.google.gson.annotations.SerializedName("thumbnail")
    private String thumbnailUrl;
    @com.google.gson.annotations.SerializedName("thumbnailWidth")
    private int thumbnailWidth;
    @com.google.gson.annotations.SerializedName("thumbnailHeight")
    private int thumbnailHeight;
    @com.google.gson.annotations.SerializedName("duration")
    private String duration;
    @com.google.gson.annotations.SerializedName("channelId")
    private String channelId;
    @com.google.gson.annotations.SerializedName("channelTitle")
    private String channelTitle;
    @com.google.gson.annotations.SerializedName("channelUrl")
    private String channelUrl;
    @com.google.gson.annotations.SerializedName("channelAvatar")
    private String channelAvatar;
    @com.google.gson.annotations.SerializedName("categoryId")
    private String categoryId;
    @com.google.gson.annotations.SerializedName("categoryName")
    private String categoryName;
    @com.google.gson.annotations.SerializedName("viewCount")
    private String viewCount;
    @com.google.gson.annotations.SerializedName("viewsLabel")
    private String viewsLabel;
    @com.google.gson.annotations.SerializedName("likeCount")
    private String likeCount;
    @com.google.gson.annotations.SerializedName("dislikeCount")
    private String dislikeCount;
    @com.google.gson.annotations.SerializedName("favoriteCount")
    private String favoriteCount;
    @com.google.gson.annotations.SerializedName("subscriberCount")
    private String subscriberCount;
    @com.google.gson.annotations.SerializedName("publishedAt")
    private String publishedAt;
    @com.google.gson.annotations.SerializedName("annotation")
    private String annotation;
    /**
     * The JSON key is "annotation2" while the field is secondaryAnnotation, so a search for the
     * field name does not find the key.
     */
    @com.google.gson.annotations.SerializedName("annotation2")
    private String secondaryAnnotation;

    /**
     * A Parcel carries no field names: values come back purely by position, 4 strings, then 2
     * ints, then 16 strings, exactly as writeToParcel wrote them. Adding, removing or moving a
     * field in only one of the two methods shifts every later value into the wrong field.
     */
    protected VideoItem(Parcel in) {
        id = in.readString();
        url = in.readString();
        title = in.readString();
        thumbnailUrl = in.readString();
        // The two ints sit between thumbnailUrl and duration; reading them elsewhere, or as
        // strings, would misalign all 16 strings that follow.
        thumbnailWidth = in.readInt();
        thumbnailHeight = in.readInt();
        duration = in.readString();
        channelId = in.readString();
        channelTitle = in.readString();
        channelUrl = in.readString();
        channelAvatar = in.readString();
        categoryId = in.readString();
        categoryName = in.readString();
        viewCount = in.readString();
        viewsLabel = in.readString();
        likeCount = in.readString();
        dislikeCount = in.readString();
        favoriteCount = in.readString();
        subscriberCount = in.readString();
        publishedAt = in.readString();
        annotation = in.readString();
        secondaryAnnotation = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor and must change together with it.
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(thumbnailUrl);
        dest.writeInt(thumbnailWidth);
        dest.writeInt(thumbnailHeight);
        dest.writeString(duration);
        dest.writeString(channelId);
        dest.writeString(channelTitle);
        dest.writeString(channelUrl);
        dest.writeString(channelAvatar);
        dest.writeString(categoryId);
        dest.writeString(categoryName);
        dest.writeString(viewCount);
        dest.writeString(viewsLabel);
        dest.writeString(likeCount);
        dest.writeString(dislikeCount);
        dest.writeString(favoriteCount);
        dest.writeString(subscriberCount);
        dest.writeString(publishedAt);
        dest.writeString(annotation);
        dest.writeString(secondaryAnnotation);
    }

    @Override
    public int describeContents() {
        // 0 says the parcel holds no special objects such as file descriptors, which holds here
        // since only strings and ints are written.
        return 0;
    }

    /**
     * The Android framework finds this public static field by name when it unparcels a VideoItem,
     * for example from intent extras; createFromParcel hands the parcel to the protected
     * constructor.
     */
    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            // Returns an array of nulls for the framework to fill when a whole array of VideoItem
            // is read back.
            return new VideoItem[size];
        }
    };

    public String getId() {
        return id;
    }

    /**
     * The same id as getId(): the list rows and the playing marker compare the two.
     */
    public String getVideoId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    public String getDuration() {
        return duration;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public String getChannelAvatar() {
        return channelAvatar;
    }

    /**
     * Returns the same channelAvatar field as getChannelAvatar.
     */
    public String getAvatarUrl() {
        return channelAvatar;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getViewCount() {
        return viewCount;
    }

    public String getViewsLabel() {
        return viewsLabel;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getDislikeCount() {
        return dislikeCount;
    }

    public String getFavoriteCount() {
        return favoriteCount;
    }

    public String getSubscriberCount() {
        return subscriberCount;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    /**
     * Returns the same publishedAt string as getPublishedAt, unformatted.
     */
    public String getPublishTime() {
        return publishedAt;
    }

    public String getAnnotation() {
        return annotation;
    }

    public String getSecondaryAnnotation() {
        return secondaryAnnotation;
    }
}
