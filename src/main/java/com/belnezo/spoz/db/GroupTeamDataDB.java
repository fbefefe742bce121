/*
 * Mirrors the groupTeam table and downloads each team's picture into the app's files directory,
 * recording the saved location in picture_path. Rows are matched on video_type, team_language and
 * team_title, and the insert methods update a match or add a new row. insertMultipleData keeps an
 * existing picture_path only while team_picurl is unchanged and otherwise sets it to NULL so the
 * picture is fetched again. getNoPictureData lists rows whose picture_path is NULL and drives both
 * download paths. downloadAllPic fetches one picture at a time by recursing from its success
 * callback, while downloadAllPic1 hands all of them to a thread pool and polls with a Timer. The
 * static downloadFailed counter links Task and downloadAllPic1.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.GroupTeamData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.DownloadUtil;

public class GroupTeamDataDB {
    private BaseDB dbHelper;
    private SQLiteDatabase db;
    /**
     * Absolute download folder; picture_path stores "groupTeam/" plus the filepath reported by
     * DownloadUtil, not this absolute path.
     */
    private String savePath;
    /**
     * Static, so every instance shares it; downloadAllPic1 resets it, Task increments it on each
     * failed download, and the polling timer reads it.
     */
    private static int downloadFailed;

    /*表格名稱*/
    static final String TABLE_NAME = "groupTeam";
    /*表格欄位*/
    static final String PK = "pk";//設定自增主鍵
    static final String VIDEO_TYPE = "video_type";
    static final String TEAM_LANGUAGE = "team_language";
    static final String TEAM_TITLE = "team_title";
    static final String TEAM_CONTENT = "team_content";
    static final String TEAM_PIC_URL = "team_picurl";
    static final String PICTURE_PATH = "picture_path";

    public GroupTeamDataDB(Context context){
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        savePath = context.getFilesDir().getAbsolutePath()+"/groupTeam";
    }
    public void close(){
        db.close();
        dbHelper.close();
    }

    //INSERT
    public boolean insertData(GroupTeamData groupTeamData){
        ContentValues cv = toContentValues(groupTeamData);
        long result;
        // groupTeamData must be non-null, because toContentValues has already dereferenced it
        // before dataExists' null check can apply.
        if (MyVariable.deBugMode){
            Log.d("測試", "groupTeamData=null" +groupTeamData.toString());
        }
        if (dataExists(groupTeamData)){
            result = db.update(TABLE_NAME,cv,VIDEO_TYPE + " = ? AND " +
                            TEAM_LANGUAGE + " = ? AND " + TEAM_TITLE + " = ?",
                    new String[]{groupTeamData.getVideoType(),groupTeamData.getTeamLanguage(),
                            groupTeamData.getTeamTitle()});
        }else {
            result = db.insert(TABLE_NAME, null, cv);
        }
        // update returns a row count, so in the update branch this returns true even when no row
        // changed.
        if (result == -1){
            return false;
        }else {
            return true;
        }
    }
    /**因為要判斷交易成功和失敗，所以才用boolean回傳。
     * 它會持續重複做，如果錯一次就回傳false*/
    public boolean insertMultipleData(ArrayList<GroupTeamData> groupTeamData){
        // A -1 from insert returns false at once and leaves later items unprocessed, while
        // exceptions from update only clear isSuccess and the loop goes on.
        long result;
        boolean isSuccess = true;
        for (GroupTeamData groupTeamData1:groupTeamData) {
            ContentValues cv = toContentValues(groupTeamData1);
            if (dataExists(groupTeamData1)){
                GroupTeamData groupTeamData2 = getGroupTeamData(groupTeamData1);
                // Example: if the stored url equals the incoming one, the stored path is copied
                // into the values so the downloaded file stays linked. If the url changed and the
                // incoming object carries no path, picture_path is set to NULL and the row
                // reappears in getNoPictureData. Both urls must be non-null for contentEquals.
                if (groupTeamData2.getTeamPicUrl().contentEquals(groupTeamData1.getTeamPicUrl())){
                    cv.put(PICTURE_PATH, groupTeamData2.getPicturePath());//載入圖片路徑
                }else if (!cv.containsKey(PICTURE_PATH)){
                    cv.putNull(PICTURE_PATH);
                }
                try {
                    result = db.update(TABLE_NAME,cv,VIDEO_TYPE + " = ? AND " +
                                    TEAM_LANGUAGE + " = ? AND " + TEAM_TITLE + " = ?",
                            new String[]{groupTeamData1.getVideoType(),groupTeamData1.getTeamLanguage(),
                                    groupTeamData1.getTeamTitle()});
                    if (result == -1){
                        return false;
                    }
                }catch (SQLiteConstraintException se){
                    isSuccess = false;
                    if (MyVariable.deBugMode) {
                        Log.e(TABLE_NAME, se.getMessage());
                    }
                }catch (IllegalStateException e){
                    isSuccess = false;
                    if (MyVariable.deBugMode) {
                        Log.e(TABLE_NAME, e.getMessage());
                    }
                }
            }else {
                result = db.insert(TABLE_NAME, null, cv);
                if (result == -1){
                    return false;
                }
            }
            cv.clear();
        }
        return isSuccess;
    }
    /**
     * 依序下載GroupTeam表單當中「picture_path = null」的圖片，一次一張*/
    public void downloadAllPic(final DownloadCallback callback){
        final ArrayList<GroupTeamData> groupTeamData = getNoPictureData();
        if (groupTeamData.size() == 0){//已沒有缺少圖片的資料
            callback.loadComplete();
            return;
        }

        final GroupTeamData data = groupTeamData.get(0);
        // The primary key names the file, for example pk 7 is saved as 7.png, so each row gets its
        // own file name.
        final String pk = String.valueOf(data.getPk());//設定主碼
        final String fileName = pk + ".png";
        final String mTeamPicUrl = data.getTeamPicUrl();

        DownloadUtil.get().download(mTeamPicUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String filepath) {
                if (MyVariable.deBugMode) {
                    Log.d("測試onDownloadSuccess", "下载完成");
                }
                data.setPicturePath("groupTeam"+"/"+filepath);

                try {
                    // toContentValues writes the key columns and the new path, and the row is
                    // located by pk.
                    db.update(TABLE_NAME,toContentValues(data),PK+" = ? ",new String[]{pk});
                }catch (SQLiteConstraintException se){
                    if (MyVariable.deBugMode) {
                        Log.e(TABLE_NAME, se.getMessage());
                    }
                }catch (IllegalStateException e){
                    if (MyVariable.deBugMode) {
                        Log.e(TABLE_NAME, e.getMessage());
                    }
                }
                downloadAllPic(callback);//再重新載入下一張
            }

            @Override
            public void onDownloadFailed() {
                if (MyVariable.deBugMode) {
                    Log.d("測試0313", "onDownloadFailed " + "teamPicUrl=" + mTeamPicUrl);
                }
                callback.onNetworkOrServerFailed();
            }

            @Override
            public void onDownloading(int progress, String content) {
            }

            @Override
            public void onDownloadFileSize(long fileSize) {
            }
        });
    }
    /**
     * 指定下載圖片*/
    public void downloadSpecifyPic(final GroupTeamData data){

        // A new pool is created on every call and is shut down once the task is submitted.
        ExecutorService fixedThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        //開始下載圖片供APP使用。
        final String pk = String.valueOf(data.getPk());//設定主碼
        final String fileName = pk + ".png";
        final String mTeamPicUrl = data.getTeamPicUrl();

        fixedThreadPool.execute(new Task(mTeamPicUrl,savePath,fileName,pk,data));
        fixedThreadPool.shutdown();
    }

    /**
     * Runnable used by downloadSpecifyPic and downloadAllPic1. It writes through the outer db
     * handle, so if close() runs before the download finishes, update throws
     * IllegalStateException, which is caught below.
     */
    private class Task implements Runnable{
        private String teamPicUrl, savePath, fileName, pk;
        private GroupTeamData groupTeamData;

        private Task(String teamPicUrl, String savePath,String fileName, String pk, GroupTeamData groupTeamData) {
            this.teamPicUrl = teamPicUrl;
            this.savePath = savePath;
            this.fileName = fileName;
            this.pk = pk;
            this.groupTeamData = groupTeamData;
        }

        @Override
        public void run() {
            DownloadUtil.get().download(teamPicUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(String filepath) {
                    if (MyVariable.deBugMode) {
                        Log.d("測試onDownloadSuccess", "下载完成");
                    }
                    ContentValues cv = new ContentValues();
                    cv.put(PICTURE_PATH, "groupTeam"+"/"+filepath);
                    if (MyVariable.deBugMode) {
                        Log.d("pictureTest3.6", filepath+" download pic API3.6 Success");
                    }
                    groupTeamData.setPicturePath("groupTeam"+"/"+filepath);
                    try {
                        // Writes every column of groupTeamData, including the path just set, to
                        // the row matched by pk.
                        db.update(TABLE_NAME,toContentValues(groupTeamData),PK+" = ? ",new String[]{pk});
                    }catch (SQLiteConstraintException se){
                        if (MyVariable.deBugMode) {
                            Log.e(TABLE_NAME, se.getMessage());
                        }
                    }catch (IllegalStateException e){
                        if (MyVariable.deBugMode) {
                            Log.e(TABLE_NAME, e.getMessage());
                        }
                    }
                }

                @Override
                public void onDownloadFailed() {
                    if (MyVariable.deBugMode) {
                        Log.d("測試0313", "onDownloadFailed " + "teamPicUrl=" + teamPicUrl);
                    }
                    // Counted rather than reported, so the timer in downloadAllPic1 notices it on
                    // its next check.
                    downloadFailed++;
                }

                @Override
                public void onDownloading(int progress, String content) {
                }

                @Override
                public void onDownloadFileSize(long fileSize) {
                }
            });
        }
    }

    /**
     * 用執行緒池同時下載所有缺少圖片的資料，
     * 再以計時器定期檢查下載狀況。*/
    public void downloadAllPic1(DownloadCallback callback){

        downloadFailed = 0;//每次下載都要重設失敗次數
        final ArrayList<GroupTeamData> groupTeamData = getNoPictureData();
        if (MyVariable.deBugMode) {
            Log.d("pictureTest3.6", "pictureData Size = " + groupTeamData.size());
        }
        // The pool is created even when the list is empty, and it is shut down after submission.
        ExecutorService fixedThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        if (groupTeamData.size() == 0){
            callback.loadComplete();
        }else {//看沒有圖片的檔案，用回圈去下載圖片
            for (int position = 0;position < groupTeamData.size();position++) {
                GroupTeamData groupTeamData1 = groupTeamData.get(position);
                String pk = String.valueOf(groupTeamData1.getPk());
                String fileName = pk + ".png";
                String teamPicUrl = groupTeamData1.getTeamPicUrl();
                fixedThreadPool.execute(new Task(teamPicUrl,savePath,fileName,pk,groupTeamData1));
                if (MyVariable.deBugMode) {
                    Log.d("pictureTest3.6", "start Download Picture Executor " + position);
                }
            }
            //計算時間的區間，過了十分鐘就視為逾時
            final long startTime = System.currentTimeMillis();
            //五秒後開始，每三秒檢查還有幾張圖片尚未下載
            final Timer timer = new Timer();
            // java.util.Timer runs this on its own background thread, so the callback methods are
            // called off the caller's thread. With startTime at 0, checks happen at 5 s, 8 s, 11 s
            // and so on until 600 s.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    int pictureNumber = getNoPictureData().size();
                    if (System.currentTimeMillis() < (startTime+600*1000)){
                        // loadComplete and cancel are not exclusive with the failure report. If
                        // any download failed, onNetworkOrServerFailed is called and the timer
                        // is cancelled.
                        if (pictureNumber == 0){
                            callback.loadComplete();
                            if (MyVariable.deBugMode) {
                                Log.d("pictureTest3.6", "All Picture Download Complete");
                            }
                            timer.cancel();
                        }
                        if (downloadFailed != 0){//有下載失敗的狀況就回報錯誤
                            callback.onNetworkOrServerFailed();
                            timer.cancel();
                        }
                    }else {
                        if (MyVariable.deBugMode) {
                            Log.d("0513", "Time Out");
                        }
                        callback.onNetworkOrServerFailed();
                        timer.cancel();
                    }
                }
            },5000,3000);
        }
        // shutdown still lets the submitted Tasks finish but accepts no new ones; the Timer keeps
        // running on its own.
        fixedThreadPool.shutdown();
    }

    /**
     * 回傳所有的沒有圖片路徑的資料 */
    public ArrayList<GroupTeamData> getNoPictureData(){
        // Concatenating null produces the clause "picture_path is null", which matches SQL NULL
        // values only.
        Cursor cursor = db.query(TABLE_NAME,
                null,
                PICTURE_PATH+ " is " + null +" ",
                null,null,null,null);
        ArrayList<GroupTeamData> mGroupTeamData = new ArrayList<>();
        for (int i = 0; i < cursor.getCount(); i++){
            cursor.moveToPosition(i);
            mGroupTeamData.add(setData(cursor));
        }
        cursor.close();
        return mGroupTeamData;
    }

    //get
    public ArrayList<GroupTeamData> getGroupTeamByVideoType(String VideoType,String GroupSeries){
        Cursor cursor = db.query(TABLE_NAME,
                null,
                VIDEO_TYPE + " = ? and " + TEAM_LANGUAGE + " = ?",
                new String[]{VideoType,GroupSeries},
                null,null,null);
        ArrayList<GroupTeamData> mGroupTeamData = new ArrayList<>();
        for (int i = 0; i < cursor.getCount(); i++){
            cursor.moveToPosition(i);
            mGroupTeamData.add(setData(cursor));
        }
        cursor.close();
        return mGroupTeamData;
    }
    /**回傳資料庫所有資料的陣列大小*/
    public int getAllDataSize() {
        // Counts by querying every row and keeping only getCount.
        Cursor cursor = db.query(TABLE_NAME,
                null,
                null,
                null,
                null, null,null,null);
        int dataSize = cursor.getCount();
        cursor.close();
        return dataSize;
    }
    /**抓取資料庫以video_type、team_language、team_title判斷資料唯一性。
     *
     * @param groupTeamData 傳入的資料
     * @return boolean。True：資料重複。False：資料不存在
     * */
    public boolean dataExists(GroupTeamData groupTeamData){
        // A null argument gives false instead of throwing, unlike getGroupTeamData.
        boolean hasData;
        if (groupTeamData!= null){
            Cursor cursor = db.query(TABLE_NAME,
                    null,
                    VIDEO_TYPE + " = ? AND " +
                            TEAM_LANGUAGE + " = ? AND " + TEAM_TITLE + " = ?",
                    new String[]{groupTeamData.getVideoType(),groupTeamData.getTeamLanguage(),
                            groupTeamData.getTeamTitle()}, null,null,null,null);
            hasData = cursor.moveToFirst();//為true則有資料
            cursor.close();
        }else {
            hasData = false;
            if (MyVariable.deBugMode) {
                Log.d("測試","teamTitle=null");
            }
        }
        return hasData;
    }

    /**回傳video_type、team_language、team_title相同的資料，
     * 呼叫前應先確認資料存在*/
    public GroupTeamData getGroupTeamData(GroupTeamData groupTeamData){
        GroupTeamData data;
        Cursor cursor = db.query(TABLE_NAME,
                null,
                VIDEO_TYPE + " = ? AND " +
                        TEAM_LANGUAGE + " = ? AND " + TEAM_TITLE + " = ?",
                new String[]{groupTeamData.getVideoType(),groupTeamData.getTeamLanguage(),
                        groupTeamData.getTeamTitle()}, null,null,null,null);
        cursor.moveToFirst();
        data = setData(cursor);
        cursor.close();
        return data;
    }
    //用ContentValues,把值存進資料庫
    private ContentValues toContentValues(GroupTeamData groupTeamData){
        ContentValues cv = new ContentValues();
        cv.put(VIDEO_TYPE, groupTeamData.getVideoType());
        cv.put(TEAM_LANGUAGE, groupTeamData.getTeamLanguage());
        cv.put(TEAM_TITLE, groupTeamData.getTeamTitle());
        cv.put(TEAM_CONTENT, groupTeamData.getTeamContent());
        cv.put(TEAM_PIC_URL, groupTeamData.getTeamPicUrl());
        // An empty path is left out so that an update keeps the stored path; getPicturePath must
        // be non-null because contentEquals is called on it.
        if (!groupTeamData.getPicturePath().contentEquals("")){
            cv.put(PICTURE_PATH, groupTeamData.getPicturePath());//載入圖片路徑
        }
        return cv;
    }
    //取出資料
    private GroupTeamData setData(Cursor cursor){
        GroupTeamData groupTeamData= new GroupTeamData();
        groupTeamData.setPk(cursor.getInt(cursor.getColumnIndex(PK)));
        groupTeamData.setVideoType(cursor.getString(cursor.getColumnIndex(VIDEO_TYPE)));
        groupTeamData.setTeamLanguage(cursor.getString(cursor.getColumnIndex(TEAM_LANGUAGE)));
        groupTeamData.setTeamTitle(cursor.getString(cursor.getColumnIndex(TEAM_TITLE)));
        groupTeamData.setTeamContent(cursor.getString(cursor.getColumnIndex(TEAM_CONTENT)));
        groupTeamData.setTeamPicUrl(cursor.getString(cursor.getColumnIndex(TEAM_PIC_URL)));
        // Rows still waiting for their picture give null here.
        groupTeamData.setPicturePath(cursor.getString(cursor.getColumnIndex(PICTURE_PATH)));
        return groupTeamData;
    }
    /**圖片下載結果的回傳介面*/
    public interface DownloadCallback {
        void loadComplete();
        void onNetworkOrServerFailed();
    }
}
