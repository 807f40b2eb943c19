/*
 * Shows the city saved under the "city" preference as the current location and lists the cities
 * fetched from the server. Picking a row saves that city twice: as an object under "city" and as
 * its name under "location". The page then closes with result code 101.
 */
package com.ralvador.photogenic.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.tdrjsdk.activity.BaseActivity;
import com.example.tdrjsdk.sharedpreferences.MySharedPreferencesUtil;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.CityChooseAdapter;
import com.ralvador.photogenic.info.CityInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityChooseActivity extends BaseActivity{

	CityChooseAdapter adapter;
	TextView locationText;
	
	/** 逻辑变量 */
	public int R_HTTP_CITYS = 1;
	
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
		return R.layout.activity_city_choose;
	}

	@Override
	public void initViews() {
		MySharedPreferencesUtil msharePreferenceUtil = new MySharedPreferencesUtil(
				CityChooseActivity.this);
		CityInfo info = msharePreferenceUtil.getObject("city", CityInfo.class);
		
		locationText =((TextView)getView(R.id.location));
		// The saved name replaces the label's text only when it is present and not empty.
		if(info!=null&&info.areaName!=null&&!info.areaName.equals(""))
			locationText.setText(info.areaName);
		
		
		ListView listview=(ListView)findViewById(R.id.list_view);
		
		adapter=new CityChooseAdapter(this);
		listview.setAdapter(adapter);
		
		doGetCitys();
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CityInfo info=adapter.getItem(position);
				// replace drops every 市 character in the name, not just a trailing one.
				new MySharedPreferencesUtil(CityChooseActivity.this).setString("location",info.areaName.replace("市", ""));
				new MySharedPreferencesUtil(CityChooseActivity.this).setObject("city", info);
				// No intent data is attached. The choice reaches the caller only through the
				// preferences written above.
				setResult(101);
				finish();			
			}			
		});
		
	}
	
	public void doGetCitys(){
		String Url=getResources().getString(R.string.base_url)+"area/cityOnServe";
		HttpRequest(true, Url, null, R_HTTP_CITYS);
	}

	@Override
	public void onAfterHttpRequest(int requestCode, Object result) {
		if(requestCode==R_HTTP_CITYS){
			if(result!=null){
				JSONObject json=(JSONObject) result;
				String state=json.optString("state");
				String msg=json.optString("msg");
				if(state.equals("1")){
					JSONArray array=json.optJSONArray("areaList");
					// An empty list leaves the adapter's previous contents in place.
					if(array.length()>0){
						ArrayList<CityInfo> arrayList=new ArrayList<CityInfo>();
						for(int i=0; i<array.length(); i++){
							try {
								// The response variable is reused for each entry. An entry that
								// fails to parse is skipped, and the rest are still added.
								json=array.getJSONObject(i);
								CityInfo info=new CityInfo(json);
								arrayList.add(info);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						adapter.setListObj(arrayList);
						adapter.notifyDataSetChanged();
					}
				}else{
					toast(msg);
				}
			}else{
				toast("网络异常！");
			}
		}
	}
}
