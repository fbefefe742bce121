/*
 * Shows the current member's favorite workout videos in a list, and lets the user sort them,
 * remove one or start one, which hands the chosen video and every later one in the list to a
 * Bluetooth screen. initParam opens the six database helpers and sets up the adapter, then loads
 * rows through initFavoriteDB, which picks its source from Global.IsCommunity and the login state;
 * that order matters because initFavoriteDB writes into the adapter. Starting a row records
 * chosenPosition and calls goBluetooth. goBluetooth either launches the next screen or downloads
 * the missing file, then calls itself again once the download succeeds. Removal deletes the local
 * row at once and, for non-guest accounts with a network, also sends a delete record to the
 * server; both paths reload the list.
 */
package com.belnezo.spoz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.base.ReDownloadVideoDialog;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.FavouriteData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.FavoriteDataDB;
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
import java.util.Calendar;

import util.BaseUtils;
import util.DownloadUtil;
import util.TimeUtils;

//我的最愛
public class FavoriteActivity extends BaseActivity  {
    @BindView(R.id.sort_iv)
    ImageView sortIv; //優先篩選
    @BindView(R.id.recycler)
    RecyclerView recycler;  //內容
    @BindView(R.id.main_fl)
    FrameLayout main_fl;    //主版面
    @BindView(R.id.no_data_ll)
    LinearLayout noDataLl;  //空白畫面

    @BindView(R.id.progressBar)
    ProgressBar progressBar;    //loading視窗

    @BindView(R.id.back_iv)
    ImageView back_iv;

    /**
     * Confirmation dialog built from a local HTML asset; initWarningDialog rebuilds it on every
     * onResume, replacing the previous instance.
     */
    private AlertDialog warningDialog;

    /**
     * true means ascending; the sort button flips it and passes it to the adapter, and
     * initFavoriteDB passes it with each reload so a refreshed list keeps the chosen order.
     */
    private Boolean isASC = true;//強制升冪排序

    private RecyclerView.LayoutManager myLayoutManager;
    private FavoriteAdapter adapter;

    private ArrayList<FavouriteData> favouriteDataArrayList;
    /**
     * Index into favouriteDataArrayList set by the start listener; it stays set through a
     * download, so the repeated goBluetooth call starts from the same row.
     */
    private int chosenPosition; //當前的位置

    /**
     * All six helpers below are opened in initParam and closed in onDestroy, so they are usable
     * only between those two calls.
     */
    private FavoriteDataDB favoriteDataDB;  //我的最愛資料表
    private LoginDataDB loginDataDB;
    private MemberDataDB memberDataDB;
    private SpozContractDB spozContractDB;
    private VideoDataDB videoDataDB;    //影片資料表
    private VideoNameDB videoNameDB;

    /**
     * Set only after a download dialog is built; onDestroy closes it and setUpdateSchedule
     * forwards progress to it.
     */
    private ReDownloadVideoDialog reDownloadVideoDialog; //重新下載影片
    /**
     * Passed as the "from" extra whenever a video is started from this list.
     */
    private String from = "favorite";
    /**
     * Track whether the back or sort button currently holds focus; only the focus listeners set in
     * initParam update them.
     */
    private boolean btnBackButtonFocus = false;
    private boolean btnStorkButtonFocus = false;
    /**
     * Row count from the last non-empty load; the focus scroll logic clamps its target to this
     * value.
     */
    private int favoriteMaxSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        // Binding must come before initParam, which reads the bound views.
        ButterKnife.bind(this);
        setPageName(BaseActivity.pageName.FavoriteActivity);
        initParam();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending download requests, then closes every helper opened in initParam; this
        // relies on initParam having run.
        DownloadUtil.get().cancelAllRequest();
        favoriteDataDB.close();
        loginDataDB.close();
        memberDataDB.close();
        spozContractDB.close();
        videoDataDB.close();
        videoNameDB.close();

