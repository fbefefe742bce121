package com.belnezo.spoz.library;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnezo.spoz.R;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.data.DailyData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parameter {
    //Social community
    public static final String AI_Exercise = "com.dalrito.aiexercise";
    public static final String AI_Exercise_Specialty = "com.dalrito.aiexercise.community";
    public static final String kada_community = "com.dalrito.kada";
    public static final String BrainRichCommunity = "com.MemoryBillionaire.PR";
    public static final String BrainRichPersonal = "com.MemoryBillionaire.CN";
    public static final String SPOZ_community = "com.dalrito.spoz.community";
    public static final String SPOZ_personal = "com.dalrito.spoz";
    public static final String SODA_community = "com.soda40";
    public static final String SODA_health = "com.soda.health";
    public static final String MeSODA_community = "com.dalrito.mesoda.community";
    public static final String MeSODA_personal = "com.dalrito.mesoda";
    public static final String BrainRich = "com.dalrito.brainrich";
    public static final String WhiztoysCommunity = "com.jimmytai.whiztoys";
    //URL
    public static final String url_SPOZ_personal = "market://details?id=com.dalrito.spoz";
    public static final String url_SPOZ_community = "market://details?id=com.dalrito.spoz.community";
    public static final String url_SODA_personal = "market://details?id=com.dalrito.soda";
    public static final String url_SODA_community = "market://details?id=com.soda40";
    public static final String url_SODA_health = "market://details?id=com.soda.health";
    public static final String url_BrainRich = "";
    public static final String url_BrainRich_community = "";
    public static final String url_MeSODA_community = "";
    //Contrl area
    public static final String urlWhiztoys = "com.dalrito.whiztoys-community.training://?data=";
    public static final String urlKada = "com.dalrito.kada.training://?data=";
    public static final String urlBrainRichCommunity = "com.dalrito.brainrich-community.training://?data=";
    public static final String urlMeSodaCommunity = "com.dalrito.me-soda-community.training://?data=";
    public static final String urlMeSoda = "com.dalrito.me-soda.training://?data=";
    public static final String urlBrainRich = "com.dalrito.brainrich.training://?data=";
    public static final String urlSoda = "com.dalrito.soda.training://?data=";
    public static final String urlSpozCommunity = "com.dalrito.spoz-community.training://?data=";
    public static final String urlSpoz = "com.dalrito.spoz.training://?data=";
    public static final int MeSODA_P = 5;
    public static final int MeSODA_C = 51;
    public static final int SODA_C = 4;
    public static final int SODA_H = 6;
    public static final int b_Rich = 1;
    public static final int b_Rich_C = 11;
    public static final int SPOZ_C = 2;
    public static final int SPOZ_P = 3;
    //AI Exercise
    public static final int AI_EXE = 0;
    public static final String Hand = "Hand";
    public static final String Waist = "Waist";
    public static final String Foot = "Foot";
    //Brain Daily Ability Name
    public static final String bm01 = "bm01";
    public static final String bm02 = "bm02";
    public static final String bm03 = "bm03";
    public static final String bm04 = "bm04";
    public static final String bm05 = "bm05";
    public static final String bm06 = "bm06";
    public static final String bm07 = "bm07";
    public static final String bm08 = "bm08";
    public static final String bm09 = "bm09";
    public static final String bm10 = "bm10";
    public static final String bm11 = "bm11";
    public static final String memory = "memory";
    public static final String attention = "attention";
    public static final String logical = "logical";
    public static final String reaction = "reaction";
    public static final String coordination = "coordination";
    /**
     * Shared daily list; putCourseProject replaces it, and clear and clearFunction swap in a fresh
     * empty list, so callers must not cache the reference across a reload.
     */
    public static DailyState nowState;
    public static ArrayList<DailyData> dailyData = new ArrayList<>();
    public static boolean NeedCommunityName = false;
    public static boolean isAccountNotSame = false;
    public static boolean IsFirstLoading = false;
    /**
     * Comma-joined video codes, kept parallel by position with offlineDailyType and
     * offlineDailyState.
     */
    private static String offlineDaily = "";//account daily
    private static String offlineDailyType = "";//account daily default type
    private static String offlineDailyState = "";//account daily default state(0:no status,1:finished status)
    /**
     * Cursor into dailyData for the item being played; nameArr is read through the same index.
     */
    private static int nowDailyData = 0;
    private static boolean hotKeyOpen = false;
    /**
     * Counts how many items setNowItemFinish has marked; putCourseProject starts it at the number
     * of leading finished items.
     */
    private static int isort = 0;
    private static String myJSON = "";
    private static boolean IsOfflineCourse = false;//離線進入課程
    private static String urlDaily = "https://health.example/spoz/login/member_daily_task/1511/";
    private static boolean spozOpen = false;
    private static boolean OpenDailyTask = false;
    /**
     * Index of the next item that getAfterDailyData returns; setInitAfterDaily sets it one past
     * the cursor.
     */
    private static int afterDailyData = 1;
    private static ArrayList<String> nameArr = new ArrayList<>();
    private static String memCode = "";

    /**
     * Rebuilds the three offline strings from arr, with every state starting at "0". For example,
     * codes 7 and 9 with types A and B give "7,9", "A,B" and "0,0". An empty arr leaves all three
     * as empty strings.
     */
    public static void setOfflineDaily(ArrayList<DailyData> arr) {
        String s = "";
        String o = "";
        String f = "";
        for (DailyData data : arr) {
            if (s.contentEquals("")) {
                s += data.getVideoCode();
                o += data.getVideoType();
                f = "0";
            } else {
                s += "," + data.getVideoCode();
                o += "," + data.getVideoType();
                f += ",0";
            }
        }

        offlineDaily = s;
        offlineDailyType = o;
        offlineDailyState = f;
    }

    /**
     * Rewrites the state string position by position against dailyData and sets to "1" each
     * position whose video code equals v. Every other position keeps its old value. For example,
     * "0,0,0" with codes 4, 8 and 9 and v = 8 becomes "0,1,0". If the string has fewer entries
     * than dailyData, the index exception is caught before the assignment, and the stored state
     * stays unchanged.
     */
    public static void setOfflineDailyState(int v) {
        String[] s = offlineDailyState.split(",");
        int i = 0;
        String f = "";
        try {
            for (DailyData data : dailyData) {
                String ss = s[i];
                if (data.getVideoCode() == v) {
                    ss = "1";
                }

                if (f.contentEquals("")) {
                    f = ss;
                } else {
                    f += "," + ss;
                }

                i++;
            }

            offlineDailyState = f;
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e("setOfflineDailyState", e.getMessage().toString());
        }
    }

    /*將資料放回去*/
    public static void setUpdateOfflineDailyState(String s) {
        offlineDailyState = s;
    }

    public static String getOfflineDaily() {
        return offlineDaily;
    }

    public static String getOfflineDailyType() {
        return offlineDailyType;
    }

    public static String getOfflineDailyState() {
        return offlineDailyState;
    }

    public static void setIsOfflineCourse(boolean is) {
        IsOfflineCourse = is;
    }

    public static boolean getIsOfflineCourse() {
        return IsOfflineCourse;
    }

    public static void setFromOtherAppOpen() {
        OpenDailyTask = true;
    }

    public static boolean IsOpenDailyTask() {
        return OpenDailyTask;
    }

    public static void OpenBySPOZ(boolean is) {
        spozOpen = is;
    }

    public static boolean IsUseSPOZOpen() {
        return spozOpen;
    }

    public static void IsFromHotKey(boolean is) {
        hotKeyOpen = is;
        spozOpen = is;
    }

    public static boolean getIsFromHotKey() {
        return hotKeyOpen;
    }

    public static void setCloseDailyTask() {
        OpenDailyTask = false;
    }

    public static void setMemberCode(String member) {
        memCode = member;
        Global.memberCode_ = member;
    }

    public static void setAccount(String a) {
        Global.account_ = a;
    }

    /**
     * Falls back to the account when no member code has been set, so callers always get some
     * identifier.
     */
    public static String getMemCode() {
        if (memCode.contentEquals("")) {
            return Global.account_;
        } else {
            return memCode;
        }
    }

    public static String getAccount() {
        return Global.account_;
    }

    /**
     * Stores the member code and then loads the "data" array as the course list. If either key is
     * missing, the JSONException stops the method before putCourseProject runs, and the old list
     * stays.
     */
    public static void updateJson(String json) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(json);
            setMemberCode(obj.getString("memberCode"));
            JSONArray JSONdata = obj.getJSONArray("data");

            Gson gson = new Gson();
            ArrayList<DailyData> d = gson.fromJson(JSONdata.toString(), new TypeToken<ArrayList<DailyData>>() {
            }.getType());

            putCourseProject(d);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts either bare JSON or a launch string that carries the JSON after "//?data=". Returns
     * false only when the JSON cannot be parsed or lacks memberCode or account.
     */
    public static boolean setJson(String json) {
        JSONObject obj = null;

        String js = "";
        String[] temp = json.split("//");
        if (json.substring(0, 1).contentEquals("{") || temp.length <= 0) {
            js = json;
        } else {
            String find = temp[0];
            find = find + "//?data=";

            int findLength = find.length();
            int total = json.length();

            js = json.substring(findLength, total);
        }

        myJSON = js;

        if (MyVariable.deBugMode)
            Log.w("LuLu", "setJson js:" + myJSON);

        try {
            obj = new JSONObject(myJSON);
            setMemberCode(obj.getString("memberCode"));


            // ld may be null when nothing has been stored; both later branches check for that
            // before reading the account.
            LoginDataDB loginDB = new LoginDataDB(MyVariable.NowActivity);
            LoginData ld = loginDB.getData();
            String account = obj.getString("account");
            // Runs the account handling only in community mode and only when the incoming account
            // differs from the one fixed encoded value. Otherwise the stored account, if any,
            // becomes the current one.
            if (!account.contentEquals("tW+BGVQzY9Mcj2YA0lUDgg==") && Global.IsCommunity) {
                String url = (Global.IsCommunity ?
                        MyVariable.NowActivity.getResources().getString(R.string.api_url) + "/spoz/login/member_daily_task/" + ApiEncrypt.decryptData(memCode)
                        : MyVariable.NowActivity.getResources().getString(R.string.api_url) + "/spoz/login/member_daily_task/" + ld.getCommunityId_Decode())
                        + "/"
                        + BaseApplication.language;
                setUrlDaily(url);
                Global.setAccount(account);

                String beforeAccount = "";
                // With no stored login, beforeAccount stays empty, so any non-empty incoming
                // account counts as a different account.
                if(ld!=null)
                    beforeAccount = ld.getAccount_Encode().replace("\n", "");

                if(MyVariable.deBugMode)
                    Log.d("LuLu", "beforeAccount:" + beforeAccount + " account:" + account);

                // A changed account sets both flags so later screens can ask for the community
                // name again. A matching account clears the first-open flag instead.
                if (!beforeAccount.contentEquals(account)) {
                    if(MyVariable.deBugMode)
                        Log.d("LULU", "account not same");

                    NeedCommunityName = true;
                    isAccountNotSame = true;
                } else {
                    MyVariable.isFirstOpenApp = false;
                }

                loginDB.close();
            } else if (ld != null) {
                Global.setAccount(ld.getAccount_Encode());
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Uses the server list but overwrites difficulty, type and time with the locally stored video
     * record. Entries whose code has no local record keep the values that came in the JSON.
     */
    public static void setUpdateCoursesJson(JSONArray ja) {
        Gson gson = new Gson();
        ArrayList<DailyData> ld = gson.fromJson(ja.toString(), new TypeToken<ArrayList<DailyData>>() {
        }.getType());

        VideoDataDB videoDB = new VideoDataDB(MyVariable.NowActivity);
        for (int i = 0; i < ld.size(); i++) {
            DailyData daily = ld.get(i);
            VideoData vData = videoDB.getDataVideo(daily.getVideoCode());

            if (vData != null) {
                daily.setDifficulty(vData.getDifficulty());
                daily.setVideoType(vData.getVideoType());
                daily.setVideoTime(vData.getVideoTime());
            }

            ld.set(i, daily);
        }
        videoDB.close();

        putCourseProject(ld);
    }

    /**
     * Returns the "account" value and also makes it the current account. On a parse error, it
     * returns "" and leaves the current account untouched.
     */
    public static String encodingAccount(String JS) {
        JSONObject obj = null;
        String account = "";
        try {
            obj = new JSONObject(JS);
            account = obj.getString("account");

            if (MyVariable.deBugMode)
                Log.d("LuLu", "json account:" + account);

            Global.account_ = account;
        } catch (JSONException e) {
            e.printStackTrace();

            if (MyVariable.deBugMode)
                Log.e("LuLu", "encodingAccount error:" + e.getMessage().toString());

            return "";
        }

        return account;
    }

    public static String getJson() {
        return myJSON;
    }

    public static void setUrlDaily(String url) {
        urlDaily = url;
    }

    public static String getUrlDaily() {
        return urlDaily;
    }

    public static void Init() {
        spozOpen = false;
        OpenDailyTask = false;
        myJSON = "";
    }

    /**
     * Parses the "data" array into the course list. It returns true even when parsing fails, and
     * in that case the old list stays.
     */
    public static boolean encodingJson(String json) {
        JSONObject obj = null;
        JSONArray arr;
        try {
            obj = new JSONObject(json);
            arr = obj.getJSONArray("data");

            Gson gson = new Gson();
            ArrayList<DailyData> d = gson.fromJson(arr.toString(), new TypeToken<ArrayList<DailyData>>() {
            }.getType());
            putCourseProject(d);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Marks the item at isort as finished if the index is in range. It advances isort on every
     * call, even when the index is out of range, so isort can run past the end of the list.
     */
    public static boolean setNowItemFinish() {
        if (dailyData.size() > isort) {
            dailyData.get(isort).setFinished(1);
        }
        isort++;

        return true;
    }

    public static boolean haveNextDailyData() {
        if (MyVariable.deBugMode)
            Log.w("LuLu", "dailyData size:" + dailyData.size());

        if (MyVariable.deBugMode)
            Log.w("LuLu", "nowDailyData:" + nowDailyData);

        // True while the cursor is inside the list. The cursor reaches the end only through
        // getNextDailyData or clear.
        if (dailyData.size() > nowDailyData) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves the cursor to the first unfinished item at or after it and returns that item. If every
     * item from the cursor on is finished, the loop leaves daily holding the last item and the
     * cursor unchanged. The method returns null only when the cursor is already at or past the
     * end, and it then sets the cursor to the list size.
     */
    public static DailyData getNextDailyData() {
        if(MyVariable.deBugMode)
            Log.d("LuLu","daily Data size:"+dailyData.size());

        DailyData daily = null;
        for(int i=nowDailyData;i<dailyData.size();i++) {
            daily = dailyData.get(i);
            if(daily.isFinished()!=0) {
                continue;
            }
            if(MyVariable.deBugMode)
                Log.d("LuLu","daily Data Training Type:"+daily.isFinished());
            nowDailyData = i;
            break;
        }

        if(daily == null)
            nowDailyData = dailyData.size();

        return daily;
    }

    /**
     * Installs d as the course list and places the cursor on the first unfinished entry. For
     * example, with finished flags 1, 1, 0, 0, the cursor becomes 2 and isort becomes 2. If every
     * entry is finished, the cursor keeps its old value. The old list is cleared before the swap,
     * so passing the current list in would empty it.
     */
    public static void putCourseProject(ArrayList<DailyData> d) {
        dailyData.clear();
        dailyData = d;
        isort = 0;

        for (DailyData da : d) {
            if(MyVariable.deBugMode)
                Log.d("LuLu_SHOW","VideoCode:"+da.getVideoCode());

            if (da.isFinished() == 0) {
                nowDailyData = isort;
                break;
            }
            isort++;
        }
    }

    /**
     * Copies difficulty and time into entry no, which must be a valid index. The time is taken
     * from the source's seconds value.
     */
    public static void updateDailyDataValue(DailyData d,int no) {
        dailyData.get(no).setDifficulty(d.getDifficulty());
        dailyData.get(no).setVideoTime(d.getVideoTimeSec());
    }

    /**
     * Starts the look-ahead one item past the cursor. For example, a cursor of 2 makes the next
     * getAfterDailyData return item 3.
     */
    public static void setInitAfterDaily() {
        if (MyVariable.deBugMode)
            Log.d("LuLu", "setInitAfterDaily nowDailyData:" + nowDailyData);
        afterDailyData = nowDailyData + 1;
    }

    /**
     * Returns the look-ahead item and advances. ArrayList.get throws once it passes the end, so
     * callers should compare against getMaxDailyData first.
     */
    public static DailyData getAfterDailyData() {
        DailyData daily = dailyData.get(afterDailyData);
        afterDailyData++;
        return daily;
    }

    public static int getMaxDailyData() {
        return dailyData.size();
    }

    public static ArrayList<DailyData> getDailyData() {
        return dailyData;
    }

    public static void clearSoundTitleName() {
        nameArr.clear();
    }

    public static void putSoundTitleName(String name) {
        nameArr.add(name);
    }

    /**
     * Empties nameArr and refills it with one title per course in the current language. An item
     * with no stored name gets the preset label and its 1-based position, so a nameless third item
     * becomes the preset label followed by " 3".
     */
    public static ArrayList<String> getTotalSoundTitleName(Context ctx) {
        nameArr.removeAll(nameArr);

        VideoNameDB videoNameDB = new VideoNameDB(ctx);
        String language = BaseApplication.language;
        if (MyVariable.deBugMode)
            Log.i("0805", "language:" + language);
        int i = 1;


        for (DailyData daily : dailyData) {
            VideoName videoName = videoNameDB.getVideoName(daily.getVideoCode(), language);
            if (videoName != null) {
                putSoundTitleName(videoName.getName());
            } else {
                putSoundTitleName(ctx.getResources().getString(R.string.presetCourse) + " " + i);
            }
            i++;
        }

        return nameArr;
    }

    /**
     * Returns an empty string when the cursor is past the loaded titles, for example before
     * getTotalSoundTitleName has run.
     */
    public static String getSoundTitleName() {
        if (nowDailyData < nameArr.size()) {
            return nameArr.get(nowDailyData);
        } else {
            return "";
        }
    }

    /**
     * Substitutes each remaining title for the literal "%1$d" token by plain text replacement, not
     * by String.format. For example, "Course %1$d" with title "Squat" gives "Course Squat". The
     * list starts at the cursor.
     */
    public static ArrayList<String> getAllSoundTitleName(String Format) {
        ArrayList<String> allName = new ArrayList<>();
        for (int i = nowDailyData; i < nameArr.size(); i++) {
            allName.add(Format.replace("%1$d", nameArr.get(i)));
            if (MyVariable.deBugMode)
                Log.v("show", "un:" + Format.replace("%1$d", nameArr.get(i)) + "\n");
        }

        return allName;
    }

    /**
     * Takes the first n titles, where n is the size of MyVariable.isfinishDataList. nameArr must
     * therefore hold at least that many entries.
     */
    public static ArrayList<String> getFinishSoundTitleName(String Format) {
        ArrayList<String> allName = new ArrayList<>();
        for (int i = 0; i < MyVariable.isfinishDataList.size(); i++) {
            allName.add(Format.replace("%1$d", nameArr.get(i)));
            if (MyVariable.deBugMode)
                Log.v("show", "now:" + Format.replace("%1$d", nameArr.get(i)) + "\n");
        }

        return allName;
    }

    public static int getNowDailyData() {
        return nowDailyData;
    }

    public static void setFinish() {
        OpenDailyTask = false;
    }

    /**
     * Full reset: it clears course progress, titles, the look-ahead and the member code, and
     * through Init also the launch flags and the stored launch JSON.
     */
    public static void clear() {
        OpenDailyTask = false;
        nameArr = new ArrayList<>();
        afterDailyData = 1;
        nowDailyData = 0;
        isort = 0;
        dailyData = new ArrayList<DailyData>();
        memCode = "";
        Init();
    }

    /**
     * Lighter reset: unlike clear, it keeps isort, the member code and the launch flags, and
     * resets only the list, cursors, titles and stored JSON.
     */
    public static void clearFunction() {
        nameArr = new ArrayList<>();
        afterDailyData = 1;
        nowDailyData = 0;
        dailyData = new ArrayList<DailyData>();
        myJSON = "";
    }

    public static void MidwayPause() {
    }

    public enum DailyState {
        NextItem,
        Finish,
        Loading,
        STOP,
        OPEN,
        NIL,
        HOT_KEY
    }

    /**
     * Formats the current local time with Android's DateFormat, where "kk" gives the hour as 1 to
     * 24.
     */
    public static String getNowDateTime() {
        final Calendar c = Calendar.getInstance();

        CharSequence s = DateFormat.format("yyyy-MM-dd kk:mm:ss", c.getTime());
        String now = s.toString();
        return now;
    }

    public enum dalriTo {
        brainrich,
        brainrich_community,
        soda,
        me_soda,
        me_soda_community,
        spoz_community,
        spoz,
        kada,
        whiztoys
    }
}
