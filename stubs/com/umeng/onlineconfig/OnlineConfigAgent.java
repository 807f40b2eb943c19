/*
 * Stand-in for the UMeng online-config SDK's OnlineConfigAgent (not served by any registry). The
 * app's parameters come from the server stand-in (umeng/onlineConfig); a parameter it does not
 * hold reads as "".
 */
package com.umeng.onlineconfig;

import android.content.Context;

import com.umeng.common.StandInServer;

import org.json.JSONObject;

public class OnlineConfigAgent {

    private static final OnlineConfigAgent instance = new OnlineConfigAgent();

    private volatile JSONObject params = new JSONObject();

    public static OnlineConfigAgent getInstance() {
        return instance;
    }

    /**
     * Fetches the parameters on a worker thread (no network on the main thread). Callers read a
     * parameter right after this call, so it waits up to five seconds for the answer; an answer
     * that does not come keeps the parameters fetched before.
     */
    public void updateOnlineConfig(final Context context) {
        Thread fetch = new Thread() {
            @Override
            public void run() {
                JSONObject reply = StandInServer.get(context, "umeng/onlineConfig");
                if (reply != null && reply.optJSONObject("params") != null) {
                    params = reply.optJSONObject("params");
                }
            }
        };
        fetch.start();
        try {
            fetch.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public String getConfigParams(Context context, String key) {
        return params.optString(key, "");
    }
}
