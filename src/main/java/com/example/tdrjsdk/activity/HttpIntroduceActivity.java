/*
 * Shows a paged introduction: initViews makes one center-cropped ImageView per URL from
 * setIntroduceUrls(), loads each image through httpUtil's Volley image request, and pages the
 * views in a ViewPager. Tapping a page moves to the next one, and tapping the last page calls
 * goNext().
 */
package com.example.tdrjsdk.activity;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.tdrjsdk.R;
import com.example.tdrjsdk.util.HttpUtil;

import java.util.ArrayList;

public abstract class HttpIntroduceActivity extends BaseActivity{
      ViewPager viewPager;
      ArrayList<View> list;
      viewPagerAdapter adapter;
      @Override
	public int setContentViewId() {
		return R.layout.activity_introduce;
	}

      public abstract String[] setIntroduceUrls();
      public abstract void goNext();
      @Override
	public void initViews() {
    	  viewPager = (ViewPager) findViewById(R.id.introduce_view_pager);
    	  adapter = new viewPagerAdapter();
    	  list = new ArrayList<View>();
    	  // setIntroduceUrls() is called on every pass and again for each index, so it should
    	  // return the same array each time. The ImageView is final so the image callback can set
    	  // the bitmap on it once loading finishes.
    	  for (int i = 0; i < setIntroduceUrls().length; i++) {
    		  final ImageView imageview = new ImageView(HttpIntroduceActivity.this);
    		  imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
    		  list.add(imageview);
    		  httpUtil.RequestVolleyImage(this, httpUtil.VOLLEY_REQUEST_IMAGE_REQUEST, setIntroduceUrls()[i], null, new HttpUtil.onLoadImageListener() {
					
					@Override
					public void onGetImage(Bitmap response) {
						imageview.setImageBitmap(response);
					}
				});
		}
    	  viewPager.setAdapter(adapter);
	}
      
      
      /**
       * The pages are the prebuilt views in list, so instantiateItem adds the same view object it
       * returns, and isViewFromObject compares by identity.
       */
      public class viewPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The listener is set each time the page is instantiated and captures its position:
			// with 3 URLs, tapping page 0 or 1 advances, and tapping page 2 calls goNext().
			list.get(position).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (position < list.size()-1) {
						viewPager.setCurrentItem(position+1);
					}else {
						goNext();
					}
					
				}
			});
			container.addView(list.get(position));
			return list.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(list.get(position));
		}
    }
}
