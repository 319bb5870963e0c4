/*
 * Turns a QQ message, SMS or incoming call into a write to the connected band. A request holds its
 * texts and MessageType until excuteTask picks one private writer by type. Each writer checks
 * stored settings and the shared ObandApplication.mObandDevice, matches the model by type or name,
 * stores the action and text, then calls that model's singleton connect class. If no model matches
 * or a setting blocks the alert, nothing is written.
 */
package com.braremex.device;

import android.content.Context;
import android.text.TextUtils;

import com.braremex.touchfitapp.ObandApplication;
import com.braremex.utils.SharedPreferenceUtils;

public class ObandRequest {
    /**
     * First text: the QQ content for QQ, the phone number sent as contact name for SMS, and the
     * contact name for CALL.
     */
    private String msg;
    /**
     * Read only on the SMS path, where it becomes the message body; stays null with the
     * two-argument constructor.
     */
    private String msg2;
    private MessageType type;

    public String getMsg2() {
        return this.msg2;
    }

    public ObandRequest(String msg, MessageType type) {
        this.msg = msg;
        this.type = type;
    }

    public ObandRequest(String msg, String msg2, MessageType type) {
        this.msg = msg;
        this.msg2 = msg2;
        this.type = type;
    }

    /**
     * Runs on the calling thread. The type must not be null, since switching on a null enum throws
     * NullPointerException; each of the three constants has its own case.
     */
    public void excuteTask() {
        switch (this.type) {
            case SMS:
                writeSmsIn(ObandApplication.getContext(), this.msg, this.msg2);
                return;
            case CALL:
                writeInCall(ObandApplication.getContext(), this.msg);
                return;
            case QQ:
                writeQQ(ObandApplication.getContext());
                return;
            default:
                return;
        }
    }

    public enum MessageType {
        QQ,
        SMS,
        CALL
    }

    private void writeQQ(Context mContext) {
        if (ObandApplication.mObandDevice != null) {
            // Only T2 devices get QQ alerts. The stored text is this.msg, while the write call
            // itself is given the fixed label "QQ".
            if (ObandApplication.mObandDevice.getType().equals("T2")
                    || "T2".equals(ObandApplication.mObandDevice.getName())) {
                ObandApplication.mObandDevice
                        .setAction(ObandDevice.Action.QQMSG);
                ObandApplication.mObandDevice.setContent2(this.msg);

                ObandT2DeviceConnect.getinstance(mContext)
                        .writeQQMsgToDevice("QQ");
            }
        }
    }

    private void writeSmsIn(Context mContext, String phoneNO, String msg) {
        String current_dev_id = SharedPreferenceUtils.getValueByKey(mContext, "current_device_ID");
        String current_dev_type = SharedPreferenceUtils.getValueByKey(mContext, "current_divice_type");
        String smsset = SharedPreferenceUtils.getValueByKey(mContext, "smsset");
        // A non-empty "smsset" value turns SMS alerts off; TextUtils.isEmpty is true for both null
        // and "", so either leaves them on. A stored device ID and type must also exist.
        if (TextUtils.isEmpty(smsset)) {
            if (current_dev_id != null && current_dev_type != null) {
                if (ObandApplication.mObandDevice != null) {
                    // Only T2 handles SMS: the body goes into the device's second content and the
                    // number goes through the contact-name write.
                    if (ObandApplication.mObandDevice.getType().equals("T2")
                            || "T2".equals(ObandApplication.mObandDevice.getName())) {
                        ObandApplication.mObandDevice
                                .setAction(ObandDevice.Action.SmsIn);
                        ObandApplication.mObandDevice.setContent2(msg);

                        ObandT2DeviceConnect.getinstance(mContext)
                                .writeSmsInContactNameToDevice(
                                        phoneNO);
                    }
                }
            }
        }
    }

    /**
     * On the T2 path the contact name is written. On the "Oband" path only a reminder is written,
     * and the name is not sent; the "Aurora O2" path writes its call alert, also without the name.
     */
    private void writeInCall(Context mContext, String contactName) {
        String current_dev_id = SharedPreferenceUtils.getValueByKey(mContext, "current_device_ID");
        String current_dev_type = SharedPreferenceUtils.getValueByKey(mContext, "current_divice_type");
        String incallset = SharedPreferenceUtils.getValueByKey(mContext, "incomingset");
        // Same gate as the SMS path, but on the "incomingset" key.
        if (TextUtils.isEmpty(incallset)) {
            if (current_dev_id != null && current_dev_type != null) {
                if (ObandApplication.mObandDevice != null) {
                    // Models are tried in the order T2, Oband, Aurora O2, matching on type or
                    // name, and the first match wins: a device with type "Oband" and name "T2"
                    // takes the T2 path. Any other model gets no call alert.
                    if (ObandApplication.mObandDevice.getType().equals("T2")
                            || "T2".equals(ObandApplication.mObandDevice.getName())) {
                        // Here the action is set on the connect singleton, not on the shared
                        // device as on the SMS and QQ paths.
                        ObandT2DeviceConnect.getinstance(mContext)
                                .setAction(ObandDevice.Action.Incall);

                        ObandT2DeviceConnect.getinstance(mContext)
                                .writeIncallContactNameToDevice(
                                        contactName);
                    } else if (ObandApplication.mObandDevice.getType().equals("Oband")
                            || "Oband".equals(ObandApplication.mObandDevice.getName())) {
                        ObandT1DeviceConnect.getinstance(mContext)
                                .setAction(ObandDevice.Action.Incall);
                        ObandT1DeviceConnect.getinstance(mContext);
                        ObandT1DeviceConnect.writeIncallReminder();
                    } else if (ObandApplication.mObandDevice.getType().equals("Aurora O2")
                            || "Aurora O2".equals(ObandApplication.mObandDevice.getName())) {
                        ObandO2DeviceConnect.getinstance(mContext).writeInCallToDevice();
                    }
                }
            }
        }
    }
}
