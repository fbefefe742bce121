/*
 * Describes one recommended video or course mapped from video_code, video_type and is_course, and
 * attaches that video's local data and name. Setting the code loads both at once through
 * VideoDataDB and VideoNameDB, using MyVariable.NowActivity as context. The getters load them on
 * first use when the field was filled some other way, such as by Gson. getJSONObject writes the
 * three raw fields back out.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.library.MyVariable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推薦課程
 */
public class RecommendedCoursesData implements Serializable {

    /**
     * 影片代碼
     */
    @SerializedName("video_code")
    private String video_code;

    public void setVideo_code(String video_code) {
        this.video_code = video_code;
        // Each call repeats both lookups and replaces anything cached; video_code must parse as an
        // int or Integer.valueOf throws NumberFormatException.
        setVideo();
    }

    public String getVideo_code() {
        return this.video_code;
    }

    /**
     * 影片類型
     */
    @SerializedName("video_type")
    private String video_type;

    public void setVideo_type(String video_type) {
        this.video_type = video_type;
    }

    public String getVideo_type() {
        return this.video_type;
    }

    /**
     * 是否為課程
     */
    @SerializedName("is_course")
    private String is_course = "0";

    public void setIs_course(String is_course) {
        this.is_course = is_course;
    }

    public String getIs_course() {
        return this.is_course;
    }
    public boolean getIsCourse(){
        // Only exactly "1" is true; a JSON null for is_course would replace the "0" default and
        // make contentEquals throw.
        if(is_course.contentEquals("1")){ return  true;}
        else{ return  false;}
    }

    /**
     * 影片內容
     */
    private VideoData videoData = null;
    public VideoData getVideoData(){
        // Loads on the first call when setVideo_code was bypassed; a lookup that returns null is
        // repeated on the next call.
        if(videoData == null){
           int code = Integer.valueOf(video_code);
            VideoDataDB videoDataDB = new VideoDataDB(MyVariable.NowActivity);
            videoData = videoDataDB.getData(code);
            videoDataDB.close();
        }
        return videoData;
    }

    /**
     * 影片名稱
     */
    private VideoName videoName = null;
    /**
     * Like getVideoData, this path closes its VideoNameDB after the lookup.
     */
    public VideoName getVideoName() {
        if(videoName == null){
            int code = Integer.valueOf(video_code);
            VideoNameDB videoNameDB = new VideoNameDB(MyVariable.NowActivity);
            // The name is fetched in the BaseApplication.language current at load time and cached,
            // so a later language change is not reflected.
            videoName = videoNameDB.getVideoName(code, BaseApplication.language);
            videoNameDB.close();
        }
        return videoName;
    }
    private void setVideo(){
        int code = Integer.valueOf(video_code);
        VideoDataDB videoDataDB = new VideoDataDB(MyVariable.NowActivity);
        videoData = videoDataDB.getData(code);
        videoDataDB.close();

        VideoNameDB videoNameDB = new VideoNameDB(MyVariable.NowActivity);
        videoName = videoNameDB.getVideoName(code, BaseApplication.language);
        videoNameDB.close();
    }

    public JSONObject getJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("video_code",video_code);
        object.put("video_type",video_type);
        object.put("is_course",is_course);
        return object;
    }

}
