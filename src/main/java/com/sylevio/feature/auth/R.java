package com.sylevio.feature.auth;

@SuppressWarnings("all")
public final class R {
  private R() {}
  public static final class drawable {
    public static int ssil_logo_chofer = 2131165436;
    private drawable() {}
  }
}
