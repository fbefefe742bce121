/*
 * Plays a whole community game under Robolectric. setAddUser creates the account and its current
 * member, a video row is stored, the member is bound to the current group with the glove's MAC,
 * and GloveStandIn advertises that glove. The test builds each started screen in turn from the
 * intent the previous one started: pairing, countdown, game, result. Global, GlobalCommunity and
 * Parameter are static, so they are reset before and after the test. runUntil advances the main
 * looper 10 ms at a time against a 30 s wall-clock limit, and runUntilStarted uses it to catch the
 * next activity intent.
 */
package com.belnezo.spoz.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.belnezo.spoz.BluetoothActivityCommunity;
import com.belnezo.spoz.PrepareTrainingActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TestApp;
import com.belnezo.spoz.TrainingActivityCommunity;
import com.belnezo.spoz.TrainingResultActivityCommunity;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.BindPlayerData;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.protocol.GlobalCommunity;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.ApiServer;
import standin.GloveStandIn;
import standin.Host;

/**
 * The game: on the community 30-player build the paired group plays TrainingActivityCommunity
 * with the extras PrepareTrainingActivity passes; the bound glove's advertised sensor data score
 * the player (GlobalCommunity), the end saves one history row per player (insertDataThirty), sends
 * them (synchronizeThirtyCommunity) and TrainingResultActivityCommunity shows the players' results.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityGameTest {
    /**
     * Must be the same in bindToCurrentGroup and GloveStandIn.install for the glove to be matched
     * to the member.
     */
    private static final String MAC = "F0:0D:00:00:00:32";
    /**
     * Must equal the code of the stored video; the saved history row is checked against it.
     */
    private static final int VIDEO_CODE = 3002;
    /**
     * In seconds: seekTo(VIDEO_TIME * 1000) jumps to 30000 ms, the video's end.
     */
    private static final int VIDEO_TIME = 30;
    private static ApiServer api;
    private Application app;
    private GloveStandIn glove;
    /**
     * Every screen built through start(), so tearDown can destroy those still alive.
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
    public void community30Build() {
        Host.phone();
        app = RuntimeEnvironment.getApplication();
        // R.string.spoz_type 4, as BaseActivity.setSPOZType sets it
        TestApp.setBuild(4, false, true, true);
        // Clears static state that earlier tests in the same JVM may have left behind.
        Global.VideoTime = 0;
        Parameter.clear();
        Global.baseProtocolList.clear();
        GlobalCommunity.setReleaseSpace();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : open) {
            try {
                // Screens that finished on their own are usually destroyed already; isDestroyed
                // skips them.
                if (!c.get().isDestroyed()) c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen that already left
            }
        }
        // Removed so no later test sees this glove advertising.
        if (glove != null) glove.remove();
        // Puts the static flags back to a non-community build for the next test class.
        GlobalCommunity.setDisconnected();
        GlobalCommunity.setReleaseSpace();
        Global.baseProtocolList.clear();
        Global.VideoTime = 0;
        Global.spoz_type = 0;
        Global.IsCommunity = false;
        Global.IsCommunity30 = false;
    }

    @Test
    public void groupPlaysScoresSavesSendsAndShowsResults() throws Exception {
        // Runs first, because it calls ApiConnection.init and creates the member that the binding
        // and the history row refer to.
        MemberData member = communityMember();
        ArrayList<VideoData> videos = new ArrayList<>();
        videos.add(TestApp.storeVideo3002(app, api.baseUrl()));   // the catalogue's video 3002 as a finished download stores it
        TestApp.bindToCurrentGroup(app, member, MAC);
        // Declares BLE support on the shadow PackageManager before the pairing screen is built.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        glove = GloveStandIn.install(MAC, "SP01");

        // Pairing as MainActivity starts it, then the countdown's hand-over
        Intent intent = new Intent(app, BluetoothActivityCommunity.class)
                .putExtra("videoType", "video300").putExtra("titleName", "Free Moves")
                .putExtra("data", videos).putExtra("from", "main");
        start(BluetoothActivityCommunity.class, intent);
        // The confirmation opens once the bound member's glove is found; clicking agree_tv then
        // starts the countdown.
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.agree_tv).performClick();
        // The countdown's own next start is the game screen, caught on the following line.
        start(PrepareTrainingActivity.class, runUntilStarted());
        Intent training = runUntilStarted();
        assertEquals(TrainingActivityCommunity.class.getName(), training.getComponent().getClassName());

        // the game: the glove's advertisements score its player while the video plays
        TrainingActivityCommunity game = start(TrainingActivityCommunity.class, training);
        // Index 0 is the single player the pairing put in GlobalCommunity.
        BindPlayerData player = GlobalCommunity.getBindPlayerData().get(0);
        // The score rises above 0 only after the glove's advertisements are scored during play.
        runUntil(() -> player.getPlayerScore() > 0);
        VideoView videoView = game.findViewById(R.id.videoView);
        videoView.seekTo(VIDEO_TIME * 1000);                             // the video reaches its end
        // Reaching the video's end makes the game start the result screen.
        Intent resultIntent = runUntilStarted();
        assertEquals(TrainingResultActivityCommunity.class.getName(), resultIntent.getComponent().getClassName());

        // one history row for the player, with the game's score, sent through the API
        long trainCode = resultIntent.getLongExtra("trainCode", 0);
        HistoryDataDB historyDB = new HistoryDataDB(app);
        String[] args = {String.valueOf(trainCode)};
        ArrayList<HistoryData> rows = historyDB.getDataWhere("training_code=?", args);
        // Exactly one row, since the group has one player.
        assertEquals(1, rows.size());
        assertEquals(member.getId(), rows.get(0).getMemberId());
        assertEquals(VIDEO_CODE, rows.get(0).getVideoCode());
        // Both sides are cast to int, so any fraction on either side is dropped before comparing.
        assertEquals((int) player.getPlayerScore(), (int) rows.get(0).getScore());
        assertEquals("Hand", rows.get(0).getBody_parts());
        // isUpload turns true once the server accepts the send, which happens after the screen
        // change, so it is polled.
        runUntil(() -> historyDB.getDataWhere("training_code=?", args).get(0).isUpload());
        historyDB.close();

        // the result page lists the player with the score
        TrainingResultActivityCommunity result = start(TrainingResultActivityCommunity.class, resultIntent);
        ViewPager pager = result.findViewById(R.id.view_pager);
        // textPoint only exists once the pager's adapter has built its page, so both are awaited.
        runUntil(() -> pager.getAdapter() != null && result.findViewById(R.id.textPoint) != null);
        assertEquals(member.getName_Decode(), ((TextView) result.findViewById(R.id.textUser)).getText().toString());
        // The text must match String.valueOf of the score's own type, including its formatting.
        assertEquals(String.valueOf(player.getPlayerScore()), ((TextView) result.findViewById(R.id.textPoint)).getText().toString());
    }

    /** The community account and its member, as CommunityPairingTest makes them (setAddUser). */
    private MemberData communityMember() throws Exception {
        // init must come before setAddUser, which posts to the server and answers through the
        // listener.
        ApiConnection.init(app);
        // Holds "ok" or the failure message; any non-null value ends the wait, so a failure
        // surfaces later rather than as a timeout.
        AtomicReference<String> done = new AtomicReference<>();
        ApiConnection.setAddUser(app, "game@partner.example", "0912000032", new ApiConnection.OnGetTOPMemberListener() {
            @Override public void onRequestSuccess() { done.set("ok"); }
            @Override public void onRequestSuccessNewMember(String memberID) { done.set("ok"); }
            @Override public void onRequestFail(String msg) { done.set(msg); }
            @Override public void onNetworkOrServerFailed(String msg) { done.set(msg); }
        });
        runUntil(() -> done.get() != null);
        MemberDataDB memberDataDB = new MemberDataDB(app);
        // The member setAddUser stored locally and made current.
        MemberData member = memberDataDB.getCurrentMember();
        memberDataDB.close();
        return member;
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        // Recorded so tearDown can destroy it.
        open.add(controller);
        return controller.get();
    }

    /** Runs the main looper (and its clock) until the app starts its next screen; 30 s at most. */
    private Intent runUntilStarted() throws InterruptedException {
        // A one-element array lets the lambda hand the found intent back out.
        Intent[] next = new Intent[1];
        runUntil(() -> {
            Intent i;
            // Drains every queued start and skips intents with no component; the first explicit
            // one ends the wait.
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** Runs the main looper (and its clock) until done, for at most 30 s of real time. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time; each step advances the looper clock 10 ms and sleeps 10
        // ms so work on other threads can progress.
        long end = System.currentTimeMillis() + 30000;
        boolean ok;
        while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // ok holds the last check, so success on the final pass still counts.
        assertTrue("timed out", ok);
    }
}
