/*
 * Checks two ways a server-side Play contract reaches the device, against an ApiServer that all
 * tests in the class share. Each test first inserts a login row whose encrypted account is made
 * unique with System.nanoTime(). The refresh test runs CheckMemberContractIntentService and reads
 * the newest broadcast caught under the action "CheckMemberContractService". The restore test
 * calls ApiConnection.getBilling_Contract the way login does, then reads SpozBeforeBillingDB and
 * MyVariable.LAST_PRODUCT_TOKEN. serverContract must run before any check that expects a contract
 * to exist.
 */
package com.belnezo.spoz.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.SpozBeforeBillingDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.CheckMemberContractIntentService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.ApiServer;
import standin.Host;

/** Contract refresh (CheckMemberContractIntentService → SKUs) and order restore (Login's get_iap_processed_order). */
@RunWith(RobolectricTestRunner.class)
public class ContractRefreshTest {
    /**
     * Started once before the first test and stopped after the last, so every test in the class
     * talks to the same server.
     */
    private static ApiServer api;
    /**
     * Filled by the receiver that setUp registers, in arrival order; refresh reads only the last
     * element, so it throws IndexOutOfBoundsException if the service sent no broadcast.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private Application app;
    /**
     * The encrypted e-mail used as the login account and also passed as the contract owner in
     * serverContract.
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
    public void setUp() {
        Host.phone();
        app = RuntimeEnvironment.getApplication();
        ApiConnection.init(app);   // done by the first BaseActivity before any service runs
        // Global.IsTOP is static state that outlives a single test, so it is reset to the non-TOP
        // value before each one.
        Global.IsTOP = false;
        // The nanoTime suffix gives each test its own account, so contracts another test uploaded
        // to the shared server belong to a different account.
        account = ApiEncrypt.encryptData("h4-" + System.nanoTime() + "@example.com");
        LoginDataDB db = new LoginDataDB(app);
        db.insertData(new LoginData(account, ApiEncrypt.encryptData("pw"), ApiEncrypt.encryptData("H Four"), "14", ""));
        db.close();
        // Registered before any service runs so that no CheckMemberContractService broadcast is
        // missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("CheckMemberContractService"));
    }

    /** A Play contract the server accepted (set_contract paykind 1), as a purchase upload leaves it. */
    private void serverContract(String orderId, String token) {
        // The fixed enable and deadline strings span the present, so the contract counts as
        // current on any run; two of the callbacks throw AssertionError, so a refused upload fails
        // the test instead of passing silently.
        ApiConnection.setBilling_Contract("2024-01-01 00:00:00", "2099-01-01 00:00:00", account, "pack9041",
                orderId, token, "6", "", "1", MyVariable.getSysLanguage(), account, new ApiConnection.OnSetBilling_Contract() {
                    @Override public void onRequestSuccess() { }
                    @Override public void onRequestRepeat(String message) { }
                    @Override public void onRequestFail(String message) { throw new AssertionError(message); }
                    @Override public void onNetworkOrServerFailed(String message) { throw new AssertionError(message); }
                });
        // The upload completes asynchronously; settling here makes sure the contract exists on the
        // server before the caller queries it.
        Host.settle();
    }

    /**
     * Runs the service with the given UPDATE flag through Host.runService and returns the most
     * recent captured broadcast.
     */
    private Intent refresh(boolean update) throws Exception {
        Intent intent = new Intent(app, CheckMemberContractIntentService.class);
        intent.putExtra("UPDATE", update);
        Host.runService(intent);
        return broadcasts.get(broadcasts.size() - 1);
    }

    @Test
    public void refreshReportsNoDataThenTheSkuOfTheServersContract() throws Exception {
        // Runs before serverContract, so the fresh account has nothing on the server yet.
        Intent none = refresh(true);
        assertEquals("noData", none.getStringExtra("states"));
        assertTrue(none.getStringArrayListExtra("list").isEmpty());

        serverContract("GPA.h4-refresh", "tok-refresh");
        Intent found = refresh(false);
        assertEquals("loadComplete", found.getStringExtra("states"));
        // The broadcast carries the UPDATE flag back; a default of true makes this check fail if
        // the extra is missing, not just if it is true.
        assertFalse(found.getBooleanExtra("UPDATE", true));
        // pack9041, month_6 → the 6-month slot of billingType
        assertEquals("spoz_all_6", found.getStringArrayListExtra("list").get(0));
    }

    @Test
    public void processedOrdersAreRestoredAtLogin() {
        serverContract("GPA.h4-restore", "tok-restore");
        SpozBeforeBillingDB before = new SpozBeforeBillingDB(app);
        // Nothing with this token is stored locally before the restore, so the later true result
        // can only come from getBilling_Contract.
        assertFalse(before.checkSameProductToken(account, "tok-restore"));

        // LoginActivity.goMenuPage: ApiConnection.getBilling_Contract(Global.account_, billingDB, null)
        ApiConnection.getBilling_Contract(account, before, null);
        // The restore is asynchronous and must finish before the local table is read.
        Host.settle();

        // A second helper reads back what the restore wrote.
        SpozBeforeBillingDB after = new SpozBeforeBillingDB(app);
        assertTrue(after.checkSameProductToken(account, "tok-restore"));
        after.close();
        // Besides the table row, the restore records the token in the static
        // MyVariable.LAST_PRODUCT_TOKEN.
        assertEquals("tok-restore", MyVariable.LAST_PRODUCT_TOKEN);
    }
}
