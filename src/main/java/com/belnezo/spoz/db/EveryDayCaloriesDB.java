/*
 * Stores one row per member per day with a calorie goal, the calories burned and an achievement
 * flag. Writes match rows by member id plus timestamp, and reads match them by week number and day
 * of week. Each instance opens its own handle through BaseDB in the constructor and keeps it until
 * close(), so every other call must come between the two. insertMultipleData asks
 * everyDayCaloriesExists, then inserts or calls updateData for each item inside one transaction.
 * Reads map rows through getData, and writes build their columns with toContentValues. The
 * current-week methods take the week from the shared Global.memberWeeksID rather than from a
 * parameter.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.WeeklyInDayCaloriesData;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

public class EveryDayCaloriesDB {

	private BaseDB dbHelper;
	/**
	 * Opened once in the constructor and used by every method; after close() any call on this
	 * object throws IllegalStateException.
	 */
	private SQLiteDatabase db;
	private Context mContext;

	public EveryDayCaloriesDB(Context context) {
		dbHelper = new BaseDB(context);
		db = dbHelper.getReadableDatabase();
		mContext = context;
	}

	public void close() {
		db.close();
		dbHelper.close();
	}

	/**
	 * These column names are shared by getData and toContentValues; GOAL_CAL and EXECUTE_CAL are
	 * public, so callers can pass them as columnName to setUpdateMultipleData.
	 */
	static final String TABLE_NAME = "everyDayCalories";
	static final String MEMBER_ID = "member_id";
	static final String TIMESTAMPS = "get_timestamps";
	static final String WEEKS = "weeks";
	static final String DAY_OF_WEEK = "day_of_week";
	public static final String GOAL_CAL = "goal_cal";
	public static final String EXECUTE_CAL = "execute_cal";
	static final String IS_ACHIEVE_GOALS = "is_achieve_goals";

	/**
	 * 一次插入多筆資料，已存在的資料改為更新
	 */
	public boolean insertMultipleData(ArrayList<WeeklyInDayCaloriesData> credits) {
		boolean isSuccess = true;

		// A closed handle or a null or empty list returns false before any transaction is started.
		if (db == null || !db.isOpen() || credits == null || credits.isEmpty())
			return false; // 無效資料
		// enable lock
		db.beginTransaction();
		try {
			for (WeeklyInDayCaloriesData credit : credits) {
				// Each item is matched on member id plus timestamp; the update branch repeats that
				// same match inside updateData.
				if (!everyDayCaloriesExists(credit)) {
					// 不存在，可以新增
					ContentValues cv = toContentValues(credit);
					if (db.insert(TABLE_NAME, null, cv) == -1) {
						isSuccess = false;
					}
					cv.clear();
				} else {
					// 已存在，更新資料
					if (!updateData(credit)) {
						isSuccess = false;
					}
				}
			}
			// Marked successful even when some rows failed, so the rows that worked are committed
			// and failures show only in the false return; an exception skips this line and the
			// whole batch rolls back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction(); // close lock
		}
		return isSuccess;
	}

	/**
	 * 依會員編號與時間更新一筆資料
	 */
	public boolean updateData(WeeklyInDayCaloriesData in) {
		boolean isSuccess = true;
		ContentValues values = toContentValues(in);

		long id = -1;
		try {
			id = db.update(
					TABLE_NAME,
					values,
					MEMBER_ID + " = ? and " + TIMESTAMPS + " = ? ",
					new String[] { String.valueOf(in.getMember_id()),
							String.valueOf(in.getTimestamps()) });
		} catch (android.database.sqlite.SQLiteConstraintException sqle) {
			if (MyVariable.deBugMode)
				Log.e(TABLE_NAME, sqle.getMessage());
		} catch (IllegalStateException ise) {
			if (MyVariable.deBugMode)
				Log.e(TABLE_NAME, ise.getMessage());
		}
		values.clear();
		// update() returns the count of changed rows, so id stays -1 only when an exception was
		// caught; a match of zero rows still returns true.
		if (id == -1) {
			return false; // 寫入失敗
		}
		return isSuccess;
	}

	/**
	 * 檢查資料是否存在
	 */
	public boolean everyDayCaloriesExists(WeeklyInDayCaloriesData cal) {
		boolean isExists = false;
		Cursor cursor = db.query(
				TABLE_NAME,
				null,
				MEMBER_ID + " = ? and " + TIMESTAMPS + " = ? ",
				new String[] { String.valueOf(cal.getMember_id()),
						String.valueOf(cal.getTimestamps()) }, null, null,
				null, null);
		// moveToFirst is false on an empty cursor, so any matching row counts as existing.
		isExists = cursor.moveToFirst(); // 移至第一筆
		cursor.close();
		return isExists;
	}

	public ArrayList<WeeklyInDayCaloriesData> getThisWeeksGoalStatus(
			MemberData info, int weeks) {
		ArrayList<WeeklyInDayCaloriesData> iCalArr = new ArrayList<WeeklyInDayCaloriesData>();
		Cursor cursor = null;
		// 把指定星期的達成狀態跟燃燒卡路里跟運動目標都抓回來
		cursor = db.query(TABLE_NAME, null, MEMBER_ID + " = ? and " + WEEKS
				+ " = ? ", new String[] { String.valueOf(info.getMemberId()),
				String.valueOf(weeks) }, null, null, null, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst(); // 移至第一筆
			while (!cursor.isAfterLast()) {
				iCalArr.add(getData(cursor));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return iCalArr;
	}

	/**
	 * 取得這個星期中指定星期幾的目標狀態
	 * 
	 * @param day_of_week
	 *            星期幾
	 */
	public WeeklyInDayCaloriesData getTodayGoalStatus(int day_of_week) {

		WeeklyInDayCaloriesData thisWeekCalorie = new WeeklyInDayCaloriesData();
		// 把現在星期的要抓回來
		Cursor cursor = db.query(TABLE_NAME, null, WEEKS + " = ? and "
				+ DAY_OF_WEEK + " = ? ", new String[] {
				String.valueOf(Global.memberWeeksID),

				String.valueOf(day_of_week) }, null, null, null, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst(); // 移至第一筆
			thisWeekCalorie = getData(cursor);
		}
		cursor.close();
		return thisWeekCalorie;
	}

	/**
	 * 更新這一星期的成就狀態
	 * 
	 * @param columnName
	 * @param setColumnValue
	 */
	public void setUpdateMultipleData(String columnName, String setColumnValue) {
		ContentValues cv = new ContentValues();
		cv.put(columnName, setColumnValue);
		try {
			// The same value goes into columnName on every row of the current week; the week id is
			// concatenated into the clause rather than bound.
			db.update(TABLE_NAME, cv, WEEKS + "=" + Global.memberWeeksID,
					null);
		} catch (android.database.sqlite.SQLiteConstraintException sqle) {
			if (MyVariable.deBugMode)
				Log.e(TABLE_NAME, sqle.getMessage());
		} catch (IllegalStateException ise) {
			if (MyVariable.deBugMode)
				Log.e(TABLE_NAME, ise.getMessage());
		}
	}

	/**
	 * 更新今天燃燒卡路里
	 * 
	 * @param setColumnValue
	 *            要加上的卡路里
	 * @param todayDayOfWeek
	 *            今天是星期幾
	 */
	public WeeklyInDayCaloriesData setUpdateTodayBurnCalories(
			float setColumnValue, int todayDayOfWeek) {

		WeeklyInDayCaloriesData today = new WeeklyInDayCaloriesData();

		Cursor cursor = db.query(TABLE_NAME, null,
				WEEKS + " = ?" + " and " + DAY_OF_WEEK + " = ?", new String[] {
				String.valueOf(Global.memberWeeksID),
						String.valueOf(todayDayOfWeek) }, null, null, null,
				null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst(); // 移至第一筆
			today = getData(cursor);
			// Calories are stored as strings, so "120.5" plus 30 gives "150.5"; a non-numeric
			// stored value throws NumberFormatException out of this method, since only SQLite
			// exceptions are caught.
			today.setExecute_cal(String.valueOf(Float.valueOf(today
					.getExecute_cal()) + setColumnValue));
			// Runs before toContentValues, so whatever it changes on today is written in the same
			// update.
			today.setCheckIsFinishTodayGoal();
			try {
				db.update(
						TABLE_NAME,
						toContentValues(today),
						WEEKS + " = " + Global.memberWeeksID + " and "
								+ DAY_OF_WEEK + " = " + todayDayOfWeek, null);
			} catch (android.database.sqlite.SQLiteConstraintException sqle) {
				if (MyVariable.deBugMode)
					Log.e(TABLE_NAME, sqle.getMessage());
			} catch (IllegalStateException ise) {
				if (MyVariable.deBugMode)
					Log.e(TABLE_NAME, ise.getMessage());
			}

		}
		cursor.close();
		// With no row for today, nothing is written and a blank object is returned.
		return today;
	}

	/**
	 * Looks columns up by name, so column order in the table does not matter; day_of_week,
	 * goal_cal and execute_cal are read as strings.
	 */
	private WeeklyInDayCaloriesData getData(Cursor cur) {
		WeeklyInDayCaloriesData billdata = new WeeklyInDayCaloriesData();

		// 設定讀出來的資料
		billdata.setMember_id(cur.getInt(cur.getColumnIndex(MEMBER_ID)));
		billdata.setTimestamps(cur.getLong(cur.getColumnIndex(TIMESTAMPS)));
		billdata.setWeeks(cur.getInt(cur.getColumnIndex(WEEKS)));
		billdata.setDay_of_week(cur.getString(cur.getColumnIndex(DAY_OF_WEEK)));
		billdata.setGoal_cal(cur.getString(cur.getColumnIndex(GOAL_CAL)));
		billdata.setExecute_cal(cur.getString(cur.getColumnIndex(EXECUTE_CAL)));

		billdata.setIs_achieve_goals(cur.getInt(cur
				.getColumnIndex(IS_ACHIEVE_GOALS)));

		return billdata;
	}

	/**
	 * Puts all seven columns, including member id and timestamp, so an update built from these
	 * values also rewrites the key columns.
	 */
	public ContentValues toContentValues(WeeklyInDayCaloriesData c) {
		ContentValues cv = new ContentValues();
		// 設定欄位名稱
		cv.put(MEMBER_ID, c.getMember_id());
		cv.put(TIMESTAMPS, c.getTimestamps());
		cv.put(WEEKS, c.getWeeks());
		cv.put(DAY_OF_WEEK, c.getDay_of_week());
		cv.put(GOAL_CAL, c.getGoal_cal());
		cv.put(EXECUTE_CAL, c.getExecute_cal());
		cv.put(IS_ACHIEVE_GOALS, c.getIs_achieve_goals());
		return cv;
	}

}
