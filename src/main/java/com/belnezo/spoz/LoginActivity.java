/*
 * Decides at startup whether the user must log in, then opens the first working screen. initParam
 * picks one path: skip straight on for one build type, show a web login page when not logged in
 * and online, send the user to Wi-Fi settings when offline with nothing stored, or reuse the
 * stored login, first syncing members in community course builds. The web page ends by redirecting
 * to a URL with the app's own prefix, carrying credentials as JSON. saveLoginData stores them
 * before the member fetch or the menu. goMenuPage chooses the next activity from settings and the
 * stored login, then finishes this one.
 */
package com.belnezo.spoz;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.SpozBeforeBillingDB;
import com.belnezo.spoz.db.TopicAreaDB;
import com.belnezo.spoz.helper.ProgressBarHelper;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.ContractInspection;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.service.DailySyncIntentService;
import com.belnezo.spoz.service.UploadCSVFilesIntentService;
import com.belnezo.spoz.view.CustomWebView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    /**
     * Request code for the Wi-Fi settings screen, matched in onActivityResult.
     */
    private final int GO_TO_SETTINGS_Wifi =927;
    /**
     * Read from the FirstOpen extra. When false and a personal login is stored, goMenuPage opens
     * the sport goal screen.
     */
    private boolean IsFirstOpenSPOZ=false;

    @BindView(R.id.web)
    CustomWebView webView;

    @BindView(R.id.bg_iv)
    ImageView bgIv;

    /**
     * Set when the user backs out of the loading dialog, after which page-finished events are
     * ignored.
     */
    private boolean isCancelLoading;
    private LoginDataDB loginDataDB;
    private Config config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_web);
        // Binding must come before initParam, which uses webView and bgIv.
        ButterKnife.bind(this);
        setPageName(BaseActivity.pageName.LoginActivity);
        // Closed in onDestroy, and also closed by the Wi-Fi alert and reopened on return from
        // settings.
        loginDataDB = new LoginDataDB(getApplicationContext());
        initParam();
    }
    @Override
    protected void initParam(){
        IsFirstOpenSPOZ=getIntent().getBooleanExtra("FirstOpen",false);
        // A DELETE extra starts the upload service with its delete flag before anything else
        // happens.
        if(getIntent().getBooleanExtra("DELETE",false)){
            Intent intent = new Intent(LoginActivity.this, UploadCSVFilesIntentService.class);
            intent.putExtra("DELETE", true);
            startService(intent);
        }
        TopicAreaDB topicAreaDB=new TopicAreaDB(LoginActivity.this);

        // Any stored topics set IsFirstOpenApp to 1. Only the offline, not-logged-in case reads
        // it.
        int topicSize=topicAreaDB.getAllTopicSize().size();
        int IsFirstOpenApp=0;
        if(topicSize>0)IsFirstOpenApp=1;
        topicAreaDB.close();

        config=Config.getInstance(LoginActivity.this);
        if(MyVariable.deBugMode) Log.d("1213","loginAct initParam");
        // Build type 2 never shows the login page.
        if(Global.spoz_type==2){
            goMenuPage();
        }
        else if (loginDataDB.notLogin() && BaseApplication.isNetworkConnected){
            setWebView();

            if (Global.IsCommunity30)
            {
                new MemberDataDB(LoginActivity.this).setPrimaryKeyReturnZero();
            }

            config.setLAST_LOADING_MAIN("");
        }
        else if (loginDataDB.notLogin() && !BaseApplication.isNetworkConnected && IsFirstOpenApp==0){
            MyAlert.showCommonOneOptionsAlert(LoginActivity.this, getString(R.string.errorMessage), "請連接您的網路，無網路時無法登入"
                    , getString(R.string.ok),
                    Gravity.CENTER,new MyAlert.OnDialogClickListener(){

                        @Override
                        public void onDialogClick(View view, boolean isOk) {

                            loginDataDB.close();
                            Intent goWIFIsettings=new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivityForResult(goWIFIsettings,GO_TO_SETTINGS_Wifi);
                        }
                    });
        }
        else{
            // When the daily task is not open, this run is marked as a first app open.
            if(!Parameter.IsOpenDailyTask())MyVariable.isFirstOpenApp=true;

            LoginData loginData = loginDataDB.getData();
            Global.communityName="";
            if(loginData!=null){
                String name=loginData.getName_Decode();
                MemberDataDB memberDataDB=new MemberDataDB(LoginActivity.this);
                MemberData currentMember=memberDataDB.getCurrentMember();
                if(currentMember!=null)Global.memberCode_=currentMember.getMemberCode_Encode();


                // In community course builds, the web view is hidden and members are synced by
                // timestamp. Success, failure and network error all end in goMenuPage, so a failed
                // sync never blocks entry.
                if(Global.IsCommunity && MyVariable.IsCourse){
                    webView.setVisibility(View.GONE);
                    bgIv.setVisibility(View.VISIBLE);
                    MyVariable.setStartingRun("會員同步中",false,false,LoginActivity.this);
                    ApiConnection.getReplyTimestamps(loginData.getAccount_Encode(), loginData.getTimeStamp(), new ApiConnection.OnReplyTimestampsListener() {

                        @Override
                        public void onRequestSuccess(String state, String msg , ArrayList<MemberData> memberDatas) {
                            MyVariable.setCompletingRun();
                            // A null member list is skipped rather than inserted.
                            if(memberDatas!=null)memberDataDB.insertMultipleData(memberDatas);
                            goMenuPage();
                        }

                        @Override
                        public void onRequestFail(String message) {
                            MyVariable.setCompletingRun();
                            goMenuPage();
                        }

                        @Override
                        public void onNetworkOrServerFailed(String message) {
                            MyVariable.setCompletingRun();
                            goMenuPage();
                        }
                    });

                }else{
                    goMenuPage();
                }
            }
            else{
                goMenuPage();
            }
        }
    }

    /**
     * The login URL is built from the API base, a fixed 0, the current time and the app language.
     */
    private void setWebView() {
        String lang = BaseApplication.language;
        String currentTime =  Global.DATE_TIME_FORMAT.format(Calendar.getInstance().getTime());
        String url = getString(R.string.api_url) + "/spoz/app/index/spoz/" + "0" + "/" + currentTime + "/" + lang;
        if(MyVariable.deBugMode) Log.d("測試1207", "LoginActivity url=" + url);
        if(MyVariable.deBugMode) Log.d("測試1207", ApiEncrypt.decryptData("WfNgW+PC3RCa+eqtLulHrA=="));

        // Backing out of the dialog dismisses it, flags the load as cancelled and leaves the
        // activity.
        Dialog dialog = ProgressBarHelper.showProgressDialog(LoginActivity.this, new ProgressBarHelper.OnBackPressedListener() {
            @Override
            public void onBackPressedCancel(Dialog dialog) {
                ProgressBarHelper.dismissProgressDialog(dialog);
                isCancelLoading = true;
                onBackPressed();
            }
        });
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After a cancel, even a credential redirect is no longer handled.
                if(isCancelLoading)return ;
                ProgressBarHelper.dismissProgressDialog(dialog);
                // the login page redirects to the app scheme carrying the credentials
                if (url.startsWith("com.dalrito")) {
                    // Decoding turns the escaped JSON after ?data= back into parsable text.
                    url = Uri.decode(url);
                    LoginData loginData = saveLoginData(url);
                    config.setLAST_LOADING_MAIN("");
                    // Personal builds fetch the member before moving on; community builds go
                    // straight to the menu.
                    if (!Global.IsCommunity)
                        getPersonalMember(loginData);
                    else {
                        webView.setVisibility(View.INVISIBLE);
                        goMenuPage();
                    }

                }
            }
        });
    }

    /**
     * Null login data, from a failed parse or an empty email, goes to the menu without a fetch.
     * Each failure goes to showMemberFailed, so this repeats until it succeeds.
     */
    private void getPersonalMember(LoginData loginData){
        if(loginData==null){
            goMenuPage();
            return ;
        }
        ApiConnection.getMember(LoginActivity.this, loginData, new ApiConnection.OnGetMemberListener() {

            @Override
            public void onRequestSuccess() {
                webView.setVisibility(View.INVISIBLE);
                goMenuPage();
            }

            @Override
            public void onRequestFail(String message) {
                showMemberFailed(loginData, message);
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                showMemberFailed(loginData, message);
            }
        });
    }

    // A failed member request is asked again only when the user taps the alert's button.
    private void showMemberFailed(final LoginData loginData, String message){
        MyAlert.showCommonOneOptionsAlert(LoginActivity.this, getString(R.string.errorMessage), message
                , getString(R.string.ok),
                Gravity.CENTER,new MyAlert.OnDialogClickListener(){

                    @Override
                    public void onDialogClick(View view, boolean isOk) {
                        getPersonalMember(loginData);
                    }
                });
    }

    /**
     * The system time is stored first, whether or not parsing succeeds. Everything after ?data= is
     * parsed: for a URL ending ?data={"data":{...}}, value is {"data":{...}}. Any exception, such
     * as a missing key, is caught and leaves the result null.
     */
    private LoginData saveLoginData(String url){
        long systemMilliseconds = ContractInspection.getSystemMilliseconds();
        config.setPREFERENCES_MILLISECONDS(systemMilliseconds);
        LoginData loginData = null;
        try {
            if (MyVariable.deBugMode) Log.d("========", "value = " + url);
            String value = url.substring(url.indexOf("?data=") + 6, url.length());

            JSONObject jsonObject = new JSONObject(value).getJSONObject("data");//個人版


            if (MyVariable.deBugMode) Log.d("測試ID", "個人版");

            if (MyVariable.deBugMode)
                Log.d("測試ID", "個人版 jsonObject=" + jsonObject);
            // An empty email stores nothing and returns null.
            if (!jsonObject.getString("email").equals("")) {
                loginData = new LoginData(jsonObject.getString("email"),
                        jsonObject.getString("password"),
                        jsonObject.getString("name"),
                        jsonObject.getString("member_id"), "");
                loginDataDB.insertData(loginData);

                config.setLAST_LOADING_MAIN("");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginData;
    }


    private void goMenuPage(){

        // A set flag is consumed by one call, which returns without navigating; the next call
        // proceeds.
        if(Parameter.isAccountNotSame) {
            Parameter.isAccountNotSame = false;
            return;
        }

        if(MyVariable.deBugMode) Log.w("LuLu", "Is Open DailyTask:" + Parameter.IsOpenDailyTask());

        // Simplified style opens the favorites screen, ahead of every other rule.
        if(config.getSimplifyStyle()){
            BaseActivity.CanGoBackPage=true;
            BaseActivity.IsOpenDrawerLayout=false;
            startActivity(new Intent(LoginActivity.this, FavoriteActivity.class));
            finish();
        }
        else if(Parameter.IsOpenDailyTask()){
            Intent intent=new Intent(LoginActivity.this, TopicMenuActivity.class);
            intent.putExtra("FIRST_OPEN",true);
            intent.putExtra("IsCourse",true);
            startActivity(intent);
            finish();
        }
        else {
            boolean showSportGoal=false;
            boolean isAccUse=false;
            // A fresh database handle, since the old one may have been closed by the Wi-Fi alert.
            loginDataDB = new LoginDataDB(LoginActivity.this);
            // In personal builds, a stored login sets the account, requests its billing contract
            // and offers offline courses. The sport goal screen is shown only when this is not a
            // first open.
            if(!Global.IsCommunity){
                LoginData data = loginDataDB.getData();
                if (data == null){
                    Global.account_ = null;
                }else{
                    Global.account_ = data.getAccount_Encode();
                    if(MyVariable.deBugMode) Log.d("0409","acc:"+Global.account_);
                    SpozBeforeBillingDB billingDB = new SpozBeforeBillingDB(LoginActivity.this);
                    ApiConnection.getBilling_Contract(Global.account_, billingDB,null);
                    isAccUse=true;
                    if(!IsFirstOpenSPOZ){
                        showSportGoal=true;
                    }
                    askDownloadOfflineCourse();
                }
            }else{
                // Both branches take the account from the stored login, so the current member does
                // not change the result.
                LoginData data = loginDataDB.getData();
                if(new MemberDataDB(LoginActivity.this).getCurrentMember()!=null){
                    Global.account_=data!=null?data.getAccount_Encode():null;
                    if(MyVariable.deBugMode) Log.d("0409","acc:"+Global.account_);
                }else{
                    Global.account_=data!=null?data.getAccount_Encode():null;
                    if(MyVariable.deBugMode) Log.d("0409","acc:"+Global.account_);
                }
                askDownloadOfflineCourse();
                isAccUse=true;
            }
            // Training days are requested whenever an account path was taken above.
            if(isAccUse)ApiConnection.get_ai_training_day("all", true, null);


            // The sport goal path also starts the daily sync service and marks the app as used.
            if(showSportGoal){
                startService(new Intent(LoginActivity.this, DailySyncIntentService.class));
                config.setIsFirstUseApp(false);
                Intent intent=new Intent(LoginActivity.this, ProfileActivity.class);
                intent.putExtra("SPORT_GOAL",true);
                startActivity(intent);
                finish();
            }
            else{
                Intent intent=new Intent(LoginActivity.this, TopicMenuActivity.class);
                intent.putExtra("FIRST_OPEN",true);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loginDataDB.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from Wi-Fi settings reopens the database closed by the alert and reruns
        // initParam, which checks the network again.
        if(requestCode==GO_TO_SETTINGS_Wifi) {//reload login when return apps

            loginDataDB = new LoginDataDB(getApplicationContext());
            initParam();
        }

    }
}
