/*
 * Scores a player's live motion-sensor readings against a reference data set held in static state.
 * getCharacteristic must run first: it parses the reference entries into parallel time, gyro and
 * g-sensor arrays, and until then checkAction returns 0. checkAction decodes a 24-hex-character
 * reading into six signed values and drops readings that barely differ from the same device's
 * previous one. For each remaining reading it updates the device's analysis and calorie figures
 * and records it during a multiplayer game. It then scans reference entries near the given time
 * from a per-person cursor and returns a hit level, where 1 is strongest and 0 means no hit.
 * resetAction clears the cursors, the stored previous readings and the raw-data list.
 */
package com.belnezo.spoz.protocol;

import android.util.Log;

import com.belnezo.spoz.data.AI_RawData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class ActionDetection {

    /**
     * Minimum number of fields in one reference entry: a time, three gyro values and three
     * g-sensor values.
     */
    private static final int SENSOR_DATALENGH = 7;

    /**
     * Reference gyro values, three per entry; the values for entry i sit at indices i*3 to i*3+2.
     */
    private static double[] gyroData;
    private static double[] gsensorData;
    /**
     * getAI_RawData returns this same list, so callers see later additions and the clear done by
     * resetAction.
     */
    private static ArrayList<AI_RawData> ai_rawDataList = new ArrayList<>();

    /**
     * Reference times; the scan in checkAction stops at the first entry past its window, so it
     * relies on ascending order.
     */
    private static float[] timeData = null;
    /**
     * Per-person scan cursor into timeData; with five slots, person must be 0 to 4.
     */
    private static int[] timeReadCounter = {0, 0, 0, 0, 0};
    /**
     * Previous reading for the devices at positions 0 to 3 of Global.baseProtocolList, as used by
     * the six-value checkStatic.
     */
    private static double[] user1 = {0, 0, 0, 0, 0, 0};
    private static double[] user2 = {0, 0, 0, 0, 0, 0};
    private static double[] user3 = {0, 0, 0, 0, 0, 0};
    private static double[] user4 = {0, 0, 0, 0, 0, 0};

    /**
     * After this, the next reading from each device is compared with all zeros, so its first
     * movement is not treated as static.
     */
    public static void resetAction() {
        if (MyVariable.deBugMode)
            Log.d("action", "1113 resetAction");
        for (int i = 0; i < timeReadCounter.length; i++) {
            timeReadCounter[i] = 0;
        }
        for (int i = 0; i < 6; i++) {
            user1[i] = 0;
            user2[i] = 0;
            user3[i] = 0;
            user4[i] = 0;
        }
        ai_rawDataList.clear();
    }

    /**
     * Has no length check, so a string shorter than 24 characters or with non-hex digits throws.
     */
    public static Double[] getUserSensorData(String spozData) {
        return getUserSensor(spozData);
    }

    public static void setAI_RawData(Float time, Double[] spozData) {
        // Readings are kept only while the multiplayer state is Game.
        if (Global.getMultiplayerGameSate() == Global.MultiplayerGameSate.Game) {
            AI_RawData ai_rawData = new AI_RawData();
            ai_rawData.setTIME(time);
            ai_rawData.setUserSensor(spozData);
            ai_rawDataList.add(ai_rawData);
        }
    }

    public static ArrayList<AI_RawData> getAI_RawData() {
        return ai_rawDataList;
    }

    /**
     * Example at normal level with time 10: the window is 8 to 12, entries before 8 advance the
     * cursor, the first entry after 12 stops the scan, and the first entry in the window whose
     * gyro and g-sensor checks pass gives the result.
     */
    public static int checkAction(Float time, String spozData, int level, int person, String macadrr) {
        if (MyVariable.deBugMode)
            Log.d("action", "1203 checkAction");
        // A short reading or one that is all zeros scores nothing before any state changes.
        if (spozData.length() < 24 || spozData.equals("000000000000000000000000"))
            return 0;

        if (timeData == null) {
            return 0;
        }

        float timeoffset = getTimeOffset(level);
        Double[] UserData = getUserSensor(spozData);// 0=xgsensor 1=ygsensor 2=zgsensor           3=xgyro 4=ygyro 5=zgyro
        // This call also stores the reading as the device's new previous reading, so a static
        // reading still replaces the stored one.
        if (checkStatic(macadrr, UserData[0], UserData[1], UserData[2], UserData[3], UserData[4], UserData[5], 200D)) {
            return 0;
        }
        // The absolute g-sensor values go in the first three argument slots and the absolute gyro
        // values in the last three.
        setAnalysysData(macadrr, Math.abs(UserData[0]), Math.abs(UserData[1]), Math.abs(UserData[2]), Math.abs(UserData[3]), Math.abs(UserData[4]), Math.abs(UserData[5]));
        addCaloriesByGensor(macadrr, Math.abs(UserData[0]), Math.abs(UserData[1]), Math.abs(UserData[2]));

        // Records Global.VideoTime, not the time argument.
        setAI_RawData(Global.VideoTime, UserData);
        if (MyVariable.deBugMode)
            Log.d("action", "1113 time=" + time);
        if (MyVariable.deBugMode)
            Log.d("action", "1113 timeoffset=" + timeoffset);
        if (MyVariable.deBugMode)
            Log.d("action", "1113 timeData.length=" + timeData.length);
        if (MyVariable.deBugMode)
            Log.d("action", "1113 timeReadCounter[person]=" + timeReadCounter[person]);
        // Resumes from the person's cursor, so entries already passed or already hit are not
        // scanned again.
        for (int i = timeReadCounter[person]; i < timeData.length; i++) {
            if (timeData[i] > time + timeoffset) {
                if (MyVariable.deBugMode)
                    Log.d("action", "1203 time out timeData[i]=" + timeData[i]);
                timeReadCounter[person] = i;
                return 0;
            } else if (timeData[i] < time - timeoffset) {
                if (MyVariable.deBugMode)
                    Log.d("action", "1203 contiune i=" + i);
                timeReadCounter[person] = i;
                continue;
            } else {
                if (MyVariable.deBugMode)
                    Log.d("action", "1203 進行比對");
            }

            // Allowed gyro distance: 3000 for easy or an unknown level, 1900 for normal and 1800
            // for hard.
            Double sensoroffset = Double.valueOf(getSensorOffset(level));

            // Euclidean distance between the reference and user gyro vectors; for example,
            // reference (300,0,400) against user (0,0,0) gives 500.
            Double spozgyrodata = Math.sqrt(Math.pow(gyroData[i * 3 + 0] - UserData[3], 2)
                    + Math.pow(gyroData[i * 3 + 1] - UserData[4], 2)
                    + Math.pow(gyroData[i * 3 + 2] - UserData[5], 2));


            if (MyVariable.deBugMode) {
                Log.d("action_SensorData", "===============================================================");
                Log.e("action_SensorData",
                        "user X:" +
                                UserData[3] +
                                "  coach X:" +
                                gyroData[i * 3 + 0]
                                + "\n"
                                + "user Y:" +
                                UserData[4] +
                                "  coach Y:" +
                                gyroData[i * 3 + 1]
                                + "\n"
                                + "user Z:" +
                                UserData[5] +
                                "  coach Z:" +
                                gyroData[i * 3 + 2]
                );

                Log.e("action_SensorData",
                        "gyrodata X:" + Math.sqrt(Math.pow(gyroData[i * 3 + 0] - UserData[3], 2)) + "\n"
                                + "gyrodata Y:" + Math.sqrt(Math.pow(gyroData[i * 3 + 1] - UserData[4], 2)) + "\n"
                                + "gyrodata Z:" + Math.sqrt(Math.pow(gyroData[i * 3 + 2] - UserData[5], 2)));

                Log.d("action_SensorData", "===============================================================");
            }

            // compare gsensor data
            Double userGSensorData = Math.sqrt(Math.pow(UserData[0], 2)
                    + Math.pow(UserData[1], 2)
                    + Math.pow(UserData[2], 2));

            // Length of the reference g-sensor vector for this entry, the standard that the hit
            // level is measured against.
            Double coachGSensorData = Math.sqrt(Math.pow(gsensorData[i * 3 + 0], 2)
                    + Math.pow(gsensorData[i * 3 + 1], 2)
                    + Math.pow(gsensorData[i * 3 + 2], 2));

            // A hit needs the user's g-sensor length to be at least a third of the reference
            // length.
            Double gsensorOffset = coachGSensorData / 3;

            if (MyVariable.deBugMode) {
                Log.e("action_SensorData", "Time: " + time);
            }
            if (MyVariable.deBugMode) {
                Log.w("action_SensorData", "spozdata: " + spozgyrodata + "\n"
                                + "sensoroffset: " + sensoroffset
                );
            }
            // A rejected entry leaves the cursor unchanged, so a later reading can still match it.
            if (spozgyrodata > sensoroffset
                    || userGSensorData < gsensorOffset) {
                continue;
            } else {
                if (MyVariable.deBugMode)
                    Log.d("action_SensorData", "userGSensorData: " + userGSensorData + "\n"
                                    + "coachGSensorData: " + coachGSensorData
                    );
                //set beginning loop start to timeReadCounter to replace last time in count++
                timeReadCounter[person] = i + 1;

                // Example: reference length 1000 and user length 700 give bands of 200; 700 is not
                // above 1000 or 800 but is above 600, so the level is 3.
                int hitPoint = getHitGSensorLevel(userGSensorData, coachGSensorData);
                if (MyVariable.deBugMode)
                    Log.d("action_SensorData", "Point: " + hitPoint);
                return hitPoint;
            }

        }
        // Reached when the data set is used up or no entry in the window passed; the cursor then
        // stays at the last entry seen before the window.
        return 0;
    }

    public static void resetActionData() {
        for (int i = 0; i < timeReadCounter.length; i++) {
            timeReadCounter[i] = 0;
        }
    }

    /**
     * Does nothing when no BaseProtocol is registered for the address.
     */
    private static void setAnalysysData(String macAddr, double userx, double usery, double userz, double coachx, double coachy, double coachz) {
        BaseProtocol baseProtocol = Global.getBaseProtocol(macAddr);
        if (baseProtocol == null) return;
        baseProtocol.calAnalysysData(userx, usery, userz, coachx, coachy, coachz);
    }

    private static void addCaloriesByGensor(String macAddr, double x, double y, double z) {
        // Example: g-sensor values 1000, 500 and 500 give 2.0, and 0.02 is passed to
        // setCaloriesLevel.
        float cal = (float) x / 1000f + (float) y / 1000f + (float) z / 1000f;
        BaseProtocol baseProtocol = Global.getBaseProtocol(macAddr);
        if (baseProtocol == null) return;
        if (MyVariable.deBugMode) {
            if (MyVariable.deBugMode) {
                Log.d("addCaloriesByGensor", "mac:" + macAddr + "  gx:" + x + "  gy:" + y + "  gz:" + z);
            }
        }
        baseProtocol.setCaloriesLevel(cal * 0.01F);
    }


    /**
     * Only decodes and logs, and only in debug mode; nothing is returned or stored.
     */
    public static void getBeaconString(String macAddr, String spozData) {
        Double[] UserData = getUserSensor(spozData);
        if (MyVariable.deBugMode) {
            Log.d("checkIsExist", macAddr + "  gsensorx:" + UserData[0] + "  gsensory:" + UserData[1] + "  gsensorz:" + UserData[2] + "  gyrox:" + UserData[3] + "  gyroy:" + UserData[4] + "  gyroz:" + UserData[5]);
        }

    }

    /**
     * Each axis takes four hex characters with the low byte first; for example, "3412" gives low
     * 0x34 and high 0x12, which is 0x1234 or 4660.
     */
    private static Double[] getUserSensor(String spozData) {
        Double[] UserData = new Double[6];

        UserData[0] = getSwapData(Integer.parseInt(spozData.substring(0, 2), 16), Integer.parseInt(spozData.substring(2, 4), 16));   //xgsensor
        UserData[1] = getSwapData(Integer.parseInt(spozData.substring(4, 6), 16), Integer.parseInt(spozData.substring(6, 8), 16));   //ygsensor
        UserData[2] = getSwapData(Integer.parseInt(spozData.substring(8, 10), 16), Integer.parseInt(spozData.substring(10, 12), 16));   //zgsensor
        UserData[3] = getSwapData(Integer.parseInt(spozData.substring(12, 14), 16), Integer.parseInt(spozData.substring(14, 16), 16));   //xgyro
        UserData[4] = getSwapData(Integer.parseInt(spozData.substring(16, 18), 16), Integer.parseInt(spozData.substring(18, 20), 16));   //ygyro
        UserData[5] = getSwapData(Integer.parseInt(spozData.substring(20, 22), 16), Integer.parseInt(spozData.substring(22, 24), 16));   //zgyro

        return UserData;
    }


    /**
     * Combines a low and a high byte into a 16-bit value and transforms it from unsigned to signed.
     */
    private static double getSwapData(int lowOfdata, int highOfdata) {
        int temp = lowOfdata | (highOfdata << 8);
        // Two's-complement conversion: 0xFFFF becomes -1 and 0x8000 becomes -32768, while 0x7FFF
        // stays 32767.
        int data = temp >= 0x8000 ? 0 - (0x10000 - temp) : temp;
        return Double.valueOf(data);
    }


    /**
     * Reads the player action characteristic data set.
     */
    public static void getCharacteristic(String dataset) {
        int index = dataset.indexOf(' ');
        // Only the text before the first space is parsed.
        String src = (index == -1) ? dataset : dataset.substring(0, index);
        String[] sets = src.split(",");
        if (sets.length < 0) return;
        // Global.FeatureTimes receives the entry count before any entry is parsed.
        Global.FeatureTimes = sets.length;
        if (MyVariable.deBugMode)
            Log.d("action", "1106 dataset size= " + sets.length);

        // All three arrays are replaced before parsing, so any earlier data set is gone even if
        // this one fails partway.
        timeData = new float[sets.length];
        gyroData = new double[sets.length * 3];
        gsensorData = new double[sets.length * 3];

        for (int i = 0; i < sets.length; i++) {


            // Fields are separated by the full-width colon "：", not an ASCII colon.
            String[] player = sets[i].split("：");

            // A short entry ends parsing; that slot and all later slots stay at zero while the
            // arrays keep the full length.
            if (player.length < SENSOR_DATALENGH)
                return;
            timeData[i] = Float.parseFloat(player[0]);
            gyroData[i * 3 + 0] = Double.parseDouble(player[1]);
            gyroData[i * 3 + 1] = Double.parseDouble(player[2]);
            gyroData[i * 3 + 2] = Double.parseDouble(player[3]);
            gsensorData[i * 3 + 0] = Double.parseDouble(player[4]);
            gsensorData[i * 3 + 1] = Double.parseDouble(player[5]);
            gsensorData[i * 3 + 2] = Double.parseDouble(player[6]);

        }
        Log.d("action", "1106 dataset size= " + timeData.length);

    }

    /**
     * Matches the sensor data against four stored player profiles.
     *
     * @return the matched player number, or 0 when none matches
     */
    public static int checkPlayerAction(String spozData) {
        // Each row holds g-sensor x, y and z followed by gyro x, y and z, in the same order as
        // getUserSensor.
        double[][] playerDate = {{1466, -225, -1450, 14, -12, -46},
                {-1955, -275, 59, 48, -54, -90},
                {-1226, 730, 1392, 36, -83, -53},
                {236, 1826, -912, 50, -68, -64}};
        // 9999 acts as the starting minimum, so the first total below it is taken.
        Double[] c = {9999.0, 9999.0, 9999.0, 9999.0};
        Double min = c[0];
        int val = 0;
        // 0=xgsensor 1=ygsensor 2=zgsensor           3=xgyro 4=ygyro 5=zgyro

        Double[] UserData = getUserSensor(spozData);
        // Readings whose absolute gyro values add up to less than 200 match no player.
        if (checkStatic(UserData[3], UserData[4], UserData[5], 200D)) {
            return 0;
        }
        for (int i = 0; i < 4; i++) {
            // The total adds the absolute differences of the three g-sensor axes only; for
            // example, reading (1400,-200,-1400) against the first row gives 66+25+50=141, which
            // returns 1.
            double a = Math.sqrt(Math.pow((playerDate[i][0] - UserData[0]), 2));
            double b = Math.sqrt(Math.pow((playerDate[i][1] - UserData[1]), 2));
            double gx = Math.sqrt(Math.pow((playerDate[i][2] - UserData[2]), 2));
            double total = a + b + gx;
            if (MyVariable.deBugMode)
                Log.d("action", "0526 total=" + total);
            c[i] = total;
            // The comparison is strict, so on a tie the earlier profile wins.
            if (min > total) {
                min = total;
                val = i;
            }

        }

        // The closest profile counts only when its total is under 1000.
        if (min < 1000) {
            if (MyVariable.deBugMode)
                Log.d("action", "0526 conform player=" + (val + 1));
            return val + 1;
        }

        return 0;
    }

    /**
     * Checks whether the beacon is static by comparing the reading with the
     * previous reading of the same player.
     *
     * @return true when the distance to the previous reading is below the offset
     */
    private static boolean checkStatic(String mac, double xgsensor, double ygsensor, double zgsensor, double xgyro, double ygyro, double zgyro, Double offset) {

        double[] val = new double[6];
        val[0] = xgsensor;
        val[1] = ygsensor;
        val[2] = zgsensor;
        val[3] = xgyro;
        val[4] = ygyro;
        val[5] = zgyro;
        int ibase = 0;
        // The index is the device's position in the list; when the address is absent, it ends
        // equal to the list size.
        for (BaseProtocol baseProtocol : Global.baseProtocolList) {
            if (baseProtocol.getMacAddress().contentEquals(mac)) {
                break;
            }
            ibase += 1;

        }
        double spozgyrodata;

        if (MyVariable.deBugMode)
            Log.d("checkStatic_User_1", "laseReadCounter:" + val[0] + ", " + val[1] + ", " + val[2] + ", " + val[3] + ", " + val[4] + ", " + val[5]);

        // Positions 0 to 3 use user1 to user4, so an absent address on a short list falls into one
        // of those slots. Any position of 4 or more gets a distance of 10, which is below the
        // offset of 200 that checkAction passes.
        switch (ibase) {
            case 0:

                if (MyVariable.deBugMode)
                    Log.d("checkStatic_User_1", "user1:" + user1[0] + ", " + user1[1] + ", " + user1[2] + ", " + user1[3] + ", " + user1[4] + ", " + user1[5]);
                spozgyrodata = Math.sqrt(Math.pow(user1[0] - val[0], 2) + Math.pow(user1[1] - val[1], 2)
                        + Math.pow(user1[2] - val[2], 2) + Math.pow(user1[3] - val[3], 2)
                        + Math.pow(user1[4] - val[4], 2) + Math.pow(user1[5] - val[5], 2));
                // The new array becomes the stored previous reading, so the next call compares
                // against this one.
                user1 = val;
                break;
            case 1:

                if (MyVariable.deBugMode)
                    Log.d("checkStatic_User_2", "user2:" + user2[0] + ", " + user2[1] + ", " + user2[2] + ", " + user2[3] + ", " + user2[4] + ", " + user2[5]);
                spozgyrodata = Math.sqrt(Math.pow(user2[0] - val[0], 2) + Math.pow(user2[1] - val[1], 2)
                        + Math.pow(user2[2] - val[2], 2) + Math.pow(user2[3] - val[3], 2)
                        + Math.pow(user2[4] - val[4], 2) + Math.pow(user2[5] - val[5], 2));
                user2 = val;
                break;
            case 2:

                if (MyVariable.deBugMode)
                    Log.d("checkStatic_User_3", "user3:" + user3[0] + ", " + user3[1] + ", " + user3[2] + ", " + user3[3] + ", " + user3[4] + ", " + user3[5]);
                spozgyrodata = Math.sqrt(Math.pow(user3[0] - val[0], 2) + Math.pow(user3[1] - val[1], 2)
                        + Math.pow(user3[2] - val[2], 2) + Math.pow(user3[3] - val[3], 2)
                        + Math.pow(user3[4] - val[4], 2) + Math.pow(user3[5] - val[5], 2));
                user3 = val;
                break;
            case 3:

                if (MyVariable.deBugMode)
                    Log.d("checkStatic_User_4", "user4:" + user4[0] + ", " + user4[1] + ", " + user4[2] + ", " + user4[3] + ", " + user4[4] + ", " + user4[5]);
                spozgyrodata = Math.sqrt(Math.pow(user4[0] - val[0], 2) + Math.pow(user4[1] - val[1], 2)
                        + Math.pow(user4[2] - val[2], 2) + Math.pow(user4[3] - val[3], 2)
                        + Math.pow(user4[4] - val[4], 2) + Math.pow(user4[5] - val[5], 2));
                user4 = val;
                break;
            default:
                spozgyrodata = 10.0;
                break;
        }


        if (MyVariable.deBugMode)
            Log.d("checkStatic_User", "spozgyrodata:" + spozgyrodata + "    val:" + ibase);
        if (spozgyrodata < (Double) offset) {
            return true;
        }
        return false;
    }

    private static boolean checkStatic(Double x, Double y, Double z, Double offset) {
        // Adds the absolute values of the three axes; for example, (50,-60,40) gives 150, which is
        // static against 200.
        Double spozgyrodata = Math.sqrt(Math.pow(x - 0, 2)) + Math.sqrt(Math.pow(y - 0, 2))
                + Math.sqrt(Math.pow(z - 0, 2));
        if (MyVariable.deBugMode)
            Log.d("checkStatic", "spozgyrodata:" + spozgyrodata);

        return spozgyrodata < offset;
    }


    /**
     * Splits the standard into fifths: above the standard gives 1, then each lower fifth adds one
     * level down to 5, and a value at or below one fifth gives 0.
     */
    public static int getHitGSensorLevel(double x, double standard) {

        int num = 0;
        Double offset = standard / 5;

        if (standard < x) num = 1;
        else if (standard - 1 * offset < x) num = 2;
        else if (standard - 2 * offset < x) num = 3;
        else if (standard - 3 * offset < x) num = 4;
        else if (standard - 4 * offset < x) num = 5;

        return num;
    }

    /**
     * Returns 0 beyond the offset; otherwise it returns 1 plus how many fifths of the offset the
     * difference spans. For example, standard 100, offset 50 and x 120 give a difference of 20
     * with fifths of 10, so the result is 3.
     */
    private static int getHitLevel(double x, double standard, double offset) {

        //Set the penalty interval
        double penaltyoffset = offset / 5;

        // Absolute difference between the value and the standard.
        double diff = (x > standard) ? x - standard : standard - x;

        if (diff > offset) return 0;
        return (int) (diff / penaltyoffset + 1);

    }


    /**
     * Largest gyro distance allowed per level; the lower the number, the stricter the match.
     */
    private static final int SENSOROFFSET_EASY = 3000;
    private static final int SENSOROFFSET_NORMAL = 1900;
    private static final int SENSOROFFSET_HARD = 1800;
    private static final int DIFFICULT_EASY = 0;
    private static final int DIFFICULT_NORMAL = 1;
    private static final int DIFFICULT_HARD = 2;


    /**
     * Any level outside 0 to 2 falls back to the easy value.
     */
    private static int getSensorOffset(int level) {
        switch (level) {
            case DIFFICULT_EASY:
                return SENSOROFFSET_EASY;
            case DIFFICULT_NORMAL:
                return SENSOROFFSET_NORMAL;
            case DIFFICULT_HARD:
                return SENSOROFFSET_HARD;
            default:
                return SENSOROFFSET_EASY;
        }
    }

    //time offset
    private static final float TIMEOFFSET_EASY = 2f;
    private static final float TIMEOFFSET_NORMAL = 2f;
    private static final float TIMEOFFSET_HARD = 1.75f;

    /**
     * Half-width of the time window in checkAction; any level outside 0 to 2 falls back to 2.
     */
    private static float getTimeOffset(int level) {
        switch (level) {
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
