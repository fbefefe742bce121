/*
 * Stores the members returned by an area-member request in the local member database, attaches
 * each member's status JSON, and then makes the member whose code is in Global.memberCode_ the
 * current one. When Parameter.NeedCommunityName is set, the first member's area name is written to
 * the login record and the flag is cleared. Once storage is done it requests training days for all
 * members through ApiConnection.get_ai_training_day. Failures are only logged, and only in debug
 * mode.
 */
package com.belnezo.spoz.base;

import android.util.Log;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AreaMemberSyncListener implements ApiConnection.OnGetAreaMemberListener {
    final BaseActivity activity;

    AreaMemberSyncListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestSuccess(ArrayList<MemberData> arrayList, JSONArray status) {

        // The flag is cleared before the size check, so an empty list still uses up the one
        // pending request for the community name.
        if (Parameter.NeedCommunityName) {
            Parameter.NeedCommunityName = false;

            if (arrayList.size() > 0) {
                String communityName = arrayList.get(0).getAreaName_Encode();
                LoginDataDB loginDataDB = new LoginDataDB(MyVariable.NowActivity);
                loginDataDB.updateCommunityName(communityName);
                loginDataDB.close();
            }
        }

        MemberDataDB memberDB = new MemberDataDB(activity);
        memberDB.insertMultipleData(arrayList);
        memberDB.setDefultCurrent();

        // Status entry i is paired with member i by index. An entry that lacks "member_status" or
        // "member_code" falls into the empty catch, so that member keeps no status. Both the
        // in-memory object and the stored row are updated, and the stored row is found by
        // member_code.
        for (int i = 0; i < arrayList.size(); i++) {
            try {
                JSONObject getstatus = status.getJSONObject(i);
                JSONObject getMember_Status = getstatus.getJSONObject("member_status");
                arrayList.get(i).setMember_status(getMember_Status.toString());
                memberDB.setMemberStatus(getstatus.getString("member_code"), getMember_Status.toString());
            } catch (JSONException e) {
            }
        }

        if (MyVariable.deBugMode) Log.d("LuLu", "會員資料存入SQLite完成");

        // The lookup runs after insertion so it can find the rows just stored, and setCurrent then
        // replaces the default chosen by setDefultCurrent.
        MemberData currentMember = memberDB.getMember(Global.memberCode_);
        memberDB.setCurrent(currentMember);
        memberDB.close();

        //getAiTrainingDayByUser
        ApiConnection.get_ai_training_day("all", false,null);
    }

    @Override
    public void onRequestFail(String messageVal) {
        if (MyVariable.deBugMode)
            Log.d("LuLu", "synchronizeAreaMember 會員資料存入SQLite失敗 onRequestFail" + messageVal);
    }

    @Override
    public void onNetworkOrServerFailed(String messageVal) {
        if (MyVariable.deBugMode)
            Log.d("LuLu", "synchronizeAreaMember 會員資料存入SQLite失敗 onNetworkOrServerFailed " + messageVal);
    }
}
