package com.belnezo.spoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.BLEGroupNameDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoFeatureDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.AllVideoDownloadService;
import com.belnezo.spoz.service.TopicAreaIntentService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ApiServer;
import standin.Host;

/**
 * Test helper shared by the tests (not app code): the build flags, the web login of a member through
 * the API stand-in as LoginActivity stores it, the screens the app starts in turn, and stored catalogue rows.
 */
public final class TestApp {
    /** The login page of the API stand-in that the personal login tests post to. */
    public static final String LOGIN_PAGE = "http://127.0.0.1:" + ApiServer.PORT + "/spoz/app/index/spoz/0/now/en";

    /**
     * Only static helpers; the class is never instantiated.
     */
    private TestApp() {
    }

    /** The build flags BaseActivity.setSPOZType sets for a build type (never the OTT build). */
    public static void setBuild(int spozType, boolean isTop, boolean isCommunity, boolean isCommunity30) {
        // Globals are static and outlive a test, so every flag is set each time, with IsOTT always
        // false.
        Global.spoz_type = spozType;
        Global.IsTOP = isTop;
        Global.IsOTT = false;
        Global.IsCommunity = isCommunity;
        Global.IsCommunity30 = isCommunity30;
    }

    /** A phone with storage on the personal build (type 1), with no account change or daily task pending. */
    public static void personalPhone() {
        Host.phone();
        setBuild(1, false, false, false);
        Parameter.isAccountNotSame = false;
        Parameter.setCloseDailyTask();
    }

