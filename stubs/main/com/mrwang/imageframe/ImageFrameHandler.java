/*
 * Stand-in for ImageFrame's ImageFrameHandler (com.mrwang.imageframe), which no reachable registry
 * serves: plays a list of drawable resources as a frame animation. A background thread decodes the
 * frames in turn (30 per second) and hands each one, on the main thread, to the OnImageLoadListener
 * (view/CustomImageFrameView shows it as its background). setLoop(true) starts over after the last
 * frame, otherwise onPlayFinish follows it; openLruCache(true) keeps decoded frames in memory.
 * pause() stops at the current frame and start() goes on from there.
 */
package com.mrwang.imageframe;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.LruCache;

public class ImageFrameHandler {

    private static final int FPS = 30;

    public interface OnImageLoadListener {
        /** One call per frame, on the main thread. */
        void onImageLoad(BitmapDrawable drawable);

        /** After the last frame when not looping. */
        void onPlayFinish();
    }

    private final Resources resources;
    private final int[] resIds;
    private final boolean loop;
    private final LruCache<Integer, BitmapDrawable> cache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnImageLoadListener listener;
    private volatile boolean running;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private int index;

    private ImageFrameHandler(ResourceHandlerBuilder builder) {
        resources = builder.resources;
        resIds = builder.resIds;
        loop = builder.loop;
        if (builder.lruCache) {
            int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
            cache = new LruCache<Integer, BitmapDrawable>(maxKb) {
                @Override
                protected int sizeOf(Integer key, BitmapDrawable value) {
                    return Math.max(1, value.getBitmap().getByteCount() / 1024);
                }
            };
        } else {
            cache = null;
        }
    }

    public void setOnImageLoaderListener(OnImageLoadListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (running || resIds == null || resIds.length == 0) {
            return;
        }
        running = true;
        decodeThread = new HandlerThread("ImageFrameHandler");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        decodeHandler.post(nextFrame);
    }

    public synchronized void pause() {
        running = false;
        if (decodeThread != null) {
            decodeHandler.removeCallbacks(nextFrame);
            decodeThread.quitSafely();
            decodeThread = null;
        }
    }

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long begin = SystemClock.uptimeMillis();
            final BitmapDrawable drawable = load(resIds[index]);
            mainHandler.post(() -> {
                OnImageLoadListener l = listener;
                if (l != null && drawable != null) {
                    l.onImageLoad(drawable);
                }
            });
            index++;
            if (index >= resIds.length) {
                index = 0;
                if (!loop) {
                    mainHandler.post(() -> {
                        OnImageLoadListener l = listener;
                        if (l != null) {
                            l.onPlayFinish();
                        }
                    });
                    pause();
                    return;
                }
            }
            // After a pause and a new start, the frames go on on the new thread only.
            Handler handler = decodeHandler;
            if (handler != null && handler.getLooper() == Looper.myLooper()) {
                handler.postAtTime(this, begin + 1000 / FPS);
            }
        }
    };

    private BitmapDrawable load(int resId) {
        BitmapDrawable drawable = cache == null ? null : cache.get(resId);
        if (drawable == null) {
            android.graphics.Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
            if (bitmap == null) {
                return null;
            }
            drawable = new BitmapDrawable(resources, bitmap);
            if (cache != null) {
                cache.put(resId, drawable);
            }
        }
        return drawable;
    }

    public static class ResourceHandlerBuilder {

        private final Resources resources;
        private final int[] resIds;
        private boolean loop;
        private boolean lruCache;

        public ResourceHandlerBuilder(Resources resources, int[] resIds) {
            this.resources = resources;
            this.resIds = resIds;
        }

        public ResourceHandlerBuilder setLoop(boolean loop) {
            this.loop = loop;
            return this;
        }

        public ResourceHandlerBuilder openLruCache(boolean openLruCache) {
            this.lruCache = openLruCache;
            return this;
        }

        public ImageFrameHandler build() {
            return new ImageFrameHandler(this);
        }
    }
}
