/*
 * Lists the replies under a quote in a RecyclerView. Each row shows the sender's avatar, a name
 * line, the reply text, a time string and a divider. The hosting QuoteReplyActivity is held weakly
 * and serves three roles: Glide context, launcher for profile screens, and target of row taps,
 * which aim the next reply at the tapped sender. Every position reports TYPE_REPLY, so
 * onCreateViewHolder always returns a ReplyHolder and never reaches its null return. setReplyList
 * swaps the list without notifying, which leaves the refresh to the caller.
 */
package com.ralvador.photogenic.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.activity.PersonalInfoActivity;
import com.ralvador.photogenic.activity.QuoteReplyActivity;
import com.ralvador.photogenic.info.ReplyInfo;
import com.ralvador.photogenic.info.UserDetail;
import com.ralvador.photogenic.utils.ImageLoaderUtil;
import com.ralvador.photogenic.utils.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class QuoteReplyAdapter extends RecyclerView.Adapter {
    WeakReference<QuoteReplyActivity> quoteReplyActivity;
    final int TYPE_QUOTE = 0;
    final int TYPE_REPLY = 1;
    private ArrayList<ReplyInfo> mReplyList;

    public QuoteReplyAdapter(QuoteReplyActivity activity) {
        quoteReplyActivity = new WeakReference<>(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_REPLY) {
            return new ReplyHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.adapter_comment_list_item, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Nothing is bound while the list is null or empty.
        if (getItemCount() == 0) return;
        ReplyHolder replyHolder = ((ReplyHolder) holder);
        // Final so that the click listeners below capture this row's reply object rather than a
        // position.
        final ReplyInfo info = mReplyList.get(position);

        ImageLoaderUtil.displayImageByGlide(Glide.with(quoteReplyActivity.get()), info.getFromUser().getAvatar(),
                replyHolder.avatar, ImageLoaderUtil.Type.AVATAR);

        UserDetail toUser = info.getToUser();
        // A reply with no target user shows only the sender's nickname; otherwise both nicknames
        // are joined with a reply marker between them.
        if (toUser == null) {
            replyHolder.nickname.setText(info.getFromUser().getNickName());
        } else {
            replyHolder.nickname.setText(String.format("%s 回复 %s", info.getFromUser().getNickName(), info.getToUser().getNickName()));
        }
        replyHolder.content.setText(info.getContent());
        replyHolder.timestamp.setText(TimeUtil.getStandardDate(info.getCreateTime()));
        // The last row hides its divider. Other rows show it explicitly, because recycled holders
        // may arrive with it hidden.
        if (position == mReplyList.size() - 1) {
            replyHolder.divider.setVisibility(View.GONE);
        } else {
            replyHolder.divider.setVisibility(View.VISIBLE);
        }

        //点击头像跳转到用户信息页
        replyHolder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent personalInfoIntent = new Intent(quoteReplyActivity.get(), PersonalInfoActivity.class);
                // Opens the sender's profile with the same extras PraiseAdapter sends, including
                // the fixed followType "-1".
                personalInfoIntent.putExtra("infoID", info.getFromUserId());
                personalInfoIntent.putExtra("followType", "-1");
                quoteReplyActivity.get().startActivity(personalInfoIntent);
            }
        });

        replyHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row asks the activity to address the next reply to this sender, by
                // id and nickname.
                quoteReplyActivity.get().changeHintToUserId(info.getFromUser().getUserId(), info.getFromUser().getNickName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mReplyList == null ? 0 : mReplyList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the reply view type, whatever its position.
        return TYPE_REPLY;
    }

    public ArrayList<ReplyInfo> getReplyList() {
        return mReplyList;
    }

    public void setReplyList(ArrayList<ReplyInfo> mReplyList) {
        this.mReplyList = mReplyList;
    }

    private class ReplyHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView nickname;
        TextView content;
        TextView timestamp;
        View divider;

        public ReplyHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.user_avatar);
            nickname = (TextView) itemView.findViewById(R.id.nicknameTv);
            content = (TextView) itemView.findViewById(R.id.contentTv);
            timestamp = (TextView) itemView.findViewById(R.id.timeTv);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
