/*
 * Profile data returned after an edit: name, email, picture, mobile number, dob, auth token,
 * channel id and two registration fields. All are exposed through getters only.
 */
package com.talmetec.voxo.model.edit_profile_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("profilePic")
    @Expose
    private String profilePic;
    @SerializedName("mobileNumber")
    @Expose
    private String mobileNumber;
    /**
     * Kept as the server's string; its date format is not checked here.
     */
    @SerializedName("dob")
    @Expose
    private String dob;
    /**
     * Null when the reply omits it.
     */
    @SerializedName("authToken")
    @Expose
    private String authToken;
    @SerializedName("channel_id")
    @Expose
    private String channel_id;
    /**
     * Both registration fields are ints, so a missing key reads as 0. The meaning of each value
     * comes from the server.
     */
    @SerializedName("registered")
    @Expose
    private int registered;
    @SerializedName("registeredType")
    @Expose
    private int registeredType;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getDob() {
        return dob;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public int getRegistered() {
        return registered;
    }

    public int getRegisteredType() {
        return registeredType;
    }
}
