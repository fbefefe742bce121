/*
 * Defines and migrates the app's local SQLite schema through SQLiteOpenHelper, under the name Spoz
 * at version 25. A fresh install goes from onCreate to createDB, which runs the setBuild helpers
 * and inline CREATE statements in one pass. Global.IsCommunity30 and Global.IsCommunity decide
 * which feature tables exist, so the schema depends on those flags at the time it is built.
 * onUpgrade either drops and rebuilds most tables or adds missing tables and columns, depending on
 * the stored version. Every CREATE uses IF NOT EXISTS, so the public setBuild methods can be
 * called again, for example by CoursePathCSVDB, without touching existing rows.
 */
package com.belnezo.spoz.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

/**
 * Package-private, so only classes in this package can build the helper directly.
 */
class BaseDB extends SQLiteOpenHelper {
	protected Context context;
	private final static String DB_NAME = "Spoz";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, with the stored version
	 * as oldVer; the switch there matches on the exact stored number.
	 */
	private final static int DB_VERSION = 25;

	private String gmail = "";
	private String product_token = "";
	private String qrcodestr = "";
	private String Sku = "";
	private String purchaseToken = "";
	private int IsUpload = 0;

	/**
	 * A null CursorFactory means default cursors; the context is kept for the Toasts in onUpgrade
	 * and for getContext.
	 */
	BaseDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	Context getContext() {
		return context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createDB(db);
	}

