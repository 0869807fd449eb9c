/*
 * Holds the single count value; as an int it reads 0 when the key is missing.
 */
package com.talmetec.voxo.model.notification_count_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("count")
    @Expose
    private int count;

    public int getCount() {
        return count;
    }
}
