/*
 * Callbacks a video player host implements to receive completion, error, info, size, prepare, seek
 * and buffering events from an IMediaPlayer. The error and info callbacks return a boolean result.
 */
package com.belnezo.spoz.adapter;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface VideoListener {
    void onCompletion(IMediaPlayer iMediaPlayer);

    boolean onError(IMediaPlayer iMediaPlayer, int i, int i1);

    boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1);

    void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen);

    void onPrepared(IMediaPlayer mediaPlayer);

    void onSeekComplete(IMediaPlayer iMediaPlayer);

    void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i);


}
