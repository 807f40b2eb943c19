/*
 * Keeps one grid cell of a post's images. It holds a preview bitmap for display, a separate bitmap
 * for upload, the source Uri, and the URL returned after upload.
 */
package com.ralvador.photogenic.info;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 发布动态时待上传的一张图片。
 * state: 0 add slot, 1 picked, 2 uploading, 3 uploaded, 4 failed.
 */
public class GridImgUploadInfo {

    /**
     * Starts at 0, so a new instance is the add slot until setState changes it.
     */
    private int state = 0;
    private Bitmap bitmap; // 预览用的缩略图
    private Bitmap mBitmap; // 实际上传的图片
    private Uri uri;
    private String imageUrl; // 上传后的地址
    /**
     * failedTime is public and has no accessors, so callers change it directly. Nothing here
     * resets it.
     */
    public int failedTime;

    public GridImgUploadInfo() {
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    public void setmBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
