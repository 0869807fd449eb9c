/*
 * Reply to a create-channel request carrying only a status flag and a message; there is no result
 * payload to read.
 */
package com.talmetec.voxo.model.create_channel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreateChannelModel {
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
