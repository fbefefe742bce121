/*
 * Sync callback that ignores both completion and failure and only stores the activity it is given.
 */
package com.belnezo.spoz;

import com.belnezo.spoz.base.ShareCommonAPI;

class HistorySyncNoopCallback implements ShareCommonAPI.SynchronizeCallback {
    final HistoryActivity activity;

    HistorySyncNoopCallback(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void loadComplete() {
        // 這裡不需要動作
    }

    @Override
    public void onNetworkOrServerFailed() {
        // 這裡不需要動作
    }
}
