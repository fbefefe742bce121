/*
 * Runs a group training session: it plays one exercise video, counts down the time left, and
 * rotates a paged ranking of the bound players while their sensor data is scanned over Bluetooth.
 * When the video ends it saves each player's result and opens the result screen. Intent extras
 * supply the video list, the player count and whether Bluetooth is off. initParam resets the
 * shared GlobalCommunity and Global state, then initVideoView starts playback, the background
 * currentSecRunTask and a flag thread. A 100 ms timer advances Global.VideoTime while isPlay is
 * set, and once a second the task sends codes to updateUserView: 5 refreshes the countdown, 0
 * turns the ranking page, 1 refreshes the current page and 3 ends the session, which leads through
 * showFinishAnim and runSaveRecord to goTrainingResult.
 */
package com.belnezo.spoz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.BindPlayerData;
import com.belnezo.spoz.data.GroupVideoTimestampData;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.ThirtyAI_RawData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.db.GroupVideoTimestampDataDB;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.ThirtyAI_RawDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.helper.AppHelper;
import com.belnezo.spoz.library.CSVFile;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.protocol.GlobalCommunity;
import com.belnezo.spoz.view.CameraPreview;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TrainingActivityCommunity extends BaseActivity {

    @BindView(R.id.videoView)
    VideoView videoView;
    @BindView(R.id.music_tv)
    TextView musicTv;
    @BindView(R.id.pause_frame_ll)
    LinearLayout pauseFrameLl;
    @BindView(R.id.pause_iv)
    ImageView pauseIv;
    @BindView(R.id.countdown_tv)
    TextView countdownTv;
    @BindView(R.id.result_layout)
    LinearLayout result_layout;
    @BindView(R.id.progress_p)
    ProgressBar progress_p;
    @BindView(R.id.progress_tv)
    TextView progress_tv;
    @BindView(R.id.finish_frame_rl)
    RelativeLayout finishFrameRl;
    @BindView(R.id.upload_ll)
    LinearLayout UploadL;
    @BindView(R.id.finish_tv)
    TextView finishTv;
    @BindView(R.id.error_l)
    LinearLayout error_l;
    @BindView(R.id.countdown_iv)
    ImageView countdown_iv;
    @BindView(R.id.rankingView)
    TrainingActivityCommunityView rankingView;
    VideoData videoData;
    private String from;
    private String videoType;
    private String titleName;
    private String bodyPart;
    private Config config;
    private Camera camera;
    private Timer secondTimer, changeTime;
    private int videoSec;
    private MemberData currentMember;
    private GlobalCommunity gCommunity;

    /**
     * Where leaving the session returns to; it is resolved once from the from extra in initParam.
     */
    private enum fromPage {
        HistoryPage, MyFavoritePage, MainPage, CoursePage
    }

    private fromPage getFromPage;
    /**
     * currentPage is the 1-based ranking page on show. The two delays are the seconds a page stays
     * up: 10 for the wrap back to page 1 and 5 for each later page.
     */
    private int currentPage = 0, TopTenRankingDelayTime = 10, RankingDelayTime = 5;
    private boolean needAnimation = true;
    /**
     * page is the number of ranking pages of ten players each; player is the player count from the
     * intent, which defaults to 1.
     */
    private int page, player;
    private final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private String startTime = "";
    private Boolean isPlay = false, liveVideoOK = false;
    String timeStamp = String.valueOf(new Date().getTime());
    /**
     * Side length, in sp, of the countdown ring bitmap; it is raised to 260 on screens with a
     * density under 3.
     */
    private int MRA_sp = 240;
    /**
     * width200 and height35 hold sizes scaled from a 640 by 360 layout. videoTime is the video
     * length in seconds and is set by the tick loops.
     */
    private float width200 = 200, height35 = 35, videoTime;
    Boolean isliveVideo;
    private ArrayList<VideoData> videoDataList = new ArrayList<>();
    /**
     * Session id in Unix seconds, taken in initParam. Every player's history row, raw-data row and
     * CSV file name share it, and it is passed to the result screen.
     */
    private long trainingCode = -1;
    private boolean IsNoBluetooth = false, IsFullScreen = false;
    private CameraPreview cameraPreview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        MyVariable.InGamePage = true;
        config = Config.getInstance(this);
        // The full-screen setting picks the layout here; in initParam it also hides the system
        // bars and the ranking view.
        IsFullScreen = config.getDefault_full_screen();
        if (IsFullScreen) {
            setContentView(R.layout.activity_training_community_full);
        } else {
            setContentView(R.layout.activity_training_community);
        }
        ButterKnife.bind(this);
        MyVariable.NowActivity = this;
        // Reset so that SecondsThread keeps looping; the end message and onDestroy set it back to
        // true.
        GlobalCommunity.videoIsEnd = false;

        // Example: a screenWidth of 1280 at density 2 gives 1280 * 205 / 640 = 410; at density 3
        // or more it gives 400.
        if (Prac_density < 3.0F) {
            MRA_sp = 260;
            width200 = screenWidth * 205.0F / 640.0F;
        } else {
            width200 = screenWidth * 200.0F / 640.0F;
        }
        height35 = screenHeight * 35.0F / 360.0F;
        MemberDataDB memberDataDB = new MemberDataDB(getApplicationContext());
        currentMember = memberDataDB.getCurrentMember();
        memberDataDB.close();
        setPageName(pageName.TrainingActivityCommunity);
        // initParam must run before initSurfaceView. The video start and task start it schedules
        // are posted to the main thread, so liveVideoOK is already true when they run.
        initParam();
        initSurfaceView();
    }

    @Override
    protected void initParam() {
        startTime = null == startTime ? DATE_TIME_FORMAT.format(Calendar.getInstance().getTime()) : startTime;
        trainingCode = System.currentTimeMillis() / 1000;
        MyVariable.SpozStatus = 1;
        // The static community state is bound and reset first; rankingView and runSaveRecord later
        // read its bound-player list.
        GlobalCommunity.setActivity(this);
        GlobalCommunity.setInit();
        gCommunity = new GlobalCommunity();
        gCommunity.setStartGame();
        Intent intent = getIntent();
        player = intent.getIntExtra("player", 1);
        IsNoBluetooth = intent.getBooleanExtra("noBle", false);
        if (IsNoBluetooth) {
            page = 1;
            needAnimation = false;
            rankingView.setIsNoBluetooth();
        } else {
            // Pages hold ten players each. Example: 25 players gives 25 / 10 = 2, plus 1 for the
            // remainder, so page = 3 with animated page turns. Ten or fewer players fit on one
            // page with no animation, and with Bluetooth off there is always exactly one page.
            if (player <= 10) {
                page = 1;
                needAnimation = false;
            } else {
                needAnimation = true;
                page = player / 10;
                if (player % 10 != 0) {
                    page += 1;
                }
            }
        }
        currentPage = 1;
        rankingView.setPlayer(player);

        Global.clearBaseTrainingData();
        Global.setStartSensor();

        // The first entry of the list is the video that is played; the whole list is passed on to
        // the result screen.
        videoDataList = cast(intent.getSerializableExtra("data"));
        from = intent.getStringExtra("from");

        // historyAdapter and history both return to history and favorite returns to favorites.
        // Anything else goes to the daily task when one is open, otherwise to the main page.
        if (from.equals("historyAdapter") || from.equals("history")) {
            getFromPage = fromPage.HistoryPage;
        } else if (from.equals("favorite")) {
            getFromPage = fromPage.MyFavoritePage;
        } else {
            if (Parameter.IsOpenDailyTask())
                getFromPage = fromPage.CoursePage;
            else
                getFromPage = fromPage.MainPage;
        }

        videoType = intent.getStringExtra("videoType");
        titleName = intent.getStringExtra("titleName");
        bodyPart = intent.getStringExtra("bodyPart");
        videoData = videoDataList.get(0);
        // Shows the full length as the countdown's starting value before playback ticks.
        setDuration(videoData.getVideoTime());
        initVideoView(getVideoPathUri());

        VideoNameDB videoNameDB = new VideoNameDB(getApplicationContext());
        String language = BaseApplication.language;
        if (MyVariable.deBugMode)
            Log.d("測試1206", "TrainingLocalActivity language=" + language);
        // The title is looked up by video code in the app's current language.
        VideoName videoName = videoNameDB.getVideoName(videoData.getVideoCode(), language);

        musicTv.setText(videoName.getName());
        videoNameDB.close();
        rankingView.setData(GlobalCommunity.getBindPlayerData());

        // Start on ranking page 1, without animation.
        rankingView.setRanking(1, false);

        // With Bluetooth off, the first ranking refresh waits for 360 s of play instead of 10 s.
        if (IsNoBluetooth) {
            nextUpdateSec = 360;
        }
        if (IsFullScreen) {
            hideBottomUIMenu();
            rankingView.setVisibility(View.GONE);
        }
        startScoresTimer();
    }

    private void initSurfaceView() {

        // Both tick loops read this flag: while it is true, the session ends once one second or
        // less is left.
        liveVideoOK = true;

    }

    /**
     * 倒數繪製圖形部分
     */

    private void drawTimeArc() {
        // Nothing is drawn at full length. Example: videoTime 120 and duration 90 give (1 - 0.75)
        // * 360 = 90, a quarter of the ring darkened clockwise from twelve o'clock over the
        // colorPrimary base ring.
        if (duration == videoTime) {
            return;
        }
        int sec = (int) ((1 - (float) duration / videoTime) * 360);
        Paint paint = new Paint();
        paint.setAntiAlias(true); //抗鋸齒
        paint.setStrokeWidth(45);    //設置線條的粗細
        paint.setStyle(Paint.Style.STROKE);

        // A new bitmap is made on every tick, sized MRA_sp in pixels. The ring's box is 210 sp,
        // shifted 30 px from the corner, which keeps the 45 px stroke from being cut off at the
        // top and left.
        Bitmap srcBitmap = Bitmap.createBitmap(MRA_spTopx(this, MRA_sp), MRA_spTopx(this, MRA_sp), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(srcBitmap);
        RectF rectF = new RectF(0, 0, MRA_spTopx(this, 240 - 30), MRA_spTopx(this, 240 - 30));
        rectF.offset(30, 30);
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        canvas.drawArc(rectF, 0, 360, false, paint); //繪製底圓
        canvas.save();

        paint.setColor(0x40000000);
        canvas.drawArc(rectF, -90, sec, false, paint);
        canvas.save();

        countdown_iv.setImageDrawable(new BitmapDrawable(srcBitmap));
    }

    private void startScoresTimer() {
        // Every 100 ms while playing, adds 0.1 s to Global.VideoTime on the UI thread, so the
        // value counts played seconds. Pausing halts it and onDestroy cancels it; nextUpdateSec is
        // compared against this value.
        secondTimer = new Timer();
        secondTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isPlay) {
                            Global.VideoTime += 0.1f;
                        }
                    }
                });
            }
        }, 100, 100);
    }

    private void initVideoView(Uri uri) {
        // The controller is attached but hidden, so no on-screen playback controls appear.
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(uri);
        videoView.requestFocus();
        videoView.start();
        Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Game);
        mediaController.setVisibility(View.GONE);
        // On a playback error the game state pauses, this video type is flagged for re-download,
        // its group timestamp is stored as 0 and a cannot-play alert shows. Returning true marks
        // the error as handled, so VideoView does not call the completion listener.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Pause);
                MenuActivity.needReDownloadVideoType = videoType;
                GroupVideoTimestampData groupVideoTimestampData = new GroupVideoTimestampData();
                groupVideoTimestampData.setTimesTamps("0");
                groupVideoTimestampData.setVideoType(videoType);
                GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(TrainingActivityCommunity.this);
                groupVideoTimestampDataDB.insertData(groupVideoTimestampData);
                groupVideoTimestampDataDB.close();
                MyAlert.showCannotPlayAlert(TrainingActivityCommunity.this);
                if (MyVariable.deBugMode)
                    Log.d("video", "setOnErrorListener ");
                return true;
            }
        });
        // On a natural end, zeroing duration and setting playFinish let the task's loop exit and
        // send code 3, which shows the finish screen and saves the results.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                duration = 0;
                playFinish = true;
            }
        });

        startPlay();

        // This flag thread runs until GlobalCommunity.videoIsEnd turns true.
        new Thread(new SecondsThread()).start();

    }

    /**
     * Also used to resume: the pause icon toggles between stopPlay and startPlay.
     */
    private void startPlay() {
        isPlay = true;
        pauseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPlay) {
                    stopPlay();
                } else {
                    startPlay();
                }
            }
        });
        // After 100 ms the video resumes and the tick task starts. An AsyncTask can execute only
        // once, so the PENDING check stops a resume from starting it again, which would throw.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != videoView) {
                    videoView.start();
                    if (currentSecRunTask.getStatus() == AsyncTask.Status.PENDING) {
                        currentSecRunTask.execute(videoDataList.get(0));
                    }
                    Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Game);
                }
                pauseFrameLl.setVisibility(View.GONE);
            }
        }, 100);

        // Every start or resume schedules a BLE scan one second later, unless Bluetooth is off.
        setStartScan();
    }

    private void setStartScan() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!IsNoBluetooth) {
                    gCommunity.startScan();
                }
            }
        }, 1000);
    }

    private void stopPlay() {
        isPlay = false;
        if (null != videoView) {
            videoView.pause();
            Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Pause);
        }
        // The pause overlay appears only while time is left; after completion duration is 0 and no
        // overlay shows.
        if (duration > 0) {
            pauseFrameLl.setVisibility(View.VISIBLE);
            error_l.setVisibility(View.INVISIBLE);
        }
    }


    private void showFinishAnim() {
        // Scanning stops and the game state goes to Init before the end screen fades in over five
        // seconds. When the fade ends, the upload panel replaces the finish text. Saving starts at
        // once and does not wait for the fade.
        gCommunity.stopScan();
        finishFrameRl.setVisibility(View.VISIBLE);
        Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Init);
        if (MyVariable.deBugMode)
            Log.d("currentSecRun", "showFinishAnim");
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setFillEnabled(true);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(5000);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                finishFrameRl.setVisibility(View.VISIBLE);
                finishTv.setVisibility(View.VISIBLE);
                UploadL.setVisibility(View.GONE);
                if (MyVariable.deBugMode)
                    Log.d("currentSecRun", "onAnimationStart  finishFrameRl visibility state:" + finishFrameRl.getVisibility());
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                UploadL.setVisibility(View.VISIBLE);
                finishTv.setVisibility(View.GONE);
                if (MyVariable.deBugMode)
                    Log.d("currentSecRun", "onAnimationEnd");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        finishFrameRl.startAnimation(alphaAnimation);

        new Thread(new runSaveRecord()).start();

    }

    /**
     * Saves one history row and one raw-feature row per bound player, appends to the player's CSV
     * when allowed, asks ShareCommonAPI to sync this training code, then opens the result screen.
     * myHandler is built when showFinishAnim creates this object on the UI thread, so
     * goTrainingResult runs on that thread even though run() executes on a worker thread.
     */
    private class runSaveRecord implements Runnable {
        private Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                goTrainingResult();
            }
        };

        @Override
        public void run() {
            int videoCode = videoData.getVideoCode();
            int rating = videoData.getDifficulty();
            int videoTime = videoData.getVideoTime();
            HistoryDataDB historyDataDB = new HistoryDataDB(TrainingActivityCommunity.this);
            ThirtyAI_RawDataDB thirtyAI_rawDataDB = new ThirtyAI_RawDataDB(TrainingActivityCommunity.this);
            ArrayList<HistoryData> historyDataList = new ArrayList<>();
            ArrayList<ThirtyAI_RawData> listThirtyAIRawData = new ArrayList<ThirtyAI_RawData>();

            for (BindPlayerData bindPlayerData : GlobalCommunity.getBindPlayerData()) {
                ThirtyAI_RawData thirtyAI_rawData = new ThirtyAI_RawData();
                MemberData memberData = bindPlayerData.getMemberData();
                HistoryData historyData = new HistoryData();
                historyData.setMemberId(memberData.getId());
                historyData.setUpload(false);
                historyData.setTrainingCode(trainingCode);
                historyData.setVideoCode(videoCode);
                historyData.setRating(rating);
                historyData.setDuration(videoTime);
                historyData.setStartTime(startTime);
                historyData.setIsIndividual("1");
                historyData.setMaxGsensor(bindPlayerData.getMaxGsensor());
                historyData.setMaxGyroscope(bindPlayerData.getMaxGyroscope());
                historyData.setAvgGsensor(bindPlayerData.getAvgGsensor());
                historyData.setAvgGyroscope(bindPlayerData.getAvgGyroscope());
                // Percent correct out of Global.FeatureTimes, computed in float: 18 of 24 gives
                // 75.0. A zero count gives Infinity or NaN, not an exception.
                historyData.setCorrect(bindPlayerData.getCorrectTimes() * 100.0F / Global.FeatureTimes);
                historyData.setCalories(bindPlayerData.getPlayerCalories());
                historyData.setScore(bindPlayerData.getPlayerScore());
                historyData.setResultScore(bindPlayerData.getPlayerScore());
                historyData.setLivePath(null);
                historyData.setEndTime(null);
                historyData.setBody_parts(bodyPart);
                historyData.setLivePath("");
                historyDataDB.insertDataThirty(historyData);
                historyDataList.add(historyData);

                // The CSV copy is written only with storage permission; the database rows are
                // saved either way.
                if (getHaveReadWritePermissions()) {
                    writeCSVFile(historyData, bindPlayerData.getMemberData());
                }
                thirtyAI_rawData.setAccount(memberData.getAccount_Encode());
                thirtyAI_rawData.setMemberCode(memberData.getMemberCode_Encode());
                String json = bindPlayerData.getJsonString();
                thirtyAI_rawData.setFeatureRecords(json);
                thirtyAI_rawData.setBody_parts(bodyPart);
                // Name pattern is account_memberCode_trainingCode.csv, for example A_M_123.csv.
                thirtyAI_rawData.setFile_name(thirtyAI_rawData.getAccount() + "_" + thirtyAI_rawData.getMemberCode() + "_" + trainingCode + ".csv");
                thirtyAI_rawData.setTrainingCode(trainingCode);
                thirtyAI_rawData.setVideoCode(videoCode);
                listThirtyAIRawData.add(thirtyAI_rawData);
            }

            // All raw rows are inserted in one call after the loop, while history rows were
            // inserted one at a time inside it.
            thirtyAI_rawDataDB.insertMultipleData(listThirtyAIRawData);
            historyDataDB.close();
            // Both sync callbacks are empty. The result-screen message below is sent right after
            // this call returns, whatever the callbacks later report.
            ShareCommonAPI.synchronizeThirtyCommunity(TrainingActivityCommunity.this, trainingCode, new ShareCommonAPI.SynchronizeCallback() {

                @Override
                public void loadComplete() {

                }

                @Override
                public void onNetworkOrServerFailed() {

                }
            });
            Message msg = new Message();
            myHandler.sendMessage(msg);
        }

    }

    /**
     * Runs on the UI thread for code 5 and derives the whole seconds left. Example: videoTime 180
     * and a position of 45300 ms give 180 - 45 = 135, shown as 02:15, and the ring is redrawn.
     */
    private void onCurrentSecond() {
        videoSec = videoView.getCurrentPosition();
        long currentTime = videoView.getCurrentPosition() / 1000;
        duration = (int) videoTime - (int) currentTime;
        if (MyVariable.deBugMode)
            Log.d("測試1126", "onCurrentSecond=" + currentTime);
        if (MyVariable.deBugMode)
            Log.d("測試1126", "videoTime=" + videoTime);
        if (MyVariable.deBugMode)
            Log.d("測試1126", "duration=" + duration);
        setDuration(duration);
        drawTimeArc();
    }

    /**
     * Asks each bound player for six-axis data, 20 ms apart, on its own thread. A new thread
     * starts on every ranking message 0 or 1; with 10 players one pass takes about 200 ms.
     */
    private class UpdatePerSec implements Runnable {

        @Override
        public void run() {
            for (BindPlayerData bindPlayerData : GlobalCommunity.getBindPlayerData()) {
                bindPlayerData.getSixAxis();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setStartThreadUpdatePoint() {
        new Thread(new UpdatePerSec()).start();
    }


    @OnClick({R.id.play_tv, R.id.exit_tv, R.id.error_tv, R.id.finish_tv, R.id.pause_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.play_tv:
                // While a repair is running, clicks on play, exit and repair are ignored; pause
                // always works.
                if (reDownload)//多次點擊修復影片的時機
                    return;
                startPlay();
                break;
            case R.id.exit_tv:
                if (reDownload)
                    return;
                Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Init);
                if (MyVariable.deBugMode)
                    Log.d("測試1130", "exit_tv");
                if (MyVariable.deBugMode)
                    Log.d("測試1130", "from=" + from);
                // Forcing the end first makes setPlayFinish skip code 3, so exiting neither shows
                // the finish screen nor saves results. cancel(true) also interrupts the task's
                // sleep.
                if (currentSecRunTask.getIsPlayGame()) {
                    currentSecRunTask.setForcedEnd();
                    currentSecRunTask.cancel(true);
                }
                setVideoRelease();
                setLeaveTraining();
                break;
            case R.id.pause_iv:
                stopPlay();
                break;
            case R.id.error_tv:
                if (reDownload)
                    return;
                // Set before the dialog so repeated taps do not open more dialogs; No or a failed
                // download clears it again.
                reDownload = true;
                showDialog();
                break;
        }

    }

    @Override
    public void setBackPageClick() {
        if (reDownload)
            return;
        if (isPlay) {
            stopPlay();
        } else {
            setLeaveTraining();
        }
    }

    @Override
    public void setHomeWatcherClick() {
        Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Init);
        if (currentSecRunTask.getIsPlayGame()) {
            currentSecRunTask.setForcedEnd();
            currentSecRunTask.cancel(true);
        }
        setVideoRelease();
    }

    /**
     * CoursePage and MainPage both fall to goMain, which itself opens the daily task when one is
     * open.
     */
    private void setLeaveTraining() {
        switch (getFromPage) {
            case MyFavoritePage:
                goFavorite();
                break;
            case HistoryPage:
                goHistory();
                break;
            default:
                goMain();
                break;
        }
    }

    private boolean reDownload = false;

    /**
     * Yes shows a progress bar at 0% and starts the repair; progress comes back through
     * setUpdateSchedule.
     */
    private void showDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.video_fix_title)
                .setMessage(R.string.video_fix_msg)
                .setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reDownload = false;
                    }
                })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progress_p.setVisibility(View.VISIBLE);
                        progress_p.setMax(100);
                        progress_p.setProgress(0);
                        progress_tv.setText("0%");
                        reDownloadVideo();
                    }
                })
                .show();
    }

    /**
     * Clears the download manager table and this video's stored path, then downloads only this
     * video. If the path was not deleted, nothing is downloaded and the guard is cleared so the
     * user can try again.
     */
    private void reDownloadVideo() {
        final VideoDataDB videoDataDB = new VideoDataDB(this);
//     1. 清除下載管理資料
        videoDataDB.clearVideoDownloadManagerSQL();
//     2. 刪除資料video裡的path
        boolean hasDeletePath = videoDataDB.deleteVideoPath(videoData.getVideoCode(), videoType);
//     3. 重新下載資料
        if (hasDeletePath) {

            videoDataDB.setSpecifyDownload(videoData.getVideoCode(), videoType, new VideoDataDB.DownloadCallback() {
                @Override
                public void loadProgress(int progress) {
                }

                @Override
                public void loadComplete() {
                    if (MyVariable.deBugMode)
                        Log.d("videoAPI", "downloadAllVideo 完成, videoType: " + videoType);

                    if (MyVariable.deBugMode)
                        Log.d("DownloadTimeTest", "OnComplete");
                    // The record is reloaded so videoData carries the new path; UPDATE_FINISH
                    // itself changes no UI.
                    VideoData videoDataTemp = videoDataDB.getData(videoData.getVideoCode());
                    videoData = videoDataTemp;
                    Message msg1 = new Message();
                    msg1.arg1 = UPDATE_FINISH;
                    handlerUpdateSchedule.sendMessage(msg1);
                }

                @Override
                public void onDownloadFailed() {
                    if (MyVariable.deBugMode)
                        Log.d("videoAPI", "downloadAllVideo 失敗1, videoType: " + videoType);
                    reDownload = false;
                    Message msg1 = new Message();
                    msg1.arg1 = UPDATE_FAIL;
                    handlerUpdateSchedule.sendMessage(msg1);

                }

            });

        } else
            reDownload = false;

    }

    /**
     * Values of Message.arg1 for handlerUpdateSchedule; for UPDATE_SCHEDULE, Message.what holds
     * the percent done.
     */
    private final int UPDATE_SCHEDULE = 1, UPDATE_FINISH = 2, UPDATE_FAIL = 3;

    private Handler handlerUpdateSchedule = new Handler() {
        public void handleMessage(Message message) {
            int state = message.arg1;
            switch (state) {
                case UPDATE_SCHEDULE:
                    int percentage = message.what;
                    progress_tv.setText(percentage + "%");
                    progress_p.setProgress(percentage);

                    // At 100% the error bar hides. Three seconds later the video is released and
                    // the screen is left by the raw from value: only exactly history goes to
                    // history and favorite to favorites, while all other values go to goMain.
                    if (percentage == 100) {
                        if (MyVariable.deBugMode)
                            Log.d("DownloadTimeTest", "修正完成");
                        Toast.makeText(TrainingActivityCommunity.this, "修正完成，3秒後將回到歌單頁面", Toast.LENGTH_SHORT).show();
                        error_l.setVisibility(View.INVISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                setVideoRelease();
                                reDownload = false;
                                if (MyVariable.deBugMode)
                                    Log.d("DownloadTimeTest", "回到前一頁");
                                switch (from) {
                                    case "history":
                                        goHistory();
                                        break;
                                    case "favorite":
                                        goFavorite();
                                        break;
                                    default:
                                        goMain();
                                        break;
                                }
                            }
                        }, 3000);

                    }
                    break;
                case UPDATE_FINISH:
                    break;
                case UPDATE_FAIL:
                    Toast.makeText(TrainingActivityCommunity.this, "下載失敗", Toast.LENGTH_SHORT).show();
                    break;
            }

        }

    };

    @Override
    public void setUpdateSchedule(final int pos, String title) {
        Message msg = new Message();
        msg.what = pos;
        msg.arg1 = UPDATE_SCHEDULE;
        handlerUpdateSchedule.sendMessage(msg);
    }


    /**
     * Keeps one CSV per member, keyed by area name plus name. If no language is stored for that
     * key, or the stored one differs from the app language, the new language is saved and the file
     * is deleted and rebuilt. The newest record is then appended.
     */
    private void writeCSVFile(HistoryData historyData, MemberData memberData) {
        CSVFile csvFile = new CSVFile();
        csvFile.setActivity(this);
        csvFile.setContext(this);
        Config config = Config.getInstance(this);
        String account_id_key = memberData.getAreaName_Decode() + memberData.getName_Decode();
        String language = getString(R.string.language);
        String nowUser = config.getNowUser(account_id_key);
        if (nowUser.contentEquals("") || !nowUser.contentEquals(language)) {
            config.setNowUser(account_id_key, language);
            csvFile.deleteItem(memberData.getMemberId(), memberData.getName_Decode(), memberData.getAreaName_Decode());
        }
        if (!csvFile.lookForFile(memberData.getMemberId(), memberData.getName_Decode(), memberData.getAreaName_Decode())) {
            csvFile.buildFile(memberData.getMemberId(), memberData.getName_Decode(), memberData);
        }

        csvFile.writeNewestRecord(memberData.getMemberId(), memberData.getName_Decode(), memberData.getAreaName_Decode(), historyData);
    }

    private Uri getVideoPathUri() {
        // These five names ship as raw resources and play from inside the app; any other path is a
        // file in the app's internal files directory.
        List<String> videoList = Arrays.asList(new String[]{"video_100", "video_101", "video_204", "video_302", "video_400"});
        Uri uri = null;
        if (videoList.contains(videoData.getVideoPath())) {
            int fileName = AppHelper.getResId(videoData.getVideoPath(), R.raw.class);
            uri = Uri.parse("android.resource://" + this.getPackageName() + "/raw/" + fileName);
        } else {
            String videoPathTemp = getApplicationContext().getFilesDir().getAbsolutePath() + "/" + videoData.getVideoPath();
            uri = Uri.fromFile(new File(videoPathTemp));
        }

        return uri;
    }

    /**
     * Example: 135 gives 02:15; 59 gives 00:59.
     */
    private void setDuration(int timeNum) {
        int s = timeNum % 60;
        int m = timeNum / 60;
        countdownTv.setText(String.format(Locale.getDefault(), "%02d:%02d", m, s));
    }

    /**
     * Seconds left, recomputed on each tick; the starting 110 applies only until the first tick.
     */
    private int duration = 110;

    /**
     * Each exit clears the in-game flag, stops scanning and releases the community state, then
     * starts the next activity and finishes this one.
     */
    private void goMain() {
        MyVariable.InGamePage = false;
        gCommunity.stopScan();
        GlobalCommunity.setReleaseSpace();
        // While a daily task runs, it is marked as paused midway and the task screen opens with
        // STOP.
        if (Parameter.IsOpenDailyTask()) {
            Parameter.MidwayPause();
            Intent dailyTask = new Intent(this, DailyTask.class);
            dailyTask.putExtra("Daily", Parameter.DailyState.STOP);
            startActivity(dailyTask);
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("videoType", videoType);
            intent.putExtra("titleName", titleName);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(intent);
            finish();
        }

    }

    private void goFavorite() {
        MyVariable.InGamePage = false;
        gCommunity.stopScan();
        GlobalCommunity.setReleaseSpace();
        Intent intent = new Intent(this, FavoriteActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    private void goHistory() {
        MyVariable.InGamePage = false;
        gCommunity.stopScan();
        GlobalCommunity.setReleaseSpace();
        Intent intent = new Intent(this, HistoryActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();

    }


    /**
     * Resets the shared play clock so the next session starts at 0. It then passes the video list,
     * origin, Bluetooth flag and training code so the result screen can load this session's rows.
     */
    private void goTrainingResult() {
        MyVariable.InGamePage = false;
        if (MyVariable.deBugMode) Log.d("currentSecRun", "goTrainingResult");
        Global.VideoTime = 0;
        gCommunity.stopScan();
        setVideoRelease();
        Intent intent = new Intent(this, TrainingResultActivityCommunity.class);
        intent.putExtra("data", videoDataList);
        intent.putExtra("from", from);
        intent.putExtra("videoType", videoType);
        intent.putExtra("titleName", titleName);
        intent.putExtra("noBle", IsNoBluetooth);
        intent.putExtra("trainCode", trainingCode);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();

    }

    @Override
    public void UpdateScanFinish() {
        gCommunity.startScan();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        ContextWrapper wrapper = new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        };

        super.attachBaseContext(wrapper);
    }

    /**
     * Listeners are removed so a late error or completion callback cannot show the alert or end
     * the session after release.
     */
    private void setVideoRelease() {
        videoView.pause();
        videoView.stopPlayback();
        videoView.setOnErrorListener(null);
        videoView.setOnPreparedListener(null);
        videoView.setOnCompletionListener(null);
    }

    @Override
    protected void onDestroy() {
        if (null != videoView) {
            videoView.suspend();
            videoView = null;
        }
        super.onDestroy();
        if (currentSecRunTask.getIsPlayGame()) {
            currentSecRunTask.setForcedEnd();
            currentSecRunTask.cancel(true);
        }
        if (null != secondTimer) {
            secondTimer.cancel();
            secondTimer = null;
        }
        GlobalCommunity.videoIsEnd = true;
        rankingView.setRelease();
        gCommunity.setEndGame();
        gCommunity.stopScan();

    }

    /**
     * Created with the activity and executed only once, on the first start.
     */
    currentSecRunTask currentSecRunTask = new currentSecRunTask();

    /**
     * Background tick loop. While not finished it sleeps 1 s per pass and, only while playing,
     * sends code 5 and then either a page turn (0) or a refresh (1) as Global.VideoTime crosses
     * nextUpdateSec. Example with page 3: at 10 s it shows page 2 until 15 s, then page 3 until 20
     * s, then page 1 until 30 s.
     */
    private class currentSecRunTask extends AsyncTask<VideoData, Integer, Boolean> {
        private Message message = new Message();
        private boolean IsPlayGame = false;
        private boolean ForcedEnd = false;

        @Override
        protected Boolean doInBackground(VideoData... dataList) {
            videoTime = dataList[0].getVideoTime();
            IsPlayGame = true;
            while (!playFinish) {
                if (isPlay) {
                    message = new Message();
                    message.what = 5;
                    updateUserView.sendMessage(message);

                    // Ends at one second or less left without waiting for onCompletion; playFinish
                    // then stops the loop.
                    if (!playFinish && (duration > 1 || !liveVideoOK)) {
                        if (Global.VideoTime >= nextUpdateSec) {
                            if (currentPage + 1 > page) {
                                currentPage = 1;
                                nextUpdateSec = (int) Global.VideoTime + TopTenRankingDelayTime;
                            } else {
                                currentPage++;
                                nextUpdateSec = (int) Global.VideoTime + RankingDelayTime;
                            }
                            message = new Message();
                            message.what = 0;
                            updateUserView.sendMessage(message);
                        } else {
                            if (Global.VideoTime != 0) {
                                message = new Message();
                                message.what = 1;
                                updateUserView.sendMessage(message);
                            }
                            if (MyVariable.deBugMode)
                                Log.d("SHOW_", "SEC:" + Global.VideoTime);
                        }
                    } else {
                        playFinish = true;
                        if (MyVariable.deBugMode)
                            Log.d("currentSecRun", "time out end");
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Sends code 3 unless the end was forced by exit, home or destroy.
            setPlayFinish();
            return playFinish;
        }

        protected boolean getIsPlayGame() {
            return IsPlayGame;
        }

        /**
         * Also sets playFinish, so the loop exits on its next pass.
         */
        protected void setForcedEnd() {
            ForcedEnd = true;
            playFinish = true;
        }

        protected void setPlayFinish() {
            IsPlayGame = false;
            if (!ForcedEnd) {
                message = new Message();
                message.what = 3;
                updateUserView.sendMessage(message);
            }
        }
    }

    @Override
    protected void onPause() {
        // Only the Handler-based tick runnable is removed here. The AsyncTask keeps running but
        // sends nothing once onStop clears isPlay.
        currentSecHandler.removeCallbacks(currentSecRun);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen pauses playback and the play clock; a play click resumes them.
        stopPlay();
    }

    private boolean playFinish = false;
    /**
     * The Global.VideoTime, in seconds, at which the ranking page next turns.
     * TopTenRankingDelayTime is declared earlier in the class, so it is already 10 here.
     */
    private int nextUpdateSec = TopTenRankingDelayTime;
    Handler currentSecHandler = new Handler();

    /**
     * Main-thread form of the task's tick. It sends code 5, and ends with code 3 when finished or
     * at one second left. Otherwise it turns or refreshes the ranking page and reposts itself
     * every second.
     */
    Runnable currentSecRun = new Runnable() {

        Message message = new Message();

        @Override
        public void run() {
            videoTime = videoDataList.get(0).getVideoTime();
            message = new Message();
            message.what = 5;
            updateUserView.sendMessage(message);
            if (MyVariable.deBugMode)
                Log.d("currentSecRun", "sec:" + Global.VideoTime + "    duration:" + duration);
            if (playFinish || (duration <= 1 && liveVideoOK)) {
                if (MyVariable.deBugMode)
                    Log.d("currentSecRun", "time out end");
                message = new Message();
                message.what = 3;
                updateUserView.sendMessage(message);
                currentSecHandler.removeCallbacks(currentSecRun);
                return;
            }
            if (Global.VideoTime >= nextUpdateSec) {
                if (currentPage + 1 > page) {
                    currentPage = 1;
                    nextUpdateSec = (int) Global.VideoTime + TopTenRankingDelayTime;
                } else {
                    currentPage++;
                    nextUpdateSec = (int) Global.VideoTime + RankingDelayTime;
                }
                message = new Message();
                message.what = 0;
                updateUserView.sendMessage(message);
            } else {
                if (Global.VideoTime != 0) {
                    message = new Message();
                    message.what = 1;
                    updateUserView.sendMessage(message);
                }
                if (MyVariable.deBugMode)
                    Log.d("SHOW_", "SEC:" + Global.VideoTime);
            }
            currentSecHandler.postDelayed(currentSecRun, 1000);
        }
    };

    /**
     * Runs on the main thread and carries out the codes sent by both tick loops.
     */
    private Handler updateUserView = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    if (MyVariable.deBugMode)
                        Log.d("RANLING_", "state:" + rankingView.getLastItemIsZero());
                    // When rankingView's last item is zero, the rotation jumps back to page 1,
                    // animated only when coming from beyond page 2.
                    if (!rankingView.getLastItemIsZero()) {
                        rankingView.setRanking(currentPage, needAnimation);
                    } else {
                        if (currentPage > 2) {
                            currentPage = 1;
                            rankingView.setRanking(currentPage, needAnimation);
                        } else {
                            currentPage = 1;
                            rankingView.setRanking(currentPage, false);
                        }
                    }
                    setStartThreadUpdatePoint();
                    break;
                case 1:
                    rankingView.setUpdateRanking(currentPage);
                    setStartThreadUpdatePoint();
                    break;
                case 3:
                    GlobalCommunity.videoIsEnd = true;
                    showFinishAnim();
                    break;
                case 5:
                    onCurrentSecond();
                    break;

            }
            // After a page turn or refresh, the sorted player list is pushed to the view unless
            // the community state is locked.
            if ((message.what == 0 || message.what == 1) && !gCommunity.getIsLock())
                rankingView.setData(gCommunity.getSort());
        }
    };

    protected void hideBottomUIMenu() {
        // From API 19 on, immersive sticky mode hides the status and navigation bars, which
        // reappear only briefly on a swipe.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Every 1.1 s while playing, sets GlobalCommunity.callClearScanBle. It keeps looping while
     * paused and exits once videoIsEnd is true.
     */
    public class SecondsThread implements Runnable {
        @Override
        public void run() {
            while (!GlobalCommunity.videoIsEnd) {
                try {
                    Thread.sleep(1100);
                    if (isPlay) {
                        GlobalCommunity.callClearScanBle = true;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }

}
