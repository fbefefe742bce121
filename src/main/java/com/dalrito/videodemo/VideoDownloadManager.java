package com.dalrito.videodemo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalrito.videodemo.listener.DownloadListener;
import com.dalrito.videodemo.listener.IDownloadInfosCallback;
import com.dalrito.videodemo.model.VideoTaskItem;
import com.dalrito.videodemo.utils.ContextUtils;
import com.dalrito.videodemo.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Downloads video files over HTTP into the cache root, at most "concurrent count" at a time, and
 * reports every state change to the global DownloadListener on the main thread.
 * Tasks are kept by URL: starting a URL whose file this manager already finished reports success
 * again without downloading, until the records are dropped with deleteItem or deleteAllVideoFiles.
 * A file is received as {@code <fileHash>.mp4.download} and renamed to {@code <fileHash>.mp4} when
 * complete; a paused or failed task resumes from the part already received.
 */
public class VideoDownloadManager {

    private static final String TAG = "VideoDownloadManager";
    private static final String PART_SUFFIX = ".download";
    /** Progress is reported at most this often (ms). */
    private static final long PROGRESS_INTERVAL = 300;

    private static volatile VideoDownloadManager sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Object mLock = new Object();
    /**
     * Keyed by URL, so one URL has one task. Insertion order makes getTaskList list tasks in the
     * order they were first started.
     */
    private final Map<String, VideoTaskItem> mTasks = new LinkedHashMap<>();
    /**
     * Holds only runs that are queued or downloading. stop, success and error remove their
     * entries.
     */
    private final Map<String, Future<?>> mFutures = new HashMap<>();
    private final List<IDownloadInfosCallback> mInfosCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Read on the main thread in post, written from any thread.
     */
    private volatile DownloadListener mGlobalListener = new DownloadListener();
    private VideoDownloadConfig mConfig;
    private ThreadPoolExecutor mExecutor;

