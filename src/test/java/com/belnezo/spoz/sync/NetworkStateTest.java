/*
 * Checks that a connectivity broadcast reaching an open activity updates
 * BaseApplication.isNetworkConnected. network() sets the state of each of three connection types
 * on Robolectric's shadow ConnectivityManager. It then sends CONNECTIVITY_ACTION and idles the
 * main looper so the registered receiver runs before the flag is read. The test switches one type
 * on at a time and expects the flag to be true whenever any single type is connected and false
 * when none is.
 */
package com.belnezo.spoz.sync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belnezo.spoz.SpozBillingActivity;
import com.belnezo.spoz.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.Host;

/** Every BaseActivity registers NetworkConnectChangedReceiver, which keeps BaseApplication.isNetworkConnected. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {

    private static NetworkInfo info(int type, boolean connected) {
        // DetailedState and State always agree here: both CONNECTED or both DISCONNECTED, with
        // subtype 0 and isAvailable true.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private static void network(Application app, boolean wifi, boolean mobile, boolean ethernet) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, info(ConnectivityManager.TYPE_ETHERNET, ethernet));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is only delivered when the main looper runs; without this the assertion
        // would read the previous flag.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void connectivityBroadcastsUpdateTheApplicationFlag() {
        Host.phone();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SpozBillingActivity.class).putExtra("TopicCode", "pack9041");
        // setup() takes the activity through resume, so its receiver is registered before the
        // first broadcast.
        Robolectric.buildActivity(SpozBillingActivity.class, intent).setup();

        // Each later step turns on exactly one type, so ethernet, mobile and wifi are each shown
        // to set the flag on their own.
        network(app, false, false, false);
        assertFalse(BaseApplication.isNetworkConnected);
        network(app, false, false, true);   // set-top boxes on a cable
        assertTrue(BaseApplication.isNetworkConnected);
        network(app, false, false, false);
        assertFalse(BaseApplication.isNetworkConnected);
        network(app, false, true, false);
        assertTrue(BaseApplication.isNetworkConnected);
        network(app, true, false, false);
        assertTrue(BaseApplication.isNetworkConnected);
    }
}
