/*
 * Holds one post's detail as Gson fills it from the JSON response: the post's own fields, its
 * author and channel, and its counters. Gson sets the private fields by reflection through the
 * @SerializedName keys. The class offers only getters, so an instance is read-only once parsed.
 */
package com.talmetec.voxo.model.single_post_detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("contentType")
    @Expose
    private String contentType;
    @SerializedName("contentUrl")
    @Expose
    private String contentUrl;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;
    @SerializedName("userId")
    @Expose
    private String userId;
    @SerializedName("userName")
    @Expose
    private String userName;
    @SerializedName("userProfilePic")
    @Expose
    private String userProfilePic;
    @SerializedName("channelId")
    @Expose
    private String channelId;
    /**
     * createdAt stays the raw string from the JSON; no date parsing happens here.
     */
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    /**
     * views, likeCounts and commentCounts are primitives, so a key absent from the JSON leaves
     * them at 0 rather than null.
     */
    @SerializedName("views")
    @Expose
    private int views;
    @SerializedName("likeCounts")
    @Expose
    private int likeCounts;
    @SerializedName("commentCounts")
    @Expose
    private int commentCounts;
    /**
     * likeStatus is boxed, unlike the counters. It is null when the key is absent or null, so
     * unboxing getLikeStatus() into an int then throws a NullPointerException.
     */
    @SerializedName("likeStatus")
    @Expose
    private Integer likeStatus;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserProfilePic() {
        return userProfilePic;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getViews() {
        return views;
    }

    public int getLikeCounts() {
        return likeCounts;
    }

    public int getCommentCounts() {
        return commentCounts;
    }

    public Integer getLikeStatus() {
        return likeStatus;
    }
}
