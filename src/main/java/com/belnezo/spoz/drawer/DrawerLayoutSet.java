/*
 * Builds and drives a side navigation drawer whose menu is a RecyclerView list of icon-and-label
 * rows. A logged-in user gets one list and click handler, and a logged-out user gets another.
 * Callers construct it with an Activity, call setLoginStatus and bindDrawerLayout, then call
 * build, which fills the list and, unless Global.IsTOP is set, wires a toolbar toggle. Most menu
 * clicks start another activity, set static flags in BaseActivity and close the drawer; the
 * logged-in logout entry wipes stored login and device data after a confirmation dialog. When
 * Global.IsTOP or Global.IsOTT is set, opening and closing skip animation and move focus onto the
 * list.
 */
package com.belnezo.spoz.drawer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.AboutActivity;
import com.belnezo.spoz.DailyTask;
import com.belnezo.spoz.FavoriteActivity;
import com.belnezo.spoz.HistoryActivity;
import com.belnezo.spoz.LoginActivity;
import com.belnezo.spoz.ProfileActivity;
import com.belnezo.spoz.ProfileCommunityActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.SettingActivity;
import com.belnezo.spoz.TopicMenuActivity;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.BLECommunityDeviceDB;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.BLEGroupNameDB;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.ThirtyAI_RawDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

public class DrawerLayoutSet {

    private Activity activity;

    private DrawerLayout drawerLayout;
    private RecyclerView recycler;
    private DrawerLayoutAdapter adapter;
    /**
     * Read only when build runs, so changing it later swaps neither the menu list nor its click
     * handler.
     */
    private boolean isLogin;
    /**
     * When non-null, toolbar navigation clicks go here in place of opening the drawer.
     */
    private View.OnClickListener listener;
    /**
     * Stays null unless setBaseActivity is called. stopMusic checks for that, but the
     * Global.IsTOP/IsOTT courses entry and the Global.IsTOP leave-app entry call it directly, so
     * it must be set in those modes.
     */
    private BaseActivity baseActivity = null;

    /**
     * Static, so every instance shares them. getMenuArrayList replaces both with the resource
     * string arrays on each build, before either is read, so their initial slots of 8 and 6 never
     * supply labels.
     */
    private static String[] TEXT_LOGIN = new String[8];
    private static String[] TEXT_LOGOUT = new String[6];
    /**
     * Icons by menu position. The resource label arrays must not have more entries than these (8
     * logged in, 6 logged out), or getMenuArrayList indexes past the end.
     */
    private static final int[] IMG_LOGIN =  new int[]{
            R.mipmap.mainmenu_ic_a_home,
            R.mipmap.mainmenu_ic_a_courses,
            R.mipmap.mainmenu_ic_a_favorite,
            R.mipmap.mainmenu_ic_a_profile,
            R.mipmap.mainmenu_ic_a_history,
            R.mipmap.mainmenu_ic_a_setting,
            R.mipmap.mainmenu_ic_a_about,
            R.mipmap.mainmenu_ic_a_logoout
    };
    private static final int[] IMG_LOGOUT = new int[]{
            R.mipmap.mainmenu_ic_a_home,
            R.mipmap.mainmenu_ic_a_favorite,
            R.mipmap.mainmenu_ic_a_history,
            R.mipmap.mainmenu_ic_a_setting,
            R.mipmap.mainmenu_ic_a_about,
            R.mipmap.mainmenu_ic_a_login
    };
    /**
     * While true, both click handlers return at once, so a tap neither navigates nor closes the
     * drawer.
     */
    private boolean IsLock = false;

    /**
     * Set only through setInTopicMenu. It turns the logged-in home entry from starting
     * TopicMenuActivity into just closing the drawer.
     */
    private boolean inTopicMenu = false;
    private TopicMenuActivity topicMenuActivity;

    public DrawerLayoutSet(Activity activity) {
        this.activity = activity;
    }

    public void setBaseActivity(BaseActivity activity) {
        this.baseActivity = activity;
    }

    /**
     * Must be called before build, since build picks the labels, icons and click handler from this
     * flag.
     */
    public DrawerLayoutSet setLoginStatus(boolean isLogin) {
        this.isLogin = isLogin;
        return this;
    }

