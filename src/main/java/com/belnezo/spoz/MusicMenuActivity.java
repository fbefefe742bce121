/*
 * Shows a paged menu of one topic's video groups, four per page, and opens MainActivity for the
 * chosen group, first downloading its content when DownloadCommonAPI reports that this is needed.
 * onCreate loads the group list and topic name from the local databases, using either the intent's
 * video type list or the topic area stored for MyVariable.TopicCode, and goes straight to the
 * group when the topic has exactly one. initParam starts ViewThread, which posts to updateView so
 * the pages and menu button are built on the main thread. During a download, the overridden
 * progress callbacks share the schedule counter and byte totals with viewHandler, which turns them
 * into a percentage on the progress bar. The failure callbacks show an alert, then either rebuild
 * the menu or return to TopicMenuActivity.
 */
package com.belnezo.spoz;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.adapter.MenuViewPagerAdapter;
import com.belnezo.spoz.base.ActivateDialog;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.DownloadCommonAPI;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.GroupListData;
import com.belnezo.spoz.data.GroupVideoTimestampData;
import com.belnezo.spoz.data.TopicNameData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.db.GroupListDataDB;
import com.belnezo.spoz.db.GroupVideoTimestampDataDB;
import com.belnezo.spoz.db.TopicAreaDB;
import com.belnezo.spoz.db.TopicNameDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import util.DownloadUtil;

public class MusicMenuActivity extends BaseActivity {

    private static final String TAG = MenuActivity.class.getSimpleName();

    private static final int REQUEST_PERMISSION_CODE = 1;
     private static final String[] NEED_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static String needReDownloadVideoType = "";

    @BindView(R.id.menu_iv)
    ImageView menuIv;

