/*
 * Runs a Bluetooth LE wristband link as a single shared instance. It connects over GATT, finds two
 * required services and turns on three characteristic subscriptions in a chain, where each
 * finished descriptor write starts the next one. It then pushes settings one frame at a time on
 * the instruction characteristic: alarms, sedentary reminder, sleep window, then time and user
 * profile. Each reply notification picks the next frame, and the chain ends with a request for
 * stored activity data. Upload packets are collected in byte caches; on the finish reply they are
 * cut into 6-byte records, turned into step and sleep items in 5-minute slots counting back from
 * now, and sent to the callback. All writes go through a main-looper Handler with a 500 ms delay,
 * and SMS and call replies advance AppQueueManager's send queue.
 */
package com.braremex.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.text.TextUtils;

import com.braremex.bean.AlarmClockItem;
import com.braremex.bean.SleepItem;
import com.braremex.bean.SleepSetting;
import com.braremex.bean.SportItem;
import com.braremex.bean.SportRemindItem;
import com.braremex.bean.SportSetting;
import com.braremex.bean.User;
import com.braremex.context.ObandAppLog;
import com.braremex.db.ObandDBManager;
import com.braremex.event.DeviceEvent;
import com.braremex.touchfitapp.ObandApplication;
import com.braremex.touchfitapp.R;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Builds on ObandDevice and uses its getCallback(), its action field and its context field. This
 * class owns the GATT handle, the discovered characteristics and the state machine that turns band
 * replies into the next command.
 */
public class ObandT2DeviceConnect extends ObandDevice {

    private Context mContext;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set once by getinstance; the GATT handle, the device model and two characteristics are
     * static, which lets the static readDeviceVersion reach them.
     */
    private static ObandT2DeviceConnect instance;
    /**
     * Device model that supplies the MAC, alarms, reminders, sleep setting, user and goal. It must
     * be set through setmObandDevice before connect, and disconnect sets it back to null.
     */
    private static ObandDevice mObandDevice;
    /**
     * Set by the Runnable posted in connect and replaced in onConnectionStateChange by the gatt
     * the stack passes in; every read and write goes through it.
     */
    private static BluetoothGatt mBluetoothGatt;
    private static BluetoothGattCharacteristic mCharacteristicForDeviceVersion;
    private BluetoothGattCharacteristic mCharacteristicForDataUpload;
    private BluetoothGattCharacteristic mCharacteristicForRealTimeData;
    private static BluetoothGattCharacteristic mCharacteristicForInstruction;
    /**
     * Length taken from the band's DATALENGTH reply. With 14 subtracted, it is both the progress
     * denominator and the measure of how far back in time the first record lies.
     */
    private int datalength = 0;
    /**
     * Minutes already handed to parsed records; each step or sleep record adds 5, so the next
     * record's timestamp moves 5 minutes forward.
     */
    private int dataMinute = 0;
    /**
     * Cleared by cleanData and on each DATALENGTH reply; the records themselves live in dataCache
     * and validDataCache.
     */
    private List<Byte[]> sleepDataCache = new ArrayList<Byte[]>();
    private List<Byte[]> stepDataCache = new ArrayList<Byte[]>();
    /**
     * Set from the first record of each sleep run (deep when all three values are 10 or less) and
     * reset to true by cleanData.
     */
    private boolean isDeepSleep = true;
    /**
     * True when the next sleep record opens a new run; set again after a run's last record so the
     * next run pins a fresh start minute.
     */
    private boolean isFirstSleepItem = true;
    /**
     * Record bytes from every upload packet in arrival order, with packet headers removed;
     * getValidDataFromTempData cuts it into 6-byte records.
     */
    private List<Byte> dataCache = new ArrayList<Byte>();
    /**
     * 6-byte records built from dataCache and read in order by parseValidSleepAndStepData.
     */
    private List<Byte[]> validDataCache = new ArrayList<Byte[]>();
    private static String TAG = "band_log";
    /**
     * Reset to now on each upload packet and reused later as the scratch clock that stamps every
     * record, so parsing needs at least one packet to have arrived.
     */
    private Calendar calendar;
    /**
     * Minute of day where the current sleep segment began; it moves to the segment end each time a
     * segment is saved.
     */
    private int sleepStartMin;
    private int sleepEndMin;
    private boolean isFirstSleepItemSave = true;
    private Byte[] lastSleepItem = null;
    private boolean isFirstSleepItemToDb = true;
    /**
     * First sleep item saved in this sync; its date is the lower bound sortSleepDbData reads back
     * from the database.
     */
    private SleepItem firstItem;
    /**
     * Packet counter that starts at 1 and grows by one per non-empty upload packet; it feeds the
     * progress fraction.
     */
    private int num = 1;
    /**
     * Vendor service that must hold the instruction, upload and real-time characteristics; without
     * it discovery stops with SERVICE_NOT_FOUND.
     */
    private static String UUID_SERVICE = "e34fffd0-429f-7a67-8c66-48855cb33627";
    /**
     * Second required service, searched for the version characteristic; if it is missing,
     * discovery disconnects and posts the flag-2 DeviceEvent.
     */
    private static String UUID_DUFSERVICE = "0000180a-0000-1000-8000-00805f9b34fb";
    /**
     * These four UUIDs are filled in during service discovery by matching the first UUID segment,
     * and stay null until then.
     */
    private String UUID_INSTRUCTION_INTERACTION;
    private String UUID_DATA_UPLOAD_CHANNEL;
    private String UUID_REALTIME_DATA_ACTIVITY;
    private String UUID_FIRMWARE_VERSION;

    /**
     * Makes readDeviceData request the version only once; cleanData leaves it alone, so only
     * setHasReadVersion(false) re-arms it.
     */
    private boolean hasReadVersion = false;
    /**
     * Created in connect; writeDataToDevice posts every frame through it, so connect must run
     * before any write.
     */
    private Handler mHandler;
    /**
     * Step of the subscription chain: indicate instruction, indicate upload, notify real-time,
     * then OtherAction, which pushes the settings.
     */
    private StartType startType;

    /**
     * Each reply constant is compared with StringUtils.bytesToHexString of the whole instruction
     * notification, and a match picks the next step in onCharacteristicChanged.
     */
    private static final String WRITETIMEIN = "8600f101";
    private static final String ALARMRESPOND = "8600fa01";
    private static final String REMINDRESPOND = "8600fd01";
    private static final String SLEEPSETTINGRESPOND = "8600fc01";

    /**
     * NODATA and DATAFINISH end a sync. DATALENGTH is matched with contains rather than equals
     * because that reply also carries the length in bytes 4 and 5.
     */
    private static final String NODATA = "8600f706";
    private static final String DATAFINISH = "8600f701";
    private static final String DATALENGTH = "8600f601";

    /**
     * These four answer the SMS and incoming-call frames and decide when the head request of
     * AppQueueManager's send queue is removed.
     */
    private static final String SMSINCONTACTRESPOND = "8600e301";
    private static final String SMSINNORESPOND = "8600e401";
    private static final String INCALLCONTACTRESPOND = "8600f801";
    private static final String INCALLNORESPOND = "8600f901";
    private static final String DELETE_ALL_DATA = "8600fe01";
    private static final int SLEEPOFFSET = 10;


    private ConnectProgressCallBack proCallBack;
    /**
     * Static, so it is shared across the instance's lifetime; writeCurrentTimeAndUserInfoToDevice
     * sets it.
     */
    private static CommandType commandType = CommandType.WriteUserToDevice;
    /**
     * Defaults to true. When false, the first frame after subscription is the clear-all command
     * instead of the settings chain.
     */
    private boolean isBinded = true;

    /**
     * Private so creation goes through getinstance. It keeps the application context, so the
     * long-lived singleton does not hold an Activity. A failed initialize is only printed, and the
     * object is still built.
     */
    private ObandT2DeviceConnect(Context context) {
        mContext = context.getApplicationContext();
        if (!initialize()) {
            System.out.println("Unable to initialize Bluetooth");
        }
    }




    public void setBinded(boolean isBinded) {
        this.isBinded = isBinded;
    }

    /**
     * Resets all parse and sync state between uploads; hasReadVersion, startType, the GATT handle
     * and the characteristics are not touched.
     */
    private void cleanData() {
        datalength = 0;
        dataMinute = 0;
        sleepDataCache.clear();
        stepDataCache.clear();
        isDeepSleep = true;
        isFirstSleepItem = true;
        dataCache.clear();
        validDataCache.clear();
        sleepStartMin = 0;
        sleepEndMin = 0;
        isFirstSleepItemSave = true;
        lastSleepItem = null;
        isFirstSleepItemToDb = true;
        firstItem = null;
        num = 1;
    }

