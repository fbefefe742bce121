/*
 * Drives LoginActivity's WebView login, with ApiServer answering the login page. The first test
 * checks the page URL, submits the page through TestApp.submitLoginPage and passes the redirect to
 * the WebViewClient's onPageFinished. It expects the login row, the current member and a
 * ProfileActivity with SPORT_GOAL. The second passes a hand-built login redirect for an account
 * the server refuses and checks that a new request waits for the dialog's agree button. The third
 * turns the static network flag off and expects a Wi-Fi settings request in place of the page.
 */
package com.belnezo.spoz.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnezo.spoz.LoginActivity;
import com.belnezo.spoz.ProfileActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TestApp;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.Config;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import standin.ApiServer;
import standin.Host;

/** Web login: the login page's redirect fills the login row, `login` fills the member, then the menu opens. */
@RunWith(RobolectricTestRunner.class)
public class WebLoginTest {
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
        Config.getInstance(RuntimeEnvironment.getApplication()).setSimplifyStyle(false);
    }

    @Test
    public void loginPageRedirectLogsInAndOpensSportGoal() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView web = login.findViewById(R.id.web);
        String page = shadowOf(web).getLastLoadedUrl();
        // The page must sit under the api_url resource with the spoz index path and a 0 segment;
        // the rest of the URL, a timestamp segment among it, is not checked.
        assertTrue(page, page.startsWith(login.getString(R.string.api_url) + "/spoz/app/index/spoz/0/"));

        String redirect = TestApp.submitLoginPage(page, "email=" + TestApp.encode("runner@mail.example") + "&name=Runner");
        // Everything after "?data=" (6 characters, hence the + 6) is URL-decoded into JSON whose
        // data object holds the member_id the server issued.
        String memberId = new JSONObject(URLDecoder.decode(redirect.substring(redirect.indexOf("?data=") + 6),
                StandardCharsets.UTF_8)).getJSONObject("data").getString("member_id");
        // onPageFinished is called directly with the redirect URL, the point where LoginActivity
        // reads the login data, since the WebView loads nothing in this environment.
        shadowOf(web).getWebViewClient().onPageFinished(web, redirect);
        // Settling lets the member request that follows the login finish before the tables are
        // read.
        Host.settle();

        // the login row and the member row name the same account, the e-mail as ApiEncrypt encodes it
        String account = ApiEncrypt.encryptData("runner@mail.example");
        LoginData row = new LoginDataDB(login).getData();
        assertEquals(account, row.getAccount_Encode());
        assertEquals("Runner", row.getName_Decode());
        MemberData member = new MemberDataDB(login).getCurrentMember();
        assertNotNull(member);
        assertEquals(memberId, member.getMemberId());
        assertEquals(account, member.getMemberCode_Encode());
        // Other activities may be started first, so nextActivity skips them until ProfileActivity
        // appears.
        Intent next = nextActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("SPORT_GOAL", false));
        assertTrue(login.isFinishing());
    }

    /** The server refuses the member of a login: the refusal shows, and only the user's tap asks again. */
    @Test
    public void refusedMemberWaitsForTheUserBeforeAskingAgain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView web = login.findViewById(R.id.web);
        // Email and name are encoded, the password is plain and member_id is 99, for an account no
        // test here registers on the server.
        JSONObject data = new JSONObject().put("data", new JSONObject()
                .put("email", ApiEncrypt.encryptData("nobody@mail.example")).put("password", "pw")
                .put("name", ApiEncrypt.encryptData("Nobody")).put("member_id", "99"));
        // The redirect is built as the app scheme with a data query holding the JSON as plain
        // text, not URL-encoded.
        shadowOf(web).getWebViewClient().onPageFinished(web, "com.dalrito.spoz://login?data=" + data);
        Host.settle();

        android.app.AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        // The refusal dialog's message view must show the server's "account error" text.
        assertEquals("account error", ((TextView) refusal.findViewById(R.id.dialog_message)).getText().toString());
        refusal.findViewById(R.id.dialog_agree).performClick();
        Host.settle();
        // A different latest dialog after the tap shows that the member was requested again and
        // refused again, which happens only after the user's tap.
        assertNotSame(refusal, ShadowAlertDialog.getLatestAlertDialog());   // asked once more, refused again
        // No activity starts, so a refused member never reaches the next screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void offlineFirstStartAsksForWifiInsteadOfLoginPage() {
        // The flag is restored in finally, so a failing assertion does not leave later tests
        // offline.
        BaseApplication.isNetworkConnected = false;
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Idling the main looper lets the dialog posted during start appear before it is
            // looked up.
            shadowOf(Looper.getMainLooper()).idle();
            // A null last URL means the login page was never loaded while offline.
            assertNull(shadowOf((WebView) login.findViewById(R.id.web)).getLastLoadedUrl());
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_agree).performClick();

            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The agree button starts an intent with only the Wi-Fi settings action and no
            // component, so the action is checked and not a class name.
            assertEquals(Settings.ACTION_WIFI_SETTINGS, next.getAction());
        } finally {
            BaseApplication.isNetworkConnected = true;
        }
    }

    /**
     * Drains the started-activity queue until an intent for ProfileActivity is found, skipping
     * intents without a component, and throws AssertionError if the queue runs out first.
     */
    private static Intent nextActivity() {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(ProfileActivity.class.getName())) return i;
        }
        throw new AssertionError("ProfileActivity not started");
    }
}
