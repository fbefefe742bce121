/*
 * Checks that the menu's background-music calls start and stop a sound service. setStartBackground
 * only records a start intent with Robolectric, so the test builds BackgroundSoundService from
 * that same intent and drives create and one start command itself. It then reads the service's
 * private player to see it looping and playing. setStopBackground must record a stop for the same
 * service, and destroying the service must leave the player in the END state.
 */
package com.belnezo.spoz.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;

import com.belnezo.spoz.BackgroundSoundService;
import com.belnezo.spoz.SettingActivity;
import com.belnezo.spoz.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import standin.Host;

/** Menu music: BaseActivity.setStartBackground starts BackgroundSoundService, which loops the bundled track. */
@RunWith(RobolectricTestRunner.class)
public class MenuMusicTest {
    @Before
    public void setUp() {
        Host.phone();
        TestApp.setBuild(1, false, false, false);
    }

    @Test
    public void menuStartsLoopingMusicAndStopsIt() {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity menu = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Nothing runs yet: the service exists only as the recorded start intent read on the next
        // line.
        menu.setStartBackground();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundSoundService.class.getName(), started.getComponent().getClassName());

        // startCommand(0, 1) passes no flags and start id 1, as the first start of a service would
        // get.
        ServiceController<BackgroundSoundService> service = Robolectric.buildService(BackgroundSoundService.class, started).create().startCommand(0, 1);
        // The player is read by the field name "player", so renaming that field in
        // BackgroundSoundService breaks this test.
        MediaPlayer player = ReflectionHelpers.getField(service.get(), "player");
        assertTrue(player.isLooping());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        menu.setStopBackground();
        assertEquals(BackgroundSoundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Robolectric records the stop but does not tear the service down, so destroy() is called
        // by hand before checking the player.
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
