/*
 * Tracks one player's motion-sensor readings during a video workout and turns each received hex
 * message into score, calories, hit level and running max/average statistics. putScanMessage
 * queues messages with their time and RSSI, and getSixAxis later passes each new one to
 * setMessage. setMessage decodes six signed 16-bit values, skips near-static readings, and
 * compares the rest against reference samples loaded by setCharacteristic inside a time window
 * around the message time. A match sets the hit level, adds weighted, RSSI-boosted points and
 * counts a correct time, while calories grow per in-window sample and from acceleration size.
 * setMemberData or setReset must run before the XyzData getters and before scoring, since those
 * getters write into index 0 and calCalories reads the member's weight.
 */
package com.belnezo.spoz.data;

import android.util.Log;

import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.protocol.GlobalCommunity;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class BindPlayerData implements Serializable {

    private static String TAG = "BindPlayerData";
    /**
     * The minimum message length in setMessage is (7 * 3) * 2 + 8 = 50 characters, which is also
     * the end index of the sensor substring it cuts out.
     */
    private static final int SENSOR_DATALENGH = 7;

    //======== Anylisys  ========================//
    private int AnylisysCount = 0;
    /**
     * getSensorOffset picks one of these as the largest allowed gap between the reference gyro
     * value and the user's roll for a sample to count as a match.
     */
    private static final int SENSOROFFSET_NORMAL = 1000;
    private static final int SENSOROFFSET_EASY = 1000;
    private static final int SENSOROFFSET_HARD = 1000;

    /**
     * getTimeOffset picks one of these as the half-width of the matching window around a message's
     * video time, e.g. 2.25 around time 10 gives 7.75 to 12.25.
     */
    private static final float TIMEOFFSET_NORMAL = 2f;
    private static final float TIMEOFFSET_EASY = 2.25F;
    private static final float TIMEOFFSET_HARD = 1.75F;

    private static final int DIFFICULT_EASY = 0;
    private static final int DIFFICULT_NORMAL = 1;
    private static final int DIFFICULT_HARD = 2;

    // Weighting thresholds per video sampling level
    private static int[][] startLevel = {

            {0, 0, 0, 0, 99999, 0, 0, 0},

            {500, 2000, 3000, 4000, 5000, 6000, 7000, 8500},

            {50, 200, 500, 1000, 2000, 3000, 4000, 5000},

            {400, 1000, 2000, 3000, 5000, 7000, 9000, 13500},

            {350, 1000, 2000, 3000, 4000, 6000, 8000, 11000},

            {400, 1000, 3000, 5000, 8000, 10000, 12000, 15000},

            {1000, 3000, 7000, 10000, 15000, 20000, 25000, 30000},

    };

    /**
     * Stays null until setCharacteristic runs, and setMessage does no matching while it is null;
     * gyroData and gsensorData hold three values per timeData entry, read at i * 3 + axis.
     */
    private float[] timeData=null;
    private double[] gyroData;
    private double[] gsensorData;
    private float playerScore = 0;
    private float playerCalories = 0;
    private float caloriesLevel = 0;
    private int CorrectTimes = 0;
    /**
     * Only index 0 is read in the shown code: it is the timeData index where the next window
     * search starts, it never moves backwards during a session, and setReset sets it back to 0.
     */
    private int[] timeReadCounter = {0, 0, 0, 0, 0};
    /**
     * Six slots in the order accel x, y, z, then rotation x, y, z, filled by calAnalysysData with
     * absolute values.
     */
    private double[] maxSensorData = {0,0,0,0,0,0};
    private double[] avgSensorData = {0,0,0,0,0,0};
    private int HitLevel = 0;
    private int difficulty = 0;
    /**
     * Each list holds exactly one XyzData at index 0 once setMemberData or setReset has run, and
     * the getters overwrite that entry in place.
     */
    private ArrayList<XyzData> maxGsensor = new ArrayList<>();
    private ArrayList<XyzData> maxGyroscope = new ArrayList<>();
    private ArrayList<XyzData> AvgGsensor = new ArrayList<>();
    private ArrayList<XyzData> AvgGyroscope = new ArrayList<>();
    private MemberData memberData;
    private int videoSamplingLevel = 0;

    public enum RANKING_STATE{
        RankRise,
        RankingDrop,
        RankUnchanged
    }

    private int ranking;
    private RANKING_STATE nowRankingState = RANKING_STATE.RankUnchanged;

    /**
     * IsLock makes a nested call to getSixAxis return at once; nowAxisPosition is the first
     * axisValues index not yet passed to setMessage.
     */
    private boolean IsLock = false;
    private int nowAxisPosition = 0;
    private ArrayList<SixAxisValue> axisValues = new ArrayList<>();


    //========Multiplayer GameMode===================//
    private ArrayList<AI_RawData> ai_rawDataList = new ArrayList<>();
    /**
     * scanCount and RSSI_ count messages and sum their absolute RSSI since the last
     * setResetScanCount, feeding getAvgRSSI; setReset leaves them alone.
     */
    private int scanCount=0;
    private int RSSI_=0;

    /**
     * Holds System.currentTimeMillis() from the last queued message or reset; getLastUpdateSec
     * turns the elapsed time into seconds.
     */
    private long lastUpdateSec = 0;

    /**
     * The previous reading used by checkStatic; all zeros means no reading has been seen since
     * reset, so the next one counts as static.
     */
    private double[] lastSensor = {0,0,0,0,0,0};

    public void setVideoSamplingLevel(int level){
        videoSamplingLevel = level;
    }

    /**
     * Also resets the four XyzData lists to one zeroed entry each, which the getters need; clear
     * and removeAll have the same effect here.
     */
    public void setMemberData(MemberData data) {
        memberData = data;

        maxGsensor.clear();
        XyzData xdata = new XyzData("0.0", "0.0", "0.0");
        maxGsensor.add(xdata);

        maxGyroscope.clear();
        XyzData zdata = new XyzData("0.0", "0.0", "0.0");
        maxGyroscope.add(zdata);

        AvgGsensor.clear();
        XyzData fdata = new XyzData("0.0", "0.0", "0.0");
        AvgGsensor.add(fdata);

        AvgGyroscope.removeAll(AvgGyroscope);
        XyzData lastdata = new XyzData("0.0", "0.0", "0.0");
        AvgGyroscope.add(lastdata);
    }

    public void setNowRanking(int ranking){
        this.ranking = ranking;
    }

    /**
     * A smaller new number gives RankingDrop and a larger one RankRise, e.g. 5 to 3 gives
     * RankingDrop; the state stays set until getNowRankingState reads it.
     */
    public void setUpdateRanking(int newRanking) {
        if (ranking == newRanking) {
            nowRankingState = RANKING_STATE.RankUnchanged;
        } else if (ranking > newRanking) {
            nowRankingState = RANKING_STATE.RankingDrop;
        } else if (ranking < newRanking) {
            nowRankingState = RANKING_STATE.RankRise;
        }

        ranking = newRanking;
    }

    /**
     * Returns the pending state and clears it to RankUnchanged, so each ranking change is reported
     * to one caller once.
     */
    public RANKING_STATE getNowRankingState(){
        RANKING_STATE state = nowRankingState;
        nowRankingState = RANKING_STATE.RankUnchanged;
        return state;
    }

    public MemberData getMemberData() {
        return memberData;
    }

    public void setDifficulty(int level) {
        difficulty = level;
    }

    /**
     * Clears per-session score, calories, statistics, raw AI data and queued messages, and
     * restarts the timer; timeData, memberData, ranking and the scan counters are kept.
     */
    public void setReset() {
        playerScore = 0;
        playerCalories = 0;
        caloriesLevel = 0;
        AnylisysCount = 0;
        HitLevel = 0;
        difficulty = 0;
        CorrectTimes = 0;
        lastSensor = new double[]{0,0,0,0,0,0};

        maxGsensor.clear();
        XyzData xdata = new XyzData("0.0", "0.0", "0.0");
        maxGsensor.add(xdata);

        maxGyroscope.clear();
        XyzData zdata = new XyzData("0.0", "0.0", "0.0");
        maxGyroscope.add(zdata);

        AvgGsensor.clear();
        XyzData fdata = new XyzData("0.0", "0.0", "0.0");
        AvgGsensor.add(fdata);

        AvgGyroscope.clear();
        XyzData lastdata = new XyzData("0.0", "0.0", "0.0");
        AvgGyroscope.add(lastdata);

        for (int i = 0; i < timeReadCounter.length; i++) {
            timeReadCounter[i] = 0;
        }

        for (int i = 0; i < maxSensorData.length; i++) {
            maxSensorData[i] = 0;
            avgSensorData[i] = 0;
        }

        ai_rawDataList.clear();


        axisValues.clear();
        nowAxisPosition = 0;
        updateCurrentlySec();

    }

    /**
     * Only queues the message, so scoring happens on the next getSixAxis call; memberData must be
     * set when debug logging is on, because it is read for the log line.
     */
    public void putScanMessage(Float time, String msg, int rssi_) {
        SixAxisValue axisValue = new SixAxisValue();
        axisValue.time = time;
        axisValue.message = msg;
        axisValue.rssi_ = Math.abs(rssi_);
        axisValues.add(axisValue);
        scanCount++;
        updateCurrentlySec();

        RSSI_ = Math.abs(rssi_)+RSSI_;

        if(MyVariable.deBugMode)
            Log.d("beaconTest",memberData.getBlePair()+": "+scanCount);
    }

    /**
     * Integer division, e.g. a sum of 130 over 2 scans gives 65; returns 0 when nothing has been
     * scanned.
     */
    public int getAvgRSSI() {
        if (RSSI_ > 0 && scanCount != 0) {
            return RSSI_ / scanCount;
        } else {
            return 0;
        }
    }

    public int getScanCount() {
        return scanCount;
    }

    public void setResetScanCount() {
        RSSI_ = 0;
        scanCount =0;
    }
    private void updateCurrentlySec(){
        lastUpdateSec = System.currentTimeMillis();
    }

    /**
     * For example, 2500 ms since the last update gives 2.5.
     */
    public float getLastUpdateSec(){
        return (float)(System.currentTimeMillis() - lastUpdateSec)/1000;
    }

    private class SixAxisValue {
        public float time = 0;
        public String message = "";
        public int rssi_ = 0;
    }

    /**
     * Each queued message goes to setMessage once: the loop reads the list size on each pass, then
     * nowAxisPosition moves to the end so later calls start after the last handled entry.
     */
    public void getSixAxis() {

        if(IsLock)
            return;

        IsLock = true;
        if(nowAxisPosition == axisValues.size()) {
            IsLock = false;
            return;

        }
        else {
            for(int i = nowAxisPosition; i < axisValues.size(); i++) {
                SixAxisValue axisValue = axisValues.get(i);
                setMessage(axisValue.time,axisValue.message,axisValue.rssi_);
            }
        }

        nowAxisPosition = axisValues.size();
        IsLock = false;
    }

    /**
     * Waits 7000 ms, then drains the queue through getSixAxis about once a second until
     * GlobalCommunity.videoIsEnd becomes true.
     */
    private class UpdatePerSec implements Runnable {

        @Override
        public void run() {
            try {
                Thread.sleep(7000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            while(!GlobalCommunity.videoIsEnd) {
                getSixAxis();

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns false only when time equals 1; every other path returns true, and every path that
     * finds no match sets the hit level to 0.
     */
    public boolean setMessage(Float time, String message, int rssi_) {
        // With argument 0 the switch takes the easy case, giving a gyro limit of 1000 here and a
        // time window of 2.25 below.
        double offSet = getSensorOffset(0);
        float timeStandardOffSet = 0;

        if(time==1)
            return false;

        // Needs at least 50 characters; characters 26 to 49 are 24 hex digits, two bytes for each
        // of six axes.
        if (message.length() >= ((SENSOR_DATALENGH * 3) * 2 + 8)) {
            String sensor_string = message.substring(26, 50);

            // An all-zero payload is treated as no movement and skips static detection, statistics
            // and matching.
            if(sensor_string.equals("000000000000000000000000"))
            {
                setHitLevel(0);
                return true;
            }

            if (timeData != null) {

                if (MyVariable.deBugMode)
                    Log.d("SHOW_", "VideoTime:" + time + "   " + memberData.getBlePair() + ": " + sensor_string);

                timeStandardOffSet = getTimeOffset(0);

                Double[] userSensorData = getUserSensorData(sensor_string);

                // The signed values are recorded for the AI data before any absolute values are
                // taken.
                setAI_RawData(time, userSensorData);

                // checkStatic also stores this reading as the previous one, so the first reading
                // after a reset always counts as static.
                if (checkStatic(userSensorData[0], userSensorData[1], userSensorData[2], userSensorData[3], userSensorData[4], userSensorData[5], 200.0)) {
                    if (MyVariable.deBugMode)
                        Log.d("SHOW_", "VideoTime:" + time + "   " + memberData.getBlePair() + " 是靜止");
                    /* Not Hit, so not calculate by video*/
                    setHitLevel(0);
                    return true;
                } else {
                    if (MyVariable.deBugMode)
                        Log.d("TEST_gsensor", "VideoTime:" + time + "   " + memberData.getBlePair());

                    // Statistics and calories use absolute values, while matching below uses the
                    // signed readings.
                    setAnalysysData(Math.abs(userSensorData[0]), Math.abs(userSensorData[1]), Math.abs(userSensorData[2]), Math.abs(userSensorData[3]), Math.abs(userSensorData[4]), Math.abs(userSensorData[5]));
                    addCaloriesByGensor(Math.abs(userSensorData[0]), Math.abs(userSensorData[1]), Math.abs(userSensorData[2]));

                    // Assumes timeData is in ascending order: samples before the window move the
                    // start index on and are skipped, and the first sample past the window ends
                    // the search. E.g. time 10 with offset 2.25 compares only samples from 7.75 to
                    // 12.25.
                    for (int i = timeReadCounter[0]; i < timeData.length; i++) {
                        if (timeData[i] > time + timeStandardOffSet) {
                            if (MyVariable.deBugMode)
                                Log.d("TEST_gsensor", "1203 time out timeData[i]=" + timeData[i]);
                            timeReadCounter[0] = i;
                            break;
                        }

                        if (timeData[i] < time - timeStandardOffSet) {
                            timeReadCounter[0] = i;

                            if (MyVariable.deBugMode)
                                Log.d("TEST_gsensor", "1203 contiune i=" + i);
                            continue;
                        }

                        if (MyVariable.deBugMode)
                            Log.d("TEST_gsensor", "1203 進行比對");

                        double gyrodata, gsensordata_x, gsensordata_y, gsensordata_z;
                        // The square root of a square is the absolute difference, so gyrodata is
                        // |reference gyro x - user roll|.
                        gyrodata = Math.sqrt(Math.pow((gyroData[i * 3 + 0]) - userSensorData[3], 2));
                        // Runs for every in-window sample before the match test, so a message
                        // whose window covers several samples adds calories several times.
                        calCalories(1f);
                        gsensordata_x = Math.sqrt(Math.pow((gsensorData[i * 3 + 0]) - userSensorData[0], 2));

                        if (MyVariable.deBugMode)
                            Log.d("TEST_gsensor", "gsensordata_x:" + gsensordata_x + "  gsensorData:" + gsensorData[i * 3 + 0] + "  userSensor:" + userSensorData[0]);

                        gsensordata_y = Math.sqrt(Math.pow((gsensorData[i * 3 + 1]) - userSensorData[1], 2));
                        if (MyVariable.deBugMode)
                            Log.d("TEST_gsensor", "gsensordata_y:" + gsensordata_y + "  gsensorData:" + gsensorData[i * 3 + 1] + "  userSensor:" + userSensorData[1]);

                        gsensordata_z = Math.sqrt(Math.pow((gsensorData[i * 3 + 2]) - userSensorData[2], 2));
                        if (MyVariable.deBugMode)
                            Log.d("TEST_gsensor", "gsensordata_z:" + gsensordata_z + "  gsensorData:" + gsensorData[i * 3 + 2] + "  userSensor:" + userSensorData[2]);

                        // Magnitude of the three rotation values, e.g. (300, 400, 0) gives 500;
                        // getWeighted turns it into the weight.
                        double userData = Math.sqrt(Math.pow(userSensorData[3], 2) + Math.pow(userSensorData[4], 2) + Math.pow(userSensorData[5], 2));
                        if (MyVariable.deBugMode)
                            Log.d("TEST_gsensor", "gsensordata_user:" + userData);

                        // A sample whose gap is above the limit is skipped without moving the
                        // start index, so the next message can try it again.
                        if (gyrodata > offSet) {
                            continue;
                        } else {
                            if (MyVariable.deBugMode)
                                Log.d("action", "1203 " + memberData.getName_Ecode() + " i=" + i + ",got score level=" + getHitLevel(timeData[i], time, timeStandardOffSet));

                            // Moving past the matched sample stops it matching again, also at the
                            // last index.
                            timeReadCounter[0] = i + 1;

                            float Weighted = getWeighted(userData);

                            if (MyVariable.deBugMode)
                                Log.d("TEST_gsensor", "加權：" + Weighted);

                            // Must run before setPlayerScore, which reads the hit level set here.
                            setHitLevel(getHitLevel(timeData[i], time, timeStandardOffSet));

                            setPlayerScore(rssi_, Weighted);

                            setCorrectTimes(getCorrectTimes() + 1);

                            return true;

                        }
                    }
                }

                // Reached when no sample in the window matched.
                setHitLevel(0);
                return true;

            }
        }
        setHitLevel(0);
        return true;
    }

    /**
     * Thresholds come from the startLevel row for videoSamplingLevel, which must be 0 to 6 or the
     * index throws. For row 2, a magnitude of 600 fails 50, 200 and 500 and passes 1000, giving
     * 0.6; any magnitude at or above the last threshold gives 0. Row 0 gives 1.0 for every value
     * from 0 up to 99999.
     */
    private float getWeighted(double userData) {
        if (userData < startLevel[videoSamplingLevel][0]) {
            return 0f;
        } else if (userData < startLevel[videoSamplingLevel][1]) {
            return 0.2f;
        } else if (userData < startLevel[videoSamplingLevel][2]) {
            return 0.4f;
        } else if (userData < startLevel[videoSamplingLevel][3]) {
            return 0.6f;
        } else if (userData < startLevel[videoSamplingLevel][4]) {
            return 1.0f;
        } else if (userData < startLevel[videoSamplingLevel][5]) {
            return 1.2f;
        } else if (userData < startLevel[videoSamplingLevel][6]) {
            return 1.4f;
        } else if (userData < startLevel[videoSamplingLevel][7]) {
            return 1.6f;
        } else
            return 0f;
    }

    //=====Score====//
    public void calCalories(float time) {

        // Adds nothing until Global.VideoTime is above 1.
        if(Global.VideoTime<=1)
        {
            return;
        }

        /* MET * (體重/2) * 時間(小時) = 熱量消耗 */
        float MET = 3f + ((float) (difficulty - 1) / 0.5f) * 0.25f;
        // MET is 2.5, 3 and 3.5 for difficulty 0, 1 and 2; a weight of 0 is taken as 60.
        int weight = memberData.getWeight();
        // time is converted to hours, e.g. time 1, weight 60 and difficulty 1 give 1 / 3600 / 2 *
        // 60 * 3 = 0.025.
        float calCalories = (time / (60f * 60f))/2 * ((weight == 0 ? 60 : weight)) * MET;
        // Folds in the pending amount from addCaloriesByGensor and then clears it, so each amount
        // is counted once.
        float addCal = getPlayerCalories()+getCaloriesLevel()+calCalories;

        setCaloriesLevel(0f);
        setPlayerCalories(addCal);
    }

    public float getCaloriesLevel(){
        return caloriesLevel;
    }

    public void setCaloriesLevel(float value){
        caloriesLevel = value;
    }

    public float getPlayerCalories(){
        return playerCalories;
    }

    public void setPlayerCalories(float value){
        playerCalories = value;
    }

    /**
     * Adds the hit level's detect score times weight times the RSSI bonus; a weight of 0 or a hit
     * level of 0 gives whatever Global.getDetectScore returns multiplied by zero weight, so a 0
     * weight always adds nothing.
     */
    public void setPlayerScore(int rssi_, float Weighted) {

        double point = Global.getDetectScore(getHitLevel())
                *Weighted
                *getBonusPoints(rssi_);

        if (MyVariable.deBugMode)
            Log.d("TEST_gsensor", "point:" + point);

        playerScore = Global.getDetectScore(getHitLevel()) * Weighted * getBonusPoints(rssi_) + playerScore;

        if (MyVariable.deBugMode)
            Log.d("TEST_gsensor", "playerScore:" + playerScore);

    }

    /**
     * The cast drops the fraction, e.g. 12.9 gives 12.
     */
    public int getPlayerScore() {

        return (int) playerScore;
    }

    private void setHitLevel(int hit_level) {
        HitLevel = hit_level;
    }

    public int getHitLevel() {
        return HitLevel;
    }

    public int getCorrectTimes() {
        return CorrectTimes;
    }

    public void setCorrectTimes(int times) {
        CorrectTimes = times;
    }

    /**
     * Records only while the multiplayer state is Game; the list grows until setReset clears it.
     */
    private void setAI_RawData(Float videoTime, Double[] mSensorData) {
        if (Global.getMultiplayerGameSate()
                == Global.MultiplayerGameSate.Game) {
            AI_RawData ai_rawData = new AI_RawData();
            ai_rawData.setTIME(videoTime);
            ai_rawData.setUserSensor(mSensorData);
            ai_rawDataList.add(ai_rawData);
        }
    }

    /**
     * Updates statistics without scoring, but it reads and replaces the same previous reading as
     * setMessage, so the two affect each other's static test.
     */
    public void setFixAnalysysData(double gsensor_x,double gsensor_y,double gsensor_z,double gyro_x,double gyro_y,double gyro_z){
        double offSet = 200;

        if (checkStatic(gsensor_x, gsensor_y, gsensor_z, gyro_x, gyro_y, gyro_z, offSet)) {
            /* Not Hit, so not calculate by video*/
        }else{
            calAnalysysData(Math.abs(gsensor_x),Math.abs(gsensor_y),Math.abs(gsensor_z),Math.abs(gyro_x),Math.abs(gyro_y),Math.abs(gyro_z));
        }



    }

    /**
     * The maxima start at 0, so callers pass absolute values; the running mean counts only
     * readings that reach this method.
     */
    public void calAnalysysData(double gsensor_x,double gsensor_y,double gsensor_z,double g_x,double g_y,double g_z) {
        if (gsensor_x > maxSensorData[0]) {
            maxSensorData[0] = gsensor_x;
        }
        if (gsensor_y > maxSensorData[1]) {
            maxSensorData[1] = gsensor_y;
        }
        if (gsensor_z > maxSensorData[2]) {
            maxSensorData[2] = gsensor_z;
        }
        if (g_x > maxSensorData[3]) {
            maxSensorData[3] = g_x;
        }
        if (g_y > maxSensorData[4]) {
            maxSensorData[4] = g_y;
        }
        if (g_z > maxSensorData[5]) {
            maxSensorData[5] = g_z;
        }
        // This is a running mean. For example, an average of 10 over 1 sample plus a new 20 gives
        // 15. Each instance keeps its own AnylisysCount.
        avgSensorData[0] = (avgSensorData[0] * AnylisysCount + gsensor_x) / (AnylisysCount + 1);
        avgSensorData[1] = (avgSensorData[1] * AnylisysCount + gsensor_y) / (AnylisysCount + 1);
        avgSensorData[2] = (avgSensorData[2] * AnylisysCount + gsensor_z) / (AnylisysCount + 1);
        avgSensorData[3] = (avgSensorData[3] * AnylisysCount + g_x) / (AnylisysCount + 1);
        avgSensorData[4] = (avgSensorData[4] * AnylisysCount + g_y) / (AnylisysCount + 1);
        avgSensorData[5] = (avgSensorData[5] * AnylisysCount + g_z) / (AnylisysCount + 1);

        AnylisysCount++;
    }

    /**
     * The fields end up referring to the caller's arrays, so changes the caller makes later are
     * seen here; setReset does not clear them.
     */
    public void setCharacteristic(float[] timeData, double[] gyroData, double[] gsensorData) {
        this.timeData = new float[timeData.length];
        this.gyroData = new double[timeData.length * 3];
        this.gsensorData = new double[timeData.length * 3];
        this.timeData = timeData;
        this.gyroData = gyroData;
        this.gsensorData = gsensorData;
    }

    /**
     * get(0) throws if neither setMemberData nor setReset has run; the returned list is the shared
     * field, updated in place on each call.
     */
    public ArrayList<XyzData> getMaxGsensor() {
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
        // "#.0" keeps one decimal, e.g. 12.34 gives "12.3" and 0.0 gives ".0".
        DecimalFormat df = new DecimalFormat("#.0");
        AvgGsensor.get(0).setX(df.format(avgSensorData[0]));
        AvgGsensor.get(0).setY(df.format(avgSensorData[1]));
        AvgGsensor.get(0).setZ(df.format(avgSensorData[2]));
        return AvgGsensor;
    }

    public ArrayList<XyzData> getAvgGyroscope() {
        DecimalFormat df = new DecimalFormat("#.0");
        AvgGyroscope.get(0).setX(df.format(avgSensorData[3]));
        AvgGyroscope.get(0).setY(df.format(avgSensorData[4]));
        AvgGyroscope.get(0).setZ(df.format(avgSensorData[5]));
        return AvgGyroscope;
    }

    /**
     * Builds one line per recorded raw entry as time with two decimals, then the getGYRO and
     * getACC values, comma-separated; with no entries it returns an empty string.
     */
    public String getJsonString() {
        StringBuilder buf = new StringBuilder();
        for (AI_RawData rawData :
                ai_rawDataList) {
            buf
                    .append(get2DecimalPlaces(rawData.getTIME())
                            + "," + rawData.getGYRO() + "," + rawData.getACC());
            buf.append("\n");
        }
        return buf.toString();
    }

    private String get2DecimalPlaces(float data) {
        // For example, 3.456 gives "3.46" and 0.5 gives ".50".
        DecimalFormat df = new DecimalFormat("#.00");
        float time = data;
        return df.format(time);
    }


    /**
     * Static means the Euclidean distance over all six axes from the previous reading is below
     * offSet. E.g. (100,0,0,0,0,0) then (100,150,0,0,0,0) is 150 apart, under 200, so it is
     * static. Each call stores the current reading, and an all-zero reading makes the next one
     * count as a first reading again.
     */
    private boolean checkStatic(double gsensorX, double gsensorY, double gsensorZ, double roll, double pitch, double yaw, Double offSet) {
        double spozgyrodata;
        double[] now_SensorData = {gsensorX, gsensorY, gsensorZ, roll, pitch, yaw};
        if (lastSensor[0]==0&&
                lastSensor[1]==0&&
                lastSensor[2]==0&&
                lastSensor[3]==0&&
                lastSensor[4]==0&&
                lastSensor[5]==0){
            lastSensor = now_SensorData;
            return true;
        }

        if (MyVariable.deBugMode)
            Log.d(TAG, "laseReadCounter:" + gsensorX + ", " + gsensorY + ", " + gsensorZ + ", " + roll + ", " + pitch + ", " + yaw);
        spozgyrodata = Math.sqrt(Math.pow(lastSensor[0] - now_SensorData[0], 2) + Math.pow(lastSensor[1] - now_SensorData[1], 2) + Math.pow(lastSensor[2] - now_SensorData[2], 2)
                + Math.pow(lastSensor[3] - now_SensorData[3], 2) + Math.pow(lastSensor[4] - now_SensorData[4], 2) + Math.pow(lastSensor[5] - now_SensorData[5], 2));

        lastSensor = now_SensorData;

        if (MyVariable.deBugMode)
            Log.d(TAG, "spozgyrodata:" + spozgyrodata + "    val:0");

        if (spozgyrodata < offSet) {
            return true;
        } else {
            return false;
        }

    }

    private void addCaloriesByGensor(double Gsensor_x, double Gsensor_y, double Gsensor_z) {

        // Replaces the pending amount rather than adding to it, e.g. 1000, 2000 and 3000 give 6 *
        // 0.01 = 0.06, used by the next calCalories.
        setCaloriesLevel( ((float)Gsensor_x /1000 +
                (float)Gsensor_y /1000 +
                (float)Gsensor_z /1000) * 0.01f);

    }

    private void setAnalysysData(double Gsensor_x, double Gsensor_y, double Gsensor_z, double g_x, double g_y, double g_z) {

        calAnalysysData(Gsensor_x,Gsensor_y,Gsensor_z,g_x,g_y,g_z);
    }

    public Double[] getUserSensorData(String sensor_string) {
        /*[0] G sensor x*/
        /*[1] G sensor y*/
        /*[2] G sensor z*/
        /*[3] roll*/
        /*[4] pitch*/
        /*[5] yaw*/
        return getUserSensor(sensor_string);
    }
    //======================================    private    ======================================//

    private Double[] getUserSensor(String sensor_string) {
        // Each value takes two hex pairs with the first as the low byte, e.g. "3412" gives 0x1234
        // = 4660; non-hex characters make parseInt throw.
        Double[] mSensor = {
                getSwapData(Integer.parseInt(sensor_string.substring(0, 2), 16), Integer.parseInt(sensor_string.substring(2, 4), 16)),
                getSwapData(Integer.parseInt(sensor_string.substring(4, 6), 16), Integer.parseInt(sensor_string.substring(6, 8), 16)),
                getSwapData(Integer.parseInt(sensor_string.substring(8, 10), 16), Integer.parseInt(sensor_string.substring(10, 12), 16)),
                getSwapData(Integer.parseInt(sensor_string.substring(12, 14), 16), Integer.parseInt(sensor_string.substring(14, 16), 16)),
                getSwapData(Integer.parseInt(sensor_string.substring(16, 18), 16), Integer.parseInt(sensor_string.substring(18, 20), 16)),
                getSwapData(Integer.parseInt(sensor_string.substring(20, 22), 16), Integer.parseInt(sensor_string.substring(22, 24), 16))
        };

        return mSensor;
    }

    // Little-endian byte pair to signed 16-bit value
    private double getSwapData(int Low, int High) {
        // Values at or above 32768 wrap to negative, e.g. low 0xFF and high 0xFF give 65535, which
        // becomes -1.
        double result = (Low) | (High << 8);
        return (Double.valueOf(result >= 32768 ? (0 - (65536 - result)) : result));
    }

    /**
     * Steps up with the absolute RSSI, e.g. 72 gives 1.4, and anything above 95 gives 2; every
     * integer falls in exactly one range.
     */
    private float getBonusPoints(int rssi_) {

        if (rssi_ <= 50) {
            return 1;

        } else if (rssi_ > 50 && rssi_ <= 60) {
            return 1.1f;

        } else if (rssi_ >= 61 && rssi_ <= 65) {
            return 1.2f;

        } else if (rssi_ >= 66 && rssi_ <= 70) {
            return 1.3f;

        } else if (rssi_ >= 71 && rssi_ <= 75) {
            return 1.4f;

        } else if (rssi_ >= 76 && rssi_ <= 79) {
            return 1.5f;

        } else if (rssi_ >= 80 && rssi_ <= 85) {
            return 1.6f;

        } else if (rssi_ >= 86 && rssi_ <= 89) {
            return 1.7f;

        } else if (rssi_ >= 90 && rssi_ <= 95) {
            return 1.8f;

        }
        return 2f;
    }

    /**
     * Splits the window into bands of timeOffset / 5 and returns the band number plus 1, so a
     * closer time gives a lower level. With 2.25 each band is 0.45: a gap of 0.3 gives 1, 1.0
     * gives 3, and exactly 2.25 gives 6. Any gap beyond the window gives 0.
     */
    private int getHitLevel(double videoTime, double localTime, double timeOffSet) {
        int score = 0;
        double diffTime = 0;
        double levelOffSet = (timeOffSet / 5f);

        if (videoTime > localTime) {
            diffTime = videoTime - localTime;
        } else {
            diffTime = localTime - videoTime;
        }

        if (diffTime > timeOffSet) {
            return score = 0;
        } else {
            score = (int) ((diffTime / levelOffSet) + 1);
        }

        return score;
    }

    /**
     * Unknown difficulty values fall back to the normal limit.
     */
    private int getSensorOffset(int difficult) {
        switch (difficult) {
            case DIFFICULT_EASY:
                return SENSOROFFSET_EASY;
            case DIFFICULT_NORMAL:
                return SENSOROFFSET_NORMAL;
            case DIFFICULT_HARD:
                return SENSOROFFSET_HARD;
            default:
                return SENSOROFFSET_NORMAL;
        }
    }

    /**
     * Unknown difficulty values fall back to the easy window of 2.25.
     */
    private float getTimeOffset(int difficult) {
        switch (difficult) {
            case DIFFICULT_EASY:
                return TIMEOFFSET_EASY;
            case DIFFICULT_NORMAL:
                return TIMEOFFSET_NORMAL;
            case DIFFICULT_HARD:
                return TIMEOFFSET_HARD;
            default:
                return TIMEOFFSET_EASY;
        }
    }
}
