/*
 * Collects a typed coupon code. The close row only dismisses the dialog. The use-now button trims
 * the text, hands it to the hosting CouponListActivity's checkCoupon and then dismisses. As with
 * AddCouponDialog, the constructor's Context must be that activity, because it is cast on each
 * use-now tap.
 */
package com.ralvador.photogenic.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralvador.photogenic.R;
import com.ralvador.photogenic.activity.CouponListActivity;

/**
 * 显示优惠券输入框
 */
public class InputCouponDialog extends AlertDialog implements View.OnClickListener{

    LinearLayout couponInputCloseLyt;
    EditText     couponCodeET;
    Button       couponUseNowBtn;

    Context      context;
    /**
     * Holds the last submitted code; it is set only when use-now is tapped.
     */
    String       couponCode;

    public InputCouponDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_coupon_input);

        couponCodeET       = (EditText)    findViewById(R.id.coupon_input);
        couponInputCloseLyt= (LinearLayout)findViewById(R.id.coupon_input_close);
        couponUseNowBtn    = (Button)      findViewById(R.id.coupon_use_now);

        couponInputCloseLyt.setOnClickListener(this);
        couponUseNowBtn.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.coupon_input_close:
                dismiss();
                break;
            case R.id.coupon_use_now:
                // trim drops surrounding spaces, so "  AB12 " is checked as "AB12". An empty field
                // gives "", which is still passed on because no check is made here.
                couponCode = couponCodeET.getText().toString().trim();
                ((CouponListActivity)context).checkCoupon(couponCode);
                dismiss();
                break;

        }
    }
}
