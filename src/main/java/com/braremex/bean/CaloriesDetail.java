/*
 * One food entry: name, image name, calorie count, owner and creation time, with the time kept as
 * a string rather than a Date.
 */
package com.braremex.bean;

import java.io.Serializable;

/**
 * 饮食明细
 */
public class CaloriesDetail implements Serializable {

    private static final long serialVersionUID = 4263862597268821456L;

    private String userId;
    private String foodName;
    private String foodImg;// 图片名
    /**
     * Whole calories; unset reads 0.
     */
    private int calorie;
    /**
     * Kept as text, so ordering or date arithmetic needs parsing with the pattern noted.
     */
    private String createTime;// yyyy-MM-dd HH:mm:ss

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    public String getFoodImg() {
        return foodImg;
    }

    public void setFoodImg(String foodImg) {
        this.foodImg = foodImg;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