    public ObandDevice getmObandDevice() {
        return mObandDevice;
    }

    /**
     * Writes the static field, so the model is shared by everything that uses this class.
     */
    public void setmObandDevice(ObandDevice mObandDevice) {
        ObandT2DeviceConnect.mObandDevice = mObandDevice;
    }

    public boolean isHasReadVersion() {
        return hasReadVersion;
    }

    public void setHasReadVersion(boolean hasReadVersion) {
        this.hasReadVersion = hasReadVersion;
    }

    /**
     * The progress callback receives step totals and progress fractions from readDeviceData.
     */
    public void setProCallBack(ConnectProgressCallBack callBack) {
        this.proCallBack = callBack;
    }

    /**
     * Creates the instance lazily; later calls ignore their context argument and return the same
     * object.
     */
    public static synchronized ObandT2DeviceConnect getinstance(Context context) {
        if (instance == null) {
            instance = new ObandT2DeviceConnect(context);
        }
        return instance;
    }

    /**
     * Looks up BluetoothManager once and reads the adapter on every call; returns false when
     * either is missing.
     */
    public boolean initialize() {
        boolean isOk = true;
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                ObandAppLog.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            ObandAppLog.e(TAG, "Unable to obtain a BluetoothAdapter.");
            isOk = false;
        }

