/*
 * Fills one row of the adapter_sheyin layout with a photographer's detail record. getLayoutId
 * names the row layout, and initView copies a SheyinInfo item into the views of the holder.
 * initView loads the avatar and portrait images through displayImage, using OSSURL.transferURL
 * with a fixed suffix for each. It shows blank counts as "0" and picks a badge drawable from the
 * level and experienceScore pair. The context kept by the constructor is used only to load
 * drawables from resources.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.example.tdrjsdk.info.AdapterHolder;
import com.example.tdrjsdk.util.BaseAdapter;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.SheyinInfo;
import com.ralvador.photogenic.oss.OSSURL;

/**
 * 摄影师详情
 */
public class SheYinAdapter01 extends BaseAdapter<SheyinInfo> {

    /**
     * Kept from the constructor so that initView can load the gender and badge drawables through
     * getResources.
     */
    Context mcontext;
    public SheYinAdapter01(Context context) {
        super(context);
        mcontext = context;

    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_sheyin;
    }

    @Override
    protected void initView(AdapterHolder holderView, SheyinInfo item, int position) {
        if (item!=null) {
            ImageView touxiangimage = holderView.getView(R.id.touxiangbg);
            // The same touxiang_bg drawable is passed for both placeholder arguments. The avatar
            // URL goes through OSSURL.transferURL with the suffix shown.
            displayImage(R.drawable.touxiang_bg, R.drawable.touxiang_bg, OSSURL.transferURL(item.avatar, "@100w_100h_1e_1c_90q.jpg"), touxiangimage);
            holderView.setText(R.id.name, item.photographerName);

            // Only the exact string "1" shows the man icon, and every other value shows the women
            // icon. A null gender would throw, because equals is called on it.
            if(item.gender.equals("1")){
                holderView.setImageDrawable(R.id.sex_img, mcontext.getResources().getDrawable(R.drawable.man));
            }else{
                holderView.setImageDrawable(R.id.sex_img, mcontext.getResources().getDrawable(R.drawable.women));
            }

            // The price is divided by 100.0 and then cast, so the fraction is cut off. For
            // example, 12999 becomes 129.99 and then "129".
            holderView.setText(R.id.price, "" + (int) (item.price / 100.0));
            holderView.setText(R.id.score, item.score);
            ImageView image = holderView.getView(R.id.xiezhen_img);
            displayImage(R.drawable.sheyingshi_bg, R.drawable.sheyingshi_bg, OSSURL.transferURL(item.portraitImage, "@800w_90q.jpg"), image);
            // Commas become spaces, so "a,b" is shown as "a b". A null types or style value would
            // throw here.
            holderView.setText(R.id.types, item.types.replace(",", " "));
            holderView.setText(R.id.styles, item.style.replace(",", " "));
            // A null or empty count is shown as "0". Comparing with "" through equalsIgnoreCase is
            // just an emptiness test.
            holderView.setText(R.id.viewCount, item.viewCount != null && !item.viewCount.equalsIgnoreCase("") ? item.viewCount : "0");
            holderView.setText(R.id.commentCount, item.commentCount != null && !item.commentCount.equalsIgnoreCase("") ? item.commentCount : "0");
            holderView.setText(R.id.shootingCount, item.shootingCount != null && !item.shootingCount.equalsIgnoreCase("") ? item.shootingCount : "0");

            // The badge comes from a 3 by 5 grid. Level "1" maps experienceScore 1–5 to
            // level_1..level_5, level "2" to level_21..level_25, and level "3" to
            // level_31..level_35. Any other pair sets nothing, so score_img keeps whatever
            // drawable it already held.
            if (item.level.equals("1")) {
                if (item.experienceScore == 1) {
                    holderView.setImageDrawable(R.id.score_img, mcontext.getResources().getDrawable(R.drawable.level_1));
                } else if (item.experienceScore == 2) {
                    holderView.setImageDrawable(R.id.score_img, mcontext.getResources().getDrawable(R.drawable.level_2));

                } else if (item.experienceScore == 3) {
                    holderView.setImageDrawable(R.id.score_img, mcontext.getResources().getDrawable(R.drawable.level_3));

                } else if (item.experienceScore == 4) {
                    holderView.setImageDrawable(R.id.score_img, mcontext.getResources().getDrawable(R.drawable.level_4));

                } else if (item.experienceScore == 5) {
                    holderView.setImageDrawable(R.id.score_img, mcontext.getResources().getDrawable(R.drawable.level_5));

                }
            } else if (item.level.equals("2")) {
                if (item.experienceScore == 1) {
                    holderView.setImageDrawable(R.id.score_img, mcontext.getResources().getDrawable(R.drawable.level_21));

                } else if (item.experienceScore == 2) {
                    holderView.setImageDrawable(R.id.score_img, mcontext.getResources().getDrawable(R.drawable.level_22));

                } else if (item.experienceScore == 3) {
                    holderView.setImageDrawable(R.id.score_img, mcontext.getResources().getDrawable(R.drawable.level_23));

                } else if (item.experienceScore == 4) {
                    holderView.setImageDrawable(R.id.score_img, mcontext.getResources().getDrawable(R.drawable.level_24));

                } else if (item.experienceScore == 5) {
                    holderView.setImageDrawable(R.id.score_img, mcontext.getResources().getDrawable(R.drawable.level_25));

                }
            } else if (item.level.equals("3")) {
                if (item.experienceScore == 1) {
                    holderView.setImageDrawable(R.id.score_img, mcontext.getResources().getDrawable(R.drawable.level_31));

                } else if (item.experienceScore == 2) {
                    holderView.setImageDrawable(R.id.score_img, mcontext.getResources().getDrawable(R.drawable.level_32));

                } else if (item.experienceScore == 3) {
                    holderView.setImageDrawable(R.id.score_img, mcontext.getResources().getDrawable(R.drawable.level_33));

                } else if (item.experienceScore == 4) {
                    holderView.setImageDrawable(R.id.score_img, mcontext.getResources().getDrawable(R.drawable.level_34));

                } else if (item.experienceScore == 5) {
                    holderView.setImageDrawable(R.id.score_img, mcontext.getResources().getDrawable(R.drawable.level_35));

                }
            }
        }
    }



}
