/*
 * Holds the open-platform app ID string used by the sharing code.
 */
package com.example.tdrjsdk.share;

public class ShareAppId {

    //您开放平台申请下来的appid

    /**
     * 使用和开放平台的的APPID
     */
    public static final String ZX_PLATFORM="YOUR_WECHAT_APP_ID";
}
