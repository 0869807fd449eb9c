/*
 * Holds a parsed reply with a status flag, a message and one result object. Gson fills each of
 * them by field from the JSON key named in its annotation.
 */
package com.talmetec.voxo.model.like_post_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LikePostModel {
    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("result")
    @Expose
    private Result result;

    public Boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Result getResult() {
        return result;
    }
}
