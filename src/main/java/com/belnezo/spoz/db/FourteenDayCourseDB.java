/*
 * Stores and reads rows of the fourteenDayCourse table through one SQLiteDatabase that a BaseDB
 * helper opens in the constructor. Rows are keyed by training_sort plus member_id, and insertData
 * uses dataExists to choose between an update and an insert. getTodayOfflineCourse maps any day
 * number onto 1..14 and looks up that day for the given member id. When nothing is found, it
 * copies a whole course stored under another member_code into that member id through
 * setBuildTemporaryCourse, which reuses insertData. insertData and getTodayOfflineCourse reopen
 * the database through setReOpenDB if it has been closed, which is why the context is kept.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.FourteenDayCourseData;
import com.belnezo.spoz.library.MyVariable;

public class FourteenDayCourseDB {
    /**
     * Handle used by every query; close() closes it and setReOpenDB replaces it with one from a
     * new helper.
     */
    private SQLiteDatabase db;
    private BaseDB dbHelper;
    /**
     * Kept only so setReOpenDB can build a new helper after close().
     */
    private Context mContext;

    public static final String TABLE_NAME = "fourteenDayCourse";
    public static final String Training_Sort = "training_sort";
    public static final String Member_Code = "member_code";
    public static final String Training_Content = "training_content";
    public static final String Member_Id = "member_id";

    public FourteenDayCourseDB(Context context){
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        mContext = context;
    }

    public void close(){
        db.close();
        dbHelper.close();
    }
    /**
     * 判斷db是否關閉
     *
     * */
    public boolean getIsCloseDB(){
        if (db != null){
            return !db.isOpen();//防止null,True表示db是關閉狀態
        }else {
            return false;//db是null時，回傳false
        }
    }
    /**
     * 重啟db，會先確認context是否為null
     * 為了確保重啟成功，要用回傳值判斷
     * */
    public boolean setReOpenDB(){
        if (mContext != null){
            // Returns false only when the context is null; insertData and getTodayOfflineCourse
            // ignore this return value.
            dbHelper = new BaseDB(mContext);
            db = dbHelper.getReadableDatabase();
            return true;
        }else {
            return false;
        }
    }

    //INSERT
    public boolean insertData(FourteenDayCourseData fourteenDayCourseData){
        ContentValues cv = toContentValues(fourteenDayCourseData);
        // The key is read separately because it serves both as the existence lookup and as the
        // WHERE arguments of the update.
        int trainingSort = fourteenDayCourseData.getTraining_sort();
        String memberId = fourteenDayCourseData.getMember_id();
        if (!db.isOpen()){
            setReOpenDB();//確保db是開啟狀態
        }
        long result;
        // For an existing row the key columns and member_code are removed from the values, so the
        // update overwrites only training_content and member_code keeps its stored value.
        if (dataExists(trainingSort, memberId)){
            cv.remove(Training_Sort);
            cv.remove(Member_Code);
            cv.remove(Member_Id);
            try {
                result = db.update(TABLE_NAME, cv, Training_Sort + " = ? and " + Member_Id + " = ?",
                        new String[]{String.valueOf(trainingSort),memberId});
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
        cv.clear();
        // update returns the number of affected rows, so an update matching 0 rows still counts as
        // success here.
        if (result == -1){
            return false;
        }else {
            return true;
        }
    }

    /**
     * Returns true when a row for the day ends up available under todayOfflineCourse as member id,
     * found directly or copied from another member's course, and false when the table has no row
     * for that day at all; code becomes the member_code of any copied rows.
     */
    public boolean getTodayOfflineCourse(String code, String todayOfflineCourse, int currentTraining){
        // Examples: 15 becomes 1, 20 becomes 6, and 28 becomes 0 and is then set to 14, while 0
        // becomes 1 and negative values pass through unchanged.
        if (currentTraining > 14){//第十四天後，每日課程重複循環
            currentTraining = currentTraining%14;
            if (currentTraining == 0){
                currentTraining = 14;
            }
        }else if (currentTraining == 0){
            currentTraining += 1;
        }
        if (!db.isOpen()){
            setReOpenDB();//確保db是開啟狀態
        }
        Cursor cursor = db.query(TABLE_NAME,
                null,
                Training_Sort + " = ? and " + Member_Id + " = ?",
                new String[]{String.valueOf(currentTraining),todayOfflineCourse},
                null, null,null,null);

        FourteenDayCourseData offlineCourseData;

        boolean isTime;
        if(cursor.moveToFirst()){
            offlineCourseData = setData(cursor);
            offlineCourseData.setTrainingContentToDailyData();
            isTime = true;
        }else {
            //查看是否有中會級別的資料
            cursor = db.query(TABLE_NAME,
                    null,
                    Training_Sort + " = ?",
                    new String[]{String.valueOf(currentTraining)},
                    null, null,null,"1");
            if (cursor.moveToFirst()){
                offlineCourseData = setData(cursor);
                // Passes the found row's member_code, which the copy matches against member_code.
                setBuildTemporaryCourse(offlineCourseData.getMember_code(), code, todayOfflineCourse);//預備課程新增
                // The returned object is relabelled with the caller's member id and code so that
                // it matches the rows just copied before its daily data is set.
                offlineCourseData.setMember_id(todayOfflineCourse);
                offlineCourseData.setMember_code(code);
                offlineCourseData.setTrainingContentToDailyData();
                isTime = true;
            }else {
                isTime = false;//沒有資料表示沒有中會級別的課程
            }
        }
        cursor.close();
        return isTime;
    }
    private void setGeneratedCourseBySelf(String todayOfflineCourse) {
    }
    /**
     * 用memberCode查出整套課程（依training_sort排序），
     * 把每筆資料改成指定會員的預備課程，然後insert到db
     * */
    private void setBuildTemporaryCourse(String memberCode, String insertMemberCode, String todayOfflineCourse) {
        // Rows come back sorted by training_sort, and each one goes through insertData, so a day
        // that already exists for todayOfflineCourse is updated rather than duplicated.
        Cursor cursor = db.query(TABLE_NAME,
                null,
                Member_Code + " = ? ",
                new String[]{memberCode},
                null, null,Training_Sort,null);
        if (cursor.moveToFirst()){
            while (!cursor.isAfterLast()) {
                FourteenDayCourseData data = setData(cursor);
                data.setMember_id(todayOfflineCourse);
                data.setMember_code(insertMemberCode);
                insertData(data);
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**抓取資料庫以training_sort、member_id判斷資料唯一性。
     *
     * @param Training_Sort 傳入的資料
     * @param memberId 傳入的資料
     * @return boolean。True：資料重複。False：資料不存在
     * */
    public boolean dataExists(int Training_Sort, String memberId) {
        // The parameter Training_Sort shadows the column constant, so the WHERE clause names the
        // constant through the class; this method does not reopen db itself.
        Cursor cursor = db.query(TABLE_NAME,
                null,
                FourteenDayCourseDB.Training_Sort + " = ? and " + Member_Id + " = ?",
                new String[]{String.valueOf(Training_Sort),memberId},
                null,null,null,null);
        boolean hasData = cursor.moveToFirst();//為true則有資料
        cursor.close();
        return hasData;
    }

    //用ContentValues,把值存進資料庫
    private ContentValues toContentValues(FourteenDayCourseData fourteenDayCourseData){
        // All four columns are put here, and insertData strips the key columns again when it
        // updates.
        ContentValues clv = new ContentValues();
        clv.put(Training_Sort, fourteenDayCourseData.getTraining_sort());
        clv.put(Member_Code, fourteenDayCourseData.getMember_code());
        clv.put(Training_Content, fourteenDayCourseData.getTraining_content());
        clv.put(Member_Id, fourteenDayCourseData.getMember_id());
        return clv;
    }
    //取出資料
    private FourteenDayCourseData setData(Cursor cursor){
        FourteenDayCourseData fourteenDayCourseData= new FourteenDayCourseData();
        // getColumnIndex gives -1 for a column that is not in the result, so the queries that feed
        // this method select all columns with a null projection.
        fourteenDayCourseData.setTraining_sort(cursor.getInt(cursor.getColumnIndex(Training_Sort)));
        fourteenDayCourseData.setMember_code(cursor.getString(cursor.getColumnIndex(Member_Code)));
        fourteenDayCourseData.setMember_id(cursor.getString(cursor.getColumnIndex(Member_Id)));
        fourteenDayCourseData.setTraining_content(cursor.getString(cursor.getColumnIndex(Training_Content)));
        return fourteenDayCourseData;
    }

}
