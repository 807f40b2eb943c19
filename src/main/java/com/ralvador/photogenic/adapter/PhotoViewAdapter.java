/*
 * Pages through an order's photos, loading each from its getRealpath address.
 */
package com.ralvador.photogenic.adapter;

import android.app.Activity;

import com.ralvador.photogenic.info.PhotoInfo;

import java.util.ArrayList;

/**
 * Full-screen pages of an order's photos.
 */
public class PhotoViewAdapter extends GalleryPagerViewAdapter {

    /**
     * The list is kept as given, so pages follow later changes once notified.
     */
    public PhotoViewAdapter(Activity activity, ArrayList<PhotoInfo> list) {
        super(list, activity);
    }

    @Override
    protected String getUrl(int position) {
        return ((PhotoInfo) list.get(position)).getRealpath();
    }
}
