/*
 * Keeps member income records in the memberIncome table. insertData always appends a new row.
 * getData runs an unfiltered query with no ordering and returns only its first row, so when
 * several rows exist SQLite decides which one comes back. deleteAll empties the table. Each
 * instance opens its own BaseDB connection, which close releases.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnezo.spoz.data.MemberIncome;

public class MemberIncomeDataDB {
    private SQLiteDatabase db;
    private BaseDB dbHelper;

    final static String TABLE_NAME = "memberIncome";
    final static String SUBTOTAL = "subtotal";
    final static String RANK = "rank";
    final static String IS_RECEIVED = "isReceived";
    final static String DAYS = "days";
    final static String DAY_TIME = "dayTime";

    public MemberIncomeDataDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
    }

    public void close() {
        db.close();
        dbHelper.close();
    }

    /**
     * Returns null for an empty table.
     */
    public MemberIncome getData() {
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);

        MemberIncome memberIncome = null;
        if (c.getCount() != 0) {
            c.moveToPosition(0);
            memberIncome = setData(c);
        }
        c.close();
        return memberIncome;
    }

    /**
     * Maps the five columns of the current cursor row onto a MemberIncome; the caller positions
     * and closes the cursor.
     */
    private MemberIncome setData(Cursor cursor) {
        MemberIncome memberIncome = new MemberIncome();
        memberIncome.setSubtotal(cursor.getInt(cursor.getColumnIndex(SUBTOTAL)));
        memberIncome.setRank(cursor.getInt(cursor.getColumnIndex(RANK)));
        memberIncome.setIsReceived(cursor.getInt(cursor.getColumnIndex(IS_RECEIVED)));
        memberIncome.setDays(cursor.getString(cursor.getColumnIndex(DAYS)));
        memberIncome.setDayTime(cursor.getString(cursor.getColumnIndex(DAY_TIME)));
        return memberIncome;
    }

    /**
     * Copies all five fields into a new row. It returns false only when SQLite's insert reports
     * -1.
     */
    public boolean insertData(MemberIncome data) {
        ContentValues initValues = new ContentValues();
        initValues.put(SUBTOTAL, data.getSubtotal());
        initValues.put(RANK, data.getRank());
        initValues.put(IS_RECEIVED, data.getIsReceived());
        initValues.put(DAYS, data.getDays());
        initValues.put(DAY_TIME, data.getDayTime());

        long rowIndex = db.insert(TABLE_NAME, null, initValues);
        initValues.clear();

        if (rowIndex == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Deletes every row through raw SQL; the table and its schema stay in place.
     */
    public void deleteAll() {
        db.execSQL("delete from " + TABLE_NAME);
    }

}
