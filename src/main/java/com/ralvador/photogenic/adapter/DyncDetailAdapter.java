/*
 * Binds one post's detail screen into a RecyclerView. Row 0 shows the post: author, cover photo,
 * text, merchant, time, praise count and a horizontal bar of praising users. Later rows show its
 * comments, or a single placeholder row when there are none. The host activity hands over the
 * post, comment list and praiser list through the setters, then calls notifyWholeListChange or
 * notifyPraiseListChange, because the setters alone refresh nothing. Clicks go back to the
 * activity, held through a weak reference, to open profiles, merchants, comment details, replies
 * and the image viewer, or to toggle praise. Partial rebinds carry an Integer payload: 1 refreshes
 * the post's praise views and 2 refreshes one comment's praise views.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.activity.DyncDetailActivity;
import com.ralvador.photogenic.activity.MerchantInfoActivity;
import com.ralvador.photogenic.activity.PersonalInfoActivity;
import com.ralvador.photogenic.activity.QuoteDetailActivity;
import com.ralvador.photogenic.activity.QuoteReplyActivity;
import com.ralvador.photogenic.fragment.ImagePresentFragment;
import com.ralvador.photogenic.info.CommentListInfo;
import com.ralvador.photogenic.info.UserDetail;
import com.ralvador.photogenic.info.UserDyncAttachInfo;
import com.ralvador.photogenic.info.UserDyncInfo;
import com.ralvador.photogenic.utils.DensityUtil;
import com.ralvador.photogenic.utils.ImageLoaderUtil;
import com.ralvador.photogenic.utils.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DyncDetailAdapter extends RecyclerView.Adapter {

    /**
     * Comments shown from row 1 onward, so comment i sits at adapter position i + 1; setQuoteList
     * replaces this reference rather than copying the list.
     */
    ArrayList<CommentListInfo> mQuoteList = new ArrayList<>();
    /**
     * The post being shown; while it is null getItemCount reports zero rows, so neither bind
     * method runs without a post.
     */
    UserDyncInfo mUserDyncInfo;

    /**
     * View type for row 0; getItemViewType returns it, and onCreateViewHolder and onBindViewHolder
     * match on it.
     */
    final int MAIN = 0;
    final int QUOTE = 1;

    /**
     * Nested adapter for the horizontal praiser list, created once with this adapter and attached
     * to the post row by bindPraiseBar; its item count also supplies the praise number in a full
     * bind.
     */
    PraiseAdapter praiseAdapter;

    /**
     * Weak, so the adapter does not keep the activity alive; every use dereferences it with get()
     * at bind or click time.
     */
    private WeakReference<DyncDetailActivity> dyncDetailActivity;

    public DyncDetailAdapter(DyncDetailActivity activity){
        this.dyncDetailActivity = new WeakReference<DyncDetailActivity>(activity);
        praiseAdapter = new PraiseAdapter(activity);
    }


    /**
     * Row for one comment: an avatar, a container that addContentList fills with one text view per
     * content line, and praise and reply counters in the info bar.
     */
    private static class QuoteHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public LinearLayout container;
        public View infoBar;
        public View mainFrame;
        public TextView reply;
        public TextView praise;

        public QuoteHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            container = (LinearLayout) itemView.findViewById(R.id.content);
            infoBar = itemView.findViewById(R.id.info_bar);
            mainFrame = itemView.findViewById(R.id.main);
            praise = (TextView) itemView.findViewById(R.id.praise);
            reply = (TextView) itemView.findViewById(R.id.reply);
        }
    }

    /**
     * Any type other than MAIN or QUOTE yields null, but getItemViewType only ever returns those
     * two.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return
                viewType == QUOTE ?
                        new QuoteHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dync_detail_quote_item, parent, false)) :
                viewType == MAIN ?
                        new MainHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dync_detail_main_item, parent, false)) :
                null;
    }

    /**
     * Full bind for both row types. An IllegalArgumentException from any step is caught, and its
     * stack trace is printed only while the activity is not finishing, so such errors raised
     * during teardown pass silently.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        try {
            switch (holder.getItemViewType()) {
                default:
                    break;

                case MAIN:
                    final MainHolder mainHolder = (MainHolder) holder;

                    // The author block is filled only when author details exist; otherwise the
                    // recycled views keep whatever they showed last.
                    if(mUserDyncInfo.getUserDetail()!=null){
                        ImageLoaderUtil.displayImageByGlide(Glide.with(dyncDetailActivity.get()),mUserDyncInfo.getUserDetail().getAvatar(),mainHolder.imgAvatar, ImageLoaderUtil.Type.AVATAR);

                        mainHolder.tvNickname.setText(mUserDyncInfo.getUserDetail().getNickName());

                        // Gender level 2 is used only when sex is exactly 2; null or any other
                        // value falls back to level 1, e.g. sex 1 and null both give level 1.
                        if(null==mUserDyncInfo.getUserDetail().getSex()||mUserDyncInfo.getUserDetail().getSex()!=2){

                            mainHolder.imgGender.setImageLevel(1);
                        }else{
                            mainHolder.imgGender.setImageLevel(2);
                        }

                        mainHolder.imgAvatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent personalInfoIntent = new Intent(dyncDetailActivity.get(), PersonalInfoActivity.class);
                                personalInfoIntent.putExtra("infoID",mUserDyncInfo.getUserDetail().getUserId());
                                personalInfoIntent.putExtra("followType","-1");
                                dyncDetailActivity.get().startActivity(personalInfoIntent);
                            }
                        });
                    }

                    // The first attachment is the cover; a post with no attachment at all is
                    // treated as bad server data.
                    if(mUserDyncInfo.getBsUserDyncAttachList()!=null&&
                            mUserDyncInfo.getBsUserDyncAttachList().size()>0){
                        final UserDyncAttachInfo imgInfo = mUserDyncInfo.getBsUserDyncAttachList().get(0);
                        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainHolder.imgCover.getLayoutParams();
                        // The cover keeps the picture's aspect ratio at full screen width: an
                        // 800x600 picture on a 1080 px screen gives 600*1080/800 = 810 px. Without
                        // usable dimensions the cover is made square and loaded with the OLD_COVER
                        // type.
                        int w = MainHolder.displayWidth;
                        if(imgInfo.getPicWidth()>0&&imgInfo.getPicHeight()>0){
                            int h = imgInfo.getPicHeight()*w/imgInfo.getPicWidth();
                            lp.height = h;
                            ImageLoaderUtil.displayImageByGlide(Glide.with(dyncDetailActivity.get()),imgInfo.getAttachUrl(),mainHolder.imgCover, ImageLoaderUtil.Type.COVER);
                        }else{
                            lp.height = w;
                            ImageLoaderUtil.displayImageByGlide(Glide.with(dyncDetailActivity.get()),imgInfo.getAttachUrl(),mainHolder.imgCover, ImageLoaderUtil.Type.OLD_COVER);
                        }

                        mainHolder.imgCover.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The viewer fragment gets the cover's on-screen position and
                                // size, and the activity presents it.
                                int[] startLocation = new int[2];
                                v.getLocationOnScreen(startLocation);
                                ImagePresentFragment fragment = ImagePresentFragment.newInstance(imgInfo.getAttachUrl(),startLocation,v.getWidth(),v.getHeight(),true);
                                dyncDetailActivity.get().openGalleryPresentation(fragment);
                            }
                        });

                    } else {


                        //没有获取到动态图片路径
                        Toast.makeText(dyncDetailActivity.get().getApplicationContext(), "服务器数据异常，很抱歉", Toast.LENGTH_SHORT).show();
                        // Shows an error toast and leaves the screen through onBackPressed;
                        // binding still goes on with the steps below.
                        dyncDetailActivity.get().onBackPressed();
                    }



                    // The text view is hidden with GONE for null or empty content, so it takes no
                    // space.
                    if(mUserDyncInfo.getContent() != null && !"".equals(mUserDyncInfo.getContent())){
                        mainHolder.tvContent.setVisibility(View.VISIBLE);
                        mainHolder.tvContent.setText(mUserDyncInfo.getContent());
                    } else {
                        mainHolder.tvContent.setVisibility(View.GONE);
                    }

                    // The merchant name is shown and clickable only when it is non-empty; a click
                    // opens the merchant page only when the merchant id is also non-empty.
                    if(!mUserDyncInfo.getMerchantDetail().getMerchantName().equals("")){
                        mainHolder.tvMerchantName.setText(mUserDyncInfo.getMerchantDetail().getMerchantName());
                        mainHolder.tvMerchantName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String merchantId = mUserDyncInfo.getMerchantDetail().getMerchantId();
                                if(merchantId != null && !"".equals(merchantId)) {

                                    Intent intent=new Intent(dyncDetailActivity.get(),MerchantInfoActivity.class);
                                    intent.putExtra("infoID",merchantId);
                                    intent.putExtra("infoName",mUserDyncInfo.getMerchantDetail().getMerchantName());
                                    dyncDetailActivity.get().startActivity(intent);
                                }
                            }
                        });

                       mainHolder.tvMerchantName.setVisibility(View.VISIBLE);
                    } else {
                        mainHolder.tvMerchantName.setVisibility(View.GONE);
                    }
                    // A space is put before the title, so a string equal to a single space means
                    // the title was empty, and the view is hidden.
                    String discountStr =" "+mUserDyncInfo.getMerchantDetail().getDiscountTitle();
                   if(!(discountStr.equalsIgnoreCase(" "))){
                       mainHolder.tvDiscount.setText(discountStr);
                       mainHolder.tvDiscount.setVisibility(View.VISIBLE);
                    }else {
                       mainHolder.tvDiscount.setVisibility(View.GONE);
                   }

                    mainHolder.tvTime.setText(TimeUtil.getStandardDate(mUserDyncInfo.getCreateTime()));

                    // Selected state is applied after a 100ms delay.
                    mainHolder.tvPraise.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mainHolder.tvPraise.setSelected(mUserDyncInfo.getPraised());
                        }
                    },100);
                    // A full bind shows the number of loaded praisers, while the payload-1 path
                    // shows the post's own praise count.
                    mainHolder.tvPraise.setText(String.valueOf(praiseAdapter.getItemCount()));
                    // The activity itself handles clicks on the post's praise button.
                    mainHolder.tvPraise.setOnClickListener(dyncDetailActivity.get());
                    bindPraiseBar(mainHolder);

                    break;

                case QUOTE:
                    final QuoteHolder quoteHolder = (QuoteHolder) holder;
                    // With no comments, row 1 is a placeholder. The info bar and avatar become
                    // INVISIBLE so the row keeps its layout, the frame background is removed and a
                    // hint line is added. The break skips the comment lookup, which would fail on
                    // the empty list.
                    if(mQuoteList.size() == 0 && pos == 1) {
                        quoteHolder.infoBar.setVisibility(View.INVISIBLE);
                        quoteHolder.avatar.setVisibility(View.INVISIBLE);
                        quoteHolder.mainFrame.setBackground(null);
                        addContentList(quoteHolder, null);
                        break;
                    } else {
                        // A recycled holder may come from the placeholder state, so visibility and
                        // the frame background are restored here. The background is set only when
                        // it is missing, so a holder that already has one keeps its drawable.
                        quoteHolder.infoBar.setVisibility(View.VISIBLE);
                        quoteHolder.avatar.setVisibility(View.VISIBLE);
                        if(quoteHolder.mainFrame.getBackground() == null) {
                            quoteHolder.mainFrame.setBackground(dyncDetailActivity.get().getResources().getDrawable(R.drawable.frame_quote));
                        }
                    }
                    // Row 1 maps to comment 0 because row 0 is the post; e.g. pos 3 binds
                    // mQuoteList.get(2).
                    final int position = pos-1;
                    final CommentListInfo info = mQuoteList.get(position);

                    addContentList(quoteHolder, info);

                    quoteHolder.praise.setText(String.valueOf(info.getPraiseNum()));
                    quoteHolder.praise.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            quoteHolder.praise.setSelected(info.isPraisedFlag());
                        }
                    },100);
                    quoteHolder.reply.setText(String.valueOf(info.getReplyNum()));
                    ImageLoaderUtil.displayImageByGlide(Glide.with(dyncDetailActivity.get()),info.getFromUser().getAvatar(),quoteHolder.avatar, ImageLoaderUtil.Type.AVATAR);


                                // Opening comment details passes the cover attachment, the whole
                                // comment list and this comment's index, and waits for a result
                                // under DyncDetailActivity.REQUEST_CODE.
                                quoteHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent quoteDetailIntent = new Intent(dyncDetailActivity.get(), QuoteDetailActivity.class);
                                        quoteDetailIntent.putExtra("picUrl",mUserDyncInfo.getBsUserDyncAttachList().get(0));
                                        quoteDetailIntent.putExtra("quoteList", mQuoteList);
                                        quoteDetailIntent.putExtra("quotePos", position);
                                        dyncDetailActivity.get().startActivityForResult(quoteDetailIntent, DyncDetailActivity.REQUEST_CODE);
                                    }
                                });

                                quoteHolder.avatar.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent personalInfoIntent = new Intent(dyncDetailActivity.get(), PersonalInfoActivity.class);
                                        personalInfoIntent.putExtra("infoID",info.getFromUser().getUserId());
                                        personalInfoIntent.putExtra("followType","-1");
                                        dyncDetailActivity.get().startActivity(personalInfoIntent);
                                    }
                                });

                    // Asks the activity for the opposite of the comment's current praise flag.
                    // This listener changes no view itself; the payload-2 rebind is the path that
                    // updates this row's counter and selection.
                    quoteHolder.praise.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dyncDetailActivity.get().doQuotePraise(info.getCommentId(), position, !info.isPraisedFlag());
                        }
                    });

                    // The reply screen gets the whole comment object and reports back under the
                    // same request code as the detail screen.
                    quoteHolder.reply.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent replyIntent = new Intent(dyncDetailActivity.get(), QuoteReplyActivity.class);
                            replyIntent.putExtra("quote",info);
                            dyncDetailActivity.get().startActivityForResult(replyIntent,DyncDetailActivity.REQUEST_CODE);
                        }
                    });

                    break;
            }
        }
        catch (IllegalArgumentException e) {
            if(!dyncDetailActivity.get().isFinishing()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds a comment row's text. It removes all children, then adds either one grey hint line
     * when info is null or the comment's lines. The container was just cleared, so the child-count
     * check that follows always passes.
     */
    private void addContentList(QuoteHolder quoteHolder,CommentListInfo info) {
        quoteHolder.container.removeAllViews();
        if(info == null) {
            if(quoteHolder.container.getChildCount() < 1) {
                TextView tag = new TextView(quoteHolder.itemView.getContext());
                tag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tag.setTextColor(Color.GRAY);
                tag.setAlpha(0.4f);
                tag.setGravity(Gravity.CENTER);
                tag.setText("此处应有您的配词");
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                quoteHolder.container.addView(tag, lp);
            }
        }
        else {
            // A comment with a null or empty content list uses the older single-string format: one
            // line built from getContent, with each carriage return turned into a newline.
            boolean isOldPattern = false;
            if(info.getContentList() == null || info.getContentList().size() == 0) {
                isOldPattern = true;
            }

            int count = 1;
            if(!isOldPattern) {
                count = info.getContentList().size();
            }
            for(int i = 0; i < count; i++) {
                EmojiconTextView tag = new EmojiconTextView(quoteHolder.itemView.getContext());
                tag.setTextColor(quoteHolder.itemView.getContext().getResources().getColor(R.color.grey_700));
                tag.setGravity(Gravity.CENTER);
                tag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                // Each line is capped at two thirds of the screen width, e.g. 720 px on a 1080 px
                // screen. displayWidth is static, set when a MainHolder is constructed, and is 0
                // before that.
                tag.setMaxWidth(MainHolder.displayWidth * 2 / 3);
                if(isOldPattern) {
                    tag.setText(info.getContent().replaceAll("\r","\n"));
                }
                else {
                    tag.setText(info.getContentList().get(i));
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A 15 px bottom margin separates consecutive lines.
                lp.setMargins(0, 0, 0, 15);
                quoteHolder.container.addView(tag, lp);
            }
        }
    }

    /**
     * Partial bind. Only the first payload is read, and it must be an Integer: 1 refreshes the
     * post row's praise count, selection and praiser bar, and 2 refreshes the comment at position
     * - 1. Unknown flags do nothing. Any exception, such as a failed cast or a wrong holder type,
     * is logged as a warning and the row is left as it was. A null or empty payload list falls
     * back to the full bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if(payloads != null && payloads.size() > 0) {
            try{
                Integer flag = (Integer) payloads.get(0);
                switch(flag){
                    case 1:
                        MainHolder mainHolder = (MainHolder) holder;
                        mainHolder.tvPraise.setText(String.valueOf(mUserDyncInfo.getPraiseNum()));
                        mainHolder.tvPraise.setSelected(mUserDyncInfo.getPraised());
                        mainHolder.tvPraise.setSelected(mUserDyncInfo.getPraised());
                        bindPraiseBar(mainHolder);
                        break;
                    case 2:
                        QuoteHolder quoteHolder = (QuoteHolder)holder;
                        quoteHolder.praise.setSelected(mQuoteList.get(position-1).isPraisedFlag());
                        quoteHolder.praise.setText(String.valueOf(mQuoteList.get(position - 1).getPraiseNum()));
                        break;
                }
            }catch (Exception e){
                Log.w(this.getClass().getSimpleName(),"error in onBindViewHolder with payloads");
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    /**
     * Attaches the shared praiser adapter to this holder's recycler if it is not attached yet. It
     * then shows or hides the praiser bar, animating only when the bar's visibility actually
     * changes.
     */
    void bindPraiseBar(final MainHolder mainHolder){
        if(mainHolder.praiseRecycler.getAdapter() != praiseAdapter){
            mainHolder.praiseRecycler.setLayoutManager(new LinearLayoutManager(dyncDetailActivity.get().getParent(), LinearLayoutManager.HORIZONTAL,false));
            mainHolder.praiseRecycler.setAdapter(praiseAdapter);
            mainHolder.praiseRecycler.getChildCount();
        }
        // The bar slides in only when it goes from hidden to visible, so rebinding a bar already
        // on screen does not replay the animation.
        if(praiseAdapter.getItemCount() > 0){
            if(View.VISIBLE != mainHolder.praiseBar.getVisibility()) {
                mainHolder.praiseBar.setVisibility(View.VISIBLE);
                Animation animationIn = AnimationUtils.loadAnimation(dyncDetailActivity.get(), R.anim.praise_bar_in);
                animationIn.setInterpolator(new LinearInterpolator());
                mainHolder.praiseBar.startAnimation(animationIn);
            }
        }else{
            // The bar stays VISIBLE while the out animation runs and becomes GONE in
            // onAnimationEnd; hiding it first would cut the animation off.
            if(View.VISIBLE == mainHolder.praiseBar.getVisibility()) {
                Animation animationOut = AnimationUtils.loadAnimation(dyncDetailActivity.get(), R.anim.praise_bar_out);
                animationOut.setInterpolator(new LinearInterpolator());
                animationOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mainHolder.praiseBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mainHolder.praiseBar.startAnimation(animationOut);
            }
        }
    }


    @Override
    public int getItemCount() {
        // 0 rows without a post, 2 (the post plus the placeholder) with no comments, otherwise one
        // row per comment plus one; e.g. 3 comments give 4 rows.
        return mUserDyncInfo == null ? 0 : mQuoteList.size() == 0 ? 2 : mQuoteList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? MAIN : QUOTE;
    }


    /**
     * Refreshes the praiser list and rebinds only row 0 with payload 1, so the post row updates
     * its praise views without a full rebind.
     */
    public void notifyPraiseListChange() {
        praiseAdapter.notifyDataSetChanged();
        notifyItemChanged(0,1);
    }

    /**
     * Does nothing until a post is set; after that it refreshes the praiser adapter when it has a
     * list and rebinds every row.
     */
    public void notifyWholeListChange(){
        if(this.mUserDyncInfo!=null) {
            if(this.praiseAdapter.getList()!=null){
                this.praiseAdapter.notifyDataSetChanged();
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes appear on the next
     * bind; no notify is issued here.
     */
    public void setQuoteList(ArrayList<CommentListInfo> list) {
        if(mQuoteList != list) {
            mQuoteList = list;
        }
    }

    /**
     * Only swaps the reference; a notify call is still needed to display the new post.
     */
    public void setUserDyncInfo(UserDyncInfo userDyncInfo) {
        if(mUserDyncInfo != userDyncInfo) {
            mUserDyncInfo = userDyncInfo;
        }
    }

    /**
     * Passes the praiser list to the nested adapter only when it is a different object; the screen
     * changes only after a notify call.
     */
    public void setDyncPraiseList(ArrayList<UserDetail> list) {
        if(praiseAdapter.getList()!=list){
            praiseAdapter.setList(list);
        }
    }


    View tagInstance;
    View tagDot;
    TextView tagText;

    /**
     * Holder for row 0. Its constructor also measures the screen into static fields that every
     * holder and the comment binding share.
     */
    private static class MainHolder extends RecyclerView.ViewHolder {
        ImageView imgAvatar;
        EmojiconTextView tvNickname;
        ImageView imgGender;
        EmojiconTextView tvContent;
        ImageView imgCover;

        TextView tvMerchantName;
        TextView tvDiscount;
        TextView tvTime;
        TextView tvPraise;

        RecyclerView praiseRecycler;
        View praiseBar;

        /**
         * Static, so each new MainHolder overwrites the values for everyone; displayWidth sets the
         * cover height and the comment line width.
         */
        static int displayWidth, oneDpInPx;

        public MainHolder(View itemView) {
            super(itemView);



            imgAvatar = (ImageView) itemView.findViewById(R.id.dync_detail_user_avatar);
            tvNickname = (EmojiconTextView) itemView.findViewById(R.id.dync_detail_user_nickname);
            imgGender = (ImageView) itemView.findViewById(R.id.dync_detail_user_gender);
            tvContent = (EmojiconTextView) itemView.findViewById(R.id.dync_detail_content);
            imgCover = (ImageView) itemView.findViewById(R.id.dync_detail_photo);
            tvMerchantName = (TextView) itemView.findViewById(R.id.dync_detail_merchantName);
            tvDiscount = (TextView) itemView.findViewById(R.id.dync_detail_discount);
            tvTime = (TextView) itemView.findViewById(R.id.dync_detail_release_time);
            tvPraise = (TextView) itemView.findViewById(R.id.dync_detail_praise);
            praiseRecycler = (RecyclerView) itemView.findViewById(R.id.dync_detail_praise_list);
            praiseBar = itemView.findViewById(R.id.dync_detail_praise_bar);


            Context context = itemView.getContext();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point screenSize = new Point();
            wm.getDefaultDisplay().getSize(screenSize);
            displayWidth = screenSize.x;
            oneDpInPx = DensityUtil.dip2px(context, 1);
            int height = DensityUtil.dip2px(context, 50);
            int margin = displayWidth % height/2;
            if(margin < DensityUtil.dip2px(context,5)){
                margin+=height/2;
            }
            LinearLayout.LayoutParams params
                    = new LinearLayout.LayoutParams(displayWidth-(margin*2), height);
            params.setMargins(margin,0,margin,0);


        }
    }
}
