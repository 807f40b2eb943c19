/*
 * Binds data to the child views of one parent view, caching each child by resource id in viewMap
 * so later lookups skip findViewById. Every setter goes through getView, which fills that cache on
 * first use and throws if the id is absent, so parentView must be set before any call. Images load
 * either through an ImageLoader task queue or through an AsyncImageLoader whose callback finds its
 * target by url tag under parentView. An arbitrary object and the view last chosen by
 * putSelectedView are kept for the caller.
 */
package com.example.tdrjsdk.info;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.tdrjsdk.util.AsyncImageLoader;
import com.example.tdrjsdk.util.BaseAdapter;
import com.example.tdrjsdk.util.ImageLoader;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AdapterHolder implements Serializable{
	private static final long serialVersionUID = -2723613654867175053L;
	/**
	 * Set only by putSelectedView; null until that is first called.
	 */
	private View lastSelectedView;
	private View parentView;
	/**
	 * Child views keyed by resource id; emptied by reset and by the varargs constructor.
	 */
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();

	private Object object;
	protected ImageLoader bitLoader;
	protected AsyncImageLoader imgLoader;
	/**
	 * Fails fast on a null parentView because its context is needed for the loader. The loader
	 * reference is fetched once per holder, and the default-image provider is only installed when
	 * the loader has none, so an existing provider is kept. Each call queues one tag carrying
	 * view, position, url and caller tag.
	 */
	public void setHttpImage(ImageLoader.IGetImage getDefaultImage,String url,ImageView imgView,int position,Serializable tag){
		if(parentView == null){
			throw new NullPointerException("Set parentView for this adapter");
		}
		if(bitLoader == null){
			bitLoader = ImageLoader.getInstance(parentView.getContext());
			bitLoader.setGetDefaultImage(getDefaultImage);
		}
		if(bitLoader.getGetDefaultImage()==null){
			bitLoader.setGetDefaultImage(getDefaultImage);
		}
		ImageLoader.ImageLoaderTag imageTag= new ImageLoader.ImageLoaderTag();
		imageTag.imageView = imgView;
		imageTag.position = position;
		imageTag.url = url;
		imageTag.tag = tag;
		bitLoader.addTask(imageTag);
	}
	// 设置Adapter
		public void setAdapter(int id,BaseAdapter adapter){
			AdapterView adapterView = getView(id);
			adapter.setParentView(adapterView);
			adapterView.setAdapter(adapter);
		}
		public void setHttpImg(Context context,int id,String url,int defRes){
			ImageView imgView = getView(id);
			setHttpImg(context,url, imgView, defRes);
		}
		public void setHttpSwitcher(final Context context,String url,final ImageSwitcher imgView, final int defResId){
			
		}
		/**
		 * A null url shows defResId at once and starts no load; it also clears the view's url tag so a
		 * late image for an earlier url is dropped.
		 */
		public void setHttpImg(final Context context,String url,final ImageView imgView, final int defResId){
			if(imgLoader==null){
				imgLoader = new AsyncImageLoader();
			}
			if(url==null){
				imgView.setTag(null);
				imgView.setImageResource(defResId);
			}else{
				imgView.setTag(url);
				// The callback can fire after this view was rebound to another url; looking the
				// view up by imageUrl under parentView then finds nothing, so the stale image is
				// not shown. A null drawable falls back to defResId.
				Drawable cacheImage = imgLoader.loadDrawable(context,url, new AsyncImageLoader.ImageCallback() {
	                public void imageLoaded(Drawable imageDrawable, String imageUrl) {  
	                    ImageView imageViewByTag = (ImageView) parentView.findViewWithTag(imageUrl);  
	                    if (imageViewByTag != null) {  
	                    	if(imageDrawable==null){
	                    		imageViewByTag.setImageResource(defResId);
	                    	}else{
	                    		imageViewByTag.setImageDrawable(imageDrawable);
	                    	}
	                    }  
	                }
	            });
				// A null return shows defResId now; the callback may replace it later.
				if (cacheImage == null) {
					imgView.setImageResource(defResId);
				} else {
					imgView.setImageDrawable(cacheImage);
				}
			}
		}
		// 设置Text
		public void setText(int id, String msg) {
			TextView tx = getView(id);
			tx.setText(msg);
		}
		// 设置图片资源
		public void setImageDrawable(int iconId, Drawable msg) {
			ImageView icon = getView(iconId);
			icon.setImageDrawable(msg);
		}
		public void setBackgroundResource(int id, int color) {
			View view = getView(id);
			view.setBackgroundResource(color);
		}
		public void setBackgroundDrawable(int id, Drawable color) {
			View view = getView(id);
			view.setBackgroundDrawable(color);
		}
		public void setBackgroundColor(int id, int color) {
			View view = getView(id);
			view.setBackgroundColor(color);
		}
		// 设置View点击事件
		public void setViewClick(int id, View.OnClickListener listener) {
			View view = getView(id);
			view.setClickable(true);
			view.setOnClickListener(listener);
		}
		// 设置图片资源
		public void setImageRes(int iconId, int msg) {
			ImageView icon = getView(iconId);
			icon.setImageResource(msg);
		}
		public View getParentView() {
			return parentView;
		}
		public void setParentView(View parentView) {
			this.parentView = parentView;
		}

		/**
		 * Only empties the cache; parentView stays, so views are looked up again under it.
		 */
		public void reset() {
			viewMap.clear();
		}
	
		// 放置View的对应id
		public void putSelectedView(int id) throws IllegalArgumentException {
			if (viewMap.containsKey(id) == false) {
				View view = parentView.findViewById(id);
				if (view == null) {
					throw new IllegalArgumentException("can find view with id equal " + id);
				}
				viewMap.put(id, view);
			}
			for (Map.Entry<Integer, View> entry : viewMap.entrySet()) {
				if (entry.getKey() == id) {
					entry.getValue().setSelected(true);
				} else {
					entry.getValue().setSelected(false);
				}
			}
			lastSelectedView = viewMap.get(id);
		}

		// 放置View的对应id
		public void putView(int id) throws IllegalArgumentException {
			if (viewMap.containsKey(id) == false) {
				View view = parentView.findViewById(id);
				if (view == null) {
					throw new IllegalArgumentException("can find view with id equal R.id."+parentView.getContext().getResources().getResourceName(id));
				}
				viewMap.put(id, view);
			}
		}

		// 设置Size
		@SuppressWarnings("deprecation")
		public void setTextSize(int id, int dpRes) {
			TextView view = getView(id);
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimension(dpRes));
		}

		public ImageView getImageView(int id) {
			return getView(id);
		}

		public String getValue(int id) {
			TextView title = getView(id);
			// Trimmed, so text of only spaces reads as empty.
			return title.getText().toString().trim();
		}

		public TextView getTextView(int id) {
			return getView(id);
		}

		@SuppressWarnings("unchecked")
		public <T extends BaseAdapter> T getAdapter(int id) {
			AdapterView view = (AdapterView)getView(id);
			return (T) view.getAdapter();
		}

		@SuppressWarnings("unchecked")
		public <T extends View> T getView(int viewResId) {
			T view = (T) viewMap.get(viewResId);
			if (view == null) {
				view = (T) parentView.findViewById(viewResId);
				if (view == null) {
					throw new NullPointerException("Can't find its child with id equals R.id."+parentView.getContext().getResources().getResourceName(viewResId));
				}
				viewMap.put(viewResId, view);
			}
			return view;
		}
	
	public AdapterHolder(View view) {
		this.parentView=view;
	}
	/**
	 * Looks up each listed id at once through putView, so a missing id fails here rather than on
	 * first use.
	 */
	public AdapterHolder(View view,int... viewResIds) {
		this.parentView=view;
		if (viewMap == null) {
			viewMap = new HashMap<Integer, View>();
		}
		viewMap.clear();
		if (viewResIds == null || viewResIds.length == 0) {
			return;
		}

		for (int i = 0; i < viewResIds.length; i++) {
			putView(viewResIds[i]);
		}

	}
	public void setObject(Object object) {
		this.object = object;
	}
	/**
	 * Disabling also clears focusability, but enabling does not restore it; setFocusable does
	 * that.
	 */
	public void setEnable(int id, boolean enable) {
		View togBtn = getView(id);
		togBtn.setEnabled(enable);
		if (enable == false) {
			togBtn.setFocusable(false);
		}
	}
	public void setFocusable(int id, boolean enable) {
		View togBtn = getView(id);
		togBtn.setFocusable(enable);
	}

	public void setVisibility(int id, int visibility) {
		View togBtn = getView(id);
		togBtn.setVisibility(visibility);
	}

	public void setOnItemClickListener(int id, AdapterView.OnItemClickListener onItemClick) {
		AdapterView<?> view =(AdapterView<?>) getView(id);
		view.setOnItemClickListener(onItemClick);
	}

	public void setSelected(int id, boolean selected) {
		View view = getView(id);
		view.setSelected(selected);
	}

	/**
	 * selectedId may also appear in nomalIds and is skipped there. Example: setSelected(A, A, B,
	 * C) selects A and unselects B and C.
	 */
	public void setSelected(int selectedId, int... nomalIds) {
		getView(selectedId).setSelected(true);
		if (nomalIds == null || nomalIds.length <= 0) {
			return;
		}
		for (int i = 0; i < nomalIds.length; i++) {
			if (selectedId != nomalIds[i]) {
				getView(nomalIds[i]).setSelected(false);
			}
		}

	}

	public View getLastSelectedView() {
		return lastSelectedView;
	}


	
	/**
	 * Unchecked cast to whatever type the caller assigns it to.
	 */
	public <T> T getObject() {
		return (T) object;
	}
	
	public void setTextCenterLine(int id) {
		TextView view = getView(id);
		TextPaint paint = view.getPaint();
		// Only the line flags change, so this drops an underline set earlier, and
		// setTextUnderLine drops the strike-through.
		paint.setFlags(paint.getFlags() & ~Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
	}
	
	public void setTextUnderLine(int id) {
		TextView view = getView(id);
		TextPaint paint = view.getPaint();
		paint.setFlags(paint.getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG);
	}
	/**
	 * Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on text
	 * it cannot parse.
	 */
	public void setTextColor(int id, String color) {
		TextView view = getView(id);
		view.setTextColor(Color.parseColor(color));
	}

	public void setTextColor(int id, int color) {
		TextView view = getView(id);
		view.setTextColor(color);
	}
	
	public boolean requestFocus(int id) {
		View view = getView(id);
		return view.requestFocus();
	}

	public void setVisibility(int[] ids, int visibity) {
		if (ids != null && ids.length > 0) {
			for (int i = 0; i < ids.length; i++) {
				View togBtn = getView(ids[i]);
				togBtn.setVisibility(visibity);
			}
		}
	}
	// 在VISIBLE和GONE之间切换
	public void reverseVisibility(int[] ids) {
		if (ids != null && ids.length > 0) {
			for (int i = 0; i < ids.length; i++) {
				View togBtn = getView(ids[i]);
				// Relies on VISIBLE being 0 and GONE being 8: 8-0 gives GONE and 8-8 gives
				// VISIBLE. An INVISIBLE view (4) gives 8-4=4, so it stays INVISIBLE.
				togBtn.setVisibility(View.GONE - togBtn.getVisibility());
			}
		}
	}
	public int getVisibility(int id) {
		View view = getView(id);
		return view.getVisibility();
	}
	public void reverseVisibility(int id) {
		View togBtn = getView(id);
		togBtn.setVisibility(View.GONE - togBtn.getVisibility());
	}
	
	public void setProgressMax(int id,int max){
		ProgressBar progresBar= getView(id);
		progresBar.setMax(max);
	}
	public void setProgressProgress(int id,int progress){
		ProgressBar progresBar= getView(id);
		progresBar.setProgress(progress);
	}
}
