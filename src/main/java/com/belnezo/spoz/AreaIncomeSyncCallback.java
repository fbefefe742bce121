/*
 * When the ShareCommonAPI synchronization it is passed to completes, computes the sports income
 * for the finished workout and posts it to the area income endpoint through AreaSetIncomeCallback.
 * It then checks whether the result sets a new record for the video and, if so, posts that bonus
 * through AreaRecordBreakCallback. Both requests are started back to back without waiting for each
 * other. A failed sync skips all uploads and moves straight to the result screen.
 */
package com.belnezo.spoz;

import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.base.ShareCommonAPI;
import com.belnezo.spoz.data.IncomeTypeDetailData;
import com.belnezo.spoz.db.IncomeTypeDetailDataDB;
import com.belnezo.spoz.library.MyVariable;

class AreaIncomeSyncCallback implements ShareCommonAPI.SynchronizeCallback {
    final TrainingStreamingActivity activity;
    final int resultScore;

    AreaIncomeSyncCallback(final TrainingStreamingActivity activity, final int resultScore)
    {
        this.activity = activity;
        this.resultScore = resultScore;
    }

    // 同步完成後上傳社區版積分
    @Override
    public void loadComplete() {
        IncomeTypeDetailDataDB incomeTypeDetailDataDB = new IncomeTypeDetailDataDB(activity.getApplicationContext());

        // Both factors default to 1 when no sports income row is stored, so income then equals
        // resultScore.
        float score = 1f;
        float multiple = 1f;

        IncomeTypeDetailData incomeTypeDetailData = incomeTypeDetailDataDB.getSports();

        if (incomeTypeDetailData != null) {
            // Float.valueOf throws NumberFormatException if either stored string is not a number.
            score = Float.valueOf(incomeTypeDetailData.getScore());
            multiple = Float.valueOf(incomeTypeDetailData.getMultiple());
        }

        // Example: score 2, multiple 1.5 and resultScore 40 give 120.0, sent as the string
        // "120.0".
        final float income = score * multiple * resultScore;

        if (MyVariable.deBugMode) {
            Log.d("測試1210", "score=" + score);
        }
        if (MyVariable.deBugMode) {
            Log.d("測試1210", "multiple=" + multiple);
        }
        if (MyVariable.deBugMode) {
            Log.d("測試1210", "income=" + income);
        }
        if (MyVariable.deBugMode) {
            Log.d("測試1210", "resultScore=" + resultScore);
        }
        ApiConnection.setAreaIncome(activity.getApplicationContext(),
                "sports",
                String.valueOf(income),
                "0",
                "",
                "",
                new AreaSetIncomeCallback(this, income)
        );
        // Checked right after the sports upload is sent, so it does not depend on that upload
        // succeeding.
        boolean isNew = ShareCommonAPI.checkIncomeType(activity.getApplicationContext(),
                "new",
                String.valueOf(activity.historyData.getVideoCode()),
                resultScore);

        if (isNew) {
            final double newIncome = ShareCommonAPI.getIncomeWithIncomeType(activity.getApplicationContext(), "new");
            //創下金幣
            ApiConnection.setAreaIncome(activity.getApplicationContext(),
                    "new",
                    String.valueOf(newIncome),
                    "0",
                    "",
                    "",
                    new AreaRecordBreakCallback(this, newIncome)
            );
        }
    }

    @Override
    public void onNetworkOrServerFailed() {
        activity.goTrainingResult();
    }
}
