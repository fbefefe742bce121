package com.belnezo.spoz;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.library.GoogleToken;
import com.belnezo.spoz.library.MyVariable;

import net.openid.appauth.AuthorizationResponse;

/**
 * Google sign-in step of the Play purchase. SpozBillingActivity2 sends the user here (NEW_TASK,
 * extra "TopicCode") while no GoogleToken exists ("判斷TokenKit 還有沒有時間"). This page creates
 * the GoogleToken and runs its AppAuth sign-in; once GoogleToken reports the account through
 * setUpdateAccount, it returns to SpozBillingActivity2 with the same topic, which then finds the
 * token and carries on with its own checks. Nothing is bought or unlocked here. Giving up the
 * sign-in returns to the topic menu.
 */
public class TokenKitActivity extends BaseActivity {

    /** Request code GoogleToken.setBuildAuthorizationService uses for the sign-in activity. */
    private static final int RC_AUTH = 1005;

    private GoogleToken googleToken;
    /**
     * Never null after initParam; a missing extra becomes "".
     */
    private String topicCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_kit_screen);
        setPageName(pageName.OnlineBuyActivity);
        MyVariable.NowActivity = this;

        initParam();
    }

    @Override
    protected void initParam() {
        CanGoBackPage = true;
        topicCode = getIntent().getStringExtra("TopicCode");
        if (topicCode == null)
            topicCode = "";
        // Set statically before the GoogleToken is created.
        GoogleToken.setTopicCode(topicCode);

        findViewById(R.id.token_kit_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGiveUpGoogleLogin();
            }
        });

        googleToken = new GoogleToken(this);
        // Created in onCreate, so the onStart, onResume and onStop calls below always have it.
        googleToken.setInit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set again on every start, since a page opened in between may have taken it.
        MyVariable.NowActivity = this;
        googleToken.setOnStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        googleToken.setOnResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        googleToken.setOnStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored here.
        if (requestCode == RC_AUTH) {
            // Null data, for example when the sign-in screen is backed out of, counts as giving
            // up.
            if (data != null) {
                googleToken.handleResultAuthorization(AuthorizationResponse.fromIntent(data));
            } else {
                setGiveUpGoogleLogin();
            }
        }
    }

    @Override
    public void setUpdateAccount(Account account) {
        // A null account is ignored and the page stays open.
        if (account == null)
            return;
        Intent intent = new Intent(this, SpozBillingActivity2.class);
        // The same topic goes back, so SpozBillingActivity2 carries on with it.
        intent.putExtra("TopicCode", topicCode);
        startActivity(intent);
        finish();
    }

    @Override
    public void setGiveUpGoogleLogin() {
        MyVariable.setCompletingRun();
        startActivity(new Intent(this, TopicMenuActivity.class));
        finish();
    }

    @Override
    public void setBackPageClick() {
        // Back acts like cancel: it returns to the topic menu, not to the billing page.
        setGiveUpGoogleLogin();
    }
}
