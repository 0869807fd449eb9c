/*
 * One audio track as listed by the server: image URL, name, description, length and audio URL. All
 * are kept as strings and have no setters.
 */
package com.talmetec.voxo.model.audio_list_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("image_url")
    @Expose
    private String image_url;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * The length arrives as text, so its unit and format are whatever the server sends. No
     * conversion happens here.
     */
    @SerializedName("audioLength")
    @Expose
    private String audioLength;
    @SerializedName("audioUrl")
    @Expose
    private String audioUrl;

    public String getImage_url() {
        return image_url;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAudioLength() {
        return audioLength;
    }

    public String getAudioUrl() {
        return audioUrl;
    }
}
