/*
 * Shows at most one modal "next" dialog at a time, keeping it in static fields so any caller can
 * query or close it. showDialog fills the list either with daily entries through
 * GameNextDialog_Adapter or with a course project's items through GameNextMachine_Adapter.
 * AutoShowDialog shows the daily list with an extra cancel button. Button presses and the
 * auto-close timeout both go to the static listeners, which are read only when the event happens,
 * so they can be set at any time before that. closeAlertDialog tears down the dialog, countdown
 * and handler state, and it must run before another dialog can appear.
 */
package com.belnezo.spoz.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnezo.spoz.R;
import com.belnezo.spoz.data.CourseProjectObject;
import com.belnezo.spoz.data.DailyData;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

public class GameNextDialog {
    /**
     * Base button label, kept so each countdown tick can rebuild the text as the label plus "(n)"
     * instead of appending to the previous tick's text.
     */
    private static String btnNextText = "";
    /**
     * Static although set through an instance method, so the last listener set by any instance
     * receives every click for all dialogs.
     */
    private static OnDialogClickListener onDialogClickListener;
    private static OnDialogCancelClickListener onDialogCancelClickListener;
    //時間設置
    private static int maxSec = 10;
    /**
     * Non-null while a dialog is open; both show methods return at once when it is set, so only
     * one dialog exists until closeAlertDialog clears it.
     */
    private static AlertDialog myDialog = null;

    private static GameNextDialog_Adapter dailyAdapter;
    private static GameNextMachine_Adapter machineAdapter;
    /**
     * The handler and thread exist only in auto-course daily mode; closeAlertDialog uses them to
     * cancel the pending close and stop the countdown.
     */
    private static Handler myHandler;
    private static Thread myThread;
    /**
     * The button the countdown handler writes to; it is assigned only in auto-course mode.
     */
    private static TextView textGoNext;

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    public void setOnDialogCancelClickListener(OnDialogCancelClickListener onDialogCancelClickListener) {
        this.onDialogCancelClickListener = onDialogCancelClickListener;
    }

