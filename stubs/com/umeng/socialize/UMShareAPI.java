/*
 * Stand-in for the UMeng social SDK's UMShareAPI (not served by any registry). It takes back the
 * result of the phone's share screen that ShareAction started. No platform sign-in service is
 * behind it, so the auth calls answer on the main thread with onCancel, as a sign-in the user did
 * not finish would.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;

    /** The request code ShareAction starts the phone's share screen with. */
    static final int REQUEST_SHARE = 0x5348;

    private static UMShareAPI instance;

    private SHARE_MEDIA sharing;
    private UMShareListener shareListener;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    void waitForShare(SHARE_MEDIA platform, UMShareListener listener) {
        sharing = platform;
        shareListener = listener;
    }

    /**
     * The share screen's answer: RESULT_OK is a share done, anything else a share given up.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SHARE || shareListener == null) {
            return;
        }
        UMShareListener listener = shareListener;
        shareListener = null;
        if (resultCode == Activity.RESULT_OK) {
            listener.onResult(sharing);
        } else {
            listener.onCancel(sharing);
        }
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        cancel(platform, ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        cancel(platform, ACTION_GET_PROFILE, listener);
    }

    private void cancel(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel(platform, action);
            }
        });
    }
}
