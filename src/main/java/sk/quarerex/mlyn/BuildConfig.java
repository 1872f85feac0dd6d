package sk.quarerex.mlyn;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
