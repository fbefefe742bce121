/*
 * Builds one of three URLs from the launch extras, sets the matching title and page name, and
 * loads the URL into the CustomWebView. The back button and back key both go through
 * setBackPageClick, which steps back through the web view's own history first and closes the page
 * only when no earlier entry remains.
 */
package com.belnezo.spoz;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belnezo.spoz.api.ApiConstant;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.view.CustomWebView;

/**
 * Web page chosen by the int extra "PAGE": 1 the ranking of the int extra "videoCode", 2 the
 * latest news, 3 the instructions. Every caller checks Global.wifiConnectedToHost before
 * starting this page, so it does not check again.
 */
public class CommonWebViewActivity extends BaseActivity {

    /**
     * These are the values of the "PAGE" extra; any other value, or no extra at all, falls through
     * to the news page.
     */
    public static final int PAGE_RANKING = 1;
    public static final int PAGE_NEWS = 2;
    public static final int PAGE_INSTRUCTIONS = 3;

    private CustomWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_screen);

        initParam();
    }

    @Override
    protected void initParam() {
        CanGoBackPage = true;
        webView = findViewById(R.id.web_screen_view);
        TextView titleTv = findViewById(R.id.web_screen_title_tv);
        findViewById(R.id.web_screen_back_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackPageClick();
            }
        });

        // Because the default is PAGE_NEWS, a missing extra and an unknown value such as 7 both
        // reach the default branch and load the news URL for the current language.
        int page = getIntent().getIntExtra("PAGE", PAGE_NEWS);
        String lang = BaseApplication.language;
        String url;
        switch (page) {
            case PAGE_RANKING:
                setPageName(pageName.LeaderboardActivity);
                titleTv.setText(R.string.View_Ranking);
                // A missing "videoCode" gives 0, so the ranking path then ends in "/0/" followed
                // by the language.
                int videoCode = getIntent().getIntExtra("videoCode", 0);
                // member_training_video/{member code}/{video code}/{language}, like the other
                // member pages (member_daily_task/{member code}/{language}).
                url = getString(R.string.api_url) + ApiConstant.WEB_RANKINGS
                        + ApiEncrypt.decryptData(Global.memberCode_) + "/" + videoCode + "/" + lang;
                break;
            case PAGE_INSTRUCTIONS:
                setPageName(pageName.InstructionsActivity);
                titleTv.setText(R.string.web_screen_instructions);
                // The instructions URL is a fixed host and, unlike the other two pages, carries no
                // language or member code.
                url = ApiConstant.INSTRUCTIONS_HOST;
                break;
            case PAGE_NEWS:
            default:
                setPageName(pageName.NewsActivity);
                titleTv.setText(R.string.web_screen_news);
                url = getString(R.string.api_url) + ApiConstant.WEB_NEWS + lang;
                break;
        }
        if (MyVariable.deBugMode) Log.d("CommonWebView", "url=" + url);

        // A plain WebViewClient keeps followed links inside this view instead of handing them to a
        // browser, which is what gives canGoBack a history to step back through.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void setBackPageClick() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
