/*
 * Describes one video as Gson reads it, with names, difficulty, URLs, paths, YouTube timing,
 * feature and body-part lists, plus pk and a download-progress counter set in code. Several
 * getters smooth over missing data: getDownloadUrl and getTOPPlayUrl write an empty string into a
 * null download URL, getPicturePath returns an empty string for null, and getIsVideoPathExist
 * treats null, empty and the text null as absent. getTOPPlayUrl swaps the download URL for a local
 * playlist URL when Global.IsTOP or Global.IsOTT is set. Progress is read as increments between
 * getDownloadProgram calls.
 */
package com.belnezo.spoz.data;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.belnezo.spoz.R;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoData implements Serializable {
	public static final String ELDER="video100";
	public static final String SUPER="video200";
	public static final String DANCE="video300";
	public static final String SPOZ="video400";


    /**
     * Gson creates instances through this no-arg constructor, so the field initializers run and
     * the list fields start as empty lists rather than null when their keys are absent.
     */
    public VideoData(){

    }
    @SerializedName("video_code")
    private int videoCode;

    /**
     * 影片名稱
     */

    @SerializedName("video_name")
    public ArrayList<VideoName> videoNameList = new ArrayList<VideoName>();

	@SerializedName("difficulty")
    private int difficulty;

    @SerializedName("group_video")
    public ArrayList<GroupVideoData> groupVideoList = new ArrayList<GroupVideoData>();

    public ArrayList<GroupVideoData> getGroupVideoList() {
        return groupVideoList;
    }

    public ArrayList<FeatureUrl> getFeatureUrlList() {
        return featureUrlList;
    }

    public ArrayList<BodyPart> getBodyPartArrayList() {
        return bodyPartArrayList;
    }

    public void setGroupVideoList(ArrayList<GroupVideoData> groupVideoList) {
        this.groupVideoList = groupVideoList;
    }

    @SerializedName("feature_url")
    public ArrayList<FeatureUrl> featureUrlList = new ArrayList<FeatureUrl>();

    @SerializedName("body_parts")
    public  ArrayList<BodyPart> bodyPartArrayList = new ArrayList<BodyPart>();


    /**
     * Template for local playback; getTOPPlayUrl swaps the literal text %d for a file name, not a
     * number, using String.replace.
     */
    private String TOPVideoUrl="http://127.0.0.1:18080/app/%d/playlist.m3u8";

    public ArrayList<VideoName> getVideoNameList() {
        return videoNameList;
    }

    public void setVideoName(ArrayList<VideoName> videoNameList) {
        this.videoNameList = videoNameList;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    @SerializedName("video_time")
	private int videoTime;

    public int getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(int videoTime) {
        this.videoTime = videoTime;
    }

    @SerializedName("introduction")
	private String introduction;

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    @SerializedName("filesize")
	private long filesize;

    public void setVideo_size(long size) {
        this.filesize = size;
    }

    public long getVideo_size() {
        return filesize;
    }

    @SerializedName("youtube_url")
	private String youtubeUrl;

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public void setYoutubeUrl(String youtubeUrl) {
        this.youtubeUrl = youtubeUrl;
    }

    @SerializedName("download_url")
	private String downloadUrl;

    public String getDownloadUrl() {
		// Writes the empty string back into the field, so later reads, including getTOPPlayUrl,
		// see an empty string instead of null.
		if(this.downloadUrl ==null)
			this.downloadUrl ="";
        return downloadUrl;
    }

	/**
	 * Takes the part after the last slash of downloadUrl and puts it in TOPVideoUrl where %d
	 * stands; for example .../media/clip7 yields the template with clip7 there. split drops
	 * trailing empty pieces, so with a trailing slash the previous segment is used. With neither
	 * flag set, the download URL is returned unchanged.
	 */
	public String getTOPPlayUrl(){
		if(this.downloadUrl ==null)
			this.downloadUrl ="";
		
		String url=this.downloadUrl ;
		if(Global.IsTOP || Global.IsOTT){
			if(MyVariable.deBugMode)Log.d("TrainingStreaming", this.downloadUrl);
			String tmp[]=this.downloadUrl.split("/");
			String videoName=tmp[tmp.length-1];
			url=TOPVideoUrl.replace("%d", videoName);
		}
		return url;
	}

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @SerializedName("picture_url")
	private String pictureUrl;

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    @SerializedName("youtube_video_id")
	private String youtubeVideoID;

    public String getYoutubeVideoID() {
        return youtubeVideoID;
    }

    public void setYoutubeVideoID(String youtubeVideoID) {
        this.youtubeVideoID = youtubeVideoID;
    }

    @SerializedName("youtube_start_time")
	private int youtubeStartTime;

    public int getYoutubeStartTime() {
        return youtubeStartTime;
    }

    public void setYoutubeStartTime(int youtubeStartTime) {
        this.youtubeStartTime = youtubeStartTime;
    }

    @SerializedName("youtube_end_time")
	private int youtubeEndTime;

    public int getYoutubeEndTime() {
        return youtubeEndTime;
    }

    public void setYoutubeEndTime(int youtubeEndTime) {
        this.youtubeEndTime = youtubeEndTime;
    }

    @SerializedName("feature_path")
	private String featurePath;

    public String getFeaturePath() {
        return featurePath;
    }

    public void setFeaturePath(String featurePath) {
        this.featurePath = featurePath;
    }

    @SerializedName("picture_path")
	private String picturePath;

    public String getPicturePath() {
        return picturePath == null ? "" : picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    @SerializedName("get_timestamps")
	private int timestamps;

    public int getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(int timestamps) {
        this.timestamps = timestamps;
    }

    @SerializedName("use_type")
	private String useType;

    public String getUseType() {
        return useType;
    }

    public void setUseType(String useType) {
        this.useType = useType;
    }

    @SerializedName("video_path")
	private String videoPath;

	public String getVideoPath() {
		return videoPath;
	}
	/**
	 * The text null is checked as well as a real null, so a path stored as that word also counts
	 * as missing.
	 */
	public boolean getIsVideoPathExist(){
		if(videoPath==null)return false;
		else if(videoPath.contentEquals("null"))return false;
		else if(videoPath.contentEquals(""))return false;
		else return true;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	@SerializedName("is_disabled")
	private int isDisabled;

	public void setIsDisabled(int isDisabled){
		this.isDisabled=isDisabled;
	}

	public int getIsDisabled(){
		return this.isDisabled;
	}

	
	private int pk;
	public void setPk(int pk){
		this.pk=pk;
	}
	public int getPk(){
		return this.pk;
	}
	
	@SerializedName("video_type")
	private String videoType;
	public String getVideoType(){
		return this.videoType;
	}
	public void setVideoType(String videoType){
		this.videoType=videoType;
	}

	
	
    private String fName;
    private int beforeProgram=0;
	private int dProgram=0;
	
	/**
	 * Resets both counters, and switching files needs this: setDownloadProgram ignores values not
	 * above dProgram, so without the reset a new file reporting 10 after an old one reached 100
	 * would be dropped until it passed 100.
	 */
	public void setUpdateFileName(String fName){
		this.beforeProgram=0;
		this.dProgram=0;
		this.fName=fName;
	}

	public String getUpdateFileName(){
		return this.fName;
	}
	
	/**
	 * Keeps the largest value seen, so progress never moves backwards: reports of 30, 20 and 50
	 * leave dProgram at 30, 30 and 50.
	 */
	public void setDownloadProgram(int program){
		if(this.dProgram<program){
			this.dProgram=program;
		}
	}

	/**
	 * Returns the growth since the previous call and moves the baseline: with dProgram at 30 and
	 * then 50, calls return 30 and then 20, and 0 while nothing new arrives; since dProgram only
	 * grows from the reset, the result is never negative.
	 */
	public int getDownloadProgram(){
		int tmp=this.dProgram-this.beforeProgram;
		this.beforeProgram=this.dProgram;
		return tmp;
	}
	
	
	/**
	 * Returns the same raw resource for every instance; no field affects it.
	 */
	public int getVideoRaw(){
		return R.raw.dance;
	}

    public void setVideoCode(int videoCode) {
        this.videoCode = videoCode;
    }

    public int getVideoCode() {
        return videoCode;
    }

    public void setTypeName(String name){
        this.typeName = name;
    }

     public String getTypeName(){
        return this.typeName;
    }

    @SerializedName("type_name")
    private String typeName;

    public void setVideoFeatureArrayList(ArrayList<VideoFeature> videoFeatureArrayList) {
        this.videoFeatureArrayList = videoFeatureArrayList;
    }

    public ArrayList<VideoFeature> getVideoFeatureArrayList() {

        return videoFeatureArrayList;
    }

    @SerializedName("video_feature")
    public ArrayList<VideoFeature> videoFeatureArrayList = new ArrayList<VideoFeature>();

    public void setBodyPartArrayList(ArrayList<BodyPart> bodyPartArrayList) {
        this.bodyPartArrayList = bodyPartArrayList;
    }

    public void setFeatureUrlList(ArrayList<FeatureUrl> featureUrlList) {
        this.featureUrlList = featureUrlList;
    }

    /**
     * Goes through getPicturePath, so a null picture path prints as empty.
     */
    @Override
	public String toString(){
		return "pk="+getPk()+" VideoCode="+getVideoCode()+" getPicturePath="+getPicturePath()+" timestamp="+getTimestamps();
	}

	
}
