package com.braremex.touchfitapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;
import com.braremex.utils.BaseToast;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片：显示extra "PATH"指定的图片，可左右旋转，确定后取中间的正方形存为jpg文件，
 * 以RESULT_OK返回，extra "PATH" = 裁剪后的文件路径
 */
public class CropImageActivity extends BaseActivity implements IBaseView.InitUI, OnClickListener {

	public static final String TAG = "CropImageActivity";

	/** 裁剪后文件所在目录的相对地址 */
	private static final String CROP_PATH = "oband/crop";

	/** 读入图片的最大边长 */
	private static final int MAX_SIDE = 1024;

	private ImageView cropImage;

	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleVisiable(View.GONE);
		showContentView(R.layout.crop_image, this);
	}

	@Override
	public void initUi() {
		cropImage = (ImageView) findViewById(R.id.crop_image);
		findViewById(R.id.rotateLeft).setOnClickListener(this);
		findViewById(R.id.rotateRight).setOnClickListener(this);
		findViewById(R.id.cancelBtn).setOnClickListener(this);
		findViewById(R.id.okBtn).setOnClickListener(this);

		bitmap = decode(getIntent().getStringExtra("PATH"));
		if (bitmap == null) {
			BaseToast.showBottomLongToast(R.string.getpicturefailtxt);
			finish();
			return;
		}
		cropImage.setImageBitmap(bitmap);
	}

	/** 读入图片，按2的幂缩小到最大边长不超过MAX_SIDE */
	private Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	private void rotate(int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
				true);
		cropImage.setImageBitmap(bitmap);
	}

	/** 取中间的正方形存为文件，返回文件路径 */
	private String saveCrop() throws IOException {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		File dir = StorageUtils.getOwnCacheDirectory(this, CROP_PATH);
		File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rotateLeft:
			rotate(-90);
			break;
		case R.id.rotateRight:
			rotate(90);
			break;
		case R.id.cancelBtn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.okBtn:
			try {
				Intent data = new Intent();
				data.putExtra("PATH", saveCrop());
				setResult(RESULT_OK, data);
			} catch (IOException e) {
				e.printStackTrace();
				BaseToast.showBottomLongToast(R.string.getpicturefailtxt);
				setResult(RESULT_CANCELED);
			}
			finish();
			break;
		default:
			break;
		}
	}
}
