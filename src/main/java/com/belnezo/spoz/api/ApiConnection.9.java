package com.belnezo.spoz.api;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.data.CoursePathCSVData;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.GroupListData;
import com.belnezo.spoz.data.GroupTeamData;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.RankingDate;
import com.belnezo.spoz.data.RecommendedCoursesData;
import com.belnezo.spoz.data.TopicAreaDate;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.library.MyVariable;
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
     * Base address for every form-posting request in this class. It must be set before any of them
     * is sent, since it is concatenated with the path unchecked.
     */
    private static String API_URL;


    /**
     * Shared client for all requests. It must be initialised before the first call, because every
     * method dereferences it directly.
     */
    private static OkHttpClient client;
    /**
     * Every listener callback is posted through this handler. Listeners run on the handler's
     * thread, never on OkHttp's worker thread.
     */
    private static Handler handler;


    /**
     * Sends the member profile log request with a GET. A non-null listener gets onRequestSuccess
     * for any HTTP response, whatever its status or body, and onRequestFail only when the call
     * itself fails. The listener may be null here, unlike in the other requests.
     */
    public static void healthPost(final String memberId,final OnHealthPassport listener){
        // memberId goes into the URL path as it stands, without encoding. It should hold only
        // characters that are valid in a path segment.
        String Url = "https://health.provider.example/spoz/login/member_profile_log/"+memberId+"/spoz/tw";
        Request request = new Request.Builder()
                .url(Url)
                .build();
        // enqueue returns at once. The outcome arrives later on an OkHttp thread, so the caller
        // must not expect the listener to have run when this method returns.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // The stack trace is printed even outside debug mode. The message goes to the
                // listener only after the post below.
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
                // The body is read here on the worker thread because string() does blocking I/O
                // and can be consumed only once. Only the resulting String is handed to the posted
                // Runnable.
                ResponseBody responseBody = response.body();
                // With no body, null is passed on. Here that only reaches the debug log, since
                // success is reported either way.
                final String body = (responseBody!=null)? responseBody.string():null;
                if (MyVariable.deBugMode) Logger.json(body);

                // Logging and the callback are delayed to the handler's thread, so they run after
                // this method has already returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (MyVariable.deBugMode) Log.d("Response", body);
                        if (listener!=null){
                            // No data from the response is passed on. The callback only signals
                            // that the server answered.
                            listener.onRequestSuccess();
                        }
                    }
                });
            }
        });

    }

    /**
     * Callback pair for healthPost. Exactly one of the two methods is called per request, on the
     * handler's thread.
     */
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
        // The three values are sent as multipart form fields, not in the URL. The listener must be
        // non-null, because every path calls it without a check.
        String Url = API_URL+"/spoz/api/get_recommended_courses";
        // FORM sets the content type to multipart/form-data. Each addFormDataPart becomes one
        // named part, in the order added.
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
                        // Transport failures, such as no connection or a timeout, are kept apart
                        // from server-reported errors so that callers can treat them differently.
                        listener.onNetworkOrServerFailed(e.getMessage());
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                // Read off the main thread for the same reason as in healthPost: string() blocks
                // and can be read only once.
                final String body = (responseBody!=null)? responseBody.string():null;
                if (MyVariable.deBugMode) Logger.json(body);


                // Parsing runs on the handler's thread, so a large response is parsed there, not
                // on the network thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(body);
                            // The "code" field decides the outcome. 10000 means data is present,
                            // 1007 means an empty result, and any other value is an error whose
                            // text is in "message".
                            switch (json.getInt("code")) {
                                case 10000:
                                    // The "data" array is turned back into text so that Gson can
                                    // map each element to RecommendedCoursesData by field name.
                                    JSONArray jsonArray = json.getJSONArray("data");
                                    ArrayList<RecommendedCoursesData> data =
                                            new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<RecommendedCoursesData>>() {}.getType());
                                    listener.onRequestSuccess(true,data);
                                    break;
                                // "Nothing to recommend" is reported as a success with statusOK
                                // false and null data. Callers must check statusOK before touching
                                // the list.
                                case 1007:
                                    listener.onRequestSuccess(false,null);
                                    break;
                                // Any other code is reported through onRequestFail with the
                                // server's "message". A missing "message" throws JSONException and
                                // ends up in the catch below instead.
                                default:
                                    listener.onRequestFail(json.getString("message"));
                                    break;
                            }
                        } catch (JSONException e) {
                            // A malformed body, a missing "code", or a missing "data" under 10000
                            // all land here. They are reported as request failures, not as network
                            // failures.
                            e.printStackTrace();
                            listener.onRequestFail(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * statusOK true always comes with a list. statusOK false always comes with null data.
     */
    public interface OnGetRecommendedCourses {
        void onRequestSuccess(boolean statusOK, ArrayList<RecommendedCoursesData> data);
        void onRequestFail(String error);
        void onNetworkOrServerFailed(String error);
    }

    /**
     * Fetches the video list. set_timestamps is sent as its decimal text; for example, 1700000000
     * becomes the field value "1700000000".
     */
    public static void getAllDownloadVideo(long set_timestamps,final OnGetAllDownloadVideo listener){
        String Url = API_URL+"/spoz/api/get_all_video";
        // Only one form field is sent. The server decides which videos to return from that
        // timestamp.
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
                // The body is consumed once on the worker thread, as in the other requests.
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
                                    // A null result from Gson is reported the same way as code
                                    // 1007, so callers see statusOK false and null data in both
                                    // cases.
                                    if (data != null){
                                        listener.onRequestSuccess(true,data);
                                    }else {
                                        listener.onRequestSuccess(false,null);
                                    }

                                    break;
                                // The empty-result code is handled the same way as in
                                // getRecommendedCourses.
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

    /**
     * Same contract as OnGetRecommendedCourses. statusOK false always pairs with null data, and
     * network failures arrive separately.
     */
    public interface OnGetAllDownloadVideo {
        void onRequestSuccess(boolean statusOK, ArrayList<VideoData> data);
        void onRequestFail(String error);
        void onNetworkOrServerFailed(String error);
    }

    /**
     * The listener interfaces below follow one pattern. onNetworkOrServerFailed reports a failed
     * transport, onRequestFail reports an error from the server or from parsing, and the success
     * method carries the parsed result, if there is one.
     */
    public interface OnSetAiOfflineCourse {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess();
    }

    public interface OnGetAiOfflineCourse {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess(ArrayList<CoursePathCSVData> data);
    }

    public interface OnGetGmailCanBuy {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess(boolean canBuy);
    }

    public interface OnGetBilling_Contract {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess();
    }

    public interface OnGetMemberServiceListener {
        void onFailure();
        void onNoData();
        void onResponse(ArrayList<ExerciseServiceData> data);
    }

    /**
     * onRequestRepeat is a fourth outcome, separate from success and failure, and it comes with
     * its own message.
     */
    public interface OnSetBilling_Contract {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestRepeat(String message);
        void onRequestSuccess();
    }

    public interface OnGetAiTrainingDay {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess();
    }

    public interface OnSetAiTrainingDay {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess();
    }

    /**
     * Exactly one of isNewest or needUpdate is meant to be called when the check succeeds. The
     * failure methods follow the same split as the other listeners.
     */
    public interface OnGetAppVersionListener {
        void isNewest();
        void needUpdate();
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
    }

    public interface OnGetApiVersionListener {
        void isNewest();
        void needUpdate();
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
    }

    public interface OnGetAreaLevelDiscountListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess(Object[] data);
    }

    public interface OnGetLevelDiscountListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess(Object[] data);
    }

    public interface OnGetMemberIsBuyListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess();
    }

    public interface OnSetMemberIsBuyListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess();
    }

    public interface OnSetAreaIncomeListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess();
    }

    public interface OnSetIncomeListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess();
    }

    public interface OnGetAreaIncomeListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess();
    }

    public interface OnGetIncomeListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess();
    }

    public interface OnGetIncomeTypeDetailListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess();
    }

    public interface OnUpdateReport {
        void onUpdateReport(boolean updated);
    }

    public interface OnGetAreaFavouriteListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess(Boolean isFavourite);
    }

    public interface OnSetAreaFavouriteListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess(Boolean isFavourite);
    }

    public interface OnGetFavouriteListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess(Boolean isFavourite);
    }

    public interface OnSetFavouriteListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess(Boolean isFavourite);
    }

    public interface OnGetSystemTimeListener {
        void onCheckOK();
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
    }

    public interface OnGetWorkoutRecordListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess(ArrayList<HistoryData> data, String timestamps);
    }

    public interface OnGetAreaWorkoutRecordListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess(ArrayList<HistoryData> data, String timestamps);
    }

    public interface OnSetWorkoutRecordListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess(String first, String second, String third);
    }

    public interface OnSetAreaWorkoutRecordListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess(String first, String second, String third);
    }

    /**
     * Group names and group items arrive together in one success call as two separate lists.
     */
    public interface OnGetGroupBindListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess(ArrayList<BLEGroupNameData> groupNames, ArrayList<BLEGroupItemData> groupItems);
    }

    public interface OnSetGroupBindListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess(long id);
    }

    public interface OnGetBindAndUnbindListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess();
    }

    public interface OnSetBindAndUnbindListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess();
    }

    public interface OnGetTopicAreaListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess(ArrayList<TopicAreaDate> data);
    }

    public interface OnSpozRawDataListListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess();
    }

    public interface OnSpozTrainingRecordsListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess(ArrayList<RankingDate> rankings, ArrayList<HistoryData> history);
    }

    public interface OnFirstDownloadVideoListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess(ArrayList<VideoData> data);
    }

    public interface OnTestConnectionListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess(String result);
    }

    public interface OnFirstGroupTeamListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess(ArrayList<GroupTeamData> data);
    }

    public interface OnGroupListener {
        void onNeedUpdate(ArrayList<GroupListData> data);
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess();
    }

    public interface OnFirstGroupListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess(ArrayList<GroupListData> data);
    }

    public interface OnReplyTimeListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess(String first, String second);
    }

    public interface OnReplyTimestampsListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess(String first, String second, ArrayList<MemberData> members);
    }

    public interface OnAddMemberInfoListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess(String first, String second, String third);
    }

    /**
     * The parsed members come together with the raw JSON array they were read from.
     */
    public interface OnGetAreaMemberListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess(ArrayList<MemberData> members, JSONArray rawData);
    }

    /**
     * onRequestSuccessNewMember is a separate success path that hands over a member id.
     */
    public interface OnGetTOPMemberListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess();
        void onRequestSuccessNewMember(String memberId);
    }

    public interface OnGetMemberListener {
        void onNetworkOrServerFailed(String error);
        void onRequestFail(String error);
        void onRequestSuccess();
    }
}
