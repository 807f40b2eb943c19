/*
 * Binds DaoJuInfo props into rows with an image, a fit remark, and a style-and-price block. That
 * block is hidden when the item has no style.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.example.tdrjsdk.info.AdapterHolder;
import com.example.tdrjsdk.util.BaseAdapter;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.DaoJuInfo;

public class DaoJuAdapter extends BaseAdapter<DaoJuInfo> {

	public DaoJuAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.adapter_daoju;
	}

	@Override
	protected void initView(AdapterHolder holderView, DaoJuInfo item, int position) {
		if(item!=null){
			ImageView image = (ImageView) holderView.getView(R.id.daoju_image);
			setHttpImage(item.imageUrl,image,position,null);
			holderView.setText(R.id.instroduction,item.fitRemark);
			//如果没有尺寸和价格，则隐藏尺寸和价格
			if(item.style==null){
				holderView.setVisibility(R.id.style_layout, View.GONE);
			}else{
				// An empty style string skips setting the style text but still shows the price;
				// commas become spaces, e.g. "S,M,L" shows "S M L".
				if(!item.style.equals("")){
					holderView.setText(R.id.style,item.style.replace(",", " "));
				}
				// Integer division by 100, so "2550" shows ￥25; price must parse as an integer
				// whenever style is non-null.
				holderView.setText(R.id.price,"￥"+(Integer.parseInt(item.price)/100));
				holderView.setVisibility(R.id.style_layout, View.VISIBLE);
			}
		}
	}

}
