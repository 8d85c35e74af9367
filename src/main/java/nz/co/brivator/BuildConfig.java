package nz.co.brivator;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
