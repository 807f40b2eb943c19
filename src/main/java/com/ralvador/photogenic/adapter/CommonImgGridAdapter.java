/*
 * Shows a list of image URL strings as square cells in a three-column grid. Each image is loaded
 * through OSSURL.transferURL, with load_img as its placeholder.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.example.tdrjsdk.info.AdapterHolder;
import com.example.tdrjsdk.util.BaseAdapter;
import com.example.tdrjsdk.util.DensityUtil;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.oss.OSSURL;

public class CommonImgGridAdapter extends BaseAdapter<String> {

	Integer itemWith;
	AbsListView.LayoutParams params;

	public CommonImgGridAdapter(Context context) {
		super(context);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Cell side = (screen width − 24dp in pixels) / 3; on a 1080-pixel screen at density 3
		// that is (1080 − 72) / 3 = 336.
		itemWith = (wm.getDefaultDisplay().getWidth() - DensityUtil
				.dip2px(context, 24)) / 3;
		params = new AbsListView.LayoutParams(itemWith, itemWith);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.adapter_common_img_grid_item;
	}

	@Override
	protected void initView(AdapterHolder holderView, String item, int position) {
		ImageView imageView = holderView.getImageView(R.id.image);
		displayImage(R.drawable.load_img, R.drawable.load_img,
				OSSURL.transferURL(item, "@200w_200h_1e_1c_90q.jpg"), imageView);
		// Applying the shared square params on every bind keeps reused cells at the same size;
		// item is not null-checked before loading.
		holderView.getParentView().setLayoutParams(params);
	}

}
