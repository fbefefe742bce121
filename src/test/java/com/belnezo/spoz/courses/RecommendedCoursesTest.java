/*
 * Checks the "mine sport" recommendations on ProfileActivity and the "Next training" button of the
 * two result screens against a local ApiServer. Each test logs in a fresh account, loads the video
 * catalogue and clears the static and stored recommendation lists, so nothing from an earlier
 * reply is shown again. A workout record posted straight to the server gives the member a history
 * to recommend from. Without one, the server answers 1007 and the no-data view shows. The result
 * tests build the screen with a saved HistoryData and the intent the training screen would send.
 * Every path that starts training is checked by polling for BluetoothActivity and by the video
 * file being on disk.
 */
package com.belnezo.spoz.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belnezo.spoz.BluetoothActivity;
import com.belnezo.spoz.ProfileActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TestApp;
import com.belnezo.spoz.TrainingResultActivity;
import com.belnezo.spoz.TrainingResultPK;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.XyzData;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.library.Config;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;

import standin.ApiServer;
import standin.Host;

/** Profile "mine sport" asks get_recommended_courses, shows each course once (VideoRecommendView, three a page) and a card starts training. */
@RunWith(RobolectricTestRunner.class)
public class RecommendedCoursesTest {
    /**
     * Shared across the class, so server records from one test persist; each test's fresh account
     * keeps them apart.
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
        TestApp.setBuild(1, false, false, false);
        Global.ExhibitionMode = false;
        // Today's list and the stored courses are emptied because eachCourseShownOnce writes both,
        // and a later ProfileActivity would show them instead of asking the server.
        Global.HaveSubject = true;
        Global.todayRecommendedCoursesList = new ArrayList<>();
        Config.getInstance(app).setRecommendedCoursesData(new ArrayList<>());
        login("mine" + System.nanoTime() + "@example.com");
        // The catalogue fills the local video tables that VideoNameDB, VideoDataDB.getData and the
        // training flow read.
        TestApp.loadCatalogue(app);
    }

    @Test
    public void recommendationsShownAndCardOpensTraining() throws Exception {
        // One record of video 3001 on the server is enough for get_recommended_courses to return
        // courses for this account.
        post("set_workouts_records", "app_name=spoz&email=" + URLEncoder.encode(account, StandardCharsets.UTF_8)
                + "&training_code=1700000777&video_code=3001&score=70");

        // visible() attaches the views, and settle() lets the request's reply reach the pager.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().visible().get();
        Host.settle();

        ViewPager pager = profile.findViewById(R.id.video_pager);
        // The adapter counts pages of three cards, so three courses make one page.
        assertEquals(1, pager.getAdapter().getCount());   // three courses: one page
        View page = pager.getChildAt(0);
        View first = page.findViewById(R.id.item_1_layout);
        // not yet trained first, of the member's favourite type: 3002
        String name = new VideoNameDB(app).getVideoName(3002, BaseApplication.language).getName();
        assertEquals(name, ((TextView) first.findViewById(R.id.video_name_tv)).getText().toString());

        // The click downloads the video first, and only then starts BluetoothActivity, so
        // startedGloveScreen polls rather than reading once.
        first.findViewById(R.id.video_train_tv).performClick();
        Intent next = startedGloveScreen();   // download the video, then the glove screen
        assertNotNull("no glove screen", next);
        assertEquals("profile", next.getStringExtra("from"));
        @SuppressWarnings("unchecked")
        ArrayList<VideoData> data = (ArrayList<VideoData>) next.getSerializableExtra("data");
        assertEquals(3002, data.get(0).getVideoCode());
        // The path in the passed VideoData is relative to the files directory, and the file must
        // exist there after the download.
        assertTrue(new File(app.getFilesDir(), data.get(0).getVideoPath()).isFile());   // the video just fetched
    }

    /** The result pop-up's "Next training" trains the next of the recommendations that the page shows. */
    @Test
    public void resultPopUpsNextTrainingOpensTheRecommendedVideo() throws Exception {
        // After training 3001, the next of 3002, 4001, 3001 is 3002, which is not yet on the
        // phone.
        Dialog popUp = resultOf(3001, TrainingResultActivity.class);   // the page's recommendations: 3002, 4001, 3001

        popUp.findViewById(R.id.next_training_tv).performClick();
        assertGloveScreenTrains(3002);   // 3002 is not on the phone: downloaded first
    }

