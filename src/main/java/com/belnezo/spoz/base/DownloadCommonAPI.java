/*
 * Holds static helpers that decide whether a video group must be downloaded and then start that
 * download. isNewNeedDownload compares the group's stored timestamp with the one listed for the
 * current language and checks local video data. DownloadVideosArea tests the connection first,
 * then passes the stored timestamp and a shared static Timer to
 * ShareCommonAPI.synchronizeVideoData. The Timer is created lazily and is cancelled and cleared on
 * every outcome, and each result is reported through SynchronizeDownloadCallback.
 */
package com.belnezo.spoz.base;

import android.app.Activity;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.GroupVideoData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.GroupListDataDB;
import com.belnezo.spoz.db.GroupVideoDataDB;
import com.belnezo.spoz.db.GroupVideoTimestampDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoFeatureDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.io.File;
import java.util.List;
import java.util.Timer;

import util.DownloadUtil;

public class DownloadCommonAPI {

    /**
     * Shared across DownloadVideosArea calls; created when null, then cancelled and set to null by
     * whichever callback ends a call.
     */
    private static Timer timer;

    /**
     * Last response time reported by the connection test, parsed to int; stays -1 until a test
     * succeeds.
     */
    private static int networkResponseTime = -1;

    /**
     * loadComplete and onDownloadFail come from the synchronization step, while
     * onNetworkOrServerFailed carries the failure text from the connection test.
     */
    public interface SynchronizeDownloadCallback {
        void loadComplete();

        void onDownloadFail();

        void onNetworkOrServerFailed(String btPressed);
    }

    /**
     * Needs at least 500 * 1024 * 1024 = 524,288,000 bytes free on either volume; for example,
     * with no external storage mounted that side counts as 0 bytes, so 600 MiB free internally
     * still returns true.
     */
    public static boolean isEnoughSystemMemory() {
        // When external storage is not mounted this gets "error" and its free size counts as 0.
        String externalSize = getAvailableExternalMemorySize();
        long sizeExternal = "error".equals(externalSize) ? 0 : Long.parseLong(externalSize);
        long sizeInternal = Long.parseLong(getAvailableInternalMemorySize());
        boolean externalMemoryResult = sizeExternal >= 500 * 1024 * 1024;
        boolean internalMemoryResult = sizeInternal >= 500 * 1024 * 1024;
        return externalMemoryResult || internalMemoryResult;
    }

