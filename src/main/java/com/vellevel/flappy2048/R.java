package com.vellevel.flappy2048;

public final class R {
  public static final class attr {
  }
  public static final class drawable {
    public static final int crystal_icon=0x7f020000;
    public static final int facebook_icon=0x7f020001;
    public static final int icon=0x7f020002;
    public static final int overlay_arrow=0x7f020003;
    public static final int tablet_overlay=0x7f020004;
    public static final int twitter_icon=0x7f020005;
  }
  public static final class string {
    public static final int app_name=0x7f030001;
    public static final int libName=0x7f030000;
  }
}
