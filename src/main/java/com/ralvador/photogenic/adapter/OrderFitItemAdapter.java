/*
 * Shows each FitItemInfo of an order as a name plus an image, with order_bg as the placeholder
 * while the URL built by OSSURL.transferURL loads.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;

import com.example.tdrjsdk.info.AdapterHolder;
import com.example.tdrjsdk.util.BaseAdapter;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.FitItemInfo;
import com.ralvador.photogenic.oss.OSSURL;

public class OrderFitItemAdapter extends BaseAdapter<FitItemInfo> {

    public OrderFitItemAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_order_detail_fit_item;
    }

    @Override
    protected void initView(AdapterHolder holderView, FitItemInfo item, int position) {
        if (holderView != null) {
            holderView.setText(R.id.order_detail_list_item_name, item.getName());
            // The style argument is null here, so no size suffix is requested, unlike the sized
            // thumbnails in the other adapters.
            this.displayImage(R.drawable.order_bg, R.drawable.order_bg, OSSURL.transferURL(item.getImageUrl(), null), holderView.getImageView(R.id.order_detail_item_image));
        }
    }
}
