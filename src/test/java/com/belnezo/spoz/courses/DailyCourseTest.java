package com.belnezo.spoz.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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
import com.belnezo.spoz.data.VideoData;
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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.ApiServer;
import standin.Host;

/** The course built on the course-builder page is the app's day course; Profile "daily course" opens DailyTask on the member's daily page, whose video link (StringAnalysis) downloads and starts training. */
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
        // Clears the static day-course lists left by an earlier test.
        Parameter.Init();
        login("daily" + System.nanoTime() + "@example.com");
        // Loads the catalogue, so VideoNameDB can name video 3002 for the link search.
        TestApp.loadCatalogue(app);
    }

    @Test
    public void dailyPageLinkStartsTheCourse() throws Exception {
        // today's course, built on the course-builder page as HealthPassportActivity opens it (member_profile/{member id})
        String lang = BaseApplication.language;
        // The order of the codes in the form is the day's order, checked below as 3001 then 3002.
        post(app.getString(R.string.api_url) + "/spoz/login/member_profile/" + member.getMemberId() + "/" + lang, "video_code=3001,3002");
        // a paid member: QR activation as ScanActivity sends it; ProfileActivity's get_member_service reads it
        api.addQrCode("DAILY-QR-1", "pack1002", 12);
        ApiConnection.setBilling_Contract("", "", account, "", "", "", "", "DAILY-QR-1", "2", "en", "",
                TestApp.ignoredContractReply());
        // Lets the activation reply arrive before ProfileActivity asks get_member_service.
        Host.settle();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().visible().get();
        Host.settle();

        // the app asks for the day's course with the member code, as LoginActivity does: it is the course built
        Global.memberCode_ = member.getMemberCode_Encode();
        // Set true first, so the assertFalse below proves the call cleared it.
        Global.IsSpozFinish = true;
        ApiConnection.get_ai_training_day("all", true, null);
        Host.settle();
        assertFalse("the built course counts as finished", Global.IsSpozFinish);
        assertEquals(2, Parameter.getDailyData().size());
        assertEquals(3001, Parameter.getDailyData().get(0).getVideoCode());
        assertEquals(3002, Parameter.getDailyData().get(1).getVideoCode());

        // Clears earlier starts, so the next intent can only come from the click.
        shadowOf(app).clearNextStartedActivities();
        profile.findViewById(R.id.DailyCourse_tv).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(DailyTask.class.getName(), open.getComponent().getClassName());

        DailyTask daily = Robolectric.buildActivity(DailyTask.class, open).setup().visible().get();
        WebView web = daily.findViewById(R.id.web);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(app.getString(R.string.api_url) + "/spoz/login/member_daily_task/" + member.getMemberId()
                + "/" + lang, page);
        String html;
        // The "\A" delimiter reads the whole body as one token. An empty body would make next()
        // throw.
        try (java.util.Scanner in = new java.util.Scanner(new URL(page).openStream(), StandardCharsets.UTF_8).useDelimiter("\\A")) {
            html = in.next();
        }

        // the user taps the page's link of the day's second video; the WebView hands it to the app's client
        String videoName = new VideoNameDB(app).getVideoName(3002, lang).getName();
        // The name is quoted, so its characters match literally. The href must contain no double
        // quote.
        Matcher link = Pattern.compile("<a href=\"([^\"]+)\">" + Pattern.quote(videoName) + "</a>").matcher(html);
        assertTrue("no link for " + videoName, link.find());
        // The shadow WebView renders nothing and follows no links, so the tap is this direct
        // client call.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));

        Intent next = null;
        // A 30 s wall-clock limit, because the download runs off the main thread. Each round moves
        // the main looper 200 ms.
        long end = System.currentTimeMillis() + 30000;
        while (next == null && System.currentTimeMillis() < end) {   // the course video is downloaded first
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            next = shadowOf(app).getNextStartedActivity();
            // Started activities other than BluetoothActivity are consumed and ignored.
            if (next != null && !BluetoothActivity.class.getName().equals(next.getComponent().getClassName())) next = null;
        }
        assertNotNull("no glove screen", next);
        assertEquals("video300", next.getStringExtra("videoType"));
        assertEquals(3002, Parameter.getNextDailyData().getVideoCode());
        @SuppressWarnings("unchecked")
        ArrayList<VideoData> videos = (ArrayList<VideoData>) next.getSerializableExtra("data");
        assertEquals(2, videos.size());   // the day's videos, the tapped one first
        // The tapped video comes first and the rest of the day follows in course order.
        assertEquals(3002, videos.get(0).getVideoCode());
        assertEquals(3001, videos.get(1).getVideoCode());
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
        // The form gives the member a birthday, sex, height and weight.
        member = TestApp.loginMember(app, email, "&name=Runner&birthday=2000-01-01&sex=1&height=170&weight=60");
    }

    /** A form submitted on one of the stand-in's web pages. */
    private static void post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the form. Anything but 200 fails the test before disconnecting.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
