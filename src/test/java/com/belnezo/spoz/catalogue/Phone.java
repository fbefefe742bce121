/*
 * Host-side steps shared by the tests (not app code): the phone around the app (Host.phone,
 * granted location), the user's path to a screen (first menu load as a guest, a start from the
 * launcher) and the app's local broadcasts.
 */
package com.belnezo.spoz.catalogue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.MainActivity;
import com.belnezo.spoz.MusicMenuActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TestApp;
import com.belnezo.spoz.TopicMenuActivity;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.service.DailySyncIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.Host;

/**
 * Static steps only; the private constructor keeps it from being instantiated.
 */
public final class Phone {
    private Phone() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A personal (type 1) phone with storage and location granted, on the first open of the day. */
    static void setUp() {
        Host.phone();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestApp.setBuild(1, false, false, false);
        // An empty last-loading mark makes this open count as the first of the day.
        Config.getInstance(app()).setLAST_LOADING_MAIN("");
        MyVariable.isFirstOpenApp = true;
        MyVariable.topic_page_focus_item = 0;
        MyVariable.main_page_focus_item = 0;
        // These MyVariable statics keep their values from an earlier test in the same class, so
        // each one is reset.
        MyVariable.resetMusicMenuPageFocusItem();
    }

    /** A member made by the web login page's form, logged in on the phone (the row LoginActivity stores). */
    static void login(String email) throws Exception {
        // The login row stores the encrypted address, the same form as Global.memberCode_ and the
        // server account.
        String account = ApiEncrypt.encryptData(email);
        TestApp.submitLoginPage("http://127.0.0.1:18080/spoz/app/index/spoz/0/2024-01-01%2000:00:00/en",
                "email=" + TestApp.encode(email) + "&name=Tester");
        LoginDataDB db = new LoginDataDB(app());
        db.insertData(new LoginData(account, ApiEncrypt.encryptData("pw"), ApiEncrypt.encryptData("Tester"), "21", ""));
        db.close();
    }

    /**
     * Runs the services the app started, except the menu music and the offline-course download,
     * which these tests do not wait for.
     */
    public static void runServices() throws ClassNotFoundException {
        Intent service;
        // Each started service is taken off the queue once. Services started while others run join
        // the same queue and are handled in this loop.
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            String name = service.getComponent().getClassName();
            // Skipped services are still taken off the queue and are never run later.
            if (name.endsWith(".BackgroundSoundService") || name.endsWith(".DownloadAiOfflineCoursesService")) continue;
            Host.runService(service);
        }
    }

    /** The app opened from the launcher again (same process), until the daily sync that it starts has ended. */
    public static void startFromTheLauncher() throws Exception {
        TestApp.follow(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()), TopicMenuActivity.class);
        // Always at least two rounds, even when no sync holds the lock, and never more than 30
        // while LockDailySync stays set.
        for (int i = 0; i < 30 && (i < 2 || DailySyncIntentService.LockDailySync); i++) {
            runServices();
            Host.settle();
        }
    }

    /** The "states" of the local broadcasts with this action sent from now on. */
    public static List<String> broadcasts(String action) {
        List<String> states = new ArrayList<>();
        // The list is empty until a matching broadcast arrives, and it holds only broadcasts sent
        // after this call.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getStringExtra("states"));
            }
        }, new IntentFilter(action));
        return states;
    }

    /** Opens the topic menu as LoginActivity does and runs its load chain until the cards are drawn. */
    static ActivityController<TopicMenuActivity> openTopicMenu() throws Exception {
        Intent intent = new Intent(app(), TopicMenuActivity.class).putExtra("FIRST_OPEN", true);
        ActivityController<TopicMenuActivity> menu = Robolectric.buildActivity(TopicMenuActivity.class, intent).setup();
        // the group list polls its picture downloads every 5 s of real time
        for (int i = 0; i < 40 && cards(menu.get()).isEmpty(); i++) {
            runServices();
            Host.settle();
        }
        // One more round after the cards appear, for services started while they were drawn.
        runServices();
        return menu;
    }

    /**
     * From the loaded topic menu, the user taps the topic card; MusicMenuActivity (one group: no menu
     * page) downloads the group and opens MainActivity, whose start intent is returned.
     */
    static Intent downloadTopic(TopicMenuActivity menu, String title) throws Exception {
        // The tap goes to the card's background image, which holds the click listener, not to the
        // card view.
        cardTitled(menu, R.id.topic_tv, title).findViewById(R.id.item_background_iv).performClick();
        open(MusicMenuActivity.class);
        // Up to 60 rounds. Started activities other than MainActivity are taken off the queue and
        // dropped, so a later open() cannot find them.
        for (int i = 0; i < 60; i++) {
            runServices();
            Host.settle();
            Intent next;
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                if (next.getComponent().getClassName().equals(MainActivity.class.getName())) return next;
            }
        }
        throw new AssertionError("MainActivity not started");
    }

    /** Follows the activities started so far until one of the given class, and opens it. */
    public static <T extends Activity> ActivityController<T> open(Class<T> cls) {
        Intent next;
        // Intents of other classes ahead of the match are consumed and lost. The match is built
        // with its own start intent, so its extras reach it.
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(cls.getName())) {
                return Robolectric.buildActivity(cls, next).setup();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " started");
    }

    /** The topic cards shown by the menu's RecyclerView. */
    public static List<View> cards(Activity activity) {
        List<View> out = new ArrayList<>();
        for (RecyclerView r : find(activity.getWindow().getDecorView(), RecyclerView.class)) {
            // Only children the RecyclerView has laid out, not every adapter item, so a card
            // scrolled out of view is not found.
            for (int i = 0; i < r.getChildCount(); i++) out.add(r.getChildAt(i));
        }
        return out;
    }

    static View cardTitled(Activity activity, int titleId, String title) {
        for (View card : cards(activity)) {
            TextView t = card.findViewById(titleId);
            // contentEquals, because getText returns a CharSequence that may be styled rather than
            // a String.
            if (t != null && title.contentEquals(t.getText())) return card;
        }
        // The visible texts go in the message, so a failure shows which titles were on screen.
        throw new AssertionError("no card titled " + title + " in " + texts(activity.getWindow().getDecorView()));
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        // The root itself counts, and results come in depth-first order.
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(find(g.getChildAt(i), type));
        }
        return out;
    }

    /** Texts shown in a window. */
    static String texts(View root) {
        StringBuilder b = new StringBuilder();
        for (TextView t : find(root, TextView.class)) {
            // Only each view's own visibility is checked, so text inside a hidden parent still
            // counts.
            if (t.getVisibility() == View.VISIBLE) b.append(t.getText()).append('\n');
        }
        return b.toString();
    }
}
