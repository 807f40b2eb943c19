/*
 * Stand-in for the UMeng social SDK's ShareAction (not served by any registry). No platform's
 * share service is to be had, so share() hands the share to the phone's own share screen.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private String text;
    private String title;
    private String targetUrl;
    private UMImage media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    /**
     * Hands the text, title, link and picture to the phone's share screen, started for a result
     * from the activity; UMShareAPI.onActivityResult takes the answer back. A picture given as a
     * link goes with the text; a bitmap is stored with the phone's pictures and sent as a stream.
     */
    public void share() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        StringBuilder body = new StringBuilder();
        add(body, text);
        add(body, targetUrl);
        if (media != null) {
            add(body, media.getUrl());
        }
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        if (media != null && media.getBitmap() != null) {
            String stored = MediaStore.Images.Media.insertImage(activity.getContentResolver(), media.getBitmap(), title, text);
            if (stored == null) {
                fail(new IllegalStateException("the picture could not be stored"));
                return;
            }
            send.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse(stored));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            activity.startActivityForResult(Intent.createChooser(send, title), UMShareAPI.REQUEST_SHARE);
            UMShareAPI.get(activity).waitForShare(platform, callback);
        } catch (ActivityNotFoundException e) {
            fail(e);
        }
    }

    private static void add(StringBuilder body, String part) {
        if (part != null && !part.isEmpty() && body.indexOf(part) < 0) {
            body.append(body.length() > 0 ? "\n" : "").append(part);
        }
    }

    private void fail(final Throwable t) {
        if (callback == null) {
            return;
        }
        final UMShareListener listener = callback;
        final SHARE_MEDIA target = platform;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(target, t);
            }
        });
    }
}
