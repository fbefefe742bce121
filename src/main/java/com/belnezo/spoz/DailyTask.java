/*
 * Android screen that shows the daily-task web page in a WebView, turns app-specific links from
 * that page into training runs, and makes sure each exercise video is on the device before handing
 * the day's list to a Bluetooth screen. On start, initParam reads the DailyState extra and
 * doingWhat acts on it; the Loading state parses the stored JSON, selects the member and calls
 * GoGame. GoGame asks checkVideoHaveDownload which items lack video data, files or a name, and
 * queues one item per video type. downloadVideo then fetches the queued items one at a time:
 * myHandler moves to the next index after each success and calls goBluetooth after the last. A
 * broadcast receiver chains the sync services by action name and retries a failed step while
 * needTryAgain allows it, and the download-progress callbacks add to a shared schedule counter
 * that viewHandler turns into a percentage. Static state in Parameter, Global and MyVariable
 * carries the day's data and flags between these steps and other screens.
 */
package com.belnezo.spoz;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.AIExerciseObject;
import com.belnezo.spoz.data.DailyData;
import com.belnezo.spoz.data.GroupVideoTimestampData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.db.GroupVideoTimestampDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.library.StringAnalysis;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.BLEGroupBindIntentService;
import com.belnezo.spoz.service.CheckAreaRankScoreIntentService;
import com.belnezo.spoz.service.CheckRankScoreIntentService;
import com.belnezo.spoz.service.GroupListIntentService;
import com.belnezo.spoz.service.GroupTeamIntentService;
import com.belnezo.spoz.service.SyncAreaIncomeIntentService;
import com.belnezo.spoz.service.SyncAreaMemberIntentService;
import com.belnezo.spoz.service.SyncIncomeIntentService;
import com.belnezo.spoz.service.SyncMemberIntentService;
import com.belnezo.spoz.service.TopicAreaIntentService;
import com.belnezo.spoz.view.CustomWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import util.DownloadUtil;

/**
 * Extends BaseActivity and relies on its inherited CanGoBackPage flag. That flag is set false when
 * the screen starts and true again once downloads finish or fail; the progress-callback methods
 * near the end override BaseActivity's versions.
 */
public class DailyTask extends BaseActivity {

