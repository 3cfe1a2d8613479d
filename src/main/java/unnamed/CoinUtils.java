/*
 * Reads wallet entries through the DatabaseHelper DAO and sums their item amounts into a
 * whole-coin balance, either over all entries or over those of one game. A failed read is logged
 * and gives 0.
 */
package unnamed;

import android.content.Context;

import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.databaseutils.GameEntity;
import de.miralor.applike.databaseutils.WalletEntity;

import java.sql.SQLException;
import java.util.List;

/**
 * Coin balances computed from the stored wallet entries.
 */
public final class CoinUtils {

    private CoinUtils() {
    }

    /**
     * @return the user's balance: the sum of all wallet entries; 0 when
     * the wallet cannot be read
     */
    public static int getCurrentCoins(Context context) {
        try {
            return sum(DatabaseHelper.getHelper(context).getWalletDao().queryForAll());
        } catch (SQLException e) {
            AppLog.error("Could not read the wallet: ", e, context);
            return 0;
        }
    }

    /**
     * @return the coins the user earned with the game: the sum of its wallet entries
     */
    public static int getCoinsForGame(Context context, GameEntity game) {
        try {
            // Only rows whose gameEntity_id column equals the game's id are summed.
            return sum(DatabaseHelper.getHelper(context).getWalletDao().queryBuilder()
                    .where().eq("gameEntity_id", game.getId()).query());
        } catch (SQLException e) {
            AppLog.error("Could not read the wallet of " + game.getAppId() + ": ", e, context);
            return 0;
        }
    }

    private static int sum(List<WalletEntity> entries) {
        // The amounts are added as a double and rounded once at the end, so fractions add up
        // before rounding. For example, 0.4 + 0.4 + 0.4 gives 1.2, which rounds to 1.
        double sum = 0;
        for (WalletEntity entry : entries) {
            sum += entry.getItemAmount();
        }
        return (int) Math.round(sum);
    }
}
