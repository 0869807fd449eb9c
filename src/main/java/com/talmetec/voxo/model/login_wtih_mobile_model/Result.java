/*
 * Gson-mapped login result whose field names mirror the JSON keys, so each @SerializedName repeats
 * its field's own name. It carries the user id, country code, mobile number, two integer flags, an
 * auth token and a channel id, each read and written through plain accessors. The flags are
 * primitive ints, so a response that omits them reads as 0, the same as an explicit 0.
 */
package com.talmetec.voxo.model.login_wtih_mobile_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("_id")
    @Expose
    private String _id;

    @SerializedName("country_code")
    @Expose
    private String country_code;

    @SerializedName("mobile_number")
    @Expose
    private String mobile_number;


    /**
     * Primitive int: a missing "registered" key and a value of 0 both yield 0.
     */
    @SerializedName("registered")
    @Expose
    private int registered;

    /**
     * Primitive int, so an absent "email_verified" key reads as 0, like an explicit 0.
     */
    @SerializedName("email_verified")
    @Expose
    private int email_verified;


    /**
     * Stored exactly as received; the accessors do not check or transform the token string.
     */
    @SerializedName("auth_token")
    @Expose
    private String auth_token;

    @SerializedName("channel_id")
    @Expose
    private String channel_id;


    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }




    public int getRegistered() {
        return registered;
    }

    public void setRegistered(int registered) {
        this.registered = registered;
    }

    public int getEmail_verified() {
        return email_verified;
    }

    public void setEmail_verified(int email_verified) {
        this.email_verified = email_verified;
    }



    public String getAuth_token() {
        return auth_token;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }
}
