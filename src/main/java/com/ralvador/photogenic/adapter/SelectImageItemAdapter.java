/*
 * Shows each SelectImageInfo as an image with a satisfied and an unsatisfied button, whose icons
 * both reflect and change the item's status. Binding maps status to icon levels: 1 leaves both at
 * level 1, 2 raises the satisfied icon, and any other value raises the unsatisfied one. Each
 * button's click handler sets both icons directly and writes status 2 or 3 into the list item
 * without calling notifyDataSetChanged, so the row changes in place.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.tdrjsdk.info.AdapterHolder;
import com.example.tdrjsdk.util.BaseAdapter;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.SelectImageInfo;
import com.ralvador.photogenic.oss.OSSURL;

public class SelectImageItemAdapter extends BaseAdapter<SelectImageInfo> {


    public SelectImageItemAdapter(Context context) {
        super(context);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.adapter_select_image_item;
    }

    @Override
    protected void initView(AdapterHolder holderView, SelectImageInfo item, int position) {
        if (holderView != null) {
            // Both icons are set in every branch, so a recycled row never shows a previous item's
            // choice.
            if (item.getStatus() == 1) {
                holderView.getImageView(R.id.confirm_select_image_satisfied_iv).getDrawable().setLevel(1);
                holderView.getImageView(R.id.confirm_select_image_unsatisfied_iv).getDrawable().setLevel(1);
            } else if(item.getStatus() == 2) {
                holderView.getImageView(R.id.confirm_select_image_satisfied_iv).getDrawable().setLevel(2);
                holderView.getImageView(R.id.confirm_select_image_unsatisfied_iv).getDrawable().setLevel(1);
            } else {
                holderView.getImageView(R.id.confirm_select_image_satisfied_iv).getDrawable().setLevel(1);
                holderView.getImageView(R.id.confirm_select_image_unsatisfied_iv).getDrawable().setLevel(2);
            }
            this.displayImage(R.drawable.order_bg, R.drawable.order_bg, OSSURL.transferURL(item.getLastModifyImgUrl(), "@400w_200h_1e_1c_90q.jpg"), holderView.getImageView(R.id.confirm_select_image_view));
            // Kept final so that each click handler can reach the other button and reset its icon.
            final LinearLayout confirmSelectImageUnsatisfiedBtn = (LinearLayout) holderView.getParentView().findViewById(R.id.confirm_select_image_unsatisfied_btn);
            final LinearLayout confirmSelectImageSatisfiedBtn = (LinearLayout) holderView.getParentView().findViewById(R.id.confirm_select_image_satisfied_btn);
            // The tag carries the row index, which the handler reads back to find the list item.
            confirmSelectImageUnsatisfiedBtn.setTag(position);
            confirmSelectImageUnsatisfiedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer position = (Integer) v.getTag();
                    // Stops when the list is gone or the index is no longer inside it.
                    if (getListObj() == null || getListObj().size() <= position) {
                        return;
                    }
                    ImageView confirmSelectImageUnsatisfiedIV = (ImageView) v.findViewById(R.id.confirm_select_image_unsatisfied_iv);
                    ImageView confirmSelectImageSatisfiedIV = (ImageView) confirmSelectImageSatisfiedBtn.findViewById(R.id.confirm_select_image_satisfied_iv);
                    confirmSelectImageUnsatisfiedIV.getDrawable().setLevel(2);
                    confirmSelectImageSatisfiedIV.getDrawable().setLevel(1);

                    SelectImageInfo imageInfo = getListObj().get(position);
                    // Status 3 is the value binding shows as unsatisfied, so a later rebind draws
                    // the same icons as those just set.
                    imageInfo.setStatus(3);
                }
            });



            confirmSelectImageSatisfiedBtn.setTag(position);
            confirmSelectImageSatisfiedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer position = (Integer) v.getTag();
                    if (getListObj() == null || getListObj().size() <= position) {
                        return;
                    }
                    ImageView confirmSelectImageSatisfiedIV = (ImageView) v.findViewById(R.id.confirm_select_image_satisfied_iv);
                    ImageView confirmSelectImageUnsatisfiedIV = (ImageView) confirmSelectImageUnsatisfiedBtn.findViewById(R.id.confirm_select_image_unsatisfied_iv);
                    confirmSelectImageSatisfiedIV.getDrawable().setLevel(2);
                    confirmSelectImageUnsatisfiedIV.getDrawable().setLevel(1);

                    SelectImageInfo imageInfo = getListObj().get(position);
                    // Status 2 is the value binding shows as satisfied, which keeps a rebind
                    // consistent with the icons set above.
                    imageInfo.setStatus(2);
                }
            });
        }


    }



}
