/*
 * Collects the details of a shooting reservation and then either submits it directly or hands it
 * to the next step. It shows the time and place carried in reserveOrderInfo and fetches this
 * portrait's entries from the server. It puts fitType "1" entries into the list and keeps a
 * fitType "2" entry as chenpinInfo. The time picker (request 100), place picker (200) and per-row
 * set meal picker (request = row position) write their results back into reserveOrderInfo and
 * setMealChooseMap, and the row picker also triggers a price recalculation. On next_step, once
 * checks pass, it opens OrderInfoActivity01 if chenpinInfo exists; otherwise it posts the order
 * and opens OrderInfoActivity02 when the response has state "1".
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.tdrjsdk.activity.BaseActivity;
import com.google.gson.Gson;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.DaoJuAdapter;
import com.ralvador.photogenic.info.AbleYuYueInfo;
import com.ralvador.photogenic.info.DaoJuInfo;
import com.ralvador.photogenic.info.ReserveOrderInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoActivity extends BaseActivity{
	         
	TextView  priceText,yuanjiaText,timeText,jingdianText;
	String    timePeriod,jingdian,photographerId,portraitId,portraitType,price,modelSpecId;
	
	DaoJuAdapter adapter;
		
	DaoJuInfo  chenpinInfo;//成品信息
	
	/**
	 * Index of the row last tapped; it is also the request code for DaoJuSelectActivity, so
	 * onActivityResult matches the returned choice against it.
	 */
	int currentPosition;
	
	ArrayList<DaoJuInfo>  dataList;
	
	TextView fuzhuangMSText,orderInfoBtnTV;
	
	String yuanjia;
	
	String shootingplaceId="";
	ReserveOrderInfo reserveOrderInfo;
	 
	/**
	 * Request codes for onAfterHttpRequest only; reserveOrder uses 100 there, which is a separate
	 * channel from the 100 and 200 codes of onActivityResult.
	 */
	int R_HTTP_DAOJU_LIST                       = 1;
	
	int        R_HTTP_TIME                      = 2;
	String     data;
	
	String reserveDate = "";
	String timePeriodId = "";
	
	/**
	 * Maps a row position in dataList to the setMealId picked for it; it is checked by
	 * checkSetmealSelected and its values become the order's setMeals.
	 */
	HashMap<Integer,String> setMealChooseMap = new HashMap<Integer,String>();

	@Override
	public int setContentViewId() {
		return R.layout.activity_orderinfo;
	}

	@Override
	public void initViews() {
		
		timePeriod      = getData("timePeriod","");
		jingdian        = getData("jingdian","");
		photographerId  = getData("photographerId","");
		portraitId      = getData("portraitId","");
		portraitType    = getData("portraitType","");
		
		// The same object is updated by the pickers and forwarded to the next screen, so later
		// steps see every choice made here.
		reserveOrderInfo   = (ReserveOrderInfo) getIntent().getSerializableExtra("reserveOrderInfo");
		
		ListView list = (ListView)findViewById(R.id.list_view);
		adapter = new DaoJuAdapter(OrderInfoActivity.this);
		adapter.setParentView(list);
		list.setAdapter(adapter);
		
		priceText     = (TextView)findViewById(R.id.price);
		yuanjiaText     = (TextView)findViewById(R.id.yuanjia);
		timeText        = (TextView)findViewById(R.id.time);
		jingdianText    = (TextView)findViewById(R.id.location);
		fuzhuangMSText  = (TextView)findViewById(R.id.fuzhuang_miaoshu);
		orderInfoBtnTV  = (TextView)findViewById(R.id.order_info_btn_tv);
		
		if(reserveOrderInfo!=null&&!"".equalsIgnoreCase(reserveOrderInfo.getShootingPlaceName()))
			jingdianText.setText(reserveOrderInfo.getShootingPlaceName());
		if(reserveOrderInfo!=null&&reserveOrderInfo.getReserveDate()!=null&&!"".equalsIgnoreCase(reserveOrderInfo.getReserveDate()))
			timeText.setText(reserveOrderInfo.getReserveDate().substring(5)+"\n"+reserveOrderInfo.getTimePeriod());
		
		// The list starts empty; rows arrive asynchronously in onAfterHttpRequest under
		// R_HTTP_DAOJU_LIST.
		doGetDaoJuList();
		
		// 设置点击事件监听,点击后跳转到道具选择页面
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				currentPosition = position;
				Bundle bundle = new Bundle();
				bundle.putString("portraitType", portraitType);
				bundle.putInt("position", position);
				Intent intent = new Intent(OrderInfoActivity.this, DaoJuSelectActivity.class);
				intent.putExtras(bundle);
				intent.putExtra("setMealIds", setMealChooseMap);
				// The current map travels with the intent so the selector sees earlier picks; the
				// row position doubles as the request code.
				startActivityForResult(intent, position);
			}
		});
		
	}
	
	public void doGetDaoJuList() {
		String Url = getResources().getString(R.string.base_url) + "portrait/portraitFit"; // 道具列表
		JSONObject json = new JSONObject();
		try {
			json.put("portraitId", portraitId);
			getHttpJSON01(Url, R_HTTP_DAOJU_LIST, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void doGetTime(String photographerId) {
		String Url = getResources().getString(R.string.base_url) + "reserveTime/masterReserableTime"; // 可预约时间段
		JSONObject json = new JSONObject();
		try {
			json.put("photographerId", photographerId);
			getHttpJSON01(Url, R_HTTP_TIME, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.next_step:
			
			// Checks run in order time, place, then every row's set meal, and the first failure
			// stops with a toast.
			if(timeText.getText().toString().equals("")){
				toast("请选择预约时间!");
				return;
			}
			
			if(jingdianText.getText().toString().equals("")){
				toast("请选择预约景点!");
				return;
			}
			
			if(!checkSetmealSelected()){
				toast("请选择服装道具!");
				return;
			}
			
			// When the server sent a fitType "2" entry, the order continues on OrderInfoActivity01
			// with the displayed price text; otherwise it is submitted from here.
			if (chenpinInfo!=null) {
				
				Bundle bundle01 = new Bundle();
				bundle01.putString("imageUrl", chenpinInfo.imageUrl);
				bundle01.putString("content",chenpinInfo.fitRemark);
				bundle01.putString("modelSpecId",modelSpecId);
				bundle01.putString("price",priceText.getText().toString());
				bundle01.putString("portraitType",portraitType);
				Intent intent = new Intent(OrderInfoActivity.this,OrderInfoActivity01.class);
				intent.putExtra("reserveOrderInfo", reserveOrderInfo);
				intent.putExtras(bundle01);
				startActivity(intent);
				
			} else if(chenpinInfo==null){
				reserveOrder();
			}

			break;
		case R.id.paishe_time_btn:
			
			Bundle bundle = new Bundle();
			bundle.putString("photographerId", photographerId);
			goActivityForResult(TimeSelectActivity.class, bundle, 100);
			
			break;

		case R.id.paishe_jingdian_btn:
			
			Bundle bundle1 = new Bundle();
			bundle1.putString("photographerId", photographerId);
			goActivityForResult(PaiSheJingDianSelectActivity.class, bundle1, 200);
			
			break;

	    default:
		    break;
		}
	}

	@Override
	public void onAfterHttpRequest(int requestCode, Object result) {
		if (requestCode == R_HTTP_DAOJU_LIST) {
			if (result != null) {
				JSONObject json = (JSONObject) result;
				String state = json.optString("state");
				String msg = json.optString("msg");
				if (state.equals("1")) {
					json = json.optJSONObject("portraitInfo");
					price = json.optString("price");
					modelSpecId = json.optString("modelSpecId");
					// price is divided by 100 with integer division: "29950" shows ￥299, and
					// yuanjiaText shows 299*3 = ￥897.
					priceText.setText("￥" + (Integer.parseInt(price)/100));
					yuanjiaText.setText("￥" + (Integer.parseInt(price)/100*3));
					Integer setmealOwnCount = json.optInt("setmealOwnCount"); //可自备套数
					JSONArray array = json.optJSONArray("fitList");
					if (array != null && array.length() > 0) {
						 dataList = new ArrayList<DaoJuInfo>();
						 for (int i = 0; i < array.length(); i++) {
							try {
								json = array.getJSONObject(i);
								 DaoJuInfo info = new DaoJuInfo(json);
								 // Type "1" entries become list rows; a type "2" entry replaces
								 // chenpinInfo, so the last one in the array wins, and entries
								 // that fail to parse are skipped.
								 if (info.fitType.equals("1")) {
									 dataList.add(info);
								 } else if (info.fitType.equals("2")){
									 chenpinInfo = info;
								 }
							} catch (JSONException e) {
								e.printStackTrace();
							}
						 }
						 adapter.setListObj(dataList);
						 adapter.notifyDataSetChanged();
					}
					// dataList stays null when fitList is missing or empty, so the count shown is
					// 0.
					fuzhuangMSText.setText("(平台提供"+(dataList==null?0:dataList.size())+"套，可自备"+setmealOwnCount+"套)");
					// With no chenpinInfo, next_step submits immediately, and the button label
					// changes to match.
					if (chenpinInfo == null) {
						orderInfoBtnTV.setText("立即预约");
					} 
				} else {
					toast(msg);
				}
			} else {
				toast("网络异常！");
			}

		} else if (requestCode == R_HTTP_TIME) {
			if (result != null) {
				JSONObject json = (JSONObject) result;
				String state = json.optString("state");
				String msg = json.optString("msg");
				if (state.equals("1")) {
					JSONArray array01 = json.optJSONArray("timePeriods");
					if (array01 != null && array01.length() > 0) {
						ArrayList<AbleYuYueInfo> arrayList01 = new ArrayList<AbleYuYueInfo>();
						for (int i = 0; i < array01.length(); i++) {
							try {
								JSONObject json02 = array01.getJSONObject(i);
								AbleYuYueInfo info = new AbleYuYueInfo(json02);
								arrayList01.add(info);
								if(info.reserve_date.contains(data)){
									timeText.setText(timePeriod);
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					toast(msg);
				}
			} else {
				toast("网络异常！");
			}
		}else if (requestCode == 100) {
			if (result!=null) {
				JSONObject json = (JSONObject) result;                                     
				String state = json.optString("state");                                              
				String msg = json.optString("msg");                                                           
				if (state.equals("1")) {
					Intent intent = new Intent(OrderInfoActivity.this, OrderInfoActivity02.class);
					Bundle bundle = new Bundle();
					bundle.putString("orderId",json.optString("orderId"));
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					toast(msg);
				}
			}else {
				toast("网络异常!");
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == 101) {
			// The returned timePeriod must contain a newline; only the text after the first
			// newline is stored as the order's time period, while the full text is displayed.
			String timePeriod = data.getExtras().getString("timePeriod");
			reserveDate = data.getExtras().getString("date");
			timePeriodId = data.getExtras().getString("periodId");
			
			if(reserveDate==null){
				reserveDate = "";
			}
			
			if(timePeriodId==null){
				timePeriodId = "";
			}
			
			timeText.setText(timePeriod);
			reserveOrderInfo.setReserveDate(reserveDate);
			reserveOrderInfo.setTimePeriod(timePeriod.split("\n")[1]);
			
		} else if (requestCode == 200 && resultCode == 201) {
			String jingdian = data.getExtras().getString("jingdian");
			// A null id is stored as "" so reserveOrderInfo never gets null from here.
			shootingplaceId = data.getExtras().getString("JingdianId");
			
			if(shootingplaceId==null){
				shootingplaceId = "";
			}
			
			jingdianText.setText(jingdian);
			reserveOrderInfo.setShootingPlaceId(shootingplaceId);
			reserveOrderInfo.setShootingPlaceName(jingdian);
		}else if(requestCode == currentPosition && resultCode == 301){
			
			// This result updates only the tapped row; a null picUrl keeps the row's existing
			// image.
			String imageUrl = data.getExtras().getString("picUrl");
			String content = data.getExtras().getString("content");
			String style = data.getExtras().getString("style");
			String daojuprice=data.getExtras().getString("price");
			String setMealId=data.getExtras().getString("setMealId");
			if(imageUrl!=null){
				dataList.get(currentPosition).imageUrl = imageUrl;
			}
			dataList.get(currentPosition).fitRemark = content;
			dataList.get(currentPosition).style = style;
			dataList.get(currentPosition).price = daojuprice;
			adapter.setListObj(dataList);
			adapter.notifyDataSetChanged();
			
			// The map values are copied into setMeals in the HashMap's iteration order, not in row
			// order.
			setMealChooseMap.put(currentPosition, setMealId);
			Collection<String> valueCol = setMealChooseMap.values();
			reserveOrderInfo.setSetMeals(new ArrayList<>(valueCol));
			
			int totalprice = 0;
			
			// Each row price is divided by 100 separately before summing, and the base price is
			// added after. Rows "1050" and "2000" give 10+20 = 30, and base "29900" adds 299, so
			// the label shows ￥329. Every row price must parse as an integer.
			for (int i = 0; i < adapter.getCount(); i++) {
				DaoJuInfo info = adapter.getItem(i);
				totalprice = totalprice+Integer.parseInt(info.price)/100;
			}
			
			String money = totalprice+Integer.parseInt(price)/100+"";
			priceText.setText("￥"+money);
			
		}
		
	}
	
	/**
	 * Returns true when dataList is null. Otherwise every index from 0 to size-1 needs a non-empty
	 * setMealId in the map.
	 */
	public boolean checkSetmealSelected(){
		
		boolean issuccess = true;
		for (int i = 0; dataList!=null&&i < dataList.size(); i++) {
			if(!setMealChooseMap.containsKey(i)||setMealChooseMap.get(i)==null||setMealChooseMap.get(i).equalsIgnoreCase("")){
				issuccess = false;
				break;
			}
		}
		
		return issuccess;
		
	}
	
	/**
	 * Gson turns reserveOrderInfo into a JSON string, which is re-parsed into a JSONObject for
	 * getHttpJSON01. The response comes back as request code 100 in onAfterHttpRequest.
	 */
	public void reserveOrder() {
		String Url = getResources().getString(R.string.base_url) + "order/reserveOrder";
		reserveOrderInfo.setIntoMirroId("0");
		Gson gson = new Gson();
		String jsonStr = gson.toJson(reserveOrderInfo);
		try {
			JSONObject json = new JSONObject(jsonStr);
			getHttpJSON01(Url, 100, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
		
}
