/*
 * Adds two navigation handlers to the wallet screen: the payout wallet entry opens the PAYOUTS
 * view and show_awards_button opens the GAMES view. Each logs a user event first and then calls
 * MainActivity.displayView.
 */
package de.miralor.applike.fragments;

import butterknife.OnClick;

import de.miralor.applike.R;
import de.miralor.applike.activities.MainActivity;

import unnamed.NavItem;
import unnamed.AppLog;

public class MainActivity_WalletFragment extends Super_MainActivity_WalletFragment {

    @Override
    public void onWalletEntryPayoutClick() {
        // The cast assumes a MainActivity host. A failure such as a null activity is caught and
        // logged rather than thrown.
        try {
            AppLog.logUserEvent("wallet_fragment_user_clicked_on_payout_wallet_entry", getContext());
            ((MainActivity) getActivity()).displayView(NavItem.PAYOUTS, null);
        } catch (Exception e) {
            AppLog.error("Could not display payout paypal fragment when user clicked on payout " +
                    "wallet entry", e, getContext());
        }
    }

    @OnClick(R.id.show_awards_button)
    public void showAwards() {
        // This handler catches Throwable, not just Exception, and passes the activity instead of
        // the context to the log.
        try {
            AppLog.logUserEvent("wallet_fragment_show_games_games_button_clicked", getContext());
            ((MainActivity) getActivity()).displayView(NavItem.GAMES, null);
        } catch (Throwable e) {
            AppLog.error("Error clicking Button ", e, getActivity());
        }
    }
}
