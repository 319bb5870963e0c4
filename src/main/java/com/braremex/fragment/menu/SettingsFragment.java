/*
 * Settings screen that shows the signed-in user's name, sex icon and photo, sends taps to the
 * various settings activities, and runs three server flows: changing the profile photo, unbinding
 * the band, and logging off. The photo flow goes from the gallery or camera to the crop activity.
 * onActivityResult then uploads the cropped file on a worker thread and posts the outcome to
 * handler. On success, updateUserInfo sends the new logo to the server, and its callback stores
 * the logo locally and posts an UpdateUiEvent with flag 5, which onEvent answers by reloading the
 * photo. The unbind flow fetches the user's bound devices, has handler show a confirm dialog, then
 * calls relieveUserDevice and disconnects every device connection. The fragment registers on the
 * default EventBus in onCreate and unregisters in onDestroy.
 */
package com.braremex.fragment.menu;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braremex.base.BaseFragment;
import com.braremex.base.IBaseView;
import com.braremex.bean.BindedDevice;
import com.braremex.bean.RspBindedDevice;
import com.braremex.bean.RspStringEntity;
import com.braremex.biz.session.BizDeviceSession;
import com.braremex.biz.session.BizUserSession;
import com.braremex.bizcallback.mbm.BizGetUserDeviceByUserCallBack;
import com.braremex.bizcallback.mbm.BizRelieveUserDeviceCallBack;
import com.braremex.bizcallback.user.BizUpdateUserInfoCallBack;
import com.braremex.cacheutils.CacheFileUtil;
import com.braremex.cacheutils.CacheImageCache;
import com.braremex.cacheutils.CacheImageDownloader;
import com.braremex.cacheutils.CacheStrUtil;
import com.braremex.context.ObandAppLog;
import com.braremex.cropimage.AbStrUtil;
import com.braremex.device.AppQueueManager;
import com.braremex.device.FiiBandDeviceConnect;
import com.braremex.device.ObandO2DeviceConnect;
import com.braremex.device.ObandT1DeviceConnect;
import com.braremex.device.ObandT2DeviceConnect;
import com.braremex.event.DeviceEvent;
import com.braremex.event.UpdateUiEvent;
import com.braremex.network.Connection;
import com.braremex.services.FindPhoneService;
import com.braremex.touchfitapp.AboutUsActivity;
import com.braremex.touchfitapp.ChangePwdActivity;
import com.braremex.touchfitapp.CropImageActivity;
import com.braremex.touchfitapp.DeviceSyncActivity;
import com.braremex.touchfitapp.LoginOrRegisterActivity;
import com.braremex.touchfitapp.O2UpgradeFirmwareActivity;
import com.braremex.touchfitapp.ObandApplication;
import com.braremex.touchfitapp.R;
import com.braremex.touchfitapp.RemindSetActivity;
import com.braremex.touchfitapp.SleepTimeSettingActivity;
import com.braremex.touchfitapp.TargetSettingsActivity;
import com.braremex.touchfitapp.UpdatePersonalInfoActivity;
import com.braremex.touchfitapp.UpgradeFirmwareActivity;
import com.braremex.utils.BaseDialog;
import com.braremex.utils.BaseSelectPictureUtil;
import com.braremex.utils.BaseToast;
import com.braremex.utils.ImageUtils;
import com.braremex.utils.ObandImageLoader;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.chooser.FileUtils;
import com.braremex.widget.SlidingButton;

import de.greenrobot.event.EventBus;

