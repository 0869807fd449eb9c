/*
 * Result of the start streaming call, holding two ids that Gson reads from the id and
 * liveStreamingId keys; each stays null when its key is absent.
 */
package com.talmetec.voxo.model.start_streaming_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("liveStreamingId")
    @Expose
    private String liveStreamingId;

    public String getId() {
        return id;
    }

    public String getLiveStreamingId() {
        return liveStreamingId;
    }
}
