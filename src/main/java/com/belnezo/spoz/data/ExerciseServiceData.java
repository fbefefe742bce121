/*
 * Describes a service period for an app: service and program types, a product item, an encrypted
 * account, and enable and deadline dates. Each date is held both as a string and as milliseconds.
 * The milliseconds setters store the number and rewrite the string through
 * MyVariable.getMillisecondsToStringTime, while the string setters leave the milliseconds
 * untouched. The _YYYYMMDD getters cut the stored strings to their first ten characters.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.library.MyVariable;

import java.io.Serializable;

/* 檢查服務期間 */
public class ExerciseServiceData implements Serializable {

    @SerializedName("app_name")
    private String app_name = "";
    @SerializedName("service_type")
    private String service_type = "";
    @SerializedName("program_type")
    private String program_type = "";
    @SerializedName("enable_date")
    private String enable_date = "";
    @SerializedName("deadline_date")
    private String deadline_date = "";

    private String product_item = "";
    /**
     * This field has no SerializedName, so Gson uses the field name. The value held here is always
     * the encrypted form.
     */
    private String account = "";

    private long enable_date_milliseconds = 0; //日期轉毫秒使用
    private long deadline_date_milliseconds = 0; //日期轉毫秒使用

    public void setAccount(String account) {
        // Plain input is encrypted once. A value that MyVariable.getDataHaveEncode reports as
        // encoded is kept as is.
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


    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }
    public String getApp_name() {
        return app_name;
    }
    public void setService_type(String service_type) {
        this.service_type = service_type;
    }
    public String getService_type() {
        return service_type;
    }
    public void setProgram_type(String program_type) {
        this.program_type = program_type;
    }
    public String getProgram_type() {
        return program_type;
    }

    /**
     * This keeps both representations in step. Calling setEnable_date afterwards lets the string
     * and the milliseconds disagree.
     */
    public void setEnable_date_milliseconds(long enable_date_milliseconds) {
        this.enable_date_milliseconds = enable_date_milliseconds;
        setEnable_date( MyVariable.getMillisecondsToStringTime(enable_date_milliseconds) );
    }
    public long getEnable_date_milliseconds() {
        return enable_date_milliseconds;
    }
    public void setEnable_date(String enable_date) {
        this.enable_date = enable_date;
    }
    public String getEnable_date() {
        return enable_date;
    }
    public String getEnable_date_YYYYMMDD(){
        // Ten is the length of a yyyy-MM-dd prefix. For example, a 19-character date-time string
        // keeps its first 10, while anything shorter, including an empty string, is returned
        // whole.
        int realPosition = 10;
        if (enable_date.length() >= realPosition)
            return enable_date.substring(0, realPosition);
        else
            return enable_date;
    }
    public String getDeadline_date_YYYYMMDD(){
        int realPosition = 10;
        if (deadline_date.length() >= realPosition)
            return deadline_date.substring(0, realPosition);
        else
            return deadline_date;
    }

    public void setDeadline_date_milliseconds(long deadline_date_milliseconds) {
        this.deadline_date_milliseconds = deadline_date_milliseconds;
        setDeadline_date( MyVariable.getMillisecondsToStringTime(deadline_date_milliseconds) );
    }
    public long getDeadline_date_milliseconds() {
        return deadline_date_milliseconds;
    }
    public void setDeadline_date(String deadline_date) {
        this.deadline_date = deadline_date;
    }
    public String getDeadline_date() {
        return deadline_date;
    }
    public void setProduct_item(String product_item) {
        this.product_item = product_item;
    }
    public String getProduct_item() {
        return product_item;
    }
}
