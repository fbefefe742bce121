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

/** D3: UploadCSVFilesIntentService writes the pending raw-data rows as CSV, sends them by FTP and reports them (set_spoz_rawdata_list). */
@RunWith(RobolectricTestRunner.class)
public class RawDataUploadTest {
    private static ApiServer api;
    private static FtpHost ftp;
    private static final String FILE = "1_1700000555000.csv";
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
        new File(ftp.home(), "trainingRawData/" + FILE).delete();

        // a finished session's raw data, as TrainingLocalActivity.saveAIRawData stores it
        ThirtyAI_RawData raw = new ThirtyAI_RawData();
        raw.setAccount("");
        raw.setMemberCode("1");
        raw.setFeatureRecords("0.00,1.5,9.8\n0.05,2.5,9.7\n");
        raw.setBody_parts("Hand");
        raw.setFile_name(FILE);
        raw.setTrainingCode(1700000555000L);
        raw.setVideoCode(3001);
        new ThirtyAI_RawDataDB(app).insertData(raw);
    }

    @After
    public void tearDown() {
        Global.IsTOP = false;
    }

    @Test
    public void pendingRowIsSentByFtpAndMarkedUploaded() throws Exception {
        Host.runService(new Intent(app, UploadCSVFilesIntentService.class));
        File uploaded = new File(ftp.home(), "trainingRawData/" + FILE);
        long end = System.currentTimeMillis() + 20000;
        while (!new ThirtyAI_RawDataDB(app).getUnUploadData().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        try {
            org.apache.commons.net.ftp.FTPClient c = new org.apache.commons.net.ftp.FTPClient();
            c.connect("127.0.0.1", 21);
            System.out.println("DBG login " + c.login("spoz", "spoz123") + " cwd " + c.changeWorkingDirectory("/trainingRawData") + " " + c.getReplyString());
            c.enterLocalPassiveMode();
            System.out.println("DBG store " + c.storeFile("x.csv", new java.io.ByteArrayInputStream("a".getBytes())) + " " + c.getReplyString());
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }
        System.out.println("DBG files " + java.util.Arrays.toString(new File(app.getFilesDir(), "trainingRawData").list()));
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            String st = java.util.Arrays.toString(e.getValue());
            if (st.contains("ftp") || st.contains("belnezo")) System.out.println("DBG thread " + e.getKey().getName() + " " + st.substring(0, Math.min(1500, st.length())));
        }
        assertTrue(new ThirtyAI_RawDataDB(app).getUnUploadData().isEmpty());
        String csv = new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8);
        assertEquals("\ufeff0.00,1.5,9.8\n0.05,2.5,9.7".replace("\n", System.lineSeparator()), csv);
    }

    @Test
    public void exhibitionModeSendsNothing() throws Exception {
        Global.ExhibitionMode = true;
        Host.runService(new Intent(app, UploadCSVFilesIntentService.class));
        Host.settle();
        assertEquals(1, new ThirtyAI_RawDataDB(app).getUnUploadData().size());
        assertFalse(new File(ftp.home(), "trainingRawData/" + FILE).exists());
    }
}
