/*
 * Keeps billing purchase records in a single SQLite table, using a database handle opened once in
 * the constructor. Records go in as ContentValues built by toContentValues and come back out
 * through setData. insertData works as an upsert: it checks for a row with the same start time in
 * milliseconds and product item, then either updates that row or inserts a new one. Readers fetch
 * the first row whose upload flag is 0, or the first row for a given sku. setBuild drops and
 * recreates the table.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.SpozBillingData;
import com.belnezo.spoz.library.MyVariable;

public class SpozBillingDB {
	static final String TABLE_NAME = "spozBillingDB";

	/**
	 * Column names of the table; toContentValues writes under these keys and setData looks columns
	 * up by them, so each one must match a column the table really has.
	 */
	static final String language = "language", 
						paykind = "paykind",
						unit = "unit",
						startday = "startday",
						startTimeMillis = "startTimeMillis",
						endday = "endday",
						expiryTimeMillis = "expiryTimeMillis";
	static final String email = "email",
						app_name = "app_name", 
						product_item = "product_item", 
						contract_time ="contract_time",
						systemkind = "systemkind", 
						orderid = "orderid",
						gmail = "gmail",
						product_token = "product_token",
						qrcodestr = "qrcodestr",
						sku = "sku",
						purchaseToken = "purchaseToken",
						IsUpload = "IsUpload",
						signature = "signature";

	
	private BaseDB dbHelper ;
	/**
	 * Final and only assigned in the constructor, so after close() this instance cannot be
	 * reopened and every later call works on a closed handle.
	 */
	private final SQLiteDatabase db;
	private Context mContext;
	
	
	public SpozBillingDB(Context _context)
	{
		
		dbHelper = new BaseDB(_context);
		db = dbHelper.getReadableDatabase();
		mContext = _context;
	}
	
	public void close()
	{
		db.close();
		dbHelper.close();
	}
	
	
	/**
	 * Returns true when the update path threw nothing, or when insert returned a row id other than
	 * -1.
	 */
	public boolean insertData(SpozBillingData _IapData)
	{
		ContentValues initialValues = toContentValues( _IapData );
		
		//檢查startTimeMillis、產品項目是否存在
		boolean _isCheck = checkSameContract( _IapData.getStartTimeMillis(), _IapData.getProduct_item() );
		boolean result;
		if( _isCheck )//存在：更新
		{
			result = updateData( initialValues, _IapData.getStartTimeMillis() , _IapData.getProduct_item() );
		}
		else
		{
			//不存在：新增
			result = db.insert(TABLE_NAME, null, initialValues) != -1;
		}
		
		// On the update path updateData has already cleared these values; this clear covers the
		// insert path.
		initialValues.clear();
		return result;
	}

	//檢查啟動時間與產品項目是否相同
		private boolean checkSameContract( long o_startTimeMillis, String o_PRODUCT_ITEM )
		{
			boolean result;
		    // The long start time is concatenated into the where text and only the product item is
		    // bound; String.valueOf turns a null item into the text "null", so it matches only a
		    // row holding that literal.
		    Cursor cursor = db.query( TABLE_NAME, null, startTimeMillis+" = "+o_startTimeMillis +" AND "+product_item+" = ?", new String[]{ String.valueOf( o_PRODUCT_ITEM ) }, null, null,null,null);
		    result =  cursor.moveToFirst();
		    cursor.close();
			return result;
		}
		
		public boolean updateData( ContentValues args, long o_startTimeMillis, String o_PRODUCT_ITEM )
		{			
			// Stays -1 only if one of the caught exceptions fires; db.update returns a row count,
			// so a match of 0 rows still makes the method return true.
			long result = -1;
			try
			{
				result = db.update(TABLE_NAME, args, startTimeMillis +" = "+ o_startTimeMillis +" AND "+ product_item +" = ?", new String[]{ String.valueOf( o_PRODUCT_ITEM ) });
			} catch( SQLiteConstraintException e ) {
				if (MyVariable.deBugMode )
					Log.e( TABLE_NAME , e.getMessage() );
			} catch( IllegalStateException e ) {
				if (MyVariable.deBugMode )
					Log.e( TABLE_NAME, e.getMessage() );
			}
			// Empties the caller's ContentValues, so callers cannot reuse them after this call.
			args.clear();
			if( result == -1 )
				return false;
			else
				return true;
		}

	
	public SpozBillingData getUnUpdateOrder()
	{
	    // Returns the first row whose IsUpload column equals "0", or null when there is none; with
	    // no order clause, SQLite decides which row comes first when several match.
	    Cursor cursor = db.query( TABLE_NAME , null, IsUpload + " = ? ", new String[]{"0"}, null, null, null,null);
	    SpozBillingData _Data=null;
	    if( cursor.getCount() > 0 )
	    {
	    	cursor.moveToFirst();
	    	_Data = setData( cursor );
	    }
	    cursor.close();
		return _Data;
	}
	
	
	public SpozBillingData getSameContract( String _sku)
	{
	    // Returns null when no row has this sku; when several do, it returns the first in SQLite's
	    // unspecified order.
	    Cursor cursor = db.query( TABLE_NAME, null,sku+" = ?", new String[]{_sku}, null, null,null,null);
	    SpozBillingData _Data=null;
	    if( cursor.getCount() > 0 )
	    {
	    	cursor.moveToFirst();
	    	_Data = setData( cursor );
	    }

	    cursor.close();
		return _Data;
	}
	

	
	
	
	
	public ContentValues toContentValues( SpozBillingData _IapData )
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put( language, _IapData.getLanguage() );//字串
		initialValues.put( paykind, _IapData.getPaykind() );//使用何種支付方式
		initialValues.put( unit, _IapData.getUnit() );//單位
		initialValues.put( startday, _IapData.getStartday() );//合約啟動日
		initialValues.put( startTimeMillis, _IapData.getStartTimeMillis() );//合約啟動日，毫秒
		initialValues.put( endday, _IapData.getEndday() );//合約到期日

		initialValues.put( expiryTimeMillis, _IapData.getExpiryTimeMillis() );//合約到期日，毫秒

		initialValues.put( email, _IapData.getPaykind() );//使用何種支付方式
		initialValues.put( app_name, _IapData.getApp_name() );
		initialValues.put( product_item, _IapData.getProduct_item() );//購買服務
		initialValues.put( contract_time, _IapData.getContract_time() );//合約期間 
		
		initialValues.put( systemkind, _IapData.getSystemkind() );//哪個系統
		
		initialValues.put( orderid, _IapData.getOrderid() );//訂單編號 
		initialValues.put( gmail, _IapData.getGmail() );//使用Gmail購買
		
		
		initialValues.put( product_token, _IapData.getProduct_token() );//產品序號
		initialValues.put( qrcodestr, _IapData.getQrcodestr() );//圖片資料
		
		initialValues.put( sku, _IapData.getSku() );//產品代碼
		initialValues.put( purchaseToken, _IapData.getPurchaseToken() );//以Google Play計費功能提供給定使用者付款的權利
		initialValues.put( IsUpload, _IapData.getIsUpload() );//是否上傳至伺服器

		initialValues.put( signature, _IapData.getSignature() );//簽章
		
		
		return initialValues;
	}
	

	/**
	 * The cursor must come from a query with a null projection, because columns are looked up by
	 * name. unit, app_name and systemkind are not read back, so the returned object keeps its
	 * defaults for them.
	 */
	private SpozBillingData setData( Cursor cursor ){
		SpozBillingData _IapData =new SpozBillingData();
		
		_IapData.setLanguage( cursor.getString(cursor.getColumnIndex( language )) );
		_IapData.setPaykind( cursor.getString(cursor.getColumnIndex( paykind )) );
		_IapData.setStartday( cursor.getString(cursor.getColumnIndex( startday )) );
		_IapData.setStartTimeMillis( cursor.getLong( cursor.getColumnIndex( startTimeMillis ) ) );
		_IapData.setEndday( cursor.getString(cursor.getColumnIndex( endday )) );
		_IapData.setExpiryTimeMillis(  cursor.getLong( cursor.getColumnIndex( expiryTimeMillis ) )  );
		
		_IapData.setEmail( cursor.getString(cursor.getColumnIndex( email )) );
		_IapData.setProduct_item( cursor.getString(cursor.getColumnIndex( product_item )) );
		_IapData.setContract_time( cursor.getInt( cursor.getColumnIndex( contract_time ) ) );
		_IapData.setOrderid( cursor.getString(cursor.getColumnIndex( orderid )) );
		_IapData.setGmail( cursor.getString(cursor.getColumnIndex( gmail )) );
		_IapData.setProduct_token( cursor.getString(cursor.getColumnIndex( product_token )) );
		_IapData.setQrcodestr( cursor.getString(cursor.getColumnIndex( qrcodestr )) );
		_IapData.setSku( cursor.getString(cursor.getColumnIndex( sku )) );
		_IapData.setPurchaseToken( cursor.getString(cursor.getColumnIndex( purchaseToken )) );
		_IapData.setIsUpload( cursor.getInt( cursor.getColumnIndex( IsUpload ) ) );
		_IapData.setSignature( cursor.getString(cursor.getColumnIndex( signature )) );
		return _IapData;
	}
	
	
	
	

	public void setBuild()
	{
		// Drops every stored billing row before BaseDB rebuilds the table on this same handle.
		db.execSQL( "DROP TABLE IF EXISTS " + TABLE_NAME );
		dbHelper.setBuildSpozBillingDB( db );
	}

}
