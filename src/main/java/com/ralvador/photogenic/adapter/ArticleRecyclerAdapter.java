/*
 * A RecyclerView adapter that shows a list of ArticleInfo rows, each with a cover image loaded
 * through Glide, a title, comment and praise counts, a merchant name and a formatted distance. The
 * fragment is held weakly, and both onCreateViewHolder and onBindViewHolder dereference it, so
 * rows can only be built while it is still reachable. The caller supplies data through setList and
 * gets click and bind events through two listener interfaces. The adapter never calls a notify
 * method itself, so the caller must do that after changing the list.
 */
package com.ralvador.photogenic.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.ArticleInfo;
import com.ralvador.photogenic.utils.ImageLoaderUtil;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 推荐文章适配器
 */
public class ArticleRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty. setList swaps in the caller's list, and getmList hands back that same list, so
     * edits made through it change the rows that are shown.
     */
    ArrayList<ArticleInfo> mList = new ArrayList<ArticleInfo>();

    private OnDyncItemClickListener mItemClickListener;
    private OnScrollListener mScrollListener;
    /**
     * Held weakly so the adapter does not keep the fragment alive. get() returns null once the
     * fragment is collected.
     */
    private WeakReference<Fragment> fragmentWeakReference;

    public ArticleRecyclerAdapter(Fragment fragment) {
        fragmentWeakReference = new WeakReference<>(fragment);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemRoot = LayoutInflater.from(fragmentWeakReference.get().getActivity()).inflate(R.layout.article_recycler_item, parent, false);
        return new ArticleHolder(itemRoot);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder creates only ArticleHolder instances.
        ArticleHolder articleHolder = (ArticleHolder) holder;
        // getItem returns null for a position at or past the list size, and the lines below use
        // item without a check.
        ArticleInfo item = getItem(position);
        ImageLoaderUtil.displayImageByGlide(Glide.with(fragmentWeakReference.get()), item.getFrontCoverUrl(),
                articleHolder.imgCover, ImageLoaderUtil.Type.ARTICLE);

        articleHolder.tvTitle.setText(item.getArticleTitle());
        articleHolder.tvCommend.setText(String.valueOf(item.getArticleExt().getCommentNum()));
        articleHolder.tvPraise.setText(String.valueOf(item.getArticleExt().getPraiseNum()));
        // Distance is in metres, and 0 shows no distance. Below 1000 it shows whole
        // metres, e.g. 850 -> "850m", -50 -> "50m"; from 1000 it shows km to one decimal, e.g.
        // 1234 -> "1.2km".
        if (item.getMerchantInfo().getDist() != 0) {
            int dist = item.getMerchantInfo().getDist();
            String sub;
            if (dist < 1000) {
                sub = new DecimalFormat("#").format(Math.abs(dist)) + "m";
            } else {
                sub = new DecimalFormat("#.0").format((float) dist / 1000) + "km";
            }
            articleHolder.tvDistance.setText(sub);
        } else {
            articleHolder.tvDistance.setText("");
        }
        // Only the exact empty string falls back to the default merchant text. A null name goes to
        // setText as it is.
        if ("".equals(item.getMerchantInfo().getMerchantNameCh())) {
            articleHolder.tvMerchant.setText(R.string.dync_default_merchant);
        } else {
            articleHolder.tvMerchant.setText(item.getMerchantInfo().getMerchantNameCh());
        }
        final String coverUrl = item.getFrontCoverUrl();
        // A row opens its article only when the cover URL is non-null and non-empty.
        if (coverUrl != null && !coverUrl.equals("")) {
            // The listener is set again on every bind because holders are recycled. The else
            // branch clears it, so a reused row does not keep an earlier article's click. The
            // captured position is the one from this bind.
            articleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(v, position);
                }
            });
        } else {
            articleHolder.itemView.setOnClickListener(null);
        }
        // Fires on every bind with the bound position and the current list size, so the caller can
        // compare how far the list has been shown.
        if (mScrollListener != null) {
            mScrollListener.onScroll(position, mList.size());
        }
    }

    public void setOnItemClickListener(OnDyncItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    public int getItemCount() {
        // Guards against a null list passed to setList.
        return mList == null ? 0 : mList.size();
    }

    public ArticleInfo getItem(int i) {
        // Only the upper bound is checked, so a negative index still reaches ArrayList.get.
        return i < mList.size() ? mList.get(i) : null;
    }

    public ArrayList<ArticleInfo> getmList() {
        return mList;
    }

    public void setList(ArrayList<ArticleInfo> list) {
        this.mList = list;
    }

    public interface OnDyncItemClickListener{
        void onItemClick(View view, int position);
    }

    public interface OnScrollListener{
        void onScroll(int position, int size);
    }

    /**
     * 每个item的View
     */
    private static class ArticleHolder extends RecyclerView.ViewHolder {

        /**
         * Views are looked up once, when the row is inflated, and reused on every later bind of
         * this holder.
         */
        ImageView imgCover;
        TextView tvMerchant, tvTitle, tvDistance;
        TextView tvCommend, tvPraise;

        public ArticleHolder(View itemView) {
            super(itemView);
            imgCover = (ImageView) itemView.findViewById(R.id.article_item_cover);
            tvTitle = (TextView) itemView.findViewById(R.id.article_item_main_title);
            tvMerchant = (TextView) itemView.findViewById(R.id.article_item_merchant_title);
            tvDistance = (TextView) itemView.findViewById(R.id.article_item_distance);
            tvPraise = (TextView) itemView.findViewById(R.id.article_item_praise);
            tvCommend = (TextView) itemView.findViewById(R.id.article_item_commend_num);
        }
    }
}
