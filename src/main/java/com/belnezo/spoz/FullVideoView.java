/*
 * Measures a VideoView as exactly the size its parent allows, ignoring the video's own aspect
 * ratio, so playback stretches to fill the space.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullVideoView extends VideoView {
    public FullVideoView(Context context) {
        super(context);
    }

    public FullVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    // 如果正確宣告完成，這時候，VideoView就已經有了onMeasure()功能。這時候我們只要將onMeasure()重寫。就可以直接更改視頻播放時的大小。

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 直接使用父佈局給的尺寸，不保持視頻比例
        int width = getDefaultSize(0, widthMeasureSpec);
        // getDefaultSize returns the spec's size for EXACTLY and AT_MOST, but returns 0 for
        // UNSPECIFIED, so an unbounded parent measures this view as zero in that direction.
        int height = getDefaultSize(0, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }
}
