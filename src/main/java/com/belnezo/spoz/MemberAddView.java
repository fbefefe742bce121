/*
 * Shows a form for adding a new member or editing an existing one: name, gender, birthday, height
 * and weight, using metric or imperial lists according to the stored unit setting of the current
 * member. setData fills the form for editing and resetData clears it for adding. Confirm checks
 * the name, writes the record to the local member database (insert for add, update for edit), then
 * either syncs with the server or reports the result at once. The year, month and day spinners
 * share one Calendar, which becomes the saved birthday. Year and month selections arrive later as
 * spinner callbacks, so a day restored by setData waits in a pending index until refreshSpinner
 * has rebuilt the day list.
 */
package com.belnezo.spoz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.SettingData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.helper.AppHelper;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.Calendar;
import java.util.List;

/**
 * Built with the two-argument constructor, the form is in add mode when typeAdd is true and in
 * edit mode when it is false; in edit mode setData must be called before confirm.
 */
public class MemberAddView extends LinearLayout {

    @BindView(R.id.name_tv)
    EditText nameTv;

    @BindView(R.id.female_radio)
    RadioButton fRadio;

    @BindView(R.id.male_radio)
    RadioButton mRadio;

    @BindView(R.id.gender_rg)
    RadioGroup genderRg;

    @BindView(R.id.year_spinner)
    Spinner yearSpinner;

    @BindView(R.id.month_spinner)
    Spinner monthSpinner;

    @BindView(R.id.day_spinner)
    Spinner daySpinner;

    @BindView(R.id.community_tv)
    TextView communityTv;

    @BindView(R.id.barcode_tv)
    TextView barcodeTv;

    @BindView(R.id.confirm_tv)
    TextView confirm_tv;

    @BindView(R.id.cancel_tv)
    TextView cancelTv;

    @BindView(R.id.community_ll)
    LinearLayout community_ll;

    @BindView(R.id.name_ll)
    LinearLayout name_ll;

    private Spinner heightSpinner;
    private Spinner heightSpinner2;
    private Spinner weightSpinner;
    private TextView heightUnit;
    private TextView heightUnit2;
    private TextView weightUnit;

    /**
     * Metric lists run from 60 to 250 cm (191 entries) and from 13 to 300 kg (288 entries), and a
     * position is the value minus the minimum, so 150 cm is position 90 and 50 kg is position 37.
     */
    private static final int HEIGHT_RANGE_MIN = 60;
    private static final int HEIGHT_RANGE_MAX = 250;
    private static final int WEIGHT_RANGE_MIN = 13;
    private static final int WEIGHT_RANGE_MAX = 300;

    /**
     * Imperial height uses two spinners, 1 to 8 feet (8 entries) and 0 to 11 inches (12 entries).
     */
    private static final int HEIGHT_RANGE_MIN_FEET = 1;
    private static final int HEIGHT_RANGE_MAX_FEET = 8;
    private static final int HEIGHT_RANGE_MIN_INCH = 0;
    private static final int HEIGHT_RANGE_MAX_INCH = 11;

    /**
     * These match the ends of the imperial weight list, which converts 13 kg and 300 kg to pounds
     * and drops the fraction (28.66 gives 28, 661.39 gives 661).
     */
    private static final int WEIGHT_RANGE_MIN_LBS = 28;
    private static final int WEIGHT_RANGE_MAX_LBS = 661;

    /**
     * Loaded from the member's settings in init, it decides how spinner positions and selected
     * values are read as units.
     */
    private boolean isImperial = false;
    /**
     * Written only by the height and weight spinner listeners: centimetres or kilograms in metric,
     * feet and pounds in imperial; selectedHeight2 holds inches and is used only in imperial.
     */
    private int selectedHeight;
    private int selectedHeight2;
    private int selectedWeight;

