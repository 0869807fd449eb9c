/*
 * One notification entry: ids of the notification and its post, the text, the sender's picture, a
 * creation time string and a seen_status flag. The flag is the only field with a setter.
 */
package com.talmetec.voxo.model.notification_list_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("post_id")
    @Expose
    private String post_id;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("senderProfilePic")
    @Expose
    private String senderProfilePic;
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    /**
     * An int that reads 0 when absent. setSeen_status changes only this object, so a list can show
     * a new state without parsing the reply again.
     */
    @SerializedName("seen_status")
    @Expose
    private int seen_status;

    public String getId() {
        return id;
    }

    public String getPost_id() {
        return post_id;
    }

    public String getMessage() {
        return message;
    }

    public String getSenderProfilePic() {
        return senderProfilePic;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getSeen_status() {
        return seen_status;
    }

    public void setSeen_status(int seen_status) {
        this.seen_status = seen_status;
    }
}
