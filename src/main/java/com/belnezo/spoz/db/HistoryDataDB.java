/*
 * Reads and writes the history table through one database handle, which the constructor opens and
 * close() releases; each method uses that same handle, so none works after close(). Every write
 * builds its row in toContentValues, and every read maps rows back in setData through getList; the
 * two are mirror images, with the sensor lists stored as Gson JSON text. Upserts query first and
 * then update or insert. Depending on the caller, they match on training_code alone or on
 * training_code plus member_id. Week totals compare start_time strings against bounds that
 * getWeekArgs formats in the same pattern.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.XyzData;
import com.belnezo.spoz.library.MyVariable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 運動紀錄: training results in the history table. The sensor lists are stored as JSON arrays of
 * XyzData in their TEXT columns. A row is identified by training_code together with member_id,
 * because in the community 30+ build all players of one session share the training_code.
 */
public class HistoryDataDB {

	/**
	 * Also used as the log tag for every caught exception.
	 */
	static final String TABLE_NAME = "history";
	static final String MEMBER_ID = "member_id";
	static final String UPLOAD = "upload";
	static final String TRAINING_CODE = "training_code";
	static final String VIDEO_CODE = "video_code";
	static final String RATING = "rating";
	static final String DURATION = "duration";
	static final String CORRECT = "correct";
	static final String CALORIES = "calories";
	static final String SCORE = "score";
	static final String RESULT_SCORE = "result_score";
	static final String LIVE_PATH = "live_path";
	static final String START_TIME = "start_time";
	static final String END_TIME = "end_time";
	static final String IS_INDIVIDUAL = "is_individual";
	static final String MAX_GYROSCOPE = "max_gyroscope";
	static final String MAX_GSENSOR = "max_gsensor";
	static final String AVG_GYROSCOPE = "avg_gyroscope";
	static final String AVG_GSENSOR = "avg_gsensor";
	static final String BODY_PARTS = "body_parts";

	/**
	 * Zero-padded and fixed-width, so text order equals time order; the DESC sort on end_time and
	 * the range tests on start_time depend on this.
	 */
	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private BaseDB dbHelper;
	private SQLiteDatabase db;
	/**
	 * One instance serves every sensor-list conversion in both directions.
	 */
	private Gson gson = new Gson();

	public HistoryDataDB(Context context) {
		dbHelper = new BaseDB(context);
		// Writes go through this handle too; getReadableDatabase normally returns a writable
		// database.
		db = dbHelper.getReadableDatabase();
	}

	/**
	 * 關閉資料庫
	 */
	public void close() {
		db.close();
		dbHelper.close();
	}

	/**
	 * 新增一筆紀錄, training_code 已存在則更新 (個人版: training_code 為主鍵)
	 */
	public boolean insertData(HistoryData data) {
		// Matches on training_code alone, so the update rewrites every row with that code,
		// whatever its member.
		return upsert(data, TRAINING_CODE + "=?",
				new String[]{String.valueOf(data.getTrainingCode())});
	}

	/**
	 * 30+ 社區版: 同一 training_code 每位玩家一筆, 以 training_code + member_id 判斷是否已存在
	 */
	public boolean insertDataThirty(HistoryData data) {
		// Two players of one session each keep their own row, because member_id is part of the
		// match.
		return upsert(data, TRAINING_CODE + "=? AND " + MEMBER_ID + "=?",
				new String[]{String.valueOf(data.getTrainingCode()), String.valueOf(data.getMemberId())});
	}

	/**
	 * 從伺服器下載的紀錄 (callers mark them uploaded): added, or written over the local row of the
	 * same training_code and member.
	 */
	public boolean insertDataFromServer(HistoryData data) {
		return upsert(data, TRAINING_CODE + "=? AND " + MEMBER_ID + "=?",
				new String[]{String.valueOf(data.getTrainingCode()), String.valueOf(data.getMemberId())});
	}

