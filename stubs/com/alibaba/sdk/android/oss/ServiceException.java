/*
 * Stand-in for the Aliyun OSS SDK's ServiceException (not served by any registry): the server
 * answered the upload with an error status.
 */
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {

    public ServiceException(int statusCode, String message) {
        super(statusCode + " " + message);
    }
}
