/*
 * Last step of the community income upload chain: once the member's area income has been
 * downloaded again, it shows a tip with the session's result score and the income it earned.
 * Failures are written to the debug log only.
 */
package com.belnezo.spoz;

import android.widget.Toast;

import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.library.MyVariable;

class GetAreaIncomeListener implements ApiConnection.OnGetAreaIncomeListener {
    final SetAreaIncomeListener outer;

    GetAreaIncomeListener(SetAreaIncomeListener outer) {
        this.outer = outer;
    }

    @Override
    public void onRequestSuccess() {
        // The flag lives on the activity, so the tip appears at most once per activity instance.
        // The score comes from SaveIncomeCallback and the income from SetAreaIncomeListener.
        if (!outer.parent.activity.showSource) {
            outer.parent.activity.showSource = true;
            Toast.makeText(
                    outer.parent.activity.getApplicationContext(),
                    outer.parent.activity.getString(
                            R.string.income_tip,
                            String.valueOf(outer.parent.resultScore),
                            String.valueOf(outer.income)
                    ),
                    Toast.LENGTH_SHORT
            ).show();
        }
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
