package de.miralor.applike.utils.contentprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.util.Map;

import de.miralor.applike.R;

/**
 * Content provider that gives access to the "preferences" SharedPreferences
 * and provides an easy interface to edit and get values through it.
 * <p/>
 * The authority is read from the resources in 'SharedPreferencesProvider.init(context);'.
 */
public class SharedPreferencesProvider extends ContentProvider {

    /**
     * This stays null until init runs. buildUri and onCreate trigger init.
     */
    public static String SHARED_PREFERENCES_PROVIDER_AUTHORITY = null;
    private static UriMatcher uriMatcher = null;
    private static Uri authorityUri = null;

    /**
     * Builds the uri for a key and its type.
     *
     * @param context app-context.
     * @param key     key.
     * @param type    type - to avoid exceptions.
     * @return created Uri.
     */
    private static Uri buildUri(Context context, String key, String type) {
        // Initialising lazily lets callers skip an explicit init.
        if (authorityUri == null) {
            init(context);
        }

        Uri.Builder builder = authorityUri.buildUpon();
        builder.appendPath(key);
        builder.appendPath(type);

        return builder.build();
    }

    /**
     * Open Editor.
     *
     * @return Editor for Shared-Preferences.
     */
    public static Editor edit() {
        return new Editor();
    }

    /**
     * Get Boolean Value from SharedPreferences by Key.
     *
     * @param context       app-context.
     * @param key           key.
     * @param defaultReturn Boolean returned if nothing found.
     * @return Boolean Value from Key.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultReturn) {
        ContentResolver resolver = context.getContentResolver();
        Uri builtUri = buildUri(context, key, "boolean");
        Cursor c = resolver.query(builtUri, null, null, null, null);
        // A null cursor (provider unreachable) or an empty one (key absent) leaves defaultReturn
        // unchanged.
        if (c != null) {
            if (c.moveToFirst()) {
                // query stores booleans as 1/0, so any positive value means true.
                defaultReturn = (c.getInt(0) > 0);
            }
            c.close();
        }

        return defaultReturn;
    }

    /**
     * Get Float Value from SharedPreferences by Key.
     *
     * @param context       app-context.
     * @param key           key.
     * @param defaultReturn float returned if nothing found.
     * @return float Value from Key.
     */
    public static float getFloat(Context context, String key, float defaultReturn) {
        ContentResolver resolver = context.getContentResolver();
        Uri builtUri = buildUri(context, key, "float");
        Cursor c = resolver.query(builtUri, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                defaultReturn = c.getFloat(0);
            }
            c.close();
        }

