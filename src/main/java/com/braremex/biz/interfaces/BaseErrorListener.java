/*
 * Declares a Volley error listener that restates its single onErrorResponse callback.
 */
package com.braremex.biz.interfaces;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract interface BaseErrorListener extends Response.ErrorListener {
	
	public abstract void onErrorResponse(VolleyError error);
}
