/*
 * Stand-in for the UMeng update SDK's UmengUpdateAgent (not served by any registry). A check asks
 * the server stand-in for the newest version it holds (umeng/newestVersion) and compares it with
 * the app's versionCode. A newer one is offered in a dialog over the activity that asked, and the
 * tapped button goes to the dialog listener; the status goes to the update listener. There is no
 * download behind the update button.
 */
package com.umeng.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.common.StandInServer;

import org.json.JSONObject;

public class UmengUpdateAgent {

    private static final int STATUS_UPDATE = 0;
    private static final int STATUS_NO_UPDATE = 1;
    private static final int STATUS_TIMEOUT = 3;
    private static final int BUTTON_UPDATE = 5;
    private static final int BUTTON_LATER = 6;

    private static UmengUpdateListener updateListener;
    private static UmengDialogButtonListener dialogListener;
    private static AlertDialog dialog;

    /**
     * There is no download to restrict to Wi-Fi.
     */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        dialogListener = listener;
    }

    public static void update(Context context) {
        check(context);
    }

    public static void forceUpdate(Context context) {
        check(context);
    }

    /**
     * Asks on a worker thread and answers on the main thread. The listeners are read when the
     * answer arrives, so listeners set right after the check still get it. Only an activity can
     * hold the dialog, and one offer shows at a time.
     */
    private static void check(final Context context) {
        new Thread() {
            @Override
            public void run() {
                final JSONObject newest = StandInServer.get(context, "umeng/newestVersion");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (newest == null) {
                            report(STATUS_TIMEOUT, null);
                        } else if (newest.optInt("versionCode") <= versionCode(context)) {
                            report(STATUS_NO_UPDATE, null);
                        } else {
                            UpdateResponse response = new UpdateResponse(newest.optString("versionName"));
                            report(STATUS_UPDATE, response);
                            if (context instanceof Activity && !((Activity) context).isFinishing()
                                    && (dialog == null || !dialog.isShowing())) {
                                offer((Activity) context, response);
                            }
                        }
                    }
                });
            }
        }.start();
    }

    private static void offer(Activity activity, UpdateResponse response) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + response.version)
                .setCancelable(false)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        tapped(BUTTON_UPDATE);
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        tapped(BUTTON_LATER);
                    }
                })
                .show();
    }

    private static void tapped(int button) {
        if (dialogListener != null) {
            dialogListener.onClick(button);
        }
    }

    private static void report(int status, UpdateResponse response) {
        if (updateListener != null) {
            updateListener.onUpdateReturned(status, response);
        }
    }

    private static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return Integer.MAX_VALUE;
        }
    }
}
