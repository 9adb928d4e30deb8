package com.bramerel.business;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
