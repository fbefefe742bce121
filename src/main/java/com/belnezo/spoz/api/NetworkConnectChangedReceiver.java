/*
 * Recomputes connectivity each time the broadcast arrives by checking Wi-Fi, mobile and Ethernet
 * networks. It stores whether any of them is connected in BaseApplication.isNetworkConnected, then
 * notifies the single registered listener. The listener is called after the flag is written, so
 * its callback sees the new value.
 */
package com.belnezo.spoz.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.library.MyVariable;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    private final static String TAG = NetworkConnectChangedReceiver.class.getSimpleName();

    /**
     * Holds at most one listener; setting another replaces it, and setting null stops
     * notifications.
     */
    public OnNetworkChangedListener listener;

    public interface OnNetworkChangedListener {
        void onNetworkChanged();
    }

    public void setOnNetworkChangedListener(OnNetworkChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // If the service is unavailable, all three flags stay false and the app is marked offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifiConnected = false;
        boolean isMobileConnected = false;
        boolean isTYPE_ETHERNET = false;

        if (connectivityManager != null) {
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo ethernetNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            // A network type the device lacks returns null and counts as not connected.
            isWifiConnected = wifiNetworkInfo != null ? wifiNetworkInfo.isConnected() : false;
            isMobileConnected = mobileNetworkInfo != null ? mobileNetworkInfo.isConnected() : false;
            isTYPE_ETHERNET = ethernetNetworkInfo != null ? ethernetNetworkInfo.isConnected() : false;
        }

        if (MyVariable.deBugMode)
            Log.i(TAG, "isWifiConnected = " + isWifiConnected + ", isMobileConnected = " + isMobileConnected + ", isTYPE_ETHERNET = " + isTYPE_ETHERNET);
        // True when any one type is connected; for example, Wi-Fi off with mobile on still yields
        // true.
        BaseApplication.isNetworkConnected = isWifiConnected || isMobileConnected || isTYPE_ETHERNET;

        if (listener != null)
            listener.onNetworkChanged();
    }
}
