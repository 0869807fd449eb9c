/*
 * Response of the update call for an uploaded video. It has only status and message, so Gson
 * ignores any other key in the JSON.
 */
package com.talmetec.voxo.model.update_talent_video_only;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateVideoOnlyModel {
    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("message")
    @Expose
    private String message;

    public Boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
