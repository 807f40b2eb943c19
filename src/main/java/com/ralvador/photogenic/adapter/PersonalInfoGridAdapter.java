/*
 * Shows a profile photo wall as a single grid cell whose layout depends on how many images are
 * loaded. No images gives an empty View, one to four images use dedicated layouts, and five or
 * more show only the first five. The constructor works out every tile size once from the screen
 * width minus 60dp, and getView applies those sizes and loads each tile's URL through
 * OSSURL.transferURL and ImageLoaderUtil. Tapping a tile maps its view id to an index and opens
 * ImagePresentFragment from that tile's position and size, passing the whole image list and the
 * count set by setTotalNum. Images enter only through setListObj, which appends.
 */
package com.ralvador.photogenic.adapter;

import android.app.Activity;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.fragment.ImagePresentFragment;
import com.ralvador.photogenic.image.ImagePresentation;
import com.ralvador.photogenic.info.ImageInfo;
import com.ralvador.photogenic.oss.OSSURL;
import com.ralvador.photogenic.utils.DensityUtil;
import com.ralvador.photogenic.utils.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * 功能：个人主页展示图片墙
 */
public class PersonalInfoGridAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Accumulates across setListObj calls and is never cleared in this adapter.
     */
    ArrayList<ImageInfo> imageInfos = new ArrayList<>();
    /**
     * Count handed to ImagePresentFragment; it is set separately from imageInfos and stays 0 until
     * setTotalNum is called.
     */
    private int totalNum = 0;
    Activity activity;
    /**
     * Usable width in pixels, the screen width minus 60dp; every tile size below is a fraction of
     * it.
     */
    Integer itemWith;
    LinearLayout.LayoutParams params1;
    LinearLayout.LayoutParams params2;
    LinearLayout.LayoutParams params2V;
    LinearLayout.LayoutParams params3;
    LinearLayout.LayoutParams params4;
    LinearLayout.LayoutParams params5;

    /**
     * The Activity is needed for the window service, for inflation and Glide, and for the
     * ImagePresentation cast when a tile is tapped.
     */
    public PersonalInfoGridAdapter(Activity activity) {
        this.activity = activity;
        //控制UI显示区域中图片的宽高（总宽度为屏幕宽度减去60dp）
        WindowManager wm = (WindowManager) activity.getSystemService(activity.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        // Example: on a 1080px wide screen where dip2px(activity, 60) returns 180, itemWith is
        // 900.
        itemWith = size.x - DensityUtil.dip2px(activity, 60);
        // With itemWith 900 these give params1 900x600, params2 600x600, params2V 450x600, params3
        // 300x300, params4 450x300 and params5 600x300; integer division truncates, so widths not
        // divisible by 3 lose a pixel or two.
        params1 = new LinearLayout.LayoutParams(itemWith, itemWith * 2 / 3);
        params2 = new LinearLayout.LayoutParams(itemWith * 2 / 3, itemWith * 2 / 3);
        params2V = new LinearLayout.LayoutParams(itemWith / 2, itemWith * 2 / 3);
        params3 = new LinearLayout.LayoutParams(itemWith / 3, itemWith / 3);
        params4 = new LinearLayout.LayoutParams(itemWith / 2, itemWith / 3);
        params5 = new LinearLayout.LayoutParams(itemWith * 2 / 3, itemWith / 3);
    }

    public void setTotalNum(int num) {
        totalNum = num;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        //按图片数量选择布局
        switch (imageInfos.size()) {
            case 0:
                // Empty placeholder; getCount returns 0 in this state, so the ListView normally
                // never asks for it.
                view = new View(activity);
                break;
            case 1:
                view = LayoutInflater.from(activity).inflate(R.layout.adapter_personal_info_grid_1, parent, false);
                ImageView imageView1 = (ImageView) view.findViewById(R.id.personal_info_gird_1);
                // A single image fills the full width at a 3:2 shape and is loaded with an empty
                // suffix.
                imageView1.setLayoutParams(params1);
                imageView1.setOnClickListener(this);
                ImageLoaderUtil.displayImageByGlide(Glide.with(activity), OSSURL.transferURL(getItem(0), ""),
                        imageView1, ImageLoaderUtil.Type.CUSTOM);
                break;
            case 2:
                // Two images reuse the three-slot layout but fill only its first two views, each
                // half the width and two-thirds of it tall.
                view = LayoutInflater.from(activity).inflate(R.layout.adapter_personal_info_grid_3, parent, false);
                ImageView imageView1_vl2 = (ImageView) view.findViewById(R.id.personal_info_gird_1);
                ImageView imageView1_v2 = (ImageView) view.findViewById(R.id.personal_info_gird_2);
                imageView1_vl2.setLayoutParams(params2V);
                imageView1_v2.setLayoutParams(params2V);
                imageView1_vl2.setOnClickListener(this);
                imageView1_v2.setOnClickListener(this);
                ImageLoaderUtil.displayImageByGlide(Glide.with(activity),
                        OSSURL.transferURL(getItem(0), "@200w_400h_1c_1e_90q_1o_0l_1pr_1wh.jpg"), imageView1_vl2,
                        ImageLoaderUtil.Type.CUSTOM);
                ImageLoaderUtil.displayImageByGlide(Glide.with(activity),
                        OSSURL.transferURL(getItem(1), "@200w_400h_1c_1e_90q_1o_0l_1pr_1wh.jpg"), imageView1_v2,
                        ImageLoaderUtil.Type.CUSTOM);
                break;
            case 3:
                view = LayoutInflater.from(activity).inflate(R.layout.adapter_personal_info_grid_3, parent, false);
                ImageView imageView2 = (ImageView) view.findViewById(R.id.personal_info_gird_1);
                ImageView imageView3 = (ImageView) view.findViewById(R.id.personal_info_gird_2);
                ImageView imageView4 = (ImageView) view.findViewById(R.id.personal_info_gird_3);
                // Three images: one large square tile two-thirds of the width, then two small
                // squares a third of the width each.
                imageView2.setLayoutParams(params2);
                imageView3.setLayoutParams(params3);
                imageView4.setLayoutParams(params3);
                imageView2.setOnClickListener(this);
                imageView3.setOnClickListener(this);
                imageView4.setOnClickListener(this);
                ImageLoaderUtil.displayImageByGlide(Glide.with(activity),
                        OSSURL.transferURL(getItem(0), "@400w_400h_1e_1c_90q_1o_0l_1pr_1wh.jpg"), imageView2, ImageLoaderUtil.Type.CUSTOM);
                ImageLoaderUtil.displayImageByGlide(Glide.with(activity),
                        OSSURL.transferURL(getItem(1), "@200w_200h_1e_1c_90q_1o_0l_1pr_1wh.jpg"), imageView3, ImageLoaderUtil.Type.CUSTOM);
                ImageLoaderUtil.displayImageByGlide(Glide.with(activity),
                        OSSURL.transferURL(getItem(2), "@200w_200h_1e_1c_90q_1o_0l_1pr_1wh.jpg"), imageView4, ImageLoaderUtil.Type.CUSTOM);
                break;
            case 4:
                view = LayoutInflater.from(activity).inflate(R.layout.adapter_personal_info_grid_4, parent, false);
                ImageView imageView5 = (ImageView) view.findViewById(R.id.personal_info_gird_1);
                ImageView imageView6 = (ImageView) view.findViewById(R.id.personal_info_gird_2);
                ImageView imageView7 = (ImageView) view.findViewById(R.id.personal_info_gird_3);
                ImageView imageView8 = (ImageView) view.findViewById(R.id.personal_info_gird_4);
                // Four images all share params4, each half the width and a third of it tall.
                imageView5.setLayoutParams(params4);
                imageView6.setLayoutParams(params4);
                imageView7.setLayoutParams(params4);
                imageView8.setLayoutParams(params4);
                imageView5.setOnClickListener(this);
                imageView6.setOnClickListener(this);
                imageView7.setOnClickListener(this);
                imageView8.setOnClickListener(this);
                ImageLoaderUtil.displayImageByGlide(Glide.with(activity),
                        OSSURL.transferURL(getItem(0), "@400w_200h_1e_1c_90q_1o_0l_1pr_1wh.jpg"), imageView5, ImageLoaderUtil.Type.CUSTOM);
                ImageLoaderUtil.displayImageByGlide(Glide.with(activity),
                        OSSURL.transferURL(getItem(1), "@400w_200h_1e_1c_90q_1o_0l_1pr_1wh.jpg"), imageView6, ImageLoaderUtil.Type.CUSTOM);
                ImageLoaderUtil.displayImageByGlide(Glide.with(activity),
                        OSSURL.transferURL(getItem(2), "@400w_200h_1e_1c_90q_1o_0l_1pr_1wh.jpg"), imageView7, ImageLoaderUtil.Type.CUSTOM);
                ImageLoaderUtil.displayImageByGlide(Glide.with(activity),
                        OSSURL.transferURL(getItem(3), "@400w_200h_1e_1c_90q_1o_0l_1pr_1wh.jpg"), imageView8, ImageLoaderUtil.Type.CUSTOM);
                break;
            default:
                // Five or more images: only items 0 to 4 are shown; the second tile is two-thirds
                // wide and the other four are a third-width square.
                view = LayoutInflater.from(activity).inflate(R.layout.adapter_personal_info_grid_5, parent, false);
                ImageView imageView9 = (ImageView) view.findViewById(R.id.personal_info_gird_1);
                ImageView imageView10 = (ImageView) view.findViewById(R.id.personal_info_gird_2);
                ImageView imageView11 = (ImageView) view.findViewById(R.id.personal_info_gird_3);
                ImageView imageView12 = (ImageView) view.findViewById(R.id.personal_info_gird_4);
                ImageView imageView13 = (ImageView) view.findViewById(R.id.personal_info_gird_5);
                imageView9.setLayoutParams(params3);
                imageView10.setLayoutParams(params5);
                imageView11.setLayoutParams(params3);
                imageView12.setLayoutParams(params3);
                imageView13.setLayoutParams(params3);
                imageView9.setOnClickListener(this);
                imageView10.setOnClickListener(this);
                imageView11.setOnClickListener(this);
                imageView12.setOnClickListener(this);
                imageView13.setOnClickListener(this);
                ImageLoaderUtil.displayImageByGlide(Glide.with(activity),
                        OSSURL.transferURL(getItem(0), "@200w_200h_1e_1c_90q_1o_0l_1pr_1wh.jpg"), imageView9, ImageLoaderUtil.Type.CUSTOM);
                ImageLoaderUtil.displayImageByGlide(Glide.with(activity),
                        OSSURL.transferURL(getItem(1), "@400w_200h_1e_1c_90q_1o_0l_1pr_1wh.jpg"), imageView10, ImageLoaderUtil.Type.CUSTOM);
                ImageLoaderUtil.displayImageByGlide(Glide.with(activity),
                        OSSURL.transferURL(getItem(2), "@200w_200h_1e_1c_90q_1o_0l_1pr_1wh.jpg"), imageView11, ImageLoaderUtil.Type.CUSTOM);
                ImageLoaderUtil.displayImageByGlide(Glide.with(activity),
                        OSSURL.transferURL(getItem(3), "@200w_200h_1e_1c_90q_1o_0l_1pr_1wh.jpg"), imageView12, ImageLoaderUtil.Type.CUSTOM);
                ImageLoaderUtil.displayImageByGlide(Glide.with(activity),
                        OSSURL.transferURL(getItem(4), "@200w_200h_1e_1c_90q_1o_0l_1pr_1wh.jpg"), imageView13, ImageLoaderUtil.Type.CUSTOM);
                break;
        }

        return view;
    }

    @Override
    public synchronized int getCount() {
        // One cell whenever any image is present, since the whole wall is drawn by a single
        // getView call.
        return imageInfos.size() > 0 ? 1 : 0;
    }

    @Override
    public String getItem(int position) {
        // Returns the URL at that index, or null past the end; getView calls it with image
        // indexes, not adapter positions.
        return position < imageInfos.size() ? imageInfos.get(position).getImgUrl() : null;
    }

    @Override
    public long getItemId(int position) {
        // There is only one cell, so a constant id is enough.
        return 0;
    }

    @Override
    public void onClick(View v) {
        // Index of the tapped tile within imageInfos; an id outside the five tile ids leaves it at
        // 0.
        int position = 0;
        switch (v.getId()) {
            case R.id.personal_info_gird_1:
                position = 0;
                break;
            case R.id.personal_info_gird_2:
                position = 1;
                break;
            case R.id.personal_info_gird_3:
                position = 2;
                break;
            case R.id.personal_info_gird_4:
                position = 3;
                break;
            case R.id.personal_info_gird_5:
                position = 4;
                break;
        }
        //参数依次为点击图片索引，动画开始时图片的坐标和宽高
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Receives the full image list rather than only the visible tiles, together with totalNum.
        ImagePresentFragment imagePresentFragment =
                ImagePresentFragment.newInstance(imageInfos, position, totalNum, location, v.getWidth(), v.getHeight());
        // The hosting Activity must implement ImagePresentation or this cast throws
        // ClassCastException.
        ImagePresentation imagePresentation = (ImagePresentation) activity;
        imagePresentation.openGalleryPresentation(imagePresentFragment);
    }

    /**
     * Appends one ImageInfo per URL without clearing or notifying, so calling it twice with the
     * same list duplicates every image and a refresh is left to the caller; a null list throws
     * when iterated.
     */
    public void setListObj(ArrayList<String> listObj) {
        for (String url : listObj) {
            this.imageInfos.add(new ImageInfo(url));
        }
    }
}
