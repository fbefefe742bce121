/*
 * Provides the settings screen for the logged-in member, or for the guest member when nobody is
 * logged in. It fills switches and button groups from stored values and saves every change as it
 * happens. Level, units and live video go through the member's SettingData in MemberDataDB. Full
 * screen, the alarm, auto course and dynamic group go through Config. On TV-style builds
 * (Global.IsTOP or IsOTT), focus listeners highlight rows and select values, and clicks cycle
 * through choices; on other builds a click selects the value directly. Glove activation runs a
 * BaseProtocol scan whose callbacks report back here, and a found glove is sent to the server
 * through ApiConnection.
 */
package com.belnezo.spoz;

import android.Manifest;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.ActivateDialog;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.MemberActivate;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.SettingData;
import com.belnezo.spoz.db.GroupVideoTimestampDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberActivateDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.BaseProtocol;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Overrides BaseActivity hooks: initParam, the permission check, the back-page hook and the two
 * scan callbacks. The scanner is given this instance as its listener, so its results come back
 * through those callbacks.
 */
public class SettingActivity extends BaseActivity {
    private final static String TAG = SettingActivity.class.getSimpleName();
    @BindView(R.id.alarm_state) TextView alarm_state;
    /**
     * Hour labels run from "00" to "23", and minute labels from "00" to "55" in steps of five;
     * both are filled at the end of initParam.
     */
    String[] alarmHour = new String[24];
    String[] alarmMin = new String[12];
    @BindView(R.id.back_iv) ImageView back_iv;
    @BindView(R.id.live_im) ImageView live_im;
    @BindView(R.id.live_tv) TextView live_tv;
    @BindView(R.id.live_ll) LinearLayout live_ll;
    @BindView(R.id.live_sw) Switch liveSw;

    @BindView(R.id.normal_tv) TextView normalTv;
    @BindView(R.id.hard_tv) TextView hardTv;
    @BindView(R.id.s_hard_tv) TextView superHardTv;
    @BindView(R.id.level_im) ImageView level_im;
    @BindView(R.id.level_tv) TextView level_tv;
    @BindView(R.id.level_ll) LinearLayout level_ll;

    @BindView(R.id.unit_ll) LinearLayout unit_ll;
    @BindView(R.id.lmperial_unit_tv) TextView lmperial_unit_tv;
    @BindView(R.id.lmperial_unit_sw) Switch unitSw;
    @BindView(R.id.unit_im) ImageView unit_im;
    @BindView(R.id.activate_bt) Button activateBt;
    /**
     * Looked up with findViewById in initParam rather than bound, so it stays null until initParam
     * runs.
     */
    private TextView MetricOrImperial;

    @BindView(R.id.full_screen_ll) LinearLayout full_screen_ll;
    @BindView(R.id.full_screen_tv) TextView full_screen_tv;
    @BindView(R.id.full_screen_im) ImageView full_screen_im;
    @BindView(R.id.full_screen_sw) Switch full_screen_sw;
    @BindView(R.id.screen_state) TextView screen_state;

    @BindView(R.id.alarm_ll) LinearLayout alarm_ll;
    @BindView(R.id.alarm_tv) TextView alarm_tv;
    @BindView(R.id.alarm_im) ImageView alarm_im;
    @BindView(R.id.alarm_sw) Switch alarm_sw;
    @BindView(R.id.alarm_time_tv) TextView alarm_time_tv;

    @BindView(R.id.course_auto_ll) LinearLayout course_auto_ll;
    @BindView(R.id.course_auto_tv) TextView course_auto_tv;
    @BindView(R.id.course_auto_im) ImageView course_auto_im;
    @BindView(R.id.sec_5_tv) TextView sec_5_tv;
    @BindView(R.id.sec_10_tv) TextView sec_10_tv;
    @BindView(R.id.sec_15_tv) TextView sec_15_tv;
    @BindView(R.id.sec_close_tv) TextView sec_close_tv;

    @BindView(R.id.dynamic_group_ll) LinearLayout dynamic_group_ll;
    @BindView(R.id.dynamic_group_tv) TextView dynamic_group_tv;
    @BindView(R.id.dynamic_group_im) ImageView dynamic_group_im;
    @BindView(R.id.dynamic_group_sw) Switch dynamic_group_sw;
    @BindView(R.id.dynamic_group_state) TextView dynamic_group_state;

    /**
     * Holds the settings row of currentMember. Each setter below changes one field and then writes
     * the whole object back under that member's id.
     */
    private SettingData settingData;
    @BindView(R.id.level_desc_tv) TextView levelDescTv;


