package jalvetix.de;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalvetix.app.time2win";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 32212;
  public static final String VERSION_NAME = "3.37.3";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
}
