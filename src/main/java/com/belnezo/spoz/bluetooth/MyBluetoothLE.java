/*
 * Sets up one BLE link type: it finds the write and notify characteristics of one GATT service,
 * queues outgoing hex command strings, and builds framed command strings with a one-byte additive
 * checksum. onWriteThreadStart starts a MyWriteThread with this object as its listener. That
 * thread drains the queue filled by writeToBLE and writes through the characteristics gathered in
 * searchGattServices. Each write result comes back through onWriteMessage and is passed on to any
 * listener registered with setOnWriteStateListener. Incoming notifications are returned by
 * onChanged as hex strings.
 */
package com.belnezo.spoz.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.belnezo.spoz.blelibrary.BluetoothLEHandler;
import com.belnezo.spoz.blelibrary.BluetoothLEUtils;

import java.util.List;
import java.util.UUID;

import util.BaseUtils;

public class MyBluetoothLE extends BluetoothLEUtils implements MyWriteThread.OnWriteStateListener {
    private static final String TAG = MyBluetoothLE.class.getSimpleName();

    public static final int CMD_LENGTH_INDEX_START = 2;
    public static final int CMD_LENGTH_INDEX_END = 4;
    public static final int CMD_CMD_INDEX_START = 4;
    public static final int CMD_CMD_INDEX_END = 6;
    public static final String HEADER = "FB";
    public static final String END = "BF";
    public static  final String DEVICE_CODE_THERMO_SEND = "41";
    public static final String DEVICE_CODE_BPM_SEND = "FF";
    public static final String DEVICE_CODE_THERMO_APP_REPLY = "FE";
    public static final String DEVICE_CODE_BPM_REPLY = "31";

    /**
     * Queue size limit checked in writeToBLE; once more than 20 commands are queued,
     * removeOtherComm runs before the next command is added.
     */
    private static final int COMMAND_COUNT = 20;

    private static final UUID MY_UUID_SERVICE = UUID.fromString("6E40FFF0-B5A3-F393-E0A9-E50E24DCCA9E");
    public static UUID MY_UUID_WRITE = UUID.fromString("6E40FFF3-B5A3-F393-E0A9-E50E24DCCA9E");//(servie UUID下的Characteristic UUID)
    public static UUID MY_UUID_NOTIFY = UUID.fromString("6E40FFF2-B5A3-F393-E0A9-E50E24DCCA9E");//(servie UUID下的Characteristic UUID)

    private static final UUID MY_UUID_UPDATE_NOTIFICATION_DESCRIPTOR_UUID = UUID.fromString("6E40FFF2-B5A3-F393-E0A9-E50E24DCCA9E");

    public OnWriteStateListener mOnWriteStateListener;


    public void setOnWriteStateListener(OnWriteStateListener onWriteStateListener) {
        mOnWriteStateListener = onWriteStateListener;
    }

    public MyBluetoothLE(Context context, boolean isSearchBT, String baseUUID) {
        super(context, isSearchBT,baseUUID);
    }

    @Override
    public void onWriteThreadStart(BluetoothLEHandler handler) {
        MyWriteThread writeThread = new MyWriteThread(this);
        writeThread.setOnWriteStateListener(this);
        writeThread.start();
    }

    @Override
    public synchronized boolean writeToBLE(String message, boolean isCommClear, String address) {
        BaseUtils.printLog("d", TAG, "Row addCommArray = " + message+",address = "+address);
        if (message == null) {
            return false;
        }
        if (isCommClear || getCommArraySize() > COMMAND_COUNT) {
            removeOtherComm();
        }

        addCommArray(message);
        BaseUtils.printLog("d", TAG, "writeMessage  getCommArraySize   = " + getCommArraySize() );
        return true;
    }



