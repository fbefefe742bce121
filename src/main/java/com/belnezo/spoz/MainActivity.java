/*
 * Shows a horizontal carousel of the videos in one group, chosen by the videoType extra, with an
 * info panel that follows the centred item: title and length, difficulty stars, a favourite toggle
 * and an info button. onCreate binds the views and runs initParam once. Each onStart clears
 * calcSizeRl and, once it has been measured, rebuilds the carousel with the focus-driven layout on
 * TOP/OTT builds or the paged layout elsewhere. Carousel positions are wrapped with modulo
 * videoMaxSize to index mList, and MyVariable.main_page_focus_item carries the last opened item
 * across visits. Opening an item must pass checkContract before the Bluetooth screen starts.
 * Favourite toggles are written to the local table first and then sent to the server for non-guest
 * accounts.
 */
package com.belnezo.spoz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.FavouriteData;
import com.belnezo.spoz.data.GroupVideoData;
import com.belnezo.spoz.data.GroupVideoTimestampData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.db.FavoriteDataDB;
import com.belnezo.spoz.db.GroupVideoDataDB;
import com.belnezo.spoz.db.GroupVideoTimestampDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.SpozContractDB;
import com.belnezo.spoz.db.TopicAreaDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoFeatureDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.helper.AppHelper;
import com.belnezo.spoz.infinityrecyclerviewdemo.CustomLinearLayoutManager;
import com.belnezo.spoz.infinityrecyclerviewdemo.InfinityRecycleAdapter;
import com.belnezo.spoz.infinityrecyclerviewdemo.MarginDecoration;
import com.belnezo.spoz.infinityrecyclerviewdemo.MarginTopicDecoration;
import com.belnezo.spoz.infinityrecyclerviewdemo.RecyclerItemClickListener;
import com.belnezo.spoz.infinityrecyclerviewdemo.WheelAnimationScrollerListener;
import com.belnezo.spoz.library.ContractInspection;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import util.BaseUtils;
import util.TimeUtils;

/**
 * Relies on members it inherits and does not declare here: CanGoBackPage, setPageName, Prac_width,
 * Prac_height, Prac_density, setStartBackground, setStopBackground, getNetworkState and
 * setGotoTOPBilling.
 */
