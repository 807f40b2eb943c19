/*
 * Drives a four-column grid of comment images whose cells are sized square from the screen width.
 * Entries whose isAdd() is true show their remote image with a delete button, and the rest show a
 * fixed background. Deleting edits the adapter's own list and then refreshes the grid.
 */
package com.ralvador.photogenic.adapter;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;

import com.example.tdrjsdk.info.AdapterHolder;
import com.example.tdrjsdk.util.BaseAdapter;
import com.ralvador.photogenic.R;
import com.ralvador.photogenic.info.CommentImageInfo;
import com.ralvador.photogenic.oss.OSSURL;

import java.util.ArrayList;

public class CommentImageGridViewAdapter extends BaseAdapter<CommentImageInfo> implements View.OnClickListener{
	Integer itemWith;
	AbsListView.LayoutParams params;
	public CommentImageGridViewAdapter(Context context) {
		super(context);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Cell side in pixels is (screen width − 30) / 4, so a 1080-pixel screen gives 262; one
		// params object is reused for every cell.
		itemWith = (wm.getDefaultDisplay().getWidth()-30)/4;
		params = new AbsListView.LayoutParams(itemWith,itemWith);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.adapter_comment_image_gridview_item;
	}

	@Override
	protected void initView(AdapterHolder holderView, CommentImageInfo item,int position) {
		if(item!=null){
			if(item.isAdd()){
				displayImage(R.drawable.comment_image_bg, 
						R.drawable.comment_image_bg, 
						OSSURL.transferURL(
						item.getImageUrl(),
						"@100w_100h_1e_1c_90q.jpg"),
						holderView.getImageView(R.id.comment_image_add_view));
				View delBtn = holderView.getView(R.id.comment_image_del_btn);
				delBtn.setVisibility(View.VISIBLE);
				// The click handler reads the index back from this tag, so the tag is rewritten on
				// every bind of a reused view.
				delBtn.setTag(position);
				delBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Integer tag = (Integer) v.getTag();
						v.setVisibility(View.GONE);
						ArrayList<CommentImageInfo> list = getListObj();
						// The size check ignores a tag that now points past the end of the list.
						if(list!=null&&list.size()>tag){
							list.remove(list.get(tag.intValue()));
							// After the removal, when the list is empty or its last entry still
							// has isAdd() true, a new CommentImageInfo is appended before the grid
							// redraws.
							if(list.size()==0||list.get(list.size()-1).isAdd()){
								list.add(new CommentImageInfo());
							}
							notifyDataSetChanged();
						}
					}
				});
			}else{
				holderView.getImageView(R.id.comment_image_add_view).setImageResource(R.drawable.comment_image_bg);
				holderView.getView(R.id.comment_image_del_btn).setVisibility(View.GONE);
			}
			holderView.getParentView().setLayoutParams(params);
		}
	}

	@Override
	public void onClick(View v) {
		
	}
}
