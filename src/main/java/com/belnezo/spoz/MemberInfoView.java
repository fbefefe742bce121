/*
 * Shows a member's profile rows (gender, height, weight, birthday) and three weekly stats, and
 * lets the user edit the profile through NumberPicker dialogs that save back to MemberDataDB. init
 * inflates and binds the layout and fills each included row's title and icon. It then wires the
 * click handlers (initTouch) and loads the current member and settings, building every picker
 * label array (initParam). Each dialog starts from the index fields such as WeightLocalValue and
 * tracks the wheel in small arrays captured by listeners. On save it updates currentMember, calls
 * db.updateData and passes the value to a callback, which writes it into the row through the
 * public setters. Focus colours and remote-style navigation exist only after setNextFocusUpIdItem
 * runs on TOP or OTT builds; the row values themselves are set only through the setters.
 */
package com.belnezo.spoz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.SettingData;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.Calendar;
import java.util.Locale;

/**
 * Holds both the display widgets and the editable profile state, so each dialog reads and writes
 * fields shared with initParam and the click handlers.
 */
public class MemberInfoView extends LinearLayout {

    /**
     * Bound by ButterKnife in init; written only by setDailyLogin, setWeekCalTv and
     * setWeekCorrectTv.
     */
    @BindView(R.id.daily_login_tv)
    TextView dailyLoginTv;
    @BindView(R.id.week_cal_tv)
    TextView weekCalTv;
    @BindView(R.id.week_correct_tv)
    TextView weekCorrectTv;

    /**
     * All four include rows share the child ids title_tv, image_iv, value_tv and underline_v, so
     * init must look them up inside each include rather than on this view.
     */
    @BindView(R.id.gender_include)
    View genderInclude;
    @BindView(R.id.height_include)
    View heightInclude;
    @BindView(R.id.weight_include)
    View weightInclude;
    @BindView(R.id.birthday_include)
    View birthdayInclude;

    /**
     * Value text of each row, filled only by setGender, setHeight, setWeight and setBirthday.
     */
    private TextView genderTv, heightTv, weightTv, birthdayTv;
    /**
     * Underlines take colorFocus or colorUnFocus as their row gains or loses focus;
     * setNextFocusUpIdItem hides the gender and birthday ones on builds that are neither TOP nor
     * OTT.
     */
    private View genderUnderlineV, heightUnderlineV, weightUnderlineV, birthUnderlineV;

    /**
     * Both colours are loaded in setFocus, so they stay 0 until setNextFocusUpIdItem has run on a
     * TOP or OTT build.
     */
    private int colorFocus;
    private int colorUnFocus;

    private Context context;

    /**
     * Created and loaded in initParam; the dialogs change currentMember in place and then persist
     * it with db.updateData.
     */
    private MemberDataDB db;
    private MemberData currentMember;

    /**
     * First entry of years, so a year index is currentYear minus the year, and index 0 is this
     * year.
     */
    private int currentYear;
    /**
     * Shared with refreshDay, which overwrites its year, month and day each time it runs.
     */
    private Calendar calendar;
    private SettingData settingData;

    /**
     * Feet run from 1 to 8 and inches from 0 to 11, giving 8 feet labels and 12 inch labels below.
     */
    private final int HEIGHT_RANGE_MIN_FEET = 1;
    private final int HEIGHT_RANGE_MIN_INCH = 0;
    private final int HEIGHT_RANGE_MAX_FEET = 8;
    private final int HEIGHT_RANGE_MAX_INCH = 11;
    /**
     * 191 labels "60" to "250"; a metric height index is centimetres minus 60, so 170 cm sits at
     * index 110.
     */
    final String[] heightMetric = new String[191];
    /**
     * 288 labels "13" to "300"; a weight index is kilograms minus 13, so 70 kg sits at index 57.
     */
    final String[] weightMetric = new String[275 + 13];
    /**
     * Feet labels "1" to "8" (index = feet − 1) and inch labels "0" to "11" (index = inches).
     */
    final String[] heightImperial1 = new String[HEIGHT_RANGE_MAX_FEET];
    final String[] heightImperial2 = new String[HEIGHT_RANGE_MAX_INCH + 1];
    /**
     * Same length and index as weightMetric, but each label is that index's kilograms in pounds,
     * truncated: index 0 is 13 × 2.2046225 = 28.66, shown as "28". Switching units swaps labels
     * without moving the index.
     */
    final String[] weightImperial = new String[275 + 13];
    /**
     * 200 year labels in descending order, from currentYear back to currentYear − 199.
     */
    final String[] years = new String[200];
    /**
     * Labels "1" to "12"; a month index is the month minus one.
     */
    final String[] months = new String[12];
    /**
     * Unit wheel labels, index 0 metric and 1 imperial; the height dialog reuses them, where index
     * 1 shows the feet and inch wheels.
     */
    final String[] unit = {"kg", "lbs"};
    private Config config;

