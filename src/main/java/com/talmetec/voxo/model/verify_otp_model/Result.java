/*
 * The user record returned after OTP verification: the _id key, profile strings, dob as an
 * unparsed string, three int flags and the auth token.
 */
package com.talmetec.voxo.model.verify_otp_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    /**
     * The JSON key is _id, so get_id() returns it; there is no plain id field.
     */
    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("profile_pic")
    @Expose
    private String profile_pic;
    @SerializedName("mobile_number")
    @Expose
    private String mobile_number;
    @SerializedName("dob")
    @Expose
    private String dob;
    /**
     * registered, email_verified and registered_type are primitives. A missing key gives 0, and
     * Gson fails on a value that is not a number.
     */
    @SerializedName("registered")
    @Expose
    private int registered;
    @SerializedName("email_verified")
    @Expose
    private int email_verified;
    @SerializedName("registered_type")
    @Expose
    private int registered_type;
    /**
     * Stays null when the key is absent.
     */
    @SerializedName("auth_token")
    @Expose
    private String auth_token;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getDob() {
        return dob;
    }

    public int getRegistered() {
        return registered;
    }

    public int getEmail_verified() {
        return email_verified;
    }

    public int getRegistered_type() {
        return registered_type;
    }

    public String getAuth_token() {
        return auth_token;
    }
}
