/*
 * Shows a three-column grid of photos, each with a check toggle, and caps how many may be checked
 * at the limit set through setSelectImageNum. Binding sets each cell's image, check icon level and
 * size, and tags the check button with its row. The adapter itself handles those clicks, flipping
 * the PhotoInfo's checked flag and refreshing a counter view found in the hosting Activity; the
 * counting methods scan the same PhotoInfo list.
 */
package com.ralvador.photogenic.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.tdrjsdk.activity.BaseActivity;
import com.example.tdrjsdk.info.AdapterHolder;
import com.example.tdrjsdk.util.BaseAdapter;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.PhotoInfo;
import com.ralvador.photogenic.oss.OSSURL;

public class PhotoGridAdapter extends BaseAdapter<PhotoInfo> implements
        View.OnClickListener {
    Integer itemWith;
    AbsListView.LayoutParams params;
    /**
     * The most photos that may be checked; while it stays 0, every attempt to check a photo is
     * refused.
     */
    Integer selectImageNum = 0;

    public void setSelectImageNum(Integer selectImageNum) {
        this.selectImageNum = selectImageNum;
    }

    public PhotoGridAdapter(Context context) {
        super(context);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Screen width split in three with integer division, e.g. a 1080px screen gives 360px
        // square cells.
        itemWith = wm.getDefaultDisplay().getWidth() / 3;
        params = new AbsListView.LayoutParams(itemWith, itemWith);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_photo_grid_item;
    }

    @Override
    protected void initView(AdapterHolder holderView, PhotoInfo item, int position) {
        if (item != null) {
            holderView.setHttpImg(context, OSSURL.transferURL(item.getRealpath(), "@200w_200h_1e_1c_90q.jpg"), holderView.getImageView(R.id.photo_grid_item_image_view), R.drawable.load_img);

            if (item.isChecked()) {
                // Level 2 marks a checked photo and level 1 an unchecked one, the same levels
                // onClick uses.
                holderView.getImageView(R.id.photo_grid_item_check_img).getDrawable().setLevel(2);
            } else {
                holderView.getImageView(R.id.photo_grid_item_check_img).getDrawable().setLevel(1);
            }
            holderView.getParentView().setLayoutParams(params);
            RelativeLayout photoGridItemCheckBtn = (RelativeLayout) holderView.getParentView().findViewById(R.id.photo_grid_item_check_btn);
            // The tag carries the row index so the shared onClick can find the PhotoInfo after
            // views are recycled.
            photoGridItemCheckBtn.setTag(position);
            photoGridItemCheckBtn.setOnClickListener(this);
        }


    }

    @Override
    public void onClick(View v) {
        Integer position = (Integer) v.getTag();
        if (getListObj() == null || getListObj().size() < position) {
            return;
        }
        PhotoInfo photoInfo = getListObj().get(position);

        ImageView photoGridItemCheckIV = (ImageView) v.findViewById(R.id.photo_grid_item_check_img);
        // The counter is in the Activity's layout, so context must be an Activity, and a
        // BaseActivity for the toast, for these casts to work.
        TextView photoGridViewPageTV = (TextView) ((Activity) context).findViewById(R.id.photo_grid_view_page_text);

        if (photoInfo.isChecked()) {
            photoGridItemCheckIV.getDrawable().setLevel(1);
        } else {
            // Unchecking is always allowed; checking is refused with a toast once the checked
            // count reaches the limit, and the flag is left as it was.
            if (getSelectedNum() >= selectImageNum) {
                ((BaseActivity) context).toast("最多选择" + selectImageNum + "张！");
                return;
            }
            photoGridItemCheckIV.getDrawable().setLevel(2);
        }
        photoInfo.setChecked(!photoInfo.isChecked());
        photoGridViewPageTV.setText(this.getSelectNum());
    }

    /**
     * Returns the counter text as checked/limit, e.g. 3 checked with a limit of 9 gives "3/9".
     */
    public String getSelectNum() {
        if (getListObj() == null) {
            return "0/" + selectImageNum;
        }
        int selectNum = 0;
        for (PhotoInfo photoInfo :
                getListObj()) {
            if (photoInfo.isChecked()) {
                selectNum++;
            }
        }
        return selectNum + "/" + selectImageNum;
    }

    public int getSelectedNum() {
        if (getListObj() == null) {
            return 0;
        }
        int selectNum = 0;
        for (PhotoInfo photoInfo :
                getListObj()) {
            if (photoInfo.isChecked()) {
                selectNum++;
            }
        }
        return selectNum;
    }
}
