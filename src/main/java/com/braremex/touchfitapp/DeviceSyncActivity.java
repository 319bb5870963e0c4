/*
 * Runs one sync session between the phone and a wristband, from finding the device to uploading
 * its data. onCreate loads the user's settings on a worker thread and then posts GET_DATA_READY to
 * the handler. That step either resyncs the device held in ObandApplication.mObandDevice or starts
 * a Bluetooth scan that fills the list and can auto-connect to the saved MAC. Choosing a device
 * asks the server whether it is bound, binds it if not, and then connectDevice hands it to the
 * matching connect singleton. Device callbacks and EventBus DeviceEvents report progress and save
 * records. onSyncFinished refreshes the daily totals and starts a chained upload, sport then sleep
 * then diet, driven by handler messages.
 */
package com.braremex.touchfitapp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braremex.adapter.DeviceListAdapter;
import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;
import com.braremex.bean.AlarmClockItem;
import com.braremex.bean.BindedDevice;
import com.braremex.bean.DietItem;
import com.braremex.bean.ResultEntity;
import com.braremex.bean.RspBindedDevice;
import com.braremex.bean.RspStringEntity;
import com.braremex.bean.SleepItem;
import com.braremex.bean.SleepSetting;
import com.braremex.bean.SportItem;
import com.braremex.bean.SportRemindItem;
import com.braremex.bean.SportSetting;
import com.braremex.bean.User;
import com.braremex.biz.O2MessageFactory;
import com.braremex.biz.session.BizDeviceSession;
import com.braremex.biz.session.BizDietDataSession;
import com.braremex.biz.session.BizSleepDataSession;
import com.braremex.biz.session.BizSportsDataSession;
import com.braremex.bizcallback.mbm.BizBindUserDeviceCallBack;
import com.braremex.bizcallback.mbm.BizGetUserDeviceByDeviceCallBack;
import com.braremex.context.ObandAppLog;
import com.braremex.db.ObandDBManager;
import com.braremex.device.DeviceManager;
import com.braremex.device.FiiBandDevice;
import com.braremex.device.FiiBandDeviceConnect;
import com.braremex.device.ObandDevice;
import com.braremex.device.ObandO2Device;
import com.braremex.device.ObandO2DeviceConnect;
import com.braremex.device.ObandT1Device;
import com.braremex.device.ObandT1DeviceConnect;
import com.braremex.device.ObandT2Device;
import com.braremex.device.ObandT2DeviceConnect;
import com.braremex.event.DeviceEvent;
import com.braremex.event.UpdateUiEvent;
import com.braremex.network.Connection;
import com.braremex.network.NetAccessException;
import com.braremex.services.FindPhoneService;
import com.braremex.utils.BaseDialog;
import com.braremex.utils.BaseToast;
import com.braremex.utils.FileUtil;
import com.braremex.utils.GsonUtils;
import com.braremex.utils.SharedPreferenceUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class DeviceSyncActivity extends BaseActivity implements
IBaseView.InitUI,  ObandDevice.ObandDeviceCallback, ObandDevice.ConnectProgressCallBack, BizBindUserDeviceCallBack, BizGetUserDeviceByDeviceCallBack {
    private String TAG = "sync_log";
    private BluetoothManager mBluetoothManager;
    /**
     * Static, so it outlives any one activity instance; onCreate reassigns it from the system
     * BluetoothManager every time.
     */
    private static BluetoothAdapter mBluetoothAdapter;
    private ListView listViewDevices = null;

    private DeviceListAdapter mAdapter;

    private List<String> deviceNameList = new ArrayList<String>();
    public static final int NO_RSSI = -1000;	//can't get rssi from bonded devices, so we set rssi to -1000 which is unlikely to get
    private RelativeLayout relHead;
    /**
     * Passed as the isBonded argument of findAndSetDevice and stored on the device with setBonded.
     */
    public static final boolean DEVICE_IS_BONDED = true;
    public static final boolean DEVICE_NOT_BONDED = false;

    /**
     * Device info,scanned List
     */
    List<ObandDevice> deviceList = new ArrayList<ObandDevice>();
    /**
     * Set by connectDevice; the RE_SCAN step reconnects to this same device after Bluetooth has
     * been restarted.
     */
    private ObandDevice connectedDevice = null;
    /**
     * Progress dialog built in onCreate but shown only when a connection or resync starts; txtView
     * is its message view, rewritten by onProgress.
     */
    private Dialog dialog;
    /**
     * Used only on the O2 path: started once the sync request is accepted, cancelled when flag 16
     * arrives or in onDestroy.
     */
    private CountDownTimer mCountDownTimer;

    DeviceManager deviceManager;
    /**
     * Handler message codes. The upload threads send the six upload codes: each success code
     * starts the next upload stage, and each failure code closes the activity.
     */
    private static final int UPLOADSPORTSUCCESS = 0;
    private static final int UPLOADSPORTFAIL = 1;
    private static final int UPLOADSLEEPSUCCESS = 2;
    private static final int UPLOADSLEEPFAIL = 3;
    private static final int UPLOADDIETSUCCESS = 4;
    private static final int UPLOADDIETFAIL = 5;//上传饮食信息失败

    /**
     * Sent by the settings loader thread 1000 ms after it has filled the settings fields.
     */
    private static final int GET_DATA_READY=6;

    /**
     * Raw JSON replies from the upload calls; the handler parses each into a ResultEntity and
     * marks the local rows uploaded only when the code is "ok".
     */
    private String uploadSportResult = null;
    private List<SportItem> sportList = null;
    private String uploadSleepResult = null;
    private List<SleepItem> sleepList = null;
    private String uploadDietResult = null;
    private List<DietItem> dietList = null;
    private FindPhoneService findPhoneService = null;
    private ServiceConnection serviceConnection = null;

    /**
     * True until the first non-null step item of a sync is saved; onSyncFinished resets it so the
     * next sync captures its own first item.
     */
    private boolean isFirstItem = true;
    /**
     * RECONNECT, OPEN_BLUETOOTH and RE_SCAN form a chain: disable the adapter, re-enable it 2500
     * ms later, then reconnect connectedDevice 3500 ms after that.
     */
    private static final int RECONNECT = 7;
    private static final int OPEN_BLUETOOTH = 8;
    private static final int RE_SCAN = 9;

    /**
     * Private and only assigned here, so every T2 connect and setBinded call in this class
     * receives true.
     */
    private boolean isBinded = true;
    private SportItem firstSportItem;

    /**
     * Step total reported by an O2 device in flag 20, held until flag 17 stores the day's totals.
     */
    private int totalStep = 0;

    /**
     * These settings are written on the loader thread and read on the main thread only after
     * GET_DATA_READY, which that thread sends after assigning them; they are copied onto each
     * found device before it connects.
     */
    protected User user;
    protected SportSetting sportSetting;
    protected SleepSetting sleepSetting;

    protected List<AlarmClockItem> alarmClocks;
    protected List<SportRemindItem> sportRemindItems;
    /**
     * Device being bound or synced. It starts as the app-wide device, contactToObandDevice
     * replaces it, and it is written back to ObandApplication.mObandDevice when a sync completes.
     */
    private ObandDevice bindDevice;

    private TextView txtView;

    /**
     * Notification-access prompt for T2 devices; its buttons are MySetClickListener,
     * MyOkClickListener and MyCheckChangeListener.
     */
    protected Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // EventBus is registered before any connection starts, so DeviceEvent and UpdateUiEvent
        // posts from the device layer reach onEvent.
        super.onCreate(savedInstanceState);

        deviceManager = new DeviceManager();
        EventBus.getDefault().register(this);
        setTitleText(R.string.text_sync);
        setTitleBgColor(getResources().getColor(R.color.hasobandtxtcolor));
        // This activity is passed as the IBaseView.InitUI, and initUi creates the mAdapter that
        // scan and addBondedDevices write to.
        showContentView(R.layout.device_sync, this);
        dialog = BaseDialog.createProgressDialog(mContext, getResources().getString(R.string.devicesyncdatatxt), null);
        // txtView is kept because onProgress rewrites this message view with the percentage.
        txtView = (TextView) dialog.findViewById(R.id.tip_dialog_msg);

        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        bindDevice =ObandApplication.mObandDevice;

        // With no remembered device, the T2, T1 and Fiiband connectors are disconnected before a
        // fresh scan; the O2 connector is not touched here.
        if(ObandApplication.mObandDevice == null){
            ObandT2DeviceConnect.getinstance(mContext).disconnect();
            ObandT1DeviceConnect.getinstance(mContext).disconnect();
            FiiBandDeviceConnect.getinstance(mContext).disconnect();
        }

        // With Bluetooth off, the activity shows a toast and closes, so no settings load, scan or
        // sync starts.
        if (!mBluetoothAdapter.isEnabled()) {
            BaseToast.showBottomToast(R.string.startbluetoothtxt);
            finish();
        } else {
            // load the user's settings off the main thread, then start syncing
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Every query is keyed by mUserId; sleep and sport settings are taken for the
                    // current date.
                    ObandDBManager dbManager = new ObandDBManager(DeviceSyncActivity.this);
                    sleepSetting = dbManager.getSleepSetting(new Date(),mUserId);
                    sportSetting = dbManager.getSportsSetting(new Date(), mUserId);
                    user = dbManager.getUserById(mUserId);
                    alarmClocks = dbManager.getAlarmClockItemByUser(mUserId);
                    sportRemindItems=dbManager.getSportRemindByUser(mUserId);
                    handler.sendEmptyMessageDelayed(GET_DATA_READY,1000);
                }

            }).start();

        }
    }

    /**
     * Wraps each system-paired device with NO_RSSI and the bonded flag and puts it in the
     * adapter's bonded section; mAdapter must already exist from initUi.
     */
    private void addBondedDevices() {
        Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : devices) {
            ObandDevice obandDevice = findAndSetDevice(device, NO_RSSI, DEVICE_IS_BONDED);
            mAdapter.addBondedDevice(obandDevice);
        }
    }

    /**
     * Chooses the device class from the advertised name. "Oband" gives a T1 device of type
     * "Oband". "T2" or "M2" gives a T2 device of type "T2" shown as "Touch fit". "Aurora O2" gives
     * an O2 device. Any other non-empty name gives a FiiBand of type "Fiiband". A null or empty
     * name gives a T2 device named "Unknown". For example, a band advertising "M2" becomes an
     * ObandT2Device with type "T2" and display name "Touch fit".
     */
    public ObandDevice findAndSetDevice(BluetoothDevice device, int rssi, boolean isBonded) {
        ObandDevice obandDevice = null;

        ObandAppLog.i(TAG, "type:" + device.getType() + "deviceMAC" + device.getAddress() + "devicename" + device.getName());

            if (!TextUtils.isEmpty(device.getName())) {
                if("Oband".equals(device.getName())) {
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
                    obandDevice.setBonded(isBonded);
                    // UUIDs are kept as the Arrays.toString text, such as "[uuidA, uuidB]", and
                    // left unset when getUuids returns null.
                    if (device.getUuids() != null) {
                        obandDevice.setUuid(Arrays.toString(device.getUuids()));
                    }
                }else if("T2".equals(device.getName()) || "M2".equals(device.getName())){
                    obandDevice = new ObandT2Device();
                    obandDevice.setMac(device.getAddress());
                    if (TextUtils.isEmpty(device.getName())) {
                        obandDevice.setName("Unknown");
                    } else {
                        obandDevice.setName("Touch fit");
                    }
                    obandDevice.setType("T2");
                    obandDevice.setBleDevice(device);
                    obandDevice.setRssi(rssi);
                    obandDevice.setBonded(isBonded);
                    if (device.getUuids() != null) {
                        obandDevice.setUuid(Arrays.toString(device.getUuids()));
                    }
                }else if("Aurora O2".equals(device.getName())){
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
                    if (device.getUuids() != null) {
                        obandDevice.setUuid(Arrays.toString(device.getUuids()));
                    }
                }else{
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
                    obandDevice.setBonded(isBonded);
                    if (device.getUuids() != null) {
                        obandDevice.setUuid(Arrays.toString(device.getUuids()));
                    }
                }

            }else{
                obandDevice = new ObandT2Device();
                obandDevice.setMac(device.getAddress());
                if (TextUtils.isEmpty(device.getName())) {
                    obandDevice.setName("Unknown");
                } else {
                    obandDevice.setName("Touch fit");
                }
                obandDevice.setType("T2");
                obandDevice.setBleDevice(device);
                obandDevice.setRssi(rssi);
                obandDevice.setBonded(isBonded);
                if (device.getUuids() != null) {
                    obandDevice.setUuid(Arrays.toString(device.getUuids()));
                }
            }

        return obandDevice;
    }

    @Override
    protected void onDestroy() {
        ObandAppLog.v(TAG, "ondestroyed=========" + connectedDevice);
        // Order of teardown: stop scanning, stop receiving events, cancel the O2 timer, then drop
        // queued handler work, so no stage runs against a destroyed activity.
        deviceManager.stopScan();
        EventBus.getDefault().unregister(this);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // A null token removes every pending message and posted runnable, including queued upload
        // stages and the delayed onSyncFinished post.
        handler.removeCallbacksAndMessages(null);
        if (serviceConnection!=null) {
            unbindService(serviceConnection);
        }
        deviceNameList.clear();

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        disMissDialog();
        super.onDestroy();
    }

    /**
     * Shows the progress dialog, records the device for RE_SCAN, and picks a connector by type or
     * display name, testing T2 first, then Oband, Fiiband and Aurora O2. A device that matches
     * none of them is not connected, but its MAC and type are still saved.
     */
    private void connectDevice(ObandDevice device) {
        dismissLoadingDialog();
        if(dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

        connectedDevice = device;

        // A FiiBand whose advertised name was "T2" or "M2" is displayed as "Touch fit", so this
        // name check routes such devices here as well.
        if (device.getType().equals("T2") || "Touch fit".equals(device.getName())) {
            ObandT2DeviceConnect.getinstance(mContext).setmObandDevice(device);
            ObandT2DeviceConnect.getinstance(mContext).connect(this, isBinded,this,this);
        } else if(device.getType().equals("Oband") || "Oband".equals(device.getName())){
            ObandT1DeviceConnect.getinstance(mContext).setmObandDevice(device);
            // The T1 device is told to sync data before connect is called, so that action is set
            // when the link comes up.
            ObandT1DeviceConnect.getinstance(mContext).getmObandDevice().setAction(ObandDevice.Action.SyncData);
            ObandT1DeviceConnect.getinstance(mContext).connect(this,this,this);
        }else if(device.getType().equals("Fiiband") || "Fiiband".equals(device.getName())) {
            FiiBandDeviceConnect.getinstance(mContext).setmObandDevice(device);
            FiiBandDeviceConnect.getinstance(mContext).connect(this, this, this);
        }else if(device.getType().equals("Aurora O2") || "Aurora O2".equals(device.getName())) {
            ObandO2DeviceConnect.getinstance(mContext).setmObandDevice(device);
            // The O2 connector takes O2MessageFactory's handler in place of this activity as its
            // data callback; its progress comes back as DeviceEvents.
            ObandO2DeviceConnect.getinstance(mContext).connect(this, O2MessageFactory.getInstance().getHandler(), this);
        }

        Log.d(TAG, device.getMac());
        // The saved MAC is what GET_DATA_READY checks and what scan compares against to
        // auto-connect next time.
        SharedPreferenceUtils.putValueAndKey(this, "current_device_ID", device.getMac());
        SharedPreferenceUtils.putValueAndKey(this, "current_divice_type", device.getType());


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initUi() {
        relHead = (RelativeLayout) findViewById(R.id.sync_rel_head);
        listViewDevices = (ListView) findViewById(R.id.list_devices);
        mAdapter = new DeviceListAdapter(this);
        listViewDevices.setAdapter(mAdapter);
        listViewDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ObandDevice device = (ObandDevice) parent.getAdapter().getItem(position);
                String flag = SharedPreferenceUtils.getValueByKey(mContext, "wether_show_setting_dialog");
                String enableFlag =  Settings.Secure.getString (
                        getContentResolver (),
                        "enabled_notification_listeners");
                // A T2 device is recognised by its Bluetooth name "T2" or its stored type "T2"; an
                // "M2" band also carries type "T2".
                if("T2".equals(device.getBleDevice().getName()) || "T2".equals(device.getType())){

                    // The secure setting lists the enabled listener components; a plain substring
                    // match on the app package counts as access granted.
                    if(!TextUtils.isEmpty(enableFlag) && enableFlag.contains("com.braremex.obandapp")){
                        contactToObandDevice(device);
                    }else{
                        // An empty flag means the user has not ticked the checkbox, so the dialog
                        // is shown and MyOkClickListener continues the connection; a stored flag
                        // skips the dialog.
                        if(TextUtils.isEmpty(flag)){
                            mDialog = BaseDialog.createDialogHasCheckBox(DeviceSyncActivity.this, 0, new MySetClickListener(),
                                    new MyOkClickListener(device),new MyCheckChangeListener(),R.string.dialog_title,R.string.dialog_subtitle,R.string.dialog_checkbox,R.string.setting_txt,R.string.ok);


                        }else{
                            contactToObandDevice(device);
                        }
                    }

                }else{
                    contactToObandDevice(device);
                }
            }
        });
    }

    /**
     * Drives the O2 handshake from DeviceEvent flags, and each success starts the next device
     * call. Flag 8 (bind state) leads to a time write. Flag 10 leads to a profile write, 14 to a
     * sleep-time write, and 22 to a read of the step count. Flag 20 requests the sync, and 15
     * starts the 4 s timer. Flags 16, 18 and 19 report 70, 80 and 90%, and 17 finishes. Flag 2
     * closes the activity and flag 7 forwards an ACK packet. A failure shows a toast and the chain
     * stops.
     */
    public void onEvent(DeviceEvent event){
        if (event.getFlag() == 2) {
            finish();
        }
        if ( event.getFlag() == 7){
            byte[] ackPacket = event.getData();
            if(ackPacket != null){
                ObandO2DeviceConnect.getinstance(mContext).writeACKPacket(ackPacket);
            }
        }
        if (event.getFlag() == 8){

            int value = event.getValue();
            // A success response means the band is already bound, so progress goes to 10% and the
            // time is written; otherwise a bind is requested, and flag 9 writes the time once the
            // bind succeeds.
            if(value == ObandO2Device.Response.SUCCESS.getValue()){
                onProgress(0.1);
                ObandO2DeviceConnect.getinstance(mContext).writeCurrentTimeToDevice();
            }else{
                ObandO2DeviceConnect.getinstance(mContext).bindO2Device();
           }
        }

        if(event.getFlag() == 9){
            int value = event.getValue();
            if(value == ObandO2Device.Response.SUCCESS.getValue()){
                ObandO2DeviceConnect.getinstance(mContext).writeCurrentTimeToDevice();
            }else{
                Toast.makeText(mContext,"bind failure",3).show();
            }
        }

        if (event.getFlag() == 10){
            boolean write_success = event.isBoolValue();
            if(write_success){
                onProgress(0.2);
                ObandO2DeviceConnect.getinstance(mContext).writeProFile();
            }else{
                Toast.makeText(mContext,"write time failure",3).show();
            }

        }

        if (event.getFlag() == 14){
            boolean write_success = event.isBoolValue();
            if(write_success) {
                onProgress(0.3);
                ObandO2DeviceConnect.getinstance(mContext).writeSleepTime();
            }else{
                Toast.makeText(mContext,"write userinfo failure",3).show();

            }

        }

        if(event.getFlag() == 22){
            boolean write_success = event.isBoolValue();
            if(write_success){
                onProgress(0.4);
                ObandO2DeviceConnect.getinstance(mContext).readTotalStepCount();
            }else{
                Toast.makeText(mContext,"write sleep setting failure",3).show();
            }

        }

        if(event.getFlag() == 20){
                // Kept for flag 17, which arrives after the data transfer and stores the day's
                // totals.
                totalStep = event.getValue();
                onProgress(0.5);
                ObandO2DeviceConnect.getinstance(mContext).requestSyncData();

        }

        if(event.getFlag() == 15){
            boolean write_success = event.isBoolValue();
            if(write_success){
                onProgress(0.6);
                // If flag 16 does not arrive within 4 s, the timer's onFinish completes the sync
                // on its own.
                initCountDownTimer();
            }else{
                Toast.makeText(mContext,"request sync failure",3).show();
            }

        }

        if(event.getFlag() == 16){
            // Progress moves to 70% only when a timer exists to cancel.
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                onProgress(0.7);
            }
        }

        // The synced device becomes the app-wide device. The calorie value is divided by 1000 with
        // integer division, so 2500 becomes 2. onSyncFinished runs 1 s later, while the version
        // read starts at once.
        if(event.getFlag() == 17){
            ObandApplication.mObandDevice = bindDevice;
            onProgress(1.0);
            event.getValue();
            int calCount = event.getValue2();
            onStepTotal(totalStep,calCount/1000,true);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onSyncFinished();
                }
            },1000);
            ObandO2DeviceConnect.getinstance(mContext).readDeviceVersion();
        }

        if(event.getFlag() == 18){
            onProgress(0.8);
        }

        if(event.getFlag() == 19){
            onProgress(0.9);
        }

    }

    /**
     * Flag 4 runs the same completion path; onSyncFinished itself posts flag 1, so it does not
     * re-trigger this handler.
     */
    public void onEvent(UpdateUiEvent event){
        if (event.getFlag() == 4) {
            ObandAppLog.w(TAG, "event SYNC_FINISHED in devicesyncactivity>>>>>>");
            onSyncFinished();

        }
    }

    /**
     * Stops scanning, makes the device the current candidate, and asks the server, by account and
     * MAC, whether it is already bound; the reply arrives in getUserDeviceByDeviceCallBack.
     */
    private void contactToObandDevice(ObandDevice obandDevice) {
        deviceManager.stopScan();

        bindDevice = obandDevice;
        String account = SharedPreferenceUtils.getValueByKey(mContext, "currentaccount");
        BizDeviceSession session = new BizDeviceSession(mContext);
        session.getUserDeviceByDevice(account,obandDevice.getMac(),this);

    }

    /**
     * Closes the progress dialog and the notification prompt; either may be null and is then
     * skipped.
     */
    private void disMissDialog(){
        if(dialog != null){
            dialog.dismiss();
        }
        if(mDialog != null){
            mDialog.dismiss();

        }
    }


    /**
     * Shows a loading dialog while the server binds the MAC to the account;
     * callBizBindUserDeviceCallBack receives the result.
     */
    public void bindUserDevice(String account,String deviceCode){
        showLoadingDialog(getResources().getString(R.string.binddevicetxt));
        BizDeviceSession session = new BizDeviceSession(this);
        session.bindUserDevice(account,deviceCode,this);
    }

    @Override
    public void onStepItemSave(SportItem stepItem) {
        if(isFirstItem && stepItem != null){
            firstSportItem = stepItem;
            isFirstItem = false;
        }

        ObandDBManager dbManager = new ObandDBManager(this);
        stepItem .setUserId(mUserId);
        Log.d(TAG,"onStepItemSave");
        dbManager.addStepItem(stepItem);

    }

    @Override
    public void onSleepItemSave(SleepItem sleepItem) {
        ObandDBManager dbManager = new ObandDBManager(this);

        sleepItem.setUserId(mUserId);
        dbManager.addSleepItem(sleepItem);
        Log.d(TAG,"onSleepItemSave");

    }
    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {
        dismissLoadingDialog();
        disMissDialog();
    }

    @Override
    public void onConnectFailed(final String errorCode, final String errorMsg) {

        ObandAppLog.v(TAG, "errorCode=====" + errorCode + "======errorMsg=====" + errorMsg);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onSyncFinished() {
        ObandApplication.mObandDevice = bindDevice;
        isFirstItem = true;
        sportList = mDBManager.getStepItemsNotUpLoadByUser(SharedPreferenceUtils.getValueByKey(this, "currentuserid"));
        sleepList = mDBManager.getSleepItemNotUpLoadByUser(SharedPreferenceUtils.getValueByKey(this, "currentuserid"));
        dietList = mDBManager.getDietItemNotUpLoadByUser(SharedPreferenceUtils.getValueByKey(this, "currentuserid"));
        Date date = new Date();
        int totalSleep = 0;
        int deepSleep = 0;
        int diet = 0;

        totalSleep = mDBManager.getTotalSleepsInCurrentDate(date, mUserId);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // One calendar day back.
        cal.add(Calendar.DATE, -1);
        Date yesterday = cal.getTime();
        // yesterday's sleep counted from minute 720 to 1440 of the day
        totalSleep += mDBManager.getTotalSleepsInCurrentDate(yesterday, mUserId, 12 * 60, 24 * 60);
        deepSleep += mDBManager.getDeepSleepsInCurrentDate(date, mUserId, 0);
        deepSleep += mDBManager.getDeepSleepsInCurrentDate(yesterday, mUserId,0, 12 * 60, 24 * 60);
        diet += mDBManager.getDietInCurrentDate(date, mUserId);

        // This overload stores sleep, deep sleep and diet only; step and calorie totals are
        // written by onStepTotal.
        mDBManager.updateDataStatisticalFromNowDB(totalSleep, deepSleep, diet, date, mUserId);

        // On the UI thread it notifies other screens with flag 1, starts FindPhoneService, begins
        // the upload chain, closes the dialogs and finishes the activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseToast.showBottomToast(R.string.sydatatoservertxt);
                UpdateUiEvent event = new UpdateUiEvent();
                event.setFlag(1);
                EventBus.getDefault().post(event);
                startService(new Intent(DeviceSyncActivity.this, FindPhoneService.class));
                ObandAppLog.i(TAG, "sync finished in devicesyncactivity>>>>>>");
                uploadSportData();
                dismissLoadingDialog();
                disMissDialog();
                finish();
            }
        });
    }

    /**
     * First upload stage. A null or empty sportList still sends the success code, so the chain
     * moves on to sleep. Without a network the loading dialog is closed, a toast is shown and no
     * later stage runs.
     */
    public void uploadSportData() {

        if (Connection.isNetworkConnected(mContext)) {

            new Thread() {
                public void run() {
                    if (sportList != null && sportList.size() > 0) {
                        BizSportsDataSession session = new BizSportsDataSession(mContext);
                        try {
                            uploadSportResult = session.uploadSports(sportList,
                                    SharedPreferenceUtils.getValueByKey(mContext, "currentaccount"));
                            handler.sendEmptyMessage(UPLOADSPORTSUCCESS);
                        } catch (NetAccessException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(UPLOADSPORTFAIL);
                        }
                    } else {
                        handler.sendEmptyMessage(UPLOADSPORTSUCCESS);
                    }
                }
            }.start();
        } else {
            dismissLoadingDialog();
            BaseToast.showBottomLongToast(R.string.netisnotrighttxt);
        }
    }


    /**
     * Second upload stage, started from the sport success message; the same rules apply to an
     * empty list and to a missing network.
     */
    public void uploadSleepData() {

        if (Connection.isNetworkConnected(mContext)) {

            new Thread() {
                public void run() {
                    if (sleepList != null && sleepList.size() > 0) {
                        BizSleepDataSession session = new BizSleepDataSession(mContext);
                        try {
                            uploadSleepResult = session.uploadSleep(sleepList,
                                    SharedPreferenceUtils.getValueByKey(mContext, "currentaccount"));
                            handler.sendEmptyMessage(UPLOADSLEEPSUCCESS);
                        } catch (NetAccessException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(UPLOADSLEEPFAIL);
                        }
                    } else {
                        handler.sendEmptyMessage(UPLOADSLEEPSUCCESS);
                    }
                }
            }.start();
        } else {
            BaseToast.showBottomLongToast(R.string.netisnotrighttxt);
        }

    }

    /**
     * Final upload stage. It reloads the pending diet rows on the worker thread instead of using
     * the list read in onSyncFinished.
     */
    public void uploadDietData() {

        if (Connection.isNetworkConnected(mContext)) {

            new Thread() {
                public void run() {
                    dietList = mDBManager.getDietItemNotUpLoadByUser(SharedPreferenceUtils.getValueByKey(DeviceSyncActivity.this, "currentuserid"));


                    if (dietList != null && dietList.size() > 0) {
                        BizDietDataSession session = new BizDietDataSession(mContext);
                        try {
                            uploadDietResult = session.uploadDiet(dietList,
                                    SharedPreferenceUtils.getValueByKey(mContext, "currentaccount"));
                            handler.sendEmptyMessage(UPLOADDIETSUCCESS);
                        } catch (NetAccessException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(UPLOADDIETFAIL);
                        }
                    } else {
                        handler.sendEmptyMessage(UPLOADDIETSUCCESS);
                    }
                }
            }.start();
        } else {
            BaseToast.showBottomLongToast(R.string.netisnotrighttxt);
        }

    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // With no remembered device or no saved MAC it scans. Otherwise it resyncs over
                // the existing link: T2 and T1 connectors get callbacks and settings and then
                // write data to the band, Fiiband reconnects, and O2 starts its DeviceEvent chain
                // with a time write.
                case GET_DATA_READY:
                    String currentDeviceId = SharedPreferenceUtils.getValueByKey(DeviceSyncActivity.this, "current_device_ID");
                    if(ObandApplication.mObandDevice == null || TextUtils.isEmpty(currentDeviceId)){
                       scan();
                    }else{
                        // The handler is already on the UI thread, so runOnUiThread runs this
                        // block at once.
                        runOnUiThread(new Runnable(){
                            public void run(){

                                disMissDialog();

                                dismissLoadingDialog();
                                if(dialog != null && !dialog.isShowing()) {
                                    dialog.show();
                                }
                                // The settings go onto the device object held by the T2 connector,
                                // and callbacks are set before syncWriteDataToDevice, so results
                                // reach this activity.
                                if (ObandApplication.mObandDevice.getType().equals("T2") || "T2".equals(ObandApplication.mObandDevice.getName()) ||
                                        "M2".equals(ObandApplication.mObandDevice.getName())) {
                                    ObandT2DeviceConnect.getinstance(mContext).setProCallBack(DeviceSyncActivity.this);
                                    ObandT2DeviceConnect.getinstance(mContext).setCallback(DeviceSyncActivity.this);
                                    ObandApplication.mObandDevice.setCallback(DeviceSyncActivity.this);
                                    ObandT2DeviceConnect.getinstance(mContext).getmObandDevice().setSleepSetting(sleepSetting);
                                    ObandT2DeviceConnect.getinstance(mContext).getmObandDevice().setSportSetting(sportSetting);
                                    ObandT2DeviceConnect.getinstance(mContext).getmObandDevice().setAlarmClockItems(alarmClocks);
                                    ObandT2DeviceConnect.getinstance(mContext).getmObandDevice().setSportRemindItems(sportRemindItems);
                                    ObandT2DeviceConnect.getinstance(mContext).getmObandDevice().setUser(user);
                                    ObandT2DeviceConnect.getinstance(mContext).setBinded(isBinded);
                                    ObandT2DeviceConnect.getinstance(mContext).syncWriteDataToDevice();
                                } else if(ObandApplication.mObandDevice.getType().equals("Oband") || "Oband".equals(ObandApplication.mObandDevice.getName())) {
                                    ObandT1DeviceConnect.getinstance(mContext).getmObandDevice().setAction(ObandDevice.Action.SyncData);
                                    ObandT1DeviceConnect.getinstance(mContext).setProCallBack(DeviceSyncActivity.this);
                                    ObandT1DeviceConnect.getinstance(mContext).setCallback(DeviceSyncActivity.this);
                                    ObandT1DeviceConnect.getinstance(mContext).getmObandDevice().setSleepSetting(sleepSetting);
                                    ObandT1DeviceConnect.getinstance(mContext).getmObandDevice().setSportSetting(sportSetting);
                                    ObandT1DeviceConnect.getinstance(mContext).getmObandDevice().setAlarmClockItems(alarmClocks);
                                    ObandT1DeviceConnect.getinstance(mContext).getmObandDevice().setSportRemindItems(sportRemindItems);
                                    ObandT1DeviceConnect.getinstance(mContext).getmObandDevice().setUser(user);
                                    ObandT1DeviceConnect.getinstance(mContext).syncWriteDataToDevice();
                                } else if(ObandApplication.mObandDevice.getType().equals("Fiiband") || "Fiiband".equals(ObandApplication.mObandDevice.getName())) {
                                    FiiBandDeviceConnect.getinstance(mContext).connect(DeviceSyncActivity.this, DeviceSyncActivity.this, DeviceSyncActivity.this);
                                }else if(ObandApplication.mObandDevice.getType().equals("Aurora O2") || "Aurora O2".equals(ObandApplication.mObandDevice.getName())) {
                                    ObandO2DeviceConnect.getinstance(mContext).writeCurrentTimeToDevice();
                                }


                            }
                        });
                    }
                    break;
                case RECONNECT:
                    // Turns Bluetooth off, turns it on 2500 ms later and reconnects 3500 ms after
                    // that, about six seconds in all.
                    Toast.makeText(mContext, "need reconnect,closing bluethooth", 3).show();
                    BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                    BluetoothAdapter adapter = manager.getAdapter();
                    adapter.disable();
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(OPEN_BLUETOOTH, 2500);
                    }
                    break;
                case OPEN_BLUETOOTH:
                    BluetoothManager manager1 = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                    BluetoothAdapter adapter1 = manager1.getAdapter();
                    adapter1.enable();
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(RE_SCAN, 3500);
                    }
                    break;
                case RE_SCAN:
                    connectDevice(connectedDevice);
                    break;
                case UPLOADSPORTSUCCESS:
                    // Reaching this case means no exception was thrown. The rows are marked
                    // uploaded only for a reply whose code is "ok", but the sleep stage starts
                    // either way.
                    if(uploadSportResult != null && "ok".equals(GsonUtils.jsonToObject(uploadSportResult, ResultEntity.class).getCode())){
                        if(sportList!=null && sportList.size()>0)
                            mDBManager.updateStepItemForUpload(sportList,true);
                    }
                    uploadSleepData();
                    break;
                // A failed stage ends the chain: later data types stay pending for the next sync.
                case UPLOADSPORTFAIL:
                    dismissLoadingDialog();
                    BaseToast.showBottomLongToast(R.string.sydatatoserverfailtxt);
                    finish();
                    break;
                case UPLOADSLEEPSUCCESS:
                    if(uploadSleepResult != null && "ok".equals(GsonUtils.jsonToObject(uploadSleepResult, ResultEntity.class).getCode())){
                        if(sleepList!=null && sleepList.size()>0)
                            mDBManager.updateSleepItemForUpload(sleepList,true);
                    }
                    uploadDietData();
                    break;
                case UPLOADSLEEPFAIL:
                    dismissLoadingDialog();
                    BaseToast.showBottomLongToast(R.string.sydatatoserverfailtxt);
                    finish();
                    break;
                case UPLOADDIETSUCCESS:
                    // Last stage: after marking diet rows, only the completion toast remains.
                    if(uploadDietResult != null && "ok".equals(GsonUtils.jsonToObject(uploadDietResult, ResultEntity.class).getCode())){
                        if(dietList!=null && dietList.size()>0)
                            mDBManager.updateDietItemForUpload(dietList,true);
                    }
                    BaseToast.showBottomLongToast(R.string.sydatatoserverfinishtxt);
                    break;
                case UPLOADDIETFAIL:
                    dismissLoadingDialog();
                    BaseToast.showBottomLongToast(R.string.sydatatoserverfailtxt);
                    finish();
                    break;
            }
        }
    };

    /**
     * Sets the scan listener, then starts scanning. Scanned and bonded updates refresh the list on
     * the UI thread. foundDevice drops any MAC already listed, copies the loaded settings onto a
     * new device, lists it, and auto-connects when its MAC equals the saved current_device_ID.
     */
    private void scan(){
        deviceManager.setDeviceFoundListener(new DeviceManager.DeviceFoundListener() {
            @Override
            public void updateScannedDevice(final BluetoothDevice device, final int rssi, final boolean isBonded) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ObandDevice obandDevice = findAndSetDevice(device, rssi, isBonded);
                        mAdapter.updateScannDevice(obandDevice);
                    }
                });
            }

            @Override
            public void updateBoundedDevice(final BluetoothDevice device, final int rssi) {
                runOnUiThread(new Runnable() {
                    public void run() {

                        mAdapter.updateRssiOfBondedDevice(device.getAddress(), rssi);
                    }
                });
            }

            @Override
            public void foundDevice(BluetoothDevice device, int rssi, boolean bounded) {
                final ObandDevice obandDevice = findAndSetDevice(device, rssi, bounded);

                // skip devices already listed
                if (mAdapter != null) {
                    // The MAC is compared against both the scanned list and the bonded list, so a
                    // bonded band that is also advertising appears only once.
                    for (ObandDevice listed : mAdapter.getmListValues()) {
                        if (listed.getMac().equals(obandDevice.getMac())) {
                            return;
                        }
                    }

                    for (ObandDevice listed : mAdapter.getmListBondedValues()) {
                        if (listed.getMac().equals(obandDevice.getMac())) {
                            return;
                        }
                    }
                }

                obandDevice.setSleepSetting(sleepSetting);
                obandDevice.setSportSetting(sportSetting);
                obandDevice.setAlarmClockItems(alarmClocks);
                obandDevice.setSportRemindItems(sportRemindItems);
                obandDevice.setUser(user);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mAdapter != null) {
                            if (!mAdapter.isContainDevice(obandDevice)) {
                                mAdapter.addScannDevice(obandDevice);
                            }
                        }
                        String currentDeviceId = SharedPreferenceUtils.getValueByKey(DeviceSyncActivity.this, "current_device_ID");
                        String flag = SharedPreferenceUtils.getValueByKey(mContext, "wether_show_setting_dialog");
                        String enableFlag =  Settings.Secure.getString (
                                getContentResolver (),
                                "enabled_notification_listeners");
                        if(!TextUtils.isEmpty(currentDeviceId) && currentDeviceId.equals(obandDevice.getMac())){

                            // Only the stored type is checked here, and a T2 device still goes
                            // through the notification-access prompt unless access or the flag is
                            // present.
                            if("T2".equals(obandDevice.getType())){
                                if(!TextUtils.isEmpty(enableFlag) && enableFlag.contains("com.braremex.obandapp")){
                                    contactToObandDevice(obandDevice);
                                }else{
                                    if(TextUtils.isEmpty(flag)){
                                        mDialog = BaseDialog.createDialogHasCheckBox(mContext, 0, new MySetClickListener(),
                                                new MyOkClickListener(obandDevice),new MyCheckChangeListener(),R.string.dialog_title,R.string.dialog_subtitle,R.string.dialog_checkbox,R.string.setting_txt,R.string.ok);


                                    }else{
                                        contactToObandDevice(obandDevice);
                                    }
                                }

                            }else{
                                contactToObandDevice(obandDevice);
                            }
                        }
                    }
                });

            }
        });
        deviceManager.scanDevices(this);
    }

    /**
     * Replaces any running timer with a 4000 ms countdown. Ticks do nothing; when it ends,
     * progress shows 100% and one second later the dialogs close, the O2 version is read and the
     * sync is completed.
     */
    private void initCountDownTimer(){

        if(mCountDownTimer != null){
            mCountDownTimer.cancel();
        }

        mCountDownTimer = new CountDownTimer(4000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                onProgress(1.0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        disMissDialog();
                        ObandO2DeviceConnect.getinstance(mContext).readDeviceVersion();
                        onSyncFinished();

                    }
                }, 1000);
            }
        };

        if(mCountDownTimer != null){
            mCountDownTimer.start();
        }
    }

    @Override
    public void callBizBindUserDeviceCallBack(RspStringEntity r) {
        dismissLoadingDialog();

        disMissDialog();
        if(responseFiter(r)) {
            FileUtil.WriteFile2SD("callBizBindUserDeviceCallBack:" + getString(R.string.binddevicesuccesstxt),
                    FileUtil.GetLogPath(), "TouchFit.log");
            return;
        } else {
            BaseToast.showBottomLongToast(R.string.binddevicesuccesstxt);
            if (bindDevice != null) {
                deviceManager.stopScan();
                mBluetoothAdapter.cancelDiscovery();
                connectDevice(bindDevice);
            }
        }
    }

    @Override
    public void onProgress(final double progress) {
        final String pre = getResources().getString(R.string.syncprogress);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtView.setText(new StringBuilder(String.valueOf(pre))
                        .append(String.format("%.0f", progress * 100))
                        .append("%").toString());
            }
        });
    }

    @Override
    public void onStepTotal(int sportTotal, int calTotal,boolean isO2) {


        Date date = new Date();

        if (calTotal == 0) {
            calTotal = mDBManager.getTotalCalorieInCurrentDate(date, mUserId);
        }
        int detail_step_Total = mDBManager.getTotalSportsInCurrentDate(date,mUserId);

        if(sportTotal <= detail_step_Total) {

            sportTotal = detail_step_Total;


        }
        int totalSleep = mDBManager.getTotalSleepsInCurrentDate(date, mUserId);
        int deepSleep = mDBManager.getDeepSleepsInCurrentDate(date, mUserId, 0);
        int diet = mDBManager.getDietInCurrentDate(date, mUserId);
        ObandAppLog.i(TAG, "totalsleep:" + totalSleep + " deepsllep:" + deepSleep + " diet:" + diet + "sportTotal:" + sportTotal + "calTotal:" + calTotal);
        mDBManager.updateDataStatisticalFromNowDB(sportTotal, totalSleep, deepSleep, diet, calTotal, date, mUserId);
    }


    @Override
    protected void onPause() {
        ObandAppLog.i(TAG, "on pause");
        super.onPause();
    }

    @Override
    public void getUserDeviceByDeviceCallBack(RspBindedDevice rsp) {
        if(responseFiter(rsp)) {
            FileUtil.WriteFile2SD("getUserDeviceByDeviceCallBack:" + getString(R.string.binddevicesuccesstxt),
                    FileUtil.GetLogPath(), "TouchFit.log");
            return;
        }
        if(rsp == null) return;
        List<BindedDevice> list = rsp.getResult();
        if (list != null) {
            if (list.isEmpty()) {//没绑定
                String account = SharedPreferenceUtils.getValueByKey(mContext, "currentaccount");
                bindUserDevice(account,bindDevice.getMac());

            } else {//绑定了
                BindedDevice device = list.get(0);
                if(device.getUserId().equals(mUserId)) {
                    runOnUiThread(new Runnable() {
                        public void run(){
                            disMissDialog();
                            mBluetoothAdapter.cancelDiscovery();
                            deviceManager.stopScan();
                            connectDevice(bindDevice);
                        }
                    });

                }else{
                    BaseToast.showBottomToast(R.string.binded);
                    finish();
                }

            }
            return;
        }


    }

    /**
     * A tick stores "true" under the flag key and an untick removes it; the use sites only test
     * whether the value is empty.
     */
    class MyCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked){
                SharedPreferenceUtils.putValueAndKey(mContext, "wether_show_setting_dialog", "true");
            }else{
                SharedPreferenceUtils.removeKey(mContext, "wether_show_setting_dialog");
            }

        }
    }

    /**
     * Holds the device chosen when the prompt opened. It continues only while the prompt is still
     * showing, dismissing it first so a second tap cannot start a second binding check.
     */
    class MyOkClickListener implements View.OnClickListener{
        ObandDevice obandDevice;

        public MyOkClickListener(ObandDevice obandDevice) {
            this.obandDevice = obandDevice;
        }
        @Override
        public void onClick(View v) {

            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                contactToObandDevice(obandDevice);
            }
        }
    }

    /**
     * Closes the prompt and opens the system notification-listener settings; the connection does
     * not continue from here.
     */
    class MySetClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {

            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            Intent intent2 = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            startActivity(intent2);
        }
    }
}
