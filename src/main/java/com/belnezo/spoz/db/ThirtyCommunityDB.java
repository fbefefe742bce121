/*
 * Keeps one row per account and member code in the thirtyCommunity table, holding the member's
 * area name, BLE pairing and an is_upload flag. getThirtyCommunity turns a MemberData into a
 * record without touching the database; insertData then upserts it, using memberExists to choose
 * between update and insert. Reads return the record for one pair or every record for an account.
 * getAllBlePairJsonArray turns such a list into a JSON array string of bind states. Each instance
 * owns one handle, opened in the constructor and released by close.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.ThirtyCommunity;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirtyCommunityDB {

    private SQLiteDatabase db;
    private BaseDB dbHelper;
    private Context mContext;

    static final String TABLE_NAME = "thirtyCommunity";
    static final String MEMBER_CODE = "member_code";
    static final String ACCOUNT = "account";
    static final String AREA_NAME = "area_name";
    static final String BlePair = "ble_pair";
    static final String IsUpload = "is_upload";

    public ThirtyCommunityDB(Context context){
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        mContext = context;
    }

    public void close(){
        db.close();
        dbHelper.close();
    }

    /**
     * Copies the encoded account, member code and area name plus the pairing, and starts is_upload
     * at 0; nothing is written here.
     */
    public ThirtyCommunity getThirtyCommunity(MemberData memberData){
        ThirtyCommunity thirtyCommunity = new ThirtyCommunity();
        thirtyCommunity.setBlePair(memberData.getBlePair());
        thirtyCommunity.setMemberCode(memberData.getMemberCode_Encode());
        thirtyCommunity.setAreaName(memberData.getAreaName_Encode());
        thirtyCommunity.setAccount(memberData.getAccount_Encode());
        thirtyCommunity.setIsUpload(0);
        return thirtyCommunity;
    }

    /**
     * The stored is_upload value comes from this parameter as 1 or 0, not from the record's own
     * flag.
     */
    public boolean insertData(ThirtyCommunity thirtyCommunity, boolean isUpload) {
        ContentValues cv = new ContentValues();

        String account_1 = thirtyCommunity.getAccount();
        String memberCode = thirtyCommunity.getMemberCode();

        cv.put(MEMBER_CODE, memberCode);
        cv.put(ACCOUNT, account_1);
        cv.put(AREA_NAME, thirtyCommunity.getAreaName());
        cv.put(BlePair, thirtyCommunity.getBlePair());
        cv.put(IsUpload, isUpload ? 1 : 0);

        long dataId;

        // Keyed on member code plus account, the same pair memberExists looks up.
        if (memberExists(account_1, memberCode)) {
            try{
                // The update rewrites all five columns, is_upload included.
                dataId = db.update(TABLE_NAME, cv, MEMBER_CODE + " = ? AND " + ACCOUNT + " = ?", new String[]{String.valueOf(memberCode), String.valueOf(account_1)});
            }catch (SQLiteConstraintException e){
                dataId = -1;
                if (MyVariable.deBugMode){
                    Log.e(TABLE_NAME, e.getMessage());
                }
            }catch (IllegalStateException e){
                dataId = -1;
                if (MyVariable.deBugMode){
                    Log.e(TABLE_NAME, e.getMessage());
                }
            }
        } else {
            dataId = db.insert(TABLE_NAME, null, cv);
        }
        cv.clear();
        return dataId != -1;
    }

    public boolean memberExists(String account, String memberCode){
        // String.valueOf makes null arguments match the literal text "null"; moveToFirst is true
        // when any row matches.
        Cursor cursor = db.query(TABLE_NAME, null,  MEMBER_CODE + "= ? AND " + ACCOUNT + "= ?", new String[]{String.valueOf(memberCode), String.valueOf(account)}, null, null, null, null);
        boolean isExists = cursor.moveToFirst();
        cursor.close();
        return isExists;
    }

    public String getBlePair(String account, String memberCode){
        // Returns the pairing of the first matching row, or "" when none matches, so an absent row
        // and a stored empty pairing look the same to callers.
        Cursor cursor = db.query(TABLE_NAME, null, MEMBER_CODE + "=? AND " + ACCOUNT + "=?", new String[]{memberCode, account}, null, null, null);
        if (cursor.getCount() > 0){
            cursor.moveToFirst();
            ThirtyCommunity thirtyCommunity = setData(cursor);
            String blePair = thirtyCommunity.getBlePair();
            cursor.close();
            return blePair;
        } else {
            cursor.close();
        }
        return "";
    }

    public  ArrayList<ThirtyCommunity> getAllBlePair(String account){
        ArrayList<ThirtyCommunity> thirtyCommunityArrayList = new ArrayList<>();
        // Every row for the account, in SQLite's order; an account with no rows yields an empty
        // list.
        Cursor cursor = db.query(TABLE_NAME, null, ACCOUNT + "=?", new String[]{account}, null, null, null);
        if (cursor.getCount() > 0){
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                ThirtyCommunity thirtyCommunity = setData(cursor);
                thirtyCommunityArrayList.add(thirtyCommunity);
                cursor.moveToNext();
            }
        }else {
            cursor.close();
            return thirtyCommunityArrayList;
        }
        cursor.close();
        return thirtyCommunityArrayList;
    }

    public String getAllBlePairJsonArray(ArrayList<ThirtyCommunity> thirtyCommunityArrayList){
        JSONArray thirtyCommunityData = new JSONArray();
        for (ThirtyCommunity thirtyCommunity : thirtyCommunityArrayList){
            try {
                JSONObject submitObject = new JSONObject();
                // 1-based device slot, as get_bind_and_unbind returns it (index 1 = first row).
                submitObject.put("index", thirtyCommunityData.length() + 1);
                submitObject.put("member_code", thirtyCommunity.getMemberCode());
                String blePair = thirtyCommunity.getBlePair();
                // A non-empty pairing counts as bound. Example: pairings "AB12" and "" give
                // is_bind 1 then is_bind 0, with "" sent as bind_ble.
                if (blePair.length() > 0){
                    submitObject.put("bind_ble", blePair);
                    submitObject.put("is_bind", 1);
                }else {
                    submitObject.put("bind_ble", "");
                    submitObject.put("is_bind", 0);
                }
                thirtyCommunityData.put(submitObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Example output for two rows:
        // [{"index":1,"member_code":...,"bind_ble":"AB12","is_bind":1},{"index":2,...,"bind_ble":"","is_bind":0}].
        return thirtyCommunityData.toString();
    }

    public boolean updateData(ThirtyCommunity thirtyCommunity){
        // toContentValues leaves out is_upload, so this update keeps the stored flag, unlike
        // insertData.
        ContentValues cv = toContentValues(thirtyCommunity);
        long dataId;
        try{
            dataId = db.update(TABLE_NAME, cv, MEMBER_CODE + "=? AND " + ACCOUNT + "=?", new String[]{thirtyCommunity.getMemberCode(), thirtyCommunity.getAccount()});
        }catch (SQLiteConstraintException e){
            dataId = -1;
            if (MyVariable.deBugMode){
                Log.e(TABLE_NAME, e.getMessage());
            }
        }catch (IllegalStateException e){
            dataId = -1;
            if (MyVariable.deBugMode){
                Log.e(TABLE_NAME, e.getMessage());
            }
        }
        cv.clear();
        return dataId != -1;
    }

    /**
     * is_upload is never read from the table, so records built here do not carry the stored flag.
     */
    private ThirtyCommunity setData(Cursor cursor){
        ThirtyCommunity thirtyCommunity = new ThirtyCommunity();
        thirtyCommunity.setAccount(cursor.getString(cursor.getColumnIndex(ACCOUNT)));
        thirtyCommunity.setAreaName(cursor.getString(cursor.getColumnIndex(AREA_NAME)));
        thirtyCommunity.setMemberCode(cursor.getString(cursor.getColumnIndex(MEMBER_CODE)));
        thirtyCommunity.setBlePair(cursor.getString(cursor.getColumnIndex(BlePair)));
        return thirtyCommunity;
    }

    private ContentValues toContentValues(ThirtyCommunity thirtyCommunity) {
        ContentValues cv = new ContentValues();
        cv.put(ACCOUNT, thirtyCommunity.getAccount());
        cv.put(AREA_NAME, thirtyCommunity.getAreaName());
        cv.put(MEMBER_CODE, thirtyCommunity.getMemberCode());
        cv.put(BlePair, thirtyCommunity.getBlePair());
        return cv;
    }

    public void buildCheck(){
        // Dropping the table deletes every row before the handle is passed to the helper's
        // setBuildThirtyCommunity.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        dbHelper.setBuildThirtyCommunity(db);
    }
}
