package com.belnezo.spoz.protocol;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import com.belnezo.spoz.blelibrary.BluetoothLEUtils;
import com.belnezo.spoz.bluetooth.MyBluetoothLE;
import com.belnezo.spoz.data.XyzData;
import com.belnezo.spoz.library.MyVariable;

import java.text.DecimalFormat;
import java.util.ArrayList;

import util.BaseUtils;

/**
 * One glove: its BLE link (MyBluetoothLE), its commands (SPOZProtocol) and the player data of the
 * training it is used in.
 */
public class BaseProtocol {
    private static final String TAG = BaseProtocol.class.getSimpleName();

    private static final String SPOZ_SERVICE_UUID = "6E40FFF0-B5A3-F393-E0A9-E50E24DCCA9E";

    // A1 cmdType: start or stop the stream of sensor data
    private static final int SENSOR_DATA_START = 0x00;
    private static final int SENSOR_DATA_STOP = 0x01;
    /**
     * Light mode 0, used for a player without an order 1..4.
     */
    private static final int LIGHT_OFF = 0;

    private MyBluetoothLE myBluetooth;
    private SPOZProtocol spozProtocol;
    private boolean isTestMode;

    private String macAddress = "";
    private int bleStatus = 0;
    private OnConnectStateListener mOnConnectStateListener;

    private int playerOrder = 0;
    private int playerScore = 0;
    private float playerCalories = 0;
    private int correctTimes = 0;
    private float correctRate = 0;
    private float caloriesLevel = 0;

    //======== Analysis: [0..2] g-sensor x/y/z, [3..5] gyroscope x/y/z ========//
    private int analysisCount = 0;
    /**
     * Maxima start at 0, so an axis with only negative values keeps a maximum of 0.0.
     */
    private double[] maxSensorData = {0, 0, 0, 0, 0, 0};
    private double[] avgSensorData = {0, 0, 0, 0, 0, 0};
    private ArrayList<XyzData> maxGsensor = new ArrayList<>();
    private ArrayList<XyzData> maxGyroscope = new ArrayList<>();
    private ArrayList<XyzData> avgGsensor = new ArrayList<>();
    private ArrayList<XyzData> avgGyroscope = new ArrayList<>();

    /**
     * @param isTestMode true: simulation, nothing goes over Bluetooth (see SPOZProtocol)
     * @param isLog      passed on to SPOZProtocol
     */
    public BaseProtocol(Context context, boolean isTestMode, boolean isLog) {
        this.isTestMode = isTestMode;
        // every device is scanned; the listeners pick the gloves by name
        myBluetooth = new MyBluetoothLE(context, false, SPOZ_SERVICE_UUID);
        // The protocol writes through the same BLE object as this glove.
        spozProtocol = new SPOZProtocol(myBluetooth, isTestMode, isLog);
        // Fills each analysis list with the one element the getters read with get(0).
        clearAnalysisData();
    }

    /**
     * The static BLE listener: status, data and scan results of the BLE layer. Data and the status
     * of a glove go to the protocol object registered in Global for its address (this one if none).
     */
    private final BluetoothLEUtils.OnIMBluetoothLEListener mBLEListener = new BluetoothLEUtils.OnIMBluetoothLEListener() {
        @Override
        public void connectionStatus(int status, String mac) {
            if (MyVariable.deBugMode) Log.d(TAG, "connectionStatus status = " + status + ", mac = " + mac);
            ConnectState state;
            switch (status) {
                case BluetoothLEUtils.STATUS_CONNECTED:
                    state = ConnectState.Connected;
                    break;
                case BluetoothLEUtils.STATUS_DISCONNECTED:
                    state = ConnectState.Disconnect;
                    break;
                case BluetoothLEUtils.STATUS_SCAN_FINISH:
                    state = ConnectState.ScanFinish;
                    break;
                default:
                    // Other statuses are neither stored nor reported.
                    return;
            }
            // ScanFinish belongs to no glove, so no status is stored for it.
            if (state != ConnectState.ScanFinish) {
                getOwner(mac).bleStatus = status;
            }
            // The state is reported through this object's listener even when the status was stored
            // on another glove.
            if (mOnConnectStateListener != null)
                mOnConnectStateListener.onConnectionState(state, mac);
        }

        @Override
        public void dataResult(String message, BluetoothLEUtils bluetoothLEUtils) {
            // Data is routed to the owner's SPOZProtocol, so that glove's response listener gets
            // it.
            getOwner(bluetoothLEUtils.getMacAddress()).spozProtocol.dataResult(message, bluetoothLEUtils);
        }

        @Override
        public void scanResult(String address, String name, int rssi, byte[] scanRecord) {
            if (mOnConnectStateListener != null)
                mOnConnectStateListener.onScanResult(address, name, rssi, spozProtocol.getScanRecord(BaseUtils.convertBytesToHexString(scanRecord)));
        }
    };

