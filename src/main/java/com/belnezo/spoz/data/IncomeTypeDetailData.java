/*
 * Holds one income rule as Gson reads it from the score-type JSON. Gson fills each field from the
 * key named in its @SerializedName, so renaming a Java field is harmless but changing an
 * annotation value breaks the mapping. Every value except id stays a string, so code that needs
 * numbers or dates must parse them itself and handle null when a key is absent.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 獎勵分潤設定參數: one income rule (table incomeTypeDetail), as the score-type API sends it. All
 * values but the id are kept as strings.
 */
public class IncomeTypeDetailData implements Serializable {

    /**
     * The only numeric field; Gson has to read the JSON id as a whole number to fill a long.
     */
    @SerializedName("id")
    private long id;

    /**
     * sports / new / share / ranking / many / days / daily
     */
    @SerializedName("income_type")
    private String incomeType;

    /**
     * Kept as text even when it holds a number, so callers must parse it before doing any
     * arithmetic.
     */
    @SerializedName("score")
    private String score;

    /**
     * 活動期間
     */
    @SerializedName("start_time")
    private String startTime;

    /**
     * Paired with startTime; both stay in whatever text format the API sends.
     */
    @SerializedName("end_time")
    private String endTime;

    /**
     * 活動天數
     */
    @SerializedName("n_day")
    private String nDay;

    /**
     * Like the other rule values, left unparsed; a missing key leaves it null.
     */
    @SerializedName("multiple")
    private String multiple;

    @SerializedName("ranking")
    private String ranking;

    @SerializedName("continuous_days")
    private String continuousDays;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIncomeType() {
        return incomeType;
    }

    public void setIncomeType(String incomeType) {
        this.incomeType = incomeType;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * The accessors for nDay keep the field's lowercase n, so they are spelled getnDay and
     * setnDay.
     */
    public String getnDay() {
        return nDay;
    }

    public void setnDay(String nDay) {
        this.nDay = nDay;
    }

    public String getMultiple() {
        return multiple;
    }

    public void setMultiple(String multiple) {
        this.multiple = multiple;
    }

    public String getRanking() {
        return ranking;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }

    public String getContinuousDays() {
        return continuousDays;
    }

    public void setContinuousDays(String continuousDays) {
        this.continuousDays = continuousDays;
    }
}
