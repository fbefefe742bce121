/*
 * Holds one accumulated-income record that Gson maps from subtotal, rank, is_received, days and
 * day_time, with plain accessors and no checks on the values.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 累積港幣
 */
public class MemberIncome implements Serializable {

    /**
     * 港幣金額
     */
    @SerializedName("subtotal")
    private int subtotal;

    /**
     * 名次
     */
    @SerializedName("rank")
    private int rank;

    /**
     * 是否領取
     */
    @SerializedName("is_received")
    private int isReceived;

    @SerializedName("days")
    private String days;

    /**
     * 紀錄時間
     */
    @SerializedName("day_time")
    private String dayTime;

    /**
     * Lets Gson and setter-based callers create an empty record; numbers start at 0 and strings at
     * null.
     */
    public MemberIncome() {

    }

    /**
     * This constructor is package-private, so only classes in com.belnezo.spoz.data can build a
     * filled instance directly. Other callers use the no-arg constructor and setters, or
     * deserialization.
     */
    MemberIncome(int subtotal, int rank, int isReceived, String days, String dayTime) {
        this.subtotal = subtotal;
        this.rank = rank;
        this.isReceived = isReceived;
        this.days = days;
        this.dayTime = dayTime;
    }

    public int getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(int subtotal) {
        this.subtotal = subtotal;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getIsReceived() {
        return isReceived;
    }

    public void setIsReceived(int isReceived) {
        this.isReceived = isReceived;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getDayTime() {
        return dayTime;
    }

    public void setDayTime(String dayTime) {
        this.dayTime = dayTime;
    }

    @Override
    public String toString() {
        // Prints only subtotal and rank, e.g. "subtotal=120 rank=3"; days, day time and received
        // state are left out.
        return new StringBuilder().append("subtotal=").append(this.getSubtotal()).append(" rank=").append(this.getRank()).toString();
    }
}
