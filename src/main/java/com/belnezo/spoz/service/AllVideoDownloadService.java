/*
 * Keeps a local video catalogue up to date in the background. A request with DownloadWhat 1 makes
 * sure Config holds a last-update timestamp, then asks the server for videos newer than it. A
 * successful JSON reply goes to an AsyncTask. The task bulk-inserts the records, walks every
 * locally stored video to record its timestamp and type and fetch its picture and features, and
 * saves the largest timestamp seen as the new last-update value. The static InDownloadAllVideo
 * flag is shared by all instances and stops a second request from starting while one is in flight.
 */
package com.belnezo.spoz.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.GroupVideoTimestampData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoFeature;
import com.belnezo.spoz.db.GroupVideoTimestampDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoFeatureDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

import util.BaseUtils;

public class AllVideoDownloadService extends IntentService {
    private final String TAG = "BLEGroupBindIntentService";
    private static boolean InDownloadAllVideo = false;
    private Context context;
    private Config config;
    public AllVideoDownloadService() {
        super("BLEGroupBindIntentService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        context = this;
        // Any value other than 1 does nothing, including a missing extra, which defaults to 0.
        int what = intent.getIntExtra("DownloadWhat",0);
        config = Config.getInstance(this);
        if(what == 1){
            // Zero means no update time has been stored yet, so a starting point is seeded: the
            // largest stored group-video timestamp if there is one, otherwise the local video
            // record count.
            if(config.getAllVideoLastUpdateTimesTamp() == 0){
                GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(this);
                long groupVideoTimestamp = groupVideoTimestampDataDB.getMaxTimesTaps();
                if(groupVideoTimestamp > 0){
                    config.setAllVideoLastUpdateTimesTamp(groupVideoTimestamp);
                }else{
                    VideoDataDB videoDataDB = new VideoDataDB(this);
                    long localTimestamp = videoDataDB.getDataCount();
                    config.setAllVideoLastUpdateTimesTamp(localTimestamp);
                    videoDataDB.close();
                }
                groupVideoTimestampDataDB.close();
            }
            AllVideoParamDownload();
        }

    }
    private void AllVideoParamDownload() {
        // In exhibition mode no server request is made at all.
        if(Global.ExhibitionMode)
            return;

        getDownloadAllVideo(this,config);

    }

    public void getDownloadAllVideo(Context context, Config config) {
        if(getNetworkState(context)){
            // Returns without touching the flag, so the request already running keeps ownership of
            // it.
            if(InDownloadAllVideo) return;
            InDownloadAllVideo = true;
            ApiConnection.getAllDownloadVideo(config.getAllVideoLastUpdateTimesTamp(),new ApiConnection.OnGetAllDownloadVideo() {
                @Override
                public void onRequestSuccess(boolean IsJson, ArrayList<VideoData> listData) {
                    if(IsJson){
                        // The task clears the flag itself once it has stored everything; a
                        // non-JSON reply clears it here instead.
                        new downloadVideoData().execute(listData);
                    }else{
                        InDownloadAllVideo = false;
                    }
                }
                @Override
                public void onRequestFail(String code) {
                    InDownloadAllVideo = false;
                }
                @Override
                public void onNetworkOrServerFailed(String failed) {
                    InDownloadAllVideo = false;
                }
            });

        }else{
            // With no reported network and IsTOP false, nothing is requested.
            InDownloadAllVideo = false;
        }
    }

    public boolean getNetworkState(Context context){
        boolean netWorkActive = BaseUtils.isNetworkAvailable(context);
        // With IsTOP set, the device counts as online even when it reports no connection.
        return Global.IsTOP || netWorkActive;
    }

    private class downloadVideoData extends AsyncTask<ArrayList<VideoData>, Integer, Boolean> {
        private VideoDataDB videoDataDB;
        @Override
        protected void onPreExecute() {
            // Opened before doInBackground runs, so the background step can use it for both the
            // insert and the read-back.
            videoDataDB = new VideoDataDB(context);
        }

        @Override
        protected Boolean doInBackground(ArrayList<VideoData>... params) {
            GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(context);
            VideoFeatureDB videoFeatureDB = new VideoFeatureDB(context);
            long updateTimes = 0;
            // Records are processed only when the bulk insert succeeds. Otherwise updateTimes
            // stays 0 and is stored, which makes the next DownloadWhat 1 request reseed the
            // timestamp.
            if(videoDataDB.insertMultiplePreDownloadData(params[0])){
                // Reads back every local video, not only the new ones, so each pass re-records
                // timestamps and re-requests pictures and features for the whole catalogue.
                ArrayList<VideoData> videoDataList = videoDataDB.getLocalAllVideoData();
                for (VideoData data : videoDataList) {
                    // Keeps the maximum: for timestamps 100, 250 and 180, updateTimes ends at 250.
                    if(updateTimes < data.getTimestamps()){
                        updateTimes = data.getTimestamps();
                    }
                    GroupVideoTimestampData groupVideoTimestampData = new GroupVideoTimestampData();
                    groupVideoTimestampData.setTimesTamps(String.valueOf(data.getTimestamps()));
                    groupVideoTimestampData.setVideoType(data.getVideoType());
                    groupVideoTimestampDataDB.insertGroupVideoTimestampData(groupVideoTimestampData);
                    videoDataDB.downloadSpecifyPic_noReturnState(data);
                    ArrayList<VideoFeature> videoFeatureList = videoFeatureDB.getFeatureBy_video_code(data.getVideoCode());
                    for (VideoFeature videoFeature : videoFeatureList) {
                        videoFeatureDB.downloadSpecifyFeature_noReturnState(videoFeature);
                    }
                }
            }
            config.setAllVideoLastUpdateTimesTamp(updateTimes);

            // Cleared only after the timestamp is saved, so a request started afterwards asks from
            // the updated point.
            InDownloadAllVideo = false;
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if(MyVariable.deBugMode)
                Log.i("20211015","Termina proceso de lectura de archivos.");
        }
    }
}
