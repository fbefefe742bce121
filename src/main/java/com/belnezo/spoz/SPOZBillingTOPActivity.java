/*
 * Runs on the logo layout and decides, from the customer status returned by CustStatus, whether a
 * billing contract must be created, updated or closed. It consults the local contract table and
 * the server's member-service list, then calls ApiConnection.setBilling_Contract. Each step starts
 * only inside the callback of the step before it, so the flow is a chain of asynchronous calls
 * rather than straight-line code. Most paths end in gotoMain, which opens TopicMenuActivity after
 * a delay. A failed billing call first shows a dialog whose two buttons both lead there. Progress
 * lines are appended to the loading text only in debug mode.
 */
package com.belnezo.spoz;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.BaseActivity;
import com.belnezo.spoz.base.MyAlert;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.SpozContractDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

import net.brinotor.toputil.CustBean;
import net.brinotor.toputil.CustStatus;

public class SPOZBillingTOPActivity extends BaseActivity {
    /**
     * Holds the on-screen log that only setDebugText writes to. It is bound by ButterKnife.bind in
     * onCreate, so it is null before that call.
     */
    @BindView(R.id.loading_text)
    TextView debugText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        ButterKnife.bind(this);

        setPageName(pageName.LogoActivity);
        CanGoBackPage = true;

        // The switch below does nothing in any branch; a missing extra counts as CREATE_CONTENT.
        Global.TOPBillingState topBillingState = (Global.TOPBillingState) getIntent().getSerializableExtra("BillingState");

        switch (topBillingState == null ? Global.TOPBillingState.CREATE_CONTENT : topBillingState){
            case CREATE_CONTENT:

                break;
            case UPDATE_CONTRACT:

                break;
            case DELETE_CONTRACT:

                break;
        }

