/*
 * Shows a friend list in a RecyclerView, with an alphabet header row whenever the remark-name
 * initial changes, and supports a search mode that swaps the shown list. prepareSearch moves the
 * full list into a backup and returns the tabType 0 entries to search in. setSearchList then fills
 * the shown list, and restoreDataList puts the backup back. getItemViewType compares each entry
 * with the one before it to pick a header row, a plain row or the no-result row, and
 * onBindViewHolder fills each holder type. None of these methods sends a change notification, so
 * the caller refreshes the view.
 */
package com.ralvador.photogenic.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.FriendInfo;
import com.ralvador.photogenic.utils.ImageLoaderUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FriendsRecyclerAdapter extends RecyclerView.Adapter {

    public final static int TYPE_DEFAULT = 0;
    public final static int TYPE_NORMAL = 1;//有remark无alpha
    public final static int TYPE_WITH_ALPHA = 2;//有remark有alpha,要显示alpha头
    public final static int TYPE_SPECIAL = 3;//没结果

    /**
     * The list the RecyclerView shows; during a search it holds the search results.
     */
    private ArrayList<FriendInfo> mFriendInfos;
    /**
     * The full list parked by prepareSearch; it stays null until prepareSearch has run.
     */
    private ArrayList<FriendInfo> mBackupInfos;

    private OnItemClickListener mOnItemClickListener;
    /**
     * The activity is held weakly so the adapter does not keep it alive; Glide.with receives
     * whatever get() returns at bind time.
     */
    private WeakReference<Activity> activityWeakReference;
    public final LayoutInflater mLayoutInflater;

    public FriendsRecyclerAdapter(Activity activity) {
        activityWeakReference = new WeakReference<>(activity);
        mFriendInfos = new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(activity);
    }

    /**
     * Copies into the existing shown list. During a search that list is the search list, so the
     * new data is not written to the backup.
     */
    public void setDataList(ArrayList<FriendInfo> friends) {
        mFriendInfos.clear();
        mFriendInfos.addAll(friends);
    }

    /**
     * Must run before setSearchList and restoreDataList. Calling restoreDataList first would set
     * the shown list to null, which getItemCount turns into zero rows. The returned list holds
     * only entries with tabType 0 and is a new list, separate from the backup.
     */
    public ArrayList<FriendInfo> prepareSearch() {
        mBackupInfos = mFriendInfos;
        mFriendInfos = new ArrayList<>();
        ArrayList<FriendInfo> tempList = new ArrayList<>();
        for (FriendInfo info : mBackupInfos) {
            if (info.tabType == 0) {
                tempList.add(info);
            }
        }
        return tempList;
    }

    /**
     * An empty result gets one FriendInfo(3) entry, which is added to the caller's own list.
     * getItemViewType turns it into TYPE_SPECIAL when its tabType is 3.
     */
    public void setSearchList(ArrayList<FriendInfo> searchList) {
        mFriendInfos.clear();
        if(searchList.size()==0) searchList.add(new FriendInfo(3));
        mFriendInfos.addAll(searchList);
    }

    /**
     * Swaps the backup reference back in; the backup field still points at the same list
     * afterwards.
     */
    public void restoreDataList() {
        mFriendInfos = mBackupInfos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type inflates its own layout: the alpha row has a header text above the avatar
        // and name, the normal row has no header, and the special row has a description and a
        // logo.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_WITH_ALPHA) {
            viewHolder = new ViewHolderWithAlpha(
                    mLayoutInflater.inflate(R.layout.recycler_friends_item_with_alpha, parent, false));
        } else if (viewType == TYPE_NORMAL) {
            viewHolder = new ViewHolderNormal(
                    mLayoutInflater.inflate(R.layout.recycler_friends_item_normal, parent, false));
        } else if (viewType == TYPE_SPECIAL) {
            viewHolder = new ViewHolderSpecial(
                    mLayoutInflater.inflate(R.layout.recycler_friends_item_special, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the position, chooses which fields to fill, so this relies on
        // onCreateViewHolder and getItemViewType agreeing.
        FriendInfo friendInfo = mFriendInfos.get(position);

        if (holder instanceof ViewHolderWithAlpha) {
            ((ViewHolderWithAlpha) holder).tvAlpha.setText(friendInfo.remarkNameAlpha);
            ImageLoaderUtil.displayImageByGlide(Glide.with(activityWeakReference.get()), friendInfo.avatar,
                    ((ViewHolderWithAlpha) holder).imgAvatar, ImageLoaderUtil.Type.AVATAR);
            ((ViewHolderWithAlpha) holder).tvRemarkName.setText(friendInfo.remarkName);
        } else if (holder instanceof ViewHolderNormal) {
            ImageLoaderUtil.displayImageByGlide(Glide.with(activityWeakReference.get()), friendInfo.avatar,
                    ((ViewHolderNormal) holder).imgAvatar, ImageLoaderUtil.Type.AVATAR);
            ((ViewHolderNormal) holder).tvRemarkName.setText(friendInfo.remarkName);
        } else if (holder instanceof ViewHolderSpecial) {
            ((ViewHolderSpecial) holder).imgLogo.setImageBitmap(null);
            ((ViewHolderSpecial) holder).tvDesc.setText("没有查到结果～");
            ((ViewHolderSpecial) holder).tvDesc.setPadding(0, 0, 0, 0);
        }

        //如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mFriendInfos != null ? mFriendInfos.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order. For initials [A, A, B], position 0 has no previous entry and
        // gets a header, position 1 matches A and gets TYPE_NORMAL, and position 2 differs and
        // gets a header. A previous entry with a null initial also forces a header.
        if (mFriendInfos.get(position).tabType == 3) return TYPE_SPECIAL;//无结果
        if (position - 1 < 0 || mFriendInfos.get(position - 1).remarkNameAlpha == null)//前面没有alpha
            return TYPE_WITH_ALPHA;//显示alpha
        if (!mFriendInfos.get(position).remarkNameAlpha
                .equals(mFriendInfos.get(position - 1).remarkNameAlpha))//前后alpha不同
            return TYPE_WITH_ALPHA;
        else return TYPE_NORMAL;
    }

    //define interface
    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickListener mOnItemClickLitener) {
        this.mOnItemClickListener = mOnItemClickLitener;
    }

    static class ViewHolderWithAlpha extends RecyclerView.ViewHolder {

        private TextView tvAlpha;
        private ImageView imgAvatar;
        private TextView tvRemarkName;

        public ViewHolderWithAlpha(View itemView) {
            super(itemView);
            tvAlpha = (TextView) itemView.findViewById(R.id.friends_item_alpha);
            tvRemarkName = (TextView) itemView.findViewById(R.id.friends_item_remark_name);
            imgAvatar = (ImageView) itemView.findViewById(R.id.friends_item_avatar);
        }
    }

    static class ViewHolderNormal extends RecyclerView.ViewHolder {

        private ImageView imgAvatar;
        private TextView tvRemarkName;

        public ViewHolderNormal(View itemView) {
            super(itemView);
            tvRemarkName = (TextView) itemView.findViewById(R.id.friends_item_remark_name);
            imgAvatar = (ImageView) itemView.findViewById(R.id.friends_item_avatar);
        }
    }

    static class ViewHolderSpecial extends RecyclerView.ViewHolder {

        private TextView tvDesc;
        private ImageView imgLogo;

        public ViewHolderSpecial(View itemView) {
            super(itemView);
            tvDesc = (TextView) itemView.findViewById(R.id.friends_item_desc);
            imgLogo = (ImageView) itemView.findViewById(R.id.friends_item_logo);
        }
    }

    /**
     * Indexes the shown list, so during a search it returns a search result, not an entry from the
     * full list.
     */
    public FriendInfo getDataAtPos(int pos) {
        return mFriendInfos.get(pos);
    }
}
