/*
 * Stores one timestamp string per video type in a single SQLite table, and the video_type column,
 * not pk, is what identifies a row. Writes go through insertData, insertMultipleData or
 * insertGroupVideoTimestampData. Each of these first checks through dataExists or getDataExists
 * whether the type already has a row, then updates that row or inserts a new one. Reads return one
 * type's stored value, the first value in descending timestamps order, or the row count. Most
 * methods call setReOpenDB when the shared db handle has been closed, so an instance keeps working
 * after close.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.GroupVideoTimestampData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class GroupVideoTimestampDataDB {

	static final String PK = "pk";
	static final String TABLE_NAME = "groupVideoTimestamps";
	static final String TIMESTAMPS = "timestamps";
	static final String VIDEO_TYPE = "video_type";
	private BaseDB dbHelper;
	private SQLiteDatabase db;
    /**
     * Kept only so that setReOpenDB can build a new helper after the connection has been closed.
     */
    private Context mContext;

	public GroupVideoTimestampDataDB(Context context) {
		dbHelper = new BaseDB(context);
		db = dbHelper.getReadableDatabase();
        mContext = context;
	}

	public void close() {
		db.close();
		dbHelper.close();
	}
    /**
     * Replaces both the helper and the connection with new ones built from the saved context. This
     * is what lets the other methods run again after close.
     */
    public void setReOpenDB(){
        dbHelper = new BaseDB(mContext);
        db = dbHelper.getReadableDatabase();
    }

	/**
	 * Upsert by video type: an existing row for the type gets both columns overwritten, and
	 * otherwise a new row is inserted. Returns false when insert reports -1 or when the update
	 * throws a constraint or state exception.
	 */
	public boolean insertData(GroupVideoTimestampData data) {

        if(!db.isOpen())
            setReOpenDB();

        ContentValues values = toContentValues(data);
		boolean ok = true;
		long insert = 0;

        String kind = data.getVideoType() ;
        if(dataExists(kind)) {
            try{
                insert = db.update(TABLE_NAME, values, VIDEO_TYPE + " = ? ", new String[]{kind});
            }catch (SQLiteConstraintException e) {
                if(MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                insert = -1;
                return false;
            }catch(IllegalStateException ex) {
                if(MyVariable.deBugMode) Log.e(TABLE_NAME, ex.getMessage());
                insert = -1;
                return false;
            }
        }else{
            insert = db.insert(TABLE_NAME, null, values);
        }

        if (insert == -1) {
			ok = false;
		}
		return ok;
	}

    /**
     * Runs the same upsert as insertData on each element in order, without a transaction. A
     * failing element does not stop the loop; it only makes the overall result false, so rows
     * written before and after it stay written. An empty list returns true.
     */
    public boolean insertMultipleData(ArrayList<GroupVideoTimestampData> arrayList){

        if(!db.isOpen())
            setReOpenDB();

        boolean ok = true;
        long insert = 0;
        for(GroupVideoTimestampData data: arrayList) {
            ContentValues values = toContentValues(data);

            String kind = data.getVideoType();
            if(dataExists(kind)) {
                try{
                    insert = db.update(TABLE_NAME, values, VIDEO_TYPE + " = ? ", new String[]{data.getVideoType()});
                }catch (SQLiteConstraintException e) {
                    if(MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                    insert = -1;
                }catch(IllegalStateException ex) {
                    if(MyVariable.deBugMode) Log.e(TABLE_NAME, ex.getMessage());
                    insert = -1;
                }
            }else{
                insert = db.insert(TABLE_NAME, null, values);
            }
            if (insert == -1) {
                ok = false;
            }
            values.clear();
        }
        return ok;
    }

    /**
     * Counts rows by running an unfiltered query and taking the cursor size.
     */
    public int getAllDataSize(){
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null, null);
        int int_return = cursor.getCount();
        cursor.close();
        return int_return;
    }

    /**
     * Returns the timestamps value of the first row when sorted descending, or 0 when the table is
     * empty. The order is SQLite's ordering of the stored column values.
     */
    public long getMaxTimesTaps(){
        long longReturn = 0;

        if(!db.isOpen())
            setReOpenDB();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, TIMESTAMPS + " DESC", null);
        try {
            if(cursor.getCount()>0){
                cursor.moveToFirst();
                GroupVideoTimestampData data = setData(cursor);
                // Throws NumberFormatException if the top value is not a plain integer, including a
                // null column. The cursor is still closed on this path.
                longReturn = Long.parseLong(data.getTimesTamps());
            }
        } finally {
            cursor.close();
        }
        return longReturn;
    }

    /**
     * Reads at most one row for the type and returns its timestamps string. Returns "0" when the
     * type has no row, and null if the stored column is NULL.
     */
    public String getTimesTamp(String kind){
        String longReturn = "0";
        if(!db.isOpen())
            setReOpenDB();
        Cursor cursor = db.query(TABLE_NAME, null, VIDEO_TYPE +" = ?", new String[]{kind}, null, null,null,"1");
        GroupVideoTimestampData data = new GroupVideoTimestampData();
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            data = setData(cursor);
            longReturn =data.getTimesTamps();
        }
        cursor.close();
        return longReturn;
    }

    /**
     * Checks by video type only and ignores the stored timestamp. The write methods use it to
     * choose between update and insert.
     */
    public boolean dataExists(String kind) {
        boolean exist = false;
        Cursor cursor = db.query(TABLE_NAME, null, VIDEO_TYPE + " = ? ",new String[]{kind}, null, null, null,null);
        if(cursor.moveToFirst()){
            exist = true;
        }
        cursor.close();
        return exist;
    }

    /**
     * Inserts a row only when the type is absent. When the type exists, getDataExists has already
     * handled any timestamp update, so nothing more is written here.
     */
    public void insertGroupVideoTimestampData(GroupVideoTimestampData data){

        if(!db.isOpen())
            setReOpenDB();
        ContentValues values = toContentValues(data);
        boolean exist = getDataExists(data.getVideoType(), data.getTimesTamps());
        if(!exist){
            db.insert(TABLE_NAME, null, values);
        }
    }

    /**
     * Besides checking, this can write. When the type has a row and that row's data reports the
     * given times as new through getIsNewTimesTamps, the timestamps column is updated in place.
     * Returns true whenever the type has a row, whether or not the update ran or succeeded.
     */
    public boolean getDataExists(String type, String times){
        if(!db.isOpen())
            setReOpenDB();

        boolean exist = false;
        Cursor cursor = null;
        cursor = db.query(TABLE_NAME, null, VIDEO_TYPE + " = ? ",new String[]{type}, null, null, null,null);
        if(cursor.moveToPosition(0)){
            exist = true;
            GroupVideoTimestampData data = setData(cursor);
            if (data.getIsNewTimesTamps(times)) {
                long insert = 0;
                ContentValues values = new ContentValues();
                values.put(TIMESTAMPS, times);
                try{
                    insert = db.update(TABLE_NAME, values, VIDEO_TYPE + " = ? ", new String[]{type});
                }catch (SQLiteConstraintException e) {
                    if(MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                    insert = -1;
                }catch(IllegalStateException ex) {
                    if(MyVariable.deBugMode) Log.e(TABLE_NAME, ex.getMessage());
                    insert = -1;
                }
                values.clear();
            }
        }else{
            cursor.close();
            return false;
        }
        cursor.close();

        return exist;
    }

    /**
     * Writes only the type and timestamps columns; pk is not set here.
     */
    private ContentValues toContentValues(GroupVideoTimestampData data) {
        ContentValues values = new ContentValues();
        values.put(VIDEO_TYPE, data.getVideoType());
        values.put(TIMESTAMPS, data.getTimesTamps());
        return values;
    }

    /**
     * Builds a data object from the row the cursor is on, so the caller must position the cursor
     * first.
     */
    private GroupVideoTimestampData setData(Cursor cursor){
        GroupVideoTimestampData data = new GroupVideoTimestampData();
        data.setPk(cursor.getInt(cursor.getColumnIndex(PK)));
        data.setVideoType(cursor.getString(cursor.getColumnIndex(VIDEO_TYPE)));
        data.setTimesTamps(cursor.getString(cursor.getColumnIndex(TIMESTAMPS)));
        return data;
    }

    /**
     * Resets every stored type to "0" by rewriting each row through insertData while the same
     * cursor is still open. The cursor is closed once every row has been rewritten.
     */
    public void setTimestamps_0(){
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null, null);
        if(cursor.getCount()>0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                GroupVideoTimestampData data = setData(cursor);
                data.setTimesTamps("0");
                insertData(data);
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * Deletes every row, but returns true only when exactly one row was removed. An empty table or
     * several rows both give false.
     */
    public boolean deleteAll(){
        int idelete = db.delete(TABLE_NAME, "1 = 1 ", null);
        return idelete ==1;
    }
}
