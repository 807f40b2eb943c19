/*
 * Feeds a ViewPager with full-screen image pages built from a list of ImageInfo. Each page is
 * inflated fresh and gets a download button that calls the owning fragment's save method. Its
 * image is loaded through Glide from an OSS-transformed URL, and tapping it closes the gallery
 * through the host activity. The first image that finishes loading marks the fragment ready and
 * starts its enter animation, once per adapter.
 */
package com.ralvador.photogenic.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.fragment.ImagePresentFragment;
import com.ralvador.photogenic.image.ImagePresentation;
import com.ralvador.photogenic.info.ImageInfo;
import com.ralvador.photogenic.oss.OSSURL;

import java.util.ArrayList;

public class ImagePresentPagerAdapter extends PagerAdapter {
    private ImagePresentFragment fragment;
    /**
     * One-shot flag: the first page to load triggers the enter animation, and later loads or other
     * pages do not.
     */
    private boolean flag_first_display = true;
    private LayoutInflater mLayoutInflater;
    /**
     * Kept by reference, so addData appends to the caller's list as well.
     */
    private ArrayList<ImageInfo> paths;

    public ImagePresentPagerAdapter(ImagePresentFragment fragment, ArrayList<ImageInfo> paths) {
        this.fragment = fragment;
        this.paths = paths;
        mLayoutInflater = LayoutInflater.from(fragment.getActivity());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are not recycled; each instantiate inflates a new view, and destroyItem removes
        // it.
        View itemView = mLayoutInflater.inflate(R.layout.fragment_image_present, container, false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.touch_image_view);
        itemView.findViewById(R.id.gallery_download_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onImageSave();
            }
        });

        String path = paths.get(position).getImgUrl();
        // The path is turned into a COVER-type URL by OSSURL. Decoded images are cached on disk, a
        // transparent placeholder shows while loading, and the default photo replaces a failed
        // load.
        Glide.with(fragment)
                .load(OSSURL.getDestUrl(path, OSSURL.TYPE.COVER)).fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.color.transparent)
                .error(R.drawable.default_photo)
                .crossFade(100).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Returning false lets Glide apply the error drawable. A failed first load
                // therefore never starts the enter animation.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // The fragment's ready flag is set before runEnterAnimation, and returning false
                // still lets Glide put the drawable into the view.
                if (flag_first_display) {
                    flag_first_display = false;
                    fragment.flag_image_ready = true;
                    fragment.runEnterAnimation();
                }
                return false;
            }
        }).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only when the host activity is an ImagePresentation that is not already
                // finishing, so a second tap during shutdown does nothing.
                if (fragment.getActivity() instanceof ImagePresentation
                        && !fragment.getActivity().isFinishing()) {
                    ((ImagePresentation) fragment.getActivity()).closeGalleryPresentation();
                }
            }
        });

        // Follows the PagerAdapter contract: the page is added to the container and returned as
        // its own key, which is why isViewFromObject compares by identity.
        container.addView(itemView);

        return itemView;
    }

    /**
     * Only appends; the caller must call notifyDataSetChanged for the pager to see the new count.
     */
    public void addData(ArrayList<ImageInfo> data) {
        paths.addAll(data);
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and rebuild every page on
        // notifyDataSetChanged, so pages never keep stale content after addData.
        return POSITION_NONE;
    }
}
