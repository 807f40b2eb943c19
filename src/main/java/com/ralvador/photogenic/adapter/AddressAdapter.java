/*
 * Binds AreaInfo entries into adapter_address rows. The row is shaded and the area name recolored
 * when the entry reports itself selected.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;

import com.example.tdrjsdk.info.AdapterHolder;
import com.example.tdrjsdk.util.BaseAdapter;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.AreaInfo;

public class AddressAdapter extends BaseAdapter<AreaInfo> {

	public AddressAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.adapter_address;
	}

	@Override
	protected void initView(AdapterHolder holderView, AreaInfo item, int position) {
		if(item!=null){
			// Both branches set both colors, so a reused row never keeps the highlight of the
			// entry it showed before.
			if(item.isSelect()){
				holderView.setBackgroundColor(R.id.address_choose_item, 0xFFeeeeee);
				holderView.setTextColor(R.id.address, 0xFF3bc4f8);
			}else{
				holderView.setBackgroundColor(R.id.address_choose_item, 0xFFffffff);
				holderView.setTextColor(R.id.address, 0xFF5d5d5d);
			}
			holderView.setText(R.id.address, item.getAreaName());
		}
	}
	


}
