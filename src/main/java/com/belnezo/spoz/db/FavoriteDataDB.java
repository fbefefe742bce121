/*
 * Keeps the local favourite records, one row per favourite_code, each holding the encoded account,
 * a video code, calories, an add/del marker, a time and an upload flag. insertData uses dataExists
 * to choose between update and insert. Reads turn rows into FavouriteData through setData, and
 * writes build their columns with toContentValues. The community and favourite checks find the
 * current account by opening LoginDataDB or MemberDataDB on the stored context.
 * getCommunityIsPayState joins favourites with groupVideo and topicArea to keep only the topics
 * the user's services allow. The handle opened in the constructor stays in use until close().
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.FavouriteData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class FavoriteDataDB {

	private BaseDB dbHelper;
	private SQLiteDatabase db;
	private Context mContext;

	public FavoriteDataDB(Context context) {
		dbHelper = new BaseDB(context);
		db = dbHelper.getReadableDatabase();
		mContext = context;
	}

	/**
	 * 關閉資料庫
	 */
	public void close() {
		db.close();
		dbHelper.close();
	}

	final static String TABLE_NAME = "favorite";

	final static String FAVOURITE_CODE = "favourite_code";
	final static String ACCOUNT = "account";
	final static String VIDEO_CODE = "video_code";// 影片編號
	final static String CALORIES = "calories";
	final static String ADD_OR_DEL = "add_or_del";
	final static String ADD_TIME = "add_time";
	/**
	 * setIsUpload sets this flag to 1.
	 */
	final static String INS_UPLOAD = "ins_upload";

	/**
	 * 新增一筆資料，已存在則更新
	 * 
	 * @param favoriteData
	 * @return
	 */
	public boolean insertData(FavouriteData favoriteData) {
		long id;
		ContentValues values = toContentValues(favoriteData);
		long favoriteCode = favoriteData.getFavouriteCode();
		// Existence is decided by favourite_code alone; an update then overwrites every column,
		// favourite_code included, from favoriteData.
		boolean favoriteDataExists = dataExists(favoriteCode);
		if (favoriteDataExists) {// 如果存在表格中更新
			try {
				// update() returns a row count, never -1, so this branch fails only through the
				// caught exceptions.
				id = db.update(TABLE_NAME, values, FAVOURITE_CODE + "="
						+ favoriteCode, null);
			} catch (android.database.sqlite.SQLiteConstraintException sqle) {
				if (MyVariable.deBugMode)
					Log.e(TABLE_NAME, sqle.getMessage());
				id = -1;
			} catch (IllegalStateException ise) {
				if (MyVariable.deBugMode)
					Log.e(TABLE_NAME, ise.getMessage());
				id = -1;
			}
		}else {//如果不存在表格中寫入
			// insert() reports a failure as -1 rather than throwing, which the check below turns
			// into false.
			id = db.insert(TABLE_NAME, null, values);
		}
		

		if (id == -1) {
			return false; // 寫入失敗
		}
		return true; // 新增成功的話就回傳true
	}

	/**
	 * 取得該影片最新的一筆資料
	 * 
	 * @return
	 */
	public ArrayList<FavouriteData> getData(int videoCode) {
		ArrayList<FavouriteData> result = new ArrayList<FavouriteData>();
		try {
			// Sorted by favourite_code descending with a limit of "1", so the list holds at most
			// one row: the highest code for that video, or nothing.
			Cursor cursor = db.query(TABLE_NAME, null, VIDEO_CODE + "="
					+ videoCode, null, null, null, FAVOURITE_CODE + " DESC", "1");
			// Given the limit, this loop visits at most one row, logging its favourite_code in
			// debug mode.
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				if (MyVariable.deBugMode) {
					Log.d("--------", "getDatas() DATE = "
							+ cursor.getString(cursor
									.getColumnIndex(FAVOURITE_CODE)));
				}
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

	/**
	 * 查詢資料庫
	 * 
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public ArrayList<FavouriteData> getDataWhere(String selection,
			String[] selectionArgs) {
		ArrayList<FavouriteData> result = new ArrayList<FavouriteData>();
		try {
			// The caller's selection is passed through unchanged; every matching row is returned,
			// the highest favourite_code first.
			Cursor cursor = db.query(TABLE_NAME, null, selection,
					selectionArgs, null, null, FAVOURITE_CODE + " DESC", null);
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

	/**
	 * 取得社群個人資料
	 * 
	 * @return
	 */
	public ArrayList<FavouriteData> getCommunityFavoriteData() {
		// Only a logged-in user gets rows; otherwise the list stays empty.
		LoginDataDB loginDB = new LoginDataDB(mContext);

		ArrayList<FavouriteData> result = new ArrayList<FavouriteData>();

		try {
			if (loginDB.isLogin()) {
				// Rows are matched on the encoded account, the same form that toContentValues
				// writes into ACCOUNT.
				String account = loginDB.getData().getAccount_Encode();

				Cursor cur = db.query(TABLE_NAME, null, ACCOUNT + " = ?",
						new String[] { account }, null, null, null);

				for (int i = 0; i < cur.getCount(); i++) {
					cur.moveToPosition(i);
					result.add(setData(cur));
				}
				cur.close();
			}
		} catch (android.database.sqlite.SQLiteConstraintException sqle) {
			if (MyVariable.deBugMode)
				Log.e(TABLE_NAME, sqle.getMessage());
		} catch (IllegalStateException ise) {
			if (MyVariable.deBugMode)
				Log.e(TABLE_NAME, ise.getMessage());
		}
		return result;
	}

	// 經過收費與否判斷評論資訊的顯示
	public ArrayList<FavouriteData> getCommunityIsPayState(
			ArrayList<ExerciseServiceData> serviceData) {
		LoginDataDB loginDB = new LoginDataDB(mContext);
		ArrayList<FavouriteData> result = new ArrayList<FavouriteData>();

		try {
			// Guests query under this fixed account name and collect no topics, so they fall
			// through to free topics only.
			String account = "spoz_guest";
			int checkIsPayForTopic = 0;
			String topicAreaString = "";
			ArrayList<String> args = new ArrayList<String>();
			if (loginDB.isLogin()) {
				for (ExerciseServiceData serviceDB : serviceData) {
					String topic_code = serviceDB.getProduct_item();
					// A "pack9041" item is not added as a topic code; instead it switches the
					// filter below to paid topics.
					if (topic_code.contentEquals("pack9041")) {
						checkIsPayForTopic = 1;
						continue;
					}

					// Builds an OR chain with one placeholder per topic: topics "a" and "b" give "
					// topicArea.topic_code = ? OR topicArea.topic_code = ?" and add "a" and "b" to
					// args.
					if (!topicAreaString.contentEquals("")) {
						topicAreaString += " OR topicArea.topic_code = ?";
					} else {
						topicAreaString = " topicArea.topic_code = ?";
					}
					args.add(topic_code);
				}

				account = loginDB.getData().getAccount_Encode();
			}
			// 帳號參數排在主題參數之前
			args.add(0, String.valueOf(account));
			// A video matches a topic when its video_type appears anywhere inside that topic's
			// video_type_list text, and disabled topics are dropped; each matching topic gives its
			// own joined row, so one favourite can be returned more than once.
			String getDatas = "SELECT * FROM favorite INNER JOIN groupVideo ON groupVideo.video_code = favorite.video_code INNER JOIN topicArea ON topicArea.video_type_list LIKE '%' || groupVideo.video_type || '%' AND topicArea.is_disabled = 0 where favorite.account = ?";
			// Three cases: with no pack and some topics, only those topics are kept; with no pack
			// and no topics, as for a guest, free topics are kept; with the pack, paid topics are
			// kept.
			if (checkIsPayForTopic == 0 && !topicAreaString.contentEquals("")) {
				getDatas += " AND (" + topicAreaString + ")";
			} else if (checkIsPayForTopic == 0
					&& topicAreaString.contentEquals("")) {
				getDatas += " AND topicArea.is_free = 1";
			} else if (checkIsPayForTopic != 0) {
				getDatas += " AND topicArea.is_free = 0";
			}

			Cursor cursor = db.rawQuery(getDatas,
					args.toArray(new String[args.size()]));

			if (cursor.getCount() > 0) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					result.add(setData(cursor));
				}
			}
			loginDB.close();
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

	/**
	 * 依據會員資烏決定是否喜歡
	 * 
	 * @param videoCode
	 * @return
	 */
	public boolean isFavourite(int videoCode) {
		boolean isFavourite = false;

		try {
			// The account comes from MemberDataDB's current member here, while the community
			// methods read it from LoginDataDB.
			MemberDataDB accountodb = new MemberDataDB(mContext);
			MemberData info = accountodb.getCurrentMember();
			// With no current member, the result is false rather than an error. The match requires
			// the video code, the encoded account and "add": a row kept as "del" until it is synced
			// is not a favourite.
			if (info == null) {
				return false;
			}
			String account = info.getAccount_Encode();
			if (MyVariable.deBugMode) {
				Log.d("測試 isFavourite", "account=" + account);
			}
			if (MyVariable.deBugMode) {
				Log.d("測試 isFavourite", "videoCode" + String.valueOf(videoCode));
			}
			Cursor cursor = db.query(TABLE_NAME, null, VIDEO_CODE + " = ? AND "
					+ ACCOUNT + " = ? AND " + ADD_OR_DEL + " = ?", new String[] {
					String.valueOf(videoCode), account, "add" }, null, null, FAVOURITE_CODE
					+ " DESC", null);
			// Any matching row makes the video a favourite; the ORDER BY does not affect the
			// count.
			isFavourite = cursor.getCount() > 0;
			cursor.close();
		} catch (android.database.sqlite.SQLiteConstraintException sqle) {
			if (MyVariable.deBugMode)
				Log.e(TABLE_NAME, sqle.getMessage());
		} catch (IllegalStateException ise) {
			if (MyVariable.deBugMode)
				Log.e(TABLE_NAME, ise.getMessage());
		}
		return isFavourite;
	}

	/**
	 * 取得是否存在
	 * 
	 * @param favoriteCode
	 * @return
	 */
	public boolean dataExists(long favoriteCode) {
		boolean isExists = false;

		// favoriteCode is a long concatenated into the clause, so no quoting or binding is needed.
		Cursor cur = db.query(TABLE_NAME, null, FAVOURITE_CODE + "="
				+ favoriteCode, null, null, null, null, null);

		isExists = cur.moveToFirst(); // 移至第一筆
		cur.close();

		return isExists;
	}

	/**
	 * 更新是否已上傳
	 * 
	 * @return
	 */
	public boolean setIsUpload(FavouriteData favodata, String where,
			String[] args) {
		boolean isSuccess = true;

		long id = -1;
		try {
			// Marks the caller's object as uploaded before the write, so it reads 1 even if the
			// update then fails; every column is rewritten from that object.
			favodata.setInsUpload(1);
			ContentValues values = toContentValues(favodata);

			// where and args pass through unchanged; a null where updates every row in the table.
			id = db.update(TABLE_NAME, values, where, args);

			values.clear();
		} catch (android.database.sqlite.SQLiteConstraintException sqle) {
			if (MyVariable.deBugMode)
				Log.e(TABLE_NAME, sqle.getMessage());
		} catch (IllegalStateException ise) {
			if (MyVariable.deBugMode)
				Log.e(TABLE_NAME, ise.getMessage());
		}
		// Only a caught exception leaves -1, so a where that matches no row still returns true.
		if (id == -1) {
			return false; // 寫入失敗
		}
		return isSuccess;
	}

	/**
	 * 測試收藏與影片、主題的合併查詢
	 */
	public void getSQLT() {
		String s = "SELECT * FROM favorite INNER JOIN videoData ON videoData.video_code = favorite.video_code INNER JOIN topicArea ON topicArea.video_type_list LIKE '%videoData.video_type%'  WHERE favorite.video_code = ? ";

		if (MyVariable.deBugMode)
			Log.d("LULU_SHOW", s);
		Cursor cur = db.rawQuery(s, new String[] { String.valueOf(300) });
		if (cur.getCount() > 0) {
			if (MyVariable.deBugMode)
				Log.d("LULU_SHOW", "成功");
		}

	}

	public ArrayList<FavouriteData> getAllFavouriteItem() {
		ArrayList<FavouriteData> result = new ArrayList<FavouriteData>();
		try {
			Cursor cursor = db.query(TABLE_NAME, null, FAVOURITE_CODE + " != ?",
					new String[] { "" }, null, null, null);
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

	/**
	 * 清空所有資料
	 */
	public void deleteAll() {
		// Removes every row, with no transaction and no result reported.
		db.execSQL("delete from " + TABLE_NAME);
	}

	/**
	 * 依條件刪除資料，剛好刪除一筆時回傳true
	 * 
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public boolean deleteWhere(String whereClause, String[] whereArgs) {
		boolean isSuccess = false;
		// delete() returns the number of rows removed: a clause matching two rows deletes both yet
		// returns false, and one matching none also returns false.
		if (db.delete(TABLE_NAME, whereClause, whereArgs) == 1) {
			isSuccess = true;
		}
		return isSuccess;
	}

	private ContentValues toContentValues(FavouriteData data) {
		ContentValues cv = new ContentValues(); // 建立準備要更新資料的物件

		// ACCOUNT is filled with the encoded account, the form that isFavourite and
		// getCommunityFavoriteData search by.
		cv.put(FAVOURITE_CODE, data.getFavouriteCode());
		cv.put(ACCOUNT, data.getAccount_Encode());
		cv.put(VIDEO_CODE, data.getVideoCode());
		cv.put(CALORIES, data.getCalories());
		cv.put(ADD_OR_DEL, data.getAddOrDel());
		cv.put(ADD_TIME, data.getAddTime());
		cv.put(INS_UPLOAD, data.getInsUpload());
		
		return cv;
	}

	/**
	 * 設定資料資訊
	 * 
	 * @param cursor
	 * @return
	 */
	private FavouriteData setData(Cursor cursor) {
		FavouriteData data = new FavouriteData();

		// Columns are looked up by name rather than position; the stored account is handed to
		// setAccount, while toContentValues writes getAccount_Encode.
		data.setFavouriteCode(cursor.getLong(cursor
				.getColumnIndex(FAVOURITE_CODE)));
		data.setAccount(cursor.getString(cursor.getColumnIndex(ACCOUNT)));
		data.setVideoCode(cursor.getInt(cursor.getColumnIndex(VIDEO_CODE)));
		data.setAddOrDel(cursor.getString(cursor.getColumnIndex(ADD_OR_DEL)));

		data.setCalories(cursor.getString(cursor.getColumnIndex(CALORIES)));
		

		data.setAddTime(cursor.getString(cursor.getColumnIndex(ADD_TIME)));
		data.setInsUpload(cursor.getInt(cursor.getColumnIndex(INS_UPLOAD)));

		return data;
	}

}
