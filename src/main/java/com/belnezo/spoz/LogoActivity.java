/*
 * Startup screen that runs one-time local database repairs and then decides which screen the user
 * sees next. onCreate upgrades stored data according to Config's check number and history-fix
 * flag, and starts a CSV upload service when read/write permission is held. Each onStart calls
 * initAPI. When spoz_type is 2, it queries customer status through CustStatus and passes through
 * setUserAdd, setCallAPI9_16 and setTOPContractCheck to choose a ReadyGoPAGE. For other types it
 * starts CheckVersionIntentService and waits for that service's local broadcast, whose "states"
 * extra leads to initParam, an update prompt or a no-network prompt. setGoNextPage carries out
 * whatever target readyGoPAGE holds, unless a SQL format update is still due.
 */
package com.belnezo.spoz;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.BindPlayerData;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.RankingDate;
import com.belnezo.spoz.data.ThirtyAI_RawData;
import com.belnezo.spoz.db.CoursePathCSVDB;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.SpozContractDB;
import com.belnezo.spoz.db.ThirtyAI_RawDataDB;
import com.belnezo.spoz.library.CSVFile;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.preferences.GuidePreferences;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.AllVideoDownloadService;
import com.belnezo.spoz.service.CheckVersionIntentService;
import com.belnezo.spoz.service.UploadCSVFilesIntentService;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.brinotor.toputil.CustBean;
import net.brinotor.toputil.CustStatus;

import util.DownloadUtil;

public class LogoActivity extends BaseActivity {
    /**
     * Delay in milliseconds before startTimer runs executeAutoLogin: 3000 ms, so auto-login starts
     * about three seconds after initParam.
     */
    private static final int TIME = 3000;
    /**
     * Request code for the guide screen; onActivityResult matches on it.
     */
    private static final int REQUEST_GUIDE = 1002;

    /**
     * Set by goNextPage, setTOPContractCheck or onActivityResult, and read only when the runnable
     * posted by setGoNextPage runs, so it must hold the intended target before setGoNextPage is
     * called.
     */
    private ReadyGoPAGE readyGoPAGE;

    @BindView(R.id.bg_ll)
    LinearLayout bg_ll;
    @BindView(R.id.loading_text)
    TextView debugText;
    @BindView(R.id.bg_iv)
    ImageView bgIv;

    private Timer timer;
    /**
     * Set when the user opens Wi-Fi settings from the no-network dialog. The next initParam then
     * calls goNextPage at once instead of starting the timer, and resets the flag to false.
     */
    private boolean isToSettings;
    /**
     * Kept as fields so onStop can dismiss whichever dialog is open; onStart runs the checks again
     * anyway.
     */
    AlertDialog noNetworkAlert,needUpdateAlert;



    /**
     * Stays null until initAPI takes the version-check branch, so onStop and onDestroy unregister
     * only when registration happened.
     */
    private LocalBroadcastManager mLocalBroadcastManager = null;
    private Intent mIntent;
    private IntentFilter intentFilterNew;
    /**
     * Receives the CheckVersionIntentService result; the "states" extra alone chooses the next
     * step, and the action is logged only in debug mode.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String states = intent.getStringExtra("states");

            if (MyVariable.deBugMode) {
                Log.d("測試LogoOnReceive", "action=" + action);
            }

            if (MyVariable.deBugMode) {
                Log.d("測試LogoOnReceive", "states=" + states);
            }

            // "needUpdate" blocks startup only while Global.IsCheckPosition is true; initAPI
            // clears that flag when a launch intent exists for the package it checks, and startup
            // then continues as if the app were up to date. Any state other than "needUpdate" or
            // "isNewest" is treated as no network.
            if (states.equals("needUpdate")) {
                if (Global.IsCheckPosition) {
                    showNeedUpdateAlert();
                } else {
                    initParam();
                }
            } else if (states.equals("isNewest")) {
                initParam();
            } else{
                showNoNetworkAlert();
            }



        }
    };

    /**
     * Sent to the billing screen as the "BillingState" extra.
     */
    private Global.TOPBillingState topBillingState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        ButterKnife.bind(this);

        DownloadUtil.closeResponseDownloadRequest = false;

        setPageName(BaseActivity.pageName.LogoActivity);

