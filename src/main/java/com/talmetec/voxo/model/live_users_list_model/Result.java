/*
 * Describes one entry of the live list as Gson reads it: who is streaming (username, userPic), a
 * thumbnail, a numeric status, the creation time string and an hlsUrl, all read-only.
 */
package com.talmetec.voxo.model.live_users_list_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("userPic")
    @Expose
    private String userPic;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;
    /**
     * An int, so an absent key reads as 0 rather than null.
     */
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("created_at")
    @Expose
    private String created_at;
    @SerializedName("hlsUrl")
    @Expose
    private String hlsUrl;
    /**
     * Gson matches the JSON key letter for letter, so this spelling must stay exactly as the
     * server sends it.
     */
    @SerializedName("liveStremingId")
    @Expose
    private String liveStremingId;

    public String getUsername() {
        return username;
    }

    public String getUserPic() {
        return userPic;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getStatus() {
        return status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getHlsUrl() {
        return hlsUrl;
    }

    public String getLiveStremingId() {
        return liveStremingId;
    }
}
