/*
 * Carries a JSON payload, a package name, a KIND value and two training flags, and resolves the
 * account and member code that go with it. Each getter first reads its key from json. When that
 * yields nothing, it falls back to the stored login record or the current member, opened through
 * MyVariable.NowActivity, so that context must be set before the fallback runs.
 */
package com.belnezo.spoz.data;

import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;

import org.json.JSONException;
import org.json.JSONObject;

public class AIExerciseObject {
    public String json = "";
    public String packageName = "";
    public Parameter.dalriTo KIND;
    public Boolean isTraining = false;
    public Boolean StartTraining = false;

    //取的 account
    public String getAccount() {
        String account = "";
        // An empty json skips parsing. Malformed JSON or a missing key throws JSONException, which
        // is logged and leaves account empty, so the database fallback below runs.
        if (!json.contentEquals("")) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                account = jsonObject.getString("account");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The fallback returns the account in its encoded form, and the helper is closed right
        // after the single read.
        if (account.contentEquals("")) {
            LoginDataDB loginDataDB = new LoginDataDB(MyVariable.NowActivity);
            LoginData loginData = loginDataDB.getData();
            account = loginData.getAccount_Encode();
            loginDataDB.close();
        }
        return account;
    }
    //取的 Membercode
    public String getMemberCode() {
        String memberCode = "";
        if (!json.contentEquals("")) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                memberCode = jsonObject.getString("memberCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (memberCode.contentEquals("")) {
            MemberDataDB memberDataDB = new MemberDataDB(MyVariable.NowActivity);
            MemberData memberData = memberDataDB.getCurrentMember();
            memberCode = memberData.getMemberCode_Encode();
            memberDataDB.close();
        }
        return memberCode;
    }
}
