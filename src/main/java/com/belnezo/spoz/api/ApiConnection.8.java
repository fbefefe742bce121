package com.belnezo.spoz.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.belnezo.spoz.R;
import com.belnezo.spoz.data.CoursePathCSVData;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.OfflineCourseData;
import com.belnezo.spoz.data.SpozBeroreBillingData;
import com.belnezo.spoz.data.SpozBillingData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.SpozBeforeBillingDB;
import com.belnezo.spoz.db.SpozContractDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helper for the server's form-POST endpoints. Every call is async through OkHttp, and
 * successful parses are posted to handler, so listeners run on that handler's thread. A result
 * code of 10000 means success everywhere.
 */
public class ApiConnection {
    private static OkHttpClient client;
    private static String API_URL;
    private static Handler handler;

    // PUSH DATA CONTRACT
    public static void putBilling_Contract(String startday, String endday, String order_id, String product_item, Config config, SpozBillingData spozBillingData)
    {
        // Captured before the request so the callbacks below can read the logged-in account once
        // the upload finishes.
        final LoginDataDB dbl = new LoginDataDB(MyVariable.NowActivity);
        // Most contract fields come from spozBillingData. Only the start and end days, the order
        // id and the product item come from the caller.
        ApiConnection.setBilling_Contract(startday, endday, spozBillingData.getEmail(), product_item, order_id, spozBillingData.getProduct_token(), String.valueOf(spozBillingData.getContract_time()), spozBillingData.getQrcodestr(), spozBillingData.getPaykind(), spozBillingData.getLanguage(), spozBillingData.getGmail(), new ApiConnection.OnSetBilling_Contract() {
            @Override
            public void onRequestSuccess() {
                if (MyVariable.deBugMode)
                    Log.d("測試", "上傳成功");
                // The pending purchase held in config is wiped only after the server has accepted
                // it. A failed upload leaves it in place, so its values can still be read in
                // onRequestFail.
                config.setEmail("");
                config.setProduct_token("");
                config.setContract_time("");
                config.setQrcodestr("");
                config.setPaykind("");
                config.setGmail("");
                // This local hides the config parameter for the rest of this callback. The refresh
                // below uses the instance from Config.getInstance.
                Config config = Config.getInstance(MyVariable.NowActivity);
                // The member's contracts are refreshed after a successful upload.
                // SuccessfulContractUpdate fires whether that refresh returns data, returns none
                // or fails.
                get_member_service(dbl.getData().getAccount_Encode(), config, new ApiConnection.OnGetMemberServiceListener() {
                    @Override
                    public void onResponse(ArrayList<ExerciseServiceData> exerciseServiceData) {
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

                // This still reads the config parameter, because the local declared a few lines
                // below is not in scope yet. The pending contract values are kept in MyVariable
                // after a rejected upload.
                MyVariable.LAST_CONTRACT_TIME = config.getContract_time();
                MyVariable.LAST_START_DAY = startday;
                MyVariable.LAST_END_DAY = endday;
                MyVariable.LAST_GMAIL = config.getGmail();
                MyVariable.LAST_PRODUCT_TOKEN = config.getProduct_token();

                Config config = Config.getInstance(MyVariable.NowActivity);
                // The member's contracts are still refreshed after a rejected upload, so local
                // contract state follows the server. The result is not used here.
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

            // Codes 1002 and 2035 arrive here, and nothing further is done.
            @Override
            public void onRequestRepeat(String message) {

            }

            // Transport errors and unparsable replies arrive here, and nothing further is done.
            @Override
            public void onNetworkOrServerFailed(String message) {

            }
        });


    }

    // 查看member的合約
    public static void get_member_service(String Account, Config mconfig, OnGetMemberServiceListener listener) {

        // Fetches the member's contracts and keeps only the ones for app "spoz", storing them in
        // config and in SpozContractDB.
        if(MyVariable.deBugMode)
            Log.d("0409", "account:" + Account);
        String url = API_URL + "/spoz/api/get_member_service";
        MultipartBody multipartBody =
                new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("email",Account)
                        .build();
        // When API_URL is empty, the method returns before any request is sent and no listener
        // method is called. The caller then gets no callback at all.
        String str = API_URL;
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
                // A transport failure is handed to the handler's thread and also sets
                // MyVariable.IsPushError. The flag is set only when a listener is present.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null){
                            listener.onFailure();
                            MyVariable.IsPushError = true;
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the OkHttp thread, because a response body can only be
                // consumed once. Only the string is passed to the handler.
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

                            // Any code other than 10000 is reported as onFailure, and the server's
                            // message is not forwarded.
                            if (resultCode != 10000) {
                                String message = jsonObject.getString("message");
                                if (listener == null)
                                    return;
                                listener.onFailure();

                            } else {

                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                                ArrayList<ExerciseServiceData> list_sp = new ArrayList<ExerciseServiceData>();

                                // An empty data array means the member has no contract, so
                                // Global.HaveSubject is cleared.
                                if (jsonArray.length() <= 0) {
                                    Global.HaveSubject = false;
                                    listener.onNoData();
                                }
                                else {
                                    ArrayList<ExerciseServiceData> list = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<ExerciseServiceData>>() {
                                    }.getType());

                                    SpozContractDB spozContractDB = new SpozContractDB(MyVariable.NowActivity);


                                    // Entries whose app_name is not exactly "spoz" are skipped. If
                                    // several match, each one overwrites AI_ExerciseData in
                                    // config, so the last match stays. Every match is also
                                    // inserted into the DB, tagged with the account it was
                                    // requested for.
                                    for (ExerciseServiceData exerciseServiceData : list)
                                    {
                                        if (exerciseServiceData.getApp_name().contentEquals("spoz"))
                                        {
                                            mconfig.setAI_ExerciseData(exerciseServiceData);
                                            Global.HaveSubject = true;
                                            exerciseServiceData.setAccount(Account);
                                            spozContractDB.insertData(exerciseServiceData);
                                            list_sp.add(exerciseServiceData);
                                        }

                                    }
                                    // The DB is closed before the listener runs, so the listener
                                    // never sees it open.
                                    spozContractDB.close();

                                    if (listener == null)
                                        return;
                                    // Only the filtered "spoz" entries are passed on. This list
                                    // can be empty when data held only other apps' entries, and in
                                    // that case onResponse is called, not onNoData.
                                    listener.onResponse(list_sp);
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed or missing body, including a null body, becomes
                            // onFailure.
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

        // Sends a purchase contract to set_contract. The form fields depend on paykind.
        if (MyVariable.deBugMode)
            Log.d("BaseActivity", "建置合約");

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

        // With paykind "1", the form also carries the order id, gmail and product token, along
        // with the dates and contract time.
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
            // With paykind "2", no dates or contract time are sent. Instead, the contract is
            // identified by qrcodestr.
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
            // With paykind "3", the form is like paykind "1" but has no order id, gmail or product
            // token.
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

        // Any paykind other than "1", "2" or "3" leaves multipartBody null when it reaches post().
        final Request request = new Request.Builder()
                .url(url)
                .post(multipartBody)
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                // A transport failure sets MyVariable.IsPushError and reports e's message as a
                // network or server failure.
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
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
                            // IsPushError is cleared as soon as any response arrives, even if the
                            // code is not 10000 or the body cannot be parsed.
                            MyVariable.IsPushError = false;
                            JSONObject jsonObject = new JSONObject(body);

                            int resultCode = jsonObject.getInt("code");
                            if (resultCode != 10000) {
                                switch (resultCode) {
                                    // The server codes 1002 and 2035 are treated as a repeated
                                    // submission rather than a failure.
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
                            // A body that cannot be parsed is reported the same way as a transport
                            // failure.
                            listener.onNetworkOrServerFailed(e.getMessage());
                        }


                    }
                });
            }
        });


    }

