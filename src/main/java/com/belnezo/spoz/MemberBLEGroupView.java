/*
 * Shows the account's BLE groups and hosts one reusable MemberBLEGroupAddView that replaces the
 * list while a group is created or edited. Opening the editor hides group_ll, calls setParam and
 * adds the editor. The editor's callbacks remove it and show the list again; after a save they
 * also reload the groups and upload the saved group with its items through ApiConnection.
 * Separately, setCheckNeedUpload re-sends groups the account has not uploaded yet, and IsLock
 * keeps more than one such run from starting.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.BLEGroupNameDB;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

/**
 * 會員群體資料管理
 */
public class MemberBLEGroupView extends LinearLayout {
    private Context context;
    private MemberBLEGroupAdapter adapter;

    @BindView(R.id.recycler_ble)
    RecyclerView recycler;
    @BindView(R.id.newGroup)
    TextView newGroup;
    @BindView(R.id.group_ll)
    LinearLayout group_ll;


    /**
     * Operation codes handed to ApiConnection.setGroupBind: 0 for a new group, 1 for an update and
     * 2 for a delete.
     */
    private int stateNew = 0;
    private int stateUpdate = 1;
    private int stateDelete = 2;

    private boolean IsLock = false;  //是否鎖定自己狀態
    /**
     * Number of successful uploads in the current setNotUploadedData run, compared with the number
     * of groups sent to detect completion.
     */
    private int finishUploadCount = 0;


    public MemberBLEGroupView(Context context) {
        super(context);
        init(context);
    }

    public MemberBLEGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MemberBLEGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        this.context = context;

        //加入資料標示
        addView(View.inflate(context, R.layout.layout_member_ble_group, null));

        ButterKnife.bind(this);