public class MainActivity extends BaseActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    @BindView(R.id.menu_iv)
    ImageView menu_iv;
    @BindView(R.id.info_iv)
    ImageView infoIv;
    @BindView(R.id.menu_title_tv)
    TextView menuTitleTv;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @BindView(R.id.calc_size_rl)
    RelativeLayout calcSizeRl;
    /**
     * Replaced every time onStart rebuilds the carousel. getNowVideoData and onDestroy act on
     * whichever instance was built last.
     */
    InfinityRecycleAdapter adapterInfinity;
    /**
     * Created in code rather than bound from the layout, and added to calcSizeRl on each build,
     * after calcSizeRl has been emptied.
     */
    RecyclerView recyclerViewFlow;
    @BindView(R.id.btnDownloadCheck)
    Button btnDownloadCheck;
    private MainCoverFlowAdapter adapter;
    private boolean isConnecting = false;
    private String titleName;
    private String videoType;
    private AlertDialog warningDialog;
    /**
     * True while menu_iv holds focus on TOP/OTT builds. Only the focus listener installed in
     * initParam writes it.
     */
    private boolean btnBackButtonFocus = false;
    private ConnectAdapter connectadapter;
    Intent backgroundSoundService;
    /**
     * Shared by initConnectDialog and initMultiConnectDialog, so it holds whichever dialog was
     * built last. The click handlers dismiss the instance it holds at click time.
     */
    private AlertDialog connectDialog;
    /**
     * Set only by the paged carousel. Each rebuild creates a new one and attaches it to the new
     * RecyclerView.
     */
    private WheelAnimationScrollerListener galleryScrollerListener;
    @BindView(R.id.scores_tv)
    TextView scoresTv;
    @BindView(R.id.photo_iv)
    ImageView photoIv;
    @BindView(R.id.music_tv)
    TextView musicTv;
    @BindView(R.id.name_tv)
    TextView nameTv;
    @BindView(R.id.favorite_iv)
    ImageView favoriteIv;
    @BindView(R.id.rating1_iv)
    ImageView rating1Iv;
    @BindView(R.id.rating2_iv)
    ImageView rating2Iv;
    @BindView(R.id.rating3_iv)
    ImageView rating3Iv;
    @BindView(R.id.rating4_iv)
    ImageView rating4Iv;
    @BindView(R.id.rating5_iv)
    ImageView rating5Iv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding has to come before initParam, because initParam sets listeners and focus flags
        // on the bound views.
        ButterKnife.bind(this);
        CanGoBackPage = true;
        setPageName(pageName.MainActivity);

        // Runs once per activity instance. The topic, the is_free flag and the check-button
        // handler therefore persist across later onStart calls.
        initParam();
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (MyVariable.deBugMode) {
            Log.d("測試main", "0203 onStart");
        }
        // The extras are read again on every start, so the launching intent decides which group is
        // shown and what the title says.
        Bundle extras = getIntent().getExtras();
        videoType = extras.getString("videoType", "");
        titleName = extras.getString("titleName", "");
        menuTitleTv.setText(titleName);
        // Removes the carousel built on an earlier start, so calcSizeRl holds only the
        // RecyclerView that is about to be created.
        calcSizeRl.removeAllViews();
        // Posting defers the build until calcSizeRl has been laid out, so getHeight returns its
        // measured height instead of 0.
        calcSizeRl.post(new Runnable() {
            @Override
            public void run() {
                int px = getResources().getDimensionPixelSize(R.dimen.cover_flow_padding);
                // Example: a 600 px container with 40 px of cover_flow_padding gives flowSize 560.
                // Only the non-TOP/OTT build receives this value.
                final int flowSize = calcSizeRl.getHeight() - px;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The group's video codes come from GroupVideoDataDB and each is looked up
                        // in VideoDataDB. Codes without a video record are dropped, so mList can
                        // be shorter than the group.
                        List<GroupVideoData> list = new GroupVideoDataDB(getApplicationContext()).getGroupVideoByType(videoType);


                        ArrayList<VideoData> mList = new ArrayList<>();
                        VideoDataDB videoDataDB = new VideoDataDB(getApplicationContext());
                        String FilePath = getFilesDir().getAbsolutePath();
                        for (GroupVideoData data : list) {
                            VideoData videoData = videoDataDB.getData(data.getVideoCode());
                            if (videoData != null) {
                                String NowFilePath = FilePath + "/" + videoData.getPicturePath();
                                // A null decode result means the cover file is missing or
                                // unreadable. That case triggers downloadSpecifyPic, and the video
                                // is still added to mList, so the list does not depend on cover
                                // availability.
                                Bitmap bitmap = BitmapFactory.decodeFile(NowFilePath);
                                if (bitmap == null) {
                                    videoDataDB.downloadSpecifyPic(videoData);
                                }
                                mList.add(videoData);
                            }
                        }
                        // videoMaxSize is used as a modulo divisor throughout the carousel code.
                        // An empty group makes it 0, so the initial info-panel fill is skipped
                        // then.
                        videoMaxSize = mList.size();
                        // TOP/OTT builds get the focus-driven carousel with a LinearSnapHelper.
                        // All other builds get the paged carousel with the wheel animation.
                        if (Global.IsTOP || Global.IsOTT) {
                            initCoverFlow(mList);
                        } else {
                            initCoverFlow(mList, flowSize);
                        }
                    }
                });
            }
        });


        if (MyVariable.deBugMode)
            Log.d("測試sound測試Main", "0203 Main onStart");

        // Called on every start so the name, score and photo reflect the current login.
        setLoginStatus();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter from the most recently built carousel, then closes any dialog
        // MyAlert still holds open.
        adapterInfinity.onDetachedFromRecyclerView(recyclerViewFlow);
        MyAlert.closeAlertDialog();
    }


    /**
     * Sets focus behaviour by device type, resolves the current topic and its free flag, and wires
     * the file-check button. Called only from onCreate.
     */
    @Override
    protected void initParam() {
        Parameter.setCloseDailyTask();

        Global.setStopSensor();
        // On TOP/OTT builds menu_iv joins focus navigation and reports its focus state. Elsewhere
        // the menu, favourite and info icons are removed from focus, leaving touch as the way to
        // use them.
        if (Global.IsTOP || Global.IsOTT) {
            menu_iv.setFocusable(true);
            menu_iv.setFocusableInTouchMode(true);
            menu_iv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        btnBackButtonFocus = true;
                    else
                        btnBackButtonFocus = false;
                }
            });
        } else {
            menu_iv.setFocusable(false);
            menu_iv.setFocusableInTouchMode(false);
            favoriteIv.setFocusable(false);
            infoIv.setFocusable(false);
        }

        if (MyVariable.tapiaMode) {

            // In tapiaMode, tapping the title closes this screen without opening another.
            menuTitleTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        favoriteDataDB = new FavoriteDataDB(getApplicationContext());

        MyVariable.SpozStatus = 0;
        // The extra read here is replaced two lines down by the value TopicAreaDB stores for the
        // resolved topic.
        is_free = getIntent().getIntExtra("is_free", 0);
        topic_code = getIntent().getStringExtra("topic_code");
        // A missing topic_code extra falls back to the topic kept in Global. A supplied one
        // becomes the new Global topic, so screens opened later without the extra see the same
        // topic.
        if (topic_code == null) {
            topic_code = Global.nowTopic_code;
        } else {
            Global.nowTopic_code = topic_code;
        }
        is_free = new TopicAreaDB(MainActivity.this).getIsFree(topic_code);
        // Compares each video in the group with its recorded size, clears paths of missing or
        // incomplete files, and then reports one of three outcomes: a re-download is queued,
        // feature data is pending, or every file is complete.
        btnDownloadCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<GroupVideoData> list = new GroupVideoDataDB(getApplicationContext()).getGroupVideoByType(videoType);
                VideoDataDB videoDataDB = new VideoDataDB(getApplicationContext());
                VideoFeatureDB videoFeatureDB = new VideoFeatureDB(getApplicationContext());
                boolean isReady = false;
                int ReaDownloadfeature = 0;
                for (GroupVideoData data : list) {
                    VideoData videoData = videoDataDB.getDataVideo(data.getVideoCode());
                    if (videoData != null) {
                        // The int returned for each listed video is summed before the disabled
                        // check, so disabled videos also count toward the feature total.
                        ReaDownloadfeature += videoFeatureDB.checkFeatureDataExist(videoData.getVideoCode(), "1");
                        // Disabled videos skip the file check and never set isReady.
                        if (videoData.getIsDisabled() == 1)
                            continue;

                        long longVideo = videoData.getVideo_size();
                        String ProfileString = getApplicationContext().getFilesDir().getAbsolutePath() + "/" + videoData.getVideoPath();
                        if (!ProfileString.contentEquals("")) {
                            File file = new File(ProfileString);
                            if (file.exists()) {
                                // A file whose length equals getVideo_size counts as complete and
                                // leaves isReady untouched. Example: recorded 1048576 bytes and a
                                // file of 1048576 bytes skips to the next video.
                                if (file.length() == longVideo) {
                                    if (MyVariable.deBugMode)
                                        Log.d("VIDEOCHECK", videoData.getPk() + " video same");
                                    continue;
                                }

                                // A size mismatch deletes the file and clears its stored path, so
                                // the video is treated as not yet downloaded.
                                file.delete();
                                videoDataDB.removeVideoPath(videoData, String.valueOf(videoData.getPk()));
                                if (MyVariable.deBugMode)
                                    Log.d("VIDEOCHECK", videoData.getPk() + " video not same");

                            } else {
                                // A missing file also has its stored path cleared.
                                videoDataDB.removeVideoPath(videoData, String.valueOf(videoData.getPk()));
                            }

                        }
                    } else {
                        if (MyVariable.deBugMode)
                            Log.d("VIDEOCHECK", "video is null");
                    }
                    // Reached for every enabled video whose file is missing or the wrong size, and
                    // also when the video record itself is null.
                    isReady = true;
                }

                // Any incomplete video stores a timestamp record of "0" for this video type and
                // then shows the download alert. The feature count is only consulted when no file
                // needed attention.
                if (isReady) {
                    GroupVideoTimestampData groupVideoTimestampData = new GroupVideoTimestampData();
                    groupVideoTimestampData.setTimesTamps("0");
                    groupVideoTimestampData.setVideoType(videoType);
                    new GroupVideoTimestampDataDB(MainActivity.this).insertData(groupVideoTimestampData);
                    MyAlert.showDownloadAlert(MainActivity.this);
                } else if (ReaDownloadfeature > 0) {
                    // With no file problems but a positive feature total, the toast depends only
                    // on the Wi-Fi state returned by getWifiState.
                    if (MyVariable.getWifiState(MainActivity.this) == false)
                        Toast.makeText(MainActivity.this, "需要開啟網路，才能重新下載特徵值", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(MainActivity.this, "特徵值重新下載中", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, "檔案是完整的", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Schedules a Timer that adds 1 to Global.VideoTime on the UI thread every 1000 ms, starting
     * after 100 ms.
     */
    private void JanetTest() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Global.VideoTime = Global.VideoTime + 1;
                    }
                });
            }
        }, 100, 1000);

    }

    /**
     * Assigned by whichever initCoverFlow ran last. The setup code scrolls through this field,
     * while the listeners read the manager back from recyclerViewFlow.
     */
    private LinearLayoutManager linearLayoutManager;
    /**
     * Set in onStart just before either initCoverFlow runs, and 0 until the first build completes.
     */
    private int videoMaxSize = 0;

    //探索頁初始化
    private void initCoverFlow(final ArrayList<VideoData> mList) {
        // Builds the TOP/OTT carousel. The info panel treats adapter position p as mList[p %
        // videoMaxSize], and after scrolling it takes the item one after the first visible as the
        // centre.
        recyclerViewFlow = new RecyclerView(MainActivity.this);
        recyclerViewFlow.setHasFixedSize(true);

        // The carousel is seven-eighths of Prac_width wide and centred. Example: 1920 gives 1920 -
        // 240 = 1680.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(Prac_width - (Prac_width / 8), RelativeLayout.LayoutParams.MATCH_PARENT);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        calcSizeRl.addView(recyclerViewFlow, params1);

        adapterInfinity = new InfinityRecycleAdapter(this, mList);
        adapterInfinity.setProportion(Prac_width, Prac_height, Prac_density);
        recyclerViewFlow.setAdapter(adapterInfinity);

        recyclerViewFlow.setNextFocusLeftId(recyclerViewFlow.getId());

        linearLayoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewFlow.setLayoutManager(linearLayoutManager);
        recyclerViewFlow.addItemDecoration(new MarginTopicDecoration(20));
        recyclerViewFlow.setFocusableInTouchMode(true);
        adapterInfinity.onAttachedToRecyclerView(recyclerViewFlow);
        adapterInfinity.infoIv = infoIv;
        LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
        //刻對工具（讓焦點正中）
        linearSnapHelper.attachToRecyclerView(recyclerViewFlow);
        recyclerViewFlow.setOnFlingListener(linearSnapHelper);
        // Clicks store the adapter position minus one, so adding one restores the clicked
        // position. Example: a stored 4 scrolls to 5, and with 3 videos the panel shows mList[5 %
        // 3] = mList[2]. A stored 0 is read as no memory and starts at 0.
        int NowPosition = 0;
        if (MyVariable.main_page_focus_item != 0)
            NowPosition = MyVariable.main_page_focus_item + 1;
        linearLayoutManager.scrollToPosition(NowPosition);
        int m = NowPosition;
        if (videoMaxSize > 0)
            getNowVideoData(mList, m % videoMaxSize);

        //item滑動偵聽器
        adapterInfinity.setOnFocusPositionListener(new InfinityRecycleAdapter.OnFocusPositionListener() {
            @Override
            public void onFocusToPosition(View v, int listPosition) {


                // Position is the item left of the focused one, which is the first visible item
                // when the focused item is centred.
                int Position = listPosition - 1;
                int mCurView = ((LinearLayoutManager) recyclerViewFlow.getLayoutManager()).findFirstVisibleItemPosition();
                // If that neighbour is already first visible, position Position - 1 is requested
                // so the item before it comes into view.
                if (mCurView == Position) {//自己
                    recyclerViewFlow.scrollToPosition(Position - 1);
                } else if (mCurView < Position) {//左邊
                    //右2
                    if (Position + 2 >= videoMaxSize)
                        recyclerViewFlow.scrollToPosition(videoMaxSize);
                    else
                        recyclerViewFlow.scrollToPosition(Position + 2);

                } else if (mCurView > Position) {//右邊
                    int m = Position;
                    // When focus moves left from listPosition 0, Position is -1, so it is clamped
                    // to 0 before scrolling.
                    if (Position < 0)
                        m = 0;
                    else
                        m = Position;

                    recyclerViewFlow.scrollToPosition(m);

                }

                // The panel follows the focused position itself, not Position. Example:
                // listPosition 7 with 5 videos shows mList[2].
                int nowPosition = listPosition % videoMaxSize;
                getNowVideoData(mList, nowPosition);
            }
        });

        //item可點擊選項
        recyclerViewFlow.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerViewFlow,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A tap only smooth-scrolls to the tapped item. Opening a video is handled
                        // by the adapter's own item-click callback below.
                        recyclerViewFlow.smoothScrollToPosition(position);
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                })
        );

        //item點擊中心選項
        adapterInfinity.setOnItemClickListener(new InfinityRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int OptionPosition, VideoData data) {
                // Null data does nothing. Otherwise the position minus one is remembered, which
                // the next build adds back, before the contract check and navigation in
                // goBluetooth.
                int position = OptionPosition - 1;
                if (data != null) {
                    MyVariable.main_page_focus_item = position;
                    goBluetooth(data);
                }


            }
        });

        recyclerViewFlow.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling settles, the item after the first visible one is taken as the
                // centre. Example: first visible 9 with 4 videos gives 10 % 4 = 2, so mList[2]
                // fills the panel.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int mCurView = ((LinearLayoutManager) recyclerViewFlow.getLayoutManager()).findFirstVisibleItemPosition();
                    mCurView = mCurView + 1;
                    if (MyVariable.deBugMode)
                        Log.d("SHOW_", "mCurView:" + mCurView % videoMaxSize);
                    int m = mCurView % videoMaxSize;
                    getNowVideoData(mList, m);
                }
            }
        });

        // The Runnable is invoked directly rather than posted, so it sleeps 10 ms on the current
        // thread and then asks the adapter to rebind after the listeners and layout manager are
        // attached.
        new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                adapterInfinity.notifyDataSetChanged();

            }
        }.run();

    }


    //探索頁初始化顯示
    private void initCoverFlow(final ArrayList<VideoData> mList, int flowSize) {
        // Builds the paged carousel for builds that are neither TOP nor OTT. PagerSnapHelper snaps
        // one item at a time, and MarginDecoration supplies both the start offset and the item
        // width the wheel animation scrolls by.
        recyclerViewFlow = new RecyclerView(MainActivity.this);
        recyclerViewFlow.setHasFixedSize(true);

        // The carousel is two-thirds of Prac_width wide and centred. Example: 1920 gives 1920 -
        // 640 = 1280.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(Prac_width - (Prac_width / 3), RelativeLayout.LayoutParams.MATCH_PARENT);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        calcSizeRl.addView(recyclerViewFlow, params1);

        adapterInfinity = new InfinityRecycleAdapter(this, mList);
        recyclerViewFlow.setAdapter(adapterInfinity);

        linearLayoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewFlow.setLayoutManager(linearLayoutManager);

        MarginDecoration marginDecoration;
        marginDecoration = new MarginDecoration();

        final PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerViewFlow);

        recyclerViewFlow.addItemDecoration(marginDecoration);
        recyclerViewFlow.setFocusableInTouchMode(true);
        adapterInfinity.onAttachedToRecyclerView(recyclerViewFlow);
        adapterInfinity.infoIv = infoIv;
        // With no remembered item, the carousel starts at half the adapter's count so it can
        // scroll both ways. Example: a count of 1000 gives 500, and with 7 videos the panel shows
        // mList[500 % 7] = mList[3].
        int centerPosiotion = 0;
        if (MyVariable.main_page_focus_item != 0)
            centerPosiotion = MyVariable.main_page_focus_item + 1;
        else
            centerPosiotion = recyclerViewFlow.getAdapter().getItemCount() / 2;

        int endAffectOffset = marginDecoration.getSideVisibleWidth();
        // Places the start item getSideVisibleWidth pixels from the list's start edge instead of
        // flush against it.
        linearLayoutManager.scrollToPositionWithOffset(centerPosiotion, endAffectOffset);
        int currentPosition = centerPosiotion;

        // Posted so that this runs after the scroll request above has been handed to the view. The
        // wheel listener is then created with getItemConsumeX and given currentPosition, and the
        // panel is filled for that item.
        recyclerViewFlow.post(new Runnable() {
            @Override
            public void run() {
                if (MyVariable.deBugMode)
                    Log.d("MOVE_", "ItemConsumeX: " + marginDecoration.getItemConsumeX());
                galleryScrollerListener = new WheelAnimationScrollerListener(marginDecoration.getItemConsumeX());
                recyclerViewFlow.addOnScrollListener(galleryScrollerListener);
                // Starts the wheel animation at the initial position and records that position
                // before any user scroll happens.
                galleryScrollerListener.setBottomToTopAnim(recyclerViewFlow, currentPosition, 0);
                galleryScrollerListener.updatePosition(currentPosition);
                if (videoMaxSize > 0) {
                    int m = 0;
                    m = currentPosition % videoMaxSize;

                    getNowVideoData(mList, m);
                }

            }
        });

        // Uses the same settle rule as the TOP/OTT carousel: the centre is the first visible item
        // plus one, wrapped by videoMaxSize.
        recyclerViewFlow.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int mCurView = ((LinearLayoutManager) recyclerViewFlow.getLayoutManager()).findFirstVisibleItemPosition();
                    mCurView = mCurView + 1;
                    if (MyVariable.deBugMode)
                        Log.d("SHOW_", "mCurView:" + mCurView % videoMaxSize);
                    int m = mCurView % videoMaxSize;
                    getNowVideoData(mList, m);
                }
            }
        });
