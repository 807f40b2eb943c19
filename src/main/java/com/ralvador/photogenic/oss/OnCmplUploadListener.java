/*
 * Upload callbacks: completion with context and item ID, progress counts for a path, and failure
 * carrying the OSS exception.
 */
package com.ralvador.photogenic.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface OnCmplUploadListener {

    void cmplUpload(Context context, Integer itemID, String path);

    void onProgress(String path, int totol, int accumulation, int progress);

    void onFailure(String path, OSSException ossException, int itemID);
}
