/*
 * Pairs a video_type string, which Gson reads from the video_type key, with a topic_code that has
 * no @SerializedName and so binds only to a key spelled exactly topic_code.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TopicAreaVideoDate implements Serializable {
	
	public String topic_code="";

	@SerializedName("video_type")
	private String video_type="";
	

	public void setTopic_code(String topic_code){
		this.topic_code=topic_code;
	}
	
	public void setVideo_type(String video_type){
		this.video_type=video_type;
	}
	
	public String getTopic_code(){
		return this.topic_code;
	}

	public String getVideo_type(){
		return this.video_type;
	}
}
