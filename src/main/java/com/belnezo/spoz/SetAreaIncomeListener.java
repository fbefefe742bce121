/*
 * Handles the reply to the community sports-income upload. On success it downloads the member's
 * area income again and passes itself to GetAreaIncomeListener, so the final tip can read this
 * income and the parent's result score. Failures are written to the debug log only.
 */
package com.belnezo.spoz;

import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.library.MyVariable;

class SetAreaIncomeListener implements ApiConnection.OnSetAreaIncomeListener {
    final SaveIncomeCallback parent;
    final float income;

    SetAreaIncomeListener(SaveIncomeCallback parent, float income) {
        this.parent = parent;
        this.income = income;
    }

    @Override
    public void onRequestSuccess() {
        if (MyVariable.deBugMode) Log.d("測試1210", "社區版上傳積分更新成功");
        //使用者上傳金幣完成之後，再去下載同步
        ApiConnection.getAreaIncome(parent.activity.getApplicationContext(), parent.activity.currentMember, new GetAreaIncomeListener(this));

    }

    @Override
    public void onRequestFail(String msg) {
        if (MyVariable.deBugMode) Log.d("測試1210", "社區版上傳積分更新失敗");
    }

    @Override
    public void onNetworkOrServerFailed(String msg) {
        if (MyVariable.deBugMode) Log.d("測試1210", "社區版上傳積分更新失敗");
    }
}
