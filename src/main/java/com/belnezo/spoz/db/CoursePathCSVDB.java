/*
 * Wraps the coursePathCSV table, which stores one course CSV path per member together with the
 * time its next refresh is due. Callers pick due rows with getUnDownloadCourseCSV, upsert server
 * data with insertMultipleData, and after a download move the due time forward with
 * downloadFinishUpdateTimestamps. Each instance owns its own BaseDB helper and database handle.
 * The read and timestamp methods reopen the handle when it has been closed, but insertMultipleData
 * returns false instead.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.CoursePathCSVData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class CoursePathCSVDB {

    static final String TABLE_NAME = "coursePathCSV";

    static final String MEMBER_CODE = "member_code";
    static final String MEMBER_ID = "member_id";
    static final String COURSE_CSV_PATH = "course_csv_path";
    static final String NEXT_UPDATE_TIMESTAMPS = "next_update_timestamps";

    private Context mContext;
    private BaseDB dbHelper;
    private SQLiteDatabase db;

    /**
     * getReadableDatabase creates or upgrades the schema on first open, so building this object
     * can run BaseDB.onCreate or onUpgrade.
     */
    public CoursePathCSVDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        mContext = context;
    }

    public void close() {
        db.close();
        dbHelper.close();
    }

    public boolean getIsClose(){
        return !db.isOpen();
    }

    /**
     * Does nothing when mContext is null.
     */
    public void setReOpenDB(){
        if(mContext!=null) {
            dbHelper = new BaseDB(mContext);
            db = dbHelper.getReadableDatabase();
        }
    }

    /**
     * Creates the table when it is missing and leaves an existing one untouched.
     */
    public void setBuild() {
        dbHelper.setBuildCoursePathCSV(db);
    }

    /*
     * 下載
     * */
    public ArrayList<CoursePathCSVData> getUnDownloadCourseCSV(long TimeMillis) {
        ArrayList<CoursePathCSVData> temp = new ArrayList<>();

        if(!db.isOpen()){
            setReOpenDB();
        }

        // Selects rows due strictly before TimeMillis: a row at 1000 is returned for 1500 but not
        // for 1000. The argument is bound as text, and the column's numeric affinity makes SQLite
        // compare it as a number.
        Cursor cursor = db.query(TABLE_NAME, null,
                NEXT_UPDATE_TIMESTAMPS + " < ? ",
                new String[]{"" + TimeMillis}, null, null, null, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                CoursePathCSVData coursePathCSVData = getCoursePathCSVData(cursor);
                temp.add(coursePathCSVData);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return temp;
    }

    /**
     * Within one transaction, each item either updates the row for its decoded member id or
     * inserts a new one, with TimeMillis as the next due time. A failed insert or update only
     * clears the result flag, and the rows that worked are still committed. An exception skips
     * setTransactionSuccessful, so endTransaction rolls back the whole batch. Returns false when
     * data is null or empty or when db is closed.
     */
    public boolean insertMultipleData(ArrayList<CoursePathCSVData> data, long TimeMillis) {
        boolean isSuccess = true;
        if (null != db && db.isOpen() && null != data && !data.isEmpty()) {
            long rowNo;
            db.beginTransaction();
            try {
                for (CoursePathCSVData coursePathCSVData : data) {

                    // The existence check uses member_id, the table's key, so the insert branch
                    // only runs for ids that have no row yet.
                    if(CoursePathCSVExits(coursePathCSVData.getMember_id_decode())){
                        if(!updateData(coursePathCSVData, TimeMillis)){
                            isSuccess = false;
                        }
                    }
                    else {
                        ContentValues value = toContentValues(coursePathCSVData, TimeMillis);

                        rowNo = db.insert(TABLE_NAME, null, value);
                        if (rowNo == -1) {
                            isSuccess = false;
                        }
                        value.clear();
                    }

                }

                db.setTransactionSuccessful();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * True when at least one row has this member id.
     */
    public boolean CoursePathCSVExits(String memberId) {
        Cursor cursor = db.query(TABLE_NAME, null, MEMBER_ID + " = ? ", new String[]{memberId}, null, null, null, null);
        boolean isSuccess = cursor.moveToFirst();
        cursor.close();
        return isSuccess;
    }

    public boolean updateData(CoursePathCSVData coursePathCSVData, long TimeMillis) {
        boolean isSuccess = false;
        ContentValues value = new ContentValues();
        value.put(COURSE_CSV_PATH, coursePathCSVData.getCourse_csv_path());
        value.put(NEXT_UPDATE_TIMESTAMPS, TimeMillis);

        long rowNo = -1;
        try {
            // Changes only the path and due time; member_code keeps its stored value.
            rowNo = db.update(TABLE_NAME, value, MEMBER_ID + " = ?", new String[]{coursePathCSVData.getMember_id_decode()});
        }catch (SQLiteConstraintException sqe){
            if(MyVariable.deBugMode){
                Log.e("coursePathCSV",sqe.getMessage());
            }
        } catch (IllegalStateException ise) {
            if(MyVariable.deBugMode){
                Log.e("coursePathCSV",ise.getMessage());
            }
        }
        value.clear();
        // rowNo stays -1 only when one of the two caught exceptions occurs, so true means the
        // statement ran, even if it matched no row.
        if (rowNo != -1) {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Moves only the due time, for example to the next refresh time once a member's CSV has been
     * fetched; the same success rule as updateData applies.
     */
    public boolean downloadFinishUpdateTimestamps(String memberId, long TimeMillis) {
        if(!db.isOpen()){
            setReOpenDB();
        }

        boolean isSuccess = false;
        ContentValues value = new ContentValues();
        value.put(NEXT_UPDATE_TIMESTAMPS, TimeMillis);

        long rowNo = -1;
        try {
            rowNo = db.update(TABLE_NAME, value, MEMBER_ID + " = ?", new String[]{memberId});
        }catch (SQLiteConstraintException sqe){
            if(MyVariable.deBugMode){
                Log.e("coursePathCSV",sqe.getMessage());
            }
        } catch (IllegalStateException ise) {
            if(MyVariable.deBugMode){
                Log.e("coursePathCSV",ise.getMessage());
            }
        }
        value.clear();
        if (rowNo != -1) {
            isSuccess = true;
        }
        return isSuccess;
    }

    public ContentValues toContentValues(CoursePathCSVData data,long TimeMillis) {
        ContentValues value = new ContentValues();
        value.put(MEMBER_CODE, data.getMember_code());
        value.put(MEMBER_ID, data.getMember_id_decode());
        value.put(COURSE_CSV_PATH, data.getCourse_csv_path());
        value.put(NEXT_UPDATE_TIMESTAMPS, TimeMillis);
        return value;
    }

    /**
     * Looks columns up by name, so the cursor must carry all four columns, as the null projection
     * in getUnDownloadCourseCSV does.
     */
    public CoursePathCSVData getCoursePathCSVData(Cursor cursor) {
        CoursePathCSVData data = new CoursePathCSVData();
        data.setMember_code(cursor.getString(cursor.getColumnIndex(MEMBER_CODE)));
        data.setMember_Id_decode(cursor.getString(cursor.getColumnIndex(MEMBER_ID)));
        data.setCourse_csv_path(cursor.getString(cursor.getColumnIndex(COURSE_CSV_PATH)));
        data.setNextUpdateTime(cursor.getLong(cursor.getColumnIndex(NEXT_UPDATE_TIMESTAMPS)));
        return data;
    }
}
