/*
 * Shows the result dialog after training: today's burned and goal calories, a progress arc, an
 * encouragement message, an optional ranking notice and three choices reported to a listener.
 * Nearly all state is static, so one dialog is live at a time. Static setters such as
 * setCannedMessage, setScoreAdvance and setHaveIntoRanking reach that dialog through alert_view.
 * When the Config auto-course option is on, a countdown thread relabels the next button each
 * second, and a delayed Runnable closes the dialog as if next had been pressed. Each button and
 * the auto close run through closeDialog, which clears the view, the message and the timers.
 */
package com.belnezo.spoz.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnezo.spoz.R;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.WeeklyInDayCaloriesData;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;
import com.belnezo.spoz.view.SeekArc;

public class TrainingResultDialog {
    private static OnDialogClickListener onDialogClickListener;

    /**
     * Kept across showDialog so that a message set before the dialog appears is applied when it is
     * built; closeDialog resets it to empty.
     */
    private static String CannedMessage = "";
    /**
     * Static, so getVideoCode on any instance returns the code from the latest showDialog or
     * setHaveIntoRanking call.
     */
    private static String VideoCode = "0";
    private VideoData videoData;
    private static View alert_view;

    public static void setOnDialogClickListener(OnDialogClickListener eventListener) {
        onDialogClickListener = eventListener;
    }

    /**
     * Uses alert_view without a null check, so call it only while a dialog is shown, between
     * showDialog and closeDialog. The "%1$n" placeholder in the string is replaced by records.
     */
    public static void setHaveIntoRanking(String records, String video_code) {
        VideoCode = video_code;
        alert_view.findViewById(R.id.in_ranking_ll).setVisibility(View.VISIBLE);
        String msg = (MyVariable.NowActivity.getString(R.string.text_In_ranking)).replace("%1$n", records);


        TextView today_encourage = alert_view.findViewById(R.id.in_ranking_txt);
        today_encourage.setText(msg);
    }

    public static void setScoreAdvance(int score) {
        // The text is also stored in CannedMessage, so a score set before showDialog still
        // appears. For example, a score of 80 puts "80" where "%1$n" stands.
        String message = CannedMessage = MyVariable.NowActivity.getString(R.string.text_Score_Advance).replace("%1$n", String.valueOf(score));
        if (alert_view != null) {
            TextView encourageText = alert_view.findViewById(R.id.today_encourage);
            encourageText.setText(Html.fromHtml(message));
        }
    }

    public static void setCannedMessage(String message) {
        CannedMessage = message;
        if (alert_view != null) {
            TextView encourageText = alert_view.findViewById(R.id.today_encourage);
            encourageText.setText(Html.fromHtml(message));
        }
    }

    private static int maxSec = 10;
    private static Handler myHandler;
    private static Thread myThread;
    private static String btnNextText = "";
    private static TextView textGoNext;
    private static AlertDialog myDialog;
    /**
     * Reports the same result as the next button, but with a null view.
     */
    private static Runnable autoCloseDialog = new Runnable() {
        @Override
        public void run() {
            closeDialog();

            if (onDialogClickListener != null)
                onDialogClickListener.onDialogClick(null, true, false);
        }
    };

    /**
     * Run this on a thread with a Looper, because the Handlers created here and in the countdown
     * Runnable bind to it.
     */
    public void showDialog(final Context context, WeeklyInDayCaloriesData weeklyInDayCaloriesData, int video_code, final OnDialogClickListener listener) {
        VideoCode = String.valueOf(video_code);
        onDialogClickListener = listener;
        final Config config = Config.getInstance(context);

        btnNextText = context.getResources().getString(R.string.text_move_next_exercise);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.dialog_today_cal_goal, null);

        TextView today_encourage = view.findViewById(R.id.today_encourage);
        ImageView celebrate_im = view.findViewById(R.id.celebrate_im);
        LinearLayout in_ranking_ll = view.findViewById(R.id.in_ranking_ll);
        TextView in_ranking_txt = view.findViewById(R.id.in_ranking_txt);
        final TextView check_ranking_txt = view.findViewById(R.id.check_ranking_txt);

