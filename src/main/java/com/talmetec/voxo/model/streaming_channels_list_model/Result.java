/*
 * One streaming channel entry of a list: title, description, thumbnail and contentUrl strings,
 * mapped by Gson from keys of the same names.
 */
package com.talmetec.voxo.model.streaming_channels_list_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;
    @SerializedName("contentUrl")
    @Expose
    private String contentUrl;

    /**
     * Each getter returns null when its key is missing from the JSON.
     */
    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getContentUrl() {
        return contentUrl;
    }
}
