/*
 * Robolectric tests that drive the community and 30-player builds against a local API server,
 * which is started once for the class and shared by every test. Each test starts from setUp on
 * build type 3. Helpers make a signed-up club by inserting members as offline rows and running the
 * member sync twice: the first run uploads them and the second pulls the community back. The tests
 * then work the profile screen to add and edit members, manage glove groups and pair gloves, and
 * send ranked workouts that pay ranking coin. Results are checked in the local databases and also
 * by querying the server directly over HTTP through standInData.
 */
package com.belnezo.spoz.income;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.LoginActivity;
import com.belnezo.spoz.LogoActivity;
import com.belnezo.spoz.MemberBLEGroupView;
import com.belnezo.spoz.ProfileCommunityActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TestApp;
import com.belnezo.spoz.TopicMenuActivity;
import com.belnezo.spoz.TrainingLocalActivity;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.catalogue.Phone;
import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.MemberIncome;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.BLEGroupNameDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.MemberIncomeDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.preferences.GuidePreferences;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.protocol.GlobalCommunity;
import com.belnezo.spoz.service.BLEGroupBindIntentService;
import com.belnezo.spoz.service.CheckAreaRankScoreIntentService;
import com.belnezo.spoz.service.DailySyncIntentService;
import com.belnezo.spoz.service.IncomeTypeDetailIntentService;
import com.belnezo.spoz.service.SyncAreaIncomeIntentService;
import com.belnezo.spoz.service.SyncAreaMemberIntentService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.ApiServer;
import standin.GloveStandIn;
import standin.Host;