    private List<Integer> heights;
    private int heightFeetPosition;
    private int heightInchPosition;
    private int heightCMPosition;
    private int weightLbsPosition;
    private int weightKgPosition;
    private List<Integer> weights;
    private List<String> heightUnits;
    private List<String> weightUnits;
    private AlertDialog heightDialog;
    private AlertDialog weightDialog;
    /**
     * Holds the birthday being edited; its year and month follow the spinners and its day is set
     * by the day spinner listener.
     */
    private Calendar calendar;
    private int currentYear;
    /**
     * selectedMonth is 1 to 12, while Calendar months count from 0, hence the minus one where they
     * meet.
     */
    private int selectedYear;
    private int selectedMonth;
    /**
     * A 0-based day position that setData wants selected once the day list is rebuilt; -1 means
     * nothing is waiting.
     */
    private int day = -1;
    private AlertDialog alertDialog;
    private boolean typeAdd;
    /**
     * Counts day-list rebuilds since setData, so the pending day is applied only after both year
     * and month have refreshed.
     */
    private int refreshCount;
    private OnMemberChangeListener listener;
    MemberData currentMember;
    private Context context;
    MemberDataDB db=null;
    private SettingData settingData;
    /**
     * The record that confirm fills: a fresh MemberData in add mode, or the one passed to setData
     * in edit mode.
     */
    private MemberData memberData;
    private Context mContext;
    private LoginData loginData;

    /**
     * typeAdd is set before init so that init can create the new record and hide cancel; mContext
     * and loginData are set after it, so init itself uses only its argument.
     */
    public MemberAddView(Context context, boolean typeAdd){
        super(context);
        this.typeAdd=typeAdd;
        init(context);
        this.mContext=context;
        this.loginData = new LoginDataDB(mContext).getData();
    }

    public void setOnMemberChangeListener(OnMemberChangeListener listener){
        this.listener = listener;
    }

    /**
     * The spinners are rebuilt from the stored unit setting inside init(mContext). The flag passed
     * in is assigned afterwards, so it affects only later logic such as setWeightText, setData and
     * saveMemberData. The form built before is taken out first, so it is not shown twice.
     */
    public void init(boolean isImperial){
        removeAllViews();
        init(mContext);
        this.isImperial=isImperial;
    }

