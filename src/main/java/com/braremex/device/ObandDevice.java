/*
 * Models one wearable band found over Bluetooth, holding what the scan reports (device handle,
 * signal strength, identifiers) and the settings to push to it (user, sport and sleep settings,
 * alarms, walk reminders). Each connect overload only records the callback, the application
 * context and, in the longer forms, the requested action and one or two content strings, then
 * returns true. Other code is expected to read these back through the getters when it drives the
 * link. Equality and hashing both go by the Bluetooth address, so two instances built for the same
 * band count as one in lists and hash sets.
 */
package com.braremex.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.braremex.bean.AlarmClockItem;
import com.braremex.bean.SleepItem;
import com.braremex.bean.SleepSetting;
import com.braremex.bean.SportItem;
import com.braremex.bean.SportRemindItem;
import com.braremex.bean.SportSetting;
import com.braremex.bean.User;

import java.util.List;

public class ObandDevice {

    /**
     * Listener for link state, sync completion and each sleep or step record produced during a
     * sync; onConnectFailed carries two strings, an error and a message.
     */
    public interface ObandDeviceCallback {
        void onConnected();
        void onDisconnected();
        void onSyncFinished();

        void onSleepItemSave(SleepItem item);
        void onStepItemSave(SportItem item);

        void onConnectFailed(String e, String message);
    }

    /**
     * Progress listener that only the three-argument connect overload stores; onStepTotal reports
     * a step total, a day count and whether it is complete.
     */
    public static interface ConnectProgressCallBack {
        void onStepTotal(int stepTotal, int totalDay, boolean isComplete);

        void onProgress(double progress);
    }

    public enum LoadType
    {
        LoadWeekData,
        LoadMonthData,
        LoadTodayData,
    }

    public enum CommandType
    {
        WriteUserToDevice,
        RequestPedometer,
        ReadPedometer,
    }

    /**
     * Static, so every instance shares it and the most recent connect call on any instance
     * replaces it; connect stores only the application context, so the field does not keep a
     * caller's Activity alive.
     */
    protected static Context context;

    private BluetoothDevice bleDevice;
    private int rssi;
    private String uuid;
    private String name;
    private String type;
    private String mac;
    /**
     * Free-form payloads that go with the action, set by the four- and five-argument connect
     * overloads or by their setters; they stay null when those overloads are not used.
     */
    private String content;
    private String content2;
    /**
     * What the caller wants done once linked (sync, call or message alert, find phone, OTA), set
     * by connect or setAction.
     */
    protected Action action;
    private boolean isBonded;

    private User user;
    private SportSetting sportSetting;
    private SleepSetting sleepSetting;
    private List<AlarmClockItem> alarmClockItems;
    private List<SportRemindItem> sportRemindItems;

    private ObandDeviceCallback callback;

    private ConnectProgressCallBack progressCallBack;

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void setContent2(String content2) {
        this.content2 = content2;
    }

    /**
     * Stores state without opening a link, so the true it returns says nothing about reaching the
     * band; a null context leaves the shared context null.
     */
    public boolean connect(Context context, ObandDeviceCallback callback) {
        this.callback = callback;
        this.context = context != null ? context.getApplicationContext() : null;
        return true;
    }

    /**
     * Same as the two-argument form, but also keeps a progress listener; the other overloads leave
     * any earlier progress listener in place.
     */
    public boolean connect(Context context, ObandDeviceCallback callback, ConnectProgressCallBack progressCallBack) {
        this.callback = callback;
        this.context = context != null ? context.getApplicationContext() : null;
        this.progressCallBack = progressCallBack;
        return true;
    }

    public boolean connect(Context context, Action action, ObandDeviceCallback callback) {
        this.callback = callback;
        this.context = context != null ? context.getApplicationContext() : null;
        this.action = action;
        return true;
    }

    /**
     * Unlike the five-argument form, this leaves content2 as it was, so a value from an earlier
     * call or setContent2 carries over.
     */
    public boolean connect(Context context, Action action, String content, ObandDeviceCallback callback) {
        this.callback = callback;
        this.context = context != null ? context.getApplicationContext() : null;
        this.action = action;
        this.content = content;
        return true;
    }

    public boolean connect(Context context, Action action, String content, String content2, ObandDeviceCallback callback) {
        this.callback = callback;
        this.context = context != null ? context.getApplicationContext() : null;
        this.action = action;
        this.content = content;
        this.content2 = content2;
        return true;
    }

    public void disconnect() {

    }

    public boolean isBonded() {
        return isBonded;
    }

    public void setBonded(boolean isBonded) {
        this.isBonded = isBonded;
    }

    public BluetoothDevice getBleDevice() {
        return bleDevice;
    }

    public void setBleDevice(BluetoothDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ObandDeviceCallback getCallback() {
        return callback;
    }

    public void setCallback(ObandDeviceCallback callback) {
        this.callback = callback;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public enum Action {
        SyncData,
        Incall,
        FindPhone,
        SmsIn,
        OTA,
        QQMSG
    }

    public enum StartType {
        InstructionIndicateOn,
        DataUploadIndicateOn,
        RealTimeDataNotificationOn,
        OtherAction
    }

    //针对蓝牙列表中去完同一个蓝牙设备
    public static class AddressComparator {

        /**
         * Address compared against each listed band; equals throws a NullPointerException if it is
         * null.
         */
        public String address;

        /**
         * Returns true only when given an ObandDevice whose Bluetooth address equals the address
         * field; any other argument falls back to identity comparison.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof ObandDevice) {
                ObandDevice bleDevice = (ObandDevice) o;
                return address.equals(bleDevice.getBleDevice().getAddress());
            } else {
                return super.equals(o);
            }
        }
    }

    public SleepSetting getSleepSetting() {
        return sleepSetting;
    }

    public void setSleepSetting(SleepSetting sleepSetting) {
        this.sleepSetting = sleepSetting;
    }

    public SportSetting getSportSetting() {
        return sportSetting;
    }

    public void setSportSetting(SportSetting sportSetting) {
        this.sportSetting = sportSetting;
    }

    public List<AlarmClockItem> getAlarmClockItems() {
        return alarmClockItems;
    }

    public void setAlarmClockItems(List<AlarmClockItem> alarmClockItems) {
        this.alarmClockItems = alarmClockItems;
    }

    public List<SportRemindItem> getSportRemindItems() {
        return sportRemindItems;
    }

    public void setSportRemindItems(List<SportRemindItem> sportRemindItems) {
        this.sportRemindItems = sportRemindItems;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getContent2() {
        return content2;
    }

    /**
     * Two bands are equal when their Bluetooth addresses match, whatever their names, RSSI or
     * settings; both sides must have a BluetoothDevice set or this throws.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ObandDevice) {
            ObandDevice bleDevice = (ObandDevice) o;
            return this.bleDevice.getAddress().equals(bleDevice.getBleDevice().getAddress());
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same address that equals compares, so equal bands share a hash; an instance
        // without a BluetoothDevice hashes to 0.
        return bleDevice == null ? 0 : bleDevice.getAddress().hashCode();
    }
}
