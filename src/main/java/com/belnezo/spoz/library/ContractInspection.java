/*
 * Decides the user's contract state from the local login and contract databases and the device
 * clock. The clock is first checked against the newest history timestamp, with Config's stored
 * milliseconds used when there is none. A clock that is not later than that time gives WrongTime.
 * Otherwise the result depends on login state and whether now lies strictly between the contract's
 * enable and deadline times. Each result is also kept in a shared static field.
 */
package com.belnezo.spoz.library;

import android.content.Context;

import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.SpozContractDB;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ContractInspection {
	/**
	 * Possible results; each check returns exactly one of these.
	 */
	public enum ContractStatus
	{
		WrongTime,		//時間不準
		InvalidContract,//合約無效
		ValidContract,	//合約有效
		NoContract,		//沒有簽合約
		NotLoggedIn     //未登入

	}

	private static String textFormat = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Holds the last computed status and is shared by all callers; every call to either compare
	 * method overwrites it.
	 */
	private static ContractStatus mineContract = ContractStatus.NoContract;

	/**
	 * Formatting and parsing back in the default time zone keeps only whole seconds, so the result
	 * has no sub-second part.
	 */
	public static long getSystemMilliseconds ()
	{
		SimpleDateFormat formatDate = new SimpleDateFormat( textFormat );
		formatDate.setTimeZone(TimeZone.getDefault());	//取得系統預設時區時間
		String currentTime =formatDate.format(new Date() );		//時間格式 yyyy-MM-dd HH:mm:ss
		return MyVariable.getStringTimeToMilliseconds(currentTime,textFormat);		//計算出此時間距離 1970/1/1 0:0:0 有多遠
	}

	//不檢查網路 OFF
	public static ContractStatus notWifiCompareContractState(Context context, String dalrito_id)
	{
		//檢查時間有無計誤
		if( checkTimeAccurate(context) )
		{
			// The clock is checked here before delegating, so WrongTime is returned even for a
			// user who is not logged in or has no contract.
			mineContract = wifiCompareContractState(context, dalrito_id);
		}
		else
			mineContract = ContractStatus.WrongTime;

		return mineContract;
	}
	//檢查網路 ON
	public static ContractStatus wifiCompareContractState(Context context, String dalrito_id)
	{
		//讀取現在資料
		LoginDataDB loginDataDB = new LoginDataDB(context);
		LoginData MyLoginData = loginDataDB.getData();

		//未登入
		if( MyLoginData == null )
		{
			mineContract = ContractStatus.NotLoggedIn;
			loginDataDB.close();

		}else {
			String account = MyLoginData.getAccount_Encode();

			SpozContractDB spozContractDB = new SpozContractDB(context);

			//讀取最新合約
			ExerciseServiceData exerciseServiceData = spozContractDB.getNewContract(account, dalrito_id);
			//合約
			if (exerciseServiceData.getDeadline_date_milliseconds() == 0) {
				mineContract = ContractStatus.NoContract;
			} else {
				//狀態／合約有效或無效
				//檢查時間有無計誤
				if (checkTimeAccurate(context)) {
					long deadline_date_milliseconds = exerciseServiceData.getDeadline_date_milliseconds();
					long enable_date_milliseconds = exerciseServiceData.getEnable_date_milliseconds();
					long now = System.currentTimeMillis();

					// Both bounds are exclusive. With enable 1000 and deadline 5000, now 5000
					// gives InvalidContract and now 4999 gives ValidContract.
					if ((now < deadline_date_milliseconds) && (now > enable_date_milliseconds))
						mineContract = ContractStatus.ValidContract;
					else
						mineContract = ContractStatus.InvalidContract;
				} else
					mineContract = ContractStatus.WrongTime;
			}
		}
		return mineContract;
	}

	//檢查時間有無計誤
	public static boolean checkTimeAccurate (Context context)
	{
		//系統現在時間
		long sysTime = getSystemMilliseconds();
		//找資料庫裡的log最新時間
		HistoryDataDB historyDataDB = new HistoryDataDB(context);
		long dataTime = historyDataDB.getLastHistoryData();
		//如果沒有資料，就找shareference有無設定時間(固定時間紀錄)
		if (dataTime == 0)
			dataTime = Config.getInstance(context).getDEFAULT_MILLISECONDS();

		// Strictly later only: with dataTime 2000, a sysTime of 2000 or 1500 returns false. When
		// both sources give 0, any positive clock passes.
		if (dataTime < sysTime)
			return true;
		return false;
	}

}
