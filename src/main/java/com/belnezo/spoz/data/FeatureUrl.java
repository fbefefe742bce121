/*
 * Maps a video code and body-part type to a URL, which Gson reads from the snake_case keys shown.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeatureUrl implements Serializable {

    /**
     * Defaults to 0 and is mapped by Gson under its own field name. setPk widens its int argument
     * to this long.
     */
    private long pk = 0;
    @SerializedName("video_code")
    private int videoCode;
    @SerializedName("part_type")
    private String partType;
    @SerializedName("url")
    private String url;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
