package com.belnezo.spoz.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belnezo.spoz.TestApp;
import com.belnezo.spoz.db.SamplingDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.UploadCSVFilesIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.Host;

/** Background workers: UploadCSVFilesIntentService with DELETE, and sampling data from assets/sampling.csv. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkersTest {

    @Test
    public void uploadWithDeleteOnlyRemovesTheRawDataFolder() throws Exception {
        Host.phone();
        Application app = RuntimeEnvironment.getApplication();
        // The flag is static and could be left on by another test.
        Global.ExhibitionMode = false;
        File dir = new File(app.getFilesDir(), "trainingRawData");
        // mkdirs returns false when the folder already exists, so this also checks the starting
        // state.
        assertTrue(dir.mkdirs());

        Host.runService(new Intent(app, UploadCSVFilesIntentService.class).putExtra("DELETE", true));

        assertFalse(dir.exists());
        assertNull(shadowOf(app).getNextStartedService());   // no upload started; no server is running
    }

    @Test
    public void samplingLevelsAreLoadedOnceThenPatchedOnce() {
        Host.phone();
        TestApp.setBuild(4, false, true, true);   // TopicMenu loads sampling data on the 30-player build only
        Application app = RuntimeEnvironment.getApplication();
        Config config = Config.getInstance(app);
        // Version 0 together with no OBB copy forces the first-start path.
        config.setSAMPLING_VERSION(0);
        new File(app.getObbDir(), "sampling.csv").delete();   // a first start: no copy left by an earlier test

        MyVariable.checkSampleData(app);   // first start: assets → OBB copy → SamplingDB
        assertTrue(new File(app.getObbDir(), "sampling.csv").exists());
        // These levels come from assets/sampling.csv through the OBB copy.
        assertEquals(2, level(app, 101));
        assertEquals(3, level(app, 103));
        assertEquals(5, level(app, 302));

        MyVariable.checkSampleData(app);   // later start: the one-time update of video 103
        // The update runs once: video 103 goes from 3 to 6 and the version goes from 0 to 1.
        assertEquals(6, level(app, 103));
        assertEquals(1, config.getSAMPLING_VERSION());

        MyVariable.checkSampleData(app);   // nothing more: the CSV is not loaded again
        assertEquals(6, level(app, 103));
        // A video code absent from the CSV reads as level 0.
        assertEquals(0, level(app, 999));
    }

    private static int level(Application app, int videoCode) {
        SamplingDB db = new SamplingDB(app);
        int level = db.getVideoSampleLevel(videoCode);
        db.close();
        return level;
    }
}
