/*
 * Shows merchant images as a four-column grid of square thumbnails. The cell size is worked out
 * once from the screen width in the constructor, and one shared layout params object applies it to
 * every cell. Each bind loads the item's attachment through OSSURL with a fixed suffix and Glide.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.ImageListInfo;
import com.ralvador.photogenic.oss.OSSURL;
import com.ralvador.photogenic.utils.BaseAdapter;
import com.ralvador.photogenic.utils.DensityUtil;
import com.ralvador.photogenic.utils.ImageLoaderUtil;

public class MerchantImgGridAdapter extends BaseAdapter<ImageListInfo> {
    /**
     * One square params instance, shared by every cell, with width and height both equal to
     * itemWith.
     */
    AbsListView.LayoutParams params;
    LayoutInflater mInflater;
    Integer itemWith;

    public MerchantImgGridAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int WindowsWith = dm.widthPixels;
        // Width minus 50 dp of spacing, split four ways with integer division. For example, a 1080
        // px screen where dip2px gives 150 yields (1080 - 150) / 4 = 232 px per cell.
        itemWith = (WindowsWith - DensityUtil.dip2px(context, 50.0F)) / 4;
        params = new AbsListView.LayoutParams(itemWith, itemWith);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = mInflater.inflate(R.layout.adapter_common_img_grid_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // getItem(position) is used without a null check, so every position must hold a non-null
        // item.
        ImageLoaderUtil.displayImageByGlide(Glide.with(context),
                OSSURL.transferURL(getItem(position).getAttachUrl(), "@200w_200h_1e_1c_90q_1o_0l_1pr_1wh.jpg"), viewHolder.imageView, ImageLoaderUtil.Type.CUSTOM);
        // Params are applied on every bind so both new and recycled cells keep the square size,
        // whatever the inflated layout set.
        viewHolder.itemView.setLayoutParams(params);
        return convertView;
    }

    private class ViewHolder {
        View itemView;
        ImageView imageView;

        public ViewHolder(View root) {
            imageView = (ImageView) root.findViewById(R.id.image);
            this.itemView = root;
        }
    }
}
