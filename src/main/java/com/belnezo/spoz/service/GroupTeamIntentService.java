/*
 * Fetches the full group team list, stores it in GroupTeamDataDB and downloads its pictures,
 * reporting the outcome as a local broadcast whose action is TAG. Each run takes the same
 * first-fetch path whatever the table already holds. The final state comes straight from the
 * picture download callback, with no thread pool, counters or polling timer.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.GroupTeamData;
import com.belnezo.spoz.db.GroupTeamDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

import util.BaseUtils;

public class GroupTeamIntentService extends IntentService {
    /**
     * Doubles as the broadcast action that receivers must register for.
     */
    private String TAG = "GroupTeamIntentService";
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Set per intent from the UPDATE extra. When it is false the fetch and downloads still run,
     * but nothing is broadcast.
     */
    private boolean needBroadcast = false;

    public GroupTeamIntentService() {
        super("GroupTeamIntent");
    }

    @Override
    public void onCreate() {
        if (MyVariable.deBugMode) Log.d(TAG, "onCreate");
        super.onCreate();
        init();
    }

    private void init() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Sends states as the "states" extra through LocalBroadcastManager, so it stays within the app
     * process. Exceptions are printed and swallowed.
     */
    private void sendBroadcast(String states){
        if(!needBroadcast)
            return;

        try {
            if(MyVariable.deBugMode)
                Log.d(TAG,"sendBroadcast states="+states);
            Intent intent = new Intent();
            intent.putExtra("states",states);
            intent.setAction(TAG);
            mLocalBroadcastManager.sendBroadcast(intent);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The lifecycle overrides below only log in debug mode and delegate to IntentService.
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
        // A missing extra counts as true, so callers must pass false explicitly to silence the
        // result.
        needBroadcast = intent.getBooleanExtra("UPDATE",true);

        if (MyVariable.deBugMode) Log.d(TAG, "同步3.6專區列表 onHandleIntent");
        if (getNetworkState()) {
            // Declared final so the anonymous callbacks below can write into it.
            final GroupTeamDataDB groupTeamDataDB = new GroupTeamDataDB(this);
            if (MyVariable.deBugMode) Log.d("測試", "groupTeamDataDB Size=" + groupTeamDataDB.getAllDataSize());

            // The table size is only logged; the full list is requested even when rows already
            // exist.
            ApiConnection.getFirstGroupTeam(new ApiConnection.OnFirstGroupTeamListener() {
                @Override
                public void onRequestSuccess(ArrayList<GroupTeamData> groupTeamDataList) {
                    if (MyVariable.deBugMode) Log.d("測試list", "Size=" + groupTeamDataList.size());
                    // If the insert fails, no broadcast is sent at all.
                    if (groupTeamDataDB.insertMultipleData(groupTeamDataList)) {
                        // loadComplete is sent only after the pictures finish; a download failure
                        // is sent as showTryAgain instead.
                        groupTeamDataDB.downloadAllPic1(new GroupTeamDataDB.DownloadCallback() {
                            @Override
                            public void loadComplete() {
                                sendBroadcast("loadComplete");
                            }

                            @Override
                            public void onNetworkOrServerFailed() {
                                sendBroadcast("showTryAgain");
                            }
                        });
                    }
                }

                @Override
                public void onRequestFail(String message) {
                    if (MyVariable.deBugMode) Log.d("測試synchronizeGroupTeam", "onRequestFail=" + message);
                    sendBroadcast("showTryAgain");
                }

                @Override
                public void onNetworkOrServerFailed(String message) {
                    if (MyVariable.deBugMode)
                        Log.d("測試synchronizeGroupTeam", "onNetworkOrServerFailed=" + message);
                    sendBroadcast("showTryAgain");
                }
            });
        } else {
            // Without a network the database is never opened and only showTryAgain is sent.
            sendBroadcast("showTryAgain");
        }
    }

    /**
     * When Global.IsTOP is true the result is true regardless of what BaseUtils reports.
     */
    public boolean getNetworkState() {
        boolean isNetworkAvailable = BaseUtils.isNetworkAvailable(this);
        if (Global.IsTOP)
            return true;
        else
            return isNetworkAvailable;
    }

    @Override
    public void onDestroy() {
        if (MyVariable.deBugMode) Log.d(TAG, "onDestroy");
        super.onDestroy();
    }
}
