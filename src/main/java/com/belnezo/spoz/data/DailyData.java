/*
 * Describes one daily training entry: video type and code, body parts, completion, length in
 * seconds and difficulty. JSON may use either camelCase or snake_case keys, so each value has a
 * field for both. The snake_case setters and setFinished write both fields. The getters prefer the
 * camelCase field and fall back to the other when it is null or 0.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DailyData implements Serializable {
    @SerializedName("videoType")
    private String videoType;
    @SerializedName("video_type")
    private String video_type;

    @SerializedName("videoCode")
    private int videoCode;

    @SerializedName("video_code")
    private int video_code;

    @SerializedName("body_parts")
    private String body_parts;
    @SerializedName("bodyParts")
    private String bodyParts;

    @SerializedName("is_finished")
    private int is_finished;
    @SerializedName("isFinished")
    private int isFinished;

    private int videoTime;

    private int difficulty;

    public String getVideoType() {
        return videoType!=null ? videoType : video_type;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public int getVideoCode() {
        return videoCode!=0 ? videoCode : video_code;
    }

    public void setVideoCode(int videoCode) {
        this.videoCode = videoCode;
    }

    public String getBodyParts() {
        return bodyParts!=null ?  bodyParts : body_parts;
    }

    public void setBodyParts(String bodyParts) {
        this.bodyParts = bodyParts;
    }

    /**
     * Completion is copied from is_finished only when that is exactly 1 and isFinished is still 0.
     * The result is stored, so later calls return it directly.
     */
    public int isFinished() {
        if (isFinished == 0 && is_finished == 1)
            isFinished = is_finished;
        return isFinished;
    }

    public void setFinished(int isFinished) {
        this.is_finished = isFinished;
        this.isFinished = isFinished;
    }

    public void setVideoTime(int videoTime){
        this.videoTime = videoTime;
    }

    public int getVideoTimeSec(){
        return this.videoTime;
    }

    public void setVideo_type(String video_type){
        this.video_type = video_type;
        this.videoType = video_type;
    }

    public void setVideo_code(int video_code){
        this.video_code = video_code;
        this.videoCode = video_code;
    }

    public void setBody_parts(String body_parts){
        this.body_parts = body_parts;
        this.bodyParts = body_parts;
    }

    public void setIs_finished(int is_finished){
        this.is_finished = is_finished;
        this.isFinished = is_finished;
    }

    /**
     * Returns minutes rounded up to hundredths. For 90 s: 9000/60.0 = 150, ceil gives 150, times
     * 0.01 gives "1.50". For 61 s: 101.67 rounds up to 102, giving "1.02". Zero seconds returns
     * "1".
     */
    public String getVideoTime() {
        if(videoTime == 0)
            return "1";
        else{
            double min = videoTime*100/60.0;
            double min2 = Math.ceil(min)*0.01;
            String videoTime = String.format("%.2f", min2);
            return videoTime;
        }
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public int getDifficulty() {
        // 0 is treated as unset and permanently replaced by 1.
        if(this.difficulty==0)
            this.difficulty = 1;
        return this.difficulty;
    }
}
