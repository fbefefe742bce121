package com.belnezo.spoz.blelibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * BLE work over BluetoothAdapter/BluetoothGatt for one protocol object: the LE scan, the GATT links,
 * and the queue of commands that the write thread sends. Events reach BluetoothLEHandler as
 * messages (msg.what):
 * 1 status changed (obj = device address), 2 data received (obj = hex string),
 * 3 scan result (Bundle address/name/rssi/scanRecord), 4 end of a scan window (stop),
 * 6 end of a scan window (scan again, arg1 = seconds), 20 connection timeout,
 * 21 create the connection (obj = BluetoothDevice).
 * Status numbers in mCurrentStatus, as the handler reports them to the listener:
 * 4 scan finished, 17 connected with the services found (writing allowed),
 * 18 disconnected (link lost, timeout or closed), 21 connection being created.
 */
public abstract class BluetoothLEUtils {
    private static final String TAG = BluetoothLEUtils.class.getSimpleName();

    public static final int STATUS_SCAN_FINISH = 4;
    public static final int STATUS_CONNECTED = 17;
    public static final int STATUS_DISCONNECTED = 18;
    public static final int STATUS_CONNECTING = 21;

    private static final int MSG_STATUS = 1;
    private static final int MSG_DATA = 2;
    private static final int MSG_SCAN_RESULT = 3;
    private static final int MSG_SCAN_STOP = 4;
    private static final int MSG_SCAN_CONTINUE = 6;
    private static final int MSG_CONNECT_TIMEOUT = 20;
    private static final int MSG_CONNECT = 21;

    /**
     * 10000 ms, so a link that is not at status 17 within 10 s is dropped with status 18.
     */
    private static final long CONNECT_TIMEOUT = 10000; //毫秒

    /**
     * true: a scan window ends the scan (status 4). false: a scan window starts the scan again and
     * still reports status 4, so scanning goes on without a gap (the 30-player game scores from
     * advertisements).
     */
    public static boolean IsCheck = true;

    // One listener for every instance; the handler passes the instance or the address with each call.
    public static OnIMBluetoothLEListener mOnIMBluetoothLEListener;

    // Write characteristic of each link, in the order of getBluetoothGatt(i).
    public List<BluetoothGattCharacteristic> charWriteList = Collections.synchronizedList(new ArrayList<BluetoothGattCharacteristic>());
    public int charNotifyCount = 0;
    // Links whose services have been found.
    public int connGattCount = 0;
    // Writes since the last accepted reply.
    public int sendCount = 0;
    public boolean isScanning = false;
    public volatile boolean isWriteRunning = false;
    /**
     * The handler thread reads this field, so each writer sets it before posting MSG_STATUS.
     */
    public volatile int mCurrentStatus = 0;

    private Context mContext;
    private boolean isSearchBT;
    private String baseUUID;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLEHandler mHandler;
    private String macAddress;
    private final List<BluetoothGatt> gattList = Collections.synchronizedList(new ArrayList<BluetoothGatt>());
    private final List<String> commArray = Collections.synchronizedList(new ArrayList<String>());
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private BluetoothGattCallback mGattCallback;

    /**
     * @param isSearchBT true scans only for devices that advertise the service baseUUID; false scans
     *                   every device and leaves the choice to the listener (by name)
     * @param baseUUID   the device's service UUID
     */
    public BluetoothLEUtils(Context context, boolean isSearchBT, String baseUUID) {
        this.mContext = context;
        this.isSearchBT = isSearchBT;
        this.baseUUID = baseUUID;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        // The handler is built even without an adapter. The scan and connect methods then return
        // at their null check.
        mHandler = new BluetoothLEHandler(this, mBluetoothAdapter);
    }

    public abstract void onWriteThreadStart(BluetoothLEHandler handler);

    public abstract boolean writeToBLE(String message, boolean isCommClear, String address);

    public abstract void searchGattServices(int connCount, List<BluetoothGattService> gattServices);

    public abstract String onRead(BluetoothGattCharacteristic characteristic);

    public abstract String onChanged(BluetoothGattCharacteristic characteristic);

    public Context getContext() {
        return mContext;
    }

    /**
     * The address of the device this object connects to (null until connect).
     */
    public String getMacAddress() {
        return macAddress;
    }

    /**
     * The addresses of the links this object writes to, comma separated.
     */
    public String getUtilMacAddress() {
        StringBuilder sb = new StringBuilder();
        // Iterating a synchronizedList needs its own lock held. Without it, a concurrent add or
        // closeAll can throw ConcurrentModificationException.
        synchronized (gattList) {
            for (BluetoothGatt gatt : gattList) {
                if (sb.length() > 0) sb.append(",");
                sb.append(gatt.getDevice().getAddress());
            }
        }
        return sb.toString();
    }

