/*
 * Connects to a wrist band over Bluetooth LE and turns its notification packets into step and
 * sleep records, which it delivers through the base class callback. connect opens a GATT link. Its
 * callbacks discover the service, keep the write characteristic and enable notifications on the
 * read characteristic, after which each incoming value goes through readDeviceData. That method
 * splits the header byte into a packet type and a four-bit sequence number, answers with user
 * info, time or acknowledgement packets built by the write helpers, and buffers or parses step and
 * sleep payloads. Every outgoing and checked incoming packet ends in a one-byte checksum, the sum
 * of the preceding bytes modulo 256, and the GATT handle, write characteristic, step payload cache
 * and expected sequence number are state shared by these paths.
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
import com.braremex.event.DeviceEvent;
import com.braremex.utils.FileLogs;
import com.braremex.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Relies on the base class for the MAC address, the callback and the sport, sleep and user
 * settings that are read while building packets.
 */
public class FiiBandDevice extends  ObandDevice{

    private static String TAG = "dev_log";
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set by connect and cleared to null on disconnect or when the link reports a disconnected
     * state; the write helpers use it without a null check, so they assume a live connection.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Found during service discovery; writeDataToDevice needs it non-null, so no packet can be
     * sent before discovery has found the write characteristic.
     */
    private BluetoothGattCharacteristic mCharacteristicForWriter;
    private Handler mHandler;
    /**
     * Only set by the three-argument connect and may stay null, which readDeviceData checks before
     * reporting the end of a sync.
     */
    private ObandDevice.ConnectProgressCallBack proCallBack;

    /**
     * Step payloads of one transfer, in arrival order, kept from its FIRST packet until its LAST
     * packet or the next FIRST packet merges and parses them.
     */
    private List<byte[]> dataCache = new ArrayList<byte[]>();
    /**
     * Sequence number, 0 to 15, that the next step or sleep packet must carry; reset to zero when
     * notifications are set up and advanced at the end of readDeviceData.
     */
    private byte nextSequenceNumber = 0;

    @Override
    public boolean connect(Context ctx, ObandDeviceCallback callback,
            ConnectProgressCallBack proCallBack) {
        // Stored before the link is started, because the GATT callbacks read it once packets
        // arrive.
        this.proCallBack = proCallBack;
        return this.connect(ctx, callback);

    }

    @Override
    public boolean connect(Context ctx, ObandDeviceCallback callback) {
        super.connect(ctx, callback);
        mBluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        // Fails early, returning false without touching the GATT field, when the device has no
        // adapter or no MAC address is set.
        if (mBluetoothAdapter == null
                || getMac() == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(getMac());
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
        }
        // We want to directly connect to the device, so we are setting the
        // autoConnect
        // parameter to false.
        mBluetoothGatt = device.connectGatt(ctx, false, mGattCallback);
        // True means only that the connection attempt was started; the outcome arrives later
        // through mGattCallback.
        return true;
    }

