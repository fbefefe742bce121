/*
 * Keeps each logged-in member's offline training courses on the device, handling one intent at a
 * time on a background worker. The intent's DOING extra picks the job. It can fetch the course
 * list from the server and download each course file, retry files still marked as not downloaded,
 * load today's course (offering the bundled preset when none is stored), or upload unsent playback
 * results. Each downloaded file is parsed as JSON and written day by day into the fourteen-day
 * course database, and each day is paired with the matching day of the bundled preset. A two-week
 * schedule stored in Config decides when rows are stamped and when the schedule moves on. The
 * database helpers live in fields and are reopened whenever they are found null or closed, so the
 * separate paths can share them.
 */
package com.belnezo.spoz.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnezo.spoz.R;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.CoursePathCSVData;
import com.belnezo.spoz.data.DailyData;
import com.belnezo.spoz.data.FourteenDayCourseData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.CoursePathCSVDB;
import com.belnezo.spoz.db.FourteenDayCourseDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.OfflineCourseDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.DownloadUtil;

public class DownloadAiOfflineCoursesService extends IntentService {
    private CoursePathCSVDB coursePathCSVDB;
    private Config config;
    private FourteenDayCourseDB fourteenDayCourseDB;
    private OfflineCourseDB offlineCourseDB;
    /**
     * Course rows waiting to be downloaded. They come from the server reply or from the database
     * check, are read by the download task, and the list is cleared after each downloaded file is
     * written.
     */
    private ArrayList<CoursePathCSVData> waitDownloadItem = new ArrayList<>();
    /**
     * Set to the number of pending rows and lowered by one on each successful download.
     */
    private int waitDownloadCount = 0;
    private String appPageName = "com.dalrito.spoz";
    /**
     * Default external storage root. onHandleIntent replaces it with the app-specific external
     * files directory on API 29 and above, before any path is built from it.
     */
    private String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Joined after SDCardRoot and before the decoded login name to form savePath. It ends in a
     * slash, so the name needs no separator.
     */
    private String path = "/Android/data/" + appPageName + "/files/OfflineCourses/";
    /**
     * Either "spoz" or "spoz_community", chosen from the build's spoz_type resource and sent to
     * the server as the app name.
     */
    private String now_app_name = "";

    /**
     * Per-login folder where course files are saved and later read back: root, then path, then the
     * decoded login name.
     */
    private String savePath;
    private LoginData loginData;

    //下次更新時間
    private long nextUpdateTimestamps = 0;

    /**
     * Preset days parsed from the bundled raw resource. The list is cached after the first read
     * and used to pair each downloaded day with its preset counterpart.
     */
    private ArrayList<FourteenDayCourseData> preCourse = new ArrayList<>();


    /**
     * IntentService uses the given name for its worker thread.
     */
    public DownloadAiOfflineCoursesService() {
        super("DownloadAiOfflineCourses");
    }

