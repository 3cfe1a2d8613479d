package unnamed;

/**
 * Static values only; the flags are read from FeatureFlags once, when the class is initialized.
 */
public final class AppConstants {

    /** App version code **/
    public static final int APP_VERSION = 67;
    /** Develop mode flag **/
    public static final boolean DEVELOP_MODE = FeatureFlags.DEVELOP_MODE;
    /** Database name for the usage database **/
    public static final String DATABASE_USAGE_NAME = "applike_aqt_usage.db";
    /** Flag for service usage **/
    public static final boolean USE_SERVICE = FeatureFlags.USE_SERVICE;
    /** Flag for alarm manager usage **/
    public static final boolean USE_ALARM = FeatureFlags.USE_ALARM;
    /** Flag for job scheduler usage **/
    public static final boolean USE_JOB = FeatureFlags.USE_JOB;
    /** The interval to query the app stats in milliseconds **/
    public static final long APP_QUERY_INTERVAL = 10000;// milliseconds
    /** Whether the app stats query is repeating rather than chained **/
    public static final boolean APP_QUERY_REPEATING = true;
}
