/*
 * Holds one slot in a Bluetooth partner group: its index, group_id, bind_ble value, account and
 * bound member code. Member codes are kept encoded. setDecryptMemberCode normalises and encrypts
 * incoming values, the getters substitute an empty string for null, and haveUserBind tests whether
 * a member occupies the slot.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.library.MyVariable;

import java.io.Serializable;

public class BLEGroupItemData implements Serializable {
    @SerializedName("memberCode")
    public String memberCode = "";

    @SerializedName("index")
    public int index;
    @SerializedName("bind_ble")
    public String bind_ble;
    public String account = "";

    @SerializedName("group_id")
    public long group_id;

    /**
     * Unlike setDecryptMemberCode, this stores the account exactly as given. Callers therefore
     * pass the encoded form so that getAccount_Decode can decrypt it.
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

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
    }

    public long getGroup_id() {
        return group_id;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    /*** 原本的 memberCode 為解密狀態，所以在此加密*/
    public void setDecryptMemberCode(String memberCode) {
        // Null, the empty string and the literal text "false" all clear the code to an empty
        // string, which haveUserBind then treats as unbound.
        if (memberCode==null) {
            this.memberCode = "";
        }else if (memberCode.contentEquals("") || memberCode.contentEquals("false")){
            this.memberCode = "";
        }else {
            if (!MyVariable.getDataHaveEncode(memberCode))
                this.memberCode = ApiEncrypt.encryptData(memberCode);
            else
                this.memberCode = memberCode;
        }
    }

    public String getMemberCode_Encode() {
        return memberCode != null ? memberCode : "";
    }

    public String getMemberCode_Decode() {
        return memberCode != null ? ApiEncrypt.decryptData(memberCode) : "";
    }

    /*** 這個夥伴組是否已有使用者綁定***/
    public boolean haveUserBind() {
        // A null memberCode is replaced by an empty string as a side effect. The literal text
        // "null" also counts as no binding.
        boolean result = true;
        if (memberCode == null) {
            memberCode = "";
            result = false;
        }else if (memberCode.contentEquals("null")) {
            result = false;
        }else if (memberCode.contentEquals("")) {
            result = false;
        }
        return result;
    }

    public void setBind_ble(String bind_ble) {
        this.bind_ble = bind_ble;
    }
    public String getBind_ble() {
        return bind_ble;
    }



}
