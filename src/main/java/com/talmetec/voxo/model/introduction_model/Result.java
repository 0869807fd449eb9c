/*
 * One entry of that list: Gson maps the title, description and image keys onto private fields. The
 * three getters return them unchanged, or null where a key was missing.
 */
package com.talmetec.voxo.model.introduction_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("image")
    @Expose
    private String image;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
