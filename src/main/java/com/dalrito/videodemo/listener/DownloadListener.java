package com.dalrito.videodemo.listener;

import com.dalrito.videodemo.model.VideoTaskItem;

/**
 * Receives the state changes of the download tasks, always on the main thread. Every method is
 * empty, so a listener overrides only the states it cares about.
 */
public class DownloadListener {

    /** The task was removed from the manager before it finished. */
    public void onDownloadDefault(VideoTaskItem item) {
    }

    /** The task is queued and waits for a free download slot. */
    public void onDownloadPending(VideoTaskItem item) {
    }

    /** A slot picked the task up and is connecting. */
    public void onDownloadPrepare(VideoTaskItem item) {
    }

    /** The server answered; the file body is being received. */
    public void onDownloadStart(VideoTaskItem item) {
    }

    /**
     * Called as the body arrives; the item's getPercent stays 0 until the server has given the
     * total size.
     */
    public void onDownloadProgress(VideoTaskItem item) {
    }

    /** Sent together with each progress report. */
    public void onDownloadSpeed(VideoTaskItem item) {
    }

    /** The task was paused; the part already received is kept for resumeDownload. */
    public void onDownloadPause(VideoTaskItem item) {
    }

    /**
     * The download failed; the item now counts as an interrupted task, like a paused one.
     */
    public void onDownloadError(VideoTaskItem item) {
    }

    /** The whole file is in the cache root as {@code <fileHash>.mp4}. */
    public void onDownloadSuccess(VideoTaskItem item) {
    }
}
