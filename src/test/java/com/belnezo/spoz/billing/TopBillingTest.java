/*
 * Runs the TOP build's purchase flow against two local servers. ApiServer holds contracts, and
 * StatusServer holds customer records keyed by the device MAC value. setUp switches the static
 * build settings through TestApp.setBuild and clears this MAC's customer; tearDown puts
 * Global.spoz_type and IsTOP back so later tests see the default build. Each test logs in or
 * registers a customer, runs SPOZBillingTOPActivity, then reads SpozContractDB and the next
 * started activity. The expiry test also starts LogoActivity to check that it routes to the TOP
 * billing screen both times.
 */
package com.belnezo.spoz.billing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belnezo.spoz.LogoActivity;
import com.belnezo.spoz.SPOZBillingTOPActivity;
import com.belnezo.spoz.TestApp;
import com.belnezo.spoz.TopicMenuActivity;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.SpozContractDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.protocol.Global;

import net.brinotor.toputil.utils.MacAddress;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import standin.ApiServer;
import standin.Host;
import standin.StatusServer;

/** TOP purchase, SPOZBillingTOPActivity against the operator's status server and set_contract paykind 3. */
@RunWith(RobolectricTestRunner.class)
public class TopBillingTest {
    private static ApiServer api;
    /**
     * Lives for the whole class like api; customers added in one test stay until removed, which is
     * why setUp removes the one for this MAC.
     */
    private static StatusServer status;
    private Application app;
    /**
     * Read once per test from MacAddress.getMacATV, so customers the tests add are filed under
     * this device's value.
     */
    private String mac;

    @BeforeClass
    public static void startServers() throws Exception {
        api = ApiServer.start(ApiServer.PORT);
        status = StatusServer.start(StatusServer.PORT);
    }

    @AfterClass
    public static void stopServers() {
        status.stop();
        api.stop();
    }

    @Before
    public void setUp() {
        Host.phone();
        app = RuntimeEnvironment.getApplication();
        TestApp.setBuild(2, true, false, false);   // the TOP build (R.string.spoz_type 2), as BaseActivity.setSPOZType sets it
        mac = new MacAddress(app).getMacATV();
        // Clears a customer an earlier test may have left for this MAC, because the status server
        // outlives single tests.
        status.removeCustomer(mac);
    }

    @After
    public void tearDown() {
        // Global.spoz_type and IsTOP are static and were changed through setBuild, so they are
        // reset to 1 and false for the tests that follow.
        Global.spoz_type = 1;
        Global.IsTOP = false;
    }

    /** The TOP account LogoActivity logs in: {custNo}@partner.example. */
    private String login(String custNo) {
        String account = ApiEncrypt.encryptData(custNo + "@partner.example");
        LoginDataDB db = new LoginDataDB(app);
        db.insertData(new LoginData(account, ApiEncrypt.encryptData("pw"), ApiEncrypt.encryptData(custNo), custNo, ""));
        db.close();
        return account;
    }

    /** The topic list's gate for the paid topic pack1002 (TopicAreaDB.getTopicData). */
    private int paid() {
        SpozContractDB contracts = new SpozContractDB(app);
        int result = contracts.getProductContract("pack1002");
        contracts.close();
        return result;
    }

    /**
     * Settles four times before returning, so the activity's chained asynchronous steps have
     * finished before the caller asserts.
     */
    private SPOZBillingTOPActivity runBilling() {
        SPOZBillingTOPActivity activity = Robolectric.buildActivity(SPOZBillingTOPActivity.class).setup().get();
        for (int i = 0; i < 4; i++) Host.settle();
        return activity;
    }

    /**
     * Shifts today by whole months and formats it as yyyy/MM/dd in Locale.US, so day(-1) and
     * day(1) bracket today. Calendar clamps the day of month, so from the 31st a one-month step
     * lands on the shorter month's last day.
     */
    private static String day(int monthsFromNow) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, monthsFromNow);
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(c.getTime());
    }

    @Test
    public void boughtCustomerGetsATopContractAndThePaidTopicOpens() {
        login("T300");
        status.addCustomer(mac, "T300", "Top Customer", "0900000000", day(-1), day(1));   // code 7
        assertEquals(0, paid());
        SPOZBillingTOPActivity activity = runBilling();

        ArrayList<ExerciseServiceData> stored = contracts();   // set_contract paykind 3, then get_member_service
        assertEquals(1, stored.size());
        // With pack9041 as the only stored contract, paid() for pack1002 still returns 1 below, so
        // this contract is what opens the paid topic.
        assertEquals("pack9041", stored.get(0).getProduct_item());
        assertEquals("3", stored.get(0).getService_type());
        // The enable date is the start date given to StatusServer, not the day the billing screen
        // ran.
        assertEquals(day(-1), stored.get(0).getEnable_date_YYYYMMDD());
        assertEquals(1, paid());
        // After storing the contract, the screen goes on to the topic menu.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicMenuActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void customerTheStatusServerDoesNotKnowStaysUnpaid() {
        login("T301");   // no customer added: code 5, not purchased
        SPOZBillingTOPActivity activity = runBilling();

        assertEquals(0, contracts().size());
        assertEquals(0, paid());
        // An unpaid customer is also passed on to the topic menu, only without a contract.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicMenuActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void expiredCustomerIsSentFromTheLogoToTopBillingWhichClosesThePaidTopic() {
        Config.getInstance(app).setUpdateSQLVersion(16);   // a current install: no data migration
        status.addCustomer(mac, "T8811", "Top Customer", "0900000000", day(-1), day(1));   // code 7
        // No login row is inserted in this test; LogoActivity handles the login and routes the
        // customer to TOP billing.
        assertEquals(SPOZBillingTOPActivity.class.getName(), startLogo());
        runBilling();
        assertEquals(1, paid());

        Calendar yesterday = Calendar.getInstance();
        // The deadline moves back by one day rather than a month, so the customer is expired now
        // while the start date stays the same.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        status.addCustomer(mac, "T8811", "Top Customer", "0900000000", day(-1),
                new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(yesterday.getTime()));   // code 6
        assertEquals(SPOZBillingTOPActivity.class.getName(), startLogo());
        runBilling();
        // After the second billing run, the pack1002 gate reads 0 again for the expired customer.
        assertEquals(0, paid());
    }

    /** Starts the launcher and returns the page it goes on to. */
    private String startLogo() {
        // Drains intents left by earlier steps, so only those started during this LogoActivity run
        // are examined.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        Robolectric.buildActivity(LogoActivity.class).setup();
        for (int i = 0; i < 3; i++) Host.settle();
        Intent next = null;
        while (shadowOf(app).peekNextStartedActivity() != null) next = shadowOf(app).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    private ArrayList<ExerciseServiceData> contracts() {
        SpozContractDB db = new SpozContractDB(app);
        // Reads every contract row through getAllContractItem and closes the helper before
        // returning the list.
        ArrayList<ExerciseServiceData> all = db.getAllContractItem();
        db.close();
        return all;
    }
}
