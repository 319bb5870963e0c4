/*
 * Wraps the process-wide Universal Image Loader singleton. init builds its disk and memory caches
 * and must run before any display or cache call, since those go to the same loader. The option
 * builders differ only in placeholder drawable, rounding or whether placeholders are set at all.
 * Each displayImage overload first turns a bare local path into a file URI via getDisplayHeader,
 * then passes it to the loader with the shared fade-in listener. The cache helpers remove or read
 * entries by that URI key.
 */
package com.braremex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.braremex.adapter.AnimateFirstDisplayListener;
import com.braremex.context.ObandAppLog;
import com.braremex.touchfitapp.R;

import java.io.File;
import java.io.FileInputStream;

public class ObandImageLoader {

	public static final String TAG = "ObandImageLoader";
	/**
	 * 缓存路径的相对地址
	 */
	private static final String IMAGELOADER_PATH = "oband/imageloader";
	
	/**
	 * 50 * 1024 * 1024 = 52,428,800 bytes, which still fits in an int.
	 */
	private static final int MAX_CACHE_SIZE = 50*1024*1024;//默认大小50M
	/**
	 * This constant has the same name as the LruMemoryCache class; in new
	 * LruMemoryCache(LruMemoryCache) Java reads the first as the type and the argument as this
	 * int, 3,145,728 bytes.
	 */
	private static final int LruMemoryCache = 1024*1024*3;//默认LruMemoryCache 为1024*1024*3
	
	/**
	 * http协议头
	 */
	private static final String HTTP = "http://";
	/**
	 * 本地文件协议头
	 */
	private static final String FILE = "file:///"; 
	
	/**
	 * getInstance returns the same singleton that ImageLoader.getInstance() gives elsewhere in
	 * this class, so both reach the same caches.
	 */
	private static final ImageLoader mImageLoader = ImageLoader.getInstance();	 	
	/**
	 * 图片加载的动画效果
	 */
	private static AnimateFirstDisplayListener animateFirstListener;
		
	/**
	 * Only getImageOptions(int) writes this field, and each call replaces it; the other builders
	 * return local objects.
	 */
	private static DisplayImageOptions options;
			
