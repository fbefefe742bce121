package net.brinotor.toputil.utils;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs a call up to executionCount times, waiting retryInterval ms between tries, while it fails
 * with an IOException or gets an unsuccessful response. The last outcome is returned or thrown.
 */
public class MyOkHttpRetryInterceptor implements Interceptor {

    private static final String TAG = "MyOkHttpRetry";
    private final int executionCount;
    private final long retryInterval;

    MyOkHttpRetryInterceptor(Builder builder) {
        executionCount = builder.executionCount;
        retryInterval = builder.retryInterval;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        int tries = 0;
        while (true) {
            tries++;
            try {
                Response response = chain.proceed(request);
                // On the last try even an unsuccessful response is returned, so the caller sees
                // its HTTP code rather than an exception.
                if (response.isSuccessful() || tries >= executionCount) {
                    return response;
                }
                Log.d(TAG, "try " + tries + " got HTTP " + response.code());
                // The discarded response is closed so its connection is released before the next
                // try.
                response.close();
            } catch (IOException e) {
                if (tries >= executionCount) {
                    throw e;
                }
                Log.d(TAG, "try " + tries + " failed: " + e);
            }
            try {
                Thread.sleep(retryInterval);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it; the call then ends
                // as an IOException, which is all intercept may throw.
                Thread.currentThread().interrupt();
                throw new IOException("retry interrupted", e);
            }
        }
    }

    public static class Builder {

        /**
         * Defaults are three runs in all, one second apart. An executionCount of 1 or less runs
         * the call exactly once.
         */
        private int executionCount = 3;
        private long retryInterval = 1000;

        /** How many times the call runs at most, the first one included. */
        public Builder executionCount(int executionCount) {
            this.executionCount = executionCount;
            return this;
        }

        /** Milliseconds between two tries. */
        public Builder retryInterval(long retryInterval) {
            this.retryInterval = retryInterval;
            return this;
        }

        public MyOkHttpRetryInterceptor build() {
            return new MyOkHttpRetryInterceptor(this);
        }
    }
}