    /** A recommended video that the phone does not hold is passed over, on the single and the PK result. */
    @Test
    public void nextTrainingPassesOverARecommendationNotOnThePhone() throws Exception {
        // Deleting 4001's row from videoData in the app's "Spoz" database makes the phone not hold
        // that recommendation.
        SQLiteDatabase db = app.openOrCreateDatabase("Spoz", 0, null);
        db.delete("videoData", "video_code=?", new String[]{"4001"});   // its topic never opened
        db.close();

        // After 3002, the next is 4001, which is now missing, so selection goes on to 3001; the PK
        // screen below must behave the same.
        resultOf(3002, TrainingResultActivity.class).findViewById(R.id.next_training_tv).performClick();
        assertGloveScreenTrains(3001);   // 3002, (4001), 3001

        resultOf(3002, TrainingResultPK.class).findViewById(R.id.next_training_tv).performClick();
        assertGloveScreenTrains(3001);
    }

    /**
     * The result screen as the training screen opens it after training videoCode, with the record that it
     * saved (on the server the member trained 3001), and the result pop-up that it shows.
     */
    private Dialog resultOf(int videoCode, Class<? extends Activity> screen) throws Exception {
        // resultOf posts a server record of 3001 so recommendations exist, and saves a local
        // record under the same training code with the requested video code and score 70. Each of
        // the four sensor series gets the same one-sample list of zeros. It then builds the screen
        // with "data", "from" = "main" and "videoType" and returns the dialog shown during setup.
        post("set_workouts_records", "app_name=spoz&email=" + URLEncoder.encode(account, StandardCharsets.UTF_8)
                + "&training_code=1700000779&video_code=3001&score=70");
        HistoryData trained = new HistoryData();   // the record that the training screen saved
        trained.setMemberId(member.getId());
        trained.setTrainingCode(1700000779L);
        trained.setVideoCode(videoCode);
        trained.setScore(70);
        trained.setStartTime("2026-01-02 10:00:00");
        ArrayList<XyzData> still = new ArrayList<>();
        still.add(new XyzData("0.0", "0.0", "0.0"));
        trained.setMaxGsensor(still);
        trained.setMaxGyroscope(still);
        trained.setAvgGsensor(still);
        trained.setAvgGyroscope(still);
        new HistoryDataDB(app).insertData(trained);
        ArrayList<VideoData> list = new ArrayList<>();
        list.add(new VideoDataDB(app).getData(videoCode));
        Parameter.setCloseDailyTask();
        Intent opened = new Intent(app, screen).putExtra("data", list).putExtra("from", "main").putExtra("videoType", "video300");
        // Only TrainingResultActivity is given "trainCode"; TrainingResultPK is opened without it.
        if (screen == TrainingResultActivity.class) opened.putExtra("trainCode", 1700000779L);   // the PK screen gets none
        Robolectric.buildActivity(screen, opened).setup();
        // The pop-up is taken straight after setup, before settle() runs network replies that may
        // show other dialogs.
        Dialog popUp = ShadowDialog.getLatestDialog();
        Host.settle();
        return popUp;
    }

    /**
     * Fails unless BluetoothActivity starts with exactly one video, the given code, whose file is
     * already in the files directory.
     */
    private void assertGloveScreenTrains(int videoCode) throws InterruptedException {
        Intent next = startedGloveScreen();
        assertNotNull("no glove screen", next);
        @SuppressWarnings("unchecked")
        ArrayList<VideoData> data = (ArrayList<VideoData>) next.getSerializableExtra("data");
        assertEquals(1, data.size());
        assertEquals(videoCode, data.get(0).getVideoCode());
        assertTrue(new File(app.getFilesDir(), data.get(0).getVideoPath()).isFile());
    }

