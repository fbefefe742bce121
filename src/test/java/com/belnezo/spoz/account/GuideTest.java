/*
 * Exercises GuideActivity on a phone host, both as a first-run guide and as a screen opened with
 * the "about" extra. The first test walks the next button through every page and checks what the
 * final click leaves behind: the guide flag in GuidePreferences, a started LoginActivity and a
 * finishing guide. The second test uses the skip button and expects the flag to stay set and no
 * activity to start.
 */
package com.belnezo.spoz.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belnezo.spoz.GuideActivity;
import com.belnezo.spoz.LoginActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.preferences.GuidePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Host;

/** First-run guide: stepping through it marks it read and goes on to login; from About it only closes. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Before
    public void phone() {
        Host.phone();
    }

    @Test
    public void lastStepMarksGuideReadAndOpensLogin() {
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        TextView next = guide.findViewById(R.id.guide_next_tv);
        String ok = guide.getString(R.string.ok);
        // The page count comes from the string array resource, so N entries need N-1 clicks to
        // reach the last page; for example, 4 steps give clicks on pages 1 to 3, and the activity
        // must stay open after each.
        int steps = guide.getResources().getStringArray(R.array.guide_screen_steps).length;
        for (int i = 1; i < steps; i++) {
            next.performClick();
            assertFalse(guide.isFinishing());
        }
        // On the last page the next button's text switches to the ok string, which shows the loop
        // stopped on the final page.
        assertEquals(ok, next.getText().toString());
        next.performClick();

        // isOpenGuide turning false is the "read" mark that the final click has to leave.
        assertFalse(GuidePreferences.isOpenGuide(guide));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void skipFromAboutOnlyClosesAndKeepsGuideOpen() {
        Intent fromAbout = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class).putExtra("about", true);
        Activity guide = Robolectric.buildActivity(GuideActivity.class, fromAbout).setup().get();
        guide.findViewById(R.id.guide_skip_tv).performClick();

        assertTrue(guide.isFinishing());
        assertTrue(GuidePreferences.isOpenGuide(guide));
        // A null from getNextStartedActivity means no activity was started at all, not even
        // LoginActivity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
