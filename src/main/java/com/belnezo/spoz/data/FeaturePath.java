/*
 * Maps a video code, body-part type and video type to a path string, which Gson reads from the
 * snake_case keys shown.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeaturePath implements Serializable {

    /**
     * This local key has no SerializedName. setPk takes an int and widens it to this long, so
     * values beyond int range cannot be set through it.
     */
    private long pk = 0;
    @SerializedName("video_code")
    private int videoCode;
    @SerializedName("part_type")
    private String partType;
    @SerializedName("video_type")
    private String videoType;
    @SerializedName("path")
    private String path;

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

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public void setPartType(String partType) {
        this.partType = partType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
