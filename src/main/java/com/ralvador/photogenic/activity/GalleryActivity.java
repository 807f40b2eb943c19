/*
 * Full-screen pager over the ImageInfo list passed in the intent. It shows an "n/total" counter
 * and a share button that opens TmplChooseActvity with a transformed URL of the current image.
 * More images are loaded on demand through a GalleryLoadListener chosen by class name.
 * onPageScrolled calls loadMoreImage when paging reaches the last image. loadFlag blocks further
 * loads until onAfterHttpRequest gets the response, which appends images and updates the counter.
 */
package com.ralvador.photogenic.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.example.tdrjsdk.activity.BaseActivity;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.adapter.GalleryPagerViewAdapter;
import com.ralvador.photogenic.factory.GalleryLoadListenerFactory;
import com.ralvador.photogenic.info.ImageInfo;
import com.ralvador.photogenic.listener.GalleryLoadListener;
import com.ralvador.photogenic.oss.OSSURL;

import java.util.ArrayList;
import java.util.List;

/*** 
 * Description：大图查看界面(手势放大，缩小)
 */
public class GalleryActivity extends BaseActivity {
	private ViewPager mViewPager;
	ArrayList<ImageInfo> imageInfoList;
	Integer currentItem;
	TextView photoViewPageInfo;
	GalleryLoadListener galleryLoadListener;
	Integer totalNum;
	static final Integer HTTP_REQ_LOAD_CODE = 100;

	/** 避免重复加载 */
	boolean loadFlag = true;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.photo_view_share_btn:
			// With an empty list, the share button does nothing.
			if (imageInfoList.isEmpty())
				break;
			Intent intent = new Intent(this, TmplChooseActvity.class);
			// The current image URL passes through OSSURL.transferURL with a fixed suffix and is
			// sent as extra "userPic".
			intent.putExtra("userPic", OSSURL.transferURL(
					imageInfoList.get(currentItem).getImgUrl(),
					"@600w_600h_90q.jpg#watermark=1&&object=U2h1aVlpbi9zaHVpeWluLnBuZ0A1cF8xMGJfMGQ&t=93&p=7&x=10&y=0"));
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	public int setContentViewId() {
		return R.layout.activity_gallery;
	}

	@Override
	public void initViews() {
		Intent intent = getIntent();
		imageInfoList = (ArrayList<ImageInfo>) intent
				.getSerializableExtra("list");
		// A missing "list" extra becomes an empty list, so the size and isEmpty calls below still
		// work.
		if (imageInfoList == null)
			imageInfoList = new ArrayList<ImageInfo>();
		currentItem = intent.getIntExtra("currentItem", 0);
		totalNum = imageInfoList.size();
		String galleryLoadListenerClassName = intent
				.getStringExtra("className");
		// The factory picks the listener from the "className" extra; when it yields null, no
		// further loading happens.
		galleryLoadListener = GalleryLoadListenerFactory.getInstance(
				galleryLoadListenerClassName, this);

		mViewPager = (ViewPager) findViewById(R.id.photo_view_pager);
		photoViewPageInfo = (TextView) findViewById(R.id.photo_view_page_info);
		// The counter is 1-based: currentItem 0 of 5 images shows "1/5".
		photoViewPageInfo.setText((currentItem + 1) + "/" + totalNum);
		mViewPager.setAdapter(new GalleryPagerViewAdapter(this, imageInfoList));
		mViewPager.setCurrentItem(currentItem);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				photoViewPageInfo.setText((currentItem + 1) + "/" + totalNum);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (galleryLoadListener != null && loadFlag)
					loadMoreImage(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	public synchronized void loadMoreImage(int position) {
		// A load starts when position is the last index. Example: with 5 images and position 4, 5
		// <= 5 is true. Clearing loadFlag stops repeated scroll callbacks from starting more
		// loads.
		if (imageInfoList.size() <= position + 1)// 执行加载事件
		{
			loadFlag = false;
			galleryLoadListener.loadMoreData(position, HTTP_REQ_LOAD_CODE);
		}
	}

	@Override
	public void onAfterHttpRequest(int requestCode, Object result) {
		super.onAfterHttpRequest(requestCode, result);

		if (requestCode == HTTP_REQ_LOAD_CODE) {
			// The flag is restored on every response, including a failed or empty one, so
			// scrolling can retry.
			loadFlag = true;
			if (result != null) {
				List<ImageInfo> loadList = galleryLoadListener
						.resolveData(result);
				if (loadList == null || loadList.size() == 0)
					toast("已经是最后一张啦");
				else {
					// After appending, the adapter is notified and totalNum is recomputed so the
					// counter reflects the larger list.
					imageInfoList.addAll(loadList);
					mViewPager.getAdapter().notifyDataSetChanged();
					totalNum = imageInfoList.size();
					photoViewPageInfo.setText((currentItem + 1) + "/"
							+ totalNum);
				}
			} else
				toast("网络不给力呢");
		}
	}

}
