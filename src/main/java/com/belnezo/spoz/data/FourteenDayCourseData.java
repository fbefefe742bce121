/*
 * Holds a member's training schedule as JSON text in training_content, along with a sort order,
 * member code and member id. setTrainingContentToDailyData parses that text into DailyData objects
 * and publishes them to the shared Parameter.dailyData and Parameter.setOfflineDaily.
 * setDailyDataToTrainingContent goes the other way, building a JSONArray from a list.
 */
package com.belnezo.spoz.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.belnezo.spoz.library.Parameter;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FourteenDayCourseData implements Serializable {
    @SerializedName("training_sort")
    public int training_sort = 0;
    @SerializedName("member_code")
    public String member_code;
    @SerializedName("member_id")
    public String member_id = "";
    @SerializedName("training_content")
    public String training_content = "";

    public void setTraining_sort(int training_sort) {
        this.training_sort = training_sort;
    }

    public void setMember_code(String member_code) {
        this.member_code = member_code;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setTraining_content(String training_content) {
        this.training_content = training_content;
    }

    public void setPreCourse(String training_content) {
        /* 當 training_content 還沒有設定值，才可以用儲存的值給 training_content */
        if (this.training_content.contentEquals("[]")) {
            this.training_content = training_content;
        }
    }

    public int getTraining_sort() {
        return training_sort;
    }

    public String getMember_code() {
        return member_code;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getTraining_content() {
        return training_content;
    }

    public void setTrainingContentToDailyData() {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass preserves the ArrayList<DailyData> element type, which
        // Gson needs to build DailyData objects rather than generic maps.
        Type listType = new TypeToken<ArrayList<DailyData>>() {
        }.getType();
        // Gson fills the camelCase or snake_case fields of DailyData depending on which keys are
        // present. The list replaces Parameter.dailyData, so other code reading that static sees
        // it.
        Parameter.dailyData = gson.fromJson(training_content, listType);
        Parameter.setOfflineDaily(Parameter.dailyData);
    }

    public JSONArray setDailyDataToTrainingContent(ArrayList<DailyData> dailyData) {
        JSONArray jsonArray = new JSONArray();
        for (DailyData daily : dailyData) {
            JSONObject object = new JSONObject();
            try {
                // Values come through the getters, so the snake_case fallbacks are already
                // resolved and only camelCase keys are written. Video time and difficulty are left
                // out, and training_content itself is not changed.
                object.put("videoType", daily.getVideoType());
                object.put("videoCode", daily.getVideoCode());
                object.put("bodyParts", daily.getBodyParts());
                object.put("isFinished", daily.isFinished());
                // Each entry is added only after all four puts succeed, so an entry whose put
                // fails is left out.
                jsonArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }
}
