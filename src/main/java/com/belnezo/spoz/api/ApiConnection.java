package com.belnezo.spoz.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.belnezo.spoz.R;
import com.belnezo.spoz.data.GroupListData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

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
    private static OkHttpClient client2;
    private static OkHttpClient client_video;
    private static OkHttpClient client_10s;
    private static Handler handler;
    private static String API_URL;

    public static void init(Context mContext){
        API_URL = mContext.getString(R.string.api_url);

        if(null== handler){
            handler = new Handler();
        }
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
        void onRequestSuccess();//成功
        void onRequestFail(String msg);//失敗
        void onNetworkOrServerFailed(String msg);//網路或連線失敗
    }
    public static void getMember(Context mContext, LoginData loginData, final OnGetMemberListener listener){
        String url = API_URL + "/spoz/api/login";

        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("app_name","spoz")
                .addFormDataPart("email", loginData.getAccount_Encode())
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
                                jsonObject = jsonObject.getJSONArray("data").getJSONObject(0);

                                if (MyVariable.deBugMode) {
                                    Log.d("測試getMember",jsonObject.toString());
                                }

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
                                memberData.setArea_Member_Id("0");
                                memberData.setCurrent(true);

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
        void onRequestSuccess();//成功
        void onRequestSuccessNewMember(String memberID);//成功 拿來給新會員
        void onRequestFail(String msg);//失敗
        void onNetworkOrServerFailed(String msg);//網路或連線失敗

    }

    public static void setAddUser(final Context mContext, String email, String custTel, final OnGetTOPMemberListener listener){
        String url = API_URL + "/spoz/api/add_user";

        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("app_name","spoz")
                .addFormDataPart("email", ApiEncrypt.encryptData(email))
                .addFormDataPart("name", ApiEncrypt.encryptData(custTel))
                .addFormDataPart("skip", "1")
                .build();

        Request request = new Request.Builder().url(url).post(body).build();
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
                        JSONObject jsonObject;
                        int code;
                        String account, member_id, name;
                        String password = "6korZ4bp6WKNRTomJEkMur==";
                        boolean isNewMember = false;

                        try {
                            jsonObject = new JSONObject(finalBody);
                            code = jsonObject.getInt("code");
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onNetworkOrServerFailed(e.getMessage());
                            return;
                        }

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
                                account = dataObject.getString("email");
                                member_id = dataObject.getString("member_id");
                                name = dataObject.getString("name");
                                // 密碼與預設值不同時視為新會員，本機一律存預設值
                                if (!dataObject.getString("password").contentEquals("6korZ4bp6WKNRTomJEkMur==")) {
                                    isNewMember = true;
                                }

                                LoginDataDB loginDataDB = new LoginDataDB(mContext);
                                if (!loginDataDB.isLogin()) {
                                    loginDataDB.insertData(new LoginData(account, password, custTel, member_id, ""));
                                }
                                loginDataDB.close();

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


                                MemberDataDB memberDataDB = new MemberDataDB(mContext);
                                memberDataDB.insertData(memberData);
                                memberDataDB.setDefultCurrent();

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
        void onRequestSuccess(ArrayList<MemberData> members, JSONArray jsonArray);//成功
        void onRequestFail(String msg);//失敗
        void onNetworkOrServerFailed(String msg);//網路或連線失敗
    }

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
                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                                if (MyVariable.deBugMode) {
                                    Log.w("Debug", "getAreaMember: " + jsonArray.toString());
                                }
                                if (MyVariable.deBugMode) {
                                    Log.d("測試getAreaMember", jsonArray.toString());
                                }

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
        void onRequestSuccess(String account, String member_code, String edit_type);//成功
        void onRequestFail(String msg);//失敗
        void onNetworkOrServerFailed(String msg);//網路或連線失敗
    }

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

        String[] flag = new String[3];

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
        void onRequestSuccess(String getTimestamps, String isBuy, ArrayList<MemberData> members);//成功
        void onRequestFail(String msg);//失敗
        void onNetworkOrServerFailed(String msg);//網路或連線失敗
    }


    public static void getReplyTimestamps(final String account, String setTimestamps, final OnReplyTimestampsListener listener){
        String url = API_URL + "/spoz/api/reply_timestamps";

        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("account", account)
                .addFormDataPart("app_name","spoz")
                .addFormDataPart("set_timestamps", setTimestamps)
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

                                getTimestamps = jsonObject.getString("get_timestamps");
                                isBuy = jsonObject.getString("is_buy");
                                if (getTimestamps.contentEquals("0")) {
                                    listener.onRequestSuccess(getTimestamps, isBuy, null);
                                }
                                else {
                                    JSONArray member_data = jsonObject.getJSONArray("member_data");

                                    if (MyVariable.deBugMode) {
                                        Log.d("測試getAreaMember",member_data.toString());
                                    }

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

    public static void getReplyTime(final LoginData loginData, final OnReplyTimeListener listener){
        String url = API_URL + "/spoz/api/reply_timestamps";

        loginData.getAccount_Encode();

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

    public static void getFirstGroupList(final OnFirstGroupListener listener){
        String url = API_URL + "/spoz/api/get_song_topic";

        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("app_name","spoz")
                .build();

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

}
