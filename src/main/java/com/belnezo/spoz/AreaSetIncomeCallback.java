/*
 * Handles the reply to posting the sports income to the area income endpoint. On success it
 * re-synchronizes area income through ShareCommonAPI and lets AreaIncomeSyncDoneCallback show the
 * result. On rejection or network failure it only logs in debug mode.
 */
package com.belnezo.spoz;

import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.library.MyVariable;

class AreaSetIncomeCallback implements ApiConnection.OnSetAreaIncomeListener {
    final AreaIncomeSyncCallback outer;
    /**
     * Carried forward so the final toast can show the amount.
     */
    final float income;

    AreaSetIncomeCallback(final AreaIncomeSyncCallback aoStruct, float ati) {
        outer = aoStruct;
        income = ati;
    }

    @Override
    public void onRequestSuccess() {
        if(MyVariable.deBugMode){
            Log.d("測試1210", "社區版上傳積分更新成功");
        }
        ShareCommonAPI.synchronizeAreaIncome(outer.activity.getApplicationContext(), new AreaIncomeSyncDoneCallback(this));
    }

    @Override
    public void onRequestFail(String message) {
        if(MyVariable.deBugMode){
            Log.d("測試1210", "社區版上傳積分更新失敗");
        }
    }

    @Override
    public void onNetworkOrServerFailed(String message) {
        if(MyVariable.deBugMode){
            Log.d("測試1210", "社區版上傳積分更新失敗");
        }
    }

}
