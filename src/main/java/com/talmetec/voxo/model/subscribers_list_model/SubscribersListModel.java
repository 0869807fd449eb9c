/*
 * Envelope for the subscribers list response: status, message, and a result array mapped to this
 * package's Result, one element per subscriber.
 */
package com.talmetec.voxo.model.subscribers_list_model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubscribersListModel {
    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Stays null when the result key is absent.
     */
    @SerializedName("result")
    @Expose
    private List<Result> result;

    public Boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<Result> getResult() {
        return result;
    }
}
