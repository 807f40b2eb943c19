/*
 * Lists orders in a ListView through OrderListAdapter and opens a detail screen on tap. Order type
 * 1 opens OrderInfoActivity02 with only the orderId. Type 2 opens OrderDetailActivity with the
 * whole OrderInfo and a "from" extra, but only when its status is 1 or 2. Every other tap does
 * nothing.
 */
package com.ralvador.photogenic.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvador.photogenic.R;
import com.ralvador.photogenic.activity.OrderDetailActivity;
import com.ralvador.photogenic.activity.OrderInfoActivity02;
import com.ralvador.photogenic.adapter.OrderListAdapter;
import com.ralvador.photogenic.info.OrderInfo;

import java.util.ArrayList;

public class OrderListFragment extends Fragment {

    ListView orderLV;
    /**
     * 订单列表
     */
    ArrayList<OrderInfo> orderList;
    /**
     * 订单列表适配器
     */
    OrderListAdapter orderListAdapter;
    /**
     * The host activity, set in onCreateView and used for the adapter and both tap intents.
     */
    Context context;

    /**
     * context is not kept: the adapter and the tap intents use the host activity. The list is kept
     * in the arguments.
     */
    public static OrderListFragment newInstance(Context context, ArrayList<OrderInfo> orderList) {
        OrderListFragment orderListFragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putSerializable("orderList", orderList);
        orderListFragment.setArguments(args);
        return orderListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        orderLV = (ListView) view.findViewById(R.id.order_list);
        context = getActivity();
        // Unchecked cast of the list that newInstance stored.
        orderList = (ArrayList<OrderInfo>) getArguments().getSerializable("orderList");
        orderListAdapter = new OrderListAdapter(context);
        orderListAdapter.setListObj(orderList);
        orderLV.setAdapter(orderListAdapter);
        orderLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderInfo orderInfo = (OrderInfo) parent.getAdapter().getItem(position);
                // Routing example: type 1 with any status opens OrderInfoActivity02; type 2 with
                // status 3 matches neither branch, so the tap is ignored.
                if (orderInfo.getOrderType() == 1) {
                    Intent intent = new Intent(context,OrderInfoActivity02.class);
                    Bundle bundle = new Bundle();
                    // Only the id travels in this bundle, unlike the type-2 branch, which passes
                    // the whole OrderInfo.
                    bundle.putString("orderId", orderInfo.getOrderId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    if (orderInfo.getOrderType() == 2 && (orderInfo.getOrderStatus()==2 || orderInfo.getOrderStatus()==1)) {
                        Intent intent = new Intent(context, OrderDetailActivity.class);
                        intent.putExtra("orderInfo", orderInfo);
                        // The "from" extra names this fragment as the caller.
                        intent.putExtra("from", "OrderListFragment");
                        startActivity(intent);
                    }
                }
            }
        });

        return view;
    }
}
