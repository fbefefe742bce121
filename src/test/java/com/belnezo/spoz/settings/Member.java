package com.belnezo.spoz.settings;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.belnezo.spoz.LoginActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TestApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;
import standin.Host;

/** Test helper: a member logs in through LoginActivity's web page, as WebLoginTest does. */
final class Member {
    private Member() {
    }

    /**
     * Posts the login page of the API stand-in, hands its redirect to LoginActivity's own
     * WebViewClient and returns the intent of the screen LoginActivity goes on to.
     */
    static Intent login(ApiServer api, String email, String name) throws Exception {
        String redirect = TestApp.submitLoginPage(api.baseUrl() + "/spoz/app/index/spoz/0/2026-01-01%2000:00:00/tw",
                "email=" + TestApp.encode(email) + "&name=" + TestApp.encode(name)
                + "&birthday=1990-05-01&sex=1&height=170&weight=70");

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView web = login.findViewById(R.id.web);
        // Robolectric's WebView loads no page, so the redirect URL is handed to LoginActivity's
        // own client as if the page had finished loading.
        shadowOf(web).getWebViewClient().onPageFinished(web, redirect);
        Intent next = null;
        // LoginActivity may start the next screen only after several rounds of settling. Ten
        // rounds bound the wait, so a login that goes nowhere fails at the assert below instead of
        // hanging.
        for (int i = 0; i < 10 && next == null; i++) {
            Host.settle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("LoginActivity went nowhere", next);
        return next;
    }

    /** ButterKnife's debounced click: the click, then the main looper lets the next click through. */
    static void tap(android.view.View view) {
        view.performClick();
        // Idling the main looper runs the posted re-enable; without it the next tap is swallowed
        // by the debounce.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** ButterKnife's static debounce flag outlives a test whose looper was reset before it re-enabled clicks. */
    static void clicksEnabled() {
        // The flag is static, so it carries over from one test to the next; every test that taps
        // calls this first.
        org.robolectric.util.ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
    }
}
