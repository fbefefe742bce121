/*
 * Caches income rule rows in one table, each tagged by income_type and carrying score, time range,
 * day count, multiple, ranking and continuous-days columns. insertMultipleData writes a whole
 * batch in one transaction, and the getters read back the rows for a single type. getSports
 * returns the first match or null; getMany, getRanking, getDays and getDataByIncomeType return
 * every match as a list, which is empty when nothing matches. toContentValues and setData map
 * between the data object and the columns in each direction.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belnezo.spoz.data.IncomeTypeDetailData;

import java.util.ArrayList;
import java.util.List;

public class IncomeTypeDetailDataDB {

    static final String TABLE_NAME = "incomeTypeDetail";
    static final String ID = "id";
    static final String INCOME_TPYE = "income_type";
    static final String SCORE = "score";
    static final String START_TIME = "start_time";
    static final String END_TIME = "end_time";
    static final String N_DAY = "n_day";
    static final String MULTIPLE = "multiple";
    static final String RANKING = "ranking";
    static final String CONTINUOUS_DAYS = "continuous_days";

    private BaseDB dbHelper;
    private SQLiteDatabase db;

    public IncomeTypeDetailDataDB( Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
    }

    public void close() {
        db.close();
        dbHelper.close();
    }

    /**
     * Returns false without writing anything when the connection is null or closed, or when the
     * list is null or empty.
     */
    public boolean insertMultipleData(ArrayList<IncomeTypeDetailData> arrayList) {
        if(db != null && db.isOpen() && arrayList != null && !arrayList.isEmpty()){
            db.beginTransaction();
            try{
                for (IncomeTypeDetailData data : arrayList) {
                    ContentValues initialValues = toContentValues(data);
                    long insert = db.insert(TABLE_NAME, null, initialValues);

                    // Returning here skips setTransactionSuccessful, so endTransaction in the
                    // finally block rolls back every row inserted earlier in this batch. The batch
                    // is written in full or not at all.
                    if(insert == -1)
                        return false;
                }
                db.setTransactionSuccessful();
                return true;
            }catch(Exception e){
                e.printStackTrace();
                // A thrown exception also skips setTransactionSuccessful, so the batch is rolled
                // back and the method reports false.
                return false;
            }finally{
                db.endTransaction();
            }
        }else{
            return false;
        }
    }

    /**
     * Matches the id column; the number is concatenated into the selection.
     */
    public boolean dataExists(long id) {

        Cursor cursor = db.query(TABLE_NAME, null, ID + "=" + id, null, null, null, null, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * Removes every row, and does nothing when the connection field is null.
     */
    public void deleteAll() {
        if (db != null)
            db.execSQL("delete from " + TABLE_NAME);
    }

    /**
     * Reads the row the cursor is on; every column except id comes back as a string.
     */
    private IncomeTypeDetailData setData(Cursor cursor) {
        IncomeTypeDetailData data = new IncomeTypeDetailData();
        data.setId(cursor.getLong(cursor.getColumnIndex(ID)));
        data.setIncomeType(cursor.getString(cursor.getColumnIndex(INCOME_TPYE)));
        data.setScore(cursor.getString(cursor.getColumnIndex(SCORE)));
        data.setStartTime(cursor.getString(cursor.getColumnIndex(START_TIME)));
        data.setEndTime(cursor.getString(cursor.getColumnIndex(END_TIME)));
        data.setnDay(cursor.getString(cursor.getColumnIndex(N_DAY)));
        data.setMultiple(cursor.getString(cursor.getColumnIndex(MULTIPLE)));
        data.setRanking(cursor.getString(cursor.getColumnIndex(RANKING)));
        data.setContinuousDays(cursor.getString(cursor.getColumnIndex(CONTINUOUS_DAYS)));
        return data;
    }

    /**
     * Returns only the first row with the "sports" type, or null when there is none.
     */
    public IncomeTypeDetailData getSports(){
        Cursor cursor = db.query(TABLE_NAME, null, INCOME_TPYE + " = ?", new String[] { "sports" }, null, null, null);
        IncomeTypeDetailData data = null;
        if(cursor.getCount() != 0){
            cursor.moveToPosition(0);
            data = setData(cursor);
        }
        cursor.close();
        return data;
    }

    /**
     * Every matching row is read, one element per tier; the same applies to the three getters
     * below.
     */
    public List<IncomeTypeDetailData> getMany(){
        Cursor cursor = db.query(TABLE_NAME, null, INCOME_TPYE + " = ?", new String[] { "many" }, null, null, null);
        List<IncomeTypeDetailData> data = new ArrayList<IncomeTypeDetailData>();
        for(int i = 0; i < cursor.getCount(); i++){
            cursor.moveToPosition(i);
            data.add(setData(cursor));
        }
        cursor.close();
        return data;
    }

    public List<IncomeTypeDetailData> getRanking(){
        Cursor cursor = db.query(TABLE_NAME, null, INCOME_TPYE + " = ?", new String[] { "ranking" }, null, null, null);
        List<IncomeTypeDetailData> data = new ArrayList<IncomeTypeDetailData>();
        for(int i = 0; i < cursor.getCount(); i++){
            cursor.moveToPosition(i);
            data.add(setData(cursor));
        }
        cursor.close();
        return data;
    }

    public List<IncomeTypeDetailData> getDays(){
        Cursor cursor = db.query(TABLE_NAME, null, INCOME_TPYE + " = ?", new String[] { "days" }, null, null, null);
        List<IncomeTypeDetailData> data = new ArrayList<IncomeTypeDetailData>();
        for(int i = 0; i < cursor.getCount(); i++){
            cursor.moveToPosition(i);
            data.add(setData(cursor));
        }
        cursor.close();
        return data;
    }

    /**
     * General form of the typed getters, with the type passed as a bound argument.
     */
    public List<IncomeTypeDetailData> getDataByIncomeType(String type){
        Cursor cursor = db.query(TABLE_NAME, null, INCOME_TPYE + " = ?", new String[] { type }, null, null, null);
        List<IncomeTypeDetailData> data = new ArrayList<IncomeTypeDetailData>();
        for(int i = 0; i < cursor.getCount(); i++){
            cursor.moveToPosition(i);
            data.add(setData(cursor));
        }
        cursor.close();
        return data;
    }

    /**
     * Includes the id column, so inserted rows keep the ids given in the data objects.
     */
    public ContentValues toContentValues(IncomeTypeDetailData data) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(ID, data.getId());
        initialValues.put(INCOME_TPYE, data.getIncomeType());
        initialValues.put(SCORE, data.getScore());
        initialValues.put(START_TIME, data.getStartTime());
        initialValues.put(END_TIME, data.getEndTime());
        initialValues.put(N_DAY, data.getnDay());
        initialValues.put(MULTIPLE, data.getMultiple());
        initialValues.put(RANKING, data.getRanking());
        initialValues.put(CONTINUOUS_DAYS, data.getContinuousDays());
        return initialValues;
    }
}
