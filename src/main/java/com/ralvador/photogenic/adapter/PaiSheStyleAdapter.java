/*
 * Lists StyleInfo entries by typename and frames the selected entry with left and right marker
 * images.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;
import android.view.View;

import com.example.tdrjsdk.info.AdapterHolder;
import com.example.tdrjsdk.util.BaseAdapter;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.StyleInfo;

public class PaiSheStyleAdapter extends BaseAdapter<StyleInfo> {

    public PaiSheStyleAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_style;
    }

    @Override
    protected void initView(AdapterHolder holderView, StyleInfo itemstyle, int position) {
        if (itemstyle != null) {
            // Both branches set both markers, so recycled rows drop stale selection marks, and
            // INVISIBLE keeps the markers' space so the name does not move when the selection
            // changes.
            if (itemstyle.isSelect) {
                holderView.setVisibility(R.id.img_left, View.VISIBLE);
                holderView.setVisibility(R.id.img_right, View.VISIBLE);
            } else {
                holderView.setVisibility(R.id.img_left, View.INVISIBLE);
                holderView.setVisibility(R.id.img_right, View.INVISIBLE);
            }
            holderView.setText(R.id.name, itemstyle.typename);

        }
    }

}
