/*
 * Response whose result is a list of CaloriesDetail entries added to BaseResponse; result stays
 * null if never set, so check it before iterating.
 */
package com.braremex.bean;

import java.util.List;

public class RspCalorieDetailEntity extends BaseResponse {
    private static final long serialVersionUID = -7004616772489675597L;
    private List<CaloriesDetail> result;

    public List<CaloriesDetail> getResult() {
        return result;
    }

    public void setResult(List<CaloriesDetail> result) {
        this.result = result;
    }
}
