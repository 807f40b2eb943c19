/*
 * Binds a list of other users as rows in a list view, each showing an avatar, a nickname, a gender
 * icon, a text label for how the user was found, and a follow button whose image shows whether the
 * user is followed. Rows reuse inflated views through a tagged ViewHolder. Each bind reinstalls a
 * click handler on the follow button, which reports the adapter, the row, the button and the
 * position to the listener held by BaseAdapter.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.MessageInfo;
import com.ralvador.photogenic.utils.BaseAdapter;
import com.ralvador.photogenic.utils.ImageLoaderUtil;

public class FriendsNewsAdapter extends BaseAdapter<MessageInfo> {

    private String from; //无用

    public FriendsNewsAdapter(Context context, String from) {
        super(context);
        this.from = from;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view is reused only when its tag is this adapter's ViewHolder; otherwise a
        // fresh row is inflated, so a view tagged by another adapter is never cast by mistake.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_friends_recom_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final MessageInfo item = getItem(position);
        // A null item skips binding entirely, so the row keeps whatever a recycled view showed
        // before.
        if (item != null) {
            ImageLoaderUtil.displayImageByGlide(Glide.with(context), item.getAvatar(), viewHolder.imgAvatar, ImageLoaderUtil.Type.AVATAR);
            viewHolder.tvName.setText(item.getNickName());
            // Only sex 1 gets level 1; 0 and any other value fall to level 2.
            if (item.getSex() == 1) {
                viewHolder.imgGender.setImageLevel(1);
            } else {
                viewHolder.imgGender.setImageLevel(2);
            }
            // followType is compared as a string, and "equals" on the literal keeps a null value
            // from throwing. A value outside "-1" to "6", or null, sets no text, so a recycled row
            // keeps its earlier label.
            if ("-1".equals(item.getFollowType())) {
                viewHolder.tvSource.setText("未知");
            } else if ("1".equals(item.getFollowType())) {
                viewHolder.tvSource.setText("附近的人");
            } else if ("2".equals(item.getFollowType())) {
                viewHolder.tvSource.setText("微博");
            } else if ("3".equals(item.getFollowType())) {
                viewHolder.tvSource.setText("通讯录");
            } else if ("4".equals(item.getFollowType())) {
                viewHolder.tvSource.setText("扫码关注");
            } else if ("5".equals(item.getFollowType())) {
                viewHolder.tvSource.setText("共同好友");
            } else if ("6".equals(item.getFollowType())) {
                viewHolder.tvSource.setText("互粉好友");
            }

            // The followed flag is the string "true"; anything else, null included, shows the
            // not-followed level 1.
            if ("true".equals(item.getIfFollowed())) {
                viewHolder.imgFollow.setImageLevel(2);
            } else {
                viewHolder.imgFollow.setImageLevel(1);
            }
            // The handler is set again on every bind so the captured position matches the row now
            // shown, not the one the recycled view held before.
            viewHolder.imgFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(FriendsNewsAdapter.this, viewHolder.itemView, viewHolder.imgFollow, position);
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row. tvSource is bound
     * to the friends_distance view, which is where the source label appears.
     */
    private class ViewHolder {
        View itemView;
        ImageView imgAvatar;
        ImageView imgGender;
        TextView tvName;
        TextView tvSource;
        ImageView imgFollow;

        public ViewHolder(View root) {
            itemView = root;
            imgAvatar = (ImageView) root.findViewById(R.id.friends_avatar);
            imgGender = (ImageView) root.findViewById(R.id.friends_gender);
            tvSource = (TextView) root.findViewById(R.id.friends_distance);
            tvName = (TextView) root.findViewById(R.id.friends_nickname);
            imgFollow = (ImageView) root.findViewById(R.id.follow_btn);
        }
    }
}
