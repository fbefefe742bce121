/*
 * Downloads a video in the background and reports the result to a subclass through three abstract
 * hooks. doInBackground passes the URL, folder, name and size to DownloadUtil along with a
 * listener. The listener stores the length reported by onDownloadFileSize. On success it compares
 * that length with the saved file's length to choose the complete or incomplete hook.
 */
package com.belnezo.spoz.library;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

import util.DownloadUtil;

public abstract class DownloadVideo extends AsyncTask<String, String, String> {
    @Override
    protected String doInBackground(String... f_url) {
        final String videoUrl = f_url[0];
        final String savePath = f_url[1];
        final String fileName = f_url[2];
        // The size arrives as text and is parsed as a double, then truncated, so "1048576.0"
        // becomes 1048576; text that is not a number throws NumberFormatException.
        final long videoSize = (long) Double.parseDouble(f_url[3]);
        // The one-element array lets the listener write the reported length, since captured locals
        // must be effectively final; left at 0, it makes any non-empty file count as incomplete.
        final long[] videoDownlodSize = {0};

        DownloadUtil.get().downloadVideo(videoUrl, savePath, fileName, videoSize, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String endFileName) {
                //下载完成进行相关逻辑操作
                Log.d("videoTest", "下载完成");
                Log.w("FileDownload", "path:" + savePath + "/" + endFileName);
                File mp4File = new File(savePath + "/" + endFileName);

                // If no file exists at the path, no hook is called.
                if (mp4File.exists()) {

                    long nowDownloadFileSize = mp4File.length();

                    Log.w("FileDownload", "local download finish " + endFileName + ": " + nowDownloadFileSize);
                    Log.w("FileDownload", "could download finish " + endFileName + ": " + videoDownlodSize[0]);

                    // A size mismatch with the reported length means the download is incomplete
                    if (nowDownloadFileSize != videoDownlodSize[0]) {

                        // The incomplete hook still runs whether or not the deletion succeeds.
                        if (mp4File.delete()) {
                            Log.w("FileDownload", "delete download fail -> " + endFileName);
                        }
                        onExtractionDownloadIncomplete(endFileName);
                    } else {
                        onExtractionComplete(endFileName);
                    }
                }
            }

            @Override
            public void onDownloading(int progress, String nowFileName) {
                //下载进度，可根据此长进行进度条处理
            }

            @Override
            public void onDownloadFailed() {

                onExtractionFail();
            }

            @Override
            public void onDownloadFileSize(long fileLength) {
                videoDownlodSize[0] = fileLength;
            }
        });
        return null;
    }

    /**
     * Called when the saved file's length matches the reported length.
     */
    protected abstract void onExtractionComplete(String name);

    protected abstract void onExtractionFail();

    protected abstract void onExtractionDownloadIncomplete(String name);
}
