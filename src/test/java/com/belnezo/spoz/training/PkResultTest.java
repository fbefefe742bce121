/*
 * Robolectric tests for TrainingResultPK that rebuild the state a finished two-player session
 * leaves behind. Setup registers a member through ApiConnection and takes the first two catalogue
 * videos. It then inserts a HistoryData row for the first video and connects two BaseProtocol
 * instances, each with a player order and score, into Global.baseProtocolList. Each test builds
 * the activity from fromTraining() and asserts either on its views or on the next Intent it
 * starts. tearDown disconnects the protocols, removes the gloves and resets the static build
 * flags, because Global state outlives each test.
 */
package com.belnezo.spoz.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.belnezo.spoz.PrepareTrainingActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TestApp;
import com.belnezo.spoz.TrainingResultPK;
import com.belnezo.spoz.TrainingStreamingActivity;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.XyzData;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.BaseProtocol;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.ApiServer;
import standin.GloveStandIn;
import standin.Host;

/**
 * The PK result screen after a two-player session. It ranks the connected gloves by the scores
 * the training left on them, comments on the saved history row, counts down into the next video
 * of the list, and its replay button starts the same video again.
 */
@RunWith(RobolectricTestRunner.class)
public class PkResultTest {
    /**
     * Static, so one server on ApiServer.PORT answers every test in the class; it is started once
     * before them and stopped once after.
     */
    private static ApiServer api;
    /**
     * Filled by connectGlove and emptied of installed gloves in tearDown.
     */
    private final List<GloveStandIn> gloves = new ArrayList<>();
    private Application app;
    /**
     * Index 0 is the video the session trained on; index 1 is the one the countdown should move on
     * to.
     */
    private ArrayList<VideoData> videos;

    @BeforeClass
    public static void startServer() throws Exception {
        api = ApiServer.start(ApiServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        api.stop();
    }

    @Before
    public void twoPlayersAfterTraining() throws Exception {
        Host.phone();
        app = RuntimeEnvironment.getApplication();
        TestApp.setBuild(1, false, false, false);
        // Parameter and the Global lists are static, so they are cleared here to drop anything
        // another test left in them.
        Parameter.clear();
        Global.baseProtocolList.clear();
        Global.todayRecommendedCoursesList.clear();

        // a member (as the login leaves it) and two videos of the catalogue
        ApiConnection.init(app);
        // Holds "ok" or the failure message; runUntil only waits for a non-null value, so setup
        // goes on even if registration failed.
        AtomicReference<String> done = new AtomicReference<>();
        ApiConnection.setAddUser(app, "pk@partner.example", "0912000001", new ApiConnection.OnGetTOPMemberListener() {
            @Override public void onRequestSuccess() { done.set("ok"); }
            @Override public void onRequestSuccessNewMember(String memberID) { done.set("ok"); }
            @Override public void onRequestFail(String msg) { done.set(msg); }
            @Override public void onNetworkOrServerFailed(String msg) { done.set(msg); }
        });
        TestApp.runUntil(() -> done.get() != null);
        videos = new ArrayList<>();
        ApiConnection.getAllDownloadVideo(0, new ApiConnection.OnGetAllDownloadVideo() {
            // subList(0, 2) needs the catalogue to return at least two videos, and runUntil below
            // waits for exactly two.
            @Override public void onRequestSuccess(boolean statusOK, ArrayList<VideoData> data) { videos.addAll(data.subList(0, 2)); }
            @Override public void onRequestFail(String error) { }
            @Override public void onNetworkOrServerFailed(String error) { }
        });
        TestApp.runUntil(() -> videos.size() == 2);

        // what the training screen leaves: the history row, and the scores on the two gloves
        MemberDataDB memberDataDB = new MemberDataDB(app);
        // The history row is tied to the member that the registration just made current.
        int memberId = memberDataDB.getCurrentMember().getId();
        memberDataDB.close();
        HistoryData row = new HistoryData();
        row.setMemberId(memberId);
        row.setTrainingCode(-1);
        row.setVideoCode(videos.get(0).getVideoCode());
        row.setCorrect(35f);
        row.setCalories(1.5f);
        row.setScore(40);
        row.setResultScore(40);
        row.setLivePath("");
        // One XyzData list serves all four sensor fields of the row.
        ArrayList<XyzData> sensor = new ArrayList<>();
        sensor.add(new XyzData("120.0", "80.0", "60.0"));
        row.setMaxGsensor(sensor);
        row.setMaxGyroscope(sensor);
        row.setAvgGsensor(sensor);
        row.setAvgGyroscope(sensor);
        HistoryDataDB historyDataDB = new HistoryDataDB(app);
        historyDataDB.insertData(row);
        historyDataDB.close();
        // Glove 1P scores 10 and 2P scores 30, so ranking by score puts 2P first with 30 and 1P
        // second with 10.
        connectGlove("F0:0D:00:00:00:11", 1, 10);
        connectGlove("F0:0D:00:00:00:12", 2, 30);
        // Two-player mode, which both tests expect to see back as the "player" extra, 2.
        MyVariable.playerMode = 2;
    }

    @After
    public void tearDown() {
        // Iterates over a copy, so the loop does not depend on whether disconnect changes the
        // global list.
        for (BaseProtocol p : new ArrayList<>(Global.baseProtocolList)) p.disconnect();
        for (GloveStandIn g : gloves) g.remove();
        Global.baseProtocolList.clear();
        // The replay test sets these to the TOP values; resetting them keeps that setting out of
        // later tests.
        Global.spoz_type = 0;
        Global.IsTOP = false;
    }

    @Test
    public void ranksThePlayersAndCountsDownToTheNextVideo() throws Exception {
        ActivityController<TrainingResultPK> controller = Robolectric.buildActivity(TrainingResultPK.class, fromTraining()).setup();
        TrainingResultPK pk = controller.get();

        // 2P scored more: first seat
        assertEquals("2P", text(pk, R.id.p1_text));
        assertEquals("1P", text(pk, R.id.p2_text));
        assertTrue(text(pk, R.id.textViewsScoreOne).startsWith("30 "));
        assertTrue(text(pk, R.id.textViewsScoreTwo).startsWith("10 "));
        // correct 35 of the saved row
        assertEquals(pk.getString(R.string.you_are_the_champion), text(pk, R.id.comment_tv));

        // ten seconds later the list goes on with the second video, same players
        TestApp.runUntil(() -> text(pk, R.id.next_video_tv).equals("9 " + pk.getString(R.string.word_nexttraining)));
        TestApp.runUntil(pk::isFinishing);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PrepareTrainingActivity.class.getName(), next.getComponent().getClassName());
        // The remaining list holds only the unplayed video: the two-entry list minus videos[0]
        // leaves one entry, videos[1].
        ArrayList<?> data = (ArrayList<?>) next.getSerializableExtra("data");
        assertEquals(1, data.size());
        assertEquals(videos.get(1).getVideoCode(), ((VideoData) data.get(0)).getVideoCode());
        assertEquals(2, next.getIntExtra("player", 0));
        controller.pause().stop().destroy();
    }

