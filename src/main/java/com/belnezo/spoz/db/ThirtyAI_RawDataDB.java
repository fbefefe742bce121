/*
 * Stores per-member training feature records in the thirtyAI_RawData SQLite table and feeds an
 * upload cycle over them. Writers upsert rows keyed on training code plus member code: dataExists
 * is checked first to choose between update and insert, either for one record or for a list inside
 * one transaction. getUnUploadData and getUploadTrainingCode return at most 50 rows whose upload
 * column is 0. setUpdateList later sets that column to true for the same training/member pairs, so
 * those rows drop out of the two queries. Every method shares the single handle opened in the
 * constructor, so close must be the last call.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.ThirtyAI_RawData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class ThirtyAI_RawDataDB {
    /**
     * Also serves as the log tag in every catch block below.
     */
    static final String TABLE_NAME = "thirtyAI_RawData";

    static final String account = "account";
    static final String MEMBER_CODE = "member_code";
    static final String file_name = "file_name";
    static final String body_parts = "body_parts";
    static final String VIDEO_CODE = "video_code";
    static final String FEATURE_JSON = "feature_json";
    static final String TRAINING_CODE = "training_code";
    static final String UPLOAD = "upload";

    /**
     * Passed as the LIMIT of the two pending-upload queries, so each returns at most 50 rows per
     * call.
     */
    final String limit_string = "50";
    private SQLiteDatabase db;
    private BaseDB dbHelper;

    public ThirtyAI_RawDataDB(Context context) {
        dbHelper = new BaseDB(context);
        // Writes also go through this handle; getReadableDatabase normally hands back the same
        // writable database the helper opens.
        db = dbHelper.getReadableDatabase();
    }

    public void close() {
        // The shared handle is closed before the helper, and every other method on this instance
        // then runs against a closed database.
        db.close();
        dbHelper.close();
    }

    /**
     * Upserts one row, keyed on training code plus member code. Returns
     * false only when SQLite reports -1 or a caught constraint or state error occurs.
     */
    public boolean insertData(ThirtyAI_RawData thirtyAI_RawData) {
        ContentValues cv = new ContentValues();

        String account_1 = thirtyAI_RawData.getAccount();
        String memberCode = thirtyAI_RawData.getMemberCode();
        long trainingCode = thirtyAI_RawData.getTrainingCode();

        cv.put(account, account_1);
        cv.put(MEMBER_CODE, memberCode);
        cv.put(file_name, thirtyAI_RawData.getFile_name());
        cv.put(body_parts, thirtyAI_RawData.getBody_parts());
        cv.put(VIDEO_CODE, thirtyAI_RawData.getVideoCode());
        cv.put(FEATURE_JSON, thirtyAI_RawData.getFeatureRecords());
        cv.put(TRAINING_CODE, trainingCode);
        cv.put(UPLOAD, thirtyAI_RawData.getIsUpload());

        long dataId;

        // The same clause as dataExists decides the branch, so the update below rewrites exactly
        // the rows that check found, all eight columns at once.
        if (dataExists(trainingCode, memberCode)) {
            try{
                dataId = db.update(TABLE_NAME, cv, TRAINING_CODE + "=" + trainingCode + " AND " + MEMBER_CODE + " = ?", new String[]{String.valueOf(memberCode)});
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
            // insert returns the new row id, or -1 when SQLite rejects the row; that -1 is what
            // the final comparison tests.
            dataId = db.insert(TABLE_NAME, null, cv);
        }
        cv.clear();
        return dataId != -1;
    }

    public boolean insertMultipleData(ArrayList<ThirtyAI_RawData> thirtyAI_RawDataList) {
        // Returns false before any transaction starts when the handle is missing or closed, or
        // when the list is null or empty.
        if (db == null
                || !db.isOpen()
                || thirtyAI_RawDataList == null
                || thirtyAI_RawDataList.isEmpty()) {
            return false;
        }
        // Holds the result of the last row written
        boolean dataId = true;
        // One transaction covers the whole list, so rows commit together and are written in a
        // single batch rather than one by one.
        db.beginTransaction();
        try{
            for (ThirtyAI_RawData thirtyAI_RawData : thirtyAI_RawDataList) {
                ContentValues cv = new ContentValues();

                String account_1 = thirtyAI_RawData.getAccount();
                String memberCode = thirtyAI_RawData.getMemberCode();
                long trainingCode = thirtyAI_RawData.getTrainingCode();

                cv.put(account, account_1);
                cv.put(MEMBER_CODE, memberCode);
                cv.put(file_name, thirtyAI_RawData.getFile_name());
                cv.put(body_parts, thirtyAI_RawData.getBody_parts());
                cv.put(VIDEO_CODE, thirtyAI_RawData.getVideoCode());
                cv.put(FEATURE_JSON, thirtyAI_RawData.getFeatureRecords());
                cv.put(TRAINING_CODE, trainingCode);
                cv.put(UPLOAD, thirtyAI_RawData.getIsUpload());
                // The check runs inside the open transaction and sees rows written earlier in this
                // loop. A list holding the same training/member pair twice therefore inserts the
                // first copy and updates it with the second.
                if (dataExists(trainingCode, memberCode)) {
                    try{
                        dataId = db.update(TABLE_NAME, cv, TRAINING_CODE + "=" + trainingCode + " AND " + MEMBER_CODE + " = ?", new String[]{String.valueOf(memberCode)}) != -1;
                    }catch (SQLiteConstraintException e){
                        dataId = false;
                        if (MyVariable.deBugMode){
                            Log.e(TABLE_NAME, e.getMessage());
                        }
                    }catch (IllegalStateException e){
                        dataId = false;
                        if (MyVariable.deBugMode){
                            Log.e(TABLE_NAME, e.getMessage());
                        }
                    }
                } else {
                    dataId = db.insert(TABLE_NAME, null, cv) != -1;
                }
                cv.clear();
            }
            // Reached only if no uncaught exception escaped the loop. Otherwise endTransaction
            // rolls back every row and the method returns false.
            db.setTransactionSuccessful();
        } catch (Exception e){
            // Any exception that escapes the per-row catches lands here, for example one thrown by
            // dataExists, and the batch reports false.
            dataId = false;
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        // Example: for rows A, B, C where only A's insert returns -1, the flag ends true because C
        // was written last.
        return dataId;
    }

    /**
     * Matches on file name rather than on the training/member key. Every row sharing that file
     * name gets all eight columns overwritten, including training code and member code, which can
     * move a row onto another key pair.
     */
    public boolean updateData(ThirtyAI_RawData thirtyAI_RawData) {
        ContentValues cv = new ContentValues();

        String file_name_1 = thirtyAI_RawData.getFile_name();

        cv.put(account, thirtyAI_RawData.getAccount());
        cv.put(MEMBER_CODE, thirtyAI_RawData.getMemberCode());
        cv.put(file_name, file_name_1);
        cv.put(body_parts, thirtyAI_RawData.getBody_parts());
        cv.put(VIDEO_CODE, thirtyAI_RawData.getVideoCode());
        cv.put(FEATURE_JSON, thirtyAI_RawData.getFeatureRecords());
        cv.put(TRAINING_CODE, thirtyAI_RawData.getTrainingCode());
        cv.put(UPLOAD, thirtyAI_RawData.getIsUpload());

        long dataId;

        try{
            dataId = db.update(TABLE_NAME, cv, file_name + " = ?", new String[]{String.valueOf(file_name_1)});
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

    public boolean dataExists(long trainingCode, String memberCode) {
        // Training code is a long, so it is concatenated into the clause; member code is bound.
        // String.valueOf turns a null member code into the text "null".
        Cursor cursor = db.query(TABLE_NAME, null, TRAINING_CODE + "=" + trainingCode + " AND " + MEMBER_CODE + " = ?", new String[]{String.valueOf(memberCode)}, null, null, null, null);
        // moveToFirst is true when at least one row matched.
        boolean isExists = cursor.moveToFirst();
        cursor.close();
        return isExists;
    }

    public ArrayList<ThirtyAI_RawData> getUnUploadData(){
        // Rows are ordered from the highest training code down. Example: with 70 pending rows, the
        // 20 with the lowest codes wait for a later call after these 50 are marked uploaded.
        Cursor cursor = db.query(TABLE_NAME, null, UPLOAD + "=0", null, null, null, TRAINING_CODE + " DESC", limit_string);
        ArrayList<ThirtyAI_RawData> mList = new ArrayList<>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ThirtyAI_RawData thirtyAI_RawData = new ThirtyAI_RawData();
                thirtyAI_RawData = setData(cursor);
                mList.add(thirtyAI_RawData);
                cursor.moveToNext();
            }
        }
        return mList;
    }

    public ArrayList<ThirtyAI_RawData> getUploadTrainingCode(long trainingCode){
        // The same pending filter, narrowed to one training code and under the same 50-row cap.
        Cursor cursor = db.query(TABLE_NAME, null, UPLOAD + " = 0 AND " + TRAINING_CODE + " = "  + trainingCode, null, null, null, TRAINING_CODE + " DESC", limit_string);
        ArrayList<ThirtyAI_RawData> mList = new ArrayList<>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ThirtyAI_RawData thirtyAI_RawData = setData(cursor);
                mList.add(thirtyAI_RawData);
                cursor.moveToNext();
            }
        }
        return mList;
    }

    public void getUserAI_RawData(long trainingCode, String memberCode) {
        Cursor cursor = db.query(TABLE_NAME, null, TRAINING_CODE + "=" + trainingCode + " AND " + MEMBER_CODE + " = ?", new String[]{String.valueOf(memberCode)}, null, null, null, null);
        ThirtyAI_RawData thirtyAI_RawData = new ThirtyAI_RawData();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            thirtyAI_RawData = setData(cursor);
        }
    }

    public void setUpdateList(ArrayList<ThirtyAI_RawData> uploadAI_RawDataList){
        // Delegates to updateMultipleData and discards its boolean result.
        updateMultipleData(uploadAI_RawDataList);
    }

    private boolean updateMultipleData(ArrayList<ThirtyAI_RawData> thirtyAI_RawDataList) {
        if (db == null
                || !db.isOpen()
                || thirtyAI_RawDataList == null
                || thirtyAI_RawDataList.isEmpty()) {
            return false;
        }
        // Holds the result of the last row updated
        boolean dataId = true;
        db.beginTransaction();
        try{
            for (ThirtyAI_RawData thirtyAI_RawData : thirtyAI_RawDataList) {
                ContentValues cv = new ContentValues();
                String memberCode = thirtyAI_RawData.getMemberCode();
                long trainingCode = thirtyAI_RawData.getTrainingCode();
                // Only the upload column changes. It is stored as 1, which takes the row out of
                // the upload = 0 queries above.
                cv.put(UPLOAD, true);
                try{
                    // Unlike the other writers here, both key parts are passed as bind arguments.
                    dataId = db.update(TABLE_NAME, cv, TRAINING_CODE + " = ? and " + MEMBER_CODE + " = ?", new String[]{String.valueOf(trainingCode), memberCode}) != -1;
                }catch (SQLiteConstraintException e){
                    dataId = false;
                    if (MyVariable.deBugMode){
                        Log.e(TABLE_NAME, e.getMessage());
                    }
                }catch (IllegalStateException e){
                    dataId = false;
                    if (MyVariable.deBugMode){
                        Log.e(TABLE_NAME, e.getMessage());
                    }
                }
                cv.clear();
            }
            // Commits only when the loop finishes; an exception leaves the transaction unmarked,
            // and endTransaction then rolls the whole batch back.
            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return dataId;
    }

    public ArrayList<ThirtyAI_RawData> getItem(long trainingCode) {
        // Returns every row for the training code, with no upload filter, no row cap and no
        // ordering.
        Cursor cursor = db.query(TABLE_NAME, null, TRAINING_CODE + "=" + trainingCode, null, null, null, null, null);
        ArrayList<ThirtyAI_RawData> data = new ArrayList<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                ThirtyAI_RawData thirtyAI_RawData = setData(cursor);
                cursor.moveToNext();
                data.add(thirtyAI_RawData);
            }
        }
        return data;
    }

    /**
     * Columns are looked up by name, so their order in the table does not matter. The upload flag
     * reads true only when the stored integer is exactly 1.
     */
    private ThirtyAI_RawData setData(Cursor cursor) {
        ThirtyAI_RawData thirtyAI_RawData = new ThirtyAI_RawData();
        thirtyAI_RawData.setAccount(cursor.getString(cursor.getColumnIndex(account)));
        thirtyAI_RawData.setMemberCode(cursor.getString(cursor.getColumnIndex(MEMBER_CODE )));
        thirtyAI_RawData.setFile_name(cursor.getString(cursor.getColumnIndex(file_name)));
        thirtyAI_RawData.setBody_parts(cursor.getString(cursor.getColumnIndex(body_parts)));
        thirtyAI_RawData.setVideoCode(cursor.getInt(cursor.getColumnIndex(VIDEO_CODE)));
        thirtyAI_RawData.setFeatureRecords(cursor.getString(cursor.getColumnIndex(FEATURE_JSON)));
        thirtyAI_RawData.setTrainingCode(cursor.getInt(cursor.getColumnIndex(TRAINING_CODE)));
        thirtyAI_RawData.setIsUpload(cursor.getInt(cursor.getColumnIndex(UPLOAD)) == 1);
        return thirtyAI_RawData;
    }

    public void buildCheck(){
        // Dropping the table deletes every stored row before the same handle is passed to the
        // helper's setBuildThirtyAI_RawData.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        dbHelper.setBuildThirtyAI_RawData(db);
    }
}
