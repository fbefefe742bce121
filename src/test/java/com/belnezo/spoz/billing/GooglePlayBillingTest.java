/*
 * Drives SpozBillingActivity for topic pack9041 in two ways. In the first, no Play connection
 * exists, so the buy buttons do nothing and the contract gate stays closed. In the second, a
 * hand-built Purchase is fed into getBillingSuccessMessage as if Play had returned it. paid()
 * reads SpozContractDB.getProductContract for pack9041, which these tests expect to be 0 before a
 * contract and 1 after. setUp clears CommonBilling's static connection and SKU list so state from
 * an earlier test cannot make a button work.
 */
package com.belnezo.spoz.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belnezo.spoz.R;
import com.belnezo.spoz.SpozBillingActivity;
import com.belnezo.spoz.TopicMenuActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.SpozContractDB;
import com.belnezo.spoz.library.CommonBilling;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.ApiServer;
import standin.Host;

/**
 * The subscription screen (TopicMenu buy dialog "cancel" → SpozBillingActivity with TopicCode pack9041)
 * over Play Billing 4.0.0, which finds no Play Store service under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest {
    private static ApiServer api;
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
    public void setUp() {
        Host.phone();
        // CommonBilling holds static state, so closing the connection and clearing skuDetailsList
        // gives each test an unconnected client with no SKUs.
        CommonBilling.setCloseBilling();
        CommonBilling.skuDetailsList.clear();
        // A nanoTime-unique account keeps this test's contract rows apart from those of other
        // tests.
        account = ApiEncrypt.encryptData("h1-" + System.nanoTime() + "@example.com");
        LoginDataDB db = new LoginDataDB(RuntimeEnvironment.getApplication());
        db.insertData(new LoginData(account, ApiEncrypt.encryptData("pw"), ApiEncrypt.encryptData("H One"), "11", ""));
        db.close();
    }

    /**
     * setup() takes the activity through create, start and resume; settling afterwards lets work
     * posted during startup run before the caller asserts.
     */
    private SpozBillingActivity openBilling() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpozBillingActivity.class);
        intent.putExtra("TopicCode", "pack9041");   // as TopicMenuActivity's buy dialog passes it
        SpozBillingActivity activity = Robolectric.buildActivity(SpozBillingActivity.class, intent).setup().get();
        Host.settle();
        return activity;
    }

    /**
     * Reads the pack9041 gate value and closes the helper before returning it.
     */
    private int paid() {
        SpozContractDB contracts = new SpozContractDB(RuntimeEnvironment.getApplication());
        int result = contracts.getProductContract("pack9041");
        contracts.close();
        return result;
    }

    @Test
    public void withoutPlayStoreNothingCanBeBoughtAndTheUserStaysUnpaid() {
        SpozBillingActivity activity = openBilling();

        assertFalse(CommonBilling.isConnected());
        // no SKU came back, so the buy buttons never got a billing flow behind them
        assertFalse(activity.findViewById(R.id.buyOne).performClick());
        assertFalse(activity.findViewById(R.id.buySix).performClick());
        assertFalse(activity.findViewById(R.id.buyTwelve).performClick());
        Host.settle();

        assertEquals(0, paid());
        // The screen stays open because no purchase completed.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void twelveMonthPlayPurchaseStoresA372DayContractAndOpensTheMenu() throws Exception {
        SpozBillingActivity activity = openBilling();
        assertEquals(0, paid());

        // the test's own purchase of the 12-month plan (suffix "c"), as Play's purchase update hands it over
        long now = System.currentTimeMillis();
        // In Play Billing's purchase JSON, purchaseState 0 means purchased. The current time is
        // used both as the purchase time and in the order ID, so each run's order ID is new.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.h1-" + now + "\",\"productId\":\"spoz_all_c\","
                + "\"purchaseTime\":" + now + ",\"purchaseState\":0,\"purchaseToken\":\"token-h1\"}", "sig");
        // Called directly with an OK BillingResult, the same pair of arguments that a Play
        // purchase update delivers.
        activity.getBillingSuccessMessage(Collections.singletonList(purchase),
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build());
        Host.settle();

        assertEquals(1, paid());
        SpozContractDB contracts = new SpozContractDB(RuntimeEnvironment.getApplication());
        ExerciseServiceData c = contracts.getNewContract(account, "pack9041");
        contracts.close();
        // Converts the contract's span to days: for example, 372 × 86,400,000 = 32,140,800,000 ms
        // divides back to 372.0. Rounding absorbs an hour's shift when daylight saving falls
        // inside the span.
        assertEquals(372, Math.round((c.getDeadline_date_milliseconds() - c.getEnable_date_milliseconds()) / 86400000.0));
        for (int i = 0; i < 7; i++) Host.settle();   // SuccessfulContractUpdate → GoMain: 3 s + 3 s
        // The started intent is taken from the billing activity, which must also have finished
        // itself.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
