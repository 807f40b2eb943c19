/*
 * Shows a grid of photo thumbnails from image path strings, loading each one through the base
 * adapter's displayImage with a size suffix added by OSSURL.transferURL.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;

import com.example.tdrjsdk.info.AdapterHolder;
import com.example.tdrjsdk.util.BaseAdapter;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.oss.OSSURL;

public class ImageGridAdapter extends BaseAdapter<String> {
    public ImageGridAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_image_grid_item;
    }

    @Override
    protected void initView(AdapterHolder holderView, String item, int position) {
        // A null or empty path leaves the cell as inflated and starts no load.
        if (item == null || item.equalsIgnoreCase("")) {
            return;
        }
        displayImage(R.drawable.gridview_bg, R.drawable.gridview_bg, OSSURL.transferURL(item, "@100w_100h_1e_1c_90q.jpg"), holderView.getImageView(R.id.photo_grid_item_image_view));
    }
}
