/*
 * Turns the backend's wallet entries into stored wallet entities on a background thread and
 * reports completion or a disk-space error to the listener on the main thread. Each entry's "type"
 * string chooses a numeric wallet type and which extra data is read: a linked game, payout type
 * and option, an affiliate user, an app name or a level. Each entry is then upserted by its
 * backend item id. Most errors skip only the current entry, while a full database stops the sync
 * and sets an error message. The static running flag is cleared when the task ends or is
 * cancelled.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteFullException;
import android.os.AsyncTask;

import com.j256.ormlite.dao.Dao;

import de.miralor.applike.databaseutils.AppUser;
import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.databaseutils.GameEntity;
import de.miralor.applike.databaseutils.PayoutOptionEntity;
import de.miralor.applike.databaseutils.PayoutTypeEntity;
import de.miralor.applike.databaseutils.WalletEntity;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import de.miralor.applike.R;

public final class WalletSyncTask extends AsyncTask {

    /**
     * Shared by all instances; both onCancelled and onPostExecute set it back to false.
     */
    public static boolean isTaskRunning = false;

    /**
     * A weak reference, so the task does not keep the context alive.
     */
    private final WeakReference<Context> contextRef;
    private BackendLoader.Callback listener;
    /**
     * Set in the background when the sync ends with an error; onPostExecute passes it to the
     * listener on the main thread.
     */
    private String errorMsg;

    public WalletSyncTask(Context context, BackendLoader.Callback listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The cast requires the caller to pass a JSONObject[]; only the first object is read.
        return syncWalletEntries((JSONObject[]) params);
    }

    @Override
    protected final void onCancelled() {
        // Called instead of onPostExecute after cancellation; the listener gets finished() even if
        // errorMsg was set.
        isTaskRunning = false;
        if (listener != null) {
            listener.finished();
        }
    }

    @Override
    protected final void onPostExecute(Object o) {
        try {
            // The flag is cleared before the listener runs, so a sync started from the callback
            // sees it as not running.
            isTaskRunning = false;
            if (listener != null) {
                if (errorMsg != null) {
                    listener.finishedWithError(errorMsg);
                } else {
                    listener.finished();
                }
            }

        } catch (Exception e) {
            AppLog.error("Could not update wallet entries or wallet fragment cards", e, contextRef.get());
        }
    }

    /**
     * Returns the label of the installed app, or the device name title if the app is not installed
     * or its label cannot be read.
     *
     * @param context   : The context
     * @param packageId : The package name of the app
     * @return The app name
     */
    private static String getAppName(Context context, String packageId) {
        String appName;
        if (PackageUtils.isAppInstalled(packageId, context)) {
            PackageManager packageManager = context.getPackageManager();
            try {
                // loadLabel returns a CharSequence, and String.valueOf turns it into the stored
                // name.
                appName = String.valueOf(packageManager.getApplicationInfo(packageId, 0).loadLabel(packageManager));
            } catch (PackageManager.NameNotFoundException e) {
                AppLog.error("Could not get name for package " + packageId + ": ", e, context);
                appName = context.getString(R.string.title_device_name);
            }
        } else {
            appName = context.getString(R.string.title_device_name);
        }
        return appName;
    }

    /**
     * Always returns null; failures surface only through errorMsg and the log.
     */
    private Void syncWalletEntries(JSONObject... params) {
        try {
            AppLog.cinfo("Successfully loaded wallet data from server", contextRef.get());
            Context context = contextRef.get();

            JSONObject entity = new JSONObject();
            JSONArray entries = null;

            // A failure to get the DAO is only logged, and the loop below still runs.
            Dao<WalletEntity, Integer> walletDao = null;
            try {
                walletDao = DatabaseHelper.getHelper(context).getWalletDao();
            } catch (SQLException e) {
                AppLog.error("An error occurred while getting the wallet DAO: ", e, context);
            }

            try {
                entity = params[0];
                entries = entity.getJSONArray("entries");
            } catch (JSONException e) {
                AppLog.error("An error occurred while parsing a JSONObject: ", e, context);
            }

            // Without an "entries" array nothing is written, and onPostExecute reports finished.
            if (entries == null) {
                // Logs the whole payload object; entity is still an empty object if reading
                // params[0] failed.
                AppLog.error("An error occurred while parsing a WalletEntity JSONObject: " + entity, context);
                return null;
            }

            // A set, so an app id missing from the game table is logged once after the loop
            // however many entries name it.
            HashSet<String> appIdsInUsageBooking = new HashSet<>();

            for (int i = 0; i < entries.length(); i++) {
                try {
                    JSONObject entryObj = entries.getJSONObject(i);
                    WalletEntity fEntity = new WalletEntity();

                    // optString with a null default leaves the comment null when the key is
                    // absent; several cases below replace it with a localized text.
                    fEntity.setWalletComment(entryObj.optString("comment", null));
                    fEntity.setCreated(DateUtils.formatFromBackendDate(entryObj.getString("created")));
                    fEntity.setItemId(entryObj.getInt("id"));
                    fEntity.setItemAmount(entryObj.getDouble("units"));

                    // The type string maps to a numeric code: usage-booking 1, deposit-manual 2,
                    // payout 3, reward-create 7, reward-usage-add 8, reward-usage-other 9,
                    // reward-affiliate 10, reward-user-level 11. An unknown string falls to
                    // default and leaves the code unset.
                    switch (entryObj.getString("type")) {
                        case "usage-booking":
                            fEntity.setWalletType(1);
                            // Add: Context {level, app_id}
                            JSONObject usageContext = entryObj.getJSONObject("context");
                            fEntity.setLevel(usageContext.getInt("level"));
                            String appId = usageContext.getString("app_id");

                            try {
                                GameEntity gameEntity = DatabaseHelper.getHelper(context).getGameDao()
                                        .queryBuilder()
                                        .where().eq("appId", appId)
                                        .queryForFirst();
                                if (gameEntity != null) {
                                    fEntity.setGameEntity(gameEntity);
                                } else {
                                    // No local game for this app yet: the entry is still stored
                                    // without a game and the id is logged after the loop.
                                    appIdsInUsageBooking.add(appId);
                                }
                            } catch (SQLException e) {
                                AppLog.error("Could not load game for " + appId + " from database: ", e, context);
                            }

                            // A database error while looking up the game is caught here, so the
                            // entry is still stored, only without a game.
                            break;
                        case "deposit-manual":
                            fEntity.setWalletType(2);
                            break;
                        case "reward-create":
                            fEntity.setWalletType(7);
                            // The localized text replaces any comment read from the entry.
                            fEntity.setWalletComment(context.getString(R.string.wallet_comment_reward_create));
                            break;
                        case "payout":

                            fEntity.setWalletType(3);
                            // The payout, its type and its option objects are all required; a
                            // missing one throws JSONException and skips this entry.
                            JSONObject payoutObj = entryObj.getJSONObject("payout");
                            JSONObject typeObj = payoutObj.getJSONObject("type");
                            JSONObject optionObj = payoutObj.getJSONObject("option");

                            String gameName = typeObj.getString("name");
                            int typeId = typeObj.getInt("id");
                            int optionId = optionObj.getInt("id");

                            String status = payoutObj.getString("status");
                            fEntity.setPayoutId(payoutObj.getInt("id"));
                            fEntity.setStatus(status);
                            fEntity.setGameName(gameName);

                            // Look up the PayoutTypeEntity
                            PayoutTypeEntity payoutTypeEntity = DatabaseHelper.getHelper(context)
                                    .getPayoutTypeDao()
                                    .queryBuilder()
                                    .where().eq("idType", typeId)
                                    .queryForFirst();

                            // queryForFirst returns null when no local type has this backend id,
                            // so the entry may be stored without a payout type.
                            fEntity.setPayoutTypeEntity(payoutTypeEntity);

                            // Look up the PayoutOptionEntity
                            PayoutOptionEntity payoutOptionEntity = DatabaseHelper.getHelper(context)
                                    .getPayoutOptionDao().queryBuilder()
                                    .where().eq("idOption", optionId)
                                    .queryForFirst();

                            // Same rule for the option: null when it is not stored locally.
                            fEntity.setPayoutOptionEntity(payoutOptionEntity);

                            break;
                        case "reward-affiliate":
                            fEntity.setWalletType(10);

                            JSONObject infoObj = entryObj.getJSONObject("context");
                            String nick = infoObj.getString("user_nickname");
                            String userId = infoObj.getString("user_id");
                            AppUser currentUser;
                            AppUser inputUser = new AppUser();
                            inputUser.setNickname(nick);
                            inputUser.setUserId(userId);
                            // The picture is reduced to the file name after the last slash, e.g.
                            // "users/u7.jpg" gives "u7.jpg".
                            String imgName = infoObj.getString("user_image")
                                    .substring(infoObj.getString("user_image").lastIndexOf("/") + 1);
                            inputUser.setProfilePicture(imgName);

                            // Check if AppUser is in local DB
                            currentUser = DatabaseHelper.getHelper(context)
                                    .getAppUserDao()
                                    .queryBuilder()
                                    .where().eq("userId", inputUser.getUserId())
                                    .queryForFirst();

                            // Unknown user: the parsed user is inserted and becomes currentUser,
                            // so its picture matches below and no file is deleted.
                            if (currentUser == null) {
                                // user is not yet in database
                                AppLog.debug("AppUser does not exist, so insert user with user_id: " + inputUser.getUserId());
                                currentUser = inputUser;
                                currentUser.setCreated(new Date());
                                currentUser.setUpdated(new Date());
                                DatabaseHelper.getHelper(context)
                                        .getAppUserDao()
                                        .create(currentUser);
                            } else {
                                // user exists, check if some information differs
                                if (!currentUser.getNickname().equals(inputUser.getNickname())
                                        || !inputUser.getProfilePicture().equals(currentUser.getProfilePicture())) {
                                    // The nickname or picture changed: the stored row is
                                    // overwritten with the parsed values.
                                    AppLog.debug("Update AppUser with user_id: " + inputUser.getUserId());
                                    // The id, created date, units and level are copied so update()
                                    // overwrites the stored row and keeps what the entry does not
                                    // carry.
                                    inputUser.setId(currentUser.getId());
                                    inputUser.setCreated(currentUser.getCreated());
                                    inputUser.setUnits(currentUser.getTotalUnits());
                                    inputUser.setLevel(currentUser.getLevel());
                                    inputUser.setUpdated(new Date());
                                    DatabaseHelper.getHelper(context)
                                            .getAppUserDao()
                                            .update(inputUser);
                                } else {
                                    // When nickname and picture are unchanged, the stored user
                                    // object is reused.
                                    inputUser = currentUser;
                                }
                            }
                            // currentUser still holds the stored picture name, or is inputUser
                            // itself for a new user.
                            String oldImgName = currentUser.getProfilePicture();
                            // For an existing user whose picture changed, e.g. stored "u6.jpg" and
                            // new "u7.jpg", the old file u6.jpg is removed from storage.
                            if (!inputUser.getProfilePicture().equals(oldImgName)) {
                                ImageFiles.deleteOnStorage(context, oldImgName);
                            }
                            // Add the AppUser information to WalletEntity
                            fEntity.setAffiliateUser(inputUser);

                            // A null or empty nickname selects the hidden-user comment instead of
                            // the one naming the user.
                            if (inputUser.getNickname() == null || inputUser.getNickname().isEmpty()) {
                                fEntity.setWalletComment(context.getString(R.string.wallet_comment_reward_affiliate_hidden));
                            } else {
                                fEntity.setWalletComment(context.getString(R.string.wallet_comment_reward_affiliate, inputUser.getNickname()));
                            }

                            break;
                        case "reward-usage-add":
                            fEntity.setWalletType(8);
                            fEntity.setWalletComment(context.getString(R.string.wallet_comment_reward_usage_add));

                            break;
                        case "reward-usage-other":
                            fEntity.setWalletType(9);

                            // extract app_id from the context object
                            String packageId = entryObj.getJSONObject("context").getString("app_id");
                            // The context object and its app_id are required for this type.
                            fEntity.setAppId(packageId);

                            // Falls back to the device name title when the package is not
                            // installed.
                            fEntity.setGameName(getAppName(context, packageId));
                            break;
                        case "reward-user-level":
                            fEntity.setWalletType(11);
                            fEntity.setWalletComment(context.getString(R.string.wallet_comment_level));
                            // Level rewards read the level from the context object; the comment is
                            // always the fixed localized text.
                            fEntity.setLevel(entryObj.getJSONObject("context").getInt("level"));
                            break;
                        default:
                            break;
                    }

                    // Entries are matched by backend item id, so a repeated sync updates rows
                    // instead of duplicating them.
                    WalletEntity existingWallet = walletDao.queryBuilder()
                            .where().eq("itemid", fEntity.getItemId())
                            .queryForFirst();

                    if (existingWallet == null) {
                        // insert
                        AppLog.debug("Wallet Entity does not exist, so insert " + fEntity.getItemId());
                        walletDao.create(fEntity);
                        // The start bonus dialog is flagged only when a reward-create entry is first
                        // inserted, never on update.
                        if (fEntity.getWalletType() == 7) {
                            AppPreferences.setShowStartBonusDialog(context, true);
                        }
                    } else {
                        // Rewritten only when equals reports a difference, and the local id is
                        // copied so update() targets the stored row.
                        if (!existingWallet.equals(fEntity)) {
                            AppLog.debug("Update WalletEntity " + fEntity.getItemId());
                            fEntity.setId(existingWallet.getId());
                            walletDao.update(fEntity);
                        }
                    }
                } catch (SQLiteFullException e) {
                    // A full database ends the sync, and onPostExecute passes the disk space message
                    // to the listener. Other errors skip only the current entry.
                    AppLog.error("Database or disk is full while loading the wallet data from backend", e, context);
                    // Returning here skips the remaining entries and the missing-game log. This
                    // catch must stay before the Throwable catch, which would otherwise take it.
                    errorMsg = context.getString(R.string.text_toast_error_disk_space);
                    return null;
                } catch (JSONException e) {
                    // Logs the whole payload, not just the failing entry, and moves on to the next
                    // entry.
                    AppLog.error("An error occurred while parsing a JSONObject: " + entity, e, context);
                } catch (SQLException e) {
                    AppLog.error("An error occurred while interacting with the database: ", e, context);
                } catch (Throwable e) {
                    AppLog.error("An error occurred while parsing the wallet entity: ", e, context);
                }
            }
            // Logged only after all entries are handled, once for each distinct app id.
            for (String appId : appIdsInUsageBooking) {
                AppLog.error("User has usage-booking for " + appId + " but game does not exists in database.");
            }
            AppLog.cinfo("Finished parsing wallet data", context);
        } catch (Exception e) {
            // Catches anything outside the per-entry handling; the task still ends with finished()
            // unless errorMsg was set.
            AppLog.error("Could not load wallet entries in background", e, contextRef.get());
        }
        return null;
    }

}
