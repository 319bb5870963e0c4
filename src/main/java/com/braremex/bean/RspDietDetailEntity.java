/*
 * Response carrying a flat list of DietItem entries, and it declares Serializable directly. result
 * is null until set.
 */
package com.braremex.bean;

import java.io.Serializable;
import java.util.List;

public class RspDietDetailEntity extends BaseResponse implements Serializable  {

    private static final long serialVersionUID = 1L;
    private List<DietItem> result;

    public List<DietItem> getResult() {
		return result;
	}

	public void setResult(List<DietItem> result) {
		this.result = result;
	}
	
	
}
