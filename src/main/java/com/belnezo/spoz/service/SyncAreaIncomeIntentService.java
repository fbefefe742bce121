/*
 * Fetches area income for every member record of the logged-in account through
 * ApiConnection.getAreaIncome and reports once all of them have succeeded. onHandleIntent checks
 * connectivity, the current member and the login, then sends one request per member. The callbacks
 * call sendBroadcast, which either posts a local broadcast with action TAG and a "states" extra
 * or, when the intent carried "UPDATE" false, starts CheckAreaRankScoreIntentService instead.
 * needBroadcast is instance state that each intent sets and that those callbacks read later.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import util.BaseUtils;

public class SyncAreaIncomeIntentService extends IntentService {
    private String TAG = "SyncAreaIncomeIntentService";
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Decides what sendBroadcast does; taken from the "UPDATE" extra of the intent being handled,
     * true when the extra is absent.
     */
    private boolean needBroadcast = false;

    public SyncAreaIncomeIntentService() {
        super("SyncAreaIncome");
    }

    @Override
    public void onCreate() {
        if (MyVariable.deBugMode) Log.d(TAG, "onCreate");
        super.onCreate();
        init();

        if (MyVariable.deBugMode) {
            Log.d("PPGO", "SyncAreaIncomeIntentService onCreate");
        }
    }

    private void init() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    private void sendBroadcast(String states) {
        // In background mode the states argument is ignored and each call starts the next service,
        // so two failed requests start CheckAreaRankScoreIntentService twice.
        if (!needBroadcast) {
            Intent i = new Intent(this, CheckAreaRankScoreIntentService.class);
            startService(i);
        } else {
            try {
                if (MyVariable.deBugMode) Log.d(TAG, "sendBroadcast states=" + states);
                Intent mIntent = new Intent();
                mIntent.putExtra("states", states);
                mIntent.setAction(TAG);
                if (MyVariable.deBugMode) {
                    Log.d("PPGO", "SyncAreaIncomeIntentService sendBroadcast states=" + states);
                }
                mLocalBroadcastManager.sendBroadcast(mIntent);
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

    @SuppressWarnings("deprecation")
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

        // Overwritten for every intent, so callbacks still pending from an earlier intent read the
        // value of the latest one.
        needBroadcast = intent.getBooleanExtra("UPDATE", true);

        // Without a network, and with Global.IsTOP unset, nothing is requested and "loadComplete"
        // is reported.
        if (getNetworkState()) {
            final LoginDataDB mLoginDataDB = new LoginDataDB(this);
            final MemberDataDB mMemberDataDB = new MemberDataDB(this);
            // Checked first because the next condition dereferences the current member.
            if (mMemberDataDB.getCurrentMember() == null) {
                sendBroadcast("loadComplete");
                return;
            }
            // Logged-out users and a current member whose encoded account is the literal
            // "spoz_guest" skip the requests and get "loadComplete".
            if (mLoginDataDB.isLogin() && !mMemberDataDB.getCurrentMember().getAccount_Encode().equals("spoz_guest")) {
                ArrayList<MemberData> mMemberDataArrays = mMemberDataDB.getDataByAccount(mLoginDataDB.getData().getAccount_Encode());
                // If the account has no member records the loop sends nothing, so no callback runs
                // and nothing is broadcast or started for this intent.
                final int memberDataSize = mMemberDataArrays.size();
                // Counted per intent, so an intent whose requests are still answered while the
                // next one runs keeps its own total.
                final AtomicInteger successDataSize = new AtomicInteger();
                for (final MemberData memberData : mMemberDataArrays) {
                    ApiConnection.getAreaIncome(this, memberData, new ApiConnection.OnGetAreaIncomeListener() {

                        @Override
                        public void onRequestSuccess() {
                            // Only the success that brings the count to the total reports
                            // completion: with 3 members the counts go 1, 2, 3 and only the third
                            // sends "loadComplete". After any failure the count never reaches the
                            // total, so that intent reports only the failure state, once per
                            // failed request.
                            if (successDataSize.incrementAndGet() == memberDataSize) {
                                sendBroadcast("loadComplete");
                            }
                        }

                        @Override
                        public void onRequestFail(String error) {
                            sendBroadcast("onNetworkOrServerFailed");
                        }

                        @Override
                        public void onNetworkOrServerFailed(String vaule) {
                            sendBroadcast("onNetworkOrServerFailed");
                        }

                    });
                }
            } else {
                sendBroadcast("loadComplete");
            }
        } else {
            sendBroadcast("loadComplete");
        }
    }

    @Override
    public void onDestroy() {
        if (MyVariable.deBugMode) Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Global.IsTOP forces a true result whatever BaseUtils.isNetworkAvailable reports.
     */
    public boolean getNetworkState() {
        boolean haveInternet;
        haveInternet = BaseUtils.isNetworkAvailable(this);
        if (Global.IsTOP) {
            haveInternet = true;
        }
        return haveInternet;
    }

}
