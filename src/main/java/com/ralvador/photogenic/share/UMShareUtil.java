/*
 * Shares a ShareObject to Sina Weibo, QQ Zone or WeChat Moments through the UMeng social SDK,
 * filling in a default text or link where the object lacks one. Every share reports back through
 * one UMShareListener field, which shows a toast and calls an optional ShareCmplListener.
 * doShareAll chains several platforms: it swaps in a completion listener that calls doShareAll
 * again, and the count field walks through the list of platform codes. Each constructor stores its
 * loading dialog in the static Config.dialog, so the instance built last sets the dialog used for
 * all shares.
 */
package com.ralvador.photogenic.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.ralvador.photogenic.R;

import java.util.List;

public class UMShareUtil {
    private Activity mActivity;
    private ShareCmplListener mShareCmplListener;

    public UMShareUtil(Activity activity) {
        mActivity = activity;
        // The dialog is put into the SDK's static Config, not kept in this object; this
        // constructor uses the share_loading_dialog layout.
        Dialog dialog = new Dialog(activity, R.style.loading_progress_dialog);
        dialog.setContentView(R.layout.share_loading_dialog);
        dialog.setCanceledOnTouchOutside(true);
        Config.dialog = dialog;
    }

    public UMShareUtil(Activity activity, ShareCmplListener shareCmplListener) {
        mActivity = activity;
        mShareCmplListener = shareCmplListener;
        Dialog dialog = new Dialog(activity, R.style.loading_progress_dialog);
        // Unlike the first constructor, this one uses the loading_progress_dialog layout and keeps
        // a completion listener.
        dialog.setContentView(R.layout.loading_progress_dialog);
        dialog.setCanceledOnTouchOutside(true);
        Config.dialog = dialog;
    }

    public void doShareSina(ShareObject shareObject) {
        UMImage umImage = new UMImage(mActivity, shareObject.getImageUrl());
        // Weibo gets no separate link, so the link is appended to the text; an empty link adds
        // nothing and leaves the text alone.
        String shareUrl = shareObject.getTargetUrl();
        if(shareUrl == null || "".equals(shareUrl)) {
            shareUrl = "";
        }
        String shareText = shareObject.getContent();
        if(shareText == null || "".equals(shareText)) {
            shareText = "上镜·分享你的生活";
        }
        new ShareAction(mActivity).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener)
                .withText(shareText + shareUrl)
                .withMedia(umImage)
                .share();

    }

    public void doShareQzone(ShareObject shareObject) {
        UMImage umImage = new UMImage(mActivity, shareObject.getImageUrl());
        String shareUrl = shareObject.getTargetUrl();
        if(shareUrl == null || "".equals(shareUrl)) {
            // With no target link, the image URL becomes the link, so the post still points
            // somewhere.
            shareUrl = shareObject.getImageUrl();
        }
        String shareText = shareObject.getContent();
        if(shareText == null || "".equals(shareText)) {
            shareText = "上镜·分享你的生活";
        }

        new ShareAction(mActivity).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
                .withTargetUrl(shareUrl)
                .withText(shareText)
                .withMedia(umImage)
                .share();
    }

    public void doShareWxCircle(ShareObject shareObject) {
        UMImage umImage = new UMImage(mActivity, shareObject.getImageUrl());
        String shareUrl = shareObject.getTargetUrl();
        if(shareUrl == null || "".equals(shareUrl)) {
            // Same fallback to the image URL as for QQ Zone, but the title and content go through
            // without defaults.
            shareUrl = shareObject.getImageUrl();
        }
        new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
                .withTitle(shareObject.getTitle())
                .withText(shareObject.getContent())
                .withTargetUrl(shareUrl)
                .withMedia(umImage)
                .share();

    }

    public void doShareWxCircleImage(ShareObject shareObject) {
        // Posts the image alone, with no text, title or link.
        UMImage umImage = new UMImage(mActivity, shareObject.getImageUrl());
        new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
                .withMedia(umImage)
                .share();

    }

    /**
     * Shares a picture with its title, text and link.
     */
    public void shareImage(Activity activity, String title, String text, String url, Bitmap bitmap) {
        // Uses the passed activity, not the stored one, and builds the image from the Bitmap; the
        // result still goes to the shared listener.
        new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
                .withTitle(title)
                .withText(text)
                .withTargetUrl(url)
                .withMedia(new UMImage(activity, bitmap))
                .share();
    }

    /**
     * Index of the next entry in shareTypes for doShareAll; it is never reset, so later calls
     * continue where the chain stopped.
     */
    int count = 0;
    /**
     * Codes: 0 shares nothing, 1 is WeChat Moments, 2 QQ Zone and 3 Weibo; other values share
     * nothing. Since only a share callback moves the chain on, a 0 or unknown code ends it. For
     * [1, 3]: count 0 gives 1 and WeChat runs with count at 1; its callback calls back in, 2 > 1,
     * so Weibo runs with count at 2; the next callback finds 2 > 2 false and stops.
     */
    public void doShareAll(final ShareObject shareObject, final List<Integer> shareTypes) {
        if(shareTypes != null && shareTypes.size() > count && shareObject != null) {
            // Replaces any listener given to the constructor, so each finished share (success,
            // error or cancel) starts the next entry.
            mShareCmplListener = new ShareCmplListener() {
                @Override
                public void onComplete(SHARE_MEDIA platform) {
                    doShareAll(shareObject, shareTypes);
                }
            };
            switch (shareTypes.get(count++)) {
                case 0:
                    break;
                case 1:
                    // A bitmap picks the image-only post; otherwise a link card with title and
                    // text is shared.
                    if(shareObject.getBitmap() != null) {
                        doShareWxCircleImage(shareObject);
                    } else {
                        doShareWxCircle(shareObject);
                    }
                    break;
                case 2:
                    doShareQzone(shareObject);
                    break;
                case 3:
                    doShareSina(shareObject);
                    break;
            }
        }

    }


    /**
     * Forwards the host Activity's result to UMShareAPI, which then calls the listener below.
     */
    public void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(mActivity).onActivityResult(requestCode, resultCode, data);
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Null-checked because the one-argument constructor sets no completion listener.
            if(mShareCmplListener != null) {
                mShareCmplListener.onComplete(platform);
            }
            Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // count above 0 means doShareAll has run and set the listener, so an error or cancel
            // still moves the chain on.
            if(count > 0) {
                mShareCmplListener.onComplete(platform);
            }
            Toast.makeText(mActivity, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if(count > 0) {
                mShareCmplListener.onComplete(platform);
            }
            Toast.makeText(mActivity, "分享取消", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Callback told when one platform's share has ended; onResult, onError and onCancel all call
     * it with the platform that ended.
     */
    public interface ShareCmplListener {
        void onComplete(SHARE_MEDIA platform);
    }
}
