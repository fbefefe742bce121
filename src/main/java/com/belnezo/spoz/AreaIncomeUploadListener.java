/*
 * Handles the reply to an area-income upload for a TrainingResultPK screen. On success it shows a
 * toast with the uploaded amount and then asks the server for the current member's area income
 * again, passing AreaIncomeRefreshListener to receive that reply. Both failure callbacks only
 * write a debug log.
 */
package com.belnezo.spoz;

import android.util.Log;
import android.widget.Toast;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;

class AreaIncomeUploadListener implements ApiConnection.OnSetAreaIncomeListener{
    final TrainingResultPK activity;
    final double totalIncome;

    AreaIncomeUploadListener(TrainingResultPK pk, double income) {
        activity = pk;
        totalIncome = income;
    }

    @Override
    public void onRequestSuccess() {
        if (MyVariable.deBugMode) Log.d("測試0102", "社區版分享成功上傳積分更新成功");

        // The amount is turned into text with String.valueOf, so a double such as 30.0 appears as
        // "30.0".
        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.income_tip7, String.valueOf(totalIncome)), Toast.LENGTH_SHORT).show();

        MemberDataDB memberDataDB = new MemberDataDB(activity.getApplicationContext());
        ApiConnection.getAreaIncome(activity.getApplicationContext(), memberDataDB.getCurrentMember(), new AreaIncomeRefreshListener(this));
    }

    @Override
    public void onRequestFail(String errorMessage) {
        if(MyVariable.deBugMode) Log.d("測試0102","社區版分享成功上傳積分更新失敗");
    }

    @Override
    public void onNetworkOrServerFailed(String networkOrServerFailedMsg) {
        if(MyVariable.deBugMode) Log.d("測試0102","社區版分享成功上傳積分更新失敗");
    }
}
