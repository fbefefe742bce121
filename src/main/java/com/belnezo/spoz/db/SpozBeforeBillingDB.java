/*
 * Records purchase entries in the SpozBeroreBilling table, one per email and product token pair.
 * insertData first calls checkSameProductToken and inserts only when that pair is absent. setBuild
 * drops the table and has BaseDB recreate it through setBuildBeforeBuySpozBillingDB. Each instance
 * holds its own helper and connection until close.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnezo.spoz.data.SpozBeroreBillingData;

public class SpozBeforeBillingDB {
    private SQLiteDatabase db;
    private BaseDB dbHelper;

    final static String TABLE_NAME = "SpozBeroreBilling";
    final static String email = "email";
    final static String app_name = "app_name";
    final static String platform = "platform";
    final static String startday = "startday";
    final static String endday = "endday";
    final static String orderid = "orderid";
    final static String gmail = "gmail";
    final static String product_token = "product_token";

    public SpozBeforeBillingDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
    }

    public void close() {
        db.close();
        dbHelper.close();
    }

    /**
     * Returns true both when the pair is already stored and when the insert succeeds, and false
     * only when the insert reports -1. An existing row is not updated with the new order or date
     * fields.
     */
    public boolean insertData(SpozBeroreBillingData spozBeroreBillingData) {
        Boolean isExist;

        ContentValues initValues = toContentValues(spozBeroreBillingData);

        isExist = checkSameProductToken(spozBeroreBillingData.getEmail(), spozBeroreBillingData.getProduct_token());

        if (isExist) {
            // already stored, nothing to insert
            return true;
        } else {
            return db.insert(TABLE_NAME, null, initValues) == -1 ? false : true;
        }
    }

    /**
     * Both values are bound as selection arguments, so neither may be null.
     */
    public boolean checkSameProductToken(String email, String product_token) {
        Cursor cursor = db.query(TABLE_NAME,
                null, "email = ? and product_token = ?",
                new String[]{email, product_token}, null, null, null, null);

        // True only when at least one row has both the same email and the same product token.
        boolean exists = (cursor.moveToFirst());
        cursor.close();
        return exists;
    }

    /**
     * Keys are string literals that match the column constants above, so renaming a constant does
     * not change what is written here.
     */
    private ContentValues toContentValues(SpozBeroreBillingData spozBeroreBillingData) {
        ContentValues initValues = new ContentValues();
        initValues.put("email", spozBeroreBillingData.getEmail());
        initValues.put("app_name", spozBeroreBillingData.getApp_name());
        initValues.put("platform", spozBeroreBillingData.getPlatform());
        initValues.put("startday", spozBeroreBillingData.getStartday());
        initValues.put("endday", spozBeroreBillingData.getEndday());
        initValues.put("orderid", spozBeroreBillingData.getOrderid());
        initValues.put("gmail", spozBeroreBillingData.getGmail());
        initValues.put("product_token", spozBeroreBillingData.getProduct_token());
        return initValues;
    }

    /**
     * Deletes all stored entries along with the table before it is rebuilt.
     */
    public void setBuild() {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        dbHelper.setBuildBeforeBuySpozBillingDB(db);
    }

}
