/*
 * Lets the user pick a shooting spot in the city saved in shared preferences, with districts in a
 * horizontal strip and the spots of the selected district in a list. initViews calls
 * doGetLocations (type 1). Its response keeps the open districts, marks the first of them as
 * selected and calls doGetJingdians (type 2, optionally filtered by photographerId). That second
 * response groups spots by district into jingdianList, drops districts that have no spots and
 * binds both views. Tapping sure_btn either returns the spot to the caller with result 201 or
 * moves on to YuYueSheYingShiActivity with reserveOrderInfo, depending on fromHomeActivity.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.example.tdrjsdk.activity.BaseActivity;
import com.example.tdrjsdk.sharedpreferences.MySharedPreferencesUtil;
import com.example.tdrjsdk.util.BaseAdapter;
import com.google.gson.Gson;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.JingDianAdapter;
import com.ralvador.photogenic.adapter.LocationAdapter;
import com.ralvador.photogenic.info.CityInfo;
import com.ralvador.photogenic.info.ImageInfo;
import com.ralvador.photogenic.info.JingDianInfo;
import com.ralvador.photogenic.info.LocationAndJingDianInfo;
import com.ralvador.photogenic.info.LocationInfo;
import com.ralvador.photogenic.info.ReserveOrderInfo;
import com.ralvador.photogenic.view.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍摄景点选择
 */

