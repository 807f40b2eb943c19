/*
 * Lists LocationInfo areas by name, each row acting as one click target, and marks the row whose
 * isSelected flag is set with a visible cursor and a highlight colour.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;
import android.view.View;

import com.example.tdrjsdk.info.AdapterHolder;
import com.example.tdrjsdk.util.BaseAdapter;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.LocationInfo;

public class LocationAdapter extends BaseAdapter<LocationInfo> {

    public LocationAdapter(Context context) {
        super(context);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.adapter_location_laout;
    }

    @Override
    protected void initView(AdapterHolder holderView, LocationInfo item, int position) {
        if (item != null) {
            holderView.setText(R.id.name, item.areaName);
            holderView.setViewClick(R.id.layout,new AdapterClick(this, holderView.getParentView(), position,onItemClickListener));

            // Both branches reset the cursor and the colour, so a recycled row does not keep a
            // previous item's highlight; INVISIBLE rather than GONE keeps the name from shifting
            // when the cursor hides.
            if (item.isSelected) {
                holderView.setVisibility(R.id.finish_cursor, View.VISIBLE);
                holderView.setTextColor(R.id.name, "#5bd0fb");
            } else {
                holderView.setVisibility(R.id.finish_cursor, View.INVISIBLE);
                holderView.setTextColor(R.id.name, "#000000");
            }

        }
    }

}
