package com.ralvador.photogenic.oss;

import android.content.Context;

/**
 * Reports upload progress per path, and completion for an item.
 */
public interface OnCmplUploadListener {

    void cmplUpload(Context context, Integer itemID, String path);

    void onProgress(String path, int totol, int accumulation, int progress);
}
