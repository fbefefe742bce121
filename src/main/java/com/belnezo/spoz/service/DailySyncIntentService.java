/*
 * Runs a once-a-day chain of server requests that refreshes membership, member, income,
 * group-binding and topic data into local SQLite stores, then downloads topic pictures and starts
 * two group-sync services. onHandleIntent compares the stored last-sync date with today. A new day
 * runs the full chain, starting with the income-type request and branching on Global.spoz_type; a
 * repeat on the same day only refreshes community members or topics. Each step issues one
 * ApiConnection request and starts the next step from its success callback, so control moves from
 * callback to callback. A static lock stops runs from overlapping, and one static failure counter
 * limits retries across all steps. Subscription results go out as local broadcasts carrying SKUs
 * derived from each service's product and term.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.R;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.MemberIncome;
import com.belnezo.spoz.data.TopicAreaDate;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.BLEGroupNameDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.MemberIncomeDataDB;
import com.belnezo.spoz.db.TopicAreaDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an IntentService, onHandleIntent runs on the service's worker thread, one intent at a time;
 * the steps after it are started from request callbacks.
 */
public class DailySyncIntentService extends IntentService {

    private String TAG  =DailySyncIntentService.class.getSimpleName() ;

    /**
     * Counts consecutive request failures for every step, and because it is static it is shared by
     * all instances; each success callback resets it to 0.
     */
    private static int    failCount=0;
    /**
     * Set before a chain starts and checked first in onHandleIntent, so an intent that arrives
     * while a chain is running is dropped rather than queued; stopIntentService and sendBroadcast
     * clear it.
     */
    public static boolean LockDailySync=false;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Holds the subscription SKUs from the last 9.16 response and is attached to every broadcast;
     * it stays empty until a 9.16 response arrives in this instance.
     */
    private ArrayList<String> SKU_LIST = new ArrayList<>();
    /**
     * Sent as the UPDATE extra; it is set true only when a new-day run starts with a login, and
     * nothing in this class sets it back to false.
     */
    private boolean needBroadcast = false;

    /**
     * Created anew in each onHandleIntent and closed in stopIntentService; every step reads them,
     * so no step may run before onHandleIntent has assigned them.
     */
    private static MemberDataDB  myMemberDataDB;
    private static LoginDataDB   myLoginDataDB;
    private static LoginData     myLoginData;
    private Config               myConfig;

    /**
     * IntentService uses the given name for its worker thread.
     */
    public DailySyncIntentService() {
        super("DailySyncIntentService");
        if (MyVariable.deBugMode) Log.d(TAG,"DailySync");
    }