    MemberData currentMember;
    private ActivateDialog dialog;
    private Config config;
    /**
     * Row text and icon colours for a focused row and an unfocused one, read from resources in
     * initParam.
     */
    private int ColorOnFocus;
    private int ColorOffFocus;
    @BindView(R.id.progressBar_ll) LinearLayout progressBarLl;
    @BindView(R.id.progressBar_tv) TextView progressBarTv;



    /**
     * Sent with the permission request; onRequestPermissionsResult counts a grant only when it
     * comes back with this code.
     */
    private static final int REQUEST_PERMISSION_CODE = 1;
    /**
     * Requested together when the live video switch is turned on. All of them must be granted for
     * live video to be saved as on.
     */
    private static final String[] ALL_PERMISSION = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
    };

    MemberDataDB db = null;
    /**
     * Created on the first activation press and reused afterwards, so later presses only restart
     * scanning.
     */
    private BaseProtocol Scanble = null;
    /**
     * Set once a scan reports a glove and never cleared. UpdateScanFinish reads it to skip the
     * failure toast.
     */
    private boolean MemberIsBuy = false;
    /**
     * Tracks whether the back arrow holds D-pad focus; only its focus listener in setFocus writes
     * it.
     */
    private boolean btnBackButtonFocus = false;
    private boolean IsLockAlarm = false;
    /**
     * Mirrors the unit flag in settingData. The unit switch listener negates this field instead of
     * reading isChecked, so the field must stay in step with the switch.
     */
    private boolean isImperialUnit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        MyVariable.NowActivity = this;
        // Binding must happen before initParam, which reads and wires the bound views; until then
        // those fields are null.
        ButterKnife.bind(this);
        setPageName(pageName.SettingActivity);
        initParam();
    }

    /**
     * Loads the member and their settings, fills each control from the stored values, and attaches
     * listeners that save each edit at once.
     */
    @Override
    protected void initParam() {
        ColorOnFocus = getResources().getColor(R.color.focusColor);
        ColorOffFocus = getResources().getColor(R.color.white);
        config          = Config.getInstance(this);
        db              = new MemberDataDB(this);
        MetricOrImperial = findViewById(R.id.Metric_or_imperial);
        LoginDataDB loginDataDB = new LoginDataDB(getApplicationContext());
        // A logged-in user edits their own member row, while a guest edits the custom member row,
        // so settings are kept per member in both cases.
        if(loginDataDB.isLogin()){
            currentMember = db.getCurrentMember();
        }
        else{
            currentMember = db.getCustomMember();
        }

        if(Global.IsCommunity){
            alarm_ll.setVisibility(View.GONE);
        }

        // Must run before setLevel below, because setLevel writes into settingData and saves it.
        settingData = db.getSettingData(currentMember.getId());
        liveSw.setChecked(settingData.isLiveVideo());
        // Turning the switch on goes through the permission check, which saves the flag once the
        // outcome is known. Turning it off saves false at once.
        liveSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    checkPermission();
                }
                else{
                    setLiveVideoDB(false);
                }
            }

        });

        // The live video row is hidden here on every build, and the TV branch hides it again.
        live_ll.setVisibility(View.GONE);

        // Besides repainting the level buttons, this saves the loaded level again and passes it to
        // Global.setCheckActionLevel.
        setLevel(settingData.getLevel());
        isImperialUnit = settingData.isImperialUnit();

        // A logged-in member whose is_buy is "1" sees "on", and the button does nothing when
        // pressed. Otherwise pressing it scans for a glove, and a glove found activates the member
        // (UpdateScanResult). Guests get a prompt to log in first.
        if(loginDataDB.isLogin()){
            MemberActivateDB memberActivateDB = new MemberActivateDB(getApplicationContext());
            // Activation rows are looked up by the encoded account of the logged-in user.
            MemberActivate memberActivate = memberActivateDB.getData(loginDataDB.getData().getAccount_Encode());
            if(memberActivate != null && memberActivate.getIsBuy().equals("1")){
                activateBt.setText(getString(R.string.on));
                activateBt.setOnClickListener(null);
            }
            else{
                activateBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setProgressBar(getString(R.string.glove_connection_please_wait));
                        starScan();
                    }
                });
            }
        }
        else{
            activateBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goLoginDialog();
                }
            });
        }

        if(isImperialUnit){
            MetricOrImperial.setText(R.string.Imperial);
        }else{
            MetricOrImperial.setText(R.string.Metric);
        }
        unitSw.setChecked(isImperialUnit);
        unitSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Saves the opposite of the current field. Example: the stored unit is metric and
                // the user turns the switch on, so isImperialUnit is false and true is saved. The
                // field then becomes true, and the label below reads Imperial.
                setImperialUnitDB(!isImperialUnit);
                if(isImperialUnit){
                    MetricOrImperial.setText(R.string.Imperial);
                }else{
                    MetricOrImperial.setText(R.string.Metric);
                }

            }

        });

        // Full screen, the alarm, auto course and dynamic group are read from and written to
        // Config, not settingData.
        full_screen_sw.setChecked(config.getDefault_full_screen());
        updateScreenState(config.getDefault_full_screen());
        full_screen_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                config.setPREFERENCES_FULL_SCREEN(isChecked);
                if (isChecked) {
                    screen_state.setText(getString(R.string.setting_open));
                } else {
                    screen_state.setText(getString(R.string.setting_close));
                }
            }
        });


        // Shows the stored reminder string as it is; the alarm switch schedules with that same
        // string.
        alarm_time_tv.setText(config.getAlarmReminderTime());
        alarm_sw.setChecked(config.getIsEnableAlarm());
        updateAlarmState(config.getIsEnableAlarm());
        alarm_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Saves the flag, relabels the row, then schedules or cancels through MyVariable,
                // so the stored flag and the alarm change together.
                config.setIsEnableAlarm(isChecked);
                updateAlarmState(isChecked);
                if(isChecked) {
                    MyVariable.setOnAlarmSetup(SettingActivity.this, config.getAlarmReminderTime());
                }
                else {
                    MyVariable.setOffAlarmSetup(SettingActivity.this);
                }
            }
        });

        // Config keeps auto course as an on/off flag plus a number of seconds; this turns it back
        // into a button index. Off selects index 3, the close button.
        if(!config.getIsAutoCourse()){
            setCourseAutoLevel(3);
        }
        else{
            // The index is seconds / 5, capped at 3, minus 1. Example: 10 gives 2, then 1, the
            // 10-second button. 20 gives 4, capped to 3, then 2, the 15-second button. Because
            // setCourseAutoLevel saves as well, 20 is stored back as 15.
            int lv = (config.getAutoCourseSecond()/5);
            if(lv>3){
                lv = 3;
            }
            // Fewer than 5 seconds gives -1. That matches no case in setCourseAutoLevel, which
            // then repaints nothing and saves auto off with 0 seconds.
            lv -=1;
            setCourseAutoLevel(lv);
        }

        // Loaded and wired on every build, but the row is hidden below unless Global.IsCommunity30
        // is set.
        dynamic_group_sw.setChecked(config.getCanUseDynamicGroup());
        updateCanUseDynamicGroup(config.getCanUseDynamicGroup());
        dynamic_group_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                config.setCanUseDynamicGroup(isChecked);
                updateCanUseDynamicGroup(isChecked);
            }
        });
        if(!Global.IsCommunity30){
            dynamic_group_ll.setVisibility(View.GONE);
        }

        // TV-style builds move around with a D-pad, so they get the focus highlight listeners.
        // Other builds make these controls non-focusable and add no focus listeners.
        if(Global.IsTOP || Global.IsOTT)
        {
            setFocus();
            live_ll.setVisibility(View.GONE);
        }
        else{
            back_iv.setFocusable(false);
            liveSw.setFocusable(false);
            normalTv.setFocusable(false);
            hardTv.setFocusable(false);
            superHardTv.setFocusable(false);
            unitSw.setFocusable(false);
            full_screen_sw.setFocusable(false);
            alarm_sw.setFocusable(false);
            sec_5_tv.setFocusable(false);
            sec_10_tv.setFocusable(false);
            sec_15_tv.setFocusable(false);
            sec_close_tv.setFocusable(false);
        }

        // i runs from 0 to 11 and fills both halves of the hour table and the whole minute table.
        // Example: i = 3 gives alarmHour[3] "03", alarmHour[15] "15" and alarmMin[3] "15". i = 1
        // gives alarmMin[1] "05".
        for(int i = 0;i<12;i++) {
            if (i < 10) {
                alarmHour[i] = "0" + i;
            } else {
                alarmHour[i] = String.valueOf(i);
            }
            alarmHour[i + 12] = String.valueOf(i + 12);
            if (i * 5 < 10) {
                alarmMin[i] = "0" + i * 5;
            } else {
                alarmMin[i] = String.valueOf(i * 5);
            }
        }
    }

    /**
     * Gives each control the D-pad can reach a focus listener. On focus it paints that control's
     * row in ColorOnFocus with the focused background, and on losing focus it restores white and a
     * transparent background. Level and auto course buttons also select their value as soon as
     * they gain focus.
     */
    private void setFocus() {

        back_iv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    btnBackButtonFocus = true;
                } else {
                    btnBackButtonFocus = false;
                }
            }

        });
        liveSw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    live_tv.setTextColor(ColorOnFocus);
                    live_im.setColorFilter(ColorOnFocus);
                    live_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                } else {
                    live_tv.setTextColor(ColorOffFocus);
                    live_im.setColorFilter(ColorOffFocus);
                    live_ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        normalTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    level_tv.setTextColor(ColorOnFocus);
                    level_im.setColorFilter(ColorOnFocus);
                    level_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                    // Focus alone selects and saves the normal level. The unit switch's up target
                    // and the back arrow's down target then point here, so the D-pad returns to
                    // the selected level rather than the first one.
                    setLevel(0);
                    unitSw.setNextFocusUpId(R.id.normal_tv);
                    back_iv.setNextFocusDownId(R.id.normal_tv);
                } else {
                    level_tv.setTextColor(ColorOffFocus);
                    level_im.setColorFilter(ColorOffFocus);
                    level_ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        hardTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    level_tv.setTextColor(ColorOnFocus);
                    level_im.setColorFilter(ColorOnFocus);
                    level_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                    setLevel(1);
                    unitSw.setNextFocusUpId(R.id.hard_tv);
                    back_iv.setNextFocusDownId(R.id.hard_tv);
                } else {
                    level_tv.setTextColor(ColorOffFocus);
                    level_im.setColorFilter(ColorOffFocus);
                    level_ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        superHardTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    level_tv.setTextColor(ColorOnFocus);
                    level_im.setColorFilter(ColorOnFocus);
                    level_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                    setLevel(2);
                    unitSw.setNextFocusUpId(R.id.s_hard_tv);
                    back_iv.setNextFocusDownId(R.id.s_hard_tv);
                } else {
                    level_tv.setTextColor(ColorOffFocus);
                    level_im.setColorFilter(ColorOffFocus);
                    level_ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        unitSw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    lmperial_unit_tv.setTextColor(ColorOnFocus);
                    unit_im.setColorFilter(ColorOnFocus);
                    unit_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                } else {
                    lmperial_unit_tv.setTextColor(ColorOffFocus);
                    unit_im.setColorFilter(ColorOffFocus);
                    unit_ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        full_screen_sw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    full_screen_tv.setTextColor(ColorOnFocus);
                    full_screen_im.setColorFilter(ColorOnFocus);
                    full_screen_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                } else {
                    full_screen_tv.setTextColor(ColorOffFocus);
                    full_screen_im.setColorFilter(ColorOffFocus);
                    full_screen_ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        alarm_sw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    alarm_tv.setTextColor(ColorOnFocus);
                    alarm_im.setColorFilter(ColorOnFocus);
                    alarm_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                } else {
                    alarm_tv.setTextColor(ColorOffFocus);
                    alarm_im.setColorFilter(ColorOffFocus);
                    alarm_ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        // Shares the alarm row highlight with alarm_sw and also colours the time text itself.
        alarm_time_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    alarm_tv.setTextColor(ColorOnFocus);
                    alarm_im.setColorFilter(ColorOnFocus);
                    alarm_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                    alarm_time_tv.setTextColor(ColorOnFocus);
                } else {
                    alarm_tv.setTextColor(ColorOffFocus);
                    alarm_im.setColorFilter(ColorOffFocus);
                    alarm_ll.setBackgroundColor(Color.TRANSPARENT);
                    alarm_time_tv.setTextColor(ColorOffFocus);
                }
            }
        });

        sec_5_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    course_auto_tv.setTextColor(ColorOnFocus);
                    course_auto_im.setColorFilter(ColorOnFocus);
                    course_auto_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                    // Focus selects the interval, as with the level buttons. alarm_sw's down
                    // target follows the selection, so moving down from the alarm switch lands on
                    // the selected interval.
                    setCourseAutoLevel(0);
                    alarm_sw.setNextFocusDownId(R.id.sec_5_tv);
                } else {
                    course_auto_tv.setTextColor(ColorOffFocus);
                    course_auto_im.setColorFilter(ColorOffFocus);
                    course_auto_ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        sec_10_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    course_auto_tv.setTextColor(ColorOnFocus);
                    course_auto_im.setColorFilter(ColorOnFocus);
                    course_auto_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                    setCourseAutoLevel(1);
                    alarm_sw.setNextFocusDownId(R.id.sec_10_tv);
                } else {
                    course_auto_tv.setTextColor(ColorOffFocus);
                    course_auto_im.setColorFilter(ColorOffFocus);
                    course_auto_ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        sec_15_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    course_auto_tv.setTextColor(ColorOnFocus);
                    course_auto_im.setColorFilter(ColorOnFocus);
                    course_auto_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                    setCourseAutoLevel(2);
                    alarm_sw.setNextFocusDownId(R.id.sec_15_tv);
                } else {
                    course_auto_tv.setTextColor(ColorOffFocus);
                    course_auto_im.setColorFilter(ColorOffFocus);
                    course_auto_ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        sec_close_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    course_auto_tv.setTextColor(ColorOnFocus);
                    course_auto_im.setColorFilter(ColorOnFocus);
                    course_auto_ll.setBackgroundResource(R.drawable.focused_on_image_view);
                    setCourseAutoLevel(3);
                    alarm_sw.setNextFocusDownId(R.id.sec_close_tv);
                } else {
                    course_auto_tv.setTextColor(ColorOffFocus);
                    course_auto_im.setColorFilter(ColorOffFocus);
                    course_auto_ll.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });


    }

    /**
     * This helper and the two below only set a row's open/close label; the callers do the saving.
     */
    private void updateAlarmState(boolean state){
        if (state) {
            alarm_state.setText(getString(R.string.setting_open));
        } else {
            alarm_state.setText(getString(R.string.setting_close));
        }
    }
    private void updateCanUseDynamicGroup(boolean state){
        if (state) {
            dynamic_group_state.setText(getString(R.string.setting_open));
        } else {
            dynamic_group_state.setText(getString(R.string.setting_close));
        }
    }
    private void updateScreenState(boolean state){
        if(state){
            screen_state.setText(getString(R.string.setting_open));
        }else{
            screen_state.setText(getString(R.string.setting_close));
        }
    }

    /**
     * Shown when a guest presses activate. The positive button opens LoginActivity and finishes
     * this screen; the neutral button only dismisses the dialog.
     */
    private void goLoginDialog() {
        new AlertDialog.Builder(this)
                .setTitle("尚未登入")
                .setMessage("請登入進行手套開通")
                .setPositiveButton("好", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent it = new Intent();
                        it.setClass(getApplicationContext(), LoginActivity.class);
                        startActivity(it);
                        finish();
                    }
                })
                .setNeutralButton("略過", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        return;
                    }
                })
                .show();
    }

    /**
     * Highlights one of the three level buttons, 0, 1 or 2, by swapping backgrounds and text
     * colours. It shows the bonus text for 1 and 2, then saves the level to settingData, Global
     * and the member DB. The DB is written on every call, including each focus change on TV
     * builds.
     */
    private void setLevel(int level) {
        switch (level) {
            case 0:
                //正常
                normalTv.setBackgroundResource(R.drawable.focused_setting_normal_2);
                normalTv.setTextColor(Color.WHITE);
                hardTv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                hardTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                superHardTv.setBackgroundResource(R.drawable.focused_setting_s_hard_1);
                superHardTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                levelDescTv.setText("");
                break;
            case 1:
                //困難
                normalTv.setBackgroundResource(R.drawable.focused_setting_normal_1);
                normalTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                hardTv.setBackgroundResource(R.drawable.focused_setting_hard_2);
                hardTv.setTextColor(Color.WHITE);
                superHardTv.setBackgroundResource(R.drawable.focused_setting_s_hard_1);
                superHardTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                levelDescTv.setText(getString(R.string.setting_hardbouns));
                break;
            case 2:
                //超困難
                normalTv.setBackgroundResource(R.drawable.focused_setting_normal_1);
                normalTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                hardTv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                hardTv.setTextColor(getResources().getColor(R.color.colorPrimary));
                superHardTv.setBackgroundResource(R.drawable.focused_setting_s_hard_2);
                superHardTv.setTextColor(Color.WHITE);
                levelDescTv.setText(getString(R.string.setting_superhardbouns));
                break;
        }
        // These saves run after the switch for any value, so a level outside 0 to 2 is still
        // stored while the buttons keep their previous look.
        settingData.setLevel(level);
        Global.setCheckActionLevel(level);
        db.setSettingData(currentMember.getId(), settingData);
    }

    /**
     * Maps a button index to Config. Indexes 0, 1 and 2 turn auto course on with 5, 10 or 15
     * seconds; 3 turns it off with 0. The chosen button gets the filled background and white text,
     * and the others the outline style.
     */
    private void setCourseAutoLevel(int level){
        boolean isAuto = false;
        int time = 0;
        switch (level) {
            case 0:
                sec_5_tv.setBackgroundResource(R.drawable.focused_setting_normal_2);
                sec_5_tv.setTextColor(Color.WHITE);
                sec_10_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                sec_10_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                sec_15_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                sec_15_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                sec_close_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                sec_close_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                time = 5;
                isAuto = true ;
                break;
            case 1:
                sec_5_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                sec_5_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                sec_10_tv.setBackgroundResource(R.drawable.focused_setting_normal_2);
                sec_10_tv.setTextColor(Color.WHITE);
                sec_15_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                sec_15_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                sec_close_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                sec_close_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                time = 10;
                isAuto = true ;
                break;
            case 2:
                sec_5_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                sec_5_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                sec_10_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                sec_10_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                sec_15_tv.setBackgroundResource(R.drawable.focused_setting_normal_2);
                sec_15_tv.setTextColor(Color.WHITE);
                sec_close_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                sec_close_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                time = 15;
                isAuto = true ;
                break;
            case 3:
                sec_5_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                sec_5_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                sec_10_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                sec_10_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                sec_15_tv.setBackgroundResource(R.drawable.focused_setting_hard_1);
                sec_15_tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                sec_close_tv.setBackgroundResource(R.drawable.focused_setting_normal_2);
                sec_close_tv.setTextColor(Color.WHITE);
                time = 0;
                isAuto = false;
                break;
        }
        // Both values are written on every call, so choosing off also resets the seconds to 0.
        config.setIsAutoCourse(isAuto);
        config.setAutoCourseSecond(time);
    }

    /**
     * On TV builds a click moves the selection forward and wraps, and focus moves with it. Levels
     * go normal, hard, super hard, normal; intervals go 5, 10, 15, off, 5. One confirm press
     * therefore steps through the choices. On touch builds the tapped button is selected.
     */
    @OnClick({R.id.normal_tv, R.id.hard_tv, R.id.back_iv,R.id.s_hard_tv,R.id.alarm_time_tv,R.id.sec_5_tv,R.id.sec_10_tv,R.id.sec_15_tv,R.id.sec_close_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.normal_tv:
                if(Global.IsTOP || Global.IsOTT)
                {
                    setLevel(1);
                    // requestFocus also fires the focus listener of the newly focused button,
                    // which selects the same level once more.
                    hardTv.requestFocus();
                    unitSw.setNextFocusUpId(R.id.hard_tv);
                    back_iv.setNextFocusDownId(R.id.hard_tv);
                }
                else
                {
                    setLevel(0);
                }
                break;
            case R.id.hard_tv:
                //困難的
                if(Global.IsTOP || Global.IsOTT)
                {
                    setLevel(2);
                    superHardTv.requestFocus();
                    unitSw.setNextFocusUpId(R.id.s_hard_tv);
                    back_iv.setNextFocusDownId(R.id.s_hard_tv);
                }
                else
                {
                    setLevel(1);
                }
                break;
            case R.id.back_iv:
                onBackPressed();
                break;
            case R.id.s_hard_tv:
                //超硬
                if(Global.IsTOP || Global.IsOTT)
                {
                    setLevel(0);
                    normalTv.requestFocus();
                    unitSw.setNextFocusUpId(R.id.normal_tv);
                    back_iv.setNextFocusDownId(R.id.normal_tv);
                }
                else
                {
                    setLevel(2);
                }
                break;
            case R.id.alarm_time_tv:
                showTimePicker();
                break;
            case R.id.sec_5_tv:
                if(Global.IsTOP || Global.IsOTT)
                {
                    setCourseAutoLevel(1);
                    sec_10_tv.requestFocus();
                    alarm_sw.setNextFocusDownId(R.id.sec_10_tv);
                }
                else
                {
                    setCourseAutoLevel(0);
                }
                break;
            case R.id.sec_10_tv:
                if(Global.IsTOP || Global.IsOTT)
                {
                    setCourseAutoLevel(2);
                    sec_15_tv.requestFocus();
                    alarm_sw.setNextFocusDownId(R.id.sec_15_tv);
                }
                else
                {
                    setCourseAutoLevel(1);
                }
                break;
            case R.id.sec_15_tv:
                if(Global.IsTOP || Global.IsOTT)
                {
                    setCourseAutoLevel(3);
                    sec_close_tv.requestFocus();
                    alarm_sw.setNextFocusDownId(R.id.sec_close_tv);
                }
                else
                {
                    setCourseAutoLevel(2);
                }
                break;
            case R.id.sec_close_tv:
                if(Global.IsTOP || Global.IsOTT)
                {
                    setCourseAutoLevel(0);
                    sec_5_tv.requestFocus();
                    alarm_sw.setNextFocusDownId(R.id.sec_5_tv);
                }
                else
                {
                    setCourseAutoLevel(3);
                }
                break;
        }
    }

    /**
     * Only needs to close the screen, because every change has already been saved by its listener.
     */
    @Override
    public void setBackPageClick() {
        finish();
    }

    /**
     * Below Build.VERSION_CODES.M there are no runtime permission requests, so the setting is
     * saved as on directly.
     */
    private void checkPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            multiplePermissions(getApplicationContext(), ALL_PERMISSION);
        }else {
            setLiveVideoDB(true);
        }
    }

    /**
     * Collects only the permissions not yet granted. If none are missing, live video is saved as
     * on here and no system dialog appears. Otherwise the request starts, and the outcome arrives
     * in onRequestPermissionsResult. Returns false only for null input; checkPermission ignores
     * the return value.
     */
    public boolean multiplePermissions(Context ctx, String... permission) {
        if (ctx == null || permission == null) {
            return false;
        }
        List<String> requestList = new ArrayList<>();
        for (String me : permission) {
            if(ActivityCompat.checkSelfPermission(ctx, me) != PackageManager.PERMISSION_GRANTED){
                requestList.add(me);
            }
        }

        if (requestList.isEmpty()) {
            setLiveVideoDB(true);
            return true;
        }

        ActivityCompat.requestPermissions(this, requestList.toArray(new String[requestList.size()]), REQUEST_PERMISSION_CODE);
        return true;
    }
    /**
     * A single denial fails the check. An empty grantResults array passes, because the loop finds
     * nothing denied.
     */
    @Override
    public boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
    /**
     * Live video is saved as on only when this activity's request code comes back with every
     * permission granted. Any other outcome shows the settings prompt and saves it as off. The
     * save runs as soon as the dialog is shown, not after it is closed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Boolean allGranted = false;
        if(requestCode == REQUEST_PERMISSION_CODE &&hasAllPermissionsGranted(grantResults)) {
            allGranted = true;
        }else{
            showMissingPermissionDialog();
        }
        setLiveVideoDB(allGranted);
    }


    /**
     * Opens a 24-hour picker preset to the current hour and minute. Confirming turns the alarm on,
     * stores the time as a zero-padded string, shows it and schedules it.
     */
    private void showTimePicker(){
        Calendar c = Calendar.getInstance();
        AlertDialog alertDialog = new TimePickerDialog(this, 0, new TimePickerDialog.OnTimeSetListener(){

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                // If the switch was off, setChecked fires its listener, which schedules with the
                // old stored time. The setOnAlarmSetup call at the end then passes the new time.
                alarm_sw.setChecked(true);
                config.setIsEnableAlarm(true);
                updateAlarmState(true);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(Calendar.HOUR, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                // Stored and shown as "07:05". This string is also what the alarm switch later
                // passes to MyVariable.setOnAlarmSetup.
                String alarmTimeString = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
                config.setAlarmReminderTime(alarmTimeString);
                alarm_time_tv.setText(alarmTimeString);
                MyVariable.setOnAlarmSetup(SettingActivity.this,alarmTimeString);
            }
        },c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),true);
        // getButton returns the buttons only once the dialog is shown, which is why this runs in
        // an OnShowListener. On TV builds both buttons get the focus background, and the confirm
        // button takes focus so the D-pad starts there.
        if(Global.IsTOP || Global.IsOTT) {
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button cance = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    cance.setBackgroundResource(R.drawable.focused_image_view);
                    cance.setFocusable(true);
                    cance.setFocusableInTouchMode(true);
                    Button accept = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    accept.setBackgroundResource(R.drawable.focused_image_view);
                    accept.setFocusable(true);
                    accept.setFocusableInTouchMode(true);
                    accept.requestFocus();
                }
            });
        }
        alertDialog.show();
    }

    /**
     * The negative button closes the settings screen. The positive button opens this app's system
     * details page, where permissions can be granted by hand.
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("幫助");
        builder.setMessage("缺少必要權限。\n請點擊\"設定\"-\"權限\"-打開所需權限。");
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.setPositiveButton("設定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        builder.show();
    }

    private void startAppSettings() {
        // The package: URI points the system settings at this app's own entry.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Closes the MemberDataDB opened in initParam, which every setter in this class writes
        // through.
        db.close();
        super.onDestroy();
        IsLockAlarm = false;
        MyAlert.closeAlertDialog();
    }

    /**
     * Keeps three copies in step: settingData, the stored row for the member id, and the in-memory
     * currentMember.
     */
    private void setLiveVideoDB(Boolean enable){
        settingData.setLiveVideo(enable);
        db.setSettingData(currentMember.getId(), settingData);
        currentMember.setLiveVideo(enable);
    }

    private void setImperialUnitDB(Boolean enable){
        settingData.setImperialUnit(enable);
        db.setSettingData(currentMember.getId(), settingData);
        currentMember.setImperialUnit(enable);
        // Also updates isImperialUnit, which the unit switch listener negates on its next change.
        isImperialUnit = enable;
    }

    /**
     * Uses the same write path as the two setters above, for the offline flag.
     */
    private void setOfflineDB(Boolean enable){
        settingData.setOffline(enable);
        db.setSettingData(currentMember.getId(), settingData);
        currentMember.setOffline(enable);
        if(enable){
            new GroupVideoTimestampDataDB(getApplicationContext());
        }
    }

    /**
     * setOnClickListener marks a view clickable even when given null, so while it is visible the
     * overlay takes touches instead of the controls beneath it.
     */
    public  void setProgressBar(String text) {
        progressBarLl.setVisibility(View.VISIBLE);
        progressBarLl.setOnClickListener(null);
        progressBarTv.setText(text);
    }

    public void setHiddenProgressBar() {
        progressBarLl.setVisibility(View.GONE);
        progressBarLl.setOnClickListener(null);
        progressBarTv.setText("");
    }

    /**
     * Acts only for true and a logged-in user, sending the purchase flag for the stored login to
     * the server. Success hides the progress overlay. The failure callbacks do nothing here,
     * though UpdateScanFinish also hides the overlay when scanning ends.
     */
    private void setMemberIsBuy(Boolean memberIsBuy){
        if(memberIsBuy){
            LoginDataDB loginDataDB = new LoginDataDB(getApplicationContext());
            if(loginDataDB.notLogin()) return;
            ApiConnection.setMemberIsBuy(getApplicationContext(), loginDataDB.getData(), new ApiConnection.OnSetMemberIsBuyListener() {
                @Override
                public void onRequestSuccess() {
                   setHiddenProgressBar();
                }

                @Override
                public void onRequestFail(String errorMessage) {
                }

                @Override
                public void onNetworkOrServerFailed(String error) {
                }
            });
        }
    }


    /**
     * The scanner is built once, with this activity as both of its listeners, so results arrive
     * through UpdateScanResult and UpdateScanFinish. A later press restarts a stopped scan and
     * does nothing while a scan is running. SpozStatus is 1 during a scan, and both callbacks
     * reset it to 0.
     */
    private void starScan() {
        isLocationEnable(this);
        if (Scanble == null) {
            if(MyVariable.deBugMode) Log.d(TAG, "1221 ~~~new");
            Scanble = new BaseProtocol(this, false,true);
            Scanble.setMacAddress("null");
            Scanble.setOnConnectStateListener(this);
            Scanble.setSPOZOnDataResponseListener(this);
            Scanble.startScan(10);
            MyVariable.SpozStatus = 1;
        }
        else if (!Scanble.isScanning()) {
            if(MyVariable.deBugMode) Log.d(TAG, "1221 ~~~startscan" );
            Scanble.startScan(10);
            MyVariable.SpozStatus = 1;
        }
        else {
            if(MyVariable.deBugMode) Log.d(TAG, "1221 ~~~isScaning" );
        }

    }


    /**
     * Called when scanning ends. The failure toast appears only if no glove has been reported
     * since this activity was created, because MemberIsBuy is never reset.
     */
    @Override
    public void UpdateScanFinish() {
        if(MyVariable.deBugMode) Log.d(TAG, "1221 UpdateScanFinish");
        progressBarLl.setVisibility(View.GONE);
        MyVariable.SpozStatus = 0;
        if(MemberIsBuy) return;
        Toast.makeText(this, getString(R.string.glove_activate_fail), Toast.LENGTH_LONG).show();    }

    /**
     * Any reported address counts as a found glove. The server is told the member bought, the flag
     * suppresses the failure toast, and the button reads on.
     */
    @Override
    public void UpdateScanResult(String mac) {
        if(MyVariable.deBugMode) Log.d(TAG, "1221 UpdateScanResult mac=" + mac);
        setMemberIsBuy(true);
        MemberIsBuy = true;
        activateBt.setText(getString(R.string.on));
        MyVariable.SpozStatus = 0;
        Toast.makeText(this, getString(R.string.setting_activate_success), Toast.LENGTH_LONG).show();
    }

    /**
     * Returns true when either the network or the GPS location provider is enabled.
     */
    public static final boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return networkProvider || gpsProvider;
    }
}
