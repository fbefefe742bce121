/*
 * Wraps one shared Google Play BillingClient for subscription purchases and relays results to the
 * current screen. getBillingClient must run first: it builds the static client, loads product ids
 * from resources, creates the main-thread handler and two purchase caches, and starts the
 * connection, which loads subscription SKU details once it is ready.
 * loadOwnedPurchasesFromGoogleAsync queries in-app items and then subscriptions, caches each owned
 * purchase and keeps the newest one in myPurchase. getBeforeBilling then copies the token and
 * signature from the purchase history into myPurchase, and uploadToDalritoCloud turns it into a
 * stored contract record and an API call. Listener callbacks are posted to the main looper and are
 * dropped until the handler exists.
 */
package com.belnezo.spoz.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.belnezo.spoz.R;
import com.belnezo.spoz.adapter.IPurchasesResponseListener;
import com.belnezo.spoz.adapter.ISkuDetailsResponseListener;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.billing.BillingCache;
import com.belnezo.spoz.billing.PurchaseInfo;
import com.belnezo.spoz.data.SpozBillingData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.SpozBillingDB;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the client's PurchasesUpdatedListener, so whichever instance first builds the
 * static client receives every purchase update afterwards.
 */
public class CommonBilling implements PurchasesUpdatedListener {

    private static final String TAG = "CommonBilling";
    /**
     * Static and shared by all instances; null means not built or closed, which isConnected and
     * the public helpers depend on.
     */
    public static BillingClient billingClient;

    /**
     * Separate cache keys keep in-app purchases and subscriptions in distinct BillingCache stores,
     * each filled by its own query type.
     */
    private static final String MANAGED_PRODUCTS_CACHE_KEY = "products.cache";
    private static final String SUBSCRIPTIONS_CACHE_KEY = "subscriptions.cache";

    private static BillingCache cachedProducts;
    private static BillingCache cachedSubscriptions;

    /**
     * Created only in getBillingClient; every report helper checks it for null, so callbacks fired
     * before that are silently dropped.
     */
    private static Handler handler;

    /**
     * Holds the parsed original JSON of the last owned purchase seen by loadPurchasesByTypeAsync,
     * later enriched by getBeforeBilling and read by uploadToDalritoCloud.
     */
    private static JSONObject myPurchase;
    /**
     * Replaced only when a SUBS details query returns a non-empty list; an empty or failed result
     * keeps the previous contents.
     */
    public static List<SkuDetails> skuDetailsList = new ArrayList<>();
    /**
     * Filled from the billing_all string array and used as the id list for the subscription
     * details query.
     */
    public static ArrayList<String> skuList = new ArrayList<>();
    public static String billingMode;

    /**
     * Returns the shared object itself, so callers see later changes made by getBeforeBilling.
     */
    public static JSONObject getPurchaseJSONObject(){
        return myPurchase;
    }

    //region billing function

    public BillingClient getBillingClient(Context context) {
        // Builds the client only once; later calls with any context return the existing client
        // until setCloseBilling clears it.
        if (billingClient == null) {
            billingClient = BillingClient
                    .newBuilder(context)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();

            //取得billing資訊給skuList
            String[] billingArray = context.getResources().getStringArray(R.array.billing_all);
            billingMode = context.getResources().getString(R.string.allMode);
            for (int i = 0; i < billingArray.length; i++) {
                skuList.add(billingArray[i]);
            }

            // startConnection reports asynchronously, so the handler and caches created below
            // exist before any purchase query can use them.
            setupBillingClient();

            handler = new Handler(Looper.getMainLooper());
            cachedProducts = new BillingCache(context, MANAGED_PRODUCTS_CACHE_KEY);
            cachedSubscriptions = new BillingCache(context, SUBSCRIPTIONS_CACHE_KEY);
        }
        return billingClient;
    }

