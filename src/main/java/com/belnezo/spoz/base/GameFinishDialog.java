/*
 * Shows a non-cancelable finish dialog with today's date, a finish message and one button whose
 * click goes to a static listener. The last shown dialog is kept in a static field so that
 * closeAlertDialog and getGameFinishDialog can reach it from elsewhere. On OTT and TOP builds the
 * button takes focus when the dialog appears.
 */
package com.belnezo.spoz.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belnezo.spoz.R;
import com.belnezo.spoz.protocol.Global;

import java.util.Calendar;

public class GameFinishDialog {

    private static OnDialogClickListener onDialogClickListener;
    private static AlertDialog myDialog;

    /**
     * An instance method that sets a static field, so the listener applies to every later
     * showDialog call until it is replaced.
     */
    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        GameFinishDialog.onDialogClickListener = onDialogClickListener;
    }

    public interface OnDialogClickListener {
        void onDialogClick(View view);
    }

    public static void showDialog(Context context) {
        String finishText = context.getResources().getString(R.string.FinishApp);
        // This local shadows the static field, which is only assigned after show().
        AlertDialog myDialog;
        View myView = LayoutInflater.from(context).inflate(R.layout.dialog_daily_finish, null);

        TextView date = (TextView) myView.findViewById(R.id.date);
        TextView text = (TextView) myView.findViewById(R.id.text);
        TextView daily_btn_1 = (TextView) myView.findViewById(R.id.daily_btn_1);

        // Formats today's date as yyyy-MM-dd, then replaces each hyphen to give the yyyy/MM/dd
        // form.
        date.setText(DateFormat.format("yyyy-MM-dd", Calendar.getInstance().getTime()).toString().replaceAll("-","/"));
        text.setText(finishText);

        if (Global.IsOTT || Global.IsTOP) {
            daily_btn_1.setText(R.string.Daily_Next_OK);
        } else {
            daily_btn_1.setText(R.string.QueryTrainingResult);
        }

        daily_btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(view);
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.FullWidthDialogStyle);
        builder.setView(myView).setCancelable(false);
        myDialog = builder.create();

        // OTT and TOP builds move focus to the button once the dialog is shown; other builds make
        // the button unfocusable instead.
        if (Global.IsOTT || Global.IsTOP) {
            myDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    daily_btn_1.requestFocus();
                }
            });
        } else {
            daily_btn_1.setFocusable(false);
        }

        myDialog.show();
        GameFinishDialog.myDialog = myDialog;
    }

    /**
     * Does nothing before the first showDialog call; after that it cancels the last dialog shown,
     * even if that dialog is already closed.
     */
    public static void closeAlertDialog() {
        if (myDialog != null) {
            myDialog.cancel();
        }
    }

    public static AlertDialog getGameFinishDialog(){
        return myDialog;
    }
}
