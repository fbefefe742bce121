/*
 * Pairs up to four Bluetooth LE sensors to player seats before a training video starts, after
 * loading the motion feature data for the chosen body part. With no sensors paired it scans and
 * connects whatever it finds; with sensors already paired it fixes the player count and retries
 * their connections on a repeating timer. Scan, connect and disconnect callbacks from BaseProtocol
 * update scanBleData, scanBleLink and PlayerOrderbuf, which decide the player count, which seats
 * are filled and how the seat images look. Once every seat up to that count is filled, a warning
 * dialog opens, and agreeing to it launches training. The callbacks act only while
 * MyVariable.SpozStatus is 1: initParam sets it and leaveBluetooth clears it.
 */
package com.belnezo.spoz;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.VideoFeatureDB;
import com.belnezo.spoz.helper.AppHelper;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.ActionDetection;
import com.belnezo.spoz.protocol.BaseProtocol;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.protocol.SPOZProtocol;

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

public class BluetoothActivity extends BaseActivity {
    /**
     * Request code passed to ActivityCompat.requestPermissions in getPermissions and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_CODE = 1;
    private final static String TAG = BluetoothActivity.class.getSimpleName();
    /**
     * Permissions handed to getPermissions by checkPermission on every onStart.
     */
    private static final String[] NEED_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    @BindView(R.id.thumb_iv)            ImageView thumb_iv;
    @BindView(R.id.back_iv)             ImageView back_iv;
    @BindView(R.id.block_noble)         LinearLayout block_noble;
    @BindView(R.id.p1_tv)               TextView p1_tv;
    @BindView(R.id.p2_tv)               TextView p2_tv;
    @BindView(R.id.p3_tv)               TextView p3_tv;
    @BindView(R.id.p4_tv)               TextView p4_tv;
    @BindView(R.id.noble_tv)            TextView noble_tv;
    @BindView(R.id.reconnect_tv)        TextView reconnect_tv;
    @BindView(R.id.complete_tv)         TextView complete_tv;
    @BindView(R.id.action_tv)           TextView action_tv;                   //下方顯示動作
    @BindView(R.id.select_1p_ll)        LinearLayout select_1p_ll;
    @BindView(R.id.select_1p_block_1p_iv)   ImageView select_1p_block_1p_iv;
    @BindView(R.id.select_1p_block_1p_tv)   TextView select_1p_block_1p_tv;
    @BindView(R.id.select_2p_ll)        LinearLayout select_2p_ll;
    @BindView(R.id.select_2p_block_1p_iv)   ImageView select_2p_block_1p_iv;
    @BindView(R.id.select_2p_block_1p_tv)   TextView select_2p_block_1p_tv;
    @BindView(R.id.select_2p_block_2p_iv)   ImageView select_2p_block_2p_iv;
    @BindView(R.id.select_2p_block_2p_tv)   TextView select_2p_block_2p_tv;
    @BindView(R.id.select_3p_ll)        LinearLayout select_3p_ll;
    @BindView(R.id.select_3p_block_1p_iv)   ImageView select_3p_block_1p_iv;
    @BindView(R.id.select_3p_block_1p_tv)   TextView select_3p_block_1p_tv;
    @BindView(R.id.select_3p_block_2p_iv)   ImageView select_3p_block_2p_iv;
    @BindView(R.id.select_3p_block_2p_tv)   TextView select_3p_block_2p_tv;
    @BindView(R.id.select_3p_block_3p_iv)   ImageView select_3p_block_3p_iv;
    @BindView(R.id.select_3p_block_3p_tv)   TextView select_3p_block_3p_tv;
    @BindView(R.id.select_4p_ll)        LinearLayout select_4p_ll;
    @BindView(R.id.select_4p_block_1p_iv)   ImageView select_4p_block_1p_iv;
    @BindView(R.id.select_4p_block_1p_tv)   TextView select_4p_block_1p_tv;
    @BindView(R.id.select_4p_block_2p_iv)   ImageView select_4p_block_2p_iv;
    @BindView(R.id.select_4p_block_2p_tv)   TextView select_4p_block_2p_tv;
    @BindView(R.id.select_4p_block_3p_iv)   ImageView select_4p_block_3p_iv;
    @BindView(R.id.select_4p_block_3p_tv)   TextView select_4p_block_3p_tv;
    @BindView(R.id.select_4p_block_4p_iv)   ImageView select_4p_block_4p_iv;
    @BindView(R.id.select_4p_block_4p_tv)   TextView select_4p_block_4p_tv;

    /**
     * Body-part buttons that setFeaturePartButton dims, enables and wires according to the feature
     * rows stored for the video.
     */
    @BindView(R.id.ble_hand_iv)   ImageView ble_hand_iv;
    @BindView(R.id.ble_waist_iv)   ImageView ble_waist_iv;
    @BindView(R.id.ble_foot_iv)   ImageView ble_foot_iv;

    /**
     * Explicit player count; -1 means none chosen, so getNowPlayerMode falls back to scanBleLink.
     * It is set by the seat buttons, by initBLEStatus from the existing pair count, and by
     * setPlayerSeat(4).
     */
    private int selectPlayer = -1;

    /**
     * Source page name; leaveBluetooth switches on it and it is forwarded to the next activity, so
     * it must not be null when leaving.
     */
    private String from;

    /**
     * Only element 0 is read (its video code and feature path), so the "data" extra must hold at
     * least one entry.
     */
    private ArrayList<VideoData> videoDataList = new ArrayList();

    /**
     * Seat flags indexed by seat number 1..4, where 1 means that seat has a sensor assigned. Index
     * 0 is never read by the seat loops and clearPlayerOrderbuf leaves it alone.
     */
    private int PlayerOrderbuf[]= new int []{1,0,0,0,0};
    /**
     * Count of filled seats shown in complete_tv; runPlayerHighLight recomputes it through
     * getCompleteNum on every call.
     */
    private  int  CompleteNumber = 0;
    private String titleName;
    private String videoType;
    /**
     * One of "Hand", "Waist" or "Foot". initFeature uses it to pick the feature file and
     * goTraining passes it on as "bodyPart".
     */
    private String selectedPart = "Hand";
    /**
     * Set by getAvailableFeaturePart when the video has a feature row for that part; they decide
     * which part buttons become clickable.
     */
    private boolean handChk = false;
    private boolean waistChk = false;
    private boolean footChk = false;
    /**
     * Built once in initWarningDialog, shown by checkPairSuccess and by the no-sensor button, and
     * dismissed on destroy or back.
     */
    private AlertDialog warningDialog;
    private final int STATUS_NO_PAIR = 0;
    private final int STATUS_PAIR_OK = 1;
    private final int STATUS_PAIR_CONNECTING = 2;
    // 不停 scan,connect要用
    private Timer pairTimer = null;
    /**
     * MACs reported by scans, each held once; disconnects remove them. With no explicit selection
     * its size drives the seat layout in processPlayerStatus.
     */
    private ArrayList<String> scanBleData;
    /**
     * MACs that have connected at least once; entries are only added, and the list is cleared by
     * the reconnect button. Its size is the fallback player count.
     */
    private ArrayList<String> scanBleLink;

