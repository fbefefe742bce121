/*
 * Asks the server for the signed-in member's service contracts and reports the outcome by local
 * broadcast. onHandleIntent reads the encoded account from LoginDataDB and calls
 * ApiConnection.get_member_service. Its callback turns each returned record into a billing SKU
 * through getMonth and getSKU and collects them in SKU_LIST. sendBroadcast then publishes a state
 * string together with SKU_LIST and needBroadcast. Both of those are instance fields written by
 * onHandleIntent and its callback and read by sendBroadcast, so each broadcast carries the values
 * left by the latest request.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.R;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

import util.BaseUtils;

public class CheckMemberContractIntentService extends IntentService {
    /**
     * Also used as the broadcast action, so receivers must register for this exact string;
     * renaming it silently cuts them off.
     */
    private String TAG = "CheckMemberContractService";


    public CheckMemberContractIntentService() {
        super("CheckMemberContractService");
    }

    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Replaced only in onResponse, so the broadcasts from onNoData and onFailure carry the list
     * from an earlier response on this instance, or an empty list.
     */
    private ArrayList<String> SKU_LIST = new ArrayList<>();
    private boolean needBroadcast = false;


    @Override
    public void onCreate() {
        if (MyVariable.deBugMode) Log.d(TAG, "onCreate");
        super.onCreate();
        // Must run before any sendBroadcast, because mLocalBroadcastManager is null until init
        // assigns it.
        init();
        if (MyVariable.deBugMode)
            Log.d(TAG, "CheckMemberContractIntentService onCreate");
    }

    private void init() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Any exception while building or sending the broadcast is printed and swallowed, so callers
     * never see a failure here.
     */
    private void sendBroadcast(String states) {
        try {
            if (MyVariable.deBugMode)
                Log.d(TAG, "sendBroadcast states=" + states);
            Intent intent = new Intent();
            intent.putExtra("states", states);
            intent.putStringArrayListExtra("list", SKU_LIST);
            intent.putExtra("UPDATE", needBroadcast);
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
        // Defaults to true when the caller omits the "UPDATE" extra; the value is only forwarded
        // to receivers.
        needBroadcast = intent.getBooleanExtra("UPDATE", true);
        // When this is false the method ends without any broadcast, so receivers hear nothing for
        // this request.
        if (getNetworkState()) {
            LoginDataDB loginDataDB = new LoginDataDB(this);
            String account_encode = loginDataDB.getData().getAccount_Encode();
            // The database is closed before the network call, since only the account string is
            // needed afterwards.
            loginDataDB.close();
            Config config = Config.getInstance(this);

            if (MyVariable.deBugMode) Log.d("0409", "start API 9.16");
            ApiConnection.get_member_service(account_encode, config, new ApiConnection.OnGetMemberServiceListener() {
                @Override
                public void onResponse(ArrayList<ExerciseServiceData> DataList) {
                    SKU_LIST = new ArrayList<>();
                    boolean isSuccess = false;
                    for (ExerciseServiceData data : DataList) {
                        String product_item = data.getProduct_item();
                        String program_type = data.getProgram_type();
                        // For example "month_6" gives 6, and any unrecognised program type gives
                        // 0.
                        int month = getMonth(program_type);

                        // Every record adds one entry, even when month is 0, in which case getSKU
                        // contributes an empty string.
                        SKU_LIST.add(getSKU(product_item, month));

                        // A single record for one of these three app names is enough for
                        // "loadComplete"; records for other apps still add their SKUs, and an
                        // empty DataList ends in "noData".
                        if (data.getApp_name().contentEquals("spoz") || data.getApp_name().contentEquals("spoz_multiplayer")
                                || data.getApp_name().contentEquals("spoz_community")) {
                            isSuccess = true;
                        }
                    }
                    if (isSuccess) {
                        if (MyVariable.deBugMode) Log.d("0409", "end API 9.16");
                        sendBroadcast("loadComplete");
                    } else {
                        sendBroadcast("noData");
                    }
                }

                @Override
                public void onNoData() {
                    sendBroadcast("noData");
                }

                @Override
                public void onFailure() {
                    sendBroadcast("noData");
                }
            });
        }
    }

    /**
     * Reports true whenever Global.IsTOP is set, whatever the real connectivity.
     */
    public boolean getNetworkState() {
        boolean networkAvailable = BaseUtils.isNetworkAvailable(this);
        return Global.IsTOP ? true : networkAvailable;
    }

    /**
     * Matches exactly with contentEquals, so a differently cased value also gives 0.
     */
    private int getMonth(String program_type) {
        if (program_type.contentEquals("month_1")) {
            return 1;
        } else if (program_type.contentEquals("month_6")) {
            return 6;
        } else if (program_type.contentEquals("month_12")) {
            return 12;
        }

        return 0;
    }

    /**
     * Picks the SKU array whose product ID, in either of its two string resources, equals
     * product_item, falling back to billingType; month then selects an index, e.g. an aerobics
     * product with month 12 returns billing_aerobics[2], and month 0 returns "".
     */
    private String getSKU(String product_item, int month) {
        String[] skuArray;
        if (product_item.contentEquals(getString(R.string.modifiedtaichiValueID)) || product_item.contentEquals(getString(R.string.modifiedtaichiValueID_T))) {
            skuArray = getResources().getStringArray(R.array.billing_modifiedtaichi);
        } else if (product_item.contentEquals(getString(R.string.aerobicsValueID)) || product_item.contentEquals(getString(R.string.aerobicsValueID_T))) {
            skuArray = getResources().getStringArray(R.array.billing_aerobics);
        } else if (product_item.contentEquals(getString(R.string.physicalfitnessValueID)) || product_item.contentEquals(getString(R.string.physicalfitnessValueID_T))) {
            skuArray = getResources().getStringArray(R.array.billing_physicalfitness);
        } else if (product_item.contentEquals(getString(R.string.danceValueID)) || product_item.contentEquals(getString(R.string.danceValueID_T))) {
            skuArray = getResources().getStringArray(R.array.billing_dance);
        } else if (product_item.contentEquals(getString(R.string.elasticbandValueID)) || product_item.contentEquals(getString(R.string.elasticbandValueID_T))) {
            skuArray = getResources().getStringArray(R.array.billing_elasticband);
        } else if (product_item.contentEquals(getString(R.string.mildexerciseValueID)) || product_item.contentEquals(getString(R.string.mildexerciseValueID_T))) {
            skuArray = getResources().getStringArray(R.array.billing_mildexercise);
        } else {
            skuArray = getResources().getStringArray(R.array.billingType);
        }

        switch (month) {
            case 1:
                return skuArray[0];
            case 6:
                return skuArray[1];
            case 12:
                return skuArray[2];
            default:
                return "";
        }
    }

    @Override
    public void onDestroy() {
        if (MyVariable.deBugMode) Log.d(TAG, "onDestroy");
        super.onDestroy();
    }
}
