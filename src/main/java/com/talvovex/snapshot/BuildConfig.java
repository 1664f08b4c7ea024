package com.talvovex.snapshot;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("true");
}
