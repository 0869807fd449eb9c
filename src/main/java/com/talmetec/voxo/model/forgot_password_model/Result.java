/*
 * Gson-mapped result that keeps only the JSON "_id" string; @Expose keeps the field when Gson is
 * built to honor exposure annotations.
 */
package com.talmetec.voxo.model.forgot_password_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {

    @SerializedName("_id")
    @Expose
    private String _id;


    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }


}
