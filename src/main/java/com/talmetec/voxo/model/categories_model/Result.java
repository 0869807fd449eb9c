/*
 * One category entry: its id, display name and icon, read from the JSON keys "_id", "name" and
 * "icon".
 */
package com.talmetec.voxo.model.categories_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("_id")
    @Expose
    private String _id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("icon")
    @Expose
    private String icon;

    public String get_id() {
        return _id;
    }

    /**
     * Setters allow the entry to be changed after Gson fills it. An entry can also be built by
     * hand without any JSON.
     */
    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