    /**
     * Runs on IntentService's worker thread, one intent at a time. It returns without doing
     * anything in exhibition mode, for spoz_type 2 or 5, or when nobody is logged in. The login
     * lookup has to come before the path setup because savePath ends in the login name. The intent
     * must carry a DOING extra, because that value is compared without a null check.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (Global.ExhibitionMode) {
            return;
        }
        String type = getString(R.string.spoz_type);
        if (type.contentEquals("2") || type.contentEquals("5")) {
            return;
        }

        String doing = intent.getStringExtra("DOING");

        // From API 29 the root becomes the app-specific external files directory returned by
        // getExternalFilesDir.
        if (Build.VERSION.SDK_INT >= 29) {
            SDCardRoot = getExternalFilesDir(null).getAbsolutePath();
        }

        LoginDataDB loginDB = new LoginDataDB(this);
        // The login DB is closed on both branches before any other work runs.
        if (!loginDB.isLogin()) {
            loginDB.close();
            return;
        } else {
            loginData = loginDB.getData();
            loginDB.close();
        }
        savePath = SDCardRoot + path + loginData.getName_Decode();

        // Creates only the three parent folders. The per-login folder itself is not made here.
        buildPathCheck();

        // Type 1 uses the plain app name. Every other type that gets this far (anything except 2
        // or 5) uses the community name.
        if (type.contentEquals("1")) {
            now_app_name = "spoz";
        } else {
            now_app_name = "spoz_community";
        }

        config = Config.getInstance(this);
        // Seeds the cached schedule so the download paths have a value even before the server
        // replies.
        nextUpdateTimestamps = config.getNextCallDownloadOfflineDays();
        // download sets Config's last-offline-days flag to true, and readItem sets it to false
        // before passing it into the day lookup. After download and checkDownload, getPreCourse
        // fills the preset cache that the file writer reads.
        if (doing.contentEquals("download")) {
            setDownloadCourse(now_app_name);
            config.setLastOfflineDays(true);
            getPreCourse();
        } else if (doing.contentEquals("readItem")) {
            config.setLastOfflineDays(false);
            readUserCourse(now_app_name);
        } else if (doing.contentEquals("uploadItem")) {
            setUploadOfflineCourse(now_app_name);
        } else if (doing.contentEquals("checkDownload")) {
            // checkDownload restarts downloads for rows that the course-path DB still reports as
            // not downloaded.
            setCheckCourseDownloadState();
            getPreCourse();
        }
    }

    /**
     * Creates the app folder, its files folder and OfflineCourses, in that order. The result
     * reflects only the last mkdirs attempted, so it is false when all three already exist.
     * onHandleIntent ignores it.
     */
    private boolean buildPathCheck() {
        boolean isSuccess = false;
        File FolderFile = new File(SDCardRoot + "/Android/data/" + appPageName);
        if (!FolderFile.exists()) {
            isSuccess = FolderFile.mkdirs();
        }
        File SubFolderFile = new File(SDCardRoot + "/Android/data/" + appPageName + "/files");
        if (!SubFolderFile.exists()) {
            isSuccess = SubFolderFile.mkdirs();
        }
        File OfflineCoursesFolderFile = new File(SDCardRoot + "/Android/data/" + appPageName + "/files/OfflineCourses");
        if (!OfflineCoursesFolderFile.exists()) {
            isSuccess = OfflineCoursesFolderFile.mkdirs();
        }
        return isSuccess;
    }

    /**
     * Asks the server for this app's course list. Only the success callback does real work: it
     * replaces the pending list, pushes the schedule two weeks ahead, stores every row with the
     * fetch time, and starts the download task when the list is not empty. Both failure callbacks
     * only log in debug mode, leaving the schedule and the database unchanged.
     */
    public void setDownloadCourse(String app_name) {
        fourteenDayCourseDB = new FourteenDayCourseDB(this);
        ApiConnection.getAiOfflineCourse(this, app_name, new ApiConnection.OnGetAiOfflineCourse() {
            @Override
            public void onRequestSuccess(ArrayList<CoursePathCSVData> data) {
                waitDownloadItem = data;
                waitDownloadCount = data.size();
                long getDataTime = System.currentTimeMillis();
                /**
                 * 將下次更新時間設為兩周後
                 */
                setDownloadFinishThanUpdateDownloadTime();
                // Re-read so that files downloaded from this list are stamped with the new date.
                // For example, a fetch on the 1st stamps rows with the 15th.
                nextUpdateTimestamps = config.getNextCallDownloadOfflineDays();
                // Reopens the helper if it was never created or was closed by an earlier finished
                // task.
                if (coursePathCSVDB == null) {
                    coursePathCSVDB = new CoursePathCSVDB(DownloadAiOfflineCoursesService.this);
                } else if (coursePathCSVDB.getIsClose()) {
                    coursePathCSVDB = new CoursePathCSVDB(DownloadAiOfflineCoursesService.this);
                }
                coursePathCSVDB.insertMultipleData(data, getDataTime);
                if (MyVariable.deBugMode) {
                    Log.d("202110", "下載課程");
                }
                // An empty reply still moves the schedule forward. The task is not started for it,
                // because setDownloadOfflineCourses reads index 0.
                if (data.size() > 0) {
                    setDownloadOfflineCourses();
                }
            }

            @Override
            public void onRequestFail(String msg) {
                if (MyVariable.deBugMode) {
                    Log.e("202108", "getAiOfflineCourse fail : " + msg);
                }
            }

            @Override
            public void onNetworkOrServerFailed(String msg) {
                if (MyVariable.deBugMode) {
                    Log.e("202108", "getAiOfflineCourse Network fail : " + msg);
                }
            }
        });
    }

