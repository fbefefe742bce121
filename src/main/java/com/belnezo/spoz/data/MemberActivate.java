/*
 * Holds a member account and its purchase flag, both as strings that Gson maps from "account" and
 * "is_buy". The two-argument constructor is for building one directly.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MemberActivate implements Serializable {

  @SerializedName("account")
  private String account; // 會員帳號

  @SerializedName("is_buy")
  private String isBuy; // 購買帳號

  public MemberActivate() {}

  /**
   * Stores both values as given, with no check for null or empty strings.
   */
  public MemberActivate(String account, String isBuy) {
    this.account = account;
    this.isBuy = isBuy;
  }

  public String getAccount() {
    return account;
  }

  public void setAccount(String account) {
    this.account = account;
  }

  public String getIsBuy() {
    return isBuy;
  }

  public void setIsBuy(String isBuy) {
    this.isBuy = isBuy;
  }
}
