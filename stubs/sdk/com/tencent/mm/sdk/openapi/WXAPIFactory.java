/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the WeChat SDK, which makes the
 * IWXAPI handle for an app id.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
		};
	}
}
