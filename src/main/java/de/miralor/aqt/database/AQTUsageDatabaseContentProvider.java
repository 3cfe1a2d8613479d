/*
 * Exposes two tables of the usage database to other components. Every call resolves its URI
 * through getTable and then runs the matching SQLiteDatabase call on that table via
 * UsageDatabaseHelper. getTable accepts only URIs of the form AUTHORITY/<table>/aqt_usage whose
 * first segment equals APP_USAGE or PROMOTED_APPS. onCreate opens nothing; the database is fetched
 * from the helper on every call.
 */
package de.miralor.aqt.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import unnamed.UsageDatabaseHelper;

/**
 * Serves the usage database (UsageDatabaseHelper) under the URIs UsageUriBuilder builds:
 * content://AUTHORITY/&lt;table&gt;/aqt_usage, for the tables app_usage and promoted_apps.
 */
public class AQTUsageDatabaseContentProvider extends ContentProvider {
    public static final String AUTHORITY = "de.miralor.applikeat.aqt.database.AQTUsageDatabaseContentProvider";

    private static final int TABLE = 1;
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // '*' matches any single path segment, so the table name still has to be checked in
        // getTable.
        URI_MATCHER.addURI(AUTHORITY, "*/aqt_usage", TABLE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * @return the table the URI names
     * @throws IllegalArgumentException for any other URI
     */
    private static String getTable(Uri uri) {
        if (URI_MATCHER.match(uri) == TABLE) {
            String table = uri.getPathSegments().get(0);
            if (UsageDatabaseHelper.APP_USAGE.equals(table) || UsageDatabaseHelper.PROMOTED_APPS.equals(table)) {
                return table;
            }
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // groupBy and having are always passed as null.
        return UsageDatabaseHelper.getHelper(getContext()).getReadableDatabase()
                .query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + getTable(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long row = UsageDatabaseHelper.getHelper(getContext()).getWritableDatabase().insert(getTable(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, which becomes null here; row 7 gives the
        // request URI with "/7" appended.
        return row < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(row));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return UsageDatabaseHelper.getHelper(getContext()).getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return UsageDatabaseHelper.getHelper(getContext()).getWritableDatabase()
                .update(getTable(uri), values, selection, selectionArgs);
    }
}
