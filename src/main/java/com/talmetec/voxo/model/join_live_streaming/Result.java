/*
 * Gson-mapped record returned for a live-stream join, binding the JSON keys status, created_at,
 * _id, app_users_id, live_streaming_id and __v to camelCase fields through @SerializedName, so the
 * Java names differ from the wire names while the JSON stays underscored.
 */
package com.talmetec.voxo.model.join_live_streaming;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    /**
     * Boxed Integer, so a response without "status" leaves this null rather than 0.
     */
    @SerializedName("status")
    @Expose
    private Integer status;
    /**
     * Kept as the raw JSON string; no date parsing happens here.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("app_users_id")
    @Expose
    private String appUsersId;
    @SerializedName("live_streaming_id")
    @Expose
    private String liveStreamingId;
    /**
     * Maps the "__v" key; being boxed, it stays null when the key is absent.
     */
    @SerializedName("__v")
    @Expose
    private Integer v;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppUsersId() {
        return appUsersId;
    }

    public void setAppUsersId(String appUsersId) {
        this.appUsersId = appUsersId;
    }

    public String getLiveStreamingId() {
        return liveStreamingId;
    }

    public void setLiveStreamingId(String liveStreamingId) {
        this.liveStreamingId = liveStreamingId;
    }

    public Integer getV() {
        return v;
    }

    public void setV(Integer v) {
        this.v = v;
    }
}
