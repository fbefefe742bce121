/*
 * Holds only the table and column names for the weightChange table; it defines no methods.
 */
package com.belnezo.spoz.db;

public class WeightChangeDB {
    static final String TABLE_NAME = "weightChange";
    static final String TIMESTAMPS = "get_timestamps";
    static final String MEMBER_WEIGHT_METRIC = "weight_metric";
    static final String MEMBER_WEIGHT_IMPERIAL = "weight_imperial";
    static final String MEMBER_ID = "member_id";

}
