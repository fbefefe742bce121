/*
 * Runs the menu screen, which lays out groups of videos as pages of four in a ViewPager and lets
 * the user open or download one. On the first open of the app it checks runtime permissions,
 * Bluetooth and location, then drives a chain of background sync services through local broadcasts
 * while a progress overlay stands in for the pager. When the chain ends, whether by success,
 * failure or giving up on retries, the menu is built from whatever the local database holds.
 * Tapping an item checks free storage and purchase state, then asks for login, offers a purchase
 * and activation flow that ends in a Bluetooth scan, or syncs the video data and opens
 * MainActivity. Download progress arrives through overridden callbacks that add to a shared
 * schedule field and post messages to a handler that maps it onto percentage bands. State shared
 * across these steps includes the static timer, MyVariable.isFirstOpenApp, FailCount and the
 * stashed title, type and timestamp kept between activation and download.
 */
package com.belnezo.spoz;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalrito.spoz_jar.WiFiConnectionQuality;
import com.dalrito.spoz_jar.port.GetNetworkInfoState;
import com.belnezo.spoz.adapter.MenuViewPagerAdapter;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.ActivateDialog;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.BuyGloveDialog;
import com.belnezo.spoz.base.DownloadCommonAPI;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.GroupListData;
import com.belnezo.spoz.data.GroupVideoTimestampData;
import com.belnezo.spoz.data.MemberActivate;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.db.GroupListDataDB;
import com.belnezo.spoz.db.GroupVideoTimestampDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberActivateDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.BaseProtocol;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.CheckAreaRankScoreIntentService;
import com.belnezo.spoz.service.CheckRankScoreIntentService;
import com.belnezo.spoz.service.GroupListIntentService;
import com.belnezo.spoz.service.GroupTeamIntentService;
import com.belnezo.spoz.service.IncomeTypeDetailIntentService;
import com.belnezo.spoz.service.MemberIsBuyIntentService;
import com.belnezo.spoz.service.SyncAreaIncomeIntentService;
import com.belnezo.spoz.service.SyncAreaMemberIntentService;
import com.belnezo.spoz.service.SyncIncomeIntentService;
import com.belnezo.spoz.service.SyncMemberIntentService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import util.DownloadUtil;

public class MenuActivity extends BaseActivity {

    private static final String TAG = MenuActivity.class.getSimpleName();

    @BindView(R.id.menu_iv)
    ImageView menuIv;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    // View-Pager
    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    /**
     * One MenuPageView per page of four groups. initMenuPageView replaces it with a new list on
     * every rebuild, and the page-change listener reads its size to know which index is the last
     * page.
     */
    private List<MenuPageView> pageList = new ArrayList<>();

    @BindView(R.id.next)
    ImageView next;
    @BindView(R.id.last)
    ImageView last;

    Intent backgroundSoundService = null;

    @BindView(R.id.menu_exit)
    TextView menu_exit;

