/*
 * Response whose result is a list of SleepItem lists, one inner list per group; the outer list or
 * any inner list may be null or empty.
 */
package com.braremex.bean;

import java.util.List;

public class RspSleepDetailSplitEntity extends BaseResponse {

    private static final long serialVersionUID = -8804807607663152277L;

    private List<List<SleepItem>> result;

    public List<List<SleepItem>> getResult() {
        return result;
    }

    public void setResult(List<List<SleepItem>> result) {
        this.result = result;
    }
}
