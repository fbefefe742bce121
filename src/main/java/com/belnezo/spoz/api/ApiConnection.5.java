package com.belnezo.spoz.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.belnezo.spoz.data.FavouriteData;
import com.belnezo.spoz.data.IncomeTypeDetailData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.MemberIncome;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.FavoriteDataDB;
import com.belnezo.spoz.db.IncomeTypeDetailDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.MemberIncomeDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.library.MyVariable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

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
 * All requests and listener callbacks go through these three static fields, so API_URL, client and
 * handler must be set before any method here is called. Every listener method is posted to
 * handler, so it runs on that handler's thread and not on the OkHttp worker thread.
 */
public class ApiConnection {
    private static String API_URL;

    private static OkHttpClient client;
    private static Handler handler;


    /**
     * This downloads the current member's favourites and rebuilds the local uploaded favourites
     * from them. Calories for each row are worked out locally from the video's difficulty and
     * length and the member's weight.
     */
    public static void getFavourite(final Context mContext, final OnGetFavouriteListener listener) {
        String url = API_URL + "/spoz/api/get_video_favourite";
        MemberDataDB memberDataDB = new MemberDataDB(mContext);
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
                // string() reads and closes the body, which blocks. It therefore runs here on the
                // OkHttp thread, and only the resulting text is handed to the handler.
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
                            // A body that is not JSON, or that lacks "code", "message" or "data",
                            // throws JSONException. That is reported through
                            // onNetworkOrServerFailed and not onRequestFail.
                            JSONObject jsonObject = new JSONObject(body);
                            int code = jsonObject.getInt("code");
                            // 10000 is the only code treated as success. With any other code the
                            // server's "message" is passed on unchanged.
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

                                // The server list replaces only the rows already marked as
                                // uploaded, and it does so only when the list is non-empty. An
                                // empty list leaves local favourites untouched. Rows with any
                                // other ins_upload value are never deleted here.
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
                                    ArrayList<VideoData> videoDatas = videoDataDB.getDatasWhere("video_code=?", new String[]{String.valueOf(videoCode)});
                                    // Favourites whose video_code has no local video row are
                                    // skipped. They are not stored, yet the request still reports
                                    // success.
                                    if (videoDatas.size() != 0) {

                                        VideoData videoData = videoDatas.get(0);

                                        MemberDataDB memberDataDB = new MemberDataDB(mContext);
                                        float weight = memberDataDB.getCurrentMember().getWeight();
                                        memberDataDB.close();

                                        int difficulty = videoData.getDifficulty();
                                        // Both operands are int, so the division truncates before
                                        // the widening to float. Difficulties 4 and 5 both give
                                        // 2.0, and difficulty 0 or 1 gives 0.0, which leads to a
                                        // MET of 2.5.
                                        float evaluated_prob = difficulty / 2;

                                        // MET estimate from difficulty; calories = weight * MET * seconds / 3600
                                        double simulated_met = (evaluated_prob - 1.0F) * 0.25 / 0.5 + 3.0;
                                        float time = videoData.getVideoTime();
                                        // Worked example: difficulty 5 gives 5 / 2 = 2, MET (2 -
                                        // 1) * 0.25 / 0.5 + 3 = 3.5, and at 60 weight over 600
                                        // seconds calories = 60 * 3.5 * 600 / 3600 = 35.0.
                                        float calories = (float) (weight * simulated_met * time / 3600.0);

                                        FavoriteDataDB favoriteDataDB = new FavoriteDataDB(mContext);
                                        // Adding the loop index keeps the codes distinct within
                                        // one batch, even when every row in the batch reads the
                                        // same timestamp.
                                        favouriteData.setFavouriteCode(TimeUtils.getTimeStamp() + i);
                                        favouriteData.setAccount(account);
                                        favouriteData.setCalories(BaseUtils.getScaleToString(calories, 2));
                                        favouriteData.setAddOrDel("add");
                                        // The row is stored as uploaded (1) and as "add", so the
                                        // next sync's delete on ins_upload=1 removes it and
                                        // replaces it with the server's copy.
                                        favouriteData.setInsUpload(1);


                                        favoriteDataDB.insertData(favouriteData);
                                    }

                                }

                                // Success is reported once all matching rows are inserted. The
                                // result of insertData is not checked.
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
     * Each listener receives exactly one callback per request, on the handler's thread.
     * onRequestFail carries the server's message, and onNetworkOrServerFailed carries an exception
     * message, which may be null.
     */
    public interface OnGetFavouriteListener {
        void onRequestSuccess(Boolean isSuccess);

        void onRequestFail(String errMsg);

        void onNetworkOrServerFailed(String errMsg);
    }

    /**
     * This sends one favourite add or delete to the server. After the server accepts it, the local
     * row is changed to match. The account comes from LoginDataDB here, while the getters use
     * MemberDataDB.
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
                                // Only the exact string "add" marks the row as uploaded. Any other
                                // value of add_or_del deletes the local row for this account and
                                // video.
                                if (data.getAddOrDel().equals("add")) {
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

                                // Success is reported even when the local update or delete changed
                                // nothing. That outcome only shows in debug logs.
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
     * This follows the same steps as getFavourite against the area endpoint, and it sends the
     * account as "account" rather than "email". A single FavoriteDataDB is shared across the loop
     * and closed once at the end.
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
                                        // This uses the same truncating int division as in
                                        // getFavourite: difficulty 3 gives 1.0 and a MET of 3.0.
                                        float evaluated_prob = difficulty / 2;

                                        // MET estimate from difficulty; calories = weight * MET * seconds / 3600
                                        double simulated_met = (evaluated_prob - 1.0F) * 0.25 / 0.5 + 3.0;
                                        float time = videoData.getVideoTime();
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
        void onUpdateReport(boolean isFail);
    }
    /**
     * listener receives true only when the transport fails. Any HTTP response, including an error
     * status, reports false, because the response is never inspected.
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
     * This fills the local income type table only when it is empty. If getSports() returns
     * non-null, the downloaded list is thrown away and success is still reported.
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
                                // Each branch closes db before calling the listener, so a listener
                                // that opens the same table does not overlap with this connection.
                                if (db.getSports() != null) {
                                    db.close();
                                    listener.onRequestSuccess();
                                } else {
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
     * This fetches the member's score data, replaces the stored MemberIncome with it, and saves
     * the subtotal onto memberData as the total income.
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
                                // Only the first element of "data" is used. An empty array makes
                                // get(0) throw JSONException, which is reported as a network or
                                // server failure.
                                JSONObject json = new JSONObject(jsonArray.get(0).toString());
                                MemberDataDB db = new MemberDataDB(mContext);
                                Gson gson = new Gson();
                                MemberIncome income = gson.fromJson(json.toString(), MemberIncome.class);
                                MemberIncomeDataDB incomeDataDB = new MemberIncomeDataDB(mContext);
                                // Deleting everything before the insert leaves the income table
                                // holding only this one fetched row.
                                incomeDataDB.deleteAll();
                                incomeDataDB.insertData(income);

                                String subtotal = json.getString("subtotal");
                                // The server may send the text "null" for subtotal, and it is
                                // stored as 0. For example, "null" becomes 0.0, and "12.5" becomes
                                // 12.5.
                                if (subtotal.contentEquals("null")) {
                                    subtotal = "0";
                                }

                                // memberData is the caller's object, so the caller sees the new
                                // total even if updateData fails.
                                memberData.setTotalIncome(Float.valueOf(subtotal));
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

}
