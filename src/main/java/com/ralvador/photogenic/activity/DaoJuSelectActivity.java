/*
 * Lists costume and prop packages from the server for one portrait type, in a paged
 * pull-to-refresh list with two tabs. The left tab sends price range 0–0 and the right tab sends
 * 1–10000. Tab clicks, pull-to-refresh and load-more all set pageNo and the price range, then call
 * getFuZhuangTypeList. onAfterHttpRequest removes packages whose setMealId the caller has already
 * chosen, then replaces or extends the adapter's list. Tapping an item returns its details and the
 * caller's position with result code 301.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.example.tdrjsdk.activity.BaseActivity;
import com.example.tdrjsdk.util.BaseAdapter;
import com.example.tdrjsdk.view.PullToRefreshLayout;
import com.example.tdrjsdk.view.PullableListView;
import com.google.gson.Gson;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.FuZhuangDaoJuAdapter;
import com.ralvador.photogenic.info.FuZhuangDaoJuInfo;
import com.ralvador.photogenic.info.FuZhuangDaoJuInfoList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服装道具选择界面
 */
public class DaoJuSelectActivity extends BaseActivity implements
		PullableListView.OnLoadListener {

	PullableListView listview;
	FuZhuangDaoJuAdapter adapter;
	PullToRefreshLayout refreshlayout;

	ImageView mTabImg;
	/**
	 * width is the cursor bitmap's width, mOffset is the margin that centers it in half the
	 * screen, and one is the indicator's current x for the next animation.
	 */
	int width, mOffset, one;
	View HeadView;
	int currentIndex = 0;
	/**
	 * Pages count from 0; pageSize 5 also decides whether another page may exist.
	 */
	int pageNo = 0;
	int pageSize = 5;
	String portraitType;
	int R_HTTP_DAOJU_LIST = 1;
	Integer parentPosition;
	boolean isrefresh = false;
	boolean isLoad = false;
	/**
	 * Price range sent with every request: "0"/"0" for the left tab, "1"/"10000" for the right.
	 */
	String minPrice = "0";
	String maxPrice = "0";
	// 已选套餐的id，从列表中排除
	HashMap<Integer,String> setMealIdMap;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.onBackPressed();
			break;
		case R.id.left_btn:
			v.setSelected(true);
			HeadView.findViewById(R.id.right_btn).setSelected(false);
			// Switching tabs resets to page 0 before requesting, so the response replaces the list
			// instead of appending.
			pageNo = 0;
			currentIndex = 0;
			moveTabImg();

			minPrice = "0";
			maxPrice = "0";

			getFuZhuangTypeList();
			break;
		case R.id.right_btn:
			v.setSelected(true);
			HeadView.findViewById(R.id.left_btn).setSelected(false);
			pageNo = 0;
			currentIndex = 1;
			moveTabImg();

			minPrice = "1";
			maxPrice = "10000";

			getFuZhuangTypeList();
			break;

		default:
			break;
		}
	}

	@Override
	public int setContentViewId() {
		return R.layout.activity_daoju_select;
	}

	@Override
	public void initViews() {
		portraitType = getData("portraitType", "");
		// The caller's position is echoed back in the result, so the caller knows which slot the
		// choice belongs to.
		parentPosition = getData("position", parentPosition);
		// Ids of packages already chosen, taken from the "setMealIds" extra; onAfterHttpRequest
		// calls containsValue on this map.
		setMealIdMap = (HashMap<Integer, String>) getIntent().getSerializableExtra("setMealIds");
		refreshlayout = (PullToRefreshLayout) getView(R.id.refresh_view);
		listview = (PullableListView) findViewById(R.id.list_veiw);
		HeadView = LayoutInflater.from(this).inflate(
				R.layout.fuzhuang_daoju_headview, null);

		initTabImage();
		listview.addHeaderView(HeadView);
		listview.setOnLoadListener(this);
		adapter = new FuZhuangDaoJuAdapter(this);
		listview.setAdapter(adapter);
		adapter.setParentView(listview);
		refreshlayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Setting isrefresh makes the response close the refresh animation; the reload
				// fetches page 0 of the current tab.
				isrefresh = true;
				pageNo = 0;
				if (currentIndex == 0) {
					minPrice = "0";
					maxPrice = "0";

					getFuZhuangTypeList();
				}else{
					minPrice = "1";
					maxPrice = "10000";
					getFuZhuangTypeList();
					
				}

			}
		});
		getFuZhuangTypeList();
		adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter<? extends Object> adapter,
					View itemView, View clickView, int position) {
				FuZhuangDaoJuInfo info = (FuZhuangDaoJuInfo) adapter
						.getItem(position);
				// The launching intent is reused as the result, so its original extras go back
				// along with the new bundle.
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				// picUrl is set only when the package has at least one picture, and the first one
				// is used.
				if(info.picList.size()>0){
					bundle.putString("picUrl", info.picList.get(0));
				}
				bundle.putString("content", info.content);
				bundle.putString("style", info.style);
				bundle.putString("price", info.price);
				bundle.putString("setMealId", info.setMealId);
				bundle.putInt("position", parentPosition);
				intent.putExtras(bundle);
				setResult(301, intent);
				finish();
			}
		});
	}

	public void initTabImage() {
		mTabImg = (ImageView) HeadView.findViewById(R.id.tab_line);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.cursorview);
		width = bitmap.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Example: a screen 1080 px wide and a bitmap 100 px wide give mOffset = (540 − 100) / 2 =
		// 220 and one = 540. The indicator view is made half the screen wide.
		mOffset = (screenWidth / 2 - width) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(mOffset, 0);
		mTabImg.setImageMatrix(matrix);// 设置动画初始位置
		ViewGroup.LayoutParams imgParams = mTabImg.getLayoutParams();
		imgParams.width = screenWidth / 2;
		mTabImg.setLayoutParams(imgParams);
		one = mOffset * 2 + width;
	}

	public void moveTabImg() {
		// The target x is one tab step times currentIndex. With the numbers above, tab 1 gives 540
		// and tab 0 gives 0. fillAfter keeps the indicator at the target, and one is updated so
		// the next move starts from there.
		int two = (mOffset * 2 + width) * currentIndex;
		TranslateAnimation animation = new TranslateAnimation(one, two, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		mTabImg.startAnimation(animation);
		one = two;
	}

	public void getFuZhuangTypeList() {
		String Url = getResources().getString(R.string.base_url)
				+ "portrait/setmealList";
		JSONObject json = new JSONObject();
		try {
			// Request body: page, page size, portrait type and the current price range.
			json.put("pageNo", pageNo);
			json.put("pageSize", pageSize);
			json.put("portraitType", portraitType);
			json.put("minPrice", minPrice);
			json.put("maxPrice", maxPrice);
			getHttpJSON01(Url, R_HTTP_DAOJU_LIST, json);
		} catch (JSONException e) {
			e.printStackTrace();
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
					// Gson parses the whole response object into FuZhuangDaoJuInfoList.
					FuZhuangDaoJuInfoList listInfo = new Gson().fromJson(""
							+ json, FuZhuangDaoJuInfoList.class);
					
					// A full page (5 items) means another page may exist. The count is taken
					// before filtering, so a page trimmed by the filter still counts as full.
					hastNext = listInfo.fitList.size() == pageSize ? true
							: false;
							
					ArrayList<FuZhuangDaoJuInfo> fitList = new ArrayList<>();
					
					// Keeps only packages whose setMealId is not already among the caller's chosen
					// ids.
					for (FuZhuangDaoJuInfo tmp : listInfo.fitList) {
						if (!setMealIdMap.containsValue(tmp.setMealId)) {
							fitList.add(tmp);
						}
					}
					
					// Page 0 replaces the adapter's list; later pages append to it.
					if (pageNo == 0) {
						adapter.setListObj(fitList);
					} else {
						adapter.getListObj().addAll(fitList);
					}
					adapter.notifyDataSetChanged();
					if (isrefresh) {
						refreshlayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
					// The load-more footer shows "has more" for a full page. For a short page it
					// shows "no more" only if the user has loaded more before, and otherwise it is
					// hidden.
					if (hastNext) {
						listview.setLoadmoreVisible(true);
						listview.setHasMoreData(true);
					} else {
						if (isLoad) {
							listview.setLoadmoreVisible(true);
							listview.setHasMoreData(false);
						} else {
							listview.setLoadmoreVisible(false);
						}
					}
				} else {
					toast(msg);
				}
			} else {
				// A null result means the request failed, so a network-error toast is shown.
				toast("网络异常！");
			}
		}
	}

	@Override
	public void onLoad(PullableListView pullableListView) {
		// isLoad stays true from the first load-more on, which affects how the footer is shown for
		// short pages.
		isLoad = true;
		pageNo = pageNo + 1;
		if (currentIndex == 0) {
			minPrice = "0";
			maxPrice = "0";
			getFuZhuangTypeList();
		}else{
			minPrice = "1";
			maxPrice = "10000";
			getFuZhuangTypeList();
		}
	}
}
