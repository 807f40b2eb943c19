/*
 * Fills each adapter_address_list row with an AddressInfo's name, telephone and address text.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;

import com.example.tdrjsdk.info.AdapterHolder;
import com.example.tdrjsdk.util.BaseAdapter;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.AddressInfo;

public class AddressListAdapter extends BaseAdapter<AddressInfo> {

	public AddressListAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.adapter_address_list;
	}

	@Override
	protected void initView(AdapterHolder holderView, AddressInfo item, int position) {
		// The public fields are read directly, not through getters, and each is copied into the
		// TextView with the matching id; a null item writes nothing.
		if(item!=null){
			holderView.setText(R.id.name, item.realName);
			holderView.setText(R.id.tel, item.telephone);
			holderView.setText(R.id.addressdetail, item.address);
		}
	}

}
