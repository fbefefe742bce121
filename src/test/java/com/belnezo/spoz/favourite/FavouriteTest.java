/*
 * Drives the favourite heart in MainActivity and the list in FavoriteActivity against a local
 * ApiServer. openGroup runs the topic and group services, starts MusicMenuActivity, waits for the
 * MainActivity it launches and builds it from that intent. activateQr registers and activates a QR
 * contract and then fetches the member's services, which is what lets the heart and the list act
 * on paid videos. Each test logs in its own account and checks the local FavoriteDataDB and the
 * server's get_video_favourite reply. The last test turns the network off through the
 * ConnectivityManager shadow and restores the saved info later.
 */
package com.belnezo.spoz.favourite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.FavoriteActivity;
import com.belnezo.spoz.MainActivity;
import com.belnezo.spoz.MusicMenuActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TestApp;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.FavouriteData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.db.FavoriteDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.service.GroupListIntentService;
import com.belnezo.spoz.service.TopicAreaIntentService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import standin.ApiServer;
import standin.Host;

/**
 * Toggle favourite (MainActivity heart, behind the contract check) and favourites list
 * (FavoriteActivity, synchronizeFavourite) against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {
    /**
     * Used by the two tests on topic pack1002; the offline test uses videos 3001 and 3002 instead.
     */
    private static final int VIDEO = 4001;   // in video400, topic pack1002 (not free)
    private static ApiServer api;
    private Context context;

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
        TestApp.setBuild(1, false, false, false);
        context = RuntimeEnvironment.getApplication();
        ApiConnection.init(context);
    }

    /**
     * The paid topic's one group, opened as TopicMenu opens a topic card: MusicMenu downloads the
     * group and goes on to MainActivity, which is built here with the intent MusicMenu started.
     */
    private MainActivity openGroup() throws Exception {
        return openGroup("pack1002", "video400", 0);
    }

    /**
     * The topic and group services run first so the local tables hold the topic and its group
     * before MusicMenuActivity opens. Up to 20 settle rounds wait for its next started activity;
     * if none comes, next stays null and the assertion fails with a NullPointerException.
     */
    private MainActivity openGroup(String topic, String videoType, int isFree) throws Exception {
        Host.runService(new Intent(context, TopicAreaIntentService.class));
        Host.runService(new Intent(context, GroupListIntentService.class));
        ArrayList<String> types = new ArrayList<>();
        types.add(videoType);
        Intent menu = new Intent(context, MusicMenuActivity.class)
                .putExtra("topic_code", topic).putExtra("video_type_list", types)
                .putExtra("is_free", isFree).putExtra("is_topic_menu", true);
        Robolectric.buildActivity(MusicMenuActivity.class, menu).setup();
        Intent next = null;
        for (int i = 0; i < 20 && next == null; i++) {
            Host.settle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Host.settle();
        return main;
    }

    /** Through the app: a QR code activated for the account, then the contracts fetched. */
    private void activateQr(LoginData login) {
        activateQr(login, "FAV-QR-1", "pack1002");
    }

    /**
     * Registers code for topic on the server and activates it for the account, then fetches the
     * member's services. The listener does nothing, so whatever later tests see comes from the
     * call itself, which is handed the app's Config.
     */
    private void activateQr(LoginData login, String code, String topic) {
        api.addQrCode(code, topic, 1);
        ApiConnection.setBilling_Contract("", "", login.getAccount_Encode(), "pack8057", "", "", "", code, "2",
                MyVariable.getSysLanguage(), "", TestApp.ignoredContractReply());
        Host.settle();
        ApiConnection.get_member_service(login.getAccount_Encode(), Config.getInstance(context), new ApiConnection.OnGetMemberServiceListener() {
            @Override
            public void onResponse(ArrayList<ExerciseServiceData> data) {
            }

            @Override
            public void onNoData() {
            }

            @Override
            public void onFailure() {
            }
        });
        Host.settle();
    }

    /**
     * Idling the main looper runs work the click posted, and settle() then lets any request it
     * started finish.
     */
    private static void click(MainActivity main) {
        main.findViewById(R.id.favorite_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Host.settle();
    }

    /** Without a contract the heart only shows the paid-area message; with one it adds and removes. */
    @Test
    public void heartNeedsContractThenTogglesOnServer() throws Exception {
        LoginData login = TestApp.login(context, "fan@test.example");
        MainActivity main = openGroup();

        // Without a contract, the click shows an alert and stores nothing.
        click(main);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(new FavoriteDataDB(context).isFavourite(VIDEO));

        activateQr(login);
        click(main);
        FavoriteDataDB db = new FavoriteDataDB(context);
        assertTrue(db.isFavourite(VIDEO));
        // Exactly one row for this account has ins_upload "1" after the favourite is sent.
        assertEquals(1, db.getDataWhere("account=? AND ins_upload=?", new String[]{login.getAccount_Encode(), "1"}).size());

        click(main);
        assertFalse(new FavoriteDataDB(context).isFavourite(VIDEO));
    }

    /** The account's favourites as the server holds them (get_video_favourite, read directly). */
    private static String serverFavourites(LoginData login) throws Exception {
        // Reads the server's list directly over HTTP, so the checks do not depend on the app's own
        // sync; callers only test the reply with contains.
        HttpURLConnection c = (HttpURLConnection) new URL(api.baseUrl() + "/spoz/api/get_video_favourite").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("app_name=spoz&email=" + URLEncoder.encode(login.getAccount_Encode(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A favourite saved on another device comes down with synchronizeFavourite; it is listed only
     * under an unexpired contract; "remove" deletes it here and on the server.
     */
    @Test
    public void syncedFavouriteListedUnderContractAndRemoved() throws Exception {
        LoginData login = TestApp.login(context, "fan2@test.example");
        openGroup();
        FavouriteData other = new FavouriteData();
        other.setVideoCode(VIDEO);
        other.setAddOrDel("add");
        other.setAddTime("2026-01-01 10:00:00");
        // Adds the favourite on the server as another device would; the listener's results are
        // ignored and settle() waits for the request.
        ApiConnection.setFavourite(context, other, new ApiConnection.OnSetFavouriteListener() {
            @Override
            public void onRequestSuccess(Boolean isSuccess) {
            }

            @Override
            public void onRequestFail(String message) {
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
            }
        });
        Host.settle();

        FavoriteActivity list = Robolectric.buildActivity(FavoriteActivity.class).setup().visible().get();
        Host.settle();
        assertTrue(new FavoriteDataDB(context).isFavourite(VIDEO));          // synced down
        // The row is already in the database, but without a contract the paid video is left out,
        // so the empty-list view shows.
        assertTrue(list.findViewById(R.id.no_data_ll).isShown());   // paid: hidden, the empty list says so

        activateQr(login);
        list = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        Host.settle();
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // Without measure and layout the RecyclerView creates no child views, and getChildAt(0)
        // would return null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 1000);
        assertEquals(1, recycler.getAdapter().getItemCount());
        // One row at position 0 gives id 2 × 1 + 0 = 2.
        recycler.getChildAt(0).findViewById(2).performClick();   // the adapter renumbers remove_tv: 2 x rows + position
        // Removal only happens after the confirmation dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();

        assertFalse(new FavoriteDataDB(context).isFavourite(VIDEO));
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_data_ll).getVisibility());
        assertFalse(serverFavourites(login).contains(String.valueOf(VIDEO)));
    }

    /**
     * Without network: two hearts and one un-heart wait on the phone, the un-hearted heart
     * shows off at once; back online the list sends each row with its own add or del, so the server
     * and the list hold the kept video only.
     */
    @Test
    public void offlineHeartsAndUnheartAreSentAsLeft() throws Exception {
        LoginData login = TestApp.login(context, "fan3@test.example");
        MainActivity main = openGroup("pack1001", "video300", 1);
        activateQr(login, "FAV-QR-3", "pack1001");
        // The current network info is kept so it can be restored after the offline part.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network is how the app sees being offline here.
        shadowOf(cm).setActiveNetworkInfo(null);

        click(main);                                                        // the centred video
        TextView title = main.findViewById(R.id.music_tv);
        String kept = title.getText().toString();
        // The carousel is the first child of calc_size_rl. Scrolling by one child's width brings
        // the next video to the centre, and runUntil waits for the title to change so the next
        // clicks hit that video.
        RecyclerView carousel = (RecyclerView) ((ViewGroup) main.findViewById(R.id.calc_size_rl)).getChildAt(0);
        carousel.smoothScrollBy(carousel.getChildAt(1).getWidth(), 0);      // the next video to the centre
        TestApp.runUntil(() -> !title.getText().toString().equals(kept));
        click(main);
        click(main);                                                        // un-hearted again
        ImageView heart = main.findViewById(R.id.favorite_iv);
        // The heart shows off as soon as the un-heart is clicked, without any server reply.
        assertEquals(R.mipmap.main_btn_a_favorite_0, shadowOf(heart.getDrawable()).getCreatedFromResId());
        FavoriteDataDB db = new FavoriteDataDB(context);
        assertTrue(db.isFavourite(3001));
        assertFalse(db.isFavourite(3002));
        // Any favourite on the server would put "video_code" in the reply, so its absence shows
        // nothing was sent while offline.
        assertFalse(serverFavourites(login).contains("video_code"));         // nothing sent yet

        shadowOf(cm).setActiveNetworkInfo(network);
        // Opening the list with the network back sends the waiting rows, each with its own add or
        // del.
        FavoriteActivity list = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        Host.settle();
        String server = serverFavourites(login);
        assertTrue(server, server.contains("3001"));
        assertFalse(server, server.contains("3002"));
        RecyclerView recycler = list.findViewById(R.id.recycler);
        assertEquals(1, recycler.getAdapter().getItemCount());
        assertTrue(db.isFavourite(3001));
        // The un-hearted video's row is gone from the table, not kept with a del flag.
        assertTrue(db.getDataWhere("video_code=?", new String[]{"3002"}).isEmpty());
    }
}
