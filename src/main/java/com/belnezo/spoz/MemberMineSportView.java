/*
 * Shows a member's weekly exercise progress and a pager of recommended courses. setData reads the
 * current week's goal row from WeeklyCaloriesDB and fills the weekly total text. It then reads the
 * seven daily rows from EveryDayCaloriesDB, building them first if there are none, colors the
 * seven day badges, and drives the SeekArc gauge with today's burned and goal calories.
 * setRecommendedCoursesData rebuilds the pager pages. A tap on a page item either starts
 * BluetoothActivity straight away or first downloads the video through ReDownloadVideoDialog. The
 * four database helpers are opened during construction and closed in setOnDestroy, and
 * setRecommendFocus must run before setRecommendedCoursesData for its view and focus flag to reach
 * the pages.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.adapter.VideoRecommendViewAdapter;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.base.ReDownloadVideoDialog;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.RecommendedCoursesData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.WeeklyCaloriesData;
import com.belnezo.spoz.data.WeeklyInDayCaloriesData;
import com.belnezo.spoz.db.EveryDayCaloriesDB;
import com.belnezo.spoz.db.GroupVideoDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.WeeklyCaloriesDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.view.SeekArc;

import java.util.ArrayList;
import java.util.List;

import util.BaseUtils;
import util.DownloadUtil;

public class MemberMineSportView extends LinearLayout {
    private Context context;
    @BindView(R.id.seekArc)
    SeekArc seekArc;
    @BindView(R.id.today_encourage)
    TextView today_encourage;
    @BindView(R.id.week_1)
    TextView week1;
    @BindView(R.id.week_2)
    TextView week2;
    @BindView(R.id.week_3)
    TextView week3;
    @BindView(R.id.week_4)
    TextView week4;
    @BindView(R.id.week_5)
    TextView week5;
    @BindView(R.id.week_6)
    TextView week6;
    @BindView(R.id.week_7)
    TextView week7;
    @BindView(R.id.Auto_recommendation_ll)
    LinearLayout Auto_recommend_ll;

    @BindView(R.id.today_cal_tv)
    TextView today_cal_tv;

    @BindView(R.id.today_week_tv)
    TextView today_week_tv;

    @BindView(R.id.today_week_state_tv)
    TextView today_week_state_tv;

    @BindView(R.id.today_avg_cal_tv)
    TextView today_avg_cal_tv;

    @BindView(R.id.today_goal_tv)
    TextView today_goal_tv;

    @BindView(R.id.week_goal_tv)
    TextView week_goal_tv;

    @BindView(R.id.video_pager)
    ViewPager video_pager;

    @BindView(R.id.no_recommendation_data)
    TextView no_recommendation_data;

    private GroupVideoDataDB groupVideoDataDB;
    private VideoDataDB videoDataDB;
    private WeeklyCaloriesDB weeklyCaloriesDB;
    private EveryDayCaloriesDB everyDayCaloriesDB;
    private ArrayList<WeeklyInDayCaloriesData> list;
    private String weekGoalText = "";
    /**
     * One VideoRecommendView per pager page, cleared and refilled by initRecommendView.
     */
    private List<VideoRecommendView> pageList=new ArrayList<>();
    private ArrayList<RecommendedCoursesData> recommendedCoursesDataArrayList=new ArrayList<>();
    /**
     * The dialog most recently created by setDownloadVideo, kept so setUpdateDownloadSchedule can
     * forward progress to it and setOnDestroy can close it.
     */
    private ReDownloadVideoDialog reDownloadVideoDialog;
    /**
     * Passed to every recommendation page; it is set only through setRecommendFocus and stays null
     * until then.
     */
    private TextView topID;
    private Config mConfig;
    /**
     * Only ever set to true, in setRecommendFocus, so once set the first page requests focus on
     * every later rebuild.
     */
    private boolean IsRecommendNeedFocus = false;

    /**
     * Every constructor stores config before init runs, so mConfig is already set while the layout
     * is inflated and bound.
     */
    public MemberMineSportView(Context context, AttributeSet attrs, int defStyleAttr, Config config) {
        super(context, attrs, defStyleAttr);
        mConfig = config;
        init(context);
    }

    public MemberMineSportView(Context context, AttributeSet attrs, Config config) {
        super(context, attrs);
        mConfig = config;
        init(context);
    }

    public MemberMineSportView(Context context, Config config) {
        super(context);
        mConfig = config;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.layout_member_mine_sport, this);
        // The order matters: inflate must run before bind so the IDs exist, and bind must run
        // before initParam and initSeek because both touch the bound views.
        ButterKnife.bind(this);
        initParam();
        initSeek();
    }

    private void initSeek() {

        seekArc.setArcRotation(225);
        seekArc.setStartAngle(0);
        seekArc.setRoundedEdges(true);
        seekArc.setProgress(0);
        // A 270-degree sweep leaves a 90-degree opening in the ring; the gauge starts empty at
        // progress 0.
        seekArc.setSweepAngle(270);
        seekArc.setArcWidth(15);
        seekArc.setProgressWidth(15);
        seekArc.setArcColor(Color.parseColor("#C5C5C5"));
        // Context.getColor exists only from API 23 (M), so older devices get a hard-coded color
        // instead of the resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            seekArc.setProgressColor(context.getColor(R.color.colorMineSportProgress));
        } else {
            seekArc.setProgressColor(Color.parseColor("#1BB77B"));
        }
        seekArc.setTouchInSide(false);
        // Disabling the arc makes it display-only; its progress changes only through setData.
        seekArc.setEnabled(false);
        seekArc.invalidate();
    }

    private void initParam() {
        groupVideoDataDB = new GroupVideoDataDB(context);
        videoDataDB = new VideoDataDB(context);
        weeklyCaloriesDB = new WeeklyCaloriesDB(context);
        everyDayCaloriesDB = new EveryDayCaloriesDB(context);
        // This class hides today_week_state_tv here and never shows it again.
        today_week_state_tv.setVisibility(GONE);
        // The %1$n placeholder in this string is replaced in setData with the executed/goal pair.
        weekGoalText = context.getString(R.string.text_week_total_cal);
    }

    /**
     * Stores the view handed to each recommendation page and, when Global.IsTOP or Global.IsOTT is
     * set, marks the first page to request focus; it affects only pages built after the call.
     */
    public void setRecommendFocus(TextView id){
        if(Global.IsTOP || Global.IsOTT){
            IsRecommendNeedFocus = true;
        }
        topID = id;
    }

    /**
     * Reloads the current week for memberData and refreshes the weekly text, the day badges and
     * today's gauge. Global.memberWeeksID is first written from the weekly row.
     */
    public void setData(MemberData memberData) {
        WeeklyCaloriesData thisWeeklyGoalStatus = weeklyCaloriesDB.getThisWeeklyGoalStatus(memberData);
        Global.memberWeeksID = thisWeeklyGoalStatus.getWeeks();

        // For example, an executed 350 and a goal of 1200 give "350/1200", which is put in place
        // of %1$n and then rendered as HTML.
        String tmpCal = thisWeeklyGoalStatus.getExecute_cal() + "/" + thisWeeklyGoalStatus.getGoal_cal();
        String weekGoal = weekGoalText.replace("%1$n", tmpCal);
        week_goal_tv.setText(Html.fromHtml(weekGoal));

        list = everyDayCaloriesDB.getThisWeeksGoalStatus(memberData, thisWeeklyGoalStatus.getWeeks());
        // no daily rows yet for this week: build them, then read again
        if (list.size() <= 0 && thisWeeklyGoalStatus.setBuildEveryDayCalData(weeklyCaloriesDB.getConfig().getParamTimeOfWeek(), thisWeeklyGoalStatus.getWeeks(), context)) {
            list = everyDayCaloriesDB.getThisWeeksGoalStatus(memberData, thisWeeklyGoalStatus.getWeeks());
            // Only after a rebuild is the week ID taken from the first daily row rather than from
            // the weekly row.
            if (list.size() > 0) Global.memberWeeksID = list.get(0).getWeeks();
        }
        // Each daily row colors one badge chosen by its day_of_week, 1 to 7. Other values are
        // skipped, and a badge with no row keeps its earlier look.
        for (WeeklyInDayCaloriesData w : list) {
            int achieveGoal = w.getIs_achieve_goals();
            // day_of_week is held as text, and Integer.valueOf throws NumberFormatException on
            // anything that is not a number.
            switch (Integer.valueOf(w.getDay_of_week())) {
                case 1:
                    setWeekState(getIntToSportWeekState(achieveGoal), week1);
                    break;
                case 2:
                    setWeekState(getIntToSportWeekState(achieveGoal), week2);
                    break;
                case 3:
                    setWeekState(getIntToSportWeekState(achieveGoal), week3);
                    break;
                case 4:
                    setWeekState(getIntToSportWeekState(achieveGoal), week4);
                    break;
                case 5:
                    setWeekState(getIntToSportWeekState(achieveGoal), week5);
                    break;
                case 6:
                    setWeekState(getIntToSportWeekState(achieveGoal), week6);
                    break;
                case 7:
                    setWeekState(getIntToSportWeekState(achieveGoal), week7);
                    break;
            }
        }
        // Today's row is chosen by position, using the day value modulo 7: 8 selects index 1 and 7
        // selects index 0. The list must hold a row at that index.
        WeeklyInDayCaloriesData ww = list.get(MyVariable.NowActivity.GetDate_DayOfWeekInMonth() % 7);
        today_avg_cal_tv.setText(ww.getGoal_cal());
        String nowBurnCal = ww.getExecute_cal();
        today_cal_tv.setText(nowBurnCal);
        // Both calorie strings must parse as floats. The burned value is cut to an int for the
        // progress, so 352.7 becomes 352, while the exact float goes to setNowBurnCal.
        float burnCal = Float.valueOf(nowBurnCal);
        seekArc.setNowBurnCal(burnCal);
        seekArc.setGoalCal(Float.valueOf(ww.getGoal_cal()));
        seekArc.setProgress((int) burnCal);

        // A finished weekly goal switches the gauge color; otherwise the color set by initSeek or
        // by an earlier call stays.
        if (thisWeeklyGoalStatus.getIsFinishGoal()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                seekArc.setProgressColor(context.getColor(R.color.finish_goal));
            } else {
                seekArc.setProgressColor(Color.parseColor("#FCD557"));
            }
        }
    }

    private enum sportWeekState {DO, NONE, DONE}

    /**
     * Maps is_achieve_goals codes: 1 gives DO, 2 gives DONE, and 0 or any other value gives NONE.
     */
    private sportWeekState getIntToSportWeekState(int x) {

        switch (x) {
            case 1:
                return sportWeekState.DO;
            case 2:
                return sportWeekState.DONE;
            case 0:
            default:
                return sportWeekState.NONE;
        }
    }

    /**
     * Gives a day badge the text color and background for its state; NONE uses the themed gray on
     * API 23 and later.
     */
    public void setWeekState(sportWeekState state, TextView weekState) {
        switch (state) {
            case NONE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    weekState.setTextColor(context.getColor(R.color.colorGray3));
                } else {
                    weekState.setTextColor(Color.parseColor("#D9D9D9"));
                }
                weekState.setBackgroundResource(R.mipmap.profile_goal_icon_none);
                break;
            case DO:
                weekState.setTextColor(Color.WHITE);
                weekState.setBackgroundResource(R.mipmap.profile_goal_icon_do);
                break;
            case DONE:
                weekState.setTextColor(Color.BLACK);
                weekState.setBackgroundResource(R.mipmap.profile_goal_icon_done);
                break;
        }

    }

    /**
     * Three courses per page, rounded up: 7 courses give 3 pages. The pager is hidden when there
     * are none. Each call rebuilds the pages from the given list.
     */
    private void initRecommendView(ArrayList<RecommendedCoursesData> dataArrayList) {
        pageList.clear();
        int pageNum=dataArrayList.size()/3;
        if(dataArrayList.size()%3!=0)
            pageNum++;
        // An empty list shows the no-data text. setRecommendedCoursesData then overrides these
        // visibilities according to Global.HaveSubject.
        if(pageNum==0){
            no_recommendation_data.setVisibility(VISIBLE);
            video_pager.setVisibility(GONE);
        }else{
            no_recommendation_data.setVisibility(GONE);
            video_pager.setVisibility(VISIBLE);
        }
        for(int i=0;i<pageNum;i++){
            // Every page receives the full list, its own page index i and topID, and all pages
            // share one click listener.
            VideoRecommendView view=new VideoRecommendView(context,dataArrayList,i,topID);
            view.setOnItemClickListener(listener);
            pageList.add(view);
            // Only the first page asks for focus, and only after setRecommendFocus has enabled it.
            if(i == 0 && IsRecommendNeedFocus){
                view.requestFocus();
            }
        }
        // A new adapter is set on each call, which replaces the previous pages in the pager.
        VideoRecommendViewAdapter adapter=new VideoRecommendViewAdapter(pageList);
        video_pager.setAdapter(adapter);

    }

    /**
     * Shared by all pages. A missing video is fetched only when the network is up; otherwise the
     * user just sees the network alert and nothing starts.
     */
    private VideoRecommendView.OnItemClickListener listener=new VideoRecommendView.OnItemClickListener() {
        @Override
        public void onItemClick(VideoData videoData, boolean IsCourse, int position,String videoName) {
            if(Global.IsTOP || Global.IsOTT){
                //直接游玩不下載影片
                goBluetooth(videoData, IsCourse);
            }else {
                //Phone直接先下載影片 才進藍芽
                if (videoData.getIsVideoPathExist()) {
                    //存在就直接藍芽
                    goBluetooth(videoData, IsCourse);
                } else {
                    //沒有影片 檢查網路是否正常
                    if (BaseUtils.isNetworkAvailable(MyVariable.NowActivity)) {
                        //網路正常
                        setDownloadVideo(videoData, videoName, IsCourse);
                    } else {
                        //網路不正常
                        MyAlert.showNetworkUnstable(MyVariable.NowActivity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Clears Global.ProtocolList before launching. The chosen video is passed as a one-element
     * list together with its type, the course flag and the source "profile".
     */
    private void goBluetooth(VideoData videoData, boolean IsCourse) {
        Global.ProtocolList.clear();
        Intent intent = new Intent(context, BluetoothActivity.class);
        ArrayList<VideoData> list = new ArrayList<>();
        list.add(videoData);
        intent.putExtra("videoType", videoData.getVideoType());
        intent.putExtra("titleName","");
        intent.putExtra("IsCourse", IsCourse);
        intent.putExtra("data", list);
        intent.putExtra("from", "profile");
        MyVariable.NowActivity.startActivity(intent);
        MyVariable.NowActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // On anything other than TOP, the current activity is finished after the launch, so going
        // back does not return to it.
        if(!Global.IsTOP) MyVariable.NowActivity.finish();
    }

    /**
     * Starts a first download or a re-download through a new dialog. On success the dialog closes
     * and the video returned by the callback goes to goBluetooth; on failure the dialog only
     * closes. Progress reaches the dialog from outside through setUpdateDownloadSchedule.
     */
    private void setDownloadVideo(VideoData videoData, String t, boolean IsCourse) {
        ReDownloadVideoDialog reDownloadVideoDialog = new ReDownloadVideoDialog();
        reDownloadVideoDialog.setFirstDownload_or_ReDownload(context, videoData, t, new ReDownloadVideoDialog.OnDownloadVideo() {
            @Override
            public void onUpdate_Schedule(int s) {
            }

            @Override
            public void onRequestSuccess(VideoData videoData) {
                reDownloadVideoDialog.setCloseDialog();
                goBluetooth(videoData, IsCourse);
            }

            @Override
            public void onRequestFail(String reason) {
                reDownloadVideoDialog.setCloseDialog();
            }
        });
        // Stored after the request starts, so setOnDestroy and setUpdateDownloadSchedule reach the
        // latest dialog; any earlier dialog is no longer referenced here.
        this.reDownloadVideoDialog = reDownloadVideoDialog;
    }

    /**
     * Size of the last list given to setRecommendedCoursesData, or 0 before the first call.
     */
    public int getRecommendedCoursesDataSize(){
        return recommendedCoursesDataArrayList.size();
    }
    /**
     * Keeps the caller's list, rebuilds the pages, and then lets Global.HaveSubject decide the
     * visibilities, overriding those set by initRecommendView. INVISIBLE keeps the block's space
     * in the layout, whereas GONE would remove it.
     */
    public void setRecommendedCoursesData(ArrayList<RecommendedCoursesData> dataArrayList){
        recommendedCoursesDataArrayList = dataArrayList;
        initRecommendView(recommendedCoursesDataArrayList);
        if(Global.HaveSubject){
            Auto_recommend_ll.setVisibility(VISIBLE);
            no_recommendation_data.setVisibility(GONE);
        }else{
            Auto_recommend_ll.setVisibility(INVISIBLE);
            no_recommendation_data.setVisibility(VISIBLE);
        }
    }

    /**
     * Sets the same visibility pair that setRecommendedCoursesData uses when HaveSubject is true,
     * without rebuilding the pages; setHideRecommendedCourses below mirrors the false case.
     */
    public void setShowRecommendedCourses(){
        Auto_recommend_ll.setVisibility(View.VISIBLE);
        no_recommendation_data.setVisibility(GONE);
    }
    public void setHideRecommendedCourses(){
        Auto_recommend_ll.setVisibility(View.INVISIBLE);
        no_recommendation_data.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels all pending downloads in DownloadUtil, closes the latest dialog and then closes the
     * four database helpers. setData must not be called after this.
     */
    public void setOnDestroy(){
        DownloadUtil.get().cancelAllRequest();
        if (reDownloadVideoDialog != null) {
            reDownloadVideoDialog.setCloseDialog();
        }
        groupVideoDataDB.close();
        videoDataDB.close();
        weeklyCaloriesDB.close();
        everyDayCaloriesDB.close();
    }

    /**
     * Forwards download progress s to the latest dialog; the call is ignored before any download
     * has started.
     */
    public void setUpdateDownloadSchedule(int s){
        if (reDownloadVideoDialog != null) {
            reDownloadVideoDialog.setUpdateSchedule(s);
        }
    }

}
