/*
 * Runs the Bluetooth LE side of pairing a device to a member and of a group game, keeping nearly
 * all state in static fields shared by every instance. A caller picks a mode with one of the
 * set...() methods, which fixes nowStateBle and the scan length. initBLE then starts a scan and a
 * countdown thread. Each result passed to UpdateScanResult is filtered against the member and
 * group databases and handed to NowActivity, or during START_GAME fed to the matching
 * BindPlayerData. Pairing runs setLinkMac, UpdateConnectDetect and UpdateSuccessChangeName in that
 * order, writing the ID to the device and storing the MAC once the device echoes it. setActivity
 * must come first, since callbacks, toasts and databases all go through NowActivity.
 */
package com.belnezo.spoz.protocol;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.belnezo.spoz.R;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.blelibrary.BluetoothLEClass;
import com.belnezo.spoz.blelibrary.BluetoothLEUtils;
import com.belnezo.spoz.data.BindPlayerData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.ScanBindBleData;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.ThirtyCommunityDB;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class GlobalCommunity {
    private static String TAG = "GlobalCommunity";
    /**
     * Receives the scan, connect and rename results and is the Context for databases, toasts and
     * BaseProtocol; while null, buildServiceBLE refuses to scan.
     */
    private static BaseActivity NowActivity;
    /**
     * One record per MAC seen in the current scan, with SHOW telling whether it was offered to the
     * activity; setInit leaves it null when it held a list, which processAddBle and the countdown
     * read as finished.
     */
    private static ArrayList<ScanBindBleData> scanBleData = new ArrayList<>();
    /**
     * Players of the running game; processCompareBle routes scan data to them by their BlePair
     * MAC, and the sort methods reorder this same list in place.
     */
    private static ArrayList<BindPlayerData> bindPlayerData = new ArrayList<>();
    /**
     * Scan length passed to BaseProtocol.startScan: 10 for pairing and after setInit, 5 (10 in
     * exhibition mode) for finding players, 10 (15) for starting or ending a game.
     */
    private static int scanSec = 10;
    private static StateBle nowStateBle = StateBle.INIT;
    private static BlePairState nowBlePairState = BlePairState.INIT;
    private static BaseProtocol ScanBle;
    /**
     * In PAIR_UNBIND this is the only MAC recorded and reported.
     */
    private static String unbindMac = "";
    /**
     * Stored as the member's BlePair once a PAIR_FIRST rename is confirmed.
     */
    private static String linkMac = "";
    /**
     * Member ID being paired; its decimal digits are written to the device and compared with the
     * echoed name.
     */
    private static int Id = 0;
    private static String acc_ = "";
    /**
     * Selects the group whose bound MACs count as players in FIND_PLAYER.
     */
    private static long nowGroupTime = 0;
    /**
     * Polled once a second by ScanCountdown; when true the countdown ends, and stopScan uses it to
     * end it without a not-found report.
     */
    private static boolean stopCountdown = false;
    private static Thread scanCountdown = null;
    public static boolean videoIsEnd = false;
    public static boolean callClearScanBle = false;
    /**
     * Set by stopScan and cleared by startScan; while true CalUpdate adds nothing.
     */
    private boolean closeCalUpdate = false;
    private Handler delayCalUpdate = new Handler();
    /**
     * When run, gives each player calCalories(1.0f), but only while Global.VideoTime is non-zero
     * and closeCalUpdate is false.
     */
    private Runnable CalUpdate = new Runnable() {
        @Override
        public void run() {
            if (Global.VideoTime != 0 && !closeCalUpdate) {
                for (BindPlayerData bpd : bindPlayerData) {
                    bpd.calCalories(1.0f);
                }
            }
        }
    };

    /**
     * True only while getSort is reordering the player list, as getIsLock reports.
     */
    private boolean IsLock = false;

    // The account's pairs go up after each pair and unbind; nothing waits for the reply, the gloves
    // come back to the group page through get_bind_and_unbind.
    private static final ApiConnection.OnSetBindAndUnbindListener bindUploaded = new ApiConnection.OnSetBindAndUnbindListener() {
        @Override
        public void onRequestSuccess() {
        }

        @Override
        public void onNetworkOrServerFailed(String message) {
        }

        @Override
        public void onRequestFail(String message) {
        }
    };

    //Test
    private static int testScanNumber = 0;

    /**
     * Steps of one pairing: setLinkMac sets TRY_CONNECT, UpdateConnectDetect sets CONNECT and,
     * after sending the rename a second later, CHANGE_NAME, and a stored result returns it to
     * INIT.
     */
    public enum BlePairState {
        TRY_CONNECT,
        CONNECT,
        CHANGE_NAME,
        INIT
    }

    /**
     * UpdateScanResult routes on this value: START_GAME feeds player data, every other state goes
     * through processAddBle.
     */
    public enum StateBle {
        /* 第一次配對，開啟藍芽選單、無掃描到新設備繼續搜尋、有掃描到新設備再停止更換名稱並檢查是否正確、正確後關閉後台和初始化 */
        PAIR_FIRST,
        /* 單一設備解配，開啟藍芽選單、無掃描到新設備繼續搜尋、有掃描到新設備再停止更換名稱並檢查是否正確、正確後關閉後台和初始化 */
        PAIR_UNBIND,
        /* 尋找，繼續掃描所有有命名的BLE裝置、讀取群組的人員名單 */
        FIND_PLAYER,

        /* 開始遊戲，繼續連續掃描有關群組的設備、尋找訊號最強最久的設備決定 */
        START_GAME,

        /* 結束遊戲 */
        END_GAME,

        /* 結束或初始化 */
        INIT,
    }

    public GlobalCommunity() {

    }

    //配對-更換綁定設備-第一次掃描Ble
    public void setFirstPairBle(int id) {
        nowStateBle = StateBle.PAIR_FIRST;
        // IsCommunityThirtyPlay is turned on only by setStartGame; every other mode setter clears
        // it.
        BluetoothLEClass.IsCommunityThirtyPlay = false;
        this.Id = id;
        scanSec = 10;
    }

    //配對-更換綁定設備-開始解配
    public void setUnbindBle(String macAddress, int id) {
        nowStateBle = StateBle.PAIR_UNBIND;
        BluetoothLEClass.IsCommunityThirtyPlay = false;
        // The same Id receives an empty BlePair once the device echoes "00" back.
        this.unbindMac = macAddress;
        this.Id = id;
        scanSec = 10;
    }

    public void setAccount(String acc) {
        this.acc_ = acc;
    }

    public void setGroupTime(long nowGroupTime) {
        this.nowGroupTime = nowGroupTime;
    }

    //30人遊戲-尋找玩家裝置
    public void setFindDevice() {
        // IsCheck is true while finding players and after the game, false only during START_GAME.
        BluetoothLEUtils.IsCheck = true;
        nowStateBle = StateBle.FIND_PLAYER;
        BluetoothLEClass.IsCommunityThirtyPlay = false;
        if (Global.ExhibitionMode)
            scanSec = 10;
        else
            scanSec = 5;
    }

    //30人遊戲-開始遊戲開始計分動作
    public void setStartGame() {
        BluetoothLEUtils.IsCheck = false;
        nowStateBle = StateBle.START_GAME;
        BluetoothLEClass.IsCommunityThirtyPlay = true;
        if (Global.ExhibitionMode)
            scanSec = 15;
        else
            scanSec = 10;
    }

    //30人遊戲-結束遊戲
    public void setEndGame() {
        BluetoothLEUtils.IsCheck = true;
        nowStateBle = StateBle.END_GAME;
        BluetoothLEClass.IsCommunityThirtyPlay = false;
        if (Global.ExhibitionMode)
            scanSec = 15;
        else
            scanSec = 10;
    }

    /**
     * Drops the BLE link and resets pairing state, Id and scan length; a running countdown stops
     * on its next tick and later results are dropped until initBLE makes a new list.
     */
    public static void setInit() {
        setDisconnected();
        // Toggles rather than resets: a held list becomes null, a null one becomes a fresh empty
        // list.
        if (scanBleData != null) {
            scanBleData.clear();
            scanBleData = null;
        } else {
            scanBleData = new ArrayList<>();
        }
        nowStateBle = StateBle.INIT;
        nowBlePairState = BlePairState.INIT;
        unbindMac = "";
        linkMac = "";
        Id = 0;
        scanSec = 10;

        System.gc();
    }

    public static BlePairState getNowBlePairState() {
        return nowBlePairState;
    }

    public static int getId() {
        return Id;
    }

    /**
     * Pads to two digits: 7 gives "07", 27 gives "27".
     */
    public static String getId_String() {
        if (Id < 10)
            return "0" + Id;
        else
            return String.valueOf(Id);
    }

    public static void setActivity(BaseActivity activity) {
        NowActivity = activity;
    }

    public static BaseProtocol getNowBaseProtocol() {
        return ScanBle;
    }

    /**
     * Reuses ScanBle if present, otherwise buildServiceBLE creates a scanner; listeners are set
     * again so an instance taken over from setLinkMac also reports to NowActivity.
     */
    public void startScan() {
        closeCalUpdate = false;
        if (buildServiceBLE()) {
            ScanBle.setOnConnectStateListener(NowActivity);
            ScanBle.setSPOZOnDataResponseListener(NowActivity);
            ScanBle.startScan(scanSec);
        }
    }

    public void setStartCal() {
    }

    /**
     * A fresh empty list is needed first: the countdown treats a non-empty or null list as
     * finished, and checkSameMac must not match the previous scan's MACs.
     */
    public void initBLE() {
        testScanNumber = 0;
        scanBleData = new ArrayList<>();
        if (!checkStatusBLE())
            return;
        startScan();
        setStartTimer();
    }

    /**
     * The countdown thread is not interrupted; it sees stopCountdown within about a second and
     * exits with nowSec reset, so no not-found report follows.
     */
    public void stopScan() {
        closeCalUpdate = true;
        if (ScanBle != null) {
            ScanBle.disconnect();
            ScanBle = null;
        }
        if (scanCountdown!=null) {
            stopCountdown = true;
            scanCountdown = null;
        }
    }

    public void setLinkMac(String macAddress) {
        nowBlePairState = BlePairState.TRY_CONNECT;
        this.linkMac = macAddress;
        // ScanBle now points at the instance Global.addBaseList returns for this MAC, so the light
        // and rename commands and later stopScan act on it.
        ScanBle = Global.addBaseList(NowActivity,macAddress);
        if (!ScanBle.isConnected())
            ScanBle.connect(macAddress, 1);

    }

    /**
     * Stops scanning and disconnects before dropping the reference, so the next startScan builds a
     * new scanner.
     */
    public static void setDisconnected() {
        if (ScanBle != null) {
            ScanBle.stopScan();
            ScanBle.disconnect();
            ScanBle = null;
        }
    }

    public static void UpdateScanResult(String mac, String name, int rssi, String data) {
        if (nowStateBle != StateBle.START_GAME) {
            Log.d("20190504Test", "name:" + name + "  rsssi:" + rssi);
            processAddBle(mac, name, rssi, data);
        } else {
            processCompareBle(mac, name, rssi, data);
        }

    }

    /**
     * Turns the device light on (mode 3), then after one second on a Timer thread writes the
     * rename.
     */
    public static void UpdateConnectDetect() {
        ScanBle.CMD_setSensorLightMode(3);//設備燈號ON
        nowBlePairState = BlePairState.CONNECT;//更換狀態成已連線
        final BaseProtocol connectedBle = ScanBle;
        new Timer().schedule( new TimerTask()
        {
            @Override
            public void run()
            {
                // connectedBle was captured before the delay, so a ScanBle cleared or replaced
                // during that second skips the rename.
                if (ScanBle != connectedBle)
                    return;
                // Each digit becomes its ASCII hex text parsed as a decimal int: Id 27 gives "32"
                // and "37", so 32 and 37; Id 7 gives 30 and 37; unbinding writes 30 and 30.
                int IdHex = 0,IdHexDec = 0;
                if (nowStateBle == StateBle.PAIR_UNBIND)
                {
                    IdHex = Integer.valueOf(convertAsciiStringToHexString("0"));
                    IdHexDec = Integer.valueOf(convertAsciiStringToHexString("0"));
                }
                else
                {
                    if (Id < 10) {
                        IdHex = Integer.valueOf(convertAsciiStringToHexString("0"));
                        IdHexDec = Integer.valueOf(convertAsciiStringToHexString(String.valueOf(Id)));
                    } else {
                        int temp = Id / 10;
                        IdHex = Integer.valueOf(convertAsciiStringToHexString(String.valueOf(temp)));
                        IdHexDec = Integer.valueOf(convertAsciiStringToHexString(String.valueOf(Id % 10)));
                    }
                }
                connectedBle.CMD_setChangeName(IdHex, IdHexDec);//更換名稱
                nowBlePairState = BlePairState.CHANGE_NAME;//更換狀態成更換名稱
            }
        }, 1000 );
    }

    /**
     * Decodes the echoed name from hex pairs, e.g. "3237" to "27", and finishes the step
     * nowStateBle names; other states ignore the reply.
     */
    public static void UpdateSuccessChangeName(String Val) {
        Log.d(TAG, "UpdateSuccessChangeName data = " + Val);
        String val = convertHexToString(Val);
        Log.d(TAG, "UpdateSuccessChangeName val = " + val);
        switch (nowStateBle) {
            case PAIR_FIRST:
                // Compared numerically, so "07" matches Id 7; the decoded text must be digits,
                // since Integer.valueOf throws otherwise.
                if (Integer.valueOf(val) == Id) {
                    MemberDataDB memberDataDB = new MemberDataDB(NowActivity);
                    MemberData memberData = memberDataDB.getMember(Id);
                    memberData.setBlePair(linkMac);
                    ThirtyCommunityDB thirtyCommunityDB = new ThirtyCommunityDB(NowActivity);
                    // The copy and the upload run before updateData, so both have already happened
                    // when UpdateSQLFailure is reported.
                    thirtyCommunityDB.insertData(thirtyCommunityDB.getThirtyCommunity(memberData), true);
                    ApiConnection.setBindAndUnbind(NowActivity, memberData.getAccount_Encode(), bindUploaded);
                    if (memberDataDB.updateData(memberData)) {
                        nowBlePairState = BlePairState.INIT;//更換狀態成初始化
                        NowActivity.UpdateSuccessChangeName(Val);
                    } else
                        NowActivity.UpdateSQLFailure("update sql fail");
                } else {
                    NowActivity.UpdateFailChangeName(Val);
                }
                break;
            case PAIR_UNBIND:
                // Compared as text, so only exactly "00" counts as unbound.
                if (val.equals("00") ) {
                    MemberDataDB memberDataDB = new MemberDataDB(NowActivity);
                    MemberData memberData = memberDataDB.getMember(Id);
                    memberData.setBlePair("");
                    ThirtyCommunityDB thirtyCommunityDB = new ThirtyCommunityDB(NowActivity);
                    thirtyCommunityDB.insertData(thirtyCommunityDB.getThirtyCommunity(memberData), true);
                    ApiConnection.setBindAndUnbind(NowActivity, memberData.getAccount_Encode(), bindUploaded);
                    if (memberDataDB.updateData(memberData)) {
                        nowBlePairState = BlePairState.INIT;//更換狀態成初始化
                        NowActivity.UpdateSuccessChangeName(Val);
                    } else
                        NowActivity.UpdateSQLFailure("update sql fail");
                } else {
                    NowActivity.UpdateFailChangeName(Val);
                }

                break;
        }
    }

    /**
     * Reads two hex digits per character; an odd trailing digit is skipped because the loop stops
     * at length - 1, e.g. "30370" gives "07".
     */
    public static String convertHexToString(String hex) {

        StringBuilder sb = new StringBuilder();
        StringBuilder temp = new StringBuilder();

        //49204c6f7665204a617661 split into two characters 49, 20, 4c...
        for (int i = 0; i < hex.length() - 1; i += 2) {

            //grab the hex in pairs
            String output = hex.substring(i, (i + 2));
            //convert hex to decimal
            int decimal = Integer.parseInt(output, 16);
            //convert the decimal to character
            sb.append((char) decimal);

            temp.append(decimal);
        }

        return sb.toString();
    }

    /**
     * Writes each char's code as unpadded lowercase hex, e.g. "27" gives "3237".
     */
    private static String convertAsciiStringToHexString(String value) {

        StringBuilder sbu = new StringBuilder();
        char[] chars = value.toCharArray();
        for (char aChar : chars) {
            sbu.append(Integer.toHexString((int) aChar));
        }
        return sbu.toString();
    }

    /**
     * Fails only when the device lacks BLE; a disabled adapter gets enable() and true comes back
     * without waiting for it, and a missing BluetoothManager also yields true.
     */
    private boolean checkStatusBLE() {
        //判斷是否有開啟藍芽設定
        if (!NowActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(NowActivity, R.string.notSupportBle, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            final BluetoothManager bluetoothManager = (BluetoothManager) NowActivity.getSystemService(Context.BLUETOOTH_SERVICE);

            if (bluetoothManager != null) {
                final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                if (bluetoothAdapter.isEnabled()) {
                } else {
                    bluetoothAdapter.enable();
                    Toast.makeText(NowActivity, R.string.autoOpenBle, Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }
    }

    /**
     * A MAC's first sighting is recorded before filtering, so repeats skip the database checks;
     * PAIR_UNBIND records no other MAC and END_GAME records none.
     */
    private static void processAddBle(String MAC, String NAME, int RSSI, String DATA) {
        if (MyVariable.deBugMode)
            Log.v("show", "processAddBle");
        ScanBindBleData sBD;
        sBD = new ScanBindBleData();
        // Null means the scan was reset by setInit; results are dropped until initBLE makes a new
        // list.
        if (scanBleData == null) {
            return;
        } else {
            if (!checkSameMac(MAC)) {
                switch (nowStateBle) {
                    case PAIR_FIRST:
                        MemberDataDB memberDataDB = new MemberDataDB(NowActivity);
                        // When getBlePairName is true the MAC is recorded with SHOW false and not
                        // offered to the activity.
                        boolean contain = memberDataDB.getBlePairName(MAC);
                        sBD.setMAC(MAC);
                        sBD.setSHOW(!contain);
                        scanBleData.add(sBD);
                        if (contain)
                            return;
                        NowActivity.UpdateScanBLEResult(MAC, NAME, RSSI, DATA);
                        break;
                    case PAIR_UNBIND:

                        if (MAC.equals(unbindMac)) {
                            sBD.setMAC(MAC);
                            sBD.setSHOW(true);
                            scanBleData.add(sBD);
                            NowActivity.UpdateScanBLEResult(MAC, NAME, RSSI, DATA);

                        } else
                            return;
                        break;
                    case FIND_PLAYER://搜尋-尚未進入遊戲前-不斷進行條件檢查
                    case START_GAME:
                        BLEGroupItemDB BLEGroupItemDB = new BLEGroupItemDB(NowActivity);
                        MemberDataDB memberDataDB2 = new MemberDataDB(NowActivity);
                        // Only MACs bound in the group at nowGroupTime reach the activity with
                        // their member; others are recorded with SHOW false.
                        boolean contain2 = BLEGroupItemDB.getCheckMacIsBind(nowGroupTime, MAC);
                        sBD.setMAC(MAC);
                        sBD.setSHOW(contain2);
                        scanBleData.add(sBD);
                        if (!contain2)
                            return;
                        else {
                            testScanNumber += 1;
                            if (MyVariable.deBugMode)
                                Log.d("202110", "FIND PLAYER:" + testScanNumber);
                            MemberData memberData = BLEGroupItemDB.getUserMemberData(nowGroupTime, MAC, memberDataDB2);

                            NowActivity.UpdateScanBLEMemberResult(memberData,MAC, NAME, RSSI, DATA);
                            memberDataDB2.close();
                            BLEGroupItemDB.close();
                        }
                        break;
                    case END_GAME:
                        break;
                }

            } else {
                // In FIND_PLAYER each repeat sighting of a recorded MAC, shown or not, is reported
                // again through UpdateScanBLEAgain; other states ignore repeats.
                switch (nowStateBle) {
                    case FIND_PLAYER://搜尋-尚未進入遊戲前-不斷進行條件檢查
                        BLEGroupItemDB BLEGroupItemDB = new BLEGroupItemDB(NowActivity);
                        MemberDataDB memberDataDB2 = new MemberDataDB(NowActivity);
                        MemberData memberData = BLEGroupItemDB.getUserMemberData(nowGroupTime, MAC, memberDataDB2);

                        NowActivity.UpdateScanBLEAgain(memberData,MAC, NAME, RSSI, DATA);
                        memberDataDB2.close();
                        BLEGroupItemDB.close();
                        break;
                }
            }
        }
    }

    /**
     * Gives data and RSSI, stamped with Global.VideoTime, to the first player whose BlePair equals
     * the MAC; unmatched MACs are dropped.
     */
    private static void processCompareBle(String MAC, String NAME, int RSSI, String DATA) {
        for (int i = 0; i < bindPlayerData.size(); i++) {
            if (bindPlayerData.get(i).getMemberData().getBlePair().equals(MAC)) {
                bindPlayerData.get(i).putScanMessage(Global.VideoTime, DATA, RSSI);
                break;
            }
        }
    }

    /**
     * The scanner is created unbound, its MAC set to the text "null"; an existing ScanBle is kept
     * as is.
     */
    private boolean buildServiceBLE() {
        if (NowActivity == null) {
            Log.d(TAG, "NowActivity is null");
            return false;
        }
        if (ScanBle == null) {
            ScanBle = new BaseProtocol(NowActivity,false,true);
            ScanBle.setMacAddress("null");
            ScanBle.setOnConnectStateListener(NowActivity);
            ScanBle.setSPOZOnDataResponseListener(NowActivity);
        }
        return true;
    }

    /**
     * Linear search over this scan's records; processAddBle checks scanBleData for null before
     * calling it.
     */
    private static boolean checkSameMac(String MAC) {
        for (int i = 0; i < scanBleData.size(); i++)
            if (scanBleData.get(i).getMAC().equals(MAC)) {
                return true;
            }
        return false;
    }

    /**
     * Removes only the first record of the MAC, so its next sighting is handled as new and
     * filtered again.
     */
    public static void removeSomeMac(String MAC) {
        for (int i = 0; i < scanBleData.size(); i++)
            if (scanBleData.get(i).getMAC().equals(MAC)) {
                scanBleData.remove(i);
                break;
            }
    }

    private void setStartTimer() {
        stopCountdown = false;

        scanCountdown = new Thread(new ScanCountdown());
        scanCountdown.start();

    }

    /**
     * Ticks once a second and stops as soon as any MAC is recorded, even one with SHOW false, or
     * the list goes null, or stopCountdown is set.
     */
    private class ScanCountdown implements Runnable {
        private int noBLE = 0;
        private int nowSec = 0;
        /**
         * Created with the ScanCountdown in setStartTimer, so handleMessage runs on that caller
         * thread's Looper, not on the sleeping worker.
         */
        private Handler notFound = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                stopCountdown = true;
                NowActivity.UpdateDeviceNotFound();
            }
        };

        public void run() {
            while (nowSec <= 30) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                nowSec += 1;//一秒

                if (scanBleData == null) {//尋找完畢時
                    break;
                }
                if (scanBleData.size() > 0) {//已找到裝置時
                    break;
                }
                if (stopCountdown) {//設置解除節點
                    // Resetting to zero keeps the timeout check below from firing after a stop.
                    nowSec = 0;
                    break;
                }
                Log.w(TAG, "nowSec:" + nowSec);
            }
            // Timeout trace: nowSec counts 1 to 31, the loop condition fails at 31, and 31 >= 30
            // sends the message, about 31 seconds after start.
            if (nowSec >= 30) {//尋找到達30秒時
                Message msgNoBle = new Message();
                msgNoBle.arg1 = noBLE;
                notFound.sendMessage(msgNoBle);
            }
        }
    }

//Sort

    public boolean getIsLock() {
        return IsLock;
    }

    /**
     * Bubble sort with n passes of n - 1 comparisons: higher score first, ties broken by higher
     * calories, fully equal players keep their order; scores 5, 8, 8 with calories 0, 10, 20 end
     * as 8/20, 8/10, 5.
     */
    public ArrayList<BindPlayerData> getSort() {
        IsLock = true;
        // The same object as bindPlayerData, so the shared list itself is reordered and ranked.
        ArrayList<BindPlayerData> sortList = bindPlayerData;
        for (int k = 0; k < sortList.size(); k++) { // 氣泡法排序
            for (int j = 0; j < sortList.size() - 1; j++) {
                if(sortList.get(j).getPlayerScore() < sortList.get(j+1).getPlayerScore()){
                    Collections.swap(sortList, j, j + 1);
                }else if(sortList.get(j).getPlayerScore() == sortList.get(j+1).getPlayerScore() &&
                    sortList.get(j).getPlayerCalories() < sortList.get(j+1).getPlayerCalories()){
                    Collections.swap(sortList, j, j + 1);
                }
            }

        }

        // Ranks follow list position from 1, so tied players still get distinct ranks.
        int count = 1;
        for (BindPlayerData bpd : sortList) {
            bpd.setUpdateRanking(count);
            count++;
        }
        IsLock = false;
        return sortList;
    }

    /**
     * Same ordering and ranks as getSort, but IsLock stays false throughout.
     */
    public ArrayList<BindPlayerData> getResultSort(){
        ArrayList<BindPlayerData> sortList = bindPlayerData;
        return getCalculateRanking(sortList);
    }

    private ArrayList<BindPlayerData> getCalculateRanking(ArrayList<BindPlayerData> sortList) {
        for (int k = 0; k < sortList.size(); k++) { // 氣泡法排序
            for (int j = 0; j < sortList.size() - 1; j++) {
                if(sortList.get(j).getPlayerScore() < sortList.get(j+1).getPlayerScore()){
                    Collections.swap(sortList, j, j + 1);
                }else if(sortList.get(j).getPlayerScore() == sortList.get(j+1).getPlayerScore() &&
                        sortList.get(j).getPlayerCalories() < sortList.get(j+1).getPlayerCalories()){
                    Collections.swap(sortList, j, j + 1);
                }
            }

        }

        int count = 1;
        for (BindPlayerData bpd : sortList) {
            bpd.setUpdateRanking(count);
            count++;
        }
        return sortList;
    }

    //END
    public static void setReset() {
        // Resets each player's scan count and state but keeps them in the list, then setInit
        // returns the BLE side to idle.
        for (BindPlayerData bpd : bindPlayerData) {
            bpd.setResetScanCount();
            bpd.setReset();
        }
        setInit();
    }

    /**
     * processCompareBle matches players in list order and stops at the first match, so insertion
     * order decides between players sharing a MAC until a sort reorders them.
     */
    public static void addBindPlayerData(BindPlayerData bindPlayerData) {
        GlobalCommunity.bindPlayerData.add(bindPlayerData);
    }

    public static ArrayList<BindPlayerData> getBindPlayerData() {
        return GlobalCommunity.bindPlayerData;
    }

    /**
     * clear empties the old list object, so a reference taken earlier from getBindPlayerData sees
     * no players; later calls use the new list.
     */
    public static void setReleaseSpace() {
        //完全釋放
        bindPlayerData.clear();
        bindPlayerData = null;
        System.gc();
        //補充創建
        bindPlayerData = new ArrayList<>();
    }
}
