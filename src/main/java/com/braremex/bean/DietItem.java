/*
 * One hour's calorie intake for a user on a given day, with a record id and created and
 * last-updated times.
 */
package com.braremex.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 每小时饮食数据
 */
public class DietItem implements Serializable {

    /**
     * Changing this value makes earlier serialized DietItem objects unreadable.
     */
    private static final long serialVersionUID = 7893788405184598860L;

    private String id;
    private String userId;
    private Date itemDate;
    /**
     * Pairs with itemDate to place the count; the hour's range is not checked.
     */
    private int hour;
    private int caloriesCount;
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

    public int getCaloriesCount() {
        return caloriesCount;
    }

    public void setCaloriesCount(int caloriesCount) {
        this.caloriesCount = caloriesCount;
    }

    /**
     * Date getters return the stored object, not a copy.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public Date getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(Date lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    /**
     * Writes createTime, which is read back by getCreateTime; the setter and getter names differ.
     */
    public void setCreatedTime(Date createTime) {
        this.createTime = createTime;
    }

}
