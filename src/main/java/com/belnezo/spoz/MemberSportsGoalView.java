/*
 * A settings panel for a weekly calorie goal that switches between automatic recommendation and
 * manual entry. Manual mode enables a goal field and a radio group that picks how many times per
 * week to exercise. Values are read from Config when the view is built and written back as the
 * user changes them. Each change divides the weekly goal by the chosen count to get a per-session
 * target, shows it in a prompt, stores it in the calorie databases and reports it to an optional
 * OnGoalItemClickListener. When Global.IsTOP or Global.IsOTT is set, extra focus handling allows
 * key navigation. setOnDestroy closes the databases and should be called once the view is
 * discarded.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.EveryDayCaloriesDB;
import com.belnezo.spoz.db.WeeklyCaloriesDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

public class MemberSportsGoalView extends LinearLayout {
    @BindView(R.id.textView01)
    TextView auto_textView01;
    @BindView(R.id.auto_sw)
    Switch auto_sw;
    @BindView(R.id.textView03)
    TextView manual_textView03;
    @BindView(R.id.manual_sw)
    Switch manual_sw;
    @BindView(R.id.manual_ed)
    EditText manual_ed;
    @BindView(R.id.radioG)
    RadioGroup radioG;
    @BindView(R.id.textView06)
    TextView textView06;
    @BindView(R.id.textView09)
    TextView prompt_cal_msg;
    @BindView(R.id.rW1)
    RadioButton rW1;
    @BindView(R.id.rW2)
    RadioButton rW2;
    @BindView(R.id.rW3)
    RadioButton rW3;
    @BindView(R.id.rW4)
    RadioButton rW4;
    @BindView(R.id.rW5)
    RadioButton rW5;
    @BindView(R.id.rW6)
    RadioButton rW6;
    @BindView(R.id.rW7)
    RadioButton rW7;

    private Context context;
    private MemberData currentMemberData;
    private WeeklyCaloriesDB weeklyCaloriesDB;
    private EveryDayCaloriesDB everyDayCaloriesDB;

    /**
     * Replaced by the stored weekly goal in initView. It is the dividend for every per-session
     * value.
     */
    private int goalCal = 1500;
    private Config myConfig;
    /**
     * Divisor for the per-session value and one more than the checked radio button's index, so it
     * must stay at least 1.
     */
    private int times = 1;
    /**
     * Mirrors Config's manual flag and gates the goal field's picker.
     */
    private boolean is_manual = false;
    private String prompt_msg;

    private OnGoalItemClickListener onGoalItemClickListener;

    private int focusDays = 7;
    private int ColorOnFocus;
    private int ColorOffFocus;

    public MemberSportsGoalView(Context context, Config config) {
        super(context);
        // Config is stored before init because init reads it right away, so a null config fails
        // during construction.
        this.myConfig = config;
        init(context);
    }

    public MemberSportsGoalView(Context context, AttributeSet attrs, Config config) {
        super(context, attrs);
        this.myConfig = config;
        init(context);
    }

    public MemberSportsGoalView(Context context, AttributeSet attrs, int defStyle, Config config) {
        super(context, attrs, defStyle);
        this.myConfig = config;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Layout must be inflated before binding, or the required-view lookups throw.
        inflate(context, R.layout.layout_member_goal, this);
        ButterKnife.bind(this);
        prompt_msg = context.getString(R.string.text_Weekly_Average_toast);
        // The group listener is attached before initView checks the saved button. In manual mode,
        // restoring the selection therefore already runs the listener and writes the per-session
        // value to the daily database.
        radioG.setOnCheckedChangeListener(changeListener);
        if (Global.IsTOP || Global.IsOTT) {
            auto_sw.setFocusable(true);
            manual_sw.setFocusable(true);
        } else {
            auto_sw.setFocusable(false);
            manual_sw.setFocusable(false);
        }
        textView06.setText(Html.fromHtml(context.getString(R.string.text_Week_Goal_unit)));
        focusDays = myConfig.getParamTimeOfWeek();
        initParam();
        initView();
        // Switch listeners are attached last, so restoring the saved switch states in initView
        // neither writes back to Config nor notifies anyone.
        initTouch();
    }

    private void initParam() {
        ColorOnFocus = getResources().getColor(R.color.focusColor);
        ColorOffFocus = getResources().getColor(R.color.colorBlack);
        is_manual = myConfig.getIsManualSetGoal();
        weeklyCaloriesDB = new WeeklyCaloriesDB(context);
        // Both databases must exist before initView, since restoring the radio selection can write
        // to the daily one.
        everyDayCaloriesDB = new EveryDayCaloriesDB(context);
    }

    private void initView() {
        auto_sw.setChecked(myConfig.getIsAutoRecommend());
        manual_sw.setChecked(is_manual);
        // Outside manual mode the seven count buttons are disabled, so the count cannot be
        // changed.
        setWeekButtonState(is_manual);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(manual_ed.getWindowToken(), 0);
        goalCal = myConfig.getParamWeekGoalCal();
        manual_ed.setEnabled(is_manual);
        manual_ed.setText(String.valueOf(goalCal));
        times = myConfig.getParamTimeOfWeek();
        // The stored count selects the child at count minus 1. A count outside 1 to the number of
        // children gives no button and fails on the next line. A count of zero would also break
        // the division below.
        RadioButton b = (RadioButton) radioG.getChildAt(times - 1);
        b.setChecked(true);

        // Integer division drops the remainder. For example, 1500 over 4 sessions shows 375.
        int averageCal = goalCal / times;
        prompt_cal_msg.setText(Html.fromHtml(setPromptCalNum(averageCal)));
        if (Global.IsTOP || Global.IsOTT) {
            setFocus();
            setAutoChangeFocus(is_manual);
        }
    }

    /**
     * Links up and down focus between the given title view and the auto switch, only in
     * key-navigation mode. The title view needs an id for this to take effect.
     */
    public void setNextFocusDownItem(TextView auto_sw_title) {
        if (Global.IsTOP || Global.IsOTT) {
            auto_sw.setNextFocusUpId(auto_sw_title.getId());
            auto_sw_title.setNextFocusDownId(auto_sw.getId());
        }
    }

    /**
     * Highlights each switch's label while that switch holds focus and restores black when focus
     * leaves.
     */
    private void setFocus() {
        auto_sw.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    auto_textView01.setTextColor(ColorOnFocus);
                } else {
                    auto_textView01.setTextColor(ColorOffFocus);
                }
            }
        });
        manual_sw.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    manual_textView03.setTextColor(ColorOnFocus);
                } else {
                    manual_textView03.setTextColor(ColorOffFocus);
                }
            }
        });
    }

    /**
     * In manual mode the goal field and count buttons become focusable and focus moves into the
     * radio group. The goal field's tint then follows its focus. Otherwise they lose focusability,
     * and setFocusable(false) also clears focusability in touch mode.
     */
    private void setAutoChangeFocus(boolean flag) {
        if (flag) {
            manual_ed.setFocusable(true);

            rW1.setFocusable(true);
            rW1.setFocusableInTouchMode(true);
            rW2.setFocusable(true);
            rW2.setFocusableInTouchMode(true);
            rW3.setFocusable(true);
            rW3.setFocusableInTouchMode(true);
            rW4.setFocusable(true);
            rW4.setFocusableInTouchMode(true);
            rW5.setFocusable(true);
            rW5.setFocusableInTouchMode(true);
            rW6.setFocusable(true);
            rW6.setFocusableInTouchMode(true);
            rW7.setFocusable(true);
            rW7.setFocusableInTouchMode(true);
            radioG.requestFocusFromTouch();

            manual_ed.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        manual_ed.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.focusColor));
                    } else {
                        manual_ed.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorBuyFocue));
                    }
                }
            });

            radioG.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                }
            });
        } else {
            manual_ed.setFocusable(false);

            rW1.setFocusable(false);
            rW2.setFocusable(false);
            rW3.setFocusable(false);
            rW4.setFocusable(false);
            rW5.setFocusable(false);
            rW6.setFocusable(false);
            rW7.setFocusable(false);
        }
    }

    private void initTouch() {
        auto_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Automatic mode is the opposite of manual, so each flag is written as the inverse
                // of the switch.
                myConfig.setIsManualSetGoal(!isChecked);
                manual_ed.setEnabled(!isChecked);
                is_manual = !isChecked;
                // Flipping the manual switch runs its own listener. That listener sets this switch
                // to the state it already has, which fires no callback, so the exchange stops
                // after one round. The focus update in manual mode happens there, and the callback
                // is then reached from both listeners.
                manual_sw.setChecked(!isChecked);
                setWeekButtonState(!isChecked);
                myConfig.setIsAutoRecommend(isChecked);
                if (onGoalItemClickListener != null) {
                    onGoalItemClickListener.onItemClick(isChecked, true, 0);
                }
            }
        });
        manual_sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                myConfig.setIsManualSetGoal(isChecked);
                manual_ed.setEnabled(isChecked);
                is_manual = isChecked;
                setWeekButtonState(isChecked);
                // Keeps the two switches opposite. If the auto switch already matches, nothing
                // further fires.
                auto_sw.setChecked(!isChecked);
                myConfig.setIsAutoRecommend(!isChecked);

                if (Global.IsTOP || Global.IsOTT) {
                    setAutoChangeFocus(is_manual);
                }
                if (onGoalItemClickListener != null) {
                    // Reports the auto state, which is the inverse of this switch, with the mode
                    // flag true and a rate of 0.
                    onGoalItemClickListener.onItemClick(!isChecked, true, 0);
                }
            }
        });
        manual_ed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_manual) {
                    // Turns the current goal into a picker position, for example 1500 gives (1500
                    // - 1000) / 50 = 10. A goal below 1000 gives a negative position.
                    int index = (goalCal - 1000) / 50;
                    MyAlert.showOnePickerDialog(MyVariable.NowActivity, myConfig, context.getString(R.string.picker_dialog_title0), context.getResources().getStringArray(R.array.picker_cal), index, context.getString(R.string.text_Week_Goal_unit), context.getString(R.string.cancel), context.getString(R.string.text_save), new MyAlert.OnDialogHandPutClickListener() {
                        @Override
                        public void onDialogClick(boolean isOK, String value) {
                            if (isOK) {
                                // The picked string must be an integer, or valueOf throws. The new
                                // goal is written to the databases here but not to Config.
                                goalCal = Integer.valueOf(value);
                                int p_val = goalCal / times;
                                manual_ed.setText(String.valueOf(goalCal));
                                prompt_cal_msg.setText(Html.fromHtml(setPromptCalNum(p_val)));
                                // The daily database receives the per-session value, while the
                                // weekly database gets the full weekly goal as picked.
                                everyDayCaloriesDB.setUpdateMultipleData("goal_cal", String.valueOf(p_val));
                                weeklyCaloriesDB.setUpdateWeekGoal("goal_cal", value);
                                if (onGoalItemClickListener != null) {
                                    onGoalItemClickListener.onItemClick(true, false, p_val);
                                }
                            }
                        }
                    });
                }
            }
        });

    }

    public void setData(MemberData memberData) {
        this.currentMemberData = memberData;
    }


    private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkId) {
            // Count changes are ignored unless Config is in manual mode. This uses the stored
            // flag, not the is_manual field.
            if (!myConfig.getIsManualSetGoal()) {
                return;
            }
            RadioButton b = group.findViewById(checkId);
            int index = group.indexOfChild(b);
            // A cleared selection gives a null button and index -1. That is treated as the first
            // button, so times never drops to 0.
            if (index < 0) index = 0;
            times = index + 1;
            myConfig.setParamTimeOfWeek(times);
            // For example, the third button gives times 3, and a 1500 goal becomes 500 per
            // session.
            int p_val = goalCal / times;
            prompt_cal_msg.setText(Html.fromHtml(setPromptCalNum(p_val)));
            everyDayCaloriesDB.setUpdateMultipleData("goal_cal", String.valueOf(p_val));
            if (onGoalItemClickListener != null) {
                onGoalItemClickListener.onItemClick(true, false, p_val);
            }
        }
    };

    /**
     * Returns the prompt with the literal "%1$n" token replaced by the number. No formatting is
     * applied, and nothing is set on a view.
     */
    public String setPromptCalNum(int m) {
        return prompt_msg.replace("%1$n", String.valueOf(m));
    }

    private void setWeekButtonState(boolean isEnable) {
        rW1.setEnabled(isEnable);
        rW2.setEnabled(isEnable);
        rW3.setEnabled(isEnable);
        rW4.setEnabled(isEnable);
        rW5.setEnabled(isEnable);
        rW6.setEnabled(isEnable);
        rW7.setEnabled(isEnable);
    }

    public void setOnGoalItemClickListener(OnGoalItemClickListener onGoalItemClickListener) {
        this.onGoalItemClickListener = onGoalItemClickListener;
    }

    /**
     * Switch changes send the auto state, true and 0. Goal and count changes send true, false and
     * the per-session value.
     */
    interface OnGoalItemClickListener {
        void onItemClick(boolean isAuto, boolean isSetAuto, int rate);
    }

    /**
     * Closes both databases opened in initParam. The handlers above write to them, so call this
     * only after the view is no longer used.
     */
    public void setOnDestroy() {
        weeklyCaloriesDB.close();
        everyDayCaloriesDB.close();
    }
}
