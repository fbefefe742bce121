/*
 * Stores topic rows in the topicArea SQLite table, keyed by topic code, and downloads each topic's
 * picture into the app's files directory. Writes go through insertData, which updates the row when
 * one with the same code exists and inserts one otherwise. toContentValues and setData convert
 * between TopicAreaDate and the table's columns, packing the video type list into one comma-joined
 * string. The picture download selects enabled rows with no stored path, and each successful
 * download writes the path back, so completion is reached when that same query returns no rows.
 * The display queries also fill in per-language names from TopicNameDB and, for paid topics,
 * purchase state from SpozContractDB.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.data.TopicAreaDate;
import com.belnezo.spoz.data.TopicAreaVideoDate;
import com.belnezo.spoz.data.TopicNameData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import util.DownloadUtil;

public class TopicAreaDB {
    private Context mContext;
    private BaseDB dbHelper;
    private SQLiteDatabase db;
    private String savePath;//保存圖片的路徑

    static final String TABLE_NAME = "topicArea"; // table name
    static final String PK = "PK"; // 主鍵
    static final String TOPIC_CODE = "topic_code"; // 主題代碼
    static final String PICTURE_URL = "picture_url"; // 圖片下載網址
    static final String TIMESTAMPS = "get_timestamps"; // 更新時間/獲取時間
    static final String IS_FREE = "is_free"; // 是否免費(0=付費)
    static final String SORT = "sort"; // 排序
    static final String IS_DISABLE = "is_disabled"; // 是否停用(0=啟用)
    static final String PATH = "path"; // 儲存路徑
    static final String VIDEO_TYPE_LIST = "video_type_list"; // 主題類型資料(以逗號分隔)

    /**
     * downloadAllTopicAreaPicture calls loadComplete at most once per run, once no pending
     * pictures remain, and calls onDownloadFailed when a counted failure or the time limit is
     * seen.
     */
    static public interface DownloadCallback {
        public void loadComplete();
        public void onDownloadFailed();
    }

    public TopicAreaDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        this.mContext = context;
        savePath = context.getFilesDir().getAbsolutePath() + "/" + TABLE_NAME;

    }

    /**
     * Replaces both the helper and the handle and recomputes savePath; every query uses db, so
     * this is needed after close() before any further call.
     */
    public void reOpenGroupListDataDB() {
        dbHelper = new BaseDB(mContext);
        db = dbHelper.getReadableDatabase();
        savePath = mContext.getFilesDir().getAbsolutePath() + "/" + TABLE_NAME;
    }

    public boolean IsClose() {
        return !db.isOpen();
    }

    public void close() {
        db.close();
        dbHelper.close();
    }

    /**
     * Upsert keyed by topic code. Returns true when the update throws nothing or the insert
     * returns a row id.
     */
    public boolean insertData(TopicAreaDate data) {
        boolean isSuccess = false;
        ContentValues content = toContentValues(data);
        boolean isTopicAreaExist = checkTopicAreaIsExist(data.getTopic_code());
        if (isTopicAreaExist) {
            if (updateData(content, data.getTopic_code()))
                isSuccess = true;
        } else {
            if (db.insert(TABLE_NAME, null, content) != -1)
                isSuccess = true;
        }
        content.clear();
        return isSuccess;
    }

    /**
     * True when at least one row carries this topic code.
     */
    private boolean checkTopicAreaIsExist(String topic_code) {
        Cursor cursor = db.query(TABLE_NAME, null, TOPIC_CODE + " = ?", new String[]{topic_code}, null, null, null, null);

        boolean isFirstRow = cursor.moveToFirst();
        cursor.close();
        return isFirstRow;
    }

    /**
     * db.update returns the number of affected rows and never -1, so this returns false only when
     * one of the two caught exceptions is thrown; zero matching rows still returns true. The
     * passed ContentValues are emptied afterwards.
     */
    public boolean updateData(ContentValues content, String topic_code) {
        long where = -1;
        try {
            where = db.update(TABLE_NAME, content, TOPIC_CODE + " = ?", new String[]{String.valueOf(topic_code)});
        } catch (SQLiteConstraintException e) {
            if (MyVariable.deBugMode)
                Log.e("topicArea", e.getMessage());
        } catch (IllegalStateException e) {
            if (MyVariable.deBugMode)
                Log.e("topicArea", e.getMessage());
        }

        content.clear();
        return where != -1;

    }

    /** 新增多筆資料 */
    public boolean insertMultipleData(ArrayList<TopicAreaDate> topicArea) {
        boolean isSuccess = true;
        for (TopicAreaDate data : topicArea) {
            ContentValues content = toContentValues(data);
            if (db.insert(TABLE_NAME, null, content) == -1)
                isSuccess = false;
        }
        return isSuccess;
    }

    /** 是否免費 */
    public int getIsFree(String topic_code) {
        // Reads the first matching row; when no row matches, 0 is returned, the same value a paid
        // topic has.
        Cursor cursor = db.query(TABLE_NAME, null, TOPIC_CODE + "= ?", new String[]{topic_code}, null, null, null, null);
        boolean isFirstRow = cursor.moveToFirst();
        TopicAreaDate data;

        if (isFirstRow) {
            data = setData(cursor);

            return data.getIs_free();
        }

        return 0;
    }

    /**
     * Failures counted by listeners in the current run; it is static, so all instances share it,
     * and each run resets it to zero. timerChk is reset with it and is set when a success callback
     * finishes the run.
     */
    static int downloadFailed;
    static boolean timerChk;

    /**
     * 下載所有主題圖片
     */
    public void downloadAllTopicAreaPicture(DownloadCallback callback) {
        downloadFailed = 0;
        timerChk = false;
        final ArrayList<TopicAreaDate> noPictureData = getNoPictureData("0");
        // Set by whichever of onDownloadSuccess and the polling loop reports completion first.
        final AtomicBoolean completed = new AtomicBoolean(false);
        // The progress bar gets 100 units per pending picture, e.g. 3 pending topics give a
        // maximum of 300.
        int maxProgress = 100 * noPictureData.size();
        MyVariable.NowActivity.setTopicAreaMaxProgramBarSize(maxProgress, noPictureData);
        // With nothing pending, completion is reported at once and no polling is done.
        if (noPictureData.size() == 0) {
            if (MyVariable.deBugMode)
                Log.d("測試Topic", "videoData size=" + 0);
            callback.loadComplete();
        } else {
            // No further downloads are started once any listener has counted a failure.
            for (int l = 0; l < noPictureData.size() && downloadFailed == 0; l++) {
                final int count = l;
                final TopicAreaDate topicArea = noPictureData.get(count);
                String saveName = topicArea.getTopic_code() + ".png";
                String imageUrl = topicArea.getPicture_url();
                DownloadUtil.get().download(imageUrl, savePath, saveName, new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(String fileName) {
                        if (MyVariable.deBugMode)
                            Log.d("測試onDownloadSuccess", fileName + "下载完成");

                        // The path stored is "topicArea/" plus the file name; once it is upserted,
                        // the row no longer matches getNoPictureData.
                        TopicAreaDate topic = noPictureData.get(count);
                        topic.setPath(TABLE_NAME + "/" + fileName);
                        if (MyVariable.deBugMode)
                            Log.d("測試onDownloadSuccess", count + " TopicAreaDate:" + topicArea.getPath());
                        insertData(topic);

                        // Re-counts the pending rows after each success, so the last download can
                        // report completion without waiting for the next poll.
                        int size = getNoPictureData("0").size();
                        if (MyVariable.deBugMode)
                            Log.d("測試onDownloadSuccess", "未下載完成數量：" + size);
                        if (size == 0 && completed.compareAndSet(false, true)) {
                            timerChk = true;
                            callback.loadComplete();
                        }
                    }

                    @Override
                    public void onDownloading(int progress, String Name) {
                        MyVariable.NowActivity.setTopicAreaUpdateSchedule(progress, Name);
                    }

                    @Override
                    public void onDownloadFailed() {
                        downloadFailed++;
                    }

                    @Override
                    public void onDownloadFileSize(long fileSize) {

                    }
                });
            }

            // lastTime holds the time of the previous poll, so the limit is noticed one poll late:
            // with polls at about 5 s, 10 s and so on, the poll at about 605 s is the first to see
            // lastTime at or past startTime + 600000.
            long startTime = System.currentTimeMillis();
            long lastTime = startTime;
            // Starting at -1 makes the loop poll at least once.
            int size = -1;
            while (size != 0) {
                Log.d("pictureTest", "Start listening downloader");
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (lastTime < startTime + (600000 * 1)) { //尚未超過規定時間
                    size = getNoPictureData("0").size();
                    Log.d("0513", "datasize = " + size);
                    // loadComplete is called once per run, either here or from onDownloadSuccess.
                    if (size == 0 && completed.compareAndSet(false, true)) {
                        callback.loadComplete();
                        Log.d("pictureTest", "All Picture Download Complete");
                    }
                    // The loop ends on the first poll that sees a failure.
                    if (downloadFailed != 0) {
                        callback.onDownloadFailed();
                        Log.d("pictureTest", "Download Failed");
                        break;
                    }
                    lastTime = System.currentTimeMillis();
                } else {
                    callback.onDownloadFailed();
                    // Setting size to 0 ends the loop after the time-out has been reported.
                    size = 0;
                    Log.d("pictureTest", "Download Time Out");
                }
            }
        }
    }

    /**
     * 下載指定主題圖片
     */
    public void downloadSpecifyPic(final TopicAreaDate topicArea) {
        String saveName = topicArea.getTopic_code() + ".png";
        String imageUrl = topicArea.getPicture_url();
        DownloadUtil.get().download(imageUrl, savePath, saveName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String fileName) {
                topicArea.setPath(TABLE_NAME + "/" + fileName);
                ContentValues cv = new ContentValues();
                cv.put(PATH, TABLE_NAME + "/" + fileName);
                try {
                    // Matches the row by topic code, like insertData.
                    db.update(TABLE_NAME, cv, TOPIC_CODE + " = ? ", new String[]{String.valueOf(topicArea.getTopic_code())});
                } catch (SQLiteConstraintException e) {
                    if (MyVariable.deBugMode)
                        Log.e("topicArea", e.getMessage());
                } catch (IllegalStateException e) {
                    if (MyVariable.deBugMode)
                        Log.e("topicArea", e.getMessage());
                }
            }

            @Override
            public void onDownloading(int progress, String Name) {
            }

            @Override
            public void onDownloadFailed() {
            }

            @Override
            public void onDownloadFileSize(long fileSize) {
            }

        });
    }

    public void setImagePathDelete() {

    }

    /**
     * Each row stores its video types as one string in VIDEO_TYPE_LIST.
     */
    public ContentValues toContentValues(TopicAreaDate data) {
        ContentValues cv = new ContentValues();
        cv.put(TOPIC_CODE, data.getTopic_code());
        cv.put(PICTURE_URL, data.getPicture_url());
        cv.put(TIMESTAMPS, data.getGet_timestamps());
        cv.put(IS_FREE, data.getIs_free());
        cv.put(SORT, data.getSort());
        cv.put(IS_DISABLE, data.getIs_disabled());
        cv.put(PATH, data.getPath());

        //Video
        String list = "";
        // Each type is prepended with a trailing comma, so types A then B give "B,A,"; an empty
        // list gives "".
        for (TopicAreaVideoDate video : data.getVideo_type_list()) {
            list = video.getVideo_type() + "," + list;
        }
        cv.put(VIDEO_TYPE_LIST, list);
        return cv;
    }

    /**
     * Rows whose is_disabled equals the argument and whose path is null or empty; the picture
     * download passes "0".
     */
    public ArrayList<TopicAreaDate> getNoPictureData(String is_disabled) {
        Cursor cursor = db.query(TABLE_NAME, null, IS_DISABLE + " = ? AND ( " + PATH + " IS NULL OR " + PATH + " = '' )", new String[]{is_disabled}, null, null, null);
        ArrayList<TopicAreaDate> topicArea = new ArrayList<>();
        TopicAreaDate data;
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            data = setData(cursor);
            topicArea.add(data);
        }
        cursor.close();
        return topicArea;
    }

    /**
     * Returns a default TopicAreaDate when no row matches, and the first row when several do.
     */
    public TopicAreaDate getDesignationData(String topic_code) { // 依照主題代碼取得
        Cursor cursor = db.query(TABLE_NAME, null, TOPIC_CODE + "=?", new String[]{topic_code}, null, null, null);
        TopicAreaDate data = new TopicAreaDate();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            data = setData(cursor);
        }

        cursor.close();
        return data;
    }

    /**
     * Enabled rows ordered by the sort column. Each row gets its name and introduction in
     * BaseApplication.language from TopicNameDB, and rows with is_free 0 also get their purchase
     * state from SpozContractDB.getProductContract.
     */
    public ArrayList<TopicAreaDate> getTopicData() { // 啟用中的主題, 依排序
        Cursor cursor = db.query(TABLE_NAME, null, IS_DISABLE + " = ? ", new String[]{"0"}, null, null, SORT);

        ArrayList<TopicAreaDate> topicArea = new ArrayList<>();
        TopicAreaDate data;
        TopicNameDB mTopicNameDB = new TopicNameDB(mContext);
        String lang = BaseApplication.language;
        SpozContractDB mSpozContractDB = new SpozContractDB(mContext);
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            data = setData(cursor);

            TopicNameData mTopicNameData = mTopicNameDB.getLanguage(data.getTopic_code(), lang);
            data.setCurrentTopicName(mTopicNameDB.getTopic_name(mTopicNameData));
            data.setCurrentTopicIntroduction(mTopicNameDB.getTopic_introduction(mTopicNameData));
            if (data.getIs_free() == 0) {
                data.setIs_Buy(mSpozContractDB.getProductContract(data.getTopic_code()));
            }
            if (MyVariable.deBugMode)
                Log.d("SHOW", data.getTopic_code());
            topicArea.add(data);
        }
        cursor.close();
        return topicArea;
    }

    /**
     * Only is_disabled 2 is excluded; there is no ordering and no purchase state.
     */
    public ArrayList<TopicAreaDate> getAllTopicData() { // is_disabled 不為 2 的主題
        Cursor cursor = db.query(TABLE_NAME, null, IS_DISABLE + " != ? ", new String[]{"2"}, null, null, null);

        ArrayList<TopicAreaDate> topicArea = new ArrayList<>();
        TopicAreaDate data;
        TopicNameDB mTopicNameDB = new TopicNameDB(mContext);
        String lang = BaseApplication.language;
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            data = setData(cursor);

            TopicNameData mTopicNameData = mTopicNameDB.getLanguage(data.getTopic_code(), lang);
            data.setCurrentTopicName(mTopicNameDB.getTopic_name(mTopicNameData));
            data.setCurrentTopicIntroduction(mTopicNameDB.getTopic_introduction(mTopicNameData));
            topicArea.add(data);
        }
        cursor.close();
        return topicArea;
    }

    /**
     * Returns full rows, not a count: enabled topics, newest timestamp first.
     */
    public ArrayList<TopicAreaDate> getAllTopicSize() { // 啟用中的主題, 依時間新到舊
        Cursor cursor = db.query(TABLE_NAME, null, IS_DISABLE + " = ? ", new String[]{"0"}, null, null, TIMESTAMPS + " DESC");
        ArrayList<TopicAreaDate> topicArea = new ArrayList<>();
        TopicAreaDate data;
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                data = setData(cursor);
                topicArea.add(data);
            }
        }
        cursor.close();
        return topicArea;
    }

    /**
     * Same as getAllTopicSize, limited to rows with is_free 0.
     */
    public ArrayList<TopicAreaDate> getAllPayTopicSize() { // 啟用中的付費主題, 依時間新到舊
        Cursor cursor = db.query(TABLE_NAME, null, IS_DISABLE + " = ? AND " + IS_FREE + " = ?", new String[]{"0", "0"}, null, null, TIMESTAMPS + " DESC");
        ArrayList<TopicAreaDate> topicArea = new ArrayList<>();
        TopicAreaDate data;
        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                data = setData(cursor);
                topicArea.add(data);
            }
        }
        cursor.close();
        return topicArea;
    }

    /**
     * Maps the row the cursor is positioned on, so callers must move it first; the timestamp
     * column is read as an int.
     */
    private TopicAreaDate setData(Cursor cursor) {
        TopicAreaDate data = new TopicAreaDate();
        data.setTopic_code(cursor.getString(cursor.getColumnIndex(TOPIC_CODE)));
        data.setPicture_url(cursor.getString(cursor.getColumnIndex(PICTURE_URL)));
        data.setPath(cursor.getString(cursor.getColumnIndex(PATH)));
        data.setGet_timestamps(cursor.getInt(cursor.getColumnIndex(TIMESTAMPS)));
        data.setIs_free(cursor.getInt(cursor.getColumnIndex(IS_FREE)));
        data.setSort(cursor.getInt(cursor.getColumnIndex(SORT)));
        data.setIs_disabled(cursor.getInt(cursor.getColumnIndex(IS_DISABLE)));
        String video = cursor.getString(cursor.getColumnIndex(VIDEO_TYPE_LIST));
        data.setVideo_type_list(getStringToArrayList(video));
        return data;
    }

    /**
     * String.split drops trailing empty strings, so "B,A," yields two entries, B and A, while ""
     * yields one entry with an empty type.
     */
    private ArrayList<TopicAreaVideoDate> getStringToArrayList(String list) {
        ArrayList<TopicAreaVideoDate> temp = new ArrayList<>();
        for (String str : list.split(",")) {
            TopicAreaVideoDate data = new TopicAreaVideoDate();
            data.setVideo_type(str);
            temp.add(data);
        }
        return temp;
    }

    /**
     * Drops topicName as well as topicArea, so the rows of both tables are lost, then passes the
     * same handle to the helper's setBuildTopic.
     */
    public void buildCheck() {
        db.execSQL("DROP TABLE IF EXISTS topicName");
        db.execSQL("DROP TABLE IF EXISTS topicArea");
        dbHelper.setBuildTopic(db);

    }
}