/**
 * Community members (SyncAreaMemberIntentService, ProfileCommunityActivity add page), glove groups
 * (MemberBLEGroupView/AddView, BLEGroupBindIntentService), level / offers (MemberOfferView through
 * get_level_discount) and community ranking coin on the community builds against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * One server instance serves every test in the class, and each test signs up under its own
     * email, so the tests' accounts on the server do not collide.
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
        // Every test begins on build type 3 with these flags. The tests that need the 30-player
        // build switch to type 4 afterwards, through thirtyPlayerClubWithAnn or
        // clubLogsInFromTheLauncher.
        Host.phone();
        TestApp.setBuild(3, false, true, false);
        context = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a fresh application, so ApiConnection is initialised again
        // with that test's context.
        ApiConnection.init(context);
    }

    /**
     * A member added on the device while offline: a local row not yet uploaded, with the code
     * MemberAddView builds offline (account + number).
     */
    private void addOfflineMember(LoginData login, String name) {
        MemberData m = new MemberData();
        // Stored fields hold the ApiEncrypt form, and the tests read them back through
        // getName_Decode and similar getters.
        m.setName(ApiEncrypt.encryptData(name));
        m.setGender(1);
        m.setBirthday("2000-01-01");
        m.setHeight(170);
        m.setWeight(60);
        // The code is the decoded account followed by one more than the account's current member
        // count. On an empty account the first offline member gets the account plus "1" and the
        // next gets the account plus "2". The code is then encrypted like the name.
        m.setMemberCode(ApiEncrypt.encryptData(login.getAccount_Decode() + (new MemberDataDB(context).getDataByAccount(login.getAccount_Encode()).size() + 1)));
        m.setCommunityId(login.getCommunityId_Decode());
        m.setAreaName(login.getName_Encode());
        m.setAccount(login.getAccount_Encode());
        m.setSyncTime(Calendar.getInstance().getTime());
        // InsUpload "0" together with setAdd(true) leaves the row pending, which is what the next
        // member sync uploads. After that upload the row reads back with InsUpload 1.
        m.setInsUpload("0");
        m.setAdd(true);
        new MemberDataDB(context).insertData(m);
    }

    private void syncMembers() throws Exception {
        // The service runs through Host.runService, and Host.settle is then called so that work it
        // left queued completes before the caller asserts.
        Host.runService(new Intent(context, SyncAreaMemberIntentService.class));
        Host.settle();
    }

    /** A 30-player club (the type-4 build flags) signed up under email, whose one member, Ann, is uploaded. */
    private LoginData thirtyPlayerClubWithAnn(String email) throws Exception {
        // The build is switched to type 4 before signUp, so the account is created on the
        // 30-player build.
        TestApp.setBuild(4, false, true, true);
        LoginData login = TestApp.signUp(context, email);
        // The current account is placed in Global.account_ before any sync runs on this build.
        Global.account_ = login.getAccount_Encode();
        addOfflineMember(login, "Ann");
        // The first sync uploads Ann and gives her a code; the second pulls the community's member
        // list.
        syncMembers();
        syncMembers();
        return login;
    }

    /** A club signed up under email, whose two members, Ann and Bob, are uploaded. */
    private LoginData clubWithAnnAndBob(String email) throws Exception {
        LoginData login = TestApp.signUp(context, email);
        addOfflineMember(login, "Ann");
        addOfflineMember(login, "Bob");
        // Both offline rows go up in the first run, and the second run pulls them back from the
        // server.
        syncMembers();
        syncMembers();
        return login;
    }

    /** Pending members go up first (edit_member); the next run pulls the community's members. */
    @Test
    public void pendingMemberIsUploadedThenCommunityIsPulled() throws Exception {
        LoginData login = TestApp.signUp(context, "club@test.example");
        addOfflineMember(login, "Ann");
        syncMembers();
        ArrayList<MemberData> mine = new MemberDataDB(context).getDataByAccount(login.getAccount_Encode());
        // After one run, the pending row has been uploaded: InsUpload is now 1 and it carries a
        // non-empty member code.
        assertEquals(1, mine.size());
        assertEquals(1, mine.get(0).getInsUpload());
        assertNotEquals("", mine.get(0).getMemberCode_Encode());

        syncMembers();
        // The pull run leaves a timestamp on the login row. The member count staying at one shows
        // that the pulled copy of Ann did not duplicate the uploaded row.
        assertNotEquals("", new LoginDataDB(context).getData().getTimeStamp());
        mine = new MemberDataDB(context).getDataByAccount(login.getAccount_Encode());
        assertEquals(1, mine.size());
        assertEquals("Ann", mine.get(0).getName_Decode());
    }

    /** On the community build: see clubLogsInFromTheLauncher. */
    @Test
    public void communityClubLogsInFromTheLauncher() throws Exception {
        clubLogsInFromTheLauncher(3, "club-web3@test.example");
    }

    /** On the 30-player build: see clubLogsInFromTheLauncher. */
    @Test
    public void thirtyPlayerClubLogsInFromTheLauncher() throws Exception {
        clubLogsInFromTheLauncher(4, "club-web4@test.example");
    }

    /**
     * A club with two members on the server logs in on the web login page from the launcher: the build keeps
     * its mode, the first topic menu shows the topics and the drawer's "profile" the members; two members
     * added there and the member list update keep the server's codes; a daily sync on a later day runs.
     */
    private void clubLogsInFromTheLauncher(int type, String email) throws Exception {
        // The last flag follows the type, giving the same flag sets the helpers use: (3, false,
        // true, false) for the community build and (4, false, true, true) for the 30-player build.
        TestApp.setBuild(type, false, true, type == 4);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Static flags and preferences are set explicitly because static fields keep their values
        // from earlier tests in the same run.
        Parameter.isAccountNotSame = false;
        Parameter.setCloseDailyTask();
        BaseApplication.isNetworkConnected = true;
        DailySyncIntentService.LockDailySync = false;
        MyVariable.isFirstOpenApp = true;
        Config config = Config.getInstance(context);
        config.setUpdateSQLVersion(16);
        config.setSimplifyStyle(false);
        GuidePreferences.setReadGuide(context);
        // The account travels in query strings as the URL-encoded, encrypted email.
        String account = TestApp.encode(ApiEncrypt.encryptData(email));
        for (String name : new String[]{"Ann", "Bob"}) {
            // Ann and Bob are created directly on the server, as the club's other screen would
            // create them, so the phone has no local copy of them until it logs in.
            standIn("edit_member?ins_upload=false&sex=1&birthday=2000-01-01&height=170&weight=60&account=" + account + "&member_name=" + TestApp.encode(ApiEncrypt.encryptData(name)));
        }

        // The activity is launched with the package's launch intent, the same path a tap on the
        // app icon takes.
        Robolectric.buildActivity(LogoActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        for (int i = 0; i < 3; i++) {   // the version check
            Phone.runServices();
            Host.settle();
        }
        // Phone.open picks up the LoginActivity that the launch flow started, rather than building
        // a new one.
        LoginActivity login = Phone.open(LoginActivity.class).get();
        WebView web = login.findViewById(R.id.web);
        // The form is submitted to the URL the WebView last loaded, and the redirect that comes
        // back is handed to the app's own WebViewClient as a finished page load.
        String redirect = TestApp.submitLoginPage(shadowOf(web).getLastLoadedUrl(), "email=" + TestApp.encode(email) + "&name=Club");
        shadowOf(web).getWebViewClient().onPageFinished(web, redirect);
        Host.settle();
        // Global.IsCommunity still being true shows that the build kept its community mode through
        // the login.
        assertTrue(Global.IsCommunity);

        TopicMenuActivity menu = Phone.open(TopicMenuActivity.class).get();
        for (int i = 0; i < 40 && Phone.cards(menu).isEmpty(); i++) {   // pictures are polled every 5 s of real time
            Phone.runServices();
            Host.settle();
        }
        assertFalse(Phone.cards(menu).isEmpty());
        // Opening the drawer and laying out its list creates the view holders. Adapter position 3
        // is the drawer entry that opens the profile page.
        menu.findViewById(R.id.menu_iv).performClick();
        RecyclerView drawer = menu.findViewById(R.id.recycler);
        layout(drawer);
        drawer.findViewHolderForAdapterPosition(3).itemView.performClick();
        ProfileCommunityActivity page = Phone.open(ProfileCommunityActivity.class).get();
        Host.settle();
        // memberChangeView is a static field of ProfileCommunityActivity, so it is read only after
        // the page has been created. Its two rows are Ann and Bob, pulled from the server.
        RecyclerView rows = ProfileCommunityActivity.memberChangeView.findViewById(R.id.recycler);
        assertEquals(2, rows.getAdapter().getItemCount());

        for (String name : new String[]{"Cid", "Dan"}) {
            page.findViewById(R.id.add_member_tv).performClick();
            // The main looper is idled after the click so the add form is in place before its name
            // field is filled.
            shadowOf(Looper.getMainLooper()).idle();
            ((TextView) ProfileCommunityActivity.memberAddView.findViewById(R.id.name_tv)).setText(name);
            ProfileCommunityActivity.memberAddView.findViewById(R.id.confirm_tv).performClick();
            Host.settle();
        }
        // updateMember asks for the member list to be refreshed, and the services that request
        // started are run next.
        ProfileCommunityActivity.memberChangeView.findViewById(R.id.updateMember).performClick();
        Phone.runServices();
        Host.settle();
        Set<String> onServer = new HashSet<>(), onPhone = new HashSet<>();
        // area_login returns the server's members for the account. There are 4 of them: Ann and
        // Bob made on the server, and Cid and Dan added on the phone.
        JSONArray members = standInData("area_login?account=" + account);
        for (int i = 0; i < members.length(); i++) onServer.add(members.getJSONObject(i).getString("member_code"));
        for (MemberData m : ProfileCommunityActivity.getMembers(context)) onPhone.add(m.getMemberCode_Encode());
        assertEquals(4, onServer.size());
        // The phone's codes matching the server's codes shows that the members added locally
        // adopted the codes the server assigned.
        assertEquals(onServer, onPhone);

        // opened again today, then on a later day: that day's sync takes the full path, with the
        // membership step, and brings a member added on the club's other screen
        Phone.startFromTheLauncher();
        // A past date in LAST_LOADING_MAIN makes the next launch count as the first of a new day.
        config.setLAST_LOADING_MAIN("2000-01-01");
        // Eve exists only on the server, so she can reach the phone only through the daily sync's
        // membership step.
        standIn("edit_member?ins_upload=false&sex=1&birthday=2000-01-01&height=170&weight=60&account=" + account + "&member_name=" + TestApp.encode(ApiEncrypt.encryptData("Eve")));
        // The returned list is read after the launch below, so it holds the
        // CheckMemberContractService broadcasts sent during that launch.
        List<String> contract = Phone.broadcasts("CheckMemberContractService");
        Phone.startFromTheLauncher();
        // LAST_LOADING_MAIN moving to today shows that the full daily path ran. The member count
        // of 5 is the 4 earlier members plus Eve.
        assertEquals(MyVariable.GatDate(), config.getLAST_LOADING_MAIN());
        assertEquals(5, ProfileCommunityActivity.getMembers(context).size());
        assertFalse(contract.isEmpty());
    }

    /** The profile page adds members through the server and shows the level and offers. */
    @Test
    public void profileAddsMemberAndShowsLevelOffer() throws Exception {
        LoginData login = TestApp.signUp(context, "club2@test.example");
        addOfflineMember(login, "Ann");
        // Two runs, as in the helpers: one uploads Ann and the other pulls the community.
        syncMembers();
        syncMembers();

        ProfileCommunityActivity page = Robolectric.buildActivity(ProfileCommunityActivity.class).setup().get();
        Host.settle();
        // Level and offers of the current member
        assertEquals("Starter", ((TextView) page.findViewById(R.id.level_name_tv)).getText().toString());
        assertEquals("No discount", ((TextView) ProfileCommunityActivity.memberOfferView.findViewById(R.id.current_offer_tv)).getText().toString());
        assertEquals("5% off", ((TextView) ProfileCommunityActivity.memberOfferView.findViewById(R.id.next_offer_tv)).getText().toString());

        // Add page, two members in a row (each goes up with no code of its own yet)
        for (String name : new String[]{"Bob", "Cid"}) {
            page.findViewById(R.id.add_member_tv).performClick();
            shadowOf(Looper.getMainLooper()).idle();   // ButterKnife takes the next click after this
            ((TextView) ProfileCommunityActivity.memberAddView.findViewById(R.id.name_tv)).setText(name);
            ProfileCommunityActivity.memberAddView.findViewById(R.id.confirm_tv).performClick();
            // Settled twice so that the upload and whatever it sets off have both finished before
            // the next add.
            Host.settle();
            Host.settle();
        }

        ArrayList<MemberData> mine = new MemberDataDB(context).getDataByAccount(login.getAccount_Encode());
        // Ann plus Bob and Cid gives three local rows, and every one of them must already be
        // marked as uploaded.
        assertEquals(3, mine.size());
        for (MemberData m : mine) assertEquals(1, m.getInsUpload());
        // A one-element array lets the anonymous listener write its count back to the test.
        final int[] onServer = {0};
        ApiConnection.getAreaMember(context, login, new ApiConnection.OnGetAreaMemberListener() {
            @Override
            public void onRequestSuccess(ArrayList<MemberData> list, org.json.JSONArray status) {
                onServer[0] = list.size();
            }

            @Override
            public void onRequestFail(String value) {
            }

            @Override
            public void onNetworkOrServerFailed(String msg) {
            }
        });
        Host.settle();
        // Counting on the server rather than locally shows that the two adds reached the server as
        // well.
        assertEquals(3, onServer[0]);
    }

    /**
     * The member form shows once; February chosen after the 31st lists February's days and saves a
     * February birthday; editing a member born in the same year as the one edited before keeps the day.
     */
    @Test
    public void memberFormKeepsTheChosenBirthday() throws Exception {
        LoginData login = clubWithAnnAndBob("club7@test.example");
        MemberDataDB db = new MemberDataDB(context);
        for (MemberData m : db.getDataByAccount(login.getAccount_Encode())) {
            // Both birthdays fall in 1990, so the second edit below is of a member born in the
            // same year as the first.
            m.setBirthday("Ann".equals(m.getName_Decode()) ? "1990-05-20" : "1990-07-12");
            db.updateData(m);
        }
        ProfileCommunityActivity page = Robolectric.buildActivity(ProfileCommunityActivity.class).setup().get();
        Host.settle();
        // A single child shows that the add form was inflated only once while the page was set up.
        assertEquals(1, ProfileCommunityActivity.memberAddView.getChildCount());

        page.findViewById(R.id.add_member_tv).performClick();
        Host.settle();
        Spinner day = ProfileCommunityActivity.memberAddView.findViewById(R.id.day_spinner);
        // Spinner positions start at 0, so selection 30 is the 31st.
        day.setSelection(30);
        Host.settle();
        ((Spinner) ProfileCommunityActivity.memberAddView.findViewById(R.id.month_spinner)).setSelection(1);
        Host.settle();
        // With February chosen, the day list shrinks to 28 entries, so the form's default year is
        // not a leap year.
        assertEquals(28, day.getCount());
        ((TextView) ProfileCommunityActivity.memberAddView.findViewById(R.id.name_tv)).setText("Cid");
        ProfileCommunityActivity.memberAddView.findViewById(R.id.confirm_tv).performClick();
        Host.settle();
        // The saved birthday is February 1st in the form's default year. The 31st, which does not
        // exist in February, was dropped for the 1st.
        assertEquals("1942-02-01", birthdayOf(login, "Cid"));

        page.findViewById(R.id.change_member_tv).performClick();
        RecyclerView rows = ProfileCommunityActivity.memberChangeView.findViewById(R.id.recycler);
        for (String name : new String[]{"Ann", "Bob"}) {
            layout(rows);
            // Each row is matched on its shown name, and only the matching row's edit control is
            // clicked.
            for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
                View row = rows.findViewHolderForAdapterPosition(i).itemView;
                if (name.equals(((TextView) row.findViewById(R.id.name_tv)).getText().toString())) row.findViewById(R.id.edit_tv).performClick();
            }
            Host.settle();
            // Ann's edit is cancelled and Bob's edit is confirmed without any change. Bob's stored
            // day must therefore survive the form being reloaded after Ann's edit.
            ProfileCommunityActivity.memberChangeView.findViewById("Ann".equals(name) ? R.id.cancel_tv : R.id.confirm_tv).performClick();
            Host.settle();
        }
        assertEquals("1990-07-12", birthdayOf(login, "Bob"));
    }

    /**
     * Returns the birthday of the first member on the account whose decoded name matches, or null
     * when no member matches.
     */
    private String birthdayOf(LoginData login, String name) {
        for (MemberData m : new MemberDataDB(context).getDataByAccount(login.getAccount_Encode())) {
            if (name.equals(m.getName_Decode())) return m.getBirthday();
        }
        return null;
    }

    /** On the 30-player build a new glove group made on the profile page goes up with set_group_bind. */
    @Test
    public void newBleGroupIsSavedAndUploaded() throws Exception {
        LoginData login = thirtyPlayerClubWithAnn("club3@test.example");

        ProfileCommunityActivity page = Robolectric.buildActivity(ProfileCommunityActivity.class).setup().get();
        Host.settle();
        // The group page is opened, its main looper work is idled, and then the new-group form is
        // used.
        page.findViewById(R.id.ble_bind_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProfileCommunityActivity.memberBLEGroupView.findViewById(R.id.newGroup).performClick();
        ((TextView) ProfileCommunityActivity.memberBLEGroupView.findViewById(R.id.nameEdit)).setText("Team A");
        ProfileCommunityActivity.memberBLEGroupView.findViewById(R.id.confirm_tv).performClick();
        Host.settle();

        ArrayList<BLEGroupNameData> groups = new BLEGroupNameDB(context).getDataByAccount(login.getAccount_Encode());
        assertEquals(1, groups.size());
        assertEquals("Team A", groups.get(0).getGroup_name());
        // Is_upload 1 shows that the group was sent to the server, not only stored locally.
        assertEquals(1, groups.get(0).getIs_upload());

        // Pull: BLEGroupBindIntentService (started by the member sync on this build; it stores
        // through the screen in front) brings the server's groups back
        new BLEGroupNameDB(context).deleteAll();
        Host.runService(new Intent(context, BLEGroupBindIntentService.class));
        groups = new BLEGroupNameDB(context).getDataByAccount(login.getAccount_Encode());
        assertEquals(1, groups.size());
        assertEquals("Team A", groups.get(0).getGroup_name());
    }

    /**
     * Two member syncs on the 30-player build run the group download once each; with no group on the
     * server they leave one default group, which the group page uploads; the new-group form opens empty.
     */
    @Test
    public void oneDefaultGroupIsUploadedAndNewGroupFormOpensEmpty() throws Exception {
        String account = thirtyPlayerClubWithAnn("club5@test.example").getAccount_Encode();
        // The page is created first because the group service stores its results through the
        // screen in front.
        Robolectric.buildActivity(ProfileCommunityActivity.class).setup();
        Host.settle();
        int groupRuns = 0;
        for (int sync = 0; sync < 2; sync++) {
            Host.runService(new Intent(context, SyncAreaMemberIntentService.class));
            Intent started;
            // Started services are drained one by one. Only BLEGroupBindIntentService is run and
            // counted; every other started service is taken off the queue and skipped.
            while ((started = shadowOf((Application) context).getNextStartedService()) != null) {
                if (started.getComponent().getClassName().equals(BLEGroupBindIntentService.class.getName())) {
                    groupRuns++;
                    Host.runService(started);
                }
            }
        }
        assertEquals(2, groupRuns);
        // Two downloads from a server with no groups still leave exactly one default group, not
        // one per run.
        assertEquals(1, new BLEGroupNameDB(context).getDataByAccount(account).size());

        ProfileCommunityActivity page = Robolectric.buildActivity(ProfileCommunityActivity.class).setup().get();
        Host.settle();
        page.findViewById(R.id.ble_bind_tv).performClick();   // the group page sends the groups not yet uploaded
        Host.settle();
        BLEGroupNameData group = new BLEGroupNameDB(context).getDataByAccount(account).get(0);
        assertEquals(1, group.getIs_upload());
        ArrayList<BLEGroupNameData> onServer = new ArrayList<>();
        // The server is queried directly to confirm that the default group went up with the same
        // id it has locally.
        ApiConnection.getGroupBind(account, new ApiConnection.OnGetGroupBindListener() {
            @Override
            public void onRequestSuccess(ArrayList<BLEGroupNameData> names, ArrayList<BLEGroupItemData> items) {
                onServer.addAll(names);
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
            }

            @Override
            public void onRequestFail(String message) {
            }
        });
        Host.settle();
        assertEquals(1, onServer.size());
        assertEquals(group.getGroup_id(), onServer.get(0).getGroup_id());

        // edit the group, cancel, then the new-group form
        MemberBLEGroupView groups = ProfileCommunityActivity.memberBLEGroupView;
        RecyclerView list = groups.findViewById(R.id.recycler_ble);
        // The list is measured and laid out by hand so that its first child exists and can be
        // clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.member_ble_group_edit_tv).performClick();
        TextView name = groups.findViewById(R.id.nameEdit);
        // The edit form is filled with the chosen group's name.
        assertEquals(group.getGroup_name(), name.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        groups.findViewById(R.id.cancel_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        groups.findViewById(R.id.newGroup).performClick();
        // The same name field is reused by the new-group form, which clears it instead of keeping
        // the name from the cancelled edit.
        assertEquals("", name.getText().toString());
    }

    /**
     * On the 30-player build: member rows pair a glove each and unbind one (MyAlertPair, GlobalCommunity,
     * glove stand-ins); every pair and unbind goes up (set_bind_and_unbind), and the next group sync brings
     * the gloves to the new-group form.
     */
    @Test
    public void memberRowsPairGlovesThatReachTheGroupPage() throws Exception {
        LoginData login = thirtyPlayerClubWithAnn("club6@test.example");
        ProfileCommunityActivity page = Robolectric.buildActivity(ProfileCommunityActivity.class).setup().get();
        Host.settle();
        page.findViewById(R.id.add_member_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) ProfileCommunityActivity.memberAddView.findViewById(R.id.name_tv)).setText("Bob");
        ProfileCommunityActivity.memberAddView.findViewById(R.id.confirm_tv).performClick();
        Host.settle();
        ArrayList<MemberData> members = ProfileCommunityActivity.getMembers(context);
        // Two members, Ann and Bob, give two rows, each with its own pair control.
        assertEquals(2, members.size());

        // The Bluetooth LE feature is turned on for the package manager before the member list is
        // opened.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        page.findViewById(R.id.change_member_tv).performClick();
        RecyclerView rows = ProfileCommunityActivity.memberChangeView.findViewById(R.id.recycler);
        List<GloveStandIn> gloves = new ArrayList<>();
        try {
            for (int i = 0; i < 2; i++) {
                // Each pass installs a fresh, unbound glove, at MAC addresses ending 40 and then
                // 41. Pass 0 pairs it to Ann's row and pass 1 to Bob's row.
                gloves.add(GloveStandIn.install("F0:0D:00:00:00:4" + i, "SP00"));   // a glove not yet bound
                tapPair(rows, i);
                // The test waits until the pair dialog is showing and lists at least one device
                // before choosing the first entry.
                TestApp.runUntil(() -> ShadowDialog.getLatestDialog() != null
                        && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ListPair)).getCount() > 0);
                Dialog pairDialog = ShadowDialog.getLatestDialog();
                ((ListView) pairDialog.findViewById(R.id.ListPair)).performItemClick(null, 0, 0);
                pairDialog.findViewById(R.id.connect_btn).performClick();
                int id = members.get(i).getId();
                // The pair has succeeded once the member's stored blePair equals the new glove's
                // MAC. The bind confirmation is then acknowledged.
                TestApp.runUntil(() -> gloves.get(gloves.size() - 1).getMac().equals(new MemberDataDB(context).getMember(id).getBlePair()));
                TestApp.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.bindMsg) != null);
                ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
            }
            // unbind Bob's glove: the pair dialog finds it by itself, then asks
            tapPair(rows, 1);
            TestApp.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.unbindMsg) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
            int bob = members.get(1).getId();
            // Bob's blePair being cleared to an empty string confirms the unbind locally.
            TestApp.runUntil(() -> "".equals(new MemberDataDB(context).getMember(bob).getBlePair()));
            Host.settle();
        } finally {
            for (GloveStandIn g : gloves) g.remove();
            GlobalCommunity.setDisconnected();
            Global.baseProtocolList.clear();
        }

        // the group sync (BLEGroupBindIntentService) brings the gloves back from the server to the new-group form
        Host.runService(new Intent(context, BLEGroupBindIntentService.class));
        Host.settle();
        page.findViewById(R.id.ble_bind_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProfileCommunityActivity.memberBLEGroupView.findViewById(R.id.newGroup).performClick();
        RecyclerView slots = ProfileCommunityActivity.memberBLEGroupView.findViewById(R.id.recycler_ble_add);
        layout(slots);
        // One slot per member. After the unbind, only Ann's glove MAC is shown, and Bob's slot
        // shows an empty string.
        assertEquals(2, slots.getAdapter().getItemCount());
        Set<String> shown = new HashSet<>();   // the slots follow the phone's pair table, which is keyed (and read) by member code
        for (int i = 0; i < 2; i++) {
            shown.add(((TextView) slots.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.member_ble_add_ble_tv)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList(gloves.get(0).getMac(), "")), shown);
    }

    /**
     * The list is laid out at a fixed 600 by 2000 size so that RecyclerView binds view holders.
     * Until then, findViewHolderForAdapterPosition returns null.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
    }

    /** The pair control of a member row (shown on the 30-player build). */
    private static void tapPair(RecyclerView rows, int position) {
        layout(rows);
        View pair = rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.pair_tv);
        // The pair control must be visible; on the community build this assertion would fail.
        assertEquals(View.VISIBLE, pair.getVisibility());
        pair.performClick();
    }

    /**
     * Runs the area income sync and returns the income row it stored.
     */
    private MemberIncome syncAreaIncome() throws Exception {
        Host.runService(new Intent(context, SyncAreaIncomeIntentService.class));
        Host.settle();
        return new MemberIncomeDataDB(context).getData();
    }

    /** Community: a member's first place pays the rank-1 coin once, under the member's code. */
    @Test
    public void areaRankingCoinIsPaidOnceForFirstPlace() throws Exception {
        LoginData login = TestApp.signUp(context, "club4@test.example");
        addOfflineMember(login, "Ann");
        syncMembers();
        syncMembers();
        Host.runService(new Intent(context, IncomeTypeDetailIntentService.class));
        MemberData ann = new MemberDataDB(context).getCurrentMember();
        HistoryData h = new HistoryData();
        h.setMemberId(ann.getId());
        // A score of 800 on video 3002 is sent directly. The listener does nothing because the
        // outcome is read back through the income syncs below.
        h.setVideoCode(3002);
        h.setTrainingCode(91L);
        h.setScore(800);
        ApiConnection.setAreaWorkoutRecord(context, h, new ApiConnection.OnSetAreaWorkoutRecordListener() {
            @Override
            public void onRequestSuccess(String videoCode, String rank, String inRanking) {
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
            }

            @Override
            public void onRequestFail(String message) {
            }
        });
        Host.settle();

        // Before any ranking check runs, the income sync already reports rank 1 for the member.
        assertEquals(1, syncAreaIncome().getRank());
        Host.runService(new Intent(context, CheckAreaRankScoreIntentService.class));
        Host.settle();
        MemberIncome income = syncAreaIncome();
        // After one check, the rank-1 coin of 30 has been paid and marked as received.
        assertEquals(30, income.getSubtotal());
        assertEquals(1, income.getIsReceived());
        Host.runService(new Intent(context, CheckAreaRankScoreIntentService.class));
        Host.settle();
        // A second check leaves the subtotal at 30, so first place is paid only once.
        assertEquals(30, syncAreaIncome().getSubtotal());
    }

    /** A call to the API stand-in from outside this phone; returns its reply's data. */
    private static JSONObject standIn(String endpointAndQuery) throws Exception {
        // Returns the first object of the reply's data array, or null when that array is empty.
        return standInData(endpointAndQuery).optJSONObject(0);
    }

    private static JSONArray standInData(String endpointAndQuery) throws Exception {
        // Builds the endpoint URL from the server's base URL. The stream closes even if parsing
        // throws, and a reply without a "data" array raises a JSONException.
        try (InputStream in = new URL(api.baseUrl() + "/spoz/api/" + endpointAndQuery).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
        }
    }

    /** Community: a member's ranked training on the training screen pays that member's tier, and no other member's. */
    @Test
    public void membersRankedTrainingPaysThatMembersRankingCoin() throws Exception {
        LoginData login = clubWithAnnAndBob("club8@test.example");
        Host.runService(new Intent(context, IncomeTypeDetailIntentService.class));
        MemberData ann = new MemberDataDB(context).getCurrentMember(), bob = null;
        for (MemberData m : new MemberDataDB(context).getDataByAccount(login.getAccount_Encode())) {
            // With two members on the account, the member that is not current is Bob.
            if (!m.getCurrent()) bob = m;
        }
        // Codes are URL-encoded because they travel in query strings.
        String annCode = TestApp.encode(ann.getMemberCode_Encode()), bobCode = TestApp.encode(bob.getMemberCode_Encode());
        // Bob's earlier training on the club's other screen holds first place on the video
        standIn("set_workouts_records?video_code=3002&score=900&email=" + bobCode);

        // Ann trains on the training screen, started as PrepareTrainingActivity starts it
        ArrayList<VideoData> videos = new ArrayList<>();
        videos.add(TestApp.storeVideo3002(context, api.baseUrl()));
        // The extras copy what PrepareTrainingActivity passes when it starts the training screen.
        Intent intent = new Intent(context, TrainingLocalActivity.class).putExtra("data", videos).putExtra("from", "main")
                .putExtra("videoType", "video300").putExtra("player", 1).putExtra("bodyPart", "Hand");
        VideoView video = Robolectric.buildActivity(TrainingLocalActivity.class, intent).setup().get().findViewById(R.id.videoView);
        // onPrepared is fired by hand with a null player, and playback is then moved 30 seconds
        // in.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        video.seekTo(30 * 1000);
        Host.settle();

        for (int run = 0; run < 4; run++) {   // the menu's income chain, SyncAreaIncome then CheckAreaRankScore, on each visit
            Host.runService(new Intent(context, SyncAreaIncomeIntentService.class).putExtra("UPDATE", false));
            Host.runStartedServices();
        }
        JSONObject annCoins = standIn("get_action_score?email=" + annCode), bobCoins = standIn("get_action_score?email=" + bobCode);
        int rank = annCoins.getInt("rank");   // behind Bob (and any other test's record of the video)
        assertTrue(rank > bobCoins.getInt("rank"));
        // Ranks map to coins in order: rank 2 uses index 1 and pays 20, and rank 3 pays 10. The
        // test therefore expects Ann in second or third place.
        assertEquals(new int[]{30, 20, 10}[rank - 1], annCoins.getInt("subtotal"));
        // Bob's record came from outside this phone, and the phone pays no coin to Bob.
        assertEquals(0, bobCoins.getInt("subtotal"));
    }
}
