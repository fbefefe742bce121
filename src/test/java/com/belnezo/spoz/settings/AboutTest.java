/*
 * Covers AboutActivity: the guide link starts GuideActivity with the "about" extra, and skipping
 * the guide only finishes it. Five quick taps on the version turn exhibition mode on, and five on
 * the firmware version turn it off, but only on build type 4 with both community flags set.
 * Exhibition mode lives both in the Config singleton and in the static Global flag. For that
 * reason setUp and tearDown clear both and restore the type-1 build, so no test sees another's
 * state.
 */
package com.belnezo.spoz.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belnezo.spoz.AboutActivity;
import com.belnezo.spoz.GuideActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TestApp;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.protocol.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Host;

/** About: guide link and the hidden exhibition-mode tap sequences of the 30-player build. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private Application app;
    /**
     * The Config singleton; the tests read exhibition mode from it after the taps.
     */
    private Config config;

    @Before
    public void setUp() {
        Host.phone();
        Member.clicksEnabled();
        app = RuntimeEnvironment.getApplication();
        config = Config.getInstance(app);
        // Both the stored setting and the static flag are cleared, because the tap test asserts on
        // each of them.
        config.setExhibitionMode(false);
        config.setSimplifyStyle(false);
        Global.ExhibitionMode = false;
        build(1, false, false);
    }

    @After
    public void tearDown() {
        Global.ExhibitionMode = false;
        build(1, false, false);
    }

    /** The flags BaseActivity.setSPOZType sets for the given R.string.spoz_type. */
    private static void build(int type, boolean community, boolean community30) {
        // The second flag is always passed as false by this class.
        TestApp.setBuild(type, false, community, community30);
    }

    /** The guide link opens the guide marked as coming from About; finishing it only returns. */
    @Test
    public void guideLinkOpensGuideThatReturnsToAbout() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Member.tap(about.findViewById(R.id.guide_ll));
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(guide.getBooleanExtra("about", false));

        GuideActivity page = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        page.findViewById(R.id.guide_skip_tv).performClick();
        assertTrue(page.isFinishing());
        // Null means skipping the guide started no further activity and only finished it.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** On Community30 five quick taps on the version enter exhibition mode, five on the firmware version leave it. */
    @Test
    public void versionTapsSwitchExhibitionModeOnCommunity30Only() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // On the default type-1 build these taps leave exhibition mode off.
        tap5(about, R.id.version_tv);
        assertFalse(config.getExhibitionMode());

        // Type 4 with both community flags set; a new AboutActivity is built after the switch.
        build(4, true, true);
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        tap5(about, R.id.version_tv);
        assertTrue(config.getExhibitionMode());
        assertTrue(Global.ExhibitionMode);

        // These taps reset both the Config value and the Global flag.
        tap5(about, R.id.fw_version_tv);
        assertFalse(config.getExhibitionMode());
        assertFalse(Global.ExhibitionMode);
    }

    /**
     * Five taps in a row with no time advanced between them.
     */
    private static void tap5(AboutActivity about, int id) {
        for (int i = 0; i < 5; i++) Member.tap(about.findViewById(id));
    }
}
