/*
 * Tracks progress through a course project: item names, per-item completion, an all-finished flag
 * and the next page name, along with a finalJson payload. getAccount and getMemberCode read their
 * key from finalJson. Otherwise they fall back to the stored login record or the current member,
 * opened through MyVariable.NowActivity.
 */
package com.belnezo.spoz.data;

import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseProjectObject {
    public boolean UnFinish = true; //false 代表全部完成
    public ArrayList<String> projectItem = new ArrayList<>(); //各項目
    public ArrayList<Boolean> IsFinish = new ArrayList<>(); //是否完成
    public String finalNextPageName = "";
    public String finalJson = "";

    //取的 account
    public String getAccount() {
        String account = "";
        // An empty finalJson skips parsing. Bad JSON or a missing key is logged and leaves account
        // empty, which triggers the database lookup.
        if (!finalJson.contentEquals("")) {
            try {
                JSONObject jsonObject = new JSONObject(finalJson);
                account = jsonObject.getString("account");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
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
        if (!finalJson.contentEquals("")) {
            try {
                JSONObject jsonObject = new JSONObject(finalJson);
                memberCode = jsonObject.getString("memberCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (memberCode.contentEquals("")) {
            // The helper is opened only for this read and closed afterwards. The member code it
            // returns is in encoded form.
            MemberDataDB memberDataDB = new MemberDataDB(MyVariable.NowActivity);
            MemberData memberData = memberDataDB.getCurrentMember();
            memberCode = memberData.getMemberCode_Encode();
            memberDataDB.close();
        }
        return memberCode;
    }
}
