/*
 * One channel the user is subscribed to: an entry id plus the channel's id, name and picture, all
 * strings read from keys of the same names.
 */
package com.talmetec.voxo.model.subscription_list_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {
    /**
     * id and channelId are read from separate keys and kept apart.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("channelId")
    @Expose
    private String channelId;
    @SerializedName("channelName")
    @Expose
    private String channelName;
    @SerializedName("channelPic")
    @Expose
    private String channelPic;

    public String getId() {
        return id;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelPic() {
        return channelPic;
    }
}
