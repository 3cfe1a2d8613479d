/*
 * Replaces the stored level table with the levels in a JSON array inside one transaction. Every
 * parsed level is attached to the local user; stored levels that equal none of the parsed ones are
 * deleted, and parsed levels that equal no stored one are created with fresh dates. Levels present
 * in both are left untouched.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.j256.ormlite.misc.TransactionManager;

import de.miralor.applike.databaseutils.AppLikeLevelEntity;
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
public final class UserLevelSaveTask extends AsyncTask<JSONArray, Void, Void> {
    private WeakReference<Context> contextRef;

    public UserLevelSaveTask(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Reads level, units_threshold and units_reward; a missing key throws JSONException, which
     * rolls back the whole save.
     */
    protected static AppLikeLevelEntity parseLevel(JSONObject jsonLevel) throws JSONException {
        AppLikeLevelEntity level = new AppLikeLevelEntity();
        level.setLevel(jsonLevel.getInt("level"));
        level.setUnitsThreshold(jsonLevel.getInt("units_threshold"));
        level.setUnitsReward(jsonLevel.getInt("units_reward"));
        return level;
    }

    @Override
    protected Void doInBackground(JSONArray... jsonLevels) {
        try {
            JSONArray levels = jsonLevels[0];
            final Context context = this.contextRef.get();
            TransactionManager.callInTransaction(DatabaseHelper.getHelper(context).getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws SQLException, JSONException {
                            List<AppLikeLevelEntity> parsedLevels = new ArrayList<>(levels.length());
                            // Looked up once inside the transaction and set on each parsed level
                            // before any comparison or create.
                            AppUser localUser = AppUser.getLocalUser(context);
                            for (int i = 0; i < levels.length(); i++) {
                                AppLikeLevelEntity parsedLevel = parseLevel(levels.getJSONObject(i));
                                parsedLevel.setAppUser(localUser);
                                parsedLevels.add(parsedLevel);
                            }
                            List<AppLikeLevelEntity> oldLevels = DatabaseHelper.getHelper(context).getApplikeLevelEntityDao().queryForAll();
                            for (AppLikeLevelEntity level : oldLevels) {
                                // Membership uses equals. Example: stored levels 1 to 5, parsed 1
                                // to 6, with the first five equal, gives creation of level 6 only
                                // and no deletion.
                                if (!parsedLevels.contains(level))
                                    DatabaseHelper.getHelper(context).getApplikeLevelEntityDao().delete(level);
                            }
                            for (AppLikeLevelEntity parsedLevel : parsedLevels) {
                                if (!oldLevels.contains(parsedLevel)) {
                                    parsedLevel.setCreated(new Date());
                                    parsedLevel.setUpdated(new Date());
                                    DatabaseHelper.getHelper(context).getApplikeLevelEntityDao().create(parsedLevel);
                                }
                            }
                            return null;
                        }
                    }
            );
        } catch (SQLException exc) {
            // This task has no listener or onPostExecute, so a failure ends with this log entry.
            AppLog.error("Could not save user level list in database: ", exc, this.contextRef.get());
        }
        return null;
    }
}
