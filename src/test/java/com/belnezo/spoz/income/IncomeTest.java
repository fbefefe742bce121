package com.belnezo.spoz.income;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.TextView;

import com.belnezo.spoz.ProfileActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TestApp;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.IncomeData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.MemberIncome;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.IncomeDataDB;
import com.belnezo.spoz.db.IncomeTypeDetailDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.MemberIncomeDataDB;
import com.belnezo.spoz.service.CheckRankScoreIntentService;
import com.belnezo.spoz.service.IncomeTypeDetailIntentService;
import com.belnezo.spoz.service.SyncIncomeIntentService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Calendar;

import util.TimeUtils;
import standin.ApiServer;
import standin.Host;

/**
 * Income bookkeeping, ranking coin, coin rules: the app's income services and
 * ShareCommonAPI rules against the API stand-in (get_score_type, get/set_action_score, get_systime).
 */
@RunWith(RobolectricTestRunner.class)
public class IncomeTest {
    /**
     * One server serves every test of this class. It is started before the first test and stopped
     * after the last.
     */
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
    public void setUp() {
        Host.phone();
        TestApp.setBuild(1, false, false, false);
        context = RuntimeEnvironment.getApplication();
        ApiConnection.init(context);   // as BaseActivity.onCreate does before any service runs
    }

    /**
     * Runs SyncIncomeIntentService and returns the member income row as stored locally.
     * Host.settle must come before the read so the service's writes have landed.
     */
    private MemberIncome syncIncome() throws Exception {
        Host.runService(new Intent(context, SyncIncomeIntentService.class));
        Host.settle();
        return new MemberIncomeDataDB(context).getData();
    }

    /** The rules come from get_score_type once, as TopicMenu initIntegral starts the service. */
    @Test
    public void coinRulesAreStoredOnce() throws Exception {
        TestApp.login(context, "rules@test.example");
        Host.runService(new Intent(context, IncomeTypeDetailIntentService.class));
        IncomeTypeDetailDataDB rules = new IncomeTypeDetailDataDB(context);
        assertNotNull(rules.getSports());
        assertEquals("1", rules.getRanking().get(0).getRanking());
        assertEquals("7", rules.getDays().get(0).getContinuousDays());
        // a second run keeps the table as it is (no duplicate tiers)
        Host.runService(new Intent(context, IncomeTypeDetailIntentService.class));
        // Nine is the row count after one run. The second run must leave the count unchanged, so a
        // change in the tiers get_score_type answers changes this number too.
        assertEquals(9, DatabaseUtils.queryNumEntries(context.openOrCreateDatabase("Spoz", 0, null), "incomeTypeDetail"));
        // "many" pays score x multiple (3 x 2) once a member income row exists
        syncIncome();
        assertEquals(6.0, ShareCommonAPI.getIncomeWithIncomeType(context, "many"), 0.001);
    }

    /** The login reward is paid through set_action_score and only once a day. */
    @Test
    public void dailyLoginCoinIsPaidOncePerDay() throws Exception {
        TestApp.login(context, "daily@test.example");
        Host.runService(new Intent(context, IncomeTypeDetailIntentService.class));
        // Before the first daily coin, the synced income row shows a subtotal of 0.
        MemberIncome before = syncIncome();
        assertEquals(0, before.getSubtotal());
        assertEquals("", before.getDayTime());

        ShareCommonAPI.checkLoginScore(context);   // as TopicMenu does when SyncIncome reports loadComplete
        Host.settle();
        // The amount in the toast is the daily tier's score, 1.0.
        assertEquals("Daily bonus: 1.0 coins", ShadowToast.getTextOfLatestToast());

        MemberIncome after = syncIncome();
        assertEquals(1, after.getSubtotal());
        assertEquals("1", after.getDays());
        assertEquals(TimeUtils.getTodayString(), after.getDayTime());
        // Today's coin is already paid, so the daily rule refuses a second one.
        assertFalse(ShareCommonAPI.checkIncomeType(context, "daily", "0", 0));
        // The member row's total income follows the subtotal, which is 1 coin here.
        assertEquals(1f, new MemberDataDB(context).getCurrentMember().getTotalIncome(), 0.001f);
    }

