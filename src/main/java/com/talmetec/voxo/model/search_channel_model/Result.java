/*
 * One channel entry: its id, owner user_id, name, profilePic, a subscriber count, category and an
 * updatedAt string. The keys mix snake_case and camelCase, and each serialized name must match the
 * server's key exactly.
 */
package com.talmetec.voxo.model.search_channel_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("user_id")
    @Expose
    private String user_id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("profilePic")
    @Expose
    private String profilePic;
    /**
     * An int, so an absent count reads as 0. A value that is not a whole number within int range
     * makes Gson throw JsonSyntaxException.
     */
    @SerializedName("subscriber")
    @Expose
    private int subscriber;
    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("updatedAt")
    @Expose
    private String updatedAt;

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public int getSubscriber() {
        return subscriber;
    }

    public String getCategory() {
        return category;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
