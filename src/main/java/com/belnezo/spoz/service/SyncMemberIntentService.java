/*
 * Refreshes the logged-in member's profile from the server and reports the result as a states
 * string. onHandleIntent branches on connectivity. Online, it requires a login with a non-empty
 * encoded account and calls ApiConnection.getMember. Offline, it checks the local group list for
 * entries lacking pictures to decide between "noNetwork" and "noNetworkButOK". sendBroadcast
 * either sends a local broadcast under this class's simple name or, when the request's "UPDATE"
 * extra was false, starts SyncIncomeIntentService and CheckMemberContractIntentService, so this
 * service can head a chain of syncs.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.db.GroupListDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import util.BaseUtils;

public class SyncMemberIntentService extends IntentService {
    private String TAG = SyncMemberIntentService.class.getSimpleName();

    /**
     * Copied from the UPDATE extra on every request. When false, each reported state is replaced
     * by starting the two follow-up services.
     */
    private boolean needBroadcast = false;
    //廣播
    private LocalBroadcastManager mLocalBroadcastManager;

    public SyncMemberIntentService() {
        super("SyncMemberIntent");
    }

    @Override
    public void onCreate() {
        if (MyVariable.deBugMode) Log.d(TAG, "onCreate");
        super.onCreate();
        init();
        if (MyVariable.deBugMode) Log.d("PPGO", "SyncMemberIntentService onCreate");
    }

    private void init() {
        //初始化廣播
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    private void sendBroadcast(String states) {

        // In chained mode the states value is dropped, so the follow-ups start whether the sync
        // succeeded, failed or found no login.
        if (!needBroadcast) {
            Intent intent = new Intent(SyncMemberIntentService.this, SyncIncomeIntentService.class);
            intent.putExtra("UPDATE", false);
            startService(intent);
            // Both follow-ups get UPDATE false, so they run in the same chained mode rather than
            // broadcasting.
            Intent intent2 = new Intent(SyncMemberIntentService.this, CheckMemberContractIntentService.class);
            intent2.putExtra("UPDATE", false);
            startService(intent2);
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
        // A missing extra counts as true, so a start without extras broadcasts its state.
        needBroadcast = intent.getBooleanExtra("UPDATE", true);
        if (MyVariable.deBugMode) Log.d(TAG, "同步會員資料 onHandleIntent");

        if (getNetworkState()) {

            LoginDataDB loginDB = new LoginDataDB(this);
            final LoginData mLoginData = loginDB.getData();

            if (loginDB.isLogin()) {
                // A login record with an empty encoded account is treated as logged out and ends
                // the request without calling the server.
                if (mLoginData.getAccount_Encode().contentEquals("")) {
                    sendBroadcast("notLogin");
                    return;
                }

                ApiConnection.getMember(this, mLoginData, new ApiConnection.OnGetMemberListener() {
                    @Override
                    public void onRequestSuccess() {
                        if (MyVariable.deBugMode) Log.d(TAG, "會員資料存入SQLite完成");

                        sendBroadcast("loadComplete");
                    }

                    @Override
                    public void onRequestFail(String message) {
                        if (MyVariable.deBugMode) Log.d("PPGO", "SyncMemberIntentService onRequestFail sendBroadcast states = showTryAgain");
                        sendBroadcast("showTryAgain");
                    }

                    @Override
                    public void onNetworkOrServerFailed(String message) {
                        // A network or server failure during the request is reported like an
                        // offline start with usable local data, not as a retry prompt.
                        sendBroadcast("noNetworkButOK");
                    }
                });

            } else {
                sendBroadcast("notLogin");
            }
        } else {
            LoginDataDB loginDB = new LoginDataDB(getApplicationContext());
            GroupListDataDB mGroupListDataDB = new GroupListDataDB(getApplicationContext());
            // Offline, "noNetwork" is sent when there is no login or when any group entry still
            // lacks a picture or detail picture. For example, with a login and both lists empty,
            // "noNetworkButOK" is sent.
            if (loginDB.notLogin() || mGroupListDataDB.getNoPictureData().size() > 0 || mGroupListDataDB.getNoDetailPictureData().size() > 0) {
                sendBroadcast("noNetwork");
            } else {
                sendBroadcast("noNetworkButOK");
            }
        }
    }


    /**
     * Global.IsTOP forces the online branch of onHandleIntent even when BaseUtils reports no
     * connection.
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
