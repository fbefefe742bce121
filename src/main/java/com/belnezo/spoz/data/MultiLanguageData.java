package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A text in one language, e.g. an entry of a topic's topic_name or topic_introduction list.
 */
public class MultiLanguageData implements Serializable {

    /**
     * Kept as plain text exactly as received. Nothing in this class checks its format.
     */
    @SerializedName("language")
    private String language;

    @SerializedName("name")
    private String name;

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
