/*
 * Host-side steps shared by the catalogue job tests (not app code): the phone's state around the app
 * (granted location permission, free storage, a reachable connectivity-check host) and the user's
 * steps that lead to a screen (web login, first menu load).
 */
package com.belnezo.spoz.catalogue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.LoginActivity;
import com.belnezo.spoz.TopicMenuActivity;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.Host;

final class Phone {
    private Phone() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone with storage, location granted and a first open of the day (as LogoActivity leaves it). */
    static void setUp(long freeBytes) {
        Host.phone();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        int blocks = (int) (freeBytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, blocks, blocks);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
        Config.getInstance(app()).setLAST_LOADING_MAIN("");
        MyVariable.isFirstOpenApp = true;
        MyVariable.topic_page_focus_item = 0;
        MyVariable.main_page_focus_item = 0;
        MyVariable.resetMusicMenuPageFocusItem();
    }

    /**
     * Stand-in for the connectivity-check host (http://www.google.com, ApiConnection.testConnection):
     * a local HTTP proxy answering every request with 200, set as the JVM's HTTP proxy; 127.0.0.1
     * (the API stand-in) stays direct by the JDK's default non-proxy hosts.
     */
    static HttpServer onlineCheckHost(int port) throws Exception {
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        proxy.createContext("/", ex -> {
            byte[] body = "<html>ok</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
            ex.close();
        });
        proxy.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return proxy;
    }

    static void offlineCheckHost(HttpServer proxy) {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (proxy != null) proxy.stop(0);
    }

    /** The web login: the form posted to the login page, its redirect handed to LoginActivity's WebViewClient. */
    static void login(String email) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/spoz/app/index/spoz/0/2024-01-01%2000:00:00/en").openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(("email=" + email + "&name=Tester&birthday=2000-01-01&sex=1&height=170&weight=60").getBytes(StandardCharsets.UTF_8));
        }
        String redirect = c.getHeaderField("Location");
        c.disconnect();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        WebView web = find(login.get().getWindow().getDecorView(), WebView.class).get(0);
        shadowOf(web).getWebViewClient().onPageFinished(web, redirect);
        Host.settle();
        login.pause().stop().destroy();
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // the screens LoginActivity opened are left unopened
        }
        while (shadowOf(app()).getNextStartedService() != null) {
            // so are its services (daily sync, offline courses)
        }
    }

    /**
     * Runs the services the app started, as Host.runStartedServices does, except the menu music
     * (BackgroundSoundService: MediaPlayer.create gives null under Robolectric) and the offline-course
     * download (job C2), which these jobs do not wait for.
     */
    static void runServices() throws ClassNotFoundException {
        Intent service;
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            String name = service.getComponent().getClassName();
            if (name.endsWith(".BackgroundSoundService") || name.endsWith(".DownloadAiOfflineCoursesService")) continue;
            Host.runService(service);
        }
    }

    /** Opens the topic menu as LoginActivity does and runs its load chain until the cards are drawn. */
    static ActivityController<TopicMenuActivity> openTopicMenu() throws Exception {
        Intent intent = new Intent(app(), TopicMenuActivity.class).putExtra("FIRST_OPEN", true);
        ActivityController<TopicMenuActivity> menu = Robolectric.buildActivity(TopicMenuActivity.class, intent).setup();
        for (int i = 0; i < 20 && cards(menu.get()).isEmpty(); i++) {
            runServices();
            Host.settle();
        }
        runServices();
        return menu;
    }

    /** The topic cards shown by the menu's RecyclerView. */
    static List<View> cards(Activity activity) {
        List<View> out = new ArrayList<>();
        for (RecyclerView r : find(activity.getWindow().getDecorView(), RecyclerView.class)) {
            for (int i = 0; i < r.getChildCount(); i++) out.add(r.getChildAt(i));
        }
        return out;
    }

    static View cardTitled(Activity activity, int titleId, String title) {
        for (View card : cards(activity)) {
            TextView t = card.findViewById(titleId);
            if (t != null && title.contentEquals(t.getText())) return card;
        }
        throw new AssertionError("no card titled " + title);
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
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
            if (t.getVisibility() == View.VISIBLE) b.append(t.getText()).append('\n');
        }
        return b.toString();
    }
}
