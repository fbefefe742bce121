/*
 * Keeps the app's local stores of favourites, members, training records, income and videos in step
 * with the server, calling ApiConnection and writing the results through the local DB helpers.
 * Each public synchronize method first checks getNetworkState, and most also check the stored
 * login. Each then uploads rows still marked as not uploaded, downloads the server's copy, and
 * reports through a SynchronizeCallback from inside the API listeners, often after the method has
 * returned. Static flags shared by all callers keep overlapping favourite, history and all-video
 * runs apart. checkLoginScore, checkIncomeType and getIncomeWithIncomeType decide from stored
 * income tiers and the member's login record which rewards are due and how much they pay, while
 * the uploadPoints thread pays sports points per training record.
 */
package com.belnezo.spoz.base;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.belnezo.spoz.R;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.FavouriteData;
import com.belnezo.spoz.data.GroupVideoTimestampData;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.IncomeTypeDetailData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.MemberIncome;
import com.belnezo.spoz.data.RankingDate;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.db.FavoriteDataDB;
import com.belnezo.spoz.db.GroupListDataDB;
import com.belnezo.spoz.db.GroupVideoTimestampDataDB;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.IncomeTypeDetailDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.MemberIncomeDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoFeatureDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.BaseUtils;
import util.TimeUtils;

/**
 * Holds only static members, so the lock flags, counters and download fields below are shared by
 * every caller in the process, whichever screen starts a sync.
 */
public class ShareCommonAPI {

    /**
     * Log tag for most debug messages here; other messages use their own literal tags.
     */
    public static String TAG = "dev測試";
    /**
     * Batch size for training-record uploads: synchronizeMultiPlayerAreaHistory switches to slices
     * only when more rows than this are pending, and uploadData uses it to compute each slice's
     * bounds.
     */
    private static final int maxUploadCount = 5 ;
    /**
     * Action of the broadcast sent after a training-record upload succeeds; receivers find either
     * the Ranking extra from synchronizeThirtyCommunity or the three Preferences extras from
     * synchronizeAreaHistory and synchronizeHistory.
     */
    public static final String ACTION = "com.belnezo.ACTION_TrainingFinish";
    /**
     * Raised while synchronizeHistory queues its uploads; it blocks a second run only when
     * Global.IsTOP or Global.IsOTT is set.
     */
    private static boolean IsLockSynchronizeHistory = false;
    /**
     * Shared by both favourite methods: synchronizeCommunityFavourite returns early whenever it is
     * raised, synchronizeFavourite honours it only with Global.IsTOP or Global.IsOTT set. Both
     * lower it right after queuing their uploads, before any reply arrives.
     */
    private static boolean IsLockSynchronizeFavourite = false;
    /**
     * True from the moment getDownloadAllVideo sends its request until any of its three replies
     * arrives; while true, further calls to that method return at once.
     */
    private static boolean InDownloadAllVideo = false ;

    /**
     * Returns the device's connectivity from BaseUtils, except that with Global.IsTOP set it
     * always reports true, so in that mode every sync method gets past its network check and any
     * failure arrives later through the listeners' failure callbacks.
     */
    public static boolean getNetworkState(Context mContext){
        boolean isNetworkState = false ;
        isNetworkState = BaseUtils.isNetworkAvailable(mContext);

        if(Global.IsTOP) isNetworkState = true;

        return isNetworkState ;
    }

    /**
     * Uploads this account's favourites not yet marked uploaded, then downloads the area
     * favourites and refreshes the list. Returns false after onNetworkOrServerFailed when not
     * logged in or offline, and false after loadComplete when anything throws. Otherwise it
     * returns true, including the early return while the lock is raised, which makes no callback
     * at all.
     */
    public static boolean synchronizeCommunityFavourite(Context mContext, final SynchronizeCallback mCallback){
        try {
        LoginDataDB myLoginDataDB = new LoginDataDB(mContext);

         // Login is checked before the network and both must hold; a guest or an offline device
         // gets onNetworkOrServerFailed and nothing is sent.
         if(myLoginDataDB.isLogin() && getNetworkState(mContext)){

            String Account = myLoginDataDB.getData().getAccount_Encode();

             if (IsLockSynchronizeFavourite){
                 return true;
             }

             IsLockSynchronizeFavourite = true;

            FavoriteDataDB db = new FavoriteDataDB(mContext);

            // ins_upload is compared with the string 0, so rows holding any other value count as
            // already on the server and are not sent again.
            ArrayList<FavouriteData> NoUploadList = db.getDataWhere("account=? AND ins_upload=?", new String[]{Account,"0"});

             // MaxSize and i together find the last row so that the download is issued exactly
             // once; with no pending rows the loop never runs and the branch after it issues the
             // download instead.
             int MaxSize = NoUploadList.size();
             int i = 0 ;
            for (final FavouriteData favouriteData : NoUploadList) {
                    // Every pending row is sent as an add, whatever change it recorded, and its
                    // add time is replaced by the current time formatted with
                    // FavouriteData.DATE_TIME_FORMAT.
                    favouriteData.setAddOrDel("add");
                    favouriteData.setAddTime(FavouriteData.DATE_TIME_FORMAT.format(Calendar.getInstance().getTime()));
                    ApiConnection.setAreaFavourite(mContext, favouriteData, new ApiConnection.OnSetAreaFavouriteListener() {
                        @Override
                        public void onRequestSuccess(Boolean isSuccess) {

                            if (MyVariable.deBugMode) {
                                Log.d(TAG, "上傳我的最愛成功");
                            }

                        }

                        @Override
                        public void onRequestFail(String message) {

                        }

                        @Override
                        public void onNetworkOrServerFailed(String message) {
                            // A network failure on any single upload is reported straight to the
                            // caller, so several failing rows give several onNetworkOrServerFailed
                            // calls on top of whatever the final download reports.
                            mCallback.onNetworkOrServerFailed();
                        }
                    });
                    i++;
                    // After the last upload is queued, one extra getAreaFavourite is fired. Its
                    // result refreshes the list and completes the sync.
                    if (MaxSize == i) {
                        //完成判斷是否全部資料都已同步是否ins_upload=0

                        ApiConnection.getAreaFavourite(mContext, new ApiConnection.OnGetAreaFavouriteListener() {
                            @Override
                            public void onRequestSuccess(Boolean isSuccess) {

                                // The favourite list on the screen held in MyVariable.NowActivity
                                // is refreshed before completion is signalled; a refusal does the
                                // same, so only a network failure looks different to the caller.
                                MyVariable.NowActivity.setUpdateFavoriteList();
                                mCallback.loadComplete();
                                if (MyVariable.deBugMode) {
                                    Log.d(TAG, "判斷是否該社區的全部我的最愛都已上傳 成功!");
                                }

                            }

                            @Override
                            public void onRequestFail(String message) {
                                MyVariable.NowActivity.setUpdateFavoriteList();
                                mCallback.loadComplete();
                            }

                            @Override
                            public void onNetworkOrServerFailed(String message) {
                                mCallback.onNetworkOrServerFailed();
                            }
                        });
                    }
            }

             // Lowered once the loop has queued every request; the uploads and the download may
             // still be in flight when this runs.
             IsLockSynchronizeFavourite = false;


             //如果是沒有要同步的就 直接下載
             if (MaxSize == 0){
                 // Same handling as the download after the last upload: refresh the list, then
                 // loadComplete on success or refusal and onNetworkOrServerFailed on a network
                 // failure.
                 ApiConnection.getAreaFavourite(mContext, new ApiConnection.OnGetAreaFavouriteListener() {
                     @Override
                     public void onRequestSuccess(Boolean isSuccess) {

                         MyVariable.NowActivity.setUpdateFavoriteList();
                         mCallback.loadComplete();

                         if (MyVariable.deBugMode) {
                             Log.d(TAG, "判斷是社區帳號我的最愛都已上傳 成功!");
                         }
                     }

                     @Override
                     public void onRequestFail(String message) {
                         MyVariable.NowActivity.setUpdateFavoriteList();
                         mCallback.loadComplete();
                     }

                     @Override
                     public void onNetworkOrServerFailed(String message) {
                         mCallback.onNetworkOrServerFailed();
                     }
                 });
             }
        }else {
             if (MyVariable.deBugMode) {
                 Log.d(TAG, "沒網路或是訪客 我的最愛不同步！");
             }
             mCallback.onNetworkOrServerFailed();
             return false;
         }


        } catch (Exception e) {
            if (MyVariable.deBugMode) {
                Log.d(TAG, "我的最愛同步失敗"+ e.toString() );
            }
            // Any exception still refreshes the list and reports loadComplete, so the caller
            // receives an answer even when the sync stopped part way.
            MyVariable.NowActivity.setUpdateFavoriteList();
            mCallback.loadComplete();
            return false;
        }


        return true;
    }

