/*
 * Replaces the stored friends list with the one in a JSON array, all within a single database
 * transaction. Each JSON user is parsed by parseUser, then created, updated or matched against the
 * stored row with the same userId. Afterwards every stored user not found among the parsed ones is
 * deleted with its profile picture, except the local user. Any failure inside the transaction
 * rolls back the whole sync and is logged, and the optional listener is notified in onPostExecute
 * either way.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.j256.ormlite.misc.TransactionManager;

import de.miralor.applike.databaseutils.AppUser;
import de.miralor.applike.databaseutils.DatabaseHelper;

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
public final class FriendsSyncTask extends AsyncTask<JSONArray, Void, Void> {
    private WeakReference<Context> contextRef;
    @Nullable
    private BackendLoader.Callback listener;


    public FriendsSyncTask(Context context, @Nullable BackendLoader.Callback listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    /**
     * Reads id, nickname, units and image, throwing JSONException on any missing key; the image
     * keeps only the part after the last slash, e.g. "users/u7.jpg" gives "u7.jpg".
     */
    protected static AppUser parseUser(JSONObject jsonUser) throws JSONException {
        AppUser user = new AppUser();
        user.setUserId(jsonUser.getString("id"));
        user.setNickname(jsonUser.getString("nickname"));
        user.setUnits(jsonUser.getInt("units"));
        user.setProfilePicture(jsonUser.getString("image").substring(jsonUser.getString("image").lastIndexOf("/") + 1));
        return user;
    }

    @Override
    protected Void doInBackground(JSONArray... jsonUsers) {
        try {
            final Context context = this.contextRef.get();
            final JSONArray friends = jsonUsers[0];
            // callInTransaction reports failures of the callable, JSON errors included, as
            // SQLException and rolls back, so one bad entry leaves the stored list unchanged.
            TransactionManager.callInTransaction(DatabaseHelper.getHelper(context).getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws SQLException, JSONException {
                            List<AppUser> addedFriends = new ArrayList<>(friends.length());
                            // Go through all friends contained in the jsonArray
                            for (int i = 0; i < friends.length(); i++) {
                                AppUser parsedUser = FriendsSyncTask.parseUser(friends.getJSONObject(i));
                                AppUser existingUser = DatabaseHelper.getHelper(context).getAppUserDao().queryBuilder().where()
                                        .eq("userId", parsedUser.getUserId())
                                        .queryForFirst();
                                if (existingUser == null) {
                                    // Completely new friend in list
                                    parsedUser.setCreated(new Date());
                                    parsedUser.setUpdated(new Date());
                                    DatabaseHelper.getHelper(context).getAppUserDao().create(parsedUser);
                                } else if (!parsedUser.equals(existingUser)) {
                                    parsedUser.setId(existingUser.getId());
                                    parsedUser.setCreated(existingUser.getCreated());
                                    parsedUser.setUpdated(new Date());
                                    DatabaseHelper.getHelper(context).getAppUserDao().update(parsedUser);
                                } else if (parsedUser.equals(existingUser)) {
                                    // Nothing has changed, we just need to "update" our friend
                                    parsedUser.setId(existingUser.getId());
                                    parsedUser.setCreated(existingUser.getCreated());
                                    parsedUser.setUpdated(existingUser.getUpdated());
                                }
                                // Every parsed user is added whichever branch ran, so the removal
                                // pass compares against the full received list.
                                addedFriends.add(parsedUser);
                            }
                            // To remove non-existing friends, we get localUser and check for every friend
                            // If it still exists
                            AppUser localUser = AppUser.getLocalUser(context);
                            String localUserId = localUser.getUserId();
                            // From here on, friends names the stored rows, shadowing the JSON
                            // array of the enclosing method.
                            List<AppUser> friends = DatabaseHelper.getHelper(context).getAppUserDao().queryForAll();
                            for (AppUser friend : friends) {
                                final String userId = friend.getUserId();
                                // Rows without a userId are neither matched nor deleted.
                                if (userId == null) {
                                    AppLog.warn("Existing user in database has no UserId and will be ignored");
                                    continue;
                                }
                                // The local user is kept even though it is not in the friends
                                // array; containedIn decides membership for every other row.
                                if (!friend.containedIn(addedFriends) && !userId.equals(localUserId)) {
                                    // Friend was not specified in the parsed JSONArray but is still contained within the database, so remove it..
                                    if (friend.getProfilePicture() != null)
                                        ImageFiles.deleteOnStorage(context, friend.getProfilePicture());
                                    DatabaseHelper.getHelper(context).getAppUserDao().delete(friend);
                                }
                            }
                            return null;
                        }
                    }
            );
        } catch (SQLException exc) {
            AppLog.error("Could not save user friends list in database: ", exc, this.contextRef.get());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Called on the main thread after doInBackground, also when the sync was rolled back and
        // logged.
        if (listener != null)
            listener.finished();
    }
}
