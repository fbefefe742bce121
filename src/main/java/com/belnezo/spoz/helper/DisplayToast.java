package com.belnezo.spoz.helper;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast when run; posted to a main-thread Handler from background services.
 */
public class DisplayToast implements Runnable {

    private final Context mContext;
    private final String mText;

    public DisplayToast(Context context, String text) {
        mContext = context;
        mText = text;
    }

    @Override
    public void run() {
        // Toast needs a thread with a Looper, which is why this is posted to a main-thread
        // Handler.
        Toast.makeText(mContext, mText, Toast.LENGTH_SHORT).show();
    }
}
