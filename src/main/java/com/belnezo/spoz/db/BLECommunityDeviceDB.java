/*
 * Stores device records in the BLECommunityDevice SQLite table, one row per account and index
 * number, each holding a bound BLE value and a timestamp. Each instance opens its own database
 * through BaseDB in the constructor and keeps it until close is called, so the other methods are
 * meant to run between the two. Writes go through toContentValues and reads through getData, which
 * map the same four columns in both directions. insertData turns a write into an update when the
 * account and index pair is already stored. setBuild and deleteAll both wipe the table; setBuild
 * does it by dropping and re-creating it.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.BLECommunityDeviceData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class BLECommunityDeviceDB {
    /**
     * Column names shared by the queries and by the write and read helpers below; the index and
     * account columns together identify a device row.
     */
    static final String	TABLE_NAME = "BLECommunityDevice";
    static final String IndexNum = "index_number";
    static final String Account = "account";
    static final String bind_ble = "bind_ble";
    static final String set_timestamps = "timestamps";

    private final SQLiteDatabase db;
    private BaseDB dbHelper;
    private Context mContext;

    public BLECommunityDeviceDB(Context ctx) {
        dbHelper = new BaseDB(ctx);
        // This one handle serves both the reads and the writes of every method in the class.
        db = dbHelper.getReadableDatabase();
        mContext = ctx;
    }

    public void close() {
        db.close();
        dbHelper.close();
    }

    public boolean insertData(BLECommunityDeviceData itemData) {
        boolean rb;

        ContentValues cv = toContentValues(itemData);

        // The lookup uses the same encoded account that toContentValues stores, so an existing row
        // is found and updated in place rather than duplicated.
        boolean Mb = checkBLEGroupItem(itemData.getAccount_Encode(), itemData.getIndex());
        if (Mb) {
            // a successful update is reported as true
            rb = updateData(cv, itemData.getAccount_Encode(), itemData.getIndex());
        } else {
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
            rb = db.insert(TABLE_NAME, null, cv) != -1;
        }

        cv.clear();
        return rb;
    }

    /**
     * Returns true unless update throws one of the caught exceptions, so a call that matches no
     * row still reports true; the caller's values are cleared only after update returns.
     */
    public boolean updateData(ContentValues cv, String account, int index) {
        long rl = -1;
        try {
            rl = db.update(TABLE_NAME, cv, Account + " = ? AND " + IndexNum + " = ?",
                    new String[]{String.valueOf(account), String.valueOf(index)});
            cv.clear();
        } catch (SQLiteConstraintException e) {
            if (MyVariable.deBugMode)
                Log.e(TABLE_NAME, e.getMessage());
        } catch (IllegalStateException e) {
            if (MyVariable.deBugMode)
                Log.e(TABLE_NAME, e.getMessage());
        }//end try-catch

        return rl != -1;
    }//end updateData

    /**
     * moveToFirst succeeds only when at least one row matches the pair, and the cursor is closed
     * before that answer is returned.
     */
    private boolean checkBLEGroupItem(String account, int index) {
        Cursor cursor = db.query(TABLE_NAME, null,
                Account + " = ? and " + IndexNum + " = ?",
                new String[]{account, String.valueOf(index)},
                null, null, null, null);
        boolean action = cursor.moveToFirst();
        cursor.close();
        return action;
    }//end checkBLEGroupItem * 檢查是否已存在

    /**
     * Inserts each item without the existence check insertData makes. A failed insert sets the
     * result to false, but the loop goes on and the earlier rows stay written. An empty list
     * returns true.
     */
    public boolean insertMultipleData(ArrayList<BLECommunityDeviceData> memberDataList) {
        boolean rb = true;

        for (BLECommunityDeviceData memberData : memberDataList) {
            ContentValues cv = toContentValues(memberData);
            long rl = db.insert(TABLE_NAME, null, cv);

            if (rl == -1) {
                rb = false;
            }
        }//end for loop

        return rb;
    }//end insertMultipleData

    public boolean deleteDeviceData(String account, int index) {
        return db.delete(TABLE_NAME,
                Account + " = ? AND " +
                        IndexNum  + " = ?",
                        new String[]{account, String.valueOf(index)}) != -1;
    }//end deleteDeviceData

    /**
     * Sorting by timestamp descending with a limit of 1 leaves only the newest row: for rows
     * stamped 100 and 250 the result is 250. An account with no rows gives 0.
     */
    public long getMaxTimestamps(String account) {
        Cursor cursor = db.query(TABLE_NAME, null,
                Account + " = ?",
                new String[]{account},
                null, null,
                set_timestamps + " DESC", "1");

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            BLECommunityDeviceData itemData = getData(cursor);
            return itemData.getTimestamps();
        } else {
            return 0;
        }
    }//end getMaxTimestamps

    //get基本資料
    public BLECommunityDeviceData getData(Cursor cursor) {
        // Reads the row the cursor currently points at, so the caller must position it first;
        // columns are looked up by name, so the query must return all four.
        BLECommunityDeviceData memberData = new BLECommunityDeviceData();
        memberData.setIndex(cursor.getInt(cursor.getColumnIndex(IndexNum)));
        memberData.setBind_ble(cursor.getString(cursor.getColumnIndex(bind_ble)));
        memberData.setAccount(cursor.getString(cursor.getColumnIndex(Account)));
        memberData.setTimestamps(cursor.getLong(cursor.getColumnIndex(set_timestamps)));
        return memberData;
    }//end getData

    public ContentValues toContentValues(BLECommunityDeviceData itemData) {
        ContentValues memberValues = new ContentValues();
        memberValues.put(IndexNum, itemData.getIndex());
        // The account is stored in its encoded form, and any query on this column must pass that
        // same form.
        memberValues.put(Account, itemData.getAccount_Encode());
        memberValues.put(bind_ble, itemData.getBind_ble());
        memberValues.put(set_timestamps, itemData.getTimestamps());
        return memberValues;
    }//end toContentValues


    public ArrayList<BLECommunityDeviceData> getAllData(String account) {
        ArrayList<BLECommunityDeviceData> memberList = new ArrayList<>();

        try {
            Cursor cursor = db.query(TABLE_NAME, null,
                    Account + " = ?",
                    new String[]{account},
                    null, null,
                    IndexNum + " ASC", null);

            // An account with no rows, or one of the caught exceptions, yields an empty list
            // rather than null.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    BLECommunityDeviceData memberData = getData(cursor);

                    memberList.add(memberData);

                    cursor.moveToNext();
                }//end while loop
            }//end if
        } catch (SQLiteConstraintException e) {
            if (MyVariable.deBugMode)
                Log.e(TABLE_NAME, e.getMessage());
        } catch (IllegalStateException e) {
            if (MyVariable.deBugMode)
                Log.e(TABLE_NAME, e.getMessage());
        }//end try-catch

        return memberList;
    }//end getAllData

    public ArrayList<BLECommunityDeviceData> getAllDeviceData() {
        ArrayList<BLECommunityDeviceData> memberList = new ArrayList<>();

        try {
            // Selects every row whose account differs from the empty string; under SQL comparison
            // rules rows with a NULL account are left out as well.
            Cursor cursor = db.query(TABLE_NAME, null,
                    Account + " != ?",
                    new String[]{""},
                    null, null, null, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    BLECommunityDeviceData memberData = getData(cursor);

                    memberList.add(memberData);

                    cursor.moveToNext();
                }//end while loop
            }//end if
        } catch (SQLiteConstraintException e) {
            if (MyVariable.deBugMode)
                Log.e(TABLE_NAME, e.getMessage());
        } catch (IllegalStateException e) {
            if (MyVariable.deBugMode)
                Log.e(TABLE_NAME, e.getMessage());
        }//end try-catch

        return memberList;
    }//end getAllDeviceData


    public void setBuild() {
        // The old table and all its rows are dropped before BaseDB creates it again on this same
        // handle.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        dbHelper.setBuildBLECommunityDevice(db);
    }//end setBuild

    public void deleteAll() {
        // Removes every row but keeps the table and its schema, unlike setBuild.
        db.execSQL("delete from " + TABLE_NAME);
    }//end deleteAll

}//end BLECommunityDeviceDB
