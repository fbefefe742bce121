/*
 * Stores per-account service contracts in a SQLite table, matched on encoded account plus product
 * item. insertData has toContentValues convert the date strings to milliseconds, then updates the
 * matching row or inserts a new one. Reads go through setData. Where only the latest contract
 * matters, queries sort by deadline descending, and getProductContract combines this with
 * LoginDataDB to report whether the logged-in account has a contract active right now. A static
 * flag records close(), and setReopen rebuilds the helper and handle so the same instance can be
 * used again.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class SpozContractDB {
	static final String TABLE_NAME = "spozContract";
	static final String PK = "PK";
	static final String ACCOUNT = "account", 
			APP_NAME = "app_name",
			SERVICE_TYPE = "service_type",
			PROGRAM_TYPE = "program_type",
			PRODUCT_ITEM = "product_item", 
			ENABLE_DATE = "enable_date",
			DEADLINE_DATE = "deadline_date";

	private BaseDB dbHelper;
	private SQLiteDatabase db;
	private Context mContext;
	/**
	 * Static, so it is shared by every instance: closing one marks them all closed, and
	 * constructing or reopening any of them clears the flag.
	 */
	private static boolean IS_DB_CLOSE = false;//資料庫是否已關閉

	public SpozContractDB(Context _context) {
		dbHelper = new BaseDB( _context );
		db = dbHelper.getReadableDatabase();
		mContext = _context;
		IS_DB_CLOSE = false;
	}

	public void close() {
		db.close();
		dbHelper.close();
		IS_DB_CLOSE = true;
	}
	
	public boolean IsClose()
	{
		return IS_DB_CLOSE;
	}
	
	/**
	 * Call this after close() and before any other method, because it replaces the closed helper
	 * and handle with fresh ones.
	 */
	public void setReopen( Context _context )
	{
		dbHelper = new BaseDB(_context);
		db = dbHelper.getReadableDatabase();
		mContext = _context;
		IS_DB_CLOSE = false;
	}

	public boolean insertData(ExerciseServiceData _ConData) {
		boolean result;
		ContentValues initialValues = toContentValues(_ConData);
		
		//檢查帳號、產品項目是否存在
		boolean _isCheck = checkSameContract(_ConData.getAccount_Encode(), _ConData.getProduct_item());
		
		if (_isCheck) {// 存在：更新			
			result = updateData(initialValues, _ConData.getAccount_Encode(), _ConData.getProduct_item());
		} else {// 不存在：新增
			result = (db.insert(TABLE_NAME, null, initialValues) == -1) ? false : true;
		}

		initialValues.clear();
		return result;
	}

	// 檢查帳號與產品項目是否相同
	private boolean checkSameContract(String o_account, String o_PRODUCT_ITEM) {
		boolean result;
		// Both values pass through String.valueOf, so a null becomes the text "null" and matches
		// only that literal.
		Cursor cursor = db.query(TABLE_NAME, null, ACCOUNT + " = ? AND "+ PRODUCT_ITEM + " = ?", new String[] { String.valueOf(o_account), String.valueOf(o_PRODUCT_ITEM) }, null, null, null, null);
		result = cursor.moveToFirst();
		cursor.close();
		return result;
	}

	public boolean updateData(ContentValues args, String o_account, String o_PRODUCT_ITEM) {
		// Stays -1 only when an exception is caught; updating 0 rows still returns true.
		long result = -1;
		try
		{
			result = db.update(TABLE_NAME, args, ACCOUNT + " = ? AND "+PRODUCT_ITEM+" = ?", new String[] { String.valueOf(o_account), String.valueOf(o_PRODUCT_ITEM) });			
		} catch( SQLiteConstraintException e ) {
			if (MyVariable.deBugMode )
				Log.e( TABLE_NAME , e.getMessage() );
		} catch( IllegalStateException e ) {
			if (MyVariable.deBugMode )
				Log.e( TABLE_NAME, e.getMessage() );
		}
		args.clear();
		if( result == -1 )
			return false;
		else
			return true;
	}

	public ContentValues toContentValues(ExerciseServiceData _ConData) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(ACCOUNT, _ConData.getAccount_Encode());// 帳號
		initialValues.put(APP_NAME, _ConData.getApp_name());
		initialValues.put(SERVICE_TYPE,_ConData.getService_type());
		initialValues.put(PROGRAM_TYPE,_ConData.getProgram_type());
		initialValues.put(PRODUCT_ITEM, _ConData.getProduct_item());
		
		if (MyVariable.deBugMode )
			Log.d("SHOW_","Enable_date:"+_ConData.getEnable_date()+"    Deadline_date:"+_ConData.getDeadline_date() );
		
		// Dates in the yyyy-MM-dd HH:mm:ss pattern are stored as epoch milliseconds, so queries
		// can compare deadlines numerically against System.currentTimeMillis().
		initialValues.put(ENABLE_DATE, MyVariable.getStringTimeToMilliseconds(_ConData.getEnable_date(), "yyyy-MM-dd HH:mm:ss" ));
		initialValues.put(DEADLINE_DATE, MyVariable.getStringTimeToMilliseconds(_ConData.getDeadline_date(), "yyyy-MM-dd HH:mm:ss" ));// 合約期間(毫秒)
		
		return initialValues;
	}

	public ExerciseServiceData getNewContract(String o_account, String o_Select_PRODUCT_ITEM) {
		ExerciseServiceData _Data = new ExerciseServiceData();
		// A row qualifies if its product item is the requested one or 'pack9041'. Sorting by
		// deadline descending puts the latest deadline first. When no row matches, an empty
		// ExerciseServiceData is returned instead of null.
		Cursor cursor  = db.query(TABLE_NAME, null, ACCOUNT + " = ? AND (" + PRODUCT_ITEM + " = ? OR "
				+ PRODUCT_ITEM + " = 'pack9041')", new String[] { String.valueOf(o_account), String.valueOf(o_Select_PRODUCT_ITEM) }, null,
				null, DEADLINE_DATE+" DESC" , null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			_Data = setData(cursor);
		}
		cursor.close();
		return _Data;
	}
	

	
	//取得帳號未到期的合約
	public ArrayList<ExerciseServiceData> getUnDeadlineItem( String o_account ) {
		ArrayList<ExerciseServiceData> _list = new ArrayList<ExerciseServiceData>();
		
		
		// Includes contracts whose deadline is now or later. The enable date is not checked, so
		// contracts that have not started yet are returned too.
		long _CurrentTimeFormat = 	System.currentTimeMillis();
		
        String SqlStr = "select *" +
				        "   from "+TABLE_NAME +
				        "   where "+TABLE_NAME+"."+DEADLINE_DATE+" >= ('"+ _CurrentTimeFormat+"')" +
				        " AND "+ TABLE_NAME +"."+ACCOUNT +" = ?";
		Cursor cursor2  = db.rawQuery(SqlStr, new String[] { String.valueOf(o_account) });
		
		
		
		if( cursor2.getCount() > 0 ) {
			cursor2.moveToFirst();
			// Each row is visited by absolute position and converted through setData, in the order
			// SQLite returns them.
			for( int i = 0 ; i < cursor2.getCount() ; i++ ) {
				cursor2.moveToPosition( i );
				_list.add( setData(  cursor2  ) );
			}
		}
		cursor2.close();
		return _list;
	}
	
	// 移除帳號未到期的合約
	public void askDeleteSPOZContract(String o_UserAccount) {
		long _CurrentTimeFormat = 	System.currentTimeMillis();
		// Deletes only this account's rows whose deadline is now or later; expired rows stay.
		db.delete(TABLE_NAME, DEADLINE_DATE + " >= ? AND " + ACCOUNT + " = ?", new String[] { String.valueOf(_CurrentTimeFormat) , o_UserAccount });
	}
	
	//取得全部合約
	public ArrayList<ExerciseServiceData> getAllContractItem() {
		ArrayList<ExerciseServiceData> _list = new ArrayList<ExerciseServiceData>();
		
		// Every row whose PK is not 0, with the latest deadline first.
		Cursor cursor2 = db.query( TABLE_NAME, null, PK + " != 0", null, null, null, DEADLINE_DATE+" DESC" , null);
		
		if( cursor2.getCount() > 0 ) {
			cursor2.moveToFirst();
			for( int i = 0 ; i < cursor2.getCount() ; i++ ) {
				cursor2.moveToPosition( i );
				_list.add( setData(  cursor2  ) );
			}
		}
		cursor2.close();
		return _list;
	}
	
	//是否具有該商品
	public int getProductContract( String o_ProductName) { //取得開通服務

		int result = 0;//0：未使用；1：使用中

		// When no user is logged in, the method returns 0 without querying the contract table.
		LoginDataDB _LoginDataDB = new LoginDataDB(mContext);
		
		//是否登入狀態
		if( _LoginDataDB.isLogin()  )
		{						
			String o_account = _LoginDataDB.getData().getAccount_Encode();
			
	
			// Only the first row, the one with the latest deadline for the product or 'pack9041',
			// decides the result. With enable 1000, deadline 5000 and now 3000 it yields 1; with
			// now 5000 it yields 0, because both comparisons are strict.
			Cursor cursor2 = db.query(TABLE_NAME, null, "("+PRODUCT_ITEM + " = ? OR "+PRODUCT_ITEM + " = 'pack9041') AND "+ACCOUNT + " = ?", new String[] { String.valueOf(o_ProductName), String.valueOf(o_account) }, null, null, DEADLINE_DATE+" DESC" , null);
	
			if( cursor2.getCount() > 0 ) {
				cursor2.moveToFirst();
				long _CurrentTimeFormat = 	System.currentTimeMillis();        
				
				ExerciseServiceData __Data = setData( cursor2 );
				if( __Data.getDeadline_date_milliseconds() > _CurrentTimeFormat
						&& __Data.getEnable_date_milliseconds() < _CurrentTimeFormat )//開通時間<現在時間<結束時間
					result = 1;
			}
			
			cursor2.close();
		}
		return result;
	}
	
	
	
	/**
	 * The dates come back through the milliseconds setters, not the string setters, and account
	 * receives the stored encoded value.
	 */
	private ExerciseServiceData setData(Cursor cursor) {
		ExerciseServiceData _ConData = new ExerciseServiceData();
		_ConData.setAccount(cursor.getString(cursor.getColumnIndex( ACCOUNT )));
		_ConData.setApp_name( cursor.getString(cursor.getColumnIndex( APP_NAME )) );
		_ConData.setService_type(cursor.getString(cursor.getColumnIndex( SERVICE_TYPE )));
		_ConData.setProgram_type(cursor.getString(cursor.getColumnIndex( PROGRAM_TYPE )));
		_ConData.setProduct_item(cursor.getString(cursor.getColumnIndex( PRODUCT_ITEM )));
		_ConData.setEnable_date_milliseconds(cursor.getLong(cursor.getColumnIndex( ENABLE_DATE )) );
		_ConData.setDeadline_date_milliseconds(cursor.getLong(cursor.getColumnIndex( DEADLINE_DATE )) );
		
		return _ConData;
	}
	
	

	public void buildCheck() {
		// Drops every stored contract before BaseDB rebuilds the table on this handle.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME );
		dbHelper.setBuildContract(db);

	}

}
