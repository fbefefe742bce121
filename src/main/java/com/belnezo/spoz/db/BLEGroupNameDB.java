/*
 * Stores each account's BLE groups (group id, name, upload flag, member count, current flag) in
 * the BLEGroupName SQLite table and converts them to and from BLEGroupNameData. In practice rows
 * are keyed by account plus group id: insertData looks up that pair and updates the row if it
 * exists, otherwise it inserts. Every method shares the one database handle opened in the
 * constructor, which stays open until close(). getCurrentGroupName, setCurrent, cancelBefore and
 * cancelNowCurrent maintain the is_current flag, and setUploadState and getUnUploadAccount use
 * is_upload to track which groups still need uploading.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class BLEGroupNameDB {

    private  Context mContext;
    /**
     * Obtained through getReadableDatabase, yet every insert, update, drop and delete in this
     * class also goes through this handle.
     */
    private final SQLiteDatabase db;
    private BaseDB dbHelper;



    /**
     * Column names shared by toContentValues and setData. Both look up columns by these names, so
     * renaming one here changes both directions at once.
     */
    static final String TABLE_NAME = "BLEGroupName";
    static final String Account = "account";
    static final String group_id = "group_id";
    static final String group_name = "group_name";
    static final String is_upload = "is_upload";
    static final String numberPeople = "number_people";
    static final String IS_CURRENT = "is_current";


    public BLEGroupNameDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        mContext = context;
    }

    /**
     * Closes the handle first and then the helper. No other method of this instance can be used
     * afterwards.
     */
    public void close(){
        db.close();
        dbHelper.close();

    }

    /**
     * Upsert on the account and group id pair. For example, if account "a" already has group 3,
     * all six columns of that row are overwritten. Otherwise a new row is inserted and an insert
     * result of -1 yields false.
     */
    public boolean insertData(BLEGroupNameData g)
    {
        Boolean result = true;
        ContentValues v = toContentValues(g);

        if (checkBLEGroupName(g.getAccount_Encode(),g.getGroup_id()))
            result=updateData(v,g.getAccount_Encode(),g.getGroup_id());
        else {
            if (db.insert(TABLE_NAME, null, v) == -1)
                result = false;
        }
        // Clears the values on the insert path as well. updateData clears them only when its
        // update succeeds.
        v.clear();

        return result;

    }

    /**
     * Each iteration overwrites result, so the return value reflects only the last element. An
     * empty list returns true.
     */
    public boolean insertMultipleData(ArrayList<BLEGroupNameData> memberData)
    {
        boolean result = true;
        for (BLEGroupNameData m : memberData) {
            result = insertData(m);
        }
        return result;
    }

    /**
     * Returns false only when one of the caught exceptions leaves result at -1. An update that
     * matches no row returns 0, which still counts as true.
     */
    public boolean updateData(ContentValues v, String account,long groupid)
    {
        long result = -1;
        try {
            result = db.update(TABLE_NAME,v,Account+" = ? AND "+group_id + " = ?", new String[]{account, String.valueOf(groupid)});
            v.clear();
        } catch (SQLiteConstraintException ex) {
            if(MyVariable.deBugMode) Log.e(TABLE_NAME,ex.getMessage());
        } catch (IllegalStateException ex) {
            if(MyVariable.deBugMode) Log.e(TABLE_NAME,ex.getMessage());
        }
        if (result == -1){
            return false;
        }
        return true;
    }

    /**
     * True when at least one row matches the pair. It does not count duplicates.
     */
    private boolean checkBLEGroupName(String account,long group_id){
        boolean result = false;
        Cursor cursor = db.query(TABLE_NAME,null, Account+" = ? and "+BLEGroupNameDB.group_id+" = ?",new String[]{account,String.valueOf(group_id)} , null,null, null, null);
        if (cursor.moveToFirst()) result = true;
        cursor.close();
        return result;
    }

    /**
     * Returns all rows of the account in query order, or an empty list when the account has none.
     */
    public ArrayList<BLEGroupNameData> getDataByAccount(String account)
    {
        ArrayList<BLEGroupNameData> bleDeviceDataArrayList = new ArrayList<BLEGroupNameData>();
        Cursor cursor = db.query(TABLE_NAME,null, Account+" = ? ",new String[]{account},null,null,null,null);
        BLEGroupNameData mBLEGroupNameData;
        if (cursor.getCount()>0)
        {
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                mBLEGroupNameData = setData(cursor);
                bleDeviceDataArrayList.add(mBLEGroupNameData);
                cursor.moveToNext();
            }
        }
        return bleDeviceDataArrayList;
    }

    // Returns the highest group id of the account, or 0 if it has none
    public long getOldAccount(String account)
    {
        Cursor cursor = db.query(TABLE_NAME,null, Account+" = ? ",new String[]{account},null,null,BLEGroupNameDB.group_id + " DESC", "1");
        BLEGroupNameData mBLEGroupNameData;
        long position = 0;
        if (cursor.getCount()>0)
        {
            cursor.moveToFirst();
            mBLEGroupNameData = setData(cursor);
            position = mBLEGroupNameData.getGroup_id();
        }
        return position;
    }

    public void setUploadState(long groupId,int isUpload)
    {
        // The row is looked up by group_id alone, with no account filter. Only the first matched
        // row, keyed by its own account and group id, is rewritten with the new upload flag.
        Cursor cursor = db.query(TABLE_NAME,null, group_id+" = ? ",new String[]{String.valueOf(groupId)},null,null,null);
        if (cursor.getCount()>0)
        {
            cursor.moveToFirst();
            BLEGroupNameData mBLEGroupNameData = setData(cursor);
            mBLEGroupNameData.setIs_upload(isUpload);
            try
            {
                // The group id is concatenated into the where clause while the account is bound.
                // The values come from the row just read, so only is_upload actually changes.
                db.update(TABLE_NAME, toContentValues(mBLEGroupNameData), Account+" = ? AND "+BLEGroupNameDB.group_id+" = "+groupId, new String[]{mBLEGroupNameData.getAccount_Encode()});
            } catch (SQLiteConstraintException ex) {
            if(MyVariable.deBugMode) Log.e(TABLE_NAME,ex.getMessage());
            } catch (IllegalStateException ex) {
            if(MyVariable.deBugMode) Log.e(TABLE_NAME,ex.getMessage());
        }

        }

    }

    /**
     * Returns the account's rows whose is_upload is 0, or an empty list when none match.
     */
    public ArrayList<BLEGroupNameData> getUnUploadAccount(String account)
    {
        ArrayList<BLEGroupNameData> bleDeviceDataArrayList = new ArrayList<BLEGroupNameData>();
        Cursor cursor = db.query(TABLE_NAME,null, Account+" = ? and "+is_upload+" = ?",new String[]{account,"0"},null,null,null);
        BLEGroupNameData mBLEGroupNameData;
        if (cursor.getCount()>0)
        {
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                mBLEGroupNameData = setData(cursor);
                bleDeviceDataArrayList.add(mBLEGroupNameData);
                cursor.moveToNext();
            }
        }
        return bleDeviceDataArrayList;
    }

    /**
     * Expects the pair to exist. The result of moveToFirst is ignored, and setData reads the
     * cursor whichever way it went.
     */
    public BLEGroupNameData getBLEGroupName(String account, long gid)
    {
        Cursor cursor = db.query(TABLE_NAME,null, Account+" = ? and "+group_id+" = ?",new String[]{account,String.valueOf(gid)},null,null,null, null);
        cursor.moveToFirst();
        BLEGroupNameData mBLEGroupNameData = setData(cursor);

        cursor.close();
        return mBLEGroupNameData;

    }

    /**
     * Picks the first row of the account flagged is_current. If no row is flagged, this read also
     * writes: it flags the account's first row and saves it. Returns null only when the account
     * has no rows at all.
     */
    public BLEGroupNameData getCurrentGroupName(String account)
    {

        BLEGroupNameData bleGroupNameData=null;
        Cursor cursor = db.query(TABLE_NAME,null, "is_current=? and "+Account+" = ?",new String[]{"1",account} , null,null, null, null);

        if (cursor.getCount()!=0) {
            cursor.moveToPosition(0);
            bleGroupNameData = setData(cursor);
        }

        // No current group: mark the account's first group as current
        if (bleGroupNameData ==null)
        {
            cursor = db.query(TABLE_NAME,null, Account+"=?",new String[]{account} , null,null, null, null);
            if (cursor.getCount()!=0){
                cursor.moveToFirst();
                bleGroupNameData = setData(cursor);
                bleGroupNameData.setIS_CURRENT(1);
                updateData(toContentValues(bleGroupNameData),bleGroupNameData.getAccount_Encode(),bleGroupNameData.getGroup_id());
            }
        }


        return bleGroupNameData;

    }

    /**
     * Uses the same fallback as getCurrentGroupName but writes nothing. Returns null only when the
     * account has no rows.
     */
    public BLEGroupNameData getNowEditGroupName(String account,long gid)
    {

        BLEGroupNameData bleGroupNameData = null;
        Cursor cursor = db.query(TABLE_NAME,null, Account+" = ? and "+group_id+" = ?",new String[]{account,String.valueOf(gid)} , null,null, null, null);

        if (cursor.getCount()!=0) {
            cursor.moveToPosition(0);
            bleGroupNameData = setData(cursor);
        }

        // Fall back to the account's first group
        if (bleGroupNameData ==null)
        {
            cursor = db.query(TABLE_NAME,null, Account+"=?",new String[]{account} , null,null, null, null);
            if (cursor.getCount()!=0){
                cursor.moveToFirst();
                bleGroupNameData = setData(cursor);
            }
        }


        return bleGroupNameData;

    }



    /**
     * Clears the previous current group before flagging the item, so the account does not end with
     * two flagged rows. The update is keyed by the item's own account, not the account parameter.
     * If no group was current, cancelBefore first promotes the account's first row and then resets
     * it to 0, after which the item is flagged.
     */
    public void setCurrent(BLEGroupNameData item, String account) {
        cancelBefore(account);
        item.setIS_CURRENT(1);
        updateData(toContentValues(item),item.getAccount_Encode(),item.getGroup_id());
    }



    /**
     * Clears only the single row returned by getCurrentGroupName. Any other rows already flagged
     * for the same account stay flagged.
     */
    public void cancelBefore(String account) {
        BLEGroupNameData ble=getCurrentGroupName(account);
        if (ble!=null) {
            ble.setIS_CURRENT(0);
            updateData(toContentValues(ble), ble.getAccount_Encode(), ble.getGroup_id());
        }
    }

    /**
     * Clears is_current on every flagged row across all accounts, writing back each row through
     * updateData by its own account and group id.
     */
    public void cancelNowCurrent() {

        BLEGroupNameData bleGroupNameData;
        Cursor cursor = db.query(TABLE_NAME,null, "is_current=? ",new String[]{"1"} , null,null, null, null);

        if (cursor.getCount()!=0) {
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                bleGroupNameData  = setData(cursor);
                bleGroupNameData.setIS_CURRENT(0);
                updateData(toContentValues(bleGroupNameData),bleGroupNameData.getAccount_Encode(),bleGroupNameData.getGroup_id());
                cursor.moveToNext();
            }
        }
    }

    /**
     * Leaves this table untouched. It opens a separate BLEGroupItemDB with the given context,
     * blanks the member code of every group item that shares the member's code, and writes each
     * item back through that class's insertData.
     */
    public void updateGroupItems(MemberData memberData,Context conText)
    {
        BLEGroupItemDB groupItemDB = new BLEGroupItemDB(conText);
        ArrayList<BLEGroupItemData> bleGroupItemDatas = groupItemDB.getSameMemberCodeItem(memberData);
        for (BLEGroupItemData item:bleGroupItemDatas)
        {
            long groupid = item.getGroup_id();
            item.setMemberCode("");
            Log.d("20211229","群組名稱DB groupItemDB.insertData");
            groupItemDB.insertData(item);
        }

    }

    /**
     * Returns rows from every account whose group_id is not 0, in query order.
     */
    public ArrayList<BLEGroupNameData> getAllBLEGroupItem()
    {
        ArrayList<BLEGroupNameData> bleDeviceDataArrayList = new ArrayList<BLEGroupNameData>();
        Cursor cursor = db.query(TABLE_NAME,null, group_id+" != ?",new String[]{"0"},null,null,null,null);
        BLEGroupNameData mBLEGroupNameData;
        if (cursor.getCount()>0)
        {
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                mBLEGroupNameData = setData(cursor);
                bleDeviceDataArrayList.add(mBLEGroupNameData);
                cursor.moveToNext();
            }
        }
        return bleDeviceDataArrayList;
    }

    /**
     * Puts all six columns. Inserts and updates therefore both write every column, so a partly
     * filled BLEGroupNameData overwrites stored values with whatever its getters return.
     */
    public ContentValues toContentValues(BLEGroupNameData g)
    {
        ContentValues v = new ContentValues();
        v.put(Account, g.getAccount_Encode());
        v.put(group_id, g.getGroup_id());
        v.put(group_name,g.getGroup_name());
        v.put(is_upload,g.getIs_upload());
        v.put(numberPeople,g.getNumber_people());
        v.put(IS_CURRENT,g.getIS_CURRENT());
        return v;
    }

    /**
     * Requires every column to be in the cursor. All queries here pass a null projection, which
     * selects every column.
     */
    private BLEGroupNameData setData(Cursor cursor)
    {
        BLEGroupNameData m = new BLEGroupNameData();
        m.setAccount(cursor.getString(cursor.getColumnIndex(Account)));
        m.setGroup_id(cursor.getLong(cursor.getColumnIndex(group_id)));
        m.setGroup_name(cursor.getString(cursor.getColumnIndex(group_name)));
        m.setNumber_people(cursor.getInt(cursor.getColumnIndex(numberPeople)));
        m.setIs_upload(cursor.getInt(cursor.getColumnIndex(is_upload)));
        m.setIS_CURRENT(cursor.getInt(cursor.getColumnIndex(IS_CURRENT)));
        return m;
    }

    /**
     * Drops the table with all its rows and has the helper recreate it empty on the same handle.
     */
    public void setBuild()
    {
        db.execSQL("DROP TABLE IF EXISTS BLEGroupName");
        dbHelper.setBuildBLE_GroupName(db);
    }

    /**
     * Removes every row from every account but keeps the table.
     */
    public void deleteAll()
    {
        db.execSQL("delete from "+ TABLE_NAME);
    }

}
