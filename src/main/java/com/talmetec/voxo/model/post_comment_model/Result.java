/*
 * Holds one comment as the server returns it: its _id, the message text, a created_at string and
 * the author's name and profile_pic. All are read-only once Gson has filled them.
 */
package com.talmetec.voxo.model.post_comment_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Stored as received; no date parsing happens here.
     */
    @SerializedName("created_at")
    @Expose
    private String created_at;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("profile_pic")
    @Expose
    private String profile_pic;

    public String get_id() {
        return _id;
    }

    public String getMessage() {
        return message;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getName() {
        return name;
    }

    public String getProfile_pic() {
        return profile_pic;
    }
}
