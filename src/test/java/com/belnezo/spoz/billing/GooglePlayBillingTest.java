package com.belnezo.spoz.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belnezo.spoz.R;
import com.belnezo.spoz.SpozBillingActivity;
import com.belnezo.spoz.TopicMenuActivity;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.SpozBillingData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.SpozContractDB;
import com.belnezo.spoz.library.CommonBilling;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.ApiServer;
import standin.Host;

/**
 * H1: the subscription screen (TopicMenu buy dialog "cancel" → SpozBillingActivity with TopicCode pack9041)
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
        CommonBilling.setCloseBilling();
        CommonBilling.skuDetailsList.clear();
        account = ApiEncrypt.encryptData("h1-" + System.nanoTime() + "@example.com");
        LoginDataDB db = new LoginDataDB(RuntimeEnvironment.getApplication());
        db.insertData(new LoginData(account, ApiEncrypt.encryptData("pw"), ApiEncrypt.encryptData("H One"), "11", ""));
        db.close();
    }

    private SpozBillingActivity openBilling() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpozBillingActivity.class);
        intent.putExtra("TopicCode", "pack9041");   // as TopicMenuActivity's buy dialog passes it
        SpozBillingActivity activity = Robolectric.buildActivity(SpozBillingActivity.class, intent).setup().get();
        Host.settle();
        return activity;
    }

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
        assertFalse(activity.isFinishing());
    }

    @Test
    public void acceptedPlayContractIsStoredAfterMemberServiceAndOpensTheMenu() {
        SpozBillingActivity activity = openBilling();
        assertEquals(0, paid());

        // the upload a completed Play purchase makes (SpozBillingActivity.uploadToDalritoCloud)
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long now = System.currentTimeMillis();
        SpozBillingData data = new SpozBillingData();
        data.setEmail(account);
        data.setGmail(account);
        data.setProduct_token("token-h1");
        data.setContract_time(1);
        data.setQrcodestr("");
        data.setPaykind("1");
        data.setLanguage(MyVariable.getSysLanguage());
        ApiConnection.putBilling_Contract(f.format(new Date(now)), f.format(new Date(now + 31L * 86400000L)),
                "GPA.h1-" + now, "pack9041", Config.getInstance(activity), data);
        Host.settle();

        assertEquals(1, paid());
        for (int i = 0; i < 7; i++) Host.settle();   // SuccessfulContractUpdate → GoMain: 3 s + 3 s
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
