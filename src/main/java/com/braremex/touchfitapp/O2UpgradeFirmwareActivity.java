/*
 * Runs an over-the-air firmware upgrade for the bound O2 band. initUi uses the stored hardware
 * version to decide whether to upgrade. If it does, it drops the regular connection, scans for the
 * band by its saved address and reconnects through the OTA connection. It then waits for a
 * DeviceEvent with flag 23 before handler message 0 asks O2DfuManager to connect for DFU. The DFU
 * callbacks open the bundled firmware, track progress in mFileTransferStatus and isFileValidated,
 * and update the progress bar, while back and cancel pause sending until the user decides.
 * onDestroy drops pending messages, stops the scan and resets the DFU manager.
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
import com.braremex.biz.O2MessageFactory;
import com.braremex.context.ObandAppLog;
import com.braremex.device.DeviceManager;
import com.braremex.device.ObandDevice;
import com.braremex.device.ObandO2Device;
import com.braremex.device.ObandO2DeviceConnect;
import com.braremex.device.ObandO2OTADeviceConnect;
import com.braremex.event.DeviceEvent;
import com.braremex.ota.DfuManagerCallbacks;
import com.braremex.ota.O2DfuManager;
import com.braremex.utils.BaseDialog;
import com.braremex.utils.BaseToast;
import com.braremex.utils.SharedPreferenceUtils;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.Arrays;

/**
 * Acts as its own callback for the device connection, the DFU manager, view clicks and both dialog
 * kinds, so every callback below works on the fields of this one instance.
 */
public class O2UpgradeFirmwareActivity extends BaseActivity implements IBaseView.InitUI,ObandDevice.ObandDeviceCallback,DfuManagerCallbacks,View.OnClickListener,BaseDialog.IDoubleDialogClick,BaseDialog.IOnDialogClick{
	public static final String TAG = "jason_log";
	
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private Button mCancelBtn;
	DeviceManager deviceManager = new DeviceManager();
	private LinearLayout mProgressLay;
	private ProgressBar mProgressBar;
	private TextView mPercentTxt;
	private O2DfuManager mDFUManager; // OTA
	private boolean isDFUServiceFound = false;
	/**
	 * Set only by onFileTransferValidation; a later DFU disconnect treats it as success and clears
	 * it.
	 */
	private boolean isFileValidated = false;
	private boolean isDeviceConnected = false;
	/**
	 * Goes from NO_TRANSFER to START_TRANSFER when sending begins and to FINISHED_TRANSFER on
	 * completion; only START_TRANSFER makes back, cancel and disconnect treat the upgrade as
	 * running.
	 */
	private int mFileTransferStatus = NO_TRANSFER;
	private int mPercentage = 0;
	public static final int NO_TRANSFER = 0; // 未开始升级
	public static final int START_TRANSFER = 1; // 开始升级
	public static final int FINISHED_TRANSFER = 2; // 升级固件完成
	private Dialog dialog;
	/**
	 * Lets each scheduled message 0 start at most one DFU connect; message 0 clears it and
	 * onDeviceNotSupported sets it again before retrying.
	 */
	private  boolean needConnect = true;
	
