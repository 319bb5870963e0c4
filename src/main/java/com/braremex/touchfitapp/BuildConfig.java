package com.braremex.touchfitapp;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
