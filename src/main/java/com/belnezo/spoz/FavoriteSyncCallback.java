/*
 * Sync callback for favourites that only logs a network or server failure and does nothing on
 * completion, so it never touches the held FavoriteActivity.
 */
package com.belnezo.spoz;

import android.util.Log;

import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.library.MyVariable;

class FavoriteSyncCallback implements ShareCommonAPI.SynchronizeCallback {
    private final FavoriteActivity favoriteActivity;

    FavoriteSyncCallback(FavoriteActivity activity) {
        favoriteActivity = activity;
    }

    @Override
    public void onNetworkOrServerFailed() {
        if (MyVariable.deBugMode) Log.d("測試1130","沒網路");
    }

    @Override
    public void loadComplete() {
    }
}
