/*
 * Pages through the photos to confirm, loading each from the last-modified image address.
 */
package com.ralvador.photogenic.adapter;

import android.app.Activity;

import com.ralvador.photogenic.info.SelectImageInfo;

import java.util.ArrayList;

/**
 * Full-screen pages of the retouched photos to confirm.
 */
public class SelectImagePhotoViewAdapter extends GalleryPagerViewAdapter {

    /**
     * Takes the list of retouched images; getUrl below must use the same element type.
     */
    public SelectImagePhotoViewAdapter(Activity activity, ArrayList<SelectImageInfo> list) {
        super(list, activity);
    }

    @Override
    protected String getUrl(int position) {
        return ((SelectImageInfo) list.get(position)).getLastModifyImgUrl();
    }
}