	/**
	 * Runs for a fresh database and again from onUpgrade after the pre-18 drop; because each
	 * statement is IF NOT EXISTS, tables that the drop left in place, such as spozBillingDB or
	 * BLEGroupName, keep their rows.
	 */
	private void createDB(SQLiteDatabase db){
		if (MyVariable.deBugMode) {
			Log.e("test", "0130 createDB");
		}
		//會員資料
		setBuildMemberData(db);
		//上傳THIRTY AI資料
		setBuildThirtyAI_RawData(db);
		// 課表
		setBuildOffline(db);


		// history is built in one of two shapes: with this flag, setBuildHistoryDataDB keys it on
		// (training_code, member_id), so each member can have a row for the same training code;
		// otherwise the inline statement below makes training_code alone the key, so a second row
		// with that code is rejected whatever the member.
		if(Global.IsCommunity30){
			//操課APP 30+
			setBuildThirtyCommunity(db);
			//操課APP 30+ 運動紀錄
			setBuildHistoryDataDB(db);

			//周邊裝置
			setBuildBLECommunityDevice(db);
			// 設定群組
			setBuildBLE_GroupName(db);
			setBuildBLE_GroupItem(db);
			// 設定難易度表
			setBuildSampleLevel(db);

		}
		else{
			//購買資料
			setBuildBeforeBuySpozBillingDB(db);
			//運動紀錄
			db.execSQL("CREATE TABLE IF NOT EXISTS history(member_id INT,upload INT,training_code LONG PRIMARY KEY,video_code INT,rating INT,duration INT,correct FLOAT,calories FLOAT,score INT,result_score INT,live_path TEXT,start_time TEXT,end_time TEXT,is_individual TEXT,max_gyroscope TEXT,max_gsensor TEXT,avg_gyroscope TEXT,avg_gsensor TEXT,body_parts TEXT)");
			//Spoz購買資料
			if (!Global.IsCommunity) {
				// SpozBeroreBilling is built for every build without IsCommunity30, while
				// spozBillingDB needs IsCommunity to be false as well.
				setBuildSpozBillingDB(db);
			}
		}
		//領取及收益紀錄
		db.execSQL("CREATE TABLE IF NOT EXISTS income(member_id INT,income INT,income_type INT,got_income_timestamp LONG)");
		// 最愛
		db.execSQL("CREATE TABLE IF NOT EXISTS favorite(favourite_code INTEGER PRIMARY KEY,account INT,video_code INT,calories TEXT,add_or_del TEXT,add_time TEXT,ins_upload INT )");
		//影片或團課清單
		db.execSQL("CREATE TABLE IF NOT EXISTS videoData(pk INTEGER PRIMARY KEY,video_code INTEGER,video_name TEXT,video_type TEXT,type_name TEXT,difficulty REAL,video_time INTEGER,introduction TEXT,youtube_url TEXT,youtube_videoID TEXT,youtube_startTime INTEGER,youtube_endTime INTEGER,download_url TEXT,feature_url TEXT,picture_url TEXT,video_path TEXT,picture_path TEXT,feature_path TEXT,use_type TEXT,timestamps INT, is_disabled INT, filesize INTEGER )");
		//group 路徑表
		db.execSQL("CREATE TABLE IF NOT EXISTS groupList(pk INTEGER PRIMARY KEY,video_type TEXT,song_language TEXT,topic_name TEXT,topic_introduction TEXT,picture_url TEXT,picture_path TEXT,pic_detail_url TEXT,pic_detail_path TEXT,timestamps INT,video_timestamps INT,is_free INT,sort INT,isSpecial INT,is_disabled TEXT)");
		//團課老師圖片下載表
		db.execSQL("CREATE TABLE IF NOT EXISTS groupTeam(pk INTEGER PRIMARY KEY,video_type TEXT,team_language TEXT,team_title TEXT,team_content TEXT,team_picurl TEXT,picture_path TEXT)");
		// login account
		db.execSQL("CREATE TABLE IF NOT EXISTS login(account TEXT,password TEXT,name TEXT,communityId TEXT,timeStamp TEXT)");
		// group training table
		db.execSQL("CREATE TABLE IF NOT EXISTS groupVideo(pk INTEGER PRIMARY KEY,video_code INTEGER,video_type TEXT,is_del TEXT)");
		// 影片名稱
		db.execSQL("CREATE TABLE IF NOT EXISTS videoName(pk INTEGER PRIMARY KEY,video_code INTEGER,language TEXT,name TEXT )");
		//影片 Timestamps 紀錄表
		db.execSQL("CREATE TABLE IF NOT EXISTS groupVideoTimestamps(pk INTEGER PRIMARY KEY,video_type TEXT,timestamps TEXT)");
		//獎勵分潤 設定參數
		db.execSQL("CREATE TABLE IF NOT EXISTS incomeTypeDetail(id INT,income_type TEXT,score TEXT,start_time TEXT,end_time TEXT,n_day TEXT,multiple TEXT,ranking TEXT,continuous_days TEXT)");
		//一起參與活動 表格
		db.execSQL("CREATE TABLE IF NOT EXISTS memberActivate(account TEXT PRIMARY KEY,is_buy TEXT )");
		//一起參與活動 sum day
		db.execSQL("CREATE TABLE IF NOT EXISTS memberIncome(subtotal INT,rank INT,isReceived INT,days TEXT,dayTime TEXT)");
		//影片特徵
		db.execSQL("CREATE TABLE IF NOT EXISTS videoFeature(pk INTEGER PRIMARY KEY,video_code INTEGER,video_type TEXT,part TEXT,url TEXT ,isEnable TEXT ,path TEXT )");
		//教練 合約
		setBuildContract(db);
		//主題
		setBuildTopic(db);
		//每日消耗卡洛利
		setBuildEveryDayCal(db);
		//每週卡路里總和
		setBuildWeeklyCal(db);
		//體重
		setBuildWeightChange(db);
		//身高
		setBuildHeightChange(db);
	}

	/**
	 * topicName holds one row per topic and language through its composite key; topicArea uses an
	 * integer PK that SQLite assigns when the insert omits it, and shares topic_code with
	 * topicName.
	 */
	public void setBuildTopic(SQLiteDatabase db){
		String sql = "CREATE TABLE IF NOT EXISTS topicName" +
				"(topic_code TEXT," +
				"language TEXT," +
				"topic_name TEXT," +
				"topic_introduction_name TEXT," +
				"PRIMARY KEY (topic_code,language))";
		db.execSQL(sql);

		sql = "CREATE TABLE IF NOT EXISTS topicArea" +
				"(PK INTEGER PRIMARY KEY," +
				"topic_code TEXT," +
				"picture_url TEXT," +
				"path TEXT," +
				"get_timestamps INT," +
				"is_free INT," +
				"sort INT," +
				"is_disabled INT," +
				"video_type_list TEXT)";
		db.execSQL(sql);
	}

