package jp.co.prinodor.gemtrader2;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "jp.co.prinodor.gemtrader2";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "offical";
    public static final int VERSION_CODE = 12;
    public static final String VERSION_NAME = "1.1.3";
}
