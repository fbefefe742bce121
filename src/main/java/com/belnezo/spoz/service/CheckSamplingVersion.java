/*
 * Sets up the same lifecycle logging and local broadcast helper as the other check services, but
 * onHandleIntent does nothing, so each start intent is queued, handled with no work and the
 * service then stops. sendBroadcast tags its intent with the TAG string as the action and a
 * "states" extra.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.library.MyVariable;

public class CheckSamplingVersion extends IntentService {
    private String TAG = "CheckSamplingVersion";


    public CheckSamplingVersion() {
        super("CheckVersion");
    }

    private LocalBroadcastManager mLocalBroadcastManager;


    @Override
    public void onCreate() {
        if (MyVariable.deBugMode) Log.d(TAG, "onCreate");
        super.onCreate();
        // Unlike the other log calls in this class, this one is not gated by MyVariable.deBugMode.
        Log.d(TAG, "CheckSamplingVersion onCreate");
        init();
    }

    private void init() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Any exception raised while sending is printed and swallowed.
     */
    private void sendBroadcast(String states) {
        try {
            if (MyVariable.deBugMode)
                Log.d(TAG, "sendBroadcast states=" + states);
            Intent intent = new Intent();
            intent.putExtra("states", states);
            intent.setAction(TAG);
            mLocalBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        if (MyVariable.deBugMode) Log.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flag, startId);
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
    }
}
