/*
 * Lets the user cancel one order: initViews reads the order from the "orderInfo" intent extra, the
 * cancel button posts its id as JSON to order/cancelOrder through getHttpJSON01, and
 * onAfterHttpRequest shows the server message on failure or returns to RootViewActivity on
 * success.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.example.tdrjsdk.activity.BaseActivity;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.OrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCancleActivity extends BaseActivity {

    Button orderCancelBtn;
    OrderInfo orderInfo;
    /**
     * Request code that ties the cancel reply in onAfterHttpRequest to this call.
     */
    static final Integer HTTP_REQ_ORDER_CANCEL   = 100;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                this.onBackPressed();
                break;
            case R.id.order_cancel_btn:
                cancelOrder();
            default:
                break;
        }
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_ordercancle;
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        orderInfo = (OrderInfo) intent.getSerializableExtra("orderInfo");

        orderCancelBtn = (Button) findViewById(R.id.order_cancel_btn);
    }

    public void cancelOrder(){
        // Without an order, or with a null or empty id, nothing is sent and an error toast asks
        // the user to go back and retry.
        if(orderInfo != null && orderInfo.getOrderId() != null && !orderInfo.getOrderId().equalsIgnoreCase("")){
            String Url = getResources().getString(R.string.base_url) + "order/cancelOrder";
            JSONObject json = new JSONObject();
            try {
                json.put("orderId", orderInfo.getOrderId());

                getHttpJSON01(Url, HTTP_REQ_ORDER_CANCEL, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else{
            toast("订单信息错误，请返回重试!");
        }
    }

    @Override
    public void onAfterHttpRequest(int requestCode, Object result) {
        if (requestCode == HTTP_REQ_ORDER_CANCEL && result != null) {

            JSONObject json = (JSONObject) result;
            String state = json.optString("state");
            String msg   = json.optString("msg");

            // State "1" means cancelled; optString yields "" for a missing field, so such a reply
            // shows msg instead.
            if( state.equals("1") ){
                toast("取消订单成功!\n虽然很不舍，但我们一定会在3-5个工作日内把银子退还给您哒!欢迎再次预约上镜哟!");

                Intent intent = new Intent(this, RootViewActivity.class);
                // CLEAR_TOP closes the screens above an existing RootViewActivity in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            else {
                toast(msg);
            }
        }
    }
}
