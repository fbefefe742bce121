/*
 * Detects presses of the Home and recent-apps keys by listening for the system's
 * close-system-dialogs broadcast and reading its reason extra. The listener must be set before
 * startWatch, because setOnHomePressedListener is what creates the receiver. startWatch and
 * stopWatch register and unregister that receiver with the stored context. Each recognised key
 * press also closes any dialogs opened through MyAlert and MyAlertPair.
 */
package com.belnezo.spoz.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.base.MyAlertPair;

public class HomeWatcher
{
    static final String TAG = "HomeWatcher";
    private Context mContext;
    private IntentFilter mFilter;
    private OnHomePressedListener mListener;
    private InnerRecevier mRecevier;

    public HomeWatcher(Context context)
    {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    // 回调接口
    public interface OnHomePressedListener
    {
        public void onHomePressed();
        public void onHomeLongPressed();
    }

    public void setOnHomePressedListener(OnHomePressedListener listener)
    {
        mListener = listener;
        // The receiver exists only after a listener is set, so startWatch called before this does
        // nothing.
        mRecevier = new InnerRecevier();
    }

    public void startWatch()
    {
        if (mRecevier != null)
        {
            mContext.registerReceiver(mRecevier, mFilter);
        }
    }

    public void stopWatch()
    {
        if (mRecevier != null)
        {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // each stopWatch must follow a matching startWatch.
            mContext.unregisterReceiver(mRecevier);
        }
    }

    class InnerRecevier extends BroadcastReceiver
    {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // Only the homekey and recentapps reasons reach the listener; a missing reason,
                // globalactions and any other reason are ignored.
                if (reason != null)
                {
                    if( MyVariable.deBugMode )
                    {
                        Log.e(TAG, "action:" + action + ",reason:" + reason);
                    }

                    if (mListener != null)
                    {

                        if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY))
                        {
                            // 短按Home键
                            mListener.onHomePressed();
                            // The dialogs are closed after the listener has run, for both key
                            // presses.
                            MyAlert.closeAlertDialog();
                            MyAlertPair.closeAlertDialog();
                        }
                        else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS))
                        {
                            // 长按Home键 或者 activity切换键
                            mListener.onHomeLongPressed();
                            MyAlert.closeAlertDialog();
                            MyAlertPair.closeAlertDialog();
                        }
                    }
                }
            }
        }
    }
}
