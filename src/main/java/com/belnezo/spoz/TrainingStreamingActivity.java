/*
 * Runs one streamed workout: the first VideoData's URL plays in the ijk-based StreamingPlayerView
 * while up to four sensor BaseProtocol objects from Global report detected actions by MAC address.
 * Each detection adds a graded score to that device's running total and redraws the player's text,
 * bar and effect image. A one-second timer adds calories and a 100 ms timer advances
 * Global.VideoTime, both only while isPlay is true. The self-reposting currentSecRun counts down
 * remaining seconds; at the end, showFinishAnim saves the HistoryData, starts income uploads and
 * opens the result screen. ButterKnife binding, initParam and initSurfaceView must run in that
 * order.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.adapter.VideoListener;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.IncomeTypeDetailData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.SettingData;
import com.belnezo.spoz.data.ThirtyAI_RawData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.data.XyzData;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.IncomeTypeDetailDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.ThirtyAI_RawDataDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.helper.AppHelper;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.library.PrepareTrainingRelativeLayout;
import com.belnezo.spoz.protocol.ActionDetection;
import com.belnezo.spoz.protocol.BaseProtocol;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.protocol.SPOZProtocol;
import com.belnezo.spoz.view.CameraPreview;
import com.belnezo.spoz.view.StreamingPlayerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Plays a streamed training video while up to four sensor players score moves, tracks calories,
 * and saves and uploads the workout when the countdown reaches the end or the stream ends.
 */
public class TrainingStreamingActivity extends BaseActivity implements VideoListener {

    private static final String TAG = TrainingLocalActivity.class.getSimpleName();
    @BindView(R.id.exit_tv)
    TextView exit_tv;
    @BindView(R.id.music_tv)
    TextView musicTv;

    /**
     * Per-player panels for orders 1 to 4; initPlayerWindow hides the unused ones and shifts the
     * rest toward p4's slot.
     */
    @BindView(R.id.p1training_rl)
    RelativeLayout p1training_rl;
    @BindView(R.id.p2training_rl)
    RelativeLayout p2training_rl;
    @BindView(R.id.p3training_rl)
    RelativeLayout p3training_rl;
    @BindView(R.id.p4training_rl)
    RelativeLayout p4training_rl;
    /**
     * Dark overlays that SetConnectStatus shows while a player's device is disconnected and hides
     * on reconnect.
     */
    @BindView(R.id.p1black_iv)
    ImageView p1black_iv;
    @BindView(R.id.p2black_iv)
    ImageView p2black_iv;
    @BindView(R.id.p3black_iv)
    ImageView p3black_iv;
    @BindView(R.id.p4black_iv)
    ImageView p4black_iv;
    /**
     * updatePlayerScore writes the running score here, and getTotalScores parses all four texts
     * back with Integer.valueOf, hidden panels included, so each must always hold an integer
     * string.
     */
    @BindView(R.id.p1score_tv)
    TextView p1score_tv;
    @BindView(R.id.p2score_tv)
    TextView p2score_tv;
    @BindView(R.id.p3score_tv)
    TextView p3score_tv;
    @BindView(R.id.p4score_tv)
    TextView p4score_tv;
    /**
     * Each holds a bar bitmap that drawScore redraws; the bar is full at 400 points.
     */
    @BindView(R.id.p1score_iv)
    ImageView p1score_iv;
    @BindView(R.id.p2score_iv)
    ImageView p2score_iv;
    @BindView(R.id.p3score_iv)
    ImageView p3score_iv;
    @BindView(R.id.p4score_iv)
    ImageView p4score_iv;
    /**
     * Calorie text per player, written with one decimal by calCalories.
     */
    @BindView(R.id.p1cal_tv)
    TextView p1cal_tv;
    @BindView(R.id.p2cal_tv)
    TextView p2cal_tv;
    @BindView(R.id.p3cal_tv)
    TextView p3cal_tv;
    @BindView(R.id.p4cal_tv)
    TextView p4cal_tv;
    @BindView(R.id.finish_tv)
    TextView finishTv;
    /**
     * Grade image shown by setPlayerEffect; a new one starts only when the previous zoom animation
     * has ended.
     */
    @BindView(R.id.effectWord)
    ImageView effectWord;
    @BindView(R.id.countdown_tv)
    TextView countdownTv;
    @BindView(R.id.pause_iv)
    ImageView pauseIv;
    /**
     * Pause overlay: stopPlay shows it only while time remains, and startPlay hides it.
     */
    @BindView(R.id.pause_frame_ll)
    LinearLayout pauseFrameLl;
    @BindView(R.id.finish_frame_rl)
    RelativeLayout finishFrameRl;
    @BindView(R.id.play_tv)
    TextView play_tv;
    /**
     * Countdown ring image, rebuilt each second by drawTimeArc.
     */
    @BindView(R.id.countdown_iv)
    ImageView countdown_iv;
    /**
     * trainingStatusIv and statusCircleIv are animated only from the test_click handler.
     */
    @BindView(R.id.training_status_iv)
    ImageView trainingStatusIv;
    @BindView(R.id.status_circle_iv)
    ImageView statusCircleIv;
    @BindView(R.id.transparent_rl)
    RelativeLayout transparentRl;
    /**
     * Buffering overlay, toggled by onInfo between the player's buffering start and end events.
     */
    @BindView(R.id.buffering_ll)
    LinearLayout buffering_ll;
    private String titleName;
    /**
     * Number of players, from the "player" extra with default 1. It bounds the loops over orders 1
     * to player, picks the panel layout and chooses the result screen. It is expected to be 1 to
     * 4, because cal and the calorie views have slots only up to order 4.
     */
    private int player;
    // 前一個Activity傳過來的資料。
    private ArrayList<VideoData> videoDataList = new ArrayList<>();
    /**
     * Name of the screen that opened this one. The exit, back and cancel paths switch on it, and a
     * switch on a null String throws NullPointerException.
     */
    private String from;
    private int gotScores;
    /**
     * Player 1's detection count, copied from its protocol in setPlayerScore and turned into a
     * percentage of Global.FeatureTimes when the record is saved.
     */
    private int correct;
    /**
     * Side length, in sp, of the countdown ring bitmap; onCreate raises it to 260 on screens with
     * density below 3.0.
     */
    private int MRA_sp = 240;
    /**
     * Remaining seconds (videoTime minus the player position), recomputed each tick by
     * onCurrentSecond. It starts at 0, so stopPlay before the first tick leaves the pause frame
     * hidden. A value of 1 or less ends the session.
     */
    private int duration;
    /**
     * Calories by player order. Index 0 is never written, so order can index directly and
     * getTotalAvgCalories sums indexes 1 to player.
     */
    private float[] cal = {0, 0, 0, 0, 0};
    /**
     * Both timers are created in startScoresTimer and cancelled in onDestroy; their tasks hop to
     * the UI thread and act only while isPlay is true.
     */
    private Timer scoresTimer;
    private Timer secondTimer;
    /**
     * Built once in initScoreAnim and reset before each replay.
     */
    private ScaleAnimation ballScaleStartAnimation;
    private ScaleAnimation ballScaleEndAnimation;
    private AnimationSet scaleAnimationSet;
    private AnimationSet circleAnimationSet;
    private MediaPlayer myMediaPlayer;
    @BindView(R.id.streamingPlayer)
    StreamingPlayerView streamingPlayer;// ijkPlayer 播放器
    /**
     * Playback flag that gates scoring, calories and the Global.VideoTime clock. startPlay,
     * currentSecRun and the countdown finish set it; stopPlay clears it.
     */
    private Boolean isPlay = false;

