/*
 * Stand-in for the Alipay payment that ZfbUtil hands an order to. The payment provider (a billing
 * service) can't be had, so every payment answers "unpaid": nothing is charged, no screen opens
 * and the order stays unpaid.
 */
package com.example.tdrjsdk.zfb;

import android.app.Activity;
import android.widget.Toast;

public class ZfbUtil {

    private final ZhifuInfo info;
    private final Activity activity;

    public ZfbUtil(ZhifuInfo info, Activity activity) {
        this.info = info;
        this.activity = activity;
    }

    public void goPay() {
        Toast.makeText(activity, "订单" + info.outTradeNo + "支付未完成", Toast.LENGTH_SHORT).show();
    }
}
