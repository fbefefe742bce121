package com.dalrito.spoz_jar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.dalrito.spoz_jar.port.GetNetworkInfoState;

/**
 * Tells the state of the active network, and samples the download bandwidth while the app
 * fetches data (received bytes over time, from TrafficStats).
 */
public class WiFiConnectionQuality {

    private static final String TAG = "WiFiConnectionQuality";
    private static final long SAMPLE_INTERVAL = 1000;

    private Handler mSamplingHandler;
    private boolean mSampling;
    private long mLastRxBytes;
    private long mLastSampleTime;
    /** Average of the samples taken so far, in kilobits per second. */
    private double mAverageKbps;
    private int mSampleCount;

    private final Runnable mSampleRunnable = new Runnable() {
        @Override
        public void run() {
            // This counts bytes received by the whole device, so traffic from other apps is
            // included in the measure.
            long rxBytes = TrafficStats.getTotalRxBytes();
            long now = SystemClock.elapsedRealtime();
            // A sample is skipped when the counter is unsupported now or was at the last reading.
            // It is also skipped when no time has passed, which would be a division by zero.
            if (rxBytes != TrafficStats.UNSUPPORTED && mLastRxBytes >= 0 && now > mLastSampleTime) {
                // Bytes times 8 over milliseconds is kilobits per second: 125000 bytes in 1000 ms
                // gives 1000 kbps.
                double kbps = (rxBytes - mLastRxBytes) * 8.0 / (now - mLastSampleTime);
                // Running mean: an average of 1000 over 2 samples plus a new 400 gives (2000 +
                // 400) / 3 = 800.
                mAverageKbps = (mAverageKbps * mSampleCount + kbps) / (mSampleCount + 1);
                mSampleCount++;
            }
            mLastRxBytes = rxBytes;
            mLastSampleTime = now;
            // Reschedules itself every second until stopSamplingConnectionQuality removes it.
            mSamplingHandler.postDelayed(this, SAMPLE_INTERVAL);
        }
    };

    /** Prepares the sampler (it runs on the main looper); call before start/stopSamplingConnectionQuality. */
    public void Init() {
        mSamplingHandler = new Handler(Looper.getMainLooper());
    }

    /** Starts a new sampling run; a call while sampling is already running does nothing. */
    public void startSamplingConnectionQuality() {
        if (mSampling) {
            return;
        }
        mSampling = true;
        // The reset runs on the sampler's own looper, so it never interleaves with a sample in
        // progress.
        mSamplingHandler.post(() -> {
            mAverageKbps = 0;
            mSampleCount = 0;
            mLastRxBytes = TrafficStats.getTotalRxBytes();
            mLastSampleTime = SystemClock.elapsedRealtime();
            mSamplingHandler.postDelayed(mSampleRunnable, SAMPLE_INTERVAL);
        });
    }

    /** Stops the sampling run and logs the bandwidth it measured. */
    public void stopSamplingConnectionQuality() {
        if (!mSampling) {
            return;
        }
        mSampling = false;
        mSamplingHandler.post(() -> {
            // Posts on one looper run in order, so even a stop right after a start runs after the
            // first sample was scheduled and removes it.
            mSamplingHandler.removeCallbacks(mSampleRunnable);
            Log.d(TAG, "average bandwidth " + mAverageKbps + " kbps over " + mSampleCount + " samples");
        });
    }

    /** Reports the state of the active network to the callback, on the calling thread. */
    public void getReactiveNetworkState(Context context, GetNetworkInfoState callback) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network is reported as DISCONNECTED.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        callback.getState(info == null ? NetworkInfo.State.DISCONNECTED : info.getState());
    }
}
