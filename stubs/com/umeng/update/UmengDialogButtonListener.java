/*
 * Stand-in for the UMeng update SDK's update-dialog button callback (not served by any registry).
 */
package com.umeng.update;

public interface UmengDialogButtonListener {

    void onClick(int status);
}