    private BaseProtocol getOwner(String mac) {
        // Falls back to this object when mac is null or no glove is registered in Global for it.
        BaseProtocol owner = (mac == null) ? null : Global.getBaseProtocol(mac);
        return (owner == null) ? this : owner;
    }

    // region [ connection ]

    /**
     * Scans for scanSec seconds; ScanFinish is reported at the end.
     */
    public void startScan(int scanSec) {
        if (isTestMode) return;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth being off or missing is only reported; the scan is still requested.
        if ((adapter == null || !adapter.isEnabled()) && mOnConnectStateListener != null) {
            mOnConnectStateListener.onBtStateChanged(false);
        }
        // The listener field is static: the BaseProtocol that last scanned or connected receives
        // every BLE callback, which is why getOwner routes by address.
        BluetoothLEUtils.mOnIMBluetoothLEListener = mBLEListener;
        myBluetooth.startLEScan(scanSec, true);
    }

    public void stopScan() {
        if (isTestMode) return;
        myBluetooth.startLEScan(0, false);
    }

    public boolean isScanning() {
        return myBluetooth.isScanning;
    }

    /**
     * @param connCount links kept by this glove's BLE object (callers pass 1)
     */
    public void connect(String mac, int connCount) {
        // In test mode macAddress is left unchanged.
        if (isTestMode) return;
        macAddress = mac;
        BluetoothLEUtils.mOnIMBluetoothLEListener = mBLEListener;
        myBluetooth.connect(mac, connCount);
    }

    /**
     * Stops a running scan and closes the link (Disconnect is reported if there was one).
     */
    public void disconnect() {
        if (myBluetooth.isScanning) {
            myBluetooth.startLEScan(0, false);
        }
        myBluetooth.disconnect(BluetoothLEUtils.STATUS_DISCONNECTED);
    }

    public boolean isConnected() {
        return myBluetooth.mCurrentStatus == BluetoothLEUtils.STATUS_CONNECTED;
    }

    /**
     * The last link status (17 connected, 18 disconnected) or the value the caller set (3: a
     * connect is in progress).
     */
    public int getBleStatus() {
        return bleStatus;
    }

