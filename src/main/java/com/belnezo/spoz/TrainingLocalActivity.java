/*
 * Runs one local training session: it plays a workout video, counts down the remaining time,
 * scores each sensor player from Bluetooth action detections, adds up calories, can record the
 * front camera, then saves and uploads the result. onCreate sizes the bars, binds views, runs
 * initParam (member, intent data, history record, video, timers, listeners), then initSurfaceView,
 * which needs the member. Playback hangs on isPlay and currentSecRun, which ticks each second
 * until the countdown reaches one and any recording is saved. showFinishAnim then calls
 * saveWorkoutRecord, which ends in goTrainingResult. Global holds the shared sensor protocols,
 * game state and elapsed VideoTime.
 */
package com.belnezo.spoz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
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
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.GroupVideoTimestampData;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.IncomeTypeDetailData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.SettingData;
import com.belnezo.spoz.data.ThirtyAI_RawData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.data.XyzData;
import com.belnezo.spoz.db.GroupVideoTimestampDataDB;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.IncomeTypeDetailDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.ThirtyAI_RawDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.helper.AppHelper;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.ActionDetection;
import com.belnezo.spoz.protocol.BaseProtocol;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.protocol.SPOZProtocol;
import com.belnezo.spoz.view.CameraPreview;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Sensor events arrive both through the BaseActivity overrides below (detections, connects,
 * disconnects, download progress) and through the listeners that replaceDataListener installs on
 * each protocol.
 */
public class TrainingLocalActivity extends BaseActivity {
    private static final String TAG = TrainingLocalActivity.class.getSimpleName();
    @BindView(R.id.webCamSurface)
    FrameLayout frameLayout;
    @BindView(R.id.webCamLinearLayout)
    LinearLayout webCamLl;

    @BindView(R.id.countdown_iv)
    ImageView countdown_iv;
    @BindView(R.id.countdown_tv)
    TextView countdownTv;
    @BindView(R.id.pause_iv)
    ImageView pauseIv;
    @BindView(R.id.exit_tv)
    TextView exitTv;

    @BindView(R.id.pause_frame_ll)
    LinearLayout pauseFrameLl;

    @BindView(R.id.finish_tv)
    TextView finishTv;
    @BindView(R.id.finish_frame_rl)
    RelativeLayout finishFrameRl;
    @BindView(R.id.status_circle_iv)
    ImageView statusCircleIv;
    @BindView(R.id.training_status_iv)
    ImageView trainingStatusIv;

    @BindView(R.id.videoView)
    VideoView videoView;

    @BindView(R.id.p1black_iv)
    ImageView p1black_iv;
    @BindView(R.id.p2black_iv)
    ImageView p2black_iv;
    @BindView(R.id.p3black_iv)
    ImageView p3black_iv;
    @BindView(R.id.p4black_iv)
    ImageView p4black_iv;

    @BindView(R.id.p1score_tv)
    TextView p1score_tv;
    @BindView(R.id.p2score_tv)
    TextView p2score_tv;
    @BindView(R.id.p3score_tv)
    TextView p3score_tv;
    @BindView(R.id.p4score_tv)
    TextView p4score_tv;
    @BindView(R.id.play_tv)
    TextView playTv;
    @BindView(R.id.p1cal_tv)
    TextView p1cal_tv;
    @BindView(R.id.p2cal_tv)
    TextView p2cal_tv;
    @BindView(R.id.p3cal_tv)
    TextView p3cal_tv;
    @BindView(R.id.p4cal_tv)
    TextView p4cal_tv;
    @BindView(R.id.effectWord)
    ImageView effectWord;
    @BindView(R.id.music_tv)
    TextView musicTv;
    /**
     * Filled from the intent's "data" extra. Element 0 drives timing, difficulty and the camera
     * length, and the whole list is passed on to the result page.
     */
    private ArrayList<VideoData> videoDataList = new ArrayList<>();
    private float videoTime;
    private String from, videoType, titleName, bodyPart;
    /**
     * Bar size used by drawScore. onCreate rescales it from a 640 by 360 reference layout to the
     * real screen.
     */
    private float width200 = 200;
    private float height35 = 35;
    private int player;
    /**
     * Package-visible so the upload listener classes can set them. Each flag guards one tip toast,
     * so that toast shows at most once per activity instance.
     */
    boolean showSource = false;
    boolean showRanking = false;
    @BindView(R.id.transparent_rl)
    RelativeLayout transparentRl;

    @BindView(R.id.p1score_iv)
    ImageView p1score_iv;
    @BindView(R.id.p2score_iv)
    ImageView p2score_iv;
    @BindView(R.id.p3score_iv)
    ImageView p3score_iv;
    @BindView(R.id.p4score_iv)
    ImageView p4score_iv;

    @BindView(R.id.p1training_rl)
    RelativeLayout p1training_rl;
    @BindView(R.id.p2training_rl)
    RelativeLayout p2training_rl;
    @BindView(R.id.p3training_rl)
    RelativeLayout p3training_rl;
    @BindView(R.id.p4training_rl)
    RelativeLayout p4training_rl;
    @BindView(R.id.error_l)
    LinearLayout error_l;
    @BindView(R.id.progress_p)
    ProgressBar progress_p;
    @BindView(R.id.progress_tv)
    TextView progress_tv;

    /**
     * Remaining seconds, recomputed by onCurrentSecond from the video position. currentSecRun
     * finishes the session once this is 1 or less, and stopPlay shows the pause frame only while
     * it is positive.
     */
    private int duration;
    Handler currentSecHandler = new Handler();

    private Timer scoresTimer;
    private Timer secondTimer;
    private ScaleAnimation ballScaleStartAnimation, ballScaleEndAnimation;
    private AnimationSet scaleAnimationSet, circleAnimationSet;

    /**
     * Side length of the square countdown bitmap passed to MRA_spTopx: 240, or 260 when
     * Prac_density is below 3.
     */
    private int MRA_sp = 240;
    private boolean IsCourse;