	/**
	 * video_code is the key, so each video has at most one sample_level row.
	 */
	public void setBuildSampleLevel(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS sampleData" +
				"(sample_level INT," +
				"video_code INTEGER PRIMARY KEY," +
				"video_name TEXT," +
				"video_type TEXT)";

		db.execSQL(sql);
	}

//	合約表
	public void setBuildContract(SQLiteDatabase db) {
		// enable_date and deadline_date are declared LONG, which gives them numeric affinity in
		// SQLite, so stored epoch values compare as numbers.
		String sql = "CREATE TABLE IF NOT EXISTS spozContract" +
				"(PK INTEGER PRIMARY KEY," +
				"account TEXT," +
				"app_name TEXT," +
				"service_type TEXT," +
				"program_type TEXT," +
				"product_item TEXT," +
				"enable_date LONG," +
				"deadline_date LONG)";
		db.execSQL(sql);
	}

	//上傳THIRTY AI資料
	public void setBuildThirtyAI_RawData(SQLiteDatabase db) {
		// Keyed on (member_code, training_code); upgrades from 16, 18 and 19 drop and recreate
		// this table, which discards all of its rows.
		String sql = "CREATE TABLE IF NOT EXISTS thirtyAI_RawData" +
				"(account TEXT," +
				"member_code TEXT," +
				"file_name TEXT," +
				"body_parts TEXT," +
				"video_code INTEGER," +
				"feature_json TEXT," +
				"training_code LONG," +
				"upload INT," +
				"PRIMARY KEY (member_code,training_code))";

		db.execSQL(sql);
	}

	/**
	 * The (account, member_code) key lets the same member code appear once under each account.
	 */
	public void setBuildThirtyCommunity(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS thirtyCommunity" +
				"(account TEXT," +
				"area_name TEXT," +
				"member_code TEXT," +
				"ble_pair TEXT," +
				"is_upload INT," +
				"PRIMARY KEY (account,member_code))";
		db.execSQL(sql);
	}

	//	設定周邊連線裝置
	public void setBuildBLECommunityDevice(SQLiteDatabase db) {
		// One bound device per (account, index_number) slot.
		String sql = "CREATE TABLE IF NOT EXISTS BLECommunityDevice" +
				"(account TEXT," +
				"bind_ble TEXT," +
				"index_number INT," +
				"timestamps LONG," +
				"PRIMARY KEY (account,index_number))";

		db.execSQL(sql);
	}

	// 設定群組
	public void setBuildBLE_GroupName(SQLiteDatabase db) {
		// One row per group per account; BLEGroupItem rows point at group_id.
		String sql = "CREATE TABLE IF NOT EXISTS BLEGroupName" +
				"(account TEXT," +
				"group_id LONG," +
				"group_name TEXT," +
				"is_upload INT," +
				"number_people INT," +
				"is_current INT," +
				"PRIMARY KEY (account,group_id))";

		db.execSQL(sql);
	}

	/**
	 * One row per index_number slot inside a group; the account column is also added by ALTER for
	 * stored versions 18 to 20, so a fresh table and an upgraded one end with the same columns.
	 */
	public void setBuildBLE_GroupItem(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS BLEGroupItem" +
				"(index_number INTEGER," +
				"group_id LONG," +
				"member_code TEXT," +
				"bind_ble TEXT," +
				"account TEXT," +
				"PRIMARY KEY (group_id,index_number))";
		db.execSQL(sql);
	}

	// 會員資料
	public void setBuildMemberData(SQLiteDatabase db) {
		// id is AUTOINCREMENT, so SQLite never hands out an id that was used before, even after
		// deletes; Is_Able and area_member_id are the columns that upgrades from 18 to 20 append.
		String sql = "CREATE TABLE IF NOT EXISTS member" +
				"(" +
				"community_id TEXT," +
				"area_name TEXT," +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"member_code TEXT," +
				"member_id TEXT," +
				"account TEXT," +
				"password TEXT," +
				"name TEXT," +
				"gender INT," +
				"height INT," +
				"weight INT," +
				"height_unit INT," +
				"weight_unit INT," +
				"birthday TEXT," +
				"live_video INT," +
				"imperial_unit INT," +
				"offline INT," +
				"level INT," +
				"income INT," +
				"photo_path TEXT," +
				"sync_time TEXT," +
				"is_add TINYINT," +
				"is_upload TINYINT," +
				"is_delete TINYINT," +
				"ins_upload INT," +
				"is_current INT," +
				"member_status TEXT," +
				"ble_pair TEXT," +
				"Is_Able INT," +
				"area_member_id INT )";

		db.execSQL(sql);
	}

