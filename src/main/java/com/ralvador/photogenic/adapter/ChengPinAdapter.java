/*
 * Binds ChengPinInfo items into selectable rows showing the first picture, a description, a price
 * and a quantity. Taps on the minus, plus and picture views go to the adapter's shared item click
 * listener.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.example.tdrjsdk.info.AdapterHolder;
import com.example.tdrjsdk.util.BaseAdapter;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.ChengPinInfo;

public class ChengPinAdapter extends BaseAdapter<ChengPinInfo> {

	public ChengPinAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.adapter_chengpin_select;
	}

	@Override
	protected void initView(AdapterHolder holderView, ChengPinInfo item, int position) {
		if(item!=null){
			// Only the first URL of picList is shown; an empty list leaves the image view unset.
			if(item.picList.size()>0){
				ImageView chengpinImage = (ImageView) holderView.getView(R.id.chengpin_image);
				setHttpImage(item.picList.get(0),chengpinImage , position, null);
			}
			holderView.setText(R.id.content,item.description);
			// price is parsed as an integer string and divided by 100 with integer division, so
			// "1999" shows ￥19; a non-numeric or null price makes parseInt throw.
			holderView.setText(R.id.price,"￥"+(Integer.parseInt(item.price)/100));
			holderView.setText(R.id.num,""+(item.num));
			// All three clickable views report to the same onItemClickListener, each through an
			// AdapterClick built with this row's parent view and position.
			holderView.setViewClick(R.id.sub, new BaseAdapter.AdapterClick(this, holderView.getParentView(), position, onItemClickListener));
			holderView.setViewClick(R.id.add, new BaseAdapter.AdapterClick(this, holderView.getParentView(), position, onItemClickListener));
			holderView.setViewClick(R.id.chengpin_image, new BaseAdapter.AdapterClick(this, holderView.getParentView(), position, onItemClickListener));
		}
	}

}
