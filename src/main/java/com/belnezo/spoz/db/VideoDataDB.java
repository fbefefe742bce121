/*
 * Keeps the videoData SQLite table of exercise videos and runs the downloads of their pictures and
 * video files, writing each local path back into its row once the file arrives. Rows are read
 * through setData, which turns a cursor row into a VideoData, and written through toContentValues.
 * Most methods reopen the database with setReOpneDB when an earlier close() left it shut. A video
 * run records its pending rows, callback and mode in nowNoVideoData, nowDownloadCallback and
 * IsSequential, then hands the files to VideoDownloadManager. mListener gets the result of each
 * file, stores its path, and either starts the next file or reports completion. Picture runs use
 * DownloadUtil instead, and Timer tasks poll static flags to detect completion, failure or a
 * timeout.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalrito.videodemo.VideoDownloadManager;
import com.dalrito.videodemo.listener.DownloadListener;
import com.dalrito.videodemo.listener.IDownloadInfosCallback;
import com.dalrito.videodemo.model.VideoTaskItem;
import com.dalrito.videodemo.utils.LogUtils;
import com.belnezo.spoz.MenuActivity;
import com.belnezo.spoz.data.BodyPart;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.FeatureUrl;
import com.belnezo.spoz.data.GroupVideoData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import util.DownloadUtil;

/**
 * One instance holds one database handle from BaseDB and the state of one download run. The static
 * fail counters and timer flags are shared by every instance, so two runs going at once see each
 * other's values.
 */
public class VideoDataDB {
    private final static String TAG = "DownloadFeatureActivity";
    Executor fixedExecutor;
    /**
     * Incremented when a DownloadAllVideoTypePicTask starts its background work, and decremented
     * in onPostExecute only when that task reports success.
     */
    int downloadTask;

    /**
     * Static failure markers polled by the Timer tasks. downloadFailed1 is reset to 0 at the start
     * of downloadAllVideoTypePic1 and set to 1 by a failed picture. Any non-zero downloadFailed3
     * makes the side-by-side video timer stop its run.
     */
    static int downloadFailed1, downloadFailed2, downloadFailed3;
    /**
     * Completion flags for the two Timer tasks. Setting one to true makes the matching timer
     * cancel itself on its next tick.
     */
    static boolean timerChk1, timerChk3;
    /**
     * Set to true in the constructor. While it is true, both insert-many methods also rebuild the
     * VideoFeature rows of every record.
     */
    boolean apiFeatureChk;

    /**
     * Callback of the video run in progress. mListener calls its loadComplete once the manager's
     * queue is empty in side-by-side mode.
     */
    private     DownloadCallback nowDownloadCallback;
    /**
     * Decides what mListener does when the download queue runs empty: start the next pending row
     * (true) or end the run (false).
     */
    private boolean IsSequential=false;
    private String nowDownloadVideoType="";
    /**
     * Task items queued by VideoDataCountDownload. closeDownload and every tick of the
     * side-by-side timer clear the list.
     */
    private ArrayList<VideoTaskItem> items = new ArrayList<>();
    /**
     * Rows still waiting for a video file. The success handler removes each row as its file lands,
     * so in sequential mode the head of this list is always the next file to fetch.
     */
    private ArrayList<VideoData> nowNoVideoData = new ArrayList<>();
    /**
     * Counts pause and error callbacks during a run. It is reset to 0 whenever a new run starts.
     */
    private int downloadFailCount = 0;
    /**
     * Volatile because the Timer thread sets it while listener callbacks read it. Once it is true,
     * paused or failed tasks are no longer resumed.
     */
    private volatile boolean downloadStopped = false;
    private long mLastProgressTimeStamp;
    private long mLastSpeedTimeStamp;
    /**
     * Global listener installed on VideoDownloadManager by every video run. Progress reaches the
     * activity through notifyChanged, and each success drives the next step of the run.
     */
    private DownloadListener mListener = new DownloadListener() {
        private Object mDownloadSuccessQueueLock = new Object();

        @Override
        public void onDownloadDefault(VideoTaskItem item) {
            LogUtils.w("202111","onDownloadDefault: "+item);
        }

        @Override
        public void onDownloadPending(VideoTaskItem item) {
            LogUtils.w("202111","onDownloadPending: "+item);
        }

        @Override
        public void onDownloadPrepare(VideoTaskItem item) {
            LogUtils.w("202111","onDownloadPrepare: "+item);
        }



        @Override
        public void onDownloadStart(VideoTaskItem item) {
            LogUtils.w("202111","onDownloadStart: "+item);
        }

        @Override
        public void onDownloadProgress(VideoTaskItem item) {
            // Throttles progress to at most one UI update per second. Example: with the last stamp
            // at 5000 ms, a callback at 5600 is dropped and one at 6100 is shown and becomes the
            // new stamp. Because the stamp starts at 0, the first callback always passes.
            long curTime = System.currentTimeMillis();
            if ((curTime - mLastProgressTimeStamp) > 1000) {
                LogUtils.w("202111","onDownloadProgress: "+item.getPercentString()+", curTs="+item.getCurTs()+", totalTs="+item.getTotalTs());
                notifyChanged(item);
                mLastProgressTimeStamp = curTime;
            }
        }

        @Override
        public void onDownloadSpeed(VideoTaskItem item) {
            // Only the throttle stamp is kept; no speed is shown or stored.
            long curTime = System.currentTimeMillis();
            if ((curTime - mLastSpeedTimeStamp) > 1000) {
                mLastSpeedTimeStamp = curTime;
            }
        }

        @Override
        public void onDownloadPause(VideoTaskItem item) {
            LogUtils.w("202111","onDownloadPause: "+item.getUrl());
            // A pause or an error is counted and then immediately resumed, unless the run was
            // stopped, so the manager keeps retrying the same URL.
            downloadFailCount++;
            if (!downloadStopped) {
                VideoDownloadManager.getInstance().resumeDownload(item.getUrl());
            }
        }

        @Override
        public void onDownloadError(VideoTaskItem item) {
            LogUtils.w("202111","onDownloadError: "+item.getUrl());
            downloadFailCount++;
            if (!downloadStopped) {
                VideoDownloadManager.getInstance().resumeDownload(item.getUrl());
            }
        }

        @Override
        public void onDownloadSuccess(VideoTaskItem obj) {
            LogUtils.w("202111","onDownloadSuccess: "+obj);
            notifyChanged(obj);
            // The item is wrapped in a Message so the handler's code can store it. handleMessage
            // is called directly rather than posted, so the database update runs on the listener's
            // own thread before the queue check below.
            Message message=new Message();
            message.obj=obj;
            // Stores the path now, before loadComplete's readers reload the row.
            handlerDownloadSuccess.handleMessage(message);
            // An empty manager queue ends the current step. In sequential mode the handler has
            // already dropped the finished row, so the next call starts the new head, or reports
            // completion if none is left. Otherwise the side-by-side run is over: the re-download
            // marker is cleared, timerChk3 lets the watch timer cancel, and the callback is told.
            if(VideoDownloadManager.getInstance().getVideoDownloadQueue()==0) {
                if(IsSequential) {
                    VideoDataSequentialDownload(nowNoVideoData, nowDownloadCallback);
                }
                else {
                    //下載完成 把紀錄清除
                    MenuActivity.needReDownloadVideoType = "";
                    timerChk3 = true;
                    closeDownload();
                    nowDownloadCallback.loadComplete();
                }
            }
        }
    };