	/**
	 * Keyed on (training_code, member_id), so the same training code may be stored once for each
	 * member.
	 */
	public void setBuildHistoryDataDB(SQLiteDatabase db) {

		String sql = "CREATE TABLE IF NOT EXISTS history" +
				"(member_id INT," +
				"upload INT," +
				"training_code LONG," +
				"video_code INT," +
				"rating INT," +
				"duration INT," +
				"correct FLOAT," +
				"calories FLOAT," +
				"score INT," +
				"result_score INT," +
				"live_path TEXT," +
				"start_time TEXT," +
				"end_time TEXT," +
				"is_individual TEXT," +
				"max_gyroscope TEXT," +
				"max_gsensor TEXT," +
				"avg_gyroscope TEXT," +
				"avg_gsensor TEXT," +
				"body_parts TEXT," +
				"PRIMARY KEY (training_code,member_id))";

		db.execSQL(sql);
	}

	// Spoz購買資料
	public void setBuildSpozBillingDB(SQLiteDatabase db) {
		// Keyed on (startday, product_item): a second row for the same item with the same startday
		// conflicts with the first.
		String createTableSpoz = "CREATE TABLE IF NOT EXISTS spozBillingDB" +
				"(language TEXT," +
				"paykind TEXT, " +
				"unit TEXT, " +
				"startday TEXT, " +
				"startTimeMillis LONG, " +
				"endday TEXT, " +
				"expiryTimeMillis LONG, " +
				"email TEXT, " +
				"app_name TEXT, " +
				"product_item TEXT, " +
				"contract_time INT, " +
				"systemkind TEXT, " +
				"orderid TEXT, " +
				"gmail TEXT, " +
				"product_token TEXT, " +
				"qrcodestr TEXT, " +
				"sku TEXT, " +
				"purchaseToken TEXT, " +
				"IsUpload INT, " +
				"signature TEXT, " +
				"PRIMARY KEY (startday,product_item))";

		db.execSQL(createTableSpoz);
	}

	public void setBuildBeforeBuySpozBillingDB(SQLiteDatabase db) {
		// Keyed on (email, product_token), so one row per account and product token.
		String createTableSpozBillingDB = "CREATE TABLE IF NOT EXISTS SpozBeroreBilling" +
				"(email TEXT," +
				"app_name TEXT," +
				"platform TEXT," +
				"startday TEXT," +
				"endday TEXT," +
				"orderid TEXT," +
				"gmail TEXT," +
				"product_token TEXT," +
				"PRIMARY KEY (email,product_token))";

		db.execSQL(createTableSpozBillingDB);
	}

	public void setBuildEveryDayCal(SQLiteDatabase db) {

		// One row per member per get_timestamps; goal and executed calories are stored as TEXT.
		String sql = "CREATE TABLE IF NOT EXISTS everyDayCalories" +
				"(member_id INT," +
				" get_timestamps LONG," +
				" weeks INT," +
				" day_of_week TEXT," +
				" goal_cal TEXT," +
				" execute_cal TEXT," +
				" is_achieve_goals  INT," +
				" PRIMARY KEY (member_id," +
				"get_timestamps))";

		db.execSQL(sql);
	}

	public void setBuildWeeklyCal(SQLiteDatabase db) {

		// weeks is the AUTOINCREMENT key, so when omitted SQLite numbers rows 1, 2, 3 across the
		// whole table, not per member.
		String sql = "CREATE TABLE IF NOT EXISTS weeklyCalories" +
				"(member_id INT, weeks INTEGER PRIMARY KEY AUTOINCREMENT," +
				" start_timestamps LONG," +
				" end_timestamps LONG," +
				" goal_cal TEXT," +
				" execute_cal TEXT )";

		db.execSQL(sql);
	}

	public void setBuildWeightChange(SQLiteDatabase db){
		// Each reading keeps metric and imperial values side by side, one row per member and
		// timestamp.
		String sql = "CREATE TABLE IF NOT EXISTS weightChange" +
				"(member_id INT," +
				" get_timestamps LONG," +
				" weight_metric TEXT," +
				" weight_imperial TEXT," +
				" PRIMARY KEY (member_id,get_timestamps))";

		db.execSQL(sql);
	}

	public void setBuildHeightChange(SQLiteDatabase db){
		// Same layout as weightChange, for height readings.
		String sql = "CREATE TABLE IF NOT EXISTS heightChange" +
				"(member_id INT," +
				" get_timestamps LONG," +
				" height_metric TEXT," +
				" height_imperial TEXT," +
				" PRIMARY KEY (member_id,get_timestamps))";

		db.execSQL(sql);
	}

