/*
 * Keeps the videoFeature table of feature files for videos, one row per video code and part, and
 * downloads each file that has no stored path. Rows come in through insert or upsert calls, the
 * query methods find rows that still lack a path, and the download methods save each file under
 * the app's files directory. After a successful download, the row's path column is set to the
 * relative path "videoFeature/<name>". The static flags downloadFailed2 and timerChk2 are shared
 * by every instance and every download listener. A Timer task polls them to report completion,
 * failure or a five-minute timeout through DownloadCallback.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.library.MyVariable;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import util.DownloadUtil;

public class VideoFeatureDB {

    /**
     * Set to 1 by any download listener's failure callback and reset to 0 only when
     * downloadAllVideoBodyFeature starts, so one failure stops the batch loop and trips the
     * polling timer.
     */
    static int downloadFailed2=0;
    /**
     * Becomes true once a batch has reported completion, so loadComplete fires at most once per
     * batch and the polling timer knows to cancel itself.
     */
    static boolean timerChk2=false;
    /**
     * Absolute folder that downloads are written to; stored paths are relative to the files
     * directory, so they begin with the same "videoFeature" segment.
     */
    private String savePath;
    static final String TABLE_NAME = "videoFeature";
    static final String PK = "pk";
    static final String VIDEO_CODE = "video_code";
    static final String PART = "part";
    static final String URL = "url";
    static final String VIDEO_TYPE = "video_type";
    static final String IS_ENABLE = "isEnable";
    static final String PATH = "path";
    private BaseDB dbHelper;
    private Context mContext;

    private SQLiteDatabase db;
    /**
     * Value passed to loadComplete; reset to 1000 on each batch and raised by 100 after each
     * completion report.
     */
    private int finishDownloadDelaySec=1000;
    public VideoFeatureDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        mContext=context;
        savePath=mContext.getFilesDir().getAbsolutePath()+"/"+"videoFeature";
    }

    public void close() {
        db.close();
        dbHelper.close();
    }

    // 新增參數值
    public boolean insertData(VideoFeature viedoFeature) {

        // PK is not among the values, so the table supplies the key for a new row.
        ContentValues newsRow = toContentValues(viedoFeature);
        long vn = db.insert(TABLE_NAME, null, newsRow );
        newsRow.clear();
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so false means the row
        // was not stored.
        return vn != -1;
    }

    /**
     * Upserts by (video_code, part) and returns false only when an insert fails; update exceptions
     * are logged in debug mode and do not change the result.
     */
    public boolean insertMultipleData(ArrayList<VideoFeature> videoFeatures) {
        boolean chk = true;
        for (VideoFeature videoFeature : videoFeatures) {
            VideoFeature tempVideoFeatureExists = getVideoFeatureExists(videoFeature.getVideoCode(),videoFeature.getPartType());
            if (tempVideoFeatureExists != null) {
                // A row is rewritten only when its URL changed; with the same URL it is left as
                // is, so its path from an earlier download stays.
                if (!tempVideoFeatureExists.getUrl().contentEquals(videoFeature.getUrl())) {
                    ContentValues newsRow = toContentValues(videoFeature);
                    try {
                        // Writes every column from the incoming object, including its path, over
                        // the matched row.
                        db.update(TABLE_NAME, newsRow,
                                VIDEO_CODE + " = ? AND " + PART + " = ? ", new String[]{String.valueOf(videoFeature.getVideoCode()),videoFeature.getPartType()});
                    } catch (SQLiteConstraintException e) {
                        if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                    } catch (IllegalStateException e) {
                        if (MyVariable.deBugMode) Log.e(TABLE_NAME, e.getMessage());
                    }

                }
            } else {
                long vn = db.insert(TABLE_NAME, null, toContentValues(videoFeature));
                if (vn == -1) {
                    chk = false;
                }
            }
        }
        return chk;
    }

    /**
     * Uses a LIMIT of "1" because only the presence of a matching row matters.
     */
    private boolean videoFeatureExists(int videoCode,String partType) {
        String[] argv = new String[]{String.valueOf(videoCode),partType};
        Cursor cursor = db.query(TABLE_NAME, null,
                VIDEO_CODE + " = ? AND "+PART+" = ? " , argv, null, null,
                null, "1");

        boolean isFirst = cursor.moveToFirst();
        cursor.close();
        return isFirst;
    }

    /**
     * Returns the first row for the video code and part, read through setData, or null when there
     * is none.
     */
    private VideoFeature getVideoFeatureExists(int videoCode,String partType) {
        String[] argv = new String[]{String.valueOf(videoCode),partType};
        Cursor cursor = db.query(TABLE_NAME, null,
                VIDEO_CODE + " = ? AND "+PART+" = ? " , argv, null, null,
                null, "1");

        boolean isFirst = cursor.moveToFirst();
        if(isFirst){
            VideoFeature videoFeature = setData(cursor);
            return videoFeature;
        }else{
            return null;
        }

    }
    /**
     * Maps the object to column values for insert or update; pk is left out, so updates through
     * these values never change a row's key.
     */
    public ContentValues toContentValues(VideoFeature viedoFeature) {

        ContentValues values = new ContentValues();

        values.put(VIDEO_TYPE, viedoFeature.getVideoType());
        values.put(VIDEO_CODE, viedoFeature.getVideoCode());
        values.put(PART, viedoFeature.getPartType());
        values.put(URL, viedoFeature.getUrl());
        values.put(IS_ENABLE, viedoFeature.getIsEnable());
        values.put(PATH, viedoFeature.getPath());

        return values;
    }

    /**
     * Returns only rows for the video code that have a non-empty path, that is, rows whose feature
     * file has been recorded as downloaded.
     */
    public ArrayList<VideoFeature> getViedoFeatureByVideoCode(int videoCode)
    {
        String[] argv = new String[]{String.valueOf(videoCode)};
        Cursor cursor = db.query(TABLE_NAME, null,
                VIDEO_CODE + " = ? AND ( "+PATH+" IS NOT NULL AND "+PATH+" != '' )" , argv, null, null, null);
        ArrayList<VideoFeature> vfs = new ArrayList<>();
        for(int i=0;i<cursor.getCount();i++) {
            cursor.moveToPosition(i);
            VideoFeature videoFeature = setData(cursor);
            vfs.add(videoFeature);
        }
        cursor.close();
        return vfs;
    }
    /**
     * Returns rows of the given type and enable flag whose path is null or empty;
     * downloadAllVideoBodyFeature uses this both to build its batch and to detect the end of the
     * batch.
     */
    public ArrayList<VideoFeature> getNoFeatureData(String videoType,String isEnable){
        String[] argv = new String[]{videoType,isEnable};
        Cursor cursor = db.query(TABLE_NAME, null,
                VIDEO_TYPE + " = ? AND "+IS_ENABLE+" = ? AND ( "+PATH+" IS NULL OR "+PATH+" = '' )" , argv, null, null, null);
        ArrayList<VideoFeature> vfs = new ArrayList<>();
        for(int i=0;i<cursor.getCount();i++) {
            cursor.moveToPosition(i);
            VideoFeature videoFeature = setData(cursor);
            vfs.add(videoFeature);
        }
        cursor.close();
        return vfs;
    }

    /**
     * Walks every row for the video code and enable flag and starts a download for each one whose
     * path is null, empty or names a missing file. The return value counts those rows, whether or
     * not a download actually began, because downloadSpecifyFeature quietly does nothing without
     * Wi-Fi.
     */
    public int checkFeatureDataExist(int videoCode,String isEnable){
        String[] argv = new String[]{String.valueOf(videoCode),isEnable};
        Cursor cursor = db.query(TABLE_NAME, null,
                VIDEO_CODE + " = ? AND "+IS_ENABLE+" = ? " , argv, null, null, null);
        ArrayList<VideoFeature> vfs = new ArrayList<>();
        for(int i=0;i<cursor.getCount();i++) {
            cursor.moveToPosition(i);
            VideoFeature videoFeature = setData(cursor);
            if(videoFeature.getPath()==null){
                downloadSpecifyFeature(videoFeature);
                vfs.add(videoFeature);
            }else if(videoFeature.getPath().contentEquals("")){
                downloadSpecifyFeature(videoFeature);
                vfs.add(videoFeature);
            }else{
                // Stored paths are relative to the files directory, so
                // "videoFeature/12_A-feature.txt" resolves to filesDir +
                // "/videoFeature/12_A-feature.txt".
                File file=new File(mContext.getFilesDir().getAbsolutePath()+"/"+videoFeature.getPath());
                if(!file.exists()){
                    downloadSpecifyFeature(videoFeature);
                    vfs.add(videoFeature);
                }
            }
        }
        cursor.close();
        return vfs.size();
    }




    /**
     * Returns every row of the video type, downloaded or not.
     */
    public ArrayList<VideoFeature> getVideoCodeAllFeatureData(String videoType){
        String[] argv = new String[]{videoType};
        Cursor cursor = db.query(TABLE_NAME, null,
                VIDEO_TYPE + " = ? " , argv, null, null, null);
        ArrayList<VideoFeature> vfs = new ArrayList<>();
        for(int i=0;i<cursor.getCount();i++) {
            cursor.moveToPosition(i);
            VideoFeature videoFeature = setData(cursor);
            vfs.add(videoFeature);
        }
        cursor.close();
        return vfs;
    }

    /**
     * Starts async downloads for all enabled rows of the type that lack a path. It reports
     * loadComplete once the table has no such rows left, and onDownloadFailed on a failure or on a
     * timeout. The caller's timer does the polling, and no polling happens when timer is null.
     */
    public void downloadAllVideoBodyFeature(final Timer timer, String videoType,final DownloadCallback downloadCallback){

        // Clears the shared flags before a new batch, so any failure or completion from an earlier
        // batch is dropped.
        downloadFailed2=0;
        timerChk2=false;
        finishDownloadDelaySec=1000;

        final ArrayList<VideoFeature> videoData = getNoFeatureData(videoType,"1");

        // With nothing to download, the progress bar is set to 0 and completion is reported at
        // once, using the delay of 1000.
        if(videoData.size()==0){
            //代表下載結束
            if(MyVariable.deBugMode)Log.d("測試Feature","videoData size=0");
            MyVariable.NowActivity.setVideoFeatureMaxProgramBarSize(0,null);
            downloadCallback.loadComplete(finishDownloadDelaySec);
        }else{
            // Each file counts as 100 progress units, so three pending rows give a maximum of 300.
            int allData=videoData.size()*100;
            MyVariable.NowActivity.setVideoFeatureMaxProgramBarSize(allData,videoData);
            for(int i=0;i<videoData.size();i++){
                // Downloads run async, so only failures reported before the loop reaches a later
                // index stop further downloads from starting.
                if(downloadFailed2==0) {
                    final int count = i;
                    final VideoFeature v = videoData.get(i);
                    final String pk = String.valueOf(v.getPk());
                    // Builds the name from the pk and part, so pk 12 with part "A" gives
                    // "12_A-feature.txt".
                    final String fileName = v.getPk() + "_" + v.getPartType()+"-feature.txt";
                    final String url = v.getUrl();
                    final ArrayList<VideoFeature> noFeaturePathData =videoData;
                    DownloadUtil.get().download(url, savePath, fileName, new DownloadUtil.OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess(String name) {
                            // The index captured as count matches this listener to its own entry
                            // in the batch list.
                            VideoFeature videoFeature = noFeaturePathData.get(count);
                            videoFeature.setPath("videoFeature/"+name);
                            if(MyVariable.deBugMode)Log.d(TABLE_NAME+"Test",name+"Download success");
                            if(MyVariable.deBugMode)Log.d(TABLE_NAME+"Test","1106 下载完成="+videoFeature.getPath());
                            try {
                                db.update(TABLE_NAME, toContentValues(videoFeature),
                                        PK + " = ? ", new String[]{pk});
                            } catch (SQLiteConstraintException e) {
                                if (MyVariable.deBugMode)
                                    Log.e(TABLE_NAME, e.getMessage());
                            } catch (IllegalStateException e) {
                                if (MyVariable.deBugMode)
                                    Log.e(TABLE_NAME, e.getMessage());
                            }

                            // The table is queried again after each save instead of counting
                            // callbacks, so completion means no enabled row of the type is still
                            // missing a path.
                            ArrayList<VideoFeature> check2 = getNoFeatureData(videoType,"1");
                            int check = check2.size();

                            if (MyVariable.deBugMode) Log.d("videoTest", "StartListening Pic Feature Data Size = " + check);

                            // The timerChk2 check keeps overlapping last downloads from calling
                            // loadComplete twice.
                            if(check==0&&!timerChk2){
                                timerChk2=true;
                                downloadCallback.loadComplete(finishDownloadDelaySec);
                                finishDownloadDelaySec=finishDownloadDelaySec+100;
                            }
                        }

                        @Override
                        public void onDownloading(int progress, String name) {
                            MyVariable.NowActivity.setVideoFeatureUpdateSchedule(progress, name);
                        }

                        @Override
                        public void onDownloadFailed() {
                            downloadFailed2=1;
                        }
                        @Override
                        public void onDownloadFileSize(long fileSize) {

                        }
                    });

                    if(MyVariable.deBugMode)Log.d("videoTest","start Download Video Feature Executor "+count);
                }else{
                    break;
                }
            }

            long startTime = System.currentTimeMillis();
            if (timer != null) {
                // Poll the download state; give up after five minutes
                timer.scheduleAtFixedRate(new TimerTask() {

                    @Override
                    public void run() {

                        if(MyVariable.deBugMode)Log.d("videoTest", "Start listening Video Feature downloader");
                        // Work stops 300000 ms after scheduling; the task first runs after 100 ms
                        // and then every 5000 ms.
                        if (System.currentTimeMillis() < (startTime + 300000L)) {

                            // A failure is reported to the callback once and the task cancels
                            // itself; a completed batch cancels it quietly.
                            if (downloadFailed2 == 1) {
                                downloadCallback.onDownloadFailed();
                                if(MyVariable.deBugMode)Log.d("videoTest", "Video Feature listener Download failed");
                                this.cancel();
                            }
                            if(timerChk2){
                                this.cancel();
                            }
                        } else {
                            downloadCallback.onDownloadFailed();
                            if(MyVariable.deBugMode)Log.d("videoTest", "Video Feature listener Download Time Out");
                            this.cancel();
                        }
                    }
                }, 100, 5000);
            }


        }

    }

    /**
     * Fills a VideoFeature from the cursor's current row; the caller must already have moved the
     * cursor to a valid row.
     */
    private VideoFeature setData(Cursor cursor) {

        VideoFeature videoFeature = new VideoFeature();
        videoFeature.setPk(cursor.getInt(cursor.getColumnIndex(PK)));
        videoFeature.setVideoCode(cursor.getInt(cursor.getColumnIndex(VIDEO_CODE)));
        videoFeature.setPartType(cursor.getString(cursor.getColumnIndex(PART)));
        videoFeature.setUrl(cursor.getString(cursor.getColumnIndex(URL)));
        videoFeature.setIsEnable(cursor.getString(cursor.getColumnIndex(IS_ENABLE)));
        videoFeature.setPath(cursor.getString(cursor.getColumnIndex(PATH)));

        return videoFeature;
    }

    /**
     * Deletes every row whose pk is at or above the bound given as the query argument.
     */
    public void deleteBeforeBug(){
        String pk = "256";
        db.delete(TABLE_NAME, PK + ">=?", new String[]{pk});
    }

    /**
     * Returns the enabled rows for the video code whose path is null or empty, walking the cursor
     * from the first row until it passes the last.
     */
    public ArrayList<VideoFeature> getFeatureBy_video_code(int video_code){
        ArrayList<VideoFeature> videoFeatures=new ArrayList<>();
        Cursor cursor=db.query(TABLE_NAME,null, VIDEO_CODE+" = ? AND "+IS_ENABLE+" = ? AND ( "+PATH+" IS NULL OR "+PATH+" = '' )",
                new String[]{String.valueOf(video_code),"1"},null,null,null);
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                VideoFeature videoFeature=setData(cursor);
                videoFeatures.add(videoFeature);
                cursor.moveToNext();
            }
        }
        return videoFeatures;
    }

    /**
     * Downloads one feature file and, on success, writes only the path column of the row with that
     * pk. A failure sets the shared downloadFailed2 flag, which any batch timer then running will
     * read.
     */
    public void downloadSpecifyFeature(final VideoFeature v){
        // Returns with no download and no callback when Wi-Fi is not available.
        if(!MyVariable.getWifiState(MyVariable.NowActivity)){
            return;
        }
        final String pk = String.valueOf(v.getPk());
        final String fileName = v.getPk() + "_" + v.getPartType()+"-feature.txt";
        final String url = v.getUrl();
        DownloadUtil.get().download(url,savePath,fileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadFileSize(long fileSize) {

            }
            @Override
            public void onDownloadSuccess(String name) {
                ContentValues newsRow = new ContentValues();
                newsRow.put(PATH, "videoFeature/"+name);
                try {
                    db.update(TABLE_NAME, newsRow,
                            PK + " = ? ", new String[]{pk});
                } catch (SQLiteConstraintException e) {
                    if (MyVariable.deBugMode)
                        Log.e(TABLE_NAME, e.getMessage());
                } catch (IllegalStateException e) {
                    if (MyVariable.deBugMode)
                        Log.e(TABLE_NAME, e.getMessage());
                }
            }
            @Override
            public void onDownloading(int progress, String name) {
                MyVariable.NowActivity.setVideoFeatureUpdateSchedule(progress, name);
            }

            @Override
            public void onDownloadFailed() {
                downloadFailed2=1;
            }
        });
    }

    /**
     * Same as downloadSpecifyFeature but with no Wi-Fi check, and the download goes through
     * DownloadUtil.getNoUpdateStatus() instead of get(). Progress is still sent to the current
     * activity, and a failure still sets the shared downloadFailed2 flag.
     */
    public void downloadSpecifyFeature_noReturnState(final VideoFeature v){
        final String pk = String.valueOf(v.getPk());
        final String fileName = v.getPk() + "_" + v.getPartType()+"-feature.txt";
        final String url = v.getUrl();
        DownloadUtil.getNoUpdateStatus().download(url,savePath,fileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadFileSize(long fileSize) {

            }
            @Override
            public void onDownloadSuccess(String name) {
                ContentValues newsRow = new ContentValues();
                newsRow.put(PATH, "videoFeature/"+name);
                try {
                    db.update(TABLE_NAME, newsRow,
                            PK + " = ? ", new String[]{pk});
                } catch (SQLiteConstraintException e) {
                    if (MyVariable.deBugMode)
                        Log.e(TABLE_NAME, e.getMessage());
                } catch (IllegalStateException e) {
                    if (MyVariable.deBugMode)
                        Log.e(TABLE_NAME, e.getMessage());
                }
            }
            @Override
            public void onDownloading(int progress, String name) {
                MyVariable.NowActivity.setVideoFeatureUpdateSchedule(progress, name);
            }

            @Override
            public void onDownloadFailed() {
                downloadFailed2=1;
            }
        });
    }

    /**
     * loadComplete receives the current finishDownloadDelaySec value, which is 1000 on a batch's
     * first report.
     */
    public interface DownloadCallback{
        void loadComplete(int finishDownloadDelaySec);
        void onDownloadFailed();
    }
}
