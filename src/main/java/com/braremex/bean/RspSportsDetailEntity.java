/*
 * Response carrying a flat list of SportItem entries, and it declares Serializable directly.
 * result stays null until set, so check it first.
 */
package com.braremex.bean;

import java.io.Serializable;
import java.util.List;

public class RspSportsDetailEntity extends BaseResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<SportItem> result;

    public List<SportItem> getResult() {
        return result;
    }

    public void setResult(List<SportItem> result) {
        this.result = result;
    }
}
