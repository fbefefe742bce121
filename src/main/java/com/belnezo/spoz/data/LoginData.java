/*
 * Holds one login record whose account, password and name are kept as stored, encrypted strings.
 * The _Encode getters return the stored value, and the _Decode getters pass it through
 * ApiEncrypt.decryptData. The class has no Gson annotations and is not Serializable.
 */
package com.belnezo.spoz.data;

import com.belnezo.spoz.api.ApiEncrypt;

public class LoginData {

  private String account = null;
  private String password;
  private String name;
  private String communityId;
  private String timeStamp;

  public LoginData() {}

  /**
   * @param account 帳號
   * @param password 密碼
   * @param name 名字
   * @param loginFrom 來源
   * @param loginTime 時間
   */
  public LoginData(String account, String password, String name, String loginFrom, String loginTime) {
    // loginFrom is stored as communityId and loginTime as timeStamp.
    this.account = account;
    this.password = password;
    this.name = name;
    this.communityId = loginFrom;
    this.timeStamp = loginTime;
  }

  /**
   * Returns the stored account without decryption, or "" when it was never set.
   */
  public String getAccount_Encode() {
    return account == null ? "" : account;
  }

  public String getAccount_Decode() {
    // Decrypts only a non-null account; null gives "" without calling ApiEncrypt.
    return account == null ? "" : ApiEncrypt.decryptData(account);
  }

  public void setAccount(String account) {
    this.account = account;
  }

  // 加密
  public String getPassword_Encode() {
    // Unlike the account getter, this has no null mapping, so an unset password returns null.
    return password;
  }

  // 解密
  public String getPassword_Decode() {
    return ApiEncrypt.decryptData(password);
  }

  public void setPassword(String password) {
    this.password = password;
  }

  // 加密
  public String getName_Encode() {
    return name;
  }

  // 解密
  public String getName_Decode() {
    return ApiEncrypt.decryptData(name);
  }

  public void setName(String name) {
    this.name = name;
  }

  // 來源
  public String getCommunityId_Decode() {
    // Despite the _Decode suffix, this returns the stored value without calling ApiEncrypt.
    return communityId;
  }

  public void setCommunityId(String communityId) {
    this.communityId = communityId;
  }

  // 登入時間
  public String getTimeStamp() {
    return timeStamp;
  }

  public void setTimeStamp(String timeStamp) {
    this.timeStamp = timeStamp;
  }
}
