/*
 * Shows the logged-in member's profile: a header with name, rounded score and gender icon, a
 * three-page pager (info, own sports, sports goal), and buttons that open the health passport, the
 * daily course, a contract QR entry or an exchange notice. onCreate binds the views and calls
 * initParam, which stops if nobody is logged in, then loads the contract, builds the pager and
 * calls refreshData. That order matters because refreshData and getRecommendedCourses are static
 * and read the static views, mConfig and currentMember set by the earlier steps. When Global.IsTOP
 * or Global.IsOTT is set, the layout is driven by focus and the pager page changes only through
 * setSelectStatus. Other builds turn tab focus off, and SuccessfulContractUpdate, run on every
 * resume, shows the buttons that depend on the contract.
 */
package com.belnezo.spoz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.adapter.BasePagerAdapter;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.RecommendedCoursesData;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.IncomeDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.SpozContractDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.view.ScanActivity;

import java.util.ArrayList;

public class ProfileActivity extends BaseActivity{
    public int ThisWeek = 0;
    /**
     * Static so the static refreshData and getRecommendedCourses can reach the pager pages;
     * assigned in initViewPager, so those methods need initViewPager to have run first.
     */
    private static MemberMineSportView memberMineSportView;
    public static MemberInfoView memberInfoView;
    public static MemberAddView memberAddView;
    public static MemberSportsGoalView memberSportsGoalView;
    /**
     * Application context, assigned in initParam only after refreshData has run; getResString
     * depends on it.
     */
    public static Context mContext;
    /**
     * Member last loaded by refreshData; the goal-click listener and the recommended-courses
     * request both read it, so it must be loaded before either can run.
     */
    private static MemberData currentMember;
    public static String language;
    /**
     * Shared Config instance set in initViewPager; getRecommendedCourses reads a cached course
     * list from it and writes API results back to it.
     */
    private static Config mConfig;
    /**
     * Member identifier sent to the health passport and built into the daily-task URL. Several
     * methods write it, and in refreshData getMemberId runs last, so after a refresh it holds the
     * decoded community id.
     */
    private static String mem_code = "";
    /**
     * Pager indices, matching the order views are added in initViewPager: info 0, own sports 1,
     * goal 2. page_edit and page_mine are both 1, so MEMBER_EDIT and MINE_SPORT show the same
     * page.
     */
    private int page_info = 0;
    private int page_edit = 1;
    private int page_mine = 1;
    private int page_goal = 2;

    @BindView(R.id.back_iv)
    ImageView back_iv;
    /**
     * Tracks whether back_iv currently has focus; only the focus listener in setOnFocus writes it.
     */
    private boolean btnBackButtonFocus = false;

    /**
     * Header and daily-course views are static and found by id in initParam, because the static
     * setMemberData and setMemberInfo write to them.
     */
    public static TextView nameTv;
    public static TextView scoresTv;
    public static ImageView photoIv;
    public static TextView levelNameTv;
    public static ImageView levelIconIv;
    @BindView(R.id.info_tv)  TextView infoTv;
    @BindView(R.id.mine_sport_tv)  TextView mine_sport_tv;
    @BindView(R.id.sport_goal_tv)  TextView sport_goal_tv;
    @BindView(R.id.memberEdit_tv) TextView memberEdit_tv;
    @BindView(R.id.view_pager) ViewPager viewPager;
    @BindView(R.id.profile_sv) ScrollView profile_sv;

