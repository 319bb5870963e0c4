/*
 * Response whose result is a list of DataStatistical entries on top of BaseResponse; it is null
 * until set, so check it before use.
 */
package com.braremex.bean;

import java.util.List;

public class RspDataStatistical extends BaseResponse {
    private static final long serialVersionUID = 8868052415262803950L;

    private List<DataStatistical> result;

    public List<DataStatistical> getResult() {
        return result;
    }

    public void setResult(List<DataStatistical> result) {
        this.result = result;
    }
}
