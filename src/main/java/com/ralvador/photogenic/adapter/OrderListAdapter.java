/*
 * Fills an order row with photographer, portrait type, date, place, order number, price and a
 * status label, then loads the portrait image and the photographer avatar. The price uses the
 * actual cost before the listed price, and the status text depends on the order status plus, for
 * some statuses, the order type or the shoot rate.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.example.tdrjsdk.info.AdapterHolder;
import com.example.tdrjsdk.util.BaseAdapter;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.OrderInfo;
import com.ralvador.photogenic.oss.OSSURL;

public class OrderListAdapter extends BaseAdapter<OrderInfo> {
    Context context;

    public OrderListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_order_list_item;
    }

    @Override
    protected void initView(AdapterHolder holderView, OrderInfo item, int position) {
        if (item != null) {
            holderView.setText(R.id.order_phtg_name, item.getName());
            holderView.setText(R.id.order_portrait_type, item.getPortraitTypeName());
            holderView.setText(R.id.order_reserve_date, item.getReserveDate());
            holderView.setText(R.id.order_shootingplace_name, item.getShootingplaceName());
            holderView.setText(R.id.order_num, item.getOrderNum());
            // Amounts are divided by 100 with integer division, so the fraction is dropped: a cost
            // of 12999 displays as 129.
            Integer price = 0;
            // A null or zero cost falls back to the order price; e.g. cost 0 and price 5000 shows
            // 50.
            if (item.getOrderCost() != null && item.getOrderCost() != 0) {
                price = item.getOrderCost() / 100;
            } else {
                price = item.getOrderPrice() / 100;
            }
            holderView.setText(R.id.order_price, "" + price);
            String orderState = "";
            // Status 1 splits on order type 1 and status 2 on shoot rate 1; any status outside 1
            // to 5 leaves the label empty.
            switch (item.getOrderStatus()) {
                case 1:
                    if (item.getOrderType() == 1) {
                        orderState = "待付款";
                    } else {
                        orderState = "待开始";
                    }
                    break;
                case 2: {
                    if (item.getOrderShootRate() == 1) {
                        orderState = "待开始";
                    } else {
                        orderState = "进行中";
                    }
                    break;
                }
                case 3:
                    orderState = "已完成";
                    break;
                case 4:
                    orderState = "已取消";
                    break;
                case 5:
                    orderState = "等待退款";
                    break;
            }
            holderView.setText(R.id.order_status, orderState);
            ImageView avatarIV = holderView.getImageView(R.id.order_phtg_avatar);

            ImageView portraitIV = holderView.getImageView(R.id.order_portrait_image);

            // Each image gets its own sized variant and placeholder: the portrait uses order_bg
            // and the avatar touxiang_bg.
            this.displayImage(R.drawable.order_bg, R.drawable.order_bg, OSSURL.transferURL(item.getImageUrl(), "@400w_200h_1e_1c_90q.jpg"), portraitIV);
            this.displayImage(R.drawable.touxiang_bg, R.drawable.touxiang_bg, OSSURL.transferURL(item.getPhotographerAvatar(), "@200w_200h_1e_1c_90q.jpg"), avatarIV);
        }
    }
}
