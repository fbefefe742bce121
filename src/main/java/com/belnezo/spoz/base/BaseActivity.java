/*
 * Base for the app's screens, built on the YouTube player activity, holding process-wide display
 * scaling, variant flags and the callbacks of the Bluetooth protocol layer. onCreate makes the
 * activity MyVariable.NowActivity, sets the variant flags from R.string.spoz_type, registers a
 * connectivity receiver and, only in the first activity of the process, measures the screen.
 * Lifecycle and key events either send the user to DailyTask or lead to an exit that posts a
 * delayed process kill. The empty public methods are hooks that subclasses override to receive
 * scan, connection, progress and billing events.
 */
package com.belnezo.spoz.base;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.dalrito.videodemo.VideoDownloadManager;
import com.orhanobut.logger.Logger;
import com.belnezo.spoz.BackgroundSoundService;
import com.belnezo.spoz.DailyTask;
import com.belnezo.spoz.LogoActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.SPOZBillingTOPActivity;
import com.belnezo.spoz.TopicMenuActivity;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.api.NetworkConnectChangedReceiver;
import com.belnezo.spoz.data.CourseProjectObject;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.GroupListData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.SpozBillingData;
import com.belnezo.spoz.data.TopicAreaDate;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.SpozBeforeBillingDB;
import com.belnezo.spoz.db.SpozBillingDB;
import com.belnezo.spoz.db.TopicAreaDB;
import com.belnezo.spoz.library.CommonBilling;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.GoogleToken;
import com.belnezo.spoz.library.HomeWatcher;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.BaseProtocol;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.protocol.GlobalCommunity;
import com.belnezo.spoz.protocol.SPOZProtocol;
import com.belnezo.spoz.service.DownloadAiOfflineCoursesService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.brinotor.toputil.CustBean;
import net.brinotor.toputil.CustStatus;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import util.BaseUtils;
import util.DownloadUtil;

/**
 * Implements both protocol listener interfaces itself. The protocol callbacks below forward their
 * work to MyVariable.NowActivity rather than to this instance, so events reach the foreground
 * screen.
 */
public abstract class BaseActivity extends YouTubeBaseActivity implements BaseProtocol.OnConnectStateListener, SPOZProtocol.OnDataResponseListener {


	private static final String TAG = BaseActivity.class.getSimpleName();
	/**
	 * Each concrete screen must implement this.
	 */
	protected abstract void initParam();
	/**
	 * Static, so it stays true for the life of the process and only the first BaseActivity created
	 * measures the display.
	 */
	public static boolean runFirstFlag = false;//啟動App時的第一個Activity
	//開發時使用的尺寸：解析度 800*1280/320
	public static int Ref_width = 800;
	public static int Ref_height = 1280;
	public static float Ref_density = 320;
	//現場裝置時使用的尺寸
	public static float ScalingW = 0;//縮放比，(0不使用)ScalingW = Prac_width/Ref_width
	public static float ScalingH = 0;//縮放比，(0不使用)ScalingH = Prac_height/Ref_height
	/**
	 * Filled in by the first onCreate. Until then they are 0, so SizeW, SizeH, CoordX and CoordY
	 * return 0 for every input.
	 */
	public static int Prac_width = 0;
	public static int Prac_height = 0;
	public static float Prac_density = 0;
	//dp尺寸：屏幕尺寸
	public static float screenWidth = 0;
	/**
	 * Hold dp sizes rounded to whole numbers but stored as float.
	 */
	public static float screenHeight = 0;

	/**
	 * Gives finish or finishAffinity this long to run before ForceClose kills the process.
	 */
	private static int ForceCloseSec = 500;//強制關閉前的延遲毫秒數

	/**
	 * Read by onKeyDown: false makes Back open the leave dialog, and true passes Back to
	 * setBackPageClick.
	 */
	public static boolean CanGoBackPage = false;

	public static boolean IsOpenDrawerLayout = false;

	/**
	 * A new instance is registered in every onCreate and must be the same one unregistered in
	 * onDestroy. Each connectivity change calls networkChanged, which does nothing unless a
	 * subclass overrides it.
	 */
	private NetworkConnectChangedReceiver networkChangedReceiver;

	/**
	 * Request code that onActivityResult routes to getApplicationDetailsSettingBack.
	 */
	public static int GO_APPLICATION_DETAILS_SETTINGS = 2331;//go to google system ,canel user this permission

	public static boolean todayToastNoPermission = false;

	/**
	 * Reset to false by the home press, the leave dialog, leaveApp and ForceClose.
	 */
	public static boolean skip_permissions = false;

	/**
	 * While true, setStartBackground does nothing. The leave dialog and leaveApp set it; the home
	 * press and setCloseAndJumpOtherApp clear it.
	 */
	private static boolean IsCloseMusic = false;//關閉播音樂

	/**
	 * Request code for the external purchase screen opened by setGotoTOPBilling. Its result is
	 * checked only when it comes back with RESULT_OK.
	 */
	public static final int TOP_Billing_Call_back = 2887;

	protected void networkChanged() {}

	/**
	 * Package-visible so MemberSyncListener can create it lazily. Several methods here re-create
	 * it with Config.getInstance when it is null.
	 */
	Config mConfig = null;

	private HomeWatcher mHomeWatcher = null;

	/**
	 * The default LogoActivity makes onStart skip its automatic course check until a subclass
	 * calls setPageName with another page.
	 */
	public pageName nowPageName = pageName.LogoActivity;

	public void setPageName(pageName page) {
		nowPageName = page;
	}

