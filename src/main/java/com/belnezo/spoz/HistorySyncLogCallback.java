/*
 * Sync callback that logs a network or server failure when debug mode is on and ignores
 * completion; it only stores the activity it is given.
 */
package com.belnezo.spoz;

import android.util.Log;

import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.library.MyVariable;

class HistorySyncLogCallback implements ShareCommonAPI.SynchronizeCallback {
    final HistoryActivity activity;

    HistorySyncLogCallback(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNetworkOrServerFailed() {
        if (MyVariable.deBugMode)
            Log.d("測試1130", "沒網路");
    }

    @Override
    public void loadComplete() {
        // 這裡不需要動作
    }
}
