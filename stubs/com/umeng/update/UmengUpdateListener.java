/*
 * Stand-in for the UMeng update SDK's check callback (not served by any registry).
 */
package com.umeng.update;

public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
