/*
 * Builds hex command frames for a BLE motion-sensor device, sends them through MyBluetoothLE, and
 * reassembles and decodes the notifications it sends back. Each incoming hex string is first
 * bit-unscrambled (each byte rotated right by two bits, then its nibbles swapped) and appended to
 * a shared buffer. dataResult then cuts the buffer into frames that start with FB, end with BF and
 * carry a length byte, and checks each frame's checksum. It matches the reply to the oldest
 * pending command in BluetoothLEUtils and passes the frame to handleReceived, which dispatches on
 * the reply code. Errors trim the buffer through receiveError. In simulation mode every write
 * method returns without sending.
 */
package com.belnezo.spoz.protocol;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belnezo.spoz.blelibrary.BluetoothLEUtils;
import com.belnezo.spoz.bluetooth.MyBluetoothLE;
import com.belnezo.spoz.library.MyVariable;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

import util.BaseUtils;

public class SPOZProtocol {
    private static final int CLEAR_HISTORY = 0x03;// 清除歷史

    private static final int WRITE_USER_ID = 0x06;// 寫入使用者參數
    private static final int READ_USER_ID_AND_VERSION_DATA = 0x05;// 回傳使用者參數和版本資訊
    private static final int WRITE_DEVICE_ID = 0x0A;// 寫入裝置ID
    private static final int READ_DEVICE_INFO = 0x0B;// 讀取裝置資訊
    private static final int READ_PULSE_INFO = 0x07;//讀取心跳資訊
    private static final int READ_OSCILLATION_GRAPH = 0x08;
    private static final int DISCONNECT_BLE = 4;//寫入斷線資訊
    private static final int DEVICE_ID_LENGTH = 6;//ID長度
    private static final int USER_ID_LENGTH = 11;//使用者設定長度
    /**
     * Upper bound on the shared receiveErrorCount; once exceeded, receiveError drops the whole
     * receive buffer and restarts the count from zero.
     */
    private static final int RECEIVED_ERROR_COUNT = 10000;//接收計數
    private static final String CMD_REPLY_RESULT_SUCCESS = "81";//回應資訊
    private static final String CMD_REPLY_RESULT_NACK = "91";//回應資訊


    //region 2.SPOZ
    private static final int SET_GSENSORFREQUENCY = 0xc3;

    private static final int SET_GSENSORLIGHT = 0xc7;

    /**
     * Reply codes are the request codes plus 0x20: A1 is answered by C1, A3 by C3, A7 by C7, A9 by
     * C9 and AF by CF, which is how dataResult pairs replies with the command queue.
     */
    private static final int READ_GSENSOR = 0xc1;
    private static final int READ_HISTORY = 0x00;// 讀取歷史
    private static final int READ_INFO = 0xCF;
    private static final int CHANGE_UUID = 0xc9;
    /**
     * Hex form of the ASCII space character, used as padding by appendSpaceCharHexStr.
     */
    private static final String SPACE_ASSCII = "20";

    private static final String TAG = SPOZProtocol.class.getSimpleName();


    public static final int ACTION_MATCH = 0x00;  /*混合動作*/
    public static final int ACTION_CONFIRM = 0x01; /*觸碰一下*/

    /**
     * When true, every command method returns before touching myBluetooth.
     */
    private boolean isSimulationMode = false;
    private ArrayList<Integer[]> pairPlayer;

    private MyBluetoothLE myBluetooth;

    private Timer simulationTimer;

    /**
     * Counts both calls that left an incomplete frame and calls to receiveError; handleReceived
     * resets it to 0 after any recognised reply.
     */
    private int receiveErrorCount = 0;

    public int position = 0;

    public OnWriteStateListener mOnWriteStateListener;
    public BaseProtocol.OnNotifyStateListener mOnNotifyStateListener;

    /**
     * Holds decoded hex text across notifications until complete frames can be cut from its front.
     */
    private StringBuilder allReceivedCommand;//所有接收指令字串
    /**
     * Static, so registering a listener on any instance replaces it for every instance.
     */
    public static OnDataResponseListener onDataResponseListener;


    /**
     * In test mode the constructor returns early, leaving allReceivedCommand, myBluetooth and
     * pairPlayer null, so only the command methods' simulation guards make such an instance
     * usable. isLog is not read.
     */
    public SPOZProtocol(MyBluetoothLE mtBluetooth, boolean isTestMode, boolean isLog) {
        this.isSimulationMode = isTestMode;
        if (isTestMode) return;

        allReceivedCommand = new StringBuilder();

        this.myBluetooth = mtBluetooth;


        pairPlayer = new ArrayList<>();

    }

