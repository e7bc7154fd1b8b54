package com.sample.bramerel;

public final class R {

  private R() {}
}
