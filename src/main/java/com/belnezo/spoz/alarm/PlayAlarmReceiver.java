/*
 * Shows a notification when a broadcast carries the marker "spoz_alarm" in its msg or title extra
 * and alarms are enabled in Config. The two private helpers build and compare a zero-padded HH:MM
 * time string.
 */
package com.belnezo.spoz.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belnezo.spoz.R;
import com.belnezo.spoz.helper.NotificationHelper;
import com.belnezo.spoz.library.Config;

public class PlayAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        Object msg = bundle.get("msg");
        Object title = bundle.get("title");
        if ( msg.equals("spoz_alarm") || title.equals("spoz_alarm")) {
            if(Config.getInstance(context).getIsEnableAlarm()) {
                NotificationHelper.show(context, context.getString(R.string.alarmMsg));
            }
        }

    }

    private boolean CompareTime(int hour, int min, String timeStr) {
        // For hour 7 and minute 5 this builds "07:05" and matches only that exact text.
        String checkTime = getFillInZero(hour) + ":" + getFillInZero(min);
        if (timeStr.contentEquals(checkTime)) {
            return true;
        }
        return false;
    }

    private String getFillInZero(int time) {
        String str = "";
        // Values below 10 get one leading zero, so 9 becomes "09" while 10 stays "10".
        if (time < 10) {
            str = "0" + time;
        } else {
            str = "" + time;
        }
        return str;
    }


}
