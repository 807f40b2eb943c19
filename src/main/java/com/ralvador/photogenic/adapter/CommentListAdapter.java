/*
 * Binds CommentInfo into adapter_comment_item rows: author name and avatar, score followed by "分",
 * text, portrait type and shooting place. A nested grid shows the comment's pictures.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;

import com.example.tdrjsdk.info.AdapterHolder;
import com.example.tdrjsdk.util.BaseAdapter;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.CommentInfo;
import com.ralvador.photogenic.oss.OSSURL;
import com.ralvador.photogenic.view.MyGridView;

public class CommentListAdapter extends BaseAdapter<CommentInfo> {

	public CommentListAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.adapter_comment_item;
	}

	@Override
	protected void initView(AdapterHolder holderView, CommentInfo item,int position) {
		if(item!=null){
			
			holderView.setText(R.id.comment_customer_name, item.getUserName());
			// The avatar URL goes through OSSURL.transferURL with a processing suffix, and the
			// touxiang drawable is passed for both placeholder arguments.
			displayImage(R.drawable.touxiang, R.drawable.touxiang, OSSURL.transferURL(item.getUserAvatar(), "@100w_100h_1e_1c_90q.jpg"), holderView.getImageView(R.id.comment_customer_avatar));
			holderView.setText(R.id.comment_score, item.getScore() + "分");
			holderView.setText(R.id.comment_content_textview, item.getContent());
			holderView.setText(R.id.comment_portrait_type, item.getPortraitType());
			holderView.setText(R.id.comment_shoot_place, item.getShootingPalceName());
			
			MyGridView gridView = (MyGridView) holderView.getView(R.id.comment_image_gridview);
			// A new ImageGridAdapter is built on every bind, taking its context from the row view,
			// so a reused row never shows the previous comment's pictures.
			ImageGridAdapter adapter= new ImageGridAdapter(holderView.getParentView().getContext());
			adapter.setListObj(item.getPicList());
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

}
