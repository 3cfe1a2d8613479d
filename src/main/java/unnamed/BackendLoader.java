/*
 * Fetches data from backend endpoints through AndroidBackend.getData, using an AuthCallback
 * subclass for each request. Results are either stored right here (categories, configuration
 * entries, promotional video choice) or handed to an AsyncTask subclass on the shared thread pool
 * executor, which receives the optional Callback. Game and wallet loads share the static
 * isTaskRunning flags of GameSyncTask and WalletSyncTask: the flag is set before the request and
 * cleared on errors and on some bodiless answers, but not when a sync task is started. Most
 * failures are turned into a user-facing string: 502 Bad Gateway maps to the server-unavailable
 * text and anything else to the client-side text.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.j256.ormlite.misc.TransactionManager;

import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.databaseutils.GameCategoryEntity;
import de.miralor.applike.databaseutils.GameEntity;
import de.miralor.applike.databaseutils.WalletEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import de.miralor.applike.R;

/**
 * One instance is shared through getLoader(); the class keeps no per-request state besides the
 * static instance field.
 */
public class BackendLoader {
    /**
     * Completion listener for a load: finished() on success, or finishedWithError() with a message
     * taken from string resources (empty for a 403 in the configuration load).
     */
    public interface Callback {
        void finished();

        void finishedWithError(String error);
    }

    /**
     * Used only by the full game load, which calls finishedWithNoContent() after a 204 with no
     * body, once the uninstalled games have been removed.
     */
    public interface NoContentCallback extends Callback {
        void finishedWithNoContent();
    }

    /**
     * The callback of a game or wallet load: a needs-login result, or an answer without a body,
     * ends the load through its onError.
     */
    private abstract static class LoadCallback extends AuthCallback {
        // Set when a body arrives, so a bodiless answer can be told apart.
        boolean bodyReceived = false;

        @Override
        public void onNeedsLogin(String message) {
            // The request was not sent, so the load ends as a failed one.
            onError(new Exception("User needs to login"));
        }