    /**
     * Picker indices kept between dialogs so a reopened dialog starts where the last save left it.
     * HeightLocalValue1 is the metric or feet index, HeightLocalValue2 the inch index,
     * UnitLocalValue 0 or 1.
     */
    private int WeightLocalValue = 0;
    private int HeightLocalValue1 = 0;
    private int HeightLocalValue2 = 0;
    private int UnitLocalValue = 0;

    /**
     * Birthday picker indices: year index into years, month and day both zero-based.
     */
    private int YearLocalVal = 0;
    private int MonthLocalVal = 0;
    private int DayLocalVal = 0;

    /**
     * Set by setGender; the gender dialog preselects index 0 (man) when true and 1 (woman)
     * otherwise.
     */
    private boolean IsMale = false;

    /**
     * Every constructor ends in init, so the layout, listeners and member data are set up the same
     * way whichever one the layout inflater calls.
     */
    public MemberInfoView(Context context) {
        super(context);
        init(context);
    }

    public MemberInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public MemberInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);


    }

    /**
     * Builds the view and loads its state. init must finish before any dialog opens, because the
     * dialogs read db, currentMember, settingData and the label arrays that initParam fills.
     */
    private void init(Context context) {
        this.context = context;
        // Inflating with this as root attaches the layout's children to this LinearLayout. That
        // has to happen before ButterKnife.bind, which looks the bound ids up among those
        // children.
        View.inflate(context, R.layout.layout_member, this);
        ButterKnife.bind(this);
        config= Config.getInstance(context);
        // Only the title and icon are fixed here; each row's value text stays as the layout gives
        // it until a setter is called.
        TextView genderTitleTv = genderInclude.findViewById(R.id.title_tv);
        ImageView genderImageIv = genderInclude.findViewById(R.id.image_iv);
        genderTv = genderInclude.findViewById(R.id.value_tv);
        genderUnderlineV = genderInclude.findViewById(R.id.underline_v);
        genderTitleTv.setText(getContext().getString(R.string.member_gender));
        genderImageIv.setImageResource(R.mipmap.profile_icn_a_gender);

        TextView heightTitleTv = heightInclude.findViewById(R.id.title_tv);
        ImageView heightImageIv = heightInclude.findViewById(R.id.image_iv);
        heightTv = heightInclude.findViewById(R.id.value_tv);
        heightUnderlineV = heightInclude.findViewById(R.id.underline_v);
        heightTitleTv.setText(getContext().getString(R.string.member_height));
        heightImageIv.setImageResource(R.mipmap.profile_icn_a_height);

        TextView weightTitleTv = weightInclude.findViewById(R.id.title_tv);
        ImageView weightImageIv = weightInclude.findViewById(R.id.image_iv);
        weightTv = weightInclude.findViewById(R.id.value_tv);
        weightUnderlineV = weightInclude.findViewById(R.id.underline_v);
        weightTitleTv.setText(getContext().getString(R.string.member_weight));
        weightImageIv.setImageResource(R.mipmap.profile_icn_a_weight);



        TextView birthdayTitleTv = birthdayInclude.findViewById(R.id.title_tv);
        ImageView birthdayImageIv = birthdayInclude.findViewById(R.id.image_iv);
        birthdayTv = birthdayInclude.findViewById(R.id.value_tv);
        birthUnderlineV = birthdayInclude.findViewById(R.id.underline_v);
        birthdayTitleTv.setText(getContext().getString(R.string.member_birthday));
        birthdayImageIv.setImageResource(R.mipmap.profile_icn_a_birthday);

        // initTouch can run first because its listeners only read settingData and the arrays when
        // clicked, by which time initParam has filled them.
        initTouch();
        initParam();
    }

    /**
     * Sets the focus colours and chains the four rows for left and right navigation, highlighting
     * each row's underline while focused. It runs only from setNextFocusUpIdItem.
     */
    private void setFocus(){
        // Context.getColor exists from API 23 (M); older versions fall back to Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            colorFocus = context.getColor(R.color.focusColor);
            colorUnFocus = context.getColor(R.color.colorLightGreen);
        } else {
            colorFocus = context.getResources().getColor(R.color.focusColor);
            colorUnFocus = context.getResources().getColor(R.color.colorLightGreen);
        }
        // Focusable in touch mode so a remote or D-pad can land on the row. The left and right ids
        // form the chain gender → height → weight → birthday, and each end points to itself so
        // focus stays on the row at either end.
        genderInclude.setFocusable(true);
        genderInclude.setFocusableInTouchMode(true);
        genderInclude.setNextFocusLeftId(genderInclude.getId());
        genderInclude.setNextFocusRightId(heightInclude.getId());
        // Each row recolours only its own underline, so at most the focused row shows colorFocus.
        genderInclude.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    genderUnderlineV.setBackgroundColor(colorFocus);
                } else {
                    genderUnderlineV.setBackgroundColor(colorUnFocus);
                }
            }
        });
        heightInclude.setFocusable(true);
        heightInclude.setFocusableInTouchMode(true);
        heightInclude.setNextFocusLeftId(genderInclude.getId());
        heightInclude.setNextFocusRightId(weightInclude.getId());
        heightInclude.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    heightUnderlineV.setBackgroundColor(colorFocus);
                } else {
                    heightUnderlineV.setBackgroundColor(colorUnFocus);
                }
            }
        });
        weightInclude.setFocusable(true);
        weightInclude.setFocusableInTouchMode(true);
        weightInclude.setNextFocusLeftId(heightInclude.getId());
        weightInclude.setNextFocusRightId(birthdayInclude.getId());
        weightInclude.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    weightUnderlineV.setBackgroundColor(colorFocus);
                } else {
                    weightUnderlineV.setBackgroundColor(colorUnFocus);
                }
            }
        });
        birthdayInclude.setFocusable(true);
        birthdayInclude.setFocusableInTouchMode(true);
        birthdayInclude.setNextFocusLeftId(weightInclude.getId());
        birthdayInclude.setNextFocusRightId(birthdayInclude.getId());
        birthdayInclude.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    birthUnderlineV.setBackgroundColor(colorFocus);
                } else {
                    birthUnderlineV.setBackgroundColor(colorUnFocus);
                }
            }
        });
    }

    /**
     * Links the rows to a view placed above them. On TOP or OTT builds, moving down from that view
     * goes to the height row, and moving up from any row returns to it; setFocus then enables row
     * highlighting. Other builds just hide two underlines.
     */
    public void setNextFocusUpIdItem(TextView nextFocusUpIdItem){
        if (Global.IsTOP ||  Global.IsOTT) {
            nextFocusUpIdItem.setNextFocusDownId(heightInclude.getId());
            genderInclude.setNextFocusUpId(nextFocusUpIdItem.getId());
            heightInclude.setNextFocusUpId(nextFocusUpIdItem.getId());
            weightInclude.setNextFocusUpId(nextFocusUpIdItem.getId());
            birthdayInclude.setNextFocusUpId(nextFocusUpIdItem.getId());
            setFocus();
        } else{
            // Only the gender and birthday underlines are hidden; height and weight keep theirs.
            birthUnderlineV.setVisibility(GONE);
            genderUnderlineV.setVisibility(GONE);
        }
    }

    /**
     * Loads the current member and their settings, turns the stored height and weight into picker
     * indices, and fills every label array. The birthday must be a string of three numeric parts
     * joined by "-". Otherwise Integer.valueOf throws NumberFormatException, or indexing Birthday
     * throws ArrayIndexOutOfBoundsException.
     */
    private void initParam(){
        db = new MemberDataDB(context);
        // The settings are looked up by the member's id, so the member has to be loaded first.
        currentMember = db.getCurrentMember();
        settingData = db.getSettingData(currentMember.getId());

        int heightLocalVal = currentMember.getHeight();
        // Weight is stored in kilograms; subtracting 13 gives the index shared by both weight
        // arrays, e.g. 70 kg → 57.
        WeightLocalValue = currentMember.getWeight() - 13;

        if (settingData.isImperialUnit()) {
            UnitLocalValue = 1;
            // Dividing by 30.48, the centimetres in a foot, turns 170 cm into 5.577 feet, which
            // the next steps split into feet index 4 (label "5") and 6 inches.
            float HeightTempVal = heightLocalVal / 30.48f;
            // The feet labels start at 1, so the feet index is the whole feet minus one.
            HeightLocalValue1 = (int) HeightTempVal - 1;
            // The fractional foot scaled by 12 is truncated to whole inches, so 5.577 gives 6.
            HeightLocalValue2 = (int) ((HeightTempVal - (int) HeightTempVal) * 12);
        } else {
            UnitLocalValue = 0;
            // Metric height index is centimetres − 60, e.g. 170 cm → 110; HeightLocalValue2 keeps
            // its previous value here.
            HeightLocalValue1 = heightLocalVal - 60;
        }

        // Label i is i + 60, so heightMetric[HeightLocalValue1] maps an index back to centimetres.
        for (int i = 0; i < heightMetric.length; i++) {
            heightMetric[i] = getIntToString(i+60);
        }

        for (int i = 0; i < weightMetric.length; i++) {
            weightMetric[i] = getIntToString(i+13);
        }

        for (int i = 0; i < heightImperial1.length; i++) {
            heightImperial1[i] = getIntToString(i + 1);
        }

        for (int i = 0; i < heightImperial2.length; i++) {
            heightImperial2[i] = getIntToString(i);
        }

        for (int i = 0; i < weightImperial.length; i++) {
            // The cast truncates each pound value, e.g. index 57 (70 kg) → 154.32 → "154".
            weightImperial[i] = getIntToString((int) ((i + 13) * 2.2046225f));
        }

        // A fresh Calendar at the current time supplies currentYear; refreshDay later reuses and
        // overwrites it.
        calendar = Calendar.getInstance();
        String[] Birthday = currentMember.getBirthday().split("-");
        currentYear = calendar.get(Calendar.YEAR);

        // Descending order makes index 0 the current year, which matches YearLocalVal =
        // currentYear − birth year.
        for (int i = 0; i < years.length; i++) {
            years[i] = String.valueOf(currentYear - i);
        }

        for (int i = 0; i < months.length; i++) {
            months[i] = String.valueOf(i + 1);
        }

        // A birthday 30 years before currentYear gives year index 30; "3" and "15" give month
        // index 2 and day index 14.
        YearLocalVal = currentYear - Integer.valueOf(Birthday[0]);
        MonthLocalVal = Integer.valueOf(Birthday[1]) - 1;
        DayLocalVal = Integer.valueOf(Birthday[2]) - 1;
    }

    private String getIntToString(int num)  {
        return String.valueOf(num);
    }

    /**
     * Attaches the click handlers that open the edit dialogs, depending on the build flags in
     * Global. Community builds return before any listener, so no row opens a dialog. TOP and OTT
     * builds get all four rows, and any other build gets only height and weight.
     */
    private void initTouch() {
        if (Global.IsCommunity) {
            return;
        } else if (Global.IsOTT ||  Global.IsTOP) {
            genderInclude.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dialogs are hosted by MyVariable.NowActivity; if that activity is finishing
                    // the dialog returns without showing, and the callback never runs.
                    showGenderPickerDialog(MyVariable.NowActivity, new OnDialogHandPutClickListener() {
                        @Override
                        public void onDialogClick(boolean IsOK, int Gender) {
                            if (IsOK) {
                                // Picker index 0 is "man", so any value other than 1 sets the row
                                // to male.
                                setGender(Gender != 1 ? true : false);
                            }
                        }
                    });
                }
            });
        }
        // The callback value is always centimetres, and setHeight shows it in the unit stored in
        // settingData, not the unit last chosen on the dialog's wheel.
        heightInclude.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHeightPickerDialog(MyVariable.NowActivity, new OnDialogHandPutClickListener() {
                    @Override
                    public void onDialogClick(boolean IsOK, int Height) {
                        if (IsOK) {
                            setHeight(Height, settingData.isImperialUnit());
                        }
                    }
                });
            }
        });
        // The callback value is kilograms (index + 13), shown in the unit stored in settingData.
        weightInclude.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeightPickerDialog(MyVariable.NowActivity, new OnDialogHandPutClickListener() {
                    @Override
                    public void onDialogClick(boolean IsOK, int Weight) {
                        if (IsOK) {
                            setWeight(Weight, settingData.isImperialUnit());
                        }
                    }
                });
            }
        });
        // The birthday dialog returns its text as "year-month-day", which setBirthday shows
        // unchanged.
        if (Global.IsOTT ||  Global.IsTOP) {
            birthdayInclude.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBirthPickerDialog(MyVariable.NowActivity, new OnDialogHandPutTextClickListener() {
                        @Override
                        public void onDialogClick(boolean IsOK, String Day) {
                            if (IsOK) {
                                setBirthday(Day);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Besides the label, stores the flag that decides which gender the picker preselects next
     * time.
     */
    public void setGender(boolean isMale) {
        IsMale = isMale;
        genderTv.setText(isMale ? getContext().getString(R.string.member_man) : getContext().getString(R.string.member_woman));
    }

    /**
     * Imperial display converts centimetres to inches, then takes whole feet and the truncated
     * remainder: 170 cm → 66.93 in → "5 ft 6 inch".
     */
    public void setHeight(int cm, boolean isImperial) {
        if (isImperial) {
            float inch = cm / 2.54f;
            heightTv.setText((int) (inch / 12.0) + " ft " + (int) (inch % 12) + " inch");
        } else {
            heightTv.setText(cm + " cm");
        }
    }

    /**
     * Imperial display multiplies kilograms by 2.2046225 and truncates, e.g. 70 kg → 154.32 → "154
     * lbs".
     */
    public void setWeight(int kg, boolean isImperial) {
        if (isImperial) {
            float inch = kg * 2.2046225f;
            weightTv.setText((int) inch + " lbs");
        } else {
            weightTv.setText(kg + " kg");
        }
    }

    public void setBirthday(String day) {
        birthdayTv.setText((day));
    }

    /**
     * Writes the count followed by the localized day-unit string, with no space added between
     * them.
     */
    public void setDailyLogin(int Day) {
        dailyLoginTv.setText((Day + getContext().getString(R.string.member_day)));
    }

    public void setWeekCalTv(int kcal) {
        weekCalTv.setText(String.valueOf(kcal));
    }

    /**
     * Uses the default locale, so the decimal separator follows it; with a dot locale, 87.25 shows
     * as "87.3%".
     */
    public void setWeekCorrectTv(float correct) {
        weekCorrectTv.setText(String.format(Locale.getDefault(),"%.1f",correct) + "%");
    }


    /**
     * Opens a single-wheel man/woman dialog. Save writes the index to the member and database and
     * reports true with that index, while cancel reports false and 0. Everything from building the
     * wheel to showing the dialog is inside the TOP/OTT branch, so on other builds this method
     * returns without showing anything.
     */
    public void showGenderPickerDialog(final Activity activity, final MemberInfoView.OnDialogHandPutClickListener listener) {
        // Showing a dialog on a finishing activity is skipped, so no callback happens in that
        // case.
        if (activity.isFinishing())
            return;
        // Created empty here; its content view is attached by setView just before show.
        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundSmallDialogStyle).create();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_picker1_setting, null);

        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
        NumberPicker picker1 = (NumberPicker) view.findViewById(R.id.picker1);
        TextView unit_tv = (TextView) view.findViewById(R.id.unit_tv);
        TextView cancel_tv = (TextView) view.findViewById(R.id.cancel_tv);
        TextView enter_tv = (TextView) view.findViewById(R.id.enter_tv);

        txtTitle.setText(context.getString(R.string.picker_dialog_title1));
        txtDate.setText(MyVariable.GatDate());
        cancel_tv.setText(context.getString(R.string.cancel));
        enter_tv.setText(context.getString(R.string.text_save));
        unit_tv.setVisibility(GONE);


        if (Global.IsTOP || Global.IsOTT) {
            picker1.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        picker1.setBackgroundResource(R.drawable.focused_on_image_view);
                    } else {
                        picker1.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });
            cancel_tv.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        cancel_tv.setBackgroundResource(R.drawable.focused_on_image_view);
                    } else {
                        cancel_tv.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });
            enter_tv.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        enter_tv.setBackgroundResource(R.drawable.focused_on_image_view);
                    } else {
                        enter_tv.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });
            // Index 0 is "man" and 1 is "woman". The value is held in a one-element array because
            // the anonymous listeners can only capture effectively final locals but must update
            // it.
            final String[] StrGender = {getContext().getString(R.string.member_man), getContext().getString(R.string.member_woman)};
            final int[] genderValue = {IsMale ? 0 : 1};

            picker1.setMinValue(0);
            picker1.setMaxValue(StrGender.length - 1);
            picker1.setDisplayedValues(StrGender);
            picker1.setValue(genderValue[0]);

            //监听
            picker1.setWrapSelectorWheel(false);
            // Blocking descendant focus keeps the picker's inner child views from taking focus, so
            // focus and key input stay on the wheel as a whole.
            picker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    genderValue[0] = newVal;
                }
            });
            alertDialog.setView(view);
            // Not cancelable, so back presses and outside touches do not close it. Only the two
            // buttons dismiss it, and each of them calls the listener.
            alertDialog.setCancelable(false);
            if (Global.IsTOP || Global.IsOTT) {
                // Once shown, focus moves to the wheel so a remote can change it straight away.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        picker1.requestFocus();
                    }
                });
            }
            alertDialog.show();
            // Registered after show, which is fine because they only run on later clicks.
            cancel_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                    listener.onDialogClick(false, 0);
                }
            });
            enter_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The member's gender is the picker index itself (0 man, 1 woman). It is
                    // persisted before the dialog closes and the listener is notified.
                    currentMember.setGender(genderValue[0]);
                    db.updateData(currentMember);
                    alertDialog.cancel();
                    listener.onDialogClick(true, genderValue[0]);
                }
            });
        }

    }

    /**
     * Opens a weight dialog with a value wheel and a unit wheel. Save stores the chosen index in
     * WeightLocalValue, writes index + 13 kg to the member and database, and reports that weight
     * in kg.
     */
    public void showWeightPickerDialog(final Activity activity, final MemberInfoView.OnDialogHandPutClickListener listener) {
        if (activity.isFinishing())
            return;
        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundSmallDialogStyle).create();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_picker2_setting, null);

        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
        NumberPicker picker1 = (NumberPicker) view.findViewById(R.id.picker1);
        NumberPicker picker2 = (NumberPicker) view.findViewById(R.id.picker2);
        NumberPicker picker3 = (NumberPicker) view.findViewById(R.id.picker3);
        // The shared layout has three wheels; this dialog hides the third and uses picker1 for the
        // value and picker2 for the unit.
        picker3.setVisibility(GONE);
        TextView cancel_tv = (TextView) view.findViewById(R.id.cancel_tv);
        TextView enter_tv = (TextView) view.findViewById(R.id.enter_tv);

        txtTitle.setText(context.getString(R.string.picker_dialog_title2));
        txtDate.setText(MyVariable.GatDate());
        cancel_tv.setText(context.getString(R.string.cancel));
        enter_tv.setText(context.getString(R.string.text_save));


        if (Global.IsTOP || Global.IsOTT) {
            picker1.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        picker1.setBackgroundResource(R.drawable.focused_on_image_view);
                    } else {
                        picker1.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });
            picker2.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        picker2.setBackgroundResource(R.drawable.focused_on_image_view);
                    } else {
                        picker2.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });
            picker3.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        picker3.setBackgroundResource(R.drawable.focused_on_image_view);
                    } else {
                        picker3.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });
            cancel_tv.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        cancel_tv.setBackgroundResource(R.drawable.focused_on_image_view);
                    } else {
                        cancel_tv.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });
            enter_tv.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        enter_tv.setBackgroundResource(R.drawable.focused_on_image_view);
                    } else {
                        enter_tv.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });
        }
        // Starts at the saved index so saving without moving the wheel keeps the stored weight.
        final int[] StrValue = {WeightLocalValue};

        // Both arrays hold the same kilogram index at each position, so index 57 reads "70" in
        // metric or "154" in imperial.
        final String[] StrWeight = UnitLocalValue == 0 ? weightMetric : weightImperial;
        picker1.setMinValue(0);
        picker1.setMaxValue(StrWeight.length - 1);
        picker1.setDisplayedValues(StrWeight);
        picker1.setValue(WeightLocalValue);
        //监听
        picker1.setWrapSelectorWheel(false);
        picker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                StrValue[0] = newVal;
            }
        });

        picker2.setMinValue(0);
        picker2.setMaxValue(unit.length - 1);
        picker2.setDisplayedValues(unit);
        picker2.setValue(UnitLocalValue);
        picker2.setWrapSelectorWheel(false);
        picker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Changing the unit only swaps picker1's labels. The arrays have equal length, so its
        // value and StrValue[0] keep the same index, and UnitLocalValue is not changed here.
        picker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (newVal == 0) {
                    picker1.setMinValue(0);
                    picker1.setMaxValue(weightMetric.length - 1);
                    picker1.setDisplayedValues(weightMetric);
                } else {
                    picker1.setMinValue(0);
                    picker1.setMaxValue(weightImperial.length - 1);
                    picker1.setDisplayedValues(weightImperial);
                }
            }
        });
        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        if (Global.IsTOP || Global.IsOTT) {
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    picker1.requestFocus();
                }
            });
        }
        alertDialog.show();
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                listener.onDialogClick(false, 0);
            }
        });
        enter_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index means kilograms whichever labels are showing, so the saved weight is
                // index + 13: index 57 → 70 kg.
                WeightLocalValue = StrValue[0];
                int value = WeightLocalValue + 13;
                currentMember.setWeight(value);
                db.updateData(currentMember);
                alertDialog.cancel();
                listener.onDialogClick(true, value);
            }
        });

    }

    /**
     * Opens a height dialog. In metric mode picker1 holds centimetres; in imperial mode picker1
     * holds feet and picker2 inches, while picker3 switches the unit. Save converts the choice to
     * whole centimetres, stores it on the member and in the database, and reports it.
     */
    public void showHeightPickerDialog(final Activity activity, final MemberInfoView.OnDialogHandPutClickListener listener) {
        if (activity.isFinishing())
            return;
        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundSmallDialogStyle).create();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_picker2_setting, null);
        NumberPicker picker3;
        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
        NumberPicker picker1 = (NumberPicker) view.findViewById(R.id.picker1);
        NumberPicker picker2 = (NumberPicker) view.findViewById(R.id.picker2);
        picker3 = (NumberPicker) view.findViewById(R.id.picker3);
        TextView cancel_tv = (TextView) view.findViewById(R.id.cancel_tv);
        TextView enter_tv = (TextView) view.findViewById(R.id.enter_tv);
        txtTitle.setText(context.getString(R.string.picker_dialog_title3));
        txtDate.setText(MyVariable.GatDate());
        cancel_tv.setText(context.getString(R.string.cancel));
        enter_tv.setText(context.getString(R.string.text_save));

        if (Global.IsTOP || Global.IsOTT) {
            picker1.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        picker1.setBackgroundResource(R.drawable.focused_on_image_view);
                    } else {
                        picker1.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });
            picker2.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        picker2.setBackgroundResource(R.drawable.focused_on_image_view);
                    } else {
                        picker2.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });
            picker3.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        picker3.setBackgroundResource(R.drawable.focused_on_image_view);
                    } else {
                        picker3.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });
            cancel_tv.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        cancel_tv.setBackgroundResource(R.drawable.focused_on_image_view);
                    } else {
                        cancel_tv.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });
            enter_tv.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        enter_tv.setBackgroundResource(R.drawable.focused_on_image_view);
                    } else {
                        enter_tv.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });
        }
        // Starting indices for the wheels. The first is centimetres − 60 in metric mode or the
        // feet index in imperial mode. The second is used only in imperial mode.
        final int[] StrValue = {HeightLocalValue1, HeightLocalValue2};

        // Metric uses a single centimetre wheel and hides the inch wheel; imperial shows both feet
        // and inch wheels.
        final String[] StrHeight = UnitLocalValue == 0 ? heightMetric : heightImperial1;
        if (UnitLocalValue == 0) {
            picker2.setVisibility(GONE);

        } else {
            picker2.setVisibility(VISIBLE);
            picker2.setMinValue(0);
            picker2.setMaxValue(heightImperial2.length - 1);
            picker2.setDisplayedValues(heightImperial2);
            picker2.setValue(HeightLocalValue2);
            picker2.setWrapSelectorWheel(false);
            picker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        }
        // Registered in both modes so StrValue[1] follows the inch wheel once a unit change makes
        // it visible.
        picker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                StrValue[1] = newVal;
            }
        });
        picker1.setMinValue(0);
        picker1.setMaxValue(StrHeight.length - 1);
        picker1.setDisplayedValues(StrHeight);
        picker1.setValue(HeightLocalValue1);

        //监听
        picker1.setWrapSelectorWheel(false);
        picker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                StrValue[0] = newVal;
            }
        });
        //注册监听，设置单位时刷新监听
        picker3.setMinValue(0);
        picker3.setMaxValue(unit.length - 1);
        picker3.setDisplayedValues(unit);
        picker3.setValue(UnitLocalValue);
        picker3.setWrapSelectorWheel(false);
        picker3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // UnitLocalValue is a field, so the new unit is kept for later dialogs as soon as the
        // wheel moves, even if this dialog is then cancelled.
        picker3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                UnitLocalValue = newVal;
                if (newVal == 0) {
                    // Switching labels also changes picker1's range, and NumberPicker pulls its
                    // value down to a lower maximum: metric index 110 becomes 7 (label "8") when
                    // switched to feet.
                    picker1.setMinValue(0);
                    picker1.setMaxValue(heightMetric.length - 1);
                    picker1.setDisplayedValues(heightMetric);
                    picker2.setVisibility(GONE);
                } else {
                    picker1.setMinValue(0);
                    picker1.setMaxValue(heightImperial1.length - 1);
                    picker1.setDisplayedValues(heightImperial1);
                    picker2.setVisibility(VISIBLE);

                    picker2.setMinValue(0);
                    picker2.setMaxValue(heightImperial2.length - 1);
                    picker2.setDisplayedValues(heightImperial2);
                }
                // Reread after the range change so StrValue matches what the wheels now show,
                // rather than the pre-switch index.
                StrValue[0] = picker1.getValue();
                StrValue[1] = picker2.getValue();
            }
        });

        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        if (Global.IsTOP || Global.IsOTT) {
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    picker1.requestFocus();
                }
            });
        }
        alertDialog.show();
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                listener.onDialogClick(false, 0);
            }
        });
        enter_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HeightLocalValue1 = StrValue[0];
                HeightLocalValue2 = StrValue[1];
                // The feet index is at most 7, so this metric lookup stays inside heightMetric's
                // 191 entries in either mode; in imperial mode the value is replaced below.
                int value = Integer.valueOf(heightMetric[HeightLocalValue1]);
                if (UnitLocalValue == 1) {
                    // feet and inches to centimetres
                    int GetFeet = Integer.valueOf(heightImperial1[HeightLocalValue1]);
                    int GetInch = Integer.valueOf(heightImperial2[HeightLocalValue2]);
                    // Feet and inches become total inches, and the compound multiply on an int
                    // casts the product back to int: 5 ft 6 in → 66 × 2.54 = 167.64 → 167 cm.
                    GetInch += (GetFeet * 12);
                    GetInch *= 2.54;
                    value = (int)GetInch;
                }
                currentMember.setHeight(value);
                db.updateData(currentMember);

                alertDialog.cancel();
                listener.onDialogClick(true, value);
            }
        });

    }

    /**
     * Opens a year/month/day dialog whose day wheel length follows the chosen month and year. Save
     * builds a "year-month-day" string, stores it on the member and in the database, and reports
     * it; cancel reports false with an empty string.
     */
    public void showBirthPickerDialog(final Activity activity, final MemberInfoView.OnDialogHandPutTextClickListener listener) {
        if (activity.isFinishing())
            return;
        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundSmallDialogStyle).create();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_picker2_setting, null);

        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        TextView txtDate = (TextView) view.findViewById(R.id.txtDate);
        NumberPicker picker1 = (NumberPicker) view.findViewById(R.id.picker1);
        NumberPicker picker2 = (NumberPicker) view.findViewById(R.id.picker2);
        NumberPicker picker3 = (NumberPicker) view.findViewById(R.id.picker3);
        TextView cancel_tv = (TextView) view.findViewById(R.id.cancel_tv);
        TextView enter_tv = (TextView) view.findViewById(R.id.enter_tv);

        txtTitle.setText(context.getString(R.string.picker_dialog_title4));
        txtDate.setText(MyVariable.GatDate());
        cancel_tv.setText(context.getString(R.string.cancel));
        enter_tv.setText(context.getString(R.string.text_save));


        if (Global.IsTOP || Global.IsOTT) {
            picker1.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        picker1.setBackgroundResource(R.drawable.focused_on_image_view);
                    } else {
                        picker1.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });
            // Remote navigation: left from the year wheel goes to cancel, and right from the day
            // wheel goes to save.
            picker1.setNextFocusLeftId(cancel_tv.getId());
            picker2.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        picker2.setBackgroundResource(R.drawable.focused_on_image_view);
                    } else {
                        picker2.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });
            picker3.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        picker3.setBackgroundResource(R.drawable.focused_on_image_view);
                    } else {
                        picker3.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });
            picker3.setNextFocusRightId(enter_tv.getId());
            cancel_tv.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        cancel_tv.setBackgroundResource(R.drawable.focused_on_image_view);
                    } else {
                        cancel_tv.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });
            enter_tv.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        enter_tv.setBackgroundResource(R.drawable.focused_on_image_view);
                    } else {
                        enter_tv.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            });
        }

        // Year index (0 = current year), month index (0 = January) and day index (0 = the 1st),
        // all taken from the saved birthday.
        final int[] StrValue = {YearLocalVal, MonthLocalVal, DayLocalVal};

        picker1.setMinValue(0);
        picker1.setMaxValue(years.length - 1);
        picker1.setDisplayedValues(years);
        picker1.setValue(YearLocalVal);

        //监听
        picker1.setWrapSelectorWheel(false);
        picker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                StrValue[0] = newVal;
                // A year change can alter February's length, so the day wheel is rebuilt and the
                // kept day index is clamped to fit.
                StrValue[2] = refreshDay(picker3, StrValue);
            }
        });

        picker2.setMinValue(0);
        picker2.setMaxValue(months.length - 1);
        picker2.setDisplayedValues(months);
        picker2.setValue(MonthLocalVal);
        picker2.setWrapSelectorWheel(false);
        picker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                StrValue[1] = newVal;
                StrValue[2] = refreshDay(picker3, StrValue);
            }
        });

        // Builds the day wheel before the dialog shows so it opens with the right number of days
        // for the saved month. A saved day past that month's end is clamped here.
        StrValue[2] = refreshDay(picker3, StrValue);
        picker3.setWrapSelectorWheel(false);
        picker3.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                StrValue[2] = newVal;
            }
        });
        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        if (Global.IsTOP || Global.IsOTT) {
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    picker1.requestFocus();
                }
            });
        }
        alertDialog.show();
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                listener.onDialogClick(false, "");
            }
        });
        enter_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Month and day are written without zero padding, e.g. indices 30, 2, 14 give
                // years[30] + "-3-15". That is the same three-part form initParam splits on "-".
                String birth = years[StrValue[0]] +
                        "-" +
                        months[StrValue[1]] +
                        "-" +
                        (StrValue[2] + 1);
                currentMember.setBirthday(birth);
                db.updateData(currentMember);
                alertDialog.cancel();
                listener.onDialogClick(true, birth);
            }
        });

    }


    /**
     * Rebuilds the day wheel for the year and month in DateValue and returns the day index it
     * selects. It also writes that index into DateValue[2], so callers and the array stay in step.
     */
    private int refreshDay(NumberPicker picker3, int[] DateValue) {
        // Setting the day to 1 first stops the old day from rolling the date over. A calendar left
        // on the 31st and moved to February would normalise into March and report 31 days.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, Integer.parseInt(years[DateValue[0]]));
        calendar.set(Calendar.MONTH, Integer.parseInt(months[DateValue[1]]) - 1);
        // Gives 28 to 31 for the chosen month, with 29 for February in a leap year.
        int realDayNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        String[] realDays = new String[realDayNum];
        for (int i = 0; i < realDays.length; i++) {
            realDays[i] = String.valueOf(i + 1);
        }

        //如果本来已经选了具体的哪一天了，且改变时年或月后，使当天的天数变少了，则当天停留在最后一天，否则还停在原来的天数不变
        int pastClickedDayNum = DateValue[2];
        // A kept index past the new month's end moves to the last day: index 30 (the 31st) in a
        // 28-day month becomes 27, shown as "28".
        int day = pastClickedDayNum >= realDayNum ? realDayNum - 1 : pastClickedDayNum;
        DateValue[2] = day;

        // The range is set to exactly realDayNum entries before the labels, so the label array
        // length matches the wheel's span.
        picker3.setMinValue(0);
        picker3.setMaxValue(realDayNum - 1);
        picker3.setDisplayedValues(realDays);
        picker3.setValue(day);
        return day;
    }

    /**
     * Callback for the gender, height and weight dialogs. Num is the gender index, centimetres or
     * kilograms on save, and 0 with IsOK false on cancel.
     */
    public interface OnDialogHandPutClickListener {
        void onDialogClick(boolean IsOK, int Num);
    }

    /**
     * Callback for the birthday dialog: the "year-month-day" string on save, or an empty string
     * with IsOK false on cancel.
     */
    public interface OnDialogHandPutTextClickListener {
        void onDialogClick(boolean IsOK, String Str);
    }

}
