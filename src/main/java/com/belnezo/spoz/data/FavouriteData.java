/*
 * Records one favourite-course change for an account: a favourite code, video code, calories text,
 * an add-or-delete marker, the time it was added and an upload flag, mapped by Gson to the keys
 * shown. The account is kept encrypted. setAccount encrypts plain input, getAccount_Decode
 * decrypts it, and toString prints the decrypted account together with the video code.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.library.MyVariable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FavouriteData implements Serializable {
    /**
     * One shared formatter for yyyy-MM-dd HH:mm:ss text in the device's default locale. Because it
     * is static, it is not serialised with the object.
     */
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    @SerializedName("favourite_code")
    private Long favouriteCode;

    @SerializedName("account")
    private String account;

    @SerializedName("video_code")
    private int videoCode;

    // 紀錄course的總體消耗卡洛里
    @SerializedName("calories")
    private String calories;

    // 紀錄增加或刪除
    @SerializedName("add_or_del")
    private String addOrDel;

    // APP增加課程的時間
    @SerializedName("add_time")
    private String addTime;

    // 判斷資料是否有被上傳到ins
    @SerializedName("ins_upload")
    private int insUpload;

    public Long getFavouriteCode() {
        return favouriteCode;
    }

    public String getAccount_Encode() {
        return account;
    }

    public String getAccount_Decode() {
        return ApiEncrypt.decryptData(account);
    }

    public int getVideoCode() {
        return videoCode;
    }

    public String getCalories() {
        return calories;
    }

    public String getAddOrDel() {
        return addOrDel;
    }

    public String getAddTime() {
        return addTime;
    }

    public int getInsUpload() {
        return insUpload;
    }

    /**
     * A value that MyVariable.getDataHaveEncode reports as encoded is kept unchanged. Anything
     * else is encrypted through ApiEncrypt first.
     */
    public void setAccount(String account) {
        if (!MyVariable.getDataHaveEncode(account))
            this.account = ApiEncrypt.encryptData(account);
        else
            this.account = account;
    }

    public void setAddOrDel(String addOrDel) {
        this.addOrDel = addOrDel;
    }

    public void setFavouriteCode(Long favouriteCode) {
        this.favouriteCode = favouriteCode;
    }

    public void setInsUpload(int insUpload) {
        this.insUpload = insUpload;
    }

    public void setVideoCode(int videoCode) {
        this.videoCode = videoCode;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    @Override
    public String toString() {
        return "account=" + getAccount_Decode() + " favouriteCode=" + getVideoCode();
    }
}
