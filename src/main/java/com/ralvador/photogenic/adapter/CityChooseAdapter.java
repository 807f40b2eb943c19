/*
 * Shows each CityInfo's area name in an adapter_city_choose row, through MyBaseAdapter's
 * setLatoutId and initViews hooks rather than the getLayoutId and initView pair the sibling
 * adapters override.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;

import com.example.tdrjsdk.util.AdapterHolder;
import com.example.tdrjsdk.util.MyBaseAdapter;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.CityInfo;

public class CityChooseAdapter extends MyBaseAdapter<CityInfo> {

	public CityChooseAdapter(Context context) {
		super(context);
	}

	@Override
	public int setLatoutId() {
		return R.layout.adapter_city_choose;
	}

	@Override
	public void initViews(AdapterHolder holder, CityInfo item, int position) {
		if(item!=null){
			holder.setText(R.id.city_name, item.areaName);
		}
	}
	


}
