package com.ixsanix.flutter_zxing;

public final class R {

  private R() {}
}
