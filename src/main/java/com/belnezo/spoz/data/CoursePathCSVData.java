/*
 * Holds where a member's course CSV lives, along with the member id, member code and a next-update
 * time. The member code stays encrypted and is decrypted on read. member_id is kept as Base64 of
 * UTF-8 text: setMember_Id_decode encodes plain input and getMember_id_decode reverses it.
 */
package com.belnezo.spoz.data;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;
import com.belnezo.spoz.api.ApiEncrypt;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/* Api 課表CSV路徑需要用到物件 */
public class CoursePathCSVData implements Serializable {

    @SerializedName("member_id")
    public String member_id;
    @SerializedName("member_code")
    public String member_code = "";
    @SerializedName("course_csv_path")
    public String course_csv_path;

    public long nextUpdateTime = 0;

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }
    public void setMember_code(String member_code) {
        this.member_code = member_code;
    }
    public void setCourse_csv_path(String course_csv_path) {
        this.course_csv_path = course_csv_path;
    }
    public void setNextUpdateTime(long nextUpdateTime) {
        this.nextUpdateTime = nextUpdateTime;
    }
    public String getMember_id() {
        return member_id;
    }
    public String getMember_code() {
        return member_code;
    }
    public String getCourse_csv_path() {
        return course_csv_path;
    }
    public long getNextUpdateTime() {
        return nextUpdateTime;
    }
    public String getMember_code_decode() { //回傳解密後
        return ApiEncrypt.decryptData(member_code);
    }
    /**
     * The raw value must be assigned first because getMember_id_Base64 reads the field. For
     * example, "ab" ends up stored as "YWI=".
     */
    public void setMember_Id_decode(String member_id) { //將解密的資料轉成 base64
        this.member_id = member_id;
        this.member_id = getMember_id_Base64();
    }
    public String getMember_id_Base64() {
        String base64 = "";
        try {
            // Base64.DEFAULT wraps long output and ends it with a newline, so newlines are
            // stripped to keep the value on one line.
            base64 = Base64.encodeToString(member_id.getBytes("UTF-8"), Base64.DEFAULT).replace("\n", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return base64;
    }
    public String getMember_id_decode() { //回傳 base64 解密後
        // Base64.decode throws IllegalArgumentException on text that is not Base64, and it is not
        // caught here. If UTF-8 is unavailable, the raw member_id is returned instead.
        byte[] data = Base64.decode(member_id, Base64.DEFAULT);
        String text = member_id;
        try {
            text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }
}
