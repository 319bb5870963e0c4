/*
 * Serializable record of one alarm: its time as hour and minute, an int on/off flag, a repeat
 * string, and owner and record ids, each with plain accessors.
 */
package com.braremex.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 闹钟
 */
public class AlarmClockItem implements Serializable {

    /**
     * Keep this value while the serialized fields stay compatible, or objects stored or sent
     * earlier fail to deserialize.
     */
    private static final long serialVersionUID = 7976412956960638048L;

    private String id;
    private String userId;
    /**
     * Unset ints read 0 and unset strings and dates read null; hour and min are not range-checked.
     */
    private int hour;
    private int min;
    private int isOpen;
    private String repeat;// 重复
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

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