    // region [ scan ]

    /**
     * @param scanTime scan window in seconds
     * @param enable   true starts (or restarts) the scan, false stops it without a report
     */
    public void startLEScan(int scanTime, boolean enable) {
        if (mBluetoothAdapter == null) return;
        // Pending window messages from an earlier start are dropped, so they cannot end or restart
        // this new window early.
        mHandler.removeMessages(MSG_SCAN_STOP);
        mHandler.removeMessages(MSG_SCAN_CONTINUE);

        if (enable) {
            if (isScanning) {
                // The same callback object must go to stopLeScan as went to startLeScan, or the
                // running scan is not stopped.
                mBluetoothAdapter.stopLeScan(setLeScanCallback());
            }
            isScanning = true;
            if (isSearchBT) {
                mBluetoothAdapter.startLeScan(new UUID[]{UUID.fromString(baseUUID)}, setLeScanCallback());
            } else {
                mBluetoothAdapter.startLeScan(setLeScanCallback());
            }
            // IsCheck is read only here, so a change to it takes effect at the next start. arg1
            // carries scanTime, so a continued scan reuses the same window.
            Message msg = mHandler.obtainMessage(IsCheck ? MSG_SCAN_STOP : MSG_SCAN_CONTINUE, scanTime, 0);
            // The multiplication is done in long. For example, scanTime 5 gives a message after
            // 5000 ms.
            mHandler.sendMessageDelayed(msg, scanTime * 1000L);
        } else {
            isScanning = false;
            mBluetoothAdapter.stopLeScan(setLeScanCallback());
        }
    }

