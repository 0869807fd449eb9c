/*
 * Holds one help video entry that Gson fills from JSON by the keys thumbnail, title, description
 * and hls. The class has no setters, so the values stay as parsed, and any key missing from the
 * response leaves its field null.
 */
package com.talmetec.voxo.model.help_videos_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("hls")
    @Expose
    private String hls;

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getHls() {
        return hls;
    }
}
