/*
 * Runs Bluetooth LE scanning and hands each result to a registered listener. Every result reaches
 * foundDevice, but the scanned and bonded updates are throttled: after one result triggers them,
 * needRefresh stays false until a handler message sent 3 seconds later sets it back, so they fire
 * at most once per window. scanDevices fetches the adapter, gives up when Bluetooth is switched
 * off, starts the scan, posts a DeviceEvent with flag 2 if starting fails, and logs the bonded
 * devices.
 */
package com.braremex.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.braremex.context.ObandAppLog;
import com.braremex.event.DeviceEvent;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.Set;

public class DeviceManager {
    private static String TAG = DeviceManager.class.getName();
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private DeviceFoundListener deviceFoundListener;
    private boolean needRefresh = true;
    /**
     * The int passed on to the listener is the RSSI reported for the result.
     */
    private BluetoothAdapter.LeScanCallback mScanCallBack = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
            if (deviceFoundListener != null) {
                deviceFoundListener.foundDevice(bluetoothDevice, i, false);
                if (needRefresh) {
                    deviceFoundListener.updateScannedDevice(bluetoothDevice, i, false);
                    deviceFoundListener.updateBoundedDevice(bluetoothDevice, i);
                    needRefresh = false;
                    // Message 0 reopens the refresh window after 3000 ms, for example a result at
                    // 0 s and the next at 1 s: only the first updates, and a result after 3 s
                    // updates again.
                    handler.sendEmptyMessageDelayed(0, 3000);
                }
            }
        }
    };

    public void stopScan() {
        if (mBluetoothAdapter != null) {
            // stopLeScan must be given the same callback instance that startLeScan got, which is
            // why the callback is a field.
            mBluetoothAdapter.stopLeScan(mScanCallBack);
        }
    }

    public boolean scanDevices(Context ctx) {
        try {
            mBluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                ObandAppLog.d(TAG, "蓝牙未打开！");
                // false is returned only here; a failed or throwing start still ends with true,
                // the failed start being reported through the posted event.
                return false;
            }
            boolean flag = mBluetoothAdapter.startLeScan(mScanCallBack);
            if (flag == false) {
                DeviceEvent eventErr = new DeviceEvent();
                eventErr.setFlag(2);
                EventBus.getDefault().post(eventErr);
                ObandAppLog.w(TAG, "Disconnected from GATT server.");
            }
            ObandAppLog.w("jason_log","mscancallback:"+flag);
            Set<BluetoothDevice> bondDevice = mBluetoothAdapter.getBondedDevices();
            Iterator<BluetoothDevice> bt = bondDevice.iterator();
            while (bt.hasNext()) {
                ObandAppLog.d(TAG, "Bonded Device:" + bt.next().getAddress());
            }
            ObandAppLog.d(TAG, "已匹配的设备数量:" + bondDevice.size());
        } catch (Exception ex) {
        	ObandAppLog.w("jason_log","exception:"+ex);

            ObandAppLog.e(TAG, ex.getLocalizedMessage(), ex);
        }
        return true;
    }

    public void setDeviceFoundListener(DeviceFoundListener deviceFoundListener) {
        this.deviceFoundListener = deviceFoundListener;
    }


    /**
     * The no-argument Handler runs handleMessage on the looper of the thread that creates this
     * DeviceManager.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (!needRefresh) {
                        needRefresh = true;
                    }
                    break;
            }
        }

    };

    /**
     * foundDevice receives every scan result, while the two update methods receive only the
     * throttled ones; calls from this class always pass false for the boolean arguments.
     */
    public static interface DeviceFoundListener {

        public void updateScannedDevice(BluetoothDevice device, int rssi, boolean isAutoConnect);

        public void updateBoundedDevice(BluetoothDevice device, int rssi);

        public void foundDevice(BluetoothDevice device, int rssi, boolean flag);

    }

}
