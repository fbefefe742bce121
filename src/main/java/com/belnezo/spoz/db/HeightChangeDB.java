/*
 * Holds only the table and column name constants for a height-change table, with no methods or
 * database access.
 */
package com.belnezo.spoz.db;

public class HeightChangeDB {
    static final String TABLE_NAME = "heightChange";
    static final String MEMBER_ID = "member_id";
    static final String MEMBER_HEIGHT_METRIC = "height_metric";
    static final String MEMBER_HEIGHT_IMPERIAL = "height_imperial";
    static final String TIMESTAMPS = "get_timestamps";

}
