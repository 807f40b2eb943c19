/*
 * Home screen fragment that pages photographer cards under a header with an ad carousel and
 * shortcut buttons. onCreateView requests the ads and sets up location. onStart starts locating
 * unless the fragment is returning from a detail or ad screen. A located city triggers the cities
 * request, and the city chosen from that response is saved under the "city" preference. The list
 * request and the buttons then read that preference. Each request is sent with a request code, and
 * onAfterHttpRequest uses that code to pick its handler. That handler fills the carousel, appends
 * or replaces cards, or picks the city. Paging uses pageNo and pageSize, and hastNext decides
 * whether pull-to-load stays on.
 */
package com.ralvador.photogenic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.tdrjsdk.sharedpreferences.MySharedPreferencesUtil;
import com.example.tdrjsdk.view.MyPagerGalleryView;
import com.ralvador.xListView.XListView;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.activity.CityChooseActivity;
import com.ralvador.photogenic.activity.PaiSheJingDianSelectActivity;
import com.ralvador.photogenic.activity.SheYingShiDetailActivity;
import com.ralvador.photogenic.activity.WebViewActivity;
import com.ralvador.photogenic.activity.YiJianYuYueActivity;
import com.ralvador.photogenic.activity.YuYueSheYingShiActivity;
import com.ralvador.photogenic.adapter.SheYinAdapter01;
import com.ralvador.photogenic.info.AdInfo;
import com.ralvador.photogenic.info.CityInfo;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.info.ReserveOrderInfo;
import com.ralvador.photogenic.info.SheyinInfo;
import com.ralvador.photogenic.location.MapLocationUtil;
import com.ralvador.photogenic.location.MapLocation;
import com.ralvador.photogenic.location.MapLocationListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YuepaiListFragment extends XListViewBaseFragment implements XListView.IXListViewListener{
	/**
	 * Passed to the carousel as its switch interval.
	 */
	private static final int swithTime = 3000;
	public static final int R_HTTP_AD_IMG = 1;
	public static final int R_HTTP_SHEYINSHI_LIST = 2;
	public int R_HTTP_CITYS = 3;
	private static int[] localImageList;
	/**
	 * Static, so it is shared by every instance. It is set before opening a card or ad screen so
	 * that the next onStart skips locating.
	 */
	public static Boolean INTENT_REQ_HISTORY_FLAG = false;
	private static String[] urlImageList= new String[]{""};
	private static String[] txtViewpager = new String[]{""};
	boolean isrefresh=false;
	boolean isLoad=false;
	boolean isCityChanged=false;
	
	private int lastItem = 0;
	/**
	 * True when the last page came back full, meaning more cards may follow.
	 */
	protected boolean hastNext = true;
	private int firstItem = 0;
	/**
	 * Zero-based. Page 0 replaces the adapter's cards and later pages are appended.
	 */
	int pageNo = 0;
	int pageSize = 5;
	
	SheYinAdapter01 adapter;
	ArrayList<SheyinInfo> arrayList;
	
	TextView locationText;

	TextView adgallerytxt;
	
	String locationStored;
	String locationBaidu;
	MapLocationUtil mapLocationUtil;
	LinearLayout locationBtn;
	LinearLayout ovalLayout;
	
	View HeadView;
	MyPagerGalleryView gallery ;
	
	TextView yijianyuyueBtn, jingdianxuanzeBtn,xuansheyingshiBtn,shangjingbaBtn;
	
	ArrayList<AdInfo> adList;
	
	CityInfo currentCity;
	
	ArrayList<CityInfo> cityList;

	ReserveOrderInfo reserveOrderInfo;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_home, container, false);

		// Null when no location has been saved yet. In that case the label keeps its layout text
		// until a city is chosen.
		locationStored=new MySharedPreferencesUtil(getActivity()).getString("location");
		
		INTENT_REQ_HISTORY_FLAG=false;
		
		locationText=(TextView)rootView.findViewById(R.id.location);
		if(locationStored!=null){
			locationText.setText(locationStored);
		}
	
		mapLocationUtil=new MapLocationUtil(getActivity(), new MapLocationListener() {
			
			@Override
			public void locationFailure(String errorInfo) {
				toast(errorInfo);
			}

			@Override
			public void locationSuccess(MapLocation mapLocation) {
				locationBaidu=mapLocation.getCity();
				// An empty located city falls back to a fixed city name, so the cities lookup
				// below always has text to match.
				if(locationBaidu.isEmpty()){
					locationBaidu="南京市";
				}
				// The label is changed here only when the located city matches the stored one.
				// Otherwise the cities response sets it.
				if(locationStored!=null&&locationStored.equalsIgnoreCase(locationBaidu))
					locationText.setText(locationBaidu.replace("市", ""));
				
				// The cities request is sent only after a successful location, so locationBaidu is
				// set by the time its response matches names.
				doGetCitys();
			}
		});
		
		mListView =(XListView) rootView.findViewById(R.id.list_view);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(getTime());
		

		HeadView = LayoutInflater.from(getActivity()).inflate(R.layout.headview, null);
	
		yijianyuyueBtn = (TextView)HeadView.findViewById(R.id.yijianyuyue_btn);
		xuansheyingshiBtn = (TextView)HeadView.findViewById(R.id.xuansheyingshi_btn);
		jingdianxuanzeBtn = (TextView)HeadView.findViewById(R.id.jingdianxuanze_btn);
		shangjingbaBtn = (TextView)HeadView.findViewById(R.id.shangjinba_btn);
		locationBtn = (LinearLayout)rootView.findViewById(R.id.location_btn);
	
		yijianyuyueBtn.setOnClickListener(this);
		xuansheyingshiBtn.setOnClickListener(this);
		jingdianxuanzeBtn.setOnClickListener(this);
		shangjingbaBtn.setOnClickListener(this);
		locationBtn.setOnClickListener(this);
		
		gallery = (MyPagerGalleryView)HeadView.findViewById(R.id.adgallery);
		ovalLayout= (LinearLayout)HeadView.findViewById(R.id.ovalLayout);
		adgallerytxt = (TextView)HeadView.findViewById(R.id.adgallerytxt);
		mListView.addHeaderView(HeadView);
		
		adapter = new SheYinAdapter01(getActivity());
		adapter.setParentView(mListView);
		mListView.setAdapter(adapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Positions 0 and 1 are the list's pull header and HeadView, so clicks on them are ignored.
				if(position>1){
			
					INTENT_REQ_HISTORY_FLAG = true;
					
					// Subtracting 2 turns the list position into an adapter index. For example,
					// position 2 is card 0.
					SheyinInfo _cureentSheyinInfo = adapter.getItem(position-2);
					Bundle bundle = new Bundle();
					bundle.putString("name", _cureentSheyinInfo.photographerName);
					bundle.putString("sex", _cureentSheyinInfo.gender);
					bundle.putString("touxiangUrl", _cureentSheyinInfo.avatar);
					bundle.putInt("experienceScore", _cureentSheyinInfo.experienceScore);
					bundle.putString("score", _cureentSheyinInfo.score);
					bundle.putString("type", _cureentSheyinInfo.types);
					bundle.putString("style", _cureentSheyinInfo.style);
					// level must be numeric text, because Integer.valueOf throws on anything else.
					bundle.putInt("level", Integer.valueOf(_cureentSheyinInfo.level));
					
					// An empty comment count is sent as "0".
					if(_cureentSheyinInfo.commentCount.equals(""))
						bundle.putString("comment", "0");
					else
						bundle.putString("comment", _cureentSheyinInfo.commentCount);
					
					bundle.putString("introdution", _cureentSheyinInfo.introduction);
					
					bundle.putString("photographerId", _cureentSheyinInfo.photographerId);
					
					reserveOrderInfo = new ReserveOrderInfo();
					
					CustomerInfo customerInfo = new MySharedPreferencesUtil(getActivity())
					.getObject("customerInfo", CustomerInfo.class);
					
					// With no saved customer, the order carries an empty user id.
					reserveOrderInfo.setUserId((customerInfo==null?"":customerInfo.getUserId()));
					reserveOrderInfo.setPhotographerId(_cureentSheyinInfo.photographerId);
					
					bundle.putSerializable("reserveOrderInfo", reserveOrderInfo);
					
					Intent intent = new Intent(getActivity(), SheYingShiDetailActivity.class);
					intent.putExtra("reserveOrderInfo", reserveOrderInfo);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		doGetAdImage();
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		
		// A new order holding the current user id is built on every click, so each screen opened
		// below starts from a fresh order.
		CustomerInfo customerInfo = new MySharedPreferencesUtil(getActivity())
				.getObject("customerInfo", CustomerInfo.class);
		reserveOrderInfo = new ReserveOrderInfo();
		reserveOrderInfo.setUserId((customerInfo==null?"":customerInfo.getUserId()));
		
		switch (v.getId()) {
		case R.id.top:
			mListView.setSelectionAfterHeaderView();
			break;
		case R.id.location_btn:
			Intent intent01 = new Intent(getActivity(), CityChooseActivity.class);
			// Request code 100 is what onActivityResult checks, together with result 101, before
			// reloading the list.
			startActivityForResult(intent01, 100);
			break;
		case R.id.yijianyuyue_btn:
			Intent intent = new Intent(getActivity(), YiJianYuYueActivity.class);
			intent.putExtra("reserveOrderInfo", reserveOrderInfo);
			startActivity(intent);
			break;
		case R.id.xuansheyingshi_btn:
			CityInfo cityinfo = new MySharedPreferencesUtil(getActivity()).getObject("city", CityInfo.class);
			
			Bundle bundle01 = new Bundle();
			// Without a stored city, the search has no city.
			bundle01.putString("cityCode", cityinfo == null ? "" : cityinfo.areaCode);
			bundle01.putSerializable("reserveOrderInfo", reserveOrderInfo);
			startActivity(new Intent(getActivity(), YuYueSheYingShiActivity.class).putExtras(bundle01));
			break;
		case R.id.jingdianxuanze_btn:
			Bundle bundle02 = new Bundle();
			bundle02.putString("fromHomeActivity", "true");
			bundle02.putSerializable("reserveOrderInfo", reserveOrderInfo);
			startActivity(new Intent(getActivity(), PaiSheJingDianSelectActivity.class).putExtras(bundle02));
			break;
			
		// Clicks from views that have no case here, such as the fourth header button, do nothing.
		default:
			break;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Returning from a screen opened through the flag skips locating once, then clears the
		// flag so later starts locate again.
		if(INTENT_REQ_HISTORY_FLAG ){
			INTENT_REQ_HISTORY_FLAG = false;
		}
		else {

			mapLocationUtil.startLocation();
		}
	}
	
	@Override
	public void onRefresh() {
		isrefresh = true;
		// Resetting to 0 makes the next list response replace the cards. Pull-to-load is turned
		// back on in case the last page had turned it off.
		pageNo=0;
		mListView.setPullLoadEnable(true);
		
		doGetSheyingshiList();
		doGetAdImage();
	}

	@Override
	public void onLoadMore() {
		isLoad = true;
		// pageNo is incremented before the request, so the response sees a non-zero page and
		// appends.
		pageNo++;

		doGetSheyingshiList();
	}

	private void doGetAdImage(){
		
		String Url = getResources().getString(R.string.base_url)
				+ "topAd/topAdList";
		startRequest(true, Url, null, R_HTTP_AD_IMG);
	}
	
	private void doGetSheyingshiList(){
		
		String Url = getResources().getString(R.string.base_url)
				+ "photographer/cardList";
	
	
		// For example, the third page sends {"pageNo":2,"pageSize":5,"cityCode":...}. The cityCode
		// is left out when no city is saved.
		JSONObject json = new JSONObject();
		CityInfo info = new MySharedPreferencesUtil(getActivity()).getObject("city", CityInfo.class);
								
		try {
			json.put("pageNo", pageNo);
			json.put("pageSize", pageSize);
			if (info != null) {
				json.put("cityCode", info.areaCode);
			}

			getHttpJSON01(Url, R_HTTP_SHEYINSHI_LIST, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void doGetCitys() {
		String Url = getResources().getString(R.string.base_url) + "area/cityOnServe";
		startRequest(true, Url, null, R_HTTP_CITYS);
	}
	
	@Override
	public void onAfterHttpRequest(int requestCode, Object result) {
		// A null result counts as a network failure in every branch. A "state" other than "1"
		// shows the server's "msg".
		if(requestCode == R_HTTP_AD_IMG){
			if(result!=null){
				JSONObject json = (JSONObject) result;

				String state = json.optString("state");
				String msg = json.optString("msg");

				if (state.equals("1")) {
					JSONArray array = json.optJSONArray("topAdList");
					if (array.length() > 0) {
						adList = new ArrayList<AdInfo>();
						// The array is sized to the response, so an item that fails to parse
						// leaves a null slot in it.
						urlImageList = new String[array.length()];
						for (int i = 0; i < array.length(); i++) {

							try {
								json = array.getJSONObject(i);
								AdInfo info = new AdInfo(json);
								adList.add(info);
								
								urlImageList[i] = info.iamgUrl;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
		            	//启动轮播图
						gallery.start(getActivity(), urlImageList, null,
	                    		swithTime, ovalLayout,
	                    		R.drawable.dot_focused, R.drawable.dot_normal,adgallerytxt, txtViewpager);
						
		                //设置监听点击事件
						gallery.setMyOnItemClickListener(new MyPagerGalleryView.MyOnItemClickListener() {
							
		                	@Override
		                	public void onItemClick(int curIndex) {
		                		INTENT_REQ_HISTORY_FLAG = true;
		                		// curIndex indexes adList, which was filled in the same order as
		                		// urlImageList.
		                		String url = adList.get(curIndex).linkUrl;
		                		Intent intent = new Intent(getActivity(),WebViewActivity.class);
		                		intent.putExtra("url", url);
		                		startActivity(intent);
		                	}
		                });
		                
					}
				}else{

			    	toast(msg);
					
				}

				} else {

					toast("网络异常！");
				}
		}else if(requestCode == R_HTTP_SHEYINSHI_LIST){
			// onLoad runs before the result is checked, so it runs on failures too.
			onLoad();
			if (result != null) {
				JSONObject json = (JSONObject) result;

				String state = json.optString("state");
				String msg = json.optString("msg");

				if (state.equals("1")) {
					JSONArray array = json.optJSONArray("cardList");
					// After a city change, the old city's cards are cleared before the new ones
					// are added, even if the new page is empty.
					if (isCityChanged) {
						isCityChanged = false;
						adapter.getListObj().clear();
					}
					
					if (array.length() > 0) {
						
						// For example, with pageSize 5, a page of 5 keeps pull-to-load on, and a
						// page of 3 turns it off.
						if (array.length() == pageSize)
							hastNext = true;
						else
							hastNext = false;
						
						arrayList = new ArrayList<SheyinInfo>();
						for (int i = 0; i < array.length(); i++) {

							try {
								json = array.getJSONObject(i);
								SheyinInfo info = new SheyinInfo(json);
								arrayList.add(info);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						if(pageNo == 0)
							adapter.setListObj(arrayList);
						else
							adapter.getListObj().addAll(arrayList);
						adapter.notifyDataSetChanged();
						
						if (hastNext) {
							mListView.setPullLoadEnable(true);
						} else {
							mListView.setPullLoadEnable(false);
						}

					}
					else{
						// An empty page turns pull-to-load off and keeps whatever cards are
						// already shown.
						adapter.notifyDataSetChanged();
						mListView.setPullLoadEnable(false);
					}
				} else {

					toast(msg);

				}

			} else {

				toast("网络异常！");
			}
		}else if (requestCode == R_HTTP_CITYS) {
			if (result != null) {

				JSONObject json = (JSONObject) result;

				String state = json.optString("state");
				String msg = json.optString("msg");

				if (state.equals("1")) {
					JSONArray array = json.optJSONArray("areaList");

					if (array.length() > 0) {
						cityList = new ArrayList<CityInfo>();

						for (int i = 0; i < array.length(); i++) {
							try {

								json = array.getJSONObject(i);

								CityInfo info = new CityInfo(json);
								// A city matches when its name contains the located name. If
								// several cities match, the last one wins.
								if (info.areaName.contains(locationBaidu)) {
									currentCity = info;
								}
								cityList.add(info);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if(currentCity!=null){
							// Saving the city lets the list request and buttons use its areaCode.
							// The label shows the located name with "市" removed, and the list
							// restarts at page 0.
							new MySharedPreferencesUtil(getActivity()).setObject("city",currentCity);
							locationText.setText(locationBaidu.replace("市", ""));
							pageNo = 0;
							doGetSheyingshiList();
						} else{
							
							CityInfo info=new MySharedPreferencesUtil(getActivity()).getObject("city",CityInfo.class);
							// When the located city is not served, the list falls back to a saved
							// city if there is both a stored label and a stored city. Otherwise
							// the city chooser opens with code 100.
							if(locationStored!=null&&info!=null){
								toast("您所在的城市尚未开通服务\r\n已帮您切换到常用城市！");
								locationText.setText(locationStored.replace("市", ""));
								pageNo = 0;
								doGetSheyingshiList();
							}else{
								toast("您所在的城市尚未开通服务\r\n请选择其他城市！");
								Intent intent1 = new Intent(getActivity(), CityChooseActivity.class);
								startActivityForResult(intent1, 100);
							}
						}
					}
				} else {
					toast(msg);
				}
			} else {
				toast("网络异常！");
			}
		}
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == 100 && resultCode == 101) {
			
			// The chosen city is read back from preferences, not from the returned intent. The
			// list reloads only when a city with a name is saved.
			CityInfo info=new MySharedPreferencesUtil(getActivity()).getObject("city",CityInfo.class);
			if (info != null && info.areaName != null) {
				// This makes the next list response clear the old city's cards.
				isCityChanged = true;
				pageNo = 0;
				
				locationText.setText(info.areaName.replace("市",""));
				doGetSheyingshiList();
			}
			
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mListView.destroyDrawingCache();
		// These references are released with the view and are created again by the next
		// onCreateView.
		adapter=null;
		arrayList=null;
		mapLocationUtil=null;
		locationStored=null;
		adList=null;
	}
}
