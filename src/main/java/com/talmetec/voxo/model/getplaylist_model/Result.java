/*
 * One playlist entry with its id, name, thumbnail string and the number of videos it holds. It is
 * read-only after parsing.
 */
package com.talmetec.voxo.model.getplaylist_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;
    /**
     * An int, so a missing count reads as 0.
     */
    @SerializedName("videoCount")
    @Expose
    private int videoCount;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getVideoCount() {
        return videoCount;
    }
}