        return defaultReturn;
    }

    /**
     * Get Int Value from SharedPreferences by Key.
     *
     * @param context       app-context.
     * @param key           key.
     * @param defaultReturn int returned if nothing found.
     * @return int Value from Key.
     */
    public static int getInt(Context context, String key, int defaultReturn) {
        ContentResolver resolver = context.getContentResolver();
        Uri builtUri = buildUri(context, key, "integer");
        Cursor c = resolver.query(builtUri, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                defaultReturn = c.getInt(0);
            }
            c.close();
        }

        return defaultReturn;
    }

    /**
     * Get long Value from SharedPreferences by Key.
     *
     * @param context       app-context.
     * @param key           key.
     * @param defaultReturn long returned if nothing found.
     * @return long Value from Key.
     */
    public static long getLong(Context context, String key, long defaultReturn) {
        ContentResolver resolver = context.getContentResolver();
        Uri builtUri = buildUri(context, key, "long");
        Cursor c = resolver.query(builtUri, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                defaultReturn = c.getLong(0);
            }
            c.close();
        }

        return defaultReturn;
    }

    /**
     * Get String Value from SharedPreferences by Key.
     *
     * @param context       app-context.
     * @param key           key.
     * @param defaultReturn String returned if nothing found.
     * @return String Value from Key.
     */
    public static String getString(Context context, String key, String defaultReturn) {
        ContentResolver resolver = context.getContentResolver();
        Uri builtUri = buildUri(context, key, "string");
        Cursor c = resolver.query(builtUri, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                defaultReturn = c.getString(0);
            }
            c.close();
        }

        return defaultReturn;
    }

    /**
     * Read the provider authority from the resources and create the uri to search.
     *
     * @param context app-context.
     */
    public static void init(Context context) {
        if (context == null) {
            throw new NullPointerException("Give Context to SharedPreferenceProvider is Null");
        } else {
            //Create SharedProvider Authority and init uriMatcher.
            SHARED_PREFERENCES_PROVIDER_AUTHORITY = context.getString(R.string.content_provider_package_name);
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            uriMatcher.addURI(SHARED_PREFERENCES_PROVIDER_AUTHORITY, "*/*", 65536);
            authorityUri = Uri.parse("content://" + SHARED_PREFERENCES_PROVIDER_AUTHORITY);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletion goes through insert with a null value, so this does nothing.
        return 0;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // Every URI reports the same single-item MIME type.
        return "vnd.android.cursor.item/vnd." + SHARED_PREFERENCES_PROVIDER_AUTHORITY + ".item";
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriMatcherIndex = uriMatcher.match(uri);
        if (uriMatcherIndex == 65536) {
            // The file name "preferences" must match the one used in query.
            SharedPreferences prefs = getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = prefs.edit();
            // Loop through all values and save them
            for (Map.Entry<String, Object> entrySet : values.valueSet()) {
                Object valueObject = entrySet.getValue();
                String key = entrySet.getKey();

                // A null value, as set by Editor.remove, deletes the key.
                if (valueObject == null) {
                    editor.remove(key);
                } else if (valueObject instanceof String) {
                    String value = (String) valueObject;
                    editor.putString(key, value);
                } else if (valueObject instanceof Boolean) {
                    Boolean value = (Boolean) valueObject;
                    editor.putBoolean(key, value);
                } else if (valueObject instanceof Long) {
                    Long value = (Long) valueObject;
                    editor.putLong(key, value);
                } else if (valueObject instanceof Integer) {
                    Integer value = (Integer) valueObject;
                    editor.putInt(key, value);
                } else if (valueObject instanceof Float) {
                    Float value = (Float) valueObject;
                    editor.putFloat(key, value);
                } else {
                    // Throwing here skips editor.apply(), so none of the batch is written,
                    // including entries that came before the bad one.
                    throw new IllegalArgumentException("Unsupported type " + uri);
                }
            }
            // apply() writes to disk asynchronously, so insert returns before the data is
            // persisted.
            editor.apply();
        } else {
            throw new IllegalArgumentException("Unsupported uri " + uri);
        }
        // No row URI is produced, so callers always get null.
        return null;
    }

    @Override
    public boolean onCreate() {
        // Fills the statics when the provider is created before any caller has run init.
        if (SHARED_PREFERENCES_PROVIDER_AUTHORITY == null || uriMatcher == null || authorityUri == null) {
            init(getContext());
        }
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int uriMatcherIndex = uriMatcher.match(uri);
        if (uriMatcherIndex == 65536) {
            String key = uri.getPathSegments().get(0);
            String type = uri.getPathSegments().get(1);
            Object result = null;
            // The single column is named after the key, and the getters read it by index 0.
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{key});
            SharedPreferences prefs = getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            // An absent key yields an empty cursor, so the static getters fall back to
            // defaultReturn.
            if (prefs.contains(key)) {
                MatrixCursor.RowBuilder builder = matrixCursor.newRow();
                if (type != null) {
                    switch (type) {
                        case "string":
                            // If the key holds a different type than the requested one, the
                            // SharedPreferences getter throws ClassCastException.
                            result = prefs.getString(key, null);
                            break;
                        case "boolean":
                            // Booleans go into the cursor as 1/0 so that getBoolean can read them
                            // with getInt.
                            result = prefs.getBoolean(key, false) ? 1 : 0;
                            break;
                        case "long":
                            result = prefs.getLong(key, 0);
                            break;
                        case "integer":
                            result = prefs.getInt(key, 0);
                            break;
                        case "float":
                            result = prefs.getFloat(key, 0);
                            break;
                        default:
                            // A type segment other than the five supported names is rejected.
                            throw new IllegalArgumentException("Unsupported type " + uri);
                    }
                }
                builder.add(result);
            }

            return matrixCursor;
        } else {
            throw new IllegalArgumentException("Unsupported uri " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Writes go through insert, so this does nothing.
        return 0;
    }

    /**
     * Easy Editor for Shared-Preferences.
     */
    public static final class Editor {
        /**
         * The values are not cleared by apply, so applying again resends every entry collected so
         * far.
         */
        private ContentValues values = null;

        public Editor() {
            values = new ContentValues();
        }

        /**
         * Saves the collected values through the content provider.
         *
         * @param context app-context.
         */
        public final void apply(Context context) {
            ContentResolver resolver = context.getContentResolver();
            Uri builtUri = buildUri(context, "key", "type");
            resolver.insert(builtUri, values);
        }

        /**
         * Saves the collected values through the content provider, same as apply.
         *
         * @param context app-context.
         */
        public final void commit(Context context) {
            // insert is already the write path, so commit adds nothing beyond apply.
            apply(context);
        }

        /**
         * Set Boolean Value for Key.
         *
         * @param key   key.
         * @param value Boolean Value.
         * @return this Editor.
         */
        public final Editor putBoolean(String key, boolean value) {
            this.values.put(key, value);
            return this;
        }

        /**
         * Set Float Value for Key.
         *
         * @param key   key.
         * @param value float Value.
         * @return this Editor.
         */
        public final Editor putFloat(String key, float value) {
            this.values.put(key, value);
            return this;
        }

        /**
         * Set Int Value for Key.
         *
         * @param key   key.
         * @param value int Value.
         * @return this Editor.
         */
        public final Editor putInt(String key, int value) {
            this.values.put(key, value);
            return this;
        }

        /**
         * Set Long Value for Key.
         *
         * @param key   key.
         * @param value long Value.
         * @return this Editor.
         */
        public final Editor putLong(String key, long value) {
            this.values.put(key, value);
            return this;
        }

        /**
         * Set String Value for Key.
         *
         * @param key   key.
         * @param value String Value.
         * @return this Editor.
         */
        public final Editor putString(String key, String value) {
            this.values.put(key, value);
            return this;
        }

        /**
         * Removes current Value for Key.
         *
         * @param key key.
         * @return this Editor.
         */
        public final Editor remove(String key) {
            // A null entry tells insert to remove the key.
            this.values.putNull(key);
            return this;
        }
    }
}