    /**
     * Runs before any intent is handled, so the broadcast manager that sendBroadcast needs is
     * ready first.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (MyVariable.deBugMode) Log.d(TAG,"DailySyncIntentService onCreate");
        init();
    }
    /**
     * These lifecycle overrides only log and defer to IntentService.
     */
    @Override
    public int onStartCommand(Intent intent , int flags, int startId)
    {
        if (MyVariable.deBugMode) Log.d(TAG,"DailySyncIntentService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void onStart(Intent intent, int startId)
    {
        if (MyVariable.deBugMode) Log.d(TAG,"DailySyncIntentService onStart");
        super.onStart(intent, startId);
    }
    @Override
    public IBinder onBind(Intent intent)
    {
        if (MyVariable.deBugMode) Log.d(TAG,"DailySyncIntentService onBind");
        return super.onBind(intent);
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (MyVariable.deBugMode) Log.d(TAG,"DailySyncIntentService onDestroy");

    }
    @Override
    public void setIntentRedelivery(boolean enabled)
    {
        super.setIntentRedelivery(enabled);
        if (MyVariable.deBugMode) Log.d(TAG,"DailySyncIntentService setIntentRedelivery");
    }

    private void init(){
        mLocalBroadcastManager = LocalBroadcastManager.getInstance( this );

    }

    /**
     * Clears the lock before sending, so a broadcast releases the lock even though the chain may
     * continue (9.16 goes on to 3.16 after broadcasting), and the lock stays cleared even if
     * sending throws. The intent carries the state text, the current SKU_LIST and needBroadcast as
     * UPDATE; any exception is printed and swallowed.
     */
    private void sendBroadcast(String action,String states){
        LockDailySync=false;
        try {
            if (MyVariable.deBugMode) Log.d(TAG,"DailySyncIntentService sendBroadcast states="+states );
            Intent intent = new Intent();
            intent.putExtra("states", states);
            intent.putStringArrayListExtra("list",SKU_LIST);
            intent.putExtra("UPDATE",needBroadcast);
            intent.setAction(action);

            mLocalBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent( Intent intent) {
        if(LockDailySync) return;
        // Config stores the date of the last full sync; it is compared as a string with today's
        // date from MyVariable.GatDate.
        myConfig=Config.getInstance(this);
        String LAST_LOADING_MAIN=myConfig.getLAST_LOADING_MAIN();
        String date= MyVariable.GatDate();
        myMemberDataDB = new MemberDataDB( this );
        myLoginDataDB = new LoginDataDB( this );

        if(MyVariable.deBugMode) Log.d("202110","每日同步");
        // The lock is taken only after both databases exist, because every path that ends the
        // chain calls stopIntentService, which closes them.
        LockDailySync=true;
        if(LAST_LOADING_MAIN.contentEquals(date)){// already synced today: only refresh community members or topics

            if(MyVariable.deBugMode) Log.d("202110","今日同步過");
            // With DailyUpdate false, 2.2 ends the chain after saving members, 2.4 goes straight
            // to topics (3.16), and neither retries on a request failure. The full path sets it
            // back.
            DailyUpdate=false;
            // A new executor is created even on the short path, because 3.16 submits its picture
            // download to it; its thread count equals the processor count.
            mExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
            // A community build checks its local member rows: none means a full member download
            // (2.2), otherwise the timestamp-based update (2.4). Top and OTT builds go straight to
            // topics.
            if(Global.IsCommunity){
                String Account_Encode =myLoginDataDB.getData().getAccount_Encode();
                if(myMemberDataDB.getDataByAccount(Account_Encode).size()<=0){//Sqlite沒資料
                    startAPI2_2();
                }else startAPI2_4();
            }else if(Global.IsTOP||Global.IsOTT){
                startAPI3_16();
            }else stopIntentService();//個人版今日已同步，釋放鎖
            return;
        }else{
            // The date is saved before any request runs, so a full run that fails or finds no
            // login still counts as today's sync, and a later intent on the same day takes the
            // short path.
            myConfig.setLAST_LOADING_MAIN(date);
            DailyUpdate=true;
        }

        // download all topic video/picture
        mExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

        if (myLoginDataDB.isLogin()) {
            if(MyVariable.deBugMode) Log.d("202110","每日同步 9.1");
            needBroadcast=true;
            startAPI9_1();//取得會籍
        } else stopIntentService();
    }

    /**
     * On success the next step depends on Global.spoz_type. Types 1, 2 and 5 fetch the member
     * (1.2). Types 3 and 4 go to community member sync (2.2 or 2.4), or stop when the build is not
     * a community build. Any other type, or a lost login, stops the service.
     */
    private void startAPI9_1() {
        if (MyVariable.deBugMode) Log.d(TAG,"DailySyncIntentService start API9.1");

        ApiConnection.getIncomeTypeDetail(this, new ApiConnection.OnGetIncomeTypeDetailListener() {
            public void onRequestSuccess() {
                //依各版本功能開啟不同功能List
                failCount=0;
                if (myLoginDataDB.isLogin()) {
                    switch(Global.spoz_type){
                        case 1:
                        case 2:
                            startAPI1_2();//取得會員身分
                            return;
                        case 3:
                        case 4:
                            if(Global.IsCommunity){
                                String Account_Encode =myLoginDataDB.getData().getAccount_Encode();
                                if(myMemberDataDB.getDataByAccount(Account_Encode).size()<=0){//Sqlite沒資料
                                    startAPI2_2();
                                }else startAPI2_4();
                            } else stopIntentService();
                            return;
                        case 5:
                            startAPI1_2();
                            return;
                    }
                }
                stopIntentService();
            }

            public void onRequestFail(String errorMsg) {
                // A retry repeats the same request from the start, and the chain resumes from its
                // success callback as usual.
                if (needTryAgain()) {
                    startAPI9_1();
                }else stopIntentService();
            }

            // Network or server failures are never retried and end the run.
            @Override
            public void onNetworkOrServerFailed(String errorMsg) {
                stopIntentService();
            }
        });
    }

    /**
     * With no login or an empty encoded account, the member and income steps are skipped and the
     * chain jumps to topics (3.16); otherwise getMember stores the member in SQLite and the chain
     * moves on to income (3.10).
     */
    private void startAPI1_2() {
        myLoginData=myLoginDataDB.getData();
        if (myLoginDataDB.isLogin()) {
            if (myLoginData.getAccount_Encode().contentEquals("")) {
                startAPI3_16();
                return;
            }

            ApiConnection.getMember(DailySyncIntentService.this, myLoginData, new ApiConnection.OnGetMemberListener() {
                public void onRequestSuccess() {
                    failCount=0;
                    if (MyVariable.deBugMode) Log.d(TAG,"會員資料存入SQLite完成");

                    startAPI3_10();
                }

                public void onRequestFail(String errorMsg) {
                    if (needTryAgain()) {
                        startAPI1_2();
                    }else stopIntentService();
                }

                @Override
                public void onNetworkOrServerFailed(String errorMsg) {
                    stopIntentService();
                }
            });
            return;
        } else startAPI3_16();
    }

    /**
     * Income is fetched only for a logged-in current member whose account is not "spoz_guest"; a
     * guest or a missing login goes straight to topics.
     */
    private void startAPI3_10() {
        myLoginData=myLoginDataDB.getData();
        if ((myLoginDataDB.isLogin()) && (!myMemberDataDB.getCurrentMember().getAccount_Encode().equals("spoz_guest"))) {
            ApiConnection.getIncome(this, myMemberDataDB.getCurrentMember(), new ApiConnection.OnGetIncomeListener() {
                public void onRequestSuccess() {
                    failCount=0;
                    startAPI9_4();
                }

                public void onRequestFail(String errorMsg) {
                    if (needTryAgain()) {
                        startAPI3_10();
                    }else stopIntentService();
                }

                @Override
                public void onNetworkOrServerFailed(String errorMsg) {
                    stopIntentService();
                }
            });
            return;
        } else {
            startAPI3_16();
        }
    }

    /**
     * After the system time check, both the membership request (9.16) and the ranking upload
     * start, but only 9.16 continues the chain.
     */
    private void startAPI9_4() {
        ApiConnection.getSystemTime(this, new ApiConnection.OnGetSystemTimeListener() {

            @Override
            public void onCheckOK() {
                failCount=0;
                if (MyVariable.deBugMode) Log.d("測試1227", "onCheckOK");
                startAPI9_16();//取得會員所有服務資訊
                startRankingAPI3_10();
            }

            @Override
            public void onRequestFail(String errorMsg) {

                if (needTryAgain()) {
                    startAPI9_4();
                }else stopIntentService();
            }

            @Override
            public void onNetworkOrServerFailed(String errorMsg) {
                stopIntentService();
            }

        });

    }

    /**
     * Uploads only when checkIncomeType for "ranking" says so. The amount is the stored ranking
     * income and the rank comes from the local MemberIncome row. Success and failure are only
     * logged, so this step never retries, stops the service or touches the lock.
     */
    private void startRankingAPI3_10() {
        MemberIncomeDataDB myMemberIncomeDataDB = new MemberIncomeDataDB(this);
        MemberIncome data =myMemberIncomeDataDB.getData();
        boolean needUpload = ShareCommonAPI.checkIncomeType(this, "ranking", "0", 0.0);
        if(needUpload){
            if(MyVariable.deBugMode)Log.d("測試0103","金幣登上排行榜！");
            double goldCoins = ShareCommonAPI.getIncomeWithIncomeType(this, "ranking");
            if(MyVariable.deBugMode)Log.d("測試0103","登上排行榜的金幣:"+goldCoins);
            int getRank=data.getRank();
            ApiConnection.setIncome(this, "ranking", String.valueOf(goldCoins),String.valueOf(getRank), "", "", new ApiConnection.OnSetIncomeListener() {

                @Override
                public void onRequestSuccess() {
                    if(MyVariable.deBugMode) Log.d("測試0103","個人版ranking上傳積分更新成功");
                }

                @Override
                public void onRequestFail(final String errorMsg) {
                    if(MyVariable.deBugMode) Log.d("測試0103","個人版ranking上傳積分更新失敗");




                }
                @Override
                public void onNetworkOrServerFailed(String errorMsg) {
                    if(MyVariable.deBugMode) Log.d("測試0103","個人版ranking上傳積分更新失敗");

                }

            });

        }
    }

    /**
     * Runs one full topic-picture download on the executor and updates the counters that the 3.16
     * timer polls: TopicDownloadFailed grows on each failure and TopicDownloadTask tracks pending
     * runs. The returned value reflects only callbacks that have fired by the time
     * downloadAllTopicAreaPicture returns, and nothing reads it.
     */
    public class DownloadAllPicTask extends AsyncTask<TopicAreaDB, Void, Boolean> {

        TopicAreaDB topicAreaDB;
        boolean downloadSuccess = false;

        @Override
        protected Boolean doInBackground(TopicAreaDB... params) {
            TopicDownloadTask++;
            if (MyVariable.deBugMode)
                Log.d("測試0331", "doInBackground downloadTask:" + TopicDownloadTask);

            topicAreaDB = params[0];


            topicAreaDB.downloadAllTopicAreaPicture(new TopicAreaDB.DownloadCallback() {
                @Override
                public void loadComplete() {
                    downloadSuccess = true;
                    // The guard keeps the pending count from going below zero if completion is
                    // reported more than once.
                    if (TopicDownloadTask > 0)
                        TopicDownloadTask--;

                    if (MyVariable.deBugMode)
                        Log.d("測試0331", "loadComplete downloadTask:" + TopicDownloadTask);
                }

                @Override
                public void onDownloadFailed() {
                    downloadSuccess = false;
                    // Nothing in this service instance resets this count, so once a failure is
                    // counted the 3.16 timer keeps polling until it times out.
                    TopicDownloadFailed++;
                }
            });

            return downloadSuccess;
        }

    }

    /**
     * Pending picture downloads; the 3.16 timer only logs this value and decides on
     * TopicDownloadFailed alone.
     */
    private int TopicDownloadTask = 0;
    private int TopicDownloadFailed = 0;
    private static ExecutorService mExecutor;

    /**
     * True for a new-day run and false for a same-day run; it is static, so it carries across
     * service instances until onHandleIntent sets it again.
     */
    private static boolean DailyUpdate = true;

    /**
     * Downloads every member of the area and writes them locally, and picks a default current
     * member before the per-member statuses are written.
     */
    private void startAPI2_2() {
        //SetAreaMember
        if(MyVariable.deBugMode) Log.d("202110","每日同步 2.2");
        myLoginData=myLoginDataDB.getData();
        ApiConnection.getAreaMember(this, myLoginData,new ApiConnection.OnGetAreaMemberListener() {
            @Override
            public void onRequestSuccess(ArrayList<MemberData> memberList, JSONArray jArray) {
                if(Parameter.NeedCommunityName){
                  Parameter.NeedCommunityName=false;
                }

                myMemberDataDB.insertMultipleData(memberList);
                myMemberDataDB.setDefultCurrent();
                // jArray is read by the same index as memberList, so both must list members in the
                // same order; a member whose JSON lacks member_status or member_code is skipped
                // silently and gets no stored status.
                for(int i=0;i<memberList.size();i++){
                    try {
                        JSONObject obj=jArray.getJSONObject(i);
                        JSONObject member_status = obj.getJSONObject("member_status");
                        memberList.get(i).setMember_status(member_status.toString());
                        String memberCode = obj.getString("member_code");
                        String jsonInfo =member_status.toString();
                        myMemberDataDB.setMemberStatus(memberCode, jsonInfo);
                    } catch (JSONException e) {

                    }
                }
                if (MyVariable.deBugMode) Log.d("LuLu","會員資料存入SQLite完成");
                // On a new day 9.16 always starts here; a Community30 build also starts 3.20,
                // whose chain reaches 9.16 a second time through 3.18.
                if(DailyUpdate) {
                    if (Global.IsCommunity30) {
                        startAPI3_20();
                    }
                    startAPI9_16();//user取得訂閱會籍
                }else stopIntentService();
            }

            @Override
            public void onRequestFail(String errorMsg) {
                // needTryAgain runs first, so failCount rises even on the same-day path, where no
                // retry follows.
                if (needTryAgain()&&DailyUpdate) {
                    startAPI2_2();
                }else stopIntentService();

            }

            @Override
            public void onNetworkOrServerFailed(String errorMsg) {
                stopIntentService();
            }
        } );
    }

    /**
     * Asks the server for member changes since the stored login timestamp. A null member list
     * leaves local data untouched; otherwise the returned timestamp is saved along with the
     * members.
     */
    private void startAPI2_4() {
        if(MyVariable.deBugMode) Log.d("202110","每日同步 2.4");
        myLoginData=myLoginDataDB.getData();
        String account_Encode= myLoginData.getAccount_Encode();
        String time_stamp= myLoginData.getTimeStamp();
        ApiConnection.getReplyTimestamps(account_Encode,time_stamp,new ApiConnection.OnReplyTimestampsListener() {
            @Override
            public void onRequestSuccess(String timestamps,String last_login_timpstamps,ArrayList<MemberData> memberList) {
                failCount=0;
                if(memberList!=null){//if not null update sqlite;
                    myLoginDataDB.upDateTimeStamp(timestamps);//update timestamps
                    myMemberDataDB.insertMultipleData(memberList);
                    myMemberDataDB.setDefultCurrent();
                }

                // Unlike 2.2, a Community30 build runs only 3.20 here, which reaches 9.16 through
                // 3.18.
                if(DailyUpdate){
                    if (Global.IsCommunity30) {
                        startAPI3_20();
                    } else {
                        startAPI9_16();//user取得訂閱會籍
                    }
                }else startAPI3_16();
            }

            @Override
            public void onRequestFail(String errorMsg) {
                if (needTryAgain()&&DailyUpdate) {
                    startAPI2_4();
                }else stopIntentService();

            }

            @Override
            public void onNetworkOrServerFailed(String errorMsg) {
                stopIntentService();
            }
        } );
    }


    /**
     * Uses myLoginData as set by 2.2 or 2.4, the only callers. Group names and group items are
     * saved to their own local tables, and each table is closed only when its insert reports
     * success.
     */
    private void startAPI3_20() {
        if(MyVariable.deBugMode) Log.d("202110","每日同步  3.20");
        String account_Encode=myLoginData.getAccount_Encode();

        ApiConnection.getGroupBind(account_Encode, new ApiConnection.OnGetGroupBindListener() {
            @Override
            public void onRequestSuccess(ArrayList<BLEGroupNameData> myGroupNameData, ArrayList<BLEGroupItemData> myGroupItemData) {
                failCount=0;
                BLEGroupNameDB myBLEGroupNameDB = new BLEGroupNameDB(DailySyncIntentService.this);
                boolean updateSuccess = myBLEGroupNameDB.insertMultipleData(myGroupNameData);
                if (updateSuccess)
                    myBLEGroupNameDB.close();

                BLEGroupItemDB myBLEGroupItemDB = new BLEGroupItemDB(DailySyncIntentService.this);
                boolean getData = myBLEGroupItemDB.insertMultipleData(myGroupItemData);
                if (getData)
                    myBLEGroupItemDB.close();

                startAPI3_18();
            }

            @Override
            public void onRequestFail(String errorMsg) {
                if (needTryAgain()) {
                    startAPI3_20();
                }else stopIntentService();
            }

            @Override
            public void onNetworkOrServerFailed(String errorMsg) {
                stopIntentService();
            }
        } );
    }

    private void startAPI3_18() {
        // Without login data, the chain ends here and stops the service.
        if (myLoginData == null) {
            stopIntentService();
            return;
        }
        // On success 9.16 runs next, so Community30 membership is fetched only after the bind data
        // is updated.
        ApiConnection.getBindAndUnbind(this, myLoginData, new ApiConnection.OnGetBindAndUnbindListener() {
            @Override
            public void onRequestSuccess() {
                failCount=0;
                startAPI9_16();//user亦接原API
            }

            @Override
            public void onRequestFail(String errorMsg) {
                if (needTryAgain()) {
                    startAPI3_18();
                }else stopIntentService();

            }

            @Override
            public void onNetworkOrServerFailed(String errorMsg) {
                stopIntentService();
            }
        } );
    }


    /**
     * Sends the get_timestamps value of the first local topic row as the request timestamp, or 0
     * when the topic table is empty.
     */
    private void startAPI3_16() {
        if (MyVariable.deBugMode) Log.d(TAG,"DailySyncIntentService start API3.16");
        final TopicAreaDB topicAreaDB = new TopicAreaDB(this);
        ArrayList<TopicAreaDate> allLocalTopic = topicAreaDB.getAllTopicSize();
        int timestamps = 0;
        if (allLocalTopic.size() > 0)
            timestamps = allLocalTopic.get(0).getGet_timestamps();

        ApiConnection.getTopicAreaListener(this, timestamps, new ApiConnection.OnGetTopicAreaListener() {

            @Override
            public void onRequestSuccess(ArrayList<TopicAreaDate> topicList) {
                failCount=0;
                // Pictures are downloaded when the server returned a list or when some local
                // topics still have no picture (marked "0"); a null list with every picture
                // present goes straight to group sync.
                if ((topicList != null) || (topicAreaDB.getNoPictureData("0").size() > 0)) {
                    new DownloadAllPicTask().executeOnExecutor(mExecutor, topicAreaDB);

                    // The timer first ticks after 5000 ms, then every 3000 ms, for up to 10 * 60 *
                    // 1000 = 600000 ms. It checks only the failure count, so the first tick at 5 s
                    // with no failure yet starts group sync even if downloads are still pending;
                    // once a failure is counted, ticks continue until the timeout.
                    final long startTime = System.currentTimeMillis();
                    final Timer timer = new Timer();
                    final int timeOut = 10 * 60 * 1000;
                    timer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            if (System.currentTimeMillis() < (startTime + timeOut)) {
                                if (MyVariable.deBugMode)
                                    Log.d("測試0331", "now downloadTask:" + TopicDownloadTask);

                                if (TopicDownloadFailed == 0) {
                                    startSyncGroup();
                                    if (MyVariable.deBugMode)
                                        Log.d("pictureTask", "All Picture Download Task Complete");
                                    timer.cancel();
                                }
                            } else {//time out
                                if (MyVariable.deBugMode)
                                    Log.d("pictureTask", "All Picture Download Task TimeOut");
                                // On timeout group sync is not started, and only the same-day path
                                // stops the service here.
                                timer.cancel();
                                if(!DailyUpdate) stopIntentService();
                            }
                        }
                    }, 5000, 3000);
                } else
                    startSyncGroup();
            }

            @Override
            public void onRequestFail(String errorMsg) {
                if (needTryAgain()) {
                    startAPI3_16();
                }else stopIntentService();
            }

            @Override
            public void onNetworkOrServerFailed(String errorMsg) {
                stopIntentService();
            }
        });
    }


    /**
     * These two services are started as separate intents and run apart from this chain. The
     * same-day chain ends here; the full one released the lock at 9.16.
     */
    private void startSyncGroup() {
        startService(new Intent(this, GroupListIntentService.class));
        startService(new Intent(this, GroupTeamIntentService.class));
        if(!DailyUpdate) stopIntentService();

    }

    /**
     * Needs myLoginData, which 1.2, 2.2 or 2.4 set on every path that reaches this step.
     */
    private void startAPI9_16() {
        if (MyVariable.deBugMode) Log.d(TAG,"DailySyncIntentService start API9.16");
        String account = myLoginData.getAccount_Encode();
        ApiConnection.get_member_service(account, myConfig, new ApiConnection.OnGetMemberServiceListener() {


            @Override
            public void onResponse(ArrayList<ExerciseServiceData> data) {
                failCount=0;

                // Rebuilt for each response; each item adds one SKU, or "" when its term or
                // product has no match.
                SKU_LIST=new ArrayList<String>();
                for(ExerciseServiceData item:data) {
                    String product_item = item.getProduct_item();
                    String program_type = item.getProgram_type();
                    int day = getMonth(program_type);
                    SKU_LIST.add(getSKU(product_item, day));
                    // One broadcast goes out per item, each carrying the SKU list built so far, so
                    // HaveSubject ends up reflecting the last item; an empty response sends no
                    // broadcast and goes straight to topics.
                    if (item.getApp_name().contentEquals("spoz") || item.getApp_name().contentEquals("spoz_multiplayer") || item.getApp_name().contentEquals("spoz_community")) {
                        Global.HaveSubject = true;
                        //region > 訂單資訊 <
                        sendBroadcast("CheckMemberContractService","loadComplete");
                        //endregion
                    } else {
                        Global.HaveSubject = false;
                        sendBroadcast("CheckMemberContractService","noData");
                    }
                }
                startAPI3_16();//取得主題
            }

            @Override
            public void onNoData() {
                sendBroadcast("CheckMemberContractService","noData");
                startAPI3_16();//取得主題
            }

            // On failure the chain ends here without stopIntentService; the broadcast has already
            // cleared the lock.
            @Override
            public void onFailure() {
                sendBroadcast("CheckMemberContractService","noData");
            }

        });

    }

    /**
     * Maps a program term to months, so "month_6" gives 6; any other string gives 0, which getSKU
     * turns into an empty SKU.
     */
    private int getMonth(String program_type){
        if (program_type.contentEquals("month_1")) {
            return 1;
        } else if (program_type.contentEquals("month_6")) {
            return 6;
        } else if (program_type.contentEquals("month_12")) {
            return 12;
        }
        return 0;

    }

    /**
     * Picks the billing array whose product matches either of its two resource IDs, falling back
     * to the general billingType array, then indexes it by term: 1 month is [0], 6 is [1] and 12
     * is [2]. For example, a dance product with "month_12" returns billing_dance[2]. Each array
     * needs at least three entries.
     */
    private String getSKU(String product_item, int day) {
        final String str_taichi_id = getString(R.string.modifiedtaichiValueID);
        final String str_aerobics_id = getString(R.string.aerobicsValueID);
        final String str_physicalfitness_id = getString(R.string.physicalfitnessValueID);
        final String str_dance_id = getString(R.string.danceValueID);
        final String str_elasticband_id = getString(R.string.elasticbandValueID);
        final String str_mildexercise_id = getString(R.string.mildexerciseValueID);

        final String str_taichi_id_T = getString(R.string.modifiedtaichiValueID_T);
        final String str_aerobics_id_T = getString(R.string.aerobicsValueID_T);
        final String str_physicalfitness_id_T = getString(R.string.physicalfitnessValueID_T);
        final String str_dance_id_T = getString(R.string.danceValueID_T);
        final String str_elasticband_id_T = getString(R.string.elasticbandValueID_T);
        final String str_mildexercise_id_T = getString(R.string.mildexerciseValueID_T);

        String[] billingType = null;
        if (product_item.contentEquals(str_taichi_id) || product_item.contentEquals(str_taichi_id_T)) {
            billingType = getResources().getStringArray(R.array.billing_modifiedtaichi);
        } else if (product_item.contentEquals(str_aerobics_id) || product_item.contentEquals(str_aerobics_id_T)) {
            billingType = getResources().getStringArray(R.array.billing_aerobics);
        } else if (product_item.contentEquals(str_physicalfitness_id) || product_item.contentEquals(str_physicalfitness_id_T)) {
            billingType = getResources().getStringArray(R.array.billing_physicalfitness);
        } else if (product_item.contentEquals(str_dance_id) || product_item.contentEquals(str_dance_id_T)) {
            billingType = getResources().getStringArray(R.array.billing_dance);
        } else if (product_item.contentEquals(str_elasticband_id) || product_item.contentEquals(str_elasticband_id_T)) {
            billingType = getResources().getStringArray(R.array.billing_elasticband);
        } else if (product_item.contentEquals(str_mildexercise_id) || product_item.contentEquals(str_mildexercise_id_T)) {
            billingType = getResources().getStringArray(R.array.billing_mildexercise);
        } else {
            billingType = getResources().getStringArray(R.array.billingType);
        }

        switch (day) {
            case 1:
                return billingType[0];
            case 6:
                return billingType[1];
            case 12:
                return billingType[2];
        }
        return "";
    }

    /**
     * Counts the failure before deciding: starting from 0, the first three failures return true
     * (1, 2, 3) and the fourth returns false (4 > 3). Only success callbacks reset the count, so
     * failures in different steps add up.
     */
    private boolean needTryAgain(){
        failCount++;
        if(failCount>3) return false;
        else return true;
    }

    /**
     * Clears the lock, closes both databases and stops the service; it must run only after
     * onHandleIntent has created the databases.
     */
    private void stopIntentService() {
        LockDailySync=false;
        myMemberDataDB.close();
        myLoginDataDB.close();
        this.stopSelf();
    }

}
