/*
 * Shows a non-cancelable progress dialog while one video is downloaded again, and reports success
 * or failure to a callback. setFirstDownload_or_ReDownload builds the dialog first, which starts a
 * polling thread, and then removes the stored file and starts the download through VideoDataDB.
 * Download callbacks post messages to handlerUpdateSchedule, which stores the percentage in
 * Schedule. The polling thread wakes each second and copies Schedule into the bar and the label.
 * Success is delivered one second after completion, with the video record reread from the
 * database.
 */
package com.belnezo.spoz.base;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnezo.spoz.R;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.library.MyVariable;

public class ReDownloadVideoDialog {
    private Context context;
    private OnDownloadVideo OnDownloadVideoListener;
    private VideoData videoData;
    /**
     * Static, so setCloseDialog interrupts the polling thread of the most recently opened dialog,
     * whichever instance calls it.
     */
    private static Thread myThread;

    private TextView video_progress_num;
    private ProgressBar video_progress;
    private AlertDialog alertDialog;

    //更新進度條
    private final int UPDATE_SCHEDULE = 1;
    private final int UPDATE_FINISH = 2;
    private final int UPDATE_FAIL = 3;
    private int Schedule = 0;

    /**
     * Create the instance and call this method on a thread with a Looper, normally the UI thread.
     * Both Handlers bind to the Looper of the thread that creates them, so bar updates and
     * callbacks run there.
     */
    public void setFirstDownload_or_ReDownload(Context context, VideoData videoData, String videoCode, OnDownloadVideo eventListener) {
        this.context = context;
        this.videoData = videoData;
        OnDownloadVideoListener = eventListener;

        setDialog(context, videoCode);
        setBuildDownload();
    }

    private void setDialog(Context context, String videoName) {
        int Max = 100;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_progress_bar, null);

        TextView video_name_tv = view.findViewById(R.id.video_name_tv);
        ProgressBar video_progress = view.findViewById(R.id.video_progress);
        TextView video_progress_num = view.findViewById(R.id.video_progress_num);


        video_progress.setMax(Max);
        video_progress.setProgress(0);
        video_progress_num.setText("0%");

        video_name_tv.setText(videoName);

        // The locals shadow these fields; copying them here lets the polling thread's handler
        // update the views.
        this.video_progress_num = video_progress_num;
        this.video_progress = video_progress;

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.FullNoBackgroundSmallDialogStyle);
        AlertDialog alertDialog = builder.create();

        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        alertDialog.show();

        this.alertDialog = alertDialog;

        //Dialog的進度條監控線程
        reciprocalThread threadbike = new reciprocalThread();
        myThread = new Thread(threadbike);
        myThread.start();
    }

    /**
     * Sets the value that the next poll displays; polling stops once it equals 100.
     */
    public void setUpdateSchedule(int Schedule) {
        this.Schedule = Schedule;
    }

    /**
     * Call this only after setFirstDownload_or_ReDownload, because the thread and the dialog are
     * created there.
     */
    public void setCloseDialog() {
        myThread.interrupt();
        alertDialog.cancel();
    }

    private void setBuildDownload() {
        final VideoDataDB videoDataDB = new VideoDataDB(context);
        videoDataDB.clearVideoDownloadManagerSQL();

        // When deleteVideoPath returns false, no download starts and no callback fires, so the
        // dialog stays open until setCloseDialog.
        if (videoDataDB.deleteVideoPath(videoData.getVideoCode(), videoData.getVideoType())) {
            videoDataDB.setSpecifyDownload(videoData.getVideoCode(), videoData.getVideoType(), new VideoDataDB.DownloadCallback() {
                @Override
                public void loadProgress(int progress) {
                    //下載 進度條更新
                    Message message = new Message();
                    // what carries the percentage and arg1 carries the message kind, which
                    // handleMessage switches on.
                    message.what = progress;
                    message.arg1 = UPDATE_SCHEDULE;
                    handlerUpdateSchedule.sendMessage(message);
                }

                @Override
                public void loadComplete() {
                    //全部下載完 跳轉
                    if (MyVariable.deBugMode)
                        Log.d("videoAPI", "downloadAllVideo 完成" + ", videoType: " + videoData.getVideoType());

                    if (MyVariable.deBugMode)
                        Log.d("DownloadTimeTest", "OnComplete");

                    // Reloaded so that the success callback receives the record as stored after
                    // the download.
                    videoData = videoDataDB.getData(videoData.getVideoCode());

                    //更新完成
                    Message message = new Message();
                    message.arg1 = UPDATE_FINISH;
                    handlerUpdateSchedule.sendMessage(message);

                    videoDataDB.close();
                }

                @Override
                public void onDownloadFailed() {
                    // 下載失敗
                    if (MyVariable.deBugMode)
                        Log.d("videoAPI", "downloadAllVideo 失敗1" + ", videoType: " + videoData.getVideoType());

                    //更新失敗
                    Message message = new Message();
                    message.arg1 = UPDATE_FAIL;
                    handlerUpdateSchedule.sendMessage(message);
                }
            });
        }
    }

    private Handler handlerUpdateSchedule = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case UPDATE_SCHEDULE:
                    int Schedule = msg.what;
                    ReDownloadVideoDialog.this.Schedule = Schedule;
                    break;
                case UPDATE_FINISH:
                    // The success callback runs one second after completion.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            OnDownloadVideoListener.onRequestSuccess(videoData);
                        }
                    }, 1000);


                    break;
                case UPDATE_FAIL:
                    OnDownloadVideoListener.onRequestFail("下載失敗");
                    break;
            }
        }
    };

    //Dialog的進度條監控線程
    private class reciprocalThread implements Runnable {
        /**
         * The loop checks before each sleep, so a value that reaches 100 during a sleep is still
         * drawn once. For example, at 99 the thread sleeps, 100 arrives, the message shows 100%,
         * and the next check ends the loop.
         */
        @Override
        public void run() {
            //創建一個線程計時
            while (Schedule != 100) {

                try {
                    // An interrupt ends this sleep early and stops the polling thread.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }

                Message message = new Message();

                myHandler.sendMessage(message);

            }
        }

        /**
         * Built when setDialog creates the Runnable, so it runs on that thread and can update the
         * views. The empty message only triggers a redraw from Schedule.
         */
        private Handler myHandler = new Handler() {

            public void handleMessage(Message msg) {

                video_progress.setProgress(Schedule);

                video_progress_num.setText(Schedule + "%");
            }
        };
    }

    public interface OnDownloadVideo {
        void onRequestSuccess(VideoData videoData);

        void onRequestFail(String msg);

        void onUpdate_Schedule(int progress);
    }
}
