/*
 * Saves offline training records, keyed by training time and member id, and tracks which rows
 * still need uploading. InsertData gives a record without a training time today's local midnight,
 * then updates the matching row or inserts a new one. getUnUploadItem hands out batches of rows
 * with is_upload = 0, and setUpdateMultipleOfflineCourse sets is_upload to 1 for a batch inside
 * one transaction. getTodayCourseFinish and getTodayCourse find today's row by date string and
 * push its per-video finish string into the shared Parameter state. Several methods call
 * setReOpenDB when the connection is closed, so an instance can be used again after close().
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.OfflineCourseData;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/*
    離線跑步資料建立在OfflineCourse，
    OfflineCourseDB：離線跑步資料 (一天)
*
* */
public class OfflineCourseDB {
	private SQLiteDatabase db;
	private BaseDB dbHelper;
	public static final String TABLE_NAME = "OfflineCourse";

    public static final String Is_Upload = "is_upload";
	public static final String Training_Date = "training_date";//離線日期
	public static final String Training_Time = "training_time";//離線時間
	public static final String Member_Code = "member_code";
	public static final String Member_Id = "member_iD";
	public static final String TrainingVideoCode = "training_video_code";//離線影片編號
    public static final String TrainingVideoType = "training_video_type";//離線影片類型
    public static final String TrainingVideoCodeIsFinish = "training_video_code_is_finish";//離線影片編號，是否完成離線ex: 當日7,20,30,26,13,17,1,0,0,0,0

    /**
     * Kept so setReOpenDB can build a new helper and connection after close().
     */
    private Context mContext;
	
	public OfflineCourseDB(Context context)
	{
		dbHelper = new BaseDB(context);
		db = dbHelper.getReadableDatabase();
		mContext= context;
	}
	
	public void close()
	{
        db.close();
        dbHelper.close();
	}

    /**
     * True only when a connection exists and has been closed; a null db gives false.
     */
    public boolean getIsClose() {
        if(db != null)
            return !db.isOpen();
        else
            return false;
    }

    /**
     * Replaces both the helper and the connection. It does nothing when no context was stored.
     */
    public void setReOpenDB(){
        if (mContext != null) {
            dbHelper = new BaseDB(mContext);
            db = dbHelper.getReadableDatabase();
        }
    }

    /**
     * Clears the 24-hour field, so at 15:40 this gives midnight at the start of the same day.
     */
    private long getTodayMillisSecond()
    {
        Calendar myCal = Calendar.getInstance();
        myCal.set(myCal.HOUR_OF_DAY, 0);
        myCal.set(myCal.MINUTE, 0);
        myCal.set(myCal.SECOND, 0);
        myCal.set(myCal.MILLISECOND, 0);
        return myCal.getTimeInMillis();
    }

    public boolean InsertData(OfflineCourseData offlineCourseData)
    {
        //TrainingTime, member_id 為KEY，有資料時更新
        if(offlineCourseData.getTrainingTime() == null)
        {
            // A missing time becomes midnight of the current day, so every call on one day without
            // a time gives the same key and updates the same row for that member.
            offlineCourseData.setTrainingTime(getTodayMillisSecond());
        }

        ContentValues initValues = toContentValues(offlineCourseData);

        // The connection is reopened before dataExists queries it, because close() may have run
        // earlier.
        if (db.isOpen() == false)
            setReOpenDB();

        // Training time and member id together form the key that decides between update and
        // insert.
        boolean isUpdate = dataExists(offlineCourseData.getTrainingTime(), offlineCourseData.getMember_id());
        long rowIndex = -1;

        if (isUpdate) {
            try {
                // The long training time is concatenated into the clause, while the member id is
                // bound as an argument.
                rowIndex = db.update(TABLE_NAME, initValues, Training_Time + " = " + offlineCourseData.getTrainingTime() + " and " + Member_Id + " = ?", new String[]{String.valueOf(offlineCourseData.getMember_id())});
            } catch (SQLiteConstraintException sce) {
                if (MyVariable.deBugMode) Log.e(TABLE_NAME, sce.getMessage());
            } catch (IllegalStateException ise) {
                if (MyVariable.deBugMode) Log.e(TABLE_NAME, ise.getMessage());
            }

        } else {
            rowIndex = db.insert(TABLE_NAME, null, initValues);
        }
        initValues.clear();
        // False when the insert reports -1 or the update threw and was caught above.
        if(rowIndex == -1)
            return false;
        else
            return true;
    }

