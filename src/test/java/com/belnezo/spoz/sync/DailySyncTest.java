/*
 * Tests DailySyncIntentService against a local ApiServer shared by the whole class. The full daily
 * path checks the member's contract, loads topics and starts the group services. The run stops
 * early when nobody is logged in. A short path is taken when Config's LAST_LOADING_MAIN already
 * holds today's date. Each test picks the path by setting that date before running the service.
 * setUp registers a new member, stores its encrypted login locally, resets the static Global build
 * fields and the service's lock, and collects CheckMemberContractService broadcasts for the tests
 * to compare.
 */
package com.belnezo.spoz.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belnezo.spoz.TestApp;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.catalogue.Phone;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberIncomeDataDB;
import com.belnezo.spoz.db.TopicAreaDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.DailySyncIntentService;
import com.belnezo.spoz.service.GroupListIntentService;
import com.belnezo.spoz.service.GroupTeamIntentService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;
import standin.Host;

/** DailySyncIntentService (Login, TopicMenu), the full daily path and the short path when run today. */
@RunWith(RobolectricTestRunner.class)
public class DailySyncTest {
    private static ApiServer api;
    /**
     * Broadcasts collected from setUp onward; an empty list means the contract check never ran.
     */
    private List<String> contractStates;
    private Application app;
    private Config config;
    /**
     * The encrypted email, the same form stored in LoginDataDB and sent to set_action_score.
     */
    private String account;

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
        ApiConnection.init(app);   // done by the BaseActivity that starts the service
        Global.spoz_type = 1;
        Global.IsCommunity = false;
        Global.IsTOP = false;
        Global.IsOTT = false;
        // Static, so it carries over between tests in the same process; cleared so each test
        // starts unlocked.
        DailySyncIntentService.LockDailySync = false;
        config = Config.getInstance(app);
        // nanoTime makes the email unique, so each test registers a new member on the shared
        // server.
        String email = "j1-" + System.nanoTime() + "@example.com";
        registerMember(email);
        account = ApiEncrypt.encryptData(email);
        LoginDataDB db = new LoginDataDB(app);
        db.insertData(new LoginData(account, ApiEncrypt.encryptData("pw"), ApiEncrypt.encryptData("J One"), "41", ""));
        db.close();
        // Collection starts here, so only broadcasts from the test's own runs are seen.
        contractStates = Phone.broadcasts("CheckMemberContractService");
    }

    private static void registerMember(String email) throws Exception {
        TestApp.submitLoginPage(api.baseUrl() + "/spoz/app/index/spoz/0/2024-01-01%2000:00:00/en", "email=" + TestApp.encode(email));
    }

    private int localTopics() {
        TopicAreaDB db = new TopicAreaDB(app);
        int n = db.getAllTopicSize().size();
        db.close();
        return n;
    }

    @Test
    public void firstRunOfTheDaySyncsContractsTopicsAndGroups() throws Exception {
        // An empty date is not today, so the full daily path runs.
        config.setLAST_LOADING_MAIN("");
        Host.runService(new Intent(app, DailySyncIntentService.class));
        for (int i = 0; i < 8; i++) Host.settle();   // picture download, then the 5 s group timer

        // A full run records today's date, which is what makes a later run today take the short
        // path.
        assertEquals(MyVariable.GatDate(), config.getLAST_LOADING_MAIN());
        // One "noData" broadcast: the new member has no contract on the server.
        assertEquals(List.of("noData"), contractStates);   // no contract on the server
        assertEquals(2, localTopics());
        List<String> started = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) started.add(next.getComponent().getClassName());
        assertTrue(started.toString(), started.contains(GroupListIntentService.class.getName()));
        assertTrue(started.toString(), started.contains(GroupTeamIntentService.class.getName()));
    }

    /** Nobody logged in: the full path ends at once and leaves the next run free to sync. */
    @Test
    public void runWithNobodyLoggedInLeavesTheNextRunFree() throws Exception {
        LoginDataDB db = new LoginDataDB(app);
        db.deleteAll();
        config.setLAST_LOADING_MAIN("");
        Host.runService(new Intent(app, DailySyncIntentService.class));
        // With no login row the full path stops before the contract check.
        assertTrue(contractStates.isEmpty());

        db.insertData(new LoginData(account, ApiEncrypt.encryptData("pw"), ApiEncrypt.encryptData("J One"), "41", ""));
        db.close();
        // The date is reset again; the second run broadcasting proves the first run neither
        // recorded today nor left the lock set.
        config.setLAST_LOADING_MAIN("");
        Host.runService(new Intent(app, DailySyncIntentService.class));
        for (int i = 0; i < 8; i++) Host.settle();
        assertEquals(List.of("noData"), contractStates);
    }

    /** Run again today: nothing on a personal build; a later day's run in the same process syncs again. */
    @Test
    public void alreadyRunTodayDoesNothingOnAPersonalBuildUntilTheNextDay() throws Exception {
        // Today's date selects the short path.
        config.setLAST_LOADING_MAIN(MyVariable.GatDate());
        int before = localTopics();
        Host.runService(new Intent(app, DailySyncIntentService.class));
        for (int i = 0; i < 2; i++) Host.settle();

        assertTrue(contractStates.isEmpty());
        assertEquals(before, localTopics());
        // No service is started on the short path of a personal build.
        assertNull(shadowOf(app).getNextStartedService());

        // the server's income changes; the next day's sync brings it in
        new URL(api.baseUrl() + "/spoz/api/set_action_score?income_type=daily&income=7&email=" + TestApp.encode(account)).openStream().close();
        // A past date counts as a later day, and the service runs again in the same process
        // without the lock being reset.
        config.setLAST_LOADING_MAIN("2000-01-01");
        Host.runService(new Intent(app, DailySyncIntentService.class));
        for (int i = 0; i < 8; i++) Host.settle();
        // The sync stored the server's income, giving a subtotal of 7.
        assertEquals(7, new MemberIncomeDataDB(app).getData().getSubtotal());
    }
}
