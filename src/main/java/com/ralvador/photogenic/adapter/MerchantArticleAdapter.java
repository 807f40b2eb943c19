/*
 * Binds merchant articles as list rows showing a cover thumbnail, a title, the author's avatar,
 * and praise and comment counts. It reuses inflated rows through a tagged ViewHolder and loads
 * both images through ImageLoaderUtil with Glide.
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
import com.ralvador.photogenic.info.ArticleInfo;
import com.ralvador.photogenic.oss.OSSURL;
import com.ralvador.photogenic.utils.BaseAdapter;
import com.ralvador.photogenic.utils.ImageLoaderUtil;

public class MerchantArticleAdapter extends BaseAdapter<ArticleInfo> {

    public MerchantArticleAdapter(Context context){
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are reused only when their tag is this adapter's ViewHolder; any other view is
        // replaced by a freshly inflated row.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_merchant_article_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ArticleInfo item = getItem(position);
        // A null item is skipped, leaving a recycled row with its previous content.
        if(item!=null){
            // The cover URL is given a fixed suffix by OSSURL.transferURL before loading with the
            // CUSTOM type, while the avatar uses the AVATAR type.
            ImageLoaderUtil.displayImageByGlide(Glide.with(context),
                    OSSURL.transferURL(item.getFrontCoverUrl(), "@200w_200h_1e_1c_90q_1o_0l_1pr_1wh.jpg"), viewHolder.articleImg, ImageLoaderUtil.Type.CUSTOM);
            viewHolder.titleTv.setText(item.getArticleTitle());
            // The item's creator info and ext data are dereferenced directly, so both must be
            // non-null for every non-null item.
            ImageLoaderUtil.displayImageByGlide(Glide.with(context), item.getCreateUserInfo().getAvatar(), viewHolder.avatarImg, ImageLoaderUtil.Type.AVATAR);
            // Counts go through String.valueOf because TextView.setText(int) would read a number
            // as a string resource id.
            viewHolder.praiseTv.setText(String.valueOf(item.getArticleExt().getPraiseNum()));
            viewHolder.commentTv.setText(String.valueOf(item.getArticleExt().getCommentNum()));
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView articleImg;
        TextView titleTv;
        ImageView avatarImg;
        TextView praiseTv;
        TextView commentTv;

        public ViewHolder(View root) {
            articleImg = (ImageView) root.findViewById(R.id.article_img);
            titleTv = (TextView) root.findViewById(R.id.article_title);
            avatarImg = (ImageView) root.findViewById(R.id.article_user_avatar);
            praiseTv = (TextView) root.findViewById(R.id.article_praise_tv);
            commentTv = (TextView) root.findViewById(R.id.article_comment_tv);
        }
    }
}
