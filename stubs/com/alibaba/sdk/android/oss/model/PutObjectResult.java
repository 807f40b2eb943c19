/*
 * Stand-in for the Aliyun OSS SDK's PutObjectResult (not served by any registry). The app only
 * needs to know the upload succeeded, so it carries nothing.
 */
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
}
