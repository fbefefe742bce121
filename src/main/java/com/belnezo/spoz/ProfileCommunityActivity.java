/*
 * Runs a member profile screen. It checks the login, loads the current member from local
 * databases, and fills a pager of member views (info, switch, add and offer, plus a BLE group view
 * when Global.IsCommunity30 is set) and a header with name, score and level. Member switches,
 * deletions, forced syncs and BLE pairing results all lead back to refreshData, which reloads the
 * current member and repaints the views. Static view references and static member codes are shared
 * with static helpers, so initParam must have run before those helpers are used. Tabs 5 to 7 are
 * actions rather than pager pages, and some of them open other screens.
 */
package com.belnezo.spoz;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnezo.spoz.adapter.BasePagerAdapter;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.ActivateDialog;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.base.MyAlertPair;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.BLEGroupNameDB;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.IncomeDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.protocol.GlobalCommunity;
import com.belnezo.spoz.service.BLEGroupBindIntentService;
import com.belnezo.spoz.service.SyncAreaIncomeIntentService;
import com.belnezo.spoz.service.SyncAreaMemberIntentService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the BaseActivity BLE callbacks (UpdateScanBLEResult and the ones after it) so that
 * scan and pairing events reach the switch-member view and the alerts shown here.
 */
public class ProfileCommunityActivity extends BaseActivity {
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.info_tv)
    TextView infoTv;
    @BindView(R.id.change_member_tv)
    TextView changeMemberTv;
    @BindView(R.id.add_member_tv)
    TextView addMemberTv;
    @BindView(R.id.offerInfo_tv)
    TextView offerInfoTv;
    @BindView(R.id.ble_bind_tv)
    TextView bleBindTv;
    @BindView(R.id.health_tv)
    TextView health_tv;

    LinearLayout bleList;

    /**
     * Pager views are held statically so static helpers such as getOfferData and setLvIcon can
     * reach them. Each initViewPager call replaces them, and memberBLEGroupView is created only
     * when Global.IsCommunity30 is set.
     */
    public static MemberChangeView memberChangeView;
    public static MemberInfoView memberInfoView;
    public static MemberOfferView memberOfferView;
    public static MemberAddView memberAddView;
    public static MemberBLEGroupView memberBLEGroupView;

    /**
     * Header views are looked up in initParam. setMemberData writes the name, rounded score and
     * gender photo, and getOfferData writes the level name and icon.
     */
    public static ImageView photoIv;
    public static TextView nameTv;
    public static TextView scoresTv;
    public static TextView levelNameTv;
    public static ImageView levelIconIv;
    private Config myConfig;


    /**
     * Tab indices 0 to 4 match the order in which initViewPager adds views, so a pager position
     * equals its constant. Indices 5 to 7 have no pager page; setSelectStatus turns them into an
     * alert or a new activity.
     */
    static final int infoPage = 0;
    static final int changeMamberPage = 1;
    static final int addMemberPage = 2;
    static final int offerInfoPage = 3;
    static final int bleBindPage = 4;
    static final int exchangePage = 5;
    static final int healthPassportPage = 6;
    static final int dailyTaskPage = 7;

    /**
     * Reset to 0 after a confirmed member deletion. setMemberInfo then sees it below 1, raises it
     * back to 1 and reruns initParam, so the screen is rebuilt once per deletion.
     */
    public static int OnClickList = 1;

    /**
     * Codes of the member last shown. setMemberInfo writes them, and the health passport and daily
     * task tabs read them to build their requests. They stay empty until a member has been shown.
     */
    private static String mem_code = "";
    private static String mem_code_decode = "";

    private static String area_mem_code = "";

    /**
     * Dialog shown when no BLE device is found. It is kept in this field so onDestroy can cancel
     * it.
     */
    private ActivateDialog activateDialog = null;
    private IntentFilter intentFilterNew;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Application context saved in initParam once a current member exists. getResString and
     * getOfferData read it, so it must be set before they run.
     */
    public static Context mContext;

    public static TextView DailyCourse_tv;
    /**
     * Whether the shown member has bought a course. Only UpdateDailyCourse sets it, and the daily
     * course click reads it.
     */
    private static boolean isBuyCourse;
    /**
     * Set by setMemberData. The BLE tab reads the account from it.
     */
    private static MemberData mData;//目前選擇會員
    /**
     * Language code taken from the language string resource. getOfferData compares it with tw, cn,
     * en and jp to choose which map entries to show.
     */
    public static String language;//語系

    private int CurrentMember = 0;

    /**
     * Views are bound with ButterKnife before initParam because initParam and initViewPager use
     * the bound tab views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_community);
        ButterKnife.bind(this);
        setPageName(pageName.ProfileCommunityActivity);
        initParam();
    }

    /**
     * Runs from onCreate, again after a first server fetch of members, and from setMemberInfo
     * after a deletion. Each run looks up the header views and, when a current member exists,
     * rebuilds the pager.
     */
    @Override
    protected void initParam() {
        GlobalCommunity.setActivity(this);
        myConfig = Config.getInstance(this);
        MyVariable.NowActivity = this;
        // The static header views are taken from this instance's layout on every run, replacing
        // any left by an earlier instance.
        photoIv = findViewById(R.id.photo_iv);
        nameTv = findViewById(R.id.name_tv);
        scoresTv = findViewById(R.id.scores_tv);
        levelNameTv = findViewById(R.id.level_name_tv);
        levelIconIv = findViewById(R.id.level_icon_iv);
        DailyCourse_tv =findViewById(R.id.DailyCourse_tv);
        language=getResources().getString(R.string.language);
        LoginDataDB ldb = new LoginDataDB(getApplicationContext());
        // Without a login there is no account to read members for, so the screen closes at once.
        if (ldb.notLogin()) {
            finish();
            return;
        }
        MemberDataDB db = new MemberDataDB(this);
        MemberData md = db.getCurrentMember();
        // A current member is already stored. The pager is built first because refreshData writes
        // into memberInfoView, memberChangeView and the other views that initViewPager creates.
        if (md != null) {
            db.close();

            mContext = getApplicationContext();

            initViewPager();
            refreshData(getApplicationContext(), getMembers(getApplicationContext()));
            // memberBLEGroupView exists only under this same flag, so the BLE refresh is guarded
            // by it too.
            if (Global.IsCommunity30)
                refreshBleData(getApplicationContext(), getBleGroupName(getApplicationContext()));

            // The two sync services report back through local broadcasts with these action names,
            // and receiver handles both.
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            intentFilterNew = new IntentFilter();
            intentFilterNew.addAction("SyncAreaMemberIntentService");
            intentFilterNew.addAction("SyncAreaIncomeIntentService");
            mLocalBroadcastManager.registerReceiver(receiver, intentFilterNew);
        } else {
            db.close();

            MyVariable.setStartingRun("取得會員中", false, false, this);
            // There is no current member, so all members for the login are fetched from the
            // server. The progress indicator stays up until success. On failure it is dismissed
            // and a message is shown.
            ApiConnection.getAreaMember(this, ldb.getData(), new ApiConnection.OnGetAreaMemberListener() {
                @Override
                public void onRequestSuccess(ArrayList<MemberData> list, JSONArray member_status_array) {
                    // Members are stored and a default is made current before initParam reruns, so
                    // the rerun takes the branch above. member_status entries are matched to list
                    // by index and written after that refresh. An entry that fails to parse is
                    // skipped without stopping the loop.
                    MemberDataDB db = new MemberDataDB(ProfileCommunityActivity.this);
                    db.insertMultipleData(list);
                    db.setDefultCurrent();
                    MyVariable.setCompletingRun();
                    initParam();
                    for (int i = 0; i < list.size(); i++) {
                        try {
                            JSONObject jsonObjet=member_status_array.getJSONObject(i);
                            JSONObject jsonObjectMS =jsonObjet.getJSONObject("member_status");
                            list.get(i).setMember_status(jsonObjectMS.toString());
                            db.setMemberStatus(jsonObjet.getString("member_code"),jsonObjectMS.toString());
                        } catch (JSONException e) {
                        }
                    }
                }

                @Override
                public void onRequestFail(String value) {
                    // Both failure paths leave the screen without a pager, because initViewPager
                    // is never reached.
                    MyVariable.setCompletingRun();
                    Toast.makeText(ProfileCommunityActivity.this, getString(R.string.textAccountSynchronizingFailMsg), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNetworkOrServerFailed(String msg_server) {
                    MyVariable.setCompletingRun();
                    Toast.makeText(ProfileCommunityActivity.this, getString(R.string.textAccountSynchronizingFailMsg), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Views are added in tab-constant order, so a pager position and a tab constant name the same
     * page. The BLE view is added last and only under Global.IsCommunity30; otherwise its tab is
     * hidden.
     */
    private void initViewPager() {
        ArrayList<View> list = new ArrayList<>();
        memberInfoView = new MemberInfoView(this);
        memberChangeView = new MemberChangeView(this);
        memberAddView = new MemberAddView(this, true);
        memberOfferView = new MemberOfferView(this);
        list.add(memberInfoView);
        list.add(memberChangeView);
        list.add(memberAddView);
        list.add(memberOfferView);

        if(Global.IsCommunity30){
            memberBLEGroupView =new MemberBLEGroupView(this);
            list.add(memberBLEGroupView);
        }else
            bleBindTv.setVisibility(View.GONE);

        // One listener serves both the add view and the switch view. onNew and onCancel do
        // nothing.
        MemberAddView.OnMemberChangeListener addOption = new MemberAddView.OnMemberChangeListener() {
            public void onNew() {

            }

            @Override
            public void onChange(int index) {
                ArrayList<MemberData> list = getMembers(getApplicationContext());
                // The index is only checked against the member count. When it is in range, the
                // stored default member is made current again, and the screen is refreshed either
                // way.
                if (list.size() > index) {
                    MemberDataDB db = new MemberDataDB(mContext);
                    db.setDefultCurrent();
                    db.close();
                }
                refreshData(getApplicationContext(), list);
            }

            @Override
            public void onCancel() {

            }
        };
        memberAddView.setOnMemberChangeListener(addOption);
        memberChangeView.setOnMemberChangeListener(addOption);

        memberChangeView.setOnMemberUpdateListener(new MemberChangeView.OnMemberUpdateListener() {
            @Override
            public void updateClick() {
                MyVariable.setStartingRun("會員同步中", false, false, ProfileCommunityActivity.this);
                Intent intent = new Intent(ProfileCommunityActivity.this, SyncAreaMemberIntentService.class);
                intent.putExtra("MandatoryUpdate", true);
                startService(intent);
            }
        });
        memberChangeView.setOnMemberSelectedListener(new MemberChangeView.OnMemberSelectedListener() {


            @Override
            public void onSelected(int position) {
                // list is final so the server callbacks below can refresh with it. A position
                // outside the list changes nothing in the database but still starts the download
                // and the refresh.
                final ArrayList<MemberData> list = getMembers(getApplicationContext());
                if (position < list.size()) {
                    MemberData md = list.get(position);
                    MemberDataDB db = new MemberDataDB(getApplicationContext());
                    db.setCurrent(list.get(position));
                    db.close();

                    // Global.memberCode_ is updated here, before the download below, instead of
                    // waiting for setMemberInfo.
                    Global.memberCode_ = md.getMemberCode_Encode();

                }
                MyVariable.setStartingRun(getString(R.string.DownloadData), false, false, ProfileCommunityActivity.this);
                // All three outcomes call refreshData, which also dismisses the progress
                // indicator. Only success clears the stored last-courses value.
                ApiConnection.get_ai_training_day("all", false, new ApiConnection.OnGetAiTrainingDay() {//下載主題

                    @Override
                    public void onRequestSuccess() {
                        myConfig.setLAST_COURSES_ASK("");
                        refreshData(getApplicationContext(), list);
                    }

                    @Override
                    public void onRequestFail(String value) {
                        refreshData(getApplicationContext(), list);
                    }

                    @Override
                    public void onNetworkOrServerFailed(String msg_server) {
                        refreshData(getApplicationContext(), list);
                    }
                });
            }
        });
        memberChangeView.setOnMemberDeleteListener(new MemberChangeView.OnMemberDeleteListener() {
            @Override
            public void onSelected(int position, final MemberData memberData) {
                // Deleting needs the login password. The dialog reuses the logout layout, and a
                // wrong password just closes it with nothing changed.
                final LoginDataDB ldb = new LoginDataDB(ProfileCommunityActivity.this);
                final LoginData loginData = ldb.getData();
                AlertDialog a = new AlertDialog.Builder(ProfileCommunityActivity.this).create();
                View view = LayoutInflater.from(ProfileCommunityActivity.this).inflate(R.layout.dialog_logout, null);
                final EditText et_password = (EditText) view.findViewById(R.id.et_password);
                et_password.setHint(R.string.DeletePassword);
                final ImageView ivEye = (ImageView) view.findViewById(R.id.iv_eye);
                // A one-element array lets the anonymous click listener flip the eye state while
                // the captured variable stays final.
                final boolean[] isOpenEye = {false};
                ivEye.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isOpenEye[0]) {
                            ivEye.setSelected(true);
                            isOpenEye[0] = true;
                            et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        } else {
                            ivEye.setSelected(false);
                            isOpenEye[0] = false;
                            et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                    }
                });
                a.setTitle(loginData.getName_Decode());
                a.setView(view);
                a.setCancelable(false);
                a.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.member_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
                        // contentEquals compares the typed text with the decoded stored password,
                        // and any change needs an exact match.
                        if (et_password.getText().toString().contentEquals(loginData.getPassword_Decode())) {
                            // Arms the one-time rebuild in setMemberInfo.
                            OnClickList = 0;
                            MemberDataDB db = new MemberDataDB(ProfileCommunityActivity.this);
                            MemberData memberData1 = memberData;
                            if (memberData1 != null) {
                                // The member is marked rather than removed: delete flag on, add
                                // and upload flags off, disabled, then saved. The server is told
                                // through addMemberInfo, whose callbacks ignore the result.
                                memberData1.setUpload(false);
                                memberData.setAdd(false);
                                memberData.setDelete(true);
                                memberData.setInsUpload("0");
                                memberData.setIs_Able(0);
                                db.updateDataByID(memberData);

                                if(Global.IsCommunity30){
                                    // Under the BLE flag, the group entries are updated for the
                                    // deleted member as well.
                                    BLEGroupNameDB db1 =new BLEGroupNameDB(ProfileCommunityActivity.this);
                                    db1.updateGroupItems(memberData,ProfileCommunityActivity.this);
                                    db1.close();
                                }

                                ApiConnection.addMemberInfo(ProfileCommunityActivity.this, memberData, new ApiConnection.OnAddMemberInfoListener() {
                                    @Override
                                    public void onRequestSuccess(String msg, String member_code, String member_code_encode) {
                                    }

                                    @Override
                                    public void onRequestFail(String value) {
                                    }

                                    @Override
                                    public void onNetworkOrServerFailed(String msg_server) {
                                    }
                                });
                            }
                            // Runs even when memberData is null, passing the same database handle
                            // and position to the switch view.
                            memberChangeView.ChangeCurrentView(memberData, db, position);
                        }
                    }
                });
                a.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.member_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                a.show();
            }
        });
        memberChangeView.setOnMemberBluetoothPair(new MemberChangeView.OnMemberBluetoothPair() {
            @Override
            public void OnPair(boolean OnPair) {
                // The progress text depends on whether a BLE device is paired right now, not on
                // the OnPair argument.
                MyVariable.setStartingRun(MyAlertPair.getDevicesBle_IsPair() ? getResources().getString(R.string.textInConnect) :
                        getResources().getString(R.string.textInUnbind), true, false, ProfileCommunityActivity.this);
            }
        });
        BasePagerAdapter adapter = new BasePagerAdapter(list);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                setSelectStatus(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Shared refresh step. It dismisses any progress indicator first, so callers can start one and
     * rely on this call to end it. It then re-reads the current member and repaints the header,
     * info view, switch list and offer data. With no current member, only the indicator and the
     * click flag are reset.
     */
    public void refreshData(Context context, ArrayList<MemberData> list) {
        MyVariable.setCompletingRun();
        MemberChangeView.isItemOnclick = false;
        MemberDataDB db = new MemberDataDB(context);
        MemberData md = db.getCurrentMember();
        if (md != null) {
            setMemberData(md);
            setMemberInfo(context, memberInfoView, md, memberAddView, memberChangeView);
            memberChangeView.setDatas(list);
            getOfferData(md);
            setCheckIsOffLine();
        }
    }
    /**
     * Needs memberBLEGroupView, which exists only when Global.IsCommunity30 is set.
     */
    public void refreshBleData(Context context,ArrayList<BLEGroupNameData> list){
        memberBLEGroupView.setDatas(list);
    }

    /**
     * Returns the members of the logged-in account, matched by its encoded account. Both databases
     * are closed before it returns.
     */
    public static ArrayList<MemberData> getMembers(Context context) {
        MemberDataDB db = new MemberDataDB(context);
        LoginDataDB ldb = new LoginDataDB(context);
        ArrayList<MemberData> list = db.getDataByAccount(ldb.getData().getAccount_Encode());
        db.close();
        ldb.close();
        return list;
    }
    /**
     * Returns the BLE group names of the logged-in account, matched the same way as in getMembers.
     */
    public static  ArrayList<BLEGroupNameData> getBleGroupName(Context context){
        BLEGroupNameDB db =new BLEGroupNameDB(context);
        LoginDataDB loginDB = new LoginDataDB(context);
        ArrayList<BLEGroupNameData> list = db.getDataByAccount(loginDB.getData().getAccount_Encode());
        return list;
    }

    /**
     * Both services send a states extra. The value loadComplete means success, and any other value
     * is treated as failure.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String states = intent.getStringExtra("states");
            switch (action) {
                case "SyncAreaMemberIntentService":
                    // A successful member sync chains the income sync and, on the 30-player build
                    // that has the BLE group tables, the BLE group binding service. The progress
                    // indicator stays up until the income broadcast arrives.
                    if (states.equals("loadComplete")) {
                        Intent intentService = new Intent(ProfileCommunityActivity.this, SyncAreaIncomeIntentService.class);
                        startService(intentService);

                        if (Global.IsCommunity30) {
                            Intent BLEService =new Intent(ProfileCommunityActivity.this, BLEGroupBindIntentService.class);
                            startService(BLEService);
                        }

                    } else {
                        // A failed member sync ends the chain here, and no income sync is started.
                        MyVariable.setCompletingRun();
                        Toast.makeText(ProfileCommunityActivity.this, "會員同步失敗", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "SyncAreaIncomeIntentService":
                    // The income sync ends the chain. The screen is refreshed from the database
                    // before the result toast, whatever the outcome.
                    ArrayList<MemberData> list = getMembers(getApplicationContext());
                    refreshData(getApplicationContext(), list);

                    MyVariable.setCompletingRun();
                    if (states.equals("loadComplete")) {
                        Toast.makeText(ProfileCommunityActivity.this, "同步完成", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ProfileCommunityActivity.this, "積分同步失敗", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Writes the header from a member and keeps the member in mData for the BLE tab. The score is
     * total income rounded to the nearest whole number, so 12.5 shows as 13 and 12.4 as 12. A true
     * gender picks the man icon.
     */
    public static void setMemberData(MemberData md) {
        mData = md;
        int imgSrc = md.getGender() ? R.mipmap.profile_icn_a_man : R.mipmap.profile_icn_a_woman;
        String name = mData.getName_Decode();
        long integral = Math.round(md.getTotalIncome());
        String intString = String.valueOf(integral);
        nameTv.setText(name);
        scoresTv.setText(intString);
        photoIv.setImageResource(imgSrc);
    }

    /**
     * Fills the info and add views from a member. When memberData is null it falls back to 160,
     * 60, 1942/1/1, metric units and zero counts. The database-derived values are continuous login
     * days, this week's calories and this week's average correctness.
     */
    public void setMemberInfo(Context context, MemberInfoView memberInfoView, MemberData memberData, MemberAddView memberAddView, MemberChangeView memberChangeView) {
        boolean gender = false;
        int height = 160;
        int weight = 60;
        String birthday = "1942/1/1";
        boolean unit = false, weightUnit = false;
        int dailyLogin = 1;
        int weekCals = 0;
        float correct = 0;

        if (memberData != null) {
            int memberId = memberData.getId();
            gender = memberData.getGender();
            height = memberData.getHeight();
            weight = memberData.getWeight();
            // Height and weight both follow the member's single imperial flag.
            unit = memberData.isImperialUnit();
            weightUnit = memberData.isImperialUnit();
            // Dashes in the birthday become slashes, so 1980-05-12 is shown as 1980/05/12.
            birthday = memberData.getBirthday().replace("-", "/");
            IncomeDataDB db = new IncomeDataDB(context);
            dailyLogin = db.getContinuousDays(memberId);
            HistoryDataDB hdb = new HistoryDataDB(context);
            weekCals = hdb.getWeekCalories(memberId);
            correct = hdb.getWeekAvgCorrect(memberId);
            mem_code = memberData.getMemberCode_Encode();
            mem_code_decode = memberData.getMemberCode_Decode();
            area_mem_code=memberData.getArea_Member_Id();
            // Global.account_ and Global.memberCode_ follow the member last shown here.
            Global.account_ = memberData.getAccount_Encode();
            Global.memberCode_ = mem_code;
            if (MyVariable.deBugMode) Log.d("LuLu", "HaveSubject:" + memberData.getHaveSubject());

            UpdateDailyCourse(memberData);
        }
        if (MyVariable.deBugMode) Log.d("0319", "設定之前 memberData.isImperialUnit()=" + memberData.isImperialUnit());

        // After a deletion OnClickList is 0. It goes to 1 and initParam runs again, so the next
        // pass through here skips this block.
        if (OnClickList < 1) {
            OnClickList++;
            initParam();
        }
        memberAddView.init(unit);
        memberInfoView.setGender(gender);
        memberInfoView.setHeight(height, unit);
        memberInfoView.setWeight(weight, weightUnit);
        memberInfoView.setBirthday(birthday);
        memberInfoView.setWeekCalTv(weekCals);
        memberInfoView.setWeekCorrectTv(correct);
        memberInfoView.setDailyLogin(dailyLogin);

        // Each refresh ends on the info tab.
        setSelectStatus(0);
    }
    /**
     * Because this is static, only the first UpdateDailyCourse call in the process asks the
     * server. Later calls, including the one from onRestart, use the member's stored course flag.
     */
    private static boolean firstLoading=true;
    /**
     * Sets the daily course label to buy, start or finished. On a first call while offline it
     * reads Global.HaveSubject and Global.IsSpozFinish and returns without setting isBuyCourse.
     * Online, the label changes only after the training-day download succeeds; a failed download
     * leaves the label as it was.
     */
    private static void UpdateDailyCourse(final MemberData memberData){

        if(firstLoading){
            firstLoading=false;
            if(!BaseApplication.isNetworkConnected){
                if(Global.HaveSubject) {
                    if (Global.IsSpozFinish) {
                        DailyCourse_tv.setText(R.string.DailyCourseFinish);
                    } else {
                        DailyCourse_tv.setText(R.string.DailyCourse);
                    }
                }else{
                    DailyCourse_tv.setText(R.string.BuyCourse);
                }
                return;
            }

            ApiConnection.get_ai_training_day("all", false,new ApiConnection.OnGetAiTrainingDay() {

                @Override
                public void onRequestSuccess() {
                    // After the download, the member's own course flag decides the label, and
                    // Parameter.clear runs only for a member with a course.
                    isBuyCourse=memberData.getHaveSubject();
                    if(!memberData.getHaveSubject()){
                        DailyCourse_tv.setText(R.string.BuyCourse);
                    }else{
                        if (Global.IsSpozFinish) {
                            DailyCourse_tv.setText(R.string.DailyCourseFinish);
                        } else {
                            DailyCourse_tv.setText(R.string.DailyCourse);
                        }
                        Parameter.clear();
                    }
                }
                @Override
                public void onRequestFail(String value) {

                }

                @Override
                public void onNetworkOrServerFailed(String msg_server) {

                }
            });
        }else{
            if (MyVariable.deBugMode) Log.d("LuLu", "Global.IsSpozFinish:" + Global.IsSpozFinish);
            // Makes the same decision as the success path above, but at once and from local data.
            isBuyCourse=memberData.getHaveSubject();
            if(!memberData.getHaveSubject()){
                DailyCourse_tv.setText(R.string.BuyCourse);
            }else{
                if (Global.IsSpozFinish) {
                    DailyCourse_tv.setText(R.string.DailyCourseFinish);
                } else {
                    DailyCourse_tv.setText(R.string.DailyCourse);
                }
                Parameter.clear();
            }
        }
    }


    /**
     * For tabs 0 to 4, one tab turns black on its selected background, the others turn white on
     * the plain shape, and the pager moves. Tabs 5 to 7 leave the tab colours alone, and 6 and 7
     * start another screen and close this one.
     */
    private void setSelectStatus(int position) {
        switch (position) {
            case ProfileCommunityActivity.infoPage:

                infoTv.setTextColor(Color.BLACK);
                infoTv.setBackgroundResource(R.drawable.layer_profile_info_sel);

                changeMemberTv.setTextColor(Color.WHITE);
                changeMemberTv.setBackgroundResource(R.drawable.shape_profile_change);

                addMemberTv.setTextColor(Color.WHITE);
                addMemberTv.setBackgroundResource(R.drawable.shape_profile_change);

                offerInfoTv.setTextColor(Color.WHITE);
                offerInfoTv.setBackgroundResource(R.drawable.shape_profile_change);

                bleBindTv.setTextColor(Color.WHITE);
                bleBindTv.setBackgroundResource(R.drawable.shape_profile_change);

                viewPager.setCurrentItem(0);
                break;
            case ProfileCommunityActivity.changeMamberPage:

                infoTv.setTextColor(Color.WHITE);
                infoTv.setBackgroundResource(R.drawable.layer_profile_info);

                changeMemberTv.setTextColor(Color.BLACK);
                changeMemberTv.setBackgroundResource(R.drawable.layer_profile_change_sel);

                addMemberTv.setTextColor(Color.WHITE);
                addMemberTv.setBackgroundResource(R.drawable.shape_profile_change);

                offerInfoTv.setTextColor(Color.WHITE);
                offerInfoTv.setBackgroundResource(R.drawable.shape_profile_change);

                bleBindTv.setTextColor(Color.WHITE);
                bleBindTv.setBackgroundResource(R.drawable.shape_profile_change);

                viewPager.setCurrentItem(1);
                break;
            case ProfileCommunityActivity.addMemberPage:

                infoTv.setTextColor(Color.WHITE);
                infoTv.setBackgroundResource(R.drawable.layer_profile_info);

                changeMemberTv.setTextColor(Color.WHITE);
                changeMemberTv.setBackgroundResource(R.drawable.shape_profile_change);

                addMemberTv.setTextColor(Color.BLACK);
                addMemberTv.setBackgroundResource(R.drawable.layer_profile_change_sel);

                offerInfoTv.setTextColor(Color.WHITE);
                offerInfoTv.setBackgroundResource(R.drawable.shape_profile_change);

                bleBindTv.setTextColor(Color.WHITE);
                bleBindTv.setBackgroundResource(R.drawable.shape_profile_change);
                viewPager.setCurrentItem(2);
                break;
            case ProfileCommunityActivity.offerInfoPage:

                infoTv.setTextColor(Color.WHITE);
                infoTv.setBackgroundResource(R.drawable.layer_profile_info);

                changeMemberTv.setTextColor(Color.WHITE);
                changeMemberTv.setBackgroundResource(R.drawable.shape_profile_change);

                addMemberTv.setTextColor(Color.WHITE);
                addMemberTv.setBackgroundResource(R.drawable.shape_profile_change);

                offerInfoTv.setTextColor(Color.BLACK);
                offerInfoTv.setBackgroundResource(R.drawable.layer_profile_info_sel);

                bleBindTv.setTextColor(Color.WHITE);
                bleBindTv.setBackgroundResource(R.drawable.shape_profile_change);
                viewPager.setCurrentItem(3);
                break;
            case ProfileCommunityActivity.bleBindPage:
                infoTv.setTextColor(Color.WHITE);
                infoTv.setBackgroundResource(R.drawable.layer_profile_info);

                changeMemberTv.setTextColor(Color.WHITE);
                changeMemberTv.setBackgroundResource(R.drawable.shape_profile_change);

                addMemberTv.setTextColor(Color.WHITE);
                addMemberTv.setBackgroundResource(R.drawable.shape_profile_change);

                offerInfoTv.setTextColor(Color.WHITE);
                offerInfoTv.setBackgroundResource(R.drawable.shape_profile_change);

                bleBindTv.setTextColor(Color.BLACK);
                bleBindTv.setBackgroundResource(R.drawable.layer_profile_info_sel);

                viewPager.setCurrentItem(4);

                //Ble 群組
                memberBLEGroupView.setCheckNeedUpload(mData.getAccount_Encode());
                break;

            case ProfileCommunityActivity.exchangePage:
                // This reads the locale's country, not its language, into a local that shadows the
                // static language field. Only TW gets the alert; every other country gets a toast.
                Locale locale = getResources().getConfiguration().locale;
                String language = locale.getCountry();
                if (language.equals("TW")){
                    MyAlert.showUnfinishedFeatures(this);
                } else {
                    Toast.makeText(getApplicationContext(),"Only Taiwan!",Toast.LENGTH_SHORT).show();
                }
                break;

            case ProfileCommunityActivity.healthPassportPage:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The area member id is sent Base64-encoded without padding; see getBase64.
                bundle.putString("mem_code", getBase64(area_mem_code));
                bundle.putInt("Type", 1);
                bundle.putBoolean("IsHealthPassport",true);
                intent.setClass(this, HealthPassportActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;
            case ProfileCommunityActivity.dailyTaskPage:
                //open a web

                String url;
                // With Global.IsUnbuiltCourses the target is the member profile page using the
                // language resource; otherwise it is the daily task page using
                // BaseApplication.language. Both URLs are api_url, then the path, then the decoded
                // member code, a slash and the language.
                if(Global.IsUnbuiltCourses){
                    String url1 = getString(R.string.api_url);
                    url1 += "/spoz/login/member_profile/";
                    url = url1 + mem_code_decode + "/" +getResources().getString(R.string.language);
                }else {
                    url = getString(R.string.api_url) + "/spoz/login/member_daily_task/" + mem_code_decode + "/" + BaseApplication.language;
                }
                if (MyVariable.deBugMode) Log.d("0805","url:"+url);
                // The URL is passed through Parameter, not the intent. The intent carries the OPEN
                // state and the decoded member code.
                Parameter.setUrlDaily(url);
                Intent intentHP = new Intent();
                intentHP.setClass(this, DailyTask.class);
                intentHP.putExtra("Daily", Parameter.DailyState.OPEN);
                Bundle bundle1 = new Bundle();
                bundle1.putString("mem_code", mem_code_decode);
                intentHP.putExtras(bundle1);
                startActivity(intentHP);
                finish();
                break;
        }
        // Opening any tab other than the add tab discards whatever was entered there.
        if(position!=addMemberPage){
            memberAddView.resetData();
        }

    }

    /**
     * Base64.DEFAULT wraps lines, so newlines are removed and then the = padding is dropped. For
     * example, ab encodes to YWI= and is returned as YWI, while abc gives YWJj unchanged. On the
     * encoding exception the empty string is returned.
     */
    private String getBase64(String str) {
        String strBase64 = "";
        try {
            strBase64 = Base64.encodeToString(str.getBytes("UTF-8"), Base64.DEFAULT).replace("\n", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strBase64.replace("=", "");
    }

    /**
     * Most ids map straight to setSelectStatus. Back and the daily course label have their own
     * handling.
     */
    @OnClick({R.id.info_tv, R.id.change_member_tv, R.id.add_member_tv, R.id.offerInfo_tv, R.id.back_iv, R.id.exchange_tv, R.id.health_tv, R.id.DailyCourse_tv,R.id.ble_bind_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.info_tv:
                setSelectStatus(ProfileCommunityActivity.infoPage);
                break;
            case R.id.change_member_tv:
                setSelectStatus(ProfileCommunityActivity.changeMamberPage);
                break;
            case R.id.add_member_tv:
                setSelectStatus(ProfileCommunityActivity.addMemberPage);
                break;
            case R.id.offerInfo_tv:
                setSelectStatus(ProfileCommunityActivity.offerInfoPage);
                break;
            case R.id.back_iv:
                setBackPageClick();
                break;
            case R.id.ble_bind_tv:
                setSelectStatus(ProfileCommunityActivity.bleBindPage);
                break;
            case R.id.exchange_tv:
                setSelectStatus(ProfileCommunityActivity.exchangePage);
                break;
            case R.id.health_tv:
                setSelectStatus(ProfileCommunityActivity.healthPassportPage);
                break;
            case R.id.DailyCourse_tv:
                // Online, isBuyCourse chooses between the unfinished-features alert and the daily
                // task page. Offline, a member with an unfinished course goes to the offline
                // course, a finished one gets no response, and a member without a course gets a
                // toast asking for a network.
                if(BaseApplication.isNetworkConnected){
                    if(!isBuyCourse){
                        MyAlert.showUnfinishedFeatures(this);
                    }else{
                        setSelectStatus(ProfileCommunityActivity.dailyTaskPage);
                    }
                }else if (Global.HaveSubject) {
                    if (!Global.IsSpozFinish) {
                        setCheckIsOffLine();//判斷是否顯示離線功能
                        MyVariable.setGoOfflineCourse(this);
                    }
                }else{
                    Toast.makeText(this, R.string.please_link_network, Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Back always goes to the topic menu and closes this screen.
     */
    @Override
    public void setBackPageClick() {
        Intent intent = new Intent(this, TopicMenuActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Fetches level and discount data for a member and writes the header level and the offer view.
     * data[0] is a string array whose two values go to setProgress. data[1] to data[3] map
     * language codes to the current level name, the current offer and the next offer. Failures
     * leave the views unchanged.
     */
    public static void getOfferData(MemberData memberData) {
        ApiConnection.getAreaLevelDiscount(mContext, memberData, new ApiConnection.OnGetAreaLevelDiscountListener() {
            @Override
            public void onRequestSuccess(Object[] data) {
                String cedays = ((String[]) data[0])[0];
                String fdNextLevel=((String[]) data[0])[1];
                HashMap<String, String> thisLevelNameMap = (HashMap<String, String>) data[1];
                HashMap<String, String> thisLevelOfferMap = (HashMap<String, String>) data[2];
                HashMap<String, String> NextLevelOfferMap = (HashMap<String, String>) data[3];

                if (MyVariable.deBugMode)Log.d("0409","cedays="+cedays);
                if (MyVariable.deBugMode)Log.d("0409","fdNextLevel="+fdNextLevel);
                if (MyVariable.deBugMode)Log.d("0409","thisLevelName="+thisLevelNameMap.get("tw"));
                if (MyVariable.deBugMode)Log.d("0409","thisLevelOffer="+thisLevelOfferMap.get("tw"));
                if (MyVariable.deBugMode)Log.d("0409","NextLevelOffer="+NextLevelOfferMap.get("tw"));
                if (MyVariable.deBugMode)Log.d("0409","language:"+language);

                // cn uses the tw entries, and any language other than tw, cn, en or jp updates
                // nothing. matches needs a whole-string match, which for these plain codes is the
                // same as equality.
                if (language.matches("tw")|| language.matches("cn")) {
                    String tw_levleName = thisLevelNameMap.get("tw");
                    setLvIcon(tw_levleName);
                    levelNameTv.setText(tw_levleName);
                    memberOfferView.setCurrentOfferTv(thisLevelOfferMap.get("tw"));
                    memberOfferView.setNextOfferTv(NextLevelOfferMap.get("tw"));
                    memberOfferView.setProgress(cedays,fdNextLevel);
                } else if(language.matches("en")) {
                    setLvIcon(thisLevelNameMap.get("en"));
                    levelNameTv.setText(thisLevelNameMap.get("en"));
                    memberOfferView.setCurrentOfferTv(thisLevelOfferMap.get("en"));
                    memberOfferView.setNextOfferTv(NextLevelOfferMap.get("en"));
                    memberOfferView.setProgress(cedays,fdNextLevel);
                } else if(language.matches("jp")) {
                    setLvIcon(thisLevelNameMap.get("jp"));
                    levelNameTv.setText(thisLevelNameMap.get("jp"));
                    memberOfferView.setCurrentOfferTv(thisLevelOfferMap.get("jp"));
                    memberOfferView.setNextOfferTv(NextLevelOfferMap.get("jp"));
                    memberOfferView.setProgress(cedays,fdNextLevel);
                }
            }

            @Override
            public void onRequestFail(String text) {

            }

            @Override
            public void onNetworkOrServerFailed(String text) {

            }
        });
    }
    /**
     * Maps a level name in any listed language, or the MemberLevel1 to MemberLevel10 resource
     * strings, to a level from 1 to 10 for both the header icon and the offer view. Branches are
     * tried in order and the first match wins. An unknown name leaves both icons unchanged, and
     * matches treats each name as a whole-string regular expression.
     */
    public static void setLvIcon(String levelName) {
        if (levelName.matches("一般會員")||levelName.matches("General Member")||
                levelName.matches("一般会員")||levelName.matches(getResString(R.string.MemberLevel1))) {
            levelIconIv.setImageResource(R.mipmap.minfo_icn_a_level1);
            memberOfferView.setLvIcon(1);
        } else if (levelName.matches("高級會員")||levelName.matches("Senior Member")||
                levelName.matches("上級会員")||levelName.matches(getResString(R.string.MemberLevel2))) {
            levelIconIv.setImageResource(R.mipmap.minfo_icn_a_level2);
            memberOfferView.setLvIcon(2);
        } else if (levelName.matches("黃金會員")||levelName.matches("Gold Member")||
                levelName.matches("ゴールド会員")||levelName.matches(getResString(R.string.MemberLevel3))) {
            levelIconIv.setImageResource(R.mipmap.minfo_icn_a_level3);
            memberOfferView.setLvIcon(3);
        } else if (levelName.matches("白金會員")||levelName.matches("Platinum Member")||
                levelName.matches("プラチナ会員")||levelName.matches(getResString(R.string.MemberLevel4))) {
            levelIconIv.setImageResource(R.mipmap.minfo_icn_a_level4);
            memberOfferView.setLvIcon(4);
        } else if (levelName.matches("鈦金會員")||levelName.matches("Titanium Member")||
                levelName.matches("チタン会員")||levelName.matches(getResString(R.string.MemberLevel5))) {
            levelIconIv.setImageResource(R.mipmap.minfo_icn_a_level5);
            memberOfferView.setLvIcon(5);
        } else if (levelName.matches("金鑽會員")||levelName.matches("GoldDiamond Member")||
                levelName.matches("金ダイヤモンドメンバー")||levelName.matches(getResString(R.string.MemberLevel6))) {
            levelIconIv.setImageResource(R.mipmap.minfo_icn_a_level6);
            memberOfferView.setLvIcon(6);
        } else if (levelName.matches("鑽石會員")||levelName.matches("Diamond Member")||
                levelName.matches("ダイヤモンドメンバー")||levelName.matches(getResString(R.string.MemberLevel7))) {
            levelIconIv.setImageResource(R.mipmap.minfo_icn_a_level7);
            memberOfferView.setLvIcon(7);
        } else if (levelName.matches("皇家會員")||levelName.matches("Royal Member")||
                levelName.matches("ロイヤル会員")||levelName.matches(getResString(R.string.MemberLevel8))) {
            levelIconIv.setImageResource(R.mipmap.minfo_icn_a_level8);
            memberOfferView.setLvIcon(8);
        } else if (levelName.matches("尊榮會員")||levelName.matches("Celebrated Member")||
                levelName.matches("名誉会員")||levelName.matches(getResString(R.string.MemberLevel9))) {
            levelIconIv.setImageResource(R.mipmap.minfo_icn_a_level9);
            memberOfferView.setLvIcon(9);
        } else if (levelName.matches("高級會員")||levelName.matches("Supremacy Member")||
                levelName.matches("最高メンバー")||levelName.matches(getResString(R.string.MemberLevel10))) {
            levelIconIv.setImageResource(R.mipmap.minfo_icn_a_level10);
            memberOfferView.setLvIcon(10);
        }
    }

    /**
     * Needs mContext from initParam.
     */
    private static String getResString(int resId){
        return mContext.getResources().getString(resId);
    }

    /**
     * Once firstLoading is false, UpdateDailyCourse sets the label from the stored current member
     * without a server call.
     */
    @Override
    protected void onRestart() {//切換頁面之後返回，立刻重新整理
        super.onRestart();
        if(MyVariable.deBugMode)Log.d("lulu","onReStart");
        MemberDataDB db = new MemberDataDB(mContext);
        MemberData memberData = db.getCurrentMember();
        if (memberData != null) {
            UpdateDailyCourse(memberData);//檢查本機端會員是否有購買
        }
    }

    /**
     * Scan results and the end of a scan go straight to the switch view, which runs the pairing
     * UI.
     */
    @Override
    public void UpdateScanBLEResult(String deviceName, String deviceAddress, int rssi, String Message_encodeBase64) {
        if (MyVariable.deBugMode) Log.v("show", "UpdateScanBLEResult");
        memberChangeView.setUpdateScanBLEResult(deviceName,deviceAddress,rssi,Message_encodeBase64);
    }

    @Override
    public void UpdateScanFinish() {
        if (MyVariable.deBugMode)Log.v("show", "UpdateScanFinish");
        memberChangeView.setUpdateScanFinish();
    }

    @Override
    public void UpdateConnectDetect(String deviceName) {
        if (MyVariable.deBugMode)Log.v("show", "UpdateConnectDetect");
        GlobalCommunity.UpdateConnectDetect();
    }

    /**
     * The message depends on the pairing step: a failed connect, a dropped connection or a failed
     * rename. Any other state leaves Str empty, so no alert is shown, although the progress
     * indicator is still dismissed. The alert's button closes it and reopens the pair alert.
     */
    @Override
    public void UpdateDisconnectDetect(String event) {
        if (MyVariable.deBugMode)Log.v("show", "UpdateDisconnectDetect");
        MyVariable.setCompletingRun();
        String Str="";
        switch (GlobalCommunity.getNowBlePairState()){
            case TRY_CONNECT:
                Str="連線失敗";
                break;
            case CONNECT:
                Str="斷線";
                break;
            case CHANGE_NAME:
                Str="名稱更改失敗";
                break;
        }
        if(!Str.equals("")) {
            memberChangeView.setUpdateDisconnectDetect();
            MyAlert.showPairBLEError(ProfileCommunityActivity.this, Str, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface alertDialog, int i) {
                    MyAlert.closeAlertDialog();
                    memberChangeView.setPairAlert();
                }
            });
        }
    }

    @Override
    public void UpdateFailChangeName(String event) {
        super.UpdateFailChangeName(event);
        MyVariable.setCompletingRun();
        memberChangeView.setUpdateFailChangeName();
    }

    /**
     * The message templates are filled with a literal replace, not String.format. %1$d becomes SP
     * plus the id and %1$n becomes the member name, so id 3 gives SP3. If no member has that id,
     * the name is empty. Closing the alert refreshes the screen and shows the switch tab.
     */
    @Override
    public void UpdateSuccessChangeName(String event) {
        super.UpdateSuccessChangeName(event);
        MyVariable.setCompletingRun();
        int id = GlobalCommunity.getId();
        String MemberName = "";
        MemberDataDB db = new MemberDataDB(ProfileCommunityActivity.this);
        MemberData md = db.getMember(id);
        if (md != null) MemberName = md.getName_Decode();
        String title,message;
        if (MyAlertPair.getDevicesBle_IsPair()) {
            title = getResources().getString(R.string.textConnect);
            message = getResources().getString(R.string.textBindSuccess).replace("%1$d", "SP" + id).replace("%1$n", MemberName);
        } else {
            title = getResources().getString(R.string.textUnbind);
            message = getResources().getString(R.string.textUnbindSuccess).replace("%1$d", "SP" + id).replace("%1$n", MemberName);
        }
        db.close();

        memberChangeView.setUpdateSuccessChangeName();
        MyAlert.setBindBleMessage(ProfileCommunityActivity.this, title, message, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyAlert.closeAlertDialog();
                refreshData(getApplicationContext(), getMembers(getApplicationContext()));
                setSelectStatus(1);
            }
        });
    }

    /**
     * Both the dialog's button and onDestroy cancel this dialog, and the button also reopens the
     * pair alert.
     */
    @Override
    public void UpdateDeviceNotFound() {
        super.UpdateDeviceNotFound();
        memberChangeView.setUpdateDeviceNotFound();

        activateDialog = new ActivateDialog(ProfileCommunityActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activateDialog.onCancel(null);
                memberChangeView.setPairAlert();
            }
        });
        activateDialog.setMsg(R.string.msg_no_ble);
        activateDialog.show();
    }

    /**
     * Unregisters the receiver only if initParam got far enough to create the manager, then clears
     * the receiver and cancels any open device dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            if (mLocalBroadcastManager != null) {
                if (MyVariable.deBugMode)     Log.d("0409", "unregisterReceiver receiver");
                mLocalBroadcastManager.unregisterReceiver(receiver);
            }
            receiver = null;
        }
        if (activateDialog != null) {
            activateDialog.onCancel(null);
            activateDialog = null;
        }
    }

    public void Test(View view) {

    }
}
