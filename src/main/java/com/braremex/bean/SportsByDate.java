/*
 * Holds one step-count reading with a start and end minute, and sorts readings by their end minute
 * so a list of them falls into time order.
 */
package com.braremex.bean;

import java.io.Serializable;

/**
 * 某天每小时的步数
 */
public class SportsByDate implements Serializable, Comparable<SportsByDate> {

    private static final long serialVersionUID = -3694891758723939577L;

    private int data;// 步数
    private int startMinute;
    private int endMinute;

    public int getData() {
        return data;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    /**
     * 按结束分钟排序
     */
    @Override
    public int compareTo(SportsByDate another) {
        // Ascending by end minute: an entry ending at 60 against one ending at 120 gives 60 - 120
        // = -60, so the earlier one sorts first.
        return endMinute - another.endMinute;
    }

}
