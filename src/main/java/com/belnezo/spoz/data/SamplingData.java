/*
 * Holds one sampled video that Gson maps from video_code, video_name, video_type and sample_level,
 * with plain accessors and no logic.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 當日抽選
 */
public class SamplingData implements Serializable {

    /**
     * 影片代碼
     */
    @SerializedName("video_code")
    private int videoCode;

    /**
     * The code and sample level are ints here, while RecommendedCoursesData keeps video codes as
     * strings.
     */
    public int getVideoCode() {
        return videoCode;
    }

    /**
     * 影片名稱
     */
    @SerializedName("video_name")
    private String videoName;

    public String getVideoName() {
        return videoName;
    }

    /**
     * 影片類型
     */
    @SerializedName("video_type")
    private String videoType;

    public String getVideoType() {
        return videoType;
    }

    /**
     * 適合等級
     */
    @SerializedName("sample_level")
    private int sampleLevel;

    public int getSampleLevel() {
        return sampleLevel;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoCode(int videoCode) {
        this.videoCode = videoCode;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public void setSampleLevel(int sampleLevel) {
        this.sampleLevel = sampleLevel;
    }
}