	/**
	 * The existence check and the write share the same where and args, so the row that is found is
	 * the row that is updated. The result is false only when the insert returns -1 or one of the
	 * caught exceptions is thrown.
	 */
	private boolean upsert(HistoryData data, String where, String[] args) {
		long id = -1;
		ContentValues values = toContentValues(data);
		try {
			// Reads all columns only to test whether a row exists.
			Cursor cursor = db.query(TABLE_NAME, null, where, args, null, null, null);
			boolean exists = cursor.moveToFirst();
			// The cursor is closed before the write, whichever branch follows.
			cursor.close();
			if (exists) {
				id = db.update(TABLE_NAME, values, where, args);
			} else {
				id = db.insert(TABLE_NAME, null, values);
			}
		} catch (android.database.sqlite.SQLiteConstraintException sqle) {
			if (MyVariable.deBugMode)
				Log.e(TABLE_NAME, sqle.getMessage());
		} catch (IllegalStateException ise) {
			if (MyVariable.deBugMode)
				Log.e(TABLE_NAME, ise.getMessage());
		}
		values.clear();
		return id != -1;
	}

	/**
	 * 更新上傳狀態
	 */
	public boolean updateUploadState(HistoryData data) {
		ContentValues values = new ContentValues();
		values.put(UPLOAD, data.isUpload() ? 1 : 0);
		return updateRow(data, values);
	}

	/**
	 * 更新開始時間
	 */
	public boolean updateDataStartTime(HistoryData data) {
		ContentValues values = new ContentValues();
		values.put(START_TIME, data.getStartTime());
		return updateRow(data, values);
	}

	private boolean updateRow(HistoryData data, ContentValues values) {
		int count = 0;
		try {
			// Matches on training_code and member_id, so only this player's row changes; no match
			// gives a count of 0 and a result of false.
			count = db.update(TABLE_NAME, values, TRAINING_CODE + "=? AND " + MEMBER_ID + "=?",
					new String[]{String.valueOf(data.getTrainingCode()), String.valueOf(data.getMemberId())});
		} catch (android.database.sqlite.SQLiteConstraintException sqle) {
			if (MyVariable.deBugMode)
				Log.e(TABLE_NAME, sqle.getMessage());
		} catch (IllegalStateException ise) {
			if (MyVariable.deBugMode)
				Log.e(TABLE_NAME, ise.getMessage());
		}
		values.clear();
		return count > 0;
	}

	/**
	 * 會員重新編號後, 把舊會員 id 的紀錄改到新 id
	 *
	 * @param newMemberId 新的會員 id
	 * @param oldMemberId 舊的會員 id
	 */
	public void setFixHistory(String newMemberId, String oldMemberId) {
		// Moves every row of the old id, across all trainings. When no row matches, nothing
		// changes and nothing is reported.
		ContentValues values = new ContentValues();
		values.put(MEMBER_ID, newMemberId);
		try {
			// Only constraint errors are caught here. An IllegalStateException, which the other
			// writes catch, would reach the caller.
			db.update(TABLE_NAME, values, MEMBER_ID + "=?", new String[]{oldMemberId});
		} catch (android.database.sqlite.SQLiteConstraintException sqle) {
			if (MyVariable.deBugMode)
				Log.e(TABLE_NAME, sqle.getMessage());
		}
		values.clear();
	}

	/**
	 * 所有紀錄
	 */
	public ArrayList<HistoryData> getAllHistory() {
		return getList(null, null, null, null);
	}

	/**
	 * 依條件查詢
	 */
	public ArrayList<HistoryData> getDataWhere(String where, String[] args) {
		return getList(where, args, null, null);
	}

	/**
	 * 會員的紀錄, 新到舊; limit 小於 0 時全部
	 */
	public ArrayList<HistoryData> getDatas(int memberId, int limit) {
		// A negative limit becomes null, which means no LIMIT clause; a limit of 0 yields an empty
		// list.
		return getList(MEMBER_ID + "=?", new String[]{String.valueOf(memberId)},
				TRAINING_CODE + " DESC", limit < 0 ? null : String.valueOf(limit));
	}

	/**
	 * 會員在該影片最近 n 筆紀錄, 新到舊
	 */
	public ArrayList<HistoryData> getLatelyDatas(int memberId, int videoCode, int n) {
		return getList(MEMBER_ID + "=? AND " + VIDEO_CODE + "=?",
				new String[]{String.valueOf(memberId), String.valueOf(videoCode)},
				TRAINING_CODE + " DESC", String.valueOf(n));
	}

	/**
	 * 會員的所有紀錄
	 */
	public ArrayList<HistoryData> getMemberIdHistory(Integer memberId) {
		return getList(MEMBER_ID + "=?", new String[]{String.valueOf(memberId)}, null, null);
	}