    public static String encode(String value) {
        // Encodes for a form body: a space becomes '+'.
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** Submits the login page the WebView shows (an url-encoded form), as a user would, and returns its redirect. */
    public static String submitLoginPage(String pageUrl, String form) throws Exception {
        // Only spaces are escaped here; the rest of the page URL must already be encoded.
        HttpURLConnection c = (HttpURLConnection) new URL(pageUrl.replace(" ", "%20")).openConnection();
        // Redirects are not followed, so the 302 and its Location header, which carries the login
        // data, can be read.
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 302 fails the test before the redirect is read.
        assertEquals(302, c.getResponseCode());
        String location = c.getHeaderField("Location");
        c.disconnect();
        return location;
    }

    /** The login row LoginActivity.saveLoginData stores from the login page's redirect. */
    public static LoginData saveLogin(Context context, String redirect) throws Exception {
        // The redirect carries URL-encoded JSON after "?data=" (6 characters); the fields sit in
        // its "data" object.
        JSONObject data = new JSONObject(URLDecoder.decode(redirect.substring(redirect.indexOf("?data=") + 6), StandardCharsets.UTF_8))
                .getJSONObject("data");
        LoginData login = new LoginData(data.getString("email"), data.getString("password"), data.getString("name"),
                data.getString("member_id"), "");
        // Stored the way LoginActivity.saveLoginData stores it, so the app reads it as the
        // logged-in account.
        new LoginDataDB(context).insertData(login);
        return login;
    }

    /** ApiConnection.getMember for the login row, as LoginActivity calls it, with the reply let in. */
    public static void getMember(Context context, LoginData login) {
        // Every outcome is ignored; callers check what getMember stored instead.
        ApiConnection.getMember(context, login, new ApiConnection.OnGetMemberListener() {
            @Override
            public void onRequestSuccess() {
            }

            @Override
            public void onRequestFail(String message) {
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
            }
        });
        // Lets the server reply arrive and be stored before the caller reads the database.
        Host.settle();
    }

    /** A set_contract reply nobody waits for: the test reads the contract back through the app. */
    public static ApiConnection.OnSetBilling_Contract ignoredContractReply() {
        return new ApiConnection.OnSetBilling_Contract() {
            @Override
            public void onRequestSuccess() {
            }

            @Override
            public void onRequestFail(String message) {
            }

            @Override
            public void onRequestRepeat(String message) {
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
            }
        };
    }

    /** Web login page (member "Tester", 60 kg, 170 cm) and the login row it leaves (community: nothing more). */
    public static LoginData signUp(Context context, String plainEmail) throws Exception {
        // Only the e-mail is encoded; the fixed fields need no escaping.
        String form = "email=" + encode(plainEmail) + "&name=Tester&weight=60&height=170";
        return saveLogin(context, submitLoginPage(LOGIN_PAGE, form));
    }

    /** Personal login: {@link #signUp}'s login row, then the member from the login endpoint. */
    public static LoginData login(Context context, String plainEmail) throws Exception {
        LoginData login = signUp(context, plainEmail);
        getMember(context, login);
        return login;
    }

    /**
     * Personal login of the e-mail as typed with the rest of the login form: login row, member, checked as the
     * phone's current member under the account (the e-mail encrypted), and Global.account_ as the app sets it.
     */
    public static MemberData loginMember(Context context, String email, String restOfForm) throws Exception {
        LoginData login = saveLogin(context, submitLoginPage(LOGIN_PAGE, "email=" + encode(email) + restOfForm));
        // The member row keeps its account encrypted, so the check below compares it with the
        // encrypted e-mail.
        String account = ApiEncrypt.encryptData(email);
        getMember(context, login);
        MemberData member = new MemberDataDB(context).getCurrentMember();
        // Fails the test when the current member is not the account just logged in.
        assertEquals(account, member.getAccount_Encode());
        // Set here by hand because the app sets it after login, and later code reads it.
        Global.account_ = account;
        return member;
    }

    /**
     * Plays the phone like standin.StartApp: starts the given intent's Activity, then every Activity it starts
     * in turn (running the services started meanwhile), until the app opens {@code stopAt} or stays quiet for
     * a few rounds. Returns the simple names of the screens opened, in order.
     */
    public static List<String> follow(Intent first, Class<? extends Activity> stopAt) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<String> names = new ArrayList<>();
        List<ActivityController<? extends Activity>> open = new ArrayList<>();
        Intent next = first;
        int quiet = 0;
        // Stops after six rounds with no new screen or after ten screens, so a launch loop cannot
        // run forever.
        while (quiet < 6 && names.size() < 10) {
            if (next != null) {
                // An intent with no component has no class to build; its action is recorded and
                // the walk ends.
                if (next.getComponent() == null) {
                    names.add(next.getAction());
                    break;
                }
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // Earlier screens are paused and stopped first, as when a new Activity covers
                // them.
                for (ActivityController<? extends Activity> c : open) {
                    if (!c.get().isFinishing()) c.pause().stop();
                }
                // setup takes the Activity through create, start, post-create, resume and visible.
                open.add(Robolectric.buildActivity(cls, next).setup());
                names.add(cls.getSimpleName());
                // Stops before settling, so the target screen is left just opened and nothing it
                // posted has run yet.
                if (cls == stopAt) break;
                Host.settle();
                quiet = 0;
            }
            // Robolectric does not run started services by itself, so each round runs them here.
            Host.runStartedServices();
            Host.settle();
            // Iterates over a copy because finished controllers are removed from open inside the
            // loop.
            for (ActivityController<? extends Activity> c : new ArrayList<>(open)) {
                if (c.get().isFinishing()) {
                    c.pause().stop().destroy();
                    open.remove(c);
                }
            }
            // Takes the next Activity started since the last round, including one started by a
            // service.
            next = app.getNextStartedActivity();
            // quiet counts only rounds with no new screen; a new screen resets it to 0.
            if (next == null) quiet++;
        }
        return names;
    }

