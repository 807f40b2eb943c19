/*
 * Part of the UMeng stand-ins (not served by any registry): asks the server stand-in for what the
 * UMeng services would answer, at the address the app's settings give (string base_url).
 */
package com.umeng.common;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class StandInServer {

    /** GET <base_url><path>; the reply's JSON, or null when the server can't be reached or fails. */
    public static JSONObject get(Context context, String path) {
        int setting = context.getResources().getIdentifier("base_url", "string", context.getPackageName());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(setting) + path).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
                JSONObject reply = new JSONObject(body.toString("UTF-8"));
                return "1".equals(reply.optString("state")) ? reply : null;
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
