/*
 * Covers two ways another app can hand the user into this one. The first is a launch intent
 * carrying a member as JSON in "data" and a daily-task URL in "url". The second is a JSON table
 * file on external storage that records a course opened elsewhere. Members are first created on
 * ApiServer by submitting its login page, so handovers name accounts the server knows, and
 * assertCurrent checks after each handover that the login row, Global.account_ and the current
 * member agree. The table tests write the file with sharedTable before starting GuideActivity or
 * AboutActivity, then check which screen starts, the table's OpenCourse value and the page
 * DailyTask loads.
 */
package com.belnezo.spoz.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.belnezo.spoz.AboutActivity;
import com.belnezo.spoz.DailyTask;
import com.belnezo.spoz.GuideActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TestApp;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.ApiServer;
import standin.Host;

/** Partner app / shared table entry: member data handed in by a partner app, or a course opened elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class PartnerEntryTest {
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
    public void personalBuild() {
        TestApp.personalPhone();
    }

    /** Member A handed over (onNewIntent), then B (back to the screen: onRestart), then A again: each replaces the last. */
    @Test
    public void partnerDataLogsInTheMemberItCarries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Submitting the login page registers the member on the server; the returned redirect URL
        // carries the member data URL-encoded, so a member_id of 7 appears in it as
        // member_id%22%3A%22 followed by 7 and %22.
        String redirect = TestApp.submitLoginPage(api.baseUrl() + "/spoz/app/index/spoz/0/2026-01-01 00:00:00/en",
                "email=" + TestApp.encode("partner@mail.example") + "&name=Partner");
        // The second member is registered only so the later handover names an account the server
        // knows; its redirect is not used.
        TestApp.submitLoginPage(api.baseUrl() + "/spoz/app/index/spoz/0/2026-01-01 00:00:00/en", "email=" + TestApp.encode("second@mail.example") + "&name=Second");
        // GuideActivity, opened as from About, serves as the running screen that receives each
        // handover; the test never clicks it.
        ActivityController<GuideActivity> screen = Robolectric.buildActivity(GuideActivity.class,
                new Intent(app, GuideActivity.class).putExtra("about", true)).setup();

        String daily = api.baseUrl() + "/spoz/login/member_daily_task/x/en";
        String email = ApiEncrypt.encryptData("partner@mail.example");
        // newIntent delivers the partner intent to the already running activity through
        // onNewIntent.
        screen.newIntent(partner(app, email, daily));
        Host.settle();
        MemberData current = assertCurrent(app, email);
        assertTrue(Parameter.IsOpenDailyTask());
        assertEquals(daily, Parameter.getUrlDaily());
        // The member_id in the first redirect must equal the current member's id, so the member
        // set by the handover is the one the server issued for that e-mail.
        assertTrue(redirect, redirect.contains("member_id%22%3A%22" + current.getMemberId() + "%22"));

        String second = ApiEncrypt.encryptData("second@mail.example");
        // setIntent only replaces the held intent and does not call onNewIntent, so the activity
        // reads it only through the restart sequence that follows.
        screen.get().setIntent(partner(app, second, daily));
        // Pause, stop, restart and resume is the lifecycle of returning to a stopped screen, which
        // calls onRestart.
        screen.pause().stop().restart().resume();
        Host.settle();
        assertCurrent(app, second);

        // Handing A over again checks that a handover replaces the current member even for an
        // account that was logged in earlier.
        screen.newIntent(partner(app, email, daily));
        Host.settle();
        assertCurrent(app, email);
    }

    private static Intent partner(Application app, String account, String daily) throws Exception {
        // account and memberCode both carry the encoded e-mail and data is an empty array;
        // assertCurrent later compares memberCode with the current member's code.
        JSONObject member = new JSONObject().put("account", account).put("memberCode", account).put("data", new JSONArray());
        // The app's own launcher intent receives the extras, so the handover arrives as an
        // ordinary launch of the package.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("data", member.toString()).putExtra("url", daily);
    }

    /** The login row, Global.account_ and the current member all name the account. */
    private static MemberData assertCurrent(Application app, String account) {
        assertEquals(account, new LoginDataDB(app).getData().getAccount_Encode());
        assertEquals(account, Global.account_);
        // A null here would mean the handover left no member marked current.
        MemberData current = new MemberDataDB(app).getCurrentMember();
        assertNotNull(current);
        assertEquals(account, current.getMemberCode_Encode());
        return current;
    }

    @Test
    public void courseOpenedByOtherAppInSharedTableOpensDailyTaskOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The table names a different training app and no account.
        File table = sharedTable("com.dalrito.aiexercise", "");

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Nothing is started by the guide, so the table is not acted on there, and the guide is
        // still open at the end of the test.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DailyTask.class.getName(), next.getComponent().getClassName());
        assertTrue(Parameter.IsOpenDailyTask());
        // The file is read back as JSON, and OpenCourse must have dropped from 1 to 0, the mark
        // that this course was already handled.
        assertEquals(0, new JSONObject(new String(Files.readAllBytes(table.toPath()), StandardCharsets.UTF_8)).getInt("OpenCourse"));
        // About finishes after starting DailyTask, while the guide started earlier is left
        // running.
        assertTrue(about.isFinishing());
        assertFalse(guide.isFinishing());
    }

    /** Shared table: the member's own course opened elsewhere opens the stand-in's daily page of that member. */
    @Test
    public void ownCourseInSharedTableOpensTheMembersDailyPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApiConnection.init(app);
        TestApp.login(app, "shared@mail.example");
        // The table names the logged-in member's account in encoded form, so the course counts as
        // that member's own.
        sharedTable("com.dalrito.spoz", ApiEncrypt.encryptData("shared@mail.example"));

        Robolectric.buildActivity(AboutActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DailyTask.class.getName(), next.getComponent().getClassName());
        DailyTask daily = Robolectric.buildActivity(DailyTask.class, next).setup().get();
        // The URL last loaded by the WebView has the plain e-mail as a path segment and the app
        // language at the end.
        String page = shadowOf((WebView) daily.findViewById(R.id.web)).getLastLoadedUrl();
        assertEquals(api.baseUrl() + "/spoz/login/member_daily_task/shared@mail.example/" + BaseApplication.language, page);
        // A real request to that URL must answer 200, so the page also exists on the server.
        assertEquals(200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode());
    }

    /** The table that a partner app writes when it opens a course of the given app for the account. */
    private static File sharedTable(String trainingApp, String account) throws Exception {
        // The file lives at the external storage root; its parent is created first because
        // Files.write does not create directories.
        File table = new File(Environment.getExternalStorageDirectory(), "DalritoTable/dalritoTable.csv");
        table.getParentFile().mkdirs();
        // OpenCourse 1 marks a pending course, while memberCode is left empty and TodayCourse is
        // an empty array.
        JSONObject course = new JSONObject().put("OpenCourse", 1).put("TrainingAPP", trainingApp)
                .put("account", account).put("memberCode", "").put("TodayCourse", new JSONArray());
        Files.write(table.toPath(), course.toString().getBytes(StandardCharsets.UTF_8));
        return table;
    }
}
