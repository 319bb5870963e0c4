/*
 * Reminder window for a user who sits too long: start and end as hour and minute pairs, an int
 * on/off flag and a spacing value, with a record id and times.
 */
package com.braremex.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 久坐提醒
 */
public class SportRemindItem implements Serializable {

    /**
     * Keep this value fixed while the serialized fields stay compatible.
     */
    private static final long serialVersionUID = 3953534150356888952L;

    private String id;
    private String userId;
    /**
     * Start and end are split into hour and minute ints; none of them is range-checked, and a
     * window that crosses midnight is stored as given.
     */
    private int startHour;
    private int startMin;
    private int endHour;
    private int endMin;
    private int isOpen;
    /**
     * This class does not fix the unit; an unset spacing reads 0.
     */
    private int spacing;// 间隔
    /**
     * The two Dates have setters only, yet they are still written out when the object is
     * serialized.
     */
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

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public void setStartMin(int startMin) {
        this.startMin = startMin;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMin() {
        return endMin;
    }

    public void setEndMin(int endMin) {
        this.endMin = endMin;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
