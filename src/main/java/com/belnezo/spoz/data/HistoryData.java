/*
 * Holds one training session's results, which Gson maps by the annotated keys, together with four
 * lists of sensor summaries. Some setters fill missing values: the training code from the current
 * time in seconds, and the start and end times from the current time or, for an empty start time,
 * from the training code. Because of that, setTrainingCode should run before setStartTime("").
 * getHistoryJson builds the upload JSONObject and looks up the member's encoded code through
 * MemberDataDB, returning null when memberId matches no member.
 */
package com.belnezo.spoz.data;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryData implements Serializable {

  public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(
    "yyyy-MM-dd HH:mm:ss",
    Locale.getDefault()
  );

  /**
   * memberId is the local key used by getHistoryJson to find the member; isUpload is a local flag
   * that is not sent in the upload JSON.
   */
  private int memberId;
  private boolean isUpload;
  @SerializedName("body_parts")
  private String body_parts = "Hand"; // 使用哪個部位的歌曲跳舞

  /**
   * 0 means not set yet; setTrainingCode replaces any value at or below 0.
   */
  @SerializedName("training_code")
  private long trainingCode = 0;

  @SerializedName("video_code")
  private int videoCode;

  /**
   * Sent as "difficulty"; it is a float that defaults to 1, but setRating only accepts whole
   * numbers.
   */
  @SerializedName("difficulty")
  private float rating = 1; // 係數

  // 訓練時間
  @SerializedName("duration")
  private int duration;

  // 正確度
  @SerializedName("correct")
  private float correct;

  // 卡路里
  @SerializedName("calories")
  private float calories;

  // 評分
  @SerializedName("score")
  private int score;

  @SerializedName("result_score")
  private int resultScore;

  @SerializedName("live_path")
  private String livePath;

  @SerializedName("start_time")
  private String startTime;

  @SerializedName("end_time")
  private String endTime;

  @SerializedName("is_individual")
  private String isIndividual;

  /**
   * The four sensor lists start empty rather than null, so the size checks in getHistoryJson work
   * on a fresh object.
   */
  @SerializedName("max_gyroscope")
  private ArrayList<XyzData> maxGyroscope = new ArrayList<>();

  @SerializedName("max_gsensor")
  private ArrayList<XyzData> maxGsensor = new ArrayList<>();

  @SerializedName("avg_gyroscope")
  private ArrayList<XyzData> avgGyroscope = new ArrayList<>(); // 陀螺儀用量

  @SerializedName("avg_gsensor")
  private ArrayList<XyzData> avgGsensor = new ArrayList<>(); // G sensor X Y Z 數值

  public String getBody_parts() {
    return body_parts;
  }

  public void setBody_parts(String body_parts) {
    this.body_parts = body_parts;
  }

  public int getMemberId() {
    return memberId;
  }

  public void setMemberId(int memberId) {
    this.memberId = memberId;
  }

  public boolean isUpload() {
    return isUpload;
  }

  public void setUpload(boolean upload) {
    isUpload = upload;
  }

  public long getTrainingCode() {
    return trainingCode;
  }

  // 未給代碼時以目前時間 (秒) 作為代碼
  public void setTrainingCode(long trainingCode) {
    // Example: 0 or a negative code, with currentTimeMillis at 5,000,123, stores 5000, the current
    // time in whole seconds.
    if (trainingCode <= 0) {
      trainingCode = System.currentTimeMillis() / 1000;
    }
    this.trainingCode = trainingCode;
  }

  public int getVideoCode() {
    return videoCode;
  }

  public void setVideoCode(int videoCode) {
    this.videoCode = videoCode;
  }

  // 歌曲評分係數
  public float getRating() {
    return rating;
  }

  /**
   * The int is widened to the float field, so a rating set here never has a fraction.
   */
  public void setRating(int rating) {
    this.rating = rating;
  }

  public int getDuration() {
    return duration;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  // 正確度
  public String getCorrect() {
    // 保留小數點 1 位
    return String.format(Locale.getDefault(), "%.1f", correct);
  }

  /**
   * Values above 100 are capped, so 104.5 becomes 100. Lower values, including negatives, are kept
   * as given.
   */
  public void setCorrect(float correct) {
    if (correct > 100) {
      correct = 100;
    }
    this.correct = correct;
  }

  // 卡路里
  public String getCalories() {
    // 保留小數點 1 位
    return String.format(Locale.getDefault(), "%.1f", calories);
  }

  /**
   * Returns the raw float. getCalories formats it to one decimal with the default locale, so its
   * separator may be a comma.
   */
  public float getCalories_f() {
    return calories;
  }

  public void setCalories(float calories) {
    this.calories = calories;
  }

  public int getScore() {
    return score;
  }

  public void setScore(int score) {
    this.score = score;
  }

  public int getResultScore() {
    return resultScore;
  }

  public void setResultScore(int resultScore) {
    this.resultScore = resultScore;
  }

  public String getLivePath() {
    return livePath;
  }

  public void setLivePath(String livePath) {
    this.livePath = livePath;
  }

  public String getStartTime() {
    return startTime;
  }

  public void setStartTime(String startTime) {
    // A null start time becomes the current local time in DATE_TIME_FORMAT. Because the parameter
    // is reassigned, the contentEquals check below never sees null.
    if (startTime == null) {
      Calendar c = Calendar.getInstance();
      startTime = DATE_TIME_FORMAT.format(c.getTime());
    }
    this.startTime = startTime;
    // An empty start time is replaced by passing trainingCode to MyVariable.getTimeMillisToDate;
    // if the code is still 0, that is what gets passed.
    if (startTime.contentEquals("")) {
      this.startTime = MyVariable.getTimeMillisToDate(this.trainingCode);
    }
  }

  public String getEndTime() {
    return endTime;
  }

  public void setEndTime(String endTime) {
    // Only null is replaced with the current time; an empty string is stored as is.
    if (endTime == null) {
      Calendar r = Calendar.getInstance();
      endTime = DATE_TIME_FORMAT.format(r.getTime());
    }
    this.endTime = endTime;
  }

  public String getIsIndividual() {
    return isIndividual;
  }

  public void setIsIndividual(String isIndividual) {
    this.isIndividual = isIndividual;
  }

  public ArrayList<XyzData> getMaxGsensor() {
    return maxGsensor;
  }

  public void setMaxGsensor(ArrayList<XyzData> maxGsensor) {
    this.maxGsensor = maxGsensor;
  }

  public ArrayList<XyzData> getMaxGyroscope() {
    return maxGyroscope;
  }

  public void setMaxGyroscope(ArrayList<XyzData> maxGyroscope) {
    this.maxGyroscope = maxGyroscope;
  }

  public ArrayList<XyzData> getAvgGsensor() {
    return avgGsensor;
  }

  public void setAvgGsensor(ArrayList<XyzData> avgGsensor) {
    this.avgGsensor = avgGsensor;
  }

  public ArrayList<XyzData> getAvgGyroscope() {
    return avgGyroscope;
  }

  public void setAvgGyroscope(ArrayList<XyzData> avgGyroscope) {
    this.avgGyroscope = avgGyroscope;
  }

  @Override
  public String toString() {
    // Lists every field except body_parts. The sensor lists print through ArrayList.toString,
    // which uses each XyzData's own toString.
    final StringBuffer sb = new StringBuffer("HistoryData{");
    sb.append("memberId='").append(memberId).append('\'');
    sb.append(", isUpload=").append(isUpload);
    sb.append(", trainingCode=").append(trainingCode);
    sb.append(", videoCode=").append(videoCode);
    sb.append(", rating=").append(rating);
    sb.append(", duration=").append(duration);
    sb.append(", correct=").append(correct);
    sb.append(", calories=").append(calories);
    sb.append(", score=").append(score);
    sb.append(", resultScore=").append(resultScore);
    sb.append(", livePath='").append(livePath).append('\'');
    sb.append(", startTime='").append(startTime).append('\'');
    sb.append(", endTime='").append(endTime).append('\'');
    sb.append(", isIndividual='").append(isIndividual).append('\'');
    sb.append(", maxGyroscope='").append(maxGyroscope).append('\'');
    sb.append(", maxGsensor='").append(maxGsensor).append('\'');
    sb.append(", avgGyroscope='").append(avgGyroscope).append('\'');
    sb.append(", avgGsensor='").append(avgGsensor).append('\'');
    sb.append('}');
    return sb.toString();
  }

  /**
   * [getHistoryJson 將總結數值變成 json 格式]
   *
   * @param context
   * @return 會員不存在時回傳 null
   */
  public JSONObject getHistoryJson(Context context) {
    JSONObject obj = new JSONObject();
    try {
      // The member lookup runs first, so no JSON is built for an unknown memberId and the caller
      // gets null.
      String memberId1 = getMemberData_by_MemberId(memberId, context);
      if (memberId1 == null) {
        return null;
      }
      // The "email" key carries the member's encoded member code from MemberDataDB.
      obj.put("email", memberId1);
      obj.put("training_code", trainingCode);
      obj.put("video_code", videoCode);
      obj.put("difficulty", rating);
      obj.put("duration", duration);
      // correct and calories are sent as raw floats, not as the one-decimal strings their getters
      // return.
      obj.put("correct", correct);
      obj.put("calories", calories);
      obj.put("score", score);
      obj.put("result_score", resultScore);
      obj.put("start_time", startTime);
      obj.put("end_time", endTime);
      // add_time is sent with the same value as end_time.
      obj.put("add_time", endTime);
      obj.put("is_individual", isIndividual);
      // A list is sent only when it has exactly one element, as that element's toString. An empty
      // list or one with two entries sends "".
      obj.put(
        "max_gyroscope",
        getMaxGyroscope().size() == 1 ? getMaxGyroscope().get(0).toString() : ""
      );
      obj.put(
        "max_gsensor",
        getMaxGsensor().size() == 1 ? getMaxGsensor().get(0).toString() : ""
      );
      obj.put(
        "avg_gyroscope",
        getAvgGyroscope().size() == 1 ? getAvgGyroscope().get(0).toString() : ""
      );
      obj.put(
        "avg_gsensor",
        getAvgGsensor().size() == 1 ? getAvgGsensor().get(0).toString() : ""
      );
      obj.put("body_parts", body_parts); // 部位
      // rawdata_url is always sent empty.
      obj.put("rawdata_url", "");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return obj;
  }

  /**
   * [getMemberData_by_MemberId 取得會員的 MemberCode]
   *
   * @param id memberId
   * @return 沒有該會員時回傳 null
   */
  private String getMemberData_by_MemberId(int id, Context context) {
    // Opens a database helper for this single lookup and closes it before the result is examined.
    MemberDataDB db = new MemberDataDB(context);
    MemberData data = db.getMember(id);
    db.close();
    // 沒有該會員 (未建立)
    if (data != null) {
      return data.getMemberCode_Encode();
    } else {
      return null;
    }
  }
}