	public Config getConfig() {
		return mConfig;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each new screen makes itself the target that the protocol callbacks and listeners reach
		// through MyVariable.NowActivity.
		MyVariable.NowActivity = this;

		// Created before anything that uses it. onStart checks it for null, but the home watcher
		// and onRequestPermissionsResult call it directly.
		getSystemTable = new GetSystemTable();

		if (MyVariable.deBugMode) {
			Log.d("LuLu", "BaseActivity open");
		}


		mConfig = Config.getInstance(this);

		// Copied into the static Global flag on every activity creation, so a Config change takes
		// effect on the next screen created.
		Global.ExhibitionMode = mConfig.getExhibitionMode();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ApiConnection.init(getApplicationContext());

		// The variant flags are set only while Global.spoz_type is still 0, so later screens keep
		// the first result.
		setSPOZType();

		networkChangedReceiver = new NetworkConnectChangedReceiver();
		networkChangedReceiver.setOnNetworkChangedListener(new NetworkConnectChangedReceiver.OnNetworkChangedListener() {
			@Override
			public void onNetworkChanged() {
				networkChanged();
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Each activity registers its own receiver and onDestroy unregisters it. Without that
		// pairing, Android reports a leaked receiver when the activity is destroyed.
		registerReceiver(networkChangedReceiver, filter);


		// Display metrics are read once per process. Later activities reuse the static values even
		// if the orientation has changed since.
		if (!runFirstFlag) {
			runFirstFlag = true;

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			Prac_width = dm.widthPixels;//LCD像素：寬度
			Prac_height = dm.heightPixels;//LCD像素：高度
			Prac_density = dm.density;//LCD像素：1dp等於幾pixel
			if (MyVariable.deBugMode) Log.d("LuLu", "Prac_width:" + Prac_width + "  Prac_height:" + Prac_height + "  Prac_density:" + Prac_density);
			//計算縮放比
			ScalingW = (float) Prac_width / (float) Ref_width;
			// With the 800x1280 reference, a 1200x1920 display gives ScalingW = 1200/800 = 1.5 and
			// ScalingH = 1920/1280 = 1.5.
			ScalingH = (float) Prac_height / (float) Ref_height;
			if (MyVariable.deBugMode) Log.d("BaseActivity", "0203 ScalingW=" + ScalingW);
			if (MyVariable.deBugMode) Log.d("BaseActivity", "0203 ScalingH=" + ScalingH);
			//dp尺寸：屏幕尺寸

			screenWidth = (int) ((float) Prac_width / Prac_density + 0.5f);
			// Pixels are divided by density and rounded to the nearest whole dp. For example, 1080
			// px at density 3.0 gives (int)(360 + 0.5) = 360.
			screenHeight = (int) ((float) Prac_height / Prac_density + 0.5f);
			if (MyVariable.deBugMode) Log.d("LuLu", "screenWidth:" + screenWidth + "  screenHeight:" + screenHeight);
		}

		// Started last and stopped in onDestroy.
		InitHomeWatcher();
	}




	/**
	 * Maps the number in R.string.spoz_type to the Global variant flags: 1 clears all of them, 2
	 * sets IsTOP, 3 sets IsCommunity, 4 sets IsCommunity and IsCommunity30, and 5 sets IsOTT. Any
	 * other number leaves the flags unchanged but is still stored. A non-numeric string makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public void setSPOZType() {
		//Spoz_Type： 1股大 2DDD 3社群 4社群(無殭屍冷卻) 5OTT
		if (Global.spoz_type == 0) {
			int spoz_type = Integer.valueOf(getResources().getString(R.string.spoz_type));//目前使用的spoz類別：透過strings.xml設定

			switch (spoz_type) {
				case 2://DDD用
					Global.IsCommunity = false;
					Global.IsCommunity30 = false;
					Global.IsTOP = true;
					Global.IsOTT = false;
					break;

				case 5://OTT
					Global.IsCommunity = false;
					Global.IsCommunity30 = false;
					Global.IsTOP = false;
					Global.IsOTT = true;
					break;

				case 4://社群版無殭屍冷卻模式
					Global.IsCommunity = true;
					Global.IsCommunity30 = true;
					Global.IsTOP = false;
					Global.IsOTT = false;
					break;

				case 3://社群版正常模式
					Global.IsCommunity = true;
					Global.IsCommunity30 = false;
					Global.IsTOP = false;
					Global.IsOTT = false;
					break;

				case 1://正常對打用
					Global.IsCommunity = false;
					Global.IsCommunity30 = false;
					Global.IsTOP = false;
					Global.IsOTT = false;
					break;
			}
			// A resource value of 0 would leave spoz_type at 0, so the lookup would repeat on
			// every call.
			Global.spoz_type = spoz_type;
		}
	}

	/**
	 * Points the data listener of every protocol in Global.baseProtocolList at this activity, so
	 * sensor data reaches the screen that calls it.
	 */
	private void replaceDataListener(){
		if(MyVariable.deBugMode) Log.d(TAG, "0520 janet replaylistener");
		for(int i = 0; i < Global.baseProtocolList.size(); i++){
			Global.baseProtocolList.get(i).setSPOZOnDataResponseListener((SPOZProtocol.OnDataResponseListener) this);
		}
	}

	/**
	 * setIntent must run first because processExtraData reads getIntent(); otherwise the old
	 * launch intent would be parsed again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		processExtraData();
	}
	//--透過登入資料回傳相關資料
	private void processExtraData() {
		//判斷是否由其他軟體帶入資料來進入
		//取得回傳的社群會員資訊
		Intent getintent = getIntent();
		// The "data" extra carries member JSON handed over by another app. When Parameter.setJson
		// accepts it, the stored login is replaced by a single record for that account and the
		// member is fetched from the server.
		String memberInfo = getintent.getStringExtra("data");

		if (memberInfo != null) {

			String urlString = getintent.getStringExtra("url");

			if (memberInfo.length() > 0) {
				if(MyVariable.deBugMode) Log.w("LuLu", "baseActivity spoz get string:"+memberInfo);
				//使用url回傳
				if (Parameter.setJson(memberInfo)) {
					// An empty or missing "url" extra falls back to the member_daily_task path
					// under R.string.api_url, built from the decrypted Global.memberCode_ and the
					// app language.
					if (urlString != null && !urlString.contentEquals("")) {
						Parameter.setUrlDaily(urlString);
					} else{
						Parameter.setUrlDaily(getString(R.string.api_url) + "/spoz/login/member_daily_task/"
								+ ApiEncrypt.decryptData(Global.memberCode_)
								+ "/" + BaseApplication.language);
					}

					//補上個人account
					String accountCode = Parameter.encodingAccount(memberInfo);

					LoginDataDB loginDataDB = new LoginDataDB(getApplicationContext());
					// Login time is kept in whole seconds, so 1700000000123 ms is stored as
					// "1700000000".
					String LoginTime = Long.valueOf(System.currentTimeMillis() / 1000).toString();

					Parameter.setFromOtherAppOpen();
					// A hand-over from another app forces the non-community path, which also makes
					// onStart use the personal course check.
					Global.IsCommunity = false;

					LoginData loginD = new LoginData(accountCode, "", "", "", LoginTime);

					// deleteAll before insertData leaves exactly one login row, the incoming
					// account.
					loginDataDB.deleteAll();
					loginDataDB.insertData(loginD);
					loginDataDB.close();

					// On success only the training-day request follows. Both failure callbacks
					// just log in debug mode.
					ApiConnection.getMember(this, loginD, new ApiConnection.OnGetMemberListener() {
						@Override
						public void onRequestSuccess() {
							if (MyVariable.deBugMode) Log.d("LuLu", "會員資料存入SQLite完成");
							ApiConnection.get_ai_training_day("all", false,null);
						}

						@Override
						public void onRequestFail(String messageVal) {
							if (MyVariable.deBugMode) Log.d("LuLu", "synchronizeAreaMember 會員資料存入SQLite失敗 onRequestFail" + messageVal);
						}

						@Override
						public void onNetworkOrServerFailed(String messageVal) {
							if (MyVariable.deBugMode) Log.d("LuLu", "synchronizeAreaMember 會員資料存入SQLite失敗 onNetworkOrServerFailed " + messageVal);
						}
					});
				}
			}
		} else {
			Bundle getbundle = getIntent().getExtras();
			if (getbundle != null) {
				String getstring = getbundle.getString("APP_BOSS_ANDROID_FACID");
				String getstring2 = getbundle.getString("APP_BOSS_ANDROID_PAYID");
				String getstirng_status = getbundle.getString("APP_BOSS_ANDROID_CALLBACK_STATUS");
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (MyVariable.deBugMode) Log.d("20211015", "nowPageName: " + nowPageName);
		//判斷是否要開啟自動開啟今日訓練
		if (Global.IsCommunity) {
			// The storage check comes last in the condition, so below Android 11 the runtime
			// permission request is made only when the other conditions already hold. Its answer
			// arrives in onRequestPermissionsResult.
			if (getSystemTable != null && !Parameter.IsOpenDailyTask() && nowPageName != pageName.GuideActivity &&
					nowPageName != pageName.LogoActivity && getReadWritePermissions() == true) {
				if (mConfig == null)
					mConfig = Config.getInstance(this);

				boolean isTakeCOurse = getSystemTable.getIsTakeCourse(this, mConfig, false);
				if (isTakeCOurse)
					setGoToCourse();
			}
		} else {
			if (getSystemTable != null && !Parameter.IsOpenDailyTask() && nowPageName != pageName.GuideActivity &&
					nowPageName != pageName.LogoActivity && getReadWritePermissions() == true) {

				if (mConfig == null)
					mConfig = Config.getInstance(this);


				boolean isTakeCOurse = getSystemTable.getIsTakePersonalCourse(this, mConfig, false);
				if (isTakeCOurse)
					setGoToCourse();
			}

		}
	}

	/**
	 * 判断是否安装了指定的软件包名
	 */
	public boolean IsHaveInstallApp(String packageName) {

		// Uses the launcher intent as the test, so an installed package with no launchable
		// activity counts as not installed.
		return getPackageManager().getLaunchIntentForPackage(packageName) != null;
	}


	//前往Individual版 今日訓練
	private void setGoToCourse() {
		// Opens DailyTask in the Loading state and finishes this screen, so Back does not return
		// here.
		Parameter.setFromOtherAppOpen();
		Intent intent = new Intent(BaseActivity.this, DailyTask.class);//去推薦的課程
		intent.putExtra("Daily", Parameter.DailyState.Loading);
		startActivity(intent);
		finish();
	}

	//go to TOP billing
	public void setGotoTOPBilling() {
		// Looks up the customer status asynchronously. A null result or an empty user id shows the
		// service-exception alert, whose button does nothing. An expired subscription opens the
		// external purchase screen for a result, passing the user id and phone in the bundle;
		// otherwise SPOZBillingTOPActivity opens and this screen finishes.
		new CustStatus().getCustStatus(BaseActivity.this, new CustStatus.CustCallback() {
			@Override
			public void onResult(CustBean result, String resultMessage) {

				if (result == null) {
					MyAlert.showTOPServiceException(BaseActivity.this, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				} else {
					String userID = result.getUserId();
					if (userID.contentEquals("")) {
						MyAlert.showTOPServiceException(BaseActivity.this, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
					} else {
						//check is expired
						boolean isExpire = MyVariable.getTOPIsExpire(result.getEdate());
						if (isExpire) {
							String tel = result.getTel();
							Intent getTOP = new Intent();
							// An explicit component plus action means only that external app can
							// take the request. If it is not installed, startActivityForResult
							// throws ActivityNotFoundException.
							getTOP.setComponent(new ComponentName("net.brinotor.app_boss_android", "net.brinotor.app_boss_android.topBuyGroupActivity"));
							getTOP.setAction("net.brinotor.app_boss_android.topBuyGroupActivity");
							Bundle bundle = new Bundle();
							bundle.putString("APP_BOSS_ANDROID_FACID", "b214S3g0RXZMcnhnYTdacTJEWWxYZz09");
							bundle.putString("APP_BOSS_ANDROID_PAYID", "1234567890");
							bundle.putString("APP_BOSS_ANDROID_PACKAGENAME", "com.dalrito.spoz");//此欄為固定專案類型
							bundle.putString("APP_BOSS_ANDROID_PTYPE", "H");
							bundle.putString("APP_BOSS_ANDROID_CUSTNO", userID);
							bundle.putString("APP_BOSS_ANDROID_TELM", tel);
							bundle.putString("APP_BOSS_ANDROID_CALLBACK_ACT", "com.dalrito.spoz.LogoActivity");
							getTOP.putExtras(bundle);
							startActivityForResult(getTOP, TOP_Billing_Call_back);
						} else {
							startActivity(new Intent(BaseActivity.this, SPOZBillingTOPActivity.class));
							finish();
						}
					}
				}
			}
		});

	}

	//以下為spoz版所需的TOP回傳程式
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Three request codes are handled: the purchase callback (only with RESULT_OK), the return
		// from Wi-Fi settings opened by setCheckIsOffLine (which reruns that check), and the
		// app-details return (passed to a subclass hook).
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TOP_Billing_Call_back) {

			if (resultCode == Activity.RESULT_OK) {
				checkTOPIsBuyProd(data);
			}
		} else if (requestCode == MyVariable.GO_TO_ACTION_SETTINGS)//從wifi設定返回
		{
			setCheckIsOffLine();
		} else if (requestCode == GO_APPLICATION_DETAILS_SETTINGS) {
			getApplicationDetailsSettingBack();
		}

	}

	public void getApplicationDetailsSettingBack() {
	}

	/**
	 * Restarts the app flow at LogoActivity when the external purchase reports status "1". Any
	 * other status leaves this screen as it is.
	 */
	private void checkTOPIsBuyProd(Intent data) {

		Bundle bundle = data.getExtras();

		if (bundle != null) {

			String callbackStatus = bundle.getString("APP_BOSS_ANDROID_CALLBACK_STATUS");
			String thisDay = bundle.getString("APP_BOSS_ANDROID_FACID");
			String function_id = bundle.getString("APP_BOSS_ANDROID_PAYID");

			if (callbackStatus.contentEquals("1")) {
				//buy success
				Intent intent = new Intent(this, LogoActivity.class);
				startActivity(intent);
				finish();
			}

		}
	}

	/**
	 * The receiver registered in onCreate is removed and the home watcher stopped before
	 * super.onDestroy. The watcher reference is then cleared.
	 */
	@Override
	protected void onDestroy() {
		// ======杀死广播==========等于拔掉网线
		unregisterReceiver(networkChangedReceiver);

		if (mHomeWatcher != null)
			mHomeWatcher.stopWatch();
		mHomeWatcher = null;
		super.onDestroy();
	}

	/**
	 * Coming back from the background reads the current intent's "data" extra again through
	 * checkCourse, so a hand-over is picked up even without a new intent.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		//這裡檢查
		checkCourse();
	}

	/**
	 * Hook called by getContract after isOpenAll has been worked out.
	 */
	public void SuccessfulContractUpdate() {
	}

	/**
	 * Posts a contract with the fixed product item and contract time "2", the logged-in account,
	 * and the given code as product token. Every outcome, including a repeat and a network
	 * failure, ends in showResultDialog. loginDataDB is not closed here; it is passed on with the
	 * result.
	 */
	public void setUploadContract(final LoginDataDB loginDataDB, final String code) {

		//上傳合約
		String product_code = "";
		String pay_kind = "";
		String account = loginDataDB.getData().getAccount_Encode();
		String product_item = "pack8057";
		String start_date = "";
		String end_date = "";
		String order_id = "";
		String product_token = code;
		String contract_time = "2";
		String gmail = "";

		String language = MyVariable.getSysLanguage();
		//
		ApiConnection.setBilling_Contract(product_code, pay_kind, account, product_item, start_date, end_date, order_id, product_token,
				contract_time, language, gmail, new ApiConnection.OnSetBilling_Contract() {
					@Override
					public void onRequestSuccess() {
						showResultDialog(true, getString(R.string.text_qrcode_open_success), loginDataDB);

					}

					@Override
					public void onRequestRepeat(String messageVal) {
						showResultDialog(false, messageVal, loginDataDB);
					}

					@Override
					public void onRequestFail(String messageVal) {
						showResultDialog(false, messageVal, loginDataDB);
					}

					@Override
					public void onNetworkOrServerFailed(String messageVal) {
						//fail
						showResultDialog(false, messageVal, loginDataDB);
					}
				});
	}

	/**
	 * Empty here. The subclass decides how to show the contract result and what to do with the
	 * passed LoginDataDB.
	 */
	public void showResultDialog(boolean isSuccess, String resultMessage, LoginDataDB loginDB) {
	}//此處看結果 直接回傳登入參數

	/**
	 * Only getContract sets it, and only ever to true, so it stays true for this instance once
	 * set.
	 */
	public boolean isOpenAll = false;

	private long mLastKeyDownTime = 0;

	/**
	 * Public so listeners such as MemberSyncListener can ask it about due courses.
	 */
	public GetSystemTable getSystemTable = null;
	/**
	 * Fetches the member's service contracts. isOpenAll becomes true when the contract count
	 * equals the number of paid topics in TopicAreaDB, or when any contract's product item is
	 * "pack9041". For example, 3 paid topics and 3 contracts gives true without that pack. Every
	 * callback closes loginDB and calls MyVariable.setCompletingRun, so the caller hands loginDB
	 * over; only a successful response calls SuccessfulContractUpdate.
	 */
	public void getContract(final LoginDataDB loginDB) {
		Config config = Config.getInstance(this);
		ApiConnection.get_member_service(loginDB.getData().getAccount_Encode(), config, new ApiConnection.OnGetMemberServiceListener() {
			@Override
			public void onResponse(ArrayList<ExerciseServiceData> data) {

				MyVariable.setCompletingRun();

				//空訓頭則判斷，回傳
				TopicAreaDB topicAreaDB = new TopicAreaDB(BaseActivity.this);

				int listSize = topicAreaDB.getAllPayTopicSize().size();
				int dataSize = data.size();


				if (listSize == dataSize) {
					isOpenAll = true;
				} else {
					for (ExerciseServiceData exdata : data) {
						if (exdata.getProduct_item().contentEquals("pack9041"))
							isOpenAll = true;
					}
				}
				loginDB.close();
				topicAreaDB.close();


				SuccessfulContractUpdate();
			}

			@Override
			public void onNoData() {
				loginDB.close();
				MyVariable.setCompletingRun();
			}

			@Override
			public void onFailure() {
				loginDB.close();
				MyVariable.setCompletingRun();
			}
		});

	}

	/**
	 * Mirrors processExtraData for onRestart. A non-empty "data" extra accepted by
	 * Parameter.setJson replaces the stored login with that account and fetches the member. Here
	 * setFromOtherAppOpen runs before the daily URL is chosen rather than after.
	 */
	private void checkCourse() {
		//判斷是否由其他軟體帶入資料來進入
		//取得回傳的社群會員資訊
		Intent getintent = getIntent();
		String memberInfo = getintent.getStringExtra("data");

		if (memberInfo != null) {

			String urlString = getintent.getStringExtra("url");
			if (memberInfo.length() > 0) {

				if(MyVariable.deBugMode) Log.w("LuLu", "baseActivity spoz get string:"+memberInfo);
				//使用url回傳
				if (Parameter.setJson(memberInfo)) {
					Parameter.setFromOtherAppOpen();
					if (urlString != null && !urlString.contentEquals(""))
						Parameter.setUrlDaily(urlString);
					else
						Parameter.setUrlDaily(getString(R.string.api_url) + "/spoz/login/member_daily_task/"
								+ ApiEncrypt.decryptData(Global.memberCode_)
								+ "/" + BaseApplication.language);

					//補上個人account
					String accountCode = Parameter.encodingAccount(memberInfo);

					LoginDataDB loginDataDB = new LoginDataDB(getApplicationContext());
					String LoginTime = Long.valueOf(System.currentTimeMillis() / 1000).toString();
					Global.IsCommunity = false;
					LoginData loginD = new LoginData(accountCode, "", "", "", LoginTime);

					loginDataDB.deleteAll();
					loginDataDB.insertData(loginD);
					loginDataDB.close();

					ApiConnection.getMember(this, loginD, new ApiConnection.OnGetMemberListener() {
						@Override
						public void onRequestSuccess() {
							if (MyVariable.deBugMode) Log.d("LuLu", "會員資料存入SQLite完成");
							ApiConnection.get_ai_training_day("all", false, null);

						}

						@Override
						public void onRequestFail(String message) {
							if (MyVariable.deBugMode) Log.d("LuLu", "synchronizeAreaMember 會員資料存入SQLite失敗 onRequestFail" + message);
						}

						@Override
						public void onNetworkOrServerFailed(String message) {
							if (MyVariable.deBugMode) Log.d("LuLu", "synchronizeAreaMember 會員資料存入SQLite失敗 onNetworkOrServerFailed " + message);
						}
					});
				}
			}
		} else {
			Bundle getbundle = getIntent().getExtras();
			if (getbundle != null) {
				String getstring = getbundle.getString("APP_BOSS_ANDROID_FACID");
				String getstring2 = getbundle.getString("APP_BOSS_ANDROID_PAYID");
				String getstirng_status = getbundle.getString("APP_BOSS_ANDROID_CALLBACK_STATUS");
			}
		}
	}

	/**
	 * A home press pauses video downloads and asks getSystemTable.getIsTakeCourse with its last
	 * argument true. It then stops music, Bluetooth, Parameter state, downloads and billing,
	 * clears the intent and finishes. Unlike the leave paths it posts no process kill, and it
	 * clears IsCloseMusic so music can start again later.
	 */
	private void InitHomeWatcher() {
		mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

			@Override
			public void onHomePressed() {
				setHomeWatcherClick();
				VideoDownloadManager.getInstance().pauseAllDownloadTasks();
				getSystemTable.getIsTakeCourse(BaseActivity.this, getConfig(), true);

				Parameter.clear();
				if (MyVariable.deBugMode) Log.e("baseactivity", "0203 onHomePressed");

				IsCloseMusic = false;

				skip_permissions = false;

				setStopBackground();
				MyVariable.SpozStatus = 0;
				Global.DisconnectAllBLE();

				Parameter.clear();
				java.lang.System.gc();

				DownloadUtil.closeResponseDownloadRequest = true;//close download
				if (CommonBilling.billingClient != null)
					CommonBilling.setCloseBilling();

				setIntent(null);
				finish();
			}

			@Override
			public void onHomeLongPressed() {
				if (MyVariable.deBugMode) Log.e("baseactivity", "onHomeLongPressed");
			}
		});
		mHomeWatcher.startWatch();
	}

	public void setHomeWatcherClick() {
	}

	public void setBackPageClick() {
	}

	/**
	 * Back never reaches the key debounce below: without CanGoBackPage it opens the leave dialog,
	 * and with it setBackPageClick runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && !CanGoBackPage) {
			//未遊戲時才提示是否離開遊戲
			showDialogAskLeaveApp(null);
			return (!super.onKeyDown(keyCode, event));
		} else if (keyCode == KeyEvent.KEYCODE_BACK && CanGoBackPage) {
			setBackPageClick();
			return (!super.onKeyDown(keyCode, event));
		}

		//20ms 內的連續按鍵直接視為已處理
		long currentTime = System.currentTimeMillis();
		boolean handled = true;
		// Only keys passed to super update mLastKeyDownTime. For example, presses at 100, 115 and
		// 121 ms pass the first, report the second as handled without passing it on (15 < 20), and
		// pass the third (21 >= 20).
		if ((currentTime - mLastKeyDownTime) >= 20) {
			handled = super.onKeyDown(keyCode, event);
			mLastKeyDownTime = currentTime;
		}

		return handled;
	}

	private AlertDialog leaveDialog;

	public void setGiveUpGoogleLogin() {}

	/**
	 * Builds the leave dialog from R.layout.dialog_leave. Cancel closes it and, on TOP builds,
	 * gives focus back to the passed menu activity; null is allowed. Confirm stops music,
	 * Bluetooth, Parameter state and downloads, resets LAST_COURSES_ASK to "0" on TOP or OTT
	 * builds, closes the task and posts ForceCloseRun, so the process is killed 500 ms later.
	 */
	public void showDialogAskLeaveApp(TopicMenuActivity activity){

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_leave, null);
		TextView cancel_tv = view.findViewById(R.id.cancel_tv);
		TextView enter_tv = view.findViewById(R.id.enter_tv);

		cancel_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if(activity != null && Global.IsTOP)
					activity.setTopicMenuFocus();

				// leaveDialog is read at click time, after this method has stored the shown
				// dialog.
				leaveDialog.cancel();
			}
		});
		enter_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				IsCloseMusic = true;

				skip_permissions = false;

				setStopBackground();
				MyVariable.SpozStatus = 0;
				Global.DisconnectAllBLE();

				Parameter.clear();
				java.lang.System.gc();

				DownloadUtil.closeResponseDownloadRequest = true;//close download

				if(Global.IsTOP || Global.IsOTT)
					mConfig.setLAST_COURSES_ASK("0");

				// Both branches post the same delayed kill. From API 16 finishAffinity closes
				// every activity in the task; below that only this one finishes.
				if (Build.VERSION.SDK_INT >= 16) {
					new Handler().postDelayed(ForceCloseRun, ForceCloseSec);
					finishAffinity();
				} else {
					new Handler().postDelayed(ForceCloseRun, ForceCloseSec);
					finish();
				}
				setIntent(null);

				leaveDialog.cancel();

			}
		});


		AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this, R.style.FullWidthDialogStyle);
		builder.setView(view);
		AlertDialog dialog = builder.create() ;

		if(Global.IsTOP || Global.IsOTT){
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					cancel_tv.requestFocus();
				}
			});
		} else {
			// On builds other than TOP and OTT the buttons are made unfocusable, so they respond
			// to touch rather than to key focus.
			cancel_tv.setFocusable(false);
			enter_tv.setFocusable(false);
		}

		dialog.show();
		leaveDialog = dialog;

	}

	/**
	 * Same shutdown as the dialog's confirm button, but it also closes the shared billing client
	 * and leaves downloads and LAST_COURSES_ASK alone. finish runs before finishAffinity, and the
	 * kill follows 500 ms later.
	 */
	public void leaveApp(){
		if (CommonBilling.billingClient != null)
			CommonBilling.setCloseBilling();

		setIntent(null);

		IsCloseMusic = true;

		skip_permissions = false;

		setStopBackground();
		MyVariable.SpozStatus = 0;
		Global.DisconnectAllBLE();

		Parameter.clear();
		java.lang.System.gc();

		finish();
		if (Build.VERSION.SDK_INT >= 16) {
			new Handler().postDelayed(ForceCloseRun, ForceCloseSec);
			finishAffinity();
		} else {
			new Handler().postDelayed(ForceCloseRun, ForceCloseSec);
			finish();
		}
	}

	/**
	 * Posted by the exit paths on a Handler created where they run. It still runs after finish
	 * because a posted Runnable does not depend on the activity staying alive.
	 */
	Runnable ForceCloseRun = new Runnable() {
		public void run()
		{

			ForceClose();
		}
	};

	/**
	 * Stops the music service first, since nothing after killProcess runs.
	 */
	private void ForceClose() {

		skip_permissions = false;
		setStopBackground();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * From Android 11 (R) this is true only with all-files access (isExternalStorageManager).
	 * Below R it always returns true without checking runtime permissions.
	 */
	public boolean getHaveReadWritePermissions() {
		boolean haveReadWritePermissions = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			if (Environment.isExternalStorageManager()) {
				haveReadWritePermissions = true;
			} else {
				haveReadWritePermissions = false;
			}
		}
		return haveReadWritePermissions;
	}

	/**
	 * Unlike getHaveReadWritePermissions, below R this checks the runtime storage permissions and
	 * may start a permission request with REQUEST_PERMISSION_CODE, returning false while that
	 * request is pending.
	 */
	private boolean getReadWritePermissions() {

		boolean haveReadWritePermissions = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			if (!Environment.isExternalStorageManager()) {
				haveReadWritePermissions = false;
			} else {
				haveReadWritePermissions = true;
			}
		} else {
			haveReadWritePermissions = true;

			List<String> permissions = new ArrayList<>();

			permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
					ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), REQUEST_PERMISSION_CODE);
				haveReadWritePermissions = false;
			}
		}
		return haveReadWritePermissions;

	}

	/**
	 * An empty array gives true because the loop finds no denial.
	 */
	public boolean hasAllPermissionsGranted(int[] grantResults) {
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	private final static int REQUEST_PERMISSION_CODE = 200;

	/**
	 * Once every requested permission is granted, it runs the course check with getIsTakeCourse
	 * and opens DailyTask when a course is due.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_PERMISSION_CODE) {
			if (hasAllPermissionsGranted(grantResults)) {
				if (MyVariable.deBugMode) Log.d("測試0125", "onRequestPermissionsResult 取得所有權限");
				if (mConfig == null)
					mConfig = Config.getInstance(this);
				if (getSystemTable.getIsTakeCourse(this, mConfig, false)) {
					setGoToCourse();
				}
			}
		}

	}

	/**
	 * Returns false when storage access is granted. Only without it is
	 * getSystemTable.writeGoToCourseTableCSV asked, and its result returned.
	 */
	public boolean checkTableContract(final CourseProjectObject courseProjectObject) {
		if (mConfig == null)
			mConfig = Config.getInstance(this);
		if (getHaveReadWritePermissions()) {
			return false;//不做判斷
		} else {
			return getSystemTable.writeGoToCourseTableCSV(BaseActivity.this, courseProjectObject, mConfig);
		}
	}


	public enum TOPPurchaseStatus {
		not_purchased, expired, bought
	}

	/**
	 * Static, so one value is shared by every screen; it starts as null.
	 */
	public static TOPPurchaseStatus TOP_Purchase_Status = null;


	/**
	 * Presence test for one fixed package, using the same launcher-intent rule as
	 * IsHaveInstallApp.
	 */
	public boolean checkHaveTable() {
		boolean haveTable = false;
		PackageManager pm = getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage("a.i.taiwantable");
		if (intent != null) {
			haveTable = true;
		} else {
			haveTable = false;
		}
		return haveTable;
	}

	/**
	 * Same test as IsHaveInstallApp for any package name.
	 */
	public boolean checkHaveInstallAPP(String packageName) {
		boolean haveTable = false;
		PackageManager pm = getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(packageName);
		if (intent != null) {
			haveTable = true;
		} else {
			haveTable = false;
		}
		return haveTable;
	}


	/**
	 * Opens DailyTask in the OPEN state with the caller's extras, whereas setGoToCourse uses
	 * Loading, and finishes this screen.
	 */
	public void goToCourses(Bundle bundle) {
		Intent intent = new Intent(BaseActivity.this, DailyTask.class);
		intent.putExtras(bundle);
		intent.putExtra("Daily", Parameter.DailyState.OPEN);
		startActivity(intent);
		finish();
	}

	/**
	 * Shows the finish dialog. A click closes it and, only when Parameter.getMaxDailyData() is 0
	 * on a TOP build, posts a health record for the logged-in community id; on success it
	 * refreshes training days with the second argument true.
	 */
	public void showTOPFinishCourses() {
		new GameFinishDialog().setOnDialogClickListener(new GameFinishDialog.OnDialogClickListener() {
			@Override
			public void onDialogClick(View viewVal) {

				GameFinishDialog.closeAlertDialog();
				int dailySize = Parameter.getMaxDailyData();

				if(dailySize == 0){
					if(Global.IsTOP){
						LoginDataDB db = new LoginDataDB(BaseActivity.this);
						LoginData data = db.getData();
						db.close();

						ApiConnection.healthPost(data.getCommunityId_Decode(), new ApiConnection.OnHealthPassport() {
							@Override
							public void onRequestSuccess() {
								ApiConnection.get_ai_training_day("all", true, null);
							}

							@Override
							public void onRequestFail(String messageVal) {
							}
						});
					}
				}
			}

		});
		GameFinishDialog.showDialog(this);
	}

	/**
	 * Each static dialog is closed only if it exists, so calling this with neither open does
	 * nothing.
	 */
	public void closeGameDialog() {
		if (GameFinishDialog.getGameFinishDialog() != null)
			GameFinishDialog.closeAlertDialog();

		if (GameNextDialog.getGameNextDialog() != null)
			GameNextDialog.closeAlertDialog();
	}

	/**
	 * Picks the member code source by variant: types 1 and 2 use the login record's community id,
	 * all others the current member from MemberDataDB. The decoded code goes into both the daily
	 * URL and the "mem_code" extra. A finished session then opens courses directly, or the finish
	 * dialog on TOP. An unfinished one opens courses directly only when the resource type is "4"
	 * and asks through showDialog_Courses otherwise.
	 */
	public void setParamGoCourses() {
		if (mConfig == null)
			mConfig = Config.getInstance(this);
		final Bundle bundle = new Bundle();
		String dailyURL = "";
		//get mem_code
		if (Global.spoz_type == 1 || Global.spoz_type == 2) {
			LoginDataDB loginDataDB = new LoginDataDB(this);
			LoginData loginData = loginDataDB.getData();
			Parameter.setMemberCode(loginData.getCommunityId_Decode());
			dailyURL = getString(R.string.api_url) + "/spoz/login/member_daily_task/" + loginData.getCommunityId_Decode() + "/" + BaseApplication.language;
			loginDataDB.close();
			bundle.putString("mem_code", loginData.getCommunityId_Decode());
		} else {
			MemberDataDB memberDataDB = new MemberDataDB(BaseActivity.this);
			MemberData member = memberDataDB.getCurrentMember();
			Parameter.setMemberCode(member.getMemberCode_Encode());
			dailyURL = getString(R.string.api_url) + "/spoz/login/member_daily_task/" + member.getMemberCode_Decode() + "/" + BaseApplication.language;
			memberDataDB.close();
			bundle.putString("mem_code", member.getMemberCode_Decode());
		}
		Parameter.setUrlDaily(dailyURL);

		if (Global.IsSpozFinish) {
			if (!Global.IsTOP) {
				goToCourses(bundle);
			} else {
				showTOPFinishCourses();
			}
		} else {
			if(getString(R.string.spoz_type).contentEquals(String.valueOf(4))){
				goToCourses(bundle);
			}else{
				showDialog_Courses(mConfig, bundle);
			}
		}
	}

	/**
	 * For resource type "4" it only records today's date in LAST_COURSES_ASK and returns.
	 * Otherwise both buttons record the date; confirm also opens DailyTask in Loading with
	 * OpenBySPOZ(true). The dialog appears only when Parameter.getMaxDailyData() is above 0,
	 * although the listeners are set either way.
	 */
	public void showDialog_Courses(final Config config, final Bundle bundleDailyTask) {
		if(getString(R.string.spoz_type).contentEquals(String.valueOf(4))){
			config.setLAST_COURSES_ASK(MyVariable.GatDate());//check dialog show daily
			return;
		}
		GameNextDialog gameNextDialog = new GameNextDialog();
		gameNextDialog.setOnDialogCancelClickListener(new GameNextDialog.OnDialogCancelClickListener() {
			@Override
			public void onDialogClick(View viewVal) {
				GameNextDialog.closeAlertDialog();
				config.setLAST_COURSES_ASK(MyVariable.GatDate());//check dialog show daily
			}
		});

		gameNextDialog.setOnDialogClickListener(new GameNextDialog.OnDialogClickListener() {
			@Override
			public void onDialogClick(View viewVal) {
				//挑戰
				config.setLAST_COURSES_ASK(MyVariable.GatDate());//check dialog show daily
				GameNextDialog.closeAlertDialog();
				Parameter.setFromOtherAppOpen();
				Parameter.OpenBySPOZ(true);
				Intent intent = new Intent(BaseActivity.this, DailyTask.class);
				intent.putExtras(bundleDailyTask);
				intent.putExtra("Daily", Parameter.DailyState.Loading);
				startActivity(intent);
				finish();
			}
		});

		int dailySize = Parameter.getMaxDailyData();
		if (dailySize > 0)
			GameNextDialog.AutoShowDialog(this);
	}

	/**
	 * Same launch as the confirm button in showDialog_Courses, using the caller's bundle.
	 */
	public void setGoToTakeCourse(Bundle courseBundle) {
		Parameter.setFromOtherAppOpen();
		Parameter.OpenBySPOZ(true);//回到Loading頁重設Parameter
		Intent intent = new Intent(BaseActivity.this, DailyTask.class);
		intent.putExtras(courseBundle);
		intent.putExtra("Daily", Parameter.DailyState.Loading);
		startActivity(intent);
		finish();
	}

	/**
	 * Confirm acts only on the Menu or Logo page, where it disconnects Bluetooth, posts the
	 * delayed kill and finishes. On any other page both buttons just close the dialog.
	 */
	private void CloseAppDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(BaseActivity.this);
		dialog.setTitle(R.string.warnings);
		dialog.setMessage(R.string.IsCloseApp);
		dialog.setCancelable(false);

		dialog.setPositiveButton(R.string.member_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (nowPageName == pageName.MenuActivity || nowPageName == pageName.LogoActivity) {
					Global.DisconnectAllBLE();
					new Handler().postDelayed(ForceCloseRun, ForceCloseSec);
					finish();
				}
			}
		});
		dialog.setNegativeButton(R.string.member_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}


	public void showMemoryInfo() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		am.getMemoryInfo(mi);
		// The long division by 0x100000 (1 MiB) truncates before the result becomes double, so 1.5
		// MiB available logs 1.0. The percentage uses floating point: 512 MiB free of 2048 MiB
		// gives 25.0.
		double availableMegs = mi.availMem / 0x100000L;
		double percentAvail = (mi.availMem / (double) mi.totalMem * 100.0);
		if (MyVariable.deBugMode) Log.d("MemoryInfo", "availableMegs:" + availableMegs + "  percentAvail:" + percentAvail);
	}

	/**
	 * Scales a length from the 800x1280 reference layout to the real display in integer math,
	 * multiplying first to keep precision. For example, 100 on a 1080-wide screen gives
	 * 100*1080/800 = 135.
	 */
	public static int SizeW(int pValue) {
		return pValue * Prac_width / Ref_width;
	}

	public static int SizeH(int pValue) {
		return pValue * Prac_height / Ref_height;
	}

	/**
	 * Same formula as SizeW. CoordY likewise matches SizeH.
	 */
	public static int CoordX(int pValue) {
		return pValue * Prac_width / Ref_width;
	}

	public static int CoordY(int pValue) {
		return pValue * Prac_height / Ref_height;
	}

	/**
	 * Float version that also divides by pSize. For example, 40 on a 1200-wide screen with pSize 2
	 * gives 40*1200/800/2 = 30. A pSize of 0 gives infinity or NaN rather than an exception.
	 */
	public static float PointsW(float pValue, float pSize) {
		return pValue * Prac_width / Ref_width / pSize;
	}

	public static float PointsH(float pValue, float pSize) {
		return pValue * Prac_height / Ref_height / pSize;
	}

	/**
	 * Adds 0.5 before truncating, which rounds positive values to the nearest whole number. For
	 * example, 45 px at scaledDensity 2 gives (int)(22.5 + 0.5) = 23.
	 */
	public static int MRA_pxTosp(Context pContext, float pxVal) {
		float scale = pContext.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxVal / scale + 0.5f);
	}

	/**
	 * For example, 15 sp at scaledDensity 2.625 gives (int)(39.375 + 0.5) = 39.
	 */
	public static int MRA_spTopx(Context pContext, float spVal) {
		float scale = pContext.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spVal * scale + 0.5f);
	}

	/**
	 * Non-null only while this instance has started the music service, so setStartBackground
	 * starts it at most once per instance.
	 */
	private Intent backgroundSoundService = null;

	public void setStartBackground() {
		if (IsCloseMusic)
			return;

		if (backgroundSoundService == null) {
			backgroundSoundService = new Intent(this, BackgroundSoundService.class);
			startService(backgroundSoundService);
		}
	}

	/**
	 * Clearing the intent after stopService lets a later setStartBackground start the service
	 * again, unless IsCloseMusic is set.
	 */
	public void setStopBackground() {
		if (backgroundSoundService != null) {
			stopService(backgroundSoundService);
			backgroundSoundService = null;
		}
	}


	@Override
	public void onBtStateChanged(boolean enabled) {
		if (MyVariable.deBugMode) Logger.d(enabled);
		if (MyVariable.deBugMode) Log.d(TAG, "onBtStateChanged");
	}

	/**
	 * Acts only while pairing (SpozStatus 1). Community30 builds take names beginning with "SP",
	 * except exactly "SPOZ", and pass them to GlobalCommunity. Other builds take only devices
	 * named "SPOZ" that have no protocol yet, and report the address to the current screen.
	 */
	@Override
	public void onScanResult(String mac, String name, int rssi, String scanRecord) {
		if (MyVariable.deBugMode) Log.d(TAG, "onScanResult");

		if (MyVariable.deBugMode) Log.d(TAG, "janet = name=" + name);

		if (MyVariable.deBugMode) Log.d(TAG, "janet = mac=" + mac);

		if (MyVariable.deBugMode) Log.d(TAG, "janet = rssi=" + rssi);

		if (MyVariable.SpozStatus != 1)//僅配對中處理
			return;

		if (Global.IsCommunity30) {
			if (name.equals("SP") || name.substring(0, 2).equals("SP")) {
				if (name.equals("SPOZ"))
					return;

				GlobalCommunity.UpdateScanResult(mac, name, rssi, scanRecord);
			} else
				return;
		} else {
			if (!name.equals("SPOZ"))
				return;

			if (Global.getBaseProtocol(mac) != null)
				return;

			if (name.equals("SPOZ") && Global.getBaseProtocol(mac) == null) {
				MyVariable.NowActivity.UpdateScanResult(mac);
			}
		}
	}

	/**
	 * Hooks that only log here and are overridden by subclasses. Of this group, UpdateScanResult,
	 * UpdateConnectDetect, UpdateDisconnectDetect and UpdateScanFinish are called from the
	 * callbacks below on MyVariable.NowActivity.
	 */
	public void UpdateScanBLEResult(String mac, String name, int rssi, String scanRecord) {
		if (MyVariable.deBugMode) Log.d(TAG, "1112 UpdateScanResult mac=" + mac);
	}

	public void UpdateScanBLEAgain(MemberData member, String mac, String name, int rssi, String scanRecord) {
		if (MyVariable.deBugMode) Log.d(TAG, "1112 UpdateScanBLEAgain mac=" + mac);
	}

	public void UpdateScanBLEMemberResult(MemberData member, String mac, String name, int rssi, String scanRecord) {
		if (MyVariable.deBugMode) Log.d(TAG, "1112 UpdateScanBLEMemberResult mac=" + mac);
	}

	public void UpdateScanResult(String mac) {
		if (MyVariable.deBugMode) Log.d(TAG, "1112 UpdateScanResult mac=" + mac);
	}
	public void UpdateSQLFailure(String mac) {
		if (MyVariable.deBugMode) Log.d(TAG, "1112 UpdateSQLFailure");
	}
	public void UpdateDeviceNotFound() {
		if (MyVariable.deBugMode) Log.d(TAG, "1112 UpdateDeviceNotFound");
	}

	public void UpdateSuccessChangeName(String mac) {
		if (MyVariable.deBugMode) Log.d(TAG, "1112 UpdateSuccessChangeName data = "+mac);
	}

	public void UpdateFailChangeName(String mac) {
		if (MyVariable.deBugMode) Log.d(TAG, "1112 UpdateSuccessChangeName data = "+mac);
	}

	public void UpdateScanFinish() {
		if (MyVariable.deBugMode) Log.d(TAG, "1112 UpdateScanFinish");
	}

	public void UpdateConnectDetect(String mac) {
		if (MyVariable.deBugMode) Log.d(TAG, "1112 UpdateDisconnectDetect mac=" + mac);
	}

	public void UpdateDisconnectDetect(String mac) {
		if (MyVariable.deBugMode) Log.d(TAG, "1112 UpdateDisconnectDetect mac=" + mac);
	}

	public void UpdateActionDetect(int data, String mac) {
		if (MyVariable.deBugMode) Log.d(TAG, "1112 UpdateActionDetect mac=" + mac);
	}

	/**
	 * Connected: if the address still has a registered, connected protocol, the data frequency is
	 * set and sensor reads start; then the current screen or GlobalCommunity is told. Disconnect:
	 * while pairing the screen is told, and while training the device is either dropped or
	 * reconnected. ScanFinish reaches the screen only while pairing.
	 */
	@Override
	public void onConnectionState(BaseProtocol.ConnectState state, String mac) {
		if (MyVariable.deBugMode) Logger.d(state);
		if (MyVariable.deBugMode) Log.d(TAG, "1112 state=" + state);
		switch (state) {
			case Connected:
				BaseProtocol protocol = Global.getBaseProtocol(mac);

				if (protocol == null)
					return;

				if (MyVariable.deBugMode) Log.d(TAG, "1112 activity 收到連接成功的訊息 macaddress=" + mac);

				if (protocol.isConnected()) {
					if (MyVariable.deBugMode) Log.d(TAG, "1112 CMD_readSensorData");
					protocol.CMD_setSensorDataFrequency(Global.getDataFrequency());
					protocol.CMD_readSensorData();
				}

				if (!Global.IsCommunity30)
					MyVariable.NowActivity.UpdateConnectDetect(mac);
				else
					GlobalCommunity.UpdateConnectDetect();
				break;

			case Disconnect:
				if (MyVariable.deBugMode) Log.d(TAG, "1112 Disconnect address=" + mac);
				switch (MyVariable.SpozStatus) {
					case 1://STATE_PAIR
						if (MyVariable.deBugMode) Log.d(TAG, "1112 Disconnect SpozStatus=STATE_PAIR");
						BaseProtocol protocolPAIR = Global.getBaseProtocol(mac);
						MyVariable.NowActivity.UpdateDisconnectDetect(mac);
						break;

						case 2://STATE_TRAINING
							int order = Global.getOrderByMac(mac);
							if (MyVariable.deBugMode) Log.d(TAG, "1112 Disconnect SpozStatus=STATE_TRAINING");
							if (MyVariable.deBugMode) Log.d(TAG, "1112 disconnect order=" + order + "playmode=" + MyVariable.playerMode);

							// Order 0 means the address has no player slot. For example, with
							// playerMode 2 a device at order 3 is removed from Global, while one
							// at order 2 is reported and reconnected unless its status is 3.
							if (order == 0 || order > MyVariable.playerMode) {
								Global.clearBaseProtocol(mac);
								return;
							}

							if (MyVariable.deBugMode) Log.d(TAG, "1112 janet connect again--" + mac);

							BaseProtocol protocolTrainning = Global.getBaseProtocol(mac);
							MyVariable.NowActivity.UpdateDisconnectDetect(mac);

							if (protocolTrainning.getBleStatus() != 3)
								protocolTrainning.connect(mac, 1);
							break;
				}
				break;

			case ScanFinish:
				if (MyVariable.SpozStatus != 1)//僅配對中處理
					return;

				MyVariable.NowActivity.UpdateScanFinish();

				break;
		}
	}

	@Override
	public void onReadActionDetect(int data, String mac) {
		if (MyVariable.deBugMode) Log.d(TAG, "1112 onReadActionDetect mac=" + mac);
	}

	@Override
	public void onPairAction(int action, String mac, int data) {
		if (MyVariable.deBugMode) Log.d(TAG, "1112 onPairAction mac=" + mac);
	}

	/**
	 * Values stored in nowPageName. onStart skips its course check for GuideActivity and
	 * LogoActivity, and CloseAppDialog closes the app only from MenuActivity or LogoActivity.
	 */
	public enum pageName {
		LogoActivity,
		GuideActivity,
		LoginActivity,
		TopicMenuActivity,
		BluetoothActivity,
		MenuActivity, MainActivity, PrepareTrainingActivity, TrainingActivity, TrainingResultPK, TrainingResultActivity, HistoryActivity,
		AboutActivity,
		DDDNewsActivity,
		SettingActivity,
		ProfileCommunityActivity,
		ProfileActivity,
		TeamActivity,
		FavoriteActivity,
		LeaderboardActivity,
		TrainingYoutubeActivity,//Youtube學習
		ExchangeActivity,
		FullVideoViewActivity,
		TrainingLocalActivity,
		NewsActivity,
		OnlineBuyActivity,
		HealthPassportActivity,
		InstructionsActivity,//注意事項
		DailyTask,
		TrainingActivityCommunity,
		BluetoothDynamicGroupActivity
	}


	public boolean getCheckNetworkConnected() {
		return getNetworkState();
	}

	/**
	 * TOP builds always report a connection. BaseUtils.isNetworkAvailable is still called, but its
	 * answer is ignored there.
	 */
	public boolean getNetworkState() {
		boolean state = BaseUtils.isNetworkAvailable(this);

		if (Global.IsTOP)
			return true;

		return state;
	}

	/**
	 * 今天星期~
	 *
	 * @return
	 */

	public int GetDate_DayOfWeekInMonth() {
		// Converts Calendar's Sunday-first numbering (1 = Sunday to 7 = Saturday) to Monday-first
		// 1 to 7, with Sunday as 7. For example, Calendar value 2 (Monday) becomes 1.
		int result;

		Calendar calendar = Calendar.getInstance();
		int number = calendar.get(Calendar.DAY_OF_WEEK);

		switch (number) {
			case 1:
				result = 7;//星期天
				break;
			case 2:
				result = 1;//星期一
				break;
			case 3:
				result = 2;//星期二
				break;
			case 4:
				result = 3;//星期3
				break;
			case 5:
				result = 4;//星期四
				break;
			case 6:
				result = 5;//星期五
				break;
			case 7:
				result = 6;//星期六
				break;
			default:
				result = 6;//星期六
				break;
		}
		return result;
	}

	public void setBackMainPage() {}

	public void setUpdateFavoriteList() {}

	public void setUpdateHistoryList() {}

	public void setUpdateAccount(Account account) {}


	/**
	 * Drops Bluetooth and Parameter state and finishes only this activity. It neither stops music
	 * nor posts the process kill, and it clears IsCloseMusic so music may start again.
	 */
	public void setCloseAndJumpOtherApp(){

		IsCloseMusic = false;
		MyVariable.SpozStatus = 0;
		Global.DisconnectAllBLE();

		Parameter.clear();
		if(MyVariable.deBugMode) Log.d("lulu" , "setOnHomePressedListener");

		java.lang.System.gc();

		finish();
	}


	/**
	 * Runs on community builds only. Online it starts DownloadAiOfflineCoursesService in
	 * "uploadItem" mode. Offline it uses "readItem" mode unless Config counts more than 14 offline
	 * days.
	 */
	public void setCheckIsOffLine() {
		if(!Global.IsCommunity)
			return;

		boolean isNetWork = BaseUtils.isNetworkAvailable(this);

		Intent updateserVice = new Intent(this, DownloadAiOfflineCoursesService.class);

		if (isNetWork) {
			if (MyVariable.deBugMode) Log.d("202110", "askDownloadOfflineCourse  -->  uploadItem");
			updateserVice.putExtra("DOING", "uploadItem");//有網路才需要搜尋
			startService(updateserVice);
		} else {
			// For example, 14 offline days still reads the stored items, while 15 shows the alert.
			// Its first button only resets the day count without starting the service. Its second
			// opens Wi-Fi settings, and the return from there reruns this method through
			// onActivityResult.
			if (getConfig().getLastOfflineDays() > 14) {
				MyAlert.showCommonTwoOptionsAlert(MyVariable.NowActivity,
						"離線課程提示",
						"資料重複，請連網路",
						"重複讀取",
						"wifi設定",
						Gravity.CENTER,
						new MyAlert.OnDialogClickListener() {
							@Override
							public void onDialogClick(View viewVal, boolean isSuccess) {
								if (isSuccess) {
									getConfig().setLastOfflineDayToZero();
								} else {
									//wifi
									startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), MyVariable.GO_TO_ACTION_SETTINGS);
								}
							}
						});
			} else {
				if (MyVariable.deBugMode) Log.d("202110", "askDownloadOfflineCourse  -->  readItem");
				updateserVice.putExtra("DOING", "readItem");//沒網路才需要讀取
				startService(updateserVice);
			}
		}
	}

	/**
	 * Does nothing when offline. Online it chooses between a full "download" and a "checkDownload"
	 * run of DownloadAiOfflineCoursesService.
	 */
	public void askDownloadOfflineCourse() {
		boolean isNetWork = BaseUtils.isNetworkAvailable(this);
		if (isNetWork) {
			if (MyVariable.deBugMode) Log.d("202110", "askDownloadOfflineCourse  -->  download");

			long now = System.currentTimeMillis();

			// Both values are epoch milliseconds. Once the stored next-call time has been reached,
			// a full download starts; before that only a check runs.
			if (now >= getConfig().getNextCallDownloadOfflineDays()) {
				Intent updateServiceDown = new Intent(this, DownloadAiOfflineCoursesService.class);
				updateServiceDown.putExtra("DOING", "download");//有網路才需要搜尋
				startService(updateServiceDown);
			} else {
				if (MyVariable.deBugMode) Log.d("202110", "askDownloadOfflineCourse  -->  checkDownload");
				Intent checkServiceDown = new Intent(this, DownloadAiOfflineCoursesService.class);
				checkServiceDown.putExtra("DOING", "checkDownload");//有網路才需要搜尋
				startService(checkServiceDown);
			}

		} else {
			return;
		}
	}

	/**
	 * Holds either the shared CommonBilling client or one created by getBilling. closeBilling ends
	 * the connection of whichever client this instance holds.
	 */
	private BillingClient billingClient;

	//=======GoogleToken Billing=============

	public void getBilling(ArrayList<String> skuArr) {
		// Reuses CommonBilling's static client when one exists; otherwise a new one is created
		// through CommonBilling for this activity.
		if (CommonBilling.billingClient == null)
			billingClient = new CommonBilling().getBillingClient(this);
		else
			billingClient = CommonBilling.billingClient;
	}

	private PurchasesUpdatedListener updatedListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

		}
	};

	/**
	 * 查詢購買項目
	 *
	 */
	private void getBeforePurchase(final ArrayList<String> skuArr) {
		// billingClient must already be set by getBilling. The billing connection is ended at the
		// end, and also when the query result is null, but not when the purchase list is null,
		// where the method returns early.
		Purchase.PurchasesResult purchasesResult = null;
		purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
		if (purchasesResult == null) {
			closeBilling();
			return;
		}

		if (purchasesResult.getPurchasesList() == null)
			return;

		if (purchasesResult.getPurchasesList().size() > 0) {
			List<Purchase> ps = purchasesResult.getPurchasesList();
			SpozBeforeBillingDB spozBeforeBillingDB = new SpozBeforeBillingDB(BaseActivity.this);
			ArrayList<Purchase> needPurchase = new ArrayList<>();
			for (Purchase p : ps) {
				if (MyVariable.deBugMode) Log.d(TAG, "============================================");
				if (MyVariable.deBugMode) Log.d(TAG, "PurchaseTime:" + p.getPurchaseTime());
				if (MyVariable.deBugMode) Log.d(TAG, "OrderId:" + p.getOrderId());
				if (MyVariable.deBugMode) Log.d(TAG, "Signature:" + p.getSignature());
				if (MyVariable.deBugMode) Log.d(TAG, "DeveloperPayload:" + p.getDeveloperPayload());
				if (MyVariable.deBugMode) Log.d(TAG, "OriginalJson:" + p.getOriginalJson());
				if (MyVariable.deBugMode) Log.d(TAG, "PackageName:" + p.getPackageName());
				if (MyVariable.deBugMode) Log.d(TAG, "PurchaseToken:" + p.getPurchaseToken());
				if (MyVariable.deBugMode) Log.d(TAG, "Sku count:" + p.getSkus().size());
				if (MyVariable.deBugMode) Log.d(TAG, "PurchaseState:" + p.getPurchaseState());
				if (MyVariable.deBugMode) Log.d(TAG, "isAutoRenewing:" + p.isAutoRenewing());
				if (MyVariable.deBugMode) Log.d(TAG, "isAcknowledged:" + p.isAcknowledged());
				if (MyVariable.deBugMode) Log.d(TAG, "============================================");

				//購買項目已在skuArr中則不再詢問
				boolean isAlive = false;
				// With a null skuArr no purchase counts as known, so each one goes on to the token
				// check against SpozBeforeBillingDB for Global.account_.
				if (skuArr != null) {
					for (String sku : skuArr) {
						for (String skus : p.getSkus()) {
							if (skus.equals(sku)) {
								isAlive = true;
								break;
							}
						}
					}
				}

				if (!isAlive) {
					if (spozBeforeBillingDB.checkSameProductToken(Global.account_, p.getPurchaseToken())) {
						needPurchase.add(p);
					}
				}
			}

			spozBeforeBillingDB.close();


			// A non-empty queue goes to a new GoogleToken, which holds it for sendData. Otherwise
			// any earlier token is dropped.
			if (needPurchase.size() > 0) {
				googleToken = new GoogleToken(this);
				googleToken.setNeedAskState(needPurchase);//待詢問的quest
				googleToken.setInit();
			} else {
				closeGoogleToken();
			}
		}
		closeBilling();
	}

	/**
	 * Created by getBeforePurchase or setTestGoogleToken and cleared by closeGoogleToken.
	 * needUpdateToken uses it without a null check, so one of the creating methods must run first.
	 */
	private GoogleToken googleToken = null;

	private void closeBilling() {
		if (billingClient != null)
			billingClient.endConnection();
	}


	public void setUpdateSchedule(int first, String second) {}

	public void setVideoPictureUpdateSchedule(int first, String second) {}

	public void setVideoFeatureUpdateSchedule(int first, String second) {}

	public void setTopicAreaUpdateSchedule(int first, String second) {}

	//------------------------------------------------
	public void setVideoPictureMaxProgramBarSize(int size, ArrayList<VideoData> fillerArray) {}

	public void setVideoFeatureMaxProgramBarSize(int size, ArrayList<VideoFeature> mVideoFeatureArrayList) {}

	public void setTopicAreaMaxProgramBarSize(int size, ArrayList<TopicAreaDate> mTopicAreaDateArray) {}

	public void setGroupListMaxProgram(int size, ArrayList<GroupListData> mGroupListDataArray) {}

	public void setMaxProgramBarSize(int size, ArrayList<VideoData> fillerArray) {}

	public void setGroupListUpdateSchedule(int first, String second) {}


	/**
	 * Unchecked cast: because of erasure, a wrong target type fails with ClassCastException at the
	 * caller's assignment, not inside this method.
	 */
	public static <T> T cast(Object obj)
	{
		return (T) obj;
	}


	public void setTestGoogleToken() {
		googleToken = new GoogleToken(this);
		googleToken.setBuildAuthorizationService();
	}

	/**
	 * Sets the static flag before rebuilding the authorization service.
	 */
	public void needUpdateToken() {
		MyVariable.IS_NEED_NEW_GOOGLE_TOKEN = true;
		googleToken.setBuildAuthorizationService();
	}

	/**
	 * Runs sendData on a new plain thread so its sleeps between requests do not block the caller.
	 */
	public void updateGoogleContract() {
		new Thread(new BaseActivity.sendData()).start();
	}

	public void closeGoogleToken() {
		googleToken = null;
	}

	public void getBillingSuccessMessage(List<Purchase> purchases, BillingResult billingResult) {}

	public void getLoadAllSKUs(final List<SkuDetails> skuDetailsList){
	}


	//訂單覆核階段：
	private void getGooglePlayData(final String sku, final String purchaseToken, final Purchase purchase) {
		// Checks one subscription against the Android Publisher API using GoogleToken's access
		// token. The request runs in an AsyncTask's background thread and the result is handled on
		// the main thread.
		String url = "https://www.googleapis.com/androidpublisher/v3/applications/packageName/purchases/subscriptions/subscriptionId/tokens/token?packageName="
				+ getPackageName() + "&subscriptionId=" + sku + "&token=" + purchaseToken;
		String getToken = GoogleToken.getMyAccessToken();
		new AsyncTask<String, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(String... strings) {
				OkHttpClient client = new OkHttpClient();
				Request request = new Request.Builder()
						.header("Authorization", "Bearer " + getToken)
						.url(url)
						.build();
				try {
					String result = client.newCall(request).execute().body().string();
					return new JSONObject(result);
				} catch (Exception e) {
					// Any network, body or JSON error returns null, which onPostExecute handles
					// the same way as a failed parse.
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONObject jsonObject) {
				//連線失敗時比照解析失敗處理
				if (jsonObject == null) {
					MyVariable.setCompletingRun();
					if (googleToken != null)
						googleToken.setBuildAuthorizationService();
					return;
				}
				if (MyVariable.deBugMode) Log.d(TAG, jsonObject.toString());

				// A valid reply's start and expiry milliseconds, order id and the first SKU's
				// topic code are stored as a SpozBillingData row and then sent through
				// ApiConnection.putBilling_Contract. Dates are formatted as "yyyy-MM-dd HH:mm:ss".
				// A missing key raises JSONException, which ends the run and rebuilds the
				// authorization service.
				try {
					String startMillis = jsonObject.getString("startTimeMillis");
					String expireMillis = jsonObject.getString("expiryTimeMillis");
					LoginDataDB loginDB = new LoginDataDB(BaseActivity.this);
					SpozBillingDB spozBillingDB = new SpozBillingDB(BaseActivity.this);
					String payType = MyVariable.getTopicCodeBySku(purchase.getSkus().get(0));
					Config config = Config.getInstance(BaseActivity.this);
					String start_date = MyVariable.longToString(Long.parseLong(startMillis), "yyyy-MM-dd HH:mm:ss");
					String end_date = MyVariable.longToString(Long.parseLong(expireMillis), "yyyy-MM-dd HH:mm:ss");
					String orderid = jsonObject.getString("orderId");
					SpozBillingData spozBillingData = new SpozBillingData();
					spozBillingData.setLanguage(MyVariable.getSysLanguage());
					spozBillingData.setPaykind("1");
					spozBillingData.setStartday(start_date);
					spozBillingData.setStartTimeMillis(Long.parseLong(startMillis));
					spozBillingData.setEndday(end_date);
					spozBillingData.setExpiryTimeMillis(Long.parseLong(expireMillis));
					spozBillingData.setEmail(loginDB.getData().getAccount_Decode());
					spozBillingData.setProduct_item(payType);
					spozBillingData.setContract_time(Integer.valueOf(MyVariable.getContractTime(sku)));
					spozBillingData.setOrderid(orderid);
					spozBillingData.setGmail(GoogleToken.getMyAccount().name);
					spozBillingData.setProduct_token(purchaseToken);
					spozBillingData.setQrcodestr("");
					spozBillingData.setSku(sku);
					spozBillingData.setPurchaseToken(purchaseToken);
					spozBillingData.setSignature(purchase.getSignature());
					spozBillingData.setIsUpload(1);
					spozBillingDB.insertData(spozBillingData);
					spozBillingDB.close();
					ApiConnection.putBilling_Contract(start_date, end_date, orderid, payType, config, spozBillingData);
				} catch (JSONException e) {
					e.printStackTrace();

					MyVariable.setCompletingRun();
					googleToken.setBuildAuthorizationService();
				}
			}
		}.execute(url);
	}

	/**
	 * Starts one verification per SKU of each queued purchase and waits 3 s after each, so n SKUs
	 * take about 3n seconds. The verifications themselves finish later on their own.
	 */
	private class sendData implements Runnable {//替google上傳訂單
		@Override
		public void run() {
			if (googleToken != null) {
				ArrayList<Purchase> needAskToken = googleToken.getNeedAskState();
				if (needAskToken != null) {
					for (Purchase p : needAskToken) {
						for (String sku : p.getSkus()) {//一個訂單一個sku
							getGooglePlayData(sku, p.getPurchaseToken(), p);
							try {
								// The pause spaces out requests. An interrupt only ends the
								// current wait early and the loop goes on.
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

			closeGoogleToken();
		}
	}

	public boolean IsNeedUpdateToken = false;
}