        TextView rest_tv = view.findViewById(R.id.rest_tv);
        TextView next_training_tv = view.findViewById(R.id.next_training_tv);
        textGoNext = next_training_tv;
        final SeekArc seekArc = view.findViewById(R.id.seekArc);

        TextView today_cal_tv = view.findViewById(R.id.today_cal_tv);
        TextView today_week_tv = view.findViewById(R.id.today_week_tv);
        TextView today_week_state_tv = view.findViewById(R.id.today_week_state_tv);
        TextView today_avg_cal_tv = view.findViewById(R.id.today_avg_cal_tv);
        TextView today_goal_tv = view.findViewById(R.id.today_goal_tv);
        TextView week_goal_tv = view.findViewById(R.id.week_goal_tv);
        alert_view = view;

        in_ranking_ll.setVisibility(View.INVISIBLE);

        // An is_achieve_goals value of 2 selects the finish color. Context.getColor exists only
        // from API 23, so older devices parse hex literals instead.
        boolean check_if_burn_finished = weeklyInDayCaloriesData.getIs_achieve_goals() == 2;
        int color;
        if (Build.VERSION.SDK_INT >= 23) {
            color = check_if_burn_finished ? context.getColor(R.color.finish_goal)
                    : context.getColor(R.color.colorMineSportProgress);
        } else {
            color = check_if_burn_finished ? Color.parseColor("#FCD557") :
                    Color.parseColor("#1BB77B");
        }

        // An empty message keeps the layout's default text.
        if (!CannedMessage.contentEquals("")) {
            today_encourage.setText(Html.fromHtml(CannedMessage));
        }

        initSeek(seekArc, weeklyInDayCaloriesData, color);

        today_cal_tv.setText(weeklyInDayCaloriesData.getExecute_cal());
        setDayOfWeekText(Integer.valueOf(weeklyInDayCaloriesData.getDay_of_week()), today_week_state_tv);
        today_avg_cal_tv.setText(weeklyInDayCaloriesData.getGoal_cal());

        Resources res = context.getResources();
        String week_total_cal = res.getString(R.string.text_week_total_cal);
        // Replaces the placeholder with "executed/goal", for example "320/500".
        week_total_cal = week_total_cal.replace("%1$n", weeklyInDayCaloriesData.getExecute_cal() + "/" + weeklyInDayCaloriesData.getGoal_cal());
        Spanned spanned = Html.fromHtml(week_total_cal);
        week_goal_tv.setText(spanned);

