/*
 * Static wrappers for the app's backend HTTP API. Each method builds a multipart form POST (a few
 * use GET), sends it asynchronously on one of four shared OkHttp clients, and reports back through
 * a small listener interface. init must run first: it reads the base URL, builds the clients and
 * creates the Handler. Every response is read on an OkHttp worker thread and then posted to that
 * Handler, so JSON parsing, local DB helper writes and listener calls happen on the Handler's
 * thread. Results are judged by the JSON code field: 10000 is success, 1007 on several endpoints
 * means nothing new, and other codes pass on the server message. Many methods also write into
 * local DB helpers or into static fields of Global, MyVariable and Config that other code reads
 * afterwards.
 */
package com.belnezo.spoz.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.belnezo.spoz.R;
import com.belnezo.spoz.data.BLECommunityDeviceData;
import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.data.CoursePathCSVData;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.FavouriteData;
import com.belnezo.spoz.data.GroupListData;
import com.belnezo.spoz.data.GroupTeamData;
import com.belnezo.spoz.data.GroupVideoData;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.IncomeTypeDetailData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberActivate;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.MemberIncome;
import com.belnezo.spoz.data.OfflineCourseData;
import com.belnezo.spoz.data.RankingDate;
import com.belnezo.spoz.data.RecommendedCoursesData;
import com.belnezo.spoz.data.SpozBeroreBillingData;
import com.belnezo.spoz.data.SpozBillingData;
import com.belnezo.spoz.data.ThirtyAI_RawData;
import com.belnezo.spoz.data.TopicAreaDate;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.BLECommunityDeviceDB;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.BLEGroupNameDB;
import com.belnezo.spoz.db.FavoriteDataDB;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.IncomeTypeDetailDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberActivateDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.MemberIncomeDataDB;
import com.belnezo.spoz.db.SpozBeforeBillingDB;
import com.belnezo.spoz.db.SpozContractDB;
import com.belnezo.spoz.db.ThirtyAI_RawDataDB;
import com.belnezo.spoz.db.ThirtyCommunityDB;
import com.belnezo.spoz.db.TopicAreaDB;
import com.belnezo.spoz.db.TopicNameDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.BaseUtils;
import util.TimeUtils;

/**
 * The class has no instance state; every field and method is static. The clients, Handler and base
 * URL set by init are therefore shared by every caller in the process.
 */
public class ApiConnection {

    /**
     * Shared client with 30-second connect, write and read timeouts, used by most endpoints. An
     * OkHttpClient built through its own Builder keeps its own connection pool and dispatcher, so
     * reusing this one instance lets those requests share connections.
     */
    private static OkHttpClient client;
    /**
     * Client with 300-second timeouts. It is used only by the training-record and raw-data
     * uploads, whose post_data field carries a whole JSON array in one request.
     */
    private static OkHttpClient client2;
    /**
     * Same 30-second timeouts as client, but a separate instance used only by getDownloadVideo.
     * Those requests therefore run on their own dispatcher and pool instead of queueing behind the
     * other endpoints.
     */
    private static OkHttpClient client_video;
    /**
     * Client with 10-second timeouts. setAddUser, getApiVersion and getAppVersion use it, so a
     * slow server makes those calls end in onNetworkOrServerFailed much sooner than the other
     * endpoints.
     */
    private static OkHttpClient client_10s;
    /**
     * Every response and failure path posts a Runnable here. Parsing, DB helper calls and listener
     * callbacks then run on the Handler's thread instead of OkHttp's worker threads.
     */
    private static Handler handler;
    /**
     * Base address read from the api_url string resource. Every endpoint URL is this value
     * followed by a fixed path, so it must be set before any request is built.
     */
    private static String API_URL;

