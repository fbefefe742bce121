/*
 * Keeps the groupVideo table in step with incoming video entries, each identified by video_code
 * plus video_type. insertData updates the matching row or inserts a new one, and
 * insertMultipleData applies insertData to every item, continuing past failures.
 * getGroupVideoByType lists one type's entries whose is_del column holds "add", so rows with any
 * other value stay stored but are left out.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.GroupVideoData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class GroupVideoDataDB {
    private BaseDB dbHelper;
    private SQLiteDatabase db;

    /*表格名稱*/
    static final String TABLE_NAME = "groupVideo";
    /*表格欄位*/
    static final String PK = "pk";//設定自增主鍵
    static final String VIDEO_CODE = "video_code";
    static final String VIDEO_TYPE = "video_type";
    static final String IS_DEL = "is_del";

    public GroupVideoDataDB(Context context){
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
    }

    public void close(){
        db.close();
        dbHelper.close();
    }

    //INSERT
    public boolean insertData(GroupVideoData groupVideoData){
        ContentValues cv = toContentValues(groupVideoData);
        long result;
        //如果存在就覆蓋，不存在就加進去
        int videoCode = groupVideoData.getVideoCode();
        String videoType = groupVideoData.getVideoType();
        if (dataExists(videoCode, videoType)){
            try {
                result = db.update(TABLE_NAME,cv,VIDEO_CODE + " = ? AND " + VIDEO_TYPE + " = ?",
                        new String[]{String.valueOf(videoCode),videoType});
            }catch (SQLiteConstraintException se){
                result = -1;
                if (MyVariable.deBugMode) {
                    Log.e(TABLE_NAME, se.getMessage());
                }
            }catch (IllegalStateException e){
                result = -1;
                if (MyVariable.deBugMode) {
                    Log.e(TABLE_NAME, e.getMessage());
                }
            }
        }else {
            result = db.insert(TABLE_NAME, null, cv);
        }
        if (result == -1){
            return false;
        }else {
            return true;
        }
    }
    /**因為要判斷交易成功和失敗，所以才用boolean回傳。
     * 它會持續重複做，如果錯一次就回傳false*/
    public boolean insertMultipleData(ArrayList<GroupVideoData> groupVideoData){
        boolean isSuccess = true;
        // A failed item does not stop the loop, and the result is false if any item failed; an
        // empty list returns true.
        for (GroupVideoData data:groupVideoData) {
            boolean result = insertData(data);
            if (!result) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }
    /**回傳資料庫所有資料的陣列大小*/
    public int getAllDataSize() {
        Cursor cursor = db.query(TABLE_NAME,
                null,
                null,
                null,
                null, null,null,null);
        int dataSize = cursor.getCount();
        cursor.close();
        return dataSize;
    }


    /**抓取資料庫以video_code、video_type判斷資料唯一性。
     *
     * @param videoCode 傳入的資料
     * @param videoType 傳入的資料
     * @return boolean。True：資料重複。False：資料不存在
     * */
    public boolean dataExists(int videoCode, String videoType){
        Cursor cursor = db.query(TABLE_NAME,
                null,
                VIDEO_CODE + " = ? AND " +
                        VIDEO_TYPE + " = ? "
                ,
                new String[]{String.valueOf(videoCode),videoType}, null,null,null,null);
        boolean hasData = cursor.moveToFirst();//為true則有資料
        cursor.close();
        return hasData;
    }

    //用ContentValues,把值存進資料庫
    private ContentValues toContentValues(GroupVideoData groupVideoData){
        // pk is not written, so the table assigns it on insert and an update leaves it unchanged.
        ContentValues cv = new ContentValues();
        cv.put(VIDEO_CODE, groupVideoData.getVideoCode());
        cv.put(VIDEO_TYPE, groupVideoData.getVideoType());
        // is_del is written as given, so a later update can move an entry into or out of
        // getGroupVideoByType's results.
        cv.put(IS_DEL, groupVideoData.getIsDel());
        return cv;
    }
    //取出資料
    private GroupVideoData setData(Cursor cursor){
        GroupVideoData groupVideoData= new GroupVideoData();
        groupVideoData.setPk(cursor.getInt(cursor.getColumnIndex(PK)));
        groupVideoData.setVideoCode(cursor.getInt(cursor.getColumnIndex(VIDEO_CODE)));
        groupVideoData.setVideoType(cursor.getString(cursor.getColumnIndex(VIDEO_TYPE)));
        groupVideoData.setIsDel(cursor.getString(cursor.getColumnIndex(IS_DEL)));
        return groupVideoData;
    }

    //get
    public ArrayList<GroupVideoData> getGroupVideoByType(String VideoType){
        // Only rows whose is_del equals "add" are returned, in SQLite's row order since no orderBy
        // is given.
        Cursor cursor = db.query(TABLE_NAME,
                null,
                VIDEO_TYPE+ " = ? AND " + IS_DEL + " = ? ",
                new String[]{VideoType,"add"},
                null,null,null);
        ArrayList<GroupVideoData> mGroupVideoData = new ArrayList<>();
        for (int i = 0; i < cursor.getCount(); i++){
            cursor.moveToPosition(i);
            mGroupVideoData.add(setData(cursor));
        }
        cursor.close();
        return mGroupVideoData;
    }
}
