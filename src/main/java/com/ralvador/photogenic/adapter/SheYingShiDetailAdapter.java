/*
 * Shows image thumbnails in cells of the adapter_sheyingshi_detail layout. Each ImageInfo URL goes
 * through OSSURL.transferURL with a fixed suffix before displayImage loads it, using gridview_bg
 * as the placeholder.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.example.tdrjsdk.info.AdapterHolder;
import com.example.tdrjsdk.util.BaseAdapter;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.ImageInfo;
import com.ralvador.photogenic.oss.OSSURL;

public class SheYingShiDetailAdapter extends BaseAdapter<ImageInfo> {
    Context context;

    public SheYingShiDetailAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_sheyingshi_detail;
    }

    @Override
    protected void initView(AdapterHolder holderView, ImageInfo item, int position) {
        if (item!=null) {
            ImageView image = holderView.getView(R.id.img);
            // Only positions 0 through 8, which is nine cells, get an image loaded. Later
            // positions leave the ImageView as it was.
            if(position<=8) {
                displayImage(R.drawable.gridview_bg, R.drawable.gridview_bg, OSSURL.transferURL(item.imgUrl, "@200w_200h_1e_1c_90q.jpg"), image);
            }
        }
    }

}
