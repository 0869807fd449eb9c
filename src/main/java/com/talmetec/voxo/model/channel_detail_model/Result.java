/*
 * Details of one channel as Gson maps them: wall and profile pictures, name, email, mobile number,
 * subscriber count, and a subscription id and status.
 */
package com.talmetec.voxo.model.channel_detail_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("wallPic")
    @Expose
    private String wallPic;
    @SerializedName("profilePic")
    @Expose
    private String profilePic;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("mobileNumber")
    @Expose
    private String mobileNumber;
    /**
     * A primitive int, so a missing key reads as 0 rather than null.
     */
    @SerializedName("subscriber_count")
    @Expose
    private int subscriber_count;
    /**
     * Stays null when the key is absent.
     */
    @SerializedName("subscription_id")
    @Expose
    private String subscription_id;
    /**
     * Also an int, so an absent key gives 0. Callers cannot tell that apart from a 0 the server
     * actually sent.
     */
    @SerializedName("subscribe_status")
    @Expose
    private int subscribe_status;

    public String getWallPic() {
        return wallPic;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public int getSubscriber_count() {
        return subscriber_count;
    }

    public String getSubscription_id() {
        return subscription_id;
    }

    public int getSubscribe_status() {
        return subscribe_status;
    }
}
