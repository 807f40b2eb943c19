/*
 * Stand-in for the UMeng social SDK's Config (not served by any registry): holds the loading
 * dialog the app installs. No share or sign-in service runs, so nothing shows it.
 */
package com.umeng.socialize;

import android.app.Dialog;

public class Config {

    public static Dialog dialog;
}
