/*
 * Checks the server for topic board updates and downloads their pictures, reporting when the
 * downloads finish or time out. onHandleIntent sends the timestamp of the first stored topic to
 * ApiConnection.getTopicAreaListener. On success it either reports at once or starts
 * DownloadAllPicTask on the executor and polls the shared downloadTask counter with a Timer. The
 * task raises the counter when it starts and lowers it when TopicAreaDB reports completion. The
 * poller reports "loadComplete" once the counter reaches zero, or "showTryAgain" after ten
 * minutes. sendBroadcast either broadcasts the state under the class's simple name or, when the
 * UPDATE extra was false, starts GroupListIntentService and GroupTeamIntentService.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.TopicAreaDate;
import com.belnezo.spoz.db.TopicAreaDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.BaseUtils;

public class TopicAreaIntentService extends IntentService {
    private String TAG = TopicAreaIntentService.class.getSimpleName();

    //廣播
    private LocalBroadcastManager mLocalBroadcastManager;

    private boolean needBroadcast = false;

    //用於處理圖片(排程)
    private ExecutorService mExecutor;

    /**
     * downloadTask counts picture tasks started but not yet completed, and the timer reads it to
     * decide when to report. downloadFailed only counts failure callbacks and is not read by the
     * reporting logic here.
     */
    int downloadTask, downloadFailed;


    public TopicAreaIntentService() {
        super("TopicAreaIntent");
    }

    @Override
    public void onCreate() {
        if (MyVariable.deBugMode && MyVariable.deBugMode) Log.d(TAG, "onCreate");
        super.onCreate();
        init();
    }

    /**
     * Called once from onCreate, so the pool and both counters are shared by every intent handled
     * during this service instance's life. The pool gets one thread per available processor, for
     * example four threads on a four-core device.
     */
    private void init() {

        //初始化廣播
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        //產生一個新的排成
        mExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

        //在這邊要設定計數器數量=0
        downloadTask = 0;

        downloadFailed = 0;
    }

    private void sendBroadcast(String states) {
        // In chained mode the state is dropped and both follow-up services are started with UPDATE
        // false, whatever the outcome.
        if (!needBroadcast) {
            Intent intent = new Intent(TopicAreaIntentService.this, GroupListIntentService.class);
            intent.putExtra("UPDATE", false);
            startService(intent);

            Intent intent2 = new Intent(TopicAreaIntentService.this, GroupTeamIntentService.class);
            intent2.putExtra("UPDATE", false);
            startService(intent2);
        } else {

            try {
                if (MyVariable.deBugMode) Log.d(TAG, "sendBroadcast states=" + states);

                Intent intent = new Intent();
                intent.putExtra("states", states);
                intent.setAction(TAG);
                mLocalBroadcastManager.sendBroadcast(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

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
        // A missing extra defaults to true, so a start without extras broadcasts instead of
        // chaining.
        needBroadcast = intent.getBooleanExtra("UPDATE", true);
        // There is no offline branch, so without a connection nothing is broadcast and no
        // follow-up service is started.
        if (getNetworkState()) {
            final TopicAreaDB topicAreaDB = new TopicAreaDB(this);
            ArrayList<TopicAreaDate> topicSize = topicAreaDB.getAllTopicSize();

            // The server is asked for changes relative to the first stored topic's timestamp; an
            // empty table sends 0.
            ApiConnection.getTopicAreaListener(this, topicSize.size() > 0 ? topicSize.get(0).getGet_timestamps() : 0, new ApiConnection.OnGetTopicAreaListener() {
                @Override
                public void onRequestSuccess(final ArrayList<TopicAreaDate> topicAreaDates) {
                    //處理主題看板圖片
                    if (topicAreaDates == null && topicAreaDB.getNoPictureData("0").size() <= 0) {

                        // Reached only when the server returned no list and getNoPictureData("0")
                        // finds no stored rows. A non-null list, even an empty one, still takes
                        // the download path.
                        sendBroadcast("loadComplete");

                    } else {

                        // Runs on the service's own pool rather than the default AsyncTask
                        // executor, with the DB passed as the task's single parameter.
                        new DownloadAllPicTask().executeOnExecutor(mExecutor,topicAreaDB);

                        // Anchors the timeout. With the first check at 5000 ms and then one every
                        // 3000 ms, checks land at 5 s, 8 s, 11 s and so on. 199 of them fall
                        // inside the window, the last at 599 s, before the check at 602 s reports
                        // the timeout.
                        final long startTime = System.currentTimeMillis();
                        final Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                //前10分鐘都還沒下載完成，就回出錯訊號
                                if (System.currentTimeMillis() < startTime + 10 * 60 * 1000) {
                                    if (MyVariable.deBugMode) {
                                        Log.d("測試0331", "now downloadTask:"+downloadTask);
                                    }
                                    // Zero means every started picture task has called
                                    // loadComplete. The timer is cancelled so the success state is
                                    // sent once.
                                    if (downloadTask <= 0) {
                                        sendBroadcast("loadComplete");
                                        if (MyVariable.deBugMode) {
                                            Log.d("pictureTask", "All Picture Download Task Complete");
                                        }
                                        timer.cancel();

                                    }
                                } else {

                                    // After 10 * 60 * 1000 = 600000 ms without the counter
                                    // reaching zero, the failure state is sent once and polling
                                    // stops.
                                    sendBroadcast("showTryAgain");

                                    if (MyVariable.deBugMode) {
                                        Log.d("pictureTask", "All Picture Download Task TimeOut");
                                    }
                                    timer.cancel();
                                }
                            }
                        };

                        //監督計數器啟動
                        timer.scheduleAtFixedRate(task, 5000, 3000);
                    }
                }

                @Override
                public void onRequestFail(String message) {
                    sendBroadcast("showTryAgain");
                }

                @Override
                public void onNetworkOrServerFailed(String message) {
                    // A network or server failure is reported as "noNetworkButOK", the same state
                    // SyncMemberIntentService uses for that case.
                    sendBroadcast("noNetworkButOK");
                }

            });
        }
    }

    /**
     * Runs TopicAreaDB.downloadAllTopicAreaPicture for the database given as its first parameter
     * and keeps downloadTask in step with it.
     */
    public class DownloadAllPicTask extends AsyncTask<TopicAreaDB, Void, Boolean> {
        private boolean downloadSuccess = false;

        @Override
        protected Boolean doInBackground(TopicAreaDB... topicAreaDB) {
            // Raised before the download starts so the poller does not treat this task as finished
            // while it runs.
            downloadTask = downloadTask + 1;
            if (MyVariable.deBugMode) {
                Log.d("測試0331", "doInBackground downloadTask:"+downloadTask);
            }

            topicAreaDB[0].downloadAllTopicAreaPicture(new TopicAreaDB.DownloadCallback() {
                @Override
                public void loadComplete() {
                    downloadSuccess = true;
                    // The guard keeps the counter from going below zero if completion is reported
                    // more than once.
                    if(downloadTask>0) {
                        downloadTask = downloadTask - 1;
                    }
                    if (MyVariable.deBugMode) {
                        Log.d("測試0331", "loadComplete downloadTask:"+downloadTask);
                    }
                }

                @Override
                public void onDownloadFailed() {
                    // A failure leaves downloadTask raised, so the poller keeps waiting until the
                    // ten-minute timeout reports "showTryAgain".
                    downloadSuccess = false;
                    downloadFailed=downloadFailed+1;
                }
            });
            // Returns the flag as set by the time the download call returns. This class does not
            // override onPostExecute, so the value is not read.
            return downloadSuccess;
        }
    }

    /**
     * Global.IsTOP forces a true result, which lets onHandleIntent contact the server even when
     * BaseUtils reports no connection.
     */
    public boolean getNetworkState() {
        boolean networkState = BaseUtils.isNetworkAvailable(this);

        // IsTOP 時一律回傳true
        if (Global.IsTOP) {
            return true;
        } else {
            return networkState;
        }
    }
}