        // Null when no download was ever started from this screen.
        if (reDownloadVideoDialog!=null)
            reDownloadVideoDialog.setCloseDialog();

        MyAlert.closeAlertDialog();
    }

    @Override
    protected void initParam() {
        favoriteDataDB=new FavoriteDataDB(this);
        loginDataDB=new LoginDataDB(this);
        memberDataDB=new MemberDataDB(this);
        spozContractDB=new SpozContractDB(this);
        videoDataDB=new VideoDataDB(this);
        videoNameDB=new VideoNameDB(this);


        // Registers this screen as the current one in the shared MyVariable holder.
        MyVariable.NowActivity=this;
        // When Global.IsTOP or Global.IsOTT is set, the back button and list become focusable and
        // focus changes on the back and sort buttons are tracked; otherwise neither button takes
        // focus.
        if (Global.IsTOP ||  Global.IsOTT) {
            back_iv.setFocusable(true);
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

            sortIv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        btnStorkButtonFocus = true;
                    } else {
                        btnStorkButtonFocus = false;
                    }
                }
            });

            recycler.setFocusable(true);
        }else {
            back_iv.setFocusable(false);
            sortIv.setFocusable(false);
        }

        // The adapter must exist before initFavoriteDB, since a non-empty load hands its rows to
        // the adapter.
        progressBar.setVisibility(View.GONE);
        recycler.setVisibility(View.VISIBLE);
        initFavoriteAdapter();

        initFavoriteDB();

        // Syncs favourites with the server in the background; the local list is loaded just above
        // and reloaded through setUpdateFavoriteList once the sync has downloaded them.
        ShareCommonAPI.synchronizeFavourite(getApplicationContext(), new ShareCommonAPI.SynchronizeCallback() {
            @Override
            public void onNetworkOrServerFailed() {
                // Failure is only logged; the list already loaded from the local table stays on
                // screen.
                if (MyVariable.deBugMode) Log.d("測試1209","沒網路");
            }

            @Override
            public void loadComplete() {
            }
        });
    }

    @Override
    public void setBackPageClick() {
        // In simplified style the back action asks for a password instead of leaving; otherwise it
        // opens TopicMenuActivity and finishes this screen so it is not left behind it.
        if(getConfig().getSimplifyStyle()) {
            showGoSetting();
        } else {
            startActivity(new Intent(this, TopicMenuActivity.class));
            finish();
        }
    }

    /**
     * Password prompt that opens AboutActivity on a match; a wrong entry just closes the dialog
     * with no message.
     */
    private void showGoSetting() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        final View newView = LayoutInflater.from(this).inflate(R.layout.dialog_logout, null);
        LinearLayout logoutMail = newView.findViewById(R.id.logoutMail);
        logoutMail.setVisibility(View.VISIBLE);
        TextView txtMail = (TextView) newView.findViewById(R.id.txtMail);
        final EditText et_password = (EditText) newView.findViewById(R.id.et_password);
        txtMail.setText("請輸入密碼");
        MyVariable.closeLockEditCopy(et_password);
        et_password.setHint("需要密碼才可以設定");

        ImageView ivEye = newView.findViewById(R.id.iv_eye);

        // One-element array so the click listener can change the flag; each tap toggles between
        // plain and masked text and marks the eye icon selected while the text is visible.
        final boolean[] isOpenEye = {false};
        ivEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isOpenEye[0]){
                    ivEye.setSelected(true);
                    isOpenEye[0] = true;
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    ivEye.setSelected(false);
                    isOpenEye[0] = false;
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

            }
        });

        dialog.setTitle("SPOZ 設定");
        dialog.setView(newView);
        // Not cancelable, so the dialog closes only through its two buttons.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.member_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Exact, case-sensitive match against a fixed value; on success this screen
                // finishes, so going back from About does not return here.
                if (et_password.getText().toString().contentEquals("<SETTINGS_PASSWORD>")) {
                    Intent intent = new Intent(FavoriteActivity.this, AboutActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.member_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        dialog.show();
    }

    private void initFavoriteAdapter(){
        LinearLayoutManager mainLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recycler.setLayoutManager(mainLayoutManager);
        myLayoutManager=mainLayoutManager;
        adapter=new FavoriteAdapter(this);
        recycler.setAdapter(adapter);

        // In focus mode the list takes initial focus and the adapter reports focus moves, so the
        // list can scroll ahead of the focused row.
        if (Global.IsTOP ||  Global.IsOTT) {
            recycler.requestFocus();

            adapter.setOnFocusPositionListener(new FavoriteAdapter.OnFocusPositionListener() {
                @Override
                public void onFocusToPosition(View view, int positon) {
                    // The reported position is shifted down by one, then compared with the first
                    // visible row: equal scrolls one row further up, later adds two and clamps to
                    // favoriteMaxSize, earlier clamps at 0. Example: report 5 gives 4; with row 2
                    // first visible it becomes 6, and with favoriteMaxSize 5 the scroll goes to 5.
                    // Report 4 with row 3 first visible scrolls to 2.
                    positon = positon - 1;
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
                    //获取第一个可见view的位置
                    int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                    /******************* 滑动到指定位置 */
                    if (firstItemPosition == positon){
                        recycler.scrollToPosition(positon - 1);
                        return;
                    }
                        //判断是想要跳转的位置是在第一个可见项之前，还是最后一个可见项之后
                    if (firstItemPosition < positon) {
                        // 如果是在之后，我们就直接跳转到指定位置
                        positon = positon + 2;
                        if (positon >= favoriteMaxSize){
                            recycler.scrollToPosition(favoriteMaxSize);
                        }else {
                            recycler.scrollToPosition(positon);
                        }
                    }else if(firstItemPosition > positon){
                        //  如果是在之前，我们就调用RecyclerView的scrollToPosition()方法
                        if (positon < 0){
                            positon = 0;
                        }
                        recycler.scrollToPosition(positon);
                    }

                }
            });

            adapter.setFavoriteBackButtonId(back_iv, sortIv);
        }

        //刪除我的最愛
        adapter.setOnRemoveListener(new FavoriteAdapter.OnRemoveClickListener() {
            @Override
            public void onRemoveClick(int videoCode) {
                // Removal is refused in simplified style; otherwise it runs only after the user
                // confirms, and the dialog cannot be cancelled with back.
                if(getConfig().getSimplifyStyle()) {
                    Toast.makeText(FavoriteActivity.this, "不支援這功能", Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(FavoriteActivity.this)
                            .setCancelable(false)
                            .setMessage(getString(R.string.remove_favorites))
                            .setNegativeButton(getString(R.string.no), null)
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    removeFavorite(videoCode);
                                }
                            });

                    dialog.show();
                }
            }
        });

        //點開會前往會運動頁面開始運動之類的
        adapter.setOnStartListener(new FavoriteAdapter.OnStartClickListener() {
            @Override
            public void onStartClick(int position) {
                // Saved in a field because goBluetooth takes no argument and is called again after
                // a download finishes.
                chosenPosition=position;
                goBluetooth();
            }
        });

        //優先篩選點擊
        sortIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is picked from the value before it flips; the adapter then re-sorts
                // with the flipped value, so each tap reverses the order.
                if(isASC){
                    sortIv.setImageResource(R.mipmap.favorite_btn_a_up);
                }else{
                    sortIv.setImageResource(R.mipmap.favorite_btn_a_down);
                }
                isASC = !isASC;

                adapter.sortData(isASC);//篩選排序
            }
        });
    }

    //是否確定開始
    private void initWarningDialog(){
        final View dialogView = View.inflate(this, R.layout.dialog_warning, null);
        // The WebView shows an HTML asset whose file name comes from a string resource; if reading
        // it throws IOException, the trace is printed and the view stays empty.
        WebView webView=dialogView.findViewById(R.id.web);
        WebSettings websetting=webView.getSettings();
        websetting.setJavaScriptEnabled(true); // 設置允許執行 javascript 指令
        try {
            webView.loadDataWithBaseURL(null,
                    AppHelper.assetsToString(this, getString(R.string.warning_html), "utf8"),
                    "text/html", "utf8", null
            );
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Tapping anywhere on the content, or on the cancel text, only dismisses the dialog.
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningDialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningDialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.agree_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starting needs a network unless the member's settings mark them offline;
                // otherwise a no-network alert is shown. The dialog is dismissed in both cases.
                MemberData data=memberDataDB.getCurrentMember();
                boolean memberIsOffline=memberDataDB.getSettingData(data.getId()).isOffline();

                if (getNetworkState() || memberIsOffline){
                    goBluetooth();
                }else{
                    MyAlert.showNoNetworkAlert(FavoriteActivity.this);
                }

                warningDialog.dismiss();
            }
        });

        // Cancelable, unlike the password and removal dialogs, so the back key closes it.
        warningDialog=new AlertDialog.Builder(this,R.style.FullWidthDialogStyle)
                .setCancelable(true)
                .setView(dialogView)
                .create();
    }

    @Override
    public boolean getNetworkState() {
        return BaseUtils.isNetworkAvailable(this);
    }

    @OnClick({R.id.back_iv})
    public void onViewClicked(View view) {
        // Only the back button is bound here through ButterKnife; the sort button's click is set
        // in initFavoriteAdapter.
        switch (view.getId()) {
            case R.id.back_iv:  //返回鍵
                setBackPageClick();
                break;
        }
    }


    //刪除我的最愛
    private void removeFavorite(int videoCode){

        // Stops with an error dialog if no member is selected.
        MemberData memberData = memberDataDB.getCurrentMember();
        if (memberData==null){
            MyAlert.showErrorMessage(this, "錯誤", "找不到當前選擇的會員");
            return;
        }

        String memberCode=memberDataDB.getCurrentMember().getMemberCode_Encode();
        String account, account_encode;
        // Both names end up as the member's encoded account, "spoz_guest" included; the guest
        // value is later checked to skip the server call.
        if (memberData.getAccount_Encode().equals("spoz_guest")){
            account = "spoz_guest";
            account_encode = "spoz_guest";
        }else{
            account=memberData.getAccount_Encode();
            account_encode=memberData.getAccount_Encode();
        }

        double weight=memberData.getWeight();

        //從影片資料表取得資料
        ArrayList<VideoData> dataList = videoDataDB.getDatasWhere("video_code=?", new String[]{String.valueOf(videoCode)});

        double difficulty = 0;
        double total_second = 0;
        int videoSize = dataList.size();
        if(videoSize != 0){
            VideoData videoData = dataList.get(0);
            // The stored difficulty is halved, then mapped by (d - 1) * 0.5 + 3. Example: stored 6
            // gives 3, then 4; with no video row, d = 0 gives 2.5.
            difficulty = videoData.getDifficulty()/2;
            total_second = videoData.getVideoTime();
        }

        difficulty = (difficulty - 1) * 0.25/0.5 + 3;

        FavouriteData data=new FavouriteData();
        String[] where = {account, String.valueOf(videoCode)};
        // Reuses the stored row for this account and video when one exists, so its code is kept;
        // otherwise a new record gets a timestamp code.
        ArrayList<FavouriteData> dataArray = favoriteDataDB.getDataWhere("account=? AND video_code=?", where);
        if(dataArray.size() == 0) {
            data.setFavouriteCode(TimeUtils.getTimeStamp());
            data.setAccount(account_encode);//資料庫裡的account都是加密的
            data.setVideoCode(videoCode);
        } else {
            data = dataArray.get(0);
        }
        // Calories = weight × difficulty × seconds / 3600, formatted with scale 2. Example: 60 kg,
        // difficulty 4 and 1800 s give 120; with no video row the duration is 0, so the value is
        // 0.
        String calories = BaseUtils.getScaleToString((float)(weight * difficulty * total_second / 3600.0), 2);
        data.setCalories(calories);

        // Marks the record as a deletion, with insUpload 0 and the current time as addTime in
        // FavouriteData's date format.
        data.setAddOrDel("del");
        data.setInsUpload(0);
        data.setAddTime(FavouriteData.DATE_TIME_FORMAT.format(Calendar.getInstance().getTime()));
        //spoz_guest會員登入將不會上傳最愛
        if (!account.equals("spoz_guest") && getNetworkState()){
            ApiConnection.setFavourite(getApplicationContext(),data, new ApiConnection.OnSetFavouriteListener() {
                @Override
                public void onRequestSuccess(Boolean deal) {
                    if (MyVariable.deBugMode) Log.d("測試","取消我的最愛成功！");
                    initFavoriteDB();
                }

                @Override
                public void onRequestFail(String message) {
                    if (MyVariable.deBugMode) Log.d("測試","取消我的最愛失敗！");
                }

                @Override
                public void onNetworkOrServerFailed(String message) {
                    if (MyVariable.deBugMode) Log.d("測試","取消我的最愛失敗！");
                }
            });
        }

        // The local row is deleted whether or not the server call was made or succeeds; the list
        // is reloaded only if the delete reports success.
        if (  favoriteDataDB.deleteWhere("account=? AND video_code=?", new String[]{account, String.valueOf(videoCode)}) ){
            initFavoriteDB();
            if (MyVariable.deBugMode) Log.d("測試", videoCode+ "刪除成功！");
        }else{
            if (MyVariable.deBugMode) Log.d("測試", "account="+account+" videoCode=" +videoCode+"刪除失敗！");
        }
    }

    //初始化我的最愛資料表
    final void initFavoriteDB(){
        ArrayList<FavouriteData> _favouriteDataArrayList = new ArrayList();
        // Outside community mode the rows come from getCommunityIsPayState, given the logged-in
        // account's unexpired contract items or an empty list when no one is logged in; in
        // community mode getCommunityFavoriteData supplies them.
        if(!Global.IsCommunity){
            if(loginDataDB.isLogin() == false){
                ArrayList<ExerciseServiceData> exerciseServiceDatas = new ArrayList<>();
                _favouriteDataArrayList = favoriteDataDB.getCommunityIsPayState(exerciseServiceDatas);
            } else {
                String account_Encode = loginDataDB.getData().getAccount_Encode();
                //讀取資料庫裡 未到期的項目
                ArrayList<ExerciseServiceData> exerciseServiceDatas = spozContractDB.getUnDeadlineItem(account_Encode);

                _favouriteDataArrayList = favoriteDataDB.getCommunityIsPayState(exerciseServiceDatas);
            }
        }else{
            _favouriteDataArrayList = favoriteDataDB.getCommunityFavoriteData();
        }

        favouriteDataArrayList = _favouriteDataArrayList;

        // An empty result hides the list and shows the empty view without updating the adapter or
        // favoriteMaxSize; a non-empty one stores the size and passes the rows with the current
        // sort direction.
        int i = favouriteDataArrayList.size();
        //我的最愛沒資料
        if (i==0){
           main_fl.setVisibility(View.GONE); //隱藏主畫面
            noDataLl.setVisibility(View.VISIBLE);   //顯示無內容圖片
        }else{
            favoriteMaxSize = favouriteDataArrayList.size();
            main_fl.setVisibility(View.VISIBLE);    //顯示主畫面
            noDataLl.setVisibility(View.GONE);  //隱藏無內容圖片
            adapter.setDatas(favouriteDataArrayList,isASC);
        }
    }

    //前往藍芽頁面
    private void goBluetooth(){
        Intent intent;
        // Global.IsCommunity30 picks the community variant of the Bluetooth screen.
        if(Global.IsCommunity30){
            intent = new Intent(this, BluetoothActivityCommunity.class);
        } else {
            intent = new Intent(this, BluetoothActivity.class);
        }

        ArrayList<VideoData> _videoDataArrayList = getListVideoData(chosenPosition);   //取得影片資訊列
        // Stops with a message if no row from the chosen position onward has a video record, or if
        // the position is past the end of the list.
        if (_videoDataArrayList.isEmpty()){
            Toast.makeText(this, getString(R.string.video_cannot_play), Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the first video's download state is checked, although the whole list from that row
        // on is sent.
        VideoData videoData=_videoDataArrayList.get(0);
        //查看到第position時 影片是否有下載
        if (videoData.getIsVideoPathExist()){
            // Passes the first video's type and title plus the full list, then this screen
            // finishes with a fade.
            intent.putExtra("videoType", videoData.getVideoType());
            intent.putExtra("titleName", videoData.getTypeName());
            intent.putExtra("from", from);
            intent.putExtra("data", _videoDataArrayList);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            finish();
        }else{
            // Without a local file a network is needed to fetch it; the name in
            // BaseApplication.language is passed to the download dialog.
            if (getNetworkState()){ //有網路 下載影片
                String videoName= videoNameDB.getVideoName(videoData.getVideoCode(), BaseApplication.language).getName();
                setDownloadVideo(videoData, videoName);
            }else{  //沒網路 報錯
                // The alert's button does nothing beyond closing it.
                MyAlert.showNetworkUnstable(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        }
    }

    //設置重新下載影片
    private void setDownloadVideo(VideoData videoData, final String videoName){
        // A local instance, so the callbacks close the dialog they belong to; it is copied to the
        // field after setup for onDestroy and setUpdateSchedule.
        final ReDownloadVideoDialog reDownloadVideoDialog = new ReDownloadVideoDialog();
        reDownloadVideoDialog.setFirstDownload_or_ReDownload(this, videoData, videoName, new ReDownloadVideoDialog.OnDownloadVideo() {
            @Override
            public void onRequestSuccess(VideoData videoData) {
                reDownloadVideoDialog.setCloseDialog();
                // After a successful download, goBluetooth runs again with the same chosenPosition
                // and checks the file once more.
                goBluetooth();
            }

            @Override
            public void onRequestFail(String message) {
                reDownloadVideoDialog.setCloseDialog();
            }

            @Override
            public void onUpdate_Schedule(int schedule) {

            }
        });
        this.reDownloadVideoDialog = reDownloadVideoDialog;
    }

    @Override
    public void setUpdateSchedule(int progress, String fileCode) {
        // Forwards download progress to the open dialog; fileCode is ignored.
        reDownloadVideoDialog.setUpdateSchedule(progress);
    }

    //取得影片資料列 從點開的那列開始到最後
    private ArrayList<VideoData> getListVideoData(int position){
        // Walks from position to the end, skipping rows with no video record. Example: four rows,
        // position 1, row 2 missing gives the videos of rows 1 and 3. A position at or past the
        // end gives an empty list.
        ArrayList<VideoData> _videoDataArrayList=new ArrayList<>();
        int i, l = favouriteDataArrayList.size();
        int videoCode;
        for (i=position; i<l; i++){
            videoCode=favouriteDataArrayList.get(i).getVideoCode();
            VideoData data=videoDataDB.getData(videoCode);
            if (data!=null){    //有找到影片檔
                _videoDataArrayList.add(data);
            }
        }
        return _videoDataArrayList;
    }

    @Override
    public void setUpdateFavoriteList() {
        // Reloads after every sync, so rows the sync sent or removed show as they now are.
        initFavoriteDB();
    }

    @Override
    protected void onResume() {
        // Rebuilt on every resume, before the superclass call.
        initWarningDialog();
        super.onResume();
    }
}
