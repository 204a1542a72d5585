package com.vellevel.chartboost;

public final class R {
  public static final class string {
    public static final int libName = 0x7f030000;
  }
}
