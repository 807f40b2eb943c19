/*
 * Stand-in for the Aliyun OSS SDK's OSS client interface (not served by any registry), with the
 * one call the app makes.
 */
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.util.concurrent.Future;

public interface OSS {

    /**
     * Uploads in the background; the callback hears the outcome on the worker thread.
     */
    Future<PutObjectResult> asyncPutObject(PutObjectRequest request,
            OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback);
}
