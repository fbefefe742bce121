/*
 * Listener for area-favorite requests; it reloads the owning FavoriteActivity's list when the
 * server accepts one, and only logs failures, leaving the list unchanged.
 */
package com.belnezo.spoz;

import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.library.MyVariable;

class FavoriteAreaListener implements ApiConnection.OnSetAreaFavouriteListener {
    /**
     * Activity whose initFavoriteDB is called on success; held for the listener's life.
     */
    private final FavoriteActivity favoriteActivity;

    FavoriteAreaListener(FavoriteActivity activity) {
        favoriteActivity = activity;
    }

    @Override
    public void onRequestSuccess(Boolean deal) {
        if (MyVariable.deBugMode) Log.d("測試","取消我的最愛成功！");
        favoriteActivity.initFavoriteDB();
    }

    @Override
    public void onRequestFail(String message) {
        if (MyVariable.deBugMode) Log.d("測試","取消我的最愛失敗！");
    }

    @Override
    public void onNetworkOrServerFailed(String message) {
        if (MyVariable.deBugMode) Log.d("測試","取消我的最愛失敗！");
    }
}
