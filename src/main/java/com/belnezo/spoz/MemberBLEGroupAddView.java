/*
 * Edits one BLE group: a name plus one slot per community device, where each slot is either bound
 * to a member or holds an empty member code. setParam must run before the view is shown. It opens
 * the databases and either loads an existing group or creates a new one, writing one unbound row
 * per device. It then wires slot clicks to a member-picker dialog, and that dialog's pair and
 * unbind results are written to the item table at once. The cancel and confirm buttons close the
 * databases and report to the listener; cancel also deletes the item rows of a newly created
 * group.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.base.MyAlertBind;
import com.belnezo.spoz.data.BLECommunityDeviceData;
import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.BLECommunityDeviceDB;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.BLEGroupNameDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 藍芽群體添加畫面
 */
public class MemberBLEGroupAddView extends LinearLayout {

    private Context context;

    /**
     * Id of the group being edited. It is set at the end of setParam and used by every later item
     * write, by the delete on cancel and by the bind count on confirm.
     */
    private long group_id = 0;
    private MemberBLEGroupAddAdapter adapter;

    @BindView(R.id.recycler_ble_add)
    RecyclerView recycler;
    @BindView(R.id.nameEdit)
    EditText nameEdit;
    @BindView(R.id.cancel_tv)
    TextView cancel_tv;
    @BindView(R.id.confirm_tv)
    TextView confirm_tv;

    /**
     * True when setParam created a new group. It decides whether cancel deletes the group's item
     * rows and is passed to the listener as IsNew.
     */
    private boolean typeAdd;
    private String acc = "";

    private BLECommunityDeviceDB bleCommunityDeviceDB;
    private BLEGroupItemDB bleGroupItemDB;
    private BLEGroupNameDB groupNameDB;
    /**
     * Static, so it is shared by every instance of this view. Each setParam call replaces it, and
     * both the slot click handler and removeSameMemberData read it.
     */
    private static MemberDataDB memberDataDB;
    /**
     * Static slot list, one entry per device in the adapter's order. Pair and unbind replace
     * entries in place, and removeSameMemberData scans it to filter members.
     */
    private static ArrayList<BLEGroupItemData> bleGroupItemDataL;

    private BLEGroupNameData groupNameData = null;
    private ArrayList<MemberData> memberDataList = new ArrayList<>();
    private OnBindChangeListener listener;

    public MemberBLEGroupAddView(Context context) {
        super(context);
        init(context);
    }

    public MemberBLEGroupAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MemberBLEGroupAddView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setOnBLEBindChangeListener(OnBindChangeListener listener) {
        this.listener = listener;
    }

    private void init(final Context context) {
        this.context = context;

        //加入資料標示
        addView(View.inflate(context, R.layout.layout_member_ble_group_add, null));

        ButterKnife.bind(this);

        // Account of the logged-in user, used to scope community devices, members and group names.
        // Item rows take Global.account_ instead.
        acc = new LoginDataDB(context).getData().getAccount_Encode(); //使用者帳號

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);
        adapter = new MemberBLEGroupAddAdapter(context);
        recycler.setAdapter(adapter);

