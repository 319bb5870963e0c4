/*
 * Stores a day value and a diet count as plain ints with get/set pairs and no checks. Both are 0
 * until set, so a zero count cannot be told apart from one never filled.
 */
package com.braremex.bean;

import java.io.Serializable;

/**饮食一周汇总
 *
 */
public class WeekDietItem implements Serializable {

    private static final long serialVersionUID = 5139500990206596128L;
    private int day; // 日期
    private int weekDietCount;// 一周的饮食数量

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeekDietCount() {
        return weekDietCount;
    }

    public void setWeekDietCount(int weekDietCount) {
        this.weekDietCount = weekDietCount;
    }

}
