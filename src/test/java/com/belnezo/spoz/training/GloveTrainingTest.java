package com.belnezo.spoz.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.belnezo.spoz.BluetoothActivity;
import com.belnezo.spoz.HistoryActivity;
import com.belnezo.spoz.PrepareTrainingActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TestApp;
import com.belnezo.spoz.TrainingLocalActivity;
import com.belnezo.spoz.TrainingResultActivity;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.ThirtyAI_RawData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.XyzData;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.ThirtyAI_RawDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.IncomeTypeDetailIntentService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ApiServer;
import standin.GloveStandIn;
import standin.Host;

/**
 * Training with the glove, one player: pair (BluetoothActivity), countdown
 * (PrepareTrainingActivity), local video training (TrainingLocalActivity), result
 * (TrainingResultActivity), each screen started with the extras its real caller passes.
 */
@RunWith(RobolectricTestRunner.class)
public class GloveTrainingTest {
    private static final String MAC = "F0:0D:00:00:00:21";
    private static final String EMAIL = "runner@example.com";
    private static final int VIDEO_CODE = 3002;
    private static final String VIDEO_TYPE = "video300";
    /**
     * Video length in seconds; seeking to 30000 ms ends playback.
     */
    private static final int VIDEO_TIME = 30;

    private static ApiServer api;
    private Application app;
    private GloveStandIn glove;
    /**
     * Every screen this test builds, so tearDown can destroy those still alive.
     */
    private final List<ActivityController<?>> open = new ArrayList<>();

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
        // Android only returns BLE scan results to an app with location permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);   // a BLE phone
        TestApp.setBuild(1, false, false, false);
        // Static recording, score time, action level, protocols, daily task and app state are
        // reset, as they survive from earlier tests.
        Global.BLERecordflag = false;
        Global.VideoTime = 0;
        Global.setCheckActionLevel(0);
        Global.baseProtocolList.clear();
        Parameter.setCloseDailyTask();
        MyVariable.SpozStatus = 0;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : open) {
            try {
                if (!c.get().isDestroyed()) c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen that already left
            }
        }
        // The app's BLE links are closed and the glove removed, so the next test's scan cannot
        // find it.
        Global.DisconnectAllBLE();
        if (glove != null) glove.remove();
        MyVariable.SpozStatus = 0;
    }

    // region [ tests ]

    /** The scan finds the glove, a touch pairs it as player 1, the licence is reported, agree → countdown. */
    @Test
    public void pairsOneGloveByTouchAndGoesToCountdown() throws Exception {
        login();
        VideoData video = storeVideo();
        Intent prepare = pairGlove(video);

        assertEquals(PrepareTrainingActivity.class.getName(), prepare.getComponent().getClassName());
        assertEquals(1, prepare.getIntExtra("player", 0));
        assertEquals("Hand", prepare.getStringExtra("bodyPart"));
        // Touch pairing gives the glove order 1, player 1.
        assertEquals(1, Global.getOrderByMac(MAC));
        // post() reduces the reply to the is_buy digit; "1" means pairing reported the licence for
        // this email.
        assertEquals("1", post("get_member_isbuy", ApiEncrypt.encryptData(EMAIL)));
    }

    /** 3, 2, 1 with the frame animation running, then the local training screen with the same extras. */
    @Test
    public void countsDownAndStartsLocalTraining() throws Exception {
        login();
        VideoData video = storeVideo();
        Intent intent = bluetoothExtras(video, new Intent(app, PrepareTrainingActivity.class));
        // The extras BluetoothActivity adds on agree, on top of MainActivity's.
        intent.putExtra("IsCourse", false);
        intent.putExtra("player", 1);
        intent.putExtra("bodyPart", "Hand");
        PrepareTrainingActivity prepare = start(PrepareTrainingActivity.class, intent);
        TextView countdown = prepare.findViewById(R.id.countdown_tv);
        View frame = prepare.findViewById(R.id.image_frame);
        runUntil(() -> frame.getBackground() instanceof BitmapDrawable);   // the animation's frames
        assertEquals(MyVariable.STATE_TRAINING, MyVariable.SpozStatus);

        // The countdown ends at "1" before the training screen is started.
        Intent next = runUntilStarted();
        assertEquals("1", countdown.getText().toString());
        assertTrue(prepare.isFinishing());
        assertEquals(TrainingLocalActivity.class.getName(), next.getComponent().getClassName());
        // The video, body part and origin are passed on unchanged.
        assertEquals(VIDEO_CODE, ((VideoData) ((ArrayList<?>) next.getSerializableExtra("data")).get(0)).getVideoCode());
        assertEquals("Hand", next.getStringExtra("bodyPart"));
        assertEquals("main", next.getStringExtra("from"));
    }

    /**
     * The glove's motion is scored while the video plays; at its end the record is saved and sent,
     * and the training pays the sports rule's score x multiple x result score.
     */
    @Test
    public void scoresSensorDataSavesAndSendsRecord() throws Exception {
        login();
        VideoData video = storeVideo();
        Intent prepare = pairGlove(video);
        // The server's "sports" rule with 2 and 3; the coins expected below are 2 * 3 * result
        // score.
        api.setScoreRule("sports", "2", "3");
        // The rule has to be loaded into the app before the training ends, or the reward cannot
        // use it.
        Host.runService(new Intent(app, IncomeTypeDetailIntentService.class));   // as TopicMenu initIntegral starts it
        start(PrepareTrainingActivity.class, prepare);
        Intent training = runUntilStarted();
        TrainingLocalActivity activity = start(TrainingLocalActivity.class, training);
        VideoView videoView = activity.findViewById(R.id.videoView);
        // A VideoView under Robolectric never prepares by itself; calling the listener starts the
        // training's playback steps.
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);   // the video starts playing
        assertEquals(View.GONE, activity.findViewById(R.id.test_click).getVisibility());   // its taps add random hits to the saved record
        TextView score = activity.findViewById(R.id.p1score_tv);
        // A positive integer with no leading zero, so "0" keeps waiting.
        runUntil(() -> score.getText().toString().matches("[1-9][0-9]*"));
        assertTrue(glove.isStreaming());

        videoView.seekTo(VIDEO_TIME * 1000);                             // the video reaches its end
        Intent result = runUntilStarted();
        assertEquals(TrainingResultActivity.class.getName(), result.getComponent().getClassName());
        long trainCode = result.getLongExtra("trainCode", 0);
        HistoryDataDB historyDB = new HistoryDataDB(app);
        HistoryData saved = historyDB.getDatasByTrainingCode(trainCode);
        assertNotNull(saved);
        assertEquals(VIDEO_CODE, saved.getVideoCode());
        // At least the shown score, since scoring can go on after the text was read.
        assertTrue(saved.getScore() >= Integer.parseInt(score.getText().toString()));
        assertEquals("Hand", saved.getBody_parts());
        runUntil(() -> historyDB.getDatasByTrainingCode(trainCode).isUpload());   // set_workouts_records accepted
        assertTrue(post("get_workouts_records", ApiEncrypt.encryptData(EMAIL)).contains("\"video_code\":" + VIDEO_CODE));
        assertTrue(saved.getResultScore() > 0);
        // Lets the set_action_score reply arrive and post its toast.
        Host.settle();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.income_tip,   // the coins set_action_score was sent
                String.valueOf(saved.getResultScore()), String.valueOf(2 * 3 * (float) saved.getResultScore()))));
        historyDB.close();
    }

    /** After a start that skipped Profile, the training's calories are added to today and the pop-up shows them. */
    @Test
    public void trainingAddsItsCaloriesToTodayInTheResultPopUp() throws Exception {
        login();
        // Today's total starts from 0.
        Global.memberWeeksID = 0;   // as a fresh start leaves it
        Intent result = train(storeVideo());
        HistoryData saved = new HistoryDataDB(app).getDatasByTrainingCode(result.getLongExtra("trainCode", 0));
        start(TrainingResultActivity.class, result);

        Dialog popUp = ShadowDialog.getLatestDialog();
        String today = ((TextView) popUp.findViewById(R.id.today_cal_tv)).getText().toString();
        // Example: calories "45.5" gives "45.5" and "45" gives "45.0", since 0f + value is printed
        // as a float.
        assertEquals(String.valueOf(0f + Float.parseFloat(saved.getCalories())), today);
    }

    /** The training's raw data is reported (set_spoz_rawdata_list) under the member's account. */
    @Test
    public void rawDataIsReportedUnderTheMembersAccount() throws Exception {
        login();
        long trainCode = train(storeVideo()).getLongExtra("trainCode", 0);
        // One raw data row per training.
        ArrayList<ThirtyAI_RawData> rows = new ThirtyAI_RawDataDB(app).getUploadTrainingCode(trainCode);
        assertEquals(1, rows.size());

        // A one-element array lets the callback report back to the test.
        boolean[] accepted = new boolean[1];   // as UploadCSVFilesIntentService reports the files it sent
        ApiConnection.setSpozRawDataList(app, rows, new ApiConnection.OnSpozRawDataListListener() {
            @Override public void onRequestSuccess() { accepted[0] = true; }
            @Override public void onRequestFail(String message) { }
            @Override public void onNetworkOrServerFailed(String message) { }
        });
        runUntil(() -> accepted[0]);
        // The raw data is filed under the member's encrypted email.
        assertEquals(ApiEncrypt.encryptData(EMAIL), api.rawData().get(0).get("email").getAsString());
    }

    /**
     * With nobody logged in: pairing sends no licence report, and the guest's record stays
     * on the phone, marked as uploaded so that no sync sends it; the result page still follows.
     */
    @Test
    public void guestPairsAndKeepsTheRecordLocally() throws Exception {
        // No login() here, so the app runs as a guest.
        Intent result = train(storeVideo());

        assertEquals(TrainingResultActivity.class.getName(), result.getComponent().getClassName());
        HistoryData saved = new HistoryDataDB(app).getDatasByTrainingCode(result.getLongExtra("trainCode", 0));
        assertNotNull(saved);
        assertTrue(saved.isUpload());
        // The guest's record belongs to the custom member, not a logged-in one.
        assertEquals(new MemberDataDB(app).getCustomMember().getId(), saved.getMemberId());
    }

    /** A saved row opened from the history list shows its score and calories; back returns to history. */
    @Test
    public void showsSavedRecordAndGoesBackToHistory() throws Exception {
        login();
        VideoData video = storeVideo();
        int memberId = new MemberDataDB(app).getCurrentMember().getId();
        // Score 123, calories 45.5, correct 40.
        HistoryData row = savedRow(memberId, 123, 45.5f, 40f);
        HistoryDataDB historyDB = new HistoryDataDB(app);
        historyDB.insertData(row);
        historyDB.close();

        ArrayList<VideoData> list = new ArrayList<>();
        list.add(new VideoDataDB(app).getData(VIDEO_CODE));
        Intent intent = new Intent(app, TrainingResultActivity.class);   // as HistoryActivity's item click
        intent.putExtra("data", list);
        intent.putExtra("vCode", VIDEO_CODE);
        intent.putExtra("trainingCode", row.getStartTime().substring(0, 10));
        intent.putExtra("from", "historyAdapter");
        intent.putExtra("viewHistory", true);
        TrainingResultActivity result = start(TrainingResultActivity.class, intent);

        assertEquals("123", ((TextView) result.findViewById(R.id.scores_tv)).getText().toString());
        // Calories and correct are stored as text and shown unchanged.
        assertEquals(row.getCalories(), ((TextView) result.findViewById(R.id.cal_tv)).getText().toString());
        assertEquals(row.getCorrect(), ((TextView) result.findViewById(R.id.correct_tv)).getText().toString());
        // A record opened from history cannot be replayed.
        assertEquals(View.GONE, result.findViewById(R.id.replay_tv).getVisibility());
        result.findViewById(R.id.back_iv).performClick();
        assertEquals(HistoryActivity.class.getName(), runUntilStarted().getComponent().getClassName());
        assertTrue(result.isFinishing());
    }
    // end region

    // region [ helpers ]

    /** As the user does it: MainActivity's extras, scan, touch the glove, agree to the warning. */
    private Intent pairGlove(VideoData video) throws Exception {
        glove = GloveStandIn.install(MAC, "SPOZ");
        BluetoothActivity bluetooth = start(BluetoothActivity.class,
                bluetoothExtras(video, new Intent(app, BluetoothActivity.class)));
        runUntil(() -> glove.getReceivedFrames().contains("FB03A10001A2BF"));   // connected, touch mode
        glove.touch();
        // The warning opens only after the glove reports the touch.
        runUntil(() -> warningDialog() != null);
        runUntil(() -> glove.getReceivedFrames().contains("FB02A701A8BF"));   // lit in player 1's colour
        warningDialog().findViewById(R.id.agree_tv).performClick();
        Intent next = runUntilStarted();
        assertTrue(bluetooth.isFinishing());
        return next;
    }

    /** Pairs, counts down and plays the video to its end while the glove streams; the result page's intent. */
    private Intent train(VideoData video) throws Exception {
        start(PrepareTrainingActivity.class, pairGlove(video));
        TrainingLocalActivity activity = start(TrainingLocalActivity.class, runUntilStarted());
        VideoView videoView = activity.findViewById(R.id.videoView);
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        // The video is ended only after the glove has sent 20 sensor frames.
        runUntil(() -> glove.getSensorFrames() >= 20);
        videoView.seekTo(VIDEO_TIME * 1000);
        return runUntilStarted();
    }

    /** The extras MainActivity.goBluetooth passes (BluetoothActivity passes them on). */
    private static Intent bluetoothExtras(VideoData video, Intent intent) {
        ArrayList<VideoData> list = new ArrayList<>();
        list.add(video);
        intent.putExtra("videoType", VIDEO_TYPE);
        intent.putExtra("titleName", "Free Moves");
        intent.putExtra("data", list);
        intent.putExtra("from", "main");
        return intent;
    }

    private static Dialog warningDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only a showing dialog with an agree button counts; other dialogs shown earlier are
            // ignored.
            if (d.isShowing() && d.findViewById(R.id.agree_tv) != null) return d;
        }
        return null;
    }

    /** A logged-in member, stored as LoginActivity and ApiConnection.getMember store it. */
    private void login() {
        String account = ApiEncrypt.encryptData(EMAIL);
        LoginDataDB loginDB = new LoginDataDB(app);
        loginDB.insertData(new LoginData(account, ApiEncrypt.encryptData("pw"), ApiEncrypt.encryptData("Runner"), "", ""));
        loginDB.close();
        MemberData member = new MemberData();
        member.setAccount(account);
        member.setMemberCode(account);
        member.setMemberId("7");
        member.setName(ApiEncrypt.encryptData("Runner"));
        member.setBirthday("1990-01-01");
        member.setGender(1);
        member.setPassword("");
        member.setHeight(170);
        member.setWeight(65);
        member.setArea_Member_Id("0");
        member.setCurrent(true);
        MemberDataDB memberDB = new MemberDataDB(app);
        // The member is stored as current, the member the training screens score and save under.
        memberDB.insertData(member);
        memberDB.setDefultCurrent();
        memberDB.close();
    }

    /** The catalogue's video 3002 as a finished download stores it: row, names, hand feature file. */
    private VideoData storeVideo() throws Exception {
        return TestApp.storeVideo3002(app, api.baseUrl());
    }

    /** A row as TrainingLocalActivity.saveWorkoutRecord saves it. */
    private static HistoryData savedRow(int memberId, int score, float calories, float correct) {
        HistoryData h = new HistoryData();
        h.setMemberId(memberId);
        h.setUpload(true);
        h.setTrainingCode(-1);
        h.setVideoCode(VIDEO_CODE);
        h.setRating(4);
        h.setDuration(VIDEO_TIME);
        h.setStartTime(null);
        h.setBody_parts("Hand");
        h.setCorrect(correct);
        h.setCalories(calories);
        h.setScore(score);
        h.setResultScore(score);
        h.setLivePath("");
        h.setEndTime(null);
        h.setIsIndividual("1");
        ArrayList<XyzData> zero = new ArrayList<>();
        zero.add(new XyzData("0.0", "0.0", "0.0"));
        h.setMaxGsensor(zero);
        h.setMaxGyroscope(zero);
        h.setAvgGsensor(zero);
        h.setAvgGyroscope(zero);
        return h;
    }

    private <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        open.add(controller);
        return controller.get();
    }

    /** Runs the main looper (and its clock) until the app starts its next screen; 30 s at most. */
    private Intent runUntilStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        runUntil(() -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** Runs the main looper (and its clock) until done, for at most 30 s of real time. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        boolean ok;
        // Bounded by passes, not wall clock: at most 1500, each advancing the looper clock 10 ms
        // and sleeping 10 ms.
        for (int i = 0; !(ok = done.getAsBoolean()) && i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", ok);
    }

    /** A form POST to the API stand-in, as the app's calls are keyed by email; returns its reply. */
    private static String post(String endpoint, String email) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(api.baseUrl() + "/spoz/api/" + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The email is URL-encoded because the body is sent as x-www-form-urlencoded.
        String form = "app_name=spoz&email=" + URLEncoder.encode(email, "UTF-8");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // A non-2xx reply makes getInputStream throw, so the test fails there.
        try (InputStream in = c.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (endpoint.equals("get_member_isbuy")) {
                // (?s) lets .* cross line breaks; the reply becomes just the "0" or "1", or stays
                // whole if is_buy is missing.
                return body.replaceAll("(?s).*\"is_buy\":\"([01])\".*", "$1");
            }
            return body;
        }
    }
    // end region
}
