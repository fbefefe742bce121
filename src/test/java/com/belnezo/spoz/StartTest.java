/*
 * Runs the app's launch path against a local API server that is started once for the class and
 * stopped after it. Before each test the phone is reset to the personal build with version and
 * screen settings cleared, so every launch begins in first-run state.
 */
package com.belnezo.spoz;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.preferences.GuidePreferences;
import com.belnezo.spoz.protocol.Global;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.ApiServer;

/** Start / version gate: the launcher's Logo checks the version with the server, then opens guide or login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static ApiServer api;

    @BeforeClass
    public static void startServer() throws Exception {
        api = ApiServer.start(ApiServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        api.stop();
    }

    @Before
    public void freshPhone() {
        TestApp.personalPhone();
        Global.IsCheckPosition = true;
        Config config = Config.getInstance(RuntimeEnvironment.getApplication());
        // At version 0 the first launch below passes through SQLUpdateFormat; the second launch in
        // the same test does not.
        config.setUpdateSQLVersion(0);
        config.setLAST_LOADING_MAIN("");
        config.setSimplifyStyle(false);
    }

    @Test
    public void launcherPassesVersionCheckToGuideThenToLoginOnceGuideRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        // follow stops as soon as GuideActivity opens, so later screens are not listed.
        assertEquals(Arrays.asList("LogoActivity", "SQLUpdateFormat", "LogoActivity", "GuideActivity"),
                TestApp.follow(launch, GuideActivity.class));

        // With the guide marked read, the same launch intent goes from LogoActivity straight to
        // LoginActivity.
        GuidePreferences.setReadGuide(app);
        assertEquals(Arrays.asList("LogoActivity", "LoginActivity"), TestApp.follow(launch, LoginActivity.class));
    }
}
