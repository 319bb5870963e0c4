/*
 * One day's totals for a user: steps, sleep and deep-sleep minutes, calories taken in and burned,
 * and step length. Every figure can be set except step length, which has only a getter.
 */
package com.braremex.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 每日统计数据
 */
public class DataStatistical implements Serializable {

    private static final long serialVersionUID = -2765670983550582840L;

    private String userId;
    /**
     * The getter hands back the stored Date itself, so changing it changes this record.
     */
    private Date itemDate;
    /**
     * Unset figures read 0.
     */
    private int sport;// 步数
    private int sleep;// 睡眠分钟
    private int depth;// 深睡分钟
    private int diet;// 摄入卡路里
    private int calorie;// 消耗卡路里
    /**
     * Unlike the other figures this one is a string, so it must be parsed before any arithmetic.
     */
    private String stepDistance;// 步长cm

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

    public int getSport() {
        return sport;
    }

    public void setSport(int sport) {
        this.sport = sport;
    }

    public int getSleep() {
        return sleep;
    }

    public void setSleep(int sleep) {
        this.sleep = sleep;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getDiet() {
        return diet;
    }

    public void setDiet(int diet) {
        this.diet = diet;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public String getStepDistance() {
        return stepDistance;
    }
}
