/*
 * Refreshes the current member's income data in the background, then either reports the outcome or
 * hands off to the next sync service. onHandleIntent checks connectivity and login and calls
 * ApiConnection.getIncome. Only after that succeeds does it call getSystemTime. A successful time
 * check reports "loadComplete" and then starts get_member_service, whose callbacks do nothing.
 * Every outcome goes through sendBroadcast, which reads the needBroadcast flag (copied from the
 * incoming intent's "UPDATE" extra) to choose between a local broadcast of a states string and
 * starting CheckAreaRankScoreIntentService.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

import util.BaseUtils;

public class SyncIncomeIntentService extends IntentService {
    /**
     * Also used as the broadcast action, so receivers must register for this class's simple name
     * to get the states.
     */
    private String TAG = SyncIncomeIntentService.class.getSimpleName();

    //廣播
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Set on every request in onHandleIntent. True means a listener is waiting for a states
     * broadcast; false means this run is part of a chained sync and the next service is started
     * instead.
     */
    private boolean needBroadcast = false;

    public SyncIncomeIntentService() {
        super("SyncIncome");
    }

    @Override
    public void onCreate() {
        if (MyVariable.deBugMode) Log.d(TAG, "onCreate");
        super.onCreate();
        init();
    }

    private void init() {

        //初始化廣播
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * states is "loadComplete" or "showTryAgain" here, and it is only delivered when needBroadcast
     * is true.
     */
    private void sendBroadcast(String states) {

        if (!needBroadcast) {
            Intent intent = new Intent(SyncIncomeIntentService.this, CheckAreaRankScoreIntentService.class);
            // The chained start always passes UPDATE false, the same extra this class reads to
            // decide between chaining and broadcasting.
            intent.putExtra("UPDATE", false);
            startService(intent);
        } else {
            try {
                if (MyVariable.deBugMode) Log.d(TAG, "sendBroadcast states=" + states);

                Intent intent = new Intent();
                intent.putExtra("states", states);
                intent.setAction(TAG);
                mLocalBroadcastManager.sendBroadcast(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (MyVariable.deBugMode) Log.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (MyVariable.deBugMode) Log.d(TAG, "onStart");
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (MyVariable.deBugMode) Log.d(TAG, "onBind");
        return super.onBind(intent);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
        if (MyVariable.deBugMode) Log.d(TAG, "setIntentRedelivery");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra defaults to true, so a plain start with no extras broadcasts its result
        // instead of chaining.
        needBroadcast = intent.getBooleanExtra("UPDATE", true);
        if (MyVariable.deBugMode) Log.d(TAG, "同步個人版積分取得系統時間比對 onHandleIntent");

        if (getNetworkState()) {
            final LoginDataDB loginDB = new LoginDataDB(this);
            final MemberDataDB memberDB = new MemberDataDB(this);

            // The "spoz_guest" account is handled like a logged-out user: no income request is
            // made, and the result is still "loadComplete".
            if (loginDB.isLogin() && !memberDB.getCurrentMember().getAccount_Encode().equals("spoz_guest")) {
                ApiConnection.getIncome(this, memberDB.getCurrentMember(), new ApiConnection.OnGetIncomeListener() {
                    @Override
                    public void onRequestSuccess() {
                        // The system time check runs only after income has been fetched, so a
                        // failure in either request yields "showTryAgain".
                        ApiConnection.getSystemTime(SyncIncomeIntentService.this, new ApiConnection.OnGetSystemTimeListener() {
                            @Override
                            public void onCheckOK() {
                                if (MyVariable.deBugMode) {
                                    Log.d("測試1227", "onCheckOK");
                                }
                                // Completion is reported before get_member_service is started, so
                                // listeners do not wait on that call, and its result is ignored
                                // here.
                                sendBroadcast("loadComplete");
                                ApiConnection.get_member_service(memberDB.getCurrentMember().getAccount_Encode(), Config.getInstance(SyncIncomeIntentService.this), new ApiConnection.OnGetMemberServiceListener() {
                                    @Override
                                    public void onResponse(ArrayList<ExerciseServiceData> exerciseServiceListData) {

                                    }

                                    @Override
                                    public void onFailure() {

                                    }

                                    @Override
                                    public void onNoData() {

                                    }
                                });
                            }

                            @Override
                            public void onRequestFail(String message) {
                                sendBroadcast("showTryAgain");
                            }

                            @Override
                            public void onNetworkOrServerFailed(String message) {
                                sendBroadcast("showTryAgain");
                            }
                        });
                    }

                    @Override
                    public void onRequestFail(String message) {
                        sendBroadcast("showTryAgain");
                    }

                    @Override
                    public void onNetworkOrServerFailed(String message) {
                        sendBroadcast("showTryAgain");
                    }
                });
            } else {
                sendBroadcast("loadComplete");
            }
        } else {
            // Without a connection the sync is skipped but reported as complete rather than as a
            // failure.
            sendBroadcast("loadComplete");
        }
    }

    /**
     * Gate for onHandleIntent: a false result skips every request and reports "loadComplete".
     */
    public boolean getNetworkState() {
        boolean networkState = BaseUtils.isNetworkAvailable(this);

        // IsTOP 時一律回傳true
        if (Global.IsTOP) {
            return true;
        } else {
            return networkState;
        }
    }

    @Override
    public void onDestroy() {
        if (MyVariable.deBugMode) Log.d(TAG, "onDestroy");
        super.onDestroy();
    }
}
