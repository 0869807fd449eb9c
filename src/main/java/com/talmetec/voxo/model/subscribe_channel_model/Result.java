/*
 * Result of a subscribe call, carrying only the id read from the id key.
 */
package com.talmetec.voxo.model.subscribe_channel_model;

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