    /** Runs the main looper (and its clock) until done, for at most 30 s of real time. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        // The 30 s bound is real time, because idleFor moves only the looper's clock.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round advances the main looper by 10 ms and runs what is due, then sleeps 10 ms
            // so background threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Checks once more, so running out of time fails with "timed out" instead of returning.
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * The catalogue's video 3002 (video300, 30 s) as a finished download stores it: row, names, hand feature
     * file whose address is on the API stand-in at apiBaseUrl.
     */
    public static VideoData storeVideo3002(Context context, String apiBaseUrl) throws Exception {
        // The path is relative to the directory the tests run in.
        byte[] feature = Files.readAllBytes(Paths.get("stubs/host/standin/media/feature_hand.txt"));
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), "feature_3002_Hand.txt"))) {
            out.write(feature);
        }
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), "3002.mp4"))) {
            // Only one byte is written, so the file exists but is not a playable video.
            out.write(new byte[]{0});
        }
        VideoData video = new VideoData();
        video.setVideoCode(3002);
        video.setVideoType("video300");
        video.setTypeName("Free Moves");
        video.setDifficulty(4);
        video.setVideoTime(30);
        // The video and feature paths name the files written above; no picture file is written.
        video.setVideoPath("3002.mp4");
        video.setPicturePath("3002.png");
        video.setFeaturePath("feature_3002_Hand.txt");
        video.setUseType("1");
        ArrayList<VideoName> names = new ArrayList<>();
        // The same name in every language, so the title reads the same whatever the app language
        // is.
        for (String lang : new String[]{"en", "tw", "jp"}) {
            VideoName name = new VideoName();
            name.setLanguage(lang);
            name.setName("Side Steps");
            names.add(name);
        }
        video.setVideoName(names);
        ArrayList<VideoData> list = new ArrayList<>();
        list.add(video);
        VideoDataDB videoDB = new VideoDataDB(context);
        videoDB.insertMultipleData(list);
        videoDB.close();
        VideoFeatureDB featureDB = new VideoFeatureDB(context);
        // The address points to the API server at apiBaseUrl, and the local name matches the file
        // written above, as a finished download leaves it.
        featureDB.insertData(new VideoFeature(3002, "Hand", apiBaseUrl + "/media/feature_hand.txt", "1",
                "feature_3002_Hand.txt"));
        featureDB.close();
        return video;
    }

    /** Topics and videos as the app's services store them. */
    public static void loadCatalogue(Application app) throws Exception {
        Host.runService(new Intent(app, TopicAreaIntentService.class));
        // Reset before the video service runs, so an update time left by an earlier test does not
        // carry over.
        Config.getInstance(app).setAllVideoLastUpdateTimesTamp(0);
        Host.runService(new Intent(app, AllVideoDownloadService.class).putExtra("DownloadWhat", 1));
        // Removes every queued started service without running it.
        while (shadowOf(app).getNextStartedService() != null) {
            // the topic chain's group services are not needed here
        }
    }

    /** The account's current group "Class A" with the member bound to the glove, as the group views save it. */
    public static void bindToCurrentGroup(Context context, MemberData member, String mac) {
        LoginDataDB loginDataDB = new LoginDataDB(context);
        // Group rows are keyed by the account in the stored login row, so a login must be stored
        // first; with no login row, getData gives nothing to read and this line fails.
        String account = loginDataDB.getData().getAccount_Encode();
        loginDataDB.close();
        BLEGroupNameData group = new BLEGroupNameData();
        group.setAccount(account);
        group.setGroup_id(1);
        group.setGroup_name("Class A");
        group.setNumber_people(1);
        // IS_CURRENT 1 marks this group as the account's current one.
        group.setIS_CURRENT(1);
        BLEGroupNameDB groupNameDB = new BLEGroupNameDB(context);
        groupNameDB.insertData(group);
        groupNameDB.close();
        BLEGroupItemData item = new BLEGroupItemData();
        item.setAccount(account);
        item.setGroup_id(1);
        item.setIndex(1);
        // The member code is stored in its encoded form, as the member row keeps it.
        item.setMemberCode(member.getMemberCode_Encode());
        item.setBind_ble(mac);
        BLEGroupItemDB groupItemDB = new BLEGroupItemDB(context);
        groupItemDB.insertData(item);
        groupItemDB.close();
    }
}
