/*
 * Holds a message text and a createdAt string from the reply. Both are read-only and null when the
 * server leaves them out.
 */
package com.talmetec.voxo.model.send_comment_on_stream_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("createdAt")
    @Expose
    private String createdAt;

    public String getMessage() {
        return message;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
