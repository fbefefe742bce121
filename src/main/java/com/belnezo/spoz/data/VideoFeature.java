/*
 * Holds one feature entry of a video, with video_type, is_enable, part_type, path and url bound by
 * Gson, and pk and videoCode set in code or read from keys with those exact names. The
 * five-argument constructor fills videoCode, partType, url, isEnable and path, which leaves pk at
 * 0 and videoType null. It also carries a download-progress counter that is read as increments.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoFeature implements Serializable {
    private int pk;

    @SerializedName("video_type")
    private String videoType;
    @SerializedName("is_enable")
    private String isEnable;

    @SerializedName("part_type")
    private String partType;

    @SerializedName("path")
    private String path;

    @SerializedName("url")
    private String url;

    private int videoCode;







    public VideoFeature(){

    }

    public VideoFeature(int videoCode, String partType, String url, String isEnable,String path){
        this.videoCode = videoCode;
        this.partType = partType;
        this.url = url;
        this.isEnable = isEnable;
        this.path = path;

    }

    public int getVideoCode(){
        return this.videoCode;
    }

    public String getIsEnable(){
        return this.isEnable;
    }

    public String getPartType(){
        return this.partType;
    }

    public String getPath(){
        return this.path;
    }

    public String getUrl(){
        return this.url;
    }

    public void setIsEnable(String isEnable){
        this.isEnable = isEnable;
    }

    public void setVideoCode(int videoCode){
        this.videoCode = videoCode;
    }

    public void setPartType(String partType){
        this.partType = partType;
    }

    public void setPath(String path){
        this.path = path;
    }

    public void setUrl(String url){
        this.url = url;
    }

    public String getVideoType(){
        return this.videoType;
    }

    public void setVideoType(String videoType){
        this.videoType = videoType;
    }

    public int getPk(){
        return this.pk;
    }

    public void setPk(int pk){
        this.pk = pk;
    }

    private String fName;
    private int beforeProgram=0;
    private int dProgram=0;

    /**
     * Resets only the baseline, so the next getDownloadProgram returns the whole current dProgram;
     * dProgram itself keeps its last value until the next setDownloadProgram.
     */
    public void setUpdateFileName(String fName){
        this.beforeProgram=0;
        this.fName=fName;
    }

    public String getUpdateFileName(){
        return this.fName;
    }

    public void setDownloadProgram(int program){
        this.dProgram=program;
    }

    /**
     * Returns dProgram minus the previous baseline and stores dProgram as the new baseline: 25
     * then 60 gives 25 then 35, and a lower value gives a negative result, since
     * setDownloadProgram accepts any number.
     */
    public int getDownloadProgram(){
        int tmp=this.dProgram-this.beforeProgram;
        this.beforeProgram=this.dProgram;
        return tmp;
    }
}
