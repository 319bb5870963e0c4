/*
 * Response whose result is a list of SleepSetting entries on top of BaseResponse; it is null until
 * set, so check it before iterating.
 */
package com.braremex.bean;

import java.util.List;

public class RspSleepSettingsEntity extends BaseResponse {
    private static final long serialVersionUID = 2131269021672997600L;
    private List<SleepSetting> result;

    public List<SleepSetting> getResult() {
        return result;
    }

    public void setResult(List<SleepSetting> result) {
        this.result = result;
    }

}
