/*
 * Binds recommended users as list rows, using the same row layout and ViewHolder pattern as the
 * friends news list: avatar, nickname, gender icon, a source label chosen from an integer relation
 * type, and a follow button. Taps on the follow button are passed to the BaseAdapter listener with
 * the adapter, the row, the button and the bound position.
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
import com.ralvador.photogenic.info.UserDetail;
import com.ralvador.photogenic.utils.BaseAdapter;
import com.ralvador.photogenic.utils.ImageLoaderUtil;

public class FriendsRecommendAdapter extends BaseAdapter<UserDetail> {

    public FriendsRecommendAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A convert view whose tag is not this ViewHolder is replaced by a newly inflated row, so
        // reuse never hits a wrong cast.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_friends_recom_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final UserDetail item = getItem(position);
        // When getItem returns null, nothing is bound and a recycled row keeps its old content.
        if (item != null) {
            ImageLoaderUtil.displayImageByGlide(Glide.with(context), item.getAvatar(), viewHolder.imgAvatar, ImageLoaderUtil.Type.AVATAR);
            viewHolder.tvName.setText(item.getNickName());
            // Sex 1 selects level 1; every other value selects level 2.
            if (item.getSex() == 1) {
                viewHolder.imgGender.setImageLevel(1);
            } else {
                viewHolder.imgGender.setImageLevel(2);
            }
            // Only relaType 1, 2 and 3 have labels, and any other value shows none.
            if (1 == item.getRelaType()) {
                viewHolder.tvSource.setText("附近的人");
            } else if (2 == item.getRelaType()) {
                viewHolder.tvSource.setText("微博");
            } else if (3 == item.getRelaType()) {
                viewHolder.tvSource.setText("通讯录");
            } else {
                viewHolder.tvSource.setText("");
            }
            // isFollowed false shows level 1 and true shows level 2; both branches set a level, so
            // recycled rows never keep a stale follow state.
            if (!item.isFollowed()) {
                viewHolder.imgFollow.setImageLevel(1);
            } else {
                viewHolder.imgFollow.setImageLevel(2);
            }
            // The handler is replaced on each bind so the captured position is the one this row
            // now holds.
            viewHolder.imgFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(FriendsRecommendAdapter.this, viewHolder.itemView, viewHolder.imgFollow, position);
                }
            });
        }
        return convertView;
    }

    /**
     * Holds the row's child views, found once when the row is inflated; tvSource points at the
     * friends_distance view.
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
