/*
 * Checks whether the app needs an update and broadcasts "needUpdate", "isNewest" or
 * "noNetworkOrFail" under the action TAG. onHandleIntent answers "isNewest" straight away if the
 * check was already recorded for today or Global.IsTOP or Global.IsOTT is set. Otherwise it stores
 * today's date and the login state in fields, checks connectivity and calls getApiVersion. When
 * that reports newest and spoz_type is not 4, checkAppVersion performs a second check against the
 * installed versionCode. When a logged-in user hits a network or server failure, today's date is
 * saved, so later starts that day return early.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.R;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import util.BaseUtils;

public class CheckVersionIntentService extends IntentService {
    private String TAG = "CheckVersionIntentService";


    public CheckVersionIntentService() {
        super("CheckVersion");
    }

    private Config config;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Kept in fields rather than locals so that the callback in checkAppVersion, outside
     * onHandleIntent, can still reach today's date and the login state.
     */
    private String textToday = "";
    private boolean IsLogin = false;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        if (MyVariable.deBugMode) Log.d(TAG, "CheckVersionIntentService onCreate");
        super.onCreate();
        init();
    }

    private void init() {

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

    }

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
        if (MyVariable.deBugMode) Log.d(TAG, "確認版本號 onHandleIntent");

        config = Config.getInstance(this);
        final String LAST_LOADING_MAIN = config.getLAST_LOADING_MAIN();
        final String today = MyVariable.GatDate();
        // If the stored date string equals today's GatDate value, no network call is made.
        if (LAST_LOADING_MAIN.contentEquals(today)) {
            sendBroadcast("isNewest");
            return;
        } else if (Global.IsTOP || Global.IsOTT) {
            sendBroadcast("isNewest");
            return;
        }

        textToday = today;
        LoginDataDB loginDataDB = new LoginDataDB(this);
        // Read before any request so that the failure callbacks can decide whether to record
        // today's date.
        IsLogin = loginDataDB.isLogin();
        loginDataDB.close();

        //check network
        if (!BaseUtils.isNetworkAvailable(this)) {
            // This path records no date, so the next start checks again.
            sendBroadcast("noNetworkOrFail");
            return;
        } else {
            //比對apk版本號
            String APP_VERSION = getString(R.string.app_version);
            ApiConnection.getApiVersion(this, APP_VERSION, new ApiConnection.OnGetApiVersionListener() {

                @Override
                public void needUpdate() {
                    sendBroadcast("needUpdate");
                }

                @Override
                public void isNewest() {
                    // When spoz_type is 4, the installed-package version check is skipped and the
                    // API result alone decides.
                    if (Global.spoz_type == 4) {
                        sendBroadcast("isNewest");
                    } else {
                        checkAppVersion();
                    }
                }

                @Override
                public void onRequestFail(String err_msg) {
                    // A request failure does not record the date, so a later start retries,
                    // whereas onNetworkOrServerFailed may record it.
                    sendBroadcast("noNetworkOrFail");
                }

                @Override
                public void onNetworkOrServerFailed(String err_msg) {
                    if (IsLogin) {
                        config.setLAST_LOADING_MAIN(today);
                    }
                    sendBroadcast("noNetworkOrFail");
                }
            });
        }
    }


    private void checkAppVersion() {
        // Stays 0 if the package lookup throws, and 0 is then sent to getAppVersion.
        int versionCode = 0;
        try {
            versionCode = this.getPackageManager().getPackageInfo(this.
                    getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ApiConnection.getAppVersion(this, versionCode, new ApiConnection.OnGetAppVersionListener() {

            @Override
            public void needUpdate() {
                sendBroadcast("needUpdate");
            }

            @Override
            public void isNewest() {
                sendBroadcast("isNewest");
            }

            @Override
            public void onRequestFail(String err_msg) {
                sendBroadcast("noNetworkOrFail");
            }

            @Override
            public void onNetworkOrServerFailed(String err_msg) {
                // Uses textToday because the local today of onHandleIntent is out of scope here;
                // it was set before this method could be reached.
                if (IsLogin) {
                    config.setLAST_LOADING_MAIN(textToday);
                }
                sendBroadcast("noNetworkOrFail");
            }
        });
    }

    @Override
    public void onDestroy() {
        if (MyVariable.deBugMode) Log.d(TAG, "onDestroy");
        super.onDestroy();
    }
}