//item點擊中心選項
        adapterInfinity.setOnItemClickListener(new InfinityRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int OptionPosition, VideoData data) {
                // The item is opened only when position, the clicked position minus one, equals
                // the first visible item, meaning the clicked item sits in the centre. In that
                // branch mCurView equals position, so the stored value is position, and the next
                // build adds one back.
                int position = OptionPosition - 1;
                int mCurView = ((LinearLayoutManager) recyclerViewFlow.getLayoutManager()).findFirstVisibleItemPosition();

                if (mCurView == position) {
                    if (data != null) {
                        if (mCurView < position) {
                            MyVariable.main_page_focus_item = position + 2;
                        } else {
                            MyVariable.main_page_focus_item = position;
                        }

                        goBluetooth(data);
                    }

                } else {
                    // For an off-centre click to the right, position + 2 is requested, one past
                    // the clicked item. For a click to the left, position is requested, the
                    // clicked item's left neighbour.
                    if (mCurView < position) {
                        recyclerViewFlow.smoothScrollToPosition(position + 2);
                    } else
                        recyclerViewFlow.smoothScrollToPosition(position);
                }
            }
        });


        if (Global.IsTOP || Global.IsOTT) {
            adapterInfinity.setOnFocusPositionListener(new InfinityRecycleAdapter.OnFocusPositionListener() {
                @Override
                public void onFocusToPosition(View v, int listPosition) {
                    // Focus uses the same neighbour rule as clicks. Off-centre focus scrolls
                    // toward the right or left neighbour of the focused item, and the panel is
                    // refreshed by the scroll-settle listener, not here.
                    int position = listPosition - 1;
                    int mCurView = ((LinearLayoutManager) recyclerViewFlow.getLayoutManager()).findFirstVisibleItemPosition();
                    if (mCurView != position) {
                        if (mCurView < position) {
                            //右2
                            recyclerViewFlow.smoothScrollToPosition(position + 2);
                        } else {
                            recyclerViewFlow.smoothScrollToPosition(position);
                        }
                    }
                }
            });
        }


        //item可點擊選項
        recyclerViewFlow.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerViewFlow,
                new RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position1) {
                        // Derives the position from the tapped child view instead of using
                        // position1, then subtracts one so it can be compared with the first
                        // visible item.
                        int position = recyclerViewFlow.getChildAdapterPosition(view) - 1;
                        if (MyVariable.deBugMode)
                            Log.d("SHOW_", "clickItem:" + position);


                        int mCurView = 0;

                        mCurView = ((LinearLayoutManager) recyclerViewFlow.getLayoutManager()).findFirstVisibleItemPosition();

                        if (MyVariable.deBugMode)
                            Log.d("SHOW_", "center:" + mCurView);

                        if (mCurView == position) {
                            VideoData data = null;

                            // When the tapped item is centred, its video comes from mList[(first
                            // visible + 1) % videoMaxSize]. Example: first visible 11 with 4
                            // videos picks mList[0].
                            int n = mCurView + 1;//視頻的中間;
                            n = n % videoMaxSize;
                            data = mList.get(n);
                            if (data != null) {
                                if (mCurView < position) {
                                    MyVariable.main_page_focus_item = position + 2;
                                } else {
                                    MyVariable.main_page_focus_item = position;
                                }

                                goBluetooth(data);
                            }

                        } else {
                            if (mCurView < position) {
                                recyclerViewFlow.smoothScrollToPosition(position + 2);
                            } else
                                recyclerViewFlow.smoothScrollToPosition(position);
                        }
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                        if (MyVariable.deBugMode)
                            Log.i("recyclerView ", "onLongItemClick " + position);

                    }
                })
        );
        // As in the TOP/OTT build, this runs inline on the UI thread: it sleeps 10 ms and then
        // notifies the adapter.
        new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                adapterInfinity.notifyDataSetChanged();

            }
        }.run();

    }


    /**
     * Fills the info panel for mList[OptionPosition]. Callers pass an index already wrapped into
     * 0..videoMaxSize-1. A null entry leaves the panel as it was.
     */
    private void getNowVideoData(ArrayList<VideoData> mList, int OptionPosition) {
        VideoData data = mList.get(OptionPosition);
        if (data != null) {
            int videoTime = data.getVideoTime();

            // Treats videoTime as seconds. Example: 245 gives minutes 4 and seconds 5, shown as
            // 04:05.
            int seconds = videoTime % 60;
            int minutes = videoTime / 60;

            int videoCode = data.getVideoCode();
            VideoNameDB videoNameDB = new VideoNameDB(getApplicationContext());
            // The name is looked up for the video code in BaseApplication.language each time the
            // panel changes.
            VideoName videoName = videoNameDB.getVideoName(videoCode, BaseApplication.language);
            musicTv.setText(String.format(Locale.getDefault(), "%s - %02d:%02d", videoName.getName(), minutes, seconds));
            setRating(data.getDifficulty());
            // Rebinds the favourite and info click handlers here, so each handler acts on the
            // video currently shown.
            setFavoriteListener(videoCode);

            setInfo(videoCode);
            if (adapterInfinity != null)
                adapterInfinity.setOnUIFocus();
        }
    }


    /**
     * Public so that AreaFavouriteListener and the server callbacks can refresh the panel. It
     * reads the stored favourite flag, shows the _1 icon when the video is a favourite and the _0
     * icon otherwise, and installs a handler that removes or adds the favourite.
     */
    public void setFavoriteListener(int videoCode) {
        if (favoriteDataDB.isFavourite(videoCode) == true) {
            favoriteIv.setImageResource(R.mipmap.main_btn_a_favorite_1);
            favoriteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changing a favourite requires getIsInContract. Without a contract a message
                    // appears, and confirming it goes to TOP billing on TOP/OTT builds, or clears
                    // the remembered item and returns to TopicMenuActivity elsewhere.
                    boolean inContract = getIsInContract();
                    if (inContract) {
                        if (MyVariable.deBugMode)
                            Log.d("測試", "1van adapter click del favoriteIv---");
                        setFavoriteWithVideoCode(videoCode, false);

                    } else {
                        MyAlert.showContractMessage(MainActivity.this, getString(R.string.favorite_paid_special_area), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Global.IsTOP || Global.IsOTT) {
                                    setGotoTOPBilling();

                                } else {
                                    MyVariable.main_page_focus_item = 0;
                                    startActivity(new Intent(MainActivity.this, TopicMenuActivity.class));
                                    finish();
                                }

                            }
                        });
                    }
                }
            });

        } else {
            favoriteIv.setImageResource(R.mipmap.main_btn_a_favorite_0);
            favoriteIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean inContract = getIsInContract();
                    if (inContract) {
                        if (MyVariable.deBugMode)
                            Log.d("測試", "1van adapter click add favoriteIv---");
                        setFavoriteWithVideoCode(videoCode, true);
                    } else {
                        MyAlert.showContractMessage(MainActivity.this, getString(R.string.favorite_paid_special_area), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Global.IsTOP || Global.IsOTT) {
                                    setGotoTOPBilling();
                                } else {
                                    MyVariable.main_page_focus_item = 0;
                                    startActivity(new Intent(MainActivity.this, TopicMenuActivity.class));
                                    finish();
                                }


                            }
                        });
                    }
                }

            });


        }
    }

    /**
     * Community builds always pass. Otherwise the logged-in account needs at least one entry from
     * getUnDeadlineItem, and a logged-out user gets false. Both databases are closed before
     * returning.
     */
    private boolean getIsInContract() {
        if (Global.IsCommunity) {
            return true;
        }
        boolean findContract = false;

        LoginDataDB loginDataDB = new LoginDataDB(this);
        if (loginDataDB.isLogin()) {
            SpozContractDB contractDB = new SpozContractDB(this);
            String accountEncode = loginDataDB.getData().getAccount_Encode();

            if (contractDB.getUnDeadlineItem(accountEncode).size() > 0) {

                findContract = true;
            }
            contractDB.close();
        }
        loginDataDB.close();
        return findContract;
    }


    public void setInfo(final int videoCode) {
        // Global.wifiConnectedToHost is read when the item is shown, not when info is clicked. A
        // stale flag therefore keeps the previous behaviour until the panel changes.
        if (Global.wifiConnectedToHost) {
            infoIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setStopBackground();

                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, CommonWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("videoCode", videoCode);
                    // Opens CommonWebViewActivity on its ranking page for this video code, after
                    // stopping the background.
                    bundle.putInt("PAGE", CommonWebViewActivity.PAGE_RANKING);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            });
        } else {
            infoIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyAlert.showNoNetworkInWebViewAlert(MainActivity.this);
                }
            });
        }
    }

    /**
     * Builds the player-count dialog but does not show it. Because it reassigns connectDialog,
     * whichever builder ran last owns that field.
     */
    private void initMultiConnectDialog() {
        View dialogView = View.inflate(this, R.layout.dialog_multi_connect, null);
        ImageView thumbIv = dialogView.findViewById(R.id.thumb_iv);
        AppHelper.blurry(this, AppHelper.getVideoFrameBitmap(this, R.raw.dance), thumbIv);

        dialogView.findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectDialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.p1_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPlayerSeat(1);
            }
        });
        dialogView.findViewById(R.id.p2_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPlayerSeat(2);
            }
        });
        dialogView.findViewById(R.id.p3_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPlayerSeat(3);
            }
        });
        dialogView.findViewById(R.id.p4_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPlayerSeat(4);
            }
        });

        connectDialog = new AlertDialog.Builder(this, R.style.FullWidthDialogStyle)
                .setCancelable(true)
                .setView(dialogView)
                .create();
    }

    /**
     * Finds the seat blocks through connectDialog's window, so connectDialog must be the dialog
     * built by initMultiConnectDialog when a player button is tapped.
     */
    private void setPlayerSeat(int player) {
        Window window = connectDialog.getWindow();
        RelativeLayout block1 = window.findViewById(R.id.block_1p);
        RelativeLayout block2 = window.findViewById(R.id.block_2p);
        RelativeLayout block3 = window.findViewById(R.id.block_3p);
        RelativeLayout block4 = window.findViewById(R.id.block_4p);

        ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) block1.getLayoutParams();
        ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) block2.getLayoutParams();
        ViewGroup.MarginLayoutParams params3 = (ViewGroup.MarginLayoutParams) block3.getLayoutParams();
        ViewGroup.MarginLayoutParams params4 = (ViewGroup.MarginLayoutParams) block4.getLayoutParams();

        // Margins are raw pixels. One player moves block 1 in by 350 and hides the rest. Each
        // additional player shows one more block and pulls the blocks together with negative
        // margins; four players use -100 for block 1 and -340 for blocks 2 to 4. Any other value
        // changes nothing.
        switch (player) {
            case 1:
                params1.setMarginStart(350);
                block1.setLayoutParams(params1);
                block2.setVisibility(View.GONE);
                block3.setVisibility(View.GONE);
                block4.setVisibility(View.GONE);
                break;
            case 2:
                params1.setMarginStart(50);
                block1.setLayoutParams(params1);
                params2.setMarginStart(-100);
                block2.setLayoutParams(params2);
                block2.setVisibility(View.VISIBLE);
                block3.setVisibility(View.GONE);
                block4.setVisibility(View.GONE);
                break;
            case 3:
                params1.setMarginStart(-20);
                block1.setLayoutParams(params1);
                params2.setMarginStart(-250);
                block2.setLayoutParams(params2);
                params3.setMarginStart(-250);
                block3.setLayoutParams(params3);
                block2.setVisibility(View.VISIBLE);
                block3.setVisibility(View.VISIBLE);
                block4.setVisibility(View.GONE);
                break;
            case 4:
                params1.setMarginStart(-100);
                block1.setLayoutParams(params1);
                params2.setMarginStart(-340);
                block2.setLayoutParams(params2);
                params3.setMarginStart(-340);
                block3.setLayoutParams(params3);
                params4.setMarginStart(-340);
                block4.setLayoutParams(params4);
                block2.setVisibility(View.VISIBLE);
                block3.setVisibility(View.VISIBLE);
                block4.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Builds the device-list dialog with an empty list. Tapping the root view dismisses it, skip
     * clears the devices, connect uses the chosen MAC if there is one, and the gospoz button shows
     * warningDialog. Every path dismisses connectDialog.
     */
    private void initConnectDialog() {
        View dialogView = View.inflate(this, R.layout.dialog_bt_connect, null);
        ImageView thumbIv = dialogView.findViewById(R.id.thumb_iv);
        RecyclerView recyclerView = dialogView.findViewById(R.id.recycler);
        AppHelper.blurry(this, AppHelper.getVideoFrameBitmap(this, R.raw.dance), thumbIv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(connectadapter = new ConnectAdapter(this));
        ArrayList<String> list = new ArrayList<>();
        connectadapter.setDatas(list);

        //返回
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectDialog.dismiss();
            }
        });
        //略過直接開始
        dialogView.findViewById(R.id.skip_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectadapter.clearDevices();
                connectDialog.dismiss();
            }
        });
        //連接設備
        dialogView.findViewById(R.id.connect_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A connection is attempted only when a device has been chosen, and the dialog
                // closes either way.
                if (connectadapter.getChooseDevicesMac() != null) {
                    Connect2Ble(connectadapter.getChooseDevicesMac());
                }
                connectDialog.dismiss();


            }
        });
        dialogView.findViewById(R.id.gospoz_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                warningDialog.show();
                connectDialog.dismiss();
            }
        });


        connectDialog = new AlertDialog.Builder(this, R.style.FullWidthDialogStyle)
                .setCancelable(true)
                .setView(dialogView)
                .create();
    }

    /**
     * Clears Global's protocol entry for this address before adding a new entry and calling
     * connect on it with argument 1.
     */
    private void Connect2Ble(String address) {

        Global.clearBaseProtocol(address);
        Global.addBaseList(this, address).connect(address, 1);
    }

    /**
     * Created in initParam and read by setFavoriteListener. setFavoriteWithVideoCode writes
     * through its own separate instance.
     */
    private FavoriteDataDB favoriteDataDB;

    /**
     * A logged-in member gets their name, rounded total income as the score and a photo by gender,
     * and their level is passed to Global. A missing member record shows an error and leaves the
     * panel unchanged. A logged-out user is shown as guest with 0.
     */
    private void setLoginStatus() {

        LoginDataDB LoginDB = new LoginDataDB(this);
        if (LoginDB.isLogin()) {

            MemberDataDB memberDataDB = new MemberDataDB(getApplicationContext());
            MemberData memberData = memberDataDB.getCurrentMember();
            if (memberData == null) {
                MyAlert.showErrorMessage(MainActivity.this, "錯誤", "請確認當前會員狀態");
                return;
            } else {
                memberDataDB.close();
                int defaultImage = R.mipmap.profile_icn_a_man;
                String name = memberData.getName_Decode();
                // Math.round on the float total. Example: 152.5 becomes 153.
                int totalIncome = Math.round(memberData.getTotalIncome());
                if (memberData.getGender() == false) {//Woman
                    defaultImage = R.mipmap.profile_icn_a_woman;
                }

                int level = memberData.getLevel();

                Global.setCheckActionLevel(level);
                nameTv.setText(name);
                scoresTv.setText(totalIncome + " " + getString(R.string.word_score));
                photoIv.setImageResource(defaultImage);
            }
        } else {
            nameTv.setText("guest");
            scoresTv.setText("0 " + getString(R.string.word_score));
            photoIv.setImageResource(R.mipmap.profile_icn_a_man);
        }
    }


    /**
     * Difficulty is clamped to 0..10 and drawn on five stars at two points each. Each full pair
     * sets a star to star_0, an odd remainder sets the next star to star_2, and the rest stay
     * star_1. Example: 7 gives star_0 for stars 1 to 3, star_2 for star 4 and star_1 for star 5.
     */
    private void setRating(int dif) {
        if (dif < 0)
            dif = 0;
        else if (dif > 10)
            dif = 10;

        // All five stars are reset first, so a previous, higher rating does not remain on screen.
        rating1Iv.setImageResource(R.mipmap.main_img_a_star_1);
        rating2Iv.setImageResource(R.mipmap.main_img_a_star_1);
        rating3Iv.setImageResource(R.mipmap.main_img_a_star_1);
        rating4Iv.setImageResource(R.mipmap.main_img_a_star_1);
        rating5Iv.setImageResource(R.mipmap.main_img_a_star_1);

        switch (dif) {
            case 0:
                break;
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

    private int is_free = 0;
    private String topic_code = "";

    /**
     * Clears the remembered carousel item, then opens TopicMenuActivity when MusicMenuSize is 1
     * and MusicMenuActivity otherwise, finishing this screen in both cases.
     */
    @OnClick(R.id.menu_iv)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.menu_iv:
                MyVariable.main_page_focus_item = 0;
                if (MyVariable.MusicMenuSize == 1) {
                    startActivity(new Intent(MainActivity.this, TopicMenuActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(MainActivity.this, MusicMenuActivity.class));
                    finish();
                }
                break;
        }
    }

    /**
     * Records an add or a removal for the current member in the local favourite table, then syncs
     * it. Non-guest accounts with a network connection send it through ApiConnection.setFavourite,
     * and the guest account deletes its local rows on removal. The icon is refreshed at the end in
     * every case, and again by the success callbacks.
     */
    private void setFavoriteWithVideoCode(final int videoCode, boolean isAdd) {
        final MemberDataDB memberDataDB = new MemberDataDB(getApplicationContext());
        MemberData memberData = memberDataDB.getCurrentMember();
        memberDataDB.close();

        String account = memberData.getAccount_Encode();
        if (MyVariable.deBugMode)
            Log.d("測試", "in setFavoriteWithVideoCode account=" + account);
        double weight = memberData.getWeight();
        final VideoDataDB videoDataDB = new VideoDataDB(getApplicationContext());
        ArrayList<VideoData> videoDataArrayList = videoDataDB.getDatasWhere("video_code=?", new String[]{String.valueOf(videoCode)});
        VideoData videoData;
        double difficulty = 0;
        double videoTime = 0;
        if (videoDataArrayList.size() != 0) {
            videoData = videoDataArrayList.get(0);
            // getDifficulty is an integer type, as its use in setRating shows, so halving
            // truncates before the widening to double. Example: 7 becomes 3.0.
            difficulty = videoData.getDifficulty() / 2;
            videoTime = (double) videoData.getVideoTime();
        }


        FavoriteDataDB favoriteDataDB = new FavoriteDataDB(getApplicationContext());
        FavouriteData data = new FavouriteData();


        ArrayList<FavouriteData> datas = favoriteDataDB.getDataWhere("account=? AND video_code=?", new String[]{account, String.valueOf(videoCode)});
        // A new row gets a timestamp code, the account and the video code. An existing row for the
        // same account and video is reused, and its fields are overwritten below.
        if (datas.size() == 0) {
            data.setFavouriteCode(TimeUtils.getTimeStamp());
            data.setAccount(account);
            data.setVideoCode(videoCode);

        } else {
            data = datas.get(0);

        }
        //ET
        double et = ((difficulty - 1) * 0.25 / 0.5 + 3) * videoTime / 3600;


        //計算卡路里
        double calorie = et * weight;
        data.setCalories(BaseUtils.getScaleToString((float) calorie, 2));
        data.setAddOrDel(isAdd == true ? "add" : "del");

        data.setInsUpload(0);

        data.setAddTime(FavouriteData.DATE_TIME_FORMAT.format(Calendar.getInstance().getTime()));
        favoriteDataDB.insertData(data);

        // The guest account is the literal "spoz_guest" and never goes to the server. A non-guest
        // account without a network connection keeps only the local row.
        if (!account.equals("spoz_guest") && getNetworkState() == true) {
            ApiConnection.setFavourite(getApplicationContext(), data,
                    new ApiConnection.OnSetFavouriteListener() {
                        @Override
                        public void onRequestSuccess(Boolean result) {
                            if (MyVariable.deBugMode) {
                                Log.d("測試", "個人版 加入或取消我的最愛成功！");
                            }
                            setFavoriteListener(videoCode);
                        }

                        @Override
                        public void onRequestFail(String msg) {
                            if (MyVariable.deBugMode)
                                Log.d("測試", "個人版 加入或取消我的最愛失敗！ onRequestFail msg=" + msg);
                        }

                        @Override
                        public void onNetworkOrServerFailed(String msg) {
                            if (MyVariable.deBugMode)
                                Log.d("測試", "個人版 加入或取消我的最愛失敗！ onNetworkOrServerFailed msg=" + msg);
                        }
                    });
        } else if (account.equals("spoz_guest")) {
            // For a guest, an add stays as the local row just inserted, while a removal deletes
            // the rows matching the account and video code.
            if (!isAdd) {
                final boolean isSuccess = favoriteDataDB.deleteWhere("account=? AND video_code=?", new String[]{account, String.valueOf(videoCode)});
                if (isSuccess) {
                    setFavoriteListener(videoCode);
                    if (MyVariable.deBugMode)
                        Log.d("測試", videoCode + "刪除成功！");
                } else {
                    if (MyVariable.deBugMode)
                        Log.d("測試", videoCode + "刪除失敗！");
                }
            }
        }
        // Refreshes from the local table right away, without waiting for any server reply.
        setFavoriteListener(videoCode);

    }

    /**
     * Decides whether a video may be opened. Community builds and free topics pass immediately.
     * Otherwise the contract state for topic_code decides: ValidContract passes, while WrongTime,
     * NotLoggedIn, NoContract and InvalidContract (on TOP/OTT only) show a message and return
     * false.
     */
    private boolean checkContract() {
        boolean checkContract = false;
        if (Global.IsCommunity) {
            checkContract = true;
        } else if (is_free != 0) {
            checkContract = true;
        } else {
            ContractInspection.ContractStatus status = ContractInspection.notWifiCompareContractState(MainActivity.this, topic_code);
            switch (status) {
                // The WrongTime and NotLoggedIn messages only close when confirmed, and the user
                // stays on this screen.
                case WrongTime: {
                    MyAlert.showContractMessage(MainActivity.this, getString(R.string.check_sysyem_time), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }
                break;
                case NotLoggedIn: {
                    MyAlert.showContractMessage(MainActivity.this, getString(R.string.need_login_account), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }
                break;
                case NoContract: {
                    MyAlert.showContractMessage(MainActivity.this, getString(R.string.favorite_paid_special_area), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Global.IsTOP || Global.IsOTT) {
                                setGotoTOPBilling();
                            } else {
                                MyVariable.main_page_focus_item = 0;
                                startActivity(new Intent(MainActivity.this, TopicMenuActivity.class));
                                finish();
                            }
                        }
                    });
                }
                break;
                case InvalidContract: {
                    if (Global.IsTOP || Global.IsOTT) {
                        MyAlert.showContractMessage(MainActivity.this, getString(R.string.favorite_paid_special_area), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Global.IsTOP || Global.IsOTT) {
                                    setGotoTOPBilling();
                                } else {
                                    MyVariable.main_page_focus_item = 0;
                                    startActivity(new Intent(MainActivity.this, TopicMenuActivity.class));
                                    finish();
                                }
                            }
                        });
                    }
                }
                break;
                case ValidContract: {
                    checkContract = true;
                }
                break;
            }
        }
        return checkContract;
    }


    /**
     * Returns early when checkContract fails. Otherwise it clears Global.ProtocolList and opens
     * the community or the standard Bluetooth screen, passing the single video in a list together
     * with videoType, titleName and from=main.
     */
    private void goBluetooth(VideoData data) {

        if (!checkContract()) {
            return;
        }

        Intent intent;

        try {
            Global.ProtocolList.clear();

            if (Global.IsCommunity30) {
                intent = new Intent(MainActivity.this, BluetoothActivityCommunity.class);
            } else {
                intent = new Intent(MainActivity.this, BluetoothActivity.class);
            }
            ArrayList<VideoData> videoData = new ArrayList<>();
            videoData.add(data);
            if (MyVariable.deBugMode)
                Log.d(TAG, "1106 getFeaturePath=" + videoData.get(0).getFeaturePath());

            intent.putExtra("videoType", videoType);
            intent.putExtra("titleName", titleName);
            intent.putExtra("data", videoData);
            intent.putExtra("from", "main");
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // Only TOP builds keep this activity in the back stack. All others finish it, so
            // returning here goes through onCreate again.
            if (!Global.IsTOP) {
                finish();
            }
        } catch (Exception e) {
            // Any exception while starting the next screen shows a toast and leaves this screen
            // open.
            Toast.makeText(MainActivity.this, "goBluetooth Exception", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        if (MyVariable.deBugMode)
            Log.d("測試main", "onResume");

        // The background starts on every resume and is stopped in onPause, so it follows the
        // activity's foreground lifetime.
        setStartBackground();

        super.onResume();
    }

    @Override
    protected void onPause() {
        if (MyVariable.deBugMode)
            Log.d("測試main", "0203 onPause");

        setStopBackground();
        super.onPause();
    }

    @Override
    public void setBackPageClick() {
        // Back navigation clears the remembered item and picks the same menu destination as the
        // menu icon.
        MyVariable.main_page_focus_item = 0;
        if (MyVariable.MusicMenuSize == 1) {
            startActivity(new Intent(MainActivity.this, TopicMenuActivity.class));
            finish();
        } else {
            startActivity(new Intent(MainActivity.this, MusicMenuActivity.class));
            finish();
        }
    }
}
