/*
 * Runs the app's main screen: three radio-button tabs swap home, friends and settings fragments
 * through a FragmentPagerAdapter, and app-wide EventBus events drive the screen's UI and Bluetooth
 * reactions. onCreate turns on the AppQueueManager work queue, registers with EventBus, shows the
 * home fragment, starts the notification listener service, records the visible window height and
 * fetches the Bluetooth adapter; onDestroy unregisters, drops pending handler messages, shuts the
 * queue down and clears the application's message queue. A device disconnect event starts a chain
 * of Handler messages that shows a loading dialog, enables Bluetooth, polls its state and then
 * opens DeviceSyncActivity. Events from the demo overlay save the never-show-again choice and show
 * or hide a swipe-up guide view.
 */
package com.braremex.touchfitapp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.octo.android.robodemo.LabeledPoint;
import com.octo.android.robodemo.RoboDemo;
import com.braremex.base.BaseActivity;
import com.braremex.base.BaseFragment;
import com.braremex.base.IBaseView;
import com.braremex.context.ObandAppLog;
import com.braremex.device.AppQueueManager;
import com.braremex.event.DeviceEvent;
import com.braremex.event.UpdateUiEvent;
import com.braremex.fragment.menu.FriendsFragment;
import com.braremex.fragment.menu.MainFragment;
import com.braremex.fragment.menu.SettingsFragment;
import com.braremex.services.ObandNotificationListenerService;
import com.braremex.utils.BaseToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Queue;

/**
 * MainActivity class
 * 
 */
