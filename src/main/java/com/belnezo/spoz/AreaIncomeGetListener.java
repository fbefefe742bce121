/*
 * Receives the result of the area-income download that AreaIncomeSetListener starts after a
 * successful upload. Success, request failure and network or server failure each only write a
 * debug log, and only when MyVariable.deBugMode is on; none of them changes any state.
 */
package com.belnezo.spoz;

import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.library.MyVariable;

class AreaIncomeGetListener implements ApiConnection.OnGetAreaIncomeListener {
    private final AreaIncomeSetListener setListener;

    AreaIncomeGetListener(AreaIncomeSetListener setListener) {
        this.setListener = setListener;
    }
    @Override
    public void onRequestSuccess() {
        if (MyVariable.deBugMode) Log.d("測試0102","社區版每次上傳金幣後，都要再去下載一次會員金幣 成功");
    }

    @Override
    public void onRequestFail(String msg) {
        if (MyVariable.deBugMode) Log.d("測試0102","社區版每次上傳金幣後，都要再去下載一次會員金幣 失敗msg="+msg);
    }

    @Override
    public void onNetworkOrServerFailed(String msg) {
        if (MyVariable.deBugMode) Log.d("測試0102","社區版每次上傳金幣後，都要再去下載一次會員金幣 失敗msg="+msg);
    }
}
