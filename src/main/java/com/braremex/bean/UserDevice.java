/*
 * Links a device code to a user id under its own id, with creation and last-update times.
 */
package com.braremex.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 本地保存的用户设备
 */
public class UserDevice implements Serializable {

    private static final long serialVersionUID = -1872082665712176084L;

    private String id;
    private String userId;
    private String deviceCode;
    /**
     * The times are Date objects here, whereas User keeps its timestamps as strings.
     */
    private Date createTime;
    private Date lastUpdateTime;

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
