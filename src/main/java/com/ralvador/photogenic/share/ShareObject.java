/*
 * Bundles what one share sends, namely title, content, target link, image URL or bitmap, plus the
 * Activity it runs from. It is built empty and filled through setters.
 */
package com.ralvador.photogenic.share;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * What one share sends: text, link and image, handed to UMShareUtil.
 */
public class ShareObject {
    private String title;
    private String content;
    private String targetUrl;
    private String imageUrl;
    /**
     * Kept by reference, so the bitmap stays in memory as long as this object does.
     */
    private Bitmap bitmap;
    /**
     * Has a setter but no getter here. This object also holds a strong reference to the Activity
     * for as long as it lives.
     */
    private Activity activity;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
