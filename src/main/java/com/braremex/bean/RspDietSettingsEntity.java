/*
 * Response whose result is a list of DietSetting entries on top of BaseResponse; it is null until
 * set, so check it before iterating.
 */
package com.braremex.bean;

import java.util.List;

public class RspDietSettingsEntity extends BaseResponse {

    private static final long serialVersionUID = 9145191137109716569L;

    private List<DietSetting> result;

    public List<DietSetting> getResult() {
        return result;
    }

    public void setResult(List<DietSetting> result) {
        this.result = result;
    }

}