    @Override
    public void searchGattServices(int connCount, List<BluetoothGattService> gattServices) {
        BaseUtils.printLog("d", TAG, "searchGattServices 第 " + connCount + " 顆藍牙 Service");
        if(gattServices == null) {
            return;
        }

        for (BluetoothGattService gattService : gattServices) {
            BaseUtils.printLog("d", TAG, "-->搜尋到Service UUID = " + gattService.getUuid());

            if (gattService.getUuid().equals(MY_UUID_SERVICE)) {
                BaseUtils.printLog("d", TAG, "-->搜尋到Service UUID = " + MY_UUID_SERVICE);
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    if (gattCharacteristic.getUuid().equals(MY_UUID_WRITE)) {
                        // Writes with no response, so writeCharacteristic does not wait for an
                        // acknowledgement from the device.
                        gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        charWriteList.add(gattCharacteristic);

                        BaseUtils.printLog("d", TAG, "-->搜尋到Write  NAME = " + getBluetoothGatt(connCount).getDevice().getName());
                        BaseUtils.printLog("d", TAG, "-->搜尋到Write  address = " + getBluetoothGatt(connCount).getDevice().getAddress());
                    } else if (gattCharacteristic.getUuid().equals(MY_UUID_NOTIFY)) {
                        getBluetoothGatt(connCount).setCharacteristicNotification(gattCharacteristic, true);
                        // If the characteristic has no descriptors, this lookup result is kept and
                        // may be null; otherwise the loop below replaces it.
                        BluetoothGattDescriptor descriptor  = gattCharacteristic.getDescriptor(MY_UUID_UPDATE_NOTIFICATION_DESCRIPTOR_UUID);
                        // the last descriptor of the characteristic is the one that gets enabled
                        for (BluetoothGattDescriptor descriptor0 :gattCharacteristic.getDescriptors() ) {
                            descriptor = descriptor0;
                        }
                        if (descriptor != null) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            getBluetoothGatt(connCount).writeDescriptor(descriptor);
                        }
                        // Counted for every notify characteristic found, even when no descriptor
                        // could be written.
                        charNotifyCount++;
                        BaseUtils.printLog("e", TAG, "-->Notify  charNotifyCount = " + charNotifyCount);
                        BaseUtils.printLog("e", TAG, "-->搜尋到Notify  UUID = " + gattCharacteristic.getUuid());
                    }
                }
            }
        }
    }

    @Override
    public String onRead(BluetoothGattCharacteristic characteristic) {
        return "";
    }

    @Override
    public String onChanged(BluetoothGattCharacteristic characteristic) {
        // The raw notification bytes become a hex string, two characters per byte, for the caller.
        String message = BaseUtils.convertBytesToHexString(characteristic.getValue());
        BaseUtils.printLog("d", TAG, "onChanged()  message = " + message);
        return message;
    }

    /**
     * Parses checksum as a hex start value, then adds every two-character hex pair of
     * head+length+cmd+data and keeps the low 8 bits as two uppercase hex digits. Example: start
     * "00", head "00", length "00", cmd "01", data "0203" gives 0+0+0+1+2+3 = 6, returned as "06".
     * Any parse error returns "00".
     */
    public String calcChecksum(String checksum, String head, String length, String cmd, String data){
        String result = "";

        BaseUtils.printLog("d", "calcChecksum----", "calcChecksum cmd = " + cmd);
        BaseUtils.printLog("d", "calcChecksum----", "calcChecksum lengthstr = " + length);
        BaseUtils.printLog("d", "calcChecksum----", "calcChecksum  data= " + data);

        try{
            int checkSumInt = Integer.parseInt(checksum, 16);
            String dataHex = head + length + cmd + data;

            // The j <= length test skips a trailing single character when the joined string has
            // odd length.
            for(int i = 0, j = 2; j <= dataHex.length(); i+=2, j+=2){
                int tempInt = Integer.parseInt(dataHex.substring(i, j), 16);
                checkSumInt += tempInt;
            }

            // Masking wraps the sum, e.g. 0x1A5 becomes "a5", which is padded if needed and
            // uppercased on return.
            result = Integer.toHexString(checkSumInt & 0xff);

            if(result.length() == 1){
                result = "0" + result;
            }
            BaseUtils.printLog("d", "calcChecksum----", "checksumStr = " + result);
        }catch (Exception e) {
            e.printStackTrace();
            return "00";
        }

        return result.toUpperCase();
    }

    /**
     * Frame: FB, a one-byte length counting the data bytes plus the cmd byte, cmd, data, checksum,
     * BF. Because head and length are passed as "00", the checksum covers only cmd and data.
     * Example: cmd "01", data "0203" gives length 3 and checksum 06, so the result is
     * "FB0301020306BF".
     */
    public String buildCmdString(String cmd, String data) {
        String result = "";
        String header = "FB";
        int length = (data.length() / 2 + 1);//dataByteCount + cmd;

        // Formatted with lowercase hex digits, so lengths of 10 and more appear as "0a" and so on.
        String lengthStr = String.format("%02x", length);

        String checksum = calcChecksum("00", "00", "00", cmd, data);
        result = header + lengthStr + cmd + data + checksum + END;

        BaseUtils.printLog("d", "buildCmdString----", "字串解析 = " + result);
        return result;
    }

    public String buildCmdStringForEBody(String cmd, String data){
        String result = "";
        // Plain concatenation, with no header, length, checksum or end marker.
        result = cmd + data;
        BaseUtils.printLog("d", "buildCmdString----", "字串解析 = " + result);
        return result;
    }

    /**
     * Frame: FB, FE, a two-byte length (data bytes + 2), cmd, data, checksum, and no BF end byte.
     * The checksum is seeded with FB and covers FE, the length, cmd and data. Example: cmd "01",
     * data "02" gives length "0003" and 0xFB+0xFE+0x00+0x03+0x01+0x02 = 0x1FF, so "FF"; the result
     * is "FBFE00030102FF".
     */
    public String buildCmdStringForThermo(String cmd, String data){
        String result = "";
        String header = HEADER;
        String head2 = DEVICE_CODE_THERMO_APP_REPLY;
        String end = END;

        int dataByteCount = data.length() / 2;
        int length = dataByteCount + 2; // data bytes + 2
        String lengthStr = String.format("%04x", length);

        String checksum = calcChecksum(HEADER, head2, lengthStr, cmd, data);
        result = header + head2 + lengthStr + cmd + data + checksum;

        BaseUtils.printLog("d", "buildCmdString----", "字串解析 = " + result);
        return result;
    }

    @Override
    public void onWriteMessage(boolean writeCharResult, String writeMessage) {
        if (mOnWriteStateListener != null) {
            mOnWriteStateListener.onWriteMessage(writeCharResult, writeMessage);
        }
    }

    public interface OnWriteStateListener {
        void onWriteMessage(boolean writeCharResult, String writeMessage);
    }
}