import java.io.File;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, IBaseView.InitUI, BaseSelectPictureUtil.ITakePhoto, BizUpdateUserInfoCallBack, BaseDialog.IDoubleDialogClick, BizRelieveUserDeviceCallBack, BizGetUserDeviceByUserCallBack {

	public static final String TAG = "SettingsFragment";
	/**
	 * Request codes passed to startActivityForResult; onActivityResult branches on them, so each
	 * must differ from the others.
	 */
	private final static int PHOTO_PICKED_WITH_DATA = 3021;// 图库选择图片标记
	private final static int CAMERA_CROP_DATA = 3022;// 剪切
	private final static int CAMERA_WITH_DATA = 3023;// 拍摄照片标记
	/**
	 * What codes the upload thread posts to handler; they must not clash with -100, the code used
	 * for the unbind confirmation.
	 */
	private static final int UPLOADIMGSUCCESS = 2;
	private static final int UPLOADIMGFAIL = 3;
	private Button btnUpdateInfo;
	private RelativeLayout asyDataLay, setSportDietLay, setSleepTimeLay, setPwdLay, aboutObandLay, 
	setSportRemindLay;
	private Drawable drawable;
	private RelativeLayout setAlarmClockLay;
	private ImageView setPhotoImg;
	private Button setLogOffBtn;
	private TextView setNickTxt, setRemarkTxt;
	private BizUserSession userSession;
	/**
	 * Server-side logo name returned by the upload; written on the worker thread in
	 * commitOrderImage and read later by updateUserInfo and by the update callback.
	 */
	private String logo;
	private String photoPath;
	private File PHOTO_DIR = null;
	/**
	 * Path of the camera capture, delivered through callPothoPath before the camera returns; an
	 * empty value makes the CAMERA_WITH_DATA branch show a failure toast.
	 */
	private String mCurrentPhotoPath;
	/**
	 * Used by getPhotoImg for http paths; it is only created in initUi, so the download branch
	 * must not be reached before initUi has run.
	 */
	private CacheImageDownloader mAbImageDownloader = null;
	private FindPhoneService findPhoneService = null;
	/**
	 * The unbind confirmation dialog; both button listeners dismiss it through this field.
	 */
	private Dialog dialog;
	private SlidingButton settingsMsgTipSlidingBtn,settingsGetChalSlidingBtn;
	private ServiceConnection serviceConnection = null;
	private BluetoothAdapter mBluetoothAdapter;
	private RelativeLayout about;
	private TextView tvUpgrade;
	/**
	 * Receives the upload results from the worker thread and the bound-device reply; it dismisses
	 * the loading dialog first for every message, since each path that posts here showed one.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dismissLoadingDialog();
			// Only the -100 message carries an object; for the upload codes msg.obj is null and r
			// goes unused.
			final RspBindedDevice r = (RspBindedDevice) msg.obj;
			switch (msg.what) {
			// -100 comes from callGetUserDeviceByUserCallBack only after it has checked that the
			// result list has at least one entry, so get(0) below always finds a device.
			case -100:
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String warning = getResources().getString(R.string.unbind_warning);
						// The warning switches to the O2-specific text when the O2 connection
						// holds a device whose name equals that exact string; any other name, or
						// no device, keeps the general warning.
						if(ObandO2DeviceConnect.getinstance(mContext).getmObandDevice() != null && !TextUtils.isEmpty(ObandO2DeviceConnect.getinstance(mContext).getmObandDevice().getName()) 
								&& "Aurora O2".equals(ObandO2DeviceConnect.getinstance(mContext).getmObandDevice().getName())){
							warning = getResources().getString(R.string.o2_unbind_warning);
						}
						dialog = BaseDialog.createDialogByString(getActivity(), null, 0, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Only the first bound device is unbound; any further entries in
								// the list are ignored.
								BindedDevice db = (BindedDevice) r.getResult().get(0);
								String account = SharedPreferenceUtils.getValueByKey(getActivity(), "currentaccount");
								// The server request is sent first, but the local teardown below
								// runs at once without waiting for the reply;
								// CallBizRelieveUserDeviceCallBack clears the stored device keys
								// only if the server accepts.
								relieveUserDevice(account, db.getDeviceCode());
								ObandApplication.mObandDevice = null;
								ObandT2DeviceConnect.getinstance(mContext).disconnect();
								ObandT1DeviceConnect.getinstance(mContext).disconnect();
								FiiBandDeviceConnect.getinstance(mContext).disconnect();
								ObandO2DeviceConnect.getinstance(mContext).disconnect();
								// Removing the stored hardware version and device id and resetting
								// the T2 version flag leaves no stale values behind for the next
								// device.
								SharedPreferenceUtils.removeKey(mContext, "hardware_version");
								SharedPreferenceUtils.removeKey(mContext, "current_device_ID");
								ObandT2DeviceConnect.getinstance(mContext).setHasReadVersion(false);
								if (dialog != null) {
									dialog.dismiss();
								}
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (dialog != null) {
									dialog.dismiss();
								}
							}
						}, getResources().getString(R.string.warning), warning, R.string.ok, R.string.cancel);
						((CheckBox) dialog.findViewById(R.id.dialog_check)).setVisibility(View.GONE);
						dialog.show();
					}
				});
				break;
			case UPLOADIMGSUCCESS:
				// The upload finishes on another thread, so the fragment may have left its
				// activity by then; the profile update is skipped in that case.
				if (getActivity() != null) {
					updateUserInfo();
				}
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pairs with the unregister in onDestroy; onEvent below is the subscriber method.
		EventBus.getDefault().register(this);
		initDBManager();
	}

	/**
	 * Factory that stores the page position in the arguments bundle under the key position; for
	 * example, instantiation(2) gives a fragment whose arguments hold position=2.
	 */
	public static SettingsFragment instantiation(int position) {
		SettingsFragment settingsFragment = new SettingsFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		settingsFragment.setArguments(args);
		return settingsFragment;
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (getView() == null) {
			return;
		}
		getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCreateView() {
		setTitleText(R.string.setting_txt);
		showLeft(View.GONE);
		showContentView(R.layout.settings_layout, this);
		mDbUser = mDBManager.getUserById(mUserId);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Rebuilds the logo URL from the stored logo name and evicts its cached copy before displaying
	 * it, so a new photo uploaded under the same URL is fetched again rather than shown from
	 * cache.
	 */
	public void updatePhoto() {
		mDbUser = mDBManager.getUserById(mUserId);
		if (mDbUser != null && mDbUser.getLogo() != null) {
			String logoUrl = ImageUtils.getUserLogoImgUrl(getActivity(), mUserId, mDbUser.getLogo().trim(), 0);
			ObandImageLoader.removeImageCache(logoUrl);
			ObandImageLoader.displayImage(logoUrl, setPhotoImg, ObandImageLoader.getUserLogoOptions());
		}
	}

	/**
	 * Sex value "0" picks the girl icon; any other value, null included, picks the boy icon.
	 */
	public void setUserInfo() {
		if (mDbUser != null) {
			setNickTxt.setText(mDbUser.getUserName());
			if ("0".equals(mDbUser.getSex())) {
				drawable = getResources().getDrawable(R.drawable.maingirlicon);
			} else {
				drawable = getResources().getDrawable(R.drawable.mainboyicon);
			}
			// setCompoundDrawables uses the drawable's bounds, so they are set to its minimum size
			// first or the icon would draw with zero size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			setNickTxt.setCompoundDrawables(null, null, drawable, null);
			updatePhoto();
		}
	}

	@Override
	public void initUi() {
		btnUpdateInfo = (Button) findViewById(R.id.settings_toeditinfobtn);
		asyDataLay = (RelativeLayout) findViewById(R.id.settings_asydatalay);
		setSportDietLay = (RelativeLayout) findViewById(R.id.settings_setsportdietlay);
		setSleepTimeLay = (RelativeLayout) findViewById(R.id.settings_setsleeptimelay);
		setSportRemindLay = (RelativeLayout) findViewById(R.id.settings_setremindlay);
		setAlarmClockLay = (RelativeLayout) findViewById(R.id.settings_alarmclocklay);
		setPwdLay = (RelativeLayout) findViewById(R.id.settings_setpwdlay);
		aboutObandLay = (RelativeLayout) findViewById(R.id.settings_aboutobandlay);

		tvUpgrade = (TextView) findViewById(R.id.settings_tvupgrade);
		String version = SharedPreferenceUtils.getValueByKey(mContext, "hardware_version");
		if(!TextUtils.isEmpty(version)){
		}

		about = (RelativeLayout) findViewById(R.id.settings_aboutoband);
		setPhotoImg = (ImageView) findViewById(R.id.settings_photoimg);
		setLogOffBtn = (Button) findViewById(R.id.settings_logoffbtn);
		setNickTxt = (TextView) findViewById(R.id.settings_nicktxt);
		setRemarkTxt = (TextView) findViewById(R.id.settings_remarktxt);
		asyDataLay.setOnClickListener(this);
		setSportDietLay.setOnClickListener(this);
		setSleepTimeLay.setOnClickListener(this);
		setPwdLay.setOnClickListener(this);
		aboutObandLay.setOnClickListener(this);
		setPhotoImg.setOnClickListener(this);
		setLogOffBtn.setOnClickListener(this);
		setSportRemindLay.setOnClickListener(this);
		setAlarmClockLay.setOnClickListener(this);
		about.setOnClickListener(this);
		btnUpdateInfo.setOnClickListener(this);

		// A 60x60 downloader that shows the default photo icon for the loading, error and no-image
		// states.
		mAbImageDownloader = new CacheImageDownloader(getActivity());
		mAbImageDownloader.setWidth(60);
		mAbImageDownloader.setHeight(60);
		mAbImageDownloader.setLoadingImage(R.drawable.defaultphotoicon);
		mAbImageDownloader.setErrorImage(R.drawable.defaultphotoicon);
		mAbImageDownloader.setNoImage(R.drawable.defaultphotoicon);
		setUserInfo();
	}

	/**
	 * Flag 5 is posted by callUpdateUserInfoCallBack after a logo change; the user id is read
	 * again from preferences before the row is reloaded.
	 */
	public void onEvent(UpdateUiEvent event) {
		if (event.getFlag() == 5) {
			mUserId = SharedPreferenceUtils.getValueByKey(getActivity(), "currentuserid");
			if (!TextUtils.isEmpty(mUserId)) {
				mDbUser = mDBManager.getUserById(mUserId);
			}
			updatePhoto();
			setNickTxt.setText(mDbUser.getUserName());
		}
	}

	/**
	 * 获得文件路径
	 * 
	 * @param uri
	 *            文件路径的Uri
	 * @return 文件路径
	 */
	public String getPath(Uri uri) {
		// Resolves the Uri from the gallery result to a filesystem path through FileUtils.
		String path = FileUtils.getPath(getActivity(), uri);
		return path;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		super.onActivityResult(requestCode, resultCode, mIntent);
		Activity mContext = getActivity();
		// Cancelled or failed results take no action for any request code.
		if (resultCode == mContext.RESULT_OK) {
			switch (requestCode) {
			
			case PHOTO_PICKED_WITH_DATA:// 从图库中选择图片
			
				// Gallery pick: the image goes to the crop screen, which returns under
				// CAMERA_CROP_DATA; a path that can't be resolved shows a toast instead.
				Uri uri = mIntent.getData();
				String currentFilePath = getPath(uri);
				if (!AbStrUtil.isEmpty(currentFilePath)) {
					Intent intent1 = new Intent(getActivity(), CropImageActivity.class);
					intent1.putExtra("PATH", currentFilePath);
					startActivityForResult(intent1, CAMERA_CROP_DATA);
				} else {
					BaseToast.showBottomLongToast(R.string.nofileinsdcardtxt);
				}
				break;
			case CAMERA_CROP_DATA:// 取得裁剪后的头像
				// The crop activity returns the cropped file path in the PATH extra; the image is
				// shown at once and then uploaded.
				String path = mIntent.getStringExtra("PATH");
				Log.d(TAG, "裁剪后得到的图片的路径是 = " + path);
				getPhotoImg(path);
				photoPath = path;
				commitOrderImage(photoPath);
				break;
			case CAMERA_WITH_DATA:
				// 照相机程序返回的,再次调用图片剪辑程序去修剪图片

				Log.d(TAG, "将要进行裁剪的图片的路径是 = " + mCurrentPhotoPath);
				// Camera capture: the path was set through callPothoPath when the capture started,
				// and that file goes to the same crop screen as a gallery pick.
				if(TextUtils.isEmpty(mCurrentPhotoPath)){
					BaseToast.showBottomLongToast(R.string.getpicturefailtxt);
					return;
				}
				String currentFilePath2 = mCurrentPhotoPath;
				Intent intent = new Intent(getActivity(), CropImageActivity.class);
				intent.putExtra("PATH", currentFilePath2);
				startActivityForResult(intent, CAMERA_CROP_DATA);
				break;
			}

		}
	}

	/**
	 * Sends the profile with the new logo name; the other fields are copied from the stored user
	 * row so that only the logo changes.
	 */
	public void updateUserInfo() {
		showLoadingDialog();
		if (userSession == null)
			userSession = new BizUserSession(mContext);
		mDbUser = mDBManager.getUserById(SharedPreferenceUtils.getValueByKey(getActivity(), "currentuserid"));
		String stepDistance = mDbUser.getStepDistance();
		// Step distance defaults to 40 when none is stored; a stored value must be a plain integer
		// string such as 65, or parseInt throws.
		int stepDis = 40;
		if(!TextUtils.isEmpty(stepDistance)){
			stepDis = Integer.parseInt(stepDistance);
		}

		userSession.updateUserInfo(SharedPreferenceUtils.getValueByKey(mContext, "currentaccount"), mDbUser.getWeight(), mDbUser.getHeight(), mDbUser.getAgeRange(), logo, mDbUser.getUserName(),stepDis, this);
	}

	/**
	 * Runs the upload on a new thread so the network call stays off the main thread; the result
	 * returns to handler as UPLOADIMGSUCCESS or UPLOADIMGFAIL.
	 */
	public void commitOrderImage(final String filePath) {
		if (Connection.isNetworkConnected(getActivity())) {
			showLoadingDialog();
			new Thread() {
				@Override
				public void run() {
					File file = new File(filePath);
					// The upload name is the user id plus .jpg; for example, user 1024 gives
					// 1024.jpg, so each user has a single logo file name.
					String fileName = new StringBuilder(String.valueOf(mUserId)).append(".jpg").toString();
					ObandAppLog.v(TAG, "uid====" + mUserId);
					try {
						logo = ImageUtils.uploadLogoFile(file, "head", mUserId, fileName, getActivity());
						ObandAppLog.v(TAG, "logo======" + logo);
						// Any exception from the upload maps to UPLOADIMGFAIL, which shows the
						// server-busy toast.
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
	 * 显示头像：网络地址、资源id或本地文件
	 */
	public void getPhotoImg(String filePath) {
		if (!CacheStrUtil.isEmpty(filePath)) {
			if (!CacheStrUtil.isEmpty(filePath)) {
				Bitmap bitmap = CacheImageCache.getBitmapFromCache(filePath);
				if (bitmap == null) {
					// The default icon shows while the download runs.
					setPhotoImg.setImageResource(R.drawable.defaultphotoicon);
					if (filePath.indexOf("http://") != -1) {
						mAbImageDownloader.setType(2);
						mAbImageDownloader.display(setPhotoImg, filePath);
					} else if (filePath.indexOf("/") == -1) {
						try {
							// A non-numeric or unknown resource id falls back to the default icon.
							int res = Integer.parseInt(filePath);
							setPhotoImg.setImageDrawable(getResources().getDrawable(res));
						} catch (Exception e) {
							setPhotoImg.setImageResource(R.drawable.defaultphotoicon);
						}
					} else {
						// A null bitmap, from a file that can't be decoded, also falls back to the
						// default icon.
						Bitmap mBitmap = CacheFileUtil.getBitmapFromSD(new File(filePath), 1, 60, 60);
						if (mBitmap != null) {
							setPhotoImg.setImageBitmap(mBitmap);
						} else {
							setPhotoImg.setImageResource(R.drawable.defaultphotoicon);
						}
					}
				} else {
					setPhotoImg.setImageBitmap(bitmap);
				}
			} else {
				setPhotoImg.setImageResource(R.drawable.defaultphotoicon);
			}
		} else {
			// An empty path is reported with the no-storage toast.
			BaseToast.showBottomLongToast(getResources().getString(R.string.nosdcardtxt));
		}
	}

	/**
	 * Both device calls show the loading dialog, and their callbacks dismiss it.
	 */
	public void relieveUserDevice(String account, String deviceCode) {
		showLoadingDialog();
		BizDeviceSession session = new BizDeviceSession(getActivity());
		session.relieveUserDevice(account, deviceCode, this);
	}
	public void getUserDeviceByUser(String account) {
		showLoadingDialog();
		BizDeviceSession session = new BizDeviceSession(getActivity());
		session.getUserDeviceByUser(account, this);
	}

	@Override
	public void onClick(View v) {
		// Cases that only navigate set intent, which is started after the switch; the other cases
		// act directly and leave it null.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.settings_photoimg:
			BaseDialog.showSelectPictureDialog(mContext, this);
			break;
		case R.id.settings_toeditinfobtn:
			intent = new Intent(getActivity(), UpdatePersonalInfoActivity.class);
			break;
		case R.id.settings_asydatalay:
			intent = new Intent(getActivity(), DeviceSyncActivity.class);
			break;
		case R.id.settings_setsportdietlay:
			intent = new Intent(getActivity(), TargetSettingsActivity.class);

			break;
		case R.id.settings_setremindlay:
			intent = new Intent(getActivity(), RemindSetActivity.class);
			break;
		case R.id.settings_alarmclocklay:
			// The alarm clock entry starts the unbind flow: it fetches the bound devices first,
			// and the reply leads to the confirm dialog through handler.
			String account = SharedPreferenceUtils.getValueByKey(getActivity(), "currentaccount");
			getUserDeviceByUser(account);
			break;
		case R.id.settings_setsleeptimelay:
			intent = new Intent(getActivity(), SleepTimeSettingActivity.class);
			break;
		case R.id.settings_setpwdlay:
			intent = new Intent(getActivity(), ChangePwdActivity.class);
			break;
		case R.id.settings_aboutobandlay:
			// A firmware upgrade needs a stored device id and type, a current device in the
			// application, and a type of T2 or the O2 name; each failed check ends with a toast.
			// Confirming the tips dialog leads to onOk.
			String currentDeviceId = SharedPreferenceUtils.getValueByKey(getActivity(), "current_device_ID");
			String currentDeviceType = SharedPreferenceUtils.getValueByKey(getActivity(), "current_divice_type");;
			if(TextUtils.isEmpty(currentDeviceId) || TextUtils.isEmpty(currentDeviceType)) {
				BaseToast.showBottomLongToast(getResources().getString(R.string.syncdatafirsttxt));
				return;
			}
			if(ObandApplication.mObandDevice == null){
				BaseToast.showBottomLongToast(getResources().getString(R.string.syncdatafirsttxt));
				return;
			}
			if (!"T2".equals(currentDeviceType) && !"Aurora O2".equals(currentDeviceType)) {
				BaseToast.showBottomLongToast(R.string.thisdevicenotsupportotatxt);
				return;
			}
			BaseDialog.showTipsDialog(getActivity(), 0, getResources().getString(R.string.otawarntxt), getResources().getString(R.string.warningtxt), getResources().getString(R.string.upgradetxt),this);
			break;
		case R.id.settings_aboutoband:
			intent = new Intent(getActivity(), AboutUsActivity.class);
			break;
		case R.id.settings_logoffbtn:
			// 	停止所有对手环设置的操作，退出当前的账号之后，
			SharedPreferenceUtils.putValueAndKey(getActivity(), "currentuserid", null);
			SharedPreferenceUtils.putValueAndKey(getActivity(), "token", null);
			AppQueueManager.getInstance().shutdownWork();
			SharedPreferenceUtils.putValueAndKey(getActivity(), "current_device_ID", null);
			SharedPreferenceUtils.putValueAndKey(getActivity(), "current_divice_type", null);
			SharedPreferenceUtils.removeKey(mContext, "wether_show_setting_dialog");
			SharedPreferenceUtils.removeKey(mContext, "hardware_version");
			mDBManager.delSleepItemByUserIdAndDate(mUserId);
			ObandT2DeviceConnect.getinstance(mContext).disconnect();
			ObandT1DeviceConnect.getinstance(mContext).disconnect();
			FiiBandDeviceConnect.getinstance(mContext).disconnect();
			ObandO2DeviceConnect.getinstance(mContext).disconnect();
			ObandT2DeviceConnect.getinstance(mContext).setHasReadVersion(false);
			intent = new Intent(getActivity(), LoginOrRegisterActivity.class);
			getActivity().finish();
			break;
		}

		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public void callPothoPath(String path) {
		mCurrentPhotoPath = path;
	}

	@Override
	public void callUpdateUserInfoCallBack(RspStringEntity r) {
		dismissLoadingDialog();
		if (getActivity() == null) {
			return;
		}
		// A true result from responseFiter skips the local update and the event.
		if (!responseFiter(r)) {
			mDbUser = mDBManager.getUserById(SharedPreferenceUtils.getValueByKey(getActivity(), "currentuserid"));
			if (logo != null && !"".equals(logo)) {
				mDbUser.setLogo(logo);
				mDBManager.updateUserByID(mDbUser);
			}
			BaseToast.showBottomLongToast(getResources().getString(R.string.uploadlogosuccesstxt));
			UpdateUiEvent event = new UpdateUiEvent();
			event.setFlag(5);
			EventBus.getDefault().post(event);
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onCancle() {

	}

	@Override
	public void onOk() {
		String currentDeviceId = SharedPreferenceUtils.getValueByKey(getActivity(), "current_device_ID");
		String currentDeviceType = SharedPreferenceUtils.getValueByKey(getActivity(), "current_divice_type");
		if("T2".equals(currentDeviceType) || "T2".equals(currentDeviceType)){
			Intent toUpgrade = new Intent(getActivity(), UpgradeFirmwareActivity.class);
			startActivity(toUpgrade);
		}else{
			Intent toUpgrade = new Intent(getActivity(), O2UpgradeFirmwareActivity.class);
			startActivity(toUpgrade);
		}
	}

	@Override
	public void CallBizRelieveUserDeviceCallBack(RspStringEntity r) {
		dismissLoadingDialog();
		if (getActivity() == null) {
			return;
		}
		if (!responseFiter(r)) {
			BaseToast.showBottomLongToast(R.string.unbinddevicesuccesstxt);
			SharedPreferenceUtils.putValueAndKey(mContext, "current_device_ID", null);
			SharedPreferenceUtils.putValueAndKey(mContext, "current_divice_type", null);
			SharedPreferenceUtils.removeKey(mContext, "wether_show_setting_dialog");
			DeviceEvent event = new DeviceEvent();
			event.setFlag(3);
			EventBus.getDefault().post(event);
		}
	}

	@Override
	public void callGetUserDeviceByUserCallBack(RspBindedDevice r) {
		dismissLoadingDialog();
		if (getActivity() == null) {
			return;
		}
		if (!responseFiter(r)) {
			if (r.getResult() != null && r.getResult().size() > 0) {
				Message msg = handler.obtainMessage();
				msg.obj = r;
				msg.what = -100;
				handler.sendMessage(msg);
			} else {
				BaseToast.showBottomLongToast(R.string.havenotbinddevicetxt);
			}
		}
	}

	@Override
	public void showBackgroundDark() {
	}

	@Override
	public void HideBackground() {
	}

}
