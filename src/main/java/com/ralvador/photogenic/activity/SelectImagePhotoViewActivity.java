/*
 * Shows a pager over a SelectImageInfo list where each image carries a status. Status 2 lights the
 * check icon, status 3 lights the unsatisfied icon, and any other value leaves both at level 1.
 * The satisfied button sets status 2 on the spot. The unsatisfied button hands the list and index
 * to UnsatisfiedAdviceActivity, and onActivityResult takes back the returned list and index and
 * redraws through refreshPage. The back button and the back key both return the list with result
 * code 201.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tdrjsdk.activity.BaseActivity;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.SelectImagePhotoViewAdapter;
import com.ralvador.photogenic.info.SelectImageInfo;

import java.util.ArrayList;

public class SelectImagePhotoViewActivity extends BaseActivity {

    private ViewPager mViewPager;
    ArrayList<SelectImageInfo> selectImageInfoArrayList;
    Integer currentItem;
    Integer totalNum;
    TextView photoViewPageInfo;
    ImageView photoViewCheckIV;
    ImageView photoViewUnsatisfiedIV;

    /**
     * Request code for the advice screen. onActivityResult acts only when this code and
     * RSP_INTENT_ADVICE both match.
     */
    static final Integer REQ_INTENT_ADVICE = 100;
    static final Integer RSP_INTENT_ADVICE = 101;

    @Override
    public int setContentViewId() {
        return R.layout.activity_select_image_photo_view;
    }

    @Override
    public void initViews() {

        Intent intent = getIntent();
        selectImageInfoArrayList = (ArrayList<SelectImageInfo>) intent.getSerializableExtra("list");
        currentItem = intent.getIntExtra("currentItem", 0);
        // Computed once from the launch list. onActivityResult replaces the list but does not
        // recompute this count.
        totalNum = (selectImageInfoArrayList == null ? 0 : selectImageInfoArrayList.size());
        mViewPager = (ViewPager) findViewById(R.id.photo_view_pager);
        photoViewCheckIV = (ImageView) findViewById(R.id.photo_view_check_image_view);
        photoViewUnsatisfiedIV = (ImageView) findViewById(R.id.photo_view_unsatisfied_image_view);

        photoViewPageInfo = (TextView) findViewById(R.id.photo_view_page_info);

        // 1-based label, for example index 2 of 7 shows "3/7".
        photoViewPageInfo.setText((currentItem + 1) + "/" + totalNum);
        mViewPager.setAdapter(new SelectImagePhotoViewAdapter(SelectImagePhotoViewActivity.this, selectImageInfoArrayList));
        mViewPager.setCurrentItem(currentItem);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentItem = position;
                if (selectImageInfoArrayList != null && selectImageInfoArrayList.size() > currentItem) {
                    // Status mapping: 2 puts the check icon at level 2, 3 puts the unsatisfied
                    // icon at level 2, and any other status, such as 0 or 1, resets both icons to
                    // level 1. refreshPage repeats this mapping.
                    if (selectImageInfoArrayList.get(currentItem).getStatus() == 2) {
                        photoViewCheckIV.getDrawable().setLevel(2);
                        photoViewUnsatisfiedIV.getDrawable().setLevel(1);
                    }else if (selectImageInfoArrayList.get(currentItem).getStatus() == 3) {
                        photoViewCheckIV.getDrawable().setLevel(1);
                        photoViewUnsatisfiedIV.getDrawable().setLevel(2);
                    }else {
                        photoViewCheckIV.getDrawable().setLevel(1);
                        photoViewUnsatisfiedIV.getDrawable().setLevel(1);
                    }
                }
                photoViewPageInfo.setText((currentItem + 1) + "/" + totalNum);
            }
        });

        // The listener is attached after setCurrentItem, so it does not fire for the starting
        // page. This call paints the icons for that page.
        refreshPage();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_btn:
                Intent intent = new Intent();
                intent.putExtra("list", selectImageInfoArrayList);
                setResult(201, intent);
                finish();
                break;
            case R.id.photo_view_unsatisfied_btn:
                // Passes the whole list plus the current index. The advice screen's edits only
                // come back if it finishes with RSP_INTENT_ADVICE.
                Intent intent1 = new Intent(this, UnsatisfiedAdviceActivity.class);
                intent1.putExtra("list", selectImageInfoArrayList);
                intent1.putExtra("currentItem", currentItem);
                startActivityForResult(intent1, REQ_INTENT_ADVICE);
                break;
            case R.id.photo_view_satisfied_btn:
                if (selectImageInfoArrayList != null && selectImageInfoArrayList.size() > currentItem) {
                    // Marks the image satisfied without toggling, so pressing again keeps status
                    // 2. Both icons are set by hand because no page change occurs.
                    selectImageInfoArrayList.get(currentItem).setStatus(2);
                    photoViewCheckIV.getDrawable().setLevel(2);
                    photoViewUnsatisfiedIV.getDrawable().setLevel(1);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent  intent=new Intent();
            intent.putExtra("list", selectImageInfoArrayList);
            setResult(201, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_INTENT_ADVICE && resultCode == RSP_INTENT_ADVICE) {
            // If the extra is missing, the index falls back to 0. The list field now refers to the
            // returned list rather than the one this screen started with.
            currentItem = data.getIntExtra("currentItem", 0);
            selectImageInfoArrayList = (ArrayList<SelectImageInfo>) data.getSerializableExtra("list");
            refreshPage();
        }
    }

    /**
     * Redraws both icons for currentItem with the same status mapping as onPageSelected, then
     * moves the pager there. If that index differs from the shown page, ViewPager also calls
     * onPageSelected, which repaints the same state.
     */
    public void refreshPage() {
        if (selectImageInfoArrayList != null && selectImageInfoArrayList.size() > currentItem) {
            if (selectImageInfoArrayList.get(currentItem).getStatus() == 2) {
                photoViewCheckIV.getDrawable().setLevel(2);
                photoViewUnsatisfiedIV.getDrawable().setLevel(1);
            }else if (selectImageInfoArrayList.get(currentItem).getStatus() == 3) {
                photoViewCheckIV.getDrawable().setLevel(1);
                photoViewUnsatisfiedIV.getDrawable().setLevel(2);
            }else {
                photoViewCheckIV.getDrawable().setLevel(1);
                photoViewUnsatisfiedIV.getDrawable().setLevel(1);
            }
        }
        mViewPager.setCurrentItem(currentItem);
    }
}