    /**
     * Loads the rows that the course-path DB reports as not downloaded as of now and restarts the
     * download task for them. The fourteen-day DB is opened first because the file writer inserts
     * into it. With nothing pending, the helper is closed at once.
     */
    public void setCheckCourseDownloadState() {
        if (coursePathCSVDB == null) {
            coursePathCSVDB = new CoursePathCSVDB(DownloadAiOfflineCoursesService.this);
        } else if (coursePathCSVDB.getIsClose()) {
            coursePathCSVDB = new CoursePathCSVDB(DownloadAiOfflineCoursesService.this);
        }
        waitDownloadItem = coursePathCSVDB.getUnDownloadCourseCSV(System.currentTimeMillis());
        waitDownloadCount = waitDownloadItem.size();
        if (waitDownloadCount > 0) {
            if (fourteenDayCourseDB == null) {
                fourteenDayCourseDB = new FourteenDayCourseDB(this);
            } else if (fourteenDayCourseDB.getIsCloseDB()) {
                fourteenDayCourseDB = new FourteenDayCourseDB(this);
            }
            if (MyVariable.deBugMode) {
                Log.d("202110", "檢查課程是不是都有載完");
            }
            setDownloadOfflineCourses();
        } else {
            if (MyVariable.deBugMode) {
                Log.d("202110", "檢查課程都有載完");
            }
            coursePathCSVDB.close();
        }
    }

    /**
     * True once the current time is past the stored schedule. The local variable hides the field,
     * so the cached nextUpdateTimestamps is not changed here.
     */
    private boolean getNeedDownloadNewestCourse() {
        long nowTimeStamps = System.currentTimeMillis();
        long nextUpdateTimestamps = config.getNextCallDownloadOfflineDays();
        if (nowTimeStamps > nextUpdateTimestamps) {
            return true;
        }
        return false;
    }

    /**
     * Stores now plus fourteen days. Calendar.add rolls over months and years, so December 25
     * becomes January 8 of the next year.
     */
    private void setDownloadFinishThanUpdateDownloadTime() {
        Calendar calendarNow = Calendar.getInstance();
        int plusDay = 14;
        calendarNow.add(Calendar.DAY_OF_YEAR, plusDay);
        long nextTimestamps = calendarNow.getTimeInMillis();
        config.setNextCallDownloadOfflineDays(nextTimestamps);
    }

    /**
     * Chooses the member id by community mode (area member id or member id) and asks the
     * fourteen-day DB for today's course, passing Config's last-offline-days flag. A false result
     * sends the user to the choice dialog. Otherwise the offline course DB is asked for that
     * member's finished plays for today.
     */
    public void readUserCourse(String app_name) {
        if (fourteenDayCourseDB == null) {
            fourteenDayCourseDB = new FourteenDayCourseDB(this);
        } else if (fourteenDayCourseDB.getIsCloseDB()) {
            fourteenDayCourseDB = new FourteenDayCourseDB(this);
        }

        if (offlineCourseDB == null) {
            offlineCourseDB = new OfflineCourseDB(this);
        } else if (offlineCourseDB.getIsClose()) {
            offlineCourseDB = new OfflineCourseDB(this);
        }
        // The current member is used without a null check, so one must be stored.
        MemberData memberData;
        MemberDataDB memberDataDB = new MemberDataDB(getApplicationContext());
        memberData = memberDataDB.getCurrentMember();
        memberDataDB.close();
        String member_id = "";
        if (Global.IsCommunity) {
            member_id = memberData.getArea_Member_Id();
        } else {
            member_id = memberData.getMemberId();
        }
        if (!fourteenDayCourseDB.getTodayOfflineCourse(memberData.getMemberCode_Encode(),
                member_id,
                config.getLastOfflineDays())) {
            //如果沒有資料，那就吐司出來讓使用者選擇要去wifi設定網路，還是使用預設的資料
            setToastNoDefaultOfflineCourse(memberData, member_id);
        } else {
            //有資料的話，跟OfflineCourse資料庫拿完整日期的撥放結果
            offlineCourseDB.getTodayCourseFinish(member_id);
        }
    }

