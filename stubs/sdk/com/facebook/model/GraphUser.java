/*
 * Stand-in for com.facebook.model.GraphUser of the Facebook Android SDK 3.x: a Facebook user as
 * returned by the Graph API. The app only declares a field of this type.
 */
package com.facebook.model;

public interface GraphUser {
}
