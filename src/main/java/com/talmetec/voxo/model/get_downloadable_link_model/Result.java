/*
 * Holds the single download URL sent under the JSON key "download_url"; it is null when absent.
 */
package com.talmetec.voxo.model.get_downloadable_link_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("download_url")
    @Expose
    private String download_url;

    public String getDownload_url() {
        return download_url;
    }
}
