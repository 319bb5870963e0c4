package com.braremex.cacheutils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of the pictures the CacheImageDownloader has loaded, keyed by their url. It holds
 * up to an eighth of the app's memory.
 */
public class CacheImageCache {

	private static final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	/** The cached picture, or null. */
	public static Bitmap getBitmapFromCache(String key) {
		if (key == null) {
			return null;
		}
		return mMemoryCache.get(key);
	}

	public static void addBitmapToCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}
}
