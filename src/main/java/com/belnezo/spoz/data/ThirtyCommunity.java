/*
 * Plain mutable holder for a member's account, member code, area name, blePair string and upload
 * flag, with setters that store values unchanged.
 */
package com.belnezo.spoz.data;

public class ThirtyCommunity {

    /**
     * Only account starts as an empty string; the other String fields stay null and isUpload stays
     * 0 until set, so their getters may return null.
     */
    private String account = "";
    private String memberCode;
    private String areaName;
    private String blePair;
    private int isUpload;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setBlePair(String blePair) {
        this.blePair = blePair;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public String getAccount() {
        return account;
    }

    public String getMemberCode() {
        return memberCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getBlePair() {
        return blePair;
    }

    public int getIsUpload() {
        return isUpload;
    }
}
