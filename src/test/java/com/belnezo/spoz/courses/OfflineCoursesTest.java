/*
 * Runs DownloadAiOfflineCoursesService with "DOING" set to "download" against a local ApiServer
 * and checks what reaches FourteenDayCourseDB, Parameter.dailyData and the next-download time kept
 * in Config. The server is shared by the whole class, so each test logs in a fresh account made
 * unique by nanoTime and resets the static Global flags and the next-download time to 0. The first
 * test uploads a course over plain HTTP, runs the service and polls the database. The second
 * follows LoginActivity when the server holds no course, and the third shows exhibition mode
 * storing nothing and leaving the schedule at 0.
 */
package com.belnezo.spoz.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.belnezo.spoz.LoginActivity;
import com.belnezo.spoz.ProfileActivity;
import com.belnezo.spoz.TestApp;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.FourteenDayCourseDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.DownloadAiOfflineCoursesService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

import standin.ApiServer;
import standin.Host;

/** Login's askDownloadOfflineCourse starts DownloadAiOfflineCoursesService("download"): get_ai_offline_course (1007: none), the 14-day file, FourteenDayCourseDB. */
@RunWith(RobolectricTestRunner.class)
public class OfflineCoursesTest {
    /**
     * Started before the first test and stopped after the last, so records posted by one test stay
     * on the server for the next; unique accounts keep tests apart.
     */
    private static ApiServer api;
    private Application app;
    private String account;
    private MemberData member;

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
        ApiConnection.init(app);
        // Global flags are static and outlive a test; exhibitionModeDownloadsNothing flips
        // ExhibitionMode, so both are reset here.
        Global.IsCommunity = false;
        Global.ExhibitionMode = false;
        // Zero makes the download due; the tests then assert it moved about two weeks ahead or
        // stayed 0.
        Config.getInstance(app).setNextCallDownloadOfflineDays(0);
        login("offline" + System.nanoTime() + "@example.com");
    }

    @Test
    public void fourteenDayCourseIsDownloadedForTheMember() throws Exception {
        // the member's course as another device uploaded it (set_ai_offline_course)
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The payload carries the member id Base64-encoded with NO_WRAP, so no newline ends up
        // inside the JSON string, plus today's yyyy-MM-dd date and one unfinished item with video
        // code 3002.
        String memberId = Base64.encodeToString(member.getMemberId().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // Both the account and the JSON are URL-encoded because they travel as fields of a form
        // body.
        post("set_ai_offline_course", "account=" + URLEncoder.encode(account, StandardCharsets.UTF_8) + "&data="
                + URLEncoder.encode("[{\"date\":\"" + today + "\",\"email\":\"" + account + "\",\"member_id\":\"" + memberId
                + "\",\"daily_training\":[{\"video_code\":3002,\"video_type\":\"video300\",\"body_parts\":\"Hand\",\"isFinished\":0}]}]",
                StandardCharsets.UTF_8));

        Host.runService(new Intent(app, DownloadAiOfflineCoursesService.class).putExtra("DOING", "download"));
        FourteenDayCourseDB days = new FourteenDayCourseDB(app);
        // Waits at most 20 s: each round idles the main looper for 200 ms of virtual time to run
        // posted callbacks, sleeps 50 ms of real time for background threads, and stops as soon as
        // 14 days exist for the member.
        long end = System.currentTimeMillis() + 20000;
        while (!days.dataExists(14, member.getMemberId()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertTrue("14 days stored", days.dataExists(14, member.getMemberId()));
        // With 1 as the last argument, today's course is loaded into Parameter.dailyData, so the
        // single uploaded item gives size 1 and code 3002.
        assertTrue(days.getTodayOfflineCourse(member.getMemberCode_Encode(), member.getMemberId(), 1));
        assertEquals(1, Parameter.dailyData.size());
        assertEquals(3002, Parameter.dailyData.get(0).getVideoCode());
        // next download in two weeks
        assertTrue(Config.getInstance(app).getNextCallDownloadOfflineDays() > System.currentTimeMillis() + 13L * 24 * 3600 * 1000);
    }

    @Test
    public void memberWithoutCourseGoesOnToTheMenu() throws Exception {
        TestApp.personalPhone();
        Config.getInstance(app).setSimplifyStyle(false);
        Robolectric.buildActivity(LoginActivity.class).setup();   // logged in: goMenuPage asks for the offline course
        boolean asked = false;
        Intent service;
        // Drains every service start Robolectric recorded during setup and runs only the
        // offline-course one; asked records that it was started at least once.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (!DownloadAiOfflineCoursesService.class.getName().equals(service.getComponent().getClassName())) continue;
            Host.runService(service);   // the server has no course for the account
            asked = true;
        }
        assertTrue(asked);
        // With no course on the server, the time stays 0, so the download is due again on the next
        // login.
        assertEquals(0L, Config.getInstance(app).getNextCallDownloadOfflineDays());   // asked again next time
        assertEquals(ProfileActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exhibitionModeDownloadsNothing() throws Exception {
        // Restored right after the run, before the assertions, so a failing assertion cannot leave
        // exhibition mode on.
        Global.ExhibitionMode = true;
        Host.runService(new Intent(app, DownloadAiOfflineCoursesService.class).putExtra("DOING", "download"));
        Global.ExhibitionMode = false;
        // Checks for even one stored day, not all 14.
        assertFalse(new FourteenDayCourseDB(app).dataExists(1, member.getMemberId()));
        assertEquals(0L, Config.getInstance(app).getNextCallDownloadOfflineDays());
    }

    /** The web login (ApiServer's page and redirect), then what LoginActivity does with the redirect. */
    private void login(String email) throws Exception {
        // The encrypted address is what post() sends as account or email, so server records match
        // this member.
        account = ApiEncrypt.encryptData(email);
        member = TestApp.loginMember(app, email, "&name=Runner&birthday=2000-01-01&sex=1&height=170&weight=60");
    }

    /**
     * Posts a URL-encoded form to /spoz/api/<endpoint> and returns the whole reply body: the "\\A"
     * delimiter makes the Scanner read the stream as one token, and an empty body gives "". An
     * HTTP error status makes getInputStream throw.
     */
    private String post(String endpoint, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(api.baseUrl() + "/spoz/api/" + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner s = new Scanner(c.getInputStream(), StandardCharsets.UTF_8).useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
