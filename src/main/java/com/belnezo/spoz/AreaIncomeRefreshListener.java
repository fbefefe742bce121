/*
 * Receives the reply to the member area-income download that AreaIncomeUploadListener starts after
 * a successful upload. Each of the three callbacks only writes a debug log when
 * MyVariable.deBugMode is on, and no state is changed here.
 */
package com.belnezo.spoz;

import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.library.MyVariable;

class AreaIncomeRefreshListener implements ApiConnection.OnGetAreaIncomeListener{
    final AreaIncomeUploadListener uploadListener;

    /**
     * Called from AreaIncomeUploadListener.onRequestSuccess, which passes itself in.
     */
    AreaIncomeRefreshListener(AreaIncomeUploadListener listener) {
        uploadListener = listener;
    }

    @Override
    public void onRequestSuccess() {
        if(MyVariable.deBugMode) Log.d("測試0102","社區版每次上傳金幣後，都要再去下載一次會員金幣 成功");
    }

    @Override
    public void onRequestFail(String errorMessage) {
        if(MyVariable.deBugMode) Log.d("測試0102","社區版每次上傳金幣後，都要再去下載一次會員金幣 失敗msg="+errorMessage);
    }

    @Override
    public void onNetworkOrServerFailed(String networkOrServerFailedMsg) {
        if(MyVariable.deBugMode) Log.d("測試0102","社區版每次上傳金幣後，都要再去下載一次會員金幣 失敗msg="+networkOrServerFailedMsg);
    }
}
