/*
 * Fetches group list records from the API into GroupListDataDB, downloads their pictures on a
 * thread pool, and reports the result to local broadcast receivers. onHandleIntent picks a full
 * first download when the table is empty or any row lacks picture or detail-picture data.
 * Otherwise it asks only for records newer than the newest stored timestamp. After a successful
 * insert it submits two AsyncTasks, one for pictures and one for detail pictures, which share the
 * downloadTask and downloadFailed counters with a Timer that polls every 3 seconds. The timer
 * broadcasts loadComplete or showTryAgain once the count is back to zero or ten minutes have
 * passed, then cancels itself.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.GroupListData;
import com.belnezo.spoz.db.GroupListDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.BaseUtils;

//3.5 Get_雲端影音Group List下載
public class GroupListIntentService extends IntentService {
    /**
     * Also used as the broadcast action, so receivers must register for this exact string to get
     * the states this service sends.
     */
    private String TAG = "GroupListIntentService";
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Set per intent from the UPDATE extra. When it is false, sendBroadcast returns at once, but
     * the fetch, insert and downloads still run.
     */
    private boolean needBroadcast = false;
    /**
     * Built once in init with one thread per available processor, so on a single-core device the
     * picture task and the detail task run one after the other rather than side by side.
     */
    private ExecutorService mExecutor;
    /**
     * Shared by both picture tasks and the polling timers: each task adds one to downloadTask on
     * start and takes one away on loadComplete, so zero means every started task has reported
     * completion. These ints are touched from executor and timer threads, so they are changed
     * under the service lock.
     */
    volatile int downloadTask,downloadFailed;

    /**
     * Records a task's report and releases its downloadTask slot on the first one only, as the
     * download methods may report a failure on every poll. Returns the task's new released state.
     */
    private synchronized boolean releaseSlot(boolean released, boolean failed) {
        if (failed) downloadFailed++;
        // For example, a task whose download fails on three polls adds 3 to downloadFailed but
        // lowers downloadTask by 1 only, because released is already true after the first call.
        if (!released) downloadTask--;
        return true;
    }

    /**
     * The name given to super labels the worker thread on which onHandleIntent runs, one intent at
     * a time.
     */
    public GroupListIntentService() {
        super("GroupListIntent");
    }

    @Override
    public void onCreate() {
        if (MyVariable.deBugMode) Log.d(TAG, "onCreate");
        super.onCreate();
        // Runs after super.onCreate, so the broadcast manager and the executor exist before the
        // first onHandleIntent call.
        init();
    }

    private void init() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        // The counters are reset here only, once per service instance, not once per intent.
        downloadTask = 0;
        downloadFailed = 0;
    }

    /**
     * Wraps states in an Intent with action TAG and a "states" extra and sends it through
     * LocalBroadcastManager, so only receivers in this app process get it. Any exception is
     * printed and swallowed, so the caller carries on.
     */
    private void sendBroadcast(String states) {
        if (!needBroadcast) {
            return;
        }

        try {
            if (MyVariable.deBugMode)
                Log.d(TAG, "sendBroadcast states=" + states);
            Intent intent = new Intent();
            intent.putExtra("states", states);
            intent.setAction(TAG);
            mLocalBroadcastManager.sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * These lifecycle overrides only log in debug mode and delegate, leaving IntentService's
     * queuing and stop-when-idle behaviour as it is.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (MyVariable.deBugMode) Log.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        if (MyVariable.deBugMode) Log.d(TAG, "onStart");
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (MyVariable.deBugMode) Log.d(TAG, "onBind");
        return super.onBind(intent);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
        if (MyVariable.deBugMode) Log.d(TAG, "setIntentRedelivery");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Defaults to true, so a caller that sets no UPDATE extra still gets broadcasts.
        needBroadcast = intent.getBooleanExtra("UPDATE", true);

        if (MyVariable.deBugMode)
            Log.d(TAG, "3.5 Get_雲端影音Group List下載 onHandleIntent");

        if(MyVariable.deBugMode)
            Log.d("pictureTest","HandleIntentCalled");

        // Without a network the database is not opened, and showTryAgain is the only result.
        if (getNetworkState()) {
            GroupListDataDB groupListDataDB = new GroupListDataDB(this);
            if(MyVariable.deBugMode)
                Log.d("測試", "groupTeamDataDB Size=" + groupListDataDB.getAllDataSize());

            // For example, a table of 40 rows where one row has no detail picture still takes the
            // full first-download path. The whole list is refetched instead of only the changes
            // since the newest timestamp.
            if (groupListDataDB.getAllDataSize() == 0 || groupListDataDB.getNoDetailPictureData().size()>0 || groupListDataDB.getNoPictureData().size()>0) {
                ApiConnection.getFirstGroupList(new ApiConnection.OnFirstGroupListener() {
                    @Override
                    public void onRequestSuccess(final ArrayList<GroupListData> groupListData) {
                        // If the database has been closed by the time the response arrives, it is
                        // reopened before anything is written into it.
                        if (groupListDataDB.IsClose()){
                            groupListDataDB.reOpenGroupListDataDB();
                        }

                        // If the insert returns false, nothing is broadcast and no download or
                        // timer starts.
                        if (groupListDataDB.insertMultipleData(groupListData)) {
                            if(MyVariable.deBugMode)
                                Log.d("pictureTest","GroupListdata");

                            if (MyVariable.deBugMode)
                                Log.d("測試getFilesDir", "mContext.getFilesDir().getAbsolutePath()=" + getFilesDir().getAbsolutePath());

                            // Both tasks get the same database object. Each task adds itself to
                            // downloadTask only once its doInBackground starts on the pool.
                            new DownloadAllPicTask().executeOnExecutor(mExecutor, groupListDataDB);
                            new DownloadAllDetailPicTask().executeOnExecutor(mExecutor, groupListDataDB);

                            // Taken once, so the 600000 ms limit checked below is ten minutes from
                            // submitting the tasks, not from each tick.
                            final long startTime = System.currentTimeMillis();
                            final Timer timer = new Timer();
                            // The first check runs after 2000 ms and then every 3000 ms, which
                            // gives about 200 checks before the ten-minute limit.
                            timer.scheduleAtFixedRate(new TimerTask() {
                                public void run() {
                                    if (MyVariable.deBugMode)
                                        Log.d("pictureTask", "StartListening");

                                    if (System.currentTimeMillis() < startTime + 600000) {
                                        if(MyVariable.deBugMode)
                                            Log.d("PictureTask","Current Download Task = "+downloadTask);
                                        // Read right after the tasks are submitted, this can still
                                        // be 0 before either doInBackground has incremented it,
                                        // which would report loadComplete at the first tick.
                                        // Once both tasks have reported, a failure among them
                                        // ends the run with showTryAgain instead.
                                        if (downloadTask == 0) {
                                            sendBroadcast(downloadFailed != 0 ? "showTryAgain" : "loadComplete");
                                            if (MyVariable.deBugMode)
                                                Log.d("pictureTask", "All Picture Download Task Complete");
                                            timer.cancel();
                                        }
                                        // While a task is still pending, a failure of the other
                                        // sends showTryAgain every 3 seconds.
                                        else if (downloadFailed != 0) {
                                            sendBroadcast("showTryAgain");
                                        }
                                    } else {
                                        // On timeout showTryAgain is sent and polling stops, but
                                        // the picture tasks themselves are not cancelled.
                                        sendBroadcast("showTryAgain");
                                        if (MyVariable.deBugMode)
                                            Log.d("pictureTask", "All Picture Download Task TimeOut");
                                        timer.cancel();
                                    }
                                }
                            }, 2000, 3000);
                        }
                    }

                    @Override
                    public void onRequestFail(String message) {
                        if (MyVariable.deBugMode)
                            Log.d("測試synchronizeGroupTeam", "onRequestFail=" + message);
                        // Both kinds of API failure on the first-download path are reported as
                        // showTryAgain; the message only goes to the log.
                        sendBroadcast("showTryAgain");
                    }

                    @Override
                    public void onNetworkOrServerFailed(String message) {
                        if (MyVariable.deBugMode)
                            Log.d("測試synchronizeGroupTeam", "onNetworkOrServerFailed=" + message);
                        sendBroadcast("showTryAgain");
                    }
                });
            } else {
                //取出最新資料
                ApiConnection.getGroupList(groupListDataDB.getMaxTimesTamp(), new ApiConnection.OnGroupListener() {
                    // This is success with no list to insert. setGroupListMaxProgram is called
                    // with (0, null) and loadComplete is sent, with no download or timer.
                    @Override
                    public void onRequestSuccess() {
                        //完全沒有更新資料
                        MyVariable.NowActivity.setGroupListMaxProgram(0,null);
                        sendBroadcast("loadComplete");
                    }

                    @Override
                    public void onNeedUpdate(ArrayList<GroupListData> groupListData) {
                        // Unlike the first-download path, this one does not check whether the
                        // database is closed before inserting.
                        if (groupListDataDB.insertMultipleData(groupListData)) {
                            if (MyVariable.deBugMode)
                                Log.d("測試getFilesDir", "mContext.getFilesDir().getAbsolutePath()=" + getFilesDir().getAbsolutePath());

                            new DownloadAllPicTask().executeOnExecutor(mExecutor, groupListDataDB);
                            new DownloadAllDetailPicTask().executeOnExecutor(mExecutor, groupListDataDB);

                            final long startTime = System.currentTimeMillis();
                            final Timer timer = new Timer();
                            timer.scheduleAtFixedRate(new TimerTask() {
                                public void run() {
                                    if (MyVariable.deBugMode)
                                        Log.d("pictureTask", "StartListening");

                                    // Unlike the first-download path, this polling never checks
                                    // downloadFailed, so failures here are not reported.
                                    if (System.currentTimeMillis() < startTime + 600000) {
                                        if(MyVariable.deBugMode)
                                            Log.d("PictureTask","Current Download Task = "+downloadTask);
                                        if (downloadTask == 0) {
                                            sendBroadcast("loadComplete");
                                            if (MyVariable.deBugMode)
                                                Log.d("pictureTask", "All Picture Download Task Complete");
                                            timer.cancel();
                                        }
                                    } else {
                                        sendBroadcast("showTryAgain");
                                        if (MyVariable.deBugMode)
                                            Log.d("pictureTask", "All Picture Download Task TimeOut");
                                        timer.cancel();
                                    }
                                }
                            }, 2000, 3000);
                        }
                    }

                    @Override
                    public void onRequestFail(String message) {
                        // The incremental path broadcasts the callback names onRequestFail and
                        // onNetworkOrServerFailed instead of showTryAgain, so receivers need to
                        // handle these two states as well.
                        sendBroadcast("onRequestFail");
                    }

                    @Override
                    public void onNetworkOrServerFailed(String message) {
                        sendBroadcast("onNetworkOrServerFailed");
                    }
                });
            }
        } else {
            sendBroadcast("showTryAgain");
        }
    }

    /**
     * When Global.IsTOP is true this returns true whatever BaseUtils reports. The availability
     * check still runs first either way.
     */
    public boolean getNetworkState() {
        boolean isNetworkAvailable = BaseUtils.isNetworkAvailable(this);
        if (Global.IsTOP)
            return true;
        else
            return isNetworkAvailable;
    }

    @Override
    public void onDestroy() {
        if (MyVariable.deBugMode) Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Runs downloadAllPic1 on the service executor and reports only through the shared counters.
     * doInBackground takes one downloadTask slot, and the callback gives it back through
     * releaseSlot.
     */
    public class DownloadAllPicTask extends AsyncTask<GroupListDataDB, Void, Boolean> {
        boolean downloadSuccess;
        /**
         * Starts false and then holds releaseSlot's return value, so later reports from this task
         * do not give back a second slot.
         */
        boolean released;
        GroupListDataDB groupListDataDB;
        String pictureUrl;
        String fileName1;
        String savePath;

        public DownloadAllPicTask() {
            downloadSuccess = false;
        }

        @Override
        protected Boolean doInBackground(GroupListDataDB... params) {
            synchronized (GroupListIntentService.this) { downloadTask++; }

            groupListDataDB = params[0];
            groupListDataDB.downloadAllPic1(new GroupListDataDB.DownloadCallback() {
                @Override
                public void loadComplete() {
                    if (MyVariable.deBugMode)
                        Log.d("pictureTest", "All Pic Download Complete");
                    downloadSuccess = true;
                    released = releaseSlot(released, false);
                }

                @Override
                public void onNetworkOrServerFailed() {
                    downloadSuccess = false;
                    released = releaseSlot(released, true);
                }
            });
            // Returns whatever downloadSuccess holds when downloadAllPic1 returns, so a callback
            // made after that does not change the task's result.
            return downloadSuccess;
        }

        /**
         * Left empty because the result reaches the service only through downloadTask and
         * downloadFailed, which the timer reads.
         */
        @Override
        protected void onPostExecute(Boolean isDownloadSuccess) {
        }
    }

    /**
     * Works the same way as DownloadAllPicTask but drives downloadAllDetailPic1, so the two tasks
     * together hold up to two downloadTask slots.
     */
    public class DownloadAllDetailPicTask extends AsyncTask<GroupListDataDB, Void, Boolean> {
        GroupListDataDB groupListDataDB;
        String pictureUrl;
        String fileName1;
        String savePath;
        boolean downloadSuccess;
        boolean released;

        public DownloadAllDetailPicTask() {
            downloadSuccess = false;
        }

        @Override
        protected Boolean doInBackground(GroupListDataDB... params) {
            // Counts as one pending slot until loadComplete or a failure decrements it.
            synchronized (GroupListIntentService.this) { downloadTask++; }

            groupListDataDB = params[0];
            groupListDataDB.downloadAllDetailPic1(new GroupListDataDB.DownloadCallback() {
                @Override
                public void loadComplete() {
                    if (MyVariable.deBugMode)
                        Log.d("pictureTest", "All Detail Pic Download Complete");
                    downloadSuccess = true;
                    released = releaseSlot(released, false);
                }

                @Override
                public void onNetworkOrServerFailed() {
                    downloadSuccess = false;
                    // A failure report is counted in downloadFailed and, the first time, also
                    // frees this task's slot. This lets the first-download timer end with
                    // showTryAgain.
                    released = releaseSlot(released, true);
                }
            });
            return downloadSuccess;
        }

        @Override
        protected void onPostExecute(Boolean isDownloadSuccess) {

        }
    }

}
