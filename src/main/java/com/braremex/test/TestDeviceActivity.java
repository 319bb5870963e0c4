/*
 * A device test screen. Scanning with DeviceManager fills a list with each band found, and tapping
 * an entry connects that band using the current user's profile and sport setting. The band's
 * callbacks store step and sleep items in the database under the current user id, and a dialog is
 * shown when sync finishes. deviceList and deviceNameList are kept index-aligned, so a list
 * position picks the matching ObandDevice. A second button runs a database read test that logs
 * step and sleep rows.
 */
package com.braremex.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.braremex.bean.SleepItem;
import com.braremex.bean.SportItem;
import com.braremex.db.ObandDBManager;
import com.braremex.device.DeviceManager;
import com.braremex.device.FiiBandDevice;
import com.braremex.device.ObandDevice;
import com.braremex.device.ObandT1Device;
import com.braremex.device.ObandT2Device;
import com.braremex.touchfitapp.R;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TestDeviceActivity extends Activity implements ObandDevice.ObandDeviceCallback {
	private String TAG = TestDeviceActivity.class.getName();
	private ListView listView;
	private Button btnSync;
	private Button btnTest;
	private ArrayAdapter<String> mAdapter;

	/**
	 * Labels shown by the adapter, in the form name(address), which are also used to detect
	 * duplicates. Entry i always describes deviceList entry i.
	 */
	private List<String> deviceNameList = new ArrayList<String>();
	/**
	 * Drives the scan button's label toggle. While true, the next click only relabels the button,
	 * without clearing the lists or scanning.
	 */
	private boolean isRunningSync = false;
	DeviceManager deviceManager = new DeviceManager();

	List<ObandDevice> deviceList = new ArrayList<ObandDevice>();

	// for test
	private void test2() {
		byte[] data = new byte[19];
		data[0] = (byte) 'e';
		data[1] = (byte) 0x01;
		data[2] = (byte) 0x53;
		data[3] = (byte) 0xEB;
		data[4] = 27;
		data[18] = (byte) 0xBF;

		byte mask1 = (byte) 0xF0;
		byte mask2 = 0x0F;
		// The low nibble of the first byte is the type and the high nibble is the sequence number.
		// For 'e' (0x65), type is 5 and sequenceNumber is 6.
		int type = data[0] & mask2;
		// The byte is sign-extended to an int, so the trailing & 0xF keeps the result within
		// 0..15. For 0xE5, the shift leaves 0xFFFFFFFE, and the mask gives 14.
		byte sequenceNumber = (byte) ((data[0] & mask1) >> 4 & 0xF);

		Log.d(TAG, "type:" + type + ",sequenceNumber:" + sequenceNumber);
	}

	// for Test
	private void testDBManager() {
		SportItem stepItem = new SportItem();
		stepItem.setItemDate(new Date());
		stepItem.setUserId("aaa");
		stepItem.setHour(1);
		stepItem.setStepCount(10);

		ObandDBManager dbManager = new ObandDBManager(this);

		// Reads today's step items and then the sleep items for a fixed date, logging each row's
		// user, date and values.
		List<SportItem> stepItems = dbManager.getStepItemsByDate(new Date(), "");
		for (SportItem si : stepItems) {
			Log.d(TAG, "user:" + si.getUserId() + ",date:"
					+ StringUtils.dateToString(si.getItemDate(), "yyyy-MM-dd")
					+ ",hour:" + si.getHour() + ",stepCount:"
					+ si.getStepCount());
		}

		List<SleepItem> sleepItems = dbManager.getSleepItems(StringUtils
				.stringToDate("2014-08-12", "yyyy-MM-dd"));
		for (SleepItem si : sleepItems) {
			Log.d(TAG,
					"user:" + si.getUserId()
							+ ",date:"
							+ StringUtils.dateToString(si.getItemDate(),
									"yyyy-MM-dd") + ",startMin:"
							+ si.getStartMinutes() + ",endMin:"
							+ si.getEndMinutes() + ",sleepValue:"
							+ si.getSleepValue());
		}

		// Closes the manager opened at the start of this method.
		dbManager.close();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_device);
		listView = (ListView) findViewById(R.id.listViewDevices);
		btnSync = (Button) findViewById(R.id.btn_sync);
		btnTest = (Button) findViewById(R.id.btn_test);
		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_expandable_list_item_1, deviceNameList);
		listView.setAdapter(mAdapter);

		btnTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				testDBManager();
			}
		});

		// Each band found is listed once, its model chosen by name as on the sync screen.
		deviceManager.setDeviceFoundListener(new DeviceManager.DeviceFoundListener() {
			@Override
			public void updateScannedDevice(BluetoothDevice device, int rssi, boolean isAutoConnect) {
			}

			@Override
			public void updateBoundedDevice(BluetoothDevice device, int rssi) {
			}

			@Override
			public void foundDevice(final BluetoothDevice device, int rssi, boolean flag) {
				// The adapter's backing list is changed here, so the update is posted to the UI
				// thread, where the ListView reads it.
				runOnUiThread(new Runnable() {
					public void run() {
						// The key combines name and MAC address, so two bands with the same name
						// are still listed separately, while a repeat report of the same band is
						// skipped.
						String name = device.getName() + "(" + device.getAddress() + ")";
						if (!deviceNameList.contains(name)) {
							// "Oband" gives ObandT1Device, "T2" or "M2" gives ObandT2Device, and
							// any other name, including null, gives FiiBandDevice.
							ObandDevice obandDevice = "Oband".equals(device.getName()) ? new ObandT1Device()
									: "T2".equals(device.getName()) || "M2".equals(device.getName()) ? new ObandT2Device() : new FiiBandDevice();
							obandDevice.setMac(device.getAddress());
							deviceList.add(obandDevice);
							deviceNameList.add(name);
							mAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
		btnSync.setText("扫描设备");
		btnSync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isRunningSync) {
					// Both lists are cleared together before a new scan, so their indices stay
					// aligned.
					deviceList.clear();
					deviceNameList.clear();
					mAdapter.notifyDataSetChanged();
					deviceManager.scanDevices(TestDeviceActivity.this);
					btnSync.setText("停止扫描");
					isRunningSync = true;
				} else {
					// Only the label and the flag are reset here; no call is made on
					// deviceManager.
					btnSync.setText("扫描设备");
					isRunningSync = false;
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes deviceList directly, which relies on it having the same order
				// as deviceNameList.
				ObandDevice device = deviceList.get(position);
				// the current user's profile and step target, which the band is given on connect
				ObandDBManager dbManager = new ObandDBManager(TestDeviceActivity.this);
				// The user id is read from shared preferences under the key currentuserid. It
				// drives both the user lookup and the sport setting for today's date.
				String userId = SharedPreferenceUtils.getValueByKey(TestDeviceActivity.this, "currentuserid");
				device.setUser(dbManager.getUserById(userId));
				device.setSportSetting(dbManager.getSportsSetting(new Date(), userId));
				// This activity receives the connection and sync callbacks defined below.
				device.connect(TestDeviceActivity.this,
						TestDeviceActivity.this);
				Log.d(TAG, device.getMac());
			}
		});
	}

	@Override
	public void onConnected() {
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnectFailed(String errorCode, String errorMsg) {
	}

	@Override
	public void onStepItemSave(SportItem stepItem) {
		// Each item is stamped with whichever user id is current when the callback fires, and then
		// added to the database.
		ObandDBManager dbManager = new ObandDBManager(this);
		stepItem.setUserId(SharedPreferenceUtils.getValueByKey(this, "currentuserid"));
		dbManager.addStepItem(stepItem);
		Log.d(TAG, "onStepItemSave");
	}

	@Override
	public void onSleepItemSave(SleepItem sleepItem) {
		ObandDBManager dbManager = new ObandDBManager(this);
		// Sleep items follow the same rule as step items: they are tagged with the current user id
		// before being stored.
		sleepItem.setUserId(SharedPreferenceUtils.getValueByKey(this, "currentuserid"));
		dbManager.addSleepItem(sleepItem);
		Log.d(TAG, "onSleepItemSave");
	}

	@Override
	public void onSyncFinished() {
		// The dialog is built inside runOnUiThread, so it is created on the UI thread whatever
		// thread reports the finished sync.
		runOnUiThread(new Runnable() {
			public void run() {
				Dialog alertDialog = new AlertDialog.Builder(
						TestDeviceActivity.this)
						.setTitle("提示")
						.setMessage("同步成功！")
						.setIcon(R.drawable.ic_launcher)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create(); // 创建对话框
				alertDialog.show(); // 显示对话框
			}
		});
	}
}
