/*
 * One subscriber in a list, with the name and profile picture strings that Gson reads from name
 * and userProfilePic.
 */
package com.talmetec.voxo.model.subscribers_list_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("userProfilePic")
    @Expose
    private String userProfilePic;

    public String getName() {
        return name;
    }

    public String getUserProfilePic() {
        return userProfilePic;
    }
}
