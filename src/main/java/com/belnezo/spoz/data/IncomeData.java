package com.belnezo.spoz.data;

/**
 * One income claim of a member (table income). incomeType 1 is the daily income.
 */
public class IncomeData {

    /**
     * Must be above 0 for canGotIncome to allow an income claim.
     */
    private int memberId;
    private int income;
    private int incomeType;
    private long gotIncomeTimestamp;

    /**
     * Only a stored member can earn income: local member ids come from the member table's
     * AUTOINCREMENT and start at 1, while a member object that was never saved (such as the
     * guest built by getCustomMember when no guest row exists) has id 0.
     */
    public static boolean canGotIncome(int memberId) {
        // An id of 0 or any negative id gives false.
        return memberId > 0;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public int getIncome() {
        return income;
    }

    public void setIncome(int income) {
        this.income = income;
    }

    public int getIncomeType() {
        return incomeType;
    }

    public void setIncomeType(int incomeType) {
        this.incomeType = incomeType;
    }

    public long getGotIncomeTimestamp() {
        return gotIncomeTimestamp;
    }

    public void setGotIncomeTimestamp(long gotIncomeTimestamp) {
        this.gotIncomeTimestamp = gotIncomeTimestamp;
    }
}
