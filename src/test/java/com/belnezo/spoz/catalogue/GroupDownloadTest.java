/*
 * Checks that picking a free group downloads every one of its videos into app storage before
 * MainActivity is shown. The local ApiServer is started once for the class. Before each test,
 * Phone sets up the phone and logs in a new member. Phone.downloadTopic then taps the topic card,
 * follows MusicMenuActivity and returns MainActivity's start intent. The test drains the main
 * looper and compares the video300 rows in VideoDataDB with the files on disk.
 */
package com.belnezo.spoz.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.VideoDataDB;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import standin.ApiServer;

/**
 * Choose and download a group: the topic card → MusicMenuActivity (one group) →
 * DownloadCommonAPI (testConnection → synchronizeVideoData) saves every video of the group from the
 * media host before MainActivity opens.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDownloadTest {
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
        // The nanoTime suffix gives each test its own account, so the server never sees the same
        // member twice.
        Phone.login("b2-" + System.nanoTime() + "@example.com");
    }

    @Test
    public void groupVideosAreSavedBeforeMainOpens() throws Exception {
        Intent main = Phone.downloadTopic(Phone.openTopicMenu().get(), "Free Moves");
        assertEquals("video300", main.getStringExtra("videoType"));
        shadowOf(Looper.getMainLooper()).idle(); // what the main thread runs before MainActivity is created

        VideoDataDB db = new VideoDataDB(Phone.app());
        List<VideoData> group = db.getDatasWhere("video_type=?", new String[]{"video300"});
        // This check runs while the helper is still open. The loop below only uses the group list
        // already read.
        assertTrue(db.getNoVideoData("video300").isEmpty());
        db.close();
        // The free group must have exactly two videos, and the loop checks each of them.
        assertEquals(2, group.size());
        for (VideoData video : group) {
            // Video paths are relative to filesDir. Comparing the file length with the stored size
            // also catches a download that stopped partway.
            File file = new File(Phone.app().getFilesDir(), video.getVideoPath());
            assertTrue(file + " of " + video.getVideoCode(), file.isFile());
            assertEquals(video.getVideo_size(), file.length());
        }
    }
}
