package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 影片名稱: one language's name of a video (table videoName). Gson fills language and name from the
 * "video_name" list of VideoData; the video code is set afterwards by VideoDataDB.
 */
public class VideoName implements Serializable {

    /**
     * Gson fills this only when an entry carries video_code. Entries in the video_name list
     * otherwise leave it at 0 until VideoDataDB sets it.
     */
    @SerializedName("video_code")
    private int videoCode;

    @SerializedName("language")
    private String language;

    @SerializedName("name")
    private String name;

    public int getVideoCode() {
        return videoCode;
    }

    public void setVideoCode(int videoCode) {
        this.videoCode = videoCode;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
