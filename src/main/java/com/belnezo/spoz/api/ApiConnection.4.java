package com.belnezo.spoz.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.belnezo.spoz.data.FavouriteData;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.db.FavoriteDataDB;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import util.TimeUtils;

/**
 * This class has static state only. client, handler and API_URL must all be set before any request
 * method is called, because every method uses them without checking.
 */
public class ApiConnection {
    private static OkHttpClient client;
    private static Handler handler;
    private static String API_URL;

    public interface OnGetSystemTimeListener {
        void onCheckOK();

        void onNetworkOrServerFailed(String msg);

        void onRequestFail(String msg);
    }

    public interface OnSetFavouriteListener {
        void onRequestSuccess(Boolean isSuccess);

        void onRequestFail(String msg);

        void onNetworkOrServerFailed(String msg);
    }

    //===========================================setWorkoutRecord===================================================
    public static void setWorkoutRecord(final Context mContext, final HistoryData playData, final OnSetWorkoutRecordListener listener) {
        final String url = API_URL + "/spoz/api/set_workouts_records";
        final MemberDataDB memberDataDB = new MemberDataDB(mContext);
        // The encoded account of the record's own member is used, not the current member.
        // getMember must find that member id, or this line fails before any request is sent.
        String email = memberDataDB.getMember(playData.getMemberId()).getAccount_Encode();
        if (MyVariable.deBugMode)
            Log.d("測試 setWorkoutRecord", "email=" + email);
        if (MyVariable.deBugMode)
            Log.d("測試 setWorkoutRecord", "emailBase64=" + email);
        // This debug line calls get(0) on the average g-sensor list. In debug mode an empty list
        // throws here, before any request is built.
        if (MyVariable.deBugMode)
            Log.w("setWorkoutRecord-1", playData.getAvgGsensor().get(0).toString());

        RequestBody requestBody;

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
        // OkHttp runs these callbacks on a background thread. Each result is posted through the
        // static handler, so listener methods and database writes run on that handler's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A transport failure never reaches onRequestFail. It always goes to
                // onNetworkOrServerFailed with the exception message.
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
                // The body can be read only once. It is turned into a string here, off the handler
                // thread. A null body leaves the string null, and the JSON parse below then fails.
                if (body != null)
                    bodyString = body.string();
                if (MyVariable.deBugMode)
                    Logger.json(bodyString);
                final String finalBody = bodyString;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Parsing happens inside the posted Runnable, so JSON errors also
                            // reach the listener on the handler thread.
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if (MyVariable.deBugMode)
                                Log.d("測試jsonObject", jsonObject.toString());
                            // Every response handler here treats any code other than 10000 as a
                            // failure and reads "message" from it. Only code 10000 leads on to
                            // reading "data".
                            if (code != 10000) {
                                String message = jsonObject.getString("message");
                                listener.onRequestFail(message);
                            } else {
                                //更新資料庫
                                HistoryDataDB historyDataDB = new HistoryDataDB(mContext);
                                // The record is marked uploaded before the insert, so the stored
                                // row carries the uploaded flag. This happens only after the
                                // server accepted it.
                                playData.setUpload(true);
                                historyDataDB.insertData(playData);

                                JSONArray data = jsonObject.getJSONArray("data");
                                // Only the first element of "data" is read. An empty array throws
                                // JSONException, which is reported through
                                // onNetworkOrServerFailed.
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
        final String url = API_URL + "/spoz/api/get_workouts_records";

        final MemberDataDB memberDataDB = new MemberDataDB(mContext);
        // A null member code falls back to the current member's encoded code. A caller that passes
        // a code fetches records for that code instead.
        if (memberCode==null)
            memberCode = memberDataDB.getCurrentMember().getMemberCode_Encode();
        // The member database is closed here only. The other methods in this class leave theirs
        // open.
        memberDataDB.close();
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
        // The code is copied into a final local so the anonymous callback can capture it after the
        // reassignment above.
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
                                // An empty list returns here without calling any listener method,
                                // so the caller gets no success, failure or network callback for
                                // an account with no records.
                                if (historyList.size() <= 0) return;

                                // newest training code first
                                Collections.sort(historyList, new Comparator<HistoryData>() {
                                    @Override
                                    public int compare(HistoryData o1, HistoryData o2) {
                                        if (o1.getTrainingCode() < o2.getTrainingCode()) {
                                            return 1;
                                        } else if (o1.getTrainingCode() == o2.getTrainingCode()) {
                                            return 0;
                                        } else {
                                            return -1;
                                        }
                                    }
                                });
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
        final String url = API_URL + "/spoz/api/get_workouts_records";

        final MemberDataDB memberDataDB = new MemberDataDB(mContext);
        String email;
        // In community mode the record lookup is keyed by the member code. Otherwise it is keyed
        // by the account. Both values are sent in the form field named "email".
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
        // This is the same value that was sent as "email". It is handed back so the caller knows
        // whose records these are.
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
                                ArrayList<HistoryData> historyList = gson.fromJson(data.toString(), new TypeToken<ArrayList<HistoryData>>() {
                                }.getType());

                                // This comparator also puts the highest training code first, but
                                // it never returns 0 for equal codes.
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
                                // The list is passed on even when it is empty, unlike
                                // getAreaWorkoutRecord.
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
                                long systemTimestamp = dataObject.getLong("systime");
                                long phoneTimestamp = TimeUtils.getTimeStamp();
                                if (MyVariable.deBugMode)
                                    Log.d("測試1227", "systemTimestamp=" + systemTimestamp+" phoneTimestamp="+phoneTimestamp);
                                // the phone clock passes only when close enough to the server time
                                long distance = TimeUtils.getDistance(systemTimestamp, phoneTimestamp);
                                // The listener hears back only when the distance is 30 or less.
                                // For a larger distance no listener method is called and the
                                // stored milliseconds stay unchanged. The unit of the distance is
                                // whatever TimeUtils.getDistance returns.
                                if (distance <= 30) {
                                    // The phone's own timestamp is stored, not the server's. It is
                                    // stored only after the server time has agreed with it.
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
        final String url = API_URL + "/spoz/api/set_video_favourite";
        final LoginDataDB loginDataDB = new LoginDataDB(mContext);
        // The favourite is keyed by the logged-in account from LoginDataDB, not by the current
        // member.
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
                                // Any value other than "add", including a null-free "del", takes
                                // the delete branch. The server response has already succeeded at
                                // this point, so a local update or delete that fails is only
                                // logged.
                                if (favouriteData.getAddOrDel().equals("add")) {
                                    if (favoriteDataDB.setIsUpload(favouriteData,
                                            "account = ? AND video_code = ?",
                                            new String[]{account, String.valueOf(videoCode)})) {
                                        if (MyVariable.deBugMode)
                                            Log.d("測試", "VideoCode" + favouriteData.getVideoCode() + " 更新成功");
                                    } else if (MyVariable.deBugMode)
                                        Log.d("測試", "VideoCode" + favouriteData.getVideoCode() + " 更新 失敗");
                                } else {
                                    // Rows are matched by the encoded account and the video code
                                    // as text, the same pair the add branch uses.
                                    if (favoriteDataDB.deleteWhere("account=? AND video_code=?", new String[]{account, videoCode})) {
                                        if (MyVariable.deBugMode)
                                            Log.d("測試", "VideoCode" + favouriteData.getVideoCode() + " setFavourite favoriteDataDB 刪除成功");
                                    } else {
                                        if (MyVariable.deBugMode)
                                            Log.d("測試", "VideoCode" + favouriteData.getVideoCode() + " setFavourite favoriteDataDB 刪除失敗");
                                    }
                                }
                                // Success is reported even when the local database change above
                                // returned false.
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
}
