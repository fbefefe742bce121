/*
 * Loads the current member's AI training schedule and reports the result through local broadcasts.
 * A request looks up the current member, publishes its encoded member code in Global, and asks for
 * all training days. If that yields no daily entries, it posts the member's health passport once
 * and asks again. Listeners receive loadComplete or onRequestFail in the states extra of a
 * broadcast whose action is TAG. nowMemberData and mHealthPassportPosted hold per-request state
 * shared by the chained callbacks.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CheckCoursesIntentService extends IntentService {

    private String TAG = "CheckCoursesIntentService";
    private LocalBroadcastManager mLocalBroadcastManager;
    private MemberData nowMemberData;
    private ExecutorService mExecutor;
    /**
     * Volatile, so a value written in one callback thread is seen by a callback running on
     * another.
     */
    private volatile boolean mHealthPassportPosted;

    public CheckCoursesIntentService() {
        super("CheckCoursesIntentService");
    }

    @Override
    public void onCreate() {
        if(MyVariable.deBugMode)
            Log.d(TAG,"onCreate");
        super.onCreate();
        init();
    }

    private void init() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // One pool per service instance, sized to the processor count reported at creation.
        mExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    }

    private void sendBroadcast(String states){
        try {
            if (MyVariable.deBugMode)
                Log.d(TAG, "sendBroadcast states=" + states);
            Intent intent = new Intent();
            intent.putExtra("states", states);
            intent.setAction(TAG);
            mLocalBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(MyVariable.deBugMode)
            Log.d(TAG,"onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onStart(Intent intent, int startId) {

        if(MyVariable.deBugMode)
            Log.d(TAG,"onStart");
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if(MyVariable.deBugMode)
            Log.d(TAG,"onBind");
        return super.onBind(intent);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
        if(MyVariable.deBugMode)
            Log.d(TAG,"setIntentRedelivery");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        MemberDataDB mMemberDataDB = new MemberDataDB(this);
        MemberData member_data = mMemberDataDB.getCurrentMember();
        // With no current member, loadComplete is still broadcast and no request is made.
        if(member_data == null){
            sendBroadcast("loadComplete");
            return;
        }
        nowMemberData = member_data;
        // Stored before the first request; getAiTrainingItem and setCallHealthPassport read
        // nowMemberData, not this value.
        Global.memberCode_ = nowMemberData.getMemberCode_Encode();

        mMemberDataDB.close();
        // Reset for each intent, so each request may post the health passport once.
        mHealthPassportPosted = false;
        getAiTrainingItem();
    }

    private void getAiTrainingItem() {
        ApiConnection.get_ai_training_day("all", true, new ApiConnection.OnGetAiTrainingDay() {
            @Override
            public void onRequestSuccess() {
                // Zero daily entries starts the health passport post, and its success calls this
                // method again; the post is made once per request, so a second zero completes loading.
                if(Parameter.getMaxDailyData() == 0 && !mHealthPassportPosted){
                    mHealthPassportPosted = true;
                    setCallHealthPassport();
                }
                else
                    sendBroadcast("loadComplete");
            }

            @Override
            public void onRequestFail(String code) {
                // Both failure kinds map to the same onRequestFail status.
                sendBroadcast("onRequestFail");
            }

            @Override
            public void onNetworkOrServerFailed(String failed) {
                sendBroadcast("onRequestFail");
            }
        });
    }

    private void setCallHealthPassport() {
        // Community builds send the Base64 form of the area member id; other builds send the plain
        // member id.
        String search_stuff_code =  Global.IsCommunity ? Global.getBase64(nowMemberData.getArea_Member_Id()) : nowMemberData.getMemberId();
        ApiConnection.healthPost(search_stuff_code, new ApiConnection.OnHealthPassport() {
            @Override
            public void onRequestSuccess() {
                // After a successful post the training fetch is repeated; a failed post ends the
                // chain with onRequestFail.
                getAiTrainingItem();
            }
            @Override
            public void onRequestFail(String code) {
                sendBroadcast("onRequestFail");
            }
        });
    }
}
