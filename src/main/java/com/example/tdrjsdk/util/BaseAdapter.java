/*
 * A generic list adapter. Subclasses supply a row layout id and fill an AdapterHolder in initView,
 * while this base class owns the backing ArrayList and inflates or reuses row views in getView.
 * When showMore is set, getCount adds one extra row past the list. Before each initView, getView
 * stores the holder's parent view, which setHttpImage needs before it queues a download on the
 * shared ImageLoader, with this adapter supplying placeholders and after-load callbacks. Click
 * wrappers forward a fixed row position to the registered listeners, and notifyDataSetChanged
 * calls its own listener before the framework observers.
 */
package com.example.tdrjsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.tdrjsdk.R;
import com.example.tdrjsdk.info.AdapterHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class BaseAdapter<T> extends android.widget.BaseAdapter implements ImageLoader.IGetImage{

	/**
	 * Fetched lazily in setHttpImage from the ImageLoader singleton, so every adapter shares one
	 * loader.
	 */
	protected ImageLoader bitLoader;
	/**
	 * Touch-down and touch-up x positions. They are adapter fields, so the swipe listeners of all
	 * rows share them.
	 */
	private float x;
	private float ux;
	private boolean moved = false;
	protected OnItemLongClickListener onItemLongClickListener;// 设置listview项目的长点击事件
	protected OnItemClickListener onItemClickListener; // 可指定listview项目点击事件
	protected OnNotifyDateSetChangedListener onNotifyDateSetChangedListener;
	protected int layoutId;
	/**
	 * Makes getCount report one row more than the list holds. getItem returns null for that row,
	 * so initView must accept a null item.
	 */
	protected boolean showMore;
	protected Context context; // 上下文对象
	
	public void setListObj(ArrayList<T> listObj) {
		this.listObj = listObj;
	}

	protected String getString(String str){
		return str==null?"":str;
	}
	
	/**
	 * Empties the current list in place. If a caller's list was installed through setListObj or
	 * addNotify, that caller's list is emptied too.
	 */
	public void clear(){
		listObj.clear();
		notifyDataSetChanged();
	}

	public void toast(String toast) {
		toast(toast, true);
	}
	
	public void toast(String toast, boolean lng) {
		Toast.makeText(context, toast, lng ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
	
	public AdapterClick getViewClick(View view, int position){
		return new AdapterClick(this, view, position, onItemClickListener);
	}

	/**
	 * When the adapter is empty, the given list becomes the backing list itself and later appends
	 * change it. Otherwise its items are appended. With showMore set, getCount is at least 1, so
	 * an empty list still takes the append branch: 0 items plus the extra row gives a count of 1.
	 */
	public void addNotify(ArrayList<T> listObjs){
		if(getCount()==0){
			setListObj(listObjs);
		}else{
			listObj.addAll(listObjs);
		}
		notifyDataSetChanged();
	}
	
	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	public void setShowMore(boolean showMore) {
		this.showMore = showMore;
	}

	public boolean isShowMore() {
		return showMore;
	}

	public int[] getHideViewResId(){
		return null;
	}
	
	public void setOnItemLongClickListener(
			OnItemLongClickListener onItemLongClickListener) {
		this.onItemLongClickListener = onItemLongClickListener;
	}

	public OnItemLongClickListener getOnItemLongClickListener() {
		return onItemLongClickListener;
	}
	
	public void setOnItemClickListener(
			OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}
	
	/**
	 * Needs parentView, which getView sets before calling initView, so this works from inside
	 * initView but throws if no row has been bound yet. The first call on an adapter registers it
	 * as the loader's placeholder and callback source, replacing whichever adapter held that role
	 * on the shared singleton.
	 */
	protected void setHttpImage(String imgUrl, final ImageView img, final int position, final Serializable tag){
		if(parentView==null)
			throw new NullPointerException("Set parentView for this adapter");
		if(bitLoader==null){
			bitLoader = ImageLoader.getInstance(context);
			bitLoader.setGetDefaultImage(this);
		}
		if(bitLoader.getGetDefaultImage() == null){
			bitLoader.setGetDefaultImage(this);
		}
		ImageLoader.ImageLoaderTag param = new ImageLoader.ImageLoaderTag();
		param.imageView = img;
		param.position = position;
		param.url = imgUrl;
		param.tag = tag;
		bitLoader.addTask(param);
	}
	
	/**
	 * Older path using a per-adapter AsyncImageLoader. A null URL clears the tag and shows the
	 * single-argument default image.
	 */
	@Deprecated
	protected void setHttpImg(String imgUrl, final ImageView img, final int position, final Serializable tag) {
		if(imgLoader==null){
			imgLoader = new AsyncImageLoader();
		}
		if (imgUrl == null) {
			img.setTag(null);
			img.setImageResource(getDefaultImg(img.getId()));// 默认图片
		}else{
			// The URL is stored as the view tag so the callback can find the view again. If the
			// view was recycled and retagged with another URL, the lookup fails and the late image
			// is dropped.
			img.setTag(imgUrl);
			Drawable cacheImage = imgLoader.loadDrawable(context,
					imgUrl, new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) img
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								if (imageDrawable == null) {
									imageViewByTag
											.setImageResource(getDefaultImg(imageViewByTag.getId(),position,tag));
								} else {
									imageViewByTag.setImageDrawable(imageDrawable);
								}
							}
						}
					});
			// A null return means the image was not ready yet. The placeholder shows until the
			// callback above replaces it.
			if (cacheImage == null) {
				img.setImageResource(getDefaultImg(img.getId(),position,tag));
			}else{
				img.setImageDrawable(cacheImage);
			}
		}
	}

	@Deprecated
	protected AsyncImageLoader imgLoader;
	@Deprecated
	protected void setHttpImg(String imgUrl, final ImageView img) {
		if(imgLoader==null){
			imgLoader = new AsyncImageLoader();
		}
		if (imgUrl == null) {
			img.setTag(null);
			img.setImageResource(getDefaultImg(img.getId()));// 默认图片
		}else{
			img.setTag(imgUrl);
			Drawable cacheImage = imgLoader.loadDrawable(context,
					imgUrl, new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) img
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								if (imageDrawable == null) {
									imageViewByTag
											.setImageResource(getDefaultImg(imageViewByTag.getId()));
								} else {
									imageViewByTag.setImageDrawable(imageDrawable);
								}
							}
						}
					});
			if (cacheImage == null) {
				img.setImageResource(getDefaultImg(img.getId()));
			}else{
				img.setImageDrawable(cacheImage);
			}
		}
	}
	
	/**
	 * Placeholder hooks for subclasses to override. By default both overloads return the same
	 * drawable.
	 */
	public int getDefaultImg(int id) {
		return R.drawable.translation;
	}
	
	@Override
	public int getDefaultImg(int resId, int position, Serializable tag) {
		return R.drawable.translation;
	}

	/**
	 * Called by ImageLoader after an image or resource has been set on a view. It does nothing
	 * here.
	 */
	@Override
	public void onAfterLoad(ImageLoader.ImageLoaderTag image) {
	}
	
	public void setOnNotifyDateSetChangedListener(
			OnNotifyDateSetChangedListener onNotifyDateSetChangedListener) {
		this.onNotifyDateSetChangedListener = onNotifyDateSetChangedListener;
	}

	/**
	 * The custom listener runs before the framework observers are told to refresh the list.
	 */
	@Override
	public void notifyDataSetChanged() {
		if(onNotifyDateSetChangedListener!=null)
			onNotifyDateSetChangedListener.onNotifyDateSetChanged();
		super.notifyDataSetChanged();
	}

	protected View parentView;//itemview的上层父布局
	public void setParentView(View parentView) {
		this.parentView = parentView;
	}

	public View getParentView() {
		return parentView;
	}

	/**
	 * Starts empty. getCount and getItem treat a null list as empty.
	 */
	private ArrayList<T> listObj = new ArrayList<T>();

	public ArrayList<T> getListObj() {
		return listObj;
	}
	
	public BaseAdapter(Context context) {
		this.context = context;
	}

	protected abstract int getLayoutId();

	protected abstract void initView(AdapterHolder holder, T t, int position);

	protected String getValue(String string, String def_value) {
		return string != null ? string : def_value;
	}

	protected String getValue(String string) {
		return getValue(string, "");
	}

	/**
	 * For example, 5 items with showMore set give 6, and the sixth position maps to a null item.
	 */
	@Override
	public synchronized int getCount() {
		int count = listObj == null ? 0 : listObj.size();
		if(showMore){
			count++;
		}
		return count;
	}

	/**
	 * Positions at or past the list size, including the showMore row, return null.
	 */
	@Override
	public T getItem(int position) {
		return listObj != null && listObj.size() > position ? listObj
				.get(position) : null;
	}

	/**
	 * The id is the item's hashCode, or 0 for a null item, so equal items share an id.
	 */
	@Override
	public long getItemId(int position) {
		T item = getItem(position);
		return item != null ? item.hashCode() : 0;
	}

	/**
	 * Passed to the AdapterHolder constructor when a row is first inflated. It is null by default.
	 */
	protected int[] getViewIds() {
		return null;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView!=null && convertView.getTag() instanceof Boolean){//标记为Boolean的视图不复用，重新创建
			convertView = null;
		}
		AdapterHolder holder;
		if(convertView == null){
			// Inflated without a parent, so the layout's root layout parameters are not applied.
			convertView = LayoutInflater.from(context).inflate(getLayoutId(),
					null);
			int[] ids = getViewIds();
			holder = new AdapterHolder(convertView, ids);
			convertView.setTag(holder);
		}
		// For a reused row, this is the holder stored when that row was first inflated.
		holder = (AdapterHolder) convertView.getTag();
		// Updated on every bind, so parentView always belongs to the row being bound right now.
		setParentView(holder.getParentView());
		initView(holder, getItem(position), position);
		
		// When subclasses name views to hide, each bound row gets a swipe listener that is
		// replaced on every bind. For example, down at x=100 and up at x=150 is a 50 px swipe
		// right, which hides the views. Up at x=60 is a 40 px swipe left, which shows them. Moves
		// within 20 px fall through and return false.
		int[] hideIds = getHideViewResId();
		if(hideIds!=null&&hideIds.length!=0){
			convertView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					AdapterHolder holder = (AdapterHolder) v.getTag();
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						System.out.println("move delete:down + "+event.getX());
						x = event.getX();
						// Consuming the down event is what lets this listener receive the later
						// move and up events.
						return true;
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						System.out.println("move delete:up + "+event.getX());
						ux = event.getX();
						if(ux-x>20){
							holder.setVisibility(getHideViewResId(), View.GONE);
							return true;
						}
						if(x-ux>20){
							holder.setVisibility(getHideViewResId(), View.VISIBLE);
							return true;
						}
						
					}else if(event.getAction() == MotionEvent.ACTION_MOVE){
						System.out.println("move delete:move + "+event.getX());
						moved = true;
						return true;
					}
					return false;
				}
			});
		}
		return convertView;
	}

	/**
	 * Captures the position when it is created, so a new instance is needed each time a row is
	 * bound. It passes both the row view and the clicked child to the listener.
	 */
	public static class AdapterClick implements View.OnClickListener {

		private BaseAdapter<? extends Object> adapter;
		private OnItemClickListener onItemClickListener;
		private int position;
		private View itemView;

		public AdapterClick(BaseAdapter<? extends Object> adapter, View itemView,
				int position, OnItemClickListener onItemClickListener) {
			this.adapter = adapter;
			this.position = position;
			this.onItemClickListener = onItemClickListener;
			this.itemView = itemView;
		}

		@Override
		public void onClick(View v) {
			if (onItemClickListener != null)
				onItemClickListener.onItemClick(adapter, itemView, v, position);
		}
	}

	/**
	 * Returns false when no listener is set, so the long press is not consumed.
	 */
	public static class AdapterLongClick implements View.OnLongClickListener {

		private BaseAdapter<? extends Object> adapter;
		private OnItemLongClickListener onItemLongClickListener;
		private int position;
		private View itemView;

		public AdapterLongClick(BaseAdapter<? extends Object> adapter, View itemView,
				int position, OnItemLongClickListener onItemLongClickListener) {
			this.adapter = adapter;
			this.position = position;
			this.onItemLongClickListener = onItemLongClickListener;
			this.itemView = itemView;
		}

		@Override
		public boolean onLongClick(View v) {
			return onItemLongClickListener != null ? onItemLongClickListener
					.onItemLongClick(adapter, itemView, v, position) : false;
		}
	}

	public interface OnNotifyDateSetChangedListener{
		void onNotifyDateSetChanged();
	}
	
	public interface OnItemClickListener {
		public void onItemClick(BaseAdapter<? extends Object> adapter, View itemView, View v, int position);
	}

	public interface OnItemLongClickListener {
		public boolean onItemLongClick(BaseAdapter<? extends Object> adapter, View itemView, View v, int position);
	}
	
	/**
	 * Uses the Universal Image Loader singleton, which needs its global configuration set before
	 * use. The given resources show while loading and on failure, and results are cached in memory
	 * and on disk with power-of-two downsampling.
	 */
	public void displayImage(int resId, int errorResId, String uri, ImageView mImageView){
		DisplayImageOptions options;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(resId)
				.showImageOnFail(errorResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ALPHA_8)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();

		com.nostra13.universalimageloader.core.ImageLoader.getInstance()
				.displayImage(uri, mImageView, options);
	}
}