    // 取得金流合约
    public static void getBilling_Contract(String email, SpozBeforeBillingDB spozBeForeBillingDB, OnGetBilling_Contract listener) {

        // Fetches the purchases the server has already processed for this email, on the android
        // platform. The rows are stored in the given DB, and the first row is copied into
        // MyVariable.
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
                                    // Code 2031 only clears Global.HaveSubject, and the listener
                                    // is not called in this case.
                                    case 2031: {
                                        // 2031就代表没合约
                                        Global.HaveSubject = false;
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

                                // Every returned row is inserted, and the DB is then closed, even
                                // when the array is empty. The caller's DB instance cannot be
                                // reused afterwards.
                                for (SpozBeroreBillingData billingData : list2)
                                {
                                    spozBeForeBillingDB.insertData(billingData);
                                }
                                spozBeForeBillingDB.close();

                                // Only the first row feeds MyVariable's LAST_* fields.
                                // LAST_START_DAY is not set from this response.
                                if (jsonArray.length() > 0)
                                {

                                    // getString throws if any of these keys is missing, and that
                                    // ends in onNetworkOrServerFailed even though the rows were
                                    // already stored.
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
        // Asks whether this gmail is already bound to another email for the product. The answer is
        // kept in MyVariable.IS_CAN_BUY and passed to the listener.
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
                                // When the server rejects the query, IS_CAN_BUY is set to true
                                // before onRequestFail is called.
                                MyVariable.IS_CAN_BUY = true;

                                String message = jsonObject.getString("message");
                                if (listener != null)
                                    listener.onRequestFail(message);


                            } else {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // Only the first entry is read. Its value is text, and
                                // parseBoolean gives true only for "true" in any letter case. For
                                // example, "TRUE" gives true, while "1" or "yes" give false.
                                String isBindOtherEmail = jsonArray.getJSONObject(0).getString("isBindOtherEmail");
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

        // Downloads offline course paths for the account, starting from MyVariable.GatDate().
        String url = API_URL + "/spoz/api/get_ai_offline_course";

        String app_name;
        // Community builds query under the app name "spoz_community", while other builds use
        // "spoz".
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
                // This callback is not posted through the handler, so the listener runs on
                // OkHttp's background thread here.
                if (listener != null) listener.onNetworkOrServerFailed(e.getMessage().toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body() != null ? response.body().string() : null;
                // This logs the body even when debug mode is off.
                Logger.json(body);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int resultCode = jsonObject.getInt("code");
                            if (resultCode != 10000) {
                                if (listener != null){
                                    // The failure text is the localized errorMessage followed
                                    // directly by the code. For example, code 2001 gives that
                                    // string followed by "2001".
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
                            // A parse error goes to onRequestFail, not onNetworkOrServerFailed.
                            if (listener != null) listener.onRequestFail(e.getMessage().toString());
                        }
                    }
                });
            }
        });
    }

    // 上傳AI离线课程
    public static void SetAiOfflineCourse(Context context, String token, ArrayList<OfflineCourseData> courseList, OnSetAiOfflineCourse listener) {

        // Uploads the offline course list as a single JSON string in the "data" form field. It
        // always uses the app name "spoz", whatever Global.IsCommunity is.
        String url = API_URL + "/spoz/api/set_ai_offline_course";

        String upLoadJson = MyVariable.getUpLoadJson(courseList);
        // This writes the whole upload JSON to the log even when debug mode is off.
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
                // As in getAiOfflineCourse, a transport failure reaches the listener on OkHttp's
                // background thread.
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
                            // Only the code is read from the reply, and any data the server
                            // returns is ignored.
                            int resultCode = new JSONObject(body).getInt("code");
                            if (resultCode != 10000) {
                                if (listener != null){
                                    String error_msg = context.getResources().getString(R.string.errorMessage);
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


    /**
     * Results of getBilling_Contract. Code 2031 calls none of these methods.
     */
    public interface OnGetBilling_Contract {
        void onRequestSuccess();

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }
    /**
     * Results of get_member_service. onResponse receives only the "spoz" entries.
     */
    public interface OnGetMemberServiceListener {
        void onResponse(ArrayList<ExerciseServiceData> data);
        void onNoData();
        void onFailure();
    }
    /**
     * Results of setBilling_Contract. onRequestRepeat is called for the server codes 1002 and
     * 2035.
     */
    public interface OnSetBilling_Contract {
        void onRequestSuccess();

        void onRequestFail(String message);
        void onRequestRepeat(String message);
        void onNetworkOrServerFailed(String message);
    }
    /**
     * Results of getGetGmailCanBuy. The boolean is the value also stored in MyVariable.IS_CAN_BUY.
     */
    public interface OnGetGmailCanBuy {
        void onRequestSuccess(boolean is_can_buy);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }
    /**
     * Results of getAiOfflineCourse. A parse error arrives as onRequestFail.
     */
    public interface OnGetAiOfflineCourse {
        void onRequestSuccess(ArrayList<CoursePathCSVData> data);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }
    /**
     * Results of SetAiOfflineCourse. A parse error arrives as onRequestFail.
     */
    public interface OnSetAiOfflineCourse {
        void onRequestSuccess();

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }
}
