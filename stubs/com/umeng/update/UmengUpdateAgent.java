/*
 * Stand-in for the UMeng update SDK's UmengUpdateAgent (not served by any registry). There is no
 * update server: every check reports "no update" (status 1) to the listener on the main thread,
 * so no update dialog is ever shown and the dialog listener is never called.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener updateListener;

    /**
     * There is no download to restrict to Wi-Fi.
     */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    /**
     * No update dialog is ever shown, so there is no button to report.
     */
    public static void setDialogListener(UmengDialogButtonListener listener) {
    }

    public static void update(Context context) {
        reportNoUpdate();
    }

    public static void forceUpdate(Context context) {
        reportNoUpdate();
    }

    /**
     * The listener is read when the answer arrives, so a listener set right after the check
     * still gets it.
     */
    private static void reportNoUpdate() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (updateListener != null) {
                    updateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
                }
            }
        });
    }
}
