/*
 * Records one offline training session whose courses are stored as three parallel comma-separated
 * strings: video codes, video types and finish flags. Each getVideo* method splits its string once
 * and caches the array, so the entries at one index describe one course. getJSONObjectCourse joins
 * those entries into JSON, and IsFinishAll scans the flags. The Base64 member id and the app name
 * are worked out on first use and then cached.
 */
package com.belnezo.spoz.data;

import com.belnezo.spoz.protocol.Global;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 離線訓練
 */
public class OfflineCourseData implements Serializable {
    public void setTrainingDate(String trainingDate) {
        TrainingDate = trainingDate;
    }
    public void setTrainingTime(Long trainingTime) {
        TrainingTime = trainingTime;
    }
    public void setMemberCode(String memberCode) {
        MemberCode = memberCode;
    }
    public void setMember_id(String member_id) {
        Member_id = member_id;
    }
    public void setTrainingVideoCode(String trainingVideoCode) {
        TrainingVideoCode = trainingVideoCode;
    }
    public void setTrainingVideoType(String trainingVideoType) {
        TrainingVideoType = trainingVideoType;
    }
    public void setTrainingVideoCodeIsFinish(String trainingVideoCodeIsFinish) {
        TrainingVideoCodeIsFinish = trainingVideoCodeIsFinish;
    }
    public void setIsUpload(int isUpload) {
        IsUpload = isUpload;
    }

    public String getTrainingDate() {
        return TrainingDate;
    }
    public Long getTrainingTime() {
        return TrainingTime;
    }
    public String getMemberCode() {
        return MemberCode;
    }
    public String getMember_id() {
        return Member_id;
    }
    public  String getMember_id_base64(){
        // Encoded once and cached, e.g. member id "12" gives "MTI=" once the newline is removed;
        // later setMember_id calls do not change the cached value.
        if(Base64MemberId == null){
            String member_id_base64 = "";
            try {
                member_id_base64 = android.util.Base64.encodeToString(Member_id.getBytes("UTF-8"),
                        android.util.Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            member_id_base64 = member_id_base64.replace("\n","");
            Base64MemberId = member_id_base64;
        }
        return Base64MemberId;
    }


    public String getTrainingVideoCode() {
        return TrainingVideoCode;
    }
    public String getTrainingVideoType() {
        return TrainingVideoType;
    }
    public String getTrainingVideoCodeIsFinish() {
        return TrainingVideoCodeIsFinish;
    }
    public int getIsUpload() {
        return IsUpload;
    }

    public String getAppName(){
        if(appName == null) {
        	// Chosen on the first call from Global.IsCommunity and then fixed for this object,
        	// even if that flag changes later.
        	if(Global.IsCommunity) {
        		appName = "spoz_community";
        	} else {
        		appName = "spoz";
        	}
        }
        return appName;
    }

    /*
    training_video_code:"0","training_video_type"："a";"is_finished":"1"}
     */
    public String[] getVideoCodes(){
        if(videoCodes == null){
            // Split on commas and cached, e.g. "3,7,12" gives ["3","7","12"]; a later
            // setTrainingVideoCode does not refresh the array.
            videoCodes = TrainingVideoCode.split(",");
        }
        return videoCodes;
    }
    public String[] getVideoTypes(){
        if(VideoTypes == null){
            VideoTypes = TrainingVideoType.split(",");
        }
        return VideoTypes;
    }
    public String[] getVideoCodeIsFinish(){
        if(videoCodeIsFinish == null){
            // TrainingVideoCodeIsFinish has no initial value, so setTrainingVideoCodeIsFinish must
            // run first or split throws NullPointerException.
            videoCodeIsFinish = TrainingVideoCodeIsFinish.split(",");
        }
        return videoCodeIsFinish;
    }
    public void setUpdateVideoCodeIsFinish(int index){

        String[] temp = getVideoCodeIsFinish();
        // Writes into the cached array only; the TrainingVideoCodeIsFinish text keeps its old
        // flags. For flags "0,0" with index 1, the array becomes ["0","1"], and an index past the
        // end throws ArrayIndexOutOfBoundsException.
        temp[index] = "1";
        videoCodeIsFinish = temp;
    }

    public int getMaxCourseSize(){
        // The course count comes from the finish flags; getJSONObjectCourse indexes the code and
        // type arrays with the same index, so they need at least as many entries.
        return getVideoCodeIsFinish().length;
    }

    public JSONObject getJSONObjectCourse(int index) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("video_type",getVideoTypes()[index]);
        object.put("video_code",getVideoCodes()[index]);
        // The literal "spoz" is written here, not getAppName().
        object.put("app_name","spoz");
        object.put("is_finished",getVideoCodeIsFinish()[index]);
        return object;
    }

    public boolean IsFinishAll(){
        boolean all = true;
        for(String value : getVideoCodeIsFinish()){
            // Any flag other than exactly "1" counts as unfinished, so "1,1,0" gives false and
            // "1,1,1" gives true.
            if(!value.contentEquals("1")){
                all = false;
                break;
            }
        }
        return  all;
    }

    private String appName;
    private String[] videoCodes;
    private  String[] VideoTypes;
    private  String[] videoCodeIsFinish;

    private String TrainingDate = "";
    private Long TrainingTime;
    private String MemberCode = "";
    private String Member_id = "";
    private String Base64MemberId;
    private String TrainingVideoCode = "";
    private String TrainingVideoType = "";
    private String TrainingVideoCodeIsFinish;
    private int IsUpload = 0;
}
