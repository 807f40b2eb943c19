/*
 * Wraps a parent view and offers setters that find a child by id and change its text, image,
 * background, progress, visibility or click handler. Every setter goes through getView, which runs
 * findViewById once per id and caches the result, so later calls skip the tree search. The two
 * image methods pass network image loading to HttpUtil, which is fetched on first use and then
 * kept.
 */
package com.example.tdrjsdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
* 对adapter的便捷操作
*/
public class AdapterHolder {
	/**
	 * Maps view id to the child found under parentView; entries are never removed for the life of
	 * the holder.
	 */
	private Map<Integer, View> viewMap = new HashMap<>();
	private View parentView;
	HttpUtil httpUtil;
	public AdapterHolder(View parentView) {
		this.parentView = parentView;
	}
	
	public void setText(int id,String text){
		TextView textView = getView(id);
		textView.setText(text);
	}
	
	@SuppressWarnings("deprecation")
	public void setImageDrawable(int id,Drawable drawable){
		ImageView imageView = getView(id);
		imageView.setImageDrawable(drawable);
	}
	public void setBackgroundResource(int id,int drawable){
		View view = getView(id);
		view.setBackgroundResource(drawable);
	}
	
	public void setImageResource(int id,int drawable){
		ImageView imageView = getView(id);
		imageView.setImageResource(drawable);
	}
	
	public void setProgressProgress(int id, int current) {
		ProgressBar progress = getView(id);
		progress.setProgress(current);
	}
	public void setProgressMax(int id, int max) {
		ProgressBar progress = getView(id);
		progress.setMax(max);
	}
	public void setVisibility(int id,int type){
		View view = getView(id);
		view.setVisibility(type);
	}
	public void setViewClick(int id,android.view.View.OnClickListener onClick){
		View view = getView(id);
		// Marks the view clickable before attaching the listener.
		view.setClickable(true);
		view.setOnClickListener(onClick);
	}
	public View getParentView() {
		return parentView;
	}

	/**
	 * 按id查找子view并缓存，找不到时抛出异常
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = viewMap.get(viewId);
		if (view == null) {
			view = parentView.findViewById(viewId);
			if (view == null) {
				// A wrong id fails here with the id in the message, not as a null dereference
				// inside a setter.
				throw new NullPointerException("can not find id:" + viewId);
			}
			viewMap.put(viewId, view);
		}
		// The cast is unchecked: asking for a type the view is not throws ClassCastException at
		// the caller's assignment.
		return (T) view;
	}
	
	public void httpImageRequest(Context context,int imgType,String url,View targetView) {
		if(httpUtil==null)
		httpUtil=HttpUtil.getInstance(context);
		httpUtil.RequestVolleyImage(context,imgType, url, targetView, null);
	}
	public void setHttpImage(Context context,ImageView view,String ImagePath) {
		if(httpUtil==null)
			httpUtil=HttpUtil.getInstance(context);
		httpUtil.setHttpImage(view, ImagePath);
	}
}
