/*
 * Binds a list of user posts to RecyclerView rows and routes row taps back to the hosting
 * fragment. Each full bind fills author info, own-post and follow controls, merchant and discount
 * labels, counts and praise state, and delegates the cover image and text to bindContentQuote. A
 * payload-based bind refreshes only counts, praise or content, falling back to the full bind when
 * no payload is given. Actions such as opening a profile, deleting, following and praising are
 * forwarded to a DyncListFragment through a weak reference. Plain row, content and quote taps go
 * to the registered OnDyncItemClickListener.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.activity.MerchantInfoActivity;
import com.ralvador.photogenic.activity.MyApplication;
import com.ralvador.photogenic.fragment.DyncListFragment;
import com.ralvador.photogenic.fragment.ImagePresentFragment;
import com.ralvador.photogenic.image.ImagePresentation;
import com.ralvador.photogenic.info.CustomerInfo;
import com.ralvador.photogenic.info.UserDyncAttachInfo;
import com.ralvador.photogenic.info.UserDyncInfo;
import com.ralvador.photogenic.utils.DensityUtil;
import com.ralvador.photogenic.utils.ImageLoaderUtil;
import com.ralvador.photogenic.utils.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DyncRecyclerAdapter extends RecyclerView.Adapter {

    private OnDyncItemClickListener mItemClickListener;
    private OnDyncScrollListener mScrollListener;
    private ArrayList<UserDyncInfo> mArrayList;
    /**
     * Held weakly so the adapter does not keep the fragment alive. The click handlers cast it to
     * DyncListFragment, so the fragment passed in must be one for the avatar, nickname, more,
     * follow and praise taps to work.
     */
    WeakReference<Fragment> mFragment;
    int mType;
    private final int galleryImageSize;
    /**
     * Stays empty when no stored customer info exists, so the own-post checks in onBindViewHolder
     * then match no post whose author id is non-empty.
     */
    private String userId = "";

    public DyncRecyclerAdapter(Fragment fragment, int type) {
        mFragment = new WeakReference<>(fragment);
        mType = type;

        //获取当前用户id
        CustomerInfo customerInfo = MyApplication.PreferencesUtil.getObject("customerInfo", CustomerInfo.class);
        if (customerInfo != null) {
            userId = customerInfo.getUserId();
        }

        Point size = new Point();
        WindowManager windowManager = (WindowManager) fragment.getActivity().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(size);
        galleryImageSize = size.x;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DyncHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dync_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DyncHolder viewHolder = (DyncHolder)holder;
        // The row click listener is set before the null check and calls mItemClickListener, so a
        // listener must be registered before rows are tapped.
        final UserDyncInfo item = mArrayList.get(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClickListener.onItemClick(view, item);
            }
        });

        if (item != null) {
            if (item.getUserDetail() != null) {
                viewHolder.nicknameTV.setText(item.getUserDetail().getNickName());
                ImageLoaderUtil.displayImageByGlide(Glide.with(mFragment.get()), item.getUserDetail().getAvatar(), viewHolder.avatarIMG, ImageLoaderUtil.Type.AVATAR);
                viewHolder.avatarIMG.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((DyncListFragment) mFragment.get()).openPersonInfo(item);
                    }
                });
                viewHolder.nicknameTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((DyncListFragment) mFragment.get()).openPersonInfo(item);
                    }
                });

                // A missing sex value is shown the same as value 2, with image level 2; every
                // other value uses level 1.
                if (item.getUserDetail().getSex() == null || item.getUserDetail().getSex() == 2) {
                    viewHolder.genderIMG.setImageLevel(2);
                } else {
                    viewHolder.genderIMG.setImageLevel(1);
                }
                // Own posts show the more button wired to deleteDync; other posts hide it. Both
                // branches run on every bind so a recycled holder never keeps the previous row's
                // state.
                if (userId.equals(item.getUserDetail().getUserId())) {
                    viewHolder.moreIMG.setVisibility(View.VISIBLE);
                    viewHolder.moreIMG.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((DyncListFragment) mFragment.get()).deleteDync(item);
                        }
                    });
                } else {
                    viewHolder.moreIMG.setVisibility(View.GONE);
                }
                // The follow button is hidden when the author is already followed or is the
                // current user, so a user can never follow themselves from here.
                if (item.isFollowed() || userId.equals(item.getUserDetail().getUserId())) {
                    viewHolder.followIMG.setVisibility(View.GONE);
                }else {
                    viewHolder.followIMG.setVisibility(View.VISIBLE);
                    viewHolder.followIMG.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((DyncListFragment) mFragment.get()).doFollowOption(item);
                        }
                    });
                }

            }

            bindContentQuote(viewHolder, position);

            // getMerchantDetail() is dereferenced without a check, so every bound item must carry
            // a merchant detail object.
            String merchantName = item.getMerchantDetail().getMerchantName();
            if (merchantName != null && !merchantName.equals("")) {
                viewHolder.merchantNameTV.setText(item.getMerchantDetail().getMerchantName());
                viewHolder.merchantNameTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String merchantId = item.getMerchantDetail().getMerchantId();

                        // The merchant page is opened only when a non-empty merchant id exists;
                        // otherwise the tap does nothing even though the name is visible.
                        if (merchantId != null && !"".equals(merchantId)) {
                            Intent intent = new Intent(mFragment.get().getActivity(), MerchantInfoActivity.class);
                            intent.putExtra("infoID", merchantId);
                            intent.putExtra("infoName", item.getMerchantDetail().getMerchantName());
                            mFragment.get().startActivity(intent);
                        }
                    }
                });
                viewHolder.merchantNameTV.setVisibility(View.VISIBLE);
            } else {
                viewHolder.merchantNameTV.setVisibility(View.GONE);
            }
            // A space is prepended to the title for display, so comparing against a single space
            // detects an empty title and hides the label.
            String discount = " " + item.getMerchantDetail().getDiscountTitle();
            if (!discount.equalsIgnoreCase(" ")) {
                viewHolder.discountTV.setText(discount);
                viewHolder.discountTV.setVisibility(View.VISIBLE);
            } else {
                viewHolder.discountTV.setVisibility(View.GONE);
            }

            viewHolder.releaseTimeTV.setText(TimeUtil.getStandardDate(item.getCreateTime()));
            viewHolder.commentNumTv.setText(String.valueOf(item.getCommentNum()));
            // The selected state is applied 100 ms later through the view's message queue, while
            // the count text below is set at once.
            viewHolder.praiseTV.postDelayed(new Runnable()
            {
                public void run()
                {
                    viewHolder.praiseTV.setSelected(item.getPraised());
                }
            }, 100);
            viewHolder.praiseTV.setText(String.valueOf(item.getPraiseNum()));
            viewHolder.praiseTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping only sends a praise request (option 1) when the post is not yet
                    // praised; a second tap on a praised post is ignored.
                    if (!item.getPraised()) {
                        ((DyncListFragment)mFragment.get()).doGetPraiseOption(1, item);
                    }
                }
            });
        }

        // Reports the bound position and total list size on each full bind; payload-only rebinds
        // of type 1 to 3 never call it.
        if (mScrollListener != null ) mScrollListener.onScroll(position, mArrayList.size());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Only the first payload is read and unboxed to an int; a non-Integer payload throws
        // ClassCastException, which the catch below logs. An empty or null payload list falls back
        // to the full bind.
        if (payloads != null && payloads.size() > 0) {
            try {
                int payload = (int) payloads.get(0);
                DyncHolder dyncHolder = (DyncHolder) holder;
                // The cases deliberately fall through: payload 3 rebinds content, comment count
                // and praise; 2 rebinds comment count and praise; 1 rebinds praise only. For
                // example, notifying with payload 2 updates the comment and praise views but
                // leaves the cover untouched.
                switch (payload) {
                    case 3:
                        bindContentQuote(dyncHolder, position);
                    case 2:
                        dyncHolder.commentNumTv.setText(String.valueOf(mArrayList.get(position).getCommentNum()));
                    case 1:
                        TextView textView = dyncHolder.praiseTV;
                        textView.setText(String.valueOf(mArrayList.get(position).getPraiseNum()));
                        textView.setSelected(mArrayList.get(position).getPraised());
                        break;
                    default:
                        Log.w(getClass().getSimpleName(), "wrong used of payload");
                }
            } catch (Exception e) {
                Log.w(getClass().getSimpleName(), "wrong in onBindViewHolder with payloads");
                e.printStackTrace();
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    /**
     * Binds the cover image, quote overlay and text of the item at position; shared by the full
     * bind and payload 3 so both produce the same content view.
     */
    void bindContentQuote(DyncHolder dyncHolder, int position) {
        final UserDyncInfo item = mArrayList.get(position);
        // Hidden first so it only shows for posts with attachments and no comment info.
        dyncHolder.addQuoteTV.setVisibility(View.GONE);
        // With no attachments the cover is cleared, so a recycled holder keeps no image, size or
        // click handler of the previous item.
        if (item.getBsUserDyncAttachList() != null && item.getBsUserDyncAttachList().size() > 0) {
            // 主题图片
            final UserDyncAttachInfo userDyncAttachInfo = item.getBsUserDyncAttachList().get(0);
            String imgUrl;
            // With comment info, a non-empty comment image URL wins over the first attachment's
            // URL and no quote overlay is shown; without comment info, the attachment URL is used
            // and the overlay is shown and made tappable.
            if (item.getCommentInfo() != null) { // 评论
                if (item.getCommentInfo().getUrl() != null && !item.getCommentInfo().getUrl().equals("")) { // 评论中存在图片 不显示主题图片
                    imgUrl = item.getCommentInfo().getUrl();
                } else {
                    imgUrl = userDyncAttachInfo.getAttachUrl();
                }
            } else { // 成片
                imgUrl = userDyncAttachInfo.getAttachUrl();
                dyncHolder.addQuoteTV.setVisibility(View.VISIBLE);
                dyncHolder.addQuoteTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemClickListener.onItemClick(v, item);
                    }
                });
            }

            int picWidth = userDyncAttachInfo.getPicWidth();
            int picHeight = userDyncAttachInfo.getPicHeight();
            // params.width was fixed in the DyncHolder constructor, so the height is derived from
            // that width.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dyncHolder.coverIMG.getLayoutParams();
            if (picWidth > 0 && picHeight > 0) {
                // The height keeps the picture's aspect ratio with integer division; e.g. a width
                // of 1020 and a 800x600 picture give 1020 * 600 / 800 = 765. The overlay gets the
                // same height so it covers the image exactly.
                params.height = params.width * picHeight / picWidth;
                dyncHolder.addQuoteTV.getLayoutParams().height = params.width * picHeight / picWidth;
                ImageLoaderUtil.displayImageByGlide(Glide.with(mFragment.get()), imgUrl, dyncHolder.coverIMG, ImageLoaderUtil.Type.COVER);
            } else {
                // When either stored dimension is zero or negative, the cover is made square and
                // loaded with the OLD_COVER type instead of COVER.
                params.height = params.width;
                dyncHolder.addQuoteTV.getLayoutParams().height = params.width;
                ImageLoaderUtil.displayImageByGlide(Glide.with(mFragment.get()), imgUrl, dyncHolder.coverIMG, ImageLoaderUtil.Type.OLD_COVER);
            }

            // Copied into a final local so the anonymous click listener can capture the chosen
            // URL.
            final String imgUrl1 = imgUrl;
            dyncHolder.coverIMG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The view's on-screen position and size are passed to the presentation
                    // fragment as its starting frame. The host activity must implement
                    // ImagePresentation or the cast fails.
                    final int[] startLocation = new int[2];
                    view.getLocationOnScreen(startLocation);
                    ImagePresentFragment singleImageFragment = ImagePresentFragment.newInstance(imgUrl1, startLocation, view.getWidth(), view.getHeight(), true);
                    ((ImagePresentation) mFragment.get().getActivity()).openGalleryPresentation(singleImageFragment);
                }
            });
        } else {
            Glide.clear(dyncHolder.coverIMG);
            dyncHolder.coverIMG.setImageDrawable(null);
            dyncHolder.coverIMG.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dyncHolder.coverIMG.setOnClickListener(null);
        }

        // A null content is treated as an empty string, which hides the text view.
        String content = (item.getContent() == null) ? "" : item.getContent();
        if (content.equals("")) {
            dyncHolder.contentTV.setVisibility(View.GONE);
        } else {
            dyncHolder.contentTV.setVisibility(View.VISIBLE);
        }
        // Background, gravity and color are set on every bind so the text view looks the same
        // regardless of what the recycled holder showed before.
        dyncHolder.contentTV.setBackground(null);
        dyncHolder.contentTV.setGravity(Gravity.START);
        dyncHolder.contentTV.setTextColor(mFragment.get().getResources().getColor(R.color.grey_700));
        // Each carriage return becomes a newline, so "\r\n" line endings turn into two newlines.
        dyncHolder.contentTV.setText(content.replaceAll("\r", "\n"));
        dyncHolder.contentTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClickListener.onItemClick(view, item);
            }
        });
    }


    @Override
    public int getItemCount() {
        // A list that has not been set yet counts as zero rows.
        return (mArrayList != null) ? mArrayList.size() : 0;
    }

    /**
     * Only swaps the reference; the caller must notify the adapter for the RecyclerView to redraw.
     */
    public void setArrayList(ArrayList<UserDyncInfo> arrayList) {
        mArrayList = arrayList;
    }

    public ArrayList<UserDyncInfo> getArrayList() {
        return mArrayList;
    }

    /**
     * Returns null for any position at or beyond the item count, which includes every position
     * when no list has been set.
     */
    public UserDyncInfo getItem(int position) { return (position < getItemCount()) ? mArrayList.get(position) : null; }

    public void setOnItemClickListener(OnDyncItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setOnDyncScrollListener(OnDyncScrollListener listener) {
        this.mScrollListener = listener;
    }

    /**
     * Caches the row's child views once per inflated row and sizes the cover width from the
     * display.
     */
    static class DyncHolder extends RecyclerView.ViewHolder {

        public ImageView avatarIMG;
        public EmojiconTextView nicknameTV;
        public ImageView genderIMG;
        public ImageView moreIMG;
        public ImageView followIMG;
        public final TextView releaseTimeTV;
        public EmojiconTextView contentTV;
        public RelativeLayout addQuoteTV;
        public ImageView coverIMG;
        public TextView merchantNameTV;
        public TextView discountTV;
        public TextView commentNumTv;
        public TextView praiseTV;

        public DyncHolder(View itemView) {
            super(itemView);
            avatarIMG = (ImageView)itemView.findViewById(R.id.dync_list_item_user_avatar);
            nicknameTV = (EmojiconTextView)itemView.findViewById(R.id.dync_list_item_user_nickname);
            genderIMG = (ImageView)itemView.findViewById(R.id.dync_list_item_user_gender);
            moreIMG = (ImageView)itemView.findViewById(R.id.dync_list_item_more_img);
            followIMG = (ImageView)itemView.findViewById(R.id.dync_list_item_follow_img);
            releaseTimeTV = (TextView)itemView.findViewById(R.id.dync_list_item_release_time);
            contentTV = (EmojiconTextView) itemView.findViewById(R.id.dync_list_item_content);
            addQuoteTV = (RelativeLayout) itemView.findViewById(R.id.dync_list_item_add_quote);
            coverIMG = (ImageView)itemView.findViewById(R.id.dync_list_item_main_img);
            merchantNameTV = (TextView) itemView.findViewById(R.id.dync_list_item_merchantName);
            discountTV = (TextView) itemView.findViewById(R.id.dync_list_item_discount);
            praiseTV = (TextView) itemView.findViewById(R.id.dync_list_item_praise_num);
            commentNumTv = (TextView) itemView.findViewById(R.id.dync_list_item_comment_num);
            Context context = itemView.getContext();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);

            // The cover width is the display width minus DensityUtil.dip2px(context, 20); e.g. if
            // that helper returns 60 on a 1080-wide display, the cover is 1020 wide.
            int screenWidth = size.x;
            int marginWidth = DensityUtil.dip2px(context, 20);
            int imageWidth = screenWidth - marginWidth;
            coverIMG.getLayoutParams().width = imageWidth;
        }

    }

    /**
     * Called with the tapped view and its post for taps on the whole row, on the content text and
     * on the quote overlay.
     */
    public interface OnDyncItemClickListener {
        public void onItemClick(View view, UserDyncInfo item);
    }

    /**
     * Receives the position just bound and the current list size from each full bind.
     */
    public interface OnDyncScrollListener {
        public void onScroll(int show, int total);
    }

}