    public void setBleStatus(int bleStatus) {
        this.bleStatus = bleStatus;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setOnConnectStateListener(OnConnectStateListener onConnectStateListener) {
        mOnConnectStateListener = onConnectStateListener;
    }

    public void setSPOZOnDataResponseListener(SPOZProtocol.OnDataResponseListener listener) {
        spozProtocol.setOnDataResponseListener(listener);
    }
    // end region

    // region [ commands ]

    /**
     * A1: starts the sensor data; while pairing the glove reports a touch, otherwise mixed actions.
     */
    public void CMD_readSensorData() {
        // The mode is read when the command is sent, so it follows MyVariable.SpozStatus at that
        // moment.
        int sportMode = (MyVariable.SpozStatus == MyVariable.STATE_PAIR) ? SPOZProtocol.ACTION_CONFIRM : SPOZProtocol.ACTION_MATCH;
        spozProtocol.CMD_readSensorData(SENSOR_DATA_START, sportMode);
    }

    public void CMD_stopSensorData() {
        spozProtocol.CMD_readSensorData(SENSOR_DATA_STOP, SPOZProtocol.ACTION_MATCH);
    }

    public void CMD_setSensorDataFrequency(int interval) {
        spozProtocol.CMD_setSensorDataFrequency(interval);
    }

    public void CMD_setSensorLightMode(int lightMode) {
        spozProtocol.CMD_setSensorLightMode(lightMode);
    }

    public void CMD_setChangeName(int newName, int second) {
        spozProtocol.CMD_changeName(newName, second);
    }

    /**
     * A7 light off, queued behind the pending commands (CMD_setSensorLightMode drops them, which
     * would lose the start of the sensor data sent just before).
     */
    public void clearLight() {
        if (isTestMode) return;
        // LIGHT_OFF is formatted as two hex digits, "00".
        String cmdstring = myBluetooth.buildCmdString("A7", String.format("%02x", LIGHT_OFF));
        // Written directly through the BLE object, bypassing SPOZProtocol; in test mode nothing is
        // sent.
        myBluetooth.writeMessage(cmdstring, false);
    }

    /**
     * A7 light mode of the player's colour: order 1..4 gives mode 1..4, no order turns it off.
     */
    public void setLightByOrder() {
        // Order 3 gives mode 3; order 0 or 5 gives LIGHT_OFF.
        int lightMode = (playerOrder >= 1 && playerOrder <= 4) ? playerOrder : LIGHT_OFF;
        spozProtocol.CMD_setSensorLightMode(lightMode);
    }
    // end region

    // region [ player ]

    public int getPlayerOrder() {
        return playerOrder;
    }

    public void setPlayerOrder(int playerOrder) {
        this.playerOrder = playerOrder;
    }

    public int getPlayerScore() {
        return playerScore;
    }

    public void setPlayerScore(int playerScore) {
        this.playerScore = playerScore;
    }

    public float getPlayerCalories() {
        return playerCalories;
    }

    public void setPlayerCalories(float playerCalories) {
        this.playerCalories = playerCalories;
    }

    public int getCorrectTimes() {
        return correctTimes;
    }

    public void setCorrectTimes(int correctTimes) {
        this.correctTimes = correctTimes;
    }

    public void setCorrectRate(float correctRate) {
        this.correctRate = correctRate;
    }

    public float getCaloriesLevel() {
        return caloriesLevel;
    }

    public void setCaloriesLevel(float caloriesLevel) {
        this.caloriesLevel = caloriesLevel;
    }
    // end region

    // region [ analysis ]

    /**
     * Keeps the maximum and the running mean of each axis.
     */
    public void calAnalysysData(double gsensor_x, double gsensor_y, double gsensor_z, double g_x, double g_y, double g_z) {
        double[] data = {gsensor_x, gsensor_y, gsensor_z, g_x, g_y, g_z};
        for (int i = 0; i < data.length; i++) {
            if (data[i] > maxSensorData[i]) {
                maxSensorData[i] = data[i];
            }
            // Running mean without a sum: a mean of 2.0 over 3 samples and a new value of 6 gives
            // (6 + 6) / 4 = 3.0.
            avgSensorData[i] = (avgSensorData[i] * analysisCount + data[i]) / (analysisCount + 1);
        }
        // One count serves all six axes, so every sample must supply all of them.
        analysisCount++;
    }

    /**
     * Clears the analysis of every glove in Global.baseProtocolList.
     */
    public static void resetAnalysisData() {
        // This is static and clears every glove in the list, not only this one; gloves outside the
        // list keep their data.
        for (BaseProtocol baseProtocol : Global.baseProtocolList) {
            baseProtocol.clearAnalysisData();
        }
    }

    private void clearAnalysisData() {
        analysisCount = 0;
        for (int i = 0; i < maxSensorData.length; i++) {
            maxSensorData[i] = 0;
            avgSensorData[i] = 0;
        }
        // one element each, which the getters fill in
        maxGsensor.clear();
        maxGsensor.add(new XyzData("0.0", "0.0", "0.0"));
        maxGyroscope.clear();
        maxGyroscope.add(new XyzData("0.0", "0.0", "0.0"));
        avgGsensor.clear();
        avgGsensor.add(new XyzData("0.0", "0.0", "0.0"));
        avgGyroscope.clear();
        avgGyroscope.add(new XyzData("0.0", "0.0", "0.0"));
    }

    public ArrayList<XyzData> getMaxGsensor() {
        // The same list and element come back on every call and are updated in place, so earlier
        // results change too. Maxima keep full double precision.
        maxGsensor.get(0).setX(Double.toString(maxSensorData[0]));
        maxGsensor.get(0).setY(Double.toString(maxSensorData[1]));
        maxGsensor.get(0).setZ(Double.toString(maxSensorData[2]));
        return maxGsensor;
    }

    public ArrayList<XyzData> getMaxGyroscope() {
        maxGyroscope.get(0).setX(Double.toString(maxSensorData[3]));
        maxGyroscope.get(0).setY(Double.toString(maxSensorData[4]));
        maxGyroscope.get(0).setZ(Double.toString(maxSensorData[5]));
        return maxGyroscope;
    }

    public ArrayList<XyzData> getAvgGsensor() {
        // "#.0" keeps one decimal and no leading zero: 12.34 gives "12.3", 0.46 gives ".5".
        DecimalFormat df = new DecimalFormat("#.0");
        avgGsensor.get(0).setX(df.format(avgSensorData[0]));
        avgGsensor.get(0).setY(df.format(avgSensorData[1]));
        avgGsensor.get(0).setZ(df.format(avgSensorData[2]));
        return avgGsensor;
    }

    public ArrayList<XyzData> getAvgGyroscope() {
        DecimalFormat df = new DecimalFormat("#.0");
        avgGyroscope.get(0).setX(df.format(avgSensorData[3]));
        avgGyroscope.get(0).setY(df.format(avgSensorData[4]));
        avgGyroscope.get(0).setZ(df.format(avgSensorData[5]));
        return avgGyroscope;
    }
    // end region

    public interface OnConnectStateListener {
        void onConnectionState(ConnectState state, String mac);

        void onScanResult(String mac, String name, int rssi, String scanRecord);

        void onBtStateChanged(boolean enabled);
    }

    public interface OnNotifyStateListener {
        void onNotifyMessage(String message);
    }

    public enum ConnectState {
        Connected,
        Disconnect,
        ScanFinish
    }
}
