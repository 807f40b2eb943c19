/*
 * Stand-in for the OSS exception type the app's upload listener names (not served by any
 * registry).
 */
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

    public OSSException(Throwable cause) {
        super(cause);
    }
}