    /** The daily coins of yesterday and today make Profile's login-days figure 2. */
    @Test
    public void profileCountsTheDaysOfDailyCoinsInARow() throws Exception {
        TestApp.loginMember(context, "twodays@test.example", "&name=Runner&birthday=2000-01-01&sex=1");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        IncomeData coin = new IncomeData();   // the row that yesterday's daily coin left
        coin.setMemberId(new MemberDataDB(context).getCurrentMember().getId());
        coin.setIncome(1);
        coin.setIncomeType(1);
        // Same time of day as now, one calendar day earlier.
        coin.setGotIncomeTimestamp(yesterday.getTimeInMillis());
        new IncomeDataDB(context).insertData(coin);
        Host.runService(new Intent(context, IncomeTypeDetailIntentService.class));
        syncIncome();
        ShareCommonAPI.checkLoginScore(context);   // today's
        Host.settle();

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // the app counts a run within one month, so on a month's first day it starts again
        int days = yesterday.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH) ? 2 : 1;
        // The expected text is the day count directly followed by the member_day string.
        assertEquals(days + context.getString(R.string.member_day),
                ((TextView) profile.findViewById(R.id.daily_login_tv)).getText().toString());
    }

    /** Rules: nobody logged in earns nothing; "new" needs a better result than the stored one. */
    @Test
    public void incomeRulesForGuestShareAndNewRecord() throws Exception {
        // With no member logged in, every income type is refused.
        assertFalse(ShareCommonAPI.checkIncomeType(context, "share", "0", 0));
        assertFalse(ShareCommonAPI.checkIncomeType(context, "sports", "0", 0));

        TestApp.login(context, "rules2@test.example");
        assertTrue(ShareCommonAPI.checkIncomeType(context, "share", "0", 0));

        MemberData me = new MemberDataDB(context).getCurrentMember();
        HistoryData h = new HistoryData();
        h.setMemberId(me.getId());
        h.setVideoCode(3001);
        h.setTrainingCode(1L);
        h.setResultScore(50);
        new HistoryDataDB(context).insertData(h);
        // Stored best for 3001 is 50: 40 does not beat it and 60 does. 3002 has no stored record,
        // so it never counts as new.
        assertFalse(ShareCommonAPI.checkIncomeType(context, "new", "3001", 40));
        assertTrue(ShareCommonAPI.checkIncomeType(context, "new", "3001", 60));
        assertFalse(ShareCommonAPI.checkIncomeType(context, "new", "3002", 60));
        // the training screens store the session's own record before they ask
        h.setTrainingCode(2L);
        h.setResultScore(60);
        new HistoryDataDB(context).insertData(h);
        // Stored 50 and 60: a 60 still counts, since the session's own row is already among them.
        assertTrue(ShareCommonAPI.checkIncomeType(context, "new", "3001", 60));
        h.setTrainingCode(3L);
        h.setResultScore(70);
        new HistoryDataDB(context).insertData(h);
        // Once a 70 is stored, a 60 no longer counts as new.
        assertFalse(ShareCommonAPI.checkIncomeType(context, "new", "3001", 60));
    }

    /** IncomeDataDB, read by the profile's login streak. */
    @Test
    public void dailyIncomeTableCountsConsecutiveDays() {
        IncomeDataDB db = new IncomeDataDB(context);
        Calendar day = Calendar.getInstance();
        // Noon keeps each timestamp well inside its day. March 10 to 13 keeps the run within one
        // month, which the app's count requires.
        day.set(2026, Calendar.MARCH, 10, 12, 0, 0);
        for (int i = 0; i < 3; i++) {
            IncomeData d = new IncomeData();
            d.setMemberId(1);
            d.setIncome(1);
            d.setIncomeType(1);
            d.setGotIncomeTimestamp(day.getTimeInMillis());
            db.insertData(d);
            day.add(Calendar.DAY_OF_MONTH, i == 1 ? 2 : 1);   // 10, 11, then a gap to 13
        }
        assertEquals(1, db.getContinuousDays(1));   // newest (13th) has no predecessor the day before
        day.set(2026, Calendar.MARCH, 13, 20, 0, 0);
        // Later on the 13th is the same day as the newest coin, so no second daily income.
        assertFalse(db.canGetDailyIncome(1, day.getTimeInMillis()));
        day.add(Calendar.DAY_OF_MONTH, 1);
        // The 14th is a new day, so the coin is allowed again.
        assertTrue(db.canGetDailyIncome(1, day.getTimeInMillis()));
        // Member id 0 is refused even on a day with no coin.
        assertFalse(db.canGetDailyIncome(0, day.getTimeInMillis()));
    }

    /** A first place on the server's ranking pays the rank-1 coin once; second and third place pay their tiers once. */
    @Test
    public void rankingCoinIsPaidOncePerPlace() throws Exception {
        TestApp.login(context, "rank@test.example");
        Host.runService(new Intent(context, IncomeTypeDetailIntentService.class));
        MemberData me = new MemberDataDB(context).getCurrentMember();
        HistoryData h = new HistoryData();
        h.setMemberId(me.getId());
        h.setVideoCode(4001);
        h.setTrainingCode(77L);
        h.setScore(900);
        // The callbacks are left empty; the test reads the resulting rank through syncIncome
        // instead.
        ApiConnection.setWorkoutRecord(context, h, new ApiConnection.OnSetWorkoutRecordListener() {
            @Override
            public void onRequestSuccess(String videoCode, String rank, String inRanking) {
            }

            @Override
            public void onRequestFail(String msg) {
            }

            @Override
            public void onNetworkOrServerFailed(String msg) {
            }
        });
        Host.settle();

        MemberIncome income = syncIncome();
        // The server ranks the member first, but the coin for that place is not yet received.
        assertEquals(1, income.getRank());
        assertEquals(0, income.getIsReceived());
        Host.runService(new Intent(context, CheckRankScoreIntentService.class));
        Host.settle();

        income = syncIncome();
        // 30 is the rank-1 tier. isReceived switches to 1 so the place is paid only once.
        assertEquals(30, income.getSubtotal());
        assertEquals(1, income.getIsReceived());
        Host.runService(new Intent(context, CheckRankScoreIntentService.class));
        Host.settle();
        // A second CheckRankScore run adds nothing for the same place.
        assertEquals(30, syncIncome().getSubtotal());

        // Rival scores 902, then 903, each beat every earlier score, moving the member to place 2,
        // then 3.
        for (int place = 2; place <= 3; place++) {
            // another phone's better score on the video pushes the member down one place
            new URL(api.baseUrl() + "/spoz/api/set_workouts_records?video_code=4001&score=" + (900 + place) + "&email=rival" + place)
                    .openStream().close();
            for (int run = 0; run < 2; run++) {   // SyncIncome, then CheckRankScore, as the menu chains them
                assertEquals(place, syncIncome().getRank());
                Host.runService(new Intent(context, CheckRankScoreIntentService.class));
                Host.settle();
            }
        }
        // Each tier is paid once (30 + 20 + 10 = 60), even though CheckRankScore runs twice per
        // place.
        assertEquals(30 + 20 + 10, syncIncome().getSubtotal());
    }
}
