/*
 * Stores the last known update timestamp for one video type as a decimal string and tells whether
 * a timestamp from the API is newer.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GroupVideoTimestampData implements Serializable {

  private int pk;
  @SerializedName("video_type")
  private String videoType;
  // 歌曲更新 Timestamp
  @SerializedName("timestamps")
  private String timesTamps;

  /**
   * Starting at "0" means a new record treats any positive API timestamp as newer.
   */
  public GroupVideoTimestampData() {
    this.timesTamps = "0";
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

  public String getTimesTamps() {
    return timesTamps;
  }

  public void setTimesTamps(String timesTamps) {
    this.timesTamps = timesTamps;
  }

  // API timestamp ,比對現有記錄，
  public boolean getIsNewTimesTamps(String apiTimestamp) {
    // Both strings are parsed as long. For example, API "1700" against stored "1650" gives true,
    // and an equal value gives false. A null or non-numeric string throws NumberFormatException.
    return Long.valueOf(apiTimestamp) > Long.valueOf(timesTamps);
  }
}
