/*
 * Runs the app's main topic screen: it checks permissions and login, brings local data up to date,
 * and then shows the topics as a horizontal carousel with a side drawer. After the permission
 * check, initAPI registers a local broadcast receiver and either draws straight from the local
 * topic database or starts a chain of intent services. Each service's broadcast starts the next
 * service and moves the progress bar, until loadingDrawingView builds the carousel. Download
 * callbacks inherited from BaseActivity add to one shared schedule counter and post messages to
 * viewHandler. viewHandler turns that counter into a percentage within the band of the current
 * phase. While the progress bar is shown, IsLock makes the carousel's item and buy taps do
 * nothing.
 */
package com.belnezo.spoz;

import android.Manifest;
import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.base.ActivateDialog;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.DownloadCommonAPI;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.GroupListData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.TopicAreaDate;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.db.IncomeTypeDetailDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.OfflineCourseDB;
import com.belnezo.spoz.db.SpozContractDB;
import com.belnezo.spoz.db.TopicAreaDB;
import com.belnezo.spoz.drawer.DrawerLayoutSet;
import com.belnezo.spoz.infinityrecyclerviewdemo.CustomLinearLayoutManager;
import com.belnezo.spoz.infinityrecyclerviewdemo.InfinityRecycleTopicAdapter;
import com.belnezo.spoz.infinityrecyclerviewdemo.MarginTopicDecoration;
import com.belnezo.spoz.infinityrecyclerviewdemo.RecyclerItemClickListener;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.BLEGroupBindIntentService;
import com.belnezo.spoz.service.CheckAreaRankScoreIntentService;
import com.belnezo.spoz.service.CheckCoursesIntentService;
import com.belnezo.spoz.service.CheckMemberContractIntentService;
import com.belnezo.spoz.service.CheckRankScoreIntentService;
import com.belnezo.spoz.service.DailySyncIntentService;
import com.belnezo.spoz.service.GroupListIntentService;
import com.belnezo.spoz.service.GroupTeamIntentService;
import com.belnezo.spoz.service.IncomeTypeDetailIntentService;
import com.belnezo.spoz.service.SyncAreaIncomeIntentService;
import com.belnezo.spoz.service.SyncAreaMemberIntentService;
import com.belnezo.spoz.service.SyncIncomeIntentService;
import com.belnezo.spoz.service.SyncMemberIntentService;
import com.belnezo.spoz.service.TopicAreaIntentService;
import com.belnezo.spoz.view.ScanActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import net.brinotor.toputil.CustBean;
import net.brinotor.toputil.CustStatus;

import util.BaseUtils;
import util.DownloadUtil;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.belnezo.spoz.library.MyVariable.deBugMode;

/**
 * Activity behind the topic menu. Its behaviour branches on the Global flags IsTOP and IsOTT
 * (remote-control layout and focus handling) and on IsCommunity, IsCommunity30 and spoz_type
 * (which sync services run and which member code is used).
 */
