/*
 * Covers HistoryActivity against a local ApiServer: syncing records both ways, opening one record
 * per row and replaying a video. Each test logs in a fresh account, and record() builds a
 * HistoryData for that member with fixed duration, score and times. Records reach the server by
 * direct form posts, and the server is read back with get_workouts_records. The sync runs 500 ms
 * after setup, so counts are checked before and after settle(). The replay tests click a row's
 * button and either poll for BluetoothActivity after the video download or expect the paid-area
 * alert when there is no contract.
 */
package com.belnezo.spoz.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.BluetoothActivity;
import com.belnezo.spoz.HistoryActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TestApp;
import com.belnezo.spoz.TrainingResultActivity;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.XyzData;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.protocol.Global;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;

import standin.ApiServer;
import standin.Host;

/** History and its sync with the server (synchronizeHistory), replay behind VideoDataDB.getVideoTypeIsPayState. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Shared by the class, so server records persist between tests; the unique account keeps them
     * apart.
     */
    private static ApiServer api;
    private Application app;
    private String account;
    private MemberData member;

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
        Host.phone();
        app = RuntimeEnvironment.getApplication();
        ApiConnection.init(app);
        TestApp.setBuild(1, false, false, false);
        // Global.ExhibitionMode is static and other tests change it, so it is reset for each test.
        Global.ExhibitionMode = false;
        login("history" + System.nanoTime() + "@example.com");
    }

    @Test
    public void syncAddsServerRecordsToOpenList() throws Exception {
        new HistoryDataDB(app).insertData(record(3001, 1_700_000_222_000L));
        new HistoryDataDB(app).insertData(record(3002, 1_700_000_333_000L));
        // trained on another phone: the record is on the server only
        post("set_workouts_records", "app_name=spoz&email=" + URLEncoder.encode(account, StandardCharsets.UTF_8)
                + "&training_code=1700000111000&video_code=3001&difficulty=1&duration=120&correct=90&calories=5&score=80"
                + "&result_score=80&start_time=2026-01-02+10:00:00&end_time=2026-01-02+10:02:00&is_individual=1&body_parts=Hand");
        // Before settle() only the two local records are listed; the server's record arrives with
        // the delayed sync.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        Host.settle();   // the sync runs 500 ms after setup

        assertEquals(3, list.getAdapter().getItemCount());
        // The downloaded record is stored under the current member's id and marked as uploaded, so
        // it is not sent back.
        HistoryData stored = new HistoryDataDB(app).getDatasByTrainingCode(1_700_000_111_000L);
        assertEquals(member.getId(), stored.getMemberId());
        assertTrue(stored.isUpload());
    }

    @Test
    public void unsentLocalRecordIsUploaded() throws Exception {
        // This record's member id matches no member row, unlike the second record, which belongs
        // to the logged-in member.
        HistoryData orphan = record(3001, 1_700_000_111_000L);
        orphan.setMemberId(member.getId() + 1000);   // its member row was removed
        orphan.setUpload(false);
        new HistoryDataDB(app).insertData(orphan);
        HistoryData local = record(3002, 1_700_000_222_000L);
        local.setUpload(false);
        new HistoryDataDB(app).insertData(local);

        Robolectric.buildActivity(HistoryActivity.class).setup();
        Host.settle();

        // An empty last_time asks for all the account's records; only training code 1700000222000
        // is there, so only the current member's unsent record was uploaded.
        String reply = post("get_workouts_records", "email=" + URLEncoder.encode(account, StandardCharsets.UTF_8) + "&last_time=");
        assertEquals(1, new JSONObject(reply).getJSONArray("data").length());
        assertEquals(1700000222000L, new JSONObject(reply).getJSONArray("data").getJSONObject(0).getLong("training_code"));
    }

    @Test
    public void eachRowOpensItsOwnRecord() throws Exception {
        // Stores video 3002 for the result screens opened below, using the server's base URL.
        TestApp.storeVideo3002(app, api.baseUrl());
        ArrayList<XyzData> sensor = new ArrayList<>();
        sensor.add(new XyzData("0.0", "0.0", "0.0"));
        // Two records of 3002 whose training codes differ by their score, so each is a separate
        // record; the one scored 17 has an empty start time.
        for (int score : new int[]{17, 88}) {
            HistoryData h = record(3002, 1_700_000_555_000L + score);
            h.setScore(score);
            h.setMaxGsensor(sensor);
            h.setMaxGyroscope(sensor);
            h.setAvgGsensor(sensor);
            h.setAvgGyroscope(sensor);
            if (score == 17) h.setStartTime("");   // a record without its start time
            new HistoryDataDB(app).insertData(h);
        }

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().visible().get();
        RecyclerView list = history.findViewById(R.id.recycler);
        // Exact 1080 × 1920 specs let both rows be laid out, so getChildAt finds them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Row 0 is expected to show 88 and row 1 to show 17. The loop clicks the last row first,
        // and each click must pass exactly one record whose score reaches the result screen.
        String[] scores = {"88", "17"};
        for (int row = 1; row >= 0; row--) {
            list.getChildAt(row).performClick();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(1, ((ArrayList<?>) next.getSerializableExtra("data")).size());
            TrainingResultActivity result = Robolectric.buildActivity(TrainingResultActivity.class, next).setup().get();
            assertEquals(scores[row], ((TextView) result.findViewById(R.id.scores_tv)).getText().toString());
        }
    }

    @Test
    public void replayOfFreeVideoDownloadsItAndOpensBluetooth() throws Exception {
        TestApp.loadCatalogue(app);
        new HistoryDataDB(app).insertData(record(3001, 1_700_000_333_000L));

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().visible().get();
        replayFirstRow(history);

        Intent next = null;
        long end = System.currentTimeMillis() + 30000;
        // The video file is missing, so the replay downloads it before starting the next screen;
        // polls for up to 30 s.
        while (next == null && System.currentTimeMillis() < end) {   // video file missing: download, then go on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no screen after replay", next);
        assertEquals(BluetoothActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("history", next.getStringExtra("from"));
        @SuppressWarnings("unchecked")
        ArrayList<VideoData> data = (ArrayList<VideoData>) next.getSerializableExtra("data");
        // The replayed video is the last entry of "data", and its file must exist after the
        // download.
        assertEquals(3001, data.get(data.size() - 1).getVideoCode());
        assertTrue(data.get(data.size() - 1).getIsVideoPathExist());
    }

    @Test
    public void replayOfPaidVideoWithoutContractIsRefused() throws Exception {
        TestApp.loadCatalogue(app);
        new HistoryDataDB(app).insertData(record(4001, 1_700_000_444_000L));

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().visible().get();
        replayFirstRow(history);
        Host.settle();

        // A refused paid replay starts no screen and shows favorite_paid_special_area instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(app.getString(R.string.favorite_paid_special_area), shadowOf(alert).getMessage().toString());
    }

    // ---- setup as the app does it ----

    /** The web login (ApiServer's page and redirect), then what LoginActivity does with the redirect. */
    private void login(String email) throws Exception {
        account = ApiEncrypt.encryptData(email);
        member = TestApp.loginMember(app, email, "&name=Runner&birthday=2000-01-01&sex=1&height=170&weight=60");
    }

    /**
     * Every record is uploaded by default; tests clear setUpload or change the score and start
     * time where they need to.
     */
    private HistoryData record(int videoCode, long trainingCode) {
        HistoryData h = new HistoryData();
        h.setMemberId(member.getId());
        h.setTrainingCode(trainingCode);
        h.setVideoCode(videoCode);
        h.setDuration(120);
        h.setScore(80);
        h.setStartTime("2026-01-02 10:00:00");
        h.setEndTime("2026-01-02 10:02:00");
        h.setUpload(true);
        return h;
    }

    private static void replayFirstRow(HistoryActivity history) {
        RecyclerView list = history.findViewById(R.id.recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        // The id lookup relies on the adapter giving the button its row position, 0 for the first
        // row.
        row.findViewById(0).performClick();   // HistoryAdapter gives the replay button its row position as id
    }

    /**
     * Posts a URL-encoded form to /spoz/api/<endpoint> and returns the whole reply via the "\\A"
     * delimiter, or "" for an empty body; an HTTP error status makes getInputStream throw.
     */
    private String post(String endpoint, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(api.baseUrl() + "/spoz/api/" + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner s = new Scanner(c.getInputStream(), StandardCharsets.UTF_8).useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
