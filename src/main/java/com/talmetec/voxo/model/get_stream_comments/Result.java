/*
 * One live-stream comment: its message text, the sender's user id, name and picture, and an update
 * time. Each field has a getter and a setter.
 */
package com.talmetec.voxo.model.get_stream_comments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * The sender's id, kept as a string.
     */
    @SerializedName("user_id")
    @Expose
    private String user_id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("userPicture")
    @Expose
    private String userPicture;
    /**
     * The update time stays the raw string the server sends; no date parsing happens here.
     */
    @SerializedName("updatedAt")
    @Expose
    private String updatedAt;

    public String getMessage() {
        return message;
    }

    /**
     * Setters let an entry be built or changed in code, not only by Gson.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserPicture() {
        return userPicture;
    }

    public void setUserPicture(String userPicture) {
        this.userPicture = userPicture;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
