package com.belnezo.spoz.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import com.orhanobut.logger.Logger;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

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
    private static OkHttpClient client_10s;
    private static OkHttpClient client;
    private static Handler handler;
    private static String API_URL;

    public interface OnGetAreaLevelDiscountListener {
        void onRequestFail(String message);
        //按照順序包含四個參數 依序是  1.String陣列：[ 連續訓練天數 , 距離下一階段offer天數 ]   2.Map<String,String>各語系的等級名字   3.Map<String,String>各語系的當前offer内容    4.Map<String,String>各語系的下一階段offer内容
        void onRequestSuccess(Object[] params);
        void onNetworkOrServerFailed(String message);
    }

    /**
     * The context argument is not used. The member code is sent in the "email" form field.
     */
    public static void getAreaLevelDiscount(Context context, MemberData memberData, final OnGetAreaLevelDiscountListener listener) {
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
                // The body is read here on OkHttp's worker thread because string() does blocking
                // I/O and can be consumed only once. Only the resulting text is passed to the
                // handler.
                String jsonString = null;
                ResponseBody responseBody = response.body();
                if(responseBody != null) {
                    jsonString = responseBody.string();
                }
                if(MyVariable.deBugMode){ Logger.d(jsonString);}
                final String finalJsonString = jsonString;
                // The listener is always called through handler, so callbacks run on the handler's
                // thread rather than OkHttp's. handler must be set before any request is made.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A null or empty body makes this throw JSONException, which is
                            // reported as a network or server failure, not as a request failure.
                            JSONObject jsonObject = new JSONObject(finalJsonString);
                            int code = jsonObject.getInt("code");
                            if(MyVariable.deBugMode){ Log.d("0218","jsonObject=" + jsonObject.toString());}
                            if(MyVariable.deBugMode){ Log.d("0409","jsonObject=" + jsonObject.toString());}
                            // 10000 is the server's success code. Any other code must come with a
                            // "message" field, or the missing key is reported through
                            // onNetworkOrServerFailed.
                            if (code != 10000) {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            } else {
                                JSONArray arr = jsonObject.getJSONArray("data");
                                // Only the first element of "data" is used. An empty array throws
                                // JSONException and goes to the catch block.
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

                                // The order here must match the interface's documented order: the
                                // days pair first, then level names, current offer and next offer.
                                // Callers unpack the result by index.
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
        void isNewest();
        void needUpdate();
        void onRequestFail(String message);
        void onNetworkOrServerFailed(String message);
    }
    public static void getApiVersion(Context context, final String MyVersion, final OnGetApiVersionListener listener) {
        String url = API_URL + "/spoz/api/get_api_version";
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("version", MyVersion)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // The version checks use client_10s, while the data calls use client.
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
                                // Only data[0].version is read. An empty data array ends up in
                                // onNetworkOrServerFailed.
                                JSONArray arr = jsonObject.getJSONArray("data");
                                JSONObject data = new JSONObject(arr.get(0).toString());
                                if(MyVariable.deBugMode){Log.d("0318","data=" + data.toString());}
                                if(MyVariable.deBugMode) {Log.d("0318", "version=" + data.getString("version"));}

                                if(MyVariable.deBugMode) {Log.d("0318", "needUpdate=" +
                                        (Integer.valueOf(data.getString("version")) > Integer.valueOf(MyVersion) ? true : false));
                                }

                                // Both sides are parsed to integers before comparing, so "10" is
                                // newer than "9"; a plain string comparison would put "10" before
                                // "9". An equal version counts as newest.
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
        String url = API_URL + "/spoz/api/get_app_version";
        // The request sends only the platform and app name, not the local version. The comparison
        // is done on the client.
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

                                // The server sends the version as a string and it is parsed to an
                                // int here, so the check is numeric: a server "12" against a local
                                // 9 calls needUpdate(), while a server "9" against a local 9 calls
                                // isNewest(). Only a strictly larger server number asks for an
                                // update.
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
     * listener may be null here. Every callback checks it before use, and the request is still
     * sent either way.
     */
    public static void setAiTrainingDay(String training_type , String memberCode,final OnSetAiTrainingDay listener) {
        String url = API_URL + "/spoz/api/set_ai_training_day";


        // The app_name sent depends on the build's community flag, so the same day is recorded
        // under "spoz_community" or "spoz".
        String AppName = Global.IsCommunity ? "spoz_community" : "spoz";
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM).addFormDataPart("app_name",AppName)
                .addFormDataPart("email", memberCode)
                .addFormDataPart("training_type",training_type)
                .build();
        // This logs Parameter's member code, not the memberCode argument that is actually sent.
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
                            // The JSON is parsed and the code is read before the null-listener
                            // check, so a malformed body still reaches the catch block below.
                            if(listener == null){return;}
                            // Known codes get fixed English or Chinese messages. Only unlisted
                            // codes read "message" from the body, so those responses must carry it
                            // or a JSONException follows.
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
     * listener may be null. The method also updates Global course flags as a side effect whatever
     * the outcome.
     */
    public static void get_ai_training_day(final String AppName,final boolean isLogin, final OnGetAiTrainingDay listener) {
        String URL = API_URL + "/spoz/api/get_ai_training_day";
        if(MyVariable.deBugMode){Log.d("0409","url:" + URL);}

        // The account comes from Global.memberCode_ at call time, not from a parameter, so it must
        // be set before this runs.
        final String account = Global.memberCode_;
        if(MyVariable.deBugMode){Log.d("LuLu","account:" + account);}
        // This is set only by the loop in the response callback and read after it. It is reset on
        // every call because a new array is made each time.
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

                                // An empty data list still counts as success. IsUnbuiltCourses is
                                // raised only when HaveSubject is already set. The early return
                                // skips the loop, so every per-app flag keeps its previous value.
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
                                // Reaching here means at least one app entry exists, so the
                                // unbuilt-course flag is cleared before the loop fills in each
                                // app's state.
                                Global.IsUnbuiltCourses = false;

                                for(int i = 0; i <dataArray.length(); i++){
                                    JSONObject appData = dataArray.getJSONObject(i);
                                    String app_name = appData.getString("app_name");
                                    // Each app sets its Finish flag to true first and clears it
                                    // when any entry has isFinished "0". An app with an empty
                                    // daily list therefore stays marked finished but gets its have
                                    // flag set false. An app name that does not appear in the data
                                    // keeps whatever value it had from an earlier call.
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
                                        // haveSpoz is a one-element array so the callback can
                                        // change it. A plain local captured by the inner class
                                        // would have to be final. Any of the three spoz app names
                                        // counts. Only this flag decides whether the method ends
                                        // in success or "no class".
                                        haveSpoz[0] = true;
                                        Global.haveSPOZ = true;
                                        JSONArray daily_training_data = appData.getJSONArray("daily_training_data");

                                        // The course JSON is handed to Parameter only on a login
                                        // call. Other refreshes update only the Global flags.
                                        if(isLogin){
                                            Parameter.setUpdateCoursesJson(daily_training_data);
                                        }

                                        // This counter decides IsSpozFinish on its own after the
                                        // loop. The false set inside the loop is always
                                        // overwritten by that final check.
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
                                        // An entry counts toward finish only when isFinished is
                                        // exactly "1". Any other value leaves finish short of the
                                        // length, so the flag ends up false. For example, three
                                        // entries "1", "1", "0" give finish 2 of 3, which is
                                        // false. An empty array gives 0 == 0, which sets
                                        // IsSpozFinish to true.
                                        if(finish == daily_training_data.length()){
                                            Global.IsSpozFinish = true;
                                        }else{
                                            Global.IsSpozFinish = false;
                                        }

                                    }else if(app_name.contentEquals("soda")){
                                        // "soda" and "me-soda" share IsSodaFinish and haveSODA_S,
                                        // and typeIsBigSoda records which one was seen. If both
                                        // appear, the entry later in the array wins.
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
                                        // Unlike the other apps, haveWhiztoys is only ever set to
                                        // true here. An empty list leaves it at its previous
                                        // value.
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
                                if(listener != null){
                                    if(haveSpoz[0]){
                                        listener.onRequestSuccess();
                                    }else{
                                        listener.onRequestFail("no class");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error clears only the Soda, Spoz and Brainrich finish flags;
                            // Kada and Whiztoys keep their values. Because the loop writes Globals
                            // as it goes, apps processed before the bad entry keep their new
                            // state. This error is reported through onRequestFail, not
                            // onNetworkOrServerFailed.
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
}
