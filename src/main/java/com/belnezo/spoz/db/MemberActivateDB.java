/*
 * Stores and reads one purchase flag per account in the memberActivate table. insertData asks
 * memberActivateExists whether the account already has a row, then updates that row or inserts a
 * new one, so repeated saves for one account go to the same row. getData reads the first row for
 * an account back into a MemberActivate through setData. The constructor opens its own BaseDB
 * helper and connection, which close releases once the object is no longer used.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.MemberActivate;
import com.belnezo.spoz.library.MyVariable;

public class MemberActivateDB {
    private SQLiteDatabase db;
    private BaseDB dbHelper;

    final static String TABLE_NAME = "memberActivate";
    final static String ACCOUNT = "account";
    final static String IS_BUY = "is_buy";

    public MemberActivateDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
    }

    public void close() {
        db.close();
        dbHelper.close();
    }


    /**
     * Returns true when the update or insert gives any result other than -1. A constraint or state
     * error thrown by the update is logged only in debug mode and leaves rowIndex at -1, so the
     * method returns false.
     */
    public boolean insertData(MemberActivate memberActivate) {
        ContentValues initValues = toContentValues(memberActivate);
        boolean isUpdate = memberActivateExists(memberActivate.getAccount());
        long rowIndex = -1;
        if (isUpdate) {
            try {
                rowIndex = db.update(TABLE_NAME, initValues, ACCOUNT + " = ?", new String[] {memberActivate.getAccount()});
            } catch (SQLiteConstraintException sce) {
                if (MyVariable.deBugMode) Log.e(TABLE_NAME, sce.getMessage());
            } catch (IllegalStateException ise) {
                if (MyVariable.deBugMode) Log.e(TABLE_NAME, ise.getMessage());
            }

        } else {
            rowIndex = db.insert(TABLE_NAME, null, initValues);
        }
        initValues.clear();

        if (rowIndex == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns null when no row matches the account; otherwise only the first matching row is read.
     */
    public MemberActivate getData(String account) {
        Cursor c = db.query(TABLE_NAME, null, ACCOUNT + " = ?", new String[] {account}, null, null, null);

        MemberActivate memberActivate = null;
        if (c.getCount() != 0) {
            c.moveToPosition(0);
            memberActivate = setData(c);
        }
        c.close();
        return memberActivate;
    }

    public ContentValues toContentValues(MemberActivate memberActivate) {
        ContentValues initValues = new ContentValues();
        initValues.put(ACCOUNT, memberActivate.getAccount());
        initValues.put(IS_BUY, memberActivate.getIsBuy());
        return initValues;
    }

    /**
     * Used by insertData to choose between update and insert for the same account key.
     */
    public boolean memberActivateExists(String account)
    {
        Cursor cursor = db.query(TABLE_NAME,
                null, ACCOUNT + " = ? ",
                new String[] { account }, null, null, null, null);
        // moveToFirst is true only when the query produced at least one row, which makes it a
        // row-exists test.
        boolean exists = (cursor.moveToFirst());
        cursor.close();
        return exists;
    }

     /**
      * Reads the account and is_buy columns of the row the cursor is on, so the caller must
      * position the cursor first.
      */
     private MemberActivate setData(Cursor cursor) {
        MemberActivate memberActivate = new MemberActivate();
        memberActivate.setAccount(cursor.getString(cursor.getColumnIndex(ACCOUNT)));
        memberActivate.setIsBuy(cursor.getString(cursor.getColumnIndex(IS_BUY)));
        cursor.close();
        return memberActivate;
    }

}
