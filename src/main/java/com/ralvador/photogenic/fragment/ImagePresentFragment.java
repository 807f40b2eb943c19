/*
 * Builds a black ViewPager of ImageInfo pages from fragment arguments and animates it between the
 * tapped thumbnail's screen rectangle and full size. newInstance packs the list, start position,
 * total count, thumbnail location and size into arguments. onCreateView reads them, creates the
 * pager hidden and scaled about its top-left corner, and adds a page listener that can ask
 * PersonalInfoActivity for more images. runEnterAnimation and runExitAnimation work on that pager,
 * so they need onCreateView to have run first. onImageSave writes the current page's bitmap to the
 * media store when the arguments allow saving.
 */
package com.ralvador.photogenic.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ralvador.photogenic.activity.PersonalInfoActivity;
import com.ralvador.photogenic.adapter.ImagePresentPagerAdapter;
import com.ralvador.photogenic.info.ImageInfo;

import java.util.ArrayList;

/**
 * Full-screen pager over images that grows out of the tapped thumbnail (its screen location and
 * size) and shrinks back into it when closed. When the last loaded page of a personal card's photo
 * wall is reached and more photos exist, it asks the card for the next page.
 */
public class ImagePresentFragment extends Fragment {

    /**
     * Argument keys for the Bundle. The location is the thumbnail's int[2] screen position, and
     * width and height are its size in pixels.
     */
    private static final String ARG_LIST = "list", ARG_POS = "pos", ARG_TOTAL = "total", ARG_LOC = "loc",
            ARG_WIDTH = "width", ARG_HEIGHT = "height", ARG_SAVE = "save";

    public boolean flag_image_ready = false;
    private ViewPager viewPager;
    private ImagePresentPagerAdapter adapter;
    private ArrayList<ImageInfo> list;

    /**
     * The list is stored as Serializable, so ImageInfo must stay Serializable. totalNum is the
     * number of images that exist in all, compared with list.size() to decide when to ask for
     * more. Saving defaults to true here.
     */
    public static ImagePresentFragment newInstance(ArrayList<ImageInfo> list, int pos, int totalNum, int[] location, int width, int height) {
        ImagePresentFragment fragment = new ImagePresentFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_LIST, list);
        args.putInt(ARG_POS, pos);
        args.putInt(ARG_TOTAL, totalNum);
        args.putIntArray(ARG_LOC, location);
        args.putInt(ARG_WIDTH, width);
        args.putInt(ARG_HEIGHT, height);
        args.putBoolean(ARG_SAVE, true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * One image; canSave offers saving it to the album (covers), not for avatars.
     */
    public static ImagePresentFragment newInstance(String url, int[] location, int width, int height, boolean canSave) {
        ArrayList<ImageInfo> list = new ArrayList<>();
        list.add(new ImageInfo(url));
        // Reuses the list overload with position 0 and total 1, so the page listener never fires:
        // the list size of 1 is not below the total of 1. The default save flag is then replaced.
        ImagePresentFragment fragment = newInstance(list, 0, 1, location, width, height);
        fragment.getArguments().putBoolean(ARG_SAVE, canSave);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // args is final because the anonymous page listener reads ARG_TOTAL from it later.
        final Bundle args = getArguments();
        list = (ArrayList<ImageInfo>) args.getSerializable(ARG_LIST);
        viewPager = new ViewPager(getActivity());
        viewPager.setBackgroundColor(Color.BLACK);
        // 以左上角缩放，缩略图的位置即位移
        viewPager.setPivotX(0);
        viewPager.setPivotY(0);
        // The adapter and the page listener use the same list instance.
        adapter = new ImagePresentPagerAdapter(this, list);
        viewPager.setAdapter(adapter);
        // The start page is selected before the listener is added, so opening on the last loaded
        // page does not request more by itself.
        viewPager.setCurrentItem(args.getInt(ARG_POS));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Example: 10 images loaded of 25 in total; selecting page 9 calls
                // loadMoreImage(10) with the current count. This only happens inside
                // PersonalInfoActivity.
                if (position == list.size() - 1 && list.size() < args.getInt(ARG_TOTAL)
                        && getActivity() instanceof PersonalInfoActivity) {
                    ((PersonalInfoActivity) getActivity()).loadMoreImage(list.size());
                }
            }
        });
        // 图片加载好之前先隐藏，加载好后由缩略图位置放大
        viewPager.setAlpha(0f);
        return viewPager;
    }

    public ImagePresentPagerAdapter getViewPagerAdapter() {
        return adapter;
    }

    /**
     * Returns without animating if the view doesn't exist yet. Otherwise it snaps the pager onto
     * the thumbnail, then grows it over 300 ms to full size, full opacity and zero offset.
     */
    public void runEnterAnimation() {
        if (viewPager == null) {
            return;
        }
        startFromThumbnail();
        viewPager.animate().alpha(1f).scaleX(1f).scaleY(1f).translationX(0).translationY(0).setDuration(300).start();
    }

    /**
     * Shrinks and fades the pager back onto the thumbnail over 300 ms, then runs onEnd. The pager
     * must already exist.
     */
    public void runExitAnimation(final Runnable onEnd) {
        float[] to = thumbnailTransform();
        viewPager.animate().alpha(0f).scaleX(to[0]).scaleY(to[1]).translationX(to[2]).translationY(to[3])
                .setDuration(300).withEndAction(onEnd).start();
    }

    private void startFromThumbnail() {
        float[] from = thumbnailTransform();
        viewPager.setScaleX(from[0]);
        viewPager.setScaleY(from[1]);
        viewPager.setTranslationX(from[2]);
        viewPager.setTranslationY(from[3]);
    }

    // 缩略图相对全屏的缩放和位移
    private float[] thumbnailTransform() {
        Bundle args = getArguments();
        int[] loc = args.getIntArray(ARG_LOC);
        int[] own = new int[2];
        viewPager.getLocationOnScreen(own);
        // Before layout the pager's width and height are 0, so the floor of 1 keeps the divisions
        // finite.
        float w = Math.max(1, viewPager.getWidth()), h = Math.max(1, viewPager.getHeight());
        if (loc == null || loc.length < 2) {
            return new float[]{1f, 1f, 0f, 0f};
        }
        return new float[]{args.getInt(ARG_WIDTH) / w, args.getInt(ARG_HEIGHT) / h, loc[0] - own[0], loc[1] - own[1]};
    }

    // 保存当前图片到相册
    public void onImageSave() {
        if (!getArguments().getBoolean(ARG_SAVE)) {
            return;
        }
        // Saves the page shown now; Glide delivers the bitmap asynchronously.
        final String url = list.get(viewPager.getCurrentItem()).getImgUrl();
        Glide.with(this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // The fragment may be detached by the time the bitmap arrives. With no activity
                // there is no ContentResolver or context for the toast.
                if (getActivity() == null) {
                    return;
                }
                // insertImage returns the new image's URI string, or null on failure, and that
                // picks the toast text. The URL is passed as the title.
                String saved = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), resource, url, null);
                Toast.makeText(getActivity(), saved != null ? "已保存到相册" : "保存失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
