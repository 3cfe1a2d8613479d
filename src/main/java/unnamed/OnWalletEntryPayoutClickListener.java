/*
 * One callback with no arguments, so the listener learns only that a tap happened.
 */
package unnamed;

/**
 * Notified when the user taps a payout entry of the wallet list.
 */
public interface OnWalletEntryPayoutClickListener {
    void onWalletEntryPayoutClick();
}