    /**
     * Personal-account variant of the favourite sync, using setFavourite and getFavourite. Returns
     * false after onNetworkOrServerFailed when not logged in or offline, and false after
     * loadComplete when anything throws. Otherwise it returns true, also when the lock skips the
     * whole body under Global.IsTOP or Global.IsOTT, in which case no callback is made.
     */
    public static boolean synchronizeFavourite(Context mContext, final SynchronizeCallback mCallback){
        try {
        LoginDataDB myLoginDataDB = new LoginDataDB(mContext);

        if (myLoginDataDB.isLogin() && getNetworkState(mContext)) {
            String Account = myLoginDataDB.getData().getAccount_Encode();
            // When neither Global.IsTOP nor Global.IsOTT is set, the first operand is true and the
            // body always runs, so the lock is ignored and overlapping runs proceed.
            if (!(Global.IsTOP || Global.IsOTT) || !IsLockSynchronizeFavourite) {
                IsLockSynchronizeFavourite = true;
                FavoriteDataDB db = new FavoriteDataDB(mContext);
                ArrayList<FavouriteData> NoUploadList = db.getDataWhere("account=? AND ins_upload=?", new String[]{Account, "0"});
                final int MaxSize = NoUploadList.size();
                // Each pending row is sent with its own add or del. The favourites are downloaded
                // again only once every upload has answered, so the server's copy of a row is not
                // stored beside the same row still waiting for its reply.
                final int[] answered = {0};
                // Shared by the last upload reply and the empty case, so both paths download,
                // refresh and finish the same way: loadComplete on success or refusal,
                // onNetworkOrServerFailed on a network failure.
                final Runnable download = new Runnable() {
                    @Override
                    public void run() {
                        ApiConnection.getFavourite(mContext, new ApiConnection.OnGetFavouriteListener() {
                            @Override
                            public void onRequestSuccess(Boolean isSuccess) {
                                MyVariable.NowActivity.setUpdateFavoriteList();

                                mCallback.loadComplete();
                                if (MyVariable.deBugMode) {
                                    Log.d(TAG, "判斷是個人版帳號我的最愛都已上傳 成功!");
                                }
                            }

                            @Override
                            public void onRequestFail(String message) {
                                MyVariable.NowActivity.setUpdateFavoriteList();

                                mCallback.loadComplete();
                                if (MyVariable.deBugMode) {
                                    Log.d(TAG, "判斷是個人版帳號我的最愛都已上傳 onRequestFail msg=" + message);
                                }
                            }

                            @Override
                            public void onNetworkOrServerFailed(String message) {
                                if (MyVariable.deBugMode) {

                                    Log.d(TAG, "判斷是個人版帳號我的最愛都已上傳 onNetworkOrServerFailed msg=" + message);
                                }
                                mCallback.onNetworkOrServerFailed();
                            }
                        });
                    }
                };
                for (final FavouriteData favouriteData : NoUploadList) {
                    favouriteData.setAddTime(FavouriteData.DATE_TIME_FORMAT.format(Calendar.getInstance().getTime()));
                    ApiConnection.setFavourite(mContext, favouriteData, new ApiConnection.OnSetFavouriteListener() {
                        @Override
                        public void onRequestSuccess(Boolean isSuccess) {

                            if (MyVariable.deBugMode) {
                                Log.d(TAG, "個人版 上傳我的最愛成功");
                            }
                            // The counter sits in a one-element array because an anonymous
                            // listener can only capture effectively final locals. Example with
                            // three pending rows: the replies raise it to 1, 2 and 3, and only the
                            // third starts the download.
                            if (++answered[0] == MaxSize) download.run();
                        }

                        @Override
                        public void onRequestFail(String message) {

                            if (MyVariable.deBugMode) {
                                Log.d(TAG, "個人版 上傳我的最愛 onRequestFail msg=" + message);
                            }
                            // A refusal still counts as answered, so one rejected row does not
                            // hold back the download for the others.
                            if (++answered[0] == MaxSize) download.run();
                        }

                        @Override
                        public void onNetworkOrServerFailed(String message) {

                            if (MyVariable.deBugMode) {
                                Log.d(TAG, "個人版 上傳我的最愛 onNetworkOrServerFailed msg=" + message);
                            }

                            // A network failure does not advance answered, so once such a reply
                            // comes the count cannot reach MaxSize and this batch never starts the
                            // download; the caller gets onNetworkOrServerFailed instead, once per
                            // failing row.
                            mCallback.onNetworkOrServerFailed();
                        }
                    });
                }

                // Lowered right after queuing; the replies and the download may arrive after this.
                IsLockSynchronizeFavourite = false;


                //如果是沒有要同步的就 直接下載
                if (MaxSize == 0) {
                    // With nothing pending no reply will ever advance the counter, so the download
                    // has to be started directly here.
                    download.run();
                }
            }
        } else {
            if (MyVariable.deBugMode) {
                Log.d(TAG, "沒網路或是訪客 我的最愛不同步！");
            }
            mCallback.onNetworkOrServerFailed();
            return false;
        }
        } catch (Exception e) {
            if (MyVariable.deBugMode) {
                Log.d(TAG, "我的最愛同步失敗"+ e.toString() );
            }
            MyVariable.NowActivity.setUpdateFavoriteList();

            mCallback.loadComplete();
            return false;
        }
        return true;
    }

    /**
     * Pushes members not yet uploaded and, only when none were pending, compares the login's
     * stored member timestamp with the server's and writes the server's member rows when they
     * differ. Every online outcome ends in loadComplete, including refusals and failures of the
     * timestamp request; only an offline device gets onNetworkOrServerFailed. The upload listeners
     * themselves never call the callback.
     */
    public static void synchronizeAreaMember(final Context mContext, final SynchronizeCallback mCallback) {

        if (getNetworkState(mContext)) {
            MemberDataDB db = new MemberDataDB(mContext);
            int count = 0;
            // Selects every member whose ins_upload is not the string 1, so values other than 0
            // also count as pending.
            List<MemberData> NoUploadList = db.getDatasWhere("ins_upload != ?",new String[]{"1"});
            for (final MemberData data : NoUploadList) {
                if (MyVariable.deBugMode) {
                    Log.d("測試1213", "synchronizeAreaMember data=" + data.getName_Decode() + " isCurrent=" + data.getCurrent());
                }

                ApiConnection.addMemberInfo(mContext, data, new ApiConnection.OnAddMemberInfoListener() {
                    @Override
                    public void onRequestSuccess(String Account, String MemberCode, String MemberIcon) {
                        // On success the row takes the account and member code the server
                        // returned, is marked uploaded so later runs skip it, is saved by id and
                        // passed to setCurrent. With several pending members, the reply that
                        // arrives last is the last one passed to setCurrent.
                        data.setAdd(false);
                        MemberDataDB db = new MemberDataDB(mContext);
                        data.setAccount(Account);
                        data.setMemberCode(MemberCode);
                        data.setInsUpload("1");
                        db.updateDataByID(data);
                        db.setCurrent(data);
                    }

                    // Refusals and network failures are only logged; nothing is written locally,
                    // so the member is selected again on the next call.
                    @Override
                    public void onRequestFail(String message) {
                        if (MyVariable.deBugMode) {
                            Log.d(TAG, "上傳使用者資料失敗" + message);
                        }

                    }

                    @Override
                    public void onNetworkOrServerFailed(String message) {
                        if (MyVariable.deBugMode) {
                            Log.d(TAG, "上傳使用者資料失敗" + message);
                        }
                    }
                });
                // Ends equal to the number of pending members and only decides whether the
                // timestamp check below runs.
                count++;
            }

            // Whenever any upload was just queued, the timestamp check is left to a later call and
            // completion is reported at once, before those uploads have answered.
            if (count == 0) {
                if (MyVariable.deBugMode) {
                    Log.d(TAG, "會員資料上傳完成");
                }

                final LoginDataDB myLoginDataDB = new LoginDataDB(mContext);

                if(myLoginDataDB.isLogin()) {
                    LoginData myLoginData =  myLoginDataDB.getData();

                    // Kept in a final local so the listener can compare it with the timestamp the
                    // server answers with.
                    final String currentTimeStamp = myLoginData.getTimeStamp(); //記錄目前的timestamp
                    ApiConnection.getReplyTimestamps(myLoginData.getAccount_Encode(), currentTimeStamp, new ApiConnection.OnReplyTimestampsListener() {
                        @Override
                        public void onRequestSuccess(String timestamp, String System_Time , final ArrayList<MemberData> memberDataList) {

                            // Nothing is written when the server returns the stored timestamp or
                            // the string 0. Example: stored 1700 with a reply of 1700 or 0 keeps
                            // the local rows; a reply of 1750 writes the returned members and
                            // stores 1750.
                            if (currentTimeStamp.equals(timestamp) || timestamp.equals("0")) {
                                mCallback.loadComplete();

                                if (MyVariable.deBugMode) {
                                    Log.d(TAG, "synchronizeAreaMember 會員資料Timestamp已存在不用再次寫入");
                                }
                            } else {
                                if (MyVariable.deBugMode) {
                                    Log.d(TAG, "原有timeStamp="+currentTimeStamp+" 新的timeStamp="+timestamp+" 更新使用者資料!");
                                }

                                MemberDataDB db = new MemberDataDB(mContext);
                                // The new timestamp is stored only together with a non-null member
                                // list, so a differing timestamp without a list leaves the old
                                // value and the comparison repeats on the next call.
                                if (memberDataList != null) {
                                    //更新會員資料Timestamp

                                    myLoginDataDB.upDateTimeStamp(timestamp);

                                    db.insertMultipleData(memberDataList);
                                    db.setDefultCurrent();
                                }
                                myLoginDataDB.close();
                                db.close();
                                mCallback.loadComplete();
                            }
                        }

                        @Override
                        public void onRequestFail(String message) {
                            if (MyVariable.deBugMode) {
                                Log.d(TAG, "getReplyTime 同步社區onRequestFail");
                            }
                            mCallback.loadComplete();
                        }

                        @Override
                        public void onNetworkOrServerFailed(String message) {
                            if (MyVariable.deBugMode) {
                                Log.d(TAG, "getReplyTime 同步社區onNetworkOrServerFailed");
                            }
                            mCallback.loadComplete();
                        }
                    });
                }else {
                    if (MyVariable.deBugMode) {
                        Log.d(TAG, "尚未登入!");
                    }
                    mCallback.loadComplete();
                }
            } else {
                mCallback.loadComplete();
                if (MyVariable.deBugMode) {
                    Log.d(TAG, "不需同步社區");
                }
            }
        } else
        {
            mCallback.onNetworkOrServerFailed();
            if (MyVariable.deBugMode) {
                Log.d(TAG, "沒網路 不需同步社區！");
            }
        }
    }