    /**
     * videoType and titleName are only forwarded to the intents of the next screens.
     */
    private String videoType;
    /**
     * Total video length in seconds, reloaded from the first VideoData at every tick;
     * onCurrentSecond and drawTimeArc measure progress against it.
     */
    private float videoTime;
    /**
     * Member setting read in initSurfaceView; true opens a camera and records during the workout.
     */
    Boolean isliveVideo;
    /**
     * Becomes true once recording has started, or at once when no recording is made. The countdown
     * end waits on it; a finished stream does not.
     */
    private Boolean liveVideoOK = false;
    /**
     * Fixed when the activity object is created. It is passed to CameraPreview and also forms the
     * saved livePath "<timeStamp>.mp4".
     */
    String timeStamp = String.valueOf((new Date()).getTime());
    private Camera camera;
    @BindView(R.id.webCamSurface)
    FrameLayout frameLayout; // webCam視窗外部框架
    @BindView(R.id.webCamLinearLayout)
    LinearLayout webCamLl;//webCam視窗
    private CameraPreview cameraPreview;
    private View itemView;
    private String bodyPart;
    /**
     * Set only on TOP or OTT builds; setBackPageClick checks it for null.
     */
    private PrepareTrainingRelativeLayout prepareTraining;
    /**
     * Package-private because AreaIncomeSyncCallback reads its video code. initParam fills the
     * fixed fields with placeholders such as training code -1, and saveWorkoutRecord adds the
     * results.
     */
    HistoryData historyData;
    VideoData videoData;
    /**
     * Full bar width, scaled from a 640-wide reference in onCreate and later passed to MRA_spTopx
     * as sp.
     */
    private float width200 = 200f;
    /**
     * Bar height, scaled from a 360-high reference in onCreate.
     */
    private float height35 = 35f;
    /**
     * Set by onCompletion; the next tick then ends the session without waiting for liveVideoOK.
     */
    private boolean PlayOnCompletion = false;
    private boolean btnBackButtonFocus = false;
    // 倒數計時過程
    private boolean InCountDown = true;
    private MemberData currentMember;
    @BindView(R.id.error_l)
    LinearLayout error_l;


