/*
 * Binds FuZhuangDaoJuInfo items into rows with the first picture, content, style and price. Taps
 * on the sure view go to the shared item click listener with the row position.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.example.tdrjsdk.info.AdapterHolder;
import com.example.tdrjsdk.util.BaseAdapter;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.FuZhuangDaoJuInfo;

public class FuZhuangDaoJuAdapter extends BaseAdapter<FuZhuangDaoJuInfo> {

	public FuZhuangDaoJuAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.adapter_fuzhuang_daoju;
	}

	@Override
	protected void initView(AdapterHolder holderView, FuZhuangDaoJuInfo item, int position) {
		if(item!=null){
			ImageView image = (ImageView) holderView.getView(R.id.daoju_image);
			// Only the first picture is used; an empty picList leaves the image view untouched.
			if(item.picList.size()>0){
				setHttpImage(item.picList.get(0),image,position,null);
			}
			holderView.setText(R.id.instroduction,item.content);
			holderView.setText(R.id.style, item.style);
			// The price string is parsed and divided by 100 with integer division, so "1999" shows
			// ￥19; a non-numeric price makes parseInt throw.
			holderView.setText(R.id.price,"￥"+(Integer.parseInt(item.price)/100));
			holderView.setViewClick(R.id.sure, new BaseAdapter.AdapterClick(this, holderView.getParentView(), position, onItemClickListener));
		}
	}

}
