/*
 * Stores and reads the app's persistent settings in one private SharedPreferences file named after
 * the package, through a single shared Config instance. Most settings are a pair of methods around
 * one key string: the setter opens an editor, puts one value and commits; the getter returns the
 * stored value or a fixed default. A few methods hold logic: an offline-day counter keyed to the
 * current date string, a recommended-course list valid only on the day it was saved, a timestamp
 * that only ever increases, and a logout that resets the sign-in entries in one commit.
 */
package com.belnezo.spoz.library;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.RecommendedCoursesData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Config {
	/**
	 * One instance for the whole process; it is created on the first getInstance call and kept for
	 * later calls.
	 */
	private static Config instance=null;
	private static Context mContext=null;
	private SharedPreferences preferences;
	private Config(Context context){
		super();
		mContext=context;
		// Every Config method reads and writes this one file, which is named after the package and
		// opened with MODE_PRIVATE.
		preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
	}


	/**
	 * Synchronized, so two threads calling at once cannot both see null and build two instances.
	 * Only the first call's context is kept; the context argument of later calls is ignored.
	 */
	public static synchronized Config getInstance(Context context) {
		if (instance == null){
			instance = new Config(context);
		}
		return instance;
	}

	//控制風格
	public void setSimplifyStyle(boolean mySimplifyStyle)
	{
		// Setters use commit(), which writes to disk before returning, so a getter called right
		// afterwards sees the new value.
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putBoolean("SimplifyStyle", mySimplifyStyle);
		Editor.commit();
	}
	public boolean getSimplifyStyle()
	{
		// Returns false until setSimplifyStyle has been called.
		return preferences.getBoolean("SimplifyStyle", default_boolean_false);
	}

	public void setExhibitionMode(boolean myExhibitionMode)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putBoolean("ExhibitionMode", myExhibitionMode);
		Editor.commit();
	}
	public boolean getExhibitionMode()
	{
		return preferences.getBoolean("ExhibitionMode", default_boolean_false);
	}

	/**
	 * The string value, not the field name, is the key on disk; changing the value makes data
	 * saved under the old key unreachable.
	 */
	private String NextCallDownloadOfflineDays = "NextCallDownloadOfflineDays";
	public void setNextCallDownloadOfflineDays(long days){
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putLong(NextCallDownloadOfflineDays, days);
		Editor.commit();
	}

	public long getNextCallDownloadOfflineDays(){
		// Returns 0 when nothing has been stored.
		return preferences.getLong(NextCallDownloadOfflineDays, default_Int);
	}

	private String LastOffWifiTime = "LastOffWifiTime";
	private String LastOfflineDays = "LastOfflineDays";
	/**
	 * With turnOnWifi true it resets both the date stamp and the day count. With false it starts a
	 * count of 1 stamped with today, but only when the stamp is not today and the count is still
	 * 0; an already running count is left alone.
	 */
	public void setLastOfflineDays(boolean turnOnWifi){
		// Read before the branch and compared with today's date string from MyVariable.GatDate to
		// detect a new day.
		String last_time_off_wifi = preferences.getString(LastOffWifiTime, default_String);
		String now_time = MyVariable.GatDate();
		if(turnOnWifi) {
			SharedPreferences.Editor Editor = preferences.edit();
			Editor.putString(LastOffWifiTime, default_String);
			Editor.putInt(LastOfflineDays, 0);
			Editor.commit();
		}else {
			if (!last_time_off_wifi.contentEquals(now_time) && !turnOnWifi) {
				int days = preferences.getInt(LastOfflineDays, default_Int);
				// A non-zero count means counting has already started, so a later offline event
				// does not restart it; getLastOfflineDays advances it from then on.
				if (days == 0) {
					days += 1;
					SharedPreferences.Editor Editor = preferences.edit();
					Editor.putString(LastOffWifiTime, now_time);
					Editor.putInt(LastOfflineDays, days);
					Editor.commit();
				}
			}
		}
	}

	/**
	 * Writes 1 to the day count and leaves the date stamp unchanged.
	 */
	public void setLastOfflineDayToZero(){
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putInt(LastOfflineDays, 1);
		Editor.commit();
	}

	/**
	 * This getter also writes. When the stored stamp differs from today, it adds one to the count
	 * and stamps today. For example, with stamp D1 and count 1, a first call on day D2 returns 2
	 * and stores D2; a second call on D2 returns 2 again.
	 */
	public int getLastOfflineDays(){
		String last_time_off_wifi = preferences.getString(LastOffWifiTime, default_String);
		String now_time = MyVariable.GatDate();
		int days = preferences.getInt(LastOfflineDays, default_Int);
		if(!last_time_off_wifi.contentEquals(now_time)){
			days +=1;
			// The stamp is saved with the count so that repeated calls on the same date do not add
			// more than one.
			setLastOffWifiTime(now_time);
			setLastOfflineHowManyDays(days);
		}
		return days;
	}

	public void setLastOffWifiTime(String time){
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putString(LastOffWifiTime, time);
		Editor.commit();
	}

	/**
	 * Overwrites the offline day count with no check on the date stamp.
	 */
	public void setLastOfflineHowManyDays(int days){
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putInt(LastOfflineDays, days);
		Editor.commit();
	}

	public String getLastOffWifi(){
		return preferences.getString(LastOffWifiTime, default_String);
	}

	/**
	 * Key for the alarm switch read and written by setIsEnableAlarm and getIsEnableAlarm.
	 */
	private String IsEnableAlarm = "IsEnableAlarm";
	/**
	 * Serializes the list as a JSON array and stamps it with today's date so the getter can tell
	 * if it is stale.
	 */
	public void setRecommendedCoursesData(ArrayList<RecommendedCoursesData> datas)
	{
		JSONArray resultsData = new JSONArray();
		for(RecommendedCoursesData js: datas){
			try {
				// An item whose getJSONObject throws is only logged and left out; the other items
				// are still stored.
				resultsData.put(js.getJSONObject());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String resultsDataS = resultsData.toString();
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putString("RecommendedCoursesData", resultsDataS);
		// The date stamp goes in the same commit as the list, so the two always change together.
		Editor.putString("TodayRecommendedCoursesData", MyVariable.GatDate());
		Editor.commit();
	}
	public ArrayList<RecommendedCoursesData> getRecommendedCoursesData()
	{
		String recommendedCoursesData_now_date = MyVariable.GatDate();
		String recommendedCoursesData_date = preferences.getString("TodayRecommendedCoursesData", "");
		// The cache is valid only on the day it was written; on any other date this returns null.
		// A caller must refetch and call setRecommendedCoursesData again.
		if(recommendedCoursesData_now_date.contentEquals(recommendedCoursesData_date)) {
			String recommendeds = preferences.getString("RecommendedCoursesData", "");
			Gson googleJson = new Gson();
			// The anonymous TypeToken subclass keeps the ArrayList element type that erasure would
			// lose. Gson matches JSON keys to fields by name, so the keys written by getJSONObject
			// must match RecommendedCoursesData's fields.
			ArrayList<RecommendedCoursesData> arrayList = googleJson.fromJson(recommendeds.toString(), new TypeToken<ArrayList<RecommendedCoursesData>>() {
			}.getType());
			return arrayList;
		}else return null;
	}

	private String CanUseDynamicGroup="CanUseDynamicGroup";
	public void setCanUseDynamicGroup(boolean use)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putBoolean(CanUseDynamicGroup, use);
		Editor.commit();
	}
	public boolean getCanUseDynamicGroup()
	{
		return preferences.getBoolean(CanUseDynamicGroup, default_boolean_false);
	}

	private String IsAutoCourse="IsAutoCourse";
	public void setIsAutoCourse(boolean auto)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putBoolean(IsAutoCourse, auto);
		Editor.commit();
	}
	public boolean getIsAutoCourse()
	{
		// Defaults to true, so auto course is on until it is switched off explicitly.
		return preferences.getBoolean(IsAutoCourse, default_boolean_true);
	}

	private String AutoCourseSecond="AutoCourseSecond";
	public void setAutoCourseSecond(int second)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putInt(AutoCourseSecond, second);
		Editor.commit();
	}
	public int getAutoCourseSecond()
	{
		// Returns 10 when no value has been stored.
		return preferences.getInt(AutoCourseSecond, 10);
	}

	private String AllVideoLastUpdateTimesTamp = "AllVideoLastUpdateTimesTamp";
	public void setAllVideoLastUpdateTimesTamp(long time)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putLong(AllVideoLastUpdateTimesTamp, time);
		Editor.commit();
	}
	public Long getAllVideoLastUpdateTimesTamp()
	{
		// The primitive long is boxed into Long; it is 0 when never set, never null.
		return preferences.getLong(AllVideoLastUpdateTimesTamp, 0);
	}

	public void setIsEnableAlarm(boolean is_set)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putBoolean(IsEnableAlarm, is_set);
		Editor.commit();
	}
	public boolean getIsEnableAlarm()
	{
		return preferences.getBoolean(IsEnableAlarm, false);
	}

	private String AlarmReminderTime = "AlarmReminderTime";
	public void setAlarmReminderTime(String time)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putString(AlarmReminderTime, time);
		Editor.commit();
	}
	public String getAlarmReminderTime()
	{
		// Kept as text; callers parse it themselves. Returns "00:00" when unset.
		return preferences.getString(AlarmReminderTime, "00:00");
	}

	private String ParamWeekGoalCal = "ParamWeekGoalCal";
	public void setParamWeekGoalCal(int cal)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putInt(ParamWeekGoalCal, cal);
		Editor.commit();
	}
	public int getParamWeekGoalCal()
	{
		// Returns 1000 when unset.
		return preferences.getInt(ParamWeekGoalCal, 1000);
	}

	private String ParamTimeOfWeek = "ParamTimeOfWeek";
	public void setParamTimeOfWeek(int cal)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putInt(ParamTimeOfWeek, cal);
		Editor.commit();
	}
	public int getParamTimeOfWeek()
	{
		// Returns 7 when unset.
		return preferences.getInt(ParamTimeOfWeek, 7);
	}

	private String IsManualSetGoal = "IsManualSetGoal";
	public void setIsManualSetGoal(boolean manual)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putBoolean(IsManualSetGoal, manual);
		Editor.commit();
	}
	public boolean getIsManualSetGoal()
	{
		return preferences.getBoolean(IsManualSetGoal, default_boolean_false);
	}

	private String IsAutoRecommend = "IsAutoRecommend";
	public void setIsAutoRecommend(boolean auto)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putBoolean(IsAutoRecommend, auto);
		Editor.commit();
	}
	public boolean getIsAutoRecommend()
	{
		return preferences.getBoolean(IsAutoRecommend, default_boolean_true);
	}

	private String IsFirstUseApp = "IsFirstUseApp";
	public void setIsFirstUseApp(boolean first)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putBoolean(IsFirstUseApp, first);
		Editor.commit();
	}
	public boolean getIsFirstUseApp()
	{
		// Reads true until setIsFirstUseApp(false) has been stored.
		return preferences.getBoolean(IsFirstUseApp, default_boolean_true);
	}

	private String UpdateSQLVersion = "UpdateSQLVersion";
	public void setUpdateSQLVersion(int time)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putInt(UpdateSQLVersion, time);
		Editor.commit();
	}
	public int getUpdateSQLVersion()
	{
		return preferences.getInt(UpdateSQLVersion, default_Int);
	}

	private String PREFERENCES_DalritoTableString = "DalritoTableString";
	public void setDalritoTableString(String version)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putString(PREFERENCES_DalritoTableString, version);
		Editor.commit();
	}
	public String getDalritoTableString()
	{
		return preferences.getString(PREFERENCES_DalritoTableString, default_String);
	}


	private String LAST_COURSES_ASK = "last_courses_ask";
	public void setLAST_COURSES_ASK(String time)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putString(LAST_COURSES_ASK, time);
		Editor.commit();
	}
	public String getLAST_COURSES_ASK()
	{
		return preferences.getString(LAST_COURSES_ASK, default_String);
	}

	private String SAMPLING_VERSION = "sampling_version";
	public void setSAMPLING_VERSION(int time)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putInt(SAMPLING_VERSION, time);
		Editor.commit();
	}
	public int getSAMPLING_VERSION()
	{
		return preferences.getInt(SAMPLING_VERSION, default_Int);
	}

	private String PREFERENCES_FIX_History_SQL = "FixHistory";
	public void setFixHistorySQL(String time)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putString(PREFERENCES_FIX_History_SQL, time);
		Editor.commit();
	}
	public String getFixHistorySQL()
	{
		return preferences.getString(PREFERENCES_FIX_History_SQL, default_String);
	}

	private String LAST_LOADING_MAIN = "last_loading_main";
	public void setLAST_LOADING_MAIN(String time)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putString(LAST_LOADING_MAIN, time);
		Editor.commit();
	}
	public String getLAST_LOADING_MAIN()
	{
		return preferences.getString(LAST_LOADING_MAIN, default_String);
	}
	private String PREFERENCES_FULL_SCREEN = "fullScreen";


	public void setPREFERENCES_FULL_SCREEN(boolean full_screen)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putBoolean(PREFERENCES_FULL_SCREEN, full_screen);
		Editor.commit();
	}
	public boolean getDefault_full_screen()
	{
		return preferences.getBoolean(PREFERENCES_FULL_SCREEN, default_boolean_false);
	}
	
	private String PREFERENCES_MILLISECONDS = "milliseconds";
	private long DEFAULT_MILLISECONDS = 0;
	public void setPREFERENCES_MILLISECONDS(long milliseconds)
	{
		//只有比已存時間新時才更新
		if( preferences.getLong(PREFERENCES_MILLISECONDS, DEFAULT_MILLISECONDS)  < milliseconds )
		{
			SharedPreferences.Editor Editor = preferences.edit();
			Editor.putLong(PREFERENCES_MILLISECONDS, milliseconds);
			Editor.commit();
		}
	}
	public long getDEFAULT_MILLISECONDS()
	{
		// Returns the stored value from setPREFERENCES_MILLISECONDS, or 0 if none has been stored.
		return preferences.getLong(PREFERENCES_MILLISECONDS, DEFAULT_MILLISECONDS);
	}
	
	
	private String PREFERENCES_RE_DOWNLOAD_VIDEO = "";
	private boolean RE_DOWNLOAD_VIDEO = true;
	public void setReDownloadVideo(boolean download)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putBoolean(PREFERENCES_RE_DOWNLOAD_VIDEO, download);
		Editor.commit();
	}
	public boolean getReDownloadVideo()
	{
		return preferences.getBoolean(PREFERENCES_RE_DOWNLOAD_VIDEO, RE_DOWNLOAD_VIDEO);
	}
	
	
	private String PREFERENCES_CHECK_DB = "CHECK_DB";
	private int DEFAULT_CHECK_DB = 4;
	public void setCheckDB(int times)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putInt(PREFERENCES_CHECK_DB, times);
		Editor.commit();
	}
	public int getCheckDB()
	{
		// Returns 4 when unset.
		return preferences.getInt(PREFERENCES_CHECK_DB, DEFAULT_CHECK_DB);
	} 
		
	
	/**
	 * Writes under any key the caller passes, so a key equal to one of the fixed keys in this
	 * class overwrites that setting.
	 */
	public void setNowUser(String key ,String valve)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putString(key, valve);
		Editor.commit();
	}
	public String getNowUser(String key)
	{
		// Returns DEFAULT_LANG when the key is absent.
		return preferences.getString(key, DEFAULT_LANG);
	}
	
	
	
	/*
	 * 	AI ExerciseData
	 */
	private String PREFERENCES_SERVICE_TYPE = "ServiceType";
	private String DEFAULT_SERVICE_TYPE = "";
	
	private String PREFERENCES_ENABLE_DATE = "EnableDate";
	private String DEFAULT_ENABLE_DATE = "";
	
	private String PREFERENCES_DEADLINE_DATE = "DeadlineDate";
	private String DEFAULT_DEADLINE_DATE = "";
	
	/**
	 * Copies the three fields of exerciseServiceData in one commit; the argument must not be null.
	 */
	public void setAI_ExerciseData(ExerciseServiceData exerciseServiceData)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putString(PREFERENCES_SERVICE_TYPE, exerciseServiceData.getService_type());	
		Editor.putString(PREFERENCES_ENABLE_DATE, exerciseServiceData.getEnable_date());	
		Editor.putString(PREFERENCES_DEADLINE_DATE, exerciseServiceData.getDeadline_date());	
		Editor.commit();		
	}
	public void getAI_ExerciseData()
	{
		String service_type = preferences.getString(PREFERENCES_SERVICE_TYPE, DEFAULT_SERVICE_TYPE);		
		String enable_date = preferences.getString(PREFERENCES_ENABLE_DATE,DEFAULT_ENABLE_DATE);
		String deadline_date = preferences.getString(PREFERENCES_SERVICE_TYPE, DEFAULT_DEADLINE_DATE);		
	}
	/**
	 * Stores empty strings rather than removing the keys, so the entries still exist after
	 * clearing.
	 */
	public void clearAI_ExerciseData()
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putString(PREFERENCES_SERVICE_TYPE, "");	
		Editor.putString(PREFERENCES_ENABLE_DATE, "");	
		Editor.putString(PREFERENCES_DEADLINE_DATE, "");	
		Editor.commit();
	}
	
	
		/**
		 * Declared after the methods that use it, but instance fields are initialized when the
		 * object is built, before any method can run.
		 */
		private String DEFAULT_LANG = "";
	
		private String BILLING_LANGUAGE = "billing_language";
		public void setBillingLanguage(String lanbuage)
		{
			SharedPreferences.Editor Editor = preferences.edit();
			Editor.putString(BILLING_LANGUAGE, lanbuage);
			Editor.commit();
		}
		public String getBillingLanguage()
		{
			return  preferences.getString(BILLING_LANGUAGE, "");
		}
		
		
		//QRCODE 控制器
		private String QRCODE_STR = "qrcodestr";
		public void setQrcodestr(String myqrcodestr)
		{
			SharedPreferences.Editor Editor = preferences.edit();
			Editor.putString(QRCODE_STR, myqrcodestr);
			Editor.commit();
		}
		public String getQrcodestr()
		{
			return  preferences.getString(QRCODE_STR, "");
		}
	
		//PRODUCT_TOKEN
		private String PRODUCT_TOKEN = "product_token";
		public void setProduct_token(String mytoken)
		{
			SharedPreferences.Editor Editor = preferences.edit();
			Editor.putString(PRODUCT_TOKEN, mytoken);
			Editor.commit();
		}
		public String getProduct_token()
		{
			return  preferences.getString(PRODUCT_TOKEN, "");
		}
		
		private String GMAIL = "gmail";
		public void setGmail(String gmail)
		{
			SharedPreferences.Editor Editor = preferences.edit();
			Editor.putString(GMAIL, gmail);
			Editor.commit();
		}
		public String getGmail()
		{
			return  preferences.getString(GMAIL, "");
		}
		
		//CONTRACT_TIME
		private String CONTRACT_TIME = "contract_time";
		public void setContract_time(String mytime)
		{
			SharedPreferences.Editor Editor = preferences.edit();
			Editor.putString(CONTRACT_TIME, mytime);
			Editor.commit();
		}
		public String getContract_time()
		{
			return  preferences.getString(CONTRACT_TIME, "");
		}
		
		//email
		private String EMAIL = "email";
		public void setEmail(String myemail)
		{
			SharedPreferences.Editor Editor = preferences.edit();
			Editor.putString(EMAIL, myemail);
			Editor.commit();
		}
		public String getEmail()
		{
			return  preferences.getString(EMAIL, "");
		}
		
		//PAYKIND
		private String PAYKIND = "paykind";
		public void setPaykind(String paykind)
		{
			SharedPreferences.Editor Editor = preferences.edit();
			Editor.putString(PAYKIND, paykind);
			Editor.commit();
		}
		public String getPaykind()
		{
			return  preferences.getString(PAYKIND, "");
		}
		
		
	/**
	 * Defaults returned by the getters when a key has never been written.
	 */
	private String default_AccessToken = "";
	private String default_IdToken = "";
	private String default_AccountName = "";
	private long default_expires_in = 0;
	private String default_refreshToken = "";
	private String default_String = "";
	private int default_Int = 0;
	private String default_Purchases_subscriptions = "";
	private boolean default_boolean_false = false;
	private boolean default_boolean_true = true;	
	/**
	 * Key strings for the sign-in and purchase entries that setLogout resets.
	 */
	private String PREFERENCES_AccessToken="AccessToken";
	private String PREFERENCES_IdToken="IdToken";
	private String PREFERENCES_AccountName="AccountName";
	private String PREFERENCES_refreshToken="refreshToken";	
	private String PREFERENCES_refreshToken_expires_in="expires_in";
	private String Authorization_AccessToken = "Authorization_AccessToken";
	private String Purchases_subscriptions = "Purchases_subscriptions";
	/**
	 * Writes the refresh token and its expiry in one commit so the two cannot go out of step. It
	 * shares its key with setRefreshToken.
	 */
	public void setRefresh_token(long expires_in,String refresh_token)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putString(PREFERENCES_refreshToken, refresh_token);
		Editor.putLong(PREFERENCES_refreshToken_expires_in, expires_in);
		Editor.commit();
	}
	/**
	 * Sets the expiry to 0 and keeps the refresh token.
	 */
	public  void setInitExpires_in(){
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putLong(PREFERENCES_refreshToken_expires_in, 0);
		Editor.commit();
	}
	public long getExpires_in()
	{
		return preferences.getLong(PREFERENCES_refreshToken_expires_in, default_expires_in);
	}
	public void setAccountName(String AccountName)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putString(PREFERENCES_AccountName, AccountName);
		Editor.commit();
	}
	public String getAccountName()
	{
		return preferences.getString(PREFERENCES_AccountName, default_AccountName);
	}
	public void setAccessToken( String AccessToken)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putString(PREFERENCES_AccessToken, AccessToken);
		Editor.commit();
	}
	public String getAccessToken()
	{
		return preferences.getString(PREFERENCES_AccessToken, default_AccessToken);
	} 
	/**
	 * Same key as setRefresh_token but leaves the stored expiry unchanged.
	 */
	public void setRefreshToken(String RefreshToken)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putString(PREFERENCES_refreshToken, RefreshToken);
		Editor.commit();
	}
	public String getRefreshToken()
	{
		return preferences.getString(PREFERENCES_refreshToken, default_refreshToken);
	}	
	public void setIdToken(String IdToken)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putString(PREFERENCES_IdToken, IdToken);
		Editor.commit();
	}
	public String getIdToken()
	{
		return preferences.getString(PREFERENCES_IdToken, default_IdToken);
	}
	public void setAuthorization_AccessToken(String auth_AccessToken)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putString(Authorization_AccessToken, auth_AccessToken);
		Editor.commit();
	}
	public String getAuthorization_AccessToken()
	{
		return preferences.getString(Authorization_AccessToken,"");
	}
	public void setPurchasesSubscriptions(String purchases_subscriptions)
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putString(Purchases_subscriptions, purchases_subscriptions);
		Editor.commit();
	}
	public String getPurchases_subscriptions()
	{
		return preferences.getString(Purchases_subscriptions,default_Purchases_subscriptions);
	}	
	/**
	 * Resets these seven sign-in and purchase entries in one commit. Entries such as email,
	 * paykind, billing language, QR code and product token are kept.
	 */
	public void setLogout()
	{
		SharedPreferences.Editor Editor = preferences.edit();
		Editor.putString(PREFERENCES_AccessToken, "");
		Editor.putString(PREFERENCES_IdToken, "");
		Editor.putString(PREFERENCES_AccountName, "");
		Editor.putString(PREFERENCES_refreshToken, "");	
		Editor.putString(Authorization_AccessToken, ""); 
		Editor.putLong(PREFERENCES_refreshToken_expires_in, 0);
		Editor.putString(Purchases_subscriptions, "");
		Editor.commit();
	}

	 	
	
}
