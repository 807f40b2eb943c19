/*
 * Loads the "artStyle" group from general/dims, shows the styles in a list with the first one
 * pre-selected, and on a tap returns the chosen style's name and typecode to the caller with
 * result 401 and finishes.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.tdrjsdk.activity.BaseActivity;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.PaiSheStyleAdapter;
import com.ralvador.photogenic.info.StyleInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍摄风格选择
 */

public class PaiSheStyleActivity extends BaseActivity {
	PaiSheStyleAdapter adapter;
	int R_HTTP_STYLES=1;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public int setContentViewId() {
		return R.layout.activity_paishe_style;
	}

	@Override
	public void initViews() {
		
		adapter=new PaiSheStyleAdapter(this);
		ListView listview=(ListView) findViewById(R.id.listview);
		listview.setAdapter(adapter);
		doGetStyles();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks only the tapped style as selected before returning, though the activity
				// finishes right after.
				StyleInfo styleInfo=adapter.getItem(position);
				styleInfo.isSelect=true;
				int count=adapter.getCount();
				for (int i = 0; i < count; i++) {
					if (i!=position) {
						adapter.getItem(i).isSelect=false;
					}
				}
				adapter.notifyDataSetChanged();
				Intent intent=getIntent();
				Bundle bundle=new Bundle();
				bundle.putString("style",styleInfo.typename);
				bundle.putString("typecode",styleInfo.typecode);
				intent.putExtras(bundle);
				// The caller gets result 401 with "style" and "typecode".
				setResult(401, intent);
				PaiSheStyleActivity.this.finish();
			}
		});
		
	}

	public void doGetStyles() {
		String Url = getResources().getString(R.string.base_url)
				+ "general/dims";
		JSONObject json = new JSONObject();
		try {
			json.put("typegroup", "artStyle");
			getHttpJSON01(Url, R_HTTP_STYLES, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAfterHttpRequest(int requestCode, Object resultInfo) {
		if (requestCode==R_HTTP_STYLES) {
			if (resultInfo!=null) {
				JSONObject json=(JSONObject) resultInfo;
				String state=json.optString("state");
				String msg=json.optString("msg");
				if (state.equals("1")) {
					JSONArray jArray=json.optJSONArray("typeList");
					// typeList must be present in a successful response; an empty array leaves the
					// list unchanged.
					if (jArray.length()>0) {
						ArrayList<StyleInfo> list=new ArrayList<StyleInfo>();
						for (int i = 0; i < jArray.length(); i++) {
							try {
								// A style that fails to parse is printed and skipped; if it is the
								// first one, no style is pre-selected.
								json=jArray.getJSONObject(i);
								StyleInfo info = new StyleInfo(json);
								if (i==0) {
									info.isSelect=true;
								}
								list.add(info);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						adapter.setListObj(list);
						adapter.notifyDataSetChanged();
					}
				} else {
					toast(msg);
				}
			} else {
				// A null result is reported as a network error here.
				toast("网络异常！");
			}
		}
	}
}
