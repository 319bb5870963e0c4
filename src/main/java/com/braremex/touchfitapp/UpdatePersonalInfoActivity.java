/*
 * Shows the profile of the user whose id is stored under currentuserid (nickname, e-mail, phone,
 * gender, age, height, weight and avatar) from the local user record, and lets the user change the
 * avatar, age, height and weight. An avatar change goes from the gallery or camera to
 * CropImageActivity, then to a background upload whose result comes back through handler. That is
 * followed by a BizUserSession profile update, whose callback saves the logo and posts an
 * UpdateUiEvent with flag 5 that onEvent turns into a redraw. Age, height and weight are picked on
 * wheels in bottom popups; closing a popup sends the full profile with one field changed, and an
 * inner callback class writes that field to the database and the screen. A non-empty "unit"
 * preference selects metric and an empty one imperial, while the record keeps centimetres and
 * kilograms in both modes.
 */
package com.braremex.touchfitapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;
import com.braremex.bean.RspStringEntity;
import com.braremex.biz.session.BizUserSession;
import com.braremex.bizcallback.user.BizUpdateUserInfoCallBack;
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
import com.braremex.utils.ObandImageLoader;
import com.braremex.utils.ObandTools;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.chooser.FileUtils;
import com.braremex.widget.wheelview.ScreenInfo;
import com.braremex.widget.wheelview.WheelAge;
import com.braremex.widget.wheelview.WheelNumbers;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 个人信息界面
 */
