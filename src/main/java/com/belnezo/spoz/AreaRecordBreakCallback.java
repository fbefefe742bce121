/*
 * Handles the reply to posting a record-break bonus to the area income endpoint. On success it
 * shows the bonus once per activity, guarded by showRanking. It then downloads the member's area
 * income again through AreaIncomeRefreshCallback. Rejection and network failure only log in debug
 * mode.
 */
package com.belnezo.spoz;

import android.util.Log;
import android.widget.Toast;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;

class AreaRecordBreakCallback implements ApiConnection.OnSetAreaIncomeListener {
    final AreaIncomeSyncCallback outer;
    final double newIncome;

    AreaRecordBreakCallback(AreaIncomeSyncCallback aoStruct, double income) {
        outer = aoStruct;
        newIncome = income;
    }

    @Override
    public void onRequestSuccess() {
        if (MyVariable.deBugMode) {
            Log.d("測試0102", "社區版上傳破紀錄金幣成功");
        }
        // The activity's personal record-break listener also sets showRanking, so whichever
        // succeeds first shows the toast.
        if (!outer.activity.showRanking) {
            outer.activity.showRanking = true;
            Toast.makeText(outer.activity.getApplicationContext(),
                    outer.activity.getApplicationContext().getString(R.string.income_tip6, String.valueOf(this.newIncome)),
                    Toast.LENGTH_SHORT).show();
        }

        // 更新會員金幣
        final MemberDataDB memberDataDB = new MemberDataDB(outer.activity.getApplicationContext());
        // The refresh is requested for whatever member MemberDataDB currently marks as current,
        // not for one stored on this callback.
        ApiConnection.getAreaIncome(
                outer.activity.getApplicationContext(),
                memberDataDB.getCurrentMember(),
                new AreaIncomeRefreshCallback(this));
    }

    @Override
    public void onRequestFail(String message) {
        if (MyVariable.deBugMode) {
            Log.d("測試0102", "社區版創下自己紀錄新高上傳積分更新失敗");
        }
    }

    @Override
    public void onNetworkOrServerFailed(String message) {
        if (MyVariable.deBugMode) {
            Log.d("測試0102", "社區版創下自己紀錄新高上傳積分更新失敗");
        }
    }
}