    @Test
    public void replayOnTheTopBuildStreamsTheSameList() throws Exception {
        // Set before the activity is built so that the replay button takes the streaming path.
        Global.spoz_type = 2;
        Global.IsTOP = true;
        ActivityController<TrainingResultPK> controller = Robolectric.buildActivity(TrainingResultPK.class, fromTraining()).setup();

        controller.get().findViewById(R.id.replay_tv).performClick();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TrainingStreamingActivity.class.getName(), next.getComponent().getClassName());
        // Replay passes both videos, whereas the countdown path drops the one already played.
        assertEquals(2, ((ArrayList<?>) next.getSerializableExtra("data")).size());
        assertEquals(2, next.getIntExtra("player", 0));
        controller.pause().stop().destroy();
    }

    /** The extras TrainingLocalActivity/TrainingStreamingActivity.goTrainingResult pass. */
    private Intent fromTraining() {
        // videoType comes from the first video, the one the saved history row refers to.
        return new Intent(app, TrainingResultPK.class)
                .putExtra("data", new ArrayList<>(videos)).putExtra("from", "main").putExtra("IsCourse", false)
                .putExtra("videoType", videos.get(0).getVideoType()).putExtra("titleName", "Free Moves");
    }

    /** A glove paired and connected as BluetoothActivity leaves it, with the score a training gave it. */
    private void connectGlove(String mac, int order, int score) throws Exception {
        gloves.add(GloveStandIn.install(mac, "SPOZ"));
        // Each glove gets its own protocol; adding it to Global.baseProtocolList is what makes it
        // visible to the result screen.
        BaseProtocol protocol = new BaseProtocol(app, false, true);
        protocol.setMacAddress(mac);
        Global.baseProtocolList.add(protocol);
        protocol.connect(mac, 1);
        // Order and score are set only after the connection is up.
        TestApp.runUntil(protocol::isConnected);
        protocol.setPlayerOrder(order);
        protocol.setPlayerScore(score);
    }

    private static String text(TrainingResultPK pk, int id) {
        // Assumes the view with this id is a TextView; any other view type throws
        // ClassCastException.
        return ((TextView) pk.findViewById(id)).getText().toString();
    }
}
