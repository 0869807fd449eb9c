/*
 * One suggestion entry holding only a title string, null if the key is missing.
 */
package com.talmetec.voxo.model.search_keyword_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("title")
    @Expose
    private String title;

    public String getTitle() {
        return title;
    }
}
