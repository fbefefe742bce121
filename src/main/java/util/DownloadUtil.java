package util;

import com.belnezo.spoz.data.CoursePathCSVData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL into savePath/fileName on OkHttp's own threads and reports through a listener.
 * <p>
 * get() is the downloader of the screens: cancelAllRequest() on it (called when a screen pauses or
 * closes) stops its downloads. getNoUpdateStatus() is a second, separate downloader for background
 * refreshes: it reports only size, success and failure, never onDownloading progress, and the
 * screens' cancelAllRequest() on get() does not touch it.
 * <p>
 * Every download ends with exactly one onDownloadSuccess or onDownloadFailed; a cancelled or
 * closed download counts as failed and its partial file is removed.
 */
public class DownloadUtil {

    private static DownloadUtil downloadUtil;
    /**
     * A separate instance with its own OkHttpClient, so cancelAll on one dispatcher leaves the
     * other's calls running.
     */
    private static DownloadUtil noUpdateStatusUtil;

    /**
     * Set when the app is closing (BaseActivity) and cleared at launch (LogoActivity): while true,
     * running downloads stop at their next read and report failure.
     */
    public static boolean closeResponseDownloadRequest = false;

    private final OkHttpClient okHttpClient;
    /** false for the getNoUpdateStatus() instance: no onDownloading progress calls */
    private final boolean updateStatus;

    private DownloadUtil(boolean updateStatus) {
        // Each instance needs its own client, because cancelAllRequest cancels through this
        // client's dispatcher.
        okHttpClient = new OkHttpClient();
        this.updateStatus = updateStatus;
    }

    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil(true);
        }
        return downloadUtil;
    }

    public static synchronized DownloadUtil getNoUpdateStatus() {
        if (noUpdateStatusUtil == null) {
            noUpdateStatusUtil = new DownloadUtil(false);
        }
        return noUpdateStatusUtil;
    }

    /**
     * @param url      下載網址
     * @param savePath 儲存目錄 (不存在時建立)
     * @param fileName 儲存檔名
     * @param listener 下載監聽
     */
    public void download(String url, String savePath, String fileName, OnDownloadListener listener) {
        // -1 means no expected size, so onDownloadFileSize gets the server's length unchanged.
        startDownload(url, savePath, fileName, -1, listener);
    }

    /**
     * Same as download; size is the expected length in bytes, reported through onDownloadFileSize
     * when the server sends no Content-Length.
     */
    public void downloadVideo(String url, String savePath, String fileName, long size, OnDownloadListener listener) {
        startDownload(url, savePath, fileName, size, listener);
    }

    /**
     * Same as download; the course row is handed back with the success callback.
     */
    public void downloadOfflineCourses(String url, String savePath, String fileName, final CoursePathCSVData data,
                                       final OnDownloadOfflineCourseListener listener) {
        startDownload(url, savePath, fileName, -1, new OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String fileName) {
                // data is the row passed with this call, so each download hands back its own row.
                listener.onDownloadSuccess(fileName, data);
            }

            @Override
            public void onDownloading(int progress, String fileName) {
                listener.onDownloading(progress, fileName);
            }

            @Override
            public void onDownloadFailed() {
                listener.onDownloadFailed();
            }

            @Override
            public void onDownloadFileSize(long fileSize) {
                listener.onDownloadFileSize(fileSize);
            }
        });
    }

    /**
     * Cancels every queued and running download of this downloader.
     */
    public void cancelAllRequest() {
        // A cancelled call ends in onFailure, or its read in onResponse throws, so it still
        // reports onDownloadFailed exactly once.
        okHttpClient.dispatcher().cancelAll();
    }

    private void startDownload(String url, final String savePath, final String fileName, final long size,
                               final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        // enqueue runs the callbacks on OkHttp's threads, not the main thread; a listener must
        // switch threads before touching views.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // An unsuccessful status reports failure before the file is opened, so any file
                // already on disk under that name is left as it is.
                if (!response.isSuccessful() || response.body() == null) {
                    response.close();
                    listener.onDownloadFailed();
                    return;
                }
                File dir = new File(savePath);
                if (!dir.exists()) {
                    // The result of mkdirs is not checked; if the folder is missing, opening the
                    // FileOutputStream throws and the download reports failure.
                    dir.mkdirs();
                }
                File file = new File(dir, fileName);
                byte[] buf = new byte[8192];
                InputStream is = null;
                FileOutputStream fos = null;
                boolean success = false;
                try {
                    ResponseBody body = response.body();
                    long total = body.contentLength();
                    // contentLength is -1 when the server sends no length; only then does the
                    // caller's size stand in. e.g. total -1 and size 5000 reports 5000, while
                    // total 4800 reports 4800 whatever size is.
                    listener.onDownloadFileSize(total < 0 && size > 0 ? size : total);
                    is = body.byteStream();
                    // Replaces any earlier file of the same name from the first byte on.
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        // Checked only after a read returns, so a stopped download still waits for
                        // that read before it ends.
                        if (closeResponseDownloadRequest) {
                            throw new IOException("download closed");
                        }
                        fos.write(buf, 0, len);
                        sum += len;
                        if (updateStatus) {
                            // progress = bytes received so far
                            listener.onDownloading((int) sum, fileName);
                        }
                    }
                    fos.flush();
                    // Set only once the whole body is written and flushed; any earlier exit leaves
                    // it false.
                    success = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null) is.close();
                    } catch (IOException ignored) {
                    }
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException ignored) {
                    }
                    // Closed on every path, success or not, to release the connection.
                    response.close();
                }
                // The callbacks run only after the streams are closed, so the file is complete
                // when onDownloadSuccess sees it.
                if (success) {
                    listener.onDownloadSuccess(fileName);
                } else {
                    // Removes the partial file, or a file that could not be written at all.
                    file.delete();
                    listener.onDownloadFailed();
                }
            }
        });
    }

    /**
     * Every method is called on an OkHttp thread.
     */
    public interface OnDownloadListener {
        /** 下載完成, 回傳儲存檔名 */
        void onDownloadSuccess(String fileName);

        /** 下載中, progress 為已下載位元組數 */
        void onDownloading(int progress, String fileName);

        /** 下載失敗 (含取消) */
        void onDownloadFailed();

        /** 檔案總長度 (位元組, 未知時為 -1) */
        void onDownloadFileSize(long fileSize);
    }

    /**
     * The same callbacks as OnDownloadListener, except that success also hands back the course row
     * given to downloadOfflineCourses.
     */
    public interface OnDownloadOfflineCourseListener {
        void onDownloadSuccess(String fileName, CoursePathCSVData data);

        void onDownloading(int progress, String fileName);

        void onDownloadFailed();

        void onDownloadFileSize(long fileSize);
    }
}
