package com.sylevio.feature.location;

@SuppressWarnings("all")
public final class R {
  private R() {}
}
