/*
 * Stores a day together with its sport count and its consumed calories as ints, each behind a
 * plain get/set pair with no validation.
 */
package com.braremex.bean;

import java.io.Serializable;

public class WeekSportItem implements Serializable {

    private static final long serialVersionUID = 6149434702665335260L;
    private int day;
    private int weekSportCount;
    /**
     * weekConsumeCalories is an int, so it holds whole calorie values only, and every field reads
     * 0 until it is set.
     */
    private int weekConsumeCalories;

    public int getWeekConsumeCalories() {
        return weekConsumeCalories;
    }

    public void setWeekConsumeCalories(int weekConsumeCalories) {
        this.weekConsumeCalories = weekConsumeCalories;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeekSportCount() {
        return weekSportCount;
    }

    public void setWeekSportCount(int weekSportCount) {
        this.weekSportCount = weekSportCount;
    }
}
