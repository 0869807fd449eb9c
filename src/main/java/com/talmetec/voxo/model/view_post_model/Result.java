/*
 * Gson-mapped record returned for a post view, holding status, created_at, _id, app_users_id,
 * video_id and __v under field names identical to their JSON keys. The status and __v fields are
 * boxed Integers, so they stay null when the response leaves them out, while the string fields
 * hold whatever text the server sent.
 */
package com.talmetec.voxo.model.view_post_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    /**
     * Boxed Integer: an absent "status" key leaves null, not 0.
     */
    @SerializedName("status")
    @Expose
    private Integer status;
    /**
     * Raw timestamp text from the response; nothing parses it into a date.
     */
    @SerializedName("created_at")
    @Expose
    private String created_at;
    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("app_users_id")
    @Expose
    private String app_users_id;
    @SerializedName("video_id")
    @Expose
    private String video_id;
    /**
     * Boxed, so a response without "__v" leaves this null.
     */
    @SerializedName("__v")
    @Expose
    private Integer __v;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getApp_users_id() {
        return app_users_id;
    }

    public void setApp_users_id(String app_users_id) {
        this.app_users_id = app_users_id;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public Integer get__v() {
        return __v;
    }

    public void set__v(Integer __v) {
        this.__v = __v;
    }
}
