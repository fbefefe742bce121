package com.dalrito.videodemo.model;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * One video download, keyed by its URL. The file is saved in the cache root as
 * {@code <fileHash>.mp4}, where the hash is the MD5 of the URL, so the same URL always maps to the
 * same file. A plain video file counts as a single segment for getCurTs/getTotalTs.
 */
public class VideoTaskItem {

    /**
     * Task states in the order a download passes through them; isRunningTask, isInterruptTask and
     * the other checks group them, so a new state must be added to those too.
     */
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_PREPARE = 2;
    public static final int STATE_START = 3;
    public static final int STATE_DOWNLOADING = 4;
    public static final int STATE_PAUSE = 5;
    public static final int STATE_ERROR = 6;
    public static final int STATE_SUCCESS = 7;

    private final String mUrl;
    private final String mCoverUrl;
    private final String mYoutubeId;
    private final String mVideoType;
    private final String mFileHash;
    private volatile int mTaskState = STATE_DEFAULT;
    private volatile long mDownloadSize;
    /**
     * -1 until the server gives the size; getPercent treats any value of 0 or below as unknown and
     * reports 0.
     */
    private volatile long mTotalSize = -1;
    /** Bumped on every start and pause, so a worker can tell it has been superseded. */
    private int mRunId;

    public VideoTaskItem(String url) {
        this(url, "", "", "");
    }

    public VideoTaskItem(String url, String coverUrl, String youtubeId, String videoType) {
        mUrl = url;
        mCoverUrl = coverUrl;
        mYoutubeId = youtubeId;
        mVideoType = videoType;
        // The hash fixes the file name, so two items with the same URL share one file.
        mFileHash = md5(url);
    }

    public String getUrl() {
        return mUrl;
    }

    public String getFileHash() {
        return mFileHash;
    }

    /** 0 to 100; stays 0 while the server has not told the file size. */
    public float getPercent() {
        if (mTaskState == STATE_SUCCESS) {
            return 100f;
        }
        long total = mTotalSize;
        // e.g. 512 of 2048 bytes gives 25.0.
        return total > 0 ? mDownloadSize * 100f / total : 0f;
    }

    public String getPercentString() {
        // Locale.US keeps '.' as the decimal mark whatever the device locale: 25 gives "25.00%".
        return String.format(Locale.US, "%.2f%%", getPercent());
    }

    public int getCurTs() {
        return mTaskState == STATE_SUCCESS ? 1 : 0;
    }

    public int getTotalTs() {
        return 1;
    }

    public int getTaskState() {
        return mTaskState;
    }

    public void setTaskState(int taskState) {
        mTaskState = taskState;
    }

    public long getDownloadSize() {
        return mDownloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        mDownloadSize = downloadSize;
    }

    public void setTotalSize(long totalSize) {
        mTotalSize = totalSize;
    }

    public int getRunId() {
        return mRunId;
    }

    /**
     * Returns the new id; a worker that saved an earlier id can compare it with getRunId to learn
     * that a newer start or pause took over.
     */
    public int nextRunId() {
        return ++mRunId;
    }

    public boolean isInitialTask() {
        return mTaskState == STATE_DEFAULT;
    }

    public boolean isRunningTask() {
        return mTaskState == STATE_PENDING || mTaskState == STATE_PREPARE
                || mTaskState == STATE_START || mTaskState == STATE_DOWNLOADING;
    }

    public boolean isInterruptTask() {
        return mTaskState == STATE_PAUSE || mTaskState == STATE_ERROR;
    }

    public boolean isSuccessTask() {
        return mTaskState == STATE_SUCCESS;
    }

    @Override
    public String toString() {
        return "VideoTaskItem[url=" + mUrl + ", coverUrl=" + mCoverUrl + ", youtubeId=" + mYoutubeId + ", videoType=" + mVideoType
                + ", state=" + mTaskState + ", percent=" + getPercentString() + "]";
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // %032x pads with leading zeros, so the hash is always 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Used only when MD5 is not available: a decimal String.hashCode, which may be
            // negative and is not 32 characters long.
            return String.valueOf(text.hashCode());
        }
    }
}