    public static VideoDownloadManager getInstance() {
        if (sInstance == null) {
            synchronized (VideoDownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new VideoDownloadManager();
                }
            }
        }
        return sInstance;
    }

    private VideoDownloadManager() {
    }

    public static void setLogUtilsMode(boolean isDebugMode) {
        LogUtils.setIsDebugMode(isDebugMode);
    }

    public void initConfig(VideoDownloadConfig config) {
        synchronized (mLock) {
            mConfig = config;
            new File(config.getCacheRoot()).mkdirs();
            // A ThreadPoolExecutor needs at least one thread, so 0 or a negative count becomes 1.
            int count = Math.max(1, config.getConcurrentCount());
            if (mExecutor == null) {
                // With core equal to max and an unbounded queue, extra tasks wait in the queue
                // instead of adding threads. Idle threads end after 60 s.
                mExecutor = new ThreadPoolExecutor(count, count, 60, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>());
                mExecutor.allowCoreThreadTimeOut(true);
            } else {
                setPoolSize(count);
            }
        }
    }

    public void setGlobalDownloadListener(DownloadListener listener) {
        mGlobalListener = listener;
    }

    /** Changes how many files download at once; queued tasks wait for a free slot. */
    public void setConcurrentCount(int count) {
        // mExecutor exists only after initConfig, which must come first.
        synchronized (mLock) {
            setPoolSize(Math.max(1, count));
        }
    }

    private void setPoolSize(int count) {
        // ThreadPoolExecutor rejects a core size above the maximum, so growing raises the maximum
        // first and shrinking lowers the core first. For example, going from 3 to 5 sets max 5,
        // then core 5.
        if (count > mExecutor.getMaximumPoolSize()) {
            mExecutor.setMaximumPoolSize(count);
            mExecutor.setCorePoolSize(count);
        } else {
            mExecutor.setCorePoolSize(count);
            mExecutor.setMaximumPoolSize(count);
        }
    }

    /** Hands the current task list to the callback, and again each time a task finishes. */
    public void fetchDownloadItems(IDownloadInfosCallback callback) {
        // A callback registered twice is kept once.
        if (!mInfosCallbacks.contains(callback)) {
            mInfosCallbacks.add(callback);
        }
        // The posted list is a copy taken under the lock, so later adds and removes do not change
        // it.
        final List<VideoTaskItem> items = getTaskList();
        mMainHandler.post(() -> callback.onDownloadInfos(items));
    }

    public void removeDownloadInfosCallback(IDownloadInfosCallback callback) {
        mInfosCallbacks.remove(callback);
    }

    public void startDownload(VideoTaskItem item) {
        if (item == null || TextUtils.isEmpty(item.getUrl())) {
            return;
        }
        synchronized (mLock) {
            // A new item with a URL already known is dropped in favour of the stored task.
            // Default, paused and failed ones are submitted again.
            VideoTaskItem task = mTasks.get(item.getUrl());
            if (task == null) {
                task = item;
                mTasks.put(task.getUrl(), task);
            } else if (task.isSuccessTask()) {
                post(task, VideoTaskItem.STATE_SUCCESS);
                return;
            } else if (task.isRunningTask()) {
                return;
            }
            submit(task);
        }
    }

    public void resumeDownload(String url) {
        synchronized (mLock) {
            VideoTaskItem task = mTasks.get(url);
            // Running or finished tasks are left as they are.
            if (task != null && (task.isInterruptTask() || task.isInitialTask())) {
                submit(task);
            }
        }
    }

    public void pauseDownloadTask(String url) {
        synchronized (mLock) {
            VideoTaskItem task = mTasks.get(url);
            if (task != null && task.isRunningTask()) {
                // stop runs before the state change, so this run's later setState calls fail and
                // the worker quits at its next read.
                stop(task);
                task.setTaskState(VideoTaskItem.STATE_PAUSE);
                post(task, VideoTaskItem.STATE_PAUSE);
            }
        }
    }

    public void pauseAllDownloadTasks() {
        synchronized (mLock) {
            // pauseDownloadTask takes the same lock again, which is reentrant, and it does not
            // change mTasks, so this iteration is not disturbed.
            for (VideoTaskItem task : mTasks.values()) {
                pauseDownloadTask(task.getUrl());
            }
        }
    }

    /** The number of tasks not yet finished: queued, downloading, paused or failed. */
    public int getVideoDownloadQueue() {
        synchronized (mLock) {
            int count = 0;
            for (VideoTaskItem task : mTasks.values()) {
                if (task.isRunningTask() || task.isInterruptTask()) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Drops every task record, stopping the unfinished ones (reported as default). Files stay, so
     * the next start of a URL downloads it again, resuming from a partly received file.
     */
    public void deleteItem() {
        synchronized (mLock) {
            for (VideoTaskItem task : mTasks.values()) {
                if (!task.isSuccessTask()) {
                    stop(task);
                    task.setTaskState(VideoTaskItem.STATE_DEFAULT);
                    post(task, VideoTaskItem.STATE_DEFAULT);
                }
            }
            mTasks.clear();
        }
    }

    /**
     * Drops every task record and deletes the partly received video files in the cache root, so
     * every URL downloads from scratch. Finished {@code .mp4} files are left: the app's video table
     * holds their paths, and the cache root also holds the app's other downloads.
     */
    public void deleteAllVideoFiles() {
        synchronized (mLock) {
            deleteItem();
            if (mConfig == null) {
                return;
            }
            File[] files = new File(mConfig.getCacheRoot()).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".mp4" + PART_SUFFIX)) {
                        file.delete();
                    }
                }
            }
        }
    }

    // ---- inside, all called with mLock held ----

    private void submit(final VideoTaskItem task) {
        // Each run gets a fresh id that the worker carries. Every state change checks it, so a
        // cancelled or superseded run cannot overwrite the task's state.
        final int runId = task.nextRunId();
        task.setTaskState(VideoTaskItem.STATE_PENDING);
        post(task, VideoTaskItem.STATE_PENDING);
        mFutures.put(task.getUrl(), mExecutor.submit(() -> download(task, runId)));
    }

    private void stop(VideoTaskItem task) {
        task.nextRunId();
        Future<?> future = mFutures.remove(task.getUrl());
        if (future != null) {
            // false: a queued run is dropped, but a running one is not interrupted; it ends itself
            // through the run-id check.
            future.cancel(false);
        }
    }

    private List<VideoTaskItem> getTaskList() {
        synchronized (mLock) {
            return new ArrayList<>(mTasks.values());
        }
    }

    /** Sets the state only while this run is still the task's current one. */
    private boolean setState(VideoTaskItem task, int runId, int state) {
        synchronized (mLock) {
            if (task.getRunId() != runId) {
                return false;
            }
            task.setTaskState(state);
            // Pause and default drop the future through stop; success and error drop it here.
            if (state == VideoTaskItem.STATE_SUCCESS || state == VideoTaskItem.STATE_ERROR) {
                mFutures.remove(task.getUrl());
            }
            post(task, state);
            return true;
        }
    }

    // ---- worker ----

    private void download(VideoTaskItem task, int runId) {
        // A paused run may still be inside its last read; the next run waits for it to let go of
        // the partly received file.
        synchronized (task) {
            // Also ends a run that was stopped after a thread picked it up but before it began.
            if (!setState(task, runId, VideoTaskItem.STATE_PREPARE)) {
                return;
            }
            File root = new File(mConfig.getCacheRoot());
            File part = new File(root, task.getFileHash() + ".mp4" + PART_SUFFIX);
            File file = new File(root, task.getFileHash() + ".mp4");
            HttpURLConnection connection = null;
            try {
                // The length of the partly received file is the resume offset.
                long received = part.exists() ? part.length() : 0;
                connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
                connection.setConnectTimeout(mConfig.getConnTimeOut());
                connection.setReadTimeout(mConfig.getReadTimeOut());
                if (received > 0) {
                    connection.setRequestProperty("Range", "bytes=" + received + "-");
                }
                int code = connection.getResponseCode();
                // 200 means the server ignored Range and sends the whole file. Resetting received
                // makes the part open without append, so it is overwritten.
                if (code == HttpURLConnection.HTTP_OK) {
                    received = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    if (code == 416) {
                        // The part no longer matches the file on the server: the next run starts over.
                        part.delete();
                    }
                    throw new IOException("HTTP " + code + " for " + task.getUrl());
                }
                long length = connection.getContentLengthLong();
                // Total is the part already held plus what remains. A 4 MB part and a
                // Content-Length of 6 MB on a 206 give 10 MB; an unknown length gives -1.
                task.setTotalSize(length < 0 ? -1 : received + length);
                task.setDownloadSize(received);
                if (!setState(task, runId, VideoTaskItem.STATE_START)) {
                    return;
                }
                LogUtils.d(TAG, "start " + task.getUrl() + " from " + received);
                long lastReport = 0;
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(part, received > 0)) {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        // Checked before each write, so a stopped run adds nothing more to the
                        // part.
                        if (task.getRunId() != runId) {
                            return;
                        }
                        out.write(buffer, 0, n);
                        received += n;
                        task.setDownloadSize(received);
                        long now = System.currentTimeMillis();
                        // lastReport starts at 0, so the first chunk is reported at once.
                        if (now - lastReport >= PROGRESS_INTERVAL) {
                            lastReport = now;
                            setState(task, runId, VideoTaskItem.STATE_DOWNLOADING);
                        }
                    }
                }
                if (task.getRunId() != runId) {
                    return;
                }
                // File.renameTo can fail when the target exists on some platforms, so an old
                // finished file is removed first.
                if (file.exists()) {
                    file.delete();
                }
                if (!part.renameTo(file)) {
                    throw new IOException("cannot rename " + part);
                }
                // Corrects the total when the server sent no length.
                task.setTotalSize(received);
                if (setState(task, runId, VideoTaskItem.STATE_SUCCESS)) {
                    LogUtils.i(TAG, "success " + task.getUrl() + " -> " + file);
                    final List<VideoTaskItem> items = getTaskList();
                    // Each success hands every registered callback a fresh copy of the task list.
                    for (final IDownloadInfosCallback callback : mInfosCallbacks) {
                        mMainHandler.post(() -> callback.onDownloadInfos(items));
                    }
                }
            } catch (IOException | RuntimeException e) {
                LogUtils.w(TAG, "error " + task.getUrl() + ": " + e);
                setState(task, runId, VideoTaskItem.STATE_ERROR);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private void post(final VideoTaskItem task, final int state) {
        mMainHandler.post(() -> {
            // The listener is read when the post runs, so a listener set later also receives posts
            // already queued.
            DownloadListener listener = mGlobalListener;
            switch (state) {
                case VideoTaskItem.STATE_DEFAULT:
                    listener.onDownloadDefault(task);
                    break;
                case VideoTaskItem.STATE_PENDING:
                    listener.onDownloadPending(task);
                    break;
                case VideoTaskItem.STATE_PREPARE:
                    listener.onDownloadPrepare(task);
                    break;
                case VideoTaskItem.STATE_START:
                    listener.onDownloadStart(task);
                    break;
                case VideoTaskItem.STATE_DOWNLOADING:
                    listener.onDownloadProgress(task);
                    // Every progress report also reports speed.
                    listener.onDownloadSpeed(task);
                    break;
                case VideoTaskItem.STATE_PAUSE:
                    listener.onDownloadPause(task);
                    break;
                case VideoTaskItem.STATE_ERROR:
                    listener.onDownloadError(task);
                    break;
                case VideoTaskItem.STATE_SUCCESS:
                    listener.onDownloadSuccess(task);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Builds the VideoDownloadConfig; also makes the context available through ContextUtils.
     */
    public static class Build {

        private String mCacheRoot;
        private int mReadTimeOut = 60 * 1000;
        private int mConnTimeOut = 60 * 1000;
        private int mConcurrentCount = 3;
        private boolean mIgnoreCertErrors;
        private boolean mShouldM3U8Merged;

        public Build(Context context) {
            ContextUtils.initApplicationContext(context);
            // Defaults: the app's files directory, 60 s timeouts and 3 concurrent downloads.
            mCacheRoot = context.getFilesDir().getAbsolutePath();
        }

        public Build setCacheRoot(String cacheRoot) {
            mCacheRoot = cacheRoot;
            return this;
        }

        /** Both in milliseconds. */
        public Build setTimeOut(int readTimeOut, int connTimeOut) {
            mReadTimeOut = readTimeOut;
            mConnTimeOut = connTimeOut;
            return this;
        }

        public Build setConcurrentCount(int concurrentCount) {
            mConcurrentCount = concurrentCount;
            return this;
        }

        /** Kept in the config; the downloads always check certificates (the app passes false). */
        public Build setIgnoreCertErrors(boolean ignoreCertErrors) {
            mIgnoreCertErrors = ignoreCertErrors;
            return this;
        }

        /** Kept in the config; only plain video files are downloaded, there is no M3U8 to merge. */
        public Build setShouldM3U8Merged(boolean shouldM3U8Merged) {
            mShouldM3U8Merged = shouldM3U8Merged;
            return this;
        }

        public VideoDownloadConfig buildConfig() {
            return new VideoDownloadConfig(mCacheRoot, mReadTimeOut, mConnTimeOut, mConcurrentCount,
                    mIgnoreCertErrors, mShouldM3U8Merged);
        }
    }
}
