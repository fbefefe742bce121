/*
 * Host-side helpers (not app code): what a phone does around the app under Robolectric, shared by the
 * start runner and the tests: external storage, running the main looper while background calls come
 * back, and running the services the app started.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;

public final class Host {
    private Host() {
    }

    private static final int FREE_BLOCKS = 512 * 1024; // 2 GiB of 4 KiB blocks

    /**
     * A phone as the app expects one: mounted external storage, free space on it and on the data
     * partition, media that play for a few seconds except the catalogue's videos, which play for
     * their video_time as served (media file, TOP stream) and as downloaded (files/videoData/{MD5
     * of the URL}.mp4, VideoDownloadManager's name), and the internet the app checks for
     * (http://www.google.com) reached through the API stand-in acting as an HTTP proxy (calls to
     * 127.0.0.1 go direct). Like a new app process, it starts with no local broadcast receivers left
     * registered by an earlier run's activities.
     */
    public static void phone() {
        forgetLocalReceivers();
        File external = ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(external, FREE_BLOCKS, FREE_BLOCKS, FREE_BLOCKS);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), FREE_BLOCKS, FREE_BLOCKS, FREE_BLOCKS);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), FREE_BLOCKS, FREE_BLOCKS, FREE_BLOCKS);
        // Every medium lasts 3000 ms here, whatever its content, where a real player reports the
        // file's own length; only the catalogue videos registered below differ.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        catalogueMedia();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(ApiServer.PORT));
    }

    private static void catalogueMedia() {
        File videoData = new File(RuntimeEnvironment.getApplication().getFilesDir(), "videoData");
        try (InputStream in = Host.class.getResourceAsStream("/standin/catalogue.json")) {
            JsonObject catalogue = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement e : catalogue.getAsJsonArray("videos")) {
                String url = e.getAsJsonObject().get("download_url").getAsString();
                String hash = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))));
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(e.getAsJsonObject().get("video_time").getAsInt() * 1000, 0);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url.replace("/media/", "/app/") + "/playlist.m3u8"), info);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(new File(videoData, hash + ".mp4")).toString()), info);
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void forgetLocalReceivers() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and its clock forward while background calls come back. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** Runs one started service with its intent, as the system would. */
    public static void runService(Intent intent) throws ClassNotFoundException {
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        System.out.println("-- service " + cls.getSimpleName());
        if (IntentService.class.isAssignableFrom(cls)) {
            // onHandleIntent runs on the calling thread here, not on a worker thread as in a real
            // IntentService.
            Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent).create().handleIntent();
        } else {
            // Always start ID 1, where Android gives each start of a service a new, rising ID.
            Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
        }
        settle();
    }

    /** Runs every service the app has started so far, and those they start in turn. */
    public static void runStartedServices() throws ClassNotFoundException {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            runService(service);
        }
    }
}
