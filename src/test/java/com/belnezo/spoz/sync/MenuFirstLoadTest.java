/*
 * Drives TopicMenuActivity's first open of the day under Robolectric. It checks that the sync
 * services it starts run in dependency order and that the chain ends by stamping today's date. One
 * ApiServer answers the app's HTTP calls for the whole class. setUp registers a fresh member
 * through the login page and stores the matching encrypted login row, so every run has a new
 * account. Robolectric only records startService calls, so the test runs each queued service by
 * hand until LAST_LOADING_MAIN equals today or 25 rounds pass, and then compares the order of the
 * recorded service names.
 */
package com.belnezo.spoz.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.belnezo.spoz.TestApp;
import com.belnezo.spoz.TopicMenuActivity;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.TopicAreaDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;
import standin.Host;

/** TopicMenuActivity initAPI on the first open of the day, the chain of IntentServices linked by LocalBroadcast "states". */
@RunWith(RobolectricTestRunner.class)
public class MenuFirstLoadTest {
    /**
     * Started once before any test and stopped once after all of them, so every test shares the
     * same server and port.
     */
    private static ApiServer api;

    @BeforeClass
    public static void startServer() throws Exception {
        api = ApiServer.start(ApiServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        api.stop();
    }

    /** The member the web login page creates (its form POST, as typed), under the key the app will send. */
    static void registerMember(String email) throws Exception {
        // The member exists on the server only after this form POST, which is why setUp calls it
        // before writing the local login row.
        TestApp.submitLoginPage(api.baseUrl() + "/spoz/app/index/spoz/0/2024-01-01%2000:00:00/en",
                "email=" + TestApp.encode(email) + "&name=" + TestApp.encode("J Two"));
    }

    @Before
    public void setUp() throws Exception {
        Host.phone();
        Application app = RuntimeEnvironment.getApplication();
        // GET_PERMISSIONS fills requestedPermissions from the manifest; the field is null when the
        // manifest requests none, hence the check before granting them all.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
        TestApp.setBuild(1, false, false, false);
        // Set together with the FIRST_OPEN extra the activity receives below.
        MyVariable.isFirstOpenApp = true;
        Config.getInstance(app).setLAST_LOADING_MAIN("");   // as a fresh login leaves it
        // The nanoTime suffix makes the email unique per run, so registration never meets an
        // account already on the shared server.
        String email = "j2-" + System.nanoTime() + "@example.com";
        registerMember(email);
        String account = ApiEncrypt.encryptData(email);
        LoginDataDB db = new LoginDataDB(app);
        db.insertData(new LoginData(account, ApiEncrypt.encryptData("pw"), ApiEncrypt.encryptData("J Two"), "21", ""));
        // Closed before the activity opens its own LoginDataDB on the same database.
        db.close();
    }

    @Test
    public void firstOpenRunsTheWholeChainAndStoresTheTopics() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so the first services of
        // initAPI are already queued when the loop begins.
        Robolectric.buildActivity(TopicMenuActivity.class, new Intent(app, TopicMenuActivity.class).putExtra("FIRST_OPEN", true)).setup();
        Host.settle();

        // Short class names in the order the services ran; the assertions compare their positions.
        List<String> ran = new ArrayList<>();
        // TopicArea and GroupList each wait 5 s (real time, java.util.Timer) for their pictures
        for (int round = 0; round < 25 && !MyVariable.GatDate().equals(Config.getInstance(app).getLAST_LOADING_MAIN()); round++) {
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                // Drops everything up to the last dot, e.g. ".service.TopicAreaIntentService"
                // becomes "TopicAreaIntentService".
                String name = service.getComponent().getShortClassName().replaceAll(".*\\.", "");
                if (name.equals("BackgroundSoundService")) continue;   // menu music: no MediaPlayer under Robolectric
                ran.add(name);
                // A service run here can broadcast a state that starts the next one, which the
                // same inner loop then picks up.
                Host.runService(service);
            }
            // Settling after each drain lets posted work start further services for the next
            // round.
            Host.settle();
        }

        int member = ran.indexOf("SyncMemberIntentService");
        int income = ran.indexOf("SyncIncomeIntentService");
        int contract = ran.indexOf("CheckMemberContractIntentService");
        int topics = ran.indexOf("TopicAreaIntentService");
        // indexOf gives -1 for a service that never ran, so member >= 0 and strictly rising
        // indexes prove both presence and order; e.g. ran = [SyncMember, SyncIncome,
        // CheckRankScore, CheckMemberContract, TopicArea, GroupList, GroupTeam] gives 0 < 1 < 3 <
        // 4.
        assertTrue(ran.toString(), member >= 0 && member < income && income < contract && contract < topics);
        assertTrue(ran.toString(), ran.indexOf("CheckRankScoreIntentService") > income);
        assertTrue(ran.toString(), ran.indexOf("GroupListIntentService") > topics);
        assertTrue(ran.toString(), ran.indexOf("GroupTeamIntentService") > topics);

        TopicAreaDB topicAreaDB = new TopicAreaDB(app);
        // Two topic rows stored by TopicAreaIntentService.
        assertEquals(2, topicAreaDB.getAllTopicSize().size());
        topicAreaDB.close();
        // GroupList "loadComplete" marks the full download as done for today
        assertEquals(MyVariable.GatDate(), Config.getInstance(app).getLAST_LOADING_MAIN());
    }
}
