/*
 * Completes an order that includes a chenpin item, using the reserveOrderInfo built on the
 * previous screen. It seeds the order with one Model (that screen's modelSpecId, num 1).
 * ChenPinSelectActivity (request 100) replaces that model and its goods price. AddressListActivity
 * (request 200) sets the address id and postage. Each result recomputes the total from the
 * incoming price text plus goods and postage. yuyue_rightnow posts the order only when a model and
 * an address id are present, and opens OrderInfoActivity02 when the response has state "1".
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.tdrjsdk.activity.BaseActivity;
import com.google.gson.Gson;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.AddressInfo;
import com.ralvador.photogenic.info.ChengPinInfo;
import com.ralvador.photogenic.info.Model;
import com.ralvador.photogenic.info.ReserveOrderInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoActivity01 extends BaseActivity {
	
	ImageView    chenpinImage;
	TextView     contentText,priceText,numText,nameTV,telTV,addressdetailTV;
	
	String       imageUrl,content,price,portraitType,portraitModelSpecId;
	
	AddressInfo   addressInfo;
	
	RelativeLayout addAddressLayout;
	LinearLayout   addressLayout;
	
	ReserveOrderInfo  reserveOrderInfo;
	
	ChengPinInfo     chengPinInfo;
	
	TextView          priceChenpinTotalTV,pricePostageTotalTV;
	
	Integer goodsPrice = 0;
	Integer postagePrice = 0;
	
	/**
	 * chengPinInfo exists before initViews, which writes modelSpecId and num into it;
	 * onActivityResult also reads num from it.
	 */
	public OrderInfoActivity01() {
		chengPinInfo = new ChengPinInfo();
		goodsPrice = 0;
		postagePrice = 0;
	}

	@Override
	public int setContentViewId() {
		return R.layout.activity_order_info01;
	}

	@Override
	public void initViews() {
		
		imageUrl     = getData("imageUrl", "");
		content      = getData("content", "");
		price        = getData("price", "");
		portraitType = getData("portraitType", "");
		
		reserveOrderInfo   = (ReserveOrderInfo) getIntent().getSerializableExtra("reserveOrderInfo");
		
		// Both fields start from the same extra. portraitModelSpecId keeps the original for the
		// selector, while chengPinInfo tracks the current pick.
		chengPinInfo.modelSpecId         = getData("modelSpecId", "");
		portraitModelSpecId              = getData("modelSpecId", "");
		chengPinInfo.num                 = 1;
		
		Model model = new Model();
		model.setModelSpecId(chengPinInfo.modelSpecId);
		model.setNum(chengPinInfo.num);
		ArrayList<Model> modelList = new ArrayList<Model>();
		modelList.add(model);
		// Setting one model here means the submit check on models already passes before any
		// chenpin is chosen.
		reserveOrderInfo.setModels(modelList);
		
		chenpinImage = (ImageView)findViewById(R.id.chengpin_image);
		contentText  = (TextView)findViewById(R.id.content);
		priceText    = (TextView)findViewById(R.id.price);
		numText      = (TextView)findViewById(R.id.num);
		nameTV       = (TextView)findViewById(R.id.name);
		telTV        = (TextView)findViewById(R.id.tel);
		addressdetailTV = (TextView)findViewById(R.id.addressdetail);
		
		setHttpImage(chenpinImage, imageUrl);
		contentText.setText(content);
		priceText.setText(price);
		
		addAddressLayout = (RelativeLayout)findViewById(R.id.choose_address);
		addressLayout  = (LinearLayout)findViewById(R.id.address);
		
		// The "choose address" prompt shows until an address result arrives, then the filled
		// address block replaces it; tapping either opens AddressListActivity.
		addAddressLayout.setVisibility(View.VISIBLE);
		
		priceChenpinTotalTV    = (TextView)findViewById(R.id.price_chenpin_total);
		pricePostageTotalTV    = (TextView)findViewById(R.id.price_postage_total);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chenpin:
			
			Bundle bundle = new Bundle();
			bundle.putString("portraitId", reserveOrderInfo.getPortraitId());
			bundle.putString("modelSpecIdChoosed", chengPinInfo.modelSpecId);
			bundle.putString("portraitModelSpecId", portraitModelSpecId);
			bundle.putInt("numChoosed", chengPinInfo.num);
			goActivityForResult(ChenPinSelectActivity.class, bundle, 100);
			
			break;
		case R.id.choose_address:
			
			goActivityForResult(AddressListActivity.class, null, 200);
			
			break;
			
		case R.id.address:
			
			goActivityForResult(AddressListActivity.class, null, 200);
			
			break;
			
		case R.id.yuyue_rightnow:

			if (reserveOrderInfo.getModels() != null&& reserveOrderInfo.getModels().size() > 0) {
				if(reserveOrderInfo.getAddressId()!=null&&!reserveOrderInfo.getAddressId().equalsIgnoreCase("")){
					reserveOrder();
				}else{
					toast("请选择收货地址!");
				}
			} else {
				toast("请选择成品!");
			}
			
			break;
		default:
			break;
		}

	}
	
	public void reserveOrder() {
		String Url = getResources().getString(R.string.base_url) + "order/reserveOrder";
		// Same request as OrderInfoActivity.reserveOrder, now with models and addressId set; the
		// response arrives as code 100 below, separate from the onActivityResult codes.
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

	@Override
	public void onAfterHttpRequest(int requestCode, Object result) {
		if (requestCode==100) {
			if (result!=null) {
				JSONObject json = (JSONObject) result;                                     
				String state = json.optString("state");                                              
				String msg = json.optString("msg");                                                           
				if (state.equals("1")) {
					Bundle bundle = new Bundle();
					bundle.putString("orderId",json.optString("orderId"));
					goActivity(OrderInfoActivity02.class,bundle);                    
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
			String url = data.getExtras().getString("imageUrl");
			if(url!=null){
				setHttpImage(chenpinImage, url);
			}
			
			String content = data.getExtras().getString("content");
			int    num     = data.getExtras().getInt("num");
			
			contentText.setText(content);
			numText.setText(""+num);
			
			chengPinInfo.num         = num;
			chengPinInfo.modelSpecId = data.getExtras().getString("modelSpecId");
			
			Model model = new Model();
			model.setNum(chengPinInfo.num);
			model.setModelSpecId(chengPinInfo.modelSpecId);
			ArrayList<Model> models = new ArrayList<Model>();
			models.add(model);
			reserveOrderInfo.setModels(models);
			
			// Postage is per unit and scaled by num, then divided by 100: postage 1000 with num 2
			// gives 2000/100 = 20.
			if (addressInfo != null) {
				Integer postage = addressInfo.postage == null ? 0 : addressInfo.postage;
				int count = chengPinInfo==null?0:chengPinInfo.num;
				postagePrice = postage * count;
				if (postagePrice != 0) {
					postagePrice = postagePrice / 100;
				}
			}
			
			// price is the previous screen's label such as "￥329"; substring(1) drops the currency
			// sign, so with goodsPrice 50 and postage 20 the total is 329+50+20 = ￥399.
			goodsPrice = data.getExtras().getInt("goodsPrice");
			Integer totalPrice = Integer.valueOf(price.substring(1, price.length())) + goodsPrice+ postagePrice;
			priceChenpinTotalTV.setText("￥" + goodsPrice);
			priceText.setText("￥" + totalPrice);
			pricePostageTotalTV.setText("￥" + postagePrice);

		} else if (requestCode == 200 && resultCode == 201) {
			// The address block is filled from addressInfo, and its id becomes the order's
			// addressId that yuyue_rightnow requires.
			addressInfo = (AddressInfo) data.getExtras().getSerializable("addressInfo");
			addAddressLayout.setVisibility(View.GONE);
			addressLayout.setVisibility(View.VISIBLE);
			nameTV.setText(addressInfo.realName);
			telTV.setText(addressInfo.telephone);
			addressdetailTV.setText(addressInfo.regionCodeAll+addressInfo.address);
		    reserveOrderInfo.setAddressId(addressInfo.addressId);
		    
			// Postage uses the current num, and goodsPrice keeps its last chenpin result, or 0 if
			// none has been chosen.
			if (addressInfo != null) {
				Integer postage = addressInfo.postage == null ? 0 : addressInfo.postage;
				int count = chengPinInfo==null?0:chengPinInfo.num;
				postagePrice = postage * count;
				if (postagePrice != 0) {
					postagePrice = postagePrice / 100;
				}
			}
			
			Integer totalPrice = Integer.valueOf(price.substring(1,price.length())) + goodsPrice + postagePrice;
			pricePostageTotalTV.setText("￥"+postagePrice);
			priceText.setText("￥" + totalPrice);
		}
    }

}
