/*
 * Runs CheckVersionIntentService directly and reads the last state it broadcast, as collected by
 * Phone.broadcasts. The first test changes the installed versionCode through the shadow
 * PackageManager and compares it with the server's. The second runs with no server, showing the
 * failure state and that the day is marked only once a login row exists. setUp empties
 * LAST_LOADING_MAIN so each test starts as not yet checked today.
 */
package com.belnezo.spoz.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.catalogue.Phone;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.CheckVersionIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.ApiServer;
import standin.Host;

/** CheckVersionIntentService, the app's versions against the server's (catalogue: api 1, android 1). */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    /**
     * Broadcast states in arrival order; check() reads the last one, the reply to the run it just
     * made.
     */
    private List<String> states;
    private Application app;
    private Config config;

    @Before
    public void setUp() {
        Host.phone();
        app = RuntimeEnvironment.getApplication();
        ApiConnection.init(app);   // done by LogoActivity (a BaseActivity) before it starts the service
        Global.IsTOP = false;
        Global.IsOTT = false;
        config = Config.getInstance(app);
        // Empty means not checked today, so the service does not take its already-checked-today
        // shortcut.
        config.setLAST_LOADING_MAIN("");
        states = Phone.broadcasts("CheckVersionIntentService");
    }

    private String check() throws Exception {
        Host.runService(new Intent(app, CheckVersionIntentService.class));
        // Throws if the service broadcast nothing, failing the test at this point.
        return states.get(states.size() - 1);
    }

    private void installedVersion(int versionCode) {
        // The installed version the service compares: 1 matches the server's value and 0 is older.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
    }

    @Test
    public void sameVersionIsNewestAndAnOlderAppNeedsUpdate() throws Exception {
        // Started inside this test rather than per class, so the other test finds no server and
        // its calls fail.
        ApiServer api = ApiServer.start(ApiServer.PORT);
        try {
            installedVersion(1);
            assertEquals("isNewest", check());
            installedVersion(0);
            assertEquals("needUpdate", check());
        } finally {
            api.stop();
        }
    }

    @Test
    public void unreachableServerFailsAndMarksTheDayOnlyWhenLoggedIn() throws Exception {
        assertEquals("noNetworkOrFail", check());
        // With no login row, the failure leaves the day unmarked.
        assertEquals("", config.getLAST_LOADING_MAIN());

        LoginDataDB db = new LoginDataDB(app);
        db.insertData(new LoginData(ApiEncrypt.encryptData("j3@example.com"), ApiEncrypt.encryptData("pw"),
                ApiEncrypt.encryptData("J Three"), "31", ""));
        db.close();
        assertEquals("noNetworkOrFail", check());
        // The same failure with a login row stamps today's date, which turns on the shortcut
        // checked next.
        assertEquals(MyVariable.GatDate(), config.getLAST_LOADING_MAIN());

        // checked today: answered at once, without the server
        assertEquals("isNewest", check());
    }
}
