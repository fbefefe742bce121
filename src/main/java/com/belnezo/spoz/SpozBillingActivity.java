/*
 * Sells subscription contracts for a topic through Google Play Billing, and also lets the user
 * redeem a contract by typing a QR code that is sent to the app's server API. On creation it reads
 * the topic code, builds the SKU list, reuses or creates the shared billing client and turns each
 * known SKU into a visible buy button priced by Play. A tapped button starts the Play purchase
 * flow. Each purchase reported through getBillingSuccessMessage is acknowledged, written to
 * SpozBillingDB with isUpload 0 and sent to the server with a start date and an end date computed
 * from its contract length. Billing response codes reach the main thread through MyHandler, which
 * shows toasts or writes logs. The fields config, spozBillingData and accessToken are shared state
 * that each purchase overwrites.
 */
package com.belnezo.spoz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.belnezo.spoz.adapter.IPurchasesResponseListener;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.data.SpozBillingData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.SpozBillingDB;
import com.belnezo.spoz.library.CommonBilling;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.GoogleToken;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.view.ScanActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class SpozBillingActivity extends BaseActivity
        {

    /**
     * Built from the runtime class, so a subclass would log under its own name rather than this
     * one.
     */
    private String TAG = this.getClass().getName();
    /**
     * QRCode opens the redeem dialog. setButtonCanTouch makes the three buy labels visible and
     * prices them once their SKU details are known.
     */
    @BindView(R.id.QRCode)
    TextView QRCode;
    @BindView(R.id.buyOne)
    TextView buyOne;
    @BindView(R.id.buySix)
    TextView buySix;
    @BindView(R.id.buyTwelve)
    TextView buyTwelve;

    /**
     * Created in initParam. It must exist before any billing result arrives, because
     * getBillingSuccessMessage and the acknowledge callback in handlePurchase post to it.
     */
    private MyHandler myHandler;
    private final int GET_ACCOUNT_REQUESTCODE=1;
    /**
     * Either the static CommonBilling.billingClient, when one exists, or a new client obtained
     * from CommonBilling in setupBillingClient.
     */
    private BillingClient billingClient;
    /**
     * Holds the first entry of the billing list after initParam, or stays empty if that list is
     * empty.
     */
    private String oldSku="";
    /**
     * Holds the latest Play purchase token, not an OAuth token. It is empty until a purchase is
     * seen, and each later purchase overwrites it.
     */
    private String accessToken="";
    /**
     * A copy of arr, used as the SKU query list in loadAllSKUs.
     */
    private ArrayList<String> skuList;
    private Config config;
    String[] arr;
    /**
     * Read only in getGooglePlayData.
     */
    private int chooseItem = 1;
    private String topicCode="";
    /**
     * Set to R.string.allMode by getBillingList and removed from SKU ids in loadAllSKUs. It is
     * separate from the static CommonBilling.billingMode that getLoadAllSKUs strips.
     */
    private String billingMode = "";
    private SpozBillingDB spozBillingDB;
    /**
     * One instance serves every upload. It is overwritten field by field for each purchase and is
     * also handed to CommonBilling's upload in getLoadAllSKUs.
     */
    private SpozBillingData spozBillingData;
    /**
     * The buy buttons launch the purchase flow only while this is true. Otherwise they show the
     * changeGmail toast. checkEmailCanBuy sets it.
     */
    private boolean IsLockBuy=false;
    /**
     * Supplies the encoded account string, which is stored as both email and gmail in uploads.
     */
    private LoginDataDB loginDataDB;
    private static boolean InBillingActivity;
            /*
            status= 0 為成功
            status= 1       取消交易
            status= 2       網路連接斷開
            status= 3       裝置不支援內購
            status= 4       該商品不再出售
            * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity registers itself as MyVariable.NowActivity and binds views before anything
        // touches them. An empty TopicCode extra sends the user to the topic menu and returns
        // before the DB helpers exist, so initParam never runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        MyVariable.NowActivity=this;
        ButterKnife.bind(this);
        Intent i=getIntent();
        String topicCode=i.getStringExtra("TopicCode");
        if(topicCode.contentEquals("")) {
            startActivity(new Intent(SpozBillingActivity.this, TopicMenuActivity.class));
            finish();
            return;
        }
        // These helpers and topicCode are assigned before initParam. setupBillingClient can call
        // getLoadAllSKUs at once from cached SKUs, and that path reads loginDataDB, spozBillingDB
        // and spozBillingData.
        spozBillingDB = new SpozBillingDB(this);
        spozBillingData = new SpozBillingData();
        this.topicCode=topicCode;
        loginDataDB=new LoginDataDB(SpozBillingActivity.this);
        initParam();
    }

    /**
     * Finishes and then runs the default back handling. Unlike Back, it does not open the topic
     * menu itself.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Coming back from another activity, such as the Play flow or the scanner, runs
     * checkEmailCanBuy again, so IsLockBuy is true once more.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        checkEmailCanBuy();
    }

    /**
     * Opens the topic menu explicitly and then closes this screen.
     */
    public void Back(View v){
        startActivity(new Intent(SpozBillingActivity.this,TopicMenuActivity.class));
        finish();

    }



    /**
     * Offers typed entry, camera scanning or cancel. The dialog cannot be dismissed by tapping
     * outside it, so one button must be chosen, and cancel only closes it.
     */
    @OnClick({R.id.QRCode})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.QRCode:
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

    /**
     * Starts the scanner and expects its result under request code 1.
     */
    private void gotoScan() {
        Intent intent = new Intent(SpozBillingActivity.this, ScanActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Reuses the logout dialog layout: the password field is switched to plain text with the QR
     * hint, and the eye toggle is hidden. On confirm, the typed text goes out unchecked, even when
     * empty, as the QR string of a paykind "2" contract for product "pack8057", along with the
     * encoded account and the system language. All four callbacks end in showResultDialog, and
     * only onRequestSuccess passes true.
     */
    private void createInputQRCode() {
        View dView = LayoutInflater.from(this).inflate(R.layout.dialog_logout, null);
        EditText et_password = dView.findViewById(R.id.et_password);
        et_password.setInputType(InputType.TYPE_CLASS_TEXT);
        et_password.setHint(R.string.qrcode_input_title);
        ImageView iv_eye = dView.findViewById(R.id.iv_eye);
        iv_eye.setVisibility(View.GONE);
        new AlertDialog.Builder(this)
                .setMessage(R.string.qrcode_hand_input)
                .setCancelable(false)
                .setView(dView)
                .setPositiveButton(R.string.member_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A fresh LoginDataDB is opened here and passed to showResultDialog, so
                        // the success path can hand the same instance to getContract.
                        final LoginDataDB loginDataDB = new LoginDataDB(SpozBillingActivity.this);
                        // The progress indicator starts before the request. showResultDialog
                        // either ends it on failure or swaps its message on success.
                        MyVariable.setStartingRun(getString(R.string.wait_connect_server), false, false, SpozBillingActivity.this);

                        String QRCode = et_password.getText().toString();
                        // A QR contract (paykind 2) sends no gmail, so none is read here and no
                        // Google sign-in is needed, as in setUploadContract.
                        String gmail = "";

                        ApiConnection.setBilling_Contract("", "",
                                loginDataDB.getData().getAccount_Encode(),
                                "pack8057", "", "", "",
                                QRCode, "2",
                                MyVariable.getSysLanguage(),gmail, new ApiConnection.OnSetBilling_Contract() {
                                    @Override
                                    public void onRequestSuccess() {
                                        showResultDialog(true, getString(R.string.open_course_success), loginDataDB);
                                    }

                                    @Override
                                    public void onRequestRepeat(String message) {
                                        showResultDialog(false, message, loginDataDB);
                                    }

                                    @Override
                                    public void onRequestFail(String message) {
                                        showResultDialog(false, message, loginDataDB);
                                    }

                                    @Override
                                    public void onNetworkOrServerFailed(String message) {
                                        showResultDialog(false, message, loginDataDB);
                                    }
                                });
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * The title is text_success or text_fail, depending on result. Confirming a success keeps the
     * progress indicator up with the open_course message and calls getContract with the same DB.
     * Confirming a failure ends the progress indicator that createInputQRCode started.
     */
    @Override
    public void showResultDialog(final boolean result, String message, final LoginDataDB loginDataDB) {
        String successStr = getString(R.string.text_success);
        String error = getString(R.string.text_fail);
        if (!result) {
            successStr = error;
        }

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setTitle(successStr)
                .setPositiveButton(R.string.member_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (result) {
                            MyVariable.setStartingRun(getString(R.string.open_course), false, false,SpozBillingActivity.this);
                            getContract(loginDataDB);
                        } else {
                            MyVariable.setCompletingRun();
                        }
                    }
                }).show();
    }

    /**
     * The order matters. config and myHandler come first because purchase callbacks and
     * getLoadAllSKUs use them, and arr must be read before skuList is filled. setupBillingClient
     * may build the buttons synchronously, and checkEmailCanBuy then unlocks them. For example, an
     * array [a, b] gives oldSku "a" and skuList [a, b], while an empty array leaves oldSku "" and
     * skuList empty.
     */
    @Override
    public void initParam() {
        config = Config.getInstance(this);
        myHandler = new MyHandler();
        arr = getBillingList();
        skuList = new ArrayList<>();
        for (int i = 0; i < arr.length; i++) {
            if (i == 0) {
                oldSku = arr[i];
            }

            skuList.add(arr[i]);
        }
        setupBillingClient();
        checkEmailCanBuy();


    }

    /**
     * Sets the flag without any condition. While it is true, each buy click goes on to
     * launchBillingFlow.
     */
    private void checkEmailCanBuy() {
        IsLockBuy=true;
    }

    /**
     * topicCode is only logged. The whole billing_all array is returned for every topic, and
     * billingMode is set to allMode as a side effect that loadAllSKUs later relies on.
     */
    private String[] getBillingList() {
        if(MyVariable.deBugMode)
        Log.d("LuLuBilling", "topicCode:" + topicCode);
        String[] allBilling = getResources().getStringArray(R.array.billing_all);
        billingMode = getString(R.string.allMode);
        return allBilling;

    }

    /**
     * Cached SKU details from CommonBilling.skuDetailsList build the buttons immediately when
     * present. Otherwise CommonBilling is asked to load them. The size() call requires that static
     * list to be non-null.
     */
    private void setupBillingClient() {

        CommonBilling commonBilling =new CommonBilling();
        if(CommonBilling.billingClient==null) {
            billingClient =commonBilling.getBillingClient(SpozBillingActivity.this);
        }else{
            billingClient=CommonBilling.billingClient;
        }

        List<SkuDetails> skuDetailsList =CommonBilling.skuDetailsList;
        if(skuDetailsList.size()>0){
            getLoadAllSKUs(skuDetailsList);
        }else{
            commonBilling.loadAllSKUs();
        }
    }

    /**
     * Each SKU id has every occurrence of CommonBilling.billingMode removed. The remainder "1",
     * "6" or "c" selects the 1-, 6- or 12-month button, and any other id is skipped. For example,
     * an id made of the mode text followed by "c" becomes "c" and shows the yearly button. After
     * that, owned purchases are loaded from Play, and on success the shared state is passed to
     * CommonBilling's cloud upload.
     */
    @Override
    public void getLoadAllSKUs(List<SkuDetails> skuDetailsList) {
        for (SkuDetails skuDetails : skuDetailsList) {
            String sku = skuDetails.getSku().replace(CommonBilling.billingMode, "");
            if (sku.equals("1")) {
                setButtonCanTouch(1, skuDetails);
            } else if (sku.equals("6")) {
                setButtonCanTouch(6, skuDetails);
            } else if (sku.equals("c")) {
                setButtonCanTouch(12, skuDetails);
            }
        }
        // On success this code does not end the progress indicator itself. Only a load error or a
        // JSONException from the upload call ends it here.
        MyVariable.setStartingRun("檢查中", false, false, SpozBillingActivity.this);
        CommonBilling.loadOwnedPurchasesFromGoogleAsync(new IPurchasesResponseListener() {
            @Override
            public void onPurchasesSuccess() {
                try {
                    CommonBilling.uploadToDalritoCloud(config,loginDataDB,spozBillingDB,spozBillingData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyVariable.setCompletingRun();
                }
            }

            @Override
            public void onPurchasesError() {
                MyVariable.setCompletingRun();
            }
        });
    }

    /**
     * For each purchase, buySuccess runs first (acknowledge and upload), then the token is
     * recorded, and then the response code is posted to MyHandler. Two purchases in one list
     * therefore post two messages. An empty list posts nothing, so no toast appears for that
     * result.
     */
    @Override
    public void getBillingSuccessMessage(List<Purchase> purchases, BillingResult billingResult) {
        for (Purchase purchase : purchases) {
            buySuccess(purchase);
            accessToken = purchase.getPurchaseToken();
            myHandler.sendEmptyMessage(billingResult.getResponseCode());
        }
    }

    /**
     * Queries Play for subscription details of skuList, but only if the client is already
     * connected. Otherwise it returns without querying and without retrying. Response code 0 means
     * OK. The ids are stripped of this activity's billingMode, not CommonBilling's.
     */
    private void loadAllSKUs() {
        if (billingClient.isReady()) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.SUBS)
                    .build();
            billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                                    if(MyVariable.deBugMode)
                                    Log.d(TAG, "SkuDetails count:" + skuDetailsList.size());
                                    if (result.getResponseCode() == 0) {
                                        if (!skuDetailsList.isEmpty()) {
                                            for (SkuDetails skuDetails : skuDetailsList) {
                                                String sku=skuDetails.getSku();
                                                if(MyVariable.deBugMode)
                                                Log.d(TAG, "sku:" + sku);
                                                if(MyVariable.deBugMode)
                                                Log.d(TAG, "billingMode:" + billingMode);
                                                sku = sku.replace(billingMode, "");
                                                if (sku.equals("1")) {
                                                    setButtonCanTouch(1, skuDetails);
                                                } else if (sku.equals("6")) {
                                                    setButtonCanTouch(6, skuDetails);
                                                } else if (sku.equals("c")) {
                                                    setButtonCanTouch(12, skuDetails);
                                                }
                                            }

                                        }
                                    }



                                }
                            });
        }
    }

    /**
     * contractTime 1, 6 or 12 chooses the label, and any other value changes nothing. The label
     * text is the string resource with "%1$P" replaced by Play's formatted price. Calling this
     * again for the same length replaces the click listener, so the latest SkuDetails is the one
     * that gets bought.
     */
    private void setButtonCanTouch(int contractTime, SkuDetails skuDetails) {
        switch (contractTime) {
            case 1:
                buyOne.setVisibility(View.VISIBLE);
                buyOne.setText(getString(R.string.textBinning_month).replace("%1$P",skuDetails.getPrice()));
                buyOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!IsLockBuy){
                            Toast.makeText(SpozBillingActivity.this,SpozBillingActivity.this.getResources().getString(R.string.changeGmail),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The chosen length is stored as "1", "6" or "12" before the flow starts,
                        // so it is already set while the purchase is in progress.
                        MyVariable.LAST_CONTRACT_TIME = "1";
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();
                        billingClient.launchBillingFlow(SpozBillingActivity.this, flowParams);
                    }
                });
                break;
            case 6:
                buySix.setVisibility(View.VISIBLE);
                buySix.setText(getString(R.string.textBinning_half_year).replace("%1$P", skuDetails.getPrice()));
                buySix.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!IsLockBuy){
                            Toast.makeText(SpozBillingActivity.this,SpozBillingActivity.this.getResources().getString(R.string.changeGmail),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        MyVariable.LAST_CONTRACT_TIME = "6";
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();
                        billingClient.launchBillingFlow(SpozBillingActivity.this, flowParams);
                    }
                });
                break;
            case 12:
                buyTwelve.setVisibility(View.VISIBLE);
                buyTwelve.setText(getString(R.string.textBinning_year).replace("%1$P", skuDetails.getPrice()));
                buyTwelve.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!IsLockBuy){
                            Toast.makeText(SpozBillingActivity.this,SpozBillingActivity.this.getResources().getString(R.string.changeGmail),Toast.LENGTH_SHORT).show();
                            return;
                        }
                        MyVariable.LAST_CONTRACT_TIME = "12";
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();
                        billingClient.launchBillingFlow(SpozBillingActivity.this, flowParams);
                    }
                });
                break;
        }
    }

    /**
     * Handles only purchases in the PURCHASED state. When an unacknowledged purchase has been
     * acknowledged, the progress indicator is shown and the acknowledge response code goes to
     * MyHandler, where 0 triggers a history query. Already acknowledged or pending purchases send
     * nothing and show no progress.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            accessToken = purchase.getPurchaseToken();
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(accessToken)
                        .build();

                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        String status=String.valueOf(billingResult.getResponseCode());
                        if(MyVariable.deBugMode)
                        Log.d(TAG, "on" +
                                " Acknowledge Purchase Response:" + status);
                        MyVariable.setStartingRun(getString(R.string.wait_connect_server), false, false, SpozBillingActivity.this);
                        myHandler.sendEmptyMessage(billingResult.getResponseCode());
                    }
                });
            } else {
                purchase.getPurchaseState();
            }
        }
    }

    /**
     * 查詢購買紀錄
     */
    private void getBeforePurchase(boolean IsSendCould) {
        // Asks Play for the subscription purchase history and reads the list only when the code is
        // OK and the list is non-null. Outside debug mode, the loop only formats each purchase
        // time, and nothing is stored or sent. In debug mode it also queries current subscriptions
        // synchronously once per history record.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> purchases) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (PurchaseHistoryRecord purchase : purchases) {
                        String p = MyVariable.longToString(purchase.getPurchaseTime(), "yyyy-MM-dd HH:mm:ss");

                        if(MyVariable.deBugMode){
                            Log.d(TAG, purchase.getOriginalJson());
                            Log.d(TAG, "DeveloperPayload：" + purchase.getDeveloperPayload());
                            Log.d(TAG, "Signature：" + purchase.getSignature());
                            Log.d(TAG, "hashCode：" + purchase.hashCode());
                            Log.d(TAG, "購買時間: " + p);
                            Log.d(TAG, "購買代號：" + purchase.getSkus().get(0));
                            Log.d(TAG, "購買token：" + purchase.getPurchaseToken());
                        }

                        if(MyVariable.deBugMode){
                            Purchase.PurchasesResult p2 = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                            Log.d(TAG, "Result getResponseCode:" + p2.getBillingResult().getResponseCode());
                            Log.d(TAG, "Result getResponseCode:" + p2.getBillingResult().getDebugMessage());
                            Log.d(TAG, "getResponseCode: " + p2.getResponseCode());


                            Purchase.PurchasesResult q1 = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                            List<Purchase> purchase2 = q1.getPurchasesList();
                            Log.d(TAG, "size:" + purchase2.size());
                            for (Purchase purchase1 : purchase2) {
                                if(MyVariable.deBugMode) {
                                    Log.d(TAG, "AutoRenewing:" + purchase1.isAutoRenewing());
                                    Log.d(TAG, "Acknowledged:" + purchase1.isAcknowledged());
                                    Log.d(TAG, "OrderId:" + purchase1.getOrderId());
                                    Log.d(TAG, "packageName:" + purchase1.getPackageName());
                                    Log.d(TAG, "Sku:" + purchase1.getSkus().get(0));
                                    Log.d(TAG, "PurchaseToken:" + purchase1.getPurchaseToken());
                                    Log.d(TAG, "DeveloperPayload:" + purchase1.getDeveloperPayload());
                                    Log.d(TAG, "PurchaseState:" + purchase1.getPurchaseState());
                                    Log.d(TAG, purchase1.getPurchaseTime() + " = " + MyVariable.longToString(purchase1.getPurchaseTime(), "yyyy-MM-dd HH:mm:ss"));

                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Acknowledges PURCHASED purchases the same way handlePurchase does, but here the acknowledge
     * result is only logged. The progress indicator and the upload below run for every purchase,
     * whatever its state, and they do not wait for the acknowledgement to finish.
     */
    private void buySuccess(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            accessToken = purchase.getPurchaseToken();
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(accessToken)
                        .build();

                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {


                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        String status=String.valueOf(billingResult.getResponseCode());
                        if(MyVariable.deBugMode)
                        Log.d(TAG, "on" +
                                " Acknowledge Purchase Response:" + status);
                    }
                });
            } else {
                purchase.getPurchaseState();
            }
        }

        MyVariable.setStartingRun(getString(R.string.wait_connect_server), false, false, SpozBillingActivity.this);
        uploadToDalritoCloud(purchase);
    }

    /**
     * The start is the purchase time in milliseconds, and the end adds 31, 186 or 372 days (1×31,
     * 6×31, 12×31). For example, a 6-month purchase at 1,000,000,000,000 ms gets 186×86,400,000 =
     * 16,070,400,000 ms added, giving 1,016,070,400,000 ms, apart from any daylight-saving shift
     * in the default time zone. Calendar.add on DAY_OF_YEAR carries over into the next year.
     */
    private void uploadToDalritoCloud(Purchase purchase) {

        String sD = "" + purchase.getPurchaseTime();
        long st = purchase.getPurchaseTime();
        Date stDate = new Date(st);
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        sdf1.format(stDate);

        // The contract type comes from the sku: getContractTime maps the suffixes "1", "6" and "c"
        // to "1", "6" and "12" months.
        String type = MyVariable.getContractTime(purchase.getSkus().get(0));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(stDate);
        // eD stays empty unless the type is "1", "6" or "12". In that case Long.parseLong(eD) below
        // throws NumberFormatException, so the sku must map to one of these three types.
        String eD = "";
        if (type.contentEquals("1")) {
            calendar.add(Calendar.DAY_OF_YEAR, 31);
            eD = "" + calendar.getTime().getTime();
        } else if (type.contentEquals("6")) {
            calendar.add(Calendar.DAY_OF_YEAR, 186);
            eD = "" + calendar.getTime().getTime();
        } else if (type.contentEquals("12")) {
            calendar.add(Calendar.DAY_OF_YEAR, 372);
            eD = "" + calendar.getTime().getTime();
        }

        if(MyVariable.deBugMode)
        Log.d(TAG, "sD:" + sD + "  eD:" + eD);


        // paykind "1" marks a Play purchase, while the QR path in createInputQRCode sends "2". The
        // config's gmail and email are both the encoded account from loginDataDB.
        config.setProduct_token(purchase.getPurchaseToken());

        config.setPaykind("1");

        String contractTime = MyVariable.getContractTime(purchase.getSkus().get(0));



        config.setGmail(loginDataDB.getData().getAccount_Encode());
        config.setEmail(loginDataDB.getData().getAccount_Encode());
        config.setContract_time(contractTime);

        // Both instants are formatted as "yyyy-MM-dd HH:mm:ss" for the record and the API call.
        // The raw milliseconds are kept in the record as well.
        String sDay = MyVariable.longToString(Long.parseLong(sD), "yyyy-MM-dd HH:mm:ss");
        String eDay = MyVariable.longToString(Long.parseLong(eD), "yyyy-MM-dd HH:mm:ss");
        if(MyVariable.deBugMode)
        Log.d(TAG, "sD:" + sDay + "  eD:" + eDay);

        // For a Play purchase the record stores topicCode as the product item, an empty QR string,
        // and the purchase token as both product_token and purchaseToken.
        spozBillingData.setLanguage(MyVariable.getSysLanguage());
        spozBillingData.setPaykind("1");
        spozBillingData.setStartday(sDay);
        spozBillingData.setStartTimeMillis(Long.parseLong(sD));
        spozBillingData.setEndday(eDay);
        spozBillingData.setExpiryTimeMillis(Long.parseLong(eD));
        spozBillingData.setEmail(loginDataDB.getData().getAccount_Encode());
        spozBillingData.setProduct_item(topicCode);
        spozBillingData.setContract_time(Integer.valueOf(contractTime));
        spozBillingData.setOrderid(purchase.getOrderId());
        spozBillingData.setGmail(loginDataDB.getData().getAccount_Encode());
        spozBillingData.setProduct_token(purchase.getPurchaseToken());
        spozBillingData.setQrcodestr("");
        spozBillingData.setSku(purchase.getSkus().get(0));
        spozBillingData.setPurchaseToken(purchase.getPurchaseToken());
        spozBillingData.setIsUpload(0);//設定為0 代表退出後，將會繼續去判斷是否上傳成功

        //先記錄到資料庫，有記錄者，代表準備要上傳雲端。
        spozBillingDB.insertData(spozBillingData);
        //將書本資訊上傳到另一台主機
        ApiConnection.putBilling_Contract(sDay, eDay, purchase.getOrderId(), topicCode, config, spozBillingData);

    }

    /**
     * Calls the Play Developer subscriptions endpoint with the subscription id and token as query
     * parameters. The bearer token is GoogleToken's access token, or config.getAccessToken() when
     * that is empty. The blocking OkHttp call and JSON parsing run in the background. Any
     * exception there, including a missing body or non-JSON text, yields null, and onPostExecute
     * then ends the progress indicator and calls config.setInitExpires_in().
     */
    private void getGooglePlayData(String SubscriptionID, String token) {
        String packageName = "com.example.billingapp";
        final String url = "https://www.googleapis.com/androidpublisher/v3/applications/packageName/purchases/subscriptions/subscriptionId/tokens/token?packageName=" + packageName + "&subscriptionId=" + SubscriptionID + "&token=" + token;

        Log.d(TAG, "url:" + url);
        String accessToken = GoogleToken.getMyAccessToken();
        Log.d(TAG, "productId: " + SubscriptionID);
        Log.d(TAG, "token: " + token);


        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... strings) {
                OkHttpClient client = new OkHttpClient();

                // The GoogleToken value is read on the calling thread when the method runs. Only
                // the config fallback is read in the background.
                String finalReq = accessToken;
                if (accessToken.contentEquals("")) {
                    finalReq = config.getAccessToken();
                }
                Request request = new Request.Builder()
                        .header("Authorization", "Bearer " + finalReq)
                        .url(url)
                        .build();

                try {
                    String ret = client.newCall(request).execute().body().string();

                    JSONObject obj = new JSONObject(ret);
                    return obj;
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject obj) {
                if (obj == null) {
                    // request or parsing failed
                    MyVariable.setCompletingRun();
                    config.setInitExpires_in();
                    return;
                }
                if(MyVariable.deBugMode)
                Log.d(TAG, "上傳結果：" + obj.toString());
                // The response must contain startTimeMillis, expiryTimeMillis and orderId. A
                // missing key makes getString throw JSONException, which is handled the same way
                // as a null response.
                try {
                    // Here the start and expiry come straight from Google's response, not from the
                    // fixed 31-day month arithmetic used in uploadToDalritoCloud.
                    String startTimeMillis = obj.getString("startTimeMillis");
                    String expiryTimeMillis = obj.getString("expiryTimeMillis");

                    config.setProduct_token(token);
                    config.setPaykind("1");

                    // The email is read before the config is changed and then written back
                    // unchanged by setEmail below.
                    String email = config.getEmail();
                    String contractTime = "";
                    if (chooseItem == 1) {
                        contractTime = MyVariable.getContractTime(SubscriptionID);
                    } else {
                        contractTime = MyVariable.getContractTime(SubscriptionID);
                    }

                    // Unlike uploadToDalritoCloud, the config gmail here is the encrypted Google
                    // account name, while the record's gmail is the plain name.
                    config.setGmail(ApiEncrypt.encryptData("" + GoogleToken.getMyAccount().name));
                    config.setEmail(email);
                    config.setContract_time(contractTime);

                    String sD = MyVariable.longToString(Long.parseLong(startTimeMillis), "yyyy-MM-dd HH:mm:ss");
                    String eD = MyVariable.longToString(Long.parseLong(expiryTimeMillis), "yyyy-MM-dd HH:mm:ss");
                    String orderId = obj.getString("orderId");

                    spozBillingData.setLanguage(MyVariable.getSysLanguage());
                    spozBillingData.setPaykind("1");
                    spozBillingData.setStartday(sD);
                    spozBillingData.setStartTimeMillis(Long.parseLong(""+startTimeMillis));
                    spozBillingData.setEndday(eD);
                    spozBillingData.setExpiryTimeMillis(Long.parseLong(""+expiryTimeMillis));
                    spozBillingData.setEmail(loginDataDB.getData().getAccount_Encode());
                    spozBillingData.setProduct_item(topicCode);
                    contractTime = MyVariable.getContractTime(SubscriptionID);
                    spozBillingData.setContract_time(Integer.valueOf(contractTime));
                    spozBillingData.setOrderid(orderId);
                    spozBillingData.setGmail(GoogleToken.getMyAccount().name);
                    spozBillingData.setProduct_token(token);
                    spozBillingData.setQrcodestr("");
                    spozBillingData.setSku(SubscriptionID);
                    spozBillingData.setPurchaseToken(token);
                    spozBillingData.setIsUpload(0);//設定為0 代表退出後，將會繼績去判斷是否上傳成功

                    //先記錄到資料庫，有記錄者，代表準備要上傳雲端。
                    spozBillingDB.insertData(spozBillingData);
                    //將書本資訊上傳到另一台主機
                    ApiConnection.putBilling_Contract(sD, eD, orderId, topicCode, config, spozBillingData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyVariable.setCompletingRun();
                    config.setInitExpires_in();
                }

            }
        }.execute(url);
    }

    /**
     * Waits 3000 ms and then calls GoMain, which waits another 3000 ms. That makes about 6 seconds
     * from the contract update to the topic menu. new Handler() binds to the calling thread's
     * looper.
     */
    @Override
    public void SuccessfulContractUpdate() {
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GoMain();
            }
        }, 3000);
    }






    /**
     * After 3 seconds it ends the progress indicator, opens the topic menu and finishes this
     * screen. A direct call therefore gives a single 3-second delay.
     */
    public void GoMain() {
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyVariable.setCompletingRun();
                startActivity(new Intent(SpozBillingActivity.this, TopicMenuActivity.class));
                finish();
            }
        }, 3000);

    }



    /**
     * msg.what carries a Play Billing response code: 0 OK, 1 user canceled, 2 service unavailable,
     * 3 billing unavailable, 4 item unavailable, 6 error, 7 item already owned, 8 item not owned.
     * Code 5 and any unlisted code do nothing. The handler is created in initParam on the main
     * thread, so its toasts run there even when billing callbacks post from elsewhere.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Both branches query the purchase history, no matter what accessToken holds at
                // this point.
                case 0:
                    if(MyVariable.deBugMode)
                    Log.d(TAG, "購買成功 accessToken:" + accessToken);
                    if (!accessToken.contentEquals("")) {
                        getBeforePurchase(true);
                    } else {
                        getBeforePurchase(true);
                    }
                    break;
                //取消交易
                case 1:
                    // Handle an error caused by a user cancelling the purchase flow.
                    Toast.makeText(SpozBillingActivity.this, "取消交易", Toast.LENGTH_SHORT).show();
                    break;
                //網路連接斷開
                case 2:
                    Toast.makeText(SpozBillingActivity.this, "網路連接斷開", Toast.LENGTH_SHORT).show();
                    break;
                //裝置不支援內購
                case 3:
                    Toast.makeText(SpozBillingActivity.this, "此裝置不支援內購", Toast.LENGTH_SHORT).show();
                    break;
                //該商品不再出售
                case 4:
                    Toast.makeText(SpozBillingActivity.this, "該商品不再出售", Toast.LENGTH_SHORT).show();
                    break;
                //api 操作期間出现严重错误
                case 6:
                    // Codes 6 to 8 are only logged, and only in debug mode, so the user sees no
                    // message for them.
                    if(MyVariable.deBugMode)
                    Log.e("meSodaBilling", "error: API 操作期间出现严重错误");
                    break;
                //未能购买，因为已经拥有此商品
                case 7:
                    if(MyVariable.deBugMode)
                    Log.e("meSodaBilling", "error: 未能购买，因为已经拥有此商品");
                    break;
                //未能消费，因为尚未拥有此商品
                case 8:
                    if(MyVariable.deBugMode)
                    Log.e("meSodaBilling", "error: 未能消费，因为尚未拥有此商品");
                    break;
            }
        }
    }
}