    /**
     * IsDaily_Normal picks the daily list and style; otherwise projectObject supplies the rows.
     * Nothing is shown if a dialog is already open, or if the daily data list is empty in daily
     * mode, and in that case myDialog stays null.
     */
    public static void showDialog(final Context context, boolean IsDaily_Normal, CourseProjectObject projectObject) {
        if (myDialog != null)
            return;

        final Config config = Config.getInstance(context);
        View xmlView = LayoutInflater.from(context).inflate(R.layout.dialog_daily_next, null);
        TextView txtTitle = (TextView) xmlView.findViewById(R.id.title_tv);
        final TextView txtGoNext = (TextView) xmlView.findViewById(R.id.dialog_goNext);
        ListView listView = (ListView) xmlView.findViewById(R.id.listView);
        LinearLayout linearLayout = (LinearLayout) xmlView.findViewById(R.id.daily_cancel_l);
        // The cancel row is hidden here; only AutoShowDialog offers cancel.
        linearLayout.setVisibility(View.GONE);

        String goNext = context.getResources().getString(R.string.Daily_Next_Yes);
        String title;
        if (IsDaily_Normal) {
            title = context.getResources().getString(R.string.nextTraing);
        } else {
            // Non-daily mode chooses its button text from Parameter.IsUseSPOZOpen() and swaps the
            // button and title backgrounds.
            if (Parameter.IsUseSPOZOpen()) {
                goNext = context.getResources().getString(R.string.Daily_Next_OK);
            } else {
                goNext = context.getResources().getString(R.string.GoToOtherApp);
            }
            title = context.getResources().getString(R.string.nextTraing);
            txtGoNext.setBackgroundResource(R.drawable.gn_btn_0);
            txtTitle.setBackgroundResource(R.drawable.gn_base_0);
        }
        btnNextText = goNext;
        txtGoNext.setText(goNext);
        txtTitle.setText(title);

        if (IsDaily_Normal) {
            ArrayList<DailyData> dataList = Parameter.getDailyData();
            if (dataList.size() <= 0)
                return;

            dailyAdapter = new GameNextDialog_Adapter(context);
            listView.setAdapter(dailyAdapter);
            dailyAdapter.setData(dataList);
        } else {
            machineAdapter = new GameNextMachine_Adapter(context);
            listView.setAdapter(machineAdapter);
            machineAdapter.setData(projectObject);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.FullWidthDialogStyle);
        builder.setView(xmlView).setCancelable(false);
        final AlertDialog alertDialog = builder.create();

        // When Global.IsTOP or Global.IsOTT is set, focus is requested in the show listener
        // because the views are attached only once the dialog is showing; otherwise the button is
        // made non-focusable.
        if (Global.IsTOP || Global.IsOTT) {
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    txtGoNext.requestFocus();
                }
            });
        } else {
            txtGoNext.setFocusable(false);
        }

        alertDialog.show();
        txtGoNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickListener != null)
                    onDialogClickListener.onDialogClick(v);
            }
        });

        // Set only after show, so the early returns above never leave the guard set.
        myDialog = alertDialog;
        boolean isAutoCourse = config.getIsAutoCourse();
        //如果為自動循環播放則倒數後自動關閉
        if (isAutoCourse && IsDaily_Normal) {
            // Both timers start together: the thread ticks once per second and the handler fires
            // after maxSec seconds. With maxSec 10, the label shows (9) after one second down to
            // (1) after nine; at ten seconds the dialog closes and the listener gets a null view,
            // which separates a timeout from a press. With a value of 0, the thread stops at once
            // and the close is posted with no delay.
            textGoNext = txtGoNext;
            maxSec = config.getAutoCourseSecond();
            Runnable runnable = new reciprocalThread();
            myThread = new Thread(runnable);
            myThread.start();

            int delay = 1000 * maxSec;
            // Created on the calling thread, so autoCloseDialog runs on that thread's looper.
            myHandler = new Handler();
            myHandler.postDelayed(autoCloseDialog, delay);
        }
    }

    /**
     * Counts down from maxSec on its own thread. Its Handler field is built when showDialog
     * constructs the runnable, so label updates run on the thread that showed the dialog, not on
     * this worker.
     */
    private static class reciprocalThread implements Runnable {
        private Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                int bundle = msg.arg1;
                // The final tick (0) is skipped because autoCloseDialog closes the dialog at that
                // same moment.
                if (bundle != 0) {
                    textGoNext.setText(btnNextText + "(" + bundle + ")");
                }
            }
        };

        public void run() {
            int c = maxSec;
            while (c != 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt from closeAlertDialog ends the loop, so no more ticks are sent.
                    return;
                }
                c--;
                Message msg = new Message();
                msg.arg1 = c;
                myHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Closes first, so the static state is cleared before the listener runs and can open the next
     * dialog.
     */
    private static Runnable autoCloseDialog = new Runnable() {
        @Override
        public void run() {
            closeAlertDialog();
            if (onDialogClickListener != null)
                onDialogClickListener.onDialogClick(null);
        }
    };

    /**
     * Shows the daily list with confirm and cancel buttons, each routed to its own listener.
     * Nothing is shown if a dialog is open or the daily list is empty, and there is no countdown
     * here.
     */
    public static void AutoShowDialog(final Activity activity) {
        if (myDialog != null)
            return;

        View xmlView = LayoutInflater.from(activity).inflate(R.layout.dialog_daily_next, null);
        TextView txtTitle = (TextView) xmlView.findViewById(R.id.title_tv);
        final TextView txtGoNext = (TextView) xmlView.findViewById(R.id.dialog_goNext);
        TextView txtGoCancel = (TextView) xmlView.findViewById(R.id.dialog_cancel);
        ListView listView = (ListView) xmlView.findViewById(R.id.listView);

        String title = activity.getResources().getString(R.string.unFinishCourseToast);
        String goNext = activity.getResources().getString(R.string.Daily_Next_OK);
        String goCancel = activity.getResources().getString(R.string.cancel);

        txtTitle.setText(title);
        txtGoNext.setText(goNext);
        txtGoCancel.setText(goCancel);

        ArrayList<DailyData> dataList = Parameter.getDailyData();
        if (dataList.size() <= 0)
            return;

        dailyAdapter = new GameNextDialog_Adapter(activity);
        listView.setAdapter(dailyAdapter);
        dailyAdapter.setData(dataList);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.FullWidthDialogStyle);
        builder.setView(xmlView).setCancelable(false);
        final AlertDialog alertDialog = builder.create();

        if (Global.IsTOP || Global.IsOTT) {
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    txtGoNext.requestFocus();
                }
            });
        } else {
            txtGoNext.setFocusable(false);
            txtGoCancel.setFocusable(false);
        }

        // A finishing activity cannot host a dialog, so nothing is shown and myDialog stays null.
        if (!activity.isFinishing()) {
            alertDialog.show();

            txtGoNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDialogClickListener != null)
                        onDialogClickListener.onDialogClick(v);
                }
            });

            txtGoCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDialogCancelClickListener != null)
                        onDialogCancelClickListener.onDialogClick(v);
                }
            });

            myDialog = alertDialog;
        }
    }

    /**
     * Each step checks for null, so this works when no dialog is open. The pending auto-close is
     * removed before cancelling so the listener is not called afterwards, and interrupting the
     * thread ends its sleep so it returns.
     */
    public static void closeAlertDialog() {
        if (myHandler != null)
            myHandler.removeCallbacks(autoCloseDialog);
        myHandler = null;
        if (myThread != null)
            myThread.interrupt();
        if (myDialog != null) {
            dailyAdapter = null;
            machineAdapter = null;
            if (myDialog.isShowing())
                myDialog.cancel();
        }
        // Cleared even when the dialog was already dismissed, which re-enables both show methods.
        myDialog = null;
    }

    public interface OnDialogClickListener {
        void onDialogClick(View v);
    }

    public interface OnDialogCancelClickListener {
        void onDialogClick(View v);
    }

    /**
     * Returns null when no dialog is open.
     */
    public static AlertDialog getGameNextDialog() {
        return myDialog;
    }
}
