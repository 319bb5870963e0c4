package com.braremex.cacheutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.braremex.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads files to the SD card and reads pictures from it.
 */
public class CacheFileUtil {

	/** Picture as it is. */
	public static final int ORIGINALIMG = 0;
	/** Picture scaled to fill width x height and cut to it (centre). */
	public static final int CUTIMG = 1;
	/** Picture scaled to fit in width x height. */
	public static final int SCALEIMG = 2;

	/** Folder (on the SD card) of downloaded files. */
	private static final String DOWNLOAD_DIR = "oband/download";

	/**
	 * Downloads url to the file fileName in the download folder.
	 * 
	 * @return the file's path, null if the download failed
	 */
	public static String downFileToSD(String url, String fileName) {
		File file = FileUtils.createFile(DOWNLOAD_DIR, fileName);
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.flush();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return null;
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Reads a picture file.
	 * 
	 * @param type ORIGINALIMG, CUTIMG or SCALEIMG
	 * @return the picture, null if the file is missing or no picture
	 */
	public static Bitmap getBitmapFromSD(File file, int type, int width, int height) {
		if (file == null || !file.exists()) {
			return null;
		}
		if (type == ORIGINALIMG || width <= 0 || height <= 0) {
			return BitmapFactory.decodeFile(file.getPath());
		}
		// decode at a power-of-2 size that is still at least width x height
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null) {
			return null;
		}
		float scaleW = (float) width / bitmap.getWidth();
		float scaleH = (float) height / bitmap.getHeight();
		if (type == CUTIMG) {
			float scale = Math.max(scaleW, scaleH);
			int w = Math.max(width, Math.round(bitmap.getWidth() * scale));
			int h = Math.max(height, Math.round(bitmap.getHeight() * scale));
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
			return Bitmap.createBitmap(scaled, (w - width) / 2, (h - height) / 2, width, height);
		}
		float scale = Math.min(scaleW, scaleH);
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
