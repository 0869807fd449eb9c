/*
 * Result of the video upload call, carrying only the id read from the id key.
 */
package com.talmetec.voxo.model.upload_video_only_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("id")
    @Expose
    private String id;

    public String getId() {
        return id;
    }
}
