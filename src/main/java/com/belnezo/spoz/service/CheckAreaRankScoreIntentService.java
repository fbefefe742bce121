/*
 * Uploads the member's ranking reward to the area income API when the local income check for the
 * ranking type passes. Each request reads the stored member income row for the rank and reads the
 * ranking income amount. It sends both as strings, with two empty fields. Results are only written
 * to the debug log, no broadcast is sent on any path, and the other overrides just log lifecycle
 * calls.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.MemberIncome;
import com.belnezo.spoz.db.MemberIncomeDataDB;
import com.belnezo.spoz.library.MyVariable;

public class CheckAreaRankScoreIntentService extends IntentService {
    private LocalBroadcastManager mLocalBroadcastManager;
    private Handler mHandler;
    private String TAG = "CheckAreaRankScoreIntentService";
    public CheckAreaRankScoreIntentService() {
        super("CheckAreaRankScore");
    }

    @Override
    public void onCreate() {
        if(MyVariable.deBugMode)
            Log.d(TAG,"onCreate");
        super.onCreate();
        init();
        mHandler = new Handler();
    }

    private void init() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Builds a local broadcast whose action is TAG, with the status in the states extra;
     * exceptions are printed, not rethrown.
     */
    private void sendBroadcast(String states){
        try{
            if(MyVariable.deBugMode)
                Log.d(TAG, "sendBroadcast states=" + states);
            Intent intent = new Intent();
            intent.putExtra("states",states);
            intent.setAction(TAG);
            mLocalBroadcastManager.sendBroadcast(intent);
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(MyVariable.deBugMode)
            Log.d(TAG,"onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onStart(Intent intent, int startId) {

        if(MyVariable.deBugMode)
            Log.d(TAG,"onStart");
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if(MyVariable.deBugMode)
            Log.d(TAG,"onBind");
        return super.onBind(intent);
    }
    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
        if(MyVariable.deBugMode)
            Log.d(TAG,"setIntentRedelivery");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Read before the check, though the row is used only when the check passes.
        MemberIncomeDataDB mMemberIncomeDataDB = new MemberIncomeDataDB(this);
        MemberIncome member_income = mMemberIncomeDataDB.getData();
        // The arguments ranking, "0" and 0.0 are passed as given; when the check fails the request
        // ends with no upload and no log.
        if(ShareCommonAPI.checkIncomeType(this,"ranking","0",0.0)){
            if(MyVariable.deBugMode)
                Log.d("測試0103","社區版金幣登上排行榜！");
            double params = ShareCommonAPI.getIncomeWithIncomeType(this,"ranking");
            if(MyVariable.deBugMode)
                Log.d("測試0103","社區版登上排行榜的金幣:" + params);
            // Rank and amount are both sent as strings: rank 3 and amount 50.0 become "3" and
            // "50.0".
            int rank = member_income.getRank();
            ApiConnection.setAreaIncome(this,"ranking", String.valueOf(params), String.valueOf(rank), "", "", new ApiConnection.OnSetAreaIncomeListener() {
                // The success callback and both failure callbacks only log, so this service never
                // retries a failed upload.
                @Override
                public void onRequestSuccess() {
                    if(MyVariable.deBugMode)
                        Log.d("測試0102","社區版ranking上傳積分更新成功");
                }
                @Override
                public void onRequestFail(String code) {
                    if(MyVariable.deBugMode)
                        Log.d("測試0102","社區版ranking上傳積分更新失敗");
                }
                @Override
                public void onNetworkOrServerFailed(String failed) {
                    if(MyVariable.deBugMode)
                        Log.d("測試0102","社區版ranking上傳積分更新失敗");
                }
            });
        }
    }


    /**
     * Logs only, then defers to IntentService.
     */
    @Override
    public void onDestroy() {
        if(MyVariable.deBugMode)
            Log.d(TAG,"onDestroy");
        super.onDestroy();
    }
}
