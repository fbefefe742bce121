/*
 * Holds app-wide mutable state in public static fields and offers static helpers used across
 * screens. The state covers language, player and Bluetooth status, page focus, subscription
 * bookkeeping and the current activity. The helpers format numbers, dates and hex, test
 * connectivity and subscription expiry, drive one shared progress dialog, load the bundled
 * sampling CSV into a database, schedule a daily alarm and start the offline course. Some helpers
 * depend on shared fields: getTopicCodeBySku reads resources through NowActivity, and
 * getSysLanguage rewrites SysLanguage. The dialog methods share pDialog, so setStartingRun must
 * come before setUpdateStartingRunProgressDialogMsg, and setCompletingRun clears it.
 * checkSampleData drives writeVideoSampleData, which copies the asset and then calls writeSQL to
 * insert each row.
 */
package com.belnezo.spoz.library;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.belnezo.spoz.BluetoothActivity;
import com.belnezo.spoz.BluetoothActivityCommunity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.alarm.PlayAlarmReceiver;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.data.DailyData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.OfflineCourseData;
import com.belnezo.spoz.data.SamplingData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.OfflineCourseDB;
import com.belnezo.spoz.db.SamplingDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.protocol.Global;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVariable {
    // 歌單長度最小設定標準
    public static int MusicMenuSize = 1;
    public static boolean tapiaMode = false;
    /**
     * Gates every Log call in this class; while false, getSysLanguage, writeVideoSampleData,
     * getVideoDataDB and getVideoNameDB log nothing.
     */
    public static boolean deBugMode = false;
    public static final String URL = "http://service.example"; // RELEASE版

    public static boolean IsPushError = false; //推播有無遺漏的紀錄
    public static boolean isFirstOpenApp = false;
    public static String LAST_CONTRACT_TIME = "";     //紀錄上次訂閱方案的時間
    public static String LAST_GMAIL = "";
    public static String LAST_PRODUCT_TOKEN = "";
    public static String LAST_START_DAY = "";
    public static String LAST_END_DAY = "";

    public static boolean IS_CAN_BUY = true; //檢查使否可以繼續金額付款
    public static boolean CHECK_AUTOMATIC_SUBSCRIPTION = false; //檢查自動訂閱的時間
    public static boolean IS_NEED_NEW_GOOGLE_TOKEN = false;

    /* ****************************************************************************************
     * 播放模式狀態
     * playerMode = 0 //play mode
     * playerMode = 1 //muse mode
     * playerMode = 2 //muse rm mode
     * [measureActivity]	STATE_SELECT(標準模式單選)
     * 					STATE_TRAINING(標準模式訓練)
     * [BluetoothService] 	STATE_PAIR(R900配對)
     */
    public static int playerMode = -1; //播放模式

    // UI來源狀態：
    public static final int GO_TO_ACTION_SETTINGS = 202109;
    /**
     * One-letter language code kept in step by getSysLanguage: 'E' for English, 'J' for Japanese
     * and 'T' for everything else, which is also the value before that method first runs.
     */
    public static Character SysLanguage = 'T';

    // BT藍牙連線狀態
    public static final int STATE_SELECT = 0;
    public static final int STATE_PAIR = 1;
    public static final int STATE_TRAINING = 2;
    /**
     * Holds one of STATE_SELECT, STATE_PAIR or STATE_TRAINING and starts in STATE_SELECT.
     */
    public static int SpozStatus = STATE_SELECT;
    public static String TopicCode = "";
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000, used as the repeat period of the alarm that
     * setOnAlarmSetup registers.
     */
    private static final int INTERVAL = 86400000; // 1 DAY in milli seconds

    /**
     * The only dialog handle the three progress methods share; each setStartingRun call replaces
     * the reference, so only the latest dialog can be updated or dismissed through these methods.
     */
    private static ProgressDialog pDialog = null;

    /* ****************************************************
     * 頁面焦點
     * ****************************************************/
    // [頁面]焦點：第一項
    public static int main_page_focus_item = 0;
    // [頁面]焦點：第一項
    public static int topic_page_focus_item = 0;
    // [歌單]焦點：第一項
    public static int[] music_menu_page_focus_item = {0, 0};
    // 重置歌單焦點
    public static void resetMusicMenuPageFocusItem() {
        // The array always has two entries from its initializer, so both indices are reset here.
        music_menu_page_focus_item[0] = 0;
        music_menu_page_focus_item[1] = 0;
    }
    /* ****************************************************
     * 影像播放資料
     * allVideoDataList=null  第一次開機，需下載所有訓練影像
     * allVideoDataList!=null 影像訓練超過檢查時間，再查詢更新
     * ****************************************************/
    // 電腦版、DB相同資料
    public static ArrayList<VideoData> allVideoDataList = null;

    /* ****************************************************
     * 目前在執行中的影像
     * ****************************************************/
    public static boolean InGamePage = false;
    // 是否為課程模式
    public static boolean IsCourse = false;
    public static ArrayList<VideoData> isfinishDataList = new ArrayList<>();
    /**
     * getTopicCodeBySku reads string resources through this field, so it must be assigned before
     * that method runs; while it is null that call throws NullPointerException.
     */
    public static BaseActivity NowActivity = null;
    public static int scanBlePageSec = 20;
    public static int scanPlayPageSec = 30;
    /* ****************************************************
     * [全域] 放置共用的功能
     * ****************************************************/
    // 取得當前語言
    public static String getSysLanguage() {
        // Only the language part of the locale is compared, so every English region gives "en".
        // Japanese maps to "jp", not the locale code "ja", and every other language, Chinese
        // included, falls through to "tw".
        String lang = Locale.getDefault().getLanguage();
        if (deBugMode) Log.d("healthy", "language=" + lang);
        if (lang.equals("en")) {
            SysLanguage = 'E';
            return "en";
        } else if (lang.equals("ja")) {
            SysLanguage = 'J';
            return "jp";
        } else {
            SysLanguage = 'T';
            return "tw";
        }
    }

    // 檢查兩位數 ex:9 to 09
    public static String getStringPlace(String Str) {
        String output_str;
        // Pads a one-character string with a leading zero: "9" becomes "09", "12" and "123" come
        // back unchanged, an empty string becomes "0", and null throws.
        if (Str.length() < 2) output_str = "0" + Str;
        else output_str = Str;
        return output_str;
    }

    /* ****************************************************
     * [系統] 資料型態轉換
     * ****************************************************/
    public static String getStringPlace(int Initial, int size) {
        NumberFormat formatter = NumberFormat.getInstance();
        // Grouping is off so larger values keep no separators: 12345 with size 2 gives "12345",
        // not "12,345".
        formatter.setGroupingUsed(false);
        // The minimum digit count pads with leading zeros: 7 with size 2 gives "07", and a longer
        // value is never cut.
        formatter.setMinimumIntegerDigits(size);
        return formatter.format(Initial);
    }

    public static String getStringPlace(String Initial, int size) {
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setGroupingUsed(false);
        formatter.setMinimumIntegerDigits(size);
        // Parses as long, so values beyond int range are accepted: "5" with size 3 gives "005".
        // Non-numeric text throws NumberFormatException.
        return formatter.format(Long.parseLong(Initial));
    }
    public static int getStringToInt(String Str) {
        // Only null is mapped to "0"; an empty or non-numeric string still makes Integer.valueOf
        // throw NumberFormatException.
        Str = Str == null ? "0" : Str;
        return Integer.valueOf(Str);
    }
    public static String getShowHex(int data) {
        String str = "00";
        // Zero is handled apart and gives "00". Other values come back as lowercase hex padded to
        // two characters, so 10 gives "0a" and 255 gives "ff". A negative int yields eight digits,
        // for example -1 gives "ffffffff".
        if (data != 0) {
            String tmp_str = Integer.toHexString(data);
            if (tmp_str.length() < 2) tmp_str = "0" + tmp_str;
            str = tmp_str;
        }
        return str;
    }

    public static String getDateTime() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so January reads 0 and is shown as "01" after the +1.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        // Builds "yyyy/MM/dd HH:mm:ss" from the current local time, padding each field after the
        // year to two digits through getStringPlace.
        return (year + "/" + getStringPlace(month, 2) + "/" + getStringPlace(day, 2) + " " + getStringPlace(hour, 2) + ":" + getStringPlace(minute, 2) + ":" + getStringPlace(second, 2));
    }

    /**
     * @return 取得今天日期
     */
    public static String GatDate() {
        String date = "";
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Same fields as getDateTime, but dash-separated and without the time, giving yyyy-MM-dd;
        // getTOPIsExpire parses this result as "today".
        date = year + "-" + SetIntegerPlace(month, 2) + "-" + SetIntegerPlace(day, 2);
        return date;
    }

    /**
     * @return 取得昨天天日期
     */
    public static String GetPreDate() {
        String date = "";
        Calendar cal = Calendar.getInstance();
        // Adding to DAY_OF_YEAR carries into month and year, so on the first of a month this gives
        // the last day of the month before, and on the first of January the last day of the year
        // before.
        cal.add(Calendar.DAY_OF_YEAR, -1);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        date = year + "-" + SetIntegerPlace(month, 2) + "-" + SetIntegerPlace(day, 2);
        return date;
    }

    /**
     * @return 取得前天天日期
     */
    public static String GetBeforeYesterdayDate() {
        String date = "";
        Calendar cal = Calendar.getInstance();
        // Same carry as GetPreDate, two days back: on the second of a month it gives the last day
        // of the month before.
        cal.add(Calendar.DAY_OF_YEAR, -2);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        date = year + "-" + SetIntegerPlace(month, 2) + "-" + SetIntegerPlace(day, 2);
        return date;
    }
    public static String GatTimeMillisToDateString(long start_time) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // format receives the long boxed as a Long and reads it as epoch milliseconds, rendered in
        // the device's time zone.
        return df.format(start_time);
    }
    public static String SetIntegerPlace(int Initial, int size) {
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setGroupingUsed(false);
        formatter.setMinimumIntegerDigits(size);
        return formatter.format(Initial);
    }
    public static String getTOPDayConversion(String day) {
        // Turns a slash date into a dash date at midnight: yyyy/MM/dd becomes "yyyy-MM-dd
        // 00:00:00".
        String year = day.replace("/", "-");
        return year + " 00:00:00";
    }
    public static String getTOPDayConversion_YYYY_MM_DD(String day) {
        return day.replace("/", "-");
    }
    public static boolean getWifiState(Context context) {
        // Returns true when any one of Wi-Fi, mobile or ethernet is connected, not only Wi-Fi. A
        // null manager gives false, and an exception keeps whatever flags were set before it.
        boolean isWifi = false, mobile = false, ethernet = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            try {
                NetworkInfo mWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobil_gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo ether = manager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
                isWifi = mWifi != null && mWifi.isConnected();
                mobile = mobil_gprs != null && mobil_gprs.isConnected();
                ethernet = ether != null && ether.isConnected();
            } catch (Exception e) {
            }
        }
        return isWifi || mobile || ethernet;
    }
    public static String getTOPContractLength(String startDay, String endDay) {
        // 2016-07-10  2016-11-10
        String[] SD = startDay.split("[-/]");
        String[] ED = endDay.split("[-/]");
        String startY = SD[0];
        String endY = ED[0];
        String startM = SD[1];
        String endM = ED[1];
        int isMonth;
        if (startY.contentEquals(endY)) {
            // Within one year the result is the month difference; for example, a start month of 7
            // and an end month of 11 give "4".
            isMonth = Integer.valueOf(endM) - Integer.valueOf(startM);
            if (isMonth == 0) {
                String startD = SD[2];
                String endD = ED[2];
                int isDay = Integer.valueOf(endD) - Integer.valueOf(startD);
                // Same month with a later end day counts as one month; the same day, or an earlier
                // one, leaves 0.
                if (isDay > 0) isMonth = 1;
            }
        } else {
            // Across a year boundary, the months left in the start year are added to the end
            // month: a start month of 11 and an end month of 2 give (12 − 11) + 2 = 3.
            isMonth = (12 - Integer.valueOf(startM)) + Integer.valueOf(endM);
        }
        return String.valueOf(isMonth);
    }
    public static boolean getTOPIsExpire(String topEndDay) {
        // An empty end day counts as expired, and so does an end day that fails to parse.
        if (!topEndDay.contentEquals("")) {
            String today = GatDate();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // 決定日期到期時間
            Date db_end_day;
            Date date_end_day;
            int state = 0;
            try {
                db_end_day = dateFormat.parse(topEndDay.replace("/", "-"));
                date_end_day = dateFormat.parse(today);
                state = db_end_day.compareTo(date_end_day);
            } catch (ParseException e1) {
                e1.printStackTrace();
                return true;
            }
            // compareTo is negative only when the end day is before today, so a subscription
            // ending today is not yet expired.
            return state < 0;
        }
        return true;
    }
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input returns null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int counter = 0; counter < src.length; counter++) {
            // Masking with 0xFF reads the byte as unsigned, so -1 becomes "ff". The padding below
            // turns 0x0A into "0a", giving exactly two characters per byte.
            String elem = Integer.toHexString(src[counter] & 0xFF);
            if (elem.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(elem);
        }
        return stringBuilder.toString();
    }
    public static String bytesToString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int counter = 0; counter < src.length; counter++) {
            // Appends each signed byte in decimal with no separator: {1, -2} gives "1-2", so the
            // result cannot be split back into bytes.
            stringBuilder.append(Integer.toString(src[counter]));
        }
        return stringBuilder.toString();
    }

    /* 16 進位 轉 ASII */
    public static String HexToASII(String src) {
        String strPart = "";
        // Input shorter than two characters returns null.
        if (src.length() < 2) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Reads two hex digits per character, so "4142" gives "AB". The input must have even
        // length, otherwise the last substring call throws StringIndexOutOfBoundsException.
        for (int idx = 0; idx < src.length(); idx += 2) {
            strPart = src.substring(idx, idx + 2);
            stringBuilder.append((char) Integer.parseInt(strPart, 16));
        }
        return stringBuilder.toString();
    }

    public static String bytesToAscii(byte[] src) {
        String strASCII = "";
        try {
            // ISO-8859-1 maps each byte value from 0 to 255 to the same code point, so the string
            // has one character per byte.
            strASCII = new String(src, "ISO8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strASCII;
    }
    public static String intToHexString(int idata) {
        String isstr = Integer.toHexString(idata);
        int slen = isstr.length();
        // Pads only a single digit, so 5 gives "05", while 255 gives "ff" and 256 gives "100".
        if (slen == 1) isstr = "0" + isstr;
        return isstr;
    }
    public static byte[] hexToBytes(String hexString) {
        char[] hex = hexString.toCharArray();
        // Integer division drops a trailing unpaired character, so "abc" yields one byte.
        int length = hex.length / 2;
        byte[] rawData = new byte[length];
        for (int i = 0; i < length; i++) {
            int high = Character.digit(hex[i * 2], 16);
            int low = Character.digit(hex[i * 2 + 1], 16);
            int value = (high << 4) | low;
            // Maps 128–255 onto the signed byte range, so "ff" gives 255 − 256 = −1 and "7f" stays
            // 127.
            if (value > 127) value -= 256;
            rawData[i] = (byte) value;
        }
        return rawData;
    }
    public static long getStringTimeToMilliseconds(String string_time, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        try {
            Date date = formatter.parse(string_time);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Returns 0 when parsing fails, which is also the value for the epoch itself.
        return 0;
    }

    public static String getMillisecondsToStringTime(long milliseconds) {
        SimpleDateFormat formatter;
        try {
            // Lowercase "yyyy" is the calendar year. The fallback is used only if the pattern
            // is rejected.
            formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        } catch (IllegalArgumentException e) {
            formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        }
        // Formats epoch milliseconds in the device's time zone.
        return formatter.format(milliseconds);
    }

    public static String longToString(long longTime, String pattern) {
        Date date = new Date(longTime);
        return dateToString(date, pattern);
    }

    public static Date longToDate(long longTime, String pattern) {
        Date date = new Date(longTime);
        // Formats and parses back through the same pattern, so fields not in the pattern are
        // dropped: with "yyyy-MM-dd" the result is local midnight of that day. It is null when
        // stringToDate fails to parse.
        String times = dateToString(date, pattern);
        return stringToDate(times, pattern);
    }
    public static String dateToString(Date data, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(data);
    }
    public static Date stringToDate(String strTime, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            // Returns null on a parse error, not the epoch.
            date = formatter.parse(strTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
    public static String getTimeMillisToDate(long time_in_seconds) {
        // The argument is in seconds and is scaled to milliseconds as a long, so 60 gives one
        // minute after the epoch in local time.
        return String.format("%s", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time_in_seconds * 1000L));
    }

    /**
     * 商品取得天數
     *
     * @param product_token
     * @return
     */
    public static String getContractTime(String product_token) {
        // Only the last character of the token decides the length: '1' gives 1, '6' gives 6, 'c'
        // gives 12, and anything else gives "0". An empty token makes substring throw.
        String M = product_token.substring(product_token.length() - 1);
        switch (M.charAt(0)) {
            case '1':
                return "1";
            case '6':
                return "6";
            case 'c':
                return "12";
            default:
                return "0";
        }
    }
    /**
     * 商品取個體代碼
     *
     * @param topicCode
     * @return
     */
    public static String getTopicCodeBySku(String topicCode) {
        String TOPIC_NAME = MyVariable.NowActivity.getResources().getString(R.string.modifiedtaichiMode);
        String AEROBICS_NAME = MyVariable.NowActivity.getResources().getString(R.string.aerobicsMode);
        String PHYSICALFITNESS_NAME = MyVariable.NowActivity.getResources().getString(R.string.physicalfitnessMode);
        String DANCE_NAME = MyVariable.NowActivity.getResources().getString(R.string.danceMode);
        String ELASTICBAND_NAME = MyVariable.NowActivity.getResources().getString(R.string.elasticbandMode);
        String MILDEXERCISE_NAME = MyVariable.NowActivity.getResources().getString(R.string.mildexerciseMode);

        // Drops the last character of the code before comparing, so the code must be a mode name
        // from the resources plus one trailing character. An unmatched name falls to goodValueID,
        // and an empty code makes substring throw.
        String topic = topicCode.substring(0, topicCode.length() - 1);
        if (topic.equals(TOPIC_NAME))
            return MyVariable.NowActivity.getResources().getString(R.string.modifiedtaichiValueID);
        else if (topic.equals(AEROBICS_NAME))
            return MyVariable.NowActivity.getResources().getString(R.string.aerobicsValueID);
        else if (topic.equals(PHYSICALFITNESS_NAME))
            return MyVariable.NowActivity.getResources().getString(R.string.physicalfitnessValueID);
        else if (topic.equals(DANCE_NAME))
            return MyVariable.NowActivity.getResources().getString(R.string.danceValueID);
        else if (topic.equals(ELASTICBAND_NAME))
            return MyVariable.NowActivity.getResources().getString(R.string.elasticbandValueID);
        else if (topic.equals(MILDEXERCISE_NAME))
            return MyVariable.NowActivity.getResources().getString(R.string.mildexerciseValueID);
        else
            return MyVariable.NowActivity.getResources().getString(R.string.goodValueID);
    }

    /* ****************************************************
     * [系統] 等待訊息
     * ****************************************************/
    // 設置等待時的進度條
    public static void setStartingRun(String msg, boolean isIndeterminate,
                                      boolean isCancelable, Activity activity) {
        // Replaces the shared reference, so later update and close calls act only on this dialog.
        pDialog = new ProgressDialog(activity);
        pDialog.setMessage(msg);
        pDialog.setIndeterminate(isIndeterminate);
        pDialog.setCancelable(isCancelable);
        pDialog.show();
    }
    // 設置更新進度條訊息
    public static void setUpdateStartingRunProgressDialogMsg(String msg) {
        // Throws NullPointerException if it runs before setStartingRun or after setCompletingRun,
        // since pDialog is null then.
        pDialog.setMessage(msg);
    }
    // 設置完成後關閉
    public static void setCompletingRun() {
        // The null check lets this be called more than once, or with no dialog open.
        if (pDialog != null) {
            pDialog.dismiss();
        }
        pDialog = null;
    }

    public static String getCompanyPartners(String comp_memberid) {
        // Builds an address from the member id only when Global.IsTOP is set; otherwise returns an
        // empty string.
        if (Global.IsTOP) {
            return comp_memberid + "@partner.example";
        } else {
            return "";
        }
    }
    /**
     * 檢查抽樣檔案是否存在  如果沒有則建立資料表、寫入CSV TO DB
     *
     * @param context
     */
    public static void checkSampleData(Context context) {
        // 檢查抽樣檔是否存在
        File fileRealm = new File(context.getObbDir() + "/sampling.csv");
        // The copied CSV in the OBB directory works as the marker that the sampling table has been
        // loaded. Without it, the table is built, then the file is copied and loaded.
        if (!fileRealm.exists()) {
            //建立sampling資料表
            SamplingDB model_database = new SamplingDB(context);
            model_database.setBuild();
            model_database.close();
            writeVideoSampleData(context);
        } else {
            // 檢查抽樣檔更新紀錄
            Config config = Config.getInstance(context);
            // A stored version other than 1 triggers a single database update. Storing 1
            // afterwards stops it from running again on later launches.
            if (config.getSAMPLING_VERSION() != 1) {
                SamplingDB model_database = new SamplingDB(context);
                model_database.updateData(103, 6);
                model_database.close();
                config.setSAMPLING_VERSION(1);
            }
        }
    }
    /**
     * 將 assets 中的抽樣 CSV 複製到 OBB 目錄，再寫入 DB
     *
     * @param context
     */
    public static void writeVideoSampleData(Context context) {
        AssetManager assetManager = context.getAssets();
        try {
            // Copies the asset in 1 KB chunks until read returns -1.
            byte[] buffer = new byte[1024];
            int read;
            InputStream csvIs = assetManager.open("sampling.csv");
            File inFile = new File(context.getObbDir() + "/sampling.csv");
            OutputStream out = new FileOutputStream(inFile);
            while ((read = csvIs.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            csvIs.close();
            out.flush();
            out.close();
            // Runs only after the copy is flushed and closed, since writeSQL reads the file back
            // from disk.
            writeSQL(context);
        } catch (Exception e) {
            // Any failure in copying or loading is swallowed here and logged only in debug mode.
            if (MyVariable.deBugMode) Log.d("測試", "寫入失敗：" + e.toString());
        }
    }
    /**
     * CSV TO DB
     *
     * @param context
     */
    public static void writeSQL(final Context context) {
        String SDCARD_PATH = context.getObbDir() + "/sampling.csv";
        File file = new File(SDCARD_PATH);
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
            // The whole file is read into memory and split on newlines. Trailing empty strings are
            // dropped by split, so a final newline adds no empty row.
            String[] getLine = text.toString().split("\n");
            SamplingDB model_database = new SamplingDB(context);
            model_database.setBuild();
            String[] splited;
            SamplingData data;
            for (String aGetLine : getLine) {
                // Each row needs four comma fields: type, integer code, integer level and name. A
                // shorter row or a non-numeric code throws an unchecked exception that the two
                // catch clauses below do not handle.
                splited = aGetLine.split(",");
                data = new SamplingData();
                data.setVideoType(splited[0]);
                data.setVideoCode(Integer.valueOf(splited[1]));
                data.setSampleLevel(Integer.valueOf(splited[2]));
                data.setVideoName(splited[3]);
                model_database.insertData(data);
            }
            model_database.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 檢查影像名稱是否有加密（解密後與原字串不同即為加密）
     *
     * @param resultData
     */
    public static boolean getDataHaveEncode(String resultData) {
        String new_data = "";
        new_data = ApiEncrypt.decryptData(resultData);
        // A value counts as encoded when decrypting it changes it; identical output means it was
        // plain text.
        return !new_data.contentEquals(resultData);
    }

    /**
     * 檢查手機是否有鏡頭
     *
     * @return
     */
    public static boolean checkCamera() {
        try {
            int numberOfCameras = Camera.getNumberOfCameras();
            // Any RuntimeException while querying the cameras is treated as having no camera.
            return numberOfCameras > 0;
        } catch (final RuntimeException re) {
            // do nothing!
        }
        return false;
    }

    /**
     * 追蹤時間用特定時間  ex "08:20"
     */
    public static void setOnAlarmSetup(Context context, String return_time) {
        String[] to_start_time = return_time.split(":");
        // "08:20" gives hours 8 and minutes 20, and the trigger is set to 08:20:10 today.
        int hours = Integer.valueOf(to_start_time[0]);
        int min = Integer.valueOf(to_start_time[1]);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 10);
        calendar.set(Calendar.MILLISECOND, 0);

        //透過Intend調用 PlayAlarmReceiver 啟動 service
        Intent intent = new Intent(context, PlayAlarmReceiver.class);
        intent.putExtra("msg", "spoz_alarm");
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and the same receiver class make this PendingIntent match the one
        // setOffAlarmSetup builds. FLAG_UPDATE_CURRENT refreshes its extras, and FLAG_IMMUTABLE
        // supplies the mutability flag newer Android versions require.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        //用之前先關閉舊的鬧鐘,以免吃資源
        if (pendingIntent != null && alarmMgr != null)
            alarmMgr.cancel(pendingIntent);
        // If today's time has already passed, the trigger lies in the past and AlarmManager fires
        // it promptly, then roughly every INTERVAL. Inexact delivery lets the system shift each
        // firing.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), INTERVAL, pendingIntent);
    }
    /**
     * 取消鬧鐘
     */
    public static void setOffAlarmSetup(Context context) {
        Intent previousIntent = new Intent(context, PlayAlarmReceiver.class);
        // Intent matching ignores extras, so this PendingIntent matches the one from
        // setOnAlarmSetup even without the "msg" extra, and cancel removes that alarm.
        PendingIntent previousAlarm = PendingIntent.getBroadcast(context, 0, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr != null) {
            alarmMgr.cancel(previousAlarm);
        }
    }
    /**
     * 取得崁入推播資料
     *
     * @param ListData
     * @return
     */
    public static String getUpLoadJson(ArrayList<OfflineCourseData> ListData) {
        JSONArray JA = new JSONArray();
        for (OfflineCourseData ofd : ListData) {
            JSONObject jo = new JSONObject();
            String time = longToString(ofd.getTrainingTime(), "yyyy-MM-dd");
            try {
                String email = ofd.getMemberCode();
                String area_member_id = ofd.getMember_id_base64();
                // Records with an empty base64 member id are skipped entirely.
                if (area_member_id.length() > 0) {
                    jo.put("date", time);
                    jo.put("email", email);
                    jo.put("member_id", area_member_id);
                    JSONArray jsoncour = new JSONArray();
                    for (int i = 0; i < ofd.getMaxCourseSize(); i++)
                        jsoncour.put(ofd.getJSONObjectCourse(i));
                    jo.put("daily_training", jsoncour);
                    JA.put(jo);
                }
            } catch (JSONException e) {
                // A JSONException skips only the current record, because jo is added to the array
                // only after all its fields are put. An empty list gives "[]".
                e.printStackTrace();
            }
        }
        return JA.toString();
    }

    /**
     * 離線訓練
     *
     * @param activity
     */
    public static void setGoOfflineCourse(Activity activity) {
        // The offline flag is set before the member check, so it stays set even when no current
        // member exists and the method returns early.
        Parameter.setIsOfflineCourse(true);
        MemberDataDB memberDB = new MemberDataDB(activity);
        MemberData member_data = memberDB.getCurrentMember();
        if (member_data == null) return;
        Intent intent;
        String member_id;
        // The community-30 build always uses the area member id. The other builds use it only in
        // community mode and use the member id otherwise, so member_id matches how the member was
        // stored.
        if (Global.IsCommunity30) {
            intent = new Intent(activity, BluetoothActivityCommunity.class);
            member_id = member_data.getArea_Member_Id();
        } else {
            intent = new Intent(activity, BluetoothActivity.class);
            member_id = Global.IsCommunity ? member_data.getArea_Member_Id() : member_data.getMemberId();
        }
        OfflineCourseDB offCourse_Database = new OfflineCourseDB(activity);
        offCourse_Database.getTodayCourse(member_id);
        ArrayList<VideoData> exeVideoList = new ArrayList<>();
        VideoData goVideo = null;
        //取今日尚未完成的課程
        int need_do_size = Parameter.getMaxDailyData();
        // Courses are gathered only when more than one daily item exists; with one or none,
        // goVideo stays null and no activity starts.
        if (need_do_size > 1) {
            for (DailyData daily_data : Parameter.getDailyData()) {
                // Keeps unfinished items in list order, and the first non-null video becomes
                // goVideo. getVideoDataDB may return null, and that null is still added to the
                // list.
                if (daily_data.isFinished() == 0) {
                    VideoData video_data = getVideoDataDB(daily_data, activity);
                    exeVideoList.add(video_data);
                    if (goVideo == null) {
                        goVideo = video_data;
                    }
                }
            }
        }
        if (goVideo != null) {
            intent.putExtra("videoType", goVideo.getVideoType());
            // Each getVideoDataDB call passes a name to Parameter.putSoundTitleName, and this
            // value is read after the last of those calls.
            intent.putExtra("titleName", Parameter.getSoundTitleName());
            intent.putExtra("data", exeVideoList);
            intent.putExtra("from", "main");
            activity.startActivity(intent);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            offCourse_Database.close();
            memberDB.close();
            // The caller activity finishes only when a course was started; otherwise it stays on
            // screen.
            activity.finish();
        }
    }

    public static VideoData getVideoDataDB(DailyData dailyData, Activity activity) {
        // 取影像跟名字
        VideoDataDB videoDB = new VideoDataDB(activity);
        if (MyVariable.deBugMode)
            Log.i("0805", "VideoType:" + dailyData.getVideoType() + "  VideoCode:" + dailyData.getVideoCode());
        // Looks the video up by code alone; the type is only logged.
        VideoData video_data = videoDB.getData(dailyData.getVideoCode());
        if (video_data == null) {
            if (MyVariable.deBugMode) Log.i("0805", "VideoData is null");
        }
        // 取音樂名子
        getVideoNameDB(dailyData, activity);
        return video_data;
    }

    public static void getVideoNameDB(DailyData dailyData, Activity activity) {
        VideoNameDB model_videoname = new VideoNameDB(activity);
        String lang = BaseApplication.language;
        if (MyVariable.deBugMode) Log.i("0805", "language:" + lang);
        VideoName model = model_videoname.getVideoName(dailyData.getVideoCode(), lang);
        // A missing name for the current language becomes an empty string rather than null.
        String videoName = model != null ? model.getName() : "";
        Parameter.putSoundTitleName(videoName);
    }

    // 禁止輸入框的複製、貼上選單
    public static void closeLockEditCopy(EditText editText) {
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false stops the selection action mode from starting, so no cut, copy
                // or paste toolbar appears.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        // Blocks the full-screen extract editor, which would otherwise offer its own copy and
        // paste. setImeOptions replaces any IME options the field had before.
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

}
