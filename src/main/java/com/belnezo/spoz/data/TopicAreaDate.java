/*
 * Holds one topic area as Gson reads it from snake_case JSON keys, together with values set in
 * code: the chosen-language name and introduction, Is_Buy, path, an update file name and a
 * download-progress counter. getString_Video_type_list flattens the video_type_list entries into
 * their type strings. setDownloadProgram stores the latest cumulative progress, and each
 * getDownloadProgram call returns only the growth since the previous call.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicAreaDate implements Serializable {
	public int PK=0;
	@SerializedName("topic_code")
    private String topic_code="";
    @SerializedName("topic_name")
    private ArrayList<MultiLanguageData> topic_name;
    /**
     * Kept apart from topic_name: the getter returns whatever setCurrentTopicName stored and never
     * picks an entry from the list.
     */
    private MultiLanguageData currentTopicName;
    @SerializedName("topic_introduction")
    private ArrayList<MultiLanguageData> topic_introduction;
    private MultiLanguageData currentTopicIntroduction;
    @SerializedName("picture_url")
    private String picture_url="";
    @SerializedName("get_timestamps")
    private int get_timestamps=0;
    @SerializedName("is_free")
    private int is_free=0;
    @SerializedName("sort")
    private int sort=0;
    @SerializedName("is_disabled")
    private int is_disabled=0;
    
    @SerializedName("video_type_list")
    private ArrayList<TopicAreaVideoDate> video_type_list;
    
    private int Is_Buy=0;
    
    private String path="";

    private String fName;
    private int beforeProgram=0;
	private int dProgram=0;

	
	public void setIs_Buy(int isBuy){
		Is_Buy=isBuy;
	}
	
	public int getIs_Buy(){
		return Is_Buy;
	}

	public void setPK(int pk) {
		PK = pk;
	}

	public void setTopic_code(String topic_code) {
		this.topic_code = topic_code;
	}

	public void setTopic_name(ArrayList<MultiLanguageData> topic_name) {
		this.topic_name = topic_name;
	}
	
	public void setCurrentTopicName(MultiLanguageData topic_name) {
		this.currentTopicName=topic_name;
	}

	public void setTopic_introduction(ArrayList<MultiLanguageData> topic_introduction) {
		this.topic_introduction = topic_introduction;
	}

	public void setCurrentTopicIntroduction(MultiLanguageData topic_introduction) {
		this.currentTopicIntroduction = topic_introduction;
	}
	
	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	public void setGet_timestamps(int get_timestamps) {
		this.get_timestamps = get_timestamps;
	}

	public void setIs_free(int is_free) {
		this.is_free = is_free;
	}
	
	public void setPath(String path) {
		this.path = path;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setIs_disabled(int is_disabled) {
		this.is_disabled = is_disabled;
	}

	public void setVideo_type_list(ArrayList<TopicAreaVideoDate> video_type_list) {
		this.video_type_list = video_type_list;
	}

	public int getPK() {
		return PK;
	}

	public String getTopic_code() {
		return this.topic_code;
	}

	public ArrayList<MultiLanguageData> getTopic_name() {
		return this.topic_name;
	}
	
	public MultiLanguageData getCurrentTopicName() {
		return this.currentTopicName;
	}

	public ArrayList<MultiLanguageData> getTopic_introduction() {
		return this.topic_introduction;
	}
	
	public MultiLanguageData getCurrentTopicIntroduction() {
		return this.currentTopicIntroduction;
	}

	public String getPicture_url() {
		return this.picture_url;
	}

	public int getGet_timestamps() {
		return this.get_timestamps;
	}

	public int getIs_free() {
		return this.is_free;
	}

	public int getSort() {
		return this.sort;
	}

	public int getIs_disabled() {
		return this.is_disabled;
	}

	public ArrayList<TopicAreaVideoDate> getVideo_type_list() {
		return this.video_type_list;
	}
	
	/**
	 * Maps each entry to its video_type in list order, so two entries with types A and B give [A,
	 * B]; video_type_list must be non-null when this is called.
	 */
	public ArrayList<String> getString_Video_type_list(){
		ArrayList<String> tmp=new ArrayList<String>();
		for(TopicAreaVideoDate topicAreaVideoDate:video_type_list){
			tmp.add(topicAreaVideoDate.getVideo_type());
		}
		return tmp;
	}

	public String getPath() {
		return this.path;
	}

	/**
	 * Stores the name only and leaves both progress counters untouched, so the progress baseline
	 * carries over to the next file.
	 */
	public void setUpdateFileName(String fName){
		this.fName=fName;
	}
	
	public String getUpdateFileName(){
		return this.fName;
	}
	
	public void setDownloadProgram(int program){
		this.dProgram=program;
	}

	/**
	 * Returns dProgram minus the last baseline, then moves the baseline up: after
	 * setDownloadProgram(40) it returns 40, after setDownloadProgram(65) it returns 25, and a
	 * repeat call returns 0.
	 */
	public int getDownloadProgram(){
		int tmp=this.dProgram-this.beforeProgram;
		this.beforeProgram=this.dProgram;
		return tmp;
	}
}
