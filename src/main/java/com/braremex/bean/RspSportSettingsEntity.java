/*
 * Response whose result is a list of SportSetting entries on top of BaseResponse; it is null until
 * set, so check it before iterating.
 */
package com.braremex.bean;

import java.util.List;

public class RspSportSettingsEntity extends BaseResponse {
    private static final long serialVersionUID = -2250669827549706929L;

    private List<SportSetting> result;

    public List<SportSetting> getResult() {
        return result;
    }

    public void setResult(List<SportSetting> result) {
        this.result = result;
    }

}
