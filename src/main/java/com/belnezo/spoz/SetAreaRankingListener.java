/*
 * Handles the reply to the community record-high income upload. On success it shows the new-record
 * tip at most once per activity, guarded by the activity's showRanking flag. It then downloads the
 * member's area income again through GetAreaRankingListener, which only logs the outcome.
 */
package com.belnezo.spoz;

import android.util.Log;
import android.widget.Toast;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;

class SetAreaRankingListener implements ApiConnection.OnSetAreaIncomeListener {
    final SaveIncomeCallback parent;
    final double newIncome;

    SetAreaRankingListener(SaveIncomeCallback parent, double newIncome) {
        this.parent = parent;
        this.newIncome = newIncome;
    }

    @Override
    public void onRequestSuccess() {
        if (MyVariable.deBugMode) Log.d("測試0102", "社區版上傳破紀錄金幣成功");
        // The flag is shared with the personal-mode upload in TrainingLocalActivity and stays set
        // for the life of the activity.
        if (!parent.activity.showRanking) {
            parent.activity.showRanking = true;
            Toast.makeText(
                    parent.activity.getApplicationContext(),
                    parent.activity.getApplicationContext().getString(R.string.income_tip6, String.valueOf(newIncome)),
                    Toast.LENGTH_SHORT
            ).show();
        }
        //當上傳成功後，再一次更新同步後端存入的金幣
        MemberDataDB db = new MemberDataDB(parent.activity.getApplicationContext());
        // Here the member is read afresh from MemberDataDB, not taken from the activity's
        // currentMember.
        ApiConnection.getAreaIncome(parent.activity.getApplicationContext(), db.getCurrentMember(), new GetAreaRankingListener(this));
    }

    @Override
    public void onRequestFail(String msg) {
        if (MyVariable.deBugMode) Log.d("測試0102", "社區版創下自己紀錄新高分上傳積分更新失敗");
    }

    @Override
    public void onNetworkOrServerFailed(String msg) {
        if (MyVariable.deBugMode) Log.d("測試0102", "社區版創下自己紀錄新高分上傳積分更新失敗");
    }
}