	/**
	 * 該 training_code 的紀錄 (第一筆), 沒有時回傳 null
	 */
	public HistoryData getDatasByTrainingCode(long trainingCode) {
		// With no member filter and no ORDER BY, a 30+ session whose players share this code
		// returns whichever of its rows SQLite yields first.
		ArrayList<HistoryData> list = getList(TRAINING_CODE + "=?",
				new String[]{String.valueOf(trainingCode)}, null, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 最新一筆紀錄的結束時間 (毫秒), 沒有紀錄時回傳 0
	 */
	public long getLastHistoryData() {
		long time = 0;
		// Rows with a NULL or empty end_time are skipped; the DESC text sort picks the latest
		// because of the fixed pattern.
		Cursor cursor = db.query(TABLE_NAME, new String[]{END_TIME}, END_TIME + " IS NOT NULL AND " + END_TIME + "!=?",
				new String[]{""}, null, null, END_TIME + " DESC", "1");
		if (cursor.moveToFirst()) {
			time = MyVariable.getStringTimeToMilliseconds(cursor.getString(0), DATE_TIME_PATTERN);
		}
		cursor.close();
		return time;
	}

	/**
	 * 會員本週 (週日 00:00:00 起) 消耗的卡路里總和, 四捨五入為整數
	 */
	public int getWeekCalories(int memberId) {
		float sum = 0;
		// The placeholders take the member id, the week start (inclusive) and the next week's
		// start (exclusive), in that order.
		Cursor cursor = db.rawQuery("SELECT SUM(" + CALORIES + ") FROM " + TABLE_NAME + " WHERE " + MEMBER_ID
				+ "=? AND " + START_TIME + ">=? AND " + START_TIME + "<?", getWeekArgs(memberId));
		// An aggregate always yields one row, so moveToFirst succeeds even when no history matches
		// and SUM is NULL.
		if (cursor.moveToFirst()) {
			sum = cursor.getFloat(0);
		}
		cursor.close();
		// Rounds half up; 12.5 calories becomes 13.
		return Math.round(sum);
	}

	/**
	 * 會員本週 (週日 00:00:00 起) 的平均正確度, 沒有紀錄時為 0
	 */
	public float getWeekAvgCorrect(int memberId) {
		float avg = 0;
		Cursor cursor = db.rawQuery("SELECT AVG(" + CORRECT + ") FROM " + TABLE_NAME + " WHERE " + MEMBER_ID
				+ "=? AND " + START_TIME + ">=? AND " + START_TIME + "<?", getWeekArgs(memberId));
		if (cursor.moveToFirst()) {
			avg = cursor.getFloat(0);
		}
		cursor.close();
		return avg;
	}

	/**
	 * member id, then this week's Sunday 00:00:00 and next Sunday 00:00:00 in the start_time format
	 * (the week runs Sunday to Saturday, as in WeeklyCaloriesDB).
	 */
	private String[] getWeekArgs(int memberId) {
		// The bounds are compared as text, so they must be formatted exactly like the stored
		// start_time values.
		SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault());
		Calendar calendar = Calendar.getInstance();
		// Moves back to Sunday of the current week: on a Wednesday, DAY_OF_WEEK is 4, so 1 - 4 =
		// -3 days; on a Sunday it adds 0.
		calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		String weekStart = format.format(calendar.getTime());
		// Seven days later gives the exclusive upper bound; Calendar carries the date over month
		// and year ends.
		calendar.add(Calendar.DAY_OF_MONTH, 7);
		String nextWeekStart = format.format(calendar.getTime());
		return new String[]{String.valueOf(memberId), weekStart, nextWeekStart};
	}

	/**
	 * 清空所有資料
	 */
	public void deleteAll() {
		// Removes every row but keeps the table.
		db.execSQL("delete from " + TABLE_NAME);
	}

	private ArrayList<HistoryData> getList(String where, String[] args, String orderBy, String limit) {
		ArrayList<HistoryData> result = new ArrayList<HistoryData>();
		try {
			Cursor cursor = db.query(TABLE_NAME, null, where, args, null, null, orderBy, limit);
			// If a caught exception stops the loop, the rows read so far are still returned.
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				result.add(setData(cursor));
			}
			cursor.close();
		} catch (android.database.sqlite.SQLiteConstraintException sqle) {
			if (MyVariable.deBugMode)
				Log.e(TABLE_NAME, sqle.getMessage());
		} catch (IllegalStateException ise) {
			if (MyVariable.deBugMode)
				Log.e(TABLE_NAME, ise.getMessage());
		}
		return result;
	}

