package com.ralvador.photogenic.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ralvador.photogenic.R;

/**
 * Uploads to the OSS endpoint under base_url ("oss"): either through the shared client from get,
 * or through asyncUpload, which stores the bytes in bucket meihu-bj-2 and reports the file's URL.
 */
public class OSSUploader {
    private static final String BUCKET = "meihu-bj-2";
    private static OSS oss;
    private static OSSUploader instance;

    public static synchronized OSS get(Context context) {
        if (oss == null) {
            oss = new OSSClient(context.getApplicationContext(), getEndpoint(context));
        }
        return oss;
    }

    public static synchronized OSSUploader getInstance(Context context) {
        if (instance == null) {
            instance = new OSSUploader();
        }
        return instance;
    }

    private static String getEndpoint(Context context) {
        return context.getString(R.string.base_url) + "oss";
    }

    /**
     * Callbacks run on the upload's worker thread. On success cmplUpload gets item 0 and the URL
     * the file is served at, <endpoint>/meihu-bj-2/<key>; on failure onFailure gets the key, the
     * cause and item 0.
     */
    public void asyncUpload(final Context context, byte[] data, final String key, final OnCmplUploadListener listener) {
        PutObjectRequest put = new PutObjectRequest(BUCKET, key, data);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                listener.onProgress(key, (int) totalSize, (int) currentSize, (int) (currentSize * 100 / totalSize));
            }
        });
        final String fileUrl = getEndpoint(context) + "/" + BUCKET + "/" + key;
        get(context).asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                listener.cmplUpload(context, 0, fileUrl);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                listener.onFailure(key, new OSSException(clientException != null ? clientException : serviceException), 0);
            }
        });
    }
}
