/*
 * Shows one photographer's profile from values read with getData, then asks the server's
 * photographer/homeInfo endpoint for details using photographerId. The response fills an image
 * grid with at most nine URLs. It also fills a theme list with one row per distinct theme type,
 * keyed into a map that is also published as ThemeInfos.map. A row's price buttons store a choice
 * in clickId. Its booking button looks up the ThemeInfo at clickId-1 for that type and opens
 * OrderInfoActivity with reserveOrderInfo and the chosen ids. Tapping a grid image opens
 * GalleryActivity at that position.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.tdrjsdk.activity.BaseActivity;
import com.example.tdrjsdk.sharedpreferences.MySharedPreferencesUtil;
import com.example.tdrjsdk.util.BaseAdapter;
import com.example.tdrjsdk.view.CircularImage;
import com.google.gson.Gson;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.SheYingShiDetailAdapter;
import com.ralvador.photogenic.adapter.ThemeAdapter;
import com.ralvador.photogenic.info.CityInfo;
import com.ralvador.photogenic.info.ImageInfo;
import com.ralvador.photogenic.info.ReserveOrderInfo;
import com.ralvador.photogenic.info.ThemeInfo;
import com.ralvador.photogenic.info.ThemeInfos;
import com.ralvador.photogenic.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SheYingShiDetailActivity extends BaseActivity{

	/**
	 * Request code passed to getHttpJSON01 and matched in onAfterHttpRequest.
	 */
	int R_HTTP_DETAIL = 1;
	
	CircularImage touxiangImg;
	TextView nameText,scoreText,typeText,styleText,commentText,introductionText,locatinText;
	ImageView sexImg,levelImg;
	MyGridView gridView;
	SheYingShiDetailAdapter adapter;
	String timePeriod,sex,touxiangUrl,photographerId,name,score,type,style,comment,introdution,jingdian;
	int experienceScore,level;
	
	ListView listview;
	ThemeAdapter themeadapter;
	/**
	 * Groups parsed ThemeInfo objects by their type. This same map object is assigned to the
	 * static ThemeInfos.map, which the booking click reads.
	 */
	Map<String, ArrayList<ThemeInfo>> map = new HashMap<String, ArrayList<ThemeInfo>>();
	/**
	 * One ThemeInfos row per distinct type, in the order the types first appear. The theme adapter
	 * gets this list.
	 */
	ArrayList<ThemeInfos> dataList = new ArrayList<ThemeInfos>();
	
	/**
	 * Read from the intent. The booking click sets its portraitId before forwarding it.
	 */
	ReserveOrderInfo reserveOrderInfo;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;	
		case R.id.comment_list_btn:
			Intent intent = new Intent(this , CommentListActivity.class);
			intent.putExtra("photographerId", photographerId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public int setContentViewId() {
		
		return R.layout.activity_sheyingshi_detail;
	}

	@Override
	public void initViews() {
		
		// Both default to "". They are forwarded to the order screen only when non-empty.
		timePeriod = getData("timePeriod", "");
		jingdian = getData("jingdian", "");
		
		name = getData("name", "");
		sex = getData("sex", "");
		touxiangUrl = getData("touxiangUrl", "");
		// Defaults of 1 select the level_1 drawable when neither value is supplied.
		experienceScore = getData("experienceScore", 1);
		level = getData("level", 1);
		photographerId = getData("photographerId", "");
		score = getData("score", "");
		type = getData("type", "");
		style = getData("style", "");
		comment = getData("comment","0");
		introdution = getData("introdution", "");
		
		reserveOrderInfo = (ReserveOrderInfo) getIntent().getSerializableExtra("reserveOrderInfo");
		
		touxiangImg = (CircularImage) findViewById(R.id.touxiangbg);
		nameText = (TextView) findViewById(R.id.name);
		sexImg = (ImageView) findViewById(R.id.sex);
		levelImg = (ImageView) findViewById(R.id.level);
		scoreText = (TextView) findViewById(R.id.score);
		typeText = (TextView) findViewById(R.id.type);
		styleText = (TextView) findViewById(R.id.style);
		commentText = (TextView) findViewById(R.id.pingjia);
		introductionText =  (TextView) findViewById(R.id.simple_introduction);
		locatinText =  (TextView) findViewById(R.id.location);
		
		introductionText.setText(introdution);
		
		// Reads the stored city under the key "city" and shows its areaName.
		CityInfo cityinfo = new MySharedPreferencesUtil(this).getObject("city",CityInfo.class);
		
		locatinText.setText(cityinfo.areaName);
		
		displayImageByImageLoader(R.drawable.touxiang_bg,R.drawable.touxiang_bg, touxiangUrl, touxiangImg);
		
		nameText.setText(name);
		
		// Only "1" selects the man icon; any other value, including "", shows women.
		if (sex.equals("1")) {
			sexImg.setImageDrawable(getResources().getDrawable(R.drawable.man));
		}else{
			sexImg.setImageDrawable(getResources().getDrawable(R.drawable.women));
		}
		
		// level picks the set of images (1 to 3) and experienceScore picks one within it (1 to 5).
		// For example, level 2 with experienceScore 3 shows level_23. Values outside these ranges
		// leave levelImg as the layout defines it.
		if (level == 1) {
			if (experienceScore == 1) {
				levelImg.setImageDrawable(getResources().getDrawable(R.drawable.level_1));
			}else if(experienceScore == 2){
				levelImg.setImageDrawable(getResources().getDrawable(R.drawable.level_2));
			}else if(experienceScore == 3){
				levelImg.setImageDrawable(getResources().getDrawable(R.drawable.level_3));
			}else if(experienceScore == 4){
				levelImg.setImageDrawable(getResources().getDrawable(R.drawable.level_4));
			}else if(experienceScore == 5){
				levelImg.setImageDrawable(getResources().getDrawable(R.drawable.level_5));
			}
		}else if(level == 2){
			if (experienceScore == 1) {
				levelImg.setImageDrawable(getResources().getDrawable(R.drawable.level_21));
			}else if(experienceScore == 2){
				levelImg.setImageDrawable(getResources().getDrawable(R.drawable.level_22));
			}else if(experienceScore == 3){
				levelImg.setImageDrawable(getResources().getDrawable(R.drawable.level_23));
			}else if(experienceScore == 4){
				levelImg.setImageDrawable(getResources().getDrawable(R.drawable.level_24));
			}else if(experienceScore == 5){
				levelImg.setImageDrawable(getResources().getDrawable(R.drawable.level_25));
			}
		}else if(level == 3){
			if (experienceScore == 1) {
				levelImg.setImageDrawable(getResources().getDrawable(R.drawable.level_31));
			}else if(experienceScore == 2){
				levelImg.setImageDrawable(getResources().getDrawable(R.drawable.level_32));
			}else if(experienceScore == 3){
				levelImg.setImageDrawable(getResources().getDrawable(R.drawable.level_33));
			}else if(experienceScore == 4){
				levelImg.setImageDrawable(getResources().getDrawable(R.drawable.level_34));
			}else if(experienceScore == 5){
				levelImg.setImageDrawable(getResources().getDrawable(R.drawable.level_35));
			}
		}
		
		scoreText.setText(score);
		// Comma-separated values are shown space-separated, for example "a,b" becomes "a b".
		typeText.setText(type.replace(",", " "));
		styleText.setText(style.replace(",", " "));
		commentText.setText("用户评价（"+comment+"）");
		
		
		gridView = (MyGridView)findViewById(R.id.grid_veiw);
		adapter = new SheYingShiDetailAdapter(this);
		gridView.setAdapter(adapter);
		adapter.setParentView(gridView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(SheYingShiDetailActivity.this, GalleryActivity.class);
				// Sends the grid adapter's current list and the tapped index, so the gallery opens
				// on the same image.
				intent.putExtra("list", adapter.getListObj());
				intent.putExtra("currentItem",position);
				intent.putExtra("photographerId", photographerId);
				intent.putExtra("className", "MasterImageLoadListener");
				startActivity(intent);
			}
		});

		listview = (ListView) findViewById(R.id.list_view);
		themeadapter = new ThemeAdapter(this);
		themeadapter.setParentView(listview);
		listview.setAdapter(themeadapter);
		themeadapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(BaseAdapter<? extends Object> adapter, View itemView, View clickView, int position) {
				
				ThemeInfos info = (ThemeInfos) adapter.getItem(position);
				
				// The three price buttons store 1, 2 or 3 in the row's clickId. The booking button
				// turns that into an index, clickId-1, into the row type's list, so clickId 2
				// books the second ThemeInfo of that type.
				if (clickView.getId() == R.id.price_left) {
					info.clickId = 1;
				}else if (clickView.getId() == R.id.price_center) {
					info.clickId = 2;
				}else if (clickView.getId() == R.id.price_right) {
					info.clickId = 3;
				}else if (clickView.getId() == R.id.yuyue) {
					
					String portraitId = ThemeInfos.map.get(info.keyType).get(info.clickId-1).id;
					String portraitType = ThemeInfos.map.get(info.keyType).get(info.clickId-1).type;
					
					Bundle bundle = new Bundle();
					bundle.putString("portraitId", portraitId);
					bundle.putString("photographerId", photographerId);
					bundle.putString("portraitType", portraitType);
					// Changes the intent-supplied object in place before sending it on.
					reserveOrderInfo.setPortraitId(portraitId);
					
					if (!timePeriod.equals(""))
						bundle.putString("timePeriod", timePeriod);
					if (!jingdian.equals(""))
						bundle.putString("jingdian", jingdian);
					
					Intent intent = new Intent(SheYingShiDetailActivity.this , OrderInfoActivity.class);
					intent.putExtra("reserveOrderInfo", reserveOrderInfo);
					intent.putExtras(bundle);
					startActivity(intent);
					
					
				}
				// Runs after every click, booking included, so a changed clickId is redrawn.
				themeadapter.notifyDataSetChanged();
			}
		});
		
		
		doGetDetail();
	}
	
	public void doGetDetail() {
		
		// Endpoint is the base_url string resource plus "photographer/homeInfo".
		String Url =	getResources().getString(R.string.base_url) + "photographer/homeInfo";
		JSONObject json = new JSONObject();
		try {
			json.put("photographerId", photographerId);
			// The response arrives in onAfterHttpRequest under R_HTTP_DETAIL.
			getHttpJSON01(Url, R_HTTP_DETAIL, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}  
	}
	@Override
	public void onAfterHttpRequest(int requestCode, Object result) {
		
		// A null result shows a network-error toast. State "1" means success, and any other state
		// shows the server's msg.
		if (requestCode == R_HTTP_DETAIL) { 
			if (result != null) {
				JSONObject json = (JSONObject)result;
				String state = json.optString("state");
				String msg = json.optString("msg");
				if (state.equals("1")) {
					JSONArray ImgArray = json.optJSONArray("portraitImgList");
					 ArrayList<ImageInfo> imgList = new ArrayList<ImageInfo>();
					 for (int i = 0; i < ImgArray.length(); i++) {
						 // Keeps indices 0 through 8, so a 12-URL array adds 9 images while the
						 // loop still walks the rest.
						 if (i <= 8) {
							 String imgUrl;
							try {
								imgUrl = (String) ImgArray.get(i);
								ImageInfo info = new ImageInfo();
								info.imgUrl = imgUrl;
								 imgList.add(info);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						 } 
					}
					 adapter.setListObj(imgList);
					 adapter.notifyDataSetChanged();
					 
					 JSONArray themeArray = json.optJSONArray("portraitList");
					 for (int i = 0; i < themeArray.length(); i++) {
						try {
							JSONObject Themejson = themeArray.getJSONObject(i);
							ArrayList<ThemeInfo> list = new ArrayList<ThemeInfo>();
							
							Log.i("json", Themejson+"");
							
							// Each theme object is parsed with Gson from its string form.
							ThemeInfo info = new Gson().fromJson(Themejson+"", ThemeInfo.class);

							// The first theme of a type creates that type's list and its row;
							// later themes of the same type are only appended. For example, types
							// A, B, A give rows [A, B], with A mapped to 2 themes.
							if(!map.containsKey(info.type)) {//不包含该类型
								list.add(info);
								map.put(info.type, list);

								ThemeInfos infos = new ThemeInfos();
								infos.keyType = info.type;
								
								// Re-assigns the same map object each time a new type is found.
								ThemeInfos.map = map;
								dataList.add(infos);
								Log.i("type1", dataList.get(dataList.size()-1).keyType);
							} else {//包含该类型，直接添加到map中
								map.get(info.type).add(info);
								}
						} catch (JSONException e) {
							e.printStackTrace();
						}
				        
					 }
					 Log.i("list", dataList+"");
					 
					 for (int i = 0; i < dataList.size(); i++) {
						String type = dataList.get(i).keyType;
						Log.i("type", type);
					}
					 // map and dataList are fields that are never cleared here, so another
					 // doGetDetail call would add to what is already in them.
					 themeadapter.setListObj(dataList);
					 themeadapter.notifyDataSetChanged();
				}else {
					toast(msg);
				}
			}else {
				toast("网络异常!");
			}
		}
		
	}
}