    @BindView(R.id.menu_exit)
    TextView menuExit;
    @BindView(R.id.last)
    ImageView last;
    @BindView(R.id.next)
    ImageView next;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.progressSchedule)
    TextView progressSchedule;
    @BindView(R.id.progressBar_tv)
    TextView progressBarTv;
    @BindView(R.id.refresh_ll)
    LinearLayout refreshLl;
    @BindView(R.id.progressBar_ll)
    LinearLayout progressBarLl;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    /**
     * Replaced by initMenuPageView on each call; its size is the page count that the adapter and
     * the arrow logic use.
     */
    private List<MenuPageView> pageList = new ArrayList<>();
    /**
     * Static, so one timer is shared by every instance; onStop and onDestroy both cancel it and
     * clear the reference.
     */
    static Timer timer;
    Intent backgroundSoundService = null;

    private int FailCount = 0;
    private String VIDEOTPPE = null, TIMESTAMP = null, TILTLENAME = null;
    private Boolean MemberIsBuy = false;
    private Boolean ActiveFlag = false;
    ActivateDialog activateDialog;
    /**
     * Read from the is_free extra, defaulting to 0, and passed on unchanged to MainActivity.
     */
    private int is_free = 0;
    /**
     * Groups of the current topic in menu order, loaded in onCreate; initMenuPageView splits the
     * list into pages of four.
     */
    private ArrayList<GroupListData> groupListDataList = new ArrayList<>();
    /**
     * Forwarded to MainActivity by goMainActivity; it comes from the intent for a topic menu and
     * from MyVariable.TopicCode otherwise.
     */
    private String topic_code = "";
    /**
     * Mirrors whether menuIv has focus; only the TOP/OTT focus listener in initParam writes it.
     */
    private boolean btnBackButtonFocus = false;
    /**
     * Milliseconds to wait before the single-group download starts; onCreate raises it to 3000
     * when Global.IsTOP or Global.IsOTT is set.
     */
    private int delaySec = 1000;

    /***************** 各種更新監控 **********************/
    //接收更新執行緒的訊息
    private Handler updateView = new Handler() {
        // The handler is created while the activity is constructed, so this runs on that thread;
        // only what 0, sent by ViewThread, is handled, and the pages are built before menuIv's
        // click is wired.
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                initMenuPageView();
                initDrawerLayout();
            }
        }
    };
    /**
     * Message codes for viewHandler: 2 to 4 scale schedule against a byte total, and 5 sets the
     * bar directly to arg1.
     */
    private final int msgVideoPng = 2;
    private final int msgVideoFeature = 3;
    private final int msgVideoV = 4;
    private final int msgProgramBar = 5;
    /**
     * Bytes counted so far in the current download phase; each set*MaxProgramBarSize call resets
     * it to 0, and the update callbacks add to it.
     */
    private int schedule = 0;
    private int featureMax = 0;
    /**
     * Entries of the current feature phase, matched by update file name in
     * setVideoFeatureUpdateSchedule.
     */
    private ArrayList<VideoFeature> nowFeatureUpdateList = new ArrayList<>();
    private int videoMax = 0;
    /**
     * Entries of the current picture or video phase; setVideoPictureMaxProgramBarSize and
     * setMaxProgramBarSize each replace the list.
     */
    private ArrayList<VideoData> nowUpdateList = new ArrayList<>();
    private TopicNameData topicNameData;

    /**
     * Turns progress into a percentage on the handler's thread; with TOP or OTT, pictures cover
     * 0-50% and features 50-100%, otherwise pictures cover 0-10%, features 10-20% and videos
     * 20-100%.
     */
    private Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgVideoPng:
                    try {
                        if (videoMax != 0) {
                            //如果是TOP或OTT
                            if (Global.IsTOP || Global.IsOTT) {
                                // Example: schedule 100 of videoMax 200 gives 100*50/200 = 25%;
                                // the else branch gives 100*10/200 = 5%.
                                int progress = ((schedule * 50) / videoMax);
                                setProgressSchedule(progress);
                            } else {
                                if (videoMax > 0) {
                                    int progress = ((schedule * 10) / videoMax);
                                    setProgressSchedule(progress);
                                }
                            }
                        }
                    } catch (ArithmeticException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    break;
                case msgVideoFeature:
                    try {
                        if (Global.IsTOP || Global.IsOTT) {
                            // If featureMax is still 0, the division throws ArithmeticException,
                            // which is caught and logged, so the bar stays as it was. Example: 200
                            // of 400 bytes gives 25 + 50 = 75%.
                            int progress = ((schedule * 50) / featureMax);
                            progress += 50;
                            setProgressSchedule(progress);
                        } else {
                            if (featureMax > 0) {
                                // Example: 200 of 400 bytes gives 200*10/400 = 5, plus 10 = 15%.
                                int progress = ((schedule * 10) / featureMax);
                                progress += 10;
                                setProgressSchedule(progress);
                            }
                        }
                    } catch (ArithmeticException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    break;
                case msgVideoV:
                    try {
                        if (videoMax > 0) {
                            // Example: 250 of 1000 bytes gives 250*80/1000 = 20, plus 20 = 40%.
                            int progress = ((schedule * 80) / videoMax);
                            progress += 20;
                            setProgressSchedule(progress);
                        }
                    } catch (ArithmeticException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    break;
                case msgProgramBar:
                    //初始化進度
                    try {
                        // arg1 carries the percentage itself, such as 10 or 20 when a phase has
                        // nothing to download.
                        int s = msg.arg1;
                        setProgressSchedule(s);
                    } catch (ArithmeticException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        setPageName(pageName.MenuActivity);
        // Cleared when a download starts and set again by each callback in checkNeedUpdate.
        CanGoBackPage = true;

        if (Global.IsTOP || Global.IsOTT) {
            delaySec = 3000;
        }
        Intent intent = getIntent();
        is_free = intent.getIntExtra("is_free", 0);
        Boolean is_topic_menu = intent.getBooleanExtra("is_topic_menu", false);
        GroupListDataDB groupListDataDB = new GroupListDataDB(this);
        TopicNameDB topicNameDB = new TopicNameDB(this);

        // The topic's video types come from one of two places: the intent's video_type_list extra,
        // or the topic area stored for MyVariable.TopicCode.
        if (is_topic_menu) {
            if (MyVariable.deBugMode) {
                Log.d(TAG, "Start Download topic_code");
            }

            topic_code = intent.getStringExtra("topic_code");

            ArrayList<String> video_types = intent.getStringArrayListExtra("video_type_list");
            String language = BaseApplication.language;
            groupListDataList = groupListDataDB.getVideoMenu(video_types, language);
            // Each database helper is closed right after its single query.
            groupListDataDB.close();

            topicNameData = topicNameDB.getLanguage(topic_code, language);
            topicNameDB.close();

            // A topic with a single group skips the menu and goes straight to that group. An
            // empty list goes on to the menu page.
            if (groupListDataList.size() == 1) {
                GroupListData data = groupListDataList.get(0);
                String videoType = data.getVideoType();
                String titleName = data.getTopicName();

                if (DownloadCommonAPI.isNewNeedDownload(videoType, MusicMenuActivity.this)) {
                    MyVariable.NowActivity = this;
                    // Binding must come before initParam, which configures menuIv, and before
                    // setProgressBar, which changes the other views; the menu is still built
                    // behind the progress bar.
                    ButterKnife.bind(this);
                    initParam();

                    setProgressBar(getString(R.string.downloading));
                    CanGoBackPage = false;
                    // The download starts delaySec ms later; needGroupVideo false makes a failure
                    // return to TopicMenuActivity instead of rebuilding this menu.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    checkNeedUpdate(videoType, titleName, false);
                                }
                            });
                        }
                    }, delaySec);
                } else {
                    // Nothing to download: goMainActivity opens the group and finishes this
                    // activity before any view is bound.
                    goMainActivity(data.getTopicName(), data.getVideoType(), data.getTimeTamps());
                }
                // Returning skips the binding and initParam at the end of onCreate, which the
                // download branch has already done.
                return;
            }

        } else {
            topic_code = MyVariable.TopicCode;
            String language = BaseApplication.language;

            TopicAreaDB topicAreaDB = new TopicAreaDB(this);
            ArrayList<String> video_types = topicAreaDB.getDesignationData(topic_code).getString_Video_type_list();
            topicAreaDB.close();

            groupListDataList = groupListDataDB.getVideoMenu(video_types, language);
            groupListDataDB.close();


            topicNameData = topicNameDB.getLanguage(topic_code, language);
            topicNameDB.close();
        }

        // Shared path for topics with several groups or none: bind the views, then let initParam
        // build the menu.
        MyVariable.NowActivity = this;
        ButterKnife.bind(this);

        initParam();
    }

    //初始化程式功能欄
    @Override
    protected void initParam() {
        // With TOP or OTT, menuIv can take focus and its focus state is kept in
        // btnBackButtonFocus; otherwise it cannot take focus.
        if (Global.IsTOP || Global.IsOTT) {
            menuIv.setFocusable(true);
            menuIv.setFocusableInTouchMode(true);

            menuIv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        btnBackButtonFocus = true;
                    } else {
                        btnBackButtonFocus = false;
                    }
                }
            });
        } else {
            menuIv.setFocusable(false);
            menuIv.setFocusableInTouchMode(false);
        }

        // The menu is built from ViewThread's message rather than here, so it appears after a 10
        // ms delay, on updateView's thread.
        new Thread(new ViewThread()).start();
    }

    /**
     * Only wires the menu button, which clears the saved page, opens TopicMenuActivity and
     * finishes this activity.
     */
    private void initDrawerLayout() {
        menuIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyVariable.resetMusicMenuPageFocusItem();
                startActivity(new Intent(MusicMenuActivity.this, TopicMenuActivity.class));
                MusicMenuActivity.this.finish();
            }
        });
    }

    /**
     * 跟新主畫面進度條
     */
    public void setProgressBar(String note) {
        if (MyVariable.deBugMode) {
            Log.d(TAG, "1221 setProgressBar");
        }
        // Hides the pager, the refresh row and both arrows while the bar is shown, so no menu item
        // can be tapped during a download.
        refreshLl.setVisibility(View.GONE);
        progressBarLl.setVisibility(View.VISIBLE);
        progressBarLl.setOnClickListener(null);
        progressBar.setVisibility(View.VISIBLE);
        progressBarTv.setText(note);
        last.setVisibility(View.INVISIBLE);
        next.setVisibility(View.INVISIBLE);
        mViewPager.setVisibility(View.GONE);
    }

    /**
     * Resets the bar to 0% but does not touch the pager or arrows; onDownloadFail's dialog makes
     * them visible again itself.
     */
    public void setHiddenProgressBar() {
        if (MyVariable.deBugMode) {
            Log.d(TAG, "1221 setHiddenProgressBar");
        }
        progressBarLl.setVisibility(View.GONE);
        progressBarLl.setOnClickListener(null);
        progressBar.setVisibility(View.GONE);
        progressBarTv.setText("");
        setProgressSchedule(0);
    }

    /**
     * Check the external Memory
     * */
    public static boolean externalMemoryAvailable() {
        // True only when the primary external storage reports MEDIA_MOUNTED.
        return android.os.Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Get the free space on external memory
     * */
    public static String getAvailableExternalMemorySize() {
        // Free bytes are available blocks times block size, for example 1000 blocks of 4096 bytes
        // give 4096000; the result goes through formatSize, and "error" is returned when storage
        // is not mounted.
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return formatSize(availableBlocks * blockSize);
        } else {
            return "error";
        }
    }

    /*
     * Get the free space on internal memory
     * */
    public static String getAvailableInternalMemorySize() {
        // Same computation for the data partition, without a mount check.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return formatSize(availableBlocks * blockSize);
    }

    public static String formatSize(long size) {

        StringBuilder numBuilder = new StringBuilder(Long.toString(size));
        int tmp = numBuilder.length() - 3;

        while (tmp > 0) {
            numBuilder.insert(tmp, ',');
            tmp = tmp - 3;
        }

        if (MyVariable.deBugMode) {
            Log.d("formatSize", "size = " + size + null);
        }


        return String.valueOf(size);

    }

    /**
     * 選單初始化
     */
    private void initMenuPageView() {

        // A fresh list on each call, so rebuilding after a failed download starts from new pages.
        pageList = new ArrayList<>();
        if (MyVariable.deBugMode) {
            Log.d("測試1227", "MenuActivity groupListDatas size=" + groupListDataList.size());
        }

        // 每頁 4 個項目
        int pageCount = groupListDataList.size() / 4;
        int row = groupListDataList.size();

        // Checked before the page count is rounded up, so this hides next only when there are
        // fewer than four groups.
        if (pageCount == 0) {
            next.setVisibility(View.GONE);
        }

        GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(getApplicationContext());

        // Rounds up: 9 groups give 9/4 = 2, plus 1 for the remainder, so 3 pages; 0 groups stay at
        // 0 pages, and no adapter is set below.
        if (row % 4 != 0) {
            pageCount += 1;
        }
        for (int i = 0; i < pageCount; i++) {

            // Each page receives the whole group list, its own index i and menuIv.
            MenuPageView pageview = new MenuPageView(getApplicationContext(), groupListDataList, i, menuIv);
            pageview.setOnItemClickListener(new MenuPageView.OnItemClickListener() {
                @Override
                public void onItemClick(GroupListData groupListData, Boolean needGroupVideo) {
                    String videoType = groupListData.getVideoType();
                    String titleName = groupListData.getTopicName();
                    String timesTamp = groupListData.getTimeTamps();

                    // A download happens only when storage suffices and DownloadCommonAPI reports
                    // the type as new; otherwise the group opens at once or a storage alert
                    // appears.
                    if (DownloadCommonAPI.isEnoughSystemMemory()) {
                        if (DownloadCommonAPI.isNewNeedDownload(videoType, MusicMenuActivity.this)) {
                            setProgressBar(getString(R.string.downloading));
                            CanGoBackPage = false;
                            // needGroupVideo true makes a failed download rebuild this menu
                            // instead of leaving for TopicMenuActivity.
                            checkNeedUpdate(videoType, titleName, true);
                        } else {
                            goMainActivity(titleName, videoType, timesTamp);
                        }
                    } else {
                        setHiddenProgressBar();
                        MyAlert.showCommonOneOptionsAlert(MusicMenuActivity.this
                                , getString(R.string.errorMessage)
                                , getString(R.string.memory_size_not_enough_500MB)
                                , getString(R.string.yes)
                                , Gravity.CENTER
                                , new MyAlert.OnDialogClickListener() {
                                    // Empty callback: closing the alert only returns to the
                                    // unchanged menu.
                                    @Override
                                    public void onDialogClick(View v, boolean isCheckHint) {

                                    }
                                });
                    }


                }
            });
            pageList.add(pageview);
        }
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The arrows follow the page: no back arrow on the first page and no forward arrow
                // on the last.
                if (position == 0) {
                    last.setVisibility(View.GONE);
                    next.setVisibility(View.VISIBLE);
                } else if (position == pageList.size() - 1) {
                    last.setVisibility(View.VISIBLE);
                    next.setVisibility(View.GONE);
                } else {
                    last.setVisibility(View.VISIBLE);
                    next.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // With one page both arrows are hidden; with more, only next shows, matching page 0.
        if (pageList != null && pageList.size() > 0) {
            mViewPager.setAdapter(new MenuViewPagerAdapter(pageList));
            if (pageList.size() > 1) {
                last.setVisibility(View.INVISIBLE);
                next.setVisibility(View.VISIBLE);
            } else {
                last.setVisibility(View.INVISIBLE);
                next.setVisibility(View.INVISIBLE);
            }
        }

        // Restores the page stored in MyVariable.music_menu_page_focus_item[0]; every exit to
        // TopicMenuActivity resets it first.
        if (MyVariable.music_menu_page_focus_item[0] > 0) {
            mViewPager.setCurrentItem(MyVariable.music_menu_page_focus_item[0]);
        }


        /******************** 下一頁************************/
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyVariable.deBugMode) {
                    Log.d("測試next", "onClick");
                }
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                MyVariable.music_menu_page_focus_item[0] = mViewPager.getCurrentItem() + 1;

            }
        });
        /******************** 前一頁************************/
        last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyVariable.deBugMode) {
                    Log.d("測試last", "onClick");
                }
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                MyVariable.music_menu_page_focus_item[0] = mViewPager.getCurrentItem() - 1;

            }
        });
    }

    /**
     * Downloads the given type's content and routes the outcome: success opens MainActivity with
     * an empty timestamp, while each failure re-enables back navigation and shows an alert; once
     * the alert is confirmed, the menu is rebuilt when needGroupVideo is true, or
     * TopicMenuActivity opens when it is false.
     */
    private void checkNeedUpdate(String importantvideoType, String titleName, boolean needGroupVideo) {
        DownloadCommonAPI.DownloadVideosArea(importantvideoType, this, new DownloadCommonAPI.SynchronizeDownloadCallback() {
            @Override
            public void loadComplete() {


                CanGoBackPage = true;
                goMainActivity(titleName, importantvideoType, "");

            }

            @Override
            public void onNetworkOrServerFailed(String result) {
                CanGoBackPage = true;
                MyAlert.showNetworkUnstable(MusicMenuActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setHiddenProgressBar();
                        if(!needGroupVideo){
                            MyVariable.resetMusicMenuPageFocusItem();
                            startActivity(new Intent(MusicMenuActivity.this, TopicMenuActivity.class));
                            MusicMenuActivity.this.finish();


                        }else {
                            initMenuPageView();
                        }
                    }
                });
            }



            @Override
            public void onDownloadFail() {
                CanGoBackPage = true;
                MyAlert.showCommonOneOptionsAlert(MusicMenuActivity.this
                        , getString(R.string.errorMessage)
                        , getString(R.string.download_failed_Please_try_again)
                        , getString(R.string.yes)
                        , Gravity.CENTER
                        , new MyAlert.OnDialogClickListener() {
                            @Override
                            public void onDialogClick(View v, boolean isCheckHint) {
                                setHiddenProgressBar();
                                //初始化資料
                                MenuActivity.needReDownloadVideoType = importantvideoType;
                                // Stores "0" as this type's timestamp, after recording the type in
                                // MenuActivity.needReDownloadVideoType, and before
                                // Global.deleteDownloadFail runs for it.
                                GroupVideoTimestampData groupVideoTimestampData = new GroupVideoTimestampData();
                                groupVideoTimestampData.setTimesTamps("0");
                                groupVideoTimestampData.setVideoType(importantvideoType);
                                GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(MusicMenuActivity.this);
                                groupVideoTimestampDataDB.insertData(groupVideoTimestampData);
                                groupVideoTimestampDataDB.close();
                                Global.deleteDownloadFail(importantvideoType, MusicMenuActivity.this);
                                initDrawerLayout();

                                setHiddenProgressBar();
                                last.setVisibility(View.INVISIBLE);
                                next.setVisibility(View.VISIBLE);
                                // The pager and next arrow are shown again here because
                                // setHiddenProgressBar does not undo what setProgressBar hid.
                                mViewPager.setVisibility(View.VISIBLE);
                                refreshLl.setVisibility(View.GONE);

                                if(!needGroupVideo) {
                                    MyVariable.resetMusicMenuPageFocusItem();
                                    startActivity(new Intent(MusicMenuActivity.this, TopicMenuActivity.class));
                                    MusicMenuActivity.this.finish();
                                }else {
                                    initMenuPageView();
                                }
                            }
                        });

            }
        });
    }

    /**
     * Passes the group's title, type and timestamp, plus is_free and topic_code, to MainActivity
     * in one Bundle, then finishes so this menu does not stay on the back stack.
     */
    private void goMainActivity(String titleName, String videoType, String timesTamp) {
        Intent itt = new Intent(getApplicationContext(), MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("titleName", titleName);
        bundle.putString("videoType", videoType);
        bundle.putString("timesTamp", timesTamp);
        bundle.putInt("is_free", is_free);
        bundle.putString("topic_code", topic_code);
        itt.putExtras(bundle);
        startActivity(itt);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (MyVariable.deBugMode) {
            Log.d("SHOW_", topicNameData.getTopic_name());
        }
        // Needs topicNameData, which both branches of onCreate assign from TopicNameDB.getLanguage
        // before the views are bound.
        menuExit.setText(topicNameData.getTopic_name());
    }

    @Override
    protected void onResume() {
        setStartBackground();
        super.onResume();
        if (MyVariable.deBugMode) {
            Log.d("測試0124", "onResume");
        }


    }

    @Override
    protected void onPause() {

        if (MyVariable.deBugMode) {
            Log.d("測試menu", "0203 onPause");
        }
        setStopBackground();
        // Any running download is cancelled whenever the activity leaves the foreground; onStop
        // and onDestroy repeat the cancel.
        DownloadUtil.get().cancelAllRequest();
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        DownloadUtil.get().cancelAllRequest();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        DownloadUtil.get().cancelAllRequest();
        // Closes any alert that MyAlert still has open.
        MyAlert.closeAlertDialog();
        if (MyVariable.deBugMode) {
            Log.d("測試menu", "0203 onDestroy");
        }
    }

    @Override
    public void setBackPageClick() {


        if (!Global.IsTOP) {
            if (!Global.IsOTT) {
            }
        }
        // Back clears the saved menu page, opens TopicMenuActivity and finishes this activity.
        MyVariable.resetMusicMenuPageFocusItem();
        startActivity(new Intent(MusicMenuActivity.this, TopicMenuActivity.class));
        MusicMenuActivity.this.finish();

    }

    /**
     * Runs on a plain background thread and only sleeps 10 ms before sending what 0 to updateView;
     * if the sleep is interrupted, no message is sent and the menu is never built.
     */
    public class ViewThread implements Runnable {

        @Override
        public void run() {
            try {
                int waitTime = 10;
                //短暂的等待後通知更新畫面
                Thread.sleep(waitTime);
                Message msg = new Message();
                msg.what = 0;
                updateView.sendMessage(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run on the thread that owns the views, which the download callbacks reach through
     * viewHandler; s becomes both the bar value and the text, so 40 shows "40%".
     */
    private void setProgressSchedule(int s) {
        progressBar.setProgress(s);
        progressSchedule.setText(s + "%");
    }

    @Override
    public void setVideoPictureMaxProgramBarSize(int byteTotal, ArrayList<VideoData> updateList) {
        //Ignore
        if (byteTotal == 0) {
            // No picture bytes to fetch: the bar jumps to 10%, the end of that phase outside
            // TOP/OTT, and the lists stay untouched.
            Message msg = new Message();
            msg.what = msgProgramBar;
            msg.arg1 = 10;

            viewHandler.sendMessage(msg);
            return;
        }

        if (MyVariable.deBugMode) {
            Log.d("Download_Msg", "video png size:" + updateList.size() + "  total byte:" + byteTotal);
        }

        // Starts the picture phase: the byte total becomes videoMax and schedule restarts at 0.
        schedule = 0;
        videoMax = byteTotal;

        setProgressSchedule(0);

        for (VideoData videoData : updateList) {
            // Names each entry "<pk>.png", so pk 12 becomes 12.png, the name
            // setVideoPictureUpdateSchedule compares with the reported path.
            videoData.setUpdateFileName(videoData.getPk() + ".png");
        }
        nowUpdateList = updateList;
    }

    @Override
    public void setVideoPictureUpdateSchedule(int downloadLength, String filePath) {
        // Only the first entry whose name equals filePath is counted; an unknown path adds nothing
        // but still posts a redraw.
        for (VideoData videoData : nowUpdateList) {
            if (videoData.getUpdateFileName().contentEquals(filePath)) {
                videoData.setDownloadProgram(downloadLength);
                schedule += videoData.getDownloadProgram();
                break;
            }
        }

        Message msg = new Message();
        msg.what = msgVideoPng;
        viewHandler.sendMessage(msg);
    }

    @Override
    public void setVideoFeatureMaxProgramBarSize(int byteTotal, ArrayList<VideoFeature> updateList) {
        //Ignore
        if (byteTotal == 0) {
            // No feature bytes: the bar goes to 20%, the end of the feature phase outside TOP/OTT.
            Message msg = new Message();
            msg.what = msgProgramBar;
            msg.arg1 = 20;

            viewHandler.sendMessage(msg);
            return;
        }

        if (MyVariable.deBugMode) {
            Log.d("Download_Msg", "video feature size:" + updateList.size() + "  total byte:" + byteTotal);
        }

        schedule = 0;
        featureMax = byteTotal;

        // The feature phase starts the bar at 10%.
        Message msgBar = new Message();
        msgBar.what = msgProgramBar;
        msgBar.arg1 = 10;

        viewHandler.sendMessage(msgBar);

        for (VideoFeature videoFeature : updateList) {
            // Example: pk 12 with part type p gives 12_p-feature.txt, the name
            // setVideoFeatureUpdateSchedule compares against.
            videoFeature.setUpdateFileName(videoFeature.getPk() + "_" + videoFeature.getPartType() + "-feature.txt");
        }
        nowFeatureUpdateList = updateList;
    }

    @Override
    public void setVideoFeatureUpdateSchedule(int downloadLength, String filePath) {
        // Same first-match lookup as the picture phase, this time against feature file names.
        for (VideoFeature videoFeature : nowFeatureUpdateList) {
            if (videoFeature.getUpdateFileName().contentEquals(filePath)) {
                videoFeature.setDownloadProgram(downloadLength);
                schedule += videoFeature.getDownloadProgram();
                break;
            }
        }

        Message msg = new Message();
        msg.what = msgVideoFeature;
        viewHandler.sendMessage(msg);
    }

    @Override
    public void setMaxProgramBarSize(int byteTotal, ArrayList<VideoData> updateList) {
        //Ignore
        if (byteTotal == 0) {
            Message msg = new Message();
            msg.what = msgVideoV;
            msg.arg1 = 99;

            viewHandler.sendMessage(msg);
            return;
        }

        if (MyVariable.deBugMode) {
            Log.d("Download_Msg", "video size:" + updateList.size() + "  total byte:" + byteTotal);
        }

        // Starts the video phase; with schedule just reset, the msgVideoV case computes
        // 0*80/videoMax + 20 = 20%.
        schedule = 0;
        videoMax = byteTotal;

        Message msg = new Message();
        msg.what = msgVideoV;
        msg.arg1 = 20;

        viewHandler.sendMessage(msg);

        for (VideoData videoData : updateList) {
            String pk = String.valueOf(videoData.getPk());
            // Example: pk 12 becomes 12-video.mp4.
            videoData.setUpdateFileName(pk + "-video.mp4");
        }
        nowUpdateList = updateList;
    }

    @Override
    public void setUpdateSchedule(int downloadLength, String downloadUrl) {
        // Unlike the other two phases, entries are matched by download URL rather than file name.
        for (VideoData videoData : nowUpdateList) {
            if (videoData.getDownloadUrl().contentEquals(downloadUrl)) {
                videoData.setDownloadProgram(downloadLength);
                schedule += videoData.getDownloadProgram();
                break;
            }
        }

        Message msg = new Message();
        msg.what = msgVideoV;
        viewHandler.sendMessage(msg);
    }
}
