/*
 * Records income events per member and answers two questions about daily income, which the code
 * identifies as income_type 1. canGetDailyIncome finds the member's newest daily record. It allows
 * a new one when there is no such record, or when the record falls on a different month or day of
 * month than the given time. getContinuousDays walks all daily records from newest to oldest and
 * counts how many fall on consecutive calendar days. Both methods return fixed defaults when
 * IncomeData.canGotIncome rejects the member.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.IncomeData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;
import java.util.Calendar;

public class IncomeDataDB {
	
	static final String TABLE_NAME = "income";
	static final String MEMBER_ID = "member_id";
	static final String INCOME = "income";
	static final String INCOME_TYPE = "income_type";
	static final String GOT_INCOME_TIMESTAMP = "got_income_timestamp";
	
	private BaseDB dbHelper;
	private SQLiteDatabase db;
	
	public IncomeDataDB( Context context) {
		dbHelper = new BaseDB(context);
		db = dbHelper.getReadableDatabase();
	}
	
	public void close() {
		db.close();
		dbHelper.close();
	}
	
	/**
	 * Appends one row per call with no duplicate check, so repeated calls store repeated income
	 * events. Returns false only when insert reports -1.
	 */
	public boolean insertData(IncomeData data) {
		boolean ok = true;
		ContentValues initialValues = new ContentValues();
        initialValues.put(MEMBER_ID, data.getMemberId());
        initialValues.put(INCOME, data.getIncome());
        initialValues.put(INCOME_TYPE, data.getIncomeType());
        initialValues.put(GOT_INCOME_TIMESTAMP, data.getGotIncomeTimestamp());
        long insert = db.insert(TABLE_NAME, null, initialValues);
        initialValues.clear();
        if (insert == -1) {
            ok = false;
        }
				
		return ok;
	}
	
	/**
	 * Returns false when IncomeData.canGotIncome rejects the member. Example: a last daily record
	 * on 5 March and a timeStamp on 6 March differ in day of month, so the result is true, while
	 * two times on the same day give false. Only month and day of month are compared, not the
	 * year.
	 */
	public boolean canGetDailyIncome(int memberId, long timeStamp){
		
		boolean can = false;
		
		if(IncomeData.canGotIncome(memberId)){
			long lastGotIncomeTimestamp = 0;
			Cursor cursor = null;
			// income type 1 = daily income
			String sql = MEMBER_ID + "=" + memberId + " AND " + INCOME_TYPE + "=1";
		 	String orderBy = GOT_INCOME_TIMESTAMP + " DESC";
			// The limit "1" together with the descending order keeps only the newest daily record.
			cursor = db.query(TABLE_NAME, null, sql, null, null, null, orderBy, "1");
			if (cursor.moveToFirst()) {
				lastGotIncomeTimestamp = cursor.getLong(cursor.getColumnIndex(GOT_INCOME_TIMESTAMP));
			}
			cursor.close();
			
			// A stored timestamp of 0 counts the same as having no record.
			if(lastGotIncomeTimestamp == 0){
				can = true;
			}
			else {
				Calendar cal_current = Calendar.getInstance();
				cal_current.setTimeInMillis(timeStamp);
				Calendar cal_last = Calendar.getInstance();
				cal_last.setTimeInMillis(lastGotIncomeTimestamp);
				
				if(MyVariable.deBugMode) Log.d("--------", "canGetDailyIncome() " + timeStamp + ", " + lastGotIncomeTimestamp);
				if(MyVariable.deBugMode) Log.d("--------", "canGetDailyIncome() " + cal_current.get(Calendar.MONTH) + ", " + cal_current.get(Calendar.DAY_OF_MONTH));
				if(MyVariable.deBugMode) Log.d("--------", "canGetDailyIncome() " + cal_last.get(Calendar.MONTH)+", " + cal_last.get(Calendar.DAY_OF_MONTH));
				
				if(cal_current.get(Calendar.MONTH) != cal_last.get(Calendar.MONTH) ||
						cal_current.get(Calendar.DAY_OF_MONTH) != cal_last.get(Calendar.DAY_OF_MONTH)){
					can = true;
				}
			}
		}
		
		return can;
		
		
	}
	
	/**
	 * Returns 1 for a rejected member, for no records and for a single record, so the result is
	 * never below 1.
	 */
	public int getContinuousDays(int memberId){
		
		if(!IncomeData.canGotIncome(memberId)){
			return 1;
		}
		
		long countinues_days = 1;
		
		Cursor cursor = null;
		
		String sql = MEMBER_ID + "=" + memberId + " AND " + INCOME_TYPE + "=1";
		String orderBy = GOT_INCOME_TIMESTAMP + " DESC";
		cursor = db.query(TABLE_NAME, null, sql, null, null, null, orderBy);
		
		ArrayList<Long> timeArrayLong = new ArrayList<Long>();
		
		for (int i = 0; i < cursor.getCount(); i++) {
			
			cursor.moveToPosition(i);
			timeArrayLong.add(cursor.getLong(cursor.getColumnIndex(GOT_INCOME_TIMESTAMP)));
			
		}
		
		cursor.close();
		
		// Starting at the newest record, each step compares a record with the next older one, and
		// the first gap ends the count. Example: records on 10, 9 and 7 March count the 10/9 pair,
		// stop at the 9/7 pair, and return 2.
		for(int i = 0; i < timeArrayLong.size(); i++){
			if(i+1 < timeArrayLong.size()){
				
				Calendar cal_today = Calendar.getInstance();
				cal_today.setTimeInMillis(timeArrayLong.get(i));
				Calendar cal_before = Calendar.getInstance();
				cal_before.setTimeInMillis(timeArrayLong.get(i+1));
				
				if(MyVariable.deBugMode) Log.d("--------", "canGetDailyIncome() time = " + timeArrayLong.get(i) + ", " + timeArrayLong.get(i+1) + ", i = " + i);
				
				if(MyVariable.deBugMode) Log.d("--------", "canGetDailyIncome() today = " + cal_today.get(Calendar.MONTH) + ", " + cal_today.get(Calendar.DAY_OF_MONTH));
				if(MyVariable.deBugMode) Log.d("--------", "canGetDailyIncome() before = " + cal_before.get(Calendar.MONTH) + ", " + cal_before.get(Calendar.DAY_OF_MONTH));
				
				// Only pairs on consecutive calendar days count; for example, 31 Jan followed by 1 Feb
				// continues the run, while two records on the same day end it.
				cal_before.add(Calendar.DAY_OF_MONTH, 1);
				if(	cal_today.get(Calendar.YEAR)  == cal_before.get(Calendar.YEAR) &&
										cal_today.get(Calendar.DAY_OF_YEAR) == cal_before.get(Calendar.DAY_OF_YEAR)){
					countinues_days++;
					if(MyVariable.deBugMode) Log.d("--------", "canGetDailyIncome() days = " + countinues_days);
				}
				else{
					break;
				}
			}
			else{
				break;
			}
		}
		
		if(MyVariable.deBugMode) Log.d("--------", "canGetDailyIncome() all days =" + countinues_days);
		
		// Turns the long counter into an int by way of its decimal string.
		return Integer.parseInt(String.valueOf(countinues_days));
		
	}

}
