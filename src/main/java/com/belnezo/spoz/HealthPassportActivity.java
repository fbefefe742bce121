package com.belnezo.spoz;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belnezo.spoz.api.ApiConstant;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.view.CustomWebView;

/**
 * The member's health pages on the API server.
 * Extras: "Type" 0 = personal member ("member_id"), 1 = community member ("mem_code", base64);
 * "IsHealthPassport" true = the health passport (ApiConstant.Health_Passport), opened from the
 * profile pages, which finish themselves, so back reopens that profile; false = the daily report
 * (ApiConstant.API_URL_Daily_Report) of the day "date_st", opened from the result pages, so back
 * only closes this page. Callers check the network before starting it.
 */
public class HealthPassportActivity extends BaseActivity {

    private CustomWebView webView;
    private boolean isHealthPassport;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_screen);
        setPageName(pageName.HealthPassportActivity);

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

        Bundle bundle = getIntent().getExtras();
        // With no extras every default applies: personal member, daily report, empty member code,
        // date from GatDate.
        if (bundle == null)
            bundle = new Bundle();
        type = bundle.getInt("Type", 0);
        isHealthPassport = bundle.getBoolean("IsHealthPassport", false);
        // A missing code gives an empty path segment just before the language.
        String memberCode = type == 1 ? bundle.getString("mem_code", "") : bundle.getString("member_id", "");
        String lang = BaseApplication.language;

        // With date_st = D, both placeholders become D, so the report covers that one day.
        String url;
        if (isHealthPassport) {
            titleTv.setText(R.string.web_screen_health_passport);
            // member_profile/{member}/{language}, as the course builder page is built.
            url = getString(R.string.api_url) + ApiConstant.Health_Passport + memberCode + "/" + lang;
        } else {
            titleTv.setText(R.string.QueryTrainingResult);
            String date_st = bundle.getString("date_st", MyVariable.GatDate());
            // member_daily_report/web/{start date}/{end date}/{member}/{language}, with the one
            // day as both start and end.
            url = getString(R.string.api_url) + ApiConstant.API_URL_Daily_Report
                    .replace("start_date", date_st).replace("end_date", date_st)
                    + memberCode + "/" + lang;
        }
        // Logged only in debug mode, since the URL carries the member code.
        if (MyVariable.deBugMode) Log.d("HealthPassport", "url=" + url);

        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void setBackPageClick() {
        // Web history is walked first; leaving the page comes only after that.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        // Only the passport route reopens a profile, because its opener finished itself. Type 1
        // opens the community profile, anything else the personal one.
        if (isHealthPassport) {
            startActivity(new Intent(this, type == 1 ? ProfileCommunityActivity.class : ProfileActivity.class));
        }
        finish();
    }
}
