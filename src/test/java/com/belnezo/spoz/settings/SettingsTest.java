/*
 * Exercises SettingActivity: stored settings, build-dependent views, glove activation and the
 * daily training reminder. setUp puts the process into the personal build with known Config values
 * (auto next course after 10 s, no full screen, no dynamic group, alarm off at 08:20), so each
 * test starts from the same shared state. Tests that need the server start their own ApiServer and
 * stop it in finally, which frees the port for the next class. Results are read from the screen,
 * Config, MemberDataDB, MemberActivateDB and Robolectric's alarm and notification shadows.
 */
package com.belnezo.spoz.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.belnezo.spoz.LoginActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.SettingActivity;
import com.belnezo.spoz.TestApp;
import com.belnezo.spoz.alarm.PlayAlarmReceiver;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.MemberActivate;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.SettingData;
import com.belnezo.spoz.db.MemberActivateDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.MemberIsBuyIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

import standin.ApiServer;
import standin.GloveStandIn;
import standin.Host;

/** Settings and training reminder. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set in setUp for each test.
     */
    private Application app;
    private Config config;

    @Before
    public void setUp() {
        Host.phone();
        Member.clicksEnabled();
        personalBuild();
        app = RuntimeEnvironment.getApplication();
        // Config state persists across tests, so every value the tests assert on is reset below.
        config = Config.getInstance(app);
        config.setIsAutoCourse(true);
        // 10 s, so tapping the 15 s button and then closing both show up as a change.
        config.setAutoCourseSecond(10);
        config.setPREFERENCES_FULL_SCREEN(false);
        config.setCanUseDynamicGroup(false);
        config.setIsEnableAlarm(false);
        // 08:20 is the time reminderAlarmNotifiesAndCancels expects on the alarm.
        config.setAlarmReminderTime("08:20");
    }

    @After
    public void tearDown() {
        // dynamicGroupSwitchOnlyOnCommunity30 writes the Global build fields by hand, so the
        // personal flags are put back for whatever runs next.
        personalBuild();
    }

    /** The flags BaseActivity.setSPOZType sets for R.string.spoz_type 1 (personal). */
    private static void personalBuild() {
        TestApp.setBuild(1, false, false, false);
    }

    private static SettingActivity open() {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are bound before a test touches them.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static String text(SettingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Difficulty and units go to the member's settings row, full screen and auto next course to Config. */
    @Test
    public void settingsAreStoredAndShownAgain() throws Exception {
        // The server is needed only for the login; the member it stores locally is the one whose
        // settings row is read below.
        ApiServer api = ApiServer.start(ApiServer.PORT);
        try {
            Member.login(api, "g4@example.com", "Sam");
        } finally {
            api.stop();
        }
        SettingActivity settings = open();
        // The hard level is stored as level 1 and described by setting_hardbouns.
        Member.tap(settings.findViewById(R.id.hard_tv));
        ((Switch) settings.findViewById(R.id.lmperial_unit_sw)).setChecked(true);
        ((Switch) settings.findViewById(R.id.full_screen_sw)).setChecked(true);
        // Choosing 15 s turns auto next course on and sets its delay to 15.
        Member.tap(settings.findViewById(R.id.sec_15_tv));

        assertEquals(settings.getString(R.string.Imperial), text(settings, R.id.Metric_or_imperial));
        MemberDataDB db = new MemberDataDB(app);
        MemberData member = db.getCurrentMember();
        SettingData stored = db.getSettingData(member.getId());
        db.close();
        assertEquals(1, stored.getLevel());
        assertTrue(stored.isImperialUnit());
        assertTrue(config.getDefault_full_screen());
        assertTrue(config.getIsAutoCourse());
        assertEquals(15, config.getAutoCourseSecond());

        // A second activity shows whether the values come back from storage, not from the first
        // screen's state.
        SettingActivity again = open();
        assertEquals(15, config.getAutoCourseSecond());
        assertEquals(again.getString(R.string.setting_hardbouns), text(again, R.id.level_desc_tv));
        assertTrue(((Switch) again.findViewById(R.id.lmperial_unit_sw)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.full_screen_sw)).isChecked());
        // Closing turns auto next course off and sets its delay to 0.
        Member.tap(again.findViewById(R.id.sec_close_tv));
        assertFalse(config.getIsAutoCourse());
        assertEquals(0, config.getAutoCourseSecond());
    }

    /** The dynamic camera group switch exists only on the community 30-player build. */
    @Test
    public void dynamicGroupSwitchOnlyOnCommunity30() {
        // Hidden on the personal build from setUp.
        assertEquals(View.GONE, open().findViewById(R.id.dynamic_group_ll).getVisibility());

        // Sets the community 30-player build by hand; tearDown restores the personal build.
        Global.spoz_type = 4;
        Global.IsCommunity = true;
        Global.IsCommunity30 = true;
        SettingActivity settings = open();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.dynamic_group_ll).getVisibility());
        ((Switch) settings.findViewById(R.id.dynamic_group_sw)).setChecked(true);
        assertTrue(config.getCanUseDynamicGroup());
        assertEquals(settings.getString(R.string.setting_open), text(settings, R.id.dynamic_group_state));
    }

    /** A guest asking for glove activation is sent to the login page first. */
    @Test
    public void guestGloveActivationAsksForLogin() {
        SettingActivity settings = open();
        settings.findViewById(R.id.activate_bt).performClick();
        // Confirms the dialog that asks the guest to log in; LoginActivity is then started and the
        // settings screen finishes.
        Member.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    /** A member without a glove licence is not shown "on"; pressing scans, and the glove found activates the member. */
    @Test
    public void memberActivatesTheGloveThroughAScan() throws Exception {
        ApiServer api = ApiServer.start(ApiServer.PORT);
        // Installs a glove with this address and name for the app's scan to find; removed in
        // finally.
        GloveStandIn glove = GloveStandIn.install("F0:0D:00:00:00:18", "SPOZ");
        try {
            ApiConnection.init(app);   // as the first BaseActivity does
            // The encoded account keys the member's row in MemberActivateDB.
            String account = TestApp.login(app, "g4-glove@example.com").getAccount_Encode();
            SettingActivity settings = open();
            Button activate = settings.findViewById(R.id.activate_bt);
            assertNotEquals(settings.getString(R.string.on), activate.getText().toString());

            activate.performClick();
            // Activation runs through the scan asynchronously, so the test polls until the button
            // reads "on".
            TestApp.runUntil(() -> settings.getString(R.string.on).equals(activate.getText().toString()));
            Host.settle();   // set_member_isbuy → memberActivate
            assertEquals("1", isBuy(account));
            // the stand-in keeps it: get_member_isbuy gives it back over a cleared local row
            activateLocally(account, "0");
            // The service asks the server and writes its isbuy answer over the local "0".
            Host.runService(new Intent(app, MemberIsBuyIntentService.class));
            assertEquals("1", isBuy(account));
            // A new screen reads the restored row and shows the glove as on.
            assertEquals(settings.getString(R.string.on), ((Button) open().findViewById(R.id.activate_bt)).getText().toString());
        } finally {
            // Cleaned up even on failure so later tests find no glove and a free port.
            glove.remove();
            api.stop();
        }
    }

    private String isBuy(String account) {
        // Each read opens and closes its own connection; getData is expected to find a row for
        // this account.
        MemberActivateDB db = new MemberActivateDB(app);
        String value = db.getData(account).getIsBuy();
        db.close();
        return value;
    }

    private void activateLocally(String account, String isBuy) {
        MemberActivateDB db = new MemberActivateDB(app);
        db.insertData(new MemberActivate(account, isBuy));
        db.close();
    }

    /** A reminder time picked as 7:05 is shown and kept as "07:05", and the daily reminder is set for it. */
    @Test
    public void pickedReminderTimeIsShownWithTwoDigitsAndScheduled() throws Exception {
        SettingActivity settings = open();
        Member.tap(settings.findViewById(R.id.alarm_time_tv));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 7:05 is picked to check the zero padding: hour 7 becomes "07" and minute 5 becomes "05".
        picker.updateTime(7, 5);
        // The positive button runs the dialog's set listener, which stores the time and
        // reschedules the reminder.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("07:05", text(settings, R.id.alarm_time_tv));
        assertEquals("07:05", config.getAlarmReminderTime());
        Calendar at = Calendar.getInstance();
        // The next scheduled alarm is the one just set for the picked time.
        at.setTimeInMillis(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
    }

    /** The alarm switch schedules a daily reminder for PlayAlarmReceiver, which shows the notification on a channel that exists; off cancels it. */
    @Test
    public void reminderAlarmNotifiesAndCancels() throws Exception {
        SettingActivity settings = open();
        Switch alarm = settings.findViewById(R.id.alarm_sw);
        // setChecked runs the switch's listener, which schedules the reminder.
        alarm.setChecked(true);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.getNextScheduledAlarm();
        assertNotNull(scheduled);
        // A repeating alarm with a one-day interval.
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scheduled.triggerAtTime);
        // 08:20 comes from setUp's setAlarmReminderTime.
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(20, at.get(Calendar.MINUTE));
        PendingIntent operation = scheduled.operation;
        assertEquals(PlayAlarmReceiver.class.getName(), shadowOf(operation).getSavedIntent().getComponent().getClassName());

        // Sending the saved PendingIntent delivers the broadcast, and idling the main looper runs
        // PlayAlarmReceiver.
        operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notes.size());
        Notification n = notes.getAllNotifications().get(0);
        assertEquals(app.getString(R.string.alarmMsg), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A notification must name a channel that exists, or newer Android versions do not show
        // it.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(n.getChannelId()));

        alarm.setChecked(false);
        // Turning the switch off removes the scheduled alarm.
        assertNull(alarms.getNextScheduledAlarm());
        // a reminder already on its way is dropped once the alarm is off
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // The same PendingIntent is sent again to show that the receiver posts nothing once the
        // switch is off.
        operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notes.size());
    }
}
