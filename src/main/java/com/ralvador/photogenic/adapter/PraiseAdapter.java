/*
 * Shows the avatars of users who praised a post in a RecyclerView, and tapping a row opens that
 * user's profile. The hosting DyncDetailActivity is held only through a weak reference. It
 * supplies both the inflater context and the Glide request manager. The whole list is replaced
 * through setList, which does not notify the adapter, so the caller has to do that after swapping
 * it.
 */
package com.ralvador.photogenic.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.activity.DyncDetailActivity;
import com.ralvador.photogenic.activity.PersonalInfoActivity;
import com.ralvador.photogenic.info.UserDetail;
import com.ralvador.photogenic.utils.ImageLoaderUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PraiseAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty rather than null, but setList can store null here, and getItemCount then
     * reports zero rows.
     */
    private ArrayList<UserDetail> mPraiseList = new ArrayList<>();
    private WeakReference<DyncDetailActivity> activityReference;

    public PraiseAdapter(DyncDetailActivity activity) {
        activityReference = new WeakReference<>(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PraiseHolder(
                LayoutInflater.from(activityReference.get())
                        .inflate(R.layout.adapter_dync_detail_praise_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Skips binding when the position lies past the end of the current list, leaving that
        // holder as it was instead of throwing.
        if (mPraiseList.size() > position) {
            final PraiseHolder praiseHolder = (PraiseHolder) holder;
            UserDetail userDetail = mPraiseList.get(position);
            ImageLoaderUtil.displayImageByGlide(Glide.with(activityReference.get()), userDetail.getAvatar(),
                    praiseHolder.avatar, ImageLoaderUtil.Type.AVATAR);
            praiseHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent personalInfoIntent = new Intent(praiseHolder.itemView.getContext(), PersonalInfoActivity.class);
                    // Reads the list again when the tap happens, using the position captured at
                    // bind time, so the id comes from whichever list is set at that moment.
                    personalInfoIntent.putExtra("infoID", mPraiseList.get(position).getUserId());
                    // The fixed string "-1" is sent as followType, the same pair of extras
                    // QuoteReplyAdapter sends when opening a profile.
                    personalInfoIntent.putExtra("followType", "-1");
                    praiseHolder.itemView.getContext().startActivity(personalInfoIntent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mPraiseList != null ? mPraiseList.size() : 0;
    }

    public void setList(ArrayList<UserDetail> list) {
        this.mPraiseList = list;
    }

    public ArrayList<UserDetail> getList() {
        return this.mPraiseList;
    }

    class PraiseHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;

        public PraiseHolder(View itemView) {
            super(itemView);
            // Looks up the avatar view once per holder, so each bind only sets the image and the
            // listener.
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
        }
    }
}
