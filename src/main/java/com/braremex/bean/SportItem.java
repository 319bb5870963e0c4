/*
 * One hour's step count and calories for a user on a given day, with a record id and created and
 * updated times.
 */
package com.braremex.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 每小时运动数据
 */
public class SportItem implements Serializable {

    /**
     * Keep this value while the serialized shape stays compatible.
     */
    private static final long serialVersionUID = -6120373630236679771L;

    private String id;
    private String userId;
    /**
     * Date getters return the stored objects, not copies.
     */
    private Date itemDate;
    /**
     * Hour and itemDate together place the count; the hour is not range-checked.
     */
    private int hour;
    private int stepCount;
    /**
     * Calories here are a string while steps are an int, so sums need parsing first; DietItem
     * keeps its count as an int.
     */
    private String calorie;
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

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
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
