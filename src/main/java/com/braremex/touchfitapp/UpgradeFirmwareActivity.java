/*
 * Runs an over-the-air firmware upgrade of the bound band over Bluetooth LE, using a hex image
 * bundled as a raw resource. initUi either shows a tips dialog through the handler or hands the
 * band's normal connection over to OTA, disconnects it and starts an LE scan. The scan callback
 * finds the stored device ID, builds an ObandDevice and connects it with the OTA action. When that
 * link drops, handler message 0 opens a DFU connection through DfuManager. DfuManager callbacks
 * then open the image, report progress and signal success by validation followed by a disconnect.
 * The status flags and mFileTransferStatus are shared between these callbacks, the back key and
 * the cancel button.
 */
package com.braremex.touchfitapp;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;
import com.braremex.bean.SleepItem;
import com.braremex.bean.SportItem;
import com.braremex.context.ObandAppLog;
import com.braremex.device.DeviceManager;
import com.braremex.device.FiiBandDevice;
import com.braremex.device.ObandDevice;
import com.braremex.device.ObandT1Device;
import com.braremex.device.ObandT2Device;
import com.braremex.device.ObandT2DeviceConnect;
import com.braremex.event.DeviceEvent;
import com.braremex.ota.DfuManager;
import com.braremex.ota.DfuManagerCallbacks;
import com.braremex.utils.BaseDialog;
import com.braremex.utils.BaseToast;
import com.braremex.utils.SharedPreferenceUtils;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.Arrays;

