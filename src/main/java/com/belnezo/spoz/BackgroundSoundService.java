/*
 * Plays one bundled audio track on a loop for as long as the service runs. The player is created
 * once in onCreate and started on each start command. It is stopped and released in onDestroy, so
 * it cannot be reused afterward.
 */
package com.belnezo.spoz;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.belnezo.spoz.library.MyVariable;

public class BackgroundSoundService extends Service {

    private static final String TAG = "BackgroundSoundService";
    MediaPlayer player;

    @Override
    public void onCreate() {

        super.onCreate();

        if(MyVariable.deBugMode)
            Log.d("測試sound","0203 onCreate");
        // The player is prepared here, so onStartCommand can call start() directly.
        player = MediaPlayer.create(this, R.raw.sidewalk_strut_by_rex_banner_artlist); //select music file
        player.setLooping(true); //set looping
        player.setVolume(100,100);

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if(MyVariable.deBugMode)
            Log.d("測試sound","0203 onStartCommand");
        player.start();
        // START_STICKY lets the system restart the service after killing it. onStartCommand then
        // starts the same looping player again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        if(MyVariable.deBugMode)
            Log.d("測試sound","0203 onDestroy");
        player.stop();
        player.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients can only start and stop the service.
        return null;
    }
}