    /**
     * Returns at most 30 rows with is_upload = 0 per call, so callers must repeat until the list
     * comes back empty.
     */
    public ArrayList<OfflineCourseData> getUnUploadItem() {
        ArrayList<OfflineCourseData> list = new ArrayList<>();
        if (db.isOpen() == false)
            setReOpenDB();

        // Selects only rows not yet marked as uploaded; the "30" limit below caps each batch.
        String sql = Is_Upload + " = 0";
        Cursor c = db.query(TABLE_NAME, null, sql, null, null, null, null, "30");
        if (c.moveToFirst()) {
            do {
                OfflineCourseData data = setData(c);
                list.add(data);
            } while (c.moveToNext() && !c.isAfterLast());
        }
        c.close();
        return list;
    }

    /**
     * Returns true only when today's row for the member exists and its IsFinishAll reports true.
     * As a side effect it passes that row's finish string to Parameter.setUpdateOfflineDailyState;
     * with no row, Parameter is left unchanged.
     */
    public boolean getTodayCourseFinish(String member_id) {
        boolean isFinished = false;

        if (db.isOpen() == false) {
            setReOpenDB();
        }

        // The stored training_date must be in the same format as this string, or today's row is
        // not found.
        String todayDay = MyVariable.GatDate();
        String sql = Training_Date + " = '" + todayDay + "' and " + Member_Id + " = ?";

        // A limit of 1 means only the first row for today is read even if several exist.
        Cursor c = db.query(TABLE_NAME, null, sql, new String[]{String.valueOf(member_id)}, null, null, null, "1");

        if(c.moveToFirst())
        {
            OfflineCourseData dayData = setData(c);
            isFinished = dayData.IsFinishAll();
            Parameter.setUpdateOfflineDailyState(dayData.getTrainingVideoCodeIsFinish());
        }

        c.close();
        return isFinished;
    }

    /**
     * Copies today's per-video finish flags onto the Parameter.dailyData entries in order, then
     * rebuilds a comma-joined string for Parameter. When there is no row, neither is changed. The
     * method returns true in every case.
     */
    public boolean getTodayCourse(String member_id)
    {
        String sql = Training_Date + " = '" + MyVariable.GatDate() + "' and " + Member_Id + " = ?";

        Cursor c = db.query(TABLE_NAME, null, sql, new String[]{String.valueOf(member_id)}, null, null, null, "1");

        if(c.moveToFirst())
        {
            OfflineCourseData dayData = setData(c);
            String str = "";
            // The loop runs over dailyData's size, so the finish array needs at least that many
            // entries. A null entry counts as "0"; for example, flags 1, null, 1 become finished
            // values 1, 0, 1 and the string "1,0,1".
            for(int i = 0; i< Parameter.dailyData.size(); i++)
            {
                String str2 = dayData.getVideoCodeIsFinish()[i];
                if(str2 == null)
                {
                    str2 = "0";
                }
                Parameter.dailyData.get(i).setFinished(Integer.valueOf(str2));
                if(str.contentEquals(""))
                    str = str2;
                else
                    str = str + "," + str2;
            }
            Parameter.setUpdateOfflineDailyState(str);
        }
        c.close();

        return true;
    }

