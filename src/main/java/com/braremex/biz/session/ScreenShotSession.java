package com.braremex.biz.session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * 截屏：把当前界面画成图片，存为jpg文件，再把文件路径交给回调（用于分享）
 */
public class ScreenShotSession {

	/** 截屏文件所在目录的相对地址 */
	private static final String SHARE_PATH = "oband/share";

	private Activity mActivity;

	private BizGetSharedBitmapCallBack mCallBack;

	public interface BizGetSharedBitmapCallBack {
		void callGetSharedBitmapCallBack(String filePath);
	}

	public ScreenShotSession(Activity activity, BizGetSharedBitmapCallBack callBack) {
		this.mActivity = activity;
		this.mCallBack = callBack;
	}

	/**
	 * Draws the activity's whole window into a bitmap, writes it as a JPEG file and hands the
	 * file path to the callback. Nothing is handed over when the file cannot be written.
	 */
	public void getSharedBitmap() {
		View view = mActivity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = StorageUtils.getOwnCacheDirectory(mActivity, SHARE_PATH);
		File file = new File(dir, "share_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		mCallBack.callGetSharedBitmapCallBack(file.getAbsolutePath());
	}
}
