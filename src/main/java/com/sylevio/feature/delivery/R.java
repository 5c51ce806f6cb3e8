package com.sylevio.feature.delivery;

@SuppressWarnings("all")
public final class R {
  private R() {}
}
