package com.dalrito.spoz_jar.port;

import android.net.NetworkInfo;

/**
 * Receives the state of the active network from WiFiConnectionQuality.getReactiveNetworkState.
 */
public interface GetNetworkInfoState {

    /** DISCONNECTED when there is no active network. */
    void getState(NetworkInfo.State state);
}
