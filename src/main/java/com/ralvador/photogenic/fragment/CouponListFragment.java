/*
 * Lists CouponInfo items in a ListView through CouponListAdapter, which also receives
 * couponListType. When clickable is 1, the list acts as a picker: tapping a coupon returns it to
 * the host activity as the "couponInfo" extra with result code 101, then finishes that activity.
 * With any other clickable value the list is view-only.
 */
package com.ralvador.photogenic.fragment;

import android.app.Activity;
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
import com.ralvador.photogenic.adapter.CouponListAdapter;
import com.ralvador.photogenic.info.CouponInfo;

import java.util.ArrayList;

/**
 * 优惠券List实现相关
 */
public class CouponListFragment extends Fragment{

    /**
     * newInstance keeps these values in the arguments, and onCreateView reads them back, so create
     * this fragment through newInstance.
     */
    ListView              couponListView;
    ArrayList<CouponInfo> couponList;
    CouponListAdapter     couponListAdapter;
    /**
     * Set to the host activity in onCreateView; the tap handler casts it to Activity.
     */
    Context               contex;
    /**
     * Read back as an int from the arguments; only the value 1 turns on item taps.
     */
    Integer               clickable;
    Integer               couponListType;

    /**
     * context is not kept: the list uses the host activity, which a tap finishes when clickable is 1.
     */
    public static CouponListFragment newInstance(Context context,
                                                 ArrayList<CouponInfo> couponList,
                                                 Integer couponListType,
                                                 Integer clickable) {
        CouponListFragment newFragment = new CouponListFragment();
        Bundle args = new Bundle();
        args.putSerializable("couponList", couponList);
        // clickable and couponListType are unboxed by putInt, so both must be non-null.
        args.putInt("clickable", clickable);
        args.putInt("couponListType", couponListType);
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_coupon_list, container, false);
        couponListView = (ListView) view.findViewById(R.id.coupon_list);
        contex = getActivity();
        // Unchecked cast of the list that newInstance stored.
        couponList = (ArrayList<CouponInfo>) getArguments().getSerializable("couponList");
        clickable = getArguments().getInt("clickable");
        couponListType = getArguments().getInt("couponListType");
        couponListAdapter = new CouponListAdapter(contex,couponListType);
        couponListAdapter.setListObj(couponList);
        couponListView.setAdapter(couponListAdapter);
        if (clickable == 1) {
            couponListView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // The item is taken from the adapter rather than from couponList, so
                            // it matches the row the user saw.
                            CouponInfo   couponInfo = (CouponInfo) parent.getAdapter().getItem(position);
                            Intent       data = new Intent();
                            data.putExtra("couponInfo", couponInfo);
                            Activity     activity = (Activity)contex;
                            // setResult comes before finish so the caller receives result code 101
                            // with the coupon attached.
                            activity.setResult(101, data);
                            activity.finish();
                        }
                    });
        }
        return view;
    }
}
