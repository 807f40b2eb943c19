/*
 * Stand-in for the Aliyun OSS SDK's OSSClient (not served by any registry). It really uploads:
 * an HTTP PUT of the request's bytes to <endpoint>/<bucket>/<objectKey> on a worker thread,
 * reporting progress as the bytes are written and then success or failure, all on that worker
 * thread as the SDK does.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class OSSClient implements OSS {

    private static final int CHUNK = 32 * 1024;
    private static final ExecutorService workers = Executors.newCachedThreadPool();

    private final String endpoint;

    /**
     * The context goes unused here, whereas the SDK's client is also built with a credential
     * provider and signs each request; this one sends its requests unsigned.
     */
    public OSSClient(Context context, String endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public Future<PutObjectResult> asyncPutObject(final PutObjectRequest request,
            final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        return workers.submit(new Callable<PutObjectResult>() {
            @Override
            public PutObjectResult call() {
                PutObjectResult result;
                try {
                    result = put(request);
                } catch (IOException e) {
                    callback.onFailure(request, new ClientException(e), null);
                    return null;
                } catch (ServiceException e) {
                    callback.onFailure(request, null, e);
                    return null;
                }
                callback.onSuccess(request, result);
                return result;
            }
        });
    }

    private PutObjectResult put(PutObjectRequest request) throws IOException, ServiceException {
        byte[] data = request.getUploadData();
        OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
        // The bucket is a path segment here, whereas the SDK by default puts it in the host name
        // as bucket.endpoint.
        URL url = new URL(endpoint + "/" + request.getBucketName() + "/" + request.getObjectKey());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(data.length);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            int written = 0;
            while (written < data.length) {
                int n = Math.min(CHUNK, data.length - written);
                out.write(data, written, n);
                written += n;
                if (progress != null) {
                    progress.onProgress(request, written, data.length);
                }
            }
            out.close();
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new ServiceException(status, connection.getResponseMessage());
            }
            return new PutObjectResult();
        } finally {
            connection.disconnect();
        }
    }
}