        return isOk;
    }


    @Override
    public boolean connect(Context ctx, ObandDeviceCallback callback) {
        // The two-argument form always runs a data sync.
        return connect(ctx, Action.SyncData, callback);
    }

    @Override
    public boolean connect(Context ctx, ObandDeviceCallback callback, ConnectProgressCallBack proCallBack) {
        // Stores the progress callback before starting a data sync.
        this.proCallBack = proCallBack;
        return connect(ctx, Action.SyncData, callback);
    }

    /**
     * Sets the bound flag that syncWriteDataToDevice reads once subscriptions finish, then starts
     * a data sync.
     */
    public boolean connect(Context ctx, boolean isBinded, ObandDeviceCallback callback, ConnectProgressCallBack proCallBack) {
        this.isBinded = isBinded;
        return connect(ctx, callback, proCallBack);

    }


    /**
     * Closes any earlier GATT, restarts the subscription chain at InstructionIndicateOn, and posts
     * connectGatt with autoConnect false to ctx's main looper. It returns true right away; success
     * or failure arrives later through mGattCallback.
     */
    @Override
    public boolean connect(final Context ctx, Action action, ObandDeviceCallback callback) {
        super.connect(ctx, action, callback);

        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        startType = StartType.InstructionIndicateOn;

        // Needs mObandDevice to be set, because its MAC selects the remote device.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mObandDevice.getMac());
        if (device == null) {
            ObandAppLog.w(TAG, "Device not found.  Unable to connect.");
        }

        // Recreated on each connect; the same handler later runs the delayed characteristic
        // writes.
        mHandler = new Handler(ctx.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mBluetoothGatt = device.connectGatt(ctx, false, mGattCallback);
            }
        });
        return true;
    }


    /**
     * disconnect
     */
    @Override
    public void disconnect() {
        // Runs the superclass disconnect first; the rest runs only when a GATT handle exists.
        // Clearing the send queue and calling notifyAll under its monitor wakes every thread that
        // is waiting to send.
        super.disconnect();
        if (mBluetoothGatt != null) {
            mObandDevice = null;
            ObandApplication.mObandDevice = null;
            cleanData();
            synchronized (AppQueueManager.getInstance().sendQueue) {
                AppQueueManager.getInstance().sendQueue.clear();
                AppQueueManager.getInstance().sendQueue.notifyAll();
            }
            ObandAppLog.i("band_log", "close connect>>>>>>>>>>>>");
            mBluetoothGatt.close();

        }
    }

    /**
     * send sleepSetting command
     */
    public void writeSleepSettingToDevice() {
        // Builds a 9-byte frame: three header bytes, start hour and minute, end hour and minute,
        // an open flag, and the current sleep status. Times are minutes of day split by /60 and
        // %60, so 1350 becomes 22 and 30.
        SleepSetting sleepSetting = mObandDevice.getSleepSetting();

        byte[] buf = new byte[9];
        buf[0] = (byte) 0xFC;
        buf[1] = (byte) 0x01;
        buf[2] = (byte) 0x00;
        if (sleepSetting != null) {
            buf[3] = (byte) (sleepSetting.getStartTime() / 60);
            buf[4] = (byte) (sleepSetting.getStartTime() % 60);
            buf[5] = (byte) (sleepSetting.getEndTime() / 60);
            buf[6] = (byte) (sleepSetting.getEndTime() % 60);
            // isOpen 0 is sent as 1, and any other value is sent as 0.
            if (sleepSetting.getIsOpen() == 0) {
                buf[7] = (byte) 0x01;

            } else {
                buf[7] = (byte) 0x00;
            }
        } else {

            buf[3] = 0x00;
            buf[4] = 0x00;
            buf[5] = 0x00;
            buf[6] = 0x00;
            buf[7] = 0x00;
        }
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(new Date());
        int hour = calendar1.get(Calendar.HOUR_OF_DAY);
        int min = calendar1.get(Calendar.MINUTE);

        int nowTime = hour * 60 + min;
        // The status stays 0 without a setting; otherwise it is 1 when the current minute is
        // inside the window and 2 outside it.
        buf[8] = 0x00; //sleep status

        if (sleepSetting != null) {

            // Plain window: both ends are inclusive, so with 60 and 420, the minutes 60 and 420
            // both give 1.
            if (sleepSetting.getStartTime() <= sleepSetting.getEndTime()) {
                if (nowTime >= sleepSetting.getStartTime() && nowTime <= sleepSetting.getEndTime()) {
                    buf[8] = (byte) 0x01;
                } else {
                    buf[8] = (byte) 0x02;
                }
            } else {
                // Window that wraps past midnight: with start 1320 and end 420, now 1410 or 300
                // gives 1 and now 720 gives 2. The end minute is excluded in this branch.
                if ((nowTime >= sleepSetting.getStartTime() && nowTime <= 1440) || (nowTime >= 0 && nowTime < sleepSetting.getEndTime())) {
                    buf[8] = (byte) 0x01;
                } else {
                    buf[8] = (byte) 0x02;
                }
            }

        }

        writeDataToDevice(buf, mCharacteristicForInstruction);
    }

    /**
     * Static, so callers need no instance. It needs the version characteristic found during
     * discovery, and the value comes back in onCharacteristicRead.
     */
    public static void readDeviceVersion() {
        if (mBluetoothGatt != null) {
            BluetoothUtil.readCharacteristic(mBluetoothGatt, mCharacteristicForDeviceVersion);
            ObandAppLog.w("band_log", "read........");
        }
    }

    /**
     * Sent from onCharacteristicRead during an OTA connect when the stored version is below 1.12.
     */
    public void writeOTACommendToDevice() {
        byte[] buf = new byte[4];
        buf[0] = (byte) 0xCD;
        buf[1] = (byte) 0x05;
        buf[2] = (byte) 0x00;
        buf[3] = (byte) 0xDD;
        StringUtils.bytesToHexString(buf);
        writeDataToDevice(buf, mCharacteristicForInstruction);
    }

    /**
     * Uses only the first reminder. An open reminder (isOpen 0) sends its start, end, a zero byte
     * and its spacing in one byte, so a spacing of 300 wraps to 44. A closed reminder, an empty
     * list or null sends the all-zero frame, and the band answers REMINDRESPOND either way.
     */
    public void writeSportRemindToDevice() {
        List<SportRemindItem> sportRemindItems = mObandDevice.getSportRemindItems();
        if (sportRemindItems != null && sportRemindItems.size() > 0) {
            SportRemindItem remind = sportRemindItems.get(0);
            if (remind.getIsOpen() == 0) {
                byte[] buf = new byte[9];
                buf[0] = (byte) 0xFD;
                buf[1] = (byte) 0x01;
                buf[2] = (byte) 0x00;

                buf[3] = (byte) remind.getStartHour();
                buf[4] = (byte) remind.getStartMin();
                buf[5] = (byte) remind.getEndHour();
                buf[6] = (byte) remind.getEndMin();
                buf[7] = (byte) 0x00;
                int temp = remind.getSpacing();
                buf[8] = (byte) temp;
                StringUtils.bytesToHexString(buf);
                writeDataToDevice(buf, mCharacteristicForInstruction);
            } else {
                closeLongSeatRemind();
            }

        } else {
            closeLongSeatRemind();
        }
    }

    /**
     * 后6个数据全为0，表示关闭
     */
    private void closeLongSeatRemind() {
        // Uses the same header as writeSportRemindToDevice, so the band reads it as the same
        // command with an empty window.
        byte[] buf = new byte[9];
        buf[0] = (byte) 0xFD;
        buf[1] = (byte) 0x01;
        buf[2] = (byte) 0x00;

        buf[3] = (byte) 0;
        buf[4] = (byte) 0;
        buf[5] = (byte) 0;
        buf[6] = (byte) 0;
        buf[7] = (byte) 0;
        buf[8] = (byte) 0;
        StringUtils.bytesToHexString(buf);
        writeDataToDevice(buf, mCharacteristicForInstruction);
    }


    /**
     * write sms content to band, cut to what the band can show
     */
    public void writeSmsInPhoneNOToDevice(String context1) {

        // Null or empty text is replaced with "msg in", so the band always gets a body.
        String content = context1;
        if (TextUtils.isEmpty(context1)) {
            content = "msg in";
        }

        char[] chars = content.toCharArray();
        int count = 0;
        int RowCount1 = 0;
        int RowCount = 0;
        int RowCount0 = 0;
        int k = 0;
        StringBuilder builder = new StringBuilder();

        // Keeps whole chars until the UTF-8 byte count reaches 15, or the counts of 4-, 3- or
        // 2-byte chars reach 3, 5 or 7. The char that crosses a limit is kept, so 14 ASCII bytes
        // and one 3-byte char give 17. "Hello world, how are you" keeps "Hello world, ho".
        for (k = 0; k < chars.length; k++) {
            try {
                byte[] bbb = (chars[k] + "").getBytes("utf-8");
                if (bbb.length == 4) {
                    count = count + 4;
                    RowCount1++;
                    builder.append(chars[k]);
                } else if (bbb.length == 3) {
                    count = count + 3;
                    RowCount++;
                    builder.append(chars[k]);
                } else if (bbb.length == 2) {
                    count = count + 2;
                    RowCount0++;
                    builder.append(chars[k]);
                } else if (bbb.length == 1) {
                    count++;
                    builder.append(chars[k]);
                }

                if (count >= 15 || RowCount1 >= 3 || RowCount >= 5 || RowCount0 >= 7) {
                    break;
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String byMillis = builder.toString();
        System.out.println("》》》》》》》》》》》》" + byMillis);
        try {
            byte[] msgByte = byMillis.getBytes("utf-8");
            System.out.println("》》》》》》》》》》》》" + msgByte.length);
            if (msgByte != null) {
                int sMsg = msgByte.length;
                // The frame is three header bytes plus the cut body, so a 15-byte body gives an
                // 18-byte frame.
                byte[] buf = new byte[3 + sMsg];
                buf[0] = (byte) 0xE4;
                buf[1] = (byte) 0x01;
                buf[2] = (byte) 0x00;
                msgByte = Arrays.copyOfRange(msgByte, 0, sMsg);
                for (k = 3; k < buf.length; k++) {
                    buf[k] = msgByte[k - 3];
                }
                writeDataToDevice(buf, mCharacteristicForInstruction);
            }
        } catch (UnsupportedEncodingException ex) {
            System.out.print("exception>>>>>>");
            ex.printStackTrace();
        }
    }


    /**
     * write sms contact name to band
     */
    public void writeSmsInContactNameToDevice(String context1) {

        // Sends the phone-book name, or the number when no name is found; the band's
        // SMSINCONTACTRESPOND reply then triggers the body frame.
        String contactName = getContactName(context1);
        try {
            byte[] contactByte = contactName.getBytes("utf-8");
            if (contactByte != null) {
                int sMsg = contactByte.length;
                int k;
                byte[] buf = new byte[20];
                buf[0] = (byte) 0xE3;
                buf[1] = (byte) 0x01;
                buf[2] = (byte) 0x00;
                // copyOfRange to 17 pads with zero bytes or cuts the name, so the frame is always
                // 20 bytes: three header bytes plus 17 name bytes.
                contactByte = Arrays.copyOfRange(contactByte, 0, 17);
                for (k = 3; k < buf.length; k++) {
                    buf[k] = contactByte[k - 3];
                }
                writeDataToDevice(buf, mCharacteristicForInstruction);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the first 5 chars when StringUtils.getChineseCount gives 5 or more, otherwise the
     * whole string, under the same 0xE3 header as the SMS contact frame. Any exception is caught
     * and logged, and nothing is sent in that case.
     */
    public synchronized void writeQQMsgToDevice(String context) {


        try {

            if (!TextUtils.isEmpty(context)) {
                int sMsgQQ = StringUtils.getChineseCount(context);
                int k;
                String info;
                if (sMsgQQ >= 5) {
                    info = context.substring(0, 5);
                } else {
                    info = context.substring(0, context.length());
                }
                byte[] contactByte = info.getBytes("utf-8");
                if (contactByte != null) {
                    int sMsg = contactByte.length;
                    byte[] buf = new byte[3 + sMsg];
                    buf[0] = (byte) 0xE3;
                    buf[1] = (byte) 0x01;
                    buf[2] = (byte) 0x00;
                    contactByte = Arrays.copyOfRange(contactByte, 0, sMsg);
                    ObandAppLog.w("band_log", new String(contactByte));
                    for (k = 3; k < buf.length; k++) {
                        buf[k] = contactByte[k - 3];
                    }
                    writeDataToDevice(buf, mCharacteristicForInstruction);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * send incoming call text to band
     */
    public synchronized void writeIncallPhoneNoToDevice() {
        // Text comes from the in_call string resource and is padded or cut to 17 bytes like the
        // contact frames. It is sent after the band answers the contact-name frame with
        // INCALLCONTACTRESPOND.
        String contactName = context.getResources().getString(R.string.in_call);
        try {
            int k;
            byte[] contactByte = contactName.getBytes("utf-8");
            if (contactByte != null) {
                if(contactByte.length > 16){

                }
                byte[] buf = new byte[20];
                buf[0] = (byte) 0xF9;
                buf[1] = (byte) 0x01;
                buf[2] = (byte) 0x00;
                contactByte = Arrays.copyOfRange(contactByte, 0, 17);
                for (k = 3; k < buf.length; k++) {
                    buf[k] = contactByte[k - 3];
                }
                writeDataToDevice(buf, mCharacteristicForInstruction);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * write incoming call contact name to band
     */
    public synchronized void writeIncallContactNameToDevice(String context) {

        // Nothing is sent when both the lookup and the number are empty. Otherwise a 20-byte 0xF8
        // frame goes out, and its reply INCALLCONTACTRESPOND triggers writeIncallPhoneNoToDevice.
        String contactName = getContactName(context);
        if (!TextUtils.isEmpty(contactName)) {
            try {
                byte[] contactByte = contactName.getBytes("utf-8");
                if (contactByte != null) {
                    int sMsg = contactByte.length;
                    int k;
                    byte[] buf = new byte[20];
                    buf[0] = (byte) 0xF8;
                    buf[1] = (byte) 0x01;
                    buf[2] = (byte) 0x00;
                    contactByte = Arrays.copyOfRange(contactByte, 0, 17);
                    ObandAppLog.w("band_log", new String(contactByte));
                    for (k = 3; k < buf.length; k++) {
                        buf[k] = contactByte[k - 3];
                    }
                    writeDataToDevice(buf, mCharacteristicForInstruction);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * clear all data on device
     */
    private void clearAllDeviceData() {
        // Sent instead of the settings chain when the band is not bound; the DELETE_ALL_DATA reply
        // then starts that chain at alarms.
        byte[] buf = new byte[3];
        buf[0] = (byte) 0xFE;
        buf[1] = 0x01;
        buf[2] = (byte) 0x00;
        writeDataToDevice(buf, mCharacteristicForInstruction);

    }

    public String getContactName(String phoneNO) {
        // Runs the phone-book lookup twice; an empty result falls back to the number, so unknown
        // callers show as their number.
        return TextUtils.isEmpty(DeviceUtils.getContactNameFromPhoneBook(context, phoneNO)) ? phoneNO : DeviceUtils.getContactNameFromPhoneBook(context, phoneNO);
    }


    /**
     * Stack callbacks that drive the connection: discovery fills in the characteristics,
     * descriptor writes chain the subscriptions, and notifications either feed data parsing or
     * pick the next command.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            ObandAppLog.w(TAG, "onConnectionStateChange : gatt=" + gatt + ",  newState=" + newState + " status:"
                    + status);
            // The handle passed in by the stack replaces the one stored from connectGatt for all
            // later calls.
            mBluetoothGatt = gatt;

            if (mBluetoothGatt == null) {
                ObandAppLog.w(TAG, "mBluetoothGatt is null.");
                if (getCallback() != null) {
                    getCallback().onConnectFailed("BluetoothGatt_error", "mBluetoothGatt is null.");
                    getCallback().onDisconnected();
                }

            } else {

                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    ObandAppLog.w(TAG, "Connected to GATT server.");
                    try {
                        // Short pause before discovery. onConnected fires as soon as discovery has
                        // started, before any service is known.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mBluetoothGatt.discoverServices();
                    if (getCallback() != null)
                        getCallback().onConnected();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                    // reConnect ends the link and notifies listeners unless the device action is
                    // OTA; in that case it only logs.
                    reConnect();
                }
                // A failed status with any state other than disconnected also goes to reConnect. A
                // connected event with a bad status has already started discovery before this
                // check.
                if (status != BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_DISCONNECTED) {
                    reConnect();
                }

            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            ObandAppLog.d(TAG, "onServicesDiscovered :  status=" + status);

            if (status == BluetoothGatt.GATT_SUCCESS) {

                // Both services are looked up first. The second service is checked first; without
                // it the link is closed and a flag-2 DeviceEvent is posted, the same event used on
                // discovery failure and in reConnect.
                BluetoothGattService mBluetoothGattService = mBluetoothGatt.getService(UUID.fromString(UUID_SERVICE));

                BluetoothGattService mBluetoothGattService2 = mBluetoothGatt.getService(UUID.fromString(UUID_DUFSERVICE));
                if (mBluetoothGattService2 == null) {
                    if (getCallback() != null) {
                        getCallback().onConnectFailed("SERVICE_NOT_FOUND",
                                UUID_DUFSERVICE + " service not found.");
                        disconnect();
                        DeviceEvent deviceEvent = new DeviceEvent();
                        deviceEvent.setFlag(2);
                        EventBus.getDefault().post(deviceEvent);
                    }
                    return;
                }
                // First pass: records the version characteristic from the second service, taking
                // the UUID whose first segment contains "2a26". Any service with an empty UUID
                // string ends discovery with SERVICE_NOT_FOUND.
                List<BluetoothGattService> serviceList = gatt.getServices();
                for (BluetoothGattService service : serviceList) {
                    if (TextUtils.isEmpty(service.getUuid().toString())) {
                        ObandAppLog.d(TAG, "on servicefound connect error 111111111111111111");
                        if (getCallback() != null) {
                            getCallback().onConnectFailed("SERVICE_NOT_FOUND", UUID_SERVICE + " service not found.");
                        }
                        return;
                    }
                    if (UUID_DUFSERVICE.toString().equals(service.getUuid().toString())) {
                        if (service.getCharacteristics() != null && service.getCharacteristics().size() > 0) {
                            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                                ObandAppLog.d("band_log", "characteristic:" + characteristic.getUuid());
                                String uuid = characteristic.getUuid().toString();
                                if (!TextUtils.isEmpty(uuid)) {
                                    byte[] data = characteristic.getValue();
                                    if (data != null && data.length > 0) {
                                        String hardware = new String(data);
                                        float version = Float.parseFloat(hardware);

                                    }

                                    if (uuid.split("-")[0].contains("2a26")) {
                                        UUID_FIRMWARE_VERSION = uuid;
                                        ObandAppLog.w("band_log", "UUID_FIRMWARE_VERSION:" + characteristic.getValue());
                                    }
                                }

                            }
                        }
                    }
                }

                if (mBluetoothGattService == null) {
                    if (getCallback() != null) {
                        ObandAppLog.w(TAG, "Disconnected from GATT server.");

                        getCallback().onConnectFailed("SERVICE_NOT_FOUND",
                                UUID_SERVICE + " service not found.");
                    }
                    return;
                }

                // Second pass: picks the instruction, upload and real-time characteristics by
                // "ffd1", "ffd2" and "ffd3" in the first UUID segment; a later match overwrites an
                // earlier one.
                for (BluetoothGattService service : serviceList) {
                    if (TextUtils.isEmpty(service.getUuid().toString())) {
                        if (getCallback() != null) {
                            getCallback().onConnectFailed("SERVICE_NOT_FOUND", UUID_SERVICE + " service not found.");
                        }
                        return;
                    }
                    if (UUID_SERVICE.equals(service.getUuid().toString())) {
                        if (service.getCharacteristics() != null && service.getCharacteristics().size() > 0) {
                            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                                ObandAppLog.d(TAG, "characteristic:" + characteristic.getUuid());
                                String uuid = characteristic.getUuid().toString();
                                if (!TextUtils.isEmpty(uuid)) {
                                    if (uuid.split("-")[0].contains("ffd1")) {
                                        UUID_INSTRUCTION_INTERACTION = uuid;
                                    } else if (uuid.split("-")[0].contains("ffd2")) {
                                        UUID_DATA_UPLOAD_CHANNEL = uuid;
                                    } else if (uuid.split("-")[0].contains("ffd3")) {
                                        UUID_REALTIME_DATA_ACTIVITY = uuid;

                                    }
                                }

                            }
                        }
                    }
                }

                // The four characteristics are resolved in this order. The first missing one
                // reports CHRACTERISTIC_NOT_FOUND and returns, leaving the link open with nothing
                // subscribed.
                mCharacteristicForDeviceVersion = UUID_FIRMWARE_VERSION == null ? null : mBluetoothGattService2
                        .getCharacteristic(UUID.fromString(UUID_FIRMWARE_VERSION));
                if (mCharacteristicForDeviceVersion == null) {
                    if (getCallback() != null) {
                        getCallback().onConnectFailed("CHRACTERISTIC_NOT_FOUND",
                                UUID_FIRMWARE_VERSION + " characteristic  not found.");
                    }
                    return;
                }

                mCharacteristicForInstruction = UUID_INSTRUCTION_INTERACTION == null ? null : mBluetoothGattService
                        .getCharacteristic(UUID.fromString(UUID_INSTRUCTION_INTERACTION));

                if (mCharacteristicForInstruction == null) {
                    if (getCallback() != null) {
                        getCallback().onConnectFailed("CHRACTERISTIC_NOT_FOUND",
                                UUID_INSTRUCTION_INTERACTION + " characteristic  not found.");
                    }
                    return;
                }
                mCharacteristicForDataUpload = UUID_DATA_UPLOAD_CHANNEL == null ? null : mBluetoothGattService
                        .getCharacteristic(UUID.fromString(UUID_DATA_UPLOAD_CHANNEL));
                if (mCharacteristicForDataUpload == null) {
                    if (getCallback() != null) {
                        getCallback().onConnectFailed("CHRACTERISTIC_NOT_FOUND",
                                UUID_DATA_UPLOAD_CHANNEL + " characteristic  not found.");
                    }
                    return;
                }
                mCharacteristicForRealTimeData = UUID_REALTIME_DATA_ACTIVITY == null ? null : mBluetoothGattService
                        .getCharacteristic(UUID.fromString(UUID_REALTIME_DATA_ACTIVITY));
                if (mCharacteristicForRealTimeData == null) {
                    if (getCallback() != null) {
                        getCallback().onConnectFailed("CHRACTERISTIC_NOT_FOUND",
                                UUID_REALTIME_DATA_ACTIVITY + " characteristic  not found.");
                    }
                    return;
                }
                // Only the first subscription is started here, and startType is moved on before
                // its descriptor write completes; onDescriptorWrite then takes the chain forward.
                if (StartType.InstructionIndicateOn.equals(startType)) {
                    ObandAppLog.d(TAG, "open first startType>>>>>>>>>>>>>");
                    BluetoothUtil.indicateCharacteristic(gatt, mCharacteristicForInstruction);
                    startType = StartType.DataUploadIndicateOn;
                }
            } else {

                // A non-success discovery status disconnects and posts the flag-2 DeviceEvent.
                disconnect();
                DeviceEvent deviceEvent = new DeviceEvent();
                deviceEvent.setFlag(2);
                EventBus.getDefault().post(deviceEvent);

            }
            ObandAppLog.d(TAG, "on servicefound finish>>>>>>>>>>>>>");
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            ObandAppLog.d(TAG, "onCharacteristicRead,status:" + status);
            // The version arrives as text. A value that does not parse as a float is ignored; a
            // parsed one is saved as "hardware_version" in preferences.
            byte[] data = characteristic.getValue();
            if (status != BluetoothGatt.GATT_SUCCESS || data == null) {
                return;
            }
            String hardware = new String(data);
            float version;
            try {
                version = Float.parseFloat(hardware);
            } catch (NumberFormatException e) {
                return;
            }
            SharedPreferenceUtils.putValueAndKey(context, "hardware_version", version + "");
            // Only an OTA connect acts on the version: 1.12 or above finishes the sync, while a
            // lower one such as 1.10 sends the OTA command frame and reports onDisconnected.
            if (action.equals(Action.OTA)) {
                if (1.12f <= version) {
                    if (getCallback() != null) {
                        getCallback().onSyncFinished();
                    }
                } else {
                    writeOTACommendToDevice();
                    if (getCallback() != null) {
                        getCallback().onDisconnected();
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Write completions are only logged; the next frame is driven by reply notifications,
            // not by this callback.
            super.onCharacteristicWrite(gatt, characteristic, status);
            ObandAppLog.d(TAG, "onCharacteristicWrite,status:" + status);
            if (action.equals(Action.SyncData)) {
            }

            if (action.equals(Action.Incall)) {
            }

            if (action.equals(Action.FindPhone)) {

            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            // Upload-channel notifications carry data packets. Instruction-channel notifications
            // are replies matched against the constants, and other characteristics fall through.
            if (characteristic.getUuid().equals(UUID.fromString(UUID_DATA_UPLOAD_CHANNEL))) {
                readDeviceData(characteristic);
            } else if (characteristic.getUuid().equals(UUID.fromString(UUID_INSTRUCTION_INTERACTION))) {
                byte[] data = characteristic.getValue();
                String value = StringUtils.bytesToHexString(data);
                ObandAppLog.d("band_log", "bytetohex=======" + value + "data:" + data);

                if (!TextUtils.isEmpty(value)) {
                    // The time/user frame was acknowledged, so the next step asks how much data is
                    // stored.
                    if (WRITETIMEIN.equals(value)) {
                        writeDataLengthRequestToDevice();

                    } else if (ALARMRESPOND.equals(value)) {
                        if (mObandDevice != null && mObandDevice.getSportRemindItems() != null) {
                            writeSportRemindToDevice();
                        } else if (mObandDevice != null && mObandDevice.getSleepSetting() != null) {
                            writeSleepSettingToDevice();
                        } else {
                            writeCurrentTimeAndUserInfoToDevice();
                        }

                    } else if (REMINDRESPOND.equals(value)) {
                        if (mObandDevice != null && mObandDevice.getSleepSetting() != null) {
                            writeSleepSettingToDevice();
                        } else {
                            writeCurrentTimeAndUserInfoToDevice();
                        }

                    } else if (SLEEPSETTINGRESPOND.equals(value)) {
                        writeCurrentTimeAndUserInfoToDevice();

                    } else if (NODATA.equals(value)) {

                        ObandAppLog.d(TAG, "onCharacteristicChanged  NODATA");
                        if (getCallback() != null) {
                            cleanData();
                            getCallback().onSyncFinished();
                        }

                    } else if (DATAFINISH.equals(value)) {
                        ObandAppLog.d(TAG, "onCharacteristicChanged  DATAFINISH");

                        getValidDataFromTempData();
                        parseValidSleepAndStepData();
                        sortSleepDbData();

                        if (getCallback() != null) {
                            cleanData();
                            getCallback().onSyncFinished();
                        }
                    } else if (value.contains(DATALENGTH)) {

                        if (data.length >= 6) {
                            byte[] length = new byte[]{data[4], data[5]};
                            datalength =DeviceUtils.bytesToInt(length);
                        }
                        ObandAppLog.d("band_log", "total length:" + datalength);
                        if (sleepDataCache != null) {
                            sleepDataCache.clear();
                        }
                        if (stepDataCache != null) {
                            stepDataCache.clear();
                        }
                        if (dataCache != null) {
                            dataCache.clear();
                        }
                        if (validDataCache != null) {
                            validDataCache.clear();
                        }

                        isFirstSleepItem = true;
                        dataMinute = 0;

                        writePedometerRequestToDevice();

                    } else if (INCALLCONTACTRESPOND.equals(value)) {

                        writeIncallPhoneNoToDevice();
                    } else if (INCALLNORESPOND.equals(value)) {

                        if (getCallback() != null) {
                            getCallback().onDisconnected();
                        }
                        synchronized (AppQueueManager.getInstance().sendQueue) {
                            ObandAppLog.w("band_log", "notity");
                            AppQueueManager.getInstance().sendQueue.poll();
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            AppQueueManager.getInstance().sendQueue.notify();
                        }
                    } else if (SMSINCONTACTRESPOND.equals(value)) {

                        // Second SMS step: the head request's second message field becomes the
                        // body frame. The head stays queued until SMSINNORESPOND arrives.
                        ObandRequest obandRequest =
                                (ObandRequest) AppQueueManager.getInstance().getSendQueue().peek();
                        if (obandRequest != null && !TextUtils.isEmpty(obandRequest.getMsg2())) {
                            String msg = obandRequest.getMsg2();
                            ObandAppLog.w("band_log", "write stpe1" + msg);
                            writeSmsInPhoneNOToDevice(msg);

                        }
                    } else if (SMSINNORESPOND.equals(value)) {
                        // SMS done: same poll, pause and single notify as for calls, then
                        // onDisconnected.
                        synchronized (AppQueueManager.getInstance().sendQueue) {
                            ObandAppLog.w("band_log", "notity");
                            AppQueueManager.getInstance().sendQueue.poll();
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            AppQueueManager.getInstance().sendQueue.notify();
                        }

                        if (getCallback() != null) {
                            getCallback().onDisconnected();
                        }

                    } else if (DELETE_ALL_DATA.equals(value)) {
                        if (mObandDevice != null && mObandDevice.getAlarmClockItems() != null) {
                            writeAlarmToDevice();
                        } else if (mObandDevice != null && mObandDevice.getSportRemindItems() != null) {
                            writeSportRemindToDevice();
                        } else if (mObandDevice != null && mObandDevice.getSleepSetting() != null) {
                            writeSleepSettingToDevice();
                        } else {
                            writeCurrentTimeAndUserInfoToDevice();
                        }

                    } else {
                        ObandAppLog.w("band_log", "写入失败:" + value);
                        synchronized (AppQueueManager.getInstance().sendQueue) {
                            AppQueueManager.getInstance().sendQueue.poll();
                            AppQueueManager.getInstance().sendQueue.notify();
                        }
                    }
                }
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            ObandAppLog.d(TAG, "ondescriptorwruter : " + status);
            // Each successful descriptor write enables the next subscription: upload indicate,
            // then real-time notify, then the settings push once all three are on. A successful
            // descriptor write seen later while in OtherAction would push the settings again. A
            // failed write only logs, and the chain stops there.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (StartType.DataUploadIndicateOn.equals(startType)) {
                    BluetoothUtil.indicateCharacteristic(gatt, mCharacteristicForDataUpload);
                    startType = StartType.RealTimeDataNotificationOn;
                } else if (StartType.RealTimeDataNotificationOn.equals(startType)) {
                    BluetoothUtil.notifyCharacteristic(gatt, mCharacteristicForRealTimeData);
                    startType = StartType.OtherAction;
                } else if (StartType.OtherAction.equals(startType)) {
                    syncWriteDataToDevice();

                }
            } else {
                ObandAppLog.d(TAG, "Callback: Error writing GATT Descriptor: " + status);
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }
    };



    /**
     * write user,time info to device
     */
    public void writeCurrentTimeAndUserInfoToDevice() {
        // Needs the model's user and sport setting to be non-null. Builds a 20-byte frame: header,
        // date, two zero bytes from intToBytes(0, 2), a zero, weight, goal, step distance, unit
        // flag and time. The band answers WRITETIMEIN.
        User user = mObandDevice.getUser();
        SportSetting sportSetting = mObandDevice.getSportSetting();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        byte[] buf = new byte[20];
        buf[0] = (byte) 0xF1;
        buf[1] = 0x01;
        buf[2] = (byte) 0x00;
        // The year is sent as its offset from 2000 in one byte; the month is moved from Calendar's
        // 0-based value to 1-12.
        buf[3] = (byte) (cal.get(Calendar.YEAR) - 2000);
        buf[4] = (byte) (cal.get(Calendar.MONTH) + 1);
        buf[5] = (byte) (cal.get(Calendar.DAY_OF_MONTH));

        byte[] birthDay = DeviceUtils.intToBytes(0, 2);

        int length = birthDay.length;
        for (int k = 0; k < length; k++) {
            buf[6 + k] = birthDay[k];
        }

        buf[8] = 0x00;

        // The cast applies before the multiply, so "65.5" gives 65 * 10 = 650, not 655. An empty
        // weight sends 0, and the two bytes are written in the reverse order of intToBytes.
        byte[] weightBytes = DeviceUtils.intToBytes(
                TextUtils.isEmpty(user.getWeight()) ? 0 : (int) Float.parseFloat(user.getWeight()) * 10, 2);
        buf[9] = weightBytes[1];
        buf[10] = weightBytes[0];
        // The goal is parsed as an int into four bytes, again reversed. An empty value sends 0,
        // and a non-integer string throws NumberFormatException.
        byte[] dataBytes = DeviceUtils.intToBytes(
                TextUtils.isEmpty(sportSetting.getValue()) ? 0 : Integer.parseInt(sportSetting.getValue()), 4);
        buf[11] = dataBytes[3];
        buf[12] = dataBytes[2];
        buf[13] = dataBytes[1];
        buf[14] = dataBytes[0];
        // The step distance is narrowed from double to one byte, so 300 becomes 44.
        buf[15] = (byte) (TextUtils.isEmpty(user.getStepDistance()) ? 0 : Double
                .parseDouble(user.getStepDistance()));

        // The unit flag is 0 when any "unit" preference is stored and 1 when it is empty or
        // absent.
        if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext, "unit"))) {
            buf[16] = (byte) 0x00;
        } else {
            buf[16] = (byte) 0x01;
        }
        buf[17] = (byte) cal.get(Calendar.HOUR_OF_DAY);
        buf[18] = (byte) cal.get(Calendar.MINUTE);
        buf[19] = (byte) cal.get(Calendar.SECOND);
        writeDataToDevice(buf, mCharacteristicForInstruction);
        // Set after the frame is queued but before the delayed write runs.
        commandType = CommandType.WriteUserToDevice;
    }

    /**
     * send alarm to device
     */
    public void writeAlarmToDevice() {
        // 16 bytes: header, a mask of enabled alarms, then four 3-byte slots holding hour, minute
        // and repeat days.
        byte[] buf = new byte[16];
        buf[0] = (byte) 0xFA;
        buf[1] = (byte) 0x01;
        buf[2] = (byte) 0x00;
        buf[3] = (byte) 0x00;

        List<AlarmClockItem> alarmClockItems = mObandDevice.getAlarmClockItems();

        if (alarmClockItems != null && alarmClockItems.size() > 0) {

            int k = 0;
            for (k = 0; k < alarmClockItems.size(); k++) {
                AlarmClockItem item = alarmClockItems.get(k);

                // Bits 0x01 to 0x08 mark alarms 1-4 whose isOpen is 0; alarms after the fourth do
                // not appear in the mask.
                if (item.getIsOpen() == (byte) 0x00) {
                    if (k == 0) {
                        buf[3] = (byte) (buf[3] | 0x01);
                    } else if (k == 1) {
                        buf[3] = (byte) (buf[3] | 0x02);
                    } else if (k == 2) {
                        buf[3] = (byte) (buf[3] | 0x04);
                    } else if (k == 3) {
                        buf[3] = (byte) (buf[3] | 0x08);
                    }
                }

            }

            // Only the first four alarms fill slots, and slots past the list size are zeroed.
            int l = 4;
            for (k = 0; k < 4; k++) {
                if (alarmClockItems != null && k < alarmClockItems.size()) {

                    AlarmClockItem alarm = alarmClockItems.get(k);
                    buf[l + 0] = (byte) alarm.getHour();
                    buf[l + 1] = (byte) alarm.getMin();
                    byte repeat = 0x00;
                    String strRepeat = alarm.getRepeat();
                    if (!TextUtils.isEmpty(strRepeat)) {
                        // Days 1-6 set bits 0x02 to 0x40 and day 7 sets 0x01, so "1,7" gives 0x03.
                        // Numbers outside 1-7 are ignored, and a non-numeric entry throws
                        // NumberFormatException.
                        String[] arrayRepeat = strRepeat.split(",");
                        for (int m = 0; arrayRepeat != null && m < arrayRepeat.length; m++) {
                            int repeatItem = Integer.parseInt(arrayRepeat[m]);
                            switch (repeatItem) {
                                case 1:
                                    repeat = (byte) (repeat | 0x02);
                                    break;
                                case 2:
                                    repeat = (byte) (repeat | 0x04);
                                    break;
                                case 3:
                                    repeat = (byte) (repeat | 0x08);
                                    break;
                                case 4:
                                    repeat = (byte) (repeat | 0x10);
                                    break;
                                case 5:
                                    repeat = (byte) (repeat | 0x20);
                                    break;
                                case 6:
                                    repeat = (byte) (repeat | 0x40);
                                    break;
                                case 7:
                                    repeat = (byte) (repeat | 0x01);
                                    break;

                            }
                        }
                        buf[l + 2] = repeat;
                    } else {
                        // An empty repeat string is sent as 0xFF.
                        buf[l + 2] = (byte) 0xFF;
                    }
                } else {
                    buf[l + 0] = (byte) 0x00;
                    buf[l + 1] = (byte) 0x00;
                    buf[l + 2] = (byte) 0x00;
                }
                l = l + 3;
            }

        } else {
            // With no alarms, the mask and all slots are zero.
            for (int o = 4; o < buf.length; o++) {
                buf[o] = (byte) 0x00;
            }
        }
        StringUtils.bytesToHexString(buf);

        writeDataToDevice(buf, mCharacteristicForInstruction);
    }


    /**
     * get step form device
     */
    public void writePedometerRequestToDevice() {
        // Asks for stored records. Packets then arrive on the upload characteristic until the band
        // replies DATAFINISH or NODATA.
        byte[] buf = new byte[3];
        buf[0] = (byte) 0xF7;
        buf[1] = 0x01;
        buf[2] = (byte) 0x00;
        writeDataToDevice(buf, mCharacteristicForInstruction);
    }

    /**
     * The band answers with DATALENGTH carrying the length in bytes 4-5.
     */
    public void writeDataLengthRequestToDevice() {
        byte[] buf = new byte[3];
        buf[0] = (byte) 0xF6;
        buf[1] = 0x01;
        buf[2] = (byte) 0x00;
        writeDataToDevice(buf, mCharacteristicForInstruction);
    }


    /**
     * Sets the value and writes it 500 ms after the call, on the handler's looper. Posts with
     * equal delays run in call order, so frames leave in the order they were requested. A false
     * return from writeCharacteristic is only logged; synchronized covers only the posting.
     */
    private synchronized void writeDataToDevice(final byte[] data,
                                                final BluetoothGattCharacteristic characteristic) {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                characteristic.setValue(data);
                ObandAppLog.d(TAG,
                        "writeDataToDevice:" + StringUtils.bytesToHexString(data) + ",UUID:"
                                + characteristic.getUuid().toString());
                if (!mBluetoothGatt.writeCharacteristic(characteristic)) {
                    ObandAppLog.d(TAG, "writeDataToDevice failed");
                }
            }
        },500);

    }

    /**
     * Writes at once on the calling thread, storing each byte as an unsigned 8-bit value at its
     * own offset.
     */
    public void writeUINT8DataToDevice(byte[] data, BluetoothGattCharacteristic characteristic) {
        for (int i = 0; i < data.length; i++) {
            characteristic.setValue(data[i], BluetoothGattCharacteristic.FORMAT_UINT8, i);
        }
        mBluetoothGatt.writeCharacteristic(characteristic);
        ObandAppLog.d(TAG,
                "writeUINT8DataToDevice:" + StringUtils.bytesToHexString(data) + ",UUID:"
                        + characteristic.getUuid().toString());
    }

    private void readFindPhoneData(BluetoothGattCharacteristic characteristic) {

        // Plays the alarm sound once, from a new SoundPool, as soon as loading completes.
        final SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);// 第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
        final int id = soundPool.load(context, R.raw.alarmsound, 1); // 第2个参数即为资源文件，第3个为音乐的优先级
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(id, 1, 1, 0, 0, 1);
                // 第一个参数id，即传入池中的顺序，第二个和第三个为左右声道，第四个为优先级，第五个是否循环播放，0为不循环，-1为循环
                // 最后一个参数为播放比率，从0到2，一般为1。
            }
        });

    }

    private void readDeviceData(BluetoothGattCharacteristic characteristic) {

        // Handles one upload packet: removes its header, appends record bytes to dataCache,
        // reports totals from a first packet, updates progress, and requests the version once. An
        // empty or null value returns before num is counted.
        byte[] data = characteristic.getValue();

        // A fresh clock is set for each packet; the parse methods later rely on it being non-null.
        calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTime(new Date());
        if (data != null && data.length > 0) {
            num = num + 1;
        } else {
            return;
        }


        String tempData = StringUtils.bytesToHexString(data);
        ObandAppLog.i("band_log", tempData);
        ObandAppLog.d(TAG, "readDeviceData:" + tempData + ",UUID:"
                + characteristic.getUuid().toString());

        ObandAppLog.v(TAG, "data.length====" + data.length);

        byte[] flag = new byte[]{data[0]};
        // A first byte read as 0 or 128 marks a packet that carries totals. Any other value marks
        // a continuation packet, whose bytes from index 1 on are all record data.
        if (DeviceUtils.bytesToInt(flag) == 0 || DeviceUtils.bytesToInt(flag) == 128) {
            // first packet: 12 bytes of totals, then records
            byte[] sports = new byte[4];
            byte[] cals = new byte[4];

            // Records start at index 13, so a packet of 13 bytes or fewer adds nothing to
            // dataCache.
            byte[] tempData2 = new byte[Math.max(data.length - 13, 0)];

            for (int i = 13; i < data.length; i++) {
                tempData2[i - 13] = data[i];
            }

            if (tempData2.length > 0) {
                for (int j = 0; j < tempData2.length; j++) {
                    dataCache.add(tempData2[j]);
                }
            }

            // Totals need bytes 1-8: steps come from bytes 1-4 and calories from bytes 5-8, and
            // both are passed with false as the third argument.
            if (data.length >= 9) {
                for (int l = 0; l < sports.length; l++) {
                    sports[l] = data[l + 1];
                }
                int total = DeviceUtils.bytesToInt(sports);
                for (int k = 4; k < 8; k++) {
                    cals[k - 4] = data[k + 1];
                }
                int cal = DeviceUtils.bytesToInt(cals);
                ObandAppLog.w("band_log", "total:" + total + "cal:" + cal);
                if(proCallBack!=null) {
                    proCallBack.onStepTotal(total, cal, false);
                }
            }
        } else {
            // Continuation packet: only byte 0 is dropped.
            byte[] sleepData = new byte[data.length - 1];
            for (int i = 1; i < data.length; i++) {
                sleepData[i - 1] = data[i];
            }
            if (sleepData.length > 0) {
                for (int j = 0; j < sleepData.length; j++) {
                    dataCache.add(sleepData[j]);
                }
            }
        }

        // A datalength of 14 means only the totals block, so progress jumps straight to 1.
        if (datalength == 14) {
            if(proCallBack!=null) {
                proCallBack.onProgress(1);
            }
        } else {
            // num was already incremented for this packet. With datalength 52 the denominator is
            // 38: packet 1 (num 2) gives 0, packet 2 gives 0.5, packet 3 gives 1. Values above 1
            // are capped.
            double progress = (19.0 * (num - 1) - 19.0) / (datalength - 14);
            if (progress > 1) {
                progress = 1;
            }
            if(proCallBack!=null) {
                proCallBack.onProgress(progress);
            }
        }

        // After the first packet, the version is requested only once for the life of the instance.
        if (!hasReadVersion) {
            readDeviceVersion();
            hasReadVersion = true;
        }
    }

    /**
     * Drops trailing zero bytes back to the end of the 6-byte record that holds the last non-zero
     * byte, then groups the kept bytes into records.
     */
    public void getValidDataFromTempData() {
        List<Byte> validByte = new ArrayList<Byte>();
        int endIndex = 0;
        if (dataCache != null && dataCache.size() > 0) {
            for (int m = dataCache.size() - 1; m >= 0; m--) {
                byte[] data = {dataCache.get(m).byteValue()};
                if (DeviceUtils.bytesToInt(data) != 0) {
                    // With 20 cached bytes and the last non-zero byte at index 13: 13 / 6 * 6 + 5
                    // = 17, so bytes 0-17 form three records and bytes 18-19 are dropped. An
                    // all-zero cache leaves endIndex at 0 and produces no record.
                    endIndex = Math.min(m / 6 * 6 + 5, dataCache.size() - 1);
                    break;
                }
            }
        } else {
            return;
        }
        for (int k = 0; k < endIndex + 1; k++) {

            // A record is flushed when the seventh byte is about to be added; the last full record
            // is flushed after the loop.
            if (validByte != null && validByte.size() == 6) {

                validDataCache.add(validByte.toArray(new Byte[validByte.size()]));
                ObandAppLog.w(
                        "parse_log",
                        "valid data:" + StringUtils.bytesToHexString(validByte.toArray(new
                                Byte[validByte.size()])));
                validByte.clear();
            }
            validByte.add(dataCache.get(k));
        }
        if (validByte.size() == 6) {
            validDataCache.add(validByte.toArray(new Byte[validByte.size()]));
        }
    }

    /**
     * Walks the records in order, each taking the next 5-minute slot. sleepStartMin starts at the
     * minute of day from the last packet's clock.
     */
    public void parseValidSleepAndStepData() {
        if (validDataCache != null && validDataCache.size() > 0) {
            sleepStartMin = calendar.get(Calendar.HOUR_OF_DAY) * 60
                    + calendar.get(Calendar.MINUTE);
            sleepEndMin = sleepStartMin;

            for (int m = 0; m < validDataCache.size(); m++) {



                boolean isLastSleep = false;

                Byte[] data = validDataCache.get(m);
                Byte[] nextData = null;
                // A sleep record is the last of its run when the next record is a step record. The
                // final record has no next record and is treated as not last.
                if (m + 1 < validDataCache.size()) {
                    nextData = validDataCache.get(m + 1);
                    if ((nextData[1].byteValue() & 0x80) == 0x80) {
                        isLastSleep = true;
                    } else {
                        isLastSleep = false;
                    }
                }

                // The high bit of byte 1 marks a step record. The XOR clears that bit in the
                // cached record before parsing, so 0x85 becomes 0x05.
                if ((data[1].byteValue() & 0x80) == 0x80) {
                    data[1] = (byte) (data[1].byteValue() ^ 0xFFFFFF80);
                    parseStepDataFromDevice(data);
                } else {
                    parseSleepDataFromDevice(data, nextData, isLastSleep);
                }

            }
        }
    }

    public void parseStepDataFromDevice(Byte[] stepData) {
        StringUtils.bytesToHexString(stepData);

        calendar.setTime(new Date());
        // The timestamp is now minus the span of all records, plus the minutes already used. With
        // datalength 74, (74 - 14) / 6 * 5 = 50, so the first record lands at now-50 and each
        // later one 5 minutes after.
        calendar.add(Calendar.MINUTE, -((datalength - 14) / 6 * 5 - dataMinute));

        byte[] steps = new byte[]{stepData[0], stepData[1]};
        byte[] cals = new byte[]{stepData[2], stepData[3]};
        byte[] distances = new byte[]{stepData[4], stepData[5]};

        int step = DeviceUtils.bytesToInt(steps);
        // The calorie field is read with 32768 subtracted.
        int cal = DeviceUtils.bytesToInt(cals) - 32768;
        int distance = DeviceUtils.bytesToInt(distances);

        SportItem item = new SportItem();
        item.setCalorie(cal + "");
        // The hour and the day come from the slot's timestamp; the day is written as zero-padded
        // yyyy-MM-dd text and parsed back into a Date.
        item.setHour(calendar.get(Calendar.HOUR_OF_DAY));

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(calendar.get(Calendar.YEAR));
        stringBuilder.append("-");
        stringBuilder.append(calendar.get(Calendar.MONTH) + 1 < 10 ? "0"
                + (calendar.get(Calendar.MONTH) + 1) : calendar.get(Calendar.MONTH) + 1);
        stringBuilder.append("-");
        stringBuilder.append(calendar.get(Calendar.DAY_OF_MONTH) < 10 ? "0"
                + calendar.get(Calendar.DAY_OF_MONTH) : calendar.get(Calendar.DAY_OF_MONTH));

        item.setItemDate(StringUtils.stringToDate(stringBuilder.toString(), "yyyy-MM-dd"));
        item.setStepCount(step);
        if (getCallback() != null) {
            getCallback().onStepItemSave(item);
        }

        // Each step record moves the clock 5 minutes forward for the next record.
        dataMinute = dataMinute + 5;
    }

    public void parseSleepDataFromDevice(Byte[] sleepData, Byte[] nextBytes, boolean isLastSleep) {
        String tempSleepData = StringUtils.bytesToHexString(sleepData);

        calendar.setTime(new Date());
        calendar.add(Calendar.MINUTE, -((datalength - 14) / 6 * 5 - dataMinute));

        // The end of any segment saved from this record is this slot's minute of day.
        sleepEndMin = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

        // For the first record of a run, its own values set isDeepSleep and the segment start is
        // pinned to this slot.
        if (isFirstSleepItem) {

            byte[] readSleepX = new byte[]{sleepData[0], sleepData[1]};
            byte[] readSleepY = new byte[]{sleepData[2], sleepData[3]};
            byte[] readSleepZ = new byte[]{sleepData[4], sleepData[5]};
            int sleepX = DeviceUtils.bytesToInt(readSleepX);
            int sleepY = DeviceUtils.bytesToInt(readSleepY);
            int sleepZ = DeviceUtils.bytesToInt(readSleepZ);
            if (sleepX <= 10 && sleepY <= 10 && sleepZ <= 10) {
                isDeepSleep = true;

            } else {
                isDeepSleep = false;
            }
            sleepStartMin = sleepEndMin;
            isFirstSleepItem = false;
        }
        // Advanced now so the next record falls 5 minutes later; this record's timestamp is
        // already fixed.
        dataMinute = dataMinute + 5;

        byte[] readSleepX = new byte[]{sleepData[0], sleepData[1]};
        byte[] readSleepY = new byte[]{sleepData[2], sleepData[3]};
        byte[] readSleepZ = new byte[]{sleepData[4], sleepData[5]};
        int sleepX = DeviceUtils.bytesToInt(readSleepX);
        int sleepY = DeviceUtils.bytesToInt(readSleepY);
        int sleepZ = DeviceUtils.bytesToInt(readSleepZ);

        ObandAppLog.v(TAG, "sleepIntX=====" + sleepX);
        ObandAppLog.v(TAG, "sleepIntY=====" + sleepY);
        ObandAppLog.v(TAG, "sleepIntZ=====" + sleepZ);

        int nextX = 0;
        int nextY = 0;
        int nextZ = 0;

        // The next record's values stay 0 when there is no next record or it is a step record, so
        // they count as quiet.
        if (nextBytes != null) {
            if ((nextBytes[1].byteValue() & 0x80) == 0x80) {

            } else {
                byte[] readSleepNextX = new byte[]{nextBytes[0], nextBytes[1]};
                byte[] readSleepNextY = new byte[]{nextBytes[2], nextBytes[3]};
                byte[] readSleepNextZ = new byte[]{nextBytes[4], nextBytes[5]};
                nextX = DeviceUtils.bytesToInt(readSleepNextX);
                nextY = DeviceUtils.bytesToInt(readSleepNextY);
                nextZ = DeviceUtils.bytesToInt(readSleepNextZ);
            }
        }


        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(calendar.get(Calendar.YEAR));
        stringBuilder.append("-");
        stringBuilder.append(calendar.get(Calendar.MONTH) + 1 < 10 ? "0"
                + (calendar.get(Calendar.MONTH) + 1) : calendar.get(Calendar.MONTH) + 1);
        stringBuilder.append("-");
        stringBuilder.append(calendar.get(Calendar.DAY_OF_MONTH) < 10 ? "0"
                + calendar.get(Calendar.DAY_OF_MONTH) : calendar.get(Calendar.DAY_OF_MONTH));

        // A quiet record (all three 10 or less) saves a value-0 segment when the next one is
        // active or the run ends; an active record saves value 1 when the next is quiet or the run
        // ends. For quiet, quiet, active, active, then a step record: a 0 segment ends at slot 2,
        // a 1 segment at slot 4.
        if (sleepX <= 10 && sleepY <= 10 && sleepZ <= 10) {
            if (!isLastSleep) {
                if (nextX > 10 || nextY > 10 || nextZ > 10) {
                    saveSleepItem(sleepStartMin, sleepEndMin, 0);
                    sleepStartMin = sleepEndMin;
                }
            } else {
                saveSleepItem(sleepStartMin, sleepEndMin, 0);
                sleepStartMin = sleepEndMin;
            }
        } else {
            if (!isLastSleep) {
                if (nextX <= 10 && nextY <= 10 && nextZ <= 10) {
                    saveSleepItem(sleepStartMin, sleepEndMin, 1);
                    sleepStartMin = sleepEndMin;
                }
            } else {
                saveSleepItem(sleepStartMin, sleepEndMin, 1);
                sleepStartMin = sleepEndMin;
            }


        }
        // After the run's last record, the next sleep record starts a new run with a fresh start
        // minute.
        if (isLastSleep) {
            isFirstSleepItem = true;
        }
    }

    /**
     * The date comes from the shared clock, the current slot's day, even when the start minute
     * belongs to the previous day; sortSleepDbData splits those rows later. Nothing is saved
     * without a callback, and only the first saved item becomes firstItem.
     */
    private void saveSleepItem(int sleepStartMin, int sleepEndMin, int deep) {
        SleepItem item = new SleepItem();
        item.setEndMinutes(sleepEndMin);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(calendar.get(Calendar.YEAR));
        stringBuilder.append("-");
        stringBuilder.append(calendar.get(Calendar.MONTH) + 1 < 10 ? "0"
                + (calendar.get(Calendar.MONTH) + 1) : calendar.get(Calendar.MONTH) + 1);
        stringBuilder.append("-");
        stringBuilder.append(calendar.get(Calendar.DAY_OF_MONTH) < 10 ? "0"
                + calendar.get(Calendar.DAY_OF_MONTH) : calendar.get(Calendar.DAY_OF_MONTH));
        item.setItemDate(StringUtils.stringToDate(stringBuilder.toString(), "yyyy-MM-dd"));
        item.setSleepValue(deep);
        item.setStartMinutes(sleepStartMin);
        if (getCallback() != null) {

            if (isFirstSleepItemToDb) {
                firstItem = item;
                isFirstSleepItemToDb = false;
            }
            getCallback().onSleepItemSave(item);
        }
    }


    /**
     * Reads this user's sleep rows from the first item's date to now. A row whose start minute is
     * greater than its end crossed midnight and is replaced: start 1380, end 60 on day D becomes
     * 1380-1440 on D-1 and 0-60 on D, then the original is deleted. Without a firstItem, nothing
     * is read.
     */
    public void sortSleepDbData() {
        if (firstItem != null) {
            ObandDBManager mDbManager = new ObandDBManager(context);
            List<SleepItem> sleepItems = mDbManager.getSleepItemsByStartAndEndDate(firstItem.getItemDate(), new Date(), SharedPreferenceUtils.getValueByKey(context, "currentuserid"));
            if (sleepItems != null && sleepItems.size() > 0) {
                for (int i = 0; i < sleepItems.size(); i++) {
                    SleepItem item = sleepItems.get(i);
                    if (item.getStartMinutes() > item.getEndMinutes()) {
                        SleepItem lastSleepItem = new SleepItem();
                        lastSleepItem.setEndMinutes(1440);
                        lastSleepItem.setItemDate(StringUtils.getSpecifiedDayBefore(StringUtils.dateFormater2.format(item.getItemDate())));
                        lastSleepItem.setSleepValue(item.getSleepValue());
                        lastSleepItem.setStartMinutes(item.getStartMinutes());
                        lastSleepItem.setUserId(SharedPreferenceUtils.getValueByKey(context, "currentuserid"));
                        mDbManager.addSleepItem(lastSleepItem);


                        SleepItem nextSleepItem = new SleepItem();
                        nextSleepItem.setEndMinutes(item.getEndMinutes());
                        nextSleepItem.setItemDate(item.getItemDate());
                        nextSleepItem.setSleepValue(item.getSleepValue());
                        nextSleepItem.setStartMinutes(0);
                        nextSleepItem.setUserId(SharedPreferenceUtils.getValueByKey(context, "currentuserid"));
                        mDbManager.addSleepItem(nextSleepItem);


                        mDbManager.delSleepItemByUserIdAndId(SharedPreferenceUtils.getValueByKey(context, "currentuserid"), item.getId());
                    }
                }
            }

        }
    }

    /**
     * Starts the settings chain once the subscriptions are on. The first non-null item among
     * alarms, reminders and sleep setting picks the first frame, or the time/user frame when all
     * are null; each reply in onCharacteristicChanged sends the next frame.
     */
    public void syncWriteDataToDevice() {
        if (isBinded) {
            if (mObandDevice != null && mObandDevice.getAlarmClockItems() != null) {
                writeAlarmToDevice();
            } else if (mObandDevice != null && mObandDevice.getSportRemindItems() != null) {
                writeSportRemindToDevice();
            } else if (mObandDevice != null && mObandDevice.getSleepSetting() != null) {
                writeSleepSettingToDevice();
            } else {
                writeCurrentTimeAndUserInfoToDevice();
            }
        } else {
            clearAllDeviceData();
            ObandAppLog.w(TAG, "clear all data");
        }
    }

    /**
     * Outside an OTA action, it runs disconnect, reports onDisconnected and posts the flag-2
     * DeviceEvent. During OTA, or with no device model, only the else branch's teardown is
     * skipped; the OTA case just logs.
     */
    private void reConnect() {
        if (mObandDevice != null && mObandDevice.getAction() != null && mObandDevice.getAction().equals(Action.OTA)) {
            ObandAppLog.w(TAG, "action:" + mObandDevice.getAction());
        } else {
            disconnect();
            if (getCallback() != null) {
                getCallback().onDisconnected();
            }
            DeviceEvent deviceEvent = new DeviceEvent();
            deviceEvent.setFlag(2);
            EventBus.getDefault().post(deviceEvent);
            ObandAppLog.w(TAG, "Disconnected from GATT server.");
        }
    }
}