    @Override
    public void disconnect() {
        // The base class is told first; a second call skips the close because the handle is
        // already null.
        super.disconnect();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Receives the Android stack's GATT events for this connection: connection state drives
     * discovery, discovery drives notification setup, and characteristic reads and notifications
     * both feed readDeviceData.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.d(TAG, "onConnectionStateChange : status=" + status + ",  newState=" + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.d(TAG, "Connected to GATT server.");
                try {
                    // A short pause comes before discovery is requested on the stored handle,
                    // whose boolean result is only logged.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Attempts to discover services after successful connection.
                Log.d(TAG,
                        "Attempting to start service discovery:" + mBluetoothGatt.discoverServices());
                // onConnected is reported as soon as discovery is requested, before the service
                // and characteristics are known to exist, so onConnectFailed may still follow.
                if(getCallback()!=null){
                    getCallback().onConnected();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Closing and clearing the handle here means a later disconnect call finds null
                // and skips a second close.
                mBluetoothGatt.close();
                mBluetoothGatt=null;
                if(getCallback()!=null){
                    getCallback().onDisconnected();
                }

                Log.d(TAG, "Disconnected from GATT server.");
                FileLogs.logToFile("Disconnected to device."); //保存日志，用于调试
            }
            // Any non-success status, on connect or disconnect alike, also posts a DeviceEvent
            // with flag 2 on the default EventBus.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                DeviceEvent deviceEvent=new DeviceEvent();
                deviceEvent.setFlag(2);
                EventBus.getDefault().post(deviceEvent);
                ObandAppLog.w(TAG, "Disconnected from GATT server.");
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            Log.d(TAG, "onServicesDiscovered :  status=" + status);
            FileLogs.logToFile("onServicesDiscovered."); //保存日志，用于调试
            // Successful discovery only logs each service and characteristic UUID; the lookups
            // below run whatever the status was.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if(gatt.getServices()==null){
                    return;
                }
                for (BluetoothGattService service : gatt.getServices()) {
                    Log.d(TAG, "found service:" + service.getUuid());
                    if(service.getCharacteristics()==null){
                        continue;
                    }
                    for (BluetoothGattCharacteristic characteristic : service
                            .getCharacteristics()) {
                        Log.d(TAG, "characteristic:" + characteristic.getUuid());
                    }
                }
            }
            // The band's service must expose both a write and a read characteristic; a missing
            // piece reports onConnectFailed with a code and disconnects, which closes the GATT
            // handle.
            BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString("0000fc00-0000-1000-8000-00805f9b34fb"));
            if (service == null) {
               if(getCallback()!=null){
                 getCallback().onConnectFailed("SERVICE_NOT_FOUND","0000fc00-0000-1000-8000-00805f9b34fb service not found.");
                 }
                 disconnect();
            }else{

                mCharacteristicForWriter =service.getCharacteristic(UUID.fromString("0000fc21-0000-1000-8000-00805f9b34fb"));
                if(mCharacteristicForWriter==null){
                    if(getCallback()!=null){
                        getCallback().onConnectFailed("CHARACTERISTIC_NOT_FOUND","0000fc21-0000-1000-8000-00805f9b34fb characteristic not found.");
                    }
                    disconnect();
                }else{

                    BluetoothGattCharacteristic characteristicForReader =service.getCharacteristic(UUID.fromString("0000fc20-0000-1000-8000-00805f9b34fb"));
                    if(characteristicForReader==null){
                        if(getCallback()!=null){
                            getCallback().onConnectFailed("CHARACTERISTIC_NOT_FOUND","0000fc20-0000-1000-8000-00805f9b34fb characteristic not found.");
                        }
                        disconnect();
                    }else{
                        // A fresh session starts with expected sequence number zero, so numbering
                        // left from an earlier connection cannot shift it.
                        nextSequenceNumber=0;
                        // Enabling notifications locally is not enough for the band to send them;
                        // the client characteristic configuration descriptor must also be written.
                        mBluetoothGatt.setCharacteristicNotification(characteristicForReader, true);
                        // 0x2902 org.bluetooth.descriptor.gatt.client_characteristic_configuration.xml
                        UUID uuidDesc = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
                        BluetoothGattDescriptor descriptor = characteristicForReader.getDescriptor(uuidDesc);
                        if(descriptor!=null){
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            // The initial read is left to onDescriptorWrite, since Android runs
                            // one GATT operation at a time and a read issued now could be refused
                            // while this write is pending.
                            mBluetoothGatt.writeDescriptor(descriptor);
                        }else{
                            // Without the descriptor the characteristic is read directly instead,
                            // so the first value still reaches readDeviceData through
                            // onCharacteristicRead.
                            mBluetoothGatt.readCharacteristic(characteristicForReader);
                        }
                    }

                }

            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            // Failed reads are dropped without notice; only successful ones are parsed.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                readDeviceData(characteristic);
            }

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic,
                                          int status) {
            Log.d(TAG, "onCharacteristicWrite,status:" + status);
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // The notified value is treated as one packet, handled the same way as a read value.
            readDeviceData(characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                     int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                      int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // The initial read is issued once the descriptor write has completed.
            gatt.readCharacteristic(descriptor.getCharacteristic());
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

    // Big-endian; shorter arrays are right-aligned in 4 bytes.
    private int bytesToInt(byte[] buf) {

        byte[] newBuf = new byte[4];
        if (buf.length < 4) {
            for (int i = 0; i < buf.length; i++) {
                newBuf[newBuf.length - buf.length + i] = buf[i];
            }
        } else {
            // Arrays of four or more bytes are used as they are, so only their first four bytes
            // count.
            newBuf = buf;
        }

        final short SHORT_MASK = 0x00ff;
        int ret = 0;
        // Masking with 0xff reads each byte unsigned: {0x01, 0x02} gives 0x0102, which is 258, and
        // a lone 0xFF gives 255 rather than -1.
        ret |= newBuf[0] & SHORT_MASK;
        ret <<= 8;
        ret |= newBuf[1] & SHORT_MASK;
        ret <<= 8;
        ret |= newBuf[2] & SHORT_MASK;
        ret <<= 8;
        ret |= newBuf[3] & SHORT_MASK;
        return ret;
    }

    /**
     * Writes the low length bytes of the value, most significant first, dropping higher bits:
     * 0x1234567890 with length 4 gives 34 56 78 90.
     */
    private byte[] longToBytes(long i, int length) {
        byte[] result = new byte[length];
        for (int j = 0; j < length; j++)
            result[j] = (byte) (i >> ((length - j - 1) * 8));
        return result;
    }

    /**
     * Same big-endian layout for an int; intToBytes(10000, 3) gives 00 27 10.
     */
    private byte[] intToBytes(int i, int length) {
        byte[] result = new byte[length];
        for (int j = 0; j < length; j++)
            result[j] = (byte) (i >> ((length - j - 1) * 8));
        return result;
    }

    /**
     * Adds the first length bytes as unsigned values and keeps the sum modulo 256; for e0 05 the
     * sum is 224 + 5 = 229, the byte 0xE5.
     */
    private byte checksum(byte[] bytes, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += bytesToInt(new byte[] {
                    bytes[i]
            });
        }
        sum = sum % 256;
        return (byte) sum;
    }

    private boolean validChecksum(byte[] bytes) {
        // A packet passes when its last byte equals the checksum of every byte before it; the
        // array needs at least one byte.
        byte sum = checksum(bytes, bytes.length - 1);
        if (sum == bytes[bytes.length - 1])
            return true;
        else
            return false;
    }

    private Date readDeviceDate(byte[] data, int offset) {
        byte[] utcBytes = new byte[4];
        System.arraycopy(data, offset, utcBytes, 0, utcBytes.length);
        // The band counts seconds in local wall-clock time, stored big-endian at the offset.
        // Subtracting the default zone offset turns that back into a real instant, the reverse of
        // writeCurrentDateToDevice; at UTC+8, 28800000 ms are removed.
        int utcTime = bytesToInt(utcBytes);
        int zoneOffset = TimeZone.getDefault().getOffset(utcTime * 1000L);
        return new Date(utcTime * 1000L - zoneOffset);
    }

    @SuppressLint("SimpleDateFormat")
    private String formatDate(Date date) {
        // A new formatter per call, in the default time zone; its text only goes into log lines.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str = dateformat.format(date);
        return str;
    }

    /**
     * Requires a discovered write characteristic and a live GATT handle, and sends the whole array
     * as one characteristic value.
     */
    private void writeDataToDevice(byte[] data) {
        mCharacteristicForWriter.setValue(data);
        mBluetoothGatt.writeCharacteristic(mCharacteristicForWriter);
        String hexString = StringUtils.bytesToHexString(data);
        Log.d(TAG, "writeDataToDevice:" + hexString);

    }

    private void writeCurrentDateToDevice() {
        // Time packet: 0xe2, 0x01, four bytes of local time in seconds, then the checksum.
        byte[] buf = new byte[7];
        buf[0] = (byte) 0xe2;
        buf[1] = (byte) 0x01;
        Calendar calendar = Calendar.getInstance();
        TimeZone zone = calendar.getTimeZone();
        long offset = zone.getOffset(calendar.getTimeInMillis()) / 1000;
        // Adding the zone offset gives local wall-clock seconds; at UTC+8 that is 28800 seconds
        // more than the epoch count, which readDeviceDate later subtracts.
        long utcTime = calendar.getTimeInMillis() / 1000 + offset; //时区offset秒；
        Log.d(TAG, "Time Zone offset:" + offset);
        // Only the low four bytes of the seconds value are sent.
        byte[] utcBytes = longToBytes(utcTime, 4);
        for (int i = 0; i < utcBytes.length; i++) {
            buf[2 + i] = utcBytes[i];
        }
        buf[6] = checksum(buf, buf.length - 1);
        writeDataToDevice(buf);
    }

    private void writeUserInfoToDevice( byte sequenceNumber) {
        // The sleep parameters go out first, and the half-second pause on the callback thread
        // spaces them from the user info write below.
        writeAutoSleepParameter();
        try {
            Thread.sleep(500);
        } catch (Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }
        // Packet: 0xe1, the request's sequence number, six zero bytes, the step target in three
        // big-endian bytes, then the checksum.
        byte[] buf = new byte[12];
        try {
            buf[0] = (byte) 0xe1;
            buf[1] = (byte) sequenceNumber;
            buf[2] = (byte) 0;
            buf[3] = (byte) 0;
            buf[4] = (byte) 0;
            buf[5] = (byte) 0;
            buf[6] = (byte) 0;
            buf[7] = (byte) 0;
            if(getSportSetting()!=null){
                Log.d(TAG, "step target:" +getSportSetting().getValue());
                // A target of 10000 becomes 00 27 10 and values above 0xFFFFFF lose their high
                // bits; a value that is not a number throws and is caught below, so no user info
                // packet is sent.
                int stepTarget = Integer.parseInt(getSportSetting().getValue());
                byte[] intBuf = intToBytes(stepTarget, 3);
                buf[8] = intBuf[0];
                buf[9] = intBuf[1];
                buf[10] = intBuf[2];
            }else{
                buf[8] = (byte) 0;
                buf[9] = (byte) 0;
                buf[10] = (byte) 0;
            }
            buf[11] = checksum(buf, buf.length - 1);
            writeDataToDevice(buf);
        } catch (Exception ex) {
            Log.e(TAG, ex.getLocalizedMessage(), ex);
        }

    }

    private void writeAutoSleepParameter() {
        // Does nothing without a sleep setting, so the user info reply then goes out with no sleep
        // parameters before it.
        if(getSleepSetting()!=null){
            SleepSetting sleepSetting=getSleepSetting();
            byte[] buf = new byte[9];
            buf[0] = (byte) 0xe3; // autosleep parameter....
            buf[1] = (byte) 0x01;
            // Start and end are minutes since midnight split into an hour byte and a minute byte:
            // 1350 gives 22 and 30. Two fixed bytes follow before the checksum.
            buf[2] = (byte) (((sleepSetting.getStartTime() -sleepSetting.getStartTime()%60)/60));// start
            buf[3] = (byte) (sleepSetting.getStartTime()%60);// start
            buf[4] = (byte) (((sleepSetting.getEndTime() -sleepSetting.getEndTime()%60)/60));// end
            buf[5] = (byte) (sleepSetting.getEndTime()%60);
            buf[6] = (byte) 0x0a;
            buf[7] = (byte) 0x3c;
            buf[8] = checksum(buf, buf.length - 1);
            writeDataToDevice(buf);
            Log.d(TAG, "writeAutoSleepParameter:" +  StringUtils.bytesToHexString(buf));
        }
    }

    private void writeACKToDevice(byte sequenceNumber) {
        // Acknowledgement: 0xe0, the sequence number of the packet being answered, a zero byte and
        // the checksum. Summing only the first two bytes gives the same result, because the third
        // is zero; for sequence 5 it is 0xE5.
        byte[] buf = new byte[4];
        buf[0] = (byte) 0xe0;
        buf[1] = (byte) sequenceNumber;
        buf[2] = (byte) 0x00;
        buf[3] = checksum(buf, buf.length - 2);
        writeDataToDevice(buf);
    }

    public void readStepData(byte[] data) {
        // Payload layout: four time bytes, then one step count per minute at every second byte
        // from index 4, with the byte between each pair skipped. Counts are summed into hour
        // buckets, and each non-zero hour goes to onStepItemSave.
        Date date = readDeviceDate(data, 0);
        Log.d(TAG, "step data is:" + StringUtils.bytesToHexString(data) + ",date:"
                + formatDate(date));
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int stepCount = 0;
        int minuteCount=0;
        for (int i = 4; i < data.length; i += 2) {
            byte value = data[i];
            stepCount += value & 0xff;
            minuteCount += 1;
            // An hour closes at minute 59 or at the last sample. Starting at 10:58 with samples at
            // indexes 4, 6 and 8 of a 10-byte payload, minute 58 is added, minute 59 closes hour
            // 10 with two minutes, and index 8 closes hour 11 with one.
            if (minute == 59 || i + 2 >= data.length) {
                // Hours with no steps are not reported, but the clock still moves on.
                if(stepCount!=0){
                    SportItem stepItem = new SportItem();
                    // The item date is the packet's start time, moved forward by a day each time
                    // the hour wraps past 23, while the hour field gives the bucket's hour.
                    stepItem.setItemDate(date);
                    stepItem.setStepCount(stepCount);
                    stepItem.setHour(hour);
                    if(getUser()!=null){
                        try {
                            // Calories use the minutes in the bucket, the user's weight, and the
                            // step distance times the step count; a value that fails to parse is
                            // logged and the item is saved without a calorie.
                            float calorie= Calories.getSportCaloriesBorn(minuteCount,Float.parseFloat(getUser().getWeight()),Float.parseFloat(getUser().getStepDistance())*stepCount);
                            stepItem.setCalorie(Float.toString(calorie));
                        }catch (Exception ex){
                            Log.e(TAG, ex.getLocalizedMessage(), ex);
                        }
                    }
                    if (getCallback()!=null) {
                        getCallback().onStepItemSave(stepItem);
                    }
                    Log.d(TAG, "addStepItem,date:" + formatDate(date) + ",hour:"
                            + stepItem.getHour() + ",stepCount:" + stepItem.getStepCount());
                }
                hour++;
                if (hour == 24) {
                    hour = 0;
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                    date = cal.getTime();
                }
                minute = 0;
                stepCount = 0;
                minuteCount=0;
            } else {
                minute++;
            }
        }
    }

    public void readSleepData(byte[] data) {
        // Payload: four time bytes, then one value per five minutes, and a payload of only the
        // time bytes yields no items. Values of 0 or 1 form runs, and a run of four switches the
        // state; segments go to onSleepItemSave with start and end in minutes from midnight of the
        // start day, so they can pass 1440.
        Date date = readDeviceDate(data, 0);
        Log.d(TAG, "sleep data is:" + StringUtils.bytesToHexString(data) + ",date:"
                + formatDate(date));
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        // beginMinutes is the start of the open segment, and valueCount is the number of values it
        // holds so far; the current value is only counted at the end of the loop body.
        int beginMinutes = hour*60+min;
        int endMinutes = hour*60+min;
        boolean lastValue = false;
        int valueCount=0;
        int lightSleepCount=0;
        boolean isFirstLightSleep=true;
        // Each value covers 5 minutes.
        for (int i = 4; i <= data.length - 1; i++) {
            if (data[i] <= 1) {
                lightSleepCount+=1;
                // The first qualifying run closes no segment and only sets the state, so the
                // values before it end up in the segment closed at the next value above 1.
                if(!lastValue && lightSleepCount>=4){
                    if(!isFirstLightSleep){
                        // If the segment began at 600 and the run completes on its tenth value,
                        // valueCount is 9 and lightSleepCount 4, so the segment ends at 600 + 5 *
                        // 5 = 625.
                        endMinutes=beginMinutes+(valueCount-lightSleepCount)*5;
                        SleepItem sleepItem = new SleepItem();
                        sleepItem.setItemDate(date);
                        sleepItem.setStartMinutes(beginMinutes);
                        sleepItem.setEndMinutes(endMinutes);
                        sleepItem.setSleepValue(1);
                        if (getCallback()!=null) {
                            getCallback().onSleepItemSave(sleepItem);
                        }
                        beginMinutes=endMinutes;
                        valueCount=0;
                    }else{
                        isFirstLightSleep=false;
                    }
                    lastValue=true;
                }
                // The last value closes the open segment, itself included, and ends parsing; the
                // segment is marked 0 when the state was set or the run outgrows the segment,
                // otherwise 1.
                if (i == data.length - 1) {
                    endMinutes=beginMinutes+(valueCount+1)*5;
                    SleepItem sleepItem = new SleepItem();
                    sleepItem.setItemDate(date);
                    sleepItem.setStartMinutes(beginMinutes);
                    sleepItem.setEndMinutes(endMinutes);
                    sleepItem.setSleepValue(lastValue || lightSleepCount > valueCount ? 0 : 1);
                    if (getCallback()!=null) {
                        getCallback().onSleepItemSave(sleepItem);
                    }
                    return;
                }
            }else{
                // A value above 1 after a qualifying run closes a segment of valueCount values
                // with sleep value 0 and clears the state.
                if (lastValue) {
                    endMinutes=beginMinutes+valueCount*5;
                    SleepItem sleepItem = new SleepItem();
                    sleepItem.setItemDate(date);
                    sleepItem.setStartMinutes(beginMinutes);
                    sleepItem.setEndMinutes(endMinutes);
                    sleepItem.setSleepValue(0);
                    if (getCallback()!=null) {
                        getCallback().onSleepItemSave(sleepItem);
                    }
                    beginMinutes=endMinutes;
                    valueCount=0;
                    lastValue = false;
                }
                // A last value above 1 closes the remaining segment, itself included, as sleep
                // value 1.
                if (i == data.length - 1) {
                    endMinutes=beginMinutes+(valueCount+1)*5;
                    SleepItem sleepItem = new SleepItem();
                    sleepItem.setItemDate(date);
                    sleepItem.setStartMinutes(beginMinutes);
                    sleepItem.setEndMinutes(endMinutes);
                    sleepItem.setSleepValue(1);
                    if (getCallback()!=null) {
                        getCallback().onSleepItemSave(sleepItem);
                    }
                    return;
                }
                // Any value above 1 breaks the current run.
                lightSleepCount=0;
            }
            valueCount++;
        }
    }

    /**
     * Concatenates the cached payloads in arrival order into one new array; an empty cache gives
     * an empty array.
     */
    private byte[] mergeDataCache() {
        int i;
        int length = 0;
        for (i = 0; i < dataCache.size(); i++) {
            length += dataCache.get(i).length;
        }
        byte[] allData = new byte[length];

        int offset = 0;
        for (i = 0; i < dataCache.size(); i++) {
            byte[] data = dataCache.get(i);
            System.arraycopy(data, 0, allData, offset, data.length);
            offset = offset + data.length;
        }
        return allData;
    }

    private void readDeviceData(BluetoothGattCharacteristic characteristic) {
        // Dispatches one packet by type. Most replies require a valid checksum, and step and sleep
        // packets must also carry the expected sequence number.
        final int TYPE_USERINFO = 0x01;
        final int TYPE_DATETIME = 0x02;
        final int TYPE_ACK = 0x03;
        final int TYPE_DEVICEDATA = 0x04;
        final int TYPE_SLEEPDATA = 0x05;
        final int TYPE_ENDDATA = 0x06;
        final int FIRST_DATA = 0x01;
        final int NEXT_DATA = 0x02;
        final int LAST_DATA = 0x03;
        byte[] data = characteristic.getValue();
        // Low nibble is the packet type, high nibble the sequence number.
        int type = data[0] & 0x0f;
        // A header of 0x34 gives type 4, step data, with sequence number 3.
        byte sequenceNumber = (byte) (((data[0] & 0xf0) >> 4) & 0x0f);
        String dataHexString = StringUtils.bytesToHexString(data);
        Log.d(TAG, "readDeviceData:" + dataHexString);
        switch (type) {
            // Replies carry the received sequence number back in their second byte.
            case TYPE_USERINFO:
                if(validChecksum(data))
                    writeUserInfoToDevice( sequenceNumber);
                break;
            case TYPE_DATETIME: {
                if (validChecksum(data)) {
                    // Bytes 1 to 4 hold the band's own clock; it is logged, then answered with the
                    // phone's current time.
                    Date deviceDate = readDeviceDate(data, 1);
                    Log.d(TAG, "Device Date is:" + formatDate(deviceDate));
                    writeCurrentDateToDevice();
                }
            }
            break;
            case TYPE_ACK:
                if (validChecksum(data))
                    writeACKToDevice(sequenceNumber);
                break;
            case TYPE_DEVICEDATA:
                // Out-of-order packets are dropped and return early, so the expected number does
                // not advance; a LAST packet is still acknowledged.
                if (sequenceNumber != nextSequenceNumber) {
                    Log.d(TAG, "sequenceNumber wrong,discard the data.sequenceNumber:" + sequenceNumber + ",nextSequenceNumber:" + nextSequenceNumber);
                    FileLogs.logToFile("sequenceNumber wrong,discard the data.sequenceNumber:" + sequenceNumber + ",nextSequenceNumber:" + nextSequenceNumber);
                    if(data[1]==LAST_DATA)
                        writeACKToDevice(sequenceNumber);
                    return;
                }
                // A packet that fails the checksum is ignored, yet its matching sequence number
                // still advances the expected one below.
                if (validChecksum(data)) {
                    if (data[1] == FIRST_DATA) {

                        // A FIRST packet while the cache still holds data means the previous
                        // transfer never reached its LAST packet; that leftover is parsed as step
                        // data before the new transfer starts.
                        if (dataCache.size() > 0) {
                            byte[] allData = mergeDataCache();
                            readStepData(allData);
                            dataCache.clear();
                        }
                        // The payload runs from byte 2 up to the checksum, leaving out the header,
                        // the position flag and the checksum.
                        byte[] subdata = Arrays.copyOfRange(data, 2, data.length-1);
                        dataCache.add(subdata);
                    } else if (data[1] == NEXT_DATA) {
                        byte[] subdata = Arrays.copyOfRange(data, 2, data.length-1);
                        dataCache.add(subdata);
                    } else if (data[1] == LAST_DATA) {
                        // The LAST packet's own bytes are not added; it parses the gathered data,
                        // clears the cache and acknowledges.
                        if (dataCache.size() > 0) {
                            byte[] allData = mergeDataCache();
                            readStepData(allData);
                            dataCache.clear();
                        }
                        writeACKToDevice(sequenceNumber);
                    }
                }
                break;
            case TYPE_SLEEPDATA: {
                if (sequenceNumber != nextSequenceNumber) {
                    Log.d(TAG, "sequenceNumber wrong,discard the data.sequenceNumber:" + sequenceNumber + ",nextSequenceNumber:" + nextSequenceNumber);
                    FileLogs.logToFile("sequenceNumber wrong,discard the data.sequenceNumber:" + sequenceNumber + ",nextSequenceNumber:" + nextSequenceNumber);
                    if(data[1]==LAST_DATA)
                        writeACKToDevice(sequenceNumber);
                    return;
                }
                if (validChecksum(data)) {
                    // Sleep data is parsed from the FIRST packet alone; NEXT packets are ignored
                    // and LAST is only acknowledged.
                    if(data[1] == FIRST_DATA){
                        byte[] subdata = Arrays.copyOfRange(data, 2, data.length-1);
                        readSleepData(subdata);
                    }else if (data[1] == NEXT_DATA) {

                    } else if (data[1] == LAST_DATA) {
                        writeACKToDevice(sequenceNumber);
                    }
                }
            }
            break;
            case TYPE_ENDDATA:
                if (validChecksum(data))
                    writeACKToDevice(sequenceNumber);
                // The end of the sync is reported even when the checksum fails; the progress
                // callback hears of it only when the main callback is also set.
                if (getCallback() != null) {
                    getCallback().onSyncFinished();
                   if(proCallBack!=null)
                    proCallBack.onStepTotal(0, 0, false);
                }
                break;
            default:
                // Unknown types are acknowledged when their checksum is valid.
                if (validChecksum(data))
                    writeACKToDevice(sequenceNumber);
                break;
        }
        // Any packet type whose number equals the expected one moves it on by one, wrapping from
        // 15 to 0, so the next step or sleep packet must carry the following number.
        if (sequenceNumber == nextSequenceNumber) {
            if (sequenceNumber == 0x0f)
                nextSequenceNumber = 0x00;
            else
                nextSequenceNumber += 1;
        }
    }
}
