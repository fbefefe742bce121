package com.belnezo.spoz.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.mrwang.imageframe.ImageFrameHandler;

/**
 * Shows the frames of an ImageFrameHandler (the countdown animation of the prepare pages) as its
 * background. Callers hand the handler over with startImageFrame and then start() it themselves.
 */
public class CustomImageFrameView extends View {

    public CustomImageFrameView(Context context) {
        super(context);
    }

    public CustomImageFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This only registers the listener. The caller starts the handler, and the handler holds this
     * view through the listener.
     */
    public void startImageFrame(ImageFrameHandler imageFrameHandler) {
        imageFrameHandler.setOnImageLoaderListener(new ImageFrameHandler.OnImageLoadListener() {
            @Override
            public void onImageLoad(BitmapDrawable drawable) {
                // Each frame replaces the background and is stretched to the view's bounds.
                setBackground(drawable);
            }

            @Override
            public void onPlayFinish() {
            }
        });
    }
}
