/*
 * Serializable pair linking a device code to a user id, readable through getters and with no
 * setters.
 */
package com.braremex.bean;

import java.io.Serializable;

/**
 * 设备绑定信息
 */
public class BindedDevice implements Serializable {

    private static final long serialVersionUID = -776448854689784673L;

    private String deviceCode;// 设备MAC
    private String userId;

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getUserId() {
        return userId;
    }
}
