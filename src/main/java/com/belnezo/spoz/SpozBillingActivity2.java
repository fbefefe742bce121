/*
 * Sells topic subscriptions through Google Play Billing and records each purchase with the app's
 * server. onCreate sends the user elsewhere when GoogleToken has no token function or the topic
 * code is empty. Otherwise it requests GET_ACCOUNTS or goes straight to initParam, which builds
 * the SKU list, connects the BillingClient and asks the server whether the signed-in Google
 * account may buy. After the client connects, loadAllSKUs reveals one button per subscription
 * period; a tap launches the billing flow, and onPurchasesUpdated passes results to buySuccess and
 * MyHandler. buySuccess and getBeforePurchase() send purchase tokens to getGooglePlayData, which
 * reads the subscription from the Google Play Developer API, stores a SpozBillingData row and
 * uploads it, while a manual code path registers a contract directly with the server.
 */
package com.belnezo.spoz;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.data.SpozBillingData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.SpozBeforeBillingDB;
import com.belnezo.spoz.db.SpozBillingDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.GoogleToken;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.view.ScanActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class SpozBillingActivity2 extends BaseActivity implements PurchasesUpdatedListener {
    /**
     * Runtime class name, used as the log tag for most messages written by this activity.
     */
    private String TAG = this.getClass().getName();

    @BindView(R.id.QRCode)
    TextView QRCode;
    @BindView(R.id.buyOne)
    TextView buyOne;
    @BindView(R.id.buySix)
    TextView buySix;
    @BindView(R.id.buyTwelve)
    TextView buyTwelve;

    private BillingClient billingClient;
    private Config config;

    /**
     * Request code sent with the GET_ACCOUNTS permission request in onCreate.
     */
    private final int GET_ACCOUNT_REQUESTCODE = 1; // 定义权限请求码

    /**
     * Created in initParam. onPurchasesUpdated and the acknowledge callback post billing response
     * codes here as the message's what value, so handleMessage reacts to them.
     */
    private MyHandler myHandler;

    /**
     * Set by initParam to the first entry of the billing SKU array.
     */
    private String oldSku = "";
    /**
     * Holds the last purchase token from onPurchasesUpdated or handlePurchase, but
     * getGooglePlayData overwrites it with the Google OAuth access token; MyHandler logs whichever
     * value is current.
     */
    private String accessToken = "";

    private int chooseItem = 1;
    /**
     * Topic code from the launching intent. It is sent to the server in checkEmailCanBuy and saved
     * as the product item and upload topic in getGooglePlayData.
     */
    private String topicCode = "";
    /**
     * Set by getBillingList. loadAllSKUs strips this prefix from each SKU id so only the period
     * suffix is left.
     */
    private String billingMode = "";

    /**
     * A single record instance that getGooglePlayData refills and reuses for each purchase it
     * stores and uploads.
     */
    private SpozBillingData spozBillingData;
    private SpozBillingDB spozBillingDB;
    private LoginDataDB loginDataDB;

    /**
     * SKU ids read from resources by getBillingList.
     */
    String[] arr;
    /**
     * Server answer from checkEmailCanBuy, where true means purchases are allowed. It starts
     * false, so buy buttons only show a toast until the server replies true.
     */
    private boolean IsLockBuy = false;//此 Gmail 是否可購買

    private static boolean InBillingActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        MyVariable.NowActivity = this;
        // Must follow setContentView so the @BindView fields are resolved against the inflated
        // activity_billing layout.
        ButterKnife.bind(this);

        Intent it = getIntent();
        // Callers must supply the TopicCode extra. If the token function exists and the extra is
        // missing, this is null and the contentEquals check below throws.
        String strTopicCode = it.getStringExtra("TopicCode");

        //判斷TokenKit 還有沒有時間
        if (GoogleToken.getTokenFunction() == null) {
            // Without a token function, the topic code is forwarded to TokenKitActivity and this
            // screen closes, so billing setup never runs without it.
            Intent TokenIntent;
            TokenIntent = new Intent(this, TokenKitActivity.class);
            TokenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TokenIntent.putExtra("TopicCode", strTopicCode);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(TokenIntent);
            finish();
        } else {
            // An empty topic code has no product to bill for, so the user goes back to the topic
            // menu.
            if (strTopicCode.contentEquals("")) {
                Intent loginIntent = new Intent(this, TopicMenuActivity.class);
                startActivity(loginIntent);
                finish();
            } else {
                // The databases, the reusable record and topicCode are set only on this path;
                // initParam and getGooglePlayData rely on all of them.
                spozBillingDB = new SpozBillingDB(this);
                spozBillingData = new SpozBillingData();
                topicCode = strTopicCode;
                loginDataDB = new LoginDataDB(this);
                // 检查权限状态
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    // 当权限未被授予时，申请权限
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.GET_ACCOUNTS},
                            GET_ACCOUNT_REQUESTCODE);
                } else {
                    // Setup continues here only when the permission is already granted; the
                    // request branch above does not call initParam itself.
                    initParam();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Asks the server again each time the screen comes back, so IsLockBuy matches the current
        // account's answer before the user taps a buy button.
        checkEmailCanBuy();
    }

    /**
     * Leaves billing for the topic menu and finishes this screen so it is not kept on the back
     * stack.
     */
    public void Back(View view) {
        startActivity(new Intent(this, TopicMenuActivity.class));
        finish();
    }

    /**
     * Request code used when ScanActivity is started for a result in gotoScan.
     */
    private static final int REQUEST_SCAN = 1;


    @OnClick({R.id.QRCode})
    public void onViewClicked(View view) {
        // Only the QRCode view is bound to this handler. It offers manual entry or camera
        // scanning, and Cancel closes the dialog with no other effect.
        int viewId = view.getId();
        switch (viewId) {
            //掃描條碼
            case R.id.QRCode:
                //讓使用者選擇要手動輸入還是相機輸入
                new AlertDialog.Builder(this)
                        .setMessage(R.string.qrcode_choose)
                        .setCancelable(false)
                        .setPositiveButton(R.string.qrcode_hand_input, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                createInputQRCode();
                            }
                        })
                        .setNeutralButton(R.string.qrcode_camera_input, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                gotoScan();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                break;
        }
    }

    private void gotoScan() {
        Intent it = new Intent(this, ScanActivity.class);
        startActivityForResult(it, REQUEST_SCAN);
    }


    //商品編號 人工輸入
    private void createInputQRCode() {
        final EditText et_password;
        LayoutInflater inflater = LayoutInflater.from(this);
        View myView;
        // Reuses the dialog_logout layout: its password field becomes a plain text code field and
        // the show-password eye icon is hidden.
        myView = (View) inflater.inflate(R.layout.dialog_logout, null);
        et_password = myView.findViewById(R.id.et_password);
        // TYPE_CLASS_TEXT without a password variation keeps the typed code visible.
        et_password.setInputType(InputType.TYPE_CLASS_TEXT);
        et_password.setHint(R.string.qrcode_input_title);
        ImageView iv_eye = myView.findViewById(R.id.iv_eye);
        iv_eye.setVisibility(View.GONE);

        new AlertDialog.Builder(this)
                .setMessage(R.string.qrcode_hand_input)
                .setCancelable(false)
                .setView(myView)
                .setPositiveButton(R.string.member_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Local helper that shadows the field; it is handed to showResultDialog so
                        // a successful result can refresh contracts.
                        final LoginDataDB loginDataDB = new LoginDataDB(SpozBillingActivity2.this);
                        // Shows a busy indicator before the server call. showResultDialog later
                        // either restarts it for getContract or clears it on failure.
                        MyVariable.setStartingRun(getString(R.string.wait_connect_server), false, false, SpozBillingActivity2.this);

                        String strCode = et_password.getText().toString();
                        // Requires GoogleToken.getMyAccount() to return an account; its name is
                        // sent as the Gmail for this contract.
                        String gmail = GoogleToken.getMyAccount().name;
                        // Sends the typed code with the encoded account, the fixed value
                        // "pack8057", mode "2" and the system language. All four callbacks end in
                        // showResultDialog, and only onRequestSuccess passes true.
                        ApiConnection.setBilling_Contract("", "", loginDataDB.getData().getAccount_Encode(), "pack8057", "", "", "", strCode, "2", MyVariable.getSysLanguage(), gmail, new ApiConnection.OnSetBilling_Contract() {
                            @Override
                            public void onRequestSuccess() {
                                showResultDialog(true, getString(R.string.open_course_success), loginDataDB);
                            }

                            @Override
                            public void onRequestRepeat(String relation_team) {
                                showResultDialog(false, relation_team, loginDataDB);
                            }

                            @Override
                            public void onRequestFail(String error_message) {
                                showResultDialog(false, error_message, loginDataDB);
                            }

                            @Override
                            public void onNetworkOrServerFailed(String errorMessage) {
                                showResultDialog(false, errorMessage, loginDataDB);
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    @Override
    public void showResultDialog(final boolean res, final String resString, final LoginDataDB loginDataDB) {
        // Picks the dialog title from res. For example, res false with message "x" shows the fail
        // title over "x".
        String successString = getString(R.string.text_success);
        String failString = getString(R.string.text_fail);
        String strTitle = (res) ? successString : failString;
        new AlertDialog.Builder(SpozBillingActivity2.this)
                .setMessage(resString)
                .setCancelable(false)
                .setTitle(strTitle)
                .setPositiveButton(R.string.member_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Success keeps the busy indicator up with the open-course text while
                        // getContract runs. Any failure clears the indicator, so the user is never
                        // left with a spinner after dismissing.
                        if (res) {
                            MyVariable.setStartingRun(getString(R.string.open_course), false, false, SpozBillingActivity2.this);
                            getContract(loginDataDB);
                        } else
                            MyVariable.setCompletingRun();
                    }
                })
                .show();
    }

    @Override
    public void initParam() {
        // Order matters: setupBillingClient must create billingClient before checkEmailCanBuy,
        // because the server callback may call getBeforePurchase(), which reads billingClient.
        config = Config.getInstance(SpozBillingActivity2.this);
        myHandler = new MyHandler();

        arr = getBillingList();

        skuList = new ArrayList<>();

        // Copies every SKU into skuList and remembers the first as oldSku. For example, a
        // three-entry array yields a three-entry skuList and oldSku equal to arr[0].
        for (int i = 0; i < arr.length; i++) {
            if (i == 0) {
                oldSku = arr[i];
            }
            skuList.add(arr[i]);
        }
        setupBillingClient();

        checkEmailCanBuy();
    }

    private void checkEmailCanBuy() {
        // Sends the encrypted account name with the topic code. A true answer unlocks the buy
        // buttons and reconciles existing subscriptions; on failure IsLockBuy keeps its previous
        // value.
        ApiConnection.getGetGmailCanBuy(ApiEncrypt.encryptData(GoogleToken.getMyAccount().name), topicCode, new ApiConnection.OnGetGmailCanBuy() {
            @Override
            public void onRequestSuccess(boolean IsCanBuy) {
                IsLockBuy = IsCanBuy;
                if (IsLockBuy) {
                    getBeforePurchase();
                }
            }

            @Override
            public void onNetworkOrServerFailed(String errorMessage) {

            }

            @Override
            public void onRequestFail(String error_message) {

            }
        });
    }

    // 已購買但未自動續訂的訂閱，重新向 Google Play 查詢並上傳
    private void getBeforePurchase() {
        // Synchronous query of the Play cache for current "subs" purchases. A null result or a
        // null list ends the method.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("subs");
        if (purchasesResult == null) {
            return;
        }
        if (purchasesResult.getPurchasesList() == null) {
            return;
        }
        if (purchasesResult.getPurchasesList().size() > 0) {
            List<Purchase> purchasesList = purchasesResult.getPurchasesList();
            new SpozBeforeBillingDB(this);
            new ArrayList<>();
            // Only subscriptions that are no longer auto-renewing are sent on. The order id fills
            // getGooglePlayData's sku parameter, so it is used as productId there.
            for (Purchase purchase : purchasesList) {
                if (!purchase.isAutoRenewing()) {
                    getGooglePlayData(purchase.getOrderId(), purchase.getPurchaseToken());
                }
            }
        }
    }

    /**
     * 取得要使用的 sku 清單，並設定 billingMode
     *
     * @return sku Array
     */
    private String[] getBillingList() {
        Log.d("LuLuBilling", "topicCode:" + topicCode);

        String[] strArr;
        int resId;
        // The same billing_all array and allMode string are used for every topic; topicCode only
        // appears in the log line above.
        resId = R.array.billing_all;
        strArr = getResources().getStringArray(resId);
        billingMode = getString(R.string.allMode);

        return strArr;
    }

    /**
     * Filled by initParam and passed as the SKU list to the subscription details query in
     * loadAllSKUs.
     */
    private ArrayList<String> skuList;

    private void setupBillingClient() {
        // Registering this activity as the listener sends every purchase result to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // Connection is asynchronous. SKUs load only when setup returns OK; a disconnect is just
        // logged and is not retried here.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (MyVariable.deBugMode)
                        Log.d("Billing", "Setup Billing Done");

                    loadAllSKUs(); //購買設定成功 去從 Google Play 取得購買清單 顯示可購買的項目
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (MyVariable.deBugMode)
                    Log.d("Billing", "Failed");
            }
        });
    }

    /**
     * 取得訂閱商品資訊並依 sku 後綴（1、6、c）顯示對應的購買按鈕
     */
    private void loadAllSKUs() {
        // When the client is not ready, the details query is skipped, but the purchase-history
        // pass at the end of this method still runs.
        if (billingClient.isReady()) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.SUBS)
                    .build();

            billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult,
                                                 List<SkuDetails> skuDetailsList) {
                    // Process the result.
                    Log.d(TAG, "SkuDetails count:" + skuDetailsList.size());
                    // Buttons stay hidden unless the query succeeds with at least one SKU.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !skuDetailsList.isEmpty()) {
                        for (SkuDetails skuDetail : skuDetailsList) {
                            String sku = skuDetail.getSku();
                            Log.d(TAG, "sku:" + sku);
                            Log.d(TAG, "billingMode:" + billingMode);
                            // Removes every occurrence of billingMode, so a SKU written as
                            // billingMode followed by "6" reduces to "6" and enables the six-month
                            // button. The suffix "c" maps to twelve months, and any other
                            // remainder enables nothing.
                            sku = sku.replace(billingMode, "");

                            if (sku.equals("1")) { //按鈕的邏輯是 一個月 - 六個月 - 年
                                setButtonCanTouch(1, skuDetail);
                            } else if (sku.equals("6")) {
                                setButtonCanTouch(6, skuDetail);
                            } else if (sku.equals("c")) {
                                setButtonCanTouch(12, skuDetail);
                            }
                        }
                    }
                }
            });
        }
        // Passing false makes each history record be reported through the token helper's
        // getGooglePlayOrderState.
        getBeforePurchase(false);
    }

    //初始化 Button 狀態
    private void setButtonCanTouch(int num, final SkuDetails skuDetail) {
        // Each case reveals its button, puts the store's formatted price into the label and
        // installs a click handler. Any num other than 1, 6 or 12 changes nothing.
        switch (num) {
            case 1: //一個月
                buyOne.setVisibility(View.VISIBLE);
                // A literal text replace, not String.format, so the string resource must contain
                // the exact "%1$P" token for the price to appear.
                buyOne.setText(getString(R.string.textBinning_month).replace("%1$P", skuDetail.getPrice()));
                buyOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads IsLockBuy at click time, so a late server answer still applies to
                        // buttons that are already showing.
                        if (!IsLockBuy) {
                            Toast.makeText(SpozBillingActivity2.this, getResources().getString(R.string.changeGmail), Toast.LENGTH_SHORT).show();
                        } else {
                            // Records the chosen period in a shared static before the Play
                            // purchase sheet opens.
                            MyVariable.LAST_CONTRACT_TIME = "1";
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetail)
                                    .build();
                            billingClient.launchBillingFlow(SpozBillingActivity2.this, flowParams);
                        }
                    }
                });
                break;
            case 6: //六個月
                buySix.setVisibility(View.VISIBLE);
                buySix.setText(getString(R.string.textBinning_half_year).replace("%1$P", skuDetail.getPrice()));
                buySix.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!IsLockBuy) {
                            Toast.makeText(SpozBillingActivity2.this, getResources().getString(R.string.changeGmail), Toast.LENGTH_SHORT).show();
                        } else {
                            // Same flow as the one-month button, with period "6".
                            MyVariable.LAST_CONTRACT_TIME = "6";
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetail)
                                    .build();
                            billingClient.launchBillingFlow(SpozBillingActivity2.this, flowParams);
                        }
                    }
                });

                break;
            case 12: //一年
                buyTwelve.setVisibility(View.VISIBLE);
                buyTwelve.setText(getString(R.string.textBinning_year).replace("%1$P", skuDetail.getPrice()));
                buyTwelve.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!IsLockBuy) {
                            Toast.makeText(SpozBillingActivity2.this, getResources().getString(R.string.changeGmail), Toast.LENGTH_SHORT).show();
                        } else {
                            // Same flow as the one-month button, with period "12".
                            MyVariable.LAST_CONTRACT_TIME = "12";
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetail)
                                    .build();
                            billingClient.launchBillingFlow(SpozBillingActivity2.this, flowParams);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        String debugMessage = billingResult.getDebugMessage();
        Log.e(TAG, debugMessage);
        // With purchases and OK, each purchase is passed to buySuccess and OK is posted once per
        // purchase. A non-OK code that arrives with purchases posts nothing, while a result
        // without purchases, such as a user cancel, posts its code for MyHandler to turn into a
        // toast.
        if (purchases != null && purchases.size() > 0) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : purchases) {
                    buySuccess(purchase);
                    // Keeps the purchase token for MyHandler's log, although getGooglePlayData
                    // (reached through buySuccess) replaces it with the OAuth token.
                    accessToken = purchase.getPurchaseToken();
                    myHandler.sendEmptyMessage(billingResult.getResponseCode());
                }
            }
        } else {
            myHandler.sendEmptyMessage(billingResult.getResponseCode());
        }
    }

    /**
     * Acts only on PURCHASED purchases. An unacknowledged one is acknowledged, after which the
     * busy indicator is shown and the response code is posted to MyHandler.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            accessToken = purchase.getPurchaseToken();

            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(accessToken)
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        int resCode = billingResult.getResponseCode();
                        String strResCode = String.valueOf(resCode);
                        if (MyVariable.deBugMode)
                            Log.d(TAG, "on Acknowledge Purchase Response:" + strResCode);
                        MyVariable.setStartingRun(getString(R.string.wait_connect_server), false, false, SpozBillingActivity2.this);
                        myHandler.sendEmptyMessage(resCode);
                    }
                });
            } else {
                purchase.getPurchaseState();
            }
        }
    }

    private void getBeforePurchase(final boolean IsSendCould) {
        // Asynchronous history query of subscriptions. Records are processed only on OK with a
        // non-null list.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult responseCode, List<PurchaseHistoryRecord> purchasesList) {
                if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (purchasesList != null) {
                        for (final PurchaseHistoryRecord purchase : purchasesList) {
                            // The formatted purchase time is used only in the debug logs.
                            String strPurchasesTime = MyVariable.longToString(purchase.getPurchaseTime(), "yyyy-MM-dd HH:mm:ss");
                            if (MyVariable.deBugMode) {
                                Log.d(TAG, purchase.getOriginalJson());
                                Log.d(TAG, "DeveloperPayload：" + purchase.getDeveloperPayload());
                                Log.d(TAG, "Signature：" + purchase.getSignature());
                                Log.d(TAG, "hashCode：" + purchase.hashCode());
                                Log.d(TAG, "購買時間: " + strPurchasesTime);
                                Log.d(TAG, "購買代號：" + purchase.getSkus().get(0));
                                Log.d(TAG, "購買token：" + purchase.getPurchaseToken());
                            }

                            Log.d(TAG, "IsSendCould:" + IsSendCould);

                            // false (from loadAllSKUs) reports each record's first SKU and token
                            // to the token helper. true (from MyHandler after a purchase) only
                            // logs.
                            if (!IsSendCould) {
                                GoogleToken.getTokenFunction().getGooglePlayOrderState(purchase.getSkus().get(0), purchase.getPurchaseToken());
                            }

                            // In debug mode, queries current subscriptions again for each history
                            // record and logs their fields; this block does not change any state.
                            if (MyVariable.deBugMode) {
                                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("subs");

                                if (MyVariable.deBugMode)
                                    Log.d(TAG, "Result getResponseCode:" + purchasesResult.getBillingResult().getResponseCode());

                                if (MyVariable.deBugMode)
                                    Log.d(TAG, "Result getResponseCode:" + purchasesResult.getBillingResult().getDebugMessage());

                                int responseCode1 = purchasesResult.getResponseCode();
                                if (MyVariable.deBugMode)
                                    Log.d(TAG, "getResponseCode: " + responseCode1);

                                Purchase.PurchasesResult queryPurchases = billingClient.queryPurchases("subs");
                                List<Purchase> skuDetailsList = queryPurchases.getPurchasesList();
                                if (MyVariable.deBugMode)
                                    Log.d(TAG, "size:" + skuDetailsList.size());


                                for (Purchase subsPurchase : skuDetailsList) {
                                    if (MyVariable.deBugMode) {
                                        Log.d(TAG, "AutoRenewing:" + subsPurchase.isAutoRenewing());
                                        Log.d(TAG, "Acknowledged:" + subsPurchase.isAcknowledged());
                                        Log.d(TAG, "OrderId:" + subsPurchase.getOrderId());
                                        Log.d(TAG, "packageName:" + subsPurchase.getPackageName());
                                        Log.d(TAG, "Sku:" + subsPurchase.getSkus().get(0));
                                        Log.d(TAG, "PurchaseToken:" + subsPurchase.getPurchaseToken());
                                        Log.d(TAG, "DeveloperPayload:" + subsPurchase.getDeveloperPayload());
                                        Log.d(TAG, "PurchaseState:" + subsPurchase.getPurchaseState());
                                        Log.d(TAG, subsPurchase.getPurchaseTime() + " = " + MyVariable.longToString(subsPurchase.getPurchaseTime(), "yyyy-MM-dd HH:mm:ss"));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    private void buySuccess(Purchase purchase) {
        String strPurchaseToken = purchase.getPurchaseToken();

        // Builds consume parameters from the same purchase token that is sent to getGooglePlayData
        // below.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(strPurchaseToken)
                .build();

        // The consume result is only logged, and the code does not wait for it before continuing.
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (MyVariable.deBugMode) {
                    Log.d(TAG, s);
                    Log.d(TAG, "DebugMessage:" + billingResult.getDebugMessage());
                    Log.d(TAG, "ResponseCode:" + billingResult.getResponseCode());
                }
            }
        });

        // Shows the busy indicator with fixed text before the Play data request; getGooglePlayData
        // clears it on failure.
        MyVariable.setStartingRun("連接伺服器中，請稍候", false, false, SpozBillingActivity2.this);
        // Only the first SKU of the purchase is used as the subscription id.
        getGooglePlayData(purchase.getSkus().get(0), purchase.getPurchaseToken());
    }

    private void getGooglePlayData(String sku, String strToken) {
        String packageName = this.getPackageName();
        String productId = sku;
        String token = strToken;

        // Builds the Android Publisher subscriptions GET URL, with the package name, subscription
        // id and token as query parameters.
        String googlePlayApi = "https://www.googleapis.com/androidpublisher/v3/applications/packageName/purchases/subscriptions/subscriptionId/tokens/token?packageName=" + packageName + "&subscriptionId=" + productId + "&token=" + token;
        Log.d(TAG, "url:" + googlePlayApi);

        // The OAuth token is read once on the calling thread and captured by the background task
        // for the Bearer header.
        final String googleAccessToken = GoogleToken.getMyAccessToken();
        accessToken = googleAccessToken;

        Log.d(TAG, "productId: " + productId);
        Log.d(TAG, "token: " + token);

        // The network call runs in doInBackground; onPostExecute runs on the main thread, so it
        // may touch config, the database and dialogs.
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... url) {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .header("Authorization", "Bearer " + googleAccessToken)
                            .url(googlePlayApi)
                            .build();

                    okhttp3.Response response = client.newCall(request).execute();
                    String jsonData = response.body().string();
                    JSONObject Jobject = new JSONObject(jsonData);
                    return Jobject;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                // A failed lookup clears the busy indicator and calls config.setInitExpires_in()
                // before returning.
                if (jsonObject == null) {
                    MyVariable.setCompletingRun();
                    config.setInitExpires_in();
                    return;
                }
                Log.d(TAG, "上傳結果：" + jsonObject.toString());
                try {
                    // Both times come back as strings holding epoch milliseconds; a missing key
                    // throws JSONException and ends in the catch below.
                    String strTimeStart = jsonObject.getString("startTimeMillis");
                    String strTimeEnd = jsonObject.getString("expiryTimeMillis");
                    config.setProduct_token(token);
                    config.setPaykind("1");
                    String strEmail = config.getEmail();
                    // The contract period is derived from the product id by
                    // MyVariable.getContractTime and saved to config as a string.
                    String strContractTime = MyVariable.getContractTime(productId);

                    config.setGmail(ApiEncrypt.encryptData("" + GoogleToken.getMyAccount().name));
                    config.setEmail(strEmail);
                    config.setContract_time(strContractTime);

                    String strStartDay = MyVariable.longToString(Long.parseLong(strTimeStart), "yyyy-MM-dd HH:mm:ss");
                    String strEndDay = MyVariable.longToString(Long.parseLong(strTimeEnd), "yyyy-MM-dd HH:mm:ss");
                    String strOrderId = jsonObject.getString("orderId");

                    // Every field of the shared record is overwritten here, so values left by a
                    // previous purchase do not carry over. IsUpload is set to 0 before the row is
                    // stored.
                    spozBillingData.setLanguage(MyVariable.getSysLanguage());
                    spozBillingData.setPaykind("1");
                    spozBillingData.setStartday(strStartDay);
                    spozBillingData.setStartTimeMillis(Long.parseLong(strTimeStart));
                    spozBillingData.setEndday(strEndDay);
                    spozBillingData.setExpiryTimeMillis(Long.parseLong(strTimeEnd));
                    spozBillingData.setEmail(loginDataDB.getData().getAccount_Decode());
                    spozBillingData.setProduct_item(topicCode);
                    // The same contract time is parsed as an integer, so getContractTime must
                    // return digits for this line to succeed.
                    spozBillingData.setContract_time(Integer.valueOf(MyVariable.getContractTime(productId)));
                    spozBillingData.setOrderid(strOrderId);
                    spozBillingData.setGmail(GoogleToken.getMyAccount().name);
                    spozBillingData.setProduct_token(token);
                    spozBillingData.setQrcodestr("");
                    spozBillingData.setSku(productId);
                    spozBillingData.setPurchaseToken(token);
                    spozBillingData.setIsUpload(0);

                    // The row is written to the local billing table before the server upload call
                    // below.
                    spozBillingDB.insertData(spozBillingData);

                    // The server upload receives the formatted dates, order id, topic, config and
                    // the filled record.
                    ApiConnection.putBilling_Contract(strStartDay, strEndDay, strOrderId,
                            topicCode,
                            config,
                            spozBillingData);

                } catch (JSONException e) {
                    // A JSON error clears the busy indicator and calls config.setInitExpires_in(),
                    // the same as a failed request.
                    e.printStackTrace();
                    MyVariable.setCompletingRun();
                    config.setInitExpires_in();
                }
            }
        }.execute(googlePlayApi);
    }

    /**
     * Turns billing response codes into actions: OK starts a history pass in log-only mode, four
     * user-facing codes show toasts, three error codes log only in debug mode, and any other code
     * is ignored.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BillingClient.BillingResponseCode.OK:
                    Log.d(TAG, "購買成功 accessToken:" + accessToken);
                    // Both branches call getBeforePurchase(true), so the token value does not
                    // change what happens.
                    if (!accessToken.contentEquals("")) {
                        getBeforePurchase(true);
                    } else
                        getBeforePurchase(true);
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    // 取消交易
                    Toast.makeText(SpozBillingActivity2.this, "取消交易", Toast.LENGTH_SHORT).show();
                    break;
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    // 網路問題，連接斷開
                    Toast.makeText(SpozBillingActivity2.this, "網路連接斷開", Toast.LENGTH_SHORT).show();
                    break;
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    // 此裝置不支援內購
                    Toast.makeText(SpozBillingActivity2.this, "此裝置不支援內購", Toast.LENGTH_SHORT).show();
                    break;
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    // 商品ID不存在
                    Toast.makeText(SpozBillingActivity2.this, "該商品不再出售", Toast.LENGTH_SHORT).show();
                    break;
                case BillingClient.BillingResponseCode.ERROR:
                    //api 操作期间出现严重错误
                    if (MyVariable.deBugMode)
                        Log.e("meSodaBilling", "error: API 操作期间出现严重错误");
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    //未能购买，因为已经拥有此商品
                    if (MyVariable.deBugMode)
                        Log.e("meSodaBilling", "error: 未能购买，因为已经拥有此商品");
                    break;
                case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                    //未能消费，因为尚未拥有此商品
                    if (MyVariable.deBugMode)
                        Log.e("meSodaBilling", "error: 未能消费，因为尚未拥有此商品");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void SuccessfulContractUpdate() {
        // Runs GoMain three seconds after the base activity reports a successful contract update.
        Handler hctonectInternete = new Handler();
        //3秒之後執行
        hctonectInternete.postDelayed(new Runnable() {
            @Override
            public void run() {
                GoMain();
            }
        }, 3000);

    }

    public void GoMain() {
        // Ends the billing connection first. GoMain then waits another three seconds before
        // clearing the busy indicator, opening the topic menu and finishing, so about six seconds
        // pass after a contract update.
        if (billingClient != null) {
            //关闭连接
            billingClient.endConnection();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MyVariable.setCompletingRun();
                startActivity(new Intent(SpozBillingActivity2.this, TopicMenuActivity.class));
                finish();
            }
        }, 3000);
    }
}
