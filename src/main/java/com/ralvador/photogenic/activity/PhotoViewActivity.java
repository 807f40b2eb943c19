/*
 * Shows a full-screen pager over the PhotoInfo list passed in the launching intent, with a
 * "current/total" label and a check icon whose drawable level follows the visible photo's checked
 * flag. The satisfied button toggles that flag, but it will not check more photos than
 * selectImageNum allows, using getSelectedNum to count the ones already checked. The list is held
 * in one field and changed in place, and the page listener and the click handler both read
 * currentItem. Both the back button and the back key return the changed list under "list" with
 * result code 201.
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
import com.ralvador.photogenic.adapter.PhotoViewAdapter;
import com.ralvador.photogenic.info.PhotoInfo;
import com.ralvador.photogenic.share.UMShareUtil;

import java.util.ArrayList;

public class PhotoViewActivity extends BaseActivity {

    private ViewPager mViewPager;
    ArrayList<PhotoInfo> photoInfoArrayList;
    /**
     * Index of the visible page. onPageSelected keeps it current, so onClick always acts on the
     * photo on screen.
     */
    Integer currentItem;
    Integer totalNum;
    /**
     * Upper bound on checked photos. If the intent has no value it defaults to 0, and then
     * getSelectedNum() >= 0 is always true, so no photo can be newly checked.
     */
    Integer selectImageNum;
    TextView photoViewPageInfo;
    ImageView photoViewCheckIV;
    UMShareUtil shareUtil;

    @Override
    public int setContentViewId() {
        return R.layout.activity_photo_view;
    }

    @Override
    public void initViews() {

        Intent intent = getIntent();
        photoInfoArrayList = (ArrayList<PhotoInfo>) intent.getSerializableExtra("list");
        currentItem = intent.getIntExtra("currentItem", 0);
        selectImageNum = intent.getIntExtra("selectImageNum", 0);
        // Fixed at launch. A null list gives 0, and the label's total reads 0.
        totalNum = (photoInfoArrayList == null ? 0 : photoInfoArrayList.size());

        mViewPager = (ViewPager) findViewById(R.id.photo_view_pager);
        photoViewCheckIV = (ImageView) findViewById(R.id.photo_view_check_image_view);
        photoViewPageInfo = (TextView) findViewById(R.id.photo_view_page_info);

        // The size check guards the get: with currentItem 5 and a 3-item list, the icon keeps its
        // layout level.
        if (photoInfoArrayList != null && photoInfoArrayList.size() > currentItem) {
            if (photoInfoArrayList.get(currentItem).isChecked()) {
                // Level 2 marks a checked photo and level 1 an unchecked one. onPageSelected and
                // onClick use the same mapping.
                photoViewCheckIV.getDrawable().setLevel(2);
            } else {
                photoViewCheckIV.getDrawable().setLevel(1);
            }
        }

        // The label is 1-based: currentItem 0 in a list of 5 shows "1/5".
        photoViewPageInfo.setText((currentItem + 1) + "/" + totalNum);
        mViewPager.setAdapter(new PhotoViewAdapter(PhotoViewActivity.this, photoInfoArrayList));
        // Runs after setAdapter so the pager has pages to move to. The listener is attached
        // afterwards, which is why the icon for the first page is set above rather than by
        // onPageSelected.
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
                if (photoInfoArrayList != null && photoInfoArrayList.size() > currentItem) {
                    if (photoInfoArrayList.get(currentItem).isChecked()) {
                        photoViewCheckIV.getDrawable().setLevel(2);
                    } else {
                        photoViewCheckIV.getDrawable().setLevel(1);
                    }
                }
                photoViewPageInfo.setText((currentItem + 1) + "/" + totalNum);
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_btn:
                Intent intent = new Intent();
                intent.putExtra("list", photoInfoArrayList);
                // Result code 201 carries the list back, checked flags included. onKeyDown returns
                // the same result.
                setResult(201, intent);
                finish();
                break;
            case R.id.photo_view_unsatisfied_btn:
                toast("unsatisfied:" + currentItem);
                break;
            case R.id.photo_view_satisfied_btn:
                // The flag and the icon change together. The icon is set first, then the flag is
                // flipped at the end of this block.
                if (photoInfoArrayList != null && photoInfoArrayList.size() > currentItem) {
                    PhotoInfo photoInfo = photoInfoArrayList.get(currentItem);
                    if (photoInfo.isChecked()) {
                        photoViewCheckIV.getDrawable().setLevel(1);
                    } else {
                        // Only checking is capped. For example, with selectImageNum 3 and 3 photos
                        // already checked, the toast runs and break leaves the switch, so the flag
                        // and the icon stay unchanged. Unchecking is never blocked.
                        if (getSelectedNum() >= selectImageNum) {
                            toast("最多选择" + selectImageNum + "张！");
                            break;
                        }
                        photoViewCheckIV.getDrawable().setLevel(2);
                    }
                    photoInfo.setChecked(!photoInfo.isChecked());
                }
                break;
            default:
                break;
        }

    }

    /**
     * Counts the checked entries in one pass over the list; a null list counts as 0.
     */
    public int getSelectedNum() {

        int selectNum = 0;
        if (photoInfoArrayList == null) {
            selectNum = 0;
        } else {
            for (PhotoInfo photoInfo : photoInfoArrayList) {
                if (photoInfo.isChecked()) {
                    selectNum++;
                }
            }
        }

        return selectNum;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent  intent=new Intent();
            intent.putExtra("list", photoInfoArrayList);
            setResult(201, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