	 /**
     * init ImageLoader
     * 
     * @param context
     */
    public static void init(Context context) {  
    	// The relative IMAGELOADER_PATH is resolved by the library to a folder under a cache
    	// location it picks for this context.
    	File imagePath = StorageUtils.getOwnCacheDirectory(context, IMAGELOADER_PATH); 
    	// Five low-priority threads load images; the default options come from getImageOptions(),
    	// so displayImage(url, view) shows the blank placeholder while loading, on an empty URI
    	// and on failure.
    	ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
		.diskCache(new UnlimitedDiskCache(imagePath)).threadPoolSize(5)
		.threadPriority(Thread.MIN_PRIORITY).denyCacheImageMultipleSizesInMemory() // 防止缓存多套尺寸
		.memoryCache(new LruMemoryCache(LruMemoryCache))
		.defaultDisplayImageOptions(getImageOptions())
		.diskCacheSize(MAX_CACHE_SIZE)
		.build();
    	mImageLoader.init(configuration);
    }
    public static DisplayImageOptions getImageOptions(int degree){
		// RoundedBitmapDisplayer takes degree as the corner radius, so a larger value gives
		// rounder corners.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.blank_w).showImageForEmptyUri(R.drawable.blank_w)
		.showImageOnFail(R.drawable.blank_w).cacheInMemory(true).cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(degree))
		.build();
		return options;
	}
    
    /**
     * Uses the white blank placeholder and, unlike getImageOptions(int), no rounding.
     */
    public static DisplayImageOptions getImageOptionsWidth(){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.blank_w).showImageForEmptyUri(R.drawable.blank_w)
		.showImageOnFail(R.drawable.blank_w).cacheInMemory(true).cacheOnDisk(true)
		.build();
		return options;
	}
    
    public static DisplayImageOptions getImageOptions(){
    	DisplayImageOptions options = new DisplayImageOptions.Builder()
    	  .showImageOnLoading(R.drawable.blank).showImageForEmptyUri(R.drawable.blank)
    	  .showImageOnFail(R.drawable.blank).cacheInMemory(true).cacheOnDisk(true)
    	  .build();
		return options;
    }
    /**
     * No placeholders are set, so the view keeps its current content until the image arrives.
     */
    public static DisplayImageOptions getImageViewPagerOptions(){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		 .cacheInMemory(true).cacheOnDisk(true)
		 .build();
		return options;
	}
    
    public static DisplayImageOptions getUserLogoOptions(){
    	DisplayImageOptions options = new DisplayImageOptions.Builder()
    	  .showImageOnLoading(R.drawable.defaultphotoicon).showImageForEmptyUri(R.drawable.defaultphotoicon)
    	  .showImageOnFail(R.drawable.defaultphotoicon).cacheInMemory(true).cacheOnDisk(true)
    	  .build();
		return options;
    }
	
	/**
	 * 图片加载的动画监听
	 * 
	 * @return
	 */
	public static ImageLoadingListener getAnimateFirstListener() {
		if (animateFirstListener == null) {
			animateFirstListener = new AnimateFirstDisplayListener();
		}
		return animateFirstListener;
	}
	
	/**
     * 移除图片对应的cache
     * 
     * @param key
     */
    public static void removeImageCache(String key)
    {
        if (!TextUtils.isEmpty(key))
        {
        	MemoryCacheUtils.removeFromCache(key, ImageLoader.getInstance().getMemoryCache());
        	DiskCacheUtils.removeFromCache(key, ImageLoader.getInstance().getDiskCache());
        }
    }
    
    /**
     * 从memory cache和disk cache获取图片
     * 
     * @param key
     * @return
     * @throws Exception
     */
    public static Bitmap getBitmapsByKey(String key) throws Exception
    {
        Bitmap mBitmap = null;
        ObandAppLog.i("getBitmapsByKey----->>>" + key);
        
		// The memory cache may hold several bitmaps for one URI; the first one returned is used.
		if (MemoryCacheUtils.findCachedBitmapsForImageUri(key,
				ImageLoader.getInstance().getMemoryCache()) != null
				&& MemoryCacheUtils.findCachedBitmapsForImageUri(key,
						ImageLoader.getInstance().getMemoryCache()).size() > 0)
		{
        	mBitmap = MemoryCacheUtils.findCachedBitmapsForImageUri(key,ImageLoader.getInstance().getMemoryCache()).get(0);
            
            if (mBitmap != null){ 
            	// The cached bitmap object is not returned; its bytes are passed through
            	// BitmapUtil.makeBitmap and that result is returned.
            	byte[] mImageIvBitmaps = BitmapUtil.Bitmap2Bytes(mBitmap);  
            	
				mBitmap = BitmapUtil.makeBitmap(mImageIvBitmaps, 5 * 1024);

				return mBitmap;
            }
        }
        
		// The disk cache is reached when memory has no entry for the key.
		if (mBitmap == null
				&& DiskCacheUtils.findInCache(key, ImageLoader.getInstance()
						.getDiskCache()) != null)
		{
        	File mFile = DiskCacheUtils.findInCache(key,ImageLoader.getInstance().getDiskCache());
        	if (mFile == null)
            {
                return null;
            }
        	
        	FileInputStream mFis = new FileInputStream(mFile);
        	
        	mBitmap = BitmapUtil.makeBitmap(
					ImageUtils.getBytes(mFis), 5 * 1024);

        	return mBitmap;
        } 
        
        // Null means neither cache holds the key.
        return null;
        
    }
    

    
	/**
     * 图片加载的动画效果
     * 
     * @return
     */
    public static ImageLoadingListener getAnimateFadeInListener()
    {
        // Returns the same shared instance as getAnimateFirstListener.
        if (animateFirstListener == null)
        {
            animateFirstListener = new AnimateFirstDisplayListener();
        }
        return animateFirstListener;
    }
	
    
    
    /**
	 * 移除图片对应的cache
	 * 
	 * @param url
	 */
	public static void remove(String url)
	{
		// The URL is normalized the same way as in displayImage, so the key matches the cache
		// entry created when it was shown.
		String key = getDisplayHeader(url);

		DiskCacheUtils.removeFromCache(key, mImageLoader.getDiskCache());
		
		MemoryCacheUtils.removeFromCache(key, mImageLoader.getMemoryCache());

		
	}



	/**
     * 显示图片
     * 
     * @param imageUrl
     * @param imageView
     */
    public static void displayImage(String imageUrl, ImageView imageView)
    {
        String key = getDisplayHeader(imageUrl);
        
        ObandAppLog.i(TAG, (key == null) ? "---null----" : key);

		mImageLoader.displayImage(key, imageView,getAnimateFadeInListener());
    }
    
    /**
     * 显示圆角图片
     * 
     * @param imageUrl
     * @param imageView
     */
    public static void displayImage(String imageUrl,int degree,ImageView imageView)
    {
        String key = getDisplayHeader(imageUrl);
        
        ObandAppLog.i(TAG, (key == null) ? "---null----" : key);

		// Each call builds new rounded options and overwrites the static options field.
		mImageLoader.displayImage(key,imageView,getImageOptions(degree),getAnimateFadeInListener());
    }
    
    /**
     * 显示图片
     * 
     * @param imageUrl
     * @param imageView
     */
     public static void displayImage(String imageUrl,ImageView imageView,DisplayImageOptions options)
     {
         String key = getDisplayHeader(imageUrl);
         ObandAppLog.i(TAG, (key == null) ? "---null----" : key); 
 		 mImageLoader.displayImage(key,imageView,options,getAnimateFadeInListener());
     }
    
    
    
    private static String getDisplayHeader(String url)
	{
		String key = null;

		if (!TextUtils.isEmpty(url)
				&& (!url.startsWith(HTTP) && !url.startsWith("https://") && !url.startsWith(FILE)))
		{
			key = FILE + url; 
		} else
		{
			key = url; 
		}

		return key;

	}
}
