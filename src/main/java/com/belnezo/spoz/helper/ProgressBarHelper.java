/*
 * Builds, shows and hides a dialog with no title and a transparent background, whose only content
 * is a ProgressBar. showProgressDialog returns the dialog it has already shown; the caller keeps
 * it and later passes it to dismissProgressDialog. The optional listener hears only of cancels,
 * not of dismissals.
 */
package com.belnezo.spoz.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A modal loading dialog holding only a spinning ProgressBar. It cannot be dismissed by touching
 * outside; the back key cancels it and calls the listener.
 */
public class ProgressBarHelper {

    public static Dialog showProgressDialog(Context context, final OnBackPressedListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        if (dialog.getWindow() != null) {
            // A transparent background shows only the spinner, not a dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    // Passes the dialog that showProgressDialog returned. With a null listener, a
                    // cancel just closes the dialog.
                    listener.onBackPressedCancel(dialog);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    public static void dismissProgressDialog(Dialog dialog) {
        // Skips null and already hidden dialogs, so it may be called more than once.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface OnBackPressedListener {
        void onBackPressedCancel(Dialog dialog);
    }
}
