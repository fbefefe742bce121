/*
 * Keeps the logged-in account in a login table that the code treats as a single row. getData reads
 * the first row, isLogin and notLogin test whether a row exists, and the two update methods
 * rewrite every row. insertData stores the encoded account, password and name, and also sets
 * Global.communityName to the decoded name. updateCommunityName and upDateTimeStamp close the
 * connection after writing. close sets is_close so callers can tell the instance is no longer
 * usable.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

public class LoginDataDB {

	static final String TABLE_NAME = "login";
	static final String ACCOUNT = "account";
	static final String PASSWORD = "password";
	static final String NAME = "name";
	static final String COMMUNITY_ID = "communityId";
	static final String TIMESTAMP = "timeStamp";

	private BaseDB dbHelper;
	private SQLiteDatabase db;

	/**
	 * Set to true only by close, not by the update methods that also close the connection.
	 */
	private boolean is_close = false;

	public boolean getIsClose(){
		return is_close;
	};

	public LoginDataDB(Context context) {

		is_close = false;

		if(dbHelper == null)
			dbHelper = new BaseDB(context);

		db = dbHelper.getReadableDatabase();
	}

	public void close() {

		is_close = true;

		db.close();
		dbHelper.close();
	}

	/**
	 * Writes only the encoded account; no other column is set here.
	 */
	public boolean insertAccount(LoginData data){
		boolean ok = true;
		ContentValues initialValues = new ContentValues();
		initialValues.put(ACCOUNT, data.getAccount_Encode());
		long insert = db.insert(TABLE_NAME, null, initialValues);
		initialValues.clear();
		if (insert == -1) {
			ok = false;
		}
		return ok;
	}
	
	/**
	 * Returns false when insert reports -1. Global.communityName is assigned even when the insert
	 * fails.
	 */
	public boolean insertData(LoginData data) {
		boolean ok = true;
		ContentValues initialValues = new ContentValues();
		initialValues.put(ACCOUNT, data.getAccount_Encode());
		initialValues.put(PASSWORD, data.getPassword_Encode());
		initialValues.put(NAME, data.getName_Encode());
		initialValues.put(COMMUNITY_ID, data.getCommunityId_Decode());
		initialValues.put(TIMESTAMP, data.getTimeStamp());

		long insert = db.insert(TABLE_NAME, null, initialValues);

		if(MyVariable.deBugMode) Log.d(TABLE_NAME, "0306 ACCOUNT=" + data.getAccount_Encode());
		if(MyVariable.deBugMode) Log.d(TABLE_NAME, "0306 NAME=" + data.getName_Encode());
		if(MyVariable.deBugMode) Log.d(TABLE_NAME, "0306 COMMUNITY_ID=" + data.getCommunityId_Decode());
		if(MyVariable.deBugMode) Log.d(TABLE_NAME, "0306 TIMESTAMP=" + data.getTimeStamp());
		initialValues.clear();
		if (insert == -1) {
			ok = false;
		}
		Global.communityName = data.getName_Decode();
		return ok;
	}
	
	/**
	 * The where clause "1" matches every row. The connection is closed afterwards, so this
	 * instance cannot run further queries and a new LoginDataDB is needed before any more use.
	 */
	public boolean updateCommunityName(String data) {
		boolean ok = true;
		ContentValues initialValues = new ContentValues();
		initialValues.put(NAME, data);
		long update = -1;
		try{
			update = db.update(TABLE_NAME, initialValues, "1", null);
		}catch (SQLiteConstraintException e) {
			if(MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
			update = -1;
		}catch(IllegalStateException ex) {
			if(MyVariable.deBugMode) Log.e(TABLE_NAME, ex.getMessage());
			update = -1;
		}
		db.close();
		if (update == -1) {
			ok = false;
		}
		return ok;
	}
	
	/**
	 * Returns the first row mapped to LoginData, or null when the table is empty.
	 */
	public LoginData getData(){
		Cursor cursor = null;
		LoginData data = null;
		cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		if(cursor.getCount() != 0){
			cursor.moveToPosition(0);
			data = setData(cursor);
		}
		cursor.close();
		return data;
	}
	public void deleteAll(){
		db.execSQL("delete from " + TABLE_NAME);
	}
	
	/**
	 * Follows the same pattern as updateCommunityName: it updates every row's timestamp, closes
	 * the connection, and returns false only when an exception was caught.
	 */
	public boolean upDateTimeStamp(String timeStamp){
		ContentValues initialValues = new ContentValues();
		initialValues.put(TIMESTAMP, timeStamp);
		long update = -1;
		try{
			update = db.update(TABLE_NAME, initialValues, "1", null);
		}catch (SQLiteConstraintException e) {
			if(MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
			update = -1;
		}catch(IllegalStateException ex) {
			if(MyVariable.deBugMode) Log.e(TABLE_NAME, ex.getMessage());
			update = -1;
		}
		db.close();
		
		return update != -1;
	}
	
	private LoginData setData(Cursor cursor){
		LoginData data = new LoginData();
		data.setAccount(cursor.getString(cursor.getColumnIndex(ACCOUNT)));
		data.setCommunityId(cursor.getString(cursor.getColumnIndex(COMMUNITY_ID)));
		data.setName(cursor.getString(cursor.getColumnIndex(NAME)));
		data.setPassword(cursor.getString(cursor.getColumnIndex(PASSWORD)));
		data.setTimeStamp(cursor.getString(cursor.getColumnIndex(TIMESTAMP)));
		return data;
	}
	
	/**
	 * Counts as logged in whenever any row exists; notLogin returns the opposite answer.
	 */
	public Boolean isLogin(){
		return getData() != null;
	}
	
	public Boolean notLogin(){
		return getData() == null;
	}
	
}