    /**
     * Fetches the list of one videoType newer than lastTimestamp, stores it, downloads pictures
     * and body features and, unless Global.IsTOP or Global.IsOTT is set, the videos themselves,
     * then records a timestamp for the type in GroupVideoTimestampDataDB and Config. The timer is
     * passed on to every VideoDataDB and VideoFeatureDB download. A refusal of the list request
     * counts as loadComplete, while network failures at any stage report onNetworkOrServerFailed.
     */
    public static void synchronizeVideoData(final Context mContext, final String videoType, final String lastTimestamp, final Timer timer, final SynchronizeCallback mCallback) {

        Executors.newCachedThreadPool();

        // downloadTask is a static shared with other callers and starts from 0 on every call.
        downloadTask = 0;
        if (getNetworkState(mContext)) {

            if (MyVariable.deBugMode) {
                Log.d("測試0306", "synchronizeVideoData network ok");
            }

                ApiConnection.getDownloadVideo(videoType, lastTimestamp, new ApiConnection.OnFirstDownloadVideoListener() {
                    @Override
                    public void onRequestSuccess(ArrayList<VideoData> videoDataList) {
                        final VideoDataDB videoDataDB = new VideoDataDB(mContext);
                        final GroupListDataDB groupListDataDB = new GroupListDataDB(mContext);
                        // The timestamp recorded at the end is read from GroupListDataDB for
                        // videoType and BaseApplication.language when the list arrives, not taken
                        // from the downloaded rows, and it must parse as an integer.
                        final int maxTimestamp = Integer.valueOf(groupListDataDB.getVideoTimesTamp(videoType, BaseApplication.language));
                        // A null list means no rows are inserted: the stored rows of this type get
                        // their features checked and the downloads still run over what is already
                        // stored.
                        if (videoDataList == null) {

                            List<VideoData> videoDataList1 = videoDataDB.getDatasWhere("video_type=?", new String[]{videoType});
                            VideoFeatureDB videoFeatureDB = new VideoFeatureDB(mContext);
                            for (VideoData videoData : videoDataList1) {
                                // checkFeatureDataExist is called with the string 1 for each
                                // stored video code of the type before any download starts.
                                videoFeatureDB.checkFeatureDataExist(videoData.getVideoCode(), "1");
                            }

                            // With Global.IsTOP or Global.IsOTT set only pictures and body
                            // features are fetched; otherwise the full videos are downloaded, with
                            // the strategy chosen by Global.networkResponseTime.
                            if(Global.IsTOP || Global.IsOTT) {
                                videoDataDB.downloadAllVideoTypePic1(timer, videoType, new VideoDataDB.DownloadCallback() {
                                    @Override
                                    public void loadProgress(int percent) {

                                    }

                                    @Override
                                    public void loadComplete() {
                                        if (MyVariable.deBugMode) {
                                            Log.d("videoAPI", "downloadAllVideoPic 完成");
                                        }
                                        VideoFeatureDB videoFeatureDB = new VideoFeatureDB(mContext);
                                        videoFeatureDB.downloadAllVideoBodyFeature(timer, videoType, new VideoFeatureDB.DownloadCallback() {

                                            @Override
                                            public void loadComplete(int percent) {
                                                if (MyVariable.deBugMode) {
                                                    Log.d("videoAPI", "downloadAllVideoFeature 完成");
                                                }
                                                // Only a reported value of exactly 1000 finishes the
                                                // run; any other value leaves the timestamp
                                                // unwritten and the callback uncalled.
                                                if (percent == 1000) {
                                                    GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(mContext);


                                                    GroupVideoTimestampData groupVideoTimestampData = new GroupVideoTimestampData();
                                                    if (MyVariable.deBugMode) {
                                                        Log.d("測試0212", "count=" + videoType);
                                                    }

                                                    if (MyVariable.deBugMode) {
                                                        Log.d("測試0212", "videoType=" + videoType);
                                                    }

                                                    if (MyVariable.deBugMode) {
                                                        Log.d("測試0212", "maxTimestamp=" + maxTimestamp);
                                                    }

                                                    // maxTimestamp is recorded twice: as a
                                                    // GroupVideoTimestampData row for this type and as
                                                    // Config's all-video value, which
                                                    // getDownloadAllVideo later sends as its starting
                                                    // point.
                                                    groupVideoTimestampData.setTimesTamps(String.valueOf(maxTimestamp));
                                                    groupVideoTimestampData.setVideoType(videoType);
                                                    groupVideoTimestampDataDB.insertData(groupVideoTimestampData);


                                                    Config config = Config.getInstance(mContext);
                                                    config.setAllVideoLastUpdateTimesTamp(maxTimestamp);

                                                    mCallback.loadComplete();
                                                }


                                            }

                                            @Override
                                            public void onDownloadFailed() {
                                                if (MyVariable.deBugMode) {
                                                    Log.d("videoAPI", "downloadAllVideo 失敗2");
                                                }
                                                mCallback.onNetworkOrServerFailed();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onDownloadFailed() {
                                        mCallback.onNetworkOrServerFailed();
                                    }
                                });
                            }else {

                                // Below 350 in Global.networkResponseTime the videos are fetched
                                // side by side, otherwise one after another. Example: 200 takes
                                // downloadAllVideoSideBySide, while 350 or 500 takes
                                // downloadAllVideoSequential.
                                if (Global.networkResponseTime < 350) {
                                    videoDataDB.downloadAllVideoSideBySide(timer, videoType, new VideoDataDB.DownloadCallback() {
                                        @Override
                                        public void loadProgress(int percent) {

                                        }

                                        @Override
                                        public void loadComplete() {
                                            if (MyVariable.deBugMode) {
                                                Log.d("videoAPI", "downloadAllVideo 完成, videoType: " + videoType);
                                            }
                                            GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(mContext);


                                            GroupVideoTimestampData groupVideoTimestampData = new GroupVideoTimestampData();
                                            if (MyVariable.deBugMode) {
                                                Log.d("測試0212", "count=" + videoType);
                                            }

                                            if (MyVariable.deBugMode) {
                                                Log.d("測試0212", "videoType=" + videoType);
                                            }

                                            if (MyVariable.deBugMode) {
                                                Log.d("測試0212", "maxTimestamp=" + maxTimestamp);
                                            }

                                            groupVideoTimestampData.setTimesTamps(String.valueOf(maxTimestamp));
                                            groupVideoTimestampData.setVideoType(videoType);
                                            groupVideoTimestampDataDB.insertData(groupVideoTimestampData);


                                            Config config = Config.getInstance(mContext);
                                            config.setAllVideoLastUpdateTimesTamp(maxTimestamp);

                                            groupVideoTimestampDataDB.close();
                                            videoDataDB.closeDownload();
                                            videoDataDB.close();
                                            mCallback.loadComplete();

                                            if (MyVariable.deBugMode) {
                                                Log.d("DownloadTimeTest", "OnComplete");
                                            }

                                        }

                                        @Override
                                        public void onDownloadFailed() {
                                            if (MyVariable.deBugMode) {
                                                Log.e("202110", "並列下載失敗");
                                            }
                                            if (MyVariable.deBugMode) {
                                                Log.d("videoAPI", "downloadAllVideo 失敗1, videoType: " + videoType);
                                            }
                                            // On failure no timestamp is written for this type, so
                                            // the values left by the previous successful run stay
                                            // in GroupVideoTimestampDataDB and Config.
                                            videoDataDB.closeDownload();
                                            videoDataDB.close();
                                            mCallback.onNetworkOrServerFailed();
                                        }
                                    });

                                } else {
                                    // 循序下載
                                    if (MyVariable.deBugMode) {
                                        Log.d("VideoDownload", "循序下載");
                                    }
                                    videoDataDB.downloadAllVideoSequential(timer, videoType, new VideoDataDB.DownloadCallback() {
                                        @Override
                                        public void loadProgress(int percent) {

                                        }

                                        @Override
                                        public void loadComplete() {
                                            GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(mContext);


                                            GroupVideoTimestampData groupVideoTimestampData = new GroupVideoTimestampData();
                                            if (MyVariable.deBugMode) {
                                                Log.d("測試0212", "count=" + videoType);
                                            }

                                            if (MyVariable.deBugMode) {
                                                Log.d("測試0212", "videoType=" + videoType);
                                            }

                                            if (MyVariable.deBugMode) {
                                                Log.d("測試0212", "maxTimestamp=" + maxTimestamp);
                                            }

                                            groupVideoTimestampData.setTimesTamps(String.valueOf(maxTimestamp));
                                            groupVideoTimestampData.setVideoType(videoType);
                                            groupVideoTimestampDataDB.insertData(groupVideoTimestampData);


                                            Config config = Config.getInstance(mContext);
                                            config.setAllVideoLastUpdateTimesTamp(maxTimestamp);

                                            groupVideoTimestampDataDB.close();
                                            videoDataDB.closeDownload();
                                            videoDataDB.close();
                                            mCallback.loadComplete();
                                        }

                                        @Override
                                        public void onDownloadFailed() {
                                            if (MyVariable.deBugMode) {
                                                Log.e("202110", "序列下載失敗");
                                            }
                                            videoDataDB.closeDownload();
                                            videoDataDB.close();
                                            mCallback.onNetworkOrServerFailed();
                                        }
                                    });
                                }

                            }
                        } else {
                            if (MyVariable.deBugMode) {
                                Log.d("測試0212", "synchronizeVideoData Size=" + videoDataList.size());
                            }
                            // insertMultipleData must report success before anything is
                            // downloaded; after it the chain runs pictures, then body features,
                            // then at 1000 either the timestamp write or the video download.
                            if (videoDataDB.insertMultipleData(videoDataList)) {

                                if (MyVariable.deBugMode) {
                                    Log.d("DownloadTimeTest", "OnStart");
                                }

                                videoDataDB.downloadAllVideoTypePic1(timer, videoType, new VideoDataDB.DownloadCallback() {
                                    @Override
                                    public void loadProgress(int percent) {

                                    }

                                    @Override
                                    public void loadComplete() {
                                        if (MyVariable.deBugMode) {
                                            Log.d("videoAPI", "downloadAllVideoPic 完成");
                                        }
                                        VideoFeatureDB videoFeatureDB = new VideoFeatureDB(mContext);
                                        videoFeatureDB.downloadAllVideoBodyFeature(timer, videoType, new VideoFeatureDB.DownloadCallback() {
                                            @Override
                                            public void loadComplete(int percent) {
                                                if (MyVariable.deBugMode) {
                                                    Log.d("videoAPI", "downloadAllVideoFeature 完成");
                                                }
                                                // Placed before the 1000 check, so every feature
                                                // callback, whatever value it reports, checks the
                                                // features of all stored videos of this type again.
                                                List<VideoData> videoDataList = videoDataDB.getDatasWhere("video_type=?", new String[]{videoType});
                                                VideoFeatureDB videoFeatureDB = new VideoFeatureDB(mContext);
                                                for (VideoData videoData : videoDataList) {
                                                    videoFeatureDB.checkFeatureDataExist(videoData.getVideoCode(), "1");
                                                }


                                                if (percent == 1000) {

                                                    if (Global.IsTOP || Global.IsOTT) {
                                                        GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(mContext);


                                                        GroupVideoTimestampData groupVideoTimestampData = new GroupVideoTimestampData();
                                                        if (MyVariable.deBugMode) {
                                                            Log.d("測試0212", "count=" + videoType);
                                                        }

                                                        if (MyVariable.deBugMode) {
                                                            Log.d("測試0212", "videoType=" + videoType);
                                                        }

                                                        if (MyVariable.deBugMode) {
                                                            Log.d("測試0212", "maxTimestamp=" + maxTimestamp);
                                                        }

                                                        groupVideoTimestampData.setTimesTamps(String.valueOf(maxTimestamp));
                                                        groupVideoTimestampData.setVideoType(videoType);
                                                        groupVideoTimestampDataDB.insertData(groupVideoTimestampData);


                                                        Config config = Config.getInstance(mContext);
                                                        config.setAllVideoLastUpdateTimesTamp(maxTimestamp);

                                                        mCallback.loadComplete();
                                                    } else {

                                                        // Same 350 threshold on Global.networkResponseTime
                                                        // as in the null-list path picks side-by-side or
                                                        // sequential download.
                                                        if (Global.networkResponseTime < 350) {
                                                            Log.d("VideoDownload", "並列下載");
                                                            videoDataDB.downloadAllVideoSideBySide(timer, videoType, new VideoDataDB.DownloadCallback() {
                                                                @Override
                                                                public void loadProgress(int percent) {

                                                                }

                                                                @Override
                                                                public void loadComplete() {
                                                                    if (MyVariable.deBugMode) {
                                                                        Log.d("videoAPI", "downloadAllVideo 完成, videoType: " + videoType);
                                                                    }
                                                                    GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(mContext);


                                                                    GroupVideoTimestampData groupVideoTimestampData = new GroupVideoTimestampData();
                                                                    if (MyVariable.deBugMode) {
                                                                        Log.d("測試0212", "count=" + videoType);
                                                                    }

                                                                    if (MyVariable.deBugMode) {
                                                                        Log.d("測試0212", "videoType=" + videoType);
                                                                    }

                                                                    if (MyVariable.deBugMode) {
                                                                        Log.d("測試0212", "maxTimestamp=" + maxTimestamp);
                                                                    }

                                                                    groupVideoTimestampData.setTimesTamps(String.valueOf(maxTimestamp));
                                                                    groupVideoTimestampData.setVideoType(videoType);
                                                                    groupVideoTimestampDataDB.insertData(groupVideoTimestampData);


                                                                    Config config = Config.getInstance(mContext);
                                                                    config.setAllVideoLastUpdateTimesTamp(maxTimestamp);

                                                                    videoDataDB.close();
                                                                    mCallback.loadComplete();

                                                                    if (MyVariable.deBugMode) {
                                                                        Log.d("DownloadTimeTest", "OnComplete");
                                                                    }

                                                                }

                                                                @Override
                                                                public void onDownloadFailed() {
                                                                    if (MyVariable.deBugMode) {
                                                                        Log.d("videoAPI", "downloadAllVideo 失敗1, videoType: " + videoType);
                                                                    }
                                                                    videoDataDB.closeDownload();
                                                                    videoDataDB.close();
                                                                    mCallback.onNetworkOrServerFailed();
                                                                }
                                                            });
                                                        } else {
                                                            // 循序下載
                                                            Log.d("VideoDownload", "循序下載");
                                                            videoDataDB.downloadAllVideoSequential(timer, videoType, new VideoDataDB.DownloadCallback() {
                                                                @Override
                                                                public void loadProgress(int percent) {

                                                                }

                                                                @Override
                                                                public void loadComplete() {
                                                                    GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(mContext);


                                                                    GroupVideoTimestampData groupVideoTimestampData = new GroupVideoTimestampData();
                                                                    if (MyVariable.deBugMode) {
                                                                        Log.d("測試0212", "count=" + videoType);
                                                                    }

                                                                    if (MyVariable.deBugMode) {
                                                                        Log.d("測試0212", "videoType=" + videoType);
                                                                    }

                                                                    if (MyVariable.deBugMode) {
                                                                        Log.d("測試0212", "maxTimestamp=" + maxTimestamp);
                                                                    }

                                                                    groupVideoTimestampData.setTimesTamps(String.valueOf(maxTimestamp));
                                                                    groupVideoTimestampData.setVideoType(videoType);
                                                                    groupVideoTimestampDataDB.insertData(groupVideoTimestampData);


                                                                    Config config = Config.getInstance(mContext);
                                                                    config.setAllVideoLastUpdateTimesTamp(maxTimestamp);

                                                                    mCallback.loadComplete();
                                                                }

                                                                @Override
                                                                public void onDownloadFailed() {
                                                                    mCallback.onNetworkOrServerFailed();
                                                                }
                                                            });
                                                        }
                                                    }
                                                }


                                            }

                                            @Override
                                            public void onDownloadFailed() {
                                                if (MyVariable.deBugMode) {
                                                    Log.d("videoAPI", "downloadAllVideo 失敗2");
                                                }
                                                mCallback.onNetworkOrServerFailed();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onDownloadFailed() {
                                        if (MyVariable.deBugMode) {
                                            Log.d("videoAPI", "downloadAllVideo 失敗3");
                                        }
                                        mCallback.onNetworkOrServerFailed();
                                    }
                                });
                            }
                        }
                    }

                    // A refusal of the list request is reported as completion rather than failure.
                    @Override
                    public void onRequestFail(String message) {
                        if (MyVariable.deBugMode) {
                            Log.d("測試synchronizeGroupTeam", "onRequestFail=" + message);
                        }
                        mCallback.loadComplete();
                    }

                    @Override
                    public void onNetworkOrServerFailed(String message) {
                        if (MyVariable.deBugMode) {
                            Log.d("測試synchronizeGroupTeam", "onNetworkOrServerFailed=" + message);
                        }
                        mCallback.onNetworkOrServerFailed();
                    }
                });
        } else {
            mCallback.onNetworkOrServerFailed();
        }
    }

    /**
     * Sends every stored training record with the given training_code in one
     * setSpozTrainingRecords call and at the same time starts a thread that pays sports points for
     * those records. A successful reply marks the returned records uploaded and broadcasts ACTION
     * with the ranking list, without calling mCallback. Only refusals and network failures reach
     * the callback; offline nothing happens, and the method returns true in every case.
     */
    public static boolean synchronizeThirtyCommunity(final Context mContext, final long training_code, final SynchronizeCallback mCallback) {
        if (getNetworkState(mContext)) {

            final HistoryDataDB db = new HistoryDataDB(mContext);
            String Key = "training_code";
            long Value = training_code;
            // Key and Value form the clause training_code=? with the code passed as a decimal
            // string.
            ArrayList<HistoryData> UploadList = db.getDataWhere(Key + "=?", new String[]{String.valueOf(Value)});


            ApiConnection.setSpozTrainingRecords(mContext, UploadList, new ApiConnection.OnSpozTrainingRecordsListener() {
                @Override
                public void onRequestSuccess(ArrayList<RankingDate> StastisList, ArrayList<HistoryData> historyDataList) {
                    HistoryDataDB db = new HistoryDataDB(mContext);
                    for (HistoryData historyData : historyDataList) {
                        historyData.setUpload(true);
                        db.updateUploadState(historyData);
                    }
                    db.close();

                    if (MyVariable.deBugMode) {
                        Log.d(TAG, "上傳鍛鍊紀錄成功");
                    }
                    Intent intent = new Intent();
                    intent.setAction(ACTION);
                    // The ranking list travels as a Serializable extra named Ranking, since
                    // ArrayList resolves to the Serializable overload of putExtra.
                    intent.putExtra("Ranking", StastisList);

                    mContext.sendBroadcast(intent);
                }

                @Override
                public void onRequestFail(String message) {

                    if (MyVariable.deBugMode) {
                        Log.d(TAG, "0408 鍛鍊紀錄onRequestFail" + message);
                    }
                    mCallback.onNetworkOrServerFailed();
                }

                @Override
                public void onNetworkOrServerFailed(String message) {

                    if (MyVariable.deBugMode) {
                        Log.d(TAG, "0408 onNetworkOrServerFailed" + message);
                    }
                    mCallback.onNetworkOrServerFailed();
                }
            });

            //計算三十社區收益
            uploadPoints uploadPoints = new uploadPoints(mContext,UploadList);
            // The points thread runs in parallel with the record upload, so points are paid
            // whether or not the records request succeeds.
            Thread mThread = new Thread(uploadPoints);
            mThread.start();

            // Closing this handle does not affect the listener, which opens its own HistoryDataDB,
            // or the thread, which holds the MemberDataDB opened in the uploadPoints constructor.
            db.close();
        }

        return true;
    }

    /**
     * Same payout as the uploadPoints thread, but run on the calling thread without a pause
     * between requests: each record pays the sports tier's score times its multiple times the
     * record's own score.
     */
    private static  void uploadPoints1(Context application, ArrayList<HistoryData> upload){


        //先判斷有無運動收益的資料
        float score = 1;
        float multiple = 1;


        IncomeTypeDetailDataDB incomeTypeDetailDataDB = new IncomeTypeDetailDataDB(application);

        //取得運動收益一份有用的資料
        IncomeTypeDetailData data = incomeTypeDetailDataDB.getSports();
        // Without a stored sports tier both factors stay 1, so a record pays its own score.
        // Example: tier score 2 and multiple 1.5 with a record score of 80 pay 240, while with no
        // tier the same record pays 80.
        if(data != null) {
            score = Float.valueOf(data.getScore());
            multiple = Float.valueOf(data.getMultiple());
        }

        MemberDataDB db = new MemberDataDB(application);

        for (HistoryData historyData : upload) {
            long memberId = historyData.getMemberId();

            historyData.getScore();
            MemberData memberData = db.getMember(memberId);

            //取結算代幣：另一項指標--score 取多少分以內可以領代幣
            float income_coin = score * multiple * historyData.getScore();


            //避免NoData的部分領運動積分&上傳有問題
            if (historyData.getScore() == 0 || historyData.getCalories_f() == 0) {
                // A record with a score or calorie value of 0 pays nothing and sends no request.
                continue;
            }

            // Passes a null listener and empty strings for the last arguments, so no reply is seen
            // here.
            ApiConnection.uploadThirtyAreaIncome(application, "sports", String.valueOf(income_coin), "0", memberData, "", "", null);
        }
    }

    /**
     * Uploads every training record still marked 0, in slices when there are more than
     * maxUploadCount, and at the same time downloads the workout records for the current member.
     * The upload path and the download both report to mCallback, so a logged-in online call can
     * produce two callbacks. When not logged in it gives loadComplete and false; offline it gives
     * onNetworkOrServerFailed and false.
     */
    public static boolean synchronizeMultiPlayerAreaHistory(final Context mContext, final SynchronizeCallback mCallback) {

        //如果不是登入狀態不必上傳
        LoginDataDB db = new LoginDataDB(mContext);
        Boolean loginState = db.isLogin();
        db.close();

        if (loginState) {
            if (getNetworkState(mContext)) {

                HistoryDataDB historyDataDB = new HistoryDataDB(mContext);
                ArrayList<HistoryData> uploadList = historyDataDB.getDataWhere("upload=?", new String[]{"0"});


                // Example: 12 pending rows go through uploadData in slices of 5, 5 and 2, while
                // exactly 5 pending rows are sent in one request by the else branch.
                if (uploadList.size() > maxUploadCount) {
                    int WhichOne = 0;
                    uploadData(mContext, WhichOne, uploadList, mCallback);
                }
                else {
                    if (uploadList.size() == 0){
                        mCallback.loadComplete();
                    }else {
                        ApiConnection.setSpozTrainingRecords(mContext, uploadList, new ApiConnection.OnSpozTrainingRecordsListener() {
                            @Override
                            public void onRequestSuccess(ArrayList<RankingDate> StastisList, ArrayList<HistoryData> historyDataList) {
                                HistoryDataDB db = new HistoryDataDB(mContext);
                                for (HistoryData historyData : historyDataList) {
                                    historyData.setUpload(true);
                                    db.updateUploadState(historyData);
                                }
                                db.close();
                                mCallback.loadComplete();
                            }

                            @Override
                            public void onRequestFail(String message) {
                                mCallback.onNetworkOrServerFailed();
                            }

                            @Override
                            public void onNetworkOrServerFailed(String message) {
                                mCallback.onNetworkOrServerFailed();
                            }
                        });
                    }
                }

                // Started right after the upload is queued, without waiting for it, so downloaded
                // rows may arrive while uploads are still pending.
                ApiConnection.getWorkoutRecord(mContext, new ApiConnection.OnGetWorkoutRecordListener() {
                    @Override
                    public void onRequestSuccess(ArrayList<HistoryData> historyDataList, String Email) {
                        if (MyVariable.deBugMode) {
                            Log.d(TAG, "下載鍛鍊紀錄成功");
                        }

                        MemberDataDB memberDataDB = new MemberDataDB(mContext);
                        HistoryDataDB historyDataDB = new HistoryDataDB(mContext);
                        for (HistoryData historyData : historyDataList) {

                            // Every downloaded record is given the current member's id and marked
                            // uploaded, so the next sync does not send it back.
                            historyData.setMemberId(memberDataDB.getCurrentMember().getId());
                            historyData.setUpload(true);
                            historyDataDB.insertDataFromServer(historyData);

                        }
                        memberDataDB.close();
                        historyDataDB.close();

                        mCallback.loadComplete();
                    }

                    @Override
                    public void onRequestFail(String message) {

                        if (MyVariable.deBugMode) {
                            Log.d(TAG, "下載鍛鍊紀錄onRequestFail="+message);
                        }

                        mCallback.loadComplete();
                    }

                    @Override
                    public void onNetworkOrServerFailed(String message) {
                        mCallback.onNetworkOrServerFailed();
                    }
                });
                // Closes only the handle used to read pending rows; both listeners open their own.
                historyDataDB.close();

            } else {
                if (MyVariable.deBugMode) {
                    Log.d(TAG, "沒網路！");
                }
                mCallback.onNetworkOrServerFailed();
                return false;
            }
        }
        else {
            if (MyVariable.deBugMode) {
                Log.d(TAG, "未登入鍛鍊紀錄不同步！");
            }
            mCallback.loadComplete();
            return false ;
        }
        return true;
    }

    /**
     * Sends slice number WhichOne of the list and, after each successful reply, calls itself for
     * the next slice, so slices go out strictly one at a time. A slice covers indices from
     * WhichOne times maxUploadCount up to, not including, the next multiple; for WhichOne 2 that
     * is 10 to 14. A refusal or network failure stops the chain with onNetworkOrServerFailed and
     * leaves later slices marked 0, while loadComplete comes only after the last slice.
     */
    private static void uploadData(final Context mContext, final int WhichOne, final ArrayList<HistoryData> historyDataArrayList, final SynchronizeCallback mCallback) {
        ArrayList<HistoryData> list = new ArrayList<>();
        final int i = WhichOne * maxUploadCount;
        final int j = (WhichOne + 1) * maxUploadCount;
        boolean last = true;
        // 每次上傳一組 maxUploadCount 筆
        for (int k = i; k < historyDataArrayList.size(); k++) {
            // Reaching j means this slice is full and more items remain beyond it, so it is not
            // the last. With 11 items, slice 1 stops at k=10 and slice 2 sends index 10. With 15
            // items, slice 2 is sent and its loop ends on the size with last still true.
            if (k == j) {
                last = false;
                break;
            }
            list.add(historyDataArrayList.get(k));
        }
        final boolean isLast = last;

        ApiConnection.setSpozTrainingRecords(mContext, list, new ApiConnection.OnSpozTrainingRecordsListener() {
            @Override
            public void onRequestSuccess(ArrayList<RankingDate> StastisList, ArrayList<HistoryData> historyDataList) {
                HistoryDataDB db = new HistoryDataDB(mContext);
                // Marks the records named in the reply, not the slice that was sent.
                for (HistoryData historyData : historyDataList) {
                    historyData.setUpload(true);
                    db.updateUploadState(historyData);
                }
                db.close();

                if (isLast) {
                    mCallback.loadComplete();
                } else {
                    uploadData(mContext, WhichOne + 1, historyDataArrayList, mCallback);
                }
            }

            @Override
            public void onRequestFail(String message) {
                mCallback.onNetworkOrServerFailed();
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                mCallback.onNetworkOrServerFailed();
            }
        });
    }

    /**
     * Area variant of the history sync: each pending record of a known, non-guest member is sent
     * on its own with setAreaWorkoutRecord, and when the current member is not the guest the area
     * workout records are downloaded and attached by account. Upload successes and refusals never
     * call the callback; only the download or the guest branch calls loadComplete, and any network
     * failure calls onNetworkOrServerFailed. Returns false after a callback when not logged in or
     * offline.
     */
    public static boolean synchronizeAreaHistory(final Context mContext, final SynchronizeCallback mCallback)
    {
        //如果不是登入狀態不必上傳
        LoginDataDB db = new LoginDataDB(mContext);
        Boolean loginState = db.isLogin();
        db.close();

        if (loginState)
        {
            if (getNetworkState(mContext)) {

                HistoryDataDB historyDataDB = new HistoryDataDB(mContext);
                ArrayList<HistoryData> uploadList = historyDataDB.getDataWhere("upload=?", new String[] {"0"});

                MemberDataDB memberDataDB = new MemberDataDB(mContext);

                if (MyVariable.deBugMode) {
                    Log.d(TAG, "1213 有網路同步中");
                }

                for (final HistoryData historyData : uploadList) {

                    MemberData memberData = memberDataDB.getMember(historyData.getMemberId());
                    if (memberData == null)
                    {
                        if (MyVariable.deBugMode) {
                            Log.d(TAG, "0408 訪客的鍛鍊紀錄不上傳！");
                        }
                        continue;
                    }

                    // Records of the account string spoz_guest are never sent and stay marked 0
                    // locally.
                    if (!memberData.getAccount_Encode().equals("spoz_guest")) {

                        ApiConnection.setAreaWorkoutRecord(mContext, historyData, new ApiConnection.OnSetAreaWorkoutRecordListener() {
                            @Override
                            public void onRequestSuccess(String myVideoCode, String myRank, String myInRanking) {

                                if (MyVariable.deBugMode) {
                                    Log.d(TAG, "上傳鍛鍊紀錄成功");
                                }

                                if (MyVariable.deBugMode) {
                                    Log.e(TAG, "myVideoCode:" + myVideoCode);
                                }

                                Intent intent = new Intent();
                                intent.setAction(ACTION);
                                // The three Preferences extras carry the strings the server
                                // returned for this record, for receivers of ACTION.
                                intent.putExtra("PreferencesVideoCode", myVideoCode);
                                intent.putExtra("PreferencesRank", myRank);
                                intent.putExtra("PreferencesInRanking", myInRanking);

                                mContext.sendBroadcast(intent);
                            }

                            // A refusal is only logged; it neither fails nor completes the sync.
                            @Override
                            public void onRequestFail(String message) {

                                if (MyVariable.deBugMode) {
                                    Log.d(TAG, "0408 鍛鍊紀錄onRequestFail" + message);
                                }
                            }

                            @Override
                            public void onNetworkOrServerFailed(String message) {

                                if (MyVariable.deBugMode) {
                                    Log.d(TAG, "0408 onNetworkOrServerFailed" + message);
                                }
                                mCallback.onNetworkOrServerFailed();
                            }
                        });
                    } else if (memberData.getAccount_Encode().equals("spoz_guest")) {

                        if (MyVariable.deBugMode) {
                            Log.d(TAG, "0408 訪客的鍛鍊紀錄不上傳！");
                        }
                    }
                }

                MemberDataDB currentMemberDataDB = new MemberDataDB(mContext);
                // Whether to download is decided by the member currently selected, not by the
                // members of the uploaded records.
                Boolean noGuest =!currentMemberDataDB.getCurrentMember().getAccount_Encode().equals("spoz_guest");
                currentMemberDataDB.close();

                if (noGuest) {


                    if (MyVariable.deBugMode) {
                        Log.d(TAG, "1213 notGuest");
                    }

                    // Runs right after the uploads are queued, without waiting for their replies.
                    ApiConnection.getAreaWorkoutRecord(mContext, null, new ApiConnection.OnGetAreaWorkoutRecordListener() {
                        @Override
                        public void onRequestSuccess(ArrayList<HistoryData> historyDataList, String Account) {
                            if (MyVariable.deBugMode) {
                                Log.d(TAG, "下載鍛鍊紀錄成功");
                            }
                            MemberDataDB memberDataDB = new MemberDataDB(mContext);
                            HistoryDataDB historyDataDB = new HistoryDataDB(mContext);
                            for (HistoryData historyData : historyDataList) {

                                // Each record is attached to the local member id found for the
                                // Account the server returned, then stored as uploaded.
                                historyData.setMemberId(memberDataDB.getMemberId(Account));
                                historyData.setUpload(true);
                                historyDataDB.insertDataFromServer(historyData);

                            }
                            memberDataDB.close();
                            historyDataDB.close();

                            // History screens are refreshed on success and on refusal before
                            // completion is reported.
                            MyVariable.NowActivity.setUpdateHistoryList();

                            mCallback.loadComplete();
                        }

                        @Override
                        public void onRequestFail(String message) {

                            if (MyVariable.deBugMode) {
                                Log.d(TAG, "1213 onRequestFail message=" + message);
                            }

                            if (MyVariable.deBugMode) {
                                Log.d(TAG, "下載鍛鍊紀錄onRequestFail=" + message);
                            }

                            MyVariable.NowActivity.setUpdateHistoryList();
                            mCallback.loadComplete();
                        }

                        @Override
                        public void onNetworkOrServerFailed(String message) {
                            mCallback.onNetworkOrServerFailed();
                        }
                    });
                }
                else {

                    MyVariable.NowActivity.setUpdateHistoryList();

                    mCallback.loadComplete();
                }
                historyDataDB.close();
                memberDataDB.close();
            } else {
                if (MyVariable.deBugMode) {
                    Log.d(TAG, "沒網路！");
                }
                mCallback.onNetworkOrServerFailed();
                return false;
            }
        }
        else {
            if (MyVariable.deBugMode) {
                Log.d(TAG, "未登入鍛鍊紀錄不同步！");
            }

            MyVariable.NowActivity.setUpdateHistoryList();

            mCallback.loadComplete();
            return false ;
        }

        return true;
    }

    /**
     * Personal variant of synchronizeAreaHistory: uploads with setWorkoutRecord and downloads with
     * getWorkoutRecord, attaching records by the Email returned. Under Global.IsTOP or
     * Global.IsOTT, a raised IsLockSynchronizeHistory skips the whole body and returns true
     * without any callback. When the current member is spoz_guest no download runs and no callback
     * is made either.
     */
    public static boolean synchronizeHistory(final Context mContext, final SynchronizeCallback mCallback)
    {
        //如果不是登入狀態不必上傳
        LoginDataDB db = new LoginDataDB(mContext);

        // Only with MyVariable.deBugMode set do these log lines query the login and network state
        // an extra time.
        if (MyVariable.deBugMode) {
            Log.d("測試1210", "synchronizeHistory db.isLogin()="+db.isLogin());
        }


        if (MyVariable.deBugMode) {
            Log.d("測試1210", "synchronizeHistory BaseUtils.isNetworkAvailable(mContext)="+getNetworkState(mContext));
        }

        if (db.isLogin())
        {

            if (getNetworkState(mContext)) {

                HistoryDataDB historyDataDB = new HistoryDataDB(mContext);
                ArrayList<HistoryData> uploadList = historyDataDB.getDataWhere("upload=?", new String[] {"0"});

                MemberDataDB memberDataDB = new MemberDataDB(mContext);
                // As with favourites, the lock matters only when Global.IsTOP or Global.IsOTT is
                // set.
                if (!(Global.IsTOP || Global.IsOTT) || !IsLockSynchronizeHistory)
                {
                    IsLockSynchronizeHistory = true;

                    for (final HistoryData historyData : uploadList) {
                        // As in the area version, a record whose member row was removed stays
                        // unsent.
                        MemberData memberData = memberDataDB.getMember(historyData.getMemberId());
                        if (memberData == null) {
                            continue;
                        }

                        if (!memberData.getAccount_Encode().equals("spoz_guest")) {

                            ApiConnection.setWorkoutRecord(mContext, historyData, new ApiConnection.OnSetWorkoutRecordListener() {
                                @Override
                                public void onRequestSuccess(String myVideoCode, String myRank, String myInRanking) {

                                    if (MyVariable.deBugMode) {
                                        Log.d(TAG, "個人版 上傳鍛鍊紀錄成功");
                                    }

                                    if (MyVariable.deBugMode) {
                                        Log.e(TAG, "myVideoCode:" + myVideoCode);
                                    }

                                    Intent intent = new Intent();
                                    intent.setAction(ACTION);
                                    intent.putExtra("PreferencesVideoCode", myVideoCode);
                                    intent.putExtra("PreferencesRank", myRank);
                                    intent.putExtra("PreferencesInRanking", myInRanking);

                                    mContext.sendBroadcast(intent);
                                }

                                @Override
                                public void onRequestFail(String message) {

                                    if (MyVariable.deBugMode) {
                                        Log.d(TAG, "個人版 鍛鍊紀錄 onRequestFail msg=" + message);
                                    }
                                }

                                @Override
                                public void onNetworkOrServerFailed(String message) {

                                    if (MyVariable.deBugMode) {
                                        Log.d(TAG, "個人版 鍛鍊紀錄 onNetworkOrServerFailed msg=" + message);
                                    }
                                    mCallback.onNetworkOrServerFailed();
                                }
                            });
                        } else if (memberData.getAccount_Encode().equals("spoz_guest")) {

                            if (MyVariable.deBugMode) {
                                Log.d(TAG, "訪客的鍛鍊紀錄不上傳！");
                            }
                        }
                    }
                    // Lowered once every upload is queued, before any of them answers.
                    IsLockSynchronizeHistory = false;

                    MemberDataDB currentMemberDataDB = new MemberDataDB(mContext);
                    Boolean noGuest =!currentMemberDataDB.getCurrentMember().getAccount_Encode().equals("spoz_guest");
                    currentMemberDataDB.close();

                    if (MyVariable.deBugMode) {
                        Log.d("測試1210", "synchronizeHistory notGuest="+noGuest);
                    }
                    if (noGuest)
                    {
                        ApiConnection.getWorkoutRecord(mContext, new ApiConnection.OnGetWorkoutRecordListener() {
                            @Override
                            public void onRequestSuccess(ArrayList<HistoryData> historyDataList, String Email) {
                                if (MyVariable.deBugMode) {
                                    Log.d(TAG, "下載鍛鍊紀錄成功");
                                }
                                MemberDataDB memberDataDB = new MemberDataDB(mContext);
                                HistoryDataDB historyDataDB = new HistoryDataDB(mContext);
                                for (HistoryData historyData : historyDataList) {

                                    // Records are attached to the member found by the Email the
                                    // server returned, not to the current member as in the
                                    // multi-player sync.
                                    historyData.setMemberId(memberDataDB.getMemberIdByEmail(Email));
                                    historyData.setUpload(true);
                                    historyDataDB.insertDataFromServer(historyData);

                                }
                                memberDataDB.close();
                                historyDataDB.close();

                                MyVariable.NowActivity.setUpdateHistoryList();

                                mCallback.loadComplete();
                            }

                            @Override
                            public void onRequestFail(String message) {

                                if (MyVariable.deBugMode) {
                                    Log.d(TAG, "下載鍛鍊紀錄onRequestFail=" + message);
                                }

                                MyVariable.NowActivity.setUpdateHistoryList();

                                mCallback.loadComplete();
                            }

                            @Override
                            public void onNetworkOrServerFailed(String message) {
                                mCallback.onNetworkOrServerFailed();
                            }
                        });
                    }
                    historyDataDB.close();
                    memberDataDB.close();
                }
            } else {
                if (MyVariable.deBugMode) {
                    Log.d(TAG, "沒網路！");
                }
                mCallback.onNetworkOrServerFailed();
                return false;
            }
        }
        else {
            if (MyVariable.deBugMode) {
                Log.d(TAG, "未登入鍛鍊紀錄不同步！");
            }

            MyVariable.NowActivity.setUpdateHistoryList();

            mCallback.loadComplete();
            return false ;
        }

        return true;
    }

    /**
     * Refreshes the current member's income from the server, then asks for the server time and, on
     * onCheckOK, awards due login points through checkLoginScore. Every outcome, whether offline,
     * guest, refusal or network failure, ends in loadComplete; this method never calls
     * onNetworkOrServerFailed.
     */
    public static void synchronizeIncome(final Context mContext, final SynchronizeCallback mCallback)
    {
        if (getNetworkState(mContext)) {
            LoginDataDB loginDataDB = new LoginDataDB(mContext);
            MemberDataDB db = new MemberDataDB(mContext);
            // Guests, found by the account string spoz_guest on the current member, get completion
            // without any request.
            if (loginDataDB.isLogin() && !db.getCurrentMember().getAccount_Encode().equals("spoz_guest")) {
                ApiConnection.getIncome(mContext, db.getCurrentMember(), new ApiConnection.OnGetIncomeListener() {
                    @Override
                    public void onRequestSuccess() {

                        ApiConnection.getSystemTime(mContext, new ApiConnection.OnGetSystemTimeListener() {
                            @Override
                            public void onCheckOK() {

                                if (MyVariable.deBugMode) {
                                    Log.d("0111", "onCheckOK");
                                }


                                // Reached only through onCheckOK after getIncome has answered
                                // successfully; its own uploads run asynchronously, so
                                // loadComplete follows without waiting for them.
                                checkLoginScore(mContext);

                                if (MyVariable.deBugMode) {
                                    Log.d("測試1227", "onCheckOK");
                                }

                                mCallback.loadComplete();
                            }

                            @Override
                            public void onRequestFail(String message) {
                                mCallback.loadComplete();
                            }

                            @Override
                            public void onNetworkOrServerFailed(String message) {
                                mCallback.loadComplete();
                            }
                        });

                    }

                    @Override
                    public void onRequestFail(String message) {
                        mCallback.loadComplete();
                    }

                    @Override
                    public void onNetworkOrServerFailed(String message) {
                        mCallback.loadComplete();
                    }
                });
            }
            else {
                mCallback.loadComplete();
            }
        }
        else {
            mCallback.loadComplete();
        }
    }

    /**
     * Requests the area income of every member stored under the logged-in account, one request
     * each. Each reply calls the callback, so three members give three calls and an account with
     * no members gives none. Offline, not logged in or guest give a single loadComplete; unlike
     * synchronizeIncome, a refusal here is reported as onNetworkOrServerFailed.
     */
    public static void synchronizeAreaIncome(final Context context, final SynchronizeCallback mCallback){
        if (getNetworkState(context)) {
            LoginDataDB loginDataDB = new LoginDataDB(context);
            MemberDataDB db = new MemberDataDB(context);
            if (loginDataDB.isLogin() && !db.getCurrentMember().getAccount_Encode().equals("spoz_guest")) {

                String account = loginDataDB.getData().getAccount_Encode();

                List<MemberData> personList = db.getDataByAccount(account);

                for (final MemberData memberDatas : personList) {

                    ApiConnection.getAreaIncome(context, memberDatas, new ApiConnection.OnGetAreaIncomeListener() {
                        @Override
                        public void onRequestSuccess() {

                            mCallback.loadComplete();
                        }

                        @Override
                        public void onRequestFail(String message) {

                            mCallback.onNetworkOrServerFailed();
                        }

                        @Override
                        public void onNetworkOrServerFailed(String message) {
                            mCallback.onNetworkOrServerFailed();
                        }
                    });
                }
            } else {
                mCallback.loadComplete();
            }
        } else {
            mCallback.loadComplete();
        }
    }

    /**
     * Checks the login rewards in the order many, days, daily and uploads each one that
     * checkIncomeType accepts, with its amount from getIncomeWithIncomeType. All three send the
     * same day count, getContinuousLoginDays plus 1, read once up front. Example: a stored count
     * of 4 with an unbroken streak sends 5, while a broken streak reads 0 and sends 1. Outcomes
     * show only as toasts, and a daily success also stores a local income row.
     */
    public static void checkLoginScore(final Context mContext)
    {
        int getContinuousDays =  getContinuousLoginDays(mContext);

        //多天登入收益
        if (checkIncomeType(mContext, "many","0", 0))
        {
            if (MyVariable.deBugMode) {
                Log.d("測試0102", "活動區間內，連續登入有達成！");
            }
            // Paid amount is the score times the multiple of the many tier chosen by
            // getIncomeWithIncomeType.
            double getManyDayScore = getIncomeWithIncomeType(mContext, "many");

            if (MyVariable.deBugMode) {
                Log.d("測試0102", "連續登入的積分 score="+getManyDayScore);
            }
            // Copied into finals so the listener can format the toast, which shows the day count
            // that was sent rather than the stored one.
            final int manyDay = getContinuousDays;
            final double manyDayScore = getManyDayScore;
            // After the type come the amount, the string 0, the day count and today's date from
            // TimeUtils.
            ApiConnection.setIncome(mContext, "many", String.valueOf(getManyDayScore), "0", String.valueOf(getContinuousDays + 1), TimeUtils.getTodayString(), new ApiConnection.OnSetIncomeListener() {
                @Override
                public void onRequestSuccess() {

                    if (MyVariable.deBugMode) {
                        Log.d("測試0102", "個人版many上傳積分更新成功");
                    }

                    //小吐司
                    Toast.makeText(mContext, mContext.getString(R.string.income_tip2,
                            String.valueOf(manyDay + 1), String.valueOf(manyDayScore)), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRequestFail(String message) {

                    if (MyVariable.deBugMode) {
                        Log.d("測試0102", "個人版many上傳積分更新失敗");
                    }
                }

                @Override
                public void onNetworkOrServerFailed(String message) {

                    if (MyVariable.deBugMode) {
                        Log.d("測試0102", "個人版many上傳積分更新失敗");
                    }
                }
            });
        }


        //連續登入收益
        if (checkIncomeType(mContext, "days", "0", 0)) {
            if (MyVariable.deBugMode) {
                Log.d("測試0102", "days連續登入有達成！");
            }
            double getDaysScore = getIncomeWithIncomeType(mContext, "days");

            if (MyVariable.deBugMode) {
                Log.d("測試0102", "days連續登入的積分 score=" + getDaysScore);
            }

            final int days = getContinuousDays;
            final double daysScore = getDaysScore;
            // Same upload as for many, with the days tier's amount and the same day count.
            ApiConnection.setIncome(mContext, "days", String.valueOf(getDaysScore), "0", String.valueOf(getContinuousDays + 1), TimeUtils.getTodayString(), new ApiConnection.OnSetIncomeListener() {
                @Override
                public void onRequestSuccess() {

                    if (MyVariable.deBugMode) {
                        Log.d("測試0102", "個人版days上傳積分更新成功");
                    }

                    //小吐司
                    Toast.makeText(mContext, mContext.getString(R.string.income_tip3,
                            String.valueOf(days + 1), String.valueOf(daysScore)), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRequestFail(String message) {

                    if (MyVariable.deBugMode) {
                        Log.d("測試0102", "個人版days上傳積分更新失敗");
                    }
                }

                @Override
                public void onNetworkOrServerFailed(String message) {

                    if (MyVariable.deBugMode) {
                        Log.d("測試0102", "個人版days上傳積分更新失敗");
                    }
                }
            });
        }

        //每天登入收益
        if (checkIncomeType(mContext, "daily","0", 0)) {
            if (MyVariable.deBugMode) {
                Log.d("測試0102", "daily登入有達成！");
            }

            double getDailyScore = getIncomeWithIncomeType(mContext, "daily");

            if (MyVariable.deBugMode) {
                Log.d("測試0102", "daily登入的積分 score=" + getDailyScore);
            }

            final double dailyScore = getDailyScore;
            // Daily also sends the day count, although its amount does not depend on it.
            ApiConnection.setIncome(mContext, "daily", String.valueOf(getDailyScore), "0", String.valueOf(getContinuousDays + 1), TimeUtils.getTodayString(), new ApiConnection.OnSetIncomeListener() {
                @Override
                public void onRequestSuccess() {

                    if (MyVariable.deBugMode) {
                        Log.d("測試0102", "個人版daily上傳積分更新成功");
                    }
                    // The day's row that Profile's login-days count reads.
                    MemberDataDB memberDataDB = new MemberDataDB(mContext);
                    // The score is cast to int, dropping any fraction: 2.5 points are stored as 2.
                    memberDataDB.addIncome(memberDataDB.getCurrentMember().getId(), (int) dailyScore, 1, System.currentTimeMillis());
                    memberDataDB.close();

                    //小吐司
                    Toast.makeText(mContext, mContext.getString(R.string.income_tip4, String.valueOf(dailyScore)), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRequestFail(String message) {

                    if (MyVariable.deBugMode) {
                        Log.d("測試0102", "個人版daily上傳積分更新失敗");
                    }
                }

                @Override
                public void onNetworkOrServerFailed(String message) {

                    if (MyVariable.deBugMode) {
                        Log.d("測試0102", "個人版daily上傳積分更新失敗");
                    }
                }
            });
        }
    }

    /**
     * Decides whether the current member may receive the incomeType reward now, from the stored
     * income record, the tiers in IncomeTypeDetailDataDB and the network state. Returns false at
     * once when there is no current member. Every branch also needs a non-guest account and a
     * network, and all but share, sports and new need a stored income record. arg and UploadScore
     * are read only for new.
     */
    public static boolean checkIncomeType(Context mContext, final String incomeType, final String arg, double UploadScore) {
        boolean isUpdate = false;
        MemberIncome memberIncomeData = new MemberIncomeDataDB(mContext).getData();

        MemberData memberData = new MemberDataDB(mContext).getCurrentMember();
        if (memberData == null) {
            return isUpdate;
        }

        String account = memberData.getAccount_Encode();

        IncomeTypeDetailDataDB db = new IncomeTypeDetailDataDB(mContext);
        // Today is compared with stored dates using the pattern yyyy-MM-dd in every branch below.
        String Today = TimeUtils.getTodayString();

        // default shares the days branch in the middle of the switch; share, sports and new still
        // match their own labels, and only an unknown type falls to the days rules.
        switch (incomeType) {
            case "daily":

                if (!account.equals("spoz_guest") && getNetworkState(mContext)) {

                    if (MyVariable.deBugMode) {
                        Log.d("0111", "in daily");
                    }

                    if (memberIncomeData != null) {


                        // An empty stored day means no login was recorded, and that always
                        // qualifies for the daily reward.
                        if (memberIncomeData.getDayTime().length() == 0) {
                            if (MyVariable.deBugMode)
                            {
                                if (MyVariable.deBugMode) {
                                    Log.d("0111", "in memberIncomeData.getDayTime().length()=0");
                                }
                            }
                                isUpdate = true;
                            //刻定沒有登入資料 第一次登入
                        }
                        //轉換日期
                        else{
                            //取得上次登入日期
                            int dayTime = TimeUtils.compareDate(memberIncomeData.getDayTime(), Today, "yyyy-MM-dd");
                            //小於0 才能加分
                            if(dayTime == -1){

                                if (MyVariable.deBugMode)
                                {
                                    if (MyVariable.deBugMode) {
                                        Log.d("0111", "in compareDate memberIncomeData.getDayTime()=" + memberIncomeData.getDayTime() + " today=" + Today);
                                    }
                                }
                                isUpdate = true;

                            }
                        }
                    }
                }
                break;

            case "share":
                    //沒有登入就不能加登入資料
                    if (!account.equals("spoz_guest") && getNetworkState(mContext)) {
                        isUpdate = true;
                    }

                break;

            case "ranking":
                // A member qualifies when any tier's ranking string equals the stored rank as text
                // and the reward is marked not received, and a later tier cannot undo a match.
                // Example: rank 3 matches a tier with ranking 3 but not one with 03.
                List<IncomeTypeDetailData> list = db.getRanking();
                if (!account.equals("spoz_guest") && getNetworkState(mContext)) {
                    if (memberIncomeData != null) {
                        for (IncomeTypeDetailData data : list) {

                            //如果排名等於資料庫排名
                            if (data.getRanking().equals(String.valueOf(memberIncomeData.getRank()))) {

                                //排名相同還有在檢查有沒有領過
                                if (memberIncomeData.getIsReceived() == 0) {
                                    isUpdate = true;
                                }
                            }
                        }
                    }
                }
                break;

            case "many":
                List<IncomeTypeDetailData> list2 = db.getMany();

                if (!account.equals("spoz_guest") && getNetworkState(mContext)) {
                    if (memberIncomeData != null) {
                        for (IncomeTypeDetailData data : list2) {

                            //同時符合活動時間與活動天數
                            if (data.getStartTime().length() > 0 && data.getEndTime().length() > 0 && TimeUtils.isBetween(data.getStartTime(), Today, data.getEndTime(), "yyyy-MM-dd")) {
                                // A many tier needs both dates set, today within its range, and
                                // the next login day equal to its nDay. Example: stored days 6
                                // with a tier of nDay 7 qualifies when the last recorded day is
                                // empty or compares as -1.
                                if (storedDays(memberIncomeData) + 1 == Integer.valueOf(data.getnDay())) {
                                    //小於0 才能加分
                                    if (memberIncomeData.getDayTime().length() == 0) {
                                        //更新了
                                        isUpdate = true;
                                        break;

                                    } else if (TimeUtils.compareDate(memberIncomeData.getDayTime(), Today, "yyyy-MM-dd") == -1) {
                                        //更新了
                                        isUpdate = true;
                                        break;

                                    }
                                }
                            }
                        }
                    }
                }
                break;

            case "days":
            default:
                List<IncomeTypeDetailData> list3 = db.getDays();
                if (!account.equals("spoz_guest") && getNetworkState(mContext)) {
                    if (memberIncomeData != null) {
                        for (IncomeTypeDetailData data : list3) {
                            // The days field of the record, not the continuity that
                            // getContinuousLoginDays checks, picks the tier here.
                            String continuousDays = memberIncomeData.getDays();
                            if (MyVariable.deBugMode) {
                                Log.d("連續天數", "default days="+memberIncomeData.getDays());
                            }

                            if(continuousDays.isEmpty()){
                                //給一個預設值 重要
                                continuousDays = "0";
                            }

                            // Example: a stored 2 gives 3 and matches a tier of 3 continuous days;
                            // an empty value counts as 0, so a first login matches a tier of 1.
                            int days = Integer.valueOf(continuousDays) + 1;

                            if (days == Integer.valueOf(data.getContinuousDays())) {
                                //沒有紀錄時日
                                if (memberIncomeData.getDays().length() == 0) {
                                    //更新了
                                    isUpdate = true;
                                    // This empty test reads the days field, not the day field that
                                    // daily and many test.
                                    break;
                                } else if (TimeUtils.compareDate(memberIncomeData.getDayTime(), Today, "yyyy-MM-dd") == -1) {
                                    //更新了
                                    isUpdate = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                break;

            case "sports":
                if (!account.equals("spoz_guest") && getNetworkState(mContext)) {
                    isUpdate = true;
                }

                break;

            case "new":
                if (!account.equals("spoz_guest") && getNetworkState(mContext)) {

                    HistoryDataDB historyDataDB = new HistoryDataDB(mContext);
                    // Compares against every stored record of the video given in arg; with no
                    // records the result stays false.
                    ArrayList<HistoryData> list4 = historyDataDB.getDataWhere("video_code = ? ", new String[]{arg});

                    for (HistoryData data : list4) {

                        //正式領取要用到的最高分 避免領錯行重要
                        // The session's own record is already stored, so only a stored score
                        // above UploadScore means the best was not beaten.
                        if (UploadScore < data.getResultScore()) {
                            // Example with UploadScore 80: stored 70 and 80 give true, since 70 is
                            // lower and 80 changes nothing; stored 70 and 90 give false as soon as
                            // 90 is met; a single stored 80 gives false.
                            isUpdate = false;
                            break;
                        }
                        if (UploadScore > data.getResultScore()) {
                            isUpdate = true;
                        }
                    }
                }

                break;

        }

        return isUpdate;
    }

    /**
     * Returns score times multiple of the tier chosen for incomeType, or 0 when there is no income
     * record or no tier qualifies. ranking, days and many pick a matching tier, while any other
     * type ends with the values of the last tier in the list, since every pass overwrites them.
     * Example: daily tiers of (10, 1) then (20, 2) pay 40.
     */
    public static double getIncomeWithIncomeType(Context mContext, String incomeType)
    {

        MemberIncome memberIncomeData = new MemberIncomeDataDB(mContext).getData();

        IncomeTypeDetailDataDB incomeTypeDetailDataDB = new IncomeTypeDetailDataDB(mContext);
        List<IncomeTypeDetailData> incomeTypeDetailDataList = incomeTypeDetailDataDB.getDataByIncomeType(incomeType);
        double score = 0 ;
        double multiple = 0 ;


        if(memberIncomeData != null) {

            for (IncomeTypeDetailData data : incomeTypeDetailDataList) {

                if (incomeType.equals("ranking")) {
                    // Unlike checkIncomeType, the ranking is compared as an integer here, so a
                    // tier written 03 matches rank 3.
                    if (Integer.valueOf(data.getRanking()) == memberIncomeData.getRank()) {
                        if (memberIncomeData.getIsReceived() == 0) {
                            score = Double.valueOf(data.getScore());
                            multiple = Double.valueOf(data.getMultiple());
                            break;
                        }
                    }
                } else if (incomeType.equals("days")) {
                    if ((storedDays(memberIncomeData) + 1) == Integer.valueOf(data.getContinuousDays())) {
                        score = Double.valueOf(data.getScore());
                        multiple = Double.valueOf(data.getMultiple());
                        break;
                    }
                } else if (incomeType.equals("many")) {
                    // The tier that the member's days qualify for wins; otherwise the last tier
                    // is paid, as for other types.
                    score = Double.valueOf(data.getScore());
                    multiple = Double.valueOf(data.getMultiple());
                    if (data.getStartTime().length() > 0 && data.getEndTime().length() > 0
                            && TimeUtils.isBetween(data.getStartTime(), TimeUtils.getTodayString(), data.getEndTime(), "yyyy-MM-dd")
                            && storedDays(memberIncomeData) + 1 == Integer.valueOf(data.getnDay())) {
                        break;
                    }
                } else {
                    score = Double.valueOf(data.getScore());
                    multiple = Double.valueOf(data.getMultiple());

                    if (MyVariable.deBugMode) {
                        Log.d("測試0124", "score=" + score);
                    }

                    if (MyVariable.deBugMode) {
                        Log.d("測試0124", "multiple=" + multiple);
                    }
                }
            }
        }

        // With no qualifying tier both factors stay 0, so the result is 0 and the caller uploads
        // the string 0.0.
        double income = score * multiple;

        if (MyVariable.deBugMode) {
            Log.d("測試0124", "income=" + income);
        }

        return  income ;
    }

    /** The stored login-day count; an empty value, as on a first login, counts as 0. */
    private static int storedDays(MemberIncome memberIncome) {
        // Example: an empty value gives 0, so the next login is day 1; a stored 4 gives 4, so the
        // next login is day 5.
        return memberIncome.getDays().isEmpty() ? 0 : Integer.valueOf(memberIncome.getDays());
    }

    //取得目前連續登入的天數
    public static int getContinuousLoginDays(Context mContext){
        // Returns the stored day count only while TimeUtils.isContinuous accepts the stored last
        // day, and 0 otherwise, with no record or with an empty count. Callers add 1 to get the
        // login being rewarded.
        MemberIncome memberIncome = new MemberIncomeDataDB(mContext).getData();
        int days = 0;
        if (memberIncome != null && memberIncome.getDays().length() != 0) {
            if (TimeUtils.isContinuous(memberIncome.getDayTime())) {
                days = Integer.valueOf(memberIncome.getDays());
            }
        }
        return days;
    }

    /**
     * Fetches videos of every type changed after Config's stored timestamp, stores them, records
     * each type's timestamp, asks for picture and feature downloads of every local video and moves
     * Config's timestamp to the largest one seen. InDownloadAllVideo stops a second call while a
     * request is out, and offline calls do nothing. No callback is taken: callers see the result
     * only in Config and the stores.
     */
    public static void getDownloadAllVideo(final Context mContext, final Config config){

        if (getNetworkState(mContext))
        {
            if(InDownloadAllVideo)
            {
                return;
            }

            // A stored 0 is replaced by the local video row count before the request. Example:
            // with 120 rows stored, the request starts from 120.
            if (config.getAllVideoLastUpdateTimesTamp().longValue() == 0L){
                VideoDataDB db =new VideoDataDB(mContext);
                config.setAllVideoLastUpdateTimesTamp(db.getDataCount());
                db.close();
            }
            InDownloadAllVideo = true ;
            // Starts from Config's all-video timestamp, which synchronizeVideoData also moves
            // forward after each type it finishes.
            ApiConnection.getAllDownloadVideo(config.getAllVideoLastUpdateTimesTamp(), new ApiConnection.OnGetAllDownloadVideo() {
                @Override
                public void onRequestSuccess(boolean isUpdate, ArrayList<VideoData> videoDataList) {
                    //正常要確認isUpdate
                    if (isUpdate) {
                        long NowTimeStamp = 0;
                        VideoDataDB db = new VideoDataDB(mContext);

                        GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(mContext);

                        VideoFeatureDB videoFeatureDB = new VideoFeatureDB(mContext);

                        // The loop walks every local video, not only the new ones, and the
                        // _noReturnState calls give back nothing to wait for.
                        if (db.insertMultiplePreDownloadData(videoDataList)){

                            for (VideoData videoData : db.getLocalAllVideoData()) {

                                // Tracks the largest timestamp among all local videos. Example:
                                // stored 30, 45 and 40 leave 45.
                                if (NowTimeStamp < videoData.getTimestamps())
                                {
                                    NowTimeStamp = videoData.getTimestamps();
                                }

                                //全部影片下載全部更新timestamp
                                GroupVideoTimestampData groupVideoTimestampData = new GroupVideoTimestampData();

                                groupVideoTimestampData.setTimesTamps(String.valueOf(videoData.getTimestamps()));
                                groupVideoTimestampData.setVideoType(videoData.getVideoType());

                                // One row per video; insertGroupVideoTimestampData decides how
                                // several videos of one type are stored.
                                groupVideoTimestampDataDB.insertGroupVideoTimestampData(groupVideoTimestampData);


                                db.downloadSpecifyPic_noReturnState(videoData);

                                List<VideoFeature> videoFeatures = videoFeatureDB.getFeatureBy_video_code(videoData.getVideoCode());

                                //逐一下載影片的骨架
                                for (VideoFeature videoFeature : videoFeatures) {
                                    videoFeatureDB.downloadSpecifyFeature_noReturnState(videoFeature);
                                }
                            }
                        }

                        // If the insert reports false the loop is skipped and NowTimeStamp stays
                        // 0, so the stored value becomes 0 and the next call seeds it again from
                        // the row count.
                        config.setAllVideoLastUpdateTimesTamp(NowTimeStamp);
                        // Cleared on every reply path, so a further call can start once any answer
                        // has arrived.
                        InDownloadAllVideo = false;
                    }
                    else {
                        InDownloadAllVideo = false;
                    }
                }

                @Override
                public void onRequestFail(String message) {
                    InDownloadAllVideo = false;
                }

                @Override
                public void onNetworkOrServerFailed(String message) {
                    InDownloadAllVideo = false;
                }
            });
        }
    }

    /**
     * Runnable that synchronizeThirtyCommunity starts on its own thread to pay sports points for a
     * batch of training records. The constructor reads the sports tier and opens a MemberDataDB on
     * the calling thread. run then sends one uploadThirtyAreaIncome per paying record, pauses 800
     * ms after every record and closes that MemberDataDB at the end.
     */
    private static class uploadPoints implements Runnable{

        private Context context ;
        private ArrayList<HistoryData> upload = null ;
        /**
         * Both default to 1 when no sports tier is stored, so a record then pays its own score.
         */
        private float score , multiple ;
        /**
         * Opened in the constructor and closed when run finishes.
         */
        private MemberDataDB memberDataDB = null;


        public uploadPoints(Context context, ArrayList<HistoryData> upload) {
            this.context = context;
            this.upload = upload;

            // Read once per batch, so every record of the batch uses the same tier even if the
            // stored tier changes while the thread runs.
            IncomeTypeDetailData data = new IncomeTypeDetailDataDB(context).getSports();
            if(data != null) {
                score = Float.valueOf(data.getScore());
                multiple = Float.valueOf(data.getMultiple());
            }else {
                score = 1;
                multiple = 1;
            }

            memberDataDB =new MemberDataDB(context);
        }

        @Override
        public void run() {

            for (HistoryData historyData : upload) {
                long memberId = historyData.getMemberId();

                MemberData memberData = memberDataDB.getMember(memberId);

                //取結算代幣：另一項指標--score 取多少分以內可以領代幣
                float income_coin = score * multiple * historyData.getScore();


                //避免NoData的部分領運動積分&上傳有問題
                if (historyData.getScore() != 0 && historyData.getCalories_f() != 0) {
                    // Null listener: the reply is not seen, so a failed payment is not retried
                    // here.
                    ApiConnection.uploadThirtyAreaIncome(context, "sports", String.valueOf(income_coin), "0", memberData, "", "", null);
                }

                try {
                    // The pause follows every record, including skipped ones and the last.
                    // Example: 5 records keep the thread busy for about 4 seconds.
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    // An interrupt only prints the trace; the loop goes on with the next record.
                    e.printStackTrace();
                }

            }

            memberDataDB.close();
        }
    }

    static Timer timer;
    static ExecutorService mExecutor;
    /**
     * downloadTask is reset to 0 at the start of every synchronizeVideoData call.
     */
    public static int downloadTask, downloadTask0, downloadTask1, downloadTask2;
    /**
     * downloadFailed1 is raised by Task each time a picture download reports failure.
     */
    static int downloadFailed1, downloadFailed2, downloadFailed3;
    static boolean videoTask, videoPicTask, videofeatureTask;

    /**
     * Runnable that downloads the pictures of one video type through downloadAllVideoTypePic,
     * ignoring progress and completion and counting failures in the shared static downloadFailed1.
     * run does not call the stored mCallback.
     */
    private static class Task implements Runnable {

        VideoDataDB videoDataDB;
        SynchronizeCallback mCallback;
        private String videoType;

        private Task(VideoDataDB videoDataDB, String videoType, SynchronizeCallback mCallback) {
            this.videoDataDB = videoDataDB;
            this.videoType = videoType;
            this.mCallback = mCallback;
        }


        @Override
        public void run() {
            videoDataDB.downloadAllVideoTypePic(videoType, new VideoDataDB.DownloadCallback() {
                @Override
                public void loadProgress(int percent) {
                }

                @Override
                public void loadComplete() {
                }

                @Override
                public void onDownloadFailed() {
                    downloadFailed1++;
                }
            });
        }
    }

    /**
     * Holder that bundles the store, type, callback, timer and executor of one download task; it
     * has no behaviour of its own.
     */
    private static class MyTaskParams {
        VideoDataDB videoDataDB;
        SynchronizeCallback mCallback;
        ExecutorService mExecutor;
        String videoType;
        Timer timer;

        MyTaskParams(VideoDataDB videoDataDB, String videoType, SynchronizeCallback mCallback, Timer timer, ExecutorService mExecutor) {
            this.videoDataDB = videoDataDB;
            this.videoType = videoType;
            this.mCallback = mCallback;
            this.timer = timer;
            this.mExecutor = mExecutor;
        }
    }


    /**
     * Result interface of the sync methods. Which outcome maps to which method differs by method:
     * some report server refusals as loadComplete and others as onNetworkOrServerFailed, and
     * several can call back more than once or not at all, as noted on each method.
     */
    public interface SynchronizeCallback {
        void loadComplete();

        void onNetworkOrServerFailed();
    }
}
