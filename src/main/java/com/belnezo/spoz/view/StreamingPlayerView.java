/*
 * Plays a stream on a SurfaceView that fills this layout, with one ijkplayer instance at a time
 * held in mMediaPlayer. The surface callback and load() share surfaceReady and mMediaPlayer, so
 * whichever of them comes second attaches the display. The listener must be set before load(),
 * because load() wires it into the player it builds. start, pause, stop and getCurrentDuration act
 * on that player and do nothing once release() has cleared it.
 */
package com.belnezo.spoz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.belnezo.spoz.adapter.VideoListener;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * HLS player of TrainingStreamingActivity: a SurfaceView driven by an ijkplayer IMediaPlayer.
 * setPath and setEnableMediaCodec set up the next load(); load() creates the player, hands its
 * events to the VideoListener and prepares the stream asynchronously (the listener starts it in
 * onPrepared).
 */
public class StreamingPlayerView extends FrameLayout {

    private IMediaPlayer mMediaPlayer = null;
    private String mPath = "";
    private boolean mEnableMediaCodec = false;
    private VideoListener listener;
    private SurfaceView surfaceView;
    /**
     * True between surfaceCreated and surfaceDestroyed; load() reads it to know whether the holder
     * can be attached now.
     */
    private boolean surfaceReady = false;

    public StreamingPlayerView(Context context) {
        super(context);
        initVideoView(context);
    }

    public StreamingPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public StreamingPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    private void initVideoView(Context context) {
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                // Covers a player built by load() before the surface existed.
                if (mMediaPlayer != null)
                    mMediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                // Detaches the player from the dying surface but keeps the player, so a later
                // surfaceCreated can attach the new holder.
                if (mMediaPlayer != null)
                    mMediaPlayer.setDisplay(null);
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoListener(VideoListener listener) {
        this.listener = listener;
    }

    public void setEnableMediaCodec(boolean isEnable) {
        mEnableMediaCodec = isEnable;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void load() throws IOException {
        // A second load() replaces the old player: it is stopped and released before the new one
        // is made, so the view never holds two.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
        // A value of 1 asks ijkplayer to decode through Android's MediaCodec; 0 keeps software
        // decoding.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", mEnableMediaCodec ? 1 : 0);
        mMediaPlayer = ijkMediaPlayer;
        // The listeners are wired before setDataSource and prepareAsync, so the new player's first
        // events already reach the listener.
        setListeners(mMediaPlayer);
        if (surfaceReady)
            mMediaPlayer.setDisplay(surfaceView.getHolder());
        mMediaPlayer.setDataSource(mPath);
        mMediaPlayer.prepareAsync();
    }

    private void setListeners(IMediaPlayer player) {
        // Without a listener at load time none of the player's events are forwarded, including
        // onPrepared, so nothing starts playback except an explicit start(). A listener set later
        // is only wired in at the next load().
        if (listener == null)
            return;
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                listener.onPrepared(mp);
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                listener.onCompletion(mp);
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // The listener's boolean goes back to the player unchanged, so the listener
                // decides whether the error counts as handled.
                return listener.onError(mp, what, extra);
            }
        });
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                return listener.onInfo(mp, what, extra);
            }
        });
        player.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
                listener.onVideoSizeChanged(mp, width, height, sar_num, sar_den);
            }
        });
        player.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                listener.onSeekComplete(mp);
            }
        });
        player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                listener.onBufferingUpdate(mp, percent);
            }
        });
    }

    public void start() {
        if (mMediaPlayer != null)
            mMediaPlayer.start();
    }

    public void pause() {
        if (mMediaPlayer != null)
            mMediaPlayer.pause();
    }

    public void stop() {
        if (mMediaPlayer != null)
            mMediaPlayer.stop();
    }

    /**
     * Nulling the field makes a second release() and the other controls harmless no-ops until the
     * next load().
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /** Playback position in milliseconds; 0 without a player. */
    public long getCurrentDuration() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getCurrentPosition();
        return 0;
    }
}