    /**
     * Must precede build and every other call that touches the list, because the RecyclerView with
     * id recycler is looked up inside the given layout here and stays null otherwise.
     */
    public DrawerLayoutSet bindDrawerLayout(DrawerLayout view) {
        this.drawerLayout = view;
        recycler = view.findViewById(R.id.recycler);
        return this;
    }

    /**
     * Needs build to have run, since it hands the list to the adapter's onAttachedToRecyclerView
     * directly. openDrawer calls it only when Global.IsTOP or Global.IsOTT is set, and
     * removeFocused undoes it.
     */
    public void setOnFocused(){
        recycler.setFocusable(true);
        recycler.setFocusableInTouchMode(true);
        recycler.requestFocus();
        adapter.onAttachedToRecyclerView(recycler);
    }

    public void removeFocused(){
        adapter.onDetachedFromRecyclerView(recycler);
    }

    /**
     * The list gets its layout manager and adapter first, then the toggle is wired.
     */
    public DrawerLayoutSet build() {
        setMenuRecycler();
        setDrawerLayout();
        return this;
    }

    public void setIsLock(boolean b){
        IsLock = b;
    }

    /**
     * Keeps the TopicMenuActivity so the home entry can hand focus back to it and the Global.IsTOP
     * leave-app dialog can be given it.
     */
    public void setInTopicMenu(TopicMenuActivity topicMenuActivity){
        this.topicMenuActivity = topicMenuActivity;
        inTopicMenu = true;
    }

