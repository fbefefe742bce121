/*
 * End-to-end Robolectric tests of a streamed session on the TOP build. One ApiServer serves the
 * whole class, and each test starts from a granted location permission, the BLE feature and reset
 * Global flags. pairAndTrain registers a member and runs AllVideoDownloadService so the video
 * table holds video 3001. It then drives BluetoothActivity through the glove touch and the warning
 * dialog and starts TrainingStreamingActivity from the Intent that screen produced. The tests wait
 * on views and on nextScreen, then check the rows HistoryDataDB holds. Every controller opened
 * through start is torn down afterwards, and the globals are set back to build 0.
 */
package com.belnezo.spoz.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.belnezo.spoz.BluetoothActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TestApp;
import com.belnezo.spoz.TrainingResultActivity;
import com.belnezo.spoz.TrainingStreamingActivity;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.AllVideoDownloadService;
import com.belnezo.spoz.view.StreamingPlayerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.ApiServer;
import standin.GloveStandIn;
import standin.Host;

/**
 * Streamed training on the TOP build. BluetoothActivity pairs the glove stand-in and, on
 * "agree", starts TrainingStreamingActivity, which plays the HLS address that
 * VideoData.getTOPPlayUrl builds over the ijkplayer stand-in, scores the glove, counts down, saves
 * the workout in `history`, uploads it (set_workouts_records) and goes to the result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamingTrainingTest {
    /**
     * Also the key under which the early-end test registers a shorter media duration with
     * ShadowMediaPlayer.
     */
    private static final String STREAM = "http://127.0.0.1:18080/app/clip.mp4/playlist.m3u8";
    private static final String MAC = "F0:0D:00:00:00:41";
    private static ApiServer api;
    private Application app;
    private GloveStandIn glove;
    /**
     * Every controller created by start, so personalBuild can tear down any still alive.
     */
    private final List<ActivityController<?>> open = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        api = ApiServer.start(ApiServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        api.stop();
    }

    @Before
    public void topBuild() {
        Host.phone();
        app = RuntimeEnvironment.getApplication();
        // Robolectric grants no permissions and declares no features by default, so both are set
        // for the pairing path to run.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // the TOP flavour (R.string.spoz_type 2), as BaseActivity.setSPOZType sets it
        TestApp.setBuild(2, true, false, false);
        Global.baseProtocolList.clear();
        // Recording flag, video time, action level and daily task are static; they are reset so an
        // earlier session does not carry over.
        Global.BLERecordflag = false;
        Global.VideoTime = 0;
        Global.setCheckActionLevel(0);
        Parameter.setCloseDailyTask();
    }

    @After
    public void personalBuild() {
        for (ActivityController<?> c : open) {
            // Only controllers not yet destroyed go through pause, stop and destroy.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        // BLE links are dropped before the glove is removed.
        Global.DisconnectAllBLE();
        if (glove != null) glove.remove();
        MyVariable.SpozStatus = 0;
        Global.spoz_type = 0;
        Global.IsTOP = false;
    }

    /** A video as long as its video_time: it plays through, the glove scores, the record is saved and sent. */
    @Test
    public void playsTheStreamScoresTheGloveSavesUploadsAndShowsTheResult() throws Exception {
        // the player reads the playlist the API stand-in serves at the TOP address
        assertTrue(get(STREAM).contains("/media/clip.mp4"));

        TrainingStreamingActivity training = pairAndTrain();
        StreamingPlayerView player = training.findViewById(R.id.streamingPlayer);
        View countdownScreen = training.findViewById(R.id.prepare_ll);
        TextView countdown = training.findViewById(R.id.countdown_tv);
        TextView score = training.findViewById(R.id.p1score_tv);
        // The countdown screen is hidden once the pre-training countdown is over.
        TestApp.runUntil(() -> countdownScreen.getVisibility() == View.GONE);
        // the stream, started when prepared, goes on through the countdown (the second start() does not restart it)
        assertTrue(player.getCurrentDuration() > 1000);

        Intent next = nextScreen();
        assertEquals(TrainingResultActivity.class.getName(), next.getComponent().getClassName());
        // The remaining time must reach 00:00, or 00:01 to allow for a tick of timing slack.
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("00:0[01]"));   // played through
        assertTrue(score.getText().toString(), Integer.parseInt(score.getText().toString()) > 0);

        MemberDataDB memberDataDB = new MemberDataDB(app);
        int memberId = memberDataDB.getCurrentMember().getId();
        memberDataDB.close();
        HistoryDataDB historyDataDB = new HistoryDataDB(app);
        // Looks up this member's latest rows for video 3001, at most 10; exactly one means the
        // session saved once.
        List<HistoryData> rows = historyDataDB.getLatelyDatas(memberId, 3001, 10);
        assertEquals(1, rows.size());
        HistoryData row = rows.get(0);
        assertEquals(next.getLongExtra("trainCode", 0), row.getTrainingCode());
        assertEquals("Hand", row.getBody_parts());
        // 12 equals the video_time checked in pairAndTrain.
        assertEquals(12, row.getDuration());
        assertEquals(Integer.parseInt(score.getText().toString()), row.getScore());
        // set_workouts_records accepted it
        TestApp.runUntil(() -> historyDataDB.getDataWhere("upload=?", new String[]{"0"}).isEmpty());
        historyDataDB.close();
    }

    /** A stream that ends before its video_time ends the session there, with the record saved. */
    @Test
    public void aStreamThatEndsEarlyEndsTheSession() throws Exception {
        // MediaInfo(8000, 0) gives the stream an 8000 ms duration and no preparation delay, so it
        // ends 8 s into the 12 s video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(8000, 0));
        TrainingStreamingActivity training = pairAndTrain();
        TextView countdown = training.findViewById(R.id.countdown_tv);

        Intent next = nextScreen();
        assertEquals(TrainingResultActivity.class.getName(), next.getComponent().getClassName());
        // 12 s of video minus 8 s played leaves 4 s on the countdown when the session ends.
        assertEquals("00:04", countdown.getText().toString());   // 12 s video, 8 s played
        HistoryDataDB historyDataDB = new HistoryDataDB(app);
        // The row is found by the trainCode the result screen received, which links the saved
        // record to that screen.
        assertNotNull(historyDataDB.getDatasByTrainingCode(next.getLongExtra("trainCode", 0)));
        historyDataDB.close();
    }

    /**
     * On TOP from the auto-account and the catalogue as AllVideoDownloadService
     * stores it: the glove found, touched and agreed to in BluetoothActivity, then the streaming
     * screen it starts.
     */
    private TrainingStreamingActivity pairAndTrain() throws Exception {
        // Unlike PkResultTest, registration here must succeed, as the assertion two steps on
        // checks.
        ApiConnection.init(app);   // as BaseActivity.onCreate does
        AtomicReference<String> done = new AtomicReference<>();
        ApiConnection.setAddUser(app, "streaming@partner.example", "0912000000", new ApiConnection.OnGetTOPMemberListener() {
            @Override public void onRequestSuccess() { done.set("ok"); }
            @Override public void onRequestSuccessNewMember(String memberID) { done.set("ok"); }
            @Override public void onRequestFail(String msg) { done.set(msg); }
            @Override public void onNetworkOrServerFailed(String msg) { done.set(msg); }
        });
        TestApp.runUntil(() -> done.get() != null);
        assertEquals("ok", done.get());
        // The timestamp is zeroed so the download run starts from no earlier update time.
        Config.getInstance(app).setAllVideoLastUpdateTimesTamp(0);
        Host.runService(new Intent(app, AllVideoDownloadService.class).putExtra("DownloadWhat", 1));
        VideoDataDB videoDataDB = new VideoDataDB(app);
        ArrayList<VideoData> data = new ArrayList<>();
        // getData(3001) must find the video the service stored; otherwise the size check below
        // fails on it.
        data.add(videoDataDB.getData(3001));
        videoDataDB.close();
        // The 12 s length drives the expected duration and the 00:04 remaining time in the tests.
        assertEquals(12, data.get(0).getVideoTime());

        glove = GloveStandIn.install(MAC, "SPOZ");
        Intent intent = new Intent(app, BluetoothActivity.class)   // as MainActivity.goBluetooth passes it
                .putExtra("data", data).putExtra("from", "main").putExtra("titleName", "Free Moves")
                .putExtra("videoType", "video300");
        BluetoothActivity bluetooth = start(BluetoothActivity.class, intent);
        // Waits until the glove has received this exact frame before touching, so the touch
        // arrives after the app is listening.
        TestApp.runUntil(() -> glove.getReceivedFrames().contains("FB03A10001A2BF"));   // connected, touch mode
        glove.touch();
        // The touch leads to the warning dialog; its agree button is what starts training.
        TestApp.runUntil(() -> warningDialog() != null);
        warningDialog().findViewById(R.id.agree_tv).performClick();
        Intent training = nextScreen();
        // Agreeing both starts the streaming screen and finishes the pairing screen.
        assertTrue(bluetooth.isFinishing());
        assertEquals(TrainingStreamingActivity.class.getName(), training.getComponent().getClassName());
        // The Intent BluetoothActivity built is used as is, so its extras are the ones the app
        // really passes.
        return start(TrainingStreamingActivity.class, training);
    }

    private static Dialog warningDialog() {
        // The shown-dialog list can still hold dismissed dialogs, so only one still showing and
        // holding agree_tv counts.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.agree_tv) != null) return d;
        }
        return null;
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        open.add(controller);
        return controller.get();
    }

    /** Runs the main looper until the app starts its next screen. */
    private Intent nextScreen() throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the Intent it returns, so the first one found is kept in
        // next[0] and short-circuits later polls.
        TestApp.runUntil(() -> next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A non-200 response fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
