/*
 * Handles the reply to a timestamp sync. When member data comes back, it stores the members,
 * writes the first member's area name to the login record if Parameter.NeedCommunityName is set
 * (clearing the flag), and makes the member matching Global.memberCode_ current. Whether or not
 * members came back, it then makes sure the activity's Config exists, runs the course check or
 * shows a toast when storage access is missing, and requests training days for all members. Both
 * failure callbacks do nothing.
 */
package com.belnezo.spoz.base;

import android.util.Log;
import android.widget.Toast;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

class MemberSyncListener implements ApiConnection.OnReplyTimestampsListener {
    final BaseActivity activity;

    MemberSyncListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestSuccess(String responseContent, String timeStamps, ArrayList<MemberData> member_data) {
        // A null list skips all database work, but the course check and the training-day request
        // below still run.
        if (member_data != null) {
            if (Parameter.NeedCommunityName) {
                Parameter.NeedCommunityName = false;

                if (member_data.size() > 0) {
                    String communityName = member_data.get(0).getAreaName_Encode();
                    LoginDataDB loginDataDB = new LoginDataDB(MyVariable.NowActivity);
                    loginDataDB.updateCommunityName(communityName);
                    loginDataDB.close();
                }
            }

            MemberDataDB memberDB = new MemberDataDB(activity);
            memberDB.insertMultipleData(member_data);

            MemberData currentMember = memberDB.getMember(Global.memberCode_);
            memberDB.setCurrent(currentMember);
            memberDB.close();

        }

        if (activity.mConfig == null)
            activity.mConfig = Config.getInstance(activity);

        // With storage access, getIsTakeCourse is called with its last argument true. Without it,
        // only the short toast appears and no course check happens.
        if (activity.getHaveReadWritePermissions()) {
            if (MyVariable.deBugMode) Log.d("20211015", "有讀寫功能");
            activity.getSystemTable.getIsTakeCourse(activity, activity.mConfig, true);
        } else {
            if (MyVariable.deBugMode) Log.d("20211015", "沒有讀寫功能");
            Toast.makeText(activity, "沒有讀寫權限", Toast.LENGTH_SHORT).show();
        }

        //getAiTrainingDayByUser
        ApiConnection.get_ai_training_day("all", false, null);
    }

    @Override
    public void onRequestFail(String messageVal) {
    }

    @Override
    public void onNetworkOrServerFailed(String messageVal) {
    }
}
