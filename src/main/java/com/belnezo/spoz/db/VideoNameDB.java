/*
 * Stores video names in the videoName table, one row per video code and language. Batch input is
 * upserted on that pair, and the lookups return the first matching row as a VideoName or null. The
 * private setData reads a row and closes the cursor, so any lookup that finds a row hands its
 * cursor to setData to be closed.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class VideoNameDB {


    static final String TABLE_NAME = "videoName";
    static final String PK = "pk";
    static final String VIDEO_CODE = "video_code";

    static final String LANGUAGE = "language";
    static final String NAME = "name";
    private BaseDB dbHelper;

    private SQLiteDatabase db;


    public VideoNameDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();

    }

    public void close() {
        db.close();
        dbHelper.close();
    }

    // 新增參數值
    public boolean insertData(VideoName videoName) {

        // The values hold video_code, language and name; pk is left for the table to supply.
        ContentValues newsRow = toContentValues(videoName);
        long vn = db.insert(TABLE_NAME, null, newsRow );
        newsRow.clear();
        return vn != -1;
    }

    /**
     * Upserts on (video_code, language): it inserts when getVideoName finds no row and otherwise
     * rewrites the name. Only a failed insert makes the result false, and update exceptions are
     * just logged in debug mode.
     */
    public boolean insertMultipleData(ArrayList<VideoName> videoNames) {
        boolean chk = true;
        for (VideoName videoName : videoNames) {
            if (getVideoName(videoName.getVideoCode(),videoName.getLanguage()) == null) {
                long vn = db.insert(TABLE_NAME, null, toContentValues(videoName));
                if (vn == -1) {
                    chk = false;
                }
            }else{
                ContentValues newsRow = toContentValues(videoName);
                try {
                    db.update(TABLE_NAME, newsRow,
                            VIDEO_CODE + " = ? AND " + LANGUAGE + " = ? ", new String[]{String.valueOf(videoName.getVideoCode()),videoName.getLanguage()});
                } catch (SQLiteConstraintException e) {
                    if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                } catch (IllegalStateException e) {
                    if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                }
            }
        }
        return chk;
    }

    public ContentValues toContentValues(VideoName videoName) {
        ContentValues values = new ContentValues();
        values.put(VIDEO_CODE, videoName.getVideoCode());
        values.put(LANGUAGE, videoName.getLanguage());
        values.put(NAME, videoName.getName());
        return values;
    }

    /**
     * Checks for any row with exactly this name.
     */
    public boolean videoExists(String name) {
        Cursor cursor = db.query(TABLE_NAME, null,
                NAME + " = ? " , new String[]{name}, null, null,
                null, null);

        boolean isFirst = cursor.moveToFirst();
        cursor.close();
        return isFirst;
    }

    /**
     * Returns the first row for this code and language, or null.
     */
    public VideoName getVideoName(int videoCode,String language){
        if(MyVariable.deBugMode)Log.d("測試1206","videoCode="+videoCode+" lang="+language);
        Cursor cursor=db.query(TABLE_NAME,null, VIDEO_CODE+" = ? AND "+LANGUAGE+" = ?",
                new String[]{String.valueOf(videoCode),language},null,null,null);
        // When a row is found, the cursor is closed inside setData, so the early return needs no
        // close of its own.
        if(cursor.getCount()>0){
            cursor.moveToPosition(0);
            VideoName videoName=setData(cursor);
            return videoName;
        }
        cursor.close();
        return null;
    }

    /**
     * Matches on video code alone, so with several languages stored the row returned is whichever
     * the query yields first.
     */
    public VideoName getVideoName(int videoCode){
        if(MyVariable.deBugMode)Log.d("測試1206","videoCode="+videoCode);
        Cursor cursor=db.query(TABLE_NAME,null, VIDEO_CODE+" = ? ",
                new String[]{String.valueOf(videoCode)},null,null,null);
        if(cursor.getCount()>0){
            cursor.moveToPosition(0);
            VideoName videoName=setData(cursor);
            return videoName;
        }
        cursor.close();
        return null;
    }

    // Reads the current row and closes the cursor
    private VideoName setData(Cursor cursor){
        VideoName videoName=new VideoName();
        videoName.setVideoCode(cursor.getInt(cursor.getColumnIndex(VIDEO_CODE)));
        videoName.setLanguage(cursor.getString(cursor.getColumnIndex(LANGUAGE)));
        videoName.setName(cursor.getString(cursor.getColumnIndex(NAME)));
        cursor.close();
        return videoName;
    }
}
