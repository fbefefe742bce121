/*
 * Shows the current member's exercise records in a vertical list read from the local history
 * database, and asks for a cloud sync half a second after setup. onCreate binds the views, then
 * initParam builds the adapter before loading the records, because loading hands them to the
 * adapter. Tapping a record opens its training result. Its replay button checks paid access, then
 * goBluetooth either starts the Bluetooth screen with the video or, when the file is absent and
 * the network is up, downloads it and calls goBluetooth again. On TOP and OTT builds the adapter
 * reports focus moves so the list can scroll to keep the focused row in view.
 */
package com.belnezo.spoz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.adapter.OnItemClickListener;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.base.ReDownloadVideoDialog;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.SpozContractDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.helper.AppHelper;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.io.IOException;
import java.util.ArrayList;

import util.BaseUtils;
import util.DownloadUtil;

/**
 * 運動紀錄頁面
 */
public class HistoryActivity extends BaseActivity {
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.back_iv)
    ImageView back_iv;
    @BindView(R.id.main_fl)
    FrameLayout main_fl;
    @BindView(R.id.no_data_ll)
    LinearLayout noDataLl;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Records of the member in use, in the order the database returns them; initHistoryDB replaces
     * the list whole, and positions from the adapter index into it.
     */
    private ArrayList<HistoryData> histories = new ArrayList<>();
    /**
     * Videos passed to the Bluetooth screen; goBluetooth appends to it before each start and sends
     * the whole list.
     */
    private ArrayList<VideoData> videoDataList = new ArrayList<>();
    private HistoryAdapter adapter;
    private AlertDialog warningDialog;
    private int chosenPosition;//從第幾項進入運動課程
    private String from = "history";//從什麼地方進入運動課程
    private ReDownloadVideoDialog reDownloadVideoDialog;//影片下載 Dialog
    //OTT、top 按鈕對焦 Listener
    private boolean btnBackButtonFocus = false;
    /**
     * Record count at the last load, used by the focus listener as its scroll limit.
     */
    private int  historyMaxSize = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        ButterKnife.bind(this);
        setPageName(BaseActivity.pageName.HistoryActivity);
        initParam();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadUtil.get().cancelAllRequest();//取消所有下載
        // The dialog exists only after a missing video was offered for download.
        if (reDownloadVideoDialog != null)
            reDownloadVideoDialog.setCloseDialog();
        MyAlert.closeAlertDialog();
    }

    @Override
    protected void initParam() {
        MyVariable.NowActivity = this;
        //OTT、top 上按鈕對焦 Listener
        if(!Global.IsTOP) {
            // Off TOP builds the back button takes no focus, so key navigation never lands on it.
            back_iv.setFocusable(false);
            back_iv.setFocusableInTouchMode(false);
        } else {
            back_iv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        btnBackButtonFocus = true;
                    else
                        btnBackButtonFocus = false;
                }
            });
        }
        progressBar.setVisibility(View.GONE);
        recycler.setVisibility(View.VISIBLE);
        // The adapter must exist before initHistoryDB, which hands the loaded records to it.
        initHistoryAdapter();
        initHistoryDB();

        if (MyVariable.deBugMode)
            Log.d("測試1210", "history initParam");

        // After 500 ms a cloud sync is requested; on TOP or OTT it is skipped when local records
        // already exist, so there only an empty list triggers it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Global.IsTOP || Global.IsOTT) {
                    if (histories.size() > 0) {
                        return;
                    }
                }
                synchronizeHistoryFromCould();
            }
        }, 500);
    }


    /**
     * 同步運動紀錄資訊
     */
    private void synchronizeHistoryFromCould() {
        if (MyVariable.deBugMode)
            Log.d("測試1210", "history SPOZ_APP_ID");
        // The callback only logs a failure in debug mode; nothing is reloaded here.
        ShareCommonAPI.synchronizeHistory(getApplicationContext(), new ShareCommonAPI.SynchronizeCallback() {
            @Override
            public void loadComplete() {

            }

            @Override
            public void onNetworkOrServerFailed() {
                if (MyVariable.deBugMode)
                    Log.d("測試1130", "沒網路");
            }
        });
    }


    /**
     * When logged in, uses the current member; when logged out, uses the custom member and stops
     * if that is missing. An early return leaves the previous list and views as they were.
     */
    private void initHistoryDB() {
        HistoryDataDB historyDataDB = new HistoryDataDB(getApplicationContext());
        MemberDataDB memberDb = new MemberDataDB(getApplicationContext());
        LoginDataDB loginDb = new LoginDataDB(getApplicationContext());
        MemberData currentMember = memberDb.getCurrentMember();
        boolean loginState = loginDb.isLogin();

        // A logged-in state with no current member ends here, before getId() would be called on
        // null.
        if (currentMember == null) {
            if (loginState)
                return;
        }
        int currentMemberId = 0;
        //判斷是否有登入
        if (loginState) {
            currentMemberId = currentMember.getId();
        } else {
            currentMember = memberDb.getCustomMember();
            if (currentMember == null) {
                return;
            }
            currentMemberId = currentMember.getId();
        }
        histories = historyDataDB.getDatas(currentMemberId, -1);
        // Kept in step with the new list so focus scrolling uses the current count.
        historyMaxSize = histories.size();
        historyDataDB.close();
        if (MyVariable.deBugMode)
            Log.d("1129", "initHistoryDB currentMemberId=" + currentMemberId);

        if (MyVariable.deBugMode)
            Log.d("1129", "initHistoryDB histories.size=" + histories.size());

        // An empty result hides the list frame without updating the adapter, which keeps whatever
        // it held before.
        if (histories.size() == 0) {
            main_fl.setVisibility(View.GONE);
            noDataLl.setVisibility(View.VISIBLE);
        } else {
            main_fl.setVisibility(View.VISIBLE);
            noDataLl.setVisibility(View.GONE);
            adapter.setDatas(histories);
        }
    }

    /**
     * Sets up the list and its listeners: focus scrolling on TOP or OTT, item clicks that open the
     * result screen, and replay clicks that start training.
     */
    private void initHistoryAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);
        adapter = new HistoryAdapter(this);
        recycler.setAdapter(adapter);

        if (Global.IsTOP || Global.IsOTT) {
            recycler.setFocusable(true);
            recycler.requestFocus();
            adapter.setOnFocusPositionListener(new HistoryAdapter.OnFocusPositionListener() {
                @Override
                public void onFocusToPosition(View view, int position) {
                    // Worked case: focus reaches adapter position 5, so focusNow is 4. With the
                    // first visible row at 1 the list scrolls to 6, two rows past it; with the
                    // first visible row at 6 it scrolls back to 4; if the first row is already 4
                    // it scrolls to 3.
                    int focusNow = position - 1;
                    int firstItemPosition = ((LinearLayoutManager) recycler.getLayoutManager()).findFirstVisibleItemPosition();
                    if (firstItemPosition != focusNow) {
                        if (firstItemPosition < focusNow) {
                            focusNow = focusNow + 2;
                            // A target at or past the record count, such as 12 with 10 records,
                            // scrolls to position historyMaxSize instead.
                            if (focusNow >= historyMaxSize) {
                                //如果跳過頭了 跳最後一頁
                                recycler.scrollToPosition(historyMaxSize);
                            } else {
                                recycler.scrollToPosition(focusNow);
                            }
                        } else if (firstItemPosition > focusNow) {
                            // Moving up from the top row gives -1, which is clamped to 0.
                            if (focusNow < 0)
                                focusNow = 0;
                            recycler.scrollToPosition(focusNow);
                        }
                    } else {
                        recycler.scrollToPosition(focusNow - 1);
                    }
                }
            });
            // Only TOP and OTT builds give the adapter the back button.
            adapter.setHistoryBackButtonId(back_iv);
        }
        //點擊運動紀錄進入結果頁
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The clicked video's data is sent as a one-item list under the data extra.
                VideoDataDB videoDataDB = new VideoDataDB(getApplicationContext());
                ArrayList<VideoData> clickedVideo = new ArrayList<>();
                clickedVideo.add(videoDataDB.getData(histories.get(position).getVideoCode()));
                videoDataDB.close();
                HistoryData clicked = histories.get(position);
                // The result screen counts "position" among the member's records of this video, newest first
                int sameVideoPosition = 0;
                // Counts earlier entries with the same video code. For codes A, B, A, A and a
                // click on index 3, the position sent is 2.
                for (int i = 0; i < position; i++) {
                    if (histories.get(i).getVideoCode() == clicked.getVideoCode()) sameVideoPosition++;
                }

                Intent intent = new Intent(HistoryActivity.this, TrainingResultActivity.class);
                intent.putExtra("data", clickedVideo);
                intent.putExtra("vCode", clicked.getVideoCode());
                intent.putExtra("trainCode", clicked.getTrainingCode());
                intent.putExtra("position", sameVideoPosition);
                // The date part of the start time, for the health passport
                intent.putExtra("trainingCode", clicked.getStartTime().substring(0, Math.min(10, clicked.getStartTime().length())));
                intent.putExtra("from", "historyAdapter");
                intent.putExtra("viewHistory", true);
                startActivity(intent);
                // This screen closes, so backing out of the result screen does not return here.
                finish();
            }
        });

        adapter.setOnReplayListener(new HistoryAdapter.OnReplayClickListener() {
            @Override
            public void onReplayClick(int position) {
                // Stored for goBluetooth, which reads the record at this index.
                chosenPosition = position;
                boolean pass = true;
                // Community builds skip the contract check, and pass stays true.
                if (!Global.IsCommunity) {
                    LoginDataDB loginDataDB = new LoginDataDB(HistoryActivity.this);
                    SpozContractDB spozContractDb = new SpozContractDB(HistoryActivity.this);
                    // Contracts that are still within their deadline for the logged-in account
                    // decide whether this video may be played.
                    ArrayList<ExerciseServiceData> datas = spozContractDb.getUnDeadlineItem(loginDataDB.getData().getAccount_Encode());
                    VideoDataDB videoDataDB = new VideoDataDB(HistoryActivity.this);
                    //判斷是否為收費影片
                    pass = videoDataDB.getVideoTypeIsPayState(datas, histories.get(chosenPosition).getVideoCode());
                }

                // A blocked video shows the paid-area message, and its button does nothing
                // further.
                if (pass) {
                    goBluetooth();
                } else {
                    MyAlert.showContractMessage(HistoryActivity.this, getString(R.string.favorite_paid_special_area), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }
            }
        });
    }

    /**
     * 初始化開頭警告訊息
     */
    private void initWarningDialog() {
        View view = View.inflate(this, R.layout.dialog_warning, null);
        WebView web = view.findViewById(R.id.web);
        web.getSettings().setJavaScriptEnabled(true);
        try {
            // The page is read from the asset named by warning_html and shown with JavaScript on;
            // a read failure only prints the stack trace.
            web.loadDataWithBaseURL(null, AppHelper.assetsToString(this, getString(R.string.warning_html), "utf8"), "text/html", "utf8", null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Tapping anywhere on the view, or on cancel, only dismisses the dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                warningDialog.dismiss();
            }
        });
        view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                warningDialog.dismiss();
            }
        });
        view.findViewById(R.id.agree_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MemberDataDB memberDataDB = new MemberDataDB(getApplicationContext());
                // Agreeing relies on a current member with settings; the offline setting lets
                // training start without a network.
                boolean offline = memberDataDB.getSettingData(memberDataDB.getCurrentMember().getId()).isOffline();
                // Only a missing network while offline mode is off blocks training; in every other
                // case goBluetooth runs. The dialog is dismissed either way.
                if (!getNetworkState() && offline == false) {
                    MyAlert.showNoNetworkAlert(HistoryActivity.this);
                } else {
                    goBluetooth();
                }
                warningDialog.dismiss();
            }
        });
        warningDialog = new AlertDialog.Builder(this, R.style.FullWidthDialogStyle).setCancelable(true).setView(view).create();
    }

    @Override
    public boolean getNetworkState() {
        return BaseUtils.isNetworkAvailable(this);
    }

    @Override
    protected void onResume() {
        // The warning dialog is rebuilt on each resume, before the base class's onResume.
        initWarningDialog();
        super.onResume();
    }

    @OnClick(R.id.back_iv)
    public void onViewClicked(View view) {
        setBackPageClick();
    }

    /**
     * 返回首頁
     */
    @Override
    public void setBackPageClick() {
        Intent intent;
        // Always goes to TopicMenuActivity and closes this screen instead of popping the back
        // stack.
        intent = new Intent(this, TopicMenuActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Starts training for the record at chosenPosition. When the file is present, the video is
     * added to videoDataList and BluetoothActivityCommunity opens if Global.IsCommunity30 is set,
     * BluetoothActivity if not. Otherwise it offers a download when online or shows a
     * network-unstable alert.
     */
    private void goBluetooth() {
        VideoDataDB videoDataDB = new VideoDataDB(getApplicationContext());
        final VideoData videoData = videoDataDB.getData(histories.get(chosenPosition).getVideoCode());
        if (videoData.getIsVideoPathExist()) {
            videoDataList.add(videoData);
            videoDataDB.close();
            Intent intent;
            if (Global.IsCommunity30) {
                intent = new Intent(this, BluetoothActivityCommunity.class);

            } else {
                intent = new Intent(this, BluetoothActivity.class);
            }
            intent.putExtra("data", videoDataList);
            // from is always history here, telling the next screen where training began.
            intent.putExtra("from", from);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } else {
            videoDataDB.close();
            if (getNetworkState()) {
                VideoNameDB videoNameDB = new VideoNameDB(HistoryActivity.this);
                // The name shown in the download dialog is looked up in the app's current
                // language.
                setDownloadVideo(videoData, videoNameDB.getVideoName(videoData.getVideoCode(), BaseApplication.language).getName());
                videoNameDB.close();
            } else {
                MyAlert.showNetworkUnstable(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        }
    }

    /**
     * 當影片不存在時所顯示的內容
     */
    private void setDownloadVideo(VideoData videoData, String videoName) {
        ReDownloadVideoDialog downloadVideo = new ReDownloadVideoDialog();
        // Success closes the dialog and retries goBluetooth with the same chosenPosition; failure
        // only closes it. Progress reaches the dialog through setUpdateSchedule, not through this
        // callback.
        downloadVideo.setFirstDownload_or_ReDownload(this, videoData, videoName, new ReDownloadVideoDialog.OnDownloadVideo() {

            @Override
            public void onUpdate_Schedule(int value) {
            }

            @Override
            public void onRequestSuccess(VideoData videoData) {
                downloadVideo.setCloseDialog();
                goBluetooth();
            }

            @Override
            public void onRequestFail(String videoName) {
                downloadVideo.setCloseDialog();
            }
        });
        // Kept so onDestroy can close the dialog and setUpdateSchedule can report progress to it.
        reDownloadVideoDialog = downloadVideo;
    }

    @Override
    public void setUpdateSchedule(int schedule, String videoName) {
        // Relies on setDownloadVideo having created the dialog first; before that the field is
        // null.
        reDownloadVideoDialog.setUpdateSchedule(schedule);
    }

    @Override
    public void setUpdateHistoryList() {
        // Reloads after each sync, so records it brought are listed.
        initHistoryDB();
    }
}
