package com.belnezo.spoz.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belnezo.spoz.TestApp;
import com.belnezo.spoz.TrainingResultActivity;
import com.belnezo.spoz.TrainingStreamingActivity;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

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
import standin.Host;

/**
 * B7: streamed training on the TOP build. TrainingStreamingActivity plays the HLS address that
 * VideoData.getTOPPlayUrl builds over the ijkplayer stand-in, counts down, saves the workout in
 * `history`, uploads it (set_workouts_records) and goes to the result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamingTrainingTest {
    private static final String STREAM = "http://127.0.0.1:18080/app/clip.mp4/playlist.m3u8";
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
    public void topBuild() {
        Host.phone();
        // the TOP flavour (R.string.spoz_type 2), as BaseActivity.setSPOZType sets it
        TestApp.setBuild(2, true, false, false);
        Global.baseProtocolList.clear();
        Global.VideoTime = 0;
    }

    @After
    public void personalBuild() {
        Global.spoz_type = 0;
        Global.IsTOP = false;
    }

    @Test
    public void playsTheStreamSavesUploadsAndShowsTheResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the TOP auto-account (A4) and the pre-downloaded catalogue (C4) the job starts from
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
        List<VideoData> videos = new ArrayList<>();
        ApiConnection.getAllDownloadVideo(0, new ApiConnection.OnGetAllDownloadVideo() {
            @Override public void onRequestSuccess(boolean statusOK, ArrayList<VideoData> data) { videos.addAll(data); }
            @Override public void onRequestFail(String error) { }
            @Override public void onNetworkOrServerFailed(String error) { }
        });
        TestApp.runUntil(() -> !videos.isEmpty());
        VideoDataDB videoDataDB = new VideoDataDB(app);
        videoDataDB.insertMultipleData(new ArrayList<>(videos));
        VideoData video = videoDataDB.getData(3001);
        videoDataDB.close();

        // the player reads the playlist the API stand-in serves at the TOP address
        assertTrue(get(STREAM).contains("/media/clip.mp4"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(2000, 0));

        // as BluetoothActivity.goTraining starts it on TOP/OTT
        ArrayList<VideoData> data = new ArrayList<>();
        data.add(video);
        Intent intent = new Intent(app, TrainingStreamingActivity.class)
                .putExtra("data", data).putExtra("from", "main").putExtra("titleName", "Free Moves")
                .putExtra("videoType", video.getVideoType()).putExtra("IsCourse", false)
                .putExtra("player", 1).putExtra("bodyPart", "Hand");
        MyVariable.playerMode = 1;
        ActivityController<TrainingStreamingActivity> controller =
                Robolectric.buildActivity(TrainingStreamingActivity.class, intent).setup();

        // countdown (5 s), the stream, then the finish animation saves and leaves
        TestApp.runUntil(() -> controller.get().isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TrainingResultActivity.class.getName(), next.getComponent().getClassName());

        MemberDataDB memberDataDB = new MemberDataDB(app);
        int memberId = memberDataDB.getCurrentMember().getId();
        memberDataDB.close();
        HistoryDataDB historyDataDB = new HistoryDataDB(app);
        List<HistoryData> rows = historyDataDB.getLatelyDatas(memberId, 3001, 10);
        assertEquals(1, rows.size());
        assertEquals(next.getLongExtra("trainCode", 0), rows.get(0).getTrainingCode());
        assertEquals("Hand", rows.get(0).getBody_parts());
        // set_workouts_records accepted it
        TestApp.runUntil(() -> historyDataDB.getDataWhere("upload=?", new String[]{"0"}).isEmpty());
        historyDataDB.close();
        controller.pause().stop().destroy();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
