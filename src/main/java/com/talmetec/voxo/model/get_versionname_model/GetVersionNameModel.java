/*
 * Reply carrying a version name at the top level rather than inside a result object. It sits next
 * to the usual status flag and message.
 */
package com.talmetec.voxo.model.get_versionname_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetVersionNameModel {
    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("versionName")
    @Expose
    private String versionName;

    public Boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getVersionName() {
        return versionName;
    }
}
