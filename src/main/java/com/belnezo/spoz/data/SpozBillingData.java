/*
 * Holds one billing or subscription record as a serializable bean of private fields with plain
 * getters and setters and no logic between them. Every String field starts non-null, so a new
 * instance reads as empty strings and zeros rather than nulls. unit, app_name and systemkind have
 * getters only, so within this class they keep their initial values.
 */
package com.belnezo.spoz.data;

import java.io.Serializable;

public class SpozBillingData implements Serializable {
    /**
     * The setters store what they receive unchanged, so passing null replaces the non-null default
     * with null.
     */
    private String language = "";
    private String paykind = "";
    /**
     * Kept as a String with default "1"; with no setter, getUnit returns this value unless the
     * object arrives by deserialization holding another.
     */
    private String unit = "1"; //單位金額
    private String startday = "";                  //開始的日期
    /**
     * Stored apart from startday; nothing here keeps the text date and this millisecond value
     * consistent, so callers must set both.
     */
    private long startTimeMillis = 0;
    private String endday = "";                     //到期日
    /**
     * Like startTimeMillis, this is independent of endday and stays 0 until setExpiryTimeMillis is
     * called.
     */
    private long expiryTimeMillis = 0;
    private String email = "";
    private String app_name = "spoz";
    private String product_item = ""; //產品項目
    /**
     * Defaults to 1 rather than 0, so a record that is never set still carries a contract time of
     * 1.
     */
    private int contract_time = 1; //產品的使用初約時間
    private String systemkind = "1";
    private String orderid = "";                    //訂單
    private String gmail = "";
    private String product_token = "";
    private String qrcodestr = "";
    private String Sku = "";
    private String purchaseToken = "";
    private String signature = "";
    /**
     * Upload flag held as an int that starts at 0; the class gives no meaning to any other value.
     */
    private int IsUpload = 0;


    public void  setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public void setPaykind(String paykind) {
        this.paykind = paykind;
    }

    public String getPaykind() {
        return paykind;
    }

    public String getUnit() {
        return unit;
    }

    public void setStartday(String startday) {
        this.startday = startday;
    }

    public String getStartday() {
        return startday;
    }

    public void setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public void setEndday(String endday) {
        this.endday = endday;
    }

    public String getEndday() {
        return endday;
    }

    public void setExpiryTimeMillis(long expiryTimeMillis) {
        this.expiryTimeMillis = expiryTimeMillis;
    }

    public long getExpiryTimeMillis() {
        return expiryTimeMillis;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setProduct_item(String product_item) {
        this.product_item = product_item;
    }

    public String getProduct_item() {
        return product_item;
    }

    public void setContract_time(int contract_time) {
        this.contract_time = contract_time;
    }

    public int getContract_time() {
        return contract_time;
    }

    public String getSystemkind() {
        return systemkind;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setGmail(String gmail) {
        this.gmail = gmail;
    }

    public String getGmail() {
        return gmail;
    }

    public void setProduct_token(String product_token) {
        this.product_token = product_token;
    }

    public String getProduct_token() {
        return product_token;
    }

    public void setQrcodestr(String qrcodestr) {
        this.qrcodestr = qrcodestr;
    }

    public String getQrcodestr() {
        return qrcodestr;
    }

    public void setSku(String sku) {
        Sku = sku;
    }

    public String getSku() {
        return Sku;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }

    public void setIsUpload(int IsUpload) {
        this.IsUpload = IsUpload;
    }

    public int getIsUpload() {
        return IsUpload;
    }
}
