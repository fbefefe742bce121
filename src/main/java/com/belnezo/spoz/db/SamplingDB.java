/*
 * Stores a sample level for each video code in the sampleData table. insertData appends a row with
 * code, type, name and level. getVideoSampleLevel reads the level from the first row for a code.
 * updateData reads that row, swaps in the new level and writes all four columns back. setBuild
 * drops the table and has BaseDB.setBuildSampleLevel recreate it on the same connection.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.SamplingData;
import com.belnezo.spoz.library.MyVariable;

public class SamplingDB {
    private SQLiteDatabase db;
    private BaseDB dbHelper;

    final static String TABLE_NAME = "sampleData";
    final static String VIDEO_CODE = "video_code";
    final static String VIDEO_TYPE = "video_type";
    final static String VIDEO_NAME = "video_name";
    final static String SAMPLE_LEVEL = "sample_level";

    public SamplingDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
    }

    public void close() {
        db.close();
        dbHelper.close();
    }

    /**
     * Does no duplicate check: inserting a code twice adds a second row unless a table constraint
     * rejects it, in which case insert returns -1 and this returns false.
     */
    public boolean insertData(SamplingData sampleData) {
        ContentValues initValues = toContentValues(sampleData);
        long rowIndex = db.insert(TABLE_NAME, null, initValues);
        initValues.clear();

        if (rowIndex == -1) {
            return false;
        } else {
            return true;
        }
    }

    public ContentValues toContentValues(SamplingData sampleData) {
        ContentValues initValues = new ContentValues();
        initValues.put(VIDEO_CODE, sampleData.getVideoCode());
        initValues.put(VIDEO_TYPE, sampleData.getVideoType());
        initValues.put(VIDEO_NAME, sampleData.getVideoName());
        initValues.put(SAMPLE_LEVEL, sampleData.getSampleLevel());
        return initValues;
    }

    /**
     * Rewrites the whole row for a video code with a new level. Returns true without writing when
     * the code has no row, so callers cannot tell "missing" from "updated". The cursor is
     * closed before returning.
     */
    public boolean updateData(int videoCode, int sampleLevel) {
        long rowIndex = -1;

        // The integer code is concatenated into the where clause. Every row sharing the code
        // matches, and the update below rewrites all of them with the first row's values.
        Cursor c = db.query(TABLE_NAME, null, VIDEO_CODE + " = " + videoCode, null, null, null, null);
        SamplingData samplingData = new SamplingData();
        if (c.moveToPosition(0)) {
            c.moveToPosition(0);
            samplingData = setData(c);
            c.close();
            samplingData.setSampleLevel(sampleLevel);

            try {
                rowIndex = db.update(TABLE_NAME, toContentValues(samplingData), VIDEO_CODE + " = " + videoCode, null);
            } catch (SQLiteConstraintException sce) {
                if (MyVariable.deBugMode) Log.e(TABLE_NAME, sce.getMessage());
            } catch (IllegalStateException ise) {
                if (MyVariable.deBugMode) Log.e(TABLE_NAME, ise.getMessage());
            }
        } else {
            c.close();
            return true;
        }

        if (rowIndex == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns 0 when the code has no row, which looks the same as a stored level of 0.
     */
    public int getVideoSampleLevel(int videoCode) {
        int sampleLevel = 0;
        Cursor c = db.query(TABLE_NAME, null, VIDEO_CODE + " = " + videoCode, null, null, null, null);
        SamplingData samplingData = new SamplingData();
        if (c.moveToPosition(0)) {
            c.moveToPosition(0);
            samplingData = setData(c);

            sampleLevel = samplingData.getSampleLevel();
        }
        c.close();
        return sampleLevel;
    }

    /**
     * Maps the current cursor row without moving or closing the cursor.
     */
    private SamplingData setData(Cursor cursor) {
        SamplingData samplingData = new SamplingData();
        samplingData.setVideoCode(cursor.getInt(cursor.getColumnIndex(VIDEO_CODE)));
        samplingData.setSampleLevel(cursor.getInt(cursor.getColumnIndex(SAMPLE_LEVEL)));
        samplingData.setVideoName(cursor.getString(cursor.getColumnIndex(VIDEO_NAME)));
        samplingData.setVideoType(cursor.getString(cursor.getColumnIndex(VIDEO_TYPE)));
        return samplingData;
    }

    /**
     * Removes every stored level; the table comes back only as setBuildSampleLevel builds it.
     */
    public void setBuild() {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        dbHelper.setBuildSampleLevel(db);
    }
}
