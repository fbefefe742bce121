/*
 * Describes a Bluetooth device binding for an account: an index, a bind_ble value and a timestamp.
 * The account is kept encrypted: setAccount encrypts plain input and getAccount_Decode decrypts it
 * on read.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.library.MyVariable;

public class BLECommunityDeviceData {
    private String account;
    @SerializedName("index")
    public int index;
    @SerializedName("bind_ble")
    public String bind_ble;

    private long timestamps;

    /**
     * Input that MyVariable.getDataHaveEncode reports as encoded is stored unchanged. Anything
     * else goes through ApiEncrypt.encryptData first.
     */
    public void setAccount(String account) {
        if (!MyVariable.getDataHaveEncode(account))
            this.account = ApiEncrypt.encryptData(account);
        else
            this.account = account;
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

    public void setBind_ble(String bind_ble) {
        this.bind_ble = bind_ble;
    }

    public String getBind_ble() {
        return this.bind_ble;
    }

    public void setTimestamps(long timestamps) {
        this.timestamps = timestamps;
    }
    /**
     * Stamps the object with the current wall-clock time in milliseconds since the epoch.
     */
    public void setInitTimestamps() {
        this.timestamps = System.currentTimeMillis();
    }
    public long getTimestamps() {
        return this.timestamps;
    }


}