	public void setBuildOffline(SQLiteDatabase db){
		// One entry per training_sort position per member.
		String sql = "CREATE TABLE IF NOT EXISTS fourteenDayCourse" +
				"(training_sort INT, member_code TEXT, member_id TEXT, training_content TEXT, PRIMARY KEY ("
				+ " training_sort,member_id))";
		db.execSQL(sql);

		// Keyed on (training_time, member_iD); SQLite column names are case-insensitive, so
		// member_iD is matched by queries that say member_id.
		sql = "CREATE TABLE IF NOT EXISTS OfflineCourse" +
				"(training_date TEXT, training_time LONG, member_code TEXT, member_iD TEXT, training_video_code TEXT," +
				" training_video_type TEXT, training_video_code_is_finish TEXT, is_upload INT, PRIMARY KEY ("
				+ " training_time,member_iD))";
		db.execSQL(sql);

		// Building the offline tables also builds coursePathCSV, so every caller of
		// setBuildOffline gets the CSV path table too.
		setBuildCoursePathCSV(db);
	}

	public void setBuildCoursePathCSV(SQLiteDatabase db){
		// member_id alone is the key, so there is one CSV path per member; CoursePathCSVDB depends
		// on this when it updates instead of inserting for a known member.
		String sql = "CREATE TABLE IF NOT EXISTS coursePathCSV" +
				"(member_id TEXT,member_code TEXT,course_csv_path TEXT,next_update_timestamps LONG, PRIMARY KEY ("
				+ " member_id" + "))";
		db.execSQL(sql);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public synchronized void close() {
		super.close();
	}

	/**
	 * Three stages run in order. Stored versions below 18 are dropped and rebuilt, then the method
	 * returns. Versions up to 23 get the newer tables created. Then, inside one transaction, only
	 * the case equal to oldVer runs, since every case ends in break. Example from 19: stage two
	 * creates the calorie, weight, height and offline tables; case 19 recreates thirtyAI_RawData,
	 * adds sampleData and the two member columns, and its setBuildOffline call finds the tables
	 * already present.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		if (MyVariable.deBugMode) {
			Log.e("test", "0130 onUpgrade");
		}
		// Shown on whichever thread first opens the database after an upgrade; Toast.makeText
		// needs a thread with a Looper.
		Toast.makeText(context, "database from " + oldVer + " upgrade to 25",
				Toast.LENGTH_LONG).show();

        // Below 18 the listed tables are dropped with their rows and rebuilt by createDB; tables
        // not listed, such as BLEGroupName, stay as they are and createDB skips them.
        if (oldVer < 18){
			db.execSQL("DROP TABLE IF EXISTS member");
			db.execSQL("DROP TABLE IF EXISTS memberActivate");
			db.execSQL("DROP TABLE IF EXISTS memberIncome");
			db.execSQL("DROP TABLE IF EXISTS login");
			db.execSQL("DROP TABLE IF EXISTS history");
			db.execSQL("DROP TABLE IF EXISTS income");
			db.execSQL("DROP TABLE IF EXISTS favorite");
			db.execSQL("DROP TABLE IF EXISTS videoData");
			db.execSQL("DROP TABLE IF EXISTS groupList");
			db.execSQL("DROP TABLE IF EXISTS groupTeam");
			db.execSQL("DROP TABLE IF EXISTS groupVideo");
			db.execSQL("DROP TABLE IF EXISTS BLEGroupItem");
			db.execSQL("DROP TABLE IF EXISTS videoName");
			db.execSQL("DROP TABLE IF EXISTS groupVideoTimestamps");
			db.execSQL("DROP TABLE IF EXISTS incomeTypeDetail");
			db.execSQL("DROP TABLE IF EXISTS videoFeature");
			db.execSQL("DROP TABLE IF EXISTS thirtyAI_RawData");
			createDB(db);
			return;
		}

		// Versions 18 to 23 reach this block; for 21 to 23 it is the only migration step, since
		// the switch sends them to default.
		if (oldVer <= 23){
			setBuildEveryDayCal(db);
			setBuildWeeklyCal(db);
			setBuildWeightChange(db);
			setBuildHeightChange(db);
			setBuildOffline(db);
		}

		// The schema changes below are grouped so they are committed together by
		// setTransactionSuccessful and endTransaction.
		if (newVer > oldVer) {
			db.beginTransaction();
			switch (oldVer) {
				// A version 24 database only lacks the offline tables and coursePathCSV.
				case 24:
					setBuildOffline(db);
					break;
				// ALTER TABLE ADD COLUMN fails when the column already exists, so each case adds
				// only the columns its version lacks; version 20 already has ble_pair and
				// filesize.
				case 20://ADD DB ColumnIsAble
					if (Global.IsCommunity30) {
						db.execSQL("ALTER TABLE BLEGroupItem ADD COLUMN account TEXT");
					}
					db.execSQL("ALTER TABLE member ADD COLUMN area_member_id INT");
					db.execSQL("ALTER TABLE member ADD COLUMN Is_Able INT");
					setBuildOffline(db);
					break;
				case 19:
					db.execSQL("DROP TABLE IF EXISTS thirtyAI_RawData");
					setBuildThirtyAI_RawData(db);
					setBuildSampleLevel(db);
					if (Global.IsCommunity30) {
						db.execSQL("ALTER TABLE BLEGroupItem ADD COLUMN account TEXT");
					}
					db.execSQL("ALTER TABLE member ADD COLUMN Is_Able INT");
					db.execSQL("ALTER TABLE member ADD COLUMN area_member_id INT");
					setBuildOffline(db);
					break;
				// Version 18 also lacks spozContract and the topic tables, so these are built
				// first.
				case 18:
					setBuildContract(db);
					setBuildTopic(db);
					db.execSQL("DROP TABLE IF EXISTS thirtyAI_RawData");
					setBuildThirtyAI_RawData(db);
					setBuildSampleLevel(db);
					if (Global.IsCommunity30) {
						db.execSQL("ALTER TABLE BLEGroupItem ADD COLUMN account TEXT");
					}
					db.execSQL("ALTER TABLE member ADD COLUMN Is_Able INT");
					db.execSQL("ALTER TABLE member ADD COLUMN area_member_id INT");
					setBuildOffline(db);
					break;
				case 16:
					db.execSQL("ALTER TABLE videoData ADD COLUMN filesize INTEGER");
					db.execSQL("ALTER TABLE BLEGroupItem ADD COLUMN account TEXT");
					db.execSQL("ALTER TABLE member ADD COLUMN Is_Able INT");
					db.execSQL("ALTER TABLE member ADD COLUMN ble_pair TEXT");
					db.execSQL("ALTER TABLE member ADD COLUMN area_member_id INT");
					setBuildContract(db);
					setBuildTopic(db);
					db.execSQL("DROP TABLE IF EXISTS thirtyAI_RawData");
					setBuildThirtyAI_RawData(db);
					setBuildSampleLevel(db);
					break;
				case 15:
					db.execSQL("ALTER TABLE history ADD COLUMN body_parts TEXT");
					break;
				case 14:
					db.execSQL("ALTER TABLE member ADD COLUMN member_status TEXT");
					break;
				case 13:
					db.execSQL("ALTER TABLE groupList ADD COLUMN is_disabled TEXT");
					break;
				case 10:
					db.execSQL("ALTER TABLE videoData ADD COLUMN is_disabled INT");
					break;
				case 9:
					db.execSQL("ALTER TABLE member ADD COLUMN imperial_unit TEXT");
					db.execSQL("ALTER TABLE videoData ADD COLUMN is_disabled INT");
					break;
				case 8:
					db.execSQL("ALTER TABLE history ADD COLUMN is_individual TEXT");
					db.execSQL("ALTER TABLE history ADD COLUMN max_gyroscope TEXT");
					db.execSQL("ALTER TABLE history ADD COLUMN max_gsensor TEXT");
					db.execSQL("ALTER TABLE history ADD COLUMN avg_gyroscope TEXT");
					db.execSQL("ALTER TABLE history ADD COLUMN avg_gsensor TEXT");
					db.execSQL("ALTER TABLE member ADD COLUMN imperial_unit TEXT");
					db.execSQL("ALTER TABLE videoData ADD COLUMN is_disabled INT");
					break;
				default:
					break;
			}

			// Marks the transaction so endTransaction commits the changes instead of rolling them
			// back.
			db.setTransactionSuccessful();
			db.endTransaction();
			Toast.makeText(context, "database upgrade " + DB_VERSION,
					Toast.LENGTH_LONG).show();
		} else {
			// Reached when newVer is not above oldVer; createDB then only adds tables that are
			// missing.
			onCreate(db);
		}
	}
}
