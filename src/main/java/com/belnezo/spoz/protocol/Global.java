/*
 * Holds the app's shared static state and helpers, and most of it serves the list of BLE sensor
 * connections, baseProtocolList. addBaseList adds entries by MAC address, and players are then
 * looked up, ranked, counted or dropped through each entry's player order. The start and stop
 * helpers send commands only to connected devices, and some of them replace the list with one
 * holding only those devices, so callers should read Global.baseProtocolList again rather than
 * keep a reference. The file also holds the recommended-course list with its next-item lookup, a
 * media-length check, cleanup of failed downloads, Base64 encoding, and per-product JSON strings
 * that wrap stored data with the current account.
 */
package com.belnezo.spoz.protocol;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.RecommendedCoursesData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.library.MyVariable;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Global {
    public static final int generalSPOZ = 1, tinpSPOZ = 2, communitySPOZ = 3,multiplayerSPOZ = 4;

    public static final String SPOZ_COMMUNITY_APP_ID = "com.dalrito.spoz.community";
    public static final String SPOZ_APP_ID = "com.dalrito.spoz";
    public static final String SPOZ_MULTIPLAYER_APP_ID = "com.dalrito.spoz.multiplayer";

    public enum TOPBillingState {
        DELETE_CONTRACT, UPDATE_CONTRACT, CREATE_CONTENT
    }

    public static final int OTT_SPOZ = 5, OTT_multiplayerSPOZ = 6;
    public static int presetSPOZ;
    public static int spoz_type;
    public static boolean InDevelopment = true;
    public static boolean IsCommunity30 = true;
    public static boolean IsOTT = true;
    public static boolean IsTOP = true;
    public static boolean IsBrainrichFinish = true;
    public static boolean IsSpozFinish = true;
    public static boolean IsSodaFinish = true;
    public static boolean IsKadaFinish = true;
    public static boolean IsWhiztoysFinish = true;
    public static boolean HaveSubject = false; //有主題的topic_code
    public static boolean IsUnbuiltCourses = false;
    public static boolean ExhibitionMode = false;
    public static boolean IsCheckPosition = true;
    /**
     * Read by getNextRecommendedCoursesItem; entries whose getVideoData() is null are never
     * returned from it.
     */
    public static ArrayList<RecommendedCoursesData> todayRecommendedCoursesList = new ArrayList<>();

    /**
     * Returns the entry after the one matching both video_code and the current video's type. If
     * there is no match, or the match is the last entry, it wraps to the first entry. Entries whose
     * video the phone does not hold are passed over, as the recommendation cards do. An empty
     * list, or one with no video on the phone, gives null.
     */
    public static RecommendedCoursesData getNextRecommendedCoursesItem(String video_code,VideoData nowAllVideoData) {
        // Set once the current video is matched, so the next entry that has a video becomes the
        // result.
        boolean IsNext = false;
        if (Global.todayRecommendedCoursesList.size() <= 0) {
            return null;
        }
        RecommendedCoursesData returnData = null;
        for (RecommendedCoursesData data : Global.todayRecommendedCoursesList) {
            // A null-video entry is skipped before both the fallback and the next-item checks, so
            // it can never be picked.
            if (data.getVideoData() == null) continue;
            // The first entry with a video is kept as the wrap-around result. For playable entries
            // A, B and C, a match on B returns C, while a match on C or no match returns A.
            if (returnData == null) returnData = data;
            if (IsNext) {
                returnData =  data;
                break;
            }
            // Both code and type must match, so the same video_code under another type does not
            // count. nowAllVideoData is dereferenced here, so it must be non-null whenever an
            // entry with a video exists.
            if(data.getVideo_code().contentEquals(video_code) && data.getVideo_type().contentEquals(nowAllVideoData.getVideoType()))
                IsNext = true;
        }
        return returnData;
    }

    /**
     * Formats as, for example, 2024-01-31 18:05:09, with hours on a 24-hour clock.
     */
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static float VideoTime = 0;
    public static int FeatureTimes = 1000; //強化次數 Default 1000
    public static  boolean BLERecordflag = false;
    public static String fw_version = "V1.0";
    public static  String communityName = "";
    public static int PlayMode = 0; //幾人遊玩模式, 0: 無
    /**
     * Shared device list that every BLE helper below scans by index. setStopSensor and
     * setStartSensor assign it a new list object.
     */
    public static List<BaseProtocol> baseProtocolList = new ArrayList<>();
    public static ArrayList<StringInt> ProtocolList = new ArrayList<>();
    public static boolean IsPingSuccess = false;
    /**
     * Stays -1 until updateNowWifiSpeed gets a successful response.
     */
    public static int networkResponseTime = -1;
    public static boolean wifiConnectedToHost = true;
    public static String nowTopic_code = ""; //目前在玩的topic_code
    public static class StringInt {
        public String mac_address;//MAC值
        public int count;//廣播次數

        public StringInt(String mac_address, int count) {
            this.mac_address = mac_address;
            this.count = count;
        }
    }

    public enum MultiplayerGameSate {Init, Pause, Game}
    /**
     * Starts as Init and changes only through setMultiplayerGameSate.
     */
    private static MultiplayerGameSate myMultiplayerGameSate = MultiplayerGameSate.Init;

    public static void setMultiplayerGameSate(MultiplayerGameSate state) {
        myMultiplayerGameSate = state;
    }

    public static MultiplayerGameSate getMultiplayerGameSate() {
        return myMultiplayerGameSate;
    }

    public static String get2DecimalPlaces(float originValue) {
        // The # before the point makes the integer digit optional. 3.14159f gives "3.14", but 0.5f
        // gives ".50" with no leading zero, and the separator follows the default locale.
        DecimalFormat df = new DecimalFormat("#.00");
        return df.format(originValue);
    }

    private static void updateNowWifiSpeed() {
        ApiConnection.testConnection(new ApiConnection.OnTestConnectionListener() {
            @Override
            public void onRequestSuccess(String responseTime) {
                // The response time arrives as text and is parsed as an int; a failure callback
                // leaves the previous value in place.
                networkResponseTime = Integer.parseInt(responseTime);
            }

            @Override
            public void onRequestFail(String content) {
            }

            @Override
            public void onNetworkOrServerFailed(String content) {
            }
        });
    }

    private static int checkActionLevel = 0;
    public static int memberWeeksID = 0;
    public static void setCheckActionLevel(int checkActionLevel) {
        Global.checkActionLevel = checkActionLevel;
    }
    public static int getCheckActionLevel() {
        return checkActionLevel;
    }

    //清空資料
    public static void clearBaseTrainingData() {
        // resetAnalysisData is static, so it runs once for each non-null entry, and not at all
        // when the list is empty.
        if (MyVariable.deBugMode) Log.d("Momo_debug", "clearBaseTrainingData Count:" + baseProtocolList.size());
        BaseProtocol object;
        for (int i = 0; i < baseProtocolList.size(); i++) {
            object = baseProtocolList.get(i);
            if (object != null) {
                object.setCorrectTimes(0);
                object.setCaloriesLevel(0.0f);
                object.setCorrectRate(0.0f);
                object.setPlayerCalories(0.0f);
                object.setPlayerScore(0);
                BaseProtocol.resetAnalysisData();
            }
        }
    }


    //依score由高到低回傳各order
    public static int[] getScoreOrder() {
        int temp = 0;
        int temp2 = 0;
        // Indexed by player order. Slot 0 starts at 99999, and orders 1 to 4 start at 0, so an
        // absent player keeps score 0.
        int[] rankOrder = {99999, 0, 0, 0, 0};//score
        // Runs parallel to rankOrder. Slot 0 carries 5, so with its high starting score it stays
        // at the front unless a connected device with order 0 overwrites that score.
        int[] order = {5, 1, 2, 3, 4};
        for (int i = 0; i < baseProtocolList.size(); i++) {
            if (baseProtocolList.get(i).isConnected()) {
                // Orders of 5 and above have no slot, so those devices are left out of the
                // ranking.
                if (baseProtocolList.get(i).getPlayerOrder() < 5) {
                    rankOrder[baseProtocolList.get(i).getPlayerOrder()] = baseProtocolList.get(i).getPlayerScore();
                }
            }
        }
        if (MyVariable.deBugMode) Log.d("global", "0623 score0=" + rankOrder[0] + ",score1=" + rankOrder[1] + ",score2=" + rankOrder[2] + ",score3=" + rankOrder[3] + ",score4=" + rankOrder[4]);
        boolean swap = true;
        // A descending bubble sort that swaps the order array in step with the scores. Scores 10,
        // 30, 0 and 20 for orders 1 to 4 give {5, 2, 4, 1, 3}. Equal scores are not swapped
        // because the test is strict, so the lower order stays ahead.
        while (swap) {
            swap = false;
            for (int j = 0; j < 4; j++) {
                if (rankOrder[j] < rankOrder[j + 1]) {
                    temp = rankOrder[j];
                    rankOrder[j] = rankOrder[j + 1];
                    rankOrder[j + 1] = temp;

                    temp2 = order[j];
                    order[j] = order[j + 1];
                    order[j + 1] = temp2;

                    swap = true;
                }
            }
        }
        return order;
    }

    //用ORDER 取 SPOZ
    public static BaseProtocol getBaseProtocolByOrder(int order) {
        // Returns the first device holding that order, or null when none does.
        for (int i = 0; i < baseProtocolList.size(); i++) {
            if (baseProtocolList.get(i).getPlayerOrder() == order) {
                if (MyVariable.deBugMode) Log.d("getBaseProtocolByOrder", "1108 size:" + baseProtocolList.size() + "    get(" + i + ")");
                return baseProtocolList.get(i);
            }
        }
        return null;
    }

    //用ORDER 取得引用
    public static float getCaloriesByOrder(int order) {
        for (int i = 0; i < baseProtocolList.size(); i++) {
            if (baseProtocolList.get(i).getPlayerOrder() == order) {
                return baseProtocolList.get(i).getPlayerCalories();
            }
        }
        // 0.0f is returned both for a missing order and for a player who has no calories yet.
        return 0.0f;
    }

    //用ORDER 取得引用
    public static int getScoreByOrder(int order) {
        for (int i = 0; i < baseProtocolList.size(); i++) {
            if (baseProtocolList.get(i).getPlayerOrder() == order) {
                return baseProtocolList.get(i).getPlayerScore();
            }
        }
        // As with calories, 0 is returned both for a missing order and for a real score of 0.
        return 0;
    }

    //非本次組隊的BLE來做斷線
    public static void DisconnectNoUseBLE(int TEAMNUM) {
        for (int i = 0; i < baseProtocolList.size(); i++) {
            int order = baseProtocolList.get(i).getPlayerOrder();
            // Order 0 means unpaired. With TEAMNUM 2, devices with order 0, 3 or 4 are
            // disconnected and dropped.
            if (order == 0 || order > TEAMNUM) {
                if (MyVariable.deBugMode) Log.d("global", "1112 DisconnectNoUseBLE disconnect");
                baseProtocolList.get(i).disconnect();
                baseProtocolList.get(i).setPlayerOrder(0);
                // After a removal the following entries shift down by one, so i-- makes the loop
                // look at the same index again.
                baseProtocolList.remove(i);
                i--;
            }
        }
    }

    //用MAC 找ORDER
    public static int getOrderByMac(String mac) {
        if (MyVariable.deBugMode) Log.d("Golbal", "robin getOrderByMac mac=" + mac);
        for (int i = 0; i < baseProtocolList.size(); i++) {
            if (mac.equals(baseProtocolList.get(i).getMacAddress())) {
                if (MyVariable.deBugMode) Log.d("Golbal", "robin getOrderByMac mac-1=" + baseProtocolList.get(i).getMacAddress());
                if (MyVariable.deBugMode) Log.d("Golbal", "robin getOrderByMac order=" + baseProtocolList.get(i).getPlayerOrder());
                return baseProtocolList.get(i).getPlayerOrder();
            }
        }
        // 0 is also the order of an unpaired device, so a missing MAC and an unpaired one look the
        // same to the caller.
        return 0;
    }

    //清空Training的listener
    public static void clearAllBLEListener() {
        if (MyVariable.deBugMode) Log.d("Golbal", "robin clearAllBLEListener");
        for (int i = 0; i < baseProtocolList.size(); i++) {
            baseProtocolList.get(i).setSPOZOnDataResponseListener(null);
        }
    }
    //清空Training的order
    public static void clearAllBLEOrder() {
        if (MyVariable.deBugMode) Log.d("Golbal", "robin clearAllBLEOrder");
        for (int i = 0; i < baseProtocolList.size(); i++) {
            baseProtocolList.get(i).setPlayerOrder(0);
        }
    }

    // 斷開並移除所有的BLE
    public static void DisconnectAllBLE() {
        if (MyVariable.deBugMode) Log.d("Golbal", "1127 robin DisconnectAllBLE");
        for (int i = 0; i < baseProtocolList.size(); i++) {
            if (MyVariable.deBugMode) Log.d("Golbal", "1127 i = " + i + ", connect = " + baseProtocolList.get(i).isConnected());
            if (MyVariable.deBugMode) Log.d("Golbal", "1127 address = " + baseProtocolList.get(i).getMacAddress());
            baseProtocolList.get(i).disconnect();
        }
        // Clears the list after disconnecting everything, so stale entries are not reused by
        // getBaseProtocol.
        baseProtocolList.clear();
    }

    public static BaseProtocol addBaseList(Context c, String mac_address) {
        // A MAC already in the list returns its existing object, which keeps its listeners and
        // order.
        BaseProtocol baseProtocol = getBaseProtocol(mac_address);
        //已存在List中的裝置不重新設定listener
        if (baseProtocol == null) {
            baseProtocol = new BaseProtocol(c, false, true);
            baseProtocol.setMacAddress(mac_address);
            // c must implement both BaseProtocol.OnConnectStateListener and
            // SPOZProtocol.OnDataResponseListener, or these casts throw ClassCastException.
            baseProtocol.setOnConnectStateListener((BaseProtocol.OnConnectStateListener) c);
            baseProtocol.setSPOZOnDataResponseListener((SPOZProtocol.OnDataResponseListener) c);
            baseProtocolList.add(baseProtocol);
        }
        return baseProtocol;
    }

    //CLEAR BaseProtocol
    public static boolean clearBaseProtocol(String mac_address) {
        if (MyVariable.deBugMode) Log.d("basepro", "1112 clearBaseProtocol");
        for (int i = 0; i < baseProtocolList.size(); i++) {
            // Only the first entry with this MAC is removed, and true reports that one was found.
            if (baseProtocolList.get(i).getMacAddress().equals(mac_address)) {
                if (baseProtocolList.get(i).isConnected()) {
                    baseProtocolList.get(i).disconnect();
                }
                baseProtocolList.remove(i);
                return true;
            }
        }
        return false;

    }

    //getBaseProtocol
    public static BaseProtocol getBaseProtocol(String mac_address) {
        for (int i = 0; i < baseProtocolList.size(); i++) {
            if (baseProtocolList.get(i).getMacAddress().equals(mac_address)) {
                return baseProtocolList.get(i);
            }
        }
        return null;
    }

    //取得第一個baseProtocol物件的macAddress若無則回傳null
    public static String getFirstBaseProtocolMac() {
        if(baseProtocolList.size() != 0) {
            return baseProtocolList.get(0).getMacAddress();
        }
        return null;
    }

    //getBaseProtocolID
    public static int getBaseProtocolID(String mac_address) {
        for (int i = 0; i < baseProtocolList.size(); i++) {
            if (baseProtocolList.get(i).getMacAddress().equals(mac_address)) {
                // The result is a position in the list, which shifts when entries are removed or
                // when the list is replaced.
                return i;
            }
        }
        return -1;
    }

    public static int getConnectNumber() {
        int count = 0;
        for (int i = 0; i < baseProtocolList.size(); i++) {
            // Counts live connections, while getPairCount counts entries with a non-zero order,
            // connected or not.
            if (baseProtocolList.get(i).isConnected()) {
                count++;
            }
        }
        return count;
    }

    //有多少個配對
    public static int getPairCount() {
        int count = 0;
        for (int i = 0; i < baseProtocolList.size(); i++) {
            if (baseProtocolList.get(i).getPlayerOrder() != 0) {
                count++;
            }
        }
        return count;
    }

    //clearSensorLight
    public static void setClearSensorLight() {
        if (MyVariable.deBugMode) {
            Log.d("Momo_debug", "setClearSensorLight Count:" + baseProtocolList.size());
        }
        for (int i = 0; i < baseProtocolList.size(); i++) {
            if (baseProtocolList.get(i).isConnected()) {
                // Only connected devices get light mode 0 and then clearLight.
                baseProtocolList.get(i).CMD_setSensorLightMode(0);
                baseProtocolList.get(i).clearLight();
            }
        }
    }


    //StopSensor
    public static void setStopSensor() {
        List<BaseProtocol> sensorList = new ArrayList<>();
        // origin refers to the same list object as baseProtocolList, so origin.get(j) is the same
        // entry as baseProtocolList.get(j).
        List<BaseProtocol> origin = baseProtocolList;
        if (MyVariable.deBugMode) {
            Log.d("Momo_debug", "StopSensor originCount:" + baseProtocolList.size());
        }
        for (int j = 0; j < baseProtocolList.size(); j++) {
            if (baseProtocolList.get(j).isConnected()) {
                baseProtocolList.get(j).CMD_stopSensorData();
                baseProtocolList.get(j).setLightByOrder();
                sensorList.add(baseProtocolList.get(j));
            } else {
                // A device that is not connected still gets disconnect() so its connection object
                // is closed before it is left out of the new list.
                origin.get(j).disconnect();
            }
        }
        if (MyVariable.deBugMode) {
            Log.d("Momo_debug", "StopSensor senserCount:" + sensorList.size());
        }
        // Only devices that were connected survive. Code holding the old list keeps seeing the
        // entries that were dropped.
        baseProtocolList = sensorList;
    }

    /**
     * 多人用
     */
    public static void removeOtherSensor() {
        List<BaseProtocol> sensorList = baseProtocolList;
        if (MyVariable.deBugMode) {
            Log.d("Momo_debug", "PlayMode: " + PlayMode);
        }
        if (MyVariable.deBugMode) {
            Log.d("Momo_debug", "removeOtherSensor sensor:" + sensorList.size());
        }
        if (PlayMode == -1) {
            //如果是選擇多少人模式就return
            return;
        }
        // Devices at index PlayMode and above are disconnected but stay in the list, so the size
        // logged afterward is unchanged. With PlayMode 2 and four devices, indexes 3 and 2 are
        // disconnected. A PlayMode larger than the list runs no iterations.
        if (PlayMode != sensorList.size()) {
            for (int i = sensorList.size() - 1; i >= PlayMode; i--) {
                if (sensorList.get(i).isConnected()) {
                    sensorList.get(i).disconnect();
                }
            }
        }
        if (MyVariable.deBugMode) {
            Log.d("Momo_debug", "removeOtherSensor final sensor:" + sensorList.size());
        }
    }
    public static void setStopSensor1() {
        // Same commands as setStopSensor, but nothing is disconnected and the list is kept as it
        // is.
        for (int j = 0; j < baseProtocolList.size(); j++) {
            if (baseProtocolList.get(j).isConnected()) {
                baseProtocolList.get(j).CMD_stopSensorData();
                baseProtocolList.get(j).setLightByOrder();
            }
        }
    }

    //StartSensor
    public static void setStartSensor() {
        List<BaseProtocol> sensorList = new ArrayList<>();
        List<BaseProtocol> origin = baseProtocolList;
        if (MyVariable.deBugMode) {
            Log.d("Momo_debug", "StartSensor originCount:" + baseProtocolList.size());
        }
        for (int j = 0; j < baseProtocolList.size(); j++) {
            if (baseProtocolList.get(j).isConnected()) {
                // The frequency code is set before data reading starts, so the first readings come
                // at the chosen rate.
                baseProtocolList.get(j).CMD_setSensorDataFrequency(getDataFrequency());//資料頻率設定
                baseProtocolList.get(j).CMD_readSensorData();
                baseProtocolList.get(j).clearLight();//清燈
                sensorList.add(baseProtocolList.get(j));
            } else {
                origin.get(j).disconnect();
            }
        }
        if (MyVariable.deBugMode) {
            Log.d("Momo_debug", "StartSensor senserCount:" + sensorList.size());
        }
        // As in setStopSensor, the list is replaced by one holding only the connected devices.
        baseProtocolList = sensorList;
    }

    public static void setStartSensor1() {
        if (MyVariable.deBugMode) {
            Log.d("Momo_debug", "originCount:" + baseProtocolList.size());
        }

        for (int j = 0; j < baseProtocolList.size(); j++) {
            if (baseProtocolList.get(j).isConnected()) {
                baseProtocolList.get(j).CMD_setSensorDataFrequency(getDataFrequency());//資料頻率設定
                baseProtocolList.get(j).CMD_readSensorData();
                baseProtocolList.get(j).clearLight();//清燈
            }
        }
    }
    public static int getDataFrequency() {
        // SpozStatus is checked first, so it takes priority over playerMode; a playerMode above 2
        // gives 3, and anything else gives 0.
        if (MyVariable.SpozStatus == 1) {
            //如果是handle
            return 2;
        } else if (MyVariable.playerMode > 2) {
            //如果是多人模式
            return 3;
        } else {
            return 0;
        }
    }

    public static boolean getVideoCanPlay(Uri uri,VideoData videoData){

        MediaPlayer mp = MediaPlayer.create(MyVariable.NowActivity, uri);
        // MediaPlayer.create returns null when the media cannot be opened, which counts as not
        // playable.
        if(null == mp){
            if(MyVariable.deBugMode) Log.d("videoPlay","MediaPlayer is null");
            return false;
        }
        int duration = mp.getDuration();
        // Released right after reading the duration, since only the length is needed.
        mp.release();
        int fromVideoData_time = videoData.getYoutubeEndTime();
        String minutes =String.format("%d", TimeUnit.MILLISECONDS.toMinutes(duration));
        String seconds = String.format("%d" ,TimeUnit.MILLISECONDS.toSeconds(duration) -TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
        // Rebuilds the length in whole seconds from minutes plus leftover seconds, dropping the
        // milliseconds. 125400 ms gives 2 and 5, which is 125. The video plays only if this equals
        // getYoutubeEndTime() exactly.
        int fromFile_time = Integer.valueOf(minutes)*60+Integer.valueOf(seconds);
        if(fromVideoData_time != fromFile_time){
            if (MyVariable.deBugMode) Log.d("videoPlay","MediaPlayer length not same");
            return false;
        }
        if (MyVariable.deBugMode) Log.d("videoPlay",String.format("%d min, %d sec",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))));
        return true;
    }

    public static void deleteDownloadFail(String topic_code,Context context){
        //get VideoData form topic_code
        VideoDataDB videoDataDB = new VideoDataDB(context);
        // getNoVideoData supplies the records for this topic whose files are removed.
        List<VideoData> videoDataList = videoDataDB.getNoVideoData(topic_code);
        //delete file
        String path = context.getFilesDir().getAbsolutePath() + "/videoData";
        for (VideoData data:videoDataList){
            // Files are named after the record's pk, so pk 42 maps to videoData/42-video.mp4 under
            // the app's files directory.
            String mp4FileName = data.getPk() + "-video.mp4";
            File file = new File(path + "/" + mp4FileName);
            if (file.exists()) {
                // The result of delete() is not checked, and files that do not exist are skipped.
                file.delete();
            }
        }
    }

    public static String getBase64(String input) {
        String base64 = "";
        try {
            byte[] data = input.getBytes("UTF-8");
            // Base64.DEFAULT breaks lines every 76 characters, so the newlines are stripped to
            // give a single line.
            base64 = Base64.encodeToString(data, Base64.DEFAULT).replace("\n", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The padding is dropped too, so "ab" encodes to "YWI=" and is returned as "YWI". An
        // encoding failure returns an empty string.
        return base64.replace("=", "");
    }

    //使用者account
    public static String account_ = "";
    public static String memberCode_ = "";
    public static void setAccount(String acc) {
        account_ = acc;
    }

    //--------------------------BRAINRICH--------------------------
    private static int BrainrichCount = 0;
    private static String BrainrichText = "";
    public static void setBrainrichString(String json, int count) {
        if(MyVariable.deBugMode) Log.w("0409", "Brainrich=" + json);
        BrainrichCount = count;
        BrainrichText = json;
    }
    public static String getBrainrichString(){
        // The count is written as a quoted string, while the stored text goes in after "data":
        // without quotes, so it must already be JSON text.
        return "{"+"\"count\":"+ "\"" +BrainrichCount+"\"" + "," +"\"account\":"+ "\"" +account_+"\"" + "," +
                "\"memberCode\":"+ "\"" +memberCode_+"\"" + "," +"\"data\":"+BrainrichText+"}";
    }
    //--------------------------
    //--------------------------WHIZTOYS--------------------------
    private static int WhiztoysCount = 0;
    private static String WhiztoysText = "";
    public static void setWhiztoysString(String text,int count) {
        WhiztoysText = text;
        WhiztoysCount = count;
    }
    public static String getWhiztoysString(){
        return "{"+"\"count\":"+ "\"" +WhiztoysCount+"\"" + "," +"\"account\":"+ "\"" +account_+"\"" + "," +
                "\"memberCode\":"+ "\"" +memberCode_+"\"" + "," +"\"data\":"+WhiztoysText+"}";
    }
    //--------------------------

    //--------------------------MeSODA--------------------------
    private static int MeSodaCount = 0;
    private static String MeSodaText = "";
    public static void setMeSODAString(String text,int count) {
        MeSodaCount = count;
        MeSodaText = text;
    }
    public static String getMeSODAString(){
        return "{"+"\"count\":"+ "\"" +MeSodaCount+"\"" + "," +"\"account\":"+ "\"" +account_+"\"" + "," +
                "\"memberCode\":"+ "\"" +memberCode_+"\"" + "," +"\"data\":"+MeSodaText+"}";
    }
    //--------------------------
    //--------------------------SODA--------------------------
    public static boolean typeIsBigSoda = false; //small:false big:true

    private static int SodaCount = 0;
    private static String SodaText = "";
    public static void setSODAString(String text,int count) {
        SodaCount = count;
        SodaText = text;
        // Also overwrites the MeSODA fields, so getMeSODAString returns this data until
        // setMeSODAString is called.
        MeSodaCount = count;
        MeSodaText = text;
    }
    public static String getSODAString(){
        return "{"+"\"count\":"+ "\"" +SodaCount+"\"" + "," +"\"account\":"+ "\"" +account_+"\"" + "," +
                "\"memberCode\":"+ "\"" +memberCode_+"\"" + "," +"\"data\":"+SodaText+"}";
    }
    //--------------------------
    //--------------------------K.A.D.A--------------------------
    private static int KadaCount = 0;
    private static String KadaText = "";
    public static void setKadaString(String text,int count) {
        KadaCount = count;
        KadaText = text;
    }
    public static String getKadaString(){
        return "{"+"\"count\":"+ "\"" +KadaCount+"\"" + "," +"\"account\":"+ "\"" +account_+"\"" + "," +
                "\"memberCode\":"+ "\"" +memberCode_+"\"" + "," +"\"data\":"+KadaText+"}";
    }
    //--------------------------

    public static boolean haveBrainRich = false;
    public static boolean haveSODA_S = false;
    public static boolean haveKada = false;
    public static boolean haveSPOZ = false;
    public static boolean haveWhiztoys = false;

    public static boolean IsCommunity = true;

    public static int getDetectScore(int key){
        // Maps keys 1 through 5 to scores 5 through 1, so key 2 gives 4; any other key gives 0.
        switch (key) {
            case 1:
                return 5;
            case 2:
                return 4;
            case 3:
                return 3;
            case 4:
                return 2;
            case 5:
                return 1;
            default:
                return 0;
        }
    }

}