    /**
     * Single scanner instance, created lazily by starScan and reused so scans never run in
     * parallel.
     */
    private BaseProtocol Scanble = null;
    /**
     * True while reconnect presses are ignored; setDelayFlag also grays the reconnect label during
     * that time.
     */
    private boolean DelayFlag = false;      //如果true 在delay期間
    /**
     * Pending one-player auto-pair check from checkSingleBLE; its task nulls the field when it
     * finishes, and the reconnect button cancels it.
     */
    Timer BleChecktimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered as the current activity before any view or BLE setup runs.
        MyVariable.NowActivity = this;
        setContentView(R.layout.activity_bluetooth);
        // Views must be bound before initParam, because initParam reads and wires them.
        ButterKnife.bind(this);
        setPageName(pageName.BluetoothActivity);
        initParam();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The location permission and location service check repeats on every start on API 23 and
        // above.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            checkPermission();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the one-second reconnect loop so ProcessAutoPair does not touch views after the
        // activity is gone.
        if (pairTimer != null)
            pairTimer.cancel();
        // A dialog still showing at destroy is dismissed so its window does not outlive the
        // activity.
        if( warningDialog.isShowing() ){
            warningDialog.dismiss();
        }
    }

    @Override
    protected void initParam() {
        // Enables the BLE callbacks below; while it is 0 every Update* callback and onPairAction
        // returns at once.
        MyVariable.SpozStatus = 1;
        Intent intent = getIntent();
        videoDataList = (ArrayList) cast(intent.getSerializableExtra("data"));
        from = intent.getStringExtra("from");
        videoType = intent.getStringExtra("videoType");
        titleName = intent.getStringExtra("titleName");
        // Must run before setFeaturePartButton, which reads the three part flags computed here.
        getAvailableFeaturePart();  //取該影片之part區段
        setFeaturePartButton();     //設定部位按鍵不透明度與點擊控制

        // Decides between a fresh scan and reconnecting already-paired sensors. Its view work
        // needs no listeners, so it can run before the dialogs are built.
        initBLEStatus();

        // Starts at 0 and is refreshed by each runPlayerHighLight call.
        complete_tv.setText(String.format(getString(R.string.msg_complete_word),CompleteNumber));

        initMultiConnectDialog();
        initWarningDialog();
        // IsTOP or IsOTT builds are driven by focus, so the back button takes focus and records it
        // in btnBackButtonFocus. Other builds switch focus off on these views so that taps act
        // directly.
        if( Global.IsTOP || Global.IsOTT ){
            back_iv.setFocusable(true);
            back_iv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean btnBackButtonFocus) {
                    if( btnBackButtonFocus ){
                        BluetoothActivity.this.btnBackButtonFocus = true;
                    }else{
                        BluetoothActivity.this.btnBackButtonFocus = false;
                    }
                }
            });
        }else{
            back_iv.setFocusable(false);
            ble_hand_iv.setFocusable(false);
            ble_waist_iv.setFocusable(false);
            ble_foot_iv.setFocusable(false);
            p1_tv.setFocusable(false);
            p2_tv.setFocusable(false);
            p3_tv.setFocusable(false);
            p4_tv.setFocusable(false);
            noble_tv.setFocusable(false);
            complete_tv.setFocusable(false);
            action_tv.setFocusable(false);
            reconnect_tv.setFocusable(false);
        }
    }
    //取動作區段
    public void  getAvailableFeaturePart( ){
        // Reset first so a repeat call reflects only the current database rows.
        handChk = false ;
        waistChk = false ;
        footChk = false ;
        // Feature rows are looked up by the code of the first video only.
        int videoCode = videoDataList.get(0).getVideoCode();
        VideoFeatureDB videoFeatureDB = new VideoFeatureDB(getApplicationContext());
        List<VideoFeature> videoFeatureList = videoFeatureDB.getViedoFeatureByVideoCode(videoCode);
        String featurePart;
        // Each row raises the flag for its part type. Repeated rows for the same part change
        // nothing more, and other part names are ignored.
        for (VideoFeature videoFeature : videoFeatureList){
            featurePart = videoFeature.getPartType();
            if( featurePart.equals("Hand") ) {
                handChk = true;
                if( MyVariable.deBugMode ){ Log.d( "featurePart = Hand",  "true");}
            }
            if( featurePart.equals("Waist") ) {
                waistChk = true;
                if( MyVariable.deBugMode ){ Log.d( "featurePart = Waist",  "true");}
            }
            if( featurePart.equals("Foot") ) {
                footChk = true;
                if( MyVariable.deBugMode ){ Log.d( "featurePart = Foot",  "true");}
            }
        }
    }

    public String getSelectedPart() {
        return selectedPart;
    }

    public void setSelectedPart(String selectedPart) {
        this.selectedPart = selectedPart;
    }

    /**
     * Every part starts dimmed and unclickable, and only parts with data are enabled. initFeature
     * runs first with the default "Hand", and without hand data the first available part is chosen.
     */
    private void setFeaturePartButton( ){
        // Loads features for the current selectedPart, which is still the default "Hand" at this
        // point.
        initFeature();
        ble_hand_iv.setAlpha(0.3f);
        ble_foot_iv.setAlpha(0.3f);
        ble_waist_iv.setAlpha(0.3f);

        ble_hand_iv.setClickable(false);
        ble_waist_iv.setClickable(false);
        ble_foot_iv.setClickable(false);        //不能點

        // Runs only when there is no hand data. Example: only foot rows give handChk false and
        // waistChk false, so "Foot" is selected and initFeature reloads with foot data. Waist wins
        // when both waist and foot exist.
        if( !handChk && (waistChk || footChk) ) {
            setAutoChoose( waistChk ? "Waist" : "Foot" );
            initFeature();
        }

        // Only the hand button is raised to full opacity here. Other available parts stay dimmed
        // but clickable unless setAutoChoose selected them.
        if( handChk ) {
            ble_hand_iv.setAlpha(1f);
            ble_hand_iv.setClickable(true);

            // Each part listener highlights its own button, dims the other two, stores the part
            // and reloads that part's features, so the selection and the loaded data stay in step.
            ble_hand_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ble_hand_iv.setAlpha(1f);
                    ble_foot_iv.setAlpha(0.3f);
                    ble_waist_iv.setAlpha(0.3f);

                    setSelectedPart("Hand");
                    initFeature();
                }
            });
        }

        if( waistChk ){
            ble_waist_iv.setClickable(true);

            ble_waist_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ble_hand_iv.setAlpha(0.3f);
                    ble_foot_iv.setAlpha(0.3f);
                    ble_waist_iv.setAlpha(1f);

                    setSelectedPart("Waist");
                    initFeature();
                }
            });
        }

        if( footChk ){
            ble_foot_iv.setClickable(true);

            ble_foot_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ble_waist_iv.setAlpha(0.3f);
                    ble_foot_iv.setAlpha(1f);
                    ble_hand_iv.setAlpha(0.3f);

                    setSelectedPart("Foot");
                    initFeature();
                }
            });
        }
    }

    private void setAutoChoose( String part) {
        // Only highlights and selects the part, and any value other than "Waist" or "Foot" changes
        // nothing. The hand button stays dimmed.
        if (part.contentEquals("Waist")) {
            ble_hand_iv.setAlpha(0.3f);
            ble_foot_iv.setAlpha(0.3f);
            ble_waist_iv.setAlpha(1f);
            setSelectedPart("Waist");
        } else if (part.contentEquals("Foot")) {
            // Foot becomes clickable here; setFeaturePartButton repeats this when footChk is set,
            // and does the same for waist.
            ble_foot_iv.setClickable(true);

            ble_waist_iv.setAlpha(0.3f);
            ble_foot_iv.setAlpha(1f);
            ble_hand_iv.setAlpha(0.3f);
            setSelectedPart("Foot");
        }
    }

    private void initFeature(){

        // File names in this list are read from the bundled assets; any other path is read from
        // the app's internal files directory.
        List<String> asset = Arrays.asList("feature_100.txt", "feature_101.txt", "feature_204.txt",
                "feature_302.txt", "feature_400.txt");
        //feature path video code
        if( MyVariable.deBugMode ){ Log.d(TAG, "1106 getFeaturePath=" + videoDataList.get(0).getFeaturePath()); }
        int videoCode = videoDataList.get(0).getVideoCode();
        if( MyVariable.deBugMode ){ Log.d("featureVideoCode", "Code = " + videoCode); }
        // Stays empty when no row matches the selected part. The empty name is then looked up
        // under the files directory, and readFromFile returns an empty string if nothing can be
        // read.
        String featurePath = "" ;
        VideoFeatureDB videoFeatureDB = new VideoFeatureDB(getApplicationContext());
        List<VideoFeature> videoFeatureList = videoFeatureDB.getViedoFeatureByVideoCode(videoCode);
        // When several rows share the selected part, the path of the last one wins.
        for (VideoFeature videoFeature : videoFeatureList){
            if (videoFeature.getPartType().equals(getSelectedPart())){
                featurePath = videoFeature.getPath();
            }
        }
        if( MyVariable.deBugMode ){ Log.d( "FeaturePath = ",featurePath); }


        // The whole file goes to ActionDetection.getCharacteristic as one string. An IOException
        // on the asset read is only logged, and getCharacteristic is not called in that case.
        if (asset.contains(featurePath)) {
            try {
                String content = AppHelper.assetsToString(this, featurePath, "utf8");
                if( MyVariable.deBugMode ){ Log.d("測試feature", "content=" + content); }
                ActionDetection.getCharacteristic(content);
            } catch (IOException e) {
                if( MyVariable.deBugMode ){ Log.d(TAG, e.toString()); }
            }
        } else {
            File file = this.getFilesDir();
            String content = readFromFile(new File(file, featurePath));
            ActionDetection.getCharacteristic(content);
            if( MyVariable.deBugMode ){
                Log.d("測試feature", "featurePath=" + featurePath);
            }
            if( MyVariable.deBugMode ){
                Log.d("測試feature", "content=" + content);
            }
        }
    }
    private void initBLEStatus(){
        // Without BLE support no further setup happens and both MAC lists stay null.
        if( !checkBLEstatus() ){
            return;
        }
        scanBleData = new ArrayList<>();
        scanBleLink = new ArrayList<>();
        // The number of sensors already paired chooses the path. With 0 a fresh scan starts;
        // otherwise the known sensors are reconnected.
        int player = Global.getPairCount();            //取目前配對數量
        if( MyVariable.deBugMode ){ Log.d(TAG,  "1112 player=" + player); }
        // Fresh session: scan, lock the reconnect button for 1 s, and set BLERecordflag to false
        // so that leaving the page disconnects every sensor.
        if( player == 0 ){
            //scan ble
            starScan();
            setDelayFlag( true );
            startDelayTimer(1);
            Global.BLERecordflag = false;
            if( Global.IsTOP || Global.IsOTT ) {
                p1_tv.requestFocus();
                setPlayerSeat(1);
            }
        }else {
            // Paired sensors are kept across navigation: with BLERecordflag true the go* methods
            // skip DisconnectAllBLE. The player count is fixed to the pair count. Example: 3
            // paired sensors give selectPlayer 3, the three-seat layout and focus on p3_tv.
            Global.BLERecordflag = true;
            selectPlayer = player;
            startPairTimer();
            Global.setStartSensor();
            processPlayerStatus();
            if( Global.IsTOP || Global.IsOTT ) {
                switch (selectPlayer){
                    case 2: p2_tv.requestFocus(); break;
                    case 3: p3_tv.requestFocus(); break;
                    case 4: p4_tv.requestFocus(); break;
                    default: p1_tv.requestFocus(); break;
                }
                setPlayerSeat(selectPlayer);
            }
        }
    }
    private void setDelayFlag( boolean flag )
    {
        // The gray label shows that presses are ignored until startDelayTimer clears the flag.
        if( flag )
        {
            DelayFlag = true;
            reconnect_tv.setTextColor(Color.GRAY);
        }
        else {
            DelayFlag = false;
            reconnect_tv.setTextColor(Color.WHITE);
        }
    }

    private void startPairTimer( )
    {
        // The first tick comes after 3000 ms, then one every 1000 ms, and each tick runs
        // ProcessAutoPair on the UI thread.
        pairTimer = new Timer();
        pairTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProcessAutoPair( );
                    }
                });
            }
        }, 3000, 1000);
    }

    private void ProcessAutoPair( )
    {
        // Visits seats 1..pair count. Disconnected sensors get one connect attempt, and status 3
        // marks that attempt in flight so later ticks skip the sensor until its status changes.
        for( int i = 1 ; i <= Global.getPairCount() ; i++ ) {
            BaseProtocol BP = Global.getBaseProtocolByOrder(i);
            if( BP != null ) {
                if( !BP.isConnected() ) {
                    if( BP.getBleStatus() != 3 )  //不在Connectiog中
                    {
                        BP.connect(BP.getMacAddress(), 1);
                        BP.setBleStatus( 3 );           //設定正在進行Connectiog中動作
                        if( MyVariable.deBugMode ){ Log.d(TAG,  "1112 reconnct mac=" + BP.getMacAddress()); }
                    }
                }
                else
                {
                    // Connected sensors claim their seat. setPlayOrder acts only while that seat
                    // is still empty, so repeat ticks do nothing.
                    setPlayOrder( i , Global.getBaseProtocolByOrder(i).getMacAddress() );
                }
            }
        }
    }

    private String readFromFile(File file) {

        StringBuilder returnString = new StringBuilder();
        BufferedReader input = null;
        try {

            input = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
            String line;
            while ((line = input.readLine()) != null) {
                // Lines are joined without separators, so "a", "b" becomes "ab".
                returnString.append(line);
            }
        } catch (Exception e) {
        } finally {
            try {
                input.close();
            } catch (Exception e2) {
            }
        }
        return returnString.toString();
    }

    private boolean checkBLEstatus(){
        // Without BLE the user gets a toast and the caller skips all BLE setup.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this,R.string.notSupportBle,Toast.LENGTH_SHORT).show();
            return false;
        }
        // Initializes a Bluetooth adapter. For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // If the manager is null, enabling is skipped but the method still returns true.
        if( bluetoothManager != null )
        {
            BluetoothAdapter a = bluetoothManager.getAdapter();
            // On IsTOP or IsOTT builds the default adapter replaces the manager's adapter and a
            // classic discovery is started as well.
            if( Global.IsTOP || Global.IsOTT ) {
                a = BluetoothAdapter.getDefaultAdapter();
                askScanBluetooth( a );
            }
            // A disabled adapter gets an enable request and a toast. The method returns without
            // waiting for the adapter to come on.
            if( !a.isEnabled() )
            {
                a.enable();
                Toast.makeText(this,R.string.autoOpenBle,Toast.LENGTH_SHORT).show();
            }
        }

        return true;
    }

    private void checkBTPermissions() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = this.checkSelfPermission("Manifest.permission.ACCESS_FINE_LOCATION");
            permissionCheck += this.checkSelfPermission("Manifest.permission.ACCESS_COARSE_LOCATION");
            if (permissionCheck != 0) {

                this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1001);
            }
        }else{
            if( MyVariable.deBugMode ) {
                Log.d("MainActivity", "checkBTPermissions: No need to check permissions. SDK version < LOLLIPOP.");
            }
        }
    }
    /**
     * The receiver unregisters itself on the first ACTION_FOUND broadcast, so each
     * askScanBluetooth call handles at most one found device.
     */
    private BroadcastReceiver mBroadcastReceiver3 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(mBroadcastReceiver3);
        }
    };
    private void askScanBluetooth( BluetoothAdapter bluetoothAdapter ){
        bluetoothAdapter.startDiscovery();

        IntentFilter discoverDevicesIntent = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(mBroadcastReceiver3, discoverDevicesIntent);
    }

    private void initMultiConnectDialog(){
        // The background is a blurred frame taken from the raw dance video.
        Bitmap bitmap = AppHelper.getVideoFrameBitmap(this, R.raw.dance);
        AppHelper.blurry(this, bitmap, thumb_iv);

        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveBluetooth();
            }
        });

        p1_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setPlayerSeat runs before selectPlayer changes, so its highlight pass still sees
                // the previous count. checkPairSuccess then sees the new one. The other seat
                // buttons follow the same order.
                setPlayerSeat(1);
                selectPlayer = 1;
                checkPairSuccess();
            }
        });
        p2_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPlayerSeat(2);
                selectPlayer = 2;
                checkPairSuccess();
            }
        });
        p3_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPlayerSeat(3);
                selectPlayer = 3;
                checkPairSuccess();
            }
        });
        p4_tv.setOnClickListener(new View.OnClickListener() {     //player 4 btn
            @Override
            public void onClick(View v) {
                setPlayerSeat(4);
                selectPlayer = 4;
                checkPairSuccess();
            }
        });

        noble_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No-sensor path: one player, no pairing required, and the warning dialog is shown
                // straight away.
                setPlayerSeat(1);
                selectPlayer = 1;
                warningDialog.show();
            }
        });
        reconnect_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses within the delay window after a scan start are dropped.
                if( DelayFlag )     //如果在delay期間什麼都不做
                    return;

                // A pending one-player check is cancelled so it cannot auto-pair from the old scan
                // results.
                if( BleChecktimer != null ){
                    BleChecktimer.cancel();
                }
                setDelayFlag( true );
                if( MyVariable.deBugMode ){ Log.d("測試1127", "reconnect_tv onClick"); }

                // Clears all seat orders, resets seat images, disconnects every sensor and empties
                // both lists before a new scan. Seats above the current count are skipped by
                // runPlayerHighLight.
                Global.clearAllBLEOrder();
                runPlayerHighLight(1, 0);
                runPlayerHighLight(2, 0);
                runPlayerHighLight(3, 0);
                runPlayerHighLight(4, 0);
                Global.BLERecordflag = false;
                Global.DisconnectAllBLE();

                clearPlayerOrderbuf( );

                // Clearing scanBleLink also drops the fallback player count back to 1 when no
                // count is selected.
                scanBleData.clear();
                scanBleLink.clear();
                starScan();
                startDelayTimer( 1 );

            }
        });
    }


    private void leaveBluetooth(){
        // Resetting SpozStatus makes late BLE callbacks return early once navigation starts.
        MyVariable.SpozStatus = 0;
        Global.setStopSensor();
        // Unknown values go to goMain. A null value would make the String switch throw
        // NullPointerException.
        switch (from){
            case "favorite":    goFavorite(); break;
            case "history":     goHistory(); break;
            case "profile":     goProfile(); break;
            case "historyAdapter": goHistory(); break;
            default:    goMain(); break;
        }
    }

    private void startDelayTimer( int sec )
    {
        // Fires once after sec seconds (1 s gives 1000 ms). The task cancels itself on its first
        // UI-thread run, so the 200 ms period acts only as a one-shot.
        Timer DelayTimer = new Timer();
        DelayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setDelayFlag( false );
                        cancel();
                    }
                });
            }
        }, 1000 * sec , 200);
    }
    private void clearPlayerOrderbuf( ){
        // Starts at index 1, leaving the unused index 0 as it is.
        for( int i = 1 ; i < PlayerOrderbuf.length ; i++ )
        {
            PlayerOrderbuf[i] = 0;
        }
    }

    private void setPlayerSeat( int PlayerMode ) {

        // All four seat buttons are reset to their off background first, so only the chosen one is
        // shown as selected.
        if( Global.IsTOP || Global.IsOTT ){
            p1_tv.setBackgroundResource(R.drawable.focused_off_ble_view);
            p2_tv.setBackgroundResource(R.drawable.focused_off_ble_view);
            p3_tv.setBackgroundResource(R.drawable.focused_off_ble_view);
            p4_tv.setBackgroundResource(R.drawable.focused_off_ble_view);
        }else{
            p1_tv.setBackgroundResource(R.mipmap.ble_btn_a_p_1);
            p2_tv.setBackgroundResource(R.mipmap.ble_btn_a_p_1);
            p3_tv.setBackgroundResource(R.mipmap.ble_btn_a_p_1);
            p4_tv.setBackgroundResource(R.mipmap.ble_btn_a_p_1);
        }

        // Shows only the layout for the chosen count. 0 shows the no-sensor block, and values
        // outside 0..4 leave the layouts unchanged.
        switch (PlayerMode) {
            case 1:
                if( Global.IsTOP || Global.IsOTT ){
                    p1_tv.setBackgroundResource(R.drawable.focused_on_ble_view);
                }else{
                    p1_tv.setBackgroundResource(R.mipmap.ble_btn_a_p_0);
                }
                select_1p_ll.setVisibility(View.VISIBLE);
                select_2p_ll.setVisibility(View.GONE);
                select_3p_ll.setVisibility(View.GONE);
                select_4p_ll.setVisibility(View.GONE);      //player 4
                block_noble.setVisibility(View.GONE);
                // One-player mode schedules a check 2 s later that can pair a lone sensor without
                // user action.
                checkSingleBLE( 2 );  //延遲檢查秒數 sec
                break;

            case 2:
                if( Global.IsTOP || Global.IsOTT ){
                    p2_tv.setBackgroundResource(R.drawable.focused_on_ble_view);
                }else{
                    p2_tv.setBackgroundResource(R.mipmap.ble_btn_a_p_0);
                }
                select_1p_ll.setVisibility(View.GONE);
                select_2p_ll.setVisibility(View.VISIBLE);
                select_3p_ll.setVisibility(View.GONE);
                select_4p_ll.setVisibility(View.GONE);      //player 4
                block_noble.setVisibility(View.GONE);
                break;
            case 3:
                if( Global.IsTOP || Global.IsOTT ){
                    p3_tv.setBackgroundResource(R.drawable.focused_on_ble_view);
                }else{
                    p3_tv.setBackgroundResource(R.mipmap.ble_btn_a_p_0);
                }
                select_1p_ll.setVisibility(View.GONE);
                select_2p_ll.setVisibility(View.GONE);
                select_3p_ll.setVisibility(View.VISIBLE);
                select_4p_ll.setVisibility(View.GONE);      //player 4
                block_noble.setVisibility(View.GONE);
                break;

            case 4:     //player 4
                if( Global.IsTOP || Global.IsOTT ){
                    p4_tv.setBackgroundResource(R.drawable.focused_on_ble_view);
                }else{
                    p4_tv.setBackgroundResource(R.mipmap.ble_btn_a_p_0);
                }
                select_1p_ll.setVisibility(View.GONE);
                select_2p_ll.setVisibility(View.GONE);
                select_3p_ll.setVisibility(View.GONE);
                select_4p_ll.setVisibility(View.VISIBLE);
                block_noble.setVisibility(View.GONE);
                selectPlayer = 4;
                break;

            case 0:
                block_noble.setVisibility(View.VISIBLE);
                select_1p_ll.setVisibility(View.GONE);
                select_2p_ll.setVisibility(View.GONE);
                select_3p_ll.setVisibility(View.GONE);
                select_4p_ll.setVisibility(View.GONE);      //player 4
                break;
        }
        // Repaints seats 1..PlayerMode from each sensor's live connection state.
        setHightLight( PlayerMode );    //檢查連線中的狀態
    }

    private void checkSingleBLE( int sec ) //Connect 狀況
    {
        // A new timer replaces any earlier one in the field. Every exit path cancels the task and
        // nulls BleChecktimer.
        BleChecktimer = new Timer();
        BleChecktimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if( MyVariable.deBugMode ){ Log.d(TAG, "1221 ~~~checkSingleBLE" ); }
                        if( MyVariable.deBugMode ){ Log.d(TAG,  "1221 scanBleData.size()=" + scanBleData.size()); }
                        if( MyVariable.deBugMode ){ Log.d(TAG,  "1221 Global.getConnectNumber()=" + Global.getConnectNumber()); }

                        // Auto-pairing needs three things at the time it runs: one-player mode,
                        // exactly one scanned MAC and exactly one connected sensor. Example: two
                        // scanned sensors give size 2, so nothing happens.
                        if( getNowPlayerMode() != 1 )
                        {
                            cancel();
                            BleChecktimer = null;
                            return;
                        }

                        if( scanBleData == null )       //裝置搜尋的MAC address
                        {
                            cancel();
                            BleChecktimer = null;
                            return;
                        }

                        if( scanBleData.size() != 1 )
                        {
                            cancel();
                            BleChecktimer = null;
                            return;
                        }

                        if( Global.getConnectNumber() != 1 )     //Connect 與搜尋的MAC要相同
                        {
                            cancel();
                            BleChecktimer = null;
                            return;
                        }
                        // Acts as if sensor 1 had been paired, using the MAC of the first protocol
                        // in Global.
                        SPOZProtocol.onDataResponseListener.onPairAction( 1, Global.getFirstBaseProtocolMac(), 1 );
                        cancel();
                        BleChecktimer = null;
                    }
                });
            }
        }, 1000 * sec , 200);
    }

    private void setHightLight( int playerNumber )   //連線中的狀態
    {
        // Seats 1..playerNumber become 1 when their sensor is connected, and 0 when it is
        // disconnected or missing. A count of 0 repaints nothing.
        for( int i = 0 ; i < playerNumber ; i++ )
        {
            BaseProtocol BP = Global.getBaseProtocolByOrder(i + 1);
            if( BP != null ) {
                if (BP.isConnected()) {
                    runPlayerHighLight(i + 1, 1);
                }else{
                    runPlayerHighLight(i + 1, 0);
                }
            }else{
                runPlayerHighLight(i + 1, 0);
            }
        }
    }

    private boolean btnBackButtonFocus = false;
    private void Connect2Ble( String MAC ){
        // Drops any stored protocol for this MAC and connects a freshly added one.
        Global.clearBaseProtocol(MAC);
        Global.addBaseList( this , MAC ).connect( MAC,1 );
    }

    private void initWarningDialog(){
        View view = View.inflate(BluetoothActivity.this, R.layout.dialog_warning, null);
        WebView web = (WebView) view.findViewById(R.id.web);
        // The warning page comes from the asset named by R.string.warning_html. If reading it
        // fails, the error is only printed and the dialog is built with an empty page.
        web.getSettings().setJavaScriptEnabled(true);

        try {
            String content = AppHelper.assetsToString(this, getString(R.string.warning_html),"utf8");
            web.loadDataWithBaseURL(null, content, "text/html", "utf8", null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        TextView cancel_tv =  (TextView) view.findViewById(R.id.cancel_tv);
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningDialog.dismiss();
                // Cancelling the dialog resumes scanning rather than leaving the page.
                starScan();
            }
        });

        TextView agree_tv =  (TextView) view.findViewById(R.id.agree_tv);
        agree_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningDialog.dismiss();

                goTraining();
            }
        });

        // Focus chain for IsTOP or IsOTT builds: web page, then cancel, then agree. Other builds
        // rely on touch and make all three unfocusable.
        if( Global.IsTOP || Global.IsOTT ){
            web.setNextFocusRightId(cancel_tv.getId());
            cancel_tv.setNextFocusUpId(web.getId());
            cancel_tv.setNextFocusRightId(agree_tv.getId());
            agree_tv.setNextFocusUpId(web.getId());
            agree_tv.setNextFocusLeftId(cancel_tv.getId());
        }else{
            cancel_tv.setFocusable(false);
            cancel_tv.setFocusableInTouchMode(false);
            cancel_tv.setBackgroundResource(R.drawable.shape_green_button);
            agree_tv.setFocusable(false);
            agree_tv.setFocusableInTouchMode(false);
            agree_tv.setBackgroundResource(R.drawable.shape_green_button);
            web.setFocusable(false);
        }

        warningDialog = new AlertDialog.Builder(this, R.style.FullWidthDialogStyle)

                .setCancelable(true)
                .setView(view)
                .create();
        // On IsTOP or IsOTT builds the agree button gets focus each time the dialog shows.
        if( Global.IsTOP || Global.IsOTT ){
            warningDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    agree_tv.requestFocus();
                }
            });
        }
    }

    private void starScan() {
        // Three states. With no scanner one is created (not connecting, MAC "null", this activity
        // as listener) and scans for 10 s. An idle scanner is restarted. A running scan is left
        // alone, so calls never stack.
        if( Scanble == null ) {
            if( MyVariable.deBugMode ){ Log.d(TAG, "1127 ~~~new" ); }
            final boolean BLE_CONNECT = false;
            Scanble = new BaseProtocol(this, BLE_CONNECT, true);
            Scanble.setMacAddress("null");
            Scanble.setOnConnectStateListener(this);
            Scanble.setSPOZOnDataResponseListener(this);

            Scanble.startScan(10);      //Max. scan time (sec)
        }
        else if( !Scanble.isScanning() )
        {
            if( MyVariable.deBugMode ){ Log.d(TAG, "1127 ~~~startscan" ); }
            Scanble.startScan( 10 );
        }else
        {
            if( MyVariable.deBugMode ){ Log.d(TAG, "1127 ~~~isScaning"); }
        }
    }

    private boolean isScaning(  ){
        // Builds a new BaseProtocol on each call and reports that instance's scanning state.
        final boolean BLE_CONNECT = false;
        BaseProtocol SPOZProtocol = new BaseProtocol(this, BLE_CONNECT, true) ;
        SPOZProtocol.setMacAddress( "null" );
        return SPOZProtocol.isScanning();
    }

    private void processAddBle( String MAC )
    {
        // A repeat MAC is not added twice, but a disconnected sensor still gets a new connect
        // attempt below.
        if (!checkSameMac(MAC)) {         //有無掃描相同MAC
            scanBleData.add(MAC);
        }
        //Connect ble
        BaseProtocol BP = Global.addBaseList( this , MAC );
        if( !BP.isConnected() ) {
            BP.connect( MAC,1 );
        }
        // Refreshes the seat layout, since the scan list may have grown.
        processPlayerStatus();
    }

    private void processPlayerStatus(){
        if( MyVariable.deBugMode ){ Log.d(TAG, "1112 processPlayerStatus selectPlayer=" + selectPlayer + ", scanBleData.size()=" + scanBleData.size()); }
        // An explicit selection wins. Otherwise the scanned MAC count picks the layout: 0 shows
        // the no-sensor block, 1 to 3 show that many seats, and 4 or more show four seats and
        // check for completion. Example: 5 scanned MACs give four seats.
        if( selectPlayer != -1) {
            setPlayerSeat( selectPlayer );
        }else {
            if( scanBleData.size() < 4 ) {
                setPlayerSeat( scanBleData.size() );

            }else {
                setPlayerSeat( 4 );
                if( selectPlayer == -1 ) {
                    checkPairSuccess();
                }
            }
        }
    }

    private boolean checkSameMac( final String MAC ){
        // Compares with equals, so MAC case must match exactly.
        for( int i = 0 ; i < scanBleData.size() ;i++ )
        {
            if( scanBleData.get(i).equals( MAC ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first match only; scanBleData never holds duplicates, so that is the only one.
     */
    private boolean delscanBleMac( final String MAC ){
        for( int i = 0 ; i < scanBleData.size() ;i++ )
        {
            if( scanBleData.get(i).equals( MAC ) )
            {
                scanBleData.remove( i );
                return true;
            }
        }
        return false;
    }
    private void setPlayOrder( int player , final String MAC )
    {
        // Order 0 means the sensor has no seat.
        if( player == 0 ) return;
        BaseProtocol device = Global.getBaseProtocol( MAC );
        if( device == null ) return;
        int playermode = getNowPlayerMode();
        if( MyVariable.deBugMode ){ Log.d(TAG, "confirm setPlayOrder playermode=" + playermode + ",mac=" + MAC); }
        // The seat must be within the current count and still empty. Example: with two players,
        // seat 3 is ignored, and so is a seat already marked 1.
        if( player <= playermode &&  PlayerOrderbuf[player] == 0 )
        {
            if( MyVariable.deBugMode ){ Log.d(TAG, "confirm setPlayOrder player=" + player); }

            // Assigns the seat, lights its image, marks it filled, stops the sensor's data stream,
            // sets its light by order, then checks whether all seats are filled.
            device.setPlayerOrder( player );
            runPlayerHighLight( player , 1 );
            PlayerOrderbuf[player] = 1;
            device.CMD_stopSensorData();
            device.setLightByOrder();
            if( MyVariable.deBugMode ){ Log.d(TAG,  "0527 PlayerOrderbuf=" + PlayerOrderbuf); }
            checkPairSuccess( );
        }
    }
    private void matchPlayOrder(int player , final String MAC) {
        if (player == 0) return;
        BaseProtocol device = Global.getBaseProtocol(MAC);
        if (device == null) return;
        int playermode = getNowPlayerMode();
        // Same guards as setPlayOrder. When they pass, the seat is repainted after 200 ms: seats
        // above 1 get state 1 and seat 1 gets state 0.
        if (player <= playermode && PlayerOrderbuf[player] == 0) {
            clearDelayTimer( 200,player );
        }
    }

    /**
     * matchPlayOrder passes a delay of 200 ms. The timer's task cancels itself after its first run,
     * so this is a one-shot delay.
     */
    private void clearDelayTimer( final int delayMs ,final int player ){
        Timer ceTimer = new Timer();
        ceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(  player > 1  )
                        {
                            runPlayerHighLight( player ,1);    //ping
                        }else {
                            runPlayerHighLight( player , 0);
                        }
                        cancel();
                    }
                });
            }
        }, delayMs , 100);
    }

    private void checkPairSuccess( ){
        //檢查配對狀態
        int playermode = getNowPlayerMode();
        if( MyVariable.deBugMode ){ Log.d(TAG, "confirm playermode=" + playermode); }
        if( MyVariable.deBugMode ){ Log.d(TAG, "confirm PlayerOrderbuf[1]=" + PlayerOrderbuf[1]); }
        if( MyVariable.deBugMode ){ Log.d(TAG, "confirm PlayerOrderbuf[2]=" + PlayerOrderbuf[2]); }
        // Returns at the first empty seat in 1..count. Example: with two players and flags [_,1,1]
        // both seats are filled and the code continues.
        for( int i = 1 ; i <= playermode ; i++ )
        {
            if( PlayerOrderbuf[i] == 0 ) //有沒有設定player
            {
                return;
            }
        }
        runPlayerHighLight( playermode , 1 );

        //清除不用的BLE
        Global.DisconnectNoUseBLE( playermode );
        // The dialog opens only while the page is active, so a completion after leaving shows
        // nothing.
        if( MyVariable.SpozStatus == 1 )
            warningDialog.show();
    }

    /**
     * Gives the active player count, 1..4. An explicit selection wins. Otherwise the count follows
     * connected MACs recorded in scanBleLink, clamped to 1 when empty and 4 when larger. Example:
     * 6 connected MACs with no selection give 4.
     */
    private int getNowPlayerMode( )
    {
        int playerModde = 0;
        if( selectPlayer == -1 )        //藍芽設定預設Palyer1
        {
            // scanBleLink holds each connected MAC once, so a MAC that reconnects is not added
            // again.
            if( scanBleLink == null || scanBleLink.size() == 0 ) return 1;

            if( scanBleLink.size() > 4 ) return 4;

            playerModde = scanBleLink.size();

        }else {
            // An explicit selection is returned unchanged, without clamping.
            playerModde = selectPlayer;
        }

        return playerModde;
    }
    private void runPlayerHighLight( int player, int cmd ) {
        ImageView[] block_iv;
        TextView[] block_tv;
        int playermode = getNowPlayerMode();
        // Seats above the current count have no view, e.g. seat 3 when two players are shown.
        if( player > playermode )   //超出連線選取數量
        {
            return;
        }

        // Picks the views of the layout visible for the current count. Any count outside 1..4
        // returns without drawing.
        switch ( playermode ){
            case 1:
                block_iv = new ImageView[]{select_1p_block_1p_iv};
                block_tv = new TextView[]{select_1p_block_1p_tv};
                break;
            case 2:
                block_iv = new ImageView[]{select_2p_block_1p_iv,select_2p_block_2p_iv};
                block_tv = new TextView[]{select_2p_block_1p_tv,select_2p_block_2p_tv};
                break;
            case 3:
                block_iv = new ImageView[]{select_3p_block_1p_iv,select_3p_block_2p_iv,select_3p_block_3p_iv};
                block_tv = new TextView[]{select_3p_block_1p_tv,select_3p_block_2p_tv,select_3p_block_3p_tv};
                break;

            case 4:      //player 4
                block_iv = new ImageView[]{select_4p_block_1p_iv, select_4p_block_2p_iv, select_4p_block_3p_iv, select_4p_block_4p_iv};
                block_tv = new TextView[]{select_4p_block_1p_tv, select_4p_block_2p_tv, select_4p_block_3p_tv, select_4p_block_4p_tv};
                break;

            default:
                return;
        }
        // Four parallel resource arrays, indexed by seat minus one.
        int[] imgID = new int[]{
                R.mipmap.ble_img_a_1p_0,
                R.mipmap.ble_img_a_2p_0,
                R.mipmap.ble_img_a_3p_0,
                R.mipmap.ble_img_a_4p_0,
        };
        int[] imgOnID = new int[]{
                R.mipmap.ble_img_a_1p_1,
                R.mipmap.ble_img_a_2p_1,
                R.mipmap.ble_img_a_3p_1,
                R.mipmap.ble_img_a_4p_1,
        };
        int[] tvID = new int[]{
                R.mipmap.ble_icon_a_1p_0,
                R.mipmap.ble_icon_a_2p_0,
                R.mipmap.ble_icon_a_3p_0,
                R.mipmap.ble_icon_a_4p_0,
        };
        int[] tvBID = new int[]{
                R.mipmap.ble_icon_a_1p_1,
                R.mipmap.ble_icon_a_2p_1,
                R.mipmap.ble_icon_a_3p_1,
                R.mipmap.ble_icon_a_4p_1,
        };
        // cmd 0 applies the *_1 resources and any other cmd the *_0 ones. Example:
        // runPlayerHighLight(2, 1) with two players gives select_2p_block_2p_iv the ble_img_a_2p_0
        // image.
        if( cmd == 0 )  //正常顯示
        {
            block_iv[player - 1].setImageResource(imgOnID[player - 1]);
            block_tv[player - 1].setBackgroundResource(tvBID[player - 1]);

        }else {     //高亮度
            block_iv[player - 1].setImageResource(imgID[player - 1]);
            block_tv[player - 1].setBackgroundResource(tvID[player - 1]);
        }
        // The filled count is refreshed on every call, whether or not the seat changed.
        CompleteNumber = getCompleteNum();
        complete_tv.setText(String.format(getString(R.string.msg_complete_word),CompleteNumber));
    }
    private int getCompleteNum( )
    {
        int counter = 0;
        int playermode = getNowPlayerMode();
        // Only seats within the current count are counted, so a filled seat 3 does not count in
        // two-player mode.
        for(  int i = 1 ; i <= playermode ; i++ )
        {
            if( PlayerOrderbuf[i] == 1 ) counter++;
        }
        return counter;
    }
    private int getPlayerMatchLight( int playermode  ){

        // Maps counts 1..4 to themselves and anything else to 0.
        switch ( playermode)
        {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                return 0;
        }

    }

    @Override
    public void UpdateScanFinish(){
        // Every finished scan round starts the next one, so scanning continues in 10 s rounds
        // while the page is active.
        if (MyVariable.SpozStatus != 1)
            return;
        if( MyVariable.deBugMode ){ Log.d(TAG, " UpdateScanFinish size=" + scanBleData.size()); }
        starScan();
        processPlayerStatus();
    }

    @Override
    public  void UpdateConnectDetect( final  String MAC ){
        if (MyVariable.SpozStatus != 1)
            return;
        if( MyVariable.deBugMode ){ Log.d( TAG, "0227 dana UpdateConnectDetect mac=" + MAC ); }
        if( MyVariable.deBugMode ){ Log.d( TAG, "0227 connected order =" + Global.getOrderByMac( MAC )); }
        // Each MAC is recorded once, and this list sets the fallback player count.
        if( !scanBleLink.contains(MAC) )
            scanBleLink.add(MAC);
        //  連線的先處理  配對動作後處理
        if( Global.getOrderByMac( MAC ) != 0 ){
            Global.setStopSensor();
            setPlayOrder(Global.getOrderByMac( MAC ),MAC);
        }
    }
    @Override
    public void UpdateScanResult(final String MAC) {
        if (MyVariable.SpozStatus != 1)
            return;
        if( MyVariable.deBugMode ){ Log.d( TAG, "1127 UpdateScanResult mac=" + MAC ); }

        // Each scan result sends a member purchase report before the sensor is added and
        // connected.
        setMemberIsBuy(true);
        processAddBle( MAC );
    }

    @Override
    public void UpdateDisconnectDetect( final  String MAC ){
        if (MyVariable.SpozStatus != 1)
            return;
        int order = Global.getOrderByMac( MAC );
        if( MyVariable.deBugMode ){ Log.d( TAG, "1127 dana Disconnect player=" + order ); }
        if( MyVariable.deBugMode ){ Log.d( TAG, "1127 dana Disconnect mac=" + MAC ); }
        // A seated sensor frees its seat and resets its image. Its protocol is dropped only when
        // BLERecordflag is false, which keeps remembered sensors available to the reconnect loop.
        if( order != 0 ) {
            PlayerOrderbuf[order] = 0;
            runPlayerHighLight( order , 0 );
            if( !Global.BLERecordflag )
                Global.clearBaseProtocol(MAC);      //連中斷
        }else {     //無配對成功
            if( MyVariable.deBugMode ){ Log.d( TAG, "1112 clearBaseProtocol mac=" + MAC ); }
            // A sensor that never got a seat is always dropped.
            Global.clearBaseProtocol(MAC);       //連中斷
        }
        // Removing the MAC may shrink the seat layout when no count is selected.
        delscanBleMac( MAC );
        processPlayerStatus();
    }

    @Override
    public void onPairAction(int device, String MAC, int order) {
        if (MyVariable.SpozStatus != 1)
            return;
        // The device and order arguments are not read. The sensor gets the first seat in 1..count
        // that has no protocol. Example: with three players and seats 1 and 2 taken, playOrder is
        // 3.
        int playermode = getNowPlayerMode();
        int playOrder = 0;
        for( int i = 0 ; i < playermode ; i++ ) {
            if (Global.getBaseProtocolByOrder(i + 1) == null) {  //設定OrderBuf 下一個未連中順位
                playOrder = i + 1;      //未設定連中cmd  回傳目前的order
                break;
            }
        }
        //如果所有Player都被設定過
        if( playOrder == 0 ) return;

        if (MyVariable.deBugMode) {
            Log.d(TAG, "0227 set order =" + (playOrder - 1));
        }
        setPlayOrder(playOrder, MAC);
        matchPlayOrder(playOrder, MAC);      //ping
    }

    private void goMain(){
        // In a fresh-scan session the sensors belong to this page only, so they are disconnected
        // on leaving.
        if( Global.BLERecordflag == false )
            Global.DisconnectAllBLE();
        // With the daily task open, IsTOP or IsOTT builds go to the topic menu. Other builds pause
        // the task and open DailyTask in the STOP state.
        if( Parameter.IsOpenDailyTask() ){
            if( Global.IsTOP || Global.IsOTT ) {
                Intent intent = new Intent(this, TopicMenuActivity.class);
                startActivity(intent);
                finish();
            }else {
                Parameter.MidwayPause();
                Intent intent = new Intent(this, DailyTask.class);
                intent.putExtra("Daily", Parameter.DailyState.STOP);
                startActivity(intent);
                finish();
            }
        }else {
            // Other builds return to MainActivity with the same extras plus the player count;
            // IsTOP builds only finish.
            if( !Global.IsTOP ){
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("data", videoDataList);
                intent.putExtra("from", from);
                intent.putExtra("titleName", titleName);
                intent.putExtra("videoType", videoType);
                intent.putExtra("player", getNowPlayerMode());
                startActivity(intent);
            }
            finish();
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void goFavorite(){
        // Favorite, history and profile use the same disconnect rule as goMain. Of these, only
        // profile adds an extra.
        if( Global.BLERecordflag == false )
            Global.DisconnectAllBLE();
        Intent intent = new Intent(this, FavoriteActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    private void goHistory(){

        if( Global.BLERecordflag == false )
            Global.DisconnectAllBLE();
        Intent intent = new Intent(this, HistoryActivity.class);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    private void goProfile(){
        if( Global.BLERecordflag == false )
            Global.DisconnectAllBLE();
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("SPORT_GOAL", true);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    private void goTraining(){
        // A missing "IsCourse" extra is passed on as false.
        boolean IsCourse = getIntent().getBooleanExtra("IsCourse", false) ;
        // The player count is stored both in Global.PlayMode and in MyVariable.playerMode, and is
        // sent as the "player" extra.
        Global.PlayMode =  getNowPlayerMode();
        if( MyVariable.deBugMode ){ Log.d("PPGO_USER","NowUser:" + Global.baseProtocolList.size() ); }
        Global.VideoTime = 0;
        // Sensor state is reset in this order before training: stop streams, remove other sensors,
        // clear lights, clear stored training data.
        Global.setStopSensor( );
        Global.removeOtherSensor( );                        //移除其他藍芽
        Global.setClearSensorLight();
        Global.clearBaseTrainingData();
        Intent intent;
        // Other builds go through PrepareTrainingActivity; IsTOP or IsOTT builds go straight to
        // TrainingStreamingActivity.
        if( !Global.IsTOP && !Global.IsOTT  ){
            intent = new Intent(this, PrepareTrainingActivity.class);
        }else {
            intent = new Intent(this, TrainingStreamingActivity.class);
        }
        intent.putExtra("data", videoDataList);
        intent.putExtra("from", from);
        intent.putExtra("titleName", titleName);
        intent.putExtra("videoType", videoType);
        intent.putExtra("IsCourse", IsCourse);
        intent.putExtra("player", getNowPlayerMode());
        intent.putExtra("bodyPart",getSelectedPart());   //將選到的動作傳入
        MyVariable.playerMode =  getNowPlayerMode();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    private void checkPermission(){

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            // getPermissions returns true whenever the context and list are non-null, so the
            // location dialog depends on location services being off and on IsCheckPosition or
            // IsTOP.
            if( getPermissions(getApplicationContext(), NEED_PERMISSIONS)
                    && (!isLocationEnable(this))
                    && (Global.IsCheckPosition || Global.IsTOP)
            ){
                MyAlert.showMissingLocationDialog( this );
            }
        }
    }
    @Override
    public boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty result array returns true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
    public boolean getPermissions(Context context, String ... permissions)
    {
        List<String> listPermissionsNeeded = new ArrayList<>();
        if(context != null && permissions != null)
        {
            boolean is_requese_locstion = false;
            for (String permission : permissions)
            {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                {
                    // Coarse or fine location among the missing permissions triggers the
                    // explanatory dialog below.
                    if (permission.contentEquals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.contentEquals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        is_requese_locstion = true;
                    }
                    listPermissionsNeeded.add(permission);
                }
            }

            if (!listPermissionsNeeded.isEmpty())
            {

                // The explanatory dialog appears at most once while todayToastNoPermission stays
                // set. After that, missing permissions are requested directly.
                if (is_requese_locstion && !todayToastNoPermission) {
                    todayToastNoPermission = true;
                    // The app name is substituted for the "%$N" placeholder in the reminder text.
                    String str = getString(R.string.text_location_reminder).replace("%$N",getString(R.string.app_name));

                    MyAlert.showCommonTwoOptionsAlert(this,getString(R.string.positioning_needs),str, getString(R.string.Daily_Next_OK), getString(R.string.Daily_Next_No),3,new MyAlert.OnDialogClickListener(){
                        @Override
                        public void onDialogClick(View view, boolean IsOption2) {
                            // Option 2 requests the missing permissions; the other option only
                            // shows a hint to open location in settings.
                            if( IsOption2 ){
                                ActivityCompat.requestPermissions(
                                        BluetoothActivity.this,
                                        listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                                        REQUEST_PERMISSION_CODE);
                            }else {
                                showToastOpenBySetting();
                            }
                        }
                    }) ;
                } else {
                    ActivityCompat.requestPermissions(
                            this,
                            listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                            REQUEST_PERMISSION_CODE);
                }
                // Returns true whether permissions were missing or already granted; false only for
                // a null context or list.
                return true;
            }
            else
            {
                if( MyVariable.deBugMode ){ Log.d("測試", "已取得所有權限");}
                return true;
            }

        } else
        {
            return false;
        }
    }
    public void showToastOpenBySetting( ){
        String title = getString(R.string.text_open_locstion_title);
        String message = getString(R.string.text_open_locstion);
        // One-button notice; its click listener does nothing.
        MyAlert.showCommonOneOptionsAlert(this,title,message, getString(R.string.Daily_Next_OK),3,new MyAlert.OnDialogClickListener(){
            @Override
            public void onDialogClick(View view, boolean IsOption2) {
            }
        }) ;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only REQUEST_PERMISSION_CODE is handled, and then only when every permission was
            // granted.
            case REQUEST_PERMISSION_CODE:
                // 如果請求被取消，結果陣列將是空的。
                if (hasAllPermissionsGranted(grantResults)) {
                    isLocationEnable(BluetoothActivity.this);
                }

                break;
        }
    }
    public static final boolean isLocationEnable(Context context) {
        boolean networkProvider = false;
        boolean gpsProvider = false;
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // Location counts as enabled when either the network provider or the GPS provider is on.
        networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return networkProvider || gpsProvider;
    }
    @Override
    protected void onActivityResult( int requestCode , int resultCode , Intent data )
    {
        switch (requestCode) {
            // Request code 2 re-runs the permission check while location services are still off;
            // other codes go to the superclass.
            case 2:
                if (isLocationEnable(this) == false) {
                    checkPermission();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void setBackPageClick() {
        // On IsTOP builds the first back press closes a showing warning dialog; otherwise back
        // leaves the page.
        if( !Global.IsTOP){
            leaveBluetooth();
        }else{
            if( warningDialog.isShowing() ){
                warningDialog.dismiss();
            }else{
                leaveBluetooth();
            }
        }
    }
    private void setMemberIsBuy(Boolean isBuy){
        // false does nothing, and neither does a user who is not logged in.
        if(! isBuy) return;
        LoginDataDB loginDataDB = new LoginDataDB(getApplicationContext());

        if( loginDataDB.notLogin()) return;

        // Success and failure callbacks are all empty, so the report's outcome never affects
        // pairing.
        ApiConnection.setMemberIsBuy(getApplicationContext(), loginDataDB.getData(), new ApiConnection.OnSetMemberIsBuyListener() {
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