    /**
     * These constructors leave typeAdd false and set neither mContext nor loginData, which
     * init(boolean), setData and saving read.
     */
    public MemberAddView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public MemberAddView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }

    private void init(Context context){

        // The unit setting is read per member, using the id of the member the database reports as
        // current.
        db=new MemberDataDB(context);
        currentMember=db.getCurrentMember();
        settingData=db.getSettingData(currentMember.getId());
        // The layout is inflated before any findViewById, as the unit views and spinners come from
        // it.
        inflate(context, R.layout.layout_member_add,this);
        isImperial=settingData.isImperialUnit();

        heightSpinner = this.findViewById(R.id.height_spinner);
        heightSpinner2 = this.findViewById(R.id.height_spinner2);

        weightSpinner = this.findViewById(R.id.weight_spinner);
        heightUnit = this.findViewById(R.id.heightUnit);
        heightUnit2 = this.findViewById(R.id.heightUnit2);
        weightUnit = this.findViewById(R.id.weightUnit);
        // Imperial shows the second height spinner for inches and labels feet, inches and pounds;
        // metric hides it and labels centimetres and kilograms.
        if (isImperial){
            heightSpinner2.setVisibility(VISIBLE);
            heightUnit2.setVisibility(VISIBLE);
            heightUnit.setText("ft");
            heightUnit2.setText("inch");
            weightUnit.setText("lbs");
            initSpinnerImperial();
        }else {
            heightUnit.setText("cm");
            weightUnit.setText("kg");
            heightSpinner2.setVisibility(GONE);
            heightUnit2.setVisibility(GONE);
            initSpinnerMetric();
        }

        // The ButterKnife fields (name, gender, birthday spinners, buttons, rows) are null until
        // this bind, so initSpinner, the add-mode setup and resetData must follow it.
        ButterKnife.bind(this);
        this.context=context;
        initSpinner();
        initAlertDialog();

        // Adding needs a blank record to fill, and cancel is hidden since add mode offers no
        // cancel.
        if(typeAdd){
            memberData=new MemberData();
            cancelTv.setVisibility(View.GONE);
        }

        // Outside the TOP and OTT modes the confirm and cancel texts are made unfocusable; in
        // those modes they stay focusable for key navigation.
        if (!(Global.IsTOP || Global.IsOTT)) {
            confirm_tv.setFocusable(false);
            cancelTv.setFocusable(false);
        }
        // resetData rebuilds the birthday spinners once more, leaving the form at an empty name,
        // female and the default birthday.
        resetData();

    }

    public void setNameEditTextFocus() {
        this.nameTv.requestFocus();
    }

    /**
     * Sets up key navigation: down from the back button lands on the name, up from the name
     * returns to it, and left or right keeps focus on the name. The community row and cancel are
     * hidden.
     */
    public void setFocusTOP(TextView backBtn) {
        int BtnNameId = R.id.name_tv;
        backBtn.setNextFocusDownId(BtnNameId);
        nameTv.setNextFocusUpId(backBtn.getId());
        nameTv.setNextFocusLeftId(nameTv.getId());
        nameTv.setNextFocusRightId(nameTv.getId());

        community_ll.setVisibility(View.GONE);
        cancelTv.setVisibility(View.GONE);

        // Each spinner shows the focus drawable while focused and a transparent background
        // otherwise, so the focused field is visible without touch.
        daySpinner.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                daySpinner.setBackgroundResource(R.drawable.focused_on_image_view);
            } else {
                daySpinner.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        monthSpinner.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                monthSpinner.setBackgroundResource(R.drawable.focused_on_image_view);
            } else {
                monthSpinner.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        yearSpinner.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                yearSpinner.setBackgroundResource(R.drawable.focused_on_image_view);
            } else {
                yearSpinner.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        heightSpinner.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                heightSpinner.setBackgroundResource(R.drawable.focused_on_image_view);
            } else {
                heightSpinner.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        heightSpinner2.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                heightSpinner2.setBackgroundResource(R.drawable.focused_on_image_view);
            } else {
                heightSpinner2.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        weightSpinner.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                weightSpinner.setBackgroundResource(R.drawable.focused_on_image_view);
            } else {
                weightSpinner.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        genderRg.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {// 聚焦
                if (v.getId()==R.id.female_radio){
                    fRadio.setTextColor(getResources().getColor(R.color.focusColor));
                    mRadio.setTextColor(Color.BLACK);
                }else {
                    mRadio.setTextColor(getResources().getColor(R.color.focusColor));
                    fRadio.setTextColor(Color.BLACK);
                }
            } else {
                mRadio.setTextColor(Color.BLACK);
                fRadio.setTextColor(Color.BLACK);
            }
        });

        fRadio.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {// 聚焦
                fRadio.setTextColor(getResources().getColor(R.color.focusColor));
            } else {
                fRadio.setTextColor(Color.BLACK);
            }
        });

        // Pressing left on the male button keeps focus there instead of leaving the gender row.
        mRadio.setNextFocusLeftId(mRadio.getId());
        mRadio.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {// 聚焦
                mRadio.setTextColor(getResources().getColor(R.color.focusColor));
            } else {
                mRadio.setTextColor(Color.BLACK);
            }
        });

        nameTv.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                name_ll.setBackgroundResource(R.drawable.focused_on_image_view);
            } else {
                name_ll.setBackgroundColor(Color.TRANSPARENT);
            }
        });


    }

    /**
     * Builds the year and month spinners and selects the default birthday; each selection callback
     * stores the value and rebuilds the day list.
     */
    private void initSpinner() {
        calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        // Position i is currentYear minus i, so position 0 is this year and the last of the 200
        // entries is 199 years earlier.
        final Integer[] years = new Integer[200];
        for (int i = 0; i <200; i++) {
            years[i] = currentYear - i;
        }
        ArrayAdapter<Integer> adapter = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_item, years);
        yearSpinner.setAdapter(adapter);
        yearSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(MyVariable.deBugMode)Log.d("測試onItemSelected","i="+i);
                if(MyVariable.deBugMode)Log.d("測試onItemSelected","selectedYear="+selectedYear);
                selectedYear = years[i];
                refreshSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        final Integer[] months = new Integer[12];
        for (int i = 0; i < 12; i++) {
            months[i] = i + 1;
        }
        ArrayAdapter<Integer> monthAdapter = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_item, months);
        monthSpinner.setAdapter(monthAdapter);
        monthSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedMonth = months[i];
                refreshSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        refreshSpinner();
        // Position currentYear - 1942 holds currentYear - (currentYear - 1942), so the default
        // year is 1942, with January and day 1.
        yearSpinner.setSelection(currentYear - 1942);
        monthSpinner.setSelection(0);
        daySpinner.setSelection(0);


        // The month spinner gets a new adapter of the same twelve values with a listener that also
        // stores the month and rebuilds the day list.
        final Integer[] months2 = new Integer[12];
        for (int i = 0; i < 12; i++) {
            months2[i] = i + 1;
        }
        ArrayAdapter<Integer> monthAdapter2 = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_item, months2);
        monthSpinner.setAdapter(monthAdapter2);
        monthSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedMonth = months2[i];
                refreshSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Fills the imperial lists, hooks listeners that store the chosen feet, inches and pounds, and
     * selects 4 ft 11 in and 110 lbs as defaults.
     */
    private void initSpinnerImperial() {
        final Integer[] heights = new Integer[HEIGHT_RANGE_MAX_FEET - HEIGHT_RANGE_MIN_FEET + 1];
        final Integer[] heights2 = new Integer[HEIGHT_RANGE_MAX_INCH - HEIGHT_RANGE_MIN_INCH + 1];
        // The weight list keeps one entry per kilogram from 13 to 300, shown in whole pounds, so
        // it steps by about 2.2 lbs; 50 kg gives 110.23, shown as 110.
        final Integer[] weights = new Integer[WEIGHT_RANGE_MAX - WEIGHT_RANGE_MIN + 1];
        for (int i = 0; i < heights.length; i++) {
            heights[i] = i + HEIGHT_RANGE_MIN_FEET;
        }
        for (int i = 0; i < heights2.length; i++) {
            heights2[i] = i + HEIGHT_RANGE_MIN_INCH;
        }
        for (int i = 0; i < weights.length; i++) {
            int lbs = (int) ((i+ WEIGHT_RANGE_MIN)*2.2046225f);
            weights[i] = lbs;
        }

        ArrayAdapter<Integer> heightAdapter = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_item, heights);
        ArrayAdapter<Integer> heightAdapter2 = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_item, heights2);
        ArrayAdapter<Integer> weightAdapter = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_item, weights);

        heightSpinner.setAdapter(heightAdapter);
        heightSpinner2.setAdapter(heightAdapter2);
        weightSpinner.setAdapter(weightAdapter);

        heightSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedHeight = heights[i];
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        heightSpinner2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedHeight2 = heights2[i];

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        weightSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedWeight = weights[i];
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // 4 ft 11 in is 59 in, about 150 cm, and 110 lbs is the entry for 50 kg, the same defaults
        // as the metric form.
        setImperialHeightText(4, 11);
        setWeightText(110);

        // Left and right keys move height feet, height inches, weight in that order; left on the
        // first and right on the last keep focus in place.
        if (Global.IsTOP || Global.IsOTT) {
            heightSpinner.setNextFocusLeftId(heightSpinner.getId());
            heightSpinner.setNextFocusRightId(heightSpinner2.getId());

            heightSpinner2.setNextFocusLeftId(heightSpinner.getId());
            heightSpinner2.setNextFocusRightId(weightSpinner.getId());

            weightSpinner.setNextFocusLeftId(heightSpinner2.getId());
            weightSpinner.setNextFocusRightId(weightSpinner.getId());
        }
    }

    /**
     * Fills the metric lists, hooks listeners that store the chosen centimetres and kilograms, and
     * selects 150 cm and 50 kg.
     */
    private void initSpinnerMetric() {
        final Integer[] heights = new Integer[HEIGHT_RANGE_MAX - HEIGHT_RANGE_MIN + 1];
        final Integer[] weights = new Integer[WEIGHT_RANGE_MAX - WEIGHT_RANGE_MIN + 1];
        for (int i = 0; i < heights.length; i++) {
            heights[i] = i + HEIGHT_RANGE_MIN;
        }
        for (int i = 0; i < weights.length; i++) {
            weights[i] = i + WEIGHT_RANGE_MIN;
        }

        ArrayAdapter<Integer> heightAdapter = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_item, heights);
        ArrayAdapter<Integer> weightAdapter = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_item, weights);

        heightSpinner.setAdapter(heightAdapter);
        weightSpinner.setAdapter(weightAdapter);

        heightSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedHeight = heights[i];
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        weightSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedWeight = weights[i];
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        setMetricHeightText(150);
        setWeightText(50);

        // Left and right keys move between height and weight, and the outer ends keep focus in
        // place.
        if (Global.IsTOP || Global.IsOTT) {
            heightSpinner.setNextFocusLeftId(heightSpinner.getId());
            heightSpinner.setNextFocusRightId(weightSpinner.getId());

            weightSpinner.setNextFocusLeftId(heightSpinner.getId());
            weightSpinner.setNextFocusRightId(weightSpinner.getId());
        }
    }

    /**
     * One dialog is reused for every message; its OK button has no listener, so it just dismisses
     * the dialog.
     */
    private void initAlertDialog() {
        alertDialog = new AlertDialog.Builder(getContext()).setCancelable(true).setNeutralButton("OK",null).create();
    }

    /**
     * Rebuilds the day list for the selected year and month. For example, February 2024 gives 29
     * entries and April gives 30. The calendar also keeps the chosen year and month, and the day
     * listener sets the day, so calendar.getTime() is the birthday. The day is set to 1 first, so
     * a calendar on the 31st does not roll into the next month.
     */
    private void refreshSpinner() {
        // A selection that repeats the listed year and month, as after a spinner gets its adapter
        // again, changes nothing: it neither resets the day nor counts as a refresh.
        if (calendar.get(Calendar.YEAR) == selectedYear && calendar.get(Calendar.MONTH) == selectedMonth - 1) return;
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, selectedYear);
        calendar.set(Calendar.MONTH, selectedMonth - 1);
        // getActualMaximum reads the year and month just set, so leap years are handled by
        // Calendar.
        int dayCount = calendar.getActualMaximum(Calendar.DATE);
        final Integer[] days = new Integer[dayCount];
        for (int i = 0; i < dayCount; i++) {
            days[i] = i + 1;
        }
        ArrayAdapter<Integer> dayAdapter = new ArrayAdapter<>(getContext(), R.layout.layout_spinner_item, days);
        // A fresh adapter each time, so the day selection goes back to the first entry when the
        // year or month changes.
        daySpinner.setAdapter(dayAdapter);
        daySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                calendar.set(Calendar.DAY_OF_MONTH, days[i]);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // A year or month from setData that changes triggers one refresh; one already listed is
        // counted by setData. Waiting for the second keeps the restored day from being lost to the
        // final adapter reset.
        refreshCount++;
        if (day != -1 && refreshCount >= 2) {
            daySpinner.setSelection(day);
            day = -1;
            refreshCount = 0;
        }
    }

    /**
     * The feet position is feet minus 1, while the inch position equals the inch count because
     * inches start at 0; 4 ft 11 in selects positions 3 and 11.
     */
    private void setImperialHeightText(int feet, int inch){
        heightFeetPosition = feet - HEIGHT_RANGE_MIN_FEET;
        heightInchPosition = inch + HEIGHT_RANGE_MIN_INCH;
        heightSpinner.setSelection(heightFeetPosition);
        heightSpinner2.setSelection(heightInchPosition);
    }

    private void setMetricHeightText(int cm) {
        heightCMPosition = cm - HEIGHT_RANGE_MIN;
        heightSpinner.setSelection(heightCMPosition);
    }

    /**
     * In imperial the argument is pounds and is matched against the shown list values; a value
     * with no exact entry, such as 111, leaves the selection as it was. In metric it is kilograms
     * minus 13.
     */
    private void setWeightText(int kg) {
        if(isImperial){
            int lbs = kg;
            for (int i = 0; i < WEIGHT_RANGE_MAX - WEIGHT_RANGE_MIN + 1; i++) {
                if (((Integer)weightSpinner.getItemAtPosition(i)).intValue() == lbs) {
                    weightSpinner.setSelection(i);
                    return;
                }
            }
        }else {
            weightKgPosition = kg - WEIGHT_RANGE_MIN;
            weightSpinner.setSelection(weightKgPosition);
        }

    }

    /**
     * Prepares the form for a new entry: community name from Global, empty name, female, and the
     * birthday spinners rebuilt to the default; height and weight keep their current selection.
     */
    void resetData(){
        communityTv.setText(Global.communityName);
        nameTv.setText("");
        genderRg.check(R.id.female_radio);

        initSpinner();
    }

    /**
     * In TOP and OTT modes the OK button is made focusable and takes focus when the dialog shows,
     * so a key press can dismiss it.
     */
    private void showAlert(String title, String message) {
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        if(Global.IsTOP || Global.IsOTT){
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button btn = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                    btn.setBackgroundResource(R.drawable.focused_image_view);
                    btn.setFocusable(true);
                    btn.setFocusableInTouchMode(true);
                    btn.requestFocus();
                }
            });
        }
        alertDialog.show();
    }

    /**
     * Returns null after an alert when the name is empty; otherwise stores the plain name, which
     * saveMemberData later replaces with the encrypted one.
     */
    private MemberData verifyData(MemberData memberData) {
        String memberName=nameTv.getText().toString();

        if (memberName.isEmpty()) {
            showAlert("Alert", "Please Enter Your Name.");
            return null;
        }else {
            memberData.setName(memberName);
        }
        return memberData;
    }

    /**
     * Fills the form from a stored member for editing. The birthday must be a string of at least
     * three parts separated by "-", year first, then month and day.
     */
    void setData(MemberData memberData){
        this.memberData=memberData;
        if(MyVariable.deBugMode){
            if(MyVariable.deBugMode)Log.d("1van1005","name="+memberData.getName_Decode()+" id="+memberData.getId());
        }
        nameTv.setText(memberData.getName_Decode());
        genderRg.check(memberData.getGender() ? R.id.male_radio : R.id.female_radio);
        int height = memberData.getHeight();
        int weight = memberData.getWeight();
        // For example, 160 cm is 62.99 in, which selects feet position 5 - 1 = 4 (5 ft) and inch
        // position 2.
        float inches = height /2.54f;

        if (isImperial){
            heightSpinner.setSelection((int)(inches/12)-1);
            heightSpinner2.setSelection((int)(inches%12));

            // Pounds are computed as in the weight list, so a stored kilogram value from 13 to 300
            // has an exact entry; 60 kg gives 132.28, found as 132.
            int lbs = (int) (weight * 2.2046225f);
            for (int i = 0; i < WEIGHT_RANGE_MAX - WEIGHT_RANGE_MIN + 1; i++) {
                if (((Integer)weightSpinner.getItemAtPosition(i)).intValue() == lbs) {
                    weightSpinner.setSelection(i);
                    break;
                }
            }
        } else {
            // Metric positions are the stored value minus the list minimum, so 170 cm selects
            // position 110.
            heightSpinner.setSelection(height-HEIGHT_RANGE_MIN);
            weightSpinner.setSelection(weight-WEIGHT_RANGE_MIN);

        }

        String date[]=memberData.getBirthday().split("-");
        int year = AppHelper.parseInt(date[0],1942);
        int month = AppHelper.parseInt(date[1],1);
        // A year or month that is already selected fires no selection, so its refresh counts as
        // done.
        refreshCount = (year == selectedYear ? 1 : 0) + (month == selectedMonth ? 1 : 0);
        // The year list counts back from the current year, so a birthday 30 years before it is
        // position 30.
        yearSpinner.setSelection(currentYear-year);
        monthSpinner.setSelection(month-1);
        // Stored as a pending index that refreshSpinner applies after the year and month
        // refreshes, or at once when neither changes.
        day = AppHelper.parseInt(date[2], 1)-1;
        if (refreshCount >= 2) {
            daySpinner.setSelection(day);
            day = -1;
        }
        // In edit mode the community row shows the login's decoded name, not the Global community
        // name that resetData uses.
        communityTv.setText(this.loginData.getName_Decode());
    }

    /**
     * Copies the form into the record and writes it to the local database, inserting in add mode
     * and updating in edit mode; the shown code returns true on every path that completes.
     */
    private boolean saveMemberData(MemberData memberData){
        memberData.setName(ApiEncrypt.encryptData(nameTv.getText().toString()));
        // Gender is stored as 0 for female and 1 otherwise, while setData reads true as male.
        memberData.setGender(genderRg.getCheckedRadioButtonId() == R.id.female_radio ? 0 : 1);
        // The birthday is the shared calendar's time, which also keeps the time of day from when
        // the calendar was created.
        memberData.setBirthday(calendar.getTime());
        if (isImperial) {
            // Height is total inches times 2.54, rounded, plus 1: 4 ft 11 in is 59 in, 149.86 cm,
            // saved as 151.
            memberData.setHeight(AppHelper.parseInt(""+(Math.round((selectedHeight*12+ selectedHeight2)*2.54f)+1),160));
            // Pounds times 0.45359236, truncated, plus 1: 110 lbs gives 49.9, saved as 50, and 132
            // lbs gives 59.87, saved as 60, the kilograms those list entries came from.
            memberData.setWeight(AppHelper.parseInt(""+((int) (selectedWeight*0.45359236f)+1),60));
        }else {
            memberData.setHeight(AppHelper.parseInt(""+selectedHeight,160));
            memberData.setWeight(AppHelper.parseInt(""+selectedWeight,60));
        }
        MemberDataDB memberDataDB=new MemberDataDB(getContext());

        if(typeAdd) {
            int maxid = 0;
            String strMemberCode = "";
            // Offline, the member code is the account followed by the next number after the
            // highest stored code for that account; with account acct and highest code acct7, the
            // new code is acct8, stored encrypted.
            if (!BaseApplication.isNetworkConnected) {
                MemberData memberData_max = memberDataDB.getMaxIdDatas(loginData.getAccount_Encode());
                maxid = Integer.valueOf(memberData_max.getMemberCode_Decode().replace(loginData.getAccount_Decode(), ""));
                strMemberCode = loginData.getAccount_Decode() + (maxid + 1);
                strMemberCode = ApiEncrypt.encryptData(strMemberCode);
                memberData.setMemberCode(strMemberCode);
            }
            else {
                // With a network connection the code is left empty.
                memberData.setMemberCode("");
            }
            memberData.setCommunityId(this.loginData.getCommunityId_Decode());
            memberData.setAreaName(this.loginData.getName_Encode());
            memberData.setAccount(this.loginData.getAccount_Encode());
            memberData.setLiveVideo(false);
            memberData.setLevel(0);
            memberData.setPhotoPath(null);
            memberData.setSyncTime(Calendar.getInstance().getTime());
            memberData.setInsUpload("0");
            memberData.setUpload(false);
            memberData.setAdd(true);
            memberData.setDelete(false);
            // In add mode the record is flagged as new and not uploaded, with sync time set to
            // now.
            if (Global.HaveSubject) {
                memberData.setMember_status_HaveSubject();
            }
            memberDataDB.insertData(memberData);
        }else {
            // An edit is flagged for upload and not as a new or deleted record.
            memberData.setUpload(true);
            memberData.setAdd(false);
            memberData.setDelete(false);
            memberData.setInsUpload("0");
            memberDataDB.updateDataByID(memberData);
        }
        // Outside TOP mode mContext must be a ProfileCommunityActivity, since it is cast to one to
        // refresh its member list.
        if (!Global.IsTOP) {
            ((ProfileCommunityActivity)mContext).refreshData(getContext(), ProfileCommunityActivity.getMembers(getContext()));
        }
        memberDataDB.close();
        return true;
    }

    /**
     * Runs the area member sync; both outcomes end the running indicator and show the add or
     * update result, since the local save has already happened, and a failure also shows a toast.
     */
    private void saveMemberDataToServer() {
        ShareCommonAPI.synchronizeAreaMember(mContext, new ShareCommonAPI.SynchronizeCallback() {
            @Override
            public void loadComplete() {
                MemberDataDB memberDataDB = new MemberDataDB(mContext);
                memberDataDB.setDefultCurrent();
                MyVariable.setCompletingRun();
                setAddOrUpdate();
            }

            @Override
            public void onNetworkOrServerFailed() {
                setAddOrUpdate();
                MyVariable.setCompletingRun();
                Toast.makeText(mContext, "上傳失敗", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Confirm runs the name character check, the empty-name check and the local save in that
     * order, stopping at the first failure; cancel only tells the listener.
     */
    @OnClick({R.id.confirm_tv, R.id.cancel_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.confirm_tv:
                if(!getNameTextViewFormat())return;
                MemberData memberData = verifyData(this.memberData);
                if (memberData != null && saveMemberData(memberData)) {
                    Log.d("20211025", "確認  BaseApplication.isNetworkConnected：" + BaseApplication.isNetworkConnected);
                    // The server sync runs only with a network connection and outside TOP mode;
                    // otherwise the result is shown right after the local save.
                    if (BaseApplication.isNetworkConnected  && !Global.IsTOP) {
                        MyVariable.setStartingRun("資料更新中", true, false, MyVariable.NowActivity);
                        saveMemberDataToServer();
                    } else {
                        setAddOrUpdate();
                    }
                }
                break;

            case R.id.cancel_tv:
                if (listener != null) listener.onCancel();
                break;
        }
    }

    /**
     * Rejects an empty name or one containing "/", "_" or "'", showing a toast on the current
     * activity and returning false.
     */
    private boolean getNameTextViewFormat() {
        String name = nameTv.getText().toString();
        if (name.length()>0) {
            if (name.contains("/") || name.contains("_") || name.contains("'")) {
                Toast.makeText(MyVariable.NowActivity, "姓名有錯誤字元", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Toast.makeText(MyVariable.NowActivity, "姓名不可空", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Shows the add or update message and calls onChange with 0 in both modes; outside TOP mode
     * the form is then cleared for another entry.
     */
    private void setAddOrUpdate() {
        if(typeAdd) {// 新增
            showAlert(null,"使用者新增成功");
            if (listener != null) listener.onChange(0);
        }else{// 更新
            showAlert(null,"更新成功");
            if(listener!=null )listener.onChange(0);
        }
        if (!Global.IsTOP) {
            resetData();
        }

    }

    /**
     * onChange is called after a successful add or update, always with 0 in the shown code;
     * onCancel is called when cancel is tapped.
     */
    interface OnMemberChangeListener{
        void onChange(int unit);
        void onCancel();
    }


}
