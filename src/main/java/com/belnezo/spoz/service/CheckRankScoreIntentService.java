/*
 * Uploads a member's ranking reward to the server when one is due. onHandleIntent loads the
 * member's income record from MemberIncomeDataDB and lets ShareCommonAPI.checkIncomeType decide
 * whether "ranking" income applies. If it does, it reads the coin amount and the stored rank and
 * sends both through ApiConnection.setIncome. On success a toast with the coin amount is shown
 * through mHandler, while failures are only logged.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.R;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.MemberIncome;
import com.belnezo.spoz.db.MemberIncomeDataDB;
import com.belnezo.spoz.helper.DisplayToast;
import com.belnezo.spoz.library.MyVariable;

public class CheckRankScoreIntentService extends IntentService {

    private String TAG = "CheckRankScoreIntentService";
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Created in onCreate, which a Service runs on the main thread, so this Handler posts onto the
     * main looper rather than the IntentService worker thread.
     */
    private Handler mHandler;

    public CheckRankScoreIntentService() {
        super("CheckRankScore");
    }

    @Override
    public void onCreate() {
        if (MyVariable.deBugMode) Log.d(TAG, "onCreate");
        super.onCreate();
        init();
        // Must be assigned before any intent is handled, because the setIncome success callback
        // posts through it.
        mHandler = new Handler();
        if (MyVariable.deBugMode)
            Log.d("PPGO", "CheckRankScoreIntentService onCreate");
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
        if (MyVariable.deBugMode) Log.d(TAG, "同步3.6專區列表 onHandleIntent");

        MemberIncomeDataDB memberIncomeDataDB = new MemberIncomeDataDB(this);
        // Read before the ranking check, but its rank is used only when that check passes.
        MemberIncome memberIncome = memberIncomeDataDB.getData();

        //排行榜
        if (ShareCommonAPI.checkIncomeType(this, "ranking", "0", 0.0)) {
            if (MyVariable.deBugMode) Log.d("測試0103", "金幣登上排行榜！");
            double coin = ShareCommonAPI.getIncomeWithIncomeType(this, "ranking");
            if (MyVariable.deBugMode) Log.d("測試0103", "登上排行榜的金幣:" + coin);
            int rank = memberIncome.getRank();
            // The rank is sent as a string, and the two trailing arguments are passed empty.
            ApiConnection.setIncome(this, "ranking", String.valueOf(coin), String.valueOf(rank), "", "", new ApiConnection.OnSetIncomeListener() {
                @Override
                public void onRequestSuccess() {
                    if (MyVariable.deBugMode) Log.d("測試0103", "個人版ranking上傳積分更新成功");
                    // The coin is formatted with String.valueOf, so 50.0 coins appear as "50.0" in
                    // the income_tip5 text.
                    mHandler.post(new DisplayToast(CheckRankScoreIntentService.this, getString(R.string.income_tip5, String.valueOf(coin))));
                }

                @Override
                public void onRequestFail(String err_msg) {
                    if (MyVariable.deBugMode) Log.d("測試0103", "個人版ranking上傳積分更新失敗");
                }

                @Override
                public void onNetworkOrServerFailed(String err_msg) {
                    if (MyVariable.deBugMode) Log.d("測試0103", "個人版ranking上傳積分更新失敗");
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        if (MyVariable.deBugMode) Log.d(TAG, "onDestroy");
        super.onDestroy();
    }
}