        final AlertDialog dialog;
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.FullWidthDialogStyle);
        builder.setView(view).setCancelable(false);
        dialog = builder.create();

        // Each button cancels the dialog, clears the shared state through closeDialog, then
        // reports (Completed, isClickRanking): ranking gives true, true; rest gives false, false;
        // next gives true, false.
        check_ranking_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                closeDialog();

                if (listener != null)
                    listener.onDialogClick(v, true, true);
            }
        });

        rest_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                closeDialog();

                if (listener != null)
                    listener.onDialogClick(v, false, false);
            }
        });

        next_training_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                closeDialog();

                if (listener != null)
                    listener.onDialogClick(v, true, false);
            }
        });
        // On IsTOP or IsOTT builds the next button takes focus once the dialog shows; otherwise
        // both buttons are made non-focusable.
        if (Global.IsTOP || Global.IsOTT) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    next_training_tv.requestFocus();
                }
            });
        } else {
            rest_tv.setFocusable(false);
            next_training_tv.setFocusable(false);
        }
        dialog.show();
        myDialog = dialog;

        // The countdown and the auto close are two separate timers started with the same number of
        // seconds. For example, 5 gives labels (4) down to (1), and autoCloseDialog runs at 5000
        // ms.
        if (config.getIsAutoCourse()) {
            maxSec = config.getAutoCourseSecond();
            //創建一個線程計時
            reciprocalThread threadbike = new reciprocalThread();
            myThread = new Thread(threadbike);
            myThread.start();

            //過speedBuild毫秒關閉此畫面
            long speedBuild = config.getAutoCourseSecond() * 1000;
            myHandler = new Handler();
            myHandler.postDelayed(autoCloseDialog, speedBuild);
        }
    }

    /**
     * Reads maxSec once when it starts, so maxSec must be set before the thread starts. An
     * interrupt only cuts one sleep short and is printed; the loop still counts down to zero.
     */
    private static class reciprocalThread implements Runnable {
        @Override
        public void run() {
            int sec = maxSec;

            while (sec != 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                --sec;

                Message message = new Message();
                message.arg1 = sec;
                myHandler.sendMessage(message);
            }
        }

        /**
         * This handler is separate from the outer static myHandler, so setCloseThread nulling that
         * one does not stop these label updates.
         */
        private Handler myHandler = new Handler() {

            public void handleMessage(Message msg) {
                int sec = msg.arg1;

                // The zero tick leaves the label unchanged.
                if (sec != 0) {
                    textGoNext.setText(btnNextText + "(" + sec + ")");
                }
            }
        };


    }

    public void setVideoData(VideoData videoData) {
        this.videoData = videoData;
    }

    public VideoData getVideoData() {
        return this.videoData;
    }

    public String getVideoCode() {
        return VideoCode;
    }

    /**
     * Removes the pending auto close before nulling the handler, so that Runnable no longer fires,
     * then interrupts the countdown thread.
     */
    public static void setCloseThread() {
        if (myHandler != null)
            myHandler.removeCallbacks(autoCloseDialog);
        myHandler = null;

        if (myThread != null)
            myThread.interrupt();
    }

    /**
     * Clearing alert_view first makes the static setters skip view updates from then on. A dialog
     * that is no longer showing is not cancelled again.
     */
    public static void closeDialog() {
        alert_view = null;
        CannedMessage = "";
        setCloseThread();

        if (myDialog != null)
            if (myDialog.isShowing())
                myDialog.cancel();
        myDialog = null;
    }

    private void initSeek(SeekArc seekArc, WeeklyInDayCaloriesData weeklyInDayCaloriesData, int color) {
        //設定 起始要在哪裡
        seekArc.setArcRotation(235);
        // The arc is rotated 235 degrees and sweeps 250. Its progress is the burned calories
        // truncated to int, so 123.7 becomes 123.
        seekArc.setStartAngle(0);
        seekArc.setRoundedEdges(true);
        float burn_cal = weeklyInDayCaloriesData.getExecute_cal_float();
        seekArc.setProgress((int) burn_cal);

        seekArc.setSweepAngle(250);

        seekArc.setArcWidth(15);
        seekArc.setProgressWidth(15);

        seekArc.setArcColor(Color.parseColor("#C5C5C5"));

        seekArc.setProgressColor(Color.parseColor("#1BB77B"));

        seekArc.setNowBurnCal(burn_cal);
        seekArc.setGoalCal(weeklyInDayCaloriesData.getGoal_calInt());

        // Disabled and not touchable, so the arc only displays the values.
        seekArc.setTouchInSide(false);
        seekArc.setEnabled(false);

        seekArc.invalidate();
    }

    /**
     * Values 1 to 7 map to Mon to Sun; any other value sets empty text.
     */
    private void setDayOfWeekText(int day_of_week, TextView textView) {
        String message = "";
        switch (day_of_week) {
            case 1:
                message = "Mon";
                break;
            case 2:
                message = "Tue";
                break;
            case 3:
                message = "Wed";
                break;
            case 4:
                message = "Thu";
                break;
            case 5:
                message = "Fri";
                break;
            case 6:
                message = "Sat";
                break;
            case 7:
                message = "Sun";
                break;
        }
        textView.setText(message);
    }

    public interface OnDialogClickListener {
        void onDialogClick(View view, boolean Completed, boolean isClickRanking);
    }
}
