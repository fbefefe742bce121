/*
 * Links a video code to a body-part type and an enable flag, which Gson reads from the snake_case
 * keys shown.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BodyPart implements Serializable {

    /**
     * This local key has no SerializedName, so Gson maps it under its own field name. setPk widens
     * its int argument to this long, so values beyond int range cannot be set through it.
     */
    private long pk = 0;
    @SerializedName("video_code")
    private int videoCode;
    @SerializedName("part_type")
    private String partType;
    @SerializedName("is_enable")
    private String isEnable;

    public long getPk() {
        return pk;
    }

    public void setPk(int pk) {
        this.pk = pk;
    }

    public String getPartType() {
        return partType;
    }

    public void setVideoCode(int videoCode) {
        this.videoCode = videoCode;
    }

    public int getVideoCode() {
        return videoCode;
    }

    public void setPartType(String partType) {
        this.partType = partType;
    }

    public String getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(String isEnable) {
        this.isEnable = isEnable;
    }
}