public class MainActivity extends BaseActivity
		implements CompoundButton.OnCheckedChangeListener,IBaseView.InitUI {

	public static final String NETSTATECHANGEACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	public static final String UPATEHEADTEXT = "updateheadtext";
	public static final String TAG = "MainActivity";
	private static final String DEMO_ACTIVITY_ID = "demo-main-activity";
	private RadioGroup mRadioGroup;

	private RadioButton homeBtn;
	private RadioButton settingsBtn;
	private RadioButton friendsBtn;
	private FrameLayout mContainer;
	private Fragment mCurrentFragment;
	protected BluetoothManager bluetoothManager;
	protected BluetoothAdapter bluetoothAdapter;
	private int mCurrentID = R.id.tb_home_button;
	public static final int CREATESUCCESS = 0;
	/**
	 * Height in pixels of the visible window frame, measured once in onCreate; static so other
	 * classes can read it, and 0 until then.
	 */
	public static int mWinheight = 0;

	private Bundle bundle;
	/**
	 * Keeps displayDemoIfNeeded from launching the demo more than once per activity instance, even
	 * while never-show-again is unset.
	 */
	private boolean showDemo = true;

	//
	private static final int RECONNECT = 7;
	/**
	 * Handler message codes: RECONNECT leads to OPEN_BLUETOOTH_THEN_CONNECT, then repeated
	 * CHECK_BLUETOOTH_STATE, then RE_SCAN; CLOSE_BLUETOOTH leads to OPEN_BLUETOOTH.
	 */
	private static final int OPEN_BLUETOOTH_THEN_CONNECT = 8;
	private static final int RE_SCAN = 9;
	private static final int CHECK_BLUETOOTH_STATE = 10;
	private static final int CLOSE_BLUETOOTH = 11;
	private static final int OPEN_BLUETOOTH = 12;
	/**
	 * Number of failed CHECK_BLUETOOTH_STATE polls in the current attempt; set back to 0 on
	 * success or when giving up.
	 */
	private int times = 0;

	public interface MyOnTouchListener {
		public boolean onTouch(MotionEvent ev);
	}

	/**
	 * Static so that fragments can register here; every listener sees each touch before normal
	 * dispatch. The 10 is only the starting capacity, not a limit.
	 */
	public static ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(10);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state when restoring, otherwise the launch intent's extras, which can be null.
		bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
		showContentView(R.layout.base, this);

		//注册队列
		AppQueueManager.getInstance().setWorkSwitch(true);
		// The work switch is set before initWork; onDestroy balances this with shutdownWork.
		AppQueueManager.getInstance().initWork();

		// 注册eventbus
		EventBus.getDefault().register(this);

		setTitleVisiable(View.GONE);
		enableSliding(false);

		// 设置默认Fragment
		mCurrentFragment = (Fragment) mFragmentPagerAdapter.instantiateItem(
				mContainer, R.id.tb_home_button);
		// instantiateItem only adds the fragment inside a pending transaction; setPrimaryItem
		// marks it as the visible one and finishUpdate commits it, so without these two calls the
		// home tab would not appear. The adapter field is declared below but is initialised at
		// construction, before onCreate runs.
		mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, mCurrentFragment);
		mFragmentPagerAdapter.finishUpdate(mContainer);

		//注册监听Notification
		Intent listenNotification = new Intent(this, ObandNotificationListenerService.class);
		startService(listenNotification);

		Rect fram = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(fram);
		mWinheight = fram.height();
		
		bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
		// The adapter can be null on a device without Bluetooth, which is why the handler checks
		// it before each enable.
		bluetoothAdapter = bluetoothManager.getAdapter();
	}

	// This Fragments will be managed by FragmentPagerAdapter.
	private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(
			getSupportFragmentManager()) {
		// Positions here are view ids, not indexes 0 to 2: the activity passes the checked
		// button's id as the position, so each tab id maps to its fragment and any other id falls
		// back to home. The adapter tags created fragments by this position, so returning to a tab
		// reuses its fragment instead of calling getItem again.
		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			BaseFragment baseFragment;
			switch (position) {
			case R.id.tb_home_button:
				baseFragment = MainFragment.instantiation(1);
				break;

			case R.id.tb_friends_button:
				baseFragment = FriendsFragment.instantiation(2);
				break;

			case R.id.tb_setting_button:
				baseFragment = SettingsFragment.instantiation(3);
				break;

			default:
				baseFragment = MainFragment.instantiation(1);
				break;
			}

			fragment = baseFragment;

			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}
	};

	/**
	 * 未勾选不再显示时，启动一次主页面的demo说明
	 */
	private void displayDemoIfNeeded() {
		// The demo is launched only when the user has not chosen never-show-again and it has not
		// yet been shown by this instance; one labeled point carries the sport-detail tip.
		boolean neverShowDemoAgain = RoboDemo.isNeverShowAgain(this, DEMO_ACTIVITY_ID);
		if (!neverShowDemoAgain && showDemo) {
			showDemo = false;
			ArrayList<LabeledPoint> arrayListPoints = new ArrayList<LabeledPoint>();
			LabeledPoint p = new LabeledPoint(this, 0.95f, 0.05f,
					getResources().getString(R.string.tips_show_sport_detail));
			arrayListPoints.add(p);
			Intent intent = new Intent(this, MainActivityDemoActivity.class);
			RoboDemo.prepareDemoActivityIntent(intent, DEMO_ACTIVITY_ID, arrayListPoints);
			startActivity(intent);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Return values of the listeners are ignored, so they can observe touches but cannot
		// consume them; normal dispatch always follows.
		for (MyOnTouchListener listener : onTouchListeners) {
			listener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	
//	假如你的Activity中调用了另外一个Activity（拍照、选择一个图片等），并返回了数据，同时你又在这个Activity中重载了onActivityResult
//	方法，那么你最好加上对other Fragment中的onActivityResult的调用，否则fragment的onActivityResult将不会被调用到。
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		super.onActivityResult(requestCode, resultCode, mIntent);
		// Only the fragment of the current tab receives the result; fragments of other tabs do
		// not.
		mCurrentFragment.onActivityResult(requestCode, resultCode, mIntent);
	}

	/**
	 * 
	 * 获取主页面全屏guide用于显示手机上滑
	 */
	private View inflated;
	private AnimationDrawable anim;

	/**
	 * 
	 * 获取到显示描述说明的view
	 */
	private void showNavigationUp() {
		// The guide is shown and its frame animation started only while the demo is not flagged
		// never-show-again; inflated must already be set by initUi.
		boolean reminder = RoboDemo.isNeverShowAgain(MainActivity.this,
				DEMO_ACTIVITY_ID);
		if (!reminder) {	
			// 显示
			inflated.setVisibility(View.VISIBLE);
			ImageView imgUp = (ImageView) inflated
					.findViewById(R.id.img_guide_up);
			imgUp.setBackgroundResource(R.anim.main_frame_up);
			anim = (AnimationDrawable) imgUp.getBackground();
			anim.start();
		}

	}

	// onEvent is the default method. 如果想自定义名字比如说updateUi，那么就被执行updateUi(UpdateUiEvent
	// event),注意方法是public的
	public void onEvent(UpdateUiEvent event) {
		// Flag 1 may be posted from a background thread, so the check runs on the UI thread;
		// checking the home button fires onCheckedChanged, which shows the home fragment.
		if (event.getFlag() == 1) {
			
			ObandAppLog.w("jason_log", "mainactivity onEvent sync then update");
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					homeBtn.setChecked(true);
				}
			});
		}

		// flag==6说明demo本页面的说明已经完了
		if (event.getFlag() == 6) {
			// Flag 6 comes from MainActivityDemoActivity when the demo closes. showNavigationUp
			// runs before the commit below, so it reads the preference as it was before this
			// event.
			showNavigationUp();
			boolean demoNever = event.isBoolValue();
			SharedPreferences.Editor editor = getSharedPreferences("default",
					Context.MODE_PRIVATE).edit();
			// boolValue is the never-again checkbox: true stores the flag in the "default"
			// preferences under DEMO_ACTIVITY_ID, false removes the key so the flag is cleared.
			if (demoNever) {
				editor = editor.putBoolean(DEMO_ACTIVITY_ID, true);
			} else {
				editor = editor.remove(DEMO_ACTIVITY_ID);
			}
			editor.commit();
		}
		// 显示为不可见
		if (event.getFlag() == 7) {
			// Flag 7 hides the swipe-up guide again.
			inflated.setVisibility(View.INVISIBLE);
		}

		if (event.getFlag() == 12) {
			finish();
		}

	}

	/**
	 * 
	 * 处理设备事件：断开后重连蓝牙，并提示写入闹钟、目标、运动提醒的结果
	 * 
	 */
	public void onEvent(DeviceEvent event) {
		// Flag 2 drops the current device and starts the reconnect chain; flag 3 schedules
		// Bluetooth to be enabled again after two seconds.
		if (event.getFlag() == 2) {
			ObandApplication.mObandDevice = null;
			handler.sendEmptyMessage(RECONNECT);

		}
		if (event.getFlag() == 3) {
			handler.sendEmptyMessage(CLOSE_BLUETOOTH);

		}
		if (event.getFlag() == 11) {
			// Flags 11, 13 and 21 report whether alarm, target and sport-reminder writes
			// succeeded, each shown as a success or failure toast.
			boolean write_success = event.isBoolValue();
			if (write_success) {
				BaseToast.showBottomToast(R.string.write_alarm_success);
			} else {
				BaseToast.showBottomToast(R.string.write_alarm_failure);
			}
		}
		if (event.getFlag() == 13) {

			boolean write_success = event.isBoolValue();
			if (write_success) {
				BaseToast.showBottomToast(R.string.write_target_success);
			} else {
				BaseToast.showBottomToast(R.string.write_target_failure);

			}
		}
		
		if (event.getFlag() == 21) {
			boolean write_success = event.isBoolValue();
			if (write_success) {
				BaseToast.showBottomToast(R.string.write_sport_remind_success);
			} else {
				BaseToast.showBottomToast(R.string.write_sport_remind_failure);
			}
		}
	}

	@Override
	public void initUi() {

		inflated = findViewById(R.id.viewstub_up);

		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_merchant);
		homeBtn = (RadioButton) findViewById(R.id.tb_home_button);
		settingsBtn = (RadioButton) findViewById(R.id.tb_setting_button);
		friendsBtn = (RadioButton) findViewById(R.id.tb_friends_button);
		mContainer = (FrameLayout) findViewById(R.id.base_frame);
		homeBtn.setOnCheckedChangeListener(this);
		settingsBtn.setOnCheckedChangeListener(this);
		friendsBtn.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Checking one radio button unchecks the previous one, which also fires this listener with
		// false; only the newly checked button's id is used to pick the fragment.
		if (isChecked) {
			mCurrentFragment = (Fragment) mFragmentPagerAdapter
					.instantiateItem(mContainer, buttonView.getId());

			mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, mCurrentFragment);
			mFragmentPagerAdapter.finishUpdate(mContainer);
		}

	}

	/**
	 * Window in milliseconds within which a second back press closes the screen.
	 */
	private static final int TIME_EXIT = 2000;//这个是退出时间

	private long mExit = 0;


	/**
	 * Handler连接数据
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OPEN_BLUETOOTH_THEN_CONNECT:
				if (bluetoothAdapter != null)
					bluetoothAdapter.enable();
				// enable() returns before the adapter is on, so its state is polled every 500 ms.
				handler.sendEmptyMessageDelayed(CHECK_BLUETOOTH_STATE, 500);
				break;
			case CHECK_BLUETOOTH_STATE:
				if(bluetoothAdapter!=null&&bluetoothAdapter.isEnabled()){
					handler.sendEmptyMessage(RE_SCAN);
				}else{
					times += 1;
					// times is incremented before the check, so the 60th failed poll gives up: 60
					// polls at 500 ms means about 30 seconds before the cancel toast.
					if (handler != null && times < 60) {
						handler.sendEmptyMessageDelayed(CHECK_BLUETOOTH_STATE, 500);
					} else {
						times = 0;
						BaseToast.showBottomToast(R.string.cancel_connect);

						dismissLoadingDialog();
					}
				}
				
				break;
			case RE_SCAN:
				dismissLoadingDialog();
				times = 0;
				// Once Bluetooth is on, the dialog is closed, the counter reset and the device
				// sync screen opened to scan again.
				Intent intent = new Intent(MainActivity.this, DeviceSyncActivity.class);
				startActivity(intent);
				break;
			case RECONNECT:
				showLoadingDialog(R.string.reconnect);
				// 这个是重连的机制，因为出现调用倒数第二个的ble耗费时间的情况
				if (handler != null) {
					// Enabling and scanning wait one second after the loading dialog is shown.
					handler.sendEmptyMessageDelayed(OPEN_BLUETOOTH_THEN_CONNECT,
							1000);
				}
				break;
			case CLOSE_BLUETOOTH:
				// This step does not switch the adapter off itself; it only waits two seconds and
				// then enables it.
				handler.sendEmptyMessageDelayed(OPEN_BLUETOOTH, 2000);
				break;
			case OPEN_BLUETOOTH:
				if (bluetoothAdapter != null)
					bluetoothAdapter.enable();
				break;
			}
		}
	};

	// 如果返回键没退出，返回键将执行finish。在这之前我们做一些退出的操作
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long mNow = System.currentTimeMillis();
			// Example: a press at 0 ms shows the toast and stores 0; a second press at 1500 ms
			// finishes the activity, while one at 2500 ms only shows the toast again and restarts
			// the window.
			if (mNow - mExit > TIME_EXIT) {
				mExit = mNow;
				BaseToast.showBottomToast(R.string.toast_exit_txt);
			} else {
				finish();
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	public void onDestroy() {
		// 注销eventbus
		EventBus.getDefault().unregister(this);

		// Removing all pending messages stops a running reconnect or poll chain from touching this
		// activity after it is destroyed.
		handler.removeCallbacksAndMessages(null);
		
		AppQueueManager.getInstance().shutdownWork();
		
		if (bluetoothManager != null)
			bluetoothManager = null;

		if (bluetoothAdapter != null)
			bluetoothAdapter=null;

		Queue<String> msg = ObandApplication.getMsg();
		if (msg != null) {
			msg.clear();
		}
		
		super.onDestroy();
	}

}