    /**
     * One-second tick of the session. It reloads videoTime from the first video, marks the session
     * as playing and refreshes the countdown. It keeps re-posting itself on currentSecHandler
     * until it can finish. startPlay runs it once directly, while stopPlay and onPause remove any
     * pending post.
     */
    Runnable currentSecRun = new Runnable() {
        @Override
        public void run() {
            videoTime = videoDataList.get(0).getVideoTime();
            isPlay = true;//影片有在播放了才 為true
            // This replaces the click listener that ButterKnife bound to pause_iv. After the first
            // tick, the button toggles between stopPlay and startPlay instead of only pausing.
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
            // The tick already runs on the UI thread, because currentSecHandler was created there
            // and startPlay is called from UI callbacks, so onCurrentSecond runs right away.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCurrentSecond();
                }
            });

            //倒數結束且webcam存檔完成才結束
            if (duration <= 1 && liveVideoOK) {
                // Reached only when both duration <= 1 and liveVideoOK hold. With recording on,
                // the page stays past the end of the countdown until CameraPreview reports the
                // file saved. For example, videoTime 180 and position 179.4 s give duration 1.
                currentSecHandler.removeCallbacks(currentSecRun);
                showFinishAnim();
            } else {
                currentSecHandler.postDelayed(this, 1000);
            }
        }
    };


    VideoData videoData;//video資訊
    HistoryData historyData;
    MemberData currentMember;//會員
    /**
     * Milliseconds at activity creation. It names the camera recording, and saveWorkoutRecord
     * stores it with ".mp4" appended as the live path.
     */
    String timeStamp = String.valueOf(new Date().getTime());//webCam timeStamp名稱
    Boolean isliveVideo;//是否錄webCam
    private CameraPreview cameraPreview;//webCam
    private Camera camera;
    /**
     * Indexed by player order 1 to 4; calCalories never writes index 0.
     */
    private float[] cal = {0, 0, 0, 0, 0};//每位player的calories
    /**
     * Correct-detection count of player 1 only, copied from its protocol in setPlayerScore;
     * saveWorkoutRecord turns it into a percentage.
     */
    private int correct;
    private int gotScores;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyVariable.NowActivity=this;
        getWindow().setFormat(PixelFormat.TRANSLUCENT);//避免active起來背景會變黑
        setContentView(R.layout.activity_training_location);
        // Example: screenWidth 1280 gives width200 = 205 * 1280 / 640 = 410 when Prac_density is
        // below 3, otherwise 400. screenHeight 720 gives height35 = 70.
        if (Prac_density < 3) {
            MRA_sp = 260;
            width200 = ((float) 205 * screenWidth) / 640;
        } else {
            width200 = ((float) 200 * screenWidth) / 640;
        }
        height35 = ((float) 35 * screenHeight) / 360;
        // Views must be bound before initParam and initSurfaceView use them. initSurfaceView must
        // follow initParam because it reads currentMember.
        ButterKnife.bind(this);
        setPageName(pageName.TrainingLocalActivity);
        initParam();
        initSurfaceView();
    }

    //音樂
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that AUDIO_SERVICE comes from the application context, while
        // every other service still comes from the activity's own context. The AudioManager used
        // during playback is therefore tied to the application, not to this activity.
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        });
    }

    //在停止狀態
    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen pauses the session: detections and timers stop counting, the
        // countdown freezes, and the pause frame appears if time remains.
        stopPlay();
    }

    @Override
    protected void onDestroy() {
        // Nulled first so that startPlay and stopPlay, which check for null, skip the video from
        // now on; setVideoRelease does not check and must not run after this.
        videoView = null;
        super.onDestroy();
        // Both timers run their own background threads. Cancelling them ends the calorie and
        // VideoTime ticks once the page is gone.
        if (scoresTimer != null) {
            scoresTimer.cancel();
            scoresTimer = null;
        }
        if (secondTimer != null) {
            secondTimer.cancel();
            secondTimer = null;
        }
        if (MyVariable.deBugMode) Log.w("onDestroy", "TrainingLocalActivity close");

        MyAlert.closeAlertDialog();

    }


    /**
     * Stops playback, detaches the listeners and suspends the view. It is called before leaving
     * through exit, the re-download flow or goTrainingResult.
     */
    public void setVideoRelease() {
        videoView.pause();
        videoView.stopPlayback();
        videoView.setOnErrorListener(null);
        videoView.setOnPreparedListener(null);
        videoView.setOnCompletionListener(null);
        videoView.suspend();
    }

    @Override
    protected void initParam() {

        // IsCourse is only forwarded to the result page.
        IsCourse = getIntent().getBooleanExtra("IsCourse", false);
        MyVariable.InGamePage = true;
        // Clears the training data held in Global and starts the sensors before any detection can
        // arrive; goMain and goTrainingResult stop the sensors again.
        Global.clearBaseTrainingData();//讓藍芽繼續判斷資料
        Global.setStartSensor();
        MyVariable.SpozStatus = 2;//只能進入train model

        //會員
        LoginDataDB loginDataDB = new LoginDataDB(TrainingLocalActivity.this);
        MemberDataDB memberDataDB = new MemberDataDB(getApplicationContext());
        // A guest trains as the custom member. The chosen member's id, weight and level feed the
        // history record, the calories and the result score.
        if (!loginDataDB.isLogin()) {
            currentMember = memberDataDB.getCustomMember();
        } else {
            currentMember = memberDataDB.getCurrentMember();
        }
        memberDataDB.close();

        //Video:
        Intent intent = getIntent();
        // The "data" extra must hold a non-empty list, because element 0 is read below and an
        // empty list throws IndexOutOfBoundsException.
        videoDataList = (ArrayList<VideoData>) cast(intent.getSerializableExtra("data"));
        from = intent.getStringExtra("from");
        videoType = intent.getStringExtra("videoType");
        titleName = intent.getStringExtra("titleName");
        // Player count, 1 to 4, decides which panels are shown, how many protocols are polled, and
        // which result page opens.
        player = getIntent().getIntExtra("player", 1);//預設一個人
        bodyPart = intent.getStringExtra("bodyPart");
        if (MyVariable.deBugMode)
            Log.d("TrainingLocal", "bodyPart = " + bodyPart);

        videoData = videoDataList.get(0);
        // The record starts with training code -1 and marked as not uploaded. saveWorkoutRecord
        // adds scores, calories, sensor data and the live path before inserting it.
        historyData = new HistoryData();
        historyData.setMemberId(currentMember.getId());
        historyData.setUpload(false);
        historyData.setTrainingCode(-1);
        historyData.setVideoCode(videoData.getVideoCode());
        historyData.setRating(videoData.getDifficulty());
        historyData.setDuration(videoData.getVideoTime());
        historyData.setStartTime(null);
        historyData.setBody_parts(bodyPart);
        // Shows the full length before the first tick replaces it; 185 seconds appear as "03:05".
        setDuration(videoData.getVideoTime());
        // initVideoView ends by calling startPlay, so the tick loop and isPlay start here, before
        // the video has prepared.
        initVideoView(getVideoPathUri());

        // Animations are built before any score can arrive. The timers start now but add nothing
        // until isPlay is true.
        initScoreAnim();
        startScoresTimer();
        initPlayerWindow();

        /*音樂播放*/
        VideoNameDB videoNameDB = new VideoNameDB(getApplicationContext());
        //取得目前主語言
        String mylanguage = BaseApplication.language;
        if (MyVariable.deBugMode) Log.d("測試1206", "TrainingLocalActivity language=" + mylanguage);
        // The title shown in musicTv is looked up by video code in the current application
        // language.
        VideoName videoName = videoNameDB.getVideoName(videoData.getVideoCode(), mylanguage);

        musicTv.setText(videoName.getName());

        // Routes detections from every known protocol to this page.
        replaceDataListener();

        //避免可按下方menu
        transparentRl.setOnClickListener(null);
        // Retries the sensor connections about three seconds after start.
        startCheckBLETimer();
    }

    private void startCheckBLETimer() {
        // The first run comes after 3000 ms. The inner cancel() resolves to the enclosing
        // TimerTask, so the 1000 ms repeat stops once the first check has run on the UI thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {

                               runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       CheckAutoConnect();


                                       cancel();
                                   }
                               });
                           }
                       }, 3000
                , 1000);

    }

    /**
     * Walks player orders 1 to player and reconnects each disconnected protocol to its own MAC
     * address. The first order without a protocol ends the loop, so later orders are not checked.
     */
    private void CheckAutoConnect() {
        for (int i = 1; i <= player; i++) {
            BaseProtocol baseProtocol = Global.getBaseProtocolByOrder(i);
            if (baseProtocol == null) {
                return;
            } else if (!baseProtocol.isConnected()) {
                baseProtocol.connect(baseProtocol.getMacAddress(), 1);
            }
        }

    }

    private Uri getVideoPathUri() {
        // These five bundled names play from res/raw through an android.resource URI built from
        // the raw resource id. Any other path is a file in the app's files directory; "abc.mp4",
        // for example, becomes filesDir + "/abc.mp4".
        List<String> defVideoNameData = Arrays.asList("video_100",
                "video_101",
                "video_204",
                "video_302",
                "video_400");
        if (defVideoNameData.contains(videoData.getVideoPath())) {
            Uri uri;
            int rawId = AppHelper.getResId(videoData.getVideoPath(), R.raw.class);
            uri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + rawId);
            return uri;
        } else {
            String url = getApplicationContext().getFilesDir().getAbsolutePath() + "/" + videoData.getVideoPath();
            return Uri.fromFile(new File(url));
        }
    }

    private void replaceDataListener() {
        if (MyVariable.deBugMode) Log.d(TAG, "0520 robin replaylistener");
        // Each protocol in Global.baseProtocolList gets a new listener, replacing the one set by
        // the previous screen. Action detections then reach setPlayerScore only while isPlay is
        // true, and pair actions are only logged.
        for (int i = 0; i < Global.baseProtocolList.size(); i++) {
            BaseProtocol baseProtocol = Global.baseProtocolList.get(i);
            baseProtocol.setSPOZOnDataResponseListener(new SPOZProtocol.OnDataResponseListener() {
                @Override
                public void onReadActionDetect(int Score, String Mac) {
                    if (MyVariable.deBugMode)
                        Log.d(TAG, "0520-1 onReadActionDetect mac=" + Mac);
                    if (isPlay) setPlayerScore(Score, Mac);
                }

                @Override
                public void onPairAction(int ActionStatus, String Mac, int Action) {
                    if (MyVariable.deBugMode) Log.d(TAG, "0520-1 onPairAction mac=" + Mac);
                }
            });
        }
    }

    //切換player模式
    private void initPlayerWindow() {
        // Moves the active score panels to the right-most slots and hides the rest. One player
        // takes slot 4, two take slots 3 and 4, three take slots 2 to 4. Four, or any other count,
        // keeps the layout unchanged. Positions come from getLeft and getTop, which reflect the
        // last layout pass.
        switch (player) {
            case 1:
                //取p4
                p1training_rl.setLeft(p4training_rl.getLeft());
                p1training_rl.setTop(p4training_rl.getTop());

                p2training_rl.setVisibility(View.GONE);
                p3training_rl.setVisibility(View.GONE);
                p4training_rl.setVisibility(View.GONE);

                break;
            case 2:
                //取p3
                p1training_rl.setLeft(p3training_rl.getLeft());
                p1training_rl.setTop(p3training_rl.getTop());
                //取p4
                p2training_rl.setLeft(p4training_rl.getLeft());
                p2training_rl.setTop(p4training_rl.getTop());
                p3training_rl.setVisibility(View.GONE);
                p4training_rl.setVisibility(View.GONE);

                break;
            case 3://三個人取右邊位置為主
                //取p2
                p1training_rl.setLeft(p2training_rl.getLeft());
                p1training_rl.setTop(p2training_rl.getTop());
                //取p3
                p2training_rl.setLeft(p3training_rl.getLeft());
                p2training_rl.setTop(p3training_rl.getTop());
                //取p4
                p3training_rl.setLeft(p4training_rl.getLeft());
                p3training_rl.setTop(p4training_rl.getTop());
                p4training_rl.setVisibility(View.GONE);
            default:
                break;
        }
        int currentW = p1training_rl.getWidth();
        if (MyVariable.deBugMode) Log.i("Nana", "Width:" + currentW);
    }

    //畫圓的邊
    private void drawTimeArc() {
        // At full remaining time nothing is drawn, and countdown_iv keeps its current image.
        if (duration == videoTime) {
            return;
        }
        // sweep is the elapsed share of the circle in degrees: videoTime 200 and duration 150 give
        // 360 * (1 - 0.75) = 90.
        int sweep = (int) (360 * (1 - ((float) duration / videoTime)));

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(getResources().getDimension(R.dimen.stroke_width));
        paint.setStyle(Paint.Style.STROKE);

        // The bitmap side and the 210 oval both go through MRA_spTopx, and the oval is shifted 30
        // px right and down. A full circle is drawn in the primary color, then the elapsed arc in
        // gray from the top (-90 degrees) clockwise.
        Bitmap base = Bitmap.createBitmap(MRA_spTopx(TrainingLocalActivity.this, MRA_sp),
                MRA_spTopx(TrainingLocalActivity.this, MRA_sp),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(base);
        RectF oval = new RectF(0, 0, MRA_spTopx(TrainingLocalActivity.this, 210f),
                MRA_spTopx(TrainingLocalActivity.this, 210f));
        oval.offset(30, 30);

        paint.setColor(getResources().getColor(R.color.colorPrimary));
        canvas.drawArc(oval, 0, 360, false, paint);
        canvas.save();

        paint.setColor(Color.GRAY);
        canvas.drawArc(oval, -90, sweep, false, paint);
        canvas.save();

        // A new bitmap is built and set on every tick.
        countdown_iv.setImageDrawable(new BitmapDrawable(base));
    }

    private void initVideoView(Uri uri) {
        // Playback is started at the end of this method by startPlay, and again in onPrepared once
        // the source is ready.
        final MediaController mc = new MediaController(this);
        mc.setMediaPlayer(videoView);
        videoView.setMediaController(mc);
        videoView.setVideoURI(uri);
        videoView.requestFocus();//獲得焦點
        videoView.setOnTouchListener(new View.OnTouchListener() {
            boolean flag = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both branches hide the controller, so a touch never reveals it. ACTION_DOWN is
                // consumed, and flag only alternates.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (flag) {
                            mc.hide();
                        } else {
                            mc.hide();
                        }
                        flag = !flag;
                        return true;
                }
                return false;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();//開始撥放
                // Game state becomes Game here and in startPlay; stopPlay sets Pause, and the
                // finish, exit and error paths set Init.
                Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Game);
                if (MyVariable.deBugMode) showMemoryInfo();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Errors whose extra is one of the three listed codes are ignored. Any other error
                // resets the game state, marks this video type for re-download in MenuActivity,
                // stores a "0" timestamp for the type, and shows the cannot-play alert.
                if (extra != -1004 /*io*/ && extra != -110 /*timeout*/ && extra != 100/*server died*/) {
                    Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Init);
                    MenuActivity.needReDownloadVideoType = videoType;
                    //將timestamps清為0才會讓server下載新的版本
                    GroupVideoTimestampData groupVideoTimestampData = new GroupVideoTimestampData();
                    groupVideoTimestampData.setTimesTamps("0");
                    groupVideoTimestampData.setVideoType(videoType);
                    GroupVideoTimestampDataDB dataDB = new GroupVideoTimestampDataDB(TrainingLocalActivity.this);
                    dataDB.insertData(groupVideoTimestampData);

                    //呼叫alert，提示無法播放影片
                    MyAlert.showCannotPlayAlert(TrainingLocalActivity.this);

                    if (MyVariable.deBugMode) Log.d("video", "setOnErrorListener ");
                }
                // Returning true marks the error as handled, so VideoView shows no default error
                // dialog and does not call a completion listener.
                return true;
            }
        });
        startPlay();

    }


    //初始化得分與圓圈動畫
    private void initScoreAnim() {
        //放大
        ScaleAnimation anchorSetA = new ScaleAnimation(1, 2, 1, 2,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Status word: a 70 ms scale from 1 to 2 around its centre. After 300 ms it fades out and
        // moves up by half the screen height over 50 ms, and the set's listener then hides
        // trainingStatusIv.
        anchorSetA.setFillEnabled(true);//啟用保留狀態
        anchorSetA.setFillAfter(true);//最後自動播完後停在最後
        anchorSetA.setStartOffset(0);
        anchorSetA.setDuration(70);
        //透明度
        AlphaAnimation aa = new AlphaAnimation(1, 0);
        aa.setFillEnabled(true);
        aa.setFillAfter(true);
        aa.setStartOffset(300);//動畫延遲
        aa.setDuration(50);
        //代表方向位移與停留位置
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -AppHelper.screenHeight / 2);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        translateAnimation.setStartOffset(300);//動畫延遲
        translateAnimation.setDuration(50);//動畫持續時間

        // AnimationSet(true) makes the children share the set's interpolator. Fill-after holds the
        // last frame until the listener hides the view.
        scaleAnimationSet = new AnimationSet(true);
        scaleAnimationSet.setFillEnabled(true);
        scaleAnimationSet.setFillAfter(true);
        scaleAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                trainingStatusIv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scaleAnimationSet.addAnimation(aa);//透明
        scaleAnimationSet.addAnimation(anchorSetA);//放大
        scaleAnimationSet.addAnimation(translateAnimation);//平移

        ScaleAnimation anchorSet = new ScaleAnimation(1, 10, 1, 10,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Status circle: scales from 1 to 10 and fades to zero together over 200 ms, then
        // circleAnimationSet's listener hides statusCircleIv.
        anchorSet.setFillEnabled(true);
        anchorSet.setFillAfter(true);
        anchorSet.setStartOffset(0);
        anchorSet.setDuration(200);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setFillEnabled(true);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setStartOffset(0);
        alphaAnimation.setDuration(200);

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
        circleAnimationSet.addAnimation(anchorSet);
        circleAnimationSet.addAnimation(alphaAnimation);

        // A 100 ms grow to 1.2 and the matching shrink back. In this class they are only reset, in
        // the test_click branch.
        ballScaleStartAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ballScaleStartAnimation.setFillEnabled(true);
        ballScaleStartAnimation.setFillAfter(true); //是否保持動畫完成狀態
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
        ballScaleEndAnimation = new ScaleAnimation(1.2f, 1, 1.2f, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ballScaleEndAnimation.setFillEnabled(true);
        ballScaleEndAnimation.setFillAfter(true); //是否保持動畫完成狀態
        ballScaleEndAnimation.setDuration(100);
    }

    //分數跑動的計時器
    private void startScoresTimer() {

        //延遲100毫秒開始，每1秒計算一次卡路里
        scoresTimer = new Timer();
        // Fires every 1000 ms after a 100 ms delay and hands off to the UI thread. There
        // calCalories(1) adds one second's worth of calories while playing.
        scoresTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isPlay) {
                            calCalories(1);
                        }

                    }

                });
            }
        }, 100, 1000);

        //影片實際經過的時間(0.1秒)
        secondTimer = new Timer();
        // Adds 0.1 to Global.VideoTime every 100 ms while playing. calCalories and setPlayerScore
        // ignore input until it passes 1, about the first second of play, and goTrainingResult
        // resets it to 0.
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

    private void getSensorAnalysisData() {
        // Only player 1's protocol supplies the sensor statistics, even in multiplayer. Without
        // it, all four fields share one list holding a single 0.0, 0.0, 0.0 entry.
        BaseProtocol baseProtocol = Global.getBaseProtocolByOrder(1);
        //判斷是否為個人版
        if (player == 1) {
            historyData.setIsIndividual("1");
        } else {
            historyData.setIsIndividual("0");
        }

        if (baseProtocol == null) {
            ArrayList<XyzData> xyzDataArrayList = new ArrayList<>();
            xyzDataArrayList.add(new XyzData("0.0", "0.0", "0.0"));
            historyData.setMaxGsensor(xyzDataArrayList);
            historyData.setMaxGyroscope(xyzDataArrayList);
            historyData.setAvgGsensor(xyzDataArrayList);
            historyData.setAvgGyroscope(xyzDataArrayList);
        } else {
            historyData.setMaxGsensor(baseProtocol.getMaxGsensor());
            historyData.setMaxGyroscope(baseProtocol.getMaxGyroscope());
            historyData.setAvgGsensor(baseProtocol.getAvgGsensor());
            historyData.setAvgGyroscope(baseProtocol.getAvgGyroscope());
        }
    }

    //將陣列內的calories相加後回傳
    private float getTotalAvgCalories() {
        // Sums cal[1] through cal[player]; two players at 12.5 and 10.0 give 22.5, a total rather
        // than an average.
        float totalCaldata = 0;
        for (int i = 1; i <= player; i++) {
            totalCaldata += cal[i];
        }
        return totalCaldata;
    }

    private void saveCSVRecord() {
        // Stores AI raw data only for a logged-in single player, and skips the row when the JSON
        // from ActionDetection.getAI_RawData is empty. The file name joins member id and training
        // code, so member 12 with code 345 gives "12_345.csv". Both helpers are closed afterwards
        // whether or not a row was written.
        LoginDataDB loginDataDB = new LoginDataDB(TrainingLocalActivity.this);
        ThirtyAI_RawDataDB thirtyAI_rawDataDB = new ThirtyAI_RawDataDB(TrainingLocalActivity.this);
        //寫CSV
        if ((player == 1) && (loginDataDB.isLogin())) {
            String account = loginDataDB.getData().getAccount_Encode();
            String fileName = String.valueOf(currentMember.getId()) + "_";

            long trainingCode = historyData.getTrainingCode();
            int videocode = historyData.getVideoCode();
            //記錄寫入SQL
            ThirtyAI_RawData thirtyAI_rawData = new ThirtyAI_RawData();
            thirtyAI_rawData.setAccount(account);
            thirtyAI_rawData.setMemberCode(String.valueOf(currentMember.getId()));
            String json = thirtyAI_rawData.getJsonString(ActionDetection.getAI_RawData());
            if (!json.contentEquals("")) {
                thirtyAI_rawData.setFeatureRecords(json);
                thirtyAI_rawData.setBody_parts(bodyPart);

                thirtyAI_rawData.setFile_name(fileName + trainingCode + ".csv");
                thirtyAI_rawData.setTrainingCode(trainingCode);
                thirtyAI_rawData.setVideoCode(videocode);
                thirtyAI_rawDataDB.insertData(thirtyAI_rawData);
            }
        }
        loginDataDB.close();
        thirtyAI_rawDataDB.close();
    }

    //將訓練時的相關資料，存至SQLite，以便訓練記錄查詢
    private void saveWorkoutRecord() {
        // Scales the summed panel scores by the member's level factor: a total of 250 with
        // getLevelCalc 1.2 gives (int) 300.0 = 300. It is final so the upload callbacks below can
        // capture it.
        final int resultScore = (int) (getTotalScores() * currentMember.getLevelCalc());
        historyData.setMemberId(currentMember.getId());//historyData的memberId
        if (MyVariable.deBugMode)
            Log.d("playerScore_correct", "correct:" + correct + "\nGlobal.FeatureTimes:" + Global.FeatureTimes);
        // Player 1's correct percentage against Global.FeatureTimes: 18 correct out of 24 gives
        // 75.0. The division is done in float, so a FeatureTimes of 0 gives Infinity or NaN rather
        // than an exception.
        historyData.setCorrect((float) (correct * 100) / Global.FeatureTimes);
        historyData.setCalories(getTotalAvgCalories());
        historyData.setScore(getTotalScores());
        historyData.setResultScore(resultScore);

        // Set to null here and replaced below once the recording setting is checked.
        historyData.setLivePath(null);
        historyData.setEndTime(null);
        historyData.setBody_parts(bodyPart);

        // Runs before insertData, so the CSV row carries the training code the record holds at
        // this point.
        saveCSVRecord();//csv存檔


        if (MyVariable.deBugMode) Log.d("測試isliveVideo", "0408 training code=" + historyData.getTrainingCode());
        getSensorAnalysisData();

        // With recording on, the path matches the name CameraPreview was given in initSurfaceView;
        // without it, the path is empty.
        if (isliveVideo == true) {
            historyData.setLivePath(timeStamp + ".mp4");
        } else {
            historyData.setLivePath("");
        }
        if (MyVariable.deBugMode) Log.d("測試isliveVideo", "" + isliveVideo);


        if (MyVariable.deBugMode) Log.d("測試isliveVideo", "historyData=" + historyData.toString());

        final HistoryDataDB historyDataDB = new HistoryDataDB(TrainingLocalActivity.this);

        // The record is stored locally first. Each branch below starts from this stored copy, and
        // the page moves to the result screen without waiting for any upload callback.
        historyDataDB.insertData(historyData);


        LoginDataDB loginDB = new LoginDataDB(getApplicationContext());
        /*當使用者未登入，更新上传状态为true*/

        if (loginDB.notLogin()) {
            // Guests have nothing to upload, so the stored record is marked uploaded at once.
            historyData.setUpload(true);
            historyDataDB.updateUploadState(historyData);
            historyDataDB.close();
        } else if (Global.IsCommunity) {
            historyDataDB.close();
            /*社區版：以成員的會員代碼上传运动历程，再上传積分*/
            ShareCommonAPI.synchronizeAreaHistory(getApplicationContext(), new SaveIncomeCallback(this, resultScore));
        } else {
            historyDataDB.close();
            /*當使用者已登入，上传使用者运动历程*/
            ShareCommonAPI.synchronizeHistory(getApplicationContext(), new ShareCommonAPI.SynchronizeCallback() {
                @Override
                public void loadComplete() {
                    IncomeTypeDetailDataDB incomeTypeDetailDataDB = new IncomeTypeDetailDataDB(getApplicationContext());
                    IncomeTypeDetailData incomeTypeDetailData = incomeTypeDetailDataDB.getSports();

                    /*依據類型、倍率收集資訊*/
                    float score = 1, multiple = 1;
                    // Default factors of 1 make income equal resultScore when no sports entry is
                    // stored.
                    if (incomeTypeDetailData != null) {
                        score = Float.valueOf(incomeTypeDetailData.getScore());
                        multiple = Float.valueOf(incomeTypeDetailData.getMultiple());
                    }
                    final float income = score * multiple * resultScore;

                    if (MyVariable.deBugMode) Log.d("測試1210", "score=" + score);
                    if (MyVariable.deBugMode) Log.d("測試1210", "multiple=" + multiple);
                    if (MyVariable.deBugMode) Log.d("測試1210", "income=" + income);
                    if (MyVariable.deBugMode) Log.d("測試1210", "resultScore=" + resultScore);
                    /*資料更新、回傳*/
                    ApiConnection.setIncome(getApplicationContext(), "sports", String.valueOf(income), "0", "", "", new ApiConnection.OnSetIncomeListener() {
                        @Override
                        public void onRequestSuccess() {
                            if (MyVariable.deBugMode) Log.d("測試1210", "個人版上傳積分更新成功");
                            // The tip appears only after the income sync completes, and showSource
                            // limits it to once per activity.
                            ShareCommonAPI.synchronizeIncome(getApplicationContext(), new ShareCommonAPI.SynchronizeCallback() {
                                @Override
                                public void loadComplete() {
                                    if (!showSource) {
                                        showSource = true;
                                        Toast.makeText(getApplicationContext(),
                                                getString(R.string.income_tip, String.valueOf(resultScore), String.valueOf(income)),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onNetworkOrServerFailed() {
                                    if (MyVariable.deBugMode) Log.d("測試1210", "個人版同步積分失敗");
                                }
                            });
                        }

                        @Override
                        public void onRequestFail(String msg) {
                            if (MyVariable.deBugMode) Log.d("測試1210", "個人版上傳積分更新失敗");
                        }

                        @Override
                        public void onNetworkOrServerFailed(String msg) {
                            if (MyVariable.deBugMode) Log.d("測試1210", "個人版上傳積分更新失敗");
                        }
                    });

                    /*當訓練產生的金幣高過使用者歷史最高紀錄，上传取代使用者歷史最高分*/
                    if (ShareCommonAPI.checkIncomeType(getApplicationContext(), "new", String.valueOf(historyData.getVideoCode()), resultScore)) {
                        final double newRecord_income = ShareCommonAPI.getIncomeWithIncomeType(getApplicationContext(), "new");
                        ApiConnection.setIncome(getApplicationContext(), "new", String.valueOf(newRecord_income), "0", "", "", new ApiConnection.OnSetIncomeListener() {
                            @Override
                            public void onRequestSuccess() {
                                if (MyVariable.deBugMode) Log.d("測試0102", "上傳破紀錄金幣成功");
                                if (!showRanking) {
                                    showRanking = true;
                                    Toast.makeText(getApplicationContext(),
                                            getApplicationContext().getString(R.string.income_tip6, String.valueOf(newRecord_income)),
                                            Toast.LENGTH_SHORT).show();
                                }
                                //上傳成功後，再同步一次會員金幣
                                MemberDataDB db = new MemberDataDB(getApplicationContext());
                                ApiConnection.getIncome(getApplicationContext(), db.getCurrentMember(), new ApiConnection.OnGetIncomeListener() {
                                    @Override
                                    public void onRequestSuccess() {
                                        if (MyVariable.deBugMode) Log.d("測試0102", "每次上傳金幣後，都要再去下載一次會員金幣 成功");
                                    }

                                    @Override
                                    public void onRequestFail(String msg) {
                                        if (MyVariable.deBugMode) Log.d("測試0102", "每次上傳金幣後，都要再去下載一次會員金幣 失敗msg=" + msg);
                                    }

                                    @Override
                                    public void onNetworkOrServerFailed(String msg) {
                                        if (MyVariable.deBugMode) Log.d("測試0102", "每次上傳金幣後，都要再去下載一次會員金幣 失敗msg=" + msg);
                                    }
                                });
                            }

                            @Override
                            public void onRequestFail(String msg) {
                                if (MyVariable.deBugMode) Log.d("測試0102", "個人版創下自己紀錄新高分上傳積分更新失敗");
                            }

                            @Override
                            public void onNetworkOrServerFailed(String msg) {
                                if (MyVariable.deBugMode) Log.d("測試0102", "個人版創下自己紀錄新高分上傳積分更新失敗");
                            }
                        });
                    }
                }

                // A failed history sync skips every income upload; the result page still opens
                // below.
                @Override
                public void onNetworkOrServerFailed() {
                }
            });

        }
        // Leaves for the result page right away. The uploads started above finish later, and their
        // toasts use the application context.
        goTrainingResult();
    }

    //將四個player的分數加起來回傳
    private int getTotalScores() {
        // All four panels are summed whatever the player count. Each text must parse as an
        // integer, or Integer.valueOf throws NumberFormatException.
        return Integer.valueOf(p1score_tv.getText().toString()) +
                Integer.valueOf(p2score_tv.getText().toString()) +
                Integer.valueOf(p3score_tv.getText().toString()) +
                Integer.valueOf(p4score_tv.getText().toString());
    }

    //每隔一秒才會算卡路里
    private void calCalories(float duration) {
        // Nothing is counted until Global.VideoTime passes 1.
        if (Global.VideoTime <= 1) {
            return;
        }

        float cardinality;
        float hour;
        float calories;
        float caldata;

        // Index 0 repeats p1cal_tv so that array positions match player orders 1 to 4.
        TextView[] calorieTextView = {p1cal_tv, p1cal_tv, p2cal_tv, p3cal_tv, p4cal_tv};

        // Players with no protocol, or with a CaloriesLevel of 0, gain nothing this tick.
        for (int i = 1; i <= player; i++) {
            BaseProtocol baseProtocol = Global.getBaseProtocolByOrder(i);
            if (baseProtocol == null)
                continue;//如果藍芽沒有連那就繼續下一個for

            float CaloriesLevel = baseProtocol.getCaloriesLevel();//運動訊號判斷

            if (CaloriesLevel == 0) {
                if (MyVariable.deBugMode) Log.d(TAG, "1108 CaloriesLevel: 0");
                continue;
            }

            // Half the tick in hours: a duration of 1 gives 1 / 3600 / 2 ≈ 0.000139.
            hour = duration / 3600 / 2;//3600秒為1小時

            // Difficulty sets a factor that starts at 3 and rises 0.25 per half step: difficulty 3
            // gives 3 + 0.25 * (2 / 0.5) = 4.
            cardinality = (3 + 0.25f * (((videoDataList.get(0).getDifficulty() - 1) / 0.5f)));


            //計算賦予一個卡路里標準值
            int weight = currentMember.getWeight();//從會員資料庫來的體重
            weight = (weight == 0) ? 60 : weight;//若會員體重為0，給他預設60


            // With weight 60, hour 0.000139 and cardinality 4, this adds about 0.033 per tick.
            calories = weight * hour * cardinality;//每秒計算卡路里


            //更新卡路里顯示與資料結構
            caldata = baseProtocol.getPlayerCalories() + CaloriesLevel + calories;
            // The new total is the protocol's stored calories plus the pending CaloriesLevel plus
            // this tick's calories. The level is then cleared, so one sensor report is added only
            // once. The protocol holds the running total, mirrored in cal and the label.
            CaloriesLevel = 0;

            baseProtocol.setCaloriesLevel(CaloriesLevel);
            baseProtocol.setPlayerCalories(caldata);

            calorieTextView[i].setText(String.format("%.1f", caldata));
            cal[i] = caldata;

            if (MyVariable.deBugMode) Log.d(TAG, "1108 Player-------------------- " + i);
            if (MyVariable.deBugMode) Log.d(TAG, "1108 cardinality=" + cardinality);
            if (MyVariable.deBugMode) Log.d(TAG, "1108 hour=" + hour);
            if (MyVariable.deBugMode) Log.d(TAG, "1108 calories=" + calories);
            if (MyVariable.deBugMode) Log.d(TAG, "1108 caldata=" + caldata);
            if (MyVariable.deBugMode) Log.d(TAG, "1108 duration=" + duration);
        }
    }

    //秒數設定
    private void setDuration(int duration) {
        // Formats seconds as mm:ss, so 135 gives "02:15"; minutes are not capped at 59.
        int seconds = (duration % 60);
        int minutes = (duration / 60);
        countdownTv.setText(String.format(Locale.getDefault(),"%02d:%02d", minutes, seconds));
    }

    private void startPlay() {
        // Running the tick directly refreshes the countdown now and schedules the next tick one
        // second later.
        currentSecRun.run();
        isPlay = true;
        if (videoView != null) {
            videoView.start();
            Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Game);
        }

        pauseFrameLl.setVisibility(View.GONE);
    }

    private void stopPlay() {
        // isPlay is cleared first so timers and detections stop counting, and removing the tick
        // freezes the countdown.
        isPlay = false;
        currentSecHandler.removeCallbacks(currentSecRun);
        if (videoView != null) {
            videoView.pause();
            Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Pause);
        }
        // The pause frame appears only while time remains, and its buttons are made non-focusable.
        if (duration > 0) {
            pauseFrameLl.setVisibility(View.VISIBLE);
            exitTv.setFocusable(false);
            playTv.setFocusable(false);
        }
    }

    private void showFinishAnim() {
        // A 5 s fade-in of the finish layer. Saving happens when it starts, and saveWorkoutRecord
        // ends in goTrainingResult, which finishes the activity; finish_tv is shown when the fade
        // ends.
        AlphaAnimation aa3 = new AlphaAnimation(0, 1);//完全透明 完全不透明
        aa3.setFillEnabled(true);
        aa3.setFillAfter(true);

        aa3.setDuration(5000);//動畫持續時間
        aa3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (MyVariable.deBugMode) Log.d("測試1129", "onAnimationStart");
                saveWorkoutRecord();//存SQLite
                Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Init);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finishTv.setVisibility(View.VISIBLE);
                if (MyVariable.deBugMode) Log.d("測試1129", "onAnimationEnd");

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        finishFrameRl.startAnimation(aa3);//main layer進入
    }

    @Override
    public void setBackPageClick() {
        // Back first pauses a running session. A second back goes to the page named by from:
        // history, favorite, profile, or main for any other value. A null from throws
        // NullPointerException in the String switch.
        if (isPlay) stopPlay();
        else {
            switch (from) {
                case "history":
                    goHistory();
                    break;
                case "favorite":
                    goFavorite();
                    break;
                case "profile":
                    goProfile();
                    break;
                default:
                    goMain();
                    break;
            }
        }
    }

    @OnClick({R.id.error_tv, R.id.exit_tv, R.id.test_click, R.id.pause_iv, R.id.play_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.error_tv:
                // reDownload blocks a second re-download dialog, and also exit and resume, until
                // the re-download flow ends.
                if (reDownload) return;
                reDownload = true;
                showDialog();
                break;
            case R.id.exit_tv:
                // The game state resets before the reDownload check, so it changes even when exit
                // is blocked.
                Global.setMultiplayerGameSate(Global.MultiplayerGameSate.Init);
                if (reDownload) return;
                if (MyVariable.deBugMode) Log.d("測試1130", "exit_tv");
                if (MyVariable.deBugMode) Log.d("測試1130", "from=" + from);
                setVideoRelease();
                // "profile" has no case here, unlike setBackPageClick, so it leads to goMain.
                switch (from) {
                    case "history":
                        goHistory();
                        break;
                    case "favorite":
                        goFavorite();
                        break;
                    default:
                        goMain();
                }
                break;
            case R.id.pause_iv:
                stopPlay();
                break;
            case R.id.play_tv:
                if (reDownload) return;
                startPlay();
                break;
            case R.id.test_click:

                // Simulates a hit: correct grows by 0 to 4, gotScores by 1 to 5, and the status
                // word and circle animations play again. reset and clearAnimation make animations
                // that already ran restart from their first frame.
                correct += new Random().nextInt(5);
                gotScores += new Random().nextInt(5) + 1;

                trainingStatusIv.setVisibility(View.VISIBLE);
                statusCircleIv.setVisibility(View.VISIBLE);

                scaleAnimationSet.reset();
                circleAnimationSet.reset();
                ballScaleStartAnimation.reset();
                ballScaleEndAnimation.reset();
                trainingStatusIv.clearAnimation();
                statusCircleIv.clearAnimation();
                trainingStatusIv.startAnimation(scaleAnimationSet);
                statusCircleIv.startAnimation(circleAnimationSet);
                break;
        }
    }

    @Override
    public void onReadActionDetect(int Score, String Mac) {//分數如何出來在螢幕上顯示
        // Same rule as the protocol listeners: detections score only while isPlay is true.
        if (isPlay) setPlayerScore(Score, Mac);
    }


    private void setPlayerScore(int level, String mac) {
        // Detections are ignored until Global.VideoTime passes 1.
        if (Global.VideoTime <= 1) {
            return;
        }
        if (MyVariable.deBugMode) Log.d(TAG, "0618 setPlayerScore mac=" + mac + ",level=" + level);
        // Detections from an unknown MAC, or from a protocol with player order 0, are dropped.
        BaseProtocol gotBaseProtocol = Global.getBaseProtocol(mac);
        if (gotBaseProtocol == null) {
            return;
        }
        int player = gotBaseProtocol.getPlayerOrder();
        if (MyVariable.deBugMode) Log.d(TAG, "0618 player=" + player);
        if (player == 0) {
            return;
        }
        // Adds the points Global.getDetectScore gives for this level to the protocol's running
        // score and counts one more correct action. Only player 1's count is copied into correct
        // for the history record.
        int playerScore = Global.getDetectScore(level) + gotBaseProtocol.getPlayerScore();
        gotBaseProtocol.setPlayerScore(playerScore);
        gotBaseProtocol.setCorrectTimes(gotBaseProtocol.getCorrectTimes() + 1);
        if (player == 1) {
            correct = gotBaseProtocol.getCorrectTimes();
        }
        updatePlayerScore(player, playerScore);
        setPlayerEffect(player, level);
    }

    private void setPlayerEffect(int player, int level) {
        // Rows are player order 1 to 4, with row 0 repeating player 1's colors; columns are the
        // detection level 0 to 5. Values outside those ranges throw
        // ArrayIndexOutOfBoundsException.
        int[][] effectRes = {{R.mipmap.spoz_green, R.mipmap.spoz_green, R.mipmap.excellent_green, R.mipmap.perfect_green, R.mipmap.great_green, R.mipmap.good_green},
                {R.mipmap.spoz_green, R.mipmap.spoz_green, R.mipmap.excellent_green, R.mipmap.perfect_green, R.mipmap.great_green, R.mipmap.good_green},
                {R.mipmap.spoz_blue, R.mipmap.spoz_blue, R.mipmap.excellent_blue, R.mipmap.perfect_blue, R.mipmap.great_blue, R.mipmap.good_blue},
                {R.mipmap.spoz_orange, R.mipmap.spoz_orange, R.mipmap.excellent_orange, R.mipmap.perfect_orange, R.mipmap.great_orange, R.mipmap.good_orange},
                {R.mipmap.spoz_purple, R.mipmap.spoz_purple, R.mipmap.excellent_purple, R.mipmap.perfect_purple, R.mipmap.great_purple, R.mipmap.good_purple}};
        if (MyVariable.deBugMode) Log.d(TAG, "0618 setPlayerEffect");
        Animation ani = effectWord.getAnimation();
        // A new word shows only when no effect animation is running, so hits during a zoom are not
        // displayed. ZoomAniListener hides the word when the zoom ends.
        if (ani == null || ani.hasEnded()) {
            effectWord.setImageResource(effectRes[player][level]);
            effectWord.setVisibility(View.VISIBLE);
            Animation mAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anizoom);
            effectWord.startAnimation(mAnimation);
            mAnimation.setAnimationListener(new ZoomAniListener());

        }

    }


    private void updatePlayerScore(int player, int Score) {
        TextView textView = null;
        // Orders outside 1 to 4 leave textView null and change nothing.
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
        }
        if (textView == null) {
            return;
        }
        textView.setText("" + Score);
        // getTotalScores later sums this text, and drawScore redraws the bar to match.
        drawScore(player, Score);
    }

    /**
     * 不分player均會執行
     */
    private void drawScore(int player, int Score) {
        Paint paint = new Paint();
        ImageView imageView = null;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);//to fill up a rect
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

        // The bar fills width200 at a score of 400. A score of 200 gives proportion 0.5 and a
        // half-width bar starting 40 px from the left; higher scores run past the bitmap edge and
        // are clipped.
        float proportion = (float) Score / (float) 400;

        // A new bitmap of width200 by height35, both through MRA_spTopx, is built for each score
        // change.
        Bitmap base = Bitmap.createBitmap(
                MRA_spTopx(TrainingLocalActivity.this, width200),
                MRA_spTopx(TrainingLocalActivity.this, height35),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(base);
        RectF oval = new RectF();
        oval.left = (float) 0;
        oval.top = (float) 0;
        oval.right = (float) MRA_spTopx(TrainingLocalActivity.this, ((int) ( proportion * width200)));
        oval.bottom = (float) MRA_spTopx(TrainingLocalActivity.this, height35);
        oval.offset(40, 0);
        canvas.drawRect(oval, paint);
        imageView.setImageDrawable(new BitmapDrawable(base));
    }

    private void SetConnectStatus(String mac, int connected) {
        // Maps the MAC to a player order; order 0, or any order outside 1 to 4, leaves blackIv
        // null and nothing changes. connected 0 shows the black cover on that player's panel, and
        // any other value removes it.
        int player = Global.getOrderByMac(mac);
        ImageView blackIv = null;
        switch (player) {
            case 0:
                break;
            case 1:
                blackIv = p1black_iv;
                break;
            case 2:
                blackIv = p2black_iv;
                break;
            case 3:
                blackIv = p3black_iv;

                break;
            case 4:
                blackIv = p4black_iv;
                break;
        }
        if (blackIv == null) return;

        if (connected == 0) {
            blackIv.setVisibility(View.VISIBLE);
        } else {
            blackIv.setVisibility(View.GONE);
        }
    }

    @Override
    public void UpdateActionDetect(int Score, String Mac) {
        if (MyVariable.deBugMode) Log.d(TAG, "0520 UpdateActionDetect");
        if (isPlay) setPlayerScore(Score, Mac);
    }

    @Override
    public void UpdateDisconnectDetect(String Mac) {
        if (MyVariable.deBugMode) Log.d(TAG, "1112 UpdateDisconnectDetect mac=" + Mac);
        SetConnectStatus(Mac, 0);
    }

    @Override
    public void UpdateConnectDetect(String Mac) {
        if (MyVariable.deBugMode) Log.d(TAG, "0520 UpdateDisconnectDetect mac=" + Mac);
        SetConnectStatus(Mac, 1);
    }


    private void goMain() {
        // Leaving the game page stops the sensors. With a daily task open, the task is paused
        // midway and DailyTask opens in the STOP state; otherwise MainActivity reopens on this
        // video type and title.
        MyVariable.InGamePage = false;
        Global.setStopSensor();
        if (Parameter.IsOpenDailyTask()) {
            Parameter.MidwayPause();
            Intent intent = new Intent(this, DailyTask.class);
            intent.putExtra("Daily", Parameter.DailyState.STOP);
            startActivity(intent);
            this.finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("videoType", videoType);
            intent.putExtra("titleName", titleName);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(intent);
            this.finish();
        }

    }

    private void goFavorite() {
        MyVariable.InGamePage = false;
        Intent intent = new Intent(this, FavoriteActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        this.finish();
    }

    private void goHistory() {
        MyVariable.InGamePage = false;
        Intent intent = new Intent(this, HistoryActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        this.finish();
    }

    private void goProfile() {
        MyVariable.InGamePage = false;
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("SPORT_GOAL", true);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        this.finish();
    }

    final void goTrainingResult() {
        // Resets the shared VideoTime and stops the sensors before leaving, so the next session
        // counts from zero.
        MyVariable.InGamePage = false;
        Global.VideoTime = 0;
        Global.setStopSensor();
        setVideoRelease();
        // A single player gets TrainingResultActivity with the saved record's training code. Two
        // or more players get TrainingResultPK, which receives no training code.
        if (player == 1) {
            Intent intent = new Intent(this, TrainingResultActivity.class);
            intent.putExtra("data", videoDataList);
            intent.putExtra("from", from);
            intent.putExtra("videoType", videoType);
            intent.putExtra("titleName", titleName);
            intent.putExtra("IsCourse", IsCourse);
            intent.putExtra("trainCode", historyData.getTrainingCode());
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(intent);
            this.finish();
        } else {
            Intent intent = new Intent(this, TrainingResultPK.class);
            intent.putExtra("data", videoDataList);
            intent.putExtra("from", from);
            intent.putExtra("IsCourse", IsCourse);
            intent.putExtra("videoType", videoType);
            intent.putExtra("titleName", titleName);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(intent);
            this.finish();
        }

    }


    //播放狀態與webCam存檔狀態
    private boolean isPlay, liveVideoOK = false;

    //開啟webCam
    private void initSurfaceView() {
        // Without Global.IsTOP, the pause, play and exit controls cannot take focus; with it, the
        // error layout is hidden.
        if (!Global.IsTOP) {
            pauseIv.setFocusable(false);
            pauseIv.setFocusableInTouchMode(false);
            playTv.setFocusable(false);
            playTv.setFocusableInTouchMode(false);
            exitTv.setFocusable(false);
            exitTv.setFocusableInTouchMode(false);
        } else {
            error_l.setVisibility(View.INVISIBLE);
        }
        /*取得手動設置狀態*/
        MemberDataDB memberDB = new MemberDataDB(TrainingLocalActivity.this);
        // The recording switch comes from the member's setting data, read with the currentMember
        // that initParam loaded.
        SettingData settingData = memberDB.getSettingData(currentMember.getId());
        if (MyVariable.deBugMode) Log.d("1126", "isLive=" + settingData.isLiveVideo());
        if (MyVariable.deBugMode) Log.d("1126", "" + currentMember.getId());
        isliveVideo = settingData.isLiveVideo();

        if (isliveVideo == true) {
            // Recording opens the front camera, and CameraPreview receives timeStamp as the file
            // name plus the video length. Its first callback starts gravarVideo, whose own
            // callback sets liveVideoOK so currentSecRun may finish.
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);//前鏡頭
            cameraPreview = new CameraPreview(getApplicationContext(), timeStamp, videoDataList.get(0).getVideoTime(), camera, new CameraPreview.CameraPreviewListener() {
                @Override
                public void exec() {

                    //呼叫CameraPreview內部的方法gravarVideo()，並設定當下方法執行完後要做回呼
                    cameraPreview.gravarVideo(new CameraPreview.CameraPreviewListener() {
                        @Override
                        public void exec() {

                            if (MyVariable.deBugMode) Log.d("測試exec", "exec");
                            //讓上方的duration判斷可以關閉頁面
                            liveVideoOK = true;
                        }
                    });

                }
            });
            // setZOrderMediaOverlay puts the preview surface above the video surface in the same
            // window.
            cameraPreview.setZOrderMediaOverlay(true);
            frameLayout.addView(cameraPreview);
        } else {
            // With no recording there is nothing to save, so liveVideoOK is true from the start
            // and the camera area is hidden.
            liveVideoOK = true;
            frameLayout.setVisibility(View.GONE);
            webCamLl.setBackground(null);
        }


    }

    //依影片播放位置設置剩餘訓練時間
    private void onCurrentSecond() {
        // Remaining time is the video length minus whole seconds played. videoTime 180 and a
        // position of 45300 ms give 45 and duration 135, shown as 02:15, and the arc is redrawn.
        int second = (int) (this.videoView.getCurrentPosition() / 1000);
        duration = ((int) videoTime - second);

        if (MyVariable.deBugMode) Log.d("測試1126", "onCurrentSecond=" + second);
        if (MyVariable.deBugMode) Log.d("測試1126", "videoTime=" + videoTime);
        if (MyVariable.deBugMode) Log.d("測試1126", "duration=" + duration);

        this.setDuration(duration);
        drawTimeArc();
    }

    @Override
    protected void onPause() {
        // Only the tick is removed here, and isPlay keeps its value; below API 24 the video is
        // paused as well.
        currentSecHandler.removeCallbacks(currentSecRun);//解除callback
        super.onPause();
        //videoView可能被回收為了不被影片佔記憶體盡量幫它暫停

        if (Build.VERSION.SDK_INT < 24) {
            if (videoView != null) {
                videoView.pause();
            }
        }
    }

    /**
     * Hides the effect word when its zoom animation ends.
     */
    private class ZoomAniListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            effectWord.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * arg1 values for handlerUpdateSchedule; the progress percent travels in what.
     */
    private final int UPDATE_SCHEDULE = 1;
    private final int UPDATE_FINISH = 2;
    private final int UPDATE_FAIL = 3;
    private boolean reDownload = false;
    /**
     * Built during activity construction on the UI thread, so it handles its messages there,
     * including those sent from download callbacks.
     */
    private Handler handlerUpdateSchedule = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only UPDATE_SCHEDULE and UPDATE_FAIL act; other arg1 values pass through the switch
            // with no effect.
            switch (msg.arg1) {
                case UPDATE_SCHEDULE:
                    int pos = msg.what;
                    progress_tv.setText(pos + "%");
                    progress_p.setProgress(pos);
                    // At 100 % the error panel hides. Three seconds later the video is released,
                    // reDownload is cleared and the page closes toward from, with "profile"
                    // handled as in setBackPageClick.
                    if (pos == 100) {
                        if (MyVariable.deBugMode) Log.d("DownloadTimeTest", "修正完成");
                        Toast.makeText(TrainingLocalActivity.this, "修正完成，3秒後將回到歌單頁面", Toast.LENGTH_SHORT).show();
                        error_l.setVisibility(View.INVISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setVideoRelease();
                                reDownload = false;
                                if (MyVariable.deBugMode) Log.d("DownloadTimeTest", "回到前一頁");
                                switch (from) {
                                    case "history":
                                        goHistory();
                                        break;
                                    case "favorite":
                                        goFavorite();
                                        break;
                                    case "profile":
                                        goProfile();
                                        break;
                                    default:
                                        goMain();
                                }
                            }
                        }, 3000);
                    }
                    break;
                case UPDATE_FAIL:
                    Toast.makeText(TrainingLocalActivity.this, "下載失敗", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void setUpdateSchedule(int pos, String customDataType) {
        // Packs the percent into what and the type into arg1, so the view updates happen in
        // handlerUpdateSchedule.
        Message msg = new Message();
        msg.what = pos;
        msg.arg1 = UPDATE_SCHEDULE;
        handlerUpdateSchedule.sendMessage(msg);
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.video_fix_title)
                .setMessage(R.string.video_fix_msg)
                .setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Declining clears reDownload so the error button works again.
                        reDownload = false;
                    }
                })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Accepting resets the progress bar to 0 of 100 and starts
                        // reDownloadVideo; reDownload stays true until the flow ends.
                        progress_p.setVisibility(View.VISIBLE);
                        progress_p.setMax(100);
                        progress_p.setProgress(0);
                        progress_tv.setText("0%");
                        reDownloadVideo();
                    }
                });
        builder.show();
    }

    private void reDownloadVideo() {
        final VideoDataDB videoDataDB = new VideoDataDB(TrainingLocalActivity.this);
        //清除下載紀錄
        videoDataDB.clearVideoDownloadManagerSQL();
        // Download records were cleared just above. The chosen video's download starts only when
        // deleteVideoPath reports success.
        if (videoDataDB.deleteVideoPath(videoData.getVideoCode(), videoType)) {
            //下載完整影片
            videoDataDB.setSpecifyDownload(videoData.getVideoCode(), videoType, new VideoDataDB.DownloadCallback() {
                @Override
                public void loadProgress(int progress) {

                }

                @Override
                public void loadComplete() {
                    if (MyVariable.deBugMode)
                        Log.d("videoAPI", "downloadAllVideo 完成, videoType: " + videoType);
                    if (MyVariable.deBugMode) Log.d("DownloadTimeTest", "OnComplete");
                    // On completion, videoData is replaced by the fresh row for the same video
                    // code.
                    VideoData newVideoData = videoDataDB.getData(videoData.getVideoCode());
                    videoData = newVideoData;
                    Message msg = new Message();
                    msg.arg1 = UPDATE_FINISH;
                    handlerUpdateSchedule.sendMessage(msg);
                }

                @Override
                public void onDownloadFailed() {
                    if (MyVariable.deBugMode)
                        Log.d("videoAPI", "downloadAllVideo 失敗1, videoType: " + videoType);
                    // A failure clears reDownload so the error button can be used again, and the
                    // handler shows a toast.
                    reDownload = false;
                    Message msg = new Message();
                    msg.arg1 = UPDATE_FAIL;
                    handlerUpdateSchedule.sendMessage(msg);
                }
            });
        }
    }


}