    /**
     * Must run before any request method, because those methods read API_URL, the clients and the
     * Handler without checking them. Before init, API_URL is null, and string concatenation would
     * then build an address beginning with the text null.
     */
    public static void init(Context mContext){
        // Re-read on every call, unlike the clients below. Calling init again therefore always
        // picks up the current value of the resource.
        API_URL = mContext.getString(R.string.api_url);

        // new Handler() with no Looper argument binds to the Looper of the calling thread. The
        // first caller of init must run on a thread that has a Looper, and every later callback
        // runs on that thread; later init calls keep this first Handler.
        if(null== handler){
            handler = new Handler();
        }
        // Each client is built only once per process. Repeated init calls only refresh API_URL, so
        // a timeout edited here takes effect only in a fresh process.
        if(null == client) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        if(null == client2) {
            client2 = new OkHttpClient.Builder()
                    .connectTimeout(300, TimeUnit.SECONDS)
                    .writeTimeout(300, TimeUnit.SECONDS)
                    .readTimeout(300, TimeUnit.SECONDS)
                    .build();
        }
        if(null == client_video) {
            client_video = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        if(null == client_10s) {
            client_10s = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
    }
    //---------------------------------------------------------------------------------

    // 登入接口 獲取會員資料並存入本機會員資料庫
    public interface OnGetMemberListener {
        /**
         * onRequestSuccess carries no data. By the time it fires, the member from the reply has
         * already been inserted into MemberDataDB and setDefultCurrent has run, so callers read
         * the member back from there.
         */
        void onRequestSuccess();//成功
        void onRequestFail(String msg);//失敗
        void onNetworkOrServerFailed(String msg);//網路或連線失敗
    }
    /**
     * Logs in by account: posts the value from getAccount_Encode with the app name, takes the
     * first record of the data array, inserts it as a local member flagged current, and only then
     * reports success. Later records in the array, if any, are ignored.
     */
    public static void getMember(Context mContext, LoginData loginData, final OnGetMemberListener listener){
        String url = API_URL + "/spoz/api/login";

        // The email form field is filled from LoginData.getAccount_Encode, not from the plain
        // account text; the server receives whatever that getter returns.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("app_name","spoz")
                .addFormDataPart("email", loginData.getAccount_Encode())
                .build();

        Request request = new Request.Builder().url(url).post(body).build();
        // enqueue returns at once. The callbacks below run later on an OkHttp worker thread, so
        // code after getMember returns cannot assume the member row exists yet.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, on the worker thread, because string() does blocking I/O
                // and a ResponseBody can be consumed only once. Only the resulting text crosses to
                // the Handler.
                final ResponseBody eBody = response.body();
                String body = null;
                if (eBody != null) {
                    body = eBody.string();
                }
                if (MyVariable.deBugMode) {
                    Logger.d(body);
                }
                // The anonymous Runnable can capture only effectively final locals, so the
                // reassigned body is copied into a final variable before posting.
                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            // The outcome depends only on the JSON code field. The HTTP status is
                            // not examined, so a reply that is not JSON, such as an error page,
                            // ends in the JSONException branch below.
                            int code = jsonObject.getInt("code");
                            // Any code other than 10000 is a business failure, and the server's
                            // message field is passed through unchanged. If that field is missing,
                            // the JSONException path reports a network or server failure instead.
                            if (code != 10000) {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            } else {
                                // Only index 0 of data is read. An empty array makes getJSONObject
                                // throw, so the listener sees onNetworkOrServerFailed rather than
                                // onRequestFail.
                                jsonObject = jsonObject.getJSONArray("data").getJSONObject(0);

                                if (MyVariable.deBugMode) {
                                    Log.d("測試getMember",jsonObject.toString());
                                }

                                // Account and member code are both filled from the email field.
                                // sex, height and weight are read with getInt, so a value that
                                // cannot be read as a number throws and takes the failure branch
                                // before anything is stored.
                                MemberData memberData = new MemberData();
                                memberData.setAccount(jsonObject.getString("email"));
                                memberData.setMemberCode(jsonObject.getString("email"));
                                memberData.setMemberId(jsonObject.getString("member_id"));
                                memberData.setName(jsonObject.getString("name"));
                                memberData.setBirthday(jsonObject.getString("birthday"));
                                memberData.setGender(jsonObject.getInt("sex"));
                                memberData.setPassword(jsonObject.getString("password"));
                                memberData.setHeight(jsonObject.getInt("height"));
                                memberData.setWeight(jsonObject.getInt("weight"));
                                // The area member id is fixed to 0 for logins made through this
                                // endpoint, and the row is flagged current before insertion.
                                memberData.setArea_Member_Id("0");
                                memberData.setCurrent(true);

                                // insertData runs before setDefultCurrent, so the new row is
                                // already in the table when the current member is settled. The
                                // listener hears of success only after both calls.
                                MemberDataDB dataDB = new MemberDataDB(mContext);
                                dataDB.insertData(memberData);
                                dataDB.setDefultCurrent();

                                listener.onRequestSuccess();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }
    //---------------------------------------------------------------------------------

    // 登入接口 快速建立會員，存入本機登入與會員資料
    public interface OnGetTOPMemberListener {
        /**
         * Success is split in two. onRequestSuccessNewMember receives the server member_id when
         * the reply's password differs from the fixed default; onRequestSuccess covers a matching
         * password.
         */
        void onRequestSuccess();//成功
        void onRequestSuccessNewMember(String memberID);//成功 拿來給新會員
        void onRequestFail(String msg);//失敗
        void onNetworkOrServerFailed(String msg);//網路或連線失敗

    }

    /**
     * Quick account creation on the 10-second client: posts the encrypted email and custTel
     * (custTel goes in the name field) with skip set to 1. The reply is written to LoginDataDB and
     * MemberDataDB before the listener learns whether the member is new.
     */
    public static void setAddUser(final Context mContext, String email, String custTel, final OnGetTOPMemberListener listener){
        String url = API_URL + "/spoz/api/add_user";

        // Both values pass through ApiEncrypt.encryptData before sending. custTel is also kept as
        // given and passed as the third LoginData argument when the login row is created below.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("app_name","spoz")
                .addFormDataPart("email", ApiEncrypt.encryptData(email))
                .addFormDataPart("name", ApiEncrypt.encryptData(custTel))
                .addFormDataPart("skip", "1")
                .build();

        Request request = new Request.Builder().url(url).post(body).build();
        // A server that takes longer than ten seconds to connect, accept the body or answer ends
        // in onNetworkOrServerFailed, unlike the 30-second endpoints.
        client_10s.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final ResponseBody eBody = response.body();
                String body = null;
                if (eBody != null) {
                    body = eBody.string();
                }
                if (MyVariable.deBugMode) {
                    Logger.d(body);
                }
                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Declared before the try blocks so parsing the envelope, checking the
                        // code and reading data can run as separate stages, each able to return
                        // early with its own kind of failure.
                        JSONObject jsonObject;
                        int code;
                        String account, member_id, name;
                        // Fixed default password stored in every local login and member row this
                        // method creates, whatever the server sends. The same literal is repeated
                        // in the comparison below, and both copies must stay identical for the
                        // new-member test to mean anything.
                        String password = "6kwzH5li1BIEKRqmHOnUog==";
                        boolean isNewMember = false;

                        // This first stage catches any Exception, not only JSONException. A null
                        // or unparsable body therefore ends in onNetworkOrServerFailed and returns
                        // before the code is examined.
                        try {
                            jsonObject = new JSONObject(finalBody);
                            code = jsonObject.getInt("code");
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                            return;
                        }

                        // When the code is not 10000 and the message field is missing,
                        // onRequestFail still fires, carrying the JSONException text in place of a
                        // server message.
                        if (code != 10000) {
                            try {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.onRequestFail(e.getMessage());
                            }
                        }
                        else {
                            JSONObject dataObject;
                            // A missing or empty data array is reported through onRequestFail, not
                            // as a network failure, and nothing is stored.
                            try {
                                dataObject = jsonObject.getJSONArray("data").getJSONObject(0);
                            } catch (Exception e) {
                                listener.onRequestFail(e.getMessage());
                                return;
                            }

                            try {
                                if (dataObject == null) {
                                    dataObject = jsonObject.getJSONObject("data");
                                }
                                // email, member_id and name are read before any database work, so
                                // a missing field here aborts before the login row is touched.
                                account = dataObject.getString("email");
                                member_id = dataObject.getString("member_id");
                                name = dataObject.getString("name");
                                // 密碼與預設值不同時視為新會員，本機一律存預設值
                                if (!dataObject.getString("password").contentEquals("6kwzH5li1BIEKRqmHOnUog==")) {
                                    isNewMember = true;
                                }

                                // A login row is inserted only when LoginDataDB reports no current
                                // login, so an existing session keeps its own row. The helper is
                                // closed before the member table is opened.
                                LoginDataDB loginDataDB = new LoginDataDB(mContext);
                                if (!loginDataDB.isLogin()) {
                                    loginDataDB.insertData(new LoginData(account, password, custTel, member_id, ""));
                                }
                                loginDataDB.close();

                                // The member row stores the fixed password rather than the
                                // server's. The remaining profile fields come straight from the
                                // reply, and the row is flagged current.
                                MemberData memberData = new MemberData();
                                memberData.setAccount(account);
                                memberData.setMemberCode(account);
                                memberData.setMemberId(member_id);
                                memberData.setName(name);
                                memberData.setBirthday(dataObject.getString("birthday"));
                                memberData.setGender(dataObject.getInt("sex"));
                                memberData.setPassword(password);
                                memberData.setHeight(dataObject.getInt("height"));
                                memberData.setWeight(dataObject.getInt("weight"));
                                memberData.setCurrent(true);


                                // Same insert-then-setDefultCurrent order as getMember, so the
                                // newly inserted member is already in the table when the current
                                // flag is settled.
                                MemberDataDB memberDataDB = new MemberDataDB(mContext);
                                memberDataDB.insertData(memberData);
                                memberDataDB.setDefultCurrent();

                                // isNewMember picks the callback. For example, a reply whose
                                // password equals the fixed default takes onRequestSuccess; any
                                // other value takes onRequestSuccessNewMember with member_id.
                                if (isNewMember) {
                                    listener.onRequestSuccessNewMember(member_id);
                                }
                                else {
                                    listener.onRequestSuccess();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onNetworkOrServerFailed(e.getMessage());
                                return;
                            }
                        }
                    }
                });
            }
        });
    }
    //---------------------------------------------------------------------------------

    // 登入接口 獲取社區會員列表
    public interface OnGetAreaMemberListener {
        /**
         * Callers receive both the Gson-built MemberData list and the raw data array, so the
         * original JSON is available alongside the mapped objects.
         */
        void onRequestSuccess(ArrayList<MemberData> members, JSONArray jsonArray);//成功
        void onRequestFail(String msg);//失敗
        void onNetworkOrServerFailed(String msg);//網路或連線失敗
    }

    /**
     * Fetches all member rows for an area account: posts getAccount_Encode's value and the app
     * name to area_login, and hands back the whole data array. Nothing is stored locally.
     */
    public static void getAreaMember(Context mContext, LoginData loginData, final OnGetAreaMemberListener listener){
        String url = API_URL + "/spoz/api/area_login";

        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("account", loginData.getAccount_Encode())
                .addFormDataPart("app_name","spoz")
                .build();

        Request request = new Request.Builder().url(url).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final ResponseBody eBody = response.body();
                String body = null;
                if (eBody != null) {
                    body = eBody.string();
                }
                if (MyVariable.deBugMode) {
                    Logger.d(body);
                }
                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if (code != 10000) {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            } else {
                                // data must be a JSON array. An object in its place, or a missing
                                // key, throws JSONException and is reported as
                                // onNetworkOrServerFailed.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                                if (MyVariable.deBugMode) {
                                    Log.w("Debug", "getAreaMember: " + jsonArray.toString());
                                }
                                if (MyVariable.deBugMode) {
                                    Log.d("測試getAreaMember", jsonArray.toString());
                                }

                                // Gson maps each array element onto MemberData through a TypeToken
                                // for the generic list. An empty array yields an empty list, not
                                // null.
                                ArrayList<MemberData> memberData = new Gson().fromJson(jsonArray.toString(),
                                        new TypeToken<ArrayList<MemberData>>() {}.getType());
                                listener.onRequestSuccess(memberData, jsonArray);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }
    //---------------------------------------------------------------------------------

    // 登入接口 新增、更新或刪除會員資料
    public interface OnAddMemberInfoListener{
        /**
         * The reply's first data record is echoed back as account, member_code and edit_type.
         * Callers apply the change locally themselves; this method writes no table.
         */
        void onRequestSuccess(String account, String member_code, String edit_type);//成功
        void onRequestFail(String msg);//失敗
        void onNetworkOrServerFailed(String msg);//網路或連線失敗
    }

    /**
     * Sends one add, update or delete of a member to edit_member. The operation is chosen from the
     * MemberData flags and expressed as three upload flags; no local table changes here.
     */
    public static void addMemberInfo(Context mContext, final MemberData memberData, final OnAddMemberInfoListener listener){

        String url = API_URL + "/spoz/api/edit_member";

        if (MyVariable.deBugMode) {
            Log.d("20211025", "測試body account：" + memberData.getAccount_Encode());
            Log.d("20211025", "測試body account key：" + memberData.getAccount_Encode());
            Log.d("20211025", "測試body member_code：" + memberData.getMemberCode_Decode());
            Log.d("20211025", "測試body member_name：" + memberData.getName_Ecode());
            Log.d("20211025", "測試body name：" + memberData.getName_Decode());
            Log.d("20211025", "測試body sex：" + String.valueOf(memberData.getGender() ? 1 : 0));
            Log.d("20211025", "測試body birthday：" + memberData.getBirthday());
            Log.d("20211025", "測試body height：" + memberData.getHeight());
            Log.d("20211025", "測試body weight：" + memberData.getWeight());
        }

        // The flags are ordered ins_upload, upd_upload, del_upload. The requested operation is the
        // one sent as false, and the other two are sent as true.
        String[] flag = new String[3];

        // isAdd is checked first, then isUpload, then isDelete, so a record carrying several flags
        // is sent as the first match. For example, add plus delete sends false, true, true, which
        // is an add.
        if (memberData.isAdd()) {   // 新增
            flag = new String[]{"false", "true", "true"};
            Log.d("20211025", "測試新增");
        }
        else if (memberData.isUpload()) {   // 上傳
            flag = new String[]{"true", "false", "true"};
            Log.d("20211025", "測試上傳");
        }
        else if (memberData.isDelete()) {  // 刪除
            flag = new String[]{"true", "true", "false"};
            Log.d("20211025", "測試刪除");
        }

        // account goes in through getAccount_Encode, member_code through getMemberCode_Decode and
        // member_name through getName_Ecode. sex is 1 when getGender is true and 0 otherwise;
        // height and weight are sent as decimal text.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("account", memberData.getAccount_Encode())
                .addFormDataPart("app_name","spoz")
                .addFormDataPart("member_code", memberData.getMemberCode_Decode())
                .addFormDataPart("member_name", memberData.getName_Ecode())
                .addFormDataPart("sex", String.valueOf(memberData.getGender() ? 1 : 0))
                .addFormDataPart("birthday", memberData.getBirthday())
                .addFormDataPart("height", String.valueOf(memberData.getHeight()))
                .addFormDataPart("weight", String.valueOf(memberData.getWeight()))
                .addFormDataPart("ins_upload", flag[0])
                .addFormDataPart("upd_upload", flag[1])
                .addFormDataPart("del_upload", flag[2])
                .build();

        Request request = new Request.Builder().url(url).post(body).build();
        // Sent on the shared 30-second client. Both outcomes reach the listener through the
        // Handler.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final ResponseBody eBody = response.body();
                String body = null;
                if(eBody != null){
                    body = eBody.string();
                }
                if (MyVariable.deBugMode) {
                    Logger.d(body);
                }
                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            Log.d("測試jsonObject",jsonObject.toString());
                            int code = jsonObject.getInt("code");
                            if(code != 10000){
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            } else {
                                // data[0] is turned into a standalone JSONObject through its
                                // string form. All three fields must be present, or the 10000
                                // reply is reported as onNetworkOrServerFailed.
                                JSONObject dataObject = new JSONObject(jsonObject.getJSONArray("data").get(0).toString());
                                listener.onRequestSuccess(dataObject.getString("account"), dataObject.getString("member_code"), dataObject.getString("edit_type"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }
    //---------------------------------------------------------------------------------

    // 登入接口 同步社區時間戳，時間戳不為0時回傳社區會員列表
    public interface OnReplyTimestampsListener{
        /**
         * members is null when the server timestamp is 0 and the mapped list otherwise, so
         * implementations must check it before use.
         */
        void onRequestSuccess(String getTimestamps, String isBuy, ArrayList<MemberData> members);//成功
        void onRequestFail(String msg);//失敗
        void onNetworkOrServerFailed(String msg);//網路或連線失敗
    }


    /**
     * Syncs the area timestamp: posts the account exactly as the caller passes it, with no getter
     * applied here, plus the caller's set_timestamps. A nonzero reply timestamp also brings back
     * the member list.
     */
    public static void getReplyTimestamps(final String account, String setTimestamps, final OnReplyTimestampsListener listener){
        String url = API_URL + "/spoz/api/reply_timestamps";

        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("account", account)
                .addFormDataPart("app_name","spoz")
                .addFormDataPart("set_timestamps", setTimestamps)
                .build();

        Request request = new Request.Builder().url(url).post(body).build();
        // Runs on the 30-second client. The listener gets exactly one of its three methods for
        // each call that reaches a response or failure.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final ResponseBody eBody = response.body();
                String body = null;
                if (eBody != null) {
                    body = eBody.string();
                }
                if (MyVariable.deBugMode) {
                    Logger.d(body);
                }
                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if (code != 10000) {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            } else {
                                String getTimestamps, isBuy;

                                // Only data[0] is used. It carries get_timestamps and is_buy, and
                                // also member_data when the timestamp is nonzero.
                                jsonObject = new JSONObject(jsonObject.getJSONArray("data").get(0).toString());

                                if (MyVariable.deBugMode) {
                                    Log.d("測試同步社區",jsonObject.toString());
                                }

                                getTimestamps = jsonObject.getString("get_timestamps");
                                isBuy = jsonObject.getString("is_buy");
                                // The test is on the exact string 0. For example, get_timestamps 0
                                // returns a null list, while 12 makes member_data mandatory; if it
                                // is missing, the reply is reported as onNetworkOrServerFailed.
                                if (getTimestamps.contentEquals("0")) {
                                    listener.onRequestSuccess(getTimestamps, isBuy, null);
                                }
                                else {
                                    JSONArray member_data = jsonObject.getJSONArray("member_data");

                                    if (MyVariable.deBugMode) {
                                        Log.d("測試getAreaMember",member_data.toString());
                                    }

                                    // member_data is mapped onto MemberData the same way
                                    // getAreaMember maps its data array; an empty array gives an
                                    // empty list.
                                    ArrayList<MemberData> memberData = new Gson().fromJson(member_data.toString(),
                                            new TypeToken<ArrayList<MemberData>>() {}.getType());
                                    listener.onRequestSuccess(getTimestamps, isBuy, memberData);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    //---------------------------------------------------------------------------------

    // 登入接口 獲取服務器社區時間戳
    public interface OnReplyTimeListener{
        void onRequestSuccess(String getTimestamps, String isBuy);//成功
        void onRequestFail(String msg);//失敗
        void onNetworkOrServerFailed(String msg);//網路或連線失敗
    }

    /**
     * Calls the same reply_timestamps endpoint with set_timestamps fixed at 0 and returns only
     * get_timestamps and is_buy. Any member_data in the reply is left unread.
     */
    public static void getReplyTime(final LoginData loginData, final OnReplyTimeListener listener){
        String url = API_URL + "/spoz/api/reply_timestamps";

        loginData.getAccount_Encode();

        // Unlike getReplyTimestamps, the account comes from LoginData.getAccount_Encode here
        // rather than being passed in ready to send.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("account", loginData.getAccount_Encode())
                .addFormDataPart("app_name","spoz")
                .addFormDataPart("set_timestamps", "0")
                .build();

        Request request = new Request.Builder().url(url).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final ResponseBody eBody = response.body();
                String body = null;
                if (eBody != null) {
                    body = eBody.string();
                }
                if (MyVariable.deBugMode) {
                    Logger.d(body);
                }
                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if (code != 10000) {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            } else {
                                String getTimestamps, isBuy;

                                jsonObject = new JSONObject(jsonObject.getJSONArray("data").get(0).toString());

                                if (MyVariable.deBugMode) {
                                    Log.d("測試同步社區",jsonObject.toString());
                                }

                                // Both values are read with getString, so numeric JSON values
                                // arrive as their text form. A missing key throws and becomes
                                // onNetworkOrServerFailed.
                                getTimestamps = jsonObject.getString("get_timestamps");
                                isBuy = jsonObject.getString("is_buy");

                                listener.onRequestSuccess(getTimestamps, isBuy);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }
    //---------------------------------------------------------------------------------

    // 音樂接口 獲得第一層歌單
    public interface OnFirstGroupListener {
        void onRequestSuccess(ArrayList<GroupListData> groupListData);//成功
        void onRequestFail(String msg);//失敗
        void onNetworkOrServerFailed(String msg);//網路或連線失敗
    }

    /**
     * Downloads the first level of song topics. No timestamp is sent, so the server is asked for
     * the whole list every time; nothing is stored locally.
     */
    public static void getFirstGroupList(final OnFirstGroupListener listener){
        String url = API_URL + "/spoz/api/get_song_topic";

        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("app_name","spoz")
                .build();

        // The keep-alive header asks the server to leave the connection open so the pooled client
        // can reuse it.
        Request request = new Request.Builder().url(url).post(body).addHeader("Connection", "keep-alive").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final ResponseBody eBody = response.body();
                String body = null;
                if(eBody != null){
                    body = eBody.string();
                }
                if(MyVariable.deBugMode){
                    Logger.d(body);
                }
                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if(code != 10000){
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            } else {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // The whole data array maps onto GroupListData through Gson. An
                                // empty array gives an empty list, which still goes to
                                // onRequestSuccess.
                                ArrayList<GroupListData> groupListData = new Gson().
                                        fromJson(jsonArray.toString(),
                                                new TypeToken<ArrayList<GroupListData>>() {}.getType());

                                if (MyVariable.deBugMode) {
                                    Log.d("測試OnFirst", jsonObject.getJSONArray("data").toString());
                                }

                                listener.onRequestSuccess(groupListData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }
    //---------------------------------------------------------------------------------


    public interface OnSpozRawDataListListener {
        /**
         * onRequestSuccess fires only after every record in the uploaded list has been passed to
         * ThirtyAI_RawDataDB.setUpdateList.
         */
        void onRequestSuccess();

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnSpozTrainingRecordsListener {
        /**
         * rankingDates is a non-null list from both upload methods. historyDatas is null after a
         * single-record upload and is the caller's own list after a batch upload.
         */
        void onRequestSuccess(ArrayList<RankingDate> rankingDates, ArrayList<HistoryData> historyDatas);

        void onRequestFail(String errMessage);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnFirstDownloadVideoListener {
        /**
         * group_list_btn_all is null when getDownloadVideo receives code 1007; otherwise it is the
         * locally filtered list, which may be empty.
         */
        void onRequestSuccess(ArrayList<VideoData> group_list_btn_all);

        void onRequestFail(String errMessage);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnTestConnectionListener {
        /**
         * result is the measured time in milliseconds as decimal text, or 100 when no request is
         * made. Network failures come through onRequestFail with an empty message.
         */
        void onRequestSuccess(String result);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnFirstGroupTeamListener {
        /**
         * Receives the whole mapped team list from get_song_team; no local table is written before
         * this fires.
         */
        void onRequestSuccess(ArrayList<GroupTeamData> group_team_data_list);

        void onRequestFail(String errMessage);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGroupListener {
        /**
         * Two success paths: onRequestSuccess for code 1007 with no list, and onNeedUpdate with
         * the fresh list for code 10000.
         */
        void onRequestSuccess();

        void onNeedUpdate(ArrayList<GroupListData> group_list_btn_all_new);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGetTopicAreaListener {
        /**
         * topicAreaDates is null for code 1007. For 10000 it is the same list that was just
         * written to TopicAreaDB and TopicNameDB.
         */
        void onRequestSuccess(ArrayList<TopicAreaDate> topicAreaDates);

        void onRequestFail(String errMessage);

        void onNetworkOrServerFailed(String message);
    }

    // 取得Group List Btn
    public static void getGroupList(String set_timestamps, final OnGroupListener listener) {
        // Refreshes song topics against a timestamp: 10000 delivers the new list through
        // onNeedUpdate, 1007 means unchanged and reaches onRequestSuccess, and other codes fail
        // with the server message.
        String url = API_URL + "/spoz/api/get_song_topic";

        // Same endpoint as getFirstGroupList, but with set_timestamps, which lets the server
        // answer 1007 when nothing changed since that time.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("set_timestamps", set_timestamps)
                .build();
        Request request = new Request.Builder().url(url)
                .post(body)
                .addHeader("Connection", "keep-alive")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String responseString = null;
                if (responseBody != null) {
                    responseString = responseBody.string();
                }
                if (MyVariable.deBugMode) Logger.d(responseString);
                final String finalResponseString = responseString;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalResponseString);
                            int code = jsonObject.getInt("code");
                            // A switch on code keeps the three outcomes apart. A JSONException
                            // inside any case, including a missing message in the default case,
                            // falls to the catch below.
                            switch (code) {
                                case 10000:
                                    JSONArray array = jsonObject.getJSONArray("data");
                                    Gson gson = new Gson();
                                    // net return new list
                                    ArrayList<GroupListData> groupList = gson.fromJson(array.toString(), new TypeToken<ArrayList<GroupListData>>() {
                                    }.getType());
                                    if (MyVariable.deBugMode)
                                        Log.d("\u6e2c\u8a66second", jsonObject.getJSONArray("data").toString());
                                    // Nothing is stored here; the fresh list is handed to the
                                    // caller as parsed.
                                    listener.onNeedUpdate(groupList);
                                    break;
                                //無更新
                                case 1007:
                                    listener.onRequestSuccess();
                                    //ok,不用抓取
                                    break;
                                default:
                                    String message = jsonObject.getString("message");
                                    listener.onRequestFail(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });

    }

    public static void getFirstGroupTeam(final OnFirstGroupTeamListener listener) {
        // Fetches all song teams with only the app name in the body. 10000 returns the mapped
        // list; any other code fails with the server message.
        String url = API_URL + "/spoz/api/get_song_team";
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .build();
        Request request = new Request.Builder().url(url)
                .post(body)
                .addHeader("Connection", "keep-alive")
                .build();
        // Sent on the shared 30-second client with the same keep-alive header as the topic
        // requests.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String responseString = null;
                if (responseBody != null) {
                    responseString = responseBody.string();
                }
                if (MyVariable.deBugMode) Logger.d(responseString);
                final String finalResponse_string = responseString;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalResponse_string);
                            int code = jsonObject.getInt("code");
                            switch (code) {
                                case 10000:
                                    JSONArray array = jsonObject.getJSONArray("data");
                                    Gson gson = new Gson();
                                    ArrayList<GroupTeamData> groupTeamData_list = gson.fromJson(array.toString(), new TypeToken<ArrayList<GroupTeamData>>() {
                                    }.getType());
                                    if (MyVariable.deBugMode)
                                        Log.d("\u6e2c\u8a66OnFirstTeam", jsonObject.getJSONArray("data").toString());
                                    listener.onRequestSuccess(groupTeamData_list);
                                    break;
                                default:
                                    String message = jsonObject.getString("message");
                                    listener.onRequestFail(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Tests general internet access by timing a single GET to a fixed public address. When
     * Global.IsTOP or Global.IsOTT is set, no request is made and 100 is reported at once.
     */
    public static void testConnection(final OnTestConnectionListener listener) {
        if (!Global.IsTOP && !Global.IsOTT) {
            // A plain GET with no body to a host outside the API, so it measures reachability of
            // the wider network, not of the backend.
            Request request = new Request.Builder().url("http://www.google.com")
                    .build();
            // startTime is taken before enqueue, so the measured time includes any wait in the
            // dispatcher queue as well as the network round trip.
            final long startTime = System.currentTimeMillis();
            if (MyVariable.deBugMode) Log.d("testConnection", "Start Time = " + startTime);

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    // Any IOException is reported as onRequestFail with an empty message. This
                    // method never calls onNetworkOrServerFailed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestFail("");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any response counts as success, whatever its HTTP status. The body is
                    // neither read nor closed here.
                    final long responseTime = System.currentTimeMillis();
                    if (MyVariable.deBugMode) Log.d("testConnection", "response Time = " + responseTime);
                    // Both branches report the same elapsed value. For example, a start at 1000
                    // and a response at 7200 report 6200; a response at 3000 reports 2000.
                    if (responseTime > startTime + 5000) {
                        final long timeInvert = responseTime - startTime;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onRequestSuccess(String.valueOf(timeInvert));
                            }
                        });
                    } else {
                        final long timeInvert = responseTime - startTime;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onRequestSuccess(String.valueOf(timeInvert));
                            }
                        });
                    }
                }
            });
        } else {
            // This path calls the listener synchronously on the caller's thread, before
            // testConnection returns, rather than through the Handler.
            listener.onRequestSuccess(String.valueOf(100));
        }
    }

    // 取得所有要下載影片資訊
    public static void getDownloadVideo(final String video_type, String set_timestamps, final OnFirstDownloadVideoListener listener) {
        // Fetches the download list for one video type. The reply lists videos with their group
        // entries, and only videos having an entry of the requested type marked add are passed on.
        // The first full list received in the process is also kept in MyVariable.allVideoDataList.
        final String url = API_URL + "/spoz/api/get_download_video";
        if (MyVariable.deBugMode) Log.d("video3.7api", "url=" + url);

        if (MyVariable.deBugMode) Log.d("\u6e2c\u8a66getDownloadVideo", "videoType=" + video_type);
        if (MyVariable.deBugMode) Log.d("\u6e2c\u8a66getDownloadVideo", "timestamp=" + set_timestamps);

        if (MyVariable.deBugMode) Log.d("\u6e2c\u8a66getDownloadVideo", "videoType=" + video_type);
        if (MyVariable.deBugMode) Log.d("\u6e2c\u8a66getDownloadVideo", "timestamp=" + set_timestamps);

        // set_timestamps lets the server answer 1007 when nothing changed since then. video_type
        // is sent to the server and is also used to filter the reply locally below.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("video_type", video_type)
                .addFormDataPart("set_timestamps", set_timestamps)
                .build();
        Request request = new Request.Builder().url(url)
                .post(body)
                .addHeader("Connection", "keep-alive")
                .build();

        // Uses client_video, so this request runs on its own dispatcher and connection pool rather
        // than the shared client's.
        client_video.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String responseString = null;
                if (responseBody != null) {
                    responseString = responseBody.string();
                }
                if (MyVariable.deBugMode) Logger.d(responseString);
                final String finalResponseString = responseString;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalResponseString);
                            if (MyVariable.deBugMode) Log.d("\u6e2c\u8a660306", "getDownloadVideo jsonObject=" + jsonObject.toString());
                            int code = jsonObject.getInt("code");
                            switch (code) {
                                case 10000:
                                    JSONArray array = jsonObject.getJSONArray("data");
                                    Gson gson = new Gson();
                                    // net return new list
                                    ArrayList<VideoData> videoList = gson.fromJson(array.toString(), new TypeToken<ArrayList<VideoData>>() {
                                    }.getType());
                                    if (MyVariable.deBugMode)
                                        Log.d("\u6e2c\u8a66getDownloadVideo", videoList.toString());

                                    // The cache is filled only while it is null, so it keeps the
                                    // first full, unfiltered list of the process; later calls do
                                    // not refresh it.
                                    if (MyVariable.allVideoDataList == null) {
                                        MyVariable.allVideoDataList = videoList;
                                    }

                                    // For each video, every group entry whose type equals
                                    // video_type and whose is-del value is add adds the video
                                    // once. For example, with video_type 2, a video with groups
                                    // (2, add) and (1, add) is added once, and one with only (2,
                                    // del) is skipped.
                                    ArrayList<VideoData> videoDataList = new ArrayList<VideoData>();
                                    for (VideoData videoData : videoList) {
                                        if (MyVariable.deBugMode) {
                                            Log.d("\u6e2c\u8a66yyy", videoData.getVideoCode() + " name=" + videoData.getVideoNameList().get(0).getName() + " :" + videoData.getIsDisabled());
                                        }
                                        for (GroupVideoData groupVideoData : videoData.getGroupVideoList()) {
                                            String returnVideoType = groupVideoData.getVideoType();
                                            String isDel = groupVideoData.getIsDel();
                                            if (MyVariable.deBugMode)
                                                Log.d("getIsDel", "video type = " + returnVideoType + ":" + isDel);
                                            if (returnVideoType.equals(video_type) && isDel.equals("add")) {
                                                videoDataList.add(videoData);
                                            }
                                        }

                                    }

                                    if (MyVariable.deBugMode)
                                        Log.d("\u6e2c\u8a66getDownloadVideo", jsonObject.getJSONArray("data").toString());

                                    // Only the filtered list reaches the listener. An empty list
                                    // means the reply had no matching videos, which differs from
                                    // the null sent for code 1007.
                                    listener.onRequestSuccess(videoDataList);

                                    break;
                                //no new data,need not update all video
                                case 1007:
                                    if (MyVariable.deBugMode)
                                        Log.d("\u6e2c\u8a660306", "no data");
                                    // null, not an empty list, is the signal for code 1007, so
                                    // implementations must test for null before iterating.
                                    listener.onRequestSuccess(null);
                                    break;
                                default:

                                    String message = jsonObject.getString("message");
                                    listener.onRequestFail(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });

    }

    // 新增唯一一筆運動紀錄
    public static void setSpozOneTrainingRecords(final Context context, HistoryData historyData, final OnSpozTrainingRecordsListener listener) {

        // Uploads one training record on the 300-second client. Success reports an empty ranking
        // list and null histories, whatever ranking data the reply holds.
        final String url = API_URL + "/spoz/api/set_spoz_training_records";

        JSONArray jsonArray = new JSONArray();

        // getHistoryJson may return null. In that case the record is left out and the request
        // carries an empty JSON array.
        JSONObject jsonObject = historyData.getHistoryJson(context);
        if (jsonObject != null) {
            jsonArray.put(jsonObject);
        }
        if (MyVariable.deBugMode) Log.d("SHOW_3.14", jsonArray.toString());

        // The whole array travels as one form field named post_data. No separate app name or
        // account field is sent on this endpoint.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("post_data", jsonArray.toString())
                .build();

        Request request = new Request.Builder().url(url)
                .post(body)
                .build();

        client2.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String responseString = null;
                if (responseBody != null) {
                    responseString = responseBody.string();
                }
                if (MyVariable.deBugMode) Logger.json(responseString);
                if (MyVariable.deBugMode) Log.d("SHOW_3.14", "3.14 \u4e0a\u50b3\uff1a" + responseString);
                final String finalResponseString = responseString;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalResponseString);
                            if (MyVariable.deBugMode) Log.d("3.14 \u6e2c\u8a66jsonObject", jsonObject.toString());
                            int code = jsonObject.getInt("code");
                            // Created before the switch so the success case can hand back an
                            // empty, non-null list without parsing anything.
                            ArrayList<RankingDate> rankingDates = new ArrayList<RankingDate>();
                            switch (code) {
                                case 10000:
                                    // a missing "data" array is treated as a server failure
                                    jsonObject.getJSONArray("data");
                                    listener.onRequestSuccess(rankingDates, null);
                                    break;

                                default:
                                    //有錯誤就是代表失敗
                                    String message = jsonObject.getString("message");
                                    listener.onRequestFail(message);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });

            }
        });
    }

    // 新增運動紀錄
    public static void setSpozTrainingRecords(final Context context, final ArrayList<HistoryData> histories, final OnSpozTrainingRecordsListener listener) {
        // Uploads a batch of training records as one post_data array. Success passes back the
        // ranking entries in the reply together with the same histories list that was passed in.
        final String url = API_URL + "/spoz/api/set_spoz_training_records";


        JSONArray jsonArray = new JSONArray();
        // Records whose getHistoryJson returns null are left out of the request but stay in
        // histories, so the list handed back on success can be longer than what was sent.
        for (HistoryData historyData : histories) {
            JSONObject jsonObject = historyData.getHistoryJson(context);
            if (jsonObject != null) {
                jsonArray.put(jsonObject);
            }
        }
        if (MyVariable.deBugMode) Log.d("SHOW_3.14", jsonArray.toString());

        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("post_data", jsonArray.toString())
                .build();

        Request request = new Request.Builder().url(url)
                .post(body)
                .build();
        // Uses the 300-second client, since the whole batch goes in one request body.
        client2.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String responseString = null;
                if (responseBody != null) {
                    responseString = responseBody.string();
                }
                if (MyVariable.deBugMode) Logger.json(responseString);
                if (MyVariable.deBugMode) Log.d("SHOW_3.14", "3.14 \u4e0a\u50b3\uff1a" + responseString);

                final String finalResponseString = responseString;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalResponseString);
                            if (MyVariable.deBugMode) Log.d("3.14 \u6e2c\u8a66jsonObject", jsonObject.toString());
                            int code = jsonObject.getInt("code");
                            switch (code) {
                                case 10000:
                                    //上傳成功
                                    JSONArray array = jsonObject.getJSONArray("data");

                                    // Starts empty so a [[]] reply still yields a non-null list
                                    // for the listener.
                                    ArrayList<RankingDate> rankingDates = new ArrayList<RankingDate>();

                                    Gson gson = new Gson();
                                    // "[[]]" means no ranking data was returned
                                    if (!array.toString().contentEquals("[[]]")) {
                                        // Otherwise each element of data maps onto one
                                        // RankingDate; for example, a data array of two objects
                                        // yields two entries.
                                        rankingDates = gson.fromJson(array.toString(), new TypeToken<ArrayList<RankingDate>>() {
                                        }.getType());
                                    }
                                    // No local table is updated here; histories is passed back
                                    // unchanged for the caller to act on.
                                    listener.onRequestSuccess(rankingDates, histories);
                                    break;

                                default:
                                    //有錯誤就是代表失敗
                                    String message = jsonObject.getString("message");
                                    listener.onRequestFail(message);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Uploads metadata for a batch of raw data records: one JSON object per record, all sent
     * together as post_data on the 300-second client. On code 10000, the whole list is passed to
     * ThirtyAI_RawDataDB.setUpdateList before the listener fires.
     */
    public static void setSpozRawDataList(final Context mContext,
                                          final ArrayList<ThirtyAI_RawData> list,
                                          final OnSpozRawDataListListener listener) {
        String url = API_URL + "/spoz/api/set_spoz_rawdata_list";

        JSONArray jsonArray = new JSONArray();
        for (ThirtyAI_RawData rawData : list) {
            JSONObject jsonObject = new JSONObject();
            try {
                // In community mode, email carries getMemberCode and account carries getAccount.
                // Otherwise email carries getAccount and account is sent as an empty string.
                if (Global.IsCommunity) {
                    jsonObject.put("email", rawData.getMemberCode());
                    jsonObject.put("account", rawData.getAccount());
                } else {
                    jsonObject.put("email", rawData.getAccount());
                    jsonObject.put("account", "");
                }
                jsonObject.put("training_code", rawData.getTrainingCode());
                jsonObject.put("video_code", rawData.getVideoCode());
                jsonObject.put("body_parts", rawData.getBody_parts());

                String fileUrl = "http://" + mContext.getString(R.string.api_hostname) + "/trainingRawData/" + rawData.getFile_name();
                jsonObject.put("rawdata_url", fileUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("post_data", jsonArray.toString())
                .build();
        Request request = new Request.Builder().url(url)
                .post(body)
                .build();
        client2.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String responseString = null;
                if (responseBody != null) {
                    responseString = responseBody.string();
                }
                if (MyVariable.deBugMode) Logger.json(responseString);

                final String finalResponseString = responseString;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalResponseString);
                            int code = jsonObject.getInt("code");
                            if (MyVariable.deBugMode) Log.d("\u6e2c\u8a66jsonObject", jsonObject.toString());
                            switch (code) {
                                case 10000:
                                    // The list is marked only after code 10000, and every record
                                    // in it is marked, including any whose JSON object was only
                                    // partly filled.
                                    new ThirtyAI_RawDataDB(mContext).setUpdateList(list);
                                    listener.onRequestSuccess();
                                    break;
                                default:
                                    //有錯誤就是代表失敗
                                    String message = jsonObject.getString("message");
                                    listener.onRequestFail(message);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Downloads topic areas changed since set_timestamps and writes them to TopicAreaDB and
     * TopicNameDB before notifying. Code 1007 reports null to mean nothing new. The success,
     * no-change and JSON-error paths skip a null listener.
     */
    public static void getTopicAreaListener(final Context mContext, long set_timestamps, final OnGetTopicAreaListener listener) {
        final String url = API_URL + "/spoz/api/get_topic_area";

        // Only set_timestamps is sent, as the decimal text of the long; this endpoint gets no app
        // name field.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("set_timestamps", String.valueOf(set_timestamps))
                .build();
        Request request = new Request.Builder().url(url)
                .post(body)
                .addHeader("Connection", "keep-alive")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String responseString = null;
                if (responseBody != null) {
                    responseString = responseBody.string();
                }
                if (MyVariable.deBugMode) Logger.json(responseString);
                final String finalResponse_string = responseString;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalResponse_string);
                            int code = jsonObject.getInt("code");
                            if (MyVariable.deBugMode) Log.d("SHOW_", jsonObject.toString());

                            switch (code) {
                                case 10000:
                                    JSONArray array = jsonObject.getJSONArray("data");

                                    Gson gson = new Gson();
                                    // net return new list
                                    ArrayList<TopicAreaDate> topicAreaDates = gson.fromJson(array.toString(), new TypeToken<ArrayList<TopicAreaDate>>() {
                                    }.getType());

                                    // Both helpers are opened once, used for the whole loop and
                                    // closed after it, before the listener is told.
                                    TopicAreaDB topicAreaDB = new TopicAreaDB(mContext);
                                    TopicNameDB topicNameDB = new TopicNameDB(mContext);

                                    for (TopicAreaDate data : topicAreaDates) {
                                        topicAreaDB.insertData(data);
                                        // Names and introductions are paired by position, so
                                        // topic_introduction must have at least as many entries as
                                        // topic_name. For example, names [a, b] with introductions
                                        // [x, y] insert (code, a, x) and (code, b, y).
                                        for (int i = 0; i < data.getTopic_name().size(); i++) {
                                            topicNameDB.insertData(data.getTopic_code(),
                                                    data.getTopic_name().get(i),
                                                    data.getTopic_introduction().get(i));
                                        }
                                    }
                                    topicAreaDB.close();
                                    topicNameDB.close();

                                    if (listener != null)
                                        listener.onRequestSuccess(topicAreaDates);

                                    break;

                                //無更新
                                case 1007:
                                    if (listener != null)
                                        listener.onRequestSuccess(null);
                                    break;
                                default:
                                    String message = jsonObject.getString("message");
                                    listener.onRequestFail(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null)
                                listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }



    //30社群
    //設定裝置第幾格綁定誰 和群組資訊
    public interface OnSetBindAndUnbindListener {
        void onRequestSuccess();
        void onNetworkOrServerFailed(String message);
        void onRequestFail(String message);
    }
    /**
     * Uploads the account's local slot-to-device binding table. ThirtyCommunityDB builds the data
     * JSON from its stored pairs for the account, and the reply code alone decides the callback;
     * nothing local changes on success.
     */
    public static void setBindAndUnbind(Context context, String account, final OnSetBindAndUnbindListener listener){
        final ThirtyCommunityDB thirtyCommunityDB = new ThirtyCommunityDB(context);
        String data = thirtyCommunityDB.getAllBlePairJsonArray(thirtyCommunityDB.getAllBlePair(account));
        if(MyVariable.deBugMode) {
            Log.d("SHOW_",data);
        }
        String action = "/spoz/api/set_bind_and_unbind";
        String queryURL = API_URL + action;
        // account is sent exactly as passed and data as JSON array text. This endpoint gets no app
        // name field.
        Request request = new Request.Builder()
                .url(queryURL)
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("account", account)
                        .addFormDataPart("data", data)
                        .build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String body = null;
                if (responseBody != null) {
                    body = responseBody.string();
                }
                if(MyVariable.deBugMode) {
                    Logger.json(body);
                }
                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if(MyVariable.deBugMode) {
                                Log.d("SHOW_", jsonObject.toString());
                            }
                            // Only code 10000 succeeds. Any other code passes on the server
                            // message; a missing message becomes onNetworkOrServerFailed through
                            // the catch.
                            switch (code) {
                                case 10000:
                                    listener.onRequestSuccess();
                                    break;
                                default: {
                                    String message = jsonObject.getString("message");
                                    listener.onRequestFail(message);
                                }
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    //取得裝置第幾格綁定誰 和群組資訊
    public interface OnGetBindAndUnbindListener {
        void onRequestSuccess();
        void onNetworkOrServerFailed(String message);
        void onRequestFail(String message);
    }
    /**
     * Downloads the account's device bindings and merges them into BLECommunityDeviceDB and
     * BLEGroupItemDB. New indexes are added to every local group, changed bind_ble values are
     * pushed to group items, and local devices past the last online index are deleted. An empty
     * reply, [] or [[]], changes nothing.
     */
    public static void getBindAndUnbind(Context mContext, LoginData loginData, final OnGetBindAndUnbindListener listener){
        if(MyVariable.deBugMode) {
            Log.d("SHOW_",loginData.getAccount_Encode());
        }
        String action = "/spoz/api/get_bind_and_unbind";
        String queryURL = API_URL + action;
        Request request = new Request.Builder()
                .url(queryURL)
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("account", loginData.getAccount_Encode())
                        .addFormDataPart("set_timestamps", "")
                        .build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String body = null;
                if (responseBody != null) {
                    body = responseBody.string();
                }
                if(MyVariable.deBugMode) {
                    Logger.json(body);
                }
                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if(MyVariable.deBugMode) {
                                Log.d("測試jsonObject", "BindAndUnbind:" + jsonObject.toString());
                            }
                            switch (code) {
                                case 10000:
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    // Both the empty array and the [[]] form mean no bindings. The
                                    // listener succeeds and no DB helper is opened.
                                    if(jsonArray.length() <= 0) {
                                        listener.onRequestSuccess();
                                        return;
                                    }
                                    if (jsonArray.toString().contentEquals("[[]]")) {
                                        listener.onRequestSuccess();
                                        return;
                                    }
                                    String account = loginData.getAccount_Encode();
                                    BLEGroupNameDB localGroupDB = new BLEGroupNameDB(mContext);
                                    BLEGroupItemDB groupItemDB = new BLEGroupItemDB(mContext);
                                    BLECommunityDeviceDB deviceDataDB = new BLECommunityDeviceDB(mContext);
                                    Type listType = new TypeToken<ArrayList<BLECommunityDeviceData>>() {}.getType();
                                    // Online devices come from the reply and local ones from
                                    // BLECommunityDeviceDB for the same account value; the merge
                                    // below compares them by index.
                                    ArrayList<BLECommunityDeviceData> onlineDataList = new Gson().fromJson(jsonArray.toString(),listType);
                                    ArrayList<BLECommunityDeviceData> localDataList = deviceDataDB.getAllData(account);
                                    int sizeofLocalData = localDataList.size();
                                    int sizeofOnlineData = onlineDataList.size();
                                    // After the loop, indexOfOnlineData holds the index of the
                                    // last online device, and the deletion step starts from it.
                                    // The online list must therefore be ordered by index for the
                                    // deletion range to be right.
                                    int indexOfLocalData, indexOfOnlineData = 0;
                                    // The merge below also runs when the local and online counts
                                    // are equal, so changed bind_ble values reach the local tables.
                                    boolean needInsert = (sizeofLocalData <= sizeofOnlineData);
                                    // needDelete is true only when more devices are stored locally
                                    // than the server returned; for example, 3 local and 2 online.
                                    boolean needDelete = (sizeofLocalData > onlineDataList.size());

                                    // Group names are loaded once. A new device index is added as
                                    // an item to each of these groups.
                                    ArrayList<BLEGroupNameData> localGroupNames = localGroupDB.getDataByAccount(account);
                                    if(localGroupNames.size() >= 0) {
                                        if (needInsert || needDelete) {
                                            for (BLECommunityDeviceData onLineData : onlineDataList) {
                                                // Online indexes are treated as 1-based positions:
                                                // index n maps to localDataList entry n-1. The local
                                                // list must therefore be ordered by index with no
                                                // gaps.
                                                indexOfOnlineData = onLineData.index;
                                                onLineData.setAccount(account);
                                                onLineData.setInitTimestamps();
                                                // An index beyond the local count is a new device.
                                                // For example, with 2 local devices, online index 3
                                                // inserts a group item for index 3 into every local
                                                // group, carrying the online bind_ble.
                                                if (indexOfOnlineData > sizeofLocalData) {
                                                    for (BLEGroupNameData groupName : localGroupNames) {
                                                        // The item returned by getBLEItem serves as a
                                                        // template. Its bind_ble, account, group id and
                                                        // index are overwritten before it is inserted.
                                                        BLEGroupItemData item = groupItemDB.getBLEItem(onLineData.index, groupName.getGroup_id(), account);
                                                        item.setBind_ble(onLineData.getBind_ble());
                                                        item.setAccount(account);
                                                        item.setGroup_id(groupName.getGroup_id());
                                                        item.setIndex(onLineData.getIndex());
                                                        Log.d("20211229", "APi groupItemDB.insertData");
                                                        groupItemDB.insertData(item);
                                                    }
                                                } else {
                                                    // For an existing device, bind_ble is compared with
                                                    // the local entry at position index-1. When it
                                                    // differs, updateDevicesName rewrites the name for
                                                    // that index in the group items.
                                                    indexOfLocalData = indexOfOnlineData - 1;
                                                    BLECommunityDeviceData localData = localDataList.get(indexOfLocalData);
                                                    if (!localData.getBind_ble().contentEquals(onLineData.getBind_ble())) {
                                                        groupItemDB.updateDevicesName(indexOfOnlineData, onLineData.getBind_ble());
                                                        onLineData.setBind_ble(onLineData.bind_ble);
                                                    }
                                                }
                                                // Every online device is written to
                                                // BLECommunityDeviceDB, new or existing, carrying
                                                // the account and timestamps set at the top of the
                                                // loop.
                                                deviceDataDB.insertData(onLineData);
                                            }
                                            if (needDelete) {
                                                // Remove local devices after the last index returned online
                                                for (indexOfLocalData = indexOfOnlineData; indexOfLocalData < sizeofLocalData; ++indexOfLocalData) {
                                                    BLECommunityDeviceData data = localDataList.get(indexOfLocalData);
                                                    deviceDataDB.deleteDeviceData(data.getAccount_Encode(), data.getIndex());
                                                    groupItemDB.deleteGroupItem(data.getIndex());
                                                }
                                            }
                                        }
                                    }
                                    // All three helpers are closed before success is reported.
                                    deviceDataDB.close();
                                    groupItemDB.close();
                                    localGroupDB.close();
                                    listener.onRequestSuccess();
                                    break;
                                default: {
                                    String message = jsonObject.getString("message");
                                    listener.onRequestFail(message);
                                }
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    // 30社群
    public interface OnSetGroupBindListener {
        /**
         * group_id is the id taken from the group record before sending, not a value read from the
         * reply.
         */
        void onRequestSuccess(long group_id);
        void onNetworkOrServerFailed(String message);
        void onRequestFail(String message);
    }

    /**
     * Uploads one group with its device items. Each item becomes an index, member_code and
     * bind_ble entry; the group fields and is_upload 1 are sent alongside. Success returns the
     * group id that was sent.
     */
    public static void setGroupBind(BLEGroupNameData groupNameData, ArrayList<BLEGroupItemData> groupItemDataArrayList, int group_state, final OnSetGroupBindListener listener){

        String action = "/spoz/api/set_group_bind";
        String queryURL = API_URL + action;

        final long group_id = groupNameData.getGroup_id();
        JSONArray jsonArrayItem = new JSONArray();
        for (BLEGroupItemData item : groupItemDataArrayList) {
            JSONObject object = new JSONObject();
            try {
                // index is sent as text. An item whose put throws never reaches jsonArrayItem.put,
                // so it is left out rather than sent half-filled.
                object.put("index", String.valueOf(item.getIndex()));
                object.put("member_code", item.memberCode);
                object.put("bind_ble", item.bind_ble);
                jsonArrayItem.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String data = jsonArrayItem.toString();

        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("account", groupNameData.getAccount_Encode())
                .addFormDataPart("group_id", String.valueOf(groupNameData.getGroup_id()))
                .addFormDataPart("group_name", groupNameData.getGroup_name())
                .addFormDataPart("group_state", String.valueOf(group_state))
                .addFormDataPart("number_people", String.valueOf(groupNameData.getNumber_people()))
                .addFormDataPart("is_upload", "1")
                .addFormDataPart("data", data)
                .build();

        Request request = new Request.Builder()
                .url(queryURL)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String body = null;
                if (responseBody != null) {
                    body = responseBody.string();
                }
                if(MyVariable.deBugMode) {
                    Logger.json(body);
                }
                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            switch (code) {
                                case 10000:
                                    listener.onRequestSuccess(group_id);
                                    break;
                                default: {
                                    // Any code other than 10000 reports onRequestFail with an
                                    // empty message; the server message is not read here.
                                    listener.onRequestFail("");
                                }
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });

    }

    public interface OnGetGroupBindListener {
        /**
         * Both lists are built from the reply, or from local devices when the server has no
         * groups. Nothing is stored here; the caller persists them.
         */
        void onRequestSuccess(ArrayList<BLEGroupNameData> listGroupName, ArrayList<BLEGroupItemData> listGroupItem);
        void onNetworkOrServerFailed(String message);
        void onRequestFail(String message);
    }

    /**
     * Downloads all groups for an account and converts them into group and item records for the
     * caller. The account is sent exactly as passed in.
     */
    public static void getGroupBind(String account, final OnGetGroupBindListener listener){

        String action = "/spoz/api/get_group_bind";
        String queryURL = API_URL + action;

        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("account", account)
                .build();

        Request request = new Request.Builder()
                .url(queryURL)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                listener.onNetworkOrServerFailed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String body = null;
                if (responseBody != null) {
                    body = responseBody.string();
                }

                if(MyVariable.deBugMode) {
                    Logger.json(body);
                }

                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);

                            int code = jsonObject.getInt("code");
                            if(MyVariable.deBugMode) {
                                Log.d("SHOW", "3.20:" + jsonObject.toString());
                            }
                            switch (code) {
                                case 10000:
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    ArrayList<BLEGroupNameData> listGroupName = new ArrayList<>();
                                    ArrayList<BLEGroupItemData> listGroupItem = new ArrayList<>();
                                    // No groups on the server. Unless the account already keeps a
                                    // group here, a single "預設" group is built from
                                    // the local device list, and the current time in seconds is
                                    // used as its group_id. For example, a millis value of
                                    // 1700000000123 gives the id 1700000000. This group is the
                                    // only one marked current, and is left not uploaded, so the
                                    // group page sends it like any other pending group.
                                    if (jsonArray.length() <= 0 || jsonArray.toString().contentEquals("[[]]")) {
                                        // These helpers are opened on MyVariable.NowActivity
                                        // rather than on a passed Context, so a current activity
                                        // must be set when the reply arrives.
                                        BLECommunityDeviceDB deviceDB = new BLECommunityDeviceDB(MyVariable.NowActivity);
                                        BLEGroupNameDB groupNameDB = new BLEGroupNameDB(MyVariable.NowActivity);
                                        // When the account already has a local group, listDevice
                                        // stays empty and the default group is not added, so the
                                        // listener receives two empty lists.
                                        boolean haveGroup = !groupNameDB.getDataByAccount(account).isEmpty();
                                        groupNameDB.close();

                                        ArrayList<BLECommunityDeviceData> listDevice = haveGroup ? new ArrayList<>() : deviceDB.getAllData(account);
                                        deviceDB.close();

                                        long millis = System.currentTimeMillis();
                                        long currentTimeStamps = TimeUnit.MILLISECONDS.toSeconds(millis);

                                        for (BLECommunityDeviceData device: listDevice) {
                                            BLEGroupItemData item = new BLEGroupItemData();
                                            item.setMemberCode("");
                                            item.setBind_ble(device.getBind_ble());
                                            item.setIndex(device.getIndex());
                                            item.setGroup_id(currentTimeStamps); //jsonArray 為空 設為當前時間
                                            item.setAccount(account);
                                            listGroupItem.add(item);
                                        }

                                        BLEGroupNameData group = new BLEGroupNameData();
                                        group.setGroup_name("預設");
                                        group.setNumber_people(0);
                                        group.setAccount(account);
                                        group.setGroup_id(currentTimeStamps); //jsonArray 為空 設為當前時間
                                        group.setIs_upload(0);
                                        group.setIS_CURRENT(1);
                                        if (!haveGroup) listGroupName.add(group);
                                    } else {

                                        // Each server group carries a device array. Every device
                                        // becomes one item tagged with the group's id and this
                                        // account.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject groupJSONObject = jsonArray.getJSONObject(i);
                                            long group_id = groupJSONObject.getLong("group_id");
                                            String group_name = groupJSONObject.getString("group_name");
                                            JSONArray itemJSONArray = groupJSONObject.getJSONArray("device");

                                            int numOfUesrs = 0;
                                            for (int j = 0; j < itemJSONArray.length(); j++) {
                                                BLEGroupItemData item = new BLEGroupItemData();
                                                JSONObject itemJSONObject = itemJSONArray.getJSONObject(j);
                                                // member_code goes through setDecryptMemberCode
                                                // rather than setMemberCode; bind_ble and index are
                                                // stored as read.
                                                item.setDecryptMemberCode(itemJSONObject.getString("member_code"));
                                                item.setBind_ble(itemJSONObject.getString("bind_ble"));
                                                item.setIndex(itemJSONObject.getInt("index"));
                                                item.setGroup_id(group_id);
                                                item.setAccount(account);
                                                // number_people counts only items for which
                                                // haveUserBind is true; for example, three devices
                                                // with two bound users give 2.
                                                if(item.haveUserBind()) {
                                                    numOfUesrs++;
                                                }
                                                listGroupItem.add(item);
                                            }

                                            BLEGroupNameData group = new BLEGroupNameData();
                                            group.setGroup_name(group_name);
                                            group.setNumber_people(numOfUesrs);
                                            group.setAccount(account);
                                            group.setGroup_id(group_id);
                                            // Groups from the server are marked uploaded and not
                                            // current, so none of them is selected here.
                                            group.setIs_upload(1); //API取回來 is_upload為1
                                            group.setIS_CURRENT(0);
                                            listGroupName.add(group);
                                        }
                                    }
                                    listener.onRequestSuccess(listGroupName ,listGroupItem);
                                    break;
                                default: {
                                    // As in setGroupBind, other codes report an empty failure
                                    // message.
                                    listener.onRequestFail("");
                                }
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    public interface OnSetAreaWorkoutRecordListener {
        void onRequestSuccess(String video_code, String rank, String in_ranking);

        void onNetworkOrServerFailed(String message);

        void onRequestFail(String message);
    }

    /**
     * Uploads one workout for an area member. The member's getMemberCode_Encode value is the email
     * field and every measurement goes as text. On success, the record is stored locally as
     * uploaded before the rank fields are passed on.
     */
    public static void setAreaWorkoutRecord(final Context mContext, final HistoryData historyData, final OnSetAreaWorkoutRecordListener listener) {
        String action = "/spoz/api/set_workouts_records";
        String queryURL = API_URL + action;
        MemberDataDB memberDataDB = new MemberDataDB(mContext);
        // The member is looked up by the record's member id, so the record must belong to a member
        // present in MemberDataDB.
        String memberCodeBase64 = memberDataDB.getMember(historyData.getMemberId()).getMemberCode_Encode();
        if(MyVariable.deBugMode){Log.d("測試 setWorkoutRecord", "0408 memberCode=" + memberCodeBase64);}
        if(MyVariable.deBugMode){Log.d("測試 setWorkoutRecord", "0408 training_code=" + historyData.getTrainingCode());}
        if(MyVariable.deBugMode){Log.d("測試 setWorkoutRecord", "memberCodeBase64=" + memberCodeBase64);}
        if(MyVariable.deBugMode){Log.d("測試 setWorkoutRecord", "0408 add_time=" + HistoryData.DATE_TIME_FORMAT.format(Calendar.getInstance().getTime()));}

        if(MyVariable.deBugMode){Log.d("測試 setWorkoutRecord", "0408 is_individual=" + historyData.getIsIndividual());}
        if(MyVariable.deBugMode){Log.w("setWorkoutRecord-2", historyData.getAvgGsensor().get(0).toString());}
        // add_time is the moment this request is built; the workout's own times travel in
        // start_time and end_time. Each sensor list is sent only when it holds exactly one
        // element; for example, a max gyroscope list of size 0 or 2 sends an empty string.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("email", memberCodeBase64)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("training_code", "" + historyData.getTrainingCode())
                .addFormDataPart("video_code", "" + historyData.getVideoCode())
                .addFormDataPart("difficulty", String.valueOf(historyData.getRating()))
                .addFormDataPart("duration", "" + historyData.getDuration())
                .addFormDataPart("correct", "" + historyData.getCorrect())
                .addFormDataPart("calories", "" + historyData.getCalories())
                .addFormDataPart("score", "" + historyData.getScore())
                .addFormDataPart("result_score", "" + historyData.getResultScore())
                .addFormDataPart("start_time", "" + historyData.getStartTime())
                .addFormDataPart("end_time","" + historyData.getEndTime())
                .addFormDataPart("add_time", HistoryData.DATE_TIME_FORMAT
                        .format(Calendar.getInstance().getTime()))
                .addFormDataPart("is_individual", "" + historyData.getIsIndividual())
                .addFormDataPart("max_gyroscope", ((historyData.getMaxGyroscope().size() == 1) ? historyData.getMaxGyroscope().get(0).toString() : ""))
                .addFormDataPart("max_gsensor", ((historyData.getMaxGsensor().size() == 1 ) ? historyData.getMaxGsensor().get(0).toString() : ""))
                .addFormDataPart("avg_gyroscope", ((historyData.getAvgGyroscope().size() == 1) ? historyData.getAvgGyroscope().get(0).toString() : ""))
                .addFormDataPart("avg_gsensor", ((historyData.getAvgGsensor().size() == 1) ? historyData.getAvgGsensor().get(0).toString() : ""))
                .addFormDataPart("body_parts", "" + historyData.getBody_parts())
                .build();
        if(MyVariable.deBugMode){Log.d("測試", "0408 robin historyData=" + historyData.toString());}
        Request request = new Request.Builder()
                .url(queryURL)
                .post(body)
                .build();

        // Sent on the 30-second client. Nothing is stored until the reply reports 10000.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String body = null;
                if (responseBody != null) {
                    body = responseBody.string();
                }
                if(MyVariable.deBugMode){Logger.json(body);}
                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if(MyVariable.deBugMode){Log.d("測試jsonObject", jsonObject.toString());}
                            switch (code) {
                                case 10000:
                                    // The record is stored only after code 10000, with its upload
                                    // flag set first. In IsCommunity30 mode it goes through
                                    // insertDataThirty, otherwise through insertData.
                                    HistoryDataDB historyDataDB = new HistoryDataDB(mContext);
                                    historyData.setUpload(true);
                                    if(Global.IsCommunity30) {
                                        historyDataDB.insertDataThirty(historyData);
                                    }else{
                                        historyDataDB.insertData(historyData);
                                    }
                                    // data is read after the insert. A success reply without data
                                    // therefore leaves the record stored as uploaded while the
                                    // listener sees onNetworkOrServerFailed.
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    JSONObject Obj = jsonArray.getJSONObject(0);
                                    String video_code = Obj.getString("video_code");
                                    String rank = Obj.getString("rank");
                                    String in_ranking = Obj.getString("in_ranking");
                                    listener.onRequestSuccess(video_code, rank, in_ranking);
                                    break;
                                default: {
                                    String message = jsonObject.getString("message");
                                    listener.onRequestFail(message);
                                }
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    public interface OnGetSystemTimeListener {
        /**
         * onCheckOK fires only when the phone clock is close enough to the server's. An
         * out-of-range clock triggers none of these three methods.
         */
        void onCheckOK();

        void onNetworkOrServerFailed(String msg);

        void onRequestFail(String msg);
    }

    public interface OnSetFavouriteListener {
        /**
         * From setFavourite, isSuccess is always true when this fires; a failed local update still
         * reports true.
         */
        void onRequestSuccess(Boolean isSuccess);

        void onRequestFail(String msg);

        void onNetworkOrServerFailed(String msg);
    }

    //===========================================setWorkoutRecord===================================================
    public static void setWorkoutRecord(final Context mContext, final HistoryData playData, final OnSetWorkoutRecordListener listener) {
        // Individual-mode counterpart of setAreaWorkoutRecord: same endpoint and fields, but the
        // email is the member's getAccount_Encode value, and the record is stored through
        // insertData in every mode.
        final String url = API_URL + "/spoz/api/set_workouts_records";
        final MemberDataDB memberDataDB = new MemberDataDB(mContext);
        // The member is found by the record's member id, so that member must exist in MemberDataDB
        // before this call.
        String email = memberDataDB.getMember(playData.getMemberId()).getAccount_Encode();
        if (MyVariable.deBugMode)
            Log.d("測試 setWorkoutRecord", "email=" + email);
        if (MyVariable.deBugMode)
            Log.d("測試 setWorkoutRecord", "emailBase64=" + email);
        if (MyVariable.deBugMode)
            Log.w("setWorkoutRecord-1", playData.getAvgGsensor().get(0).toString());

        RequestBody requestBody;

        // Same multipart layout as setAreaWorkoutRecord. Sensor lists are sent only when they hold
        // exactly one element, and add_time is the build time of the request.
        requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("email", email)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("training_code", playData.getTrainingCode() + "")
                .addFormDataPart("video_code", playData.getVideoCode() + "")
                .addFormDataPart("difficulty", String.valueOf(playData.getRating()))
                .addFormDataPart("duration", playData.getDuration() + "")
                .addFormDataPart("correct", playData.getCorrect() + "")
                .addFormDataPart("calories", playData.getCalories() + "")
                .addFormDataPart("score", playData.getScore() + "")
                .addFormDataPart("result_score", playData.getResultScore() + "")
                .addFormDataPart("start_time", playData.getStartTime() + "")
                .addFormDataPart("end_time", playData.getEndTime() + "")
                .addFormDataPart("add_time", HistoryData.DATE_TIME_FORMAT.format(Calendar.getInstance().getTime()))
                .addFormDataPart("is_individual", playData.getIsIndividual() + "")
                .addFormDataPart("max_gyroscope", playData.getMaxGyroscope().size() == 1 ? playData.getMaxGyroscope().get(0).toString() : "")
                .addFormDataPart("max_gsensor", playData.getMaxGsensor().size() == 1 ? playData.getMaxGsensor().get(0).toString() : "")
                .addFormDataPart("avg_gyroscope", playData.getAvgGyroscope().size() == 1 ? playData.getAvgGyroscope().get(0).toString() : "")
                .addFormDataPart("avg_gsensor", playData.getAvgGsensor().size() == 1 ? playData.getAvgGsensor().get(0).toString() : "")
                .addFormDataPart("body_parts", playData.getBody_parts() + "")
                .build();
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(requestBody);
        final Request request = builder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                String bodyString = null;
                if (body != null)
                    bodyString = body.string();
                if (MyVariable.deBugMode)
                    Logger.json(bodyString);
                final String finalBody = bodyString;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if (MyVariable.deBugMode)
                                Log.d("測試jsonObject", jsonObject.toString());
                            if (code != 10000) {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            } else {
                                //更新資料庫
                                HistoryDataDB historyDataDB = new HistoryDataDB(mContext);
                                // The upload flag is set before insertData, so the stored copy is
                                // already marked uploaded. This happens before data is read, so a
                                // reply without data still stores the record.
                                playData.setUpload(true);
                                historyDataDB.insertData(playData);

                                JSONArray data = jsonObject.getJSONArray("data");
                                JSONObject jsonObject1 = data.getJSONObject(0);
                                listener.onRequestSuccess(jsonObject1.getString("video_code"),
                                        jsonObject1.getString("rank"),
                                        jsonObject1.getString("in_ranking"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    public interface OnSetWorkoutRecordListener {
        void onRequestSuccess(String videoCode, String rank, String inRanking);

        void onRequestFail(String msg);

        void onNetworkOrServerFailed(String msg);
    }

    //===========================================getAreaWorkoutRecord===================================================
    public static void getAreaWorkoutRecord(Context mContext, String memberCode, final OnGetAreaWorkoutRecordListener listener) {
        // Downloads all workout records for a member code, newest training code first. A null
        // memberCode falls back to the current member's getMemberCode_Encode value.
        final String url = API_URL + "/spoz/api/get_workouts_records";

        final MemberDataDB memberDataDB = new MemberDataDB(mContext);
        if (memberCode==null)
            memberCode = memberDataDB.getCurrentMember().getMemberCode_Encode();
        memberDataDB.close();
        // Used only by the debug logs. The request sends an empty last_time, so the full history
        // is requested every time.
        final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        if (MyVariable.deBugMode) {
            Log.d("測試 in getWorkoutRecord", "url=" + url);
            Log.d("測試 in getWorkoutRecord", "memberCode=" + memberCode);
            Log.d("測試 in getWorkoutRecord", "app_name=" + "spoz");
            Log.d("測試 in getWorkoutRecord", "memberCodeBase64=" + memberCode);
            Log.d("測試 in getWorkoutRecord", "DATE_TIME_FORMAT=" + DATE_TIME_FORMAT.format(Calendar.getInstance().getTime()));
        }
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("email",memberCode)
                .addFormDataPart("last_time", "")
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        final String finalMemberCode = memberCode;
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                String bodyString = null;
                if (body != null)
                    bodyString = body.string();
                if (MyVariable.deBugMode)
                    Logger.json(bodyString);
                final String finalBody = bodyString;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if (code != 10000) {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            } else {
                                JSONArray data = jsonObject.getJSONArray("data");
                                if (MyVariable.deBugMode)
                                    Log.d("測試下載鍛鍊紀錄", data.toString());
                                Gson gson = new Gson();
                                ArrayList<HistoryData> historyList = gson.fromJson(data.toString(), new TypeToken<ArrayList<HistoryData>>() {
                                }.getType());
                                // An empty list returns without calling the listener, so callers
                                // get no callback at all when the member has no records.
                                if (historyList.size() <= 0) return;

                                // newest training code first
                                Collections.sort(historyList, new Comparator<HistoryData>() {
                                    @Override
                                    public int compare(HistoryData o1, HistoryData o2) {
                                        // Larger training codes sort first. For example, codes 3,
                                        // 9 and 5 sort to 9, 5, 3, and equal codes compare as 0.
                                        if (o1.getTrainingCode() < o2.getTrainingCode()) {
                                            return 1;
                                        } else if (o1.getTrainingCode() == o2.getTrainingCode()) {
                                            return 0;
                                        } else {
                                            return -1;
                                        }
                                    }
                                });
                                // The member code actually sent, including the fallback value, is
                                // handed back with the list.
                                listener.onRequestSuccess(historyList, finalMemberCode);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    public interface OnGetAreaWorkoutRecordListener {
        void onRequestSuccess(ArrayList<HistoryData> dataList, String memberCode);

        void onRequestFail(String msg);

        void onNetworkOrServerFailed(String msg);
    }


    //===========================================getWorkoutRecord===================================================
    public static void getWorkoutRecord(Context mContext, final OnGetWorkoutRecordListener listener) {
        // Downloads the current member's workout records. In community mode the member is
        // identified by getMemberCode_Encode, otherwise by getAccount_Encode.
        final String url = API_URL + "/spoz/api/get_workouts_records";

        final MemberDataDB memberDataDB = new MemberDataDB(mContext);
        String email;
        if (Global.IsCommunity){
            email = memberDataDB.getCurrentMember().getMemberCode_Encode();
        } else {
            email = memberDataDB.getCurrentMember().getAccount_Encode();
        }
        final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        if (MyVariable.deBugMode) {
            Log.d("測試 in getWorkoutRecord", "url=" + url);
            Log.d("測試 in getWorkoutRecord", "email=" + email);
            Log.d("測試 in getWorkoutRecord", "app_name=" + "spoz");
            Log.d("測試 in getWorkoutRecord", "emailBase64=" + email);
            Log.d("測試 in getWorkoutRecord", "DATE_TIME_FORMAT=" + DATE_TIME_FORMAT.format(Calendar.getInstance().getTime()));
        }
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("email", email)
                .addFormDataPart("last_time", "")
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        final String finalEmail = email;
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                String bodyString = null;
                if (body != null)
                    bodyString = body.string();
                if (MyVariable.deBugMode)
                    Logger.json(bodyString);
                final String finalBody = bodyString;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if (code != 10000) {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            } else {
                                JSONArray data = jsonObject.getJSONArray("data");
                                if (MyVariable.deBugMode)
                                    Log.d("測試個人版下載鍛鍊紀錄", data.toString());
                                Gson gson = new Gson();
                                // Unlike getAreaWorkoutRecord, an empty list is still delivered to
                                // the listener.
                                ArrayList<HistoryData> historyList = gson.fromJson(data.toString(), new TypeToken<ArrayList<HistoryData>>() {
                                }.getType());

                                // Sorted with larger training codes first; for example, 3, 9 and 5
                                // become 9, 5, 3.
                                Collections.sort(historyList, new Comparator<HistoryData>() {
                                    @Override
                                    public int compare(HistoryData o1, HistoryData o2) {
                                        if (o1.getTrainingCode() < o2.getTrainingCode()) {
                                            return 1;
                                        } else if (o1.getTrainingCode() >= o2.getTrainingCode()) {
                                            return -1;
                                        } else {
                                            return 0;
                                        }
                                    }
                                });
                                // The identity sent is returned with the list, so the caller knows
                                // whose records these are.
                                listener.onRequestSuccess(historyList, finalEmail);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    public interface OnGetWorkoutRecordListener {
        void onRequestSuccess(ArrayList<HistoryData> dataList, String email);

        void onRequestFail(String msg);

        void onNetworkOrServerFailed(String msg);
    }

    //===========================================getSystemTime===================================================
    public static void getSystemTime(final Context mContext, final OnGetSystemTimeListener listener) {
        // Checks the phone clock against the server with a GET to get_systime. The reply's systime
        // is compared with TimeUtils.getTimeStamp through TimeUtils.getDistance.
        final String url = API_URL + "/spoz/api/get_systime";
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                String bodyString = null;
                if (body != null)
                    bodyString = body.string();
                if (MyVariable.deBugMode)
                    Logger.json(bodyString);
                final String finalBody = bodyString;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if (code != 10000) {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            } else {
                                JSONArray data = jsonObject.getJSONArray("data");
                                JSONObject dataObject = data.getJSONObject(0);
                                // Only data[0].systime is used, and it must be readable as a long
                                // or the reply counts as a network or server failure.
                                long systemTimestamp = dataObject.getLong("systime");
                                long phoneTimestamp = TimeUtils.getTimeStamp();
                                if (MyVariable.deBugMode)
                                    Log.d("測試1227", "systemTimestamp=" + systemTimestamp+" phoneTimestamp="+phoneTimestamp);
                                // the phone clock passes only when close enough to the server time
                                long distance = TimeUtils.getDistance(systemTimestamp, phoneTimestamp);
                                // A distance of 30 or less stores the phone timestamp through
                                // Config and calls onCheckOK. A distance of 31 or more calls no
                                // listener method at all.
                                if (distance <= 30) {
                                    Config.getInstance(mContext).setPREFERENCES_MILLISECONDS(phoneTimestamp);
                                    listener.onCheckOK();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    //===========================================setFavourite===================================================
    public static void setFavourite(final Context mContext, final FavouriteData favouriteData, final OnSetFavouriteListener listener) {
        // Sends one favourite add or delete for the logged-in account and mirrors it locally on
        // success: add marks the matching row uploaded, any other value deletes the row.
        final String url = API_URL + "/spoz/api/set_video_favourite";
        final LoginDataDB loginDataDB = new LoginDataDB(mContext);
        // The account comes from LoginDataDB, not from the current member. The same value is the
        // email field and the key in the local where clauses.
        final String account = loginDataDB.getData().getAccount_Encode();
        if (MyVariable.deBugMode) Log.d("測試 getFavourite", "account=" + account);
        if (MyVariable.deBugMode) Log.d("測試 getFavourite", "加密後 account=" + account);
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("email", account)
                .addFormDataPart("video_code", favouriteData.getVideoCode() + "")
                .addFormDataPart("add_time", favouriteData.getAddTime())
                .addFormDataPart("add_or_del", favouriteData.getAddOrDel())
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                String bodyString = null;
                if (body != null)
                    bodyString = body.string();
                if (MyVariable.deBugMode)
                    Logger.d(bodyString);
                final String finalBody = bodyString;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if (code != 10000) {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            } else {
                                FavoriteDataDB favoriteDataDB = new FavoriteDataDB(mContext);
                                String videoCode = String.valueOf(favouriteData.getVideoCode());
                                // Only the exact string add counts as adding. For example, del, or
                                // any other value, deletes the row for this account and video
                                // code.
                                if (favouriteData.getAddOrDel().equals("add")) {
                                    if (favoriteDataDB.setIsUpload(favouriteData,
                                            "account = ? AND video_code = ?",
                                            new String[]{account, String.valueOf(videoCode)})) {
                                        if (MyVariable.deBugMode)
                                            Log.d("測試", "VideoCode" + favouriteData.getVideoCode() + " 更新成功");
                                    } else if (MyVariable.deBugMode)
                                        Log.d("測試", "VideoCode" + favouriteData.getVideoCode() + " 更新 失敗");
                                } else {
                                    if (favoriteDataDB.deleteWhere("account=? AND video_code=?", new String[]{account, videoCode})) {
                                        if (MyVariable.deBugMode)
                                            Log.d("測試", "VideoCode" + favouriteData.getVideoCode() + " setFavourite favoriteDataDB 刪除成功");
                                    } else {
                                        if (MyVariable.deBugMode)
                                            Log.d("測試", "VideoCode" + favouriteData.getVideoCode() + " setFavourite favoriteDataDB 刪除失敗");
                                    }
                                }
                                // Success is reported even when the local update or delete matched
                                // no row; that outcome shows only in the debug logs.
                                listener.onRequestSuccess(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }


    /**
     * Replaces the current member's synced favourites with the server list. When that list is
     * non-empty, rows with ins_upload 1 are deleted first; then each favourite whose video exists
     * in VideoDataDB is reinserted with locally computed calories.
     */
    public static void getFavourite(final Context mContext, final OnGetFavouriteListener listener) {
        String url = API_URL + "/spoz/api/get_video_favourite";
        MemberDataDB memberDataDB = new MemberDataDB(mContext);
        // Uses the current member from MemberDataDB, while setFavourite uses the login row; both
        // go through getAccount_Encode.
        final String account = memberDataDB.getCurrentMember().getAccount_Encode();
        if (MyVariable.deBugMode) {
            Log.d("測試 getFavourite", "account=" + account);
        }
        if (MyVariable.deBugMode) {
            Log.d("測試 getFavourite", "加密後 account=" + account);
        }

        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("email", account)
                .addFormDataPart("app_name", "spoz")
                .build();

        //Post
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                final String body;
                if (responseBody != null) {
                    body = responseBody.string();
                } else {
                    body = null;
                }
                if (MyVariable.deBugMode) Logger.json(body);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int code = jsonObject.getInt("code");
                            if (code != 10000) {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            } else {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if (MyVariable.deBugMode)
                                    Log.d("測試getFav10000", jsonArray.toString());
                                Gson gson = new Gson();
                                ArrayList<FavouriteData> datas = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<FavouriteData>>() {
                                }.getType());

                                // The deletion runs only when the server list is non-empty, so an
                                // empty reply keeps every local favourite.
                                if (datas.size() > 0) {
                                    //刪除原本上傳到伺服器的我的最愛
                                    boolean hasDelete = new FavoriteDataDB(mContext).deleteWhere("account=? AND ins_upload=?", new String[]{account, "1"});
                                    if (MyVariable.deBugMode)
                                        Log.d("測試getFav10000", hasDelete ? "刪除已上傳雲端的我的最愛成功！" : "刪除已上傳雲端的我的最愛失敗!");
                                }
                                for (int i = 0; i < datas.size(); i++) {
                                    FavouriteData favouriteData = datas.get(i);
                                    int videoCode = favouriteData.getVideoCode();

                                    VideoDataDB videoDataDB = new VideoDataDB(mContext);
                                    // A favourite whose video is not in VideoDataDB is not
                                    // reinserted. If it had been synced before, its old row was
                                    // deleted above, so it disappears locally.
                                    ArrayList<VideoData> videoDatas = videoDataDB.getDatasWhere("video_code=?", new String[]{String.valueOf(videoCode)});
                                    if (videoDatas.size() != 0) {

                                        VideoData videoData = videoDatas.get(0);

                                        MemberDataDB memberDataDB = new MemberDataDB(mContext);
                                        float weight = memberDataDB.getCurrentMember().getWeight();
                                        memberDataDB.close();

                                        int difficulty = videoData.getDifficulty();
                                        // difficulty / 2 is integer division done before the float
                                        // conversion, so difficulties 4 and 5 both give 2.0.
                                        float evaluated_prob = difficulty / 2;

                                        // MET estimate from difficulty; calories = weight * MET * seconds / 3600
                                        double simulated_met = (evaluated_prob - 1.0F) * 0.25 / 0.5 + 3.0;
                                        float time = videoData.getVideoTime();
                                        // Worked example: difficulty 5 gives 2.0 and a MET of 3.5.
                                        // With weight 60 and a video time of 600, the calories are
                                        // 60 × 3.5 × 600 / 3600 = 35, stored through
                                        // getScaleToString with scale 2.
                                        float calories = (float) (weight * simulated_met * time / 3600.0);

                                        FavoriteDataDB favoriteDataDB = new FavoriteDataDB(mContext);
                                        // Favourite codes are the current timestamp plus the loop
                                        // index, so entries inserted in one batch get distinct
                                        // codes.
                                        favouriteData.setFavouriteCode(TimeUtils.getTimeStamp() + i);
                                        favouriteData.setAccount(account);
                                        favouriteData.setCalories(BaseUtils.getScaleToString(calories, 2));
                                        favouriteData.setAddOrDel("add");
                                        // Rows are stored as added with ins_upload 1, so the next
                                        // sync deletes and reinserts them like every other server
                                        // copy.
                                        favouriteData.setInsUpload(1);


                                        favoriteDataDB.insertData(favouriteData);
                                    }

                                }

                                listener.onRequestSuccess(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    public interface OnGetFavouriteListener {
        void onRequestSuccess(Boolean isSuccess);

        void onRequestFail(String errMsg);

        void onNetworkOrServerFailed(String errMsg);
    }

    /**
     * Area version of setFavourite: the same local handling, but the account goes in an account
     * field to set_area_video_favourite.
     */
    public static void setAreaFavourite(final Context mContext, final FavouriteData data, final OnSetAreaFavouriteListener listener) {
        String url = API_URL + "/spoz/api/set_area_video_favourite";
        LoginDataDB loginDataDB = new LoginDataDB(mContext);
        final String account = loginDataDB.getData().getAccount_Encode();
        if (MyVariable.deBugMode)
            Log.d("測試 getAreaFavourite", "account=" + account);
        if (MyVariable.deBugMode) {
            Log.d("測試 getAreaFavourite", "加密後 account=" + account);
        }

        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("account", account)
                .addFormDataPart("video_code", "" + data.getVideoCode())
                .addFormDataPart("add_time", data.getAddTime())
                .addFormDataPart("add_or_del", data.getAddOrDel())
                .build();

        //Post
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                final String body;
                if (responseBody != null) {
                    body = responseBody.string();
                } else {
                    body = null;
                }
                if (MyVariable.deBugMode) Logger.d(body);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int code = jsonObject.getInt("code");
                            if (code != 10000) {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            } else {
                                FavoriteDataDB favoriteDataDB = new FavoriteDataDB(mContext);
                                String existAdd = String.valueOf(data.getVideoCode());
                                if (data.getAddOrDel().equals("add")) {
                                    // Same rule as setFavourite: only add updates the row's upload
                                    // state; every other value deletes the local row for this
                                    // account and video code.
                                    boolean isUpdate = favoriteDataDB.setIsUpload(data, "account = ? AND video_code = ?", new String[]{account, String.valueOf(existAdd)});
                                    if (isUpdate) {
                                        if (MyVariable.deBugMode)
                                            Log.d("測試", "VideoCode" + data.getVideoCode() + " 更新成功");
                                    } else {
                                        if (MyVariable.deBugMode)
                                            Log.d("測試", "VideoCode" + data.getVideoCode() + " 更新 失敗");
                                    }
                                } else {
                                    boolean hasDelete = favoriteDataDB.deleteWhere("account=? AND video_code=?", new String[]{account, existAdd});
                                    if (hasDelete) {
                                        if (MyVariable.deBugMode)
                                            Log.d("測試", "VideoCode" + data.getVideoCode() + " setFavourite favoriteDataDB 刪除成功");
                                    } else {
                                        if (MyVariable.deBugMode)
                                            Log.d("測試", "VideoCode" + data.getVideoCode() + " setFavourite favoriteDataDB 刪除失敗");
                                    }
                                }

                                // As in setFavourite, success is reported whatever the local
                                // update or delete returned.
                                listener.onRequestSuccess(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    public interface OnSetAreaFavouriteListener {
        void onRequestSuccess(Boolean isSuccess);

        void onRequestFail(String errMsg);

        void onNetworkOrServerFailed(String errMsg);
    }

    /**
     * Area version of getFavourite: the same replace-and-recompute flow on
     * get_area_video_favourite. One FavoriteDataDB is reused for the delete and all inserts and
     * closed at the end.
     */
    public static void getAreaFavourite(final Context mContext, final OnGetAreaFavouriteListener listener) {
        String url = API_URL + "/spoz/api/get_area_video_favourite";
        MemberDataDB memberDataDB = new MemberDataDB(mContext);
        final String account = memberDataDB.getCurrentMember().getAccount_Encode();
        if (MyVariable.deBugMode)
            Log.d("測試 getAreaFavourite", "account=" + account);
        if (MyVariable.deBugMode) {
            Log.d("測試 getAreaFavourite", "加密後 account=" + account);
        }

        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("account", account)
                .addFormDataPart("app_name", "spoz")
                .build();

        //Post
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                final String body;
                if (responseBody != null) {
                    body = responseBody.string();
                } else {
                    body = null;
                }
                if (MyVariable.deBugMode) Logger.json(body);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int code = jsonObject.getInt("code");
                            if (code != 10000) {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            } else {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if (MyVariable.deBugMode)
                                    Log.d("測試getFav10000", jsonArray.toString());
                                Gson gson = new Gson();
                                ArrayList<FavouriteData> datas = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<FavouriteData>>() {
                                }.getType());

                                FavoriteDataDB favoriteDataDB = new FavoriteDataDB(mContext);
                                if (datas.size() > 0) {
                                    //刪除原本上傳到伺服器的我的最愛
                                    boolean hasDelete = favoriteDataDB.deleteWhere("account=? AND ins_upload=?", new String[]{account, "1"});
                                    if (MyVariable.deBugMode)
                                        Log.d("測試getFav10000", hasDelete ? "刪除已上傳雲端的我的最愛成功！" : "刪除已上傳雲端的我的最愛失敗!");
                                }
                                for (int i = 0; i < datas.size(); i++) {
                                    FavouriteData favouriteData = datas.get(i);
                                    int videoCode = favouriteData.getVideoCode();

                                    VideoDataDB videoDataDB = new VideoDataDB(mContext);
                                    ArrayList<VideoData> videoDatas = videoDataDB.getDatasWhere("video_code=?", new String[]{String.valueOf(videoCode)});
                                    if (videoDatas.size() != 0) {

                                        VideoData videoData = videoDatas.get(0);

                                        MemberDataDB memberDataDB = new MemberDataDB(mContext);
                                        float weight = memberDataDB.getCurrentMember().getWeight();
                                        memberDataDB.close();

                                        int difficulty = videoData.getDifficulty();
                                        // Same integer division as getFavourite: difficulty 3
                                        // gives 1.0 and a MET of 3.0.
                                        float evaluated_prob = difficulty / 2;

                                        // MET estimate from difficulty; calories = weight * MET * seconds / 3600
                                        double simulated_met = (evaluated_prob - 1.0F) * 0.25 / 0.5 + 3.0;
                                        float time = videoData.getVideoTime();
                                        // Example: weight 50, a MET of 3.0 and a 1200-second video
                                        // give 50 × 3.0 × 1200 / 3600 = 50 calories.
                                        float calories = (float) (weight * simulated_met * time / 3600.0);
                                        favouriteData.setFavouriteCode(TimeUtils.getTimeStamp() + i);
                                        favouriteData.setAccount(account);
                                        favouriteData.setCalories(BaseUtils.getScaleToString(calories, 2));
                                        favouriteData.setAddOrDel("add");
                                        favouriteData.setInsUpload(1);

                                        favoriteDataDB.insertData(favouriteData);
                                    }

                                }
                                favoriteDataDB.close();

                                listener.onRequestSuccess(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    public interface OnGetAreaFavouriteListener {
        void onRequestSuccess(Boolean isSuccess);

        void onRequestFail(String errMsg);

        void onNetworkOrServerFailed(String errMsg);
    }

    public interface OnUpdateReport {
        /**
         * isFail is true only when the request fails with an IOException. Any HTTP response, error
         * statuses included, reports false.
         */
        void onUpdateReport(boolean isFail);
    }
    /**
     * Sends a file as one multipart part named crash_report, under the file's own name. The reply
     * body is not read.
     */
    public static void updateCrashReport(File file, final OnUpdateReport listener) {

        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("crash_report", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();
        Request request = new Request.Builder()
                .url("your server url")//創建Request 物件，設置第一個請求參數(URL)
                .post(body)
                .build();

        //new call
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUpdateReport(true);
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUpdateReport(false);
                    }
                });
            }
          });
        }


    public interface OnGetIncomeTypeDetailListener {
        void onRequestSuccess();

        void onRequestFail(String errMsg);

        void onNetworkOrServerFailed(String errMsg);
    }

    /**
     * Fills the income type table once. If IncomeTypeDetailDataDB already returns sports data, the
     * reply is discarded; otherwise every entry is inserted in one call.
     */
    public static void getIncomeTypeDetail(final Context mContext, final OnGetIncomeTypeDetailListener listener) {
        String url = API_URL + "/spoz/api/get_score_type";

        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .build();

        Request request = new Request.Builder()
                .url(url)//創建Request 物件，設置第一個請求參數(URL)
                .post(body)
                .build();

        //new call
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //回傳為response
                ResponseBody responseBody = response.body();//取得回應內容
                final String body;
                if (responseBody != null) {
                    body = responseBody.string();
                } else {
                    body = null;
                }
                if (MyVariable.deBugMode) Logger.d(body);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int code = jsonObject.getInt("code");

                            if (code != 10000) {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            } else {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                Gson gson = new Gson();
                                ArrayList<IncomeTypeDetailData> datas = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<IncomeTypeDetailData>>() {
                                }.getType());
                                IncomeTypeDetailDataDB db = new IncomeTypeDetailDataDB(mContext);
                                // A non-null getSports result skips the insert and reports
                                // success.
                                if (db.getSports() != null) {
                                    db.close();
                                    listener.onRequestSuccess();
                                } else {
                                    // A false result from insertMultipleData becomes onRequestFail
                                    // with a fixed message. The helper is closed on each branch.
                                    if (db.insertMultipleData(datas)) {
                                        db.close();
                                        if (MyVariable.deBugMode) Log.d("1210", "新增成功");
                                        listener.onRequestSuccess();
                                    } else {
                                        db.close();
                                        if (MyVariable.deBugMode) Log.d("1210", "新增失敗");
                                        listener.onRequestFail("新增失敗");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    public interface OnGetIncomeListener {
        void onRequestSuccess();

        void onRequestFail(String errMsg);

        void onNetworkOrServerFailed(String errMsg);
    }

    /**
     * Downloads the income summary for the member's getAccount_Encode value, replaces the stored
     * MemberIncome row and updates the member's total income.
     */
    public static void getIncome(final Context mContext, final MemberData memberData, final OnGetIncomeListener listener) {
        String url = API_URL + "/spoz/api/get_action_score";

        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("email", memberData.getAccount_Encode())
                .build();

        Request request = new Request.Builder()
                .url(url)//創建Request 物件，設置第一個請求參數(URL)
                .post(body)
                .build();

        //new call
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //回傳為response
                ResponseBody responseBody = response.body();//取得回應內容
                final String body;
                if (responseBody != null) {
                    body = responseBody.string();
                } else {
                    body = null;
                }
                if (MyVariable.deBugMode) Logger.d(body);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int code = jsonObject.getInt("code");
                            if (MyVariable.deBugMode)
                                Log.d("1210積分", "jsonObject=" + jsonObject.toString());
                            if (code != 10000) {
                                String message = jsonObject.getString("message");
                                if (MyVariable.deBugMode)
                                    Log.d("1210積分", "新增失敗 message=" + message);
                                listener.onRequestFail(message);
                            } else {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                JSONObject json = new JSONObject(jsonArray.get(0).toString());
                                MemberDataDB db = new MemberDataDB(mContext);
                                Gson gson = new Gson();
                                MemberIncome income = gson.fromJson(json.toString(), MemberIncome.class);
                                MemberIncomeDataDB incomeDataDB = new MemberIncomeDataDB(mContext);
                                // deleteAll before the insert keeps at most one income row, the
                                // latest one from the server.
                                incomeDataDB.deleteAll();
                                incomeDataDB.insertData(income);

                                String subtotal = json.getString("subtotal");
                                // A JSON null subtotal reads back as the string null through
                                // getString and is replaced by 0. For example, null gives 0.0 and
                                // 12.5 gives 12.5.
                                if (subtotal.contentEquals("null")) {
                                    subtotal = "0";
                                }

                                memberData.setTotalIncome(Float.valueOf(subtotal));
                                // updateData writes the member with the new total, and its boolean
                                // result chooses between success and a fixed failure message.
                                if (db.updateData(memberData)) {
                                    if (MyVariable.deBugMode)
                                        Log.d("1210積分", "新增成功");
                                    listener.onRequestSuccess();
                                } else {
                                    if (MyVariable.deBugMode)
                                        Log.d("1210積分", "新增失敗");
                                    listener.onRequestFail("新增失敗");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }


    /**
     * 取得積分，存入積分資料並更新會員總積分
     * app_name : APP名稱
     * email : member code
     *
     * @param mContext
     * @param memberData
     * @param listener
     */
    public static void getAreaIncome(final Context mContext, final MemberData memberData, final OnGetAreaIncomeListener listener) {

        // Income download by member code. The income row is stored only for a current member
        // outside IsCommunity30 mode, while the total income is updated for whichever member is
        // passed in.
        String url = API_URL + "/spoz/api/get_action_score";
        if(MyVariable.deBugMode)
            Log.d("USER_LULU",memberData.getMemberCode_Encode());
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("email", memberData.getMemberCode_Encode())
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null)
                            return;
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String body = null;
                if (responseBody != null) {
                    body = responseBody.string();
                }
                if (MyVariable.deBugMode)
                    Logger.d(body);
                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if (MyVariable.deBugMode)
                                Log.d("1210積分", "jsonObject=" + jsonObject.toString());


                            if (code == 10000) {
                                JSONObject dataObject = new JSONObject(jsonObject.getJSONArray("data").get(0).toString());
                                MemberDataDB memberDataDB = new MemberDataDB(mContext);
                                if (MyVariable.deBugMode)
                                    Log.d("1210積分", "data=" + dataObject.toString());
                                if (MyVariable.deBugMode)
                                    Log.d("1210積分", "subtotal=" + dataObject.getString("subtotal"));
                                if (!Global.IsCommunity30 && memberData.getCurrent()) {//只存目前成員的積分
                                    MemberIncome memberIncome = new Gson().fromJson(dataObject.toString(),
                                            MemberIncome.class);
                                    MemberIncomeDataDB memberIncomeDataDB = new MemberIncomeDataDB(mContext);
                                    memberIncomeDataDB.deleteAll();//把之前的資料刪除
                                    memberIncomeDataDB.insertData(memberIncome);//新增
                                    memberIncomeDataDB.close();
                                }
                                //發現data中subtotal為null會出錯，必須排除它
                                String tempSubtotal = dataObject.getString("subtotal");
                                // Same null-to-0 rule as getIncome before the value is parsed as a
                                // float.
                                if (tempSubtotal.equals("null"))
                                    tempSubtotal = "0";


                                memberData.setTotalIncome(Float.valueOf(tempSubtotal));
                                if (memberDataDB.updateData(memberData)) {
                                    if (MyVariable.deBugMode)
                                        Log.d("1210積分", "新增成功");
                                    memberDataDB.close();
                                    // Every listener call in this method checks for null, so it
                                    // can be called without a listener and still update the
                                    // tables.
                                    if (listener == null)
                                        return;
                                    listener.onRequestSuccess();
                                } else {
                                    if (MyVariable.deBugMode)
                                        Log.d("1210積分", "新增失敗");
                                    memberDataDB.close();
                                    if (listener == null)
                                        return;
                                    listener.onRequestFail( "新增失敗");
                                }
                            } else {
                                //伺服器回傳錯誤訊息
                                String message = jsonObject.getString("message");
                                if (MyVariable.deBugMode)
                                    Log.d("1210積分", "新增失敗 message=" + message);
                                if (listener == null)
                                    return;
                                listener.onRequestFail( message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener == null)
                                return;
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });

    }

    /**
     * 新增/更新積分
     * add_time : 資料新增時間
     * app_name : APP名稱
     * days : 連續天數
     * email : email
     * income : 積分
     * income_type : 積分類別
     * rank : 排名
     * <p>
     * 新增積分
     *
     * @param mContext
     * @param incomeType 積分種類
     * @param income     積分
     * @param rank       排名
     * @param days       連續天數
     * @param dayTime    連續天數計算時間戳記
     * @param listener
     */
    public static void setIncome(final Context mContext, String incomeType, String income, String rank, String days, String dayTime, final OnSetIncomeListener listener) {

        // Posts an income entry for the current member's account with member_code left empty.
        // add_time is the moment the request is built, formatted by Global.DATE_TIME_FORMAT.
        String url = API_URL + "/spoz/api/set_action_score";
        // The current member must already be set in MemberDataDB; its getAccount_Encode value
        // becomes the email field.
        MemberData currentMemberInfo = new MemberDataDB(mContext).getCurrentMember();//抓取目前會員資料

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("email", currentMemberInfo.getAccount_Encode())
                .addFormDataPart("member_code", "")//不必給機主
                .addFormDataPart("income_type", incomeType)
                .addFormDataPart("income", income)
                .addFormDataPart("rank", rank)
                .addFormDataPart("days", days)
                .addFormDataPart("day_time", dayTime)
                .addFormDataPart("add_time", Global.DATE_TIME_FORMAT.format(Calendar.getInstance().getTime()))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String body = null;
                if (responseBody != null) {
                    body = responseBody.string();
                }
                if (MyVariable.deBugMode)
                    Logger.d(body);
                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if (MyVariable.deBugMode)
                                Log.d("1210設定積分", "jsonObject=" + jsonObject.toString());


                            // No local state changes on success; the caller only learns that the
                            // server accepted the entry.
                            if (code == 10000) {
                                if (MyVariable.deBugMode)
                                    Log.d("1210設定積分", "成功");
                                listener.onRequestSuccess();

                            } else {
                                //伺服器回傳錯誤訊息
                                String message = jsonObject.getString("message");
                                if (MyVariable.deBugMode)
                                    Log.d("1210設定積分", "新增失敗 message=" + message);
                                listener.onRequestFail(message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });

    }

    /**
     * 記錄視角區域競賽 區域，上傳
     * add_time : 資料新增時間
     * app_name : APP名稱
     * days : 連續天數
     * email : email
     * income : 積分
     * income_type : 積分類別
     * rank : 排名
     * <p>
     * 新增積分
     *
     * @param mContext
     * @param incomeType 積分種類
     * @param income     積分
     * @param rank       排名
     * @param days       連續天數
     * @param dayTime    連續天數計算時間戳記
     * @param listener
     */
    public static void setAreaIncome(final Context mContext, String incomeType, String income, String rank, String days, String dayTime, final OnSetAreaIncomeListener listener) {

        // Same request as setIncome, except that member_code carries the current member's
        // getMemberCode_Encode value.
        String url = API_URL + "/spoz/api/set_action_score";
        MemberData currentMemberInfo = new MemberDataDB(mContext).getCurrentMember();//抓取目前會員資料

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("email", currentMemberInfo.getAccount_Encode())
                .addFormDataPart("member_code", currentMemberInfo.getMemberCode_Encode())
                .addFormDataPart("income_type", incomeType)
                .addFormDataPart("income", income)
                .addFormDataPart("rank", rank)
                .addFormDataPart("days", days)
                .addFormDataPart("day_time", dayTime)
                .addFormDataPart("add_time", Global.DATE_TIME_FORMAT.format(Calendar.getInstance().getTime()))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String body = null;
                if (responseBody != null) {
                    body = responseBody.string();
                }
                if (MyVariable.deBugMode)
                    Logger.d(body);
                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if (MyVariable.deBugMode)
                                Log.d("1210設定積分", "jsonObject=" + jsonObject.toString());


                            if (code == 10000) {
                                if (MyVariable.deBugMode)
                                    Log.d("1210設定積分", "成功");
                                listener.onRequestSuccess();

                            } else {
                                //伺服器回傳錯誤訊息
                                String message = jsonObject.getString("message");
                                if (MyVariable.deBugMode)
                                    Log.d("1210設定積分", "新增失敗 message=" + message);
                                listener.onRequestFail(message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });

    }

    /**
     * 紀錄30天資料
     * 新增積分
     *
     * @param incomeType 積分種類
     * @param income     積分
     * @param rank       排名
     * @param days       連續天數
     * @param dayTime    連續天數計算時間戳記
     * @param listener
     */
    public static void uploadThirtyAreaIncome(final Context mContext, String incomeType, String income, String rank, MemberData memberData, String days, String dayTime, final OnSetAreaIncomeListener listener) {

        // Like setAreaIncome, but for the member passed in rather than the current one, and every
        // listener call is null-checked.
        String url = API_URL + "/spoz/api/set_action_score";

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("email", memberData.getAccount_Encode())
                .addFormDataPart("member_code", memberData.getMemberCode_Encode())
                .addFormDataPart("income_type", incomeType)
                .addFormDataPart("income", income)
                .addFormDataPart("rank", rank)
                .addFormDataPart("days", days)
                .addFormDataPart("day_time", dayTime)
                .addFormDataPart("add_time", Global.DATE_TIME_FORMAT.format(Calendar.getInstance().getTime()))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null)
                            return;
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String body = null;
                if (responseBody != null) {
                    body = responseBody.string();
                }
                if (MyVariable.deBugMode)
                    Logger.d(body);
                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if (MyVariable.deBugMode)
                                Log.d("1210設定積分", "jsonObject=" + jsonObject.toString());


                            if (code == 10000) {
                                if (MyVariable.deBugMode)
                                    Log.d("1210設定積分", "成功");
                                if (listener == null)
                                    return;
                                listener.onRequestSuccess();

                            } else {
                                //伺服器回傳錯誤訊息
                                String message = jsonObject.getString("message");
                                if (MyVariable.deBugMode)
                                    Log.d("1210設定積分", "新增失敗 message=" + message);
                                if (listener == null)
                                    return;
                                listener.onRequestFail(message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener == null)
                                return;
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });

    }

    /**
     * 購買成功，設定購買完成
     * 設定開通
     *
     * @param mContext
     * @param mLoginData
     * @param listener
     */
    public static void setMemberIsBuy(final Context mContext, final LoginData mLoginData, final OnSetMemberIsBuyListener listener) {


        // Marks the login account as purchased on the server, then stores a MemberActivate row
        // holding 1 for that account value.
        String url = API_URL + "/spoz/api/set_member_isbuy";

        // Only email and add_time are sent; this endpoint gets no app name field.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("email", mLoginData.getAccount_Encode())

                .addFormDataPart("add_time", Global.DATE_TIME_FORMAT.format(Calendar.getInstance().getTime()))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String body = null;
                if (responseBody != null) {
                    body = responseBody.string();
                }
                if (MyVariable.deBugMode)
                    Logger.d(body);
                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if (MyVariable.deBugMode)
                                Log.d("1219設定開通", "jsonObject=" + jsonObject.toString());


                            if (code == 10000) {


                                MemberActivateDB memberActivateDB = new MemberActivateDB(mContext);
                                // A false insertData turns a server success into onRequestFail
                                // with a fixed message.
                                if (memberActivateDB.insertData(new MemberActivate(mLoginData.getAccount_Encode(), "1")))
                                    listener.onRequestSuccess();
                                else
                                    listener.onRequestFail("1219設定開通 新增失敗");


                            } else {
                                //伺服器回傳錯誤訊息
                                String message = jsonObject.getString("message");
                                if (MyVariable.deBugMode)
                                    Log.d("1219設定開通", "新增失敗 message=" + message);
                                listener.onRequestFail(message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });

    }

    /**
     * 取得開通狀態，存入本機資料
     *
     * @param mContext
     * @param mLoginData
     * @param listener
     */
    public static void getMemberIsBuy(final Context mContext, final LoginData mLoginData, final OnGetMemberIsBuyListener listener) {


        // Reads the purchase state for the login account and stores the server's is_buy value as a
        // MemberActivate row.
        String url = API_URL + "/spoz/api/get_member_isbuy";

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("email", mLoginData.getAccount_Encode())
                .build();

        if (MyVariable.deBugMode)
            Log.d("測試0224", "加密" + mLoginData.getAccount_Encode() + "@");
        if (MyVariable.deBugMode)
            Log.d("測試0224", "加密" + mLoginData.getAccount_Encode());
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String body = null;
                if (responseBody != null) {
                    body = responseBody.string();
                }
                if (MyVariable.deBugMode)
                    Logger.d(body);
                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if (MyVariable.deBugMode)
                                Log.d("1219開通", "jsonObject=" + jsonObject.toString());

                            if (code == 10000) {
                                JSONObject dataObject = new JSONObject(jsonObject.getJSONArray("data").get(0).toString());
                                if (MyVariable.deBugMode)
                                    Log.d("1219開通", "data=" + dataObject.toString());
                                MemberActivateDB memberActivateDB = new MemberActivateDB(mContext);
                                // is_buy is stored as the text the server sends, unlike
                                // setMemberIsBuy, which always stores 1.
                                if (memberActivateDB.insertData(new MemberActivate(mLoginData.getAccount_Encode(), dataObject.getString("is_buy"))))
                                    listener.onRequestSuccess();
                                else
                                    listener.onRequestFail("新增失敗");


                            } else {
                                //伺服器回傳錯誤訊息
                                String message = jsonObject.getString("message");
                                if (MyVariable.deBugMode)
                                    Log.d("1219開通", "新增失敗 message=" + message);
                                listener.onRequestFail(message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });

    }

    /**
     * 取得所有優惠資訊
     */
    public static void getLevelDiscount(final Context mContext, final LoginData mLoginData, final OnGetLevelDiscountListener listener) {


        // Fetches level and offer details for the login account and hands them back as a
        // four-element Object array. No local table changes.
        String url = API_URL + "/spoz/api/get_level_discount";

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("email", mLoginData.getAccount_Encode())
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                String body = null;
                if (responseBody != null) {
                    body = responseBody.string();
                }
                if (MyVariable.deBugMode)
                    Logger.d(body);
                final String finalBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if (MyVariable.deBugMode)
                                Log.d("0218", "jsonObject=" + jsonObject.toString());
                            if (MyVariable.deBugMode)
                                Log.d("0409", "jsonObject=" + jsonObject.toString());

                            if (code == 10000) {
                                JSONObject dataObject = new JSONObject(jsonObject.getJSONArray("data").get(0).toString());
                                if (MyVariable.deBugMode)
                                    Log.d("0409", "data=" + dataObject.toString());
                                String str_continuous_exercise_days = dataObject.getString("continuous_exercise_days");
                                String str_few_days_next_level = dataObject.getString("few_days_next_level");
                                JSONArray jArr_this_offer_content = dataObject.getJSONArray("this_offer_content");
                                JSONArray jArr_next_offer_content = dataObject.getJSONArray("next_offer_content");
                                JSONArray jArr_this_level_name = dataObject.getJSONArray("this_level_name");
                                HashMap<String, String> hash_this_offer_content = new HashMap<>();
                                HashMap<String, String> hash_next_offer_content = new HashMap<>();
                                HashMap<String, String> hash_this_level_name = new HashMap<>();
                                // Each array of language and name pairs becomes a map. A repeated
                                // language keeps the last name; for example, en A followed by en B
                                // leaves en mapped to B.
                                for (int i = 0; i < jArr_this_offer_content.length(); i++) {
                                    JSONObject obj = jArr_this_offer_content.getJSONObject(i);
                                    hash_this_offer_content.put(obj.getString("language"), obj.getString("name"));
                                }
                                for (int i = 0; i < jArr_next_offer_content.length(); i++) {
                                    JSONObject obj = jArr_next_offer_content.getJSONObject(i);
                                    hash_next_offer_content.put(obj.getString("language"), obj.getString("name"));
                                }
                                for (int i = 0; i < jArr_this_level_name.length(); i++) {
                                    JSONObject obj = jArr_this_level_name.getJSONObject(i);
                                    hash_this_level_name.put(obj.getString("language"), obj.getString("name"));
                                }

                                // The layout matches OnGetLevelDiscountListener: index 0 holds the
                                // two day counts as strings, followed by the level name, current
                                // offer and next offer maps.
                                Object[] objects = {new String[]{str_continuous_exercise_days,
                                        str_few_days_next_level},
                                        hash_this_level_name,
                                        hash_this_offer_content,
                                        hash_next_offer_content};
                                listener.onRequestSuccess(objects);
                            } else {
                                //伺服器回傳錯誤訊息
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });

    }

    public interface OnGetAreaIncomeListener {
        void onRequestSuccess();

        void onNetworkOrServerFailed(String errorMsg);

        void onRequestFail(String errorMsg);
    }

    public interface OnSetIncomeListener {
        void onRequestSuccess();

        void onNetworkOrServerFailed(String errorMsg);

        void onRequestFail(String errorMsg);
    }

    public interface OnSetAreaIncomeListener {
        void onRequestSuccess();

        void onNetworkOrServerFailed(String errorMsg);

        void onRequestFail(String errorMsg);
    }

    public interface OnSetMemberIsBuyListener {
        void onRequestSuccess();

        void onNetworkOrServerFailed(String errorMsg);

        void onRequestFail(String errorMsg);
    }

    public interface OnGetMemberIsBuyListener {
        void onRequestSuccess();

        void onNetworkOrServerFailed(String errorMsg);

        void onRequestFail(String errorMsg);
    }

    public interface OnGetLevelDiscountListener {
        /**
         * return String[2] {continuous_exercise_days,few_days_next_level}
         * hash_this_level_name
         * hash_this_offer_content
         * hash_next_offer_content
         */
        void onRequestSuccess(Object[] objects);

        void onNetworkOrServerFailed(String errorMsg);

        void onRequestFail(String errorMsg);
    }

    public interface OnGetAreaLevelDiscountListener {
        void onRequestFail(String message);
        //按照順序包含四個參數 依序是  1.String陣列：[ 連續訓練天數 , 距離下一階段offer天數 ]   2.Map<String,String>各語系的等級名字   3.Map<String,String>各語系的當前offer内容    4.Map<String,String>各語系的下一階段offer内容
        void onRequestSuccess(Object[] params);
        void onNetworkOrServerFailed(String message);
    }

    public static void getAreaLevelDiscount(Context context, MemberData memberData, final OnGetAreaLevelDiscountListener listener) {
        // Area version of getLevelDiscount: the member's getMemberCode_Encode value goes in the
        // email field, and the same four-element result is built.
        String url = API_URL + "/spoz/api/get_level_discount";
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("email", memberData.getMemberCode_Encode())
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonString = null;
                ResponseBody responseBody = response.body();
                if(responseBody != null) {
                    jsonString = responseBody.string();
                }
                if(MyVariable.deBugMode){ Logger.d(jsonString);}
                final String finalJsonString = jsonString;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalJsonString);
                            int code = jsonObject.getInt("code");
                            if(MyVariable.deBugMode){ Log.d("0218","jsonObject=" + jsonObject.toString());}
                            if(MyVariable.deBugMode){ Log.d("0409","jsonObject=" + jsonObject.toString());}
                            if (code != 10000) {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            } else {
                                JSONArray arr = jsonObject.getJSONArray("data");
                                JSONObject data = new JSONObject(arr.get(0).toString());
                                if(MyVariable.deBugMode){ Log.d("0409","data=" + data.toString());}
                                String continuous_exercise_days = data.getString("continuous_exercise_days");
                                String few_days_next_level = data.getString("few_days_next_level");
                                JSONArray this_offer_content = data.getJSONArray("this_offer_content");
                                JSONArray next_offer_content = data.getJSONArray("next_offer_content");
                                JSONArray this_level_name = data.getJSONArray("this_level_name");

                                Map<String,String> this_offer_map = new HashMap<>();
                                Map<String,String> next_offer_map = new HashMap<>();
                                Map<String,String> this_level_map = new HashMap<>();

                                //從數組中建立 語系 -> 名稱 的對照
                                for(int i=0 ; i < this_offer_content.length() ; i++){
                                    JSONObject temp_jsonObject =  this_offer_content.getJSONObject(i);
                                    this_offer_map.put(temp_jsonObject.getString("language"),temp_jsonObject.getString("name"));
                                }
                                //從數組中建立 語系 -> 名稱 的對照
                                for(int i=0 ; i < next_offer_content.length() ; i++){
                                    JSONObject temp_jsonObject =  next_offer_content.getJSONObject(i);
                                    next_offer_map.put(temp_jsonObject.getString("language"),temp_jsonObject.getString("name"));
                                }
                               //從數組中建立 語系 -> 名稱 的對照
                                for(int i=0 ; i < this_level_name.length() ; i++){
                                    JSONObject temp_jsonObject =  this_level_name.getJSONObject(i);
                                    this_level_map.put(temp_jsonObject.getString("language"),temp_jsonObject.getString("name"));
                                }

                                // Same order as getLevelDiscount: the String pair first, then the
                                // level name, current offer and next offer maps.
                                Object[] result = new Object[]{  new String[]{continuous_exercise_days,few_days_next_level}
                                                                ,this_level_map
                                                                ,this_offer_map
                                                                ,next_offer_map};
                                listener.onRequestSuccess(result);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    public interface OnGetApiVersionListener {
        /**
         * needUpdate fires when the server version is greater than the local one; isNewest covers
         * equal and older versions.
         */
        void isNewest();
        void needUpdate();
        void onRequestFail(String message);
        void onNetworkOrServerFailed(String message);
    }
    public static void getApiVersion(Context context, final String MyVersion, final OnGetApiVersionListener listener) {
        // Compares the server API version with MyVersion on the 10-second client. Both are
        // converted with Integer.valueOf, so both must be decimal integer text.
        String url = API_URL + "/spoz/api/get_api_version";
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("version", MyVersion)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        client_10s.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonString = null;
                ResponseBody responseBody = response.body();
                if(responseBody != null) {
                    jsonString = responseBody.string();
                }
                if(MyVariable.deBugMode){ Logger.d(jsonString);}
                final String finalJsonString = jsonString;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalJsonString);
                            int code = jsonObject.getInt("code");
                            if (code != 10000) {
                                String message = jsonObject.getString("message");

                                if(MyVariable.deBugMode){Log.d("0318","新增失敗 message=" + message);}

                                listener.onRequestFail(message);
                            } else {
                                JSONArray arr = jsonObject.getJSONArray("data");
                                JSONObject data = new JSONObject(arr.get(0).toString());
                                if(MyVariable.deBugMode){Log.d("0318","data=" + data.toString());}
                                if(MyVariable.deBugMode) {Log.d("0318", "version=" + data.getString("version"));}

                                if(MyVariable.deBugMode) {Log.d("0318", "needUpdate=" +
                                        (Integer.valueOf(data.getString("version")) > Integer.valueOf(MyVersion) ? true : false));
                                }

                                // The comparison is numeric, not textual: server 12 against local
                                // 9 gives needUpdate, and server 9 against local 9 gives isNewest.
                                if(Integer.valueOf(data.getString("version")) > Integer.valueOf(MyVersion)){
                                    listener.needUpdate();
                                }else{
                                    listener.isNewest();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    public interface OnGetAppVersionListener {
        void isNewest();
        void needUpdate();
        void onRequestFail(String message);
        void onNetworkOrServerFailed(String message);
    }
    public static void getAppVersion(Context context, final int MyVersion, final OnGetAppVersionListener listener) {
        // App version check on the 10-second client for the android platform. The local version is
        // an int; the server's is parsed from text.
        String url = API_URL + "/spoz/api/get_app_version";
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("platform", "android")
                .addFormDataPart("app_name", "spoz")
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        client_10s.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonString = null;
                ResponseBody responseBody = response.body();
                if(responseBody != null) {
                    jsonString = responseBody.string();
                }
                if(MyVariable.deBugMode){ Logger.d(jsonString);}
                final String finalJsonString = jsonString;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(finalJsonString);
                            int code = jsonObject.getInt("code");
                            if (code != 10000) {
                                String message = jsonObject.getString("message");

                                if(MyVariable.deBugMode){Log.d("0318","新增失敗 message=" + message);}

                                listener.onRequestFail(message);
                            } else {
                                JSONArray arr = jsonObject.getJSONArray("data");
                                JSONObject data = new JSONObject(arr.get(0).toString());
                                if(MyVariable.deBugMode){Log.d("LuLu",data.toString());}
                                if(MyVariable.deBugMode){Log.d("LuLu","my Version:" + MyVersion);}
                                if(MyVariable.deBugMode){Log.d("0318","data=" + data.toString());}
                                if(MyVariable.deBugMode) {Log.d("0318", "version=" + data.getString("version"));}

                                if(MyVariable.deBugMode) {Log.d("0318", "needUpdate=" +
                                        (Integer.valueOf(data.getString("version")) > Integer.valueOf(MyVersion) ? true : false));
                                }

                                // Example: server version 105 with MyVersion 104 calls needUpdate;
                                // a server version of 104 or less calls isNewest.
                                if(Integer.valueOf(data.getString("version")) > MyVersion){
                                    listener.needUpdate();
                                }else{
                                    listener.isNewest();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    public interface OnSetAiTrainingDay {
        void onRequestSuccess();
        void onRequestFail(String message);
        void onNetworkOrServerFailed(String message);
    }
    /**
     * Records a training type for a member code. app_name is the community name in community mode
     * and the standard name otherwise. Known error codes map to fixed messages; the rest pass on
     * the server message.
     */
    public static void setAiTrainingDay(String training_type , String memberCode,final OnSetAiTrainingDay listener) {
        String url = API_URL + "/spoz/api/set_ai_training_day";


        String AppName = Global.IsCommunity ? "spoz_community" : "spoz";
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM).addFormDataPart("app_name",AppName)
                .addFormDataPart("email", memberCode)
                .addFormDataPart("training_type",training_type)
                .build();
        if(MyVariable.deBugMode) { Log.d("0409", "Member Code:" + Parameter.getMemCode());}
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener == null){
                            return;
                        }
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonString = null;
                final ResponseBody responseBody = response.body();
                if(responseBody != null) {
                    jsonString = responseBody.string();
                }
                if(MyVariable.deBugMode){ Logger.d(jsonString);}
                final String finalJsonString = jsonString;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            JSONObject jsonObject = new JSONObject(finalJsonString);
                            int code = jsonObject.getInt("code");
                            if(MyVariable.deBugMode){ Log.d("0218","jsonObject=" + jsonObject.toString());}
                            if(MyVariable.deBugMode){ Log.d("0409","jsonObject=" + jsonObject.toString());}
                            // The listener null check comes after parsing, so the request and the
                            // parse still happen without a listener.
                            if(listener == null){return;}
                            // Codes 1001, 2006, 2022, 2024, 2029 and 2030 get fixed messages
                            // written in this method instead of the server's text.
                            switch (code){
                                case 10000:
                                    listener.onRequestSuccess();
                                    break;
                                case 1001:
                                    //account error
                                    listener.onRequestFail("account error");
                                    break;
                                case 2006:
                                    //please input email
                                    listener.onRequestFail("please input email");
                                    break;
                                case 2022:
                                    //no app_name value
                                    listener.onRequestFail("no app_name value");
                                    break;
                                case 2024:
                                    //no training_type value
                                    listener.onRequestFail("no training_type value");
                                    break;
                                case 2029:
                                    listener.onRequestFail("遊戲名稱錯誤");
                                    break;
                                case 2030:
                                    listener.onRequestFail("重複上傳相同的遊戲名稱");
                                    break;
                                default:
                                    String message = jsonObject.getString("message");
                                    listener.onRequestFail(message);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(listener == null){
                                return;
                            }
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    public interface OnGetAiTrainingDay {
        void onRequestSuccess();
        void onRequestFail(String message);
        void onNetworkOrServerFailed(String message);
    }
    /**
     * Reads daily training status across several apps for Global.memberCode_ and writes it into
     * Global flags. For each app entry, a finished flag stays true only if no daily item has
     * isFinished 0, and a have flag records whether any items exist. Success requires an entry
     * under one of this app's own names.
     */
    public static void get_ai_training_day(final String AppName,final boolean isLogin, final OnGetAiTrainingDay listener) {
        String URL = API_URL + "/spoz/api/get_ai_training_day";
        if(MyVariable.deBugMode){Log.d("0409","url:" + URL);}

        // The email field is Global.memberCode_, so that value must be set before this call.
        final String account = Global.memberCode_;
        if(MyVariable.deBugMode){Log.d("LuLu","account:" + account);}
        // A one-element array, so the Runnable below can set the value; a plain captured local
        // would have to be effectively final.
        final boolean[] haveSpoz = {false};

        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM).addFormDataPart("app_name",AppName)
                .addFormDataPart("email", account)
                .build();
        Request request = new Request.Builder()
                .url(URL)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //連線失敗時，所有遊戲課程都視為未完成
                        Global.IsSodaFinish = false;
                        Global.IsSpozFinish = false;
                        Global.IsBrainrichFinish = false;
                        Global.IsKadaFinish = false;
                        Global.IsWhiztoysFinish = false;
                        // On a connection failure, the have flags and IsUnbuiltCourses keep their
                        // previous values; only the five finished flags above are reset.
                        if(listener != null){
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {


                String jsonString = null;
                ResponseBody responseBody = response.body();
                if(responseBody != null) {
                    jsonString = responseBody.string();
                }
                if(MyVariable.deBugMode){Logger.d(jsonString);}
                if(MyVariable.deBugMode){Log.d("LuLu","spoz AiTrainingDay jsonObject=" + jsonString);}
                final String finalJsonString = jsonString;
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject jsonObject = new JSONObject(finalJsonString);
                            int code = jsonObject.getInt("code");
                            if(MyVariable.deBugMode){ Log.d("0218","jsonObject=" + jsonObject.toString());}
                            if(code != 10000){
                                String message = jsonObject.getString("message");
                                if(listener != null){
                                    listener.onRequestFail(message);
                                }
                            }else{
                                JSONArray dataArray = jsonObject.getJSONArray("data");

                                // An empty data array sets IsUnbuiltCourses only when
                                // Global.HaveSubject is true, and only when a listener exists,
                                // then reports success.
                                if(dataArray.length() <= 0){
                                    if(listener != null){
                                        //這個帳號下還沒有任何遊戲課程
                                        if(Global.HaveSubject){
                                            Global.IsUnbuiltCourses = true;
                                        }
                                        listener.onRequestSuccess();
                                    }
                                    return;
                                }
                                // From here on data is non-empty, so IsUnbuiltCourses is cleared
                                // before the per-app flags are set.
                                Global.IsUnbuiltCourses = false;

                                for(int i = 0; i <dataArray.length(); i++){
                                    JSONObject appData = dataArray.getJSONObject(i);
                                    String app_name = appData.getString("app_name");
                                    // For entries of other apps, the finished flag starts true,
                                    // any isFinished 0 clears it, and the have flag is true only
                                    // for a non-empty list. For example, items with isFinished 1
                                    // and 0 leave the flag false.
                                    if(app_name.contentEquals("brainrich")){
                                        Global.IsBrainrichFinish = true;
                                        JSONArray daily_training_data = appData.getJSONArray("daily_training_data");
                                        Global.setBrainrichString(daily_training_data.toString(),daily_training_data.length());
                                        if(daily_training_data.length() > 0){
                                            //分別依brainrich 課程裡的資料，去判斷IsBrainrichFinish true or false 是否訓練完成
                                            for(int z =0; z<daily_training_data.length(); z++){
                                                JSONObject jsonObject1 = daily_training_data.getJSONObject(z);
                                                String isFinished = jsonObject1.getString("isFinished");

                                                if(isFinished.contentEquals("0")){
                                                    Global.IsBrainrichFinish = false;
                                                }
                                            }
                                            Global.haveBrainRich = true;
                                        }else{
                                            Global.haveBrainRich = false;
                                        }
                                    }else if(app_name.contentEquals("spoz_community")||app_name.contentEquals("spoz")||app_name.contentEquals("spoz_multiplayer")){
                                        haveSpoz[0] = true;
                                        Global.haveSPOZ = true;
                                        JSONArray daily_training_data = appData.getJSONArray("daily_training_data");

                                        // The daily course data is handed to Parameter only when
                                        // isLogin is true.
                                        if(isLogin){
                                            Parameter.setUpdateCoursesJson(daily_training_data);
                                        }

                                        // finish counts items marked 1, and IsSpozFinish is true
                                        // only when that count equals the item count. For example,
                                        // 1, 0, 1 gives 2 of 3 and false, while an empty list
                                        // gives 0 of 0 and true.
                                        int finish = 0;
                                        for(int z =0; z<daily_training_data.length(); z++){
                                            JSONObject jsonObject1 = daily_training_data.getJSONObject(z);
                                            String isFinished = jsonObject1.getString("isFinished");
                                            if(MyVariable.deBugMode){Log.d("LuLu",jsonObject1.toString());}


                                            if(isFinished.contentEquals("0")){
                                                if(MyVariable.deBugMode){Log.d("LuLu","IsSpozFinish: false");}
                                                Global.IsSpozFinish = false;
                                            }else if(isFinished.contentEquals("1")){
                                                finish++;
                                            }
                                        }
                                        if(finish == daily_training_data.length()){
                                            Global.IsSpozFinish = true;
                                        }else{
                                            Global.IsSpozFinish = false;
                                        }

                                    }else if(app_name.contentEquals("soda")){
                                        // typeIsBigSoda records which of the two app names sharing
                                        // these flags was seen last; both branches write the same
                                        // IsSodaFinish and haveSODA_S flags.
                                        Global.typeIsBigSoda = true;
                                        Global.IsSodaFinish = true;
                                        JSONArray daily_training_data = appData.getJSONArray("daily_training_data");
                                        Global.setSODAString(daily_training_data.toString(),daily_training_data.length());

                                        if(daily_training_data.length() > 0){
                                            //分別依各Soda裡的資料，去判斷isSodaFinish true or false 是否訓練完成
                                            for(int z =0; z<daily_training_data.length(); z++){
                                                JSONObject jsonObject1 = daily_training_data.getJSONObject(z);
                                                String isFinished = jsonObject1.getString("isFinished");

                                                if(isFinished.contentEquals("0")){
                                                    Global.IsSodaFinish = false;
                                                }
                                            }
                                            Global.haveSODA_S = true;
                                        }else{
                                            Global.haveSODA_S = false;
                                        }
                                    }else if(app_name.contentEquals("me-soda")){
                                        Global.typeIsBigSoda = false;
                                        Global.IsSodaFinish = true;
                                        JSONArray daily_training_data = appData.getJSONArray("daily_training_data");
                                        Global.setMeSODAString(daily_training_data.toString(),daily_training_data.length());
                                        if(daily_training_data.length() > 0){
                                            for(int z =0; z<daily_training_data.length(); z++){
                                                JSONObject jsonObject1 = daily_training_data.getJSONObject(z);
                                                String isFinished = jsonObject1.getString("isFinished");
                                                if(isFinished.contentEquals("0")){
                                                    Global.IsSodaFinish = false;
                                                }//endif
                                            }//endfor
                                            Global.haveSODA_S = true;
                                        }else{    //daily_training_data.length()<=0 確認帳號有SODA_S但還沒有排課
                                            Global.haveSODA_S = false;
                                        }
                                    } else if(app_name.contentEquals("kada")){
                                        Global.IsKadaFinish = true;
                                        JSONArray daily_training_data = appData.getJSONArray("daily_training_data");
                                        Global.setKadaString(daily_training_data.toString(),daily_training_data.length());
                                        if(daily_training_data.length() > 0){   //daily_training_data>0 用來判斷有沒有排课
                                            //分別依各Kada裡的資料，去判斷IsKadaFinish true or false 是否訓練完成
                                            for(int z =0; z<daily_training_data.length(); z++){
                                                JSONObject jsonObject1 = daily_training_data.getJSONObject(z);
                                                String isFinished = jsonObject1.getString("isFinished");

                                                if(isFinished.contentEquals("0")){
                                                    Global.IsKadaFinish = false;
                                                }
                                            }
                                            Global.haveKada = true;
                                        }else{
                                            Global.haveKada = false;
                                        }
                                    }else if(app_name.contentEquals("whiztoys")){
                                        Global.IsWhiztoysFinish = true;
                                        JSONArray daily_training_data = appData.getJSONArray("daily_training_data");
                                        Global.setWhiztoysString(daily_training_data.toString(),daily_training_data.length());
                                        // This branch sets haveWhiztoys only for a non-empty list;
                                        // an empty list leaves it as it was.
                                        if(daily_training_data.length() > 0){   //daily_training_data>0 用來判斷有沒有排课
                                            Global.haveWhiztoys = true;
                                            for(int z =0; z<daily_training_data.length(); z++){
                                                JSONObject jsonObject1 = daily_training_data.getJSONObject(z);
                                                String isFinished = jsonObject1.getString("isFinished");

                                                if(isFinished.contentEquals("0")){
                                                    Global.IsWhiztoysFinish = false;
                                                }
                                            }
                                        }
                                    }
                                }//endfor
                                // Success needs at least one entry for this app. Data holding only
                                // other apps ends in onRequestFail with the text no class.
                                if(listener != null){
                                    if(haveSpoz[0]){
                                        listener.onRequestSuccess();
                                    }else{
                                        listener.onRequestFail("no class");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A JSON error resets three finished flags and, when HaveSubject is
                            // true, marks courses as unbuilt. The error goes to onRequestFail, not
                            // onNetworkOrServerFailed.
                            e.printStackTrace();
                            Global.IsSodaFinish = false;
                            Global.IsSpozFinish = false;
                            Global.IsBrainrichFinish = false;
                            if(Global.HaveSubject){
                                Global.IsUnbuiltCourses = true;}

                            if(listener != null){
                                listener.onRequestFail(e.getMessage().toString());
                            }
                        }


                    }
                });
            }
        });
    }

    // PUSH DATA CONTRACT
    public static void putBilling_Contract(String startday, String endday, String order_id, String product_item, Config config, SpozBillingData spozBillingData)
    {
        // Uploads a stored purchase through setBilling_Contract and then refreshes the member's
        // service list. On success, the pending purchase fields in config are cleared and the
        // current activity is told the contract was updated, whatever get_member_service returns.
        // dbl supplies the login account when the refresh is made.
        final LoginDataDB dbl = new LoginDataDB(MyVariable.NowActivity);
        // The dates, order id and product item come from the parameters. Email, token, contract
        // time, QR string, pay kind, language and gmail come from spozBillingData.
        ApiConnection.setBilling_Contract(startday, endday, spozBillingData.getEmail(), product_item, order_id, spozBillingData.getProduct_token(), String.valueOf(spozBillingData.getContract_time()), spozBillingData.getQrcodestr(), spozBillingData.getPaykind(), spozBillingData.getLanguage(), spozBillingData.getGmail(), new ApiConnection.OnSetBilling_Contract() {
            @Override
            public void onRequestSuccess() {
                if (MyVariable.deBugMode)
                    Log.d("測試", "上傳成功");
                // These setters act on the config parameter. The local declared just below shadows
                // that name for the rest of this callback.
                config.setEmail("");
                config.setProduct_token("");
                config.setContract_time("");
                config.setQrcodestr("");
                config.setPaykind("");
                config.setGmail("");
                Config config = Config.getInstance(MyVariable.NowActivity);
                get_member_service(dbl.getData().getAccount_Encode(), config, new ApiConnection.OnGetMemberServiceListener() {
                    @Override
                    public void onResponse(ArrayList<ExerciseServiceData> exerciseServiceData) {
                        // SuccessfulContractUpdate is called on every outcome of the service
                        // refresh, so the activity is notified even when that request fails.
                        MyVariable.NowActivity.SuccessfulContractUpdate();
                    }

                    @Override
                    public void onNoData() {
                        MyVariable.NowActivity.SuccessfulContractUpdate();
                    }

                    @Override
                    public void onFailure() {
                        MyVariable.NowActivity.SuccessfulContractUpdate();
                    }
                });
            }

            @Override
            public void onRequestFail(String message) {
                if (MyVariable.deBugMode)
                    Log.d("測試", "上傳失敗 原因：" + message);

                // The failure path keeps config's pending values. It copies them, with the start
                // and end day, into MyVariable's LAST fields before the local config shadows the
                // parameter.
                MyVariable.LAST_CONTRACT_TIME = config.getContract_time();
                MyVariable.LAST_START_DAY = startday;
                MyVariable.LAST_END_DAY = endday;
                MyVariable.LAST_GMAIL = config.getGmail();
                MyVariable.LAST_PRODUCT_TOKEN = config.getProduct_token();

                Config config = Config.getInstance(MyVariable.NowActivity);
                // The refresh still runs after a failed upload, so get_member_service updates
                // Global.HaveSubject and SpozContractDB; its callbacks do nothing here.
                get_member_service(dbl.getData().getAccount_Encode(), config, new OnGetMemberServiceListener() {
                    @Override
                    public void onResponse(ArrayList<ExerciseServiceData> exerciseServiceData) {

                    }

                    @Override
                    public void onNoData() {

                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }

            // A repeated upload and a network failure are both ignored: nothing is cleared, saved
            // or refreshed.
            @Override
            public void onRequestRepeat(String message) {

            }

            @Override
            public void onNetworkOrServerFailed(String message) {

            }
        });


    }

    // 查看member的合約
    public static void get_member_service(String Account, Config mconfig, OnGetMemberServiceListener listener) {

        // Fetches the account's services and keeps only those whose app_name is this app's. Each
        // kept entry is stored in SpozContractDB and passed to config, Global.HaveSubject follows
        // the result, and the filtered list goes to the listener.
        if(MyVariable.deBugMode)
            Log.d("0409", "account:" + Account);
        String url = API_URL + "/spoz/api/get_member_service";
        MultipartBody multipartBody =
                new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("email",Account)
                        .build();
        String str = API_URL;
        // The empty-URL check comes after the body is built but before the request. An empty
        // API_URL therefore skips the call, and no listener method runs.
        if (str.contentEquals("")) {
            return;
        }
        final Request request = new Request.Builder()
                .url(url)
                .post(multipartBody)
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // IsPushError is set only when a listener is present.
                        if (listener != null){
                            listener.onFailure();
                            MyVariable.IsPushError = true;
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body() != null ? response.body().string() : null;
                if (MyVariable.deBugMode)
                    Logger.d(body);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(body);

                            int resultCode = jsonObject.getInt("code");
                            if (MyVariable.deBugMode)
                                Log.d("0218", "jsonObject=" + jsonObject.toString());

                            if (resultCode != 10000) {
                                String message = jsonObject.getString("message");
                                if (listener == null)
                                    return;
                                listener.onFailure();

                            } else {

                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                                ArrayList<ExerciseServiceData> list_sp = new ArrayList<ExerciseServiceData>();

                                // An empty data array clears Global.HaveSubject and calls onNoData
                                // directly, so a listener is required whenever the server may
                                // return no services.
                                if (jsonArray.length() <= 0) {
                                    Global.HaveSubject = false;
                                    listener.onNoData();
                                }
                                else {
                                    ArrayList<ExerciseServiceData> list = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<ExerciseServiceData>>() {
                                    }.getType());

                                    // Opened on MyVariable.NowActivity rather than on a passed
                                    // Context, so a current activity must exist when the reply
                                    // arrives.
                                    SpozContractDB spozContractDB = new SpozContractDB(MyVariable.NowActivity);


                                    for (ExerciseServiceData exerciseServiceData : list)
                                    {
                                        // Only entries for this app's name are kept; for example,
                                        // one entry for this app and one for another give a list
                                        // of one. config.setAI_ExerciseData is called for each
                                        // match in order.
                                        if (exerciseServiceData.getApp_name().contentEquals("spoz"))
                                        {
                                            mconfig.setAI_ExerciseData(exerciseServiceData);
                                            Global.HaveSubject = true;
                                            exerciseServiceData.setAccount(Account);
                                            spozContractDB.insertData(exerciseServiceData);
                                            list_sp.add(exerciseServiceData);
                                        }

                                    }
                                    spozContractDB.close();

                                    if (listener == null)
                                        return;
                                    // If no entry matches, HaveSubject keeps its earlier value and
                                    // the listener receives an empty list.
                                    listener.onResponse(list_sp);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener == null)
                                return;
                            listener.onFailure();
                        }
                    }
                });
            }
        });
    }
    // SET資訊
    public static void setBilling_Contract(String startDay, String endDay, String userId, String productId, String orderId, String productToken, String contract_time, String qrcodestr, String paykind, String language, String gmail, OnSetBilling_Contract listener) {

        if (MyVariable.deBugMode)
            Log.d("BaseActivity", "建置合約");

        // Sends a purchase contract to set_contract, with paykind choosing the field set. Kind 1
        // sends dates, contract time, order id, gmail and token; kind 2 sends only the QR string
        // with language and product; kind 3 sends dates and contract time without order id, gmail
        // or token.
        String url = API_URL + "/spoz/api/set_contract";

        if(MyVariable.deBugMode)
            Log.d("Billing_Contract", url);


        if(MyVariable.deBugMode)
            Log.d("Billing_Contract", "Language:" + language);

        if(MyVariable.deBugMode)
            Log.d("Billing_Contract", "paykind" + paykind);

        if(MyVariable.deBugMode)
            Log.d("Billing_Contract", "startday" + startDay);

        if(MyVariable.deBugMode)
            Log.d("Billing_Contract", "endday" + endDay);

        if(MyVariable.deBugMode)
            Log.d("Billing_Contract", "email:" + userId);

        if(MyVariable.deBugMode)
            Log.d("Billing_Contract", "gmail:" + gmail);

        if(MyVariable.deBugMode)
            Log.d("Billing_Contract", "product_item:" + productId);

        if(MyVariable.deBugMode)
            Log.d("Billing_Contract", "contract_time:" + contract_time);

        if(MyVariable.deBugMode)
            Log.d("Billing_Contract", "orderid:" + orderId);

        if(MyVariable.deBugMode)
            Log.d("Billing_Contract", "product_token:" + productToken);

        MultipartBody multipartBody = null;

        // paykind must be 1, 2 or 3. Each branch builds its own body, and the request below uses
        // whichever one was built.
        if (paykind.equals("1"))
        {
            multipartBody =
                    new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("language", language)
                            .addFormDataPart("unit", "1")
                            .addFormDataPart("paykind", paykind)
                            .addFormDataPart("startday", startDay)
                            .addFormDataPart("endday", endDay)
                            .addFormDataPart("email", userId)
                            .addFormDataPart("app_name", "spoz")
                            .addFormDataPart("product_item", productId)
                            .addFormDataPart("contract_time", contract_time)
                            .addFormDataPart("systemkind", "1")
                            .addFormDataPart("orderid", orderId)
                            .addFormDataPart("gmail", gmail)
                            .addFormDataPart("product_token", productToken)
                            .build();
        }
        else if (paykind.equals("2"))
        {
            // The kind 2 body has no dates, contract_time or systemkind; the purchase is
            // identified by product_item and qrcodestr.
            multipartBody =
                    new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("language", language)
                            .addFormDataPart("unit", "1")
                            .addFormDataPart("paykind", "2")
                            .addFormDataPart("email", userId)
                            .addFormDataPart("product_item", productId)
                            .addFormDataPart("app_name", "spoz")
                            .addFormDataPart("qrcodestr", qrcodestr)
                            .build();
        }
        else if (paykind.equals("3"))
        {
            multipartBody =
                    new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("language", language)
                            .addFormDataPart("unit", "1")
                            .addFormDataPart("paykind", "3")
                            .addFormDataPart("startday", startDay)
                            .addFormDataPart("endday", endDay)
                            .addFormDataPart("email", userId)
                            .addFormDataPart("app_name", "spoz")
                            .addFormDataPart("product_item", productId)
                            .addFormDataPart("contract_time", contract_time)
                            .addFormDataPart("systemkind", "1")
                            .build();
        }

        final Request request = new Request.Builder()
                .url(url)
                .post(multipartBody)
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // IsPushError is raised on a network failure and cleared as soon as any
                        // response is handled below, so it reflects only the latest call.
                        MyVariable.IsPushError = true;
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body() != null ? response.body().string() : null;
                if (MyVariable.deBugMode)
                    Logger.json(body);
                if (MyVariable.deBugMode)
                    Log.d("onResponse", body);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MyVariable.IsPushError = false;
                            JSONObject jsonObject = new JSONObject(body);

                            int resultCode = jsonObject.getInt("code");
                            if (resultCode != 10000) {
                                // Codes 1002 and 2035 are treated as a repeat and go to
                                // onRequestRepeat. Every other code except 10000 goes to
                                // onRequestFail with the server message.
                                switch (resultCode) {
                                    case 1002:
                                    case 2035: {
                                        String message = jsonObject.getString("message");
                                        listener.onRequestRepeat(message);
                                        break;
                                    }


                                    default: {
                                        String message = jsonObject.getString("message");
                                        listener.onRequestFail(message);
                                        break;
                                    }
                                }
                            } else {
                                listener.onRequestSuccess();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }


                    }
                });
            }
        });


    }

    // 取得金流合约
    public static void getBilling_Contract(String email, SpozBeforeBillingDB spozBeForeBillingDB, OnGetBilling_Contract listener) {

        // Downloads orders already processed for the email, stores each in the caller's
        // SpozBeforeBillingDB and closes that helper, then copies the first order's contract
        // details into MyVariable's LAST fields.
        String url = API_URL + "/spoz/api/get_iap_processed_order";
        MultipartBody multipartBody =
                new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("app_name", "spoz")
                        .addFormDataPart("platform", "android")
                        .addFormDataPart("email", email)
                        .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(multipartBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onNetworkOrServerFailed(e.getMessage().toString());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body() != null ? response.body().string() : null;
                if (MyVariable.deBugMode)
                    Logger.json(body);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(body);

                            int resultCode = jsonObject.getInt("code");
                            if (resultCode != 10000) {
                                switch (resultCode) {
                                    case 2031: {
                                        // 2031就代表没合约
                                        Global.HaveSubject = false;
                                        // Code 2031 clears HaveSubject and calls no listener
                                        // method, so callers get no callback for that case.
                                        break;
                                    }
                                    default: {
                                        String message = jsonObject.getString("message");
                                        if (listener != null)
                                            listener.onRequestFail(message);
                                        break;
                                    }
                                }
                            } else {
                                ArrayList<SpozBeroreBillingData> list = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                ArrayList<SpozBeroreBillingData> list2 = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<SpozBeroreBillingData>>() {
                                }.getType());

                                for (SpozBeroreBillingData billingData : list2)
                                {
                                    // The helper passed in is closed here after the inserts, so
                                    // callers must not use it afterwards.
                                    spozBeForeBillingDB.insertData(billingData);
                                }
                                spozBeForeBillingDB.close();

                                if (jsonArray.length() > 0)
                                {

                                    // Only the first order feeds LAST_CONTRACT_TIME, LAST_GMAIL,
                                    // LAST_PRODUCT_TOKEN and LAST_END_DAY; LAST_START_DAY is left
                                    // untouched.
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                                    String Contract_time = jsonObject1.getString("contract_time");
                                    MyVariable.LAST_CONTRACT_TIME = jsonObject1.getString("contract_time");
                                    MyVariable.LAST_GMAIL = jsonObject1.getString("gmail");
                                    MyVariable.LAST_PRODUCT_TOKEN = jsonObject1.getString("product_token");
                                    MyVariable.LAST_END_DAY = jsonObject1.getString("endday");
                                }


                                if (listener != null)
                                {
                                    listener.onRequestSuccess();
                                }


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null)
                                listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    // 取得gmail资格
    public static void getGetGmailCanBuy(String gmail, String product_item, OnGetGmailCanBuy listener) {
        // Asks whether this gmail is bound to another email for a product and stores the answer in
        // MyVariable.IS_CAN_BUY, which the listener also receives.
        String url = API_URL + "/spoz/api/get_isBindOtherEmail";
        MultipartBody multipartBody =
                new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("gmail", gmail)
                        .addFormDataPart("product_item", product_item)
                        .addFormDataPart("app_name", "spoz")
                        .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(multipartBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body() != null ? response.body().string() : null;
                if (MyVariable.deBugMode)
                    Logger.json(body);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(body);

                            int resultCode = jsonObject.getInt("code");
                            if (resultCode != 10000) {
                                // A reply other than 10000 sets IS_CAN_BUY to true before
                                // onRequestFail, so a server error leaves buying allowed.
                                MyVariable.IS_CAN_BUY = true;

                                String message = jsonObject.getString("message");
                                if (listener != null)
                                    listener.onRequestFail(message);


                            } else {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                String isBindOtherEmail = jsonArray.getJSONObject(0).getString("isBindOtherEmail");
                                // Boolean.parseBoolean returns true only for the text true, in any
                                // letter case; for example, 1 or yes gives false.
                                MyVariable.IS_CAN_BUY = Boolean.parseBoolean(isBindOtherEmail);


                                if (listener != null)
                                    listener.onRequestSuccess(MyVariable.IS_CAN_BUY);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null)
                                listener.onNetworkOrServerFailed(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    // 取得AI离线课程
    public static void getAiOfflineCourse(Context context, String token, OnGetAiOfflineCourse listener) {

        // Fetches offline course paths for Parameter.getAccount, starting from the date
        // MyVariable.GatDate returns. app_name is the community name in community mode.
        String url = API_URL + "/spoz/api/get_ai_offline_course";

        String app_name;
        if (Global.IsCommunity)
            app_name = "spoz_community";
        else
            app_name = "spoz";
        MultipartBody multipartBody =
                new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("account", Parameter.getAccount())
                        .addFormDataPart("start_date", MyVariable.GatDate())
                        .addFormDataPart("app_name", app_name)
                        .build();

        final Request request = new Request.Builder()
                .url(url)
                .post(multipartBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) listener.onNetworkOrServerFailed(e.getMessage().toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body() != null ? response.body().string() : null;
                Logger.json(body);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int resultCode = jsonObject.getInt("code");
                            if (resultCode != 10000) {
                                if (listener != null){
                                    // A server error becomes the errorMessage string resource
                                    // followed by the numeric code; for example, code 2001 appends
                                    // 2001 to that text.
                                    String error_msg = context.getResources().getString(R.string.errorMessage);
                                    listener.onRequestFail(error_msg + resultCode);
                                }
                            } else {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                ArrayList<CoursePathCSVData> list = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<CoursePathCSVData>>() {
                                }.getType());
                                if (listener != null) {
                                    listener.onRequestSuccess(list);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // JSON errors here also go to onRequestFail, not
                            // onNetworkOrServerFailed.
                            if (listener != null) listener.onRequestFail(e.getMessage().toString());
                        }
                    }
                });
            }
        });
    }

    // 上傳AI离线课程
    public static void SetAiOfflineCourse(Context context, String token, ArrayList<OfflineCourseData> courseList, OnSetAiOfflineCourse listener) {

        // Uploads offline course data for Parameter.getAccount. MyVariable.getUpLoadJson
        // serializes courseList into the single data field.
        String url = API_URL + "/spoz/api/set_ai_offline_course";

        String upLoadJson = MyVariable.getUpLoadJson(courseList);
        Log.d("202108", upLoadJson);
        MultipartBody multipartBody =
                new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("account", Parameter.getAccount())
                        .addFormDataPart("app_name", "spoz")
                        .addFormDataPart("data", upLoadJson)
                        .build();

        final Request request = new Request.Builder()
                .url(url)
                .post(multipartBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) listener.onNetworkOrServerFailed(e.getMessage().toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body() != null ? response.body().string() : null;
                Logger.json(body);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int resultCode = new JSONObject(body).getInt("code");
                            if (resultCode != 10000) {
                                if (listener != null){
                                    String error_msg = context.getResources().getString(R.string.errorMessage);
                                    // Same error text rule as getAiOfflineCourse: the errorMessage
                                    // resource followed by the code.
                                    listener.onRequestFail(error_msg + resultCode);
                                }
                            } else if (listener != null) {
                                listener.onRequestSuccess();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) listener.onRequestFail(e.getMessage().toString());
                        }
                    }
                });
            }
        });
    }


    public interface OnGetBilling_Contract {
        void onRequestSuccess();

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }
    public interface OnGetMemberServiceListener {
        /**
         * onNoData fires for an empty data array. onResponse receives only this app's services,
         * and that list may be empty.
         */
        void onResponse(ArrayList<ExerciseServiceData> data);
        void onNoData();
        void onFailure();
    }
    public interface OnSetBilling_Contract {
        void onRequestSuccess();

        void onRequestFail(String message);
        /**
         * onRequestRepeat receives the server message for codes 1002 and 2035.
         */
        void onRequestRepeat(String message);
        void onNetworkOrServerFailed(String message);
    }
    public interface OnGetGmailCanBuy {
        /**
         * is_can_buy is the value just stored in MyVariable.IS_CAN_BUY from isBindOtherEmail.
         */
        void onRequestSuccess(boolean is_can_buy);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }
    public interface OnGetAiOfflineCourse {
        void onRequestSuccess(ArrayList<CoursePathCSVData> data);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }
    public interface OnSetAiOfflineCourse {
        void onRequestSuccess();

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }


    /**
     * Notifies an external profile endpoint with a GET whose path embeds memberId. Any HTTP
     * response counts as success, and the body is only logged in debug mode.
     */
    public static void healthPost(final String memberId,final OnHealthPassport listener){
        // memberId is concatenated into the path unescaped, so it must contain only characters
        // that are valid in a URL path.
        String Url = "https://health.provider.example/spoz/login/member_profile_log/"+memberId+"/spoz/tw";
        Request request = new Request.Builder()
                .url(Url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (MyVariable.deBugMode){
                            Log.d("Error",e.getMessage());
                        }
                        if (listener!=null){
                            listener.onRequestFail(e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                final String body = (responseBody!=null)? responseBody.string():null;
                if (MyVariable.deBugMode) Logger.json(body);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (MyVariable.deBugMode) Log.d("Response", body);
                        if (listener!=null){
                            listener.onRequestSuccess();
                        }
                    }
                });
            }
        });

    }

    public interface OnHealthPassport{
        void onRequestSuccess();
        void onRequestFail(String error);
    }


    /**
     * Fetches the recommended courses for a member; code 1007 means there are none.
     * @param listener
     */
    public static void getRecommendedCourses(String  member_id,String  area_member_id,String  app_name,
                                             final OnGetRecommendedCourses listener){
        // Posts member_id, area_member_id and app_name exactly as given. 10000 delivers the mapped
        // list with statusOK true, 1007 delivers false and null, and JSON errors go to
        // onRequestFail.
        String Url = API_URL+"/spoz/api/get_recommended_courses";
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("member_id", member_id)
                .addFormDataPart("area_member_id", area_member_id)
                .addFormDataPart("app_name", app_name)
                .build();

        Request request = new Request.Builder()
                .url(Url)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                final String body = (responseBody!=null)? responseBody.string():null;
                if (MyVariable.deBugMode) Logger.json(body);


                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(body);
                            switch (json.getInt("code")) {
                                case 10000:
                                    JSONArray jsonArray = json.getJSONArray("data");
                                    ArrayList<RecommendedCoursesData> data =
                                            new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<RecommendedCoursesData>>() {}.getType());
                                    listener.onRequestSuccess(true,data);
                                    break;
                                case 1007:
                                    listener.onRequestSuccess(false,null);
                                    break;
                                default:
                                    listener.onRequestFail(json.getString("message"));
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onRequestFail(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    public interface OnGetRecommendedCourses {
        /**
         * statusOK false with null data means code 1007 here. The same pair comes from
         * getAllDownloadVideo for 1007 or a null mapping.
         */
        void onRequestSuccess(boolean statusOK, ArrayList<RecommendedCoursesData> data);
        void onRequestFail(String error);
        void onNetworkOrServerFailed(String error);
    }

    public static void getAllDownloadVideo(long set_timestamps,final OnGetAllDownloadVideo listener){
        // Fetches all videos changed since set_timestamps, with no filtering or caching, unlike
        // getDownloadVideo.
        String Url = API_URL+"/spoz/api/get_all_video";
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("set_timestamps", String.valueOf(set_timestamps))
                .build();

        Request request = new Request.Builder()
                .url(Url)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                final String body = (responseBody!=null)? responseBody.string():null;
                if (MyVariable.deBugMode) Logger.json(body);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(body);
                            switch (json.getInt("code")) {
                                case 10000:
                                    JSONArray jsonArray = json.getJSONArray("data");
                                    ArrayList<VideoData> data =
                                            new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<VideoData>>() {}.getType());
                                    // A null Gson result is reported the same way as code 1007.
                                    if (data != null){
                                        listener.onRequestSuccess(true,data);
                                    }else {
                                        listener.onRequestSuccess(false,null);
                                    }

                                    break;
                                case 1007:
                                    listener.onRequestSuccess(false,null);
                                    break;
                                default:
                                    listener.onRequestFail(json.getString("message"));
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onRequestFail(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    public interface OnGetAllDownloadVideo {
        void onRequestSuccess(boolean statusOK, ArrayList<VideoData> data);
        void onRequestFail(String error);
        void onNetworkOrServerFailed(String error);
    }
}
