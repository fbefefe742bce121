/*
 * Scans for the BLE devices bound to members of the selected group, shows which members were found
 * on a paged grid, loads the motion feature data of the chosen body part, and hands the found
 * players to the training screen. initParam sets up the views, databases, dialogs and
 * GlobalCommunity, and onStart loads the current group and starts scanning. The GlobalCommunity
 * scan callbacks mark members found in userList and raise ScanCount, and each finished scan cycle
 * drops members not seen for scanSec seconds. A debounced Runnable redraws the grid and counters.
 * Agreeing in the warning dialog turns found members into BindPlayerData entries and starts
 * training.
 */
package com.belnezo.spoz;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.data.BindPlayerData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.BLEGroupNameDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.SamplingDB;
import com.belnezo.spoz.db.VideoFeatureDB;
import com.belnezo.spoz.helper.AppHelper;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.protocol.GlobalCommunity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

//掃描藍芽裝置
public class BluetoothActivityCommunity extends BaseActivity {
    private static final String TAG = BluetoothActivityCommunity.class.getSimpleName();
    /**
     * Custom grid of the members on the current page; every change to userList or nowPage is
     * pushed to it through setUpdateAllView, or setValue on a full recount.
     */
    @BindView(R.id.ble_community_layout)
    BluetoothActivityCommunityView bleCommunityLayout;
    @BindView(R.id.noble_tv)
    TextView noble_tv;
    @BindView(R.id.reconnect_tv)
    TextView reconnect_tv;
    @BindView(R.id.back_iv)
    ImageView back_iv;
    @BindView(R.id.last)
    ImageView last;
    @BindView(R.id.next)
    ImageView next;
    @BindView(R.id.device_tv)
    TextView device_tv;
    @BindView(R.id.define_tv)
    TextView define_tv;
    @BindView(R.id.block_noble)
    LinearLayout block_noble;
    @BindView(R.id.block_ble)
    LinearLayout block_ble;
    @BindView(R.id.manyPeople_tv)
    TextView manyPeople;
    @BindView(R.id.NotConnect)
    TextView NotConnect;
    @BindView(R.id.ble_hand_iv)
    ImageView ble_hand_iv;
    @BindView(R.id.ble_foot_iv)
    ImageView ble_foot_iv;
    @BindView(R.id.ble_waist_iv)
    ImageView ble_waist_iv;
    @BindView(R.id.txtEngineer)
    TextView txtEngineer;
    @BindView(R.id.recyclerGroup)
    RecyclerView recycler;
    @BindView(R.id.thumb_iv)
    ImageView thumb_iv;
    private AlertDialog warningDialog;
    /**
     * Feature samples filled by getCharacteristic for the selected body part; static, so they
     * outlive this activity, and in Bluetooth mode they are passed to every BindPlayerData.
     */
    private static float[] timeData = null;
    private static double[] gyroData;
    private static double[] gsensorData;
    private BluetoothActivityCommunityAdapter adapter;
    private ArrayList<String> scanBleData = new ArrayList<>();//所有掃描藍芽裝置
    private ArrayList<MemberData> userList = new ArrayList<>();//群組的成員
    private String selectedPart = "Hand";
    private ArrayList<VideoData> videoDataList = new ArrayList<>();

    /**
     * totalPaired is the member count of the current group, ScanCount the members currently
     * counted as found, and NotFoundCount their difference as shown on screen.
     */
    private int totalPaired = 0;
    private int NotFoundCount = 0;
    private int ScanCount = 0;
    /**
     * nowPage is zero based and maxPage counts pages of 20 members, so the last page index is
     * maxPage - 1.
     */
    private int nowPage = 0;
    private int maxPage = 1;
    private boolean IsNoBluetooth = false;//true=無藍芽裝置

    private boolean handChk = false;//是否可跳hand部位
    private boolean waistChk = false;//是否可跳waist部位
    private boolean footChk = false;//是否可跳foot部位

    private boolean haveNextPage = false;//是否有下一頁

    private final int scanSec = MyVariable.scanBlePageSec;//若超過此秒數沒找到,則從裝置清單中移除
    /**
     * True while a delayed restart of the scan is pending; reconnect taps are ignored and its text
     * is grey until startDelayTimer clears it.
     */
    private boolean DelayFlag = false;

    /**
     * startMillis marks the start of the current scan cycle; Millis is the time from that start to
     * the latest member match, shown in seconds in txtEngineer.
     */
    private long Millis = 0;//計算掃描時間
    private long startMillis = 0;
    private ArrayList<BLEGroupNameData> bleGroupNameDataArrayList;
    private String account_ = "";
    private String titleName;
    private String videoType;
    private MemberDataDB memberDataDB;
    private BLEGroupNameDB groupNameDB;
    private BLEGroupItemDB groupItemDB;
    private MemberData memberData;
    /**
     * Id of the group whose members are shown; 0 is the in-memory QR code group, and also the
     * value when no group was loaded.
     */
    private long nowGroupId = 0;
    private GlobalCommunity gCommunity;
    private final int REQUEST_PERMISSION_CODE = 1;
    private String from;

