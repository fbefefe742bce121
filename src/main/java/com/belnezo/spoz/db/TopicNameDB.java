/*
 * Stores each topic's name and introduction per language in the topicName table, with one row per
 * pair of topic code and language. insertData upserts on that pair. getLanguage reads one row into
 * TopicNameData, which getTopic_name and getTopic_introduction then split into two
 * MultiLanguageData values, as TopicAreaDB does when it lists topics. insertData and getLanguage
 * reopen the handle first if it has been closed.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.MultiLanguageData;
import com.belnezo.spoz.data.TopicNameData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class TopicNameDB {
    private Context mContext;
    private BaseDB dbHelper;
    private SQLiteDatabase db;

    static final String TABLE_NAME = "topicName"; // table name
    static final String TOPIC_CODE = "topic_code"; // 主題代碼
    static final String LANGUAGE = "language"; // 語系
    static final String TOPIC_NAME = "topic_name"; // 主題名稱
    static final String TOPIC_INTRODUCTION_NAME = "topic_introduction_name"; // 主題介紹

    public TopicNameDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        this.mContext = context;
    }

    public void close() {
        db.close();
        dbHelper.close();
    }

    /**
     * Creates a new helper and handle; insertData and getLanguage call this when db is no longer
     * open.
     */
    public void setReOpenDB() {
        dbHelper = new BaseDB(mContext);
        db = dbHelper.getReadableDatabase();
    }

    /**
     * The row's language is taken from name; the introduction's language is not stored. Returns
     * false if the update throws or the insert returns -1.
     */
    public boolean insertData(String topic_code, MultiLanguageData name, MultiLanguageData introduction) {
        boolean isSuccess = true;
        if (!db.isOpen()) setReOpenDB();
        ContentValues cv = toContentValues(topic_code, name, introduction);
        boolean isTopicLanguageExist = checkTopicLanguageIsExist(topic_code, name.getLanguage());
        if (isTopicLanguageExist) {
            if (!updateData(cv, topic_code, name.getLanguage()))
                isSuccess = false;
        } else {
            if (db.insert(TABLE_NAME, null, cv) == -1)
                isSuccess = false;
        }
        cv.clear();
        return isSuccess;
    }

    private boolean checkTopicLanguageIsExist(String topic_code, String language) {
        Cursor cursor = db.query(TABLE_NAME, null, TOPIC_CODE + " = ? AND " + LANGUAGE + " = ?", new String[]{String.valueOf(topic_code), String.valueOf(language)}, null, null, null, null);
        boolean isFirstRow = cursor.moveToFirst();
        cursor.close();
        return isFirstRow;
    }

    /**
     * The affected-row count is not checked, so false comes only from a caught exception; the
     * passed ContentValues are emptied afterwards.
     */
    public boolean updateData(ContentValues content, String topic_code, String language) {
        long where = -1;
        try {
            where = db.update(TABLE_NAME, content, TOPIC_CODE + " = ? AND " + LANGUAGE + " = ?", new String[]{String.valueOf(topic_code), String.valueOf(language)});
        } catch (SQLiteConstraintException e) {
            if (MyVariable.deBugMode)
                Log.e("topicName", e.getMessage());
        } catch (IllegalStateException e) {
            if (MyVariable.deBugMode)
                Log.e("topicName", e.getMessage());
        }

        content.clear();
        return where != -1;
    }

    public ContentValues toContentValues(String topic_code, MultiLanguageData name, MultiLanguageData introduction) {
        ContentValues cv = new ContentValues();
        cv.put(TOPIC_CODE, topic_code);
        cv.put(LANGUAGE, name.getLanguage());
        cv.put(TOPIC_NAME, name.getName());
        cv.put(TOPIC_INTRODUCTION_NAME, introduction.getName());
        return cv;
    }

    /**
     * Returns a default TopicNameData when no row matches this code and language.
     */
    public TopicNameData getLanguage(String topic_code, String lang) { // 依照主題代碼與語系取得
        if (!db.isOpen()) setReOpenDB();
        Cursor cursor = db.query(TABLE_NAME, null, TOPIC_CODE + " = ? AND " + LANGUAGE + " = ?", new String[]{topic_code, lang}, null, null, null, null);
        TopicNameData data = new TopicNameData();

        // The cursor here is closed after reading.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            data = setData(cursor);
        }
        cursor.close();
        return data;
    }

    /**
     * Both this and getTopic_introduction copy the row's language; they differ only in which text
     * field becomes the name.
     */
    public MultiLanguageData getTopic_name(TopicNameData topicNameData) {
        MultiLanguageData temp = new MultiLanguageData();
        temp.setLanguage(topicNameData.getTopic_lang());
        temp.setName(topicNameData.getTopic_name());
        return temp;
    }

    public MultiLanguageData getTopic_introduction(TopicNameData topicNameData) {
        MultiLanguageData temp = new MultiLanguageData();
        temp.setLanguage(topicNameData.getTopic_lang());
        temp.setName(topicNameData.getTopic_introduction_name());
        return temp;
    }

    /**
     * Returns every row, across all topics, whose language differs from lang.
     */
    public ArrayList<TopicNameData> getData(String lang) {
        ArrayList<TopicNameData> topicNameData = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME, null, LANGUAGE + " != ? ", new String[]{String.valueOf(lang)}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                topicNameData.add(setData(cursor));
            }
        }
        cursor.close();
        return topicNameData;
    }

    /**
     * Maps the row the cursor is positioned on; the caller must move the cursor first.
     */
    public TopicNameData setData(Cursor cursor) {
        TopicNameData data = new TopicNameData();
        data.setTopic_code(cursor.getString(cursor.getColumnIndex(TOPIC_CODE)));
        data.setTopic_lang(cursor.getString(cursor.getColumnIndex(LANGUAGE)));
        data.setTopic_name(cursor.getString(cursor.getColumnIndex(TOPIC_NAME)));
        data.setTopic_introduction_name(cursor.getString(cursor.getColumnIndex(TOPIC_INTRODUCTION_NAME)));
        return data;
    }
}
