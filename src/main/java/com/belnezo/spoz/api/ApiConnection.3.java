package com.belnezo.spoz.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.belnezo.spoz.data.BLECommunityDeviceData;
import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.db.BLECommunityDeviceDB;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.BLEGroupNameDB;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.ThirtyCommunityDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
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
    /**
     * The base URL, client and handler are static and are not set in this file. Every request
     * below needs all three to be set first.
     */
    private static String API_URL;

    private static OkHttpClient client;

    private static Handler handler;

    //30社群
    //設定裝置第幾格綁定誰 和群組資訊
    public interface OnSetBindAndUnbindListener {
        void onRequestSuccess();
        void onNetworkOrServerFailed(String message);
        void onRequestFail(String message);
    }
    /**
     * Sends the full bind state for the account: every BLE pair stored locally is serialised into
     * one JSON array in the "data" field. The listener is always called on the handler's thread.
     */
    public static void setBindAndUnbind(Context context, String account, final OnSetBindAndUnbindListener listener){
        final ThirtyCommunityDB thirtyCommunityDB = new ThirtyCommunityDB(context);
        String data = thirtyCommunityDB.getAllBlePairJsonArray(thirtyCommunityDB.getAllBlePair(account));
        if(MyVariable.deBugMode) {
            Log.d("SHOW_",data);
        }
        String action = "/spoz/api/set_bind_and_unbind";
        String queryURL = API_URL + action;
        Request request = new Request.Builder()
                .url(queryURL)
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("account", account)
                        .addFormDataPart("data", data)
                        .build()).build();
        // OkHttp runs this callback on a worker thread, and the listener calls are posted to the
        // handler.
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
                // The body can be read only once, so it is copied into a string before it is
                // posted to the handler.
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

                        // A null body, or a body that is not JSON, throws JSONException here. That
                        // is reported through onNetworkOrServerFailed, not onRequestFail.
                        try {
                            JSONObject jsonObject = new JSONObject(finalBody);
                            int code = jsonObject.getInt("code");
                            if(MyVariable.deBugMode) {
                                Log.d("SHOW_", jsonObject.toString());
                            }
                            switch (code) {
                                // 10000 is the only code treated as success. Any other code hands
                                // the server's "message" to onRequestFail. A missing message
                                // throws, and that ends up in onNetworkOrServerFailed.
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
     * Pulls the per-slot bindings from the server and merges them into the local device and
     * group-item tables for the account. It then reports success, whether or not anything changed.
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
                                    if(jsonArray.length() <= 0) {
                                        listener.onRequestSuccess();
                                        return;
                                    }
                                    // The server can send an empty success as a list holding one
                                    // empty list. That case must be caught before the Gson parse,
                                    // which would otherwise produce a bogus device entry.
                                    if (jsonArray.toString().contentEquals("[[]]")) {
                                        listener.onRequestSuccess();
                                        return;
                                    }
                                    String account = loginData.getAccount_Encode();
                                    BLEGroupNameDB localGroupDB = new BLEGroupNameDB(mContext);
                                    BLEGroupItemDB groupItemDB = new BLEGroupItemDB(mContext);
                                    BLECommunityDeviceDB deviceDataDB = new BLECommunityDeviceDB(mContext);
                                    Type listType = new TypeToken<ArrayList<BLECommunityDeviceData>>() {}.getType();
                                    ArrayList<BLECommunityDeviceData> onlineDataList = new Gson().fromJson(jsonArray.toString(),listType);
                                    ArrayList<BLECommunityDeviceData> localDataList = deviceDataDB.getAllData(account);
                                    int sizeofLocalData = localDataList.size();
                                    int sizeofOnlineData = onlineDataList.size();
                                    int indexOfLocalData, indexOfOnlineData = 0;
                                    // The merge below runs only when the local and online counts
                                    // differ. When the counts are equal, any changed bind_ble
                                    // values are not written to the local tables.
                                    boolean needInsert = (sizeofLocalData < sizeofOnlineData);
                                    boolean needDelete = (sizeofLocalData > onlineDataList.size());

                                    ArrayList<BLEGroupNameData> localGroupNames = localGroupDB.getDataByAccount(account);
                                    // Always true, because a list size is never negative, so the
                                    // merge below runs even when the account has no local group
                                    // names; that case inserts no group items.
                                    if(localGroupNames.size() >= 0) {
                                        if (needInsert || needDelete) {
                                            for (BLECommunityDeviceData onLineData : onlineDataList) {
                                                indexOfOnlineData = onLineData.index;
                                                onLineData.setAccount(account);
                                                onLineData.setInitTimestamps();
                                                // An online index greater than the local device
                                                // count is a new slot. For example, with 4 local
                                                // devices, online index 5 gets one group item
                                                // inserted for every local group of the account.
                                                if (indexOfOnlineData > sizeofLocalData) {
                                                    for (BLEGroupNameData groupName : localGroupNames) {
                                                        BLEGroupItemData item = groupItemDB.getBLEItem(onLineData.index, groupName.getGroup_id(), account);
                                                        item.setBind_ble(onLineData.getBind_ble());
                                                        item.setAccount(account);
                                                        item.setGroup_id(groupName.getGroup_id());
                                                        item.setIndex(onLineData.getIndex());
                                                        Log.d("20211229", "APi groupItemDB.insertData");
                                                        groupItemDB.insertData(item);
                                                    }
                                                } else {
                                                    // Server indexes are 1-based: online index 3 maps to
                                                    // localDataList position 2. Reaching this branch
                                                    // means index <= sizeofLocalData, so the get() stays
                                                    // in range only if the server never sends an index
                                                    // of 0 or below.
                                                    indexOfLocalData = indexOfOnlineData - 1;
                                                    BLECommunityDeviceData localData = localDataList.get(indexOfLocalData);
                                                    if (!localData.getBind_ble().contentEquals(onLineData.getBind_ble())) {
                                                        // The bind_ble change is pushed into every group
                                                        // item at this index before the device row is
                                                        // rewritten.
                                                        groupItemDB.updateDevicesName(indexOfOnlineData, onLineData.getBind_ble());
                                                        onLineData.setBind_ble(onLineData.bind_ble);
                                                    }
                                                }
                                                // Runs for every online entry, new or existing. The
                                                // entry already carries the account and fresh
                                                // timestamps, so the device table gets the server's
                                                // binding for each index.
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
                                    // The databases are closed only on this path. A JSONException
                                    // thrown during the merge skips these close calls.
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
        void onRequestSuccess(long group_id);
        void onNetworkOrServerFailed(String message);
        void onRequestFail(String message);
    }

    /**
     * group_id is captured before the request is sent and is handed back on success, so the caller
     * can tell which group was saved.
     */
    public static void setGroupBind(BLEGroupNameData groupNameData, ArrayList<BLEGroupItemData> groupItemDataArrayList, int group_state, final OnSetGroupBindListener listener){

        String action = "/spoz/api/set_group_bind";
        String queryURL = API_URL + action;

        final long group_id = groupNameData.getGroup_id();
        JSONArray jsonArrayItem = new JSONArray();
        for (BLEGroupItemData item : groupItemDataArrayList) {
            JSONObject object = new JSONObject();
            try {
                // index is sent as a string. If one item fails to serialise, it is dropped and the
                // rest are still sent.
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
                                    // The server's message is not passed on; callers get an empty
                                    // string on any non-success code.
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
        void onRequestSuccess(ArrayList<BLEGroupNameData> listGroupName, ArrayList<BLEGroupItemData> listGroupItem);
        void onNetworkOrServerFailed(String message);
        void onRequestFail(String message);
    }

    /**
     * Builds the group names and group items for the account from the server, without writing them
     * to any local table. Persisting them is up to the listener.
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

            // Unlike the other requests, this failure callback calls the listener straight from
            // the OkHttp worker thread instead of posting it through the handler, so the listener
            // must not touch the UI directly.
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
                                    // No groups on the server. A single "預設" group is built from
                                    // the local device list, and the current time in seconds is
                                    // used as its group_id. For example, a millis value of
                                    // 1700000000123 gives the id 1700000000. This group is the
                                    // only one marked current.
                                    if (jsonArray.length() <= 0 || jsonArray.toString().contentEquals("[[]]")) {
                                        // Reads from the activity stored in MyVariable.NowActivity
                                        // because this static method takes no Context of its own.
                                        BLECommunityDeviceDB deviceDB = new BLECommunityDeviceDB(MyVariable.NowActivity);

                                        ArrayList<BLECommunityDeviceData> listDevice = deviceDB.getAllData(account);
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
                                        group.setIs_upload(1);
                                        group.setIS_CURRENT(1);
                                        listGroupName.add(group);
                                    } else {

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject groupJSONObject = jsonArray.getJSONObject(i);
                                            long group_id = groupJSONObject.getLong("group_id");
                                            String group_name = groupJSONObject.getString("group_name");
                                            JSONArray itemJSONArray = groupJSONObject.getJSONArray("device");

                                            // Counts only the device slots that have a user bound,
                                            // so number_people reflects real members rather than
                                            // the total number of slots.
                                            int numOfUesrs = 0;
                                            for (int j = 0; j < itemJSONArray.length(); j++) {
                                                BLEGroupItemData item = new BLEGroupItemData();
                                                JSONObject itemJSONObject = itemJSONArray.getJSONObject(j);
                                                // member_code arrives encoded from the server and is
                                                // passed through the decrypting setter before it is
                                                // stored.
                                                item.setDecryptMemberCode(itemJSONObject.getString("member_code"));
                                                item.setBind_ble(itemJSONObject.getString("bind_ble"));
                                                item.setIndex(itemJSONObject.getInt("index"));
                                                item.setGroup_id(group_id);
                                                item.setAccount(account);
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
                                            group.setIs_upload(1); //API取回來 is_upload為1
                                            // Groups pulled from the server are never marked
                                            // current here. Choosing the current group is left to
                                            // the listener.
                                            group.setIS_CURRENT(0);
                                            listGroupName.add(group);
                                        }
                                    }
                                    listener.onRequestSuccess(listGroupName ,listGroupItem);
                                    break;
                                default: {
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
     * Uploads one workout record, keyed by the member's encoded code taken from the local member
     * table. The record is saved locally only after the server accepts it.
     */
    public static void setAreaWorkoutRecord(final Context mContext, final HistoryData historyData, final OnSetAreaWorkoutRecordListener listener) {
        String action = "/spoz/api/set_workouts_records";
        String queryURL = API_URL + action;
        MemberDataDB memberDataDB = new MemberDataDB(mContext);
        // getMember must find a row for this member id, or this throws before any request is
        // built.
        String memberCodeBase64 = memberDataDB.getMember(historyData.getMemberId()).getMemberCode_Encode();
        if(MyVariable.deBugMode){Log.d("測試 setWorkoutRecord", "0408 memberCode=" + memberCodeBase64);}
        if(MyVariable.deBugMode){Log.d("測試 setWorkoutRecord", "0408 training_code=" + historyData.getTrainingCode());}
        if(MyVariable.deBugMode){Log.d("測試 setWorkoutRecord", "memberCodeBase64=" + memberCodeBase64);}
        if(MyVariable.deBugMode){Log.d("測試 setWorkoutRecord", "0408 add_time=" + HistoryData.DATE_TIME_FORMAT.format(Calendar.getInstance().getTime()));}

        if(MyVariable.deBugMode){Log.d("測試 setWorkoutRecord", "0408 is_individual=" + historyData.getIsIndividual());}
        // Only runs in debug mode, and needs at least one avg g-sensor sample; an empty list
        // throws here.
        if(MyVariable.deBugMode){Log.w("setWorkoutRecord-2", historyData.getAvgGsensor().get(0).toString());}
        // Field names are part of the server contract. Note that "email" carries the member code.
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
                                    HistoryDataDB historyDataDB = new HistoryDataDB(mContext);
                                    // The record is marked as uploaded before it is written, so
                                    // the local copy never gets queued for a second upload.
                                    historyData.setUpload(true);
                                    // Community-30 mode keeps its history in its own table.
                                    if(Global.IsCommunity30) {
                                        historyDataDB.insertDataThirty(historyData);
                                    }else{
                                        historyDataDB.insertData(historyData);
                                    }
                                    // Success must carry at least one data entry. If it is
                                    // missing, a JSONException is thrown, and that is reported as
                                    // a network failure even though the record has already been
                                    // saved locally.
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
}