public class UpgradeFirmwareActivity extends BaseActivity implements
		IBaseView.InitUI, ObandDevice.ObandDeviceCallback, DfuManagerCallbacks, View.OnClickListener,
		BaseDialog.IDoubleDialogClick, BaseDialog.IOnDialogClick {

	public static final String TAG = "jason_log";
	/**
	 * Values of mFileTransferStatus: set to START_TRANSFER in onFileTransferStarted,
	 * FINISHED_TRANSFER in onFileTransferCompleted, and back to NO_TRANSFER in reset().
	 */
	public static final int NO_TRANSFER = 0;
	public static final int START_TRANSFER = 1;
	public static final int FINISHED_TRANSFER = 2;
	private TextView mPercentTxt;
	private ProgressBar mProgressBar;
	private LinearLayout mProgressLay;
	private Button mCancelBtn;
	DeviceManager deviceManager = new DeviceManager();
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothManager mBluetoothManager;

	private DfuManager mDFUManager;
	/**
	 * Gates handler message 0 so each scheduling opens only one DFU connection; cleared after
	 * connecting and set again by onDeviceNotSupported before it reschedules.
	 */
	private boolean needConnect = true;

	/**
	 * Check if the DFU service has been found.
	 */
	private boolean isDFUServiceFound = false;

	/**
	 * Check if the change version file has been successfully validated.
	 */
	private boolean isFileValidated = false;
	/**
	 * Check if the device is connected.
	 */
	private boolean isDeviceConnected = false;

	/**
	 * The transfer status.
	 */
	private int mFileTransferStatus = NO_TRANSFER;

	/**
	 * Int value to keep track of the transfer percentage.
	 */
	private int mPercentage = 0;
	/**
	 * Holds the error dialog from onEvent so MyOkClickListener can dismiss it.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes before the
		// content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setTitleVisiable(View.GONE);
		showContentView(R.layout.upgradefirmware_layout, this);
		// Needed for onEvent to receive DeviceEvent; balanced by the unregister in onDestroy.
		EventBus.getDefault().register(this);

	}
	// 扫描到的设备的回调
		private BluetoothAdapter.LeScanCallback mScanCallBack = new BluetoothAdapter.LeScanCallback() {

			@Override
			public void onLeScan(BluetoothDevice device, int rssi,
					byte[] scanRecord) {
				// Skip the device that is already known
				if (obandDevice != null
						&& device.getAddress().equals(obandDevice.getMac())
						) {
					// Once obandDevice holds this address, later advertisements from it are
					// ignored, so the device is not rebuilt or reconnected on every scan result.
					return;
				}
				final String currentDeviceId = SharedPreferenceUtils
						.getValueByKey(UpgradeFirmwareActivity.this, "current_device_ID");
				if (device.getAddress().equals(currentDeviceId)) {
					// findAndSetDevice builds a new object on every branch, so getMac below is not
					// called on null.
					obandDevice = findAndSetDevice(device, rssi, false);
					ObandAppLog.i(TAG, ":" + obandDevice.getMac());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (currentDeviceId != null
									&& currentDeviceId.equals(obandDevice
											.getMac())) {
								// Connects first, then stops the scan, so no further results
								// arrive for an already chosen device.
								connectDevice(obandDevice);
								mBluetoothAdapter.stopLeScan(mScanCallBack);
							}
						}
					});
				}
			}
		};
		private ObandDevice obandDevice;

	/**
	 * Picks the ObandDevice subclass from the advertised name. One exact name gives ObandT1Device,
	 * another gives ObandT2Device, and any other non-empty name gives FiiBandDevice. An empty or
	 * null name also gives ObandT2Device, named "Unknown". Each branch fills the same fields.
	 */
	public ObandDevice findAndSetDevice(BluetoothDevice device,
			int rssi, boolean isBind) {
		ObandDevice obandDevice = null;
		if (!TextUtils.isEmpty(device.getName())) {

			if ("Oband".equals(device
					.getName())) {
				obandDevice = new ObandT1Device();
				obandDevice.setMac(device.getAddress());
				if (TextUtils.isEmpty(device.getName())) {
					obandDevice.setName("Unknown");
				} else {
					obandDevice.setName(device.getName());
				}
				obandDevice.setType("Oband");
				obandDevice.setBleDevice(device);
				obandDevice.setRssi(rssi);
				obandDevice.setBonded(isBind);
				if (device.getUuids() != null) {
					// getUuids returns null when no UUIDs are cached; otherwise the array is
					// stored in Arrays.toString form, such as "[uuid1, uuid2]".
					obandDevice.setUuid(Arrays.toString(device.getUuids()));
				}
			} else if ("T2".equals(device.getName())) {
				obandDevice = new ObandT2Device();
				obandDevice.setMac(device.getAddress());
				if (TextUtils.isEmpty(device.getName())) {
					obandDevice.setName("Unknown");
				} else {
					obandDevice.setName(device.getName());
				}
				obandDevice.setType("T2");
				obandDevice.setBleDevice(device);
				obandDevice.setRssi(rssi);
				obandDevice.setBonded(isBind);
				if (device.getUuids() != null) {
					obandDevice.setUuid(Arrays.toString(device.getUuids()));
				}
			} else {
				obandDevice = new FiiBandDevice();
				obandDevice.setMac(device.getAddress());
				if (TextUtils.isEmpty(device.getName())) {
					obandDevice.setName("Unknown");
				} else {
					obandDevice.setName(device.getName());
				}
				obandDevice.setType("Fiiband");
				obandDevice.setBleDevice(device);
				obandDevice.setRssi(rssi);
				obandDevice.setBonded(isBind);
				if (device.getUuids() != null) {
					obandDevice.setUuid(Arrays.toString(device.getUuids()));
				}
			}
		} else {
			obandDevice = new ObandT2Device();
			obandDevice.setMac(device.getAddress());
			if (TextUtils.isEmpty(device.getName())) {
				obandDevice.setName("Unknown");
			} else {
				obandDevice.setName(device.getName());
			}
			obandDevice.setType("T2");
			obandDevice.setBleDevice(device);
			obandDevice.setRssi(rssi);
			obandDevice.setBonded(isBind);
			if (device.getUuids() != null) {
				obandDevice.setUuid(Arrays.toString(device.getUuids()));
			}
		}

		return obandDevice;
	}

	@Override
	public void initUi() {
		// Registers this activity for DFU callbacks before any connection can produce them.
		initializeDFUManager();

		mProgressLay = (LinearLayout) findViewById(R.id.ota_upgradelay);
		mProgressBar = (ProgressBar) findViewById(R.id.ota_upgradeprogress);
		mPercentTxt = (TextView) findViewById(R.id.ota_upgradepercenttxt);
		mCancelBtn = (Button) findViewById(R.id.ota_cancelbtn);
		mCancelBtn.setOnClickListener(this);
		mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		// No bound device posts message 2 and no stored version posts message 3. A version of at
		// least 1.12 posts message 1, and a lower one takes the OTA path. The comparison is
		// numeric: "1.2" parses to 1.2, which is at least 1.12, so it is treated as newest. A
		// non-numeric string makes parseDouble throw NumberFormatException.
		if (ObandApplication.mObandDevice != null) {
			String strVersion = SharedPreferenceUtils.getValueByKey(mContext,
					"hardware_version");
			if (!TextUtils.isEmpty(strVersion)) {
				// A stored "1.12" (the bundled firmware) or above only shows the already-newest
				// dialog; "1.1" goes on to the OTA path.
				if (Double.parseDouble(strVersion) >= 1.12) {
					handler.sendEmptyMessageDelayed(1,
							1000);
				} else {
					// Marks the connected band's action as OTA and drops its connection, so it can
					// be found by the scan and reconnected for the upgrade.
					ObandT2DeviceConnect.getinstance(mContext)
							.getmObandDevice().setAction(ObandDevice.Action.OTA);
					ObandT2DeviceConnect.getinstance(mContext)
							.disconnect();
					// scanDevices() returns false when the adapter exists and Bluetooth is off, or
					// the scan could not start. The user is told to turn it on and the screen closes.
					if (scanDevices()) {
						// The flow continues in mScanCallBack once the stored device is seen.
						return;
					} else {
						BaseToast.showBottomLongToast(getResources().getString(R.string.startbluetoothtxt));
						finish();
					}
				}
			} else {
				handler.sendEmptyMessageDelayed(3, 1000);
			}
		} else {
			handler.sendEmptyMessageDelayed(2, 1000);
		}
	}

	private void initializeDFUManager() {
		mDFUManager = DfuManager.getDFUManager();
		mDFUManager.setGattCallbacks(this);
	}

	public void dfuConnect(BluetoothDevice device) {
		mDFUManager.connect(this, device);
	}

	/**
	 * Created during construction on the main thread, so messages run on the UI thread. Message 0
	 * opens the DFU connection, and 1 to 3 show tips whose OK calls onClick() and closes the
	 * screen. Messages 4 to 6 form a chain: turn Bluetooth off, poll each second until it is off
	 * and re-enable it, poll until it is on, then post 0.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Reconnect to the device for DFU
				if (needConnect) {
					ObandT2DeviceConnect.getinstance(mContext)
							.setHasReadVersion(false);
					// Relies on obandDevice having been set by the scan callback before message 0
					// is posted.
					dfuConnect(obandDevice.getBleDevice());
					needConnect = false;
				}
				break;
			case 1:
				BaseDialog.showTipsDialog(mContext,
						UpgradeFirmwareActivity.this,
						R.string.currentversionisnewesttxt, 1);
				break;
			case 3:
				BaseDialog.showTipsDialog(mContext,
						UpgradeFirmwareActivity.this,
						R.string.thisdevicenotsupportotatxt, 1);
				break;
			case 4:
				if (mBluetoothAdapter != null) {
					mBluetoothAdapter.disable();
					handler.sendEmptyMessageDelayed(
							5, 1 * 1000);
					ObandAppLog.w(TAG, "4444444444>>>>>>>>>");
				}
				break;
			case 5:
				// Turn Bluetooth back on once it is off
				if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
					mBluetoothAdapter.enable();
					handler.sendEmptyMessage(6);
					ObandAppLog.w(TAG, " check check ok ok>>>>>>>>>");
				} else {
					ObandAppLog.w(TAG, "5555555555555 check>>>>>>>>>");
					handler.sendEmptyMessageDelayed(
							5, 1 * 1000);
				}
				break;
			case 6:
				if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
					handler.sendEmptyMessageDelayed(
							0, 1 * 1000);
					ObandAppLog.w(TAG, "66666666666>>>>>>>>>");
				} else {
					handler.sendEmptyMessageDelayed(
							6, 1000);
				}
				break;

			case 2:
				BaseDialog.showTipsDialog(mContext,
						UpgradeFirmwareActivity.this,
						R.string.havenotbinddevicetxt, 1);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Returns false when the adapter exists but is disabled, or when starting the scan throws. A
	 * null adapter also ends here, because startLeScan throws NullPointerException and is caught.
	 */
	public boolean scanDevices() {
		try {
			if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
				ObandAppLog.d(TAG, "蓝牙未打开！");
				return false;
			}
			mBluetoothAdapter.startLeScan(mScanCallBack);
		} catch (Exception ex) {
			ObandAppLog.e(TAG, ex.getLocalizedMessage(), ex);
			return false;
		}
		return true;
	}

	/**
	 * With Bluetooth off it only shows a toast and does nothing more. Otherwise it connects with
	 * the OTA action and stores the MAC and type, so later scans match this device through
	 * "current_device_ID".
	 */
	private void connectDevice(ObandDevice device) {
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled() ) {
			
				BaseToast.showBottomToast(R.string.startbluetoothtxt);
				
			
		} else {
			showLoadingDialog(getResources().getString(R.string.beingupgradedtopreparetxt));
			device.connect(this, ObandDevice.Action.OTA, this);
			Log.d(TAG, device.getMac());
			SharedPreferenceUtils.putValueAndKey(this,
					"current_device_ID", device.getMac());
			SharedPreferenceUtils.putValueAndKey(this,
					"current_divice_type", device.getType());
		}
	}

	@Override
	public void onStepItemSave(SportItem stepItem) {
	}

	@Override
	public void onSleepItemSave(SleepItem sleepItem) {
	}

	/**
	 * A completed sync means the band took the normal path instead of dropping for OTA, so the
	 * user is told the firmware is current and the screen closes.
	 */
	@Override
	public void onSyncFinished() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BaseToast.showBottomLongToast(R.string.currentversionisnewesttxt);
				finish();
			}
		});
	}

	@Override
	public void onConnected() {
		
	}

	@Override
	public void onConnectFailed(String errorCode, String errorMsg) {
			// Runs on the UI thread because toasts, dialogs and finish touch views.
			runOnUiThread( new Runnable() {
				
				@Override
				public void run() {
					BaseToast.showBottomLongToast(R.string.bluetoothconnectfailuretxt);
					dismissLoadingDialog();
					finish();
					
				}
			});
					
	}

	/**
	 * The band dropping its OTA-marked connection is the cue for DFU. Message 0 is posted 4
	 * seconds later, giving the band time before the DFU connect, and a loading dialog covers the
	 * wait.
	 */
	@Override
	public void onDisconnected() {
		handler.sendEmptyMessageDelayed(0, 4000L);
		runOnUiThread( new Runnable() {
			
			@Override
			public void run() {
				showLoadingDialog(R.string.connectingtoupgradeequipment);
				
			}
		});
	}

	/**
	 * Closes the activity only if the stored dialog is still showing, so a second tap does
	 * nothing.
	 */
	class MyOkClickListener implements BaseDialog.IOnDialogClick {

		@Override
		public void onClick() {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
					finish();
				}
			}
		}

	}

	/**
	 * Called by EventBus for each posted DeviceEvent; only flag 24 is handled, showing the OTA
	 * connection error dialog.
	 */
	public void onEvent(DeviceEvent event) {
		switch (event.getFlag()) {
		case 24:
			dialog = BaseDialog.showTipsDialog(mContext,
					new MyOkClickListener(), R.string.ota_connect_error, 1);
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Cancels pending handler work, stops any scan still running and releases the DFU manager
	 * before unregistering from EventBus.
	 */
	protected void onDestroy() {
		dismissLoadingDialog();
		if (handler!=null) {
			// Removes a pending delayed DFU connect and tips so they cannot run after the activity
			// is gone.
			if (handler.hasMessages(0)) {
				handler.removeMessages(0);
			}
			handler.removeMessages(1);
			handler.removeMessages(2);
			handler.removeMessages(3);
		}
		// Stops the scan in case the stored device was never matched.
		mBluetoothAdapter.stopLeScan(mScanCallBack);
		reset();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	};

	
	/**
	 * Reset the state of the activity.
	 */
	private void reset() {
		mFileTransferStatus = NO_TRANSFER;
		isDFUServiceFound = false;
		isDeviceConnected = false;
		
		// Releases the opened file and GATT connection, then resets and closes the manager, so the
		// next upgrade starts from a fresh state.
		mDFUManager.closeFile();
		mDFUManager.closeBluetoothGatt();
		mDFUManager.resetStatus();
		mDFUManager.close();
	}

	public void hideProgressLay() {
		if (mProgressLay != null) {
			mProgressLay.setVisibility(View.GONE);
		}
	}


	@Override
	public void onDeviceConnected() {
		isDeviceConnected = true;
	}

	/**
	 * Opens the bundled hex image and enables notifications. isFileValidated is cleared so that
	 * only a validation from this transfer counts as success.
	 */
	@Override
	public void onDFUServiceFound() {
		isDFUServiceFound = true;
		if (isDFUServiceFound) {
			final InputStream hexStream = getResources().openRawResource(
					R.raw.ble_app_ancse_v12);
			mDFUManager.openFile(hexStream);
			isFileValidated = false;

			mDFUManager.enableNotification();

		} else {
			BaseToast.showBottomLongToast(R.string.DFUdeviceisnotconnectedwithphonetxt);
		}
	}

	/**
	 * A disconnect during a transfer reports failure. A disconnect after onFileTransferValidation
	 * reports success, asks for a reboot and closes the screen.
	 */
	@Override
	public void onDeviceDisconnected() {
		isDeviceConnected = false;
		
		if (mFileTransferStatus == START_TRANSFER) {
			BaseToast.showBottomLongToast(getResources().getString(R.string.upgradefailtxt));
		}
		if (isFileValidated) {
			BaseToast.showBottomLongToast(getResources().getString(R.string.upgradesuccessfullytxt));
			isFileValidated = false;
			runOnUiThread(new Runnable() {
				public void run() {
					hideProgressLay();
					BaseToast.showBottomLongToast(R.string.rebootphonetxt);
					finish();
				}
			});
		}

	}

	@Override
	public void onFileTransferStarted() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissLoadingDialog();

				showProgressLay();
				BaseToast.showBottomLongToast(R.string.startupgradetxt);

			}
		});
		// From this point the back key and cancel button pause sending and ask before giving up.
		mFileTransferStatus = START_TRANSFER;
	}

	public void showProgressLay() {
		if (mProgressLay != null) {
			mProgressLay.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFileTranfering(final long sizeTransfered) {
		// Multiplies in long before dividing, so large sizes do not overflow int. Example: 51200
		// of 102400 bytes gives 5120000 / 102400 = 50.
		mPercentage = (int) ((long) 100 * sizeTransfered / mDFUManager
				.getFileSize());
		runOnUiThread(new Runnable() {
			public void run() {
				updateProgressBar(mPercentage);
			}
		});
	}

	/**
	 * This method updates the Upload progress bar.
	 * 
	 * @param value
	 *            This is the percentage value to set.
	 */
	public void updateProgressBar(int value) {
		if (mProgressBar != null) {
			mProgressBar.setProgress(value);
		}
		if (mPercentTxt!=null) {
			mPercentTxt.setText(value+"%");
		}
	}

	@Override
	public void onFileTransferCompleted() {
		mFileTransferStatus = FINISHED_TRANSFER;
	}

	@Override
	public void onFileTransferValidation() {
		isFileValidated = true;
	}

	/**
	 * Callback from the DFU manager class indicating an error happened in the
	 * target device. Either due to BLE communication or due to DFU process.
	 */
	@Override
	public void onError(final String message, final int errorCode) {
		dealWithError(message, errorCode);
	}

	/**
	 * Resets the target device if it is connected and tells the user that
	 * the upgrade failed.
	 * 
	 * @param message
	 *            Error message.
	 * @param errorCode
	 *            The error code received from the target device.
	 */
	private void dealWithError(String message, int errorCode) {
		// A reset command is sent only while the DFU link is up.
		if (isDeviceConnected) {
			mDFUManager.systemReset();
		}
		BaseToast.showBottomLongToast(getResources().getString(R.string.upgradefailtxt));
	}

	/**
	 * If the device does not support the discovery of the required GATT
	 * services, a new DFU connection is scheduled.
	 */
	@Override
	public void onDeviceNotSupported() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Retries only when a target device is known and the DFU service has not been
				// found yet. needConnect is re-armed so message 0 connects again after 4 seconds.
				if (obandDevice != null&&!isDFUServiceFound) {
					needConnect = true;
					handler.sendEmptyMessageDelayed(
							0,
							4000L);
				}
			
				
			}
		});
			
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyResult = false;
		// A repeat count of 0 ignores auto-repeats from a held key. During a transfer, packets are
		// paused and the give-up dialog is shown. Otherwise the DFU manager is closed and the
		// default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				) {
			if (mFileTransferStatus == START_TRANSFER) {
				mDFUManager.stopSendingPacket();
				BaseDialog.showTipsDialog(this, 0, getResources()
						.getString(R.string.giveupupgradetxt), getResources().getString(R.string.tiptxt),
						getResources().getString(R.string.ok), this);
				keyResult = true;
			} else {
				mDFUManager.close();
				keyResult = super.onKeyDown(keyCode, event);
			}
		} else {
			keyResult = super.onKeyDown(keyCode, event);
		}
		return keyResult;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ota_cancelbtn:
			// Mirrors the back key during a transfer; outside a transfer the button does nothing.
			if (mFileTransferStatus == START_TRANSFER) {
				mDFUManager.stopSendingPacket();
				BaseDialog.showTipsDialog(this, 0, getResources()
						.getString(R.string.giveupupgradetxt), getResources().getString(R.string.tiptxt),
						getResources().getString(R.string.ok), this);
			}
			break;
		}
	}

	@Override
	public void onCancle() {
		// Dialog cancelled, so sending resumes from where onKeyDown or onClick paused it.
		mDFUManager.resumeSendingPacket();

	}

	@Override
	public void onOk() {
		// Sends a reset only if a transfer was in progress, then closes the screen whatever the
		// state.
		if (mFileTransferStatus == START_TRANSFER) {
			mDFUManager.systemReset();
		}
		BaseToast.showBottomLongToast(R.string.rebootphonetxt);
		finish();
	}

	@Override
	public void onClick() {
		finish();
	}

}
