/*
 * Handles Google Play subscription state. A request only starts a GoogleToken, and only when
 * Config says a refresh token can be obtained. The public methods act on data that callers pass
 * in: getPurchaseHistory keeps the last purchase record and asks for a refresh token, and
 * callGetRenewalDate queries the order state for that record. UpdateOrder compares an order
 * response with the subscription JSON saved in Config. A changed start time replaces the saved
 * subscription, an expired one is cleared, and a 401 UNAUTHENTICATED response raises the flag
 * asking for a new token.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.PurchaseHistoryRecord;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.GoogleToken;
import com.belnezo.spoz.library.MyVariable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckGooglePurchaseService extends IntentService {
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Set in onCreate through init, so UpdateOrder needs the service to have been created first.
     */
    private Config config;
    private Handler mHandler;
    private String TAG = "CheckGooglePurchase";
    private final String PaymentPending = "0";      //Payment pending
    private final String PaymentReceived        = "1";//Payment received
    private final String FreeTrial              = "2";//Free trial
    private final String PendingDeferredUpgrade_Downgrade = "3";//Pending deferred upgrade/downgrade

    private final String UserCanceled        = "0";//User canceled
    private final String billingProblem        = "1";//Billing problem
    private final String replacedNewSubscription = "2";//Replaced by a new subscription
    private final String developerCanceled = "3";//Canceled by developer
    /**
     * Holds the last record passed to getPurchaseHistory; callGetRenewalDate needs it to be
     * non-null.
     */
    private PurchaseHistoryRecord myHistoryRecord;

    public CheckGooglePurchaseService() {
        super("CheckGooglePurchase");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
        mHandler = new Handler();
    }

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
    public void onDestroy() {
        if(MyVariable.deBugMode)
            Log.d(TAG,"onDestroy");
        super.onDestroy();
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

    private void init() {
        config = Config.getInstance(this);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Constructing the token object is the whole action; no reply is broadcast from here.
        if(GoogleToken.canGetRefreshToken(Config.getInstance(this))){
            new GoogleToken(this);
        }
    }
    public void getPurchaseHistory(List<PurchaseHistoryRecord> purchaseHistoryRecordList){
        // An empty list skips the loop but still requests a refresh token below.
        if(purchaseHistoryRecordList.size() >0){
            for(PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList){
                String purchaseTime = MyVariable.longToString(purchaseHistoryRecord.getPurchaseTime(), "yyyy-MM-dd HH:mm:ss");
                if(MyVariable.deBugMode){
                    Log.d(TAG,purchaseHistoryRecord.getOriginalJson());//購買訊息
                    Log.d(TAG,"DeveloperPayload："+purchaseHistoryRecord.getDeveloperPayload());//自定義內容
                    Log.d(TAG,"Signature："+purchaseHistoryRecord.getSignature());//購買訊息的簽名
                    Log.d(TAG,"hashCode："+purchaseHistoryRecord.hashCode());
                    Log.d(TAG,"購買時間: " + purchaseTime);
                    Log.d(TAG,"購買代號："+ purchaseHistoryRecord.getSkus().get(0));
                    Log.d(TAG,"購買token："+ purchaseHistoryRecord.getPurchaseToken());
                }
                // Overwritten on each pass, so after the loop it holds the last record in list
                // order.
                myHistoryRecord = purchaseHistoryRecord;
            }

        }
        GoogleToken.getTokenFunction().getRefreshTokenInBackground();

    }

    public void callGetRenewalDate() {
        // Uses only the record's first SKU and its purchase token.
        GoogleToken.getTokenFunction().getGooglePlayOrderState((String) myHistoryRecord.getSkus().get(0), myHistoryRecord.getPurchaseToken());
    }

    //startTimeMillis	訂單生效日
    //expiryTimeMillis	訂單到期日
    //autoRenewing	是否自動續訂
    //paymentState	付款狀態： 0.未收到付款。 1.已收到付款。 2.免費試用。 3.待定 - 遞延升/降級。
    //orderId	Google 訂單編號
    public void UpdateOrder(JSONObject jsonObject) {
        try{
            // Both fields arrive as strings and are parsed to epoch milliseconds; a missing or
            // non-numeric field jumps to the catch block.
            long purchaseTime = Long.parseLong(jsonObject.getString("startTimeMillis"));
            long compareNowTime = Long.parseLong(jsonObject.getString("expiryTimeMillis"));
            long nowTime = System.currentTimeMillis();
            // The saved subscription must be JSON with startTimeMillis. Once it has been cleared
            // to an empty string, this parse throws and the catch path runs.
            JSONObject getGooglePurchasesSubscriptions = new JSONObject(config.getPurchases_subscriptions());
            long oldGooglePurchasesTime = Long.parseLong(getGooglePurchasesSubscriptions.getString("startTimeMillis"));
            // Any paymentState from 0 to 3 passes; any other value, or a missing field, leaves the
            // saved subscription untouched.
            if(isPayment(jsonObject)){
                // The same start time means the same order as the saved one.
                if(purchaseTime == oldGooglePurchasesTime){
                    // 48 hours is 172,800,000 ms. With a start time 50 hours ago, this branch is
                    // skipped and the expiry is checked instead.
                    if((nowTime - purchaseTime) < (48 * 60 * 60 * 1000L)){
                        String payment = jsonObject.getString("paymentState");
                        if(jsonObject.getBoolean("autoRenewing")){
                            payment.contentEquals(UserCanceled);
                        }
                    }else{
                        // Once the current time is past expiry, the saved subscription is cleared
                        // to an empty string.
                        if(nowTime > compareNowTime){
                            config.setPurchasesSubscriptions("");
                        }
                    }
                }
                else{
                    // A different start time is treated as a new order, and its full JSON replaces
                    // the saved one.
                    config.setPurchasesSubscriptions(jsonObject.toString());
                    MyVariable.longToString(purchaseTime, "yyyy-MM-dd HH:mm:ss");
                    MyVariable.longToString(compareNowTime, "yyyy-MM-dd HH:mm:ss");
                    jsonObject.getString("orderId");
                }
            }
        }catch(Exception ex){
            // Any failure, including a saved subscription that cannot be parsed, leads here to
            // check whether the response was an auth error.
            if(needNewToken(jsonObject)){
                MyVariable.IS_NEED_NEW_GOOGLE_TOKEN = true;
            }
        }
    }
    private boolean needNewToken(JSONObject jsonObject) {
        try {
            // True only for code 401 together with status UNAUTHENTICATED; a body lacking either
            // field returns false.
            if((jsonObject.getInt("code") == 401) && jsonObject.getString("status").contentEquals("UNAUTHENTICATED")){
                return true;
            }else{
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    private boolean isPayment(JSONObject jsonObject) {
        try {
            String payment = jsonObject.getString("paymentState");
            if(payment.contentEquals("1") || payment.contentEquals("2") || payment.contentEquals("3") || payment.contentEquals("0")){
                return true;
            }else{
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
