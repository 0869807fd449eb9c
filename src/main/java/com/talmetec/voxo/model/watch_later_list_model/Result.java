/*
 * One saved item of the watch later list: the content url and its type, thumbnail, title,
 * description, uploader name, creation time as a string, and a view count.
 */
package com.talmetec.voxo.model.watch_later_list_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("content")
    @Expose
    private String content;
    @SerializedName("content_type")
    @Expose
    private String content_type;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;
    @SerializedName("title")
    @Expose
    private String title;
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
     * views is an int, so a missing count reads as 0.
     */
    @SerializedName("views")
    @Expose
    private int views;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getContent_type() {
        return content_type;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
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
