package com.vellevel.flappy2048;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
