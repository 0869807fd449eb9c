/*
 * Represents one post from the listing's result array as Gson reads it: ids, media URLs and text,
 * the poster's name and picture, channel and category, counts, a like_status flag and the video's
 * size. Most fields have setters, so a parsed entry can be edited in place. An extra transient
 * itemViewType, never read from JSON, tells a list which row layout to use.
 */
package com.talmetec.voxo.model.home_list_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("content_type")
    @Expose
    private String content_type;
    @SerializedName("content_url")
    @Expose
    private String content_url;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("user_id")
    @Expose
    private String user_id;
    @SerializedName("user_name")
    @Expose
    private String user_name;
    @SerializedName("user_profile_pic")
    @Expose
    private String user_profile_pic;
    @SerializedName("channel_id")
    @Expose
    private String channel_id;
    /**
     * category_id and category have getters but no setters, so they keep exactly what the response
     * held.
     */
    @SerializedName("category_id")
    @Expose
    private String category_id;
    @SerializedName("category")
    @Expose
    private String category;
    /**
     * created_at stays the raw string from the response; no date parsing happens here.
     */
    @SerializedName("created_at")
    @Expose
    private String created_at;
    /**
     * The three counts and like_status are ints, so a key the server leaves out reads as 0. A
     * value that is not a whole number within int range makes Gson throw JsonSyntaxException for
     * the whole response.
     */
    @SerializedName("views")
    @Expose
    private int views;
    @SerializedName("like_counts")
    @Expose
    private int like_counts;
    @SerializedName("comment_counts")
    @Expose
    private int comment_counts;
    @SerializedName("like_status")
    @Expose
    private int like_status;
    /**
     * Height and width arrive as strings, so any size arithmetic needs the caller to parse them
     * and to cope with null or non-numeric text.
     */
    @SerializedName("video_height")
    @Expose
    private String video_height;
    @SerializedName("video_width")
    @Expose
    private String video_width;

    /**
     * Not from the response: 49 (VoxoWallAdapter.VIEW_TYPE_VIDEO) for posts, 50 for the loading row.
     */
    private transient int itemViewType = 49;

    /**
     * Gson skips transient fields, so this value never comes from or goes into JSON. Because Gson
     * builds each entry through the implicit no-argument constructor, the initializer still runs
     * and every parsed post starts at 49. Only setItemViewType changes it.
     */
    public int getItemViewType() {
        return itemViewType;
    }

    public void setItemViewType(int itemViewType) {
        this.itemViewType = itemViewType;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getContent_type() {
        return content_type;
    }

    /**
     * Setters change only this object; nothing in this class sends a change back to the server.
     */
    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getContent_url() {
        return content_url;
    }

    public void setContent_url(String content_url) {
        this.content_url = content_url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_profile_pic() {
        return user_profile_pic;
    }

    public void setUser_profile_pic(String user_profile_pic) {
        this.user_profile_pic = user_profile_pic;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getCategory() {
        return category;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getLike_counts() {
        return like_counts;
    }

    public void setLike_counts(int like_counts) {
        this.like_counts = like_counts;
    }

    public int getComment_counts() {
        return comment_counts;
    }

    public void setComment_counts(int comment_counts) {
        this.comment_counts = comment_counts;
    }

    public int getLike_status() {
        return like_status;
    }

    public void setLike_status(int like_status) {
        this.like_status = like_status;
    }

    public String getVideo_height() {
        return video_height;
    }

    public void setVideo_height(String video_height) {
        this.video_height = video_height;
    }

    public String getVideo_width() {
        return video_width;
    }

    public void setVideo_width(String video_width) {
        this.video_width = video_width;
    }
}
