/*
 * Puts a picture from a url into an ImageView. display checks the shared memory cache on the
 * calling thread. On a miss it shows the loading image, tags the view with the url and starts a
 * thread. That thread holds a per-file lock, downloads the url to the SD card through
 * CacheFileUtil, decodes the file at the set size and type, and caches the result. The outcome is
 * posted back to the view only if the tag still holds that url. The thread reads width, height,
 * type and the placeholder ids when it runs, so the setters should be called before display.
 */
package com.braremex.cacheutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows a picture from a url in an ImageView: from the memory cache, else downloaded in a
 * background thread (and then cached).
 */
public class CacheImageDownloader {

	private Context mContext;
	private int width;
	private int height;
	/** CacheFileUtil.ORIGINALIMG, CUTIMG or SCALEIMG */
	private int type = CacheFileUtil.SCALEIMG;
	private int loadingImage;
	private int errorImage;
	private int noImage;
	/**
	 * Maps each download file name to its lock object and is shared by every instance, so two
	 * views asking for one url at the same time run only one download.
	 */
	private static final Map<String, Object> sLocks = new HashMap<String, Object>();

	/**
	 * The lookup and insert happen inside the map's own lock, so two threads asking for the same
	 * key always get the same object.
	 */
	private static Object lockFor(String key) {
		synchronized (sLocks) {
			Object lock = sLocks.get(key);
			if (lock == null) {
				lock = new Object();
				sLocks.put(key, lock);
			}
			return lock;
		}
	}

	public CacheImageDownloader(Context context) {
		this.mContext = context;
	}

	public void display(final ImageView imageView, final String url) {
		if (CacheStrUtil.isEmpty(url)) {
			// Zero means no resource was set, and the view is then left as it is.
			if (noImage != 0) {
				imageView.setImageResource(noImage);
			}
			return;
		}
		Bitmap cached = CacheImageCache.getBitmapFromCache(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		}
		// the view shows the last url asked for, whatever finishes first
		imageView.setTag(url);
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				// The file name comes from the url's hash, so a given url always maps to the same
				// file and the same lock.
				String fileName = Math.abs(url.hashCode()) + ".img";
				synchronized (lockFor(fileName)) {
					// Checked again under the lock: a thread that waited here finds the picture
					// the earlier thread cached and skips the download.
					bitmap = CacheImageCache.getBitmapFromCache(url);
					if (bitmap == null) {
						String path = CacheFileUtil.downFileToSD(url, fileName);
						if (path != null) {
							bitmap = CacheFileUtil.getBitmapFromSD(new File(path), type, width, height);
							// A null bitmap, from a file that does not decode, is not stored,
							// because addBitmapToCache ignores null.
							CacheImageCache.addBitmapToCache(url, bitmap);
						}
					}
				}
				final Bitmap result = bitmap;
				imageView.post(new Runnable() {
					@Override
					public void run() {
						// The result is dropped if display has since been called on this view with
						// another url.
						if (!url.equals(imageView.getTag())) {
							return;
						}
						if (result != null) {
							imageView.setImageBitmap(result);
						} else if (errorImage != 0) {
							imageView.setImageResource(errorImage);
						}
					}
				});
			}
		}.start();
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLoadingImage(int loadingImage) {
		this.loadingImage = loadingImage;
	}

	public void setErrorImage(int errorImage) {
		this.errorImage = errorImage;
	}

	public void setNoImage(int noImage) {
		this.noImage = noImage;
	}
}
