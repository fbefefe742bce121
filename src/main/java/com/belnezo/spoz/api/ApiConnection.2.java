package com.belnezo.spoz.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.belnezo.spoz.R;
import com.belnezo.spoz.data.GroupListData;
import com.belnezo.spoz.data.GroupTeamData;
import com.belnezo.spoz.data.GroupVideoData;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.RankingDate;
import com.belnezo.spoz.data.ThirtyAI_RawData;
import com.belnezo.spoz.data.TopicAreaDate;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.ThirtyAI_RawDataDB;
import com.belnezo.spoz.db.TopicAreaDB;
import com.belnezo.spoz.db.TopicNameDB;
import com.belnezo.spoz.library.MyVariable;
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

public class ApiConnection {

    /**
     * These shared fields are static and are used by every call below, so they must be set before
     * any request is made.
     */
    private static String API_URL;
    private static OkHttpClient client;
    private static OkHttpClient client2;
    private static OkHttpClient client_video;
    /**
     * Results are posted through this handler so that every listener callback runs on the
     * handler's thread.
     */
    private static Handler handler;

    public interface OnSpozRawDataListListener {
        void onRequestSuccess();

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnSpozTrainingRecordsListener {
        void onRequestSuccess(ArrayList<RankingDate> rankingDates, ArrayList<HistoryData> historyDatas);

        void onRequestFail(String errMessage);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnFirstDownloadVideoListener {
        void onRequestSuccess(ArrayList<VideoData> group_list_btn_all);

        void onRequestFail(String errMessage);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnTestConnectionListener {
        void onRequestSuccess(String result);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnFirstGroupTeamListener {
        void onRequestSuccess(ArrayList<GroupTeamData> group_team_data_list);

        void onRequestFail(String errMessage);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGroupListener {
        void onRequestSuccess();

        void onNeedUpdate(ArrayList<GroupListData> group_list_btn_all_new);

        void onRequestFail(String message);

        void onNetworkOrServerFailed(String message);
    }

    public interface OnGetTopicAreaListener {
        void onRequestSuccess(ArrayList<TopicAreaDate> topicAreaDates);

        void onRequestFail(String errMessage);

        void onNetworkOrServerFailed(String message);
    }

    // 取得Group List Btn
    public static void getGroupList(String set_timestamps, final OnGroupListener listener) {
        // The timestamp is sent so the server can answer 1007 when the list has not changed since
        // then.
        String url = API_URL + "/spoz/api/get_song_topic";

        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
                .addFormDataPart("set_timestamps", set_timestamps)
                .build();
        Request request = new Request.Builder().url(url)
                .post(body)
                .addHeader("Connection", "keep-alive")
                .build();
        // The group list, the team list, the connection test and the topic area calls share this
        // client; video lists and uploads use their own clients.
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
                // The body is read on the OkHttp thread, because string() blocks on network input;
                // only the parsed result is handed to the handler.
                ResponseBody responseBody = response.body();
                String responseString = null;
                if (responseBody != null) {
                    responseString = responseBody.string();
                }
                if (MyVariable.deBugMode) Logger.d(responseString);
                final String finalResponseString = responseString;
                // Every listener call goes through the handler, so listeners run on the handler's
                // thread and not on the OkHttp worker.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A missing body leaves the string null; parsing it throws
                            // JSONException, which is reported as a network or server failure.
                            JSONObject jsonObject = new JSONObject(finalResponseString);
                            int code = jsonObject.getInt("code");
                            // 10000 means a new list is returned, 1007 means nothing changed since
                            // set_timestamps, and any other code carries a "message" field.
                            switch (code) {
                                case 10000:
                                    JSONArray array = jsonObject.getJSONArray("data");
                                    Gson gson = new Gson();
                                    // net return new list
                                    ArrayList<GroupListData> groupList = gson.fromJson(array.toString(), new TypeToken<ArrayList<GroupListData>>() {
                                    }.getType());
                                    if (MyVariable.deBugMode)
                                        Log.d("\u6e2c\u8a66second", jsonObject.getJSONArray("data").toString());
                                    // A fresh list is reported through onNeedUpdate, while the
                                    // no-change case goes through onRequestSuccess with no data.
                                    listener.onNeedUpdate(groupList);
                                    break;
                                //無更新
                                case 1007:
                                    listener.onRequestSuccess();
                                    //ok,不用抓取
                                    break;
                                default:
                                    // A reply with an unknown code and no "message" field is
                                    // reported as a network or server failure by the catch below.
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
     * Fetches the team list; any code other than 10000 is a failure with the server message.
     */
    public static void getFirstGroupTeam(final OnFirstGroupTeamListener listener) {
        String url = API_URL + "/spoz/api/get_song_team";
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_name", "spoz")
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
                                    // The parsed list is handed over as it is, with no local
                                    // storage in this method.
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

    public static void testConnection(final OnTestConnectionListener listener) {
        // In TOP or OTT mode no request is made and a fixed value of 100 is reported at once, and
        // straight on the calling thread rather than through the handler.
        if (!Global.IsTOP && !Global.IsOTT) {
            Request request = new Request.Builder().url("http://www.google.com")
                    .build();
            // The start time is taken before the call is queued, so queue delay counts toward the
            // measured time.
            final long startTime = System.currentTimeMillis();
            if (MyVariable.deBugMode) Log.d("testConnection", "Start Time = " + startTime);

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The failure is reported with an empty message, unlike the other
                            // calls, which pass the exception message.
                            listener.onRequestFail("");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final long responseTime = System.currentTimeMillis();
                    if (MyVariable.deBugMode) Log.d("testConnection", "response Time = " + responseTime);
                    // Both branches report the elapsed time in milliseconds; a reply that arrives
                    // 6200 ms after the start gives "6200".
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
            listener.onRequestSuccess(String.valueOf(100));
        }
    }

    // 取得所有要下載影片資訊
    public static void getDownloadVideo(final String video_type, String set_timestamps, final OnFirstDownloadVideoListener listener) {
        // The video type is sent both to the server and used again below to filter the reply.
        final String url = API_URL + "/spoz/api/get_download_video";
        if (MyVariable.deBugMode) Log.d("video3.7api", "url=" + url);

        if (MyVariable.deBugMode) Log.d("\u6e2c\u8a66getDownloadVideo", "videoType=" + video_type);
        if (MyVariable.deBugMode) Log.d("\u6e2c\u8a66getDownloadVideo", "timestamp=" + set_timestamps);

        if (MyVariable.deBugMode) Log.d("\u6e2c\u8a66getDownloadVideo", "videoType=" + video_type);
        if (MyVariable.deBugMode) Log.d("\u6e2c\u8a66getDownloadVideo", "timestamp=" + set_timestamps);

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

        // The video list request uses its own client, kept apart from the one used for the other
        // lookups.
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

                                    // Only the first successful download fills the shared list;
                                    // later calls leave it as it is, even when they return a
                                    // different set of videos.
                                    if (MyVariable.allVideoDataList == null) {
                                        MyVariable.allVideoDataList = videoList;
                                    }

                                    // Only videos with at least one group entry for the requested
                                    // video type marked "add" are passed on; other types and
                                    // removed entries are left out.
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
                                            // A video is added once for every group entry that
                                            // matches the requested type with "add", so a video
                                            // listed in two matching groups appears twice in the
                                            // result; the comparison calls equals on the server
                                            // values, so a missing video type or del flag in any
                                            // group ends the parse.
                                            if (returnVideoType.equals(video_type) && isDel.equals("add")) {
                                                videoDataList.add(videoData);
                                            }
                                        }

                                    }

                                    if (MyVariable.deBugMode)
                                        Log.d("\u6e2c\u8a66getDownloadVideo", jsonObject.getJSONArray("data").toString());

                                    listener.onRequestSuccess(videoDataList);

                                    break;
                                //no new data,need not update all video
                                case 1007:
                                    if (MyVariable.deBugMode)
                                        Log.d("\u6e2c\u8a660306", "no data");
                                    // A null list here means "nothing changed since the
                                    // timestamp", which is different from an empty list after a
                                    // 10000 response with no matching videos.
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

        // Sends a single record to the same endpoint as the list upload, but does not parse the
        // returned ranking.
        final String url = API_URL + "/spoz/api/set_spoz_training_records";

        JSONArray jsonArray = new JSONArray();

        // A history that gives no JSON is left out, so an empty array is still posted when none of
        // the records convert.
        JSONObject jsonObject = historyData.getHistoryJson(context);
        if (jsonObject != null) {
            jsonArray.put(jsonObject);
        }
        if (MyVariable.deBugMode) Log.d("SHOW_3.14", jsonArray.toString());

        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("post_data", jsonArray.toString())
                .build();

        Request request = new Request.Builder().url(url)
                .post(body)
                .build();

        // Uploads go through the second client, shared by the training record and raw data calls.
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
        // Uploads several records in one request and returns the ranking list parsed from the
        // reply.
        final String url = API_URL + "/spoz/api/set_spoz_training_records";


        JSONArray jsonArray = new JSONArray();
        // Histories that return no JSON are skipped, but the full list is still handed back on
        // success.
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

                                    ArrayList<RankingDate> rankingDates = new ArrayList<RankingDate>();

                                    Gson gson = new Gson();
                                    // "[[]]" means no ranking data was returned
                                    if (!array.toString().contentEquals("[[]]")) {
                                        rankingDates = gson.fromJson(array.toString(), new TypeToken<ArrayList<RankingDate>>() {
                                        }.getType());
                                    }
                                    // The histories that were sent are passed back so the caller
                                    // can match them against the ranking result.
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
     * Sends one entry per raw data row; on success the same rows are marked as updated in the
     * local database.
     */
    public static void setSpozRawDataList(final Context mContext,
                                          final ArrayList<ThirtyAI_RawData> list,
                                          final OnSpozRawDataListListener listener) {
        String url = API_URL + "/spoz/api/set_spoz_rawdata_list";

        JSONArray jsonArray = new JSONArray();
        for (ThirtyAI_RawData rawData : list) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The two modes fill "email" from different fields: the member code with the
                // account next to it, or the account with an empty account field.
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
                                    // Rows are marked as updated in the local database only after
                                    // the server accepts them, so a failed upload leaves them to
                                    // be sent again.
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
     * Fetches topic areas changed since the timestamp, stores them in the local databases, then
     * reports them.
     */
    public static void getTopicAreaListener(final Context mContext, long set_timestamps, final OnGetTopicAreaListener listener) {
        final String url = API_URL + "/spoz/api/get_topic_area";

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

                                    TopicAreaDB topicAreaDB = new TopicAreaDB(mContext);
                                    TopicNameDB topicNameDB = new TopicNameDB(mContext);

                                    // Each area is stored first, then one name row for each entry
                                    // of its name list, paired by index with the introduction
                                    // list; the introduction list must be at least as long as the
                                    // name list.
                                    for (TopicAreaDate data : topicAreaDates) {
                                        topicAreaDB.insertData(data);
                                        for (int i = 0; i < data.getTopic_name().size(); i++) {
                                            topicNameDB.insertData(data.getTopic_code(),
                                                    data.getTopic_name().get(i),
                                                    data.getTopic_introduction().get(i));
                                        }
                                    }
                                    // Both databases are closed only after every insert has run;
                                    // an exception in the loop skips the close.
                                    topicAreaDB.close();
                                    topicNameDB.close();

                                    // The listener is checked for null in this method only, and
                                    // the default branch still calls it without a check.
                                    if (listener != null)
                                        listener.onRequestSuccess(topicAreaDates);

                                    break;

                                //無更新
                                case 1007:
                                    // As in the other update calls, 1007 means no change since the
                                    // given timestamp and is reported as success with a null list.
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


}
