/*
 * Maintains one shared Bluetooth LE GATT connection to a band and runs the sync exchange that the
 * band drives over it. connect closes any earlier GATT client and opens a new one. The callback
 * object then discovers a fixed service, enables notifications on its read characteristic and
 * issues a first read, after which every read result or notification goes through readDeviceData.
 * That method splits the first byte into a packet type and a 4-bit sequence number, answers with
 * user-info, current-time or ACK packets, and decodes step and sleep payloads into SportItem and
 * SleepItem objects passed to the base-class callback. The GATT handle, both characteristics, the
 * device descriptor and the singleton are static, and setmObandDevice must be called before
 * connect, which reads the MAC address and settings from that descriptor.
 */
package com.braremex.device;

import android.annotation.SuppressLint;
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
import android.os.Handler;
import android.util.Log;

import com.braremex.bean.SleepItem;
import com.braremex.bean.SleepSetting;
import com.braremex.bean.SportItem;
import com.braremex.context.ObandAppLog;
import com.braremex.touchfitapp.ObandApplication;
import com.braremex.utils.FileLogs;
import com.braremex.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class FiiBandDeviceConnect extends ObandDevice {

    private static String TAG = "jason_log";


    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGattCharacteristic mCharacteristicForWriter;
    /**
     * Static so syncWriteDataToDevice can reach it; it is set during service discovery and is null
     * until then.
     */
    protected static BluetoothGattCharacteristic readCharacteristic;
    /**
     * Payload fragments of one step record, each stripped of its type, subtype and checksum bytes;
     * they are concatenated and parsed when the next record starts or the end packet arrives.
     */
    private List<byte[]> dataCache = new ArrayList<byte[]>();
    /**
     * Expected 4-bit sequence number of the next packet, in 0..15 and wrapping from 15 to 0; reset
     * to 0 by cleanData and on each service discovery.
     */
    private byte nextSequenceNumber = 0;
    private Handler mHandler;
    /**
     * Device descriptor that connect takes the MAC address and the sport, sleep and user settings
     * from; it is cleared when the link drops.
     */
    private static ObandDevice mObandDevice;
    private static FiiBandDeviceConnect instance;
    /**
     * Static handle replaced on every connect; syncWriteDataToDevice and the callbacks use it
     * rather than the gatt argument they receive.
     */
    private static BluetoothGatt mBluetoothGatt;
    private Context mContext;
    private ConnectProgressCallBack proCallBack;

    /**
     * Keeps the application context so the singleton does not hold on to the caller's context;
     * when initialize fails the instance is still created, without an adapter.
     */
    private FiiBandDeviceConnect(Context context) {
        mContext = context.getApplicationContext();
        if (!initialize()) {
            System.out.println("Unable to initialize Bluetooth");
        }
    }

    private void cleanData() {
        dataCache.clear();
        nextSequenceNumber = 0;
    }

    public static ObandDevice getmObandDevice() {

        return mObandDevice;
    }

    public void setmObandDevice(ObandDevice mObandDevice) {
        FiiBandDeviceConnect.mObandDevice = mObandDevice;
    }

    public void setProCallBack(ConnectProgressCallBack proCallBack) {
        this.proCallBack = proCallBack;
    }

    /**
     * Lazily builds the one instance; only the first caller's context is used, and later ones are
     * ignored.
     */
    public synchronized static FiiBandDeviceConnect getinstance(Context context) {
        if (instance == null) {
            instance = new FiiBandDeviceConnect(context);
        }
        return instance;
    }

    /**
     * The manager is fetched once and reused, while the adapter is looked up again on each call;
     * false means no Bluetooth manager or adapter was available.
     */
    public boolean initialize() {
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
            return false;
        }
        return true;
    }

    /**
     * Stores the progress listener used when a sync finishes, then runs the plain connect.
     */
    @Override
    public boolean connect(Context ctx, ObandDeviceCallback callback, ConnectProgressCallBack proCallBack) {
        this.proCallBack = proCallBack;
        return connect(ctx, callback);
    }

    /**
     * Issues a read of the device's read characteristic; the value comes back through
     * onCharacteristicRead and is handled like a notification. Needs an open GATT client and a
     * completed service discovery, since both static fields are only set then.
     */
    public static void syncWriteDataToDevice() {

        mBluetoothGatt.readCharacteristic(readCharacteristic);
    }

    /**
     * Copies the device's sport, sleep and user settings into the base class, closes any previous
     * GATT client and starts a connection to the stored MAC address. It returns true as soon as
     * the attempt starts; success, failure and link loss arrive later through mGattCallback and
     * the base-class callback.
     */
    @Override
    public boolean connect(Context ctx, ObandDeviceCallback callback) {

        super.connect(ctx, callback);
        setSportSetting(mObandDevice.getSportSetting());
        setSleepSetting(mObandDevice.getSleepSetting());
        setUser(mObandDevice.getUser());
        disconnect();
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mObandDevice.getMac());
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
        }
        // autoConnect false asks for an immediate direct connection instead of waiting for the
        // device in the background.
        mBluetoothGatt = device.connectGatt(ctx, false, mGattCallback);
        return true;
    }

    /**
     * Closes the GATT client; the static field keeps pointing at the closed handle until the next
     * connect replaces it.
     */
    @Override
    public void disconnect() {
        super.disconnect();
        if (mBluetoothGatt != null) {
            ObandAppLog.w("jason_log", "disconnect>>>>");
            mBluetoothGatt.close();

        }
    }

    /**
     * Receives the GATT events: connection state starts discovery, discovery sets up the
     * characteristics, and reads and notifications feed readDeviceData.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.d(TAG, "onConnectionStateChange : status=" + status + ","
                    + " " + " newState=" + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d(TAG, "Connected to GATT server.");

                // Pauses the callback thread briefly before requesting service discovery;
                // onConnected fires right after the request, before the characteristics are ready.
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Attempts to discover services after successful connection.
                Log.d(TAG, "Attempting to start service discovery:"
                        + mBluetoothGatt.discoverServices());

                if (getCallback() != null) {
                    getCallback().onConnected();
                }

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                // On link loss the client is closed and both the local and the application-wide
                // device references are cleared, so a later connect needs setmObandDevice again.
                ObandAppLog.w("jason_log", "state_disconnected>>>>");
                disconnect();
                mObandDevice = null;
                ObandApplication.mObandDevice = null;
                if (getCallback() != null) {
                    getCallback().onDisconnected();

                }

            }
        }

        // Logs every discovered service and characteristic, then looks up the fixed service and
        // its two characteristics. The lookup runs whatever the status, and the first missing
        // piece is reported through onConnectFailed and ends setup.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            Log.d(TAG, "onServicesDiscovered :  status=" + status);
            FileLogs.logToFile("onServicesDiscovered.");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (gatt.getServices() == null) {
                    return;
                }
                List<BluetoothGattService> services = gatt.getServices();
                for (BluetoothGattService service : services) {
                    Log.d(TAG, "found service:" + service.getUuid());
                    if (service.getCharacteristics() == null) {
                        continue;
                    }
                    List<BluetoothGattCharacteristic> charas = service.getCharacteristics();
                    for (BluetoothGattCharacteristic chara : charas) {
                        Log.d(TAG, "characteristic:" + chara.getUuid());
                    }
                }
            }
            // Short 16-bit UUIDs written in Bluetooth base UUID form; 0x2902 is the standard
            // Client Characteristic Configuration descriptor, which turns notifications on at the
            // device.
            String Service_UUID = "0000fc00-0000-1000-8000-00805f9b34fb";
            String WRITE_CHAR_UUID = "0000fc21-0000-1000-8000-00805f9b34fb";
            String  READ_CHAR_UUID = "0000fc20-0000-1000-8000-00805f9b34fb";
            String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
            BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(Service_UUID));
            if(service == null)
            {
                if (getCallback() != null) {
                    getCallback().onConnectFailed("SERVICE_NOT_FOUND", Service_UUID + " service not found.");
                }
                return;
            }
            mCharacteristicForWriter = service.getCharacteristic(UUID.fromString(WRITE_CHAR_UUID));
            if (mCharacteristicForWriter == null) {
                if (getCallback() != null) {
                    getCallback().onConnectFailed("CHARACTERISTIC_NOT_FOUND", WRITE_CHAR_UUID + " characteristic not found.");
                }
                return;
            }

            readCharacteristic = service.getCharacteristic(UUID.fromString(READ_CHAR_UUID));
            if (readCharacteristic == null) {
                if (getCallback() != null) {
                    getCallback().onConnectFailed("CHARACTERISTIC_NOT_FOUND", READ_CHAR_UUID + " characteristic not found.");
                }
                return;
            }

            // The device's first packet after setup must carry sequence 0 to be accepted as step
            // or sleep data.
            nextSequenceNumber = 0;

            // Enabling notification locally only routes incoming values to
            // onCharacteristicChanged; the descriptor write asks the device to send them.
            mBluetoothGatt.setCharacteristicNotification(readCharacteristic, true);
            BluetoothGattDescriptor descriptor = readCharacteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
            boolean descriptorWritePending = false;
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                descriptorWritePending = mBluetoothGatt.writeDescriptor(descriptor);
            }
            // The initial read result arrives in onCharacteristicRead and is handled like a
            // notification. While the descriptor write is pending, onDescriptorWrite starts it.
            if (!descriptorWritePending) {
                mBluetoothGatt.readCharacteristic(readCharacteristic);
            }

        }

        // Failed reads are dropped; successful ones take the same path as notifications.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         final BluetoothGattCharacteristic characteristic,
                                         int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                readDeviceData(characteristic);
            }
        }

        // Only logs the status; writes are issued without waiting for this confirmation.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "onCharacteristicWrite,status:" + status);
            super.onCharacteristicWrite(gatt, characteristic, status);
        }


        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            readDeviceData(characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        // Starts the initial read once the notification descriptor write completes, whatever its
        // status.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (readCharacteristic != null) {
                gatt.readCharacteristic(readCharacteristic);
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
     * Big-endian conversion. Arrays shorter than four bytes are left-padded with zeros, so a
     * single byte gives its unsigned value, and longer arrays use only their first four bytes.
     * Example: {0x01, 0x02} becomes 0x00000102 = 258, and {(byte) 0xFF} becomes 255.
     */
    private int bytesToInt(byte[] buf) {
        byte[] newBuf = new byte[4];
        if (buf.length < 4) {
            for (int i = 0; i < buf.length; i++) {
                newBuf[newBuf.length - buf.length + i] = buf[i];
            }
        } else {
            newBuf = buf;
        }

        int ret = (newBuf[3] & 0xFF) | (newBuf[2] & 0xFF) << 8 | (newBuf[1] & 0xFF) << 16
                | (newBuf[0] & 0xFF) << 24;

        return ret;
    }

    /**
     * Writes the low length bytes of i in big-endian order and drops the higher ones; for example,
     * 0x12345678 with length 4 gives 12 34 56 78.
     */
    private byte[] longToBytes(long i, int length) {
        byte[] result = new byte[length];
        for (int j = 0; j < length; j++) {
            result[j] = (byte) (i >> ((length - j - 1) * 8));
        }
        return result;
    }

    /**
     * Same big-endian layout for an int; with length 3, 10000 = 0x002710 gives 00 27 10, and
     * values above 0xFFFFFF lose their top byte.
     */
    private byte[] intToBytes(int i, int length) {
        byte[] result = new byte[length];
        for (int j = 0; j < length; j++) {
            result[j] = (byte) (i >> ((length - j - 1) * 8));
        }
        return result;
    }


    /**
     * Adds the first len bytes as unsigned values and keeps the sum modulo 256; for example, E2 01
     * sums to 227, giving 0xE3.
     */
    private byte checksum(byte buf[], int len) {
        int sum = 0;
        for (int i = 0; i < len; i++) {
            byte b = buf[i];
            sum += bytesToInt(new byte[]{b});

        }
        int checkData = sum % 256;
        return (byte) (checkData);

    }

    /**
     * Treats the last byte as the checksum of all bytes before it; the array must not be empty,
     * which readDeviceData ensures before calling.
     */
    private boolean validChecksum(byte buf[]) {
        byte correctCheckValue;
        correctCheckValue = checksum(buf, buf.length - 1);
        if (correctCheckValue == buf[buf.length - 1]) {
            return true;
        }
        return false;
    }

    /**
     * Reads four big-endian bytes at pos as local-time seconds and subtracts the zone offset,
     * including daylight saving. At UTC+8, 28800 seconds are subtracted. Values at or above
     * 2^31 read as negative.
     */
    private Date readDeviceDate(byte buf[], int pos) {
        // Needs at least four bytes from pos onward, or the copy throws.
        byte[] b = new byte[4];
        System.arraycopy(buf, pos, b, 0, b.length);

        int utcTime = bytesToInt(b);

        // The zone offset is taken at the instant the device seconds would denote if read as UTC.
        int oldOffset = TimeZone.getDefault().getOffset((long) utcTime * 1000);
        Date dt = new Date(((long) utcTime * 1000) - oldOffset);
        return dt;
    }

    /**
     * Formats in the default time zone and locale, with a new formatter for each call.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatDate(Date dt) {
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateformat.format(dt);
    }

    /**
     * Needs the write characteristic from service discovery; the buffer is set on the shared
     * characteristic and sent at once.
     */
    private void writeDataToDevice(byte buf[]) {
        mCharacteristicForWriter.setValue(buf);
        mBluetoothGatt.writeCharacteristic(mCharacteristicForWriter);
        String hex = StringUtils.bytesToHexString(buf);
        Log.d(TAG, "writeDataToDevice:" + hex);
    }

    /**
     * Sends E2 01, the current local time as four big-endian seconds, then a checksum. It mirrors
     * readDeviceDate by adding the zone offset where that method subtracts it: at UTC-5, 18000
     * seconds are taken off the UTC epoch seconds.
     */
    private void writeCurrentDateToDevice() {
        byte[] buf = new byte[7];
        buf[0] = (byte) 0xE2;
        buf[1] = 0x01;
        Calendar c = Calendar.getInstance();
        TimeZone tz = c.getTimeZone();
        long offSet = tz.getOffset(c.getTimeInMillis()) / 1000;
        long current = (c.getTimeInMillis() / 1000) + offSet;
        Log.d(TAG, "Time Zone offset:" + offSet);
        byte[] dates = longToBytes(current, 4);
        for (int i = 0; i < dates.length; i++) {
            buf[i + 2] = dates[i];
        }
        byte v = checksum(buf, buf.length - 1);
        buf[buf.length - 1] = v;
        writeDataToDevice(buf);
    }

    /**
     * Answers a type 1 packet. It first sends the auto-sleep packet and waits 500 ms on the
     * calling thread. It then sends a 12-byte E1 packet that echoes sn, with bytes 2 to 7 zero,
     * the step target as 3 big-endian bytes in 8 to 10, and a checksum.
     */
    private void writeUserInfoToDevice(byte sn) {

        writeAutoSleepParameter();

        try {
            Thread.sleep(500);
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }

        byte[] buf = new byte[12];

        try {
            buf[0] = (byte) 0xE1;
            buf[1] = sn;
            buf[2] = 0;
            buf[3] = 0;
            buf[4] = 0;
            buf[5] = 0;
            buf[6] = 0;
            buf[7] = 0;

            // A step target of "10000" becomes 00 27 10; a value that does not parse as an int
            // throws, is caught below, and no E1 packet is sent.
            if (getSportSetting() != null) {
                Log.d(TAG, "step target:" + getSportSetting().getValue());
                byte[] b = intToBytes(Integer.parseInt(getSportSetting()
                        .getValue()), 3);

                buf[8] = b[0];
                buf[9] = b[1];
                buf[10] = b[2];
            } else {
                buf[8] = 0;
                buf[9] = 0;
                buf[10] = 0;
            }
            buf[11] = checksum(buf, buf.length - 1);
            writeDataToDevice(buf);

        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Sends a 9-byte E3 packet with the start and end of the sleep window split into hour and
     * minute; with no sleep setting, nothing is sent.
     */
    private void writeAutoSleepParameter() {
        if (getSleepSetting() != null) {
            SleepSetting sleepSetting = getSleepSetting();
            byte[] buf = new byte[9];
            buf[0] = (byte) 0xE3;
            buf[1] = 1;
            // Start and end are minutes of the day; (t - t % 60) / 60 equals t / 60 for
            // non-negative t, so 1350 gives 22 and 30, and 420 gives 7 and 0.
            int nStartHour = (sleepSetting.getStartTime() - sleepSetting
                    .getStartTime() % 60) / 60;
            buf[2] = (byte) nStartHour;
            int nStartMin = sleepSetting.getStartTime() % 60;
            buf[3] = (byte) nStartMin;

            int nEndHour = (sleepSetting.getEndTime() - sleepSetting
                    .getEndTime() % 60) / 60;
            buf[4] = (byte) nEndHour;
            int nEndMin = sleepSetting.getEndTime() % 60;
            buf[5] = (byte) nEndMin; // minutes.
            buf[6] = 10;
            buf[7] = 60;
            buf[8] = checksum(buf, buf.length - 1);
            writeDataToDevice(buf);

            Log.d(TAG, "writeAutoSleepParameter:"
                    + StringUtils.bytesToHexString(buf));
        }

    }

    /**
     * Builds E0, sn, 0 and a checksum over the first two bytes only; the zero byte adds nothing
     * anyway, so sn 3 gives 0xE0 + 3 = 0xE3.
     */
    private void writeACKToDevice(byte sn) {
        byte[] buf = new byte[4];
        buf[0] = (byte) 0xE0;
        buf[1] = sn;
        buf[2] = 00;
        buf[3] = checksum(buf, buf.length - 2);
        writeDataToDevice(buf);
    }

    /**
     * After the 4-byte date, entries are read two bytes apart, and only the first byte of each
     * pair is added, as an unsigned value. A buffer holding only the date emits nothing.
     */
    public void readStepData(byte buf[]) {

        // Fewer than four bytes cannot hold the start date, so nothing is read.
        if (buf == null || buf.length < 4) {
            return;
        }

        Date usDate = readDeviceDate(buf, 0);

        Log.d(TAG, "step data is:" + StringUtils.bytesToHexString(buf) + "," + "date:" + formatDate(usDate));

        int stepItems = 0;
        int calorie = 0;

        // hour and minute track the time of each entry, starting at the record's start time.
        Calendar ca = Calendar.getInstance();
        ca.setTime(usDate);
        int hour = ca.get(Calendar.HOUR_OF_DAY);
        int minute = ca.get(Calendar.MINUTE);
        // Each entry counts as one minute, and steps accumulate until minute 59 or the last entry
        // closes the current hour. Example: a record starting at 10:58 closes hour 10 after two
        // entries, and the next entry opens hour 11 at minute 0.
        for (int i = 4; i < buf.length; i = i + 2) {
            byte a = buf[i];
            stepItems += a & 0xFF;
            calorie++;

            if (minute == 59 || (i + 2 >= buf.length)) {
                // Hours without steps produce no item but still advance the clock.
                if (stepItems != 0) {
                    SportItem detail = new SportItem();

                    detail.setItemDate(usDate);
                    detail.setStepCount(stepItems);
                    detail.setHour(hour);

                    if (getUser() != null) {
                        try {
                            // calorie here is the number of entries in the hour. Weight and step
                            // distance are parsed from strings; a parse failure is logged, and the
                            // item is still saved without a calorie value.
                            float dblCalorie = Calories
                                    .getSportCaloriesBorn(
                                            calorie,
                                            Float.parseFloat(getUser()
                                                    .getWeight()),
                                            Float.parseFloat(getUser()
                                                    .getStepDistance())
                                                    * stepItems);

                            detail.setCalorie(Float.toString(dblCalorie));

                        } catch (Exception e) {
                            Log.e(TAG, e.getLocalizedMessage(), e);

                        }
                    }
                    if (getCallback() != null) {
                        getCallback().onStepItemSave(detail);
                    }
                    Log.d(TAG,
                            "addStepItem,date:" + formatDate(usDate) + "," + "hour:" + detail.getHour() + "," + "stepCount:"
                                    + detail.getStepCount());
                }
                // Passing hour 23 moves the hour to 0 and moves usDate forward one day, keeping
                // the start time of day, so later items carry the next date.
                hour++;
                if (hour == 24) {
                    hour = 0;
                    ca.add(Calendar.DAY_OF_MONTH, 1);
                    usDate = ca.getTime();
                }
                minute = 0;
                stepItems = 0;
                calorie = 0;
            } else {
                minute++;
            }
        }

    }

    /**
     * Splits a sleep record into segments. After the 4-byte start date, each byte covers 5
     * minutes, and bytes of 1 or less count as low entries; these are signed values, so 0x80 to
     * 0xFF count too. A run of four low entries switches to the sleeping state, and a higher byte
     * ends it. Segments are emitted with minutes from midnight of the start day, not wrapped at
     * 1440, with value 0 for sleeping segments and 1 for the others.
     */
    public void readSleepData(byte buf[]) {

        if (buf == null || buf.length < 4) {
            return;
        }

        Date usDate = readDeviceDate(buf, 0);

        Log.d(TAG, "sleep data is:" + StringUtils.bytesToHexString(buf) + "," + "date:" + formatDate(usDate));

        Calendar ca = Calendar.getInstance();
        ca.setTime(usDate);

        int hour = ca.get(Calendar.HOUR_OF_DAY);
        int minute = ca.get(Calendar.MINUTE);
        boolean bWake = false;

        // Minutes since midnight of the start day; 22:30 gives 1350.
        int roundedMin = hour * 60 + minute;

        int nStartMin = roundedMin;

        // nMin counts the entries already in the current segment, not counting the entry being
        // read.
        int nMin = 0;
        boolean isSleeping = false;
        int numberOfSemiSleep = 0;

        boolean isFirstTime = true;
        // Each value covers 5 minutes.
        for (int i = 4; i <= buf.length - 1; i++) {
            byte a = buf[i];

            // Example from 22:00 (1320) with bytes 5, 5, 0, 0, 0, 0: the run completes on the last
            // byte, and no awake item is emitted because it is the first run. One segment from
            // 1320 to 1350 with value 0 is saved.
            if (a <= 1) {

                bWake = false;
                numberOfSemiSleep++;
                if (isSleeping == false) {
                    if (numberOfSemiSleep >= 4) {
                        bWake = true;

                        // The first qualifying run emits no awake item, so the entries before it
                        // join the sleep segment that begins at the record's start time.
                        if (isFirstTime == false) {

                            int nEndMin = nStartMin
                                    + (nMin - numberOfSemiSleep) * 5;

                            SleepItem itemDetail = new SleepItem();
                            itemDetail.setItemDate(usDate);
                            itemDetail.setStartMinutes(nStartMin);
                            itemDetail.setEndMinutes(nEndMin);
                            itemDetail.setSleepValue(1);
                            if (getCallback() != null) {
                                getCallback().onSleepItemSave(itemDetail);
                            }
                            nStartMin = nEndMin;
                            nMin = 0;

                        } else {
                            isFirstTime = false;
                        }
                    }
                }
                if (bWake) {
                    isSleeping = true;
                }

                // The last byte closes the open segment, itself included; the segment gets value 0
                // when sleeping or when every entry of the segment was low.
                if (i == buf.length - 1) {
                    int nEndMin = nStartMin + (nMin + 1) * 5;

                    SleepItem itemDetail = new SleepItem();
                    itemDetail.setItemDate(usDate);
                    itemDetail.setStartMinutes(nStartMin);
                    itemDetail.setEndMinutes(nEndMin);
                    itemDetail.setSleepValue(isSleeping || numberOfSemiSleep > nMin ? 0 : 1);

                    if (getCallback() != null) {
                        getCallback().onSleepItemSave(itemDetail);
                    }
                    return;
                }

            } else {

                // A high byte ends a sleeping segment just before itself and starts a new segment
                // at the current entry; the low-entry run count restarts either way.
                if (isSleeping) {

                    int nEndMin = nStartMin + nMin * 5;

                    SleepItem itemDetail = new SleepItem();
                    itemDetail.setItemDate(usDate);
                    itemDetail.setStartMinutes(nStartMin);
                    itemDetail.setEndMinutes(nEndMin);
                    itemDetail.setSleepValue(0);

                    if (getCallback() != null) {
                        getCallback().onSleepItemSave(itemDetail);
                    }
                    nStartMin = nEndMin;
                    isSleeping = false;
                    nMin = 0;

                }

                numberOfSemiSleep = 0;
                // A high last byte closes the segment with value 1.
                if (i == buf.length - 1) {
                    int nEndMin = nStartMin + (nMin + 1) * 5;

                    SleepItem itemDetail = new SleepItem();
                    itemDetail.setItemDate(usDate);
                    itemDetail.setStartMinutes(nStartMin);
                    itemDetail.setEndMinutes(nEndMin);
                    itemDetail.setSleepValue(1);

                    if (getCallback() != null) {
                        getCallback().onSleepItemSave(itemDetail);
                    }
                    return;

                }
            }
            nMin++;

        }
    }

    /**
     * Concatenates the cached fragments, in arrival order, into one step record.
     */
    private byte[] mergeDataCache() {
        int totalLen = 0;

        for (int i = 0; i < dataCache.size(); i++) {
            byte[] buf = dataCache.get(i);
            totalLen += buf.length;
        }

        byte[] totalBuf = new byte[totalLen];
        int currentPos = 0;
        for (int i = 0; i < dataCache.size(); i++) {
            byte[] bf = dataCache.get(i);
            System.arraycopy(bf, 0, totalBuf, currentPos, bf.length);
            currentPos += bf.length;
        }

        return totalBuf;
    }

    /**
     * Entry point for every read result and notification. Each packet is checked by type and
     * answered. Step and sleep data are accepted only when their sequence number matches
     * nextSequenceNumber, while the other types are handled regardless of it.
     */
    private void readDeviceData(BluetoothGattCharacteristic characteristic) {

        final byte[] data = characteristic.getValue();

        if (data == null || data.length == 0) {
            return;
        }

        // Low nibble: packet type, high nibble: sequence number.
        int typeOfData = data[0] & 0x0F;
        byte serialNumber = (byte) ((data[0] & 0xF0) >> 4);
        serialNumber = (byte) (serialNumber & 0x0F);

        String strdata = StringUtils.bytesToHexString(data);
        Log.d(TAG, "readDeviceData:" + strdata);

        // Step and sleep packets read a subtype at byte 1 and a payload from byte 2 up to the
        // checksum, so they need at least three bytes.
        if ((typeOfData == 0x04 || typeOfData == 0x05) && data.length < 3) {
            Log.d(TAG, "packet too short,discard the data.");
            return;
        }

        switch (typeOfData) {
            // Type 1 is answered with the sleep and user-info packets, echoing the sequence
            // number.
            case 0x01:

                if (validChecksum(data)) {
                    writeUserInfoToDevice(serialNumber);

                }

                break;
            // In type 2, bytes 1 to 4 hold the device's clock when present, and the reply carries
            // the phone's current time.
            case 0x02:
                if (validChecksum(data)) {
                    if (data.length >= 5) {
                        Date dt = readDeviceDate(data, 1);
                        Log.d(TAG, "Device Date is:" + formatDate(dt));
                    }
                    writeCurrentDateToDevice();

                }
                break;
            // Type 3 is only acknowledged.
            case 0x03:
                if (validChecksum(data)) {
                    writeACKToDevice(serialNumber);
                }
                break;
            case 0x04:
                // An out-of-order step packet is dropped without advancing the expected number,
                // but an end packet is still acknowledged.
                if (serialNumber != nextSequenceNumber) {
                    Log.d(TAG, "sequenceNumber wrong,discard the data."
                            + "sequenceNumber:" + serialNumber
                            + "," + "nextSequenceNumber:"
                            + nextSequenceNumber);
                    FileLogs.logToFile("sequenceNumber wrong,discard the data."
                            + "sequenceNumber:" + serialNumber
                            + "," + "nextSequenceNumber:"
                            + nextSequenceNumber);
                    if (data[1] == 0x03) {
                        writeACKToDevice(serialNumber);
                    }
                    return;

                }

                if (validChecksum(data)) {
                    // Subtype 1 opens a record and flushes any unfinished one first; subtype 2
                    // appends to it; subtype 3 parses the cache and acknowledges. Example: packets
                    // 0x04/01, 0x14/02 and 0x24/03 are merged and parsed once, then acknowledged
                    // with sequence 2.
                    if (data[1] == 0x01) {
                        if (dataCache.size() > 0) {
                            byte[] buf = mergeDataCache();
                            this.readStepData(buf);
                            dataCache.clear();
                        }

                        // Copies bytes 2 through length-2, dropping the type, subtype and trailing
                        // checksum.
                        byte[] subdata = Arrays.copyOfRange(data, 2,
                                data.length - 1);
                        dataCache.add(subdata);
                    } else if (data[1] == 0x02) {
                        byte[] subdata = Arrays.copyOfRange(data, 2,
                                data.length - 1);
                        dataCache.add(subdata);
                    } else if (data[1] == 0x03) {
                        if (dataCache.size() > 0) {
                            byte[] buf = mergeDataCache();
                            this.readStepData(buf);
                            dataCache.clear();
                        }

                        writeACKToDevice(serialNumber);
                    }
                }
                break;
            case 0x05:
                if (serialNumber != nextSequenceNumber) {
                    Log.d(TAG, "sequenceNumber wrong,discard the data."
                            + "sequenceNumber:" + serialNumber
                            + "," + "nextSequenceNumber:"
                            + nextSequenceNumber);
                    FileLogs.logToFile("sequenceNumber wrong,discard the data."
                            + "sequenceNumber:" + serialNumber
                            + "," + "nextSequenceNumber:"
                            + nextSequenceNumber);
                    if (data[1] == 0x03) {
                        writeACKToDevice(serialNumber);
                    }
                    return;

                }

                if (validChecksum(data)) {
                    // Sleep data is not cached: each subtype 1 packet is parsed on its own,
                    // subtype 2 is ignored and subtype 3 is acknowledged.
                    if (data[1] == 0x01) {
                        byte[] subdata = Arrays.copyOfRange(data, 2,
                                data.length - 1);
                        readSleepData(subdata);
                    } else if (data[1] == 0x02) {

                    } else if (data[1] == 0x03) {
                        writeACKToDevice(serialNumber);
                    }
                }
                break;
            // Type 6 ends the sync. The ACK depends on the checksum, but the reset, the zero
            // progress report and onSyncFinished depend only on a callback being set.
            case 0x06:
                if (validChecksum(data)) {
                    writeACKToDevice(serialNumber);

                }
                if (getCallback() != null) {
                    cleanData();
                    if (proCallBack != null) {
                        proCallBack.onStepTotal(0, 0,false);
                    }
                    getCallback().onSyncFinished();
                }
                break;

            // Any other type is acknowledged when its checksum holds.
            default:
                if (validChecksum(data)) {
                    writeACKToDevice(serialNumber);
                }
        }

        // The expected number moves on only when this packet matched it, wrapping from 15 to 0; a
        // matching packet with a bad checksum still moves it.
        if (serialNumber == nextSequenceNumber) {
            if (serialNumber == 0x0F) {
                nextSequenceNumber = 0x00;
            } else {
                nextSequenceNumber++;
            }

        }
    }
}