        if (!Global.IsTOP) {
            //如果是非最高權限，就鎖死編輯功能
            confirm_tv.setFocusable(false);
        }

    }

    public void setParam(boolean typeAdd, long group_idNo) {
        this.typeAdd = typeAdd;
        // Every call opens fresh database objects, so the view can be shown again after close()
        // released the previous ones.
        bleCommunityDeviceDB = new BLECommunityDeviceDB(context);
        //小區裝置資料庫
        ArrayList<BLECommunityDeviceData> bleCommunityDeviceDataL = bleCommunityDeviceDB.getAllData(acc);
        bleGroupItemDB = new BLEGroupItemDB(context);  //藍芽群體綁定細節
        groupNameDB = new BLEGroupNameDB(context); //預設藍芽群體名稱資料庫
        memberDataDB = new MemberDataDB(context);  //會員資料庫

        if (!typeAdd) {
            //更新資料
            groupNameData = groupNameDB.getNowEditGroupName(acc, group_idNo);
            // Edit mode expects a stored group name row for this account and id. Its name fills
            // the text field, and the slots come from the item table.
            nameEdit.setText(groupNameData.getGroup_name());
            bleGroupItemDataL = bleGroupItemDB.getItemList(group_idNo);

        } else {
            //新的資料
            groupNameData = new BLEGroupNameData();
            nameEdit.setText("");
            // The new group id is the current time in whole seconds, with milliseconds truncated:
            // 12,345 ms gives 12.
            group_idNo = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            groupNameData.setAccount(acc);
            groupNameData.setGroup_id(group_idNo);
            //每個小區裝置先建立一筆未綁定的項目
            bleGroupItemDataL = new ArrayList<>();
            for (BLECommunityDeviceData bleCommunityDeviceData : bleCommunityDeviceDataL) {
                BLEGroupItemData bleGroupItemData = new BLEGroupItemData();
                bleGroupItemData.setBind_ble(bleCommunityDeviceData.getBind_ble());
                bleGroupItemData.setIndex(bleCommunityDeviceData.getIndex());
                bleGroupItemData.setGroup_id(group_idNo);
                bleGroupItemData.setMemberCode("");
                bleGroupItemData.setAccount(Global.account_);
                Log.d("20211229", "新增 groupItemDB.insertData");
                // Rows are written immediately, before the user confirms; cancel removes them
                // again through setRemoveItem.
                bleGroupItemDB.insertData(bleGroupItemData);
                bleGroupItemDataL.add(bleGroupItemData);
            }

        }

        // Covers both branches: in add mode group_idNo was replaced by the generated id above.
        group_id = group_idNo;


        // One dialog helper per setParam call. The click handler stores the clicked device on it,
        // and the dialog callback reads that device back through getDeviceData.
        MyAlertBind myAlertBind = new MyAlertBind();
        adapter.setDatas(bleGroupItemDataL, bleCommunityDeviceDataL);
        adapter.setOnBindClickListener(new MemberBLEGroupAddAdapter.OnBindClickListener() {
            @Override
            public void onBindClick(int position, BLECommunityDeviceData bleCommunityDeviceData, BLEGroupItemData bleGroupItemData) {

                myAlertBind.setBLECommunityDeviceData(bleCommunityDeviceData);
                ArrayList<MemberData> memberDataList = removeSameMemberData(bleGroupItemData);
                // The slot's current member, looked up by its encoded code; for an unbound slot
                // that code is empty.
                MemberData selectMemberData = memberDataDB.getMember(bleGroupItemData.getMemberCode_Encode());

                MyAlertBind.showBind(context, memberDataList, selectMemberData);
            }
        });

        myAlertBind.setOnDialogClickListener(new MyAlertBind.OnDialogClickListener() {

            @Override
            public void onDialogClick(View v, MyAlertBind.DEVICES_BLE DialogState, MemberData memberData) {
                if (DialogState == MyAlertBind.DEVICES_BLE.PAIR) {
                    // A PAIR result with no chosen member writes nothing but still reaches the
                    // dialog close below.
                    if (memberData != null) {
                        BLECommunityDeviceData bleCommunityDeviceData = myAlertBind.getDeviceData();

                        BLEGroupItemData bleGroupItemData = new BLEGroupItemData();
                        bleGroupItemData.setMemberCode(memberData.getMemberCode_Encode());
                        bleGroupItemData.setGroup_id(group_id);
                        bleGroupItemData.setIndex(bleCommunityDeviceData.getIndex());
                        bleGroupItemData.setBind_ble(bleCommunityDeviceData.getBind_ble());
                        bleGroupItemData.setAccount(Global.account_);
                        Log.d("20211229", "綁定 groupItemDB.insertData");
                        bleGroupItemDB.insertData(bleGroupItemData);
                        // List position is the device index minus one, so device indexes are taken
                        // as 1-based and in list order: device index 3 replaces list entry 2.
                        bleGroupItemDataL.set(bleCommunityDeviceData.getIndex() - 1, bleGroupItemData);
                        // The same device list is passed back so the adapter redraws with the
                        // updated slot.
                        adapter.setDatas(bleGroupItemDataL, bleCommunityDeviceDataL);

                    }

                } else if (DialogState == MyAlertBind.DEVICES_BLE.UNBIND) {
                    BLECommunityDeviceData bleCommunityDeviceData = myAlertBind.getDeviceData();

                    BLEGroupItemData bleGroupItemData = new BLEGroupItemData();
                    // Unbinding writes a row with an empty member code rather than deleting one,
                    // matching the unbound rows created in add mode.
                    bleGroupItemData.setMemberCode("");
                    bleGroupItemData.setGroup_id(group_id);
                    bleGroupItemData.setIndex(bleCommunityDeviceData.getIndex());
                    bleGroupItemData.setBind_ble(bleCommunityDeviceData.getBind_ble());
                    bleGroupItemData.setAccount(Global.account_);
                    Log.d("20211229", "解綁 groupItemDB.insertData");
                    bleGroupItemDB.insertData(bleGroupItemData);
                    bleGroupItemDataL.set(bleCommunityDeviceData.getIndex() - 1, bleGroupItemData);
                    adapter.setDatas(bleGroupItemDataL, bleCommunityDeviceDataL);

                }
                // Runs for every dialog state, including states other than PAIR and UNBIND.
                MyAlertBind.closeAlertDialog();
            }
        });


    }


    /**
     * Builds the picker list for one slot: all members of the account, minus any member bound to
     * some slot, except a member matching the clicked slot's code, which is kept and flagged as
     * chosen. Example: if slots are bound to A, to B and to nobody, clicking the B slot yields B
     * flagged plus every unbound member, with A removed.
     */
    private ArrayList<MemberData> removeSameMemberData(BLEGroupItemData bleGroupItemData) {
        ArrayList<MemberData> myMemberDataList = memberDataDB.getDataByAccount(acc);
        for (BLEGroupItemData loopItem : bleGroupItemDataL) {
            // 去除綁定資料中重複的會員
            for (MemberData loopDataItem : myMemberDataList) {
                if (loopItem.getMemberCode_Encode().contentEquals(loopDataItem.getMemberCode_Encode())) {
                    //找到了
                    if (loopDataItem.getMemberCode_Encode().contentEquals(bleGroupItemData.getMemberCode_Encode())) {
                        //是自己選的
                        loopDataItem.setIsChoose(true);
                        // Keeps the clicked slot's own member; the inner loop stops at the first
                        // code match either way.
                        break;
                    }
                    if (MyVariable.deBugMode) {
                        Log.d("202110", "移除ID:" + loopDataItem.getMemberId() + "  " + loopDataItem.getName_Decode());
                    }

                    // Removing inside the for-each is tolerated only because the break right after
                    // leaves before the iterator advances; without it a
                    // ConcurrentModificationException would follow.
                    myMemberDataList.remove(loopDataItem);
                    break;
                }
            }
        }
        return myMemberDataList;
    }

    @OnClick({R.id.cancel_tv, R.id.confirm_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cancel_tv:
                if (typeAdd) {
                    // Only a new group is rolled back; in edit mode the pair and unbind rows
                    // already written stay in place.
                    setRemoveItem();
                }
                close();
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.confirm_tv:
                // An empty name leaves the view open with its databases still open.
                if (nameEdit.getText().toString().contentEquals("")) {
                    return;
                }
                groupNameData.setGroup_name(nameEdit.getText().toString());
                // The people count is read from the item table at confirm time, so it reflects
                // every pair and unbind written during the session.
                groupNameData.setNumber_people(bleGroupItemDB.getBindCount(group_id));

                // The group name row is saved only here, so a cancelled new group leaves no name
                // row.
                groupNameDB.insertData(groupNameData);
                close();
                if (listener != null) {
                    // This call passes state 0; the receiver tells add from edit by the last
                    // argument.
                    listener.onChange(0, acc, group_id, typeAdd);
                }
                break;
        }

    }

    private void setRemoveItem() {
        bleGroupItemDB.setDeleteItem(group_id);
    }

    /**
     * Closes all four databases opened by setParam, including the static member database, so
     * setParam must run again before the view is reused.
     */
    private void close() {
        bleCommunityDeviceDB.close();
        bleGroupItemDB.close();
        groupNameDB.close();
        memberDataDB.close();

    }

    /**
     * Host callbacks: onChange follows a confirmed save and onCancel follows cancel, and both come
     * after the databases were closed.
     */
    interface OnBindChangeListener {


        /**
         * @param state   狀態
         * @param acc     綁定的帳號
         * @param groupID 群組id
         * @param IsNew   是否為新增
         */
        void onChange(int state, String acc, long groupID, boolean IsNew);

        void onCancel();
    }
}
