/*
 * Stores the items of BLE groups in the BLEGroupItem SQLite table, one row per group id and index
 * number, each carrying a member code, a bound BLE value and an account. The constructor opens the
 * database through BaseDB and close releases it, so the other methods are meant to run between
 * them. toContentValues and getData map the five columns in both directions. insertData uses them
 * to insert a row, or to update the row already stored for that group and index. Several lookups
 * go through MemberDataDB by member code to return MemberData. Rows with group id 0 are handled
 * apart: setClearDynamicTemporaryItem deletes them, while getAllBLEGroupItem and
 * setWriteAccountName skip them.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

public class BLEGroupItemDB {
    /**
     * Column names used by every query here; the index and group id pair identifies a row for
     * insertData and updateData.
     */
    static final String	TABLE_NAME = "BLEGroupItem";
    static final String IndexNum = "index_number";
    static final String group_id = "group_id";
    static final String memberCode = "member_code";
    static final String bind_ble = "bind_ble";
    static final String account = "account";

    private final SQLiteDatabase db;
    private BaseDB dbHelper;
    private Context mContext;

    public BLEGroupItemDB(Context ctx) {
        dbHelper = new BaseDB(ctx);
        db = dbHelper.getReadableDatabase();
        mContext = ctx;
    }

    public void close() {
        db.close();
        dbHelper.close();
    }

    public boolean insertData(BLEGroupItemData itemData) {
        boolean rb;

        ContentValues cv = toContentValues(itemData);

        // Existence is keyed on index and group id only, so an item with the same pair but another
        // member code or account overwrites the stored row.
        boolean Mb = checkBLEGroupItem(itemData.getIndex(), itemData.getGroup_id());
        if (Mb) {
            // Both branches log at debug level whether or not MyVariable.deBugMode is set.
            Log.d("20211228", "update：\nGroup_id：" + itemData.getGroup_id() +
                    "\nIndex：" + itemData.getIndex() + "\nMemberCode：" + itemData.getMemberCode_Decode());
            // a successful update is reported as true
            rb = updateData(cv, itemData.getIndex(), itemData.getGroup_id());
        } else {
            Log.d("20211228", "insert：\nGroup_id：" + itemData.getGroup_id() +
                    "\nIndex：" + itemData.getIndex() + "\nMemberCode：" + itemData.getMemberCode_Decode());
            rb = db.insert(TABLE_NAME, null, cv) != -1;
        }

        cv.clear();
        return rb;
    }

    /**
     * Both numbers are written straight into the where clause, which needs no quoting because they
     * are numeric. Returns true unless update throws one of the caught exceptions, even when no
     * row matched.
     */
    public boolean updateData(ContentValues cv, int index, long groupId) {
        long rl = -1;
        try {
            rl = db.update(TABLE_NAME, cv, IndexNum + " = " + index + " AND " + group_id + " = " + groupId, null);
            cv.clear();
        } catch (SQLiteConstraintException e) {
            if (MyVariable.deBugMode)
                Log.e(TABLE_NAME, e.getMessage());
        } catch (IllegalStateException e) {
            if (MyVariable.deBugMode)
                Log.e(TABLE_NAME, e.getMessage());
        }//end try-catch

        return rl != -1;
    }//end updateData

    private boolean checkBLEGroupItem(int index, long groupId) {
        Cursor cursor = db.query(TABLE_NAME, null,
                IndexNum + " = ? and " + group_id + " = ?",
                new String[]{String.valueOf(index), String.valueOf(groupId)},
                null, null, null, null);
        boolean action = cursor.moveToFirst();
        cursor.close();
        return action;
    }//end checkBLEGroupItem * 檢查是否已存在

    /**
     * Matches on index alone, so rows with this index are deleted from every group.
     */
    public boolean deleteGroupItem(int index) {
        return db.delete(TABLE_NAME,
                IndexNum + " = ?",
                new String[]{String.valueOf(index)}) != -1;
    }//end deleteGroupItem

    /**
     * Index, group and account must all match; when nothing matches, the freshly built empty
     * BLEGroupItemData is returned, never null.
     */
    public BLEGroupItemData getBLEItem(int index, long groupId,String account) {
        BLEGroupItemData itemData =new BLEGroupItemData();
        Cursor cursor = db.query(TABLE_NAME, null,
                IndexNum + " = ? and " +
                        group_id + " = ? and " +
                        BLEGroupItemDB.account + " = ?",
                new String[]{String.valueOf(index), String.valueOf(groupId), account},
                null, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            itemData = getData(cursor);
        }else {
            return itemData;
        }
        return itemData;
    }//end getBLEItem

    public void updateDevicesName(int index,String bind_ble) {
        // Selects this index in every group, so the new bind value reaches each group that has an
        // item at this index.
        Cursor cursor = db.query(TABLE_NAME, null,
                IndexNum + " = ?",
                new String[]{String.valueOf(index)},
                null, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                BLEGroupItemData memberData = getData(cursor);

                memberData.setBind_ble(bind_ble);

                try {
                    // Each row is rewritten from what getData read, with bind_ble replaced, and is
                    // matched by its own index and group id so only that row changes.
                    db.update(TABLE_NAME, toContentValues(memberData),
                            IndexNum + " = " + index + " and " +
                                    group_id + " = " + memberData.getGroup_id(), null);
                } catch (SQLiteConstraintException e) {
                    if (MyVariable.deBugMode)
                        Log.e(TABLE_NAME, e.getMessage());
                } catch (IllegalStateException e) {
                    if (MyVariable.deBugMode)
                        Log.e(TABLE_NAME, e.getMessage());
                }//end try-catch

                cursor.moveToNext();
            }//end while loop
            cursor.close();
        } else {
            cursor.close();
        }//end if
    }//end updateDevicesName

    /**
     * Returns the index of the first row found for the group and member code, or 0 when none
     * matches; the member code must be in the form stored in the table.
     */
    public int getGroupIdSPNumber(long groupId, String MemberCode) {
        Cursor cursor = db.query(TABLE_NAME, null,
                group_id + " = ? and " +
                        memberCode + " = ?",
                new String[]{String.valueOf(groupId), MemberCode},
                null, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            BLEGroupItemData itemData = getData(cursor);
            int index = itemData.getIndex();
            return index;
        }else {
            return 0;
        }
    }//end getGroupIdSPNumber

    /**
     * Each item goes through insertData, so existing rows are updated rather than duplicated. rb
     * is overwritten on every pass, so the result reflects only the last item, and an empty list
     * returns true.
     */
    public boolean insertMultipleData(ArrayList<BLEGroupItemData> memberDataList) {
        boolean rb = true;
        Log.d("20211229", "寫入多個 groupItemDB.insertData");
        for (BLEGroupItemData memberData : memberDataList) {
            rb = insertData(memberData);
        }//end for loop

        return rb;
    }//end insertMultipleData

    public ArrayList<BLEGroupItemData> getItemList(long groupId) {
        ArrayList<BLEGroupItemData> BLEGroupDataList = new ArrayList<>();

        // Rows come back in ascending index order, so the list follows the item positions within
        // the group.
        Cursor cursor = db.query(TABLE_NAME, null,
                group_id + " = ?",
                new String[]{String.valueOf(groupId)},
                null, null, IndexNum + " ASC", null);


        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                BLEGroupItemData bleGroupItemData = getData(cursor);

                BLEGroupDataList.add(bleGroupItemData);
                cursor.moveToNext();
            }
        }


        return BLEGroupDataList;
    }//end getItemList


    //返回 MemberItem
    public ArrayList<MemberData> getGroupBindItemList(long groupId, MemberDataDB memberDataDB) {
        ArrayList<MemberData> memberList = new ArrayList<>();

        // Only rows with a non-empty member code count as bound; each is then resolved to its
        // MemberData through memberDataDB using the encoded code.
        Cursor cursor = db.query(TABLE_NAME, null,
                group_id + " = ? and " +
                        memberCode + " != ?",
                new String[]{String.valueOf(groupId), ""},
                null, null, IndexNum + " ASC", null);


        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                BLEGroupItemData bleGroupItemData = getData(cursor);
                MemberData memberData = memberDataDB.getMember(bleGroupItemData.getMemberCode_Encode());//memberCode -> memberData

                // Rows whose code has no MemberData are skipped, so the list can be shorter than
                // the bound row count; each kept entry takes the row's bind value as its BLE pair.
                if (memberData != null) {
                    memberData.setBlePair(bleGroupItemData.getBind_ble());
                    memberList.add(memberData);
                }

                cursor.moveToNext();
            }
        }//end if

        return memberList;
    }//end getGroupBindItemList

    //回傳 user的MemberData
    public MemberData getUserMemberData(long groupId, String ble, MemberDataDB memberDataDB) {
        // Returned as is when no row in the group has this BLE value; otherwise replaced by
        // whatever getMember returns for the member code of the first match.
        MemberData memberData = new MemberData();
        Cursor cursor = db.query(TABLE_NAME, null,
                group_id + " = ? AND " + bind_ble + " = ?",
                new String[]{String.valueOf(groupId), ble},
                null, null, null, null);

        if(cursor.getCount() > 0) {
            cursor.moveToFirst();

            BLEGroupItemData bleGroupItemData = getData(cursor);
            memberData = memberDataDB.getMember(bleGroupItemData.memberCode);
        }

        return memberData;
    }//end getUserMemberData

    //回傳藍芽裝置是否有被綁定
    public boolean getCheckMacIsBind(long groupId, String bleAddress) {
        Cursor cursor = db.query(TABLE_NAME, null,
                group_id + " = ? AND " + bind_ble + " = ?",
                new String[]{String.valueOf(groupId), bleAddress},
                null, null, null, null);

        // True when at least one row in the group is bound to this address.
        boolean action = cursor.getCount() > 0;
        return action;
    }//end getCheckMacIsBind

    //找到對應群組的位置
    public int getMemberDataPosition(long groupId, String MEmberCode) {

        // A null code is replaced so the query binds an empty string, which matches the group's
        // rows whose member code is empty.
        MEmberCode = MEmberCode == null ? "" : MEmberCode;
        Cursor cursor = db.query(TABLE_NAME, null,
                group_id + " = ? and " +
                        memberCode + " = ?",
                new String[]{String.valueOf(groupId), MEmberCode},
                null, null, null, null);

        int position = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            BLEGroupItemData groupItemData = getData(cursor);
            // Converts the one-based stored index to a zero-based position: index 3 gives 2. With
            // no match the result is also 0, the same as for index 1.
            position = groupItemData.getIndex() - 1;
        }

        return position;
    }//end getMemberDataPosition

    //取的同一組人
    public ArrayList<BLEGroupItemData> getSameMemberCodeItem(MemberData memberData) {
        // Searches across all groups, so a member who appears in several groups yields one item
        // per group.
        Cursor cursor = db.query(TABLE_NAME, null,
                memberCode + " = ?",
                new String[]{memberData.getMemberCode_Encode()},
                null, null, null, null);
        ArrayList<BLEGroupItemData> bleGroupItemDataList = new ArrayList<>();

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                BLEGroupItemData bleGroupItemData = getData(cursor);
                bleGroupItemDataList.add(bleGroupItemData);
                cursor.moveToNext();
            }
        }

        return bleGroupItemDataList;
    }//end getSameMemberCodeItem

    public void setDeleteItem(long groupId) {
        // Removes every item of the group in one statement.
        db.delete(TABLE_NAME,
                group_id + " = ? ",
                new String[]{String.valueOf(groupId)});
    }//end setDeleteItem

    public int getBindCount(long groupId) {
        Cursor cursor = db.query(TABLE_NAME, null,
                group_id + " = ? AND " +
                        memberCode + " != ?",
                new String[]{String.valueOf(groupId), ""},
                null, null, null, null);

        // Counts the group's rows with a non-empty member code; both branches return the cursor
        // count, which is 0 when nothing matches.
        if (cursor.getCount() > 0) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }//end getBindCount

    public ArrayList<BLEGroupItemData> getAllBLEGroupItem() {
        ArrayList<BLEGroupItemData> BLEGroupItems = new ArrayList<BLEGroupItemData>();

        // Leaves out group 0, the group whose rows setClearDynamicTemporaryItem deletes.
        Cursor cursor = db.query(TABLE_NAME, null,
                group_id + " != ?",
                new String[]{"0"},
                null, null,
                null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                BLEGroupItemData memberData = getData(cursor);

                BLEGroupItems.add(memberData);

                cursor.moveToNext();
            }//end while loop
        }

        return BLEGroupItems;
    }//end getAllBLEGroupItem


    //get基本資料
    public BLEGroupItemData getData(Cursor cursor) {
        // Reads the row the cursor points at; the caller must have moved the cursor onto a row,
        // and all five columns must be in the result.
        BLEGroupItemData memberData = new BLEGroupItemData();
        memberData.setIndex(cursor.getInt(cursor.getColumnIndex(IndexNum)));
        memberData.setGroup_id(cursor.getLong(cursor.getColumnIndex(group_id)));
        memberData.setMemberCode(cursor.getString(cursor.getColumnIndex(memberCode)));
        memberData.setBind_ble(cursor.getString(cursor.getColumnIndex(bind_ble)));
        memberData.setAccount(cursor.getString(cursor.getColumnIndex(account)));
        return memberData;
    }//end getData

    public ContentValues toContentValues(BLEGroupItemData itemData) {
        ContentValues memberValues = new ContentValues();
        memberValues.put(IndexNum, itemData.getIndex());
        memberValues.put(group_id, itemData.getGroup_id());
        // Member code and account are written through their encode getters, so queries on these
        // columns must compare against that stored form.
        memberValues.put(memberCode, itemData.getMemberCode_Encode());
        memberValues.put(bind_ble, itemData.getBind_ble());
        memberValues.put(account, itemData.getAccount_Encode());
        return memberValues;
    }//end toContentValues

    public void setBuild() {
        // Drops the table and every row before BaseDB re-creates it on this handle.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        dbHelper.setBuildBLE_GroupItem(db);
    }//end setBuild

    public void deleteAll() {
        // Empties the table but keeps its schema, unlike setBuild.
        db.execSQL("delete from " + TABLE_NAME);
    }//end deleteAll

    /**
     * Stamps accountName on every row outside group 0. The rows are first read into a list, then
     * written back through insertMultipleData; its insertData finds each row by index and group id
     * and updates it in place.
     */
    public void setWriteAccountName(String accountName){
        //找到所有動態的BLE
        Cursor cursor = db.query(TABLE_NAME, null,
                group_id + " != ?",
                new String[]{String.valueOf(0)},
                null, null, null, null);
        ArrayList<BLEGroupItemData> list =new ArrayList<>();
        if (cursor.getCount()>0){
            // moveToPosition walks the cursor by row number, so every row is read before any write
            // starts.
            for (int i =0;i<cursor.getCount();i++){
                cursor.moveToPosition(i);
                BLEGroupItemData data =getData(cursor);
                data.setAccount(accountName);
                list.add(data);
            }
            insertMultipleData(list);
        }
        cursor.close();
    }

    public void setClearDynamicTemporaryItem(){
        // Deletes only the group 0 rows; rows of every other group stay.
        db.delete(TABLE_NAME,
                group_id + " = ? ",
                new String[]{String.valueOf(0)});
    }

}//end BLEGroupItemDB
