/*
 * Drives third-party login through the Umeng share API. doLogin maps an integer type to a platform
 * and asks for authorization. On success, getPlatformInfo fetches that platform's user info and
 * passes the map to an OAuthLoginListener. The context must be an Activity, because both SDK calls
 * cast it. The hosting activity forwards its activity results to onOauthResult, which hands them
 * to the SDK.
 */
package com.ralvador.photogenic.oAuthLogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.ralvador.photogenic.R;

import java.util.Map;
import java.util.Set;

public class OAuthLoginUtil {

    /**
     * Login type codes accepted by doLogin(int); any other value does nothing.
     */
    public static final int LOGIN_TYPE_QQ = 0x01;
    public static final int LOGIN_TYPE_WX = 0x02;
    public static final int LOGIN_TYPE_SN = 0x03;
    private UMShareAPI mShareAPI = null;
    private Context context;
    OAuthLoginListener oAuthLoginListener;

    public OAuthLoginUtil(Context context, OAuthLoginListener oAuthLoginListener) {
        this.context = context;
        mShareAPI = UMShareAPI.get(context);
        this.oAuthLoginListener = oAuthLoginListener;
        Dialog loadingProgressDialog = new Dialog(context, R.style.loading_progress_dialog);// 创建自定义样式dialog
        loadingProgressDialog.setContentView(R.layout.loading_progress_dialog);
        loadingProgressDialog.setCanceledOnTouchOutside(true);
        // Config.dialog is a static SDK field, so the dialog from the most recently constructed
        // instance replaces any earlier one.
        Config.dialog = loadingProgressDialog;
    }

    /**
     * 登陆授权
     */
    public void doLogin(int loginType) {
        switch (loginType) {
            case LOGIN_TYPE_QQ:
                doLogin(SHARE_MEDIA.QQ);
                break;
            case LOGIN_TYPE_WX:
                doLogin(SHARE_MEDIA.WEIXIN);
                break;
            case LOGIN_TYPE_SN:
                doLogin(SHARE_MEDIA.SINA);
                break;
            default:
                break;
        }
    }

    /**
     * 授权。如果授权成功，则获取用户信息</br>
     */
    protected void doLogin(final SHARE_MEDIA platform) {
        // The data returned by authorization is discarded; its success only triggers the second
        // step, getPlatformInfo. An error here shows a toast but never reaches the listener, while
        // a cancel also calls the listener's onCancel.
        mShareAPI.doOauthVerify((Activity) context, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                //获取相关授权信息
                getPlatformInfo(platform);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                Toast.makeText(context, "授权取消", Toast.LENGTH_SHORT).show();
                oAuthLoginListener.onCancel();
            }
        });
    }

    /**
     * 获取授权平台的用户信息</br>
     */
    protected void getPlatformInfo(SHARE_MEDIA platform) {
        mShareAPI.getPlatformInfo((Activity) context, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // Logs each key=value pair of the user info. A null map throws during this loop
                // and is routed to onError, which only shows a toast. As a result, the listener's
                // onComplete is reached only with a non-null map.
                try {
                    StringBuilder sb = new StringBuilder();
                    Set<String> keys = data.keySet();
                    for (String key : keys) {
                        sb.append(key).append("=").append(data.get(key)).append("\r\n");
                    }
                    Log.v("response", sb.toString());
                } catch (NullPointerException e) {
                    onError(platform, action, e);
                    return;
                }

                oAuthLoginListener.onComplete(platform, data);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Toast.makeText(context, "授权错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                Toast.makeText(context, "授权取消", Toast.LENGTH_SHORT).show();
                oAuthLoginListener.onCancel();
            }
        });
    }

    /**
     * Called from the activity's onActivityResult with its arguments unchanged, so the SDK can
     * finish the authorization flow.
     */
    public void onOauthResult(int requestCode, int resultCode, Intent data) {
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }
}
