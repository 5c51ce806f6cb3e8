package com.sylevio.feature.route;

@SuppressWarnings("all")
public final class R {
  private R() {}
}
