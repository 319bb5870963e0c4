/*
 * A user's exercise goal: a type, a target value kept as a string, when it was set up, and created
 * and updated times, each with a getter and a setter.
 */
package com.braremex.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 运动目标设置
 */
public class SportSetting implements Serializable {

    /**
     * Keep this value fixed while the serialized fields stay compatible.
     */
    private static final long serialVersionUID = 6890707648131396650L;

    private String id;
    private String userId;
    /**
     * Any string is accepted; valid types are not checked here.
     */
    private String type;
    /**
     * Held as text, so comparing it with counts needs parsing.
     */
    private String value;// 目标值
    /**
     * The Dates are returned as stored, not copied.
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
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
