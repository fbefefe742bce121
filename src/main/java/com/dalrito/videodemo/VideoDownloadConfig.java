/*
 * Holds the download settings, fixed at construction since every field is final: the cache
 * directory, the two time-outs, the number of parallel downloads and two flags.
 */
package com.dalrito.videodemo;

/**
 * The settings built by VideoDownloadManager.Build and handed to VideoDownloadManager.initConfig.
 * Time-outs are in milliseconds.
 */
public class VideoDownloadConfig {

    private final String mCacheRoot;
    private final int mReadTimeOut;
    private final int mConnTimeOut;
    /**
     * Values below 1 are raised to 1 when VideoDownloadManager sizes its thread pool.
     */
    private final int mConcurrentCount;
    private final boolean mIgnoreCertErrors;
    private final boolean mShouldM3U8Merged;

    /**
     * Package-private, so code outside this package gets instances only through
     * VideoDownloadManager.Build.buildConfig, which passes the arguments in this order.
     */
    VideoDownloadConfig(String cacheRoot, int readTimeOut, int connTimeOut, int concurrentCount,
                        boolean ignoreCertErrors, boolean shouldM3U8Merged) {
        mCacheRoot = cacheRoot;
        mReadTimeOut = readTimeOut;
        mConnTimeOut = connTimeOut;
        mConcurrentCount = concurrentCount;
        mIgnoreCertErrors = ignoreCertErrors;
        mShouldM3U8Merged = shouldM3U8Merged;
    }

    public String getCacheRoot() {
        return mCacheRoot;
    }

    public int getReadTimeOut() {
        return mReadTimeOut;
    }

    public int getConnTimeOut() {
        return mConnTimeOut;
    }

    public int getConcurrentCount() {
        return mConcurrentCount;
    }

    public boolean ignoreCertErrors() {
        return mIgnoreCertErrors;
    }

    public boolean shouldM3U8Merged() {
        return mShouldM3U8Merged;
    }
}
