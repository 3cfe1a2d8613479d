/*
 * Stores a JSON list of games in the local database, handling each game in its own transaction so
 * one failing entry does not stop the others. For every element it parses a GameEntity, then
 * creates it or overwrites the stored row with the same appId while keeping fields the feed does
 * not carry, and syncs the game's level table by difference. Failures are gathered and logged
 * after the loop, each distinct message once. When the feed holds more than one game, stored games
 * then have usage tracking switched on or off by install source, and those whose app id was not
 * received are deleted with their images.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.j256.ormlite.misc.TransactionManager;

import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.databaseutils.GameEntity;
import de.miralor.applike.databaseutils.UnitsTableEntity;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public final class GameSyncTask extends AsyncTask<JSONArray, Void, Void> {
    private WeakReference<Context> contextRef;
    @Nullable
    private BackendLoader.Callback listener;

    /**
     * Static flag shared by all instances; this class only resets it, in both onPostExecute and
     * onCancelled, so it does not stay set after either ending.
     */
    public static boolean isTaskRunning = false;

    public GameSyncTask(Context context, @Nullable BackendLoader.Callback listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(JSONArray... jsonAppParams) {
        final Context context = contextRef.get();
        JSONArray jsonApps = jsonAppParams[0];
        // SQL and other exceptions are only collected during the loop and logged once at the end,
        // with duplicates by message dropped; JSON errors are logged immediately instead.
        List<SQLException> collectedSqlExceptions = new ArrayList<>();
        List<Exception> collectedExceptions = new ArrayList<>();

        List<String> receivedAppIds = new ArrayList<>();


        for (int i = 0; i < jsonApps.length(); i++) {

            // Declared outside the try so the JSON catch can name the game once app_id has been
            // read.
            String appIdCurrentIteration = null;

            try {
                final JSONObject jsonApp = jsonApps.getJSONObject(i);
                appIdCurrentIteration = jsonApp.getString("app_id");
                // remember which games were received, whether or not they are stored below
                receivedAppIds.add(appIdCurrentIteration);

                final GameEntity parsedEntry = new GameEntity();
                // The array index becomes the position, so the stored order follows the feed
                // order.
                parsedEntry.setPosition(i);

                parsedEntry.setAddDate(DateUtils.formatFromBackendDate((jsonApp.getString("created"))));
                parsedEntry.setListedAtDate(DateUtils.formatFromBackendDate(jsonApp.getString("listed_at")));
                parsedEntry.setAppId(jsonApp.getString("app_id"));
                parsedEntry.setName(jsonApp.getString("name"));
                parsedEntry.setDescriptionShort(jsonApp.getString("description_short"));
                parsedEntry.setDescriptionLong(jsonApp.getString("description_long"));
                // optInt yields 0 when category_id is missing, while the getDouble, getInt and
                // getBoolean calls on required keys throw JSONException and abort this game.
                parsedEntry.setCategoryIdBackend(jsonApp.optInt("category_id"));
                parsedEntry.setRating(jsonApp.getDouble("rating"));
                parsedEntry.setDownloads(jsonApp.getInt("downloads"));
                parsedEntry.setVideoUrl(jsonApp.optString("video"));
                parsedEntry.setIsActive(jsonApp.getBoolean("active"));
                parsedEntry.setBoosted(jsonApp.optBoolean("highlight", false));
                parsedEntry.setAutoclickEnabledApp(jsonApp.optBoolean("automatic_click", false));
                // optString returns an empty string for a missing key, so absent links are stored
                // as empty rather than null.
                parsedEntry.setDirectInstallLink(jsonApp.optString("direct_install_link"));
                parsedEntry.setAsyncInstallLink(jsonApp.optString("async_install_link"));
                parsedEntry.setIsNewApp(jsonApp.optBoolean("new"));
                parsedEntry.setBasedOnText(jsonApp.optString("based_on_text"));
                // campaign_id falls back to "NOT_SET" when absent.
                parsedEntry.setCampaignID(jsonApp.optString("campaign_id", "NOT_SET"));

                JSONObject gameStatus = jsonApp.getJSONObject("status");
                int level = gameStatus.getInt("level");
                parsedEntry.setCurrentLevel(level);
                int seconds = gameStatus.getInt("seconds");
                parsedEntry.setPlayedSeconds(seconds);


                JSONObject images = jsonApp.getJSONObject("images");
                JSONArray smallImages = images.getJSONArray("small");
                JSONArray bigImages = images.getJSONArray("big");
                // Only the first URL of each image array is used, reduced to its file name; an
                // empty array throws JSONException for this game.
                String smallImage = smallImages.getString(0);
                String bigImage = bigImages.getString(0);
                parsedEntry.setSmallImage(smallImage.substring(smallImage.lastIndexOf("/") + 1));
                parsedEntry.setBigImage(bigImage.substring(bigImage.lastIndexOf("/") + 1));

                // A missing or empty usage_last_at stores null instead of a parsed date;
                // usage_booking_last_at below follows the same rule.
                if (!jsonApp.optString("usage_last_at").isEmpty()) {
                    parsedEntry.setLastUsageDate(DateUtils.formatFromBackendDate(jsonApp.getString("usage_last_at")));
                } else {
                    parsedEntry.setLastUsageDate(null);
                }
                if (!jsonApp.optString("usage_booking_last_at").isEmpty()) {
                    parsedEntry.setLastUsageBookingAt(DateUtils.formatFromBackendDate(jsonApp.getString("usage_booking_last_at")));
                } else {
                    parsedEntry.setLastUsageBookingAt(null);
                }
                // usage_booking_factor defaults to 1 when absent.
                parsedEntry.setUnitsFactor(jsonApp.optInt("usage_booking_factor", 1));

                TransactionManager.callInTransaction(DatabaseHelper.getHelper(context).getConnectionSource(),
                        new Callable<Void>() {
                            @Override
                            public Void call() throws SQLException, JSONException {
                                // Update or create!

                                GameEntity existingGameEntity = DatabaseHelper.getHelper(context).getGameDao().queryBuilder().where().eq("appId", parsedEntry.getAppId())
                                        .queryForFirst();
                                // installed_at is read with getString, so a game without that key
                                // fails inside the transaction; a non-empty value marks the source
                                // as WE, an empty one leaves it null for the merge below.
                                if (!jsonApp.getString("installed_at").isEmpty()) {
                                    // When not empty, the app is installed with our method
                                    parsedEntry.setInstallSource(GameEntity.InstallSource.WE);
                                }

                                if (existingGameEntity == null) {
                                    // New app did not exist before
                                    existingGameEntity = parsedEntry;
                                    existingGameEntity.setCreated(new Date());
                                    existingGameEntity.setUpdated(new Date());
                                    DatabaseHelper.getHelper(context).getGameDao().create(existingGameEntity);
                                    AppLog.debug("GameEntity created: " + existingGameEntity.getAppId());
                                } else {
                                    // It already existed..

                                    if (!existingGameEntity.equals(parsedEntry)) {
                                        // The update writes parsedEntry over the stored row, so it
                                        // takes the stored id; equal entries get no write and keep
                                        // their stored update date.
                                        parsedEntry.setId(existingGameEntity.getId());

                                        // A null source here means installed_at was empty in the
                                        // feed.
                                        if (parsedEntry.getInstallSource() == null) {
                                            // keep the install source of the stored entry
                                            parsedEntry.setInstallSource(existingGameEntity.getInstallSource());
                                        }

                                        parsedEntry.setUpdated(new Date());
                                        parsedEntry.setCreated(existingGameEntity.getCreated());

                                        // Wallet entries and the prewe date are never read from
                                        // the feed, so they are copied from the stored row to
                                        // survive the overwrite.
                                        parsedEntry.setWalletEntries(existingGameEntity.getWalletEntriesRaw());
                                        parsedEntry.setPreweDate(existingGameEntity.getPreweDate());

                                        DatabaseHelper.getHelper(context).getGameDao().update(parsedEntry);

                                        // Image files are deleted only after the update has been
                                        // issued, and only when the new file name differs from the
                                        // stored one.
                                        String oldPicNameSmall = existingGameEntity.getSmallImage();
                                        if (!oldPicNameSmall.equals(parsedEntry.getSmallImage()))
                                            ImageFiles.deleteOnStorage(context, existingGameEntity.getSmallImage(), true);
                                        String oldPicNameBig = existingGameEntity.getBigImage();
                                        if (!oldPicNameBig.equals(parsedEntry.getBigImage()))
                                            ImageFiles.deleteOnStorage(context, existingGameEntity.getBigImage(), true);
                                        AppLog.debug("GameEntity updated: " + parsedEntry.getAppId());
                                    }
                                }

                                // XP Table at the end
                                {
                                    // The level table is optional: without usage_booking_data the
                                    // stored level rows are left as they are.
                                    JSONArray xpTable = jsonApp.optJSONArray("usage_booking_data");
                                    if (xpTable != null) {
                                        List<UnitsTableEntity> parsedXpTableLevels = new ArrayList<>();
                                        // last level, needed for calculating level_time
                                        int secondsOfPreviousLevels = 0;

                                        for (int xpTableRowIt = 0; xpTableRowIt < xpTable.length(); xpTableRowIt++) {
                                            JSONObject xpTableLevel = xpTable.getJSONObject(xpTableRowIt);

                                            UnitsTableEntity dbUnitsTable = new UnitsTableEntity();
                                            // level time, total and cumulated
                                            int totalLevelTime = xpTableLevel.getInt("seconds");
                                            dbUnitsTable.setLevelTimeCum(totalLevelTime);
                                            // The feed gives cumulative seconds per level;
                                            // subtracting the previous level's total yields each
                                            // level's own time. Example: 60, 150, 300 gives level
                                            // times 60, 90, 150, with the cumulative values stored
                                            // as given.
                                            int levelTime = totalLevelTime - secondsOfPreviousLevels;
                                            dbUnitsTable.setLevelTime(levelTime);
                                            dbUnitsTable.setLevel(xpTableLevel.getInt("level"));
                                            dbUnitsTable.setUnits(xpTableLevel.getInt("units"));
                                            // Rows link to existingGameEntity, which is the stored
                                            // row for a known game or parsedEntry itself after
                                            // create for a new one.
                                            dbUnitsTable.setGame(existingGameEntity);

                                            parsedXpTableLevels.add(dbUnitsTable);
                                            secondsOfPreviousLevels = totalLevelTime;
                                        }
                                        List<UnitsTableEntity> oldDbList = existingGameEntity.getXpTable();

                                        // Create newly added units
                                        List<UnitsTableEntity> unitsToCreate = new ArrayList<>(parsedXpTableLevels);
                                        List<UnitsTableEntity> unitsToDelete = new ArrayList<>(oldDbList);
                                        // Both lists come from equals: rows only in the feed are
                                        // created, rows only in the stored table are deleted,
                                        // matching rows stay. Example: stored levels 1 to 3, feed
                                        // 2 to 4, with rows 2 and 3 equal, gives deletion of 1 and
                                        // creation of 4.
                                        unitsToCreate.removeAll(oldDbList);
                                        unitsToDelete.removeAll(parsedXpTableLevels);

                                        // First delete old ones
                                        DatabaseHelper.getHelper(context).getXpTableEntityDao().delete(unitsToDelete);
                                        // Now add new ones
                                        for (UnitsTableEntity unitsEntity : unitsToCreate) {
                                            DatabaseHelper.getHelper(context).getXpTableEntityDao().create(unitsEntity);
                                            AppLog.verbose("Created UnitsTableEntity " + unitsEntity);
                                        }
                                    }
                                }
                                return null;
                            }
                        }
                );

            } catch (SQLException sqlExc) {
                // when something is not correct, just all errors together and print to the log (later)

                if (sqlExc.getMessage() != null) {
                    // Only exceptions with a message get here; one is kept when no earlier
                    // collected exception has the same text, so many games failing alike are
                    // logged once.
                    if (!hasSameMessage(collectedSqlExceptions, sqlExc)) {
                        collectedSqlExceptions.add(sqlExc);
                    }
                }
            } catch (JSONException exc) {
                // Before app_id is read the log entry carries no id; afterwards the failing game's
                // app id is appended.
                if (appIdCurrentIteration == null)
                    AppLog.error("An error occurred while reading a JSONObject and storing to database: ", exc, context);
                else
                    AppLog.error("An error occurred while reading a JSONObject and storing to database: " + appIdCurrentIteration, exc, context);
            } catch (Exception exc) {
                // Any other exception is deduplicated by message and collected the same way as SQL
                // errors.
                if (exc.getMessage() != null) {
                    if (!hasSameMessage(collectedExceptions, exc)) {
                        collectedExceptions.add(exc);
                    }
                }
            }
        }

        try {
            // only sync tracking and delete missing games when more than one game was received
            if (jsonApps.length() > 1) {
                // Read once and used by both passes, so games about to be deleted still go through
                // the tracking step first.
                List<GameEntity> storedApps = DatabaseHelper.getHelper(context).getGameDao().queryForAll();
                for (GameEntity game : storedApps) {
                    // when the app was installed through us, we add it to the tracking, else
                    // the usage tracking will get disabled
                    GameEntity.InstallSource installSource = game.getInstallSource();
                    // WE and PREWE sources are added to usage tracking; every other source, null
                    // included, is removed from it.
                    if (installSource != null && (game.getInstallSource().equals(GameEntity.InstallSource.WE) ||
                            game.getInstallSource().equals(GameEntity.InstallSource.PREWE))) {
                        UsageDatabaseHelper.getHelper(context).insertAppToTrack(context, game.getPromotedAppEntity());
                    } else {
                        UsageDatabaseHelper.getHelper(context).removeAppFromTracking(context, game.getPromotedAppEntity());
                    }
                }

                // check for each stored in db, if it is still contained in downloaded data
                for (GameEntity dbEntry : storedApps) {
                    // Matching uses the app id, so a listed game whose entry could not be read or
                    // saved in this run keeps its stored data.
                    if (!receivedAppIds.contains(dbEntry.getAppId())) {
                        AppLog.warn("Delete game from database: " + dbEntry.getName());

                        // Images are deleted before the row, and each one only when its name is
                        // set.
                        if (dbEntry.getBigImage() != null)
                            ImageFiles.deleteOnStorage(context, dbEntry.getBigImage());
                        if (dbEntry.getSmallImage() != null)
                            ImageFiles.deleteOnStorage(context, dbEntry.getSmallImage());
                        DatabaseHelper.getHelper(context).getGameDao().delete(dbEntry);
                    }
                }
            }
        } catch (SQLException sqlExc) {
            // A failure here stops the remaining tracking and deletion work but not the logging of
            // collected errors below.
            AppLog.error("SQLException while deleting games out of the database: " + sqlExc.getMessage(), context);
        } catch (Exception exc) {
            AppLog.error("Exception while deleting games out of the database: " + exc.getMessage(), context);
        }

        // Collected errors are logged only now, after the cleanup, each distinct message once.
        for (SQLException exc : collectedSqlExceptions) {
            AppLog.error("SQL: ", exc, context);
        }

        for (Exception exc : collectedExceptions) {
            AppLog.error("error in for loop, parsing json: ", exc, context);
        }

        AppLog.cinfo("Finished parsing game data", context);

        return null;
    }

    /**
     * Compares messages by text; a null message on either side never counts as a match. Example:
     * two games failing with the same constraint message make the second call return true, so that
     * exception is not collected again.
     */
    private static boolean hasSameMessage(List<? extends Exception> list, Exception exc) {
        for (Exception previousException : list) {
            if (previousException.getMessage() != null && exc.getMessage() != null) {
                if (previousException.getMessage().equals(exc.getMessage())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Reset before notifying the listener, so the listener already sees the flag cleared.
        isTaskRunning = false;
        if (listener != null)
            listener.finished();
    }

    @Override
    protected void onCancelled() {
        // A cancelled task skips onPostExecute, so the flag and the listener are handled here as
        // well.
        isTaskRunning = false;
        if (listener != null)
            listener.finished();
    }


}
