/*
 * Flat per-language record of a topic, holding its code, language, name and introduction name,
 * each bound by Gson to the matching snake_case key and defaulting to an empty string.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TopicNameData implements Serializable {
	@SerializedName("topic_code")
    public String topic_code="";
	/**
	 * All four fields are public, so callers can skip the setters; neither the getters nor the
	 * setters convert or check values.
	 */
	@SerializedName("topic_lang")
	public String topic_lang="";
    @SerializedName("topic_name")
    public String topic_name="";
    @SerializedName("topic_introduction_name")
	public String topic_introduction_name="";


	public void setTopic_code(String topic_code) {
		this.topic_code = topic_code;
	}
	public void setTopic_lang(String topic_lang) {
		this.topic_lang = topic_lang;
	}
	public void setTopic_name(String topic_name) {
		this.topic_name = topic_name;
	}
	public void setTopic_introduction_name(String topic_introduction_name) {
		this.topic_introduction_name = topic_introduction_name;
	}

    public String getTopic_code(){
    	return this.topic_code;
    }

    public String getTopic_name(){
    	return this.topic_name;
    }

    public String getTopic_lang(){
    	return this.topic_lang;
    }
    public String getTopic_introduction_name(){
    	return this.topic_introduction_name;
    }
}
