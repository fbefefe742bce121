/*
 * Holds one list entry that Gson fills from the JSON keys in the @SerializedName annotations, with
 * pk and isSpecial mapped by their field names. It also carries download state that does not come
 * from those keys: a file name and a progress counter. Callers push absolute progress through
 * setDownloadProgram and read back only the change since their last read through
 * getDownloadProgram, so the two calls share the dProgram and beforeProgram fields.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GroupListData implements Serializable {

  private int pk;
  @SerializedName("video_type")
  private String videoType;
  @SerializedName("song_language")
  private String songLanguage;
  @SerializedName("topic_name")
  private String topicName;
  @SerializedName("topic_introduction")
  private String topicIntroduction;
  @SerializedName("picture_url")
  private String pictureUrl;
  @SerializedName("picture_path")
  private String picturePath;
  @SerializedName("pic_detail_url")
  private String picDetailUrl;
  @SerializedName("pic_detail_path")
  private String picDetailPath;
  @SerializedName("get_timestamps")
  private String timeTamps;
  @SerializedName("video_timestamps")
  private String videoTimestamps;
  @SerializedName("is_free")
  private String isFree;
  @SerializedName("sort")
  private String sort;
  @SerializedName("is_disabled")
  private String is_disabled;

  private Boolean isSpecial;

  /**
   * Gson uses this no-arg constructor, so a JSON object without the picture path or
   * video_timestamps keys keeps these defaults. A null passed to a setter can still clear the two
   * paths, which is why their getters check again.
   */
  public GroupListData() {
    this.picturePath = "";
    this.picDetailPath = "";
    this.videoTimestamps = "0";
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

  public String getSongLanguage() {
    return songLanguage;
  }

  public void setSongLanguage(String songLanguage) {
    this.songLanguage = songLanguage;
  }

  public String getTopicName() {
    return topicName;
  }

  public void setTopicName(String topicName) {
    this.topicName = topicName;
  }

  public String getTopicIntroduction() {
    return topicIntroduction;
  }

  public void setTopicIntroduction(String topicIntroduction) {
    this.topicIntroduction = topicIntroduction;
  }

  public String getPictureUrl() {
    return pictureUrl;
  }

  public void setPictureUrl(String pictureUrl) {
    this.pictureUrl = pictureUrl;
  }

  /**
   * Replaces a null path with "" and stores it, so this getter and toString never return or print
   * null for the path.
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

  public String getPicDetailUrl() {
    return picDetailUrl;
  }

  public void setPicDetailUrl(String picDetailUrl) {
    this.picDetailUrl = picDetailUrl;
  }

  /**
   * Same null-to-empty rule as getPicturePath, kept in the field for later reads.
   */
  public String getPicDetailPath() {
    if (picDetailPath == null) {
      picDetailPath = "";
    }
    return picDetailPath;
  }

  public void setPicDetailPath(String picDetailPath) {
    this.picDetailPath = picDetailPath;
  }

  public String getTimeTamps() {
    return timeTamps;
  }

  public void setTimeTamps(String timeTamps) {
    this.timeTamps = timeTamps;
  }

  /**
   * Defaults to "0" from the constructor; it is kept as a string, and any numeric comparison is
   * left to the caller.
   */
  public String getVideoTimestamps() {
    return videoTimestamps;
  }

  public void setVideoTimestamps(String videoTimestamps) {
    this.videoTimestamps = videoTimestamps;
  }

  public String getIsFree() {
    return isFree;
  }

  public void setIsFree(String isFree) {
    this.isFree = isFree;
  }

  public String getSort() {
    return sort;
  }

  public void setSort(String sort) {
    this.sort = sort;
  }

  public String getIs_disabled() {
    return is_disabled;
  }

  public void setIs_disabled(String is_disabled) {
    this.is_disabled = is_disabled;
  }

  public Boolean getSpecial() {
    return isSpecial;
  }

  public void setSpecial(Boolean special) {
    isSpecial = special;
  }

  /**
   * Reports only the two picture paths, read through their getters so a null path prints as an
   * empty string.
   */
  @Override
  public String toString() {
    return (
      new StringBuffer("picPath=")
        .append(getPicturePath())
        .append(" detailPath=")
        .append(getPicDetailPath())
        .toString()
    );
  }

  /**
   * Latest absolute progress, overwritten on each setDownloadProgram call.
   */
  private int dProgram = 0; // 下載進度值
  private String fName; // 要下載的檔案名稱

  public void setUpdateFileName(String fName) {
    this.fName = fName;
  }

  public String getUpdateFileName() {
    return this.fName;
  }

  /**
   * Value of dProgram at the last getDownloadProgram call; it is the baseline for the next delta.
   */
  private int beforeProgram = 0;

  public void setDownloadProgram(int value) {
    this.dProgram = value;
  }

  // 回傳自上次呼叫以來的進度增量
  public int getDownloadProgram() {
    // Example: set 30, read gives 30; set 75, read gives 45; read again with no new set gives 0. A
    // lower value than before gives a negative result.
    int result = dProgram - beforeProgram;

    // Moving the baseline is what makes each read a delta; without it every read would return the
    // total since 0.
    beforeProgram = dProgram;

    return result;
  }
}
