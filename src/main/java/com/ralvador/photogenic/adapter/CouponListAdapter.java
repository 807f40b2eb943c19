/*
 * Lists CouponInfo entries with an amount, a type name and a date cut to its first ten characters.
 * The CouponType given to the constructor decides whether rows get the coupon_invalid background.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;

import com.example.tdrjsdk.info.AdapterHolder;
import com.example.tdrjsdk.util.BaseAdapter;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.CouponInfo;

public class CouponListAdapter extends BaseAdapter<CouponInfo> {

	/**
	 * VALID and INVALID are the values callers pass as CouponType; only INVALID changes how rows
	 * look.
	 */
	public static Integer VALID = 0;
	public static Integer INVALID = 1;
	private Integer CouponType;
	
	
	public CouponListAdapter(Context context,Integer CouponType) {
		super(context);
		this.CouponType = CouponType;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.adapter_coupon;
	}

	@Override
	protected void initView(AdapterHolder holderView, CouponInfo item, int position) {
		if(item!=null){
			holderView.setText(R.id.coupon_money, ""+item.getMoney());
			holderView.setText(R.id.coupon_type, item.getCouponTypeName());
			// canDate must hold at least ten characters, otherwise substring throws.
			holderView.setText(R.id.can_date, item.getCanDate().substring(0, 10));
			if(CouponType==INVALID){
				holderView.setBackgroundDrawable(R.id.coupon_layout, context.getResources().getDrawable(R.drawable.coupon_invalid));
			}
		}
	}

}
