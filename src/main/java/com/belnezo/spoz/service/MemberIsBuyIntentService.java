/*
 * Runs a member purchase-status request for the logged-in account on the IntentService worker
 * thread and reports the result through LocalBroadcastManager. onCreate gets the broadcast
 * manager. onHandleIntent reads the login from LoginDataDB and passes it to
 * ApiConnection.getMemberIsBuy. Each callback becomes a broadcast whose action is the TAG string
 * and whose "states" extra is "loadComplete" or "showTryAgain". The start, bind and redelivery
 * overrides only add debug logging around the base behaviour.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.library.MyVariable;

public class MemberIsBuyIntentService extends IntentService {
    private String TAG = "MemberIsBuyIntentService";
    /**
     * Set by the first intent this instance handles and not cleared in this class, so later
     * intents handled by the same instance return without doing anything.
     */
    private boolean IsLock = false;
    private LocalBroadcastManager mLocalBroadcastManager;

    public MemberIsBuyIntentService() {
        super("MemberIsBuyIntentService");
    }

    @Override
    public void onCreate() {
        if (MyVariable.deBugMode) Log.d(TAG, "onCreate");
        super.onCreate();
        init();

        if (MyVariable.deBugMode) {
            Log.d("PPGO", "MemberIsBuyIntentService onCreate");
        }
    }

    private void init() {
        // sendBroadcast depends on this manager; onCreate sets it up before onHandleIntent can
        // run.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    private void sendBroadcast(String states) {
        try {
            if (MyVariable.deBugMode) Log.d(TAG, "sendBroadcast states=" + states);
            Intent mIntent = new Intent();
            mIntent.putExtra("states", states);
            // Receivers filter on the action, which is the TAG value, and read the outcome from
            // the "states" extra; exceptions while sending are printed and swallowed.
            mIntent.setAction(TAG);
            mLocalBroadcastManager.sendBroadcast(mIntent);
        } catch (Exception e) {
            e.printStackTrace();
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
        if (MyVariable.deBugMode) {
            Log.d("PPGO", "MemberIsBuyIntentService HandleIntent");
        }
        if (IsLock) {
            return;
        }
        IsLock = true;

        if (MyVariable.deBugMode) {
            Log.d(TAG, "9.8 Get_取得APP連線設備是否和帳號綁定 onHandleIntent");
        }
        final LoginDataDB mLoginDataDB = new LoginDataDB(getApplicationContext());
        // Without a login no request is made, and the else branch reports "loadComplete" at once
        // rather than a failure state.
        if (mLoginDataDB.isLogin()) {
            ApiConnection.getMemberIsBuy(getApplicationContext(), mLoginDataDB.getData(), new ApiConnection.OnGetMemberIsBuyListener() {


                @Override
                public void onRequestSuccess() {

                    sendBroadcast("loadComplete");
                }

                @Override
                public void onRequestFail(String error) {
                    if (MyVariable.deBugMode) {
                        Log.d("PPGO", "MemberIsBuyIntentService onRequestFail sendBroadcast states = showTryAgain");
                    }

                    // A refused request and a network or server failure both become
                    // "showTryAgain", so receivers cannot tell them apart.
                    sendBroadcast("showTryAgain");
                }

                @Override
                public void onNetworkOrServerFailed(String vaule) {
                    if (MyVariable.deBugMode) {
                        Log.d("PPGO", "MemberIsBuyIntentService onNetworkOrServerFailed sendBroadcast states = showTryAgain");
                    }
                    sendBroadcast("showTryAgain");
                }
            });

        } else {
            sendBroadcast("loadComplete");
        }
    }

    @Override
    public void onDestroy() {
        if (MyVariable.deBugMode) Log.d(TAG, "onDestroy");
        super.onDestroy();
    }
}
