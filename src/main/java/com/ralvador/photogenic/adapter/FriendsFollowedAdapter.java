/*
 * Lists the users the current user follows, showing each avatar and nickname, and opens that
 * user's personal info screen when a row is tapped. The list is set at construction and can be
 * swapped with notifyChanged, which redraws all rows.
 */
package com.ralvador.photogenic.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.activity.PersonalInfoActivity;
import com.ralvador.photogenic.info.FriendsFollowedInfo;
import com.ralvador.photogenic.utils.ImageLoaderUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FriendsFollowedAdapter extends RecyclerView.Adapter {

    private ArrayList<FriendsFollowedInfo> list = new ArrayList<>();
    /**
     * Held weakly so the adapter does not keep the activity alive; it is read again for image
     * loading and for starting the profile screen.
     */
    WeakReference<Activity> activity;

    public FriendsFollowedAdapter(Activity activity, ArrayList<FriendsFollowedInfo> list) {
        this.activity = new WeakReference<>(activity);
        this.list = list;
    }

    /**
     * Swaps the list and redraws every row, since notifyDataSetChanged carries no per-item change
     * information.
     */
    public void notifyChanged(ArrayList<FriendsFollowedInfo> changeList) {
        this.list = changeList;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FollowedHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_friends_followed_item, parent, false));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FollowedHolder viewHolder = (FollowedHolder)holder;
        final FriendsFollowedInfo item = list.get(position);

        ImageLoaderUtil.displayImageByGlide(Glide.with(activity.get()), item.getFollowingUserAvatar(), viewHolder.avatarImg, ImageLoaderUtil.Type.AVATAR);
        viewHolder.nicknameTV.setText(item.getFollowingUserNickName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The followed user's id is passed as the "infoID" extra to open that user's
                // profile.
                Intent intent = new Intent(activity.get(), PersonalInfoActivity.class);
                intent.putExtra("infoID", item.getFollowingUserId());
                activity.get().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class FollowedHolder extends RecyclerView.ViewHolder {

        public ImageView avatarImg;
        public EmojiconTextView nicknameTV;

        public FollowedHolder(View itemView) {
            super(itemView);
            avatarImg = (ImageView)itemView.findViewById(R.id.friends_avatar);
            nicknameTV = (EmojiconTextView)itemView.findViewById(R.id.friends_nickname);
        }
    }
}