    //如果沒有資料，那就吐司出來讓使用者選擇要去wifi設定網路，還是使用預設的資料
    private void setToastNoDefaultOfflineCourse(final MemberData memberData,
                                                final String member_id) {
        // Shown on MyVariable.NowActivity. An OK click loads the bundled preset for this member;
        // the other button opens Wi-Fi settings.
        MyAlert.showCommonTwoOptionsAlert(MyVariable.NowActivity,
                "no Data", "沒有預設課程",
                "讀取預設",
                "wifi設定",
                Gravity.CENTER, new MyAlert.OnDialogClickListener() {
                    @Override
                    public void onDialogClick(View view, boolean OkClick) {
                        if (OkClick) {
                            setReadDefaultOfflineCourse(memberData, member_id);
                        } else {
                            Intent goNetworkSetting = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            // The request code is matched by the activity that receives the
                            // result, not by this service.
                            MyVariable.NowActivity.startActivityForResult(goNetworkSetting, MyVariable.GO_TO_ACTION_SETTINGS);
                        }
                    }
                });
    }

    /**
     * Reads the bundled preset JSON and inserts one fourteen-day row per day for the given member.
     * It expects an array whose first object has a data array. Each entry named spoz or
     * spoz_community holds daily_training_list, and each day's daily_training_data array is stored
     * as text with training_sort k + 1, so the third day gets sort 3. An IO or JSON error stops
     * parsing, and rows already inserted stay in place.
     */
    private void setReadDefaultOfflineCourse(MemberData memberData, String member_id) {
        InputStream inputStream = getResources().openRawResource(R.raw.preset_spoz);
        StringBuilder builder = new StringBuilder();
        String line;
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
            bufferedReader.close();
            JSONArray jsonArray = new JSONArray(builder.toString());
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            JSONArray jsonArraySecond = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArraySecond.length(); i++) {
                JSONObject jsonObjectSecond = jsonArraySecond.getJSONObject(i);
                String app_name = jsonObjectSecond.getString("app_name");

                if (app_name.contentEquals("spoz") || app_name.contentEquals("spoz_community")) {
                    JSONArray jsonArrayThird = jsonObjectSecond.getJSONArray("daily_training_list");
                    for (int k = 0; k < jsonArrayThird.length(); k++) {
                        FourteenDayCourseData fourteenDayCourseData = new FourteenDayCourseData();
                        JSONArray jsonArrayFourth = jsonArrayThird.getJSONObject(k).getJSONArray("daily_training_data");
                        fourteenDayCourseData.setMember_code(memberData.getMemberCode_Encode());
                        fourteenDayCourseData.setMember_id(member_id);
                        fourteenDayCourseData.setTraining_sort(k + 1);
                        fourteenDayCourseData.setTraining_content(jsonArrayFourth.toString());
                        fourteenDayCourseDB.insertData(fourteenDayCourseData);
                        // Runs only for the first data entry. Each day overwrites
                        // Parameter.dailyData, so it ends up holding that entry's last day, parsed
                        // into DailyData objects.
                        if (i == 0) {
                            Gson gson = new Gson();
                            Parameter.dailyData = gson.fromJson(jsonArrayFourth.toString(), new TypeToken<ArrayList<DailyData>>() {
                            }.getType());
                        }
                    }
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cached preset days. On first use it parses the same raw resource as
     * setReadDefaultOfflineCourse, but without member fields. Once anything has been added the
     * cache is returned as it is, so a parse that fails midway keeps its partial list.
     */
    private ArrayList<FourteenDayCourseData> getPreCourse() {
        if (preCourse.size() > 0) {
            return preCourse;
        }
        InputStream inputStream = getResources().openRawResource(R.raw.preset_spoz);
        StringBuilder builder = new StringBuilder();
        String line;
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
            bufferedReader.close();
            JSONArray jsonArray = new JSONArray(builder.toString());
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            JSONArray jsonArraySecond = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArraySecond.length(); i++) {
                JSONObject jsonObjectSecond = jsonArraySecond.getJSONObject(i);
                String app_name = jsonObjectSecond.getString("app_name");

                if (app_name.contentEquals("spoz") || app_name.contentEquals("spoz_community")) {
                    JSONArray jsonArrayThird = jsonObjectSecond.getJSONArray("daily_training_list");
                    for (int k = 0; k < jsonArrayThird.length(); k++) {
                        FourteenDayCourseData fourteenDayCourseData = new FourteenDayCourseData();
                        JSONArray jsonArrayFourth = jsonArrayThird.getJSONObject(k).getJSONArray("daily_training_data");
                        fourteenDayCourseData.setTraining_sort(k + 1);
                        fourteenDayCourseData.setTraining_content(jsonArrayFourth.toString());
                        preCourse.add(fourteenDayCourseData);
                    }
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return preCourse;
    }

    /**
     * Sends every not-yet-uploaded offline result for this app. After a successful send the rows
     * are marked uploaded and the method calls itself to pick up any rows still left, until the
     * query comes back empty. If marking fails, the DB is closed and the chain stops. Server or
     * network failures only log, leaving the rows for a later uploadItem intent.
     */
    private void setUploadOfflineCourse(String app_name) {
        if (offlineCourseDB == null) {
            offlineCourseDB = new OfflineCourseDB(this);
        } else if (offlineCourseDB.getIsClose()) {
            offlineCourseDB = new OfflineCourseDB(this);
        }
        ArrayList list = offlineCourseDB.getUnUploadItem();
        if (list.size() > 0) {
            ApiConnection.SetAiOfflineCourse(this, app_name, list, new ApiConnection.OnSetAiOfflineCourse() {
                @Override
                public void onRequestSuccess() {
                    if (offlineCourseDB.setUpdateMultipleOfflineCourse(list)) {
                        setUploadOfflineCourse(app_name);
                    } else {
                        offlineCourseDB.close();
                    }
                }

                @Override
                public void onRequestFail(String msg) {
                    if (MyVariable.deBugMode) {
                        Log.e("202108", "setUploadOfflineCourse fail : " + msg);
                    }
                }

                @Override
                public void onNetworkOrServerFailed(String msg) {
                    if (MyVariable.deBugMode) {
                        Log.e("202108", "setUploadOfflineCourse Network fail : " + msg);
                    }
                }
            });
        }
    }

    /**
     * Moves the two-week schedule forward only if it has already passed, then caches it for
     * stamping finished rows. Callers must make sure waitDownloadItem is not empty, because its
     * first item is passed as the task argument. The task itself works from the whole list.
     */
    public void setDownloadOfflineCourses() {
        if (getNeedDownloadNewestCourse()) {
            setDownloadFinishThanUpdateDownloadTime();
        }
        nextUpdateTimestamps = config.getNextCallDownloadOfflineDays();
        if (MyVariable.deBugMode) {
            Log.d("202110", "現在取得時間：" + System.currentTimeMillis() +
                    "\n下次更新時間：" + nextUpdateTimestamps);
        }
        new setDownloadOfflineCourse().execute(waitDownloadItem.get(0));
    }

    /**
     * Downloads each pending course file and counts items as they are handled: failed downloads,
     * skipped empty paths, and successes whose row stamp succeeds. When the count equals the size
     * captured in onPreExecute, the course-path DB is closed, the finish flag is set and the
     * schedule is pushed two weeks on. The varargs argument is never read.
     */
    @SuppressLint("StaticFieldLeak")
    public class setDownloadOfflineCourse extends AsyncTask<CoursePathCSVData, Integer, Boolean> {
        private ArrayList<CoursePathCSVData> DownloadItem;
        private int downloadCount;
        private int maxDownloadCount;
        boolean downloadFinish = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Holds the same list object as waitDownloadItem, not a copy.
            DownloadItem = waitDownloadItem;
            downloadCount = 0;
            downloadFinish = false;
            maxDownloadCount = DownloadItem.size();
        }

        @Override
        protected Boolean doInBackground(CoursePathCSVData... strings) {
            // Iterates by index, and DownloadItem's size is read again on each pass.
            for (int i = 0; i < DownloadItem.size(); i++) {
                CoursePathCSVData data = DownloadItem.get(i);
                String courseCSVPath = data.getCourse_csv_path();
                if (!courseCSVPath.contentEquals("")) {
                    // The file is named after the decoded member code; for example, code A1 is
                    // saved as A1.csv inside savePath.
                    String fileName = data.getMember_code_decode() + ".csv";
                    DownloadUtil.get().downloadOfflineCourses(courseCSVPath, savePath, fileName, data, new DownloadUtil.OnDownloadOfflineCourseListener() {
                        @Override
                        public void onDownloadSuccess(String fileName, CoursePathCSVData data) {
                            downloadCount++;
                            if (MyVariable.deBugMode) {
                                Log.d("202110", "下載數量：" + downloadCount);
                            }
                            // The file's days are written to the fourteen-day DB before the
                            // course-path row is stamped with nextUpdateTimestamps.
                            waitDownloadCount--;
                            new FourteenDayCourseWriteSQL(fileName, data).setWriteSQL();
                            if (coursePathCSVDB == null) {
                                coursePathCSVDB = new CoursePathCSVDB(DownloadAiOfflineCoursesService.this);
                            } else if (coursePathCSVDB.getIsClose()) {
                                coursePathCSVDB = new CoursePathCSVDB(DownloadAiOfflineCoursesService.this);
                            }

                            /**
                             * 更改csv的下次引導更新週期
                             */
                            boolean nextUpdateItem = coursePathCSVDB.downloadFinishUpdateTimestamps(data.getMember_id_decode(), nextUpdateTimestamps);
                            publishProgress(downloadCount);

                            // Completion is checked here only when the row's timestamp update
                            // succeeded.
                            if (nextUpdateItem) {
                                if (MyVariable.deBugMode) {
                                    Log.d("202110", fileName + "更新成功");
                                }
                                // Equality with the captured size marks the last item. With 3
                                // items, the third counted callback closes the DB and reschedules.
                                if (maxDownloadCount == downloadCount) {
                                    if (coursePathCSVDB != null) {
                                        coursePathCSVDB.close();
                                    }
                                    downloadFinish = true;
                                    setDownloadFinishThanUpdateDownloadTime();
                                    if (MyVariable.deBugMode) {
                                        Log.d("202110", fileName + "下載好了");
                                    }
                                }
                            } else {
                                if (MyVariable.deBugMode) {
                                    Log.d("202110", fileName + "更新失敗");
                                }
                            }
                        }

                        @Override
                        public void onDownloadFileSize(long fileSize) {
                        }

                        @Override
                        public void onDownloading(int progress, String fileName) {
                        }

                        @Override
                        public void onDownloadFailed() {
                            // A failed download still counts toward the total so the task can
                            // finish. The row's timestamps are left unchanged.
                            downloadCount++;
                            if (maxDownloadCount == downloadCount) {
                                if (coursePathCSVDB != null) {
                                    coursePathCSVDB.close();
                                }
                                downloadFinish = true;
                                setDownloadFinishThanUpdateDownloadTime();
                                if (MyVariable.deBugMode) {
                                    Log.d("202110", "下載好了");
                                }
                            }
                        }
                    });
                } else {
                    // An empty path is counted at once, with nothing downloaded.
                    downloadCount++;
                    if (maxDownloadCount == downloadCount) {
                        if (coursePathCSVDB != null) {
                            coursePathCSVDB.close();
                        }
                        downloadFinish = true;
                        setDownloadFinishThanUpdateDownloadTime();
                        if (MyVariable.deBugMode) {
                            Log.d("202110", "下載好了");
                        }
                    }
                }
            }
            // Reports whether the count had reached the total by the time the loop ended.
            return downloadFinish;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Only logs the result in debug mode.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (MyVariable.deBugMode) {
                Log.d("202110", "下載完成：" + aBoolean);
            }
        }
    }

    /**
     * Parses a downloaded course file and inserts its days into the fourteen-day DB. The file is
     * read as a JSON array of objects, each holding a data array shaped like the bundled preset.
     * Every day of a spoz or spoz_community entry is stored under the row's decoded member id and
     * its member code as returned by getMember_code, with the matching preset day attached.
     */
    public class FourteenDayCourseWriteSQL {
        private String fileName = "";
        private CoursePathCSVData coursePathCSVData;

        public FourteenDayCourseWriteSQL(String fileName, CoursePathCSVData data) {
            this.fileName = fileName;
            coursePathCSVData = data;
            if (MyVariable.deBugMode) {
                Log.d("202110", "接收參數：" + this.fileName + "    " + coursePathCSVData.getMember_id_decode());
            }
        }

        /**
         * Does nothing if the file is missing. IO errors are caught by the inner handler and JSON
         * errors by the outer one. Whenever the file exists, the finally block clears
         * waitDownloadItem.
         */
        public void setWriteSQL() {
            File writeFile = new File(savePath + "/" + fileName);
            if (writeFile.exists()) {
                try {
                    StringBuilder str = new StringBuilder();
                    //讀取csv檔案
                    try {
                        BufferedReader fw = new BufferedReader(new FileReader(writeFile));
                        String row;
                        while ((row = fw.readLine()) != null) {
                            str.append(row);
                            str.append("\n");
                        }
                        fw.close();
                        JSONArray ParentJsonArray = new JSONArray(str.toString());
                        for (int i = 0; i < ParentJsonArray.length(); i++) {
                            JSONObject childJsonObject = ParentJsonArray.getJSONObject(i);
                            JSONArray jsonArraySecond = childJsonObject.getJSONArray("data");
                            for (int j = 0; j < jsonArraySecond.length(); j++) {
                                JSONObject jsonObjectSecond = jsonArraySecond.getJSONObject(j);
                                String app_name = jsonObjectSecond.getString("app_name");

                                if (app_name.contentEquals("spoz") || app_name.contentEquals("spoz_community")) {
                                    JSONArray jsonArrayThird = jsonObjectSecond.getJSONArray("daily_training_list");
                                    for (int k = 0; k < jsonArrayThird.length(); k++) {
                                        JSONArray jsonArrayFourth = jsonArrayThird.getJSONObject(k).getJSONArray("daily_training_data");
                                        FourteenDayCourseData fourteenDayCourseData = new FourteenDayCourseData();
                                        fourteenDayCourseData.setMember_id(coursePathCSVData.getMember_id_decode());
                                        fourteenDayCourseData.setTraining_sort(k + 1);
                                        fourteenDayCourseData.setMember_code(coursePathCSVData.getMember_code());
                                        fourteenDayCourseData.setTraining_content(jsonArrayFourth.toString());
                                        // Day k gets sort k + 1 and preset index k, so the first
                                        // day has sort 1 and is paired with preset day 0.
                                        fourteenDayCourseData.setPreCourse(getPreCourseTrainingContent(k));
                                        // fourteenDayCourseDB must already be open. Both paths
                                        // that start the task create it before the task runs.
                                        fourteenDayCourseDB.insertData(fourteenDayCourseData);
                                    }
                                }
                            }

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    waitDownloadItem.clear();
                    if (MyVariable.deBugMode) {
                        Log.d("202110", fileName + "    寫入完成");
                    }
                }
            }
        }
    }

    /**
     * Maps a day index to preset content. An index within the preset count is used directly; a
     * larger one steps back by 14, so with 14 presets, day 16 uses preset 2. The index must be
     * below the preset count plus 14.
     */
    private String getPreCourseTrainingContent(int index) {
        if (index < preCourse.size()) {
            return preCourse.get(index).getTraining_content();
        }
        return preCourse.get(index - 14).getTraining_content();
    }
}
