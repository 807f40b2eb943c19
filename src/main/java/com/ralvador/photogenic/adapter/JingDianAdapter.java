/*
 * Binds JingDianInfo cards: a background image, a style label and a name, with the image and the
 * confirm button both reporting taps to the same item click listener.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.example.tdrjsdk.info.AdapterHolder;
import com.example.tdrjsdk.util.BaseAdapter;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.JingDianInfo;

public class JingDianAdapter extends BaseAdapter<JingDianInfo> {

    public JingDianAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_jingdian;
    }

    @Override
    protected void initView(AdapterHolder holderView, JingDianInfo item, int position) {
        if (item != null) {

            ImageView bgImage = (ImageView) holderView.getView(R.id.jingdian_bg);
            // Only the first picture is shown, so picList must hold at least one entry or get(0)
            // throws.
            setHttpImage(item.picList.get(0), bgImage, position, null);
            // Both views forward the same row position to onItemClickListener.
            holderView.setViewClick(R.id.sure_btn, new AdapterClick(this, holderView.getParentView(), position, onItemClickListener));
            holderView.setViewClick(R.id.jingdian_bg, new AdapterClick(this, holderView.getParentView(), position, onItemClickListener));
            holderView.setText(R.id.style,item.placeStyle);
            holderView.setText(R.id.name,item.name);

        }
    }
}
