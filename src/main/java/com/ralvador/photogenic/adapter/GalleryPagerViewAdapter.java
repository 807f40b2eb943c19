/*
 * Builds one full-screen ImageView per page and loads its picture with Glide. Subclasses change
 * only getUrl to read the address from their own element type.
 */
package com.ralvador.photogenic.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.ImageInfo;

import java.util.List;

/**
 * Full-screen pages of images. It keeps the caller's list, which the caller may grow and then
 * notify.
 */
public class GalleryPagerViewAdapter extends PagerAdapter {

    protected Activity activity;
    /**
     * The caller's own list, not a copy, so notifyDataSetChanged after the caller adds items shows
     * them.
     */
    protected List<?> list;

    public GalleryPagerViewAdapter(Activity activity, List<ImageInfo> list) {
        this.activity = activity;
        this.list = list;
    }

    /**
     * Lets subclasses pass lists of other element types; their getUrl must cast to that same type.
     */
    protected GalleryPagerViewAdapter(List<?> list, Activity activity) {
        this.activity = activity;
        this.list = list;
    }

    // 第position页的图片地址
    protected String getUrl(int position) {
        // Valid only when the list holds ImageInfo, as the public constructor ensures.
        return ((ImageInfo) list.get(position)).getImgUrl();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Shows load_img while loading and default_photo if the load fails.
        Glide.with(activity).load(getUrl(position)).placeholder(R.drawable.load_img).error(R.drawable.default_photo).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the ImageView itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
