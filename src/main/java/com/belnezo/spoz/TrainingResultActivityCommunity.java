/*
 * Shows the group training result screen, which splits the bound players into ViewPager pages of
 * ten, starts the upload of the session's sensor CSV files and, when a further video is queued in
 * the "data" extra, counts down before moving on to it. initParam, called from onCreate, reads the
 * intent extras, works out the page count, records daily-task or offline-course progress and loads
 * the next video's hand feature into every player. onStart then builds the pages once and clears
 * IsLock, which the click handlers check so nothing navigates before the pages exist. A receiver
 * for the training-finish broadcast shows a ranking dialog until a navigation method or onDestroy
 * unregisters it.
 */
package com.belnezo.spoz;

import android.app.AlertDialog;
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
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.adapter.ResultCommunityPagerAdapter;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.GameFinishDialog;
import com.belnezo.spoz.base.GameNextDialog;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.base.ReDownloadVideoDialog;
import com.belnezo.spoz.data.BindPlayerData;
import com.belnezo.spoz.data.CourseProjectObject;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.OfflineCourseData;
import com.belnezo.spoz.data.RankingDate;
import com.belnezo.spoz.data.ThirtyAI_RawData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.OfflineCourseDB;
import com.belnezo.spoz.db.ThirtyAI_RawDataDB;
import com.belnezo.spoz.db.VideoFeatureDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.helper.AppHelper;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.library.StringAnalysis;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.protocol.GlobalCommunity;
import com.belnezo.spoz.service.UploadCSVFilesIntentService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.BaseUtils;
import util.DownloadUtil;

/**
 * Methods such as initParam, setBackPageClick, setUpdateSchedule, cast, getConfig and the
 * permission, network and course-table checks come from BaseActivity or its ancestors.
 */
public class TrainingResultActivityCommunity extends BaseActivity {
    @BindView(R.id.share_view)
    View shareView;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    @BindView(R.id.LeftPage)
    LinearLayout LeftPage;
    @BindView(R.id.RightPage)
    LinearLayout RightPage;

    @BindView(R.id.share_iv)
    ImageView share_iv;

    @BindView(R.id.replay_tv)
    TextView replayTv;
    /**
     * Minimum number of fields a sample needs in getCharacteristic: one time value, three
     * gyroscope values and three g-sensor values.
     */
    private final static int SENSOR_DATALENGH = 7 ;

    @BindView(R.id.next_video_ll)
    LinearLayout nextVideoLl;
    @BindView(R.id.next_video_tv)
    TextView nextVideoTv;
    /**
     * Created in nextVideo only when a next video exists; onDestroy removes the countdown runnable
     * from it when it is non-null.
     */
    Handler mHandler;
    @BindView(R.id.next_iv)
    ImageView next_iv;
    @BindView(R.id.countdown_iv)
    ImageView countdown_iv;

    @BindView(R.id.txtREngineer)
    TextView txtREngineer;

    /**
     * Static feature buffers shared across instances, filled by getCharacteristic and handed to
     * every player by updateFeature; the two double arrays hold three consecutive values per
     * sample, at indexes i*3 to i*3+2.
     */
    private static double[] gyroData;
    private static double[] gsensorData;
    private static float[] timeData;

    /**
     * Used only for getSort in onStart; player data elsewhere is read through the static
     * GlobalCommunity.getBindPlayerData.
     */
    private GlobalCommunity gCommunity;

    private int nowPage = 1;
    /**
     * Number of result pages, ten players per page; set in initParam and read by onStart and the
     * page-change listener.
     */
    private int maxPage = 1;

    private String from;
    private String videoType;
    private String titleName;

    /**
     * Selects which raw-data rows startUploadCsv queues; stays 0 when the "trainCode" extra is
     * absent.
     */
    private long trainCode = 0;

    /**
     * Training queue: index 0 is the video just played and index 1 the next one. nextVideo reloads
     * it from the intent, and isGoTraining removes the head.
     */
    private ArrayList<VideoData> videoDataList =new ArrayList<>();
    private List<TrainingResultActivityCommunityView> pageList = new ArrayList<>();

    private MyBroadcastReceiver receiver;
    private ArrayList<ThirtyAI_RawData> rawDataDBArrayList = new ArrayList<>();

    private boolean IsNoBluetooth = false;

    /**
     * True until the UI runnable in onStart has set the adapter; replay, back and share clicks
     * return early while it is set.
     */
    private boolean IsLock = true;

    /**
     * Set by nextVideo when the next queue entry is null; the countdown runnable then hides the
     * next-video bar instead of rescheduling itself.
     */
    private boolean IsVideoRemove = false;

