/*
 * Shows a single-choice member list with cancel, confirm and unbind buttons. The list, current
 * selection, adapter and dialog are static, so showBind resets them on each call and the item
 * click listener edits them. Each button cancels the dialog, then reports its DEVICES_BLE value
 * and the selected member to the static listener. The BLE device field belongs to each instance
 * and is not used by the dialog.
 */
package com.belnezo.spoz.base;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belnezo.spoz.R;
import com.belnezo.spoz.data.BLECommunityDeviceData;
import com.belnezo.spoz.data.MemberData;

import java.util.ArrayList;

public class MyAlertBind {
    /**
     * The same list object the adapter holds; selection flags are written onto its entries, which
     * belong to the caller.
     */
    private static ArrayList<MemberData> userList = new ArrayList<>();
    /**
     * Starts as the connected member, so confirm or unbind without a tap reports that member,
     * which may be null.
     */
    private static MemberData nowSelect;
    private static MemberData initSelect;

    private static MyAlertBind_Adapter adapter;
    /**
     * Static though set through an instance, so the last listener set serves every dialog.
     */
    private static OnDialogClickListener onDialogClickListener;
    private BLECommunityDeviceData deviceData;

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    public static void showBind(Context context, ArrayList<MemberData> pairDevice, MemberData connectDevice) {
        initSelect = connectDevice;
        nowSelect = connectDevice;
        userList = pairDevice;

        View convertView = LayoutInflater.from(context).inflate(R.layout.bluetooth_item_paired, null);

        final Button btnCancel = (Button) convertView.findViewById(R.id.cancel_btn);
        final Button btnConnect = (Button) convertView.findViewById(R.id.connect_btn);
        Button btnUnbind = (Button) convertView.findViewById(R.id.unbind_btn);
        TextView titleView = (TextView) convertView.findViewById(R.id.titleView);
        btnConnect.setText(R.string.member_confirm);
        // The shared layout's scan note belongs to the pairing dialog; this list does not scan.
        convertView.findViewById(R.id.textSearch).setVisibility(View.GONE);

        ListView paired = (ListView) convertView.findViewById(R.id.ListPair);

        adapter = new MyAlertBind_Adapter(context);
        adapter.setData(pairDevice);
        paired.setAdapter(adapter);
        paired.setOnItemClickListener(listener);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.FullWidthDialogStyle);
        builder.setView(convertView).setCancelable(false);
        final AlertDialog alertDialog = builder.create();

        alertDialog.show();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel always reports a null member, whatever is selected.
                alertDialog.cancel();
                if (onDialogClickListener != null)
                    onDialogClickListener.onDialogClick(v, DEVICES_BLE.CANCEL, null);
            }
        });

        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (onDialogClickListener != null)
                    onDialogClickListener.onDialogClick(v, DEVICES_BLE.PAIR, nowSelect);
            }
        });

        btnUnbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                if (onDialogClickListener != null)
                    onDialogClickListener.onDialogClick(v, DEVICES_BLE.UNBIND, nowSelect);
            }
        });
        // Kept only so closeAlertDialog can cancel it; it is not cleared afterwards.
        myDialog = alertDialog;

    }

    private static AlertDialog myDialog = null;

    private static AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Marks the tapped entry chosen and every other entry unchosen, so at most one flag is
            // set. For example, tapping position 2 of 4 leaves only index 2 chosen and makes it
            // nowSelect.
            for (int i = 0; i < userList.size(); i++) {
                if (i == position) {
                    nowSelect = userList.get(i);
                    userList.get(i).setIsChoose(true);
                } else {
                    userList.get(i).setIsChoose(false);
                }
            }
            // Passing the same list again only triggers notifyDataSetChanged, so the rows redraw
            // their icons.
            adapter.setData(userList);
        }
    };


    public static void closeAlertDialog() {
        if (myDialog != null)
            myDialog.cancel();
    }

    public interface OnDialogClickListener {
        void onDialogClick(View v, DEVICES_BLE LinkStatus, MemberData deviceData);
    }

    public enum DEVICES_BLE {
        PAIR, UNBIND, CANCEL
    }

    /**
     * Instance storage with a getter; the static dialog code never reads it.
     */
    public void setBLECommunityDeviceData (BLECommunityDeviceData deviceData) {
        this.deviceData = deviceData;
    }

    public BLECommunityDeviceData getDeviceData () {
        return deviceData;
    }



}
