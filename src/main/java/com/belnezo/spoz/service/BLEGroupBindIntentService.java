/*
 * Refreshes the signed-in account's BLE group bindings on demand. Each request reads the stored
 * login and asks the server to sync bind and unbind state. Only after that succeeds does it fetch
 * the group names and group items for the encoded account and write both lists to their local
 * tables. Progress goes out as local broadcasts whose action is the TAG string and whose states
 * extra is loadComplete, showTryAgain for a request failure, or noNetworkButOK for a network or
 * server error.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.BLEGroupNameDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class BLEGroupBindIntentService extends IntentService {
    private LocalBroadcastManager mLocalBroadcastManager;
    private Handler mHandler;
    private String TAG = "BLEGroupBindIntentService";
    public BLEGroupBindIntentService() {
        super("BLEGroupBind");
    }

    @Override
    public void onCreate() {
        if(MyVariable.deBugMode)
            Log.d(TAG,"onCreate");
        super.onCreate();
        init();
        mHandler = new Handler();
        if(MyVariable.deBugMode)
            Log.d("PPGO","BLEGroupBindIntentService onCreate");
    }

    private void init() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Any exception while sending is printed and not rethrown, so the calling callback carries on.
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

    /**
     * These lifecycle overrides only add debug logging and then defer to IntentService.
     */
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


    /**
     * Uses whatever login row the database returns; a null row ends the request in getBindDevices.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        LoginDataDB mLoginDataDB = new LoginDataDB(this);
        LoginData login = mLoginDataDB.getData();
        getBindDevices(login);
    }

    private void getBindDevices(final LoginData data) {
        // With no login nothing is synced and no broadcast is sent, so listeners get no status for
        // this request.
        if(data == null) return;
        ApiConnection.getBindAndUnbind(this, data, new ApiConnection.OnGetBindAndUnbindListener(){

            @Override
            public void onRequestSuccess() {
                // The group fetch is chained here, so it runs only after the bind sync has
                // succeeded.
                getBindGroup(data.getAccount_Encode());
            }

            @Override
            public void onRequestFail(String code) {
                sendBroadcast("showTryAgain");
            }

            @Override
            public void onNetworkOrServerFailed(String failed) {
                sendBroadcast("noNetworkButOK");
            }

        });
    }

    private void getBindGroup(String Account) {

        ApiConnection.getGroupBind(Account, new ApiConnection.OnGetGroupBindListener(){
            @Override
            public void onRequestSuccess(ArrayList<BLEGroupNameData> groupNameDataArrayList, ArrayList<BLEGroupItemData> groupItemDataArrayList) {
                BLEGroupNameDB mBLEGroupNameDB = new BLEGroupNameDB(BLEGroupBindIntentService.this);
                // Names are written before items, and the broadcast follows both writes, so a
                // receiver reading the tables after loadComplete finds both lists already written.
                if(mBLEGroupNameDB.insertMultipleData(groupNameDataArrayList)){
                    mBLEGroupNameDB.close();
                }
                BLEGroupItemDB mBLEGroupItemDB = new BLEGroupItemDB(BLEGroupBindIntentService.this);
                if(mBLEGroupItemDB.insertMultipleData(groupItemDataArrayList)){
                    mBLEGroupItemDB.close();
                }
                sendBroadcast("loadComplete");
            }

            @Override
            public void onRequestFail(String code) {
                sendBroadcast("showTryAgain");
            }

            @Override
            public void onNetworkOrServerFailed(String failed) {
                sendBroadcast("noNetworkButOK");
            }
        });
    }
}
