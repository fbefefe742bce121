/*
 * Checks the community 30 build's pairing screen end to end. setAddUser makes the account and
 * current member, getAllDownloadVideo(0) fetches a video, the member is bound to the current group
 * with the glove's MAC, and GloveStandIn advertises. Once the group's member is found, the
 * confirmation dialog opens on its own. Agreeing must start PrepareTrainingActivity with one
 * player and BLE on, put the bound member with this MAC into GlobalCommunity, and finish the
 * screen. Static state set by community30Build is put back in tearDown.
 */
package com.belnezo.spoz.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.belnezo.spoz.BluetoothActivityCommunity;
import com.belnezo.spoz.PrepareTrainingActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TestApp;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.BLEGroupNameDB;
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

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.ApiServer;
import standin.GloveStandIn;
import standin.Host;

/**
 * First step of the game: on the community 30-player build, BluetoothActivityCommunity shows the current
 * BLE group of the account (BLEGroupNameDB, BLEGroupItemDB), finds the bound glove by its
 * advertisements alone, and on "agree" hands the found member to PrepareTrainingActivity as bound
 * player data (GlobalCommunity).
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityPairingTest {
    /**
     * Used both for the group binding and the advertising glove; getBlePair must return it after
     * pairing.
     */
    private static final String MAC = "F0:0D:00:00:00:31";
    /**
     * One server for the class, started before and stopped after all tests.
     */
    private static ApiServer api;
    private GloveStandIn glove;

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
        // R.string.spoz_type 4, as BaseActivity.setSPOZType sets it
        TestApp.setBuild(4, false, true, true);
        // Clears leftovers from earlier tests in the same JVM.
        Parameter.clear();
        Global.baseProtocolList.clear();
    }

    @After
    public void tearDown() {
        // Stops the glove's advertising, then resets the static build flags so later tests run as
        // the default build.
        if (glove != null) glove.remove();
        GlobalCommunity.setDisconnected();
        Global.baseProtocolList.clear();
        Global.spoz_type = 0;
        Global.IsCommunity = false;
        Global.IsCommunity30 = false;
    }

    @Test
    public void findsTheBoundGloveOfTheCurrentGroupAndStartsTheGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiConnection.init(app);
        // Holds "ok" or the failure message; any non-null value ends the wait below.
        AtomicReference<String> done = new AtomicReference<>();
        ApiConnection.setAddUser(app, "community@partner.example", "0912000030", new ApiConnection.OnGetTOPMemberListener() {
            @Override public void onRequestSuccess() { done.set("ok"); }
            @Override public void onRequestSuccessNewMember(String memberID) { done.set("ok"); }
            @Override public void onRequestFail(String msg) { done.set(msg); }
            @Override public void onNetworkOrServerFailed(String msg) { done.set(msg); }
        });
        TestApp.runUntil(() -> done.get() != null);
        ArrayList<VideoData> videos = new ArrayList<>();
        // Only the first returned video is kept; the failure callbacks add nothing, so a failed
        // call ends in runUntil's timeout.
        ApiConnection.getAllDownloadVideo(0, new ApiConnection.OnGetAllDownloadVideo() {
            @Override public void onRequestSuccess(boolean statusOK, ArrayList<VideoData> data) { videos.add(data.get(0)); }
            @Override public void onRequestFail(String error) { }
            @Override public void onNetworkOrServerFailed(String error) { }
        });
        TestApp.runUntil(() -> !videos.isEmpty());

        // the account's group "Class A" with the member bound to the glove, as the group views save it
        MemberDataDB memberDataDB = new MemberDataDB(app);
        MemberData member = memberDataDB.getCurrentMember();
        memberDataDB.close();
        // Needs the current member, so it must follow the setAddUser wait.
        TestApp.bindToCurrentGroup(app, member, MAC);
        // a phone with Bluetooth LE, and the glove in range
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        glove = GloveStandIn.install(MAC, "SP01");   // renamed "SP" + number when it was bound

        // as MainActivity starts it on the community 30 build
        Intent intent = new Intent(app, BluetoothActivityCommunity.class)
                .putExtra("videoType", videos.get(0).getVideoType()).putExtra("titleName", "Free Moves")
                .putExtra("data", videos).putExtra("from", "main");
        ActivityController<BluetoothActivityCommunity> controller =
                Robolectric.buildActivity(BluetoothActivityCommunity.class, intent).setup();
        // Kept so the test can read its views and check isFinishing after the click.
        BluetoothActivityCommunity screen = controller.get();

        // every member of the group found: the confirmation opens by itself
        TestApp.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Group size and found devices both read 1: one member, one glove seen.
        assertEquals("1", ((TextView) screen.findViewById(R.id.manyPeople_tv)).getText().toString());
        assertEquals("1", ((TextView) screen.findViewById(R.id.device_tv)).getText().toString());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.agree_tv).performClick();

        // Read with no looper step after the click, so the start must happen within the click
        // handler.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PrepareTrainingActivity.class.getName(), next.getComponent().getClassName());
        // The default 0 makes a missing extra fail.
        assertEquals(1, next.getIntExtra("player", 0));
        // The default true means only an explicit false passes.
        assertFalse(next.getBooleanExtra("noBle", true));
        assertEquals(1, GlobalCommunity.getBindPlayerData().size());
        assertEquals(MAC, GlobalCommunity.getBindPlayerData().get(0).getMemberData().getBlePair());
        // Finishing does not destroy the activity under Robolectric, so the controller takes it
        // down next.
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
    }
}