    private void setupBillingClient() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Any non-OK setup code is ignored here: no SKUs load and no retry happens,
                // leaving isConnected false for the helpers.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    if(MyVariable.deBugMode){
                        Log.d("Billing", "Setup Billing Done");
                    }
                    // Load all SKUs
                    loadAllSKUs();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Release the client so that getBillingClient() builds a new one.
                if(MyVariable.deBugMode){
                    Log.d("Billing", "Failed");
                }
                setCloseBilling();
            }
        });
    }

    public void loadAllSKUs() {
        // Does nothing when the client is not ready; it is called from the setup callback, where
        // readiness is already confirmed.
        if (billingClient.isReady()) {
            SkuDetailsParams params = SkuDetailsParams
                    .newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.SUBS)
                    .build();

            // Queries subscription details only, using every id from skuList in one request.
            billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> mSkuDetailsList) {
                    int response = billingResult.getResponseCode();
                    if (response == BillingClient.BillingResponseCode.OK) {
                        // An empty list from Play neither replaces skuDetailsList nor notifies the
                        // activity.
                        if (!mSkuDetailsList.isEmpty()) {
                            skuDetailsList = mSkuDetailsList;
                            MyVariable.NowActivity.getLoadAllSKUs(mSkuDetailsList);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Null or empty purchase lists are ignored; otherwise the list and the untouched result
        // code go to the current activity, which must judge success itself.
        if(purchases !=null && purchases.size()>0)
            MyVariable.NowActivity.getBillingSuccessMessage(purchases, billingResult);
    }

    /**
     * Ends the connection if one exists and clears the static reference; isConnected returns false
     * until getBillingClient builds again.
     */
    public static void setCloseBilling() {
        if (CommonBilling.billingClient!=null){
            CommonBilling.billingClient.endConnection();
        }
        CommonBilling.billingClient = null;
    }

    //endregion

    public static void uploadToDalritoCloud(Config mDB, LoginDataDB loginDataDB, SpozBillingDB spozBillingDB, SpozBillingData myData) throws JSONException {
        // Requires myPurchase to be set by loadPurchasesByTypeAsync; a missing key makes getString
        // throw JSONException out of this method.
        String productId = myPurchase.getString("productId");
        String purchaseToken = myPurchase.getString("purchaseToken");
        String purchaseOrderId = myPurchase.getString("orderId");
        // The signature key is added to myPurchase by getBeforeBilling.
        String signature = myPurchase.getString("signature");
        String sDmsec = String.valueOf(System.currentTimeMillis());
        String eDmsec = "";
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        //判斷訂閱方案

        String contract_time = MyVariable.getContractTime(productId);

        // End time is start plus a fixed day count per contract length in months, for example "6"
        // gives start + 186 days, which is 16,070,400,000 ms if no daylight-saving shift falls
        // inside.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Any contract time other than 1, 6 or 12 leaves eDmsec empty, so the Long.parseLong below
        // throws NumberFormatException.
        if(contract_time.contentEquals("1")){
            calendar.add(Calendar.DAY_OF_YEAR, 31);
            eDmsec = String.valueOf(calendar.getTime().getTime());
        }else if(contract_time.contentEquals("6")){
            calendar.add(Calendar.DAY_OF_YEAR, 186);
            eDmsec = String.valueOf(calendar.getTime().getTime());
        }else if(contract_time.contentEquals("12")){
            calendar.add(Calendar.DAY_OF_YEAR, 372);
            eDmsec = String.valueOf(calendar.getTime().getTime());
        }
        String sD, eD;

        if(MyVariable.deBugMode){
            Log.d(TAG,"sD:"+sDmsec + "  eD:"+eDmsec);
        }

        // Config gets the token, pay kind, contract length and the encoded login account as both
        // gmail and email before the API call uses it.
        mDB.setProduct_token(purchaseToken);
        mDB.setPaykind("1");
        mDB.setContract_time(MyVariable.getContractTime(productId));
        mDB.setGmail(loginDataDB.getData().getAccount_Encode());
        mDB.setEmail(loginDataDB.getData().getAccount_Encode());

        // Both timestamps are formatted with the same pattern, so the stored text and the
        // millisecond fields describe the same instants.
        sD = MyVariable.longToString(Long.parseLong(sDmsec), "yyyy-MM-dd HH:mm:ss");
        eD = MyVariable.longToString(Long.parseLong(eDmsec), "yyyy-MM-dd HH:mm:ss");

        if(MyVariable.deBugMode){
            Log.d(TAG,"sD:"+sD + "  eD:"+eD);
        }
        myData.setLanguage(MyVariable.getSysLanguage());
        myData.setPaykind("1");
        myData.setStartday(sD);
        myData.setStartTimeMillis(Long.parseLong(sDmsec));
        myData.setEndday(eD);
        myData.setExpiryTimeMillis(Long.parseLong(eDmsec));
        myData.setEmail(loginDataDB.getData().getAccount_Encode());
        myData.setProduct_item("pack9041");
        myData.setContract_time(Integer.valueOf(MyVariable.getContractTime(productId)));
        myData.setOrderid(purchaseOrderId);
        myData.setGmail(loginDataDB.getData().getAccount_Encode());
        myData.setProduct_token(purchaseToken);
        myData.setQrcodestr("");
        myData.setSku(productId);
        myData.setPurchaseToken(purchaseToken);
        myData.setIsUpload(0);
        // The record is inserted locally with isUpload 0 before the network call, so it exists
        // even if the upload does not complete.
        spozBillingDB.insertData(myData);

        // Sends the formatted start and end, the order id and the product item together with the
        // filled Config and record.
        ApiConnection.putBilling_Contract(sD,eD,
                purchaseOrderId, "pack9041", mDB,
                myData);
    }

    /**
     * Wraps one id in a list and delegates. The inner callbacks are already posted to the main
     * thread and then post again, so the listener runs after two handler hops.
     */
    private static void getSkuDetailsAsync(
            @NonNull String productId,
            @BillingClient.SkuType String productType,
            @Nullable ISkuDetailsResponseListener listener) {

        ArrayList<String> productIdList = new ArrayList<>();
        productIdList.add(productId);

        getSkuDetailsAsync(productIdList, productType, new ISkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(List<SkuDetails> skuDetailsList) {
                // A null details list or null listener ends the response path without any
                // callback.
                if (skuDetailsList != null && listener != null) {
                    reportSkuDetailsResponseCaller(skuDetailsList, listener);
                }
            }

            @Override
            public void onSkuDetailsError(String error) {
                reportSkuDetailsErrorCaller(error, listener);
            }

            // Billing errors from the list variant are dropped here; only the error message
            // reaches the caller.
            @Override
            public void onBillingError(int errorCode, Throwable error) {
            }
        });
    }

    /**
     * Scans the subscription purchase history and, for each record whose first SKU equals
     * productId, overwrites the token and signature in myPurchase, so the last match wins.
     */
    public static void getBeforeBilling(String productId, IPurchasesResponseListener listener) {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, (billingResult, purchaseHistoryRecords) -> {
            for (PurchaseHistoryRecord purchase : purchaseHistoryRecords) {
                if (purchase.getSkus().get(0).contentEquals(productId)) {
                    Log.d(TAG, "prod_token：" + purchase.getPurchaseToken());
                    try {
                        myPurchase.put("purchaseToken", purchase.getPurchaseToken());
                        myPurchase.put("signature", purchase.getSignature());
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }

                }
            }
            // Success is reported after the scan whatever the result code or number of matches.
            reportPurchasesSuccess(listener);
        });
    }

    /**
     * Fails fast with an error callback when the client is not ready or the id list is null or
     * empty, so no query is sent.
     */
    private static void getSkuDetailsAsync(
            @NonNull ArrayList<String> productIdList,
            @BillingClient.SkuType String productType,
            @Nullable ISkuDetailsResponseListener listener) {
        if (!isConnected()) {
            reportSkuDetailsErrorCaller("Failed to call getSkuDetails. Service may not be connected", listener);
            return;
        }
        if (productIdList == null || productIdList.isEmpty()) {
            reportSkuDetailsErrorCaller("Empty products list", listener);
            return;
        }
        try {
            SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                    .setSkusList(productIdList)
                    .setType(productType)
                    .build();
            // Query product details from Google Play
            final List<SkuDetails> productDetails = new ArrayList<>();
            billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                 List<SkuDetails> detailsList) {
                    int response = billingResult.getResponseCode();
                    Log.d(TAG, "response:" + response);
                    if (response == BillingResponseCode.OK) {
                        if (detailsList != null && detailsList.size() > 0) {
                            Log.d(TAG, "detailsList size:" + detailsList.size());
                            // Each detail is rebuilt from its original JSON; an entry that fails
                            // to parse is left out and the rest still reach the listener.
                            for (SkuDetails details : detailsList) {
                                try {
                                    JSONObject detail = new JSONObject(details.getOriginalJson());
                                    Log.d(TAG, "object:" + detail);
                                    SkuDetails skuDetail = new SkuDetails(detail.toString());
                                    productDetails.add(skuDetail);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Log.d(TAG, "detailsList size:" + (detailsList == null ? 0 : detailsList.size()));
                        }
                        // An OK response always reports success, even with an empty list when Play
                        // returned no details.
                        reportSkuDetailsResponseCaller(productDetails, listener);
                    } else {
                        // Locale.US keeps the digits ASCII, for example "Failed to retrieve info
                        // for 2 products, 6".
                        String error = String.format(Locale.US, "Failed to retrieve info for %d products, %d", productIdList.size(), response);
                        Log.e(TAG, error);
                        reportSkuDetailsErrorCaller(error, listener);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Failed to call getSkuDetails", e);
            // A thrown exception produces two callbacks: a billing error with code 112 followed by
            // an error carrying its message.
            reportBillingError(112, e, listener);
            reportSkuDetailsErrorCaller(e.getLocalizedMessage(), listener);
        }
    }

    /**
     * Queries in-app purchases first and subscriptions second; the two final listeners behave the
     * same, so the caller's listener gets the subscription outcome whether the in-app step
     * succeeded or failed.
     */
    public static void loadOwnedPurchasesFromGoogleAsync(IPurchasesResponseListener listener) {
        IPurchasesResponseListener subsListener = new IPurchasesResponseListener() {
            @Override
            public void onPurchasesSuccess() {
                reportPurchasesSuccess(listener);
            }

            @Override
            public void onPurchasesError() {
                reportPurchasesError(listener);
            }
        };
        IPurchasesResponseListener prodListener = new IPurchasesResponseListener() {
            @Override
            public void onPurchasesSuccess() {
                reportPurchasesSuccess(listener);
            }

            @Override
            public void onPurchasesError() {
                reportPurchasesError(listener);
            }
        };
        // Each success or error from the in-app step starts its own subscription query. Several
        // owned in-app items each trigger getBeforeBilling, so several subscription queries can
        // run.
        IPurchasesResponseListener managedProductListener = new IPurchasesResponseListener() {
            @Override
            public void onPurchasesSuccess() {
                loadPurchasesByTypeAsync(BillingClient.SkuType.SUBS, cachedSubscriptions, subsListener);
            }

            @Override
            public void onPurchasesError() {
                loadPurchasesByTypeAsync(BillingClient.SkuType.SUBS, cachedSubscriptions, prodListener);
            }
        };
        loadPurchasesByTypeAsync(BillingClient.SkuType.INAPP, cachedProducts, managedProductListener);
    }

    /**
     * Requires a connected client; otherwise it reports an error at once without querying.
     */
    private static void loadPurchasesByTypeAsync(
            @BillingClient.SkuType String billingClientProductType,
            BillingCache cacheStorage,
            IPurchasesResponseListener listener) {

        if (!isConnected()) {
            reportPurchasesError(listener);
            return;
        }

        billingClient.queryPurchasesAsync(billingClientProductType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    // The cache is cleared only on an OK result, so it then holds exactly the
                    // purchases from this query, keyed by productId.
                    cacheStorage.clear();


                    boolean isGet = false;
                    for (Purchase purchase : list) {
                        String purchaseData = purchase.getOriginalJson();

                        if (!TextUtils.isEmpty(purchaseData)) {
                            try {
                                JSONObject jsonData = new JSONObject(purchaseData);
                                final String productId = jsonData.getString("productId");
                                // A later purchase with the same productId replaces the earlier
                                // cache entry.
                                cacheStorage.put(productId, purchaseData, purchase.getSignature());

                                //取得記錄
                                myPurchase = jsonData;
                                // Success for this purchase is reported by getBeforeBilling after
                                // its history query, so the listener can be called once per
                                // purchase.
                                getBeforeBilling(jsonData.getString("productId"), listener);
                                isGet = true;
                            } catch (Exception e) {
                                Log.e(TAG, "Error in loadPurchasesByType", e);
                                // A parse failure reports an error but the loop continues, so one
                                // query can produce both error and success callbacks.
                                reportPurchasesError(listener);
                            }
                        }
                    }
                    // With no parsed purchases, including an empty list, exactly one error from
                    // this check reaches the listener.
                    if (!isGet) reportPurchasesError(listener);
                } else {
                    // handle errors
                    reportPurchasesError(listener);
                }
            }
        });
    }

    /**
     * True only when the client exists and its connection is ready; an existing but disconnected
     * client counts as not connected.
     */
    public static boolean isConnected() {
        return isInitialized() && billingClient.isReady();
    }

    public static boolean isInitialized() {
        return billingClient != null;
    }

    /**
     * Treats a cache entry with empty response data the same as a missing one and returns null.
     */
    private static PurchaseInfo getPurchaseInfo(String id, BillingCache cacheStorage) {
        final PurchaseInfo details = cacheStorage.getDetails(id);
        if (details == null || TextUtils.isEmpty(details.responseData)) {
            return null;
        }

        return details;
    }

    /**
     * The report helpers post to the main looper, so listeners always run on the UI thread, and
     * each drops the call when the listener or handler is null.
     */
    private static void reportPurchasesError(IPurchasesResponseListener listener) {
        if (listener != null && handler != null) {
            handler.post(() -> listener.onPurchasesError());
        }
    }

    private static void reportSkuDetailsResponseCaller(List<SkuDetails> products, ISkuDetailsResponseListener listener) {
        if (listener != null && handler != null) {
            handler.post(() -> listener.onSkuDetailsResponse(products));
        }
    }

    private static void reportSkuDetailsErrorCaller(String error, ISkuDetailsResponseListener listener) {
        if (listener != null && handler != null) {
            handler.post(() -> listener.onSkuDetailsError(error));
        }
    }

    private static void reportPurchasesSuccess(IPurchasesResponseListener listener) {
        if (listener != null) {
            if (handler != null) {
                handler.post(() -> listener.onPurchasesSuccess());
            }
        }
    }

    /**
     * Carries an error code and throwable through onBillingError, separate from the text-only
     * error path.
     */
    private static void reportBillingError(int errorCode, Throwable error, ISkuDetailsResponseListener listener) {

        if (listener != null) {
            if (handler != null) {
                handler.post(() -> listener.onBillingError(errorCode, error));
            }
        }
    }

}
