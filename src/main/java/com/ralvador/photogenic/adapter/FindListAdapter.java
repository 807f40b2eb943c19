/*
 * Shows a discovery list with two row kinds: a discount entry and a block of three friend
 * shortcuts. The row kind is chosen per position from whether the item's id is empty, and
 * onCreateViewHolder inflates the matching layout. Taps are forwarded to the FindFragment passed
 * to the constructor, either as a position for discount rows or as the tapped view for the friend
 * shortcuts.
 */
package com.ralvador.photogenic.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvador.photogenic.R;
import com.ralvador.photogenic.fragment.FindFragment;
import com.ralvador.photogenic.info.FindItemListInfo;

import java.util.ArrayList;

public class FindListAdapter extends RecyclerView.Adapter{

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    final int FIND_FREE = 0;
    final int FIND_FRIENDS = 1;

    private FindFragment findFragment;
    private ArrayList<FindItemListInfo> list = new ArrayList<>();

    public FindListAdapter(FindFragment findFragment){
        this.findFragment = findFragment;
    }

    /**
     * Replaces the backing list without notifying the adapter; the caller must trigger a refresh.
     */
    public void setList(ArrayList<FindItemListInfo> list){
        this.list =  list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == FIND_FREE){
            return new FreeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_find_free_item, parent, false));

        }else if (viewType == FIND_FRIENDS){
            return new FriendsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_find_friends_item, parent, false));

        }else {
            // getItemViewType only yields FIND_FREE or FIND_FRIENDS, so this branch is not reached
            // by rows from this adapter.
            return null;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()){
            case FIND_FREE:
                FreeHolder freeHolder = (FreeHolder)holder;
                FindItemListInfo info = list.get(position);

                freeHolder.freeTv.setText(info.getDiscTitle());

                freeHolder.freeLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is the one captured at bind time, so the fragment resolves
                        // the item from that index.
                        findFragment.onItemClick(position);
                    }
                });

                break;

            case FIND_FRIENDS:
                FriendsHolder friendsHolder = (FriendsHolder)holder;

                // The top spacer is hidden only when the friends block is the first row.
                if (position == 0){
                    friendsHolder.topView.setVisibility(View.GONE);
                }else {
                    friendsHolder.topView.setVisibility(View.VISIBLE);
                }

                // All three shortcuts call the same fragment handler with the tapped view, so the
                // fragment must tell them apart by the view.
                friendsHolder.myFriendsLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findFragment.onClick(v);
                    }
                });
                friendsHolder.scanFriendsLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findFragment.onClick(v);
                    }
                });
                friendsHolder.newFriendsLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findFragment.onClick(v);
                    }
                });

                break;

        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {

        // An item with a non-empty id is a discount row; a null or empty id marks the friends
        // block.
        String str = list.get(position).getId();

        if (str != null && !"".equals(str)) return FIND_FREE;
        else return FIND_FRIENDS;
    }


    static class FreeHolder extends RecyclerView.ViewHolder{

        private LinearLayout freeLinear;
        private ImageView freeImg;
        private TextView freeTv;
        private ImageView hotImg;

        public FreeHolder(View itemView) {
            super(itemView);

            freeLinear = (LinearLayout)itemView.findViewById(R.id.find_free_rl);
            freeImg = (ImageView)itemView.findViewById(R.id.find_free_img);
            freeTv = (TextView)itemView.findViewById(R.id.find_free_tv);
            hotImg = (ImageView)itemView.findViewById(R.id.find_hot_img);

        }
    }

    static class FriendsHolder extends RecyclerView.ViewHolder{

        private LinearLayout myFriendsLinear;
        private LinearLayout scanFriendsLinear;
        private LinearLayout newFriendsLinear;

        private View topView;

        public FriendsHolder(View itemView) {
            super(itemView);

            myFriendsLinear = (LinearLayout)itemView.findViewById(R.id.find_my_friends_rl);
            scanFriendsLinear = (LinearLayout)itemView.findViewById(R.id.find_scan_friends_rl);
            newFriendsLinear = (LinearLayout)itemView.findViewById(R.id.find_new_friends_rl);
            topView = itemView.findViewById(R.id.topview);

        }
    }

}
