package com.belnezo.spoz.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belnezo.spoz.ProfileActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.EveryDayCaloriesDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.WeeklyCaloriesDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.protocol.Global;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.ApiServer;
import standin.Host;

/** Profile, body data, weekly calorie goal. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Started once in startServer before the first test and stopped in stopServer after the last,
     * so every test talks to the same server.
     */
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
    public void setUp() {
        Host.phone();
        Member.clicksEnabled();
        // Static and possibly left true by an earlier test; the first test needs it false until
        // the QR contract arrives.
        Global.HaveSubject = false;
        Config config = Config.getInstance(RuntimeEnvironment.getApplication());
        // Automatic goal mode, which is why the manual entry and day buttons start disabled in
        // manualWeeklyGoalIsStoredAndSplitOverDays.
        config.setIsManualSetGoal(false);
        config.setIsAutoRecommend(true);
        // 1000 a week is the goal the profile shows as "0/1000" straight after login.
        config.setParamWeekGoalCal(1000);
        config.setParamTimeOfWeek(7);
    }

    private ProfileActivity openProfile(String email, String name) throws Exception {
        Intent next = Member.login(api, email, name);
        // Fails here, naming the screen reached, if LoginActivity sends a new member anywhere but
        // ProfileActivity.
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
        // Lets the work the new activity started finish before any view is read.
        Host.settle();
        return profile;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        // Searches the whole window, so the same helper finds views on any page of the activity.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** After login the profile opens on the sport page; a QR contract read back by get_member_service opens the daily course. */
    @Test
    public void loginOpensProfileAndContractUnlocksDailyCourse() throws Exception {
        ProfileActivity profile = openProfile("g1@example.com", "Gina");
        assertEquals("Gina", text(profile, R.id.name_tv));
        // Index 1 of the pager is the sport page the profile opens on.
        assertEquals(1, ((ViewPager) profile.findViewById(R.id.view_pager)).getCurrentItem());
        assertTrue(text(profile, R.id.week_goal_tv).contains("0/1000"));
        // 170 cm is the height Member.login posts on the login form.
        assertEquals("170 cm", text(profile.findViewById(R.id.height_include), R.id.value_tv));
        assertEquals(profile.getString(R.string.BuyCourse), text(profile, R.id.DailyCourse_tv));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.QRCode_tv).getVisibility());

        api.addQrCode("G1-CODE", "pack9041", 12);
        // Each step opens the next dialog, and getLatestAlertDialog returns only the newest one,
        // so the steps must run in this order: open, confirm, type the code, submit.
        Member.tap(profile.findViewById(R.id.QRCode_tv));
        Member.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(R.id.et_password)).setText("G1-CODE");
        Member.tap(input.getButton(AlertDialog.BUTTON_POSITIVE));
        Host.settle();
        // Confirms the dialog shown once the server answered; the settle after it lets the
        // follow-up service request refresh the course.
        Member.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Host.settle();

        assertTrue(Global.HaveSubject);
        assertEquals(profile.getString(R.string.DailyCourse), text(profile, R.id.DailyCourse_tv));
        assertEquals(View.GONE, profile.findViewById(R.id.QRCode_tv).getVisibility());
    }

    /** Weight and height picked on the info page are shown and kept in MemberDataDB. */
    @Test
    public void bodyDataEditsAreSaved() throws Exception {
        ProfileActivity profile = openProfile("g2@example.com", "Bob");
        // Switches to the info page, where the weight and height rows are.
        Member.tap(profile.findViewById(R.id.info_tv));
        View weight = profile.findViewById(R.id.weight_include);
        View height = profile.findViewById(R.id.height_include);

        weight.performClick();
        // The weight wheel starts at 13 kg, so index 62 is 75 kg.
        pick(R.id.picker1, 75 - 13);
        assertEquals("75 kg", text(weight, R.id.value_tv));

        height.performClick();
        // The height wheel starts at 60 cm, so index 122 is 182 cm.
        pick(R.id.picker1, 182 - 60);
        assertEquals("182 cm", text(height, R.id.value_tv));

        MemberDataDB db = new MemberDataDB(profile);
        MemberData member = db.getCurrentMember();
        db.close();
        assertEquals(75, member.getWeight());
        assertEquals(182, member.getHeight());

        // switched to feet and inches in the dialog, the height saved is the one the wheels show
        height.performClick();
        // Kept before pick presses Save, so the feet and inch wheels can still be read from this
        // dialog afterwards.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Index 1 of the unit wheel is feet and inches, and Save stores the height the wheels then
        // show.
        pick(R.id.picker3, 1);
        // Feet wheel index 0 is 1 ft, hence the + 1.
        int feet = ((NumberPicker) dialog.findViewById(R.id.picker1)).getValue() + 1;
        int inch = ((NumberPicker) dialog.findViewById(R.id.picker2)).getValue();
        db = new MemberDataDB(profile);
        // The int cast truncates: 6 ft 0 in is 72 × 2.54 = 182.88, stored as 182.
        assertEquals((int) ((feet * 12 + inch) * 2.54), db.getCurrentMember().getHeight());
        db.close();
    }

    /** A manual weekly goal and days per week go to Config and both calorie tables. */
    @Test
    public void manualWeeklyGoalIsStoredAndSplitOverDays() throws Exception {
        ProfileActivity profile = openProfile("g3@example.com", "Cal");
        // Opens the goal page, where the manual and auto switches live.
        Member.tap(profile.findViewById(R.id.sport_goal_tv));
        View manualEd = profile.findViewById(R.id.manual_ed);
        assertFalse(manualEd.isEnabled());
        // The day buttons are locked while the goal is automatic.
        assertFalse(profile.findViewById(R.id.rW3).isEnabled());

        ((android.widget.Switch) profile.findViewById(R.id.manual_sw)).setChecked(true);
        // Turning on the manual switch is what enables the goal entry.
        assertTrue(manualEd.isEnabled());
        manualEd.performClick();
        pick(R.id.picker1, 10);                       // 1500 in R.array.picker_cal
        profile.findViewById(R.id.rW3).performClick();  // 3 days a week

        Config config = Config.getInstance(profile);
        assertEquals(1500, config.getParamWeekGoalCal());
        assertEquals(3, config.getParamTimeOfWeek());
        WeeklyCaloriesDB weekly = new WeeklyCaloriesDB(profile);
        EveryDayCaloriesDB daily = new EveryDayCaloriesDB(profile);
        assertEquals("1500", weekly.getThisWeekGoal(Global.memberWeeksID).getGoal_cal());
        // The daily goal is the weekly one over the chosen days: 1500 / 3 = 500 for today's row.
        assertEquals("500", daily.getTodayGoalStatus(weekly.GetDate_DayOfWeekInMonth()).getGoal_cal());
        weekly.close();
        daily.close();
        assertTrue(text(profile, R.id.week_goal_tv).contains("0/1500"));

        // back to automatic: the day buttons lock again and no longer write
        ((android.widget.Switch) profile.findViewById(R.id.auto_sw)).setChecked(true);
        assertFalse(config.getIsManualSetGoal());
        // Back in automatic mode the day buttons are disabled again.
        assertFalse(profile.findViewById(R.id.rW1).isEnabled());
    }

    /** Turns the wheel of the open picker dialog to index, as a swipe does, and presses Save. */
    private static void pick(int pickerId, int index) {
        // Must be called right after the click that opened the picker, since it acts on the newest
        // dialog.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(pickerId);
        // setValue does not notify the change listener; setValueInternal with true does, as a
        // user's swipe would.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ClassParameter.from(int.class, index), ClassParameter.from(boolean.class, true));
        // enter_tv is the dialog's Save button, which stores the picked value.
        dialog.findViewById(R.id.enter_tv).performClick();
    }
}