        Parameter.IsFirstLoading = true;

        // MyVariable.isFirstOpenApp is set to true here only when Parameter.IsOpenDailyTask()
        // returns false; otherwise it keeps its current value.
        if (!Parameter.IsOpenDailyTask()) {
            MyVariable.isFirstOpenApp = true;
        }

        Config mConfig = Config.getInstance(this);
        // 修復DB
        if (mConfig.getCheckDB() == 15) {
            CoursePathCSVDB mCoursePathCSVDB = new CoursePathCSVDB(this);
            mCoursePathCSVDB.setBuild();
            mCoursePathCSVDB.close();
            mConfig.setCheckDB(16);
        } else if (mConfig.getCheckDB() < 15) {
            // Runs only for community builds with a logged-in account. The account's member rows
            // are read, setPrimaryKeyReturnZero is called, and the rows are inserted again. If
            // insertMultipleData returns false, history rows are not relinked.
            if (Global.IsCommunity) {
                LoginDataDB loginDataDB = new LoginDataDB(this);
                if (loginDataDB.isLogin()) {
                    ArrayList<MemberData> mMemberDataList;

                    MemberDataDB mMemberDataDB = new MemberDataDB(this);
                    mMemberDataList = mMemberDataDB.getDataByAccount(loginDataDB.getData().getAccount_Encode());
                    mMemberDataDB.setPrimaryKeyReturnZero();
                    if (mMemberDataDB.insertMultipleData(mMemberDataList)) {
                        HistoryDataDB historyDataDB = new HistoryDataDB(this);
                        for (MemberData data : mMemberDataList) {
                            // The first argument is the id the member row has after reinsertion,
                            // found by encoded member code. The second is the id that row had in
                            // the list read before reinsertion.
                            historyDataDB.setFixHistory(String.valueOf(mMemberDataDB.getMember(data.getMemberCode_Encode()).getId()), String.valueOf(data.getId()));
                        }
                    }
                }
            }


            CoursePathCSVDB mCoursePathCSVDB = new CoursePathCSVDB(this);
            mCoursePathCSVDB.setBuild();
            mCoursePathCSVDB.close();
            mConfig.setCheckDB(16);
        }

        // One-time pass guarded by an empty FixHistorySQL setting. The flag is written as "1"
        // before the loop, so the pass is never repeated, even if the loop stops part way.
        if (mConfig.getFixHistorySQL().contentEquals("")) {
            mConfig.setFixHistorySQL("1");

            HistoryDataDB mHistoryDataDB = new HistoryDataDB(this);
            String whereClause = "start_time=?";
            String[] blank = new String[]{""};
            // Each history row whose start_time matches the empty string is written back through
            // updateDataStartTime with start time set again to "".
            ArrayList<HistoryData> mHistoryDataList = mHistoryDataDB.getDataWhere(whereClause, blank);
            for (HistoryData data : mHistoryDataList) {
                data.setStartTime("");
                mHistoryDataDB.updateDataStartTime(data);
            }
            mHistoryDataDB.close();
        }

        // The upload service starts only with storage permission, and receives an empty pending
        // list and an empty "RawDataList" extra.
        if (getHaveReadWritePermissions()) {
            mIntent = new Intent(this, UploadCSVFilesIntentService.class);
            UploadCSVFilesIntentService.putWaitUploadCSF(new ArrayList<>());
            mIntent.putExtra("RawDataList", new ArrayList<ThirtyAI_RawData>());
            startService(mIntent);
        }

