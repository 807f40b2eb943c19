/*
 * Lets the user pick one spec from a list fetched for the portrait, set its quantity, and see the
 * price difference against the portrait's default spec. initViews reads the earlier choice and the
 * default spec id from the intent, then requests the list. onAfterHttpRequest restores the earlier
 * quantity, records the default's price and fills the adapter. Row clicks change the selection in
 * info, adjust its quantity and recompute goodsPrice, which is in hundredths and shown divided by
 * 100. The sure button hands the selection back with result code 101.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.tdrjsdk.activity.BaseActivity;
import com.example.tdrjsdk.util.BaseAdapter;
import com.google.gson.Gson;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.ChengPinAdapter;
import com.ralvador.photogenic.info.ChengPinInfo;
import com.ralvador.photogenic.info.ChengPinInfoList;
import com.ralvador.photogenic.info.ImageInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChenPinSelectActivity extends BaseActivity{
	/*所有控件id*/
	ListView listview;
	ChengPinAdapter adapter;
	TextView priceTV;
	
	/*逻辑变量*/
	int R_HTTP_CHENGPIN_LIST=1;
	/**
	 * Price difference in hundredths of the shown unit. It is negative when the chosen total is
	 * below the default price.
	 */
	Integer goodsPrice=0;
	/**
	 * The selected row's object. It is the same instance the adapter lists, so quantity changes
	 * made here show in the list.
	 */
	ChengPinInfo info;
	/**
	 * The spec and quantity chosen on an earlier visit. They are matched against the fetched list
	 * to restore the selection.
	 */
	ChengPinInfo beforeInfo=new ChengPinInfo();
	/**
	 * Holds only the default spec's id and, once the list arrives, its price. Every price shown is
	 * measured against this baseline.
	 */
	ChengPinInfo defaultInfo=new ChengPinInfo();
	String portraitId;


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:		
				onBackPressed();
				break;
		case R.id.sure:
			Intent intent =getIntent();
			Bundle bundle = new Bundle();
			// With nothing selected, the button does nothing and the page stays open.
			if(info==null)
				break;
			if(info!=null&&info.picList!=null&&info.picList.size()>0)
			bundle.putString("imageUrl", info.picList.get(0));
			bundle.putString("content", info.description);
			bundle.putString("modelSpecId", info.modelSpecId);
			bundle.putInt("num", info.num);
			// Integer division drops the remainder, so 4050 is returned as 40.
			bundle.putInt("goodsPrice", goodsPrice/100);
			intent.putExtras(bundle);
			// Result code 101 tells the caller a choice was confirmed.
			ChenPinSelectActivity.this.setResult(101, intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public int setContentViewId() {
		return R.layout.activity_chenpin_select;
	}

	@Override
	public void initViews() {
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		// The earlier quantity and spec id are kept here until the fetched list can be matched
		// against them.
		beforeInfo.num=bundle.getInt("numChoosed");
		beforeInfo.modelSpecId=bundle.getString("modelSpecIdChoosed");
		defaultInfo.modelSpecId=bundle.getString("portraitModelSpecId");
		portraitId=getData("portraitId","");
		
		
		listview=((ListView)findViewById(R.id.listview));
		priceTV=((TextView)findViewById(R.id.price));
		priceTV.setText("￥0");
		adapter=new ChengPinAdapter(this);
		listview.setAdapter(adapter);
		adapter.setParentView(listview);
		getChengPinList();
		adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter<? extends Object> baseAdapter, View itemView, View clickView, int position) {
				ChengPinInfo clicked = (ChengPinInfo) baseAdapter.getItem(position);
				// Tapping the image only opens the gallery and leaves the current selection
				// unchanged.
				if(clickView.getId()!=R.id.chengpin_image){
					info = clicked;
				}
				if(clickView.getId()==R.id.sub){
					// The minus button never takes the quantity below 1. At 1, the click changes
					// nothing, but the other rows are still cleared below.
					if(info.num>1){
						info.num--;
						Integer choosePrice=Integer.valueOf(info.price);
						Integer originalPrice=Integer.valueOf(defaultInfo.price);
						// The spec's price times the quantity, less the default's price. For example,
						// 1500 against a default of 2000 gives -500, and 3000 against 2000 with
						// quantity 2 gives 6000 - 2000 = 4000, shown as ￥40.
						goodsPrice=choosePrice*info.num-originalPrice;
						priceTV.setText("￥"+goodsPrice/100);
					}
				}else if(clickView.getId()==R.id.add){
					info.num++;
					Integer choosePrice=Integer.valueOf(info.price);
					Integer originalPrice=Integer.valueOf(defaultInfo.price);
					goodsPrice=choosePrice*info.num-originalPrice;
					priceTV.setText("￥"+goodsPrice/100);
				}else if(clickView.getId()==R.id.chengpin_image){
					ArrayList<ImageInfo> imageInfoList=new ArrayList<ImageInfo>();
					for (int i = 0; i < clicked.picList.size(); i++) {
						imageInfoList.add(new ImageInfo(clicked.picList.get(i)));
					}
					Intent intent =new Intent(ChenPinSelectActivity.this,GalleryActivity.class);
					intent.putExtra("list", imageInfoList);
					startActivity(intent);
					// Returning here skips clearing the other rows' quantities.
					return;
				}
				// After a sub or add click, every other row's quantity is set to 0. This keeps only the
				// clicked row carrying a count.
				for (int i = 0; i < baseAdapter.getCount(); i++) {
					ChengPinInfo chenpininfo=(ChengPinInfo) baseAdapter.getItem(i);
					if(i!=position){
						chenpininfo.num=0;
					}
				}

				baseAdapter.notifyDataSetChanged();
			}
		});
	}	
	
	public void getChengPinList(){
		String Url=getResources().getString(R.string.base_url)+"portrait/modelSpecList";
		JSONObject json=new JSONObject();
		try {
			json.put("portraitId", portraitId);
			getHttpJSON01(Url, R_HTTP_CHENGPIN_LIST, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onAfterHttpRequest(int requestCode, Object result) {
		if(requestCode==R_HTTP_CHENGPIN_LIST){
			if(result!=null){
				JSONObject json=(JSONObject) result;
				String state=json.optString("state");
				String msg=json.optString("msg");
				if(state.equals("1")){
					Gson gson=new Gson();
					ChengPinInfoList infoList=gson.fromJson(""+json, ChengPinInfoList.class);
					for (ChengPinInfo chengPinInfo : infoList.modelList) {
						// The id match ignores case. The matching row takes the earlier quantity
						// and becomes the selection.
						if(chengPinInfo.modelSpecId!=null&&chengPinInfo.modelSpecId.equalsIgnoreCase(beforeInfo.modelSpecId)){
							chengPinInfo.num=beforeInfo.num;
							beforeInfo.price=chengPinInfo.price;
							info=chengPinInfo;
						}
						// One row can match both checks when the earlier choice is the default
						// spec.
						if(chengPinInfo.modelSpecId!=null&&chengPinInfo.modelSpecId.equalsIgnoreCase(defaultInfo.modelSpecId)){
							defaultInfo.price=chengPinInfo.price;
						}
					}
					// For example, reopening with the default spec at quantity 1 gives price×1 −
					// price = 0, shown as ￥0.
					Integer choosePrice=Integer.valueOf(info.price);
					Integer originalPrice=Integer.valueOf(defaultInfo.price);
					goodsPrice=choosePrice*info.num-originalPrice;
					priceTV.setText("￥"+goodsPrice/100);
					adapter.setListObj(infoList.modelList);
					adapter.notifyDataSetChanged();
				}else{
					toast(msg);
				}
			}else{
				toast("网络异常!");
			}
		}
	}
}
