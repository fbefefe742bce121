/*
 * Uploads locally added member records, then pulls the account's member list from the server into
 * SQLite. onHandleIntent sends ApiConnection.addMemberInfo for each row whose ins_upload is not
 * "1". If any were sent and "MandatoryUpdate" is false it stops; otherwise it fetches a server
 * timestamp and downloads members when it differs from the stored one. Offline, it reports
 * "noNetwork" or "noNetworkButOK" from the local login and group tables. Every outcome goes
 * through sendBroadcast, which reads the per-intent needBroadcast field, also from callbacks.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.GroupListDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.BaseUtils;

public class SyncAreaMemberIntentService extends IntentService {
    private String TAG = "SyncAreaMemberIntentService";
    private boolean needBroadcast = false;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Sleeps three seconds on whichever thread runs it, then reports "noNetworkButOK" through
     * sendBroadcast.
     */
    private Runnable delaySec = new Runnable() {
        public void run() {

            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            setNoWifi();
        }

        private void setNoWifi() {
            sendBroadcast("noNetworkButOK");
        }
    };

    public SyncAreaMemberIntentService() {
        super("SyncAreaMember");
    }

    @Override
    public void onCreate() {
        if (MyVariable.deBugMode) Log.d(TAG, "onCreate");
        super.onCreate();

        init();

        if (MyVariable.deBugMode) {
            Log.d("PPGO", "SyncAreaMemberIntentService onCreate");
        }

    }

    private void init() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    private void sendBroadcast(String states) {
        // In background mode the states value is dropped and the follow-up services are started
        // instead, so every path that ends here, whether success, failure or "notLogin", starts
        // them.
        if (!needBroadcast) {
            setBackgroundRun();
        } else {
            try {
                if (MyVariable.deBugMode) Log.d(TAG, "sendBroadcast states=" + states);
                Intent mIntent = new Intent();
                mIntent.putExtra("states", states);
                mIntent.setAction(TAG);
                mLocalBroadcastManager.sendBroadcast(mIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Starts SyncAreaIncomeIntentService and CheckMemberContractIntentService with "UPDATE" false
     * so they also run without broadcasting; SyncAreaIncomeIntentService then starts
     * CheckAreaRankScoreIntentService in turn. BLEGroupBindIntentService is added only when
     * Global.IsCommunity30 is set.
     */
    private void setBackgroundRun() {
        Intent i = new Intent(this, SyncAreaIncomeIntentService.class);
        i.putExtra("UPDATE", false);
        startService(i);

        i = new Intent(this, CheckMemberContractIntentService.class);
        i.putExtra("UPDATE", false);
        startService(i);

        if (Global.IsCommunity30) {
            i = new Intent(this, BLEGroupBindIntentService.class);
            startService(i);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (MyVariable.deBugMode) Log.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId) {
        if (MyVariable.deBugMode) Log.d(TAG, "onStart");
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (MyVariable.deBugMode) Log.d(TAG, "onBind");
        return super.onBind(intent);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
        if (MyVariable.deBugMode) Log.d(TAG, "setIntentRedelivery");
    }

    public boolean getNetworkState() {
        boolean haveInternet;
        haveInternet = BaseUtils.isNetworkAvailable(this);
        if (Global.IsTOP) {
            haveInternet = true;
        }
        return haveInternet;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        needBroadcast = intent.getBooleanExtra("UPDATE", true);
        // True only when the caller passes "MandatoryUpdate"; it forces the download even after
        // uploads and even when the server timestamp matches.
        final boolean FORCE_UPDATE = intent.getBooleanExtra("MandatoryUpdate", false);
        // Counts rows sent for upload in this intent; a nonzero count decides whether the download
        // step is skipped.
        int u = 0;
        if (getNetworkState()) {

            MemberDataDB mMemberDataDB = new MemberDataDB(this);
            // Rows whose ins_upload is not "1" have not yet been accepted by the server; each gets
            // its own request.
            for (final MemberData data : mMemberDataDB.getDatasWhere("ins_upload != ?", new String[]{"1"})) {
                if (MyVariable.deBugMode) {
                    Log.d("測試1213", "synchronizeAreaMember data=" + data.getName_Decode() + " isCurrent=" + data.getCurrent());

                }
                ApiConnection.addMemberInfo(this, data, new ApiConnection.OnAddMemberInfoListener() {

                    @Override
                    public void onRequestSuccess(String account, String areaCode, String msg) {
                        // On success the server-assigned account and member code are written back
                        // and ins_upload becomes "1", so the row is not selected on the next run.
                        // Failures only log, leaving the row to be selected again by a later
                        // intent.
                        MemberDataDB memberDataDB = new MemberDataDB(SyncAreaMemberIntentService.this);
                        data.setAccount(account);
                        data.setMemberCode(areaCode);
                        data.setInsUpload("1");
                        memberDataDB.updateDataByID(data);
                    }

                    @Override
                    public void onRequestFail(String error) {
                        if (MyVariable.deBugMode) {
                            Log.d(TAG, "上傳使用者資料失敗" + error);
                        }
                    }

                    @Override
                    public void onNetworkOrServerFailed(String vaule) {
                        if (MyVariable.deBugMode) {
                            Log.d(TAG, "上傳使用者資料失敗" + vaule);
                        }
                    }
                });
                u++;
            }

            // Example: two pending rows and no "MandatoryUpdate" give u = 2, so "loadComplete" is
            // sent and no member download happens in this intent; with zero pending rows or a
            // forced update the download path runs.
            if (u != 0 && !FORCE_UPDATE) {
                sendBroadcast("loadComplete");
                if (MyVariable.deBugMode) {
                    Log.d(TAG, "不需同步社區");
                }
            } else {
                if (MyVariable.deBugMode) {
                    Log.d(TAG, "會員資料上傳完成");
                }

                final LoginDataDB mLoginDataDB = new LoginDataDB(this);

                // A logged-out user gets "notLogin" and no request.
                if (mLoginDataDB.isLogin()) {
                    final LoginData data = mLoginDataDB.getData();
                    final String currentTimeStamp = data.getTimeStamp();
                    // With an empty stored timestamp, getReplyTime is asked first and
                    // getAreaMember fetches the members in a second call; otherwise
                    // getReplyTimestamps returns the timestamp and the member list together.
                    if (currentTimeStamp.contentEquals("")) {

                        ApiConnection.getReplyTime(data, new ApiConnection.OnReplyTimeListener() {

                            @Override
                            public void onRequestSuccess(String getTimestamps,
                                                         String actNo) {
                                // Here the stored value is empty, so any reply other than an empty
                                // string or "0" starts the download; a reply of "0" reports
                                // "loadComplete" without fetching.
                                if (!currentTimeStamp.equals(getTimestamps) && !getTimestamps.equals("0")) {
                                    if (MyVariable.deBugMode) {
                                        Log.d(TAG, "原有timeStamp=" + currentTimeStamp + " 新的timeStamp=" + getTimestamps + " 更新使用者資料!");
                                    }
                                    ApiConnection.getAreaMember(
                                            SyncAreaMemberIntentService.this,
                                            data, new ApiConnection.OnGetAreaMemberListener() {

                                                @Override
                                                public void onRequestSuccess(
                                                        ArrayList<MemberData> array, JSONArray ja) {

                                                    LoginDataDB mLoginDataDB = new LoginDataDB(SyncAreaMemberIntentService.this);
                                                    if (Parameter.NeedCommunityName) {
                                                        // NeedCommunityName is a shared static flag cleared
                                                        // on first use, so only one successful sync writes
                                                        // the community name, taken from the first member's
                                                        // area name; it is cleared even when the list is
                                                        // empty.
                                                        Parameter.NeedCommunityName = false;
                                                        if (array.size() > 0) {
                                                            mLoginDataDB.updateCommunityName(array.get(0).getAreaName_Encode());
                                                        }
                                                    }

                                                    MemberDataDB mMemberDataDB = new MemberDataDB(SyncAreaMemberIntentService.this);
                                                    mMemberDataDB.insertMultipleData(array);
                                                    // Called after the insert so the default current
                                                    // member is chosen from the freshly stored rows.
                                                    mMemberDataDB.setDefultCurrent();

                                                    // Pairs array entries with ja entries by index, so
                                                    // both must be in the same order; an entry with bad
                                                    // or missing member_status JSON is skipped without
                                                    // stopping the loop.
                                                    for (int k = 0; k < array.size(); k++) {
                                                        try {
                                                            JSONObject jo = ja.getJSONObject(k);
                                                            JSONObject ms = jo.getJSONObject("member_status");
                                                            array.get(k).setMember_status(ms.toString());
                                                            mMemberDataDB.setMemberStatus(jo.getString("member_code"), ms.toString());
                                                        } catch (JSONException e) {

                                                        }
                                                    }

                                                    mMemberDataDB.close();
                                                    if (MyVariable.deBugMode) {
                                                        Log.d(TAG, "會員資料存入SQLite完成");
                                                    }

                                                    // The timestamp is stored only after the members are
                                                    // saved, so a failed download leaves the old value
                                                    // and the next run asks again.
                                                    mLoginDataDB.upDateTimeStamp(getTimestamps);
                                                    sendBroadcast("loadComplete");
                                                }

                                                @Override
                                                public void onNetworkOrServerFailed(
                                                        String vaule) {
                                                    if (MyVariable.deBugMode) {
                                                        Log.d(TAG, "synchronizeAreaMember 會員資料存入SQLite失敗 onNetworkOrServerFailed " + vaule);
                                                    }
                                                    // Download failures report "loadComplete", the same
                                                    // state as success.
                                                    sendBroadcast("loadComplete");
                                                }

                                                @Override
                                                public void onRequestFail(String error) {
                                                    if (MyVariable.deBugMode) {
                                                        Log.d(TAG, "synchronizeAreaMember 會員資料存入SQLite失敗 onRequestFail" + error);
                                                    }
                                                    sendBroadcast("loadComplete");
                                                }
                                            });
                                } else {
                                    sendBroadcast("loadComplete");
                                    if (MyVariable.deBugMode) {
                                        Log.d(TAG, "synchronizeAreaMember 會員資料Timestamp已存在不用再次寫入");
                                    }
                                }
                            }

                            @Override
                            public void onNetworkOrServerFailed(
                                    String vaule) {
                                if (MyVariable.deBugMode) {
                                    Log.d(TAG, "getReplyTime" + " 同步社區onNetworkOrServerFailed");
                                }
                                sendBroadcast("loadComplete");
                            }

                            @Override
                            public void onRequestFail(String error) {
                                if (MyVariable.deBugMode) {
                                    Log.d(TAG, "getReplyTime" + " 同步社區onRequestFail");
                                }
                                sendBroadcast("loadComplete");
                            }
                        });
                    } else {


                        // A forced update sends "0" as the known timestamp; currentTimeStamp was
                        // captured before this, so the comparison below still uses the original
                        // stored value.
                        if (FORCE_UPDATE) data.setTimeStamp("0");

                        ApiConnection.getReplyTimestamps(data.getAccount_Encode(), data.getTimeStamp(), new ApiConnection.OnReplyTimestampsListener() {

                            @Override
                            public void onRequestSuccess(String timestamps, String actNo, ArrayList<MemberData> array) {
                                // Parsed as (changed and not "0") or FORCE_UPDATE, so a forced
                                // update saves whatever list arrives even when the timestamp
                                // matches.
                                if (!currentTimeStamp.equals(timestamps) && !timestamps.equals("0") || FORCE_UPDATE) {

                                    if (Parameter.NeedCommunityName) {
                                        Parameter.NeedCommunityName = false;
                                        if (array != null && array.size() > 0) {
                                            String areaName = array.get(0).getAreaName_Encode();
                                            mLoginDataDB.updateCommunityName(areaName);
                                        }
                                    }

                                    // A null list leaves both the members and the stored timestamp
                                    // untouched; on this path the timestamp is written before the
                                    // insert, unlike the getAreaMember path.
                                    if (array != null) {
                                        mLoginDataDB.upDateTimeStamp(timestamps);
                                        MemberDataDB memberDataDB = new MemberDataDB(SyncAreaMemberIntentService.this);
                                        memberDataDB.insertMultipleData(array);
                                        memberDataDB.setDefultCurrent();
                                    }
                                }
                                mLoginDataDB.close();
                                if (MyVariable.deBugMode) {
                                    Log.d(TAG, "synchronizeAreaMember 會員資料Timestamp已存在不用再次寫入");
                                }
                                // Sent on every success path whether or not anything was saved.
                                sendBroadcast("loadComplete");
                            }

                            // Failures here still send "loadComplete", so listeners get a
                            // completion state from this path.
                            @Override
                            public void onRequestFail(String error) {
                                sendBroadcast("loadComplete");
                            }

                            @Override
                            public void onNetworkOrServerFailed(String vaule) {
                                sendBroadcast("loadComplete");
                            }
                        });

                    }

                } else {
                    sendBroadcast("notLogin");
                }
            }

        } else {


            LoginDataDB mLoginDataDB = new LoginDataDB(getApplicationContext());
            GroupListDataDB mGroupListDataDB = new GroupListDataDB(getApplicationContext());

            // "noNetwork" is sent when there is no login or when any group list row is returned by
            // getNoPictureData or getNoDetailPictureData; otherwise "noNetworkButOK" is sent.
            if (mLoginDataDB.notLogin() || mGroupListDataDB.getNoPictureData().size() > 0 || mGroupListDataDB.getNoDetailPictureData().size() > 0) {
                sendBroadcast("noNetwork");
            } else {
                sendBroadcast("noNetworkButOK");
            }
        }
    }

    @Override
    public void onDestroy() {
        if (MyVariable.deBugMode) Log.d(TAG, "onDestroy");
        super.onDestroy();
    }
}
