/*
 * Response whose result is a list of DietItem lists, one inner list per group; the outer list or
 * any inner list may be null or empty.
 */
package com.braremex.bean;

import java.util.List;

public class RspDietDetailSplitEntity extends BaseResponse {
    private static final long serialVersionUID = -8804807607663152277L;
    private List<List<DietItem>> result;

    public List<List<DietItem>> getResult() {
        return result;
    }

    public void setResult(List<List<DietItem>> result) {
        this.result = result;
    }
}
