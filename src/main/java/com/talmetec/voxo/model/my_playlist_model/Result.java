/*
 * One video entry of that list: id, video URL, thumbnail, title, description, uploader name,
 * creation time and a view count. Unlike the listing post entry, its keys are camelCase (videoUrl,
 * videoTitle, createdAt), so each serialized name must match the server exactly.
 */
package com.talmetec.voxo.model.my_playlist_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("videoUrl")
    @Expose
    private String videoUrl;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;
    @SerializedName("videoTitle")
    @Expose
    private String videoTitle;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("userName")
    @Expose
    private String userName;
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    /**
     * An int, so an absent count reads as 0.
     */
    @SerializedName("views")
    @Expose
    private int views;

    public String getId() {
        return id;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getUserName() {
        return userName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getViews() {
        return views;
    }
}
