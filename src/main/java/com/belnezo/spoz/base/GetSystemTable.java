/*
 * Keeps a shared JSON table in a file on external storage, with a copy in Config, that records
 * whether a course is open, who opened it, today's course list and which app should run it. The
 * writeGoTo* methods check a target package against the table's "Table" array, set OpenCourse to 1
 * with account, member code, course data and target app, and one overload also launches that app.
 * getIsTakeCourse and getIsTakePersonalCourse load the table and act on an open course by pushing
 * the member and course list into Parameter and Global. They then reset OpenCourse to 0 through
 * setUpdateOpenCourseState, so each course is consumed once. When the table's account differs from
 * the logged-in one, a dialog starts an asynchronous chain: wipe local tables, download members,
 * then on IsCommunity30 device groups and bindings, then a finish dialog that re-reads the table
 * and opens TopicMenuActivity.
 */
package com.belnezo.spoz.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TopicMenuActivity;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.AIExerciseObject;
import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.data.CourseProjectObject;
import com.belnezo.spoz.data.DailyData;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.BLECommunityDeviceDB;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.BLEGroupNameDB;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * One instance carries state across the asynchronous sync callbacks (prepare* fields,
 * currentMemberData, myConfig), and callers read ErrorMessage and myCourseProjectObject back after
 * a write call, so the same instance must be kept for the whole flow.
 */
public class GetSystemTable {
    /**
     * Set only by the CourseProjectObject overload of writeGoToCourseTableCSV, whether or not
     * validation passed, and null until that call; it is the caller's own object, possibly with
     * finalNextPageName rewritten.
     */
    private CourseProjectObject myCourseProjectObject;

    /**
     * Stored by getIsTakeCourse when it gets a non-null config, and reused by the finish dialog's
     * re-check in setShowUpdateFinish; if it was never stored, that re-check returns false and
     * nothing is opened.
     */
    private Config myConfig;

    /**
     * Despite the .csv name, the file holds one JSON object written after a U+FEFF mark, inside
     * the folder from getFilePath.
     */
    private String tableCSV = "dalritoTable.csv";

    /**
     * Key of the JSON array of package names a course may be sent to; the write methods accept a
     * target only when it matches an entry, apart from the two special targets handled by the
     * moreSPOZ/presetSPOZ flags.
     */
    private String paramTable = "Table";
    /**
     * Key of an int flag: 1 means a course is waiting to be picked up, and the readers set it back
     * to 0 once they consume it.
     */
    private String paramCourse = "OpenCourse";
    /**
     * Key of the JSON array of today's course entries, which the readers parse with Gson into
     * ArrayList<DailyData>.
     */
    private String paramTodayCourse = "TodayCourse";
    /**
     * Key of the account that opened the course; the readers compare it with the logged-in account
     * to decide whether a sync is needed.
     */
    private String paramAccount = "account";
    /**
     * Key of the member code under that account, made the current member when the course is picked
     * up.
     */
    private String paramMemberCode =
            "memberCode";
    /**
     * Key inside the course's own JSON whose array is copied into TodayCourse.
     */
    private String paramData = "data";
    /**
     * Key of an int flag read only when the target is one of the two hard-coded special package
     * names; 1 makes the first Table entry the target.
     */
    private String paramMoreSPOZ = "moreSPOZ";
    /**
     * Key of an int flag checked when moreSPOZ is not 1: 1 sends a special target to the community
     * package, anything else to the multiplayer package.
     */
    private String paramPresetSPOZ =
            "presetSPOZ";
    /**
     * Key of the package name the open course is meant for; the readers compare it with a
     * hard-coded package to tell whether the course belongs to this app.
     */
    private String paramTrainingAPP = "TrainingAPP"; //課程開啟的APP

    /**
     * Filled with a resource string or an exception message when a writeGoTo*CourseTableCSV call
     * fails; it is never reset, so after a later success it still holds the older message.
     */
    private String ErrorMessage = "";

    public GetSystemTable() {

    }

    /**
     * Clears any pending course: loads the table from the file, or from Config when no file exists
     * (creating the file first), sets OpenCourse to 0 and TodayCourse to an empty array, and
     * writes the result to both the file and Config. An empty Config string with no file means no
     * table has ever arrived, and nothing happens.
     */
    public void setBuildTableInitCSV(BaseActivity baseActivity, Config config) {
        File file = checkCSVIsExists(baseActivity);

        try {
            String idTableString;
            // In this branch file stays null even after setBuildTableCSV creates the file;
            // writeCSV below rebuilds the path from null, so the cleared table still overwrites
            // the freshly built one.
            if (file == null) {
                //CSV不存在
                idTableString = config.getDalritoTableString();

                if (idTableString.contentEquals(""))
                    return; //連資料表都沒有(成功下載過一次)的情況下，還沒有table

                setBuildTableCSV(idTableString); //把資料表建置成CSV

            } else {
                //CSV已存在

                idTableString = readCSV(file);
                if (idTableString == null)
                    return; //怪怪

            }

            // A malformed table throws JSONException, caught below, so neither the file nor Config
            // gets the cleared version.
            JSONObject idTableJO =
                    new JSONObject(idTableString);

            //這邊要清空今日課程
            idTableJO.put(paramCourse, 0);
            JSONArray todayCourseJA = new JSONArray();
            idTableJO.put(paramTodayCourse, todayCourseJA);

            String idTableStringWrite =
                    idTableJO.toString();
            // Writing both places keeps the file and the Config copy in step for the next reader,
            // which may look at either one.
            writeCSV(file, idTableStringWrite); //把資料表建置成CSV
            config.setDalritoTableString(idTableStringWrite);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException notANumber) {
            notANumber.printStackTrace();
        }
    }

    //獲取檔案路徑
    private String getFilePath() {
        // Fixed folder at the root of external storage; every call also creates it when absent, so
        // each caller can build a file path without checking first.
        String pathString =
                Environment.getExternalStorageDirectory() + "/DalritoTable";
        checkFilePath(pathString); //寫檔前檢查檔案路徑有沒有存在
        return pathString;
    }

