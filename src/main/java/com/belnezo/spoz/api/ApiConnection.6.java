package com.belnezo.spoz.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberActivate;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.MemberIncome;
import com.belnezo.spoz.db.MemberActivateDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.MemberIncomeDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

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

public class ApiConnection {
    private static OkHttpClient client;
    private static String API_URL;
    private static Handler handler;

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
                                if (!Global.IsCommunity30) {
                                    MemberIncome memberIncome = new Gson().fromJson(dataObject.toString(),
                                            MemberIncome.class);
                                    MemberIncomeDataDB memberIncomeDataDB = new MemberIncomeDataDB(mContext);
                                    memberIncomeDataDB.deleteAll();//把之前的資料刪除
                                    memberIncomeDataDB.insertData(memberIncome);//新增
                                    memberIncomeDataDB.close();
                                }
                                //發現data中subtotal為null會出錯，必須排除它
                                String tempSubtotal = dataObject.getString("subtotal");
                                if (tempSubtotal.equals("null"))
                                    tempSubtotal = "0";


                                memberData.setTotalIncome(Float.valueOf(tempSubtotal));
                                if (memberDataDB.updateData(memberData)) {
                                    if (MyVariable.deBugMode)
                                        Log.d("1210積分", "新增成功");
                                    memberDataDB.close();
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

        String url = API_URL + "/spoz/api/set_action_score";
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


        String url = API_URL + "/spoz/api/set_member_isbuy";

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
}
