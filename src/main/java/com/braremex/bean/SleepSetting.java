/*
 * A user's sleep time setting: start and end as minute values, an int on/off flag, a type string,
 * and setup, created and updated times, each with a getter and a setter.
 */
package com.braremex.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 睡眠时间设置
 */
public class SleepSetting implements Serializable {

    /**
     * Change this only when the serialized fields change incompatibly.
     */
    private static final long serialVersionUID = 2009951776492342013L;

    private String id;
    private String userId;
    private String type;
    /**
     * Both are plain ints with no range check, so an end earlier than the start is stored as
     * given.
     */
    private int startTime;// 分钟
    private int endTime;// 分钟
    /**
     * An int flag rather than a boolean; unset reads 0.
     */
    private int isOpen;
    /**
     * The three Dates are returned as stored, not copied, so changes made by a caller alter this
     * setting.
     */
    private Date setupTime;
    private Date createTime;
    private Date lastUpdateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public Date getSetupTime() {
        return setupTime;
    }

    public void setSetupTime(Date setupTime) {
        this.setupTime = setupTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