public class PaiSheJingDianSelectActivity extends BaseActivity {
	LocationAdapter adapter;
	MyHorizontalScrollView scrollView;
	ListView listview;
	JingDianAdapter jingdianAdapter;
	/**
	 * These request codes tell the two responses to the same URL apart in onAfterHttpRequest.
	 */
	int R_HTTP_LOCATIONS = 1,R_HTTP_JINGDIANS=2;
	/**
	 * Set by the first open district in the locations response and never reset, so only that
	 * district becomes the initial selection and areaCode.
	 */
	boolean flag=false;
	String JingdianName;
	/**
	 * An empty value means return-result mode; any other value continues the booking flow.
	 */
	String fromHomeActivity;
	ReserveOrderInfo reserveOrderInfo;
	String areaCode="",photographerId;
	String[] imgUrls;
	/**
	 * Maps a district areaCode to its spots; the spots response appends to existing entries and
	 * never clears the map.
	 */
	Map<String,ArrayList<JingDianInfo>> jingdianList=new HashMap<String, ArrayList<JingDianInfo>>();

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
		return R.layout.activity_paishe_jingdian;
	}

	@Override
	public void initViews() {
		reserveOrderInfo = (ReserveOrderInfo) getIntent().getSerializableExtra("reserveOrderInfo");
		fromHomeActivity = getData("fromHomeActivity",
				"");
		// photographerId stays null without extras, and doGetJingdians then leaves it out of the
		// request.
		if (getIntent().getExtras()!=null) {
			photographerId=getIntent().getExtras().getString("photographerId");
		}
		adapter = new LocationAdapter(this);
		scrollView = (MyHorizontalScrollView) findViewById(R.id.my_scrollview);
		doGetLocations();

		adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(BaseAdapter<?> mAdapter, View itemView,
					View clickView, int position) {
				int id = clickView.getId();
				switch (id) {
				case R.id.layout:
					// Scrolls so the tapped district sits two sub-view widths from the left edge;
					// for example, position 5 scrolls to 3 widths, and positions 0 and 1 give a
					// negative x.
					scrollView.scrollTo(scrollView.getSubViewWidth()
							* (position - 2), 0);
					// Keeps a single selection: every other district is cleared, and the list
					// switches to the tapped district's spots from jingdianList.
					for (int i = 0; i < mAdapter.getCount(); i++) {
						LocationInfo infos = (LocationInfo) mAdapter.getItem(i);
						if (i != position) {
							infos.isSelected = false;
						} else {
							infos.isSelected = true;
							jingdianAdapter.setListObj(jingdianList.get(infos.areaCode));
							jingdianAdapter.notifyDataSetChanged();
						}
					}
					scrollView.initFirstScreenView();
					break;
				default:
					break;
				}
			}
		});

		listview = (ListView) findViewById(R.id.listview);
		jingdianAdapter = new JingDianAdapter(this);
		listview.setAdapter(jingdianAdapter);
		jingdianAdapter.setParentView(listview);
		jingdianAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(BaseAdapter<?> mAdapter, View itemView,
					View clickView, int position) {

				if (clickView.getId() == R.id.sure_btn) {
					Bundle bundle = new Bundle();
					JingDianInfo info=(JingDianInfo) mAdapter.getItem(position);
					// With fromHomeActivity empty, the spot goes back through the activity's own
					// intent with result 201 under "jingdian" and "JingdianId".
					if (fromHomeActivity.equals("")) {
						JingdianName=info.name;
						String JingdianId=info.placeId;
						Intent intent = getIntent();
						bundle.putString("jingdian", JingdianName);
						bundle.putString("JingdianId", JingdianId);
						intent.putExtras(bundle);
						setResult(201, intent);
						PaiSheJingDianSelectActivity.this.finish();
					} else {
						bundle.putString("cityCode", new MySharedPreferencesUtil(
								PaiSheJingDianSelectActivity.this).getObject(
										"city", CityInfo.class).areaCode);
						bundle.putString("shootingplaceId",info.placeId);
						// reserveOrderInfo comes from the starting intent and must be present in
						// this mode, because the chosen spot is written into it before it is
						// passed on.
						reserveOrderInfo.setShootingPlaceId(info.placeId);
						reserveOrderInfo.setShootingPlaceName(info.name);
						bundle.putSerializable("reserveOrderInfo", reserveOrderInfo);
						goActivity(YuYueSheYingShiActivity.class, bundle);
					}
				} else if (clickView.getId() == R.id.jingdian_bg) {
					JingDianInfo info=(JingDianInfo) mAdapter.getItem(position);
					ArrayList<ImageInfo> imageInfoList=new ArrayList<ImageInfo>();
					// Each picture of the spot is wrapped in an ImageInfo so GalleryActivity gets
					// the list it reads under "list".
					for (int i = 0; i < info.picList.size(); i++) {
						imageInfoList.add(new ImageInfo(info.picList.get(i)));
					}
					Intent intent = new Intent(PaiSheJingDianSelectActivity.this, GalleryActivity.class);
					intent.putExtra("list", imageInfoList);
					startActivity(intent);
				}
			}
		});
	}

	public void doGetLocations() {
		String Url = getResources().getString(R.string.base_url)
				+ "area/cityInfo";
		MySharedPreferencesUtil mySharedPreferencesUtil = new MySharedPreferencesUtil(
				this);
		CityInfo cityInfo = mySharedPreferencesUtil.getObject("city",
				CityInfo.class);
		JSONObject json = new JSONObject();
		// Without a saved city no request is sent, and both the strip and the list stay empty.
		if (cityInfo != null) {
			try {
				json.put("cityCode", cityInfo.areaCode);
				json.put("type",1);
				getHttpJSON01(Url, R_HTTP_LOCATIONS, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void doGetJingdians(int position) {
		String Url = getResources().getString(R.string.base_url)
				+ "area/cityInfo";
		JSONObject json = new JSONObject();
		CityInfo cityInfo = new MySharedPreferencesUtil(
				PaiSheJingDianSelectActivity.this).getObject("city", CityInfo.class);
		try {
			// Unlike doGetLocations, this assumes a city is saved; it is only called after the
			// locations response, which needed that city.
			json.put("cityCode", cityInfo.areaCode); 
			json.put("type",2);
			if (photographerId!=null&&!photographerId.equalsIgnoreCase("")) {
				json.put("photographerId", photographerId);
			}
			getHttpJSON01(Url, R_HTTP_JINGDIANS, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAfterHttpRequest(int requestCode, Object resultInfo) {
		if (requestCode == R_HTTP_LOCATIONS) {
			if (resultInfo != null) {

				JSONObject json = (JSONObject) resultInfo;
				String state = json.optString("state");
				String msg = json.optString("msg");
				if (state.equals("1")) {
					LocationAndJingDianInfo infoList = new Gson().fromJson(json+"", LocationAndJingDianInfo.class);
					// The response must hold at least one district; entry 0 is marked selected
					// even if it is closed, and closed districts are left out of the list below.
					infoList.districtList.get(0).isSelected = true;
					ArrayList<LocationInfo> arrayList=new ArrayList<LocationInfo>();
					for (int i = 0; i < infoList.districtList.size(); i++) {
						// Only districts with isOpen "1" are shown.
						if (infoList.districtList.get(i).isOpen.equals("1")) {
							if (!flag) {
								flag = true;
								infoList.districtList.get(i).isSelected = true;
								areaCode=infoList.districtList.get(i).areaCode;
							}
							arrayList.add(infoList.districtList.get(i));
						}
					}
					adapter.setListObj(arrayList);
					doGetJingdians(0);
				} else {
					toast(msg);
				}
			}
		} else if (requestCode == R_HTTP_JINGDIANS) {
			if (resultInfo!=null) {
				JSONObject json = (JSONObject) resultInfo;
				String state = json.optString("state");
				String msg = json.optString("msg");
				if (state.equals("1")) {
					LocationAndJingDianInfo infoList = new Gson().fromJson(json+"",LocationAndJingDianInfo.class);
					// Spots are grouped by region_code; for example, spots with codes A, B, A give
					// A→[first, third] and B→[second].
					for (int j = 0; j < infoList.placeList.size(); j++) {
						String code=infoList.placeList.get(j).region_code;
						ArrayList<JingDianInfo> list=new ArrayList<JingDianInfo>();
						if (!jingdianList.containsKey(code)) {
							list.add(infoList.placeList.get(j));
							jingdianList.put(code,list);
						} else {
							ArrayList<JingDianInfo> list1=jingdianList.get(code);
							list1.add(infoList.placeList.get(j));
							jingdianList.put(code,list1);
						}
					}
					ArrayList<LocationInfo> newList=new ArrayList<LocationInfo>();
					// Districts without any spot are removed, so every district in the strip has a
					// list to show.
					for (int i = 0; i < adapter.getCount(); i++) {
						LocationInfo locationinfo=adapter.getItem(i);
						if (jingdianList.containsKey(locationinfo.areaCode)) {
							newList.add(locationinfo);
						}
					}
					adapter.setListObj(newList);
					// The strip gets its adapter only here, after both responses have arrived and
					// the districts are filtered.
					scrollView.setAdapters(adapter);
					adapter.notifyDataSetChanged();
					// The list starts on the district chosen as areaCode from the locations
					// response.
					jingdianAdapter.setListObj(jingdianList.get(areaCode));
					jingdianAdapter.notifyDataSetChanged();
				} else {
					toast(msg);
				}
			}
		}
	}
}