public class TopicMenuActivity extends BaseActivity {
    private static final String TAG = TopicMenuActivity.class.getSimpleName();
    @BindView(R.id.temporaryGroup)
    TextView temporaryGroup;
    /**
     * Static, so it is shared by every instance of this activity: onCreate replaces it, and onStop
     * and onDestroy cancel it and set it to null.
     */
    static Timer timer;
    @BindView(R.id.refresh_ll)
    LinearLayout refreshLl;
    @BindView(R.id.menu_iv)
    ImageView menuIv;
    @BindView(R.id.calc_size_rl)
    RelativeLayout calcSizeRl;
    /**
     * Not bound by ButterKnife. initCoverFlow or initCoverFlowRemoteControl creates it in code and
     * adds it to calcSizeRl, so it stays null until loadingView has run once.
     */
    RecyclerView recyclerViewFlow;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.progressSchedule)
    TextView progressSchedule;
    @BindView(R.id.progressBar_tv)
    TextView progressBarTv;
    @BindView(R.id.progressBar_ll)
    LinearLayout progressBarLl;

    @BindView(R.id.btnCoursesHotKey)
    Button btnCoursesHotKey;
    @BindView(R.id.txtCoursesHotKey)
    TextView txtCoursesHotKey;
    @BindView(R.id.coursesHotKeyLL)
    LinearLayout coursesHotKeyLL;

    /**
     * Stays null until initDrawerLayout runs from the first loadingDrawingView call. The
     * progress-bar methods check for null, but setBackPageClick uses it directly.
     */
    private DrawerLayoutSet drawerLayoutSet = null;
    /**
     * Created together with the RecyclerView. The receiver and loadingDrawingView check it for
     * null because broadcasts can arrive before the carousel exists.
     */
    InfinityRecycleTopicAdapter adapterInfinity;
    private LinearLayoutManager linearLayoutManager;

    private LocalBroadcastManager mLocalBroadcastManager;
    private IntentFilter intentFilterNew;

    private TopicAreaDB topicAreaDB;
    private Intent mIntent;
    /**
     * Set to true in onRestart. The CheckMemberContractService branch of the receiver reads it to
     * tell a return to this screen from a first load: on a return it hides the progress bar or
     * refreshes the adapter instead of starting phase 2/2.
     */
    private boolean noUpdateView = false;
    /**
     * Set to true whenever the permission flow is skipped or resumed from settings. Together with
     * noUpdateView it decides whether the contract broadcast still triggers a reload.
     */
    private boolean isSkipPermission = false;
    /**
     * Cleared in every onResume. onStart and the request-code-2 branch of onActivityResult both
     * set it before calling getPermissions, so only one of them runs the check per resume.
     */
    private boolean permissionsChecked = false;

    /**
     * Used as the request code when the all-files-access settings screen opens, so it is the value
     * onActivityResult matches, whatever its name says.
     */
    private final int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 2;

    /**
     * Only needTryAgain changes it, so all the services share one retry budget for the life of
     * this activity instance, not one budget each.
     */
    private int FailCount = 0;
    /**
     * True from setProgressBar to setHiddenProgressBar. The carousel's item and buy listeners
     * return at once while it is set, so a topic cannot be opened during a download.
     */
    private boolean IsLock = false;
    /**
     * Starts as the stored login state from initParam and becomes true when either member sync
     * reports loadComplete. It is given to the adapter when the carousel is built, and loadingView
     * uses it to decide whether to run the offline check.
     */
    private boolean IsLogin = false;
    /**
     * Read from the launching intent's "IsCourse" extra, only on the spoz_type 3/4 path. When
     * true, finishing the load opens the daily task screen instead of drawing the menu.
     */
    private boolean IsCourse = false;
    /**
     * Number of topics in the current carousel. It bounds the remote-control scroll targets and
     * must be above zero before the daily-course dialog is offered.
     */
    int topicMaxSize = 0;
    private Config myConfig;

    /**
     * Builds the runtime permission list. From Android 10 (Q) on, only fine location is asked for;
     * older versions also ask for external storage read and write. getPermissions treats only the
     * location entries specially.
     */
    private static String[] NEED_PERMISSIONS() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new String[]{
                    ACCESS_FINE_LOCATION
            };
        } else {
            return new String[]{
                    READ_EXTERNAL_STORAGE,
                    WRITE_EXTERNAL_STORAGE,
                    ACCESS_FINE_LOCATION
            };
        }
    }

    private static final int REQUEST_PERMISSION_CODE = 1;
    /**
     * Drives the load as a chain of services. Each action is the broadcast of one service, and
     * each handler starts the next step. Trace for a logged-in spoz_type 1 user on the first open
     * of a new day: SyncMember loadComplete starts SyncIncome at 60%; SyncIncome loadComplete
     * starts the rank-score and contract checks at 80%; the contract broadcast with UPDATE true
     * starts TopicArea at phase 2/2 and 0%; TopicArea loadComplete starts GroupList and GroupTeam;
     * GroupList loadComplete stamps today's date, shows 100% and draws the menu.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            String action, states;
            action = data.getAction();
            // Every branch below calls equals on states, so each broadcast this receiver handles
            // must carry a non-null "states" extra.
            states = data.getStringExtra("states");
            if (deBugMode) {
                Log.d("測試onReceive", "action=" + action);
            }
            if (deBugMode) {
                Log.d("測試onReceive", "states=" + states);
            }
            switch (action) {
                // Community sync path, used when spoz_type is 3 or 4; SyncMemberIntentService
                // below is its counterpart for the other types.
                case "SyncAreaMemberIntentService":
                    if (deBugMode) {
                        Log.d("測試onReceive", "SyncAreaMemberIntentService states=" + data.getStringExtra("states"));
                    }
                    // A completed member sync marks the user as logged in and moves on to income
                    // sync. IsCommunity30 builds also start the BLE group binding service in
                    // parallel; nothing in this receiver waits for it.
                    if (states.equals("loadComplete")) {
                        IsLogin = true;
                        setUploadProgressBarMessage(getString(R.string.downloading) + " (1/2)");
                        if (Global.IsCommunity30) {
                            mIntent = new Intent(TopicMenuActivity.this, SyncAreaIncomeIntentService.class);
                            startService(mIntent);
                            setProgressSchedule(60);
                            mIntent = new Intent(TopicMenuActivity.this, BLEGroupBindIntentService.class);
                            startService(mIntent);
                        } else {
                            mIntent = new Intent(TopicMenuActivity.this, SyncAreaIncomeIntentService.class);
                            startService(mIntent);
                            setProgressSchedule(60);
                        }
                    } else if (states.equals("notLogin")) {
                        setUploadProgressBarMessage(getString(R.string.downloading) + " (1/1)");
                        initAPI_Video();
                    } else if (states.equals("noNetworkButOK")) {
                        loadingDrawingView();
                    } else if (states.equals("showTryAgain")) {
                        if (needTryAgain()) {
                            mIntent = new Intent(TopicMenuActivity.this, SyncAreaMemberIntentService.class);
                            startService(mIntent);
                        } else {
                            loadingDrawingView();
                        }
                    }
                    break;
                case "SyncAreaIncomeIntentService":
                    if (deBugMode) {
                        Log.d("測試onReceive", "SyncAreaIncomeIntentService states=" + data.getStringExtra("states"));
                    } else {
                        setUploadProgressBarMessage(getString(R.string.downloading) + " (1/2)");
                    }
                    // Success starts the area rank-score check and the contract check together.
                    // The contract check's broadcast ("CheckMemberContractService") then decides
                    // whether phase 2/2 runs.
                    if (states.equals("loadComplete")) {
                        mIntent = new Intent(TopicMenuActivity.this, CheckAreaRankScoreIntentService.class);
                        startService(mIntent);

                        mIntent = new Intent(TopicMenuActivity.this, CheckMemberContractIntentService.class);
                        startService(mIntent);

                        setProgressSchedule(80);
                    } else {
                        if (needTryAgain()) {
                            mIntent = new Intent(TopicMenuActivity.this, SyncAreaIncomeIntentService.class);
                            startService(mIntent);
                        } else {
                            loadingDrawingView();
                        }
                    }
                    break;
                case "SyncMemberIntentService":
                    if (deBugMode) {
                        Log.d("測試onReceive", "SyncMemberIntentService states=" + data.getStringExtra("states"));
                    }

                    if (states.equals("loadComplete")) {
                        IsLogin = true;
                        mIntent = new Intent(TopicMenuActivity.this, SyncIncomeIntentService.class);
                        startService(mIntent);
                        setProgressSchedule(60);
                        setUploadProgressBarMessage(getString(R.string.downloading) + " (1/2)");
                    } else if (states.equals("notLogin")) {
                        initAPI_Video();
                    } else if (states.equals("noNetworkButOK")) {
                        loadingDrawingView();
                    } else if (states.equals("showTryAgain")) {
                        if (needTryAgain()) {
                            mIntent = new Intent(TopicMenuActivity.this, SyncMemberIntentService.class);
                            startService(mIntent);
                        } else {
                            loadingDrawingView();
                        }
                    }
                    break;
                case "SyncIncomeIntentService":
                    // The income sync has finished, so login score is checked through
                    // ShareCommonAPI before the rank-score and contract services start. Both later
                    // steps depend on up-to-date income data.
                    if (states.equals("loadComplete")) {
                        if (deBugMode) {
                            Log.d("測試onReceive", "SyncIncomeIntentService states=" + data.getStringExtra("states"));
                        }
                        ShareCommonAPI.checkLoginScore(getApplicationContext());
                        mIntent = new Intent(TopicMenuActivity.this, CheckRankScoreIntentService.class);
                        startService(mIntent);

                        mIntent = new Intent(TopicMenuActivity.this, CheckMemberContractIntentService.class);
                        startService(mIntent);
                        setProgressSchedule(80);
                    } else if (states.equals("showTryAgain")) {
                        if (needTryAgain()) {
                            mIntent = new Intent(TopicMenuActivity.this, SyncIncomeIntentService.class);
                            startService(mIntent);
                        } else {
                            loadingDrawingView();
                        }
                    } else {
                        loadingDrawingView();
                    }
                    break;
                case "CheckCoursesIntentService":
                    if (deBugMode) {
                        Log.d("0603", "CheckCoursesIntentService");
                    }
                    // The course hotkey and the daily-course dialog need a current member row.
                    // Without one, nothing is shown, but the database is still closed below.
                    if (states.equals("loadComplete")) {
                        MemberDataDB memberDataDB = new MemberDataDB(TopicMenuActivity.this);
                        MemberData memberData = memberDataDB.getCurrentMember();
                        if (memberData != null) {
                            if (deBugMode) {
                                Log.d("0603", "loadComplete");
                            }
                            Global.HaveSubject = true;
                            // IsSpozFinish picks between the greeting that leads to today's course
                            // and the finished greeting, which turns the button into a ranking
                            // shortcut.
                            if (!Global.IsSpozFinish) {
                                coursesHotKeyLL.setVisibility(View.VISIBLE);
                                if (adapterInfinity != null) {
                                    adapterInfinity.setActivityCoursesButtonId(txtCoursesHotKey);
                                }
                                // The string resource uses "%1$d" as a literal placeholder and is
                                // filled by text replacement with the decoded member name, not by
                                // String.format.
                                txtCoursesHotKey.setText(getString(R.string.titleHello).replace("%1$d", memberData.getName_Decode()));
                                // The dialog is held back while the download progress bar is
                                // visible, so it never covers a running sync.
                                boolean progressBarIsShow = progressBarLl.getVisibility() == View.VISIBLE;

                                // Offered only when the stored last-ask date differs from today's
                                // date as given by MyVariable.GatDate.
                                if ((Global.IsTOP || Global.IsOTT) && !progressBarIsShow
                                        && !MyVariable.GatDate().equals(myConfig.getLAST_COURSES_ASK())) {
                                    Bundle bundle = new Bundle();
                                    String url;
                                    // spoz_type 1 and 2 use the logged-in community id as the
                                    // member code. The other types use the current member's own
                                    // code, stored in encoded form in Parameter but put decoded
                                    // into the URL and bundle.
                                    if (Global.spoz_type == 1 || Global.spoz_type == 2) {
                                        LoginDataDB loginDataDB = new LoginDataDB(TopicMenuActivity.this);
                                        LoginData loginData = loginDataDB.getData();
                                        Parameter.setMemberCode(loginData.getCommunityId_Decode());
                                        // The URL has the form api_url +
                                        // "/spoz/login/member_daily_task/" + code + "/" +
                                        // language, and is kept in Parameter.setUrlDaily for the
                                        // daily-task screen.
                                        url = getString(R.string.api_url) + "/spoz/login/member_daily_task/" + loginData.getCommunityId_Decode() + "/" + BaseApplication.language;
                                        bundle.putString("mem_code", loginData.getCommunityId_Decode());
                                        loginDataDB.close();
                                    } else {
                                        Parameter.setMemberCode(memberData.getMemberCode_Encode());
                                        url = getString(R.string.api_url) + "/spoz/login/member_daily_task/" + memberData.getMemberCode_Decode() + "/" + BaseApplication.language;
                                        bundle.putString("mem_code", memberData.getMemberCode_Decode());
                                    }
                                    Parameter.setUrlDaily(url);

                                    // The dialog is only shown once the carousel holds at least
                                    // one topic, because topicMaxSize is still 0 before a carousel
                                    // is built.
                                    if (topicMaxSize > 0) {
                                        showDialog_Courses(myConfig, bundle);
                                    }
                                } else if (!MyVariable.GatDate().equals(myConfig.getLAST_COURSES_ASK())
                                        && !progressBarIsShow) {
                                    Bundle bundle = new Bundle();
                                    String url;
                                    if (Global.spoz_type == 1 || Global.spoz_type == 2) {
                                        LoginDataDB loginDataDB = new LoginDataDB(TopicMenuActivity.this);
                                        LoginData loginData = loginDataDB.getData();
                                        Parameter.setMemberCode(loginData.getCommunityId_Decode());
                                        url = getString(R.string.api_url) + "/spoz/login/member_daily_task/" + loginData.getCommunityId_Decode() + "/" + BaseApplication.language;
                                        bundle.putString("mem_code", loginData.getCommunityId_Decode());
                                        loginDataDB.close();
                                    } else {
                                        Parameter.setMemberCode(memberData.getMemberCode_Encode());
                                        url = getString(R.string.api_url) + "/spoz/login/member_daily_task/" + memberData.getMemberCode_Decode() + "/" + BaseApplication.language;
                                        bundle.putString("mem_code", memberData.getMemberCode_Decode());
                                    }
                                    Parameter.setUrlDaily(url);

                                    if (topicMaxSize > 0) {
                                        showDialog_Courses(myConfig, bundle);
                                    }
                                }
                            } else {
                                coursesHotKeyLL.setVisibility(View.VISIBLE);
                                if (adapterInfinity != null) {
                                    adapterInfinity.setActivityCoursesButtonId(txtCoursesHotKey);
                                }
                                txtCoursesHotKey.setText(getString(R.string.titleHelloFinish).replace("%1$d", memberData.getName_Decode()));
                                btnCoursesHotKey.setText(R.string.View_Ranking);
                            }
                        }
                        memberDataDB.close();
                    } else {
                        if (Global.IsOTT || Global.IsTOP) {
                            coursesHotKeyLL.setVisibility(View.GONE);
                        } else {
                            setCheckHaveCourse();
                        }
                        // Taking focus off both hotkey views keeps remote-control navigation on
                        // the carousel.
                        txtCoursesHotKey.setFocusable(false);
                        btnCoursesHotKey.setFocusable(false);
                    }
                    break;
                // The action string is "CheckMemberContractService", not the service class name,
                // and matches the filters registered in setInitBroadcast.
                case "CheckMemberContractService":
                    if (deBugMode) {
                        Log.d("0409", "CheckMemberContractService");
                    }
                    // Only builds that are neither community nor TOP pass the contract list from
                    // the broadcast on to getBilling.
                    if (!Global.IsCommunity && !Global.IsTOP) {
                        if (deBugMode) {
                            Log.d("0409", "CheckMemberContractService list");
                        }
                        getBilling(data.getStringArrayListExtra("list"));
                    }
                    // On a return to this screen (noUpdateView) where permission was not skipped
                    // and the build is not TOP, the progress bar is only hidden and no data is
                    // reloaded.
                    if (noUpdateView && !isSkipPermission && !Global.IsTOP) {
                        setHiddenProgressBar();
                    } else {
                        // UPDATE defaults to true. True means a full load, so phase 2/2 starts
                        // with the topic download. False, as sent by initAPI when today's load has
                        // already happened, only re-stamps today's date.
                        boolean IsUpdateTree = data.getBooleanExtra("UPDATE", true);
                        if (IsUpdateTree) {
                            setUploadProgressBarMessage(getString(R.string.downloading) + " (2/2)");
                            setProgressSchedule(0);
                            initAPI_Video();
                        } else {
                            myConfig.setLAST_LOADING_MAIN(MyVariable.GatDate());
                        }
                        if (states.equals("loadComplete")) {
                            // After a restart the stored topics may have changed, so a carousel
                            // that already has items is refreshed through the second branch of
                            // loadingDrawingView.
                            if (noUpdateView) {
                                if (topicMaxSize > 0) {
                                    loadingDrawingView();
                                }
                            }
                            if (deBugMode) {
                                Log.d("0409", "get MemberContract broadcast call CheckCourses");
                            }
                            // A successful contract check always starts the course check, whose
                            // broadcast then sets up the course hotkey.
                            mIntent = new Intent(TopicMenuActivity.this, CheckCoursesIntentService.class);
                            startService(mIntent);
                        } else {
                            if (Global.IsOTT || Global.IsTOP) {
                                coursesHotKeyLL.setVisibility(View.GONE);
                            } else {
                                setCheckHaveCourse();
                            }
                            txtCoursesHotKey.setFocusable(false);
                            btnCoursesHotKey.setFocusable(false);
                        }
                    }
                    break;
                // Topic metadata has finished downloading; group lists and group teams download
                // next, in parallel. Only the GroupList broadcast has a handler, so it alone ends
                // the chain.
                case "TopicAreaIntentService":
                    if (states.equals("loadComplete")) {
                        mIntent = new Intent(TopicMenuActivity.this, GroupListIntentService.class);
                        startService(mIntent);
                        mIntent = new Intent(TopicMenuActivity.this, GroupTeamIntentService.class);
                        startService(mIntent);
                    } else if (states.equals("showTryAgain")) {
                        if (needTryAgain()) {
                            initAPI_Video();
                        } else {
                            loadingDrawingView();
                        }
                    } else if (states.equals("onRequestFail") || states.equals("onNetworkOrServerFailed") || states.equals("noNetworkButOK")) {
                        loadingDrawingView();
                    }
                    break;
                case "GroupListIntentService":
                    if (deBugMode) {
                        Log.d("測試onReceive", "GroupListIntentService states=" + data.getStringExtra("states"));
                    }
                    if (states.equals("loadComplete")) {
                        // Stamping today's date makes later opens on the same day take the short
                        // path in initAPI.
                        myConfig.setLAST_LOADING_MAIN(MyVariable.GatDate());
                        setProgressSchedule(100);
                        if (IsCourse) {
                            goCourse();
                        } else {
                            loadingDrawingView();
                        }
                    } else if (states.equals("showTryAgain")) {
                        // A retry restarts both group services, because the two were started as a
                        // pair.
                        if (needTryAgain()) {
                            mIntent = new Intent(TopicMenuActivity.this, GroupListIntentService.class);
                            startService(mIntent);
                            mIntent = new Intent(TopicMenuActivity.this, GroupTeamIntentService.class);
                            startService(mIntent);
                        } else {
                            loadingDrawingView();
                        }
                    } else if (states.equals("onRequestFail") || states.equals("onNetworkOrServerFailed")) {
                        loadingDrawingView();
                    }
                    break;
                // Registered in the long filter set, but its broadcasts need no action here.
                case "IncomeTypeDetailIntentService":
                    break;
            }
        }
    };

    /**
     * Guards one-time setup: the first loadingDrawingView call builds the drawer and the carousel,
     * and later calls only swap the adapter's data.
     */
    private boolean IsLoadingDrawingView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_menu);
        setPageName(pageName.TopicMenuActivity);
        // Publishes this activity as the current one in a global that other code reads.
        MyVariable.NowActivity = this;
        CanGoBackPage = true;
        timer = new Timer();
        ButterKnife.bind(TopicMenuActivity.this);
        initParam();
    }

    @Override
    protected void initParam() {
        myConfig = Config.getInstance(this);
        LoginDataDB loginDataDB = new LoginDataDB(this);
        IsLogin = loginDataDB.isLogin();
        if (myConfig.getCanUseDynamicGroup()) {
            temporaryGroup.setVisibility(View.VISIBLE);
        } else {
            temporaryGroup.setVisibility(View.GONE);
        }
        loginDataDB.close();
    }

    @OnClick({R.id.temporaryGroup, R.id.qrCode, R.id.btnCoursesHotKey})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.qrCode:
            case R.id.btnCoursesHotKey:
                boolean isNetwork = BaseUtils.isNetworkAvailable(this);
                if (!isNetwork) {
                    setCheckIsOffLine();
                    MyVariable.setGoOfflineCourse(this);
                } else {
                    setParamGoCourses();
                }
                break;
            case R.id.temporaryGroup:
                // The dynamic group screen needs a camera. Without one, a one-button alert is
                // shown and its click does nothing.
                if (MyVariable.checkCamera()) {
                    startActivity(new Intent(this, BluetoothDynamicGroupActivity.class));
                } else {
                    MyAlert.showCommonOneOptionsAlert(this, "查詢不到相機裝置", "如果確定已安裝外接相機裝置，請將設備重新開機再使用", getString(R.string.Daily_Next_OK), Gravity.CENTER, new MyAlert.OnDialogClickListener() {
                        @Override
                        public void onDialogClick(View view, boolean btnPosition) {

                        }
                    });
                }
                break;
        }
    }

    /**
     * Rebuilds the carousel. calcSizeRl is cleared first so the old RecyclerView is dropped, and
     * the build is posted so that it runs on the UI thread after the container's current layout
     * pass. By then Prac_width and the container size can be used.
     */
    private void loadingView() {
        calcSizeRl.removeAllViews();
        calcSizeRl.post(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (topicAreaDB == null) {
                            topicAreaDB = new TopicAreaDB(getApplicationContext());
                        }
                        // getTopicData supplies the rows the carousel shows; the topic-count
                        // checks elsewhere use getAllTopicSize instead.
                        ArrayList<TopicAreaDate> topicDataList = topicAreaDB.getTopicData();

                        // TOP and OTT devices are driven by a remote control, so they get the
                        // variant with snapping and focus-driven scrolling.
                        if (!Global.IsTOP && !Global.IsOTT) {
                            initCoverFlow(topicDataList);
                        } else {
                            initCoverFlowRemoteControl(topicDataList);
                        }
                        // Only logged-in users need the offline check, which BaseActivity
                        // provides.
                        if (IsLogin) {
                            setCheckIsOffLine();
                        }
                    }
                });
            }
        });
    }


    private void initCoverFlowRemoteControl(ArrayList<TopicAreaDate> mList) {
        // Carousel for remote-control devices. It is 7/8 of the screen width and centred: with
        // Prac_width 1920, cutWidth is 240 and recWidth 1680. A LinearSnapHelper centres items
        // after a fling, and the focus listener scrolls so that the focused topic stays visible.
        recyclerViewFlow = new RecyclerView(this);
        recyclerViewFlow.setHasFixedSize(true);

        int cutWidth = Prac_width / 8;
        int recWidth = Prac_width - cutWidth;
        RelativeLayout.LayoutParams recParams = new RelativeLayout.LayoutParams(recWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        recParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        calcSizeRl.addView(recyclerViewFlow, recParams);

        adapterInfinity = new InfinityRecycleTopicAdapter(this, mList);
        adapterInfinity.setActivityBackButtonId(menuIv);
        adapterInfinity.setIsLogin(IsLogin);
        adapterInfinity.setProportion(Prac_width, Prac_height, Prac_density);
        recyclerViewFlow.setAdapter(adapterInfinity);

        linearLayoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewFlow.setLayoutManager(linearLayoutManager);

        MarginTopicDecoration decoration = new MarginTopicDecoration(20);
        recyclerViewFlow.addItemDecoration(decoration);


        recyclerViewFlow.setFocusableInTouchMode(true);
        // The adapter's attach hook is called by hand, and again further down after the focus and
        // animator settings.
        adapterInfinity.onAttachedToRecyclerView(recyclerViewFlow);
        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerViewFlow);
        recyclerViewFlow.setOnFlingListener(snapHelper);
        topicMaxSize = mList.size();
        // Moves the list with the remote focus. Example with 10 topics: focus 5 gives myPosition
        // 4; if the first visible item is 2, the list scrolls to 6 (4 + 2). Focus 9 gives 8, and
        // since 8 + 2 ≥ 10 the target becomes 10 (topicMaxSize). Moving left with focus 0 gives
        // −1, which is raised to 0.
        adapterInfinity.setOnFocusPositionListener(new InfinityRecycleTopicAdapter.OnFocusPositionListener() {
            @Override
            public void onFocusToPosition(View view, int topic_page_focus_item) {
                // Stored globally so the touch layout can restore the focused topic the next time
                // the carousel is built.
                MyVariable.topic_page_focus_item = topic_page_focus_item;
                int myPosition = 1;
                myPosition = topic_page_focus_item - myPosition;
                LinearLayoutManager myLayoutManager = (LinearLayoutManager) recyclerViewFlow.getLayoutManager();
                int nowPosition = myLayoutManager.findFirstVisibleItemPosition();

                if (nowPosition != myPosition) {
                    if (nowPosition < myPosition) {
                        if (myPosition + 2 >= topicMaxSize) {
                            recyclerViewFlow.scrollToPosition((topicMaxSize));
                        } else {
                            recyclerViewFlow.scrollToPosition(myPosition + 2);
                        }
                    } else if (nowPosition > myPosition) {
                        if (myPosition < 0) {
                            myPosition = 0;
                        }
                        recyclerViewFlow.scrollToPosition(myPosition);
                    }
                } else {
                    recyclerViewFlow.scrollToPosition(myPosition);
                }
            }
        });

        recyclerViewFlow.setItemAnimator(null);
        recyclerViewFlow.setFocusableInTouchMode(true);
        recyclerViewFlow.setFocusable(true);
        adapterInfinity.onAttachedToRecyclerView(recyclerViewFlow);
        adapterInfinity.setOnItemClickListener(new InfinityRecycleTopicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, TopicAreaDate data, int focusPosition) {
                if (IsLock) {
                    return;
                }
                MyVariable.TopicCode = data.getTopic_code();
                boolean isCanGo = DownloadCommonAPI.isEnoughSystemMemory();
                if (isCanGo) {
                    int videoNum = data.getVideo_type_list().size();
                    if (videoNum == 1) {
                        // MusicMenuSize is the size of the video type list: 1 for a single type,
                        // the full count otherwise.
                        MyVariable.MusicMenuSize = 1;
                        goMusicMainActivity(data);
                    } else if (videoNum > 1) {
                        MyVariable.MusicMenuSize = data.getVideo_type_list().size();
                        goMusicMainActivity(data);
                    }
                } else {
                    MyAlert.showCommonOneOptionsAlert(
                            TopicMenuActivity.this, getString(R.string.errorMessage),
                            getString(R.string.memory_size_not_enough_500MB), getString(R.string.yes),
                            Gravity.CENTER, new MyAlert.OnDialogClickListener() {
                                @Override
                                public void onDialogClick(View view, boolean btnPosition) {
                                }
                            }
                    );
                }
            }
        });
        // Touch taps smooth-scroll the tapped item into place. Long presses are ignored.
        recyclerViewFlow.addOnItemTouchListener(new RecyclerItemClickListener(TopicMenuActivity.this, recyclerViewFlow, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                recyclerViewFlow.smoothScrollToPosition(position);
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        adapterInfinity.setOnBuyClickListener(new InfinityRecycleTopicAdapter.OnBuyClickListener() {
            @Override
            public void onBuyClick(View view, TopicAreaDate data) {
                if (IsLock) {
                    return;
                }
                Toast.makeText(TopicMenuActivity.this, R.string.wait_connect_server, Toast.LENGTH_SHORT).show();
                if (Global.IsTOP) {
                    TopicMenuActivity context = TopicMenuActivity.this;
                    CustStatus c = new CustStatus();
                    c.getCustStatus(context, new CustStatus.CustCallback() {
                        @Override
                        public void onResult(CustBean cust, String errorMesg) {
                            if (cust == null) {
                                MyAlert.showTOPServiceException(TopicMenuActivity.this, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                });
                            } else {
                                String edate = cust.getEdate();
                                boolean isExpire = MyVariable.getTOPIsExpire(edate);
                                if (isExpire) {
                                    String userId = cust.getUserId();
                                    String telm = cust.getTel();
                                    // An explicit component plus a matching action selects the
                                    // purchase activity. The extras carry the customer's user id
                                    // and phone from the status result, with fixed values for the
                                    // remaining keys.
                                    Intent bossAppIntent = new Intent();
                                    bossAppIntent.setComponent(new ComponentName("net.brinotor.app_boss_android", "net.brinotor.app_boss_android.topBuyGroupActivity"));
                                    bossAppIntent.setAction("net.brinotor.app_boss_android.topBuyGroupActivity");
                                    Bundle bossData = new Bundle();
                                    bossData.putString("APP_BOSS_ANDROID_FACID", "YOUR_FACID");
                                    bossData.putString("APP_BOSS_ANDROID_PAYID", "1234567890");
                                    bossData.putString("APP_BOSS_ANDROID_PACKAGENAME", "com.dalrito.spoz");
                                    bossData.putString("APP_BOSS_ANDROID_PTYPE", "H");
                                    bossData.putString("APP_BOSS_ANDROID_CUSTNO", userId);
                                    bossData.putString("APP_BOSS_ANDROID_TELM", telm);
                                    bossData.putString("APP_BOSS_ANDROID_CALLBACK_ACT", "com.dalrito.spoz.LogoActivity");
                                    bossAppIntent.putExtras(bossData);
                                    // onActivityResult only handles request code 2, so nothing
                                    // here acts on this result.
                                    startActivityForResult(bossAppIntent, 2887);

                                } else {
                                    Intent intent = new Intent(TopicMenuActivity.this, SPOZBillingTOPActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    });
                } else {
                    if (Global.IsCommunity) {
                        MyAlert.showErrorMessage(TopicMenuActivity.this, getString(R.string.billing_community_title), getString(R.string.billing_community_msg));
                    } else {
                        MyAlert.showBillingType(TopicMenuActivity.this, new MyAlert.OnDialogBillingClickListener() {

                            @Override
                            public void onDialogClick(View view, MyAlert.QRCodeBilling qRCodeBilling) {
                                // Scanning opens ScanActivity; typing a code in by hand uploads it
                                // through setUploadContract with a fresh LoginDataDB; Cancel opens
                                // SpozBillingActivity with a fixed topic code. Every branch that
                                // starts an activity also finishes this one.
                                switch (qRCodeBilling) {
                                    case ScanQR:
                                        Intent intent1 = new Intent(TopicMenuActivity.this, ScanActivity.class);
                                        startActivity(intent1);
                                        finish();
                                        break;
                                    case HandPutQR:
                                        MyAlert.showHandPutQRCode(
                                                TopicMenuActivity.this, new MyAlert.OnDialogHandPutClickListener() {

                                                    @Override
                                                    public void onDialogClick(boolean confirm, String message) {
                                                        if (confirm) {
                                                            LoginDataDB loginDataDB = new LoginDataDB(TopicMenuActivity.this);
                                                            MyVariable.setStartingRun(getString(R.string.text_qrcode_open_link_server), false, false, TopicMenuActivity.this);
                                                            setUploadContract(loginDataDB, message);
                                                        }
                                                    }
                                                });
                                        break;
                                    case Cancel:
                                        Intent intent = new Intent(TopicMenuActivity.this, SpozBillingActivity.class);
                                        intent.putExtra("TopicCode", "pack9041");
                                        startActivity(intent);
                                        finish();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });

                    }
                }
            }
        });
        (new Runnable() {
            public void run() {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                adapterInfinity.notifyDataSetChanged();
                recyclerViewFlow.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (deBugMode) {
                            Log.d("TAG", "1222 " + event.getKeyCode());
                        }
                        // Returning false leaves every key event for the RecyclerView's normal
                        // handling.
                        return false;
                    }
                });
                recyclerViewFlow.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (deBugMode) {
                            Log.d("TAG", "1222 " + hasFocus + v.getId());
                        }
                    }
                });
            }
        }).run();
    }

    private void initCoverFlow(ArrayList<TopicAreaDate> mList) {
        // Touch-screen carousel, 50 pixels narrower than the screen and centred: with Prac_width
        // 1080 it is 1030 wide. It restores the last focused topic and uses a 20-pixel item
        // margin.
        recyclerViewFlow = new RecyclerView(this);
        recyclerViewFlow.setHasFixedSize(true);

        int recWidth = Prac_width - 50;
        RelativeLayout.LayoutParams recParams = new RelativeLayout.LayoutParams(recWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        recParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        calcSizeRl.addView(recyclerViewFlow, recParams);

        adapterInfinity = new InfinityRecycleTopicAdapter(this, mList);
        adapterInfinity.setActivityBackButtonId(menuIv);
        adapterInfinity.setIsLogin(IsLogin);
        adapterInfinity.setProportion(Prac_width, Prac_height, Prac_density);
        recyclerViewFlow.setAdapter(adapterInfinity);

        recyclerViewFlow.setNextFocusLeftId(recyclerViewFlow.getId());

        linearLayoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewFlow.setLayoutManager(linearLayoutManager);
        // Set before the click listeners run because the single-item check in onItemClick compares
        // against it.
        topicMaxSize = mList.size();

        if (!Global.IsTOP && !Global.IsOTT) {
            // Opens at the stored topic_page_focus_item, which the click handler below saves one
            // position before the tapped item.
            recyclerViewFlow.scrollToPosition(MyVariable.topic_page_focus_item);
            MarginTopicDecoration decoration = new MarginTopicDecoration(20);
            recyclerViewFlow.addItemDecoration(decoration);
        } else {
            SnapHelper snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(recyclerViewFlow);
            linearLayoutManager.scrollToPosition(MyVariable.topic_page_focus_item);
            recyclerViewFlow.setOnFlingListener(snapHelper);
            adapterInfinity.setOnFocusPositionListener(new InfinityRecycleTopicAdapter.OnFocusPositionListener() {
                @Override
                public void onFocusToPosition(View view, int topic_page_focus_item) {
                    MyVariable.topic_page_focus_item = topic_page_focus_item;
                    int myPosition = 1;
                    myPosition = topic_page_focus_item - myPosition;
                    LinearLayoutManager myLayoutManager = (LinearLayoutManager) recyclerViewFlow.getLayoutManager();
                    int nowPosition = myLayoutManager.findFirstVisibleItemPosition();

                    if (nowPosition != myPosition) {
                        if (nowPosition < myPosition) {
                            if (myPosition + 2 >= topicMaxSize) {
                                recyclerViewFlow.scrollToPosition((topicMaxSize));
                            } else {
                                recyclerViewFlow.scrollToPosition(myPosition + 2);
                            }
                        } else if (nowPosition > myPosition) {
                            if (myPosition < 0) {
                                myPosition = 0;
                            }
                            recyclerViewFlow.scrollToPosition(myPosition);
                        }
                    } else {
                        recyclerViewFlow.scrollToPosition(myPosition);
                    }
                }
            });
        }
        recyclerViewFlow.setItemAnimator(null);
        recyclerViewFlow.setFocusableInTouchMode(true);
        recyclerViewFlow.setFocusable(true);
        adapterInfinity.onAttachedToRecyclerView(recyclerViewFlow);
        adapterInfinity.setOnItemClickListener(new InfinityRecycleTopicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, TopicAreaDate data, int focusPosition) {
                if (IsLock) {
                    return;
                }
                MyVariable.TopicCode = data.getTopic_code();
                // Both sides hold only when the list has exactly one topic and it is at position
                // 0; then 0 is stored. Otherwise one position before is stored: tapping position 3
                // saves 2, so the tapped topic is not pinned to the left edge when the carousel
                // comes back.
                if (focusPosition == 0 && focusPosition == topicMaxSize - 1) {
                    MyVariable.topic_page_focus_item = focusPosition;
                } else {
                    MyVariable.topic_page_focus_item = focusPosition - 1;
                }

                Log.d("SPOZ", "topic_page_focus_item：" + MyVariable.topic_page_focus_item);
                boolean isCanGo = DownloadCommonAPI.isEnoughSystemMemory();
                if (isCanGo) {
                    int videoNum = data.getVideo_type_list().size();
                    if (videoNum == 1) {
                        MyVariable.MusicMenuSize = 1;
                        goMusicMainActivity(data);
                    } else if (videoNum > 1) {
                        MyVariable.MusicMenuSize = data.getVideo_type_list().size();
                        goMusicMainActivity(data);
                    }
                } else {
                    MyAlert.showCommonOneOptionsAlert(
                            TopicMenuActivity.this, getString(R.string.errorMessage),
                            getString(R.string.memory_size_not_enough_500MB), getString(R.string.yes),
                            Gravity.CENTER, new MyAlert.OnDialogClickListener() {
                                @Override
                                public void onDialogClick(View view, boolean btnPosition) {
                                }
                            }
                    );
                }
            }
        });

        adapterInfinity.setOnBuyClickListener(new InfinityRecycleTopicAdapter.OnBuyClickListener() {
            @Override
            public void onBuyClick(View view, TopicAreaDate data) {
                if (IsLock) {
                    return;
                }
                Toast.makeText(TopicMenuActivity.this, R.string.wait_connect_server, Toast.LENGTH_SHORT).show();
                // Same buy flow as the remote-control carousel, with the branches in the other
                // order: the non-TOP/non-OTT billing dialog comes first and the customer-status
                // lookup second.
                if (!Global.IsTOP && !Global.IsOTT) {
                    if (Global.IsCommunity) {
                        MyAlert.showErrorMessage(TopicMenuActivity.this, getString(R.string.billing_community_title), getString(R.string.billing_community_msg));
                    } else {
                        MyAlert.showBillingType(TopicMenuActivity.this, new MyAlert.OnDialogBillingClickListener() {

                            @Override
                            public void onDialogClick(View view, MyAlert.QRCodeBilling qRCodeBilling) {
                                switch (qRCodeBilling) {
                                    case ScanQR:
                                        Intent intent1 = new Intent(TopicMenuActivity.this, ScanActivity.class);
                                        startActivity(intent1);
                                        finish();
                                        break;
                                    case HandPutQR:
                                        MyAlert.showHandPutQRCode(
                                                TopicMenuActivity.this, new MyAlert.OnDialogHandPutClickListener() {

                                                    @Override
                                                    public void onDialogClick(boolean confirm, String message) {
                                                        if (confirm) {
                                                            LoginDataDB loginDataDB = new LoginDataDB(TopicMenuActivity.this);
                                                            MyVariable.setStartingRun(getString(R.string.text_qrcode_open_link_server), false, false, TopicMenuActivity.this);
                                                            setUploadContract(loginDataDB, message);
                                                        }
                                                    }
                                                });
                                        break;
                                    case Cancel:
                                        Intent intent = new Intent(TopicMenuActivity.this, SpozBillingActivity.class);
                                        intent.putExtra("TopicCode", "pack9041");
                                        startActivity(intent);
                                        finish();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });

                    }
                } else {
                    TopicMenuActivity context = TopicMenuActivity.this;
                    CustStatus c = new CustStatus();
                    c.getCustStatus(context, new CustStatus.CustCallback() {
                        @Override
                        public void onResult(CustBean cust, String errorMesg) {
                            if (cust == null) {
                                MyAlert.showTOPServiceException(TopicMenuActivity.this, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                });
                            } else {
                                String edate = cust.getEdate();
                                boolean isExpire = MyVariable.getTOPIsExpire(edate);
                                if (isExpire) {
                                    String userId = cust.getUserId();
                                    String telm = cust.getTel();
                                    Intent bossAppIntent = new Intent();
                                    bossAppIntent.setComponent(new ComponentName("net.brinotor.app_boss_android", "net.brinotor.app_boss_android.topBuyGroupActivity"));
                                    bossAppIntent.setAction("net.brinotor.app_boss_android.topBuyGroupActivity");
                                    Bundle bossData = new Bundle();
                                    bossData.putString("APP_BOSS_ANDROID_FACID", "YOUR_FACID");
                                    bossData.putString("APP_BOSS_ANDROID_PAYID", "1234567890");
                                    bossData.putString("APP_BOSS_ANDROID_PACKAGENAME", "com.dalrito.spoz");
                                    bossData.putString("APP_BOSS_ANDROID_PTYPE", "H");
                                    bossData.putString("APP_BOSS_ANDROID_CUSTNO", userId);
                                    bossData.putString("APP_BOSS_ANDROID_TELM", telm);
                                    bossData.putString("APP_BOSS_ANDROID_CALLBACK_ACT", "com.dalrito.spoz.LogoActivity");
                                    bossAppIntent.putExtras(bossData);
                                    startActivityForResult(bossAppIntent, 2887);

                                } else {
                                    Intent intent = new Intent(TopicMenuActivity.this, SPOZBillingTOPActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    });
                }
            }
        });

        (new Runnable() {
            public void run() {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                adapterInfinity.notifyDataSetChanged();
                recyclerViewFlow.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (deBugMode) {
                            Log.d("TAG", "1222 " + event.getKeyCode());
                        }
                        return false;
                    }
                });
                recyclerViewFlow.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (deBugMode) {
                            Log.d("TAG", "1222 " + hasFocus + v.getId());
                        }
                    }
                });
            }
        }).run();
    }

    /**
     * Sets the inherited skip_permissions flag, so later onStart calls take the skip branch.
     * Android 6 and later go through runtime permissions and all-files access; older versions sync
     * at once.
     */
    private void checkPermission() {
        skip_permissions = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermissions();
        } else {
            checkLoginAndSync();
        }
    }

    /**
     * Checks whether location is enabled, then runs the main load. The sample-data check only
     * applies to IsCommunity30 builds.
     */
    private void checkLoginAndSync() {
        isLocationEnable(this);

        initAPI();

        if (Global.IsCommunity30) {
            MyVariable.checkSampleData(this);
        }
    }

    private void initAPI() {
        // The receiver has to be registered before any service starts below, or an early broadcast
        // from those services would be missed.
        setInitBroadcast();
        LoginDataDB dataDB = new LoginDataDB(getApplicationContext());
        if (dataDB.isLogin()) {
            Parameter.setAccount(dataDB.getData().getAccount_Encode());

            MemberDataDB memberDataDB = new MemberDataDB(getApplicationContext());
            // Any spoz_type other than 1 to 5 closes both databases and returns without loading or
            // drawing anything.
            switch (Global.spoz_type) {
                default:
                    dataDB.close();
                    memberDataDB.close();
                    return;
                case 3:
                case 4: {
                    // With no network, the course hotkey is set up from local tables at once,
                    // while the services below still start.
                    if (!BaseUtils.isNetworkAvailable(this)) {
                        setCheckHaveCourse();
                    }
                    IsCourse = getIntent().getBooleanExtra("IsCourse", false);
                    // Already fully loaded today: only the contract check runs, with UPDATE false,
                    // and the menu is drawn or the course opened at once. The daily sync is added
                    // only when the launching intent sets FIRST_OPEN.
                    if (MyVariable.GatDate().equals(myConfig.getLAST_LOADING_MAIN())) {
                        mIntent = new Intent(TopicMenuActivity.this, CheckMemberContractIntentService.class);
                        mIntent.putExtra("UPDATE", false);
                        startService(mIntent);
                        if (getIntent().getBooleanExtra("FIRST_OPEN", false)) {
                            startService(new Intent(TopicMenuActivity.this, DailySyncIntentService.class));
                        }

                        if (IsCourse) {
                            goCourse();
                        } else {
                            loadingDrawingView();
                        }
                    } else {
                        if (topicAreaDB == null) {
                            topicAreaDB = new TopicAreaDB(TopicMenuActivity.this);
                        }

                        ArrayList<TopicAreaDate> mList = topicAreaDB.getAllTopicSize();
                        topicMaxSize = mList.size();
                        // An empty topic table forces the full sync chain. LAST_LOADING_MAIN is
                        // set to "1", so that until the GroupList handler stamps the real date no
                        // later open counts as loaded today, and an interrupted first download is
                        // started again.
                        if (topicMaxSize <= 0) {
                            mIntent = new Intent(TopicMenuActivity.this, SyncAreaMemberIntentService.class);
                            setProgressBar(getString(R.string.downloading));
                            myConfig.setLAST_LOADING_MAIN("1");
                            mIntent.putExtra("UPDATE", true);
                            startService(mIntent);
                            initIntegral();
                        } else {
                            // Topics exist but were not refreshed today: the daily sync runs in
                            // the background while the stored topics are shown at once.
                            startService(new Intent(TopicMenuActivity.this, DailySyncIntentService.class));
                            if (IsCourse) {
                                goCourse();
                            } else {
                                loadingDrawingView();
                            }
                        }
                    }
                    break;
                }
                case 1:
                case 2:
                // Same plan as types 3 and 4, but it starts SyncMemberIntentService, uses
                // MyVariable.isFirstOpenApp instead of the FIRST_OPEN extra, ignores IsCourse, and
                // turns off back navigation during the first download.
                case 5: {
                    if (MyVariable.GatDate().equals(myConfig.getLAST_LOADING_MAIN())) {
                        mIntent = new Intent(TopicMenuActivity.this, CheckMemberContractIntentService.class);
                        mIntent.putExtra("UPDATE", false);
                        startService(mIntent);
                        if (MyVariable.isFirstOpenApp) {
                            startService(new Intent(TopicMenuActivity.this, DailySyncIntentService.class));
                        }
                        loadingDrawingView();
                    } else {
                        if (topicAreaDB == null) {
                            topicAreaDB = new TopicAreaDB(TopicMenuActivity.this);
                        }
                        ArrayList<TopicAreaDate> mList = topicAreaDB.getAllTopicSize();
                        topicMaxSize = mList.size();
                        if (topicMaxSize <= 0) {
                            CanGoBackPage = false;
                            mIntent = new Intent(TopicMenuActivity.this, SyncMemberIntentService.class);
                            setProgressBar(getString(R.string.downloading));
                            myConfig.setLAST_LOADING_MAIN("1");
                            mIntent.putExtra("UPDATE", true);
                            startService(mIntent);
                            initIntegral();
                        } else {
                            startService(new Intent(TopicMenuActivity.this, DailySyncIntentService.class));
                            loadingDrawingView();
                        }
                    }
                }
            }
            memberDataDB.close();
        } else {
            // A user who is not logged in gets only the topic download and income types, once per
            // day; on later opens that day the menu is drawn from local data.
            if (!MyVariable.GatDate().equals(myConfig.getLAST_LOADING_MAIN())) {
                initAPI_Video();
                initIntegral();
            } else {
                loadingDrawingView();
            }
        }
        dataDB.close();
    }

    private void goCourse() {
        // Opens the daily task screen in its loading state and closes this menu.
        Intent intent = new Intent(TopicMenuActivity.this, DailyTask.class);
        intent.putExtra("Daily", Parameter.DailyState.Loading);
        startActivity(intent);
        finish();
    }

    private void initIntegral() {
        // If sports income types are already stored, the service gets UPDATE false. Otherwise no
        // extra is set and the service's default applies.
        IncomeTypeDetailDataDB incomeTypeDetailDataDB = new IncomeTypeDetailDataDB(getApplicationContext());
        mIntent = new Intent(TopicMenuActivity.this, IncomeTypeDetailIntentService.class);
        if (incomeTypeDetailDataDB.getSports() != null) {
            mIntent.putExtra("UPDATE", false);
        }
        incomeTypeDetailDataDB.close();
        startService(mIntent);
    }

    private void initAPI_Video() {
        // Topic download, phase 2/2. If topics are already stored, the menu is drawn first and the
        // service runs with UPDATE false behind it. Only an empty table shows the 0% progress
        // state. The service starts in both cases.
        mIntent = new Intent(TopicMenuActivity.this, TopicAreaIntentService.class);
        if (topicAreaDB == null) {
            topicAreaDB = new TopicAreaDB(TopicMenuActivity.this);
        }

        ArrayList<TopicAreaDate> mList = topicAreaDB.getAllTopicSize();

        if (mList.size() > 0) {
            mIntent.putExtra("UPDATE", false);
            loadingDrawingView();
        } else {
            setUploadProgressBarMessage(getString(R.string.downloading) + " (2/2)");
            setProgressSchedule(0);
        }
        startService(mIntent);
    }

    private void setInitBroadcast() {
        // Picks which broadcasts to follow. The full set is registered only on the first open of
        // the app process when today's full load has not happened yet. Otherwise only the course
        // and contract actions are registered. onPause removes the receiver from every filter, and
        // the next initAPI registers it again.
        if (MyVariable.isFirstOpenApp) {
            String lastLoading = myConfig.getLAST_LOADING_MAIN();
            String today = MyVariable.GatDate();
            if (deBugMode) {
                Log.d("0409", "lastLoading:" + lastLoading + "  today:" + today);
            }
            // lastLoading may be the "1" written by initAPI before a first download, which never
            // matches today's date and so selects the full set.
            if (lastLoading.contentEquals(today)) {
                if (deBugMode) {
                    Log.d("0409", "Today login main");
                }
                mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                intentFilterNew = new IntentFilter();
                intentFilterNew.addAction("CheckCoursesIntentService");
                intentFilterNew.addAction("CheckMemberContractService");
                mLocalBroadcastManager.registerReceiver(receiver, intentFilterNew);
            } else {
                if (deBugMode) {
                    Log.d("0409", "Today first login");
                }
                mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                intentFilterNew = new IntentFilter();
                intentFilterNew.addAction("IncomeTypeDetailIntentService");
                intentFilterNew.addAction("TopicAreaIntentService");
                intentFilterNew.addAction("GroupListIntentService");
                intentFilterNew.addAction("GroupTeamIntentService");
                intentFilterNew.addAction("CheckMemberContractService");
                intentFilterNew.addAction("SyncMemberIntentService");
                intentFilterNew.addAction("SyncIncomeIntentService");
                intentFilterNew.addAction("CheckRankScoreIntentService");
                intentFilterNew.addAction("MemberIsBuyIntentService");
                intentFilterNew.addAction("SyncAreaMemberIntentService");
                intentFilterNew.addAction("SyncAreaIncomeIntentService");
                intentFilterNew.addAction("CheckCoursesIntentService");
                mLocalBroadcastManager.registerReceiver(receiver, intentFilterNew);

            }
        } else {
            if (deBugMode) {
                Log.d("0409", "reOpen app");
            }
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            intentFilterNew = new IntentFilter();
            intentFilterNew.addAction("CheckCoursesIntentService");
            intentFilterNew.addAction("CheckMemberContractService");
            mLocalBroadcastManager.registerReceiver(receiver, intentFilterNew);
        }
    }

    /**
     * Older form of the setup that both registers the receiver and starts the services itself. It
     * starts SyncMember and IncomeTypeDetail directly on a new day, and only the contract check
     * when the app is reopened with a login.
     */
    private void initAPI1() {
        if (MyVariable.isFirstOpenApp) {
            String lastLoading = myConfig.getLAST_LOADING_MAIN();
            String today = MyVariable.GatDate();
            if (lastLoading.contentEquals(today)) {
                mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                intentFilterNew = new IntentFilter();
                intentFilterNew.addAction("CheckCoursesIntentService");
                intentFilterNew.addAction("CheckMemberContractService");
                mLocalBroadcastManager.registerReceiver(receiver, intentFilterNew);
                LoginDataDB dataDB = new LoginDataDB(getApplicationContext());
                // notLogin is checked in the negative here, while initAPI uses isLogin.
                if (!dataDB.notLogin()) {
                    mIntent = new Intent(TopicMenuActivity.this, CheckCoursesIntentService.class);
                    startService(mIntent);
                } else {
                    txtCoursesHotKey.setFocusable(false);
                    btnCoursesHotKey.setFocusable(false);
                }
                setProgressSchedule(100);
                if (MyVariable.isFirstOpenApp) {
                    loadingDrawingView();
                }
            } else {
                setProgressBar(getString(R.string.downloading));
                if (deBugMode) {
                    setUploadProgressBarMessage(getString(R.string.downloading));
                }
                mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                intentFilterNew = new IntentFilter();
                intentFilterNew.addAction("IncomeTypeDetailIntentService");
                intentFilterNew.addAction("TopicAreaIntentService");
                intentFilterNew.addAction("GroupListIntentService");
                intentFilterNew.addAction("GroupTeamIntentService");
                intentFilterNew.addAction("CheckMemberContractService");
                intentFilterNew.addAction("SyncMemberIntentService");
                intentFilterNew.addAction("SyncIncomeIntentService");
                intentFilterNew.addAction("CheckRankScoreIntentService");
                intentFilterNew.addAction("MemberIsBuyIntentService");
                intentFilterNew.addAction("SyncAreaMemberIntentService");
                intentFilterNew.addAction("SyncAreaIncomeIntentService");
                intentFilterNew.addAction("CheckCoursesIntentService");
                mLocalBroadcastManager.registerReceiver(receiver, intentFilterNew);

                mIntent = new Intent(TopicMenuActivity.this, SyncMemberIntentService.class);
                startService(mIntent);

                mIntent = new Intent(TopicMenuActivity.this, IncomeTypeDetailIntentService.class);
                startService(mIntent);

            }
        } else {
            LoginDataDB dataDB = new LoginDataDB(getApplicationContext());
            if (!dataDB.notLogin()) {
                mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                intentFilterNew = new IntentFilter();
                intentFilterNew.addAction("CheckCoursesIntentService");
                intentFilterNew.addAction("CheckMemberContractService");

                mLocalBroadcastManager.registerReceiver(receiver, intentFilterNew);
                mIntent = new Intent(TopicMenuActivity.this, CheckMemberContractIntentService.class);
                startService(mIntent);
            }
            if (deBugMode) {
                Log.d("測試0124", "initAPI notFirstOpenApp");
            }
            loadingDrawingView();
        }
    }

    /**
     * Sets the bar position and the text percentage together; the value is expected in the range 0
     * to 100.
     */
    private void setProgressSchedule(int progress) {
        progressBar.setProgress(progress);
        progressSchedule.setText(progress + "%");
    }

    /**
     * Shows the progress overlay and locks both the carousel and the drawer, so the user cannot
     * leave mid-download. setHiddenProgressBar undoes all of it.
     */
    public void setProgressBar(String message) {
        IsLock = true;
        if (drawerLayoutSet != null) {
            drawerLayoutSet.setIsLock(true);
        }
        progressBarLl.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressBarTv.setText(message);
    }

    public void setUploadProgressBarMessage(String message) {
        progressBarTv.setText(message);
    }

    /**
     * Reverses setProgressBar, clears the message text and unlocks taps. loadingDrawingView calls
     * it, so drawing the menu always removes the overlay.
     */
    public void setHiddenProgressBar() {
        IsLock = false;
        if (drawerLayoutSet != null) {
            drawerLayoutSet.setIsLock(false);
        }
        if (deBugMode) {
            Log.d(TAG, "1221 setHiddenProgressBar");
        }
        progressBarLl.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressBarTv.setText("");
    }

    /**
     * Collects the permissions not yet granted. Only when a location permission is missing and the
     * inherited todayToastNoPermission flag is still false does it explain why and then ask. In
     * every other case it starts the sync at once. It returns false only for a null context or a
     * null array.
     */
    public boolean getPermissions(Context context, String... permissions) {
        if (context == null || permissions == null) {
            return false;
        }

        boolean needLocation = false;
        List<String> listPermissionsNeeded = new ArrayList<>();
        String permission;
        int nPermissionCount = permissions.length;
        for (int i = 0; i < nPermissionCount; i++) {
            permission = permissions[i];
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // Coarse location is matched too, although NEED_PERMISSIONS never lists it.
                if (permission.contentEquals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                        permission.contentEquals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    needLocation = true;
                }
                listPermissionsNeeded.add(permission);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            // The explanation is shown at most once while the inherited flag stays set. Example:
            // on Android 9 with storage granted and location denied, the first call shows it; a
            // later call goes straight to sync.
            if (needLocation && !todayToastNoPermission) {
                todayToastNoPermission = true;
                String content = getString(R.string.text_location_reminder);
                content = content.replace("%$N", getString(R.string.app_name));
                MyAlert.showCommonTwoOptionsAlert(TopicMenuActivity.this, getString(R.string.positioning_needs), content, getString(R.string.Daily_Next_OK),
                        getString(R.string.Daily_Next_No), Gravity.LEFT, new MyAlert.OnDialogClickListener() {
                            @Override
                            public void onDialogClick(View view, boolean btnPosition) {
                                // The positive button asks for every missing permission, storage
                                // included, not only location; the negative button shows the
                                // settings hint instead.
                                if (btnPosition) {
                                    ActivityCompat.requestPermissions(TopicMenuActivity.this,
                                            listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_PERMISSION_CODE
                                    );
                                } else {
                                    showToastOpenBySetting();
                                }
                            }
                        });
            } else {
                checkLoginAndSync();
            }
            return true;
        } else {
            if (deBugMode) {
                Log.d("測試", "已取得所有權限");
            }
            checkLoginAndSync();
        }
        return true;
    }

    public void showToastOpenBySetting() {
        // The hint's only button shows the progress bar and starts the sync whether or not
        // location was granted.
        MyAlert.showCommonOneOptionsAlert(this, getString(R.string.text_open_locstion_title),
                getString(R.string.text_open_locstion), getString(R.string.Daily_Next_OK), Gravity.LEFT, new MyAlert.OnDialogClickListener() {
                    @Override
                    public void onDialogClick(View view, boolean btnPosition) {
                        setProgressBar(getString(R.string.downloading));
                        checkLoginAndSync();
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base class handles the result first; only this activity's own request code is acted
        // on here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A partial grant or a denial shows the settings hint, whose button then starts sync.
        if (requestCode == REQUEST_PERMISSION_CODE && hasAllPermissionsGranted(grantResults)) {
            if (deBugMode) {
                Log.d("測試0125", "onRequestPermissionsResult 取得所有權限");
            }
            setProgressBar(getString(R.string.downloading));
            checkLoginAndSync();
        } else if (requestCode == REQUEST_PERMISSION_CODE) {
            showToastOpenBySetting();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 2 is also used for the all-files-access settings screen, so returning
            // from it continues with the runtime permission check, unless onStart ran it since the last
            // resume.
            case MY_PERMISSIONS_REQUEST_CALL_CAMERA:
                if (!permissionsChecked) {
                    permissionsChecked = true;
                    getPermissions(getApplicationContext(), NEED_PERMISSIONS());
                }
                break;
        }
    }

    public boolean checkAndRequestPermissions() {
        // From Android 11 (R) on, the app first needs all-files access. If it is missing, the
        // settings screen opens with request code 2, and onActivityResult then continues with
        // getPermissions. The method always returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The "package:" URI limits the settings screen to this app. If that intent
                    // cannot be started, the general all-files-access list opens instead.
                    intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                    startActivityForResult(intent, 2);
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    startActivityForResult(intent, 2);
                }
            } else {
                getPermissions(getApplicationContext(), NEED_PERMISSIONS());
            }
        } else {
            getPermissions(getApplicationContext(), NEED_PERMISSIONS());
        }
        return true;
    }


    private void showAskDialog_Android10() {
        // Three-way permission prompt. Positive asks again; negative clears skip_permissions and
        // closes the screen; neutral skips the prompt and goes on with getPermissions.
        ActivateDialog.showAskPermissions(this);
        ActivateDialog.setOnDialogPermissionsClickListener(new ActivateDialog.OnDialogPermissionsClickListener() {
            @Override
            public void onDialogClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        checkAndRequestPermissions();
                        break;
                    case Dialog.BUTTON_NEGATIVE:
                        skip_permissions = false;
                        finish();
                        break;
                    case Dialog.BUTTON_NEUTRAL:
                        if (topicAreaDB == null) {
                            topicAreaDB = new TopicAreaDB(TopicMenuActivity.this);
                        }
                        ArrayList<TopicAreaDate> mList = topicAreaDB.getAllTopicSize();
                        // With no stored topics, the skip clears noUpdateView and sets
                        // isSkipPermission, so the contract broadcast still starts the full topic
                        // download instead of only hiding the progress bar.
                        if (mList.size() <= 0) {
                            noUpdateView = false;
                            isSkipPermission = true;
                        }
                        getPermissions(getApplicationContext(), NEED_PERMISSIONS());
                        break;
                }
            }
        });
    }

    /**
     * Counts attempts across all services: the first three calls return true (FailCount 1, 2, 3),
     * and every later call returns false.
     */
    private boolean needTryAgain() {
        FailCount++;
        return FailCount <= 3;
    }

    public void loadingDrawingView() {
        // Clearing this global makes later setInitBroadcast calls in the same process register
        // only the course and contract actions.
        MyVariable.isFirstOpenApp = false;
        if (!IsLoadingDrawingView) {
            IsLoadingDrawingView = true;
            initDrawerLayout();
            setHiddenProgressBar();
            refreshLl.setVisibility(View.GONE);
            loadingView();
        } else {
            // Later calls re-read the topic table and hand the rows to the existing adapter. If no
            // carousel exists yet, nothing changes.
            if (topicAreaDB == null) {
                topicAreaDB = new TopicAreaDB(this);
            }
            ArrayList<TopicAreaDate> mList = topicAreaDB.getTopicData();
            if (adapterInfinity != null) {
                topicMaxSize = mList.size();
                adapterInfinity.setUpdateAdapter(mList);
            }
        }
    }

    private void goMusicMainActivity(TopicAreaDate data) {
        // Passes the topic code, its video types and its free flag to MusicMenuActivity.
        // is_topic_menu marks the menu as the caller, and this screen is finished.
        Intent intent = new Intent(getApplicationContext(), MusicMenuActivity.class);
        Bundle extras = new Bundle();
        extras.putString("topic_code", data.getTopic_code());
        extras.putStringArrayList("video_type_list", data.getString_Video_type_list());
        extras.putInt("is_free", data.getIs_free());
        extras.putBoolean("is_topic_menu", true);
        intent.putExtras(extras);
        startActivity(intent);
        finish();
    }

    @Override
    public void setBackPageClick() {
        closeGameDialog();
        if (IsOpenDrawerLayout) {
            IsOpenDrawerLayout = false;
            drawerLayoutSet.closeDrawer();
            if (Global.IsTOP || Global.IsOTT) {
                showDialogAskLeaveApp(TopicMenuActivity.this);
            }
        } else {
            if (!IsOpenDrawerLayout && (Global.IsTOP || Global.IsOTT)) {
                IsOpenDrawerLayout = true;
                drawerLayoutSet.openDrawer();
            } else if (!IsOpenDrawerLayout && !Global.IsTOP && !Global.IsOTT) {
                showDialogAskLeaveApp(TopicMenuActivity.this);
            }
        }
    }

    private void initDrawerLayout() {
        // Builds the drawer with the login state as it is when the menu is first drawn. The menu
        // icon opens it, and the flag it sets is the one setBackPageClick reads.
        LoginDataDB loginDataDB = new LoginDataDB(getApplicationContext());
        drawerLayoutSet = new DrawerLayoutSet(TopicMenuActivity.this)
                .setLoginStatus(loginDataDB.isLogin())
                .bindDrawerLayout(drawerLayout).build();
        drawerLayoutSet.setBaseActivity(this);
        menuIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IsOpenDrawerLayout = true;
                drawerLayoutSet.openDrawer();
            }
        });

        drawerLayoutSet.setInTopicMenu(this);

        // Touch builds take focus off the menu icon and the course button. Remote-control builds
        // need them focusable so that the D-pad can reach them.
        if (!Global.IsTOP && !Global.IsOTT) {
            menuIv.setFocusable(false);
            menuIv.setFocusableInTouchMode(false);
            btnCoursesHotKey.setFocusable(false);
            btnCoursesHotKey.setBackgroundResource(R.drawable.shape_traing_blue_button);
        } else {
            menuIv.setFocusable(true);
            menuIv.setFocusableInTouchMode(true);
            btnCoursesHotKey.setFocusable(true);
        }
    }

    public void setTopicMenuFocus() {
        // recyclerViewFlow must already have been created by loadingView.
        recyclerViewFlow.requestFocus();
    }

    /**
     * Message codes for viewHandler, one for each download phase, plus msgProgramBar, which sets
     * the percentage directly from arg1.
     */
    private final int msgTopicAreaPic = 0;
    private final int msgGroupListPng = 1;
    private final int msgVideoPng = 2;
    private final int msgVideoFeature = 3;
    private final int msgVideoV = 4;
    private final int msgProgramBar = 5;
    /**
     * One schedule total is shared by every phase. Each setter for a phase's maximum resets it to
     * 0, so phases must not overlap or they would add into the same total.
     */
    private int topicAreaMax = 0;
    private ArrayList<TopicAreaDate> nowTopicAreaUpdateList = new ArrayList<>();
    private int groupListMax = 0;
    private ArrayList<GroupListData> nowGroupListDataUpdateList = new ArrayList<>();
    private int schedule = 0;
    private int featureMax = 0;
    private ArrayList<VideoFeature> nowFeatureUpdateList = new ArrayList<>();
    private int videoMax = 0;
    private ArrayList<VideoData> nowUpdateList = new ArrayList<>();
    /**
     * Created on the main thread, so download callbacks from any thread update the views there.
     * Each phase fills a band: topic images 0–40, group images 40–100, video images 0–10, features
     * 10–20, videos 20–100. Example: schedule 50 of topicAreaMax 200 gives 50 × 40 / 200 = 10%.
     */
    private Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case msgTopicAreaPic:
                    // Each case skips a zero maximum to avoid dividing by zero, leaving the bar
                    // where it was.
                    if (topicAreaMax != 0) {
                        int scheduleProgram = (schedule * 40) / topicAreaMax;
                        setProgressSchedule(scheduleProgram);
                    }
                    break;
                case msgGroupListPng:
                    if (groupListMax != 0) {
                        int scheduleProgram = 40 + (schedule * 60) / groupListMax;
                        setProgressSchedule(scheduleProgram);
                    }
                    break;
                case msgVideoPng:
                    if (videoMax != 0) {
                        int scheduleProgram = (schedule * 10) / videoMax;
                        setProgressSchedule(scheduleProgram);
                    }
                    break;
                case msgVideoFeature:
                    if (featureMax != 0) {
                        int scheduleProgram = 10 + (schedule * 10) / featureMax;
                        setProgressSchedule(scheduleProgram);
                    }
                    break;
                case msgVideoV:
                    if (videoMax != 0) {
                        int scheduleProgram = 20 + (schedule * 80) / videoMax;
                        setProgressSchedule(scheduleProgram);
                    }
                    break;
                case msgProgramBar:
                    // Used for fixed jumps, such as 99% when there are no group images or 10% when
                    // there are no video images.
                    int suc = msg.arg1;
                    setProgressSchedule(suc);
                    break;
            }
        }
    };

    @Override
    public void setTopicAreaMaxProgramBarSize(int total, ArrayList<TopicAreaDate> mList) {
        if (deBugMode) {
            Log.d("Download_Msg", "Topic png size:" + mList.size() + "  total byte:" + total);
        }
        nowTopicAreaUpdateList = mList;
        this.topicAreaMax = total;
        for (TopicAreaDate updateRow : mList) {
            updateRow.setUpdateFileName(updateRow.getTopic_code() + ".png");
        }
        schedule = 0;
    }

    @Override
    public void setTopicAreaUpdateSchedule(int schedule, String url) {
        for (TopicAreaDate updateRow : nowTopicAreaUpdateList) {
            if (updateRow.getUpdateFileName().contentEquals(url)) {
                updateRow.setDownloadProgram(schedule);
                this.schedule += updateRow.getDownloadProgram();
                break;
            }
        }
        Message msg = new Message();
        msg.what = msgTopicAreaPic;
        viewHandler.sendMessage(msg);
    }

    @Override
    public void setGroupListMaxProgram(int total, ArrayList<GroupListData> mList) {
        if (total == 0) {
            Message msg = new Message();
            msg.what = msgProgramBar;
            msg.arg1 = 99;
            viewHandler.sendMessage(msg);
        } else {
            if (deBugMode) {
                Log.d("Download_Msg", "Group png size:" + mList.size() + "  total byte:" + total);
            }
            this.groupListMax = total;
            // only the first row of every three is tracked
            int index = 0;
            for (GroupListData updateRow : mList) {
                if (index == 0) {
                    updateRow.setUpdateFileName(updateRow.getVideoType() + ".png");
                    // Rows are added to the list, which is never cleared here, so a second call
                    // keeps the rows from the first one.
                    nowGroupListDataUpdateList.add(updateRow);
                }
                index++;
                if (index == 3) {
                    index = 0;
                }
            }
            schedule = 0;
        }
    }

    @Override
    public void setGroupListUpdateSchedule(int schedule, String url) {
        for (GroupListData updateRow : nowGroupListDataUpdateList) {
            if (updateRow.getUpdateFileName().contentEquals(url)) {
                this.schedule += updateRow.getDownloadProgram();
                break;
            }
        }
        Message msg = new Message();
        msg.what = msgGroupListPng;
        viewHandler.sendMessage(msg);
    }

    @Override
    public void setVideoPictureMaxProgramBarSize(int total, ArrayList<VideoData> mList) {
        if (total == 0) {
            Message msg = new Message();
            msg.what = msgProgramBar;
            msg.arg1 = 10;
            viewHandler.sendMessage(msg);
        } else {
            if (deBugMode) {
                Log.d("Download_Msg", "video png size:" + mList.size() + "  total byte:" + total);
            }
            schedule = 0;
            videoMax = total;
            setProgressSchedule(0);
            for (VideoData updateRow : mList) {
                updateRow.setUpdateFileName(updateRow.getPk() + ".png");
            }
            nowUpdateList = mList;
        }
    }

    @Override
    public void setVideoPictureUpdateSchedule(int schedule, String url) {
        for (VideoData updateRow : nowUpdateList) {
            if (updateRow.getUpdateFileName().contentEquals(url)) {
                updateRow.setDownloadProgram(schedule);
                this.schedule += updateRow.getDownloadProgram();
                break;
            }
        }
        Message msg = new Message();
        msg.what = msgVideoPng;
        viewHandler.sendMessage(msg);
    }

    @Override
    public void setVideoFeatureMaxProgramBarSize(int total, ArrayList<VideoFeature> mList) {
        if (total == 0) {
            Message msg = new Message();
            msg.what = msgProgramBar;
            msg.arg1 = 20;
            viewHandler.sendMessage(msg);
        } else {
            if (deBugMode) {
                Log.d("Download_Msg", "video feature size:" + mList.size() + "  total byte:" + total);
            }
            schedule = 0;
            featureMax = total;
            Message msg = new Message();
            msg.what = msgProgramBar;
            msg.arg1 = 10;
            viewHandler.sendMessage(msg);
            for (VideoFeature updateRow : mList) {
                updateRow.setUpdateFileName(updateRow.getPk() + "_" + updateRow.getPartType() + "-feature.txt");
            }
            nowFeatureUpdateList = mList;
        }
    }

    @Override
    public void setVideoFeatureUpdateSchedule(int schedule, String url) {
        for (VideoFeature updateRow : nowFeatureUpdateList) {
            if (updateRow.getUpdateFileName().contentEquals(url)) {
                updateRow.setDownloadProgram(schedule);
                this.schedule += updateRow.getDownloadProgram();
                break;
            }
        }
        Message msg = new Message();
        msg.what = msgVideoFeature;
        viewHandler.sendMessage(msg);
    }

    @Override
    public void setMaxProgramBarSize(int total, ArrayList<VideoData> mList) {
        if (total == 0) {
            Message msg = new Message();
            msg.what = msgVideoV;
            msg.arg1 = 99;
            viewHandler.sendMessage(msg);
        } else {
            if (deBugMode) {
                Log.d("Download_Msg", "video size:" + mList.size() + "  total byte:" + total);
            }
            schedule = 0;
            videoMax = total;
            Message msg = new Message();
            msg.what = msgVideoV;
            msg.arg1 = 20;
            viewHandler.sendMessage(msg);
            for (VideoData updateRow : mList) {
                updateRow.setUpdateFileName(updateRow.getPk() + "-video.mp4");
            }
            nowUpdateList = mList;
        }
    }

    @Override
    public void setUpdateSchedule(int schedule, String url) {
        for (VideoData updateRow : nowUpdateList) {
            if (updateRow.getDownloadUrl().contentEquals(url)) {
                updateRow.setDownloadProgram(schedule);
                this.schedule += updateRow.getDownloadProgram();
                break;
            }
        }
        Message msg = new Message();
        msg.what = msgVideoV;
        viewHandler.sendMessage(msg);
    }

    @Override
    public void getApplicationDetailsSettingBack() {
        if (!skip_permissions) {
            checkPermission();
        } else {
            isSkipPermission = true;
            getPermissions(getApplicationContext(), NEED_PERMISSIONS());
        }
    }

    public void setCheckHaveCourse() {
        // Offline source for the course hotkey: it is shown only if the account has at least one
        // contract whose deadline has not passed. Community builds look up today's course by area
        // member id, the others by member id. A course finished today turns the hotkey into a
        // disabled, finished greeting.
        SpozContractDB spozContractDB = new SpozContractDB(this);
        if (spozContractDB.getUnDeadlineItem(Parameter.getAccount()).size() > 0) {
            coursesHotKeyLL.setVisibility(View.VISIBLE);

            MemberDataDB memberDataDB = new MemberDataDB(this);
            String memberId;
            memberId = "";
            MemberData memberData = memberDataDB.getCurrentMember();
            if (memberData != null) {
                if (Global.IsCommunity) {
                    memberId = memberData.getArea_Member_Id();
                } else {
                    memberId = memberData.getMemberId();
                }
                Parameter.setMemberCode(memberData.getMemberCode_Encode());
                Global.HaveSubject = true;
                OfflineCourseDB offlineCourseDB = new OfflineCourseDB(this);
                boolean isExist = offlineCourseDB.getTodayCourseFinish(memberId);
                if (isExist) {
                    txtCoursesHotKey.setText(getString(R.string.titleHelloFinish).replace("%1$d", memberData.getName_Decode()));
                    btnCoursesHotKey.setVisibility(View.INVISIBLE);
                    txtCoursesHotKey.setEnabled(false);
                    btnCoursesHotKey.setEnabled(false);
                } else {
                    txtCoursesHotKey.setText(getString(R.string.titleHello).replace("%1$d", memberData.getName_Decode()));
                    btnCoursesHotKey.setVisibility(View.VISIBLE);
                    txtCoursesHotKey.setEnabled(true);
                    btnCoursesHotKey.setEnabled(true);
                }
                offlineCourseDB.close();
            }
            memberDataDB.close();
        } else {
            coursesHotKeyLL.setVisibility(View.GONE);
        }
        spozContractDB.close();
    }

    @Override
    protected void onStart() {
        super.onStart();
        coursesHotKeyLL.setVisibility(View.GONE);
        if (deBugMode) {
            Log.d("onProtected", "onStart");
        }
        if (!skip_permissions) {
            checkPermission();
        } else {
            isSkipPermission = true;
            if (!permissionsChecked) {
                permissionsChecked = true;
                getPermissions(getApplicationContext(), NEED_PERMISSIONS());
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (deBugMode) {
            Log.d("onProtected", "onRestart");
        }
        noUpdateView = true;
        CanGoBackPage = true;
        MyVariable.NowActivity = this;
        if (myConfig.getCanUseDynamicGroup()) {
            temporaryGroup.setVisibility(View.VISIBLE);
        } else {
            temporaryGroup.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        permissionsChecked = false;
        setStartBackground();
        super.onResume();
    }

    @Override
    protected void onPause() {
        setStopBackground();
        super.onPause();
        if (receiver != null && mLocalBroadcastManager != null) {
            if (deBugMode) {
                Log.d("0409", "unregisterReceiver receiver");
            }
            mLocalBroadcastManager.unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        DownloadUtil.get().cancelAllRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            if (mLocalBroadcastManager != null) {
                if (deBugMode) {
                    Log.d("0409", "unregisterReceiver receiver");
                }
                mLocalBroadcastManager.unregisterReceiver(receiver);
            }
            receiver = null;
        }
        if (adapterInfinity != null && recyclerViewFlow != null) {
            adapterInfinity.onDetachedFromRecyclerView(recyclerViewFlow);
        }

        if (mIntent != null) {
            stopService(mIntent);
        }
        mIntent = null;

        if (drawerLayoutSet != null) {
            drawerLayoutSet.destroyDrawer();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (topicAreaDB != null) {
            topicAreaDB.close();
        }
        topicAreaDB = null;
        DownloadUtil.get().cancelAllRequest();
        MyAlert.closeAlertDialog();
        if (deBugMode) {
            Log.d("測試menu", "0203 onDestroy");
        }
    }

    /**
     * True if the network provider or GPS is enabled. It asks the LocationManager each time,
     * without checking permissions.
     */
    public static final boolean isLocationEnable(Context context) {
        LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (networkProvider || gpsProvider) {
            return true;
        }
        return false;
    }

    @Override
    public void setUpdateAccount(Account account) {
        if (lock) {
            return;
        }
        if (account == null) {
            IsNeedUpdateToken = true;
        } else {
            lock = true;
            updateGoogleContract();
        }
    }

    private boolean lock = false;

    @Override
    public void showResultDialog(final boolean res, String msg, final LoginDataDB loginDataDB) {
        String title = getString(R.string.text_success);
        if (!res) {
            title = getString(R.string.text_fail);
        }
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(false)
                .setTitle(title)
                .setPositiveButton(R.string.member_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (res) {
                            MyVariable.setStartingRun(getString(R.string.text_qrcode_open_get_contract), false,
                                    false, TopicMenuActivity.this);
                            getContract(loginDataDB);
                        } else {
                            MyVariable.setCompletingRun();
                        }
                    }
                }).show();
    }

    @Override
    public void SuccessfulContractUpdate() {
        MyVariable.setCompletingRun();
        loadingDrawingView();
    }
}
