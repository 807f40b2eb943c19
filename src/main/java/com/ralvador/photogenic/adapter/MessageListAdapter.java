/*
 * Feeds a ListView of messages whose row layout depends on a type string fixed at construction.
 * The literal "'follow'" selects a follow row with avatar, nickname and a follow toggle; any other
 * value selects a comment-style row. getView inflates a layout only when no recycled view is
 * passed in, then finds each child through ViewHolderUtil, which caches the lookups in the row
 * view's tag. In the comment-style row, each MessageInfo's own type decides which picture is
 * shown, or whether the row is drawn as a system message. Taps on the follow toggle go back to the
 * hosting MessageListActivity with the row position.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.activity.MessageListActivity;
import com.ralvador.photogenic.info.MessageInfo;
import com.ralvador.photogenic.oss.OSSURL;
import com.ralvador.photogenic.utils.ImageLoaderUtil;
import com.ralvador.photogenic.utils.TimeUtil;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor argument and by notifyChanged; the adapter holds the caller's
     * list reference rather than a copy.
     */
    private ArrayList<MessageInfo> list = new ArrayList<>();
    private Context context;
    private String mType;
    /**
     * View type ids returned by getItemViewType; they must stay between 0 and getViewTypeCount() -
     * 1.
     */
    private final int TYPE_DEFAULT = 0;
    private final int TYPE_FOLLOW = 1;

    public MessageListAdapter(Context context, ArrayList<MessageInfo> list,String type) {
        this.context = context;
        this.list = list;
        mType = type;
    }

    /**
     * Swaps in a new list reference and asks the ListView to redraw all rows.
     */
    public void notifyChanged(ArrayList<MessageInfo> changeList) {
        list = changeList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id moves to a different message whenever the list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same type because only mType is checked; the single quotes are part
        // of the literal, so a plain follow string falls to TYPE_DEFAULT.
        return "'follow'".equals(mType) ? TYPE_FOLLOW : TYPE_DEFAULT;
    }

    @Override
    public int getViewTypeCount() {
        // Declares both types so the ListView keeps recycled views of each layout apart and never
        // hands a follow row to the default branch.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh helper per call costs little, since the cached views live in convertView's tag
        // and not in the helper.
        ViewHolderUtil viewHolderUtil = new ViewHolderUtil();
        final MessageInfo messageInfo = list.get(position);
        switch (getItemViewType(position)) {
            case TYPE_DEFAULT:
                //使用再封装的ViewHolder，只需在第一次加载View
                if (convertView == null) {
                    convertView =
                            LayoutInflater.from(context).inflate(R.layout.adapter_message_comment_item, parent, false);
                }
                //加载头像
                ImageView avaterImg1 = viewHolderUtil.getView(convertView, R.id.message_avatar);
                // Avatar and gender are made visible again because a recycled row may come from a
                // system message that hid them.
                avaterImg1.setVisibility(View.VISIBLE);
                ImageLoaderUtil.displayImageByGlide(Glide.with(context), messageInfo.getAvatar(), avaterImg1,
                        ImageLoaderUtil.Type.AVATAR);
                //设置昵称
                TextView nickNameTv1 = viewHolderUtil.getView(convertView, R.id.message_nickname);
                nickNameTv1.setText(messageInfo.getNickName());
                //设置性别
                ImageView sexImg1 = viewHolderUtil.getView(convertView, R.id.message_gender);
                sexImg1.setVisibility(View.VISIBLE);
                // Sex 1 picks image level 1; any other value, including 0, picks level 2.
                if (messageInfo.getSex() == 1) {
                    sexImg1.setImageLevel(1);
                } else {
                    sexImg1.setImageLevel(2);
                }
                //设置标题
                TextView titleTv1 = viewHolderUtil.getView(convertView, R.id.message_title);
                titleTv1.setText(messageInfo.getMessageTitle());
                //设置时间
                TextView timeTv1 = viewHolderUtil.getView(convertView, R.id.message_time);
                timeTv1.setText(TimeUtil.getStandardDate(messageInfo.getCreateTime()));
                //设置图片
                ImageView messageImg = viewHolderUtil.getView(convertView, R.id.message_img);
                // The message's own type, separate from the adapter-wide mType, chooses the
                // picture source below.
                String type = list.get(position).getType();
                if ("comment".equals(type) || "praise".equals(type) || "invitation".equals(type)) {
                    messageImg.setVisibility(View.VISIBLE);
                    // Comment, praise and invitation rows show the attachment URL passed through
                    // OSSURL.transferURL with a fixed suffix.
                    ImageLoaderUtil.displayImageByGlide(Glide.with(context),
                            OSSURL.transferURL(messageInfo.getAttachUrl(), "@100w_100h_1e_1c_90q_1o_0l_1pr_1wh.jpg"),
                            messageImg, ImageLoaderUtil.Type.CUSTOM);
                } else if ("articleComment".equals(type)) {
                    // Article comment rows use the front cover URL as it is, without a transferURL
                    // suffix.
                    messageImg.setVisibility(View.VISIBLE);
                    ImageLoaderUtil.displayImageByGlide(Glide.with(context), messageInfo.getFrontCoverUrl(), messageImg,
                            ImageLoaderUtil.Type.CUSTOM);
                } else if ("system".equals(type)) {
                    // System rows replace the nickname with a fixed label and hide avatar, gender
                    // and picture; for types not matched here, messageImg's visibility is left
                    // unchanged.
                    nickNameTv1.setText("系统消息");
                    avaterImg1.setVisibility(View.GONE);
                    sexImg1.setVisibility(View.GONE);
                    messageImg.setVisibility(View.GONE);
                }
                break;
            case TYPE_FOLLOW:
                if (convertView == null) {
                    convertView =
                            LayoutInflater.from(context).inflate(R.layout.adapter_message_follow_item, parent, false);
                }
                //加载头像
                ImageView avaterImg2 = viewHolderUtil.getView(convertView, R.id.message_avatar);
                ImageLoaderUtil.displayImageByGlide(Glide.with(context), messageInfo.getAvatar(), avaterImg2,
                        ImageLoaderUtil.Type.AVATAR);
                //设置昵称
                TextView nickNameTv2 = viewHolderUtil.getView(convertView, R.id.message_nickname);
                nickNameTv2.setText(messageInfo.getNickName());
                //设置是否已关注
                ImageView followImg = viewHolderUtil.getView(convertView, R.id.follow_btn);
                // ifFollowed is compared as a string: only "true" gives level 2, while null or any
                // other value gives level 1.
                if ("true".equals(messageInfo.getIfFollowed())) {
                    followImg.setImageLevel(2);
                } else {
                    followImg.setImageLevel(1);
                }
                // A new listener is set on each bind so the captured position matches the row now
                // shown; the context must be a MessageListActivity or the cast throws.
                followImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MessageListActivity) context).doFollowOption(position);
                    }
                });
                break;
        }
        return convertView;
    }

    //封装ViewHolder，SparseArray相对HashMap更节省内存
    class ViewHolderUtil {
        /**
         * Looks up a child by id once per row view and caches it in a SparseArray stored as the
         * view's tag, so later calls for the same id skip findViewById. The tag must not be used
         * for anything else, or the cast fails. The return type is taken from the caller's
         * assignment, so a wrong declared type fails with ClassCastException there.
         */
        public  <T extends View> T getView(View view, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<>();
                view.setTag(viewHolder);
            }

            View childView = viewHolder.get(id);
            if (childView == null) {
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (T) childView;
        }
    }
}