    /**
     * With Global.IsTOP set no toggle is created, so the drawer opens only through openDrawer.
     */
    private void setDrawerLayout() {
        if (!Global.IsTOP) {
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.setDrawerListener(toggle);
            // With the indicator off, the toggle does not open the drawer on its own; the
            // navigation click listener below decides instead.
            toggle.setDrawerIndicatorEnabled(false);  // hide default icon
            toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onClick(v);
                    else openDrawer();
                }
            });
            toggle.syncState();
        }
    }

    private void setMenuRecycler() {
        LinearLayoutManager llm =  new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayout.VERTICAL);
        recycler.setLayoutManager(llm);
        setMenuAdapter();
    }

    /**
     * The handler is fixed here from isLogin, matching the list that getMenuArrayList built from
     * the same flag.
     */
    private void setMenuAdapter() {
        ArrayList<DrawerData> itemList = getMenuArrayList();

        adapter = new DrawerLayoutAdapter(activity, itemList);
        adapter.setOnMenuClickListener(isLogin ? onLoginClickListener : onLogoutClickListener);
        recycler.setAdapter(adapter);
    }

    /**
     * Labels come from resources on each call, with login_top_list replacing login_list when
     * Global.IsTOP is set. The loop runs over the label count and takes the icon at the same
     * index, so with eight logged-in labels row 0 gets the home icon and row 7 the logout icon.
     */
    private ArrayList<DrawerData> getMenuArrayList() {
        if (Global.IsTOP){
            TEXT_LOGIN = activity.getResources().getStringArray(R.array.login_top_list);
        }else{
            TEXT_LOGIN = activity.getResources().getStringArray(R.array.login_list);
        }
        TEXT_LOGOUT = activity.getResources().getStringArray(R.array.logout_list);
        String[] TEXT = isLogin ? TEXT_LOGIN : TEXT_LOGOUT;
        int[] IMG = isLogin ? IMG_LOGIN : IMG_LOGOUT;

        ArrayList<DrawerData> alist = new ArrayList<>();
        for (int i = 0, len = TEXT.length; i < len; i++)
            alist.add(new DrawerData(IMG[i], TEXT[i]));
        return alist;
    }

    /**
     * Positions follow IMG_LOGIN: 0 home, 1 courses, 2 favorite, 3 profile, 4 history, 5 setting,
     * 6 about, 7 logout. After the switch the drawer is closed for every position unless a case
     * returns early.
     */
    private DrawerLayoutAdapter.OnMenuClickListener onLoginClickListener = new DrawerLayoutAdapter.OnMenuClickListener() {

        @Override
        public void onClickPosition(int position) {
            if(IsLock)return;
            switch (position) {
                case 0:
                    BaseActivity.IsOpenDrawerLayout = false;

                    // Outside the topic menu, the current activity is replaced by
                    // TopicMenuActivity. Inside it, nothing is started and only focus and the
                    // drawer change.
                    if(!inTopicMenu) {
                        activity.startActivity(new Intent(activity, TopicMenuActivity.class));
                        activity.finish();
                        BaseActivity.CanGoBackPage = true;
                    }else{
                        if(Global.IsTOP || Global.IsOTT) {
                            topicMenuActivity.setTopicMenuFocus();
                        }
                        closeDrawer();
                    }
                    break;

                case 1:
                    // With no network, the courses entry still proceeds when Global.IsTOP or
                    // Global.IsOTT is set; otherwise it falls to the offline branch below.
                    if(BaseApplication.isNetworkConnected || Global.IsTOP || Global.IsOTT) {
                        BaseActivity.CanGoBackPage = true;
                        BaseActivity.IsOpenDrawerLayout = false;

                        // In these modes, courses open through the base activity when
                        // Global.HaveSubject is set; otherwise a contract message shows and
                        // nothing is started.
                        if(Global.IsTOP || Global.IsOTT){
                            if (Global.HaveSubject) {
                                baseActivity.setParamGoCourses();
                            }else{
                                MyAlert.showContractMessage(activity, activity.getResources().getString(R.string.favorite_paid_special_area), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                });
                            }
                        }else {
                            // The DailyTask address is built from api_url, a path, a member or
                            // community code and BaseApplication.language. With a code of M01 and
                            // language en, it ends in /spoz/login/member_daily_task/M01/en.
                            Intent intent = new Intent(activity, DailyTask.class);
                            String url;
                            if (Global.IsCommunity) {
                                MemberDataDB mDB = new MemberDataDB(activity);
                                MemberData data = mDB.getCurrentMember();

                                // Returns before the closeDrawer call after the switch, so the
                                // drawer stays open while the toast shows.
                                if (data == null) {
                                    Toast.makeText(activity, "無法取得會員", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // With Global.IsUnbuiltCourses set, the member_profile page is
                                // used instead, and the decoded member code also travels to
                                // DailyTask as the mem_code extra.
                                if (Global.IsUnbuiltCourses) {
                                    url = (activity.getResources().getString(R.string.api_url)
                                            + "/spoz/login/member_profile/"
                                            + data.getMemberCode_Decode() + "/" + BaseApplication.language);

                                    Bundle bundle = new Bundle();
                                    bundle.putString("mem_code", data.getMemberCode_Decode());
                                    intent.putExtras(bundle);
                                } else
                                    url = (activity.getResources().getString(R.string.api_url) + "/spoz/login/member_daily_task/"
                                            + data.getMemberCode_Decode() + "/" + BaseApplication.language);

                                mDB.close();
                            } else {
                                if (Global.HaveSubject) {
                                    LoginDataDB loginDataDB = new LoginDataDB(activity);
                                    LoginData data = loginDataDB.getData();
                                    url = activity.getResources().getString(R.string.api_url)
                                            + "/spoz/login/member_daily_task/" + data.getCommunityId_Decode() + "/" + BaseApplication.language;
                                    loginDataDB.close();
                                } else {
                                    MyAlert.showContractMessage(activity, activity.getResources().getString(R.string.favorite_paid_special_area), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    });
                                    // Leaves the switch without setting the URL or starting
                                    // DailyTask; the drawer is still closed afterwards.
                                    break;
                                }
                            }
                            // The URL goes to Parameter rather than into the Intent. The current
                            // activity is finished only after DailyTask is started.
                            Parameter.setUrlDaily(url);
                            stopMusic();
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    }else{
                        // With Global.HaveSubject set, the offline course path runs on
                        // MyVariable.NowActivity; otherwise the no-network alert shows.
                        if(Global.HaveSubject) {
                            MyVariable.NowActivity.setCheckIsOffLine();
                            MyVariable.setGoOfflineCourse(MyVariable.NowActivity);
                        }else{
                            MyAlert.showNoNetworkInWebViewAlert(activity);
                        }
                    }
                    break;

                case 2:
                    stopMusic();
                    BaseActivity.CanGoBackPage = true;
                    BaseActivity.IsOpenDrawerLayout = false;
                    activity.startActivity(new Intent(activity, FavoriteActivity.class));
                    activity.finish();
                    break;

                case 3:
                    stopMusic();
                    BaseActivity.CanGoBackPage = true;
                    BaseActivity.IsOpenDrawerLayout = false;
                    if (Global.IsCommunity)
                        activity.startActivity(new Intent(activity, ProfileCommunityActivity.class));
                    else
                        activity.startActivity(new Intent(activity, ProfileActivity.class));
                    activity.finish();
                    break;

                case 4:
                    stopMusic();
                    BaseActivity.CanGoBackPage = true;
                    BaseActivity.IsOpenDrawerLayout = false;
                    activity.startActivity(new Intent(activity, HistoryActivity.class));
                    activity.finish();
                    break;

                // Unlike positions 2 to 4, settings and about leave the current activity running
                // beneath the new one.
                case 5:
                    stopMusic();
                    BaseActivity.CanGoBackPage = true;
                    BaseActivity.IsOpenDrawerLayout = false;
                    activity.startActivity(new Intent(activity, SettingActivity.class));
                    break;
                case 6:
                    stopMusic();
                    BaseActivity.CanGoBackPage = true;
                    BaseActivity.IsOpenDrawerLayout = false;
                    activity.startActivity(new Intent(activity, AboutActivity.class));
                    break;
                // With Global.IsTOP set, this entry asks to leave the app instead of logging out
                // and closes the drawer, which the shared closeDrawer call then repeats.
                case 7:
                    if(Global.IsTOP) {
                        BaseActivity.CanGoBackPage = true;
                        baseActivity.showDialogAskLeaveApp(topicMenuActivity);
                        BaseActivity.IsOpenDrawerLayout = false;
                        closeDrawer();
                        break;
                    }
                    LoginDataDB loginDataDB = new LoginDataDB(activity);
                    final LoginData data = loginDataDB.getData();

                    String title;
                    // The dialog title is the decoded name on community builds and the decoded
                    // account otherwise.
                    if(Global.IsCommunity) title = data.getName_Decode();
                    else title = data.getAccount_Decode();
                    final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                            .setCancelable(false)
                            .setTitle(title)
                            .setMessage(activity.getString(R.string.are_you_sure_logout))
                            .setNegativeButton(activity.getString(R.string.cancel), null)
                            .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                // Without a network connection nothing is deleted and only an
                                // alert shows, so the user stays logged in.
                                public void onClick(DialogInterface dialog, int which) {
                                    if(BaseApplication.isNetworkConnected) {
                                        BaseActivity.CanGoBackPage = false;
                                        new LoginDataDB(activity).deleteAll();

                                        MemberDataDB memberDataDB = new MemberDataDB(activity);
                                        memberDataDB.setPrimaryKeyReturnZero();
                                        memberDataDB.close();

                                        // Group, device and history tables are cleared only when
                                        // Global.IsCommunity30 is set. The login table deletion
                                        // and member key reset above run whenever the network is
                                        // up.
                                        if (Global.IsCommunity30) {
                                            BLEGroupNameDB _bleGroupNameDB = new BLEGroupNameDB(activity);
                                            _bleGroupNameDB.deleteAll();
                                            _bleGroupNameDB.close();

                                            BLEGroupItemDB _bleGroupItemDB = new BLEGroupItemDB(activity);
                                            _bleGroupItemDB.deleteAll();
                                            _bleGroupItemDB.close();

                                            BLECommunityDeviceDB _bleCommunityDeviceDB = new BLECommunityDeviceDB(activity);
                                            _bleCommunityDeviceDB.deleteAll();
                                            _bleCommunityDeviceDB.close();

                                            HistoryDataDB _historyDataDB = new HistoryDataDB(activity);
                                            _historyDataDB.deleteAll();
                                            _historyDataDB.close();
                                        }

                                        //ThirtyAI Data Clear
                                        ThirtyAI_RawDataDB _thirtyDB = new ThirtyAI_RawDataDB(activity);
                                        _thirtyDB.buildCheck();
                                        _thirtyDB.close();

                                        // Empty strings and a zero day count reset these loading
                                        // and download markers before the login page opens.
                                        Config mConfig = Config.getInstance(activity);
                                        mConfig.setLAST_LOADING_MAIN("");
                                        mConfig.setLAST_COURSES_ASK("");
                                        mConfig.setNextCallDownloadOfflineDays(0L);
                                        goLoginPage();
                                    }else{
                                        MyAlert.showNoNetworkAlertPoints(activity);
                                    }
                                }
                            }).create();
                    // On Global.IsOTT builds, focus starts on the cancel button, so the first
                    // confirm press on it dismisses the dialog rather than logging out.
                    if(Global.IsOTT){
                        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                negativeButton.setFocusable(true);
                                negativeButton.setFocusableInTouchMode(true);
                                negativeButton.requestFocus();
                            }
                        });
                    }
                    alertDialog.show();
                    break;

            }
            closeDrawer();
        }
    };

    /**
     * Positions follow IMG_LOGOUT: 0 home, 1 favorite, 2 history, 3 setting, 4 about, 5 login.
     * Only the home entry calls finish on the current activity.
     */
    private DrawerLayoutAdapter.OnMenuClickListener onLogoutClickListener = new DrawerLayoutAdapter.OnMenuClickListener() {

        @Override
        public void onClickPosition(int position) {
            if(IsLock)return;
            switch (position) {
                case 0:
                    activity.startActivity(new Intent(activity, TopicMenuActivity.class));
                    activity.finish();
                    break;

                case 1:
                    stopMusic();
                    BaseActivity.CanGoBackPage = true;
                    activity.startActivity(new Intent(activity, FavoriteActivity.class));
                    break;

                case 2:
                    stopMusic();
                    BaseActivity.CanGoBackPage = true;
                    activity.startActivity(new Intent(activity, HistoryActivity.class));
                    break;

                case 3:
                    stopMusic();
                    BaseActivity.CanGoBackPage = true;
                    activity.startActivity(new Intent(activity, SettingActivity.class));
                    break;
                case 4:
                    stopMusic();
                    BaseActivity.CanGoBackPage = true;
                    activity.startActivity(new Intent(activity, AboutActivity.class));
                    break;

                // Login needs a network; CanGoBackPage is cleared before the login page opens.
                case 5:
                    if(BaseApplication.isNetworkConnected) {
                        BaseActivity.CanGoBackPage = false;
                        goLoginPage();
                    }else{
                        MyAlert.showNoNetworkAlertPoints(activity);
                    }
                    break;
            }
            closeDrawer();
        }
    };

    /**
     * Does nothing when no BaseActivity was set.
     */
    private void stopMusic() {
        if(baseActivity != null)
            baseActivity.setStopBackground();
    }

    /**
     * In Global.IsTOP or Global.IsOTT mode, the list takes focus first, then the drawer opens
     * without animation and the layout is made visible.
     */
    public void openDrawer(){
        if(Global.IsTOP || Global.IsOTT) {
            setOnFocused();
            drawerLayout.openDrawer(GravityCompat.START, false);
            drawerLayout.setVisibility(View.VISIBLE);
        }else{
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Returns true only on the animated path when the drawer was open. The Global.IsTOP/IsOTT path
     * always returns false, even though it closes the drawer.
     */
    public boolean closeDrawer(){
        if(Global.IsTOP || Global.IsOTT){
            drawerLayout.closeDrawer(GravityCompat.START, false);
        }else {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
        }
        return false;
    }

    /**
     * After this call, activity is null and the views are gone, so the instance must not be
     * opened, built or clicked again. removeFocused runs only in the modes where openDrawer called
     * setOnFocused.
     */
    public void destroyDrawer(){
        if(Global.IsTOP || Global.IsOTT)
            removeFocused();

        adapter.setOnMenuClickListener(null);
        activity = null;
        listener = null;
        recycler.setAdapter(null);
        drawerLayout.removeAllViews();
    }

    /**
     * Sets MyVariable.isFirstOpenApp, starts LoginActivity with the DELETE extra set to true, then
     * passes LoginActivity.class to the application's finishOtherActivity. It does not call finish
     * on the current activity itself.
     */
    private void goLoginPage() {
        stopMusic();
        MyVariable.isFirstOpenApp = true;
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("DELETE", true);
        activity.startActivity(intent);
        BaseApplication baseApplication = (BaseApplication) activity.getApplication();
        baseApplication.finishOtherActivity(LoginActivity.class);
    }

}