    public static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Free bytes are available blocks times block size; for example, 1000 blocks of 4096 bytes
     * give 4,096,000.
     */
    public static String getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return formatSize(availableBlocks * blockSize);
    }

    /**
     * Returns the literal "error" instead of a number when external storage is not mounted, so
     * callers must check for it before parsing.
     */
    public static String getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return formatSize(availableBlocks * blockSize);
        } else {
            return "error";
        }
    }

    /**
     * Returns the byte count as plain decimal digits with no separators, which is the form
     * isEnoughSystemMemory parses back with Long.parseLong.
     */
    public static String formatSize(long size) {
        String suffix = null;

        StringBuilder builder = new StringBuilder(Long.toString(size));

        for (int i = builder.length() - 3; i > 0; i -= 3) {
            builder.insert(i, ',');
        }

        if (MyVariable.deBugMode) {
            Log.d("formatSize", "size = " + size + suffix);
        }
        return String.valueOf(size);
    }

    /**
     * Returns true unless the listed timestamp is nonzero, is not newer than the stored one, and
     * no local data check forces a download. For example, stored 120 and listed 120 with checkData
     * false gives false; listed 130 gives true; listed 0 always gives true.
     */
    public static boolean isNewNeedDownload(String group, Activity activity) {
        boolean isNewNeedDownload = true;
        GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(activity);
        GroupListDataDB groupListDataDB = new GroupListDataDB(activity);

        Boolean checkData = false;
        // OTT and TOP builds add up checkFeatureDataExist with flag "1" over each group video that
        // has a VideoData row, and any nonzero sum sets checkData. Other builds set it when
        // getNoVideoData returns any entry.
        if (Global.IsOTT || Global.IsTOP) {
            //====== 確認遊戲檔案是否存在 ======//
            VideoDataDB videoDataDB = new VideoDataDB(activity);
            GroupVideoDataDB groupVideoDataDB = new GroupVideoDataDB(activity);
            VideoFeatureDB videoFeatureDB = new VideoFeatureDB(activity);
            List<GroupVideoData> allGroupVideoDatas = groupVideoDataDB.getGroupVideoByType(group);
            int checkDownloadVideoNum = 0;
            VideoData videoData;
            for (GroupVideoData allGroupVideoData : allGroupVideoDatas) {
                videoData = videoDataDB.getDataVideo(allGroupVideoData.getVideoCode());
                if (videoData != null) {
                    checkDownloadVideoNum += videoFeatureDB.checkFeatureDataExist(videoData.getVideoCode(), "1");
                }
            }
            checkData = checkDownloadVideoNum != 0;
            videoFeatureDB.close();
            videoDataDB.close();
            groupVideoDataDB.close();
        } else {
            VideoDataDB videoDataDB = new VideoDataDB(activity);
            checkData = (videoDataDB.getNoVideoData(group).size() > 0);
            videoDataDB.close();
        }

        // Both timestamps are parsed with Integer.valueOf, so a value that is not a decimal int
        // throws NumberFormatException.
        int updateTimesTamp = Integer.valueOf(groupVideoTimestampDataDB.getTimesTamp(group));
        int needUpdateTimesTamp = Integer.valueOf(groupListDataDB.getVideoTimesTamp(group, BaseApplication.language));
        // On TOP builds checkData is ignored, so only the two timestamps decide.
        boolean needDownload = needUpdateTimesTamp == 0 || (!Global.IsTOP && checkData);
        if (needUpdateTimesTamp != 0 && needUpdateTimesTamp <= updateTimesTamp && !needDownload) {
            isNewNeedDownload = false;
        }

        groupVideoTimestampDataDB.close();
        groupListDataDB.close();
        return isNewNeedDownload;
    }

    /**
     * 下載影片指令
     *
     * @param group    下載影片群組
     * @param activity Activity
     */
    public static void DownloadVideosArea(String group, Activity activity, SynchronizeDownloadCallback mCallback) {
        if (timer == null) {
            timer = new Timer();
        }

        ApiConnection.testConnection(new ApiConnection.OnTestConnectionListener() {
            @Override
            public void onRequestSuccess(String networkResponseTime) {
                //network stable
                if (MyVariable.deBugMode) {
                    Log.d("testConnection", "network Stable and OK time = " + networkResponseTime);
                }
                DownloadCommonAPI.networkResponseTime = Integer.parseInt(networkResponseTime);

                GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(activity);
                boolean isDataExists = groupVideoTimestampDataDB.dataExists(group);
                // An empty string stands for a group with no stored timestamp.
                String dataTimestamp = isDataExists ? groupVideoTimestampDataDB.getTimesTamp(group) : "";
                groupVideoTimestampDataDB.close();
                ShareCommonAPI.synchronizeVideoData(activity, group, dataTimestamp, timer, new ShareCommonAPI.SynchronizeCallback() {
                    @Override
                    public void loadComplete() {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }

                        DownloadUtil.get().cancelAllRequest(); // 取消所有 使用者介面網路層 下載狀態
                        mCallback.loadComplete();

                    }

                    // A failure during synchronization is reported as onDownloadFail, while
                    // connection-test failures go to onNetworkOrServerFailed.
                    @Override
                    public void onNetworkOrServerFailed() {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        DownloadUtil.get().cancelAllRequest(); // 取消所有 使用者介面網路層 下載狀態
                        mCallback.onDownloadFail();
                    }
                });
            }

            @Override
            public void onRequestFail(String exception) {
                //network Unstable
                if (MyVariable.deBugMode) {
                    Log.d("testConnection", "network Unstable");
                }
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                mCallback.onNetworkOrServerFailed(exception);
            }

            @Override
            public void onNetworkOrServerFailed(String exception) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                mCallback.onNetworkOrServerFailed(exception);
            }
        });
    }
}
