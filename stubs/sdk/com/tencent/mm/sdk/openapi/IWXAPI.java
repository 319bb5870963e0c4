/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPI of the WeChat SDK: the handle on the WeChat
 * app. The app only creates it, so no member is here.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
}
