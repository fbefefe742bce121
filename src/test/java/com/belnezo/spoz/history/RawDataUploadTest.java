/*
 * Checks that the raw-data upload service writes a pending row's feature records to a CSV file,
 * sends it to the local FTP host under trainingRawData and then marks the row uploaded, and that
 * exhibition mode leaves both the row and the FTP folder untouched. Both servers start once for
 * the class and are shared by the two tests. setUp resets the static Global flags, deletes any
 * earlier copy of the file and inserts exactly one pending row, so each test starts from the same
 * state.
 */
package com.belnezo.spoz.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.ThirtyAI_RawData;
import com.belnezo.spoz.db.ThirtyAI_RawDataDB;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.UploadCSVFilesIntentService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import standin.ApiServer;
import standin.FtpHost;
import standin.Host;

/** UploadCSVFilesIntentService writes the pending raw-data rows as CSV, sends them by FTP and reports them (set_spoz_rawdata_list). */
@RunWith(RobolectricTestRunner.class)
public class RawDataUploadTest {
    /**
     * Shared by both tests; created once in startServers on a fixed port and stopped after the
     * last test.
     */
    private static ApiServer api;
    private static FtpHost ftp;
    /**
     * Same name as the row's file_name; it also carries the row's member code 1 and training code
     * 1700000555.
     */
    private static final String FILE = "1_1700000555.csv";
    private Application app;

    @BeforeClass
    public static void startServers() throws Exception {
        api = ApiServer.start(ApiServer.PORT);
        ftp = FtpHost.start(FtpHost.PORT);
    }

    @AfterClass
    public static void stopServers() {
        ftp.stop();
        api.stop();
    }

    @Before
    public void setUp() {
        Host.phone();
        app = RuntimeEnvironment.getApplication();
        ApiConnection.init(app);
        Global.IsCommunity = false;
        Global.ExhibitionMode = false;
        Global.IsTOP = true;   // a set-top box: testConnection (google.com) is skipped
        // Without this delete, a file left by an earlier run would let the read succeed, and
        // exhibitionModeSendsNothing would fail.
        new File(ftp.home(), "trainingRawData/" + FILE).delete();

        // a finished session's raw data, as TrainingLocalActivity.saveCSVRecord stores it (training code in seconds)
        ThirtyAI_RawData raw = new ThirtyAI_RawData();
        raw.setAccount("");
        raw.setMemberCode("1");
        // Each record ends with a newline; the expected file keeps the line break between records
        // but drops the trailing one.
        raw.setFeatureRecords("0.00,1.5,9.8\n0.05,2.5,9.7\n");
        raw.setBody_parts("Hand");
        raw.setFile_name(FILE);
        raw.setTrainingCode(1700000555L);
        raw.setVideoCode(3001);
        // This leaves one row in getUnUploadData, which the exhibition test counts.
        new ThirtyAI_RawDataDB(app).insertData(raw);
    }

    @After
    public void tearDown() {
        // IsTOP is static, so it is reset here to keep it from leaking into later test classes.
        Global.IsTOP = false;
    }

    @Test
    public void pendingRowIsSentByFtpAndMarkedUploaded() throws Exception {
        Host.runService(new Intent(app, UploadCSVFilesIntentService.class));
        // Gives the upload at most 20000 ms of wall-clock time.
        long end = System.currentTimeMillis() + 20000;
        while (!new ThirtyAI_RawDataDB(app).getUnUploadData().isEmpty() && System.currentTimeMillis() < end) {
            // Advances the main looper by 200 ms so posted callbacks run, then sleeps 50 ms real
            // time for work on other threads; the loop ends as soon as no row is pending.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertTrue("row not marked uploaded", new ThirtyAI_RawDataDB(app).getUnUploadData().isEmpty());
        File uploaded = new File(ftp.home(), "trainingRawData/" + FILE);
        String csv = new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8);
        assertEquals("\ufeff0.00,1.5,9.8" + System.lineSeparator() + "0.05,2.5,9.7", csv);
    }

    @Test
    public void exhibitionModeSendsNothing() throws Exception {
        // Set after setUp, which cleared it, and before the service starts, so the service sees
        // it.
        Global.ExhibitionMode = true;
        Host.runService(new Intent(app, UploadCSVFilesIntentService.class));
        Host.settle();
        // One row is still pending, so nothing was marked uploaded.
        assertEquals(1, new ThirtyAI_RawDataDB(app).getUnUploadData().size());
        assertFalse(new File(ftp.home(), "trainingRawData/" + FILE).exists());
    }
}