    @BindView(R.id.progressBar_ll)
    RelativeLayout progressBarLl;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.progressBar_tv)
    TextView progressBarTv;
    @BindView(R.id.web)
    CustomWebView webView;

    /**
     * Percentage text next to the overlay bar, written together with the bar by
     * setProgressSchedule.
     */
    @BindView(R.id.progressSchedule)
    TextView progressSchedule;
    @BindView(R.id.start_bt)
    ImageView startBt;

    /**
     * Holds whichever service intent was started last, because each branch of the receiver
     * reassigns it; onPause stops only that service.
     */
    private Intent mIntent;
    private IntentFilter intentFilterNew;
    private LocalBroadcastManager mLocalBroadcastManager;

    private String TAG = "Tutu";

    /**
     * Page-load bar driven by MyWebChromeClient, separate from the download overlay bar bound
     * above.
     */
    ProgressBar progressBar_;
    /**
     * Last ordinary (non "com") URL the WebView went to or finished loading; swipe-to-refresh
     * reloads it.
     */
    private String nowURL_ = "";
    private boolean isCommunity = false;
    private String myAccount = "";

    /**
     * 判斷是否在下載視訊畫面圖檔
     */
    private boolean inDownloadLock = false;

    private SwipeRefreshLayout swipeRefresh;
    /**
     * Passed to ShareCommonAPI.synchronizeVideoData for each download, then cancelled and nulled
     * when that download completes or fails, so a new one is created before the next download.
     */
    private Timer timer;
    private Config myConfig;

    private static final int REQUEST_PERMISSION_CODE = 1;

    /**
     * Download queue built by checkVideoHaveDownload, holding at most one DailyData per video
     * type. It is static, so every instance shares it; it is replaced at the start of each check
     * and cleared after the last download.
     */
    private static ArrayList<DailyData> needDownloadItem = new ArrayList<>();
    private boolean isCancelLoading;

    /**
     * Drives the data-sync chain. Each service reports through an action named after itself, with
     * its result in the "states" extra. On the member path it runs SyncMember, then SyncIncome,
     * then CheckRankScore with TopicArea, then GroupList with GroupTeam. The area path runs
     * SyncAreaMember, then SyncAreaIncome, then CheckAreaRankScore with either BLEGroupBind or
     * TopicArea. A "showTryAgain" state restarts the same step while needTryAgain allows it;
     * otherwise the overlay is hidden.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String act = intent.getAction();
            String state = intent.getStringExtra("states");
            if (MyVariable.deBugMode)
                Log.d("測試0605", "get action:" + act);
            switch (act) {
                case "TopicAreaIntentService":
                    // Topic areas loaded, so the group list and group team services start next;
                    // GroupList's completion is what can lead on to GoGame.
                    if (state.equals("loadComplete")) {
                        mIntent = new Intent(DailyTask.this, GroupListIntentService.class);
                        startService(mIntent);
                        mIntent = new Intent(DailyTask.this, GroupTeamIntentService.class);
                        startService(mIntent);
                    } else if (state.equals("showTryAgain")) {
                        if (needTryAgain()) {
                            mIntent = new Intent(DailyTask.this, TopicAreaIntentService.class);
                            startService(mIntent);
                        } else {
                            setHiddenProgressBar();
                        }
                    } else
                        setHiddenProgressBar();
                    break;
                case "GroupListIntentService":
                    if (MyVariable.deBugMode)
                        Log.d("測試onReceive", "GroupListIntentService states=" + intent.getStringExtra("states"));
                    // GroupList ends the chain. When the screen is in the Loading state, every
                    // outcome (complete, out of retries, or any other state) still calls GoGame,
                    // so a failed sync does not block training; only a full completion records the
                    // loading date.
                    if (state.equals("loadComplete")) {
                        setHiddenProgressBar();
                        if (MyVariable.deBugMode)
                            Log.d("Tutu 126", "nowState:" + Parameter.nowState);
                        if (Parameter.nowState == Parameter.DailyState.Loading) {
                            myConfig.setLAST_LOADING_MAIN(MyVariable.GatDate());
                            MyVariable.isFirstOpenApp = false;
                            GoGame();
                        }
                    } else if (state.equals("showTryAgain")) {
                        if (needTryAgain()) {
                            mIntent = new Intent(DailyTask.this, GroupListIntentService.class);
                            startService(mIntent);
                            mIntent = new Intent(DailyTask.this, GroupTeamIntentService.class);
                            startService(mIntent);
                        } else {
                            setHiddenProgressBar();
                            if (Parameter.nowState == Parameter.DailyState.Loading) {
                                MyVariable.isFirstOpenApp = false;
                                GoGame();
                            }
                        }
                    } else {
                        setHiddenProgressBar();
                        if (Parameter.nowState == Parameter.DailyState.Loading) {
                            MyVariable.isFirstOpenApp = false;
                            GoGame();
                        }
                    }
                    break;

                case "GroupTeamIntentService":
                    if (MyVariable.deBugMode)
                        Log.d("測試onReceive", "GroupTeamIntentService states=" + intent.getStringExtra("states"));
                    break;
                case "SyncMemberIntentService":
                    if (MyVariable.deBugMode)
                        Log.d("測試onReceive", "SyncMemberIntentService states=" + intent.getStringExtra("states"));
                    // Member data synced, so income sync follows; the bar shows 60% and the
                    // "(1/2)" step.
                    if (state.equals("loadComplete")) {
                        mIntent = new Intent(DailyTask.this, SyncIncomeIntentService.class);
                        startService(mIntent);
                        setProgressSchedule(60);
                        setUploadProgressBarMessage(getString(R.string.downloading) + " (1/2)");
                    } else if (state.equals("notLogin")) {
                        startActivity(new Intent(DailyTask.this, TopicMenuActivity.class));
                        finish();
                    } else if (state.equals("noNetworkButOK")) {
                        MyVariable.isFirstOpenApp = false;
                        setHiddenProgressBar();
                    } else if (state.equals("showTryAgain")) {
                        if (needTryAgain()) {
                            mIntent = new Intent(DailyTask.this, SyncMemberIntentService.class);
                            startService(mIntent);
                        } else
                            setHiddenProgressBar();
                    }
                    break;
                case "SyncIncomeIntentService":
                    if (MyVariable.deBugMode)
                        Log.d("測試onReceive", "SyncIncomeIntentService states=" + intent.getStringExtra("states"));
                    // Income synced: checks the login score, starts rank-score checking and then
                    // the topic-area load, which continues the chain at TopicAreaIntentService.
                    if (state.equals("loadComplete")) {
                        ShareCommonAPI.checkLoginScore(getApplicationContext());
                        mIntent = new Intent(DailyTask.this, CheckRankScoreIntentService.class);
                        startService(mIntent);
                        setProgressSchedule(80);
                        setUploadProgressBarMessage(getString(R.string.downloading) + " (2/2)");
                        setProgressSchedule(0);
                        mIntent = new Intent(DailyTask.this, TopicAreaIntentService.class);
                        startService(mIntent);
                    } else if (state.equals("showTryAgain")) {
                        if (needTryAgain()) {
                            mIntent = new Intent(DailyTask.this, SyncIncomeIntentService.class);
                            startService(mIntent);
                        } else {
                            setHiddenProgressBar();
                        }
                    } else {
                        setHiddenProgressBar();
                    }
                    break;
                case "IncomeTypeDetailIntentService":
                    break;

                ///TOP///
                case "SyncAreaMemberIntentService":
                    if (MyVariable.deBugMode)
                        Log.d("測試onReceive", "SyncAreaMemberIntentService states=" + intent.getStringExtra("states"));
                    if (state.equals("loadComplete")) {
                        mIntent = new Intent(DailyTask.this, SyncAreaIncomeIntentService.class);
                        startService(mIntent);
                        setProgressSchedule(60);
                        setUploadProgressBarMessage(getString(R.string.downloading) + " (1/2)");
                    } else if (state.equals("notLogin")) {
                        setProgressSchedule(0);
                        setUploadProgressBarMessage(getString(R.string.downloading) + " (1/1)");
                        mIntent = new Intent(DailyTask.this, TopicAreaIntentService.class);
                        startService(mIntent);
                    } else if (state.equals("noNetworkButOK")) {
                        MyVariable.isFirstOpenApp = false;
                        setHiddenProgressBar();
                    } else if (state.equals("showTryAgain")) {
                        if (needTryAgain()) {
                            mIntent = new Intent(DailyTask.this, SyncAreaMemberIntentService.class);
                            startService(mIntent);
                        } else
                            setHiddenProgressBar();
                    }
                    break;
                case "SyncAreaIncomeIntentService":
                    if (MyVariable.deBugMode)
                        Log.d("測試onReceive", "SyncAreaIncomeIntentService states=" + intent.getStringExtra("states"));
                    if (state.equals("loadComplete")) {
                        mIntent = new Intent(DailyTask.this, CheckAreaRankScoreIntentService.class);
                        startService(mIntent);
                        // In the Community 3.0 build, the BLE group binding runs before the
                        // topic-area load, and its broadcast starts TopicArea below; other builds
                        // start TopicArea at once.
                        if (Global.IsCommunity30) {
                            mIntent = new Intent(DailyTask.this, BLEGroupBindIntentService.class);
                            startService(mIntent);
                        } else {
                            setUploadProgressBarMessage(getString(R.string.downloading) + " (2/2)");
                            setProgressSchedule(0);
                            mIntent = new Intent(DailyTask.this, TopicAreaIntentService.class);
                            startService(mIntent);
                        }
                    } else if (state.equals("onNetworkOrServerFailed")) {
                        setHiddenProgressBar();
                        showTryAgain();
                    } else if (state.equals("showTryAgain")) {
                        if (needTryAgain()) {
                            mIntent = new Intent(DailyTask.this, SyncAreaIncomeIntentService.class);
                            startService(mIntent);
                        } else {
                            setHiddenProgressBar();
                        }
                    }
                    break;
                // Any state from the BLE group bind moves on to the topic-area load; its result is
                // not checked.
                case "BLEGroupBindIntentService":
                    setUploadProgressBarMessage(getString(R.string.downloading) + " (2/2)");
                    setProgressSchedule(0);
                    mIntent = new Intent(DailyTask.this, TopicAreaIntentService.class);
                    startService(mIntent);
                    break;
                default:
                    if (MyVariable.deBugMode)
                        Log.d("測試onReceive", "default act=" + act);
            }
        }
    };

    /**
     * Failure counter shared by every retry in the receiver, so the three retries are a total
     * across all services, not three per service; only onDestroy resets it.
     */
    private int FailCount = 0;

    /**
     * Counts this failure and allows a retry while the total is at most three. The first three
     * calls return true (1, 2, 3 ≤ 3); the fourth returns false (4 > 3), and so does every later
     * call.
     */
    private boolean needTryAgain() {
        FailCount++;
        return FailCount <= 3;
    }

    /**
     * Steps through needDownloadItem after each download callback. arg2 == 0 means the item at
     * index arg1 finished. With three queued items, index 0 gives 2 > 0 and downloads index 1;
     * index 1 gives 2 > 1 and downloads index 2; index 2 gives 2 > 2, which is false, so the run
     * ends. Any other arg2 only hides the overlay.
     */
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.arg2 == 0) {
                int sort = msg.arg1;
                if (MyVariable.deBugMode)
                    Log.d("Tutu", "needDownloadItem:" + needDownloadItem.size());

                if (needDownloadItem.size() - 1 > sort) {
                    sort += 1;
                    int finalSort = sort;
                    // Waits two seconds before starting the next item; finalSort is copied because
                    // the Runnable can only capture an effectively final value.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (MyVariable.deBugMode)
                                Log.w("Tutu", "VideoType:" + needDownloadItem.get(finalSort).getVideoType());
                            downloadVideo(needDownloadItem.get(finalSort), finalSort);
                        }
                    },2000);
                }else{
                    // Last item done: unlocks the back button and the download lock, empties the
                    // queue and opens the Bluetooth screen for the next unfinished daily item, if
                    // there is one.
                    CanGoBackPage = true;
                    inDownloadLock = false;
                    needDownloadItem.clear();
                    DailyData nowDailyData = Parameter.getNextDailyData();
                    setHiddenProgressBar();
                    if(nowDailyData!=null) {
                        goBluetooth(getVideoDataDB(nowDailyData));
                    }
                }
            }else{
                setHiddenProgressBar();
            }
        }
    };
    /**
     * Ensures the download-failed alert appears at most once per checkVideoHaveDownload run; later
     * failures in the same run only hide the overlay through myHandler.
     */
    private boolean ShowAlert = false;
    private boolean InDaily = false;
    private String urlDaily = "";

    /**
     * Resets the shared retry counter so a new instance starts with fresh retries, and stops any
     * running downloads and the sync timer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MyVariable.deBugMode)
            Log.d("dailyTaskActivity", "onDestroy");
        FailCount = 0;
        DownloadUtil.get().cancelAllRequest();
        if(timer !=null) {
            timer.cancel();
            timer = null;
        }
        closeDialog();
    }

    /**
     * Stops receiving sync broadcasts and stops the last started service. Downloads and the timer
     * are also cancelled, so leaving this screen in the middle of a queue abandons it.
     */
    @Override
    protected void onPause() {
        if (MyVariable.deBugMode)
            Log.d("測試menu", "0203 onPause");

        if (mLocalBroadcastManager != null) {
            mLocalBroadcastManager.unregisterReceiver(receiver);
            stopService(mIntent);
        }
        if(timer!=null) {
            timer.cancel();
            timer = null;
        }
        DownloadUtil.get().cancelAllRequest();
        super.onPause();
    }

    /**
     * Runs on the UI thread, so it can be called from any thread.
     */
    private void showTryAgain() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (MyVariable.deBugMode)
                    Log.d(TAG, "1221 setHiddenProgressBar-5");
                setHiddenProgressBar();
            }
        });
    }

    /**
     * Sets the overlay bar and its text to the same value, for example 60 gives "60%".
     */
    private void setProgressSchedule(int progress) {
        progressBar.setProgress(progress);
        progressSchedule.setText(progress + "%");
    }

    /**
     * 顯示進度條
     *
     * @param msg 顯示文字
     */
    public void setProgressBar(String msg) {
        if (MyVariable.deBugMode)
            Log.d(TAG, "1221 setProgressBar");
        // Calling setOnClickListener, even with null, marks the overlay clickable, so it absorbs
        // touches meant for the views beneath while shown.
        progressBarLl.setVisibility(View.VISIBLE);
        progressBarLl.setOnClickListener(null);
        progressBar.setVisibility(View.VISIBLE);
        progressBarTv.setText(msg);
    }

    /**
     * Changes only the text; the overlay's visibility stays as it was.
     */
    public void setUploadProgressBarMessage(String msg) {
        progressBarTv.setText(msg);
    }

    /**
     * 影藏進度條
     */
    public void setHiddenProgressBar() {
        if (MyVariable.deBugMode)
            Log.d(TAG, "1221 setHiddenProgressBar");
        // GONE removes the overlay from layout; the text is cleared so a later setProgressBar
        // starts clean.
        progressBarLl.setVisibility(View.GONE);
        progressBarLl.setOnClickListener(null);
        progressBar.setVisibility(View.GONE);
        progressBarTv.setText("");
    }

    /**
     * Loads the member's daily-task page built from the API base URL, the "mem_code" extra and the
     * app language. It returns without loading when the intent has no extras. Clearing
     * IsUnbuiltCourses stops onPageFinished from calling this again on the next page.
     */
    private void goToCourses() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null)
            return;
        String mem_code = bundle.getString("mem_code");
        String lang = BaseApplication.language;
        String url = getString(R.string.api_url) + "/spoz/login/member_daily_task/" + mem_code + "/" + lang;
        showDialog();
        webView.loadUrl(url);
        Global.IsUnbuiltCourses = false;
    }

    /**
     * Reads the DailyState passed in the "Daily" extra into the shared Parameter.nowState; this
     * may be null when the extra is absent.
     */
    private void initAPI() {
        Parameter.nowState = (Parameter.DailyState) getIntent().getSerializableExtra("Daily");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_task);
        ButterKnife.bind(this);
        setPageName(pageName.DailyTask);
        // Runs after ButterKnife.bind, because initParam uses the bound views.
        initParam();
    }

    @Override
    protected void initParam() {
        MyVariable.NowActivity = DailyTask.this;
        // Locks the inherited back-page flag until a download run finishes or fails, or there is
        // nothing to download.
        CanGoBackPage = false;
        myConfig = Config.getInstance(this);

        timer = new Timer();

        // Outside TOP builds the start button cannot take focus, in touch mode or otherwise.
        if (!Global.IsTOP) {
            startBt.setFocusable(false);
            startBt.setFocusableInTouchMode(false);
        }

        if (Parameter.nowState == null) {
            Parameter.nowState = (Parameter.DailyState) getIntent().getSerializableExtra("Daily");
        }

        progressBar_ = findViewById(R.id.progressBar_);
        swipeRefresh = findViewById(R.id.swipe_contain);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.loadUrl(nowURL_);
            }
        });
        // Lets the swipe gesture start only when the page is scrolled to its top; any scroll
        // offset above 0 gives the gesture to the WebView.
        swipeRefresh.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                return webView.getScrollY() > 0;
            }
        });

        // Must run before doingWhat below: when IsFirstLoading is still set, it copies the "Daily"
        // extra into Parameter.nowState.
        checkLoginAndSync();
        setWebView();
        
        // Reads the extra again so that an intent without "Daily" is treated as HOT_KEY; this
        // value overrides whatever nowState was set to above.
        Parameter.DailyState state = (Parameter.DailyState) getIntent().getSerializableExtra("Daily");
        if(state == null)
            state = Parameter.DailyState.HOT_KEY;
        Parameter.nowState = state;
        doingWhat(state);


        // The encoded account is later passed to StringAnalysis when app links from the page are
        // parsed.
        LoginDataDB loginDataDB = new LoginDataDB(this);
        myAccount = loginDataDB.getData().getAccount_Encode();
        loginDataDB.close();

        isCommunity = false;
    }

    /**
     * Records the state globally, then acts on it. Finish leaves for the profile, topic or main
     * menu. OPEN and HOT_KEY only set a Parameter flag. Loading selects the member from the stored
     * JSON and starts the download-and-train flow.
     */
    private void doingWhat(Parameter.DailyState state) {
        Parameter.nowState = state;
        switch (state) {
            case Finish:
                Parameter.setFinish();
                // A run opened by SPOZ that did not come from the hot key goes to the profile
                // screen after Parameter is reset; otherwise the hot-key flag is cleared and the
                // menu for this build type opens.
                if (Parameter.IsUseSPOZOpen() && !Parameter.getIsFromHotKey()) {
                    Parameter.Init();
                    startActivity(new Intent(DailyTask.this, ProfileActivity.class));
                    finish();
                } else {
                    Parameter.IsFromHotKey(false);
                    if (Global.InDevelopment) {
                        startActivity(new Intent(DailyTask.this, TopicMenuActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(DailyTask.this, MenuActivity.class));
                        finish();
                    }
                }
                break;

            case OPEN:
                Parameter.OpenBySPOZ(true);
                break;
            // Saves the loading date and marks the first-open pass done before GoGame, so the same
            // steps are not repeated when the GroupList broadcast later arrives.
            case Loading:

                encodingJson();
                setProgressBar(getString(R.string.downloadingCourse));
                myConfig.setLAST_LOADING_MAIN(MyVariable.GatDate());
                MyVariable.isFirstOpenApp = false;
                GoGame();
                break;
            case HOT_KEY:
                Parameter.IsFromHotKey(true);
                break;
        }
    }

    /**
     * Loads the daily URL held in Parameter and attaches the clients that route app-specific links
     * and record the current page.
     */
    private void setWebView() {
        getString(R.string.language);
        String url = Parameter.getUrlDaily();
        if (MyVariable.deBugMode)
            Log.d("測試setWebView", "url=" + url);
        showDialog();
        webView.loadUrl(url);
        webView.setWebChromeClient(new MyWebChromeClient());
        // Routes every link tapped in the page. Links starting with "com" are decoded and parsed
        // into an AIExerciseObject; other URLs are loaded directly and remembered in nowURL_.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                showDialog();
                if(MyVariable.deBugMode)
                    Log.d("Tutu_SHOW", "url:" + url);
                // Takes the first three characters; the comparison with "com" picks the app-scheme
                // links.
                String check = url.substring(0, 3);
                if (check.contentEquals("com")) {
                    String[] split = url.split("//");
                    if (split.length > 0) {
                        url = Uri.decode(url);
                        // Parses the "//"-separated parts of the link together with the decoded
                        // URL and the encoded account.
                        AIExerciseObject aiObj = StringAnalysis.getAnalysisText(split, url, myAccount);
                        // A start-training link reruns GoGame while daily items remain; otherwise
                        // it only hides the overlay.
                        if(aiObj.StartTraining){
                            setProgressBar("");
                            if(Parameter.haveNextDailyData()) {
                                GoGame();
                            }else{
                                setHiddenProgressBar();
                                closeDialog();
                            }
                        }else {
                            if (aiObj.isTraining) {
                                // For spoz_type 1 or 2 the exercise runs in another installed app
                                // given by packageName. Other types write a course CSV through
                                // getSystemTable when storage permission is held. Each failure
                                // path shows the other-machine dialog.
                                if (Global.spoz_type == 2 || Global.spoz_type == 1) {
                                    if (!openApp(DailyTask.this, aiObj.packageName, aiObj.json)) {
                                        gotoOtherMachineDoing(aiObj, "環境沒安裝這APP");
                                    }
                                } else {
                                    if (getHaveReadWritePermissions()) {
                                        if (!getSystemTable.writeGoToCourseTableCSV(DailyTask.this, aiObj, myConfig))
                                            gotoOtherMachineDoing(aiObj, getSystemTable.getErrorMessage());
                                    } else {
                                        gotoOtherMachineDoing(aiObj, "");
                                    }
                                }
                                closeDialog();
                                // Training links are not loaded in the page: this returns true on
                                // API 26 and above, and false below.
                                return Build.VERSION.SDK_INT >= 26;
                            }else{
                                view.loadUrl(url);
                            }
                        }
                    } else {
                        // Same-scheme links that are not training links are loaded in the WebView
                        // itself.
                        InDaily = false;
                        view.loadUrl(url);
                    }
                } else {
                    nowURL_ = url;
                    view.loadUrl(url);
                }

                // The URL has already been loaded by hand above; the return value depends on the
                // platform level, giving true below API 26 and false from API 26 up.
                return Build.VERSION.SDK_INT < 26;
            }

            // Keeps the page-state flags in step with the page that finished loading.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                url = Uri.decode(url);
                // A decoded URL ending in "#" counts as still loading. Any other ending ends
                // loading and, when IsUnbuiltCourses is set, opens the member's course page.
                String lastWorld = url.substring(url.length()-1);
                if(lastWorld.contentEquals("#"))
                    showDialog();
                else {
                    closeDialog();
                    if(Global.IsUnbuiltCourses) {
                        goToCourses();
                    }
                }
                // Pages on the "com.dalrito" scheme hide the WebView and are not saved for
                // refresh; any other page becomes nowURL_.
                if (url.startsWith("com.dalrito")) {
                    webView.setVisibility(View.INVISIBLE);
                } else
                    nowURL_ = url;
            }
        });
    }

    /**
     * Steps back through the WebView history when there is any; with none left it finishes the
     * daily flow.
     */
    @OnClick(R.id.start_bt)
    public void onViewClicked(View view) {
        if(webView.canGoBack()) {
            webView.goBack();
            showDialog();
        }else
            doingWhat(Parameter.DailyState.Finish);
    }

    /**
     * The system back action is ignored while a download queue is running, so the queue is not
     * left half done.
     */
    @Override
    public void setBackPageClick() {

        if(inDownloadLock)
            return;

        doingWhat(Parameter.DailyState.Finish);
    }

    /**
     * Clears the titles gathered by the previous run before checking downloads; with no daily
     * items left it only hides the overlay.
     */
    public void GoGame() {
        Parameter.clearSoundTitleName();
        if(Parameter.haveNextDailyData())
            checkVideoHaveDownload();
        else
            setHiddenProgressBar();
    }

    /**
     * Parses Parameter's stored JSON. A missing "account" key throws here, which skips both the
     * member selection and Parameter.encodingJson; the exception is only printed.
     */
    private void encodingJson() {
        String mJson = Parameter.getJson();
        try {
            JSONObject jObj = new JSONObject(mJson);
            jObj.getString("account");
            String memCode = jObj.getString("memberCode");

            loadingMember(memCode);
            Parameter.encodingJson(mJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the member with this code the current one, but only when that member already exists in
     * the local database; otherwise nothing changes.
     */
    private void loadingMember(String memCode) {

        MemberDataDB db = new MemberDataDB(getApplicationContext());
        if (db.memberExists(memCode)) {
            db.setCurrent(db.getMember(db.getMemberId(memCode)));
        }
    }

    /**
     * Builds the download queue from the first getMaxDailyData() daily items, then either starts
     * downloading or goes straight to the Bluetooth screen. Zero or fewer items do nothing.
     */
    private void checkVideoHaveDownload() {
        ShowAlert = false;
        // The alert flag and the queue restart for each check, so an earlier run's failures do not
        // hide this run's alert.
        needDownloadItem = new ArrayList<>();
        int max = Parameter.getMaxDailyData();
        if(max>0) {
            VideoNameDB videoNameDB = new VideoNameDB(DailyTask.this);
            VideoDataDB videoDataDB = new VideoDataDB(DailyTask.this);
            String language = BaseApplication.language;
            ArrayList<DailyData> data = Parameter.getDailyData();
            for (int i = 0; i < max; i++) {
                DailyData daily = data.get(i);
                VideoData videoData = videoDataDB.getData(daily.getVideoCode());
                // No local video record. The item is queued unless an item of the same video type
                // is already queued, because one sync per type fetches that type's videos. For
                // example, items typed A, A and B with no records queue only the first A and B.
                if (videoData == null) {
                    boolean have = false;
                    for (DailyData need : needDownloadItem) {
                        try {
                            if (need.getVideoType().contentEquals(daily.getVideoType())) {
                                have = true;
                                break;
                            }
                        } catch (Exception e) {
                            Parameter.clearFunction();
                            setHiddenProgressBar();
                            return;
                        }
                    }
                    if(!have) {
                        if(MyVariable.deBugMode)
                            Log.d("Tutu", "Need Download, VideoCode:" + daily.getVideoCode() +" VideoType:"+daily.getVideoType());
                        needDownloadItem.add(daily);
                    }
                    // Items without a record skip updateDailyDataValue below, so their stored
                    // daily entry keeps its old difficulty and time.
                    continue;
                }

                // A record whose video file is missing is queued by type in the same way, through
                // getNeedDownloadItem.
                if (!videoData.getIsVideoPathExist()) {
                    if(! getNeedDownloadItem(daily)) {
                        if(MyVariable.deBugMode)
                            Log.d("Tutu", "Need Download, VideoCode:" + daily.getVideoCode() +" VideoType:"+daily.getVideoType());
                        needDownloadItem.add(daily);
                    }
                }else{
                    // A usable record copies its difficulty and length into the daily item. A
                    // missing name in the current language still queues that type for download.
                    daily.setDifficulty(videoData.getDifficulty());
                    daily.setVideoTime(videoData.getVideoTime());
                    VideoName name = videoNameDB.getVideoName(daily.getVideoCode(), language);
                    if (name == null) {
                        boolean have = false;
                        for (DailyData need : needDownloadItem) {
                            try {
                                if (need.getVideoType().contentEquals(daily.getVideoType())) {
                                    have = true;
                                    break;
                                }
                            } catch (Exception e) {
                                Parameter.clearFunction();
                                setHiddenProgressBar();
                                return;
                            }
                        }
                        if(!have) {
                            if(MyVariable.deBugMode)
                                Log.d("Tutu", "Need Download, VideoCode:" + daily.getVideoCode() + " VideoType:" + daily.getVideoType());
                            needDownloadItem.add(daily);
                        }
                    }
                }
                // Writes the updated item back into Parameter at the same index, so the Bluetooth
                // screen later sees the copied values.
                Parameter.updateDailyDataValue(daily, i);
            }

            // Something to fetch: the lock blocks the back action and downloading starts at index
            // 0; myHandler moves on to the next index after each success.
            if (needDownloadItem.size() > 0) {
                inDownloadLock = true;
                if (MyVariable.deBugMode)
                    Log.w("Tutu", "VideoType:" + needDownloadItem.get(0).getVideoType());
                downloadVideo(needDownloadItem.get(0), 0);
            } else {
                // Nothing to fetch: back is allowed and the first unfinished daily item opens the
                // Bluetooth screen; when no item is left, the screen stays as it is.
                CanGoBackPage = true;
                DailyData nowDailyData = Parameter.getNextDailyData();
                if (nowDailyData != null) {
                    if (MyVariable.deBugMode)
                        Log.d("Tutu", "nowDailyData:" + nowDailyData.getVideoCode());
                    goBluetooth(getVideoDataDB(nowDailyData));
                }
            }
        }
    }

    /**
     * Reports whether an item with the same video type is already queued. If comparing throws, the
     * function state is cleared and the overlay hidden, but the loop goes on and the method
     * returns what it found so far.
     */
    private boolean getNeedDownloadItem(DailyData daily) {
        boolean have = false;
        for (DailyData need : needDownloadItem) {
            try {
                if (need.getVideoType().contentEquals(daily.getVideoType())) {
                    have = true;
                    break;
                }
            } catch (Exception e) {
                Parameter.clearFunction();
                setHiddenProgressBar();
            }
        }
        return have;
    }

    /**
     * Downloads the videos of one queued item's type. sort is the item's index in needDownloadItem
     * and is sent back to myHandler to choose the next item.
     */
    private void downloadVideo(final DailyData dailyData, int sort) {
        // Without a Wi-Fi link to the host nothing is requested; the locks are released and the
        // no-network alert is shown.
        if (Global.wifiConnectedToHost) {
            // The label counts from one, for example index 0 of 2 queued items shows "(1/2)".
            setProgressBar(getString(R.string.downloadingCourse) + "(" + (sort + 1) + "/" + needDownloadItem.size() + ")");
            // Checks the connection before the sync; only onRequestSuccess goes on to download.
            ApiConnection.testConnection(new ApiConnection.OnTestConnectionListener() {
                @Override
                public void onRequestSuccess(String results) {

                    if (timer == null)
                        timer = new Timer();

                    // The connection test's result string is parsed as a whole number and stored
                    // for the main menu.
                    MenuActivity.networkResponseTime = Integer.parseInt(results);
					String videoType = dailyData.getVideoType();
                    // An empty timestamp means no earlier sync of this type, so the sync asks for
                    // all of its data; a stored timestamp limits it to newer data.
                    String timesTamp = ""; //沒有存過的時間戳記就帶入空值
                    GroupVideoTimestampDataDB db = new GroupVideoTimestampDataDB(DailyTask.this);
                    if (db.dataExists(videoType)) {
                        timesTamp = db.getTimesTamp(videoType);
                    }
                    // Each sync callback cancels the timer and any pending DownloadUtil requests
                    // before reporting, so nothing from this item keeps running into the next.
                    ShareCommonAPI.synchronizeVideoData(getApplicationContext(), videoType, timesTamp, timer, new ShareCommonAPI.SynchronizeCallback() {
                        @Override
                        public void loadComplete() {
                            if (MyVariable.deBugMode)
                                Log.d("Tutu", "下載成功");
                            if(timer != null){
                                timer.cancel();
                                timer = null;
                            }
                            DownloadUtil.get().cancelAllRequest();
                            // Success message: arg2 = 0 with the item's index in arg1, for
                            // myHandler to step on.
                            Message newMsg = new Message();
                            newMsg.arg2 = 0;
                            newMsg.arg1 = sort;
                            newMsg.obj = dailyData;
                            myHandler.sendMessage(newMsg);
                        }

                        @Override
                        public void onNetworkOrServerFailed() {
                            if(timer != null){
                                timer.cancel();
                                timer = null;
                            }
                            DownloadUtil.get().cancelAllRequest();
                            // First failure in this run: after the user confirms, the type is
                            // marked for re-download, its timestamp is stored as "0", the partial
                            // download is deleted and the locks are released.
                            if(!ShowAlert) {
                                ShowAlert = true;
                                MyAlert.showCommonOneOptionsAlert(DailyTask.this, getString(R.string.errorMessage), getString(R.string.download_failed_Please_try_again), getString(R.string.yes), Gravity.CENTER, new MyAlert.OnDialogClickListener() {
                                    @Override
                                    public void onDialogClick(View v, boolean isOkButton) {
                                        setHiddenProgressBar();
                                        MenuActivity.needReDownloadVideoType = videoType;
                                        GroupVideoTimestampData data = new GroupVideoTimestampData();
                                        data.setTimesTamps("0");
                                        data.setVideoType(videoType);
                                        GroupVideoTimestampDataDB db = new GroupVideoTimestampDataDB(DailyTask.this);
                                        db.insertData(data);
                                        db.close();
                                        Global.deleteDownloadFail(videoType, DailyTask.this);
                                        CanGoBackPage = true;
                                        inDownloadLock = false;
                                    }
                                });
                            }else {
                                // Later failures in the same run only send arg2 = 1, which hides
                                // the overlay in myHandler.
                                Message newMsg = new Message();
                                newMsg.arg2 = 1;
                                myHandler.sendMessage(newMsg);
                            }
                        }
                    });
                }

                // Test request failed: after the unstable-network dialog is confirmed, the locks
                // are released and the overlay hidden.
                @Override
                public void onRequestFail(String errorMessage) {
                    if (MyVariable.deBugMode)
                        Log.d("testConnection", "network Unstable");
                    MyAlert.showNetworkUnstable(DailyTask.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CanGoBackPage = true;
                            inDownloadLock = false;
                            setHiddenProgressBar();
                        }
                    });
                }

                // Network or server unreachable: the locks are released at once, before the alert
                // is shown.
                @Override
                public void onNetworkOrServerFailed(String errorMessage) {
                    CanGoBackPage = true;
                    inDownloadLock = false;
                    MyAlert.showNoNetworkDownloadVideoAlert(DailyTask.this);
                }
            });
        } else {
            CanGoBackPage = true;
            inDownloadLock = false;
            MyAlert.showNoNetworkDownloadVideoAlert(this);
        }
    }

    /**
     * Looks up the local video record for the item's code and may return null. As a side effect it
     * passes the item's title to Parameter through getVideoNameDB.
     */
    private VideoData getVideoDataDB(DailyData nowDailyData) {
        VideoData videoData;
        VideoDataDB videoDataDB = new VideoDataDB(DailyTask.this);
        if (MyVariable.deBugMode)
            Log.i("0805", "VideoType:" + nowDailyData.getVideoType() + "  VideoCode:" + nowDailyData.getVideoCode());
        videoData = videoDataDB.getData(nowDailyData.getVideoCode());
        if (videoData == null) {
            if (MyVariable.deBugMode)
                Log.i("0805", "VideoData is null");
        }
        getVideoNameDB(nowDailyData);
        return videoData;
    }

    /**
     * Adds the item's name in the current language to Parameter's sound titles, or an empty string
     * when there is no name in that language.
     */
    private void getVideoNameDB(DailyData nowDailyData) {
        VideoNameDB videoNameDB = new VideoNameDB(DailyTask.this);
        VideoName videoName;
        String language = BaseApplication.language;
        if (MyVariable.deBugMode)
            Log.i("0805", "language:" + language);
        videoName = videoNameDB.getVideoName(nowDailyData.getVideoCode(), language);
        Parameter.putSoundTitleName(videoName != null ? videoName.getName() : "");
    }

    /**
     * Opens the Bluetooth screen for the given video and finishes this one. The Community 3.0
     * build uses its own Bluetooth activity. Any exception is caught and shown as a toast, and the
     * screen stays open.
     */
    private void goBluetooth(VideoData videoData) {
        try {
            getSystemTable.getIsTakeCourse(this, myConfig, true);
            if (MyVariable.deBugMode)
                Log.d("Tutu", "VideoType:" + videoData.getVideoType() + "    VideoCode:" + videoData.getVideoCode());
            setHiddenProgressBar();
            Intent mintent;
            if (Global.IsCommunity30)
                mintent = new Intent(DailyTask.this, BluetoothActivityCommunity.class);
            else
                mintent = new Intent(DailyTask.this, BluetoothActivity.class);

            ArrayList<VideoData> data = new ArrayList<>();
            int max = Parameter.getMaxDailyData();
            if (MyVariable.deBugMode)
                Log.d("Tutu", "max:" + max);
            // The "data" list holds the records of every unfinished daily item, each looked up
            // again, but only when more than one daily item exists.
            if (max > 1) {
                ArrayList<DailyData> daily = Parameter.getDailyData();
                for (DailyData item : daily) {
                    if (item.isFinished() == 0)
                        data.add(getVideoDataDB(item));
                }
            }

            if (MyVariable.deBugMode)
                Log.d("Tutu", "ready start game");
            if (MyVariable.deBugMode)
                Log.d("Tutu", "VideoName:" + Parameter.getSoundTitleName());
            if (MyVariable.deBugMode)
                Log.d(TAG, "1106 getFeaturePath=" + data.get(0).getFeaturePath());
            // Passes the video type, the gathered title, the record list and "main" as the source
            // to the next screen.
            mintent.putExtra("videoType", videoData.getVideoType());
            mintent.putExtra("titleName", Parameter.getSoundTitleName());
            mintent.putExtra("data", data);
            mintent.putExtra("from", "main");
            startActivity(mintent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } catch (Exception e) {
            if (MyVariable.deBugMode)
                Log.e("Tutu", e.getMessage().toString());
            Toast.makeText(DailyTask.this, "goBluetooth Exception: " + e.getMessage().toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, naming the machine type that runs this exercise,
     * with the error message added on the next line. Unknown kinds leave the machine name empty,
     * and an empty error leaves the message ending in a line break.
     */
    public void gotoOtherMachineDoing(AIExerciseObject aiObj, String errorMessage) {
        String setKind = "";
        if (aiObj.KIND == Parameter.dalriTo.brainrich_community || aiObj.KIND == Parameter.dalriTo.brainrich) {
            setKind = getResources().getString(R.string.BrainRichMachine);
        } else if (aiObj.KIND == Parameter.dalriTo.soda) {
            setKind = getResources().getString(R.string.SODAMachine);
        } else if (aiObj.KIND == Parameter.dalriTo.me_soda_community || aiObj.KIND == Parameter.dalriTo.me_soda) {
            setKind = getResources().getString(R.string.MeSODAMachine);
        } else if (aiObj.KIND == Parameter.dalriTo.whiztoys) {
            setKind = getResources().getString(R.string.WhiztoysMachine);
        } else if (aiObj.KIND == Parameter.dalriTo.kada) {
            setKind = getResources().getString(R.string.kadaMachine);
        }
        // Uses a plain text replace of the literal "%1$d" placeholder instead of String.format.
        String message = getResources().getString(R.string.gotoOtherMachine).replace("%1$d", setKind);
        message = message + "\n" + errorMessage;
        final AlertDialog alertDialog = new AlertDialog.Builder(DailyTask.this).create();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_daily2, null);

        TextView textView = view.findViewById(R.id.dialog_message);
        textView.setText(message);

        TextView dialog_goNext = view.findViewById(R.id.dialog_goNext);
        dialog_goNext.setText(R.string.Daily_Next_OK);
        dialog_goNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                closeDialog();
            }
        });

        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Starts the launcher activity of the given package, passing the exercise JSON and the daily
     * URL. It returns false when the package has no launch intent (for example, not installed) or
     * the start fails. On success this screen finishes.
     */
    public boolean openApp(Context context, String packagename, String json) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packagename);
            if (i == null) {
                return false;
            }
            i.putExtra("data", json);
            i.putExtra("url", Parameter.getUrlDaily());
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(i);
            finish();
            return true;
        } catch (ActivityNotFoundException anfe) {
            return false;
        }
    }

    public String callOpenAppleStore(Parameter.dalriTo kind) {
        String url = "";
        switch (kind) {
            case soda:
                url = "market://details?id=com.soda.health";
                break;
            case me_soda:
                url = "market://details?id=com.dalrito.soda";
                break;
            case spoz:
                url = "market://details?id=com.dalrito.spoz";
                break;
            case spoz_community:
                url = "market://details?id=com.dalrito.spoz.community";
                break;
        }
        return url;
    }

    /**
     * Shows the page-load bar while loading and hides it once progress reaches 100.
     */
    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar_.setProgress(newProgress);
            progressBar_.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * From API 23 on, permissions are requested at runtime, and checkLoginAndSync runs from
     * getPermissions or from the permission result; older versions call it directly.
     */
    private void checkPermission() {
        if (MyVariable.deBugMode)
            Log.d("測試0125", "checkPermission");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getPermissions(getApplicationContext(), NEED_PERMISSIONS());
        } else
            checkLoginAndSync();
    }

    /**
     * Turns on Bluetooth when needed. The first call while Parameter.IsFirstLoading is set also
     * loads the DailyState extra, and clearing the flag means later calls skip that.
     */
    private void checkLoginAndSync() {
        if (MyVariable.deBugMode)
            Log.d("測試0125", "checkLoginAndSync");
        checkBLEstatus();
        if(Parameter.IsFirstLoading) {
            Parameter.IsFirstLoading = false;
            initAPI();
        }
    }

    /**
     * 檢查藍牙狀態
     */
    private boolean checkBLEstatus() {
        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
            // BluetoothAdapter through BluetoothManager.
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                if (bluetoothAdapter.isEnabled() == false) {
                    bluetoothAdapter.enable();
                    Toast.makeText(this, "自動開啟藍牙", Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        } else {
            Toast.makeText(this, "此裝置不支援藍牙", Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    /**
     * Returns false only for a null context or array. With some permissions missing it requests
     * just those and returns true, and the answer arrives in onRequestPermissionsResult. With all
     * granted it goes straight on to checkLoginAndSync.
     */
    public boolean getPermissions(Context context, String... permissions) {

        List<String> requestPermissions = new ArrayList<>();
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(permission);
            }
        }
        if (!requestPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, requestPermissions.toArray(new String[requestPermissions.size()]),
                    REQUEST_PERMISSION_CODE);
            return true;
        } else {
            if (MyVariable.deBugMode)
                Log.d("測試", "已取得所有權限");
            checkLoginAndSync();
            return true;
        }
    }

    /**
     * Returns false on the first denied result. An empty array, which the platform gives when the
     * request is interrupted, returns true.
     */
    @Override
    public boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues only for this screen's request code with every permission granted, showing the
        // downloading overlay first; any other result shows the missing-permission dialog.
        if (requestCode == REQUEST_PERMISSION_CODE && hasAllPermissionsGranted(grantResults)) {
            if (MyVariable.deBugMode)
                Log.d("測試0125", "onRequestPermissionsResult 取得所有權限");
            setProgressBar(getString(R.string.downloading));
            checkLoginAndSync();
        } else {

            MyAlert.showMissingPermissionDialog(DailyTask.this);
        }
    }

    /**
     * True when either the network or the GPS location provider is on.
     */
    public static final boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkLocation = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        boolean gpsLocation = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        return networkLocation || gpsLocation;
    }

    /**
     * From API 30 on, only location permissions are requested; earlier versions also ask for
     * external storage read and write.
     */
    private static final String[] NEED_PERMISSIONS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION} : new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
    }

    /**
     * Starts the picture stage of a download. Size 0 means nothing to fetch, so the bar jumps to
     * 10% through viewHandler. Otherwise the total byte count becomes videoMax, the counter
     * restarts, and each record gets the file name pk + ".png", which
     * setVideoPictureUpdateSchedule matches against.
     */
    @Override
    public void setVideoPictureMaxProgramBarSize(int size, ArrayList<VideoData> updateList) {
        if (size == 0) {

            Message msg = new Message();
            msg.what = 5;
            msg.arg1 = 10;
            viewHandler.sendMessage(msg);
        } else {
            if (MyVariable.deBugMode)
                Log.d("Download_Msg", "video png size:" + updateList.size() + "  total byte:" + size);
            schedule = 0;
            videoMax = size;
            setProgressSchedule(0);
            for (VideoData data : updateList) {
                data.setUpdateFileName(data.getPk() + ".png");
            }
            this.nowUpdateList = updateList;
        }
    }


    /**
     * Stores the reported amount on the matching picture file and adds it to the shared counter;
     * only the first match counts. The redraw is requested even when no file matches.
     */
    @Override
    public void setVideoPictureUpdateSchedule(int size, String fileName) {

        for (VideoData data : nowUpdateList) {
            if (data.getUpdateFileName().contentEquals(fileName)) {
                data.setDownloadProgram(size);
                schedule += data.getDownloadProgram();
                break;
            }
        }

        Message msg = new Message();
        msg.what = 2;
        viewHandler.sendMessage(msg);
    }

    /**
     * Starts the feature stage. Size 0 sets the bar to 20%. Otherwise featureMax takes the total,
     * the counter restarts, the bar starts at 10%, and each feature gets the name
     * pk_partType-feature.txt for matching.
     */
    @Override
    public void setVideoFeatureMaxProgramBarSize(int size, ArrayList<VideoFeature> updateList) {
        if (size == 0) {
            Message msg = new Message();
            msg.what = 5;
            msg.arg1 = 20;
            viewHandler.sendMessage(msg);
        } else {
            if (MyVariable.deBugMode)
                Log.d("Download_Msg", "video feature size:" + updateList.size() + "  total byte:" + size);
            schedule = 0;
            featureMax = size;
            Message msg = new Message();
            msg.what = 5;
            msg.arg1 = 10;
            viewHandler.sendMessage(msg);
            for (VideoFeature data : updateList) {
                data.setUpdateFileName(data.getPk() + "_" + data.getPartType() + "-feature.txt");
            }
            this.nowFeatureUpdateList = updateList;
        }
    }

    /**
     * Like the picture version, but matches feature files and asks viewHandler for the
     * feature-stage percentage.
     */
    @Override
    public void setVideoFeatureUpdateSchedule(int size, String fileName) {
        for (VideoFeature data : nowFeatureUpdateList) {
            if (data.getUpdateFileName().contentEquals(fileName)) {
                data.setDownloadProgram(size);
                schedule += data.getDownloadProgram();
                break;
            }
        }

        Message msg = new Message();
        msg.what = 3;
        viewHandler.sendMessage(msg);
    }

    /**
     * Bytes reported so far in the current stage. Each *MaxProgramBarSize call with a non-zero
     * size sets it back to 0, so the stages do not add up.
     */
    private int schedule = 0;
    private int videoMax = 0;
    private int featureMax = 0;
    /**
     * Lists kept only for matching file names in the update callbacks; the picture and video
     * stages both use nowUpdateList and videoMax.
     */
    private ArrayList<VideoFeature> nowFeatureUpdateList = new ArrayList<>();
    private ArrayList<VideoData> nowUpdateList = new ArrayList<>();
    /**
     * Turns the stage counters into a bar percentage on the main thread. what 5 sets arg1
     * directly. Stages 2, 3 and 4 scale schedule against the stage total and stop at once when
     * that total is 0.
     */
    private Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5:
                    int p = msg.arg1;
                    setProgressSchedule(p);
                    break;
                case 2:


                    if (videoMax == 0)
                        return;

                    if (!Global.IsTOP && !Global.IsOTT) {
                        // Picture stage: 0–10% normally, 0–50% for TOP or OTT. For example, 500 of
                        // 1000 bytes gives 10 * 500 / 1000 = 5, or 25 for TOP. Multiplying before
                        // the integer division keeps the fraction.
                        int a = 10 * schedule / videoMax;
                        setProgressSchedule(a);
                    } else {
                        int a = 50 * schedule / videoMax;
                        setProgressSchedule(a);
                    }
                    break;
                case 3:

                    if (featureMax == 0)
                        return;

                    if (!Global.IsTOP && !Global.IsOTT) {
                        // Feature stage follows the picture stage: 10–20% normally, 50–100% for
                        // TOP or OTT. For example, 500 of 1000 gives 15, or 75.
                        int a = 10 * schedule / featureMax + 10;
                        setProgressSchedule(a);
                    } else {
                        int a = 50 * schedule / featureMax + 50;
                        setProgressSchedule(a);
                    }

                    break;
                case 4:
                    if (videoMax == 0)
                        return;

                    // Video stage fills 20–100%; for example, 500 of 1000 bytes gives 80 * 500 /
                    // 1000 + 20 = 60.
                    int a = 80 * schedule / videoMax + 20;
                    setProgressSchedule(a);

                    break;
            }
        }
    };

    /**
     * Starts the video stage. Size 0 means nothing to fetch and shows 99%. Otherwise the total
     * becomes videoMax, the counter restarts, the bar starts at 20%, and each record is named pk +
     * "-video.mp4".
     */
    @Override
    public void setMaxProgramBarSize(int size, ArrayList<VideoData> updateList) {
        if (size == 0) {
            Message msg = new Message();
            msg.what = 5;
            msg.arg1 = 99;
            viewHandler.sendMessage(msg);
        } else {
            if (MyVariable.deBugMode)
                Log.d("Download_Msg", "video size:" + updateList.size() + "  total byte:" + size);
            schedule = 0;
            videoMax = size;
            Message msg = new Message();
            msg.what = 5;
            msg.arg1 = 20;
            viewHandler.sendMessage(msg);
            for (VideoData data : updateList) {
                data.setUpdateFileName(data.getPk() + "-video.mp4");
            }
            this.nowUpdateList = updateList;
        }
    }

    /**
     * Video progress is matched by download URL, not by the file name set above. The first
     * matching record's stored progress is added to the counter, then the video-stage percentage
     * is requested.
     */
    @Override
    public void setUpdateSchedule(int p, String url) {
        for (VideoData data : nowUpdateList) {
            if (data.getDownloadUrl().contentEquals(url)) {
                data.setDownloadProgram(p);
                schedule += data.getDownloadProgram();
                break;
            }
        }

        Message msg = new Message();
        msg.what = 4;
        viewHandler.sendMessage(msg);
    }

    private void closeDialog() {
    }

    private static Dialog dialog = null;
    private void showDialog() {
    }
}
