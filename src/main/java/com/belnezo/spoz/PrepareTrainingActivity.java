/*
 * Shows a short preparation screen before a training video. It reads the video list and settings
 * from the launching intent, blurs a frame of the first video as a backdrop, plays a looping
 * square frame animation, and counts down 3, 2, 1 before sending the same intent on to one of
 * three training screens. The countdown timer and the animation handler are started in onStart and
 * stopped in onStop, so they run only while the screen is visible. With an empty list it stores a
 * zero timestamp row and shows a cannot-play alert instead. The back button leaves through exit,
 * which picks a return screen from the "from" extra.
 */
package com.belnezo.spoz;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mrwang.imageframe.ImageFrameHandler;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.GroupVideoTimestampData;
import com.belnezo.spoz.data.SettingData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.GroupVideoTimestampDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.helper.AppHelper;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.view.CustomImageFrameView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PrepareTrainingActivity extends BaseActivity {
    @BindView(R.id.thumb_iv)
    ImageView thumbIv;
    @BindView(R.id.image_frame)
    CustomImageFrameView imageFrame;
    /**
     * Runs the one-second countdown ticks off the UI thread; it is null whenever no countdown is
     * running, which cancelTimer relies on.
     */
    private Timer timer;
    /**
     * Seconds left before training starts; startTimer sets it to 3 and only the UI-thread part of
     * each tick changes it.
     */
    private int countdown;

    @BindView(R.id.countdown_tv)
    TextView countdownTv;
    /**
     * The launching intent, kept so that its extras are reused when it is pointed at the training
     * screen.
     */
    private Intent intent;
    private String from;
    private int player;
    private boolean IsCourse;
    /**
     * Frame animation handler; it stays null until the posted layout callback in initAnimation has
     * run, hence the null checks in onStart and onStop.
     */
    private ImageFrameHandler build;
    private String videoType;
    private String titleName;
    /**
     * Thirty frames that the handler built in initAnimation plays in order and loops.
     */
    private static final int[] ANIM_DRAWABLE = {R.mipmap.comp_1_00000, R.mipmap.comp_1_00001, R.mipmap.comp_1_00002, R.mipmap.comp_1_00003,
            R.mipmap.comp_1_00004,R.mipmap.comp_1_00005,R.mipmap.comp_1_00006,R.mipmap.comp_1_00007,R.mipmap.comp_1_00008,R.mipmap.comp_1_00009,
            R.mipmap.comp_1_00010,R.mipmap.comp_1_00011,R.mipmap.comp_1_00012,R.mipmap.comp_1_00013,R.mipmap.comp_1_00014,R.mipmap.comp_1_00015,
            R.mipmap.comp_1_00016,R.mipmap.comp_1_00017,R.mipmap.comp_1_00018,R.mipmap.comp_1_00019,R.mipmap.comp_1_00020,R.mipmap.comp_1_00021,
            R.mipmap.comp_1_00022,R.mipmap.comp_1_00023,R.mipmap.comp_1_00024,R.mipmap.comp_1_00025,R.mipmap.comp_1_00026,
            R.mipmap.comp_1_00027,R.mipmap.comp_1_00028,R.mipmap.comp_1_00029};
    /**
     * Passed on only to the community training screen, as the noBle extra.
     */
    private boolean IsNoBluetooth=false;
    @BindView(R.id.back_iv)
    ImageView back_iv;
    private ArrayList<VideoData> videoDataList=new ArrayList<>();
    /**
     * Body part handed to training; initParam falls back to "Hand" when the extra is missing or
     * empty.
     */
    private String bodyPart="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare_training);
        // Binding has to happen before initParam, which uses thumbIv, imageFrame and back_iv.
        ButterKnife.bind(this);
        setPageName(pageName.PrepareTrainingActivity);
        initParam();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start, so coming back to this screen restarts the countdown from 3
        // whenever there are videos to play.
        if(videoDataList.size()>0)startTimer();
        // On the first start build is usually still null; the posted layout callback then starts
        // it itself once it is created.
        if(build!=null)build.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here stops a hidden screen from launching training when the countdown would
        // have ended.
        cancelTimer();
        if(build!=null)build.pause();
    }

    @Override
    protected void initParam(){
        MyVariable.SpozStatus=2;
        intent=getIntent();
        IsCourse=getIntent().getBooleanExtra("IsCourse",false);
        // The list from the "data" extra replaces the empty list the field starts with.
        videoDataList=cast(intent.getSerializableExtra("data"));
        player=intent.getIntExtra("player",1);
        from=intent.getStringExtra("from");
        videoType=intent.getStringExtra("videoType");
        titleName=intent.getStringExtra("titleName");

        bodyPart=intent.getStringExtra("bodyPart");
        if(bodyPart==null)bodyPart="Hand";
        else if(bodyPart.contentEquals(""))bodyPart="Hand";
        IsNoBluetooth=intent.getBooleanExtra("noBle",false);

        if (videoDataList.size() <= 0) {//檢查影片集裡面是否有影片
            // With no videos, a row with timestamp "0" is saved for this video type, the alert is
            // shown, and the method returns before the thumbnail and animation are set up; onStart
            // then never starts the countdown because the list is still empty.
            GroupVideoTimestampData groupVideoTimestampData = new GroupVideoTimestampData();
            groupVideoTimestampData.setTimesTamps("0");
            groupVideoTimestampData.setVideoType(videoType);
            GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(this);
            groupVideoTimestampDataDB.insertData(groupVideoTimestampData);
            groupVideoTimestampDataDB.close();
            MyAlert.showCannotPlayAlert(this);
            return;
        }
        // A frame of the first video is shown blurred in thumbIv behind the countdown.
        Bitmap bitmap = AppHelper.getVideoFrameBitmap(this, videoDataList.get(0).getVideoRaw());
        AppHelper.blurry(this, bitmap, thumbIv);
        initAnimation();
        // Outside TOP mode the back button is made unable to take focus, in touch mode or
        // otherwise.
        if(!Global.IsTOP){
            back_iv.setFocusableInTouchMode(false);
            back_iv.setFocusable(false);
        }
    }

    private void initAnimation() {
        // Posting waits until imageFrame has been laid out, so getHeight returns its real size
        // instead of 0.
        imageFrame.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = imageFrame.getLayoutParams();
                // Width is set equal to height to make the area square; for example, a frame 240
                // px tall becomes 240 by 240.
                params.width=imageFrame.getHeight();
                if(MyVariable.deBugMode)Log.d("========","height = " + imageFrame.getHeight());
                imageFrame.setLayoutParams(params);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The handler loops and keeps decoded frames in an LRU cache; it is
                        // attached to the view and started at once.
                        build = new ImageFrameHandler.ResourceHandlerBuilder(getResources(), ANIM_DRAWABLE)
                                .setLoop(true)
                                .openLruCache(true)
                                .build();

                        imageFrame.startImageFrame(build);
                        build.start();
                    }
                });

            }
        });
    }

    private void startTimer(){
        // Cancelling first means repeated onStart calls never leave two timers ticking.
        cancelTimer();
        countdown=3;
        countdownTv.setText(String.valueOf(countdown));
        timer=new Timer();
        // The first tick comes after 1 s and then one every 1 s, each moving to the UI thread to
        // touch views. Trace: the text shows 3, the first tick shows 2, the second shows 1, and
        // the third reaches 0 and launches training, about three seconds in.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countdown--;
                        if(countdown<=0){
                            cancelTimer();
                            // Community mode is checked first, then TOP or OTT streaming; any
                            // other mode plays locally.
                            if(Global.IsCommunity30){
                                intent.setClass(PrepareTrainingActivity.this,TrainingActivityCommunity.class);
                                intent.putExtra("noBle",IsNoBluetooth);
                            }else if(Global.IsTOP||Global.IsOTT){
                                intent.setClass(PrepareTrainingActivity.this,TrainingStreamingActivity.class);
                            }else{
                                intent.setClass(PrepareTrainingActivity.this,TrainingLocalActivity.class);
                            }

                            // The reused intent still carries every original extra; these puts
                            // overwrite the key values, including the defaulted bodyPart.
                            intent.putExtra("data",videoDataList);
                            intent.putExtra("from",from);
                            intent.putExtra("IsCourse",IsCourse);
                            intent.putExtra("titleName",titleName);
                            intent.putExtra("videoType",videoType);
                            intent.putExtra("player",player);
                            intent.putExtra("bodyPart",bodyPart);
                            startActivity(intent);
                            // Finishing takes this screen off the back stack, so going back from
                            // training does not return to the countdown.
                            finish();
                        }else{
                            countdownTv.setText(String.valueOf(countdown));
                        }
                    }
                });
            }
        },1000,1000);

    }

    private void cancelTimer(){
        // Does nothing when no timer exists; nulling the field lets startTimer and onStop call it
        // repeatedly.
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
    }

    @OnClick(R.id.back_iv)
    public void onViewClicked(View view) {
        switch (view.getId()){
            case R.id.back_iv:
                exit();
                break;
        }
    }

    /**
     * 檢查是否是離線模式
     */
    private Boolean isOffline() {
        // Reads the settings row of the current member and closes the database before returning
        // the flag.
        MemberDataDB memberDataDB=new MemberDataDB(this);
        SettingData settingData=memberDataDB.getSettingData(memberDataDB.getCurrentMember().getId());
        memberDataDB.close();
        return settingData.isOffline();
    }

    private void exit(){
        // Sensors are stopped before any navigation happens.
        Global.setStopSensor();
        int it;
        // The "from" value is first turned into a code and the code then picks the screen:
        // favorite 0, history 1, historyAdapter 2, profile 3, anything else -1. For example,
        // "historyAdapter" gives 2, which shares the history branch with 1.
        switch (from){
            case "profile":
                it=3;
                break;
            case "historyAdapter":
                it=2;
                break;
            case "history":
                it=1;
                break;
            case "favorite":
                it=0;
                break;
            default:
                it=-1;
                break;
        }
        switch (it){
            case 0:
                goFavorite();
                break;
            case 1:
            case 2:
                goHistory();
                break;
            case 3:
                goProfile();
                break;
            default:
                goMain();
                break;
        }
    }

    private void goMain() {
        // While a daily task is open, the task is paused midway and DailyTask opens with the STOP
        // state instead of the main screen.
        if (Parameter.IsOpenDailyTask()) {
            Parameter.MidwayPause();
            Intent it = new Intent(this, DailyTask.class);
            it.putExtra("Daily", Parameter.DailyState.STOP);

            finish();
            startActivity(it);
        } else {
            Intent it = new Intent(this, MainActivity.class);
            // The video type and title are handed back to the main screen.
            it.putExtra("videoType", videoType);
            it.putExtra("titleName", titleName);
            finish();
            startActivity(it);
        }
        // The fade transition applies to whichever branch ran.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void goProfile() {
        Intent it=new Intent(this,ProfileActivity.class);
        // The profile screen receives SPORT_GOAL as true.
        it.putExtra("SPORT_GOAL",true);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        startActivity(it);
        finish();
    }

    private void goHistory() {
        Intent it=new Intent(this,HistoryActivity.class);
        finish();
        startActivity(it);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    private void goFavorite() {
        Intent it=new Intent(this,FavoriteActivity.class);
        finish();
        startActivity(it);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }
}
