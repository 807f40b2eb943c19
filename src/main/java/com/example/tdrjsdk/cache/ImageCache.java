/*
 * Holds one lazily created LruCache of bitmaps, sized at an eighth of the heap limit and measured
 * in kilobytes.
 */
package com.example.tdrjsdk.cache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

@SuppressLint("NewApi")
public class ImageCache {
	static ImageCache imageCache;
	LruCache<String, Bitmap> mMemorycache;

	public static ImageCache getInstance() {
		if (imageCache == null) {
			imageCache = new ImageCache();
		}
		return imageCache;
	}

	public LruCache<String, Bitmap> getLruCache() {
		if (mMemorycache == null) {
			init();
		}
		return mMemorycache;
	}

	public void init() {
		// Example: a 256 MB heap limit gives 262144 KB and a cache of 32768 KB; sizeOf also
		// reports KB, so the units match.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// kb 每1/8
		int cacheSize = maxMemory / 8;
		mMemorycache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
	}
}
