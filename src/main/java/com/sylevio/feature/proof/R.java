package com.sylevio.feature.proof;

@SuppressWarnings("all")
public final class R {
  private R() {}
}
