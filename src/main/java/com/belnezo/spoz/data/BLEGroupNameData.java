/*
 * Describes a named Bluetooth partner group: its id, name, owning account, upload flag, member
 * count and IS_CURRENT flag, all mapped by Gson to the keys shown. Only the account has extra
 * handling: it is stored exactly as given and decrypted through ApiEncrypt when read with
 * getAccount_Decode.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;
import com.belnezo.spoz.api.ApiEncrypt;

import java.io.Serializable;

public class BLEGroupNameData implements Serializable {

    @SerializedName("group_id")
    private long group_id = 0;
    @SerializedName("group_name")
    private String group_name;
    @SerializedName("account")
    private String account;
    @SerializedName("is_upload")
    private int is_upload;
    @SerializedName("number_people")
    private int number_people;
    @SerializedName("IS_CURRENT")
    private int IS_CURRENT;

    /**
     * No encryption is applied here, so the value passed in should already be the encoded form
     * that getAccount_Decode expects.
     */
    public void setAccount(String account) {
        this.account =  account;
    }
    public String getAccount_Encode() {
        return account;
    }
    public String getAccount_Decode() {
        return ApiEncrypt.decryptData(account);
    }

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
    }
    public long getGroup_id() {
        return group_id;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }
    public String getGroup_name() {
        return group_name;
    }

    public void setIs_upload(int is_upload) {
        this.is_upload = is_upload;
    }
    public int getIs_upload() {
        return is_upload;
    }

    public void setNumber_people(int number_people) {
        this.number_people = number_people;
    }
    public int getNumber_people() {
        return number_people;
    }

    public void setIS_CURRENT(int IS_CURRENT) {
        this.IS_CURRENT = IS_CURRENT;
    }
    public int getIS_CURRENT() {
        return IS_CURRENT;
    }
}
