package com.braremex.device;

/**
 * Util for calculating the amount of calories burned.
 * 
 */
public class Calories {

	/**
	 * 计算消耗卡路里
	 * 
	 * @param minutes 未使用
	 * @param weight 单位：Kg
	 * @param distance 单位：硬件截取的数据，前两位做小数
	 * @return
	 */
	public static float getSportCaloriesBorn(int minutes, float weight,
			float distance) {
		// Example: distance 1000, weight 60 gives 1.75 × 60 / 200 = 0.525.
		return 0.175F * distance / 100.0F * weight / 200.0F;
	}

}
