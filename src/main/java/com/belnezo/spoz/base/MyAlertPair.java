/*
 * Shows a non-cancelable dialog that lists the Bluetooth devices reported through setData, and
 * tells one listener which MAC was chosen. All state is static, so only one dialog is live at a
 * time. setPair chooses the mode, and showPair resets the list and builds the views. setData then
 * appends devices and refreshes MyAlertPair_Adapter, which reads the same list object. In PAIR
 * mode the user taps a row and presses connect; in UNBIND mode each accepted report selects its
 * device and a timer reports it without a tap.
 */
package com.belnezo.spoz.base;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belnezo.spoz.R;
import com.belnezo.spoz.data.ScanBindBleData;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MyAlertPair {
    private static String TAG = "MyAlertPair";

    private static OnDialogClickListener onDialogClickListener;
    private static DEVICES_BLE devicesBle;
    private static MyAlertPair_Adapter adapter;
    private static TextView textSearch;
    private static ArrayList<ScanBindBleData> listMAC = new ArrayList<>();
    private static String SelectMAC = "";
    private static AlertDialog myDialog = null;

    /**
     * This writes the static field, so the last listener set on any instance receives every event
     * from the buttons and the auto-connect timer.
     */
    public void setOnDialogClickListener(OnDialogClickListener eventListener) {
        this.onDialogClickListener = eventListener;
    }

    public static void setPair(DEVICES_BLE devices_ble) {
        devicesBle = devices_ble;

    }

    /**
     * Returns false before any setPair call, because devicesBle is still null then.
     */
    public static boolean getDevicesBle_IsPair() {
        return devicesBle == DEVICES_BLE.PAIR;
    }

    public static void showPair(Context context) {
        SelectMAC = "";
        listMAC = new ArrayList<>();

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.bluetooth_item_paired, null);

        Button btnCancel = view.findViewById(R.id.cancel_btn);
        Button btnConnect = view.findViewById(R.id.connect_btn);
        TextView titleView = view.findViewById(R.id.titleView);
        // Any mode but PAIR, including no mode set, hides connect and shows the unbind title; in
        // UNBIND the selection is reported by the timer instead.
        if (devicesBle != DEVICES_BLE.PAIR) {
            btnConnect.setText(R.string.textUnbind);
            btnConnect.setVisibility(View.INVISIBLE);
            titleView.setText(R.string.textUnbindDeviceSelection);
        }
        ListView listPair = view.findViewById(R.id.ListPair);
        textSearch = view.findViewById(R.id.textSearch);

        adapter = new MyAlertPair_Adapter(context);

        listPair.setAdapter(adapter);

        listPair.setOnItemClickListener(listener);

        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.FullWidthDialogStyle);

        builder.setView(view).setCancelable(false);
        dialog = builder.create();
        dialog.show();

        // Cancel reports Completed false with an empty MAC and no mode. Neither button dismisses
        // the dialog; closeAlertDialog does that.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickListener != null)
                    onDialogClickListener.onDialogClick(v, false, "", null);
            }
        });

        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickListener != null)
                    onDialogClickListener.onDialogClick(v, true, SelectMAC, devicesBle);
            }
        });

        // Kept so setData can tell that a dialog has been shown, and so closeAlertDialog can
        // cancel it.
        myDialog = dialog;
    }

    /**
     * Does nothing if showPair has never run.
     */
    public static void closeAlertDialog() {
        if (myDialog != null)
            myDialog.cancel();
    }

    /**
     * Reports that arrive before the first showPair are dropped. In PAIR mode only names exactly
     * "SP" or "SP00" are listed, while UNBIND accepts any name. A repeated MAC is appended again
     * as another row.
     */
    public static void setData(String mac, String name) {
        Log.d(TAG, "mac:" + mac + "  name:" + name);
        if (myDialog == null)
            return;

        if (devicesBle == DEVICES_BLE.PAIR && !name.equals("SP") && !name.equals("SP00"))
            return;

        // The first accepted device hides the searching text.
        textSearch.setVisibility(View.GONE);
        ScanBindBleData scanBindBleData = new ScanBindBleData();
        scanBindBleData.setMAC(mac);
        scanBindBleData.setBLEName(name);
        // In UNBIND mode every accepted device becomes the selection, so the most recent report
        // wins. The first report of each device starts a one-second auto-connect timer.
        if (devicesBle == DEVICES_BLE.UNBIND) {
            // Example: UNBIND reports A, B, A within one second give three rows and start timers
            // for A and B only. SelectMAC ends as A, so both timers then send A.
            boolean seen = false;
            for (ScanBindBleData d : listMAC)
                if (mac.equals(d.getMAC()))
                    seen = true;
            SelectMAC = mac;
            scanBindBleData.setClick(true);

            if (!seen)
                setShowFindUnbind();
        } else
            scanBindBleData.setClick(false);

        listMAC.add(scanBindBleData);
        adapter.setData(listMAC);
    }

    /**
     * The Timer runs the task on its own background thread, so the listener is called off the UI
     * thread with a null view. SelectMAC is read when the task fires, one second later, not when
     * it is scheduled.
     */
    private static void setShowFindUnbind() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                //解除綁定自動連接，不用再點一次
                if (onDialogClickListener != null)
                    onDialogClickListener.onDialogClick(null, true, SelectMAC, devicesBle);
            }
        }, 1000);
    }

    /**
     * Marks only the tapped row as selected and records its MAC; for example, tapping position 1
     * of three rows gives flags false, true, false. Selecting a row sends nothing; the connect
     * button reports it.
     */
    private static AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int item, long id) {

            for (int i = 0; i < listMAC.size(); i++) {
                if (i == item) {
                    SelectMAC = listMAC.get(i).getMAC();
                    listMAC.get(i).setClick(true);
                } else
                    listMAC.get(i).setClick(false);
            }
            adapter.setData(listMAC);
        }
    };

    /**
     * Completed is true for connect and auto-connect, and false for cancel.
     */
    public interface OnDialogClickListener {
        void onDialogClick(View view, boolean Completed, String SelectMAC, DEVICES_BLE devicesBle);
    }

    public enum DEVICES_BLE {PAIR, UNBIND}
}
