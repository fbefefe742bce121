/*
 * Shows the result of a finished training session. It reads the chosen HistoryData record and
 * fills in correctness, rating icons, calories, a score that counts up and a 10-point correctness
 * chart, and it plays any recorded live video. initParam drives the whole setup: it loads the
 * member and the "data" video queue, reports daily-task progress, records weekly calories and
 * shows the result dialog, then derives the origin page from "from", which later steers back
 * navigation and recommendations. When two or more videos are queued, a countdown runnable on
 * mHandler moves the head into MyVariable.isfinishDataList and starts the next one; in daily-task
 * mode a shorter queue leads instead to the finish dialogs and possibly to launching another app.
 * Sharing a result image, CSV upload, share income and a ranking broadcast receiver run beside
 * this main path.
 */
package com.belnezo.spoz;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.db.chart.model.LineSet;
import com.db.chart.view.LineChartView;
import com.belnezo.spoz.adapter.VideoRecommendViewAdapter;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.GameFinishDialog;
import com.belnezo.spoz.base.GameNextDialog;
import com.belnezo.spoz.base.GetSystemTable;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.base.ReDownloadVideoDialog;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.base.TrainingResultDialog;
import com.belnezo.spoz.data.AIExerciseObject;
import com.belnezo.spoz.data.CourseProjectObject;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.RecommendedCoursesData;
import com.belnezo.spoz.data.ThirtyAI_RawData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.data.WeeklyInDayCaloriesData;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.ThirtyAI_RawDataDB;
import com.belnezo.spoz.db.VideoFeatureDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.db.WeeklyCaloriesDB;
import com.belnezo.spoz.helper.AppHelper;
import com.belnezo.spoz.library.CSVFile;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.library.StringAnalysis;
import com.belnezo.spoz.protocol.ActionDetection;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.UploadCSVFilesIntentService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import util.DownloadUtil;

public class TrainingResultActivity extends BaseActivity {
    @BindView(R.id.video_view)
    VideoView videoView;
    @BindView(R.id.back_iv)
    ImageView back_iv;
    @BindView(R.id.share_view)
    View       shareView;
    @BindView(R.id.result_sv)
    ScrollView resultSv;
    @BindView(R.id.photo_iv)
    ImageView  photoIv;
    @BindView(R.id.diff_rating1_iv)
    ImageView  rating1Iv;
    @BindView(R.id.diff_rating2_iv)
    ImageView  rating2Iv;
    @BindView(R.id.diff_rating3_iv)
    ImageView  rating3Iv;
    @BindView(R.id.diff_rating4_iv)
    ImageView  rating4Iv;
    @BindView(R.id.diff_rating5_iv)
    ImageView  rating5Iv;
    @BindView(R.id.cal_tv)
    TextView   calTv;
    @BindView(R.id.correct_tv)
    TextView   correctTv;
    @BindView(R.id.comment_tv)
    TextView   commentTv;
    @BindView(R.id.share_iv)
    ImageView share_iv;
    @BindView(R.id.replay_tv)
    TextView replayTv;
    @BindView(R.id.view_tv)
    TextView view_tv;
    @BindView(R.id.chart_view)
    LineChartView chartView;
    @BindView(R.id.scores_tv)
    TextView scoresTv;

    /**
     * Request code for the share chooser; onActivityResult awards share income only for this code
     * together with RESULT_OK.
     */
    private static final int   SHARE_REQUEST_CODE = 2018;
    /**
     * Starts at the record's score and is raised by one per timer tick until it reaches
     * totalScores, the record's result score; scoresTv shows this value as it climbs.
     */
    private              int   scores;
    private              int   totalScores;
    /**
     * Obtained in initParam; writeCSVFile uses it to remember which language each member's CSV
     * file was written in.
     */
    private              Config config;

    @BindView(R.id.next_video_ll)
    LinearLayout nextVideoLl;
    @BindView(R.id.next_iv)
    ImageView    next_iv;
    @BindView(R.id.next_video_tv)
    TextView     nextVideoTv;
    /**
     * Created only by nextVideo when at least two videos are queued, so it stays null otherwise
     * and onDestroy checks it before removing the countdown.
     */
    Handler mHandler;
    /**
     * Read from the "from", "videoType" and "titleName" extras in initParam and forwarded to the
     * next training or main screen; from also picks getFromPage and must be present.
     */
    private String from,videoType,titleName;
    /**
     * Holds one VideoRecommendView per page of three recommendations, in page order, for the pager
     * adapter.
     */
    private List<VideoRecommendView> pageList = new ArrayList<>();

    /**
     * Public Downloads directory as a string, computed once when the class is loaded.
     */
    public static final String PATH = String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
    /**
     * Training code from the "trainCode" extra, 0 when absent; startUploadCsv selects the raw
     * records to upload with it.
     */
    private long                  trainCode;
    /**
     * Training queue from the "data" extra: index 0 is the video just finished and index 1, if
     * any, the next one. isGoTraining removes the head, goBluetooth overwrites it, and nextVideo
     * reloads the whole list from the intent.
     */
    private ArrayList<VideoData>  videoDataList = new ArrayList<>();
    @BindView(R.id.view_recommend_pager)
    ViewPager view_recommend_pager;
    private MemberData currentMember;

    @BindView(R.id.auto_recommend_ll)
    LinearLayout auto_recommend_ll;
    @BindView(R.id.no_recommendation_data)
    TextView     no_recommendation_data;
    /**
     * Countdown seconds for the next video. The runnable decrements before showing, so from 11 the
     * label reads 10, 9 down to 0 at one-second steps, and the following tick, about 11 seconds
     * after the start, calls isGoTraining.
     */
    int count = 11;
    @BindView(R.id.countdown_iv)
    ImageView countdown_iv;

    /**
     * Created anew by setDownloadVideo for each download; setUpdateSchedule and onDestroy act on
     * the latest instance.
     */
    private ReDownloadVideoDialog reDownloadVideoDialog;

    private int ColorOnFocus;
    private int ColorOffFocus;
    /**
     * Log tag equal to the simple name of the runtime class.
     */
    private String TAG = TrainingResultActivity.this.getClass().getSimpleName();

