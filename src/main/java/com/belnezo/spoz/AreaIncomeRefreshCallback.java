/*
 * Receives the reply to the area income download that AreaRecordBreakCallback starts after a
 * record-break bonus upload. Success, rejection and network failure each only write a debug log
 * when MyVariable.deBugMode is on.
 */
package com.belnezo.spoz;

import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.library.MyVariable;

class AreaIncomeRefreshCallback implements ApiConnection.OnGetAreaIncomeListener {
    final AreaRecordBreakCallback outer;

    AreaIncomeRefreshCallback(AreaRecordBreakCallback aoStruct) {
        outer = aoStruct;
    }

    @Override
    public void onRequestSuccess() {
        if (MyVariable.deBugMode) {
            Log.d("測試0102", "社區版每次上傳金幣後，都要再去下載一次會員金幣 成功");
        }
    }

    @Override
    public void onRequestFail(String message) {
        // Rejection and network failure log the same text, with the server message appended.
        if (MyVariable.deBugMode) {
            Log.d("測試0102", "社區版每次上傳金幣後，都要再去下載一次會員金幣 失敗msg=" + message);
        }
    }

    @Override
    public void onNetworkOrServerFailed(String message) {
        if (MyVariable.deBugMode) {
            Log.d("測試0102", "社區版每次上傳金幣後，都要再去下載一次會員金幣 失敗msg=" + message);
        }
    }
}
