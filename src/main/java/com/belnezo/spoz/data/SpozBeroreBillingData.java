/*
 * Carries one billing record as eight string fields that Gson maps to email, app_name, platform,
 * startday, endday, orderid, gmail and product_token. Each field starts as an empty string, so a
 * new object, or one read from JSON missing a key, returns "" for that field. An explicit JSON
 * null or a setter call with null can still leave a field null.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SpozBeroreBillingData implements Serializable {

	
	@SerializedName("email")
    private String email  = "";
    public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	@SerializedName("app_name")
    private String app_name  = "";
    public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public String getApp_name() {
		return app_name;
	}

	@SerializedName("platform")
    private String platform  = "";
    public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getPlatform() {
		return platform;
	}

	@SerializedName("startday")
    private String startday  = "";
    public void setStartday(String startday) {
		this.startday = startday;
	}

	public String getStartday() {
		return startday;
	}

	@SerializedName("endday")
    private String endday  = "";
    public void setEndday(String endday) {
		this.endday = endday;
	}

	public String getEndday() {
		return endday;
	}

	@SerializedName("orderid")
    private String orderid  = "";
    public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getOrderid() {
		return orderid;
	}

	@SerializedName("gmail")
    private String gmail  = "";
    public void setGmail(String gmail) {
		this.gmail = gmail;
	}

	public String getGmail() {
		return gmail;
	}

	@SerializedName("product_token")
    private String product_token  ="";
    public void setProduct_token(String product_token) {
		this.product_token = product_token;
	}
    
    public String getProduct_token() {
		return product_token;
	}

}
