/*
 * Opens each info screen under Robolectric and reads the URL its WebView loaded last. When the
 * page comes from the local ApiServer, the test also requests it over HTTP and expects status 200.
 * setUp marks the phone as connected to the host, and the offline test turns that off to check
 * that the news entry then starts nothing. The ranking, passport and report tests build their
 * intents with the extras the calling screens pass. Each expected URL is built from those extras
 * plus BaseApplication.language.
 */
package com.belnezo.spoz.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.belnezo.spoz.AboutActivity;
import com.belnezo.spoz.CommonWebViewActivity;
import com.belnezo.spoz.HealthPassportActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.protocol.Global;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.ApiServer;
import standin.Host;

/** The info pages (About news/instructions, video ranking, health passport, daily report) and the URL each loads. */
@RunWith(RobolectricTestRunner.class)
public class InfoWebPagesTest {
    /**
     * One server is shared by every test in the class: it is started before the first test and
     * stopped after the last.
     */
    private static ApiServer api;
    /**
     * A new Application reference is taken for each test.
     */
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
        // This is a static flag, so setUp turns it on for every test. aboutOfflineOpensNoPage
        // turns it off for its own run.
        Global.wifiConnectedToHost = true;
    }

    @Test
    public void aboutEntriesOpenNewsAndInstructions() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.news_ll).performClick();
        // The click starts an activity. loadedUrl builds that activity from the recorded intent
        // and returns the URL its web view loaded.
        String news = loadedUrl(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.api_url) + "/spoz/api/get_latest_news/spoz/" + BaseApplication.language, news);
        // Confirms that the server actually serves the path the app builds.
        assertEquals(200, status(news));

        about.findViewById(R.id.instructions_ll).performClick();
        // The instructions page lives outside the local server, so only its URL is compared and it
        // is never fetched.
        assertEquals("https://www.instructions.example/", loadedUrl(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void aboutOfflineOpensNoPage() {
        Global.wifiConnectedToHost = false;
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.news_ll).performClick();
        // While the phone is offline, the news click starts no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void rankingPageOfTheVideoForTheMember() throws Exception {
        // The member code is stored encrypted, but the expected URL carries the plain address. The
        // page must therefore put the decrypted address into the path.
        Global.memberCode_ = ApiEncrypt.encryptData("runner@example.com");
        // as MainActivity.setInfo passes it
        Intent intent = new Intent(app, CommonWebViewActivity.class);
        Bundle bundle = new Bundle();
        // videoCode 3001 with PAGE 1 gives member_training_video/<member>/3001/<language>.
        bundle.putInt("videoCode", 3001);
        bundle.putInt("PAGE", 1);
        intent.putExtras(bundle);
        String url = loadedUrl(intent);
        assertEquals(app.getString(R.string.api_url) + "/spoz/login/member_training_video/runner@example.com/3001/"
                + BaseApplication.language, url);
        assertEquals(200, status(url));
    }

    @Test
    public void healthPassportAndDailyReport() throws Exception {
        // as ProfileActivity HEALTH passes it
        Intent passport = new Intent(app, HealthPassportActivity.class);
        Bundle p = new Bundle();
        // member_id 7, Type 0 and IsHealthPassport true give member_profile/7/<language>.
        p.putString("member_id", "7");
        p.putInt("Type", 0);
        p.putBoolean("IsHealthPassport", true);
        passport.putExtras(p);
        String url = loadedUrl(passport);
        assertEquals(app.getString(R.string.api_url) + "/spoz/login/member_profile/7/" + BaseApplication.language, url);
        assertEquals(200, status(url));

        // as TrainingResultActivity passes it from a history row
        Intent report = new Intent(app, HealthPassportActivity.class);
        Bundle r = new Bundle();
        r.putString("member_id", "7");
        r.putInt("Type", 0);
        // With IsHealthPassport false, the date_st value fills both date segments of
        // member_daily_report, followed by member 7 and the language.
        r.putString("date_st", "2026-01-02");
        r.putBoolean("IsHealthPassport", false);
        report.putExtras(r);
        String day = loadedUrl(report);
        assertEquals(app.getString(R.string.api_url) + "/spoz/login/member_daily_report/web/2026-01-02/2026-01-02/7/"
                + BaseApplication.language, day);
        assertEquals(200, status(day));
    }

    private static String loadedUrl(Intent intent) throws ClassNotFoundException {
        // The activity class is loaded by name from the intent's component. asSubclass narrows it
        // so buildActivity accepts it, and it throws if the class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity page = Robolectric.buildActivity(cls, intent).setup().get();
        // Every page these tests open has its web view under web_screen_view.
        WebView web = page.findViewById(R.id.web_screen_view);
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Returns only the HTTP status. The finally block disconnects whether or not getResponseCode
     * throws.
     */
    private static int status(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }
}