        // The debug view is hidden from the start; setDebugText still appends to it when deBugMode
        // is on.
        debugText.setVisibility(View.GONE);
    }

    /**
     * Builds one CSV file through CSVFile.buildFile for each member stored under a fixed encoded
     * account, and logs progress as sort/total; with four members the log runs "1/4" to "4/4".
     */
    private void setBuildCSV() {
        MemberDataDB mDB = new MemberDataDB(this);
        ArrayList<MemberData> mArray = mDB.getDataByAccount("HSX8jmJIEUNpLe/YjlVUyg==");
        int total = mArray.size();
        int sort = 1;

        for (MemberData data : mArray) {
            CSVFile mCSVFile = new CSVFile();
            mCSVFile.setActivity(this);
            mCSVFile.buildFile(data.getMemberId(), data.getName_Decode(), data);

            Log.d("SPOZ", "呼叫建制" + sort + "/" + total);
            sort++;
        }
    }

    /**
     * Sends every stored history row through setSpozOneTrainingRecords in a loop without waiting
     * for replies. Replies arrive in callbacks, so they can finish in any order.
     */
    private void setReUpdateHistory() {
        MemberDataDB mDB = new MemberDataDB(this);
        HistoryDataDB mHistoryDB = new HistoryDataDB(this);
        ArrayList<HistoryData> HisArray = mHistoryDB.getAllHistory();
        final int total = HisArray.size();
        // A one-element array lets the anonymous listener change the counter. Only successes
        // increase it; both failure callbacks do nothing, so the last log can show fewer than
        // total.
        final int[] sort = {0};

        for (HistoryData data : HisArray) {
            ApiConnection.setSpozOneTrainingRecords(this, data, new ApiConnection.OnSpozTrainingRecordsListener() {
                @Override
                public void onRequestSuccess(ArrayList<RankingDate> rankingArray, ArrayList<HistoryData> historyDataList) {
                    sort[0]++;
                    Log.d("SPOZ", "上傳完成" + sort[0] + "/" + total);
                }

                @Override
                public void onRequestFail(String message) {

                }

                @Override
                public void onNetworkOrServerFailed(String message) {

                }
            });
        }
    }

    private void setFixHistoryData(){
        ThirtyAI_RawDataDB mThirtyAIRawData = new ThirtyAI_RawDataDB(this);
        HistoryDataDB mHistoryDataDB = new HistoryDataDB(this);
        MemberDataDB mMemberDataDB = new MemberDataDB(this);
        // total is a fixed figure used only in the progress log. sort starts at 0 and is logged
        // before it increases, so the first line reads "0/133".
        int total = 133;
        int sort = 0;
        long[] code = new long[]{
            1637043043,
            1637042913,
            1636944965,
            1636944829,
            1636944722,
            1636943045,
            1636942675,
            1636942518,
            1636942435,
            1636096100,
            1636096018,
            1635907661,
            1635907505,
            1635907422,
            1635906982,
            1635906826,
            1635906744,
            1635906314,
            1635906157,
            1635906075,
            1635905535,
            1635905378,
            1635905297,
            1635904750,
            1635388461,
            1635388305,
            1635388223,
            1635387721,
            1635387565,
            1635387482,
            1635386933,
            1635386777,
            1635386695,
            1635385921,
            1635385764,
            1635385681,
            1635302839,
            1635302682,
            1635302600,
            1635302125,
            1635301968,
            1635301885,
            1635301179,
            1607918980,
            1609988425,
            1610521886,
            1615194247,
            1615342388,
            1615863283,
            1615863457,
            1615863660,
            1615865906,
            1615865995,
            1616142215,
            1616142549,
            1616738835,
            1616740234,
            1616740488,
            1616740617,
            1616740758,
            1616744589,
            1616744762,
            1616744856,
            1628046610,
            1633069998,
            1633070505,
            1633482122,
            1633482201,
            1633482357,
            1633504125,
            1633504206,
            1633504362,
            1633504687,
            1633504926,
            1633505006,
            1633505162,
            1633505383,
            1633505659,
            1633572885,
            1633572967,
            1633573123,
            1633573548,
            1633573629,
            1633573785,
            1633574449,
            1633574531,
            1633574687,
            1633575152,
            1633575233,
            1633575388,
            1634174860,
            1634175093,
            1634175334,
            1634175856,
            1634176008,
            1634176164,
            1634176659,
            1634176740,
            1634176896,
            1634177499,
            1634177581,
            1634177737,
            1634290919,
            1634291176,
            1634291257,
            1634291412,
            1634298574,
            1634299028,
            1634299131,
            1634299998,
            1634300170,
            1634696518,
            1634696599,
            1634696754,
            1634697051,
            1634697131,
            1634782090,
            1634782355,
            1634782355,
            1634782856,
            1634782938,
            1634783094,
            1634783773,
            1634783853,
            1634784009,
            1634784459,
            1634784540,
            1634784696,
            1635299573,
            1635299655,
            1635299812,
            1635300940,
            1635301022,
        };

        // Each code is looked up as written in the list, so a code listed twice is processed
        // twice.
        for (long lng:code) {
            ArrayList<ThirtyAI_RawData> mArray = mThirtyAIRawData.getItem(lng);
            for (ThirtyAI_RawData data : mArray) {
                String features = data.getFeatureRecords();
                // split("\n") drops trailing empty strings, so only blank lines inside the text
                // reach the calAnalysysData branch with six zeros. Every other line must have at
                // least seven comma-separated fields, numeric from index 1 to 6; field 0 is not
                // used. Example: "a,1,2,3,4,5,6" gives setFixAnalysysData(1.0, 2.0, 3.0, 4.0, 5.0,
                // 6.0). A shorter line or a non-numeric field throws.
                String[] feature = features.split("\n");
                BindPlayerData mBindPlayerData = new BindPlayerData();
                // The member is found by the raw row's member code; its id, together with the
                // training code, selects the history rows to update below.
                MemberData member = mMemberDataDB.getMember(data.getMemberCode());
                mBindPlayerData.setMemberData(member);

                for (String feat : feature) {
                    if (!feat.contentEquals("")) {
                        String[] value = feat.split(",");
                        mBindPlayerData.setFixAnalysysData(Double.valueOf(value[1]), Double.valueOf(value[2]), Double.valueOf(value[3]), Double.valueOf(value[4]), Double.valueOf(value[5]), Double.valueOf(value[6]));
                    } else {
                        mBindPlayerData.calAnalysysData(0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
                    }
                }

                ArrayList<HistoryData> HisArray = mHistoryDataDB.getDataWhere("member_id=? and training_code=?", new String[]{String.valueOf(member.getId()), String.valueOf(lng)});

                // Every matching history row gets the same four max and average sensor values and
                // is written back through insertDataFromServer.
                for(HistoryData his:HisArray){
                    his.setMaxGsensor(mBindPlayerData.getMaxGsensor());
                    his.setMaxGyroscope(mBindPlayerData.getMaxGyroscope());
                    his.setAvgGsensor(mBindPlayerData.getAvgGsensor());
                    his.setAvgGyroscope(mBindPlayerData.getAvgGyroscope());
                    mHistoryDataDB.insertDataFromServer(his);
                }

                Log.d("SPOZ", "MemberID：" + member.getId() + "\nMaxGsensor：" + mBindPlayerData.getMaxGsensor() + "\nMaxGyroscope：" + mBindPlayerData.getMaxGyroscope() + "\nAvgGsensor：" + mBindPlayerData.getAvgGsensor() + "\nAvgGyroscope：" + mBindPlayerData.getAvgGyroscope());
            }
            Log.d("SPOZ","上傳完成" + sort + "/" + total);
            sort++;
        }

        Log.d("SPOZ","執行結束");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the return from Wi-Fi settings, so the status query or
        // the version check and receiver registration repeat each time the screen becomes visible.
        initAPI();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling the timer and unregistering the receiver stops a pending auto-login or a late
        // broadcast from navigating while the screen is hidden.
        cancelTimer();
        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager.unregisterReceiver(receiver);
        }
        if (needUpdateAlert != null) {
            needUpdateAlert.dismiss();
        }
        if (noNetworkAlert != null) {
            noNetworkAlert.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is set to null after unregistering, so this block runs at most once per
        // activity.
        if(receiver != null) {
            if (mLocalBroadcastManager != null) {
                mLocalBroadcastManager.unregisterReceiver(receiver);
            }
            receiver = null;
        }
        MyAlert.closeAlertDialog();
    }

    /**
     * Reached from the version-check broadcast. It makes sure a guest member exists, then either
     * continues at once (after a trip to Wi-Fi settings) or waits for the timer. In tapiaMode it
     * also seeds a login record.
     */
    @Override
    protected void initParam() {
        if (MyVariable.deBugMode)
            Log.d("1213", "logoAct initParam");

        MemberDataDB mMemberDataDB = new MemberDataDB(this);
        mMemberDataDB.initGuestMember();
        mMemberDataDB.close();

        if (isToSettings) {
            if (MyVariable.deBugMode)
                Log.d("lulu", "isToSettings:" + isToSettings);

            goNextPage();
        } else {
            startTimer();
        }
        isToSettings = false;

        if(MyVariable.tapiaMode)
            TapiaLogin();
    }

    /**
     * Inserts the fixed login record only when LoginDataDB.notLogin() is true; otherwise stored
     * login data is left as is.
     */
    private void TapiaLogin()
    {
        LoginDataDB database=new LoginDataDB(getApplicationContext());
        if(database.notLogin()){
            LoginData loginData=new LoginData("tester@company.example","PASSWORD_PLACEHOLDER","Tester","34","");
            database.insertData(loginData);
        }
    }

    /**
     * 初始化 TOP、OTT 參數
     */
    private void initAPI() {
        // spoz_type 2 uses the customer-status path; any other value uses the version-check
        // service. Within type 2, when the last main-loading date equals today's GatDate value and
        // a login exists, the short path maps the status code and goes straight to
        // setTOPContractCheck. Otherwise the full path registers the user through setUserAdd
        // first.
        if (Global.spoz_type == 2)
        {
            String lastMainDate = Config.getInstance(this).getLAST_LOADING_MAIN();
            String now = MyVariable.GatDate();
            LoginDataDB loginDataDB = new LoginDataDB(this);
            boolean not_login = loginDataDB.notLogin();
            if (lastMainDate.contentEquals(now) && !not_login) {
                new CustStatus().getCustStatus(this, new CustStatus.CustCallback() {
                    @Override
                    public void onResult(CustBean bean, String msg) {
                        String code = "";
                        // A null bean means the status query returned nothing; the dialog's button
                        // leaves the app.
                        if (bean == null) {
                            MyAlert.showTOPServiceException(LogoActivity.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    leaveApp();
                                }
                            });
                            return;
                        }
                        String CustNo = bean.getUserId();
                        code = bean.getCode();
                        // Integer.valueOf throws on a non-numeric code. Codes 5, 6 and 7 map to
                        // not_purchased, expired and bought; any other number leaves
                        // TOP_Purchase_Status unchanged.
                        int result = Integer.valueOf(code);
                        switch (result) {
                            case 5:
                                TOP_Purchase_Status = TOPPurchaseStatus.not_purchased;
                                break;
                            case 6:
                                TOP_Purchase_Status = TOPPurchaseStatus.expired;
                                break;
                            case 7:
                                TOP_Purchase_Status = TOPPurchaseStatus.bought;
                                break;

                        }

                        setTOPContractCheck(CustNo);

                    }
                });
            } else {
                new CustStatus().getCustStatus(this, new CustStatus.CustCallback() {
                    @Override
                    public void onResult(CustBean bean, String msg) {
                        if (bean == null) {
                            MyAlert.showTOPServiceException(LogoActivity.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    leaveApp();
                                }
                            });

                            return;
                        }
                        String CustName = bean.getUserName();
                        String CustNo = bean.getUserId();
                        String Edate = bean.getEdate();

                        // These lines only reach the screen text in deBugMode, because
                        // setDebugText ignores them otherwise.
                        setDebugText("========================================");
                        setDebugText("UserName：" + CustName);
                        setDebugText("UserId：" + CustNo);
                        setDebugText("Edate：" + Edate);
                        setDebugText("Sdate：" + bean.getSdate());
                        setDebugText("========================================");

                        String code = bean.getCode();
                        int result1 = Integer.valueOf(code);
                        switch (result1) {
                            case 5:
                                TOP_Purchase_Status = TOPPurchaseStatus.not_purchased;
                                break;
                            case 6:
                                TOP_Purchase_Status = TOPPurchaseStatus.expired;
                                break;
                            case 7:
                                TOP_Purchase_Status = TOPPurchaseStatus.bought;
                                break;

                        }
                        // An empty user id shows the service dialog, but its button continues to
                        // goNextPage, unlike the null-bean case, which leaves the app.
                        if (!CustNo.contentEquals("")) {
                            setUserAdd(bean);
                        } else {
                            MyAlert.showTOPServiceException(LogoActivity.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    goNextPage();
                                }
                            });

                        }
                    }
                });
            }
        } else {
            // The receiver is registered before the service starts, so the result broadcast can be
            // received as soon as the service sends it.
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            intentFilterNew = new IntentFilter();
            intentFilterNew.addAction("CheckVersionIntentService");
            mLocalBroadcastManager.registerReceiver(receiver, intentFilterNew);
            mIntent = new Intent(LogoActivity.this, CheckVersionIntentService.class);
            startService(mIntent);

            PackageManager pm = getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage("a.i.taiwantable");
            // Global.IsCheckPosition is cleared only when a launch intent exists for that package;
            // otherwise it keeps its current value and only build details are logged in debug
            // mode.
            if (launchIntent != null) {
                Global.IsCheckPosition = false;
            } else {
                String RELEASE = Build.VERSION.RELEASE;
                if (MyVariable.deBugMode)
                    Log.d("LuLu", "RELEASE:" + RELEASE + "    SDK:" + Build.VERSION.SDK + "    SECURITY_PATCH:" + Build.VERSION.SECURITY_PATCH);
            }
        }
    }

    /**
     * With a login (is_not_login false), a non-empty user id continues to setUserAdd and an empty
     * one leaves the app. Without a login it only stores the encrypted company-partner account and
     * goes no further.
     */
    private void getStateTOP_OTT(boolean is_not_login) {
        new CustStatus().getCustStatus(this, new CustStatus.CustCallback() {
            @Override
            public void onResult(CustBean bean, String msg) {
                if (bean == null) {
                    MyAlert.showTOPServiceException(LogoActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            leaveApp();
                        }
                    });
                    return;
                }
                String CustNo = bean.getUserId();
                if (!is_not_login) {
                    if (!CustNo.contentEquals("")) {
                        setUserAdd(bean);
                    } else {
                        MyAlert.showTOPServiceException(LogoActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                leaveApp();
                            }
                        });
                    }
                } else {
                    Parameter.setAccount(ApiEncrypt.encryptData(MyVariable.getCompanyPartners(CustNo)));
                }
            }
        });
    }

    /**
     * Decides from contracts for the account that are not yet past their deadline. For
     * not_purchased or expired, any such contract leads to setTOPContractCheck and none leads to
     * goNextPage. For bought, it goes to goNextPage only when one contract's deadline equals the
     * TOP end date; otherwise it calls setTOPContractCheck.
     */
    private void setCallAPI9_16(final CustBean bean, String account) {
        SpozContractDB mContractDB = new SpozContractDB(this);
        ArrayList<ExerciseServiceData> mArray = mContractDB.getUnDeadlineItem(account);
        final int count = mArray.size();
        boolean makeSureAPI16 = false;

        switch (TOP_Purchase_Status) {
            case not_purchased:
            case expired:
                if (count > 0)
                    setTOPContractCheck(bean.getUserId());
                else
                    goNextPage();
                break;
            case bought:
                if (count > 0) {
                    for (ExerciseServiceData contract : mArray) {
                        // Edate uses slashes and the stored deadline uses dashes, so "YYYY/MM/DD"
                        // is rewritten as "YYYY-MM-DD" before the string comparison; the first
                        // match stops the loop.
                        if (contract.getDeadline_date_YYYYMMDD().contentEquals(bean.getEdate().replace("/", "-"))) {
                            // 合約到期日與 TOP 相同
                            makeSureAPI16 = true;
                            break;
                        }
                    }
                    if (makeSureAPI16) {
                        goNextPage();
                    } else {
                        setTOPContractCheck(bean.getUserId());
                    }
                } else {

                    setTOPContractCheck(bean.getUserId());
                }

                break;
        }
    }

    /**
     * Both success callbacks store the encrypted partner account and continue to setCallAPI9_16;
     * the new-member callback first posts the returned data with healthPost. On failure, a stored
     * login lets startup continue; without one, the dialog closes this screen.
     */
    private void setUserAdd(final CustBean custBean) {

        final String name = custBean.getUserName();
        final String custNo = custBean.getUserId();
        if (MyVariable.deBugMode) Log.d("custBean", "setUserAdd");
        ApiConnection.setAddUser(LogoActivity.this, MyVariable.getCompanyPartners(custNo), name, new ApiConnection.OnGetTOPMemberListener() {
            @Override
            public void onRequestSuccess() {
                String companyPartners=MyVariable.getCompanyPartners(custNo);
                Parameter.setAccount(ApiEncrypt.encryptData(companyPartners));
                setCallAPI9_16(custBean, Parameter.getAccount());
            }

            @Override
            public void onRequestSuccessNewMember(String data) {
                ApiConnection.healthPost(data,null);
                String companyPartners=MyVariable.getCompanyPartners(custNo);
                Parameter.setAccount(ApiEncrypt.encryptData(companyPartners));
                setCallAPI9_16(custBean, Parameter.getAccount());
            }

            @Override
            public void onRequestFail(String message) {
                // After a request failure, the account is still derived from custNo and stored in
                // Parameter, as on success.
                LoginDataDB loginDataDB = new LoginDataDB(LogoActivity.this);
                boolean boo = loginDataDB.isLogin();
                loginDataDB.close();
                if (boo) {
                    setDebugText("會員無法取得，但有之前的登入紀錄");
                    String companyPartners = MyVariable.getCompanyPartners(custNo);
                    Parameter.setAccount(ApiEncrypt.encryptData(companyPartners));
                    setCallAPI9_16(custBean, Parameter.getAccount());
                }
                else {
                    MyAlert.showDalritoAddUser(LogoActivity.this, "失敗：" + message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LogoActivity.this.finish();
                        }
                    });
                }
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                // After a network failure, the encoded account from the stored login is passed
                // straight to setCallAPI9_16, and Parameter's account is not set here.
                LoginDataDB loginDataDB = new LoginDataDB(LogoActivity.this);
                if (loginDataDB.isLogin()) {
                    LoginData date=loginDataDB.getData();
                    setDebugText("網路問題，會員無法取得，但有之前的登入紀錄");
                    setCallAPI9_16(custBean,date.getAccount_Encode());
                } else {
                    MyAlert.showDalritoAddUser(LogoActivity.this, "網路錯誤：" + message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LogoActivity.this.finish();
                        }
                    });
                }
                loginDataDB.close();
            }
        });
    }

    /**
     * Stores the account first, because getUnDeadlineItem reads it back from Parameter. For
     * not_purchased or expired, remaining contracts open billing and none goes to goNextPage. For
     * bought, the order is reversed: no contract opens billing and any contract goes to
     * goNextPage. Example: bought with 0 contracts sets TOP_Billing and opens
     * SPOZBillingTOPActivity. This method never calls setCallAPI9_16, so the chain ends here.
     */
    private void setTOPContractCheck(String CustNo) {

        final String companyPartners = MyVariable.getCompanyPartners(CustNo);
        Parameter.setAccount(ApiEncrypt.encryptData(companyPartners));
        SpozContractDB mSpozContractDB = new SpozContractDB(this);
        ArrayList<ExerciseServiceData> mArray = mSpozContractDB.getUnDeadlineItem(Parameter.getAccount());
        final int mArraySize = mArray.size();

        switch (TOP_Purchase_Status) {
            case not_purchased:
            case expired:
                setDebugText("判斷未購買或合約過期");
                if (mArraySize > 0) {
                    readyGoPAGE = ReadyGoPAGE.TOP_Billing;
                    setGoNextPage();
                } else {
                    goNextPage();
                }
                break;
            case bought:
                setDebugText("前往建置新合約");
                // Set before the count check. When goNextPage follows, it replaces this target
                // with the guide or login target.
                readyGoPAGE = ReadyGoPAGE.TOP_Billing;
                if (mArraySize > 0) {
                    goNextPage();
                } else {
                    setGoNextPage();
                }
                break;
        }
    }

    /**
     * Cancels any earlier timer first, so only one auto-login is ever pending. TimerTask runs on a
     * background thread, and runOnUiThread moves executeAutoLogin to the main thread, which shows
     * dialogs and starts activities.
     */
    private void startTimer() {
        cancelTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        executeAutoLogin();
                    }
                });
            }
        }, TIME);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void executeAutoLogin() {
        // Without a connection the no-network dialog decides the next step instead of navigating.
        if (getCheckNetworkConnected()) {
            if (MyVariable.deBugMode)
                Log.d("lulu", "executeAutoLogin");
            goNextPage();
        } else {
            showNoNetworkAlert();
        }
    }

    /**
     * 依導覽設定前往導覽頁面或主頁面
     */
    private void goNextPage() {
        // For TOP or OTT builds, isAccountNotSame is cleared and the video download service starts
        // with DownloadWhat 1. After that the guide check depends only on isOpenGuide.
        if (Global.IsTOP || Global.IsOTT) {
            Parameter.isAccountNotSame = false;
            Intent intent = new Intent(this, AllVideoDownloadService.class);
            intent.putExtra("DownloadWhat", 1);
            startService(intent);
        }
        if (GuidePreferences.isOpenGuide(this) && !Parameter.isAccountNotSame) {
            setDebugText("出發去導覽頁面");
            readyGoPAGE = ReadyGoPAGE.DALRITO_Guide;
            setGoNextPage();
            return;
        }
        if (MyVariable.deBugMode)
            Log.d("lulu", "LogoActivity goNextPage");

        setDebugText("出發去主頁面");
        readyGoPAGE = ReadyGoPAGE.DALRITO_Login;
        setGoNextPage();
    }

    public void setGoNextPage() {
        // While the SQL update version is below 1, SQLUpdateFormat opens instead and readyGoPAGE
        // is ignored. Otherwise navigation is posted to run after 100 ms, and every branch
        // finishes this activity.
        if (Config.getInstance(this).getUpdateSQLVersion() < 1) {
            startActivity(new Intent(this, SQLUpdateFormat.class));
            finish();
        } else {
            setDebugText("5秒後前往下一個頁面");

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    switch (readyGoPAGE) {
                        case TOP_Billing:
                            Intent intent = new Intent(LogoActivity.this, SPOZBillingTOPActivity.class);
                            intent.putExtra("BillingState", topBillingState);
                            startActivity(intent);
                            finish();
                            break;
                        case DALRITO_Guide:
                            startActivityForResult(new Intent(LogoActivity.this, GuideActivity.class), REQUEST_GUIDE);
                            finish();
                            break;
                        case DALRITO_Login:
                            startActivity(new Intent(LogoActivity.this, LoginActivity.class));
                            finish();
                            break;
                    }
                }
            }, 100);
        }
    }

    /**
     * Only RESULT_OK from the guide marks it as read and moves on to the login target; any other
     * result code leaves the screen where it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GUIDE) {
            if (resultCode == RESULT_OK) {
                GuidePreferences.setReadGuide(this);
                readyGoPAGE = ReadyGoPAGE.DALRITO_Login;
                setGoNextPage();
            }
        }
    }

    /**
     * Possible targets for setGoNextPage: the billing screen, the guide, or the login screen.
     */
    private enum ReadyGoPAGE{
        TOP_Billing,
        DALRITO_Guide,
        DALRITO_Login
    }

    /**
     * 無網路無法繼續，但亦可跳過去首頁
     */
    private void showNoNetworkAlert() {
        // Does nothing if the activity is finishing. With simplify style on, it continues without
        // asking. Skip continues to goNextPage. Yes opens Wi-Fi settings and sets isToSettings, so
        // the initParam that follows the version check run by the next onStart goes straight on.
        if (!isFinishing()) {
            if (getConfig().getSimplifyStyle()) {
                goNextPage();
            } else {
                noNetworkAlert = new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(getString(R.string.please_connect_to_the_internet))
                        .setNegativeButton(getString(R.string.skip), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                goNextPage();
                            }
                        })
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                isToSettings = true;
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * The dialog cannot be cancelled: Cancel closes this screen. Yes opens the app's store listing
     * with the market scheme, and falls back to the web listing when no activity handles that
     * scheme (ActivityNotFoundException).
     */
    private void showNeedUpdateAlert() {
        if (!isFinishing()) {
            needUpdateAlert = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(getString(R.string.please_update_your_app))
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LogoActivity.this.finish();
                        }
                    })
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final String appPackageName = getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * 設定內部除錯文字，若 deBugMode = true 才會顯示畫面
     */
    public void setDebugText(String str) {
        // Appends only in deBugMode. Each call adds a newline before the text, so the first line
        // added follows a blank line after any existing text.
        if (MyVariable.deBugMode) {
            String origin = debugText.getText() + "\n" + str;
            debugText.setText(origin);
        }
    }
}
