/*
 * Writes the front command of the MyBluetoothLE queue using the loop inherited from WriteThread.
 * Each byte of the hex string has its nibbles swapped and is then rotated left by two bits. The
 * result goes to the write characteristic of each open GATT connection. Each write result is
 * reported to the listener, which MyBluetoothLE sets to itself.
 */
package com.belnezo.spoz.bluetooth;

import com.belnezo.spoz.blelibrary.WriteThread;

import java.util.Locale;

import util.BaseUtils;

public class MyWriteThread extends WriteThread {
    private static final String TAG = MyWriteThread.class.getSimpleName();

    /**
     * Pause in milliseconds after each command, on top of the 500 ms waits per connection in
     * writeData.
     */
    private static final int TIME = 1000; //毫秒
    private static final int TIME_LONG = 3000; //毫秒

    private MyBluetoothLE myBluetooth;

    public OnWriteStateListener mOnWriteStateListener;


    public void setOnWriteStateListener(OnWriteStateListener onWriteStateListener) {
        mOnWriteStateListener = onWriteStateListener;
    }

    public MyWriteThread(MyBluetoothLE bluetoothLE) {
        super(bluetoothLE);
        myBluetooth = bluetoothLE;
    }

    @Override
    public void run() {
        super.run();
    }

    /**
     * Example for byte "A5": the nibble swap gives 0x5A (0101 1010), and rotating that left by two
     * gives 0110 1001, so the output is "69".
     */
    private String encrypeProtocolData(String motherLinker) {
        String data = swapData(motherLinker); // swap the nibbles of each byte
        data = parserLeft(data); // rotate each byte left by two bits
        return data.toUpperCase(Locale.US);
    }


    private String swapData(String sourceString) {
        String destString = "";
        // Works on two-character pairs, so a trailing odd character is dropped; a non-hex pair
        // makes Integer.parseInt throw.
        for (int i = 0; i < sourceString.length() / 2; i++) {
            String string = sourceString.substring(i * 2, (i + 1) * 2);
            int int16 = Integer.parseInt(string, 16);
            int16 = ((int16 & 15) << 4) | ((int16 & 240) >> 4);
            destString += String.format("%02x", int16);
        }
        return destString;
    }

    private String parserLeft(String sourceString) {

        String destString = "";
        for (int i = 0; i < sourceString.length() / 2; i++) {
            String string = sourceString.substring(i * 2, (i + 1) * 2);
            int tempData = 0;
            int int16 = Integer.parseInt(string, 16);
            tempData = int16;

            int16 = int16 << 2;
            // Masking with 252 clears the bits pushed above bit 7 and the two low bits. The checks
            // below then copy the old bits 7 and 6 into bits 1 and 0, which completes the
            // rotation.
            int16 = int16 & 252;

            if ((tempData & 128) != 0) { // 測試 1000 0000
                int16 = int16 | 2;
            }

            if ((tempData & 64) != 0) { // 0100 0000
                int16 = int16 | 1;
            }
            destString += String.format("%02x", int16);
        }
        return destString;
    }

    @Override
    public void write() {
        // Reads the front command with getComm(0); a null result ends this call, and the loop in
        // WriteThread calls write() again.
        String writeMessage = myBluetooth.getComm(0);
        BaseUtils.printLog("d", TAG, "write  = " + writeMessage);

        if (writeMessage == null) {//沒指令時退回
            return;
        }
        String encryptMessage1 = encrypeProtocolData(writeMessage);

        if (encryptMessage1 == null) {//指令錯誤刪除
            myBluetooth.removeComm(0);
            return;
        }

        encryptMessage1 =  encryptMessage1.toUpperCase();

        // Counted once per command, however many connections receive it.
        myBluetooth.sendCount++;
        BaseUtils.printLog("d", TAG, "1112發送次數 = " + myBluetooth.sendCount + ", address=" + myBluetooth.getUtilMacAddress()  + ",data = " + encryptMessage1);

        BaseUtils.printLog("d", TAG, "myBluetooth ＝" + myBluetooth +"size()="+myBluetooth.getCommArraySize());
        writeData(encryptMessage1);

        try {
            long timeSleep = TIME;
            Thread.sleep(timeSleep);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void writeData(String message) {
        // Connection i is written through charWriteList.get(i), so this depends on the
        // characteristics having been added in connection order. Null connections are skipped.
        // Each write is reported to the listener, then the thread waits 500 ms. With two
        // connections, one command leads to two writes, two callbacks and about 2 s of sleeping,
        // counting the 1 s pause in write().
        for (int i = 0; i < myBluetooth.connGattCount; i++) {
            if (myBluetooth.getBluetoothGatt(i) == null) {
                continue;
            }
            myBluetooth.charWriteList.get(i).setValue(BaseUtils.convertHexToByteArray(message));
            boolean writeCharResult = myBluetooth.getBluetoothGatt(i).writeCharacteristic(myBluetooth.charWriteList.get(i));


            if (mOnWriteStateListener != null) {
                mOnWriteStateListener.onWriteMessage(writeCharResult, message);
            }

            BaseUtils.printLog("d", TAG, "writeCharacteristic 第 " + i + " 組 = " + writeCharResult
                    + " , message = " + message);

            // An interrupt during the pause is only printed, and the loop goes on.
            try {
                long timeSleep = 500;
                Thread.sleep(timeSleep);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    //callback
    public interface OnWriteStateListener {
        void onWriteMessage(boolean writeCharResult, String writeMessage);
    }
}