    /**
     * Returns the one scan callback of this object (made on first use), so that stopLeScan gets the
     * same object as startLeScan. Devices without a name are not reported.
     */
    public BluetoothAdapter.LeScanCallback setLeScanCallback() {
        if (mLeScanCallback == null) {
            mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    String name = device.getName();
                    // Nameless devices are dropped before any message is built, so the listener
                    // never sees them.
                    if (name == null) return;
                    Message msg = mHandler.obtainMessage(MSG_SCAN_RESULT);
                    Bundle bundle = new Bundle();
                    bundle.putString("address", device.getAddress());
                    bundle.putString("name", name);
                    bundle.putInt("rssi", rssi);
                    bundle.putByteArray("scanRecord", scanRecord);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            };
        }
        return mLeScanCallback;
    }
    // end region

    // region [ GATT ]

    /**
     * Connects to the device at address: reports status 21, the handler creates the link and drops
     * it with status 18 if it is not connected within CONNECT_TIMEOUT.
     *
     * @param connCount the number of links this object keeps; when it already has that many, they
     *                  are closed first without a report (a reconnect replaces the old link)
     */
    public void connect(String address, int connCount) {
        if (mBluetoothAdapter == null || address == null) return;
        if (gattList.size() >= connCount) {
            // The write thread is told to stop before its links are closed. This closing sends no
            // status report.
            isWriteRunning = false;
            closeAll();
        }
        // This is set before the status 21 report, so getMacAddress already returns the new
        // device.
        macAddress = address;
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // The report also lets the handler start a new write thread once the link is at 17 again.
        mCurrentStatus = STATUS_CONNECTING;
        // The handler processes its messages in order, so this report is handled before
        // MSG_CONNECT creates the link.
        mHandler.obtainMessage(MSG_STATUS, address).sendToTarget();
        // A timeout left over from an earlier connect would otherwise drop this new link too
        // early.
        mHandler.removeMessages(MSG_CONNECT_TIMEOUT);
        mHandler.obtainMessage(MSG_CONNECT, device).sendToTarget();
        mHandler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, CONNECT_TIMEOUT);
    }

    public void addBluetoothGatt(BluetoothGatt gatt) {
        // Index order here is the order getBluetoothGatt and onServicesDiscovered use, and
        // charWriteList is expected to follow it.
        if (gatt != null) gattList.add(gatt);
    }

    public BluetoothGatt getBluetoothGatt(int index) {
        synchronized (gattList) {
            // An out-of-range index returns null instead of throwing.
            if (index < 0 || index >= gattList.size()) return null;
            return gattList.get(index);
        }
    }

    /**
     * Closes every link, ends the write thread, empties the queue and reports status (the handler
     * passes 18). Does nothing when there is no link.
     */
    public void disconnect(int status) {
        // The timeout and the write thread are stopped even when there is no link. That case sends
        // no report.
        mHandler.removeMessages(MSG_CONNECT_TIMEOUT);
        isWriteRunning = false;
        if (gattList.isEmpty()) return;
        String address = macAddress;
        closeAll();
        commArray.clear();
        // The status is set before the message, so the handler reports this value for the address
        // of the last connect.
        mCurrentStatus = status;
        mHandler.obtainMessage(MSG_STATUS, address).sendToTarget();
    }

    private void closeAll() {
        List<BluetoothGatt> gatts;
        synchronized (gattList) {
            // The list is copied and emptied under its lock before any link is closed. The
            // STATE_DISCONNECTED callbacks of these links then find them absent and do not call
            // disconnect again.
            gatts = new ArrayList<>(gattList);
            gattList.clear();
        }
        // Counters go back to 0 so that the next set of links counts from the start.
        charWriteList.clear();
        charNotifyCount = 0;
        connGattCount = 0;
        sendCount = 0;
        for (BluetoothGatt gatt : gatts) {
            // disconnect comes before close. Each link is closed outside the list lock.
            gatt.disconnect();
            gatt.close();
        }
    }

    /**
     * Returns the one GATT callback of this object (made on first use). On connection it discovers
     * the services, hands them to searchGattServices and reports status 17; a link that drops is
     * closed with status 18; notifications and reads go to the handler as data.
     */
    public BluetoothGattCallback setLeGattCallback() {
        if (mGattCallback == null) {
            mGattCallback = new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    if (MyVariable.deBugMode) Log.i(TAG, "onConnectionStateChange status = " + status + ", newState = " + newState);
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // Status 17 is reported only after discovery, in onServicesDiscovered,
                        // never on the bare connection.
                        gatt.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // a link closed by disconnect() is no longer in the list
                        if (gattList.contains(gatt)) {
                            disconnect(STATUS_DISCONNECTED);
                        }
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    if (MyVariable.deBugMode) Log.i(TAG, "onServicesDiscovered status = " + status);
                    if (status != BluetoothGatt.GATT_SUCCESS) return;
                    int connCount = gattList.indexOf(gatt);
                    // A link that closeAll has already removed is ignored, even if its discovery
                    // completes later.
                    if (connCount < 0) return;
                    // The characteristics are set up before status 17 is posted, so a write thread
                    // started on that report finds them in place.
                    searchGattServices(connCount, gatt.getServices());
                    connGattCount++;
                    mCurrentStatus = STATUS_CONNECTED;
                    mHandler.obtainMessage(MSG_STATUS, gatt.getDevice().getAddress()).sendToTarget();
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    if (status != BluetoothGatt.GATT_SUCCESS) return;
                    sendData(onRead(characteristic));
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    sendData(onChanged(characteristic));
                }
            };
        }
        return mGattCallback;
    }

    private void sendData(String message) {
        // Null or empty results from onRead or onChanged are never posted as data.
        if (message == null || message.length() == 0) return;
        mHandler.obtainMessage(MSG_DATA, message).sendToTarget();
    }
    // end region

    // region [ command queue ]

    public void addCommArray(String comm) {
        commArray.add(comm);
    }

    /**
     * Returns null when there is no command at index.
     */
    public String getComm(int index) {
        // The size check and get run under one lock, so a concurrent removal cannot make get
        // throw.
        synchronized (commArray) {
            if (index < 0 || index >= commArray.size()) return null;
            return commArray.get(index);
        }
    }

    public int getCommArraySize() {
        return commArray.size();
    }

    public void removeComm(int index) {
        synchronized (commArray) {
            if (index >= 0 && index < commArray.size()) commArray.remove(index);
        }
    }

    /**
     * Removes every command but the first, which is being sent and waits for its reply.
     */
    public void removeOtherComm() {
        synchronized (commArray) {
            // Commands are removed from the end, and the first one is always kept. An empty or
            // one-command queue is left unchanged.
            while (commArray.size() > 1) {
                commArray.remove(commArray.size() - 1);
            }
        }
    }

    /**
     * Queues message for the device through writeToBLE; clear drops the other queued commands first.
     */
    public boolean writeMessage(String message, boolean clear) {
        // This uses the address of the last connect, which is null before any connect.
        return writeToBLE(message, clear, getMacAddress());
    }
    // end region

    public interface OnIMBluetoothLEListener {
        void connectionStatus(int status, String mac);

        void dataResult(String message, BluetoothLEUtils bluetoothLEUtils);

        void scanResult(String address, String name, int rssi, byte[] scanRecord);
    }
}
