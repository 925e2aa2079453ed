/*
 * Asks the channel's order service for an order id for a payment. It blocks, so it runs inside
 * PlatformSDK.OrderTask.doInBackground; any failure gives null, which onGotOrder handles.
 */
package org.cocos2dx.lua;

import android.util.Log;

import com.lf.sdk.PayParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Builds a form-encoded POST from the payment's fields and sends it with 5-second connect and read
 * timeouts. A JSON reply whose state is 1 becomes an LFOrder built from data.orderID and
 * data.extension. Every other outcome is logged under TAG and gives null.
 */
public class LFOrderUtils {
    private static final String TAG = "LFSDK";

    public static LFOrder getOrder(String url, PayParams data) {
        HttpURLConnection conn = null;
        try {
            // money is appended as its plain string form. Every other field goes through encode,
            // which turns a null field into an empty value.
            String body = "productID=" + encode(data.getProductId())
                    + "&productName=" + encode(data.getProductName())
                    + "&money=" + data.getPrice()
                    + "&roleID=" + encode(data.getRoleId())
                    + "&serverID=" + encode(data.getServerId())
                    + "&extension=" + encode(data.getExtension());
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Only 200 counts as an answer; for any other status the body is never read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "get order failed, http " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read gives -1 at the end of the stream, so the loop stops at the first count that is
            // not above 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(answer.toString("UTF-8"));
            // getInt throws if state is missing or not a number, and the catch turns that into
            // null. For example, {"state":0,"msg":"x"} logs x and returns null.
            if (json.getInt("state") != 1) {
                Log.e(TAG, "get order failed: " + json.optString("msg"));
                return null;
            }
            JSONObject order = json.getJSONObject("data");
            // orderID is required, because getString throws if it is absent. extension is
            // optional, because optString gives an empty string when it is absent.
            return new LFOrder(order.getString("orderID"), order.optString("extension"));
        } catch (Exception e) {
            Log.e(TAG, "get order failed", e);
            return null;
        } finally {
            // Runs on every path, including the early null returns and the catch.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Maps null to an empty string so that a missing field is sent as empty rather than failing.
     */
    private static String encode(String value) throws java.io.UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
