/*
 * Builds an About screen that shows the app and firmware versions and links to news, instructions,
 * the guide and a mall entry. onCreate inflates the layout and binds views before initParam runs;
 * initParam reads Config and wires the rows. News and instructions open CommonWebViewActivity only
 * when Global reports a Wi-Fi link to the host, and show a no-network alert otherwise. TV hosts
 * (Global.IsTOP or Global.IsOTT) get focus colouring and lose the firmware row; other hosts have
 * focus turned off on the navigation rows. Hidden tap sequences on the version labels and an extra
 * button change exhibition mode and simplify style in both Config and Global.
 */
package com.belnezo.spoz;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.protocol.Global;

import java.util.Calendar;

public class AboutActivity extends BaseActivity {
    @BindView(R.id.back_iv)
    ImageView backIv;//回上頁按鈕
    @BindView(R.id.guide_iv)
    ImageView guide_iv;
    @BindView(R.id.shopMall_iv)
    ImageView shopMall_iv;
    @BindView(R.id.about_iv)
    ImageView about_iv;
    @BindView(R.id.instructions_iv)
    ImageView instructions_iv;
    @BindView(R.id.guide_tv)
    TextView guide_tv;
    @BindView(R.id.shopMall_tv)
    TextView shopMall_tv;
    @BindView(R.id.about_tv)
    TextView about_tv;
    @BindView(R.id.instructions_tv)
    TextView instructions_tv;
    @BindView(R.id.version_tv)
    TextView versionTv;
    @BindView(R.id.fw_version_tv)
    TextView fw_version_tv;
    @BindView(R.id.instructions_im)
    ImageView instructions_im;
    @BindView(R.id.shopMall_im)
    ImageView shopMall_im;
    @BindView(R.id.about_im)
    ImageView about_im;
    @BindView(R.id.guide_im)
    ImageView guide_im;
    @BindView(R.id.shopMall_img)
    ImageView Mall_img;
    @BindView(R.id.instructions_ll)
    LinearLayout instructions_ll;
    @BindView(R.id.shopMall_ll)
    LinearLayout mall_;
    @BindView(R.id.guide_ll)
    LinearLayout guide_ll;
    @BindView(R.id.news_ll)
    LinearLayout news_ll;
    @BindView(R.id.fw_version_ll)
    LinearLayout fw_version_ll;

    private boolean btnBackButtonFocus = false;//回上頁按鈕被選上

    /**
     * Colours for TV focus handling, loaded in initParam: focused rows, unfocused rows, and rows
     * painted as unavailable.
     */
    private int ColorOnFocus, ColorOffFocus, ColorCancelFocus;

    /**
     * Set in initParam; setBackPage and the tap handlers use it, so initParam must run before any
     * click is handled.
     */
    private Config config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ButterKnife.bind(this);

        // Must run after ButterKnife.bind, because initParam reads the bound views and would fail
        // on unbound ones.
        setPageName(pageName.AboutActivity);