        // A single editor instance shared by both entry points. Each callback removes it before it
        // can be added again, since adding a view that already has a parent throws.
        final MemberBLEGroupAddView memberBLEGroupAddView = new MemberBLEGroupAddView(context);
        memberBLEGroupAddView.setOnBLEBindChangeListener(new MemberBLEGroupAddView.OnBindChangeListener() {
            @Override
            public void onChange(int state, String acc, final long groupID, boolean IsNew) {
                BLEGroupNameDB groupNameDB = new BLEGroupNameDB(context);
                ArrayList<BLEGroupNameData> datas = groupNameDB.getDataByAccount(acc);
                setDatas(datas);
                group_ll.setVisibility(View.VISIBLE);
                // The list reloads before the upload starts, so it shows the saved group even if
                // the upload later fails.
                removeView(memberBLEGroupAddView);

                int setType;
                if (IsNew) {
                    setType = stateNew;
                } else {
                    setType = stateUpdate;
                }
                setUpdateGroup(acc, groupID, setType);
            }

            @Override
            public void onCancel() {
                group_ll.setVisibility(View.VISIBLE);
                removeView(memberBLEGroupAddView);
            }
        });


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);
        adapter = new MemberBLEGroupAdapter(context);


        adapter.setOnEditClickListener(new MemberBLEGroupAdapter.OnEditClickListener() {
            @Override
            public void onEditClick(int index) {
                BLEGroupNameData bleGroupNameData = adapter.getData(index);

                group_ll.setVisibility(View.GONE);
                // setParam runs before addView so the editor is filled before it appears. Hiding
                // group_ll keeps newGroup and the edit buttons out of reach while the editor is
                // shown.
                memberBLEGroupAddView.setParam(false, bleGroupNameData.getGroup_id());
                addView(memberBLEGroupAddView);
            }
        });

        recycler.setAdapter(adapter);

        newGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                group_ll.setVisibility(View.GONE);
                // New group: the id argument has no effect, because setParam generates one in add
                // mode.
                memberBLEGroupAddView.setParam(true, 0);
                addView(memberBLEGroupAddView);
            }
        });
    }

    /**
     * Marks the group as not uploaded before sending and sets is_upload to 1 only on success. On
     * either failure it stays 0 and both databases are simply closed.
     */
    private void setUpdateGroup(String acc, long group_id, int setType) {
        BLEGroupNameDB groupNameDB = new BLEGroupNameDB(context);
        final BLEGroupNameData nData = groupNameDB.getBLEGroupName(acc, group_id);
        nData.setIs_upload(0);
        groupNameDB.insertData(nData);

        BLEGroupItemDB groupItemDB = new BLEGroupItemDB(context);
        ArrayList<BLEGroupItemData> groupItemDataList = groupItemDB.getItemList(group_id);

        ApiConnection.setGroupBind(nData, groupItemDataList, setType, new ApiConnection.OnSetGroupBindListener() {
            @Override
            public void onRequestSuccess(long group_id) {
                nData.setIs_upload(1);
                groupNameDB.insertData(nData);
                groupNameDB.close();
                groupItemDB.close();
            }

            @Override
            public void onRequestFail(String msg) {
                groupNameDB.close();
                groupItemDB.close();
            }

            @Override
            public void onNetworkOrServerFailed(String msg) {
                groupNameDB.close();
                groupItemDB.close();
            }
        });
    }


    void setDatas(ArrayList<BLEGroupNameData> datas) {
        adapter.setDatas(datas);
    }


    /**
     * @param acc 本機登入人的帳號
     */
    public void setCheckNeedUpload(final String acc) {
        //已經鎖定起來
        if (IsLock) {
            return;
        }
        // The lock is released when nothing is pending, when all uploads succeed, or at the first
        // failed upload.
        IsLock = true;

        final BLEGroupNameDB bleGroupNameDB = new BLEGroupNameDB(context);
        ArrayList<BLEGroupNameData> datas = bleGroupNameDB.getUnUploadAccount(acc);

        if (datas.size() > 0) {
            //顯示有資料需要上傳
            MyVariable.setStartingRun(context.getResources().getString(R.string.UploadData), false,
                    false, MyVariable.NowActivity);
            // Every pending group is sent with stateNew.
            setNotUploadedData(bleGroupNameDB, datas, stateNew);
        } else {
            //沒有資料需要上傳
            bleGroupNameDB.close();
            IsLock = false;
        }

    }

    /**
     * 上傳未上傳的資料
     */
    public void setNotUploadedData(final BLEGroupNameDB bleGroupNameDB, final ArrayList<BLEGroupNameData> datas, int setType) {

        // Sends every group at once and counts the successes; only when all succeed does it end
        // the progress display, close the database and release the lock. Example: with three
        // groups and one failure, the failure ends progress and unlocks at once, the count stops
        // at 2, and the close below never runs.
        final int totalSize = datas.size();
        finishUploadCount = 0;
        for (BLEGroupNameData data : datas) {
            ArrayList<BLEGroupItemData> groupItemDataList = getGroupItemData(data);
            //上傳資料。
            ApiConnection.setGroupBind(data, groupItemDataList, setType, new ApiConnection.OnSetGroupBindListener() {
                @Override
                public void onRequestSuccess(long group_id) {
                    finishUploadCount++;
                    // Each success marks its own group as uploaded by id, independently of the
                    // others.
                    bleGroupNameDB.setUploadState(group_id, 1);
                    if (totalSize == finishUploadCount) {
                        //結束狀態
                        MyVariable.setCompletingRun();
                        bleGroupNameDB.close();
                        IsLock = false;
                    }
                }

                @Override
                public void onRequestFail(String msg) {
                    // A failure unlocks and ends the progress display without waiting for the
                    // remaining requests or closing the database.
                    IsLock = false;
                    MyVariable.setCompletingRun();
                }

                @Override
                public void onNetworkOrServerFailed(String msg) {
                    IsLock = false;
                    MyVariable.setCompletingRun();
                }
            });
        }
    }

    /**
     * 取得需要上傳的群體成員資料
     *
     * @param data 單位群體
     * @return 單位群體的成員資料
     */
    private ArrayList<BLEGroupItemData> getGroupItemData(BLEGroupNameData data) {
        // Opens a new item database for each group and returns that group's rows.
        BLEGroupItemDB bleGroupItemDB = new BLEGroupItemDB(context);
        return bleGroupItemDB.getItemList(data.getGroup_id());
    }
}