        /**
         * Called from onSuccess(int), which runs before the overload with the body: once the
         * delivery is over, an answer that came without a body ends the load with an error.
         */
        void endIfNoBody() {
            // The Runnable runs later on the main thread, so if onError is reached from here it
            // runs on the main thread whatever thread called onSuccess(int); the body overload
            // must set bodyReceived before that message is handled.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!bodyReceived) {
                        onError(new Exception("The answer has no body"));
                    }
                }
            });
        }
    }

    /**
     * volatile lets the double-checked locking in getLoader() publish a fully constructed instance
     * to other threads.
     */
    private static volatile BackendLoader instance;

    /**
     * Finds the highest stored wallet itemid by ordering descending and taking the first row; for
     * stored items 5, 9 and 12 it returns 12. An empty table or an SQLException both give 0.
     */
    private static int getLastItemId(Context context) {
        try {
            WalletEntity walletEntity = DatabaseHelper.getHelper(context).getWalletDao().queryBuilder().orderBy("itemid", false).limit(1L).queryForFirst();
            return walletEntity != null ? walletEntity.getItemId() : 0;
        } catch (SQLException e) {
            return 0;
        }
    }

    /**
     * Double-checked locking: the unsynchronized check avoids the lock once the instance exists,
     * and the second check inside the lock stops two threads from both creating one.
     */
    public static BackendLoader getLoader() {
        if (instance == null) {
            synchronized (BackendLoader.class) {
                if (instance == null) {
                    instance = new BackendLoader();
                }
            }
        }

        return instance;
    }

    public void deleteImageFromFile(@NonNull String filename, Context context) {
        // Removes the file and its sized variants, as the game sync does for changed images.
        ImageFiles.deleteOnStorage(context, filename, true);
    }

    /**
     * No callback is taken; failures are only logged, and parsing and saving of the level list
     * happen in UserLevelSaveTask off the calling thread.
     */
    public void getAppUserLevels(final Context context) {
        AndroidBackend.getInstance(context).getData(context, "/api/mobile/config/user-level", new AuthCallback() {
            @Override
            public void onError(final Exception e) {
                AppLog.error("Could not load user level list from server: " + e.getMessage(), e, context);
            }

            @Override
            public void onSuccess(int code, JSONArray response) {
                AppLog.cinfo("Successfully loaded user level list from server", context);
                new UserLevelSaveTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);
            }
        });
    }

    /**
     * Each category from the response is upserted in its own transaction, then a second
     * transaction deletes every stored category that is not in the response. A JSONException
     * partway through the array leaves the earlier categories committed and skips the deletion
     * pass, because the exception leaves the try before it. Errors are only logged, as there is no
     * callback.
     */
    public void getCategories(final Context context) {
        AndroidBackend.getInstance(context).getData(context, "/api/mobile/partner/app-categories", new AuthCallback() {
            @Override
            public void onSuccess(int code, JSONArray response) {
                final List<GameCategoryEntity> categories = new ArrayList<>();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject object = response.getJSONObject(i);

                        final int categoryId = object.getInt("id");
                        String categoryName = object.getString("name");

                        GameCategoryEntity category = new GameCategoryEntity();
                        category.setIdBackend(categoryId);
                        category.setName(categoryName);
                        String image = object.getString("image");
                        // Keeps only the part after the last slash, so "a/b/cat.png" becomes
                        // "cat.png"; with no slash lastIndexOf gives -1 and the whole string is
                        // kept.
                        image = image.substring(image.lastIndexOf("/") + 1);
                        category.setImage(image);
                        categories.add(category);


                        final GameCategoryEntity finalCategory = category;
                        // old.equals(finalCategory) decides both whether an update is needed here
                        // and, through contains, whether a stored row survives the deletion pass
                        // below.
                        TransactionManager.callInTransaction(DatabaseHelper.getHelper(context).getConnectionSource(), new Callable<Void>() {
                            public Void call() throws SQLException {
                                GameCategoryEntity old = DatabaseHelper.getHelper(context).getCategoryDao().queryBuilder().where().eq("idBackend", categoryId).queryForFirst();
                                if (old == null) {
                                    old = finalCategory;
                                    finalCategory.setCreated(new Date());
                                    DatabaseHelper.getHelper(context).getCategoryDao().create(finalCategory);
                                    AppLog.verbose("GameCategoryEntity created: " + finalCategory);
                                } else if (!old.equals(finalCategory)) {
                                    finalCategory.setId(old.getId());
                                    finalCategory.setUpdated(new Date());
                                    DatabaseHelper.getHelper(context).getCategoryDao().update(finalCategory);
                                    AppLog.verbose("GameCategoryEntity category updated:" + finalCategory);
                                }

                                // A changed image name removes the file stored under the old name.
                                if (old.getImage() != null) {
                                    // For a newly created category old is finalCategory itself, so
                                    // the names match and no file is deleted.
                                    if (!old.getImage().equals(finalCategory.getImage())) {
                                        ImageFiles.deleteOnStorage(context, old.getImage(), true);
                                        AppLog.verbose("ImageEntity category updated: " + finalCategory.getImage());
                                    }
                                } else {
                                    AppLog.verbose("ImageEntity category created: " + finalCategory.getImage());
                                }

                                return null;
                            }
                        });
                    }

                    // Stored categories missing from this response are removed together with their
                    // image files; an empty response array removes every stored category.
                    TransactionManager.callInTransaction(DatabaseHelper.getHelper(context).getConnectionSource(), new Callable<Void>() {
                        public Void call() throws SQLException {
                            List<GameCategoryEntity> all = DatabaseHelper.getHelper(context).getCategoryDao().queryForAll();

                            for (GameCategoryEntity category : all) {
                                if (!categories.contains(category)) {
                                    if (category.getImage() != null) {
                                        ImageFiles.deleteOnStorage(context, category.getImage(), true);
                                    }
                                    DatabaseHelper.getHelper(context).getCategoryDao().delete(category);
                                }
                            }

                            return null;
                        }
                    });

                } catch (JSONException e) {
                    AppLog.error("Could not parse category JSONArray: " + response, e, context);
                } catch (SQLException e) {
                    AppLog.error("An error occurred in the database while getting the game categories: ", e, context);

                }
            }
        });
    }

    /**
     * Returns the version last saved by the full game load, or "no_version_available" if none was
     * saved.
     */
    public String getCurrentDataVersion(Context context) {
        return AppPreferences.getDataVersion(context, "no_version_available");
    }

    /**
     * Same load without anyone to notify.
     */
    public void getFriendsFromServer(final Context context) {
        getFriendsFromServer(context, null);
    }

    /**
     * Get the friends from the backend and hand them to a task that saves them into the database.
     *
     * @param cb - callback
     */
    public void getFriendsFromServer(final Context context, @Nullable final Callback cb) {
        AppLog.debug("Load friends from backend and save into database");
        AndroidBackend.getInstance(context).getData(context, "/api/mobile/user/affiliate", new AuthCallback() {
            @Override
            public void onError(final Exception e) {
                String errorMsg;
                // HTTP_BAD_GATEWAY (502) from the backend means the server was unavailable; every
                // other failure, including exceptions that are not BackendException, gets the
                // client-side message.
                if (e instanceof BackendException && ((BackendException) e).getBackendCode() == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    AppLog.error("Failed to get friends from backend because server was unavailable");
                    errorMsg = context.getString(R.string.fetch_error_server_unavailable);
                } else {
                    AppLog.error("Failed to get friends: " + e.getMessage(), e, context);
                    errorMsg = context.getString(R.string.fetch_error_client_side);
                }
                if (cb != null) {
                    cb.finishedWithError(errorMsg);
                }
            }

            @Override
            public void onSuccess(int code, JSONArray response) {
                AppLog.cinfo("Successfully loaded user friends list from server", context);
                // The callback is handed to FriendsSyncTask; nothing here calls it on success.
                new FriendsSyncTask(context, cb).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);
            }
        });
    }

    /**
     * Get the game data from the backend and hand it to a task that updates the database.
     * A response without content removes all games that are not installed.
     *
     * @param cb - callback
     */
    public void getGameDataFromServer(final Context context, @Nullable final NoContentCallback cb) {
        AppLog.debug("Load Game Data from Backend and save into Database");

        // While any game load runs, the caller is told finished() at once and does not wait for
        // the running load. Both getGameDataFromServer overloads share this flag, so a single-game
        // load also blocks a full one.
        if (GameSyncTask.isTaskRunning) {
            AppLog.cinfo("getGameDataFromServer() : already running", context);
            if (cb != null) {
                cb.finished();
            }
            return;
        }
        GameSyncTask.isTaskRunning = true;

        AndroidBackend.getInstance(context).getData(context, "/api/mobile/partner/apps", new LoadCallback() {
            @Override
            public void onError(Exception e) {
                // Cleared so a later load can start after this failure.
                GameSyncTask.isTaskRunning = false;

                String errorMsg;
                if (e instanceof BackendException && ((BackendException) e).getBackendCode() == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    AppLog.error("Failed to get games from backend because server was unavailable");
                    errorMsg = context.getString(R.string.fetch_error_server_unavailable);
                } else {
                    AppLog.error("Failed to get games: " + e.getMessage(), e, context);
                    errorMsg = context.getString(R.string.fetch_error_client_side);
                }

                if (cb != null) {
                    cb.finishedWithError(errorMsg);
                }
            }

            @Override
            public void onSuccess(int code) {
                // Only a 204 with no body means the server has no games. Other codes are handled
                // with their body below; once the delivery is over, one that came without a body
                // ends the load with an error.
                if (code != HttpURLConnection.HTTP_NO_CONTENT) {
                    endIfNoBody();
                    return;
                }
                try {
                    // An exception from any game stops the loop, but the finally block still
                    // clears the flag and reports no content, so games already handled stay
                    // deleted.
                    List<GameEntity> allGames = DatabaseHelper.getHelper(context).getGameDao().queryForAll();

                    for (GameEntity gameEntity : allGames) {
                        if (!gameEntity.isInstalled(context)) {  // Only delete those apps that are not installed
                            if (gameEntity.getBigImage() != null && !gameEntity.getBigImage().isEmpty()) {
                                deleteImageFromFile(gameEntity.getBigImage(), context);
                            }
                            if (gameEntity.getSmallImage() != null && !gameEntity.getSmallImage().isEmpty()) {
                                deleteImageFromFile(gameEntity.getSmallImage(), context);
                            }
                            // The game's XP table entry is removed before the game row itself.
                            DatabaseHelper.getHelper(context).getXpTableEntityDao().delete(gameEntity.getCurrentTableEntry());
                            DatabaseHelper.getHelper(context).getGameDao().delete(gameEntity);
                        }
                    }

                } catch (Exception e) {
                    AppLog.error("Error while trying to delete partner apps from db: " + e.getMessage(), e, context);
                } finally {
                    GameSyncTask.isTaskRunning = false;
                    if (cb != null) {
                        cb.finishedWithNoContent();
                    }
                }
            }

            @Override
            public void onSuccess(int code, JSONObject response) {
                // Set first on every path, including the 204 one, so the check posted by
                // endIfNoBody sees that a body came.
                bodyReceived = true;
                // For a 204, onSuccess(int) has already removed the games, cleared the flag and
                // called back, so this only logs.
                if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                    AppLog.error("Http code is 204 but request has body", context);
                    return;
                }

                AppLog.cinfo("Successfully loaded game data from server", context);

                try {
                    // The version is stored before "apps" is read, so a response without an apps
                    // array keeps the new version while the callback gets an error.
                    String version = response.getString("version");
                    AppPreferences.setDataVersion(context, version);

                    AppLog.verbose("Got answer: code = " + code + ", version = " + version);
                    JSONArray apps = response.getJSONArray("apps");
                    AppLog.debug("SortBackend: " + apps.toString());

                    // The flag stays set here; nothing in this method clears it after the task
                    // starts.
                    new GameSyncTask(context, cb).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apps);

                } catch (JSONException e) {
                    AppLog.error("An error occurred while parsing the returned JSONObject. The games cannot be updated: ", e, context);
                    GameSyncTask.isTaskRunning = false;
                    if (cb != null) {
                        cb.finishedWithError(context.getString(R.string.fetch_error_client_side));
                    }
                }
            }
        });
    }

    /**
     * Reloads one stored game by its app id and passes the result to GameSyncTask through the same
     * flag and callbacks as the full load.
     */
    public void getGameDataFromServer(final Context context, GameEntity gameEntity,  @Nullable final Callback cb) {
        // A game that is not stored has nothing to load; the callback still hears that the load ended.
        if (gameEntity == null) {
            if (cb != null) {
                cb.finished();
            }
            return;
        }
        AppLog.debug("Load data for " + gameEntity.getAppId() + " from backend");

        if (GameSyncTask.isTaskRunning) {
            AppLog.cinfo("getGameDataFromServer() : already running", context);
            if (cb != null) {
                cb.finished();
            }
            return;
        }

        GameSyncTask.isTaskRunning = true;

        AndroidBackend.getInstance(context).getData(context, "/api/mobile/partner/apps/" + gameEntity.getAppId(), new LoadCallback() {
            @Override
            public void onError(Exception e) {
                GameSyncTask.isTaskRunning = false;

                String errorMsg;
                if (e instanceof BackendException && ((BackendException) e).getBackendCode() == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    AppLog.error("Failed to get game from backend because server was unavailable");
                    errorMsg = context.getString(R.string.fetch_error_server_unavailable);
                } else {
                    AppLog.error("Failed to get game: " + e.getMessage(), e, context);
                    errorMsg = context.getString(R.string.fetch_error_client_side);
                }

                if (cb != null) {
                    cb.finishedWithError(errorMsg);
                }
            }

            @Override
            public void onSuccess(int code) {
                // A 204 means the stored data is current. The flag is cleared and the callback
                // gets finished. Other codes are handled with their body below; once the delivery
                // is over, one that came without a body ends the load with an error.
                if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                    AppLog.cinfo("getGameDataFromServer: Versions seem to be the same. statusCode = " + code, context);
                    GameSyncTask.isTaskRunning = false;
                    if (cb != null) {
                        cb.finished();
                    }
                } else {
                    endIfNoBody();
                }
            }

            @Override
            public void onSuccess(int code, JSONObject response) {
                bodyReceived = true;
                if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                    AppLog.cinfo("getGameDataFromServer: Versions seem to be the same. statusCode = " + code + ", JSONObject obj = " + response, context);
                    GameSyncTask.isTaskRunning = false;
                    if (cb != null) {
                        cb.finished();
                    }
                } else {
                    AppLog.cinfo("Successfully loaded game data from server for: " + response.optString("app_id"), context);
                    // Wrapping the single object in a one-element array lets GameSyncTask take it
                    // the same way as the full app list.
                    JSONArray jArray = new JSONArray();
                    jArray.put(response);
                    AppLog.debug("SortBackend: " + jArray.toString());

                    new GameSyncTask(context, cb).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jArray);
                }
            }
        });
    }

    /**
     * Failure handling matches the other loads; on success the product array and callback go to
     * CotocoProductsSyncTask.
     */
    public void getPayoutCotocoProducts(final Context context, @Nullable final Callback cb) {
        AppLog.debug("Getting the payout products cotoco");
        AndroidBackend.getInstance(context).getData(context, "/api/mobile/cotoco/products", new AuthCallback() {
            @Override
            public void onError(final Exception e) {
                String errorMsg;
                if (e instanceof BackendException && ((BackendException) e).getBackendCode() == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    AppLog.error("Failed to get payout products of type cotoco from backend because server was unavailable");
                    errorMsg = context.getString(R.string.fetch_error_server_unavailable);
                } else {
                    AppLog.error("An error occurred while getting payout products of type cotoco from backend: " + e.getMessage(), e, context);
                    errorMsg = context.getString(R.string.fetch_error_client_side);
                }
                if (cb != null) {
                    cb.finishedWithError(errorMsg);
                }
            }

            @Override
            public void onSuccess(int code, JSONArray response) {
                AppLog.cinfo("Successfully loaded payout products cotoco from server", context);
                new CotocoProductsSyncTask(context, cb).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);
            }
        });
    }

    public void getPayoutQpconProducts(final Context context, @Nullable final Callback cb) {
        AppLog.debug("Getting the payout products qpcon");
        AndroidBackend.getInstance(context).getData(context, "/api/mobile/qpcon/products", new AuthCallback() {
            @Override
            public void onError(final Exception e) {
                String errorMsg;
                if (e instanceof BackendException && ((BackendException) e).getBackendCode() == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    AppLog.error("Failed to get payout products from backend because server was unavailable");
                    errorMsg = context.getString(R.string.fetch_error_server_unavailable);
                } else {
                    AppLog.error("An error occurred while getting payout products from backend: " + e.getMessage(), e, context);
                    errorMsg = context.getString(R.string.fetch_error_client_side);
                }
                if (cb != null) {
                    cb.finishedWithError(errorMsg);
                }
            }

            @Override
            public void onSuccess(int code, JSONArray response) {
                AppLog.cinfo("Successfully loaded payout products qpcon from server", context);
                // The explicit array is what varargs would build from the single response.
                new PayoutProductSyncTask(context, cb).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JSONArray[]{response});
            }
        });
    }

    /**
     * The payout types come as one JSON object, not an array, and go to PayoutTypeSyncTask with
     * the callback.
     */
    public void getPayoutTypes(final Context context, @Nullable final Callback cb) {
        AppLog.debug("Getting the payout types");
        AndroidBackend.getInstance(context).getData(context, "/api/mobile/payout/types", new AuthCallback() {
            @Override
            public void onError(final Exception e) {
                String errorMsg;
                if (e instanceof BackendException && ((BackendException) e).getBackendCode() == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    AppLog.error("Failed to get payout types from backend because server was unavailable");
                    errorMsg = context.getString(R.string.fetch_error_server_unavailable);
                } else {
                    AppLog.error("An error occurred while getting payout types from backend: " + e.getMessage(), e, context);
                    errorMsg = context.getString(R.string.fetch_error_client_side);
                }
                if (cb != null) {
                    cb.finishedWithError(errorMsg);
                }
            }

            @Override
            public void onSuccess(int code, JSONObject response) {
                AppLog.cinfo("Successfully loaded payout types from server", context);
                new PayoutTypeSyncTask(context, cb).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JSONObject[]{response});
            }
        });
    }

    /**
     * Get the wallet data from the backend and hand it to a task that updates the database.
     *
     * @param fromLastItem only request items after the newest stored wallet item
     */
    public void getWalletDataFromServer(final Context context, boolean fromLastItem) {
        getWalletDataFromServer(context, fromLastItem, null);
    }

    /**
     * Get the wallet data from the backend and hand it to a task that updates the database.
     *
     * @param fromLastItem only request items after the newest stored wallet item
     * @param cb           - callback
     */
    public void getWalletDataFromServer(final Context context, boolean fromLastItem, @Nullable final Callback cb) {
        AppLog.debug("Get Wallet Data");

        // Same guard as the game loads but with WalletSyncTask's own flag, so a wallet load can
        // run alongside a game load.
        if (WalletSyncTask.isTaskRunning) {
            AppLog.cinfo("getWalletDataFromServer() : already running", context);
            if (cb != null) {
                cb.finished();
            }
            return;
        }

        // The flag is set before the request and cleared in onError or for an answer without a
        // body. Otherwise WalletSyncTask receives the response with the flag still set.
        WalletSyncTask.isTaskRunning = true;

        String url;

        if (fromLastItem) {
            // With a newest stored item of 12 this requests "?fromId=12"; an empty table or a
            // query error requests "?fromId=0".
            url = "/api/mobile/user/wallet?fromId=" + getLastItemId(context);
        } else {
            url = "/api/mobile/user/wallet";
        }


        AndroidBackend.getInstance(context).getData(context, url, new LoadCallback() {
            @Override
            public void onError(Exception e) {
                WalletSyncTask.isTaskRunning = false;

                String errorMsg;
                if (e instanceof BackendException && ((BackendException) e).getBackendCode() == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    AppLog.error("Failed to get wallet items from backend because server was unavailable");
                    errorMsg = context.getString(R.string.fetch_error_server_unavailable);
                } else {
                    AppLog.error("Failed to get wallet items: " + e.getMessage(), e, context);
                    errorMsg = context.getString(R.string.fetch_error_client_side);
                }

                if (cb != null) {
                    cb.finishedWithError(errorMsg);
                }
            }

            @Override
            public void onSuccess(int code) {
                // Once the delivery is over, an answer that came without a body ends the load with
                // an error.
                endIfNoBody();
            }

            @Override
            public void onSuccess(int code, JSONObject response) {
                bodyReceived = true;
                // Any status that comes with a body, whatever its code, is handed to
                // WalletSyncTask.
                new WalletSyncTask(context, cb).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JSONObject[]{response});
            }
        });
    }

    /**
     * Loads the backend configuration and stores each of its entries
     *
     * @param cb - callback
     */
    public void loadBackendConfigurations(final Context context, @Nullable final Callback cb) {
        AppLog.debug("Getting backend configurations");
        AndroidBackend.getInstance(context).getData(context, "/api/mobile/config", new AuthCallback() {
            @Override
            public void onError(final Exception e) {
                String errorMsg;
                if (e instanceof BackendException && ((BackendException) e).getBackendCode() == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    AppLog.error("Failed to get configuration from backend because server was unavailable");
                    errorMsg = context.getString(R.string.fetch_error_server_unavailable);
                } else if (e instanceof BackendException && ((BackendException) e).getBackendCode() == HttpURLConnection.HTTP_FORBIDDEN) { // 403 is not logged and gives an empty message
                    errorMsg = "";
                } else {
                    AppLog.error("An error occurred while getting the configurations from the backend: " + e.getMessage(), e, context);
                    errorMsg = context.getString(R.string.fetch_error_client_side);
                }

                if (cb != null) {
                    cb.finishedWithError(errorMsg);
                }
            }

            @Override
            public void onSuccess(int code, JSONObject response) {
                AppLog.cinfo("Successfully loaded backend configuration from server", context);
                // Each key becomes one configuration preference; numberItems is the total and
                // counter the number saved, so the log may read "Loaded 7 of 8".
                Iterator<String> keys = response.keys();
                int numberItems = response.length();
                int counter = 0;
                while (keys.hasNext()) {
                    String key = keys.next();

                    try {
                        // Android's JSONObject.getString coerces non-string values, so a value of
                        // 5 is stored as "5".
                        String value = response.getString(key);

                        AppPreferences.setConfiguration(context, key, value);
                        counter++;
                    } catch (JSONException e) {
                        AppLog.error("An error occurred while parsing a JSONObject: ", e, context);
                    }
                }

                // Called even when some entries failed, since a failed entry is only logged.
                if (cb != null) {
                    cb.finished();
                }

                AppLog.verbose("BackendConfiguration loading done. Loaded " + counter + " of " + numberItems + " items to database.");
            }
        });
    }

    /**
     * Get promotional video for user
     */
    public void loadPromotionalVideo(final Context context) {
        try {
            // The outer try only covers starting the request; failures inside the callbacks are
            // logged by them.
            AndroidBackend.getInstance(context).getData(context, "/api/mobile/media/video/fetch/" + VideoStorage.VideoFolder.PROMOTIONAL.id, new AuthCallback() {
                @Override
                public void onError(final int statusCode, final int backendCode, final Exception e) {
                    AppLog.error("Could not fetch promotional video", "StatusCode: " + backendCode, e, context);
                }

                @Override
                public void onSuccess(final int code, final JSONObject response) {
                    try {
                        if (response.has("video")) {
                            AppLog.debug("Successfully fetched new video");
                            String url = response.getString("video");
                            // The file name is the URL's last path segment, which is compared with
                            // the names already in the promotional folder.
                            String filename = url.substring(url.lastIndexOf("/") + 1);

                            File[] videos = VideoStorage.getVideos(context, VideoStorage.VideoFolder.PROMOTIONAL);

                            // A matching name returns without touching the folder; otherwise all
                            // existing promotional videos are removed first. A null listing skips
                            // both steps and goes straight to the download.
                            if (videos != null) {
                                for (File file : videos) {
                                    if (file.getName().equals(filename)) {
                                        AppLog.debug("Video already exists");
                                        return;
                                    }
                                }
                                AppLog.debug("Remove old video");
                                VideoStorage.deleteVideos(context, VideoStorage.VideoFolder.PROMOTIONAL);
                            }

                            AppLog.debug("Download new video now");
                            // The task gets the video URL and the promotional folder name as its
                            // two parameters.
                            new PromotionVideoDownloadTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url, VideoStorage.VideoFolder.PROMOTIONAL.folder});
                        } else {
                            // A response without "video" clears the folder, so the user keeps no
                            // promotional video.
                            AppLog.debug("No video for user. Delete all existing videos");
                            VideoStorage.deleteVideos(context, VideoStorage.VideoFolder.PROMOTIONAL);
                        }

                    } catch (Exception ex) {
                        AppLog.error("Could not get video url", ex, context);
                    }
                }
            });
        } catch (Exception e) {
            AppLog.error("Could not write promotional video to file", e, context);
        }
    }

    // Given an image in bytes, write it to its file unless that file already has content
    public void writeBitmapToFile(byte[] bytes, String imageFile, Context context, Point screenSize) {
        // The target file depends on both the image name and the screen size, so one image can
        // exist in several sized files.
        File file = ImageFiles.getFile(context, imageFile, screenSize);
        FileOutputStream fileOutputStream = null;
        // File.length() is 0 for a missing file as well as an empty one, so both are written,
        // while any file with content is left as it is.
        if (file.length() <= 0) {
            try {
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(bytes);
            } catch (FileNotFoundException e) {
                AppLog.error("Cannot find file " + ImageFiles.getFileName(imageFile, screenSize) + ": ", e, context);
            } catch (IOException e) {
                AppLog.error("Could not write image bytes to file: ", e, context);
            } catch (NullPointerException e) {
                AppLog.error("The filename is null", e, context);
            } finally {
                // The stream is closed whether or not the write succeeded; it stays null only if
                // opening the file failed.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                        AppLog.verbose("Image successfully downloaded and saved with the size " + screenSize.x + "x" + screenSize.y + " : " + imageFile);
                    } catch (IOException e) {
                        AppLog.error("Couldn't close FileOutputStream (" + fileOutputStream + ") :", e, context);
                    }
                }
            }

        } else {
            AppLog.debug("Image already exists");
        }
    }
}