        initParam();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes any dialog MyAlert still holds open, such as the no-network alert this screen can
        // show, before the activity goes away.
        MyAlert.closeAlertDialog();
    }

    @Override
    protected void initParam() {

        config = getConfig();
        // Seeds the field from the stored setting so the later hidden toggle flips the real
        // current value and not the false default.
        IS_NMNS_MODE = config.getSimplifyStyle();

        ColorOnFocus = getResources().getColor(R.color.focusColor);
        ColorOffFocus = getResources().getColor(R.color.white);
        ColorCancelFocus = getResources().getColor(R.color.colorGray);

        // If the package lookup fails, the label falls back to this and shows "v0".
        String version = "0";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            version = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionTv.setText("v" + version);

        fw_version_tv.setText(Global.fw_version);

        // Only a TW country locale keeps the mall row; every other locale hides both the row and
        // its image.
        if (getResources().getConfiguration().locale.getCountry().equals("TW")) {

        } else {
            mall_.setVisibility(View.GONE);
            Mall_img.setVisibility(View.GONE);
        }
        // The choice is made once, when the screen is set up; a connection change afterwards does
        // not rewire these listeners until initParam runs again.
        if (Global.wifiConnectedToHost) {

            news_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AboutActivity.this, CommonWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    // The PAGE extra selects what CommonWebViewActivity shows.
                    bundle.putInt("PAGE", CommonWebViewActivity.PAGE_NEWS);
                    intent.putExtras(bundle);
                    // Requests a fade for the screen change to the web view.
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    startActivity(intent);
                }
            });

            instructions_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AboutActivity.this, CommonWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("PAGE", CommonWebViewActivity.PAGE_INSTRUCTIONS);

                    intent.putExtras(bundle);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    startActivity(intent);
                }
            });


        } else {

            // Without a host connection, both rows stay clickable but only show the no-network
            // alert.
            news_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyAlert.showNoNetworkInWebViewAlert(AboutActivity.this);
                }
            });

            instructions_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyAlert.showNoNetworkInWebViewAlert(AboutActivity.this);
                }
            });

        }
        //If not TV Version
        if (!Global.IsTOP && !Global.IsOTT) {

            // Non-TV hosts are touch-driven, so the navigation rows are taken out of focus
            // traversal.
            backIv.setFocusable(false);
            news_ll.setFocusable(false);
            guide_ll.setFocusable(false);
            mall_.setFocusable(false);
            instructions_ll.setFocusable(false);
        }
        //Host is TV Version
        else {

            //回上頁按鈕Focus效果
            backIv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    //回上頁按鈕被選上
                    if (hasFocus) {
                        btnBackButtonFocus = true;
                    } else {
                        btnBackButtonFocus = false;
                    }
                }
            });

            // About and mall rows are painted once with the unavailable colour and get no focus
            // listener, so they keep it while focus moves.
            about_iv.setColorFilter(ColorCancelFocus);
            about_tv.setTextColor(ColorCancelFocus);
            about_im.setColorFilter(ColorCancelFocus);

            // Guide and instructions switch icon, text and arrow between the focus colour and
            // white as focus enters and leaves.
            guide_ll.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    if (hasFocus) {
                        guide_iv.setColorFilter(ColorOnFocus);
                        guide_tv.setTextColor(ColorOnFocus);
                        guide_im.setColorFilter(ColorOnFocus);
                    } else {
                        guide_iv.setColorFilter(ColorOffFocus);
                        guide_tv.setTextColor(ColorOffFocus);
                        guide_im.setColorFilter(ColorOffFocus);

                    }
                }
            });

            shopMall_iv.setColorFilter(ColorCancelFocus);
            shopMall_tv.setTextColor(ColorCancelFocus);
            shopMall_im.setColorFilter(ColorCancelFocus);

            instructions_ll.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    if (hasFocus) {
                        instructions_iv.setColorFilter(ColorOnFocus);
                        instructions_tv.setTextColor(ColorOnFocus);
                        instructions_im.setColorFilter(ColorOnFocus);
                    } else {
                        instructions_iv.setColorFilter(ColorOffFocus);
                        instructions_tv.setTextColor(ColorOffFocus);
                        instructions_im.setColorFilter(ColorOffFocus);
                    }
                }
            });

            // TV hosts never show the firmware row, which also hides the taps used to leave
            // exhibition mode.
            fw_version_ll.setVisibility(View.GONE);

        }

    }

    /**
     * In simplify style, back goes straight to FavoriteActivity and this screen is finished;
     * otherwise normal back handling applies.
     */
    private void setBackPage() {
        if (config.getSimplifyStyle()) {
            Intent i = new Intent(AboutActivity.this, FavoriteActivity.class);
            CanGoBackPage = true;
            IsOpenDrawerLayout = false;
            startActivity(i);
            finish();
        } else {
            onBackPressed();
        }
    }

    /**
     * Start time of each tap window; a tap more than MIN_CLICK_DELAY_TIME after it opens a new
     * window.
     */
    private long version_lastClick = 0, fw_version_lastClick = 0, nmns_lastClick = 0;
    /**
     * Taps counted inside the current window, not counting the tap that opened it.
     */
    private int version_clickTime = 0, fw_version_clickTime = 0, nmns_clickTime = 0;
    /**
     * Window length in milliseconds, so 3000 means 3 seconds measured from the first tap, not from
     * the previous one.
     */
    public static final int MIN_CLICK_DELAY_TIME = 3000;
    private boolean IS_NMNS_MODE = false;

    @OnClick({R.id.back_iv, 2131231148, R.id.guide_ll, R.id.version_tv, R.id.version_t, R.id.fw_version_tv, R.id.fw_version_t, R.id.btn_nmns_mode})
    public void onViewClicked(View view) {
        // version_tv/version_t and fw_version_tv/fw_version_t share handlers, so a tap on a value
        // or its label counts the same.
        switch (view.getId()) {
            case R.id.back_iv:
                setBackPage();
                break;
            case R.id.guide_ll:
                Intent intent = new Intent(AboutActivity.this, GuideActivity.class);
                intent.putExtra("about", true);
                startActivity(intent);
                break;
            case R.id.version_tv:
            case R.id.version_t:
                if (!Global.IsCommunity30) {
                    break;
                }
                // Once exhibition mode is on, version taps only show a reminder toast and never
                // count toward the sequence.
                if (Global.ExhibitionMode) {
                    Toast.makeText(this, "展場模式", Toast.LENGTH_SHORT).show();
                } else {
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    // Example: first tap at t=0 opens the window with count 0; taps at 500, 1000,
                    // 1500 and 2000 ms bring the count to 4, so the fifth tap within 3 s enters
                    // exhibition mode.
                    if (currentTime - version_lastClick > MIN_CLICK_DELAY_TIME) {
                        version_lastClick = currentTime;
                        version_clickTime = 0;
                    } else {
                        version_clickTime++;
                        if (version_clickTime >= 4) {
                            // Saved in Config and mirrored in Global so the setting is persisted
                            // and also applies right away.
                            config.setExhibitionMode(true);
                            Global.ExhibitionMode = true;
                            Toast.makeText(this, "進入展場模式", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.fw_version_tv:
            case R.id.fw_version_t:
                // Leaving works only while exhibition mode is on; after exit, fw_version taps do
                // nothing until it is entered again.
                if (Global.IsCommunity30 && Global.ExhibitionMode) {
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    if (currentTime - fw_version_lastClick > MIN_CLICK_DELAY_TIME) {
                        fw_version_lastClick = currentTime;
                        fw_version_clickTime = 0;
                    } else {
                        fw_version_clickTime++;
                        // Same timing as entering: five taps within 3 s of the first one leave
                        // exhibition mode.
                        if (fw_version_clickTime >= 4) {
                            config.setExhibitionMode(false);
                            Global.ExhibitionMode = false;
                            Toast.makeText(this, "退出展場模式", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.btn_nmns_mode:
                if (!Global.IsCommunity30) {
                    break;
                }
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - nmns_lastClick > MIN_CLICK_DELAY_TIME) {
                    nmns_lastClick = currentTime;
                    nmns_clickTime = 0;
                } else {
                    nmns_clickTime++;
                    // Needs five counted taps, so six taps within 3 s of the first flip simplify
                    // style.
                    if (nmns_clickTime >= 5) {
                        config.setSimplifyStyle(!IS_NMNS_MODE);
                        // Reads the value back from Config so the field matches what was stored
                        // and the toast reports the new state.
                        IS_NMNS_MODE = config.getSimplifyStyle();
                        // Clearing both values makes the next tap start a fresh window, so further
                        // taps cannot flip the setting again at once.
                        nmns_clickTime = 0;
                        nmns_lastClick = 0;
                        Toast.makeText(this, IS_NMNS_MODE ? "進入科博館模式" : "退出科博館模式", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    public void setBackPageClick() {
        setBackPage();
    }
}
