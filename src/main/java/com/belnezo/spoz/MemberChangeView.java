/*
 * Hosts a member list with a refresh button, and swaps the list for an embedded MemberAddView form
 * when a row is edited, saving and reporting which member becomes current. Row taps confirm a user
 * switch through a dialog. Edit, delete and pair taps come from MemberChangeAdapter and go to the
 * owner's listeners or to the glove pairing flow. Pairing runs through gCommunity and the
 * MyAlertPair dialog: setPairAlert starts it, and the owner feeds scan and connection events back
 * through the setUpdate methods, most of which stop scanning and close the dialog.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.adapter.OnItemClickListener;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.base.MyAlertPair;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.protocol.GlobalCommunity;

import java.util.ArrayList;

public class MemberChangeView extends LinearLayout
{
    @BindView(R.id.change_ll) LinearLayout changeLl;
    @BindView(R.id.recycler) RecyclerView recycler;
    @BindView(R.id.updateMember) ImageButton updateMember;

    private OnMemberSelectedListener onMemberSelectedListener;
    private MemberAddView.OnMemberChangeListener onMemberChangeListener;
    private OnMemberUpdateListener onMemberUpdateListener;
    private OnMemberDeleteListener onMemberDeleteListener;
    private OnMemberBluetoothPair onMemberBluetoothPair;
    private MemberChangeAdapter adapter;
    private Context context;

    /**
     * Public and static, so every instance shares it. The form's onChange handler sets it and
     * ignores later changes while it stays true, and this class only ever sets it to true.
     */
    public static boolean isItemOnclick = false;
    private int selectedPosition;

    /**
     * Created at the end of init. The pair and scan handlers below use it only on later user or
     * device events, after it exists.
     */
    private GlobalCommunity gCommunity;


    public void setOnMemberChangeListener(MemberAddView.OnMemberChangeListener onMemberChangeListener){ this.onMemberChangeListener = onMemberChangeListener;}
    public void setOnMemberSelectedListener(OnMemberSelectedListener onMemberSelectedListener){this.onMemberSelectedListener = onMemberSelectedListener;}
    public void setOnMemberUpdateListener(OnMemberUpdateListener onMemberUpdateListener){this.onMemberUpdateListener = onMemberUpdateListener;}
    public void setOnMemberDeleteListener(OnMemberDeleteListener onMemberDeleteListener){this.onMemberDeleteListener = onMemberDeleteListener;}
    public void setOnMemberBluetoothPair(OnMemberBluetoothPair onMemberBluetoothPair){this.onMemberBluetoothPair = onMemberBluetoothPair;}


    public MemberChangeView(Context context)
    {
        super(context);
        init(context);
    }

    public MemberChangeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public MemberChangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this, so the layout, bindings and adapter exist however the view is
     * created.
     */
    private void init(Context context)
    {
        this.context = context;
        // Inflated without a root and attached by addView below. ButterKnife.bind must come after
        // that, because it finds the bound ids among this view's children.
        View view = inflate(context, R.layout.layout_member_change, null);
        if(!Global.IsCommunity30) {
            view.findViewById(R.id.layoutPlace).setVisibility(GONE);
        }

        addView(view);
        ButterKnife.bind(this);

        // A single form is reused for every edit, attached to this view and removed from it rather
        // than shown in a dialog.
        final MemberAddView memberAddView = new MemberAddView(context,false);
        memberAddView.setOnMemberChangeListener(new MemberAddView.OnMemberChangeListener()
        {


            @Override
            public void onChange(int position)
            {
                // handle only the first change until the flag is reset
                if(isItemOnclick)
                    return;
                else
                    isItemOnclick = !isItemOnclick;
                // Restores the list and detaches the form so the next edit can add it again.
                changeLl.setVisibility(VISIBLE);
                removeView(memberAddView);
                if (onMemberChangeListener != null) {
                    onMemberChangeListener.onChange(position);
                }
                // The row at position is stored as the current member only when a selection
                // listener is registered. getData returns null for a position past the end.
                ProfileCommunityActivity.OnClickList = 0;
                if(onMemberSelectedListener != null) {
                    MemberDataDB memberDataDB = new MemberDataDB(getContext());
                    MemberData memberData = adapter.getData(position);
                    memberDataDB.setCurrent(memberData);
                    onMemberSelectedListener.onSelected(position);
                }
            }

            @Override
            public void onCancel() {
                changeLl.setVisibility(VISIBLE);
                removeView(memberAddView);
                if (onMemberChangeListener != null) {
                    onMemberChangeListener.onCancel();
                }
            }



        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        recycler.setLayoutManager(layoutManager);
        adapter = new MemberChangeAdapter(context);
        adapter.setOnItemClickListener(new OnItemClickListener(){

            @Override
            public void onItemClick(int position)
            {
                // Each row tap asks for confirmation before switching users; see showSwitchUser.
                showSwitchUser(adapter.getData(position),position);


            }
        });


        adapter.setOnEditClickListener(new MemberChangeAdapter.OnEditClickListener() {
            @Override
            public void onEditClick(int position) {
                // Hiding the list also hides the edit labels, so the form cannot be added twice
                // before onChange or onCancel removes it. Android rejects adding a view that
                // already has a parent.
                selectedPosition = position;
                changeLl.setVisibility(GONE);
                MemberData data = adapter.getData(position);
                // A missing row leaves the form with whatever it last showed.
                if(data != null)
                    memberAddView.setData(data);
                addView(memberAddView);
            }
        });

        adapter.setOnDeleteClickListener(new MemberChangeAdapter.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(int position) {
                // Nothing is removed here. The owner gets the position and the row data, which is
                // null past the end, and decides what to delete.
                MemberDataDB memberDataDB = new MemberDataDB(getContext());
                MemberData data = adapter.getData(position);
                if(onMemberDeleteListener!=null)
                    onMemberDeleteListener.onSelected(position,data);
            }
        });

        adapter.setOnPairClickListener(new MemberChangeAdapter.OnPairClickListener() {
            @Override
            public void onPairClick(int position) {
                GlobalCommunity.setInit();
                MemberData data = adapter.getData(position);
                // An empty stored pair value takes the first-pair path with the member id. Any
                // other value goes to the unbind path with the id. In both cases the mode is set
                // on MyAlertPair before setPairAlert opens the dialog.
                if(data.getBlePair().equals(""))
                {
                    gCommunity.setFirstPairBle(data.getId());
                    MyAlertPair.setPair(MyAlertPair.DEVICES_BLE.PAIR);
                }
                else
                {
                    gCommunity.setUnbindBle(data.getBlePair(), data.getId());
                    MyAlertPair.setPair(MyAlertPair.DEVICES_BLE.UNBIND);
                }


                setPairAlert();

            }
        });

        recycler.setAdapter(adapter);

        gCommunity = new GlobalCommunity();


        updateMember.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onMemberUpdateListener != null)
                    onMemberUpdateListener.updateClick();
            }
        });



    }
    /**
     * Shows the switch dialog with the decoded name. On agreement the owner is told the position,
     * area history is synchronized with callbacks that do nothing, and the member is stored as
     * current. All three steps run only when a selection listener is registered, and declining
     * does nothing.
     */
    public void showSwitchUser(final MemberData memberData, final int position)
    {
        MyAlert.showWhetherToSwitchUser(MyVariable.NowActivity, memberData.getName_Decode());
        MyAlert.setOnDialogClickListener(new MyAlert.OnDialogClickListener() {
            @Override
            public void onDialogClick(View view, boolean isAgree) {
                if(isAgree)
                {
                    ProfileCommunityActivity.OnClickList = 0;
                    if(onMemberSelectedListener != null)
                    {
                        onMemberSelectedListener.onSelected(position);
                        ShareCommonAPI.synchronizeAreaHistory(getContext(), new ShareCommonAPI.SynchronizeCallback() {
                            @Override
                            public void loadComplete() {

                            }

                            @Override
                            public void onNetworkOrServerFailed() {

                            }
                        });
                        MemberDataDB memberDataDB = new MemberDataDB(getContext());
                        memberDataDB.setCurrent(memberData);
                    }
                }
            }
        });
    }

    /**
     * Moves the selection away from the given position. Any position other than 0 selects row 0,
     * and position 0 selects row 1, so position 3 picks row 0. The memberData argument is
     * overwritten with that row and saved as current, and the list is redrawn even when no
     * selection listener is set.
     */
    public void ChangeCurrentView(MemberData memberData, MemberDataDB memberDataDB, int position) {
        if(onMemberSelectedListener != null) {

            if (position != 0) {
                onMemberSelectedListener.onSelected(0);
                memberData = adapter.getData(0);
                memberDataDB.setCurrent(memberData);
            } else {
                onMemberSelectedListener.onSelected(1);
                memberData = adapter.getData(1);
                memberDataDB.setCurrent(memberData);
            }
        }

        adapter.notifyDataSetChanged();
    }


    /**
     * Called with true when a glove link starts, either directly for a new pair or after the user
     * confirms an unbind.
     */
    interface OnMemberBluetoothPair {
        void OnPair(boolean isAgree);
    }
    interface OnMemberUpdateListener{
        void updateClick();
    }
    interface OnMemberSelectedListener{
        void onSelected(int selectedPosition);
    }
    interface OnMemberDeleteListener{
        /**
         * Receives the position and row data of a delete tap, not a selection.
         */
        void onSelected(int selectedPosition,MemberData data);
    }

    /**
     * Hands the list to the adapter, which keeps it and redraws every row.
     */
    void setDatas(ArrayList<MemberData> memberDataArrayList){
        adapter.setDatas(memberDataArrayList);
    }

    //======================================  set pair Alert Dialog ======================================

    public void setUpdateScanBLEResult(String mac, String address,  int pack, String scanRecord)
    {
        // Passes each scan hit's mac and address on to the pair dialog.
        MyAlertPair.setData(mac, address);
    }

    public void setUpdateDeviceNotFound()
    {
        // A scan that finds no device ends the flow: scanning stops and the dialog closes.
        gCommunity.stopScan();
        MyAlertPair.closeAlertDialog();
    }

    public void setUpdateDisconnectDetect()
    {
        // Drops every BLE connection, then does the same cleanup as a missing device.
        Global.DisconnectAllBLE();
        gCommunity.stopScan();
        MyAlertPair.closeAlertDialog();
    }

    public void setUpdateScanFinish()
    {
        // Starts a new scan whenever one finishes, so scanning repeats until one of the stop paths
        // runs.
        gCommunity.startScan();
    }

    public void setPairAlert()
    {
        // Sets the status to 1 and opens the dialog before BLE is initialized. The listener below
        // handles the dialog's result.
        MyVariable.SpozStatus = 1;
        MyAlertPair.showPair(context);

        gCommunity.initBLE();
        new MyAlertPair().setOnDialogClickListener(new MyAlertPair.OnDialogClickListener() {
            @Override
            public void onDialogClick(View view, boolean isAgree, String mac, MyAlertPair.DEVICES_BLE devices_ble) {

                // An agreed dialog with an empty mac, or a declined dialog, stops scanning and
                // closes. Otherwise PAIR links the chosen mac at once, and UNBIND asks for
                // confirmation first.
                if (isAgree)
                {
                    if(mac.equals(""))
                    {
                        gCommunity.stopScan();
                        MyAlertPair.closeAlertDialog();
                    }
                    else
                    {
                        if(devices_ble == MyAlertPair.DEVICES_BLE.PAIR)
                        {
                            if(onMemberBluetoothPair != null)
                                onMemberBluetoothPair.OnPair(true);
                            gCommunity.setLinkMac(mac);
                        }
                        else
                            setAskUnbindDevice(mac);
                    }
                }
                else
                {
                    gCommunity.stopScan();
                    MyAlertPair.closeAlertDialog();
                }
            }
        });
    }

    public void setAskUnbindDevice(final String mac)
    {
        // The member is looked up by the id that GlobalCommunity reports, not by a row position.
        int id = GlobalCommunity.getId();
        MemberDataDB memberDataDB = new MemberDataDB(context);
        MemberData memberData = memberDataDB.getMember(id);
        // The placeholders %1$n and %1$d are replaced as plain text rather than through
        // String.format, so the string resource must contain them literally. The id is shown with
        // an SP prefix.
        String unbindMsg = getResources().getString(R.string.textAskUnbind).replace("%1$n", memberData.getName_Decode()).replace("%1$d", "SP" + GlobalCommunity.getId_String());

        // Confirming starts linking the mac, as a first pair does. Cancelling closes both dialogs
        // and stops scanning.
        MyAlert.showUnbindBleMessage(MyVariable.NowActivity, unbindMsg, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onMemberBluetoothPair != null)
                    onMemberBluetoothPair.OnPair(true);
                gCommunity.setLinkMac(mac);
                MyAlert.closeAlertDialog();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAlert.closeAlertDialog();
                gCommunity.stopScan();
                MyAlertPair.closeAlertDialog();
            }
        });
    }

    /**
     * Success and failure end the same way: scanning stops, the pair dialog closes and all BLE
     * links are dropped.
     */
    public void setUpdateSuccessChangeName()
    {
        gCommunity.stopScan();
        MyAlertPair.closeAlertDialog();
        Global.DisconnectAllBLE();
    }

    public void setUpdateFailChangeName()
    {
        gCommunity.stopScan();
        MyAlertPair.closeAlertDialog();
        Global.DisconnectAllBLE();
    }
}
