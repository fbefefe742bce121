/*
 * Maps the same "account" and "is_buy" keys as MemberActivate, but reads account as an int. It
 * also adds a long pk, which Gson maps by its field name.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MemberActivateData implements Serializable {

  @SerializedName("account")
  private int account; // 企業帳號
  @SerializedName("is_buy")
  private String isBuy; // 購買帳號
  private long pk;

  public long getPk() {
    return pk;
  }

  /**
   * The int argument is widened to the long pk field.
   */
  public void setPk(int pk) {
    this.pk = pk;
  }

  public int getAccount() {
    return account;
  }

  public void setAccount(int account) {
    this.account = account;
  }

  public String getIsBuy() {
    return isBuy;
  }

  public void setIsBuy(String isBuy) {
    this.isBuy = isBuy;
  }
}
