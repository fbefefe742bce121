/*
 * Runs AllVideoDownloadService with DownloadWhat=1 directly against the local ApiServer. It checks
 * the catalogue rows, their pictures, the feature files and the saved update time. setUp sets the
 * TOP and exhibition flags, resets the saved update time to 0 and initialises ApiConnection before
 * any service runs, so each test starts from an empty catalogue request. The first test also runs
 * the service again once the data is current. The second test turns exhibition mode on and expects
 * no rows.
 */
package com.belnezo.spoz.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoFeatureDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.AllVideoDownloadService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.ApiServer;
import standin.Host;

/** LogoActivity's AllVideoDownloadService(DownloadWhat=1) on TOP/OTT: get_all_video into VideoDataDB, pictures and features into files/. */
@RunWith(RobolectricTestRunner.class)
public class AllVideoDownloadTest {
    private static ApiServer api;
    /**
     * A new Application reference is taken for each test.
     */
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        api = ApiServer.start(ApiServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        api.stop();
    }

    @Before
    public void setUp() {
        Host.phone();
        app = RuntimeEnvironment.getApplication();
        // Global flags are static, so both are set here on every test instead of keeping a value
        // left by another test. exhibitionModeDownloadsNothing sets ExhibitionMode to true, and
        // this line resets it.
        Global.IsTOP = true;
        Global.ExhibitionMode = false;
        // A saved update time of 0 makes the first run fetch the whole catalogue. After that run,
        // the saved value must equal the time the server sent.
        Config.getInstance(app).setAllVideoLastUpdateTimesTamp(0);
        ApiConnection.init(app);   // as LogoActivity's BaseActivity.onCreate does before the service starts
    }

    @Test
    public void downloadsCatalogueWithPicturesAndFeatures() throws Exception {
        runService();

        VideoDataDB videos = new VideoDataDB(app);
        // Each picture path is built from the row's pk: a row with pk 12 gets "videoData/12.png".
        // The file must exist with at least one byte.
        for (int code : new int[]{3001, 3002, 4001}) {
            VideoData v = videos.getData(code);
            assertEquals("videoData/" + v.getPk() + ".png", v.getPicturePath());
            assertTrue(new File(app.getFilesDir(), v.getPicturePath()).length() > 0);
        }
        VideoFeatureDB features = new VideoFeatureDB(app);
        assertEquals(2, features.getViedoFeatureByVideoCode(3001).size());   // Hand and Foot
        assertTrue(features.getFeatureBy_video_code(3001).isEmpty());       // none left without a file
        for (VideoFeature f : features.getViedoFeatureByVideoCode(3001)) {
            assertTrue(f.getPath(), new File(app.getFilesDir(), f.getPath()).length() > 0);
        }
        assertEquals(1700000000L, (long) Config.getInstance(app).getAllVideoLastUpdateTimesTamp());

        // up to date: the server answers 1007 and a later run (flag released) changes nothing
        runService();
        runService();
        assertEquals(1700000000L, (long) Config.getInstance(app).getAllVideoLastUpdateTimesTamp());
    }

    @Test
    public void exhibitionModeDownloadsNothing() throws Exception {
        Global.ExhibitionMode = true;
        runService();
        // getData gives null for a code that was never stored, so no catalogue row was written.
        assertNull(new VideoDataDB(app).getData(3001));
    }

    /**
     * Runs the service once with DownloadWhat=1, then settles the work it queued, so the checks
     * see the finished result.
     */
    private void runService() throws Exception {
        Host.runService(new Intent(app, AllVideoDownloadService.class).putExtra("DownloadWhat", 1));
        Host.settle();
    }
}
