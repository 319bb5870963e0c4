/*
 * Records one meal entry with calories, an optional food name, a time and an optional photo,
 * uploads it and then refreshes the local diet data. Pressing OK runs verifyInput, which also
 * captures currentCaloriesString and timeString. Without a photo it calls uploadCalorieDetail at
 * once. With a photo, commitOrderImage uploads the image on a worker thread and the handler goes
 * on to uploadCalorieDetail if that succeeds. Camera and gallery images both pass through
 * CropImageActivity, and the cropped path returns in onActivityResult. The server reply arrives in
 * callBizUploadCalorieDetailCallBack, which rewrites the day's local rows, clears the form and
 * posts an update event.
 */
package com.braremex.touchfitapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;
import com.braremex.bean.CaloriesDetail;
import com.braremex.bean.DietItem;
import com.braremex.bean.RspDietDetailEntity;
import com.braremex.biz.session.BizDietDataSession;
import com.braremex.bizcallback.mbm.BizUploadCalorieDetailCallBack;
import com.braremex.cacheutils.CacheFileUtil;
import com.braremex.cacheutils.CacheImageCache;
import com.braremex.cacheutils.CacheImageDownloader;
import com.braremex.cacheutils.CacheStrUtil;
import com.braremex.context.ObandAppLog;
import com.braremex.cropimage.AbStrUtil;
import com.braremex.event.UpdateUiEvent;
import com.braremex.network.Connection;
import com.braremex.utils.BaseDialog;
import com.braremex.utils.BaseSelectPictureUtil;
import com.braremex.utils.BaseToast;
import com.braremex.utils.ImageUtils;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.StringUtils;
import com.braremex.utils.chooser.FileUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("HandlerLeak")
public class AddDietActivity extends BaseActivity implements IBaseView.InitUI, View.OnClickListener, BaseSelectPictureUtil.ITakeTime,BaseSelectPictureUtil.ITakePhoto, BizUploadCalorieDetailCallBack{
	public static final String TAG = "AddDietActivity";
	private TextView timeTxt;
	private EditText mEditText;
	private EditText mEtFoodName;
	private Button mOkBtn;
	private ImageView foodImg;
	private File PHOTO_DIR = null;
	/**
	 * Cropped image waiting to be uploaded on submit; null means the entry is sent with no photo.
	 */
	private String photoPath = null;
	private String currentCaloriesString;
	private String timeString;
	/**
	 * Result of the image upload, written on the worker thread and used as the food image in
	 * uploadCalorieDetail.
	 */
	private String logo;
	private CacheImageDownloader mAbImageDownloader = null;
	/**
	 * Set through callPothoPath before the camera opens and read when the CAMERA_WITH_DATA result
	 * returns.
	 */
	private String mCurrentPhotoPath;
	private static final int CAMERA_CROP_DATA = 3022;// 拍照，裁剪数据
	private static final int PHOTO_PICKED_WITH_DATA = 3021;//获取系统图库图片，裁剪数据
	private static final int CAMERA_WITH_DATA = 3023;// 调用系统拍照
	private static final int UPLOADIMGSUCCESS = 2;
	private static final int UPLOADIMGFAIL = 3;
	private TextView tvSelect;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDbManager();
		setTitleText(R.string.main_diettxt);
		setTitleTypeFace();
		setTitleBgColor(getResources().getColor(R.color.maindietbararccolor));
		showLeft(View.VISIBLE);
		enableSliding(false);
		showContentView(R.layout.adddiet_layout, this);
	}

	@Override
	public void initUi() {
		tvSelect = (TextView) findViewById(R.id.register_tv_select);
		mEditText = (EditText) findViewById(R.id.adddiet_caloriesedit);
		mOkBtn = (Button) findViewById(R.id.adddiet_okbtn);
		foodImg = (ImageView) findViewById(R.id.adddiet_foodimg);
		timeTxt = (TextView) findViewById(R.id.adddiet_timetxt);
		// The default time is now, formatted with dateFormater, the same formatter used to parse
		// timeString after saving.
		timeTxt.setText(StringUtils.dateFormater.format(new Date()));
		mEtFoodName = (EditText) findViewById(R.id.adddiet_food_name);
		tvSelect.setOnClickListener(this);
		mOkBtn.setOnClickListener(this);
		timeTxt.setOnClickListener(this);
		foodImg.setOnClickListener(this);
		// Used only by getPhotoImg for http paths, at a size of 200 by 200 with a blank image for
		// the loading, error and empty states.
		mAbImageDownloader = new CacheImageDownloader(this);
		mAbImageDownloader.setWidth(200);
		mAbImageDownloader.setHeight(200);
		mAbImageDownloader.setLoadingImage(R.drawable.blank);
		mAbImageDownloader.setErrorImage(R.drawable.blank);
		mAbImageDownloader.setNoImage(R.drawable.blank);
	}
	
	
	@SuppressLint("NewApi")
	public String getPath(Uri uri) {
		String path = FileUtils.getPath(this, uri);
		return path;
	}

	/**
	 * Request code for CategoryActivity, whose result carries the "cal" and "food" extras.
	 */
	public static final int SELECT_FOOD = 1000; 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		super.onActivityResult(requestCode, resultCode, mIntent);
		// Results that are not RESULT_OK are ignored for every request code.
		if (resultCode == RESULT_OK) {
			String currentFilePath;
			switch (requestCode) {
			case SELECT_FOOD:
				if(mIntent!=null)
				{
					int cal=mIntent.getIntExtra("cal", 0);
					String food=mIntent.getStringExtra("food");
					mEditText.setText(cal+"");
					// Puts the cursor after the filled-in text, e.g. at position 3 for a value of
					// 250.
					mEditText.setSelection((cal+"").length());
					mEtFoodName.setText(food);
					mEtFoodName.setSelection(food.length());
				}
				break;
			case CAMERA_CROP_DATA:
				// The cropper returns the cropped file under "PATH". It is shown as a preview and
				// kept in photoPath until submit.
				String path=mIntent.getStringExtra("PATH");
				getPhotoImg(path);
				photoPath = path;
				break;
			case CAMERA_WITH_DATA:
				Log.d(TAG, "将要进行裁剪的图片的路径是 = " + mCurrentPhotoPath);
				// The camera reported success but no capture path was recorded through
				// callPothoPath.
				if(TextUtils.isEmpty(mCurrentPhotoPath)){
					BaseToast.showBottomLongToast(R.string.getpicturefailtxt);
					return;
				}
				currentFilePath=mCurrentPhotoPath;
				Intent intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("PATH", currentFilePath);
				startActivityForResult(intent, CAMERA_CROP_DATA);
				break;
			case PHOTO_PICKED_WITH_DATA:
				Uri uri = mIntent.getData();
				// The gallery Uri is turned into a file path. If no path can be resolved, a toast
				// is shown and cropping is skipped.
				currentFilePath = getPath(uri);
				if(!AbStrUtil.isEmpty(currentFilePath)){
					Intent intent2 = new Intent(this, CropImageActivity.class);
					intent2.putExtra("PATH", currentFilePath);
					startActivityForResult(intent2, CAMERA_CROP_DATA);
				}
				else {
					BaseToast.showBottomLongToast(R.string.nofileinsdcardtxt);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Depends on verifyInput having run first, because currentCaloriesString and timeString are
	 * only filled there. It sends a list that holds one detail.
	 */
	public void uploadCalorieDetail() {
		showLoadingDialog();
		List<CaloriesDetail> data = new ArrayList<CaloriesDetail>();
		CaloriesDetail caloriesDetail = new CaloriesDetail();
		caloriesDetail.setCalorie(Integer.parseInt(currentCaloriesString));
		caloriesDetail.setCreateTime(timeString);
		caloriesDetail.setFoodImg(StringUtils.setDefaultValue(logo));
		caloriesDetail.setUserId(SharedPreferenceUtils.getValueByKey(mContext, "currentuserid"));
		String name = mEtFoodName.getText().toString();
		if(TextUtils.isEmpty(name)){
			name = "";
		}
		caloriesDetail.setFoodName(name);
		data.add(caloriesDetail);

		BizDietDataSession session = new BizDietDataSession(mContext);
		// The reply comes back through callBizUploadCalorieDetailCallBack on this activity.
		session.uploadCalorieDetail(SharedPreferenceUtils.getValueByKey(mContext, "currentaccount"), data, this);
	}

	/**
	 * With no network it only shows a toast. Otherwise the upload runs off the UI thread and
	 * reports its result to handler.
	 */
	public void commitOrderImage(final String filePath) {
		if (Connection.isNetworkConnected(AddDietActivity.this)) {
			showLoadingDialog();
			new Thread() {
				public void run() {
					File file = new File(filePath);
					// The server-side file name is the current time in milliseconds with ".jpg"
					// added.
					String fileName = System.currentTimeMillis() + ".jpg";
					try {
						logo = ImageUtils.uploadLogoFile(file, "food", mUserId, fileName, AddDietActivity.this);
						ObandAppLog.v(TAG, "logo======" + logo);
						handler.sendEmptyMessage(UPLOADIMGSUCCESS);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(UPLOADIMGFAIL);
					}
				};
			}.start();
		}
		else {
			BaseToast.showBottomLongToast(R.string.networkisrighttxt);
		}
	}

	/**
	 * @Description: 将指定图片显示在foodImg上
	 */
	public void getPhotoImg(String filePath) {
		if (CacheStrUtil.isEmpty(filePath)) {
			BaseToast.showBottomLongToast(getResources().getString(R.string.nosdcardtxt));
			return;
		}
		if (!CacheStrUtil.isEmpty(filePath)) {
			// The memory cache is tried first. After that, the form of the path decides where the
			// image comes from.
			Bitmap bitmap = CacheImageCache.getBitmapFromCache(filePath);
			if (bitmap == null) {
				foodImg.setImageResource(R.drawable.blank);
				// 从网络获取
				if (filePath.indexOf("http://") != -1) {
					mAbImageDownloader.setType(2);
					mAbImageDownloader.display(foodImg, filePath);
				}
				// 从drawable获取
				else if (filePath.indexOf("/") == -1) {
					try {
						int res = Integer.parseInt(filePath);
						foodImg.setImageDrawable(this.getResources().getDrawable(res));
					} catch (Exception e) {
						foodImg.setImageResource(R.drawable.blank);
					}
				}
				// 从SD卡获取
				else {
					// A local file is decoded at most 200 by 200. If decoding fails, the blank
					// image is shown.
					Bitmap mBitmap = CacheFileUtil.getBitmapFromSD(new File(filePath), 1, 200, 200);
					if (mBitmap != null) {
						foodImg.setImageBitmap(mBitmap);
					} else {
						foodImg.setImageResource(R.drawable.blank);
					}
				}
			} else {
				foodImg.setImageBitmap(bitmap);
			}
		} else {
			foodImg.setImageResource(R.drawable.blank);
		}
	}

	/**
	 * Returns true only for non-empty calories that match StringUtils.inter. It also stores the
	 * trimmed calories and time strings that the upload reads.
	 */
	public boolean verifyInput() {
		boolean result = false;
		currentCaloriesString = mEditText.getText().toString().trim();
		timeString = timeTxt.getText().toString().trim();
		if (TextUtils.isEmpty(currentCaloriesString)) {
			BaseToast.showBottomLongToast(R.string.inputcaloriestxt);
		} else if(!StringUtils.inter.matcher(currentCaloriesString).matches()){
			BaseToast.showBottomLongToast(R.string.inputcaloriesinttxt);
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.adddiet_foodimg:
			BaseDialog.showSelectPictureDialog(mContext, this);
			break;
		case R.id.adddiet_timetxt:
			BaseDialog.showDateAndTimeDialog(mContext, this);
			break;
		case R.id.register_tv_select:
			Intent intentT=new Intent(this,CategoryActivity.class);
			startActivityForResult(intentT, SELECT_FOOD);
			break;
		case R.id.adddiet_okbtn:
			if (verifyInput()) {
				// A chosen photo must be uploaded first, so that its returned name can go into the
				// detail.
				if(TextUtils.isEmpty(photoPath)){
					uploadCalorieDetail();
				} else {
					commitOrderImage(photoPath);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs on the main thread. It closes the dialog opened by commitOrderImage, and on success
	 * uploadCalorieDetail opens a new one.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dismissLoadingDialog();
			switch (msg.what) {
			case UPLOADIMGSUCCESS:
				uploadCalorieDetail();
				break;
			case UPLOADIMGFAIL:
				BaseToast.showBottomLongToast(R.string.serverisbusytxt);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void callTakeTime(String time) {
		// The chosen time becomes timeString the next time verifyInput runs.
		timeTxt.setText(time);
	}

	@Override
	public void callPothoPath(String path) {
		mCurrentPhotoPath = path;
	}

	@Override
	public void callBizUploadCalorieDetailCallBack(RspDietDetailEntity response) {
		dismissLoadingDialog();
		// If responseFiter returns true, nothing is stored and the form keeps its values.
		if (responseFiter(response)) {
			return;
		}
		// Stays 0 when the server returns no items; otherwise it is the sum of the day's items.
		int toDayAllCalories = 0;
		List<DietItem> dataDietItem = response.getResult();
		if (dataDietItem != null && dataDietItem.size() > 0) {
			try {
				// Removes this user's local items for the entry's date before the server list is
				// inserted, so the day is not counted twice. A parse failure is only logged, and
				// the inserts still run.
				mDBManager.delDietItemsByDate(StringUtils.dateFormater.parse(timeString), SharedPreferenceUtils.getValueByKey(mContext,"currentuserid"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			for (int i = 0; i < dataDietItem.size(); i++) {
				DietItem mDietItem = dataDietItem.get(i);
				// Sums every item returned for the day, e.g. items of 300 and 450 give 750.
				toDayAllCalories += mDietItem.getCaloriesCount();
				mDBManager.addDietItemFromServer(mDietItem);
			}
		}
		foodImg.setImageResource(R.drawable.cam_photo);
		mEditText.setText("");
		mEtFoodName.setText("");
		timeTxt.setText(StringUtils.dateFormater.format(new Date()));
		// Clearing the photo state stops the next entry from reusing this image or its uploaded
		// name.
		photoPath = null;
		mCurrentPhotoPath = null;
		logo = null;
		BaseToast.showBottomLongToast(R.string.addsuccesscangoontxt);
		// Stores the day total under the entry time, which stringToDate parses with the pattern
		// yyyy-MM-dd HH:mm:ss.
		mDBManager.updateDataStatisticalDiet(toDayAllCalories,  StringUtils.stringToDate(timeString, "yyyy-MM-dd HH:mm:ss"), mUserId);
		UpdateUiEvent refreshUi = new UpdateUiEvent();
		refreshUi.setFlag(3);
		// EventBus subscribers receive an UpdateUiEvent with flag 3.
		EventBus.getDefault().post(refreshUi);
	}
}
