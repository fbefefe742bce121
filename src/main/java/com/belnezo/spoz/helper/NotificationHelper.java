/*
 * Posts a notification whose title is the app name and whose text is the given string. It uses a
 * channel whose id is the package name, and on Android O and later that channel is registered
 * first. The fixed tag and id pair means each call replaces the notification shown before it.
 */
package com.belnezo.spoz.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.belnezo.spoz.R;

public class NotificationHelper {

    public static void show(Context context, String info){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getPackageName())
                .setSmallIcon(R.mipmap.ic_spoz_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(info)
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setLocalOnly(true)
                ;

        // getSystemService may return null, in which case nothing is registered or posted. On O
        // and later a notification needs an existing channel, so the channel is created before
        // notify, and creating a channel with an existing id does not add a second one.
        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the ID remains unchanged, the existing notification is
        // updated.
        if (mNotificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mNotificationManager.createNotificationChannel(new NotificationChannel(context.getPackageName(), context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        if (mNotificationManager != null) mNotificationManager.notify("com.dalrito.spoz",567890, mBuilder.build());

    }

}
