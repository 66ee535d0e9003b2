package com.dordevia.steampunkracing;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
