/*
 * Holds one team entry that Gson fills from the annotated JSON keys. picturePath has no
 * annotation, so it maps to a "picturePath" key if one exists and otherwise keeps the "" set in
 * the constructor. Its getter also turns a null into "". toString prints only the type and title.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GroupTeamData implements Serializable {

  private int pk;
  @SerializedName("video_type")
  private String videoType;
  @SerializedName("team_language")
  private String teamLanguage;
  @SerializedName("team_title")
  private String teamTitle;
  @SerializedName("team_content")
  private String teamContent;
  @SerializedName("team_picurl")
  private String teamPicUrl;

  private String picturePath;

  /**
   * Gson calls this constructor, so picturePath starts as "" when the JSON has no such key.
   */
  public GroupTeamData() {
    this.picturePath = "";
  }

  public int getPk() {
    return pk;
  }

  public void setPk(int pk) {
    this.pk = pk;
  }

  public String getVideoType() {
    return videoType;
  }

  public void setVideoType(String videoType) {
    this.videoType = videoType;
  }

  public String getTeamLanguage() {
    return teamLanguage;
  }

  public void setTeamLanguage(String teamLanguage) {
    this.teamLanguage = teamLanguage;
  }

  public String getTeamTitle() {
    return teamTitle;
  }

  public void setTeamTitle(String teamTitle) {
    this.teamTitle = teamTitle;
  }

  public String getTeamContent() {
    return teamContent;
  }

  public void setTeamContent(String teamContent) {
    this.teamContent = teamContent;
  }

  public String getTeamPicUrl() {
    return teamPicUrl;
  }

  public void setTeamPicUrl(String teamPicUrl) {
    this.teamPicUrl = teamPicUrl;
  }

  /**
   * Stores "" in place of a null path, so later reads also get "".
   */
  public String getPicturePath() {
    if (picturePath == null) {
      picturePath = "";
    }
    return picturePath;
  }

  public void setPicturePath(String picturePath) {
    this.picturePath = picturePath;
  }

  @Override
  public String toString() {
    // videoType and teamTitle are appended as they are, so a missing value prints as "null".
    return (
      new StringBuffer("videoType=")
        .append(getVideoType())
        .append(" teamTitle=")
        .append(teamTitle)
        .toString()
    );
  }
}
