/*
 * Single per-process ORMLite helper for the app's database. getHelper creates it lazily from the
 * application context, and reloadHelper closes it and builds a fresh one. SQLite calls onCreate on
 * first open and onUpgrade whenever DATABASE_VERSION is above the stored version. The upgrade
 * drops every table in TABLES and recreates them, so all local rows are lost. The DAO getters are
 * thin wrappers around getDao.
 */
package de.miralor.applike.databaseutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import de.miralor.applike.androidbackendcommunication.AndroidUser;
import unnamed.AppLog;

/**
 * The app's ORMLite database (users, games, wallet, payouts), one shared instance per process.
 * The usage tracking data lives apart in the usage database.
 */
public final class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "applike.db";
    /**
     * Raising this number makes the next open run onUpgrade, which empties every table in TABLES.
     */
    private static final int DATABASE_VERSION = 67;

    /**
     * Every stored entity; onCreate makes their tables and onUpgrade rebuilds them.
     */
    private static final Class<?>[] TABLES = {AndroidUser.class, AppUser.class, AppLikeLevelEntity.class,
            GameCategoryEntity.class, GameEntity.class, UnitsTableEntity.class, WalletEntity.class,
            PayoutTypeEntity.class, PayoutOptionEntity.class, PayoutCategoryEntity.class, PayoutProductEntity.class,
            PayoutCotocoCategoryEntity.class, PayoutCotocoProductEntity.class, ImageEntity.class};

    /**
     * Read and written only inside the synchronized static methods, so threads never create two
     * helpers.
     */
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        // A null cursor factory makes SQLite use its default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * @return the shared helper, created on first use with the application context
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        if (instance == null) {
            // The application context keeps the long-lived singleton from holding on to an
            // activity.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Closes the shared helper and opens a new one, e.g. after the database was found locked.
     */
    public static synchronized DatabaseHelper reloadHelper(Context context) {
        if (instance != null) {
            // After this, references kept to the old helper or its DAOs point at a closed helper;
            // callers have to fetch the helper again.
            instance.close();
            instance = null;
        }
        return getHelper(context);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                // createTableIfNotExists lets onUpgrade reuse this method even when some drops
                // failed and those tables still exist.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            AppLog.error("Could not create the database tables", e);
            // onCreate cannot throw SQLException, so the failure is rethrown unchecked and opening
            // the database fails.
            throw new RuntimeException(e);
        }
    }

    /**
     * No migrations exist: the tables are dropped and created again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // ignoreErrors=true skips tables that do not exist instead of throwing.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            // The failure is only logged; onCreate still runs and keeps any table that could not
            // be dropped.
            AppLog.error("Could not drop the database tables", e);
        }
        onCreate(database, connectionSource);
    }

    public Dao<AndroidUser, Integer> getAndroidUserDao() throws SQLException {
        // getDao builds a DAO on first request, and ORMLite's DaoManager caches it, so repeated
        // calls return the cached one.
        return getDao(AndroidUser.class);
    }

    public Dao<AppUser, Integer> getAppUserDao() throws SQLException {
        return getDao(AppUser.class);
    }

    public Dao<AppLikeLevelEntity, Integer> getApplikeLevelEntityDao() throws SQLException {
        return getDao(AppLikeLevelEntity.class);
    }

    public Dao<GameCategoryEntity, Integer> getCategoryDao() throws SQLException {
        return getDao(GameCategoryEntity.class);
    }

    public Dao<GameEntity, Integer> getGameDao() throws SQLException {
        return getDao(GameEntity.class);
    }

    public Dao<UnitsTableEntity, Integer> getXpTableEntityDao() throws SQLException {
        return getDao(UnitsTableEntity.class);
    }

    public Dao<WalletEntity, Integer> getWalletDao() throws SQLException {
        return getDao(WalletEntity.class);
    }

    public Dao<PayoutTypeEntity, Integer> getPayoutTypeDao() throws SQLException {
        return getDao(PayoutTypeEntity.class);
    }

    public Dao<PayoutOptionEntity, Integer> getPayoutOptionDao() throws SQLException {
        return getDao(PayoutOptionEntity.class);
    }

    public Dao<PayoutCategoryEntity, Integer> getPayoutCategoryDao() throws SQLException {
        return getDao(PayoutCategoryEntity.class);
    }

    public Dao<PayoutProductEntity, Integer> getPayoutProductDao() throws SQLException {
        return getDao(PayoutProductEntity.class);
    }

    public Dao<PayoutCotocoCategoryEntity, Integer> getPayoutCotocoCategoryDao() throws SQLException {
        return getDao(PayoutCotocoCategoryEntity.class);
    }

    public Dao<PayoutCotocoProductEntity, Integer> getPayoutCotocoProductDao() throws SQLException {
        return getDao(PayoutCotocoProductEntity.class);
    }
}
