/*
 * One sleep segment of a user's day: start and end in minutes, a depth value, a record id, and
 * created and updated times, all with getters and setters.
 */
package com.braremex.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 睡眠数据
 */
public class SleepItem implements Serializable {

    private static final long serialVersionUID = 8941522276725922151L;

    private String id;
    private String userId;
    /**
     * Returned as stored, so the caller shares this Date with the item.
     */
    private Date itemDate;
    /**
     * Start and end are minute counts; nothing here checks that start comes before end or that
     * either stays within a day.
     */
    private int startMinutes;
    private int endMinutes;
    /**
     * Unset reads 0, which counts as deep sleep under the meaning noted.
     */
    private int sleepValue;// 0深睡 1浅睡
    private Date createTime;
    private Date lastUpdatedTime;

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

    public Date getItemDate() {
        return itemDate;
    }

    public void setItemDate(Date itemDate) {
        this.itemDate = itemDate;
    }

    public int getStartMinutes() {
        return startMinutes;
    }

    public void setStartMinutes(int startMinutes) {
        this.startMinutes = startMinutes;
    }

    public int getEndMinutes() {
        return endMinutes;
    }

    public void setEndMinutes(int endMinutes) {
        this.endMinutes = endMinutes;
    }

    public int getSleepValue() {
        return sleepValue;
    }

    public void setSleepValue(int sleepValue) {
        this.sleepValue = sleepValue;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(Date lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }
}