        // Starts the status check. Everything after this happens in callbacks.
        getTOPService();
    }

    @Override
    protected void initParam() {

    }

    /**
     * Closes off the contract on the server by sending a contract whose start date comes from
     * GetBeforeYesterdayDate and whose end date comes from GetPreDate. It uses project name "1"
     * instead of a length computed from dates, and passes the partner address from
     * getCompanyPartners unchanged.
     */
    private void setDeleteContract(String UserId){
        String ExpiryTimeStamp = MyVariable.GetPreDate();
        String YesterdayDate  = MyVariable.GetBeforeYesterdayDate();
        String email = MyVariable.getCompanyPartners(UserId);

        // Same fixed arguments as getUpdateContract and getNewContract; only the dates, account
        // and project name differ.
        ApiConnection.setBilling_Contract(YesterdayDate, ExpiryTimeStamp, email, "pack9041", "", "", "1", "", "3", MyVariable.getSysLanguage(), "", new ApiConnection.OnSetBilling_Contract() {
            @Override
            public void onRequestSuccess() {
                setDebugText("合約在點睛雲端建置成功");
                // After a successful send, the member-service list is read again, and that read
                // moves on to the main page whatever its outcome.
                getMemberService(email);
            }

            @Override
            public void onRequestRepeat(String message) {
                String showText = "合約在點睛雲端建置失敗，原因：" + message;
                setDebugText(showText);
                showFailMessage(message);
            }

            @Override
            public void onRequestFail(String message) {
                String showText = "合約在點睛雲端建置失敗，原因：" + message;
                setDebugText(showText);
                showFailMessage(message);
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                String showText = "合約在點睛雲端建置失敗，原因：" + message;
                setDebugText(showText);
                showFailMessage(message);
            }
        });
    }

    public void getTOPService(){
        new CustStatus().getCustStatus(this, new CustStatus.CustCallback() {
            @Override
            public void onResult(CustBean custBean, String message) {
                // A null bean means CustStatus returned no customer, so the contract checks are
                // skipped entirely.
                if (custBean == null) {
                    gotoMain();
                }else {
                    String UserId = custBean.getUserId();
                    String EnterDate = custBean.getEdate();
                    String StartDate = custBean.getSdate();

                    // The value logged as the user name is taken from getTel.
                    String name = custBean.getTel();
                    setDebugText("========================================");
                    setDebugText("UserName：" + name);
                    setDebugText("UserId：" + UserId);
                    setDebugText("Edate：" + custBean.getEdate());
                    setDebugText("Sdate：" + custBean.getSdate());
                    setDebugText("========================================");

                    String code = custBean.getCode();
                    boolean status = false;
                    // As in LogoActivity, 5 is not purchased, 6 expired and 7 bought; only 7 counts
                    // as active. Any other code also leaves status false, and a code that is not a
                    // number throws NumberFormatException.
                    switch (Integer.parseInt(code)) {
                        case 5:
                        case 6:
                            status = false;
                            break;
                        case 7:
                            status = true;
                            //TODO 是否會有無效帳號?
                            break;
                    }
                    boolean lInContract;

                    // A bought customer whose local contract already matches the end date has
                    // that contract closed off on the server; otherwise the local record is
                    // checked and a missing contract is written. A customer not purchased or
                    // expired only has an existing server contract brought in line (9.16).
                    if (status) {
                        lInContract = getNowInContract(UserId, EnterDate);
                        if (lInContract) {
                            //有合約，刪除前次建立的合約，再重新傳一次
                            SpozContractDB sDB = new SpozContractDB(SPOZBillingTOPActivity.this);
                            sDB.buildCheck();
                            sDB.close();

                            setDeleteContract(UserId);


                        } else {
                            // lInContract is always false on this branch, so setCheckLocalContract
                            // always takes its not-in-contract path when called from here.
                            setCheckLocalContract(lInContract, custBean);
                        }

                    } else {
                        //檢查是否有合約(9.16)
                        String lEmail = MyVariable.getCompanyPartners(UserId);
                        setCheckAPI9_16(StartDate,EnterDate,lEmail);
                    }
                }
            }
        });
    }
    /**
     * Only when the server holds no record whose enable date equals EDate (slashes turned into
     * dashes, e.g. "2024/01/05" becomes "2024-01-05") is an update sent. The server keeps the
     * account encrypted, so the plain partner e-mail is encrypted for the query too.
     */
    private void setCheckAPI9_16(String SDate ,String EDate , String Email){
        // The partner address is encrypted before the query because the server lookups here use
        // the encrypted form of the account.
        ApiConnection.get_member_service(ApiEncrypt.encryptData(Email), Config.getInstance(SPOZBillingTOPActivity.this), new ApiConnection.OnGetMemberServiceListener() {

            @Override
            public void onResponse(ArrayList<ExerciseServiceData> exerciseServiceData) {
                setDebugText("SPOZ合約紀錄成功");
                if (exerciseServiceData.size() > 0) {
                    //有資料
                    boolean lHasData = false;
                    for (ExerciseServiceData sub :
                            exerciseServiceData) {
                        String Enable = sub.getEnable_date_YYYYMMDD();
                        // Only the first record with a matching enable date matters. For example,
                        // an enable date of "2024-01-05" matches an EDate of "2024/01/05".
                        if (Enable.contentEquals(EDate.replace("/", "-"))) {
                            lHasData = true;
                            break;
                        }
                    }
                    if (lHasData) {
                        gotoMain();
                    } else {
                        String saveEdate = EDate;
                        String encrypt_Email = ApiEncrypt.encryptData(Email);
                        // The project name is built from the raw SDate and EDate, not from
                        // converted dates as in setContract.
                        String topContractLength = MyVariable.getTOPContractLength(SDate, EDate);

                        getUpdateContract(SDate, saveEdate, encrypt_Email, topContractLength);
                    }
                }
            }

            @Override
            public void onNoData() {
                gotoMain();
            }

            @Override
            public void onFailure() {
                gotoMain();
            }
        });
    }

    /**
     * Called with isEnter false from getTOPService, so its first branch runs only when another
     * caller passes true.
     */
    public void setCheckLocalContract(boolean isEnter,CustBean custBean) {
        if (isEnter) {
           setDebugText("資料庫有還在合約中");
            gotoMain();
        } else {
            String lEdate = custBean.getEdate();
            String lSDate = custBean.getSdate();
            String lUserId = custBean.getUserId();

            // If either converted date is the empty string, nothing is written and the flow goes
            // straight to the main page.
            String SaveSDate = MyVariable.getTOPDayConversion(lSDate);
            String SaveEdate = MyVariable.getTOPDayConversion(lEdate);
            boolean IsExpire =  MyVariable.getTOPIsExpire(lEdate);

            if (!IsExpire) {
                //日期轉換
                if (!SaveSDate.contentEquals("") && !SaveEdate.contentEquals("")) {
                    setDebugText("寫入合約");
                    setContract(SaveSDate, SaveEdate, lUserId);
                } else {
                    gotoMain();
                }
            } else {
                // An expired contract is sent as an update using the unconverted start and end
                // dates, with the partner address encrypted.
                String lEmail = MyVariable.getCompanyPartners(lUserId);
                String encryptData = ApiEncrypt.encryptData(lEmail);
                String topContractLength = MyVariable.getTOPContractLength(lSDate, lEdate);

                getUpdateContract(lSDate, lEdate, encryptData, topContractLength);
            }
        }
    }

    /**
     * Returns true only when the first unexpired local record for the encrypted partner address
     * has an enable date equal to Edate in the YYYY-MM-DD form. Any other record is ignored, and
     * an empty table gives false.
     */
    private boolean getNowInContract(String UserId,String Edate) {
        // This health post is sent on every call, before and regardless of the contract lookup.
        setCallDalritoHealthPassport();
        String lEmail = MyVariable.getCompanyPartners(UserId);
        SpozContractDB sDB = new SpozContractDB(SPOZBillingTOPActivity.this);
        ArrayList<ExerciseServiceData> exerciseServiceData = sDB.getUnDeadlineItem(ApiEncrypt.encryptData(lEmail));
        sDB.close();
        if (0 < exerciseServiceData.size()) {
            ExerciseServiceData sub = exerciseServiceData.get(0);
            String Enable = sub.getEnable_date_YYYYMMDD();
            String EdateStr = MyVariable.getTOPDayConversion_YYYY_MM_DD(Edate);
            if (Enable.contentEquals(EdateStr)) {
                setDebugText("資料庫讀取到的開始合約："+Enable);
                setDebugText("資料庫讀取到的結束合約："+sub.getDeadline_date_YYYYMMDD());
                return true;
            } else {
                return false;
            }
        } else {
            return  false;
        }
    }

    /**
     * Posts the decoded community id with a null listener, so its result is not observed. When no
     * login data is stored, nothing is sent.
     */
    private void setCallDalritoHealthPassport() {
        LoginDataDB DB = new LoginDataDB(SPOZBillingTOPActivity.this);
        LoginData loginData = DB.getData();
        // 上傳點睛雲連線
        if (null != loginData) {

            String open_id = loginData.getCommunityId_Decode();

            ApiConnection.healthPost(open_id, null);
        }
    }


    /**
     * Each call posts its own task, which starts TopicMenuActivity after 1000 ms and then finishes
     * this activity so that Back does not return here.
     */
    public void gotoMain() {
        setDebugText("準備前往主頁面");
        Handler mHandler = new Handler();
        Runnable task = new Runnable() {
            public void run() {
                Intent mIntent = new Intent(SPOZBillingTOPActivity.this, TopicMenuActivity.class);
                startActivity(mIntent);
                finish();

            }
        };
        mHandler.postDelayed(task, 1000);
    }

    /**
     * Creates a server contract only when the server has no member-service record for this
     * account. Any existing record, even one with different dates, counts as enough to skip
     * creation. The parameter UserName holds the customer's user id.
     */
    public void setContract(String SaveSDate, String SaveEdate,String UserName) {
        //判斷是否要開啟 SPOZ 合約紀錄
        //向 SPOZ 確認, 是否有相同 ID 的合約已存在 (API 9.16)
        if (MyVariable.deBugMode) {
            Log.d("custBean", "email:" + ApiEncrypt.encryptData(MyVariable.getCompanyPartners(UserName)));
        }
        String SDate = SaveSDate;
        String EDate = SaveEdate;
        String Email = MyVariable.getCompanyPartners(UserName);
        Config config = Config.getInstance(SPOZBillingTOPActivity.this);
        String topContractLength = MyVariable.getTOPContractLength(SaveSDate, SaveEdate);

        String name = UserName;
        setDebugText("客邊："+name);
        setDebugText("合約起始："+SaveSDate);
        setDebugText("合約結束："+SaveEdate);
        ApiConnection.get_member_service(ApiEncrypt.encryptData(Email), config, new ApiConnection.OnGetMemberServiceListener() {
            @Override
            public void onResponse(ArrayList<ExerciseServiceData> exerciseServiceData) {
                if (MyVariable.deBugMode) {
                    Log.d("custBean", "exercise service count:" + exerciseServiceData.size());
                }
                // An empty list here behaves like onNoData: a new contract is created.
                if (0 < exerciseServiceData.size()) {
                    /**
                     * 檢查點睛雲端，如果有合約就直接進入
                     */
                    setDebugText("檢查點睛雲端資料有合約");
                    gotoMain();
                } else {
                    setDebugText("檢查點睛雲端資料沒有合約，需要在點睛建置合約");
                    getNewContract(SDate,EDate,ApiEncrypt.encryptData(Email),topContractLength);
                }
            }
            @Override
            public void onNoData() {
                getNewContract(SDate,EDate,ApiEncrypt.encryptData(Email),topContractLength);
            }

            @Override
            public void onFailure() {
                // When the lookup fails, no contract is created and the flow moves on to the main
                // page.
                gotoMain();

            }
        });
    }

    /**
     * Sends the contract with an already encrypted address, so getMemberService can pass that same
     * Email to the lookup unchanged.
     */
    private void getUpdateContract(String SDate,String EDate,String Email,String ProjName){
        ApiConnection.setBilling_Contract(SDate, EDate, Email, "pack9041", "", "", ProjName, "", "3", MyVariable.getSysLanguage(), "", new ApiConnection.OnSetBilling_Contract() {
            @Override
            public void onRequestSuccess() {
                setDebugText("合約在點睛雲端建置成功");
                getMemberService(Email);
            }

            @Override
            public void onRequestRepeat(String message) {
                String showText = "合約在點睛雲端建置失敗，原因：" + message;
                setDebugText(showText);
                showFailMessage(message);
            }

            @Override
            public void onRequestFail(String message) {
                String showText = "合約在點睛雲端建置失敗，原因：" + message;
                setDebugText(showText);
                showFailMessage(message);
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                String showText = "合約在點睛雲端建置失敗，原因：" + message;
                setDebugText(showText);
                showFailMessage(message);
            }
        });
    }

    /**
     * Its body is identical to getUpdateContract; only the callers and their log text differ.
     */
    private void getNewContract(String SDate,String EDate,String Email,String ProjName){
        ApiConnection.setBilling_Contract(SDate, EDate, Email, "pack9041", "", "", ProjName, "", "3", MyVariable.getSysLanguage(), "", new ApiConnection.OnSetBilling_Contract() {
            @Override
            public void onRequestSuccess() {
                setDebugText("合約在點睛雲端建置成功");
                getMemberService(Email);
            }
            @Override
            public void onRequestRepeat(String message) {
                String showText = "合約在點睛雲端建置失敗，原因：" + message;
                setDebugText(showText);
                showFailMessage(message);
            }
            @Override
            public void onRequestFail(String message) {
                String showText = "合約在點睛雲端建置失敗，原因：" + message;
                setDebugText(showText);
                showFailMessage(message);
            }
            @Override
            public void onNetworkOrServerFailed(String message) {
                String showText = "合約在點睛雲端建置失敗，原因：" + message;
                setDebugText(showText);
                showFailMessage(message);
            }
        });
    }

    public void getMemberService(String Email){
        // Email is used as given, so callers must pass it in the form the server lookup expects.
        ApiConnection.get_member_service(Email, Config.getInstance(SPOZBillingTOPActivity.this), new ApiConnection.OnGetMemberServiceListener() {

            @Override
            public void onResponse(ArrayList<ExerciseServiceData> exerciseServiceData) {
                setDebugText("SPOZ合約紀錄成功");
                gotoMain();
            }

            @Override
            public void onNoData() {
                gotoMain();
            }

            @Override
            public void onFailure() {
                gotoMain();
            }
        });
    }

    public void showFailMessage(String message){
        // Both dialog buttons lead to the main page, so the dialog only delays navigation and
        // offers no retry.
        MyAlert.showTOPServiceOpened(SPOZBillingTOPActivity.this, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoMain();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoMain();
            }
        });
    }

    public void setDebugText(String DebugStr){
        if (MyVariable.deBugMode) {
            // Appends the new line after a newline. Outside debug mode the call does nothing, and
            // the view keeps its layout text.
            String tempStr = debugText.getText() + "\n" + DebugStr;
            debugText.setText(tempStr);
        }
    }
}
