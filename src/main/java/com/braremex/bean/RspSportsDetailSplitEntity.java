/*
 * Response whose result is a list of SportItem lists, one inner list per group; the outer list or
 * any inner list may be null or empty.
 */
package com.braremex.bean;

import java.util.List;

public class RspSportsDetailSplitEntity extends BaseResponse {
    private static final long serialVersionUID = -8804807607663152277L;
    private List<List<SportItem>> result;

    public List<List<SportItem>> getResult() {
        return result;
    }

    public void setResult(List<List<SportItem>> result) {
        this.result = result;
    }
}