    @BindView(R.id.progressBar_ll)
    LinearLayout progressBarLl;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.progressBar_tv)
    TextView progressBarTv;

    @BindView(R.id.progressSchedule)
    TextView progressSchedule;

    @BindView(R.id.refresh_ll)
    LinearLayout refreshLl;

    /**
     * Obtained only in initAPI on the first open. onDestroy uses it being non-null to know that
     * the receiver was registered.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Reused for every service this activity starts, so it only ever refers to the most recently
     * started one. onDestroy stops that service through it.
     */
    private Intent mIntent;
    private IntentFilter intentFilterNew;
    /**
     * Created in onCreate. Sampling starts there and again on each menu rebuild, and the
     * item-click path stops it when a video sync finishes, fails or the connection test fails.
     */
    private WiFiConnectionQuality wiFiConnectionQuality;

    /**
     * Matched in onRequestPermissionsResult so that only the answer to this activity's own request
     * starts the sync.
     */
    private static final int REQUEST_PERMISSION_CODE = 1;
    /**
     * Both permissions must be granted before checkLoginAndSync runs on API 23 and above; any that
     * are already held are left out of the request.
     */
    private static final String[] NEED_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    public static String needReDownloadVideoType = "";
    /**
     * Stays -1 until a connection test succeeds in this process. It then holds the parsed response
     * time reported by ApiConnection.testConnection.
     */
    public static int networkResponseTime = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        if (MyVariable.deBugMode) Log.d("PPGO", "MenuActivity onCreate");

        setPageName(BaseActivity.pageName.MenuActivity);

        // When a daily task is due, the menu hands over to DailyTask and finishes before any view
        // binding or sampling starts. None of the later fields are set on that path.
        if (Parameter.IsOpenDailyTask()) {
            Intent intent = new Intent(this, DailyTask.class);
            intent.putExtra("Daily", Parameter.DailyState.OPEN);
            startActivity(intent);
            finish();
            return;
        }

        // Init must run before startSamplingConnectionQuality below, and before initMenuPageView
        // calls that method again on later rebuilds.
        wiFiConnectionQuality = new WiFiConnectionQuality();
        wiFiConnectionQuality.Init();
        // The timer field is static, so this instance's timer is shared with any other
        // MenuActivity. onStop and onDestroy cancel it and set it to null.
        timer = new Timer();
        MyVariable.NowActivity = MenuActivity.this;
        // Views must be bound before initParam, which attaches a listener to menu_exit.
        ButterKnife.bind(this);
        initParam();
        wiFiConnectionQuality.startSamplingConnectionQuality();
        isNetworkAvailable();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 放背景音樂
        setStartBackground();
        // Runs on every start, not only the first. The permission path ends in checkLoginAndSync,
        // and initAPI limits the sync work inside it to the first open.
        checkPermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Scheduled sync work stops when the screen leaves the foreground. The item-click path
        // creates a new timer if it finds this field null.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Drops any requests still in flight through DownloadUtil. onPause has already done the
        // same on the way here.
        DownloadUtil.get().cancelAllRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The receiver is registered only in initAPI, which is also the only place
        // mLocalBroadcastManager is set. The null check therefore skips unregistering a receiver
        // that was never registered.
        if (receiver != null) {
            if (mLocalBroadcastManager != null) {
                mLocalBroadcastManager.unregisterReceiver(receiver);
            }
            receiver = null;
        }

        // Only the last service started through mIntent is stopped here, because each startService
        // in this class overwrites the field.
        if (mIntent != null) {
            stopService(mIntent);
        }
        mIntent = null;

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        DownloadUtil.get().cancelAllRequest();
        // Closes any dialog MyAlert is still tracking, so no alert stays attached to the finished
        // activity.
        MyAlert.closeAlertDialog();
        if (MyVariable.deBugMode) Log.d("測試menu", "0203 onDestroy");
    }

    @Override
    protected void initParam() {
        if (MyVariable.deBugMode) Log.d("1213", "loginAct initParam");

        //---TAPIA---
        if (MyVariable.tapiaMode) {
            // A click handler that finishes the activity is attached to the exit text only when
            // MyVariable.tapiaMode is set. Otherwise this code gives it none.
            menu_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * 判斷外部記憶卡是否可用
     */
    public static boolean externalMemoryAvailable() {
        // True only when external storage reports MEDIA_MOUNTED. Any other state counts as
        // unavailable, including mounted read-only.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * 此功能只能獲取內部記憶體的可用空間
     *
     * @return
     */
    public static String getAvailableInternalMemorySize() {
        // Measures the data partition through StatFs. Bytes free are available blocks times block
        // size; for example, 1000 blocks of 4096 bytes give 4096000.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return formatSize(availableBlocks * blockSize);
    }

    /**
     * 此功能只能獲取內部記憶體的總空間
     *
     * @return
     */
    public static String getTotalInternalMemorySize() {
        // Same calculation as above, but with the total block count. For example, 2000 blocks of
        // 4096 bytes give 8192000.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return formatSize(totalBlocks * blockSize);
    }

    /**
     * 獲取SDCARD可用空間
     *
     * @return
     */
    public static String getAvailableExternalMemorySize() {
        // Returns the literal "error" instead of a number when storage is not mounted, so the
        // result is not always numeric.
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return formatSize(availableBlocks * blockSize);
        } else {
            return "error";
        }
    }

    /**
     * 獲取SDCARD總空間
     *
     * @return
     */
    public static String getTotalExternalMemorySize() {
        // Same fallback as the available-size method: the text "error" when storage is not
        // mounted, otherwise total blocks times block size.
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            return formatSize(totalBlocks * blockSize);
        } else {
            return "error";
        }
    }

    /**
     * 回傳位元組數的字串 (不含千分位)
     *
     * @param size
     * @return
     */
    public static String formatSize(long size) {

        String suffix = null;
        if (MyVariable.deBugMode) Log.d("formatSize", "size = " + size);
        if (MyVariable.deBugMode) Log.d("formatSize", "size = " + size);
        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (MyVariable.deBugMode) Log.d("formatSize", "size = " + size + suffix);

        // The returned text is the plain decimal form of size. For example, 4096000 gives
        // "4096000".
        String k = String.valueOf(size);
        return k;
    }

    /**
     * Rebuilds the pager from the groups stored for BaseApplication.language. Groups are split
     * into pages of four, each page gets a click listener that carries the purchase and download
     * flow, and the adapter is replaced. It is called after the first-open sync chain ends, on
     * resume when not on the first open, and after a failed download. Each call starts from a new
     * empty pageList and restarts connection sampling.
     */
    private void initMenuPageView() {
        wiFiConnectionQuality.startSamplingConnectionQuality();
        pageList = new ArrayList<>();
        GroupListDataDB groupListDataDB = new GroupListDataDB(getApplicationContext());

        String language;
        language = BaseApplication.language;
        if (MyVariable.deBugMode) Log.d("測試1206", "MenuActivity language=" + language);

        ArrayList<GroupListData> groupListDatas =
                groupListDataDB.getGroupListByLanguage(language);

        if (MyVariable.deBugMode) Log.d("測試1227", "MenuActivity groupListDatas size=" + groupListDatas.size());
        // Ceiling division. With 9 groups, 9 / 4 = 2 full pages and the remainder of 1 adds a
        // third; 8 groups give exactly 2. With 0 groups no page is built and the adapter is left
        // unset below.
        int PageTotal = groupListDatas.size() / 4;
        final GroupVideoTimestampDataDB groupVideoTimestampDataDB =
                new GroupVideoTimestampDataDB(getApplicationContext());
        if (groupListDatas.size() % 4 != 0) {
            PageTotal += 1;
        }

        for (int x = 0; x < PageTotal; x++) {
            // Each page is given the full group list together with its own page index x and the
            // menu icon view.
            MenuPageView pageView = new MenuPageView(
                    getApplicationContext(), groupListDatas, x, menuIv);
            pageView.setOnItemClickListener(new MenuPageView.OnItemClickListener() {

                @Override
                public void onItemClick(final GroupListData listData, Boolean isNew) {

                    if (MyVariable.deBugMode) {
                        Log.d("測試1027", "0304 onItemClick isNew");
                        Log.d("videoTest", "ExternalMemorySize=" + getAvailableExternalMemorySize());
                        Log.d("videoTest", "InternalMemorySize=" + getAvailableInternalMemorySize());
                    }
                    // Storage is checked before anything else, so no dialog, scan or download
                    // starts when it is short. The alert's listener body is empty.
                    if (!DownloadCommonAPI.isEnoughSystemMemory()) {
                        MyAlert.showCommonOneOptionsAlert(MenuActivity.this, getString(R.string.errorMessage),
                                getString(R.string.memory_size_not_enough_500MB), getString(R.string.yes),
                                Gravity.CENTER, new MyAlert.OnDialogClickListener() {
                                    @Override
                                    public void onDialogClick(View view, boolean flag) {

                                    }
                                });
                    } else {
                        LoginDataDB loginDB = new LoginDataDB(getApplicationContext());
                        // Free means the isFree field equals exactly "1". Any other value,
                        // including an empty string, is treated as paid.
                        Boolean isFree = listData.getIsFree().equals("1");
                        Boolean isBought = false;
                        // Purchase state is looked up only for a logged-in account, keyed by its
                        // encoded account. A missing MemberActivate row leaves isBought false.
                        if (!loginDB.notLogin()) {
                            MemberActivateDB memberActivateDB = new MemberActivateDB(getApplicationContext());
                            MemberActivate data = memberActivateDB.getData(loginDB.getData().getAccount_Encode());
                            if (data != null) isBought = data.getIsBuy().equals("1");
                        }
                        // There are three outcomes. A paid item with no login asks the user to log
                        // in. A paid item that is logged in but not bought offers the purchase and
                        // activation dialogs. A free or already bought item goes on to open or
                        // download its video.
                        if (!isFree && loginDB.notLogin()) {
                            MyAlert.showNeedLoginAlert(MenuActivity.this);
                        } else if (!isFree && loginDB.isLogin() && !isBought) {
                            // ActiveFlag blocks a second BuyGloveDialog while one is open. Each of
                            // its three buttons clears the flag, so a double tap cannot stack
                            // dialogs.
                            if (ActiveFlag) {
                                return;
                            }
                            ActiveFlag = true;
                            buyGloveDialog = new BuyGloveDialog(MenuActivity.this,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The first button swaps the purchase dialog for
                                            // ActivateDialog. Its confirm stores title, type and
                                            // timestamp in fields, because the download starts
                                            // later from UpdateScanResult, once the Bluetooth scan
                                            // reports a device.
                                            ActiveFlag = false;
                                            buyGloveDialog.onCancel(null);
                                            activateDialog = new ActivateDialog(MenuActivity.this, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    TILTLENAME = listData.getTopicName();
                                                    VIDEOTPPE = listData.getVideoType();
                                                    // A type with no stored timestamp is saved as the
                                                    // empty string, not null.
                                                    TIMESTAMP = groupVideoTimestampDataDB.getTimesTamp(listData.getVideoType()) == null ? "" : groupVideoTimestampDataDB.getTimesTamp(listData.getVideoType());
                                                    if (MyVariable.deBugMode) Log.d("測試1221", "new titleName=" + TILTLENAME);
                                                    if (MyVariable.deBugMode) Log.d("測試1221", "videoType=" + VIDEOTPPE);
                                                    if (MyVariable.deBugMode) Log.d("測試1221", "timesTamp=" + TIMESTAMP);
                                                    ActiveFlag = false;
                                                    activateDialog.onCancel(null);
                                                    // The overlay hides the pager and arrows while the
                                                    // scan runs. UpdateScanFinish or UpdateScanResult
                                                    // hides it again.
                                                    setProgressBar(getString(R.string.glove_connection_please_wait));
                                                    starScan();
                                                }
                                            });
                                            activateDialog.show();
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // This button and the next one only release ActiveFlag
                                            // and close the purchase dialog.
                                            ActiveFlag = false;
                                            buyGloveDialog.onCancel(null);
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ActiveFlag = false;
                                            buyGloveDialog.onCancel(null);
                                        }
                                    });
                            buyGloveDialog.show();
                        } else {
                            final String titleName = listData.getTopicName();
                            final String videoType = listData.getVideoType();
                            // Same empty-string fallback as the activation path. This value
                            // reaches MainActivity only for items that are not new.
                            final String timesTamp = groupVideoTimestampDataDB.getTimesTamp(listData.getVideoType()) == null ? "" :
                                    groupVideoTimestampDataDB.getTimesTamp(listData.getVideoType());
                            if (MyVariable.deBugMode) Log.d("測試1221", "titleName=" + titleName);
                            if (MyVariable.deBugMode) Log.d("測試1221", "videoType=" + videoType);
                            // New items are synced from the server before MainActivity opens.
                            // Other items open at once with their stored timestamp.
                            if (isNew) {
                                if (MyVariable.deBugMode) Log.d("測試0306", "isNew");
                                //判斷WIFI是否已經連上
                                if (!Global.wifiConnectedToHost) {
                                    MyAlert.showNoNetworkDownloadVideoAlert(MenuActivity.this);
                                    return;
                                }

                                setProgressBar(getString(R.string.downloading));

                                // onStop sets the static timer to null, so a new one is created
                                // before it is handed to synchronizeVideoData.
                                if (timer == null) timer = new Timer();
                                // The connection test gates the sync: synchronizeVideoData runs
                                // only on success. On failure the pager is restored once the alert
                                // is dismissed. The server-failure callback body is empty.
                                ApiConnection.testConnection(new ApiConnection.OnTestConnectionListener() {
                                    @Override
                                    public void onRequestSuccess(String time) {
                                        if (MyVariable.deBugMode) Log.d("testConnection", "network Stable and OK time = " + time);
                                        // The reported time string is parsed as an int and kept in
                                        // the static networkResponseTime.
                                        networkResponseTime = Integer.parseInt(time);
                                        String timestamp = "";
                                        GroupVideoTimestampDataDB dataDB = new GroupVideoTimestampDataDB(MenuActivity.this);

                                        // The stored timestamp for this type is passed along when
                                        // one exists; a type with no row sends the empty string.
                                        if (dataDB.dataExists(videoType)) {
                                            timestamp = dataDB.getTimesTamp(videoType);
                                        }
                                        ShareCommonAPI.synchronizeVideoData(getApplicationContext(), videoType, timestamp,
                                                timer, new ShareCommonAPI.SynchronizeCallback() {
                                                    @Override
                                                    public void loadComplete() {
                                                        // Timer, sampling and downloads are all stopped
                                                        // before leaving. MainActivity then receives an
                                                        // empty timestamp for a freshly synced item.
                                                        if (timer != null) {
                                                            timer.cancel();
                                                            timer = null;
                                                        }
                                                        wiFiConnectionQuality.stopSamplingConnectionQuality();
                                                        DownloadUtil.get().cancelAllRequest();
                                                        goMainActivity(titleName, videoType, "");
                                                    }

                                                    @Override
                                                    public void onNetworkOrServerFailed() {
                                                        // On failure the same cleanup runs, but the user
                                                        // stays on the menu and sees the download-failed
                                                        // alert.
                                                        if (timer != null) {
                                                            timer.cancel();
                                                            timer = null;
                                                        }
                                                        DownloadUtil.get().cancelAllRequest();
                                                        wiFiConnectionQuality.stopSamplingConnectionQuality();
                                                        MyAlert.showCommonOneOptionsAlert(MenuActivity.this,
                                                                getString(R.string.errorMessage),
                                                                getString(R.string.download_failed_Please_try_again),
                                                                getString(R.string.yes), Gravity.CENTER,
                                                                new MyAlert.OnDialogClickListener() {
                                                                    @Override
                                                                    public void onDialogClick(View view, boolean flag) {
                                                                        //---刪除下載失敗的影片---
                                                                        GroupVideoTimestampData groupVideoTimestampData = new GroupVideoTimestampData();
                                                                        // Records timestamp "0" for this type and asks
                                                                        // Global to delete the failed download, before the
                                                                        // menu is rebuilt.
                                                                        groupVideoTimestampData.setTimesTamps("0");
                                                                        groupVideoTimestampData.setVideoType(videoType);
                                                                        new GroupVideoTimestampDataDB(MenuActivity.this).insertData(groupVideoTimestampData);
                                                                        Global.deleteDownloadFail(videoType, MenuActivity.this);
                                                                        //----------------------
                                                                        initDrawerLayout();
                                                                        setHiddenProgressBar();
                                                                        last.setVisibility(View.INVISIBLE);
                                                                        next.setVisibility(View.VISIBLE);
                                                                        mViewPager.setVisibility(View.VISIBLE);
                                                                        refreshLl.setVisibility(View.GONE);
                                                                        initMenuPageView();
                                                                    }
                                                                });
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onRequestFail(String s) {
                                        // Sampling stops at once, but the pager and arrows come
                                        // back only when the user dismisses the unstable-network
                                        // alert.
                                        wiFiConnectionQuality.stopSamplingConnectionQuality();
                                        if (MyVariable.deBugMode) Log.d("testConnection", "network Unstable");
                                        MyAlert.showNetworkUnstable(MenuActivity.this, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                setHiddenProgressBar();
                                                last.setVisibility(View.INVISIBLE);
                                                next.setVisibility(View.VISIBLE);
                                                mViewPager.setVisibility(View.VISIBLE);
                                                refreshLl.setVisibility(View.GONE);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onNetworkOrServerFailed(String s) {

                                    }
                                });
                            } else {
                                if (MyVariable.deBugMode) Log.d("測試0306", "not new " + timesTamp);
                                if (MyVariable.deBugMode) Log.d("測試1027", "onItemClick not New");
                                goMainActivity(titleName, videoType, timesTamp);
                            }
                        }
                    }
                }
            });
            pageList.add(pageView);
        }
        // Arrow visibility follows the selected page. Page 0 is checked first, so with a single
        // page the previous arrow is gone and the next arrow stays visible.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                if (i == 0) {
                    last.setVisibility(View.GONE);
                    next.setVisibility(View.VISIBLE);
                } else if (i == pageList.size() - 1) {
                    last.setVisibility(View.VISIBLE);
                    next.setVisibility(View.GONE);
                } else {
                    last.setVisibility(View.VISIBLE);
                    next.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The adapter is replaced only when at least one page exists. With no groups, whatever
        // adapter the pager already had stays in place.
        if (pageList != null && pageList.size() > 0) {
            mViewPager.setAdapter(new MenuViewPagerAdapter(pageList));
        }

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyVariable.deBugMode) Log.d("測試next", "onClick");
                // ViewPager clamps the requested index to its page range, so stepping past either
                // end leaves the current page as it is.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        });

        last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyVariable.deBugMode) Log.d("測試last", "onClick");
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            }
        });
    }

    /**
     * 下載指定pk
     *
     * @param videoType
     */
    private void downloadMenu(final String videoType, final String timesTamp, final String titleName) {
        // Reached from UpdateScanResult with the title, type and timestamp stored when activation
        // was confirmed. Unlike the item-click path, it checks the live network state reported by
        // WiFiConnectionQuality instead of Global.wifiConnectedToHost.
        wiFiConnectionQuality.getReactiveNetworkState(MenuActivity.this, new GetNetworkInfoState() {
            @Override
            public void getState(NetworkInfo.State state) {
                // The state is compared by its enum name, so only CONNECTED goes on. CONNECTING or
                // any other state gets the no-network alert.
                if (state.toString().equals("CONNECTED")) {
                    if (MyVariable.deBugMode) Log.d("測試0306", "networkOK");
                    setProgressBar(getString(R.string.downloading));

                    ApiConnection.testConnection(new ApiConnection.OnTestConnectionListener() {
                        @Override
                        public void onRequestSuccess(String s) {
                            // Same parse as on the item-click path: the response time string
                            // becomes the static networkResponseTime.
                            networkResponseTime = Integer.parseInt(s);
                            if (MyVariable.deBugMode) Log.d("testConnection", "network Stable and OK");
                            String timestamp = "";
                            GroupVideoTimestampDataDB dataDB = new GroupVideoTimestampDataDB(MenuActivity.this);

                            // The stored timestamp for the type is sent when one exists; otherwise
                            // the empty string is sent.
                            if (dataDB.dataExists(videoType)) {
                                timestamp = dataDB.getTimesTamp(videoType);
                            }
                            ShareCommonAPI.synchronizeVideoData(getApplicationContext(), videoType, timestamp,
                                    timer, new ShareCommonAPI.SynchronizeCallback() {
                                        @Override
                                        public void loadComplete() {
                                            // On success the timer and downloads are stopped, then
                                            // MainActivity opens with an empty timestamp.
                                            if (timer != null) {
                                                timer.cancel();
                                                timer = null;
                                            }
                                            DownloadUtil.get().cancelAllRequest();
                                            goMainActivity(titleName, videoType, "");
                                        }

                                        @Override
                                        public void onNetworkOrServerFailed() {
                                            if (timer != null) {
                                                timer.cancel();
                                                timer = null;
                                            }
                                            DownloadUtil.get().cancelAllRequest();
                                            // On failure the alert's button rebuilds the menu, but
                                            // this path writes no "0" timestamp and deletes no
                                            // files, unlike the item-click path.
                                            MyAlert.showCommonOneOptionsAlert(MenuActivity.this,
                                                    getString(R.string.errorMessage),
                                                    getString(R.string.download_failed_Please_try_again),
                                                    getString(R.string.yes), Gravity.CENTER,
                                                    new MyAlert.OnDialogClickListener() {
                                                        @Override
                                                        public void onDialogClick(View view, boolean flag) {
                                                            if (MyVariable.deBugMode)
                                                                Log.d(TAG, "testConnection showDownloadFailed");
                                                            initDrawerLayout();
                                                            setHiddenProgressBar();
                                                            last.setVisibility(View.INVISIBLE);
                                                            next.setVisibility(View.VISIBLE);
                                                            mViewPager.setVisibility(View.VISIBLE);
                                                            refreshLl.setVisibility(View.GONE);
                                                            initMenuPageView();
                                                        }
                                                    });
                                        }
                                    });
                        }

                        @Override
                        public void onRequestFail(String s) {
                            if (MyVariable.deBugMode) Log.d("testConnection", "network Unstable");
                            // Dismissing this alert only hides the progress overlay. Pager and
                            // arrow visibility are left as setProgressBar set them.
                            MyAlert.showNetworkUnstable(MenuActivity.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (MyVariable.deBugMode) Log.d(TAG, "testConnection onRequestFail");
                                    setHiddenProgressBar();
                                }
                            });
                        }

                        @Override
                        public void onNetworkOrServerFailed(String s) {

                        }
                    });
                } else {
                    MyAlert.showNoNetworkDownloadVideoAlert(MenuActivity.this);
                }
            }
        });
    }


    /**
     * 以暫存的選擇開啟主畫面
     */
    private void goMain() {
        if (VIDEOTPPE == null) return;
        goMainActivity(TILTLENAME, VIDEOTPPE, TIMESTAMP);
    }

    /**
     * 初始化Drawer Layout 左側滑選單
     */
    private void initDrawerLayout() {

        LoginDataDB loginDataDB = new LoginDataDB(getApplicationContext());
        //Menu 點擊
        menuIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    protected void onPause() {
        if (MyVariable.deBugMode) Log.d("測試menu", "0203 onPause");
        // Any pending DownloadUtil requests are dropped on every pause, so leaving the screen even
        // briefly ends an ongoing download.
        DownloadUtil.get().cancelAllRequest();
        super.onPause();
    }

    /**
     * 第一次開啟app權限檢查
     */
    private void checkPermission() {
        if (MyVariable.deBugMode) Log.d("測試0125", "checkPermission");
        // Runtime permissions exist from API 23 (M). Below that the request is skipped and the
        // sync starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getPermissions(getApplicationContext(), NEED_PERMISSIONS);
        } else {
            /**
             * 版本過舊才會直接到這
             */
            checkLoginAndSync();
        }
    }

    /**
     * 檢查登入並同步資料
     */
    private void checkLoginAndSync() {

        if (MyVariable.deBugMode) Log.d("測試0125", "checkLoginAndSync");
        isLocationEnable(this);
        checkBLEstatus();
        // Nothing in initAPI runs unless MyVariable.isFirstOpenApp is still set.
        initAPI();
    }

    /**
     * Returns false only when the device lacks BLE. With BLE present it enables a disabled adapter
     * and shows a toast, and returns true even when no BluetoothManager is available.
     */
    private boolean checkBLEstatus() {
        BluetoothAdapter mBluetoothAdapter;
        //判斷是否支援BLUETOOTH
        if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            //取得手機上的BLUETOOTH MANAGER
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            //獲取藍芽轉接器
            if (bluetoothManager != null) {
                mBluetoothAdapter = bluetoothManager.getAdapter();
                //詢求開啟藍芽功能
                if (!mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.enable();
                    Toast.makeText(this, R.string.autoOpenBle, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(this, R.string.notSupportBle, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 取得所有權限
     *
     * @param context
     * @param permissions
     * @return
     */
    public boolean getPermissions(Context context, String... permissions) {
        List<String> permissionList = new ArrayList<>();
        // Returns false only for a null context or permission array. Both the request path and the
        // already-granted path return true, so the result does not say whether the permissions are
        // held.
        if (null != context && null != permissions) {
            for (String permission : permissions) {
                boolean hasPermission = (PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(context, permission));
                if (!hasPermission) permissionList.add(permission);
            }
            // Only missing permissions are requested. When none are missing, the sync starts right
            // here; otherwise it waits for onRequestPermissionsResult.
            if (!permissionList.isEmpty()) {

                ActivityCompat.requestPermissions(
                        this,
                        permissionList.toArray(new String[permissionList.size()]),
                        REQUEST_PERMISSION_CODE
                );
                return true;
            } else {
                if (MyVariable.deBugMode) Log.d("測試", "已取得所有權限");
                checkLoginAndSync();
                return true;
            }
        }
        return false;
    }

    /**
     * 判斷所有的權限是不是已取得
     *
     * @param results
     * @return
     */
    @Override
    public boolean hasAllPermissionsGranted(@NonNull int[] results) {
        // An empty results array counts as all granted, because no entry in it is
        // PERMISSION_DENIED.
        for (int result : results) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /*
     * 接收到授權結果回應
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //當所有權限都取得
        if (requestCode == REQUEST_PERMISSION_CODE && hasAllPermissionsGranted(grantResults)) {
            if (MyVariable.deBugMode) Log.d("測試0125", "onRequestPermissionsResult 取得所有權限");
            // The overlay is shown here because the sync is about to begin after the user granted
            // access.
            setProgressBar(getString(R.string.downloading));
            checkLoginAndSync();
        } else {
            //有一個沒取得
            MyAlert.showMissingPermissionDialog(this);
        }
    }

    /**
     * 重試 消息
     */
    private void showTryAgain() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (FailCount >= 3) {
                    MyVariable.isFirstOpenApp = false;
                    initDrawerLayout();
                    if (MyVariable.deBugMode) Log.d(TAG, "1221 setHiddenProgressBar-1");
                    setHiddenProgressBar();
                    last.setVisibility(View.INVISIBLE);
                    next.setVisibility(View.VISIBLE);
                    mViewPager.setVisibility(View.VISIBLE);
                    refreshLl.setVisibility(View.GONE);
                    initMenuPageView();
                } else {
                    initAPI();
                }
            }
        });
    }

    private void showTryAgain1() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                last.setVisibility(View.INVISIBLE);
                next.setVisibility(View.INVISIBLE);
                mViewPager.setVisibility(View.GONE);
                refreshLl.setVisibility(View.VISIBLE);
                if (MyVariable.deBugMode) Log.d(TAG, "1221 setHiddenProgressBar-5");
                setHiddenProgressBar();

                refreshLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (FailCount >= 3) {
                            MyVariable.isFirstOpenApp = false;
                            initDrawerLayout();

                            if (MyVariable.deBugMode) Log.d(TAG, "1221 setHiddenProgressBar-1");
                            setHiddenProgressBar();
                            last.setVisibility(View.INVISIBLE);
                            next.setVisibility(View.VISIBLE);
                            mViewPager.setVisibility(View.VISIBLE);
                            refreshLl.setVisibility(View.GONE);
                            initMenuPageView();
                        } else {
                            initAPI();
                        }
                    }
                });
            }
        });
    }

    private void goMainActivity(String titleName, String videoType, String timesTamp) {
        // Background music stops before leaving. The three values travel as extras under these
        // keys, and finish removes the menu from the back stack.
        setStopBackground();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("titleName", titleName);
        bundle.putString("videoType", videoType);
        bundle.putString("timesTamp", timesTamp);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MyVariable.deBugMode) Log.d("測試0124", "onResume");
        // On the first open the menu is built once the sync chain ends, through showSQL_OldData.
        // Later resumes rebuild the pages and the drawer directly.
        if (!MyVariable.isFirstOpenApp) {
            initMenuPageView();
            initDrawerLayout();
        }
    }

    /**
     * 第一次開啟app時註冊廣播並開始同步
     */
    private void initAPI() {
        // Registers the receiver for the service actions and starts SyncMemberIntentService and
        // IncomeTypeDetailIntentService. Each broadcast then decides the next step in the
        // receiver, until showSQL_OldData ends the first-open phase.
        if (MyVariable.isFirstOpenApp) {
            setProgressBar(getString(R.string.downloading));
            if (MyVariable.deBugMode) Log.d("測試0124", "initAPI isFirstOpenApp");
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            intentFilterNew = new IntentFilter();
            intentFilterNew.addAction("IncomeTypeDetailIntentService");
            intentFilterNew.addAction("GroupListIntentService");
            intentFilterNew.addAction("GroupTeamIntentService");
            intentFilterNew.addAction("SyncMemberIntentService");
            intentFilterNew.addAction("SyncIncomeIntentService");
            intentFilterNew.addAction("CheckRankScoreIntentService");
            intentFilterNew.addAction("MemberIsBuyIntentService");
            intentFilterNew.addAction("SyncAreaMemberIntentService");
            intentFilterNew.addAction("SyncAreaIncomeIntentService");
            // Local broadcasts keep these status messages inside the app. The receiver field is
            // already built when this runs, because field initializers run before any method.
            mLocalBroadcastManager.registerReceiver(receiver, intentFilterNew);
            if (MyVariable.deBugMode) Log.d("測試0113", "onResume BuildConfig.APPLICATION_ID=com.dalrito.spoz");
            // mIntent ends up holding IncomeTypeDetailIntentService, the second service started
            // here.
            mIntent = new Intent(this, SyncMemberIntentService.class);
            startService(mIntent);
            mIntent = new Intent(this, IncomeTypeDetailIntentService.class);
            startService(mIntent);
        } else {
            if (MyVariable.deBugMode) Log.d("測試0124", "initAPI notFirstOpenApp");
        }
    }

    /**
     * 實作處理觀察者模式的廣播
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        // Action names are the service names, and the "states" extra picks the next step. A
        // logged-in member flow goes SyncMember, then SyncIncome at 60%, then rank checks at 80%.
        // The area flow goes SyncAreaMember, then SyncAreaIncome, then MemberIsBuy, and then
        // GroupList with GroupTeam. A GroupList loadComplete shows the menu at 100%.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String str = intent.getStringExtra("states");
            if (MyVariable.deBugMode) Log.d("測試onReceive", "action=" + action);
            if (MyVariable.deBugMode) Log.d("測試onReceive", "states=" + str);
            switch (action) {

                case "IncomeTypeDetailIntentService":

                    break;

                case "GroupListIntentService":

                    if (MyVariable.deBugMode) Log.d("測試onReceive", "GroupListIntentService states=" +
                            intent.getStringExtra("states"));
                    // Group data is ready, so the chain ends: the menu is built from the database
                    // and the bar is set to 100%.
                    if (str.equals("loadComplete")) {
                        showSQL_OldData();
                        setProgressSchedule(100);
                    } else if (str.equals("showTryAgain")) {
                        //  重試 消息
                        if (needTryAgain()) {

                            // A retry restarts both group services. Once needTryAgain refuses, the
                            // stored data is shown instead.
                            mIntent = new Intent(MenuActivity.this, GroupListIntentService.class);
                            startService(mIntent);

                            mIntent = new Intent(MenuActivity.this, GroupTeamIntentService.class);
                            startService(mIntent);

                        } else {
                            showSQL_OldData();
                        }
                    }

                    break;

                case "GroupTeamIntentService":

                    if (MyVariable.deBugMode) Log.d("測試onReceive", "GroupTeamIntentService states=" +
                            intent.getStringExtra("states"));

                    break;

                case "SyncMemberIntentService":

                    if (MyVariable.deBugMode) Log.d("測試onReceive", "SyncMemberIntentService states=" +
                            intent.getStringExtra("states"));

                    // Member sync done. The next step is the income sync, and the message switches
                    // to the first of two download stages.
                    if (str.equals("loadComplete")) {
                        mIntent = new Intent(MenuActivity.this, SyncIncomeIntentService.class);
                        startService(mIntent);

                        setProgressSchedule(60);
                        setUploadProgressBarMessage(getString(R.string.downloading) + " (1/2)");

                    } else if (str.equals("notLogin")) {
                        // With no login, the member-specific income sync is skipped and the group
                        // list and group team load directly.
                        mIntent = new Intent(MenuActivity.this, GroupListIntentService.class);
                        startService(mIntent);

                        mIntent = new Intent(MenuActivity.this, GroupTeamIntentService.class);
                        startService(mIntent);

                    } else if (str.equals("noNetworkButOK")) {

                        // The service reports it can continue without network, so the menu is
                        // built from stored data.
                        showSQL_OldData();

                    } else if (str.equals("showTryAgain")) {
                        //  重試 消息
                        if (needTryAgain()) {
                            mIntent = new Intent(MenuActivity.this, SyncMemberIntentService.class);
                            startService(mIntent);
                        } else {
                            showSQL_OldData();
                        }
                    }

                    break;

                case "SyncIncomeIntentService":

                    if (str.equals("loadComplete")) {
                        if (MyVariable.deBugMode) Log.d("測試onReceive", "SyncIncomeIntentService states=" +
                                intent.getStringExtra("states"));

                        // The login score is checked before the rank service starts, and the bar
                        // moves to 80%.
                        ShareCommonAPI.checkLoginScore(getApplicationContext());

                        mIntent = new Intent(MenuActivity.this, CheckRankScoreIntentService.class);
                        startService(mIntent);

                        setProgressSchedule(80);

                    } else if (str.equals("showTryAgain")) {
                        //  重試 消息
                        if (needTryAgain()) {
                            mIntent = new Intent(MenuActivity.this, SyncIncomeIntentService.class);
                            startService(mIntent);

                        } else {
                            showSQL_OldData();
                        }
                    } else {
                        // Any state other than loadComplete or showTryAgain also ends the chain
                        // with the stored data.
                        showSQL_OldData();
                    }

                    break;

                case "MemberIsBuyIntentService":

                    if (MyVariable.deBugMode) Log.d("測試onReceive", "MemberIsBuyIntentService states=" +
                            intent.getStringExtra("states"));

                    if (MyVariable.deBugMode) Log.d("測試onReceive", "9.8 Success states=" +
                            intent.getStringExtra("states"));

                    // Only loadComplete moves on. The group list service is started before the
                    // group team service, and any other state is ignored here.
                    if (str.equals("loadComplete")) {
                        //先下載GroupList
                        mIntent = new Intent(MenuActivity.this,
                                GroupListIntentService.class);
                        startService(mIntent);

                        //再下載GroupTeam的包
                        mIntent = new Intent(MenuActivity.this,
                                GroupTeamIntentService.class);
                        startService(mIntent);
                    }
                    break;

                case "SyncAreaMemberIntentService":
                    if (MyVariable.deBugMode) Log.d("lulu", "SyncAreaMemberIntentService");

                    if (MyVariable.deBugMode) Log.d("測試onReceive", "SyncAreaMemberIntentService states=" +
                            intent.getStringExtra("states"));

                    // Area member sync done. The area income sync follows, and the bar moves to
                    // 60%.
                    if (str.equals("loadComplete")) {
                        setUploadProgressBarMessage(getString(R.string.downloading) + " (1/2)");
                        mIntent = new Intent(MenuActivity.this, SyncAreaIncomeIntentService.class);
                        startService(mIntent);
                        setProgressSchedule(60);

                        //---領取社群(新)的點數---
                        if (Global.IsCommunity30) {
                            // When Global.IsCommunity30 is set, a bind request is sent for the
                            // logged-in account; all three result callbacks are empty.
                            LoginDataDB db = new LoginDataDB(getApplicationContext());
                            ApiConnection.getBindAndUnbind(MenuActivity.this, db.getData(),
                                    new ApiConnection.OnGetBindAndUnbindListener() {
                                        @Override
                                        public void onRequestSuccess() {

                                        }

                                        @Override
                                        public void onRequestFail(String message) {

                                        }

                                        @Override
                                        public void onNetworkOrServerFailed(String message) {

                                        }
                                    });
                        }

                    } else if (str.equals("notLogin")) {
                        // With no login, the message shows a single stage and the bar resets to 0
                        // before the group services start.
                        setUploadProgressBarMessage(getString(R.string.downloading) + " (1/1)");
                        setProgressSchedule(0);
                        mIntent = new Intent(MenuActivity.this, GroupListIntentService.class);
                        startService(mIntent);

                        mIntent = new Intent(MenuActivity.this, GroupTeamIntentService.class);
                        startService(mIntent);

                    } else if (str.equals("noNetworkButOK")) {
                        showSQL_OldData();

                    } else if (str.equals("showTryAgain")) {
                        //  重試 消息
                        if (needTryAgain()) {
                            mIntent = new Intent(MenuActivity.this, SyncAreaMemberIntentService.class);
                            startService(mIntent);
                        } else {
                            showSQL_OldData();
                        }
                    }

                    break;

                case "SyncAreaIncomeIntentService":

                    if (MyVariable.deBugMode) Log.d("測試onReceive", "SyncAreaIncomeIntentService states=" +
                            intent.getStringExtra("states"));
                    // The stage message is set for every broadcast of this action, before its
                    // state is examined.
                    setUploadProgressBarMessage(getString(R.string.downloading) + " (1/2)");
                    if (str.equals("loadComplete")) {

                        // Area income done, so the area rank check and the purchase-state service
                        // start together, and the bar moves to 80%.
                        mIntent = new Intent(MenuActivity.this, CheckAreaRankScoreIntentService.class);
                        startService(mIntent);

                        mIntent = new Intent(MenuActivity.this, MemberIsBuyIntentService.class);
                        startService(mIntent);

                        setProgressSchedule(80);
                    } else if (str.equals("onNetworkOrServerFailed")) {
                        // Here the failure state has its own name, and it ends the chain with the
                        // stored data.
                        showSQL_OldData();

                    } else if (str.equals("showTryAgain")) {
                        //  重試 消息
                        if (needTryAgain()) {
                            mIntent = new Intent(MenuActivity.this, SyncAreaIncomeIntentService.class);
                            startService(mIntent);
                        } else {
                            showSQL_OldData();
                        }
                    }

                    break;

                default:
                    if (MyVariable.deBugMode) Log.d("測試onReceive", "default act=" + action);


            } // switch (action)


        }
    };

    /**
     * 失敗次數未超過三次時可再重試
     */
    private boolean needTryAgain() {
        // FailCount is shared by every service and never reset in this class. The pre-increment
        // makes calls 1, 2 and 3 return true and the fourth return false, so at most three retries
        // happen in total across all services.
        return ++FailCount <= 3;
    }

    private void showSQL_OldData() {

        // Clearing isFirstOpenApp ends the first-open phase, so onResume builds the menu directly
        // from then on.
        MyVariable.isFirstOpenApp = false;
        initDrawerLayout();
        if (MyVariable.deBugMode) Log.d(TAG, "1221 setHiddenProgressBar-1");
        setHiddenProgressBar();
        last.setVisibility(View.INVISIBLE);
        next.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
        refreshLl.setVisibility(View.GONE);
        // The pages come from whatever the database holds at this point, whether or not the sync
        // succeeded.
        initMenuPageView();
    }

    /**
     * 判斷連網狀態
     */
    private void isNetworkAvailable() {

        ConnectivityManager connectivityManager =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        try {

            if (connectivityManager.getNetworkInfo(0) != null) {
                NetworkInfo.State wifi = connectivityManager.getNetworkInfo(0).getState();
                NetworkInfo.State gprs = connectivityManager.getNetworkInfo(1).getState();
                //wifi
                if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {

                }
                //mobile 3G Data Network
                if (gprs == NetworkInfo.State.CONNECTED || gprs == NetworkInfo.State.CONNECTING) {

                }
            }


        } catch (Exception e) {

            if (MyVariable.deBugMode) Log.e(TAG, e.getMessage().toString());

            connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();

            if (info != null) {
                info.isConnectedOrConnecting();
            }

        }

    }

    public static ArrayList<VideoData> videoDatasDANCE;
    public static ArrayList<VideoData> videoDatasELDER;
    public static ArrayList<VideoData> videoDatasSPOZ;
    public static ArrayList<VideoData> videoDatasSUPER;

    /**
     * Counts retries granted by needTryAgain, across all sync services, for this activity
     * instance.
     */
    private int FailCount = 0;

    /**
     * VIDEOTPPE, TIMESTAMP and TILTLENAME are filled when activation is confirmed and read by
     * UpdateScanResult to start the download.
     */
    private String VIDEOTPPE = null;
    private String TIMESTAMP = null;
    private String TILTLENAME = null;
    /**
     * Latches true on the first scan result. Once set, later scan results and scan-finish
     * callbacks change nothing.
     */
    private Boolean MemberIsBuy = false;

    /**
     * Built lazily by starScan and reused for later scans, with this activity as its connect-state
     * and data listener.
     */
    private BaseProtocol Scanble = null;
    ActivateDialog activateDialog;
    BuyGloveDialog buyGloveDialog;
    /**
     * True while BuyGloveDialog is open. It guards against opening the purchase flow twice.
     */
    private Boolean ActiveFlag = false;

    /**
     * Static, so every instance shares it. Each user of it checks for null, because onStop and the
     * sync callbacks set it to null.
     */
    static Timer timer;

    @Override
    public void UpdateScanFinish() {
        if (MyVariable.deBugMode) Log.d(TAG, "1221 UpdateScanFinish");
        // Resets the scan status that starScan set to 1.
        MyVariable.SpozStatus = 0;

        // A scan that already produced a result counts as success, so nothing else happens.
        // Otherwise activation is reported as failed, and the pager and both arrows are shown
        // again.
        if (MemberIsBuy) return;
        Toast.makeText(this, getString(R.string.glove_activate_fail), Toast.LENGTH_LONG).show();
        setHiddenProgressBar();
        last.setVisibility(View.VISIBLE);
        next.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
    }

    @Override
    public void UpdateScanResult(String result) {
        if (MyVariable.deBugMode) Log.d(TAG, "1221 UpdateScanResult mac=" + result);

        // Only the first result is acted on, because MemberIsBuy is set just below.
        if (MemberIsBuy) return;
        setHiddenProgressBar();
        // Records the purchase on the server, then starts the download with the stored fields. The
        // reported MAC address is only logged.
        setMemberIsBuy(true);
        MemberIsBuy = true;
        Toast.makeText(this, getString(R.string.glove_activate_success), Toast.LENGTH_LONG).show();
        MyVariable.SpozStatus = 0;
        downloadMenu(VIDEOTPPE, TIMESTAMP, TILTLENAME);
    }

    public static final boolean isLocationEnable(Context context) {
        boolean result = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean GPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Location counts as enabled when either the network provider or the GPS provider is on.
        result = isNetwork || GPS;
        return result;
    }

    private void setMemberIsBuy(Boolean isBuy) {
        // Does nothing when isBuy is false or nobody is logged in. The server's reply is not acted
        // on.
        if (isBuy) {
            LoginDataDB memberDataDB;
            memberDataDB = new LoginDataDB(getApplicationContext());
            if (memberDataDB.notLogin()) return;

            ApiConnection.setMemberIsBuy(getApplicationContext(),
                    memberDataDB.getData(),
                    new ApiConnection.OnSetMemberIsBuyListener() {
                        @Override
                        public void onRequestSuccess() {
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

    public void setProgressBar(String message) {
        if (MyVariable.deBugMode) Log.d(TAG, "1221 setProgressBar");
        // Shows the overlay and hides the pager and both arrows. The overlay's click listener is
        // cleared, so taps on it do nothing.
        refreshLl.setVisibility(View.GONE);
        progressBarLl.setVisibility(View.VISIBLE);
        progressBarLl.setOnClickListener(null);
        progressBar.setVisibility(View.VISIBLE);
        progressBarTv.setText(message);
        last.setVisibility(View.INVISIBLE);
        next.setVisibility(View.INVISIBLE);
        mViewPager.setVisibility(View.GONE);
    }

    public void setHiddenProgressBar() {

        if (MyVariable.deBugMode) Log.d(TAG, "1221 setHiddenProgressBar");
        // Hides only the overlay and its text. Each caller restores the pager and arrows itself.
        progressBarLl.setVisibility(View.GONE);
        progressBarLl.setOnClickListener(null);
        progressBar.setVisibility(View.GONE);
        progressBarTv.setText("");
    }

    public void setUploadProgressBarMessage(String message) {
        // Changes only the text under the bar; the progress value stays as it is.
        progressBarTv.setText(message);
    }

    private void setProgressSchedule(int progress) {
        // Writes the same value to the bar and the label; for example, 60 shows as "60%".
        progressBar.setProgress(progress);
        progressSchedule.setText(progress + "%");
    }

    private void starScan() {

        // The missing-location dialog is shown when location is off and Global.IsCheckPosition is
        // set, but the scan below still starts.
        if (!isLocationEnable(this) && Global.IsCheckPosition) {
            MyAlert.showMissingLocationDialog(this);
        }
        // The scanner is built once, with the MAC address set to the text "null" and this activity
        // as listener. SpozStatus is 1 while a scan runs.
        if (Scanble == null) {
            if (MyVariable.deBugMode) Log.d(TAG, "1221 ~~~new");
            Scanble = new BaseProtocol(this, false, true);
            Scanble.setMacAddress("null");
            Scanble.setOnConnectStateListener(this);
            Scanble.setSPOZOnDataResponseListener(this);
            Scanble.startScan(10);
            MyVariable.SpozStatus = 1;
        } else if (!Scanble.isScanning()) {
            if (MyVariable.deBugMode) Log.d(TAG, "1221 ~~~startscan");
            Scanble.startScan(10);
            MyVariable.SpozStatus = 1;
        } else {
            if (MyVariable.deBugMode) Log.d(TAG, "1221 ~~~isScaning");

        }
    }

    @Override
    public void setGroupListMaxProgram(int max, ArrayList<GroupListData> list) {
        // An empty group download jumps the bar straight to 99%, and schedule is left unchanged.
        if (max == 0) {
            Message message = new Message();
            message.what = 5;
            message.arg1 = 99;
            viewHandler.sendMessage(message);
            return;
        }
        if (MyVariable.deBugMode) Log.d("Download_Msg", "Group png size:"+list.size()
                +"  total byte:"+max);
        // groupListMax is assigned only on this path, with a nonzero max. The handler's case 1
        // divides by it.
        groupListMax = max;
        // 每三筆只記錄第一筆
        int videoIndex=0;
        // Only every third entry is tracked, starting at the first. With seven entries, indices 0,
        // 3 and 6 get the file name videoType + ".png" and are added to the list; the rest are
        // skipped.
        for(GroupListData data : list){
            if(videoIndex==0){
                data.setUpdateFileName(data.getVideoType()+".png");
                nowGroupListDataUpdateList.add(data);
            }
            ++videoIndex;
            if(videoIndex==3){
                videoIndex=0;
            }
        }
        // The shared counter starts over for the group-image phase.
        schedule=0;
    }

    private int groupListMax = 0;
    private ArrayList<GroupListData> nowGroupListDataUpdateList = new ArrayList<>();

    @Override
    public void setGroupListUpdateSchedule(int progress, String fileName) {
        // The first entry whose file name matches adds its stored download amount to schedule. An
        // unmatched name adds nothing, but a progress message is still posted.
        for(GroupListData data : nowGroupListDataUpdateList){
            if(data.getUpdateFileName().contentEquals(fileName)){
                schedule = schedule + data.getDownloadProgram();
                break;
            }
        }
        Message message = new Message();
        message.what = 1;
        viewHandler.sendMessage(message);
    }

    private int featureMax = 0;
    private ArrayList<VideoFeature> nowFeatureUpdateList = new ArrayList<>();
    private int videoMax = 0;
    private ArrayList<VideoData> nowUpdateList = new ArrayList<>();
    /**
     * Built without a Looper argument while the activity is constructed on the main thread, so
     * messages are handled there. The download callbacks post here instead of touching views
     * directly.
     */
    private Handler viewHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int progress;
            switch(msg.what){
                case 1:
                    // Maps group progress onto 40 to 100. For example, schedule 300 of
                    // groupListMax 600 gives 300 * 60 / 600 + 40 = 70.
                    progress = schedule * 60 / groupListMax + 40;
                    setProgressSchedule(progress);
                    break;
                case 2:
                    // Maps picture progress onto 0 to 10 with integer division. For example, 250
                    // of 1000 gives 2. A zero videoMax skips the update.
                    if(videoMax!=0){
                        progress = schedule * 10 / videoMax;
                        setProgressSchedule(progress);
                    }
                    break;
                case 3:
                    // Maps feature progress onto 10 to 20. For example, 500 of 1000 gives 500 * 10
                    // / 1000 + 10 = 15.
                    progress = schedule * 10 / featureMax + 10;
                    setProgressSchedule(progress);
                    break;
                case 4:
                    // Maps video progress onto 20 to 100. For example, 500 of 1000 gives 500 * 80
                    // / 1000 + 20 = 60.
                    if(videoMax!=0){
                        progress = schedule * 80 / videoMax + 20;
                        setProgressSchedule(progress);
                    }
                    break;
                case 5:
                    // Sets an absolute percentage carried in arg1. The zero-size shortcuts and
                    // phase starts use it.
                    int index = msg.arg1;
                    setProgressSchedule(index);
                    break;
            }

        }
    };
    /**
     * Running total for whichever download phase is active. Each max-size callback resets it to 0
     * when it receives a nonzero size.
     */
    private int schedule = 0;

    @Override
    public void setVideoPictureMaxProgramBarSize(int max, ArrayList<VideoData> updateList) {
        // No pictures to fetch, so the bar jumps to 10%, the end of the picture band.
        if (max == 0) {
            Message message = new Message();
            message.what = 5;
            message.arg1 = 10;
            viewHandler.sendMessage(message);
            return;
        }
        if (MyVariable.deBugMode) Log.d("Download_Msg", "video png size:"+updateList.size()
                +"  total byte:"+max);
        schedule=0;
        videoMax = max;
        setProgressSchedule(0);
        for(VideoData data: updateList){
            // Names are pk + ".png". Incoming progress callbacks match this exact name to find
            // their entry.
            data.setUpdateFileName(data.getPk()+".png");
        }
        nowUpdateList=updateList;
    }

    @Override
    public void setVideoPictureUpdateSchedule(int progress, String fileName) {
        for(VideoData data: nowUpdateList){
            if(data.getUpdateFileName().contentEquals(fileName)){
                data.setDownloadProgram(progress);
                // Every reported progress value is added to schedule. For example, two calls of
                // 100 and 150 for the same file add 250 in total.
                schedule = (schedule + data.getDownloadProgram());
                break;
            }
        }
        Message message = new Message();
        message.what = 2;
        viewHandler.sendMessage(message);
    }

    @Override
    public void setVideoFeatureMaxProgramBarSize(int max, ArrayList<VideoFeature> updateList) {
        // No feature files, so the bar jumps to 20%, the end of the feature band.
        if (max == 0) {
            Message message = new Message();
            message.what = 5;
            message.arg1 = 20;
            viewHandler.sendMessage(message);
            return;
        }
        if (MyVariable.deBugMode) Log.d("Download_Msg", "video feature size:"+updateList.size()
                +"  total byte:"+max);
        schedule=0;
        featureMax = max;
        // The bar starts the feature phase at 10%, matching the lower end of case 3.
        Message message = new Message();
        message.what = 5;
        message.arg1 = 10;
        viewHandler.sendMessage(message);
        for(VideoFeature data : updateList){
            // Names are pk + "_" + partType + "-feature.txt". For example, pk 12 with partType 3
            // becomes "12_3-feature.txt".
            data.setUpdateFileName(data.getPk()+"_"+data.getPartType()+"-feature.txt");
        }
        nowFeatureUpdateList = updateList;
    }

    @Override
    public void setVideoFeatureUpdateSchedule(int progress, String fileName) {
        for(VideoFeature data : nowFeatureUpdateList){
            if(data.getUpdateFileName().contentEquals(fileName)){
                // Stores this call's progress on the entry and adds it to schedule, then posts a
                // message for case 3.
                data.setDownloadProgram(progress);
                schedule = (schedule + data.getDownloadProgram());
                break;
            }
        }
        Message message = new Message();
        message.what = 3;
        viewHandler.sendMessage(message);
    }

    @Override
    public void setMaxProgramBarSize(int max, ArrayList<VideoData> updateList) {
        // No videos to fetch, so the bar jumps to 99%.
        if (max == 0) {
            Message message = new Message();
            message.what = 5;
            message.arg1 = 99;
            viewHandler.sendMessage(message);
            return;
        }
        if (MyVariable.deBugMode) Log.d("Download_Msg", "video size:"+updateList.size()
                +"  total byte:"+max);
        schedule=0;
        videoMax = max;
        // The bar starts the video phase at 20%, matching the lower end of case 4.
        Message message = new Message();
        message.what = 5;
        message.arg1 = 20;
        viewHandler.sendMessage(message);
        for(VideoData data : updateList){
            // Names are pk + "-video.mp4". For example, pk 12 becomes "12-video.mp4".
            data.setUpdateFileName(data.getPk()+"-video.mp4");
        }
        nowUpdateList=updateList;
    }

    @Override
    public void setUpdateSchedule(int progress, String fileName) {
        // Same accumulation as the picture callback, but the posted message uses case 4, the 20 to
        // 100 video band.
        for(VideoData data: nowUpdateList){
            if(data.getUpdateFileName().contentEquals(fileName)){
                data.setDownloadProgram(progress);
                schedule = (schedule + data.getDownloadProgram());
                break;
            }
        }
        Message message = new Message();
        message.what = 4;
        viewHandler.sendMessage(message);
    }
}