    public void setOnWriteStateListener(OnWriteStateListener onWriteStateListener) {
        this.mOnWriteStateListener = onWriteStateListener;
    }

    public void setOnNotifyStateListener(BaseProtocol.OnNotifyStateListener onNotifyStateListener) {
        this.mOnNotifyStateListener = onNotifyStateListener;
    }


    // region [ On Data Response Listener]
    public void setOnDataResponseListener(OnDataResponseListener listener) {
        onDataResponseListener = listener;
    }
    public interface OnDataResponseListener {
        /**
         * 動作偵測
         */
        void onReadActionDetect(int actionNumber, String mac);


        void onPairAction(int actionNumber, String mac, int matchlight);
    }
    // end region

    private Handler mHandler = new Handler() {
        // A Handler built with the no-argument constructor binds to the Looper of the thread that
        // creates this object, so construction must happen on a thread that has one. what 1001
        // goes to the notify listener, and 1000 to the write listener with arg1 == 1 meaning
        // success.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    if (mOnNotifyStateListener != null) {
                        String message = (String) msg.obj;
                        mOnNotifyStateListener.onNotifyMessage(message);
                    }
                    break;
                case 1000:
                    if (mOnWriteStateListener != null) {
                        String message = (String) msg.obj;
                        boolean isSuccess = (msg.arg1 == 1);
                        mOnWriteStateListener.onWriteMessage(isSuccess, message);
                    }
                    break;
                // Each message 100 advances position; at the tenth the simulation timer is
                // cancelled. The case then falls through to default.
                case 100:
                    position++;
                    if (position >= 10) {
                        simulationTimer.cancel();
                        simulationTimer = null;
                    }
                default:
                    break;
            }
        }
    };

    // region [ CMD setSensor DataFrequency ]
    /**
     * CMD A3 setSensor DataFrequency
     *
     * @param interval
     */
    public void CMD_setSensorDataFrequency(int interval) {
        if (isSimulationMode) return;
        String dataString = "";
        // %02x yields exactly one byte only for 0..255; for example, 10 becomes "0a".
        dataString += String.format("%02x", interval);
        String cmdstring = myBluetooth.buildCmdString("A3", dataString);
        BaseUtils.printLog("d", TAG, "1112 write1: write cmdstring: " + cmdstring);
        myBluetooth.writeMessage(cmdstring, false);

    }
    // end region

    // region [ CMD setSensor lightMode ]

    /**
     * CMD A7 setSensor setSensorLightMode
     *
     * @param lightMode
     */
    public void CMD_setSensorLightMode(int lightMode) {
        if (isSimulationMode) return;
        BaseUtils.printLog("d", TAG, " CMD_setSensorLightMode＝" + lightMode);
        String dataString = "";

        // Same single-byte encoding as the frequency command, but this write passes true as its
        // second argument.
        dataString += String.format("%02x", lightMode);
        String cmdstring = myBluetooth.buildCmdString("A7", dataString);

        BaseUtils.printLog("d", TAG, "write1: write cmdstring: " + cmdstring);
        myBluetooth.writeMessage(cmdstring, true);

    }
    // end region


    // region [ CMD readSensorData ]

    /**
     * CMD A1 readSensorData
     *
     * @param  cmdType
     * @param  mSportMode
     */
    public void CMD_readSensorData(int cmdType, int mSportMode) {
        if (isSimulationMode) return;
        if (MyVariable.deBugMode) Log.d(TAG, "0302 CMDtype=" + cmdType);
        if (MyVariable.deBugMode) Log.d(TAG, "0302 sportmode=" + mSportMode);
        // Requesting history (cmdType 0) first resets ActionDetection so detection restarts from a
        // clean state.
        if (cmdType == READ_HISTORY) {
            ActionDetection.resetAction();
        }
        String dataString = "";
        dataString += String.format("%02x", cmdType);
        // The payload is two bytes, type then mode; cmdType 0 with mode 2 gives "0002".
        dataString += String.format("%02x", mSportMode);

        String cmdstring = myBluetooth.buildCmdString("A1", dataString);
        BaseUtils.printLog("d", TAG, "cmdstring: " + cmdstring);
        myBluetooth.writeMessage(cmdstring, false);

    }
    // end region


    // region [ CMD readInfo ]

    /**
     * CMD AF readInfo
     */
    public void CMD_readInfo() {
        if (isSimulationMode) return;
        String dataString = "";
        String cmdstring = myBluetooth.buildCmdString("AF", dataString);
        BaseUtils.printLog("d", TAG, "1202 cmdstring: " + cmdstring);

        myBluetooth.writeMessage(cmdstring, false);
    }
    // end region

    // region [ CMD changeName ]

    /**
     * CMD A9 changeName
     *
     * @param newName
     * @param second
     */
    public void CMD_changeName(int newName, int second) {
        if (isSimulationMode) return;
        String dataString = "";
        // Both values are appended as decimal digits without padding, so newName 12 and second 5
        // give "125".
        dataString += String.valueOf(newName);
        dataString += String.valueOf(second);
        String cmdstring = myBluetooth.buildCmdString("A9", dataString);

        myBluetooth.writeMessage(cmdstring, true);
    }
    // end region


    private String appendSpaceCharHexStr(String originalHex, int numSpace) {
        // Pads a hex string with encoded spaces; "41" with numSpace 2 gives "412020".
        StringBuilder sb = new StringBuilder(originalHex);

        for (int i = 0; i < numSpace; i++)
            sb.append(SPACE_ASSCII);

        return sb.toString();
    }

    /**
     * Commands 07, 08 and 0B here are sent with an empty payload, so the frame carries only the
     * command byte.
     */
    public void readPulseInfo() {
        if (isSimulationMode) return;
        BaseUtils.printLog("d", TAG, "BPMProtocol.readPulseInfo");

        String dataString = "";
        String cmdstring = myBluetooth.buildCmdString("07", dataString);
        BaseUtils.printLog("d", TAG, "cmdstring: " + cmdstring);
        myBluetooth.writeMessage(cmdstring, false);
    }


    public void readOscillationGraph() {
        if (isSimulationMode) return;
        BaseUtils.printLog("d", TAG, "BPMProtocol.readOscillationGraph");

        String dataString = "";
        String cmdstring = myBluetooth.buildCmdString("08", dataString);
        BaseUtils.printLog("d", TAG, "cmdstring: " + cmdstring);

        myBluetooth.writeMessage(cmdstring, false);

    }

    public void readDeviceInfo() {
        if (isSimulationMode) return;
        BaseUtils.printLog("d", TAG, "BPMProtocol.readDeviceInfo");
        String dataString = "";
        String cmdstring = myBluetooth.buildCmdString("0B", dataString);
        BaseUtils.printLog("d", TAG, "cmdstring: " + cmdstring);
        myBluetooth.writeMessage(cmdstring, false);
    }

    // region [公用]
    private String convertAsciiStringToHexString(String ascii) {
        //將輸入的ascii轉為 hex
        StringBuilder sb = new StringBuilder();
        //轉成char
        char[] chars = ascii.toCharArray();
        //轉成ascii hex string
        for (char c : chars)
            sb.append(Integer.toHexString((int) c));

        // Each char contributes Integer.toHexString of its code, so "AB" becomes "4142".
        return sb.toString();
    }


    /**
     * 將hex字串轉換成ascii string
     *
     * @param hex
     * @return
     */
    private String convertHexStringToAsciiString(String hex) {
        StringBuilder sb = new StringBuilder();
        // Reads two hex digits per char; an odd-length input throws on the last substring.
        for (int i = 0; i < hex.length(); i += 2) {
            //將hex string byte data
            String s = hex.substring(i, i + 2);
            int decimal = Integer.parseInt(s, 16);
            //轉換asiiCode成char
            char ch = (char) decimal;
            sb.append(ch);
        }

        //一直到最後一個字元不是半形空白鍵才結束
        int length = sb.length();
        int lastIndex = length - 1;
        // Strips trailing spaces, so "414220" decodes to "AB " and returns "AB"; all-space input
        // returns "".
        while (lastIndex >= 0 && sb.charAt(lastIndex) == ' ') {
            //如果最後一個字為空白就刪除
            sb.deleteCharAt(lastIndex);
            --lastIndex;
        }

        return sb.toString();
    }

    public static String convertBytesToString(byte[] byteHex) {
        // Null or empty input returns null.
        if (byteHex != null && byteHex.length > 0) {
            StringBuilder stringBuilder = new StringBuilder("");
            for (byte value : byteHex) {
            }
            return stringBuilder.toString();
        } else {
            return null;
        }
    }

    public String getScanRecord(String mScanRecord) {
        // Decodes a raw hex string with the same unscrambling used on notifications.
        return parserProtocolData(mScanRecord);
    }

    private String parserProtocolData(final String mScanRecord) {
        String parserRight = parserRight(mScanRecord);
        // The rotate must run before the nibble swap: byte 05 rotates to 41 and then swaps to 14.
        // The result is upper-cased so the FB and BF checks match.
        return swapData(parserRight).toUpperCase(Locale.US);
    }

    //Swap the left and right 4 bits of the data
    private String swapData(String in) {
        String swapData = "";
        // Works pair by pair, so a trailing odd hex digit is dropped.
        for (int counter = 0; counter < (in.length() / 2); counter++) {
            int decimal = Integer.parseInt(in.substring(counter * 2,
                    counter * 2 + 2), 16);
            //逐項換位後，放回hex String
            String s = String.format("%02x",
                    (int) ((decimal & 0x0F) << 4 | ((decimal & 0xF0) >> 4)));
            swapData += s;
        }
        return swapData;
    }

    // Shift each byte right by 2 and move the two lowest bits to the top
    private String parserRight(final String in) {

        String parserRight = "";
        for (int a = 0; a < (in.length() / 2); a++) {
            int decimal = Integer.parseInt(in
                            .substring(a * 2, a * 2 + 2),
                    16);
            // Shifting right by two loses bits 0 and 1, which the next lines put back as bits 6
            // and 7. This is a right rotation by two: 0x03 becomes 0xC0 and 0x05 becomes 0x41.
            int value = ((decimal >> 2) & 0xff);
            int q3 = decimal & 0x1;
            int q4 = decimal & 0x2;
            if (q3 != 0) // 最後一位
                value |= 1 << (6);
            if (q4 != 0)
                value |= 1 << (7);
            String s = String.format("%02x", (value));
            parserRight += s;
        }
        return parserRight;
    }


    /**
     * Entry point for each notification; bluetoothLEUtils supplies the pending command queue and
     * the MAC address passed on to handlers.
     */
    public void dataResult(String message, BluetoothLEUtils bluetoothLEUtils) {
        BaseUtils.printLog("d", TAG, "row dataResult  -> " + message);
        if (MyVariable.deBugMode)
            Log.i(TAG, "spoz protocol" + " bluetooth = " + bluetoothLEUtils + "," + "size = " + bluetoothLEUtils.getCommArraySize());

        message = parserProtocolData(message);
        BaseUtils.printLog("d", TAG, "parser dataResult  -> " + message);
        try {
            // Appending before any check lets a frame split across several notifications be
            // reassembled.
            allReceivedCommand.append(message);
            message = allReceivedCommand.toString();
            BaseUtils.printLog("d", TAG, "allReceivedCommand = " + message);
            // The FB/BF checks look at the whole buffer, but the length comes from the first
            // frame's length byte. A buffer shorter than four chars makes getCorrectLength throw,
            // which the catch turns into receiveError.
            boolean headerCorrect = isCorrectHeader(message);
            boolean endCorrect = isCorrectEnd(message);
            int lengthCorrect = getCorrectLength(message);

            BaseUtils.printLog("d", TAG, "headerCorrect = " + headerCorrect);
            BaseUtils.printLog("d", TAG, "endCorrect = " + endCorrect);
            BaseUtils.printLog("d", TAG, "lengthCorrect = " + lengthCorrect);

            // Processing starts only when the buffer looks complete; after that the loop drains
            // every frame in the buffer.
            if (headerCorrect && endCorrect && message.length() >= lengthCorrect) {//當開頭是FB，結尾是BF，且長度正確時
                receiveErrorCount = 0;
                BaseUtils.printLog("d", TAG, "SPOZProtocol 全部接收完 message -> " + message);

                // 進入迴圈前先確認 allReceivedCommand 中是否有內容
                // 還有指令未解析的話，就將他解析
                while (allReceivedCommand.length() != 0) {
                    // Each pass re-reads the length byte at the current buffer start. If a frame
                    // claims more chars than remain, substring throws and the catch handles it.
                    message = allReceivedCommand.toString();
                    // 確認截取長度
                    lengthCorrect = getCorrectLength(message);
                    // 將整串message截取出來
                    message = allReceivedCommand.substring(0, lengthCorrect);
                    BaseUtils.printLog("d", TAG, "SPOZProtocol 開始解析 message -> " + message);
                    BaseUtils.printLog("d", TAG, "SPOZProtocol 開始解析 New lengthCorrect -> " + lengthCorrect);

                    //取得checksum用來判斷是否正確
                    String receiveChecksum = message.substring(lengthCorrect - 4, lengthCorrect - 2);

                    //--取cmd
                    String cmd = message.substring(4, 6);
                    // A frame is FB, length, command, data, checksum, BF. The command sits at
                    // chars 4–6 and the checksum in the two chars before the final BF.
                    BaseUtils.printLog("d", TAG, "cmd = "+cmd);
                    //計算checksum
                    String calcChecksum = myBluetooth.calcChecksum(receiveChecksum, "00", "00", "00", "00");

                    // The comparison value comes from myBluetooth.calcChecksum applied to the
                    // received checksum byte and four zero bytes.
                    BaseUtils.printLog("d", TAG, "SPOZProtocol receiveChecksum = " + receiveChecksum);
                    BaseUtils.printLog("d", TAG, "SPOZProtocol calcChecksum = " + calcChecksum);

                    //比較receiveChecksum與calcChecksum是否相同
                    //若不同表示收到的資訊可能有誤需要拋棄
                    //若相同繼續下一步驟
                    if (receiveChecksum.equals(calcChecksum)) {
                        BaseUtils.printLog("d", TAG, "\t\t\t\t\tif(receiveChecksum.equals(calcChecksum)){\n");

                        // Parsed again as a number so it can be compared with the pending request
                        // code.
                        int receiveCmd = Integer.parseInt(message.substring(4, 6), 16);
                        // Reply matching happens only when commands are queued; otherwise the
                        // frame is treated as an unsolicited report.
                        if ((!isSimulationMode) && (bluetoothLEUtils.getCommArraySize() > 0)) {
                            //有命令發送要確定
                            int writeCmd=  Integer.parseInt(bluetoothLEUtils.getComm(0).substring(4, 6), 16);
                            // The queued command string is itself a built frame, so its command
                            // byte is also at chars 4–6.
                            BaseUtils.printLog("d", TAG, "0302 getCommArraySize writeCmd = " + Integer.toHexString(writeCmd) + " , " + "receiveCmd = " + Integer.toHexString(receiveCmd));
                            //接收到指令，要開始解析並執行
                            handleReceived(message,bluetoothLEUtils.getMacAddress());
                            // Converts the reply code back to its request code: for example, C1
                            // minus 0x20 gives A1.
                            receiveCmd = receiveCmd - 0x20;
                            // Only a reply to the oldest queued command dequeues it; any other
                            // valid frame is consumed but leaves the queue unchanged.
                            if (writeCmd == receiveCmd) {

                                BaseUtils.printLog("d", TAG, "0228 " + "allReceivedCommand--");
                                // sendCount is reset for every valid frame, matched or not.
                                myBluetooth.sendCount = 0;
                                bluetoothLEUtils.removeComm(0);
                                // 將接收過的指令刪除
                                allReceivedCommand.delete(0, lengthCorrect);
                            } else {
                                myBluetooth.sendCount = 0;
                                // 將接收過的指令刪除
                                allReceivedCommand.delete(0, lengthCorrect);
                            }
                        } else {//如果是自動回傳會進入此方法
                            // Here the frame is removed before it is handled, unlike the queued
                            // path, which handles it first.
                            myBluetooth.sendCount = 0;
                            // 將接收過的指令刪除
                            allReceivedCommand.delete(0, lengthCorrect);
                            handleReceived(message,bluetoothLEUtils.getMacAddress());
                        }
                    } else {
                        // A checksum failure passes only this frame to receiveError, which trims
                        // the buffer and lets the loop continue on what remains.
                        BaseUtils.printLog("d", TAG, "SPOZProtocol 接收的Checksum錯誤 -> " + receiveChecksum);
                        receiveError(message);
                    }
                }
            } else {
                // Incomplete data stays buffered for the next notification; only the counter
                // limits how long it can grow.
                BaseUtils.printLog("d", TAG, "SPOZProtocol 還沒接收完 message -> " + message);
                ++receiveErrorCount;
                //加入計數，當計數過高代表接收錯誤，同時刪除接收資訊，避免 allReceivedCommand 無限長
                if (receiveErrorCount > RECEIVED_ERROR_COUNT) {
                    receiveError(message);
                }
            }
        } catch (Exception e) {
            // Any parse failure, such as non-hex text or a bad length, discards buffered data
            // through receiveError instead of propagating.
            e.printStackTrace();
            receiveError(message);
        }
    }

    /**
     * Dispatches a single checked frame by its reply code; any code not listed below is treated as
     * a receive error.
     */
    private void handleReceived(String message,String macAddress) {
        BaseUtils.printLog("d", TAG, "handleReceived message = " + message+",macaddress ="+macAddress);
        //正式開始進行資料解析
        //取cmd[]

        int cmd = Integer.parseInt(message.substring(4, 6), 16);
        BaseUtils.printLog("d", TAG, "1026 cmd = " + cmd);
        // data is everything between the command byte and the checksum, e.g. frame
        // "FB03C1AAAA??BF" gives "AAAA".
        String data = message.substring(6, message.length() - 4);
        BaseUtils.printLog("d", TAG, " data = " + data);
        BaseUtils.printLog("d", TAG, " MyVariable.SpozStatus = " + MyVariable.SpozStatus);


        int order;

        if (cmd == READ_GSENSOR) {
            if (MyVariable.deBugMode)
                Log.d(TAG, "READ_GSENSOR cmd =" + data);

            // The first two data bytes are skipped; the rest must be at least 24 hex chars (12
            // bytes) or the sample is ignored.
            String cmd2 = data.substring(4, data.length());

            if (cmd2.length() < 24) {//ASCII轉成HEX後，要有24碼
                if (MyVariable.deBugMode)
                    Log.d(TAG, "~~~~~length is low for sensor data");
                return;
            }
            // MyVariable.SpozStatus selects the handling: 1 reports pairing, 2 runs action
            // detection, and any other value ignores the sample.
            switch (MyVariable.SpozStatus) {
                case 1://準備期間
                    // While preparing, only sensors with order 0 are reported. This calls the
                    // static listener directly, so setOnDataResponseListener must have been called
                    // first.
                    order = Global.getOrderByMac(macAddress);
                    if (order != 0) {
                        if (MyVariable.deBugMode) Log.d(TAG, "0227 " + "order=" + order);
                        return;
                    }
                    onDataResponseListener.onPairAction(1, macAddress, 0);
                    break;
                case 2://訓練期間
                    if (MyVariable.deBugMode)
                        Log.d(TAG, "1026 " + "STATE_TRAINING");

                    order = Global.getOrderByMac(macAddress);
                    if (MyVariable.deBugMode)
                        Log.d(TAG, " order=" + order);

                    // Sensors without an order are not scored during training.
                    if (order == 0) break;
                    // A level of 0 means no action was detected; any other level is forwarded to
                    // the current activity with the sensor's MAC.
                    int detectlevel = ActionDetection.checkAction(Global.VideoTime, cmd2, Global.getCheckActionLevel(), order, macAddress);

                    if (MyVariable.deBugMode)
                        Log.d(TAG, "1026 " + "detectlevel=" + detectlevel);

                    if (detectlevel != 0) {//如果有觸發
                        BaseUtils.printLog("d", TAG, "1026 " + "READ_GSENSOR" + " mac = " + macAddress + ",detectlevel" + " = " + detectlevel);
                        MyVariable.NowActivity.UpdateActionDetect(detectlevel, macAddress);
                    }

                    break;
                default:
                    break;
            }
        } else if (cmd == READ_INFO) {
            //進行解析
            float fw_number = Float.parseFloat(data.substring(6, 8));

            // The two chars at data 6–8 are parsed as decimal and scaled by a tenth, so "25"
            // becomes 2.5 and is stored as "V2.5".
            fw_number = fw_number * 0.1f;
            // getNumberInstance uses the default locale, so the decimal separator follows the
            // device settings.
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setMaximumFractionDigits(2);
            Global.fw_version = "V" + nf.format(fw_number);
        } else if (cmd == CHANGE_UUID) {
            BaseUtils.printLog("d", TAG, "CHANGE_UUID data = " + data);
            // The data bytes are passed through unchanged to report a completed rename.
            GlobalCommunity.UpdateSuccessChangeName(data);
        } else if (cmd == SET_GSENSORLIGHT) {
            BaseUtils.printLog("d", TAG, "0227 SET_GSENSORLIGHT data = " + data);
        } else if (cmd == SET_GSENSORFREQUENCY) {
            BaseUtils.printLog("d", TAG, "SET_GSENSORFREQUENCY data = " + data);
        } else {
            // Returning here skips the counter reset below; receiveError also trims the shared
            // buffer.
            receiveError(data);
            return;
        }

        //重置receiveErrorCount []
        receiveErrorCount = 0;
    }

    /**
     * Increments a per-player counter for the given order slot. order must be 0..4 to fit the
     * five-element arrays.
     */
    private void setPlayerMatchTime(int order, String mac) {
        //次數不夠清空
        if ((pairPlayer.size() == 0) || (pairPlayer.size() < Global.baseProtocolList.size())) {
            // The list is rebuilt whenever it has fewer entries than Global.baseProtocolList,
            // giving every player a slot.
            Integer[] zeroArray = {0, 0, 0, 0, 0};
            pairPlayer.clear();
            for (int i = 0; i < Global.baseProtocolList.size(); i++) {
                pairPlayer.add(zeroArray);
            }
        }

        // An unknown MAC maps to -1 and leaves the counters unchanged.
        int playerIndex = Global.getBaseProtocolID(mac);
        if (playerIndex == -1) {
            return;
        }
        Integer[] val = pairPlayer.get(playerIndex);
        val[order]++;
    }

    /**
     * Returns the first slot whose count exceeds match, or 0 when none does or the MAC is unknown.
     * For counts {0,3,1,0,0} and match 2 it returns 1.
     */
    private int getPlayerCounter(String mac, int match) {
        int playerIndex = Global.getBaseProtocolID(mac);
        if (playerIndex == -1) return 0;
        Integer[] val = pairPlayer.get(playerIndex);
        for (int i = 0; i < val.length; i++) {
            if (val[i] > match) {
                playerIndex = i;
                break;
            } else {
                playerIndex = 0;
            }
        }
        return playerIndex;

    }

    //判斷開頭
    private boolean isCorrectHeader(String message) {
        return message.startsWith("FB");
    }

    //判斷結尾
    private boolean isCorrectEnd(String message) {
        return message.endsWith("BF");
    }

    //取長度
    private int getCorrectLength(String message) {
        // The length byte counts the command and data bytes; adding 4 covers FB, the length byte
        // itself, the checksum and BF, and multiplying by 2 gives hex chars. For example, "FB06…"
        // gives (6+4)*2 = 20 chars.
        return (Integer.parseInt(message.substring(2, 4), 16) + 4) * 2;
    }

    /**
     * Always removes text from the front of the buffer: everything once the limit is passed,
     * otherwise up to and including the first BF that is followed by FB.
     */
    private void receiveError(String message) {
        BaseUtils.printLog("e", TAG, "接收錯誤 receiveError = " + message);
        BaseUtils.printLog("e", TAG, "接收錯誤  receiveErrorCount = " + receiveErrorCount);
        ++receiveErrorCount;
        // By default the whole buffer is dropped. The BFFB search below narrows this to the end of
        // the first frame inside message.
        int deleteLength = allReceivedCommand.length();
        if (receiveErrorCount > RECEIVED_ERROR_COUNT) {
            allReceivedCommand.delete(0, deleteLength);
            receiveErrorCount = 0;
        } else {  // 確認目前錯誤的訊息是否有包含到完整的封包 -> 有（刪掉（從0刪到封包結尾）有finish的封包，並執行解析已有接收到的封包） -> 繼續執行loop
            int startIndex = message.indexOf("BFFB");
            // startIndex + 2 keeps the FB that starts the next frame, so "…BFFB03…" loses only the
            // text through BF.
            if (startIndex != -1)
                deleteLength = startIndex + 2;
            allReceivedCommand.delete(0, deleteLength);
        }
    }

    /**
     * Match values 1 to 4 map to the same light number; every other value gives 0.
     */
    private int getPlayerMatchLight(int match) {
        switch (match) {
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

    /**
     * Receives results posted to the Handler with what 1000; isSuccess is true when arg1 was 1.
     */
    public interface OnWriteStateListener {
        void onWriteMessage(boolean isSuccess, String message);
    }


}