    private Handler handlerDownloadSuccess=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoTaskItem item=(VideoTaskItem) msg.obj;
            for(VideoData videoData :nowNoVideoData)
            {
                if(videoData.getDownloadUrl().contentEquals(item.getUrl())){
                    videoData.setVideoPath("videoData/" + item.getFileHash() + ".mp4");
                    String pk = String.valueOf(videoData.getPk());
                    // The handle may have been closed by another caller, so it is reopened before
                    // the write.
                    if (!db.isOpen()) {
                        setReOpneDB();
                    }
                    try {
                        // Constraint and state errors are logged in debug mode only. The row is
                        // still removed from nowNoVideoData afterwards, so it is not retried in
                        // this run.
                        db.update(TABLE_NAME, toContentValues(videoData), VIDEO_CODE + " = ? ", new String[]{String.valueOf(videoData.getVideoCode())});
                    } catch (SQLiteConstraintException e) {
                        if (MyVariable.deBugMode)
                            Log.e(TABLE_NAME, e.getMessage());
                    } catch (IllegalStateException e) {
                        if (MyVariable.deBugMode)
                            Log.e(TABLE_NAME, e.getMessage());
                    }
                    nowNoVideoData.remove(videoData);
                    // Leaving the for-each right after the removal keeps the loop from stepping
                    // over a list it has just changed, which would throw
                    // ConcurrentModificationException.
                    break;
                }
            }


        }
    };
    /**
     * Empty callback registered through fetchDownloadItems when a side-by-side run starts.
     * closeDownload and the side-by-side timer both remove it.
     */
    private IDownloadInfosCallback mInfosCallback = new IDownloadInfosCallback() {
        @Override
        public void onDownloadInfos(List<VideoTaskItem> items) {

        }
    };

    private BaseDB dbHelper;
    private SQLiteDatabase db;
    /**
     * Column names of the videoData table. toContentValues and setData must list the same columns;
     * pk is read but never written, so updates never change it.
     */
    final static String TABLE_NAME = "videoData";
    final static String PK = "pk";
    final static String VIDEO_CODE = "video_code";
    final static String VIDEO_TYPE = "video_type";
    final static String TYPE_NAME = "type_name";
    final static String DIFFICULTY = "difficulty";
    final static String VIDEO_TIME = "video_time";
    final static String INTRODUCTION = "introduction";
    final static String YOUTUBE_URL = "youtube_url";
    final static String YOUTUBE_VIDEO_ID = "youtube_videoID";
    final static String YOUTUBE_START_TIME = "youtube_startTime";
    final static String YOUTUBE_END_TIME = "youtube_endTime";
    final static String DOWNLOAD_URL = "download_url";
    final static String Video_Size = "filesize";
    final static String PICTURE_URL = "picture_url";
    final static String VIDEO_NAME = "video_name";
    final static String VIDEO_PATH = "video_path";
    final static String PICTURE_PATH = "picture_path";
    final static String FEATURE_PATH = "feature_path";
    final static String USE_TYPE = "use_type";
    final static String TIMESTAMPS = "timestamps";
    final static String IS_DISABLED = "is_disabled";
    final static String FEATURE_URL = "feature_url";
    private Context mContext;
    /**
     * The folder under the app's files directory where pictures are saved, for example
     * <files>/videoData. Rows store paths in the relative form "videoData/<name>".
     */
    private String savePath;
    /**
     * Names threads LowPrio1, LowPrio2 and so on, with priority MIN_PRIORITY + 3, which is 4. An
     * uncaught exception is only logged in debug mode, and the thread ends.
     */
    public static class LowPriorityThreadFactory implements ThreadFactory {
        private static int count = 1;
        public Thread newThread(Runnable task) {
            Thread t = new Thread(task);
            t.setName("LowPrio" + count ++);
            t.setPriority(Thread.MIN_PRIORITY + 3);
            t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    if (MyVariable.deBugMode) Log.d("threadFactoryException", "Thread = " + t.getName() + ", error =" + e.getMessage());
                }
            });
            return t;
        }
    }

    /**
     * Opens the database as soon as the object is built and turns the feature sync on by default.
     */
    public VideoDataDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        mContext = context;
        savePath = mContext.getFilesDir().getAbsolutePath() + "/" + TABLE_NAME;
        downloadTask=0;
        apiFeatureChk =true;
    }

    /**
     * Methods that do not check isOpen() (getMaxTimestamps, videoExists, dataIsExists, dataExists,
     * IsDownloadVideoFinish) must not be called after this unless another method has reopened the
     * handle first.
     */
    public void close() {
        db.close();
        dbHelper.close();
    }

    /**
     * Builds a new helper and handle. Every method that checks db.isOpen() calls this when the
     * handle is closed.
     */
    public void setReOpneDB() {
        dbHelper = new BaseDB(mContext);
        db = dbHelper.getReadableDatabase();
    }


    public boolean insertData(VideoData videoData) {

        ContentValues cv = toContentValues(videoData);
        if (!db.isOpen()) {
            setReOpneDB();
        }
        long id = db.insert(TABLE_NAME, null, cv);
        cv.clear();
        // SQLiteDatabase.insert returns -1 when the row could not be inserted, so false means
        // nothing was stored.
        return id == -1 ? false : true;
    }

    /**
     * Merges server records into the table without losing files already downloaded. For each
     * record it syncs names, then picks one of three paths for the row: fully downloaded rows only
     * take the new timestamps, unknown codes are inserted, and half-downloaded rows are
     * overwritten but keep local paths whose URL did not change. It then syncs features and group
     * entries. Returns false if any insert or update reported -1.
     */
    public boolean insertMultipleData(ArrayList<VideoData> videoDataArrayList) {
        if (!db.isOpen()) {
            setReOpneDB();
        }

        if (MyVariable.deBugMode) Log.d("測試1027", "insertMultipleData videoDataArrayList size=" + videoDataArrayList.size());

        boolean success = true;
        long id = 0;
        for (VideoData videoData : videoDataArrayList) {
            int videoCode = videoData.getVideoCode();

            // SYNC VideoName

            VideoNameDB videoNameDB = new VideoNameDB(mContext);
            ArrayList<VideoName> videoNameList = videoData.getVideoNameList();
            for (VideoName videoName: videoNameList) {
                videoName.setVideoCode(videoCode);
            }

            videoNameDB.insertMultipleData(videoNameList);
            videoNameDB.close();

            // SYNC VideoData Info

            ContentValues cv = toContentValues(videoData);

            // A row counts as downloaded only when its video, picture and feature paths are all
            // non-empty. Of the server's record, only the timestamps reach such a row.
            if (dataExistsDownloadOK(String.valueOf(videoCode))) { // 已下載項目 只需要更新下載後的資料 不能完全覆蓋遺失本地檔案路徑
                if (MyVariable.deBugMode) Log.d("測試0410", "已下載更新TimeStamps中 videoCode=" + videoCode);
                VideoData videoData_ = getData(videoCode);
                if (videoData_ == null) {
                    // A missing or disabled row skips only this item, and success is still
                    // returned as it stood.
                    continue;
                }
                videoData_.setTimestamps(videoData.getTimestamps()); // 下載成功更新新versionCode
                // A second lookup by code and the incoming type. If no enabled row has that type,
                // the server record is inserted as a new row, so one video code can end up with
                // rows under two types. Example: a stored row of type A plus incoming type B gives
                // a second row of type B.
                VideoData videoData_2 = getData(videoCode,videoData.getVideoType());//再次確認
                if (videoData_2 == null) {
                    id = db.insert(TABLE_NAME, null, cv);
                }
                else {
                    // When both lookups found rows with the same download URL, the video path of
                    // the type-matched row is kept. The update is keyed on video_code alone, so it
                    // writes to every row with that code.
                    if (videoData_.getDownloadUrl().contentEquals(videoData_2.getDownloadUrl())) {
                        videoData_.setVideoPath(videoData_2.getVideoPath());
                    }

                    try {
                        id = db.update(TABLE_NAME, toContentValues(videoData_), VIDEO_CODE + " = ? ", new String[]{String.valueOf(videoCode)});
                    } catch (SQLiteConstraintException e) {
                        if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                        id = -1;
                    } catch (IllegalStateException e) {
                        if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                        id = -1;
                    }
                }
            }
            else if (!dataExists(String.valueOf(videoCode))) { // 新增項目
                if (MyVariable.deBugMode) Log.d("測試0212", "新增中 videoCode=" + videoCode);
                // Unknown code: the server record is inserted as it came.
                id = db.insert(TABLE_NAME, null, cv);
            }
            else { // 下載未完成 只需要更新還沒下載的部分 不能完全覆蓋遺失的
                VideoData videoData_ = getData(videoCode);
                if (videoData_ == null) {
                    continue;
                }

                // The stored pk is copied into the record. Each local path is kept only when its
                // URL is unchanged; otherwise the incoming record's own path is written, so a new
                // URL does not keep pointing at the old file.
                videoData.setPk(videoData_.getPk());
                if (videoData_.getPictureUrl().contentEquals(videoData.getPictureUrl())) {
                    videoData.setPicturePath(videoData_.getPicturePath());
                }
                if (videoData_.getDownloadUrl().contentEquals(videoData.getDownloadUrl())) {
                    videoData.setVideoPath(videoData_.getVideoPath());
                }

                try {
                    id = db.update(TABLE_NAME, toContentValues(videoData), VIDEO_CODE + " = ? ", new String[]{String.valueOf(videoCode)});
                } catch (SQLiteConstraintException e) {
                    if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                    id = -1;
                } catch (IllegalStateException e) {
                    if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                    id = -1;
                }
            }
            // An update that matches no row returns 0, not -1, so it still counts as success. Only
            // a failed insert or a caught exception clears the flag.
            if (id == -1) success = false;

            if (MyVariable.deBugMode) Log.d("測試1027", "insertMultipleData id=" + id);
            if (MyVariable.deBugMode) Log.d("測試1027", "if insertMultipleData videodata=" + videoData.toString());
            cv.clear();

        // SYNC VideoFeature
            if (apiFeatureChk) {
                // Features are built by pairing the two lists index by index. featureUrlList must
                // be at least as long as bodyPartList, or get(i) throws. Example: parts [p0, p1]
                // with URLs [f0, f1] give two features, each taking its part type and URL from f_i
                // and its enable flag from p_i.
                ArrayList<BodyPart> bodyPartList = videoData.getBodyPartArrayList();
                ArrayList<FeatureUrl> featureUrlList = videoData.getFeatureUrlList();
                ArrayList<VideoFeature> videoFeatureList = new ArrayList<>();
                VideoFeatureDB videoFeatureDB = new VideoFeatureDB(mContext);

                for (int i = 0 ; i < bodyPartList.size() ; i ++) {
                    BodyPart bodyPart = bodyPartList.get(i);
                    FeatureUrl featureUrl = featureUrlList.get(i);

                    VideoFeature videoFeature = new VideoFeature();
                    videoFeature.setVideoType(videoData.getVideoType());
                    videoFeature.setVideoCode(videoCode);
                    videoFeature.setPartType(featureUrl.getPartType());
                    videoFeature.setUrl(featureUrl.getUrl());
                    videoFeature.setIsEnable(bodyPart.getIsEnable());

                    videoFeatureList.add(videoFeature);
                }

                videoFeatureDB.insertMultipleData(videoFeatureList);
                videoFeatureDB.close();
            }

            // SYNC VideoGroupData
            ArrayList<GroupVideoData> groupVideoDataArrayList = videoData.getGroupVideoList();
            // A fresh GroupVideoDataDB is opened and closed for each entry. Only entries whose
            // isDel is "add" are inserted, and other values are skipped here.
            for (GroupVideoData groupVideoData : groupVideoDataArrayList) {
                GroupVideoDataDB groupVideoDataDB = new GroupVideoDataDB(mContext);
                groupVideoData.setVideoCode(videoCode);

                if (groupVideoData.getIsDel().equals("add")) {
                    groupVideoDataDB.insertData(groupVideoData);
                }
                groupVideoDataDB.close();
            }
        }

        if (MyVariable.deBugMode) Log.d("測試1027", "insertMultipleData success=OK");
        return success;
    }

    /**
     * Like insertMultipleData, but it only checks whether a row with this code and type exists,
     * disabled rows included. A matching row is overwritten while keeping unchanged-URL paths;
     * otherwise the record is inserted. Names, features and group entries are synced the same way.
     */
    public boolean insertMultiplePreDownloadData(ArrayList<VideoData> videoDataArrayList) {
        if (!db.isOpen()) {
            setReOpneDB();
        }

        if (MyVariable.deBugMode) Log.d("測試1027", "insertMultipleData videoDataArrayList size=" + videoDataArrayList.size());

        boolean success = true;
        long id = 0;
        for (VideoData videoData : videoDataArrayList) {
            int videoCode = videoData.getVideoCode();

            // SYNC VideoName

            VideoNameDB videoNameDB = new VideoNameDB(mContext);
            ArrayList<VideoName> videoNameList = videoData.getVideoNameList();
            for (VideoName videoName: videoNameList) {
                videoName.setVideoCode(videoCode);
            }

            videoNameDB.insertMultipleData(videoNameList);
            videoNameDB.close();

            // SYNC VideoData Info

            ContentValues cv = toContentValues(videoData);

            // The existence check ignores is_disabled, but getData below skips disabled rows, so a
            // disabled match gives null.
            if (dataIsExists(String.valueOf(videoCode), videoData.getVideoType())) {
                VideoData videoData_ = getData(videoCode);
                if (videoData_ == null) {
                    // A null row ends the whole call with false. Records after this one are not
                    // processed, and those before it stay written.
                    return false;
                }

                videoData.setPk(videoData_.getPk());

                if (videoData_.getPictureUrl().contentEquals(videoData.getPictureUrl())) {
                    videoData.setPicturePath(videoData_.getPicturePath());
                }
                if (videoData_.getDownloadUrl().contentEquals(videoData.getDownloadUrl())) {
                    videoData.setVideoPath(videoData_.getVideoPath());
                }

                try {
                    // The update is keyed on video_code only, so every row with this code takes
                    // this record's values, whatever its type.
                    id = db.update(TABLE_NAME, toContentValues(videoData), VIDEO_CODE + " = ? ", new String[]{String.valueOf(videoCode)});
                } catch (SQLiteConstraintException e) {
                    if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                    id = -1;
                }catch (IllegalStateException e){
                    if(MyVariable.deBugMode)  Log.e(TABLE_NAME, e.getMessage());
                    id=-1;
                }
            } else {
                id = db.insert(TABLE_NAME, null, cv);
            }

            // As above, only -1 from a failed insert or a caught exception marks failure; an
            // update of 0 rows does not.
            if (id == -1) success = false;

            if (MyVariable.deBugMode) Log.d("測試1027", "insertMultipleData id=" + id);
            if (MyVariable.deBugMode) Log.d("測試1027", "if insertMultipleData videodata=" + videoData.toString());
            cv.clear();

            // SYNC VideoFeature
            if (apiFeatureChk) {
                // Same index pairing as in insertMultipleData: featureUrlList needs at least
                // bodyPartList.size() entries.
                ArrayList<BodyPart> bodyPartList = videoData.getBodyPartArrayList();
                ArrayList<FeatureUrl> featureUrlList = videoData.getFeatureUrlList();
                ArrayList<VideoFeature> videoFeatureList = new ArrayList<>();
                VideoFeatureDB videoFeatureDB = new VideoFeatureDB(mContext);

                for (int i = 0 ; i < bodyPartList.size() ; i ++) {
                    BodyPart bodyPart = bodyPartList.get(i);
                    FeatureUrl featureUrl = featureUrlList.get(i);

                    VideoFeature videoFeature = new VideoFeature();
                    videoFeature.setVideoType(videoData.getVideoType());
                    videoFeature.setVideoCode(videoCode);
                    videoFeature.setPartType(featureUrl.getPartType());
                    videoFeature.setUrl(featureUrl.getUrl());
                    videoFeature.setIsEnable(bodyPart.getIsEnable());

                    videoFeatureList.add(videoFeature);
                }

                videoFeatureDB.insertMultipleData(videoFeatureList);
                videoFeatureDB.close();
            }

            // SYNC VideoGroupData
            ArrayList<GroupVideoData> groupVideoDataArrayList = videoData.getGroupVideoList();
            // Only entries marked "add" are inserted, each through its own short-lived
            // GroupVideoDataDB.
            for (GroupVideoData groupVideoData : groupVideoDataArrayList) {
                GroupVideoDataDB groupVideoDataDB = new GroupVideoDataDB(mContext);
                groupVideoData.setVideoCode(videoCode);

                if (groupVideoData.getIsDel().equals("add")) {
                    groupVideoDataDB.insertData(groupVideoData);
                }
                groupVideoDataDB.close();
            }
        }
        if (MyVariable.deBugMode) Log.d("測試1027", "insertMultipleData success=OK");
        return success;
    }

    /**
     * Returns the largest timestamps among rows whose type is non-empty, or 0 when there are none.
     * The comparison with '' is NULL for a NULL type, so rows without a type are left out too.
     */
    public long getDataCount() { // get max timestamps
        long maxTimestamps = 0;
        if (!db.isOpen()) {
            setReOpneDB();
        }
        Cursor cursor = db.query(TABLE_NAME, null, VIDEO_TYPE + " != ? ", new String[]{""}, null, null, TIMESTAMPS + " DESC");
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            maxTimestamps = setData(cursor).getTimestamps();
        }
        return maxTimestamps;
    }

    /**
     * Returns the highest timestamps for one type, or 0 when the type has no rows. The "limit 1"
     * rides on the orderBy string, so at most one row is read.
     */
    public int getMaxTimestamps(String videoType) {
        int timestamps = 0;
        Cursor cursor = db.query(TABLE_NAME,
                null,
                VIDEO_TYPE + " = ? ",
                new String[]{videoType},
                null,
                null,
                TIMESTAMPS + " DESC limit 1");

        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            timestamps = setData(cursor).getTimestamps();
        }
        cursor.close();
        return timestamps;
    }

    /**
     * Returns every row with is_disabled = 0, or an empty list.
     */
    public ArrayList<VideoData> getLocalAllVideoData() {
        ArrayList<VideoData> videoDataArrayList = new ArrayList<>();
        if (!db.isOpen()) {
            setReOpneDB();
        }
        String where = IS_DISABLED + " = 0";
        Cursor cursor = db.query(TABLE_NAME, null, where, null, null, null, null);

        if (cursor.moveToFirst() ) {
            while (!cursor.isAfterLast()) {
                VideoData videoData = setData(cursor);
                videoDataArrayList.add(videoData);
                cursor.moveToNext();
            }
        }
        return videoDataArrayList;
    }

    //用where 抓db資料
    public ArrayList<VideoData> getDatasWhere(String where,String []args) {
        if (!db.isOpen()) {
            setReOpneDB();
        }
        Cursor c = db.query(TABLE_NAME, null, where, args,null,null, null);
        ArrayList<VideoData> al = new ArrayList<VideoData>();

        for(int i=0; i<c.getCount(); i++)
        {
            c.moveToPosition(i);
            VideoData vd = new VideoData();
            vd.setVideoCode(c.getInt(c.getColumnIndex(VIDEO_CODE)));
            vd.setVideoType(c.getString(c.getColumnIndex(VIDEO_TYPE)));
            vd.setTypeName(c.getString(c.getColumnIndex(TYPE_NAME)));
            vd.setDifficulty(c.getInt(c.getColumnIndex(DIFFICULTY)));
            vd.setVideoTime(c.getInt(c.getColumnIndex(VIDEO_TIME)));
            vd.setIntroduction(c.getString(c.getColumnIndex(INTRODUCTION)));
            vd.setYoutubeUrl(c.getString(c.getColumnIndex(YOUTUBE_URL)));
            vd.setYoutubeVideoID(c.getString(c.getColumnIndex(YOUTUBE_VIDEO_ID)));
            vd.setYoutubeStartTime(c.getInt(c.getColumnIndex(YOUTUBE_START_TIME)));
            vd.setYoutubeEndTime(c.getInt(c.getColumnIndex(YOUTUBE_END_TIME)));
            vd.setDownloadUrl(c.getString(c.getColumnIndex(DOWNLOAD_URL)));
            vd.setPictureUrl(c.getString(c.getColumnIndex(PICTURE_URL)));
            vd.setVideoPath(c.getString(c.getColumnIndex(VIDEO_PATH)));
            vd.setPicturePath(c.getString(c.getColumnIndex(PICTURE_PATH)));
            vd.setFeaturePath(c.getString(c.getColumnIndex(FEATURE_PATH)));
            vd.setUseType(c.getString(c.getColumnIndex(USE_TYPE)));
            vd.setTimestamps(c.getInt(c.getColumnIndex(TIMESTAMPS)));
            vd.setIsDisabled(c.getInt(c.getColumnIndex(IS_DISABLED)));
            vd.setVideo_size(c.getLong(c.getColumnIndex(Video_Size)));
            al.add(vd);
        }
        c.close();
        return al;
    }

    /**
     * Looks up by video code alone, so disabled rows are returned too. Returns null when no row
     * matches, and the first row when several do.
     */
    public VideoData getDataVideo(int videoCode) {
        if (!db.isOpen()) {
            setReOpneDB();
        }
        VideoData videoData;
        String where = VIDEO_CODE + " = " + videoCode;
        Cursor cursor = db.query(TABLE_NAME, null, where, null, null, null, null);
        videoData = new VideoData();

        // moveToPosition(0) returns false on an empty cursor, which is how "no row" becomes null.
        if (!cursor.moveToPosition(0)) {
            return null;
        }
        else {
            cursor.moveToPosition(0);
            videoData.setPk(cursor.getInt(cursor.getColumnIndex(PK)));
            videoData.setVideoCode(cursor.getInt(cursor.getColumnIndex(VIDEO_CODE)));
            videoData.setVideoType(cursor.getString(cursor.getColumnIndex(VIDEO_TYPE)));
            videoData.setTypeName(cursor.getString(cursor.getColumnIndex(TYPE_NAME)));
            videoData.setDifficulty(cursor.getInt(cursor.getColumnIndex(DIFFICULTY)));
            videoData.setVideoTime(cursor.getInt(cursor.getColumnIndex(VIDEO_TIME)));
            videoData.setIntroduction(cursor.getString(cursor.getColumnIndex(INTRODUCTION)));
            videoData.setYoutubeUrl(cursor.getString(cursor.getColumnIndex(YOUTUBE_URL)));
            videoData.setYoutubeVideoID(cursor.getString(cursor.getColumnIndex(YOUTUBE_VIDEO_ID)));
            videoData.setYoutubeStartTime(cursor.getInt(cursor.getColumnIndex(YOUTUBE_START_TIME)));
            videoData.setYoutubeEndTime(cursor.getInt(cursor.getColumnIndex(YOUTUBE_END_TIME)));
            videoData.setDownloadUrl(cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL)));
            videoData.setPictureUrl(cursor.getString(cursor.getColumnIndex(PICTURE_URL)));
            videoData.setVideoPath(cursor.getString(cursor.getColumnIndex(VIDEO_PATH)));
            videoData.setPicturePath(cursor.getString(cursor.getColumnIndex(PICTURE_PATH)));
            videoData.setFeaturePath(cursor.getString(cursor.getColumnIndex(FEATURE_PATH)));
            videoData.setUseType(cursor.getString(cursor.getColumnIndex(USE_TYPE)));
            videoData.setTimestamps(cursor.getInt(cursor.getColumnIndex(TIMESTAMPS)));
            videoData.setIsDisabled(cursor.getInt(cursor.getColumnIndex(IS_DISABLED)));
            videoData.setVideo_size(cursor.getLong(cursor.getColumnIndex(Video_Size)));
        }
        cursor.close();
        return videoData;
    }

    /**
     * Same lookup as getDataVideo, but rows with is_disabled = 1 are skipped, so a disabled video
     * reads as null.
     */
    public VideoData getData(int videoCode) {
        if (!db.isOpen()) {
            setReOpneDB();
        }
        VideoData videoData;

        String where = VIDEO_CODE + " = " + videoCode + " AND " +IS_DISABLED + " != 1";
        Cursor cursor = db.query(TABLE_NAME, null, where, null, null, null, null);

        videoData = new VideoData();
        if (!cursor.moveToPosition(0)) {
            return null;
        }
        else {
            cursor.moveToPosition(0);
            videoData.setPk(cursor.getInt(cursor.getColumnIndex(PK)));
            videoData.setVideoCode(cursor.getInt(cursor.getColumnIndex(VIDEO_CODE)));
            videoData.setVideoType(cursor.getString(cursor.getColumnIndex(VIDEO_TYPE)));
            videoData.setTypeName(cursor.getString(cursor.getColumnIndex(TYPE_NAME)));
            videoData.setDifficulty(cursor.getInt(cursor.getColumnIndex(DIFFICULTY)));
            videoData.setVideoTime(cursor.getInt(cursor.getColumnIndex(VIDEO_TIME)));
            videoData.setIntroduction(cursor.getString(cursor.getColumnIndex(INTRODUCTION)));
            videoData.setYoutubeUrl(cursor.getString(cursor.getColumnIndex(YOUTUBE_URL)));
            videoData.setYoutubeVideoID(cursor.getString(cursor.getColumnIndex(YOUTUBE_VIDEO_ID)));
            videoData.setYoutubeStartTime(cursor.getInt(cursor.getColumnIndex(YOUTUBE_START_TIME)));
            videoData.setYoutubeEndTime(cursor.getInt(cursor.getColumnIndex(YOUTUBE_END_TIME)));
            videoData.setDownloadUrl(cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL)));
            videoData.setPictureUrl(cursor.getString(cursor.getColumnIndex(PICTURE_URL)));
            videoData.setVideoPath(cursor.getString(cursor.getColumnIndex(VIDEO_PATH)));
            videoData.setPicturePath(cursor.getString(cursor.getColumnIndex(PICTURE_PATH)));
            videoData.setFeaturePath(cursor.getString(cursor.getColumnIndex(FEATURE_PATH)));
            videoData.setUseType(cursor.getString(cursor.getColumnIndex(USE_TYPE)));
            videoData.setTimestamps(cursor.getInt(cursor.getColumnIndex(TIMESTAMPS)));
            videoData.setIsDisabled(cursor.getInt(cursor.getColumnIndex(IS_DISABLED)));
            videoData.setVideo_size(cursor.getLong(cursor.getColumnIndex(Video_Size)));
        }
        cursor.close();
        return videoData;
    }

    /**
     * Requires both code and type to match, with disabled rows skipped. All three values are bound
     * as arguments.
     */
    public VideoData getData(int videoCode, String videoType) {
        if (!db.isOpen()) {
            setReOpneDB();
        }
        VideoData videoData;
        String where = VIDEO_CODE + " = ? AND " + VIDEO_TYPE + " = ? AND " +IS_DISABLED + " != ?";
        Cursor cursor = db.query(TABLE_NAME, null, where, new String[]{String.valueOf(videoCode), videoType, "1"}, null, null, null);

        videoData = new VideoData();
        if (!cursor.moveToPosition(0)) {
            return null;
        }
        else {
            cursor.moveToPosition(0);
            videoData.setPk(cursor.getInt(cursor.getColumnIndex(PK)));
            videoData.setVideoCode(cursor.getInt(cursor.getColumnIndex(VIDEO_CODE)));
            videoData.setVideoType(cursor.getString(cursor.getColumnIndex(VIDEO_TYPE)));
            videoData.setTypeName(cursor.getString(cursor.getColumnIndex(TYPE_NAME)));
            videoData.setDifficulty(cursor.getInt(cursor.getColumnIndex(DIFFICULTY)));
            videoData.setVideoTime(cursor.getInt(cursor.getColumnIndex(VIDEO_TIME)));
            videoData.setIntroduction(cursor.getString(cursor.getColumnIndex(INTRODUCTION)));
            videoData.setYoutubeUrl(cursor.getString(cursor.getColumnIndex(YOUTUBE_URL)));
            videoData.setYoutubeVideoID(cursor.getString(cursor.getColumnIndex(YOUTUBE_VIDEO_ID)));
            videoData.setYoutubeStartTime(cursor.getInt(cursor.getColumnIndex(YOUTUBE_START_TIME)));
            videoData.setYoutubeEndTime(cursor.getInt(cursor.getColumnIndex(YOUTUBE_END_TIME)));
            videoData.setDownloadUrl(cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL)));
            videoData.setPictureUrl(cursor.getString(cursor.getColumnIndex(PICTURE_URL)));
            videoData.setVideoPath(cursor.getString(cursor.getColumnIndex(VIDEO_PATH)));
            videoData.setPicturePath(cursor.getString(cursor.getColumnIndex(PICTURE_PATH)));
            videoData.setFeaturePath(cursor.getString(cursor.getColumnIndex(FEATURE_PATH)));
            videoData.setUseType(cursor.getString(cursor.getColumnIndex(USE_TYPE)));
            videoData.setTimestamps(cursor.getInt(cursor.getColumnIndex(TIMESTAMPS)));
            videoData.setIsDisabled(cursor.getInt(cursor.getColumnIndex(IS_DISABLED)));
            videoData.setVideo_size(cursor.getLong(cursor.getColumnIndex(Video_Size)));
        }
        cursor.close();
        return videoData;
    }

    /**
     * Every column except pk is written, so an update never moves a row's key and an insert leaves
     * pk to the table.
     */
    public ContentValues toContentValues(VideoData videoData) { // database update
        ContentValues cv = new ContentValues();
        cv.put(VIDEO_CODE, videoData.getVideoCode());
        cv.put(VIDEO_TYPE, videoData.getVideoType());
        cv.put(TYPE_NAME, videoData.getTypeName());
        cv.put(DIFFICULTY, videoData.getDifficulty());
        cv.put(VIDEO_TIME, videoData.getVideoTime());
        cv.put(INTRODUCTION, videoData.getIntroduction());
        cv.put(YOUTUBE_URL, videoData.getYoutubeUrl());
        cv.put(YOUTUBE_VIDEO_ID, videoData.getYoutubeVideoID());
        cv.put(YOUTUBE_START_TIME, videoData.getYoutubeStartTime());
        cv.put(YOUTUBE_END_TIME, videoData.getYoutubeEndTime());
        cv.put(DOWNLOAD_URL, videoData.getDownloadUrl());
        cv.put(PICTURE_URL, videoData.getPictureUrl());
        cv.put(VIDEO_PATH, videoData.getVideoPath());
        cv.put(PICTURE_PATH, videoData.getPicturePath());
        cv.put(FEATURE_PATH, videoData.getFeaturePath());
        cv.put(USE_TYPE, videoData.getUseType());
        cv.put(TIMESTAMPS, videoData.getTimestamps());
        cv.put(IS_DISABLED, videoData.getIsDisabled());
        cv.put(Video_Size, videoData.getVideo_size());
        return cv;
    }

    // checks whether any row with this video code exists
    public boolean videoExists(int video_code) {
        Cursor cursor = db.query(TABLE_NAME,
                null,
                VIDEO_CODE + "='" + video_code + "'",
                null, null, null, null, null);
        boolean exist = (cursor.moveToFirst());
        cursor.close();
        return exist;
    }

    /**
     * Downloads pictures one at a time by chaining. It fetches the first picture-less row of the
     * type, stores its path on success, then calls itself again until the query is empty, which
     * ends in loadComplete. A failed download reports onDownloadFailed and stops the chain.
     */
    public void downloadAllVideoTypePic(final String videoType, final DownloadCallback downloadCallback) {//download one

        final ArrayList<VideoData> videoDataArrayList = getNoPictureData(videoType);

        if (videoDataArrayList.size() == 0) {
            if (MyVariable.deBugMode) Log.d("測試1027", "videoData size=0");
            downloadCallback.loadComplete();
        }
        else {

            VideoData videoData =videoDataArrayList.get(0);

            // The file is named after the row's pk, not its video code. Example: pk 42 becomes
            // "42.png", stored as "videoData/42.png".
            String videoCode = String.valueOf(videoData.getPk());
            String fileName = videoCode + ".png";
            String downloadUrl = videoData.getPictureUrl();
            String _savePath = savePath;
            if (MyVariable.deBugMode) Log.d("測試1027", "videoData= " + videoData.toString());
            DownloadUtil.get().download(downloadUrl, _savePath, fileName, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(String fileName) {
                    if (MyVariable.deBugMode) Log.d("測試onDownloadSuccess", fileName + "下载完成");
                    if (MyVariable.deBugMode) Log.d("videoPicTest", fileName + "Download success");

                    // The values written come from the head of a fresh query, while the where
                    // clause uses the pk captured before the download. A row whose update fails
                    // still has no picture path, so the next round fetches it again.
                    ArrayList<VideoData> videoDataArrayList = getNoPictureData(videoType);
                    VideoData videoData = videoDataArrayList.get(0);
                    String videoPath = "videoData/" + fileName;
                    videoData.setPicturePath(videoPath);

                    if (!db.isOpen()) {
                        setReOpneDB();
                    }
                    try {
                        db.update(TABLE_NAME, toContentValues(videoData), PK + " = ? ", new String[]{videoCode});
                    } catch (SQLiteConstraintException e) {
                        if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                    }
                    catch (IllegalStateException e){
                        if(MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                    }

                    downloadAllVideoTypePic(videoType, downloadCallback);
                }

                @Override
                public void onDownloading(int progress, String downloadSpeed) {
                }

                @Override
                public void onDownloadFileSize(long fileSize) {

                }

                @Override
                public void onDownloadFailed() {
                    downloadCallback.onDownloadFailed();
                }

            });
        }
    }

    /**
     * Starts every missing picture of the type at once and uses the Timer to watch for completion,
     * failure or a 10-minute timeout. loadComplete fires from whichever success callback finds no
     * picture-less row left.
     */
    public void downloadAllVideoTypePic1(final Timer timer, final String videoType, final DownloadCallback downloadCallback) {
        Executors.newCachedThreadPool();//禁用 用DownloadUtil
        // Resets the shared flags so state left by an earlier run cannot end this one early.
        downloadFailed1 = 0;
        timerChk1 = false;

        final ArrayList<VideoData> videoDataArrayList = getNoPictureData(videoType);

        if (MyVariable.deBugMode)  Log.d("videoTest", "Video Pic Data Size = " + videoDataArrayList.size());

        if (videoDataArrayList.size() == 0) {
            if (MyVariable.deBugMode) Log.d("測試1027", "videoData size=0");

            // With nothing to fetch, the progress bar is sized 0 and completion is reported at
            // once.
            MyVariable.NowActivity.setVideoPictureMaxProgramBarSize(0,null);

            downloadCallback.loadComplete();
        }
        else {
            // Gives each picture 100 progress units. Example: 3 missing pictures size the bar at
            // 300.
            int maxProgramBarSize = videoDataArrayList.size() * 100;
            MyVariable.NowActivity.setVideoPictureMaxProgramBarSize(maxProgramBarSize,videoDataArrayList);
            Log.e("202111","no picture:"+maxProgramBarSize);

            for (int i = 0; i < videoDataArrayList.size(); i++) {
                // New downloads are started only while no failure has been reported. A failure
                // that arrives during the loop keeps the remaining pictures from starting.
                if (downloadFailed1 == 0) {
                    final int count = i;
                    final VideoData videoData = videoDataArrayList.get(i);

                    String videoCode = String.valueOf(videoData.getPk());
                    String fileName = videoCode + ".png";
                    String downloadUrl = videoData.getPictureUrl();

                    // A one-element array so the anonymous listener can set it. A new one is made
                    // per item, so it only stops that item's own callback from reporting twice.
                    final boolean[] haveReply = new boolean[1];

                    DownloadUtil.get().download(downloadUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess(String fileName) {
                            // Writes into the list entry captured at start (by index), keyed on
                            // video_code.
                            VideoData videoData = videoDataArrayList.get(count);
                            String videoPath = "videoData/" + fileName;
                            videoData.setPicturePath(videoPath);


                            if (!db.isOpen()) {
                                setReOpneDB();
                            }

                            try {
                                db.update(TABLE_NAME, toContentValues(videoData), VIDEO_CODE + " = ? ", new String[]{String.valueOf(videoData.getVideoCode())});
                            } catch (SQLiteConstraintException e) {
                                if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                            }catch (IllegalStateException e){
                                if(MyVariable.deBugMode)  Log.e(TABLE_NAME, e.getMessage());
                            }

                            ArrayList<VideoData> videoDataArrayList_Query = getNoPictureData(videoType);

                            if (MyVariable.deBugMode)  Log.d("videoPicTest", "StartListening Pic Data Size = " + videoDataArrayList_Query.size());
                            if (videoDataArrayList_Query.size() == 0) {
                                // report completion only once
                                if (!haveReply[0]){
                                    haveReply[0] = true;
                                    timerChk1 = true;
                                    downloadCallback.loadComplete();
                                }
                            }

                            if (MyVariable.deBugMode) Log.d("videoPicTest", fileName + "Download success");
                        }

                        @Override
                        public void onDownloading(int progress, String videoCode) {
                            // Each progress tick goes to both the activity's picture bar and the
                            // caller.
                            MyVariable.NowActivity.setVideoPictureUpdateSchedule(progress, videoCode);
                            downloadCallback.loadProgress(progress);
                        }

                        @Override
                        public void onDownloadFileSize(long fileSize) {

                        }

                        @Override
                        public void onDownloadFailed() {
                            downloadFailed1 = 1;
                        }

                    });

                    if (MyVariable.deBugMode) Log.d("videoTest", "start Download Video Pic Executor " + i);
                }
            }

            // With no Timer, nothing watches for failure or timeout. The task first runs after 100
            // ms and then every 5 s.
            if (timer != null) {
                final long startTime = System.currentTimeMillis();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        if (MyVariable.deBugMode) Log.d("videoTest", "Start listening Video Pic downloader");
                        final long finishTime = System.currentTimeMillis();
                        // 10 min is 600,000 ms. Example: a tick at start + 600,005 ms takes the
                        // timeout branch, raises downloadFailed1, reports failure and cancels.
                        if (finishTime < (startTime + 10 * 60 * 1000)) {  // 10 min
                            if (downloadFailed1 == 1) {
                                downloadCallback.onDownloadFailed();
                                if (MyVariable.deBugMode) Log.d("videoTest", "Video Pic listener Download failed");
                                cancel();
                            }
                            if (timerChk1) {
                                cancel();
                            }
                        }
                        else {
                            downloadFailed1 ++;
                            downloadCallback.onDownloadFailed();
                            if (MyVariable.deBugMode) Log.d("videoTest", "Video Pic listener Download Time Out");
                            cancel();
                        }
                    }
                }, 100, 5000);
            }
        }
    }

    /**
     * Clears the path on the caller's object as well as in the row, which is matched on the given
     * pk string.
     */
    public void removeVideoPath(VideoData videoData, String pk) {
        videoData.setVideoPath("");
        if (!db.isOpen()) {
            setReOpneDB();
        }
        try {
            db.update(TABLE_NAME, toContentValues(videoData), PK + " = ? ", new String[]{pk});
        } catch (SQLiteConstraintException e) {
            if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
        }catch (IllegalStateException e){
            if(MyVariable.deBugMode)  Log.e(TABLE_NAME, e.getMessage());
        }
    }


    /**
     * Downloads the type's missing videos one after another. It wipes the manager's files,
     * installs mListener, records the run's state and starts the first pending row. After that,
     * each success in mListener starts the next row, until the list is empty.
     */
    public void downloadAllVideoSequential(final Timer timer, final String videoType, final DownloadCallback downloadCallback) {//download all
        IsSequential=true;
        final ArrayList<VideoData> videoDataArrayList = getNoVideoData(videoType);
        // Nothing pending: completion is reported at once and the manager is left untouched.
        if (videoDataArrayList.size() == 0) {
            if (MyVariable.deBugMode) Log.d("測試downloadAllVideo", "videoData size=0");
            downloadCallback.loadComplete();
            if (MyVariable.deBugMode)  Log.d("videoTest", "All Video Download Complete");
        }
        else {
            VideoDownloadManager.getInstance().deleteAllVideoFiles();
            VideoDownloadManager.getInstance().setGlobalDownloadListener(mListener);


            int maxProgramBarSize = videoDataArrayList.size() * 100;
            MyVariable.NowActivity.setMaxProgramBarSize(maxProgramBarSize,videoDataArrayList);

            downloadFailCount = 0;
            nowDownloadVideoType = videoType;
            nowNoVideoData = videoDataArrayList;
            nowDownloadCallback = downloadCallback;

            // Both flags are reset before the first start, so a stop or completion left from an
            // earlier run does not affect this one.
            timerChk3 = false;
            downloadStopped = false;
            VideoDataSequentialDownload(videoDataArrayList,downloadCallback);
        }
    }
    /**
     * Only handles the head of the list. The success handler removes finished rows, so calling
     * this again moves on to the next one. An empty list reports completion; unlike the
     * side-by-side path, it does not call closeDownload.
     */
    public void VideoDataSequentialDownload(ArrayList<VideoData> videoDataArrayList,DownloadCallback downloadCallback)
    {
        if(videoDataArrayList.size()>0)
        {
            VideoData videoData = videoDataArrayList.get(0);
            // A task item is built from the URL each time, and its state decides the action: start
            // a new task, pause a running one, or resume an interrupted one.
            VideoTaskItem downloadInfo = new VideoTaskItem(videoData.getDownloadUrl());

            if (downloadInfo.isInitialTask()) { // new: start
                VideoDownloadManager.getInstance().startDownload(downloadInfo);
            }
            else if (downloadInfo.isRunningTask()) { // running: pause
                VideoDownloadManager.getInstance().pauseDownloadTask(downloadInfo.getUrl());
            }
            else if (downloadInfo.isInterruptTask()) { // interrupted: resume
                VideoDownloadManager.getInstance().resumeDownload(downloadInfo.getUrl());
            }
        }
        else    //下載完成
        {
            //下載完成 把紀錄清除
            MenuActivity.needReDownloadVideoType = "";
            timerChk3 = true;
            downloadCallback.loadComplete();
        }
    }
    public void clearVideoDownloadManagerSQL()
    {
        VideoDownloadManager.getInstance().deleteAllVideoFiles();
    }

    /**
     * Downloads one video by code in non-sequential mode, so the first time the queue empties,
     * mListener ends the run. getDataVideo must find a row; a null would be put in the list and
     * fail in VideoDataCountDownload. No timer watches this run.
     */
    public void setSpecifyDownload(int videoCode, String videoType, final DownloadCallback downloadCallback) {
        IsSequential=false;
        downloadStopped = false;
        VideoDownloadManager.getInstance().deleteAllVideoFiles();
        VideoDownloadManager.getInstance().setGlobalDownloadListener(mListener);

        final ArrayList<VideoData> videoDataArrayList = new ArrayList<>();
        videoDataArrayList.add(getDataVideo(videoCode));

        downloadFailCount = 0;
        nowDownloadVideoType = videoType;
        nowNoVideoData = videoDataArrayList;
        nowDownloadCallback = downloadCallback;


        VideoDataCountDownload(videoDataArrayList, 0 , videoType,downloadCallback);

    }

    /**
     * Queues every missing video of the type on the manager at once, with up to 5 running
     * concurrently. A Timer polls for completion, failure or a 20-minute timeout.
     */
    public void downloadAllVideoSideBySide(final Timer timer, final String videoType, final DownloadCallback downloadCallback) {//download all
        IsSequential=false;
        final ArrayList<VideoData> videoDataArrayList = getNoVideoData(videoType);

        Log.d("202111","noVideoData size:"+videoDataArrayList.size());
        if (videoDataArrayList.size() == 0) {
            // With nothing to fetch, the progress bar is sized 0 and completion is reported
            // without touching the manager.
            MyVariable.NowActivity.setMaxProgramBarSize(0,null);
            downloadCallback.loadComplete();
        }
        else {
            // Clears the local queue and the manager's items before the new run fills both.
            items.clear();
            VideoDownloadManager.getInstance().deleteItem();
            VideoDownloadManager.getInstance().setConcurrentCount(5);//下載數量
            VideoDownloadManager.getInstance().setGlobalDownloadListener(mListener);//download listener
            VideoDownloadManager.getInstance().fetchDownloadItems(mInfosCallback);

            int maxProgramBarSize = videoDataArrayList.size() * 100;
            MyVariable.NowActivity.setMaxProgramBarSize(maxProgramBarSize,videoDataArrayList);

            downloadFailCount = 0;
            nowDownloadVideoType = videoType;
            nowNoVideoData = videoDataArrayList;
            nowDownloadCallback = downloadCallback;

            timerChk3 = false;
            downloadStopped = false;
            // Starts the recursive enqueue from index 0, so every pending row is handed to the
            // manager before this method returns.
            VideoDataCountDownload(videoDataArrayList,0,videoType,downloadCallback);
            if (timer != null) {
                final long startTime = System.currentTimeMillis();
                // The first tick comes after 5 s and then one every 5 s. Each tick also clears
                // items and removes the infos callback.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        items.clear();
                        VideoDownloadManager.getInstance().removeDownloadInfosCallback(mInfosCallback);
                        final long finishTime = System.currentTimeMillis();
                        if (MyVariable.deBugMode) Log.d("videoTest", "Start listening Video downloader");

                        // Elapsed whole seconds, used only in the log. Example: 65,400 ms gives
                        // 65.
                        long runningTime = (finishTime - startTime) / 1000;
                        if (MyVariable.deBugMode) Log.d("videoTest", "Running Time = " + runningTime + " sec");

                        // 20 min is 1,200,000 ms. Before that, any non-zero downloadFailed3 stops
                        // the run and timerChk3 simply cancels the timer. After it, the run is
                        // stopped and reported as failed.
                        if (finishTime < (startTime + 20 * 60 * 1000)) { // max 20 min
                            if (downloadFailed3 != 0) {
                                // downloadStopped is set before pausing so that the pause
                                // callbacks it triggers do not resume the tasks in mListener.
                                downloadStopped = true;
                                VideoDownloadManager.getInstance().pauseAllDownloadTasks();
                                downloadCallback.onDownloadFailed();
                                if (MyVariable.deBugMode) Log.d("videoTest", "Video listener Download failed");
                                cancel();
                            }
                            if (timerChk3) {
                                cancel();
                            }
                        }
                        else {
                            downloadStopped = true;
                            VideoDownloadManager.getInstance().pauseAllDownloadTasks();
                            downloadCallback.onDownloadFailed();
                            if (MyVariable.deBugMode) Log.d("videoTest", "Video listener Download Time Out");
                            cancel();
                        }
                    }
                }, 5000, 5000);
            }
        }
    }


    /**
     * Enqueues the item at index i, then calls itself with i + 1, so the call depth equals the
     * list size. The list must be non-empty and i must be within range, or get(i) throws. Example
     * with 3 rows: i = 0 and i = 1 recurse, and i = 2 has count 3 and runs the final check.
     */
    public void VideoDataCountDownload(ArrayList<VideoData> videoDataArrayList, int i , String videoType, final DownloadCallback downloadCallback) {

        int count = i + 1;
        int videoDataSize = videoDataArrayList.size();

        VideoData videoData = videoDataArrayList.get(i);
        // The task carries the download URL, an empty second field, the item's video ID and the
        // run's video type.
        VideoTaskItem downloadInfo = new VideoTaskItem(videoData.getDownloadUrl(), "",videoData.getYoutubeVideoID(),videoType);

        items.add(downloadInfo);
        if (MyVariable.deBugMode) Log.d("測試0110_videoDownload", "add items:" + videoData.getPk());

        if (downloadInfo.isInitialTask()) { // new: start
            VideoDownloadManager.getInstance().startDownload(downloadInfo);
        }
        else if (downloadInfo.isRunningTask()) { // running: pause
            VideoDownloadManager.getInstance().pauseDownloadTask(downloadInfo.getUrl());
        }
        else if (downloadInfo.isInterruptTask()) { // interrupted: resume
            VideoDownloadManager.getInstance().resumeDownload(downloadInfo.getUrl());
        }

        // After the last item is queued, the table is checked again. If nothing is pending any
        // more, completion is reported here; otherwise mListener reports it when the queue
        // empties.
        if (count == videoDataSize || videoDataSize == 0) {
            ArrayList<VideoData> videoDataArrayList_Query = getNoVideoData(videoType);
            if (MyVariable.deBugMode)  Log.d("測試0110_videoDownload", "last item check noVideoData:" + videoDataArrayList_Query);
            if (videoDataArrayList_Query.size() == 0) {
                if (MyVariable.deBugMode)  Log.d("測試0110_videoDownload", "下載完成...?");
                //下載完成 把紀錄清除
                MenuActivity.needReDownloadVideoType = "";
                timerChk3 = true;
                closeDownload();
                downloadCallback.loadComplete();
            }
        }
        else {
            if (MyVariable.deBugMode) Log.d("測試0110_videoDownload", "items Pk:" + videoData.getPk());
            VideoDataCountDownload(videoDataArrayList, count, videoType,downloadCallback);
        }
    }

    /**
     * The cast drops any fraction of the percent, so 57.9 is shown as 57.
     */
    private void notifyChanged(VideoTaskItem item) {
        MyVariable.NowActivity.setUpdateSchedule((int)item.getPercent(), item.getUrl());
    }

    /**
     * Clears the queued items and stops the infos callback, without pausing or cancelling the
     * manager's tasks.
     */
    public void closeDownload() {//close all update
        items.clear();
        VideoDownloadManager.getInstance().removeDownloadInfosCallback(mInfosCallback);
    }


    /**
     * Returns the enabled rows of the type whose video path is NULL or empty, one per video code.
     * When two rows share a code, the first one the cursor returns is kept.
     */
    public ArrayList<VideoData> getNoVideoData(String videoType) {
        //抓取videoPath 是空 並且同videoType的資料
        if (!db.isOpen()) {
            setReOpneDB();
        }
        String where = "( " + VIDEO_PATH + " IS NULL OR " + VIDEO_PATH + " = '' ) AND " + VIDEO_TYPE + " = ? AND " + IS_DISABLED + " = 0";

        Cursor cursor = db.query(TABLE_NAME, null, where, new String[]{String.valueOf(videoType)}, null, null, null);
        if (MyVariable.deBugMode) Log.d("測試1113", "cursor count=" + cursor.getCount());
        ArrayList<VideoData> videoDataArrayList = new ArrayList<>();

        if (cursor.getCount() <= 0) {
            return videoDataArrayList;
        }
        else {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                VideoData videoData = setData(cursor);

                boolean isExist = false;
                // A linear scan over the rows kept so far: a duplicate code marks isExist and is
                // not added.
                for (VideoData videoData_: videoDataArrayList) {
                    if (videoData.getVideoCode() == videoData_.getVideoCode()) {
                        isExist = true;
                    }
                }

                if (!isExist) {
                    videoDataArrayList.add(videoData);
                }
            }
        }

        cursor.close();
        return videoDataArrayList;
    }

    /**
     * Takes the first row with this code and type and clears its video path. The update is keyed
     * on video code alone, so every row with that code gets this row's values. It returns true
     * even when no row matched.
     */
    public boolean deleteVideoPath(int videoCode, String videoType) {
        if (!db.isOpen()) {
            setReOpneDB();
        }
        String where = VIDEO_CODE + " = " + videoCode + " and " + VIDEO_TYPE + " = ?";
        Cursor cursor = db.query(TABLE_NAME, null, where, new String[]{String.valueOf(videoType)}, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            VideoData videoData = setData(cursor);
            videoData.setVideoPath("");

            try {
                db.update(TABLE_NAME, toContentValues(videoData), VIDEO_CODE + " = " + videoCode, null);
            } catch (SQLiteConstraintException e) {
                if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
            }catch (IllegalStateException e){
                if(MyVariable.deBugMode)  Log.e(TABLE_NAME, e.getMessage());
            }
        }
        return true;
    }


    /**
     * Returns true when some row with this code still has a NULL or empty video path, that is, a
     * download is still due. It returns false when every such row has a path or no row exists.
     */
    public boolean IsDownloadVideoFinish(int videoCode) {
        String where = "( " + VIDEO_PATH + " IS NULL OR " + VIDEO_PATH + " = '' ) AND " + VIDEO_CODE + " = " + videoCode;
        Cursor cursor = db.query(TABLE_NAME, null, where,
                null, null, null, null);
        return cursor.getCount() > 0;
    }


    /**
     * Unlike getNoVideoData, this neither skips disabled rows nor removes duplicate codes.
     */
    public ArrayList<VideoData> getNoPictureData(String videoTpye) {
        if (!db.isOpen()) {
            setReOpneDB();
        }
        String where = "( " + PICTURE_PATH + " IS NULL OR " + PICTURE_PATH + " = '' ) AND " + VIDEO_TYPE + " = ?";
        Cursor cursor = db.query(TABLE_NAME, null, where, new String[]{String.valueOf(videoTpye)}, null, null, null);
        if (MyVariable.deBugMode) Log.d("測試1027", "cursor count=" + cursor.getCount());
        ArrayList<VideoData> videoDataArrayList = new ArrayList<>();
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            VideoData videoData = setData(cursor);
            videoDataArrayList.add(videoData);
        }
        cursor.close();
        return videoDataArrayList;
    }

    /**
     * Same selection as getNoPictureData, but on the feature path.
     */
    public ArrayList<VideoData> getNoFeatureData(String videoTpye) {
        if (!db.isOpen()) {
            setReOpneDB();
        }
        String where = "( " + FEATURE_PATH + " IS NULL OR " + FEATURE_PATH + " = '' ) AND " + VIDEO_TYPE + " = ?";
        Cursor cursor = db.query(TABLE_NAME, null, where, new String[]{String.valueOf(videoTpye)}, null, null, null);
        if(MyVariable.deBugMode)Log.d("測試1028", "cursor count=" + cursor.getCount());
        ArrayList<VideoData> videoDataArrayList = new ArrayList<>();
        for(int i=0; i<cursor.getCount(); i++)
        {
            cursor.moveToPosition(i);
            VideoData videoData = setData(cursor);
            if (MyVariable.deBugMode) Log.d("測試getNoFeatureData", "getNoFeatureData=" + videoData.toString());
            videoDataArrayList.add(videoData);
        }
        cursor.close();
        return videoDataArrayList;
    }
    /**
     * Reads the row the cursor is currently on, so callers must position it first. Every column is
     * looked up by name, so the query must select all columns, as the null projections here do.
     */
    private VideoData setData(Cursor cursor) {
        VideoData videoData = new VideoData();

        videoData.setPk(cursor.getInt(cursor.getColumnIndex(PK)));
        videoData.setVideoCode(cursor.getInt(cursor.getColumnIndex(VIDEO_CODE)));
        videoData.setVideoType(cursor.getString(cursor.getColumnIndex(VIDEO_TYPE)));
        videoData.setTypeName(cursor.getString(cursor.getColumnIndex(TYPE_NAME)));
        videoData.setDifficulty(cursor.getInt(cursor.getColumnIndex(DIFFICULTY)));
        videoData.setVideoTime(cursor.getInt(cursor.getColumnIndex(VIDEO_TIME)));
        videoData.setIntroduction(cursor.getString(cursor.getColumnIndex(INTRODUCTION)));
        videoData.setYoutubeUrl(cursor.getString(cursor.getColumnIndex(YOUTUBE_URL)));
        videoData.setYoutubeVideoID(cursor.getString(cursor.getColumnIndex(YOUTUBE_VIDEO_ID)));
        videoData.setYoutubeStartTime(cursor.getInt(cursor.getColumnIndex(YOUTUBE_START_TIME)));
        videoData.setYoutubeEndTime(cursor.getInt(cursor.getColumnIndex(YOUTUBE_END_TIME)));
        videoData.setDownloadUrl(cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL)));
        videoData.setPictureUrl(cursor.getString(cursor.getColumnIndex(PICTURE_URL)));
        videoData.setVideoPath(cursor.getString(cursor.getColumnIndex(VIDEO_PATH)));
        videoData.setPicturePath(cursor.getString(cursor.getColumnIndex(PICTURE_PATH)));
        videoData.setFeaturePath(cursor.getString(cursor.getColumnIndex(FEATURE_PATH)));
        videoData.setUseType(cursor.getString(cursor.getColumnIndex(USE_TYPE)));
        videoData.setTimestamps(cursor.getInt(cursor.getColumnIndex(TIMESTAMPS)));
        videoData.setIsDisabled(cursor.getInt(cursor.getColumnIndex(IS_DISABLED)));
        videoData.setVideo_size(cursor.getLong(cursor.getColumnIndex(Video_Size)));
        return videoData;
    }
    /**
     * Decides whether a video can be played by joining it with enabled topicArea rows whose type
     * list contains the video's type. For a logged-in user, each owned product adds a bound
     * topic_code test, and the literal product item value sets isFreePackage, which drops the
     * topic filter. With no topic filter and no free package, only rows with is_free = 1 count.
     */
    public boolean getVideoTypeIsPayState(ArrayList<ExerciseServiceData> payStateList, int videoCode) {
        boolean isPayState = false;
        boolean isFreePackage = false;
        String selectQuery_ToicArea = "";
        ArrayList<String> topicCodeArgs = new ArrayList<>();
        //======================================
        LoginDataDB _db = new LoginDataDB(mContext);
        if (_db.isLogin()) {
            for (ExerciseServiceData es : payStateList) {
                String packItem = es.getProduct_item();
                if (packItem.contentEquals("pack9041")) {
                    isFreePackage = true;
                }
                else {
                    // Conditions are joined with OR. Example: items a and b give "
                    // topicArea.topic_code = ? OR topicArea.topic_code = ?" with args [a, b].
                    if (!selectQuery_ToicArea.contentEquals("")) {
                        selectQuery_ToicArea += " OR topicArea.topic_code = ?";
                    }
                    else {
                        selectQuery_ToicArea = " topicArea.topic_code = ?";
                    }
                    topicCodeArgs.add(packItem);
                }
            }
        }
        else { // when NOT login
            isFreePackage = false;
        }
        //======================================
        String selectQuery = "" +
                "SELECT * FROM " + TABLE_NAME + " " +
                "INNER JOIN topicArea " +
                "ON topicArea.video_type_list " +
                "LIKE '%' || " + TABLE_NAME + "." + VIDEO_TYPE + " || '%' " +
                "AND topicArea.is_disabled = 0 " +
                " where " + TABLE_NAME + "." + VIDEO_CODE + " = " + videoCode;

        String[] selectArgs = null;
        // When isFreePackage is set, neither extra clause is added, so any enabled topic that
        // lists the type grants access.
        if (!isFreePackage && !selectQuery_ToicArea.contentEquals("")) {
            selectQuery += " AND (" + selectQuery_ToicArea + ")";
            selectArgs = topicCodeArgs.toArray(new String[0]);
        }
        else if (!isFreePackage && selectQuery_ToicArea.contentEquals("")) { // no purchased topic: free topics only
            selectQuery += " AND topicArea.is_free = 1";
        }

        Cursor cursor = this.db.rawQuery(selectQuery, selectArgs);

        // Any joined row means the video is playable.
        isPayState = (cursor.getCount() > 0) ? true : false;
        _db.close();
        cursor.close();
        return isPayState;
    }
    /**
     * Disabled rows count.
     */
    public boolean dataIsExists(String videoCode, String videoType) {
        String where = VIDEO_CODE + " = ? AND " + VIDEO_TYPE + " = ? ";
        Cursor cursor = db.query(TABLE_NAME, null, where, new String[]{videoCode, videoType}, null, null, null, null);
        boolean exist = (cursor.moveToFirst());
        cursor.close();
        return exist;
    }
    public boolean dataExists(String video_code) {
        String where = VIDEO_CODE + " = ? ";
        Cursor cursor = db.query(TABLE_NAME, null, where, new String[]{video_code}, null, null, null, null);
        boolean exist = (cursor.moveToFirst());
        cursor.close();
        return exist;
    }
    /**
     * In SQL, a NULL path makes "!= ''" yield NULL, so a row with a NULL video, picture or feature
     * path fails this check just like an empty one.
     */
    public boolean dataExistsDownloadOK(String video_code) { // 檢查VideoPath、PicturePath、FeaturePath都不是空
        if (!db.isOpen()) {
            setReOpneDB();
        }
        String where = VIDEO_CODE + " = ? AND " + VIDEO_PATH + " != ? AND " + PICTURE_PATH + " != ? AND " + FEATURE_PATH + " != ?";
        Cursor cursor = db.query(TABLE_NAME, null, where, new String[]{video_code, "","",""}, null, null, null);
        boolean exist = (cursor.moveToFirst());
        cursor.close();
        return exist;
    }

    /**
     * Downloads one picture named after the row's pk and, on success, writes only the picture_path
     * column for that pk, leaving other columns as they are. Failures and progress are ignored.
     */
    public void downloadSpecifyPic(VideoData videoData) { //download one
        final int pk = videoData.getPk();

        String fileName = videoData.getPk() + ".png";
        String downloadUrl = videoData.getPictureUrl();
        String _savePath = savePath;

        DownloadUtil.get().download(downloadUrl, _savePath, fileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String fileName) {
                if (MyVariable.deBugMode) Log.d("測試onDownloadSuccess", fileName + "下载完成");
                if (MyVariable.deBugMode) Log.d("pictureTest", fileName + " download pic Success");


                ContentValues contentValues = new ContentValues();
                contentValues.put(PICTURE_PATH, "videoData/" + fileName);

                if (!db.isOpen()) {
                    setReOpneDB();
                }

                try {
                    db.update(TABLE_NAME, contentValues, PK + " = ? ", new String[]{String.valueOf(pk)});
                } catch (SQLiteConstraintException e) {
                    if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                }
                catch (IllegalStateException e){
                    if(MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                }
            }

            @Override
            public void onDownloading(int progress, String downloadSpeed) {
            }

            @Override
            public void onDownloadFileSize(long fileSize) {

            }

            @Override
            public void onDownloadFailed() {
            }

        });
    }
    /**
     * Same as downloadSpecifyPic but uses DownloadUtil.getNoUpdateStatus() to run the download.
     */
    public void downloadSpecifyPic_noReturnState(VideoData videoData) { //download one
        final int pk = videoData.getPk();

        String fileName = videoData.getPk() + ".png";
        String downloadUrl = videoData.getPictureUrl();
        String _savePath = savePath;

        DownloadUtil.getNoUpdateStatus().download(downloadUrl, _savePath, fileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String fileName) {
                Log.d("測試onDownloadSuccess", fileName + "下载完成");
                if (MyVariable.deBugMode) Log.d("pictureTest", fileName + " download pic Success");

                ContentValues contentValues = new ContentValues();
                contentValues.put(PICTURE_PATH, "videoData/" + fileName);
                if (!db.isOpen()) {
                    setReOpneDB();
                }

                try {
                    db.update(TABLE_NAME, contentValues, PK + " = ? ", new String[]{String.valueOf(pk)});
                } catch (SQLiteConstraintException e) {
                    if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                }
                catch (IllegalStateException e){
                    if(MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                }
            }

            @Override
            public void onDownloading(int progress, String downloadSpeed) {

            }

            @Override
            public void onDownloadFileSize(long fileSize) {

            }

            @Override
            public void onDownloadFailed() {

            }

        });
    }

    /**
     * loadComplete means every file of the run is stored; onDownloadFailed means a failure or
     * timeout ended it. loadProgress carries per-file progress where a method forwards it.
     */
    public interface DownloadCallback {
        void loadProgress(int progress);
        void loadComplete();
        void onDownloadFailed();
    }

    /**
     * Runs downloadAllVideoTypePic from doInBackground with a callback that only records
     * completion.
     */
    public class DownloadAllVideoTypePicTask extends AsyncTask<VideoDataDB.Params, Void, Boolean> {

        boolean downloadSuccess = false;
        VideoDataDB videoDataDB;
        String videoType;
        @Override
        protected Boolean doInBackground(VideoDataDB.Params... params) {

            downloadTask++;
            videoDataDB = params[0].videoDataDB;
            videoType = params[0].videoType;

            videoDataDB.downloadAllVideoTypePic(videoType, new DownloadCallback() {
                @Override
                public void loadProgress(int progress) {

                }

                @Override
                public void loadComplete() {
                    if (MyVariable.deBugMode) Log.d("pictureTest", "All Detail Pic Download Complete");
                    downloadSuccess = true;
                }

                @Override
                public void onDownloadFailed() {

                }
            });

            // Returns whatever downloadSuccess holds when downloadAllVideoTypePic returns. That is
            // true only if loadComplete has already run by then, for example when no row of the
            // type lacks a picture.
            return downloadSuccess;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                downloadTask--;
            }
        }
    }

    /**
     * Bundles the instance and type handed to DownloadAllVideoTypePicTask; only params[0] is read.
     */
    private class Params {
        VideoDataDB videoDataDB;
        String videoType;

        Params(VideoDataDB videoDataDB, String videoType) {
            this.videoDataDB = videoDataDB;
            this.videoType = videoType;
        }
    }

    /**
     * Downloads one picture, writes the whole row keyed on the given pk with the new picture path,
     * then calls loadComplete if the type has no picture-less rows left. Failures are ignored.
     */
    private class PictureDownloadTask implements Runnable {
        private String pictureUrl;
        private String savePath;
        private String fileName; // .png
        private VideoData videoData;
        private String pk;
        private DownloadCallback downloadCallback;
        private String videoType;

        private PictureDownloadTask(String pictureUrl,
                     String savePath,
                     String fileName,
                     VideoData videoData,
                     String pk,
                     DownloadCallback downloadCallback,
                     String videoType) {

            this.pictureUrl = pictureUrl;
            this.savePath = savePath;
            this.fileName = fileName;
            this.videoData = videoData;
            this.pk = pk;
            this.downloadCallback = downloadCallback;
            this.videoType = videoType;
        }


        @Override
        public void run() {

            DownloadUtil.get().download(pictureUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(String fileName) {
                    if (MyVariable.deBugMode) Log.d("測試onDownloadSuccess", fileName + "下载完成");
                    if (MyVariable.deBugMode) Log.d("videoTest", fileName + "Download success");

                    videoData.setPicturePath("videoData/" + fileName);

                    if (!db.isOpen()) {
                        setReOpneDB();
                    }

                    try {
                        db.update(TABLE_NAME, toContentValues(videoData), PK + " = ? ", new String[]{pk});
                    } catch (SQLiteConstraintException e) {
                        if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                    }catch (IllegalStateException e){
                        if(MyVariable.deBugMode)  Log.e(TABLE_NAME, e.getMessage());
                    }

                    // Re-queried after each write, so whichever task finishes the last missing
                    // picture is the one that reports completion.
                    int amount = getNoPictureData(videoType).size();
                    if (MyVariable.deBugMode) Log.d("videoPicTest", "StartListening Pic Data Size = " + amount);

                    if (amount == 0) downloadCallback.loadComplete();
                    if (MyVariable.deBugMode) Log.d("videoPicTest", fileName + "Download success");

                }

                @Override
                public void onDownloading(int progress, String downloadSpeed) {

                }

                @Override
                public void onDownloadFileSize(long fileSize) {

                }

                @Override
                public void onDownloadFailed() {

                }

            });
        }
    }

    /**
     * Same pattern as PictureDownloadTask, but for the feature file: it sets feature_path on the
     * row and reports completion when no row of the type lacks a feature path.
     */
    private class FeatureDownloadTask implements Runnable {
        private String featureUrl;
        private String savePath;
        private String fileName;
        private VideoData videoData;
        private String pk;
        private DownloadCallback downloadCallback;
        private String videoType;

        private FeatureDownloadTask(String featureUrl,
                      String savePath,
                      String fileName,
                      VideoData videoData,
                      String pk,
                      DownloadCallback downloadCallback,
                      String videoType) {

            this.featureUrl = featureUrl;
            this.savePath = savePath;
            this.fileName = fileName;
            this.videoData = videoData;
            this.pk = pk;
            this.downloadCallback = downloadCallback;
            this.videoType = videoType;
        }


        @Override
        public void run() {

            DownloadUtil.get().download(featureUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(String fileName) {
                    if (MyVariable.deBugMode) Log.d("測試onDownloadSuccess", fileName + "下载完成");
                    videoData.setFeaturePath("videoData/" + fileName);

                    if (MyVariable.deBugMode) Log.d("測試Feature", "1106 下载完成=" + videoData.getFeaturePath());

                    if (!db.isOpen()) {
                        setReOpneDB();
                    }

                    try {
                        db.update(TABLE_NAME, toContentValues(videoData), PK + " = ? ", new String[]{pk});
                    } catch (SQLiteConstraintException e) {
                        if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                    }catch (IllegalStateException e){
                        if(MyVariable.deBugMode)  Log.e(TABLE_NAME, e.getMessage());
                    }

                    int amount = getNoFeatureData(videoType).size();
                    if (MyVariable.deBugMode) Log.d("videoTest", "StartListening Pic Feature Data Size = " + amount);

                    if (amount == 0) downloadCallback.loadComplete();
                }

                @Override
                public void onDownloading(int progress, String downloadSpeed) {

                }

                @Override
                public void onDownloadFileSize(long fileSize) {

                }

                @Override
                public void onDownloadFailed() {

                }

            });
        }
    }

    /**
     * Downloads one video file and writes "videoData/<fileName>" as the row's video path, keyed on
     * pk. It never calls its callback, so completion must be detected by the caller, for example
     * with getNoVideoData.
     */
    private class VideoDownloadTask implements Runnable {
        private String downloadUrl;
        private String savePath;
        private String fileName;
        private VideoData videoData;
        private String pk;
        private DownloadCallback downloadCallback;

        private VideoDownloadTask(String downloadUrl,
                      String savePath,
                      String fileName,
                      VideoData videoData,
                      String pk,
                      DownloadCallback downloadCallback) {

            this.downloadUrl = downloadUrl;
            this.savePath = savePath;
            this.fileName = fileName;
            this.videoData = videoData;
            this.pk = pk;
            this.downloadCallback = downloadCallback;
        }


        @Override
        public void run() {

            DownloadUtil.get().download(downloadUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(String fileName) {
                    if (MyVariable.deBugMode) Log.d("測試1124onDownloadSuccess", "下载完成");
                    if (MyVariable.deBugMode) Log.d("測試1124downloadAllVideo", "下载完成=" + fileName);
                    if (MyVariable.deBugMode) Log.d("videoTest", "Download Video File Complete =" + fileName);
                    videoData.setVideoPath("videoData/" + fileName);

                    if (MyVariable.deBugMode) Log.d("測試1124downloadAllVideo", "下载完成=" + videoData.getVideoPath());

                    if (!db.isOpen()) {
                        setReOpneDB();
                    }

                    try {
                        db.update(TABLE_NAME, toContentValues(videoData), PK + " = ? ", new String[]{pk});
                    } catch (SQLiteConstraintException e) {
                        if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                    }catch (IllegalStateException e){
                        if(MyVariable.deBugMode)  Log.e(TABLE_NAME, e.getMessage());
                    }
                }

                @Override
                public void onDownloading(int progress, String downloadSpeed) {

                }

                @Override
                public void onDownloadFileSize(long fileSize) {

                }

                @Override
                public void onDownloadFailed() {

                }

            });
        }
    }
}
