/*
 * Tests the automatic account a TOP build (spoz_type 2) creates from a customer record. Besides
 * ApiServer, a StatusServer is started, where each test registers a customer under the device's
 * ATV MAC address with an id, two phone numbers and optional start and end dates. topBuild sets
 * the build flags and clears the shared statics and stored settings. startLogo launches
 * LogoActivity and returns the first activity it started. The expected account is the customer id
 * under a partner domain in ApiEncrypt form, and whether contract dates are set decides between
 * the billing screen and the guide with video downloads.
 */
package com.belnezo.spoz.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belnezo.spoz.GuideActivity;
import com.belnezo.spoz.LogoActivity;
import com.belnezo.spoz.SPOZBillingTOPActivity;
import com.belnezo.spoz.TestApp;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.catalogue.Phone;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.preferences.GuidePreferences;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.AllVideoDownloadService;
import com.belnezo.spoz.service.DailySyncIntentService;

import net.brinotor.toputil.utils.MacAddress;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import standin.ApiServer;
import standin.Host;
import standin.StatusServer;

/**
 * TOP auto-account (spoz_type 2). R.string.spoz_type is "1" in this build, and setSPOZType only reads it
 * while Global.spoz_type is 0, so the test puts the flags that setSPOZType's case 2 sets before Logo starts.
 */
@RunWith(RobolectricTestRunner.class)
public class TopAccountTest {
    private static ApiServer api;
    /**
     * Holds customer records keyed by MAC address; like the API server it is shared by all tests
     * of the class.
     */
    private static StatusServer status;

    @BeforeClass
    public static void startServers() throws Exception {
        api = ApiServer.start(ApiServer.PORT);
        status = StatusServer.start(StatusServer.PORT);
    }

    @AfterClass
    public static void stopServers() {
        // The servers are stopped in the reverse order of their start.
        status.stop();
        api.stop();
    }

    @Before
    public void topBuild() {
        Host.phone();
        TestApp.setBuild(2, true, false, false);
        // Clearing the static account, purchase status and account-mismatch flag keeps values left
        // by an earlier test from affecting this one.
        Global.account_ = null;
        BaseActivity.TOP_Purchase_Status = null;
        Parameter.isAccountNotSame = false;
        Config config = Config.getInstance(RuntimeEnvironment.getApplication());
        // 16 is the version SQLUpdateFormat records after migrating, so the database counts as
        // already migrated here.
        config.setUpdateSQLVersion(16);
        config.setLAST_LOADING_MAIN("");
        config.setSimplifyStyle(false);
    }

    /**
     * Returns the date offset days from today as yyyy/MM/dd, with Locale.US so digits stay ASCII
     * whatever the default locale; day(30) is thirty days ahead and day(-1) is yesterday.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over month and year ends, so offsets across them still give
        // a valid date.
        c.add(Calendar.DAY_OF_YEAR, offset);
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(c.getTime());
    }

    private static Intent startLogo() {
        Robolectric.buildActivity(LogoActivity.class).setup();
        // Three settle passes let work posted during Logo's start, and work posted by that work,
        // finish before the queue is read.
        for (int i = 0; i < 3; i++) Host.settle();
        // Only the first started activity is returned; any later ones stay queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void boughtDeviceGetsPartnerAccountAndGoesToTopBilling() {
        Application app = RuntimeEnvironment.getApplication();
        // A start date of yesterday and an end thirty days ahead give a contract in force today.
        status.addCustomer(new MacAddress(app).getMacATV(), "C1001", "0912000111", "0912000111", day(-1), day(30));

        Intent next = startLogo();

        // The expected account is the e-mail built from the customer id, in the encoded form in
        // which the login row and Global.account_ hold it.
        String account = ApiEncrypt.encryptData("C1001@partner.example");
        LoginData row = new LoginDataDB(app).getData();
        assertNotNull(row);
        assertEquals(account, row.getAccount_Encode());
        assertEquals(account, Global.account_);
        assertEquals(SPOZBillingTOPActivity.class.getName(), next.getComponent().getClassName());
    }

    /** On TOP: started again the same day, then on a later day, whose daily sync asks for the membership (9.16) again. */
    @Test
    public void laterDayStartAsksForTheMembershipAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Empty start and end dates register a customer without a contract.
        status.addCustomer(new MacAddress(app).getMacATV(), "C1003", "0912000333", "0912000333", "", "");
        GuidePreferences.setReadGuide(app);
        Parameter.setCloseDailyTask();
        DailySyncIntentService.LockDailySync = false;
        Phone.startFromTheLauncher();
        Phone.startFromTheLauncher();
        Config config = Config.getInstance(app);
        // Moving the last main load to a past date makes the next launcher start count as a start
        // on a later day.
        config.setLAST_LOADING_MAIN("2000-01-01");
        // The list is captured before the third start and is only checked afterwards, so a
        // non-empty list shows that the later-day start sent the contract request.
        List<String> contract = Phone.broadcasts("CheckMemberContractService");

        Phone.startFromTheLauncher();

        // The later-day start must write today's date, in MyVariable.GatDate's form, as the last
        // main load.
        assertEquals(MyVariable.GatDate(), config.getLAST_LOADING_MAIN());
        assertFalse(contract.isEmpty());
    }

    @Test
    public void notPurchasedDeviceWithoutContractGoesOnAndStartsDownloads() {
        Application app = RuntimeEnvironment.getApplication();
        status.addCustomer(new MacAddress(app).getMacATV(), "C1002", "0912000222", "0912000222", "", "");

        Intent next = startLogo();

        assertEquals(ApiEncrypt.encryptData("C1002@partner.example"), Global.account_);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        Intent service;
        boolean download = false;
        // All started services are drained; the last AllVideoDownloadService intent decides the
        // flag, and a missing DownloadWhat extra counts as 0.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(AllVideoDownloadService.class.getName())) {
                download = service.getIntExtra("DownloadWhat", 0) == 1;
            }
        }
        assertEquals(true, download);
    }
}
