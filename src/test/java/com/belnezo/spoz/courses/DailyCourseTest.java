package com.belnezo.spoz.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.belnezo.spoz.BluetoothActivity;
import com.belnezo.spoz.DailyTask;
import com.belnezo.spoz.ProfileActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TestApp;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import standin.ApiServer;
import standin.Host;

/** C1: Profile "daily course" opens DailyTask on the member's daily page; a course link (StringAnalysis) downloads and starts training. */
@RunWith(RobolectricTestRunner.class)
public class DailyCourseTest {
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
        TestApp.setBuild(1, false, false, false);
        Global.ExhibitionMode = false;
        Global.HaveSubject = false;
        Parameter.Init();
        login("daily" + System.nanoTime() + "@example.com");
        TestApp.loadCatalogue(app);
    }

    @Test
    public void dailyPageLinkStartsTheCourse() throws Exception {
        api.addDailyCourse(member.getMemberId(), "spoz", 3002);   // today's course, built for the member
        // a paid member: QR activation as ScanActivity sends it; ProfileActivity's get_member_service reads it
        api.addQrCode("DAILY-QR-1", "pack1002", 12);
        ApiConnection.setBilling_Contract("", "", account, "", "", "", "", "DAILY-QR-1", "2", "en", "",
                TestApp.ignoredContractReply());
        Host.settle();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().visible().get();
        Host.settle();
        shadowOf(app).clearNextStartedActivities();
        profile.findViewById(R.id.DailyCourse_tv).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(DailyTask.class.getName(), open.getComponent().getClassName());

        DailyTask daily = Robolectric.buildActivity(DailyTask.class, open).setup().visible().get();
        WebView web = daily.findViewById(R.id.web);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(app.getString(R.string.api_url) + "/spoz/login/member_daily_task/" + member.getMemberId()
                + "/" + BaseApplication.language, page);
        String videoName = new VideoNameDB(app).getVideoName(3002, BaseApplication.language).getName();
        try (java.util.Scanner in = new java.util.Scanner(new URL(page).openStream(), StandardCharsets.UTF_8).useDelimiter("\\A")) {
            assertTrue(in.next().contains(videoName));   // the page lists today's course
        }

        // the page's "train" link for today's course
        String json = "{\"account\":\"" + account + "\",\"memberCode\":\"" + member.getMemberCode_Encode()
                + "\",\"data\":[{\"video_code\":3002,\"video_type\":\"video300\",\"body_parts\":\"Hand\",\"isFinished\":0}]}";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Parameter.urlSpoz + Uri.encode(json));

        Intent next = null;
        long end = System.currentTimeMillis() + 30000;
        while (next == null && System.currentTimeMillis() < end) {   // the course video is downloaded first
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            next = shadowOf(app).getNextStartedActivity();
            if (next != null && !BluetoothActivity.class.getName().equals(next.getComponent().getClassName())) next = null;
        }
        assertNotNull("no glove screen", next);
        assertEquals("video300", next.getStringExtra("videoType"));
        assertEquals(3002, Parameter.getNextDailyData().getVideoCode());
    }

    @Test
    public void withoutContractDailyCourseOpensNothing() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().visible().get();
        Host.settle();   // get_member_service: no contract
        shadowOf(app).clearNextStartedActivities();
        profile.findViewById(R.id.DailyCourse_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();   // ButterKnife's click debounce re-enables clicks on the main looper
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The web login (ApiServer's page and redirect), then what LoginActivity does with the redirect. */
    private void login(String email) throws Exception {
        account = ApiEncrypt.encryptData(email);
        member = TestApp.loginMember(app, email, "&name=Runner&birthday=2000-01-01&sex=1&height=170&weight=60");
    }

}
