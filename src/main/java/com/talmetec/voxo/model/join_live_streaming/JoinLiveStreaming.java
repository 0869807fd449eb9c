/*
 * Gson fills a status flag, a message and one nested result object from the response. The class
 * has only getters, so the values stay exactly as parsed.
 */
package com.talmetec.voxo.model.join_live_streaming;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class JoinLiveStreaming {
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
