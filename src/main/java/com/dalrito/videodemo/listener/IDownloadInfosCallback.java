package com.dalrito.videodemo.listener;

import com.dalrito.videodemo.model.VideoTaskItem;

import java.util.List;

/**
 * Gets the manager's task list, on the main thread: once when registered with fetchDownloadItems
 * and again whenever a task finishes, until removed with removeDownloadInfosCallback.
 */
public interface IDownloadInfosCallback {

    /**
     * Each call carries the manager's whole task list, not just the task that changed.
     */
    void onDownloadInfos(List<VideoTaskItem> items);
}
