/*
 * Response that holds a list of BindedDevice entries in result, on top of BaseResponse; the list
 * is null until set.
 */
package com.braremex.bean;

import java.util.List;

public class RspBindedDevice extends  BaseResponse{


    private static final long serialVersionUID = 498800243494690818L;
    private List<BindedDevice> result;

    public List<BindedDevice> getResult() {
        return result;
    }

    public void setResult(List<BindedDevice> result) {
        this.result = result;
    }
}