public class UpdatePersonalInfoActivity extends BaseActivity implements
		IBaseView.InitUI, View.OnClickListener, BaseSelectPictureUtil.ITakePhoto,
		BizUpdateUserInfoCallBack {

	/**
	 * Extra key under which the displayed nickname is handed to ModifyUserInfoActivity.
	 */
	public static final String INTENT_NICK = "intent_nick";
	/**
	 * Message codes sent from the upload thread to handler; handleMessage tells the two outcomes
	 * apart by these values.
	 */
	private static final int UPLOADIMGSUCCESS = 2;
	private static final int UPLOADIMGFAIL = 3;
	// Request code get photo from gallery
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	// Request code crop photo
	private static final int CAMERA_CROP_DATA = 3022;
	// Rquest code take photo
	private static final int CAMERA_WITH_DATA = 3023;
	// 相机提取的相片名称
	private String CAMERA_FILE_NAME ;
	// 相册提取的相片名称
	private String GALLERY_FILE_NAME ;
	// 个人头像图标
	private ImageView ivHead;
	// 个人昵称文本
	private TextView tvNick,
			// 个人邮箱文本
			tvEmail,
			// 手机号码文本
			tvPhone,
			// 个人性别
			tvGender,
			// 个人年龄
			tvAge,
			// 个人身高
			tvHeight,
			// 个人体重
			tvWeight;
	// 头部昵称
	private TextView headNick;
	// 头像相片文件路径
	private String photoPath;
	/**
	 * Gender icon built in showUserInfo and drawn at the right of headNick; dropped again in
	 * onDestroy.
	 */
	private Drawable drawable;
	// 相册文件
	private final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory()
					+ "/DCIM/100MEDIA");
	/**
	 * Log tag shared by the crop and upload log lines.
	 */
	private final String TAG = "jason_log";

	// 个人信息布局
	private RelativeLayout relAge, relHeight, relWeight, relNick;
	// 可以修改图片的PopupWindow
	private PopupWindow popMenu;
	// 修改年龄的PopupWindow
	private PopupWindow popAge;
	// 修改身高的PopupWindow
	private PopupWindow popHeight;
	// 修改体重的PopupWindow
	private PopupWindow popWeight;
	// 拍照得到的相片路径
	private String mCurrentPhotoPath;
	/**
	 * Avatar loader set up in onCreate for 60 by 60 images; getPhotoImg uses it for http paths.
	 */
	private CacheImageDownloader mAbImageDownloader;
	/**
	 * Created by whichever update method runs first, then reused for every later profile update.
	 */
	private BizUserSession userSession;
	/**
	 * Name returned by ImageUtils.uploadLogoFile, set on the upload thread and read after the
	 * handler message by updateUserHead and callUpdateUserInfoCallBack, which stores it only when
	 * it is non-empty.
	 */
	private String logo;
	/**
	 * Last age picked on the wheel; UpdateUserAgeCallBack writes this value, so it has to be set
	 * before updateUserAge runs.
	 */
	private String age;
	/**
	 * Last wheel values for weight and height as the wheel returns them, kg and cm with the unit
	 * preference set, lb and ft without it; the success callbacks read them again and convert when
	 * needed.
	 */
	private String mWeight;
	private String mHeight;
	/**
	 * Age wheel bound to the age popup view.
	 */
	private WheelAge wheelMain;
	/**
	 * Shared by the height and weight popups: it holds the wheel of whichever of the two was built
	 * last, and both touch handlers read from it.
	 */
	private WheelNumbers wheelNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showContentView(R.layout.update_personal_info_layout, this);
		showLeft(0);
		setTitleText(R.string.personalinfotxt);
		// Registered here and unregistered in onDestroy so onEvent receives UpdateUiEvent posts,
		// including the one this screen posts after an avatar update.
		EventBus.getDefault().register(this);

		// 头像图片下载器
		mAbImageDownloader = new CacheImageDownloader(this);
		// 设置图片显示的大小
		mAbImageDownloader.setWidth(60);
		mAbImageDownloader.setHeight(60);
		// The default avatar icon covers loading, failure and no image alike, so each of those
		// states shows the same picture.
		mAbImageDownloader.setLoadingImage(R.drawable.defaultphotoicon);
		mAbImageDownloader.setErrorImage(R.drawable.defaultphotoicon);
		mAbImageDownloader.setNoImage(R.drawable.defaultphotoicon);
	}

	/**
	 * Callback method from gallery, camera and {@link CropImageActivity}
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; a cancelled pick, capture or crop leaves the avatar
		// as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Gallery pick: the content Uri is resolved to a file path and passed to
			// CropImageActivity under "PATH"; the cropped result then returns as CAMERA_CROP_DATA.
			case PHOTO_PICKED_WITH_DATA: {
				// ------------------得到图片的路径
				Uri uri = data.getData();
				String currentFilePath = getPath(uri);
				// When the Uri cannot be resolved to a file path the flow ends with a toast and no
				// crop.
				if (!AbStrUtil.isEmpty(currentFilePath)) {
					
					Intent cropIntent = new Intent(
							this,
							CropImageActivity.class);
					cropIntent.putExtra("PATH", currentFilePath);
					startActivityForResult(cropIntent,
							CAMERA_CROP_DATA);
				} else {
					BaseToast.showBottomLongToast(R.string.nofileinsdcardtxt);
				}
				break;
			}
			// Crop result: the cropped file is shown at once from storage, then uploaded; the
			// upload result arrives later through handler.
			case CAMERA_CROP_DATA: {
				String path = data.getStringExtra("PATH");
				Log.d(TAG,"裁剪后得到的图片的路径是 = "+ path);
				getPhotoImg(path);
				photoPath = path;
				commitOrderImage(photoPath);
				break;
			}
			case CAMERA_WITH_DATA: {
				// The capture result carries no path here, so the file path delivered earlier
				// through callPothoPath is what gets cropped.
				Log.d(TAG,"将要进行裁剪的图片的路径是 = "+ mCurrentPhotoPath);
				// 照相的原始图片
				// 不为空，说明得到了相片
				if (!TextUtils.isEmpty(mCurrentPhotoPath)) {
					// 当前照相的相片部不为空，进行下一步的裁剪，并且保存
					String currentFilePath = mCurrentPhotoPath;
					
					Intent cropIntent = new Intent(
							this,
							CropImageActivity.class);
					cropIntent.putExtra("PATH", currentFilePath);
					startActivityForResult(cropIntent,
							CAMERA_CROP_DATA);
				} else {
					BaseToast.showBottomLongToast(R.string.getpicturefailtxt);
				}
				break;
			}
			default:
				break;
			}
		}
	}
	
	/**
	 * Flag 5 marks a changed user record: the current id is read again from preferences, the
	 * record reloaded and every field redrawn, the avatar included. With no stored id the record
	 * already held is redrawn.
	 */
	public void onEvent(UpdateUiEvent event){
		if (event.getFlag() == 5) {
			mUserId = SharedPreferenceUtils.getValueByKey(this, "currentuserid");
			if (!TextUtils.isEmpty(mUserId)) {
				mDbUser = mDBManager.getUserById(mUserId);
			}
			showUserInfo();
		}
	}

	@Override
	public void initUi() {
		// Binds the views, routes the nickname, age, height and weight rows and the avatar to
		// onClick, then fills them from mDbUser.
		headNick = (TextView) findViewById(R.id.settings_nicktxt);
		tvNick = (TextView) findViewById(R.id.update_tv_nick);
		tvEmail = (TextView) findViewById(R.id.update_tv_email);
		tvPhone = (TextView) findViewById(R.id.update_tv_phone);
		tvGender = (TextView) findViewById(R.id.update_tv_gender);
		tvAge = (TextView) findViewById(R.id.update_tv_age);
		tvHeight = (TextView) findViewById(R.id.update_tv_height);
		tvWeight = (TextView) findViewById(R.id.update_tv_weight);

		ivHead = (ImageView) findViewById(R.id.settings_photoimg);

		relNick = (RelativeLayout) findViewById(R.id.update_rel_nick);

		relAge = (RelativeLayout) findViewById(R.id.update_rel_age);
		relHeight = (RelativeLayout) findViewById(R.id.update_rel_height);
		relWeight = (RelativeLayout) findViewById(R.id.update_rel_weight);

		relNick.setOnClickListener(this);
		relAge.setOnClickListener(this);
		ivHead.setOnClickListener(this);
		relHeight.setOnClickListener(this);
		relWeight.setOnClickListener(this);

		showUserInfo();
	}
	
	// 将媒体的格式转化为file
	public String getPath(final Uri uri) {
		// Resolves a gallery Uri to a file path through FileUtils; callers treat an empty result
		// as no file.
		String selectedImagePath=FileUtils.getPath(this, uri);

		return selectedImagePath;
	}

	/**
	 * @Title: commitOrderImage
	 * @Description: 上传头像到服务器
	 * @param filePath
	 * @return void
	 */
	public void commitOrderImage(final String filePath) {
		// 先判断网络是否畅通
		if (Connection.isNetworkConnected(this)) {
			// The loading dialog stays up until handler receives either upload message, and
			// handleMessage dismisses it first.
			showLoadingDialog();
			new Thread() {
				public void run() {
					File file = new File(filePath);
					// The uploaded file is named after the user id, so user id 42 gives 42.jpg,
					// under the head category.
					String fileName = mUserId + ".jpg";
					ObandAppLog.v(TAG, "uid===="+mUserId );
					try {
						// Runs off the main thread; handler belongs to the main thread, so the
						// message carries the outcome back there for UI work.
						logo = ImageUtils.uploadLogoFile(file, "head",mUserId,fileName,UpdatePersonalInfoActivity.this);
						handler.sendEmptyMessage(UPLOADIMGSUCCESS);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(UPLOADIMGFAIL);
					}
				}
			}.start();
		} else {
			BaseToast.showBottomLongToast(R.string.networkisrighttxt);
		}
	}
	
	/**
	 * 上传用户头像
	 */
	public void updateUserHead(){
		// Sends the whole profile with only the logo taken from the upload; this activity is the
		// callback, so callUpdateUserInfoCallBack handles the reply.
		showLoadingDialog();
		if (userSession == null) {
			userSession = new BizUserSession(mContext);
		}
		// The step distance comes from the record held before the reload below; an empty value
		// falls back to 40, and a non-numeric one makes parseInt throw NumberFormatException.
		String stepDistance = mDbUser.getStepDistance();
		int stepDis = 40;
		if (!TextUtils.isEmpty(stepDistance)) {
			stepDis = Integer.parseInt(stepDistance);
		}
		// Reloads the current user so every other field sent is the one stored now.
		mDbUser = mDBManager.getUserById(SharedPreferenceUtils.getValueByKey(this,"currentuserid"));
		userSession.updateUserInfo(SharedPreferenceUtils.getValueByKey(mContext, "currentaccount"), mDbUser.getWeight(), mDbUser.getHeight(), mDbUser.getAgeRange(), logo, mDbUser.getUserName(),stepDis,this);
	}
	
	/**
	 * 修改年龄
	 * @param age
	 */
	public void updateUserAge(String age){
		// Same flow as updateUserHead, except the given age replaces the stored age range and the
		// stored logo is kept; UpdateUserAgeCallBack handles the reply.
		showLoadingDialog();
		if (userSession == null) {
			userSession = new BizUserSession(mContext);
		}
		String stepDistance = mDbUser.getStepDistance();
		int stepDis = 40;
		if (!TextUtils.isEmpty(stepDistance)) {
			stepDis = Integer.parseInt(stepDistance);
		}
		mDbUser = mDBManager.getUserById(SharedPreferenceUtils.getValueByKey(this,"currentuserid"));
		userSession.updateUserInfo(SharedPreferenceUtils.getValueByKey(mContext, "currentaccount"), mDbUser.getWeight(), mDbUser.getHeight(), age, mDbUser.getLogo(), mDbUser.getUserName(),stepDis,new UpdateUserAgeCallBack());
	}
	
	/**
	 * 修改用户身高
	 * @param height
	 */
	public void updateUserHeight(String height){
		// Only the height is replaced, and callers pass centimetres in both unit modes: a feet
		// choice is converted before this call.
		showLoadingDialog();
		if (userSession == null) {
			userSession = new BizUserSession(mContext);
		}
		String stepDistance = mDbUser.getStepDistance();
		int stepDis = 40;
		if (!TextUtils.isEmpty(stepDistance)) {
			stepDis = Integer.parseInt(stepDistance);
		}
		mDbUser = mDBManager.getUserById(SharedPreferenceUtils.getValueByKey(this,"currentuserid"));
		userSession.updateUserInfo(SharedPreferenceUtils.getValueByKey(mContext, "currentaccount"), mDbUser.getWeight(), height, mDbUser.getAgeRange(), mDbUser.getLogo(), mDbUser.getUserName(),stepDis,new UpdateUserHeightCallBack());
	}
	
	/**
	 * 修改用户体重
	 * @param weight
	 */
	public void updateUserWeight(String weight){
		// Only the weight is replaced, and callers pass kilograms in both unit modes: a pound
		// choice is converted before this call.
		showLoadingDialog();
		if (userSession == null) {
			userSession = new BizUserSession(mContext);
		}
		String stepDistance = mDbUser.getStepDistance();
		int stepDis = 40;
		if (!TextUtils.isEmpty(stepDistance)) {
			stepDis = Integer.parseInt(stepDistance);
		}
		mDbUser = mDBManager.getUserById(SharedPreferenceUtils.getValueByKey(this,"currentuserid"));
		userSession.updateUserInfo(SharedPreferenceUtils.getValueByKey(mContext, "currentaccount"), weight, mDbUser.getHeight(), mDbUser.getAgeRange(), mDbUser.getLogo(), mDbUser.getUserName(),stepDis,new UpdateUserWeightCallBack());
	}

	/**
	 * @Title: getPhotoImg
	 * @Description: 获取相片头像
	 * @param filePath
	 * @return void
	 */
	public void getPhotoImg(String filePath) {
		// An empty path shows the no-SD-card toast and leaves the image as it is.
		if (!CacheStrUtil.isEmpty(filePath)) {
			// 得到了相片的路径，先查看Cache中是否存储，查询得到已经存在的Cache里面的图片
			if (!CacheStrUtil.isEmpty(filePath)) {
				// 先去Cache中获取相片，如果不存在再去解析
				Bitmap bitmap = CacheImageCache.getBitmapFromCache(filePath);
				// Lookup order: the bitmap cache keyed by the path first, then by the path's form.
				// An http URL is loaded by mAbImageDownloader, a string without a slash is parsed
				// as a drawable resource id, and anything else is decoded from the file.
				if (bitmap == null) {
					// The default icon is set first so it shows while a download runs and stays if
					// it fails.
					ivHead.setImageResource(R.drawable.defaultphotoicon);
					if (filePath.indexOf("http://") != -1) {
						mAbImageDownloader.setType(2);
						mAbImageDownloader.display(ivHead, filePath);
					} else if (filePath.indexOf("/") == -1) {
						try {
							// A slash-free string that is not a number falls into the catch and
							// keeps the default icon.
							int res = Integer.parseInt(filePath);
							ivHead.setImageDrawable(getResources().getDrawable(
									res));
						} catch (Exception e) {
							ivHead.setImageResource(R.drawable.defaultphotoicon);
						}
					} else {
						// Decoded at 60 by 60 to match the downloader size; a null result, such as
						// for a missing file, keeps the default icon.
						Bitmap mBitmap = CacheFileUtil.getBitmapFromSD(
								new File(filePath),
								1, 60, 60);
						if (mBitmap != null) {
							ivHead.setImageBitmap(mBitmap);
						} else {
							ivHead.setImageResource(R.drawable.defaultphotoicon);
						}
					}
				} else {
					ivHead.setImageBitmap(bitmap);
				}
			} else {
				ivHead.setImageResource(R.drawable.defaultphotoicon);
			}
		} else {
			BaseToast.showBottomLongToast(getResources().getString(
					R.string.nosdcardtxt));
		}
	}

	/**
	 * 通过其他界面返回过来的数据修改头像
	 */
	public void updatePhoto() {
		// Builds the logo URL from the user id and stored logo name and removes any cached copy,
		// so a new upload under the same URL is fetched again. A missing record or logo leaves
		// ivHead as it is.
		mDbUser = mDBManager.getUserById(mUserId);
		if (mDbUser !=null) {
			if (mDbUser.getLogo() != null) {
				String logoUrl = ImageUtils.getUserLogoImgUrl(this, mUserId, mDbUser.getLogo().trim(), 0);
				ObandImageLoader.removeImageCache(logoUrl);
				ObandImageLoader.displayImage(logoUrl, ivHead, ObandImageLoader.getUserLogoOptions());
			}
		}
	}
	
	private void showUserInfo() {
		// Does nothing when mDbUser is null. Text fields fall back to the unknown string when
		// empty; height and weight fall back to "0.0" so the number parsing below gets no empty
		// string.
		if (mDbUser !=null) {
			// 昵称
			String nick;
			if (TextUtils.isEmpty(mDbUser.getUserName())) {
				nick = getResources().getString(R.string.unknown);
			} else{
				nick = mDbUser.getUserName();
			}
			tvNick.setText(nick);
			// Sex "0" selects the girl icon and any other value, empty included, the boy icon. The
			// gender text below maps empty to unknown, "1" to male and anything else to female.
			if ("0".equals(mDbUser.getSex())) {
				drawable = getResources().getDrawable(R.drawable.maingirlicon);
			} else {
				drawable = getResources().getDrawable(R.drawable.mainboyicon);
			}
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			headNick.setCompoundDrawables(null, null, drawable, null);
			headNick.setText(nick);
			
			
			// 邮箱
			String email;
			if (TextUtils.isEmpty(mDbUser.getEmail())) {
				email = getResources().getString(R.string.unknown);
			}else{
				email = mDbUser.getEmail();
			}
			tvEmail.setText(email);

			// 手机号
			String mobile;
			if (TextUtils.isEmpty(mDbUser.getMobile())) {
				mobile = getResources().getString(R.string.unknown);
			}else{
				mobile = mDbUser.getMobile();
			}
			tvPhone.setText(mobile);
			
			// 性别
			String gender =mDbUser.getSex();
			if (TextUtils.isEmpty(gender)) {
				gender = getResources().getString(R.string.unknown);
			} else if (gender.equals("1")) {
				gender = getResources().getString(R.string.male);
			} else {
				gender = getResources().getString(R.string.female);
			}
			tvGender.setText(gender);

			// 年龄
			String age;
			if (TextUtils.isEmpty(mDbUser.getAgeRange())) {
				age = getResources().getString(R.string.unknown);
			} else {
				age = mDbUser.getAgeRange();
			} 
			tvAge.setText(age);
			
			// 身高
			String height;
			if (TextUtils.isEmpty(mDbUser.getHeight())) {
				height = "0.0";
			}else{
				height = mDbUser.getHeight();
			}
			//体重
			String weigth;
			if (TextUtils.isEmpty(mDbUser.getWeight())) {
				weigth = "0.0";
			}else{
				weigth = mDbUser.getWeight();
			}
			
			// Metric shows the height as stored and the weight with two decimals, so "65" becomes
			// "65.00 kg". Imperial converts both through ObandTools and shows two decimals in ft
			// and lb.
			if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(this,"unit"))) {//公制
				tvHeight.setText(height + " cm");
				 double doubleWeight = Double.parseDouble(weigth);
						 String strWe = String.format("%.2f",
						 doubleWeight);
				tvWeight.setText(strWe + " kg");
			}else{//英制
				height = String.format("%.2f", ObandTools.centemetersTofoot(Double.parseDouble(height)));
				tvHeight.setText(height + " ft");
				weigth = String.format("%.2f", ObandTools.kilogrammeToPound(Double.parseDouble(weigth)));
				tvWeight.setText(weigth + " lb");
			}
			
			// The avatar reloads on every redraw, so the event posted after an upload also
			// refreshes the image.
			updatePhoto();
			
		}
	}

	/**
	 * @Title: initAgePopuptWindow
	 * @Description: 选择年龄
	 * @return void
	 */
	private void initAgePopuptWindow() {

		// 获取自定义布局文件的视图
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.popupwindow_birthday, null);
		// A full-screen, focusable popup whose whole view takes touches, so any touch on it closes
		// the popup and commits the wheel choice.
		popAge = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		wheelMain = new WheelAge(this, popupWindow_view);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain.screenheight = screenInfo.getHeight();
		// The wheel starts at the age_items entry equal to the stored age range. It starts at 0
		// when there is no record, no age or no match.
		int index = 0;
		String[] city = mContext.getResources().getStringArray(
				R.array.age_items);
		if (null!=mDbUser) {
			String age = mDbUser.getAgeRange();
			for (int i = 0; i < city.length && !TextUtils.isEmpty(age); i++) {
				if (age.equals(city[i])) {
					index = i;
					break;
				}
			}
		}
		wheelMain.initDateTimePicker(index);

		popAge.setAnimationStyle(R.style.more_pop_animation_style);
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popAge != null && popAge.isShowing()) {
					popAge.dismiss();
					// Clearing the field makes the next tap on the age row build a fresh popup
					// from the current record.
					popAge = null;
					HideBackground();
					
					age = wheelMain.getAge();
					// The choice is compared with the label on screen, so an empty label or a
					// different choice sends an update, and picking the shown value again sends
					// nothing.
					String ageNow = tvAge.getText().toString();
					if (TextUtils.isEmpty(ageNow)||!age.equals(ageNow)) {
						updateUserAge(age);
					}
				}
				return false;
			}
		});
	}

	/**
	 * 顶部弹出窗口
	 */
	private void initPopuptWindow() {

		// 获取自定义布局文件的视图
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.popupwindow_chat_more, null, false);

		// 设置标题
		((TextView) popupWindow_view.findViewById(R.id.chat_more_title)).setText("设置形象图片");
		// Photo-source menu: its two rows and cancel send their clicks to onClick, and any other
		// touch on the popup view closes it.
		popMenu = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popMenu.setAnimationStyle(R.style.more_pop_animation_style);
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popMenu != null && popMenu.isShowing()) {
					popMenu.dismiss();
					popMenu = null;
					HideBackground();
				}
				return false;
			}
		});

		LinearLayout btn_photograph = (LinearLayout) popupWindow_view
				.findViewById(R.id.LinearLayout01);
		LinearLayout btn_picture = (LinearLayout) popupWindow_view
				.findViewById(R.id.LinearLayout02);
		LinearLayout btn_close = (LinearLayout) popupWindow_view
				.findViewById(R.id.more_cancel);

		btn_photograph.setOnClickListener(this);
		btn_picture.setOnClickListener(this);
		btn_close.setOnClickListener(this);
	}
	/**
	 * @Title: initHeightPopuptWindow
	 * @Description: 选择身高
	 * @return void
	 */
	private void initHeightPopuptWindow() {

		// 获取自定义布局文件的视图
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.popupwindow_birthday, null);
		popHeight = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		wheelNumber = new WheelNumbers(this, popupWindow_view);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelNumber.screenheight = screenInfo.getHeight();
		String height = mDbUser.getHeight();
		//标题
		((TextView)popupWindow_view.findViewById(R.id.pop_tv_title)).setText(R.string.update_height);
		//单位
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(this,"unit"))) {
			if (!TextUtils.isEmpty(height)) {
				height = String.format("%.0f",Double.parseDouble(height));
			}
			int currentItem = 20;
			if (!TextUtils.isEmpty(height)) {
				currentItem = Integer.parseInt(height)-30;
			}
			wheelNumber.initWheelView(30, 240, currentItem, R.string.cm);
		}else{
			int currentItem = 5;
			if (!TextUtils.isEmpty(height)) {
				currentItem = (int) ObandTools.centemetersTofoot(Double.parseDouble(height))-1;
			}
			wheelNumber.initWheelView(1, 10, currentItem, R.string.cm);
		}

		popHeight.setAnimationStyle(R.style.more_pop_animation_style);
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popHeight != null && popHeight.isShowing()) {
					popHeight.dismiss();
					popHeight = null;
					HideBackground();
					// The wheel value is compared with the stored record rather than the label,
					// since the record always holds centimetres.
					mHeight = wheelNumber.getValue();
					String heightNow = mDbUser.getHeight();
					if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(UpdatePersonalInfoActivity.this,"unit"))) {
						// Metric sends the choice unchanged when no height is stored or when it
						// differs as a string from the stored value.
						if (TextUtils.isEmpty(heightNow)||!mHeight.equals(heightNow)) {
							updateUserHeight(mHeight);
						}
					} else {
						// The wheel gives whole feet, but the server and database keep
						// centimetres. The choice is compared with the stored height converted to
						// feet and truncated, as the wheel started, and the converted centimetre
						// value is what gets sent.
						double height = ObandTools.footToCentemeters(Double.parseDouble(mHeight));
						String strHeight = TextUtils.isEmpty(heightNow) ? "" : String.valueOf((int) ObandTools.centemetersTofoot(Double.parseDouble(heightNow)));
						if (TextUtils.isEmpty(heightNow)||!mHeight.equals(strHeight)) {
							updateUserHeight(height+"");
						}
					}
				}
				return false;
			}
		});
	}	
	/**
	 * @Title: initWeightPopuptWindow
	 * @Description: 选择体重
	 * @return void
	 */
	private void initWeightPopuptWindow() {

		// 获取自定义布局文件的视图
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.popupwindow_birthday, null);
		popWeight = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		wheelNumber = new WheelNumbers(this, popupWindow_view);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelNumber.screenheight = screenInfo.getHeight();
		//标题
		((TextView)popupWindow_view.findViewById(R.id.pop_tv_title)).setText(R.string.update_weight);
		//单位
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(this,"unit"))) {
			// Metric spans 10 to 240: a stored "65.7" rounds to "66", giving position 56, and with
			// no weight the wheel starts at 5, that is 15. Imperial spans 10 to 300 and starts at
			// the stored kilograms converted to pounds and truncated, minus 10.
			String weight = mDbUser.getWeight();
			int currentItem = 5;
			if (!TextUtils.isEmpty(weight)) {
				currentItem = Integer.parseInt(String.format("%.0f",Double.parseDouble(weight)))-10;
			}
			wheelNumber.initWheelView(10, 240, currentItem, R.string.kg);
		}else{
			String weight = mDbUser.getWeight();
			int currentItem = 5;
			if (!TextUtils.isEmpty(weight)) {
				currentItem = (int) ObandTools.kilogrammeToPound(Double.parseDouble(weight))-10;
			}
			wheelNumber.initWheelView(10, 300, currentItem, R.string.kg);
		}

		popWeight.setAnimationStyle(R.style.more_pop_animation_style);
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popWeight != null && popWeight.isShowing()) {
					popWeight.dismiss();
					popWeight = null;
					HideBackground();
					mWeight = wheelNumber.getValue();
					String weightNow = mDbUser.getWeight();
					if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(UpdatePersonalInfoActivity.this,"unit"))) {
						// Metric sends the choice unchanged when no weight is stored or when it
						// differs as a string from the stored value.
						if (TextUtils.isEmpty(weightNow)||!mWeight.equals(weightNow)) {
							updateUserWeight(mWeight);
						}
					} else {
						// The stored weight is in kilograms. It is taken as truncated pounds, as the
						// wheel started, for the comparison, and the pound choice is converted back
						// to kilograms before it is sent.
						String strWeight = TextUtils.isEmpty(weightNow) ? "" : String.valueOf((int) ObandTools.kilogrammeToPound(Double.parseDouble(weightNow)));
						if (TextUtils.isEmpty(weightNow)||!mWeight.equals(strWeight)) {
							double weight = ObandTools.poundToKilogramme(Double.parseDouble(mWeight));
							updateUserWeight(weight+"");
						}
					}
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The avatar opens the picture-source dialog with this activity as the ITakePhoto receiver
		// of the camera file path.
		case R.id.settings_photoimg:
			BaseDialog.showSelectPictureDialog(this, this);
			break;
		case R.id.update_rel_nick:
			// 点击昵称，显示昵称修改页面
			Intent intent = new Intent(this, ModifyUserInfoActivity.class);
			intent.putExtra(INTENT_NICK, tvNick.getText().toString());
			startActivity(intent);
			break;
		case R.id.update_rel_age:
			// A popup that is still held is dismissed and shown again; otherwise it is built from
			// the current record. The background is darkened before showing and restored when the
			// popup's touch handler closes it.
			if (popAge == null) {
				initAgePopuptWindow();
			} else {
				HideBackground();
				popAge.dismiss();
			}
			showBackgroundDark();
			popAge.showAtLocation(this.getWindow().getDecorView(),
					Gravity.BOTTOM, 0, 0);
			break;
			case R.id.update_rel_height:
				if (popHeight == null) {
					initHeightPopuptWindow();
				} else {
					HideBackground();
					popHeight.dismiss();
				}
				showBackgroundDark();
				popHeight.showAtLocation(this.getWindow().getDecorView(),
						Gravity.BOTTOM, 0, 0);
				break;
				case R.id.update_rel_weight:
					if (popWeight == null) {
						initWeightPopuptWindow();
					} else {
						HideBackground();
						popWeight.dismiss();
					}
					showBackgroundDark();
					popWeight.showAtLocation(this.getWindow().getDecorView(),
							Gravity.BOTTOM, 0, 0);
					break;
		default:
			break;
		}
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there. It dismisses the upload dialog for both outcomes: success goes on to the profile
	 * update, and failure only shows a toast and leaves the logo unsaved.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoadingDialog();
			switch (msg.what) {
			case UPLOADIMGSUCCESS:
				updateUserHead();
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
	public void callPothoPath(String path) {
		// Receives the camera file path before the capture result arrives, so the CAMERA_WITH_DATA
		// case can crop it.
		mCurrentPhotoPath = path;
	}
	
	@Override
	public void callUpdateUserInfoCallBack(RspStringEntity response) {
		dismissLoadingDialog();
		if (!responseFiter(response)) {
			mDbUser = mDBManager.getUserById(SharedPreferenceUtils.getValueByKey(this,"currentuserid"));
				if (null != logo && !"".equals(logo)) {
					mDbUser.setLogo(logo);
					mDBManager.updateUserByID(mDbUser);
					
				}
			BaseToast.showBottomLongToast(getResources().getString(R.string.uploadlogosuccesstxt));
			UpdateUiEvent event = new UpdateUiEvent();
			event.setFlag(5);
			EventBus.getDefault().post(event);
		}
	}
	
	/**
	 * 用户修改年龄
	 *
	 */
	class UpdateUserAgeCallBack implements BizUpdateUserInfoCallBack{

		/**
		 * When responseFiter returns false, the picked age is stored on the reloaded record, shown
		 * in tvAge and saved. Otherwise nothing changes locally.
		 */
		@Override
		public void callUpdateUserInfoCallBack(RspStringEntity response) {
			dismissLoadingDialog();
			if (!responseFiter(response)) {
				mDbUser = mDBManager.getUserById(SharedPreferenceUtils.getValueByKey(UpdatePersonalInfoActivity.this,"currentuserid"));
				mDbUser.setAgeRange(age);
				tvAge.setText(age);
				mDBManager.updateUserByID(mDbUser);
				BaseToast.showBottomToast(R.string.update_age_success);
			}
		}
		
	}
	
	/**
	 * 修改用户身高回调
	 *
	 */
	class UpdateUserHeightCallBack implements BizUpdateUserInfoCallBack{

		/**
		 * On success the record keeps centimetres: metric saves mHeight as picked, and imperial
		 * converts the feet choice back through footToCentemeters, while the label shows the
		 * picked value in its own unit.
		 */
		@Override
		public void callUpdateUserInfoCallBack(RspStringEntity response) {
			dismissLoadingDialog();
			if (!responseFiter(response)) {
				mDbUser = mDBManager.getUserById(SharedPreferenceUtils.getValueByKey(UpdatePersonalInfoActivity.this,"currentuserid"));
				if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(UpdatePersonalInfoActivity.this,"unit"))) {
					mDbUser.setHeight(mHeight);
					tvHeight.setText(mHeight +" "+ "cm");
				}else{
					mDbUser.setHeight(ObandTools.footToCentemeters(Double.parseDouble(mHeight))+"");
					tvHeight.setText(mHeight +" "+ "ft");
				}
				mDBManager.updateUserByID(mDbUser);
				BaseToast.showBottomToast(R.string.update_height_success);
			}
		}
		
	}
	
	/**
	 * 修改用户体重回调
	 *
	 */
	class UpdateUserWeightCallBack implements BizUpdateUserInfoCallBack{
		
		/**
		 * On success the record keeps kilograms: metric saves mWeight as picked, and imperial
		 * converts the pound choice back through poundToKilogramme, while the label shows the
		 * picked value in its own unit.
		 */
		@Override
		public void callUpdateUserInfoCallBack(RspStringEntity response) {
			dismissLoadingDialog();
			if (!responseFiter(response)) {
				mDbUser = mDBManager.getUserById(SharedPreferenceUtils.getValueByKey(UpdatePersonalInfoActivity.this,"currentuserid"));
				if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(UpdatePersonalInfoActivity.this,"unit"))) {
					mDbUser.setWeight(String.valueOf(mWeight));
					tvWeight.setText(mWeight +" "+ "kg");
				}else{
					mDbUser.setWeight(ObandTools.poundToKilogramme(Double.parseDouble(mWeight))+"");
					tvWeight.setText(mWeight +" "+ "lb");
				}
				mDBManager.updateUserByID(mDbUser);
				BaseToast.showBottomToast(R.string.update_weight_succes);
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		//注销事件总线
		if (null!=drawable) {
			drawable = null;
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
