/*
 * Ends the area income chain. Once the area income sync succeeds, it shows one toast with the
 * workout's result score and the income earned, reaching the activity through parent.outer. A
 * failed sync only logs in debug mode.
 */
package com.belnezo.spoz;

import android.util.Log;
import android.widget.Toast;

import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.library.MyVariable;

class AreaIncomeSyncDoneCallback implements ShareCommonAPI.SynchronizeCallback {
    final AreaSetIncomeCallback parent;

    AreaIncomeSyncDoneCallback(final AreaSetIncomeCallback aoStruct) {
        parent = aoStruct;
    }

    @Override
    public void loadComplete() {
        // showSource is shared with the activity's personal income path, so only the first success
        // per activity shows a toast.
        if (!parent.outer.activity.showSource) {
            parent.outer.activity.showSource = true;
            Toast.makeText(parent.outer.activity.getApplicationContext(),
                    parent.outer.activity.getString(R.string.income_tip, String.valueOf(parent.outer.resultScore), String.valueOf(parent.income)),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNetworkOrServerFailed() {
        if(MyVariable.deBugMode){
            Log.d("測試1210", "社區版上傳積分更新失敗");
        }
    }
}
