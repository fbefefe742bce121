/*
 * Shows a five-second pre-training countdown over a blurred still from a video, while a looping
 * frame animation plays, then reports completion or cancellation to a listener. The constructor
 * takes its child views from an already inflated view and starts both the countdown and the
 * animation through initParam. A java.util.Timer lowers the shared countdown field on its own
 * thread and passes each tick to a Handler. The Handler updates the text or, at zero, stops the
 * timer and calls onFinish. The back image cancels instead: it calls onCancel, then stops the
 * timer and pauses the animation.
 */
package com.belnezo.spoz.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mrwang.imageframe.ImageFrameHandler;
import com.belnezo.spoz.R;
import com.belnezo.spoz.helper.AppHelper;
import com.belnezo.spoz.view.CustomImageFrameView;

import java.util.Timer;
import java.util.TimerTask;

public class PrepareTrainingRelativeLayout extends RelativeLayout {
    private Context mContext;

    /**
     * The 30 frames the animation handler cycles through, in order, looping back to the first.
     */
    private final static int[] ANIM_DRAWABLE = new int[]{
            R.mipmap.comp_1_00000,
            R.mipmap.comp_1_00001,
            R.mipmap.comp_1_00002,
            R.mipmap.comp_1_00003,
            R.mipmap.comp_1_00004,
            R.mipmap.comp_1_00005,
            R.mipmap.comp_1_00006,
            R.mipmap.comp_1_00007,
            R.mipmap.comp_1_00008,
            R.mipmap.comp_1_00009,
            R.mipmap.comp_1_00010,
            R.mipmap.comp_1_00011,
            R.mipmap.comp_1_00012,
            R.mipmap.comp_1_00013,
            R.mipmap.comp_1_00014,
            R.mipmap.comp_1_00015,
            R.mipmap.comp_1_00016,
            R.mipmap.comp_1_00017,
            R.mipmap.comp_1_00018,
            R.mipmap.comp_1_00019,
            R.mipmap.comp_1_00020,
            R.mipmap.comp_1_00021,
            R.mipmap.comp_1_00022,
            R.mipmap.comp_1_00023,
            R.mipmap.comp_1_00024,
            R.mipmap.comp_1_00025,
            R.mipmap.comp_1_00026,
            R.mipmap.comp_1_00027,
            R.mipmap.comp_1_00028,
            R.mipmap.comp_1_00029,
    };

    ImageView thumbIv;
    CustomImageFrameView imageFrame;
    TextView countdownTv;
    ImageView back_iv;

    /**
     * Stays null until the posted layout runnable in initAnimation runs, so every use checks for
     * null first.
     */
    private ImageFrameHandler build;

    /**
     * Written by the timer thread and read by the Handler on the thread that created this layout.
     */
    private int countdown;

    private Timer timer;

    private OnPrepareFinishListener onPrepareFinish;

    /**
     * Bound to the looper of the thread that built this layout, so text updates and onFinish run
     * there rather than on the timer thread. The zero test uses the tick's arg1, but the displayed
     * number is read from the field.
     */
    private Handler startTimerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.arg1<=0) {
                cancelTimer();
                onPrepareFinish.onFinish();
            } else {
                countdownTv.setText(String.valueOf(countdown));
            }
        }
    };

    /**
     * Must be set right after construction: the countdown already runs from the constructor, and
     * both onFinish and back clicks call this listener without a null check.
     */
    public void setOnPrepareFinishListener(OnPrepareFinishListener onPrepareFinish) {
        this.onPrepareFinish = onPrepareFinish;
    }

    public PrepareTrainingRelativeLayout(Context context, View view) {
        super(context);
        this.mContext = context;

        thumbIv = (ImageView) view.findViewById(R.id.thumb_iv);
        imageFrame = (CustomImageFrameView) view.findViewById(R.id.image_frame);
        countdownTv = (TextView) view.findViewById(R.id.countdown_tv);
        back_iv = (ImageView) view.findViewById(R.id.back_iv);
        back_iv.requestFocus();
        initParam();
    }

    public void setRequestFocus(){
        back_iv.setFocusable(true);
        back_iv.requestFocus();
    }

    /**
     * Blurs a frame of R.raw.dance into thumbIv, starts the animation, gives the back image focus
     * and a click handler, then starts the countdown.
     */
    private void initParam() {
        Bitmap srcBitmap = AppHelper.getVideoFrameBitmap(mContext,R.raw.dance);
        AppHelper.blurry(mContext,srcBitmap,thumbIv);
        initAnimation();
        back_iv.setFocusable(true);
        back_iv.requestFocus();
        back_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setBackClick();
            }
        });
        setOnStart();

    }

    /**
     * The listener hears onCancel before the timer is stopped, so a tick already queued in the
     * Handler may still call onFinish afterwards.
     */
    public void setBackClick() {
        onPrepareFinish.onCancel();
        setOnStop();
    }

    private void setOnStart() {
        startTimer();
        if (build != null) {
            build.start();
        }

    }

    private void setOnStop() {
        cancelTimer();
        if (build != null) {
            build.pause();
        }
    }

    private void initAnimation() {
        // Wait for layout so the frame view's height is known, then make it square
        imageFrame.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = imageFrame.getLayoutParams();
                // Copying the measured height into the width makes the frame view square; this
                // only works after layout, hence the post.
                lp.width = imageFrame.getHeight();
                Log.d("========","height = "+imageFrame.getHeight());
                imageFrame.setLayoutParams(lp);

                build = new ImageFrameHandler.ResourceHandlerBuilder(getResources(), ANIM_DRAWABLE)
                        .setLoop(true)
                        .openLruCache(true)
                        .build();
                imageFrame.startImageFrame(build);
                build.start();
            }
        });

    }

    /**
     * Cancelling first stops an older timer from ticking alongside the new one. Starting at 5,
     * ticks at 1s through 4s show 4, 3, 2 and 1, and the tick at 5s carries 0 and finishes.
     */
    private void startTimer() {
        cancelTimer();
        countdown = 5;
        countdownTv.setText(String.valueOf(countdown));
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdown -= 1;
                Message message = new Message();
                message.arg1 = countdown;
                startTimerHandler.sendMessage(message);
            }
        }, 1000, 1000);
    }

    private void cancelTimer() {
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so the reference is dropped and
            // startTimer builds a fresh one.
            timer.cancel();
            timer = null;
        }
    }

    public interface OnPrepareFinishListener {
        void onFinish();
        void onCancel();
    }

}
