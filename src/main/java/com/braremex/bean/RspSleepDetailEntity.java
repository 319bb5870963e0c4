/*
 * Response carrying a flat list of SleepItem entries, and it declares Serializable directly.
 * result stays null until set, so check it first.
 */
package com.braremex.bean;

import java.io.Serializable;
import java.util.List;

public class RspSleepDetailEntity extends BaseResponse implements Serializable {
    private static final long serialVersionUID = 2482286609520727776L;
    private List<SleepItem> result;

    public List<SleepItem> getResult() {
        return result;
    }

    public void setResult(List<SleepItem> result) {
        this.result = result;
    }
}
