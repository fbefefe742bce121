/*
 * Checks that a video file lost from storage is noticed and downloaded again. After the first
 * download of the group, the file of video 3002 is deleted. Pressing btnDownloadCheck in
 * MainActivity must then clear that video's stored path and show the download-again alert. Its
 * positive button finishes MainActivity. The test follows the TopicMenuActivity that was started,
 * downloads the same group again, and checks that the file is back at its old path and that no
 * video300 row lacks a file.
 */
package com.belnezo.spoz.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.belnezo.spoz.MainActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TopicMenuActivity;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.protocol.Global;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import standin.ApiServer;
import standin.Host;

/**
 * Redownload videos: MainActivity's "download check" finds a video file gone, MyAlert sends the
 * user back to the topic menu, and opening the group again downloads the missing video.
 */
@RunWith(RobolectricTestRunner.class)
public class ReDownloadVideosTest {
    /**
     * One server is shared by every test in the class: it is started before the first test and
     * stopped after the last.
     */
    private static ApiServer api;

    @BeforeClass
    public static void startServer() throws Exception {
        api = ApiServer.start(ApiServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        api.stop();
    }

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        // Set in setUp, before login, so the flag holds for every step of the test.
        Global.InDevelopment = true;
        Phone.login("c6-" + System.nanoTime() + "@example.com");
    }

    /**
     * Opens and closes its own VideoDataDB on each call, so no helper stays open while app code
     * runs. Each call reads the row as it is at that moment.
     */
    private static VideoData video(int code) {
        VideoDataDB db = new VideoDataDB(Phone.app());
        VideoData video = db.getDataVideo(code);
        db.close();
        return video;
    }

    @Test
    public void missingVideoFileIsFoundAndDownloadedAgain() throws Exception {
        Intent start = Phone.downloadTopic(Phone.openTopicMenu().get(), "Free Moves");
        // Drains the main looper so work posted by the download ends before the stored path is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        File lost = new File(Phone.app().getFilesDir(), video(3002).getVideoPath());
        // Deletion only succeeds if the downloaded file existed, so this also confirms the first
        // download.
        assertTrue(lost.delete());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        main.findViewById(R.id.btnDownloadCheck).performClick();
        // After the check, the missing video's row holds an empty path instead of the old one.
        assertEquals("", video(3002).getVideoPath());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.video_download_again), shadowOf(alert).getMessage().toString());
        // Clicking the positive button posts work to the main looper. The idle below runs it, and
        // only then does MainActivity report that it is finishing.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());

        // Follows the activities started so far until it reaches the TopicMenuActivity sent back
        // by the alert, then builds it.
        TopicMenuActivity menu = Phone.open(TopicMenuActivity.class).get();
        // Runs the services the menu started and settles them once, so the cards are drawn before
        // downloadTopic looks for the title.
        Phone.runServices();
        Host.settle();
        Intent again = Phone.downloadTopic(menu, "Free Moves");
        assertEquals("video300", again.getStringExtra("videoType"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lost.isFile());
        // The video comes back at the same relative path it had before the deletion.
        assertEquals(lost.getPath(), new File(Phone.app().getFilesDir(), video(3002).getVideoPath()).getPath());
        VideoDataDB db = new VideoDataDB(Phone.app());
        assertTrue(db.getNoVideoData("video300").isEmpty());
        db.close();
    }
}
