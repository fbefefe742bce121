/*
 * Shows the results of a multiplayer training session and decides where the user goes next.
 * initParam reads the launching intent: "from" picks the back destination kept in getFromPage, and
 * "data" gives videoDataList, whose index 0 is the video just finished and index 1 the next one if
 * any. The member's recent history records supply the comment, the CSV row, the weekly calories
 * and the recorded clip. setPlayerPKResultSeat fills the podium from Global.getScoreOrder.
 * nextVideo then either starts a countdown on mHandler that hands the shortened list to goTraining
 * or, in a daily task, starts the finish flow, which may launch another app. A broadcast receiver
 * adds ranking messages, and a completed share uploads income through addIncome.
 */
package com.belnezo.spoz;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.BaseActivity;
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
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.data.WeeklyInDayCaloriesData;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.VideoFeatureDB;
import com.belnezo.spoz.db.WeeklyCaloriesDB;
import com.belnezo.spoz.helper.AppHelper;
import com.belnezo.spoz.library.CSVFile;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.library.StringAnalysis;
import com.belnezo.spoz.protocol.ActionDetection;
import com.belnezo.spoz.protocol.BaseProtocol;
import com.belnezo.spoz.protocol.Global;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.DownloadUtil;

/**
 * Overrides initParam, setBackPageClick and setUpdateSchedule from BaseActivity, and uses
 * inherited helpers such as cast, getNetworkState and the getSystemTable field.
 */
public class TrainingResultPK extends BaseActivity {

    /**
     * Score lines for podium places one to four, written by setPlayerPKResultSeat in ranking order
     * rather than by player number.
     */
    @BindView(R.id.textViewsScoreOne)
    TextView textViewsScoreOne;
    @BindView(R.id.textViewsScoreTwo)
    TextView textViewsScoreTwo;
    @BindView(R.id.textViewsScoreThree)
    TextView textViewsScoreThree;
    @BindView(R.id.textViewsScoreFore)
    TextView textViewsScoreFore;
    /**
     * Podium blocks for places one to four; the player count decides how many are visible, and
     * each background follows the player at that place.
     */
    @BindView(R.id.block_top1)
    LinearLayout block_top1;
    @BindView(R.id.block_top2)
    LinearLayout block_top2;
    @BindView(R.id.block_top3)
    LinearLayout block_top3;
    @BindView(R.id.block_top4)
    LinearLayout block_top4;
    /**
     * Small icons for each place, taken from the photo array at the index of the player number
     * holding that place.
     */
    @BindView(R.id.smallpeople1)
    ImageView smallpeople1;
    @BindView(R.id.smallpeople2)
    ImageView smallpeople2;
    @BindView(R.id.smallpeople3)
    ImageView smallpeople3;
    @BindView(R.id.smallpeople4)
    ImageView smallpeople4;
    /**
     * Labels naming the player, "1P" to "4P", who holds each place.
     */
    @BindView(R.id.p1_text)
    TextView p1_text;
    @BindView(R.id.p2_text)
    TextView p2_text;
    @BindView(R.id.p3_text)
    TextView p3_text;
    @BindView(R.id.p4_text)
    TextView p4_text;
    @BindView(R.id.back_iv)
    ImageView back_iv;
    @BindView(R.id.share_iv)
    ImageView share_iv;
    /**
     * Replays the current list through goTraining; hidden when the screen is opened from history
     * or during a daily task.
     */
    @BindView(R.id.replay_tv)
    TextView replayTv;
    @BindView(R.id.result_sv)
    ScrollView resultSv;
    @BindView(R.id.share_view)
    View shareView;
    @BindView(R.id.next_iv)
    ImageView next_iv;
    /**
     * Shows the seconds left before the next video starts and is rewritten on each countdown tick.
     */
    @BindView(R.id.next_video_tv)
    TextView nextVideoTv;
    /**
     * Panel around the next video's picture and countdown; visible only when the list holds a next
     * video.
     */
    @BindView(R.id.next_video_ll)
    LinearLayout nextVideoLl;
    /**
     * Plays the session's recorded clip from the Downloads folder, or is made invisible when the
     * record has none.
     */
    @BindView(R.id.video_view)
    VideoView videoView;
    @BindView(R.id.countdown_iv)
    ImageView countdown_iv;
    /**
     * Encouraging message chosen in initParam from the record's correct value.
     */
    @BindView(R.id.comment_tv)
    TextView commentTv;
    /**
     * Number of players, replaced in initParam by MyVariable.playerMode and passed on as the
     * "player" extra; setPlayerPKResultSeat draws only 2, 3 or 4 players.
     */
    private int player = 4;
    /**
     * Videos of the current run from the "data" extra: index 0 is the video just finished and
     * index 1 the next one. The countdown removes index 0 before handing the list on, and
     * goBluetooth overwrites index 0.
     */
    private ArrayList<VideoData> videoDataList = new ArrayList<>();
    private String titleName;
    private String videoType;
    /**
     * Set only by setDownloadVideo; setUpdateSchedule forwards progress to it, and onDestroy
     * closes it when present.
     */
    private ReDownloadVideoDialog reDownloadVideoDialog;
    private int ColorOnFocus;
    private int ColorOffFocus;
    /**
     * Seconds left on the countdown. Starting at 11, the first tick shows 10 and the tick after 0
     * is shown ends it, so the switch comes about 11 seconds after nextVideo posts the runnable.
     */
    int count = 11;
    private String from;
    /**
     * Countdown tick run on mHandler once a second. When count reaches zero it stops reposting
     * itself and moves on: a daily task shows the next-game dialog, and anything else calls
     * goTraining at once.
     */
    final Runnable runnable = new Runnable() {
        public void run() {

            if (count > 0) {
                count--;      //倒數的秒數遞減
                String s = String.valueOf(count);
                nextVideoTv.setText(s + " " + getString(R.string.word_nexttraining));

                //重複執行緒直到計數歸零
                mHandler.postDelayed(runnable, 1000);  //每隔1秒再呼叫一次
            } else {
                // Dropping the finished video makes the next one index 0, so
                // PrepareTrainingActivity or TrainingStreamingActivity receives a list that begins
                // with it; the dialog path uses this same shortened list.
                videoDataList.remove(0);

                if(Parameter.IsOpenDailyTask()) {
                    showDialog();
                } else {
                    goTraining(videoDataList);
                }
            }

        }
    };//Runnable()
    /**
     * Created in nextVideo only when a next video exists, so onDestroy must check it for null
     * before removing the countdown.
     */
    Handler mHandler;
    /**
     * On TOP or OTT devices, true while the back button holds focus; setFocusIcon sets it and
     * keeps it in step through a focus listener.
     */
    private boolean btnBackButtonFocus = false;
    /**
     * Guards setWeeklyCalories, because initVideView runs from initParam and again on every
     * onResume; without it each resume would add the calories again and reopen the result dialog.
     */
    private boolean weeklyCaloriesWritten = false;