    /**
     * True when either the network or the GPS location provider is on; both must be off for false.
     */
    public final boolean isLocationEnable(Context context) {
        LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return networkProvider || gpsProvider;
    }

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
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE:
                if (hasAllPermissionsGranted(grantResults)) {
                    // 如果權限都拿到后再次改變狀態
                    isLocationEnable(this);
                }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_community);
        ButterKnife.bind(this);
        initParam();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The posted Runnable runs after the RecyclerView is attached, then loads the group, the
        // counters, the feature parts and the body-part buttons, and starts BLE 500 ms later.
        recycler.post(new Runnable() {
            @Override
            public void run() {
                BluetoothActivityCommunity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initScreen();
                        setTotalPair();
                        getAvailableFeaturePart();
                        setFeaturePartButton();
                        memberData = new MemberData();
                        Handler initHandler = new Handler();
                        initHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The scan cycle clock starts together with initBLE, so the
                                // timeout in UpdateBleLinkState is measured from here.
                                startMillis = System.currentTimeMillis();
                                gCommunity.initBLE();
                            }
                        }, 500);
                    }
                });
            }
        });
    }

    @Override
    protected void initParam() {
        //取得video
        Intent videoIntent = getIntent();
        from = videoIntent.getStringExtra("from");
        videoType = videoIntent.getStringExtra("videoType");
        titleName = videoIntent.getStringExtra("titleName");
        videoDataList = cast(videoIntent.getSerializableExtra("data"));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(layoutManager);

        adapter = new BluetoothActivityCommunityAdapter(this);
        recycler.setAdapter(adapter);

        adapter.setOnGroupClickListener(new BluetoothActivityCommunityAdapter.OnGroupClickListener() {
            @Override
            public void onGroupClick(int position, BLEGroupNameData data) {
                // Walks the adapter's groups so that only the tapped group keeps IS_CURRENT 1;
                // index mirrors each change into bleGroupNameDataArrayList, which relies on both
                // lists having the same order.
                int index = 0;
                for (BLEGroupNameData item : adapter.getDatas()) {
                    if (item.getIS_CURRENT() == 1 && data != item) {
                        item.setIS_CURRENT(0);
                        // Group id 0 is the QR code group built in initScreen and is never written
                        // to the database.
                        if (item.getGroup_id() != 0) groupNameDB.insertData(item);
                        bleGroupNameDataArrayList.get(index).setIS_CURRENT(0);
                    } else if (data == item && item.getIS_CURRENT() == 0) {
                        item.setIS_CURRENT(1);
                        if (item.getGroup_id() != 0) groupNameDB.insertData(item);
                        nowGroupId = item.getGroup_id();
                        bleGroupNameDataArrayList.get(index).setIS_CURRENT(1);
                    }
                    index++;
                }
                // After the new current group is chosen, scanning stops, members and counters
                // reload for nowGroupId, the found MAC list empties, and BLE restarts after 2
                // seconds.
                adapter.setDatas(bleGroupNameDataArrayList);
                //重置連線狀態,延遲2秒再重連
                setDelayFlag(true);
                gCommunity.stopScan();
                gCommunity.setGroupTime(nowGroupId);
                bleCommunityLayout.setGroupTime(nowGroupId);
                setReset();
                findDevicesMAC.removeAll(findDevicesMAC);
                startDelayTimer(2);
            }
        });

        memberDataDB = new MemberDataDB(this);
        groupNameDB = new BLEGroupNameDB(this);
        groupItemDB = new BLEGroupItemDB(this);
        // Both dialogs are built here, so the click listeners that show warningDialog can rely on
        // it existing.
        initMultiConnectDialog();
        initWarningDialog();
        // The encoded account must be read before onStart, because initScreen looks up the current
        // group by it.
        getAccount();
        // The static GlobalCommunity state is prepared before the instance is created, and
        // setFindDevice registers the scan callbacks that lead to the Update methods below.
        GlobalCommunity.setReleaseSpace();
        MyVariable.SpozStatus = 1;

        GlobalCommunity.setActivity(this);
        GlobalCommunity.setInit();
        gCommunity = new GlobalCommunity();
        gCommunity.setFindDevice();//註冊BLE掃描事件
    }

    //初始化畫面
    private void initScreen() {
        // Loads the account's current group; without one a toast appears, nowGroupId stays 0 and
        // the group list is not built.
        BLEGroupNameData groupNameData = groupNameDB.getCurrentGroupName(account_);
        if (groupNameData != null) {
            nowGroupId = groupNameData.getGroup_id();
            bleCommunityLayout.setGroupTime(nowGroupId);
            bleGroupNameDataArrayList = new ArrayList<>();
            boolean isselected = false;
            //第一筆隨意給
            if (getConfig().getCanUseDynamicGroup()) {
                // With dynamic groups allowed, a QR code group with id 0 is put first and marked
                // current, and the database groups are then added with IS_CURRENT cleared so only
                // one is current.
                isselected = true;
                BLEGroupNameData bleGroupNameData_ = new BLEGroupNameData();
                bleGroupNameData_.setGroup_name("QRCode群組");
                bleGroupNameData_.setGroup_id(0);
                bleGroupNameData_.setAccount(groupNameData.getAccount_Encode());
                bleGroupNameData_.setIS_CURRENT(1);
                bleGroupNameDataArrayList.add(bleGroupNameData_);
                nowGroupId = 0;
            }
            for (BLEGroupNameData item : groupNameDB.getDataByAccount(account_)) {
                if (isselected) {
                    item.setIS_CURRENT(0);
                }
                bleGroupNameDataArrayList.add(item);
            }
            // The group list, member grid and GlobalCommunity group and account are refreshed 500
            // ms later, after setTotalPair has already run on nowGroupId.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUpdateScreen();
                }
            }, 500);
        } else {
            Toast.makeText(this, "目前帳號中沒有任何群組", 0).show();
        }
    }

    /**
     * Shows the group list, reloads the members of nowGroupId and tells GlobalCommunity which
     * group and account to scan for.
     */
    private void setUpdateScreen() {
        adapter.setDatas(bleGroupNameDataArrayList);
        setUpdateGroup();
        gCommunity.setGroupTime(nowGroupId);
        gCommunity.setAccount(account_);
    }

    //設定群組顯示哪些人
    private void setUpdateGroup() {
        bleCommunityLayout.setGroupTime(nowGroupId);
        // Members of the group with their bound devices, in the order the database gives; getIsort
        // positions refer to this list.
        userList = groupItemDB.getGroupBindItemList(nowGroupId, memberDataDB);
        bleCommunityLayout.setUpdateAllView(userList, nowPage);
    }

    //取得帳號
    private void getAccount() {
        // Takes the encoded account of the stored login and closes the database straight away.
        LoginDataDB loginDataDB = new LoginDataDB(this);
        account_ = loginDataDB.getData().getAccount_Encode();
        loginDataDB.close();
    }

    private void setLeaveBluetooth() {
        // SpozStatus goes back to 0, undoing the 1 set in initParam, and sensors stop before the
        // target screen is chosen from the from extra.
        MyVariable.SpozStatus = 0;
        Global.setStopSensor();
        // "history" and "historyAdapter" both lead to the history screen; any other value,
        // including one not listed, goes to the main screen.
        switch (from) {
            case "history":
            case "historyAdapter":
                goHistory();
                break;
            case "favorite":
                goFavorite();
                break;
            default:
                goMain();
                break;
        }
    }

    //初始化物件
    private void initMultiConnectDialog() {
        //設定影片裡面的連接圖片
        AppHelper.blurry(this, AppHelper.getVideoFrameBitmap(this, R.raw.dance), thumb_iv);
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLeaveBluetooth();
            }
        });
        //clickEvent
        noble_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without Bluetooth only the current member plays; the agree button of
                // warningDialog acts on this flag.
                IsNoBluetooth = true;
                warningDialog.show();
            }
        });
        reconnect_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap during a pending delay is dropped; otherwise scanning stops, found states
                // reset and BLE restarts after 3 seconds.
                if (DelayFlag) return;
                //重置連線狀態,延遲3秒再重連
                setDelayFlag(true);
                gCommunity.stopScan();
                setReset();
                findDevicesMAC.removeAll(findDevicesMAC);
                startDelayTimer(3);
            }
        });
        define_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IsNoBluetooth = false;
                warningDialog.show();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving forward hides next on the last page; with maxPage 3, going from page 1 to
                // page 2 hides it.
                nowPage++;
                if (nowPage == maxPage - 1) {
                    next.setVisibility(View.INVISIBLE);
                }
                last.setVisibility(View.VISIBLE);
                bleCommunityLayout.setUpdateAllView(userList, nowPage);
            }
        });
        last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving back hides last on page 0 and always shows next again.
                nowPage--;
                if (nowPage == 0) {
                    last.setVisibility(View.INVISIBLE);
                }
                next.setVisibility(View.VISIBLE);
                bleCommunityLayout.setUpdateAllView(userList, nowPage);
            }
        });
    }

    //決定選取哪一部位
    public String getSelectedPart() {
        return selectedPart;
    }

    public void setSelectedPart(String part) {
        this.selectedPart = part;
    }

    /**
     * Full recount used when the screen opens: found counts go to zero, members reload, pages are
     * recalculated and the grid is filled with setValue.
     */
    public void setTotalPair() {
        NotFoundCount = 0;
        ScanCount = 0;
        userList = groupItemDB.getGroupBindItemList(nowGroupId, memberDataDB);
        totalPaired = userList.size();
        int div = totalPaired / 20;
        int rem = totalPaired % 20;
        maxPage = 1;
        last.setVisibility(View.INVISIBLE);
        next.setVisibility(View.INVISIBLE);
        // Pages hold 20 members. The extra page is only added when there is a remainder, so 45
        // members give maxPage 3, and exactly 40 give maxPage 2.
        if (totalPaired > 20) {
            // haveNextPage is only set to true here and is never cleared.
            haveNextPage = true;
            maxPage = rem > 0 ? div + 1 : div;
            next.setVisibility(View.VISIBLE);
        }
        nowPage = 0;
        bleCommunityLayout.setValue(userList, 0);
        setHowManyPaired();
        setNotConnect();
        setFindDevicesCount();
    }

    /**
     * Same recount as setTotalPair, used on reconnect and group change, but the grid is redrawn
     * with setUpdateAllView instead of setValue.
     */
    private void setReset() {
        NotFoundCount = 0;
        ScanCount = 0;
        userList = groupItemDB.getGroupBindItemList(nowGroupId, memberDataDB);
        totalPaired = userList.size();
        int div = totalPaired / 20;
        int rem = totalPaired % 20;
        maxPage = 1;
        last.setVisibility(View.INVISIBLE);
        next.setVisibility(View.INVISIBLE);
        if (totalPaired > 20) {
            haveNextPage = true;
            maxPage = rem > 0 ? div + 1 : div;
            next.setVisibility(View.VISIBLE);
        }
        nowPage = 0;
        bleCommunityLayout.setUpdateAllView(userList, 0);
        setHowManyPaired();
        setNotConnect();
        setFindDevicesCount();
    }

    //檢查feature是否有部位資料 整合
    public void getAvailableFeaturePart() {
        // Flags which body parts have feature records for the video's code; a part type must match
        // "Hand", "Waist" or "Foot" exactly to count.
        handChk = false;
        waistChk = false;
        footChk = false;
        // Only the first video of the list decides the parts.
        VideoData nowVideoData = videoDataList.get(0);
        int videoCode = nowVideoData.getVideoCode();
        //取得相對應的videoCode部位資料
        VideoFeatureDB videoFeatureDB = new VideoFeatureDB(getApplicationContext());
        List<VideoFeature> videoFeatureList = videoFeatureDB.getViedoFeatureByVideoCode(videoCode);
        for (int i = 0; i < videoFeatureList.size(); i++) {
            VideoFeature videoFeature = videoFeatureList.get(i);
            String part = videoFeature.getPartType();
            if (part.equals("Hand")) {
                handChk = true;
                if (MyVariable.deBugMode) Log.d("featurePart = Hand", "true");
            }
            if (part.equals("Waist")) {
                waistChk = true;
                if (MyVariable.deBugMode) Log.d("featurePart = Waist", "true");
            }
            if (part.equals("Foot")) {
                footChk = true;
                if (MyVariable.deBugMode) Log.d("featurePart = Foot", "true");
            }
        }
    }

    private void setFeaturePartButton() {
        // The first load uses the default part "Hand", so the feature arrays are filled even when
        // that part has no data.
        initFeature();
        //預設全部反灰且不可點選
        ble_hand_iv.setAlpha(0.3f);
        // All three part buttons start dimmed and disabled, and only parts with data get enabled
        // below.
        ble_foot_iv.setAlpha(0.3f);
        ble_waist_iv.setAlpha(0.3f);
        ble_hand_iv.setClickable(false);
        ble_waist_iv.setClickable(false);
        ble_foot_iv.setClickable(false);
        // Without hand data the first available part is chosen instead of the default "Hand".
        if (!handChk && (waistChk || footChk)) {
            // Waist is preferred over Foot, and the features are loaded again for the new part.
            setSelectedPart(waistChk ? "Waist" : "Foot");
            initFeature();
        }
        // The hand button is the only one shown at full opacity at start, because Hand is the
        // default part.
        if (handChk) {
            ble_hand_iv.setAlpha(1f);
            ble_hand_iv.setClickable(true);
            // Each part listener brightens its own icon, dims the other two, and reloads the
            // features so the arrays match the new part.
            ble_hand_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ble_hand_iv.setAlpha(1f);
                    ble_foot_iv.setAlpha(0.3f);
                    ble_waist_iv.setAlpha(0.3f);
                    setSelectedPart("Hand");
                    initFeature();
                }
            });
        }

        if (waistChk) {
            ble_waist_iv.setClickable(true);
            ble_waist_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ble_hand_iv.setAlpha(0.3f);
                    ble_foot_iv.setAlpha(0.3f);
                    ble_waist_iv.setAlpha(1f);
                    setSelectedPart("Waist");
                    initFeature();
                }
            });
        }
        if (footChk) {
            ble_foot_iv.setClickable(true);
            ble_foot_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ble_waist_iv.setAlpha(0.3f);
                    ble_foot_iv.setAlpha(1f);
                    ble_hand_iv.setAlpha(0.3f);
                    setSelectedPart("Foot");
                    initFeature();
                }
            });
        }
    }

    /**
     * Part1 特徵值
     * 讀取相對應的各片段feature資料
     * 並因應有可能是更新後的資料 所以設定成讀取資料夾內
     */
    private void initFeature() {
        //因為已知預設可查詢的feature只有100, 101, 204, 302, 400
        ArrayList<String> AvailiableFeature = new ArrayList<>(Arrays.asList("feature_100.txt", "feature_101.txt", "feature_204.txt", "feature_302.txt", "feature_400.txt"));
        // Several records may share the selected part type; the loop keeps the path of the last
        // one.
        String featurePath;
        String content = "";
        if (MyVariable.deBugMode)
            Log.d(TAG, "1106 getFeaturePath=" + videoDataList.get(0).getFeaturePath());
        // The feature of the first video is used; the debug logs show the path stored on the video
        // and its code.
        int videoCode = videoDataList.get(0).getVideoCode();
        if (MyVariable.deBugMode) Log.d("featureVideoCode", "Code = " + videoCode);
        VideoFeatureDB videoFeatureDB = new VideoFeatureDB(getApplicationContext());
        List<VideoFeature> videoFeatureList = videoFeatureDB.getViedoFeatureByVideoCode(videoCode);
        featurePath = "";
        for (int i = 0; i < videoFeatureList.size(); i++) {
            VideoFeature videoFeature = videoFeatureList.get(i);
            if (videoFeature.getPartType().equals(getSelectedPart())) {
                featurePath = videoFeature.getPath();
            }
        }

        if (MyVariable.deBugMode) Log.d("FeaturePath = ", featurePath);
        videoFeatureDB.close();
        //預設的feature從assets讀取,其餘從內部檔案讀取
        if (AvailiableFeature.contains(featurePath)) {
            // On an asset read error the arrays keep their previous content, because
            // getCharacteristic is not reached.
            try {
                content = AppHelper.assetsToString(this, featurePath, "utf8");
                if (MyVariable.deBugMode) Log.d("測試feature", "content=" + content);
                getCharacteristic(content);
            } catch (IOException e) {
                if (MyVariable.deBugMode) Log.d(TAG, e.toString());
            }
        } else {
            //從內部目錄讀取
            File fileDir = getFilesDir();
            // When no record matches the part, featurePath stays empty and the file is the files
            // directory itself, which readFromFile reads as empty text.
            File featureFile = new File(fileDir, featurePath);
            content = readFromFile(featureFile);
            getCharacteristic(content);//解析每個片段的Feature資料
            if (MyVariable.deBugMode) Log.d("測試feature", "featurePath=" + featurePath);
            if (MyVariable.deBugMode) Log.d("測試feature", "content=" + content);
        }
    }

    public void getCharacteristic(String str) {
        // Only the text before the first space is parsed; with no space the whole string is used.
        int endIndex = str.indexOf(' ');
        if (endIndex == -1) {
            endIndex = str.length();               // 找不到' '，使用到最後
        }
        String dataSet = str.substring(0, endIndex);    // 切出子字串

        // Records are separated by commas, so "a,b,c" sets FeatureTimes to 3 and sizes timeData to
        // 3 and each sensor array to 9.
        String[] perDataSet = dataSet.split(",");
        if (perDataSet.length < 0) return;

        // Empty text still splits into one empty record, so FeatureTimes becomes 1 and the loop
        // returns on it with one zero entry in each array.
        Global.FeatureTimes = perDataSet.length;
        if (MyVariable.deBugMode)
            Log.d("action", "1106 dataset size= " + perDataSet.length);
        timeData = new float[perDataSet.length];
        gyroData = new double[perDataSet.length * 3];
        gsensorData = new double[perDataSet.length * 3];

        for (int i = 0; i < perDataSet.length; i++) {
            // Fields are split by the full-width colon, not the ASCII one.
            String[] selectData = perDataSet[i].split("：");
            // A record with fewer than seven fields ends parsing at once, leaving it and all later
            // entries at 0.
            if (selectData.length < SENSOR_DATALENGH) return;
            // Field order is time, gyro x, y, z, then g-sensor x, y, z; the record
            // "0.5：1：2：3：4：5：6" at index 2 sets timeData[2] to 0.5, gyroData[6..8] to 1, 2, 3 and
            // gsensorData[6..8] to 4, 5, 6.
            timeData[i] = Float.parseFloat(selectData[0]);
            gyroData[(i * 3) + 0] = Double.parseDouble(selectData[1]);         // x軸
            gyroData[(i * 3) + 1] = Double.parseDouble(selectData[2]);         // y軸
            gyroData[(i * 3) + 2] = Double.parseDouble(selectData[3]);         // z軸

            gsensorData[(i * 3) + 0] = Double.parseDouble(selectData[4]);
            gsensorData[(i * 3) + 1] = Double.parseDouble(selectData[5]);
            gsensorData[(i * 3) + 2] = Double.parseDouble(selectData[6]);
        }
    }

    //讀取內部檔案
    private String readFromFile(File file) {
        // Reads the file as UTF-8 and joins its lines without separators; any error is swallowed
        // and the text read so far is returned, possibly empty.
        StringBuilder Data = new StringBuilder();
        BufferedReader sdReader = null;
        InputStreamReader sdReaderIn;
        try {
            sdReaderIn = new InputStreamReader(new FileInputStream(file), "utf-8");
            sdReader = new BufferedReader(sdReaderIn);
            String newdata = null;
            while ((newdata = sdReader.readLine()) != null) {
                Data.append(newdata);
            }
        } catch (Exception ex) {
        } finally {
            // The close sits in its own try because sdReader is still null when opening the file
            // failed.
            try {
                sdReader.close();
            } catch (Exception e) {
            }
        }
        return Data.toString();
    }

    private void goMain() {
        // BLE connections are dropped unless recording is on, and the same check is made before
        // going to history or favorites.
        if (!Global.BLERecordflag) {
            Global.DisconnectAllBLE();
        }
        // With a daily task open, the task is paused and the daily screen gets STOP instead of the
        // main screen.
        if (Parameter.IsOpenDailyTask()) {
            Parameter.MidwayPause();
            Intent intent = new Intent(this, DailyTask.class);
            intent.putExtra("Daily", Parameter.DailyState.STOP);
            startActivity(intent);
            finish();
        } else {
            // The video list and title extras return to the main screen so it can show the same
            // video again.
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("data", videoDataList);
            intent.putExtra("from", from);
            intent.putExtra("titleName", titleName);
            intent.putExtra("videoType", videoType);
            intent.putExtra("player", getNowPlayerMode());
            startActivity(intent);
            finish();
        }
        // The fade runs after startActivity here, unlike goHistory and goFavorite, which set it
        // first.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void goHistory() {
        if (!Global.BLERecordflag) {
            Global.DisconnectAllBLE();
        }
        Intent intent = new Intent(this, HistoryActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    private void goFavorite() {
        if (!Global.BLERecordflag) {
            Global.DisconnectAllBLE();
        }
        Intent intent = new Intent(this, FavoriteActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    //check dialog if understand
    private void initWarningDialog() {
        // Builds the confirmation dialog: a WebView with the notice, cancel, and agree, which
        // registers the players and starts training.
        View warningView = View.inflate(this, R.layout.dialog_warning, null);
        WebView webView = warningView.findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);
        // The string resource holds the asset file name, which is replaced by that file's HTML.
        String htmlData = getString(R.string.warning_html);
        try {
            htmlData = AppHelper.assetsToString(this, htmlData, "utf8");
            webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf8", null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        TextView cancelBtn = warningView.findViewById(R.id.cancel_tv);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningDialog.dismiss();
                // Cancelling clears the queued BLE orders and keeps the scan screen open.
                Global.clearAllBLEOrder();
            }
        });

        TextView determineBtn = warningView.findViewById(R.id.agree_tv);
        determineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningDialog.dismiss();
                int Level = videoDataList.get(0).getDifficulty();
                // Agreeing with no member found falls back to single-player mode even if define_tv
                // was used.
                if (ScanCount == 0) IsNoBluetooth = true;

                SamplingDB samplingDB = new SamplingDB(BluetoothActivityCommunity.this);
                // The sampling level is read per video code and stored on each registered player.
                int videoSampleLevel = samplingDB.getVideoSampleLevel(videoDataList.get(0).getVideoCode());
                samplingDB.close();
                if (!IsNoBluetooth) {
                    // Found members get rankings 1, 2, 3 in userList order; with members 0 and 2
                    // found they get ranks 1 and 2.
                    int r = 1;
                    for (MemberData item : userList) {
                        if (item.getIsFind()) {
                            BindPlayerData bindPlayerData = new BindPlayerData();
                            bindPlayerData.setMemberData(item);
                            bindPlayerData.setDifficulty(Level);
                            bindPlayerData.setVideoSamplingLevel(videoSampleLevel);
                            bindPlayerData.setCharacteristic(timeData, gyroData, gsensorData);
                            bindPlayerData.setNowRanking(r++);
                            GlobalCommunity.addBindPlayerData(bindPlayerData);
                        }
                    }
                } else {
                    // In single mode only the logged-in member is registered, without feature
                    // arrays.
                    BindPlayerData bindPlayerData = new BindPlayerData();
                    MemberData memberData = memberDataDB.getCurrentMember();
                    // Without a current member the dialog is already closed and training does not
                    // start.
                    if (memberData == null) {
                        Toast.makeText(BluetoothActivityCommunity.this, "取得不到會員", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bindPlayerData.setVideoSamplingLevel(videoSampleLevel);
                    bindPlayerData.setDifficulty(Level);
                    bindPlayerData.setMemberData(memberData);
                    GlobalCommunity.addBindPlayerData(bindPlayerData);
                }
                goTraining();
            }
        });

        // On TV builds the D-pad focus runs between the WebView and the two buttons; on other
        // devices focus is disabled so touch works directly.
        if (Global.IsTOP || Global.IsOTT) {
            webView.setNextFocusRightId(cancelBtn.getId());
            cancelBtn.setNextFocusUpId(webView.getId());
            cancelBtn.setNextFocusRightId(determineBtn.getId());
            determineBtn.setNextFocusLeftId(cancelBtn.getId());
            determineBtn.setNextFocusUpId(webView.getId());
        } else {
            cancelBtn.setFocusable(false);
            determineBtn.setFocusable(false);
            webView.setFocusable(false);
        }

        // Cancelable, so a back press or outside tap closes it without running the cancel
        // listener.
        warningDialog = new AlertDialog.Builder(this, R.style.FullWidthDialogStyle)
                .setCancelable(true)
                .setView(warningView)
                .create();
    }

    private void goTraining() {
        // Scanning and community state stop before the sensor and training data are cleared, then
        // the training screen gets the video, the part and the player count.
        gCommunity.stopScan();
        GlobalCommunity.setReset();
        Global.PlayMode = getNowPlayerMode();
        Global.VideoTime = 0;
        Global.setStopSensor();//先stop再做clear
        Global.setClearSensorLight();
        Global.clearBaseTrainingData();
        Intent intent = new Intent(this, PrepareTrainingActivity.class);
        intent.putExtra("data", videoDataList);
        intent.putExtra("from", from);
        intent.putExtra("titleName", titleName);
        intent.putExtra("videoType", videoType);
        intent.putExtra("bodyPart", getSelectedPart());
        // Single mode always passes one player; otherwise the count of found members, at least 1.
        if (IsNoBluetooth) {
            intent.putExtra("player", 1);
        } else {
            intent.putExtra("player", getNowPlayerMode());
        }
        intent.putExtra("noBle", IsNoBluetooth);
        // playerMode follows ScanCount, not the player extra chosen just above.
        MyVariable.playerMode = getNowPlayerMode();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    private int getNowPlayerMode() {
        // With no member found, one player is assumed, so 0 becomes 1.
        if (ScanCount == 0) return 1;
        return ScanCount;
    }

    private void setDelayFlag(boolean val) {
        // The text colour reflects the flag: grey while a restart is pending, white when reconnect
        // can be tapped.
        if (val) {
            DelayFlag = true;
            reconnect_tv.setTextColor(Color.GRAY);
        } else {
            DelayFlag = false;
            reconnect_tv.setTextColor(Color.WHITE);
        }
    }

    private void startDelayTimer(int delay) {
        Timer timer = new Timer();
        // Runs first after delay seconds, then every 200 ms; the UI thread clears the delay,
        // restarts the scan clock and calls initBLE.
        timer.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setDelayFlag(false);
                        startMillis = System.currentTimeMillis();
                        gCommunity.initBLE();
                        // cancel() resolves to the enclosing TimerTask, ending its 200 ms
                        // repetition.
                        cancel();
                    }
                });
            }
        }, delay * 1000, 200);
    }

    private void setHowManyPaired() {
        // Shows the group's member count.
        manyPeople.setText(String.valueOf(totalPaired));
    }

    private void setFindDevicesCount() {
        device_tv.setText(String.valueOf(ScanCount));
    }

    private void setNotConnect() {
        // With 12 members and 5 found, 7 is shown.
        NotFoundCount = totalPaired - ScanCount;
        String textNotFound = getString(R.string.textNotFound);
        // The resource text marks the count with the literal "%1$n", replaced as plain text rather
        // than by format arguments.
        NotConnect.setText(textNotFound.replace("%1$n", String.valueOf(NotFoundCount)));
    }

    private static final String[] NEED_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    // All BLEDevice MAC
    private ArrayList<String> findDevicesMAC = new ArrayList<String>();
    private static final int SENSOR_DATALENGH = 7;  //每一筆資料的長度

    /**
     * waitUpdate with isWaitUpdate allows at most one pending scanView, so a burst of scan results
     * within 100 ms causes a single redraw.
     */
    private Handler waitUpdate = new Handler();//等待更新
    private boolean isWaitUpdate = false;
    private Runnable scanView = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared first, so results after this point schedule a new redraw.
            isWaitUpdate = false;
            bleCommunityLayout.setUpdateAllView(userList, nowPage);
            setFindDevicesCount();
            setNotConnect();
            long findSec = TimeUnit.MILLISECONDS.toSeconds(Millis);
            if (MyVariable.deBugMode)
                Log.d("beaconTest", "findSec:" + findSec);
            txtEngineer.setText("掃到裝置時間：" + findSec);
            // Once every member of the group is found, the confirmation dialog opens without a
            // tap.
            if (ScanCount == totalPaired) {
                warningDialog.show();
            }
        }
    };

    private void UpdateBleLinkState() {
        // Called right after startMillis is reset for a new cycle, so the age is measured from the
        // new cycle's start.
        boolean IsChanged = false;
        for (MemberData item : userList) {
            if (item.getIsFind()) {
                // Seconds are truncated: last seen 10 999 ms earlier counts as 10, so a member is
                // dropped only when that whole-second age exceeds scanSec.
                if (TimeUnit.MILLISECONDS.toSeconds(startMillis - item.getFindAgain()) > scanSec) {
                    item.serIsFind(false);
                    ScanCount--;
                    findDevicesMAC.remove(item.getBlePair());
                    // The MAC is removed from both local and GlobalCommunity lists, so the device
                    // can be matched again as a new result.
                    GlobalCommunity.removeSomeMac(item.getBlePair());
                    IsChanged = true;
                }
            }
        }
        // A redraw is scheduled only when some member was dropped.
        if (IsChanged) {
            if (!isWaitUpdate) {
                waitUpdate.postDelayed(scanView, 100);
                isWaitUpdate = true;
            }
        }
    }

    private int getIsort(String CodeData) {
        // Linear search of userList by encoded member code; returns its index or -1.
        int i = 0;
        for (MemberData item : userList) {
            String Code_Encode = item.getMemberCode_Encode();
            if (Code_Encode.contentEquals(CodeData)) {
                return i;
            }
            i++;
        }
        return -1;
    }


    //此為定時掃描完成後回傳
    @Override
    public void UpdateScanFinish() {
        // Called when a timed scan cycle ends: a new scan starts and its start time is recorded
        // before stale members are dropped.
        gCommunity.startScan();
        startMillis = System.currentTimeMillis();
        UpdateBleLinkState();
    }

    //只要發現有掃描到的會呼叫一次
    @Override
    public void UpdateScanBLEMemberResult(MemberData memberData, String mac, String deviceName, int rssi, String action) {
        if (memberData == null) return;
        // Results for members outside the current group are ignored.
        int isort = getIsort(memberData.getMemberCode_Encode());
        if (isort == -1) return;
        // Each accepted result raises ScanCount by one and adds the MAC.
        ScanCount++;
        findDevicesMAC.add(mac);
        block_noble.setVisibility(View.GONE);
        block_ble.setVisibility(View.VISIBLE);
        // The member is marked found and stamped with the current time, the reference for the
        // scanSec timeout.
        userList.get(isort).serIsFind(true);
        userList.get(isort).setFindAgain(System.currentTimeMillis());//再次更新時間
        if (MyVariable.deBugMode) {
            Log.d("202110", mac + "： ＩＤ " + isort);
        }
        // Elapsed time from the cycle start to this match, shown later in seconds.
        Millis = System.currentTimeMillis() - startMillis;
        if (!isWaitUpdate) {
            waitUpdate.postDelayed(scanView, 100);
            isWaitUpdate = true;
        }
    }

    @Override
    public void UpdateScanBLEAgain(MemberData memberData, String mac, String deviceName, int rssi, String action) {
        if (memberData == null) return;
        // The position comes from the group database rather than getIsort, so it must match
        // userList order; out-of-range positions are ignored.
        int isort = groupItemDB.getMemberDataPosition(nowGroupId, memberData.getMemberCode_Encode());
        if (isort >= userList.size() || isort < 0) return;
        // Only the last-seen time is refreshed; the found state and ScanCount do not change.
        userList.get(isort).setFindAgain(System.currentTimeMillis());//再次更新時間
    }

    @Override
    public void UpdateDeviceNotFound() {
        super.UpdateDeviceNotFound();
        // The no-device block replaces the device block until a member is found again.
        block_noble.setVisibility(View.VISIBLE);
        block_ble.setVisibility(View.GONE);
    }

    @Override
    public void setBackPageClick() {
        setLeaveBluetooth();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops scanning and closes the three databases opened in initParam.
        gCommunity.stopScan();
        groupItemDB.close();
        groupNameDB.close();
        memberDataDB.close();
    }
}
