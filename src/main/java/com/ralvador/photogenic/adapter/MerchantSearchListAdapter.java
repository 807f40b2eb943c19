/*
 * Backs a RecyclerView of merchant search results held in one ArrayList of MerchantNearInfo.
 * onBindViewHolder fills each row from the item at its position. An item with a non-empty merchant
 * name shows its name, its address and, if signed, a discount title. An item with a null or empty
 * name becomes a prompt row that opens CreateMerchantDialog when tapped. Taps on named rows and
 * every bind are reported through two optional listeners set by the caller, and setList and
 * addList change the data without notifying the adapter, so a refresh is left to the caller.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvador.photogenic.R;
import com.ralvador.photogenic.dialog.CreateMerchantDialog;
import com.ralvador.photogenic.info.MerchantNearInfo;

import java.util.ArrayList;

public class MerchantSearchListAdapter extends RecyclerView.Adapter {

    /**
     * Receives the tapped row view and its adapter position; only rows whose item has a non-empty
     * name report here.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Called from every bind with the bound position and the current list size, e.g. (19, 20) when
     * the last of 20 rows is bound.
     */
    public interface OnScrollListener {
        void onScroll(int position, int itemCount);
    }

    /**
     * Starts empty; setList replaces this reference with the caller's list, so later addList calls
     * append into that same caller-owned list.
     */
    private ArrayList<MerchantNearInfo> mArrayList = new ArrayList<MerchantNearInfo>();
    private Context mContext;

    /**
     * Caches the three TextViews of one inflated row so binding does not search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView tvDiscount;
        TextView tvAddress;
        TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // tvDiscount is bound to the view with id merchant_list_item_distance; it shows either
            // the discount title or the create prompt text.
            tvDiscount = (TextView) itemView.findViewById(R.id.merchant_list_item_distance);
            tvAddress = (TextView) itemView.findViewById(R.id.merchant_list_item_address);
            tvName = (TextView) itemView.findViewById(R.id.merchant_list_item_name);
        }
    }

    private OnItemClickListener onItemClickListener;
    private OnScrollListener mScrollListener;


    /**
     * The context is kept for building CreateMerchantDialog when a prompt row is tapped.
     */
    public MerchantSearchListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_merchant_search, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // position must be within the list; a null entry skips all text and click setup and only
        // triggers the scroll callback.
        final MerchantNearInfo item = mArrayList.get(position);
        if (item != null) {
            // Null and empty names are treated alike: both turn this row into the create-location
            // prompt.
            if (item.getMerchantName() != null && !"".equals(item.getMerchantName())) {
                viewHolder.tvName.setText(item.getMerchantName());
                // Visibility is set in both branches because a recycled holder may still carry
                // GONE from a prompt row or VISIBLE from a named one.
                viewHolder.tvAddress.setVisibility(View.VISIBLE);
                viewHolder.tvAddress.setText(item.getLandmarkAddress());
                if (item.isSigned()) {
                    viewHolder.tvDiscount.setVisibility(View.VISIBLE);
                    viewHolder.tvDiscount.setText(item.getDiscountTitle());
                } else {
                    viewHolder.tvDiscount.setVisibility(View.GONE);
                }
            } else {
                // Prompt row: the address is hidden, a fixed question goes in the name view and a
                // fixed create label goes in the discount view.
                viewHolder.tvDiscount.setVisibility(View.VISIBLE);
                viewHolder.tvAddress.setVisibility(View.GONE);
                viewHolder.tvName.setText("没找到你的位置？");
                viewHolder.tvDiscount.setText("创建新的位置");
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is read again at tap time, so once the dialog has filled in a name,
                    // the next tap on this row goes to onItemClickListener instead of opening the
                    // dialog.
                    if (item.getMerchantName() != null && !"".equals(item.getMerchantName())) {
                        onItemClickListener.onItemClick(v, position);
                    } else {
                        CreateMerchantDialog dialog = new CreateMerchantDialog(mContext);
                        dialog.setOnClickListener(new CreateMerchantDialog.OnClickListener() {
                            @Override
                            public void onItemClick(String merchantStr) {
                                // Writes the entered name into the item itself, so a later rebind
                                // renders the row as a normal named row.
                                item.setMerchantName(merchantStr);
                                viewHolder.tvDiscount.setText("创建新的位置：" + item.getMerchantName());
                            }
                        });
                        dialog.show();
                    }
                }
            });
        }
        // Runs for every bind, including null items.
        if (mScrollListener != null) mScrollListener.onScroll(position, mArrayList.size());
    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    public MerchantNearInfo getItem(int pos) {
        return mArrayList.get(pos);
    }

    /**
     * Replaces the list reference without copying it or notifying the adapter.
     */
    public void setList(ArrayList<MerchantNearInfo> list) {
        this.mArrayList = list;
    }

    /**
     * Appends in place to whatever list is current; a null argument throws from addAll.
     */
    public void addList(ArrayList<MerchantNearInfo> list) {
        this.mArrayList.addAll(list);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.mScrollListener = listener;
    }
}