    /**
     * Returns false without touching the database when the connection is null or closed, or the
     * list is null or empty. Entries whose key has no row are skipped. isSave is overwritten for
     * each entry that is updated, so the result reflects only the last one, and it stays true if
     * no entry matched.
     */
    public boolean setUpdateMultipleOfflineCourse(ArrayList<OfflineCourseData> list) {
        if (db == null || !db.isOpen() || list == null || list.isEmpty()) {
            return false;
        }
        ContentValues initValues;
        boolean isSave = true;
        // The flag updates commit together only when setTransactionSuccessful is reached;
        // endTransaction in finally rolls them back otherwise.
        db.beginTransaction();
        OfflineCourseData info;
        try {
            for (Iterator<OfflineCourseData> iterator = list.iterator(); iterator.hasNext(); ) {
                info = iterator.next();
                boolean isUpdate = dataExists(info.getTrainingTime(), info.getMember_id());
                if (!isUpdate) // 為空 不能update
                    continue;

                initValues = new ContentValues();
                // Only is_upload is written, so the other columns of the row keep their values.
                initValues.put(Is_Upload, 1);
                long rowIndex = -1;
                try {
                    rowIndex = db.update(TABLE_NAME, initValues, Training_Time + " = " + info.getTrainingTime() + " and " + Member_Id + " = ?", new String[]{String.valueOf(info.getMember_id())});
                } catch (SQLiteConstraintException sce) {
                    if (MyVariable.deBugMode) Log.e(TABLE_NAME, sce.getMessage());
                } catch (IllegalStateException ise) {
                    if (MyVariable.deBugMode) Log.e(TABLE_NAME, ise.getMessage());
                }
                isSave = (rowIndex != -1);
                initValues.clear();
            }
            db.setTransactionSuccessful();
            return isSave;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return isSave;
    }

	/**
	 * Key lookup shared by InsertData and setUpdateMultipleOfflineCourse: true when a row has this
	 * exact training time and member id.
	 */
	public boolean dataExists(long TrainingTime, String memberId)
	{
		Cursor cursor = db.query(TABLE_NAME,
			   null, Training_Time + " = " + TrainingTime + " and " + Member_Id + " = ?",
			   new String[]{String.valueOf(memberId)}, null, null, null, null);
		boolean exists = (cursor.moveToFirst());
		cursor.close();
	    return exists;
	}

    /**
     * Adds the training_video_type column. SQLite throws if the table already has a column with
     * that name.
     */
    public void Add()
    {
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + TrainingVideoType + " TEXT");
    }

	/**
	 * Writes all eight columns, including is_upload, so an update through InsertData also resets
	 * the upload flag to the record's value.
	 */
	private ContentValues toContentValues(OfflineCourseData offlineCourseData)
	{
		ContentValues initValues = new ContentValues();
		initValues.put(Training_Date, offlineCourseData.getTrainingDate());
		initValues.put(Training_Time, offlineCourseData.getTrainingTime());
		initValues.put(Member_Code, offlineCourseData.getMemberCode());
		initValues.put(Member_Id, offlineCourseData.getMember_id());
		initValues.put(TrainingVideoCode, offlineCourseData.getTrainingVideoCode());
        initValues.put(TrainingVideoType, offlineCourseData.getTrainingVideoType());
		initValues.put(TrainingVideoCodeIsFinish, offlineCourseData.getTrainingVideoCodeIsFinish());
        initValues.put(Is_Upload, offlineCourseData.getIsUpload());
	    return initValues;
	 }
	
	/**
	 * Reads the current cursor row only; callers position the cursor and close it afterwards.
	 */
	private OfflineCourseData setData(Cursor cursor) {
		OfflineCourseData offlineCourseData = new OfflineCourseData();
		offlineCourseData.setTrainingDate(cursor.getString(cursor.getColumnIndex(Training_Date)));
		offlineCourseData.setTrainingTime(cursor.getLong(cursor.getColumnIndex(Training_Time)));
		offlineCourseData.setMemberCode(cursor.getString(cursor.getColumnIndex(Member_Code)));
		offlineCourseData.setMember_id(cursor.getString(cursor.getColumnIndex(Member_Id)));
		offlineCourseData.setTrainingVideoCode(cursor.getString(cursor.getColumnIndex(TrainingVideoCode)));
        offlineCourseData.setTrainingVideoType(cursor.getString(cursor.getColumnIndex(TrainingVideoType)));
        offlineCourseData.setTrainingVideoCodeIsFinish(cursor.getString(cursor.getColumnIndex(TrainingVideoCodeIsFinish)));
        offlineCourseData.setIsUpload(cursor.getInt(cursor.getColumnIndex(Is_Upload)));
		return offlineCourseData;
	}
}
