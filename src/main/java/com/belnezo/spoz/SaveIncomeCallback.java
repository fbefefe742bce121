/*
 * Runs after the community training history has been synchronized and turns the session's result
 * score into area income uploads. loadComplete takes the sports score and multiple from
 * IncomeTypeDetailDataDB, multiplies them with resultScore and sends the result through
 * ApiConnection.setAreaIncome; SetAreaIncomeListener later reloads the income and shows a tip. If
 * checkIncomeType reports a new best for the video, the record-high income is uploaded as well,
 * with SetAreaRankingListener. The two uploads start independently, and both listeners reach the
 * activity and score through this object.
 */
package com.belnezo.spoz;

import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.IncomeTypeDetailData;
import com.belnezo.spoz.db.IncomeTypeDetailDataDB;
import com.belnezo.spoz.library.MyVariable;

class SaveIncomeCallback implements ShareCommonAPI.SynchronizeCallback {
    final TrainingLocalActivity activity;
    final int resultScore;

    SaveIncomeCallback(TrainingLocalActivity activity, int resultScore) {
        this.activity = activity;
        this.resultScore = resultScore;
    }

    @Override
    public void loadComplete() {
        IncomeTypeDetailDataDB incomeTypeDetailDataDB = new IncomeTypeDetailDataDB(activity.getApplicationContext());
        IncomeTypeDetailData incomeTypeDetailData = incomeTypeDetailDataDB.getSports();

        /*依據類型、倍率收集資訊*/
        float score = 1, multiple = 1;
        // Both values are stored as text; Float.valueOf throws NumberFormatException when either
        // one is not a number.
        if (incomeTypeDetailData != null) {
            score = Float.valueOf(incomeTypeDetailData.getScore());
            multiple = Float.valueOf(incomeTypeDetailData.getMultiple());
        }
        // Without a stored sports entry both factors stay 1, so income equals resultScore. For
        // example, score 2, multiple 1.5 and resultScore 300 give 900.
        float income = score * multiple * resultScore;

        if (MyVariable.deBugMode) Log.d("測試1210", "score=" + score);
        if (MyVariable.deBugMode) Log.d("測試1210", "multiple=" + multiple);
        if (MyVariable.deBugMode) Log.d("測試1210", "income=" + income);
        if (MyVariable.deBugMode) Log.d("測試1210", "resultScore=" + resultScore);
        /*資料更新、回傳*/
        ApiConnection.setAreaIncome(activity.getApplicationContext(), "sports", String.valueOf(income), "0", "", "", new SetAreaIncomeListener(this,income));

        /*當訓練產生的金幣高過使用者歷史最高紀錄，上传取代使用者歷史最高分*/
        if (ShareCommonAPI.checkIncomeType(activity.getApplicationContext(), "new", String.valueOf(activity.historyData.getVideoCode()), resultScore)) {
            /*依據類型、倍率收集資訊*/
            double newRecord_income = ShareCommonAPI.getIncomeWithIncomeType(activity.getApplicationContext(), "new");
            /*資料更新*/
            ApiConnection.setAreaIncome(activity.getApplicationContext(), "new", String.valueOf(newRecord_income), "0", "", "",new SetAreaRankingListener(this,newRecord_income));
        }
    }

    @Override
    public void onNetworkOrServerFailed() {
        // If the sync fails, nothing is uploaded; saveWorkoutRecord opens the result page itself.
    }
}
