package com.nortatec.screenlock.HotAirBalloonHD;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