	private ContentValues toContentValues(HistoryData data) {
		ContentValues cv = new ContentValues();
		cv.put(MEMBER_ID, data.getMemberId());
		cv.put(UPLOAD, data.isUpload() ? 1 : 0);
		cv.put(TRAINING_CODE, data.getTrainingCode());
		cv.put(VIDEO_CODE, data.getVideoCode());
		cv.put(RATING, data.getRating());
		cv.put(DURATION, data.getDuration());
		// getCorrect() is formatted in the device locale, which may use a decimal comma
		cv.put(CORRECT, Float.valueOf(data.getCorrect().replace(',', '.')));
		cv.put(CALORIES, data.getCalories_f());
		cv.put(SCORE, data.getScore());
		cv.put(RESULT_SCORE, data.getResultScore());
		cv.put(LIVE_PATH, data.getLivePath());
		cv.put(START_TIME, data.getStartTime());
		cv.put(END_TIME, data.getEndTime());
		cv.put(IS_INDIVIDUAL, data.getIsIndividual());
		// A null list is written as the text "null", which toXyzList turns back into an empty
		// list.
		cv.put(MAX_GYROSCOPE, gson.toJson(data.getMaxGyroscope()));
		cv.put(MAX_GSENSOR, gson.toJson(data.getMaxGsensor()));
		cv.put(AVG_GYROSCOPE, gson.toJson(data.getAvgGyroscope()));
		cv.put(AVG_GSENSOR, gson.toJson(data.getAvgGsensor()));
		cv.put(BODY_PARTS, data.getBody_parts());
		return cv;
	}

	/**
	 * 設定資料資訊
	 */
	private HistoryData setData(Cursor cursor) {
		HistoryData data = new HistoryData();
		data.setMemberId(cursor.getInt(cursor.getColumnIndex(MEMBER_ID)));
		// upload is stored as 1 or 0; any other value reads back as false.
		data.setUpload(cursor.getInt(cursor.getColumnIndex(UPLOAD)) == 1);
		// trainingCode before startTime: an empty start_time is rebuilt from it
		data.setTrainingCode(cursor.getLong(cursor.getColumnIndex(TRAINING_CODE)));
		data.setVideoCode(cursor.getInt(cursor.getColumnIndex(VIDEO_CODE)));
		data.setRating(cursor.getInt(cursor.getColumnIndex(RATING)));
		data.setDuration(cursor.getInt(cursor.getColumnIndex(DURATION)));
		// Read back as a float, although toContentValues wrote it from the string that getCorrect
		// returns.
		data.setCorrect(cursor.getFloat(cursor.getColumnIndex(CORRECT)));
		data.setCalories(cursor.getFloat(cursor.getColumnIndex(CALORIES)));
		data.setScore(cursor.getInt(cursor.getColumnIndex(SCORE)));
		data.setResultScore(cursor.getInt(cursor.getColumnIndex(RESULT_SCORE)));
		data.setLivePath(cursor.getString(cursor.getColumnIndex(LIVE_PATH)));
		data.setStartTime(cursor.getString(cursor.getColumnIndex(START_TIME)));
		data.setEndTime(cursor.getString(cursor.getColumnIndex(END_TIME)));
		data.setIsIndividual(cursor.getString(cursor.getColumnIndex(IS_INDIVIDUAL)));
		data.setMaxGyroscope(toXyzList(cursor.getString(cursor.getColumnIndex(MAX_GYROSCOPE))));
		data.setMaxGsensor(toXyzList(cursor.getString(cursor.getColumnIndex(MAX_GSENSOR))));
		data.setAvgGyroscope(toXyzList(cursor.getString(cursor.getColumnIndex(AVG_GYROSCOPE))));
		data.setAvgGsensor(toXyzList(cursor.getString(cursor.getColumnIndex(AVG_GSENSOR))));
		data.setBody_parts(cursor.getString(cursor.getColumnIndex(BODY_PARTS)));
		return data;
	}

	/**
	 * Never returns null. A NULL column, an empty string and the text "null" all give an empty
	 * list, because fromJson returns null for the last case.
	 */
	private ArrayList<XyzData> toXyzList(String json) {
		ArrayList<XyzData> list = null;
		if (json != null && !json.isEmpty()) {
			list = gson.fromJson(json, new TypeToken<ArrayList<XyzData>>() {
			}.getType());
		}
		return list == null ? new ArrayList<XyzData>() : list;
	}
}
