/*
 * Stores three int values for one entry, day, depth and weekSleepMins, each behind a plain get/set
 * pair with no range checks.
 */
package com.braremex.bean;

import java.io.Serializable;

public class WeekSleepItem  implements Serializable{

    private static final long serialVersionUID = 7110114424462752698L;

    private int day;
    /**
     * All three fields default to 0, so an item that was never filled reads as zero rather than as
     * missing.
     */
    private int depth;
    private int weekSleepMins;

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeekSleepMins() {
        return weekSleepMins;
    }

    public void setWeekSleepMins(int weekSleepMins) {
        this.weekSleepMins = weekSleepMins;
    }
}
