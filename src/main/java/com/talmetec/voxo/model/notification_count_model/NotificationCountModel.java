/*
 * Parsed reply carrying a status flag, a message and one result object whose only field is an
 * integer count. Callers reach the number through getResult().getCount(), and result may be null.
 */
package com.talmetec.voxo.model.notification_count_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationCountModel {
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