    @Test
    public void eachCourseShownOnce() throws Exception {
        post("set_workouts_records", "app_name=spoz&email=" + URLEncoder.encode(account, StandardCharsets.UTF_8)
                + "&training_code=1700000778&video_code=3001&score=70");
        // a member of the TOP build with a QR contract; the first profile stores the contract (get_member_service)
        TestApp.setBuild(2, true, false, false);
        // With HaveSubject false, the course list depends on the contract that the first
        // ProfileActivity below stores through get_member_service.
        Global.HaveSubject = false;
        // Registers the QR code on the server for topic pack1002 before setBilling_Contract
        // activates it for the account.
        api.addQrCode("MINE-QR-1", "pack1002", 12);
        ApiConnection.setBilling_Contract("", "", account, "", "", "", "", "MINE-QR-1", "2", "en", "",
                TestApp.ignoredContractReply());
        Host.settle();
        Robolectric.buildActivity(ProfileActivity.class).setup();
        Host.settle();

        // three courses, asked twice before the first reply (refreshData, then the stored contract): one page
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().visible().get();
        Host.settle();
        ViewPager pager = profile.findViewById(R.id.video_pager);
        assertEquals(1, pager.getAdapter().getCount());
        View page = pager.getChildAt(0);
        assertEquals(name(3002), card(page, R.id.item_1_layout));
        assertEquals(name(4001), card(page, R.id.item_2_layout));
        assertEquals(name(3001), card(page, R.id.item_3_layout));

        // two courses (today's kept reply): one page, its third slot empty
        Config.getInstance(app).setRecommendedCoursesData(new ArrayList<>(Global.todayRecommendedCoursesList.subList(0, 2)));
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().visible().get();
        Host.settle();
        pager = profile.findViewById(R.id.video_pager);
        assertEquals(1, pager.getAdapter().getCount());
        page = pager.getChildAt(0);
        assertEquals(name(3002), card(page, R.id.item_1_layout));
        assertEquals(name(4001), card(page, R.id.item_2_layout));
        // An unfilled slot stays INVISIBLE, not GONE, so it keeps its space on the page.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.item_3_layout).getVisibility());
    }

    /**
     * Polls for up to 30 s, idling 200 ms of looper time and sleeping 50 ms each round. Any
     * started activity other than BluetoothActivity is taken off Robolectric's queue and ignored,
     * and null is returned on timeout.
     */
    private Intent startedGloveScreen() throws InterruptedException {
        Intent next = null;
        long end = System.currentTimeMillis() + 30000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            next = shadowOf(app).getNextStartedActivity();
            if (next != null && !BluetoothActivity.class.getName().equals(next.getComponent().getClassName())) next = null;
        }
        return next;
    }

    private String name(int videoCode) {
        return new VideoNameDB(app).getVideoName(videoCode, BaseApplication.language).getName();
    }

    /**
     * Asserts the slot is VISIBLE before reading its name, so an empty slot fails here instead of
     * yielding stale text.
     */
    private static String card(View page, int slot) {
        View card = page.findViewById(slot);
        assertEquals(View.VISIBLE, card.getVisibility());
        return ((TextView) card.findViewById(R.id.video_name_tv)).getText().toString();
    }

    @Test
    public void noHistoryMeansNoRecommendation() throws Exception {
        // No record is posted, so the server has no history for this account.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().visible().get();
        Host.settle();   // the server answers 1007
        assertEquals(View.VISIBLE, profile.findViewById(R.id.no_recommendation_data).getVisibility());
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.Auto_recommendation_ll).getVisibility());
    }

    /** The web login (ApiServer's page and redirect), then what LoginActivity does with the redirect. */
    private void login(String email) throws Exception {
        account = ApiEncrypt.encryptData(email);
        member = TestApp.loginMember(app, email, "&name=Runner&birthday=2000-01-01&sex=1&height=170&weight=60");
    }

    /**
     * Sends a URL-encoded form to /spoz/api/<endpoint> and returns the full reply; the "\\A"
     * delimiter reads the whole stream as one token, and an empty reply gives "".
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
