package com.sylevio.feature.driverhome;

@SuppressWarnings("all")
public final class R {
  private R() {}
}
