package com.belnezo.spoz.income;

import android.content.Context;
import android.net.Uri;

import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.db.LoginDataDB;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import standin.ApiServer;
import standin.Host;

/**
 * Test helper: signs a member up on the web login page of the API stand-in and stores the login the
 * way LoginActivity does with the page's redirect (login row, then ApiConnection.getMember).
 */
public final class Accounts {
    private Accounts() {
    }

    /** Personal login: login row, then the member from the login endpoint. */
    public static LoginData login(Context context, String plainEmail) throws Exception {
        LoginData login = signUp(context, plainEmail);
        ApiConnection.getMember(context, login, new ApiConnection.OnGetMemberListener() {
            @Override
            public void onRequestSuccess() {
            }

            @Override
            public void onRequestFail(String message) {
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
            }
        });
        Host.settle();
        return login;
    }

    /** Web login page and the login row LoginActivity.saveLoginData stores (community: nothing more). */
    public static LoginData signUp(Context context, String plainEmail) throws Exception {
        String email = ApiEncrypt.encryptData(plainEmail);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ApiServer.PORT
                + "/spoz/app/index/spoz/0/now/en").openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("email=" + URLEncoder.encode(email, "UTF-8") + "&name=" + URLEncoder.encode(ApiEncrypt.encryptData("Tester"), "UTF-8") + "&weight=60&height=170")
                    .getBytes(StandardCharsets.UTF_8));
        }
        String link = Uri.decode(c.getHeaderField("Location"));
        c.disconnect();
        JSONObject data = new JSONObject(link.substring(link.indexOf("?data=") + 6)).getJSONObject("data");
        LoginData login = new LoginData(data.getString("email"), data.getString("password"),
                data.getString("name"), data.getString("member_id"), "");
        new LoginDataDB(context).insertData(login);
        return login;
    }
}
