/*
 * Stand-in for the yo.libs QR scanning helper (not served by any registry): starts the stand-in
 * CaptureActivity for request code 0 and reads the scanned text from its result.
 */
package com.yo.libs.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class DimensCodeTools {

    private static final int REQUEST_SCAN = 0;

    public static void startScan(Activity activity) {
        activity.startActivityForResult(new Intent(activity, CaptureActivity.class), REQUEST_SCAN);
    }

    public static void startScan(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), CaptureActivity.class), REQUEST_SCAN);
    }

    /**
     * The scanned text, or null for another request, a cancelled scan or no data.
     */
    public static String scanForResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SCAN || resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        return data.getStringExtra(CaptureActivity.EXTRA_RESULT);
    }
}