    /**
     * Makes onStart build the pages and start the countdown only once, even when the activity is
     * started again, for example after the share chooser closes.
     */
    private boolean IsPageBuilt = false;

    private String TAG = "TrainingResultActivityCommunity";

    private static final int SHARE_REQUEST_CODE = 2018;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_result_community);
        // Views must be bound before initParam, which sets visibility on replayTv, share_iv and
        // the page arrows.
        ButterKnife.bind(this);

        gCommunity = new GlobalCommunity();

        initParam();

        initMenuPageView();
    }

    /**
     * Builds a CSV file for each raw-data row of trainCode. Only the rows whose setBuildCSVFile
     * call returns true are handed to the service's static waiting list, and that list is filled
     * before the service is started.
     */
    private void startUploadCsv() {
        ThirtyAI_RawDataDB db = new ThirtyAI_RawDataDB(this);
        ArrayList<ThirtyAI_RawData> csvList = db.getUploadTrainingCode(trainCode);

        rawDataDBArrayList = new ArrayList<>();
        for (ThirtyAI_RawData data : csvList) {
            if (data.setBuildCSVFile(this, data.getFile_name(), data.getFeatureRecords())) {
                rawDataDBArrayList.add(data);
            }
        }
        // The database is closed after the loop because the rows were already copied into csvList.
        db.close();

        UploadCSVFilesIntentService.putWaitUploadCSF(rawDataDBArrayList);
        final Intent intent = new Intent(this, UploadCSVFilesIntentService.class);
        startService(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Any later onStart returns here, so the pages and the countdown are never built twice.
        if(IsPageBuilt)
            return;
        IsPageBuilt = true;
        MyVariable.setStartingRun("分數計算中",false,false,this);

        // The sorted player list is taken once, and every page gets the same list;
        // setUpdateView(i) selects which slice page i shows.
        final ArrayList<BindPlayerData> bindPlayerData = gCommunity.getSort();

        // The 50 ms delayed post hands control back to the main loop first, so the progress
        // indicator set above can be drawn before the pages are built.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                for(int i=0; i < maxPage;i++){
                    TrainingResultActivityCommunityView resultActivityCommunityView = new TrainingResultActivityCommunityView(TrainingResultActivityCommunity.this);
                    resultActivityCommunityView.setData(bindPlayerData);
                    resultActivityCommunityView.setUpdateView(i);
                    pageList.add(resultActivityCommunityView);
                }

                // With no bound players maxPage is 0, so no adapter is set, the progress indicator
                // is left running and IsLock stays true.
                if(maxPage>0){

                    // The Handler was created on the main thread in onStart, so this runnable
                    // already runs there and runOnUiThread executes it at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mViewPager.setAdapter(new ResultCommunityPagerAdapter(pageList));


                            MyVariable.setCompletingRun();


                            // nextVideo starts the countdown or the course-finish flow, and the
                            // buttons are unlocked only afterwards.
                            nextVideo();
                            IsLock = false;


                        }
                    });

                }
            }
        },50);
    }

    /**
     * Keeps the arrows in step with the pager. For example, with maxPage 3, index 0 hides the left
     * arrow, index 2 hides the right arrow and index 1 shows both.
     */
    private  void initMenuPageView(){
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int nowIndex) {
                if(nowIndex == 0) {
                    LeftPage.setVisibility(View.INVISIBLE);
                    RightPage.setVisibility(View.VISIBLE);
                }else if(nowIndex == (maxPage-1)){
                    LeftPage.setVisibility(View.VISIBLE);
                    RightPage.setVisibility(View.INVISIBLE);
                }else{
                    LeftPage.setVisibility(View.VISIBLE);
                    RightPage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The CSV upload starts only when read/write permission is already granted; without it
        // this screen starts no upload.
        if(getHaveReadWritePermissions()) {
            startUploadCsv();
        }
    }

    @Override
    protected void initParam() {

        Intent intent = getIntent();
        // The "data" extra must hold a serialized list of VideoData; cast converts it into the
        // queue.
        videoDataList = (ArrayList<VideoData>)cast(intent.getSerializableExtra("data"));
        trainCode = getIntent().getLongExtra("trainCode", 0);
        from = getIntent().getStringExtra("from");
        videoType = getIntent().getStringExtra("videoType");
        titleName = getIntent().getStringExtra("titleName");
        IsNoBluetooth = getIntent().getBooleanExtra("noBle", false);

        // Precondition: the "from" extra must be present, because equals is called on it here and
        // in the navigation code.
        if(from.equals("historyAdapter")){
            replayTv.setVisibility(View.GONE);
        }
        else {
            // Daily-task and offline-course sessions hide replay and share, since the course flow
            // decides what follows.
            if (Parameter.IsOpenDailyTask() || Parameter.getIsOfflineCourse()) {
                replayTv.setVisibility(View.GONE);
                share_iv.setVisibility(View.GONE);
            }
        }

        int videoCode = -1;

        if(videoDataList.size()>0){

            // If reading the first video code throws, the code falls back to the "vCode" extra.
            try{
                videoCode = videoDataList.get(0).getVideoCode();

            }catch (Exception e){
                if(MyVariable.deBugMode)
                    Log.e(TrainingResultActivity.class.getCanonicalName(), e.getMessage().toString());
                videoCode = (int) cast(intent.getSerializableExtra("vCode"));
            }

            // For a daily or offline course with at least one video, the item is marked finished
            // and its state recorded before sendTraining reads those Parameter values, and the
            // next video's feature is loaded.
            if(Parameter.IsOpenDailyTask() || Parameter.getIsOfflineCourse()){
                Parameter.setNowItemFinish();
                Parameter.setOfflineDailyState(videoCode);
                sendTraining(videoCode);
                initFeature();
            }
        }

        // 10 players per page
        maxPage = ( GlobalCommunity.getBindPlayerData().size() / 10);

        // Rounds the page count up. For example, 23 players give 23/10 = 2, and the remainder 3
        // adds a third page; 20 players give exactly 2.
        if(GlobalCommunity.getBindPlayerData().size() % 10 != 0){
            maxPage++;
        }

        // The pager opens on the first page, so there is nothing to the left.
        LeftPage.setVisibility(View.INVISIBLE);

        // With one page or none there is nothing to the right either.
        if(maxPage <= 1){
            RightPage.setVisibility(View.INVISIBLE);
        }

        // Replay sends the whole current queue, so training starts again from the video at index
        // 0.
        replayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(IsLock)
                    return;

                goTraining(videoDataList);
            }
        });

        receiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.belnezo.ACTION_TrainingFinish");
        // The receiver stays registered until a navigation method or onDestroy unregisters it;
        // each of them nulls the field afterwards.
        registerReceiver(receiver, intentFilter);

        if(MyVariable.deBugMode) Log.d("UploadCSVFilesIntent", "trainCode:" + trainCode);

        // Runs last because it fills txtREngineer and may open the QR-code dialog over the
        // finished screen.
        getMaxMinScanCount();
    }

    @Override
    public void setBackPageClick() {
        if (from.equals("history") || from.equals("historyAdapter")) {
            goHistory();
        } else if (from.equals("favorite")) {
            goFavorite();
        } else {
            goMain();
        }
    }

    @OnClick({R.id.back_iv, R.id.share_iv})
    public void onViewClicked(View view) {

        if(IsLock)
            return;

        int id = view.getId();
        if (id == R.id.back_iv) {
            if (from.equals("history") || from.equals("historyAdapter")) {
                goHistory();
            } else if (from.equals("favorite")) {
                goFavorite();
            } else {
                goMain();
            }
        }
        else if (id == R.id.share_iv) {

            // Writes training_share.jpg into the external cache directory from the clicked view,
            // then shares that file through a chooser.
            AppHelper.saveCurrentImage(view, getExternalCacheDir() + "/training_share.jpg");
            {
                File imageFileToShare = new File(getExternalCacheDir(), "training_share.jpg");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpg");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.dalrito.spoz.fileProvider", new File(getExternalCacheDir(), "training_share.jpg")));

                    startActivityForResult(Intent.createChooser(shareIntent, "Share image using"), SHARE_REQUEST_CODE); // Always show a picker
                } else {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFileToShare));
                    startActivityForResult(Intent.createChooser(shareIntent, "Share"), SHARE_REQUEST_CODE);
                }
            }
        }
    }


    /**
     * Finds the highest and lowest beacon scan counts among the bound players, using min == 0 as
     * "not yet set". For counts 5, 9, 3: min and max start at 5, 9 raises max to 9, then 3 lowers
     * min to 3. A zero count lets the next player reset both values.
     */
    private void getMaxMinScanCount(){
        int max = 0;
        int min = 0;
        for(BindPlayerData data : GlobalCommunity.getBindPlayerData()){

            if(min == 0){
                min = data.getScanCount();
                max = data.getScanCount();
            }
            else{
                int tempCount = data.getScanCount();
                if (tempCount > max) {
                    max = data.getScanCount();
                } else if (tempCount < min) {
                    min = tempCount;
                }
            }
        }

        if(MyVariable.deBugMode) Log.d("beaconTest","result Max:" + max + "  Min:" + min);
        txtREngineer.setText("掃描次數 最多："+max + "    " + "最少："+min);

        // In the simplified style a QR-code dialog is shown, and its click handler does nothing.
        if(getConfig().getSimplifyStyle()){
            MyAlert.showNMNS_QRCode_dialog(this, new MyAlert.OnDialogClickListener(){

                @Override
                public void onDialogClick(View view, boolean IsClickCancelBT) {
                }
            });
        }

    }

    public void RightPage(View view) {

        // ViewPager clamps setCurrentItem to the valid range, so pressing on the last page has no
        // effect.
        mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
    }

    public void LeftPage(View view) {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1);
    }

    /**
     * Builds one message line per ranked player from the "Ranking" extra. Only entries with
     * in_ranking "1" whose account exists in the local member table are counted. The email is
     * encrypted unless it is already encoded, so it matches the stored account key. For example,
     * players ranked 3 and 7 give two lines, and the button opens the ranking for the first
     * matched entry's video code.
     */
    private void addDialog(Intent intent){
        String content = getResources().getString(R.string.Get_Ranking);
        ArrayList<RankingDate> response = (ArrayList<RankingDate> )intent.getSerializableExtra("Ranking");
        ArrayList<RankingDate> inrankingList = new ArrayList<>();
        String toastMessage = "";
        String video_code = "0";

        if(response!=null){

            MemberDataDB memberDataDB = new MemberDataDB(this);

            for(RankingDate r : response){

                if(MyVariable.deBugMode) Log.d("SHOW", r.getEmail() + "  " + r.getRank());

                if(r.getIn_ranking().contentEquals("1")){
                    String account = (MyVariable.getDataHaveEncode(r.getEmail())) ? r.getEmail() : ApiEncrypt.encryptData(r.getEmail());

                    MemberData memberData = memberDataDB.getMember(account);

                    if (memberData != null) {

                        inrankingList.add(r);
                        String playerName = memberData.getName_Decode();

                        if (toastMessage.contentEquals("")) {
                            // The template's literal "s%" is swapped for the rank with a plain
                            // replace, not formatted.
                            toastMessage = playerName + "    " + content.replace("s%", r.getRank());
                            video_code = r.getVideo_code();
                        } else {
                            toastMessage = toastMessage + "\n" + playerName + "    " + content.replace("s%", r.getRank());
                        }

                    }

                }
            }

            memberDataDB.close();
        }

        if(inrankingList.size()>0) {

            final String finalVideoCode = video_code;
            new AlertDialog.Builder(this).setMessage(toastMessage)
                    .setPositiveButton(R.string.View_Ranking, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if(MyVariable.deBugMode) Log.e("Theo測試","showMessage 1");

                            // The ranking page opens only when Global.wifiConnectedToHost is set;
                            // otherwise a no-network alert is shown. The video code must parse as
                            // an int.
                            if (Global.wifiConnectedToHost) {
                                Intent intent = new Intent();
                                intent.setClass(TrainingResultActivityCommunity.this, CommonWebViewActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("videoCode", Integer.parseInt(finalVideoCode));
                                bundle.putInt("PAGE", CommonWebViewActivity.PAGE_RANKING);

                                if(MyVariable.deBugMode) Log.e("Theo測試","putVideoCode:" + finalVideoCode);

                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                MyAlert.showNoNetworkInWebViewAlert(TrainingResultActivityCommunity.this);
                            }

                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }

    }

    /**
     * Starts at 11 because each run decrements before displaying. The first run shows 10, the
     * tenth second shows 0, and the run after that calls isGoTraining, eleven seconds after the
     * countdown begins.
     */
    int count = 11;
    // Counts down once per second, then starts the next training
    final Runnable runnable = new Runnable() {
        public void run() {
            if (count > 0) {
                count--;

                String number = String.valueOf(count) + " " + getString(R.string.word_nexttraining);

                nextVideoTv.setText(number);

                if(!IsVideoRemove) {
                    mHandler.postDelayed(this, 1000);
                }else{
                    nextVideoLl.setVisibility(View.GONE);
                }
            } else {
               // This branch does not repost the runnable, so isGoTraining runs once per
               // countdown.
               isGoTraining();

            }
        }
    };
    /**
     * Reloads the queue from the "data" extra, so index 1 is the next video of the queue this
     * screen was opened with. With two or more entries it shows the next thumbnail and starts the
     * countdown. Otherwise a daily or offline course goes on to the course-finish flow.
     */
    private void nextVideo(){

        videoDataList = (ArrayList<VideoData>) cast(getIntent().getSerializableExtra("data"));

        if(MyVariable.deBugMode) Log.d("測試1003","videoDataList.size=" + videoDataList.size());

        if (videoDataList.size()>1) {
            VideoData videoData = videoDataList.get(1);

            // Thumbnail names bundled as mipmap resources; any other picture path is read from the
            // app's internal files directory.
            List<String> programs = Arrays.asList(new String[]{"picture_100", "picture_101", "picture_204", "picture_302", "picture_400"});

            if(videoData == null){
                IsVideoRemove = true;
                Toast.makeText(this, "歌曲已下架", Toast.LENGTH_SHORT).show();
                return;
            }

            try {

                if(MyVariable.deBugMode) Log.d("測試nextVideo","PicturePath:" + videoData.getPicturePath());

                if(programs.contains(videoData.getPicturePath())) {
                    // getIdentifier returns 0 when no mipmap of that name exists.
                    int resId = getApplicationContext().getResources().getIdentifier(videoData.getPicturePath(), "mipmap", getApplicationContext().getPackageName());

                    if(next_iv==null){
                        next_iv =  findViewById(R.id.next_iv);
                    }

                    next_iv.setImageResource(resId);
                }
                else {
                    // decodeFile returns null for a missing or undecodable file, and
                    // setImageBitmap(null) then clears the image.
                    Bitmap bitmap = BitmapFactory.decodeFile(getFilesDir().getAbsolutePath() + "/" + videoData.getPicturePath());

                    if(next_iv==null){
                        next_iv =  findViewById(R.id.next_iv);
                    }

                    next_iv.setImageBitmap(bitmap);
                }

            } catch (Exception ex) {
                if (MyVariable.deBugMode)
                    Log.e("測試nextVideo", "錯誤訊息：" + ex.getMessage().toString());
            }
            nextVideoLl.setVisibility(View.VISIBLE);
            mHandler = new Handler();
            mHandler.post(runnable);
        } else {

            nextVideoLl.setVisibility(View.INVISIBLE);

            if(MyVariable.deBugMode) Log.d("Mira","IsOpenDailyTask:" + Parameter.IsOpenDailyTask());

            // The argument passed is the negation of IsUseSPOZOpen.
            if (Parameter.IsOpenDailyTask() || Parameter.getIsOfflineCourse()) {
                if(Parameter.IsUseSPOZOpen()){
                    showFinishSPOZDialog(false);
                }else{
                    showFinishSPOZDialog(true);
                }
            }
        }
    }

    /**
     * Advances Parameter to the next daily item, then records this video for every bound player.
     * Online, each member code is sent through setAiTrainingDay. Offline, a row is queued with
     * IsUpload 0, holding the daily code, type and state read from Parameter.
     */
    private void sendTraining( int videoCode){
        Parameter.getNextDailyData();
        boolean IsOnline = BaseUtils.isNetworkAvailable(this);

        OfflineCourseDB db = new OfflineCourseDB(this);

        for(BindPlayerData bindPlayerData : GlobalCommunity.getBindPlayerData()){

            String memberCode = bindPlayerData.getMemberData().getMemberCode_Encode();

            if(IsOnline){

                ApiConnection.setAiTrainingDay(String.valueOf(videoCode),memberCode,null);
            }
            else {

                OfflineCourseData offlineCourseData = new OfflineCourseData();

                offlineCourseData.setTrainingDate(MyVariable.GatDate());
                offlineCourseData.setMemberCode(memberCode);
                String member_id = bindPlayerData.getMemberData().getArea_Member_Id();
                offlineCourseData.setMember_id(member_id);
                offlineCourseData.setTrainingVideoCode(Parameter.getOfflineDaily());
                offlineCourseData.setTrainingVideoType(Parameter.getOfflineDailyType());
                offlineCourseData.setTrainingVideoCodeIsFinish(Parameter.getOfflineDailyState());
                offlineCourseData.setIsUpload(0);

                db.InsertData(offlineCourseData);
            }
        }
    }


    /**
     * Moves the finished head video to MyVariable.isfinishDataList and removes it, so index 0
     * becomes the video to train next. The queue must not be empty. Daily or offline courses
     * confirm through a dialog first.
     */
    private void isGoTraining(){
        if(MyVariable.deBugMode) Log.d("測試1129","count="+count+" goTraining");

        MyVariable.isfinishDataList.add(videoDataList.get(0));
        videoDataList.remove(0);

        if(Parameter.IsOpenDailyTask() || Parameter.getIsOfflineCourse()) {

            showDialog();

        }
        else {

            goTraining(videoDataList);
        }



    }

    /**
     * GameNextDialog is shown and closed through static calls; the listener set on the new
     * instance starts the next training from the trimmed queue.
     */
    private void showDialog(){

        new GameNextDialog()
                .setOnDialogClickListener(new GameNextDialog.OnDialogClickListener() {

                    @Override
                    public void onDialogClick(View view) {
                        GameNextDialog.closeAlertDialog();

                        goTraining(videoDataList);
                    }
                });

        GameNextDialog.showDialog(this,true,null);
    }

    private void showFinishAllDialog(){

        new GameFinishDialog()
                .setOnDialogClickListener(new GameFinishDialog.OnDialogClickListener() {

                    @Override
                    public void onDialogClick(View view) {
                        GameFinishDialog.closeAlertDialog();

                        // After the whole course is finished, confirming requests the training-day
                        // data for "all".
                        ApiConnection.get_ai_training_day("all", false, null);
                    }
                });

        GameFinishDialog.showDialog(this);
    }

    /**
     * While the course is unfinished, it moves to another app: first the changed project if the
     * table contract check passes, then the current project if a table exists and its app is
     * installed. Otherwise it shows an error naming the package, which is swapped into the "%1$d"
     * placeholder by plain replace. A finished course shows the finish-all dialog.
     */
    private void showFinishSPOZDialog(boolean isOffline){

        StringAnalysis analysis = new StringAnalysis();
        final CourseProjectObject courseProjectObject = analysis.getAllCourseMessage(this);

        if(courseProjectObject.UnFinish){

            if(checkTableContract(courseProjectObject)){
                gotoOtherMachine(getSystemTable.getChangeCourseProjectObject());
            }
            else if(checkHaveTable()){

                if(checkHaveInstallAPP(courseProjectObject.finalNextPageName)) {
                    gotoOtherMachine(courseProjectObject);
                }
                else{
                    String temp = getResources().getString(R.string.gotoOtherMachine);
                    String showMessage = temp.replace("%1$d", courseProjectObject.finalNextPageName);

                    MyAlert.showErrorMessage(this,getString(R.string.errorMessage),showMessage);
                }
            }
            else{
                String temp = getResources().getString(R.string.gotoOtherMachine);
                String showMessage = temp.replace("%1$d", courseProjectObject.finalNextPageName);

                MyAlert.showErrorMessage(this,getString(R.string.errorMessage),showMessage);
            }
        }
        else{
            showFinishAllDialog();
        }
    }

    private void gotoOtherMachine(final CourseProjectObject courseProjectObject){
        new GameNextDialog()
                .setOnDialogClickListener(new GameNextDialog.OnDialogClickListener() {

                    @Override
                    public void onDialogClick(View view) {
                        GameNextDialog.closeAlertDialog();
                        // Parameter is cleared before launching, so this app's course state is
                        // reset whether the launch succeeds or falls back to the store.
                        Parameter.clear();

                        if(!openApp(TrainingResultActivityCommunity.this, courseProjectObject.finalNextPageName,courseProjectObject.finalJson)){
                            goToGooglePlayStoreDownload(courseProjectObject.finalNextPageName);
                        }
                        else{
                            setCloseAndJumpOtherApp();
                        }
                    }
                });

        GameNextDialog.showDialog(this,false,courseProjectObject);
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed, which gives false.
     * On success the course JSON and daily URL go along as extras, and this activity finishes
     * before true is returned.
     */
    public  boolean openApp(Context context, String packageName,String json) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packageName);
            if (i == null) {
                return false;
            }

            if(MyVariable.deBugMode) Log.w("Mira", "send json:"+ json);

            i.putExtra("data", json);
            i.putExtra("url",Parameter.getUrlDaily());
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(i);
            finish();
            return true;

        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private void goToGooglePlayStoreDownload(String pkgName){
        try {
            // Tries the market: scheme first; if no app handles it, the store's web page opens
            // instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName)));
        }
    }

    /**
     * Precondition: videoData holds at least one entry. If the head video's file is missing, it
     * downloads it when online or shows a network alert when offline. Otherwise it unregisters the
     * receiver and opens PrepareTrainingActivity with the queue, the player count and the
     * Bluetooth flag.
     */
    private void goTraining(ArrayList<VideoData> videoData) {

        VideoData tTrainingVideoData = videoData.get(0);
        if (!tTrainingVideoData.getIsVideoPathExist()) {
            if (getNetworkState()) {

                VideoNameDB db2 = new VideoNameDB(this);

                // The download dialog is titled with the name looked up in VideoNameDB for this
                // video code.
                setDownloadVideo(tTrainingVideoData,db2.getVideoName(tTrainingVideoData.getVideoCode()).getName());

                db2.close();
            } else {
                MyAlert.showNetworkUnstable(this, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }

        } else {

            // Reset runs before the intent is built, so the player count added below is read after
            // it.
            GlobalCommunity.setReset();

            if(Parameter.IsOpenDailyTask() || Parameter.getIsOfflineCourse()) {
                titleName = Parameter.getSoundTitleName();
            }

            //UNREGISTER
            if(receiver!=null)
                unregisterReceiver(receiver);
            receiver = null;

            Intent intent = new Intent(TrainingResultActivityCommunity.this, PrepareTrainingActivity.class);
            intent.putExtra("data", videoData);
            intent.putExtra("from", from);
            intent.putExtra("videoType", videoType);
            intent.putExtra("titleName",titleName);
            intent.putExtra("player", GlobalCommunity.getBindPlayerData().size());
            intent.putExtra("noBle",IsNoBluetooth);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(intent);
            finish();

        }
    }


    // 下載影片並重新下載
    private ReDownloadVideoDialog reDownloadVideoDialog;
    /**
     * On success the downloaded path is copied into the head of videoDataList, or the returned
     * item is used alone when the queue is empty, and goTraining runs again with it. On failure
     * the dialog only closes.
     */
    private void setDownloadVideo(final VideoData videoData, String videoName) {
        reDownloadVideoDialog = new ReDownloadVideoDialog();
        reDownloadVideoDialog.setFirstDownload_or_ReDownload(this, videoData, videoName, new ReDownloadVideoDialog.OnDownloadVideo() {
            @Override
            public void onRequestSuccess(VideoData videoUrlData) {
                reDownloadVideoDialog.setCloseDialog();

                VideoData tVideoData = videoUrlData;
                ArrayList<VideoData> list = new ArrayList<VideoData>();

                if(videoDataList.size()>0){
                    videoDataList.get(0).setVideoPath(tVideoData.getVideoPath());
                    list = videoDataList;
                }else{
                    list.add(tVideoData);
                }


                goTraining(list);

            }

            @Override
            public void onRequestFail(String messgae) {
                reDownloadVideoDialog.setCloseDialog();
            }

            @Override
            public void onUpdate_Schedule(int progress) {

            }
        });
    }

    @Override
    public void setUpdateSchedule(int progress, String message) {
        // Forwards download progress. reDownloadVideoDialog must already exist, which holds only
        // after setDownloadVideo has run.
        reDownloadVideoDialog.setUpdateSchedule(progress);
    }


    private void goHistory() {
        if(receiver!=null)
            unregisterReceiver(receiver);
        receiver = null;
        Intent intent = new Intent(TrainingResultActivityCommunity.this, HistoryActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        startActivity(intent);
        finish();
    }

    private void goFavorite() {
        if(receiver!=null)
            unregisterReceiver(receiver);
        receiver = null;
        Intent intent = new Intent(TrainingResultActivityCommunity.this, FavoriteActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        if(MyVariable.deBugMode) Log.d("測試1129","goFavorite");
        startActivity(intent);
        finish();
    }

    /**
     * Stops the sensors and unregisters the receiver first. Outside a daily or offline course it
     * opens MainActivity. Inside one, it returns without navigating while more than one video is
     * queued, and otherwise opens DailyTask with the Finish state.
     */
    private void goMain() {

        if(MyVariable.deBugMode) Log.w("Mira Result","go Main");
        Global.setStopSensor();

        if(receiver!=null)
            unregisterReceiver(receiver);
        receiver = null;

        if(!Parameter.IsOpenDailyTask() && !Parameter.getIsOfflineCourse()) {
            Intent intent = new Intent(TrainingResultActivityCommunity.this, MainActivity.class);
            intent.putExtra("videoType",videoType);
            intent.putExtra("titleName",titleName);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            startActivity(intent);
            finish();

        }
        else {

            if(MyVariable.deBugMode) Log.w("Mira Result","Is Open Daily Task, videoDataList size:" + videoDataList.size());

            if(videoDataList.size()> 1){

                return;

            }


            Intent dailyIntent= new Intent(TrainingResultActivityCommunity.this,DailyTask.class);
            dailyIntent.putExtra("Daily", Parameter.DailyState.Finish);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(dailyIntent);
            finish();

        }
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each training-finish broadcast may open a ranking dialog built from its "Ranking"
            // extra.
            addDialog(intent);
        }
    }




    // Loads the hand feature of the next video and hands it to every player
    private void initFeature(){

        // Needs a next video at index 1. Its feature path is taken from the VideoFeatureDB entries
        // of type "Hand", and the last matching entry wins. The five bundled names are read from
        // assets and any other path from the files directory, then the parsed arrays are handed to
        // every player.
        if (videoDataList.size()<=1)
            return;

        List<String> programs = Arrays.asList(new String[]{"feature_100.txt", "feature_101.txt", "feature_204.txt", "feature_302.txt", "feature_400.txt"});
        String feature_Path="";

        if(MyVariable.deBugMode) Log.d(TAG, "1106 getFeaturePath=" + videoDataList.get(1).getFeaturePath() );
        int featureVideoCode = videoDataList.get(1).getVideoCode();
        if(MyVariable.deBugMode) Log.d("featureVideoCode","Code = " + featureVideoCode);

        VideoFeatureDB videoFeatureDB = new VideoFeatureDB(getApplicationContext());
        List<VideoFeature> videoFeatureList = videoFeatureDB.getViedoFeatureByVideoCode(featureVideoCode);

        for(VideoFeature videoFeature: videoFeatureList){
            if(videoFeature.getPartType().equals("Hand")){
                feature_Path = videoFeature.getPath() ;
            }
        }

        if(MyVariable.deBugMode) Log.d("FeaturePath = ",feature_Path);



        // An IOException from the assets read is only logged, and updateFeature still runs with
        // the current arrays.
        if(programs.contains(feature_Path)){

            try {
                String content = AppHelper.assetsToString(this, feature_Path, "utf8");
                if (MyVariable.deBugMode) Log.d("測試feature", "content=" + content);
                getCharacteristic(content);
            } catch (IOException e) {
                if (MyVariable.deBugMode) Log.d(TAG, e.toString());
            }
        }

        else {
            File file = getFilesDir();
            File textFile = new File(file, feature_Path);
            String content = readFromFile(textFile);
            getCharacteristic(content);
            if (MyVariable.deBugMode) Log.d("測試feature", "featurePath=" + feature_Path);
            if (MyVariable.deBugMode) Log.d("測試feature", "content=" + content);
        }



        updateFeature();
    }
    /**
     * Parses the text before the first space as comma-separated samples, each split on the
     * full-width colon into at least seven numbers. For example, "0.5：1：2：3：4：5：6" gives
     * timeData[0]=0.5, gyroData[0..2]=1,2,3 and gsensorData[0..2]=4,5,6. Global.FeatureTimes gets
     * the sample count.
     */
    public void getCharacteristic(String contentBuffer) {
        int pos = contentBuffer.indexOf((char)32);
        if(pos==-1) pos=contentBuffer.length();
        String[] data = contentBuffer.substring(0, pos).split(",");
        if(data.length<0) return;
        Global.FeatureTimes = data.length;
        if(MyVariable.deBugMode) Log.d("action","1106 dataset size= "+data.length);
        int size = data.length;
        // The arrays are replaced before parsing, so if a sample has too few fields, parsing stops
        // and the remaining entries stay zero.
        timeData = new float[size ];
        gyroData = new double[size * 3];
        gsensorData = new double[size * 3];
        for (int i = 0; i < size; i++) {
            String[] sensor = data[i].split("：");
            // A sample with fewer than seven fields ends parsing for the rest of the text.
            if (sensor.length < SENSOR_DATALENGH) return;
            timeData[i] = Float.parseFloat(sensor[0]);
            gyroData[i * 3 + 0] = Double.parseDouble(sensor[1]);
            gyroData[i * 3 + 1] = Double.parseDouble(sensor[2]);
            gyroData[i * 3 + 2] = Double.parseDouble(sensor[3]);
            gsensorData[i * 3 + 0] = Double.parseDouble(sensor[4]);
            gsensorData[i * 3 + 1] = Double.parseDouble(sensor[5]);
            gsensorData[i * 3 + 2] = Double.parseDouble(sensor[6]);
        }

    }

    /**
     * Joins all lines with no separator between them. Any read error is swallowed, and whatever
     * was read so far is returned, possibly an empty string.
     */
    private String readFromFile(File file) {

        StringBuilder content = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file), "utf-8"));
            String line;

            // 一次读入一行，直到读入null为文件结束

            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
        } catch (Exception ex) {

        } finally {
            try {
                reader.close();
            } catch (Exception e) {

            }
        }
        return content.toString();
    }
    private void updateFeature() {
        for (BindPlayerData player : GlobalCommunity.getBindPlayerData()) {
            // Every player gets references to the same three arrays.
            player.setCharacteristic(timeData, gyroData, gsensorData);
        }
    }


    @Override
    protected void onDestroy() {
        // Stops the countdown, cancels pending downloads, unregisters the receiver if still
        // registered and closes any download dialog.
        super.onDestroy();
        if(mHandler!=null){
            mHandler.removeCallbacks(runnable);
        }

        DownloadUtil.get().cancelAllRequest();

        if(receiver!=null)
            unregisterReceiver(receiver);
        receiver = null;

        if(reDownloadVideoDialog != null){
            reDownloadVideoDialog.setCloseDialog();
        }

        System.gc();

    }

    private void setClearSpace(){
    }
}
