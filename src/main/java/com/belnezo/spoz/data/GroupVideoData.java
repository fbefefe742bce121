/*
 * Holds one video code with its type and a deletion flag that Gson reads as strings. pk is stored
 * as a long but is set here from an int.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GroupVideoData implements Serializable {

  private long pk;
  @SerializedName("video_code")
  private int videoCode;
  @SerializedName("video_type")
  private String videoType;
  @SerializedName("is_del")
  private String isDel;

  public long getPk() {
    return pk;
  }

  /**
   * The int argument is widened to the long field; a value outside the int range can only come
   * from deserialization.
   */
  public void setPk(int pk) {
    this.pk = pk;
  }

  public int getVideoCode() {
    return videoCode;
  }

  public void setVideoCode(int videoCode) {
    this.videoCode = videoCode;
  }

  public String getVideoType() {
    return videoType;
  }

  public void setVideoType(String videoType) {
    this.videoType = videoType;
  }

  public String getIsDel() {
    return isDel;
  }

  public void setIsDel(String isDel) {
    this.isDel = isDel;
  }
}