    /**
     * Created while the activity is constructed on the main thread, so posted ticks run there.
     */
    Handler currentSecHandler = new Handler();
    /**
     * One tick per second: it refreshes videoTime, updates the countdown and then either ends the
     * session or reposts itself. startPlay and the countdown finish call run() directly, which
     * ticks at once and also schedules the next tick. stopPlay and onPause remove pending ticks.
     */
    Runnable currentSecRun = new Runnable() {
        public void run() {

            videoTime = videoDataList.get(0).getVideoTime();
            isPlay = true;
            // This replaces the listener ButterKnife set on pause_iv. From the first tick on, a
            // click toggles stopPlay and startPlay instead of going through onViewClicked and its
            // autoPalyVideo check.
            pauseIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPlay) {
                        stopPlay();

                    } else {
                        startPlay();
                    }
                }
            });
            // On the UI thread runOnUiThread runs the block at once, so duration is fresh before
            // the end check below.
            TrainingStreamingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 每秒執行
                    onCurrentSecond();

                }
            });

            // 目前播放秒數 播畢時間距離1秒
            if ((duration <= 1 && liveVideoOK)
                    || PlayOnCompletion) {

                // Removing pending ticks stops the chain, so showFinishAnim is started from this
                // tick alone.
                currentSecHandler.removeCallbacks(currentSecRun);
                showFinishAnim();
            } else {
                currentSecHandler.postDelayed(this, 1000);
            }

        }
    };

    /**
     * Set once the countdown starts playback; while it is true, onViewClicked ignores pause_iv
     * clicks.
     */
    private boolean autoPalyVideo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyVariable.NowActivity = this;
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_training_streaming);

        // Example: on a 1920-wide screen with density 3.0 the bar width is 1920 × 200 / 640 = 600.
        // Below density 3.0 it uses 205 / 640 and the ring bitmap grows to 260 sp.
        if (Prac_density < 3.0f) {
            MRA_sp = 260;
            width200 = (float) ((screenWidth * 205f) / 640);
        } else {
            width200 = (float) ((screenWidth * 200f) / 640);
        }
        // Example: a 1080-high screen gives 1080 × 35 / 360 = 105.
        height35 = (float) ((screenHeight * 35f) / 360);
        // Binding must come before initParam, which reads musicTv, countdownTv and
        // streamingPlayer.
        ButterKnife.bind(TrainingStreamingActivity.this);
        setPageName(pageName.TrainingLocalActivity);
        initParam();

        // Needs currentMember and videoDataList, which initParam sets.
        initSurfaceView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing here also shows the pause frame when time remains, so the user comes back to a
        // paused workout.
        stopPlay();
    }

    @Override
    protected void onDestroy() {
        // The player is stopped and released before super.onDestroy, and the timers are cancelled
        // so no more tasks post to this activity.
        if (streamingPlayer != null) {
            // ijkPlayerView 停止播放
            streamingPlayer.stop();

            // ijkPlayerView 释放资源
            streamingPlayer.release();
        }

        super.onDestroy();

        if (scoresTimer != null) {
            scoresTimer.cancel();
            scoresTimer = null;
        }
        if (secondTimer != null) {
            secondTimer.cancel();
            secondTimer = null;
        }
        MyAlert.closeAlertDialog();
    }

    @Override
    protected void initParam() {
        // Resets the shared training data in Global before this session starts collecting.
        Global.clearBaseTrainingData();
        // Training state before the sensors start, so the glove streams mixed actions at the
        // training rate instead of the pairing touch mode BluetoothActivity left.
        MyVariable.SpozStatus = 2;
        Global.setStartSensor();
        //取出Local DB的目前會員
        MemberDataDB memberDataDB = new MemberDataDB(getApplicationContext());
        // currentMember must exist: historyData, the calorie weight, the settings lookup and the
        // income uploads all read it.
        currentMember = memberDataDB.getCurrentMember();
        memberDataDB.close();

        Intent getDataIntent = getIntent();
        videoDataList = (ArrayList<VideoData>) TrainingStreamingActivity.this.cast(getDataIntent.getSerializableExtra("data"));
        from = getDataIntent.getStringExtra("from");
        videoType = getDataIntent.getStringExtra("videoType");
        titleName = getDataIntent.getStringExtra("titleName");
        player = getIntent().getIntExtra("player", 1);
        bodyPart = getDataIntent.getStringExtra("bodyPart");

        // Only index 0 of the list is used anywhere here; an empty list throws
        // IndexOutOfBoundsException.
        videoData = videoDataList.get(0);
        Uri videoInfo = Uri.parse(videoData.getTOPPlayUrl());
        if (MyVariable.deBugMode) {
            Log.d("TrainingStreaming", videoInfo.toString());
        }

        // 初始化IJKPlayer
        initPlayer(videoInfo.toString());

        // The record starts unsent, with training code -1 and no start time; saveWorkoutRecord
        // fills in scores, calories and sensor data.
        historyData = new HistoryData();

        historyData.setMemberId(currentMember.getId());
        historyData.setUpload(false);
        historyData.setTrainingCode(-1);
        historyData.setVideoCode(videoData.getVideoCode());
        historyData.setRating(videoData.getDifficulty());
        historyData.setDuration(videoData.getVideoTime());
        historyData.setStartTime(null);
        historyData.setBody_parts(bodyPart);

        // Shows the full length before playback, e.g. 185 seconds as "03:05".
        setDuration(videoData.getVideoTime());
        initScoreAnim();
        // Both timers start now but do nothing until isPlay turns true.
        startScoresTimer();
        initPlayerWindow();
        VideoNameDB videoNameDB = new VideoNameDB(getApplicationContext());
        String language = BaseApplication.language;
        if (MyVariable.deBugMode) {
            Log.d("測試1206", "TrainingLocalActivity language=" + language);
        }

        // A name row must exist for this video code and the app language, because its getName is
        // called directly.
        VideoName videoName = videoNameDB.getVideoName(videoData.getVideoCode(), language);

        musicTv.setText(videoName.getName());
        // Routes every protocol's action detections to setPlayerScore.
        replaceDataListener();
        // Passing null still makes the overlay clickable, so it swallows taps without doing
        // anything.
        transparentRl.setOnClickListener(null);

        // 開始 檢查藍芽連線
        startCheckBLETimer();

        itemView = findViewById(R.id.prepare_ll);
        // Only TOP and OTT builds run the prepare countdown. Elsewhere no finish listener is
        // attached, so InCountDown keeps its initial true and scoring waits for startPlay.
        if (Global.IsTOP ||Global.IsOTT){

            PrepareTrainingRelativeLayout prepareTrainingRelativeLayout = new PrepareTrainingRelativeLayout(TrainingStreamingActivity.this, itemView);

            // onFinish starts playback and onCancel leaves the screen.
            prepareTrainingRelativeLayout.setOnPrepareFinishListener(prepareFinishListener);
            prepareTrainingRelativeLayout.setRequestFocus();
            prepareTraining = prepareTrainingRelativeLayout;
        }else {
            itemView.setVisibility(View.GONE);
        }
    }

    // 初始化Player所有參數
    private void initPlayer(String videoInfo) {
        //見VideoListener， 繼承IMediaPlayer.OnXXXXListener
        streamingPlayer.setVideoListener(TrainingStreamingActivity.this);
        // Hardware decoding is enabled only when debug mode is on.
        streamingPlayer.setEnableMediaCodec(MyVariable.deBugMode);
        streamingPlayer.setPath(videoInfo);

        // If loading fails the user sees a toast and the screen has no video, while the timers and
        // sensors keep running.
        try {
            streamingPlayer.load();
        } catch (IOException e) {
            Toast.makeText(TrainingStreamingActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
        }

    }

    // 3秒後檢查一次裝置連線
    private void startCheckBLETimer() {
        //延遲3秒執行
        final Timer timer = new Timer();
        // The first run comes after 3 s. cancel() inside the Runnable resolves to the enclosing
        // TimerTask, so the one-second repeats stop once the first check has reached the UI
        // thread.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                TrainingStreamingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CheckAutoConnect();
                        cancel();
                    }
                });
            }
        }, 3 * 1000, 1 * 1000);
    }

    /**
     * Reconnects player devices that have dropped, in order 1 to player.
     */
    private void CheckAutoConnect() {
        BaseProtocol baseProtocol;
        for (int order = 1; order <= player; order++) {
            baseProtocol = Global.getBaseProtocolByOrder(order);
            // 無裝置則離開CheckAutoConnect
            if (baseProtocol == null) return;
            if (!baseProtocol.isConnected()) {
                // Reconnects to the MAC address the protocol already holds.
                baseProtocol.connect(baseProtocol.getMacAddress(), 1);
            }
        }
    }

    /**
     * Installs this screen's listener on every protocol in Global.baseProtocolList, not only on
     * orders up to player.
     */
    private void replaceDataListener() {
        for (int i = 0; i < Global.baseProtocolList.size(); i++) {
            Global.baseProtocolList.get(i).setSPOZOnDataResponseListener(new SPOZProtocol.OnDataResponseListener() {
                @Override
                public void onReadActionDetect(int codeValue, String macAddress) {
                    if (MyVariable.deBugMode) {
                        Log.d(TAG, "0520-1 onReadActionDetect mac=" + macAddress);
                    }
                    // Detections while paused or during the countdown are dropped, not queued.
                    if (isPlay) {
                        setPlayerScore(codeValue, macAddress);
                    }
                }

                @Override
                public void onPairAction(int pairStatus, String macAddress, int pairMode) {
                    if (MyVariable.deBugMode) {
                        Log.d(TAG, "0520-1 onPairAction mac=" + macAddress);
                    }
                }
            });
        }
    }

    /**
     * Moves the used panels into the last slots: one player takes p4's place, two take p3 and p4,
     * and three take p2 to p4. With four players, or any other count, nothing moves.
     */
    private void initPlayerWindow() {
        switch (player) {
            case 1: {
                p1training_rl.setLeft(p4training_rl.getLeft());
                p1training_rl.setTop(p4training_rl.getTop());
                p2training_rl.setVisibility(View.GONE);
                p3training_rl.setVisibility(View.GONE);
                p4training_rl.setVisibility(View.GONE);
                break;
            }
            case 2: {
                p1training_rl.setLeft(p3training_rl.getLeft());
                p1training_rl.setTop(p3training_rl.getTop());
                p2training_rl.setLeft(p4training_rl.getLeft());
                p2training_rl.setTop(p4training_rl.getTop());
                p3training_rl.setVisibility(View.GONE);
                p4training_rl.setVisibility(View.GONE);
                break;
            }
            case 3: {
                p1training_rl.setLeft(p2training_rl.getLeft());
                p1training_rl.setTop(p2training_rl.getTop());

                p2training_rl.setLeft(p3training_rl.getLeft());
                p2training_rl.setTop(p3training_rl.getTop());

                p3training_rl.setLeft(p4training_rl.getLeft());
                p3training_rl.setTop(p4training_rl.getTop());
                p4training_rl.setVisibility(View.GONE);
                break;
            }
        }
        int width = p1training_rl.getWidth();
        if (MyVariable.deBugMode) {
            Log.i("Pipa", "Width:" + width);
        }
    }



    // 顯示剩餘秒數(畫圖)
    private void drawTimeArc() {
        // No progress yet: duration still equals the full length, so the ring is left as it is.
        if (duration == videoTime) return;
        int datatimes = duration;
        // Example: videoTime 200 and duration 150 give 1 - 0.75 = 0.25 of the circle, so angle 90.
        // datatimes is promoted to float, so the division is not truncated.
        int angle = (int) (360 * (1 - datatimes / videoTime));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(getResources().getDimension(R.dimen.stroke_width));
        paint.setStyle(Paint.Style.STROKE);
        // A new bitmap is made every second, MRA_sp square after conversion to pixels.
        Bitmap bitmap = Bitmap.createBitmap(MRA_spTopx(this, MRA_sp), MRA_spTopx(this, MRA_sp), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        final RectF rectF = new RectF(
                0,
                0,
                MRA_spTopx(this, 210f),
                MRA_spTopx(this, 210f));
        // The 210 sp ring is shifted 30 px right and down inside the bitmap.
        rectF.offset(30, 30);
        paint.setColor(getResources().getColor(R.color.colorPrimary));
        // The full ring is drawn in the primary colour first. The elapsed part is then painted
        // gray over it, clockwise from the top at -90 degrees.
        canvas.drawArc(rectF, 0, 360, false, paint);

        canvas.save();
        paint.setColor(Color.GRAY);
        canvas.drawArc(rectF, -90, angle, false, paint);

        canvas.save();
        countdown_iv.setImageDrawable(new BitmapDrawable(bitmap));
    }

    /**
     * Builds the reusable animations once; callers reset them before each replay.
     */
    private void initScoreAnim() {
        // Score pop: the image doubles in 70 ms, then after 300 ms fades out and moves up half a
        // screen in 50 ms. Fill-after keeps the end state until reset.
        ScaleAnimation scaleScoreUp = new ScaleAnimation(
                1, 2, 1, 2
                , Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f);
        scaleScoreUp.setFillEnabled(true);
        scaleScoreUp.setFillAfter(true);
        scaleScoreUp.setStartOffset(0);
        scaleScoreUp.setDuration(70);
        AlphaAnimation scoreAlpha = new AlphaAnimation(1, 0);
        scoreAlpha.setFillEnabled(true);
        scoreAlpha.setFillAfter(true);
        scoreAlpha.setStartOffset(300);
        scoreAlpha.setDuration(50);
        TranslateAnimation scoreShift = new TranslateAnimation(
                0, 0, 0
                , -AppHelper.screenHeight / 2); //screenHeight/2
        scoreShift.setFillEnabled(true);
        scoreShift.setFillAfter(true);
        scoreShift.setStartOffset(300);
        scoreShift.setDuration(50);

        // AnimationSet(true) makes its members share the set's interpolator.
        scaleAnimationSet = new AnimationSet(true);
        scaleAnimationSet.setFillEnabled(true);
        scaleAnimationSet.setFillAfter(true);
        scaleAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding at the end means a replay must set the view visible again, as the
                // test_click handler does.
                trainingStatusIv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scaleAnimationSet.addAnimation(scoreAlpha);
        scaleAnimationSet.addAnimation(scaleScoreUp);
        scaleAnimationSet.addAnimation(scoreShift);

        // Circle burst: grows tenfold and fades out together over 200 ms.
        ScaleAnimation scaleCircleUp = new ScaleAnimation(
                1, 10, 1, 10
                , Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f);
        scaleCircleUp.setFillEnabled(true);
        scaleCircleUp.setFillAfter(true);
        scaleCircleUp.setStartOffset(0);
        scaleCircleUp.setDuration(200);
        AlphaAnimation circleAlpha = new AlphaAnimation(1, 0);
        circleAlpha.setFillEnabled(true);
        circleAlpha.setFillAfter(true);
        circleAlpha.setStartOffset(0);
        circleAlpha.setDuration(200);
        circleAnimationSet = new AnimationSet(true);
        circleAnimationSet.setFillEnabled(true);
        circleAnimationSet.setFillAfter(true);
        circleAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                statusCircleIv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        circleAnimationSet.addAnimation(scaleCircleUp);
        circleAnimationSet.addAnimation(circleAlpha);

        // Ball pulse to 1.2 and back, 100 ms each way.
        ballScaleStartAnimation = new ScaleAnimation(
                1, 1.2f, 1, 1.2f
                , Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f);
        ballScaleStartAnimation.setFillEnabled(true);
        ballScaleStartAnimation.setFillAfter(true);
        ballScaleStartAnimation.setDuration(100);
        ballScaleStartAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        ballScaleEndAnimation = new ScaleAnimation(
                1.2f, 1, 1.2f, 1
                , Animation.RELATIVE_TO_SELF, 0.5f
                , Animation.RELATIVE_TO_SELF, 0.5f);
        ballScaleEndAnimation.setFillEnabled(true);
        ballScaleEndAnimation.setFillAfter(true);
        ballScaleEndAnimation.setDuration(100);
    }

    private void startScoresTimer() {
        scoresTimer = new Timer();
        // First run after 100 ms, then every second, each adding one second's worth of calories.
        scoresTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TrainingStreamingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isPlay) {
                            calCalories(1f);
                        }
                    }
                });
            }
        }, 100, 1000);

        secondTimer = new Timer();
        // Adds 0.1 to Global.VideoTime every 100 ms while playing, so ten ticks make about one
        // second. calCalories and setPlayerScore ignore everything until it passes 1.
        secondTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TrainingStreamingActivity.this.runOnUiThread(new Runnable() {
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

    /**
     * Fills the individual flag and the sensor peak and average readings of historyData.
     */
    private void getSensorAnalysisData() {
        // 抓取最大檢查結果
        BaseProtocol baseProtocol = Global.getBaseProtocolByOrder(1);
        if (player == 1) {
            historyData.setIsIndividual("1");
        } else {
            historyData.setIsIndividual("0");
        }

        // Without a player-1 protocol, all four fields get the same one-element list of zero
        // readings.
        if (baseProtocol == null) {
            ArrayList<XyzData> xyzDataList = new ArrayList<>();
            XyzData xyzData = new XyzData("0.0", "0.0", "0.0");
            xyzDataList.add(xyzData);
            historyData.setMaxGsensor(xyzDataList);
            historyData.setMaxGyroscope(xyzDataList);
            historyData.setAvgGsensor(xyzDataList);
            historyData.setAvgGyroscope(xyzDataList);
        } else {

            historyData.setMaxGsensor(baseProtocol.getMaxGsensor());
            historyData.setMaxGyroscope(baseProtocol.getMaxGyroscope());
            historyData.setAvgGsensor(baseProtocol.getAvgGsensor());
            historyData.setAvgGyroscope(baseProtocol.getAvgGyroscope());
        }

    }

    // 取得所有玩家的卡路里總和
    private float getTotalAvgCalories() {
        float totalCal = 0.0f;

        // Example: two players with 12.5 and 8.0 give 20.5; cal[0] is skipped.
        for (int order = 1; order <= player; order++) {
            totalCal += cal[order];
        }
        return totalCal;
    }

    /**
     * Stores the AI raw feature data as a ThirtyAI_RawData row in the local database.
     */
    private void saveCSVRecord() {

        // 存入Features Record  存入DB做為本地備份
        LoginDataDB loginDataDB = new LoginDataDB(TrainingStreamingActivity.this);
        ThirtyAI_RawDataDB thirtyAI_rawDataDB = new ThirtyAI_RawDataDB(this);
        // Only a single player who is logged in gets a row.
        if (player == 1 && loginDataDB.isLogin()) {
            String account = loginDataDB.getData().getAccount_Encode();
            String memberId = String.valueOf(currentMember.getId());
            long trainingCode = historyData.getTrainingCode();
            int videoCode = historyData.getVideoCode();
            ThirtyAI_RawData thirtyAI_rawData = new ThirtyAI_RawData();
            thirtyAI_rawData.setAccount(account);
            thirtyAI_rawData.setMemberCode(memberId);
            String featureRecord = thirtyAI_rawData.getJsonString(ActionDetection.getAI_RawData());
            // An empty JSON string means there is no raw data, and nothing is inserted.
            if (!featureRecord.contentEquals("")) {
                thirtyAI_rawData.setFeatureRecords(featureRecord);
                thirtyAI_rawData.setBody_parts(bodyPart);
                // The file name uses the training code historyData holds at this point, e.g.
                // member 12 with training code 57 gives "12_57.csv".
                thirtyAI_rawData.setFile_name(thirtyAI_rawData.getMemberCode() + "_" + trainingCode + ".csv");
                thirtyAI_rawData.setTrainingCode(trainingCode);
                thirtyAI_rawData.setVideoCode(videoCode);
                thirtyAI_rawDataDB.insertData(thirtyAI_rawData);
            }
        }
        loginDataDB.close();
        thirtyAI_rawDataDB.close();
    }

    /**
     * Completes and stores the workout record, starts the uploads and leaves for the result
     * screen; it runs from the finish animation's start.
     */
    private void saveWorkoutRecord() {
        // Example: total score 250 with getLevelCalc 1.2 gives 300. The cast truncates, so 287.5
        // would become 287.
        final int resultScore = (int) (getTotalScores() * currentMember.getLevelCalc());
        historyData.setMemberId(currentMember.getId());
        if (MyVariable.deBugMode) {
            Log.d("playerScore_correct", "correct:" + correct + "\nGlobal.FeatureTimes:" + Global.FeatureTimes);
        }
        // Example: 30 correct of 40 features gives 75.0. With Global.FeatureTimes 0 the float
        // division does not throw; it yields Infinity, or NaN when correct is also 0.
        historyData.setCorrect(correct * 100.0f / Global.FeatureTimes);
        historyData.setCalories(getTotalAvgCalories());
        historyData.setScore(getTotalScores());
        historyData.setResultScore(resultScore);
        historyData.setLivePath(null);  //紀錄片
        historyData.setEndTime(null);
        historyData.setBody_parts(bodyPart);

        saveCSVRecord();

        if (MyVariable.deBugMode) {
            Log.d("測試isliveVideo", "0408 training code=" + historyData.getTrainingCode());
        }
        getSensorAnalysisData();

        if (isliveVideo) {
            historyData.setLivePath(timeStamp + ".mp4");
        } else historyData.setLivePath("");

        if (MyVariable.deBugMode) {
            Log.d("測試isliveVideo", "" + isliveVideo);
        }
        if (MyVariable.deBugMode) {
            Log.d("測試isliveVideo", "historyData=" + historyData.toString());
        }

        HistoryDataDB historyDataDb = new HistoryDataDB(TrainingStreamingActivity.this);
        // The local row is written before any upload, so the workout stays on the device whatever
        // the network does.
        historyDataDb.insertData(historyData);

        historyDataDb.close();

        // 存本地HistoryDB 若為登入狀態進行上傳同步
        LoginDataDB loginDataDB = new LoginDataDB(getApplicationContext());
        // Uploads are attempted only when logged in; otherwise the workout stays local.
        if (!loginDataDB.notLogin()) {
            // Once the history sync completes, the personal income flow runs. It computes the
            // sports income, posts it with setIncome and resyncs income for the toast, and
            // separately checks for and posts a record-break bonus. It matches
            // AreaIncomeSyncCallback step for step but uses the personal endpoints.
            ShareCommonAPI.synchronizeHistory(getApplicationContext(), new ShareCommonAPI.SynchronizeCallback() {
                @Override
                public void loadComplete() {

                    IncomeTypeDetailDataDB incomeTypeDetailDataDB = new IncomeTypeDetailDataDB(getApplicationContext());

                    // Both factors default to 1 without a stored sports row; e.g. score 2,
                    // multiple 1.5 and resultScore 40 give 120.0.
                    float score = 1f;
                    float multiple = 1f;

                    IncomeTypeDetailData incomeTypeDetailData = incomeTypeDetailDataDB.getSports();

                    if (incomeTypeDetailData != null) {
                        // Float.valueOf throws NumberFormatException if either stored string is
                        // not a number.
                        score = Float.valueOf(incomeTypeDetailData.getScore());
                        multiple = Float.valueOf(incomeTypeDetailData.getMultiple());
                    }

                    final float income = score * multiple * resultScore;

                    if (MyVariable.deBugMode) {
                        Log.d("測試1210", "score=" + score);
                    }
                    if (MyVariable.deBugMode) {
                        Log.d("測試1210", "multiple=" + multiple);
                    }
                    if (MyVariable.deBugMode) {
                        Log.d("測試1210", "income=" + income);
                    }
                    if (MyVariable.deBugMode) {
                        Log.d("測試1210", "resultScore=" + resultScore);
                    }

                    ApiConnection.setIncome(TrainingStreamingActivity.this.getApplicationContext(),
                            "sports",
                            String.valueOf(income),
                            "0",
                            "",
                            "",
                            new ApiConnection.OnSetIncomeListener() {
                                @Override
                                public void onRequestSuccess() {

                                    if (MyVariable.deBugMode) {
                                        Log.d("測試1210", "個人版上傳積分更新成功");
                                    }

                                    ShareCommonAPI.synchronizeIncome(getApplicationContext(), new ShareCommonAPI.SynchronizeCallback() {
                                        @Override
                                        public void loadComplete() {
                                            // showSource makes this toast appear at most once per
                                            // activity, and the area path shares it.
                                            if (!showSource) {
                                                showSource = true;
                                                // 個人版增加會員金幣

                                                Toast.makeText(getApplicationContext(),
                                                        getString(R.string.income_tip, String.valueOf(resultScore), String.valueOf(income)),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onNetworkOrServerFailed() {
                                            if (MyVariable.deBugMode) {
                                                Log.d("測試1210", "個人版同步積分失敗");
                                            }
                                        }
                                    });

                                }

                                @Override
                                public void onRequestFail(String message) {
                                    if (MyVariable.deBugMode) {
                                        Log.d("測試1210", "個人版上傳積分更新失敗");
                                    }
                                }

                                @Override
                                public void onNetworkOrServerFailed(String message) {
                                    if (MyVariable.deBugMode) {
                                        Log.d("測試1210", "個人版上傳積分更新失敗");
                                    }
                                }
                            }
                    );
                    // Checked right after the sports upload is sent, so it does not depend on that
                    // upload succeeding.
                    boolean isNew = ShareCommonAPI.checkIncomeType(getApplicationContext(),
                            "new",
                            String.valueOf(historyData.getVideoCode()),
                            resultScore);

                    if (isNew) {
                        // getIncomeWithIncomeType receives only the type name, not the workout
                        // score.
                        final double newIncome = ShareCommonAPI.getIncomeWithIncomeType(getApplicationContext(), "new");
                        //創下金幣
                        ApiConnection.setIncome(getApplicationContext(),
                                "new",
                                String.valueOf(newIncome),
                                "0",
                                "",
                                "",
                                new ApiConnection.OnSetIncomeListener() {
                                    @Override
                                    public void onRequestSuccess() {

                                        if (MyVariable.deBugMode) {
                                            Log.d("測試0102", "上傳破紀錄金幣成功");
                                        }
                                        // showRanking limits the bonus toast to one per activity,
                                        // shared with AreaRecordBreakCallback.
                                        if (!showRanking) {

                                            showRanking = true;
                                            // 個人版增加會員金幣

                                            Toast.makeText(getApplicationContext(),
                                                    getApplicationContext().getString(R.string.income_tip6, String.valueOf(newIncome)),
                                                    Toast.LENGTH_SHORT).show();
                                        }

                                        // 更新會員金幣
                                        MemberDataDB memberDataDB = new MemberDataDB(getApplicationContext());

                                        // Requests the current member's income again after the
                                        // bonus; the listener only logs.
                                        ApiConnection.getIncome(
                                                getApplicationContext(),
                                                memberDataDB.getCurrentMember(),
                                                new ApiConnection.OnGetIncomeListener() {
                                                    @Override
                                                    public void onRequestSuccess() {
                                                        if (MyVariable.deBugMode) {
                                                            Log.d("測試0102", "每次上傳金幣後，都要再去下載一次會員金幣 成功");
                                                        }
                                                    }

                                                    @Override
                                                    public void onRequestFail(String message) {
                                                        if (MyVariable.deBugMode) {
                                                            Log.d("測試0102", "每次上傳金幣後，都要再去下載一次會員金幣 失敗msg=" + message);
                                                        }
                                                    }

                                                    @Override
                                                    public void onNetworkOrServerFailed(String message) {
                                                        if (MyVariable.deBugMode) {
                                                            Log.d("測試0102", "每次上傳金幣後，都要再去下載一次會員金幣 失敗msg=" + message);
                                                        }
                                                    }
                                                }
                                        );
                                    }

                                    @Override
                                    public void onRequestFail(String message) {
                                        if (MyVariable.deBugMode) {
                                            Log.d("測試0102", "個人版創下自己紀錄新高上傳積分更新失敗");
                                        }
                                    }

                                    @Override
                                    public void onNetworkOrServerFailed(String message) {
                                        if (MyVariable.deBugMode) {
                                            Log.d("測試0102", "個人版創下自己紀錄新高上傳積分更新失敗");
                                        }
                                    }
                                }
                        );
                    }
                }

                // A failed history sync does nothing further here; the record stays in the local
                // database.
                @Override
                public void onNetworkOrServerFailed() {
                }
            });
        }
        // Called right after the sync is requested, not when it finishes, so the callbacks above
        // may run after this activity has finished. They use only the application context, this
        // activity's fields and statics.
        goTrainingResult();
    }

    /**
     * Package-private so the Area callbacks share them with the personal path; each toast kind
     * shows at most once per activity instance.
     */
    boolean showSource = false;
    boolean showRanking = false;

    /**
     * Sums the four displayed scores; hidden panels keep their layout text, which must still parse
     * as an integer.
     */
    private int getTotalScores() {
        return Integer.valueOf(p1score_tv.getText().toString()) +
                Integer.valueOf(p2score_tv.getText().toString()) +
                Integer.valueOf(p3score_tv.getText().toString()) +
                Integer.valueOf(p4score_tv.getText().toString());
    }

    /**
     * Adds s seconds of burn to every player whose device reported a calorie level since the last
     * tick, and shows the new totals.
     */
    private void calCalories(float s) {
        // Nothing is counted until Global.VideoTime passes 1 second.
        if (Global.VideoTime <= 1) return;

        int player = this.player;
        BaseProtocol baseProtocol;
        float hour;
        float burnCalorie;
        float calData;
        float level;
        int weight = 0;
        // Slot 0 repeats p1cal_tv so the array can be indexed by order 1 to 4.
        TextView[] p_cal = new TextView[]{p1cal_tv, p1cal_tv, p2cal_tv, p3cal_tv, p4cal_tv};

        for (int order = 1; order <= player; order++) {
            baseProtocol = Global.getBaseProtocolByOrder(order);
            // Orders with no protocol are skipped and keep their previous calories.
            if (baseProtocol == null) continue;

            // 卡路里狀態 0：無燃燒
            if (baseProtocol.getCaloriesLevel() == 0f) {
                if (MyVariable.deBugMode) {
                    Log.d(TAG, "1108 CaloriesLevel: 0");
                }
                // A zero level means no burn since the last tick, so neither the time-based burn
                // nor the display changes.
                continue;
            }
            // s seconds as hours, halved: s = 1 gives 1 / 7200 h.
            hour = s / 3600f / 2f;
            // 3 + ((Rating- 1)/ 0.5f) * 0.25f
            level = 3 + ((videoDataList.get(0).getDifficulty() - 1) / 0.5f) * 0.25f;
            // Example: difficulty 3 gives level 3 + (2 / 0.5) × 0.25 = 4, so a 60 kg member burns
            // 60 × 1/7200 × 4 ≈ 0.033 per tick. A stored weight of 0 is treated as 60.
            weight = currentMember.getWeight();
            if (weight == 0) weight = 60;
            burnCalorie = weight * hour * level;
            // The protocol's pending calorie level is added and then cleared, so each reported
            // level counts in only this tick.
            calData = baseProtocol.getPlayerCalories() + baseProtocol.getCaloriesLevel() + burnCalorie;
            baseProtocol.setCaloriesLevel(0f);
            baseProtocol.setPlayerCalories(calData);
            p_cal[order].setText(String.format("%.1f", calData));
            // The same total is kept in cal for the saved record.
            cal[order] = calData;

            if (MyVariable.deBugMode) {
                Log.d(TAG, "1108 Player-------------------- " + order);
            }
            if (MyVariable.deBugMode) {
                Log.d(TAG, "1108 cardinality=" + level);
            }
            if (MyVariable.deBugMode) {
                Log.d(TAG, "1108 hour=" + hour);
            }
            if (MyVariable.deBugMode) {
                Log.d(TAG, "1108 calories=" + burnCalorie);
            }
            if (MyVariable.deBugMode) {
                Log.d(TAG, "1108 caldata=" + calData);
            }
            if (MyVariable.deBugMode) {
                Log.d(TAG, "1108 duration=" + s);
            }
        }
    }

    /**
     * Shows second as mm:ss in countdownTv; e.g. 125 gives minute 2 and 5 seconds, "02:05".
     */
    private void setDuration(int second) {
        int minute = 0;
        int extraSecond = 0;

        minute = second / 60;
        extraSecond = (second) % 60;

        countdownTv.setText(String.format(Locale.getDefault(),
                "%02d:%02d", minute, extraSecond));
    }

    /**
     * Callbacks of the prepare countdown shown on TOP and OTT builds.
     */
    private PrepareTrainingRelativeLayout.OnPrepareFinishListener prepareFinishListener = new PrepareTrainingRelativeLayout.OnPrepareFinishListener() {
        @Override
        public void onFinish() {
            // Countdown done: hide the prepare view, tick once, and start playback with
            // autoPalyVideo set so the bound pause_iv handler ignores clicks.
            InCountDown = false;
            itemView.setVisibility(View.GONE);
            currentSecRun.run();
            isPlay = true;

            pauseFrameLl.setVisibility(View.GONE);
            pauseIv.setFocusable(true);
            pauseIv.requestFocus();
            autoPalyVideo = true;
            startPlay();
        }

        @Override
        public void onCancel() {
            //停止感測
            Global.setStopSensor();
            // historyAdapter and history both lead to the history screen, profile to the sport
            // goal screen, favorite to favorites, and anything else to main.
            int nIndexInterval;
            switch (from) {
                case "historyAdapter":
                    nIndexInterval = 2;
                    break;
                case "profile":
                    nIndexInterval = 3;
                    break;
                case "history":
                    nIndexInterval = 1;
                    break;
                case "favorite":
                    nIndexInterval = 0;
                    break;
                default:
                    nIndexInterval = -1;
                    break;
            }
            switch (+nIndexInterval) {
                case 0:
                    goFavorite();    //跳轉收藏了
                    break;
                case 1:
                case 2:
                    goHistory();    //跳轉歷史紀錄
                    break;
                case 3:
                    goProfile();     //跳轉運動目標
                    break;
                default:
                    goMain();
                    break;
            }
        }
    };

    /**
     * Resumes or starts a session.
     */
    private void startPlay() {
        // Ticks at once, which also schedules the next tick, then sets isPlay so detections and
        // timers count again.
        currentSecRun.run();
        isPlay = true;
        if (streamingPlayer != null) {
            streamingPlayer.start();
            // The shared multiplayer state follows playback: Game here, Pause in stopPlay, Init
            // when finishing or exiting.
            Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Game);
        }

        pauseFrameLl.setVisibility(View.GONE);
        pauseIv.setFocusable(true);
        pauseIv.requestFocus();
    }

    private void stopPlay() {
        // isPlay is cleared first so detections arriving meanwhile are dropped.
        isPlay = false;
        // 暫停播放時，移除所有runnable
        currentSecHandler.removeCallbacks(currentSecRun);

        // if Play-->Pause
        if (streamingPlayer != null) {
            streamingPlayer.pause();
            Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Pause);
        }

        // The pause frame appears only while time remains; with duration still 0 before the first
        // tick, it stays hidden.
        if (duration > 0) {
            pauseFrameLl.setVisibility(View.VISIBLE);
            play_tv.setFocusable(true);
            play_tv.requestFocus();
        }

    }

    /**
     * Ends the session: resets the shared game state, then fades in the finish frame over 5
     * seconds.
     */
    private void showFinishAnim() {
        Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Init);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setFillEnabled(true);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(5000);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            // Saving starts with the animation. saveWorkoutRecord ends in goTrainingResult, which
            // finishes this activity as the fade begins.
            @Override
            public void onAnimationStart(Animation animation) {
                if (MyVariable.deBugMode) {
                    Log.d("測試1129", "onAnimationStart");
                }
                // 歷史紀錄 儲存到DB請求上傳

                saveWorkoutRecord();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finishTv.setVisibility(View.VISIBLE);
                if (MyVariable.deBugMode) {
                    Log.d("測試1129", "onAnimationEnd");
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        finishFrameRl.startAnimation(alphaAnimation);
    }

    @OnClick({R.id.test_click, R.id.pause_iv, R.id.play_tv, R.id.exit_tv})
    public void onViewClicked(View view) {
        int nIndexInterval;
        switch (view.getId()) {
            case R.id.test_click:
                // Test control: adds 0 to 4 to correct and 1 to 5 to gotScores, then replays the
                // score and circle animations. Player scores and their views are not touched.
                correct += new Random().nextInt(5);
                gotScores += new Random().nextInt(5) + 1;
                trainingStatusIv.setVisibility(View.VISIBLE);
                statusCircleIv.setVisibility(View.VISIBLE);
                // Resetting and clearing first lets a click restart the animations mid-run.
                scaleAnimationSet.reset();
                circleAnimationSet.reset();
                ballScaleStartAnimation.reset();
                ballScaleEndAnimation.reset();
                trainingStatusIv.clearAnimation();
                statusCircleIv.clearAnimation();
                trainingStatusIv.startAnimation(scaleAnimationSet);
                statusCircleIv.startAnimation(circleAnimationSet);
                break;
            case R.id.pause_iv:
                // Ignored once the countdown has started playback; pausing then goes through the
                // listener that currentSecRun installs.
                if (autoPalyVideo==false) {
                    stopPlay();
                }
                break;
            case R.id.play_tv:
                startPlay();
                break;
            case R.id.exit_tv:
                // Resets the shared game state, then leaves for favorites or history depending on
                // from, otherwise for main.
                Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Init);
                if (MyVariable.deBugMode) {
                    Log.d("測試1130", "exit_tv");
                }
                if (MyVariable.deBugMode) {
                    Log.d("測試1130", "from=" + from);
                }
                switch (from) {
                    case "favorite":
                        nIndexInterval = 0;
                        break;
                    case "history":
                        nIndexInterval = 1;
                        break;
                    default:
                        nIndexInterval = -1;
                        break;
                }
                switch (nIndexInterval) {
                    case 0:
                        goFavorite();
                        break;
                    case 1:
                        goHistory();
                        break;
                    default:
                        goMain();
                        break;
                }
                break;
        }
    }

    @Override
    public void onReadActionDetect(int codeValue, String macAddress) { // codeValue is 動作等級 (ex:good , greate , perfect)
        // Same gate as the protocol listener: scoring happens only while playing.
        if (isPlay) setPlayerScore(codeValue, macAddress);
    }

    /**
     * Applies one action detection to the player whose device reported it.
     */
    private void setPlayerScore(int codeValue, String macAddress) {
        // Detections in the first second of Global.VideoTime are ignored.
        if (Global.VideoTime <= 1) return;

        if (MyVariable.deBugMode) {
            Log.d(TAG, "0618 setPlayerScore mac=" + macAddress + ",level=" + codeValue);
        }
        BaseProtocol baseProtocol = Global.getBaseProtocol(macAddress);
        // Unknown MAC addresses, and devices with order 0, have no player slot and are ignored.
        if (baseProtocol == null) return;

        int player = baseProtocol.getPlayerOrder();

        if (MyVariable.deBugMode) {
            Log.d(TAG, "0618 player=" + player);
        }
        if (player == 0) return;
        int playerScore = baseProtocol.getPlayerScore();

        int score = Global.getDetectScore(codeValue);// 將動作等級換算成通用的分數
        // Example: a running score of 120 and a detection worth 10 give 130, drawn as 130 / 400 of
        // the bar.
        playerScore += score;
        baseProtocol.setPlayerScore(playerScore);

        // 辨別第一個裝置的正確率
        int nCorrectTimes = baseProtocol.getCorrectTimes();
        // Every scored detection counts as correct; only player 1's count feeds the saved
        // percentage.
        baseProtocol.setCorrectTimes(nCorrectTimes + 1);
        if (player == 1) {
            correct = baseProtocol.getCorrectTimes();
        }

        updatePlayerScore(player, playerScore);
        setPlayerEffect(player, codeValue);
        if (MyVariable.deBugMode) {
            Log.d("playerScore_correct", "正確率：" + correct + "\n分數：" + playerScore);
        }
    }

    /**
     * Shows the grade image for a detection in the player's colour.
     */
    private void setPlayerEffect(int player, int codeValue) {

        // Rows follow player order (row 0 repeats the green row 1) and columns follow codeValue 0
        // to 5, with 0 and 1 sharing one image. A codeValue above 5 or an order above 4 throws
        // ArrayIndexOutOfBoundsException.
        int img[][] = {{R.mipmap.spoz_green, R.mipmap.spoz_green, R.mipmap.excellent_green, R.mipmap.perfect_green, R.mipmap.great_green, R.mipmap.good_green},
                {R.mipmap.spoz_green, R.mipmap.spoz_green, R.mipmap.excellent_green, R.mipmap.perfect_green, R.mipmap.great_green, R.mipmap.good_green},
                {R.mipmap.spoz_blue, R.mipmap.spoz_blue, R.mipmap.excellent_blue, R.mipmap.perfect_blue, R.mipmap.great_blue, R.mipmap.good_blue},
                {R.mipmap.spoz_orange, R.mipmap.spoz_orange, R.mipmap.excellent_orange, R.mipmap.perfect_orange, R.mipmap.great_orange, R.mipmap.good_orange},
                {R.mipmap.spoz_purple, R.mipmap.spoz_purple, R.mipmap.excellent_purple, R.mipmap.perfect_purple, R.mipmap.great_purple, R.mipmap.good_purple},
        };

        if (MyVariable.deBugMode) {
            Log.d(TAG, "0618 setPlayerEffect");
        }
        Animation animation = effectWord.getAnimation();
        // A new effect starts only when none is running; detections during a zoom still score but
        // show no image.
        if ((animation == null) || (animation != null && animation.hasEnded())) {
            effectWord.setImageResource(img[player][codeValue]);
            effectWord.setVisibility(View.VISIBLE);
            Animation scaleUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anizoom);
            effectWord.startAnimation(scaleUp);
            scaleUp.setAnimationListener(new ZoomAniListener());
        }
    }

    //缩放动画监听器
    private class ZoomAniListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            // The view is hidden again, and the next effect sets it visible.
            effectWord.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (MyVariable.deBugMode) {
            Log.d("play_buffer", "buffer:" + percent);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // A stream that ends before videoTime ends the session at the next per-second check.
        PlayOnCompletion = true;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Buffering start shows the overlay and buffering end hides it; other info codes are
        // ignored.
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                buffering_ll.setVisibility(View.VISIBLE);
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                buffering_ll.setVisibility(View.GONE);
                break;
        }

        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Playback starts as soon as the stream is prepared, which can be before the countdown
        // ends. Until isPlay turns true, nothing is scored.
        mp.start();
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {

    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {

    }

    /**
     * Writes a player's score text and redraws its bar.
     */
    private void updatePlayerScore(int player, int playerScore) {
        TextView textView;
        // Orders outside 1 to 4 return without touching any view.
        switch (player) {
            case 1:
                textView = p1score_tv;
                break;
            case 2:
                textView = p2score_tv;
                break;
            case 3:
                textView = p3score_tv;
                break;
            case 4:
                textView = p4score_tv;
                break;
            default:
                return;
        }
        textView.setText(playerScore + "");
        drawScore(player, playerScore);
    }

    /**
     * Draws a player's score as a filled bar in that player's colour.
     */
    private void drawScore(int player, int playerScore) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        ImageView imageView;
        // Player 1 uses the primary colour and players 2 to 4 use colorP2 to colorP4; other orders
        // draw nothing.
        switch (player) {
            case 1:
                imageView = p1score_iv;
                paint.setColor(getResources().getColor(R.color.colorPrimary));
                break;
            case 2:
                imageView = p2score_iv;
                paint.setColor(getResources().getColor(R.color.colorP2));
                break;
            case 3:
                imageView = p3score_iv;
                paint.setColor(getResources().getColor(R.color.colorP3));
                break;
            case 4:
                imageView = p4score_iv;
                paint.setColor(getResources().getColor(R.color.colorP4));
                break;
            default:
                return;
        }

        // 400 points fill the bar: a score of 200 gives 0.5 × width200. Larger scores give a
        // rectangle wider than the bitmap, and the part outside it is not drawn.
        float arcRadio = playerScore / 400f;
        Bitmap bitmap = Bitmap.createBitmap(
                MRA_spTopx(this, width200),
                MRA_spTopx(this, height35),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        final RectF rectF = new RectF(
                0,
                0,
                MRA_spTopx(this, (int) (arcRadio * width200)),
                MRA_spTopx(this, height35));
        // The bar starts 40 px from the left edge of the bitmap.
        rectF.offset(40, 0);
        canvas.drawRect(rectF, paint);

        imageView.setImageDrawable(new BitmapDrawable(bitmap));
    }

    /**
     * Shows or hides a player's disconnect overlay by device MAC.
     */
    private void SetConnectStatus(String mac, int playerConnectStatus) {
        // Order is looked up by MAC; an unknown order leaves every overlay as it is.
        int player = Global.getOrderByMac(mac);
        ImageView imageView = null;
        switch (player) {
            case 1:
                imageView = p1black_iv;
                break;
            case 2:
                imageView = p2black_iv;
                break;
            case 3:
                imageView = p3black_iv;
                break;
            case 4:
                imageView = p4black_iv;
                break;
            default:
                break;
        }
        if (imageView == null) return;

        // 0：斷線
        if (playerConnectStatus == 0) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setBackPageClick() {
        int nIndexInterval;
        // During the countdown, back cancels it, stops the sensors and leaves for favorites,
        // history or main depending on from.
        if (InCountDown) {
            if (prepareTraining != null) {
                prepareTraining.setBackClick();
            }
            //停止感測
            Global.setStopSensor();
            switch (from) {
                case "favorite":
                    nIndexInterval = 0;
                    break;
                case "history":
                    nIndexInterval = 1;
                    break;
                default:
                    nIndexInterval = -1;
                    break;
            }
            switch (+nIndexInterval) {
                case 0:
                    goFavorite();    //跳轉收藏了
                    break;
                case 1:
                    goHistory();    //跳轉歷史紀錄
                    break;
                default:
                    goMain();
            }

            return;
        }

        // After the countdown, the first back pauses and a second one, while paused, leaves.
        if (isPlay) {
            stopPlay();
        } else {

            switch (from) {
                case "favorite":
                    nIndexInterval = 0;
                    break;
                case "history":
                    nIndexInterval = 1;
                    break;
                default:
                    nIndexInterval = -1;
                    break;
            }
            switch (+nIndexInterval) {
                case 0:
                    goFavorite();    //跳轉收藏了
                    break;
                case 1:
                    goHistory();    //跳轉歷史紀錄
                    break;
                default:
                    goMain();
            }
        }
    }

    @Override
    public void UpdateActionDetect(int level, String MacAddress) {
        if (MyVariable.deBugMode) {
            Log.d(TAG, "0520 UpdateActionDetect");
        }

        // Same play gate as the other detection paths.
        if (isPlay) {
            setPlayerScore(level, MacAddress);
        }
    }

    @Override
    public void UpdateDisconnectDetect(String MacAddress) {
        if (MyVariable.deBugMode) {
            Log.d(TAG, "1112 UpdateDisconnectDetect mac=" + MacAddress);
        }
        // Status 0 shows the player's dark overlay.
        SetConnectStatus(MacAddress, 0);
    }

    @Override
    public void UpdateConnectDetect(String MacAddress) {
        if (MyVariable.deBugMode) {
            Log.d(TAG, "0520 UpdateDisconnectDetect mac=" + MacAddress);
        }
        // Any status other than 0 hides it.
        SetConnectStatus(MacAddress, 1);
    }

    /**
     * Leaves for the main flow; the sensors are stopped first on every branch.
     */
    private void goMain() {
        Global.setStopSensor();

        //Daily
        if (true == Parameter.IsOpenDailyTask()) {
            // With a daily task open, the task is marked paused and TopicMenuActivity opens with
            // DailyState.STOP.
            Parameter.MidwayPause();
            Intent goTopicMenu = new Intent(TrainingStreamingActivity.this, TopicMenuActivity.class);
            goTopicMenu.putExtra("Daily", Parameter.DailyState.STOP);
            startActivity(goTopicMenu);
            finish();
        } else if (false == Global.IsTOP) {
            // Non-TOP builds return to MainActivity with the video type and title; TOP builds just
            // finish.
            Intent goToMain = new Intent().setClass(this, MainActivity.class);
            goToMain.putExtra("videoType", videoType);
            goToMain.putExtra("titleName", titleName);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(goToMain);
            finish();
        } else {
            finish();
        }
    }

    /**
     * goFavorite and goHistory do not stop the sensors themselves; the countdown and back paths
     * stop them before calling.
     */
    private void goFavorite() {
        Intent goToMain = new Intent(this, FavoriteActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(goToMain);
        finish();
    }

    private void goHistory() {

        Intent goTohrstory = new Intent(this, HistoryActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(goTohrstory);
        finish();
    }


    private void goProfile() {
        Global.setStopSensor();
        Intent goToProfile = new Intent().setClass(this, ProfileActivity.class);
        goToProfile.putExtra("SPORT_GOAL", true);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(goToProfile);
        finish();
    }

    /**
     * Package-private; AreaIncomeSyncCallback also calls it after a failed sync.
     */
    final void goTrainingResult() {
        // Resets the shared clock and stops the sensors before leaving.
        Global.VideoTime = 0;
        Global.setStopSensor();
        // A single player goes to TrainingResultActivity with the training code; more players go
        // to TrainingResultPK without it.
        if (player == 1) {
            Intent goToTrainingResult = new Intent().setClass(this, TrainingResultActivity.class);
            goToTrainingResult.putExtra("data", videoDataList);
            goToTrainingResult.putExtra("from", from);
            goToTrainingResult.putExtra("videoType", videoType);
            goToTrainingResult.putExtra("titleName", titleName);
            goToTrainingResult.putExtra("trainCode", historyData.getTrainingCode());
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(goToTrainingResult);
            finish();
        } else {
            Intent goToTrainingResultPK = new Intent().setClass(this, TrainingResultPK.class);
            goToTrainingResultPK.putExtra("data", videoDataList);
            goToTrainingResultPK.putExtra("from", from);
            goToTrainingResultPK.putExtra("videoType", videoType);
            goToTrainingResultPK.putExtra("titleName", titleName);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(goToTrainingResultPK);
            finish();
        }

    }


    /**
     * Sets the focus highlights and, if the member's setting asks for it, starts camera recording.
     */
    private void initSurfaceView() {
        // Focused buttons get a highlight background, cleared to transparent when focus leaves.
        exit_tv.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    exit_tv.setBackgroundResource(R.drawable.shape_traing_focus_button);
                } else {
                    exit_tv.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        play_tv.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    play_tv.setBackgroundResource(R.drawable.shape_traing_focus_button);
                } else {
                    play_tv.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        MemberDataDB memberDataDb = new MemberDataDB(this);
        // Needs currentMember from initParam, and settings must exist for that member.
        SettingData settingData = memberDataDb.getSettingData(currentMember.getId());
        if (MyVariable.deBugMode) {
            Log.d("1126", "isLive=" + settingData.isLiveVideo());
        }
        if (MyVariable.deBugMode) {
            Log.d("1126", "" + currentMember.getId());
        }
        isliveVideo = settingData.isLiveVideo();

        if (isliveVideo) {
            // Camera.open throws a RuntimeException if the camera cannot be opened.
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            // CameraPreview gets the shared timeStamp and the video length. Its first callback
            // starts recording, and the second sets liveVideoOK, which the countdown end waits
            // for.
            cameraPreview = new CameraPreview(getApplicationContext(),
                    timeStamp,
                    videoDataList.get(0).getVideoTime(),
                    camera, new CameraPreview.CameraPreviewListener() {
                        @Override
                        public void exec() {
                            cameraPreview.gravarVideo(new CameraPreview.CameraPreviewListener() {
                                @Override
                                public void exec() {
                                    if (MyVariable.deBugMode) {
                                        Log.d("測試exec", "exec");
                                    }
                                    liveVideoOK = true;
                                }
                            });
                        }
                    });

            // Places the camera preview's surface in the media-overlay layer, above ordinary
            // SurfaceViews in the window.
            cameraPreview.setZOrderMediaOverlay(true);

            frameLayout.addView(cameraPreview);
        } else {
            // Without recording there is nothing to wait for, so the countdown end is allowed at
            // once.
            liveVideoOK = true;
            frameLayout.setVisibility(View.GONE);
            webCamLl.setBackground(null);
        }

        if (Global.IsTOP ||Global.IsOTT) {
            // INVISIBLE keeps the error area's space in the layout.
            error_l.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Recomputes remaining seconds from the player position and redraws the countdown text and
     * ring.
     */
    private void onCurrentSecond() {
        // 播放時間 int
        long tmp = streamingPlayer.getCurrentDuration() / 1000;

        // Example: videoTime 180.0 and a position of 45,300 ms give 45 s played and duration 135,
        // shown as "02:15", with the ring at 90 degrees. Both sides are truncated to whole
        // seconds.
        duration = (int) videoTime - (int) tmp;

        if (MyVariable.deBugMode) {
            Log.d("測試1126", "onCurrentSecond=" + tmp);
        }
        if (MyVariable.deBugMode) {
            Log.d("測試1126", "videoTime=" + videoTime);
        }
        if (MyVariable.deBugMode) {
            Log.d("測試1126", "duration=" + duration);
        }
        setDuration(duration);

        drawTimeArc();
    }

    @Override
    protected void onPause() {

        // Only pending ticks are removed here; isPlay and the player are left alone, and stopPlay
        // runs when onStop follows.
        currentSecHandler.removeCallbacks(currentSecRun);

        super.onPause();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so AUDIO_SERVICE is served from the application context, while
        // every other service comes through the normal chain.
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name))
                    return getApplicationContext().getSystemService(name);
                return super.getSystemService(name);
            }
        });
    }
}
