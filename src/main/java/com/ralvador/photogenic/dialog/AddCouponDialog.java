/*
 * Shows a two-choice dialog for adding a coupon. Tapping the scan row asks the hosting
 * CouponListActivity to start scanning, and tapping the input row asks it to show the code-entry
 * dialog; either tap also closes this dialog. The constructor's Context is cast to
 * CouponListActivity on each tap, so only that activity can create this dialog.
 */
package com.ralvador.photogenic.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvador.photogenic.R;
import com.ralvador.photogenic.activity.CouponListActivity;

/**
 * 优惠券选择
 */
public class AddCouponDialog extends AlertDialog implements View.OnClickListener{

    /**
     * Kept from either constructor so the click handler can reach the host activity; a context of
     * any other type makes the cast in onClick throw ClassCastException.
     */
    Context          context;
    LinearLayout     couponScanLyt;
    LinearLayout     couponInputLyt;

    public AddCouponDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public AddCouponDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_coupon);

        couponScanLyt  = (LinearLayout)findViewById(R.id.coupon_sacn_layout);
        couponInputLyt = (LinearLayout)findViewById(R.id.coupon_input_layout);

        couponScanLyt.setOnClickListener(this);
        couponInputLyt.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.coupon_sacn_layout:
                ((CouponListActivity)context).goScanner();
                dismiss();
                break;
            case R.id.coupon_input_layout:
                // Dismissed before the input dialog is requested, so the two dialogs never sit on
                // screen together; the scan branch instead starts the scanner first and dismisses
                // after.
                dismiss();
                ((CouponListActivity)context).showInputCouponDialog();
                break;
        }
    }
}
