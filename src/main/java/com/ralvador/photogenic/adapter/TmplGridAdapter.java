/*
 * Lays out template thumbnails in a two-column grid of the adapter_tmpl_grid_item layout. The
 * constructor computes one cell size from the screen width. initView loads each item's thumbnail
 * URL, with order_bg as the placeholder, and applies that shared size to every cell.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.example.tdrjsdk.info.AdapterHolder;
import com.example.tdrjsdk.util.BaseAdapter;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.TmplInfo;

/**
 * 模板网格
 */

public class TmplGridAdapter extends BaseAdapter<TmplInfo> {

    AbsListView.LayoutParams params;
    Integer itemWith;
    public TmplGridAdapter(Context context) {
        super(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Cell width is the screen width minus 20, halved. Height is the width halved and then
        // times 3, in integer arithmetic. For example, 1080 gives 530 wide and 265*3 = 795 tall.
        itemWith = (wm.getDefaultDisplay().getWidth()-20)/2;
        params = new AbsListView.LayoutParams(itemWith, itemWith/2*3);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.adapter_tmpl_grid_item;
    }

    @Override
    protected void initView(AdapterHolder holderView, TmplInfo item, int position) {
        // item is not null-checked here, unlike the other adapters.
        ImageView imageView = holderView.getImageView(R.id.image);
        displayImage(R.drawable.order_bg,R.drawable.order_bg,item.getThumbnailUrl(),imageView);
        // The same LayoutParams object is set on every cell, so all cells share one size.
        holderView.getParentView().setLayoutParams(params);
    }
}
