/*
 * Fills one row of the adapter_sheyingshi layout from a photographer record, for the list screen.
 * It works like the detail row but passes the raw avatar URL to displayImage without any
 * transferURL suffix. It shows no price and no portrait, and it writes shootingCount into a single
 * count field. The context stored by the constructor serves only to load the gender and badge
 * drawables.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.example.tdrjsdk.info.AdapterHolder;
import com.example.tdrjsdk.util.BaseAdapter;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.SheyinInfo;

/**
 * 摄影师列表
 */
public class SheYingShiAdapter extends BaseAdapter<SheyinInfo> {

    /**
     * Used by initView for getResources when it sets the drawables.
     */
    Context mcontext;
    public SheYingShiAdapter(Context context) {
        super(context);
        mcontext = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_sheyingshi;
    }

    @Override
    protected void initView(AdapterHolder holderView, SheyinInfo item, int position) {
        if (item!=null) {
            ImageView touxiangimage = holderView.getView(R.id.touxiangbg);
            // The avatar URL is passed unchanged, unlike the detail row, which rewrites it through
            // OSSURL.transferURL.
            displayImage(R.drawable.touxiang_bg, R.drawable.touxiang_bg, item.avatar, touxiangimage);
            holderView.setText(R.id.name, item.photographerName);
            // The string "1" selects the man icon and any other value selects the women icon. A
            // null gender throws.
            if(item.gender.equals("1")){
                holderView.setImageDrawable(R.id.sex_img,mcontext.getResources().getDrawable(R.drawable.man));
            }else{
                holderView.setImageDrawable(R.id.sex_img,mcontext.getResources().getDrawable(R.drawable.women));
            }
            // Commas in the type and style lists are replaced by spaces. These fields must not be
            // null.
            holderView.setText(R.id.types, item.types.replace(",", " "));
            holderView.setText(R.id.styles, item.style.replace(",", " "));
            holderView.setText(R.id.score, item.score);

            // shootingCount is set as is, with no "0" fallback, so a null or empty value reaches
            // setText directly.
            holderView.setText(R.id.count, item.shootingCount);
            // Level "1", "2" or "3" combined with experienceScore 1–5 picks one of fifteen badge
            // drawables. Any other combination leaves score_img unchanged.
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
