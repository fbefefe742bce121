/*
 * Stores topic-group rows in the SQLite table groupList, one row per video type and song language,
 * and downloads each row's cover and detail pictures into a folder under the app's files
 * directory. Writes go through insertData or insertMultipleData. Both convert a GroupListData with
 * toContentValues, then update the row with the same video type and language or insert a new one.
 * Reads turn cursor rows into GroupListData with setData, and most reopen the database first if
 * close() was called. The download methods pick rows whose picture_path or pic_detail_path is
 * null. Each successful download writes a relative path back to every row with the same URL, which
 * drops those rows from the next pending query.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.GroupListData;
import com.belnezo.spoz.library.MyVariable;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import util.DownloadUtil;

public class GroupListDataDB {
    /**
     * Count of failed cover downloads for the current downloadAllPic1 run: reset to 0 when it
     * starts and raised by its listeners' onDownloadFailed. It is static, so every instance of
     * this class shares the same count.
     */
    static int downloadFailed;
    /**
     * Count of failed detail downloads, reset by downloadAllDetailPic1. Both its listeners and
     * downloadSpecifyDetailPic raise it, so a failure from either counts during a running poll
     * loop.
     */
    static int downloadFailedPic;
    ExecutorService fixedExecutor;
    /**
     * The handle comes from getReadableDatabase, yet it also serves insert, update and delete
     * calls. It is replaced by reOpenGroupListDataDB whenever a read method finds it closed.
     */
    private SQLiteDatabase db;
    private BaseDB dbHelper;
    /**
     * Absolute folder handed to DownloadUtil as the target directory. The paths stored in the
     * table instead start with TABLE_NAME, a slash and the name that DownloadUtil reports back, so
     * they share the folder name but not the files-directory prefix.
     */
    String savePath;
    private Context mContext;

    /**
     * The table name is also the folder name used in savePath and the prefix of every stored
     * picture path.
     */
    static final String TABLE_NAME = "groupList";

    /**
     * Column names of the groupList table. setData reads each one by name, so a column the table
     * lacks makes getColumnIndex return -1 and the cursor read fail.
     */
    static final String PK = "pk";
    static final String VIDEO_TYPE = "video_type";
    static final String SONG_LANGUAGE = "song_language";
    static final String TOPIC_NAME = "topic_name";
    static final String TOPIC_INTRODUCTION = "topic_introduction";
    static final String PICTURE_URL = "picture_url";
    static final String PICTURE_PATH = "picture_path";
    static final String PIC_DETAIL_URL = "pic_detail_url";
    static final String PIC_DETAIL_PATH = "pic_detail_path";
    static final String TIMESTAMPS = "timestamps";
    static final String VIDEO_TIMESTAMPS = "video_timestamps";
    static final String IS_FREE = "is_free";
    static final String SORT = "sort";
    static final String IS_SPECIAL = "isSpecial";
    static final String IS_Disabled = "is_disabled";

    /**
     * Opens the database and computes savePath. The context is kept so that reOpenGroupListDataDB
     * can build a fresh helper later.
     */
    public GroupListDataDB(Context context) {
        dbHelper = new BaseDB(context);
        // 取得資料庫物件
        db = dbHelper.getReadableDatabase();
        mContext = context;
        savePath = mContext.getFilesDir().getAbsolutePath() +"/"+ TABLE_NAME;
        if (MyVariable.deBugMode){
            Log.d("測試savePath", savePath);
        }
    }

    /**
     * Builds a new helper and database handle from the stored context. The read methods call it
     * when IsClose() is true, so calling close() does not stop later queries from working.
     */
    public void reOpenGroupListDataDB() {
        dbHelper = new BaseDB(mContext);
        // 取得資料庫物件
        db = dbHelper.getReadableDatabase();
        savePath = mContext.getFilesDir().getAbsolutePath() +"/"+ TABLE_NAME;
    }

    /**
     * True once the handle is closed, for example after close(); the read methods check it before
     * each query.
     */
    public boolean IsClose(){
        return !db.isOpen();
    }

    /**
     * Closes the handle and then its helper; any later read method reopens both through
     * reOpenGroupListDataDB.
     */
    public void close(){
        db.close();
        dbHelper.close();
    }


    //新增參數值
    public boolean insertData(GroupListData groupListData) {
        // update returns the number of rows changed and insert returns the new row id or -1. The
        // result therefore stays -1 only when the update throws and is caught, or when the insert
        // fails.
        long result = -1;
        ContentValues contentValues = toContentValues(groupListData);
        groupListData.getPk();
        String videoType = groupListData.getVideoType();
        String songLanguage = groupListData.getSongLanguage();

        //如果內容已存在資料庫，就更新
        if (dataExists(videoType,songLanguage)){
            try {
                result = db.update(TABLE_NAME, contentValues, VIDEO_TYPE + " = ? AND "+SONG_LANGUAGE+" = ? ",new String[]{ videoType,songLanguage});
            }catch (SQLiteConstraintException e) {
                if (MyVariable.deBugMode){
                    Log.e(TABLE_NAME, e.getMessage());
                }
            }catch (IllegalStateException e){
                if (MyVariable.deBugMode){
                    Log.e(TABLE_NAME, e.getMessage());
                }
            }
        }else {
            //如果內容不存在資料庫，就直接新增
            result = db.insert(TABLE_NAME, null, contentValues);
        }

        return result!=-1;
    }

    //新增參數值
    public boolean insertMultipleData(ArrayList<GroupListData> groupListDatas) {

        // Turns false when any row fails, but the loop goes on, so later rows are still written.
        boolean result = true;

        for (GroupListData groupListData:groupListDatas){
            long result1 = -1;
            String videoType = groupListData.getVideoType();
            String songLanguage = groupListData.getSongLanguage();
            ContentValues contentValues =  toContentValues(groupListData);
            //如果內容已存在資料庫，就更新，圖片網址未變時保留已下載的圖片路徑
            if (dataExists(videoType,songLanguage)){
                // The stored row is read before the update so its URLs and downloaded paths can be
                // compared with the incoming ones.
                GroupListData data = getGroupListData(videoType, songLanguage);
                String pictureUrl = data.getPictureUrl();
                String newPictureUrl = groupListData.getPictureUrl();

                String picDetailUrl = data.getPicDetailUrl();
                String newPicDetailUrl = groupListData.getPicDetailUrl();
                // Example: the stored URL is A with path groupList/x.png. An incoming row with URL
                // A keeps groupList/x.png. An incoming row with URL B and an empty path gets a
                // null path, so the download methods fetch it again. Both URLs must be non-null
                // for contentEquals.
                if (pictureUrl.contentEquals(newPictureUrl)){
                    contentValues.put(PICTURE_PATH,data.getPicturePath());
                }else if (!contentValues.containsKey(PICTURE_PATH)){
                    contentValues.putNull(PICTURE_PATH);
                }
                // The detail picture follows the same rule as the cover picture, comparing
                // pic_detail_url and keeping or nulling pic_detail_path.
                if (picDetailUrl.contentEquals(newPicDetailUrl)){
                    contentValues.put(PIC_DETAIL_PATH,data.getPicDetailPath());
                }else if (!contentValues.containsKey(PIC_DETAIL_PATH)){
                    contentValues.putNull(PIC_DETAIL_PATH);
                }
                try {
                    result1 = db.update(TABLE_NAME, contentValues, VIDEO_TYPE + " = ? AND "+SONG_LANGUAGE+" = ? ",new String[]{ videoType,songLanguage});
                }catch (SQLiteConstraintException e) {
                    if (MyVariable.deBugMode){
                        Log.e(TABLE_NAME, e.getMessage());
                    }
                }catch (IllegalStateException e){
                    if (MyVariable.deBugMode){
                        Log.e(TABLE_NAME, e.getMessage());
                    }
                }
            }else {
                //如果內容不存在資料庫，就直接新增
                result1 = db.insert(TABLE_NAME, null, contentValues);
            }

            if (MyVariable.deBugMode){
                Log.d("測試1109","groupListData = "+groupListData.toString());
            }

            // A caught update exception or a failed insert leaves result1 at -1. An update that
            // matches no row gives 0 and still counts as success.
            if (result1==-1){
                result = false;
            }
            contentValues.clear();
        }



        return result;
    }




    /**
     * Gets the number of cores available in this device, across all processors.
     * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
     * @return The number of cores, or 1 if failed to get result
     */
    private int getNumCores() {
        //Private Class to display only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by digits
                if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            //Return the number of cores (virtual CPU devices)
            return files.length;
        } catch(Exception e) {
            //Default to return 1 core
            return 1;
        }
    }
    //下載所有圖片
    public void downloadAllPic(DownloadCallback downloadCallback){
        // Downloads run one at a time. Each success writes its path and calls this method again,
        // which re-queries the pending rows. The chain ends with loadComplete once none remain, or
        // stops at the first failure with onNetworkOrServerFailed.
        ArrayList<GroupListData> noPictureData = getNoPictureData();

        // An empty pending list, on the first call or after the last success, is the only route to
        // loadComplete.
        if (noPictureData.size() == 0 ){

           downloadCallback.loadComplete();

        }else {

            GroupListData groupListData = noPictureData.get(0);

            // The file is named after the video type, so the language rows of one type write to
            // the same file name.
            final String fileName = groupListData.getVideoType()+".png";
            final String pictureUrl = groupListData.getPictureUrl();

            DownloadUtil.get().download(pictureUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(String picPath) {

                    if (MyVariable.deBugMode){
                        Log.d("測試onDownloadSuccess",picPath+"下载完成");
                    }
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(PICTURE_PATH,TABLE_NAME+"/"+picPath);
                    try {
                        // The update matches on picture_url, so every row with that URL leaves the
                        // pending list at once. Example: six pending rows sharing two URLs take
                        // two downloads before loadComplete.
                        db.update(TABLE_NAME, contentValues, PICTURE_URL + " = ? ",new String[]{ pictureUrl});
                    }catch (SQLiteConstraintException e) {
                        if (MyVariable.deBugMode){
                            Log.e(TABLE_NAME, e.getMessage());
                        }
                    }catch (IllegalStateException e){
                        if (MyVariable.deBugMode){
                            Log.e(TABLE_NAME, e.getMessage());
                        }
                    }

                    // This recursion step runs inside the success callback. The next download
                    // starts only after the previous path has been written.
                    downloadAllPic(downloadCallback);

                }

                @Override
                public void onDownloadFailed() {
                    downloadCallback.onNetworkOrServerFailed();
                }

                @Override
                public void onDownloading(int progress,String showString) {
                }

                @Override
                public void onDownloadFileSize(long totleByte) {
                }
            });
        }

    }

    /**
     * Fetches one row's cover picture with no callback to the caller. On success it writes the
     * path to every row with the same URL, as downloadAllPic does. On failure nothing is recorded,
     * so the row stays pending.
     */
    public void downloadSpecifyPic(GroupListData groupListData){
        final String fileName = groupListData.getVideoType()+".png";
        final String pictureUrl = groupListData.getPictureUrl();

        DownloadUtil.get().download(pictureUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String picPath) {

                if (MyVariable.deBugMode){
                    Log.d("測試onDownloadSuccess",picPath+"下载完成");
                }
                if (MyVariable.deBugMode){
                    Log.d("pictureTest",picPath+" download pic Success");
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put(PICTURE_PATH,TABLE_NAME+"/"+picPath);
                try {
                    db.update(TABLE_NAME, contentValues, PICTURE_URL + " = ? ",new String[]{ pictureUrl});
                }catch (SQLiteConstraintException e) {
                    if (MyVariable.deBugMode){
                        Log.e(TABLE_NAME, e.getMessage());
                    }
                }catch (IllegalStateException e){
                    if (MyVariable.deBugMode){
                        Log.e(TABLE_NAME, e.getMessage());
                    }
                }

            }

            @Override
            public void onDownloadFailed() {

            }

            @Override
            public void onDownloading(int progress,String showString) {

            }

            @Override
            public void onDownloadFileSize(long totleByte) {

            }
        });


    }

    //同時開始下載圖片，並輪詢資料庫直到全部下載完成或超時
    public void downloadAllPic1(DownloadCallback downloadCallback){
        // The static counter is reset here so that failures from an earlier run do not end this
        // one as failed.
        downloadFailed = 0;

        int coreCount = getNumCores();

        if (MyVariable.deBugMode){
            Log.d("pictureTest","downloadAllPic called");
        }

        if (MyVariable.deBugMode){
            Log.d("pictureTest","CoreNum = "+coreCount);
        }

        // Pending rows come ordered by sort ascending. The indexing below relies on that order to
        // pick one row per group.
        ArrayList<GroupListData> noPictureData = getNoPictureData();

        // Each video type has three language rows that share one picture URL, so one download
        // serves three rows; a shorter remainder still starts one. The progress maximum below is
        // this count times 100.
        int dataSize = (noPictureData.size()+2)/3;

        if (MyVariable.deBugMode){
            Log.d("pictureTest","dataSize = "+dataSize);
        }

        // Example: 7 pending rows give (7+2)/3 = 3 downloads and a progress maximum of 300.
        int max = dataSize * 100;
        // The maximum and the pending list go to the current activity through MyVariable, which it
        // uses to show progress.
        MyVariable.NowActivity.setGroupListMaxProgram(max,noPictureData);

        fixedExecutor = Executors.newSingleThreadExecutor();

        if (MyVariable.deBugMode){
            Log.d("pictureTest","processer = "+Runtime.getRuntime().availableProcessors());
        }

        // With nothing pending, loadComplete is called at once and the poll loop never runs.
        if (noPictureData.size() ==0 ){

            downloadCallback.loadComplete();

        }else {

            // The first row of every three gets a download: indexes 0, 3, 6 and so on.
            for (int i=0;i<dataSize ;i++){
                // i stays below (n+2)/3, so i*3 stays below n. With 7 rows, i runs 0 to 2 and
                // reads indexes 0, 3 and 6.
                GroupListData groupListData = noPictureData.get(i*3);

                final String fileName = groupListData.getVideoType()+".png";
                final String pictureUrl = groupListData.getPictureUrl();

                // Every download is requested here without waiting for its result. The loop below
                // learns of completion only by re-querying the database.
                DownloadUtil.get().download(pictureUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(String picPath) {

                        if (MyVariable.deBugMode){
                            Log.d("測試onDownloadSuccess",picPath+"下载完成");
                        }
                        if (MyVariable.deBugMode){
                            Log.d("pictureTest",picPath+" download pic Success");
                        }

                        ContentValues contentValues = new ContentValues();
                        contentValues.put(PICTURE_PATH,TABLE_NAME+"/"+picPath);
                        try {
                            // Matching on the URL also fills the other rows that share it. That is
                            // what lets the pending count below reach zero with only one download
                            // per group.
                            db.update(TABLE_NAME, contentValues, PICTURE_URL + " = ? ",new String[]{ pictureUrl});
                        }catch (SQLiteConstraintException e) {
                            if (MyVariable.deBugMode){
                                Log.e(TABLE_NAME, e.getMessage());
                            }
                        }catch (IllegalStateException e){
                            if (MyVariable.deBugMode){
                                Log.e(TABLE_NAME, e.getMessage());
                            }
                        }

                    }

                    @Override
                    public void onDownloading(int progress,String showString) {
                        // Progress of each download is passed straight to the current activity.
                        MyVariable.NowActivity.setGroupListUpdateSchedule(progress,showString);
                    }

                    @Override
                    public void onDownloadFailed() {
                        // Only counted here; the poll loop below reports it.
                        downloadFailed++;
                    }

                    @Override
                    public void onDownloadFileSize(long totleByte) {

                    }
                });

                if (MyVariable.deBugMode){
                    Log.d("pictureTest","start Download Picture Executor "+i);
                }
            }







            // The timeout is measured from after all downloads were requested, not from the start
            // of the method.
            long startTime = System.currentTimeMillis();

            int leftDataSize = -1;
            long nowTimestamps = startTime;
            // 600000 ms is 10 minutes. With 5-second sleeps that is about 120 polls before the
            // timeout branch runs.
            final long timeOutMillis = 600000;//超時: 600秒



            // leftDataSize starts at -1, so the loop runs at least once. It ends when a poll finds
            // no pending rows or when the timeout branch sets it to 0.
            while (leftDataSize != 0){

                if (MyVariable.deBugMode){
                    Log.d("pictureTest","Start listening downloader");
                }
                try {
                    // This sleep blocks the calling thread, so the method returns only after
                    // completion or timeout.
                    Thread.sleep(5000);//每 5 秒詢問一次下載
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (nowTimestamps < startTime + timeOutMillis){

                    // Re-reads the pending rows from the database. Rows still pending because
                    // their update failed keep the count above zero.
                    leftDataSize = getNoPictureData().size();

                    if (MyVariable.deBugMode){
                        Log.d("0513","datasize = "+leftDataSize);
                    }

                    if (leftDataSize == 0){
                        downloadCallback.loadComplete();
                        if (MyVariable.deBugMode){
                            Log.d("pictureTest","All Picture Download Complete");
                        }

                    }

                    // A failure does not end the loop. While the counter is nonzero, each poll
                    // calls onNetworkOrServerFailed again, until the count reaches zero or time
                    // runs out. A poll that finds both zero pending rows and a failure calls both
                    // callbacks.
                    if (downloadFailed != 0){
                        downloadCallback.onNetworkOrServerFailed();
                        if (MyVariable.deBugMode){
                            Log.d("pictureTest","Download Failed");
                        }
                    }

                    // The time is taken after the check, so an overrun is seen only at the next
                    // poll, one sleep later.
                    nowTimestamps = System.currentTimeMillis();

                }else {
                    // Past the limit, failure is reported once and leftDataSize is forced to 0 to
                    // leave the loop.
                    downloadCallback.onNetworkOrServerFailed();
                    if (MyVariable.deBugMode){
                        Log.d("pictureTest","Download Time Out");
                    }
                    leftDataSize = 0;
                }
            }
        }



    }

    //下載所有內頁圖片
    public void downloadAllDetailPic(DownloadCallback downloadCallback){
        // Works like downloadAllPic, but the rows come from a null pic_detail_path, the file name
        // ends in -detail.png, and the path is written to every row with the same detail URL.
        ArrayList<GroupListData> noPictureData = getNoDetailPictureData();

        if (noPictureData.size() == 0 ){

            downloadCallback.loadComplete();

        }else {

            GroupListData groupListData = noPictureData.get(0);

            final String fileName = groupListData.getVideoType()+"-detail.png";
            final String detailUrl = groupListData.getPicDetailUrl();


            DownloadUtil.get().download(detailUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(String picPath) {

                    if (MyVariable.deBugMode){
                        Log.d("測試onDownloadSuccess","下载完成");
                    }

                    ContentValues contentValues = new ContentValues();
                    contentValues.put(PIC_DETAIL_PATH,TABLE_NAME+"/"+picPath);
                    try {
                        db.update(TABLE_NAME, contentValues, PIC_DETAIL_URL + " = ? ",new String[]{ detailUrl});
                    }catch (SQLiteConstraintException e) {
                        if (MyVariable.deBugMode){
                            Log.e(TABLE_NAME, e.getMessage());
                        }
                    }catch (IllegalStateException e){
                        if (MyVariable.deBugMode){
                            Log.e(TABLE_NAME, e.getMessage());
                        }
                    }

                    // Recursion after a successful write. The re-query no longer returns rows with
                    // this detail URL, so each URL is fetched once.
                    downloadAllDetailPic(downloadCallback);
                }

                @Override
                public void onDownloadFailed()
                {
                    if (MyVariable.deBugMode){
                        Log.d("測試0313","downloadAllDetailPic onDownloadFailed detailUrl="+detailUrl);
                    }
                    // Failure ends the chain, and rows not yet fetched stay pending for a later
                    // call.
                    downloadCallback.onNetworkOrServerFailed();
                }

                @Override
                public void onDownloading(int progress,String showString) {

                }

                @Override
                public void onDownloadFileSize(long totleByte) {

                }
            });
        }

    }

    /**
     * Fetches one row's detail picture. On failure it raises the static downloadFailedPic, so it
     * can make a running downloadAllDetailPic1 report failure.
     */
    public void downloadSpecifyDetailPic(GroupListData groupListData){

        final String fileName = groupListData.getVideoType()+"-detail.png";
        final String detailUrl = groupListData.getPicDetailUrl();


        DownloadUtil.get().download(detailUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String picPath) {

                if (MyVariable.deBugMode){
                    Log.d("測試onDownloadSuccess","下载完成");
                }
                if (MyVariable.deBugMode){
                    Log.d("pictureTest",picPath+" download pic detail Success");
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put(PIC_DETAIL_PATH,TABLE_NAME+"/"+picPath);
                try {
                    db.update(TABLE_NAME, contentValues, PIC_DETAIL_URL + " = ? ",new String[]{ detailUrl});
                }catch (SQLiteConstraintException e) {
                    if (MyVariable.deBugMode){
                        Log.e(TABLE_NAME, e.getMessage());
                    }
                }catch (IllegalStateException e){
                    if (MyVariable.deBugMode){
                        Log.e(TABLE_NAME, e.getMessage());
                    }
                }


            }

            @Override
            public void onDownloadFailed()
            {
                downloadFailedPic++;
                if (MyVariable.deBugMode){
                    Log.d("測試0313","downloadAllDetailPic onDownloadFailed detailUrl="+detailUrl);
                }

            }

            @Override
            public void onDownloading(int progress,String showString) {

            }

            @Override
            public void onDownloadFileSize(long totleByte) {

            }
        });

    }

    //同時開始下載內頁圖片，並輪詢資料庫直到全部下載完成或超時
    public void downloadAllDetailPic1(DownloadCallback downloadCallback){
        // Reset at the start so that earlier failures, including those from
        // downloadSpecifyDetailPic, do not count in this run.
        downloadFailedPic = 0;

        ArrayList<GroupListData> noPictureData = getNoDetailPictureData();

        if (MyVariable.deBugMode){
            Log.d("pictureDetailTest","DetailPictureDataSize = "+noPictureData.size());
        }

        // Same grouping as for the cover pictures. Example: 4 pending rows give (4+2)/3 = 2
        // downloads, for indexes 0 and 3. Unlike downloadAllPic1, no progress maximum is sent to
        // the activity.
        int dataSize = (noPictureData.size()+2)/3;

        if (MyVariable.deBugMode){
            Log.d("pictureDetailTest","dataSize = "+dataSize);
        }

        // An empty pending list calls loadComplete at once, with no polling.
        if (noPictureData.size() ==0 ){

            downloadCallback.loadComplete();

        }else {

            // As in downloadAllPic1, the first row of every three gets a download.
            for (int i=0;i<dataSize ;i++){
                GroupListData groupListData = noPictureData.get(i*3);

                final String fileName = groupListData.getVideoType()+"-detail.png";
                final String detailUrl = groupListData.getPicDetailUrl();


                DownloadUtil.get().download(detailUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(String picPath) {

                        if (MyVariable.deBugMode){
                            Log.d("測試onDownloadSuccess","下载完成");
                        }
                        if (MyVariable.deBugMode){
                            Log.d("pictureTest",picPath+" download pic detail Success");
                        }
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(PIC_DETAIL_PATH,TABLE_NAME+"/"+picPath);
                        try {
                            // The update matches on the detail URL, which lets one download clear
                            // every row that shares it.
                            db.update(TABLE_NAME, contentValues, PIC_DETAIL_URL + " = ? ",new String[]{ detailUrl});
                        }catch (SQLiteConstraintException e) {
                            if (MyVariable.deBugMode){
                                Log.e(TABLE_NAME, e.getMessage());
                            }
                        }catch (IllegalStateException e){
                            if (MyVariable.deBugMode){
                                Log.e(TABLE_NAME, e.getMessage());
                            }
                        }

                    }

                    @Override
                    public void onDownloadFailed()
                    {
                        downloadFailedPic++;
                        if (MyVariable.deBugMode){
                            Log.d("測試0313","downloadAllDetailPic onDownloadFailed detailUrl="+detailUrl);
                        }
                    }

                    @Override
                    public void onDownloading(int progress,String showString) {

                    }

                    @Override
                    public void onDownloadFileSize(long totleByte) {

                    }
                });
                if (MyVariable.deBugMode){
                    Log.d("pictureDetailTest","start Download Detail Picture Executor "+i);
                }
            }








            long startTime = System.currentTimeMillis();

            int leftDataSize = -1;
            long nowTimestamps = startTime;
            final long timeOutMillis = 600000;//超時: 600秒



            // Same poll loop as downloadAllPic1: 5-second sleeps, a 10-minute limit, and the
            // pending detail rows re-read from the database.
            while (leftDataSize != 0){

                if (MyVariable.deBugMode){
                    Log.d("pictureTest","Start listening downloader");
                }
                try {
                    Thread.sleep(5000);//每 5 秒詢問一次下載
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (nowTimestamps < startTime + timeOutMillis){

                    leftDataSize = getNoDetailPictureData().size();

                    if (MyVariable.deBugMode){
                        Log.d("0513","datasize = "+leftDataSize);
                    }

                    if (leftDataSize == 0){
                        downloadCallback.loadComplete();
                        if (MyVariable.deBugMode){
                            Log.d("pictureDetailTest","All Detail Picture Download Complete");
                        }
                    }

                    // As in the cover loop, a nonzero counter reports failure at each poll but
                    // does not end the loop.
                    if (downloadFailedPic != 0){
                        downloadCallback.onNetworkOrServerFailed();
                        if (MyVariable.deBugMode){
                            Log.d("pictureDetailTest","Download Pic Detail Failed");
                        }
                    }

                    nowTimestamps = System.currentTimeMillis();

                }else {
                    if (MyVariable.deBugMode){
                        Log.d("0513","Time Out");
                    }
                    // The timeout reports failure once and forces the loop to end.
                    downloadCallback.onNetworkOrServerFailed();
                    leftDataSize = 0;
                }
            }









        }

    }

    //取得指定語言中，非免費且未停用的目錄資訊
    public ArrayList<GroupListData> getGroupListByLanguage(String songLanguage) {

        // is_free is filtered in SQL while is_disabled is checked per row below. Both must hold
        // the text "0" for a row to be returned.
        if (IsClose()){
            reOpenGroupListDataDB();
        }

        // 查詢語法
        Cursor cursor = db.query(TABLE_NAME, null, SONG_LANGUAGE + " = ? AND "+IS_FREE+" = ?",new String[]{songLanguage,"0"}, null, null, SORT+" ASC");
        ArrayList<GroupListData> groupListDatas = new ArrayList<>();
        GroupListData groupListData;

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            groupListData = setData(cursor);
            // Only the exact value "0" passes, so rows with "1" or any other text are dropped. The
            // value must not be null.
            if (groupListData.getIs_disabled().contentEquals("0")){
                groupListDatas.add(groupListData);
            }
        }

        cursor.close();
        return groupListDatas;
    }

    /**
     * Counts every row, whatever its language, free or disabled flag, or download state.
     */
    public int getAllDataSize(){
        if (IsClose()){
            reOpenGroupListDataDB();
        }
        // 查詢語法
        Cursor cursor = db.query(TABLE_NAME, null, null,null,null,null,null,null);

        int dataSize = cursor.getCount();

        cursor.close();
        return dataSize;

    }
    //取得指定專案下，所有影片的更新時間
    public String getVideoTimesTamp(String videoType, String songLanguage) {
        if (IsClose()){
            reOpenGroupListDataDB();
        }

        // 查詢語法
        String orderBy = VIDEO_TIMESTAMPS + " DESC";//用更新時間，來進行排序
        String limit = "1";//只取第一筆，即最新更新的資料
        Cursor cursor = db.query(TABLE_NAME, null, VIDEO_TYPE + " = ? AND " + SONG_LANGUAGE + " = ?",
                new String[]{videoType, songLanguage}, null, null, orderBy, limit);
        GroupListData groupListData = new GroupListData();

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            groupListData = setData(cursor);
        }
        cursor.close();
        return groupListData.getVideoTimestamps();
    }

    //取得所有資料中，更新時間最晚的時間
    public String getMaxTimesTamp() {
        if (IsClose()){
            reOpenGroupListDataDB();
        }

        // 查詢語法
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, TIMESTAMPS + " DESC", "1");
        GroupListData groupListData = new GroupListData();
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            groupListData = setData(cursor);
        }
        cursor.close();
        return groupListData.getTimeTamps();
    }



    //依照傳入videoType清單的順序，取得對應語言的分類資料
    public ArrayList<GroupListData> getVideoMenu(ArrayList<String> menu,String language){
        if (IsClose()){
            reOpenGroupListDataDB();
        }

        ArrayList<GroupListData> groupListDatas = new ArrayList<>();
        Cursor cursor = null;
        GroupListData groupListData = null;

        for (String listTopicName : menu) {

            //找尋video_type與語言相符的項目
            cursor = db.query(TABLE_NAME, null, VIDEO_TYPE + " = ? AND " + SONG_LANGUAGE + " = ?",
                    new String[]{listTopicName,language}, null, null, null, null);

            groupListData = new GroupListData();

            // Only the first match is used if several rows share this video type and language.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                groupListData = setData(cursor);
                groupListDatas.add(groupListData);
            }
            cursor.close();
        }
        return groupListDatas;

    }

    /**
     * Only a SQL null counts as pending; a stored empty string would not. toContentValues leaves
     * empty paths out, so new rows start as null. The sort order is what the download methods rely
     * on to take every third row.
     */
    public ArrayList<GroupListData> getNoPictureData(){
        if (IsClose()){
            reOpenGroupListDataDB();
        }
        Cursor cursor = db.query(TABLE_NAME, null, PICTURE_PATH + " is null ",
                null, null, null, SORT+" ASC");

        ArrayList<GroupListData> groupListDatas = new ArrayList<>();

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            GroupListData groupListData = setData(cursor);
            groupListDatas.add(groupListData);
        }

        cursor.close();
        return groupListDatas;
    }

    //取得尚未下載內頁圖片的資料
    public ArrayList<GroupListData> getNoDetailPictureData(){
        if (IsClose()){
            reOpenGroupListDataDB();
        }
        Cursor cursor = db.query(TABLE_NAME, null, PIC_DETAIL_PATH + " is null",
                null, null, null, SORT+" ASC");

        ArrayList<GroupListData> groupListDatas = new ArrayList<>();

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            GroupListData groupListData = setData(cursor);
            groupListDatas.add(groupListData);
        }

        cursor.close();
        return groupListDatas;
    }

    //此videoType與語言的資料是否已存在資料庫
    public boolean dataExists(String videoType,String songLanguage) {
        if (IsClose()){
            reOpenGroupListDataDB();
        }
        Cursor cursor = db.query(TABLE_NAME, null, VIDEO_TYPE + " = ? AND "+SONG_LANGUAGE+" = ? ",
                new String[]{videoType,songLanguage}, null, null, null, null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }
    //取出此videoType與語言現存的資料
    private GroupListData getGroupListData(String videoType,String songLanguage) {
        if (IsClose()){
            reOpenGroupListDataDB();
        }
        Cursor cursor = db.query(TABLE_NAME, null, VIDEO_TYPE + " = ? AND "+SONG_LANGUAGE+" = ? ",
                new String[]{videoType,songLanguage}, null, null, null, null);
        cursor.moveToFirst();
        GroupListData groupListData = setData(cursor);
        cursor.close();
        return groupListData;
    }


    /**
     * An empty picture_path or pic_detail_path is left out instead of being written as "". On
     * insert the column stays null and the download methods treat the row as pending. On update
     * the old path is kept unless insertMultipleData sees a changed URL. The getters must not
     * return null, or contentEquals throws.
     */
    private ContentValues toContentValues(GroupListData groupListData){
        ContentValues cv = new ContentValues();
        cv.put(VIDEO_TYPE,groupListData.getVideoType());
        cv.put(SONG_LANGUAGE,groupListData.getSongLanguage());
        cv.put(TOPIC_NAME,groupListData.getTopicName());
        cv.put(TOPIC_INTRODUCTION,groupListData.getTopicIntroduction());
        cv.put(PICTURE_URL,groupListData.getPictureUrl());
        if (!groupListData.getPicturePath().contentEquals("")){
            cv.put(PICTURE_PATH,groupListData.getPicturePath());
        }
        cv.put(PIC_DETAIL_URL,groupListData.getPicDetailUrl());
        if (!groupListData.getPicDetailPath().contentEquals("")){
            cv.put(PIC_DETAIL_PATH,groupListData.getPicDetailPath());
        }
        cv.put(TIMESTAMPS,groupListData.getTimeTamps());
        cv.put(VIDEO_TIMESTAMPS,groupListData.getVideoTimestamps());
        cv.put(IS_FREE,groupListData.getIsFree());
        cv.put(SORT,groupListData.getSort());
        cv.put(IS_Disabled,groupListData.getIs_disabled());
        cv.put(IS_SPECIAL,groupListData.getSpecial());

        return cv;
    }

    /**
     * Reads the row at the cursor's current position, which the caller must set first. is_special
     * becomes true only for the integer 1, and the other flags stay as text.
     */
    private GroupListData setData(Cursor cursor) {
        GroupListData groupListData = new GroupListData();
        groupListData.setPk(cursor.getInt(cursor.getColumnIndex(PK)));
        groupListData.setVideoType(cursor.getString(cursor.getColumnIndex(VIDEO_TYPE)));
        groupListData.setSongLanguage(cursor.getString(cursor.getColumnIndex(SONG_LANGUAGE)));
        groupListData.setTopicName(cursor.getString(cursor.getColumnIndex(TOPIC_NAME)));
        groupListData.setTopicIntroduction(cursor.getString(cursor.getColumnIndex(TOPIC_INTRODUCTION)));
        groupListData.setPictureUrl(cursor.getString(cursor.getColumnIndex(PICTURE_URL)));
        groupListData.setPicturePath(cursor.getString(cursor.getColumnIndex(PICTURE_PATH)));
        groupListData.setPicDetailUrl(cursor.getString(cursor.getColumnIndex(PIC_DETAIL_URL)));
        groupListData.setPicDetailPath(cursor.getString(cursor.getColumnIndex(PIC_DETAIL_PATH)));
        groupListData.setTimeTamps(cursor.getString(cursor.getColumnIndex(TIMESTAMPS)));
        groupListData.setVideoTimestamps(cursor.getString(cursor.getColumnIndex(VIDEO_TIMESTAMPS)));
        groupListData.setIsFree(cursor.getString(cursor.getColumnIndex(IS_FREE)));
        groupListData.setSort(cursor.getString(cursor.getColumnIndex(SORT)));
        groupListData.setSpecial(cursor.getInt(cursor.getColumnIndex(IS_SPECIAL))==1);
        groupListData.setIs_disabled(cursor.getString(cursor.getColumnIndex(IS_Disabled)));


        return groupListData;
    }

    /**
     * Returns true only when exactly one row was deleted. Example: an expression that matches
     * three rows deletes all three but returns false. A null expression deletes every row.
     */
    public boolean deleteWhere(String expression, String[] args) {
        int flag = db.delete(TABLE_NAME, expression, args);

        return flag == 1;
    }
    /**
     * loadComplete means no pending rows remain. onNetworkOrServerFailed is called on a download
     * failure or when a poll loop times out.
     */
    public interface DownloadCallback {
        void loadComplete();
        void onNetworkOrServerFailed();
    }

    /**
     * Runnable that downloads one detail picture and writes its path to every row with the same
     * detail URL. Its fields hold the constructor arguments, and its savePath hides the outer
     * field of the same name. Failures are only logged and do not change downloadFailedPic.
     */
    private class DetailPictureDownloadTask implements Runnable{

        private String detailUrl;
        private String savePath;
        private String fileName;

        private DetailPictureDownloadTask(String detailUrl, String savePath, String fileName) {
            this.detailUrl = detailUrl;
            this.savePath = savePath;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            DownloadUtil.get().download(detailUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(String picPath) {

                    if (MyVariable.deBugMode){
                        Log.d("測試onDownloadSuccess","下载完成");
                    }
                    if (MyVariable.deBugMode){
                        Log.d("pictureTest",picPath+" download pic detail Success");
                    }

                    ContentValues contentValues = new ContentValues();
                    contentValues.put(PIC_DETAIL_PATH,TABLE_NAME+"/"+picPath);
                    try {
                        db.update(TABLE_NAME, contentValues, PIC_DETAIL_URL + " = ? ",new String[]{ detailUrl});
                    }catch (SQLiteConstraintException e) {
                        if (MyVariable.deBugMode){
                            Log.e(TABLE_NAME, e.getMessage());
                        }
                    }catch (IllegalStateException e){
                        if (MyVariable.deBugMode){
                            Log.e(TABLE_NAME, e.getMessage());
                        }
                    }

                }

                @Override
                public void onDownloadFailed()
                {
                    if (MyVariable.deBugMode){
                        Log.d("測試0313","downloadAllDetailPic onDownloadFailed detailUrl="+detailUrl);
                    }
                }

                @Override
                public void onDownloading(int progress,String showString) {

                }

                @Override
                public void onDownloadFileSize(long totleByte) {

                }
            });
        }
    }

    /**
     * Runnable counterpart for cover pictures. On success it writes picture_path to every row with
     * the same URL. Failures are not counted or reported.
     */
    private class PictureDownloadTask implements Runnable{

        private String pictureUrl;
        private String savePath;
        private String fileName;

        private PictureDownloadTask(String pictureUrl, String savePath, String fileName) {
            this.pictureUrl = pictureUrl;
            this.savePath = savePath;
            this.fileName = fileName;
        }

        @Override
        public void run() {

            DownloadUtil.get().download(pictureUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(String picPath) {

                    if (MyVariable.deBugMode){
                        Log.d("測試onDownloadSuccess",picPath+"下载完成");
                    }
                    if (MyVariable.deBugMode){
                        Log.d("pictureTest",picPath+" download pic Success");
                    }

                    ContentValues contentValues = new ContentValues();
                    contentValues.put(PICTURE_PATH,TABLE_NAME+"/"+picPath);
                    try {
                        db.update(TABLE_NAME, contentValues, PICTURE_URL + " = ? ",new String[]{ pictureUrl});
                    }catch (SQLiteConstraintException e) {
                        if (MyVariable.deBugMode){
                            Log.e(TABLE_NAME, e.getMessage());
                        }
                    }catch (IllegalStateException e){
                        if (MyVariable.deBugMode){
                            Log.e(TABLE_NAME, e.getMessage());
                        }
                    }
                }

                @Override
                public void onDownloadFailed() {

                }

                @Override
                public void onDownloading(int progress,String showString) {

                }

                @Override
                public void onDownloadFileSize(long totleByte) {

                }
            });
        }
    }
}
