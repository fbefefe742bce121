/*
 * Reacts to the area-income upload made for a TrainingResultActivity, where totalIncome is the
 * amount that was uploaded. On success it shows a toast built from income_tip7 and that total. It
 * then downloads the member's area income again, handing the result to an AreaIncomeGetListener
 * built around this listener. Both failure callbacks only write a debug log.
 */
package com.belnezo.spoz;

import android.util.Log;
import android.widget.Toast;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;

class AreaIncomeSetListener implements ApiConnection.OnSetAreaIncomeListener{
    private final TrainingResultActivity activity;
    private final double totalIncome;

    AreaIncomeSetListener(final TrainingResultActivity activity,
                          final double totalIncome) {
        this.activity    = activity;
        this.totalIncome = totalIncome;
    }

    @Override
    public void onRequestSuccess() {
        if (MyVariable.deBugMode) Log.d("測試0102","社區版分享成功上傳積分更新成功");
        Toast.makeText(activity.getApplicationContext(),
                activity.getString(R.string.income_tip7, String.valueOf(totalIncome)),
                Toast.LENGTH_SHORT).show();
        //每次上傳金幣後，都要再去下載一次會員金幣
        MemberDataDB memberDataDB = new MemberDataDB(activity.getApplicationContext());
        // The refresh uses the member stored as current in MemberDataDB, read through the
        // application context rather than the activity.
        ApiConnection.getAreaIncome(activity.getApplicationContext(),
                memberDataDB.getCurrentMember(),
                new AreaIncomeGetListener(this));
    }

    @Override
    public void onRequestFail(String msg) {
        if (MyVariable.deBugMode) Log.d("測試0102","社區版分享成功上傳積分更新失敗");
    }

    @Override
    public void onNetworkOrServerFailed(String msg) {
        if (MyVariable.deBugMode) Log.d("測試0102","社區版分享成功上傳積分更新失敗");
    }
}
