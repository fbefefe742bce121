/*
 * Requests income type detail data from the API for a logged-in user and relays the outcome as a
 * local broadcast whose action is TAG. It sends loadComplete on success, showTryAgain on a
 * request, server or network failure, and notLogin when LoginDataDB reports no login.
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
import com.belnezo.spoz.protocol.Global;

import util.BaseUtils;

//9.1

public class IncomeTypeDetailIntentService extends IntentService {
    /**
     * Also used as the broadcast action, so receivers must register for this exact string.
     */
    private String TAG = "IncomeTypeDetailIntentService";
    private LocalBroadcastManager mLocalBroadcastManager;
    private boolean needBroadcast = false;

    /**
     * The name passed to super labels the worker thread that handles intents one at a time.
     */
    public IncomeTypeDetailIntentService() {
        super("IncomeTypeDetail");
    }

    @Override
    public void onCreate() {
        if (MyVariable.deBugMode) Log.d(TAG, "onCreate");
        super.onCreate();
        init();
        // Logs the same event a second time under another tag, in debug mode only.
        if(MyVariable.deBugMode)
            Log.d("PPGO","IncomeTypeDetailIntentService onCreate");
    }

    private void init() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Drops the state when the intent asked for no broadcast. Otherwise it sends the state as the
     * "states" extra and prints any exception.
     */
    private void sendBroadcast(String states) {
        if (!needBroadcast)
            return;

        try {
            if (MyVariable.deBugMode)
                Log.d(TAG, "sendBroadcast states=" + states);
            Intent intent = new Intent();
            intent.putExtra("states", states);
            intent.setAction(TAG);
            mLocalBroadcastManager.sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * These lifecycle overrides only log in debug mode and delegate to IntentService.
     */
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
        // Defaults to true when the caller sets no UPDATE extra.
        needBroadcast = intent.getBooleanExtra("UPDATE", true);
        if (MyVariable.deBugMode) Log.d(TAG, "同步9.1積分規則 onHandleIntent");
        if (getNetworkState()) {
            LoginDataDB loginDataDB = new LoginDataDB(this);
            // Login is checked before any request, so a logged-out user gets notLogin and no API
            // call is made.
            if(loginDataDB.isLogin()) {
                // The success callback carries no data, so the service only relays that the call
                // finished.
                ApiConnection.getIncomeTypeDetail(this, new ApiConnection.OnGetIncomeTypeDetailListener() {
                    @Override
                    public void onRequestSuccess() {
                        sendBroadcast("loadComplete");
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
            }else
                sendBroadcast("notLogin");
        } else {
            // No network means no login check and no request, just showTryAgain.
            sendBroadcast("showTryAgain");
        }
    }

    @Override
    public void onDestroy() {
        if (MyVariable.deBugMode) Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * When Global.IsTOP is true this returns true whatever BaseUtils reports about the network.
     */
    public boolean getNetworkState() {
        boolean isNetworkAvailable = BaseUtils.isNetworkAvailable(this);
        if (Global.IsTOP)
            return true;
        else
            return isNetworkAvailable;
    }
}
