/*
 * Pages through the comments quoted on one shared attachment. Each page is an image sized from the
 * attachment's aspect ratio and loaded from a watermarked URL. instantiateItem inflates a page and
 * adds it to the container, and destroyItem removes it. The page view is itself the key object, so
 * isViewFromObject compares by identity. Until setList is called, the pager sees zero pages.
 * setPrimaryItem records the page the pager currently shows, and getPrimaryItem hands it back to
 * callers.
 */
package com.ralvador.photogenic.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.CommentListInfo;
import com.ralvador.photogenic.info.UserDyncAttachInfo;
import com.ralvador.photogenic.oss.OSSURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QuoteDetailPagerViewAdapter extends PagerAdapter {
    /**
     * Null until setList is called, in which case getCount reports zero pages and nothing is
     * instantiated.
     */
    ArrayList<CommentListInfo> list;
    /**
     * Shared by every page: its size sets each image's height, and old-pattern pages load its URL.
     */
    UserDyncAttachInfo mQuoteUrl;
    int screenWidth;
    private View mCurrentView;

    public QuoteDetailPagerViewAdapter(UserDyncAttachInfo quoteUrlAttach, int screenWidth) {
        mQuoteUrl = quoteUrlAttach;
        this.screenWidth = screenWidth;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        final View item = LayoutInflater.from(container.getContext()).inflate(R.layout.adapter_quote_detail, container, false);
        final CommentListInfo commentListInfo = list.get(position);
        ImageView imageView = (ImageView) item.findViewById(R.id.comment_img);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int realHeight = 0;
        boolean isOldCover = false;
        // A width or height of zero or less means there is no usable size, so the image becomes a
        // square of screen width and the URL is built with isOldCover set.
        if (mQuoteUrl.getPicHeight() <= 0 || mQuoteUrl.getPicWidth() <= 0) {
            realHeight = screenWidth;
            isOldCover = true;
        } else {
            // Keeps the attachment's aspect ratio at full screen width using integer division. For
            // example, an 800 by 1200 picture on a 1080 pixel screen gives 1080 * 1200 / 800 =
            // 1620 pixels.
            realHeight = screenWidth * mQuoteUrl.getPicHeight()
                    / mQuoteUrl.getPicWidth();
        }
        imageView.getLayoutParams().height = realHeight;

        // A comment with no content list is old-pattern: the attachment itself is loaded and the
        // comment's content is shown as text over it. Otherwise the comment's content is used as
        // the image address.
        final boolean isOldPattern = commentListInfo.getContentList() == null || commentListInfo.getContentList().size() == 0;
        Map<String, String> map = new HashMap<String, String>();
        // The watermark text names the comment's sender by nickname and is passed with the chosen
        // address to OSSURL.transferWatermarkUrl.
        map.put("text", String.format("by %s from上镜", commentListInfo.getFromUser().getNickName()));
        final String url = OSSURL.transferWatermarkUrl(isOldPattern ? mQuoteUrl.getAttachUrl()
                : commentListInfo.getContent(), map, isOldCover);
        final TextView oldText = (TextView) item.findViewById(R.id.old_pattern_quote);
        Glide.with(container.getContext()).load(url)
                .placeholder(R.color.transparent).error(R.drawable.default_photo)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                               boolean isFirstResource) {
                        // Returning false lets Glide carry on and show the error drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                                   Target<GlideDrawable> target, boolean isFromMemoryCache,
                                                   boolean isFirstResource) {
                        // The overlay text is set only once the image is ready. It is capped at
                        // two thirds of the screen width and half of it in height, for example 720
                        // by 540 on a 1080 pixel screen.
                        if (isOldPattern) {
                            oldText.setText(commentListInfo.getContent() == null ? "" : commentListInfo.getContent());
                            oldText.setMaxWidth(screenWidth * 2 / 3);
                            oldText.setMaxHeight(screenWidth / 2);
                            oldText.setVisibility(View.VISIBLE);
                        } else {
                            // New-pattern pages store the loaded URL as the canvas container's tag
                            // and hide the overlay text.
                            item.findViewById(R.id.canvas_container).setTag(url);
                            oldText.setVisibility(View.GONE);
                        }
                        // Returning false keeps Glide's default step of placing the drawable into
                        // imageView.
                        return false;
                    }
                })
                .crossFade(0)
                .into(imageView);

        container.addView(item);
        return item;
    }

    @Override
    public int getCount() {
        return null == list ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mCurrentView = (View) object;
    }

    public View getPrimaryItem() {
        return mCurrentView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((View)object));
    }

    public void setList(ArrayList<CommentListInfo> list) {
        this.list = list;
    }
}
