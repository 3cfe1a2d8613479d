/*
 * A single-constant enum implementing PreferencesProvider. Registration status is read from the
 * AndroidUser row in the database, and the other flags are passed straight to the static accessors
 * of AppPreferences.
 */
package unnamed;

import android.content.Context;

import de.miralor.applike.androidbackendcommunication.AndroidUser;
import de.miralor.applike.databaseutils.DatabaseHelper;

import java.sql.SQLException;

public enum SharedPreferencesAccess implements PreferencesProvider {

    /**
     * The only instance, so every caller shares one stateless provider.
     */
    SHAREDPREFERENCESHELPER();

    @Override
    public boolean isUserRegistered(Context context, boolean defaultValueWhenNotFound) {
        try {
            final DatabaseHelper dbHelper = DatabaseHelper.getHelper(context);
            // Only the registerDate column is selected, so the other fields of the loaded user
            // keep their default values.
            final AndroidUser dbUser = dbHelper.getAndroidUserDao().queryBuilder().selectColumns("registerDate")
                    .queryForFirst();

            return dbUser != null && dbUser.isRegistered();
        } catch (SQLException e) {
            AppLog.error("Could not get AndroidUser", e, context);
            return false;
        }
    }

    @Override
    public boolean isAppInTesting(final Context context) {
        return AppPreferences.isAppInTesting(context);
    }

    /**
     * This and the other setters write through to AppPreferences; the getters here pass their
     * default straight to AppPreferences as well.
     */
    @Override
    public void setLastWasGame(Context context, boolean lastWasGame) {
        AppPreferences.setLastWasGame(context, lastWasGame);
    }

    @Override
    public void setScreenWasOff(Context context, boolean isOff) {
        AppPreferences.setScreenWasOff(context, isOff);
    }

    @Override
    public boolean getScreenWasOff(Context context, boolean defaultValueWhenNotFound) {
        return AppPreferences.getScreenWasOff(context, defaultValueWhenNotFound);
    }

    @Override
    public void setIsDaydreaming(Context context, boolean isDaydreaming) {
        AppPreferences.setIsDaydreaming(context, isDaydreaming);
    }

    @Override
    public boolean getIsDaydreaming(Context context, boolean defaultValueWhenNotFound) {
        return AppPreferences.getIsDaydreaming(context, defaultValueWhenNotFound);
    }

    @Override
    public void setFraudCount(final Context context, final int fraudCount) {
        AppPreferences.setFraudCount(context, fraudCount);
    }

    @Override
    public int getFraudCount(final Context context, final int dafaultValueWhenNotFound) {
        return 0;
    }

    @Override
    public boolean getIsInMainActivity(final Context context, final boolean defaultValue) {
        return AppPreferences.getIsInMainActivity(context, defaultValue);
    }

    @Override
    public void setHadFraud(final Context context, final boolean hadFraud) {
        AppPreferences.setHadFraud(context, hadFraud);
    }

    @Override
    public boolean getHadFraud(final Context context, final boolean defaultValueWhenNotFound) {
        return AppPreferences.getHadFraud(context, defaultValueWhenNotFound);
    }

    @Override
    public boolean getServiceAllowed(final Context context, final boolean defaultValue) {
        return AppPreferences.getServiceAllowed(context, defaultValue);
    }

}
