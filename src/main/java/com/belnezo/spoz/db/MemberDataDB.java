/*
 * Stores member profiles in the SQLite "member" table, turning rows into MemberData objects
 * through setData and objects into column values through toContentValues, which writes the encoded
 * account, member code, area name and name. The member code is the match key for inserts and
 * updates: an existing code is updated, and a new one is inserted with its sync flags set. At most
 * one non-guest row is meant to carry is_current, so setCurrent and setDefultCurrent first call
 * cancelBefore, which uses getCurrentMember to find the row to clear. Guest rows are matched by
 * either of two fixed account strings and are created on demand by initGuestMember or
 * getCustomMember. The constructor opens one database handle that every method shares, and callers
 * must call close when they are done.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.IncomeData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.SettingData;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;
import java.util.Calendar;

public class MemberDataDB {

    /**
     * Package-visible column names, so other classes in this package can query the same table with
     * the same spellings.
     */
    static final String TABLE_NAME = "member";
    static final String ID = "id";
    static final String MEMBER_CODE = "member_code";        //唯一門號
    static final String MEMBER_ID = "member_id";            //租戶各自門號
    static final String COMMUNITY_ID = "community_id";
    static final String AREA_NAME = "area_name";
    static final String ACCOUNT = "account";
    static final String PASSWORD = "password";
    static final String NAME = "name";
    static final String GENDER = "gender";
    static final String HEIGHT = "height";
    static final String WEIGHT = "weight";
    static final String HEIGHT_UNIT = "height_unit";
    static final String WEIGHT_UNIT = "weight_unit";
    static final String BIRTHDAY = "birthday";
    static final String LIVE_VIDEO = "live_video";
    static final String LEVEL = "level";
    static final String OFFLINE = "offline";
    static final String IMPERIAL_UNIT = "imperial_unit";
    static final String INCOME = "income";
    static final String PHOTO_PATH = "photo_path";
    static final String SYNC_TIME = "sync_time";
    static final String IS_ADD = "is_add";
    static final String IS_UPLOAD = "is_upload";
    static final String IS_DELETE = "is_delete";
    static final String IS_CURRENT = "is_current";
    static final String INS_UPLOAD = "ins_upload";
    /**
     * Written on its own by setMemberStatus, and with the whole row by toContentValues.
     */
    static final String MemberStatus = "member_status";
    static final String BlePair = "ble_pair";   //配對裝置
    static final String Is_Able = "Is_Able";   //能否寫入, 0=不能寫入


    /**
     * Holds the server-side row id; insertData overwrites it with "1" for every new row.
     */
    static final String Area_Member_Id = "area_member_id";

    /**
     * The helper and the database handle are opened once in the constructor and closed together in
     * close.
     */
    private BaseDB dbHelper;
    /**
     * Every read and write goes through this handle; writes rely on
     * SQLiteOpenHelper.getReadableDatabase returning a writable database unless it can only be
     * opened read-only.
     */
    private SQLiteDatabase db;
    /**
     * Kept so setDefultCurrent can open a LoginDataDB.
     */
    private Context mContext;

    /**
     * The handle is opened eagerly, so each instance must be paired with a close call.
     */
    public MemberDataDB(Context ctx) {
        dbHelper = new BaseDB(ctx);
        db = dbHelper.getReadableDatabase();
        mContext = ctx;
    }

    /**
     * Any method called after this fails, because the shared handle is closed.
     */
    public void close() {
        db.close();
        dbHelper.close();
    }

    /**
     * Skips the insert when accountExists matches; that query also matches any row holding the
     * second fixed account string, so such a row also blocks creation.
     */
    public void initGuestMember() {
        if (accountExists("spoz_guest") == true)
            return;

        MemberData data = new MemberData();
        data.setName("Guest");
        data.setAccount("spoz_guest");
        data.setMemberCode("spoz_guest");
        data.setPassword("");
        data.setGender(0);
        data.setBirthday("1942-1-1");
        data.setHeight(160);
        data.setWeight(60);
        data.setHeightUnit(0);
        data.setWeightUnit(0);
        data.setCommunityId("0");
        data.setLiveVideo(false);
        data.setOffline(true);
        data.setLevel(0);
        data.setTotalIncome(0);
        data.setPhotoPath(null);
        data.setSyncTime(Calendar.getInstance().getTime());
        // The guest row is inserted already flagged current, and cancelBefore is not called here.
        data.setCurrent(true);
        data.setImperialUnit(false);
        data.setMember_status("");
        data.setIs_Able(1);

        insertData(data);
    }

    //insert member前先檢查是否已存在有此member
    public boolean insertData(MemberData data) {

        // Starts as true, so when the code already exists and Global.IsTOP is true, nothing is
        // written and true is returned.
        boolean result = true;

        //會員碼已存過時
        if (memberExists(data.getMemberCode_Encode()) == true) {

            // Debug-only logging of the encoded identifiers before the update path runs.
            if (MyVariable.deBugMode) {
                Log.d("測試存在", "arenName=" + data.getAreaName_Encode());
            }
            if (MyVariable.deBugMode) {
                Log.d("測試存在", "memberCode=" + data.getMemberCode_Encode());
            }
            if (MyVariable.deBugMode) {
                Log.d("測試存在", "memberCode=" + data.getName_Ecode());
            }
            if (MyVariable.deBugMode) {
                Log.d("測試存在", "memberCode=" + data.getId());
            }
            // 如果是正規版 就用新資料更新掉舊資料
            if (Global.IsTOP == false)
                result = updateData(data);
        } else {
            //會員碼還沒存過時 新增資料回去
            ContentValues args = toContentValues(data);
            // Overrides the flags copied by toContentValues, so a new row is always marked added,
            // not uploaded, not deleted and writable, whatever the MemberData held.
            args.put(IS_ADD, true);
            args.put(IS_UPLOAD, false);
            args.put(IS_DELETE, false);
            args.put(Is_Able, 1); //初始為可寫入

            args.put(Area_Member_Id, "1"); //新增強制改1

            if (MyVariable.deBugMode) {
                Log.d("測試不存在新增1209", "getMemberCode=" + data.getMemberCode_Encode());
            }
            if (MyVariable.deBugMode) {
                Log.d("測試不存在新增1209", "arenName=" + data.getAreaName_Encode());
            }
            if (MyVariable.deBugMode) {
                Log.d("測試不存在新增1209", "insUpload=" + data.getInsUpload());
            }
            if (MyVariable.deBugMode) {
                Log.d("測試 values", args.toString());
            }

            // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be
            // inserted, and that is the only case turned into false.
            if (db.insert(TABLE_NAME, null, args) == -1) {
                result = false;
            }
            // Clearing the map releases its values; it is not reused afterwards.
            args.clear();
        }
        return result;
    }

    //批次寫入
    public boolean insertMultipleData(ArrayList<MemberData> datas) {
        // Returns false without touching the database for a closed handle or a null or empty list.
        boolean result = true;
        if (db == null || !db.isOpen() || datas == null || datas.isEmpty()) {
            result = false;
        } else {
            // All inserts and updates in the loop commit together; if an exception escapes,
            // setTransactionSuccessful is skipped, endTransaction rolls back the whole batch, and
            // the exception is only printed.
            db.beginTransaction();
            try {
                for (MemberData data : datas) {
                    data.getAreaName_Encode();
                    data.getName_Ecode();
                    // Mutates the caller's objects in place: member code and account are replaced
                    // with their encode-getter results, and the flags are reset to not current,
                    // added, not uploaded, not deleted, writable and ins_upload "1".
                    data.setMemberCode(data.getMemberCode_Encode());
                    data.setAccount(data.getAccount_Encode());
                    data.setCurrent(false);
                    data.setAdd(true);
                    data.setUpload(false);
                    data.setDelete(false);
                    data.setIs_Able(1);
                    data.setInsUpload("1"); //批次寫入改1

                    //會員碼已存過時
                    if (memberExists(data.getMemberCode_Encode()) == true) {

                        if (MyVariable.deBugMode) {
                            Log.d("測試存在", "arenName=" + data.getAreaName_Encode());
                        }
                        if (MyVariable.deBugMode) {
                            Log.d("測試存在", "memberCode=" + data.getMemberCode_Encode());
                        }
                        if (MyVariable.deBugMode) {
                            Log.d("測試存在", "memberName=" + data.getName_Ecode());
                        }
                        if (MyVariable.deBugMode) {
                            Log.d("測試存在", "memberId=" + data.getId());
                        }
                        // A failed update only clears result; the loop goes on, and the remaining
                        // rows are still committed.
                        if (!updateData(data)) {
                            result = false;
                        }
                    }
                    //新增資料回去
                    else {
                        // Unlike insertData, the flag columns and area_member_id come straight
                        // from the mutated object.
                        ContentValues args = toContentValues(data);
                        if (MyVariable.deBugMode) {
                            Log.d("測試不存在新增1206", "getMemberCode=" + data.getMemberCode_Encode());
                        }
                        if (MyVariable.deBugMode) {
                            Log.d("測試不存在新增1206", "arenName=" + data.getAreaName_Encode());
                        }
                        if (MyVariable.deBugMode) {
                            Log.d("測試不存在新增1206", "insUpload=" + data.getInsUpload());
                        }
                        if (MyVariable.deBugMode) {
                            Log.d("測試 values", args.toString());
                        }

                        if (db.insert(TABLE_NAME, null, args) == -1) {
                            result = false;
                        }
                        args.clear();
                    }
                }
                // Reached only when every iteration finished without throwing.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

        return result;
    }

    /**
     * Rewrites every column produced by toContentValues, including is_current and the sync flags,
     * on rows whose member_code equals the encoded code.
     */
    public boolean updateData(MemberData data) {
        ContentValues args = toContentValues(data);
        boolean result = true;

        long rs = -1;
        try {
            rs = db.update(TABLE_NAME, args, MEMBER_CODE + " = ?",
                    new String[]{data.getMemberCode_Encode()});
        } catch (SQLiteConstraintException uniqueViolation) {
            if (MyVariable.deBugMode)
                Log.e(TABLE_NAME, uniqueViolation.getMessage());
        } catch (IllegalStateException throwable) {
            if (MyVariable.deBugMode)
                Log.e(TABLE_NAME, throwable.getMessage());
        }
        args.clear();
        // db.update returns the number of affected rows, so matching no row gives 0 and still
        // returns true; only a caught constraint or state exception leaves rs at -1.
        if (rs == -1)
            result = false;
        return result;
    }

    /**
     * Same as updateData but keyed by row id, so the MemberData must carry the id of a row read
     * from this table.
     */
    public boolean updateDataByID(MemberData data) {
        ContentValues args = toContentValues(data);
        boolean result = true;

        long rs = -1;
        try {
            rs = db.update(TABLE_NAME, args, ID + " = ?", new String[]{String.valueOf(data.getId())});
        } catch (SQLiteConstraintException uniqueViolation) {
            if (MyVariable.deBugMode)
                Log.e(TABLE_NAME, uniqueViolation.getMessage());
        } catch (IllegalStateException throwable) {
            if (MyVariable.deBugMode)
                Log.e(TABLE_NAME, throwable.getMessage());
        }
        args.clear();
        if (rs == -1)
            result = false;
        return result;
    }

    /**
     * Returns the first row whose account equals either guest string; otherwise it returns a fresh
     * MemberData that is not stored.
     */
    public MemberData getGuestData() {
        MemberData data = new MemberData();
        MemberData guest = null;
        Cursor cursor = db.query(TABLE_NAME, null,
                ACCOUNT + " =? or " + ACCOUNT + " =? "
                , new String[]{"spoz_guest", "WuvQn3kS43st3b5bTBdtoA=="}, null, null, null);
        if (cursor.moveToFirst())
            guest = setData(cursor);
        else
            guest = data;
        cursor.close();
        return guest;
    }

    /**
     * Lists every row except those whose account is exactly the plain guest string, newest id
     * first; the source argument is not used in the query.
     */
    public ArrayList<MemberData> getDatas(String source) {
        Cursor cursor = db.query(TABLE_NAME, null,
                ACCOUNT + "!='" + "spoz_guest" + "'"
                , null, null, null, ID + " DESC");

        ArrayList<MemberData> datas = new ArrayList<>();
        // Walks the cursor by index and builds one MemberData per row.
        for (int i = 0; i < cursor.getCount(); ++i) {
            cursor.moveToPosition(i);
            datas.add(setData(cursor));
        }
        cursor.close();
        return datas;
    }

    /**
     * Boolean flags are stored by ContentValues as 1 or 0, so "0" keeps only rows not marked
     * deleted.
     */
    public ArrayList<MemberData> getDataByAccount(String account) {
        Cursor cursor = db.query(TABLE_NAME, null,
                ACCOUNT + "=? and " + IS_DELETE + "=?"
                , new String[]{account, "0"}, null, null, null);

        ArrayList<MemberData> datas = new ArrayList<>();
        for (int i = 0; i < cursor.getCount(); ++i) {
            cursor.moveToPosition(i);
            datas.add(setData(cursor));
        }
        cursor.close();
        return datas;
    }

    //根據account取出最新的會員
    public MemberData getMaxIdDatas(String account) {

        // In community mode, rows named "Guest" are excluded; otherwise only rows with an empty
        // name are excluded.
        String wName = "";
        if (Global.IsCommunity != true) {
            wName = "";
        } else {
            wName = "Guest";
        }

        //根據account取出最新ID的會員資料
        Cursor cusor = db.query(TABLE_NAME, null,
                "account = ? and name !=? "
                , new String[]{account, wName}, null, null, ID + " DESC", "1");

        // The query is ordered by id descending with a limit of 1, so this row is the newest
        // match; null is returned when nothing matches.
        if (cusor.getCount() != 0) {
            cusor.moveToPosition(0);
            if (MyVariable.deBugMode == false) {
                Log.d(TABLE_NAME, "getMaxIdDatas id=" + setData(cusor).getId());
                Log.d(TABLE_NAME, "getMaxIdDatas areaName=" + setData(cusor).getAreaName_Encode());
                Log.d(TABLE_NAME, "getMaxIdDatas memberCode=" + setData(cusor).getMemberCode_Encode());
            }
            // The cursor is read once more to build the object that is returned.
            MemberData memberData = setData(cusor);

            cusor.close();
            return memberData;
        } else {
            cusor.close();
            return null;
        }

    }

    /**
     * Looks up by primary key and returns null when no row has that id.
     */
    public MemberData getMember(int memberId) {

        Cursor cusor = db.query(TABLE_NAME, null,
                ID + "=?", new String[]{String.valueOf(memberId)}, null, null, null);

        if (cusor.getCount() != 0) {
            cusor.moveToPosition(0);
            MemberData memberData = setData(cusor);
            cusor.close();
            return memberData;
        } else {
            cusor.close();
            return null;
        }

    }

    /**
     * Narrows to int before the lookup, so ids beyond int range wrap; for example, 4294967297L
     * becomes 1.
     */
    public MemberData getMember(long memberId) {
        return getMember((int) memberId);
    }

    //取得會員localTable row
    public MemberData getMember(String membercode) {

        // Compares the argument directly with the stored member_code, which toContentValues wrote
        // in encoded form, so callers must pass the stored form.
        Cursor cusor = db.query(TABLE_NAME, null,
                MEMBER_CODE + "=?", new String[]{membercode}, null, null, null);

        if (cusor.getCount() != 0) {
            cusor.moveToPosition(0);
            MemberData MemberData = setData(cusor);
            cusor.close();
            return MemberData;
        } else {
            cusor.close();
            return null;
        }
    }

    //取得 ID By MemberCode
    public int getMemberId(String membercode) {
        // Returns 0 when no row matches; a full MemberData is built only to read its id.
        int id = 0;
        Cursor cusor = db.query(TABLE_NAME, null,
                MEMBER_CODE + "=?", new String[]{membercode}, null, null, null);

        if (cusor.getCount() != 0) {
            cusor.moveToPosition(0);
            id = setData(cusor).getId();
        }
        cusor.close();
        return id;
    }

    //取得 ID By account
    public int getMemberIdByEmail(String email) {

        // Returns 0 when unmatched; the account column holds the encoded account, so the argument
        // must match that stored form.
        int id = 0;

        Cursor cusor = db.query(TABLE_NAME, null,
                ACCOUNT + "=?", new String[]{email}, null, null, null);

        if (cusor.getCount() != 0) {
            cusor.moveToPosition(0);
            id = setData(cusor).getId();
        }
        cusor.close();
        return id;
    }

    //設備名稱是否與其他人一樣
    public boolean getBlePairName(String ble_pair_name) {

        // True when any row has this pair name, including the caller's own row.
        Cursor cusor = db.query(TABLE_NAME, null,
                BlePair + "=?", new String[]{ble_pair_name}, null, null, null);

        if (cusor.getCount() != 0) {
            cusor.close();
            return true;
        } else {
            cusor.close();
            return false;
        }
    }

    //設備名稱是否與其他人一樣
    public MemberData getBlePairNameMember(String ble_pair_name) {

        // Returns an empty MemberData instead of null when nothing matches; when several rows
        // match, the first one returned by the cursor is used.
        MemberData temp = new MemberData(); //避免NULL

        Cursor cusor = db.query(TABLE_NAME, null,
                BlePair + "=?", new String[]{ble_pair_name}, null, null, null);

        if (cusor.getCount() != 0) {
            cusor.moveToPosition(0);
            temp = setData(cusor);
        }
        cusor.close();
        return temp;
    }

    //設定會員的配對裝置名稱
    public boolean setBlePairName(String MemberCode, String ble_pair_name) {

        // Updates only the ble_pair column of rows with this member code.
        ContentValues args = new ContentValues();
        args.put(BlePair, ble_pair_name);
        boolean result = true;
        long rs = -1;
        try {
            rs = db.update(TABLE_NAME, args, MEMBER_CODE + "=?",
                    new String[]{String.valueOf(MemberCode)});
        } catch (SQLiteConstraintException uniqueViolation) {
            if (MyVariable.deBugMode)
                Log.e(TABLE_NAME, uniqueViolation.getMessage());
        } catch (IllegalStateException throwable) {
            if (MyVariable.deBugMode)
                Log.e(TABLE_NAME, throwable.getMessage());
        }
        args.clear();
        // A match count of 0 still yields true; only a caught exception yields false.
        if (rs != -1)
            result = true;
        else
            result = false;
        return result;
    }

    //取得有配對裝置的會員
    public ArrayList<MemberData> getPairTotal() {

        ArrayList<MemberData> list = new ArrayList();

        // In SQL a NULL ble_pair compared with '' yields NULL, so rows that were never paired are
        // excluded along with empty ones.
        Cursor cursor = db.query(TABLE_NAME, null,
                BlePair + " != '' ",
                null, null, null, null);
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); ++i) {
                cursor.moveToPosition(i);
                list.add(setData(cursor));
            }
        }
        cursor.close();
        return list;
    }

    //取得資料
    public ArrayList<MemberData> getDatasWhere(String where, String[] selectionArgs) {
        // The caller supplies the where clause with ? placeholders and matching arguments; a null
        // where returns every row.
        Cursor cursor = db.query(TABLE_NAME, null,
                where, selectionArgs, null, null, null);

        ArrayList<MemberData> datas = new ArrayList<MemberData>();
        for (int i = 0; i < cursor.getCount(); ++i) {
            cursor.moveToPosition(i);
            datas.add(setData(cursor));
        }
        cursor.close();
        return datas;
    }

    //回傳是否有這會員
    public boolean memberExists(String member_code) {
        // True when at least one row has this exact stored member code; the lookup goes through
        // toContentValues' encoded form, as with getMember(String).
        boolean isExist = false;
        Cursor cursor = db.query(TABLE_NAME, null,
                MEMBER_CODE + " = ? ",
                new String[]{member_code}, null, null, null, null);
        if (cursor.moveToFirst() == true) {
            isExist = true;
        }
        cursor.close();

        if (MyVariable.deBugMode) {
            Log.d("1206", "會員是否存在 memberCode=" + member_code + " exist=" + isExist);
        }
        return isExist;
    }

    //setMember_status
    public boolean setMemberStatus(String MemberCode, String member_status) {

        // Writes only member_status, keyed by member code; as in setBlePairName, a miss still
        // returns true.
        ContentValues args = new ContentValues();
        args.put(MemberStatus, member_status);
        boolean result = true;
        long rs = -1;
        try {
            rs = db.update(TABLE_NAME, args, MEMBER_CODE + "=?",
                    new String[]{String.valueOf(MemberCode)});
        } catch (SQLiteConstraintException uniqueViolation) {
            if (MyVariable.deBugMode)
                Log.e(TABLE_NAME, uniqueViolation.getMessage());
        } catch (IllegalStateException throwable) {
            if (MyVariable.deBugMode)
                Log.e(TABLE_NAME, throwable.getMessage());
        }
        args.clear();
        if (rs != -1)
            result = true;
        else
            result = false;
        return result;
    }

    public SettingData getSettingData(int memberId) {
        // When no row has this id, the defaults apply: live video off, metric units, level 0 and
        // offline true.
        Cursor cursor = db.query(TABLE_NAME, null, ID + "=" + memberId, null, null, null, null, null);

        boolean isLiveVideo = false;
        boolean isImperialUnit = false;
        int level = 0;
        boolean isOffline = true; //查無會員時預設離線

        if (MyVariable.deBugMode)
            Log.d("009", "1 isImperialUnit=" + isImperialUnit);

        if (cursor.moveToFirst()) {
            // The flags are stored as 1 or 0, so equality with 1 turns them back into booleans.
            isLiveVideo = cursor.getInt(cursor.getColumnIndex(LIVE_VIDEO)) == 1;
            isImperialUnit = cursor.getInt(cursor.getColumnIndex(IMPERIAL_UNIT)) == 1;
            level = cursor.getInt(cursor.getColumnIndex(LEVEL));
            isOffline = cursor.getInt(cursor.getColumnIndex(OFFLINE)) == 1;
            if (MyVariable.deBugMode)
                Log.d("009", "2 isImperialUnit=" + isImperialUnit);
        }

        SettingData settingData = new SettingData();
        settingData.setLiveVideo(isLiveVideo);
        settingData.setImperialUnit(isImperialUnit);
        settingData.setLevel(level);
        settingData.setOffline(isOffline);
        cursor.close();
        return settingData;
    }

    public boolean setSettingData(int memberId, SettingData settingData) {
        // Writes only the four setting columns; a later updateData or updateDataByID rewrites
        // offline as true, because toContentValues always stores true.
        ContentValues args = new ContentValues();
        args.put(LIVE_VIDEO, settingData.isLiveVideo());
        args.put(LEVEL, settingData.getLevel());
        args.put(OFFLINE, settingData.isOffline());
        args.put(IMPERIAL_UNIT, settingData.isImperialUnit());
        long rs = -1;
        try {
            rs = db.update(TABLE_NAME, args, ID + "=" + memberId, null);
        } catch (SQLiteConstraintException uniqueViolation) {
            if (MyVariable.deBugMode)
                Log.e(TABLE_NAME, uniqueViolation.getMessage());
        } catch (IllegalStateException throwable) {
            if (MyVariable.deBugMode)
                Log.e(TABLE_NAME, throwable.getMessage());
        }
        args.clear();
        // True unless a caught exception left rs at -1.
        return rs != -1;
    }

    //累加會員收入並記錄收入明細, 不能領取時回傳-1
    public int addIncome(int memberId, int income, int incomeType, long gotIncomeTimestamp) {
        // Returns -1 without writing when IncomeData.canGotIncome rejects the member; otherwise
        // adds to the stored total, for example 120 plus 30 writes and returns 150.
        if (!IncomeData.canGotIncome(memberId))
            return -1;

        int totalIncome = getIncome(memberId) + income;
        ContentValues args = new ContentValues();
        args.put(INCOME, totalIncome);
        try {
            // The total update and the income detail insert below are separate writes, not in a
            // shared transaction.
            db.update(TABLE_NAME, args, ID + "=" + memberId, null);
        } catch (SQLiteConstraintException uniqueViolation) {
            if (MyVariable.deBugMode)
                Log.e(TABLE_NAME, uniqueViolation.getMessage());
        } catch (IllegalStateException throwable) {
            if (MyVariable.deBugMode)
                Log.e(TABLE_NAME, throwable.getMessage());
        }
        args.clear();

        IncomeData incomeData = new IncomeData();
        incomeData.setMemberId(memberId);
        incomeData.setIncome(income);
        incomeData.setIncomeType(incomeType);
        incomeData.setGotIncomeTimestamp(gotIncomeTimestamp);
        // A separate IncomeDataDB is opened and closed for each call to record the detail row.
        IncomeDataDB incomeDataDB = new IncomeDataDB(dbHelper.getContext());
        incomeDataDB.insertData(incomeData);
        incomeDataDB.close();
        return totalIncome;
    }

    /**
     * Returns 0 when no row has this id.
     */
    public int getIncome(int memberId) {
        Cursor cursor = db.query(TABLE_NAME, null, ID + "=" + memberId, null, null, null, null, null);
        int income = 0;
        if (cursor.moveToFirst())
            income = cursor.getInt(cursor.getColumnIndex(INCOME));
        cursor.close();
        return income;
    }

    /**
     * The second condition is independent of the argument, so once any row holds that fixed
     * string, this returns true for every account.
     */
    public boolean accountExists(String account) {
        Cursor cursor = db.query(TABLE_NAME, null,
                ACCOUNT + "=? or " + ACCOUNT + " = 'WuvQn3kS43st3b5bTBdtoA=='",
                new String[]{String.valueOf(account)}, null, null, null, null);
        boolean isExist = cursor.moveToFirst();
        cursor.close();
        return isExist;
    }

    public void deleteData(int memberId) {
        // Removes the row physically, unlike the is_delete flag, which only marks it.
        db.delete(TABLE_NAME, ID + " = ? ", new String[]{memberId + ""});
    }

    /**
     * Columns are looked up by name; queries here select all columns, so every index is found.
     */
    private MemberData setData(Cursor cursor) {
        MemberData data = new MemberData();
        data.setId(cursor.getInt(cursor.getColumnIndex(ID)));
        data.setMemberCode(cursor.getString(cursor.getColumnIndex(MEMBER_CODE)));
        data.setMemberId(cursor.getString(cursor.getColumnIndex(MEMBER_ID)));
        data.setCommunityId(cursor.getString(cursor.getColumnIndex(COMMUNITY_ID)));
        data.setAreaName(cursor.getString(cursor.getColumnIndex(AREA_NAME)));
        data.setAccount(cursor.getString(cursor.getColumnIndex(ACCOUNT)));
        data.setPassword(cursor.getString(cursor.getColumnIndex(PASSWORD)));
        data.setName(cursor.getString(cursor.getColumnIndex(NAME)));
        data.setGender(cursor.getInt(cursor.getColumnIndex(GENDER)));
        data.setHeight(cursor.getInt(cursor.getColumnIndex(HEIGHT)));
        data.setWeight(cursor.getInt(cursor.getColumnIndex(WEIGHT)));
        data.setHeightUnit(cursor.getInt(cursor.getColumnIndex(HEIGHT_UNIT)));
        data.setWeightUnit(cursor.getInt(cursor.getColumnIndex(WEIGHT_UNIT)));
        data.setBirthday(cursor.getString(cursor.getColumnIndex(BIRTHDAY)));
        data.setLiveVideo(cursor.getInt(cursor.getColumnIndex(LIVE_VIDEO)) == 1);
        data.setImperialUnit(cursor.getInt(cursor.getColumnIndex(IMPERIAL_UNIT)) == 1);
        data.setLevel(cursor.getInt(cursor.getColumnIndex(LEVEL)));
        data.setTotalIncome(cursor.getInt(cursor.getColumnIndex(INCOME)));
        data.setPhotoPath(cursor.getString(cursor.getColumnIndex(PHOTO_PATH)));
        // The sync time is read back as the stored string, not as a Date.
        data.setSyncTime(cursor.getString(cursor.getColumnIndex(SYNC_TIME)));
        // The add, upload and delete flags count any positive value as set, while is_current must
        // be exactly 1.
        data.setAdd(cursor.getInt(cursor.getColumnIndex(IS_ADD)) > 0);
        data.setUpload(cursor.getInt(cursor.getColumnIndex(IS_UPLOAD)) > 0);
        data.setDelete(cursor.getInt(cursor.getColumnIndex(IS_DELETE)) > 0);
        data.setCurrent(cursor.getInt(cursor.getColumnIndex(IS_CURRENT)) == 1);
        data.setInsUpload(cursor.getString(cursor.getColumnIndex(INS_UPLOAD)));
        data.setMember_status(cursor.getString(cursor.getColumnIndex(MemberStatus)));
        data.setBlePair(cursor.getString(cursor.getColumnIndex(BlePair))); //BLE_PAIR
        data.setIs_Able(cursor.getInt(cursor.getColumnIndex(Is_Able)));

        //server pkid
        data.setArea_Member_Id(cursor.getString(cursor.getColumnIndex(Area_Member_Id)));
        return data;
    }

    public ContentValues toContentValues(MemberData data) {
        ContentValues args = new ContentValues();
        args.put(COMMUNITY_ID, data.getCommunityId());
        // Account, member code, area name and name are stored through their encode getters, so
        // lookups on these columns must use the same form.
        args.put(ACCOUNT, data.getAccount_Encode());
        args.put(MEMBER_CODE, data.getMemberCode_Encode());
        args.put(MEMBER_ID, data.getMemberId());
        args.put(AREA_NAME, data.getAreaName_Encode());
        args.put(PASSWORD, data.getPassword());
        args.put(NAME, data.getName_Ecode());
        args.put(GENDER, data.getGender());
        args.put(HEIGHT, data.getHeight());
        args.put(WEIGHT, data.getWeight());
        args.put(HEIGHT_UNIT, data.getHeightUnit());
        args.put(WEIGHT_UNIT, data.getWeightUnit());
        args.put(BIRTHDAY, data.getBirthday());
        args.put(LIVE_VIDEO, data.isLiveVideo());
        args.put(LEVEL, data.getLevel());
        // Offline is always written as true, whatever the object holds.
        args.put(OFFLINE, true);  //固定off-line
        args.put(INCOME, data.getTotalIncome());
        args.put(PHOTO_PATH, data.getPhotoPath());
        args.put(SYNC_TIME, data.getSyncTime());
        args.put(IS_ADD, data.isAdd());
        args.put(IS_UPLOAD, data.isUpload());
        args.put(IS_DELETE, data.isDelete());
        // Integer.valueOf throws NumberFormatException when ins_upload is null or not numeric, so
        // every MemberData written here must carry a numeric string.
        args.put(INS_UPLOAD, Integer.valueOf(data.getInsUpload()));
        args.put(IS_CURRENT, data.getCurrent());
        args.put(BlePair, data.getBlePair());
        args.put(Is_Able, data.getIs_Able());

        //server的id
        args.put(Area_Member_Id, data.getArea_Member_Id());
        return args;
    }

    //設定目前使用者
    public void setDefultCurrent() {

        // Clears the previous current member first, then picks the newest row for the logged-in
        // account, or the guest row otherwise.
        cancelBefore();

        MemberData targetData = null;
        LoginDataDB loginDataDB = new LoginDataDB(mContext);

        if (loginDataDB.isLogin()) {
            targetData = getMaxIdDatas(loginDataDB.getData().getAccount_Encode());
        } else {
            targetData = getGuestData();
        }
        // Falls back to the guest row; if none exists, getGuestData returns an unsaved object, and
        // the update by id then matches no row.
        if (targetData == null) {
            targetData = getGuestData();
        }

        targetData.setCurrent(true);
        updateDataByID(targetData);
    }

    //設定目前使用者
    public void setCurrent(MemberData data) {
        // The object must carry a valid row id, since updateDataByID keys on it; all of its other
        // columns are rewritten too.
        cancelBefore();
        data.setCurrent(true);
        updateDataByID(data);
    }

    //取得Guest會員, 沒有時建立
    public MemberData getCustomMember() {

        // Matches the guest by either fixed account string and inserts a default guest when none
        // exists.
        MemberData targetData;
        String[] param = {"spoz_guest", "WuvQn3kS43st3b5bTBdtoA=="};

        Cursor cursor = db.query(TABLE_NAME, null,
                ACCOUNT + " =? or " + ACCOUNT + " =? ", param, null, null, null);

        if (cursor.getCount() != 0) {
            cursor.moveToPosition(0);
            targetData = (setData(cursor));
        } else {
            targetData = new MemberData();
            targetData.setName("Guest");
            targetData.setAccount("spoz_guest");
            targetData.setMemberCode("spoz_guest");
            targetData.setPassword("");
            targetData.setGender(0);
            targetData.setBirthday("1942-1-1");
            targetData.setHeight(160);
            targetData.setWeight(60);
            targetData.setHeightUnit(0);
            targetData.setWeightUnit(0);
            targetData.setCommunityId("0");
            targetData.setLiveVideo(false);
            targetData.setOffline(true);
            targetData.setLevel(0);
            targetData.setTotalIncome(0);
            targetData.setPhotoPath(null);
            targetData.setSyncTime(Calendar.getInstance().getTime());
            targetData.setCurrent(true);
            targetData.setImperialUnit(false);
            targetData.setMember_status("");
            targetData.setIs_Able(1);

            // insertData does not write the new row id back, so the returned object keeps the id
            // it was built with.
            insertData(targetData);
        }
        return targetData;
    }

    //取得目前使用者, 沒有時取ID最小的一般會員
    public MemberData getCurrentMember() {
        // Guest rows are excluded by both fixed account strings, so a guest flagged current is
        // never returned.
        MemberData mData = null;
        Cursor cursor = db.query(TABLE_NAME, null,
                ACCOUNT + " !=? and " + ACCOUNT + " !=? and " + IS_CURRENT + " =? ",
                new String[]{"spoz_guest", "WuvQn3kS43st3b5bTBdtoA==", "1"}, null, null, null);

        if (cursor.getCount() != 0) {
            cursor.moveToPosition(0);
            mData = (setData(cursor));
        }

        if (mData == null) {
            cursor.close();
            // Falls back to the non-current non-guest row with the lowest id, because the results
            // are ordered by id ascending.
            cursor = db.query(TABLE_NAME, null,
                    ACCOUNT + " !=? and " + ACCOUNT + " !=? and " + IS_CURRENT + " =? ",
                    new String[]{"spoz_guest", "WuvQn3kS43st3b5bTBdtoA==", "0"}, null, null, ID);
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                mData = setData(cursor);
            }
        }
        cursor.close();
        return mData;
    }

    public void deleteAll() {
        // Removes every row but keeps the table and its autoincrement sequence.
        db.execSQL("delete from " + TABLE_NAME);
    }

    //取消currentMember
    public void cancelBefore() {
        // Only the single row returned by getCurrentMember is cleared, and guest rows are never
        // touched.
        MemberData current = getCurrentMember();
        if (current != null) {
            current.setCurrent(false);
            updateDataByID(current);
        }
    }

    //「主鍵所 」,「自動增長」 and first return 0
    public void setPrimaryKeyReturnZero() {
/** sqlite_sequence 這個表是ＳＱＬＬＩＴＥ自動生成的表**/
        db.execSQL("DROP TABLE IF EXISTS member");
/*** 重新建table */
        dbHelper.setBuildMemberData(db);
    }

    //set Is_Able
    public void setWriteIsAbleState(String Account) {
        // Matches the raw argument against the stored account among rows not marked deleted, then
        // rewrites them through insertMultipleData, which also resets their flags and clears
        // is_current.
        ArrayList<MemberData> tempList = getDataByAccount(Account);

        for (MemberData memberData : tempList) {
            memberData.setIs_Able(1);
        }
        insertMultipleData(tempList);
    }

}
