/*
 * Tests the member licence flag kept in MemberActivateDB. MemberIsBuyIntentService fetches the
 * flag from the ApiServer and stores it locally. ApiConnection.setMemberIsBuy registers the member
 * on the server. The licence test depends on call order: the first service run must store "0", the
 * registration must settle, and only a second run can store "1".
 */
package com.belnezo.spoz.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.catalogue.Phone;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberActivateDB;
import com.belnezo.spoz.service.MemberIsBuyIntentService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.ApiServer;
import standin.Host;

/** Glove-owner licence, MemberIsBuyIntentService (get_member_isbuy) and set_member_isbuy → memberActivate. */
@RunWith(RobolectricTestRunner.class)
public class GloveLicenceTest {
    private static ApiServer api;
    /**
     * Obtained from Phone.broadcasts in setUp; the tests read it after runService to see the state
     * strings the service sent.
     */
    private List<String> states;
    private Application app;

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
        states = Phone.broadcasts("MemberIsBuyIntentService");
    }

    /**
     * Returns null when the account has no MemberActivateDB row, otherwise its isBuy string.
     * getData is called once for the null check and again for the value, and the helper is closed
     * before returning.
     */
    private String isBuy(String account) {
        MemberActivateDB db = new MemberActivateDB(app);
        String value = db.getData(account) == null ? null : db.getData(account).getIsBuy();
        db.close();
        return value;
    }

    @Test
    public void loggedOutCompletesWithoutAsking() throws Exception {
        // No login row exists in this test, and the exact one-element list shows the service sends
        // only loadComplete in that case.
        Host.runService(new Intent(app, MemberIsBuyIntentService.class));
        assertEquals(List.of("loadComplete"), states);
    }

    @Test
    public void licenceIsOnlyGrantedAfterTheGloveIsRegistered() throws Exception {
        String account = ApiEncrypt.encryptData("h5-" + System.nanoTime() + "@example.com");
        LoginDataDB login = new LoginDataDB(app);
        login.insertData(new LoginData(account, ApiEncrypt.encryptData("pw"), ApiEncrypt.encryptData("H Five"), "15", ""));
        // Read back so setMemberIsBuy gets the LoginData exactly as stored.
        LoginData data = login.getData();
        login.close();
        // The new account has no MemberActivateDB row yet, so isBuy is null rather than "0".
        assertNull(isBuy(account));

        Host.runService(new Intent(app, MemberIsBuyIntentService.class));
        assertEquals("loadComplete", states.get(0));
        // The first run creates the row with "0" because the server has no registration for this
        // account yet.
        assertEquals("0", isBuy(account));

        // a scanned glove registers the member (BluetoothActivity/SettingActivity: setMemberIsBuy)
        ApiConnection.setMemberIsBuy(app, data, new ApiConnection.OnSetMemberIsBuyListener() {
            @Override public void onRequestSuccess() { }
            @Override public void onNetworkOrServerFailed(String errorMsg) { throw new AssertionError(errorMsg); }
            @Override public void onRequestFail(String errorMsg) { throw new AssertionError(errorMsg); }
        });
        // The registration must reach the server before the next service run, otherwise that run
        // would read "0" again.
        Host.settle();

        // The second run fetches from the server again and replaces the stored "0" with "1".
        Host.runService(new Intent(app, MemberIsBuyIntentService.class));
        assertEquals("1", isBuy(account));
    }
}