    /**
     * Countdown step run on mHandler. It reschedules itself every 1000 ms while count is positive,
     * and in this class only onDestroy's removeCallbacks stops it early.
     */
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (count > 0) {
                count--;
                String countStr = String.valueOf(count);
                nextVideoTv.setText(countStr+" "+getString(R.string.word_nexttraining) );
                mHandler.postDelayed(this, 1000);
            } else {
                // At zero the runnable does not repost itself, so isGoTraining runs once per
                // countdown.
                isGoTraining();
            }
        }
    };
    /**
     * Created and registered at the end of initParam; onDestroy unregisters it only when it is
     * non-null.
     */
    private MyBroadcastReceiver receiver;

    /**
     * Moves the finished head of videoDataList into MyVariable.isfinishDataList so the next video
     * becomes index 0, then starts it: directly through goTraining, or in daily-task mode only
     * after the user confirms in GameNextDialog. It is reached only from the countdown, which
     * nextVideo starts only with two or more queued videos, so the list still holds at least one
     * video after the remove.
     */
    private void isGoTraining()
    {
        if (MyVariable.deBugMode) Log.d("測試1129","count="+count+" goTraining");
        MyVariable.isfinishDataList.add(videoDataList.get(0));
        videoDataList.remove(0);
        if (Parameter.IsOpenDailyTask()) {
            showDialog();

        }else {
            goTraining(videoDataList);
        }
    }

    /**
     * Handles the back icon and the share icon; the back target depends on getFromPage, which
     * initParam derives from the "from" extra.
     */
    @OnClick({R.id.back_iv, R.id.share_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_iv: {
                if (MyVariable.deBugMode) Log.d("測試goMain1031","back_iv="+videoType);
                // Unlike setBackPageClick, this switch sends ProfilePage to goProfile; CoursePage
                // and MainPage fall through to goMain.
                switch (getFromPage) {
                    case HistoryPage:
                        goHistory();
                        break;
                    case MyFavoritePage:
                        goFavorite();
                        break;
                    case ProfilePage:
                        goProfile();
                        break;
                    default:
                        goMain();
                        break;
                }
            }
            break;

            case R.id.share_iv:
                // Writes the image to training_share.jpg in the external cache directory and then
                // shares that same file; the chooser result comes back under SHARE_REQUEST_CODE.
                AppHelper.saveCurrentImage(view, getExternalCacheDir() + "/" + "training_share" + ".jpg");
                File toShare = new File(getExternalCacheDir(), "training_share" + ".jpg");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpg");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                            this, "com.dalrito.spoz.fileProvider",
                            new File(getExternalCacheDir(), "training_share" + ".jpg")));
                    startActivityForResult(Intent.createChooser(shareIntent, "Share image using"),SHARE_REQUEST_CODE);
                } else {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(toShare));
                    startActivityForResult(Intent.createChooser(shareIntent, "Share"), SHARE_REQUEST_CODE);
                }

                break;
        }
    }

    /**
     * Leaves the result screen toward the main area. In daily-task mode it returns without
     * navigating while more than one video is queued; otherwise Global.IsTOP or Global.IsOTT leads
     * to TopicMenuActivity and other modes to DailyTask with the Finish state. Outside daily-task
     * mode MainActivity is started with videoType and titleName unless Global.IsTOP is set, and
     * the activity finishes either way.
     */
    private void goMain() {
        if (MyVariable.deBugMode) showMemoryInfo();
        if (MyVariable.deBugMode) Log.w("Mira Result", "go Main");
        Global.setStopSensor();

        if (Parameter.IsOpenDailyTask()) {
            if (MyVariable.deBugMode) Log.w("Mira Result", "Is Open Daily Task, videoDataList size:" + videoDataList.size());
            if (videoDataList.size() > 1) {
                return;
            }
            // DailyTask + SPOZ - goMain()
            if (Global.IsTOP || Global.IsOTT) {
                Intent intent = new Intent(this, TopicMenuActivity.class);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, DailyTask.class);
                intent.putExtra("Daily", Parameter.DailyState.Finish);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                startActivity(intent);
                finish();
            }
        } else {
            // With Global.IsTOP set no new screen is started here; finish alone returns to
            // whatever activity lies below.
            if(!Global.IsTOP) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("videoType", videoType);
                intent.putExtra("titleName", titleName);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                startActivity(intent);
            }
            finish();
        }
    }

    private void goHistory() {
        Global.setStopSensor();
        Intent intent = new Intent(this, HistoryActivity.class);
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    private void goFavorite() {
        Global.setStopSensor();
        Intent intent = new Intent(this, FavoriteActivity.class);
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        if (MyVariable.deBugMode) Log.d("測試1129","goFavorite");
        startActivity(intent);
        finish();
    }

    private void goProfile() {
        // goProfile does not call Global.setStopSensor, unlike the other exits, and disconnects
        // all BLE connections only when Global.BLERecordflag is false; the "SPORT_GOAL" extra is
        // always true.
        if(!Global.BLERecordflag)
            Global.DisconnectAllBLE();
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("SPORT_GOAL",true);
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    @Override
    public void setBackPageClick() {

        // Has no ProfilePage case, so a screen opened from the profile goes to goMain here while
        // the back icon sends it to goProfile.
        switch (getFromPage) {
            case HistoryPage:
                goHistory();
                break;
            case MyFavoritePage:
                goFavorite();
                break;
            default:
                goMain();
                break;
        }
    }

    /**
     * Registered in initParam for "com.belnezo.ACTION_TrainingFinish" and unregistered in onDestroy.
     * Each broadcast may raise a ranking notice.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Passes the broadcast's extras to addDialog, which expects all three ranking strings
            // to be present.
            addDialog(intent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_result);
        // Binding must follow setContentView and come before initParam, which reads the bound
        // views at once.
        ButterKnife.bind(this);
        if (MyVariable.deBugMode) Log.d("測試1129","onCreate=xxx");
        setPageName(pageName.TrainingResultActivity);

        initParam();
    }

    @Override
    protected void initParam() {
        // goBluetooth starts and finishes activities through MyVariable.NowActivity, so it has to
        // point at this screen before any recommendation is clicked.
        MyVariable.NowActivity=this;
        config = Config.getInstance(TrainingResultActivity.this);
        // Community mode never shows recommendations; getRecommendedCourses also returns at once
        // for it.
        if (Global.IsCommunity) {
            auto_recommend_ll.setVisibility(View.GONE);
        }

        ColorOnFocus = getResources().getColor(R.color.focusColor);
        ColorOffFocus = getResources().getColor(R.color.white);


        // Outside TOP and OTT mode the four buttons lose focusability; in TOP or OTT mode share is
        // hidden and setFocusIcon later places focus on replay or back.
        if(!Global.IsTOP && !Global.IsOTT) {
            back_iv.setFocusable(false);
            share_iv.setFocusable(false);
            replayTv.setFocusable(false);
            view_tv.setFocusable(false);
        }else{
            share_iv.setVisibility(View.GONE);
        }
        MyVariable.SpozStatus = 0;
        MemberDataDB memberDataDB = new MemberDataDB(getApplicationContext());
        LoginDataDB loginDataDB = new LoginDataDB(getApplicationContext());
        // Logged-in users get their current member record and others the custom member; IsLogin is
        // kept because getRecommendedCourses hides recommendations when it is false.
        IsLogin = loginDataDB.isLogin();
        if (IsLogin) {
            currentMember = memberDataDB.getCurrentMember();
        } else {
            currentMember = memberDataDB.getCustomMember();
        }
        memberDataDB.close();
        // getGender() true selects the man icon, false the woman icon.
        photoIv.setImageResource(currentMember.getGender() ? R.mipmap.profile_icn_a_man : R.mipmap.profile_icn_a_woman);

        Intent intent = getIntent();

        // The "data" extra is required, since its size is read right away; an empty list leaves
        // videoCode at 0 and skips the daily-task and course reports.
        videoDataList = (ArrayList<VideoData>) cast(intent.getSerializableExtra("data"));
        trainCode = intent.getLongExtra("trainCode", 0);

        if (MyVariable.deBugMode) Log.v("show", videoDataList.size() + "size");
        int videoCode = 0;

        boolean IsCourse      = getIntent().getBooleanExtra("IsCourse", false);
        if (videoDataList.size() > 0) {

            // If reading the code from the first queued video throws, the code comes from the
            // serializable "vCode" extra instead, cast to int.
            try {
                videoCode = videoDataList.get(0).getVideoCode();
            } catch (Exception e) {
                if (MyVariable.deBugMode) Log.e(TrainingResultActivity.class.getCanonicalName(), e.getMessage().toString());
                videoCode = (int) cast(intent.getSerializableExtra("vCode"));
            }

            // 每日任務 結束一項完成的項目
            if (Parameter.IsOpenDailyTask()) {
                // Marks the current daily item finished, reports the training day to the server
                // and preloads the next video's hand feature; a course run outside daily-task mode
                // only sends the report.
                Parameter.setNowItemFinish();
                sendTraining(videoCode);
                initFeature();
            } else if (IsCourse) {
                sendTraining(videoCode);
            }
        }

        HistoryDataDB historyDataDB = new HistoryDataDB(this);
        // Loads the "position" newer records and up to 10 from the one shown, which matches the
        // 10 chart slots in LABELS.
        ArrayList<HistoryData> historyDatas = historyDataDB.getLatelyDatas(currentMember.getId(), videoCode, getIntent().getIntExtra("position", 0) + 10);
        historyDataDB.close();
        // "position" skips the newer records, so shownDatas.get(0) is the session being shown. An
        // empty result throws here.
        List<HistoryData> shownDatas = historyDatas.subList(getIntent().getIntExtra("position", 0), historyDatas.size());
        final HistoryData historyData = shownDatas.get(0);
        // The CSV export needs read/write permission; without it the record is still shown.
        if (getHaveReadWritePermissions()) {
            writeCSVFile(historyData);
        }

        correctTv.setText(historyData.getCorrect());
        // getRating() is truncated to int here and clamped to 0–10 inside setRating.
        setRating((int) historyData.getRating());
        calTv.setText(String.valueOf(historyData.getCalories()));
        // scoresTv first shows the session score, and startScoresTimer counts it up to the result
        // score; from 80 to 95 that takes 15 ticks of 100 ms, about 1.5 s.
        scores = historyData.getScore();
        totalScores = historyData.getResultScore();
        scoresTv.setText(String.valueOf(scores));
        // percent picks the comment text below; 0 is passed as the fallback for a correct value
        // that cannot be parsed.
        float percent = AppHelper.parseFloat(historyData.getCorrect(), 0);
        // "viewHistory" true marks an old record being reviewed, so weekly calories are not added
        // again and no result dialog appears; community mode skips both as well.
        boolean IsHistoryData = getIntent().getBooleanExtra("viewHistory",false);
        if(!IsHistoryData ) {
            if (!Global.IsCommunity) {
                WeeklyCaloriesDB weeklyCaloriesDB = new WeeklyCaloriesDB(this);
                // Adds this session's calories to the member's current week and returns the week's
                // totals, whose goal state picks the dialog message.
                WeeklyInDayCaloriesData weekdata = weeklyCaloriesDB.writeThisWeekBurnCalories(Float.valueOf(historyData.getCalories()),
                        currentMember);
                weekdata.setCheckIsFinishTodayGoal();
                weeklyCaloriesDB.close();
                if (!Parameter.IsOpenDailyTask()) {
                    final TrainingResultDialog resultDialog = new TrainingResultDialog();
                    resultDialog.setVideoData(videoDataList.get(0));
                    // With no history the first-training text is used. Goal state 1 gives the
                    // burned-calories text, with "%1$n" and "%2$n" swapped for executed and
                    // still-needed calories by plain String.replace. State 2 gives the
                    // goal-finished text, and any other state sets no message here.
                    if (historyDatas.size() <= 0) {
                        TrainingResultDialog.setCannedMessage(getString(R.string.text_first_training));
                    } else if (weekdata.getIs_achieve_goals() == 1) {
                        String stringResStill = getString(R.string.text_calories_burned_this_time);
                        stringResStill = stringResStill.replace("%1$n", weekdata.getExecute_cal()).replace("%2$n", weekdata.getStillNeedBurnCal());
                        TrainingResultDialog.setCannedMessage(stringResStill);

                    } else if (weekdata.getIs_achieve_goals() == 2) {
                        TrainingResultDialog.setCannedMessage(getString(R.string.text_finish_goal));
                    }
                    final int finalVideoCode = videoCode;
                    // Only an OK click acts. With haveSPOZ it opens the ranking web page for the
                    // dialog's video code when Global.wifiConnectedToHost is set, and otherwise
                    // shows a no-network alert. Without SPOZ it starts the next recommended
                    // course, first downloading the video when the file is missing outside TOP and
                    // OTT mode.
                    resultDialog.showDialog(TrainingResultActivity.this, weekdata, finalVideoCode, new TrainingResultDialog.OnDialogClickListener() {
                        @Override
                        public void onDialogClick(View view, boolean isOK, boolean haveSPOZ) {
                            if (isOK) {
                                if (haveSPOZ) {
                                    if (Global.wifiConnectedToHost) {
                                        String getVideoCode = resultDialog.getVideoCode();
                                        Intent intent = new Intent();
                                        intent.setClass(TrainingResultActivity.this, CommonWebViewActivity.class);
                                        Bundle bundle = new Bundle();
                                        // The dialog's video code is a string parsed here; a
                                        // non-numeric value throws NumberFormatException.
                                        bundle.putInt("videoCode", Integer.parseInt(getVideoCode));
                                        bundle.putInt("PAGE", CommonWebViewActivity.PAGE_RANKING);
                                        if (MyVariable.deBugMode) Log.e("Tobi測試", "putVideoCode:" + getVideoCode);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    } else {
                                        MyAlert.showNoNetworkInWebViewAlert(TrainingResultActivity.this);
                                    }
                                } else {
                                    //自動帶入推薦課程
                                    RecommendedCoursesData recommendedCoursesData = Global.getNextRecommendedCoursesItem(resultDialog.getVideoCode(), resultDialog.getVideoData());
                                    if (recommendedCoursesData != null) {
                                        VideoData video = recommendedCoursesData.getVideoData();
                                        boolean IsCourse = recommendedCoursesData.getIsCourse();
                                        if(Global.IsTOP || Global.IsOTT){
                                            goBluetooth(video, IsCourse);
                                        }else {
                                            if (video.getIsVideoPathExist()) {
                                                goBluetooth(video, IsCourse);
                                            } else {
                                                setDownloadVideo(video, recommendedCoursesData.getVideoName().getName(), IsCourse);
                                            }
                                        }

                                    }
                                }

                            }
                        }
                    });

                    // The advance compares this session's result score with the previous record's
                    // plain score; 90 against 75 hands 15 to the dialog, and nothing is set when
                    // the new value is not higher.
                    if (shownDatas.size() > 1) {
                        final int pre = shownDatas.get(1).getScore();
                        if (totalScores > pre) {
                            int advance = totalScores - pre;
                            TrainingResultDialog.setScoreAdvance(advance);
                        }
                    }
                }
            }
        }

        CharSequence comment;
        // Buckets on percent are below 20, 20 to 30, above 30 up to 40, above 40 below 50, and 50
        // or more; 35 gives the champion text and exactly 50 the last one.
        if (percent < 20) {
            comment = getText(R.string.keep_working_hard);
        } else if (percent >= 20 && percent <= 30) {
            comment = getString(R.string.you_just_did_a_great_job);
        } else if (percent > 30 && percent <= 40) {
            comment = getString(R.string.you_are_the_champion);
        } else if (percent > 40 && percent < 50) {
            comment = getString(R.string.you_are_really_professional);
        } else {
            comment = getString(R.string.you_are_invincible_now);
        }

        commentTv.setText(comment);

        // initVideView also runs from onResume, so on first start the video source is set twice.
        initVideView();
        replayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replays from the current head of videoDataList, which is the video just finished
                // unless isGoTraining or goBluetooth has changed it.
                goTraining(videoDataList);
            }
        });

        view_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens HealthPassportActivity for today's date from MyVariable.GatDate; for a
                // history entry the date comes from the "trainingCode" extra instead, because only
                // HistoryPage has a case.
                if (getNetworkState()) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    String member_id = currentMember.getMemberId();
                    String date_st = MyVariable.GatDate();

                    switch (getFromPage) {
                        case HistoryPage:
                            date_st = getIntent().getStringExtra("trainingCode");
                    }

                    bundle.putString("member_id", member_id);
                    bundle.putInt("Type", 0);
                    bundle.putString("date_st", date_st);
                    bundle.putBoolean("IsHealthPassport",false);
                    intent.setClass(TrainingResultActivity.this, HealthPassportActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    MyAlert.showNoNetworkInWebViewAlert(TrainingResultActivity.this);
                }
            }
        });


        // Draws one point per shown record, oldest first; endAt limits the line to
        // shownDatas.size() points, so the zero-filled tail of the 10-slot array is not drawn.
        LineSet lineSet = new LineSet(LABELS, getCorrects(shownDatas));
        lineSet.setColor(Color.WHITE)
                .beginAt(0)
                .endAt(shownDatas.size())
                .setSmooth(true)
                .setThickness(10);
        chartView.addData(lineSet);
        Paint grid = new Paint();
        grid.setColor(Color.parseColor("#6a767b"));
        int fontSize = getResources().getDimensionPixelSize(R.dimen.chart_label_text_size);
        // The Y axis runs from 0 to 100 in steps of 20 to fit correctness percentages; the grid
        // has 5 rows and LABELS.length - 1 = 9 columns.
        chartView.setAxisBorderValues(AXIS_MIN, AXIS_MAX, AXIS_STEP)
                .setAxisThickness(1)
                .setXAxis(true)
                .setYAxis(true)
                .setLabelsColor(Color.WHITE)
                .setAxisColor(Color.WHITE)
                .setBorderSpacing(0)
                .setFontSize(fontSize)
                .setGrid(com.db.chart.view.ChartView.GridType.FULL, 5, LABELS.length - 1, grid)
                .show();

        from = getIntent().getStringExtra("from");
        videoType = getIntent().getStringExtra("videoType");
        titleName = getIntent().getStringExtra("titleName");
        // "from" must be non-null; it sets getFromPage and the visible buttons. History hides
        // replay and, in TOP or OTT mode, focuses back; favorite hides view but keeps its space;
        // daily-task hides replay, share and view. History, profile and main load recommendations,
        // while favorite and daily-task do not.
        if (from.equals("historyAdapter") || from.equals("history")){
            getFromPage = fromPage.HistoryPage;
            replayTv.setVisibility(View.GONE);
            setFocusIcon(false);
            getRecommendedCourses();
        }else if(from.equals("favorite")) {
            getFromPage = fromPage.MyFavoritePage;
            view_tv.setVisibility(View.INVISIBLE);
            setFocusIcon(true);
        }else if(from.equals("profile")) {
            getFromPage = fromPage.ProfilePage;
            setFocusIcon(true);
            getRecommendedCourses();
        }else {
            if (Parameter.IsOpenDailyTask()) {
                getFromPage = fromPage.CoursePage;
                replayTv.setVisibility(View.GONE);
                share_iv.setVisibility(View.GONE);
                view_tv.setVisibility(View.INVISIBLE);
                setFocusIcon(false);
            } else {
                getFromPage = fromPage.MainPage;
                setFocusIcon(true);
                getRecommendedCourses();
            }
        }
        // These checks run after the origin branch and can hide view_tv whatever that branch
        // chose.
        if(!Global.haveSPOZ) view_tv.setVisibility(View.INVISIBLE);

        if(Global.IsTOP || Global.IsOTT){
            view_tv.setVisibility(View.INVISIBLE);
        }

        // The score count-up and the next-video countdown start only after every view has been
        // filled.
        startScoresTimer();
        /*下一個影片*/
        nextVideo();

        // The raw-data CSV upload needs both a network and read/write permission; otherwise
        // nothing is queued.
        if(getNetworkState() && getHaveReadWritePermissions()) startUploadCsv();
        receiver = new MyBroadcastReceiver();
        // Registered last; ranking broadcasts sent before this point are not received by this
        // screen.
        registerReceiver(receiver, new IntentFilter("com.belnezo.ACTION_TrainingFinish"));
        System.gc();
    }

    private void getRecommendedCourses(){
        // Recommendations appear only for non-community, logged-in members with Global.HaveSubject
        // set. A non-empty Global.todayRecommendedCoursesList is reused as a cache. Otherwise the
        // list is fetched and stored there on success, while a false resultFlag or any failure
        // hides the row.
        if(Global.IsCommunity) return;
        if (!IsLogin) {
            auto_recommend_ll.setVisibility(View.GONE);
            return;
        }

        if (!Global.HaveSubject) {
            auto_recommend_ll.setVisibility(View.GONE);
            return;
        }

        if (Global.todayRecommendedCoursesList.size() <= 0) {
            ApiConnection.getRecommendedCourses(currentMember.getMemberId_Base64(), currentMember.getZero_Base64(), "spoz", new ApiConnection.OnGetRecommendedCourses() {
                @Override
                public void onRequestSuccess(boolean resultFlag, ArrayList<RecommendedCoursesData> data) {
                    if (resultFlag) {
                        Global.todayRecommendedCoursesList = data;
                        setRecommendedCoursesData(data);
                    } else {
                        auto_recommend_ll.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onRequestFail(String msg) {
                    auto_recommend_ll.setVisibility(View.GONE);
                }

                @Override
                public void onNetworkOrServerFailed(String msg) {
                    auto_recommend_ll.setVisibility(View.GONE);
                }
            });
        } else {
            setRecommendedCoursesData(Global.todayRecommendedCoursesList);
        }
    }
    /**
     * Builds the pages first, then shows the row only while Global.HaveSubject is set.
     */
    public void setRecommendedCoursesData(ArrayList<RecommendedCoursesData> data) {
        initRecommendView(data);
        if (Global.HaveSubject) {
            auto_recommend_ll.setVisibility(View.VISIBLE);
        } else {
            auto_recommend_ll.setVisibility(View.GONE);
        }
    }
    /**
     * The page count is the item count divided by 3, rounded up: 7 items give 2 pages plus 1 for
     * the remainder, so 3. Zero items show the no-data text and hide the pager, though an empty
     * adapter is still set.
     */
    private void initRecommendView(ArrayList<RecommendedCoursesData> data) {
        // three recommended items per page
        int pageCount = data.size()/3;
        if (data.size()%3 != 0){
            pageCount ++;
        }

        if (pageCount == 0) {
            no_recommendation_data.setVisibility(View.VISIBLE);
            view_recommend_pager.setVisibility(View.GONE);
        }
        for (int i=0; i<pageCount; i++) {
            // Each page view gets the whole list plus its page index i and reports clicks to the
            // shared listener.
            VideoRecommendView view = new VideoRecommendView(TrainingResultActivity.this, data, i, back_iv);
            view.setOnItemClickListener(listener);
            pageList.add(view);
        }

        view_recommend_pager.setAdapter(new VideoRecommendViewAdapter(pageList));
    }

    /**
     * A recommendation click starts training directly in TOP or OTT mode or when the video file
     * exists; otherwise the video is downloaded first and started on success.
     */
    private VideoRecommendView.OnItemClickListener listener = new VideoRecommendView.OnItemClickListener() {
        @Override
        public void onItemClick(VideoData video, boolean IsCourse,int position,String videoName) {
            if(Global.IsTOP || Global.IsOTT){
                goBluetooth(video, IsCourse);
            }else {
                if (video.getIsVideoPathExist()) {
                    goBluetooth(video, IsCourse);
                } else {
                    setDownloadVideo(video, videoName, IsCourse);
                }
            }
        }
    };

    /**
     * Starts training a chosen video. When a queue exists, the chosen video takes the place of
     * its head, and the queue itself is sent on.
     */
    private void goBluetooth(VideoData video, boolean IsCourse) {
        // Global.ProtocolList is emptied before the next training screen opens.
        Global.ProtocolList.clear();
        Intent intent ;
        // Community mode goes to PrepareTrainingActivity and keeps the original origin; other
        // modes go to BluetoothActivity and always pass "profile" as the origin.
        if (Global.IsCommunity) {
            intent = new Intent(this, PrepareTrainingActivity.class);
            intent.putExtra("from", from);
        } else {
            intent = new Intent(this, BluetoothActivity.class);
            intent.putExtra("from", "profile");
        }

        ArrayList<VideoData> data = new ArrayList<>();
        // set changes videoDataList itself, so after this call the field holds the chosen video at
        // index 0.
        if (videoDataList.size() > 0) {
            videoDataList.set(0, video);
            data = videoDataList;
        } else {
            data.add(video);
        }
        intent.putExtra("videoType", video.getVideoType());
        intent.putExtra("titleName", "");
        intent.putExtra("IsCourse", IsCourse);
        intent.putExtra("data", data);
        MyVariable.NowActivity.startActivity(intent);
        MyVariable.NowActivity.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        // With Global.IsTOP set the result screen stays open under the new one.
        if(!Global.IsTOP) {
            MyVariable.NowActivity.finish();
        }
    }

    private void setDownloadVideo(VideoData video, String title, final boolean IsCourse) {
        // Without a network only an alert with an empty click handler appears, and nothing starts.
        if ( getNetworkState() ) {
            reDownloadVideoDialog = new ReDownloadVideoDialog();
            reDownloadVideoDialog.setFirstDownload_or_ReDownload(TrainingResultActivity.this, video , title, new ReDownloadVideoDialog.OnDownloadVideo() {
                @Override
                public void onRequestSuccess(VideoData data) {
                    // After a successful download the video returned by the dialog, not the
                    // argument, goes on to goBluetooth; on failure the dialog only closes.
                    reDownloadVideoDialog.setCloseDialog();
                    goBluetooth(data, IsCourse);
                }

                @Override
                public void onRequestFail(String msg) {
                    reDownloadVideoDialog.setCloseDialog();
                }

                @Override
                public void onUpdate_Schedule(int value) {

                }
            });
        } else {
            MyAlert.showNetworkUnstable(TrainingResultActivity.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
    }

    /**
     * Forwards a progress value to the dialog made by setDownloadVideo, so that method must have
     * run first; Msg is ignored.
     */
    @Override
    public void setUpdateSchedule(int value, String Msg) {
        reDownloadVideoDialog.setUpdateSchedule(value);
    }

    /**
     * Screen this result was opened from; set once in initParam from the "from" extra and read by
     * both back handlers and the view button.
     */
    private enum fromPage {
        HistoryPage,
        MyFavoritePage,
        MainPage,
        CoursePage,
        ProfilePage;
    }

    private fromPage getFromPage;

    /**
     * True while the back icon has focus; setFocusIcon sets it and keeps it current through a
     * focus listener.
     */
    private boolean btnBackButtonFocus = false;

    /**
     * Defaults to true until initParam reads the login state.
     */
    private boolean IsLogin = true;

    /**
     * Acts only in TOP or OTT mode: isfirstpage true focuses replay, and false focuses back and
     * starts tracking its focus in btnBackButtonFocus.
     */
    private void setFocusIcon(boolean isfirstpage) {
        if (Global.IsTOP || Global.IsOTT) {
            if (isfirstpage) {
                replayTv.requestFocus();
            } else {
                btnBackButtonFocus = true;
                back_iv.requestFocus();
                back_iv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            btnBackButtonFocus   = true;
                        } else {
                            btnBackButtonFocus   = false;
                        }
                    }
                });
            }
        }
    }

    /**
     * Uploads at most one raw record, the first found for trainCode. The service starts only when
     * setBuildCSVFile reports the CSV was built, and it receives a one-element list under
     * "RawDataList".
     */
    private void startUploadCsv() {
        ThirtyAI_RawDataDB rawDataDB = new ThirtyAI_RawDataDB(this);
        ArrayList<ThirtyAI_RawData> rawDataList = rawDataDB.getUploadTrainingCode(trainCode);
        if (rawDataList.size() > 0) {
            ThirtyAI_RawData rawData = rawDataList.get(0);
            if (rawData.setBuildCSVFile(this,
                    rawData.getFile_name(),
                    rawData.getFeatureRecords())) {
                ArrayList<ThirtyAI_RawData> uploadRawDataList = new ArrayList<>();
                uploadRawDataList.add(rawData);
                Intent intent = new Intent(this,
                        UploadCSVFilesIntentService.class);
                intent.putExtra("RawDataList", uploadRawDataList);
                startService(intent);
            }
        }
        rawDataDB.close();
    }

    /**
     * All three extras must be present; only "PreferencesInRanking" equal to "1" with daily-task
     * mode off leads anywhere. Outside community mode the rank and video code go to
     * TrainingResultDialog. In community mode an alert shows the rank in place of the literal "s%"
     * in the text, and its click opens the ranking page when Global.wifiConnectedToHost is set.
     */
    private void addDialog(Intent intent) {
        String getVideoCode = intent.getStringExtra("PreferencesVideoCode");
        String getRank = intent.getStringExtra("PreferencesRank");
        String InRankingFlag = intent.getStringExtra("PreferencesInRanking");
        if (MyVariable.deBugMode) Log.e("Tobi測試", "getVideoCode:" + getVideoCode);
        if (InRankingFlag.contentEquals("1")) {
            if (!Parameter.IsOpenDailyTask()) {
            if (!Global.IsCommunity){
                TrainingResultDialog.setHaveIntoRanking(getRank, getVideoCode);
            } else {
                MyAlert.showFinalistsMessage(TrainingResultActivity.this, getResources().getString(R.string.Get_Ranking).replace("s%", getRank), new MyAlert.OnDialogBillingClickListener() {
                    @Override
                    public void onDialogClick(View view, MyAlert.QRCodeBilling qrCodeBilling) {
                        if (Global.wifiConnectedToHost) {
                            Intent intent = new Intent();
                            intent.setClass(TrainingResultActivity.this, CommonWebViewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("videoCode", Integer.parseInt(getVideoCode));
                            bundle.putInt("PAGE", CommonWebViewActivity.PAGE_RANKING);
                            if (MyVariable.deBugMode) Log.e("Tobi測試", "putVideoCode:" + getVideoCode);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            MyAlert.showNoNetworkInWebViewAlert(TrainingResultActivity.this);
                        }
                    }
                });
            }
            }
        }
    }

    /**
     * Plays the live recording of the shown record, if it has one, from the public Downloads
     * directory; otherwise hides the video view.
     */
    private void initVideView() {
        long trainingCode = getIntent().getLongExtra("trainCode", 0);
        final HistoryData historyData;

        HistoryDataDB historyDataDB = new HistoryDataDB(this);
        // A nonzero "trainCode" selects that exact record. Otherwise the choice falls back to
        // the member's latest 10 records offset by "position".
        if (trainingCode != 0) {
            historyData = historyDataDB.getDatasByTrainingCode(trainingCode);
        } else {
            // Without a training code the latest 10 records are read across all videos, unlike
            // initParam, which filters by video code.
            ArrayList<HistoryData> historyDatas = historyDataDB.getDatas(currentMember.getId(), 10);
            historyDataDB.close();
            historyData = historyDatas.subList(getIntent().getIntExtra("position", 0),
                    historyDatas.size()).get(0);
        }
        // A null or empty live path hides the view with INVISIBLE, which keeps its space in the
        // layout.
        if (historyData.getLivePath() != null && !historyData.getLivePath().equals("")){
            if (MyVariable.deBugMode) Log.d("測試0916","historyData.getLivePath()="+historyData.getLivePath());
            String videoName = historyData.getLivePath();

            String root = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).toString();

            Uri uri = Uri.fromFile(new File(root, videoName));
            videoView.setVideoURI(uri);
            videoView.start();
            // A touch while the video plays pauses it and opens FullVideoViewActivity with the
            // same file name; returning false leaves the touch unconsumed, and touches while
            // paused do nothing.
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        Intent intent = new Intent();
                        intent.setClass(TrainingResultActivity.this, FullVideoViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("VideoName",videoName);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    return false;
                }
            });

        }else {
            if (MyVariable.deBugMode) Log.d("測試0916", "historyData.getLivePath()=null");
            videoView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The check runs on the Timer thread every 100 ms after a 100 ms delay, while the increment
     * and text update are posted to the UI thread. When scores already equals or exceeds
     * totalScores, the first tick cancels the timer.
     */
    private void startScoresTimer() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (scores < totalScores) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            scores++;
                            scoresTv.setText(String.valueOf(scores));
                        }
                    });
                } else {
                    timer.cancel();
                }
            }
        }, 100, 100);
    }

    /**
     * Ten X-axis labels, one per chart slot filled by getCorrects.
     */
    private static final String[] LABELS    = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    private static final int      AXIS_MAX  = 100;
    private static final int      AXIS_MIN  = 0;
    private static final int      AXIS_STEP = 20;

    /**
     * Fills a 10-slot array oldest first: the list is newest first, so its last entry goes to slot
     * 0. For correctness 70, 60, 50 from newest to oldest the result is {50, 60, 70, 0, …}. The
     * list must hold at most 10 entries, and unparseable values become 0.
     */
    float[] getCorrects(List<HistoryData> datas) {
        float[] data = new float[10];
        // count here is a loop-local variable that shadows the countdown field of the same name.
        for (int i = datas.size() - 1, count = 0; i >= 0; i--, count++) {
            if (MyVariable.deBugMode) Log.e("Sana測試", i + "正確率：" + datas.get(i).getCorrect());
            data[count] = AppHelper.parseFloat(datas.get(i).getCorrect(), 0);
        }
        return data;
    }

    /**
     * Clamps the rating to 0–10, resets all five icons to star_1, then treats each two points as
     * one icon: the first rating/2 icons get star_0, and an odd rating marks the next icon with
     * star_2. For 7, icons 1–3 get star_0, icon 4 gets star_2 and icon 5 keeps star_1; 0 leaves
     * all five at star_1.
     */
    private void setRating(int rating) {
        if (rating < 0) {
            rating = 0;
        } else if (rating > 10) {
            rating = 10;
        }

        rating1Iv.setImageResource(R.mipmap.main_img_a_star_1);
        rating2Iv.setImageResource(R.mipmap.main_img_a_star_1);
        rating3Iv.setImageResource(R.mipmap.main_img_a_star_1);
        rating4Iv.setImageResource(R.mipmap.main_img_a_star_1);
        rating5Iv.setImageResource(R.mipmap.main_img_a_star_1);

        switch (rating) {
            case 1:
                rating1Iv.setImageResource(R.mipmap.main_img_a_star_2);
                break;
            case 2:
                rating1Iv.setImageResource(R.mipmap.main_img_a_star_0);
                break;
            case 3:
                rating1Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating2Iv.setImageResource(R.mipmap.main_img_a_star_2);
                break;
            case 4:
                rating1Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating2Iv.setImageResource(R.mipmap.main_img_a_star_0);
                break;
            case 5:
                rating1Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating2Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating3Iv.setImageResource(R.mipmap.main_img_a_star_2);
                break;
            case 6:
                rating1Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating2Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating3Iv.setImageResource(R.mipmap.main_img_a_star_0);
                break;
            case 7:
                rating1Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating2Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating3Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating4Iv.setImageResource(R.mipmap.main_img_a_star_2);
                break;
            case 8:
                rating1Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating2Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating3Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating4Iv.setImageResource(R.mipmap.main_img_a_star_0);
                break;
            case 9:
                rating1Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating2Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating3Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating4Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating5Iv.setImageResource(R.mipmap.main_img_a_star_2);

                break;
            case 10:
                rating1Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating2Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating3Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating4Iv.setImageResource(R.mipmap.main_img_a_star_0);
                rating5Iv.setImageResource(R.mipmap.main_img_a_star_0);
                break;
        }
    }

    /**
     * Runs after a share returns RESULT_OK. A total of -1 from ShareCommonAPI means nothing is
     * sent. Otherwise the total is uploaded as "share" income, a toast shows it on success and the
     * member's income is downloaded again; all other outcomes only log in debug mode.
     */
    private void addIncome() {
        MemberDataDB memberDataDB = new MemberDataDB(this);
        double totalIncome = ShareCommonAPI.getIncomeWithIncomeType(getApplicationContext(), "share");
        memberDataDB.close();

        if (totalIncome != -1) {
            ApiConnection.setIncome(getApplicationContext(), "share", String.valueOf(totalIncome), "0", "", "", new ApiConnection.OnSetIncomeListener() {
                @Override
                public void onRequestSuccess() {
                    if (MyVariable.deBugMode) Log.d("測試0102","個人版分享成功上傳積分更新成功");
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.income_tip7, String.valueOf(totalIncome)),
                            Toast.LENGTH_SHORT).show();
                    //每次上傳金幣後，都要再去下載一次會員金幣
                    MemberDataDB memberDataDB = new MemberDataDB(TrainingResultActivity.this.getApplicationContext());
                    ApiConnection.getIncome(TrainingResultActivity.this.getApplicationContext(), memberDataDB.getCurrentMember(), new ApiConnection.OnGetIncomeListener() {
                        @Override
                        public void onRequestSuccess() {
                            if (MyVariable.deBugMode) Log.d("測試0102","每次上傳金幣後，都要再去下載一次會員金幣 成功");
                        }

                        @Override
                        public void onRequestFail(String msg) {
                            if (MyVariable.deBugMode) Log.d("測試0102","每次上傳金幣後，都要再去下載一次會員金幣 失敗msg="+msg);
                        }

                        @Override
                        public void onNetworkOrServerFailed(String msg) {
                            if (MyVariable.deBugMode) Log.d("測試0102","每次上傳金幣後，都要再去下載一次會員金幣 失敗msg="+msg);
                        }
                    });
                }

                @Override
                public void onRequestFail(String msg) {
                    if (MyVariable.deBugMode) Log.d("測試0102","個人版分享成功上傳積分更新失敗");
                }

                @Override
                public void onNetworkOrServerFailed(String msg) {
                    if (MyVariable.deBugMode) Log.d("測試0102","個人版分享成功上傳積分更新失敗");
                }
            });
        }
    }

    /**
     * Reports the finished video code as a training day; the member code is Parameter.getMemCode()
     * in community mode and Global.account_ otherwise. Parameter.getNextDailyData runs first on
     * every call, and the results are only logged.
     */
    private void sendTraining(int videoCode) {
        String memberCode = "";
        Parameter.getNextDailyData();
        if (Global.IsCommunity) {
            memberCode = Parameter.getMemCode();
        } else {
            memberCode = Global.account_;
        }
        String thisVideoCode = String.valueOf(videoCode);
        ApiConnection.setAiTrainingDay(thisVideoCode, memberCode, new ApiConnection.OnSetAiTrainingDay() {
            @Override
            public void onRequestSuccess() {
                if (MyVariable.deBugMode) Log.d("測試0610","運動記錄上傳 成功");
            }

            @Override
            public void onRequestFail(String msg) {
                if (MyVariable.deBugMode) Log.d("測試0610","運動記錄上傳 失敗msg="+msg);
            }

            @Override
            public void onNetworkOrServerFailed(String msg) {
                if (MyVariable.deBugMode) Log.d("測試0610","運動記錄上傳 失敗msg="+msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (MyVariable.deBugMode) Log.d("========", "onActivityResult() " + requestCode + ", " + resultCode);
        // Only a share that returns RESULT_OK earns income; a cancelled chooser gives no award.
        if (requestCode == SHARE_REQUEST_CODE && resultCode == RESULT_OK) {
            addIncome();
        }
    }

    /**
     * Rereads the queue from the intent. With two or more videos it shows the next video's picture
     * and starts the countdown. Otherwise it hides the panel and, in daily-task mode, runs the
     * finish flow, passing true when Parameter.IsUseSPOZOpen() is false.
     */
    private void nextVideo()
    {
        videoDataList = (ArrayList<VideoData>) cast(getIntent().getSerializableExtra("data"));
        if (MyVariable.deBugMode) Log.d("測試1003","videoDataList.size="+videoDataList.size());
        if(videoDataList.size()>1)
        {
            VideoData data = videoDataList.get(1);
            // These five picture names are bundled as mipmap resources and looked up by name; any
            // other name is decoded from a file of that name under the files directory.
            List<String> list = Arrays.asList("picture_100",
                    "picture_101", "picture_204", "picture_302", "picture_400");
            try {
                Resources res = null;
                if (MyVariable.deBugMode) Log.d("測試nextVideo","PicturePath:"+data.getPicturePath());
                if(list.contains(data.getPicturePath()))
                {
                    res = getApplicationContext().getResources();
                    // getIdentifier returns 0 when no resource of that name and type exists.
                    int resId = res.getIdentifier(data.getPicturePath(), "mipmap", getApplicationContext().getPackageName());
                    if(next_iv==null) next_iv = (ImageView) findViewById(R.id.next_iv);
                    next_iv.setImageResource(resId);

                }else
                {
                    // decodeFile returns null for a missing or undecodable file, which leaves
                    // next_iv without an image.
                    Bitmap bit = BitmapFactory.decodeFile(getFilesDir().getAbsolutePath() +"/"+data.getPicturePath());
                    if(next_iv==null) next_iv = (ImageView) findViewById(R.id.next_iv);
                    next_iv.setImageBitmap(bit);
                }

            }
            catch (Exception e)
            {
                if (MyVariable.deBugMode) Log.e("測試nextVideo","錯誤訊息："+e.getMessage().toString());
            }
            nextVideoLl.setVisibility(View.VISIBLE);
            resultSv.smoothScrollTo(0,0);
            // The first run is posted at once, so the label shows 10 immediately and then counts
            // down each second.
            mHandler = new Handler();
            mHandler.post(runnable);
        }else
        {
            nextVideoLl.setVisibility(View.INVISIBLE);
            if (MyVariable.deBugMode) Log.d("Mira", "IsOpenDailyTask:" + Parameter.IsOpenDailyTask());
            if (Parameter.IsOpenDailyTask()) {
                if (Parameter.IsUseSPOZOpen()) {
                    showFinishSPOZDialog(false);
                } else {
                    showFinishSPOZDialog(true);
                }
            }
        }
    }

    /**
     * Needs a non-empty list, and a null head does nothing. When the head's file exists it starts
     * TrainingStreamingActivity in TOP or OTT mode, or PrepareTrainingActivity otherwise, with the
     * whole list, and finishes. A missing file triggers a download titled with the video's name in
     * BaseApplication.language, or an empty title when none is stored; on success goBluetooth
     * continues with IsCourse false.
     */
    private void goTraining(ArrayList<VideoData> datas) {

        VideoData first = datas.get(0);
        if(first==null)
        {
            return;
        }
        if (first.getIsVideoPathExist()) {

            if (Parameter.IsOpenDailyTask()) {
                // In daily-task mode the title comes from Parameter.getSoundTitleName instead of
                // the "titleName" extra.
                titleName = Parameter.getSoundTitleName();
            }
            Global.setStopSensor();
            Intent intent ;
            if(Global.IsTOP || Global.IsOTT){
                intent = new Intent(this, TrainingStreamingActivity.class);
            }else {
                intent = new Intent(this, PrepareTrainingActivity.class);
            }
            intent.putExtra("data", datas);
            intent.putExtra("from", from);
            intent.putExtra("videoType",videoType);
            intent.putExtra("titleName",titleName);
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
            startActivity(intent);
            finish();
        } else {

            VideoNameDB     videoNameDB = new VideoNameDB(this);
            VideoName       videoName   = videoNameDB.getVideoName(first.getVideoCode(), BaseApplication.language);
            String          title       = "";
            if (videoName != null) {
                title = videoName.getName();
            }
            videoNameDB.close();
            setDownloadVideo(first, title, false);
        }
    }

    /**
     * Preloads the hand feature of the next queued video, index 1, into ActionDetection and does
     * nothing with fewer than two videos. When several features have part type "Hand", the last
     * one wins.
     */
    private void initFeature() {
        if (videoDataList.size() <= 1) return;

        List<String> list = Arrays.asList("feature_100.txt",
                "feature_101.txt", "feature_204.txt", "feature_302.txt", "feature_400.txt");
        if (MyVariable.deBugMode) Log.d(TAG, "1106 getFeaturePath=" + videoDataList.get(1).getFeaturePath());
        int featureVideoCode = videoDataList.get(1).getVideoCode();
        if (MyVariable.deBugMode) Log.d("featureVideoCode", "Code = " + featureVideoCode);

        VideoFeatureDB db = new VideoFeatureDB(getApplicationContext());
        List<VideoFeature> videoFeatures = db.getViedoFeatureByVideoCode(featureVideoCode);
        String featurePath = "";
        for(VideoFeature feature : videoFeatures) {
            if(feature.getPartType().equals("Hand")) {
                featurePath = feature.getPath();
            }
        }

        if(MyVariable.deBugMode) Log.d("FeaturePath = ", featurePath);

        // The five listed names are read from assets as UTF-8, and any other path from the files
        // directory. With no hand feature the path stays empty, so the files directory itself is
        // opened, the read fails and an empty string is passed on.
        if (list.contains(featurePath)) {
            try {
                String content = AppHelper.assetsToString(this, featurePath, "utf8");
                if (MyVariable.deBugMode) Log.d("測試feature", "content=" + content);
                ActionDetection.getCharacteristic(content);
            } catch (IOException e) {
                if (MyVariable.deBugMode) Log.d(TAG, e.toString());
            }
        } else {
            File root = getFilesDir();
            File folder = new File(root, featurePath);
            String content = readFromFile(folder);
            ActionDetection.getCharacteristic(content);
            if (MyVariable.deBugMode) Log.d("測試feature", "featurePath=" + featurePath);
            if (MyVariable.deBugMode) Log.d("測試feature", "content=" + content);
        }
    }
    /**
     * Reads the file as UTF-8 and joins its lines without separators, so line breaks are dropped.
     * Any error is swallowed and the text read so far, possibly empty, is returned; when opening
     * fails, reader is null and the resulting exception in close is caught too.
     */
    private String readFromFile(File folder)
    {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(folder), "utf-8"));
            String jsonString  =  "";
            while ((jsonString = reader.readLine()) != null)
            {
                stringBuilder.append(jsonString);
            }
        }
        catch (Exception e)
        {

        }
        finally
        {
            try {
                reader.close();
            }
            catch (Exception e2){}
        }
        return stringBuilder.toString();
    }

    /**
     * Keeps one CSV file per member, keyed by area name plus name. When the language stored in
     * config for that key is empty or differs from the app's current language, the stored value is
     * updated and the member's file deleted. The file is then rebuilt when absent, and the newest
     * record is appended.
     */
    private void writeCSVFile(HistoryData historyData) {
        CSVFile csvFile = new CSVFile();
        csvFile.setActivity(TrainingResultActivity.this);
        csvFile.setContext(TrainingResultActivity.this);
        String areaMemberID = currentMember.getAreaName_Decode() + currentMember.getName_Decode();
        String language = getString(R.string.language);

        String getNowUserLanguage = config.getNowUser(areaMemberID);
        if (getNowUserLanguage.contentEquals("") || !getNowUserLanguage.contentEquals(language)) {
            config.setNowUser(areaMemberID, language);
            csvFile.deleteItem(currentMember.getMemberId(), currentMember.getName_Decode(), currentMember.getAreaName_Decode());
        }

        if (!csvFile.lookForFile(currentMember.getMemberId(), currentMember.getName_Decode(), currentMember.getAreaName_Decode())) {
            csvFile.buildFile(currentMember.getMemberId(), currentMember.getName_Decode(), currentMember);
        }
        csvFile.writeNewestRecord(currentMember.getMemberId(), currentMember.getName_Decode(), currentMember.getAreaName_Decode(), historyData);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume sets the video source and starts playback again, including the return from
        // FullVideoViewActivity.
        initVideView();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (MyVariable.deBugMode) Log.d("測試1129","onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing the countdown keeps it from calling isGoTraining after the screen is gone.
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);

        }
        // Pending downloads, the download dialog, the ranking receiver and the static dialogs are
        // all released here.
        DownloadUtil.get().cancelAllRequest();
        if (reDownloadVideoDialog != null) {
            reDownloadVideoDialog.setCloseDialog();
        }
        if(receiver!=null) unregisterReceiver(receiver);
        TrainingResultDialog.closeDialog();
        GameNextDialog.closeAlertDialog();
        MyAlert.closeAlertDialog();
        MyAlert.closeRankAlertDialog();
        if (MyVariable.deBugMode) Log.d("測試1129","onDestroy");
    }

    private String getResIdToString(int id)
    {
       return getResources().getString(id);
    }

    /**
     * Used only by isGoTraining in daily-task mode, after the head has been removed; confirming
     * closes the dialog and trains the new head.
     */
    private void showDialog() {

        GameNextDialog.OnDialogClickListener clickListener =
                new GameNextDialog.OnDialogClickListener()
        {
            @Override
            public void onDialogClick(View v)
            {
                GameNextDialog.closeAlertDialog();
                goTraining(videoDataList);
            }
        };

        new GameNextDialog().setOnDialogClickListener(clickListener);
        GameNextDialog.showDialog(this, true, null);
    }

    /**
     * Shown when no course item is left; confirming opens the health passport for today unless
     * Global.IsTOP is set, and without a network shows an alert instead.
     */
    private void showFinishAllDialog()
    {
        GameFinishDialog.OnDialogClickListener listener =
                new GameFinishDialog.OnDialogClickListener() {
            @Override
                public void onDialogClick(View v) {
                GameFinishDialog.closeAlertDialog();
                    if(!Global.IsTOP) {
                        if (getNetworkState()) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            String member_id = currentMember.getMemberId();
                            String date_st = MyVariable.GatDate();
                            bundle.putString("member_id", member_id);
                            bundle.putInt("Type", 0);
                            bundle.putString("date_st", date_st);
                            bundle.putBoolean("IsHealthPassport", false);
                            intent.setClass(TrainingResultActivity.this, HealthPassportActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            MyAlert.showNoNetworkInWebViewAlert(TrainingResultActivity.this);
                        }
                    }
            }
        };
        new GameFinishDialog().setOnDialogClickListener(listener);
        GameFinishDialog.showDialog(this);
    }

     /**
      * Reads the whole course through StringAnalysis, and unfinished items lead to another app.
      * Community mode with checkTableContract switches to the changed course. Personal mode needs
      * the target package installed and records the handoff in a CSV. Community mode otherwise
      * needs both a table and the package. A finished course shows showFinishAllDialog.
      */
     private void showFinishSPOZDialog(boolean IsNoSPOZ)
     {
         final StringAnalysis stringAnalysis = new StringAnalysis();
         final CourseProjectObject object = stringAnalysis.getAllCourseMessage(TrainingResultActivity.this);
         if (object.UnFinish) {
             if (checkTableContract(object)  && Global.IsCommunity) {
                 //更換課表
                 gotoOtherMachine(getSystemTable.getChangeCourseProjectObject());
             } else {
                 if(!Global.IsCommunity) {
                     if (IsHaveInstallApp(object.finalNextPageName)) {
                         AIExerciseObject aiExerciseObject = new AIExerciseObject();
                         aiExerciseObject.json = object.finalJson;
                         aiExerciseObject.packageName = object.finalNextPageName;
                         aiExerciseObject.isTraining = true;
                         aiExerciseObject.StartTraining = false;
                         if (getSystemTable == null) {
                             getSystemTable = new GetSystemTable();
                         }
                         getSystemTable.writeGoToPersonalCourseTableCSV(TrainingResultActivity.this, aiExerciseObject);
                         gotoOtherMachine(object);
                     } else {
                         MyAlert.showErrorMessage(TrainingResultActivity.this, getString(R.string.errorMessage), "環境沒安裝這APP");
                     }
                 } else {
                     // Both community failures show the same message, with the literal "%1$d"
                     // replaced by the target package name.
                     if (checkHaveTable()) {
                         if (checkHaveInstallAPP(object.finalNextPageName)) {
                             gotoOtherMachine(object);
                         } else {
                             //沒安裝指定APP
                             String message = getResources().getString(R.string.gotoOtherMachine).replace("%1$d", object.finalNextPageName);
                             MyAlert.showErrorMessage(TrainingResultActivity.this, getString(R.string.errorMessage), message);
                         }
                     } else {
                         //回報失敗
                         String message = getResources().getString(R.string.gotoOtherMachine).replace("%1$d", object.finalNextPageName);
                         MyAlert.showErrorMessage(TrainingResultActivity.this, getString(R.string.errorMessage), message);
                     }
                 }
             }
         } else {
             showFinishAllDialog();
         }
     }

     /**
      * Shows GameNextDialog for the given object. Confirming clears Parameter, then launches the
      * target package with the course JSON, or opens its store page when that fails.
      */
     private void gotoOtherMachine(final CourseProjectObject object) {

        GameNextDialog.OnDialogClickListener listener =
                new GameNextDialog.OnDialogClickListener() {
                    @Override
                    public void onDialogClick(View v) {
                        GameNextDialog.closeAlertDialog();
                        Parameter.clear();
                        if (!openApp(TrainingResultActivity.this, object.finalNextPageName, object.finalJson)) {
                            goToGooglePlayStoreDownload(object.finalNextPageName);
                        } else {
                            setCloseAndJumpOtherApp();
                        }
                    }
                };
        new GameNextDialog().setOnDialogClickListener(listener);
        GameNextDialog.showDialog(this, false, object);
     }

     /**
      * Returns false when the package has no launch intent or starting it throws
      * ActivityNotFoundException. On success the JSON goes in "data" and Parameter.getUrlDaily()
      * in "url", and this activity finishes before true is returned.
      */
     public boolean openApp(Context context, String packageName, String json) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packageName);
            if (i == null) {
                return false;
            }
            if (MyVariable.deBugMode) Log.w("Mira", "send json:" + json);
            i.putExtra("data", json);
            i.putExtra("url", Parameter.getUrlDaily());
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(i);
            finish();
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * The market: scheme is tried first; when no app handles it, the store's web page is opened
     * instead.
     */
    private void goToGooglePlayStoreDownload( String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