    /**
     * Listens for the training-finish broadcast registered at the end of initParam. It is set to
     * null after unregistering, so the several exit paths and onDestroy unregister it at most
     * once.
     */
    private MyBroadcastReceiver receiver = null;
    private static final String TAG = TrainingResultPK.class.getSimpleName();
    /**
     * Public Downloads directory as a path string; initVideView builds the same location itself
     * when it plays the clip.
     */
    public static final String PATH = String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));

    /**
     * Back destinations chosen in initParam from the "from" extra; setBackPageClick sends MainPage
     * and CoursePage alike to goMain.
     */
    private enum fromPage {
        HistoryPage,
        MyFavoritePage,
        MainPage,
        CoursePage,
        ProfilePage
    }

    private fromPage getFromPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyVariable.deBugMode)
            Log.d(TAG, "onCreate");

        // goBluetooth starts the next activity and finishes through MyVariable.NowActivity, so
        // this screen must register itself before any of that can run.
        MyVariable.NowActivity = this;

        setContentView(R.layout.activity_training_result_pk);
        // Views must be bound before initParam, which reads and changes them at once.
        ButterKnife.bind(this);
        setPageName(pageName.TrainingResultPK);

        initParam();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void initParam() {
        ColorOnFocus = getResources().getColor(R.color.focusColor);
        ColorOffFocus = getResources().getColor(R.color.white);

        Intent intent = getIntent();
        videoType = intent.getStringExtra("videoType");
        from = getIntent().getStringExtra("from");
        titleName = getIntent().getStringExtra("titleName");

        player = MyVariable.playerMode;
        MyVariable.SpozStatus = 0;

        // The "from" extra must be present, since equals is called on it. "historyAdapter" hides
        // replay and focuses back, "favorite" and "profile" focus replay, and any other value
        // means a course page when a daily task is open (with replay and share hidden) or else the
        // main page.
        if (from.equals("historyAdapter")) {
            getFromPage = fromPage.HistoryPage;
            replayTv.setVisibility(View.GONE);
            setFocusIcon(false);
        } else if (from.equals("favorite")) {
            getFromPage = fromPage.MyFavoritePage;
            setFocusIcon(true);
        } else if(from.equals("profile")){
            getFromPage = fromPage.ProfilePage;
            setFocusIcon(true);
        } else {
            if(Parameter.IsOpenDailyTask()) {
                getFromPage = fromPage.CoursePage;
                replayTv.setVisibility(View.GONE);
                share_iv.setVisibility(View.GONE);
                setFocusIcon(false);
            }else{
                getFromPage = fromPage.MainPage;
                setFocusIcon(true);
            }
        }

        setPlayerPKResultSeat();
        Global.setStopSensor();

        // On TOP or OTT devices share is hidden and the buttons keep focus for key navigation;
        // elsewhere back, share and replay are made non-focusable.
        if(Global.IsTOP || Global.IsOTT){
            share_iv.setVisibility(View.GONE);
        }else{
            back_iv.setFocusable(false);
            share_iv.setFocusable(false);
            replayTv.setFocusable(false);
        }


        // Index 0 is still the finished video here, so replay runs the same list again from its
        // start.
        replayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTraining(videoDataList);
            }
        });

        // The member is loaded before writeCSVFile and before the history lookups below and in
        // initVideView, which both key on the member's id.
        MemberDataDB memberDataDB = new MemberDataDB(getApplicationContext());
        currentMember = memberDataDB.getCurrentMember();
        memberDataDB.close();

        // Stays 0 when the list is empty, and the history lookup and any upload below then use 0.
        int videoCode = 0;

        // The "data" extra must hold the video list; an empty list skips the daily-task steps.
        videoDataList = (ArrayList) cast(intent.getSerializableExtra("data"));
        if (videoDataList.size() > 0) {
            videoCode = videoDataList.get(0).getVideoCode();

            // In a daily task this marks the current item finished, uploads the training day and
            // loads the next video's hand features for ActionDetection.
            if(Parameter.IsOpenDailyTask()) {
                Parameter.setNowItemFinish();
                sendTraining(videoCode);
                initFeature();
            }

        }

        // A course launch uploads the training, unless the daily-task branch above already did.
        boolean isCourse = getIntent().getBooleanExtra("IsCourse", false);
        // Example: IsCourse true with a daily task open but an empty list still uploads here, with
        // videoCode 0. With a non-empty list, the daily-task branch has already uploaded.
        if(isCourse && !(Parameter.IsOpenDailyTask() && videoDataList.size() > 0)) {
            sendTraining(videoCode);
        }

        HistoryDataDB hisDB = new HistoryDataDB(TrainingResultPK.this);
        // Up to the last 10 records for this member and video; the "position" extra then skips
        // records from the front.
        ArrayList<HistoryData> historyDatas = hisDB.getLatelyDatas(currentMember.getId(), videoCode, 10);
        hisDB.close();
        // position must not exceed the record count, or subList throws IndexOutOfBoundsException.
        // With 10 records and position 3, the sublist holds 7 records and its first is the fourth
        // record.
        List<HistoryData> dailyDatas = historyDatas.subList(getIntent().getIntExtra("position", 0), historyDatas.size());
        if (dailyDatas.size() > 0) {
            HistoryData hd = dailyDatas.get(0);

            float correct = AppHelper.parseFloat(hd.getCorrect(), 0);
            // Bands of the correct value: below 20, 20 to 30 inclusive, above 30 up to 40, above
            // 40 and below 50, and 50 or more. Example: 30.5 falls in the third band and 40.5 in
            // the fourth.
            CharSequence correctMessage = correct < 20? getText(R.string.keep_working_hard) :
                                    correct >= 20 && correct<=30 ? getString(R.string.you_just_did_a_great_job):
                                    correct > 30 && correct <=40 ? getString(R.string.you_are_the_champion):
                                    correct > 40 && correct < 50 ? getString(R.string.you_are_really_professional) : getString(R.string.you_are_invincible_now);
            commentTv.setText(correctMessage);

            // The CSV row is written only when read/write permission is held; otherwise this
            // result stays out of the member's file.
            if (getHaveReadWritePermissions()) {
                writeCSVFile(hd);
            }
        }

        // initVideView runs before nextVideo, so the weekly-calories dialog may appear before the
        // countdown starts; nextVideo also reloads videoDataList from the intent.
        initVideView();
        nextVideo();

        receiver = new MyBroadcastReceiver();
        // Broadcasts with this action are passed to addDialog, which reads ranking extras from
        // them.
        registerReceiver(receiver, new IntentFilter("com.belnezo.ACTION_TrainingFinish"));
        System.gc();
    }

    /**
     * Acts only on TOP or OTT devices. With isfocus true the replay button takes focus; otherwise
     * the back button does, and a focus listener keeps btnBackButtonFocus equal to whether it
     * holds focus.
     */
    private void setFocusIcon(boolean isfocus) {
        if(Global.IsTOP || Global.IsOTT) {
            if(isfocus) {
                replayTv.requestFocus();
            }else {
                btnBackButtonFocus = true;
                back_iv.requestFocus();
                back_iv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            btnBackButtonFocus = true;
                        } else {
                            btnBackButtonFocus = false;
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs only when the "viewHistory" extra is false and community mode is off. It adds the
     * record's calories to this week's total. Outside a daily task it also opens
     * TrainingResultDialog, whose confirm either opens the video's ranking page or starts the next
     * recommended video.
     */
    private void setWeeklyCalories(Intent intent, List<HistoryData> dailyDatas, HistoryData historyData, int score) {
        boolean viewHistory = getIntent().getBooleanExtra("viewHistory", false);

        if(!viewHistory && !Global.IsCommunity) {
            WeeklyCaloriesDB wcDB = new WeeklyCaloriesDB(TrainingResultPK.this);
            WeeklyInDayCaloriesData weeklyCaloriesData = wcDB.writeThisWeekBurnCalories(Float.valueOf(historyData.getCalories()), currentMember);
            wcDB.close();

            if(!Parameter.IsOpenDailyTask()) {

                final TrainingResultDialog resultDialog = new TrainingResultDialog();
                // videoDataList must not be empty here, since its first entry is handed to the
                // dialog.
                resultDialog.setVideoData(videoDataList.get(0));

                // The canned message is static on TrainingResultDialog. No earlier records gives
                // the first-training text, goal state 1 the calories-burned text and goal state 2
                // the goal-finished text; any other state leaves whatever message was set before.
                if (dailyDatas.size() <= 0) {
                    String firstMSG = getString(R.string.text_first_training);
                    TrainingResultDialog.setCannedMessage(firstMSG);
                } else if (weeklyCaloriesData.getIs_achieve_goals() == 1) {
                    String achieveMSG = getString(R.string.text_calories_burned_this_time);
                    // Placeholders are swapped by plain text replacement, not String.format: a
                    // template "%1$n done, %2$n left" with "120" and "380" becomes "120 done, 380
                    // left".
                    String remainCalUnachieveTheGoal = achieveMSG.replace("%1$n", weeklyCaloriesData.getExecute_cal()).replace("%2$n", weeklyCaloriesData.getStillNeedBurnCal());
                    TrainingResultDialog.setCannedMessage(remainCalUnachieveTheGoal);
                } else if (weeklyCaloriesData.getIs_achieve_goals() == 2) {
                    String finishMSG = getString(R.string.text_finish_goal);
                    TrainingResultDialog.setCannedMessage(finishMSG);
                }

                resultDialog.showDialog(TrainingResultPK.this, weeklyCaloriesData, historyData.getVideoCode(), new TrainingResultDialog.OnDialogClickListener() {
                    @Override
                    public void onDialogClick(View v, boolean isConfirm, boolean isToWebPage) {
                        if (isConfirm) {

                            // Confirm with isToWebPage opens the ranking web page when
                            // Global.wifiConnectedToHost is true, or an alert otherwise; confirm
                            // without it starts the next recommended video.
                            if (isToWebPage) {
                                if(Global.wifiConnectedToHost) {
                                    String videoCode = resultDialog.getVideoCode();

                                    Intent intent = new Intent();
                                    intent.setClass(TrainingResultPK.this, CommonWebViewActivity.class);

                                    Bundle bundle = new Bundle();
                                    // The dialog's video code string must be numeric, as
                                    // Integer.parseInt throws NumberFormatException otherwise.
                                    bundle.putInt("videoCode", Integer.parseInt(videoCode));
                                    bundle.putInt("PAGE", CommonWebViewActivity.PAGE_RANKING);

                                    if (MyVariable.deBugMode) {
                                        Log.e("Tester測試", "putVideoCode:" + videoCode);
                                    }
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }else{
                                    MyAlert.showNoNetworkInWebViewAlert(TrainingResultPK.this);
                                }
                            } else {
                                RecommendedCoursesData recommendedCoursesData = Global.getNextRecommendedCoursesItem(resultDialog.getVideoCode(), resultDialog.getVideoData());
                                // No recommendation means the confirm does nothing further.
                                if (recommendedCoursesData != null) {

                                    final VideoData videodata = recommendedCoursesData.getVideoData();
                                    final boolean isCourse = recommendedCoursesData.getIsCourse();

                                    // TOP and OTT devices go on without checking for a local file;
                                    // other devices download the video first when its file is
                                    // missing.
                                    if (Global.IsTOP || Global.IsOTT) {

                                        goBluetooth(videodata, isCourse);

                                    } else {
                                        if (videodata.getIsVideoPathExist()) {
                                            goBluetooth(videodata, isCourse);
                                        } else {
                                            setDownloadVideo(videodata, recommendedCoursesData.getVideoName().getName(), isCourse);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
                // The score advance needs a second record to compare with and is set only on
                // improvement: score 85 against 70 sets 15, while 60 against 70 sets nothing. It
                // is stored statically on TrainingResultDialog after showDialog has been called.
                if (dailyDatas.size() > 1) {
                    int oldScore = dailyDatas.get(1).getScore();

                    if (score > oldScore) {
                        int advance = score - oldScore;
                        TrainingResultDialog.setScoreAdvance(advance);
                    }
                }
            }
        }
    }

    /**
     * Keeps one CSV file per member and appends this record to it. The config remembers the
     * language last used for each area name plus name. If none is stored, or it differs from the
     * app's current language, the new language is stored and the member's file is deleted, so
     * buildFile creates it again before the record is appended.
     */
    private void writeCSVFile(HistoryData historyData) {
        CSVFile cSVFile = new CSVFile();
        cSVFile.setActivity(TrainingResultPK.this);
        cSVFile.setContext(TrainingResultPK.this);
        Config config = Config.getInstance(TrainingResultPK.this);

        String nowMember = currentMember.getAreaName_Decode() + currentMember.getName_Decode();
        String now_language = getString(R.string.language);
        String config_language = config.getNowUser(nowMember);

        if (config_language.contentEquals("") || !config_language.contentEquals(now_language)) {
            config.setNowUser(nowMember, now_language);
            cSVFile.deleteItem(currentMember.getMemberId(), currentMember.getName_Decode(), currentMember.getAreaName_Decode());
        }
        //建立目前會員檔案
        if (cSVFile.lookForFile(currentMember.getMemberId(), currentMember.getName_Decode(), currentMember.getAreaName_Decode())) {
        } else {
            // Creates the member's file only when lookForFile does not find it.
            cSVFile.buildFile(currentMember.getMemberId(), currentMember.getName_Decode(), currentMember);
        }

        //把訓練結果寫入目前會員檔案末尾
        cSVFile.writeNewestRecord(currentMember.getMemberId(), currentMember.getName_Decode(), currentMember.getAreaName_Decode(), historyData);
    }

    /**
     * Starts the next training with the recommended video. If a list exists, the video takes the
     * place of its first entry. The "from" extra is always overwritten with "profile" at the end.
     */
    private void goBluetooth(VideoData videodata, boolean isCourse) {
        Global.ProtocolList.clear();

        Intent intent;
        if (Global.IsCommunity) {
            intent = new Intent(TrainingResultPK.this, PrepareTrainingActivity.class);
            intent.putExtra("from", from);
        } else {
            intent = new Intent(TrainingResultPK.this, BluetoothActivity.class);
            intent.putExtra("from", "profile");
        }
        ArrayList<VideoData> videoDataList_courseNext = new ArrayList<>();

        // Overwrites the field's list in place, so videoDataList itself changes: a list [A, B]
        // with recommended video C becomes [C, B] and is sent as is, while an empty list sends
        // just [C].
        if (videoDataList.size() > 0) {
            videoDataList.set(0, videodata);
            videoDataList_courseNext = videoDataList;
        } else {
            videoDataList_courseNext.add(videodata);
        }

        intent.putExtra("videoType", videodata.getVideoType());
        intent.putExtra("titleName", "");
        intent.putExtra("IsCourse", isCourse);
        intent.putExtra("data", videoDataList_courseNext);
        intent.putExtra("from", "profile");

        // Started through MyVariable.NowActivity, which initParam set to this screen; on TOP
        // devices this screen stays open.
        MyVariable.NowActivity.startActivity(intent);
        MyVariable.NowActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        if(!Global.IsTOP) MyVariable.NowActivity.finish();
    }

    /**
     * With a network, ReDownloadVideoDialog fetches the missing video: success closes it and runs
     * goBluetooth with the returned data, and failure only closes it. Without a network, an
     * unstable-network alert is shown whose button does nothing further.
     */
    private void setDownloadVideo(VideoData videodata, String videoName, boolean isCourse) {
        if (getNetworkState()) {
            reDownloadVideoDialog = new ReDownloadVideoDialog();
            reDownloadVideoDialog.setFirstDownload_or_ReDownload(TrainingResultPK.this, videodata, videoName, new ReDownloadVideoDialog.OnDownloadVideo() {

                @Override
                public void onRequestSuccess(VideoData data) {
                    reDownloadVideoDialog.setCloseDialog();

                    goBluetooth(data, isCourse);
                }

                @Override
                public void onRequestFail(String errorMessage) {
                    reDownloadVideoDialog.setCloseDialog();
                }

                @Override
                public void onUpdate_Schedule(int progress) {

                }

            });
        } else {
            MyAlert.showNetworkUnstable(TrainingResultPK.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
    }


    /**
     * Forwards download progress to the open dialog; it relies on setDownloadVideo having created
     * reDownloadVideoDialog first.
     */
    @Override
    public void setUpdateSchedule(int progress, String videoName) {
        reDownloadVideoDialog.setUpdateSchedule(progress);
    }


    /**
     * The intent must carry PreferencesInRanking, and only the value "1" outside a daily task does
     * anything. Personal mode stores the rank for TrainingResultDialog, while community mode shows
     * an alert that can open the ranking page.
     */
    private void addDialog(Intent intent){//收到排名廣播後顯示入榜訊息
        final String videoCode = intent.getStringExtra("PreferencesVideoCode");
        final String rank = intent.getStringExtra("PreferencesRank");
        final String inRanking = intent.getStringExtra("PreferencesInRanking");
        if(MyVariable.deBugMode) Log.e("Tester測試","getVideoCode:"+videoCode);
        if(inRanking.contentEquals("1")) {
            if(!Parameter.IsOpenDailyTask()){
                if (!Global.IsCommunity) {
                    TrainingResultDialog.setHaveIntoRanking(rank, videoCode);
                } else {
                    String temp = getResources().getString(R.string.Get_Ranking);
                    // Replaces the literal "s%" in the template with the rank; for example, rank
                    // "3" turns "No. s%" into "No. 3".
                    String msg = temp.replace("s%", rank);
                    MyAlert.showFinalistsMessage(TrainingResultPK.this, msg, new MyAlert.OnDialogBillingClickListener() {
                        @Override
                        public void onDialogClick(View v, MyAlert.QRCodeBilling qRCodeBilling) {
                            if(Global.wifiConnectedToHost) {
                                Intent intent = new Intent();
                                intent.setClass(TrainingResultPK.this, CommonWebViewActivity.class);

                                Bundle bundle = new Bundle();
                                bundle.putInt("videoCode", Integer.parseInt(videoCode));
                                bundle.putInt("PAGE", CommonWebViewActivity.PAGE_RANKING);

                                if (MyVariable.deBugMode) {
                                    Log.e("Tester測試", "putVideoCode:" + videoCode);
                                }
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }else{
                                MyAlert.showNoNetworkInWebViewAlert(TrainingResultPK.this);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Non-static inner class, so it can call addDialog on this activity.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            addDialog(intent);
        }
    }

    /**
     * Fills the podium for 2, 3 or 4 players. order[k] holds the player number at place k, with
     * index 0 unused, and the photo, photo2 and Pnumber arrays are indexed by that number; their
     * entries 0 and 1 both belong to the first player. Example: with three players and order[1..3]
     * = 3, 1, 2, place one shows "3P", its images and the score of
     * Global.getBaseProtocolByOrder(3).
     */
    private void setPlayerPKResultSeat() {
        int[] photo = {R.mipmap.pkresult_img_a_1p_1, R.mipmap.pkresult_img_a_1p_1, R.mipmap.pkresult_img_a_2p_1, R.mipmap.pkresult_img_a_3p_1, R.mipmap.pkresult_img_a_4p_1};
        int[] photo2 = {R.mipmap.pkresult_img_a_1p_0, R.mipmap.pkresult_img_a_1p_0, R.mipmap.pkresult_img_a_2p_0, R.mipmap.pkresult_img_a_3p_0, R.mipmap.pkresult_img_a_4p_0};
        String[] Pnumber = {"1P", "1P", "2P", "3P", "4P"};
        int[] order = Global.getScoreOrder();

        if (MyVariable.deBugMode) {
            Log.d(TAG, "0623 order1=" + order[1] + ",order2=" + order[2] + ",order3=" + order[3] + ",order4=" + order[4]);
        }

        ViewGroup.MarginLayoutParams topParams = (ViewGroup.MarginLayoutParams) block_top1.getLayoutParams();
        ViewGroup.MarginLayoutParams topParams2 = (ViewGroup.MarginLayoutParams) block_top2.getLayoutParams();
        ViewGroup.MarginLayoutParams topParams3 = (ViewGroup.MarginLayoutParams) block_top3.getLayoutParams();
        ViewGroup.MarginLayoutParams topParams4 = (ViewGroup.MarginLayoutParams) block_top4.getLayoutParams();

        switch (player) {
            case 2:
                block_top1.setLayoutParams(topParams);
                block_top2.setLayoutParams(topParams2);
                block_top1.setVisibility(View.VISIBLE);
                block_top2.setVisibility(View.VISIBLE);
                block_top3.setVisibility(View.GONE);
                block_top4.setVisibility(View.GONE);

                // Each place is filled only if every place before it had a protocol; a null at any
                // step leaves that place's score and all backgrounds and labels unset.
                BaseProtocol protocol1 = Global.getBaseProtocolByOrder(order[1]);
                if(protocol1!=null) {
                    // Shown as score, points word, slash, then calories with two decimals: 120 and
                    // 35.456 read "120 <points> / 35.46 <calories>". String.format uses the
                    // default locale, so the decimal mark can be a comma.
                    textViewsScoreOne.setText(protocol1.getPlayerScore() + " " + getString(R.string.points1) + " / " + String.format("%.2f", protocol1.getPlayerCalories()) + " " + getString(R.string.calories1));

                    BaseProtocol protocol2 = Global.getBaseProtocolByOrder(order[2]);
                    if(protocol2!=null) {
                        textViewsScoreTwo.setText(protocol2.getPlayerScore() + " " + getString(R.string.points1) + " / " + String.format("%.2f", protocol2.getPlayerCalories()) + " " + getString(R.string.calories1));

                        block_top1.setBackgroundResource(photo2[order[1]]);
                        block_top2.setBackgroundResource(photo2[order[2]]);
                        smallpeople1.setBackgroundResource(photo[order[1]]);
                        smallpeople2.setBackgroundResource(photo[order[2]]);
                        p1_text.setText(Pnumber[order[1]]);
                        p2_text.setText(Pnumber[order[2]]);
                    }
                }
                break;
            // Three players: the same pattern with a third place, and the fourth block hidden.
            case 3:
                block_top1.setLayoutParams(topParams);
                block_top2.setLayoutParams(topParams2);
                block_top3.setLayoutParams(topParams3);
                block_top1.setVisibility(View.VISIBLE);
                block_top2.setVisibility(View.VISIBLE);
                block_top3.setVisibility(View.VISIBLE);
                block_top4.setVisibility(View.GONE);

                BaseProtocol protocol2 = Global.getBaseProtocolByOrder(order[1]);
                if(protocol2!=null) {
                    textViewsScoreOne.setText(protocol2.getPlayerScore() + " " + getString(R.string.points1) + " / " + String.format("%.2f", protocol2.getPlayerCalories()) + " " + getString(R.string.calories1));

                    BaseProtocol protocol3 = Global.getBaseProtocolByOrder(order[2]);
                    if(protocol3!=null) {
                        textViewsScoreTwo.setText(protocol3.getPlayerScore() + " " + getString(R.string.points1) + " / " + String.format("%.2f", protocol3.getPlayerCalories()) + " " + getString(R.string.calories1));

                        BaseProtocol protocol4 = Global.getBaseProtocolByOrder(order[3]);
                        if(protocol4!=null) {
                            textViewsScoreThree.setText(protocol4.getPlayerScore() + " " + getString(R.string.points1) + " / " + String.format("%.2f", protocol4.getPlayerCalories()) + " " + getString(R.string.calories1));

                            block_top1.setBackgroundResource(photo2[order[1]]);
                            block_top2.setBackgroundResource(photo2[order[2]]);
                            block_top3.setBackgroundResource(photo2[order[3]]);
                            smallpeople1.setBackgroundResource(photo[order[1]]);
                            smallpeople2.setBackgroundResource(photo[order[2]]);
                            smallpeople3.setBackgroundResource(photo[order[3]]);
                            p1_text.setText(Pnumber[order[1]]);
                            p2_text.setText(Pnumber[order[2]]);
                            p3_text.setText(Pnumber[order[3]]);
                        }
                    }
                }
                break;
            // Four players: all blocks are shown, and each score is also written to the debug log.
            case 4:
                block_top1.setLayoutParams(topParams);
                block_top2.setLayoutParams(topParams2);
                block_top3.setLayoutParams(topParams3);
                block_top4.setLayoutParams(topParams4);
                block_top1.setVisibility(View.VISIBLE);
                block_top2.setVisibility(View.VISIBLE);
                block_top3.setVisibility(View.VISIBLE);
                block_top4.setVisibility(View.VISIBLE);

                BaseProtocol protocol3 = Global.getBaseProtocolByOrder(order[1]);
                if(protocol3!=null) {
                    textViewsScoreOne.setText(protocol3.getPlayerScore() + " " + getString(R.string.points1) + " / " + String.format("%.2f", protocol3.getPlayerCalories()) + " " + getString(R.string.calories1));
                    if (MyVariable.deBugMode)
                        Log.d("PK_Res", "user1: " + protocol3.getPlayerScore() + " " + getString(R.string.points1) + " / " + String.format("%.2f", protocol3.getPlayerCalories()) + " " + getString(R.string.calories1));

                    BaseProtocol protocol4 = Global.getBaseProtocolByOrder(order[2]);
                    if(protocol4!=null) {

                        textViewsScoreTwo.setText(protocol4.getPlayerScore() + " " + getString(R.string.points1) + " / " + String.format("%.2f", protocol4.getPlayerCalories()) + " " + getString(R.string.calories1));
                        if (MyVariable.deBugMode)
                            Log.d("PK_Res", "user2: " + protocol4.getPlayerScore() + " " + getString(R.string.points1) + " / " + String.format("%.2f", protocol4.getPlayerCalories()) + " " + getString(R.string.calories1));

                        BaseProtocol protocol5 = Global.getBaseProtocolByOrder(order[3]);
                        if(protocol5!=null) {
                            textViewsScoreThree.setText(protocol5.getPlayerScore() + " " + getString(R.string.points1) + " / " + String.format("%.2f", protocol5.getPlayerCalories()) + " " + getString(R.string.calories1));
                            if (MyVariable.deBugMode)
                                Log.d("PK_Res", "user3: " + protocol5.getPlayerScore() + " " + getString(R.string.points1) + " / " + String.format("%.2f", protocol5.getPlayerCalories()) + " " + getString(R.string.calories1));

                            BaseProtocol protocol6 = Global.getBaseProtocolByOrder(order[4]);
                            if(protocol6!=null) {
                                textViewsScoreFore.setText(protocol6.getPlayerScore() + " " + getString(R.string.points1) + " / " + String.format("%.2f", protocol6.getPlayerCalories()) + " " + getString(R.string.calories1));
                                if (MyVariable.deBugMode)
                                    Log.d("PK_Res", "user4: " + protocol6.getPlayerScore() + " " + getString(R.string.points1) + " / " + String.format("%.2f", protocol6.getPlayerCalories()) + " " + getString(R.string.calories1));

                                block_top1.setBackgroundResource(photo2[order[1]]);
                                block_top2.setBackgroundResource(photo2[order[2]]);
                                block_top3.setBackgroundResource(photo2[order[3]]);
                                block_top4.setBackgroundResource(photo2[order[4]]);
                                smallpeople1.setBackgroundResource(photo[order[1]]);
                                smallpeople2.setBackgroundResource(photo[order[2]]);
                                smallpeople3.setBackgroundResource(photo[order[3]]);
                                smallpeople4.setBackgroundResource(photo[order[4]]);
                                p1_text.setText(Pnumber[order[1]]);
                                p2_text.setText(Pnumber[order[2]]);
                                p3_text.setText(Pnumber[order[3]]);
                                p4_text.setText(Pnumber[order[4]]);
                            }
                        }
                    }
                }
                break;
            // Any other player count leaves the layout as inflated.
            default:
                break;
        }
    }

    /**
     * Reloads videoDataList from the "data" extra. With a next video it shows that video's
     * picture, reveals the panel and starts the countdown. Otherwise it hides the panel and, in a
     * daily task, starts the finish flow, passing false when IsUseSPOZOpen is true and true
     * otherwise.
     */
    private void nextVideo() {
        videoDataList = (ArrayList) cast(getIntent().getSerializableExtra("data"));
        if(MyVariable.deBugMode) Log.d("測試1003","videoDataList.size="+videoDataList.size());

        if (videoDataList.size() > 1) {
            final VideoData videoData = videoDataList.get(1);

            // These five picture names ship as mipmap resources and are looked up by name. Any
            // other name is decoded from the app's files folder, and BitmapFactory.decodeFile
            // returns null when the file cannot be decoded, leaving the image empty.
            String[] videos = {"picture_100","picture_101","picture_204", "picture_302","picture_400"};
            List<String> videos_we_have = Arrays.asList(videos);
            try {
                if (videos_we_have.contains(videoData.getPicturePath())) {
                    int IdOfDrawable = getApplicationContext().getResources().getIdentifier(videoData.getPicturePath(), "mipmap", getApplicationContext().getPackageName());
                    // Looks the view up again if binding left it null.
                    if (next_iv == null)
                        next_iv = (ImageView) findViewById(R.id.next_iv);
                    next_iv.setImageResource(IdOfDrawable);
                } else {
                    Bitmap icon = BitmapFactory.decodeFile(getFilesDir().getAbsolutePath() + "/" + videoData.getPicturePath());
                    if (next_iv == null)
                        next_iv = (ImageView) findViewById(R.id.next_iv);
                    next_iv.setImageBitmap(icon);
                }
            } catch (Exception e) {
                // A failed picture load is only logged, so the panel and countdown still start.
                if (MyVariable.deBugMode)
                    Log.e("測試nextVideo", "錯誤訊息：" + e.getMessage().toString());
            }
            nextVideoLl.setVisibility(View.VISIBLE);
            // Scrolls the results back to the top as the panel appears.
            resultSv.smoothScrollTo(0, 0);

            mHandler = new Handler();
            // post runs the first tick without delay, and the runnable reposts itself every second
            // after that.
            mHandler.post(runnable);
        } else {
            nextVideoLl.setVisibility(View.INVISIBLE);

            if(Parameter.IsOpenDailyTask()) {
                if (Parameter.IsUseSPOZOpen()) {
                    showFinishSPOZDialog(false);
                } else {
                    showFinishSPOZDialog(true);
                }
            }
        }
    }

    /**
     * Loads the session record and plays its recorded clip from the downloads folder. This runs
     * from onCreate and again in every onResume. With no trainingCode, the weekly calories step
     * runs only on the first call.
     */
    private void initVideView() {
        // A non-zero "trainCode" extra selects that exact record. A value of 0 falls back to the
        // newest of the member's last 10 records at the "position" offset, and only this path
        // writes weekly calories.
        long trainingCode = getIntent().getLongExtra("trainCode", 0);

        HistoryData historyData = null;
        HistoryDataDB historyDataDB = new HistoryDataDB(TrainingResultPK.this);

        if(trainingCode != 0) {
            historyData = historyDataDB.getDatasByTrainingCode(trainingCode);

        }else{
            ArrayList<HistoryData> historyDatas = historyDataDB.getDatas(currentMember.getId(), 10);
            historyDataDB.close();
            // Same "position" rule as in initParam: it must not exceed the record count.
            List<HistoryData> dailyDatas = historyDatas.subList(getIntent().getIntExtra("position", 0), historyDatas.size());
            if (dailyDatas.size() > 0) {
                historyData = dailyDatas.get(0);

            }
            if (historyData != null && !weeklyCaloriesWritten) {
                weeklyCaloriesWritten = true;
                setWeeklyCalories(getIntent(), dailyDatas, historyData, historyData.getResultScore());
            }
        }

        // A clip is played only when the record has a non-empty live path; the name is resolved
        // inside the public Downloads folder.
        if(historyData != null && historyData.getLivePath() != null && !historyData.getLivePath().equals("")) {
            if (MyVariable.deBugMode) Log.d("測試0916", "historyData.getLivePath()=" + historyData.getLivePath());

            final String videoName = historyData.getLivePath();

            String pdLath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "";
            File file = new File(pdLath, videoName);
            Uri uri = Uri.fromFile(file);
            videoView.setVideoURI(uri);

            videoView.start();
            // Touching while the clip plays pauses it and opens FullVideoViewActivity with the
            // clip name. Returning false leaves the touch unconsumed, and later events of the same
            // gesture do nothing because the clip is then paused.
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        Intent intent = new Intent();
                        intent.setClass(TrainingResultPK.this, FullVideoViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("VideoName", videoName);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    return false;
                }
            });
        } else {
            if (MyVariable.deBugMode) Log.d("測試0916", "historyData.getLivePath()=null");
            videoView.setVisibility(View.INVISIBLE);
        }
    }//initVideView()

    /**
     * Advances Parameter's daily data first, then uploads the video code with the member code;
     * every result is only logged in debug mode.
     */
    private void sendTraining(int videoCode) {
        Parameter.getNextDailyData();
        ApiConnection.setAiTrainingDay(String.valueOf(videoCode), Parameter.getMemCode(), new ApiConnection.OnSetAiTrainingDay() {
            @Override
            public void onRequestSuccess() {
                if (MyVariable.deBugMode)
                    Log.d("測試0610", "運動記錄上傳 成功");
            }

            @Override
            public void onRequestFail(String errorMessage) {
                if (MyVariable.deBugMode)
                    Log.d("測試0610", "運動記錄上傳 失敗msg=" + errorMessage);
            }

            @Override
            public void onNetworkOrServerFailed(String networkOrServerFailedMsg) {
                if (MyVariable.deBugMode)
                    Log.d("測試0610", "運動記錄上傳 失敗msg=" + networkOrServerFailedMsg);
            }
        });
    }

    /**
     * Needs a next video; it loads the hand feature of index 1 and passes its text to
     * ActionDetection.getCharacteristic.
     */
    private void initFeature() {
        if (videoDataList.size() <= 1) {
            return;
        }

        String[] features = {"feature_100.txt", "feature_101.txt", "feature_204.txt", "feature_302.txt", "feature_400.txt"};
        List<String> features_we_have = Arrays.asList(features);
        if (MyVariable.deBugMode) Log.d(TAG, "1106 getFeaturePath=" + videoDataList.get(1).getFeaturePath());

        int videoCode = videoDataList.get(1).getVideoCode();
        if (MyVariable.deBugMode) Log.d("featureVideoCode", "Code = " + videoCode);

        //取下一個動作的手部特徵檔
        String featurePath = "";
        // If several entries have part type "Hand", the last one wins. With none, featurePath
        // stays empty, which is not a bundled name, so the files-folder read fails and an empty
        // string is passed on.
        for (VideoFeature feature : new VideoFeatureDB(getApplicationContext()).getViedoFeatureByVideoCode(videoCode)) {
            if (feature.getPartType().equals("Hand")) {
                featurePath = feature.getPath();
            }
        }
        if (MyVariable.deBugMode) Log.d("FeaturePath = ", featurePath);

        // The five bundled feature files are read from assets as UTF-8; any other path is read
        // from the app's files folder.
        if (features_we_have.contains(featurePath)) {
            try {
                String content = AppHelper.assetsToString(this, featurePath, "utf8");
                if (MyVariable.deBugMode) Log.d("測試feature", "content=" + content);
                ActionDetection.getCharacteristic(content);
            } catch (IOException e) {
                if (MyVariable.deBugMode) Log.d(TAG, e.toString());
            }
        } else {
            String content = readFromFile(new File(getFilesDir(), featurePath));
            ActionDetection.getCharacteristic(content);
            if (MyVariable.deBugMode) Log.d("測試feature", "featurePath=" + featurePath);
            if (MyVariable.deBugMode) Log.d("測試feature", "content=" + content);
        }
    }

    /**
     * Reads the file as UTF-8 and joins its lines with no separator, so "1,2" and "3,4" on two
     * lines come back as "1,23,4".
     */
    private String readFromFile(File file) {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (Exception e) {
            //讀取失敗時回傳已讀到的內容
        } finally {
            try {
                // Closing is attempted even after a read error, and a close failure is ignored.
                if (reader != null) reader.close();
            } catch (Exception e) {
            }
        }
        return builder.toString();
    }


    /**
     * Back follows setBackPageClick. Share saves an image through AppHelper.saveCurrentImage to
     * training_share.jpg in the external cache and opens a chooser for a result, so
     * onActivityResult can award share income.
     */
    @OnClick({R.id.back_iv, R.id.share_iv})
    public void onViewClicked(View view) {


        switch (view.getId()) {
            case R.id.back_iv:
                if (MyVariable.deBugMode) Log.d("測試goMain1031", "back_iv=" + videoType);
                setBackPageClick();
                break;
            case R.id.share_iv:
                AppHelper.saveCurrentImage(view, getExternalCacheDir() + "/training_share.jpg");
                File shareImage = new File(getExternalCacheDir(), "training_share.jpg");

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpg");
                    File photoFile = new File(getExternalCacheDir(), "training_share.jpg");
                    Uri uri = FileProvider.getUriForFile(TrainingResultPK.this, "com.dalrito.spoz.fileProvider", photoFile);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);

                    startActivityForResult(Intent.createChooser(intent, "Share image using"), SHARE_REQUEST_CODE);

                } else {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");


                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareImage));

                    startActivityForResult(Intent.createChooser(intent, "Share"), SHARE_REQUEST_CODE);
                }

                break;
        }
    }
    /**
     * Stops the sensor, drops the receiver and replaces this screen with the history list.
     */
    private void goHistory(){
        Global.setStopSensor();

        if (receiver!=null) unregisterReceiver(receiver);
        receiver = null;

        Intent intent = new Intent(TrainingResultPK.this, HistoryActivity.class);
        startActivity(intent);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Same exit as goHistory, landing on the favorites list.
     */
    private void goFavorite(){
        Global.setStopSensor();

        if (receiver!=null) unregisterReceiver(receiver);
        receiver = null;

        Intent intent = new Intent(TrainingResultPK.this, FavoriteActivity.class);
        startActivity(intent);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Same exit as goHistory, opening the profile with the SPORT_GOAL flag set.
     */
    private void goProfile(){
        Global.setStopSensor();

        if (receiver!=null) unregisterReceiver(receiver);
        receiver = null;

        Intent intent = new Intent(TrainingResultPK.this, ProfileActivity.class);
        intent.putExtra("SPORT_GOAL",true);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    /**
     * Unlike goHistory, goFavorite, goProfile and goTraining, it leaves the receiver to onDestroy.
     * In a daily task with a next video it returns without leaving, so the countdown stays in
     * charge. Otherwise a daily task ends on DailyTask with the Finish state, or on
     * TopicMenuActivity on TOP or OTT devices. Outside a daily task it opens MainActivity, except
     * on TOP devices, where it only finishes.
     */
    private void goMain() {
        if(MyVariable.deBugMode) Log.w("Dev PK", "go Main");

        Global.setStopSensor();

        if(Parameter.IsOpenDailyTask()){
            if(MyVariable.deBugMode) Log.w("Dev PK", "Is Open Daily Task, videoDataList size:" + videoDataList.size());
            if(videoDataList.size() > 1){
                return;
            }
            if(!Global.IsTOP && !Global.IsOTT) {
                Intent intent = new Intent(TrainingResultPK.this, DailyTask.class);
                intent.putExtra("Daily", Parameter.DailyState.Finish);
                startActivity(intent);
                finish();
            }else{
                startActivity(new Intent(this, TopicMenuActivity.class));
                finish();
            }
        }else {
            if (!Global.IsTOP) {
                Intent intent = new Intent(TrainingResultPK.this, MainActivity.class);
                intent.putExtra("videoType", videoType);
                intent.putExtra("titleName", titleName);
                startActivity(intent);
            }
            finish();
        }

    }


    /**
     * In a daily task the title becomes the sound title from Parameter. TOP and OTT devices go to
     * TrainingStreamingActivity and others to PrepareTrainingActivity, with the list, origin,
     * type, title and player count; this screen then finishes.
     */
    private void goTraining(ArrayList<VideoData> data) {
        if(Parameter.IsOpenDailyTask()){
            titleName = Parameter.getSoundTitleName();
        }
        Global.setStopSensor();

        if (receiver!=null) unregisterReceiver(receiver);
        receiver = null;

        Intent intent;
        if (Global.IsTOP || Global.IsOTT) {
            intent = new Intent(TrainingResultPK.this, TrainingStreamingActivity.class);
        } else {
            intent = new Intent(TrainingResultPK.this, PrepareTrainingActivity.class);
        }

        intent.putExtra("data", data);
        intent.putExtra("from", from);
        intent.putExtra("videoType", videoType);
        intent.putExtra("titleName", titleName);
        intent.putExtra("player", player);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    /**
     * Every branch of initParam sets getFromPage, so it is known by the time a back click arrives.
     */
    @Override
    public void setBackPageClick() {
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
            case MainPage:
            case CoursePage:
            default:
                goMain();
                break;

        }
    }


    /**
     * Runs initVideView again, so the clip restarts after returning from the full-screen player or
     * another app.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initVideView();
    }

    /**
     * Removing the runnable stops a pending countdown from calling goTraining after this screen is
     * gone; open downloads and dialogs are closed as well.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver!=null) unregisterReceiver(receiver);
        receiver = null;

        if(mHandler != null) mHandler.removeCallbacks(runnable);

        DownloadUtil.get().cancelAllRequest();

        if (reDownloadVideoDialog != null) {
            reDownloadVideoDialog.setCloseDialog();
        }

        MyAlert.closeAlertDialog();
        MyAlert.closeRankAlertDialog();

        if (MyVariable.deBugMode) Log.d("測試1129", "onDestroy");
    }

    /**
     * Request code of the share chooser, checked in onActivityResult.
     */
    private static final int SHARE_REQUEST_CODE = 2018;

    /**
     * Gets the share income amount from ShareCommonAPI, where -1 means nothing to award. Otherwise
     * it uploads the amount, shows a toast with it and then downloads the member's income again;
     * failures are only logged.
     */
    private void addIncome(){
        MemberDataDB memberDataDB = new MemberDataDB(TrainingResultPK.this);
        final double totalIncome = ShareCommonAPI.getIncomeWithIncomeType(getApplicationContext(), "share");
        memberDataDB.close();

        if (totalIncome != -1) {
            ApiConnection.setIncome(getApplicationContext(), "share", String.valueOf(totalIncome), "0", "", "", new ApiConnection.OnSetIncomeListener() {
                @Override
                public void onRequestSuccess() {
                    if (MyVariable.deBugMode)
                        Log.d("測試0102", "個人版分享成功上傳積分更新成功");

                    Toast.makeText(getApplicationContext(), getString(R.string.income_tip7, String.valueOf(totalIncome)), Toast.LENGTH_SHORT).show();

                    MemberDataDB memberDataDB = new MemberDataDB(getApplicationContext());
                    ApiConnection.getIncome(getApplicationContext(), memberDataDB.getCurrentMember(), new ApiConnection.OnGetIncomeListener() {
                        @Override
                        public void onRequestSuccess() {
                            if (MyVariable.deBugMode)
                                Log.d("測試0102", "每次上傳金幣後，都要再去下載一次會員金幣 成功");
                        }

                        @Override
                        public void onRequestFail(String errorMessage) {
                            if (MyVariable.deBugMode)
                                Log.d("測試0102", "每次上傳金幣後，都要再去下載一次會員金幣 失敗msg=" + errorMessage);
                        }

                        @Override
                        public void onNetworkOrServerFailed(String networkOrServerFailedMsg) {
                            if (MyVariable.deBugMode)
                                Log.d("測試0102", "每次上傳金幣後，都要再去下載一次會員金幣 失敗msg=" + networkOrServerFailedMsg);
                        }
                    });
                }

                @Override
                public void onRequestFail(String errorMessage) {
                    if (MyVariable.deBugMode)
                        Log.d("測試0102", "個人版分享成功上傳積分更新失敗");
                }

                @Override
                public void onNetworkOrServerFailed(String networkOrServerFailedMsg) {
                    if (MyVariable.deBugMode)
                        Log.d("測試0102", "個人版分享成功上傳積分更新失敗");
                }
            });
        }
    }

    /**
     * Only a RESULT_OK reply to the share chooser awards income; any other request or result does
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (MyVariable.deBugMode) Log.d("========", "onActivityResult() " + requestCode + ", " + resultCode);

        switch (requestCode) {
            case SHARE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    addIncome();
                }
                break;
        }
    }

    /**
     * Set in initParam before any method below reads it.
     */
    private MemberData currentMember;

    private String getResIdToString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * Daily-task dialog shown when the countdown ends; its button closes it and runs goTraining
     * with the list that no longer holds the finished video.
     */
    private void showDialog(){
        GameNextDialog gameNextDialog = new GameNextDialog();
        gameNextDialog.setOnDialogClickListener(new GameNextDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(View v) {
                GameNextDialog.closeAlertDialog();//關閉dialog
                goTraining(videoDataList);
            }
        });
        GameNextDialog.showDialog(this, true, null);
    }

    // 影片標題加上時間與難度的說明文字
    private String getTimeAndDifficulty(String title, int i){
        return  title + ", " +
                Math.round(MyVariable.allVideoDataList.get(i).getVideoTime() / 60 * 100) / 100f +
                getResources().getString(R.string.min) + ", " +
                getResources().getString(R.string.difficult) +
                MyVariable.allVideoDataList.get(i).getDifficulty();
    }

    /**
     * Final dialog of a fully finished course. Its button closes it, requests the "all"
     * training-day data, and opens HealthPassportActivity for today when a network is present, or
     * shows the no-network alert otherwise.
     */
    private void showFinishAllDialog(){
        GameFinishDialog gameNextDialog = new GameFinishDialog();

        gameNextDialog.setOnDialogClickListener(new GameFinishDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(View v) {
                GameFinishDialog.closeAlertDialog();//關閉dialog
                ApiConnection.get_ai_training_day("all", false, null);

                if(!getNetworkState()) {
                    MyAlert.showNoNetworkInWebViewAlert(TrainingResultPK.this);
                } else {
                    Intent intent = new Intent();

                    Bundle bundle = new Bundle();
                    String member_id = currentMember.getMemberId();
                    String date = MyVariable.GatDate();
                    bundle.putString("member_id", member_id);
                    bundle.putInt("Type", 0);
                    bundle.putString("date_st", date);
                    bundle.putBoolean("IsHealthPassport", false);
                    intent.setClass(TrainingResultPK.this, HealthPassportActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        GameFinishDialog.showDialog(this);
    }

    /**
     * When the course is unfinished, checkTableContract first decides whether to switch to the
     * course from getSystemTable. Otherwise personal mode needs the next app installed and records
     * the personal course before switching, while community mode needs both a table and the app;
     * each failure shows an error. A finished course shows the finish-all dialog.
     */
    private void showFinishSPOZDialog(boolean isHaveApp) {
        StringAnalysis stringAnalysis = new StringAnalysis();
        final CourseProjectObject courseProjectObject = stringAnalysis.getAllCourseMessage(TrainingResultPK.this);

        if (courseProjectObject.UnFinish) {
            if(checkTableContract(courseProjectObject)){
                CourseProjectObject tempCourseObject = getSystemTable.getChangeCourseProjectObject();
                gotoOtherMachine(tempCourseObject);
            }else {

                if (!Global.IsCommunity) {

                    if (IsHaveInstallApp(courseProjectObject.finalNextPageName)) {
                        AIExerciseObject lastObj = new AIExerciseObject();
                        lastObj.json = courseProjectObject.finalJson;
                        lastObj.packageName = courseProjectObject.finalNextPageName;
                        lastObj.isTraining = true;
                        lastObj.StartTraining = false;

                        if (getSystemTable == null)
                            getSystemTable = new GetSystemTable();

                        getSystemTable.writeGoToPersonalCourseTableCSV(TrainingResultPK.this, lastObj);

                        gotoOtherMachine(courseProjectObject);
                    } else {
                        MyAlert.showErrorMessage(TrainingResultPK.this, getString(R.string.errorMessage), "環境沒安裝這APP");
                    }
                } else {
                    if (checkHaveTable()) {
                        if (checkHaveInstallAPP(courseProjectObject.finalNextPageName)) {
                            gotoOtherMachine(courseProjectObject);
                        } else {
                            String tempGotoOtherMachine = getResources().getString(R.string.gotoOtherMachine);
                            // Replaces the literal "%1$d" with the package name by text
                            // replacement rather than by formatting.
                            String finalGotoOtherMachine = tempGotoOtherMachine.replace("%1$d", courseProjectObject.finalNextPageName);
                            MyAlert.showErrorMessage(TrainingResultPK.this, getString(R.string.errorMessage), finalGotoOtherMachine);
                        }
                    } else {
                        String tempGotoOtherMachine = getResources().getString(R.string.gotoOtherMachine);
                        String finalGotoOtherMachine = tempGotoOtherMachine.replace("%1$d", courseProjectObject.finalNextPageName);
                        MyAlert.showErrorMessage(TrainingResultPK.this, getString(R.string.errorMessage), finalGotoOtherMachine);
                    }

                }
            }
        } else {
            showFinishAllDialog();
        }
    }

    /**
     * Shows the next-game dialog for the other app. Its button clears Parameter, then launches the
     * app with the course JSON or, when the app cannot be launched, opens its store page.
     */
    private void gotoOtherMachine(final CourseProjectObject obj) {

        GameNextDialog gameNextDialog = new GameNextDialog();
        gameNextDialog.setOnDialogClickListener(new GameNextDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(View v) {
                GameNextDialog.closeAlertDialog();//關閉dialog
                Parameter.clear();

                if (openApp(TrainingResultPK.this, obj.finalNextPageName, obj.finalJson)) {
                    setCloseAndJumpOtherApp();
                } else {
                    goToGooglePlayStoreDownload(obj.finalNextPageName);
                }
            }
        });
        GameNextDialog.showDialog(this, false, obj);
    }

    /**
     * The market: link needs a store app; without one, ActivityNotFoundException is caught and the
     * web store page opens instead.
     */
    private void goToGooglePlayStoreDownload(String appUrl) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appUrl)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appUrl)));
        }
    }

    /**
     * Returns false when the package has no launch intent or no activity handles it. On success it
     * passes the JSON as "data" and the daily URL as "url", starts the app and finishes this
     * screen.
     */
    public boolean openApp(Context context, String packageName, String json) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packageName);
            if (i == null) {
                return false;
            }
            if(MyVariable.deBugMode) Log.w("Dev", "send json:" + json);
            i.putExtra("data", json);
            i.putExtra("url", Parameter.getUrlDaily());
            i.addCategory("android.intent.category.LAUNCHER");
            context.startActivity(i);
            finish();
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private void setFocusChange() {

    }
}
