/*
 * Shows one order's details from the server, lets the user apply a coupon, and starts payment
 * through ZfbUtil. initViews reads orderId and requests order/orderDetail with request code 100.
 * onAfterHttpRequest fills the views and sets orderNum, photographerName, portraitType, totalPrice
 * and actPrice. onActivityResult may apply a coupon from CouponListActivity, which changes
 * couponId, discountPrice and actPrice. The reserveNow click reads all of these, so they stay null
 * or at their starting values until the detail response has arrived.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.tdrjsdk.activity.BaseActivity;
import com.example.tdrjsdk.zfb.ZfbUtil;
import com.example.tdrjsdk.zfb.ZhifuInfo;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.CouponInfo;
import com.ralvador.photogenic.oss.OSSURL;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoActivity02 extends BaseActivity{
	TextView nameTV,addressdetailTV,reserveDateTV,timePeriodTV,placeTV,peopleNumTV,goodsTV,telTV,
	orderNumTV, totalPriceTV, discountPriceTV, couponPriceTV,couponMoneyTV,couponTypeTV,canDateTV,
	actPriceTV;
	LinearLayout addressLyt;
	String orderId;
	ImageView portraitImgV;
	/**
	 * Passed to startActivityForResult and checked again in onActivityResult, so both places must
	 * use the same value.
	 */
	Integer REQ_CODE_COUPONLIST=100;
	LinearLayout useCouponLyt,orderCouponInfoLyt;
	/**
	 * discountPrice is the coupon amount as a whole number; portraitType comes from the order and
	 * is compared with each coupon's type.
	 */
	Integer discountPrice,portraitType;
	/**
	 * Both are in yuan; actPrice starts equal to totalPrice and is lowered only when a coupon is
	 * accepted.
	 */
	BigDecimal totalPrice,actPrice;
	/**
	 * couponId stays "0" in the payment body when no coupon has been applied.
	 */
	String couponId="0",photographerName,orderNum;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.use_coupon:
		case R.id.order_coupon_info:
			Bundle bundle=new Bundle();
			bundle.putInt("activityType", 1);
			Intent intent=new Intent(this, CouponListActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQ_CODE_COUPONLIST);
			break;
		case R.id.reserveNow:
			// The attach JSON becomes the payment body, so the coupon and order ids travel with
			// the payment; a JSONException is only printed and payment still starts with whatever
			// keys were already added.
			JSONObject attach=new JSONObject();
			try {
				attach.put("couponId", couponId);
				attach.put("payType", "2");
				attach.put("orderId",orderId);
				attach.put("goodsName","上镜摄影-"+photographerName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ZhifuInfo zhifuInfo=new ZhifuInfo();
			zhifuInfo.body=attach.toString();
			// orderNum comes from the detail response, so it is null if the user pays before that
			// response arrives.
			zhifuInfo.outTradeNo=orderNum;
			// actPrice is in yuan because orderPrice was divided by 100 on load. An
			// orderPrice of 12850 with a coupon of 20 gives "108.5".
			zhifuInfo.price=actPrice+"";
			zhifuInfo.subject="上镜摄影-"+photographerName;
			ZfbUtil zfbUtil=new ZfbUtil(zhifuInfo, this);
			zfbUtil.goPay();
			break;
		default:
			break;
		}
	}
	@Override
	public int setContentViewId() {
		return R.layout.activity_order_info02;
	}
	@Override
	public void initViews() {
		nameTV=(TextView) findViewById(R.id.name);
		telTV=(TextView) findViewById(R.id.tel);
		addressdetailTV=(TextView) findViewById(R.id.addressdetail);
		addressLyt=(LinearLayout) findViewById(R.id.address);
		reserveDateTV=(TextView) findViewById(R.id.date);
		timePeriodTV=(TextView) findViewById(R.id.time);
		placeTV=(TextView) findViewById(R.id.jingdian);
		peopleNumTV=(TextView) findViewById(R.id.people_num);
		goodsTV=(TextView) findViewById(R.id.goods);
		orderNumTV=(TextView) findViewById(R.id.order_number);
		totalPriceTV=(TextView) findViewById(R.id.total_price);
		discountPriceTV=(TextView) findViewById(R.id.discount_price);
		actPriceTV=(TextView) findViewById(R.id.act_price);
		portraitImgV=(ImageView) findViewById(R.id.order_portrait_image);
		useCouponLyt=(LinearLayout) findViewById(R.id.use_coupon);
		orderCouponInfoLyt=(LinearLayout) findViewById(R.id.order_coupon_info);
		couponPriceTV=(TextView) findViewById(R.id.coupon_price);
		couponMoneyTV=(TextView) findViewById(R.id.coupon_money);
		couponTypeTV=(TextView) findViewById(R.id.coupon_type);
		canDateTV=(TextView) findViewById(R.id.can_date);
		// orderId defaults to an empty string when the caller passed none, and the request is sent
		// with it anyway.
		orderId=getData("orderId", "");
		getOrderInfo();
	}

	public void getOrderInfo() {
		String Url = getResources().getString(R.string.base_url)+"order/orderDetail";
		try {
			JSONObject params=new JSONObject();
			params.put("orderId", orderId);
			// Request code 100 sends the response to the only branch handled in
			// onAfterHttpRequest.
			getHttpJSON01(Url, 100, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAfterHttpRequest(int requestCode, Object result) {
		if (requestCode==100) {
			// A null result or a state other than "1" leaves the screen as laid out, and msg is
			// not shown.
			if (result!=null) {
				JSONObject obj=(JSONObject) result;
				String state=obj.optString("state");
				String msg=obj.optString("msg");
				if (state.equals("1")) {
					JSONObject orderInfo=obj.optJSONObject("orderInfo");
					photographerName=orderInfo.optString("name");
					orderNum=orderInfo.optString("orderNum");
					portraitType=orderInfo.optInt("portraitType");
					// The contact block is shown when either realName or address is non-empty;
					// when both are empty the whole address layout is hidden, so telephone alone
					// is never shown.
					if ((orderInfo.optString("realName")!=null&&!orderInfo.optString("realName").equalsIgnoreCase(""))||(orderInfo.optString("address")!=null&&!orderInfo.optString("address").equalsIgnoreCase("")))
					{
						nameTV.setText(orderInfo.optString("realName"));
						telTV.setText(orderInfo.optString("telephone"));
						addressdetailTV.setText(orderInfo.optString("address"));
					} else {
						addressLyt.setVisibility(View.GONE);
					}
					// The image URL gets a size suffix from OSSURL.transferURL, and order_bg is
					// given for both drawable arguments.
					displayImageByImageLoader(R.drawable.order_bg, R.drawable.order_bg,
							OSSURL.transferURL(orderInfo.optString("imageUrl"),"@400w_200h_1e_1c_90q.jpg"), portraitImgV);
					reserveDateTV.setText(orderInfo.optString("reserveDate"));
					timePeriodTV.setText(orderInfo.optString("timePeriod"));
					placeTV.setText(orderInfo.optString("shootingPlaceName"));
					peopleNumTV.setText("入镜"+orderInfo.optString("custNum")+"人");
					orderNumTV.setText(orderNum);
					// Fen to yuan, keeping the fraction: orderPrice 12850 becomes 128.5, 59900 becomes 599.
					totalPrice=BigDecimal.valueOf(orderInfo.optInt("orderPrice")).divide(BigDecimal.valueOf(100));
					totalPriceTV.setText("￥"+totalPrice);
					// A new order starts with no discount, so the amount to pay equals the total
					// until a coupon is accepted.
					discountPrice=0;
					discountPriceTV.setText("￥"+discountPrice);
					actPrice=totalPrice;
					actPriceTV.setText("￥"+actPrice);
					// Only the first entry of modelList is shown, as "spec*count", for example
					// "A*2"; a missing or empty list clears the text.
					JSONArray productList=orderInfo.optJSONArray("modelList");
					if (productList!=null&&productList.length()>=1) {
						String spec=productList.optJSONObject(0).optString("spec_name");
						Integer count=productList.optJSONObject(0).optInt("prod_count");
						goodsTV.setText(spec+"*"+count);
					}else {
						goodsTV.setText("");
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 101 from the coupon list applies a coupon; any other result, including
		// a cancel, changes nothing.
		if(requestCode==REQ_CODE_COUPONLIST&&resultCode==101){
			CouponInfo couponInfo=(CouponInfo) data.getSerializableExtra("couponInfo");
			if (couponInfo!=null) {
				// A coupon fits when its type is 0 or equals the order's portraitType; for
				// example, portraitType 2 with coupon type 3 only shows the toast and keeps the
				// old price.
				if (portraitType.intValue()!=couponInfo.getCouponType().intValue()&&couponInfo.getCouponType()!=0) {
					toast("优惠券不适用该订单的写真类型！");
				} else {
					couponId=couponInfo.getId();
					discountPrice=couponInfo.getMoney();
					// For example, a total of 128.5 with a coupon of 20 leaves 108.5 to pay.
					actPrice=totalPrice.subtract(BigDecimal.valueOf(discountPrice));
					useCouponLyt.setVisibility(View.GONE);
					orderCouponInfoLyt.setVisibility(View.VISIBLE);
					couponMoneyTV.setText(discountPrice+"");
					couponPriceTV.setText(discountPrice+"");
					discountPriceTV.setText(discountPrice+"");
					couponTypeTV.setText(couponInfo.getCouponTypeName());
					// Only the first ten characters of canDate are shown, so canDate must be at
					// least that long.
					canDateTV.setText(couponInfo.getCanDate().substring(0, 10));
					actPriceTV.setText(actPrice+"");
				}
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not return to the previous screen; it brings RootViewActivity forward with
		// CLEAR_TOP, and returning true consumes the key.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent(this, RootViewActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
