/*
 * Stand-in for the UMeng online-config SDK's OnlineConfigAgent (not served by any registry).
 * There is no config server, so no parameter is ever set and every one reads as "".
 */
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {

    private static final OnlineConfigAgent instance = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return instance;
    }

    /**
     * There is no server to fetch parameters from.
     */
    public void updateOnlineConfig(Context context) {
    }

    public String getConfigParams(Context context, String key) {
        return "";
    }
}
