/*
 * Fetches a customer status record for this device from a status server, keyed by the device MAC,
 * and hands the parsed result back through a callback. getCustStatus stores the context and
 * callback in fields, then starts a GetCust task. The task's background step does the HTTP GET and
 * Gson parse into the shared custBean field. Its post-execute step then reports that bean, or null
 * on any failure, together with the MAC. A separate static helper copies JSONObject values into an
 * object's declared fields by reflection.
 */
package net.brinotor.toputil;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.brinotor.toputil.utils.MacAddress;
import net.brinotor.toputil.utils.MyOkHttpRetryInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CustStatus {
    private Context context;
    private CustCallback custCallback;

    private CustBean custBean;
    public interface CustCallback {
        void onResult(CustBean custBean,String macAddr);
    }
    private MacAddress macAddress;
    private List<Map<String, String>> custInfoMapList;
    /**
     * Only a default: getCustStatus overwrites it from the status_server_url string resource
     * before the task starts.
     */
    private String serverAddr="https://status.server.example:83";
    /**
     * Fields must be set before execute because GetCust reads context, callback and macAddress
     * from this instance; a second call on the same instance replaces them under any task still
     * running.
     */
    public void getCustStatus(Context ctx,CustCallback callback) {
        context = ctx;
        custCallback = callback;
        serverAddr = ctx.getString(com.belnezo.spoz.R.string.status_server_url);
        macAddress=new MacAddress(ctx);
        new GetCust().execute();
    }

    private class GetCust extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = "";
            String strUrl;
            URL url;
            Request request;
            Response response;
            OkHttpClient client;
            String strResp = "";

            try {
                // The path ends in the lowercase hex MAC with no colons, for example
                // "001122aabbcc". An empty MAC still sends a request, ending in
                // "/dalritoGetStatus/".
                strUrl = serverAddr + "/dalritoGetStatus/"+macAddress.getMacATV();
                url = new URL(strUrl);

                // Retries come from the interceptor, built with values 3 and 3000, on top of
                // OkHttp's own retry on connection failure.
                MyOkHttpRetryInterceptor retryInterceptor = new MyOkHttpRetryInterceptor.Builder().executionCount(3).retryInterval(3000).build();
                client = new OkHttpClient.Builder()
                        .retryOnConnectionFailure(true)//設置連接錯誤是否重新連接
                        .addInterceptor(retryInterceptor)
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();

                Log.d("GetCust",url+"");
                request = new Request.Builder()
                        .url(url)
                        .build();

                response = client.newCall(request).execute();
                // Any network, body or parse exception skips to the catch, so result stays "error"
                // and custBean keeps whatever value it had.
                strResp = response.body().string();
                Log.d("GetCust", strResp);
                Gson gson = new Gson();
                Type type = new TypeToken<CustBean>() {}.getType();
                // Gson returns null for an empty body, so a "success" result can still leave
                // custBean null.
                custBean = gson.fromJson(strResp, type);
                result = "success";
            }
            catch (Exception e) {
                e.printStackTrace();
                result = "error";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread; every branch calls the callback, with the MAC recomputed by
            // a fresh getMacATV call rather than the one used in the URL.
            if (result.equals("success")) {
                if(custBean!=null) {
                    custCallback.onResult(custBean, macAddress.getMacATV());
                }else{
                    custCallback.onResult(null, macAddress.getMacATV());
                }
            } else {
                custCallback.onResult(null, macAddress.getMacATV());
            }
        }

    }


    /**
     * Fills t in place and returns the same object.
     */
    public static <T> T jsonToObject(JSONObject jsonObject, T t)
            throws IllegalAccessException, JSONException
    {
        // Declared fields of t's runtime class only, private ones included; inherited fields are
        // not touched.
        Field[] fd = t.getClass().getDeclaredFields();
        for(Field f : fd) {
            // Acts as a presence check: org.json's get throws JSONException when the key is
            // missing, so a missing field aborts the whole copy.
            jsonObject.get(f.getName());
            f.setAccessible(true);
            if(f.getType()==java.util.Date.class)
            {
                // Date fields expect epoch milliseconds, e.g. value 1700000000000 becomes new
                // Date(1700000000000L).
                f.set(t,new Date(Long.parseLong(jsonObject.get(f.getName()).toString())));
            }
            else if(f.getType()== Byte.class)
            {
                f.set(t, Byte.parseByte(jsonObject.get(f.getName()).toString()));
            }
            else {
                // The raw JSON value is assigned as is; Field.set throws IllegalArgumentException
                // if its type does not fit the field, e.g. an Integer into a String field.
                f.set(t, jsonObject.get(f.getName()));
            }
        }
        return t;
    }
}
