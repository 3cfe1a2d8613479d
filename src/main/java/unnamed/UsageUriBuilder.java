package unnamed;

import android.net.Uri;

/**
 * Access to the usage database.
 */
public final class UsageUriBuilder {
    /**
     * The URI base table;: the default URI.
     */
    private static final Uri BASE_URI = Uri.parse("content://de.miralor.applikeat.aqt.database.AQTUsageDatabaseContentProvider");

    /**
     * Returns the content URI for the given table.
     *
     * @param table
     *         Table name to append
     * @return the URI
     */
    public static Uri getContentUri(final String table) {
        // The table name goes first and the fixed "aqt_usage" segment last. For example,
        // "app_usage" gives BASE_URI/app_usage/aqt_usage.
        return UsageUriBuilder.BASE_URI.buildUpon().appendPath(table).appendPath("aqt_usage").build();
    }

}
