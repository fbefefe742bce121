/*
 * Runs the app's OAuth sign-in through AppAuth and keeps an access token and the signed-in account
 * available to the rest of the app. setInit either restores a saved AuthState and refreshes the
 * token, or launches the authorization request. The callback intent reaches checkIntent, which
 * exchanges the authorization code for tokens and stores them in Config and SharedPreferences. Two
 * seconds later it looks up the account email from the ID token. The access token, account and
 * topic code live in static fields that other classes read through static getters, and
 * getTokenFunction returns the most recently built instance. The activity must call setOnStart,
 * setOnResume and setOnStop so the restrictions receiver is registered and removed in step with
 * its lifecycle.
 */
package com.belnezo.spoz.library;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.belnezo.spoz.R;

import java.io.IOException;
import java.util.ArrayList;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleToken
{
    public static final String LOG_TAG = "LULU_SHOW";
    private Context mContext;
    private Config config;
    /**
     * Overwritten by each constructor call, so it always points at the most recently built
     * instance.
     */
    private static GoogleToken tokenFunction;
    /**
     * Empty until a token exchange or refresh succeeds, or until setRefreshToken reuses the stored
     * token. getGooglePlayOrderState falls back to Config while it is still empty.
     */
    private static String myAccessToken = "";
    protected String mLoginHint;
    /**
     * Static, so a later instance sees the receiver an earlier one registered.
     * registerRestrictionsReceiver registers only while it is null, and setOnStop clears it.
     */
    private static BroadcastReceiver mRestrictionsReceiver;
    private static final String LOGIN_HINT = "login_hint";
    AuthState mAuthState;
    private static String TopicCode ="";
    /**
     * Once set, getUserAccount returns at once instead of looking up the ID token again.
     */
    private static Account myAccount;
    private static final String SHARED_PREFERENCES_NAME = "AuthStatePreference";
    private static final String AUTH_STATE = "AUTH_STATE";
    /**
     * Extra put on a handled callback intent, so checkIntent never exchanges the same
     * authorization response twice.
     */
    private static final String USED_INTENT = "USED_INTENT";
    /**
     * Request code under which the authorization activity's result comes back to the current
     * activity.
     */
    private int RC_AUTH = 1005;

    public static void setTopicCode(String newTopicCode ) {
        TopicCode = newTopicCode ;
    }
    public static String getTopicCode() {
        return TopicCode;
    }

    public GoogleToken(Context context) {
        tokenFunction=this;
        this.mContext = context;
        config = Config.getInstance(context);
    }
    private ArrayList<Purchase> needAskState = new ArrayList<Purchase>();

    public static String getMyAccessToken() {
        return myAccessToken;
    }
    public static Account getMyAccount() {
        return myAccount;
    }

    public static GoogleToken getTokenFunction() {
        return tokenFunction;
    }
    public void setNeedAskState( ArrayList<Purchase> needAskState )
    {
        this.needAskState=needAskState;
    }
    public ArrayList<Purchase> getNeedAskState( )
    {
        return needAskState;
    }

    /**
     * Set by getRefreshTokenInBackground and never cleared in this class. While true,
     * setRefreshToken updates the stored token silently and skips the progress indicator, the
     * account update and the retries.
     */
    private boolean IsServiceInBackground =false;
    public void setInit()
    {
        // Shows the progress indicator; the authorization or refresh path dismisses it later.
        MyVariable.setStartingRun("取得資料中",false,false, MyVariable.NowActivity);
        // enablePostAuthorizationFlows runs first. It refreshes when a saved AuthState is
        // authorized, and otherwise may already start authorization and set the lock, so the
        // second check keeps the request from starting twice.
        if( !enablePostAuthorizationFlows() && !IsLockBuildAuthorization ) {
            IsLockBuildAuthorization=true;
            setBuildAuthorizationService();
        }
        getAppRestrictions();
    }
    public void setBuildAuthorizationService( )
    {
        // Dismisses the progress indicator before handing off to the authorization activity.
        MyVariable.setCompletingRun();
        AuthorizationServiceConfiguration serviceConfiguration =
            new AuthorizationServiceConfiguration(
                Uri.parse("https://accounts.google.com/o/oauth2/v2/auth"),
                Uri.parse("https://www.googleapis.com/oauth2/v4/token")
            );
        AuthorizationService authorizationService = new AuthorizationService(mContext);
        Uri redirectUrl = Uri.parse( "com.dalrito.spoz:/oauth2callback" );
        // Asks for an authorization code rather than a token; handleAuthorizationResponse later
        // exchanges that code for tokens.
        AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
            serviceConfiguration,
            "YOUR_CLIENT_ID.apps.googleusercontent.com",
            net.openid.appauth.ResponseTypeValues.CODE,
            redirectUrl
        );
        // Besides the identity scopes, asks for the Play Developer API scope needed by the
        // subscription lookup in getGooglePlayOrderState.
        builder.setScope("openid email profile https://www.googleapis.com/auth/androidpublisher");
        Intent homeIntent = authorizationService.getAuthorizationRequestIntent(builder.build());
        MyVariable.NowActivity.startActivityForResult(homeIntent, RC_AUTH);
    }

    private boolean IsLockBuildAuthorization =false;
    /**
     * Treats a stored expiry of 0 as having nothing to refresh; any other value, past or future,
     * returns true.
     */
    public static boolean canGetRefreshToken( Config config )
    {
        if( config.getExpires_in() == 0  )
            return false;
        else
            return true;
    }
    public void getRefreshTokenInBackground( )
    {
        IsServiceInBackground =true;
        setRefreshToken();
    }
    private String TAG ="InAppBilling";
    /**
     * Config's expiry is a wall-clock time in milliseconds. Once that time has passed, the stored
     * refresh token is posted to the token endpoint; before that, the stored access token is
     * reused.
     */
    private void setRefreshToken( )
    {
        long now = System.currentTimeMillis();
        long needUpdate = config.getExpires_in();
        // An expiry of 0 is always in the past, so a call made before any refresh has stored an
        // expiry always refreshes.
        if( now >= needUpdate  )
        {
            String uri = "https://www.googleapis.com/oauth2/v4/token";
            new AsyncTask<String,Void,JSONObject>() {
                @Override
                protected JSONObject doInBackground(String...uri) {

                    String result = "";
                    OkHttpClient httpClient = new OkHttpClient();
                    // Form fields for the refresh_token grant; the refresh token comes from
                    // Config, where the code exchange wrote it.
                    RequestBody requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("client_id", "YOUR_CLIENT_ID.apps.googleusercontent.com")
                            .addFormDataPart("redirect_uri", "urn:ietf:wg:oauth:2.0:oob")
                            .addFormDataPart("grant_type", "refresh_token")
                            .addFormDataPart("refresh_token", config.getRefreshToken() )
                            .build();
                    Request request = new Request.Builder()
                            .header("Authorization", "Bearer " +config.getAuthorization_AccessToken() )
                            .post(requestBody)
                            .url(uri[0])
                            .build();
                    try {
                        Response response = httpClient.newCall(request).execute();
                        result = response.body().string();
                        JSONObject jsonObj = new JSONObject(result);
                        return jsonObj;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Any JSON or I/O failure returns null, which onPostExecute handles as a
                    // failed refresh.
                    return null;
                }
                @Override
                protected void onPostExecute(JSONObject jsonObj) {

                    if( jsonObj == null ) {
                        // Only a foreground refresh retries through getRefreshFail; a background
                        // refresh gives up silently.
                        if( !IsServiceInBackground ) {
                            MyVariable.setCompletingRun();
                            getRefreshFail();
                        }
                        return;
                    }

                    if( MyVariable.deBugMode )
                        Log.d(LOG_TAG,jsonObj.toString());

                    try {
                        long now = System.currentTimeMillis();
                        myAccessToken = jsonObj.getString("access_token");
                        long expires_in = jsonObj.getLong("expires_in");
                        // expires_in is in seconds. For example, 3600 becomes 3,600,000 ms, so a
                        // refresh at time T stores T + 3,600,000 as the next deadline.
                        long needUpdate =expires_in*1000;
                        // If scope or token_type is missing, getString throws and the whole
                        // response is handled as a failed refresh.
                        String scope = jsonObj.getString("scope");
                        String token_type = jsonObj.getString("token_type");

                        // Stores the new deadline and the new access token before the activity
                        // hears about the account.
                        config.setRefresh_token(now + needUpdate,
                            myAccessToken
                        );
                        if( !IsServiceInBackground ) {
                            MyVariable.setCompletingRun();
                            // No account is reported until getUserAccount has stored an account
                            // name.
                            if (!TextUtils.isEmpty(config.getAccountName())) {
                                myAccount = new Account(config.getAccountName(), "com.google");
                                MyVariable.NowActivity.setUpdateAccount(myAccount);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if( !IsServiceInBackground ) {
                            MyVariable.setCompletingRun();
                            getRefreshFail();
                        }
                    }
                }
            }.execute(uri);
        }
        else
        {
            Log.d(TAG,"now: "+now+ "  needUpdate:" +needUpdate);
            if( !IsServiceInBackground ) {
                MyVariable.setCompletingRun();
                // The token in Config is still within its deadline, so it is reused without a
                // network call.
                myAccessToken = config.getAccessToken();
                // As in the refresh path, the activity is only told about an account once an
                // account name has been stored.
                if (!TextUtils.isEmpty(config.getAccountName())) {
                    myAccount = new Account(config.getAccountName(), "com.google");
                    MyVariable.NowActivity.setUpdateAccount(myAccount);
                }
            }
        }
    }
    private int refreshFailCount =0;
    /**
     * Retries setRefreshToken after two seconds. The counter is checked before it is incremented,
     * so counts 0, 1 and 2 each retry, and the fourth failure reports a null account and resets
     * the count to 0.
     */
    private void getRefreshFail()
    {
        if( refreshFailCount >= 3)
        {
            MyVariable.NowActivity.setUpdateAccount(null);
            refreshFailCount =0;
        }
        else
        {
            refreshFailCount++;
            // The Handler binds to the calling thread's looper, which here is the main thread,
            // because onPostExecute calls this method.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                public void run() {
                    setRefreshToken();
                }
            };
            handler.postDelayed(runnable,2000);
        }
    }
    //驗證訂單
    public void getGooglePlayOrderState( String productID, String token ) {
        String accessToken = GoogleToken.getMyAccessToken();
        String packageName = "com.dalrito.spoz";
        final String url = "https://www.googleapis.com/androidpublisher/v3/applications/"+"packageName"+"/purchases/subscriptions/"
          +"subscriptionId"+"/tokens/"+"token"
          +"?packageName="+packageName +"&subscriptionId="+productID + "&token="+token;

        Log.d("LULU_SHOW","hasAccessToken:"+ !TextUtils.isEmpty(accessToken));
        new AsyncTask<String,Void, JSONObject>()
        {
            @Override
            protected JSONObject doInBackground(String... uri) {

                OkHttpClient okHttpClient = new OkHttpClient();
                String getmAccessToken = accessToken;
                // Falls back to the token stored in Config when no exchange or refresh in this
                // process has set the static token.
                if( getmAccessToken.contentEquals("") )
                {
                    getmAccessToken = config.getAccessToken();
                }
                Request request = new Request.Builder()
                    .header("Authorization", "Bearer " + getmAccessToken )
                    .url(url)
                    .build();
                try {
                    Response response = okHttpClient.newCall(request).execute();
                    String buff = response.body().string();
                    JSONObject jsonObj = new JSONObject(buff);
                    return jsonObj;
                } catch (Exception e) {
                }
                return null;
            }
            @Override
            protected void onPostExecute(JSONObject jsonObj) {

                if (MyVariable.deBugMode)
                    Log.d("LULU_SHOW", jsonObj.toString()  );
            }
        }.execute(url);
    }
    /**
     * Runs only while no account is known. The HTTP call runs in doInBackground. Reading the
     * email, clearing the AuthState's refresh flag, and updating Config and the activity all
     * happen on the main thread in onPostExecute.
     */
    public void getUserAccount(String idToken, AuthState authState )
    {
        final String url_;

        // Looks up the claims of the ID token; its email becomes the account
        if (myAccount != null)
            return;
        url_ = "https://oauth2.googleapis.com/tokeninfo?id_token="+idToken;

        if (MyVariable.deBugMode)
            Log.i(LOG_TAG, String.format(("UserAccount url: %s"), url_));

        AsyncTask<String, Void, JSONObject> task = new AsyncTask<String, Void, JSONObject>()
        {

            @Override
            protected JSONObject doInBackground(String... uri)
            {

                OkHttpClient okHttpClient = new OkHttpClient();
                Request request = new Request.Builder()
                    .url(url_)
                    .build();
                try
                {

                    Response response = okHttpClient.newCall(request).execute();
                    String jsonBody = response.body().string();

                    if (MyVariable.deBugMode)
                        Log.i(LOG_TAG, String.format("User Info Response %s", jsonBody));

                    JSONObject userInfo = new JSONObject(jsonBody);
                    return userInfo;
                }
                catch (Exception e)
                {
                    if (MyVariable.deBugMode)
                        Log.w(LOG_TAG, e);
                }
                return null;
            }
            @Override
            protected void onPostExecute(JSONObject userInfo)
            {
                // A null result from a network or parse failure is dropped, with no retry and no
                // change to the progress indicator.
                if (userInfo != null)
                {

                    String email;
                    try
                    {
                        email = userInfo.getString("email");
                        authState.setNeedsTokenRefresh(false);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        // A reply without an email field goes here; getRefreshTokenFail chooses
                        // between refreshing and restarting authorization.
                        getRefreshTokenFail( userInfo,authState );
                        return;
                    }
                    MyVariable.setCompletingRun();

                    // The account name is saved in Config, which is what lets setRefreshToken
                    // report the account on later runs.
                    myAccount = new Account( email, "com.google");
                    config.setAccountName( myAccount.name );
                    MyVariable.NowActivity.setUpdateAccount( myAccount );
                }
            }
        };
        task.execute(url_);
    }
    /**
     * Uses its own counter, separate from refreshFailCount. The first three calls increment it,
     * and only an invalid_token error flags the AuthState and runs setRefreshToken. The fourth
     * call restarts authorization and resets the count. A reply with no error field is only
     * printed.
     */
    private void getRefreshTokenFail( JSONObject userInfo,AuthState authState )
    {
        try {
            String error = userInfo.getString("error");
            if( failCount >= 3)
            {
                setBuildAuthorizationService();
                failCount =0;
            }
            else
            {
                failCount++;
                if( error.contentEquals("invalid_token") ) {
                    authState.setNeedsTokenRefresh(true);
                    // setRefreshToken posts to the token endpoint only when the stored expiry has
                    // passed; otherwise it reuses the stored access token.
                    setRefreshToken();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private int failCount =0;
    /**
     * Counts checkIntent calls whose intent has no action. From the third such call on, the
     * activity is told to give up on login.
     */
    private int actionNullCount =0;
    public void setOnStart()
    {
        checkIntent(MyVariable.NowActivity.getIntent());
    }
    /**
     * Rereads restrictions in case they changed while paused, then listens for changes; setOnStop
     * undoes the registration.
     */
    public void setOnResume()
    {
        getAppRestrictions();
        registerRestrictionsReceiver();
    }

    public void setOnStop()
    {
        // The null check and reset let setOnStop run repeatedly and let the next setOnResume
        // register again.
        if (mRestrictionsReceiver != null) {
            mContext.unregisterReceiver(mRestrictionsReceiver);
            mRestrictionsReceiver = null;
        }
    }

    public void checkIntent( Intent intent )
    {
        if (intent != null)
        {
            AuthStateManager authStateManager = AuthStateManager.getInstance(MyVariable.NowActivity);
            // These logs show only whether each token is present, never its value.
            Log.d("LuLu_","isAuthorized " +authStateManager.getCurrent().isAuthorized() );
            Log.d("LuLu_","hasAccessToken "+ (authStateManager.getCurrent().getAccessToken() != null) );
            Log.d("LuLu_","hasRefreshToken "+ (authStateManager.getCurrent().getRefreshToken() != null) );
            Log.d("LuLu_","Scope "+ authStateManager.getCurrent().getScope() );
            Log.d("LuLu_","hasIdToken "+ (authStateManager.getCurrent().getIdToken() != null) );

            String action = intent.getAction();
            if (action == null) {
                actionNullCount++;
                if( actionNullCount > 2 )
                    MyVariable.NowActivity.setGiveUpGoogleLogin();
                return;
            }
            switch (action)
            {
                case "com.google.codelabs.appauth.HANDLE_AUTHORIZATION_RESPONSE":
                    // getIntent returns the same intent object on each setOnStart, so the marker
                    // extra stops a single-use authorization code from being exchanged a second
                    // time.
                    if (!intent.hasExtra(USED_INTENT)) {
                        handleAuthorizationResponse(intent);
                        intent.putExtra(USED_INTENT, true);
                    }
                    break;
                default:
                    // do nothing
            }
        }
    }

    /**
     * Exchanges the code in a response it is given and updates the AuthState held by
     * AuthStateManager, not a new one; after that, the storing steps match
     * handleAuthorizationResponse.
     */
    public void handleResultAuthorization( final AuthorizationResponse authorizationResponse )
    {
        AuthStateManager authStateManager = AuthStateManager.getInstance(MyVariable.NowActivity);

        if( MyVariable.deBugMode )
            Log.d("LULU_","AuthState RefreshToken:"+ authStateManager.getCurrent().getRefreshToken() );

        if( authorizationResponse != null )
        {
            AuthorizationService authorizationService = new AuthorizationService(mContext);
            authorizationService.performTokenRequest(
                authorizationResponse.createTokenExchangeRequest(),
                new AuthorizationService.TokenResponseCallback() {
                    @Override
                    public void onTokenRequestCompleted(
                        TokenResponse tokenResponse,
                        AuthorizationException authorizationException)
                    {
                        // A failed exchange is only logged in debug mode: no retry, no message to
                        // the user, and the progress indicator is left as is.
                        if (authorizationException != null)
                        {
                            if (MyVariable.deBugMode)
                                Log.w(LOG_TAG, "Token Exchange failed", authorizationException);
                        }
                        else
                        {
                            if (tokenResponse != null)
                            {
                                authStateManager.getCurrent().update(tokenResponse,authorizationException);
                                // persistAuthState also calls enablePostAuthorizationFlows, which
                                // reads the saved state back and runs setRefreshToken at once,
                                // before the Config writes below.
                                persistAuthState( authStateManager.getCurrent() );
                                if( MyVariable.deBugMode ) {
                                    Log.d("LULU_", "refreshToken:" + tokenResponse.refreshToken);
                                    Log.d("LULU_", "scope:" + tokenResponse.scope);
                                    Log.d("LULU_", "tokenType:" + tokenResponse.tokenType);
                                    Log.d("LULU_", "accessTokenExpirationTime:" + tokenResponse.accessTokenExpirationTime);
                                    Log.i(LOG_TAG, String.format("Token Response [ Access Token: %s, ID Token: %s ]",
                                        tokenResponse.accessToken, tokenResponse.idToken));
                                }
                                // Both the token that setRefreshToken sends in its Authorization
                                // header and the plain access token receive the new value.
                                config.setAuthorization_AccessToken( tokenResponse.accessToken );
                                config.setAccessToken(tokenResponse.accessToken);
                                config.setIdToken(tokenResponse.idToken);
                                config.setRefreshToken(tokenResponse.refreshToken);

                                myAccessToken = tokenResponse.accessToken;

                                // getUserAccount runs two seconds later, posted to the looper of
                                // the thread running this callback.
                                Handler handler = new Handler();
                                Runnable runnable = new Runnable() {
                                    public void run() {
                                        getUserAccount(tokenResponse.idToken, authStateManager.getCurrent());
                                    }
                                };
                                handler.postDelayed(runnable,2000);
                            }
                        }

                    }
                });
        }
    }
    /**
     * Builds a fresh AuthState from the callback intent's response or error and exchanges the
     * authorization code for tokens. It then follows the same storing steps as
     * handleResultAuthorization, using that new state.
     */
    private void handleAuthorizationResponse (Intent intent)
    {
        // fromIntent returns null when the intent carries an error instead of a response. The
        // debug logging below only runs when a response is present.
        AuthorizationResponse authorizationResponse = AuthorizationResponse.fromIntent(intent);

        if( MyVariable.deBugMode && authorizationResponse != null ) {
            Log.d("LULU_", "accessToken:" + authorizationResponse.accessToken);
            Log.d("LULU_", "authorizationCode:" + authorizationResponse.authorizationCode);
            Log.d("LULU_", "idToken:" + authorizationResponse.idToken);
            Log.d("LULU_", "scope:" + authorizationResponse.scope);
            Log.d("LULU_", "state:" + authorizationResponse.state);
            Log.d("LULU_", "tokenType:" + authorizationResponse.tokenType);
            Log.d("LULU_", "accessTokenExpirationTime:" + authorizationResponse.accessTokenExpirationTime);
        }

        AuthorizationException error = AuthorizationException.fromIntent(intent);
        // An error-only intent still yields an AuthState, but with no response the exchange below
        // is skipped and nothing further happens.
        final AuthState authState = new AuthState(authorizationResponse, error);

        if( MyVariable.deBugMode )
            Log.d("LULU_","AuthState RefreshToken:"+ authState.getRefreshToken() );

        if (authorizationResponse != null)
        {
            AuthorizationService authorizationService = new AuthorizationService(mContext);
            authorizationService.performTokenRequest(
                authorizationResponse.createTokenExchangeRequest(),
                new AuthorizationService.TokenResponseCallback()
                {
                    @Override
                    public void onTokenRequestCompleted(TokenResponse tokenResponse, AuthorizationException authorizationException)
                    {
                        if (authorizationException != null)
                        {
                            if (MyVariable.deBugMode)
                                Log.w(LOG_TAG, "Token Exchange failed", authorizationException);
                        }
                        else
                        {
                            if (tokenResponse != null)
                            {
                                authState.update(tokenResponse, authorizationException);
                                persistAuthState( authState );

                                if( MyVariable.deBugMode ) {
                                    Log.d("LULU_", "refreshToken:" + tokenResponse.refreshToken);
                                    Log.d("LULU_", "scope:" + tokenResponse.scope);
                                    Log.d("LULU_", "tokenType:" + tokenResponse.tokenType);
                                    Log.d("LULU_", "accessTokenExpirationTime:" + tokenResponse.accessTokenExpirationTime);
                                    Log.i(LOG_TAG, String.format("Token Response [ Access Token: %s, ID Token: %s ]",
                                        tokenResponse.accessToken, tokenResponse.idToken));
                                }
                                config.setAuthorization_AccessToken( tokenResponse.accessToken );
                                config.setAccessToken(tokenResponse.accessToken);
                                config.setIdToken(tokenResponse.idToken);
                                config.setRefreshToken(tokenResponse.refreshToken);

                                myAccessToken = tokenResponse.accessToken;

                                Handler handler = new Handler();
                                Runnable runnable = new Runnable() {
                                    public void run() {
                                        getUserAccount(tokenResponse.idToken, authState);
                                    }
                                };
                                handler.postDelayed(runnable,2000);

                            }
                        }

                    }
                });
        }
    }
    //以上Token相關

    //以下Token相關
    private void persistAuthState(AuthState authState)
    {
        // commit writes synchronously, so restoreAuthState in the following
        // enablePostAuthorizationFlows call reads the new JSON.
        mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(AUTH_STATE, authState.jsonSerialize().toString())
            .commit();
        // Checking again right after saving starts the refresh path when the new state is
        // authorized; if it is not and the lock is clear, authorization is launched.
        enablePostAuthorizationFlows();
    }
    /**
     * Returns null for a missing, empty or unparsable saved state, and callers treat null as not
     * signed in.
     */
    private AuthState restoreAuthState() {
        String jsonString = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getString(AUTH_STATE, null);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return AuthState.jsonDeserialize(jsonString);
            } catch (JSONException jsonException) {
            }
        }
        return null;
    }
    /**
     * Caches the restored state in mAuthState and returns true when it started the refresh path.
     * On false it may have launched authorization, but only once, because the lock is never
     * cleared in this class.
     */
    public boolean enablePostAuthorizationFlows()
    {
        mAuthState = restoreAuthState();
        if (mAuthState != null && mAuthState.isAuthorized())
        {
            Log.d(TAG, "hasAccessToken:"+(mAuthState.getAccessToken() != null)+" hasRefreshToken:"+(mAuthState.getRefreshToken() != null) );
            setRefreshToken();
            return true;
        }
        else
        {
            if( !IsLockBuildAuthorization ){
                IsLockBuildAuthorization=true;
                setBuildAuthorizationService();
            }
        }
        return false;
    }
    //以上Token相關
    public void getAppRestrictions()
    {
        // Reads the managed-configuration restrictions. An empty bundle leaves mLoginHint
        // unchanged.
        RestrictionsManager restrictionsManager =
            (RestrictionsManager) mContext.getSystemService(Context.RESTRICTIONS_SERVICE);

        Bundle appRestrictions = restrictionsManager.getApplicationRestrictions();

        // while restrictions are pending only tell the user, otherwise read the login hint
        if (!appRestrictions.isEmpty())
        {
            boolean restrictionsPending = appRestrictions.getBoolean("restrictions_pending");

            if (!restrictionsPending)
            {
                // Null when the bundle has no login_hint key; getLoginHint returns whatever was
                // last read here.
                mLoginHint = appRestrictions.getString(LOGIN_HINT);
            }
            else
            {
                Toast.makeText(mContext,R.string.restrictions_pending_block_user,Toast.LENGTH_LONG)
                    .show();
            }
        }
    }
    /**
     * Because the field is static, at most one receiver is registered across instances. Each
     * restrictions-changed broadcast rereads the login hint.
     */
    private void registerRestrictionsReceiver()
    {
        if (mRestrictionsReceiver == null)
        {
            IntentFilter restrictionsFilter =
                new IntentFilter(android.content.Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
            mRestrictionsReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // get and apply the new restrictions
                    getAppRestrictions();
                }
            };
            mContext.registerReceiver(mRestrictionsReceiver, restrictionsFilter);
        }
    }
    public String getLoginHint()
    {
        return mLoginHint;
    }
}