	/**
	 * Band matched by the scan; it is the DFU target and the address that later scan results are
	 * compared with.
	 */
	private ObandDevice obandDevice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setTitleVisiable(View.GONE);
		showContentView(R.layout.upgradefirmware_layout, this);
		EventBus.getDefault().register(this);
	}
	
	private BluetoothAdapter.LeScanCallback mScanCallBack = new BluetoothAdapter.LeScanCallback() {
		
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			
			// Skips repeat reports for the band already matched, so connectDevice is not queued a
			// second time.
			if (obandDevice != null && device.getAddress().equals(obandDevice.getMac())) {
				return;
			}
			final String currentDeviceId = SharedPreferenceUtils.getValueByKey(O2UpgradeFirmwareActivity.this,
					"current_device_ID");
			// Only the address saved under current_device_ID is accepted; if findAndSetDevice
			// returns null because the device reports no name, the scan keeps running.
			if (device.getAddress().equals(currentDeviceId) ) {
				obandDevice = findAndSetDevice(device, rssi,false);
				if (obandDevice == null) {
					return;
				}
				ObandAppLog.i(TAG, ":"+obandDevice.getMac());
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (currentDeviceId != null) {
							if (currentDeviceId.equals(obandDevice.getMac())) {
								// Connecting and stopping the scan both run on the UI thread;
								// stopping here keeps further results from reaching this callback.
								connectDevice(obandDevice);

								mBluetoothAdapter.stopLeScan(mScanCallBack);

							}
						}
					}

				});
				
			}
			
		}
	};
	
	/**
	 * Builds an ObandO2Device from a scan result with its address, name, fixed type string, RSSI,
	 * bond flag and, when present, the UUID list as text; returns null when the device name is
	 * empty.
	 */
	public ObandDevice findAndSetDevice(BluetoothDevice device, int rssi,boolean isBonded){
		ObandDevice obandDevice = null;
		if(!TextUtils.isEmpty(device.getName())){
			obandDevice = new ObandO2Device();
			obandDevice.setMac(device.getAddress());
			if (TextUtils.isEmpty(device.getName())) {
				obandDevice.setName("Unknown");
			} else {
				obandDevice.setName(device.getName());
			}
			obandDevice.setType("Aurora O2");
			obandDevice.setBleDevice(device);
			obandDevice.setRssi(rssi);
			obandDevice.setBonded(isBonded);
			
			if (device.getUuids()!=null) {
				obandDevice.setUuid(Arrays.toString(device.getUuids()));
			}
		}
		return obandDevice;
	}

	

	@Override
	public void initUi() {
		
		initializeDFUManager();
		
		mProgressLay = (LinearLayout) findViewById(R.id.ota_upgradelay);
		mProgressBar = (ProgressBar) findViewById(R.id.ota_upgradeprogress);
		mPercentTxt = (TextView) findViewById(R.id.ota_upgradepercenttxt);
		mCancelBtn = (Button) findViewById(R.id.ota_cancelbtn);
		mCancelBtn.setVisibility(View.GONE);
		mCancelBtn.setOnClickListener(this);
		mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		String strVersion = SharedPreferenceUtils.getValueByKey(mContext, "hardware_version");
		if(!TextUtils.isEmpty(strVersion)){
			showLoadingDialog(R.string.scanningdevicetxt);
			// Dots are stripped before the number compare, so "1.1.2" becomes 112 and takes the
			// upgrade path, while "1.1.3" becomes 113 and only shows the already-newest tip
			// through message 1.
			String strV = strVersion.replaceAll("\\.", "");
			if(Double.parseDouble(strV)<113){
				if (ObandO2DeviceConnect.getinstance(mContext).getmObandDevice()!=null) {
					// Marks the current band with the OTA action before dropping the regular
					// connection and scanning for it again.
					ObandO2DeviceConnect.getinstance(mContext).getmObandDevice().setAction(ObandDevice.Action.OTA);
				}
				ObandO2DeviceConnect.getinstance(mContext).disconnect();
				if (!scanDevices()) {
					BaseToast.showBottomLongToast(getResources().getString(R.string.startbluetoothtxt));
					O2UpgradeFirmwareActivity.this.finish();
				}
			}else {
				handler.sendEmptyMessageDelayed(1, 1000);
			}
		}else {
			// A missing hardware version is treated as no bound band; message 2 shows that tip
			// after one second.
			handler.sendEmptyMessageDelayed(2, 1000);
		}
	}
	
	/**
	 * Messages 4, 5 and 6 chain into a Bluetooth restart: 4 turns it off and waits 5 s, 5 polls
	 * each second until it is off and turns it on, 6 polls each second until it is on and then
	 * posts 0 after one second.
	 */
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 6: // 蓝牙已重新打开后重新连接
				if (mBluetoothAdapter!=null&&mBluetoothAdapter.isEnabled()) {
					handler.sendEmptyMessageDelayed(0, 1000);
					ObandAppLog.w(TAG, "66666666666>>>>>>>>>");
				}else {
					handler.sendEmptyMessageDelayed(6, 1000);
				}
				
				break;
			case 5: // 重新打开蓝牙
				
				if (mBluetoothAdapter!=null&&!mBluetoothAdapter.isEnabled()) {
					
					mBluetoothAdapter.enable();
					handler.sendEmptyMessage(6);
					ObandAppLog.w(TAG, " check check ok ok>>>>>>>>>");
				}else {
					ObandAppLog.w(TAG, "5555555555555 check>>>>>>>>>");
					handler.sendEmptyMessageDelayed(5, 1000);
				}
				
				
				break;

			case 4: // 关闭蓝牙
				if (mBluetoothAdapter!=null) {
					
					mBluetoothAdapter.disable();
					
					handler.sendEmptyMessageDelayed(5, 5000);
					ObandAppLog.w(TAG, "4444444444>>>>>>>>>");
					
				}
				break;
			case 0: // 重新扫描
				if(needConnect){
					// Connects for DFU only when a band was found and its DFU service has not been
					// seen yet; needConnect is cleared either way.
					if (obandDevice != null && !isDFUServiceFound) {
						dfuConnect(obandDevice.getBleDevice());
					}
					needConnect = false;
				}
				
				break;
			case 1: // 无需升级
				// Tips 1, 2 and 3 pass this activity as their click listener, so dismissing them
				// calls onClick() and closes the screen.
				BaseDialog.showTipsDialog(mContext, O2UpgradeFirmwareActivity.this, R.string.currentversionisnewesttxt, 1);
				break;
			case 2: // 设备未绑定
				BaseDialog.showTipsDialog(mContext, O2UpgradeFirmwareActivity.this, R.string.havenotbinddevicetxt, 1);
				break;
			case 3: // 设备版本太低不支持OTA，需手动升级
				BaseDialog.showTipsDialog(mContext,O2UpgradeFirmwareActivity.this, R.string.thisdevicenotsupportotatxt, 1);
				
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Takes the shared DFU manager and registers this activity for its callbacks; every later
	 * mDFUManager call depends on this having run.
	 */
	private void initializeDFUManager() {
		mDFUManager = O2DfuManager.getDFUManager();
		mDFUManager.setGattCallbacks(this);
	
	}

	/**
	 * Connects to the DFU device
	 */
	public void dfuConnect(BluetoothDevice device) {
		mDFUManager.connect(this, device);
	}

	/**
	 * Scan Device.
	 * 
	 * @return false if Bluetooth is turned off or the scan could not be started, true otherwise.
	 */
	public boolean scanDevices() {
		
		try {
			// With a null adapter this check passes and startLeScan throws, which the catch turns
			// into a false return.
			if (mBluetoothAdapter!=null&&!mBluetoothAdapter.isEnabled()) {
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
	 * Connect Device.
	 * @param device
	 */
	private void connectDevice(ObandDevice device){
		
		if (mBluetoothAdapter!=null&&!mBluetoothAdapter.isEnabled()) {
			
			BaseToast.showBottomToast(R.string.startbluetoothtxt);
			
		}else {
			
			showLoadingDialog(getResources().getString(R.string.beingupgradedtopreparetxt));
			
			// The OTA connection is given the O2MessageFactory handler and reports back through
			// this activity's ObandDeviceCallback methods.
			ObandO2OTADeviceConnect.getinstance(mContext).setmObandDevice(device);
			ObandO2OTADeviceConnect.getinstance(mContext).connect(this, O2MessageFactory.getInstance().getHandler(), this);
			Log.d(TAG, device.getMac());
			// Saving the address keeps the scan callback's current_device_ID check pointed at this
			// band.
			SharedPreferenceUtils.putValueAndKey(O2UpgradeFirmwareActivity.this, "current_device_ID", device.getMac());
			SharedPreferenceUtils.putValueAndKey(O2UpgradeFirmwareActivity.this, "current_divice_type", device.getType());
		}
			
	}

	@Override
	public void onStepItemSave(SportItem stepItem) {
		
	}

	@Override
	public void onSleepItemSave(SleepItem sleepItem) {
		
	}

	@Override
	public void onSyncFinished() {
		// 设备已经是最新的了
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// A finished sync on the OTA connection is taken to mean no upgrade is needed, so
				// the screen closes.
				BaseToast.showBottomLongToast(R.string.currentversionisnewesttxt);
				O2UpgradeFirmwareActivity.this.finish();
			}
		});
		
	}

	@Override
	public void onConnected() {
		
	}

	@Override
	public void onConnectFailed(String errorCode, String errorMsg) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Any connect failure ends the attempt: toast, dismiss the loading dialog, close
				// the screen.
				BaseToast.showBottomLongToast(R.string.bluetoothconnectfailuretxt);
				dismissLoadingDialog();
				O2UpgradeFirmwareActivity.this.finish();
				
			}
		});
	}

	@Override
	public void onDisconnected() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				O2UpgradeFirmwareActivity.this.showLoadingDialog(R.string.connectingtoupgradeequipment);
				
			}
		});
		
	}


	public void onEvent(DeviceEvent event) {
		
		// Flag 23 carries the band's reply to the OTA request: success waits 10 s and then message
		// 0 starts the DFU connection, while a value2 of 1 is reported as low battery and closes
		// the screen.
		if(event.getFlag() == 23){
			final int value=event.getValue();
			if(value == ObandO2Device.Response.SUCCESS.getValue()){
				
				showLoadingDialog(getResources().getString(R.string.ota_success));
				handler.sendEmptyMessageDelayed(0, 10000);
			}else if(event.getValue2() == 1){
				BaseToast.showBottomToast(R.string.battery_too_low);
				finish();
			}
		
		}
		// Flag 24 shows a connect-error tip whose OK button closes the screen through
		// MyOkClickListener.
		if(event.getFlag() == 24){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dialog = BaseDialog.showTipsDialog(mContext,new MyOkClickListener(), R.string.ota_connect_error, 1);
				}
			});
			
		}
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        
        // Pending messages 0, 1 and 2 are removed so no DFU connection starts and no tip shows
        // after the screen is gone.
        if (handler!=null) {
			if (handler.hasMessages(0)) {
				handler.removeMessages(0);
			}
			handler.removeMessages(1);
			handler.removeMessages(2);
		}
        // Stopping the scan keeps mScanCallBack from connecting after the screen is gone; reset
        // then releases the firmware file and GATT link.
        mBluetoothAdapter.stopLeScan(mScanCallBack);
        reset();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Clears the transfer state and closes the DFU manager's file, GATT connection and status;
     * isFileValidated and needConnect keep their values.
     */
    private void reset() {
        mFileTransferStatus = NO_TRANSFER;
        isDFUServiceFound = false;
        isDeviceConnected = false;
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
	
	// Callback for DFU Manager.
	@Override
	public void onDeviceConnected() {
		isDeviceConnected = true;
	}

	@Override
	public void onDFUServiceFound() {
		isDFUServiceFound = true;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showLoadingDialog(getResources().getString(R.string.find_ota_service));
			}
		});
		
		if (isDFUServiceFound) {
			// The image is the bundled raw resource o2_v1; validation is cleared before
			// notifications are enabled, so only a validation reported after this point counts as
			// success.
			InputStream inputStream = getResources().openRawResource(R.raw.o2_v1);
			mDFUManager.openFile(inputStream);
			isFileValidated = false;
			mDFUManager.enableNotification();
		} else {
			BaseToast.showBottomLongToast(R.string.DFUdeviceisnotconnectedwithphonetxt);
		}
	}

	@Override
	public void onDeviceDisconnected() {
		isDeviceConnected = false;
		// START_TRANSFER still being set means the transfer never reached onFileTransferCompleted,
		// so the upgrade is reported as failed.
		if (mFileTransferStatus == START_TRANSFER) {
			BaseToast.showBottomLongToast(getResources().getString(R.string.upgradefailtxt));
		}
		// A disconnect after validation counts as success: the progress layout is hidden,
		// Bluetooth is turned off on the UI thread and the screen closes.
		if (isFileValidated) {
			BaseToast.showBottomLongToast(getResources().getString(R.string.upgradesuccessfullytxt));
			isFileValidated = false;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					hideProgressLay();
					BaseToast.showBottomLongToast(R.string.tips_close_bluetooth);
					mBluetoothAdapter.disable();
					O2UpgradeFirmwareActivity.this.finish();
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
		// Set after the UI update is posted; back, cancel and disconnect handling read this value.
		mFileTransferStatus = START_TRANSFER;
	}

	public void showProgressLay() {
		if (mProgressLay != null) {
			mProgressLay.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onFileTranfering(long sizeTransfered) {
		// The multiplication runs in long before the division, so 51200 of 204800 bytes gives
		// 5120000 / 204800 = 25 instead of truncating to 0 first.
		mPercentage = (int) (100 * sizeTransfered / mDFUManager.getFileSize());
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// The runnable reads the field when it runs, so it shows the newest percentage,
				// not necessarily the one computed just above.
				updateProgressBar(mPercentage);
			}
		});
	
	}

	public void updateProgressBar(int progress) {
		if (mProgressBar != null) {
			mProgressBar.setProgress(progress);
		}
		if (mPercentTxt != null) {
			mPercentTxt.setText(progress + "%");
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

	@Override
	public void onError(String message, int errorCode) {
		dealWithError(message, errorCode);	
	}
	
	/**
	 * Resets the band only while the DFU link is up, then reports failure; the screen stays open.
	 */
	private void dealWithError(String message, int errorCode){
		if (isDeviceConnected) {
            mDFUManager.systemReset();
        }
        BaseToast.showBottomLongToast(getResources().getString(R.string.upgradefailtxt));
	}

	@Override
	public void onDeviceNotSupported() {
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// Drops the DFU link and, while the DFU service has not been found, re-arms
				// needConnect and retries through message 0 after 2 s; this repeats on each
				// unsupported report.
				mDFUManager.disconnect();
				if (obandDevice != null && !isDFUServiceFound) {
					needConnect = true;
					handler.sendEmptyMessageDelayed(0, 2000);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// During a transfer the first back press pauses sending, asks for confirmation and
		// consumes the key; otherwise the DFU manager is closed and default back handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

			if (mFileTransferStatus == START_TRANSFER) {
				mDFUManager.stopSendingPacket();
				BaseDialog.showTipsDialog(this, 0, getResources().getString(R.string.giveupupgradetxt), getResources().getString(R.string.tiptxt), getResources().getString(R.string.ok),
						this);
				return true;
			}

			mDFUManager.close();
			return super.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {

		case R.id.ota_cancelbtn:
			// Same pause-and-confirm as the back key; outside a transfer the button does nothing.
			if (mFileTransferStatus == START_TRANSFER) {
				mDFUManager.stopSendingPacket();
				BaseDialog.showTipsDialog(this, 0, getResources().getString(R.string.giveupupgradetxt), getResources().getString(R.string.tiptxt), getResources().getString(R.string.ok),
						this);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCancle() {
		// Cancel on the confirmation dialog continues sending from where stopSendingPacket paused
		// it.
		mDFUManager.resumeSendingPacket();
	}

	@Override
	public void onOk() {
		// A confirmed abort resets the band only if a transfer was running, then closes the
		// screen.
		if (mFileTransferStatus == START_TRANSFER) {
			mDFUManager.systemReset();
		}
		BaseToast.showBottomLongToast(R.string.rebootphonetxt);
		this.finish();
			
	}
	
	
	/**
	 * Listener for the flag 24 error tip; dismissing it closes the screen.
	 */
	class MyOkClickListener implements BaseDialog.IOnDialogClick {

		@Override
		public void onClick() {
			
			O2UpgradeFirmwareActivity.this.finish();
			
		}
		
	}
	/**
	 * Single-button tip callback used by handler messages 1, 2 and 3; any click closes the screen.
	 */
	@Override
	public void onClick() {
	
		this.finish();
	}
	

}
