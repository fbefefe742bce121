/*
 * Handles the result of a set-area-favourite request for one video code. On success it has the
 * activity re-read and redraw that video's favourite icon and click handler. Both failure paths
 * only log, and only in debug mode.
 */
package com.belnezo.spoz;

import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.library.MyVariable;

class AreaFavouriteListener implements ApiConnection.OnSetAreaFavouriteListener {
    final MainActivity activity;
    final int videoCode;

    AreaFavouriteListener(MainActivity activity, int videoCode) {
        this.activity = activity;
        this.videoCode = videoCode;
    }

    @Override
    public void onRequestSuccess(Boolean result) {
        if (MyVariable.deBugMode)
            Log.d("測試", "加入或取消我的最愛成功！");
        // Refreshes by the stored video code rather than by the result value, so the icon follows
        // what the local favourite table now says.
        activity.setFavoriteListener(videoCode);
    }

    @Override
    public void onRequestFail(String msg) {
        if (MyVariable.deBugMode)
            Log.d("測試", "加入或取消我的最愛失敗！ onRequestFail msg=" + msg);
    }

    @Override
    public void onNetworkOrServerFailed(String msg) {
        if (MyVariable.deBugMode)
            Log.d("測試", "加入或取消我的最愛失敗！ onNetworkOrServerFailed msg=" + msg);
    }
}
