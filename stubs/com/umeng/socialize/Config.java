/*
 * Stand-in for the UMeng social SDK's Config (not served by any registry): holds the loading
 * dialog the app installs. The phone's own share screen needs no loading dialog, so nothing
 * shows it.
 */
package com.umeng.socialize;

import android.app.Dialog;

public class Config {

    public static Dialog dialog;
}