    @BindView(R.id.exchange_tv) TextView exchange_tv;
    public static TextView DailyCourse_tv;
    @BindView(R.id.health_tv) TextView health_tv;
    @BindView(R.id.QRCode_tv) TextView QRCode_tv;
    @BindView(R.id.topContract)  TextView topContract;
    @BindView(R.id.topTitleContract)  TextView topTitleContract;
    /**
     * Page the pager must stay on in TOP/OTT mode; onPageSelected snaps back to it, so
     * setSelectStatus updates it before calling setCurrentItem.
     */
    private int NowViewPagerPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ButterKnife.bind(this);
        setPageName(BaseActivity.pageName.ProfileActivity);
        initParam();
    }

    @Override
    protected void initParam() {
        // Registers this activity as the current one before any work that may finish it.
        MyVariable.NowActivity = this;
        // Static header views are looked up here rather than bound, because they are static
        // fields.
        photoIv = (ImageView) findViewById(R.id.photo_iv);
        nameTv = (TextView) findViewById(R.id.name_tv);
        scoresTv = (TextView) findViewById(R.id.scores_tv);
        levelNameTv = (TextView) findViewById(R.id.level_name_tv);
        levelIconIv = (ImageView) findViewById(R.id.level_icon_iv);
        DailyCourse_tv = findViewById(R.id.DailyCourse_tv);
        language = getResources().getString(R.string.language);

        LoginDataDB loginDataDB = new LoginDataDB(getApplicationContext());
        // With no login the activity closes at once, so the pager, the static views and the
        // listeners are never set up.
        if (loginDataDB.notLogin()) {
            finish();
            return;
        }
        getContract(loginDataDB);
        // initViewPager must run before refreshData: refreshData calls setData on
        // memberMineSportView and, through setMemberInfo, getRecommendedCourses, which reads
        // mConfig.
        initViewPager();
        ProfileActivity.refreshData(getApplicationContext());
        mContext = getApplicationContext();

        // TOP/OTT builds are navigated by focus: the edit tab is hidden, focus starts on the
        // own-sports tab and the side buttons are hidden or made invisible.
        if(Global.IsTOP || Global.IsOTT){
            memberEdit_tv.setVisibility(View.GONE);
            mine_sport_tv.requestFocus();
            setSelectStatus(StatusNumber.MINE_SPORT);
            setOnFocus();

            QRCode_tv.setVisibility(View.GONE);
            health_tv.setVisibility(View.GONE);
            exchange_tv.setVisibility(View.INVISIBLE);
            DailyCourse_tv.setVisibility(View.GONE);
            setShowTOPContract();
        }else{
            setShowTOPContract();
            memberEdit_tv.setVisibility(View.GONE);

            back_iv.setFocusable(false);
            exchange_tv.setFocusable(false);
            DailyCourse_tv.setFocusable(false);
            QRCode_tv.setFocusable(false);
            health_tv.setVisibility(View.INVISIBLE);
            health_tv.setFocusable(false);
            infoTv.setFocusable(false);
            sport_goal_tv.setFocusable(false);
            mine_sport_tv.setFocusable(false);
        }
        // Both branches above call setShowTOPContract(), and it can set Global.HaveSubject to
        // true. This check runs after that call, so it sees a contract that is found now.
        if(!getNetworkState() || !Global.HaveSubject){
            DailyCourse_tv.setVisibility(View.GONE);
        }
        // Posting defers the scroll until after layout, so fullScroll sees the measured content
        // and lands at the bottom.
        profile_sv.post(new Runnable() {
            public void run() {
                profile_sv.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Looks up contracts that have not passed their deadline for the encoded account and shows the
     * due date of the first one. It only ever sets Global.HaveSubject to true; an empty list hides
     * both labels and leaves the flag as it was.
     */
    public void setShowTOPContract(){
        LoginDataDB loginDataDB = new LoginDataDB(this);
        LoginData loginData = loginDataDB.getData();
        SpozContractDB spozContractDB = new SpozContractDB(this);
        ArrayList<ExerciseServiceData> exerciseServiceDataArrayList = spozContractDB.getUnDeadlineItem(loginData.getAccount_Encode());

        if(exerciseServiceDataArrayList.size() > 0){
            Global.HaveSubject = true;

            ExerciseServiceData exerciseServiceData = exerciseServiceDataArrayList.get(0);
            topTitleContract.setText(R.string.textDueDate);
            String deadline_data = exerciseServiceData.getDeadline_date_YYYYMMDD();
            topContract.setText(deadline_data);
            // On TOP/OTT a valid contract also loads recommended courses, which needs
            // memberMineSportView and currentMember to exist already.
            if(Global.IsTOP || Global.IsOTT){
                getRecommendedCourses();
            }
        }else{
            topTitleContract.setVisibility(View.INVISIBLE);
            topContract.setVisibility(View.INVISIBLE);
        }
        loginDataDB.close();
        spozContractDB.close();
    }

    /**
     * Sets up focus behaviour for TOP/OTT: focus goes from the recommended list back to the
     * own-sports tab, and the back button's focus is tracked. Each tab restyles itself when focus
     * changes.
     */
    private void setOnFocus() {
        memberMineSportView.setRecommendFocus(mine_sport_tv);
        back_iv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    btnBackButtonFocus = true;
                }else{
                    btnBackButtonFocus = false;
                }
            }
        });
        mine_sport_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Both branches apply the same style: black on gray when this tab's page is
                // current, otherwise white on green. Gaining or losing focus therefore only
                // repaints according to the current page.
                if(hasFocus){
                    if (viewPager.getCurrentItem() == page_mine) {
                        mine_sport_tv.setTextColor(Color.BLACK);
                        mine_sport_tv.setBackgroundResource(R.drawable.focused_profile_change_gray);
                    } else {
                        mine_sport_tv.setTextColor(Color.WHITE);
                        mine_sport_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    }
                }else{
                    if (viewPager.getCurrentItem() == page_mine) {
                        mine_sport_tv.setTextColor(Color.BLACK);
                        mine_sport_tv.setBackgroundResource(R.drawable.focused_profile_change_gray);
                    } else {
                        mine_sport_tv.setTextColor(Color.WHITE);
                        mine_sport_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    }
                }
            }
        });
        sport_goal_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    if (viewPager.getCurrentItem() == page_goal) {
                        sport_goal_tv.setTextColor(Color.BLACK);
                        sport_goal_tv.setBackgroundResource(R.drawable.focused_profile_change_gray);
                    } else {
                        sport_goal_tv.setTextColor(Color.WHITE);
                        sport_goal_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    }
                }else{
                    if (viewPager.getCurrentItem() == page_goal) {
                        sport_goal_tv.setTextColor(Color.BLACK);
                        sport_goal_tv.setBackgroundResource(R.drawable.focused_profile_change_gray);
                    } else {
                        sport_goal_tv.setTextColor(Color.WHITE);
                        sport_goal_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    }
                }
            }
        });
        infoTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    if (viewPager.getCurrentItem() == page_info) {
                        infoTv.setTextColor(Color.BLACK);
                        infoTv.setBackgroundResource(R.drawable.focused_profile_change_gray);
                    } else {
                        infoTv.setTextColor(Color.WHITE);
                        infoTv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    }
                }else{
                    if (viewPager.getCurrentItem() == page_info) {
                        infoTv.setTextColor(Color.BLACK);
                        infoTv.setBackgroundResource(R.drawable.focused_profile_change_gray);
                    } else {
                        infoTv.setTextColor(Color.WHITE);
                        infoTv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    }
                }
            }
        });
        memberEdit_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    if (viewPager.getCurrentItem() == page_edit) {
                        memberEdit_tv.setTextColor(Color.BLACK);
                        memberEdit_tv.setBackgroundResource(R.drawable.focused_profile_change_gray);
                    } else {
                        memberEdit_tv.setTextColor(Color.WHITE);
                        memberEdit_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    }
                }else{
                    if (viewPager.getCurrentItem() == page_edit) {
                        memberEdit_tv.setTextColor(Color.BLACK);
                        memberEdit_tv.setBackgroundResource(R.drawable.focused_profile_change_gray);
                    } else {
                        memberEdit_tv.setTextColor(Color.WHITE);
                        memberEdit_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    }
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Swiping or any other page change on TOP/OTT is undone by returning to
                // NowViewPagerPosition, so only setSelectStatus can move the pager there.
                if(Global.IsTOP || Global.IsOTT){
                    viewPager.setCurrentItem(NowViewPagerPosition);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    /**
     * Builds the three pager pages in the index order the page_* fields assume, wires focus and
     * goal-click callbacks, then sets the adapter.
     */
    private void initViewPager() {
        mConfig = Config.getInstance(ProfileActivity.this);
        ArrayList<View> arrayList = new ArrayList<>();

        memberInfoView = new MemberInfoView(this);
        arrayList.add( memberInfoView );

        memberMineSportView = new MemberMineSportView(this, mConfig);
        memberSportsGoalView = new MemberSportsGoalView(this, mConfig);

        // Focus leaving the recommended list goes up to the own-sports tab.
        memberMineSportView.setRecommendFocus(mine_sport_tv);
        arrayList.add(memberMineSportView);

        arrayList.add(memberSportsGoalView);

        // Moving up from the info page lands on the info tab.
        memberInfoView.setNextFocusUpIdItem(infoTv);
        MemberAddView.OnMemberChangeListener listener = new MemberAddView.OnMemberChangeListener()
        {
            @Override
            public void onChange(int p){
                refreshData( getApplicationContext() );
            }
            @Override
            public void onCancel(){ }
        };

        MemberSportsGoalView.OnGoalItemClickListener goalItemClickListener = new MemberSportsGoalView.OnGoalItemClickListener() {
            @Override
            public void onItemClick(boolean isset, boolean show, int code) {
                // A goal click with show set toggles the recommended-course list by isset. Without
                // show, the own-sports page is reloaded from currentMember.
                if(show){
                    if(isset){
                        memberMineSportView.setShowRecommendedCourses();
                    }else{
                        memberMineSportView.setHideRecommendedCourses();
                    }
                }else if(!show){
                    memberMineSportView.setData( currentMember );
                }
            }
        };
        memberSportsGoalView.setOnGoalItemClickListener(goalItemClickListener);

        BasePagerAdapter basePagerAdapter = new BasePagerAdapter(arrayList);
        viewPager.setAdapter(basePagerAdapter);

        // An intent extra named SPORT_GOAL opens the pager on the own-sports page.
        if (getIntent().getBooleanExtra("SPORT_GOAL", false)){
            setSelectStatus(StatusNumber.MINE_SPORT);
        }
    }

    /**
     * Actions that setSelectStatus handles: tab selections move the pager, and the rest open
     * screens or dialogs. OFFER_INFO is not reached from onViewClicked.
     */
    public enum StatusNumber {
        EXCHANGE, INFO, OFFER_INFO, HEALTH, DAILY_COURSE, MEMBER_EDIT, SPORTS_GOAL, MINE_SPORT
    }

    /**
     * Reloads the current member from the database and pushes it into the header, the info page
     * and the own-sports page. It needs initParam to have set the static views and initViewPager
     * to have built the pages.
     */
    public static void refreshData(Context c){
        MemberDataDB memberDataDB = new MemberDataDB(c);
        currentMember = memberDataDB.getCurrentMember();

        if(MyVariable.deBugMode){
            Log.d("1213", "refresh=" + currentMember.toString());
        }

        // Calls run in this order: setMemberInfo sets mem_code to the member code, then
        // getMemberId overwrites it with the community id.
        setMemberData(currentMember);
        setMemberInfo(c, memberInfoView, currentMember);
        getMemberId(c);

        memberMineSportView.setData(currentMember);
    }

    /**
     * Depends on mContext, which is null until initParam has finished its refreshData call.
     */
    private static String getResString(int id) {
        return mContext.getResources().getString(id);
    }

    /**
     * Returns the members stored under the encoded login account. As a side effect it sets
     * mem_code to the decoded community id.
     */
    public static ArrayList<MemberData> getMembers(Context c) {
        MemberDataDB memberDataDB = new MemberDataDB(c);
        LoginDataDB loginDataDB = new LoginDataDB(c);
        String account = loginDataDB.getData().getAccount_Encode();
        if(MyVariable.deBugMode){
            Log.d("0409", "account=" + account);
        }

        ArrayList<MemberData> memberData = memberDataDB.getDataByAccount(account);
        mem_code = loginDataDB.getData().getCommunityId_Decode();
        memberDataDB.close();
        loginDataDB.close();
        return memberData;
    }

    /**
     * Fills the header. memberData is read without a null check, unlike in setMemberInfo. The
     * score is the rounded total income, for example 12.5 becomes "13". A true gender picks the
     * man icon and false keeps the woman icon.
     */
    public static void setMemberData(MemberData memberData) {
        int icon = R.mipmap.profile_icn_a_woman;
        String scores = "0";
        String name = memberData.getName_Decode();

        if (memberData.getGender()){
            icon = R.mipmap.profile_icn_a_man;
        }
        scores = String.valueOf( Math.round( memberData.getTotalIncome() ) );

        nameTv.setText(name);
        scoresTv.setText(scores);
        photoIv.setImageResource(icon);
    }

    /**
     * Fills the info page. A null member leaves the defaults (160, 60, female, 1942/1/1, one login
     * day, zero time and calories) and skips the database reads and the daily-course button
     * update.
     */
    public static void setMemberInfo(Context c, MemberInfoView view, MemberData m) {
        int height = 160;
        int weight = 60;
        boolean gender = false;
        String birthday = "1942/1/1";
        int dailyLogin = 1;
        float averageTime = (float)0.0;
        int burnedCalorie = 0;

        boolean isHeightImperial = false;
        boolean isWeightImperial = false;

        if(m != null){
            int id = m.getId();
            gender =  m.getGender();
            height = m.getHeight();
            weight = m.getWeight();

            // A single imperial flag on the member decides the unit for both height and weight.
            isHeightImperial = m.isImperialUnit();
            isWeightImperial = m.isImperialUnit();

            // Dashes become slashes, so "1990-05-03" is shown as "1990/05/03".
            birthday = m.getBirthday().replace("-", "/");

            IncomeDataDB incomeDataDB = new IncomeDataDB(c);
            // Login streak, weekly calories and weekly average come from separate databases, all
            // keyed by the member's row id.
            dailyLogin = incomeDataDB.getContinuousDays(id);

            HistoryDataDB h = new HistoryDataDB(c);
            burnedCalorie = h.getWeekCalories(id);
            averageTime = h.getWeekAvgCorrect(id);

            mem_code = m.getMemberCode_Encode();

            if (MyVariable.deBugMode){
                Log.d("LuLu", "HaveSubject:"+m.getHaveSubject());
            }
            // Depends on the Global.HaveSubject value from setShowTOPContract. Without a contract
            // the button offers a purchase; with one it opens the daily course and recommended
            // courses are loaded.
            if(!Global.HaveSubject){
                DailyCourse_tv.setText(R.string.BuyCourse);
            }else{
                DailyCourse_tv.setText(R.string.DailyCourse);
                getRecommendedCourses();
            }
        }

        view.setGender(gender);
        view.setHeight(height, isHeightImperial);
        view.setWeight(weight, isWeightImperial);
        view.setBirthday(birthday);
        view.setWeekCalTv(burnedCalorie);
        view.setWeekCorrectTv(averageTime);
        view.setDailyLogin(dailyLogin);
    }

    /**
     * Sets mem_code to the decoded community id of the login record; refreshData calls it last, so
     * this value wins over the one from setMemberInfo.
     */
    private static void getMemberId(Context context) {
        LoginDataDB loginDataDB = new LoginDataDB(context);
        String Account = loginDataDB.getData().getCommunityId_Decode();;
        mem_code = Account;
        loginDataDB.close();
    }

    /**
     * Applies one StatusNumber action. Each tab case stores NowViewPagerPosition before calling
     * setCurrentItem, because on TOP/OTT the page listener snaps the pager back to that stored
     * value.
     */
    private void setSelectStatus(StatusNumber status) {
        switch (status) {
            case MEMBER_EDIT:
                NowViewPagerPosition = page_edit;
                infoTv.setTextColor(Color.WHITE);
                memberEdit_tv.setTextColor(Color.BLACK);
                sport_goal_tv.setTextColor(Color.WHITE);
                mine_sport_tv.setTextColor(Color.WHITE);
                viewPager.setCurrentItem(page_edit);

                // Only IsTOP picks the gray/green focus drawables, so OTT builds get the
                // touch-style selection layer here.
                if(!Global.IsTOP){
                    infoTv.setBackgroundResource(R.drawable.shape_profile_change);
                    memberEdit_tv.setBackgroundResource(R.drawable.layer_profile_info_sel);
                    sport_goal_tv.setBackgroundResource(R.drawable.shape_profile_change);
                    mine_sport_tv.setBackgroundResource(R.drawable.shape_profile_change);
                }else{
                    infoTv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    memberEdit_tv.setBackgroundResource(R.drawable.focused_profile_change_gray);
                    sport_goal_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    mine_sport_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                }
                break;
            case INFO:
                NowViewPagerPosition = 0;
                infoTv.setTextColor(Color.BLACK);
                memberEdit_tv.setTextColor(Color.WHITE);
                sport_goal_tv.setTextColor(Color.WHITE);
                mine_sport_tv.setTextColor(Color.WHITE);
                if(!Global.IsTOP){
                    infoTv.setBackgroundResource(R.drawable.layer_profile_info_sel);
                    memberEdit_tv.setBackgroundResource(R.drawable.shape_profile_change);
                    sport_goal_tv.setBackgroundResource(R.drawable.shape_profile_change);
                    mine_sport_tv.setBackgroundResource(R.drawable.shape_profile_change);
                }else{
                    infoTv.setBackgroundResource(R.drawable.focused_profile_change_gray);
                    memberEdit_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    sport_goal_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    mine_sport_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                }
                viewPager.setCurrentItem(page_info);
                break;
            // Moves to page 1 with every tab in its unselected style, so no tab looks active.
            case OFFER_INFO:
                NowViewPagerPosition = 1;
                infoTv.setTextColor(Color.WHITE);
                memberEdit_tv.setTextColor(Color.WHITE);
                sport_goal_tv.setTextColor(Color.WHITE);
                mine_sport_tv.setTextColor(Color.WHITE);
                viewPager.setCurrentItem(1);

                if(!Global.IsTOP){
                    infoTv.setBackgroundResource(R.drawable.shape_profile_change);
                    memberEdit_tv.setBackgroundResource(R.drawable.shape_profile_change);
                    sport_goal_tv.setBackgroundResource(R.drawable.shape_profile_change);
                    mine_sport_tv.setBackgroundResource(R.drawable.shape_profile_change);
                }else{
                    infoTv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    memberEdit_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    sport_goal_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    mine_sport_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                }
                break;
            case SPORTS_GOAL:
                NowViewPagerPosition = page_goal;
                infoTv.setTextColor(Color.WHITE);
                memberEdit_tv.setTextColor(Color.WHITE);
                sport_goal_tv.setTextColor(Color.BLACK);
                mine_sport_tv.setTextColor(Color.WHITE);
                viewPager.setCurrentItem(page_goal);
                // Focus moving down from the goal page lands on the goal tab.
                memberSportsGoalView.setNextFocusDownItem(sport_goal_tv);

                if(!Global.IsTOP){
                    infoTv.setBackgroundResource(R.drawable.shape_profile_change);
                    memberEdit_tv.setBackgroundResource(R.drawable.shape_profile_change);
                    sport_goal_tv.setBackgroundResource(R.drawable.layer_profile_info_sel);
                    mine_sport_tv.setBackgroundResource(R.drawable.shape_profile_change);
                }else{
                    infoTv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    memberEdit_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    sport_goal_tv.setBackgroundResource(R.drawable.focused_profile_change_gray);
                    mine_sport_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                }
                break;
            case MINE_SPORT:
                NowViewPagerPosition = page_mine;
                infoTv.setTextColor(Color.WHITE);
                memberEdit_tv.setTextColor(Color.WHITE);
                sport_goal_tv.setTextColor(Color.WHITE);
                mine_sport_tv.setTextColor(Color.BLACK);
                viewPager.setCurrentItem(page_mine);

                if(!Global.IsTOP){
                    infoTv.setBackgroundResource(R.drawable.shape_profile_change);
                    memberEdit_tv.setBackgroundResource(R.drawable.shape_profile_change);
                    sport_goal_tv.setBackgroundResource(R.drawable.shape_profile_change);
                    mine_sport_tv.setBackgroundResource(R.drawable.layer_profile_info_sel);
                }else{
                    infoTv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    memberEdit_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    sport_goal_tv.setBackgroundResource(R.drawable.focused_profile_change_green);
                    mine_sport_tv.setBackgroundResource(R.drawable.focused_profile_change_gray);
                }
                break;
            case EXCHANGE:
                //由於此功能尚未開發完成，因此將其設為不開放。
                if(getResources().getConfiguration().locale.getCountry().equals("TW")){
                    MyAlert.showUnfinishedFeatures(this);
                }else{
                    Toast.makeText(getApplicationContext(), "Only Taiwan!", Toast.LENGTH_SHORT).show();
                }
                break;
            case HEALTH:
                // Opens the health passport with mem_code as member_id, type 0 and the passport
                // flag, then finishes this screen, so returning goes wherever that screen leads.
                Intent i = new Intent();
                Bundle bundle =new Bundle();

                bundle.putString("member_id", mem_code);
                bundle.putInt("Type", 0);
                bundle.putBoolean("IsHealthPassport", true);

                i.setClass(this, HealthPassportActivity.class);
                i.putExtras(bundle);
                startActivity(i);
                finish();
                break;
            case DAILY_COURSE:
                // Touch builds with a contract open the daily task page. For example, mem_code
                // "ABC" and language "en" give api_url + "/spoz/login/member_daily_task/ABC/en".
                // Without a contract on a touch build nothing happens; TOP/OTT builds go to
                // setParamGoCourses.
                if(Global.HaveSubject && (!Global.IsTOP && !Global.IsOTT)){
                    String member_daily_task = "/spoz/login/member_daily_task/";
                    String urlStr = getString(R.string.api_url) +
                            member_daily_task +
                            mem_code +
                            "/" +
                            BaseApplication.language;

                    Parameter.setUrlDaily(urlStr);

                    Intent intent = new Intent(this, DailyTask.class);
                    intent.putExtra("Daily", Parameter.DailyState.OPEN);
                    startActivity(intent);
                    finish();
                }else{
                    if(Global.IsTOP || Global.IsOTT){
                        setParamGoCourses();
                    }
                }
                break;
        }
    }

    @OnClick({R.id.back_iv, R.id.info_tv, R.id.mine_sport_tv, R.id.memberEdit_tv,
            R.id.sport_goal_tv, R.id.health_tv, R.id.exchange_tv, R.id.DailyCourse_tv, R.id.QRCode_tv})
    public void onViewClicked(View view) {
        // Each tab or button maps to one setSelectStatus action, except back, which returns to the
        // topic menu, and the QR button, which opens the contract dialog.
        switch (view.getId()) {
            case R.id.back_iv:
                startActivity(new Intent(this, TopicMenuActivity.class));
                finish();
                break;
            case R.id.info_tv:
                setSelectStatus(StatusNumber.INFO);
                break;
            case R.id.mine_sport_tv:
                setSelectStatus(StatusNumber.MINE_SPORT);
                break;
            case R.id.memberEdit_tv:
                setSelectStatus(StatusNumber.MEMBER_EDIT);
                break;
            case R.id.sport_goal_tv:
                setSelectStatus(StatusNumber.SPORTS_GOAL);
                break;
            case R.id.health_tv:
                setSelectStatus(StatusNumber.HEALTH);
                break;
            case R.id.exchange_tv:
                setSelectStatus(StatusNumber.EXCHANGE);
                break;
            case R.id.DailyCourse_tv:
                setSelectStatus(StatusNumber.DAILY_COURSE);
                break;
            case R.id.QRCode_tv:
                buildCreateQRCode();
                break;
        }
    }

    @Override
    public void setBackPageClick() {
        closeGameDialog();
        startActivity(new Intent(this, TopicMenuActivity.class));
        finish();
    }

    /**
     * Offers three ways to go on: type a contract code, scan one, or cancel; the dialog cannot be
     * dismissed by tapping outside.
     */
    private void buildCreateQRCode() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.text_qrcode_open_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.text_qrcode_open_positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        createInputQRCode();
                    }
                }).setNeutralButton(R.string.text_qrcode_open_neutral, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                gotoScan();
            }
        }).setNegativeButton(R.string.text_qrcode_open_negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

    /**
     * The scanner is started without finishing this screen, so returning resumes here and onResume
     * refreshes the contract-dependent buttons.
     */
    private void gotoScan() {
        Intent intent = new Intent();
        intent.setClass(this, ScanActivity.class);
        startActivity(intent);
    }

    /**
     * Reuses the logout dialog layout: its password field is switched to plain text with a code
     * hint, and the show-password eye is hidden.
     */
    private void createInputQRCode(){
        View dialogContent = LayoutInflater.from(this)
                .inflate(R.layout.dialog_logout, null);
        final EditText et_password = (EditText) dialogContent.findViewById(R.id.et_password);
        et_password.setInputType(InputType.TYPE_CLASS_TEXT);
        et_password.setHint(R.string.text_qrcode_open_hint);
        ImageView iv_eye = (ImageView) dialogContent.findViewById(R.id.iv_eye);
        iv_eye.setVisibility(View.GONE);
        new AlertDialog.Builder(this)
                .setMessage(R.string.text_qrcode_open_positive_QRCode)
                .setCancelable(false)
                .setView(dialogContent)
                .setPositiveButton(getString(R.string.member_confirm), new DialogInterface.OnClickListener() {
                    // Starts the progress display before uploading; the typed text, possibly
                    // empty, goes to setUploadContract with a fresh LoginDataDB.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        LoginDataDB db = new LoginDataDB(ProfileActivity.this);
                        MyVariable.setStartingRun(getString(R.string.text_qrcode_open_link_server), false, false, ProfileActivity.this);
                        String pwd = et_password.getText().toString();
                        setUploadContract(db, pwd);
                    }
                })
                .setNegativeButton(getString(R.string.text_qrcode_open_negative), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }

    @Override
    public void showResultDialog(boolean res, String msg, LoginDataDB loginDataDB){
        String title = getString(R.string.text_success);
        if(!res){
            title = getString(R.string.text_fail);
        }
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(false)
                .setTitle(title)
                .setPositiveButton(R.string.member_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(res){
                            MyVariable.setStartingRun(getString(R.string.text_qrcode_open_get_contract), false, false, ProfileActivity.this);
                            getContract(loginDataDB);
                        }else{
                            MyVariable.setCompletingRun();
                        }
                    }
                })
                .show();
    }

    /**
     * Shows recommended courses for the own-sports page. A non-null list cached in mConfig
     * replaces the global list. If the view already holds courses they are shown; otherwise the
     * global list is used, or fetched from the API when it is empty.
     */
    private static void getRecommendedCourses(){
        ArrayList<RecommendedCoursesData> recommendedCoursesList = mConfig.getRecommendedCoursesData();
        if(recommendedCoursesList != null){
            Global.todayRecommendedCoursesList = recommendedCoursesList;
        }

        int recommendedCount = memberMineSportView.getRecommendedCoursesDataSize();
        if(recommendedCount > 0){
            memberMineSportView.setShowRecommendedCourses();
        }else{
            if (Global.todayRecommendedCoursesList.size() <= 0) {
                // The request needs currentMember, so refreshData must have run. Any non-null
                // result is cached in mConfig even when success is false; only success updates the
                // global list and the view, and every failure path hides the list.
                ApiConnection.getRecommendedCourses(currentMember.getMemberId_Base64(), currentMember.getZero_Base64(), "spoz", new ApiConnection.OnGetRecommendedCourses() {
                    @Override
                    public void onRequestSuccess(boolean success, ArrayList<RecommendedCoursesData> list) {
                        if (list != null) mConfig.setRecommendedCoursesData(list);
                        if (success) {
                            Global.todayRecommendedCoursesList = list;
                            memberMineSportView.setRecommendedCoursesData(list);
                        } else {
                            memberMineSportView.setHideRecommendedCourses();
                        }
                    }

                    @Override
                    public void onRequestFail(String errMessage) {
                        memberMineSportView.setHideRecommendedCourses();
                    }

                    @Override
                    public void onNetworkOrServerFailed(String msg) {
                        memberMineSportView.setHideRecommendedCourses();
                    }
                });
            } else {
                memberMineSportView.setRecommendedCoursesData(Global.todayRecommendedCoursesList);
            }
        }
    }

    @Override
    public void SuccessfulContractUpdate(){
        if(!Global.IsTOP && !Global.IsOTT){
            if(!Global.HaveSubject){
                DailyCourse_tv.setText(R.string.BuyCourse);
                if(!Global.IsTOP){
                    QRCode_tv.setVisibility(View.VISIBLE);
                }
                memberMineSportView.setHideRecommendedCourses();
            }else{
                DailyCourse_tv.setText(R.string.DailyCourse);
                health_tv.setVisibility(View.VISIBLE);
                if(isOpenAll){
                    QRCode_tv.setVisibility(View.GONE);
                    getRecommendedCourses();
                }else{
                    if(!Global.IsTOP){
                        QRCode_tv.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void setUpdateSchedule(int progress, String fileName){
        memberMineSportView.setUpdateDownloadSchedule(progress);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static pages are null if initViewPager never ran in this process, for example when
        // the first launch stopped early for lack of a login.
        if (memberMineSportView != null && memberSportsGoalView != null) {
            memberMineSportView.setOnDestroy();
            memberSportsGoalView.setOnDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the contract-dependent buttons each time the screen returns to the front, for
        // example after scanning a code.
        SuccessfulContractUpdate();
    }
}