    //寫檔前檢查檔案路徑有沒有存在
    private void checkFilePath(String pathString) {
        // mkdir creates only this last level and its result is ignored; if it fails, the later
        // file open throws FileNotFoundException, which the callers catch.
        File path = new File(pathString); //建置一個路徑，指定儲存位置
        if (!(path.exists())) //不存在
            path.mkdir(); //建置一個路徑，指定儲存位置
    }

    //檢查CSV是否存在
    private File checkCSVIsExists(Context context) {
        String fileName = tableCSV;
        File csvFile = new File(getFilePath() + "/" + fileName);
        if (!(csvFile.exists())) //檔案不存在
            return null;
        return csvFile;
    }

    //寫檔
    private void writeCSV(File csvFile, String jsonData) {
        // A null file means the caller found no file when it checked; the path is rebuilt so the
        // write still lands at the same place as setBuildTableCSV.
        if (csvFile == null) //CSV剛建置，改用table的路徑
            csvFile = new File(getFilePath() + "/" + tableCSV);

        BufferedWriter writer;
        try {
            // false opens the file for overwrite, so the whole table is replaced on each write,
            // never merged.
            writer = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(csvFile, false),
                            "UTF-8"));
            // write(int) writes the single character U+FEFF, which UTF-8 encodes as the three
            // bytes EF BB BF ahead of the JSON.
            writer.write(0xFEFF);
            writer.write(jsonData);
            writer.flush();
            writer.close();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException notANumber) {
            notANumber.printStackTrace();
        }
    }

    //寫檔-建置table
    private boolean setBuildTableCSV(String idTableString) {
        String fileName = tableCSV;
        File csvFile = new File(getFilePath() + "/" + fileName);
        boolean create = false;
        try {
            create = csvFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (NumberFormatException notANumber) {
            notANumber.printStackTrace();
            return false;
        }

        // createNewFile returns false when the file already exists, so an existing table is never
        // overwritten from this path.
        if (create) {
            BufferedWriter writer;
            try {
                //建置成功後寫table
                writer = new BufferedWriter(
                        new OutputStreamWriter(new FileOutputStream(csvFile, true),
                                "UTF-8"));
                writer.write(0xFEFF);
                writer.write(idTableString);
                writer.flush();
                writer.close();

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (NumberFormatException notANumber) {
                notANumber.printStackTrace();
                return false;
            }

            return true;
        }
        return false;
    }

    //讀檔
    private String readCSV(File csvFile) {
        StringBuilder idTableString = new StringBuilder();
        try {
            FileReader fileReader = new FileReader(csvFile);
            BufferedReader bufReader = new BufferedReader(fileReader);
            String line;
            while ((line = bufReader.readLine()) != null) {
                idTableString.append(line);
            }
            bufReader.close();

            return idTableString.toString();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException notANumber) {
            notANumber.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the table with OpenCourse forced to 0, or the input unchanged if it does not parse.
     * getIsTakeCourse uses it so a table seeded from Config never reports a pending course.
     */
    private String changeUpdateState(String idTableString) {
        try {
            JSONObject idTableJO =
                    new JSONObject(idTableString);
            idTableJO.put(paramCourse, 0);

            String idTableString_Write = idTableJO.toString();
            return idTableString_Write;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException notANumber) {
            notANumber.printStackTrace();
        }
        return idTableString;
    }

    /**
     * In normal mode (isSynchronize false) it picks up an open course: it routes by TrainingAPP
     * and account, sets member and course list, and returns true once handled. In sync mode it
     * adopts the table's account and member as current, clears OpenCourse, and returns true only
     * when the logged-in account equals the table's. Returns false at once for spoz_type 1 or 2
     * and for a null config, and false on any JSON error.
     */
    public boolean getIsTakeCourse(Activity baseActivity, Config config,
                                   boolean isSynchronize) {
        if (Global.spoz_type == 2 || Global.spoz_type == 1)
            return false;

        if (config == null)
            return false;
        this.myConfig = config;

        File file = checkCSVIsExists(baseActivity);

        String idTableString;

        // Here the Config copy has OpenCourse forced to 0 before the file is created, so in normal
        // mode a missing file always ends with false; in sync mode the flag is not checked.
        if (file == null) {
            //CSV不存在
            idTableString = config.getDalritoTableString();

            if (idTableString.contentEquals(""))
                return false; //連資料表都沒有(成功下載過一次)的情況下，還沒有table

            idTableString = changeUpdateState(idTableString);
            setBuildTableCSV(idTableString); //把資料表建置成CSV

        } else {
            //CSV已存在

            String temp_idTableString = readCSV(file);

            if (temp_idTableString == null)
                return false; //怪怪
            else
                idTableString =
                        temp_idTableString.replace("\n", "");

        }

        try {
            JSONObject idTableJO =
                    new JSONObject(idTableString);

            // getInt throws JSONException when the key is missing, which ends at the final return
            // false.
            int openCourse = idTableJO.getInt(paramCourse);

            MemberDataDB memberDataDB = new MemberDataDB(baseActivity);

            // Sync mode, reached from the finish and fail dialogs after setSynchronize; OpenCourse
            // is read above but not checked here.
            if (isSynchronize) {
                //同步資料
                Global.setAccount(prepareUpdateAccount =
                        idTableJO.getString(paramAccount)); //記錄Spoz1(.2)登入的帳號
                String memberCode = idTableJO.getString(paramMemberCode); //記錄Spoz1(.2)登入的帳號底下開啟的會員
                Global.memberCode_ = memberCode;

                MemberData currentMemberData =
                        memberDataDB.getCurrentMember();

                if (currentMemberData == null)
                    return false;

                String currentMemberCodeEnCode =
                        currentMemberData.getMemberCode_Encode();

                if (MyVariable.deBugMode)
                    Log.d("Table_Msg", "目前帳號：" + currentMemberData.getMemberCode_Encode() + "  要課程的帳號：" + memberCode);

                // The current member is switched only when it differs from the table's member;
                // that member's row must already be stored locally, as setSynchronize does,
                // otherwise the method returns false.
                if (!currentMemberCodeEnCode.contentEquals(memberCode)) {
                    MemberData memberData = memberDataDB.getMember(memberCode); //確保有記錄表單，不然開不動
                    if (memberData == null)
                        return false;

                    memberDataDB.setCurrent(memberData);

                }

                //更新登入資料
                Parameter.setAccount(Global.account_); //重新把spoz1(.2)登入帳號，設置到spoz2
                Parameter.setMemberCode(memberCode);

                LoginDataDB loginDataDB = new LoginDataDB(baseActivity);
                // With no login row the method returns false and leaves OpenCourse as it is.
                if (loginDataDB.isLogin()) {
                    //判斷是否為同步ＸＭＬ資料
                    LoginData currentLoginData =
                            loginDataDB.getData(); // spoz 2 目前登入社區資料
                    loginDataDB.close();

                    String spoz2LoginAccount =
                            currentLoginData.getAccount_Encode();

                    // Both branches clear OpenCourse so the course is consumed once; only the
                    // result differs, and true is what lets setShowUpdateFinish open
                    // TopicMenuActivity.
                    if (spoz2LoginAccount.contentEquals(prepareUpdateAccount)) {
                        //如果spoz2的帳號剛好等於ＸＭＬ跟過來的帳號，才播今日課程 (來自課程)
                        setUpdateOpenCourseState(idTableJO, file);
                        memberDataDB.close();
                        return true;
                    } else {
                        if (MyVariable.deBugMode)
                            Log.d("20211015", "清除OpenCourse狀態");
                        setUpdateOpenCourseState(idTableJO, file);
                        memberDataDB.close();
                        return false;
                    }

                } else {
                    memberDataDB.close();
                    loginDataDB.close();
                    return false;

                }

            } else {
                // Normal mode: only OpenCourse == 1 counts as a course; any other value clears
                // MyVariable.IsCourse and returns false without rewriting the table.
                if (openCourse == 1) { //有課

                    String trainingApp =
                            idTableJO.getString(paramTrainingAPP); //拿出開課的針對的APP

                    // A course aimed at another app clears IsCourse and resets the table, yet
                    // still returns true, so a true result does not mean this app opened a course.
                    if (!(trainingApp.contentEquals("com.dalrito.spoz")))
                        {//開課的APP不是我的
                        MyVariable.IsCourse = false; //不是spoz開的課，spoz不開(OO)
                        memberDataDB.close();
                        setUpdateOpenCourseState(idTableJO, file);
                            return true;
                        }

                    LoginData spoz2LoginData = null;
                    LoginDataDB loginDataDB = new LoginDataDB(baseActivity);
                    // Without a login row an empty account stands in, so any non-empty table
                    // account fails the comparison below and leads to the sync dialog.
                    if (!(loginDataDB.isLogin())) {//spoz2沒登入
                        spoz2LoginData = new LoginData("", "", "", "",
                                "0");

                    } else {
                        spoz2LoginData =
                                loginDataDB.getData(); //拿spoz2現在登入的資料，要跟XML帳號判斷，如果一樣
                    }

                        String xmlAccount =
                            idTableJO.getString(paramAccount); //拿出spoz1的登入帳號
                    prepareUpdateAccount = xmlAccount;

                    // Mismatch path: OpenCourse is not reset here, and prepareUpdateMemberCode and
                    // prepareDaily keep the member and course list for the sync chain and the
                    // finish dialog.
                    if (!(xmlAccount.contentEquals(spoz2LoginData.getAccount_Encode()))) {
                        //如果spoz2的帳號不等於ＸＭＬ給的帳號
                        String memberCode =
                                idTableJO.getString(paramMemberCode);
                        prepareUpdateMemberCode = memberCode;

                        // Seconds since the epoch as text, used as the fifth LoginData argument;
                        // for example 1700000000123 ms gives "1700000000".
                        String synchronizeTime = Long.valueOf(System
                                .currentTimeMillis() / 1000).toString();
                            showDialogAskAccountNeedSynchronize(
                                    baseActivity, new
                                    LoginData(xmlAccount, "", "", "",
                                            synchronizeTime));
                        loginDataDB.close();
                        memberDataDB.close();

                        //先記下今日課程，同步完成後帶入
                        JSONArray todayCourse =
                                idTableJO.getJSONArray(paramTodayCourse);
                        prepareDaily = new Gson().fromJson(
                                todayCourse.toString(),
                                new TypeToken<ArrayList<DailyData>>() {
                                }.getType());
                        return false;

                    } else {
                    // Accounts match, so the course is taken directly, with no sync.
                    MyVariable.IsCourse = true; //spoz開的課，spoz開(OO)
                    String memberCode =
                                idTableJO.getString(paramMemberCode); //拿出spoz1的登入帳號底下開啟的分會

                    Global.setAccount(idTableJO.getString(paramAccount)); //記錄Spoz1(.2)登入的帳號
                    Parameter.setMemberCode(memberCode); //記錄Spoz1(.2)登入的帳號底下開啟的會員
                    Parameter.setAccount(Global.account_);

                    // If the member is not stored locally, the method returns false with
                    // OpenCourse still 1, because the reset comes only after the member is set.
                    MemberData memberData =
                            memberDataDB.getMember(memberCode); //確保有記錄表單，不然開不動
                    if (memberData == null)
                        return false;

                    memberDataDB.setCurrent(memberData);
                    // 拿今日課程的json，給spoz2記錄
                    JSONArray
                            todayCourse =
                            idTableJO.getJSONArray(paramTodayCourse);
                    Gson gson = new Gson();
                    ArrayList<DailyData> todayCourseAry = gson.fromJson(
                            todayCourse.toString(),
                            new TypeToken<ArrayList<DailyData>>() {
                            }.getType());
                    // The course list goes into Parameter before the table is reset, so a second
                    // call sees OpenCourse 0 and does not replay it.
                    Parameter.putCourseProject(todayCourseAry);

                    setUpdateOpenCourseState(idTableJO, file);

                    // Requests the AI training-day data with no listener, so the method does not
                    // wait for the response.
                    ApiConnection.get_ai_training_day("all", false, null);

                        memberDataDB.close();
                    return true;
                    }


                } else
                    MyVariable.IsCourse = false; //spoz沒有開課(OO)

                memberDataDB.close();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException notANumber) {
            notANumber.printStackTrace();
        }
        return false;
    }

    /**
     * Personal-course variant of normal-mode getIsTakeCourse, without the spoz_type and
     * null-config checks and without switching member by code. It seeds a missing file from Config
     * unchanged, so a Config copy with OpenCourse 1 counts as pending. In sync mode it only resets
     * OpenCourse and returns false.
     */
    public boolean getIsTakePersonalCourse(Activity baseActivity, Config config, boolean isSynchronize) {
        File file = checkCSVIsExists(baseActivity);

        String idTableString;

        if (file == null) {
            //CSV不存在
            idTableString = config.getDalritoTableString();

            if (idTableString.contentEquals(""))
                return false; //連資料表都沒有(成功下載過一次)的情況下，還沒有table

            setBuildTableCSV(idTableString); //把資料表建置成CSV

        } else {
            //CSV已存在

            String temp_idTableString = readCSV(file);

            if (temp_idTableString == null)
                return false; //怪怪
            else
                idTableString = temp_idTableString;

        }

        try {
            JSONObject idTableJO =
                    new JSONObject(idTableString);

            int openCourse = idTableJO.getInt(paramCourse);

            MemberDataDB memberDataDB = new MemberDataDB(baseActivity);

            if (!isSynchronize) {
                if (openCourse == 1) { //有課

                    String trainingApp =
                            idTableJO.getString(paramTrainingAPP); //拿出開課的針對的APP

                    // Course for another app: the table is reset and true returned, but unlike
                    // getIsTakeCourse, MyVariable.IsCourse is left untouched.
                    if (!(trainingApp.contentEquals("com.dalrito.spoz")))//開課的APP不是我的
                        {
                            setUpdateOpenCourseState(idTableJO, file);
                            return true;
                        }

                    LoginData spoz2LoginData = null;
                    LoginDataDB loginDataDB = new LoginDataDB(baseActivity);
                    if (!(loginDataDB.isLogin())) {//spoz2沒登入
                        spoz2LoginData = new LoginData("", "", "", "",
                                "0");

                    } else {
                        spoz2LoginData =
                                loginDataDB.getData(); //拿spoz2現在登入的資料，要跟XML帳號判斷，如果一樣
                    }

                    String xmlAccount =
                            idTableJO.getString(paramAccount); //拿出spoz1的登入帳號
                    prepareUpdateAccount = xmlAccount;

                    // Account mismatch: the sync dialog starts and the course list is saved, but
                    // OpenCourse is not reset and prepareUpdateMemberCode is not set on this path.
                    if (!(xmlAccount.contentEquals(spoz2LoginData.getAccount_Encode()))) {
                        //如果spoz2的帳號不等於ＸＭＬ給的帳號
                        String synchronizeTime = Long.valueOf(System
                                .currentTimeMillis() / 1000).toString();
                        showDialogAskAccountNeedSynchronize(
                                baseActivity, new
                                LoginData(xmlAccount, "", "", "",
                                        synchronizeTime));
                        loginDataDB.close();
                        memberDataDB.close();

                        //先記下今日課程，同步完成後帶入
                        JSONArray todayCourse =
                                idTableJO.getJSONArray(paramTodayCourse);
                        prepareDaily = new Gson().fromJson(
                                todayCourse.toString(),
                                new TypeToken<ArrayList<DailyData>>() {
                                }.getType());
                        return false;

                    } else {
                        MyVariable.IsCourse = true; //spoz開的課，spoz開(OO)

                        Global.setAccount(idTableJO.getString(paramAccount)); //記錄Spoz1(.2)登入的帳號

                        Parameter.setAccount(Global.account_);

                        JSONArray
                                todayCourse =
                                idTableJO.getJSONArray(paramTodayCourse);
                        Gson gson = new Gson();
                        ArrayList<DailyData> todayCourseAry = gson.fromJson(
                                todayCourse.toString(),
                                new TypeToken<ArrayList<DailyData>>() {
                                }.getType());
                        Parameter.putCourseProject(todayCourseAry);

                        // The daily-task URL is api_url + "/spoz/login/member_daily_task/" +
                        // decoded member code + "/" + language, e.g. code "A1" with language "en"
                        // ends in "/member_daily_task/A1/en"; it is skipped when there is no
                        // current member.
                        MemberData currentMember = memberDataDB.getCurrentMember();
                        if (currentMember != null)
                            Parameter.setUrlDaily(baseActivity.getResources().getString(R.string.api_url)
                                    + "/spoz/login/member_daily_task/"
                                    + currentMember.getMemberCode_Decode() + "/" + BaseApplication.language);

                        setUpdateOpenCourseState(idTableJO, file);

                        ApiConnection.get_ai_training_day("all", false, null);

                        return true;

                    }
                }
                // No open course in normal mode: false, with the table left unchanged.
                return false;

            } else {
                //同步資料
                setUpdateOpenCourseState(idTableJO, file);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;

    }

    //帳號同步時暫存的資料
    private String prepareUpdateCommunityName = "";
    /**
     * Member code taken from the table on the account-mismatch path; setSynchronize makes that
     * member current after the member download.
     */
    private String prepareUpdateMemberCode = "";
    /**
     * Account taken from the table; used for the login comparison in sync mode and as the account
     * for the device-group download.
     */
    private String prepareUpdateAccount = "";
    /**
     * Course list saved before a sync starts; the finish dialog hands it to
     * Parameter.putCourseProject. Starts empty, so without a mismatch path it carries no courses.
     */
    private ArrayList<DailyData> prepareDaily = new ArrayList<>();

    /**
     * OK wipes local member keys, history and, on IsCommunity30, the BLE group and device tables,
     * then starts the sync with a LoginData holding only the table's account and a timestamp.
     * Cancel finishes the activity. The wipe runs before any download, so a failed sync leaves
     * those tables empty until a retry succeeds.
     */
    private void showDialogAskAccountNeedSynchronize(final Activity baseActivity, final LoginData loginCommunityData) {
        String title = baseActivity.getResources().getString(R.string.textAccountNoSameTitle);
        String msg = baseActivity.getResources().getString(R.string.textAccountNoSameMsg);
        MyAlert.showAccountNeedSynchronize(baseActivity, title, msg);
        MyAlert.setOnDialogClickListener(new MyAlert.OnDialogClickListener() {
            @Override
            public void onDialogClick(View v, boolean isOK) {
                if (isOK) {
                    MemberDataDB memberDataDB = new MemberDataDB(baseActivity);
                    memberDataDB.setPrimaryKeyReturnZero();
                    memberDataDB.close();

                    HistoryDataDB historyDataDB = new HistoryDataDB(baseActivity);
                    historyDataDB.deleteAll();
                    historyDataDB.close();

                    if (Global.IsCommunity30) {
                        BLEGroupNameDB blegroupNameDB = new BLEGroupNameDB(baseActivity);
                        blegroupNameDB.deleteAll();
                        blegroupNameDB.close();

                        BLEGroupItemDB bleGroupItemDB = new BLEGroupItemDB(baseActivity);
                        bleGroupItemDB.deleteAll();
                        bleGroupItemDB.close();

                        BLECommunityDeviceDB bleCommunityDeviceDB = new BLECommunityDeviceDB(baseActivity);
                        bleCommunityDeviceDB.deleteAll();
                        bleCommunityDeviceDB.close();
                    }

                    setBackgroundLoading(baseActivity, loginCommunityData);
                } else {
                    baseActivity.finish();
                }
            }
        });

    }

    /**
     * Marks the app as opened from another app and clears Global.IsSpozFinish before the network
     * sync starts.
     */
    private void setBackgroundLoading(final Activity baseActivity, LoginData loginCommunityData) {
        Parameter.setFromOtherAppOpen();
        Global.IsSpozFinish = false;
        setSynchronize(baseActivity, loginCommunityData);
    }

    /**
     * Holds the member chosen in setSynchronize so that setDownloadDevices, whose callback has no
     * member argument, can pass it to setShowUpdateFinish; null until the member download
     * succeeds.
     */
    private MemberData currentMemberData;

    /**
     * Shows progress, then downloads the area members for the account. On success it replaces the
     * login row, stores members and their statuses, and makes prepareUpdateMemberCode current. It
     * then either continues to the device groups (IsCommunity30) or re-checks the table and shows
     * the finish dialog. Either failure callback shows the fail dialog, whose OK calls this method
     * again.
     */
    private void setSynchronize(final Activity baseActivity, final LoginData loginCommunityData) {


        setShowInUpdateIng(baseActivity);

        ApiConnection.getAreaMember(baseActivity, loginCommunityData, new ApiConnection.OnGetAreaMemberListener() {

            @Override
            public void onRequestSuccess(ArrayList<MemberData> memberArrayList, JSONArray memberStatusJA) {

                // The login table is opened on MyVariable.NowActivity rather than baseActivity,
                // which may already be finishing by the time the response arrives.
                LoginDataDB loginDataDB =
                        new LoginDataDB(MyVariable.NowActivity);

                // With an empty member list the old login row stays, and the community name is not
                // updated.
                if (memberArrayList.size() > 0) {

                    String communityName = memberArrayList.get(0).getAreaName_Encode();
                    loginCommunityData.setName(communityName);
                    if (loginDataDB.isLogin()) {
                        loginDataDB.deleteAll();
                    }
                    // The stored LoginData carries the table's account, the sync timestamp and the
                    // community name from the first member; any earlier login row is removed first
                    // so only one remains.
                    loginDataDB.insertData(loginCommunityData);

                    prepareUpdateCommunityName = communityName;
                }

                loginDataDB.close();


                MemberDataDB memberDataDB = new MemberDataDB(baseActivity);
                memberDataDB.insertMultipleData(memberArrayList);

                // memberStatusJA is read by the same index as memberArrayList; an entry that is
                // missing or lacks "member_status" throws JSONException and is skipped silently,
                // while NumberFormatException ends the callback at once, skipping current-member
                // selection and all later steps.
                for (int k = 0; k < memberArrayList.size(); k++) {
                    try {
                        JSONObject jsonObject = memberStatusJA.getJSONObject(k);
                        JSONObject member_status = jsonObject.getJSONObject("member_status");

                        memberArrayList.get(k).setMember_status(member_status.toString());
                        memberDataDB.setMemberStatus(jsonObject.getString("member_code"),
                                member_status.toString());
                    } catch (JSONException e) {
                    } catch (NumberFormatException notANumber) {
                        notANumber.printStackTrace();
                        return;
                    }
                }

                Log.d("Sync_Msg", "會員資料存入SQLite完成");

                // The member code saved on the mismatch path becomes the current member now that
                // the downloaded members are stored.
                MemberData currentMemberData = memberDataDB.getMember(prepareUpdateMemberCode);
                memberDataDB.setCurrent(currentMemberData);  //把prepareUpdateMemberCode設為目前會員
                memberDataDB.close();

                // Fires the member-service request without waiting; its callbacks do nothing, so
                // the sync goes on at once.
                setMemberContract(baseActivity, loginCommunityData);

                // Copies the local member into the field so the device-download callback can reach
                // it later.
                GetSystemTable.this.currentMemberData = currentMemberData;

                if (Global.IsCommunity30) {

                    String msgText = baseActivity.getResources().getString(R.string.textGetSenserMsg);
                    MyVariable.setUpdateStartingRunProgressDialogMsg(msgText);
                    setDownloadDeviceGroup(baseActivity, loginCommunityData);

                } else {
                    getIsTakeCourse(baseActivity, null, true);
                    setShowUpdateFinish(baseActivity, currentMemberData);
                }

            }

            @Override
            public void onRequestFail(String error) {
                setShowUpdateFail(baseActivity, loginCommunityData);
            }

            @Override
            public void onNetworkOrServerFailed(String error) {
                setShowUpdateFail(baseActivity, loginCommunityData);
            }
        });
    }

    /**
     * Downloads device groups for prepareUpdateAccount, stores group names and items, then moves
     * on to the device bindings. Both failure callbacks issue the same request again at once, with
     * no delay and no retry limit, so the progress display stays up until a request succeeds.
     */
    private void setDownloadDeviceGroup(final Activity baseActivity, final LoginData loginCommunityData) {

        ApiConnection.getGroupBind(prepareUpdateAccount, new ApiConnection.OnGetGroupBindListener() {
            @Override
            public void onRequestSuccess(ArrayList<BLEGroupNameData> groupNameArrayList, ArrayList<BLEGroupItemData> groupItemArrayList) {
                BLEGroupNameDB BLEGroupNameDB;

                BLEGroupNameDB = new BLEGroupNameDB(baseActivity);
                if (BLEGroupNameDB.insertMultipleData(groupNameArrayList))
                    BLEGroupNameDB.close();

                BLEGroupItemDB BLEGroupItemDB = new BLEGroupItemDB(baseActivity);
                if (BLEGroupItemDB.insertMultipleData(groupItemArrayList))
                    BLEGroupItemDB.close();
                setDownloadDevices(baseActivity, loginCommunityData);
            }

            @Override
            public void onRequestFail(String error) {
                setDownloadDeviceGroup(baseActivity, loginCommunityData);
            }

            @Override
            public void onNetworkOrServerFailed(String error) {
                setDownloadDeviceGroup(baseActivity, loginCommunityData);
            }
        });
    }

    /**
     * Requests the member services for the login account; all three callbacks are empty, so the
     * response is discarded and the sync does not depend on it.
     */
    private void setMemberContract(Activity baseActivity, LoginData loginData) {
        String account = loginData.getAccount_Encode();

        ApiConnection.get_member_service(account,
                Config.getInstance(baseActivity), new ApiConnection.OnGetMemberServiceListener() {
                    @Override
                    public void onResponse(ArrayList<ExerciseServiceData> serviceData) {

                    }

                    @Override
                    public void onNoData() {

                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }

    /**
     * Downloads bindings, and on success shows the finish dialog with the member stored in
     * currentMemberData. Failures repeat the request with no limit. Each callback switches to
     * MyVariable.NowActivity when baseActivity is finishing, so later dialogs and retries use an
     * activity that is still alive.
     */
    private void setDownloadDevices(final Activity baseActivity, final LoginData loginCommunityData) {

        ApiConnection.getBindAndUnbind(baseActivity, loginCommunityData, new ApiConnection.OnGetBindAndUnbindListener() {
            @Override
            public void onRequestSuccess() {
                if (!baseActivity.isFinishing()) {
                    GetSystemTable.this.setShowUpdateFinish(baseActivity, currentMemberData);
                } else {
                    GetSystemTable.this.setShowUpdateFinish(MyVariable.NowActivity, currentMemberData);
                }
            }

            @Override
            public void onRequestFail(String error) {
                if (!baseActivity.isFinishing()) {
                    GetSystemTable.this.setDownloadDevices(baseActivity, loginCommunityData);
                } else {
                    GetSystemTable.this.setDownloadDevices(MyVariable.NowActivity, loginCommunityData);
                }
            }

            @Override
            public void onNetworkOrServerFailed(String error) {
                if (!baseActivity.isFinishing()) {
                    GetSystemTable.this.setDownloadDevices(baseActivity, loginCommunityData);
                } else {
                    GetSystemTable.this.setDownloadDevices(MyVariable.NowActivity, loginCommunityData);
                }
            }
        });
    }

    /**
     * Starts the progress display with the synchronizing text; setShowUpdateFinish and
     * setShowUpdateFail end it through MyVariable.setCompletingRun.
     */
    public void setShowInUpdateIng(Activity baseActivity) {
        MyVariable.setStartingRun(baseActivity.getResources().getString(R.string.textAccountNoSameSynchronizing),
                true, false, baseActivity);
        return;
    }

    /**
     * Ends the progress display and shows the finish dialog. Any click, OK or not, re-runs
     * getIsTakeCourse in sync mode with myConfig; when that returns true, a task 500 ms later
     * starts TopicMenuActivity from NowActivity as a course launch and finishes NowActivity.
     * memberData is the one chosen during the sync and is read inside that delayed task.
     */
    public void setShowUpdateFinish(final Activity baseActivity, final MemberData memberData) {
        MyVariable.setCompletingRun();

        String accountSynchronizingFinishTitle =
                baseActivity.getResources().getString(R.string.textAccountSynchronizingFinishTitle);
        String accountSynchronizingFinishMsg =
                baseActivity.getResources().getString(R.string.textAccountSynchronizingFinishMsg);
        MyAlert.showAccountSynchronizeFinish(baseActivity, accountSynchronizingFinishTitle, accountSynchronizingFinishMsg);
        MyAlert.setOnDialogClickListener(new MyAlert.OnDialogClickListener() {
            @Override
            public void onDialogClick(View v, boolean isOK) {

                if (getIsTakeCourse(baseActivity, myConfig, true)) {
                    // new Handler() binds to the calling thread's Looper, so this click handler
                    // must run on a thread that has one, such as the main thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Parameter.setFromOtherAppOpen();

                            //帶多課程進去
                            Parameter.putCourseProject(prepareDaily);

                            Intent intent;

                            Bundle bundle = new Bundle();
                            String memberCodeDe =
                                    memberData.getMemberCode_Decode();

                            String urlDaily = baseActivity.getResources().getString(R.string.api_url) + "" +
                                    "/spoz/login/member_daily_task/" + memberData.getMemberCode_Decode() +
                                    "" + "/" + BaseApplication.language;
                            bundle.putString("mem_code", memberCodeDe);

                            Parameter.setUrlDaily(urlDaily);

                            ApiConnection.get_ai_training_day("all", false, null);

                            // The launch goes through MyVariable.NowActivity rather than
                            // baseActivity, which may have been replaced while the sync ran.
                            intent = new Intent(MyVariable.NowActivity,
                                    TopicMenuActivity.class);
                            intent.putExtra("FIRST_OPEN", true);
                            intent.putExtra("IsCourse", true);
                            MyVariable.NowActivity.startActivity(intent);

                            MyVariable.NowActivity.finish();

                        }

                    }, 500);
                }

            }
        });

        return;

    }

    /**
     * Ends the progress display and reuses the need-sync dialog with failure texts. OK restarts
     * setSynchronize from the member download, with the progress display shown again; Cancel runs
     * the sync-mode table check and finishes the activity.
     */
    public void setShowUpdateFail(final Activity baseActivity, final LoginData loginCommunityData) {
        MyVariable.setCompletingRun();

        String accountSynchronizingFailTitle =
                baseActivity.getResources().getString(R.string.textAccountSynchronizingFailTitle);
        String accountSynchronizingFailMsg =
                baseActivity.getResources().getString(R.string.textAccountSynchronizingFailMsg);

        MyAlert.showAccountNeedSynchronize(baseActivity, accountSynchronizingFailTitle, accountSynchronizingFailMsg);
        MyAlert.setOnDialogClickListener(new MyAlert.OnDialogClickListener() {
            @Override
            public void onDialogClick(View v, boolean isOK) {
                if (isOK) {
                    setSynchronize(baseActivity, loginCommunityData);
                } else {
                    getIsTakeCourse(baseActivity, null, true);
                    baseActivity.finish();
                }
            }
        });

        return;

    }

    /**
     * Marks the course consumed by writing OpenCourse 0 to the file only; the Config copy is not
     * updated here. A null file works because writeCSV rebuilds the path.
     */
    private void setUpdateOpenCourseState(JSONObject idTableJO, File file) {
        try {
            idTableJO.put(paramCourse, 0);
            writeCSV(file, idTableJO.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException notANumber) {
            notANumber.printStackTrace();
        }
    }

    /**
     * Returns the object stored by the CourseProjectObject overload of writeGoToCourseTableCSV,
     * with its possibly rewritten target, or null before any such call.
     */
    public CourseProjectObject getChangeCourseProjectObject() {
        return myCourseProjectObject;
    }

    /**
     * Validates finalNextPageName against the table, may rewrite it, and checks the target is
     * installed. It then writes OpenCourse 1 with account, member code, course data and target,
     * but does not launch anything. On failure it returns false and sets ErrorMessage. Config
     * receives the table as read, before these changes.
     */
    public boolean writeGoToCourseTableCSV(Activity baseActivity,
                                           CourseProjectObject
                                                   courseProjectObject, Config config) {
        if (Global.spoz_type == 2 || Global.spoz_type == 1)
            return false;


        File file = checkCSVIsExists(baseActivity);
        String idTableString;
        try {
            if (file == null) {
                //CSV不存在
                idTableString = config.getDalritoTableString();

                if (idTableString.contentEquals(""))
                    return false; //連資料表都沒有(成功下載過一次)的情況下，還沒有table

                setBuildTableCSV(idTableString); //把資料表建置成CSV

            } else {
                //CSV已存在

                idTableString = readCSV(file);
                if (idTableString == null)
                    return false; //怪怪

            }

            JSONObject idTableJO =
                    new JSONObject(idTableString);

            config.setDalritoTableString(idTableString);

            JSONArray tableJA = idTableJO.getJSONArray(paramTable);
            int moreSPOZ = idTableJO.getInt(paramMoreSPOZ);
            int presetSPOZ =
                    idTableJO.getInt(paramPresetSPOZ);

            boolean verifyTable = false;
            CourseProjectObject changeCourseProjectObject;
            // Both names point to the caller's object, so the target rewrite below changes the
            // argument itself.
            changeCourseProjectObject = courseProjectObject;
            // Example with Table ["x","y"]: a special community or multiplayer target with
            // moreSPOZ 1 becomes "x" at i = 0. With moreSPOZ 0 and presetSPOZ 1 it becomes the
            // community package, which passes even if Table does not list it. Any other target
            // must equal one entry. An empty Table never enters the loop, so every target fails
            // with textTableNotOpen.
            for (int i = 0; i < tableJA.length(); i++) {
                String packageName =
                        changeCourseProjectObject.finalNextPageName;

                String verifyPagkageName = tableJA.getString(i);
                if ((packageName.contentEquals("com.dalrito" +
                        ".spoz.community")) ||
                        (packageName.contentEquals("com.dalrito" +
                                ".spoz.multiplayer"))) {
                    if (moreSPOZ == 1) {
                        //權限剛好
                        verifyTable = true;
                        changeCourseProjectObject.finalNextPageName =
                                verifyPagkageName;
                        break;
                    } else if (presetSPOZ == 1) {
                        //權限不及，篩選剛好
                        changeCourseProjectObject.finalNextPageName =
                                "com.dalrito.spoz.community";

                        verifyTable = true;

                    } else {
                        //權限不及，篩選不及
                        changeCourseProjectObject.finalNextPageName =
                                "com.dalrito.spoz.multiplayer";
                        verifyTable = true;
                    }
                } else if (packageName.contentEquals
                        (verifyPagkageName)) //pakageName有比對過才會回傳
                    // json
                {
                    changeCourseProjectObject.finalNextPageName =
                            verifyPagkageName;
                    verifyTable = true;
                    break;
                }
            }

            // Stored before the result is known, so getChangeCourseProjectObject also returns the
            // object after a failed validation.
            myCourseProjectObject = changeCourseProjectObject;
            if (verifyTable) {

                String nextPackageName =
                        changeCourseProjectObject.finalNextPageName;

                // getLaunchIntentForPackage returns null when the package has no launchable
                // activity on the device, which is treated as not installed.
                Intent intent =
                        baseActivity.getPackageManager().getLaunchIntentForPackage(nextPackageName);

                if (intent == null) {
                    ErrorMessage = baseActivity.getResources().getString(R.string.textTableNotInstall);
                    return false;
                }


                // finalJson must contain a "data" array or JSONException is thrown; account and
                // member code come from the object's getters, not from this JSON.
                JSONObject projectDescripJO = new JSONObject(changeCourseProjectObject.finalJson);
                String account =
                        changeCourseProjectObject.getAccount();
                String memberCode =
                        changeCourseProjectObject.getMemberCode();
                JSONArray dataJA =
                        projectDescripJO.getJSONArray(paramData);

                idTableJO.put(paramCourse, 1);
                idTableJO.put(paramAccount, account);
                idTableJO.put(paramMemberCode, memberCode);
                idTableJO.put(paramTodayCourse, dataJA);
                idTableJO.put(paramTrainingAPP, changeCourseProjectObject.finalNextPageName); //要打開的方案

                // file may be null when the table was just built from Config; writeCSV handles
                // that. Only the file gets OpenCourse 1, not Config.
                writeCSV(file, idTableJO.toString());
                return true;
            } else {
                ErrorMessage = baseActivity.getResources().getString(R.string.textTableNotOpen);
                return false;
            }

        } catch (JSONException e) {
            ErrorMessage = e.getMessage();
            e.printStackTrace();
        } catch (NumberFormatException notANumber) {
            notANumber.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike the other write methods it needs an existing file (no Config fallback), accepts only
     * an exact Table match with no special targets, skips the install check, leaves ErrorMessage
     * alone and launches nothing. Account and member code are read from the exercise's own JSON.
     */
    public boolean writeGoToPersonalCourseTableCSV(Activity mActivity, AIExerciseObject aiExerciseObject) {
        File file = checkCSVIsExists(mActivity);
        if (file == null)
            return false;

        try {
            //CSV已存在

            String idTableString = readCSV(file);
            if (idTableString == null)
                return false; //怪怪

            JSONObject idTableJO =
                    new JSONObject(idTableString);

            JSONArray tableJA = idTableJO.getJSONArray(paramTable);

            boolean verifyTable = false;
            for (int i = 0; i < tableJA.length(); i++) {
                String verifyPagkageName = tableJA.getString(i);

                if (aiExerciseObject.packageName.contentEquals
                        (verifyPagkageName)) //pakageName有比對過才會回傳
                        //json
                {
                    verifyTable = true;
                    break;
                }
            }

            if (verifyTable) {
                JSONObject projectDescripJO = new JSONObject(aiExerciseObject.json);
                String account =
                        projectDescripJO.getString(paramAccount);
                String memberCode =
                        projectDescripJO.getString(paramMemberCode);
                JSONArray dataJA =
                        projectDescripJO.getJSONArray(paramData);

                idTableJO.put(paramCourse, 1);
                idTableJO.put(paramAccount, account);
                idTableJO.put(paramMemberCode, memberCode);
                idTableJO.put(paramTodayCourse, dataJA);
                idTableJO.put(paramTrainingAPP, aiExerciseObject.packageName); //要打開的方案

                writeCSV(file, idTableJO.toString());
                return true;
            } else {
                return false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Same validation as the CourseProjectObject overload, but on aiExerciseObject.packageName;
     * after writing OpenCourse 1 it also starts the target app with the exercise JSON as the
     * "data" extra and an empty "url" extra. myCourseProjectObject is not touched here.
     */
    public boolean writeGoToCourseTableCSV(Activity mActivity, AIExerciseObject
            aiExerciseObject, Config config) {
        if (Global.spoz_type == 2 || Global.spoz_type == 1)
            return false;


        File file = checkCSVIsExists(mActivity);
        String idTableString;
        try {
            if (file == null) {
                //CSV不存在
                idTableString = config.getDalritoTableString();

                if (idTableString.contentEquals(""))
                    return false; //連資料表都沒有(成功下載過一次)的情況下，還沒有table

                setBuildTableCSV(idTableString); //把資料表建置成CSV

            } else {
                //CSV已存在

                idTableString = readCSV(file);
                if (idTableString == null)
                    return false; //怪怪

            }

            JSONObject idTableJO =
                    new JSONObject(idTableString);

            config.setDalritoTableString(idTableString);

            JSONArray tableJA = idTableJO.getJSONArray(paramTable);
            int moreSPOZ = idTableJO.getInt(paramMoreSPOZ);
            int presetSPOZ =
                    idTableJO.getInt(paramPresetSPOZ);

            boolean verifyTable = false;
            AIExerciseObject changeCourseProjectObject;
            // Same reference as the argument, so the caller's packageName is rewritten in place
            // when a special target is redirected.
            changeCourseProjectObject = aiExerciseObject;
            for (int i = 0; i < tableJA.length(); i++) {
                String packageName =
                        changeCourseProjectObject.packageName;

                String verifyPagkageName = tableJA.getString(i);
                if ((packageName.contentEquals("com.dalrito" +
                        ".spoz.community")) ||
                        (packageName.contentEquals("com.dalrito" +
                                ".spoz.multiplayer"))) {
                    if (moreSPOZ == 1) {
                        //權限剛好
                        verifyTable = true;
                        changeCourseProjectObject.packageName =
                                verifyPagkageName;
                        break;
                    } else if (presetSPOZ == 1) {
                        //權限不及，篩選剛好
                        changeCourseProjectObject.packageName =
                                "com.dalrito.spoz.community";

                        verifyTable = true;

                    } else {
                        //權限不及，篩選不及
                        changeCourseProjectObject.packageName =
                                "com.dalrito.spoz.multiplayer";
                        verifyTable = true;
                    }
                } else if (packageName.contentEquals
                        (verifyPagkageName)) //pakageName有比對過才會回傳
                        //json
                {
                    changeCourseProjectObject.packageName =
                            verifyPagkageName;
                    verifyTable = true;
                    break;
                }
            }

            if (verifyTable) {

                Intent intent =
                        mActivity.getPackageManager().getLaunchIntentForPackage
                                (changeCourseProjectObject.packageName);

                if (intent == null) {
                    ErrorMessage = mActivity.getResources().getString(R.string.textTableNotInstall);
                    return false;
                }

                JSONObject projectDescripJO = new JSONObject(changeCourseProjectObject.json);
                String account =
                        changeCourseProjectObject.getAccount();
                String memberCode =
                        changeCourseProjectObject.getMemberCode();
                JSONArray dataJA =
                        projectDescripJO.getJSONArray(paramData);

                idTableJO.put(paramCourse, 1);
                idTableJO.put(paramAccount, account);
                idTableJO.put(paramMemberCode, memberCode);
                idTableJO.put(paramTodayCourse, dataJA);
                idTableJO.put(paramTrainingAPP, changeCourseProjectObject.packageName); //要打開的方案

                // The table is written before startActivity, so it is already on disk when the
                // launch is requested.
                writeCSV(file, idTableJO.toString());

                intent.putExtra("data", changeCourseProjectObject.json);
                intent.putExtra("url", "");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                mActivity.startActivity(intent);

                return true;
            } else {
                ErrorMessage = mActivity.getResources().getString(R.string.textTableNotOpen);
                return false;
            }

        } catch (JSONException e) {
            ErrorMessage = e.getMessage();
            e.printStackTrace();
        } catch (NumberFormatException notANumber) {
            notANumber.printStackTrace();
        }
        return false;
    }

    /**
     * Last failure text set by the writeGoTo*CourseTableCSV methods; it is not cleared on success,
     * so check the boolean result first.
     */
    public String getErrorMessage() {
        return ErrorMessage;
    }


}
